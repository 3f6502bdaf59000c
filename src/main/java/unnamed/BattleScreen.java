/*
 * Runs the battle screen together with the map, menu, shop and result screens around it. Each
 * global engine state number has its own case in four switches: changeState sets up that state's
 * resources, updateState advances it each frame, paintScreen draws it, and keyPressed or
 * keyReleased handles its input. Inside battle state 43, a second, local state byte (IDLE to
 * COMMAND_MENU) decides which cursor is drawn and which key handler runs. A fight starts with
 * transition 44, which loads heroes and units at its halfway point. It then passes through player
 * turns in 43, status ticks in 52 and enemy turns in 48, and ends on result screens 39, 40 or 51
 * before the return transition 46. Lasting progress lives in MenuScreen statics such as heroData
 * and unlockedStages, and saveGame and loadGame write and read them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Hero and Unit objects get this instance in their constructors. The battle arrays, images and
 * cursors are public fields so the whole fight shares one set of data.
 */
public final class BattleScreen implements ScreenListener {
	public GameEngine engine;
	public BattleField battle;
	public TransitionEffect transition;
	public Image fightBackImage;
	public Image frameImage;
	/**
	 * Holds one Hero per party member, in the order of their heroData rows. loadBattle fills it
	 * and releaseBattle nulls it again, so code outside a fight sees null.
	 */
	public Hero[] heroes = null;
	public Unit[] units = null;
	public Image[] unitImages = null;
	public Image[] heroImages = null;
	public Image   cursorImage = null;   //当前选择框的图片
	public Image   numberImage = null;
	public Image   directionImage = null;
	public Image   hpImage = null;
	public Image   immunityImage = null;
	/**
	 * Centres the party or the enemies in a row of five slots: (5 - count) / 2 gives slot 1 for
	 * three members and for two, and slot 2 for one.
	 */
	public int heroStartSlot;
	public int unitStartSlot;
	/**
	 * Index into heroIndexes, not into heroes. onSelectTarget maps it through heroIndexes before
	 * touching a Hero.
	 */
	public int targetHero;
	/**
	 * Index into unitIndexes, which lists only living units. buildUnitList resets it to 0 so it
	 * never points past a shortened list.
	 */
	public int unitCursor;
	public int[] unitIndexes = null;
	public int[] heroIndexes = null;
	/**
	 * Index into heroIndexes for the hero whose turn is being chosen. buildHeroList sets it back
	 * to 0 when the living list becomes shorter than it.
	 */
	public int activeHero;
	/**
	 * Set from the encounter's tokenReward. When it is zero, the victory rows get only two columns
	 * and paintResult leaves out the token text.
	 */
	public int tokenCount;
	/**
	 * Indexes into heroes of dead heroes, built by buildDeadHeroList. waitCursor picks one of them
	 * on the revive screen.
	 */
	public int[] waitingHeroes = null;
	public int waitCursor;
	/**
	 * Index into units of the enemy acting in state 48, or -1 when none has been picked yet.
	 */
	public int selectedUnit = -1;
	/**
	 * Local battle sub-state, one of the constants declared below. setState assigns it and loads
	 * the cursor or list that sub-state needs.
	 */
	public byte state;
	/**
	 * First index into GameData.unitSlots. It chooses the coordinate table that gives each enemy
	 * slot its columns 2 and 3 in loadBattle.
	 */
	public static byte side = 0;
	/**
	 * Each entry is the command handleCommand runs for the menu row at the same index, so the
	 * order must match MenuScreen.MENU_ITEMS. The entry 3 is the sound toggle, which is why
	 * paintMenu appends an on/off label to that row only.
	 */
	private static final int[] menuCommands = { 35, 9, 3, 36, 38, 6 };
	private Image listBackImage = null;
	private Image arrowImage = null;
	/**
	 * Help screen layout. changeState(36) computes visibleLines and textTop, and scrollOffset is
	 * the first wrapped line shown.
	 */
	private int visibleLines;
	private int textTop;
	private int scrollOffset;
	/**
	 * changeState resets it to 0 for states 34 (through initMenu), 9 and 50 (through
	 * buildSelectList) and 45, so each list starts at its top row.
	 */
	private int menuCursor = 0; //此用途广泛，当需要菜单光标的时候使用
	/**
	 * Wrapped text lines shared by three screens: the help text (36), the about text (37) and the
	 * selected shop item's description (45).
	 */
	private String[] helpLines = null;
	/**
	 * One row per hero, built on victory: the name, the exp gain text and, when tokens were won,
	 * the token text.
	 */
	private String[][] battleRows = null;
	/**
	 * Level-up lines from the last victory. It stays null unless some hero gained a level, and
	 * keyPressed(39) uses that to decide between the level-up screen 51 and leaving.
	 */
	private Vector<String> messages = null;
	/**
	 * True once a victory has beaten a chapter boss. The result keys then show dialog 18 instead
	 * of returning to the map.
	 */
	private boolean stageBossBeaten;
	/**
	 * panel is the bordered frame sized for whichever menu is open. shopPanel is the second frame
	 * below the shop list that holds the item description.
	 */
	private Panel panel;
	private Panel shopPanel;
	public Image shopBackground = null;
	/**
	 * Local sub-states for the state field. They are separate from the engine's global state
	 * numbers used in the switches.
	 */
	static final byte IDLE = 0;
	static final byte HERO_COMMAND = 1;
	static final byte ENEMY_SELECT = 2;
	static final byte TARGET_SELECT = 3;
	static final byte DEAD_HERO_SELECT = 4;
	static final byte COMMAND_MENU = 5;

	/**
	 * Keeps the engine and initialises the store under the same name that every GameEngine.save
	 * call in this class uses, then enters the requested global state.
	 */
	public final void start(GameEngine engine, int state) {
		this.engine = engine;
		GameEngine.setStoreEnabled(true);
		GameEngine.initStore("sanguoflash", 768);
		GameEngine.setState(state);
	}
	
	/**
	 * Drops the menu images before going back to the map. panelFrame is a shared static, so every
	 * state that draws a bordered panel reloads it on demand.
	 */
	private void releaseImages() {
		panel = null;
		listBackImage = null;
		MenuScreen.panelFrame = null;
		arrowImage = null;
	}

	private void paintMenu(Graphics g) {
		// Draws the tiled background over the map that paintScreen has already drawn for state 34.
		// The bordered panel then goes centred on the 240 by 320 screen.
		paintBackground(g);
		panel.drawFrame(g, (240 - panel.width) >> 1, (320 - panel.height) >> 1);
		// The highlight bar is the panel width minus two thirds of the frame image width, so the
		// bar stays inside the frame's border.
		int width = panel.width - MenuScreen.panelFrame.getWidth() * 2 / 3;
		// Centres the rows vertically. With six rows and a 16-pixel font, top is (320 - 96) / 2 =
		// 112, and the cursor row's bar starts menuCursor font heights below that.
		int top = (320 - MenuScreen.MENU_ITEMS.length * AppConfig.getFont().getHeight()) >> 1;
		g.setColor(0x8fb643);
		g.fillRect((240 - width) >> 1, top + menuCursor * AppConfig.getFont().getHeight(), width,
				AppConfig.getFont().getHeight());
		for (int i = 0; i < MenuScreen.MENU_ITEMS.length; i++) {
			// Only the row whose command is 3 gets a suffix, chosen from SOUND_OPTIONS by the
			// current sound setting, so the label changes as soon as handleCommand toggles it.
			GraphicsUtil.drawText(g, MenuScreen.MENU_ITEMS[i]
					+ ((menuCommands[i] == 3) ? (GameEngine.isSoundOn() ? MenuScreen.SOUND_OPTIONS[0]
							: MenuScreen.SOUND_OPTIONS[1]) : ""), AppConfig.getFont(), 120, top + i
					* AppConfig.getFont().getHeight(), 0xffffff, 0, Graphics.TOP | Graphics.HCENTER);
		}
		GameEngine.drawSoftKeys(g, (byte) 0, (byte) 3);
	}

	private final void paintBackground(Graphics g) {
		// Returns without drawing when "lb" was never loaded, so the menu is then drawn straight
		// over the map.
		if (listBackImage == null)
			return;
		// Rounds the tile count up so the edge is covered. A 50-pixel-wide image gives 240 / 50 =
		// 4 with a remainder of 40, so 5 columns are drawn.
		int xcount = 240 / listBackImage.getWidth();
		if ((240 % listBackImage.getWidth()) != 0)
			xcount += 1;
		int ycount = 320 / listBackImage.getHeight();
		if ((320 % listBackImage.getHeight()) != 0)
			ycount += 1;
		for (int i = 0; i < xcount; i++)
			for (int j = 0; j < ycount; j++)
				GraphicsUtil.drawRegion(g, listBackImage, 0, 0, listBackImage
						.getWidth(), listBackImage.getHeight(), i
						* listBackImage.getWidth(), j
						* listBackImage.getHeight(), Graphics.TOP
						| Graphics.LEFT);
	}

	/**
	 * Runs a main-menu command taken from menuCommands. 35 is the back command: it frees the menu
	 * images before returning to the map state 33.
	 */
	private void handleCommand(int command) {
		// Commands 9 and 36 move straight to the hero list or the help screen, and their
		// changeState cases build what they need. Command 38 opens dialog 2 over the menu without
		// a state change.
		switch (command) {
		case 3:
			// Turning sound on restarts music 2, the track changeState starts for map state 33.
			// Turning it off stops playback.
			GameEngine.setSoundOn(!GameEngine.isSoundOn());
			if (GameEngine.isSoundOn())
				GameEngine.playMusic(2, -1);
			else
				GameEngine.stopMusic();
			break;
		case 9:
			GameEngine.setState(command);
			break;
		case 38:
			DialogHelper.show(-3, 2, true);
			break;
		case 6:
			GameEngine.exit();
			break;
		case 36:
			GameEngine.setState(command);
			break;
		case 35:
			releaseImages();			
			GameEngine.setState(33);
			break;
		default:
			break;
		}
	}

	private void initMenu() {
		// Resets the cursor and the help scroll position every time the menu opens. The images
		// load only if they are absent, so reopening the menu reuses them.
		menuCursor = 0;
		scrollOffset = 0;
		panel = null;
		if(listBackImage == null)
			listBackImage = GraphicsUtil.loadImage("lb");
		if(arrowImage == null)
			arrowImage = GraphicsUtil.loadImage("txt_arrow");
		// The panel is 144 pixels wide and two font heights taller than the rows, leaving one row
		// of margin above and one below.
		panel = new Panel(144, (MenuScreen.MENU_ITEMS.length + 2) * AppConfig.getFont().getHeight());
	}
	
