package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import billing.SmsBilling;

/**
 * The purchase screens: unlocking a locked hero (MenuScreen state 64, point 0) and the shop rows
 * (BattleScreen state 65, points 1..4). OK asks the phone's SMS billing; only a PAID answer hands
 * over what was bought, anything else says the payment failed.
 */
public final class Epilogue
{
  /** What is bought: 0 the hero at MenuScreen.heroIndex, 1..4 the shop row plus one. */
  private static byte point;
  /** Set once the payment failed; any key then leaves. */
  private static boolean failed;
  private static String[] lines;
  private static Panel panel;

  /** Opens the unlocking of MenuScreen.heroIndex; true lets MenuScreen enter state 64. */
  public static boolean open(byte point, GameEngine engine)
  {
    return prepare(point, "\u89e3\u9501\u6b66\u5c06: " + GameData.heroNames[MenuScreen.heroIndex]);
  }

  /** Opens the purchase of shop row point - 1; true lets BattleScreen enter state 65. */
  public static boolean start(byte point, GameEngine engine)
  {
    String[] item = MenuScreen.ITEM_DESCRIPTIONS[point - 1];
    return prepare(point, "\u8d2d\u4e70: " + item[0] + "*" + item[1]);
  }

  private static boolean prepare(byte what, String text)
  {
    point = what;
    failed = false;
    setText(text + "*\u662f\u5426\u8d2d\u4e70?");
    return true;
  }

  /** Wraps text into a framed panel just tall enough for it. */
  private static void setText(String text)
  {
    if (MenuScreen.panelFrame == null)
    {
      MenuScreen.panelFrame = GraphicsUtil.loadImage("cb");
    }
    lines = GraphicsUtil.wrapText(AppConfig.getFont(), text, 224 - MenuScreen.panelFrame.getWidth() * 2 / 3);
    panel = new Panel(224, lines.length * AppConfig.getFont().getHeight() + MenuScreen.panelFrame.getHeight() * 2 / 3);
  }

  /** The panel centred on the screen, its lines centred in it, and the soft keys. */
  public static void paint(Graphics g)
  {
    int lineHeight = AppConfig.getFont().getHeight();
    int y = 320 - panel.height >> 1;
    panel.drawFrame(g, 240 - panel.width >> 1, y);
    y += panel.height - lines.length * lineHeight >> 1;
    for (int i = 0; i < lines.length; i++)
    {
      GraphicsUtil.drawText(g, lines[i], AppConfig.getFont(), 120, y + i * lineHeight, 16777215, 0, Graphics.TOP | Graphics.HCENTER);
    }
    GameEngine.drawSoftKeys(g, failed ? (byte) -1 : (byte) 0, (byte) 3);
  }

  /**
   * OK (or fire) pays; back cancels. Paid: the hero is unlocked, or the items are added, and the
   * record saved; double exp goes on to BattleScreen's hero choice (50).
   */
  public static void keyPressed(int keyCode, int action)
  {
    if (failed || keyCode == AppConfig.rightSoftKey)
    {
      leave(point == 0 ? 9 : 45);
      return;
    }
    if (keyCode != AppConfig.leftSoftKey && action != Canvas.FIRE)
    {
      return;
    }
    if (SmsBilling.send(lines[0]) != SmsBilling.PAID)
    {
      failed = true;
      setText("\u652f\u4ed8\u5931\u8d25*\u6309\u4efb\u610f\u952e\u8fd4\u56de");
      return;
    }
    if (point == 0)
    {
      MenuScreen.heroData[MenuScreen.heroIndex][1] = 1;
      GameEngine.save("sanguoflash");
      leave(9);
    }
    else if (point == 4)
    {
      leave(50);
    }
    else
    {
      // Revive and crit pills come five at a time, energy dew two.
      MenuScreen.savedValues[point - 1] += point == 3 ? 2 : 5;
      GameEngine.save("sanguoflash");
      leave(45);
    }
  }

  private static void leave(int state)
  {
    panel = null;
    lines = null;
    GameEngine.setState(state);
  }
}
