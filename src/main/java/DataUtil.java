import java.util.Calendar;

/**
 * Big-endian helpers (most significant byte first) and current-time getters based on the default
 * Calendar.
 */
public final class DataUtil
{
    // Получить текущий месяц: 01-12
    public static byte getMonth()
    {
        // Calendar.MONTH is zero-based, so adding 1 gives 1-12.
        return (byte)(Calendar.getInstance().get(Calendar.MONTH) + 1);
    }
    // Получить текущий день месяца: 01-31
    public static byte getDay()
    {
        return (byte)Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }
    // Получить текущий год
    public static short getYear()
    {
        return (short)Calendar.getInstance().get(Calendar.YEAR);
    }
    // Получить текущие часы: 0-23
    public static byte getHour()
    {
        return (byte)Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }
    // Получить текущие минуты: 0-59
    public static byte getMinute()
    {
        return (byte)Calendar.getInstance().get(Calendar.MINUTE);
    }
    // Записать short в байтовый массив
    public static void writeShort(short value, byte[] data, int pos)
    {
        data[pos + 1] = (byte)(0x00FF & value);
        data[pos + 0] = (byte)((0xFF00 & value) >> 8);
    }
    // Записать int в байтовый массив
    public static void writeInt(int value, byte[] data, int pos)
    {
        data[pos + 3] = (byte)(0x000000FF & value);
        data[pos + 2] = (byte)((0x0000FF00 & value) >> 8);
        data[pos + 1] = (byte)((0x00FF0000 & value) >> 16);
        // The arithmetic shift fills with sign bits, but the byte cast keeps only the low 8 bits,
        // so the result is still the top byte.
        data[pos + 0] = (byte)((0xFF000000 & value) >> 24);
    }
    // Прочитать из массива байтов short
    public static short readShort(byte[] data, int pos)
    {
        // Masking each byte with 0xFF undoes sign extension. Bytes 0x01,0xFF give 0x01FF = 511,
        // not a value corrupted by a negative low byte.
        return (short)(
                ((0x000000FF & data[pos + 0]) << 8)| 
                (0x000000FF & data[pos + 1])); 
    }
    // Прочитать из массива байтов двойное слово
    public static int readInt(byte[] data, int pos)
    {
        return ((0x000000FF & data[pos + 0]) << 24)| 
            ((0x000000FF & data[pos + 1]) << 16)|
            ((0x000000FF & data[pos + 2]) << 8)|
            (0x000000FF & data[pos + 3]);             
    }
    // Скопировать множество байтов из одного в другой
    public static void copyBytes(byte[] source, byte[] dest, int srcPos, int destPos, int size)
    {
        // Copies front to back with no checks beyond the arrays' own bounds.
        for (int counter = 0; counter < size; counter++)
        { dest[destPos + counter] = source[srcPos + counter];
        }
    }
}
