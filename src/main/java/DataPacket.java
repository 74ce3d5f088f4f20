/**
 * Holds a fixed 2048-byte buffer with separate write and read cursors, plus a short type tag kept
 * beside the data. Numbers go in and out big-endian through DataUtil, and each call moves its
 * cursor by the value's width. Strings are stored as a two-byte length followed by their bytes in
 * the platform default encoding. The methods do no bounds checks of their own, so the caller must
 * keep both cursors inside the buffer.
 */
public final class DataPacket
{
    public byte[] data;
    public short type;
    public int writePos;
    public int readPos;

    /**
     * Bytes taken by the last successful readString, counting the two-byte prefix; a failed read
     * leaves the earlier value in place.
     */
    private int stringSize = 0;

    private short defaultSize = 2048;

    private DataPacket( boolean large )
    {
        // Both branches allocate 2048 bytes, because defaultSize is also 2048.
        if ( large )
        {
            this.data = new byte[ 2048 ];
        }
        else
        {
            this.data = new byte[ this.defaultSize ];
        }
        this.writePos = 0;
        this.readPos = 0;
    }

    public final static DataPacket create( boolean large )
    {
        return new DataPacket( large );
    }

    public final void setType(int dataType)
    {
        this.type = (short)dataType;
    }

    public final void writeInt(int value)
    {
        DataUtil.writeInt(value, this.data, this.writePos);
        this.writePos += 4;
    }

    public final void writeShort(short value)
    {
        DataUtil.writeShort(value, this.data, this.writePos);
        this.writePos += 2;
    }

    public final void writeByte(byte value)
    {
        this.data[this.writePos] = value;
        this.writePos++;
    }

    public final void writeString( String str )
    {
        try
        {
            byte[] bytes = str.getBytes();
            // The length is cut to 16 bits, so a byte count above 32767 reads back as negative in
            // readString.
            short bytesLength = (short)bytes.length;
            DataUtil.writeShort(bytesLength, this.data, this.writePos);
            DataUtil.copyBytes(bytes, this.data, 0, this.writePos + 2, bytes.length);
            // Any exception is swallowed, and writePos moves only after both the prefix and the
            // bytes have been written.
            this.writePos += 2 + bytes.length;
        }
        catch (Exception e)
        {
        }
    }

    public final int readInt()
    {
        int value = DataUtil.readInt(this.data, this.readPos);
        this.readPos += 4;
        return value;
    }

    public final short readShort()
    {
        short value = DataUtil.readShort(this.data, this.readPos);
        this.readPos += 2;
        return value;
    }

    public final byte readByte()
    {
        byte value = this.data[this.readPos];
        this.readPos++;
        return value;
    }

    public final int getStringSize()
    {
        return this.stringSize;
    }
    
    public final String readString()
    {
        // The prefix is used up even when the copy below fails, which leaves readPos just past it
        // and the result null.
        short bytesLength = this.readShort();
        byte[] buffer;
        String value = null;
            
            try
            {
                buffer = new byte[bytesLength];
                DataUtil.copyBytes(this.data, buffer, this.readPos, 0, bytesLength);
                value = new String(buffer);
                this.readPos += bytesLength;
                // Example: a 5-byte string gives stringSize 5 + 2 = 7.
                this.stringSize = bytesLength + 2 ;
            }
            catch (Exception e)
            {
            }
            return value;
    }
}
