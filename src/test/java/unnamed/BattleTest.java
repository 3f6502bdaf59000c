/*
 * Drives battles by simulated key presses and frames, then checks hero and enemy fields, the
 * battle's sub-state s.state and the counters in MenuScreen.savedValues. Before each test, reset
 * starts the phone and rebuilds heroData from rows copied on the first run, so one test's changes
 * to hero rows do not reach the next. fight loads chapter 0's map, replaces its events with one
 * encounter and waits for battle state 43. menu, targetHero and endTurn then press through the
 * hero menu, the target list and the enemy turn, and hero finds a Hero by id.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Battles driven by keys: the player turn, skills, the enemy turn, results and formations. */
public class BattleTest
{
  /**
   * The heroData rows as the first start left them; static so it outlives each test instance, and
   * only clones of its rows are handed out.
   */
  private static int[][] fresh;
  private BattleScreen s;

  @Before
  public void reset() throws Exception
  {
    Phone.start();
    // Captured only once, so later resets copy these first rows rather than whatever heroData
    // holds when Phone.start returns.
    if (fresh == null)
    {
      fresh = MenuScreen.heroData;
    }
    // Each row is cloned, so a test writes into its own copy and fresh stays unchanged.
    MenuScreen.heroData = new int[6][];
    for (int i = 0; i < 6; i++)
    {
      MenuScreen.heroData[i] = (int[]) fresh[i].clone();
    }
    // All three saved counters start at 2; tests that need fewer energy dews lower the third one
    // before fighting.
    MenuScreen.savedValues = new int[] { 2, 2, 2 };
    // formation is static and some tests change it, so it goes back to 0, the layout without a
    // damage or energy bonus.
    ProgressData.formation = 0;
  }

  /** Loads chapter 0's map, then fights one event of it (a boss if fixed) with the party given. */
  private void fight(boolean fixed, int level, int... party)
  {
    DialogHelper.show(-4, 42, true);
    for (int i = 0; i < party.length; i++)
    {
      // Columns 0 and 1 are set for each party hero: column 0 is what the hero grid toggles to put
      // a hero in the party, and column 1 unlocks the hero.
      MenuScreen.heroData[party[i]][0] = 1;
      MenuScreen.heroData[party[i]][1] = 1;
    }
    MenuScreen.ownedCount = party.length;
    MenuScreen.stageIndex = 0;
    s = (BattleScreen) GameEngine.instance.listener;
    // Waits up to 50 frames for the map (33), so the loaded map's events are in place before they
    // are replaced.
    for (int i = 0; i < 50 && Phone.state() != 33; i++)
    {
      Phone.frames(1);
    }
    // A single encounter at index 0 whose enemy level is the argument given; fixed true makes it a
    // boss fight.
    s.battle.events = new Encounter[] { new Encounter(fixed, (byte) 1, (byte) 0, level, 0, 0, 16, 16, 1) };
    Encounter.current = 0;
    // With Encounter.current pointing at that event, state 44 starts its battle, as walking into
    // an enemy on the map does.
    GameEngine.setState(44);
    for (int i = 0; i < 100 && Phone.state() != 43; i++)
    {
      Phone.frames(1);
    }
    assertEquals(43, Phone.state());
    // Each fight must open with the player's turn menu, sub-state 1.
    assertEquals(1, s.state);
  }

  /** Picks the hero (by id) in the hero list and takes the row given, counted from the menu's cursor. */
  private void menu(int hero, int row)
  {
    // At most five presses: if the hero is not in the party, the loop stops and the hero under the
    // cursor is opened instead.
    for (int i = 0; i < 5 && s.heroes[s.heroIndexes[s.activeHero]].heroId != hero; i++)
    {
      Phone.press(Phone.DOWN);
    }
    Phone.press(Phone.FIRE);
    // press(key, n) presses the key n times, so row 2 means two steps down from where the menu's
    // cursor already stands.
    Phone.press(Phone.DOWN, row);
    Phone.press(Phone.FIRE);
  }

