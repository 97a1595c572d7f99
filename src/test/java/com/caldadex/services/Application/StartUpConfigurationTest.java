/*
 * Tests how StartUp reads its configuration by calling its private initConfiguration through
 * reflection on a temporary file that caldadex.config.file names. SysConfig and system properties
 * are process-wide, so each test saves a clone of SysConfig first and afterwards puts it back and
 * clears the properties it set. The cases cover the order of file and property values, the true
 * and false words, and a configured session that connects to a local server.
 */
package com.caldadex.services.Application;

import static org.junit.jupiter.api.Assertions.*;

import com.caldadex.services.sessions.Session;

import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartUpConfigurationTest {

    private Properties savedConfig;

    @BeforeEach
    void saveConfig() {
        // The clone is a separate Properties object, so later changes to SysConfig do not reach
        // it; restoreConfig puts this object back in place of the changed one.
        savedConfig = (Properties) StartUp.SysConfig.clone();
    }

    @AfterEach
    void restoreConfig() {
        StartUp.SysConfig = savedConfig;
        System.clearProperty("caldadex.config.file");
        System.clearProperty("caldadex.config.keepalive");
        System.clearProperty("test.lcase");
    }

    /** Reads the configuration the way StartUp.init does, from the file that caldadex.config.file names. */
    private static void readConfiguration(Path cfg) throws Exception {
        System.setProperty("caldadex.config.file", cfg.toString());
        // getDeclaredMethod finds the private method and setAccessible allows the call; an
        // exception inside it arrives wrapped in InvocationTargetException.
        Method initConfiguration = StartUp.class.getDeclaredMethod("initConfiguration");
        initConfiguration.setAccessible(true);
        initConfiguration.invoke(new StartUp());
    }

    @Test
    void theFileIsReadAndSystemPropertiesOverrideIt(@TempDir Path dir) throws Exception {
        Path cfg = dir.resolve("jdlg.cfg");
        Files.writeString(cfg, "caldadex.config.dlg.port=-1\n"
            + "caldadex.config.keepalive=3\n"
            + "caldadex.config.typeahead=off\n"
            + "caldadex.config.returnlcase=$(test.lcase)\n"
            + "caldadex.config.nosuchkey=1\n");
        // The file says 3 and the property says 7; the assertion below expects 7.
        System.setProperty("caldadex.config.keepalive", "7");
        System.setProperty("test.lcase", "0");

        readConfiguration(cfg);

        assertEquals(7, StartUp.getKeepalive());            // the property wins over the file
        assertFalse(StartUp.getTypeAheadEnabled());          // taken from the file
        // The file value "$(test.lcase)" becomes "0" from the property set above.
        assertEquals(0, StartUp.getReturnLcase());           // $(property) resolved in a file value
        // get, unlike getProperty, looks only at entries stored in SysConfig itself.
        assertNull(StartUp.SysConfig.get("caldadex.config.nosuchkey")); // unknown keys are not taken
    }

    @Test
    void trueAndFalseWords() {
        // The words are read without regard to case.
        for (String word : new String[] {"true", "YES", "On", "1"}) {
            assertTrue(StartUp.isTrue(word), word);
            assertFalse(StartUp.isFalse(word), word);
        }
        for (String word : new String[] {"false", "No", "OFF", "0"}) {
            assertTrue(StartUp.isFalse(word), word);
            assertFalse(StartUp.isTrue(word), word);
        }
        // "2" is neither true nor false, so isFalse is not simply the negation of isTrue.
        assertFalse(StartUp.isTrue("2"));
        assertFalse(StartUp.isFalse("2"));
    }

    @Test
    void aConfiguredSessionStartsAndReachesItsServer(@TempDir Path dir) throws Exception {
        // Port 0 gives a free port; the timeout makes accept fail after 20 s instead of hanging.
        try (ServerSocket server = new ServerSocket(0)) {
            server.setSoTimeout(20000);
            Path sessions = dir.resolve("sessions.cfg");
            Files.writeString(sessions, "[test]\n"
                + "name = Test\n"
                + "server = localhost\n"
                + "serverport = " + server.getLocalPort() + "\n"
                + "login = user\n"
                + "password = secret\n"
                + "protocol = rdlg\n"
                + "command = sample\n"
                + "visible = 0\n");
            Path cfg = dir.resolve("jdlg.cfg");
            Files.writeString(cfg, "caldadex.config.dlg.port=-1\n"
                + "caldadex.config.sessions=" + sessions.toUri() + "\n");

            readConfiguration(cfg);

            // The key "TEST" finds the section [test]; accept then shows the session reached
            // serverport.
            assertTrue(Session.startByKey("TEST", null));
            try (Socket connection = server.accept()) {
                assertTrue(connection.isConnected());
            }
        }
    }
}
