package com.caldadex.services.tools;

import java.nio.charset.Charset;

/**
 * Wire values of the protocols: network byte order (big endian) integers and NUL terminated
 * strings, plus the HP Roman-8 / ISO-8859-1 text conversion.
 * <br>The Dialog messages hold their raw bytes in char arrays, one byte (0..255) per char.
 */
public final class Conversions
{
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

    private Conversions()
    {}

    //====================================================
    // Dialog messages (one byte per char)
    //====================================================

    /** Reads the network order int at off. */
    public static int ntohl(char[] buffer, int off)
    {
        // Each char holds one byte, and the masks drop anything above 0xff. Example: chars 0, 0,
        // 1, 2 give 258.
        return ((buffer[off] & 0xff) << 24) | ((buffer[off + 1] & 0xff) << 16)
            | ((buffer[off + 2] & 0xff) << 8) | (buffer[off + 3] & 0xff);
    }

    /** Writes value in network order into buffer at off. */
    public static void htonl(int value, char[] buffer, int off)
    {
        // The unsigned shift writes a negative value's bytes as well: -1 writes four chars of
        // 0xff.
        buffer[off] = (char) ((value >>> 24) & 0xff);
        buffer[off + 1] = (char) ((value >>> 16) & 0xff);
        buffer[off + 2] = (char) ((value >>> 8) & 0xff);
        buffer[off + 3] = (char) (value & 0xff);
    }

    /** Returns value as four chars in network order. */
    public static char[] htonl(int value)
    {
        char[] ret = new char[4];
        htonl(value, ret, 0);
        return ret;
    }

    /** Reads the C string starting at off, up to its NUL or the end of the buffer. */
    public static String getACString(char[] buffer, int off)
    {
        int end = off;
        // Without a NUL the text runs to the end of the buffer.
        while (end < buffer.length && buffer[end] != 0)
            end++;
        return new String(buffer, off, end - off);
    }

    /** Returns the chars of s followed by a NUL. */
    public static char[] createACString(String s)
    {
        char[] ret = new char[s.length() + 1];
        s.getChars(0, s.length(), ret, 0);
        ret[s.length()] = 0;
        return ret;
    }

    //====================================================
    // eloqsd requests (byte arrays)
    //====================================================

    /** Returns value as a two byte network order short. */
    public static byte[] createInt16(int value)
    {
        // Each cast keeps the low 8 bits, and bits above the lower 16 are dropped. Example: 0x1234
        // gives 0x12, 0x34.
        return new byte[] {(byte) (value >>> 8), (byte) value};
    }

