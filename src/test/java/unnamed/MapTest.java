package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The world map as a player drives it: each test loads a chapter (42) with hero 0 in the party and
 * starts on its map (33).
 */
public class MapTest
{
  private static BattleScreen screen;

  /** Loads chapter through state 42 and returns the map once it shows. */
  private static BattleField toMap(int chapter) throws Exception
  {
    Phone.start();
    MenuScreen.stageIndex = chapter;
    DialogHelper.show(-4, 42, true);
    MenuScreen.heroData[0][0] = 1;
    MenuScreen.heroData[0][1] = 1;
    MenuScreen.ownedCount = 1;
    screen = (BattleScreen) GameEngine.instance.listener;
    frameUntil(33, 20);
    return screen.battle;
  }

  private static void frameUntil(int state, int most)
  {
    for (int i = 0; i < most && Phone.state() != state; i++)
    {
      Phone.frames(1);
    }
    assertEquals(state, Phone.state());
  }

  /** Walks into the placed enemy on tile (15, 7) of chapter 0 (event 2) from its left. */
  private static void fightEnemy2(BattleField map)
  {
    map.player.setPosition(230, 120);
    Phone.press(Phone.RIGHT);
    assertEquals(44, Phone.state());
    assertEquals(2, Encounter.current);
    frameUntil(43, 20);
  }

  /** Victory or defeat screen: a key leads through the transition (46) back to the map. */
  private static void leaveBattle(int resultState)
  {
    frameUntil(resultState, 100);
    Phone.press(Phone.FIRE);
    if (Phone.state() == 51)
    {
      Phone.press(Phone.FIRE);
    }
    assertEquals(46, Phone.state());
    frameUntil(33, 20);
  }

  @Test
  public void loadingShowsProgressThenTheMap() throws Exception
  {
    Phone.start();
    MenuScreen.stageIndex = 0;
    DialogHelper.show(-4, 42, true);
    int last = 0;
    int steps = 0;
    while (Phone.state() == 42 && steps < 20)
    {
      Phone.frames(1);
      if (GameEngine.instance.splash != null)
      {
        assertTrue(GameEngine.instance.splash.progress > last);
        last = GameEngine.instance.splash.progress;
      }
      steps++;
    }
    assertEquals(100, last);
    assertEquals(33, Phone.state());
    assertNull(GameEngine.instance.splash);
    BattleField map = ((BattleScreen) GameEngine.instance.listener).battle;
    assertEquals(6, map.events.length);
    assertEquals(GameData.spawnPoints[0][0], map.player.x);
    assertEquals(GameData.spawnPoints[0][1], map.player.y);
  }

  /** Arrows walk, walls stop the walk, the view follows the player inside the map. */
  @Test
  public void arrowsWalkWallsBlockAndTheViewFollows() throws Exception
  {
    BattleField map = toMap(0);
    Phone.press(Phone.UP, 3);
    assertEquals(22, map.player.y);
    Phone.press(Phone.RIGHT, 15);
    assertEquals(160, map.player.x);
    assertEquals(40, map.cameraX);
    Phone.press(Phone.RIGHT, 20);
    assertEquals(298, map.player.x);
    assertEquals(80, map.cameraX);
    assertEquals(0, map.cameraY);
  }

  /** A won battle against a placed enemy returns to the map as it was left, without that enemy. */
  @Test
  public void placedEnemyIsFoughtAndGoneAfterVictory() throws Exception
  {
    BattleField map = toMap(0);
    fightEnemy2(map);
    assertEquals(1, screen.tokenCount);
    for (int i = 0; i < screen.units.length; i++)
    {
      Unit u = screen.units[i];
      u.takeDamage(u.hp);
      u.hp = 0;
      u.setAnimation((byte) 4);
    }
    leaveBattle(39);
    assertNull(map.events[2]);
    assertNotNull(map.events[5]);
    assertEquals(234, map.player.x);
    assertEquals(120, map.player.y);
  }

