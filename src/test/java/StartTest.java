/*
 * Checks that a fresh start opens on screen 0 and reaches the promo within 15 seconds.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends GameHarness
{
    @Test
    public void splashMovesOnToSignInPromoWhenNoAccountIsStored() throws Exception
    {
        startGame();
        assertEquals(0, screen());
        waitForScreen(2, 15000);
    }
}
