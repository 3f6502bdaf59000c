package unnamed;

/**
 * The game's fixed data: heroes, stages, stories, skills, maps and battle sprites.
 */
public final class GameData
{
  /** Saved and loaded with the record. */
  public static String[] heroNames = {
    "\u6218\u58eb", "\u523a\u5ba2", "\u5c04\u624b", "\u836f\u5e08", "\u9053\u58eb", "\u6cd5\u5e08" };

  /** One paragraph of the intro per hero, in hero order. */
  public static final String[] heroDescriptions = new String[6];

  static
  {
    System.arraycopy(MenuScreen.INTRO_TEXTS, 6, heroDescriptions, 0, heroDescriptions.length);
  }

  public static final String[] lockedTexts = {
    "\u672a\u89e3\u9501(\u786e\u5b9a\u952e\u8d2d\u4e70)" };

  /** Exp needed for each level step; entry 0 is 0, so exp 0 is level 1. */
  public static final int[] levelExp = {
    0, 100, 150, 200, 260, 330, 410, 500, 600, 710, 830, 960, 1100, 1250, 1410, 1580, 1760,
    1950, 2150, 2360, 2580, 2810, 3050, 3300, 3560, 3830, 4110, 4400, 4700, 5010, 999999 };
  public static final int[] expTable = levelExp;

  /** Per stage, the lowest hero level that may fight there. */
  public static final int[][] stageRequirements = { { 1 }, { 3 }, { 6 }, { 9 }, { 12 }, { 15 } };

  /** Top-left of each stage's strip of "missiontxt" on the stage-select screen. */
  public static final int[][] missionPositions = {
    { 72, 56 }, { 72, 96 }, { 72, 136 }, { 72, 176 }, { 72, 216 }, { 72, 256 } };

  /** The story before each stage, and one more after the last. */
  public static final String[] stageStories = {
    "\u9ec4\u5dfe\u4f59\u515a\u5360\u636e\u4e86\u90ca\u5916\u7684\u6751\u5e84\uff0c\u767e\u59d3\u82e6\u4e0d\u582a\u8a00\u3002\u82f1\u96c4\u4eec\u51b3\u5b9a\u5148\u6e05\u9664\u8fd9\u4e9b\u76d7\u532a\u3002",
    "\u8463\u5353\u8fdb\u4eac\uff0c\u5e9f\u7acb\u5929\u5b50\u3002\u5404\u8def\u8bf8\u4faf\u8d77\u5175\u8ba8\u4f10\uff0c\u82f1\u96c4\u4eec\u4e5f\u8d76\u5f80\u6c5c\u6c34\u5173\u3002",
    "\u8bf8\u4faf\u8054\u519b\u5206\u5d29\u79bb\u6790\uff0c\u7fa4\u96c4\u5404\u81ea\u4e89\u593a\u5730\u76d8\uff0c\u4e2d\u539f\u6218\u706b\u56db\u8d77\u3002",
    "\u5317\u65b9\u5f3a\u654c\u5927\u519b\u5357\u4e0b\uff0c\u82f1\u96c4\u4eec\u8981\u5728\u5b98\u6e21\u963b\u6321\u654c\u519b\u3002",
    "\u5927\u519b\u987a\u6c5f\u800c\u4e0b\uff0c\u8d64\u58c1\u4e4b\u4e0a\u5c06\u6709\u4e00\u573a\u706b\u653b\u4e4b\u6218\u3002",
    "\u6700\u540e\u7684\u5f3a\u654c\u5c31\u5728\u773c\u524d\uff0c\u5174\u590d\u6c49\u5ba4\u5728\u6b64\u4e00\u4e3e\u3002",
    "\u5929\u4e0b\u7ec8\u4e8e\u592a\u5e73\uff0c\u65e0\u540d\u82f1\u96c4\u4eec\u7684\u6545\u4e8b\u5c06\u6d41\u4f20\u4e0b\u53bb\u3002" };

  /** Shown after a chapter's boss is beaten, before the next stage's story. */
  public static final String storyText =
    "\u654c\u519b\u4e3b\u5c06\u5df2\u88ab\u51fb\u8d25\uff0c\u65b0\u7684\u6218\u573a\u5df2\u7ecf\u5f00\u542f\u3002";

  /** Per hero, pairs of skill name and skill text, in the order of the battle command menu. */
  public static final String[][] skillTexts = {
    { "\u76fe\u51fb", "\u51fb\u6655\u76ee\u6807" },
    { "\u95f7\u68cd", "\u51fb\u6655\u76ee\u6807" },
    { "\u72e1\u8fa9", "\u5236\u5b9a\u76ee\u6807\u8f6c\u79fb\u4ec7\u6068" },
    { "\u6cbb\u7597", "\u6cbb\u7597\u4e00\u540d\u961f\u53cb" },
    { "\u5974\u5f79", "\u9501\u4f4f\u654c\u4eba" },
    { "\u523a\u9aa8", "\u76ee\u6807\u6240\u53d7\u4f24\u5bb3\u63d0\u9ad8" } };

  /** Frames of image "txt": x, y, width, height. */
  public static final int[][] spriteRects = new int[30][];

  static
  {
    for (int i = 0; i < spriteRects.length; i++)
    {
      spriteRects[i] = new int[] { 0, i * 14, 32, 14 };
    }
  }

  /** Per map: level data file and tile image. */
  public static final String[][] maps = {
    { "/map0.txt", "tiles" }, { "/map1.txt", "tiles" }, { "/map2.txt", "tiles" },
    { "/map3.txt", "tiles" }, { "/map4.txt", "tiles" }, { "/map5.txt", "tiles" } };

  /** Per chapter, where the player stands on the map after a defeat. */
  public static final int[][] spawnPoints = {
    { 40, 40 }, { 40, 40 }, { 40, 40 }, { 40, 40 }, { 40, 40 }, { 40, 40 } };

  /** Battle slots per side: a hero's x, y, then an enemy's x, y. */
  public static final int[][][] unitSlots = { {
    { 180, 110, 60, 110 }, { 196, 150, 44, 150 }, { 180, 190, 60, 190 }, { 196, 230, 44, 230 },
    { 180, 270, 60, 270 } } };

  /** Per hero: sprite data name (without ".bin") and image. */
  public static final String[][] heroSprites = {
    { "hero0", "hero0" }, { "hero1", "hero1" }, { "hero2", "hero2" },
    { "hero3", "hero3" }, { "hero4", "hero4" }, { "hero5", "hero5" } };

  /** Per enemy kind: sprite data name (without ".bin") and image. */
  public static final String[][] unitSprites = {
    { "unit0", "unit0" }, { "unit1", "unit1" }, { "unit2", "unit2" }, { "unit3", "unit3" } };

  /** Entry 1 is the battle frame image, the effects drawn on heroes and enemies. */
  public static final String[] battleImages = { "fightback", "effect" };
}