	public final void changeState (int state) {
		switch (state) {
		case 33:
			// The map state starts track 2 with -1 as the second argument, the same call
			// handleCommand makes when sound is switched back on.
			GameEngine.playMusic(2, -1);
			break;
		case 34:
			initMenu();
			break;
		case 9:
			// buildSelectList already made a 224-wide panel. This case replaces it with a 120-wide
			// one sized to the owned heroes plus two rows of margin.
			buildSelectList();
			if(listBackImage == null)
				listBackImage = GraphicsUtil.loadImage("lb");
			panel = null;
			panel = new Panel(120, (availableHeroes.length + 2) * AppConfig.getFont().getHeight());
			break;
		case 11:
			// The hero stats and equipment screens are drawn and driven by MenuScreen statics.
			// This class only forwards to them in each switch.
			MenuScreen.openHeroStats();
			break;
		case 16:
			MenuScreen.openEquipMenu();
			break;
		case 36:
			panel = null;
			helpLines = null;
			// The help screen uses a full-screen frame and wraps its text to 192 pixels, leaving
			// 24 pixels on each side of the 240-pixel width.
			panel = new Panel(240, 320);
			helpLines = GraphicsUtil.wrapText(AppConfig.getFont(),
					"\u89d2\u8272\u5171\u5206\u4e24\u7c7b\uff1a\u7269\u7406\u804c\u4e1a(\u6218\u58eb\u3001\u523a\u5ba2\u3001\u5c04\u624b)\u548c\u6cd5\u7cfb\u804c\u4e1a(\u533b\u5e08\u3001\u9053\u58eb\u3001\u6cd5\u5e08)\u3002*\u6bcf\u4e2a\u89d2\u8272\u90fd\u6709\u4e94\u79cd\u5c5e\u6027\uff1a\u529b\u91cf\u3001\u654f\u6377\u3001\u8010\u529b\u3001\u667a\u529b\u3001\u7cbe\u795e\uff0c\u901a\u8fc7\u5347\u7ea7\u548c\u88c5\u5907\u83b7\u5f97\u6280\u80fd\u70b9\u6570\uff0c\u7531\u73a9\u5bb6\u81ea\u884c\u5206\u914d\u3002*\u7ec4\u591f5\u4eba\u53ef\u4ee5\u8bbe\u7f6e\u9635\u578b\uff1a\u767d\u9a6c\u9635(\u63d0\u9ad8\u6cd5\u529b\u6062\u590d\u901f\u5ea6)\u3001\u9c7c\u9cde\u9635(\u9632\u5fa1\u63d0\u9ad8)\u3001\u950b\u7bad\u9635(\u653b\u51fb\u529b\u63d0\u9ad8)\u3002*\u529b\u91cf\u63d0\u9ad8\u7269\u7406\u804c\u4e1a\u7684\u653b\u51fb\u529b\uff0c\u667a\u529b\u63d0\u9ad8\u6cd5\u7cfb\u804c\u4e1a\u653b\u51fb\u529b\u548c\u6cbb\u7597\u6548\u679c\uff0c\u654f\u6377\u63d0\u9ad8\u6240\u6709\u89d2\u8272\u7684\u7206\u51fb\u51e0\u7387\uff0c\u8010\u529b\u63d0\u9ad8\u6240\u6709\u89d2\u8272\u7684\u751f\u547d\u4e0a\u9650\uff0c\u7cbe\u795e\u63d0\u9ad8\u6240\u6709\u89d2\u8272\u80fd\u91cf\u56de\u590d\u901f\u5ea6\u3002*\u653b\u51fb\u548c\u6cbb\u7597\u90fd\u4f1a\u4ea7\u751f\u4ec7\u6068\uff0c\u654c\u4eba\u4f1a\u653b\u51fb\u4ec7\u6068\u6700\u9ad8\u7684\u89d2\u8272\uff0c\u63a7\u5236\u597d\u4ec7\u6068\u662f\u6e38\u620f\u7684\u5173\u952e\u3002**\u6218\u58eb\u6709\u62a4\u7532\u548c\u8840\u91cf\u52a0\u6210\uff0c\u653b\u51fb\u9020\u6210\u7684\u4ec7\u6068\u4e5f\u6709\u52a0\u6210\uff0c\u914d\u5408\u7279\u6709\u6280\u80fd\uff0c\u975e\u5e38\u9002\u5408\u505a\u8089\u76fe\u3002\u6280\u80fd\uff1a\u76fe\u51fb\uff0c\u51fb\u6655\u76ee\u6807\uff1b\u5632\u8bbd\uff0c\u589e\u52a0\u4ec7\u6068\uff1b\u8df5\u8e0f\uff0c\u7fa4\u4f53\u653b\u51fb\u3002*\u836f\u5e08\u662f\u552f\u4e00\u53ef\u4ee5\u6218\u6597\u4e2d\u4e3a\u961f\u53cb\u6cbb\u7597\u7684\u804c\u4e1a\uff0c\u96be\u5ea6\u9ad8\u7684\u6218\u6597\u5fc5\u5e26\u7684\u89d2\u8272\u3002*\u523a\u5ba2\u6280\u80fd\uff1a\u95f7\u68cd\uff0c\u51fb\u6655\u76ee\u6807\uff1b\u5f71\u9041\uff0c\u9690\u853d\u8d77\u6765\uff1b\u5f71\u88ad\uff0c\u5077\u88ad\u654c\u4eba\uff1b\u80c6\u602f\uff0c\u964d\u4f4e\u4ec7\u6068\uff1b\u7f34\u68b0\uff0c\u964d\u4f4e\u654c\u4eba\u4f24\u5bb3\u3002*\u5c04\u624b\u6280\u80fd\uff1a\u72e1\u8fa9\uff0c\u5236\u5b9a\u76ee\u6807\u8f6c\u79fb\u4ec7\u6068\uff1b*\u9053\u58eb\u6280\u80fd\uff1a\u5974\u5f79\uff0c\u9501\u4f4f\u654c\u4eba\uff1b\u727a\u7272\uff0c\u4e3b\u52a8\u5931\u8840\uff0c\u63d0\u9ad8\u653b\u51fb\u529b\uff1b\u8f6c\u79fb\uff0c\u6307\u5b9a\u76ee\u6807\u66ff\u81ea\u5df1\u627f\u53d7\u4f24\u5bb3\u3002*\u6cd5\u5e08\u6280\u80fd\uff1a\u523a\u9aa8\uff0c\u76ee\u6807\u6240\u53d7\u4f24\u5bb3\u63d0\u9ad8\uff1b\u53d8\u5f62\uff0c\u5c06\u654c\u4eba\u53d8\u5f62\uff0c\u52a8\u5f39\u4e0d\u5f97\uff1b",
					192);
			// The layout takes three steps. First textTop is set to two font heights. Then
			// visibleLines counts the rows that fit after removing two arrow heights and two such
			// margins. Finally textTop is recentred for exactly those rows. With a 16-pixel font
			// and a 10-pixel arrow, this gives textTop 32, then (320 - 20 - 64) / 16 = 14 lines,
			// then textTop (320 - 224) / 2 = 48. arrowImage must already be loaded, which initMenu
			// does on the way through state 34.
			textTop = AppConfig.getFont().getHeight() << 1;
			visibleLines = (320 - (arrowImage.getHeight() << 1) - (textTop << 1)) / AppConfig.getFont().getHeight();
			textTop = (320 - (visibleLines * AppConfig.getFont().getHeight())) / 2;
			break;
		case 37:
			panel = null;
			panel = new Panel(240, 320);
			helpLines = null;
			helpLines = GraphicsUtil.wrapText(AppConfig.getFont(),
					"示例工作室*侠义三国 Ver 1.0*Copyright(c)2010 示例工作室", 192);
			break;
		case 39:
		case 40:
		case 51:
			// All three result screens share the tiled background and the shared frame image "cb".
			// Both are reloaded here because releaseImages and releaseBattle clear them.
			if(listBackImage == null)
				listBackImage = GraphicsUtil.loadImage("lb");
			if(MenuScreen.panelFrame == null)
				MenuScreen.panelFrame = GraphicsUtil.loadImage("cb");
			panel = null;
			// Drops the previous victory's rows before new ones are built, so the defeat and
			// level-up screens never see old data.
			if (battleRows != null) {
				for(int i = 0; i < battleRows.length; i++) {
					for(int j = 0; j < battleRows[i].length; j++)
						battleRows[i][j] = null;
					battleRows[i] = null;
				}
				battleRows = null;
			}
			// Panel height is content rows plus two thirds of the frame height. Defeat has one
			// title row. The level-up screen has a title plus one row per message. Victory has a
			// title plus one row per hero.
			if (state == 40)
				panel = new Panel(224, AppConfig.getFont()
						.getHeight()
						+ MenuScreen.panelFrame.getHeight() * 2 / 3);
			else if (state == 51)
				panel = new Panel(224, AppConfig.getFont()
						.getHeight()
						* (messages.size() + 1) + MenuScreen.panelFrame.getHeight() * 2 / 3);
			else {
				panel = new Panel(224, (heroes.length + 1)
						* AppConfig.getFont().getHeight()
						+ MenuScreen.panelFrame.getHeight() * 2 / 3);
				// Victory starts with the boss flag and the level-up list cleared, so only this
				// fight's results decide where the next key press leads.
				stageBossBeaten = false;
				if(messages != null) {
					messages.removeAllElements();
					messages = null;
				}
				int colCount = 3;
				if (tokenCount == 0)
					colCount = 2;
				// Builds one row per hero. Each hero's exp is raised by battleExp, its level is
				// recomputed from the new total, and the results are copied into that hero's
				// heroData row (column 3 exp, 2 level, 10 skill points).
				battleRows = new String[heroes.length][colCount];
				for (int i = 0; i < heroes.length; i++) {
					int oldLevel = heroes[i].level;
					int addExp = heroes[i].battleExp();
					heroes[i].exp += addExp;
					// The level comes from the whole exp total, not from a step count. A hero
					// going from level 3 to 5 has levelDiff 2 and gains 20 skill points.
					heroes[i].level = levelForExp(heroes[i].exp);
					MenuScreen.heroData[heroes[i].heroId][3] = heroes[i].exp;
					MenuScreen.heroData[heroes[i].heroId][2] = heroes[i].level;
					int levelDiff = heroes[i].level - oldLevel;
					heroes[i].skillPoints += levelDiff * 10;
					// A message is added only when the level rose, and the list is created on the
					// first one. That is why messages stays null when nobody levelled.
					if(levelDiff > 0) {
						if(messages == null)
							messages = new Vector<String>();
						messages.addElement(heroes[i].getName() + "升级!技能点+10.");
					}
					MenuScreen.heroData[heroes[i].heroId][10] = heroes[i].skillPoints;
					battleRows[i][0] = GameData.heroNames[heroes[i].heroId];
					battleRows[i][1] = "经验:" + Integer.toString(addExp);
					if (colCount == 3) {
						// Tokens from this fight go into the hero's running token total before it
						// is stored in the column for the current chapter.
						heroes[i].tokens += tokenCount;
						// 每章的令牌数从第19列开始存放
						MenuScreen.heroData[heroes[i].heroId][19
								+ MenuScreen.stageIndex] = heroes[i].tokens;
						battleRows[i][2] = MenuScreen.OFFICER_STATS[MenuScreen.stageIndex][0] + "令牌: +"
								+ Integer.toString(tokenCount);
					}
				}
				// Saves once after every hero has been updated, so the record store gets the exp,
				// levels, skill points and tokens together.
				GameEngine.save("sanguoflash");
			}
			break;
		case 42:
			// A new Splash object drives loading. updateState(42) calls runLoadingStep each frame
			// to raise its progress, and paintScreen(42) draws it.
			engine.splash = new Splash();
			break;
		case 43:
			break;
		case 44:
			// The transition object is created only when absent. The update methods null it when
			// phase 2 ends, so the next fight gets a fresh one.
			if (transition == null)
				transition = new TransitionEffect();
			GameEngine.stopMusic();
			break;
		case 46:
			if (transition == null)
				transition = new TransitionEffect();
			GameEngine.stopMusic();
			break;
		case 48:
			// Enemy-turn setup: rebuild the list of living units, set turnPending so
			// nextEnemyTurn picks the first unit able to act, clear status 23 and forget the
			// previous attacker.
			buildUnitList();
			Unit.turnPending = true;
			clearMarks();
			selectedUnit = -1;
			break;
		case 45:
			// The shop frame is sized to the item list, and the five-row description frame sits
			// below it. The description of item 0 is wrapped at once so the first paint has text.
			panel = null;
			shopPanel = null;
			helpLines = null;
			menuCursor = 0;
			if(MenuScreen.panelFrame == null)
				MenuScreen.panelFrame = GraphicsUtil.loadImage("cb");
			panel = new Panel(224, MenuScreen.ITEM_DESCRIPTIONS.length
					* AppConfig.getFont().getHeight()
					+ MenuScreen.panelFrame.getHeight() * 2 / 3);
			shopPanel = new Panel(224, 5
					* AppConfig.getFont().getHeight());
			helpLines = GraphicsUtil.wrapText(AppConfig.getFont(),
					MenuScreen.ITEM_DESCRIPTIONS[menuCursor][1], shopPanel.width - MenuScreen.panelFrame.getWidth() * 2 / 3);
			if(shopBackground == null)
				shopBackground = GraphicsUtil.loadImage("sh_back");
			break;
		case 50:
			// Clears the flag so the hero list accepts input again. keyPressed(50) ignores keys
			// while the flag is set.
			expDoubled = false;
			buildSelectList();			
			break;
		case 52:
			// The status phase rebuilds the living list first, so units killed by the player's
			// last action are not ticked. Then burn and bleed are applied once. updateState(52)
			// waits for their animations.
			buildUnitList();
			tickUnitStatus();
			break;
		case 65:
			break;
		default:
			break;
		}
	}

	/**
	 * Clears status 23 from every living unit. onSelectEnemy shows 23 on the target of skill 23.
	 */
	private void clearMarks() {
		for (int i = 0; i < unitIndexes.length; i++) {
			if(units[unitIndexes[i]] == null)
				continue;
			if(units[unitIndexes[i]].status.id == 23)
				units[unitIndexes[i]].status.set((byte) -1, (byte) -1);
		}
	}

