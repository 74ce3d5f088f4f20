/*
 * Drives the game through its sign-in screens by pressing keys, reading the current screen number
 * and game fields, and typing into the TextBoxes that form fields open. Tests run in name order
 * and each starts the game. signInForm reaches the form whether the game shows the promo or a
 * later screen, and enter fills a field by acting on the TextBox's first command, reached by
 * reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The sign-in promo, about tokens, sign-in form and new-account screens, reached by keys from the start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SignInScreensTest extends GameHarness
{
    @Test
    public void aboutTokensAndSignInFormOpenFromThePromoBySoftKeys() throws Exception
    {
        startGame();
        // Waits up to 15 seconds for screen 2, the promo, to follow the splash.
        waitForScreen(2, 15000);
        paintScreen();
        press(SOFT_RIGHT);
        assertEquals(3, screen());
        paintScreen();
        // SOFT_LEFT on screen 3 leads back to the promo, so two SOFT_RIGHT presses then pass
        // screen 3 and reach the form, screen 4.
        press(SOFT_LEFT);
        assertEquals(2, screen());
        press(SOFT_RIGHT);
        press(SOFT_RIGHT);
        assertEquals(4, screen());
        assertTrue(footerDrawn(paintScreen()));
    }

    @Test
    public void newAccountOpensTermsBirthDateEmailAndNameScreens() throws Exception
    {
        signInForm();
        // Three DOWN presses move the selection to the new-account item, which FIRE opens as
        // screen 6.
        press(DOWN);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertEquals(6, screen());
        assertTrue(footerDrawn(paintScreen()));
        press(SOFT_RIGHT);
        assertEquals(7, screen());
        press(SOFT_RIGHT);
        assertEquals("NEXT waits for the birth date", 7, screen());
        // Each enter opens the focused date field, so the values land in turn; the asserts show 12
        // is the day and 1990 the year.
        enter("5");
        enter("12");
        enter("1990");
        assertEquals(Byte.valueOf((byte)12), get(Pogo.game, "birthDay"));
        assertEquals(Short.valueOf((short)1990), get(Pogo.game, "birthYear"));
        press(LEFT);
        assertEquals(Boolean.FALSE, get(Pogo.game, "isMale"));
        assertTrue(footerDrawn(paintScreen()));
        press(SOFT_RIGHT);
        assertEquals(8, screen());
        // The first entry is the mailbox name and the second the host, which the game keeps as
        // emailHost.
        enter("joe");
        enter("mail.example");
        assertEquals("mail.example", get(Pogo.game, "emailHost"));
        assertTrue(footerDrawn(paintScreen()));
        press(SOFT_RIGHT);
        assertEquals(9, screen());
        enter("newbie");
        enter("secret");
        assertEquals("newbie", get(Pogo.game, "screenName"));
        assertEquals("NEXT", get(Pogo.game, "rightLabel"));
        assertTrue(footerDrawn(paintScreen()));
    }

    @Test
    public void signInFormFieldsTakeTheTextBoxText() throws Exception
    {
        signInForm();
        // Two UP presses from the form's starting selection reach the screen-name field.
        press(UP);
        press(UP);
        enter("bob");
        assertEquals("bob", get(Pogo.game, "screenName"));
        // UP, UP, DOWN lands on the password field, one below the screen name.
        press(UP);
        press(UP);
        press(DOWN);
        enter("pw1");
        assertEquals("pw1", get(Pogo.game, "password"));
        assertEquals("OK then moves on to SIGN IN", Byte.valueOf((byte)2), get(Pogo.game, "selectedItem"));
        assertTrue(footerDrawn(paintScreen()));
    }

    @Test
    public void underThirteenIsTurnedAwayToTheMainMenu() throws Exception
    {
        signInForm();
        press(DOWN);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        press(SOFT_RIGHT);
        assertEquals(7, screen());
        // UP moves to the date row and RIGHT steps across it, so each enter fills the next field:
        // 1, 1, then the year.
        press(UP);
        enter("1");
        press(UP);
        press(RIGHT);
        enter("1");
        press(UP);
        press(RIGHT);
        press(RIGHT);
        // With current year Y the birth date is 1/1/(Y-12), so the player is at most 12.
        enter("" + (DataUtil.getYear() - 12));
        press(SOFT_RIGHT);
        assertEquals(Boolean.TRUE, get(Pogo.game, "ageBlocked"));
        paintScreen();
        press(FIRE);
        assertEquals(50, screen());
    }

    /** Goes to the sign-in form: on from the promo, or back from the new-account screens. */
    private static void signInForm() throws Exception
    {
        startGame();
        // Waits only if the splash is still up; otherwise the game is already past it.
        if (screen() < 2) {
            waitForScreen(2, 15000);
        }
        while (screen() == 2 || screen() == 3) {
            press(SOFT_RIGHT);
        }
        // Capped at four presses, so a screen that never leads back fails the assert rather than
        // looping.
        for (int i = 0; i < 4 && screen() != 4; i++) {
            press(SOFT_LEFT);
        }
        assertEquals(4, screen());
    }

    /** Presses OK (or 5) on the selected field, types the text into the TextBox it opens and chooses OK. */
    private static void enter(String text) throws Exception
    {
        press(FIRE);
        Display display = Display.getDisplay(MainCanvas.midlet);
        // Polls 100 times at 20 ms, about two seconds, for the TextBox to become current.
        for (int i = 0; i < 100 && !(display.getCurrent() instanceof TextBox); i++) {
            Thread.sleep(20);
        }
        assertTrue(display.getCurrent() instanceof TextBox);
        TextBox box = (TextBox)display.getCurrent();
        box.setString(text);
        Vector commands = (Vector)call(box, "getCommands");
        assertFalse(commands.isEmpty());
        assertNotNull(call(box, "getCommandListener"));
        ((CommandListener)call(box, "getCommandListener")).commandAction((Command)commands.elementAt(0), box);
        // Waits again for the game canvas to return, so the next key press reaches it.
        for (int i = 0; i < 100 && display.getCurrent() != Pogo.game; i++) {
            Thread.sleep(20);
        }
        assertSame(Pogo.game, display.getCurrent());
    }

    private static Object call(Displayable target, String name) throws Exception
    {
        // Looks only among methods declared on Displayable itself; setAccessible allows the call
        // whatever the method's access.
        Method method = Displayable.class.getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(target);
    }
}
