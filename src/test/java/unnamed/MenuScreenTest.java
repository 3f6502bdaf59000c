package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuScreenTest
{
  @Test
  public void soundQuestionOpensTitleMenu() throws Exception
  {
    Phone.start();
    assertEquals(17, Phone.state());
    Phone.press(AppConfig.keyOk);
    assertEquals(2, Phone.state());
  }
}
