// PogoServer: a plain stand-in for Pogo's game server, for running and testing Harvest Mania on this machine.
// It is NOT the real Pogo server. It keeps accounts, tokens and scores in memory only (gone when it stops) and
// works out each answer from the requests it has been sent, in the byte layout SyncThread/DataPacket use.
//
//   java stubs/PogoServer.java [port]       (default 8080; run the emulator with -Dhttp.proxyHost=127.0.0.1
//                                            -Dhttp.proxyPort=PORT so the game's fixed URL arrives here)
//   PogoServer.start(0) / PogoServer.stop()  (in-process, e.g. from a JUnit test; start() begins with empty memory)
//
// Written for Java 8: stubs/ is also a test source root, compiled with --release 8.

import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.*;

public class PogoServer
{
    // Wire format, big-endian as DataUtil writes it; a string is a short byte count and the bytes.
    // Request:  byte 1, int game code, byte packet count, then per packet: short type, its fields (no length).
    // Response: byte 1, string redirect host (always ""), string URL suffix (the session, "?sid=..."),
    //           byte packet count, then per packet: short type (the request's), short status, fields.
    //           A response of the single byte 3 refuses a request that cannot be read.
    static final Charset BYTES = Charset.forName("ISO-8859-1"); // byte for byte, so names echo back unchanged
    static final byte[] REFUSED = {3};

    static final int MAX_DEPOSIT = 5000;  // a larger deposit is taken in part
    static final int RANK_LEVEL = 1000;   // rank points per level (type 25)
    static final int PRIZE_EVERY = 10;    // every 10th drawing of an account wins the prize (type 23)

    static final class Account
    {
        String name, password, email, country, session;
        int gender, birthMonth, birthDay, birthYear, contact;
        int tokens, rankPoints, drawings;
    }

    static final class Score
    {
        final Account who;
        final int value;
        final LocalDateTime when;

        Score(Account who, int value, LocalDateTime when) { this.who = who; this.value = value; this.when = when; }
    }

    private static final Map<String, Account> accounts = new LinkedHashMap<>(); // lower-case screen name
    private static final Map<String, Account> sessions = new HashMap<>();
    private static final List<Score> scores = new ArrayList<>();
    private static final Random random = new Random();
    private static Account me; // the signed-in account of the request being answered
    private static ServerSocket server;
    private static Thread acceptor;
    private static boolean verbose;

    public static void main(String[] args) throws InterruptedException
    {
        verbose = true;
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("PogoServer (stand-in for Pogo's game server, not the real one) listening on 127.0.0.1:" + port);
        acceptor.join();
    }

    /** Listens on the port (0 = any free one) of 127.0.0.1 with empty memory; returns the bound port. */
    public static synchronized int start(int port)
    {
        stop();
        accounts.clear();
        sessions.clear();
        scores.clear();
        try {
            server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        final ServerSocket listening = server;
        acceptor = new Thread(() -> {
            while (!listening.isClosed()) {
                try {
                    final Socket socket = listening.accept();
                    Thread worker = new Thread(() -> serve(socket));
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) { /* closed by stop() */ }
            }
        }, "PogoServer");
        acceptor.setDaemon(true);
        acceptor.start();
        return server.getLocalPort();
    }

    public static synchronized void stop()
    {
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException e) { /* already closed */ }
        server = null;
    }

    // ---- HTTP: one POST per connection; any host and path (proxy requests carry the full URL) ----

