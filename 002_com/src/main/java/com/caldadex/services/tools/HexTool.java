package com.caldadex.services.tools;

/** Hex text of numbers. */
public final class HexTool {
    private HexTool() {}

    /** The low bytes of value as lowercase hex, two digits per byte, e.g. (0xff102030, 3) gives "102030". */
    public static String int2hexString(int value, int bytes) {
        final String digits = "0123456789abcdef";
        char[] ret = new char[bytes * 2];
        for (int i = ret.length - 1; i >= 0; i--) {
            ret[i] = digits.charAt(value & 0x0f);
            // The unsigned shift brings in zero bits, so a negative value gives its
            // two's-complement digits.
            value >>>= 4;
        }
        return new String(ret);
    }
}
