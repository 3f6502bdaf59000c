/*
 * Runs the game's menu layer on a 240×320 screen: the title menu, help, about and exit screens,
 * the typed intro, stage selection and story panels, the hero grid with party and formation picks,
 * the hero attribute screen and the equipment upgrade list. Its four entry points all switch on
 * the same GameEngine state numbers: changeState loads the images, panels and wrapped text for a
 * state, updateState advances timed effects, paintScreen draws, and keyPressed/keyReleased handle
 * input. The painters read those images and panels without null checks, so a state's changeState
 * work must run first. Most screen state is static and shared: selected, lines, panel and popup
 * are reused by several screens and rebuilt on entry. Hero progress lives in heroData, which the
 * stats and equipment screens edit in place and the save and load methods stream in one fixed
 * order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements the engine's screen callbacks; every public entry point dispatches on the current
 * state number, so adding a screen means adding a matching case to changeState, paintScreen and
 * keyPressed.
 */
public final class MenuScreen implements ScreenListener
{
  /**
   * Set by start; passed on to Epilogue.open when a locked hero is confirmed on the hero grid.
   */
  public GameEngine engine;
  
  /**
   * The title menu itself is drawn from strips of the menuText image, so these six strings are not
   * what paintScreen shows in state 2.
   */
  public static final String[] MENU_ITEMS = new String[] {
    "\u7ee7\u7eed\u6e38\u620f", 
    "\u67e5\u770b\u89d2\u8272", 
    "\u97f3\u6548", 
    "\u6e38\u620f\u5e2e\u52a9", 
    "\u8fd4\u56de\u9996\u9875", 
    "\u9000\u51fa\u6e38\u620f" };

  //声效
  public static final String[] SOUND_OPTIONS = new String[] {
    "   \u5f00", 
    "   \u5173" };

  public static final String[] ITEM_NAMES = new String[] {
    "\u8fd8\u9b42\u4e39 X", 
    "\u4f1a\u5fc3\u4e39 X", 
    "\u723d\u5fc3\u9732 X"};
  
  /**
   * Rows of the formation popup in state 13; the chosen row plus one is stored in
   * ProgressData.formation, so the 0 written there on entering state 9 means no formation has been
   * picked.
   */
  private static final String[] FORMATIONS = new String[] {
	"\u767d\u9a6c\u9635", 
    "\u950b\u7bad\u9635", 
    "\u9c7c\u9cde\u9635" };
  
  /**
   * Fourteen paragraphs typed out one at a time in state 19, indexed by introIndex; entries 6 to
   * 11 are each shown with one of the six heroHead cells in grid order.
   */
  static final String[] INTRO_TEXTS = new String[] {
            "\u6cbb\u6781\u751f\u4e71\u3000\u4e71\u6781\u5165\u6cbb",
            "\u4e1c\u6c49\u672b\u5e74\u3000\u6301\u7eed\u4e86\u4e8c\u767e\u5e74\u4e4b\u4e45\u7684\u592a\u5e73\u76db\u4e16\u7ec8\u4e8e\u7eb7\u4e71\u4e86", 
            "\u5927\u8d24\u826f\u5e08\u5f20\u89d2\u7387\u9886\u9ec4\u5dfe\u519b\u5728\u5404\u5730\u8d77\u4e8b",
            "\u4e00\u65f6\u95f4\u751f\u7075\u6d82\u70ad\u3000\u6028\u58f0\u8f7d\u9053\u3000\u6c49\u738b\u671d\u5df2\u65e0\u529b\u5e73\u4e71",
            "\u503c\u6b64\u4e71\u4e16\u51fa\u73b0\u4e86\u516d\u4f4d\u65e0\u540d\u82f1\u96c4\u7acb\u5fd7\u5174\u590d\u6c49\u5ba4",
            "\u4ed6\u4eec\u662f\uff1a",

            "\u6218\u58eb\uff1a\u4ed6\u4e3a\u6218\u6597\u800c\u751f\uff0c\u6709\u65e0\u7a77\u65e0\u5c3d\u7684\u6597\u5fd7\u548c\u5bf9\u6218\u6597\u6e34\u671b",
            "\u523a\u5ba2\uff1a\u9ed1\u6697\u7684\u821e\u8005\uff0c\u4e3a\u4e86\u9690\u85cf\u8eab\u4efd\u548c\u8ffd\u6c42\u77ac\u95f4\u7684\u7206\u51fb\uff0c\u4ed6\u4e0d\u60dc\u957f\u671f\u5728\u9ed1\u6697\u4e2d\u9ed8\u9ed8\u5730\u5fcd\u8010\u3002", 
            "\u5c04\u624b\uff1a\u4ee5\u654f\u6377\u548c\u673a\u667a\u8457\u79f0\uff0c\u6e38\u8d70\u5728\u6218\u573a\u8fb9\u7f18\uff0c\u7528\u5229\u7bad\u5c04\u5411\u654c\u4eba\u7684\u5fc3\u810f\u3002",
            "\u836f\u5e08\uff1a\u5979\u662f\u7231\u4e0e\u751f\u547d\u7684\u8c61\u5f81\uff0c\u6218\u573a\u4e0a\u836f\u5e08\u6cbb\u7597\u5e76\u4fdd\u536b\u7740\u5979\u7684\u540c\u4f34\u4eec\u3002",
            "\u9053\u58eb\uff1a\u56db\u5904\u65c5\u884c\uff0c\u4e0d\u65ad\u7684\u953b\u70bc\u3002\u5728\u6e38\u5386\u7684\u8fc7\u7a0b\u4e2d\uff0c\u4ed6\u638c\u63e1\u4e86\u4e00\u4e9b\u795e\u79d8\u7684\u80fd\u529b\u3002",
            "\u6cd5\u5e08\uff1a\u9ad8\u5854\u4e2d\u7684\u6cd5\u5e08\u770b\u8d77\u6765\u6c38\u8fdc\u662f\u90a3\u4e48\u7684\u795e\u79d8\uff0c\u4ed6\u80fd\u968f\u5fc3\u6240\u6b32\u5730\u9a7e\u9a6d\u5927\u81ea\u7136\u7684\u529b\u91cf",
            "\u4ed6\u4eec\u534f\u529b\u6fc0\u6218 \u7ec8\u4e8e\u6218\u80dc\u4e86\u5f20\u89d2",
			
			"\u4f46\u662f\u4e71\u4e16\u624d\u521a\u521a\u5f00\u59cb\u3002\u3002\u3002"
			
  };
  
  public static final String[] SELECT_PROMPTS = new String[] {
	"\u8bf7\u9009\u62e9\u6b66\u5c06",  
	"\u8bf7\u9009\u62e9\u4f7f\u7528\u8be5\u6280\u80fd\u7684\u6b66\u5c06", 
    "\u8bf7\u9009\u62e9\u9700\u8981\u590d\u6d3b\u7684\u6b66\u5c06", 
    "\u8bf7\u9009\u62e9\u654c\u4eba" };

  /**
   * Read two ways on the equipment screen: column 0 by tier index (list rows and the token label
   * in the description) and column 1 by slot index levelRow, so each list row is a tier label
   * followed by the slot label. Its length of six also sets how many tiers the equipment cursor
   * cycles through.
   */
  public static final String[][] OFFICER_STATS = new String[][] {
    { "\u62a4\u519b",  "\u5934\u76d4"}, 
    { "\u504f\u5c06",  "\u80f8\u7532"}, 
    { "\u6821\u5c09",  "\u624b\u5957"}, 
    { "\u9886\u519b",  "\u62a4\u817f"}, 
    { "\u5c06\u519b", "\u6218\u9774"}, 
    { "\u592a\u5c09", "\u675f\u5e26"} };
  
  public static final String[][] ITEM_DESCRIPTIONS = new String[][] { 
	{ "\u8fd8\u9b42\u4e39 X 5",  "\u6218\u6597\u4e2d\u5355\u4f53\u6ee1\u72b6\u6001\u590d\u6d3b"}, 
    { "\u4f1a\u5fc3\u4e39 X 5",  "\u5355\u4e2a\u89d2\u8272\u4f7f\u7528\uff0c\u5f53\u524d\u6218\u6597\u7206\u51fb\u7387100%"}, 
    { "\u723d\u5fc3\u9732 X 2",  "\u5355\u4e2a\u89d2\u8272\u4f7f\u7528,\u4f7f\u89d2\u8272\u672c\u6b21\u6218\u6597\u6bcf\u56de\u5408\u80fd\u91cf\u503c\u56de\u6ee1."}, 
    { "\u53cc\u500d\u7ecf\u9a8c", "\u4f7f\u89d2\u8272\u6c38\u4e45\u83b7\u53d6\u7ecf\u9a8c\u503c\u52a0\u500d"} };
  
  /**
   * Command per main-menu position. 10 starts play through the intro or state 10, 3 toggles sound,
   * and 4, 5 and 6 open the state of the same number. Must stay as long as menuStrips, since the
   * cursor wraps over menuStrips.length.
   */
  private static final int[] menuActions = { 
    10, 3, 4, 5, 6 };

  /**
   * Shared cursor: menu position (0..4) in state 2, formation row (0..2) in state 13 and tier row
   * (0..5) in state 16. Being static it carries over between screens unless reset; case 13,
   * openEquipMenu, onEquipKey's exit and release set it back to 0.
   */
  private static int selected = 0;
  /**
   * Wrapped text shared by every text screen and popup: help, about, exit, intro, messages,
   * equipment and skill descriptions. Each entry path rebuilds it and the painters index it
   * directly, so a screen must not be painted before its lines have been wrapped.
   */
  private static String[] lines = null;
  private Image menuBack = null;
  private Image menuText = null;
  private Image menuArrow = null;
  private Image textArrow = null;
  /**
   * Help-screen window: visibleLineCount lines fit, lineTop is the y of the first one, and
   * lineScroll, kept within 0..lines.length - visibleLineCount by the key handler, is the first
   * wrapped line shown.
   */
  private int visibleLineCount;
  private int lineTop;
  private int lineScroll;
  /**
   * Strip index into menuText for each menu position, parallel to menuActions; the sound
   * position's entry is rewritten while painting to match the sound setting.
   */
  private static final int[] menuStrips = new int[] { 0, 1, 3, 4, 5 };
  
  /**
   * Frame image used by every Panel here: a third of its width or height serves as the inner
   * border on each side and two thirds as the total, so panel heights add panelFrame.getHeight() *
   * 2 / 3 to their content. States 9 and 11 use it without loading it, so state 10/18 or
   * openEquipMenu must have loaded it earlier.
   */
  public static Image panelFrame = null;
  /**
   * Persisted with the save; once true, the menu's start command skips the intro (state 19) and
   * goes straight to state 10.
   */
  public static boolean introFinished = false;
  private Image downArrow;
  /**
   * Intro typewriter state: introIndex is the paragraph, typedLine the wrapped line being typed,
   * typedChar how many of its characters show, and typedText that visible prefix.
   */
  private int introIndex = 0;
  private String typedText;
  private int typedChar;
  private int typedLine;
  /**
   * Intro wrap width; layoutText overrides this start value with 192 before any intro text is
   * wrapped.
   */
  private int textWidth = 180;
  private int textX;
  private int textY;
  
  private Image missionBack = null;
  private Image head = null;
  private Image missionTxt = null;
  private Image missionControl = null;
  
  /**
   * Static frames reused by several screens: panel is the main frame or the sliding story dialog,
   * popup a second frame or message box, formPanel the skill box on the stats screen. Each
   * changeState case nulls and rebuilds the ones its screen draws.
   */
  private static Panel panel;
  private static Panel popup;
  private static Panel formPanel;
  
  private static Image shBack = null;
  private static Image heroHead = null;
  private static Image shTitle = null;
  private Image control = null;
  private Image confirm = null;
  
  /**
   * Description of the hero under the grid cursor, wrapped to panel's inner width; loadStatLines
   * rebuilds it after every cursor move in state 9.
   */
  private String[] statLines = null;
  
  /**
   * Cursor on the hero grid, three heroes per row (column heroIndex % 3, row heroIndex / 3); it
   * also picks the hero whose data the stats and equipment screens edit.
   */
  public static int heroIndex;
  /**
   * Number of heroes whose party flag heroData[i][0] is 1, as counted by the last buildOwnedList
   * call.
   */
  public static int ownedCount;
  private String[] ownedNames;
  
  //英雄属性界面
  private static Image txtImage = null;
  private static Image txtArrow = null;
  /**
   * txtNum is treated as twelve equal glyph cells (getWidth() / 12), a width the stats painter
   * uses to place numbers one after another.
   */
  private static Image txtNum = null;
  private static Image txtHand = null;
  
