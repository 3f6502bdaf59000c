package unnamed;

/**
 * The effect or mark shown on a hero or enemy: cell id of the battle frame image
 * (GameData.battleImages[1]). Mode 0 shows an effect: on an enemy it stays until the battle clears
 * it, on a hero it passes after a moment (pass). Mode 1 is a lasting mark (the crit pill) that
 * stays for the battle and comes back once a passing effect is over. set(-1, -1) clears the
 * effect, back to the lasting mark if there is one.
 */
public final class status
{
  public byte id = -1;
  public byte mode = -1;
  private byte mark = -1;
  private int time;

  public void set(byte id, byte mode)
  {
    if (mode == 1)
    {
      mark = id;
    }
    this.id = id == -1 ? mark : id;
    this.mode = this.id == mark && mark != -1 ? 1 : mode;
    time = 0;
  }

  /** Counts a frame of a passing effect; after frames frames it gives way to the mark. */
  void pass(int frames)
  {
    if (mode == 0 && ++time >= frames)
    {
      set((byte) -1, (byte) -1);
    }
  }
}