	/**
	 * levelExp holds the exp needed for each level step. The level is the first index at which the
	 * running sum is greater than exp. With {10, 20, 30}, exp 25 gives sums 10 and 30 and returns
	 * 1. Exp of 60 or more gives the last index, 2.
	 */
	private static int levelForExp(final int exp)
	{
		int tmp = 0;
		for (int i = 0; i < GameData.levelExp.length; i++) {
			tmp += GameData.levelExp[i];
			if (tmp > exp)
				return i;
		}
		return GameData.levelExp.length - 1;
	}

	private int[] availableHeroes = null;
	/**
	 * Collects the heroes whose heroData column 0 is 1. The array is sized to ownedCount, so the
	 * number of flagged heroes is expected to equal ownedCount.
	 */
	private void buildSelectList() {
		panel = null;
		menuCursor = 0;
		availableHeroes = null;
		// The array holds ownedCount slots. If more heroes are flagged than that, the loop writes
		// past the end; if fewer, the last slots keep hero id 0.
		availableHeroes = new int[MenuScreen.ownedCount];
		int counter = 0;
		for(int i = 0; i < MenuScreen.heroData.length; i++) {
			if(MenuScreen.heroData[i][0] == 1) {
				availableHeroes[counter] = i;
				++counter;
			}
		}
		panel = new Panel(224, (availableHeroes.length + 2) * AppConfig.getFont().getHeight());
	}	

	private void tickUnitStatus()
	{
		for (int i = 0; i < unitIndexes.length; i++) {
			if (units[unitIndexes[i]] == null)
				continue;

			if (units[unitIndexes[i]].burning) {
				units[unitIndexes[i]].takeDamage(units[unitIndexes[i]].burnDamage);
				if (units[unitIndexes[i]].hp > 0)
					units[unitIndexes[i]].setAnimation((byte) 2);
				else {
					units[unitIndexes[i]].hp = 0;
					units[unitIndexes[i]].setAnimation((byte) 4);
				}
				units[unitIndexes[i]].burnTurns++;
				if (units[unitIndexes[i]].burnTurns >= 3) {
					units[unitIndexes[i]].burning = false;
					units[unitIndexes[i]].status.set((byte) -1, (byte) -1);
				}
			}
			if (units[unitIndexes[i]].bleeding) {
				units[unitIndexes[i]].takeDamage(units[unitIndexes[i]].bleedDamage);
				if (units[unitIndexes[i]].hp > 0)
					units[unitIndexes[i]].setAnimation((byte) 2);
				else {
					units[unitIndexes[i]].hp = 0;
					units[unitIndexes[i]].setAnimation((byte) 4);
				}
				units[unitIndexes[i]].bleedTurns++;
				if (units[unitIndexes[i]].bleedTurns >= 3) {
					units[unitIndexes[i]].bleeding = false;
					units[unitIndexes[i]].status.set((byte) -1, (byte) -1);
				}
			}
		}
	}

	/*----------------------------------------------------------战斗界面--------------------------------------------------------*/

	public final void setState(byte state) {
		this.state = state;
		// HERO_COMMAND and ENEMY_SELECT each load their own cursor image and rebuild their lists.
		// TARGET_SELECT keeps the hand cursor already loaded for HERO_COMMAND and only resets
		// targetHero. DEAD_HERO_SELECT builds the list of the fallen.
		switch (state) {
			case HERO_COMMAND:
				cursorImage = null;
				cursorImage = GraphicsUtil.loadImage("txthand");
				buildHeroList();
				break;
			case TARGET_SELECT:
				targetHero = 0;
				break;
			case DEAD_HERO_SELECT:
				buildDeadHeroList();
				break;
			case ENEMY_SELECT:
				cursorImage = null;
				cursorImage = GraphicsUtil.loadImage("fselect");
				buildUnitList();
				break;
			case COMMAND_MENU:
				heroes[heroIndexes[activeHero]].openCommandMenu();
				break;
			case IDLE:
			default:
				break;
		}
	}

	/**
	 * 功能：获得场地上的所有活着的怪物
	 */
	public final void buildUnitList() {
		unitIndexes = null;
		int counter = 0;
		// Sizes the list as units.length - Unit.deadCount, so that counter must match the number
		// of units whose isDead is true. With 3 units and 1 dead, the list has 2 entries.
		unitIndexes = new int[units.length - Unit.deadCount];
		for (int i = 0; i < units.length; i++) {
			if (!units[i].isDead()) {
				unitIndexes[counter] = i;
				counter++;
			}
		}
		unitCursor = 0;
	}

	public final void buildHeroList() {
		// Same sizing rule as buildUnitList, this time with Hero.deadCount and the dead flag.
		// activeHero is kept, unless a hero's death has left the list too short for it.
		heroIndexes = null;
		int counter = 0;
		heroIndexes = new int[heroes.length - Hero.deadCount];
		for (int i = 0; i < heroes.length; i++) {
			if (!heroes[i].dead) {
				heroIndexes[counter] = i;
				counter++;
			}
		}
		if (activeHero >= heroIndexes.length)
			activeHero = 0;
	}

	private void buildDeadHeroList() {
		// With no dead heroes the old list and cursor are kept, so the revive screen is only
		// meaningful after at least one death.
		if (Hero.deadCount <= 0)
			return;
		waitingHeroes = null;
		int counter = 0;
		waitingHeroes = new int[Hero.deadCount];
		for (int i = 0; i < heroes.length; i++) {
			if (heroes[i].dead) {
				waitingHeroes[counter] = i;
				counter++;
			}
		}
		waitCursor = 0;
	}

	private void loadBattle() {
		// Called at the halfway point of transition 44. Each shared battle image loads only if
		// absent, and releaseBattle clears them all again at the end of the fight.
		if (fightBackImage == null)
			fightBackImage = GraphicsUtil.loadImage("fightback");
		if (numberImage == null)
			numberImage = GraphicsUtil.loadImage("num");
		if (directionImage == null)
			directionImage = GraphicsUtil.loadImage("dir");
		if (immunityImage == null)
			immunityImage = GraphicsUtil.loadImage("mianyi");
		if (hpImage == null)
			hpImage = GraphicsUtil.loadImage("hp");
		if (frameImage == null)
			frameImage = GraphicsUtil.loadImage(GameData.battleImages[1]);
		// The party is every hero whose heroData column 0 is 1, so ownedCount must equal the
		// number of flagged rows. Slots start at heroStartSlot and go up by one per member.
		heroes = new Hero[MenuScreen.ownedCount];
		heroStartSlot = (5 - MenuScreen.ownedCount) / 2;
		heroImages = new Image[GameData.heroSprites.length];
		byte index = 0;
		// levelSum is static, so it is zeroed before this party's levels are added.
		Hero.levelSum = 0;
		for (byte i = 0; i < MenuScreen.heroData.length; i++) {
			if (MenuScreen.heroData[i][0] == 1) {
				heroes[index] = new Hero(this, i, heroStartSlot + index); 
				Hero.levelSum += heroes[index].level;
				index++;
			}
		}
		// Hero sprite images are cached by heroId. The SpriteSheet is built from the sprite
		// table's column 0 name plus ".bin", and from the image loaded from column 1.
		for (int i = 0; i < heroes.length; i++) {
			if (heroImages[heroes[i].heroId] == null)
				heroImages[heroes[i].heroId] = GraphicsUtil
						.loadImage(GameData.heroSprites[heroes[i].heroId][1]);
			SpriteSheet spriteSheet = new SpriteSheet(
					GameData.heroSprites[heroes[i].heroId][0] + ".bin",
					heroImages[heroes[i].heroId]);
			heroes[i].setSprite(spriteSheet);
		}
		tokenCount = battle.events[Encounter.current].tokenReward();
		unitImages = new Image[GameData.unitSprites.length];
		// Fixed encounters of types 13/14 or 28/29 are pairs. Whichever one was triggered,
		// findEvent locates both and each becomes a unit in consecutive slots. Any other fixed
		// encounter gives one unit in the middle slot.
		if (battle.events[Encounter.current].fixed) {
			int num = 0;
			if (battle.events[Encounter.current].type == 13
					|| battle.events[Encounter.current].type == 14)
				num = 2;
			else if (battle.events[Encounter.current].type == 28
					|| battle.events[Encounter.current].type == 29)
				num = 2;
			if (battle.events[Encounter.current].type == 13
					|| battle.events[Encounter.current].type == 14) {
				units = new Unit[num];
				unitStartSlot = (5 - units.length) / 2;
				int first = battle.findEvent((byte) 13);
				int second = battle.findEvent((byte) 14);
				units[0] = new Unit(this, battle.events[first].type,
						battle.events[first].kind,
						battle.events[first].level, GameData.unitSlots[side][unitStartSlot
								+ 0][2], GameData.unitSlots[side][unitStartSlot + 0][3],
						true);
				units[1] = new Unit(this, battle.events[second].type,
						battle.events[second].kind,
						battle.events[second].level, GameData.unitSlots[side][unitStartSlot
								+ 1][2], GameData.unitSlots[side][unitStartSlot + 1][3],
						true);
			} else if (battle.events[Encounter.current].type == 28
					|| battle.events[Encounter.current].type == 29) {
				units = new Unit[num];
				unitStartSlot = (5 - units.length) / 2;
				int first = battle.findEvent((byte) 28);
				int second = battle.findEvent((byte) 29);
				units[0] = new Unit(this, battle.events[first].type,
						battle.events[first].kind,
						battle.events[first].level, GameData.unitSlots[side][unitStartSlot
								+ 0][2], GameData.unitSlots[side][unitStartSlot + 0][3],
						true);
				units[1] = new Unit(this, battle.events[second].type,
						battle.events[second].kind,
						battle.events[second].level, GameData.unitSlots[side][unitStartSlot
								+ 1][2], GameData.unitSlots[side][unitStartSlot + 1][3],
						true);
			} else {
				units = new Unit[1];
				unitStartSlot = (5 - units.length) / 2;
				byte  type =  battle.events[Encounter.current].type;
				byte  kind = battle.events[Encounter.current].kind;
				int monsterLevel = battle.events[Encounter.current].level;				
				units[0] = new Unit(this, type, kind, monsterLevel, GameData.unitSlots[side][unitStartSlot + 0][2], GameData.unitSlots[side][unitStartSlot + 0][3], true);
			}
		} else {
			// Random encounters get a unit count from GraphicsUtil.random(2, 3), all of the
			// triggering event's type and kind. Each unit's level is drawn between one below and
			// one above the event level, and a draw of 0 is raised to 1.
			units = new Unit[GraphicsUtil.random(2, 3)];
			unitStartSlot = (5 - units.length) / 2;
			byte  type =  battle.events[Encounter.current].type;
			byte  kind = battle.events[Encounter.current].kind;
			int monsterLevel = battle.events[Encounter.current].level;
			int	randomLevel;
			for (int i = 0; i < units.length; i++) {
				randomLevel = GraphicsUtil.random(monsterLevel - 1,
						monsterLevel + 1);
				if (randomLevel == 0)
					randomLevel = 1;
				units[i] = new Unit(this, type, kind,
						randomLevel, GameData.unitSlots[side][unitStartSlot + i][2],
						GameData.unitSlots[side][unitStartSlot + i][3], false);
			}
		}
		// Unit images are cached by kind, so a group of the same kind loads its image once, while
		// each unit still gets its own SpriteSheet.
		for (int i = 0; i < units.length; i++) {
			if (unitImages[units[i].kind] == null)
				unitImages[units[i].kind] = GraphicsUtil
						.loadImage(GameData.unitSprites[units[i].kind][1]);
			SpriteSheet spriteSheet = new SpriteSheet(
					GameData.unitSprites[units[i].kind][0] + ".bin",
					unitImages[units[i].kind]);
			units[i].setSprite(spriteSheet);
		}
		// change system state
		setState(HERO_COMMAND);
		activeHero = 0;
		Unit.deadCount = 0;
		Hero.deadCount = 0;
		buildUnitList();
	}

