package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * One screen of the game. GameEngine calls the current listener for every state change, frame,
 * paint and key, and reads and writes the saved record through it.
 */
public interface ScreenListener
{
  void start(GameEngine engine, int state);

  /** Entering state. */
  void changeState(int state);

  /** Every frame while in state. */
  void updateState(int state);

  void paintScreen(Graphics g, int state);

  void keyPressed(int keyCode, int gameAction);

  void keyReleased(int keyCode, int gameAction);

  void saveGame(DataOutputStream out);

  void saveSnapshot(DataOutputStream out);

  void loadGame(DataInputStream in);

  /** The phone hid the game. */
  void pause();

  /** The listener is left; it drops what it holds. */
  void release();
}
