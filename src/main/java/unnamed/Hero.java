package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * One party member in battle: stats from MenuScreen.heroData, energy (of 100, the 耐力 bar) that
 * every attack and skill costs, so a hero acts as often as it lasts in a round, the command menu
 * of the player turn, and the hits taken in the enemy turn. Classes 0..2 (warrior, assassin,
 * archer) fight with strength, 3..5 (healer, taoist, mage) with intellect.
 */
public final class Hero
{
  /** Heroes at 0 hp; BattleScreen sizes its lists with it. */
  public static int deadCount;
  public static int levelSum;
  /** The heal of the last 治疗 (skill 29), which BattleScreen adds to the target. */
  public static int healAmount;
  /** The item chosen (skill 34): 0 revive pill, 1 crit pill, 2 energy dew. */
  public static int targetMode;

  /** Per class, the skill ids of the command menu, in GameData.skillTexts order. */
  private static final byte[][] SKILLS = {
    { 7, 5, 9 }, { 31, 13, 12, 33, 14 }, { 28, 10, 20, 23 }, { 29, 32 }, { 26, 18, 11, 16 },
    { 15, 19, 24, 8 } };
  /** The energy each skill above costs. */
  private static final byte[][] COSTS = {
    { 30, 20, 50 }, { 30, 20, 40, 20, 30 }, { 20, 30, 40, 20 }, { 30, 60 }, { 40, 20, 30, 50 },
    { 30, 40, 40, 50 } };
  /** The energy a normal attack costs. */
  private static final int ATTACK = 20;
  /** Frames a number or a passing effect stays up. */
  private static final int SHOW = 20;

  public byte heroId;
  public int level, exp, skillPoints, tokens, hp, maxHp, energy, attack, x, y;
  /** action: the command being played out (skill id, 1 attack, 0 none); skill: the one chosen. */
  public byte action, skill;
  /**
   * boosted: 牺牲, more attack this round; empowered: skill 16, normal attacks doubled this round;
   * stealthed: no enemy picks this hero this round; alwaysCritical: crit pill, every hit critical
   * this battle; refillEnergy: energy dew, energy refilled every round; fearing: 胆怯, hate counts
   * half.
   */
  public boolean dead, boosted, empowered, stealthed, alwaysCritical, refillEnergy, fearing;
  public status status = new status();
  /** The hero (index in BattleScreen.heroes) who takes the blows meant for this one, -1 none. */
  int guard = -1;
  private final BattleScreen screen;
  private SpriteSheet sprite;
  private int cursor;
  /** A skill without a target waiting for updateCommand. */
  private boolean runPending;
  /** The item waiting for its target, -1 none, and the count it is checked against. */
  private int item = -1;
  private int before;
  private int number;
  private boolean heal;
  private int numberTime;

  public Hero(BattleScreen screen, byte heroId, int slot)
  {
    this.screen = screen;
    this.heroId = heroId;
    int[] d = MenuScreen.heroData[heroId];
    level = d[2];
    exp = d[3];
    skillPoints = d[10];
    tokens = d[19 + MenuScreen.stageIndex];
    maxHp = d[11] + staminaHp(heroId, d[7]);
    hp = maxHp;
    energy = 100;
    attack = 20 + level * 5 + (heroId < 3 ? d[5] : d[8]) * 2;
    x = GameData.unitSlots[BattleScreen.side][slot][0];
    y = GameData.unitSlots[BattleScreen.side][slot][1];
  }

  /** Skill points from the equipped items. */
  public static int pointBonus(byte hero)
  {
    return equipped(hero, 1);
  }

  /** Armour from the equipped items. */
  public static int equipArmour(byte hero)
  {
    return equipped(hero, 0);
  }

  /** Hp from stamina; the warrior gets more. */
  public static int staminaHp(byte hero, int stamina)
  {
    return stamina * (hero == 0 ? 15 : 10);
  }

  private static int equipped(byte hero, int column)
  {
    int sum = 0;
    for (int slot = 0; slot < MenuScreen.itemTable.length; slot++)
    {
      int tier = MenuScreen.heroData[hero][13 + slot];
      if (tier != -1)
      {
        sum += MenuScreen.itemTable[slot][tier][column];
      }
    }
    return sum;
  }

