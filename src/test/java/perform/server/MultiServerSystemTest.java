/*
 * Starts a MultiServer on a free local port in a background thread and connects as a client. It
 * exchanges NUL-terminated lines: a buffer size first, then DLG SET and GET lines for system
 * services, then quit, after which startServer must have returned 0. A second test checks that
 * MultiServerThread.writeLine cuts a reply to the agreed buffer length.
 */
package perform.server;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The run server's DLG SET and GET lines reach the system object's services. */
class MultiServerSystemTest {

    @TempDir
    Path dir;

    @Test
    void setAndGetLinesReachTheSystemServices() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        MultiServer.listening = true;
        MultiServer.isQuit = false;
        MultiServer server = new MultiServer();
        // Integer.MIN_VALUE means startServer has not returned yet; -2 means it threw.
        int[] result = { Integer.MIN_VALUE };
        Thread t = new Thread(() -> {
            try {
                result[0] = server.startServer(port, 0);
            } catch (Exception ex) {
                result[0] = -2;
            }
        });
        t.start();
        Socket s = null;
        // Up to 50 tries 100 ms apart, about five seconds, give the server thread time to bind the
        // port.
        for (int i = 0; s == null && i < 50; i++) {
            try {
                s = new Socket("127.0.0.1", port);
            } catch (java.net.ConnectException ex) {
                Thread.sleep(100);
            }
        }
        assertNotNull(s, "server listens");
        try (Socket socket = s) {
            OutputStream out = socket.getOutputStream();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] buf = new byte[512];
            server.sendLine(out, "512\0", 512);
            assertEquals("0", server.readLine(in, buf));

            String made = dir.resolve("made").toString();
            server.sendLine(out, "DLG SET \"system.filemkdir\",\"" + made + "\"\0", 512);
            // Replies are status, comma and value: the SET answers "0," with an empty value, and
            // the GET of fileexists answers "0,1".
            assertEquals("0,", server.readLine(in, buf));
            assertTrue(Files.isDirectory(dir.resolve("made")));
            server.sendLine(out, "DLG GET \"system.fileexists[" + made + "]\"\0", 512);
            assertEquals("0,1", server.readLine(in, buf));
            // a failure's status 11 comes back in the DLG error range
            server.sendLine(out, "DLG SET \"system.filedelete\",\"" + dir.resolve("none") + "\"\0", 512);
            // Deleting a path that does not exist fails and comes back as 660 with the text "DLG
            // Error".
            assertEquals("660,DLG Error", server.readLine(in, buf));

            server.sendLine(out, "quit\0", 512);
            assertEquals("0,bye", server.readLine(in, buf));
        }
        t.join(5000);
        assertEquals(0, result[0]);
    }

    /** A reply longer than the agreed buffer is cut to it instead of ending the connection thread. */
    @Test
    void aReplyLongerThanTheBufferIsCutToIt() throws Exception {
        MultiServerThread thread = new MultiServerThread(null, null, 0);
        char[] buf = new char[4];
        thread.initOutputArray(buf, 4);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // With a buffer of 4, the reply "0,abcdef" keeps only its first four characters, "0,ab".
        thread.writeLine(out, "0,abcdef", buf, 4);
        assertEquals("0,ab", out.toString("ISO-8859-1"));
    }
}
