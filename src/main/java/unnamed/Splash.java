package unnamed;

import javax.microedition.lcdui.Graphics;

/** STUB: the loading screen. */
public final class Splash
{
  public int progress;

  public void paint(Graphics g) { }
}