  /**
   * Layout of the stats screen's 12 cursor stops, one int[4] each: [0] x, [1] y, [2] highlight
   * flag that animates an arrow pair, [3] txtImage frame for the label. Stops 0..4 are attribute
   * rows, 5..10 equipment slots in two columns (odd stops left, even right), 11 the skill
   * selector. Only stops 0..4 and 11 read the flag when painted.
   */
  private static int[][] rows = null;
  /**
   * Experience left over above the hero's current level, cached by openHeroStats from the static
   * method of the same name.
   */
  private static int remainingPoints;
  /**
   * Current stop in rows; it is kept across the trip to the equipment screen, so openHeroStats can
   * restore the highlight when rows is rebuilt.
   */
  public static int rowIndex;
  /**
   * Skill shown on the skill row; GameData.skillTexts[hero] is read as pairs, name at 2 *
   * costIndex and description at 2 * costIndex + 1, so the cycle length is half the array.
   */
  public static int costIndex;
  /**
   * Held-key direction on attribute rows: 0 none, 1 moves points from the attribute back to the
   * pool, 2 moves points from the pool into it. updateState applies it through adjustStat on every
   * call while state 11 is active, until handleKeyHold clears it.
   */
  public static byte adjustDir;
  
  //item系统相关
  private static int levelRow;
  /**
   * equippedTier is the tier fitted in slot levelRow (heroData[hero][13 + slot], -1 when empty);
   * levelRow itself is the slot, set to rowIndex - 5 by openEquipMenu.
   */
  private static int equippedTier;
  /**
   * itemCount and requiredCount are the tokens the hero holds of one tier and the tokens that tier
   * needs in the current slot; onEquipKey recomputes both before upgrading.
   */
  private static int itemCount;
  private static int requiredCount;
  
  
  /**
   * Number of stages drawn on the stage map, each taking one of the six strips of missionTxt; the
   * stage cursor wraps over this count.
   */
  public static int unlockedStages = 1;
  public static int stageIndex;
  /**
   * When set, the stage cursor starts at stage 0 and the story panel shows
   * stageStories[unlockedStages] instead of stageStories[unlockedStages - 1].
   */
  public static boolean stageUnlockedAll;
  
  /**
   * One row of 25 ints per hero, in GameData.heroNames order. As used here: [0] party flag (1 =
   * picked; cleared on each return to the title menu and not saved), [1] unlocked flag, [2] level,
   * compared with GameData.stageRequirements and indexing GameData.levelExp, [3] experience,
   * [5]..[9] the five attributes of stat rows 0..4, [7] also feeding Hero.staminaHp, [10] unspent
   * points, [11] base HP, [12] base armour, [13]..[18] fitted tier per slot (-1 none), [19]..[24]
   * token counts per tier.
   */
  public static int[][] heroData = {
    new int[] {
      0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 450, 
      0, 0, -1, -1, -1, -1, -1, 0, 0, 
      0, 0, 0, 0 }, 
    
	    new int[] {
	      0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 300,
	      0, 0, -1, -1, -1, -1, -1, 0, 0,
	      0, 0, 0, 0 }, 
		    
		    new int[] {
		      0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 300,
		      0, 0, -1, -1, -1, -1, -1, 0, 0,
		      0, 0, 0, 0 }, 
			    
			    new int[] {
			      0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 300,
			      0, 0, -1, -1, -1, -1, -1, 0, 0,
			      0, 0, 0, 0 }, 
				    
				    new int[] {
				      0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 300,
				      0, 0, -1, -1, -1, -1, -1, 0, 0,
				      0, 0, 0, 0 }, 
					    
					    new int[] {
					      0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 300,
					      0, 0, -1, -1, -1, -1, -1, 0, 0,
					      0, 0, 0, 0 } };
  
  /**
   * Three ints that are written and read back with the rest of the progress data.
   */
  public static int[] savedValues = new int[] { 2, 2, 2 };

  /**
   * Equipment upgrades indexed [slot][tier] as {armour bonus, bonus drawn beside sprite frame 8 on
   * the stats screen, tokens of that tier needed}. Example: slot 0 tier 4 is {58, 50, 3}, so
   * fitting it takes three tier-4 tokens and adds 58 armour.
   */
  public static final int[][][] itemTable = {
			        { { 8, 10, 3 }, { 18, 20, 3 }, { 28, 30, 3 }, { 38, 40, 3 }, { 58, 50, 3 },
						        { 88, 60, 3 } },
			        { { 8, 10, 3 }, { 18, 20, 3 }, { 28, 30, 3 }, { 38, 40, 3 }, { 58, 50, 3 },
							        { 88, 60, 3 } },
			        { { 8, 10, 3 }, { 18, 20, 3 }, { 28, 30, 3 }, { 38, 40, 3 }, { 58, 50, 3 },
								        { 88, 60, 3 } }, 
  				    { { 8, 10, 3 }, { 18, 20, 3 }, { 28, 30, 3 }, { 38, 40, 3 }, { 58, 50, 3 },
									        { 88, 60, 3 } },
									        
				    { { 8, 10, 3 }, { 18, 20, 3 }, { 28, 30, 3 }, { 38, 40, 3 }, { 58, 50, 3 },
									            { 88, 60, 3 } }, 
				     
  			        { { 8, 10, 3 }, { 18, 20, 3 }, { 28, 30, 3 }, { 38, 40, 3 }, { 58, 50, 3 },
  							        { 88, 60, 3 } }, };

  /**
   * Keeps the engine for later callbacks and hands the starting state to GameEngine.setState.
   */
  public final void start(GameEngine engine, int screen)
  {
    this.engine = engine;
    GameEngine.setState(screen);
  }
  

  /**
   * Restarts the typewriter at the top of the current intro paragraph and wraps it to 192 pixels.
   * textX centres the block: (240 - 192) >> 1 = 24. textY leaves room for the four-line box plus
   * one spare line at the bottom; with a 16-pixel font it is 320 - 64 - 16 = 240.
   */
  private void layoutText()
  {
		  typedChar = 0;
		  typedLine = 0;
		  textWidth = 192;
		  lines = GraphicsUtil.wrapText(AppConfig.getFont(), MenuScreen.INTRO_TEXTS[introIndex], textWidth);
		  textX = (240 - textWidth >> 1);
		  textY = 320 - 4 * AppConfig.getFont().getHeight() - AppConfig.getFont().getHeight();
  }
  
