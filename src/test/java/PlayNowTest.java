/*
 * Checks that PLAY NOW from the main menu (50) opens the game screen (51) with the board in its
 * key-map state 12, and that a frame is really painted there, judged by the pixel at the image's
 * centre.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PlayNowTest extends GameHarness
{
    @Test
    public void playNowOpensTheGardensFirstScreen() throws Exception
    {
        startGame();
        waitForScreen(2, 15000);
        press(SOFT_LEFT);
        assertEquals(50, screen());
        press(FIRE);
        assertEquals(51, screen());
        assertEquals("the key map comes first", Byte.valueOf((byte)12), get(get(Pogo.game, "boardGame"), "state"));
        boolean drawn = false;
        // Up to three paints are tried. needsRedraw is set before each one so that paintScreen
        // draws a frame.
        for (int i = 0; i < 3 && !drawn; i++) {
            BoardGame.needsRedraw = true; // the emulator's own paint may have taken the redraw
            Image image = paintScreen();
            int[] centre = new int[1];
            image.getRGB(centre, 0, 1, image.getWidth() / 2, image.getHeight() / 2, 1, 1);
            // An opaque white centre (0xFFFFFFFF) counts as not drawn yet. Any other colour ends
            // the loop.
            drawn = centre[0] != 0xFFFFFFFF;
        }
        assertTrue("the garden's first screen is painted", drawn);
    }
}
