package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The wipe between map and battle: two black bars close from the top and bottom until they meet,
 * then open again.
 */
public final class TransitionEffect
{
  /** Frames the bars take to close, and again to open. */
  private static final int STEPS = 6;

  /** 0 closing, 1 opening, 2 done. */
  public int phase;
  private int step;
  private boolean halfway;

  public void update()
  {
    halfway = false;
    if (phase == 0)
    {
      step++;
      if (step >= STEPS)
      {
        phase = 1;
        halfway = true;
      }
    }
    else if (phase == 1)
    {
      step--;
      if (step <= 0)
      {
        phase = 2;
      }
    }
  }

  /** True only on the frame the screen became fully covered. */
  public boolean isHalfway()
  {
    return halfway;
  }

  public void paint(Graphics g)
  {
    int h = 160 * step / STEPS;
    g.setColor(0);
    g.fillRect(0, 0, 240, h);
    g.fillRect(0, 320 - h, 240, h);
  }
}