    /** Returns value as a four byte network order int. */
    public static byte[] createInt32(int value)
    {
        return new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    /** Reads the network order short at off. */
    public static int createIntFromInt16(byte[] data, int off)
    {
        // The cast to short extends the sign: bytes 0xff, 0xfe give -2, not 65534.
        return (short) (((data[off] & 0xff) << 8) | (data[off + 1] & 0xff));
    }

    /** Returns s in ISO-8859-1 followed by a NUL. */
    public static byte[] createFromString(String s)
    {
        return createFromString(s, LATIN1);
    }

    /** Returns s in the charset cs followed by a NUL. */
    public static byte[] createFromString(String s, Charset cs)
    {
        byte[] str = (s == null ? "" : s).getBytes(cs);
        // The new array is zero filled, so its last byte is the NUL. A null s gives just the NUL.
        byte[] ret = new byte[str.length + 1];
        System.arraycopy(str, 0, ret, 0, str.length);
        return ret;
    }

    /** Reads the ISO-8859-1 C string starting at off, up to its NUL or the end of data. */
    public static String createString(byte[] data, int off)
    {
        return createString(data, off, LATIN1);
    }

    /** Reads the C string in the charset cs starting at off, up to its NUL or the end of data. */
    public static String createString(byte[] data, int off, Charset cs)
    {
        // An off past the end gives "" instead of the exception new String would throw.
        if (off >= data.length) return "";
        int end = off;
        while (end < data.length && data[end] != 0)
            end++;
        return new String(data, off, end - off, cs);
    }

    /** Returns the bytes as lowercase hex digits, two per byte. */
    public static String byteToHexString(byte[] data)
    {
        final String digits = "0123456789abcdef";
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (int i = 0; i < data.length; i++)
        {
            // The shift extends the sign of a negative byte, and the mask keeps only the high
            // nibble. So 0xab gives "ab".
            sb.append(digits.charAt((data[i] >> 4) & 0x0f));
            sb.append(digits.charAt(data[i] & 0x0f));
        }
        return sb.toString();
    }

    //====================================================
    // HP Roman-8 <-> ISO-8859-1
    //====================================================

    /** The characters of the HP Roman-8 codes 0xA0..0xFF; 0 where the code has none. */
    private static final char[] ROMAN8 = {
        '\u00a0', '\u00c0', '\u00c2', '\u00c8', '\u00ca', '\u00cb', '\u00ce', '\u00cf',
        '\u00b4', '\u02cb', '\u02c6', '\u00a8', '\u02dc', '\u00d9', '\u00db', '\u20a4',
        '\u00af', '\u00dd', '\u00fd', '\u00b0', '\u00c7', '\u00e7', '\u00d1', '\u00f1',
        '\u00a1', '\u00bf', '\u00a4', '\u00a3', '\u00a5', '\u00a7', '\u0192', '\u00a2',
        '\u00e2', '\u00ea', '\u00f4', '\u00fb', '\u00e1', '\u00e9', '\u00f3', '\u00fa',
        '\u00e0', '\u00e8', '\u00f2', '\u00f9', '\u00e4', '\u00eb', '\u00f6', '\u00fc',
        '\u00c5', '\u00ee', '\u00d8', '\u00c6', '\u00e5', '\u00ed', '\u00f8', '\u00e6',
        '\u00c4', '\u00ec', '\u00d6', '\u00dc', '\u00c9', '\u00ef', '\u00df', '\u00d4',
        '\u00c1', '\u00c3', '\u00e3', '\u00d0', '\u00f0', '\u00cd', '\u00cc', '\u00d3',
        '\u00d2', '\u00d5', '\u00f5', '\u0160', '\u0161', '\u00da', '\u0178', '\u00ff',
        '\u00de', '\u00fe', '\u00b7', '\u00b5', '\u00b6', '\u00be', '\u2014', '\u00bc',
        '\u00bd', '\u00aa', '\u00ba', '\u00ab', '\u25a0', '\u00bb', '\u00b1', 0
    };

    /** Converts text whose chars are HP Roman-8 codes into ISO-8859-1 (Unicode) text. */
    public static String hpRoman8ToIso(String s)
    {
        if (s == null) return null;
        char[] ret = s.toCharArray();
        for (int i = 0; i < ret.length; i++)
        {
            // The index is the code minus 0xa0, and the 96 entries cover 0xa0..0xff. A code whose
            // entry is 0, and any char outside the range, stays as it is.
            if (ret[i] >= 0xa0 && ret[i] <= 0xff && ROMAN8[ret[i] - 0xa0] != 0)
                ret[i] = ROMAN8[ret[i] - 0xa0];
        }
        return new String(ret);
    }

    /** Converts ISO-8859-1 (Unicode) text into chars that are HP Roman-8 codes; '?' where Roman-8 has none. */
    public static String isoToHpRoman8(String s)
    {
        if (s == null) return null;
        char[] ret = s.toCharArray();
        for (int i = 0; i < ret.length; i++)
        {
            // Chars below 0xa0 pass unchanged in both directions.
            if (ret[i] < 0xa0) continue;
            char c = '?';
            // Linear search in which the first matching entry wins. The closing 0 never matches,
            // since the char is at least 0xa0. A char not in the table, also one above 0xff,
            // becomes '?'.
            for (int k = 0; k < ROMAN8.length; k++)
            {
                if (ROMAN8[k] == ret[i])
                {
                    c = (char) (0xa0 + k);
                    break;
                }
            }
            ret[i] = c;
        }
        return new String(ret);
    }
}
