/*
 * Tests BoardGame's board rules one at a time, outside the game loop: finding squares of like
 * veggies with their chains, scoring and recording a harvest, PathFinder's routes, and crop
 * growth. Each test makes its own BoardGame, allocates its boards, and reaches the private methods
 * through call(), which invokes a no-argument method by reflection. Boards are laid from strings
 * by grid(), then the same steps a harvest takes are run on them in order.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules a season rests on, run on BoardGame's own methods over boards laid by hand. */
public class SeasonRulesTest extends GameHarness
{
    @BeforeClass
    public static void start()
    {
        startGame(); // images and fonts need the emulator's runtime
    }

    /** A BoardGame with its boards allocated, as PLAY NOW leaves it. */
    static BoardGame newGame()
    {
        BoardGame game = new BoardGame();
        call(game, "allocBoards");
        return game;
    }

    /**
     * getDeclaredMethod finds private methods of BoardGame itself but not inherited ones. Any
     * reflection failure becomes an AssertionError, so the test fails with the cause.
     */
    static Object call(BoardGame game, String name)
    {
        try {
            Method method = BoardGame.class.getDeclaredMethod(name);
            method.setAccessible(true);
            return method.invoke(game);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Rows of '.' (empty) and 'A', 'B', .. (veggies 11, 13, ..). */
    static byte[][] grid(String[] rows)
    {
        // Rows past those given stay 0, empty, and each given row needs at least 8 chars. 'C'
        // gives 11 + 2 * 2 = 15, so veggies get odd codes.
        byte[][] grid = new byte[8][8];
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < 8; c++) {
                char ch = rows[r].charAt(c);
                grid[r][c] = (byte)(ch == '.' ? 0 : 11 + 2 * (ch - 'A'));
            }
        }
        return grid;
    }

    /** Lays the rows as the board the harvest looks at (boardCopy) and finds the squares and their chains. */
    static BoardGame harvest(String[] rows)
    {
        return harvest(newGame(), rows);
    }

    static BoardGame harvest(BoardGame game, String[] rows)
    {
        // The rows are copied into the game's own boardCopy arrays, which findRegions reads.
        byte[][] boardCopy = (byte[][])get(game, "boardCopy");
        byte[][] grid = grid(rows);
        for (int r = 0; r < 8; r++) {
            System.arraycopy(grid[r], 0, boardCopy[r], 0, 8);
        }
        // Regions are found first, then computeScores runs on them.
        call(game, "findRegions");
        call(game, "computeScores");
        return game;
    }

    static int pieces(BoardGame game)
    {
        return ((Number)get(game, "pieceCount")).intValue();
    }

    @Test
    public void aSquareOfLikeVeggiesIsFoundWithTheLikeVeggiesChainedToIt()
    {
        // The 2x2 of A at the top left is the one square. The A's at (0,2) and (2,0) touch it and
        // are chained, so chainedCounts[0] is 2, while the L in rows 4 and 5 and the row of four
        // in row 7 form no square.
        BoardGame game = harvest(new String[] {"AAAB....", "AAB.....", "A.......", "........",
                                               ".....A..", "....AA..", "........", "AAAA...."});
        assertEquals(1, pieces(game));
        assertEquals(2, ((byte[])get(game, "chainedCounts"))[0]);
        int[][] marks = (int[][])get(game, "chainSteps");
        int[][] taken = {{0, 0}, {0, 1}, {1, 0}, {1, 1}, {0, 2}, {2, 0}};
        for (int i = 0; i < taken.length; i++) {
            assertTrue(marks[taken[i][0]][taken[i][1]] > 0);
        }
        assertEquals("an unlike veggie beside the chain stays", 0, marks[0][3]);
        assertEquals("an L of three is no square", 0, marks[5][5]);
        assertEquals("four in a row is no square", 0, marks[7][0]);

        // Two squares of different veggies, one column apart, make two pieces.
        assertEquals(2, pieces(harvest(new String[] {"AA.BB...", "AA.BB...", "........", "........",
                                                     "........", "........", "........", "........"})));
    }

