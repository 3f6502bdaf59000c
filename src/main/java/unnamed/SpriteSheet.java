package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The animation of one hero or enemy, read from a ".bin" resource:
 * byte frame count, then per frame short x, y, w, h (a region of the image);
 * byte animation count (IDLE, ATTACK, HIT, CAST, DEAD), then per animation
 * byte step count and per step byte frame, byte ticks (frames it is shown).
 */
public final class SpriteSheet
{
  public static final int IDLE = 0;
  public static final int ATTACK = 1;
  public static final int HIT = 2;
  public static final int CAST = 3;
  public static final int DEAD = 4;

  private final Image image;
  private final short[][] frames;
  private final byte[][] anims;
  /** The animation playing, its step and the ticks spent on that step. */
  public int anim;
  private int step;
  private int tick;
  private boolean loop;
  private boolean done;

  public SpriteSheet(String name, Image image)
  {
    this.image = image;
    try
    {
      DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/" + name));
      frames = new short[in.readByte()][4];
      for (int i = 0; i < frames.length; i++)
      {
        for (int j = 0; j < 4; j++)
        {
          frames[i][j] = in.readShort();
        }
      }
      anims = new byte[in.readByte()][];
      for (int i = 0; i < anims.length; i++)
      {
        anims[i] = new byte[in.readByte() * 2];
        in.readFully(anims[i]);
      }
      in.close();
    }
    catch (IOException ex)
    {
      throw new RuntimeException("sprite " + name + ": " + ex);
    }
    play(IDLE, true);
  }

  /** Starts an animation from its first step; one that does not loop stops on its last step. */
  public void play(int anim, boolean loop)
  {
    this.anim = anim;
    this.loop = loop;
    step = 0;
    tick = 0;
    done = false;
  }

  /** True once an animation that does not loop has shown its last step. */
  public boolean isDone()
  {
    return done;
  }

  /** Advances one frame. */
  public void update()
  {
    byte[] a = anims[anim];
    if (done || ++tick < a[step * 2 + 1])
    {
      return;
    }
    tick = 0;
    if (step * 2 + 2 < a.length)
    {
      step++;
    }
    else if (loop)
    {
      step = 0;
    }
    else
    {
      done = true;
    }
  }

  /** Draws the current frame centred on x, y. */
  public void paint(Graphics g, int x, int y)
  {
    short[] f = frames[anims[anim][step * 2]];
    GraphicsUtil.drawRegion(g, image, f[0], f[1], f[2], f[3], x - f[2] / 2, y - f[3] / 2, 0);
  }
}
