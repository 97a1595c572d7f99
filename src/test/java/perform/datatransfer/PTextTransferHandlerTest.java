package perform.datatransfer;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JTextArea;
import javax.swing.TransferHandler;

import org.junit.jupiter.api.Test;

/** The text handler as PTransferUtils installs it on the text controls. */
class PTextTransferHandlerTest {

    private static JTextArea area(String text) {
        JTextArea area = new JTextArea(text);
        area.setTransferHandler(new PTextTransferHandler());
        return area;
    }

    /** Imported text replaces the selection; CR LF and a lone CR become '\n'. */
    @Test
    void importedTextReplacesTheSelectionWithLineEndsMended() {
        JTextArea area = area("a--b");
        // Selects "--", the two characters between a and b.
        area.select(1, 3);
        TransferHandler handler = area.getTransferHandler();

        assertTrue(handler.importData(new TransferHandler.TransferSupport(area, new StringSelection("x\r\ny\rz"))));
        // "\r\n" and the lone "\r" both became "\n", and the selected "--" is gone.
        assertEquals("ax\ny\nzb", area.getText());

        // A text area that cannot be edited accepts no import.
        area.setEditable(false);
        assertFalse(handler.canImport(area, new DataFlavor[] {DataFlavor.stringFlavor}));
    }

    /** A move exports the selection as text and takes it out of the source. */
    @Test
    void moveExportsTheSelectionAndRemovesIt() throws Exception {
        JTextArea area = area("hello world");
        // Selects " world" with its leading space, offsets 5 to 11.
        area.select(5, 11);
        Clipboard clipboard = new Clipboard("test");

        area.getTransferHandler().exportToClipboard(area, clipboard, TransferHandler.MOVE);

        Transferable t = clipboard.getContents(null);
        assertEquals(" world", t.getTransferData(DataFlavor.stringFlavor));
        // The flavor naming the String class explicitly must be offered too.
        assertTrue(t.isDataFlavorSupported(new DataFlavor("text/plain;class=java.lang.String")));
        // MOVE takes the exported text out of the area.
        assertEquals("hello", area.getText());
    }
}