  /**
   * Prepares one state for drawing: images are loaded only when still null, so re-entering a state
   * reuses them, while panels and wrapped text are rebuilt. States 3 and those without a case need
   * no preparation.
   */
  public final void changeState(int state)
  {
    	switch (state)
		{
		case 2:
			// Returning to the title menu clears every hero's party flag, so party picks start
			// empty each time, and puts the grid cursor back on the first hero.
			GameEngine.playMusic(0, -1);
			for (int i = 0; i < heroData.length; i++)
			{
				if (heroData[i][0] == 1)
				{
					heroData[i][0] = 0;
				}
			}
			heroIndex = 0;

			if (menuBack == null)
			{
				menuBack = GraphicsUtil.loadImage("menuback");
			}
			if (menuArrow == null)
			{
				menuArrow = GraphicsUtil.loadImage("menu_arrow");
			}
			if (textArrow == null)
			{
				textArrow = GraphicsUtil.loadImage("txt_arrow");
			}
			if (menuText == null)
			{
				menuText = GraphicsUtil.loadImage("menutxt");
			}
			break;
		case 3:
			break;
		case 4:
			// Help screen. visibleLineCount is what fits after two arrow heights and a margin of
			// two font heights at top and bottom, then lineTop re-centres that block. With a
			// 16-pixel font and 10-pixel arrows: lineTop 32, count (320 - 20 - 64) / 16 = 14,
			// lineTop (320 - 224) / 2 = 48. textArrow is read here but loaded by state 2, so help
			// must be entered from the title menu.
			lineScroll = 0;
			panel = null;
			lines = null;
			panel = new Panel(240, 320);
			lineTop = AppConfig.getFont().getHeight() * 2;
			visibleLineCount = (320 - textArrow.getHeight() * 2 - lineTop * 2) / AppConfig.getFont().getHeight();
			lineTop = (320 - visibleLineCount * AppConfig.getFont().getHeight()) / 2;
			lines = GraphicsUtil.wrapText(AppConfig.getFont(),
					"\u89d2\u8272\u5171\u5206\u4e24\u7c7b\uff1a\u7269\u7406\u804c\u4e1a(\u6218\u58eb\u3001\u523a\u5ba2\u3001\u5c04\u624b)\u548c\u6cd5\u7cfb\u804c\u4e1a(\u533b\u5e08\u3001\u9053\u58eb\u3001\u6cd5\u5e08)\u3002*\u6bcf\u4e2a\u89d2\u8272\u90fd\u6709\u4e94\u79cd\u5c5e\u6027\uff1a\u529b\u91cf\u3001\u654f\u6377\u3001\u8010\u529b\u3001\u667a\u529b\u3001\u7cbe\u795e\uff0c\u901a\u8fc7\u5347\u7ea7\u548c\u88c5\u5907\u83b7\u5f97\u6280\u80fd\u70b9\u6570\uff0c\u7531\u73a9\u5bb6\u81ea\u884c\u5206\u914d\u3002*\u7ec4\u591f5\u4eba\u53ef\u4ee5\u8bbe\u7f6e\u9635\u578b\uff1a\u767d\u9a6c\u9635(\u63d0\u9ad8\u6cd5\u529b\u6062\u590d\u901f\u5ea6)\u3001\u9c7c\u9cde\u9635(\u9632\u5fa1\u63d0\u9ad8)\u3001\u950b\u7bad\u9635(\u653b\u51fb\u529b\u63d0\u9ad8)\u3002*\u529b\u91cf\u63d0\u9ad8\u7269\u7406\u804c\u4e1a\u7684\u653b\u51fb\u529b\uff0c\u667a\u529b\u63d0\u9ad8\u6cd5\u7cfb\u804c\u4e1a\u653b\u51fb\u529b\u548c\u6cbb\u7597\u6548\u679c\uff0c\u654f\u6377\u63d0\u9ad8\u6240\u6709\u89d2\u8272\u7684\u7206\u51fb\u51e0\u7387\uff0c\u8010\u529b\u63d0\u9ad8\u6240\u6709\u89d2\u8272\u7684\u751f\u547d\u4e0a\u9650\uff0c\u7cbe\u795e\u63d0\u9ad8\u6240\u6709\u89d2\u8272\u80fd\u91cf\u56de\u590d\u901f\u5ea6\u3002*\u653b\u51fb\u548c\u6cbb\u7597\u90fd\u4f1a\u4ea7\u751f\u4ec7\u6068\uff0c\u654c\u4eba\u4f1a\u653b\u51fb\u4ec7\u6068\u6700\u9ad8\u7684\u89d2\u8272\uff0c\u63a7\u5236\u597d\u4ec7\u6068\u662f\u6e38\u620f\u7684\u5173\u952e\u3002**\u6218\u58eb\u6709\u62a4\u7532\u548c\u8840\u91cf\u52a0\u6210\uff0c\u653b\u51fb\u9020\u6210\u7684\u4ec7\u6068\u4e5f\u6709\u52a0\u6210\uff0c\u914d\u5408\u7279\u6709\u6280\u80fd\uff0c\u975e\u5e38\u9002\u5408\u505a\u8089\u76fe\u3002\u6280\u80fd\uff1a\u76fe\u51fb\uff0c\u51fb\u6655\u76ee\u6807\uff1b\u5632\u8bbd\uff0c\u589e\u52a0\u4ec7\u6068\uff1b\u8df5\u8e0f\uff0c\u7fa4\u4f53\u653b\u51fb\u3002*\u836f\u5e08\u662f\u552f\u4e00\u53ef\u4ee5\u6218\u6597\u4e2d\u4e3a\u961f\u53cb\u6cbb\u7597\u7684\u804c\u4e1a\uff0c\u96be\u5ea6\u9ad8\u7684\u6218\u6597\u5fc5\u5e26\u7684\u89d2\u8272\u3002*\u523a\u5ba2\u6280\u80fd\uff1a\u95f7\u68cd\uff0c\u51fb\u6655\u76ee\u6807\uff1b\u5f71\u9041\uff0c\u9690\u853d\u8d77\u6765\uff1b\u5f71\u88ad\uff0c\u5077\u88ad\u654c\u4eba\uff1b\u80c6\u602f\uff0c\u964d\u4f4e\u4ec7\u6068\uff1b\u7f34\u68b0\uff0c\u964d\u4f4e\u654c\u4eba\u4f24\u5bb3\u3002*\u5c04\u624b\u6280\u80fd\uff1a\u72e1\u8fa9\uff0c\u5236\u5b9a\u76ee\u6807\u8f6c\u79fb\u4ec7\u6068\uff1b*\u9053\u58eb\u6280\u80fd\uff1a\u5974\u5f79\uff0c\u9501\u4f4f\u654c\u4eba\uff1b\u727a\u7272\uff0c\u4e3b\u52a8\u5931\u8840\uff0c\u63d0\u9ad8\u653b\u51fb\u529b\uff1b\u8f6c\u79fb\uff0c\u6307\u5b9a\u76ee\u6807\u66ff\u81ea\u5df1\u627f\u53d7\u4f24\u5bb3\u3002*\u6cd5\u5e08\u6280\u80fd\uff1a\u523a\u9aa8\uff0c\u76ee\u6807\u6240\u53d7\u4f24\u5bb3\u63d0\u9ad8\uff1b\u53d8\u5f62\uff0c\u5c06\u654c\u4eba\u53d8\u5f62\uff0c\u52a8\u5f39\u4e0d\u5f97\uff1b", 192);
			break;
		case 5:
			panel = null;
			lines = null;
			panel = new Panel(240, 320);
			lines = GraphicsUtil.wrapText(AppConfig.getFont(),
					"\u4e91\u6728\u574a*\u4fa0\u4e49\u4e09\u56fd Ver 1.0*Copyright(c)2010 \u4e91\u6728\u574a", 192);
			break;
		case 6:
			panel = null;
			lines = null;
			// The exit confirmation uses a small centred frame; paintScreen centres both the frame
			// and the wrapped question on the screen.
			panel = new Panel(192, 80);
			lines = GraphicsUtil.wrapText(AppConfig.getFont(),
					"\u60a8\u786e\u5b9a\u9000\u51fa\u6e38\u620f\u5417?", 192);
			break;
		case 8:
			// Puts the stage cursor on the newest unlocked stage, or on stage 0 when all are
			// unlocked; head is dropped because the stage map draws no portrait.
			stageIndex = MenuScreen.stageUnlockedAll ? 0 : MenuScreen.unlockedStages - 1;
			head = null;
			panel = null;
			if (missionBack == null)
			{
				missionBack = GraphicsUtil.loadImage("selectmission");
			}
			if (missionTxt == null)
			{
				missionTxt = GraphicsUtil.loadImage("missiontxt");
			}
			if (missionControl == null)
			{
				missionControl = GraphicsUtil.loadImage("missioncontrol");
			}
			break;
		case 9:
			panel = null;
			popup = null;
			if (shBack == null)
			{
				shBack = GraphicsUtil.loadImage("sh_back");
			}
			if (heroHead == null)
			{
				heroHead = GraphicsUtil.loadImage("herohead");
			}
			if (control == null)
			{
				control = GraphicsUtil.loadImage("control");
			}
			if (confirm == null)
			{
				confirm = GraphicsUtil.loadImage("confirm");
			}
			if (shTitle == null)
			{
				shTitle = GraphicsUtil.loadImage("sh_title");
			}
			// Entering the hero grid clears any earlier formation pick, so one must be chosen
			// again in state 13. The panel sized below reads panelFrame, which this case does not
			// load.
			ProgressData.formation = 0;
			panel = new Panel(228, 3 * AppConfig.getFont().getHeight() + panelFrame.getWidth() * 2 / 3);
			loadStatLines();
			GameEngine.playMusic(1, -1);
			break;
		case 10:				
		case 18:
			if (missionBack == null)
			{
				missionBack = GraphicsUtil.loadImage("selectmission");
			}
			if (head == null)
			{
				head = GraphicsUtil.loadImage("head");
			}
			if (missionTxt == null)
			{
				missionTxt = GraphicsUtil.loadImage("missiontxt");
			}
			if (missionControl == null)
			{
				missionControl = GraphicsUtil.loadImage("missioncontrol");
			}
			if (panelFrame == null)
			{
				panelFrame = GraphicsUtil.loadImage("cb");
			}
			// Picks the story for the current progress. Example: unlockedStages 3 shows
			// stageStories[2], or stageStories[3] once stageUnlockedAll is set.
			int storyIndex = stageUnlockedAll ? unlockedStages : unlockedStages - 1;
			if (state == 18)
			{
				GameEngine.playMusic(0, -1);
				// State 18 always opens GameData.storyText; when that panel finishes, paintScreen
				// moves on to state 10, which then shows the stage story.
				panel = new Panel(GameData.storyText, 240, AppConfig.getFont().getHeight() * 2 + panelFrame.getHeight() * 2 / 3);
			}
			else
			{
				panel = new Panel(GameData.stageStories[storyIndex], 240, AppConfig.getFont().getHeight() * 2 + panelFrame.getHeight() * 2 / 3);
			}
			stageIndex = MenuScreen.stageUnlockedAll ? 0 : MenuScreen.unlockedStages - 1;
			break;
		case 11:
			openHeroStats();
			break;
		case 12:
			popup = null;
			lines = null;
			// Refusal shown when the hero under the cursor is below the stage's level requirement;
			// the popup is two font heights taller than the text, so three wrapped lines give a
			// five-line frame.
			lines = GraphicsUtil.wrapText(AppConfig.getFont(),
					(GameData.heroNames[heroIndex] + "\u7ea7\u522b\u8fd8\u4e0d\u591f\uff0c\u8bf7\u9009\u5176\u4ed6\u4eba\u5427\u3002*\u6309\u4efb\u610f\u952e\u7ee7\u7eed"), 144);
			popup = new Panel(192, (lines.length + 2) * AppConfig.getFont().getHeight());
			break;
		case 13:
			popup = null;
			// Formation popup sized for its three rows plus two lines of padding; the shared
			// cursor restarts on the first row.
			popup = new Panel(192, (FORMATIONS.length + 2) * AppConfig.getFont().getHeight());
			selected = 0;
			break;
		case 14:
			panel = null;
			lines = null;
			lines = GraphicsUtil.wrapText(AppConfig.getFont(),
					"\u60a8\u7684\u90e8\u5c06\u7ea7\u522b\u90fd\u8fd8\u4e0d\u591f\uff0c\u8fd8\u662f\u5148\u5230\u4f4e\u7ea7\u522b\u7684\u6218\u573a\u953b\u70bc\u4e00\u4e0b\u5427\u3002*\uff08\u6309\u4efb\u610f\u952e\u7ee7\u7eed\uff09", 144);
			panel = new Panel(192, (lines.length + 2) * AppConfig.getFont().getHeight());
			break;
		case 15:
			popup = null;
			lines = null;
			lines = GraphicsUtil.wrapText(AppConfig.getFont(),
					"\u6700\u591a\u5c31\u80fd\u9009\u62e9\u4e94\u4e2a\u89d2\u8272!!*\u6309\u4efb\u610f\u952e\u7ee7\u7eed", 144);
			popup = new Panel(192, (lines.length + 2) * AppConfig.getFont().getHeight());
			break;
		case 16:
			openEquipMenu();
			break;
		case 17:
			// Sound prompt: clears the engine's loading flag, drops pending keys and sets the
			// frame delay to 100 before the question is drawn.
			GameEngine.setLoading(false);
			GameEngine.clearKeys();
			GameEngine.setFrameDelay(100);
			break;
		case 19:
			lines = null;
			// Intro: introIndex is not reset here, so the paragraph index set by earlier key
			// presses decides what layoutText wraps.
			layoutText();
			if (heroHead == null)
			{
				heroHead = GraphicsUtil.loadImage("herohead");
			}
			if (downArrow == null)
			{
				downArrow = GraphicsUtil.loadImage("down");
			}
			break;
		}
  }
  
  /**
   * Opens the upgrade list for slot rowIndex - 5, so rowIndex must be on a slot stop (5..10),
   * which onStatKey ensures. It drops the stats-screen images and text; when onEquipKey returns to
   * state 11, openHeroStats reloads whatever is null.
   */
  public static void openEquipMenu()
  {
	  panel = null;
	  popup = null;
	  lines = null;
	  heroHead = null;
	  shTitle = null;
	  txtImage = null;
	  txtArrow = null;
	  txtNum = null;
	  txtHand = null;
	  levelRow = rowIndex - 5;
	  selected = 0;
	  if (panelFrame == null)
	  {
	    panelFrame = GraphicsUtil.loadImage("cb");
	  }
	  panel = new Panel(224, OFFICER_STATS.length * AppConfig.getFont().getHeight() + panelFrame.getHeight() * 2 / 3);
	  popup = new Panel(224, 5 * AppConfig.getFont().getHeight());
	  // Describes tier 0 of this slot: its two bonuses, the tokens needed and the tier label from
	  // OFFICER_STATS, wrapped to the popup's inner width.
	  lines = GraphicsUtil.wrapText(AppConfig.getFont(), ("\u529f\u80fd:(\u62a4\u7532+" + itemTable[levelRow][selected][0] + ", \u6280\u80fd\u70b9" + itemTable[levelRow][selected][1] + ")\u9700\u6c42:" + itemTable[levelRow][selected][2] + "\u4e2a" + OFFICER_STATS[selected][0] + "\u4ee4\u724c"), popup.width - panelFrame.getWidth() * 2 / 3);
	  if (shBack == null)
	  {
	    shBack = GraphicsUtil.loadImage("sh_back");
	  }
	  equippedTier = heroData[heroIndex][13 + levelRow];
	  // selected was just set to 0, so num is 0 when the slot is empty and 1 when a tier is
	  // fitted; the cap keeps it inside the six tiers. Example: a slot holding tier 2 gives num 1,
	  // itemCount = heroData[hero][20] and requiredCount = itemTable[slot][1][2] = 3.
	  int num;
	  if (equippedTier == -1 && (selected == 0))
	  {
		  num = 0;
	  }
	  else
	  {
		  num = selected + 1;
	  }
	  if (num > 5)
	  {
		  num = 5;
	  }
	  itemCount = heroData[heroIndex][19 + num];
	  requiredCount = itemTable[levelRow][num][2];
  }
  
  /**
   * Builds the stats screen: loads its images, caches remainingPoints, sizes the three stacked
   * frames and fills the rows table. It reads panelFrame without loading it, and rows must be
   * rebuilt before painting because rows[rowIndex] is re-highlighted here.
   */
  public static void openHeroStats()
  {
	  adjustDir = 0;
	  panel = null;
	  popup = null;
	  formPanel = null;
	  if (shBack == null)
	  {
	    shBack = GraphicsUtil.loadImage("sh_back");
	  }
	  if (heroHead == null)
	  {
	    heroHead = GraphicsUtil.loadImage("herohead");
	  }
	  if (shTitle == null)
	  {
	    shTitle = GraphicsUtil.loadImage("sh_title");
	  }
	  if (txtImage == null)
	  {
	    txtImage = GraphicsUtil.loadImage("txt");
	  }
	  if (txtArrow == null)
	  {
	    txtArrow = GraphicsUtil.loadImage("txtarrow");
	  }
	  if (txtNum == null)
	  {
	    txtNum = GraphicsUtil.loadImage("txtnum");
	  }
	  if (txtHand == null)
	  {
	    txtHand = GraphicsUtil.loadImage("txthand");
	  }
	  remainingPoints = remainingPoints((byte) heroIndex);
	  
	  // The top frame holds one head cell (half the sheet height) plus two sprite rows;
	  // spriteRects[0][3] is the height of one label sprite.
	  int panelHeight = heroHead.getHeight() / 2 + 2 * GameData.spriteRects[0][3] + panelFrame.getHeight() * 2 / 3;
	  panel = new Panel(224, panelHeight);
	  popup = new Panel(224, 4 * GameData.spriteRects[0][3] + panelFrame.getHeight() * 2 / 3);
	  formPanel = new Panel(224, 3 * AppConfig.getFont().getHeight() + panelFrame.getHeight() * 2 / 3);
	  rows = null;
	  rows = new int[12][4];
	  int rowHeight = GameData.spriteRects[0][3];
	  // Attribute stops sit in the centre column, one and a half sprite heights apart; with a
	  // 12-pixel sprite row they fall 18 pixels apart.
	  for (int i = 0; i < 5; i++)
	  {
		  rows[i][0] = 120;
		  rows[i][1] = 5 + (shTitle.getHeight() >> 1) + panelFrame.getHeight() / 3 - 2 + i * (rowHeight + GameData.spriteRects[0][3] / 2);
	  }
	  rows[rowIndex][2] = 1;
	  rows[0][3] = 0;
	  rows[1][3] = 1;
	  rows[2][3] = 2;
	  rows[3][3] = 3;
	  rows[4][3] = 22;
	  rows[5][3] = 16;
	  rows[6][3] = 17;
	  rows[7][3] = 18;
	  rows[8][3] = 19;
	  rows[9][3] = 20;
	  rows[10][3] = 21;
	  // pairY starts one sprite row below the top frame; the loop gives stops 5/6, 7/8 and 9/10
	  // one y per pair, each pair one sprite row lower than the last.
	  int pairY = (shTitle.getHeight() >> 1) + panel.height + 3 + panelFrame.getHeight() / 3 + rowHeight;
	  // rows 5..10 are laid out in pairs sharing one y
	  for (int i = 5; i < 11; i = i + 2)
	  {
	    rows[i + 1][1] = pairY;
	    rows[i][1] = pairY;
	    pairY += rowHeight;
	  }
	  // weaponX is the popup's left inner edge plus room for the hand pointer; armorX is measured
	  // back from the right inner edge, leaving the pointer and five widths of sprite 18 for the
	  // right column's label.
	  int weaponX = (240 - popup.width) / 2 + panelFrame.getWidth() / 3 -3 + txtHand.getWidth();
	  int armorX = (240 + popup.width) / 2 - (panelFrame.getHeight() / 3 - 2) - txtHand.getWidth() - GameData.spriteRects[18][2] * 5;
	  rows[9][0] = weaponX;
	  rows[7][0] = weaponX;
	  rows[5][0] = weaponX;
	  
	  rows[10][0] = armorX;
	  rows[8][0] = armorX;
	  rows[6][0] = armorX;
	  
	  rows[11][0] = weaponX;
	  // The skill stop sits at the left column's x, just below the popup, inside formPanel.
	  rows[11][1] = (shTitle.getHeight() >> 1) + panel.height + 3 + popup.height + panelFrame.getHeight() / 3;
	  costIndex = 0;
	  lines = null;
	  // Starts the skill row on the first skill and wraps its description to formPanel's inner
	  // width.
	  lines = GraphicsUtil.wrapText(AppConfig.getFont(), GameData.skillTexts[heroIndex][(2 * costIndex + 1)], formPanel.width - panelFrame.getWidth() * 2 / 3);
  }
  
