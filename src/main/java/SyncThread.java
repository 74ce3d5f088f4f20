/*
 * Runs a background thread that batches queued DataPackets into one binary POST and feeds the
 * server's reply back into the game. Callers enqueue packets, up to 10, and call requestFlush.
 * Every 500 ms, run builds sendBuffer with buildRequest and sends it with exchange. parseResponse
 * then either follows a host the reply names or splits the reply into packets for
 * Pogo.game.handleResponse, sharing results through MainCanvas statics and the static urlSuffix.
 * Sending stops after two minutes without success, or once state is 5 or 6, until disable and then
 * reset restore it.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class SyncThread extends Thread
{
    private int gameCode;
    /**
     * This parses to 2048, so both constructor branches allocate the same sizes.
     */
    private final int bufferSize = Integer.parseInt("2048");
    private byte[] receiveBuffer;
    public byte[] sendBuffer;
    private int contentLength;
    /**
     * Number of bytes in sendBuffer still waiting to go out; buildRequest is skipped while it is
     * nonzero.
     */
    private int sendLength;
    private boolean flushRequested;
    private DataPacket[] receivedPackets;
    private DataPacket[] pendingPackets;
    /**
     * Counters for the 10-slot arrays; a count above 10 sets state 6 instead of storing the
     * packet.
     */
    private byte receivedCount;
    private byte pendingCount;
    private int totalLength;
    private String host = "";
    public static String urlSuffix = "";
    // state is...
    // 0 -> last exchange succeeded
    // 1 -> no successful exchange for two minutes
    // 4 -> error parsing response data
    // 5 -> server answered with the single byte 3
    // 6 -> more than 10 packets queued
    private byte state;
    /**
     * Time of the last successful exchange, or of construction or reset; run and getStatus compare
     * it against 120000 ms.
     */
    private long lastActivity;
    private boolean running;
    private boolean enabled;
    private boolean connecting;
    private boolean idle;
    /**
     * False makes run clear the queue on its next active pass; clearQueue sets it back to true.
     */
    private boolean reset;
    private boolean large;

    public SyncThread(boolean large)
    {
        this.gameCode = MainCanvas.gameCode;
        this.large = large;
        this.receivedPackets = new DataPacket[10];
        this.pendingPackets = new DataPacket[10];
        if (large)
        {
            this.receiveBuffer = new byte[2048]; 
            this.sendBuffer = new byte[2048];
        }
        else
        {
            this.receiveBuffer = new byte[this.bufferSize];
            this.sendBuffer = new byte[this.bufferSize];
        }
        this.clearQueue();
        this.running = true;
        this.enabled = true;
        this.idle = false;
        this.connecting = false;
        this.state = 0;
        this.lastActivity = System.currentTimeMillis();
        this.flushRequested = false;
        this.receivedCount = 0;
        // The thread is started last, once every field that run reads has its value.
        this.start();
    }
    public final void shutdown()
    {
        // Clearing running ends the loop at its next check. release nulls the arrays at once, and
        // a RuntimeException this causes in an iteration already under way is caught, so the loop
        // still reaches that check.
        this.running = false;
        this.release();
    }
    private void release()
    {
        this.receivedPackets = null;
        this.pendingPackets = null;
        this.receiveBuffer = null;
        this.sendBuffer = null;
    }
    public final void disable()
    {
        this.enabled = false;
    }
    public final void reset()
    {
        // This acts only after disable, so recovery is disable and then reset; it is the only path
        // in the shown code that clears states 5 and 6 and restarts the two-minute window.
        if (!this.enabled)
        {
            this.enabled = true;
            this.idle = false;
            this.reset = false;
            this.state = 0;
            this.lastActivity = System.currentTimeMillis();
            for (int counter = 0; counter < this.receivedPackets.length; counter++)
            {
                this.receivedPackets[counter] = null;
            }
            this.receivedCount = 0;
            // While an exchange is running, the queue is left alone and reset stays false, so run
            // clears it on its next pass instead.
            if (!this.connecting)
            {
                this.clearQueue();
            }
        }
    }
    public final void run()
    {
        while (true)
        {
            if (!this.running)
            {
                break;
            }
            try
            {
                long inactiveTime = System.currentTimeMillis() - this.lastActivity;
                if (this.enabled && !this.connecting && inactiveTime < 120000L && this.state != 5 && this.state != 6)
                {
                    if (!this.reset)
                    {
                        this.clearQueue();
                    }
                    // A flush builds a request only when nothing is waiting to be sent, and
                    // flushRequested is cleared right after, so each request needs its own
                    // requestFlush.
                    if (!this.idle && (this.flushRequested && this.sendLength == 0))
                    {
                        this.buildRequest();
                        this.flushRequested = false;
                    }
                    if (this.enabled && this.sendLength != 0 && this.exchange())
                    {
                        // On failure sendLength stays set, so the same bytes are sent again on a
                        // later pass.
                        this.sendLength = 0;
                    }
                }
                try
                {
                    Thread.sleep(500L);
                }
                catch (InterruptedException e) { }
            }
            catch (RuntimeException rx) { }
        }
        return;
    }
    public final void enqueue(DataPacket packet)
    {
        if (packet != null)
        {
            synchronized (this.pendingPackets)
            {
                this.pendingCount++;
                // The count keeps rising past 10, so state 6 stays set. That state stops run
                // before buildRequest, which copies pendingCount entries out of the 10-slot array.
                if (this.pendingCount > 10)
                {
                    this.state = 6;
                }
                else
                {
                    this.pendingPackets[this.pendingCount - 1] = packet;
                }
            }
        }
    }
    public final void requestFlush()
    {
        this.flushRequested = true;
    }
    public final byte getStatus()
    {
        // After two minutes without a successful exchange, this reports 1 whatever state holds.
        if (System.currentTimeMillis() - this.lastActivity > 120000L)
        {
            return 1;
        }
        return this.state;
    }
    public final boolean isConnecting()
    {
        return this.connecting;
    }
    public final boolean isEnabled()
    {
        return this.enabled;
    }
    private void clearQueue()
    {
        this.sendLength = 0;
        synchronized (this.pendingPackets)
        {
            for (int counter = 0; counter < this.pendingPackets.length; counter++)
            {
                this.pendingPackets[counter] = null;
            }
            this.pendingCount = 0;
        }
        this.reset = true;
    }
    /**
     * Returns true when the reply was read and parsed, and also after a SecurityException, so run
     * drops that request; every other failure returns false, so the request is sent again.
     */
    private boolean exchange()
    {
        HttpConnection connection = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try
        {
            // The connecting flag keeps a second exchange from starting while one is open;
            // parseResponse clears it before calling back in for a named host.
            if (!this.connecting)
            {
                this.connecting = true;
                try
                {
                    Thread.sleep(50L);
                }
                catch (Exception e) { }
                // A host learned from an earlier reply replaces the default endpoint, and
                // urlSuffix is appended in both cases.
                if (this.host.length() > 0)
                {
                    connection = (HttpConnection)Connector.open(this.host + urlSuffix);
                }
                else
                {
                    connection = (HttpConnection)Connector.open("http://feeds.example/mobile/mobile.jsp" + urlSuffix);
                }
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                connection.setRequestProperty("Content-Length", "" + this.sendLength);
                outputStream = connection.openOutputStream();
                outputStream.write(this.sendBuffer, 0, this.sendLength);
                if (connection.getResponseCode() != HttpConnection.HTTP_OK)
                {
                    return false;
                }
                inputStream = connection.openInputStream();
                this.contentLength = (int)connection.getLength();
                this.totalLength = this.contentLength;
                // A reply with no declared length cannot be read in full into the buffer, so it
                // counts as a failure.
                if (this.contentLength == -1)
                {
                    return false;
                }
                new DataInputStream(inputStream).readFully(this.receiveBuffer, 0, this.contentLength);
                // A one-byte reply of 3 sets state 5, which keeps run from sending until disable
                // and reset.
                if (this.contentLength == 1 && this.receiveBuffer[0] == 3)
                {
                    this.state = 5;
                    return false;
                }
                this.state = 0;
                this.lastActivity = System.currentTimeMillis();
                this.parseResponse();
                return true;
            }
            else return false;
        }
        catch (SecurityException e)
        {
            // A denied network permission is reported to the game, and true is returned so run
            // discards the request instead of retrying it.
            Pogo.game.onSecurityError();
            return true;
        }
        catch (IOException e) { }
        finally
        {
            // Cleared however the method exits, so the next pass can connect again; each close
            // below is guarded on its own, so one failing close does not skip the others.
            this.connecting = false;
            try
            {
                if (inputStream != null)
                {
                    inputStream.close();
                }
            }
            catch (Exception e) { }
            try
            {
                if (outputStream != null) 
                {
                    outputStream.close();
                }
            }
            catch (Exception e) { }
            try
            {
                if (connection != null) 
                {
                    connection.close();
                }
            }
            catch (Exception e) { }
        }
        return false;
    }
    private static void setRequestCode(short requestCode)
    {
        MainCanvas.requestCode = requestCode;
    }
    /**
     * Reads a reply laid out as byte 1, a two-byte host length and the host bytes, a two-byte
     * suffix length and the suffix bytes, a packet count byte, then packets that each start with a
     * two-byte type. Example: with an empty host and a 4-byte suffix, the suffix length sits at 3,
     * the suffix at 5 to 8, the count at 9 and the first type at 10.
     */
    private void parseResponse()
    {
        int readPosition = 0;
        this.contentLength = 0;
        byte packetCount;
        short realDataLength;
        short suffixLength;
        // Any other first byte sets state 4, and nothing further is parsed.
        if ((packetCount = this.receiveBuffer[0]) != 1)
        {
            this.state = 4;
        }
        else
        {
            realDataLength = DataUtil.readShort(this.receiveBuffer, 1);
            byte[] hostBytes = new byte[realDataLength];
            readPosition = 3;
            DataUtil.copyBytes(this.receiveBuffer, hostBytes, readPosition, 0, realDataLength);
            readPosition += realDataLength;
            suffixLength = DataUtil.readShort(this.receiveBuffer, readPosition);
            readPosition += 2;
            byte[] suffixBytes = new byte[suffixLength];
            DataUtil.copyBytes(this.receiveBuffer, suffixBytes, readPosition, 0, suffixLength);
            readPosition += suffixLength;
            String suffix = null;

            try
            {
                this.host = new String(hostBytes);
                suffix = new String(suffixBytes);
                // A named host makes this call send the same sendBuffer to that host and parse its
                // reply instead; the rest of this reply is ignored.
                if (this.host.length() > 0)
                {
                    this.connecting = false;
                    this.exchange();
                    return;
                }
            }
            catch (Exception ex) { }
            // urlSuffix is set only while it is still empty, so later suffixes are ignored; it is
            // static and shared by every instance.
            if (urlSuffix.equals("")) urlSuffix = suffix;
            packetCount = this.receiveBuffer[readPosition];
            readPosition++;
            while (packetCount > 0)
            {
                // packetHandled is zeroed here and subtracted from packetCount after
                // handleResponse, so the loop ends only once the amounts it reports reach the
                // count, or on -1.
                MainCanvas.packetHandled = 0;
                DataPacket packet = DataPacket.create(this.large);
                realDataLength = DataUtil.readShort(this.receiveBuffer, readPosition);
                readPosition += 2;
                SyncThread.setRequestCode(realDataLength);
                packet.setType(realDataLength);
                // Each packet gets every byte from after its type to the end of the reply, with
                // writePos set to that length. handleResponse returns how many of those bytes it
                // used, which moves readPosition to the next type.
                DataUtil.copyBytes(this.receiveBuffer, packet.data, readPosition, 0, this.totalLength - readPosition);
                packet.writePos = this.totalLength - readPosition;
                int consumedLength;
                if ((consumedLength = Pogo.game.handleResponse(packet)) == -1) break;
                readPosition += consumedLength;
                synchronized (this.receivedPackets)
                {
                    this.receivedCount++;
                    if (this.receivedCount > 10)
                    {
                        this.state = 6;
                    }
                    else
                    {
                        this.receivedPackets[this.receivedCount - 1] = packet;
                    }
                }
                packetCount -= MainCanvas.packetHandled;
            }
            // This is set even when handleResponse stopped the loop early with -1.
            MainCanvas.exchangeDone = true;
        }
    }
    /**
     * Moves the pending packets out under the lock, so enqueue can keep adding. It then writes
     * byte 1, gameCode as a big-endian int at 1, the packet count at 5, and each packet's type
     * followed by its written bytes. Example: one packet of type 7 with writePos 6 gives
     * sendLength 6 + 2 + 6 = 14.
     */
    private void buildRequest()
    {
        DataPacket[] packets;
        synchronized (this.pendingPackets)
        {
            packets = new DataPacket[this.pendingCount];
            for (int counter = 0; counter < this.pendingCount; counter++)
            {
                packets[counter] = this.pendingPackets[counter];
                this.pendingPackets[counter] = null;
            }
            this.pendingCount = 0;
        }
        int writePosition = 0;
        this.sendBuffer[0] = 1;
        writePosition++;
        DataUtil.writeInt(this.gameCode, this.sendBuffer, 1);
        writePosition += 4;
        this.sendBuffer[5] = (byte)packets.length;
        writePosition++;
        for (int counter = 0; counter < packets.length; counter++)
        {
            DataPacket packet = packets[counter];
            DataUtil.writeShort(packet.type, this.sendBuffer, writePosition);
            writePosition += 2;
            DataUtil.copyBytes(packet.data, this.sendBuffer, 0, writePosition, packet.writePos);
            writePosition += packet.writePos;
        }
        this.sendLength = writePosition;
    }
}
