import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Plays the garden game from PLAY NOW: lays out the board by reflection in state 4, then moves veggies by key
 * presses held until the game loop has taken them, and reads BoardGame's state, board and records.
 */
public abstract class GardenHarness extends GameHarness
{
    static BoardGame game()
    {
        return (BoardGame)get(Pogo.game, "boardGame");
    }

    /** The game's state once setState has finished entering it (-1 while it is still at it). */
    static int state()
    {
        // readyState catches up with state only when setState has finished. A mismatch gives -1,
        // which no wait loop ever waits for.
        int state = ((Byte)get(game(), "state")).intValue();
        return state == ((Byte)get(game(), "readyState")).intValue() ? state : -1;
    }

    static int num(String field)
    {
        return ((Number)get(game(), field)).intValue();
    }

    static byte[][] board()
    {
        return (byte[][])get(game(), "board");
    }

    /**
     * Presses the key the way the emulator's keypad does (through the display's event queue, in turn with the
     * paints) and holds it until the game loop has taken it, as a player's press lasts longer than a frame.
     */
    static void key(int keyCode) throws InterruptedException
    {
        // Going through the display's event queue orders the key events with the paints, as the
        // emulator's own keypad does.
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        handled(display);
        long end = System.currentTimeMillis() + 3000;
        // Holds the key while the garden (screen 51) shows unpaused and keyAction has not yet gone
        // back to -1. Leaving the garden or opening the pause menu ends the hold at once, and 3 s
        // is the limit.
        while (screen() == 51 && !paused() && num("keyAction") != -1 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        // A timeout here does not fail; the key is released anyway.
        display.keyReleased(keyCode);
        handled(display);
    }

    /** Waits until the display's event queue has handled what was put in it so far. */
    static void handled(DisplayAccess display) throws InterruptedException
    {
        // callSerially runs the latch after every event already queued, so its countdown means
        // those events are handled.
        final CountDownLatch done = new CountDownLatch(1);
        display.getDisplay().callSerially(new Runnable() {
            public void run()
            {
                done.countDown();
            }
        });
        assertTrue(done.await(3, TimeUnit.SECONDS));
    }

    /** Whether MainCanvas shows the pause menu over the garden. */
    static boolean paused()
    {
        return ((Number)get(Pogo.game, "resumable")).intValue() > 0;
    }

    static void waitState(int wanted, long millis) throws InterruptedException
    {
        long end = System.currentTimeMillis() + millis;
        while (state() != wanted) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state " + state() + ", expected " + wanted);
            }
            Thread.sleep(10);
        }
    }

    /** Sets the garden from its top row down: rows of cell values, "." for an empty cell; the rest is empty. */
    static void lay(String... rows)
    {
        byte[][] board = board();
        for (int r = 0; r < 8; r++) {
            // Rows past the given ones are emptied. Each given row must hold at least 8 cells, or
            // the index runs out. lay() with no rows empties all 64 cells.
            String[] cells = r < rows.length ? rows[r].trim().split("\\s+") : null;
            for (int c = 0; c < 8; c++) {
                // Values must fit a byte (-128 to 127), or parseByte throws.
                board[r][c] = cells == null || cells[c].equals(".") ? 0 : Byte.parseByte(cells[c]);
            }
        }
    }

    static int count(int value)
    {
        int n = 0;
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                // Reads the live board on every cell, so the count reflects the game as it is now.
                if (board()[r][c] == value) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Picks up the veggie at (row, col) and walks the cursor by the given keys, then drops it. */
    static void move(int row, int col, int... keys) throws InterruptedException
    {
        set(game(), "cursorRow", Byte.valueOf((byte)row));
        set(game(), "cursorCol", Byte.valueOf((byte)col));
        // The cursor is placed by reflection first, so FIRE picks up the veggie at (row, col).
        key(FIRE);
        for (int i = 0; i < keys.length; i++) {
            key(keys[i]);
        }
        key(FIRE);
    }

    static void allTipsSeen(boolean seen)
    {
        String[] flags = {"matchTipShown", "crystalTipShown", "rockTipShown", "flowerTipShown", "bumperTipShown", "gopherTipShown", "tillerTipShown", "frostTipShown"};
        for (int i = 0; i < flags.length; i++) {
            set(game(), flags[i], Boolean.valueOf(seen));
        }
    }

    /**
     * PLAY NOW from the main menu (or on from where the game is), past the key map, a saved game's question
     * and tips, to the garden (state 4).
     */
    static void toGarden(boolean tipsSeen) throws InterruptedException
    {
        startGame();
        // Screen 2 comes before the main menu (50), and SOFT_LEFT moves on from it. A game already
        // in the garden (51) is taken as it is.
        if (screen() != 51) {
            if (screen() != 50) {
                waitForScreen(2, 15000);
                press(SOFT_LEFT);
                waitForScreen(50, 5000);
            }
            press(FIRE);
            waitForScreen(51, 5000);
        }
        long end = System.currentTimeMillis() + 15000;
        while (state() != 4) {
            // States 10, 11 and 12 each wait for FIRE. On 11, FIRE goes on with the saved game.
            if (state() == 10 || state() == 11 || state() == 12) {
                key(FIRE);
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state " + state());
            }
            Thread.sleep(10);
        }
        // With every tip marked seen, no tip state breaks into a later move.
        if (tipsSeen) {
            allTipsSeen(true);
        }
    }

    /** Empties the garden and clears the season's veggie count and a frost. */
    static void clearGarden()
    {
        set(game(), "veggiesCollected", Integer.valueOf(0));
        set(game(), "frostRunning", Boolean.FALSE);
        // With no rows, lay empties the whole garden.
        lay();
    }

    static void openPauseMenu() throws InterruptedException
    {
        key(SOFT_RIGHT);
        long end = System.currentTimeMillis() + 3000;
        while (!paused() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue("pause menu", paused());
    }

    static void selectPauseItem(int item) throws InterruptedException
    {
        // No limit on presses: an item the menu never selects keeps this loop going.
        while (((Number)get(Pogo.game, "selectedItem")).intValue() != item) {
            key(DOWN);
        }
        key(FIRE);
    }

    /** Opens the pause menu from the garden and picks its item (0 RESUME .. 3 MAIN MENU). */
    static void pauseMenu(int item) throws InterruptedException
    {
        openPauseMenu();
        selectPauseItem(item);
    }
}