	private void removeBeatenEvents() {
		// For the paired types both events are removed. If exactly one of the pair is still found,
		// nothing is removed. A fixed event outside the pairs finds neither and is removed by its
		// own index, like a random encounter.
		if (battle.events[Encounter.current].fixed) {
			int index1 = -1;
			int index2 = -1;
			if (battle.events[Encounter.current].type == 13
					|| battle.events[Encounter.current].type == 14) {
				index1 = battle.findEvent((byte) 13);
				index2 = battle.findEvent((byte) 14);
			} else if (battle.events[Encounter.current].type == 28
					|| battle.events[Encounter.current].type == 29) {
				index1 = battle.findEvent((byte) 28);
				index2 = battle.findEvent((byte) 29);
			}
			if (index1 == -1 && index2 == -1)
				battle.removeEvent(Encounter.current);
			else {
				if ((index1 != -1 && index2 == -1)
						|| (index1 == -1 && index2 != -1))
					return;
				battle.removeEvent(index1);
				battle.removeEvent(index2);
			}
		} else
			battle.removeEvent(Encounter.current);
	}

	private void updateTransitionForward()
	{
		// At the halfway point the map is suspended and the battle is built, so phase 1 painting
		// finds heroes and units. When phase 2 is reached, battle music 5 plus a random 0 to 2
		// starts and play enters state 43.
		transition.update();
		if (transition.isHalfway()) {
			suspendMap();
			loadBattle();
		} else if (transition.phase == 2) {
			transition = null;
			GameEngine.playMusic(5
					+ GraphicsUtil.random(0, 2),
					-1);
			GameEngine.setState(43);
		}
	}

	private void updateTransitionBack()
	{
		// The reverse transition frees the battle and resumes the map at its halfway point, then
		// returns to map state 33 once phase 2 is reached.
		transition.update();
		if (transition.isHalfway()) {
			releaseBattle();
			battle.resume();
		} else if (transition.phase == 2) {
			transition = null;
			GameEngine.setState(33);
		}
	}

	public final void updateState(int state)
	{
		switch (state) {
		case 11:
			MenuScreen.adjustStat();
			break;
		case 33:
			// The map object exists only after loading has created it in runLoadingStep, so the
			// map state does nothing until then.
			if (battle == null)
				break;
			battle.update();
			break;
		case 42:
			runLoadingStep();
			break;
		case 43:
			// During the player's phase all sprites are animated, the open command menu is
			// advanced, and victory is checked every frame, since a hero's attack can finish the
			// last unit at any time.
			tickAll();
			tickHeroMove();
			checkVictory();
			break;
		case 44:
			updateTransitionForward();
			break;
		case 46:
			updateTransitionBack();
			break;
		case 48:
			// Enemy phase order: pick the next unit able to act, animate everyone, end on defeat,
			// then drive the chosen unit's attack.
			nextEnemyTurn();
			tickAll();
			checkDefeat();
			tickSelectedUnit();
			break;
		case 50:
			// After a hero's exp is doubled, the confirmation stays on screen for 2000
			// milliseconds before the shop (45) reopens.
			if (expDoubled && System.currentTimeMillis() - doubledTime >= 2000) {
				expDoubled = false;
				GameEngine.setState(45);
			}
			break;
		case 52:
			tickAll();
			// The phase waits while any listed unit is still animating. The return keeps the state
			// at 52 for the next frame. Once all are idle, a victory ends the fight, and otherwise
			// the enemy turn begins.
			for (int i = 0; i < unitIndexes.length; i++) {
				if (units[unitIndexes[i]] == null)
					continue;
				if (!units[unitIndexes[i]].isIdle())
					return;
			}
			if (checkVictory())
				return;
			GameEngine.setState(48);
			break;
		default:
			break;
		}
	}

	private boolean allUnitsIdle() {
		// Walks the whole units array, not just the living list, so dead units must also have
		// finished their death animation.
		for (int i = 0; i < units.length; i++)
			if (!units[i].isIdle())
				return false;
		return true;
	}

	/**
	 * Victory needs every unit dead and idle. Each unit type is then offered to unlockNextStage;
	 * stageBossBeaten is set if any type matches, and victory keys then show dialog 18 before
	 * leaving.
	 */
	private boolean checkVictory() {
		// Switches to the local IDLE state first so no more battle keys are handled, and removes
		// the beaten events before the result screen 39 is entered.
		if (((Unit.deadCount >= units.length) && allUnitsIdle())) {
			setState(IDLE);
			removeBeatenEvents();
			GameEngine.setState(39);
			if (units == null)
				return true;
			for (int i = 0; i < units.length; i++)
				if (unlockNextStage(units[i].type)) {
					stageBossBeaten = true;
					return true;
				}
			return true;
		}
		return false;
	}

	/**
	 * Each chapter's boss type raises unlockedStages to stageIndex + 2 and saves; a higher value is
	 * never lowered. In chapter 5 the boss pair, types 28 and 29, sets stageUnlockedAll.
	 */
	private static boolean unlockNextStage(final byte type)
	{
		if ((MenuScreen.stageIndex == 0) && (type == 0)) {
			if (MenuScreen.unlockedStages < 2) {
				MenuScreen.unlockedStages = 2;
				GameEngine.save("sanguoflash");
			}
			return true;
		} else if ((MenuScreen.stageIndex == 1) && (type == 3)) {
			if (MenuScreen.unlockedStages < 3) {
				MenuScreen.unlockedStages = 3;
				GameEngine.save("sanguoflash");
			}
			return true;
		} else if ((MenuScreen.stageIndex == 2) && (type == 6)) {
			if (MenuScreen.unlockedStages < 4) {
				MenuScreen.unlockedStages = 4;
				GameEngine.save("sanguoflash");
			}
			return true;
		} else if ((MenuScreen.stageIndex == 3) && (type == 17)) {
			if (MenuScreen.unlockedStages < 5) {
				MenuScreen.unlockedStages = 5;
				GameEngine.save("sanguoflash");
			}
			return true;
		} else if ((MenuScreen.stageIndex == 4) && (type == 18)) {
			if (MenuScreen.unlockedStages < 6) {
				MenuScreen.unlockedStages = 6;
				GameEngine.save("sanguoflash");
			}
			return true;
		} else if (MenuScreen.stageIndex == 5) {
			if (type == 28 || type == 29) {
				MenuScreen.stageUnlockedAll = true;
				GameEngine.save("sanguoflash");
				return true;
			}
		}
		return false;
	}

	private void tickHeroMove() {
		// Only an open command menu needs per-frame updates. The other local states change only on
		// key presses.
		if (state == COMMAND_MENU)
			heroes[heroIndexes[activeHero]].updateCommand();
	}

	private void tickSelectedUnit() {
		// Waits until nextEnemyTurn has picked a unit and cleared turnPending. selectedUnit is
		// then either -1 or that unit's index.
		if (Unit.turnPending)
			return;
		if (selectedUnit != -1)
			units[selectedUnit].updateAttack();
	}

	private boolean checkDefeat() {
		// Defeat is reached when every hero is dead. Any unit still attacking is given attack
		// state 1 before state 40 is entered.
		if (Hero.deadCount >= heroes.length) {
			setState(IDLE);
			if (selectedUnit != -1)
				units[selectedUnit].setAttackState((byte) 1);
			GameEngine.setState(40);
			return true;
		}
		return false;
	}

	private void nextEnemyTurn() {
		if (units == null)
			return;
		if (!Unit.turnPending)
			return;
		// Picks the first listed unit whose canAct is true and starts its attack with state 0.
		// Clearing turnPending stops this loop from picking again while that unit is attacking.
		for (int i = 0; i < unitIndexes.length; i++) {
			if (units[unitIndexes[i]].canAct()) {
				selectedUnit = unitIndexes[i];
				Unit.turnPending = false;
				units[unitIndexes[i]].setAttackState((byte) 0);
				return;
			}
		}
		// No unit can act, so the round ends here. Control statuses 26, 36, 37 and 38 are cleared,
		// each unit's turn flags and attack state are reset, and resetTurn is called.
		Unit.turnPending = false;
		for (int i = 0; i < unitIndexes.length; i++) {
			if (units[unitIndexes[i]] == null)
				continue;
			if (units[unitIndexes[i]].status.id == 26
					|| units[unitIndexes[i]].status.id == 36
					|| units[unitIndexes[i]].status.id == 38
					|| units[unitIndexes[i]].status.id == 37) {
				System.out.println ("===="+units[unitIndexes[i]].status.id);
				units[unitIndexes[i]].status.set((byte) -1, (byte) -1);
			}
			units[unitIndexes[i]].setAttackState((byte) -1);
			units[unitIndexes[i]].controlled = false;
			units[unitIndexes[i]].stunned = false;
			units[unitIndexes[i]].disarmed = false;
			units[unitIndexes[i]].marked = false;
			units[unitIndexes[i]].slowed = false;
			units[unitIndexes[i]].cursed = false;
			units[unitIndexes[i]].resetTurn();
		}
		for (int i = 0; i < heroes.length; i++) {
			// Each hero leaves actions 13 and 18, loses status 22, clears its buffs, debuffs and
			// one-turn flags, and regenerates before the next player phase.
			if (heroes[i].action == 13
					|| heroes[i].action == 18) {
				heroes[i].setAction((byte) 0);
			}
			if (heroes[i].status.id == 22)
				heroes[i].status.set((byte) -1, (byte) -1);
			heroes[i].endTurn();
			heroes[i].clearBuffs();
			heroes[i].clearDebuffs();
			heroes[i].boosted = false;
			heroes[i].empowered = false;
			heroes[i].resetFlags();
			heroes[i].regenerate();
		}
		// The engine returns to state 43 before the local state becomes HERO_COMMAND, which
		// reloads the hand cursor and rebuilds the list of living heroes.
		GameEngine.setState(43);
		setState(HERO_COMMAND);
	}

	private void tickAll() {
		// Both loops skip null entries so they can run while releaseBattle is clearing the arrays.
		if (heroes != null)
			for (int i = 0; i < heroes.length; i++) {
				if (heroes[i] == null)
					continue;
				heroes[i].update();
			}
		if (units != null)
			for (int i = 0; i < units.length; i++) {
				if (units[i] == null)
					continue;
				units[i].update();
			}
	}

	private void paintMap(Graphics g) {
		if (battle != null)
			battle.paint(g);
	}

	private void paintBattle(Graphics g) {
		// Draws the background at the origin, then heroes, then units. Units are drawn after
		// heroes, so they appear on top where they overlap.
		if (fightBackImage != null)
			GraphicsUtil.drawRegion(g, fightBackImage, 0, 0, fightBackImage
					.getWidth(), fightBackImage.getHeight(), 0, 0,
					0);
		if (heroes != null)
			for (int i = 0; i < heroes.length; i++) {
				if (heroes[i] == null)
					continue;
				heroes[i].paint(g);
			}
		if (units != null)
			for (int i = 0; i < units.length; i++) {
				if (units[i] == null)
					continue;
				units[i].paint(g);
			}
		// The HUD is skipped during the return transition because releaseBattle nulls hpImage
		// at the halfway point, and paintHud reads its height without a check.
		if(GameEngine.getState() != 46) {
			paintHud(g);
		}
	}

	/**
	 * 功能：描绘血量和能量
	 */
	private void paintHud(Graphics g)
	{
		// Each hero gets a 48-pixel column. The name sits on the line pos = 2 * (hp image height +
		// 2), the hp bar starts at pos, and the energy bar one bar height lower. With an 8-pixel
		// hp image, the name is at 20, hp at 20 and energy at 30. Energy is always drawn against a
		// maximum of 100.
		int width = 48;
		int spacing = 2;
		int h = hpImage.getHeight() + spacing;
		int pos = h * 2;
		if (heroes != null) {
			for (int i = 0; i < heroes.length; i++) {
				if (heroes[i] == null)
					continue;
				GraphicsUtil.drawText(g, heroes[i].getName(), AppConfig.getFont(), 21 + i * width, pos, 0xffffff, 0, Graphics.BOTTOM | Graphics.HCENTER);
				drawBar(g, heroes[i].hp, heroes[i].maxHp, 0+ i * width, pos, width - 5); // 血条
				drawEnergyBar(g, heroes[i].energy, 100, 0+ i * width, pos + h, width - 5); // 耐力
			}
		}
		// While an enemy is being chosen, its hp bar is shown at an offset from its position.
		if (state == ENEMY_SELECT) {
			drawBar(g, units[unitIndexes[unitCursor]].hp,
					units[unitIndexes[unitCursor]].maxHp, units[unitIndexes[unitCursor]].x - 21,
					units[unitIndexes[unitCursor]].y - 45, width - 5);
		}
	}

