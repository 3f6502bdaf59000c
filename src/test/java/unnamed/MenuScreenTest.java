/*
 * Drives the title menu, story, stage select, hero grid, stats and save record through key
 * presses, checking the state the phone reaches after each step. Each test starts the phone and
 * opens the title menu (2), with one stage unlocked; toHeroGrid continues from there through the
 * story (10) and stage select (8) to the hero grid (9). readStory pages the story with FIRE until
 * stage select shows. The refusal states (12, 14, 15, 64) are each closed with a key that leaves
 * the choice undone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The title-menu side as a player drives it: each test starts from the title menu (state 2).
 */
public class MenuScreenTest
{
  private static void toTitleMenu() throws Exception
  {
    Phone.start();
    DialogHelper.show(-3, 2, true);
    // Set after the menu opens, so stage select offers only the first stage unless a test raises
    // it.
    MenuScreen.unlockedStages = 1;
  }

  /** From the title menu through "continue" to the hero grid, with hero 0 unlocked. */
  private static void toHeroGrid() throws Exception
  {
    toTitleMenu();
    // With the intro marked done, FIRE on the first entry goes straight to the story rather than
    // the intro (19).
    MenuScreen.introFinished = true;
    MenuScreen.heroData[0][1] = 1;
    Phone.press(Phone.FIRE);
    readStory();
    Phone.press(Phone.FIRE);
    assertEquals(9, Phone.state());
  }

