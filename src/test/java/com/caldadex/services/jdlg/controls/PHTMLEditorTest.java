/*
 * Tests the HTML editor control built through PControls' helpers, each on the event dispatch
 * thread. eloq2swing pushes the control's content into its PJHTMLEditor peer and swing2eloq reads
 * the peer back into the control. Together the tests cover an edit made in the peer coming back, a
 * text write that fails raising an IOException, and a url set after one round trip staying
 * readable.
 */
package com.caldadex.services.jdlg.controls;

import static com.caldadex.services.jdlg.controls.PControls.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import perform.html.editor.HTMLComponents;

import org.junit.jupiter.api.Test;

/** The HTML editor shows the content it is given and returns the text the user wrote. */
class PHTMLEditorTest {

    @Test
    void theEditedTextComesBack() throws Exception {
        onEdt(() -> {
            PHTMLEditor h = (PHTMLEditor) create(dialog(), "htmleditor", "html");
            assertEquals(0, set(h, "content", "<html><body><p>Hello</p></body></html>"));
            h.eloq2swing();

            PJHTMLEditor editor = (PJHTMLEditor) h.peer;
            JTextComponent pane = (JTextComponent) editor.getTextPane();
            Document doc = pane.getDocument();
            // The offset is found in the document's own text, not in the HTML that was set, since
            // the two differ. It lands just after "Hello", so " world" joins that word.
            int end = doc.getText(0, doc.getLength()).indexOf("Hello") + "Hello".length();
            doc.insertString(end, " world", null);
            // Without this read back, content would still hold the HTML set before the edit.
            h.swing2eloq();
            assertTrue(getS(h, "content").contains("Hello world"), getS(h, "content"));
        });
    }

    @Test
    void aFailedWriteOfTheTextIsReported() throws Exception {
        onEdt(() -> {
            PHTMLEditor h = (PHTMLEditor) create(dialog(), "htmleditor", "html");
            // "Hello " repeated 4000 times is 24000 characters, more than the writer's buffer
            // holds. The full device therefore refuses the text inside writeText and not only at
            // close.
            assertEquals(0, set(h, "content", "<html><body><p>" + "Hello ".repeat(4000) + "</p></body></html>"));
            h.eloq2swing();
            HTMLComponents.TextPane pane = (HTMLComponents.TextPane) ((PJHTMLEditor) h.peer).getTextPane();
            // a full disk, which refuses the flush at close as well
            try (FileWriter full = new FileWriter("/dev/full")) {
                assertThrows(IOException.class, () -> pane.writeText(full));
            } catch (IOException closing) {
            }
        });
    }

    @Test
    void aUrlSetAfterTheFirstReadIsKept() throws Exception {
        File page = File.createTempFile("page", ".html");
        page.deleteOnExit();
        Files.writeString(page.toPath(), "<html><body>x</body></html>");
        onEdt(() -> {
            PHTMLEditor h = (PHTMLEditor) create(dialog(), "htmleditor", "html");
            // One full round trip runs first, so the url below is set after the peer has been read
            // once.
            h.eloq2swing();
            h.swing2eloq();
            String url = page.toURI().toURL().toString();
            assertEquals(0, set(h, "url", url));
            assertEquals(url, getS(h, "url"));
        });
    }
}