  /**
   * Draws img's left half as a left arrow and its right half as a right arrow around a span
   * beginning at centerX and width pixels wide: the left half's right edge (8) at centerX -
   * offset, the right half's left edge (4) at centerX + width + offset, both with the caller's
   * vertical anchor. When highlighted the gap pulses: offset 7 for frameCount % 18 in 0..9,
   * otherwise 2.
   */
  private static void drawArrowPair(Graphics g, Image img, int centerX, int y, int width, int anchor, boolean highlighted)
  {
	  int offset = 2;
	  if (highlighted)
	  {
	    if (GameEngine.frameCount % 18 <= 9)
	    {
	      offset = 7;
	    }
	  }
	  GraphicsUtil.drawRegion(g, img, 0, 0, img.getWidth() >> 1, img.getHeight(), centerX - offset, y, 8 | anchor);
	  GraphicsUtil.drawRegion(g, img, img.getWidth() >> 1, 0, img.getWidth() >> 1, img.getHeight(), centerX + width + offset, y, 4 | anchor);
  }
  
  /**
   * Per-update work: holds on the stats screen keep transferring points, and the intro keeps
   * typing. The other listed states do nothing here.
   */
  public final void updateState(int state)
  {
	  switch (state)
	  {
	  case 2:
		  break;
	  case 3:
		  break;
	  case 4:
	      break;
	  case 5:
	      break;
	  case 6:
		  break;
	  case 11:
		  adjustStat();
		  break;
	  case 19:
		  // Reveals one more character on each even frameCount; once the line is complete it moves
		  // to the next line with no pause, and after the last line it stops. Example: an
		  // 8-character line takes about 16 frames.
		  if (typedChar < lines[typedLine].length())
		  {
		    if (GameEngine.frameCount % 2 == 0)
		    {
		    	typedChar = typedChar + 1;
		    }
		  }
		  else if (typedLine < lines.length - 1)
		  {
		    typedLine += 1;
		    typedChar = 0;
		  }
		  // typedText is the visible prefix that paintScreen draws for the line being typed.
		  if (lines[typedLine] != null)
		  {
		    typedText = lines[typedLine].substring(0, typedChar);
		  }
		  break;
	  }
  }
  
  /**
   * Draws the hero picker: background, top half of shTitle, the 3×2 heroHead sheet, a confirm mark
   * at the bottom-right of each unlocked hero in the party, the cursor at the top-left of the
   * current cell, a status line and statLines inside panel. Hero 4, for example, sits in column 1,
   * row 1.
   */
  private void paintHeroGrid(Graphics g)
  {
	  GraphicsUtil.drawRegion(g, shBack, 0, 0, shBack.getWidth(), shBack.getHeight(), 0, 0, 20);
	  GraphicsUtil.drawRegion(g, shTitle, 0, 0, shTitle.getWidth(), shTitle.getHeight() >> 1, 120, 5, 17);
	  // Subtraction binds tighter than the shift, so this is (240 - width) >> 1, centring the
	  // sheet; the same form centres frames and text throughout this file.
	  int heroX = 240 - heroHead.getWidth() >> 1;
	  int heroY = 5 + ((shTitle.getHeight() >> 1) + 3);
	  int heroWidth = heroHead.getWidth() / 3;
	  int heroHeight = heroHead.getHeight() / 2;
	  GraphicsUtil.drawRegion(g, heroHead, 0, 0, heroHead.getWidth(), heroHead.getHeight(), heroX, heroY, 20);
	  for (int i = 0; i < GameData.heroNames.length; i++)
	  {
	    if ((heroData[i][1] == 1) && (heroData[i][0] == 1))
	    {
	      int controlX = heroX + i % 3 * heroWidth + heroWidth - 1;
	      int controlY = heroY + i / 3 * heroHeight + heroHeight - 1;
	      GraphicsUtil.drawRegion(g, confirm, 0, 0, confirm.getWidth(), confirm.getHeight(), controlX, controlY, 40);
	    }	    
	  }
	  GraphicsUtil.drawRegion(g, control, 0, 0, control.getWidth(), control.getHeight(), heroX + heroIndex % 3 * heroWidth, heroY + heroIndex / 3 * heroHeight, 0);
	  int statLinesY = heroY + heroHead.getHeight();
	  // Red status line: an unlocked hero shows heroData[hero][2] inside a caption, a locked one
	  // shows GameData.lockedTexts[0].
	  GraphicsUtil.drawText(g, heroData[heroIndex][1] == 1 ? "\u7ea7\u522b:" + heroData[heroIndex][2] + "(*\u952e\u67e5\u770b\u8be6\u60c5)" : GameData.lockedTexts[0], AppConfig.getFont(), 120, statLinesY, 16711680, 0, 17);
	  int promptY = statLinesY + AppConfig.getFont().getHeight();
	  int promptX = 240 - panel.width >> 1;
	  panel.drawFrame(g, promptX, promptY);
	  // Centres a three-line block inside panel, matching the three text lines the panel was sized
	  // for in state 9.
	  int descY = promptY + (panel.height - 3 * AppConfig.getFont().getHeight() >> 1);
	  for (int i = 0; i < statLines.length; i++)
	  {
		  GraphicsUtil.drawText(g, statLines[i], AppConfig.getFont(), 120, descY + i * AppConfig.getFont().getHeight(), 16777215, 0, 17);
	  }
  }
  
