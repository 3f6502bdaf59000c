package unnamed;

/**
 * Switches the engine between the two screens: -4 starts BattleScreen, -3 starts MenuScreen, each
 * at the given state.
 */
public final class DialogHelper
{
  public static void show(int screen, int state, boolean release)
  {
    GameEngine engine = GameEngine.instance;
    if (release && engine.listener != null)
    {
      engine.listener.release();
    }
    ScreenListener next = screen == -4 ? new BattleScreen() : new MenuScreen();
    engine.listener = next;
    next.start(engine, state);
  }
}
