package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The game's canvas and loop. Each frame hands the keys pressed since the last one to the current
 * screen, updates it and paints it into a 240x320 buffer, so every call into a screen runs on the
 * loop's thread. The static calls act on the one running engine.
 */
public final class GameEngine extends Canvas implements Runnable
{
  private static final String[] SOFT_KEY_LABELS = {
    "\u786e\u5b9a", "\u53d6\u6d88", "\u9009\u62e9", "\u8fd4\u56de", "\u5b8c\u6210",
    "\u7ed3\u675f\u56de\u5408", "\u83dc\u5355", "\u5546\u57ce", "", "\u5151\u6362" };

  static GameEngine instance;
  public static int frameCount;

  public ScreenListener listener;
  public Splash splash;

  private final MIDlet midlet;
  private final Image buffer = Image.createImage(240, 320);
  private final Vector keys = new Vector();
  private boolean pausePending;
  volatile boolean running;
  /** Set by exit: the frame in progress stops after its keys. */
  private boolean midletDestroyed;
  private int state = -1;
  private int frameDelay = 50;
  private boolean loading = true;
  private boolean soundOn;
  private Player player;
  private boolean storeEnabled;
  RecordStore store;
  private int storeSize;

  public GameEngine(MIDlet midlet)
  {
    this.midlet = midlet;
    instance = this;
    setFullScreenMode(true);
  }

  public static void setState(int state)
  {
    instance.listener.changeState(state);
    instance.state = state;
  }

  public static int getState()
  {
    return instance.state;
  }

  public static void setFrameDelay(int ms)
  {
    instance.frameDelay = ms;
  }

  public static void clearKeys()
  {
    synchronized (instance.keys)
    {
      instance.keys.removeAllElements();
    }
  }

  /** While loading, a plain screen is shown instead of the current screen. */
  public static void setLoading(boolean loading)
  {
    instance.loading = loading;
  }

  /** Plays music track (0 menu, 1 hero picking, 2 map, 5..7 battle); loops -1 repeats forever. */
  public static void playMusic(int track, int loops)
  {
    stopMusic();
    if (!instance.soundOn)
    {
      return;
    }
    try
    {
      InputStream in = GameEngine.class.getResourceAsStream("/" + track + ".mid");
      Player player = Manager.createPlayer(in, "audio/midi");
      player.setLoopCount(loops);
      player.start();
      instance.player = player;
    }
    catch (Exception ex)
    {
      System.out.println("music " + track + ": " + ex);
    }
  }

  public static void stopMusic()
  {
    if (instance.player != null)
    {
      instance.player.close();
      instance.player = null;
    }
  }

  public static boolean isSoundOn()
  {
    return instance.soundOn;
  }

  public static void setSoundOn(boolean on)
  {
    instance.soundOn = on;
  }

  /** Labels the two soft keys at the bottom corners; -1 leaves a key unlabelled. */
  public static void drawSoftKeys(Graphics g, byte left, byte right)
  {
    if (left >= 0)
    {
      GraphicsUtil.drawText(g, SOFT_KEY_LABELS[left], AppConfig.getFont(), 2, 320, 16777215, 0, Graphics.BOTTOM | Graphics.LEFT);
    }
    if (right >= 0)
    {
      GraphicsUtil.drawText(g, SOFT_KEY_LABELS[right], AppConfig.getFont(), 238, 320, 16777215, 0, Graphics.BOTTOM | Graphics.RIGHT);
    }
  }

  public static void setStoreEnabled(boolean enabled)
  {
    instance.storeEnabled = enabled;
  }

  /**
   * Opens the record store once. An existing record is read through the current screen; a new
   * store gets its first record written from the current values.
   */
  public static void initStore(String name, int size)
  {
    GameEngine engine = instance;
    if (!engine.storeEnabled || engine.store != null)
    {
      return;
    }
    try
    {
      engine.storeSize = size;
      engine.store = RecordStore.openRecordStore(name, true);
      if (engine.store.getNumRecords() > 0)
      {
        byte[] data = engine.store.getRecord(1);
        engine.listener.loadGame(new DataInputStream(new ByteArrayInputStream(data)));
      }
      else
      {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(size);
        engine.listener.saveSnapshot(new DataOutputStream(bytes));
        engine.store.addRecord(bytes.toByteArray(), 0, bytes.size());
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /** Writes the record through the current screen into the store the start opened. */
  public static void save(String name)
  {
    GameEngine engine = instance;
    if (!engine.storeEnabled)
    {
      return;
    }
    try
    {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream(engine.storeSize);
      engine.listener.saveGame(new DataOutputStream(bytes));
      engine.store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /** Ends the MIDlet. */
  public static void exit()
  {
    GameEngine engine = instance;
    engine.running = false;
    stopMusic();
    try
    {
      if (engine.store != null)
      {
        engine.store.closeRecordStore();
        engine.store = null;
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    engine.midletDestroyed = true;
    engine.midlet.notifyDestroyed();
  }

  public void startLoop()
  {
    running = true;
    new Thread(this).start();
  }

  public void run()
  {
    while (running)
    {
      long begin = System.currentTimeMillis();
      try
      {
        step();
      }
      catch (Throwable ex)
      {
        ex.printStackTrace();
      }
      long wait = frameDelay - (System.currentTimeMillis() - begin);
      try
      {
        Thread.sleep(wait > 1 ? wait : 1);
      }
      catch (InterruptedException ex)
      {
        return;
      }
    }
  }

  /** One frame: keys, update, paint. */
  void step()
  {
    if (pausePending)
    {
      pausePending = false;
      listener.pause();
    }
    while (true)
    {
      int[] key;
      synchronized (keys)
      {
        if (keys.isEmpty())
        {
          break;
        }
        key = (int[]) keys.elementAt(0);
        keys.removeElementAt(0);
      }
      if (key[0] == 1)
      {
        listener.keyPressed(key[1], key[2]);
      }
      else
      {
        listener.keyReleased(key[1], key[2]);
      }
    }
    if (midletDestroyed)
    {
      return;
    }
    listener.updateState(state);
    Graphics g = buffer.getGraphics();
    g.setClip(0, 0, 240, 320);
    g.setColor(0);
    g.fillRect(0, 0, 240, 320);
    if (loading)
    {
      GraphicsUtil.drawText(g, "\u8f7d\u5165\u4e2d...", AppConfig.getFont(), 120, 160, 16777215, 0, Graphics.BOTTOM | Graphics.HCENTER);
    }
    else
    {
      listener.paintScreen(g, state);
    }
    frameCount++;
    repaint();
    serviceRepaints();
  }

  protected void paint(Graphics g)
  {
    g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
  }

  private void queueKey(int type, int keyCode)
  {
    int action = 0;
    try
    {
      action = getGameAction(keyCode);
    }
    catch (IllegalArgumentException ex)
    {
      // A key with no game action, such as a soft key.
    }
    synchronized (keys)
    {
      keys.addElement(new int[] { type, keyCode, action });
    }
  }

  protected void keyPressed(int keyCode)
  {
    queueKey(1, keyCode);
  }

  protected void keyReleased(int keyCode)
  {
    queueKey(0, keyCode);
  }

  protected void hideNotify()
  {
    pausePending = true;
  }
}
