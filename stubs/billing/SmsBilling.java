/*
 * STAND-IN for the phone's payment (SMS billing) service, which cannot be had here. It sends no
 * message and charges nothing: every request is answered UNPAID. Only a test's own call to
 * setPaidForTests(true) makes it answer PAID; no game code calls that.
 */
package billing;

/** The payment a purchase screen asks for; answers UNPAID unless a test says otherwise. */
public final class SmsBilling
{
  public static final int UNPAID = 0;
  public static final int PAID = 1;

  private static boolean paidForTests;

  /** Asks the phone to pay for item; PAID or UNPAID. */
  public static int send(String item)
  {
    return paidForTests ? PAID : UNPAID;
  }

  /** TEST ONLY: makes every following request answer PAID (true) or UNPAID (false). */
  public static void setPaidForTests(boolean paid)
  {
    paidForTests = paid;
  }
}
