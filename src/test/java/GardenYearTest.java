/*
 * Plays seasons to their ends from the garden in state 4 with an empty board. It covers the year's
 * end, a full garden, leaving and resuming a saved game, and My Stats. The season, year, score and
 * veggie count are set by reflection just before the move that triggers each situation. Results
 * are read from BoardGame's fields, from MainCanvas's records (record 8 as 4-byte ints through
 * ints) and from the My Stats labels.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * The year's end, game over, the saved game and My Stats, played from PLAY NOW through MainCanvas and
 * BoardGame; the season, year and score are set by reflection just before the situation.
 */
public class GardenYearTest extends GardenHarness
{
    @Before
    public void toGarden() throws InterruptedException
    {
        toGarden(true);
        clearGarden();
    }

    /** Harvests a square that brings the season's veggies one over its target, and waits for its results. */
    static void endSeason() throws InterruptedException
    {
        set(game(), "veggiesCollected", Integer.valueOf(num("bonusThreshold") - 3));
        // veggiesCollected is set to bonusThreshold - 3. Moving the 11 from (1,3) two steps left
        // completes a square of four 11s, which brings the count to one over the target, and the
        // game is expected to reach state 3.
        lay("11 11 . . . . . .",
            "11 . . 11 . . . .");
        move(1, 3, LEFT, LEFT);
        waitState(3, 10000);
    }