  private void targetHero(int hero)
  {
    // Moves the target cursor over the living heroes until the wanted id is under it.
    for (int i = 0; i < 5 && s.heroes[s.heroIndexes[s.targetHero]].heroId != hero; i++)
    {
      Phone.press(Phone.DOWN);
    }
    Phone.press(Phone.FIRE);
  }

  /** Ends the turn and runs the enemy turn until the player's turn (or a result) comes back. */
  private void endTurn()
  {
    Phone.press(AppConfig.rightSoftKey);
    // Stops when the player's turn comes back (43 with sub-state 1) or on defeat (40); otherwise
    // it runs for at most 2000 frames.
    for (int i = 0; i < 2000 && !(Phone.state() == 43 && s.state == 1) && Phone.state() != 40; i++)
    {
      Phone.frames(1);
    }
  }

  /** Leaves the only enemy at 1 hp and wins the fight with the warrior's attack. */
  private void winWithTheWarriorsAttack()
  {
    // At 1 hp the warrior's first hit kills the only enemy; the extra FIRE confirms the target,
    // and 40 frames later the victory screen (39) must show.
    s.units[0].hp = 1;
    menu(0, 0);
    Phone.press(Phone.FIRE);
    Phone.frames(40);
    assertEquals(39, Phone.state());
  }

  private Hero hero(int id)
  {
    for (int i = 0; i < s.heroes.length; i++)
    {
      if (s.heroes[i].heroId == id)
      {
        return s.heroes[i];
      }
    }
    // null when no hero with that id is in the battle.
    return null;
  }

