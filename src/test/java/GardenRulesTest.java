/*
 * Checks BoardGame's rules on a BoardGame the test creates itself, separate from the one
 * MainCanvas plays; the MIDlet is only brought to screen 2. Each test lays cells into board or
 * boardCopy, calls private methods through call by name and argument count, and reads the fields
 * those methods set. The rules covered are rock counts, squares with crystals, power-up triggers
 * and frost, flower unlocking and crop picking, the full-garden end, and the byte layout of
 * records 2 to 8 in the record store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the garden's jobs rest on, checked on a BoardGame of the test's own (the MIDlet runs for its
 * record store and songs, and stays in its menus) by calling BoardGame's private methods on prepared boards.
 */
public class GardenRulesTest extends GameHarness
{
    /**
     * Replaced by freshGarden before every test and again inside squares, so results from one
     * layout never mix with the next.
     */
    private BoardGame game;

    @Before
    public void freshGarden() throws Exception
    {
        startGame();
        waitForScreen(2, 15000);
        game = new BoardGame();
        // allocBoards runs before any test lays cells into the boards.
        call("allocBoards");
    }

    /**
     * Takes the first declared method with this name and argument count, without checking
     * parameter types. Method.invoke unboxes the arguments, so callers pass Byte and Integer
     * objects. An exception thrown inside the method is rethrown unwrapped, so the test sees its
     * real cause.
     */
    private Object call(String name, Object... args) throws Exception
    {
        Method[] methods = BoardGame.class.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
                methods[i].setAccessible(true);
                try {
                    return methods[i].invoke(game, args);
                } catch (InvocationTargetException e) {
                    throw (Exception)e.getCause();
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    private int num(String field)
    {
        return ((Number)get(game, field)).intValue();
    }

    private boolean is(String field)
    {
        return ((Boolean)get(game, field)).booleanValue();
    }

    private void setByte(String field, int value)
    {
        set(game, field, Byte.valueOf((byte)value));
    }

    /** Lays rows of cell values ("." empty) into the named 8 x 8 board, from its top left corner. */
    private void lay(String board, String... rows)
    {
        // Writes only the rows given and, in each row, only the cells given; every other cell
        // keeps its value. squares relies on this to lay small shapes in the top left corner.
        byte[][] cells = (byte[][])get(game, board);
        for (int r = 0; r < rows.length; r++) {
            String[] values = rows[r].trim().split("\\s+");
            for (int c = 0; c < values.length; c++) {
                cells[r][c] = values[c].equals(".") ? 0 : Byte.parseByte(values[c]);
            }
        }
    }

    private int count(int value)
    {
        byte[][] board = (byte[][])get(game, "board");
        int n = 0;
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                n += board[r][c] == value ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void rocksComeMoreWithTheYearAndTheDifficulty() throws Exception
    {
        // Expected scatterCount indexed by [difficulty][year - 1]. For example, difficulty 2 in
        // year 4 expects 6, and difficulty 0 in year 1 expects 0.
        int[][] rocks = {{0, 0, 1, 2}, {0, 1, 2, 3}, {1, 2, 3, 6}};
        for (int difficulty = 0; difficulty < 3; difficulty++) {
            for (int year = 1; year <= 4; year++) {
                setByte("difficulty", difficulty);
                setByte("level", year);
                call("updateScatterCount");
                assertEquals("difficulty " + difficulty + ", year " + year, rocks[difficulty][year - 1],
                             num("scatterCount"));
            }
        }
        // On this freshly allocated board, placeBlockers(6) is expected to leave exactly six
        // rocks.
        call("placeBlockers", Byte.valueOf((byte)6));
        assertEquals(6, count(29));
    }

    /** Looks for squares on the prepared boardCopy and returns how many the harvest takes. */
    private int squares(String... rows) throws Exception
    {
        // Starts from a new BoardGame so that pieceCount and chainedCounts come from this layout
        // alone.
        freshGarden();
        lay("boardCopy", rows);
        call("findRegions");
        return num("pieceCount");
    }

    @Test
    public void crystalsMatchAsAnyOneVeggieButNotOnTheirOwn() throws Exception
    {
        // Two crystals (25) over two 13s count as one square.
        assertEquals(1, squares("25 25", "13 13"));
        assertEquals("two kinds of veggie", 0, squares("25 13", "15 13"));
        assertEquals("crystals alone", 0, squares("25 25", "25 25"));
        // The 13s at the left make one square. The crystal at (0,2) and the 13 at (0,3) follow it
        // in the same row, and chainedCounts[0] is expected to be 2.
        assertEquals(1, squares("13 13 25 13", "13 13 . ."));
        assertEquals("the chain runs on through the crystal", 2, ((byte[])get(game, "chainedCounts"))[0]);
    }

    @Test
    public void powerUpsGoOffOnlyWhenOneVeggieTypeSurroundsThemAndFrostHoldsFiveMoves() throws Exception
    {
        // Three 13s and a crystal (25) surround the gopher (35). The crystal is taken as a 13, so
        // lastType is 13 and the power-up goes off.
        lay("boardCopy", ". 13 .", "13 35 25", ". 13 .");
        call("findPieces");
        assertTrue("a crystal stands in for the fourth veggie", is("powerUpTriggered"));
        assertEquals(35, num("powerUpKind"));
        assertEquals(13, num("lastType"));

        freshGarden();
        lay("boardCopy", ". 13 .", "13 35 15", ". 13 .");
        call("findPieces");
        assertFalse("two kinds of veggie", is("powerUpTriggered"));

        // Row 0 is all sprouts and frost is running. Each of the five entries into state 6 leaves
        // all eight sprouts unchanged, the fifth clears frostRunning, and on the sixth entry every
        // sprout grows to 10 or more.
        lay("board", "2 2 2 2 2 2 2 2");
        set(game, "frostRunning", Boolean.TRUE);
        for (int move = 1; move <= 5; move++) {
            call("setState", Byte.valueOf((byte)6));
            assertEquals("frozen on move " + move, 8, count(2));
        }
        assertFalse(is("frostRunning"));
        call("setState", Byte.valueOf((byte)6));
        byte[] row = ((byte[][])get(game, "board"))[0];
        for (int c = 0; c < 8; c++) {
            assertTrue("the sprouts grow on the sixth move", row[c] >= 10);
        }
    }

    @Test
    public void flowersUnlockOnceEveryVeggieOfTheDifficultyIsHarvested() throws Exception
    {
        int[] veggies = {11, 13, 15, 17, 19};
        for (int difficulty = 0; difficulty < 3; difficulty++) {
            // After setState(1) the first check in the loop expects flowersUnlocked to be false
            // again. Eggs (21) and corn (23) are always marked; then the first 3 + difficulty
            // veggies of the list, 11 to 15 on EASY and up to 19 on HARD, are marked one by one,
            // and flowers must stay locked until the last of them.
            call("setState", Byte.valueOf((byte)1));
            setByte("difficulty", difficulty);
            call("markCollected", Byte.valueOf((byte)21));
            call("markCollected", Byte.valueOf((byte)23));
            for (int i = 0; i < 3 + difficulty; i++) {
                assertFalse("difficulty " + difficulty + " before " + veggies[i],
                            is("flowersUnlocked"));
                call("markCollected", Byte.valueOf((byte)veggies[i]));
            }
            assertTrue("difficulty " + difficulty, is("flowersUnlocked"));
        }

        // pickCropType(20, 1, 2) is called 300 times with flowers locked and 300 times with them
        // unlocked. buds records whether any call returned a bud (26).
        boolean[] buds = new boolean[2];
        for (int unlocked = 0; unlocked < 2; unlocked++) {
            set(game, "flowersUnlocked", Boolean.valueOf(unlocked == 1));
            for (int i = 0; i < 300; i++) {
                buds[unlocked] |= ((Byte)call("pickCropType", Integer.valueOf(20), Byte.valueOf((byte)1),
                                               Byte.valueOf((byte)2))).byteValue() == 26;
            }
        }
        assertFalse("no flower before", buds[0]);
        assertTrue("flowers after", buds[1]);
    }

    @Test
    public void theGameIsOverWhenNoCellIsLeftEmpty() throws Exception
    {
        // Each full row alternates 11, 13 and 15. The three layouts differ only in the last cell:
        // empty, a sprout, or a rock (with another rock in the first cell).
        String full = "11 13 15 11 13 15 11 13";
        lay("board", full, full, full, full, full, full, full, "11 13 15 11 13 15 11 .");
        call("checkBoardComplete");
        assertEquals("an empty cell left", 0, num("state"));
        lay("board", full, full, full, full, full, full, full, "11 13 15 11 13 15 11 2");
        call("checkBoardComplete");
        assertEquals(9, num("state"));
        // state goes back to 0 so that the third check's 9 can only come from its own call.
        setByte("state", 0);
        lay("board", full, full, full, full, full, full, full, "29 13 15 11 13 15 11 29");
        call("checkBoardComplete");
        assertEquals("every cell a veggie or a rock", 9, num("state"));
    }

    @Test
    public void theGameRecordsReadBackInTheirLayouts() throws Exception
    {
        // initRecords creates records 2 to 8 with these lengths in bytes, checked record by
        // record.
        call("initRecords");
        int[] lengths = {6, 4, 1, 8, 2, 4, 8};
        for (int record = 2; record <= 8; record++) {
            assertEquals("record " + record, lengths[record - 2], MainCanvas.readRecord(record).length);
        }
        setByte("level", 3);
        setByte("season", 2);
        set(game, "score", Integer.valueOf(0x01020304));
        set(game, "matchTipShown", Boolean.TRUE);
        set(game, "rockTipShown", Boolean.TRUE);
        set(BoardGame.class, "tokensEarned", Integer.valueOf(7));
        for (int record = 2; record <= 8; record++) {
            call("saveSection", Byte.valueOf((byte)record));
        }
        // Record 2 is level, season, then the score as four bytes high byte first, so 0x01020304
        // becomes 1, 2, 3, 4.
        assertEquals("[3, 2, 1, 2, 3, 4]", Arrays.toString(MainCanvas.readRecord(2)));
        assertEquals("match tip, crystal tip, rock tip, ...", "[1, 0, 1, 0, 0, 0, 0, 0]",
                     Arrays.toString(MainCanvas.readRecord(5)));
        assertEquals("best game: year, season", "[3, 2]", Arrays.toString(MainCanvas.readRecord(6)));
        // tokensEarned is a static field, set on the class, and is stored as a 4-byte int high
        // byte first, so 7 becomes [0, 0, 0, 7].
        assertEquals("tokens", "[0, 0, 0, 7]", Arrays.toString(MainCanvas.readRecord(7)));

        // A new game with tokensEarned set to 0 ensures the values checked below can only come
        // from loadSection reading the records.
        game = new BoardGame();
        set(BoardGame.class, "tokensEarned", Integer.valueOf(0));
        for (int record = 2; record <= 8; record++) {
            call("loadSection", Byte.valueOf((byte)record));
        }
        assertEquals(3, num("level"));
        assertEquals(2, num("season"));
        assertEquals(0x01020304, num("score"));
        assertTrue(is("rockTipShown"));
        assertFalse(is("crystalTipShown"));
        assertEquals(3, num("bestYear"));
        assertEquals(2, num("bestSeason"));
        assertEquals(7, ((Integer)get(BoardGame.class, "tokensEarned")).intValue());

        // Record 2 is cut to one byte. loadSection takes level 4 from it, and the record is
        // written back at full length, with the other bytes taken from the game's fields as they
        // were.
        MainCanvas.replaceRecord(2, new byte[] {4}, 0, 1);
        call("loadSection", Byte.valueOf((byte)2));
        assertEquals("a short record is read as far as it goes", 4, num("level"));
        assertEquals("and written whole again", "[4, 2, 1, 2, 3, 4]", Arrays.toString(MainCanvas.readRecord(2)));
    }
}
