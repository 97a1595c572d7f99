/*
 * Builds PDFs with PiTextAdapter and checks PPDFBoxAdapter on them. isCorrupt is false for a built
 * file and true for a text file named .pdf. print to a printer name that does not exist throws an
 * exception whose message contains that name.
 */
package perform.pdfbox;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import perform.itext.PIiTextAdapter;
import perform.itext.PiTextAdapter;

class PPDFBoxAdapterTest {

    @TempDir
    Path dir;

    @Test
    void aBuiltDocumentIsSoundAndGarbageIsCorrupt() throws Exception {
        File pdf = dir.resolve("ok.pdf").toFile();
        PIiTextAdapter a = PiTextAdapter.getNewObject();
        a.setDocnew(pdf.getPath(), "#");
        a.setDocopen(0);
        a.setDoctextln("one line", "#");
        assertEquals(0, a.setDocclose(0));
        File bad = Files.writeString(dir.resolve("bad.pdf"), "no pdf at all").toFile();

        PPDFBoxAdapter box = PPDFBoxAdapter.getNewObject();
        assertFalse(box.isCorrupt(pdf.getPath()));
        assertTrue(box.isCorrupt(bad.getPath()));
    }

    @Test
    void printingToAnUnknownPrinterFails() throws Exception {
        File pdf = dir.resolve("p.pdf").toFile();
        PIiTextAdapter a = PiTextAdapter.getNewObject();
        a.setDocnew(pdf.getPath(), "#");
        a.setDocclose(0);
        // Any exception type passes; only its message is checked for the printer name.
        Exception ex = assertThrows(Exception.class, () -> PPDFBoxAdapter.getNewObject().print(pdf.getPath(), "no such printer", 1));
        assertTrue(ex.getMessage().contains("no such printer"), ex.getMessage());
    }
}
