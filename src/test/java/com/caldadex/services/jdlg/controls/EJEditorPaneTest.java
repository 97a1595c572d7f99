/*
 * Checks, on the event dispatch thread through PControls' onEdt, how the viewer pane's history
 * answers after a step back is followed by a new page.
 */
package com.caldadex.services.jdlg.controls;

import static com.caldadex.services.jdlg.controls.PControls.*;
import static org.junit.jupiter.api.Assertions.*;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The viewer's pane keeps the pages it showed, so that back and forward can return to them. */
class EJEditorPaneTest {

    @Test
    void aPageOpenedAfterGoingBackJoinsTheHistory(@TempDir Path dir) throws Exception {
        URL[] pages = new URL[3];
        for (int i = 0; i < pages.length; i++) {
            // Three small text files give the pane distinct, local pages to show.
            pages[i] = Files.writeString(dir.resolve("page" + i + ".txt"), "page " + i).toUri().toURL();
        }
        onEdt(() -> {
            EJEditorPane pane = new EJEditorPane();
            pane.setPage(pages[0]);
            pane.setPage(pages[1]);
            // Goes back from page 1 to page 0, passing true as the second argument.
            pane.setPage(pane.getPreviousPage(), true);
            pane.setPage(pages[2]);
            // The expected sequence is 0, 1, back to 0, then 2, with page 1 as the previous page
            // rather than page 0.
            assertEquals(pages[1], pane.getPreviousPage());
        });
    }
}
