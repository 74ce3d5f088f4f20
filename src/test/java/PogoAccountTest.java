/*
 * Runs account flows end to end against the PogoServer that PogoHarness starts in this JVM: a
 * wrong then right password, a new account named from the server's suggestions, the under-13
 * block, signing out with tokens held, UPDATE, and the About help text. Most tests drive the game
 * only by key presses and typed text, then read its private fields by reflection. Two tests put a
 * local relay in front of the server by rewriting the http.proxyPort system property, and they
 * restore the old port in finally so later tests reach the server directly. Other tests call
 * DataPacket or MainCanvas.addTokens directly, without the screens.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;

/** Signing in, creating an account, signing out, UPDATE and the About text, against the stand-in Pogo server. */
public class PogoAccountTest extends PogoHarness
{
    @Test
    public void wrongPasswordShowsTheServersMessageAndTheRightOneSignsIn() throws Exception
    {
        // account() registers the user on the server by its own request, so this sign-in has a
        // real account to be checked against.
        account("alice", "secret");
        toSignInForm();
        // Each FIRE on a field opens the text box that type() fills and confirms. The last FIRE
        // sends the request, which shows screen 96 until the answer puts up screen 95 with the
        // server's message.
        key(FIRE);
        type("alice");
        key(FIRE);
        type("wrong");
        key(FIRE);
        assertEquals(96, screen());
        waitForScreen(95, 5000);
        assertEquals("The password the user specified is incorrect", label(0));

        // SOFT_LEFT returns from the error screen to the form (4). UP then FIRE reopens only the
        // password field, and the name typed before is kept.
        key(SOFT_LEFT);
        assertEquals(4, screen());
        key(UP);
        key(FIRE);
        type("secret");
        key(FIRE);
        waitForScreen(5, 5000);
        // The label holds only the fixed text. The name itself is checked in screenName and
        // accountName.
        assertEquals("You have successfully logged in to Pogo as ", label(0));
        assertEquals("alice", get(Pogo.game, "screenName"));
        assertEquals("alice", get(Pogo.game, "accountName"));
        assertTrue(MainCanvas.loggedIn);
    }

    /** The answer comes through a relay that holds back all but its first bytes a moment, as a slow network does. */
    @Test
    public void signInWaitsForTheWholeAnswerWhenItArrivesInPieces() throws Exception
    {
        account("erin", "pw");
        // The server's port is read back from the property so it can be put back after relay()
        // points the proxy at itself.
        int pogoPort = Integer.parseInt(System.getProperty("http.proxyPort"));
        ServerSocket relay = relay(pogoPort, false, new int[1]);
        try {
            signIn("erin", "pw");
            assertEquals("erin", get(Pogo.game, "accountName"));
        } finally {
            System.setProperty("http.proxyPort", "" + pogoPort);
            relay.close();
        }
    }

    /** An answer without a length (chunked) is not taken, and is asked for again at the worker's pace. */
    @Test
    public void anAnswerOfUnknownLengthIsAskedForAgainEveryHalfSecond() throws Exception
    {
        account("fay", "pw");
        toSignInForm();
        key(FIRE);
        type("fay");
        key(FIRE);
        type("pw");
        // The relay goes in only now, just before the submitting FIRE, so its count is the sign-in
        // request and its repeats.
        int pogoPort = Integer.parseInt(System.getProperty("http.proxyPort"));
        int[] asked = new int[1];
        ServerSocket relay = relay(pogoPort, true, asked);
        try {
            key(FIRE);
            // Every answer through the relay comes chunked and is refused, so each extra request
            // counted in these 2 s is a repeat.
            Thread.sleep(2000);
        } finally {
            System.setProperty("http.proxyPort", "" + pogoPort);
            relay.close();
        }
        // At one request per half second about four fit in 2 s. The bounds 1 to 6 leave room for
        // thread timing.
        assertTrue("asked " + asked[0] + " times in 2 s", asked[0] >= 1 && asked[0] <= 6);
        // With the relay closed and the port restored, the next repeat reaches the server directly
        // and the sign-in completes.
        waitForScreen(5, 5000);
    }

