package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A box framed with image "cb" (MenuScreen.panelFrame), whose corners are a third of the image.
 * Made with text, it is a story dialog that slides up from the bottom, shows the text a page at a
 * time and closes after the last page.
 */
public final class Panel
{
  private static final int OPENING = 1;
  private static final int SHOWN = 3;
  private static final int CLOSED = 4;

  public int width;
  public int height;
  public int state;
  public int slideHeight;
  private String[] lines;
  private int page;
  private int pageLines;

  public Panel(int width, int height)
  {
    this.width = width;
    this.height = height;
    if (MenuScreen.panelFrame == null)
    {
      MenuScreen.panelFrame = GraphicsUtil.loadImage("cb");
    }
  }

  public Panel(String text, int width, int height)
  {
    this(width, height);
    int border = MenuScreen.panelFrame.getWidth() * 2 / 3;
    lines = GraphicsUtil.wrapText(AppConfig.getFont(), text, width - border);
    pageLines = Math.max(1, (height - border) / AppConfig.getFont().getHeight());
    state = OPENING;
  }

  public void drawFrame(Graphics g, int x, int y)
  {
    Image img = MenuScreen.panelFrame;
    int cw = img.getWidth() / 3;
    int ch = img.getHeight() / 3;
    for (int ty = y + ch; ty < y + height - ch; ty += ch)
    {
      int h = Math.min(ch, y + height - ch - ty);
      for (int tx = x + cw; tx < x + width - cw; tx += cw)
      {
        GraphicsUtil.drawRegion(g, img, cw, ch, Math.min(cw, x + width - cw - tx), h, tx, ty, 0);
      }
      GraphicsUtil.drawRegion(g, img, 0, ch, cw, h, x, ty, 0);
      GraphicsUtil.drawRegion(g, img, cw * 2, ch, cw, h, x + width - cw, ty, 0);
    }
    for (int tx = x + cw; tx < x + width - cw; tx += cw)
    {
      int w = Math.min(cw, x + width - cw - tx);
      GraphicsUtil.drawRegion(g, img, cw, 0, w, ch, tx, y, 0);
      GraphicsUtil.drawRegion(g, img, cw, ch * 2, w, ch, tx, y + height - ch, 0);
    }
    GraphicsUtil.drawRegion(g, img, 0, 0, cw, ch, x, y, 0);
    GraphicsUtil.drawRegion(g, img, cw * 2, 0, cw, ch, x + width - cw, y, 0);
    GraphicsUtil.drawRegion(g, img, 0, ch * 2, cw, ch, x, y + height - ch, 0);
    GraphicsUtil.drawRegion(g, img, cw * 2, ch * 2, cw, ch, x + width - cw, y + height - ch, 0);
  }

  /** Draws the dialog at y; each call slides it further up until the whole panel shows. */
  public void drawDialog(Graphics g, int x, int y)
  {
    if (state == CLOSED)
    {
      return;
    }
    drawFrame(g, x, y);
    if (state == OPENING)
    {
      slideHeight = Math.min(height, slideHeight + height / 4 + 1);
      if (slideHeight == height)
      {
        state = SHOWN;
      }
      return;
    }
    int top = y + MenuScreen.panelFrame.getHeight() / 3;
    for (int i = 0; i < pageLines && page + i < lines.length; i++)
    {
      GraphicsUtil.drawText(g, lines[page + i], AppConfig.getFont(), x + MenuScreen.panelFrame.getWidth() / 3, top + i * AppConfig.getFont().getHeight(), 16777215, 0, Graphics.TOP | Graphics.LEFT);
    }
  }

  /** Any key shows the next page; after the last one the dialog closes. */
  public void keyPressed(int keyCode, int gameAction)
  {
    if (state == OPENING)
    {
      slideHeight = height;
      state = SHOWN;
    }
    else if (state == SHOWN)
    {
      page += pageLines;
      if (page >= lines.length)
      {
        state = CLOSED;
      }
    }
  }
}
