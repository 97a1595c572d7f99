package com.caldadex.services.protocols.dlg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The host's side of a DLG session in the first protocol version: requests are written in the
 * classic Dialog layout and the replies are read back from the client's Dlg and Dmdrv_V1.
 */
class Dmdrv_V1Test {
    /**
     * Request codes as written at offset 8 after the leading size.
     */
    private static final int STOP = 2, NEW = 4, DEL = 5, SET = 6, GET = 7, LOAD = 8, DRAW = 9, DO = 10, POPUP = 13, ASYNC = 16, HELP = 17;

    private Socket host;
    private DataInputStream in;
    private OutputStream out;

    @BeforeEach
    void connect() throws Exception {
        // the client's resources are found through StartUp's instance, which main creates
        java.lang.reflect.Field application = com.caldadex.services.Application.StartUp.class.getDeclaredField("application");
        application.setAccessible(true);
        if (application.get(null) == null) {
            application.set(null, new com.caldadex.services.Application.StartUp());
        }
        // Only the listening socket is closed here. The accepted socket stays with the Dlg
        // session.
        try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            host = new Socket(InetAddress.getLoopbackAddress(), ss.getLocalPort());
            new Dlg(ss.accept(), false, null, null).start();
        }
        // A lost reply then fails the test after 20 s instead of hanging it.
        host.setSoTimeout(20000);
        in = new DataInputStream(host.getInputStream());
        out = host.getOutputStream();
    }

    /** Ends the session as the host does, so the client shows no "connection closed" message. */
    @AfterEach
    void close() throws Exception {
        // After a test has sent STOP itself, this call fails on the closed stream, and that is
        // expected.
        try {
            call(rq(STOP));
        } catch (Exception e) {
            // the test has stopped the session itself
        }
        host.close();
    }

    /** A request: fields at their offsets (after the leading size), strings go to the string area. */
    private static byte[] rq(int code, Object... fields) {
        ByteBuffer head = ByteBuffer.allocate(88);
        ByteArrayOutputStream strings = new ByteArrayOutputStream();
        head.putInt(8, code);
        for (int i = 0; i < fields.length; i += 2) {
            int off = (Integer) fields[i];
            if (fields[i + 1] instanceof String) {
                head.putInt(off, strings.size() + 1);
                strings.writeBytes((fields[i + 1] + "\0").getBytes(StandardCharsets.ISO_8859_1));
            } else {
                head.putInt(off, (Integer) fields[i + 1]);
            }
        }
        int total = 4 + 88 + strings.size();
        head.putInt(0, total - 4);
        return ByteBuffer.allocate(total).putInt(total).put(head.array()).put(strings.toByteArray()).array();
    }

    private void send(byte[] rq) throws Exception {
        out.write(rq);
        out.flush();
    }

    /** The next reply, whole: size at 0, response code at 12, its fields from 16, strings at 92. */
    private ByteBuffer reply() throws Exception {
        int size = in.readInt();
        byte[] b = new byte[size];
        // The size is put back at 0, so the offsets are those of the whole message: code at 12,
        // fields from 16, strings at 92.
        ByteBuffer.wrap(b).putInt(size);
        in.readFully(b, 4, size - 4);
        return ByteBuffer.wrap(b);
    }

    private ByteBuffer call(byte[] rq) throws Exception {
        send(rq);
        return reply();
    }

    /** Response code and status of a STATUS reply. */
    private String status(byte[] rq) throws Exception {
        ByteBuffer r = call(rq);
        return r.getInt(12) + ":" + r.getInt(16);
    }

    private static String string(ByteBuffer r, int off) {
        int end = off;
        while (r.get(end) != 0) end++;
        return new String(r.array(), off, end - off, StandardCharsets.ISO_8859_1);
    }

    @Test
    void newSetGetDelete() throws Exception {
        assertEquals("12:0", status(rq(NEW, 12, "d", 16, "dialog")));
        // A NEW of an existing path gets status 6. A NEW with an empty type gets status 11.
        assertEquals("12:6", status(rq(NEW, 12, "d", 16, "dialog")));
        assertEquals("12:11", status(rq(NEW, 12, "e", 16, "")));
        assertEquals("12:0", status(rq(SET, 12, "d.title", 16, 2, 20, "Grüße")));
        ByteBuffer r = call(rq(GET, 12, "d.title"));
        // Code 7, status 0, type 2 and offset 1, then the string at 92.
        assertEquals("7:0:2:1:Grüße", r.getInt(12) + ":" + r.getInt(16) + ":" + r.getInt(20) + ":" + r.getInt(24) + ":" + string(r, 92));
        // The int at 4 is the size less its own 4 bytes.
        assertEquals(r.capacity(), r.getInt(4) + 4);
        assertEquals("12:0", status(rq(DEL, 12, "d")));
        // After DEL the path is unknown, and GET answers status 7.
        assertEquals(7, call(rq(GET, 12, "d.title")).getInt(16));
    }

    /** The attribute name is matched without case, the index reaches the control as sent: V1, then V2 */
    @Test
    void indexKeepsItsCaseInBothDrivers() throws Exception {
        assertEquals("12:0", status(rq(NEW, 12, "d", 16, "dialog")));
        assertEquals("12:0", status(rq(NEW, 12, "d.t", 16, "treebox")));
        assertEquals("12:0", status(rq(SET, 12, "d.t.add", 16, 2, 20, "Europe/Germany/Berlin")));
        // NDATA in upper case still matches. The index "Europe" reaches the tree as sent and
        // yields its child "Germany".
        assertEquals("Germany", string(call(rq(GET, 12, "d.t.NDATA[Europe]")), 92));
        // From here on the session speaks Dmdrv_V2 frames.
        assertEquals("12:0", status(rq(SET, 12, ".driver_properties", 16, 2, 20, Dmdrv_V2.getDriverProperties())));
        // A Dmdrv_V2 frame (every number below 128, one byte as a varint): not deflated, sequence 1;
        // tag 1: path "d.t"; tag 2: attribute name; tag 3: SET 1.1 to the string "Capital", GET 1.1.
        byte[] name = "NUData[Europe/Germany]".getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.writeBytes(new byte[] {0, 1, 1, 6, 1, 3, 'd', '.', 't', 0, 2, (byte) (name.length + 2), 1, (byte) name.length});
        f.writeBytes(name);
        // Tag 3 is 17 bytes long: 6 bytes up to the string length, 8 for "Capital\0", and 3 for
        // the GET.
        f.writeBytes(new byte[] {3, 17, 2, SET, 1, 1, 2, 8});
        f.writeBytes("Capital\0".getBytes(StandardCharsets.US_ASCII));
        f.writeBytes(new byte[] {GET, 1, 1});
        // The frame is 55 bytes, below 128, so its length goes as a single varint byte, and the
        // reply length at 380 is read the same way.
        out.write(f.size());
        send(f.toByteArray());
        byte[] r = new byte[in.read()];
        in.readFully(r);
        // not deflated, sequence 2, status 0, 1, size, requests handled, then SET: 12 and its status,
        // GET: 7, its status, type 2 and the string's size with its NUL
        assertEquals("2:12:0:7:0:2:Capital", r[5] + ":" + r[6] + ":" + r[7] + ":" + r[8] + ":" + r[9] + ":" + r[10]
                     + ":" + new String(r, 12, r[11] - 1, StandardCharsets.UTF_8));
        // The leading 12 is the length of the 12 bytes after it.
        send(new byte[] {12, 0, 3, 1, 1, 0, 2, 1, 0, 3, 2, 1, STOP}); // sequence 3: no path, no name, STOP
    }

    @Test
    void doAndDrawOfUnknownPath() throws Exception {
        ByteBuffer r = call(rq(DO, 12, "nope"));
        // An unknown path gives code 10 with status 7, and the path is echoed at offset 1.
        assertEquals("10:7:0:1:nope", r.getInt(12) + ":" + r.getInt(16) + ":" + r.getInt(20) + ":" + r.getInt(24) + ":" + string(r, 92));
        assertEquals("12:7", status(rq(DRAW, 12, "nope")));
    }

    @Test
    void loadHelpDriverPropertiesAndUnknownRequest() throws Exception {
        ByteBuffer r = call(rq(LOAD, 12, "x.dlg"));
        assertEquals("8:2", r.getInt(12) + ":" + r.getInt(16));
        assertEquals("12:0", status(rq(HELP, 12, "index.html")));
        assertEquals(Dmdrv_V1.getDriverProperties(), string(call(rq(GET, 12, ".driver_properties")), 92));
        // Only the driver's own properties string is accepted. Any other value gets status 11.
        assertEquals("12:11", status(rq(SET, 12, ".driver_properties", 16, 2, 20, "driver=other")));
        // An unknown request code is answered with status 1.
        assertEquals("12:1", status(rq(11)));
    }

    @Test
    void asyncModeAnswersOnlySynchronousRequests() throws Exception {
        // The ASYNC reply carries the mode just set: 1 here and 0 at the end.
        assertEquals("16:1", status(rq(ASYNC, 12, 1)));
        // In async mode NEW gets no reply, so the next reply read belongs to the GET.
        send(rq(NEW, 12, "a", 16, "dialog"));
        ByteBuffer r = call(rq(GET, 12, ".async"));
        assertEquals("7:0:1:1", r.getInt(12) + ":" + r.getInt(16) + ":" + r.getInt(20) + ":" + r.getInt(24));
        assertEquals("16:0", status(rq(ASYNC, 12, 0)));
    }

    @Test
    void popupBoxAnswersTheClickedButton() throws Exception {
        // Sent without waiting: the reply comes only once a button is pressed.
        send(rq(POPUP, 24, 10, 28, 20, 32, "Title", 36, "one\ntwo", 40, 2, 44, "OK", 48, "Cancel", 64, 1));
        // Polls up to 200 × 50 ms for a showing frame with a "Cancel" button, and clicks it on the
        // event thread.
        Thread clicker = new Thread(() -> {
            for (int i = 0; i < 200; i++) {
                for (Frame f : Frame.getFrames()) {
                    AbstractButton b = f.isShowing() ? button(f, "Cancel") : null;
                    if (b != null) {
                        SwingUtilities.invokeLater(b::doClick);
                        return;
                    }
                }
                try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            }
        });
        clicker.start();
        ByteBuffer r = reply();
        // Cancel is the second button text, so the answer is 2.
        assertEquals("13:0:2", r.getInt(12) + ":" + r.getInt(16) + ":" + r.getInt(20));
    }

    private static AbstractButton button(Container c, String text) {
        for (Component k : c.getComponents()) {
            if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) return (AbstractButton) k;
            if (k instanceof Container) {
                AbstractButton b = button((Container) k, text);
                if (b != null) return b;
            }
        }
        return null;
    }

    @Test
    void stopIsAnsweredAndEndsTheSession() throws Exception {
        assertEquals("12:0", status(rq(STOP)));
        // After answering STOP the client closes the connection, so the next read is end of
        // stream.
        assertEquals(-1, in.read());
    }
}
