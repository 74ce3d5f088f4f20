import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless runtime (once per test JVM, with the JAR's manifest as its
 * JAD) and drives MainCanvas by key presses, reading its state by reflection.
 */
public abstract class GameHarness
{
    /**
     * Negative key codes, passed to keyPressed and keyReleased exactly as MicroEmulator's keypad
     * sends them.
     */
    static final int SOFT_LEFT = -21;
    static final int SOFT_RIGHT = -22;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;

    static synchronized MainCanvas startGame()
    {
        // Only the first call starts the runtime, and every later test shares the same running
        // game. Synchronized so two tests never start it twice.
        if (Pogo.game == null) {
            Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad",
                    "target/classes/META-INF/MANIFEST.MF", "Pogo"});
        }
        return Pogo.game;
    }

    static Object get(Object target, String name)
    {
        try {
            // A Class target means a static field read with a null receiver. getDeclaredField
            // finds only fields declared on that exact class, never inherited ones.
            Class type = target instanceof Class ? (Class)target : target.getClass();
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target instanceof Class ? null : target);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become test failures instead of checked exceptions.
            throw new AssertionError(e);
        }
    }

    static void set(Object target, String name, Object value)
    {
        try {
            Class type = target instanceof Class ? (Class)target : target.getClass();
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target instanceof Class ? null : target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static int screen()
    {
        return ((Integer)get(Pogo.game, "screen")).intValue();
    }

    /** Waits until MainCanvas shows the screen, failing after the timeout. */
    static void waitForScreen(int screen, long millis) throws InterruptedException
    {
        long end = System.currentTimeMillis() + millis;
        while (screen() != screen) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("screen " + screen() + ", expected " + screen);
            }
            Thread.sleep(20);
        }
    }

    /** Presses and releases a key the way the phone does, then lets the game loop run a few frames. */
    static void press(int keyCode) throws InterruptedException
    {
        // Both events go straight to the canvas on the test thread, not through the display's
        // event queue. The 250 ms sleep gives the game loop time to see the press.
        Pogo.game.keyPressed(keyCode);
        Pogo.game.keyReleased(keyCode);
        Thread.sleep(250);
    }

    /** Paints MainCanvas's screen into a new image, failing when paint() does not return. */
    static Image paintScreen() throws InterruptedException
    {
        final Image image = Image.createImage(MainCanvas.screenWidth, MainCanvas.screenHeight);
        // Painting runs on its own daemon thread. A paint that never returns then fails the test
        // after 5 s instead of hanging it, and cannot keep the JVM alive.
        Thread painter = new Thread() {
            public void run()
            {
                try {
                    Method paint = MainCanvas.class.getDeclaredMethod("paint", Graphics.class);
                    paint.setAccessible(true);
                    paint.invoke(Pogo.game, image.getGraphics());
                } catch (ReflectiveOperationException e) {
                    // This error ends only the painter thread; the caller still gets the image as
                    // far as it was drawn.
                    throw new AssertionError(e);
                }
            }
        };
        painter.setDaemon(true);
        painter.start();
        painter.join(5000);
        if (painter.isAlive()) {
            throw new AssertionError("paint() of screen " + screen() + " does not return");
        }
        return image;
    }

    /** Whether the soft-key labels, which paint() draws last, are in the image: the paint did not stop part way. */
    static boolean footerDrawn(Image image)
    {
        // The ink colour is the first fully opaque pixel of the key font's sheet. A sheet with no
        // such pixel runs the loop past the array's end.
        Image sheet = (Image)get(MainCanvas.keyFont, "sheet");
        int[] glyphs = new int[sheet.getWidth() * sheet.getHeight()];
        sheet.getRGB(glyphs, 0, sheet.getWidth(), 0, 0, sheet.getWidth(), sheet.getHeight());
        int ink = 0;
        for (int i = 0; ink == 0; i++) {
            ink = glyphs[i] >>> 24 == 0xFF ? glyphs[i] : 0;
        }
        // Only the bottom band, one key-font line high, is searched. Any pixel there with exactly
        // the ink colour counts as a label.
        int width = image.getWidth();
        int rows = MainCanvas.keyFont.lineAdvance;
        int[] band = new int[width * rows];
        image.getRGB(band, 0, width, 0, image.getHeight() - rows, width, rows);
        for (int i = 0; i < band.length; i++) {
            if (band[i] == ink) {
                return true;
            }
        }
        return false;
    }
}
