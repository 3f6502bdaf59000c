package unnamed;

import javax.microedition.lcdui.Graphics;

/** STUB: the purchase screens. */
public final class Epilogue
{
  public static boolean open(byte point, GameEngine engine) { return false; }
  public static boolean start(byte point, GameEngine engine) { return false; }
  public static void draw(Graphics g) { }
  public static void paint(Graphics g) { draw(g); }
  public static void keyPressed(int keyCode, int action) { }
}
