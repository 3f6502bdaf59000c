package unnamed;

import javax.microedition.lcdui.Graphics;

/** STUB: one party member in battle. */
public final class Hero
{
  public static int deadCount;
  public static int levelSum;
  public static int healAmount;
  public static int targetMode;

  public byte heroId;
  public int level, exp, skillPoints, tokens, hp, maxHp, energy, attack, x, y;
  public byte action, skill;
  public boolean dead, boosted, empowered, stealthed, taunted, guarded, fearing;
  public status status = new status();

  public Hero(BattleScreen screen, byte heroId, int slot)
  {
    this.heroId = heroId;
  }

  public static int pointBonus(byte hero) { return 0; }
  public static int levelBonus(byte hero) { return 0; }
  public static int equipBonus(byte hero, int stamina) { return 0; }

  public String getName() { return GameData.heroNames[heroId]; }
  public int battleExp() { return 0; }
  public void setSprite(SpriteSheet sprite) { }
  public void setAction(byte action) { this.action = action; }
  public void useSkill(byte skill) { }
  public void setFocus(int hero) { }
  public void setGuard(int hero) { }
  public void showHeal(int amount, boolean self) { }
  public void prepareAttack() { }
  public void revive() { }
  public void resurrect() { }
  public void openCommandMenu() { }
  public void paintCommandMenu(Graphics g) { }
  public void keyPressed(int keyCode, int action) { }
  public void updateCommand() { }
  public void update() { }
  public void paint(Graphics g) { }
  public void endTurn() { }
  public void clearBuffs() { }
  public void clearDebuffs() { }
  public void resetFlags() { }
  public void regenerate() { }
  public void release() { }
}
