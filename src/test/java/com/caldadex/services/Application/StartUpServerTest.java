/*
 * Runs StartUp's main in child JVMs, one serving and one sending the stop command, because both
 * end their JVM. The test finds a free port, starts the server there, retries a connection until
 * it listens, exchanges fixed-size lines with it, then starts the stopper and waits for both
 * processes to exit with 0. The finally block kills the server if an assertion fails first.
 */
package com.caldadex.services.Application;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * "StartUp server <port>" runs the MultiServer and "StartUp server <host:port> stop" ends it; both
 * end the JVM, so each runs in a process of its own.
 */
class StartUpServerTest {

    private static Process startUp(String... args) throws Exception {
        // The child runs with the same Java installation as the test.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The child gets the export that the JDK otherwise withholds from class-path code for the
        // Motif look-and-feel package.
        String[] cmd = { java, "--add-exports=java.desktop/com.sun.java.swing.plaf.motif=ALL-UNNAMED",
                "-cp", System.getProperty("java.class.path"), StartUp.class.getName() };
        // The extra arguments go after the class name, e.g. "server" and the port.
        cmd = Arrays.copyOf(cmd, cmd.length + args.length);
        System.arraycopy(args, 0, cmd, cmd.length - args.length, args.length);
        // inheritIO sends the child's output to the test's console.
        return new ProcessBuilder(cmd).inheritIO().start();
    }

    private static String line(OutputStream out, DataInputStream in, String line) throws Exception {
        // Every line is NUL-terminated and padded with zeros to exactly 512 bytes; readFully waits
        // for a whole 512-byte reply, and trim drops its trailing NULs.
        out.write(Arrays.copyOf((line + "\0").getBytes(ISO_8859_1), 512));
        byte[] reply = new byte[512];
        in.readFully(reply);
        return new String(reply, ISO_8859_1).trim();
    }

    @Test
    void serverAnswersTheApplicationsAttributesAndStops() throws Exception {
        int port;
        // The port is only borrowed and closed again; another process could take it before the
        // server binds it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Process server = startUp("server", String.valueOf(port));
        try {
            Socket s = null;
            // Up to 100 tries 100 ms apart, about 10 s, for the child JVM to start listening.
            for (int i = 0; s == null && i < 100; i++) {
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
                // The opening exchange sends "512" and expects "0" before any DLG line.
                assertEquals("0", line(out, in, "512"));
                // answered in EApplication's own attribute switch, as over the DLG protocol
                assertEquals("0,127.0.0.1", line(out, in, "DLG GET \"application.ipaddress\""));
            }
            Process stop = startUp("server", "127.0.0.1:" + port, "stop");
            // waitFor returns false on timeout, so a stopper that hangs fails here instead of
            // blocking.
            assertTrue(stop.waitFor(30, TimeUnit.SECONDS));
            assertEquals(0, stop.exitValue());
            assertTrue(server.waitFor(30, TimeUnit.SECONDS));
            assertEquals(0, server.exitValue());
        } finally {
            // The server has normally exited already, and then this does nothing.
            server.destroyForcibly();
        }
    }
}