    private static void serve(Socket socket)
    {
        try {
            socket.setSoTimeout(15000);
            InputStream in = socket.getInputStream();
            String request = line(in); // e.g. "POST http://feeds.example/mobile/mobile.jsp?sid=3f2a HTTP/1.1"
            if (request == null) {
                return;
            }
            int length = 0;
            boolean chunked = false;
            for (String header = line(in); header != null && !header.isEmpty(); header = line(in)) {
                String lower = header.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-length:")) {
                    length = Integer.parseInt(header.substring(15).trim());
                } else if (lower.startsWith("transfer-encoding:") && lower.contains("chunked")) {
                    chunked = true;
                }
            }
            byte[] body = chunked ? chunks(in) : bytes(in, length);
            String[] parts = request.split(" ");
            String target = parts.length > 1 ? parts[1] : "";
            int at = target.indexOf("sid=");
            byte[] reply = answer(body, at < 0 ? null : target.substring(at + 4).split("[&;]")[0]);
            ByteArrayOutputStream http = new ByteArrayOutputStream();
            http.write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: "
                    + reply.length + "\r\nConnection: close\r\n\r\n").getBytes(BYTES));
            http.write(reply);
            socket.getOutputStream().write(http.toByteArray()); // the head and the body in one write
            socket.getOutputStream().flush();
        } catch (IOException | RuntimeException e) {
            // a broken request: drop the connection
        } finally {
            try { socket.close(); } catch (IOException e) { /* nothing to do */ }
        }
    }

    private static String line(InputStream in) throws IOException
    {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != '\n') {
            if (b < 0) {
                return text.size() == 0 ? null : text.toString("ISO-8859-1");
            }
            if (b != '\r') {
                text.write(b);
            }
        }
        return text.toString("ISO-8859-1");
    }

    private static byte[] bytes(InputStream in, int length) throws IOException
    {
        byte[] data = new byte[length];
        new DataInputStream(in).readFully(data);
        return data;
    }

    private static byte[] chunks(InputStream in) throws IOException
    {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int size; (size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in)) {
            body.write(bytes(in, size));
        }
        while (!line(in).isEmpty()) { /* skip the trailer */ }
        return body.toByteArray();
    }

    // ---- the game's protocol ----

    static synchronized byte[] answer(byte[] body, String sid)
    {
        ByteBuffer in = ByteBuffer.wrap(body);
        ByteArrayOutputStream packets = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(packets);
        StringBuilder log = new StringBuilder("sid=" + sid + ":");
        me = sid == null ? null : sessions.get(sid);
        int count = 0;
        try {
            if (in.get() != 1) {
                return REFUSED;
            }
            in.getInt(); // game code (GameCode-Version)
            for (int n = in.get() & 0xFF; count < n; ) {
                short type = in.getShort();
                out.writeShort(type);
                int status = type == 1 ? signIn(in, out) : type == 2 ? createAccount(in, out)
                        : type == 22 ? deposit(in, out) : type == 23 ? drawing(in, out) : type == 25 ? rank(in, out)
                        : type == 41 ? highScores(in, out) : type == 42 ? bestScore(in, out)
                        : type == 61 ? news(in, out) : type == 81 ? helpText(in, out) : -1;
                count++;
                log.append(' ').append(type).append("->").append(status < 0 ? 21 : status);
                if (status < 0) { // unknown type: its length is unknown too, so nothing after it can be read
                    out.writeShort(21);
                    break;
                }
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            DataOutputStream head = new DataOutputStream(reply);
            head.writeByte(1);
            str(head, "");
            str(head, me == null ? "" : "?sid=" + me.session);
            head.writeByte(count);
            head.write(packets.toByteArray());
            if (verbose) {
                System.out.println(log);
            }
            return reply.toByteArray();
        } catch (BufferUnderflowException | NegativeArraySizeException | IOException e) {
            return REFUSED; // too short or garbled to read
        }
    }

    // Each handler reads all of its packet's fields first, then writes status and answer; returns the status.

    /** 1 sign-in: string account name, string screen name, string password, byte 1 -> string account name.
     *  The game stores the account name it was sent and, once restarted (no screen name or password kept),
     *  signs in with that alone; a screen name given is checked with its password. */
    private static int signIn(ByteBuffer in, DataOutputStream out) throws IOException
    {
        String account = str(in), name = str(in), password = str(in);
        in.get();
        Account found = accounts.get(key(name.isEmpty() ? account : name));
        me = null;
        int status = name.isEmpty() && account.isEmpty() ? 501 : found == null ? 101 : name.isEmpty() ? 0
                : password.isEmpty() ? 504 : !found.password.equals(password) ? 122 : 0;
        out.writeShort(status);
        if (status == 0) {
            signedIn(found);
            str(out, found.name);
        }
        return status;
    }

    /** 2 new account: name, password, byte gender, email, email again, byte month, byte day, short year,
     *  string country, string (""), byte contact opt-in, 4 bytes (0 1 5 1) -> string account name,
     *  or 160 with byte count and that many free names. */
    private static int createAccount(ByteBuffer in, DataOutputStream out) throws IOException
    {
        Account a = new Account();
        a.name = str(in);
        a.password = str(in);
        a.gender = in.get();
        a.email = str(in);
        String email2 = str(in);
        a.birthMonth = in.get();
        a.birthDay = in.get();
        a.birthYear = in.getShort();
        a.country = str(in);
        str(in);
        a.contact = in.get();
        in.getInt();
        int status = a.name.trim().isEmpty() ? 501 : !a.name.matches("[A-Za-z0-9_ .-]{1,16}") ? 503
                : a.password.isEmpty() ? 504 : a.email.replace("@", "").isEmpty() ? 506
                : !a.email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || !a.email.equals(email2) ? 507
                : !bornAtLeast13YearsAgo(a) ? 508 : a.country.isEmpty() ? 511
                : accounts.containsKey(key(a.name)) ? 160 : 0;
        out.writeShort(status);
        if (status == 160) {
            List<String> free = new ArrayList<>();
            for (int n = 1; free.size() < 3; n++) {
                String digits = String.valueOf(n);
                String name = a.name.substring(0, Math.min(a.name.length(), 16 - digits.length())) + digits;
                if (!accounts.containsKey(key(name))) {
                    free.add(name);
                }
            }
            out.writeByte(free.size());
            for (String name : free) {
                str(out, name);
            }
        } else if (status == 0) {
            accounts.put(key(a.name), a);
            signedIn(a);
            str(out, a.name);
        }
        return status;
    }

    /** The game refuses under-13s itself before asking; this only guards hand-made requests. */
    private static boolean bornAtLeast13YearsAgo(Account a)
    {
        try {
            return !LocalDate.of(a.birthYear, a.birthMonth, a.birthDay).isAfter(LocalDate.now().minusYears(13))
                    && a.birthYear >= 1900;
        } catch (DateTimeException e) {
            return false;
        }
    }

    /** 22 deposit: int tokens on the phone -> int account total, int tokens taken, byte 0 all taken / 1 part. */
    private static int deposit(ByteBuffer in, DataOutputStream out) throws IOException
    {
        int amount = in.getInt();
        int status = me == null ? 20 : amount < 0 ? 21 : 0;
        out.writeShort(status);
        if (status == 0) {
            int taken = Math.min(amount, MAX_DEPOSIT);
            me.tokens += taken;
            out.writeInt(me.tokens);
            out.writeInt(taken);
            out.writeByte(taken < amount ? 1 : 0);
        }
        return status;
    }

    /** 23 prize drawing, no fields -> string drawing, string prize ("" = none), int tokens won,
     *  int account total, string email the prize notice goes to. */
    private static int drawing(ByteBuffer in, DataOutputStream out) throws IOException
    {
        int status = me == null ? 20 : 0;
        out.writeShort(status);
        if (status == 0) {
            me.drawings++;
            int won = 1 + random.nextInt(100);
            me.tokens += won;
            str(out, "Harvest Mania drawing " + me.drawings);
            str(out, me.drawings % PRIZE_EVERY == 0 ? "a Pogo T-shirt" : "");
            out.writeInt(won);
            out.writeInt(me.tokens);
            str(out, me.email == null ? "" : me.email);
        }
        return status;
    }

    /** 25 rank: byte 1, string "rank", int points -> string pages split by '~', lines by '#' ("" = none). */
    private static int rank(ByteBuffer in, DataOutputStream out) throws IOException
    {
        in.get();
        String stat = str(in);
        int points = in.getInt();
        int status = me == null ? 20 : !stat.equals("rank") ? 4005 : points < 0 ? 21 : 0;
        out.writeShort(status);
        if (status == 0) {
            int level = me.rankPoints / RANK_LEVEL + 1;
            me.rankPoints += points;
            int now = me.rankPoints / RANK_LEVEL + 1;
            String text = points == 0 ? "" : "You earned " + points + " rank points#Total " + me.rankPoints;
            if (now > level) {
                text += "~Level up!#You are now level " + now;
            }
            str(out, text);
        }
        return status;
    }

    /** 41 high scores: string "tkns", byte 1 daily / 2 weekly, int first rank, int count, int 0, byte 1
     *  -> byte table, byte rows (at most 4), rows of int rank, string name, int score, string date. */
    private static int highScores(ByteBuffer in, DataOutputStream out) throws IOException
    {
        String stat = str(in);
        int table = in.get(), first = in.getInt(), count = in.getInt();
        in.getInt();
        in.get();
        int status = !stat.equals("tkns") ? 4005 : table != 1 && table != 2 ? 21 : first < 1 || count < 1 ? 4006 : 0;
        out.writeShort(status);
        if (status == 0) {
            List<Score> best = best(table == 1 ? 1 : 7);
            int rows = Math.max(0, Math.min(Math.min(count, 4), best.size() - (first - 1)));
            out.writeByte(table);
            out.writeByte(rows);
            for (int i = 0; i < rows; i++) {
                Score s = best.get(first - 1 + i);
                out.writeInt(first + i);
                str(out, s.who.name);
                out.writeInt(s.value);
                str(out, s.when.toLocalDate().toString());
            }
        }
        return status;
    }

    /** Each account's best score of the last `days` days, highest first. */
    private static List<Score> best(int days)
    {
        LocalDate since = LocalDate.now().minusDays(days - 1);
        Map<Account, Score> top = new LinkedHashMap<>();
        for (Score s : scores) {
            Score held = top.get(s.who);
            if (!s.when.toLocalDate().isBefore(since) && (held == null || s.value > held.value)) {
                top.put(s.who, s);
            }
        }
        List<Score> list = new ArrayList<>(top.values());
        list.sort((a, b) -> Integer.compare(b.value, a.value));
        return list;
    }

    /** 42 best score: byte entries (1), byte hour, byte minute, then per entry: string "tkns", byte 1, string "",
     *  int score, byte month, byte day, short year, byte hour, byte minute (when it was played) -> nothing. */
    private static int bestScore(ByteBuffer in, DataOutputStream out) throws IOException
    {
        int entries = in.get();
        in.get();
        in.get();
        int status = me == null ? 20 : 0;
        for (int i = 0; i < entries; i++) {
            String stat = str(in);
            in.get();
            str(in);
            int value = in.getInt();
            int month = in.get(), day = in.get(), year = in.getShort(), hour = in.get(), minute = in.get();
            if (status == 0 && !stat.equals("tkns")) {
                status = 4005;
            }
            if (status == 0 && value > 0) {
                LocalDateTime now = LocalDateTime.now(), when;
                try {
                    when = LocalDateTime.of(year, month, day, hour, minute);
                } catch (DateTimeException e) {
                    when = now;
                }
                scores.add(new Score(me, value, when.isAfter(now) ? now : when));
            }
        }
        out.writeShort(status);
        return status;
    }

    /** 61 news: short 1 -> short 1, string ticker line. */
    private static int news(ByteBuffer in, DataOutputStream out) throws IOException
    {
        in.getShort();
        List<Score> today = best(1);
        String text = today.isEmpty() ? "Welcome to Pogo Mobile! Play Harvest Mania to earn tokens."
                : "Today's high score: " + today.get(0).who.name + " with " + today.get(0).value + " points!";
        out.writeShort(0);
        out.writeShort(1);
        str(out, text);
        return 0;
    }

    /** 81 help text, no fields -> string; the game turns each ':' into a line break. */
    private static int helpText(ByteBuffer in, DataOutputStream out) throws IOException
    {
        out.writeShort(0);
        str(out, "Harvest Mania for Pogo Mobile:Test server on this machine (a stand-in, not Pogo.com):"
                + accounts.size() + " accounts, " + scores.size() + " scores held");
        return 0;
    }

    private static void signedIn(Account a)
    {
        if (a.session == null) {
            a.session = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
            sessions.put(a.session, a);
        }
        me = a;
    }

    private static String key(String name)
    {
        return name.trim().toLowerCase(Locale.ROOT);
    }

    private static String str(ByteBuffer in)
    {
        byte[] bytes = new byte[in.getShort()];
        in.get(bytes);
        return new String(bytes, BYTES);
    }

    private static void str(DataOutputStream out, String s) throws IOException
    {
        byte[] bytes = s.getBytes(BYTES);
        out.writeShort(bytes.length);
        out.write(bytes);
    }
}
