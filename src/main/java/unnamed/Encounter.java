package unnamed;

/**
 * One event of the map: a placed enemy standing on a tile, or an invisible place where random
 * encounters happen. Touching it starts a battle against its enemy type.
 */
public final class Encounter
{
  /** Index in BattleField.events of the event whose battle is being fought. */
  public static int current;

  /** A placed enemy; otherwise a random-encounter place. */
  public boolean fixed;
  /** Enemy type 0..29 (stats) and enemy sprite 0..3 (GameData.unitSprites). */
  public byte type, kind;
  public int level;
  /** The event's area on the map in pixels: one tile for a placed enemy. */
  public int x, y, width, height;
  /** Tokens of the chapter paid for beating it. */
  private int tokens;

  public Encounter(boolean fixed, byte type, byte kind, int level, int x, int y, int width, int height, int tokens)
  {
    this.fixed = fixed;
    this.type = type;
    this.kind = kind;
    this.level = level;
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    this.tokens = tokens;
  }

  /** 0 for a random encounter, 1 for a placed enemy, 3 for a chapter boss. */
  public int tokenReward()
  {
    return tokens;
  }
}