	private void drawBar(final Graphics g, final int cur, final int max,
			int x, int y, int width)
	{
		if (hpImage == null)
			return;
		// The fill is width * cur / max pixels of column 14, drawn before the frame, so the frame
		// caps cover its ends. With width 43, cur 50 and max 200, 10 pixels are filled. max must
		// not be zero.
		int rx = x, l = (width * cur) / max;
		for (int i = 0; i < l; i++)
			GraphicsUtil.drawRegion(g, hpImage, 14, 0, 1, hpImage.getHeight(), x + 1
					+ i, y, Graphics.TOP | Graphics.LEFT);
		// The frame is a 3-pixel left cap, width - 4 copies of column 3, and a 3-pixel right cap
		// taken from x 4. The current value is centred over the whole bar.
		GraphicsUtil.drawRegion(g, hpImage, 0, 0, 3, hpImage.getHeight(), x, y, Graphics.TOP | Graphics.LEFT);
		x += 3;
		for (int i = 0; i < width - 4; i++)
			GraphicsUtil.drawRegion(g, hpImage, 3, 0, 1, hpImage.getHeight(), x
					+ i * 1, y, Graphics.TOP | Graphics.LEFT);
		GraphicsUtil.drawRegion(g, hpImage, 4, 0, 3, hpImage.getHeight(), x
				+ width - 4, y, Graphics.TOP | Graphics.LEFT);
		GraphicsUtil.drawText(g, String.valueOf(cur), AppConfig.getFont(), rx + width / 2, y
				+ hpImage.getHeight() / 2, 0xffffff, 0, Graphics.VCENTER
				| Graphics.HCENTER);
	}

	private void drawEnergyBar(final Graphics g, final int cur, final int max,
			int x, int y, int width) {
		if (hpImage == null)
			return;
		// Same layout as drawBar, but the energy fill uses column 15, and the frame uses the left
		// cap at 7, the middle column 10 and the right cap at 11.
		int rx = x, l = (width * cur) / max;
		for (int i = 0; i < l; i++)
			GraphicsUtil.drawRegion(g, hpImage, 15, 0, 1, hpImage.getHeight(), x + 1
					+ i, y, Graphics.TOP | Graphics.LEFT);
		GraphicsUtil.drawRegion(g, hpImage, 7, 0, 3, hpImage.getHeight(), x, y, Graphics.TOP | Graphics.LEFT);
		x += 3;
		for (int i = 0; i < width - 4; i++)
			GraphicsUtil.drawRegion(g, hpImage, 10, 0, 1, hpImage.getHeight(), x
					+ i * 1, y, Graphics.TOP | Graphics.LEFT);
		GraphicsUtil.drawRegion(g, hpImage, 11, 0, 3, hpImage.getHeight(), x
				+ width - 4, y, Graphics.TOP | Graphics.LEFT);
		GraphicsUtil.drawText(g, String.valueOf(cur), AppConfig.getFont(), rx + width / 2, y
				+ hpImage.getHeight() / 2, 0xffffff, 0, Graphics.VCENTER
				| Graphics.HCENTER);
	}

	public final void paintScreen(Graphics g, int state) {
		// States 9, 33 and 34 all draw the map first. The menu and the hero list then draw their
		// backgrounds and panels over it, and the map state adds only soft keys.
		switch (state) {
		case 9:
		case 33:
		case 34:
			paintMap(g);
			if(34 == state) {
				paintMenu(g);
			} else if(33 == state) {
				GameEngine.drawSoftKeys(g, (byte) 6, (byte) 7);
			} else if (9 == state) {
				paintBackground(g);
				panel.drawFrame(g, (240 - panel.width) >> 1, (320 - panel.height) >> 1);
				// Rows are centred using ownedCount, which equals availableHeroes.length because
				// buildSelectList sizes the array that way.
				int top = (320 - AppConfig.getFont().getHeight() * MenuScreen.ownedCount) >> 1;
				int width = panel.width * 4 / 5;
				g.setColor(0x8fb643);
				g.fillRect(((240 - width) >> 1), top + menuCursor * AppConfig.getFont().getHeight(), width, AppConfig.getFont().getHeight());
				for (int i = 0; i < availableHeroes.length; i++) {
					GraphicsUtil.drawText(g, GameData.heroNames[availableHeroes[i]]
							, AppConfig.getFont(), 120, top + i * AppConfig.getFont().getHeight(), 0xffffff, 0,
							Graphics.TOP | Graphics.HCENTER);
				}
				GameEngine.drawSoftKeys(g, (byte) 0, (byte) 3);
			}
			return;
		case 11:
			MenuScreen.paintHeroStats(g);
			return;
		case 16:
			MenuScreen.paintEquip(g);
			return;
		case 36:
		{
			panel.drawFrame(g, 0, 0);
			GraphicsUtil.drawText(g, "==操作说明==", AppConfig.getFont(), 120, AppConfig.getFont().getHeight() << 1, 0xffffff, 0,
					Graphics.BOTTOM | Graphics.HCENTER);
			// Draws visibleLines lines from scrollOffset. The down key in keyPressed(36) keeps
			// scrollOffset at or below helpLines.length - visibleLines, so the index stays in
			// range.
			for (int i = 0; i < visibleLines; i++)
				GraphicsUtil.drawText(g, helpLines[scrollOffset + i], AppConfig.getFont(),
						120, textTop + i * AppConfig.getFont().getHeight(), 0xffffff, 0, Graphics.TOP
						| Graphics.HCENTER);
			// The left half of arrowImage marks text above the window, and the right half marks
			// text below it. Each shows only when scrolling in that direction is possible.
			if (scrollOffset > 0)
				GraphicsUtil.drawRegion(g, arrowImage, 0, 0, arrowImage.getWidth() >> 1,
						arrowImage.getHeight(), 120, textTop, Graphics.BOTTOM
						| Graphics.HCENTER);
			if (scrollOffset < (helpLines.length - visibleLines))
				GraphicsUtil.drawRegion(g, arrowImage, arrowImage.getWidth() >> 1, 0,
						arrowImage.getWidth() >> 1, arrowImage.getHeight(),
						120, textTop + (visibleLines * AppConfig.getFont().getHeight()),
						Graphics.TOP | Graphics.HCENTER);
			GameEngine.drawSoftKeys(g, (byte) -1, (byte) 3);
		}
		return;
		case 37:
		{
			panel.drawFrame(g, 0, 0);
			int top = (320 - (helpLines.length * AppConfig.getFont().getHeight())) / 2;
			GraphicsUtil.drawText(g, "==游戏关于==", AppConfig.getFont(), 120,
					64,
					0xffffff, 0, Graphics.HCENTER | Graphics.TOP);
			for (int i = 0; i < helpLines.length; i++)
				GraphicsUtil.drawText(g, helpLines[i], AppConfig.getFont(), 120,
						top + i * AppConfig.getFont().getHeight(), 0xffffff, 0, Graphics.TOP
						| Graphics.HCENTER);
			GameEngine.drawSoftKeys(g, (byte) -1, (byte) 3);
		}
		return;
		case 39:
		case 40:
		case 51:
			paintBattle(g);
			paintResult(g);
			return;
		case 42:
			if (engine.splash != null)
				engine.splash.paint(g);
			return;
		case 43:
			paintBattle(g);
			paintCommandHint(g);
			return;
		case 44:
			// Before the halfway point the old map is shown, after it the new battle. The
			// transition's own overlay is painted on top.
			if (transition.phase == 0)
				paintMap(g);
			else if (transition.phase == 1)
				paintBattle(g);
			if (transition != null)
				transition.paint(g);
			return;
		case 45:
		{
			// The shop draws its title one font height down, the item list frame below it, and the
			// description frame one font height below that frame.
			GraphicsUtil.drawRegion(g, shopBackground, 0, 0, shopBackground.getWidth()
					, shopBackground.getHeight(), 0, 0, Graphics.TOP |
					Graphics.LEFT);
			int txtTop = AppConfig.getFont().getHeight();
			GraphicsUtil.drawText(g, "商城", AppConfig.getFont(), 120, txtTop, 0xffffff, 0,
					Graphics.TOP | Graphics.HCENTER);
			int top = txtTop + AppConfig.getFont().getHeight();
			panel.drawFrame(g, (240 - panel.width) >> 1, top);
			int listTop = top + (MenuScreen.panelFrame.getHeight() * 1) / 3;
			int width = panel.width * 4 / 5;
			g.setColor(0x8fb643);
			g.fillRect(((240 - width) >> 1), listTop + menuCursor * AppConfig.getFont().getHeight(), width, AppConfig.getFont().getHeight());
			int descTop = top + (panel.height + AppConfig.getFont().getHeight());
			shopPanel.drawFrame(g, (240 - shopPanel.width) >> 1, descTop);
			// Vertically centres the wrapped description inside the five-row description frame.
			descTop += (shopPanel.height - (helpLines.length * AppConfig.getFont().getHeight())) / 2;
			for (int i = 0; i < MenuScreen.ITEM_DESCRIPTIONS.length; i++) {
				GraphicsUtil.drawText(g, MenuScreen.ITEM_DESCRIPTIONS[i][0], AppConfig.getFont(), 120, listTop + i * AppConfig.getFont().getHeight(), 0xffffff, 0,
						Graphics.TOP | Graphics.HCENTER);
				for (int j = 0; j < helpLines.length; j++)
					GraphicsUtil.drawText(g, helpLines[j], AppConfig.getFont(), 120, descTop + j * AppConfig.getFont().getHeight(),
							0xffffff, 0, Graphics.TOP | Graphics.HCENTER);
			}
			GameEngine.drawSoftKeys(g, (byte) 2, (byte) 3);
			return;
		}
		case 46:
			// The reverse of state 44: the battle before the halfway point, then the map once
			// releaseBattle has run.
			if (transition.phase == 0)
				paintBattle(g);
			else if (transition.phase == 1)
				paintMap(g);
			if (transition != null)
				transition.paint(g);
			return;
		case 48:
		case 52:
			paintBattle(g);
			return;
		case 50:
		{
			GraphicsUtil.drawRegion(g, shopBackground, 0, 0, shopBackground.getWidth()
					, shopBackground.getHeight(), 0, 0, Graphics.TOP |
					Graphics.LEFT);
			GraphicsUtil.drawText(g, "选择角色", AppConfig.getFont(), 120, AppConfig.getFont().getHeight(), 0xffffff, 0,
					Graphics.TOP | Graphics.HCENTER);
			panel.drawFrame(g, (240 - panel.width) >> 1, (320 - panel.height) >> 1);
			int top = (320 - AppConfig.getFont().getHeight() * MenuScreen.ownedCount) >> 1;
			int width = panel.width * 4 / 5;
			g.setColor(0x8fb643);
			g.fillRect(((240 - width) >> 1), top + menuCursor * AppConfig.getFont().getHeight(), width, AppConfig.getFont().getHeight());
			for (int i = 0; i < availableHeroes.length; i++) {
				GraphicsUtil.drawText(g, GameData.heroNames[availableHeroes[i]]
						, AppConfig.getFont(), 120, top + i * AppConfig.getFont().getHeight(), 0xffffff, 0,
						Graphics.TOP | Graphics.HCENTER);
			}
			// After a choice is made, the soft keys are replaced by a message naming the chosen
			// hero until updateState(50) leaves after two seconds.
			if (expDoubled)
				GraphicsUtil.drawText(g, GameData.heroNames[availableHeroes[menuCursor]] + "经验值永久加倍", AppConfig.getFont(), 120, 320 - AppConfig.getFont().getHeight(), 0xffffff, 0,
						Graphics.BOTTOM | Graphics.HCENTER);
			else
				GameEngine.drawSoftKeys(g, (byte) 2, (byte) -1);
			return;
		}
		case 65:
			GraphicsUtil.drawRegion(g, shopBackground, 0, 0, shopBackground.getWidth(), shopBackground.getHeight(), 0, 0, Graphics.TOP |
					Graphics.LEFT);
			Epilogue.paint(g);
			return;
		default:
			return;
		}
	}
	
	/**
	 * Set when a hero's exp rate is doubled in state 50. doubledTime records when, so updateState
	 * can wait two seconds.
	 */
	public boolean expDoubled;
	private long doubledTime;

