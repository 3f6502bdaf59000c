package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Ending the game runs in a JVM of its own, since the MIDlet is gone afterwards. */
public class ExitTest
{
  @Test
  public void okOnTheExitQuestionEndsTheMidlet() throws Exception
  {
    Phone.start();
    Phone.press(AppConfig.leftSoftKey);
    Phone.press(Phone.LEFT);
    Phone.press(Phone.FIRE);
    assertEquals(6, Phone.state());
    Phone.press(AppConfig.leftSoftKey);
    assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
  }
}
