package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The chapter's world map (BattleScreen states 33, 42, 44, 46): tiles, the enemies of the chapter
 * and the player walking among them. Touching a placed enemy, or stepping about a random-encounter
 * place, starts a battle.
 *
 * Level data, one text file per map: rows of tiles ('#' wall, '.' floor; the edge is all wall) down
 * to an empty line, then one event per line, places in tiles:
 * "B type kind level col row" the chapter's boss, "F type kind level col row" another placed enemy,
 * "R type kind level col row w h" a random-encounter place of w x h tiles.
 */
public final class BattleField
{
  /** Side of a tile in pixels; the tile image holds one cell per tile (0 floor, 1 wall). */
  private static final int TILE = 16;
  /** Pixels walked per frame. */
  private static final int SPEED = 8;
  /** Inside a random-encounter place, one tile step in this many starts a battle. */
  private static final int CHANCE = 6;
  /** Colour of an enemy figure per enemy sprite kind. */
  private static final int[] KIND_COLOURS = { 0xc03030, 0x8040c0, 0xd08020, 0x3060c0 };

  public int mapIndex;
  /** The tile image, held only while the background is drawn. */
  public Image mapImage;
  /** The map's events; a beaten one becomes null so the others keep their indexes. */
  public Encounter[] events;
  public Player player = new Player();

  private BattleScreen screen;
  private int chapter;
  private int viewWidth;
  private int viewHeight;
  /** Lines of the level data, held while loading. */
  private Vector lines;
  private byte[][] tiles;
  private Image background;
  /** Top left of the view on the map. */
  int cameraX;
  int cameraY;
  private int direction;
  private boolean walking;
  /** The tile the player's middle stood on, so that a random encounter rolls once per tile. */
  private int lastTile;

  /** The party on the map: x, y is the middle of the 12 x 12 box it fills. */
  public static final class Player
  {
    public int x;
    public int y;

    public void setPosition(int x, int y)
    {
      this.x = x;
      this.y = y;
    }
  }

  public BattleField(BattleScreen screen, int chapter, int width, int height)
  {
    this.screen = screen;
    this.chapter = chapter;
    mapIndex = chapter;
    viewWidth = width;
    viewHeight = height;
  }

  /** Reads the level data resource into lines. */
  public void loadMap(String name)
  {
    try
    {
      InputStream in = getClass().getResourceAsStream(name);
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      int b;
      while ((b = in.read()) != -1)
      {
        bytes.write(b);
      }
      in.close();
      lines = split(new String(bytes.toByteArray()).trim(), '\n');
    }
    catch (IOException ex)
    {
      throw new RuntimeException("map " + name + ": " + ex);
    }
  }

  /** Sizes the tile grid from the rows above the empty line. */
  public void initMap()
  {
    tiles = new byte[lines.indexOf("")][((String) lines.elementAt(0)).length()];
  }

  public void loadTiles()
  {
    for (int r = 0; r < tiles.length; r++)
    {
      String row = (String) lines.elementAt(r);
      for (int c = 0; c < tiles[r].length; c++)
      {
        tiles[r][c] = (byte) (row.charAt(c) == '#' ? 1 : 0);
      }
    }
  }

  /** Builds the events from the lines below the grid and puts the player at the chapter's start. */
  public void loadObjects()
  {
    int first = tiles.length + 1;
    events = new Encounter[lines.size() - first];
    for (int i = 0; i < events.length; i++)
    {
      Vector v = split((String) lines.elementAt(first + i), ' ');
      int[] n = new int[v.size()];
      for (int j = 1; j < n.length; j++)
      {
        n[j] = Integer.parseInt((String) v.elementAt(j));
      }
      char letter = ((String) v.elementAt(0)).charAt(0);
      boolean fixed = letter != 'R';
      events[i] = new Encounter(fixed, (byte) n[1], (byte) n[2], n[3], n[4] * TILE, n[5] * TILE,
          (fixed ? 1 : n[6]) * TILE, (fixed ? 1 : n[7]) * TILE, letter == 'B' ? 3 : fixed ? 1 : 0);
    }
    player.setPosition(GameData.spawnPoints[chapter][0], GameData.spawnPoints[chapter][1]);
    walking = false;
  }

  /** Draws every tile into one background image. */
  public void drawBackground()
  {
    background = Image.createImage(tiles[0].length * TILE, tiles.length * TILE);
    Graphics g = background.getGraphics();
    for (int r = 0; r < tiles.length; r++)
    {
      for (int c = 0; c < tiles[r].length; c++)
      {
        GraphicsUtil.drawRegion(g, mapImage, tiles[r][c] * TILE, 0, TILE, TILE, c * TILE, r * TILE, 0);
      }
    }
  }

  public void initCamera()
  {
    follow();
  }

  /** Drops what only loading needed. */
  public void finishLoading()
  {
    lines = null;
    mapImage = null;
    lastTile = tileOf(player.x, player.y);
  }

