package unnamed;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Starts the game's MIDlet in MicroEmulator without a window (record store in memory), then stops
 * the engine's own loop so that a test runs the frames itself, one step at a time.
 */
final class Phone
{
  static final int FIRE = -5;
  static final int UP = -1;
  static final int DOWN = -2;
  static final int LEFT = -3;
  static final int RIGHT = -4;

  static GameEngine engine;

  static GameEngine start() throws Exception
  {
    if (engine == null)
    {
      Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "unnamed.GameMIDlet" });
      long end = System.currentTimeMillis() + 20000;
      while ((GameEngine.instance == null || !GameEngine.instance.running) && System.currentTimeMillis() < end)
      {
        Thread.sleep(20);
      }
      engine = GameEngine.instance;
      engine.running = false;
      Thread.sleep(300);
    }
    return engine;
  }

  static void frames(int count)
  {
    for (int i = 0; i < count; i++)
    {
      engine.step();
    }
  }

  static void press(int keyCode)
  {
    engine.keyPressed(keyCode);
    engine.step();
    engine.keyReleased(keyCode);
    engine.step();
  }

  static void press(int keyCode, int times)
  {
    for (int i = 0; i < times; i++)
    {
      press(keyCode);
    }
  }

  static int state()
  {
    return GameEngine.getState();
  }
}
