/*
 * Checks rocks, crystals, flowers, the four power-ups and the tips in the garden that MainCanvas
 * plays. Each test lays cell values with lay and makes one move with move, which sets the cursor
 * by reflection and then presses FIRE, the direction keys and FIRE again. It waits for BoardGame's
 * state to pass through a result state (5, 8 or 10) and return to 4, then reads cells, counts,
 * score and flags. The game object is static and shared by every test in the JVM, so any field a
 * test does not reset carries over into the next test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Rocks, crystals, flowers, the power-ups and the tips, played from PLAY NOW: each test lays out the garden
 * by reflection in state 4, then makes its move by key presses and reads the board and records.
 */
public class GardenItemsTest extends GardenHarness
{
    /**
     * Runs before every test. It puts the shared game back in the garden with an empty board, no
     * veggies counted for the season and no frost, whatever screen the previous test ended on.
     */
    @Before
    public void toGarden() throws InterruptedException
    {
        toGarden(true);
        clearGarden();
    }

    @Test
    public void rocksBlockPathsAndGoWhenAVeggieNextToThemIsHarvested() throws Exception
    {
        // Rocks (29) sit right of and below the 11 at (0,0). The 13s at (3,2), (3,3) and (4,2)
        // wait for a fourth at (4,3). The rock at (2,3) touches that square; the rock at (2,6)
        // touches none of it.
        lay("11 29 . . . . . .",
            "29 . . . . . . .",
            ". . . 29 . . 29 .",
            ". . 13 13 . . . .",
            ". . 13 . . . . 13");
        // The rock at (0,1) blocks the way right, so the state stays 4, the 11 stays at (0,0) and
        // (0,2) stays empty.
        move(0, 0, RIGHT, RIGHT);
        assertEquals(4, state());
        assertEquals(11, board()[0][0]);
        assertEquals(0, board()[0][2]);

        // Four LEFT presses walk the 13 from (4,7) to (4,3), which completes the square (3,2),
        // (3,3), (4,2), (4,3).
        move(4, 7, LEFT, LEFT, LEFT, LEFT);
        waitState(5, 2000);
        waitState(4, 10000);
        assertEquals(0, board()[3][3]);
        assertEquals("the rock beside the square goes", 0, board()[2][3]);
        assertEquals("a rock beside no harvested veggie stays", 29, board()[2][6]);
        // This rock touched only the 11, which was never harvested.
        assertEquals(29, board()[0][1]);
    }

    @Test
    public void crystalsGrowAndMatchAsTheVeggiesBesideThem() throws Exception
    {
        // The crystal (24) at (1,1) fills the fourth corner of a square with the 13s. Moving the
        // 11 from (2,6) to (2,7) makes no match of its own, but it gives the game the turn in
        // which the crystal is expected to grow and be taken.
        lay("13 13 . . . . . .",
            "13 24 . . . . . .",
            ". . . . . . 11 .");
        int score = num("score");
        move(2, 6, RIGHT);
        waitState(5, 2000);
        waitState(4, 10000);
        assertEquals("the crystal grew and was harvested with the three veggies", 0, board()[1][1]);
        assertEquals(0, board()[0][0]);
        // Three 13s plus the crystal make 4 cells, counted from the 0 that clearGarden set, and
        // the square adds 40 to the score.
        assertEquals(4, num("veggiesCollected"));
        assertEquals(score + 40, num("score"));
    }

    @Test
    public void flowersGrowOnceEverySeasonVeggieIsHarvestedAndCountTriple() throws Exception
    {
        set(game(), "eggCollected", Boolean.TRUE);
        set(game(), "cornCollected", Boolean.TRUE);
        // With eggs and corn already marked collected, this square of 15s is expected to leave
        // flowersUnlocked set.
        lay("15 15 . . . . . .",
            "15 . . 15 . . . .");
        move(1, 3, LEFT, LEFT);
        waitState(5, 2000);
        waitState(4, 10000);
        assertTrue("flowers unlocked", ((Boolean)get(game(), "flowersUnlocked")).booleanValue());

        // Two rows repeat the square shape with flowers (27). The six rows of sprouts (2) give the
        // growth after the harvest cells to turn into crops, and count(26) then looks among those
        // crops for buds.
        String sprouts = "2 2 2 2 2 2 2 2";
        lay("27 27 . . . . . .", "27 . . 27 . . . .", sprouts, sprouts, sprouts, sprouts, sprouts, sprouts);
        int score = num("score");
        move(1, 3, LEFT, LEFT);
        waitState(5, 2000);
        waitState(4, 10000);
        // The square of 15s scores 40; the same shape of flowers is expected to score 120.
        assertEquals("a flower square scores three times 40", score + 120, num("score"));
        assertTrue("flower buds among the new crops", count(26) > 0);
    }