    @Test
    public void aHarvestScoresTenAVeggieTimesTheChainMultiplier()
    {
        // A's square takes three more A's (7 veggies), B's square stands alone (4), and C's square
        // at the lower right takes two more (6).
        BoardGame game = harvest(new String[] {"AA.BB..C", "AAABB..C", ".A....CC", ".A....CC",
                                               "........", "........", "........", "........"});
        // The copy is sorted so the check does not depend on the order in which pieces were found.
        int[] values = (int[])((int[])get(game, "pieceScores")).clone();
        Arrays.sort(values);
        // 4 veggies x 10 x 1, 6 veggies x 10 x 3, 7 veggies x 10 x 4
        assertArrayEquals(new int[] {40, 180, 280}, values);
    }

    @Test
    public void longestChainTakesAHarvestWhoseMultiplierIsOneAboveTheBest()
    {
        // A square with (0,2) and (2,0) chained to it.
        BoardGame game = harvest(new String[] {"AAA.....", "AA......", "A.......", "........",
                                               "........", "........", "........", "........"});
        call(game, "endHarvest"); // 6 veggies, multiplier 3
        // longestChain holds the multiplier of the best harvest so far.
        assertEquals(3, ((Number)get(game, "longestChain")).intValue());
        // The same game is reused, so only the larger second harvest can raise longestChain to 4.
        harvest(game, new String[] {"AAAA....", "AA......", "A.......", "........",
                                    "........", "........", "........", "........"});
        call(game, "endHarvest"); // 7 veggies, multiplier 4
        assertEquals("Longest Chain", 4, ((Number)get(game, "longestChain")).intValue());
    }

    @Test
    public void pathFinderGoesAroundVeggiesAndFindsNoWayToAWalledInCell()
    {
        // findPath writes its route into BoardGame's static path arrays, which must exist first.
        // 25 entries hold this 21-cell route.
        BoardGame.pathRows = new byte[25];
        BoardGame.pathCols = new byte[25];
        PathFinder finder = new PathFinder(8, 8);
        // Column 3 is blocked in rows 0 to 6, so from (0,0) to (0,6) the route goes 7 down, 6
        // across along row 7, and 7 up: 20 steps. The B's at (6,7) and (7,6) close off (7,7).
        finder.grid = grid(new String[] {"...A....", "...A....", "...A....", "...A....",
                                         "...A....", "...A....", "...A...B", "......B."});
        finder.setStartAndGoal(0, 0, 0, 6);
        assertTrue(finder.findPath() != null);
        assertEquals("down, past the wall and up", 7 + 6 + 7, BoardGame.pathSteps);
        assertEquals(1, BoardGame.pathRows[0]); // the goal first, as row + 1 and column + 1
        assertEquals(7, BoardGame.pathCols[0]);
        assertEquals(1, BoardGame.pathRows[20]); // the start last
        assertEquals(1, BoardGame.pathCols[20]);
        // Each pair of neighbouring cells is one orthogonal step apart and lies on an empty cell.
        for (int i = 0; i < 20; i++) {
            assertEquals(1, Math.abs(BoardGame.pathRows[i] - BoardGame.pathRows[i + 1])
                    + Math.abs(BoardGame.pathCols[i] - BoardGame.pathCols[i + 1]));
            assertEquals(0, finder.grid[BoardGame.pathRows[i] - 1][BoardGame.pathCols[i] - 1]);
        }

        // (7,7) can only be entered from (6,7) or (7,6), both veggies, so there is no route and
        // findPath returns null.
        finder.setStartAndGoal(0, 0, 7, 7);
        assertNull(finder.findPath());
    }

    @Test
    public void growthTurnsSeedsIntoSproutsSproutsIntoBudsAndBudsIntoVeggies()
    {
        BoardGame game = newGame();
        byte[][] board = (byte[][])get(game, "board");
        // Codes are laid in row-major order over cells 0 to 13: seed 1, sprout 2, buds 10 to 26,
        // veggie 11, then 29 and empty 0 at (1,3), (1,4) and (1,5), which must stay as they are.
        byte[] before = {1, 2, 10, 12, 14, 16, 18, 20, 22, 24, 26, 11, 29, 0};
        for (int i = 0; i < before.length; i++) {
            board[i / 8][i % 8] = before[i];
        }
        call(game, "growCrops");
        assertEquals(2, board[0][0]);
        assertTrue("a sprout becomes a bud: " + board[0][1], board[0][1] >= 10 && board[0][1] <= 26
                && board[0][1] % 2 == 0);
        for (int i = 2; i <= 10; i++) {
            assertEquals(before[i] + 1, board[i / 8][i % 8]);
        }
        assertEquals(11, board[1][3]);
        assertEquals(29, board[1][4]);
        assertEquals(0, board[1][5]);
    }
}