	private void paintCommandHint(Graphics g) {
		// The command menu draws itself. Every other local state draws the cursor image beside the
		// current choice, or nothing when no cursor is loaded.
		if (state == COMMAND_MENU) {
			heroes[heroIndexes[activeHero]].paintCommandMenu(g);
			return;
		}
		if (cursorImage == null)
			return;
		// Places the hand cursor its own width plus 15 pixels left of the hero. The prompt text
		// shows when frameCount % 18 is 0 to 9, so it blinks on for 10 frames of every 18.
		final int w = cursorImage.getWidth() + 15;
		if (state == HERO_COMMAND) {
			GraphicsUtil.drawRegion(g, cursorImage, 0, 0, cursorImage.getWidth(),
					cursorImage.getHeight(),
					heroes[heroIndexes[activeHero]].x - w,
					heroes[heroIndexes[activeHero]].y - 5, Graphics.BOTTOM
							| Graphics.LEFT);
			if ((GameEngine.frameCount % 18) <= 9)
				GraphicsUtil.drawText(g, MenuScreen.SELECT_PROMPTS[0], AppConfig.getFont(), 120, 320
						- AppConfig.getFont().getHeight(), 0xffffff, 0, Graphics.BOTTOM
						| Graphics.HCENTER);
			GameEngine.drawSoftKeys(g, (byte) 0, (byte) 5);
		} else if (state == TARGET_SELECT) {
			GraphicsUtil.drawRegion(g, cursorImage, 0, 0, cursorImage.getWidth(),
					cursorImage.getHeight(),
					heroes[heroIndexes[targetHero]].x - w,
					heroes[heroIndexes[targetHero]].y - 5, Graphics.BOTTOM
							| Graphics.LEFT);
			if ((GameEngine.frameCount % 18) <= 9)
				GraphicsUtil.drawText(g, MenuScreen.SELECT_PROMPTS[1], AppConfig.getFont(), 120, 320
						- AppConfig.getFont().getHeight(), 0xffffff, 0, Graphics.BOTTOM
						| Graphics.HCENTER);
			GameEngine.drawSoftKeys(g, (byte) 0, (byte) 3);
		} else if (state == DEAD_HERO_SELECT) {
			GraphicsUtil.drawRegion(g, cursorImage, 0, 0, cursorImage.getWidth(),
					cursorImage.getHeight(),
					heroes[waitingHeroes[waitCursor]].x - w,
					heroes[waitingHeroes[waitCursor]].y - 5, Graphics.BOTTOM
							| Graphics.LEFT);
			if ((GameEngine.frameCount % 18) <= 9)
				GraphicsUtil.drawText(g, MenuScreen.SELECT_PROMPTS[2], AppConfig.getFont(), 120, 320
						- AppConfig.getFont().getHeight(), 0xffffff, 0, Graphics.BOTTOM
						| Graphics.HCENTER);
			GameEngine.drawSoftKeys(g, (byte) 0, (byte) 3);
		} else if (state == ENEMY_SELECT) {
			// Unlike the hero cursors, the enemy cursor image is drawn at the unit's own position.
			GraphicsUtil.drawRegion(g, cursorImage, 0, 0, cursorImage.getWidth(),
					cursorImage.getHeight(), units[unitIndexes[unitCursor]].x,
					units[unitIndexes[unitCursor]].y, Graphics.BOTTOM
							| Graphics.LEFT);
			if ((GameEngine.frameCount % 18) <= 9)
				GraphicsUtil.drawText(g, MenuScreen.SELECT_PROMPTS[3], AppConfig.getFont(), 120, 320
						- AppConfig.getFont().getHeight(), 0xffffff, 0, Graphics.BOTTOM
						| Graphics.HCENTER);
			GameEngine.drawSoftKeys(g, (byte) 0, (byte) 3);
		}
	}

	/**
	 * Only valid between loading step 80 and release(). drawShadow reads it without a null check.
	 */
	private Image shadowImage = null;
	// 连续按1、1、0切换章节
	public int[] cheatCode = new int[] {
		Canvas.KEY_NUM1, Canvas.KEY_NUM1, Canvas.KEY_NUM0
	};
	/**
	 * How many keys of cheatCode have been matched so far. checkCheat resets it to 0 on a wrong
	 * key or a finished sequence.
	 */
	public int cheatIndex;

	private void paintResult(Graphics g) {
		paintBackground(g);
		String title = null;
		// Centres the panel. The title row starts one third of the frame height below the panel's
		// top edge.
		int x = (240 - panel.width) >> 1;
		int y = (320 - panel.height) >> 1;
		int top = y + MenuScreen.panelFrame.getHeight() / 3;
		panel.drawFrame(g, x, y);
		if ((40 == GameEngine.getState())) {
			title = "游戏战败！";
		} else if ((39 == GameEngine.getState())) {
			title = "游戏胜利！";
		} else if ((51 == GameEngine.getState())) {
			title = "升级啦！";
		}
		GraphicsUtil.drawText(g, title, AppConfig.getFont(), 120, top, 0xffffff, 0, Graphics.HCENTER
				| Graphics.TOP);
		top += AppConfig.getFont().getHeight();
		if (39 == GameEngine.getState()) {
			if (battleRows != null) {
				// The first hero's row sets one left edge for all rows, so the rows line up on the
				// left, centred by that one row's width.
				StringBuffer ab = new StringBuffer();
				ab
						.append(battleRows[0][0])
						.append(":")
						.append(battleRows[0][1])
						.append(
								tokenCount != 0 ? (",") + battleRows[0][2] : "");
				String base = ab.toString();
				x = (240 - AppConfig.getFont().stringWidth(base)) >> 1;
				for (int i = 0; i < battleRows.length; i++) {
					StringBuffer a = new StringBuffer();
					a.append(battleRows[i][0]).append(",").append(
							battleRows[i][1]).append(
							tokenCount != 0 ? (",") + battleRows[i][2] : "");
					String tmp = a.toString();
					GraphicsUtil.drawText(g, tmp, AppConfig.getFont(), x, top + i
							* AppConfig.getFont().getHeight(), 0xffffff, 0, Graphics.TOP | Graphics.LEFT);
				}
			}
		} else if (51 == GameEngine.getState()) {
			// The level-up screen lists the messages collected during the victory, one per row,
			// centred.
			for(int i = 0; i < messages.size(); i++) {
				GraphicsUtil.drawText(g, messages.elementAt(i),
					AppConfig.getFont(), 120, top + i * AppConfig.getFont().getHeight(), 0xffffff, 0, Graphics.TOP
					| Graphics.HCENTER);
			}
		}
		GraphicsUtil.drawText(g, "按任意键继续", AppConfig.getFont(), 120, 320 - AppConfig.getFont().getHeight(), 0xffffff, 0,
				Graphics.BOTTOM | Graphics.HCENTER);
	}

	public final void pause()
	{
		// Only the map state opens the menu on pause. Battle and menu states are left unchanged.
		if (GameEngine.getState() == 33)
			GameEngine.setState(34);
	}

	private boolean checkCheat(int keycode)
	{
		// A wrong key resets the match and is not checked again as a first key. So 1, 1, 1, 0
		// fails: the third 1 resets the index, and then 0 does not match the first entry.
		if (cheatCode[cheatIndex] == keycode) {
			cheatIndex++;
			if (cheatIndex >= cheatCode.length) {
				cheatIndex = 0;
				return true;
			}
		} else {
			cheatIndex = 0;
		}
		return false;
	}

	public final void keyPressed(int keyCode, int action)
	{
		switch (GameEngine.getState()) {
		case 9:
			// Choosing a hero stores its heroData index and opens its stats at row 0. The right
			// soft key returns to the main menu.
			if(action == Canvas.FIRE || keyCode == AppConfig.leftSoftKey) {
				MenuScreen.heroIndex = availableHeroes[menuCursor];
				MenuScreen.rowIndex = 0;
				GameEngine.setState(11);
			} else if(keyCode == AppConfig.rightSoftKey) {
				GameEngine.setState(34);
			} else if(action == Canvas.UP) {
				// Moving up wraps: (0 - 1 + n) % n gives n - 1, the bottom row.
				menuCursor = ((menuCursor - 1) + availableHeroes.length) % availableHeroes.length;
			} else if(action == Canvas.DOWN) {
				menuCursor = ((menuCursor + 1) % availableHeroes.length);
			}
			break;
		case 11:
			// Leaving the stats screen frees MenuScreen's images and saves, so points spent there
			// are stored before the hero list returns.
			if(keyCode == AppConfig.rightSoftKey) {
				MenuScreen.releaseImages();
				GameEngine.save("sanguoflash");
				GameEngine.setState(9);
			}
			else
				MenuScreen.onStatKey(keyCode, action);
			break;
		case 16:
			MenuScreen.onEquipKey(keyCode, action);
			break;
		case 33:
			// The cheat is checked before the soft keys, so every map key press feeds it. A match
			// moves to the next of six chapters and reloads through state 42.
			if (checkCheat(keyCode)) {
				MenuScreen.stageIndex = (MenuScreen.stageIndex + 1) % 6;
				GameEngine.setState(42);
				break;
			}
			if (keyCode == AppConfig.leftSoftKey) {
				GameEngine.setState(34);
				break;
			}
			// The right soft key opens the shop. The return skips the rest of the map key
			// handling.
			if(keyCode == AppConfig.rightSoftKey) {
				GameEngine.setState(45);
				return;
			}
			battle.keyPressed(keyCode, action);
			break;
		case 34:
			// FIRE and the left soft key run the highlighted command. The right soft key backs out
			// through command 35, which also frees the menu images.
			if(action != Canvas.FIRE && keyCode != AppConfig.leftSoftKey) {
				if(keyCode == AppConfig.rightSoftKey) {
					handleCommand(35);
				} else if(action == Canvas.UP) {
					menuCursor = ((menuCursor - 1) + menuCommands.length) % menuCommands.length;
				} else if(action == Canvas.DOWN) {
					menuCursor = ((menuCursor + 1) % menuCommands.length);
				}
			} else {
				handleCommand(menuCommands[menuCursor]);
			}
			break;
		case 36:
		{
			if(keyCode == AppConfig.rightSoftKey) {
				//返回主菜单
				GameEngine.setState(34);
			} else if(action == Canvas.UP) {
				//向上卷动一行
				if(scrollOffset > 0)
					scrollOffset -= 1;
			} else if(action == Canvas.DOWN) {
				//向下滚动一行
				if(scrollOffset < (helpLines.length - visibleLines))
					scrollOffset += 1;
			}
		}
		break;
		case 37:
		{
			if ((keyCode == AppConfig.rightSoftKey))
				GameEngine.setState(34);
		}
		break;
		case 39:
			// Any key leaves the victory screen. Level-ups are shown first on 51, a beaten boss
			// shows dialog 18, and otherwise the return transition starts.
			if(messages == null) {
				if (stageBossBeaten) {
					DialogHelper.show(-3, 18, true);
					return;
				}
				GameEngine.setState(46);
			} else {
				GameEngine.setState(51);
			}
			break;
		case 40:
			// After a defeat, any key moves the player to the chapter's spawn point before the
			// return transition starts.
			battle.player.setPosition(GameData.spawnPoints[MenuScreen.stageIndex][0], GameData.spawnPoints[MenuScreen.stageIndex][1]);
			GameEngine.setState(46);
			break;
		case 43:
			dispatchKey(keyCode, action);
			break;
		case 45:
		{
			if (keyCode == AppConfig.rightSoftKey) {
				panel = null;
				GameEngine.setState(33);
			}
			else if(keyCode == AppConfig.leftSoftKey || action == Canvas.FIRE) {
				// Maps the shop cursor 0 to 3 onto argument values 1 to 4. State 65 is entered
				// only when Epilogue.start returns true.
				byte[] passLevel = new byte[] {1, 2, 3, 4};
				if (Epilogue.start(
						passLevel[menuCursor],
						engine))
					GameEngine.setState(65);
			} else if(action == Canvas.UP) {
				// Each cursor move re-wraps the newly selected item's description to the width
				// inside the description frame.
				menuCursor = ((menuCursor - 1) + MenuScreen.ITEM_DESCRIPTIONS.length) % MenuScreen.ITEM_DESCRIPTIONS.length;
				helpLines = null;
				helpLines = GraphicsUtil.wrapText(AppConfig.getFont(),
						MenuScreen.ITEM_DESCRIPTIONS[menuCursor][1], shopPanel.width - MenuScreen.panelFrame.getWidth() * 2 / 3);
			} else if(action == Canvas.DOWN) {
				menuCursor = ((menuCursor + 1) % MenuScreen.ITEM_DESCRIPTIONS.length);
				helpLines = null;
				helpLines = GraphicsUtil.wrapText(AppConfig.getFont(),
						MenuScreen.ITEM_DESCRIPTIONS[menuCursor][1], shopPanel.width - MenuScreen.panelFrame.getWidth() * 2 / 3);
			}
		}
		break;
		case 50:
			// Doubles heroData column 4 of the chosen hero and saves at once. Input is then
			// ignored until updateState(50) returns to the shop.
			if (!expDoubled) {
				if (action == Canvas.UP) {
					menuCursor = ((menuCursor - 1) + availableHeroes.length) % availableHeroes.length;
				} else if (action == Canvas.DOWN) {
					menuCursor = ((menuCursor + 1) % availableHeroes.length);
				} else if (keyCode == AppConfig.leftSoftKey || action == Canvas.FIRE) {
					MenuScreen.heroData[availableHeroes[menuCursor]][4] = MenuScreen.heroData[availableHeroes[menuCursor]][4] * 2;
					GameEngine.save("sanguoflash");
					expDoubled = true;
					doubledTime = System.currentTimeMillis();
				}
			}
			break;
		case 51:
		{
			// A beaten boss keeps showing dialog 18 on each key press here, and otherwise play
			// returns through transition 46.
			if (stageBossBeaten) {
				DialogHelper.show(-3, 18, true);
				break;
			}
			GameEngine.setState(46);
		}
		break;
		case 65:
			Epilogue.keyPressed(keyCode, action);
			break;
		default:
			break;
		}
	}

