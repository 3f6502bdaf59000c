/*
 * Each test drives the headless game through Phone, pressing keys and stepping frames itself, and
 * switches SmsBilling between unpaid and paid to check that purchase screens grant something only
 * when paid. Both tests share one engine and static game state, so each one sets up the screen and
 * values it checks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import billing.SmsBilling;

public class PurchaseTest
{
  @After
  public void unpaidAgain()
  {
    // The paid flag is static and outlives a test, so resetting it here keeps the next test
    // starting unpaid.
    SmsBilling.setPaidForTests(false);
  }

  /** A locked hero: unpaid keeps it locked, back cancels, paid unlocks it. */
  @Test
  public void lockedHeroIsUnlockedOnlyWhenPaid() throws Exception
  {
    Phone.start();
    DialogHelper.show(-3, 10, true);
    GameEngine.setState(9);
    Phone.frames(1);
    MenuScreen.heroIndex = 2;
    Phone.press(AppConfig.leftSoftKey);
    // State 64 is the purchase screen; a second left soft key while unpaid leaves it there.
    assertEquals(64, Phone.state());
    Phone.press(AppConfig.leftSoftKey);
    assertEquals(64, Phone.state());
    Phone.press(Phone.FIRE);
    assertEquals(9, Phone.state());
    assertEquals(0, MenuScreen.heroData[2][1]);

    Phone.press(Phone.FIRE);
    Phone.press(AppConfig.rightSoftKey);
    assertEquals(9, Phone.state());
    assertEquals(0, MenuScreen.heroData[2][1]);

    SmsBilling.setPaidForTests(true);
    Phone.press(AppConfig.leftSoftKey);
    Phone.press(AppConfig.leftSoftKey);
    assertEquals(9, Phone.state());
    assertEquals(1, MenuScreen.heroData[2][1]);
    // Only the selected hero (index 2) is unlocked; hero 1 stays at 0.
    assertEquals(0, MenuScreen.heroData[1][1]);
  }

  /** The shop: unpaid adds nothing, paid adds the row's items, double exp leads to state 50. */
  @Test
  public void shopGivesItemsOnlyWhenPaid() throws Exception
  {
    Phone.start();
    MenuScreen.heroData[0][0] = 1;
    MenuScreen.heroData[0][1] = 1;
    MenuScreen.ownedCount = 1;
    DialogHelper.show(-4, 45, true);
    Phone.frames(1);
    // Counts are read before buying so the checks compare against them, not fixed numbers.
    int revive = MenuScreen.savedValues[0];
    int dew = MenuScreen.savedValues[2];
    Phone.press(AppConfig.leftSoftKey);
    assertEquals(65, Phone.state());
    Phone.press(AppConfig.leftSoftKey);
    Phone.press(AppConfig.leftSoftKey);
    assertEquals(45, Phone.state());
    assertEquals(revive, MenuScreen.savedValues[0]);

    SmsBilling.setPaidForTests(true);
    Phone.press(Phone.DOWN, 2);
    Phone.press(AppConfig.leftSoftKey);
    // The right soft key cancels even when paid, so the count is unchanged.
    Phone.press(AppConfig.rightSoftKey);
    assertEquals(45, Phone.state());
    assertEquals(dew, MenuScreen.savedValues[2]);
    Phone.press(Phone.DOWN, 2);
    Phone.press(AppConfig.leftSoftKey);
    Phone.press(AppConfig.leftSoftKey);
    assertEquals(45, Phone.state());
    assertEquals(dew + 2, MenuScreen.savedValues[2]);
    assertEquals(revive, MenuScreen.savedValues[0]);

    Phone.press(Phone.UP);
    Phone.press(AppConfig.leftSoftKey);
    Phone.press(AppConfig.leftSoftKey);
    // The up row is double exp, which leads to state 50 instead of back to the shop.
    assertEquals(50, Phone.state());
    Phone.press(AppConfig.leftSoftKey);
    assertEquals(2, MenuScreen.heroData[0][4]);
  }
}
