/*
 * Points a file box at a temporary directory holding one empty file and checks that the chooser
 * opened there. It then selects the file and reads it back, and finally switches on the details
 * view and reads that setting back.
 */
package com.caldadex.services.jdlg.controls;

import static com.caldadex.services.jdlg.controls.PControls.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFileChooser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The file box opens the directory it is given and returns the file the user chose. */
class PFileBoxTest {

    @TempDir
    Path dir;

    @Test
    void theChosenFileIsReturned() throws Exception {
        File file = Files.createFile(dir.resolve("a.txt")).toFile();
        onEdt(() -> {
            PFileBox f = (PFileBox) create(dialog(), "filebox", "files");
            assertEquals(0, set(f, "directory", dir.toString()));
            f.eloq2swing();
            JFileChooser chooser = (JFileChooser) f.peer;
            // Canonical forms are compared, since the temporary path and the chooser's directory
            // may spell the same place differently.
            assertEquals(dir.toFile().getCanonicalFile(), chooser.getCurrentDirectory().getCanonicalFile());

            chooser.setSelectedFile(file);
            // swing2eloq copies the chooser's selection back, so activefile gives the one chosen
            // file and activecount gives 1.
            f.swing2eloq();
            assertEquals(file.getCanonicalPath(), getS(f, "activefile"));
            assertEquals(1, getI(f, "activecount"));
            assertEquals(0, set(f, "detailsview", 1));
            f.eloq2swing();
            assertEquals(1, getI(f, "detailsview"));
        });
    }
}
