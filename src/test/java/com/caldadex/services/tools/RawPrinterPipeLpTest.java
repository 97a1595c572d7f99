/*
 * Drives RawPrinterPipeLp through shell commands set in StartUp.SysConfig. Each test overrides the
 * print or printer-list command, and restore puts back the values read when the test instance was
 * built. The tests check that bytes reach the print command unaltered, that a long printer list is
 * read whole, and that a failing command shows up at close.
 */
package com.caldadex.services.tools;

import static org.junit.jupiter.api.Assertions.*;

import com.caldadex.services.Application.StartUp;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Raw printing through the configured print command; "$p" stands for the printer's name. */
class RawPrinterPipeLpTest {

    @TempDir
    Path dir;

    /**
     * Read per test instance, before the test changes them.
     */
    final String saved = StartUp.SysConfig.getProperty("caldadex.config.printcommand");
    final String savedList = StartUp.SysConfig.getProperty("caldadex.config.printerscommand");
    final String savedFilter = StartUp.SysConfig.getProperty("caldadex.config.printersfilter");

    @AfterEach
    void restore() {
        if (saved != null)
            StartUp.SysConfig.setProperty("caldadex.config.printcommand", saved);
        put("caldadex.config.printerscommand", savedList);
        put("caldadex.config.printersfilter", savedFilter);
    }

    /**
     * A null saved value means the key was absent, so it is removed rather than set.
     */
    static void put(String key, String value) {
        if (value != null)
            StartUp.SysConfig.setProperty(key, value);
        else
            StartUp.SysConfig.remove(key);
    }

    @Test
    void theBytesReachThePrintCommandUnchanged() throws Exception {
        // $p is replaced by the printer name, so the command copies standard input into dir/lp1.
        StartUp.SysConfig.setProperty("caldadex.config.printcommand", "cp /dev/stdin " + dir + "/$p");
        RawPrinter lp = new RawPrinterPipeLp();
        // ISO-8859-1 turns each char, escape and form feed included, into exactly one byte.
        byte[] data = "\u001bE raw bytes\f".getBytes(StandardCharsets.ISO_8859_1);
        assertTrue(lp.open("lp1"), lp.lastError());
        assertTrue(lp.print(data, 0, data.length), lp.lastError());
        assertTrue(lp.close(), lp.lastError());
        assertArrayEquals(data, Files.readAllBytes(dir.resolve("lp1")));
    }

    @Test
    void aPrinterListLargerThanThePipeBufferIsReadWhole() {
        StartUp.SysConfig.setProperty("caldadex.config.printerscommand", "seq 1 100000");
        StartUp.SysConfig.setProperty("caldadex.config.printersfilter", "^99999$");
        RawPrinter lp = new RawPrinterPipeLp();
        assertEquals("99999\n", assertTimeoutPreemptively(Duration.ofSeconds(20), lp::printers));
    }

    @Test
    void aCommandThatFailsIsReportedAtClose() {
        // The target directory does not exist, so cp fails; open still succeeds and the failure is
        // reported by close.
        StartUp.SysConfig.setProperty("caldadex.config.printcommand", "cp /dev/stdin " + dir + "/no/such/dir/$p");
        RawPrinter lp = new RawPrinterPipeLp();
        assertTrue(lp.open("lp1"));
        lp.print(new byte[] { 1 }, 0, 1);
        assertFalse(lp.close());
        assertFalse(lp.lastError().isEmpty());
        assertFalse(lp.print(new byte[] { 1 }, 0, 1), "closed printer");
        // After close, print fails with this fixed message.
        assertEquals("Printer has not been opened", lp.lastError());
    }
}
