package unnamed;

/** STUB: one enemy or random-encounter place on the map. */
public final class Encounter
{
  public static int current;
  public boolean fixed;
  public byte type, kind;
  public int level;

  public int tokenReward() { return 0; }
}
