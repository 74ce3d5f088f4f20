import java.lang.reflect.Field;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless runtime (once per test JVM, with the JAR's manifest as its
 * JAD) and drives MainCanvas by key presses, reading its state by reflection.
 */
public abstract class GameHarness
{
    static final int SOFT_LEFT = -21;
    static final int SOFT_RIGHT = -22;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;

    static synchronized MainCanvas startGame()
    {
        if (Pogo.game == null) {
            Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad",
                    "target/classes/META-INF/MANIFEST.MF", "Pogo"});
        }
        return Pogo.game;
    }

    static Object get(Object target, String name)
    {
        try {
            Class type = target instanceof Class ? (Class)target : target.getClass();
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target instanceof Class ? null : target);
        } catch (ReflectiveOperationException e) {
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
        Pogo.game.keyPressed(keyCode);
        Pogo.game.keyReleased(keyCode);
        Thread.sleep(250);
    }
}