  public String getName()
  {
    return GameData.heroNames[heroId];
  }

  /** Exp for the beaten enemies, by their levels (bosses more), times the hero's exp rate. */
  public int battleExp()
  {
    int sum = 0;
    for (int i = 0; i < screen.units.length; i++)
    {
      if (screen.units[i].isDead())
      {
        sum += screen.units[i].level * (screen.units[i].boss ? 40 : 12);
      }
    }
    return sum * MenuScreen.heroData[heroId][4];
  }

  /** This hero's index in BattleScreen.heroes (the index of Unit.hate). */
  int index()
  {
    int i = 0;
    while (screen.heroes[i] != this)
    {
      i++;
    }
    return i;
  }

  public void setSprite(SpriteSheet sprite)
  {
    this.sprite = sprite;
  }

  /**
   * Plays out a command: 0 stands idle, 13 and 18 are poses held for the round, others play the
   * attack (strength classes) or cast animation once.
   */
  public void setAction(byte action)
  {
    this.action = action;
    if (action == 0)
    {
      sprite.play(SpriteSheet.IDLE, true);
    }
    else
    {
      boolean pose = action == 13 || action == 18;
      sprite.play(heroId < 3 && !pose ? SpriteSheet.ATTACK : SpriteSheet.CAST, pose);
    }
  }

  /** Pays the skill's energy; 5 (嘲讽) puts the target's hate on him. */
  public void useSkill(byte skill)
  {
    for (int i = 0; i < SKILLS[heroId].length; i++)
    {
      if (SKILLS[heroId][i] == skill)
      {
        energy -= COSTS[heroId][i];
      }
    }
    if (skill == 5)
    {
      Unit u = screen.units[screen.unitIndexes[screen.unitCursor]];
      int top = 0;
      for (int i = 0; i < u.hate.length; i++)
      {
        top = Math.max(top, u.hate[i]);
      }
      u.hate[index()] = top + 100;
    }
    else if (skill == 29)
    {
      healAmount = 40 + level * 10 + MenuScreen.heroData[heroId][8] * 3;
    }
  }

  /** 狡辩: every enemy's hate on this hero moves to the hero chosen. */
  public void setFocus(int hero)
  {
    int me = index();
    for (int i = 0; i < screen.units.length; i++)
    {
      int[] h = screen.units[i].hate;
      if (hero != me)
      {
        h[hero] += h[me];
        h[me] = 0;
      }
    }
  }

  /** 转移: the hero chosen takes the blows meant for this one this round. */
  public void setGuard(int hero)
  {
    guard = hero == index() ? -1 : hero;
  }

  /** Shows a number over the hero: a heal ("+") or, with damage, a hit. */
  public void showHeal(int amount, boolean damage)
  {
    number = amount;
    heal = !damage;
    numberTime = SHOW;
  }

  /** Pays the energy of a normal attack. */
  public void prepareAttack()
  {
    energy -= ATTACK;
  }

  /** A blow from an enemy; at 0 hp the hero falls. */
  void hurt(int damage)
  {
    hp -= damage;
    showHeal(damage, true);
    status.set((byte) 22, (byte) 0);
    if (hp > 0)
    {
      sprite.play(SpriteSheet.HIT, false);
      return;
    }
    hp = 0;
    dead = true;
    deadCount++;
    action = 0;
    sprite.play(SpriteSheet.DEAD, false);
  }

  /** Revive pill: back with full hp and energy. */
  public void revive()
  {
    rise(maxHp);
    energy = 100;
  }

  /** 复活 (healer): back with a third of the hp. */
  public void resurrect()
  {
    rise(maxHp / 3);
  }

  private void rise(int amount)
  {
    hp = amount;
    dead = false;
    deadCount--;
    setAction((byte) 0);
  }

  /** Opens the command menu, on the row the player left this round. */
  public void openCommandMenu()
  {
    // The open menu is BattleScreen's COMMAND_MENU sub-state, drawn through paintCommandMenu.
  }

