package unnamed;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Drawing helpers shared by the screens.
 */
public final class GraphicsUtil
{
  private static final Random RANDOM = new Random();

  /** The PNG resource of that name. */
  public static Image loadImage(String name)
  {
    try
    {
      return Image.createImage("/" + name + ".png");
    }
    catch (IOException ex)
    {
      throw new RuntimeException("image " + name + ": " + ex);
    }
  }

  /** Draws a region of img; anchor 0 acts as TOP|LEFT. */
  public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int x, int y, int anchor)
  {
    if (anchor == 0)
    {
      anchor = Graphics.TOP | Graphics.LEFT;
    }
    g.drawRegion(img, sx, sy, w, h, Sprite.TRANS_NONE, x, y, anchor);
  }

  /**
   * Draws text in colour over a one-pixel shadow in secondColour. VCENTER is allowed as an anchor
   * here, unlike in Graphics.drawString.
   */
  public static void drawText(Graphics g, String text, Font font, int x, int y, int colour, int secondColour, int anchor)
  {
    if (text == null)
    {
      return;
    }
    if ((anchor & Graphics.HCENTER) != 0)
    {
      x -= font.stringWidth(text) / 2;
    }
    else if ((anchor & Graphics.RIGHT) != 0)
    {
      x -= font.stringWidth(text);
    }
    if ((anchor & Graphics.VCENTER) != 0)
    {
      y -= font.getHeight() / 2;
    }
    else if ((anchor & Graphics.BOTTOM) != 0)
    {
      y -= font.getHeight();
    }
    g.setFont(font);
    if (secondColour != colour)
    {
      g.setColor(secondColour);
      g.drawString(text, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
    }
    g.setColor(colour);
    g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Draws value with digits cut from img, a strip of 12 cells: 0-9, then cell 10 for the value -1
   * and cell 11 for -2.
   */
  public static void drawNumber(Graphics g, Image img, int value, int x, int y, int anchor)
  {
    String digits = value == -1 ? ":" : value == -2 ? ";" : Integer.toString(value);
    int cellW = img.getWidth() / 12;
    int width = digits.length() * cellW;
    if ((anchor & Graphics.HCENTER) != 0)
    {
      x -= width / 2;
    }
    else if ((anchor & Graphics.RIGHT) != 0)
    {
      x -= width;
    }
    int vertical = anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.VCENTER);
    for (int i = 0; i < digits.length(); i++)
    {
      int cell = digits.charAt(i) - '0';
      drawRegion(g, img, cell * cellW, 0, cellW, img.getHeight(), x + i * cellW, y, (vertical == 0 ? Graphics.TOP : vertical) | Graphics.LEFT);
    }
  }

  /** The outline of a box. */
  public static void drawBox(Graphics g, int colour, int x, int y, int w, int h)
  {
    g.setColor(colour);
    g.drawRect(x, y, w - 1, h - 1);
  }

  /** Splits text into lines no wider than width; '*' ends a line. */
  public static String[] wrapText(Font font, String text, int width)
  {
    Vector lines = new Vector();
    StringBuffer line = new StringBuffer();
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      if (c == '*')
      {
        lines.addElement(line.toString());
        line.setLength(0);
        continue;
      }
      if (line.length() > 0 && font.stringWidth(line.toString() + c) > width)
      {
        lines.addElement(line.toString());
        line.setLength(0);
      }
      line.append(c);
    }
    if (line.length() > 0)
    {
      lines.addElement(line.toString());
    }
    String[] result = new String[lines.size()];
    lines.copyInto(result);
    return result;
  }

  /** A random number from min to max, both included. */
  public static int random(int min, int max)
  {
    return min + RANDOM.nextInt(max - min + 1);
  }
}
