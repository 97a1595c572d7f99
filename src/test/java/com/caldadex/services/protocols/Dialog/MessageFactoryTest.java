/*
 * Checks both directions of the Dialog message layer. raw builds a request as a char array, one
 * char per byte, in the layout the factory parses, and fields decodes the ints a response writes
 * into its network presentation. requestsOfEveryKind feeds each request code through its factory
 * method and compares the parsed values; responsesOfEveryKind builds each response type and checks
 * its header ints and, for string values, the text written from char 92 on.
 */
package com.caldadex.services.protocols.Dialog;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.caldadex.services.tools.Conversions;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;

import org.junit.jupiter.api.Test;

/** Requests as DialogClassic hands them to MessageFactory, responses as the client writes them. */
class MessageFactoryTest {
    private final MessageFactory factory = new MessageFactory();

    /** A request without its leading size, one char per byte: fields at their offsets, strings after byte 88. */
    private static char[] raw(int code, Object... fields) {
        ByteBuffer head = ByteBuffer.allocate(88);
        StringBuilder strings = new StringBuilder();
        head.putInt(8, code);
        for (int i = 0; i < fields.length; i += 2) {
            int off = (Integer) fields[i];
            if (fields[i + 1] instanceof String) {
                // String fields hold an offset into the string area counted from 1: the first
                // string gets 1, and after "Dlg.Ok\0" (7 chars) the next gets 8.
                head.putInt(off, strings.length() + 1);
                strings.append(fields[i + 1]).append('\0');
            } else {
                head.putInt(off, (Integer) fields[i + 1]);
            }
        }
        // The size at 0 counts header and strings but no leading size word; raw(7, 12,
        // "Dlg.Title") has 10 string chars, so it stores 98.
        head.putInt(0, 88 + strings.length());
        char[] ret = new char[88 + strings.length()];
        // Masking with 0xff keeps bytes of 0x80 and above as chars 128 to 255 instead of
        // sign-extended values.
        for (int i = 0; i < 88; i++) ret[i] = (char) (head.get(i) & 0xff);
        strings.getChars(0, strings.length(), ret, 88);
        return ret;
    }

    /** The ints of a response from byte 16 on (after size, size-4, error code and response code). */
    private static int[] fields(DialogResponseMessage rs, int count) {
        char[] c = rs.getNetworkPresentation();
        // The first int must equal the whole length and the second the length less 4; the returned
        // ints start at 8 with error code and response code, then count fields.
        assertEquals(c.length, Conversions.ntohl(c, 0));
        assertEquals(c.length - 4, Conversions.ntohl(c, 4));
        int[] ret = new int[count + 2];
        for (int i = 0; i < ret.length; i++) ret[i] = Conversions.ntohl(c, 8 + 4 * i);
        return ret;
    }

    @Test
    void requestsOfEveryKind() {
        NewMessage nm = factory.createNewMessage(raw(4, 12, "Dlg.Ok", 16, "PushButton"));
        // Path and type come back lowercased.
        assertEquals("dlg.ok pushbutton", nm.getObjectPath() + " " + nm.getObjectType());
        SetMessage sm = factory.createSetMessage(raw(6, 12, "Dlg.List[3]", 16, 2, 20, "Grüße"));
        // The index is split off the path as "[3]" while the value string keeps its case and its
        // non-ASCII letters.
        assertEquals("dlg.list [3] Grüße", sm.getPath() + " " + sm.getAttrArg() + " " + sm.getValueString());
        assertEquals(-5, factory.createSetMessage(raw(6, 12, "dlg.x", 16, 1, 20, -5)).getValueInt());
        assertEquals("dlg.title", factory.createGetMessage(raw(7, 12, "Dlg.Title")).getPath());
        assertEquals("dlg", factory.createDeleteMessage(raw(5, 12, "DLG")).getPath());
        assertEquals("dlg", factory.createDrawMessage(raw(9, 12, "Dlg")).getPath());
        assertEquals("dlg.ok", factory.createDoMessage(raw(10, 12, "Dlg.Ok")).getPath());
        // Unlike the other paths, the help path keeps its case.
        assertEquals("Index.html", factory.createHelpMessage(raw(17, 12, "Index.html")).getPath());
        LoadMessage lm = factory.createLoadMessage(raw(8, 12, "a.dlg"));
        assertEquals("8 a.dlg", lm.getMessageCode() + " " + lm.getFilename());
        assertEquals(1, factory.createAsyncMessage(raw(16, 12, 1)).getMode());
        // A request with no fields carries only its code.
        assertEquals(2, factory.createStopMessage(raw(2)).getMessageCode());
        // Popup fields: x at 24, y at 28, title at 32, body at 36, button count at 40, button
        // texts at 44 and 48, default button at 64.
        PopupBoxMessage pm = factory.createPopupMessage(raw(13, 24, 10, 28, 20, 32, "T", 36, "one\ntwo", 40, 2, 44, "OK", 48, "No", 64, 1));
        assertEquals("10 20 T 1", pm.getXPos() + " " + pm.getYPos() + " " + pm.getTitle() + " " + pm.getDefaultButton());
        assertArrayEquals(new String[] {"one", "two"}, pm.getBodyTextLines());
        assertArrayEquals(new String[] {"OK", "No"}, pm.getButtonsTexts());
    }

    @Test
    void responsesOfEveryKind() {
        // Error code 0, response code 12, then the status 7 passed to the constructor.
        assertArrayEquals(new int[] {0, 12, 7}, fields(new StatusResponseMessage(7), 1));
        GetResponseMessage gi = new GetResponseMessage(0);
        gi.setValuesType(1);
        gi.setValueInt(42);
        assertArrayEquals(new int[] {0, 7, 0, 1, 42}, fields(gi, 3));
        GetResponseMessage gs = new GetResponseMessage(0);
        gs.setValuesType(2);
        gs.setValueString("Grüße");
        char[] c = gs.getNetworkPresentation();
        // For a string value the int after type 2 is offset 1 into the string area, which starts
        // at char 92.
        assertArrayEquals(new int[] {0, 7, 0, 2, 1}, fields(gs, 3));
        // Each char of the string takes one slot, so the five letters and the NUL fill exactly 6.
        assertEquals("Grüße\0", CharBuffer.wrap(c, 92, 6).toString());
        DoResponseMessage dr = new DoResponseMessage(0);
        dr.setRule(3);
        dr.setPath("dlg.ok");
        assertArrayEquals(new int[] {0, 10, 0, 3, 1}, fields(dr, 3));
        assertEquals("dlg.ok\0", CharBuffer.wrap(dr.getNetworkPresentation(), 92, 7).toString());
        assertArrayEquals(new int[] {0, 8, 2}, fields(factory.createLoadResponseMessage(), 1));
        PopupBoxResponseMessage pr = new PopupBoxResponseMessage();
        pr.setStatus(0);
        pr.setSelectedButton(2);
        assertArrayEquals(new int[] {0, 13, 0, 2}, fields(pr, 2));
        // The no-op response has code 18 and no fields after it.
        assertArrayEquals(new int[] {0, 18}, fields(new NopResponseMessage(), 0));
    }
}
