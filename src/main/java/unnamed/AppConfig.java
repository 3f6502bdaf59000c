package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Device settings: the game's font and the key codes of the two soft keys.
 */
public final class AppConfig
{
  public static final int leftSoftKey = -6;
  public static final int rightSoftKey = -7;

  private static Font font;

  public static Font getFont()
  {
    if (font == null)
    {
      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    }
    return font;
  }
}
