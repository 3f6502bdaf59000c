package unnamed;

import javax.microedition.lcdui.Graphics;

/** STUB: one enemy in battle. */
public final class Unit
{
  public static int deadCount;
  public static boolean turnPending;

  public byte type, kind;
  public int hp, maxHp, x, y;
  public boolean boss;
  public status status = new status();
  public int[] hate = new int[5];
  public boolean burning, bleeding, stunned, disarmed, marked, slowed, cursed, controlled, sapped;
  public int burnDamage, burnTurns, bleedDamage, bleedTurns;

  public Unit(BattleScreen screen, byte type, byte kind, int level, int x, int y, boolean boss)
  {
    this.type = type;
    this.kind = kind;
  }

  public int calcDamage(Hero hero) { return 0; }
  public int calcDamage(Hero hero, int base) { return 0; }
  public void takeDamage(int damage) { }
  public void onHit() { }
  public void showImmune() { }
  public void setAnimation(byte animation) { }
  public boolean isIdle() { return true; }
  public boolean isDead() { return false; }
  public boolean canAct() { return false; }
  public void setAttackState(byte state) { }
  public void updateAttack() { }
  public void resetTurn() { }
  public void update() { }
  public void paint(Graphics g) { }
  public void setSprite(SpriteSheet sprite) { }
  public void release() { }
}