  private int rows()
  {
    return 1 + SKILLS[heroId].length + MenuScreen.ITEM_NAMES.length;
  }

  /** Whether the row can be chosen: enough energy, items left, someone dead to bring back. */
  private boolean enabled(int row)
  {
    int s = row - 1;
    int n = SKILLS[heroId].length;
    if (row == 0)
    {
      return energy >= ATTACK;
    }
    if (s < n)
    {
      return energy >= COSTS[heroId][s] && (SKILLS[heroId][s] != 32 || deadCount > 0);
    }
    return MenuScreen.savedValues[s - n] > 0 && (s - n != 0 || deadCount > 0);
  }

  public void paintCommandMenu(Graphics g)
  {
    int fh = AppConfig.getFont().getHeight();
    int n = SKILLS[heroId].length;
    int w = 120;
    int h = rows() * fh + 8;
    int left = (240 - w) / 2;
    int top = (320 - h) / 2;
    g.setColor(0x202840);
    g.fillRect(left, top, w, h);
    GraphicsUtil.drawBox(g, 0xffffff, left, top, w, h);
    g.setColor(0x8fb643);
    g.fillRect(left + 2, top + 4 + cursor * fh, w - 4, fh);
    for (int i = 0; i < rows(); i++)
    {
      String text;
      if (i == 0)
      {
        text = "\u653b\u51fb " + ATTACK;
      }
      else if (i <= n)
      {
        text = GameData.skillTexts[heroId][(i - 1) * 2] + " " + COSTS[heroId][i - 1];
      }
      else
      {
        text = MenuScreen.ITEM_NAMES[i - 1 - n] + MenuScreen.savedValues[i - 1 - n];
      }
      GraphicsUtil.drawText(g, text, AppConfig.getFont(), 120, top + 4 + i * fh, enabled(i) ? 0xffffff : 0x808080, 0, Graphics.TOP | Graphics.HCENTER);
    }
    GameEngine.drawSoftKeys(g, (byte) 2, (byte) 3);
  }

  /**
   * Up and down move through the menu, OK takes the row: an attack or skill on an enemy goes to
   * the enemy list (state 2), one on a hero to the hero list (3), on a dead hero to that list (4);
   * a skill without a target runs in updateCommand. Back returns to the hero list (1).
   */
  public void keyPressed(int keyCode, int gameAction)
  {
    if (keyCode == AppConfig.rightSoftKey)
    {
      screen.setState(BattleScreen.HERO_COMMAND);
    }
    else if (gameAction == Canvas.UP)
    {
      cursor = (cursor - 1 + rows()) % rows();
    }
    else if (gameAction == Canvas.DOWN)
    {
      cursor = (cursor + 1) % rows();
    }
    else if ((gameAction == Canvas.FIRE || keyCode == AppConfig.leftSoftKey) && enabled(cursor))
    {
      int n = SKILLS[heroId].length;
      if (cursor == 0)
      {
        skill = 1;
        screen.setState(BattleScreen.ENEMY_SELECT);
      }
      else if (cursor <= n)
      {
        skill = SKILLS[heroId][cursor - 1];
        if (skill == 9 || skill == 13 || skill == 18)
        {
          runPending = true;
        }
        else
        {
          screen.setState(skill == 32 ? BattleScreen.DEAD_HERO_SELECT : skill == 11 || skill == 28 || skill == 29 || skill == 33 ? BattleScreen.TARGET_SELECT : BattleScreen.ENEMY_SELECT);
        }
      }
      else
      {
        skill = 34;
        item = targetMode = cursor - 1 - n;
        before = itemCount();
        screen.setState(item == 0 ? BattleScreen.DEAD_HERO_SELECT : BattleScreen.TARGET_SELECT);
      }
    }
  }

  /** What the chosen item changes: dead heroes (revive), heroes with the crit pill or the dew. */
  private int itemCount()
  {
    int c = 0;
    for (int i = 0; i < screen.heroes.length; i++)
    {
      Hero h = screen.heroes[i];
      if (item == 0 ? h.dead : item == 1 ? h.alwaysCritical : h.refillEnergy)
      {
        c++;
      }
    }
    return c;
  }

