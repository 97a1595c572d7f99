package com.caldadex.services.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ConversionsTest {

    @Test
    void hpRoman8AndIsoTextConvertBothWays() {
        // 0xc4 0xcf 0xde in HP Roman-8 are á ü ß; 0xbb is £
        assertEquals("Straße, Grüße á £", Conversions.hpRoman8ToIso("Stra\u00dee, Gr\u00cf\u00dee \u00c4 \u00bb"));
        // The reverse direction maps ß and £ back to their HP Roman-8 chars.
        assertEquals("Stra\u00dee \u00bb", Conversions.isoToHpRoman8("Straße £"));
        // ISO-8859-1 characters that HP Roman-8 lacks become '?'
        assertEquals("a?b?", Conversions.isoToHpRoman8("a×b©"));
    }

    @Test
    void wireValues() {
        char[] buf = new char[8];
        // The int goes at offset 4, and a negative value keeps its sign on the way back.
        Conversions.htonl(-2, buf, 4);
        assertEquals(-2, Conversions.ntohl(buf, 4));
        // An int16 round trip keeps the sign of -2.
        assertEquals(-2, Conversions.createIntFromInt16(Conversions.createInt16(-2), 0));
        // C strings end at their NUL or at the end of the buffer
        assertEquals("ab", Conversions.getACString(new char[] {'x', 'a', 'b', 0, 'c'}, 1));
        // Without a NUL the string runs to the end of the buffer.
        assertEquals("bc", Conversions.getACString(new char[] {'a', 'b', 'c'}, 1));
        assertEquals("Grüße", Conversions.createString(Conversions.createFromString("Grüße"), 0));
    }
}