  /**
   * Draws the current state. States 2, 3 and 6 first share the title background, then the second
   * switch draws each screen; the story states may change state from here when their panel
   * finishes.
   */
  public final void paintScreen(Graphics g, int state)
  {
	  switch (state)
	  {
	  case 2:
	  case 3:
	  case 6:
		  GraphicsUtil.drawRegion(g, menuBack, 0, 0, menuBack.getWidth(), menuBack.getHeight(), 120, 0, 17);
		  break;
	  }
	  switch (state)
	  {
	  case 2:
	  {
		  // The sound entry (command 3) switches its strip between 1 and 2 as sound is on or off.
		  // menuText is cut into menuStrips.length + 1 equal strips. Example: height 300 gives
		  // 50-pixel strips, and position 3 draws from y 200.
		  if (menuActions[selected] == 3)
		  {
			  if (GameEngine.isSoundOn())
			  {
				  menuStrips[selected] = 1;
			  }
			  else
			  {
				  menuStrips[selected] = 2;
			  }
		  }
		  // The chosen strip is anchored by its bottom centre one font height above the screen
		  // bottom, and the arrow pair is centred on that strip's middle, spanning its full width.
		  int arrY = 320 - AppConfig.getFont().getHeight();
		  int partH = menuText.getHeight() / (menuStrips.length + 1);
		  GraphicsUtil.drawRegion(g, menuText, 0, partH * menuStrips[selected], menuText.getWidth(), partH, 120, arrY, 33);
		  drawArrowPair(g, menuArrow, 240 - menuText.getWidth() >> 1, arrY - partH / 2, menuText.getWidth(), 2, true);
		  return;
	  }
	  case 4:
	  	  panel.drawFrame(g, 0, 0);
	      GraphicsUtil.drawText(g, "==\u64cd\u4f5c\u8bf4\u660e==", AppConfig.getFont(), 120, AppConfig.getFont().getHeight() * 2, 16777215, 0, 33);
	      // Draws the window of visibleLineCount lines starting at lineScroll.
	      for (int i = 0; i < visibleLineCount; i++)
	      {
	        GraphicsUtil.drawText(g, lines[(this.lineScroll + i)], AppConfig.getFont(), 120, this.lineTop + i * AppConfig.getFont().getHeight(), 16777215, 0, 17);
	      }
	      // The up arrow (left half of textArrow) sits above the first line only when scrolled
	      // down; the down arrow (right half) sits below the last line only while more text
	      // remains.
	      if (this.lineScroll > 0)
	      {
	        GraphicsUtil.drawRegion(g, textArrow, 0, 0, textArrow.getWidth() >> 1, textArrow.getHeight(), 120, this.lineTop, 33);
	      }
	      if (this.lineScroll < lines.length - visibleLineCount)
	      {
	        GraphicsUtil.drawRegion(g, textArrow, textArrow.getWidth() >> 1, 0, textArrow.getWidth() >> 1, textArrow.getHeight(), 120, this.lineTop + visibleLineCount * AppConfig.getFont().getHeight(), 17);
	      }
	      GameEngine.drawSoftKeys(g, (byte) -1, (byte) 3);
	      return;
	  case 5:
		  panel.drawFrame(g, 0, 0);
		  // About text is centred vertically, while its title is fixed at y 64.
		  int startH = (320 - lines.length * AppConfig.getFont().getHeight()) / 2;
		  GraphicsUtil.drawText(g, "==\u6e38\u620f\u5173\u4e8e==", AppConfig.getFont(), 120, 64, 16777215, 0, 17);
		  for (int i = 0; i < lines.length; i++)
		  {
		    GraphicsUtil.drawText(g, lines[i], AppConfig.getFont(), 120, startH + i * AppConfig.getFont().getHeight(), 16777215, 0, 17);
		  }
		  GameEngine.drawSoftKeys(g, (byte) -1, (byte) 3);
		  return;
	  case 6:
	  {
		  panel.drawFrame(g, 240 - panel.width >> 1, 320 - panel.height >> 1);
		  int startY = 320 - lines.length * AppConfig.getFont().getHeight() >> 1;
		  for (int i = 0; i < lines.length; i++)
		  {
		    GraphicsUtil.drawText(g, lines[i], AppConfig.getFont(), 120, startY + i * AppConfig.getFont().getHeight(), 16777215, 0, 17);
		  }
		  GameEngine.drawSoftKeys(g, (byte) 0, (byte) 1);
		  return;
	  }
	  case 8:
	  case 10:
	  case 14:
	  case 18:
		  // Stage map: missionTxt is cut into six strips, strip i drawn at
		  // GameData.missionPositions[i] for each unlocked stage, with missionControl centred on
		  // the strip under stageIndex.
		  GraphicsUtil.drawRegion(g, missionBack, 0, 0, missionBack.getWidth(), missionBack.getHeight(), 0, 0, 20);
		  if (state == 8)
		  {
		    GraphicsUtil.drawText(g, "\u9009\u62e9\u5173\u5361", AppConfig.getFont(), 120, AppConfig.getFont().getHeight(), 16777215, 0, 17);
		  }
		  for (int i = 0; i < unlockedStages; i++)
		  {
		    GraphicsUtil.drawRegion(g, missionTxt, 0, missionTxt.getHeight() / 6 * i, missionTxt.getWidth(), missionTxt.getHeight() / 6, GameData.missionPositions[i][0], GameData.missionPositions[i][1], 20);
		    if (stageIndex == i)
		    {
		      GraphicsUtil.drawRegion(g, missionControl, 0, 0, missionControl.getWidth(), missionControl.getHeight(), GameData.missionPositions[i][0] + missionTxt.getWidth() / 2, GameData.missionPositions[i][1] + missionTxt.getHeight() / 6 / 2, 17);
		    }
		  }
		  // Story states slide panel's dialog up from the bottom edge. panel.state 4 means it has
		  // finished: state 10 moves to the stage map and state 18 to state 10. At state 3 the
		  // head portrait is drawn, placed from panel.slideHeight.
		  if (state == 10)
		  {
		    if (panel != null)
		    {
		      if (panel.state == 4)
		      {
		        GameEngine.setState(8);
		        return;
		      }
		      if (panel.state == 3)
		      {
		        GraphicsUtil.drawRegion(g, head, 0, 0, head.getWidth(), head.getHeight(), 0, 320 - panel.slideHeight * 4 / 5, 36);
		      }
		      panel.drawDialog(g, 0, 320 - panel.slideHeight);
		      return;
		    }
		    return;
		  }
		  if (state == 18)
		  {
			  if (panel != null)
			  {
			    if (panel.state == 4)
			    {
			    	GameEngine.setState(10);
			    	return;
			    }
			    if (panel.state == 3)
			    {
			    	GraphicsUtil.drawRegion(g, head, 0, 0, head.getWidth(), head.getHeight(), 0, 320 - panel.slideHeight * 4 / 5, 36);
			    }
			    panel.drawDialog(g, 0, 320 - panel.slideHeight);
			    return;
			  }
			  return;
		  }
		  // State 14 overlays its message on the map; state 8 draws its soft keys instead.
		  if (state == 14)
		  {
			  if (panel != null)
			  {
			    panel.drawFrame(g, 240 - panel.width >> 1, 320 - panel.height >> 1);
			  }
			  int startY = 320 - lines.length * AppConfig.getFont().getHeight() >> 1;
			  for (int i = 0; i < lines.length; i++)
			  {
			    GraphicsUtil.drawText(g, lines[i], AppConfig.getFont(), 120, startY + i * AppConfig.getFont().getHeight(), 16777215, 0, 17);
			  }
			  
		  }
		  else
		  {
			  GameEngine.drawSoftKeys(g, (byte) 0, (byte) 3);
		  }
		  return;
	  case 9:
	  case 12:
	  case 13:
	  case 15:
		  paintHeroGrid(g);
		  // States 12 and 15 centre a message over the grid; state 13 lists the formations with
		  // the current row in red.
		  if ((12 == state) || (15 == state))
		  {
			  if (popup != null)
			  {
			    popup.drawFrame(g, 240 - popup.width >> 1, 320 - popup.height >> 1);
			  }
			  int startY = 320 - lines.length * AppConfig.getFont().getHeight() >> 1;
			  for (int i = 0; i < lines.length; i++)
			  {
			    GraphicsUtil.drawText(g, lines[i], AppConfig.getFont(), 120, startY + i * AppConfig.getFont().getHeight(), 16777215, 0, 17);
			  }
		  }
		  else if (13 == state)
		  {
			  if (popup != null)
			  {
			    popup.drawFrame(g, 240 - popup.width >> 1, 320 - popup.height >> 1);
			  }
			  int startY = 320 - FORMATIONS.length * AppConfig.getFont().getHeight() >> 1;
			  for (int i = 0; i < FORMATIONS.length; i++)
			  {
			    int colour = 16777215;
			    if (selected == i)
			    {
			      colour = 16711680;
			    }
			    GraphicsUtil.drawText(g, FORMATIONS[i], AppConfig.getFont(), 120, startY + i * AppConfig.getFont().getHeight(), colour, 0, 17);
			  }
		  }
		  // On the grid, the left soft-key label depends on whether the hero under the cursor is
		  // in the party and the right one on whether anyone is.
		  if (9 == state)
		  {
			  if (heroData[heroIndex][0] == 0)
			  {
			    if (hasSelectedHero())
			    {
			      GameEngine.drawSoftKeys(g, (byte) 2, (byte) 4);
			    }
			    else
			    {
			      GameEngine.drawSoftKeys(g, (byte) 2, (byte) 3);
			    }
			  }
			  else
			  {
			    if (hasSelectedHero())
			    {
			      GameEngine.drawSoftKeys(g, (byte) 1, (byte) 4);
			    }
			    else
			    {
			      GameEngine.drawSoftKeys(g, (byte) 1, (byte) 3);
			    }
			  }
		  }
		  else if (13 == state)
		  {
		    GameEngine.drawSoftKeys(g, (byte) 0, (byte) -1);
		  }
		  return;
	  case 11:
		  paintHeroStats(g);
		  return;
	  case 16:
		  paintEquip(g);
		  return;
	  case 17:
		  GraphicsUtil.drawText(g, "\u662f\u5426\u5f00\u542f\u58f0\u97f3?", AppConfig.getFont(), 120, 160, 16777215, 0, 33);
		  GraphicsUtil.drawText(g, "\u662f", AppConfig.getFont(), 0, 320, 16777215, 0, 36);
		  GraphicsUtil.drawText(g, "\u5426", AppConfig.getFont(), 240, 320, 16777215, 0, 40);
		  return;
	  case 19:
	  {
		  // Paragraphs 6 to 11 each show one portrait: frame introIndex - 6 picks column frame % 3
		  // and row frame / 3, so paragraph 10 shows column 1, row 1.
		  if ((introIndex >= 6) && (introIndex <= 11))
		  {
			  int cellW = heroHead.getWidth() / 3;
			  int cellH = heroHead.getHeight() / 2;
			  int frame = introIndex - 6;
			  GraphicsUtil.drawRegion(g, heroHead, cellW * (frame % 3), cellH * (frame / 3), cellW, cellH, 120, 160, 33);
		  }
		  int boxW = this.textWidth + 8;
		  int boxH = 4 * AppConfig.getFont().getHeight() + 4;
		  GraphicsUtil.drawBox(g, 16777215, 240 - boxW >> 1, textY - 2, boxW, boxH);
		  int firstLine;
		  if (typedLine >= 4)
		  {
			 firstLine = typedLine - 4 + 1;
		  }
		  else
		  {
			 firstLine = 0;
		  }
		  for (int line = firstLine; line < typedLine + 1; line++)
		  {
		    if (line == typedLine)
		    {
		      if (typedText != null)
		      {
		        GraphicsUtil.drawText(g, typedText, AppConfig.getFont(), textX, textY + (line - firstLine) * AppConfig.getFont().getHeight(), 16777215, 0, 20);
		      }
		    }
		    else
		    {
		      GraphicsUtil.drawText(g, lines[line], AppConfig.getFont(), textX, textY + (line - firstLine) * AppConfig.getFont().getHeight(), 16777215, 0, 20);
		    }
		  }
		  // The arrow under the box blinks, shown for 10 of every 20 frames.
		  if (GameEngine.frameCount % 20 < 10)
		  {
		    GraphicsUtil.drawRegion(g, downArrow, 0, 0, downArrow.getWidth(), downArrow.getHeight(), 120, textY - 2 + 4 * AppConfig.getFont().getHeight() + 4, 33);
		  }
		  return;
	  }
	  case 64:
	      paintHeroGrid(g);
	      Epilogue.paint(g);
	      return;
	  }
  }
  
  /**
   * True as soon as any hero's party flag is set.
   */
  private static boolean hasSelectedHero()
  {
	  for (int i = 0; i < MenuScreen.heroData.length; i++)
	    {
	      if (heroData[i][0] == 1)
	      {
	        return true;
	      }
	    }
	  return false;
  }
  
  /**
   * Draws the upgrade list for slot levelRow: a highlight bar at the selected tier, one coloured
   * row per tier, and the wrapped description or result message in popup.
   */
  public static void paintEquip(Graphics g)
  {
	  GraphicsUtil.drawRegion(g, shBack, 0, 0, shBack.getWidth(), shBack.getHeight(), 0, 0, 20);
	  int labelY = AppConfig.getFont().getHeight();
	  GraphicsUtil.drawText(g, "\u88c5\u5907\u5347\u7ea7", AppConfig.getFont(), 120, labelY, 16777215, 0, 17);
	  labelY += AppConfig.getFont().getHeight();
	  panel.drawFrame(g, 240 - panel.width >> 1, labelY);
	  int y = labelY + panelFrame.getHeight() * 1 / 3;
	  int s = panel.width * 4 / 5;
	  g.setColor(9418307);
	  // The highlight bar is four fifths of the panel width, centred, one font height tall at the
	  // selected row.
	  g.fillRect(240 - s >> 1, y + selected * AppConfig.getFont().getHeight(), s, AppConfig.getFont().getHeight());
	  int h = labelY + (panel.height + AppConfig.getFont().getHeight());
	  popup.drawFrame(g, 240 - popup.width >> 1, h);
	  int y2 = h + (popup.height - lines.length * AppConfig.getFont().getHeight()) / 2;
	  int i = 0;
	  for (i = 0; i < OFFICER_STATS.length; i++) {
		  int colour;
		  // Tiers at or below the fitted one are grey, tiers with enough tokens green, the rest
		  // red. Example: tier 1 fitted and three tier-3 tokens against a need of 3 make rows 0
		  // and 1 grey and row 3 green.
		  if (i <= equippedTier)
		  {
			  colour = 8421504;
		  }
		  else if (heroData[heroIndex][19 + i] >= itemTable[levelRow][i][2])
		  {
			  colour = 65280;
		  }
		  else
		  {
			  colour = 16711680;
		  }
		  GraphicsUtil.drawText(g, (OFFICER_STATS[i][0] + OFFICER_STATS[levelRow][1]), AppConfig.getFont(), 120, y + i * AppConfig.getFont().getHeight(), colour, 0, 17);
	  }
	  for (i = 0; i < lines.length; i++)
	  {
	    GraphicsUtil.drawText(g, lines[i], AppConfig.getFont(), 120, y2 + i * AppConfig.getFont().getHeight(), 16777215, 0, 17);
	  }
	  GameEngine.drawSoftKeys(g, (byte) 9, (byte) 3);
  }
  
  /**
   * Experience beyond the total of GameData.levelExp for every level below the hero's own.
   * Example: if levelExp begins 100, 200, a level-2 hero with 350 experience has 50; level 0
   * returns the raw experience.
   */
  private static int remainingPoints(byte hero)
  {
	  int lvlIdx = heroData[hero][2];
	  int spent = 0;
	  for (int i = 0; i < lvlIdx; i++)
	  {
	    spent += GameData.levelExp[i];
	  }
	  return heroData[hero][3] - spent;
  }
  