  /** Walks the player a frame's way, stopping at walls; a touched enemy starts its battle. */
  public void update()
  {
    if (!walking)
    {
      return;
    }
    int dx = direction == Canvas.LEFT ? -1 : direction == Canvas.RIGHT ? 1 : 0;
    int dy = direction == Canvas.UP ? -1 : direction == Canvas.DOWN ? 1 : 0;
    for (int i = 0; i < SPEED; i++)
    {
      int x = player.x + dx;
      int y = player.y + dy;
      if (isWall(x - 6, y - 6) || isWall(x + 5, y - 6) || isWall(x - 6, y + 5) || isWall(x + 5, y + 5))
      {
        break;
      }
      for (int e = 0; e < events.length; e++)
      {
        Encounter ev = events[e];
        if (ev != null && ev.fixed && x - 6 < ev.x + ev.width && x + 6 > ev.x && y - 6 < ev.y + ev.height && y + 6 > ev.y)
        {
          startBattle(e);
          return;
        }
      }
      player.setPosition(x, y);
    }
    follow();
    int tile = tileOf(player.x, player.y);
    if (tile == lastTile)
    {
      return;
    }
    lastTile = tile;
    for (int e = 0; e < events.length; e++)
    {
      Encounter ev = events[e];
      if (ev != null && !ev.fixed && player.x >= ev.x && player.x < ev.x + ev.width && player.y >= ev.y
          && player.y < ev.y + ev.height && GraphicsUtil.random(1, CHANCE) == 1)
      {
        startBattle(e);
        return;
      }
    }
  }

  /** The map at the camera, the placed enemies and the player, each standing on a shadow. */
  public void paint(Graphics g)
  {
    g.drawImage(background, -cameraX, -cameraY, Graphics.TOP | Graphics.LEFT);
    for (int e = 0; e < events.length; e++)
    {
      Encounter ev = events[e];
      if (ev == null || !ev.fixed)
      {
        continue;
      }
      // A boss stands a size larger.
      int grow = ev.tokenReward() == 3 ? 4 : 0;
      int x = ev.x + TILE / 2 - cameraX;
      int y = ev.y + TILE - 2 - cameraY;
      screen.drawShadow(g, x, y);
      g.setColor(KIND_COLOURS[ev.kind]);
      g.fillRect(x - 6 - grow / 2, y - 18 - grow, 12 + grow, 18 + grow);
    }
    int x = player.x - cameraX;
    int y = player.y + 5 - cameraY;
    screen.drawShadow(g, x, y);
    g.setColor(0xf0d040);
    g.fillRect(x - 6, y - 18, 12, 18);
  }

  /** An arrow starts walking that way. */
  public void keyPressed(int keyCode, int action)
  {
    if (action == Canvas.UP || action == Canvas.DOWN || action == Canvas.LEFT || action == Canvas.RIGHT)
    {
      direction = action;
      walking = true;
    }
  }

  /** Letting go of the arrow walked by stops. */
  public void keyReleased(int keyCode, int action)
  {
    if (action == direction)
    {
      walking = false;
    }
  }

  /** Index of a present event of that enemy type, or -1. */
  public int findEvent(byte type)
  {
    for (int e = 0; e < events.length; e++)
    {
      if (events[e] != null && events[e].type == type)
      {
        return e;
      }
    }
    return -1;
  }

  /** Takes a beaten event off the map; the others keep their indexes. */
  public void removeEvent(int index)
  {
    events[index] = null;
  }

  /** Stops walking while a battle is fought. */
  public void suspend()
  {
    walking = false;
  }

  /** Back from a battle: the view goes to where the player stands (the spawn point after a defeat). */
  public void resume()
  {
    walking = false;
    lastTile = tileOf(player.x, player.y);
    follow();
  }

  public void release()
  {
    background = null;
    mapImage = null;
  }

  private void startBattle(int index)
  {
    walking = false;
    Encounter.current = index;
    GameEngine.setState(44);
  }

  private boolean isWall(int x, int y)
  {
    return tiles[y / TILE][x / TILE] == 1;
  }

  private int tileOf(int x, int y)
  {
    return (y / TILE) * tiles[0].length + x / TILE;
  }

  /** Centres the view on the player, kept inside the map. */
  private void follow()
  {
    cameraX = Math.max(0, Math.min(player.x - viewWidth / 2, tiles[0].length * TILE - viewWidth));
    cameraY = Math.max(0, Math.min(player.y - viewHeight / 2, tiles.length * TILE - viewHeight));
  }

  /** The parts of s between the separators, without carriage returns. */
  private static Vector split(String s, char separator)
  {
    Vector parts = new Vector();
    int start = 0;
    while (true)
    {
      int end = s.indexOf(separator, start);
      String part = (end == -1 ? s.substring(start) : s.substring(start, end));
      if (part.endsWith("\r"))
      {
        part = part.substring(0, part.length() - 1);
      }
      parts.addElement(part);
      if (end == -1)
      {
        return parts;
      }
      start = end + 1;
    }
  }
}
