package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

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

  /** The saved record as the store holds it. */
  static DataInputStream record() throws Exception
  {
    return new DataInputStream(new ByteArrayInputStream(GameEngine.instance.store.getRecord(1)));
  }

  /** heroData[hero][column] as the saved record holds it (column 0 is not saved). */
  static int savedHeroValue(int hero, int column) throws Exception
  {
    DataInputStream record = record();
    record.readBoolean();
    for (int i = 0; i < 6; i++)
    {
      record.readUTF();
    }
    record.skip(1 + 4 + 3 * 4 + (hero * 24 + column - 1) * 4);
    return record.readInt();
  }
}