  /**
   * Draws the stats screen in three stacked frames: portrait, level and summary numbers in panel;
   * attribute and slot stops in popup; the skill selector and its description in formPanel; then
   * the hand pointer at rowIndex.
   */
  public static void paintHeroStats(Graphics g)
  {
	  GraphicsUtil.drawRegion(g, shBack, 0, 0, shBack.getWidth(), shBack.getHeight(), 0, 0, 20);
	  int cellW = heroHead.getWidth() / 3;
	  int cellH = heroHead.getHeight() / 2;
	  GraphicsUtil.drawRegion(g, shTitle, 0, shTitle.getHeight() >> 1, shTitle.getWidth(), shTitle.getHeight() >> 1, 120, 3, 17);
	  int cursorY = 3 + (shTitle.getHeight() >> 1);
	  panel.drawFrame(g, (240 - panel.width) / 2, cursorY);
	  int levelVal = heroData[heroIndex][2];
	  int headX = (240 - panel.width) / 2 + panelFrame.getWidth() / 3 - 3;
	  int headY = cursorY + panelFrame.getHeight() / 3 - 2;
	  GraphicsUtil.drawRegion(g, heroHead, cellW * (heroIndex % 3), cellH * (heroIndex / 3), cellW, cellH, headX, headY, 20);
	  GraphicsUtil.drawText(g, String.valueOf(levelVal), AppConfig.getFont(), headX + cellW, headY + cellH, 16777215, 0, 40);
	  int txtStartX = headX;
	  int txtStartY = headY + cellH;
	  // Vertical offset that centres a txtNum digit inside a label sprite's row.
	  int digitYOffset = GameData.spriteRects[0][3] - txtNum.getHeight() >> 1;
	  // Points available to spend: the stored pool plus Hero.pointBonus for this hero.
	  int skillPoints = heroData[heroIndex][10] + Hero.pointBonus((byte) heroIndex);
	  drawSprite(g, txtImage, (byte) 8, txtStartX, txtStartY, 20);
	  GraphicsUtil.drawNumber(g, txtNum, skillPoints, txtStartX + GameData.spriteRects[8][2], txtStartY + digitYOffset, 20);
	  int skillPointsY = txtStartY + AppConfig.getFont().getHeight();
	  drawSprite(g, txtImage, (byte) 7, txtStartX, skillPointsY, 20);
	  // Progress line: the cached remainingPoints, a txtNum glyph drawn with code -2, then
	  // GameData.levelExp at the hero's level, each placed after the last by its digit count times
	  // one glyph cell. Example: remainingPoints 50 takes two cells, so the glyph goes two cells
	  // along.
	  GraphicsUtil.drawNumber(g, txtNum, remainingPoints, txtStartX + GameData.spriteRects[7][2], skillPointsY + digitYOffset, 20);
	  GraphicsUtil.drawNumber(g, txtNum, -2, txtStartX + GameData.spriteRects[7][2] + Integer.toString(remainingPoints).length() * (txtNum.getWidth() / 12), skillPointsY + digitYOffset, 20);
	  GraphicsUtil.drawNumber(g, txtNum, GameData.levelExp[levelVal], txtStartX + GameData.spriteRects[7][2] + (Integer.toString(remainingPoints).length() + 1) * (txtNum.getWidth() / 12), skillPointsY + digitYOffset, 20);
	  int baseHp = heroData[heroIndex][11];
	  // Maximum HP is the base value plus Hero.staminaHp computed from attribute [7]; the label
	  // and number are centred together.
	  int maxHp = baseHp + Hero.staminaHp((byte) heroIndex, heroData[heroIndex][7]);
	  int defX = 240 - (GameData.spriteRects[10][2] + AppConfig.getFont().stringWidth(String.valueOf(maxHp))) >> 1;
	  drawSprite(g, txtImage, (byte) 10, defX, skillPointsY, 20);
	  GraphicsUtil.drawNumber(g, txtNum, maxHp, defX + GameData.spriteRects[10][2], skillPointsY + digitYOffset, 20);
	  // Armour is the base value plus Hero.equipArmour; its number is right-aligned at hpX and its
	  // label placed left of it by the number's digit count.
	  int armour = heroData[heroIndex][12] + Hero.equipArmour((byte) heroIndex);
	  int hpX = (240 + popup.width) / 2 - (panelFrame.getHeight() / 3 - 2);
	  drawSprite(g, txtImage, (byte) 11, hpX - Integer.toString(armour).length() * (txtNum.getWidth() / 12), skillPointsY, 24);
	  GraphicsUtil.drawNumber(g, txtNum, armour, hpX, skillPointsY + digitYOffset, 24);
	  int popupTop = cursorY + panel.height;
	  popup.drawFrame(g, (240 - popup.width) / 2, popupTop);
	  int gridX = txtStartX;
	  int gridY = popupTop + panelFrame.getHeight() / 3 - 2;
	  int arrowOffset = (240 + popup.width) / 2 - (panelFrame.getHeight() / 3 - 2);
	  drawSprite(g, txtImage, (byte) 12, gridX, gridY, 20);
	  drawSprite(g, txtImage, (byte) 13, gridX + GameData.spriteRects[12][2], gridY, 20);
	  // On a slot stop with a tier fitted, the popup's top line shows that tier's two bonuses from
	  // itemTable, each preceded by the glyph drawn with code -1.
	  if ((rowIndex > 4) && (rowIndex <= 10))
	    {
	      int labelX = 0;
	      int selIdx = rowIndex - 5;
	      int charW = txtNum.getWidth() / 12;
	      int itemIdx;
	      if ((itemIdx = heroData[heroIndex][13 + selIdx]) != -1)
	      {
	        int armourBonus = itemTable[selIdx][itemIdx][0];
	        int skillBonus = itemTable[selIdx][itemIdx][1];
	        labelX = 240 - (GameData.spriteRects[11][2] + (Integer.toString(armourBonus).length() + 1) * charW) >> 1;
	        drawSprite(g, txtImage, (byte) 11, labelX, gridY, 20);
	        GraphicsUtil.drawNumber(g, txtNum, -1, labelX + GameData.spriteRects[11][2], gridY + digitYOffset, 20);
	        GraphicsUtil.drawNumber(g, txtNum, armourBonus, labelX + GameData.spriteRects[11][2] + charW, gridY + digitYOffset, 20);
	        drawSprite(g, txtImage, (byte) 8, arrowOffset - (Integer.toString(skillBonus).length() + 1) * charW, gridY, 24);
	        GraphicsUtil.drawNumber(g, txtNum, -1, arrowOffset - Integer.toString(skillBonus).length() * charW - charW, gridY + digitYOffset, 24);
	        GraphicsUtil.drawNumber(g, txtNum, skillBonus, hpX, gridY + digitYOffset, 24);
	      }
	    }
	  // Draws stops 0..10; the skill stop 11 is drawn separately below, which is why the loop
	  // stops one short of rows.length.
	  int numRows = rows.length - 1;
	  for (int selIdx = 0; selIdx < numRows; selIdx++)
	    {
	      int itemIdx = rows[selIdx][0];
	      drawSprite(g, txtImage, (byte) rows[selIdx][3], itemIdx, rows[selIdx][1], 20);
	      int iconX = (itemIdx + GameData.spriteRects[rows[selIdx][3]][2] * 3 / 2);
	      // Slot stops show a tier icon and a slot icon when something is fitted, nothing when
	      // empty; attribute stops show their value between an arrow pair that pulses when the
	      // stop's flag is set.
	      if (selIdx > 4)
	      {
	        int equippedVal;
	        if ((equippedVal = heroData[heroIndex][13 + selIdx - 5]) != -1)
	        {
	          byte tierIcon = tierIconFor(equippedVal);
	          drawSprite(g, txtImage, tierIcon, iconX, rows[selIdx][1], 20);
	          byte slotIcon = slotIconFor(selIdx - 5);
	          drawSprite(g, txtImage, slotIcon, iconX + GameData.spriteRects[tierIcon][2], rows[selIdx][1], 20);
	        }
	      }
	      else
	      {
	        int arrowBase = iconX + txtArrow.getWidth() / 2 + 5;
	        // The arrow span is four glyph cells wide, and the attribute value is centred inside
	        // it.
	        int arrowH = txtNum.getWidth() / 12 * 4;
	        int rowH = GameData.spriteRects[rows[selIdx][3]][3];
	        int arrowY = rows[selIdx][1] + (rowH >> 1);
	        drawArrowPair(g, txtArrow, arrowBase, arrowY, arrowH, 2, rows[selIdx][2] == 1);
	        int valueX = arrowBase + (arrowH - AppConfig.getFont().stringWidth(String.valueOf(heroData[heroIndex][(5 + selIdx)])) >> 1);
	        GraphicsUtil.drawNumber(g, txtNum, heroData[heroIndex][(5 + selIdx)], valueX, rows[selIdx][1] + digitYOffset, 20);
	      }
	    }
	  int popupY = popupTop + popup.height;
	  int popupX = (240 - formPanel.width) / 2;
	  formPanel.drawFrame(g, popupX, popupY);
	  // The skill stop shows the current skill name between pulsing arrows, with its wrapped
	  // description on the lines below.
	  int offX = rows[11][0] + txtArrow.getWidth() / 2 + 5;
	  int offW = AppConfig.getFont().getHeight();
	  int offY = rows[11][1] + (offW >> 1);
	  offW = AppConfig.getFont().stringWidth(GameData.skillTexts[heroIndex][(2 * costIndex)]);
	  drawArrowPair(g, txtArrow, offX, offY, offW, 2, rows[11][2] == 1);
	  GraphicsUtil.drawText(g, GameData.skillTexts[heroIndex][(2 * costIndex)], AppConfig.getFont(), offX, rows[11][1], 16777215, 0, 20);
	  int linesY = rows[11][1] + AppConfig.getFont().getHeight();
	  for (int selIdx = 0; selIdx < lines.length; selIdx++)
	  {
	      GraphicsUtil.drawText(g, lines[selIdx], AppConfig.getFont(), popupX + panelFrame.getWidth() / 3, linesY + selIdx * AppConfig.getFont().getHeight(), 16777215, 0, 20);
	  }
	  // The hand pointer ends at the current stop's x, so it sits just left of the label.
	  GraphicsUtil.drawRegion(g, txtHand, 0, 0, txtHand.getWidth(), txtHand.getHeight(), rows[rowIndex][0] - txtHand.getWidth(), rows[rowIndex][1], 20);
	  // Slot stops get a left soft key, which onStatKey uses to open the upgrade list.
	  if ((rowIndex > 4) && (rowIndex < 11))
	  {
		  GameEngine.drawSoftKeys(g, (byte) 9, (byte) 0);
		  return;
	  }
	  GameEngine.drawSoftKeys(g, (byte) -1, (byte) 0);
  }

  /**
   * Moves one point per call between attribute heroData[5 + rowIndex] and the pool heroData[10].
   * Decrease stops at 0. Increase is allowed while pool plus Hero.pointBonus is positive, so the
   * stored pool can drop below zero by up to that bonus: pool 0 with bonus 2 allows two more
   * increases, leaving -2. onStatKey sets adjustDir only while rowIndex is 0..4.
   */
  public static void adjustStat()
  {
	  if (adjustDir == 1)
	  {
		  if (heroData[heroIndex][5 + rowIndex] > 0)
		  {
			  heroData[heroIndex][5 + rowIndex] -= 1;
			  heroData[heroIndex][10] += 1;
		  }
	  }
	  else if (adjustDir == 2 && heroData[heroIndex][10] + Hero.pointBonus((byte) heroIndex) > 0)
	  {
		  heroData[heroIndex][5 + rowIndex] += 1;
		  heroData[heroIndex][10] -= 1;
	  }
  }
  
  public final void pause()
  {
  }
  
  /**
   * Runs a title-menu command from menuActions: start, sound toggle, or opening the help, about or
   * exit state of the same number.
   */
  private void handleMenuCommand(int command)
  {
	  switch (command)
	  {
	  case 10:
		  // Frees the title-menu images before leaving; changeState(2) reloads them on return.
		  menuBack = null;
		  menuArrow = null;
		  textArrow = null;
		  menuText = null;
		  if (introFinished)
		  {
			  GameEngine.setState(command);
		  }
		 else
		 {
			 GameEngine.setState(19);
		 }
		  break;
	  case 3:
		  // Toggling sound also starts or stops the menu music straight away.
		  GameEngine.setSoundOn(!GameEngine.isSoundOn());
		  if (GameEngine.isSoundOn())
		  {
			  GameEngine.playMusic(0, -1);
		  }
		  else
		  {
			  GameEngine.stopMusic();
		  }
		  break;
		  case 4:
		  case 5:
		  case 6:
			  GameEngine.setState(command);
			  break;
	  }
  }
  
  /**
   * Frees the stage-map images; states 8, 10 and 18 reload them on entry.
   */
  private void clearPanels()
  {
    missionControl = null;
    missionBack = null;
    missionTxt = null;
    head = null;
  }
  
  /**
   * True when no hero, picked or not and unlocked or not, reaches
   * GameData.stageRequirements[stageIndex][0]; the stage map then shows a refusal instead of
   * opening the hero grid.
   */
  private static boolean noHeroHasLevel()
  {
	  for (int i = 0; i < MenuScreen.heroData.length; i++)
	  {
	    if (heroData[i][2] >= GameData.stageRequirements[stageIndex][0])
	    {
	      return false;
	    }
	  }
	  return true;
  }
  
  /**
   * Needs panel and panelFrame, so it runs only after state 9 has built panel.
   */
  private void loadStatLines()
  {
	  statLines = null;
	  statLines = GraphicsUtil.wrapText(AppConfig.getFont(), GameData.heroDescriptions[MenuScreen.heroIndex], panel.width - panelFrame.getWidth() * 2 / 3);
  }
  