    /** Surrounds the power-up at (3, 3) with 13s by moving the fourth one in from (4, 0). */
    static void setOff(int powerUp, String row0, String row7) throws InterruptedException
    {
        set(game(), "veggiesCollected", Integer.valueOf(0));
        // The power-up at (3,3) has 13s above it, to its left and to its right. The 13 at (4,0)
        // walks right three times to (4,3) and closes the ring. The 15s in rows 1, 3 and 6,
        // together with the caller's rows 0 and 7, are what the power-up's effect is counted on.
        // lay rewrites all eight rows, so nothing survives from the previous call.
        lay(row0,
            ". . . 15 . . . .",
            ". . . 13 . . . .",
            "15 . 13 " + powerUp + " 13 . 15 .",
            "13 . . . . . . .",
            ". . . . . . . .",
            ". . . 15 . . . .",
            row7);
        move(4, 0, RIGHT, RIGHT, RIGHT);
        // Here the game is expected to pass through state 8 rather than 5 before returning to 4.
        waitState(8, 10000);
        waitState(4, 10000);
        assertEquals("the power-up is used up", 0, board()[3][3]);
    }

    @Test
    public void powerUpsGoOffWhenSurroundedByOneVeggieType() throws Exception
    {
        // Fertilizer (33): rows 0 and 7 mix 13s and 12s with 15s. Afterwards no 13 or 12 is left,
        // and all 12 of the 15s remain: 4 in row 0, 4 in row 7 and 4 in the middle rows.
        setOff(33, "13 15 13 15 13 15 13 15", "12 15 12 15 12 15 12 15");
        assertEquals("fertilizer: every 13 and its buds are harvested", 0, count(13) + count(12));
        assertEquals(12, count(15));

        // Gopher (35): 8 + 8 + 4 = 20 cells of 15 before, and 10 after.
        setOff(35, "15 15 15 15 15 15 15 15", "15 15 15 15 15 15 15 15");
        assertEquals("the gopher harvests 10 veggies", 20 - 10, count(15));

        // Hoe (37): the middle 15s lie in row 3 or column 3 of the power-up and go. The two 15s in
        // row 0, at (0,0) and (0,7), are outside both lines and stay.
        setOff(37, "15 . . . . . . 15", ". . . . . . . .");
        assertEquals("the hoe harvests its row and column", 2, count(15));
        assertEquals(15, board()[0][0]);

        setOff(31, ". . . . . . . .", ". . . . . . . .");
        assertTrue("frost", ((Boolean)get(game(), "frostRunning")).booleanValue());
        // With frost running, row 0 alternates 15 and sprouts. The 11 at (1,7) moves one step left
        // to make a turn, after which all 4 sprouts are still 2 and no new 11 has appeared.
        lay("15 2 15 2 15 2 15 2", ". . . . . . . 11");
        move(1, 7, LEFT);
        waitState(5, 2000);
        waitState(4, 10000);
        assertEquals("frost: nothing grows and no seeds come", 4, count(2));
        assertEquals(1, count(11));
    }

    @Test
    public void aTipShowsTheFirstTimeItsThingAppearsAndIsRememberedInRecord5() throws Exception
    {
        // Every tip is unseen except the match tip, so the rock at (0,5) is the first thing with a
        // tip once the move is made, and the game stops in state 10 with that tip.
        allTipsSeen(false);
        set(game(), "matchTipShown", Boolean.TRUE);
        lay(". . . . . 29 . .", ". . . . . . . 11");
        move(1, 7, LEFT);
        waitState(10, 10000);
        // join appends the lines with no separator, so the expected text is the stored lines laid
        // end to end.
        assertEquals("Harvest veggies next to a rock to remove it from the garden.",
                     join((java.util.Vector)get(game(), "hintLines")));
        key(FIRE);
        waitState(4, 2000);

        // MAIN MENU (item 3) leaves the garden. Record 5 is read once the main menu shows; its
        // bytes are in the order match, crystal, rock.
        pauseMenu(3);
        waitForScreen(50, 2000);
        byte[] tips = MainCanvas.readRecord(5);
        assertEquals("match tip seen", 1, tips[0]);
        assertEquals("rock tip seen", 1, tips[2]);
        assertEquals("crystal tip not seen", 0, tips[1]);

        // FIRE on the main menu is PLAY NOW. toGarden(false) leaves the tip flags as the game
        // loaded them, so the second move sees the rock tip flag that was read back from record 5.
        press(FIRE);
        waitForScreen(51, 2000);
        toGarden(false);
        lay(". . . . . 29 . .", ". . . . . . . 11");
        move(1, 7, LEFT);
        waitState(5, 2000);
        waitState(4, 10000);
        assertEquals("no rock tip the second time", 4, state());
    }

    static String join(java.util.Vector lines)
    {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            text.append(lines.elementAt(i));
        }
        return text.toString();
    }
}
