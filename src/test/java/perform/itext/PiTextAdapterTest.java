/*
 * Drives PIiTextAdapter objects from PiTextAdapter.getNewObject through the command order a caller
 * uses: setDocnew, settings, setDocopen, content, then setDocclose. The written PDF is read back
 * with PDFBox to check its text, images, encryption and line cutting. Each command answers a
 * status, 0 on success and 11 when refused, and getDoclasterror holds the reason. Arguments with
 * several values travel as one string split at the separator passed with the call.
 */
package perform.itext;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PiTextAdapterTest {

    @TempDir
    Path dir;

    /**
     * Extracts the text of all pages and closes the loaded document again.
     */
    private static String text(File pdf) throws Exception {
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            return new PDFTextStripper().getText(doc);
        }
    }

    @Test
    void aDocumentWithTextTableImageAndCodesReadsBack() throws Exception {
        File png = dir.resolve("dot.png").toFile();
        ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        File pdf = dir.resolve("out.pdf").toFile();
        PIiTextAdapter a = PiTextAdapter.getNewObject();
        String s = "#";
        // The separator "#" splits the argument into the output path and the page size A4.
        assertEquals(0, a.setDocnew(pdf.getPath() + "#A4", s));
        assertEquals(0, a.setDoctheader("Report header", s));
        assertEquals(0, a.setDocopen(1));
        assertEquals(0, a.setDoctextln("Hello PDF", s));
        // A table is started with the argument "2", filled with two cells and then added to the
        // document.
        assertEquals(0, a.setDoctablenew("2", s));
        assertEquals(0, a.setDoctablecelltxt("cell one", s));
        assertEquals(0, a.setDoctablecelltxt("cell two", s));
        assertEquals(0, a.setDoctableadd("", s));
        assertEquals(0, a.setDocimage(png.getPath(), s));
        assertEquals(0, a.setDocbarcode("ABC123", s));
        assertEquals(0, a.setDocqrcode("qr text#80", s));
        assertEquals(0, a.setDocdirecttext("100#100#placed text", s));
        assertEquals(0, a.setDocclose(0));

        String t = text(pdf);
        // The barcode's content must also appear as extractable text, not only as a picture.
        for (String w : new String[] { "Report header", "Hello PDF", "cell one", "cell two", "ABC123", "placed text" })
            assertTrue(t.contains(w), w + " in " + t);
        // Counts the XObjects in the first page's resources; the PNG and the QR code must give at
        // least two.
        int images = 0;
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            for (org.apache.pdfbox.cos.COSName n : doc.getPage(0).getResources().getXObjectNames())
                images++;
        }
        assertTrue(images >= 2, "image and QR code: " + images);
    }

    /** A password set before docopen encrypts the document: only the password opens it */
    @Test
    void aPasswordEncryptsTheDocument() throws Exception {
        File pdf = dir.resolve("locked.pdf").toFile();
        PIiTextAdapter a = PiTextAdapter.getNewObject();
        assertEquals(0, a.setDocnew(pdf.getPath(), "#"));
        // The user and owner passwords come as one argument split at "#".
        assertEquals(0, a.setDocpassword("user#owner", "#"));
        assertEquals(0, a.setDocopen(0), a.getDoclasterror());
        assertEquals(0, a.setDoctextln("locked text", "#"));
        assertEquals(0, a.setDocclose(0));
        // Without a password PDFBox refuses to load the file; with the user password it opens, is
        // marked encrypted and its text is readable.
        assertThrows(InvalidPasswordException.class, () -> Loader.loadPDF(pdf).close());
        try (PDDocument doc = Loader.loadPDF(pdf, "user")) {
            assertTrue(doc.isEncrypted());
            assertTrue(new PDFTextStripper().getText(doc).contains("locked text"));
        }
    }

    @Test
    void contentBeforeOpenFailsWithTheReason() {
        PIiTextAdapter a = PiTextAdapter.getNewObject();
        // Content before setDocnew is refused with 11 and an error naming docnew; after setDocnew
        // but before setDocopen, the error names docopen instead.
        assertEquals(11, a.setDoctextln("too early", "#"));
        assertTrue(a.getDoclasterror().contains("docnew"), a.getDoclasterror());
        assertEquals(0, a.setDocnew(dir.resolve("x.pdf") + "#A4", "#"));
        assertEquals(11, a.setDoctextln("not open yet", "#"));
        assertTrue(a.getDoclasterror().contains("docopen"), a.getDoclasterror());
    }

    @Test
    void textLinesAreCutAtTheCutLength() throws Exception {
        File pdf = dir.resolve("cut.pdf").toFile();
        PIiTextAdapter a = PiTextAdapter.getNewObject();
        // A cut length of 5 breaks "abcdefghij" into "abcde" and "fghij". Carriage returns are
        // removed before matching, so either line ending passes.
        a.setDoctextcutln(5);
        a.setDocnew(pdf.getPath(), "#");
        a.setDocopen(0);
        assertEquals(0, a.setDoctextln("abcdefghij", "#"));
        a.setDocclose(0);
        assertTrue(text(pdf).replace("\r", "").contains("abcde\nfghij"), text(pdf));
    }

    @Test
    void marginsAndSizeReadBackInTheSeparatorGiven() {
        PIiTextAdapter a = PiTextAdapter.getNewObject();
        assertEquals(0, a.setDocmargins("10;20;30;40", ";"));
        assertEquals("10;20;30;40", a.getDocmargins(";"));
        // A4 with "L" reads back as 842 by 595, the larger side first. An unreadable size such as
        // "x" gives 11.
        assertEquals(0, a.setDocsize("A4#L", "#"));
        assertEquals("842#595", a.getDocsize("#"));
        assertEquals(11, a.setDocsize("100#x", "#"));
    }
}