	public final void keyReleased(int keyCode, int action) {
		switch (GameEngine.getState()) {
		case 11:
			MenuScreen.handleKeyHold(action);
			break;
		case 33:
			battle.keyReleased(keyCode, action);
			break;
		default:
			break;
		}
	}

	private void onHeroCommand(int keyCode, int action)
	{
		// The right soft key ends the player's phase and hands over to the status phase 52. FIRE
		// opens the chosen hero's command menu.
		if (state == HERO_COMMAND) {
			if (keyCode == AppConfig.rightSoftKey) {
				GameEngine.setState(52);
				return;
			}
			if (action == Canvas.UP) {
				activeHero = ((activeHero - 1) + heroIndexes.length)
						% heroIndexes.length;
			} else if (action == Canvas.DOWN) {
				activeHero = (activeHero + 1) % heroIndexes.length;
			} else if (action == Canvas.FIRE || keyCode == AppConfig.leftSoftKey) {
				setState(COMMAND_MENU);
			}
		}
	}

	private void onSelectTarget(int keyCode, int action)
	{
		if (keyCode == AppConfig.rightSoftKey) {
			setState(HERO_COMMAND);
			return;
		}
		if (action == Canvas.UP) {
			targetHero = ((targetHero - 1) + heroIndexes.length)
					% heroIndexes.length;
		} else if (action == Canvas.DOWN) {
			targetHero = (targetHero + 1) % heroIndexes.length;
		} else if (action == Canvas.FIRE || keyCode == AppConfig.leftSoftKey) {
			// The skill comes from the acting hero. The chosen target then gets that skill's
			// status icon through the shared call at the end, except in the two skill 34 modes,
			// which set their own statuses and return.
			byte current = heroes[heroIndexes[activeHero]].skill;
			if (current == 34) {
				if (Hero.targetMode == 1) {
					heroes[heroIndexes[targetHero]].alwaysCritical = true;
					heroes[heroIndexes[targetHero]].status.set(
							(byte) 27, (byte) 1);
					setState(HERO_COMMAND);
					return;
				} else if (Hero.targetMode == 2) {
					heroes[heroIndexes[targetHero]].refillEnergy = true;
					heroes[heroIndexes[targetHero]].status.set(
							(byte) 29, (byte) 0);
					setState(HERO_COMMAND);
					return;
				}
			} else if (current == 28) {
				heroes[heroIndexes[activeHero]].useSkill(current);
				heroes[heroIndexes[activeHero]].setFocus(heroIndexes[targetHero]);
			}
			else if (current == 29) {
				heroes[heroIndexes[activeHero]].useSkill(current);
				// A heal raises hp and caps it at maxHp. Each living unit then adds four fifths of
				// the heal to its hate entry for the healer, so a heal of 100 adds 80.
				heroes[heroIndexes[targetHero]].hp += Hero.healAmount;
				if(heroes[heroIndexes[targetHero]].hp >= heroes[heroIndexes[targetHero]].maxHp)
					heroes[heroIndexes[targetHero]].hp = heroes[heroIndexes[targetHero]].maxHp;
				heroes[heroIndexes[targetHero]].showHeal(Hero.healAmount, false);
				int hate = Hero.healAmount * 4 / 5;
				for (int i = 0; i < unitIndexes.length; i++) {
					units[unitIndexes[i]].hate[heroIndexes[activeHero]] += hate;
				}
			}
			else if (current == 33) {
				heroes[heroIndexes[activeHero]].useSkill(current);
				heroes[heroIndexes[targetHero]].fearing = true;
			}
			else if (current == 11) {
				heroes[heroIndexes[activeHero]].useSkill(current);
				heroes[heroIndexes[activeHero]].setGuard(heroIndexes[targetHero]);
			}
			heroes[heroIndexes[targetHero]].status.set(current, (byte) 0);
			setState(HERO_COMMAND);
		}
	}

	private void onSelectDeadHero(int keyCode, int action) {
		/**
		 * 仅支持队友生效的技能，不支持象目标伤害类技能
		 */
		if (keyCode == AppConfig.rightSoftKey) {
			setState(HERO_COMMAND);
			return;
		}
		// Cursor moves return before the state change. Keys other than moves, FIRE and the left
		// soft key are ignored, so the revive list stays open.
		if (action == Canvas.UP) { // 上一个
			waitCursor = ((waitCursor - 1) + waitingHeroes.length)
					% waitingHeroes.length;
			return;
		} else if (action == Canvas.DOWN) { // 下一个
			waitCursor = (waitCursor + 1) % waitingHeroes.length;
			return;
		} else if (action == Canvas.FIRE || keyCode == AppConfig.leftSoftKey) {
			byte current = heroes[heroIndexes[activeHero]].skill;
			// Skill 34 in target mode 0 revives without calling useSkill. Skill 32 calls useSkill,
			// then resurrect. Both end back at HERO_COMMAND.
			if (current == 34) {
				if (Hero.targetMode == 0) {
					heroes[waitingHeroes[waitCursor]].revive();
					heroes[waitingHeroes[waitCursor]].status.set((byte) 32, (byte)0);
				}
			}
			else if (current == 32) {
				heroes[heroIndexes[activeHero]].useSkill(current);
				heroes[waitingHeroes[waitCursor]].resurrect();
				heroes[waitingHeroes[waitCursor]].status.set(current, (byte)0);
			}
		} else {
			return;
		}
		setState(HERO_COMMAND);
	}

	private void onSelectEnemy(int keyCode, int action) {
		if (keyCode == AppConfig.rightSoftKey) {
			setState(HERO_COMMAND);
			return;
		}
		if (action == Canvas.UP) {
			unitCursor = ((unitCursor - 1) + unitIndexes.length)
					% unitIndexes.length;
		} else if (action == Canvas.DOWN) {
			unitCursor = (unitCursor + 1) % unitIndexes.length;
		} else if (action == Canvas.FIRE || keyCode == AppConfig.leftSoftKey) {
			// Entering IDLE first blocks further battle keys. Skills 5, 7, 14, 15, 19, 24, 26 and
			// 31 return to HERO_COMMAND below, while 1, 8, 10, 12, 16, 20 and 23 leave the state
			// IDLE here.
			setState(IDLE);
			byte current = heroes[heroIndexes[activeHero]].skill;
			if (current == 5) {
				heroes[heroIndexes[activeHero]].setAction(current);
				heroes[heroIndexes[activeHero]].useSkill(current);
				units[unitIndexes[unitCursor]].onHit();
				setState(HERO_COMMAND);
			} else if (current == 7) {
				heroes[heroIndexes[activeHero]].setAction(current);
				heroes[heroIndexes[activeHero]].useSkill(current);
				if (!units[unitIndexes[unitCursor]].boss) {
					// Bosses are immune and show the immunity effect. Other targets are stunned
					// when a draw from 1 to 100 is 75 or less.
					int e = GraphicsUtil.random(1, 100);
					if (e <= 75) {
						units[unitIndexes[unitCursor]].stunned = true;
						units[unitIndexes[unitCursor]].status.set(
								(byte) 37, (byte) 0);
						heroes[heroIndexes[activeHero]].status.set(current,
								(byte) 0);
					}
				} else {
					units[unitIndexes[unitCursor]].showImmune();
				}
				units[unitIndexes[unitCursor]].onHit();
				setState(HERO_COMMAND);
			} else if (current == 8) {
				heroes[heroIndexes[activeHero]].setAction(current);
				heroes[heroIndexes[activeHero]].useSkill(current);
				units[unitIndexes[unitCursor]]
						.takeDamage(units[unitIndexes[unitCursor]].calcDamage(
								heroes[heroIndexes[activeHero]],
								heroes[heroIndexes[activeHero]].attack * 2));
			} else if (current == 10) {
				heroes[heroIndexes[activeHero]].setAction(current);
				heroes[heroIndexes[activeHero]].useSkill(current);
				units[unitIndexes[unitCursor]]
						.takeDamage(units[unitIndexes[unitCursor]]
								.calcDamage(heroes[heroIndexes[activeHero]]));
				units[unitIndexes[unitCursor]].bleeding = true;
				units[unitIndexes[unitCursor]].status.set(
						(byte) 39, (byte) 0);
				units[unitIndexes[unitCursor]].bleedTurns = 0;
				// Bleed damage is worked out once, from 40% of the hero's attack. Attack 50 passes
				// 20 to calcDamage, and tickUnitStatus reuses that result on each of the three
				// ticks.
				units[unitIndexes[unitCursor]].bleedDamage = units[unitIndexes[unitCursor]]
						.calcDamage(heroes[heroIndexes[activeHero]],
						((heroes[heroIndexes[activeHero]].attack * 40) / 100));
			} else if (current == 12) {
				heroes[heroIndexes[activeHero]].setAction(current);
				heroes[heroIndexes[activeHero]].useSkill(current);
				heroes[heroIndexes[activeHero]].stealthed = true;
				units[unitIndexes[unitCursor]]
						.takeDamage(units[unitIndexes[unitCursor]]
								.calcDamage(heroes[heroIndexes[activeHero]]));
			} else if (current == 14) {
				heroes[heroIndexes[activeHero]].setAction(current);
				heroes[heroIndexes[activeHero]].useSkill(current);
				if (!units[unitIndexes[unitCursor]].boss) {
					int e = GraphicsUtil.random(1, 100);
					if (e <= 75) {
						units[unitIndexes[unitCursor]].disarmed = true;
						units[unitIndexes[unitCursor]].status.set(
								(byte) 37, (byte) 0);
						heroes[heroIndexes[activeHero]].status.set(current,
								(byte) 0);
					}
				} else {
					units[unitIndexes[unitCursor]].showImmune();
				}
				setState(HERO_COMMAND);
			} else if (current == 15) {
				heroes[heroIndexes[activeHero]].setAction(current);
				heroes[heroIndexes[activeHero]].useSkill(current);
				int e = GraphicsUtil.random(1, 100);
				if (e <= 75) {
					units[unitIndexes[unitCursor]].status.set(
							(byte) 38, (byte) 0);
					units[unitIndexes[unitCursor]].cursed = true;
				}
				setState(HERO_COMMAND);
			} else if (current == 16) {
				heroes[heroIndexes[activeHero]].setAction(current);
				heroes[heroIndexes[activeHero]].useSkill(current);
				heroes[heroIndexes[activeHero]].empowered = true;
				units[unitIndexes[unitCursor]]
						.takeDamage(units[unitIndexes[unitCursor]]
								.calcDamage(heroes[heroIndexes[activeHero]],
										heroes[heroIndexes[activeHero]].attack * 2));
			} else if (current == 19) {
				heroes[heroIndexes[activeHero]].setAction(current);
				heroes[heroIndexes[activeHero]].useSkill(current);
				if (!units[unitIndexes[unitCursor]].boss) {
					units[unitIndexes[unitCursor]].slowed = true;
					units[unitIndexes[unitCursor]].status.set(current, (byte) 0);
				} else {
					units[unitIndexes[unitCursor]].showImmune();
				}
				setState(HERO_COMMAND);
			} else if (current == 20) {
				heroes[heroIndexes[activeHero]].setAction(current);
				heroes[heroIndexes[activeHero]].useSkill(current);
				units[unitIndexes[unitCursor]]
						.takeDamage(units[unitIndexes[unitCursor]]
								.calcDamage(heroes[heroIndexes[activeHero]],
										heroes[heroIndexes[activeHero]].attack * 2));
			} else if (current == 23) {
				heroes[heroIndexes[activeHero]].setAction(current);
				heroes[heroIndexes[activeHero]].useSkill(current);
				units[unitIndexes[unitCursor]].marked = true;
			} else if (current == 24) {
				heroes[heroIndexes[activeHero]].setAction(current);
				heroes[heroIndexes[activeHero]].useSkill(current);
				units[unitIndexes[unitCursor]].burning = true;
				units[unitIndexes[unitCursor]].status.set(
						(byte) 40, (byte) 0);
				units[unitIndexes[unitCursor]].burnTurns = 0;
				// Burn uses 80% of attack, so attack 50 passes 40 to calcDamage. onHit and the
				// return to HERO_COMMAND follow at once.
				units[unitIndexes[unitCursor]].burnDamage = units[unitIndexes[unitCursor]]
						.calcDamage(heroes[heroIndexes[activeHero]],
						((heroes[heroIndexes[activeHero]].attack * 80) / 100));
				units[unitIndexes[unitCursor]].onHit();
				setState(HERO_COMMAND);
			} else if (current == 26) {
				heroes[heroIndexes[activeHero]].useSkill(current);
				if (!units[unitIndexes[unitCursor]].boss) {
					units[unitIndexes[unitCursor]].controlled = true;
					units[unitIndexes[unitCursor]].status.set(current, (byte) 0);
				} else {
					units[unitIndexes[unitCursor]].showImmune();
				}
				setState(HERO_COMMAND);
			} else if (current == 31) {
				heroes[heroIndexes[activeHero]].useSkill(current);
				if (!units[unitIndexes[unitCursor]].boss) {
					units[unitIndexes[unitCursor]].sapped = true;
					units[unitIndexes[unitCursor]].status.set(
							(byte) 37, (byte) 0);
					heroes[heroIndexes[activeHero]].status.set(current,
							(byte) 0);
				} else {
					units[unitIndexes[unitCursor]].showImmune();
				}
				setState(HERO_COMMAND);
			}
			else if (current == 1) {
				heroes[heroIndexes[activeHero]].setAction(current);
				heroes[heroIndexes[activeHero]].prepareAttack();
				if (heroes[heroIndexes[activeHero]].empowered) {
					units[unitIndexes[unitCursor]].takeDamage(units[unitIndexes[unitCursor]]
							.calcDamage(heroes[heroIndexes[activeHero]]) * 2);
				}else{
					units[unitIndexes[unitCursor]].takeDamage(units[unitIndexes[unitCursor]]
							.calcDamage(heroes[heroIndexes[activeHero]]));
				}
				// 普通攻击的特效随角色而定
				int w = heroes[heroIndexes[activeHero]].heroId;
				// The plain attack picks its status effect by heroId. A heroId outside 0 to 5
				// shows no effect.
				if(w == 2) {
					heroes[heroIndexes[activeHero]].status.set((byte) 41, (byte) 0);
				}
				else if(w == 4) {
					heroes[heroIndexes[activeHero]].status.set((byte) 43, (byte) 0);
				}
				else if(w == 3) {
					heroes[heroIndexes[activeHero]].status.set((byte) 42, (byte) 0);
				}
				else if(w == 0) {
					heroes[heroIndexes[activeHero]].status.set((byte) 44, (byte) 0);
				}
				else if(w == 1) {
					heroes[heroIndexes[activeHero]].status.set((byte) 45, (byte) 0);
				}
				else if(w == 5) {
					heroes[heroIndexes[activeHero]].status.set((byte) 46, (byte) 0);
				}
			}
			// Skills that set their own statuses above are left out. Mark skill 23 is shown on the
			// unit, the plain attack keeps its per-hero effect, and every other skill puts its id
			// on the hero.
			if (current != 19 && current != 26 && current != 14
					&& current != 7 && current != 31)
			{
				if(current == 23)
					units[unitIndexes[unitCursor]].status.set(current, (byte) 0);
				else if(current != 1) {
					heroes[heroIndexes[activeHero]].status.set(current, (byte) 0);
					}
			}
			// Skills that deal damage play the unit's hit animation, or its death animation with
			// hp set to 0. Mark skill 23 returns first because it deals no damage.
			if (current != 31 && current != 26 && current != 15
					&& current != 24 && current != 19 && current != 5
					&& current != 7 && current != 14) {
				if (current == 23)
					return;
				if (units[unitIndexes[unitCursor]].hp > 0)
					units[unitIndexes[unitCursor]].setAnimation((byte) 2);
				else {
					units[unitIndexes[unitCursor]].hp = 0;
					units[unitIndexes[unitCursor]].setAnimation((byte) 4);
				}
			}
		}
	}

