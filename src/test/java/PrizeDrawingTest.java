import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/** The year's end while signed in: the prize drawing and the server's text pages before the farm scene. */
public class PrizeDrawingTest extends PogoHarness
{
    static byte state(Object board)
    {
        return ((Byte)get(board, "state")).byteValue();
    }

    /** Holds a key down until the game loop has taken it and the board has moved on, as a thumb does. */
    static void hold(int keyCode, Object board, int from) throws InterruptedException
    {
        // The board reads keys in its game loop, so the key stays down until the state changes or
        // the screen leaves 51, for at most 3 s.
        Pogo.game.keyPressed(keyCode);
        for (long end = System.currentTimeMillis() + 3000; state(board) == from && screen() == 51
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        Pogo.game.keyReleased(keyCode);
    }

    @Test
    public void yearEndDrawsThePrizeThenShowsTheServersPagesBeforeTheFarm() throws Exception
    {
        account("frank", "pw");
        signIn("frank", "pw");
        key(FIRE); // PLAY NOW
        assertEquals(51, screen());
        Object board = get(Pogo.game, "boardGame");
        // Waits for the key map (12) before forcing the state, so the board's own start does not
        // overwrite it.
        for (long end = System.currentTimeMillis() + 3000; state(board) != 12 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        // just before the year's end: winter's goal reached
        set(board, "season", Byte.valueOf((byte)3));
        Method setState = BoardGame.class.getDeclaredMethod("setState", byte.class);
        setState.setAccessible(true);
        setState.invoke(board, Byte.valueOf((byte)3));

        hold(FIRE, board, 3);
        assertEquals(14, state(board));
        hold(FIRE, board, 14);
        // 57 is the prize screen. The drawn tokens are credited to the account.
        waitForScreen(57, 5000);
        assertTrue(MainCanvas.prizeTokens > 0);
        assertEquals(MainCanvas.prizeTokens, ((Integer)get(Pogo.game, "accountTokens")).intValue());
        assertTrue(((String)get(Pogo.game, "prizeMessage")).contains("frank@example.com"));

        // The server's pages last up to 8 s before the board is back on 51, in state 15.
        waitForScreen(51, 8000);
        assertEquals(15, state(board));
        assertNotNull(MainCanvas.rankPages);
        hold(FIRE, board, 15);
        assertEquals(13, state(board));
    }
}
