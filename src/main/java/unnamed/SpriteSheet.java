package unnamed;

import javax.microedition.lcdui.Image;

/** STUB: the animation of one hero or enemy. */
public final class SpriteSheet
{
  public SpriteSheet(String name, Image image)
  {
  }
}
