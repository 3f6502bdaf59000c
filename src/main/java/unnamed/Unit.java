package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One enemy in battle. Its hp, attack and defence come from its type and level (a boss is
 * stronger); hate holds, per hero (index in BattleScreen.heroes), how much that hero angered it,
 * and in the enemy turn it attacks the hero with the most.
 */
public final class Unit
{
  /** Units whose hp has reached 0; BattleScreen sizes its lists with it. */
  public static int deadCount;
  /** Set when the acting unit is done, so that BattleScreen picks the next one. */
  public static boolean turnPending;

  /** Frames a damage number or the immunity mark stays up. */
  private static final int SHOW = 20;

  public byte type, kind;
  public int hp, maxHp, x, y;
  public boolean boss;
  public status status = new status();
  public int[] hate;
  public boolean burning, bleeding, stunned, disarmed, marked, slowed, cursed, controlled, sapped;
  public int burnDamage, burnTurns, bleedDamage, bleedTurns;
  int level;
  int power;
  int defence;
  private final BattleScreen screen;
  private SpriteSheet sprite;
  /** -1 none, 0 starting, 1 stopped (defeat), 2 attack playing, 3 hit shown. */
  private int attackState = -1;
  private boolean acted;
  private Hero target;
  private int timer;
  private int number;
  private int numberTime;
  private int immuneTime;

  public Unit(BattleScreen screen, byte type, byte kind, int level, int x, int y, boolean boss)
  {
    this.screen = screen;
    this.type = type;
    this.kind = kind;
    this.level = level;
    this.x = x;
    this.y = y;
    this.boss = boss;
    int scale = boss ? 3 : 1;
    maxHp = (60 + level * 40 + type * 10) * scale;
    hp = maxHp;
    power = (10 + level * 6 + type * 2) * (boss ? 2 : 1);
    defence = level * 2 * scale;
    hate = new int[screen.heroes.length];
  }

  /** The damage of a normal attack of the hero. */
  public int calcDamage(Hero hero)
  {
    return calcDamage(hero, hero.attack);
  }

  /**
   * The damage of a blow of strength base by the hero: raised by the hero's sacrifice (boosted)
   * and formation 2, doubled on a crit (chance from agility, always with the crit pill), raised
   * on a marked or cursed enemy, less the defence. Adds it to the hero's hate, twice for a
   * warrior.
   */
  public int calcDamage(Hero hero, int base)
  {
    int d = base;
    if (hero.boosted)
    {
      d = d * 3 / 2;
    }
    if (ProgressData.formation == 2)
    {
      d = d * 6 / 5;
    }
    int agility = MenuScreen.heroData[hero.heroId][6];
    if (hero.alwaysCritical || GraphicsUtil.random(1, 100) <= agility * 100 / (agility + 100))
    {
      d *= 2;
    }
    if (marked)
    {
      d = d * 3 / 2;
    }
    if (cursed)
    {
      d = d * 5 / 4;
    }
    d -= defence;
    if (d < 1)
    {
      d = 1;
    }
    hate[hero.index()] += hero.heroId == 0 ? d * 2 : d;
    return d;
  }

  /** Loses hp and shows the number; a sapped enemy wakes up. Counted dead once, at 0. */
  public void takeDamage(int damage)
  {
    boolean alive = hp > 0;
    hp -= damage;
    number = damage;
    numberTime = SHOW;
    sapped = false;
    if (hp <= 0)
    {
      hp = 0;
      if (alive)
      {
        deadCount++;
      }
    }
  }

  /** Flinches from a skill. */
  public void onHit()
  {
    setAnimation((byte) SpriteSheet.HIT);
  }

  /** Shows image "mianyi" for a moment: a boss shrugs off stun and control. */
  public void showImmune()
  {
    immuneTime = SHOW;
  }

  /** Plays 1 attack, 2 hit or 4 death (which then holds its last frame). */
  public void setAnimation(byte animation)
  {
    sprite.play(animation, animation == SpriteSheet.IDLE);
  }

