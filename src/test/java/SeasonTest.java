/*
 * Plays a single game through the real key handlers and game loop, in name order a to g: the first
 * PLAY NOW and the season intro, a move along a path, growth, a harvest, undo, the pause menu, and
 * a season's end with its saved record. Each test waits for the player's turn, lays its own board
 * by reflection, and checks board, score and state fields read by reflection. System.err is
 * captured for the whole class and cleared before each test, so assertAllDrawn fails a test when a
 * stack trace through BoardGame or MainCanvas.paint was printed.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A season of Harvest Mania played by key presses through MainCanvas and BoardGame, from the first PLAY NOW on.
 * The tests run in name order on one game: each job starts on the player's turn (state 4) and lays a known
 * board by reflection where it needs one.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SeasonTest extends GardenHarness
{
    /**
     * These are the character codes of the keys '2', '4', '5', '6' and '8', used here as up, left,
     * select, right and down.
     */
    static final int KEY_2 = 50, KEY_4 = 52, KEY_5 = 53, KEY_6 = 54, KEY_8 = 56;

    /** What the game prints on System.err (render() prints what stops a frame from being drawn). */
    static final ByteArrayOutputStream errors = new ByteArrayOutputStream();

    @BeforeClass
    public static void start()
    {
        final PrintStream err = System.err;
        // Each byte goes both to errors and to the real stderr, so the output still shows while it
        // is recorded.
        System.setErr(new PrintStream(new OutputStream() {
            public void write(int b)
            {
                errors.write(b);
                err.write(b);
            }
        }, true));
        startGame();
    }

    /** Waits for the player's turn, closing a tip (state 10) that comes up first. */
    static void turn() throws InterruptedException
    {
        // Ten seconds at most for the loop to reach the turn (4) or a tip (10).
        long end = System.currentTimeMillis() + 10000;
        while (num("state") != 4 && num("state") != 10 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // Only one tip is closed. If another state follows, waitState(4, 1000) fails.
        if (num("state") == 10) {
            key(FIRE);
        }
        waitState(4, 1000);
    }

    /** Lays the board: '.' empty, '*' sprout (2), 'a'.. buds (10, 12, ..), 'A'.. veggies (11, 13, ..). */
    static void layLetters(String[] rows)
    {
        byte[][] board = board();
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                char ch = rows[r].charAt(c);
                // A lowercase letter gives an even bud code and an uppercase letter an odd veggie
                // code, so 'b' is 12 and 'B' is 13.
                board[r][c] = (byte)(ch == '.' ? 0 : ch == '*' ? 2
                        : ch >= 'a' ? 10 + 2 * (ch - 'a') : 11 + 2 * (ch - 'A'));
            }
        }
        set(game(), "veggiesCollected", Integer.valueOf(0));
        set(game(), "redrawCells", Boolean.TRUE);
        set(game(), "redrawGrid", Boolean.TRUE);
        // Together with the flags set above, this makes the next frame paint the laid board, whose
        // errors assertAllDrawn then checks.
        BoardGame.needsRedraw = true;
    }

    /** Moves the cursor with the digit keys (or the arrows) to the cell. */
    static void cursorTo(int row, int col, boolean digits) throws InterruptedException
    {
        // Rows are walked first, then columns, one key per cell.
        while (num("cursorRow") != row) {
            key(num("cursorRow") < row ? (digits ? KEY_8 : DOWN) : (digits ? KEY_2 : UP));
        }
        while (num("cursorCol") != col) {
            key(num("cursorCol") < col ? (digits ? KEY_6 : RIGHT) : (digits ? KEY_4 : LEFT));
        }
    }

    /** Selects the veggie at (r, c), then the cell (r2, c2), and waits for the player's next turn. */
    static void move(int r, int c, int r2, int c2) throws InterruptedException
    {
        // The arrows and FIRE are used here, where test b uses the digit keys.
        cursorTo(r, c, false);
        key(FIRE);
        cursorTo(r2, c2, false);
        key(FIRE);
        turn();
    }

    static void assertAllDrawn()
    {
        // A stack trace line "at BoardGame." or "at MainCanvas.paint" shows that a frame failed in
        // the game's drawing.
        String text = errors.toString();
        assertFalse(text, text.contains("at BoardGame.") || text.contains("at MainCanvas.paint"));
    }

    @Before
    public void forgetErrors()
    {
        errors.reset();
    }

    @Test
    public void a_firstPlayNowShowsKeyMapThenIntroPlantingAndTurn() throws Exception
    {
        // The start waits for screen 2. SOFT_LEFT goes to the main menu and FIRE (PLAY NOW) to the
        // game screen 51 with the board on its key map (12).
        waitForScreen(2, 15000);
        key(SOFT_LEFT);
        waitForScreen(50, 5000);
        key(FIRE);
        assertEquals(51, screen());
        assertEquals(12, num("state"));
        // After 300 ms the state is still 12, and needsRedraw is false, so the key map has been
        // painted and is waiting for a key.
        Thread.sleep(300);
        assertEquals("the key-map screen waits for a key", 12, num("state"));
        assertFalse("the key-map screen is drawn", BoardGame.needsRedraw);
        assertNotNull("the pause box can be drawn", get(game(), "scorePanelImage"));

        // KEY_5 leaves the key map. The board then passes through states 1 and 2 to the first tip
        // (10).
        key(KEY_5);
        waitState(1, 3000);
        waitState(2, 10000);
        waitState(10, 10000); // the first tip
        key(FIRE);
        assertEquals(4, num("state"));
        int veggies = 0;
        // A veggie is an odd code from 11 to 27.
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                byte cell = board()[r][c];
                if (cell > 10 && cell < 28 && cell % 2 == 1) {
                    veggies++;
                }
            }
        }
        assertTrue("planted veggies grew", veggies > 0);
        assertAllDrawn();
    }

    @Test
    public void b_moveWalksTheVeggieAlongItsPathAndRefusesAnUnreachableCell() throws Exception
    {
        turn();
        // The B's at (0,6) and (1,7) close off the corner (0,7). The single A at (5,5) is the
        // veggie moved.
        layLetters(new String[] {"......B.", ".......B", "........", "........",
                          "........", ".....A..", "........", "........"});
        cursorTo(5, 5, true);
        key(KEY_5);
        cursorTo(0, 7, true);
        key(KEY_5);
        // The refused target leaves the turn (4), the A in place and moveCount at 0.
        assertEquals("no path reaches the walled-in cell", 4, num("state"));
        assertEquals(11, board()[5][5]);
        assertEquals(0, num("moveCount"));

        cursorTo(5, 5, true);
        key(KEY_5);
        // From (5,5) to (2,3) is 3 rows and 2 columns. pathSteps is already 5 before the second
        // KEY_5 confirms it.
        cursorTo(2, 3, true);
        assertEquals("the shortest path", 5, BoardGame.pathSteps);
        key(KEY_5);
        // State 5 is the walk, and the starting cell is emptied at once.
        assertEquals(5, num("state"));
        assertEquals(0, board()[5][5]);
        int steps = BoardGame.pathSteps;
        // pathSteps must never grow while the veggie walks.
        while (num("state") == 5) {
            assertTrue(BoardGame.pathSteps <= steps);
            steps = BoardGame.pathSteps;
            Thread.sleep(10);
        }
        turn();
        assertEquals(11, board()[2][3]);
        // Growth after the move may plant at (5,5), so the check is only that it holds no bud or
        // veggie there.
        assertTrue(board()[5][5] < 10);
        assertEquals(1, num("moveCount"));
        assertAllDrawn();
    }

    @Test
    public void c_growthAfterAMoveGrowsSproutsIntoBudsAndBudsIntoVeggies() throws Exception
    {
        turn();
        // A sprout at (0,0) and a bud 'a' (10) at (0,2). Moving A from (7,7) one cell left gives a
        // turn, after which growth runs.
        layLetters(new String[] {"*.a.....", "........", "........", "........",
                          "........", "........", "........", ".......A"});
        move(7, 7, 7, 6);
        byte sprout = board()[0][0];
        assertTrue("sprout became a bud: " + sprout, sprout >= 10 && sprout <= 26 && sprout % 2 == 0);
        // The bud 10 has become the veggie 11.
        assertEquals(11, board()[0][2]);
        int sprouts = 0;
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                sprouts += board()[r][c] == 2 ? 1 : 0;
            }
        }
        assertTrue("new sprouts appear", sprouts > 0);
        assertAllDrawn();
    }

    @Test
    public void d_harvestRemovesTheSquareWithItsChainAndScoresTheCombo() throws Exception
    {
        turn();
        // Moving A from (5,5) to (1,1) completes the square (0,0) to (1,1). (0,2), (0,3) and (2,0)
        // are chained to it, 7 veggies in all, while the unlike B at (1,2) stays.
        layLetters(new String[] {"AAAA....", "A.B.....", "A.......", "........",
                          "........", ".....A..", "........", "........"});
        int score = num("score");
        move(5, 5, 1, 1);
        assertEquals("7 veggies x 10 x 4", score + 280, num("score"));
        assertEquals(7, num("veggiesCollected"));
        int[][] harvested = {{0, 0}, {0, 1}, {0, 2}, {0, 3}, {1, 0}, {1, 1}, {2, 0}};
        for (int i = 0; i < harvested.length; i++) {
            assertEquals(0, board()[harvested[i][0]][harvested[i][1]]);
        }
        assertEquals(13, board()[1][2]);
        assertAllDrawn();
    }

    @Test
    public void e_undoPutsBackTheBoardAndScoreOfBeforeTheLastMove() throws Exception
    {
        turn();
        // Moving A from (7,7) to (1,1) completes a square with nothing chained: 4 x 10 x 1 = 40.
        layLetters(new String[] {"AA......", "A.......", "........", "........",
                          "........", "........", "......B.", ".......A"});
        byte[][] before = new byte[8][];
        for (int r = 0; r < 8; r++) {
            before[r] = (byte[])board()[r].clone();
        }
        int score = num("score");
        move(7, 7, 1, 1);
        assertEquals(score + 40, num("score"));
        // SOFT_LEFT on the player's turn is undo.
        key(SOFT_LEFT);
        assertEquals(score, num("score"));
        // The whole board matches the copy taken before the move, growth included.
        assertArrayEquals(before, board());
        assertAllDrawn();
    }

    @Test
    public void f_pauseMenuResumesStartsANewGameShowsOptionsMainMenuAndHelp() throws Exception
    {
        turn();
        // The score carried over from the earlier tests shows the game was not reset by them.
        assertTrue(num("score") > 0);
        openPauseMenu();
        assertNotNull(get(game(), "scorePanelImage"));
        // Pause items are 0 RESUME, 1 NEW GAME, 2 OPTIONS, 3 MAIN MENU, 4 HELP. OPTIONS (55) and
        // HELP (31) return to the still-paused game.
        selectPauseItem(2);
        assertEquals("OPTIONS", 55, screen());
        key(SOFT_LEFT);
        assertEquals(51, screen());
        assertTrue(paused());
        selectPauseItem(4);
        assertEquals("HELP", 31, screen());
        key(SOFT_LEFT);
        assertEquals(51, screen());
        selectPauseItem(0);
        assertFalse("RESUME", paused());
        int col = num("cursorCol");
        // A cursor key the game acts on, so the cursor moving proves play has resumed.
        key(col < 7 ? RIGHT : LEFT);
        assertEquals("the game goes on", col < 7 ? col + 1 : col - 1, num("cursorCol"));

        openPauseMenu();
        selectPauseItem(1);
        assertEquals("NEW GAME", 1, num("state"));
        assertEquals(0, num("score"));
        turn();

        openPauseMenu();
        selectPauseItem(3);
        assertEquals("MAIN MENU", 50, screen());
        // The key map has been seen, so PLAY NOW now goes straight to the season intro (1).
        key(FIRE);
        assertEquals("PLAY NOW again: straight to the season intro", 1, num("state"));
        turn();
        assertAllDrawn();
    }

    @Test
    public void g_seasonEndsWhenTheHarvestReachesTheGoal() throws Exception
    {
        turn();
        // layLetters resets veggiesCollected, so the goal is set after it, 4 short of
        // bonusThreshold, which the 4-veggie square made next then meets.
        layLetters(new String[] {"AA......", "A.......", "........", "........",
                          "........", "........", "........", ".......A"});
        set(game(), "veggiesCollected", Integer.valueOf(num("bonusThreshold") - 4));
        int score = num("score");
        cursorTo(7, 7, false);
        key(FIRE);
        cursorTo(1, 1, false);
        key(FIRE);
        // State 3 is the season's end, and season is still 0 there.
        waitState(3, 10000);
        assertEquals(0, num("season"));
        assertEquals(score + 40, num("score"));
        // KEY_5 starts the next season's intro and raises season to 1.
        key(KEY_5);
        assertEquals("the next season's intro", 1, num("state"));
        assertEquals(1, num("season"));
        // Record 2 starts with the season (1), a byte 0, and the score including the last harvest.
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(MainCanvas.readRecord(2)));
        assertEquals(1, saved.readByte());
        assertEquals(0, saved.readByte());
        assertEquals(score + 40, saved.readInt());
        assertAllDrawn();
    }
}