	private void dispatchKey(int keyCode, int action) {
		// Routes battle keys by local state. IDLE swallows them while an action plays out, and
		// COMMAND_MENU hands them to the active hero.
		switch (state) {
		case IDLE:
			break;
		case HERO_COMMAND:
			onHeroCommand(keyCode, action);
			break;
		case TARGET_SELECT:
			onSelectTarget(keyCode, action);
			break;
		case ENEMY_SELECT:
			onSelectEnemy(keyCode, action);
			break;
		case DEAD_HERO_SELECT:
			onSelectDeadHero(keyCode, action);
			break;
		case COMMAND_MENU:
			heroes[heroIndexes[activeHero]].keyPressed(keyCode, action);
			break;
		default:
			break;
		}
	}

	/**
	 * Field order here must match loadGame exactly, and array lengths are not stored, so they
	 * must not change between saves. heroData column 0, the party flag, is neither written nor
	 * read.
	 */
	public final void saveGame(DataOutputStream os) {
		try {
			os.writeBoolean (MenuScreen.introFinished);
			// Hero names are written in full, and loadGame writes them back into
			// GameData.heroNames.
			for (int i = 0; i < GameData.heroNames.length; ++i) {
				os.writeUTF(GameData.heroNames[i]);
			}
			os.writeBoolean(MenuScreen.stageUnlockedAll);
			os.writeInt (MenuScreen.unlockedStages);
			for(int i=0;i<MenuScreen.savedValues.length;i++)
				os.writeInt(MenuScreen.savedValues[i]);
			for(int i=0;i<MenuScreen.heroData.length;i++)
				for(int j=1; j<MenuScreen.heroData[i].length; j++)
					os.writeInt(MenuScreen.heroData[i][j]);
		} catch (IOException e) {
			// An IOException is only printed, so the stream may hold a partial record.
			e.printStackTrace();
		}
	}

	/**
	 * Writes the same layout as saveGame, so loadGame can read either stream.
	 */
	public final void saveSnapshot(DataOutputStream out) {
		try {
			out.writeBoolean (MenuScreen.introFinished);
			for (int i = 0; i < GameData.heroNames.length; ++i) {
				out.writeUTF(GameData.heroNames[i]);
			}
			out.writeBoolean(MenuScreen.stageUnlockedAll);
			out.writeInt (MenuScreen.unlockedStages);
			for(int i=0;i<MenuScreen.savedValues.length;i++)
				out.writeInt(MenuScreen.savedValues[i]);
			for(int i=0;i<MenuScreen.heroData.length;i++)
				for(int j=1; j<MenuScreen.heroData[i].length; j++)
					out.writeInt(MenuScreen.heroData[i][j]);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads in saveGame's order. On an IOException the fields read so far keep their new values
	 * and the rest keep their old ones.
	 */
	public final void loadGame(DataInputStream in) {
		try {
			// Every value read overwrites a MenuScreen or GameData static directly. No check is
			// made that the stream holds a record of this layout.
			MenuScreen.introFinished = in.readBoolean();
			for (int i = 0; i < GameData.heroNames.length; ++i) {
				GameData.heroNames[i] = in.readUTF();
			}
			MenuScreen.stageUnlockedAll = in.readBoolean();
			MenuScreen.unlockedStages = in.readInt ();
			for(int i=0;i<MenuScreen.savedValues.length;i++)
				MenuScreen.savedValues[i] = in.readInt();
			for(int i=0;i<MenuScreen.heroData.length;i++)
				for(int j=1; j<MenuScreen.heroData[i].length; j++)
					MenuScreen.heroData[i][j] = in.readInt();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * shadowImage is loaded by the loading step at 80% and cleared by release, so this is only
	 * valid between those two points.
	 */
	public final void drawShadow(Graphics g, int destX, int destY)
	{
		GraphicsUtil.drawRegion(g, shadowImage, 0, 0, shadowImage.getWidth(),
				shadowImage.getHeight(), destX, destY, Graphics.VCENTER | Graphics.HCENTER);
	}

	public final void release()
	{
		// Frees the map and the battle, then clears heroData column 0 on every row, so the party
		// is empty until those flags are set again.
		if (battle != null) {
			battle.release();
			battle = null;
		}
		releaseBattle();
		for (int i = 0; i < MenuScreen.heroData.length; i++) {
			if (MenuScreen.heroData[i][0] == 1) {
				MenuScreen.heroData[i][0] = 0;
			}
		}
		shadowImage = null;
		// The shadow image and the selected stats hero are reset too, so a later load starts from
		// hero 0.
		MenuScreen.heroIndex = 0;
	}

	private void suspendMap()
	{
		if (battle != null)
			battle.suspend();
	}

	private void releaseBattle()
	{
		// Also clears the shared panelFrame, so the menus and result screens reload it on their
		// next entry. Both static death counters are zeroed so the next fight starts counting from
		// none.
		fightBackImage = null;
		frameImage = null;
		cursorImage = null;
		numberImage = null;
		directionImage = null;
		immunityImage = null;
		hpImage = null;
		if (heroes != null) {
			for (int i = 0; i < heroes.length; i++) {
				if (heroes[i] == null)
					continue;
				heroes[i].release();
				heroes[i] = null;
			}
			heroes = null;
		}
		if (units != null) {
			for (int i = 0; i < units.length; i++) {
				if (units[i] == null)
					continue;
				units[i].release();
				units[i] = null;
			}
			units = null;
		}
		if (heroImages != null) {
			for (int i = 0; i < heroImages.length; i++) {
				heroImages[i] = null;
			}
			heroImages = null;
		}
		if (unitImages != null) {
			for (int i = 0; i < unitImages.length; i++) {
				unitImages[i] = null;
			}
			unitImages = null;
		}
		MenuScreen.panelFrame = null;
		Unit.deadCount = 0;
		Hero.deadCount = 0;
	}
	
	/**
	 * 功能：分步加载地形和关卡信息
	 */
	private void runLoadingStep()
	{
		try {
			// Each call does one loading step and raises progress, so the splash can show each
			// stage. Progress stages: 10 and 15 only advance; 35 creates the BattleField; 60 loads
			// and builds the map; 70 loads tiles and objects; 80 loads the shadow; 90 draws the
			// background and sets the camera; then finishLoading brings it to 100. The next call
			// at 100 drops the splash and enters map state 33, and any value above 100 does
			// nothing.
			if (engine.splash.progress > 100)
				return;
			if (engine.splash.progress < 10) {
				engine.splash.progress = 10;
			} else if (engine.splash.progress < 15) {
				engine.splash.progress = 15;
			} else if (engine.splash.progress < 35) {
				battle = new BattleField(this, MenuScreen.stageIndex, 240,
						320);
				engine.splash.progress = 35;
			} else if (engine.splash.progress < 60) {
				battle.loadMap(
						GameData.maps[battle.mapIndex][0]);//load lvl data
				battle.initMap();
				engine.splash.progress = 60;
			} else if (engine.splash.progress < 70) {
				battle.loadTiles();
				battle.loadObjects();
				engine.splash.progress = 70;
			} else if (engine.splash.progress < 80) {
				shadowImage=GraphicsUtil.loadImage("shadow");
				engine.splash.progress = 80;
			} else if (engine.splash.progress < 90) {
				battle.mapImage = GraphicsUtil.loadImage(GameData.maps[battle.mapIndex][1]);
				battle.drawBackground();// draw map into back ground
				battle.initCamera();
				engine.splash.progress = 90;
			} else {
				if (engine.splash.progress >= 100) {
					engine.splash = null;
					GameEngine.setState(33);
					return;
				}
				battle.finishLoading();
				engine.splash.progress = 100;
			}
		}
		catch (Exception ex) {
			// The exception is only printed. Progress did not advance, so the same step runs again
			// on the next frame.
			ex.printStackTrace ();
		}
	}
}