  /** Fights the present event of that type and wins; returns its index. */
  private static int beat(BattleField map, int type)
  {
    Encounter.current = map.findEvent((byte) type);
    GameEngine.setState(44);
    frameUntil(43, 20);
    for (int i = 0; i < screen.units.length; i++)
    {
      screen.units[i].takeDamage(screen.units[i].hp);
      screen.units[i].setAnimation((byte) 4);
    }
    frameUntil(39, 100);
    return Encounter.current;
  }

  /** A chapter's boss opens the next stage, and the story leads to stage select with it. */
  @Test
  public void chapterBossOpensTheNextStageThroughTheStory() throws Exception
  {
    MenuScreen.unlockedStages = 1;
    BattleField map = toMap(0);
    beat(map, 0);
    assertEquals(2, MenuScreen.unlockedStages);
    Phone.press(Phone.FIRE);
    if (Phone.state() == 51)
    {
      Phone.press(Phone.FIRE);
    }
    assertEquals(18, Phone.state());
    assertTrue(GameEngine.instance.listener instanceof MenuScreen);
    for (int i = 0; i < 20 && Phone.state() != 8; i++)
    {
      Phone.press(Phone.FIRE);
    }
    assertEquals(8, Phone.state());
    assertEquals(1, MenuScreen.stageIndex);
  }

  /**
   * The last chapter's pair 28 and 29 is fought together, and both leave the map; another enemy
   * there leads back to the map.
   */
  @Test
  public void finalPairIsFoughtTogether() throws Exception
  {
    BattleField map = toMap(5);
    beat(map, 25);
    leaveBattle(39);
    assertFalse(MenuScreen.stageUnlockedAll);
    int first = beat(map, 29);
    assertEquals(2, screen.units.length);
    assertEquals(28, screen.units[0].type);
    assertEquals(29, screen.units[1].type);
    assertNull(map.events[first]);
    assertEquals(-1, map.findEvent((byte) 28));
    assertTrue(MenuScreen.stageUnlockedAll);
  }

  /** Walking about a random-encounter place starts a battle against its enemies sooner or later. */
  @Test
  public void randomEncounterPlaceStartsABattle() throws Exception
  {
    BattleField map = toMap(0);
    map.player.setPosition(40, 152);
    for (int i = 0; i < 300 && Phone.state() == 33; i++)
    {
      Phone.press((i / 6) % 2 == 0 ? Phone.RIGHT : Phone.LEFT);
    }
    assertEquals(44, Phone.state());
    assertEquals(0, Encounter.current);
    assertFalse(map.events[0].fixed);
    frameUntil(43, 20);
    assertEquals(0, screen.tokenCount);
    assertTrue(screen.units.length >= 2);
  }

  /** After a defeat the player stands at the chapter's spawn point. */
  @Test
  public void defeatReturnsToTheSpawnPoint() throws Exception
  {
    BattleField map = toMap(0);
    fightEnemy2(map);
    for (int i = 0; i < screen.heroes.length; i++)
    {
      screen.heroes[i].hp = 0;
      screen.heroes[i].dead = true;
      Hero.deadCount++;
    }
    Phone.press(AppConfig.rightSoftKey);
    leaveBattle(40);
    assertEquals(GameData.spawnPoints[0][0], map.player.x);
    assertEquals(GameData.spawnPoints[0][1], map.player.y);
    assertNotNull(map.events[2]);
  }

