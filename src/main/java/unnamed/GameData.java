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
    {
      "\u76fe\u51fb", "\u7528\u76fe\u724c\u731b\u51fb\u654c\u4eba\uff0c75%\u51e0\u7387\u51fb\u6655\u4e00\u56de\u5408\uff0c\u9996\u9886\u514d\u75ab\u3002",
      "\u5632\u8bbd", "\u6fc0\u6012\u4e00\u540d\u654c\u4eba\uff0c\u4f7f\u5b83\u7684\u4ec7\u6068\u96c6\u4e2d\u5230\u6218\u58eb\u8eab\u4e0a\u3002",
      "\u8df5\u8e0f", "\u8df5\u8e0f\u5927\u5730\uff0c\u653b\u51fb\u6240\u6709\u654c\u4eba\u3002" },
    {
      "\u95f7\u68cd", "\u6253\u6655\u4e00\u540d\u654c\u4eba\uff0c\u53d7\u5230\u4f24\u5bb3\u524d\u65e0\u6cd5\u884c\u52a8\uff0c\u9996\u9886\u514d\u75ab\u3002",
      "\u5f71\u9041", "\u9690\u853d\u8d77\u6765\uff0c\u672c\u56de\u5408\u654c\u4eba\u627e\u4e0d\u5230\u523a\u5ba2\u3002",
      "\u5f71\u88ad", "\u4ece\u6697\u5904\u5077\u88ad\u654c\u4eba\uff0c\u5e76\u4fdd\u6301\u9690\u853d\u5230\u56de\u5408\u7ed3\u675f\u3002",
      "\u80c6\u602f", "\u4e00\u540d\u961f\u53cb\u672c\u56de\u5408\u7684\u4ec7\u6068\u51cf\u534a\u3002",
      "\u7f34\u68b0", "75%\u51e0\u7387\u7f34\u68b0\u654c\u4eba\uff0c\u672c\u56de\u5408\u4f24\u5bb3\u51cf\u534a\uff0c\u9996\u9886\u514d\u75ab\u3002" },
    {
      "\u72e1\u8fa9", "\u628a\u5c04\u624b\u5728\u6240\u6709\u654c\u4eba\u8eab\u4e0a\u7684\u4ec7\u6068\u8f6c\u79fb\u7ed9\u6307\u5b9a\u961f\u53cb\u3002",
      "\u7a7f\u523a", "\u5c04\u7a7f\u654c\u4eba\uff0c\u4e4b\u540e\u6d41\u8840\u4e09\u56de\u5408\u3002",
      "\u91cd\u5c04", "\u5168\u529b\u4e00\u7bad\uff0c\u9020\u6210\u53cc\u500d\u4f24\u5bb3\u3002",
      "\u6807\u8bb0", "\u6807\u8bb0\u654c\u4eba\uff0c\u672c\u56de\u5408\u6240\u53d7\u4f24\u5bb3\u63d0\u9ad8\u3002" },
    {
      "\u6cbb\u7597", "\u6cbb\u7597\u4e00\u540d\u961f\u53cb\uff0c\u667a\u529b\u8d8a\u9ad8\u6548\u679c\u8d8a\u597d\u3002",
      "\u590d\u6d3b", "\u590d\u6d3b\u4e00\u540d\u5012\u4e0b\u7684\u961f\u53cb\uff0c\u6062\u590d\u4e09\u5206\u4e4b\u4e00\u751f\u547d\u3002" },
    {
      "\u5974\u5f79", "\u9501\u4f4f\u4e00\u540d\u654c\u4eba\uff0c\u672c\u56de\u5408\u65e0\u6cd5\u884c\u52a8\uff0c\u9996\u9886\u514d\u75ab\u3002",
      "\u727a\u7272", "\u4e3b\u52a8\u5931\u8840\uff0c\u672c\u56de\u5408\u653b\u51fb\u529b\u63d0\u9ad8\u3002",
      "\u8f6c\u79fb", "\u6307\u5b9a\u4e00\u540d\u961f\u53cb\u672c\u56de\u5408\u66ff\u81ea\u5df1\u627f\u53d7\u4f24\u5bb3\u3002",
      "\u5929\u96f7", "\u53ec\u5524\u5929\u96f7\u9020\u6210\u53cc\u500d\u4f24\u5bb3\u3002" },
    {
      "\u523a\u9aa8", "75%\u51e0\u7387\u4f7f\u76ee\u6807\u672c\u56de\u5408\u6240\u53d7\u4f24\u5bb3\u63d0\u9ad8\u3002",
      "\u53d8\u5f62", "\u5c06\u654c\u4eba\u53d8\u5f62\uff0c\u672c\u56de\u5408\u52a8\u5f39\u4e0d\u5f97\uff0c\u9996\u9886\u514d\u75ab\u3002",
      "\u70c8\u7130", "\u70b9\u71c3\u654c\u4eba\uff0c\u4e4b\u540e\u707c\u70e7\u4e09\u56de\u5408\u3002",
      "\u708e\u7206", "\u4ee5\u70c8\u706b\u8f70\u51fb\u654c\u4eba\uff0c\u9020\u6210\u53cc\u500d\u4f24\u5bb3\u3002" } };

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

  /** Per chapter, where the player starts on the map and stands after a defeat (pixels, tile 2, 2). */
  public static final int[][] spawnPoints = {
    { 40, 40 }, { 40, 40 }, { 40, 40 }, { 40, 40 }, { 40, 40 }, { 40, 40 } };

  /** Battle slots per side: a hero's x, y, then an enemy's x, y. */
  public static final int[][][] unitSlots = { {
    { 180, 90, 60, 90 }, { 196, 135, 44, 135 }, { 180, 180, 60, 180 }, { 196, 225, 44, 225 },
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