  /**
   * Runs a skill without a target: 践踏 (9) hits every living enemy, 影遁 (13) hides the hero this
   * round, 牺牲 (18) gives a fifth of the hp for more attack this round.
   */
  public void updateCommand()
  {
    if (!runPending)
    {
      return;
    }
    runPending = false;
    useSkill(skill);
    setAction(skill);
    status.set(skill, (byte) 0);
    if (skill == 9)
    {
      for (int i = 0; i < screen.units.length; i++)
      {
        Unit u = screen.units[i];
        if (!u.isDead())
        {
          u.takeDamage(u.calcDamage(this, attack * 3 / 4));
          u.setAnimation(u.isDead() ? (byte) SpriteSheet.DEAD : (byte) SpriteSheet.HIT);
        }
      }
      screen.setState(BattleScreen.IDLE);
      return;
    }
    if (skill == 13)
    {
      stealthed = true;
    }
    else
    {
      hp = Math.max(1, hp - maxHp / 5);
      boosted = true;
    }
    screen.setState(BattleScreen.HERO_COMMAND);
  }

  /**
   * One frame: the animation, the passing effect and number; a played-out command returns the
   * player turn to the hero list while an enemy stands; an item is paid for once its target list
   * closes having used it.
   */
  public void update()
  {
    sprite.update();
    status.pass(SHOW);
    if (numberTime > 0)
    {
      numberTime--;
    }
    if (!dead && sprite.isDone())
    {
      if (action != 0)
      {
        action = 0;
        if (screen.state == 0 && GameEngine.getState() == 43 && Unit.deadCount < screen.units.length)
        {
          screen.setState(BattleScreen.HERO_COMMAND);
        }
      }
      sprite.play(SpriteSheet.IDLE, true);
    }
    if (item >= 0 && screen.state != 3 && screen.state != 4)
    {
      if (itemCount() != before)
      {
        MenuScreen.savedValues[item]--;
        for (int i = 0; item == 2 && i < screen.heroes.length; i++)
        {
          if (screen.heroes[i].refillEnergy)
          {
            screen.heroes[i].energy = 100;
          }
        }
      }
      item = -1;
    }
  }

  public void paint(Graphics g)
  {
    sprite.paint(g, x, y);
    if (status.id >= 0)
    {
      int cell = screen.frameImage.getWidth() / 8;
      GraphicsUtil.drawRegion(g, screen.frameImage, status.id % 8 * cell, status.id / 8 * cell, cell, cell, x - cell / 2, y - cell / 2, 0);
    }
    if (numberTime > 0)
    {
      int ny = y - 28 - (SHOW - numberTime);
      GraphicsUtil.drawNumber(g, screen.numberImage, number, x, ny, Graphics.BOTTOM | Graphics.HCENTER);
      if (heal)
      {
        int half = Integer.toString(number).length() * screen.numberImage.getWidth() / 24;
        GraphicsUtil.drawNumber(g, screen.numberImage, -1, x - half, ny, Graphics.BOTTOM | Graphics.RIGHT);
      }
    }
  }

  /** The command menu opens on its first row again next round. */
  public void endTurn()
  {
    cursor = 0;
  }

  /** Ends this round's stealth. */
  public void clearBuffs()
  {
    stealthed = false;
  }

  /** Ends this round's 胆怯. */
  public void clearDebuffs()
  {
    fearing = false;
  }

  /** Ends this round's 转移 link. */
  public void resetFlags()
  {
    guard = -1;
  }

  /**
   * Energy back at the end of the round, about two attacks' worth: 40 plus a fifth of spirit,
   * twice as much in formation 1, up to 100; a hero who took the energy dew is refilled.
   */
  public void regenerate()
  {
    if (dead)
    {
      return;
    }
    energy += (40 + MenuScreen.heroData[heroId][9] / 5) * (ProgressData.formation == 1 ? 2 : 1);
    if (energy > 100 || refillEnergy)
    {
      energy = 100;
    }
  }

  public void release()
  {
    sprite = null;
  }
}