    /**
     * Reads the record as 4-byte big-endian ints; any bytes left after the last multiple of 4 are
     * ignored.
     */
    static int[] ints(int record) throws IOException
    {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(MainCanvas.readRecord(record)));
        int[] values = new int[MainCanvas.readRecord(record).length / 4];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readInt();
        }
        return values;
    }

    @Test
    public void afterWinterComeTheYearSummaryThenTheFarmThenANewSpring() throws Exception
    {
        set(game(), "season", Byte.valueOf((byte)3));
        endSeason();
        key(FIRE);
        waitState(14, 2000);
        int score = num("score");
        int[] totals = ints(8);
        key(FIRE);
        assertEquals("an EASY year counts 1", totals[0] + 1, ints(8)[0]);
        assertEquals(Math.max(totals[1], score), ints(8)[1]);
        key(FIRE);
        waitState(13, 2000);
        assertEquals(1, num("level"));
        key(FIRE);
        waitState(1, 2000);
        assertEquals(2, num("level"));
        assertEquals(0, num("season"));
        assertEquals(0, num("score"));
    }

    @Test
    public void theGameIsOverWhenTheGardenIsFull() throws Exception
    {
        // A saved game is placed in record 2. Cell (r, c) gets 11 + 2 * ((r + c) % 3), and the
        // four cells of any 2 x 2 square have r + c values that cover three different remainders
        // mod 3, so no square matches. Only (7,7) is left empty.
        MainCanvas.replaceRecord(2, new byte[] {2, 1, 0, 0, 1, 44}, 0, 6);
        String[] rows = new String[8];
        for (int r = 0; r < 8; r++) {
            rows[r] = "";
            for (int c = 0; c < 8; c++) {
                rows[r] += (r == 7 && c == 7 ? "." : String.valueOf(11 + 2 * ((r + c) % 3))) + " ";
            }
        }
        lay(rows);
        // Moving the 15 from (7,6) into the last empty cell is expected to end the game in state
        // 9; FIRE then starts a new game in state 1 with record 2 and record 5 reset.
        move(7, 6, RIGHT);
        waitState(9, 10000);
        key(FIRE);
        waitState(1, 2000);
        assertEquals("the saved game starts over", "[1, 0, 0, 0, 0, 0]",
                     Arrays.toString(MainCanvas.readRecord(2)));
        assertEquals("the tips will show again", "[0, 0, 0, 0, 0, 0, 0, 0]",
                     Arrays.toString(MainCanvas.readRecord(5)));
        assertEquals(1, num("level"));
        assertEquals(0, num("season"));
    }

    @Test
    public void aLeftGameGoesOnWhereItWasOnYesAndStartsOverOnNo() throws Exception
    {
        set(game(), "level", Byte.valueOf((byte)2));
        set(game(), "season", Byte.valueOf((byte)1));
        set(game(), "score", Integer.valueOf(500));
        // The season set to 1 ends on harvest. The score is read after the results screen, so it
        // is what the saved game should bring back.
        endSeason();
        key(FIRE);
        int score = num("score");
        toGarden(true);
        pauseMenu(3);
        waitForScreen(50, 2000);

        // PLAY NOW with a saved game asks its question in state 11. FIRE keeps the first answer
        // and resumes at season 2 of year 2; later, RIGHT before FIRE takes the other answer and
        // starts over.
        press(FIRE);
        waitState(11, 5000);
        key(FIRE);
        waitState(1, 2000);
        assertEquals("autumn of year 2", 2, num("level"));
        assertEquals(2, num("season"));
        assertEquals(score, num("score"));

        toGarden(true);
        pauseMenu(3);
        waitForScreen(50, 2000);
        press(FIRE);
        waitState(11, 5000);
        key(RIGHT);
        key(FIRE);
        waitState(1, 2000);
        assertEquals(1, num("level"));
        assertEquals(0, num("season"));
        assertEquals(0, num("score"));
        assertEquals("[1, 0, 0, 0, 0, 0]", Arrays.toString(MainCanvas.readRecord(2)));
        assertEquals("[0, 0, 0, 0, 0, 0, 0, 0]", Arrays.toString(MainCanvas.readRecord(5)));
    }

    @Test
    public void myStatsShowsTheGameRecordsAndTheTokensFinishedGamesLeft() throws Exception
    {
        // Records 3, 4 and 6 are reset so the labels reflect only this test's harvest. Record 6
        // starts at year 1 and season 0.
        MainCanvas.replaceRecord(3, new byte[4], 0, 4);
        MainCanvas.replaceRecord(4, new byte[1], 0, 1);
        MainCanvas.replaceRecord(6, new byte[] {1, 0}, 0, 2);
        // Tokens expected on the phone: tokenCounts[0], plus the int in record 7, plus this
        // season's score divided by 100 with the remainder dropped. For example, a seasonScore of
        // 250 adds 2.
        int tokens = ((int[])get(Pogo.game, "tokenCounts"))[0] + ints(7)[0];
        set(game(), "season", Byte.valueOf((byte)1));
        set(game(), "veggiesCollected", Integer.valueOf(num("bonusThreshold") - 5));
        // Six 11s once (1,3) moves to (1,1): the top left square plus (2,0) and (3,0). With the
        // count set to bonusThreshold - 5, this brings the season one over its target and ends
        // season 1, so the best game becomes the autumn of year 1.
        lay("11 11 . . . . . .",
            "11 . . 11 . . . .",
            "11 . . . . . . .",
            "11 . . . . . . .");
        move(1, 3, LEFT, LEFT);
        waitState(3, 10000);
        tokens += num("seasonScore") / 100;
        key(FIRE);
        int score = num("score");
        toGarden(true);
        pauseMenu(3);
        waitForScreen(50, 2000);
        // DOWN then FIRE on the main menu opens My Stats (screen 52), whose labels 1 to 4 are
        // checked in order.
        press(DOWN);
        press(FIRE);
        waitForScreen(52, 2000);
        String[] labels = (String[])get(Pogo.game, "labels");
        assertEquals("High Score: " + score, labels[1]);
        assertEquals("Best Game: Autumn Year 1", labels[2]);
        assertEquals("Longest Chain: 3", labels[3]);
        assertEquals("Tokens on Phone: " + tokens, labels[4]);
        press(SOFT_LEFT);
        waitForScreen(50, 2000);
    }
}
