package unnamed;

import javax.microedition.lcdui.Graphics;

/** STUB: the wipe between map and battle. */
public final class TransitionEffect
{
  public int phase;

  public void update() { phase = 2; }
  public boolean isHalfway() { return false; }
  public void paint(Graphics g) { }
}
