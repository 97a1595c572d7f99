/*
 * Calls the GetSet_PSystemApplication setter and getter directly with protocol messages for the
 * file, command, document and crypt attributes of a new system object. The static set and get
 * helpers here are also used by the FTP, mail and REST tests. Successful calls answer 0, while
 * failed ones answer 11 and leave a reason in the matching lasterror attribute. Names the mapper
 * does not know answer 8.
 */
package com.caldadex.services.jdlg.nonvisuals;

import static org.junit.jupiter.api.Assertions.*;

import com.caldadex.services.jdlg.controls.ESystem;
import com.caldadex.services.jdlg.controls.PSystemApplication;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The system object's file, command and document attributes, through the mapper as the program reaches it. */
class GetSet_PSystemApplicationTest {

    @TempDir
    Path dir;

    /**
     * JUnit makes a new test instance for each test, so each test starts with its own system
     * object and no open reader or writer.
     */
    final PSystemApplication sys = ESystem.getNewObject();

    static int set(PSystemApplication t, String key, String value) throws Exception {
        SetMessage m = new SetMessage();
        // Value type 2 goes with the string value and type 1 with the int value, and the last
        // argument of setter is passed as null.
        m.setValuesType(2);
        m.setValueString(value);
        return GetSet_PSystemApplication.setter(m, t, key, null);
    }

    static int set(PSystemApplication t, String key, int value) throws Exception {
        SetMessage m = new SetMessage();
        m.setValuesType(1);
        m.setValueInt(value);
        return GetSet_PSystemApplication.setter(m, t, key, null);
    }

    /**
     * The getter's return code goes into rc[0] and the response message is returned, so one call
     * yields both the value and the code.
     */
    static GetResponseMessage get(PSystemApplication t, String key, int[] rc) throws Exception {
        GetResponseMessage r = new GetResponseMessage(0);
        rc[0] = GetSet_PSystemApplication.getter(key, t, r, null);
        return r;
    }

    @Test
    void aFileIsWrittenReadCopiedListedAndDeleted() throws Exception {
        String f = dir.resolve("a.txt").toString();
        int[] rc = new int[1];
        assertEquals(0, set(sys, "openwriter", f));
        assertEquals(0, set(sys, "writeline", "first"));
        // write adds second without a line break, yet readline still returns it as the last line
        // before end of file.
        assertEquals(0, set(sys, "write", "second"));
        assertEquals(0, set(sys, "closewriter", ""));
        assertEquals(0, set(sys, "openreader", f));
        assertEquals("first", get(sys, "readline", rc).getValueString());
        assertEquals("second", get(sys, "readline", rc).getValueString());
        get(sys, "readline", rc);
        assertEquals(50, rc[0], "end of file");
        assertEquals(0, set(sys, "closereader", ""));

        // filecopy takes source#target, so the listing then counts a.txt and b.txt, with b.txt at
        // index 1.
        assertEquals(0, set(sys, "filecopy", f + "#" + dir.resolve("b.txt")));
        assertEquals(0, set(sys, "filelist", dir + "#*.txt"));
        assertEquals(2, get(sys, "filelist", rc).getValueInt());
        assertEquals("b.txt", get(sys, "filelist[1]", rc).getValueString());
        assertEquals(0, set(sys, "filedelete", dir.resolve("b.txt").toString()));
        assertEquals(0, get(sys, "fileexists[" + dir.resolve("b.txt") + "]", rc).getValueInt());
    }

    @Test
    void aBadPathGivesElevenAndTheReason() throws Exception {
        int[] rc = new int[1];
        assertEquals(11, set(sys, "openreader", dir.resolve("missing/none.txt").toString()));
        assertFalse(get(sys, "filelasterror", rc).getValueString().isEmpty());
        assertEquals(11, set(sys, "filedelete", dir.resolve("none.txt").toString()));
        // No writer is open in this test's object, so writeline answers 11.
        assertEquals(11, set(sys, "writeline", "no file open"));
        get(sys, "readline", rc);
        assertEquals(11, rc[0], "no reader open");
    }

    @Test
    void aCommandRunsAndItsOutputAndStatusAreRead() throws Exception {
        int[] rc = new int[1];
        // The quoted part stays a single argument of sh; the output hello is trimmed of its line
        // break, and the exit code 3 is read back as execstatus.
        assertEquals(0, set(sys, "exec", "sh -c \"echo hello; exit 3\""));
        assertEquals("hello", get(sys, "cmdlastoutput", rc).getValueString().trim());
        assertEquals(3, get(sys, "execstatus", rc).getValueInt());
        assertEquals(11, set(sys, "exec", "no-such-command-here"));
        assertFalse(get(sys, "cmdlasterror", rc).getValueString().isEmpty());
    }

    @Test
    void aDocumentIsBuiltThroughTheDocAttributes() throws Exception {
        File pdf = dir.resolve("d.pdf").toFile();
        assertEquals(0, set(sys, "docnew", pdf.getPath()));
        assertEquals(0, set(sys, "docopen", 1));
        assertEquals(0, set(sys, "doctextln", "through the mapper"));
        assertEquals(0, set(sys, "doctablenew", "1"));
        assertEquals(0, set(sys, "doctextcell", "a cell"));
        assertEquals(0, set(sys, "docaddtable", ""));
        // After docclose the file is loaded with PDFBox and searched for both texts.
        assertEquals(0, set(sys, "docclose", 0));
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            String t = new PDFTextStripper().getText(doc);
            assertTrue(t.contains("through the mapper") && t.contains("a cell"), t);
        }
        int[] rc = new int[1];
        assertEquals(0, get(sys, "dociscorrupt[" + pdf + "]", rc).getValueInt());
        get(sys, "dociscorrupt[" + dir.resolve("none.pdf") + "]", rc);
        // dociscorrupt answers 0 for the written file and 11 for a file that does not exist.
        assertEquals(11, rc[0]);
    }

    @Test
    void aStringEncryptedIsDecryptedAgain() throws Exception {
        int[] rc = new int[1];
        String crypted = get(sys, "cryptestring[my secret]", rc).getValueString();
        assertNotEquals("my secret", crypted);
        // The encrypted text, passed back as the index, decrypts to the original, while a plain
        // text fails with 11.
        assertEquals("my secret", get(sys, "cryptdstring[" + crypted + "]", rc).getValueString());
        get(sys, "cryptdstring[not crypted]", rc);
        assertEquals(11, rc[0]);
    }

    @Test
    void anUnknownAttributeGivesEight() throws Exception {
        // The doc prefix alone does not make a name known.
        assertEquals(8, set(sys, "docnosuchthing", "x"));
        assertEquals(8, set(sys, "nosuchthing", "x"));
    }
}
