/*
 * Serves as the MIDlet entry point and creates the MainCanvas held in the static game, which other
 * classes reach as Pogo.game. The first startApp sets it up and shows it. After pauseApp has saved
 * the current screen, startApp shows that screen again instead, and destroyApp asks the game to
 * quit.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Pogo extends MIDlet
{
    private Display display;
    private Displayable savedDisplayable = null;
    public static MainCanvas game;
    public boolean started = false;

    public Pogo()
    {
        game = new MainCanvas();
        display = Display.getDisplay(this);
    }
    protected final void startApp() throws MIDletStateChangeException
    {
        if (savedDisplayable == null)
        {
            game.init(this);
            display.setCurrent(game);
        }
        else
        {
            display.setCurrent(savedDisplayable);
        }
    }
    
    protected final void pauseApp()
    {
        savedDisplayable = display.getCurrent();
    }
    
    protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
        game.quit();
    }
}
