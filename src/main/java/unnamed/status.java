package unnamed;

/** STUB: the effect or mark shown on a hero or enemy. */
public final class status
{
  public byte id = -1;
  public byte mode;

  public void set(byte id, byte mode)
  {
    this.id = id;
    this.mode = mode;
  }
}