  @Test
  public void soundQuestionThenTitleMenuTogglesSound() throws Exception
  {
    Phone.start();
    DialogHelper.show(-3, 17, true);
    // Declining the sound question leads to the title menu with sound off.
    Phone.press(AppConfig.rightSoftKey);
    assertEquals(2, Phone.state());
    assertFalse(GameEngine.isSoundOn());
    // The sound entry is the second of five; left wraps from the first to the last.
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.FIRE);
    assertTrue(GameEngine.isSoundOn());
    // Two lefts from the sound entry reach the first entry, then wrap to the last, which opens the
    // exit question (6).
    Phone.press(Phone.LEFT, 2);
    Phone.press(Phone.FIRE);
    assertEquals(6, Phone.state());
    Phone.press(AppConfig.rightSoftKey);
    assertEquals(2, Phone.state());
  }

  @Test
  public void helpScrollsAndAboutReturns() throws Exception
  {
    toTitleMenu();
    Phone.press(Phone.RIGHT, 2);
    Phone.press(Phone.FIRE);
    assertEquals(4, Phone.state());
    Phone.press(Phone.DOWN, 2);
    Phone.press(Phone.UP);
    Phone.press(AppConfig.rightSoftKey);
    assertEquals(2, Phone.state());
    // The title menu keeps its cursor, so one more right from help reaches about (5).
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.FIRE);
    assertEquals(5, Phone.state());
    Phone.press(AppConfig.rightSoftKey);
    assertEquals(2, Phone.state());
  }

  /** The intro runs once; its end is saved, and the story leads to stage select. */
  @Test
  public void introIsShownOnceThenStoryLeadsToStageSelect() throws Exception
  {
    toTitleMenu();
    MenuScreen.introFinished = false;
    Phone.press(Phone.FIRE);
    assertEquals(19, Phone.state());
    // After 30 frames, 14 presses page through the intro to the story.
    Phone.frames(30);
    Phone.press(Phone.FIRE, 14);
    assertEquals(10, Phone.state());
    assertTrue(MenuScreen.introFinished);
    // The intro's end is the boolean the saved record starts with.
    assertTrue(Phone.record().readBoolean());
    readStory();
    Phone.press(AppConfig.rightSoftKey);
    Phone.press(Phone.FIRE);
    assertEquals(10, Phone.state());
  }

  @Test
  public void stageSelectRefusesAStageNoHeroHasTheLevelFor() throws Exception
  {
    toTitleMenu();
    MenuScreen.introFinished = true;
    MenuScreen.unlockedStages = 3;
    Phone.press(Phone.FIRE);
    readStory();
    // Stage select opens on the last unlocked stage, index 2 of 3.
    assertEquals(2, MenuScreen.stageIndex);
    Phone.press(Phone.FIRE);
    assertEquals(14, Phone.state());
    Phone.press(Phone.FIRE);
    assertEquals(8, Phone.state());
    // DOWN from the last stage wraps to stage 0, which hero 0's level allows.
    Phone.press(Phone.DOWN);
    assertEquals(0, MenuScreen.stageIndex);
    Phone.press(Phone.FIRE);
    assertEquals(9, Phone.state());
  }

  /** Locked and too-low heroes are refused, a sixth is refused, and a party goes to battle. */
  @Test
  public void heroGridBuildsThePartyAndStartsTheBattle() throws Exception
  {
    toHeroGrid();
    Phone.press(AppConfig.rightSoftKey);
    readStory();
    Phone.press(Phone.FIRE);
    MenuScreen.heroData[1][1] = 1;
    Phone.press(Phone.FIRE);
    assertEquals(1, MenuScreen.heroData[0][0]);
    Phone.press(Phone.FIRE);
    assertEquals(0, MenuScreen.heroData[0][0]);
    Phone.press(Phone.FIRE);
    // DOWN moves the cursor from hero 0 to hero 3, a row of three heroes.
    Phone.press(Phone.DOWN);
    assertEquals(3, MenuScreen.heroIndex);
    MenuScreen.heroData[3][1] = 0;
    Phone.press(Phone.FIRE);
    // Locking hero 3 after moving onto it makes FIRE show the refusal (64).
    assertEquals(64, Phone.state());
    Phone.press(AppConfig.rightSoftKey);
    assertEquals(0, MenuScreen.heroData[3][0]);
    Phone.press(Phone.UP);
    Phone.press(Phone.RIGHT);
    // Level 0 in column 2 is refused (12); at level 1 the hero joins.
    MenuScreen.heroData[1][2] = 0;
    Phone.press(Phone.FIRE);
    assertEquals(12, Phone.state());
    Phone.press(Phone.FIRE);
    MenuScreen.heroData[1][2] = 1;
    Phone.press(Phone.FIRE);
    assertEquals(1, MenuScreen.heroData[1][0]);
    // The exp written here must reach the record when the battle starts.
    MenuScreen.heroData[1][3] = 55;

    Phone.press(AppConfig.rightSoftKey);
    assertEquals(42, Phone.state());
    assertTrue(GameEngine.instance.listener instanceof BattleScreen);
    assertEquals(2, MenuScreen.ownedCount);
    assertEquals(55, Phone.savedHeroValue(1, 3));
  }

  @Test
  public void fivePartyMembersChooseAFormationAndASixthIsRefused() throws Exception
  {
    toHeroGrid();
    for (int i = 0; i < 6; i++)
    {
      MenuScreen.heroData[i][1] = 1;
    }
    for (int i = 0; i < 5; i++)
    {
      Phone.press(Phone.FIRE);
      Phone.press(Phone.RIGHT);
    }
    // A sixth hero is refused (15) and stays out of the party.
    Phone.press(Phone.FIRE);
    assertEquals(15, Phone.state());
    Phone.press(Phone.FIRE);
    assertEquals(0, MenuScreen.heroData[5][0]);
    Phone.press(AppConfig.rightSoftKey);
    assertEquals(13, Phone.state());
    // The third formation choice sets formation 3 and starts loading (42).
    Phone.press(Phone.DOWN, 2);
    Phone.press(Phone.FIRE);
    assertEquals(3, ProgressData.formation);
    assertEquals(42, Phone.state());
  }

  /** Holding right moves points every frame until release; OK on a slot opens the upgrade. */
  @Test
  public void heroStatsMovePointsAndUpgradeEquipment() throws Exception
  {
    toHeroGrid();
    MenuScreen.heroData[0][5] = 0;
    MenuScreen.heroData[0][10] = 10;
    MenuScreen.heroData[0][19] = 4;
    Phone.press('*');
    assertEquals(11, Phone.state());
    // Holding right for four frames moves four points from column 10 into column 5 (10 → 6, 0 →
    // 4); the three frames after release move none.
    GameEngine.instance.keyPressed(Phone.RIGHT);
    Phone.frames(4);
    GameEngine.instance.keyReleased(Phone.RIGHT);
    Phone.frames(3);
    assertEquals(4, MenuScreen.heroData[0][5]);
    assertEquals(6, MenuScreen.heroData[0][10]);
    Phone.press(Phone.LEFT);
    assertEquals(3, MenuScreen.heroData[0][5]);

    Phone.press(Phone.UP);
    assertEquals(11, MenuScreen.rowIndex);
    Phone.press(Phone.RIGHT);
    assertEquals(1, MenuScreen.costIndex);
    Phone.press(Phone.UP, 3);
    Phone.press(Phone.RIGHT);
    assertEquals(6, MenuScreen.rowIndex);
    Phone.press(AppConfig.leftSoftKey);
    assertEquals(16, Phone.state());
    Phone.press(Phone.DOWN);
    Phone.press(AppConfig.leftSoftKey);
    // DOWN then the left soft key clears slot 14 to −1; after UP the left soft key sets it to 0
    // and takes 3 tokens, 4 to 1.
    assertEquals(-1, MenuScreen.heroData[0][14]);
    Phone.press(Phone.UP);
    Phone.press(AppConfig.leftSoftKey);
    assertEquals(0, MenuScreen.heroData[0][14]);
    assertEquals(1, MenuScreen.heroData[0][19]);
    Phone.press(AppConfig.leftSoftKey);
    // A second press leaves the tokens at 1.
    assertEquals(1, MenuScreen.heroData[0][19]);
    Phone.press(AppConfig.rightSoftKey);
    assertEquals(11, Phone.state());
    Phone.press(AppConfig.rightSoftKey);
    assertEquals(9, Phone.state());
  }

  /** The record either screen writes is read back by the start. */
  @Test
  public void savedRecordIsReadBackAtTheNextStart() throws Exception
  {
    toTitleMenu();
    MenuScreen.unlockedStages = 4;
    MenuScreen.savedValues[1] = 9;
    MenuScreen.heroData[5][3] = 777;
    GameEngine.save("sanguoflash");
    MenuScreen.unlockedStages = 1;
    MenuScreen.savedValues[1] = 0;
    MenuScreen.heroData[5][3] = 0;
    // Closing and dropping the store makes initStore open it again and read the saved values back.
    GameEngine.instance.store.closeRecordStore();
    GameEngine.instance.store = null;
    GameEngine.initStore("sanguoflash", 768);
    assertEquals(4, MenuScreen.unlockedStages);
    assertEquals(9, MenuScreen.savedValues[1]);
    assertEquals(777, MenuScreen.heroData[5][3]);
  }

  /** Pages through the story dialog (10) to stage select (8). */
  private static void readStory()
  {
    assertEquals(10, Phone.state());
    // At most ten pages; the story must end on stage select.
    for (int i = 0; i < 10 && Phone.state() == 10; i++)
    {
      Phone.press(Phone.FIRE);
    }
    assertEquals(8, Phone.state());
  }
}