  /** False while an attack, hit or death animation plays. */
  public boolean isIdle()
  {
    return sprite.anim == SpriteSheet.IDLE || sprite.isDone();
  }

  public boolean isDead()
  {
    return hp <= 0;
  }

  /** Alive, not yet acted this round, and not stunned, sapped, controlled or slowed. */
  public boolean canAct()
  {
    return !isDead() && !acted && !stunned && !sapped && !controlled && !slowed;
  }

  /** -1 resets, 0 starts this unit's attack, 1 stops it (defeat). */
  public void setAttackState(byte state)
  {
    attackState = state;
    if (state == 0)
    {
      acted = true;
    }
  }

  /**
   * One frame of the attack: pick the hero with the most hate (not dead or stealthed, a fearing
   * hero counts half; a taoist's guard takes the blow for him), play the attack, deal the damage
   * (less for armour, formation 3, disarmed), wait for the number, then hand over the turn.
   */
  public void updateAttack()
  {
    if (attackState == 0)
    {
      target = null;
      int best = -1;
      for (int i = 0; i < screen.heroes.length; i++)
      {
        Hero h = screen.heroes[i];
        int v = h.fearing ? hate[i] / 2 : hate[i];
        if (!h.dead && !h.stealthed && v > best)
        {
          best = v;
          target = h;
        }
      }
      if (target == null)
      {
        finish();
        return;
      }
      if (target.guard >= 0 && !screen.heroes[target.guard].dead)
      {
        target = screen.heroes[target.guard];
      }
      setAnimation((byte) SpriteSheet.ATTACK);
      attackState = 2;
    }
    else if (attackState == 2 && isIdle())
    {
      target.hurt(damageTo(target));
      attackState = 3;
      timer = 0;
    }
    else if (attackState == 3 && ++timer >= SHOW)
    {
      finish();
    }
  }

  /** The damage of this unit's attack on the hero. */
  int damageTo(Hero hero)
  {
    int d = disarmed ? power / 2 : power;
    d = d * 100 / (100 + MenuScreen.heroData[hero.heroId][12] + Hero.equipArmour(hero.heroId));
    if (ProgressData.formation == 3)
    {
      d = d * 4 / 5;
    }
    return d < 1 ? 1 : d;
  }

  private void finish()
  {
    attackState = -1;
    turnPending = true;
  }

  /** The round is over: may act again; the slow mark goes, a sapped enemy keeps its mark. */
  public void resetTurn()
  {
    acted = false;
    if (status.id == 19)
    {
      status.set((byte) -1, (byte) -1);
    }
    if (sapped)
    {
      status.set((byte) 37, (byte) 0);
    }
  }

  public void update()
  {
    sprite.update();
    if (sprite.anim != SpriteSheet.IDLE && sprite.anim != SpriteSheet.DEAD && sprite.isDone())
    {
      sprite.play(SpriteSheet.IDLE, true);
    }
    if (numberTime > 0)
    {
      numberTime--;
    }
    if (immuneTime > 0)
    {
      immuneTime--;
    }
  }

  public void paint(Graphics g)
  {
    sprite.paint(g, x, y);
    if (status.id >= 0 && !isDead())
    {
      int cell = screen.frameImage.getWidth() / 8;
      GraphicsUtil.drawRegion(g, screen.frameImage, status.id % 8 * cell, status.id / 8 * cell, cell, cell, x - cell / 2, y - cell / 2, 0);
    }
    if (immuneTime > 0)
    {
      GraphicsUtil.drawRegion(g, screen.immunityImage, 0, 0, screen.immunityImage.getWidth(), screen.immunityImage.getHeight(), x, y - 28, Graphics.BOTTOM | Graphics.HCENTER);
    }
    if (numberTime > 0)
    {
      GraphicsUtil.drawNumber(g, screen.numberImage, number, x, y - 28 - (SHOW - numberTime), Graphics.BOTTOM | Graphics.HCENTER);
    }
  }

  public void setSprite(SpriteSheet sprite)
  {
    this.sprite = sprite;
  }

  public void release()
  {
    sprite = null;
    target = null;
  }
}
