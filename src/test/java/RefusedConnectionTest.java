import static org.junit.Assert.assertEquals;

import java.security.Permission;

import org.junit.After;
import org.junit.Test;

/** A connection the JVM refuses (SecurityException) ends the connecting screen on the error screen. */
public class RefusedConnectionTest extends PogoHarness
{
    @After
    public void allowConnections()
    {
        // Runs even when the test fails; otherwise every later connection in this JVM would be
        // refused.
        System.setSecurityManager(null);
    }

    @Test
    public void refusedConnectionEndsOnTheErrorScreen() throws Exception
    {
        account("gina", "pw");
        toSignInForm();
        key(FIRE);
        type("gina");
        key(FIRE);
        type("pw");
        // like a phone whose user denies the game network access: the JVM refuses every connection
        System.setSecurityManager(new SecurityManager() {
            // An empty check allows everything else, including removing this manager in
            // allowConnections.
            public void checkPermission(Permission permission)
            {
            }

            public void checkConnect(String host, int port)
            {
                throw new SecurityException("connection to " + host + ":" + port + " refused");
            }
        });
        key(FIRE);
        assertEquals(96, screen());
        waitForScreen(95, 5000);
        assertEquals("System error has occurred. Retry again later. If problem persists, contact customer support",
                label(0));
        // The account name stays empty after the failed sign-in.
        assertEquals("", get(Pogo.game, "accountName"));
    }
}