    /**
     * A relay to the stand-in, made the game's proxy: it sends each answer on with its first bytes alone a moment
     * before the rest, or (chunked) as one chunk without a Content-Length, and counts the requests.
     */
    static ServerSocket relay(final int pogoPort, final boolean chunked, final int[] requests) throws IOException
    {
        // Port 0 lets the system pick a free port. Binding to loopback keeps the relay local to
        // this machine.
        final ServerSocket relay = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // A single daemon thread serves connections one after another. For each one it forwards
        // the request on a helper thread while it reads the whole answer itself.
        Thread relaying = new Thread() {
            public void run()
            {
                try {
                    while (true) {
                        // This blocks until the game connects. Closing the relay makes accept
                        // throw, which ends the loop through the catch below.
                        final Socket phone = relay.accept();
                        final Socket pogo = new Socket(InetAddress.getLoopbackAddress(), pogoPort);
                        final InputStream request = phone.getInputStream();
                        final OutputStream toPogo = pogo.getOutputStream();
                        // One count per accepted connection.
                        requests[0]++;
                        // The request is copied on its own thread so this thread can read the
                        // answer at the same time. That copy ends when a stream ends or a socket
                        // closes.
                        new Thread() {
                            public void run()
                            {
                                copy(request, toPogo);
                            }
                        }.start();
                        ByteArrayOutputStream answer = new ByteArrayOutputStream();
                        // This reads until the server closes its side, so the relay has the whole
                        // answer before it sends any of it on.
                        copy(pogo.getInputStream(), answer);
                        byte[] bytes = answer.toByteArray();
                        // body is the byte offset just past the blank line that ends the headers.
                        // ISO-8859-1 maps each byte to one char, so the string index equals the
                        // byte offset.
                        int body = new String(bytes, "ISO-8859-1").indexOf("\r\n\r\n") + 4;
                        OutputStream out = phone.getOutputStream();
                        if (chunked) {
                            // The server's headers are replaced by a chunked 200 answer with one
                            // chunk. Its size is the body length in hex (a 26-byte body gives
                            // "1a"), and the zero-length last chunk follows.
                            out.write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\nConnection: close\r\n\r\n"
                                    + Integer.toHexString(bytes.length - body) + "\r\n").getBytes("ISO-8859-1"));
                            out.write(bytes, body, bytes.length - body);
                            out.write("\r\n0\r\n\r\n".getBytes("ISO-8859-1"));
                        } else {
                            // The headers and the body's first 3 bytes are flushed at once. The
                            // rest follows 300 ms later, so a reader that stops at the first bytes
                            // gets a short body.
                            out.write(bytes, 0, body + 3);
                            out.flush();
                            Thread.sleep(300);
                            out.write(bytes, body + 3, bytes.length - body - 3);
                        }
                        // Closing both sockets ends the helper's copy and marks the end of the
                        // answer, since no length is sent in the chunked case.
                        phone.close();
                        pogo.close();
                    }
                } catch (Exception e) {
                    // the relay is closed
                }
            }
        };
        // Daemon, so a relay left running does not keep the JVM alive.
        relaying.setDaemon(true);
        relaying.start();
        // From here on the game's HTTP goes to the relay, and callers must put the old port back.
        System.setProperty("http.proxyPort", "" + relay.getLocalPort());
        return relay;
    }

    /**
     * Copies byte by byte until end of stream. An IOException, as when the other thread closes a
     * socket, just ends the copy.
     */
    static void copy(InputStream in, OutputStream out)
    {
        try {
            for (int b; (b = in.read()) != -1; ) {
                out.write(b);
            }
        } catch (IOException e) {
            // a socket is closed
        }
    }

    @Test
    public void aStringTooLongForThePacketLeavesWhatWasWrittenWhole()
    {
        DataPacket packet = DataPacket.create(true);
        packet.writeString("erin");
        // A 2048-char string is more than the packet takes, so it must add nothing and leave the
        // next byte right after "erin".
        packet.writeString(new String(new char[2048]));
        packet.writeByte((byte)1);
        // 7 bytes: a 2-byte length, 4 bytes for "erin", and the single byte.
        assertEquals(2 + 4 + 1, packet.writePos);
        assertEquals("erin", packet.readString());
        assertEquals(1, packet.readByte());
    }

    @Test
    public void newAccountTakesAFreeNamePickedFromTheServersList() throws Exception
    {
        // Tom is already taken, so asking for it makes the server offer other names.
        account("Tom", "x");
        toSignInForm();
        // Three DOWNs reach the form's new-account entry (screen 6). SOFT_RIGHT then steps through
        // pages 7 (birth date and gender), 8 (e-mail) and 9 (name and password).
        key(DOWN);
        key(DOWN);
        key(DOWN);
        key(FIRE);
        assertEquals(6, screen());
        key(SOFT_RIGHT);
        assertEquals(7, screen());
        key(FIRE);
        // Month 5, day 17 and year 1990 go into the three birth-date fields, checked at the end as
        // 5/17/1990.
        type("5");
        key(FIRE);
        type("17");
        key(FIRE);
        type("1990");
        // LEFT on the gender choice gives female, which the server stores as 1.
        key(LEFT); // gender: female
        key(SOFT_RIGHT);
        assertEquals(8, screen());
        key(FIRE);
        type("tom");
        key(FIRE);
        type("example.com");
        key(SOFT_RIGHT);
        assertEquals(9, screen());
        key(FIRE);
        type("Tom");
        key(FIRE);
        type("pw");
        key(SOFT_RIGHT);
        // Screen 10 lists the names the server suggests in place of the taken Tom.
        waitForScreen(10, 5000);
        assertArrayEquals(new String[] {"Tom1", "Tom2", "Tom3"}, (String[])get(Pogo.game, "nameChoices"));

        // DOWN then FIRE picks the second suggestion, Tom2, and returns to page 9 with it as the
        // screen name.
        key(DOWN);
        key(FIRE);
        assertEquals(9, screen());
        assertEquals("Tom2", get(Pogo.game, "screenName"));
        key(SOFT_RIGHT);
        waitForScreen(5, 5000);
        assertEquals("Tom2", get(Pogo.game, "accountName"));
        // The new account is looked up under "tom2" in PogoServer's static accounts map, read by
        // reflection.
        Object created = ((Map)get(PogoServer.class, "accounts")).get("tom2");
        assertEquals("pw", get(created, "password"));
        assertEquals("tom@example.com", get(created, "email"));
        assertEquals(1, ((Integer)get(created, "gender")).intValue());
        assertEquals("5/17/1990", get(created, "birthMonth") + "/" + get(created, "birthDay") + "/" + get(created, "birthYear"));
    }

    @Test
    public void under13IsRefusedWithoutAskingTheServer() throws Exception
    {
        toSignInForm();
        key(DOWN);
        key(DOWN);
        key(DOWN);
        key(FIRE);
        key(SOFT_RIGHT);
        key(FIRE);
        type("1");
        key(FIRE);
        type("1");
        key(FIRE);
        // Born on January 1st, twelve years before the current year, the user is 12 on any day of
        // it.
        type("" + (DataUtil.getYear() - 12));
        key(SOFT_RIGHT);
        // The page stays at 7 with ageBlocked set, so nothing goes to the server.
        assertEquals(7, screen());
        assertTrue(((Boolean)get(Pogo.game, "ageBlocked")).booleanValue());
        // FIRE dismisses the block and leads to the main menu, still signed out.
        key(FIRE);
        assertEquals(50, screen());
        assertFalse(MainCanvas.loggedIn);
    }

    @Test
    public void signOutWarnsOfTheTokensOnThePhone() throws Exception
    {
        account("carol", "pw");
        signIn("carol", "pw");
        ((int[])get(Pogo.game, "tokenCounts"))[0] = 12;
        // From the signed-in screen, DOWN and FIRE open the sign-out prompt (98). It shows the 12
        // just put in tokenCounts[0].
        key(DOWN);
        key(FIRE);
        assertEquals(98, screen());
        assertEquals("Tokens on Phone: 12", label(4));
        // The prompt opens on NO, so a plain FIRE goes back to screen 5 still signed in.
        assertEquals(0, ((Byte)get(Pogo.game, "selectedItem")).byteValue()); // NO
        key(FIRE);
        assertEquals(5, screen());
        assertTrue(MainCanvas.loggedIn);

        key(DOWN);
        key(FIRE);
        key(RIGHT); // YES
        key(FIRE);
        assertEquals(4, screen());
        assertFalse(MainCanvas.loggedIn);
        // Signing out clears the account name, SyncThread's URL suffix and the phone's token
        // count.
        assertEquals("", get(Pogo.game, "accountName"));
        assertEquals("", SyncThread.urlSuffix);
        assertEquals(0, ((int[])get(Pogo.game, "tokenCounts"))[0]);
    }

    @Test
    public void updateDepositsTheTokensSendsTheBestScoreAndFillsTheTables() throws Exception
    {
        account("dave", "pw");
        signIn("dave", "pw");
        // tokenCounts[1] is set as the best score below. dateStamps[1..5] are filled with the
        // current month, day, year, hour and minute, so the score counts as today's.
        int[] tokens = (int[])get(Pogo.game, "tokenCounts");
        int[] when = (int[])get(Pogo.game, "dateStamps");
        Calendar now = Calendar.getInstance();
        tokens[0] = 37; // tokens and best score a game left on the phone
        tokens[1] = 1234;
        when[1] = now.get(Calendar.MONTH) + 1;
        when[2] = now.get(Calendar.DAY_OF_MONTH);
        when[3] = now.get(Calendar.YEAR);
        when[4] = now.get(Calendar.HOUR_OF_DAY);
        when[5] = now.get(Calendar.MINUTE);
        toMainMenu();
        // Menu entry 4 opens the stats screen (52), where FIRE sends UPDATE and waits on screen 96
        // for the answer.
        menu(4);
        assertEquals(52, screen());
        key(FIRE);
        assertEquals(96, screen());
        waitForScreen(52, 5000);
        assertTrue(Arrays.asList((String[])get(Pogo.game, "labels")).contains("Tokens in Account: 37"));
        // After the deposit, both the phone's tokens and its best score read 0.
        assertEquals("0 on the phone, best 0", tokens[0] + " on the phone, best " + tokens[1]);
        String[] names = (String[])get(Pogo.game, "rankNames");
        int[] scores = (int[])get(Pogo.game, "rankValues");
        // Entries 0 and 4 of the ranking tables both hold dave's 1234.
        assertEquals("dave 1234, dave 1234", names[0] + " " + scores[0] + ", " + names[4] + " " + scores[4]);
        key(SOFT_LEFT);
        assertEquals(50, screen());
        assertEquals("Today's high score: dave with 1234 points!", get(Pogo.game, "statusText"));
    }

    @Test
    public void theWeeksBestScoreStaysOnThePhoneAfterALowerGame() throws Exception
    {
        startGame();
        // addTokens is private, so it is reached by reflection.
        Method addTokens = MainCanvas.class.getDeclaredMethod("addTokens", int[].class);
        addTokens.setAccessible(true);
        int[] tokens = (int[])get(Pogo.game, "tokenCounts");
        tokens[1] = 0;
        // Two games are reported, with 900 and then 300 as their second value. The best, 900, must
        // stay in tokenCounts[1].
        addTokens.invoke(Pogo.game, new Object[] {new int[] {5, 900, 1}});
        addTokens.invoke(Pogo.game, new Object[] {new int[] {5, 300, 1}});
        assertEquals("the best score sent to the server", 900, tokens[1]);
    }

    @Test
    public void aboutShowsTheHelpTextTheServerSendsAfterStar311Star() throws Exception
    {
        toMainMenu();
        // Five DOWNs on the HELP menu reach the entry whose FIRE opens screen 36.
        menu(1);
        for (int i = 0; i < 5; i++) {
            key(DOWN);
        }
        key(FIRE);
        assertEquals(36, screen());
        // Typing *311* on screen 36 sends a request (96). The answer brings back screen 36 with
        // easterEggOn set and helpText from the server.
        key('*');
        key('3');
        key('1');
        key('1');
        key('*');
        assertEquals(96, screen());
        waitForScreen(36, 5000);
        assertTrue(((Boolean)get(Pogo.game, "easterEggOn")).booleanValue());
        String help = (String)get(Pogo.game, "helpText");
        // The backslash is part of the expected text, a literal character between the two lines.
        assertTrue(help, help.startsWith("Harvest Mania for Pogo Mobile\\Test server on this machine"));
    }
}