  @Test
  public void playerTurnMenuLeadsToTargetsAndAttacksWhileEnergyLasts()
  {
    // No energy dew, so the healer's dew row below cannot be taken.
    MenuScreen.savedValues[2] = 0;
    fight(false, 1, 0, 3);
    Hero warrior = hero(0), healer = hero(3);
    menu(0, 2);
    assertEquals(2, s.state);
    // The right soft key backs out of the submenu to sub-state 1 without spending energy.
    Phone.press(AppConfig.rightSoftKey);
    assertEquals(1, s.state);
    assertEquals(100, warrior.energy);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.UP, 2);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.FIRE);
    Unit u = s.units[0];
    int hp = u.hp;
    assertTrue(hp < u.maxHp);
    Phone.frames(20);
    assertEquals(1, s.state);
    // Again this round: the menu reopens on 攻击, and each attack costs 20 energy.
    Phone.press(Phone.FIRE, 3);
    assertTrue(u.hp < hp);
    assertEquals(60, warrior.energy);
    Phone.frames(20);
    // The healer: 复活, the revive pill (nobody dead) and the energy dew (none left) cannot be taken.
    menu(3, 2);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.DOWN, 2);
    Phone.press(Phone.FIRE);
    // Sub-state 5 follows a row that cannot be taken; after moving up to the crit pill the target
    // step (3) opens.
    assertEquals(5, s.state);
    Phone.press(Phone.UP);
    Phone.press(Phone.FIRE);
    assertEquals(3, s.state);
    Phone.press(AppConfig.rightSoftKey);
    // The pill count drops only once a target is chosen, 2 to 1, and taking an item leaves the
    // healer's energy at 100.
    assertEquals(2, MenuScreen.savedValues[1]);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.FIRE);
    targetHero(0);
    assertEquals(1, s.state);
    assertTrue(warrior.alwaysCritical);
    assertEquals(1, MenuScreen.savedValues[1]);
    assertEquals(100, healer.energy);
  }

  @Test
  public void skillsWithoutTargetRunAtOnceAndLastOneRound()
  {
    fight(false, 1, 0, 1, 4);
    Hero warrior = hero(0), assassin = hero(1), taoist = hero(4);
    // Row 3 of the warrior hits every enemy without a target step and costs 50 energy.
    menu(0, 3);
    for (int i = 0; i < s.units.length; i++)
    {
      assertTrue(s.units[i].hp < s.units[i].maxHp);
    }
    assertEquals(50, warrior.energy);
    Phone.frames(20);
    assertEquals(1, s.state);
    menu(1, 2);
    assertTrue(assassin.stealthed);
    assertEquals(13, assassin.action);
    menu(4, 2);
    assertTrue(taoist.boosted);
    // The taoist pays a fifth of max hp: 100 max hp would leave 80.
    assertEquals(taoist.maxHp - taoist.maxHp / 5, taoist.hp);
    endTurn();
    // After one enemy turn the stealth and boost are gone, and the stealthed assassin took no
    // hits.
    assertEquals(assassin.maxHp, assassin.hp);
    assertEquals(0, assassin.action);
    assertFalse(assassin.stealthed);
    assertFalse(taoist.boosted);
  }

  @Test
  public void enemiesAttackInTurnUntilThePartyFalls()
  {
    fight(false, 2, 0);
    Hero warrior = hero(0);
    // Sums each enemy's damageTo on the lone warrior to predict the hp after one enemy turn.
    int expected = warrior.maxHp;
    for (int i = 0; i < s.units.length; i++)
    {
      expected -= s.units[i].damageTo(warrior);
    }
    endTurn();
    assertEquals(43, Phone.state());
    assertEquals(expected, warrior.hp);
    // At 1 hp the next enemy turn kills the only hero, giving defeat (40) and one dead hero.
    warrior.hp = 1;
    endTurn();
    assertEquals(40, Phone.state());
    assertTrue(warrior.dead);
    assertEquals(1, Hero.deadCount);
  }

  @Test
  public void victoryPaysExpTimesRateAndTokens()
  {
    // Rate 2 in column 4: a level 3 boss pays 3 × 40 × 2 = 240 exp, enough for level 2, 10 points
    // and one token.
    MenuScreen.heroData[0][4] = 2;
    fight(true, 3, 0);
    winWithTheWarriorsAttack();
    assertEquals(3 * 40 * 2, MenuScreen.heroData[0][3]);
    assertEquals(2, MenuScreen.heroData[0][2]);
    assertEquals(10, MenuScreen.heroData[0][10]);
    assertEquals(1, MenuScreen.heroData[0][19]);
  }

  @Test
  public void expPastTheLastLevelStepKeepsTheTopLevelAndPoints()
  {
    int top = GameData.levelExp.length - 1;
    // total is the sum of every level step, so total − 1 leaves the hero just short of the last
    // step at the top level.
    int total = 0;
    for (int i = 0; i <= top; i++)
    {
      total += GameData.levelExp[i];
    }
    MenuScreen.heroData[0][2] = top;
    MenuScreen.heroData[0][3] = total - 1;
    MenuScreen.heroData[0][10] = 5;
    fight(true, 3, 0);
    winWithTheWarriorsAttack();
    assertEquals(top, MenuScreen.heroData[0][2]);
    assertEquals(5, MenuScreen.heroData[0][10]);
  }

  @Test
  public void anEarlierSkillEndingAfterTheLastKillLeavesTheListClosed()
  {
    fight(true, 1, 0, 2);
    s.units[0].hp = 1;
    menu(0, 1);
    Phone.press(Phone.FIRE);
    assertEquals(1, s.state);
    menu(2, 0);
    Phone.press(Phone.FIRE);
    // Keeps confirming the menu whenever it reopens, for at most 40 frames; the fight has to reach
    // victory (39) all the same.
    for (int i = 0; i < 40 && Phone.state() == 43; i++)
    {
      if (s.state == 1)
      {
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
      }
      Phone.frames(1);
    }
    assertEquals(39, Phone.state());
  }

  @Test
  public void fivePartyRecoversEnergyFasterInFormationOne()
  {
    ProgressData.formation = 1;
    fight(false, 1, 0, 1, 2, 3, 4);
    // Two 50-energy uses leave the warrior at 0, so the 20-energy attack is refused (sub-state 5).
    menu(0, 3);
    Phone.frames(20);
    menu(0, 0);
    Phone.frames(20);
    // 践踏 twice left no energy, so 攻击 (20) cannot be taken.
    Phone.press(Phone.FIRE);
    Phone.press(Phone.UP, 3);
    Phone.press(Phone.FIRE);
    assertEquals(5, s.state);
    Phone.press(AppConfig.rightSoftKey);
    endTurn();
    // In formation 1 with five heroes the warrior recovers 80 in a round, while hero 1 stays
    // capped at 100.
    assertEquals(80, hero(0).energy);
    assertEquals(100, hero(1).energy);
  }

  @Test
  public void damageFollowsAttackEmpowerCritMarksArmourAndFormation()
  {
    fight(false, 3, 0, 4);
    Hero w = hero(0), taoist = hero(4);
    Unit u = s.units[0];
    // Skill 16, then a normal attack in the same round: double damage.
    menu(4, 4);
    Phone.press(Phone.FIRE);
    Phone.frames(20);
    int hp = u.hp;
    Phone.press(Phone.FIRE);
    Phone.press(Phone.UP, 4);
    Phone.press(Phone.FIRE, 2);
    assertEquals(hp - 2 * (taoist.attack - u.defence), u.hp);
    // The taoist spent 50 on the skill and 20 on the attack: 100 − 50 − 20 = 30.
    assertEquals(30, taoist.energy);
    int d = w.attack - u.defence;
    assertEquals(d, u.calcDamage(w));
    assertEquals(2 * d, u.hate[0]);
    w.alwaysCritical = true;
    // With attack 50 and defence 10: normal 40, critical 2·50 − 10 = 90, marked 75 − 10 = 65,
    // formation 2 60 − 10 = 50.
    assertEquals(2 * w.attack - u.defence, u.calcDamage(w));
    w.alwaysCritical = false;
    u.marked = true;
    assertEquals(w.attack * 3 / 2 - u.defence, u.calcDamage(w));
    u.marked = false;
    ProgressData.formation = 2;
    assertEquals(w.attack * 6 / 5 - u.defence, u.calcDamage(w));
    // The first equipment slot starts with its tier 0 (armour 8).
    assertEquals(u.power * 100 / 108, u.damageTo(w));
    MenuScreen.heroData[0][12] = 50;
    MenuScreen.heroData[0][13] = 4;
    assertEquals(u.power * 100 / 208, u.damageTo(w));
    ProgressData.formation = 3;
    u.disarmed = true;
    assertEquals(u.power / 2 * 100 / 208 * 4 / 5, u.damageTo(w));
  }

  @Test
  public void enemyHitsMostHateSkippingStealthHalvingFearAndTakingGuard()
  {
    fight(true, 1, 0, 1, 4);
    Hero warrior = hero(0), assassin = hero(1), taoist = hero(4);
    menu(4, 3);
    targetHero(0);
    menu(1, 2);
    // Hate puts the assassin first and the taoist second; with the assassin stealthed only the
    // warrior is hurt.
    s.units[0].hate = new int[] { 10, 50, 30 };
    endTurn();
    assertTrue(warrior.hp < warrior.maxHp);
    assertEquals(assassin.maxHp, assassin.hp);
    assertEquals(taoist.maxHp, taoist.hp);
    int hp = warrior.hp;
    menu(1, 4);
    targetHero(1);
    assertTrue(assassin.fearing);
    // While the assassin fears, the taoist is hit and the warrior's hp stays where it was.
    endTurn();
    assertTrue(taoist.hp < taoist.maxHp);
    assertEquals(hp, warrior.hp);
  }

  @Test
  public void stunAndPolymorphStopAnEnemyButNotABoss()
  {
    fight(true, 1, 0, 5);
    menu(0, 1);
    Phone.press(Phone.FIRE);
    menu(5, 2);
    Phone.press(Phone.FIRE);
    // On a boss, stun and slow do not take hold and the unit can still act.
    assertFalse(s.units[0].stunned);
    assertFalse(s.units[0].slowed);
    assertTrue(s.units[0].canAct());
    fight(false, 1, 5);
    Hero mage = hero(5);
    menu(5, 2);
    Phone.press(Phone.FIRE);
    assertTrue(s.units[0].slowed);
    int expected = mage.hp;
    // The slowed first enemy is left out of the sum, since it does not attack this turn.
    for (int i = 1; i < s.units.length; i++)
    {
      expected -= s.units[i].damageTo(mage);
    }
    endTurn();
    assertEquals(expected, mage.hp);
    assertFalse(s.units[0].slowed);
  }

  @Test
  public void bleedTicksThreeTimes()
  {
    fight(true, 1, 2);
    Unit boss = s.units[0];
    menu(2, 2);
    Phone.press(Phone.FIRE);
    Phone.frames(20);
    int hp = boss.hp;
    // Four enemy turns but only three bleed ticks, after which bleeding ends.
    for (int i = 0; i < 4; i++)
    {
      endTurn();
    }
    assertEquals(hp - 3 * boss.bleedDamage, boss.hp);
    assertFalse(boss.bleeding);
  }

  @Test
  public void deadCountsFollowDeathsRevivalAndResurrection()
  {
    fight(false, 1, 0, 3);
    Hero warrior = hero(0), healer = hero(3);
    warrior.hp = 1;
    endTurn();
    assertEquals(1, Hero.deadCount);
    // The dead warrior drops out of heroIndexes, leaving one living hero.
    assertEquals(1, s.heroIndexes.length);
    menu(3, 2);
    Phone.press(Phone.FIRE);
    assertFalse(warrior.dead);
    // Revival gives back a third of max hp and costs the healer 60 energy.
    assertEquals(warrior.maxHp / 3, warrior.hp);
    assertEquals(0, Hero.deadCount);
    assertEquals(40, healer.energy);
    warrior.hp = 1;
    endTurn();
    menu(3, 3);
    Phone.press(Phone.FIRE);
    assertEquals(warrior.maxHp, warrior.hp);
    // The full heal uses one of the first counter's two.
    assertEquals(1, MenuScreen.savedValues[0]);
    for (int i = 0; i < s.units.length; i++)
    {
      s.units[i].hp = 1;
    }
    menu(0, 3);
    assertEquals(s.units.length, Unit.deadCount);
    // Damage to an enemy already dead does not count it dead a second time.
    s.units[0].takeDamage(5);
    assertEquals(s.units.length, Unit.deadCount);
    Phone.frames(40);
    assertEquals(39, Phone.state());
  }

  @Test
  public void energyComesBackWithSpiritAndDewRefillsEveryRound()
  {
    MenuScreen.heroData[0][9] = 25;
    MenuScreen.savedValues[2] = 1;
    fight(true, 1, 0, 4);
    Hero warrior = hero(0);
    menu(0, 0);
    Phone.press(Phone.FIRE);
    Phone.frames(20);
    menu(0, 3);
    Phone.frames(20);
    // Attack 20 and skill 50: 100 − 70 = 30, and the round adds 40 plus spirit 25 / 5, giving 75.
    assertEquals(30, warrior.energy);
    endTurn();
    assertEquals(30 + 40 + 25 / 5, warrior.energy);
    menu(4, 7);
    targetHero(0);
    assertEquals(100, warrior.energy);
    assertEquals(0, MenuScreen.savedValues[2]);
    menu(0, 3); // the round end put the menu back on its first row
    Phone.frames(20);
    assertEquals(50, warrior.energy);
    endTurn();
    // Without the dew the round would give 50 + 45 = 95; 100 shows its refill at the round's end.
    assertEquals(100, warrior.energy);
  }
}
