import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * For the Pogo account jobs: starts the stand-in Pogo server in this JVM, sends the game's HTTP to it through
 * the JVM's proxy settings, and drives the account screens by keys and the phone's text editor.
 */
public abstract class PogoHarness extends GameHarness
{
    @BeforeClass
    public static void startServer()
    {
        int port = PogoServer.start(0);
        // The game's HTTP goes through the JVM's proxy settings, so every request reaches
        // PogoServer whatever host it names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
    }

    @AfterClass
    public static void stopServer()
    {
        PogoServer.stop();
    }

    /** A key pressed and released on a menu screen, which handles it at once. */
    static void key(int keyCode)
    {
        // Pressed and released at once: menu screens act on the press.
        Pogo.game.keyPressed(keyCode);
        Pogo.game.keyReleased(keyCode);
    }

    /** Types into the TextBox the game has opened and presses its OK command. */
    static void type(String text)
    {
        TextBox box = (TextBox)get(Pogo.game, "textBox");
        box.setString(text);
        // Runs the OK command as if the user had chosen it.
        Pogo.game.commandAction((Command)get(Pogo.game, "okCommand"), box);
    }

    static String label(int index)
    {
        return ((String[])get(Pogo.game, "labels"))[index];
    }

    /** Picks the main menu's entry (0 OPTIONS, 1 HELP, 3 PLAY NOW, 4 STATS) by the DOWN key and opens it. */
    static void menu(int menuIndex)
    {
        // There is no limit: a menuIndex the carousel never shows makes this loop forever.
        while (((Byte)get(Pogo.game, "mainMenuIndex")).byteValue() != menuIndex) {
            key(DOWN);
        }
        key(FIRE);
    }

    /** An account made on the stand-in by its own new-account request, as another phone would. */
    static void account(String name, String password) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(1);
        out.writeInt(1);
        out.writeByte(1);
        out.writeShort(2);
        out.writeUTF(name);
        out.writeUTF(password);
        out.writeByte(0);
        out.writeUTF(name + "@example.com");
        out.writeUTF(name + "@example.com");
        out.write(new byte[] {1, 1, 7, (byte)0xB0}); // January 1st, 1968
        out.writeUTF("US");
        out.writeUTF("");
        out.write(new byte[] {0, 0, 1, 5, 1});
        PogoServer.answer(bytes.toByteArray(), null);
    }

    /** From the start or a screen one or two BACK/MENU keys away from it: to the main menu (50). */
    static void toMainMenu() throws InterruptedException
    {
        startGame();
        // Screen 0 moves on by FIRE.
        if (screen() == 0) {
            key(FIRE);
        }
        // Screens 0 and 1 are waited out. Others are backed out of by SOFT_LEFT, for up to 100
        // tries.
        for (int tries = 0; screen() != 50 && tries < 100; tries++) {
            if (screen() > 1) {
                key(SOFT_LEFT);
            } else {
                Thread.sleep(20);
            }
        }
        assertEquals(50, screen());
    }

    /** By keys to the sign-in form (4), signing out first if signed in. */
    static void toSignInForm() throws InterruptedException
    {
        toMainMenu();
        menu(0);
        key(UP);
        key(FIRE);
        // The sign-out prompt (98) opens on NO (0). RIGHT moves to YES.
        if (screen() == 98) {
            if (((Byte)get(Pogo.game, "selectedItem")).byteValue() == 0) {
                key(RIGHT);
            }
            key(FIRE);
        }
        assertEquals(4, screen());
    }

    /** Signs in on the form by keys and waits for "successfully logged in" (5). */
    static void signIn(String name, String password) throws InterruptedException
    {
        toSignInForm();
        key(FIRE);
        type(name);
        key(FIRE);
        type(password);
        key(FIRE);
        waitForScreen(5, 5000);
    }
}
