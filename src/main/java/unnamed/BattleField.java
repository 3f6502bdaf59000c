package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** STUB: the chapter's world map. */
public final class BattleField
{
  public int mapIndex;
  public Image mapImage;
  public Encounter[] events = new Encounter[0];
  public Player player = new Player();

  public static final class Player
  {
    public void setPosition(int x, int y) { }
  }

  public BattleField(BattleScreen screen, int chapter, int width, int height) { mapIndex = chapter; }
  public void loadMap(String name) { }
  public void initMap() { }
  public void loadTiles() { }
  public void loadObjects() { }
  public void drawBackground() { }
  public void initCamera() { }
  public void finishLoading() { }
  public void update() { }
  public void paint(Graphics g) { }
  public void keyPressed(int keyCode, int action) { }
  public void keyReleased(int keyCode, int action) { }
  public int findEvent(byte type) { return -1; }
  public void removeEvent(int index) { }
  public void suspend() { }
  public void resume() { }
  public void release() { }
}
