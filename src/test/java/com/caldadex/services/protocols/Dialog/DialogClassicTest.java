package com.caldadex.services.protocols.Dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * A DialogClassic session answers a request read from its socket with the response its
 * dispatcher (the controls manager) put on the response queue.
 */
class DialogClassicTest {

    @Test
    void getOfTheSystemIdIsAnsweredWithItsValue() throws Exception {
        try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket client = new Socket(InetAddress.getLoopbackAddress(), ss.getLocalPort());
             Socket server = ss.accept()) {
            // A lost reply then fails the test after 20 s instead of hanging it.
            client.setSoTimeout(20000);
            Thread session = new Thread(new DialogClassic(server));
            // A daemon thread, so a session still blocked on its socket does not keep the JVM
            // alive.
            session.setDaemon(true);
            session.start();

            // GET request: size, size-4, error code 0, code 7, offset 1 of the path in the string area at 88
            byte[] path = "system.id\0".getBytes(StandardCharsets.ISO_8859_1);
            // The header offsets count from after the leading size. The string area starts at 88,
            // and string offsets are 1-based, so offset 1 is byte 88.
            ByteBuffer rq = ByteBuffer.allocate(4 + 88 + path.length);
            // The first int counts itself, the second does not: with the 10-byte path they are 102
            // and 98.
            rq.putInt(rq.capacity()).putInt(rq.capacity() - 4).putInt(0).putInt(7).putInt(1);
            rq.position(4 + 88);
            rq.put(path);
            DataOutputStream out = new DataOutputStream(client.getOutputStream());
            out.write(rq.array());
            out.flush();

            DataInputStream in = new DataInputStream(client.getInputStream());
            // The size includes its own 4 bytes. Offsets into rs are therefore 4 less than in the
            // whole message, which puts the response code at 8 and the strings at 88.
            byte[] rs = new byte[in.readInt() - 4];
            in.readFully(rs);
            ByteBuffer bb = ByteBuffer.wrap(rs);
            assertEquals(7, bb.getInt(8));   // GET response
            assertEquals(0, bb.getInt(12));  // status OK
            assertEquals(2, bb.getInt(16));  // string value
            int end = 88;
            while (rs[end] != 0) end++;
            assertEquals("system", new String(rs, 88, end - 88, StandardCharsets.ISO_8859_1));
        }
    }
}
