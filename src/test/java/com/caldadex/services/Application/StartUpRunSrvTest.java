package com.caldadex.services.Application;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The run server that StartUp starts on caldadex.config.runsrv.port connects to the host and port of
 * a DLG line and runs a classic session there, which answers the application's address and keeps
 * the connection alive with NOPs while a do waits.
 */
class StartUpRunSrvTest {

    @TempDir
    Path dir;

    @AfterEach
    void clear() {
        System.clearProperty("caldadex.config.file");
    }

    /** A classic request: size, then the fields at their offsets and the strings after byte 88 */
    private static byte[] request(int code, Object... fields) {
        // A 4-byte size that counts itself, then the header, whose int at wire offset 4 holds the
        // size minus 4; a field's offset is stored at 4 + offset, the code at wire offset 12.
        StringBuilder strings = new StringBuilder();
        ByteBuffer head = ByteBuffer.allocate(4 + 88);
        head.putInt(12, code);
        // Fields alternate offset and value; a String stores its position in the string area plus
        // one, so the first string gives 1, and is appended with a NUL.
        for (int i = 0; i < fields.length; i += 2) {
            int off = 4 + (Integer) fields[i];
            if (fields[i + 1] instanceof String) {
                head.putInt(off, strings.length() + 1);
                strings.append(fields[i + 1]).append('\0');
            } else {
                head.putInt(off, (Integer) fields[i + 1]);
            }
        }
        // For request(7, 12, "application.ipaddress"): 4 + 88 + 22 = 114, and the second int is
        // 110.
        int size = 4 + 88 + strings.length();
        head.putInt(0, size).putInt(4, size - 4);
        byte[] rq = new byte[size];
        System.arraycopy(head.array(), 0, rq, 0, 92);
        // ISO-8859-1 encodes one byte per char, so strings.length() is the byte count.
        System.arraycopy(strings.toString().getBytes(ISO_8859_1), 0, rq, 92, strings.length());
        return rq;
    }

    /** Sends a request and returns the response without its leading size */
    private static ByteBuffer send(DataOutputStream out, DataInputStream in, byte[] rq) throws Exception {
        out.write(rq);
        out.flush();
        // The size counts itself, hence minus 4; without it, offsets in the result match the field
        // offsets given to request().
        byte[] rs = new byte[in.readInt() - 4];
        in.readFully(rs);
        return ByteBuffer.wrap(rs);
    }

    @Test
    void aDlgLineGetsAClassicSessionThatKeepsItselfAlive() throws Exception {
        // the client's console window, which measures the dialogs' fonts
        if (StartUp.MasterFrame == null) {
            StartUp.MasterFrame = new JFrame();
            StartUp.MasterFrame.pack();
        }
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Path cfg = dir.resolve("jdlg.cfg");
        Files.writeString(cfg, "caldadex.config.dlg.port=-1\ncaldadex.config.runsrv.port=" + port + "\n");
        System.setProperty("caldadex.config.file", cfg.toString());
        Method initConfiguration = StartUp.class.getDeclaredMethod("initConfiguration");
        initConfiguration.setAccessible(true);
        initConfiguration.invoke(new StartUp());

        // If the session never connects back, accept fails after 20 s rather than hanging.
        try (ServerSocket back = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            back.setSoTimeout(20000);
            Socket runSrv = null;
            // Up to 50 tries 100 ms apart, about 5 s, for the run server to listen.
            for (int i = 0; runSrv == null && i < 50; i++) {
                try {
                    runSrv = new Socket(InetAddress.getLoopbackAddress(), port);
                } catch (ConnectException e) {
                    Thread.sleep(100);
                }
            }
            assertNotNull(runSrv, "the run server listens");
            try (Socket s = runSrv) {
                // The line ends in a NUL and follows a size that counts its own 4 bytes.
                byte[] line = ("DLG 127.0.0.1:" + back.getLocalPort() + "\0").getBytes(ISO_8859_1);
                DataOutputStream out = new DataOutputStream(s.getOutputStream());
                out.writeInt(4 + line.length);
                out.write(line);
                out.flush();
                DataInputStream in = new DataInputStream(s.getInputStream());
                // The reply counts 6 bytes with its size; only the first data byte, '0', is read.
                assertEquals(6, in.readInt());
                assertEquals('0', in.read());
            }

            // The run server connects to the host and port named in the line, so this accept
            // receives the session.
            try (Socket c = back.accept()) {
                c.setSoTimeout(20000);
                DataOutputStream out = new DataOutputStream(c.getOutputStream());
                DataInputStream in = new DataInputStream(c.getInputStream());

                // the application's address is the session's local one, as ESystem's
                ByteBuffer rs = send(out, in, request(7, 12, "application.ipaddress"));
                assertEquals(0, rs.getInt(12));
                int end = 88;
                while (rs.get(end) != 0) end++;
                assertEquals("127.0.0.1", new String(rs.array(), 88, end - 88, ISO_8859_1));

                // a keepalive of 1 s, taken into use once the application reads it
                assertEquals(0, send(out, in, request(6, 12, "application.keepalive", 16, 1, 20, 1)).getInt(12));
                assertEquals(1, send(out, in, request(7, 12, "application.keepalive")).getInt(20));
                assertEquals(0, send(out, in, request(4, 12, "dlg", 16, "Dialog")).getInt(12));

                // the do waits for the user; after 2 s a NOP keeps the connection alive
                assertEquals(18, send(out, in, request(10, 12, "dlg")).getInt(8));
            }
        }
    }
}
