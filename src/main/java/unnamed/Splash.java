package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The loading screen shown while BattleScreen builds the chapter's map: a title, a progress bar and
 * the percentage.
 */
public final class Splash
{
  /** 0..100, raised by BattleScreen's loading steps. */
  public int progress;

  public void paint(Graphics g)
  {
    GraphicsUtil.drawText(g, "\u8f7d\u5165\u4e2d...", AppConfig.getFont(), 120, 150, 0xffffff, 0, Graphics.BOTTOM | Graphics.HCENTER);
    g.setColor(0xffffff);
    g.drawRect(40, 156, 160, 10);
    g.setColor(0x8fb643);
    g.fillRect(42, 158, 157 * progress / 100, 7);
    GraphicsUtil.drawText(g, progress + "%", AppConfig.getFont(), 120, 172, 0xffffff, 0, Graphics.TOP | Graphics.HCENTER);
  }
}
