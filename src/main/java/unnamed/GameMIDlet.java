package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: shows the engine, reads the saved record "sanguoflash" and opens MenuScreen at the
 * "turn sound on?" question (17).
 */
public final class GameMIDlet extends MIDlet
{
  private GameEngine engine;

  protected void startApp()
  {
    if (engine != null)
    {
      return;
    }
    engine = new GameEngine(this);
    Display.getDisplay(this).setCurrent(engine);
    MenuScreen menu = new MenuScreen();
    engine.listener = menu;
    GameEngine.setStoreEnabled(true);
    GameEngine.initStore("sanguoflash", 768);
    menu.start(engine, 17);
    engine.startLoop();
  }

  protected void pauseApp()
  {
  }

  protected void destroyApp(boolean unconditional)
  {
    if (engine != null)
    {
      GameEngine.exit();
    }
  }
}