  /**
   * Routes a key by current state. As used here, keyType 2 and 5 step left and right by one, 1 and
   * 6 step between rows (by three on the hero grid), and 8 confirms like the left soft key;
   * keyCode is compared to the soft keys and '*'.
   */
  public final void keyPressed(int keyCode, int keyType)
  {
	  switch (GameEngine.getState())
	  {
	  case 2:
		  if (keyType == 2)
		  {
			  // Wraps in both directions: from position 0, stepping left gives (0 - 1 + 5) % 5 =
			  // 4.
			  selected = (selected - 1 + menuStrips.length) % menuStrips.length;
			  return;
		  }
		  else if (keyType == 5)
		  {
			  selected = (selected + 1) % menuStrips.length;
			  return;
		  }
		  else if ((keyType != 8) && (keyCode != AppConfig.leftSoftKey))
		  {
			  break;
		  }
	      handleMenuCommand(menuActions[selected]);
	      return;
	  case 4:
		  if (keyCode == AppConfig.rightSoftKey)
		  {
			  GameEngine.setState(2);
			  return;
		  }
		  if (keyType == 1)
		  {
		      // Scrolling stops at both ends, so lineScroll stays within 0..lines.length -
		      // visibleLineCount.
		      if (lineScroll > 0)
		      {
		        lineScroll -= 1;
		        return;
		      }
		  }
		  else if ((keyType == 6) && (lineScroll < lines.length - visibleLineCount))
		  {
			  lineScroll += 1;
			  return;
		  }
		  break;
	  case 5:
		  if (keyCode == AppConfig.rightSoftKey)
		  {
			  GameEngine.setState(2);
			  return;
		  }
		  break;
	  case 6:
	      if (keyCode == AppConfig.rightSoftKey)
	      {
	        GameEngine.setState(2);
	        return;
	      }
	      if ((keyCode == AppConfig.leftSoftKey) || (keyType == 8))
	      {
	        GameEngine.exit();
	        return;
	      }
	      break;
	  case 8:
		  if (keyType == 1 || keyType == 2)
		  {
		      // The stage cursor wraps over the unlocked stages: with three unlocked, stepping
		      // back from 0 gives 2.
		      stageIndex = (stageIndex - 1 + MenuScreen.unlockedStages) % MenuScreen.unlockedStages;
		      return;
		  }
		  else if (keyType == 6 || keyType == 5)
		  {
		      stageIndex = (stageIndex + 1) % MenuScreen.unlockedStages;
		      return;
		  }
		  else if ((keyType == 8) || (keyCode == AppConfig.leftSoftKey))
		  {
			  // Confirming a stage refuses it when no hero is strong enough, else frees the map
			  // images and opens the hero grid.
			  if (noHeroHasLevel())
			  {
				GameEngine.setState(14);
				return;
			  } 
			  else
			  {
				  clearPanels();
				  GameEngine.setState(9);
				  return;
			  }
		  }
		  else if (keyCode == AppConfig.rightSoftKey)
		  {
		    clearPanels();
		    GameEngine.setState(2);
		    return;
		  }
		  break;
		  case 9:
		  {
		      // '*' opens the details of an unlocked hero
		      if ((keyCode == '*') && (heroData[heroIndex][ 1] == 1))
		      {
		        // Drops grid-only images and statLines before the stats screen; changeState(9)
		        // reloads them and reruns loadStatLines on the way back. The stats cursor starts
		        // on the first attribute.
		        control = null;
		        confirm = null;
		        if (statLines != null)
		        {
		          for (int i = 0; i < statLines.length; i++)
		          {
		        	  statLines[i] = null;
		          }
		          statLines = null;
		        }
		        rowIndex = 0;
		        GameEngine.setState(11);
		        return;
		      }
		      if (keyCode == AppConfig.rightSoftKey)
		      {
		        // With a party picked, fewer than five members shows a dialog and saves without a
		        // formation, while five go on to the formation choice. With nobody picked it frees
		        // the grid and returns to the stage story.
		        if (hasSelectedHero())
		        {
		          buildOwnedList();
		          if (MenuScreen.ownedCount < 5)
		          {
		            DialogHelper.show(-4, 42, true);
		            GameEngine.save("sanguoflash");
		            return;
		          }
		          GameEngine.setState(13);
		          return;
		        }
		        panel = null;
		        popup = null;
		        MenuScreen.shBack = null;
		        MenuScreen.heroHead = null;
		        control = null;
		        confirm = null;
		        MenuScreen.shTitle = null;
		        GameEngine.playMusic(0, -1);
		        GameEngine.setState(10);
		        return;
		      }
		      if (keyType == 2)
		      {
		        // Grid moves wrap over all heroes: with six, stepping up from hero 1 gives (1 - 3
		        // + 6) % 6 = 4.
		        heroIndex = (heroIndex - 1 + GameData.heroNames.length) % GameData.heroNames.length;
		        loadStatLines();
		        return;
		      }
		      if (keyType == 5)
		      {
		        heroIndex = (heroIndex + 1) % GameData.heroNames.length;
		        loadStatLines();
		        return;
		      }
		      if (keyType == 1)
		      {
		        heroIndex = (heroIndex - 3 + GameData.heroNames.length) % GameData.heroNames.length;
		        loadStatLines();
		        return;
		      }
		      if (keyType == 6)
		      {
		        heroIndex = (heroIndex + 3) % GameData.heroNames.length;
		        loadStatLines();
		        return;
		      }
		      if ((keyType == 8) || (keyCode == AppConfig.leftSoftKey))
		      {
		        // Confirm toggles an unlocked, strong-enough hero in or out of the party and
		        // refuses a sixth pick with state 15; a weak hero gets state 12; a locked hero
		        // hands over to Epilogue when Epilogue.open accepts.
		        if (heroData[heroIndex][1] == 1)
		        {
		          if (heroData[heroIndex][2] >= GameData.stageRequirements[MenuScreen.stageIndex][0])
		          {
		            if (heroData[heroIndex][0] == 0)
		            {
		              buildOwnedList();
		              if (MenuScreen.ownedCount >= 5)
		              {
		                GameEngine.setState(15);
		                return;
		              }
		              heroData[heroIndex][0] = 1;
		              return;
		            }
		            heroData[heroIndex][0] = 0;
		            return;
		          }
		          GameEngine.setState(12);
		          return;
		        }
		        if (Epilogue.open((byte) 0, engine))
		        {
		          GameEngine.setState(64);
		          return;
		        }
		      }
		      break;
		   }
	  case 10:
	  case 18:
		  // Story panels handle their own keys; paintScreen notices when they finish.
		  MenuScreen.panel.keyPressed(keyCode, keyType);
		  return;
      case 11:
		  if (keyCode == AppConfig.rightSoftKey)
		  {
			  // Leaving the stats screen frees its number and pointer images; openHeroStats
			  // reloads them on the next visit.
			  txtImage = null;
			  txtArrow = null;
			  txtNum = null;
			  txtHand = null;
			  GameEngine.setState(9);
			  return;
		  }
		  MenuScreen.onStatKey(keyCode, keyType);
		  return;
      case 12:
		  GameEngine.setState(9);
		  return;
      case 13:
		  if (keyType == 1)
		  {
			  selected = (selected - 1 + FORMATIONS.length) % FORMATIONS.length;
			  return;
		  }
		  if (keyType == 6)
		  {
			  selected = (selected + 1) % FORMATIONS.length;
			  return;
		  }
		  if ((keyCode != AppConfig.leftSoftKey) && (keyType != 8))
		  {
			  break;
		  }
		  // The formation is stored one-based, so 0 keeps meaning none chosen; then the dialog is
		  // shown and progress saved.
		  ProgressData.formation = (byte) (selected + 1);
		  DialogHelper.show(-4, 42, true);
		  GameEngine.save("sanguoflash");
		  return;
      case 14:
		  GameEngine.setState(8);
		  return;
      case 15:
		  panel = null;
		  GameEngine.setState(9);
		  return;
      case 16:
		  onEquipKey(keyCode, keyType);
		  return;
      case 17:
		  // Confirm or the left soft key turns sound on, the right soft key turns it off, and both
		  // return to the title menu; other keys are ignored.
		  if ((keyType != 8) && (keyCode != AppConfig.leftSoftKey))
		  {
			  if (keyCode == AppConfig.rightSoftKey)
			  {
				  GameEngine.setSoundOn(false);
				  GameEngine.setState(2);
				  return;
			  }
			  break;
		  }
		  GameEngine.setSoundOn(true);
		  GameEngine.setState(2);
		  return;
      case 19:
		  // Any key skips to the next paragraph, even mid-typing. After the last one the intro is
		  // marked finished and saved, so it is not shown again, and play moves to state 10.
		  if (introIndex < INTRO_TEXTS.length - 1)
		  {
			  introIndex++;
			  layoutText();
			  return;
		  }
		  introIndex = 0;
		  this.typedText = null;
		  heroHead = null;
		  downArrow = null;
		  introFinished = true;
		  GameEngine.save("sanguoflash");
		  GameEngine.setState(10);
		  return;
      case 64:
		  Epilogue.keyPressed(keyCode, keyType);
		  break;
	  }
  }
  
  /**
   * Keys for the upgrade list: the right soft key returns to the stats screen, confirm tries to
   * fit the selected tier, and 1/6 move through the six tiers while re-wrapping the description.
   */
  public static void onEquipKey(int keyCode, int keyType)
  {
	  if (keyCode == AppConfig.rightSoftKey)
	  {
		  GameEngine.setState(11);
		  MenuScreen.selected = 0;
		  return;
	  }
	  if ((keyCode == AppConfig.leftSoftKey) || (keyType == 8))
	  {
		  // A tier at or below the one already fitted is refused with a message and nothing
		  // changes.
		  if (MenuScreen.selected <= MenuScreen.equippedTier)
		  {
			  MenuScreen.lines = null;
			  MenuScreen.lines = GraphicsUtil.wrapText(AppConfig.getFont(), "\u7531\u4e8e\u88c5\u5907\u7ea7\u522b\u5c0f\u4e8e\u6216\u7b49\u4e8e\u5f53\u524d\u7ea7\u522b,\u4e0d\u53ef\u4ee5\u5151\u6362!", MenuScreen.popup.width - MenuScreen.panelFrame.getWidth() * 2 / 3);
		  }
		  else
		  {
			  // Tokens are counted per hero and tier in heroData[19 + tier], shared by all slots.
			  // Example: slot 2 empty, tier 0 selected, heroData[19] = 5 and need 3: heroData[15]
			  // becomes 0, heroData[19] becomes 2, and the list shows tier 0 as fitted.
			  MenuScreen.itemCount = MenuScreen.heroData[MenuScreen.heroIndex][(19 + MenuScreen.selected)];
		      MenuScreen.requiredCount = MenuScreen.itemTable[MenuScreen.levelRow][MenuScreen.selected][2];
		      if (MenuScreen.itemCount >= MenuScreen.requiredCount)
		      {
		        MenuScreen.lines = null;
		        MenuScreen.lines = GraphicsUtil.wrapText(AppConfig.getFont(), "\u5f53\u524d\u9053\u5177\u5df2\u7ecf\u5347\u7ea7\u6210\u529f", MenuScreen.popup.width - MenuScreen.panelFrame.getWidth() * 2 / 3);
		        MenuScreen.equippedTier = MenuScreen.selected;
		        MenuScreen.heroData[MenuScreen.heroIndex][(13 + MenuScreen.levelRow)] = MenuScreen.equippedTier;
		        MenuScreen.heroData[MenuScreen.heroIndex][(19 + MenuScreen.selected)] = (MenuScreen.itemCount - MenuScreen.requiredCount);
		      }
			  else
			  {
				  MenuScreen.lines = null;
				  MenuScreen.lines = GraphicsUtil.wrapText(AppConfig.getFont(), "\u7531\u4e8e\u4ee4\u724c\u4e2a\u6570\u4e0d\u8db3,\u4e0d\u53ef\u4ee5\u5151\u6362!!", MenuScreen.popup.width - MenuScreen.panelFrame.getWidth() * 2 / 3);
			  }
		  }
		  return;
	  }
	  if (keyType == 6)
	  {
		  MenuScreen.selected = ((MenuScreen.selected + 1) % MenuScreen.OFFICER_STATS.length);
		  MenuScreen.lines = null;
		  MenuScreen.lines = GraphicsUtil.wrapText(AppConfig.getFont(), ("\u529f\u80fd:(\u62a4\u7532+" + MenuScreen.itemTable[MenuScreen.levelRow][MenuScreen.selected][0] + ", \u6280\u80fd\u70b9" + MenuScreen.itemTable[MenuScreen.levelRow][MenuScreen.selected][1] + ")\u9700\u6c42:" + MenuScreen.itemTable[MenuScreen.levelRow][MenuScreen.selected][2] + "\u4e2a" + MenuScreen.OFFICER_STATS[MenuScreen.selected][0] + "\u4ee4\u724c"), MenuScreen.popup.width - MenuScreen.panelFrame.getWidth() * 2 / 3);
		  return;
	  }
	  if (keyType == 1)
	  {
		  MenuScreen.selected = ((MenuScreen.selected - 1 + MenuScreen.OFFICER_STATS.length) % MenuScreen.OFFICER_STATS.length);
		  MenuScreen.lines = null;
		  MenuScreen.lines = GraphicsUtil.wrapText(AppConfig.getFont(), ("\u529f\u80fd:(\u62a4\u7532+" + MenuScreen.itemTable[MenuScreen.levelRow][MenuScreen.selected][0] + ", \u6280\u80fd\u70b9" + MenuScreen.itemTable[MenuScreen.levelRow][MenuScreen.selected][1] + ")\u9700\u6c42:" + MenuScreen.itemTable[MenuScreen.levelRow][MenuScreen.selected][2] + "\u4e2a" + MenuScreen.OFFICER_STATS[MenuScreen.selected][0] + "\u4ee4\u724c"), MenuScreen.popup.width - MenuScreen.panelFrame.getWidth() * 2 / 3);
	  }
  }
  
