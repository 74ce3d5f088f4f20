import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The main menu and the screens it opens (help, About, stats, options, quit), reached by keys from the start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuScreensTest extends GameHarness
{
    @Test
    public void helpMenuOpensItsFivePagesAndTheAnimatedAbout() throws Exception
    {
        mainMenu(1);
        press(FIRE);
        assertEquals(30, screen());
        assertTrue(footerDrawn(paintScreen()));
        // Each page is opened by FIRE from the help list (30) and left by SOFT_LEFT. DOWN then
        // moves to the next entry, so the sixth FIRE opens About (36).
        for (int page = 31; page <= 35; page++) {
            press(FIRE);
            assertEquals(page, screen());
            assertTrue("page " + page, footerDrawn(paintScreen()));
            press(SOFT_LEFT);
            assertEquals(30, screen());
            press(DOWN);
        }
        press(FIRE);
        assertEquals(36, screen());
        // The About labels are read only after the animation has passed stage 18. The wait is
        // capped at 5 s, so a stalled animation fails on the labels, not by hanging.
        long end = System.currentTimeMillis() + 5000;
        while (((Integer)get(Pogo.game, "animStage")).intValue() <= 18 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        String[] labels = (String[])get(Pogo.game, "labels");
        assertEquals("Version: 1.0.0", labels[7]);
        assertEquals("Game code: 1", labels[8]);
        assertTrue(footerDrawn(paintScreen()));
        press(SOFT_LEFT);
        assertEquals(30, screen());
    }

    /** The help pages' paragraphs: lines of the width given, whatever the font drew before. */
    @Test(timeout = 20000)
    public void framedTextBreaksIntoLinesOfTheWidthGiven() throws Exception
    {
        startGame();
        BitmapFont font = MainCanvas.whiteFrameFont;
        // The phrase just fits at this margin. The last assertion shows that 20 more splits it.
        // For example, a 176-pixel screen and a 60-pixel phrase give a margin of 115.
        int margin = MainCanvas.screenWidth - font.measureWidth("tokens to win") - 1;
        assertEquals("a word wider than the line has a line of its own",
                     "[prizes.brightfield.example, tokens to win]",
                     Arrays.toString(font.splitLines("prizes.brightfield.example tokens to win", margin)));
        assertEquals("a space at the end", "[tokens to win]", Arrays.toString(font.splitLines("tokens to win ", margin)));
        // A trailing space adds no line: the height is a single lineAdvance.
        assertEquals(font.lineAdvance, font.measureHeight("tokens to win ", margin));
        // Something else is drawn first, so the split below is checked not to depend on what the
        // font drew last.
        font.drawText(Image.createImage(20, 20).getGraphics(), false, "win", 0, 0);
        assertEquals("after other text was drawn", "[tokens to, win]",
                     Arrays.toString(font.splitLines("tokens to win", margin + 20)));
    }

    @Test
    public void mainMenuShowsTheGardenArtCarouselAndSong() throws Exception
    {
        mainMenu(3);
        assertEquals(Integer.valueOf(9), get(MainCanvas.musicPlayer, "currentSongId"));
        Object board = get(Pogo.game, "boardGame");
        assertNotNull(get(board, "menuLogoImage"));
        Object frame = get(board, "animFrame");
        long end = System.currentTimeMillis() + 5000;
        // Waits up to 5 s for animFrame to change from the value read before.
        while (frame.equals(get(board, "animFrame")) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse("the garden art is animated", frame.equals(get(board, "animFrame")));
        press(DOWN);
        // DOWN from PLAY NOW (3) turns the carousel to STATS (4). slideOffset returns to 0 once it
        // has settled.
        assertEquals(Byte.valueOf((byte)4), get(Pogo.game, "mainMenuIndex"));
        end = System.currentTimeMillis() + 5000;
        while (!Integer.valueOf(0).equals(get(Pogo.game, "slideOffset")) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("the carousel slides into place", Integer.valueOf(0), get(Pogo.game, "slideOffset"));
        paintScreen();
        press(FIRE);
        assertEquals("STATS", 52, screen());
    }

    @Test
    public void myStatsAndHighScoresSayYouMustSignInWhenSignedOut() throws Exception
    {
        mainMenu(4);
        press(FIRE);
        assertEquals(52, screen());
        assertTrue(footerDrawn(paintScreen()));
        // RIGHT steps 52, 53, 54 and wraps back to 52.
        press(RIGHT);
        assertEquals(53, screen());
        assertEquals("You must sign in to use this feature.", ((String[])get(Pogo.game, "labels"))[1]);
        assertTrue(footerDrawn(paintScreen()));
        press(RIGHT);
        assertEquals(54, screen());
        assertEquals("You must sign in to use this feature.", ((String[])get(Pogo.game, "labels"))[1]);
        assertTrue(footerDrawn(paintScreen()));
        press(RIGHT);
        assertEquals(52, screen());
        press(SOFT_RIGHT);
        assertEquals("STATS HELP", 34, screen());
        press(SOFT_LEFT);
        assertEquals(52, screen());
    }

    @Test
    public void optionsChangeByLeftAndRightAndOpenTheirHelpAndSignIn() throws Exception
    {
        mainMenu(0);
        press(FIRE);
        assertEquals(55, screen());
        byte difficulty = MainCanvas.getOptionChoices()[0];
        press(RIGHT);
        // Difficulty wraps at 3: from 2, RIGHT gives 0.
        assertEquals((difficulty + 1) % 3, MainCanvas.getOptionChoices()[0]);
        press(LEFT);
        assertEquals(difficulty, MainCanvas.getOptionChoices()[0]);
        assertTrue(footerDrawn(paintScreen()));
        press(SOFT_RIGHT);
        assertEquals("OPTIONS HELP", 32, screen());
        press(SOFT_LEFT);
        assertEquals(55, screen());
        press(UP);
        press(FIRE);
        assertEquals("SIGN IN", 4, screen());
    }

    @Test
    public void signOutPromptStartsOnNoWhileTokensAreOnThePhone() throws Exception
    {
        int[] tokens = (int[])get(Pogo.game, "tokenCounts");
        set(Pogo.game, "accountName", "bob");
        tokens[0] = 3;
        mainMenu(0);
        press(FIRE);
        press(UP);
        press(FIRE);
        assertEquals(98, screen());
        assertEquals("Tokens on Phone: 3", ((String[])get(Pogo.game, "labels"))[4]);
        assertEquals("NO", Byte.valueOf((byte)0), get(Pogo.game, "selectedItem"));
        paintScreen();
        // NO returns to the options (55). The account, tokens and login set above are then undone,
        // since the later tests share this game.
        press(FIRE);
        assertEquals(55, screen());
        set(Pogo.game, "accountName", "");
        tokens[0] = 0;
        MainCanvas.loggedIn = false;
    }

    /**
     * The name sorts last under the name order fixed on this class, so this test runs after all
     * the others; it ends the MIDlet.
     */
    @Test
    public void yesOnTheQuitPromptSavesTheRecordsAndEndsTheMidlet() throws Exception
    {
        mainMenu(0);
        press(FIRE);
        // Difficulty is changed first, so the saved record is checked against a value it did not
        // start with.
        press(RIGHT);
        byte difficulty = MainCanvas.getOptionChoices()[0];
        press(SOFT_LEFT);
        mainMenu(2);
        press(FIRE);
        assertEquals(93, screen());
        // LEFT moves the prompt to NO, back to the main menu (50). FIRE on the carousel then
        // reopens the prompt.
        press(LEFT);
        press(FIRE);
        assertEquals("NO", 50, screen());
        press(FIRE);
        assertEquals(93, screen());
        paintScreen();
        press(FIRE);
        assertEquals(Boolean.TRUE, get(Pogo.game, "stopped"));
        assertNull("the MIDlet is destroyed", MIDletBridge.getMIDletContext(MainCanvas.midlet));
        RecordStore store = RecordStore.openRecordStore("pogo", false);
        DataInputStream record = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        // Record 1 holds two UTF strings, then eight (int, UTF, int) entries, then the difficulty
        // byte.
        record.readUTF();
        record.readUTF();
        for (int i = 0; i < 8; i++) {
            record.readInt();
            record.readUTF();
            record.readInt();
        }
        assertEquals(difficulty, record.readByte());
    }

    /** Goes to the main menu (on from the promo, or back by the left soft key) and turns its carousel to an item. */
    private static void mainMenu(int item) throws Exception
    {
        startGame();
        // Screens up to 2 come before the menu. On 2, SOFT_LEFT moves to the main menu.
        if (screen() <= 2) {
            waitForScreen(2, 15000);
        }
        // At most four SOFT_LEFTs back out to the main menu (50) from whatever screen a test left.
        for (int i = 0; i < 4 && screen() != 50; i++) {
            press(SOFT_LEFT);
        }
        assertEquals(50, screen());
        // The carousel has five items, so five UP presses reach any of them.
        for (int i = 0; i < 5 && ((Byte)get(Pogo.game, "mainMenuIndex")).byteValue() != item; i++) {
            press(UP);
        }
        assertEquals(Byte.valueOf((byte)item), get(Pogo.game, "mainMenuIndex"));
    }
}
