package unnamed;

/**
 * The formation chosen for a party of five: 0 none, 1..3 the entry of MenuScreen's formation list
 * plus one (1 faster energy recovery, 2 more attack, 3 more defence).
 */
public final class ProgressData
{
  public static byte formation = 0;
}