  /**
   * Moves between the stats stops and starts point transfers. Confirm is not handled here; the
   * left soft key opens the upgrade list only from a slot stop.
   */
  public static void onStatKey(int keyCode, int keyType)
  {
	  if (keyCode == AppConfig.leftSoftKey)
	  {
		  if ((MenuScreen.rowIndex > 4) && (MenuScreen.rowIndex < 11))
		  {
			  GameEngine.setState(16);
			  return;
		  }
	  }
	  else if (keyType == 6)
	  {
		  // Down from stops 0..4, 10 or 11 moves one stop (4 to 5, 10 to 11, 11 wraps to 0); from
		  // stops 5..9 it moves two, to the next stop in the same column, so 9 goes to 11.
		  if ((MenuScreen.rowIndex < 5) || (MenuScreen.rowIndex == 10) || (MenuScreen.rowIndex == 11))
		  {
			  rows[MenuScreen.rowIndex][2] = 0;
			  MenuScreen.rowIndex = ((MenuScreen.rowIndex + 1) % MenuScreen.rows.length);
			  rows[MenuScreen.rowIndex][2] = 1;
			  return;
		  }
		  if (MenuScreen.rowIndex < 11)
		  {
			  rows[MenuScreen.rowIndex][2] = 0;
			  MenuScreen.rowIndex = ((MenuScreen.rowIndex + 2) % MenuScreen.rows.length);
			  rows[MenuScreen.rowIndex][2] = 1;
			  return;
		  }
	  }
  	  else if (keyType == 1)
	  {
		  // Up from stops 0..5 moves one (0 wraps to 11, 5 to 4); from 6 and above it moves two,
		  // so 6 goes to 4 and 11 to 9. The highlight is cleared only when leaving 11 and set only
		  // when landing on 4.
		  if (MenuScreen.rowIndex <= 5)
		  {
			  rows[MenuScreen.rowIndex][2] = 0;
			  MenuScreen.rowIndex = ((MenuScreen.rowIndex - 1 + MenuScreen.rows.length) % MenuScreen.rows.length);
			  rows[MenuScreen.rowIndex][2] = 1;
			  return;
	  	  }
	  	  else if (MenuScreen.rowIndex >= 6)
	  	  {
	  		  if (MenuScreen.rowIndex == 11)
	  		  {
	  			  rows[MenuScreen.rowIndex][2] = 0;
	  		  }
	  		  MenuScreen.rowIndex = ((MenuScreen.rowIndex - 2 + MenuScreen.rows.length) % MenuScreen.rows.length);
	  		  if (MenuScreen.rowIndex == 4)
	  		  {
	  			  rows[MenuScreen.rowIndex][2] = 1;
	  		  }
	  		return;
	  	  }
	  }
      else if (keyType == 2)
      {
          // Left on a slot stop moves one stop back, from stop 5 onto attribute stop 4; on the
          // skill stop it cycles skills backwards; on an attribute stop it starts taking points
          // back.
          if ((MenuScreen.rowIndex >= 5) && (MenuScreen.rowIndex < 11))
          {
        	  MenuScreen.rowIndex = ((MenuScreen.rowIndex - 1 + MenuScreen.rows.length) % MenuScreen.rows.length);
            return;
          }
          if (MenuScreen.rowIndex == 11)
          {
        	  MenuScreen.costIndex = ((MenuScreen.costIndex - 1 + GameData.skillTexts[MenuScreen.heroIndex].length / 2) % (GameData.skillTexts[MenuScreen.heroIndex].length / 2));
        	  MenuScreen.lines = null;
        	  MenuScreen.lines = GraphicsUtil.wrapText(AppConfig.getFont(), GameData.skillTexts[MenuScreen.heroIndex][(2 * MenuScreen.costIndex + 1)], MenuScreen.formPanel.width - MenuScreen.panelFrame.getWidth() * 2 / 3);
            return;
          }
          adjustDir = 1;
          return;
      }
      else if (keyType == 5)
      {
      	  // Right on a slot stop moves one stop on, with 10 reaching the skill stop and setting
      	  // its highlight; on the skill stop it cycles skills forwards; on an attribute stop it
      	  // starts spending points.
      	  if ((MenuScreen.rowIndex >= 5) && (MenuScreen.rowIndex < 11))
      	  {
      		  MenuScreen.rowIndex = ((MenuScreen.rowIndex + 1) % MenuScreen.rows.length);
      		  if (MenuScreen.rowIndex == 11)
            {
      			  rows[MenuScreen.rowIndex][2] = 1;
            }
      	  }
      	  else{
      		  if (MenuScreen.rowIndex == 11)
      		  {
      			  MenuScreen.costIndex = ((MenuScreen.costIndex + 1) % (GameData.skillTexts[MenuScreen.heroIndex].length / 2));
      			  MenuScreen.lines = null;
      			  MenuScreen.lines = GraphicsUtil.wrapText(AppConfig.getFont(), GameData.skillTexts[MenuScreen.heroIndex][(2 * MenuScreen.costIndex + 1)], MenuScreen.formPanel.width - MenuScreen.panelFrame.getWidth() * 2 / 3);
      			  return;
      		  }
      		  adjustDir = 2;
      	  }
      }
  }
  
  /**
   * Takes the key type. Releasing left or right on an attribute row stops the per-frame point
   * transfer.
   */
  public static void handleKeyHold(int keyType)
  {
	  // adjustDir is only set on stops 0..4, so releases elsewhere change nothing.
	  if (keyType == 2)
	  {
		  if (rowIndex < 5)
		  {
			 adjustDir = 0;
			 return;
		  }
	  }
	  else if (keyType == 5)
	  {
		  if (rowIndex < 5)
		  {
				 adjustDir = 0;
		  }
	  }
  }
  
  /**
   * Only the stats screen reacts to releases, to stop the held point transfer.
   */
  public final void keyReleased(int keyCode, int keyType)
  {
	  switch (GameEngine.getState())
	  {
      case 11:
		  handleKeyHold(keyType);
		  break;
	  }
  }
  
  /**
   * Writes progress in this order: introFinished, every hero name, stageUnlockedAll,
   * unlockedStages, the three savedValues, then heroData entries 1..24 for each hero, leaving out
   * the party flag. loadGame reads the same order, so any change to the layout or to the array
   * sizes must be made in all three methods together.
   */
  public final void saveGame(DataOutputStream stream)
  {
	  try
	  {
	      stream.writeBoolean(introFinished);
	      for (int i = 0; i < GameData.heroNames.length; i++)
	      {
	        stream.writeUTF(GameData.heroNames[i]);
	      }
	      stream.writeBoolean(stageUnlockedAll);
	      stream.writeInt(unlockedStages);
	      for (int i = 0; i < savedValues.length; i++)
	      {
	        stream.writeInt(savedValues[i]);
	      }
	      for (int i = 0; i < heroData.length; i++)
	      {
	        for (int j = 1; j < heroData[i].length; j++)
	        {
	          stream.writeInt(heroData[i][j]);
	        }
	      }
	  }
	  catch (IOException ex)
	  {
	    ex.printStackTrace();
	  }
  }
  
  /**
   * Writes exactly the same layout as saveGame; loadGame reads either one back.
   */
  public final void saveSnapshot(DataOutputStream s)
  {
	  try
	  {
	      s.writeBoolean(introFinished);
	      for (int i = 0; i < GameData.heroNames.length; i++)
	      {
	        s.writeUTF(GameData.heroNames[i]);
	      }
	      s.writeBoolean(stageUnlockedAll);
	      s.writeInt(unlockedStages);
	      for (int i = 0; i < savedValues.length; i++)
	      {
	        s.writeInt(savedValues[i]);
	      }
	      for (int i = 0; i < heroData.length; i++)
	      {
	        for (int j = 1; j < heroData[i].length; j++)
	        {
	          s.writeInt(heroData[i][j]);
	        }
	      }
	  }
	  catch (IOException ex)
	  {
	    ex.printStackTrace();
	  }
  }
  
  /**
   * Reads the saveGame layout back into the static fields, overwriting GameData.heroNames and
   * heroData entries 1..24. On an IOException, fields read so far keep their new values and the
   * rest keep their old ones.
   */
  public final void loadGame(DataInputStream s)
  {
	  try
	  {
	      introFinished = s.readBoolean();
	      for (int i = 0; i < GameData.heroNames.length; i++)
	      {
	        GameData.heroNames[i] = s.readUTF();
	      }
	      stageUnlockedAll = s.readBoolean();
	      unlockedStages = s.readInt();
	      for (int i = 0; i < savedValues.length; i++)
	      {
	    	  savedValues[i] = s.readInt();
	      }
	      for (int i = 0; i < heroData.length; i++)
	      {
	        for (int j = 1; j < heroData[i].length; j++)
	        {
	          heroData[i][j] = s.readInt();
	        }
	      }
	  }
	  catch (IOException ex)
	  {
	    ex.printStackTrace();
	  }
  }

  /**
   * Drops the hero-screen frames, images and the rows table; the entry methods reload them when a
   * hero screen is opened again.
   */
  public static void releaseImages()
  {
    panel = null;
    popup = null;
    formPanel = null;
    heroHead = null;
    shTitle = null;
    shBack = null;
    
    txtImage = null;
    txtArrow = null;
    txtNum = null;
    txtHand = null;
    rows = null;
  }
  
  /**
   * Frees every cached image, panel and text array and resets the shared cursor; changeState and
   * the open methods reload what they need, although panelFrame is loaded only by states 10/18 and
   * openEquipMenu.
   */
  public final void release()
  {
	  menuBack = null;
	  panelFrame = null;
	  menuArrow = null;
	  menuText = null;
	  textArrow = null;
	  if (lines != null)
	  {
		  for (int i = 0; i < lines.length; i++)
		  {
			  lines[i] = null;
		  }
		  lines = null;
	  }
	  clearPanels();
    releaseImages();
    control = null;
    confirm = null;
    if (statLines != null)
    {
      for (int i = 0; i < statLines.length; i++)
      {
    	  statLines[i] = null;
      }
      statLines = null;
    }
    if (ownedNames != null)
    {
      for (int i = 0; i < ownedNames.length; i++)
      {
        if (ownedNames[i] != null)
        {
        	ownedNames[i] = null;
        }
      }
      ownedNames = null;
    }
    selected = 0;
  }
  
  /**
   * Counts heroes with the party flag set into ownedCount and copies their names, in heroData
   * order, into a fresh ownedNames array.
   */
  private void buildOwnedList()
  {
	  Vector heroNameLists = new Vector();
	  ownedCount = 0;
	  for (int i = 0; i < heroData.length; i++)
	  {
	    if (heroData[i][0] == 1)
	    {
	    	ownedCount += 1;
	    	heroNameLists.addElement(GameData.heroNames[i]);
	    }
	  }
	  if (ownedNames != null)
	  {
	    for (int i = 0; i < ownedNames.length; i++)
	    {
	      if (ownedNames[i] != null)
	      {
	    	  ownedNames[i] = null;
	      }
	    }
	    ownedNames = null;
	  }
	  ownedNames = new String[heroNameLists.size()];
	  heroNameLists.copyInto(ownedNames);
	  heroNameLists.removeAllElements();
  }
  
  
  /**
   * txtImage frame for a fitted tier 0..5; any other value falls back to tier 0's frame.
   */
  private static byte tierIconFor(int tier)
  {
	  switch (tier)
	  {
	  case 0:
	    return 25;
	  case 1:
	    return 26;
	  case 2:
	    return 27;
	  case 3:
	    return 28;
	  case 4:
	    return 29;
	  case 5:
	    return 4;
	  default:
	    return 25;
	  }
  }
  
  /**
   * txtImage frame for equipment slot 0..5; any other value falls back to slot 0's frame.
   */
  private static byte slotIconFor(int slot)
  {
	  switch (slot)
	  {
	  case 0:
	    return 24;
	  case 1:
	    return 9;
	  case 2:
	    return 5;
	  case 3:
	    return 14;
	  case 4:
	    return 23;
	  case 5:
	    return 15;
	  default:
	    return 24;
	  }
  }
  
  /**
   * Draws one frame of a sprite sheet, reading GameData.spriteRects[frame] as {x, y, width,
   * height} within img.
   */
  private static void drawSprite(Graphics g, Image img, byte frame, int x, int y, int anchor)
  {
	  GraphicsUtil.drawRegion(g, img, GameData.spriteRects[frame][0], GameData.spriteRects[frame][1], GameData.spriteRects[frame][2], GameData.spriteRects[frame][3], x, y, anchor);
  }
   
}
