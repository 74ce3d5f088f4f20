/*
 * Sets DIFFICULTY and SOUND on the options screen (screen 55) by key presses, first from the main
 * menu and then from the pause menu. It then plays in the garden and checks BoardGame's difficulty
 * fields and MusicPlayer. Whether a song started is judged by MusicPlayer.player: the same object
 * as after SOUND OFF means no song was started, a different object that is STARTED means one was.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * The options screen's DIFFICULTY and SOUND, set by keys from the main menu and the pause menu, as the garden
 * game reads them (MainCanvas.getOptionChoices) and MusicPlayer plays or does not play the songs.
 */
public class GardenOptionsTest extends GardenHarness
{
    static int song()
    {
        return ((Integer)get(MainCanvas.musicPlayer, "currentSongId")).intValue();
    }

    /** Waits until MusicPlayer has taken the last song asked for. */
    static void songTaken() throws InterruptedException
    {
        // Fails after 3 seconds if playRequests never falls to 0. Otherwise it sleeps 300 ms more
        // before the caller compares players.
        long end = System.currentTimeMillis() + 3000;
        while (((Integer)get(MainCanvas.musicPlayer, "playRequests")).intValue() != 0) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("song " + song() + " not taken");
            }
            Thread.sleep(10);
        }
        Thread.sleep(300);
    }

    @Test
    public void hardMakesAHarderGardenAndSoundOffPlaysNoSong() throws Exception
    {
        startGame();
        waitForScreen(2, 15000);
        press(SOFT_LEFT);
        waitForScreen(50, 5000);
        // Two DOWNs and FIRE open the options screen. RIGHT twice on the first row gives HARD;
        // DOWN then RIGHT turns SOUND OFF; SOFT_LEFT returns to the main menu.
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitForScreen(55, 2000);
        press(RIGHT);
        press(RIGHT);
        press(DOWN);
        press(RIGHT);
        press(SOFT_LEFT);
        waitForScreen(50, 2000);
        songTaken();
        Player menuPlayer = MusicPlayer.player;

        // Two UPs return the selection to PLAY NOW. The question in state 12 is answered with FIRE
        // before the new garden reaches state 2.
        press(UP);
        press(UP);
        press(FIRE);
        waitForScreen(51, 2000);
        waitState(12, 2000);
        key(FIRE);
        waitState(2, 10000);
        assertEquals("HARD", 2, num("difficulty"));
        assertEquals("a HARD spring wants 40 veggies", 40, num("bonusThreshold"));
        assertEquals("and starts with a rock", 1, count(29));
        assertTrue("the season's songs were asked for", song() != 9);
        songTaken();
        assertSame("but with SOUND OFF none is played", menuPlayer, MusicPlayer.player);

        toGarden(true);
        clearGarden();
        pauseMenu(2);
        waitForScreen(55, 2000);
        // The pause menu's item 2 opens options. DOWN then RIGHT turns SOUND back on. Back in the
        // garden the pause menu still has item 2 selected, so two UPs reach RESUME (item 0).
        press(DOWN);
        press(RIGHT);
        press(SOFT_LEFT);
        waitForScreen(51, 2000);
        press(UP);
        press(UP);
        press(FIRE);
        lay(". . . . . . . .",
            ". . . . . . . .",
            ". . . . . . . .",
            ". . . . . . . .",
            ". . . . . . . 11");
        // Moving the 11 from (4,7) up one cell is a move that makes no match, and the game passes
        // through state 5.
        move(4, 7, UP);
        waitState(5, 2000);
        songTaken();
        assertNotSame("SOUND ON plays the move's song", menuPlayer, MusicPlayer.player);
        assertEquals(Player.STARTED, MusicPlayer.player.getState());
    }
}
