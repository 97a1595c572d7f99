package com.caldadex.services.tools;

import static org.junit.jupiter.api.Assertions.*;

import com.caldadex.services.Application.StartUp;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Raw printing through the configured print command; "$p" stands for the printer's name. */
class RawPrinterPipeLpTest {

    @TempDir
    Path dir;

    final String saved = StartUp.SysConfig.getProperty("caldadex.config.printcommand");

    @AfterEach
    void restore() {
        if (saved != null)
            StartUp.SysConfig.setProperty("caldadex.config.printcommand", saved);
    }

    @Test
    void theBytesReachThePrintCommandUnchanged() throws Exception {
        StartUp.SysConfig.setProperty("caldadex.config.printcommand", "cp /dev/stdin " + dir + "/$p");
        RawPrinter lp = new RawPrinterPipeLp();
        byte[] data = "\u001bE raw bytes\f".getBytes(StandardCharsets.ISO_8859_1);
        assertTrue(lp.open("lp1"), lp.lastError());
        assertTrue(lp.print(data, 0, data.length), lp.lastError());
        assertTrue(lp.close(), lp.lastError());
        assertArrayEquals(data, Files.readAllBytes(dir.resolve("lp1")));
    }

    @Test
    void aCommandThatFailsIsReportedAtClose() {
        StartUp.SysConfig.setProperty("caldadex.config.printcommand", "cp /dev/stdin " + dir + "/no/such/dir/$p");
        RawPrinter lp = new RawPrinterPipeLp();
        assertTrue(lp.open("lp1"));
        lp.print(new byte[] { 1 }, 0, 1);
        assertFalse(lp.close());
        assertFalse(lp.lastError().isEmpty());
        assertFalse(lp.print(new byte[] { 1 }, 0, 1), "closed printer");
        assertEquals("Printer has not been opened", lp.lastError());
    }
}