  /** Left soft key: continue, heroes (stats, equipment, saved), sound, help, title menu. */
  @Test
  public void inGameMenu() throws Exception
  {
    toMap(0);
    Phone.press(AppConfig.leftSoftKey);
    assertEquals(34, Phone.state());
    Phone.press(Phone.FIRE);
    assertEquals(33, Phone.state());
    Phone.press(AppConfig.leftSoftKey);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    assertEquals(9, Phone.state());
    Phone.press(Phone.FIRE);
    assertEquals(11, Phone.state());
    Phone.press(Phone.DOWN, 5);
    Phone.press(AppConfig.leftSoftKey);
    assertEquals(16, Phone.state());
    Phone.press(AppConfig.rightSoftKey);
    assertEquals(11, Phone.state());
    MenuScreen.heroData[0][3] = 66;
    Phone.press(AppConfig.rightSoftKey);
    assertEquals(9, Phone.state());
    assertEquals(66, Phone.savedHeroValue(0, 3));
    Phone.press(AppConfig.rightSoftKey);
    assertEquals(34, Phone.state());
    boolean sound = GameEngine.isSoundOn();
    Phone.press(Phone.DOWN, 2);
    Phone.press(Phone.FIRE);
    assertEquals(!sound, GameEngine.isSoundOn());
    Phone.press(Phone.FIRE);
    assertEquals(sound, GameEngine.isSoundOn());
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    assertEquals(36, Phone.state());
    Phone.press(Phone.DOWN, 3);
    Phone.press(Phone.UP);
    Phone.press(AppConfig.rightSoftKey);
    assertEquals(34, Phone.state());
    Phone.press(Phone.DOWN, 4);
    Phone.press(Phone.FIRE);
    assertEquals(2, Phone.state());
    assertTrue(GameEngine.instance.listener instanceof MenuScreen);
  }

  /** Right soft key opens the shop, which returns to the map. */
  @Test
  public void shopOpensFromTheMap() throws Exception
  {
    toMap(0);
    Phone.press(AppConfig.rightSoftKey);
    assertEquals(45, Phone.state());
    Phone.press(Phone.DOWN);
    Phone.press(AppConfig.rightSoftKey);
    assertEquals(33, Phone.state());
  }

  /** Keys 1, 1, 0 load the next chapter; each chapter's map places its boss. */
  @Test
  public void cheatKeysLoadEveryChapterWithItsBoss() throws Exception
  {
    BattleField map = toMap(0);
    byte[] bosses = { 0, 3, 6, 17, 18, 28 };
    for (int chapter = 0; chapter < 6; chapter++)
    {
      assertEquals(chapter, MenuScreen.stageIndex);
      int boss = map.findEvent(bosses[chapter]);
      assertEquals(3, map.events[boss].tokenReward());
      Phone.press('1', 2);
      Phone.press('0');
      assertEquals(42, Phone.state());
      frameUntil(33, 20);
      map = screen.battle;
    }
    assertEquals(0, MenuScreen.stageIndex);
  }

  /** Hiding the game while the map shows opens the in-game menu. */
  @Test
  public void hidingTheGameOpensTheMenu() throws Exception
  {
    toMap(0);
    GameEngine.instance.hideNotify();
    Phone.frames(1);
    assertEquals(34, Phone.state());
  }

  /** Pairs fought together are found by type; removing events leaves the other indexes alone. */
  @Test
  public void removedEventsKeepTheOtherIndexes() throws Exception
  {
    BattleField map = toMap(3);
    int first = map.findEvent((byte) 13);
    int second = map.findEvent((byte) 14);
    int boss = map.findEvent((byte) 17);
    map.removeEvent(first);
    map.removeEvent(second);
    assertEquals(-1, map.findEvent((byte) 13));
    assertEquals(-1, map.findEvent((byte) 14));
    assertEquals(boss, map.findEvent((byte) 17));
    map = toMap(5);
    assertEquals(3, map.events[map.findEvent((byte) 29)].tokenReward());
  }

  /** The wipe is fully closed at exactly one frame, then opens and ends. */
  @Test
  public void transitionIsHalfwayOnce()
  {
    TransitionEffect t = new TransitionEffect();
    int halfway = 0;
    int frames = 0;
    while (t.phase != 2 && frames < 100)
    {
      t.update();
      if (t.isHalfway())
      {
        halfway++;
        assertEquals(1, t.phase);
      }
      frames++;
    }
    assertEquals(1, halfway);
    assertEquals(2, t.phase);
  }
}
