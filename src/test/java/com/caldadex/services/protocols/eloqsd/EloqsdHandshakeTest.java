/*
 * Plays the server side of an eloqsd session start on a loopback socket while the client's
 * doProtocol runs on another thread through a FutureTask. startSession reads each length-prefixed
 * frame, appends what it saw to seen and answers with a status reply. The password answer is
 * compared with desAnswer, which recomputes the expected DES result from the fixed challenge. On
 * refusal the client shows a message box, which closeMessage finds, reads and dismisses so
 * doProtocol can return.
 */
package com.caldadex.services.protocols.eloqsd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldadex.services.sessions.Session;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The session start-up through eloqsd against the server's side played here: initial request and
 * challenge, authorize with the DES answer, eloqcore request.
 */
class EloqsdHandshakeTest {
    /**
     * Sent as the first reply's text; its 32 bytes fold onto the 8-byte DES key, four XORed into
     * each key byte.
     */
    private static final String CHALLENGE = "0123456789abcdefghijklmnopqrstuv";

    /** What the server's side read: initial request fields, login, eloqcore start directory. */
    private String seen = "";

    @Test
    void rightPasswordStartsTheProgram() throws Exception {
        assertTrue(startSession("sécret"));
        // Parts joined by '|': initial request fields, login name, then "ok" with the eloqcore
        // request's int16 and start directory.
        assertEquals("EQ.ELOQD 5 4321 Linux/Ix86 ISO8859/1|joe|ok|20 /home/joe", seen);
    }

    @Test
    void wrongPasswordIsRefused() throws Exception {
        assertFalse(startSession("guess"));
        assertEquals("EQ.ELOQD 5 4321 Linux/Ix86 ISO8859/1|joe|refused:Login incorrect", seen);
    }

    private boolean startSession(String password) throws Exception {
        try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Session session = new Session("test");
            // These attributes point the client at this test's server socket and give it the login
            // and start directory.
            session.setAttr("server", "localhost", false);
            session.setAttr("serverport", String.valueOf(ss.getLocalPort()), false);
            session.setAttr("startdir", "/home/joe", false);
            session.setCurrentLoginName("joe");
            session.setCurrentPassword(password);
            eloqsd conn = new eloqsd(0);
            conn.setSession(session, null);
            // doProtocol blocks on the socket this method serves, so it runs on its own thread;
            // run.get later returns its result or fails after 20 seconds.
            FutureTask<Boolean> run = new FutureTask<>(conn::doProtocol);
            new Thread(run).start();
            try (Socket c = ss.accept()) {
                c.setSoTimeout(20000);
                DataInputStream in = new DataInputStream(c.getInputStream());
                DataOutputStream out = new DataOutputStream(c.getOutputStream());

                ByteBuffer init = frame(in);
                // Eight ISO-8859-1 bytes, two int16 values and two NUL-terminated strings, read in
                // this order because each ByteBuffer get advances the position.
                seen = ascii(init, 8) + " " + init.getShort() + " " + init.getShort() + " " + cstring(init) + " " + cstring(init);
                reply(out, 0, CHALLENGE);

                ByteBuffer auth = frame(in);
                assertEquals(10, auth.getShort());
                seen += "|" + cstring(auth);
                int len = auth.getShort();
                String answer = cstring(auth);
                // The length field counts the answer plus its NUL.
                assertEquals(len, answer.length() + 1);
                // The expected answer is always built from the correct password, so any other
                // password yields a different answer and is refused.
                if (!answer.equals(desAnswer(CHALLENGE, "sécret"))) {
                    reply(out, 2, "Login incorrect");
                    // The text the client shows for the refusal becomes part of seen; closeMessage
                    // also dismisses it.
                    seen += "|refused:" + closeMessage();
                } else {
                    reply(out, 0, null);
                    ByteBuffer start = frame(in);
                    seen += "|ok|" + start.getShort() + " " + cstring(start);
                    reply(out, 0, null);
                }
                return run.get(20, TimeUnit.SECONDS);
            }
        }
    }

    /** The body of the next frame (after its int32 length). */
    private static ByteBuffer frame(DataInputStream in) throws Exception {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return ByteBuffer.wrap(b);
    }

    /** A reply frame: int16 status, then the NUL terminated text if any. */
    private static void reply(DataOutputStream out, int status, String text) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The status goes out as a big-endian int16 in two bytes; write keeps only the low 8 bits
        // of each argument.
        body.write(status >> 8);
        body.write(status);
        if (text != null) body.writeBytes((text + "\0").getBytes(StandardCharsets.ISO_8859_1));
        out.writeInt(body.size());
        out.write(body.toByteArray());
        out.flush();
    }

    private static String ascii(ByteBuffer b, int n) {
        byte[] s = new byte[n];
        b.get(s);
        return new String(s, StandardCharsets.ISO_8859_1);
    }

    private static String cstring(ByteBuffer b) {
        StringBuilder sb = new StringBuilder();
        // Reads up to the NUL; masking maps each byte to a char from 0 to 255, as ISO-8859-1 does.
        for (byte x; (x = b.get()) != 0; ) sb.append((char) (x & 0xff));
        return sb.toString();
    }

    /**
     * The server's check: the password and its NUL in DES/ECB, zero padded, lowercase hex; the key
     * is the challenge folded onto 8 bytes by XOR, each byte bit-reversed (d3des bit order).
     */
    private static String desAnswer(String challenge, String password) throws Exception {
        byte[] key = new byte[8];
        byte[] ch = challenge.getBytes(StandardCharsets.ISO_8859_1);
        // Byte i of the challenge is XORed into key[i % 8].
        for (int i = 0; i < ch.length; i++) key[i % 8] ^= ch[i];
        // Integer.reverse moves the low 8 bits to the top in reverse order and >>> 24 brings them
        // back down, so 0x01 becomes 0x80.
        for (int i = 0; i < 8; i++) key[i] = (byte) (Integer.reverse(key[i] & 0xff) >>> 24);
        byte[] pw = (password + "\0").getBytes(StandardCharsets.ISO_8859_1);
        // Rounds up to a multiple of 8 zero-padded bytes: 7 bytes give 8, 8 give 8, 9 give 16.
        byte[] in = new byte[(pw.length + 7) / 8 * 8];
        System.arraycopy(pw, 0, in, 0, pw.length);
        Cipher c = Cipher.getInstance("DES/ECB/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
        StringBuilder sb = new StringBuilder();
        for (byte x : c.doFinal(in)) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** Waits for the message box the client shows, returns its text and closes it. */
    private static String closeMessage() throws Exception {
        // Polls up to 400 times at 50 ms, about 20 seconds.
        for (int i = 0; i < 400; i++) {
            for (Window w : Window.getWindows()) {
                JOptionPane p = w.isShowing() ? pane(w) : null;
                if (p != null) {
                    // The pane's value is set on the event thread; the message is read at once and
                    // returned.
                    SwingUtilities.invokeLater(() -> p.setValue(JOptionPane.OK_OPTION));
                    return String.valueOf(p.getMessage());
                }
            }
            Thread.sleep(50);
        }
        // This text then lands in seen and makes the assertion on it fail.
        return "no message shown";
    }

    /**
     * Depth-first search through the window's component tree for the first option pane.
     */
    private static JOptionPane pane(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof JOptionPane) return (JOptionPane) k;
            if (k instanceof Container) {
                JOptionPane p = pane((Container) k);
                if (p != null) return p;
            }
        }
        return null;
    }
}
