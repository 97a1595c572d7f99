/*
 * Round-trips an XML file through the system object's attribute interface. writeAndParse opens a
 * file for writing, applies set calls given as name/value pairs, closes and parses the file, then
 * drains the parse buffer line by line until the return code leaves zero. Each test states the
 * lines the parse yields for a given write sequence, or the code returned when the parse fails.
 */
package com.caldadex.services.jdlg.nonvisuals;

import static com.caldadex.services.jdlg.nonvisuals.GetSet_PSystemApplicationTest.get;
import static com.caldadex.services.jdlg.nonvisuals.GetSet_PSystemApplicationTest.set;
import static org.junit.jupiter.api.Assertions.*;

import com.caldadex.services.jdlg.controls.ESystem;
import com.caldadex.services.jdlg.controls.PSystemApplication;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The XML attributes: a file written and parsed back. */
class GetSet_PSystemApplicationXmlTest {

    @TempDir
    Path dir;

    @Test
    void anXmlFileIsWrittenAndReadBackLineByLine() throws Exception {
        List<String> lines = writeAndParse(ESystem.getNewObject(),
                "xmlelemstart", "order#id=42", "xmlelem", "item#Pencil", "xmlelemend", "order");
        String all = String.join("\n", lines);
        assertTrue(all.contains("order#id=42") && all.contains("item") && all.contains("Pencil"), all);
    }

    /**
     * sets alternates attribute name and value, so an odd count would index past its end at sets[i
     * + 1]. Every set must return 0, or the test fails at that step.
     */
    List<String> writeAndParse(PSystemApplication sys, String... sets) throws Exception {
        String f = dir.resolve("w.xml").toString();
        assertEquals(0, set(sys, "xmlopenwrite", f));
        for (int i = 0; i < sets.length; i += 2)
            assertEquals(0, set(sys, sets[i], sets[i + 1]));
        assertEquals(0, set(sys, "xmlclosewrite", ""));
        assertEquals(0, set(sys, "xmlparse", f));
        List<String> lines = new ArrayList<>();
        int[] rc = new int[1];
        // rc is a one-element array so get can hand its return code back to the caller. The first
        // read happens before the loop test, so a parse with no lines adds nothing.
        for (String s = get(sys, "xmlreadbuf", rc).getValueString(); rc[0] == 0; s = get(sys, "xmlreadbuf", rc).getValueString())
            lines.add(s);
        // Only 50 counts as the end of the result; any other nonzero code fails here instead of
        // passing as a short list.
        assertEquals(50, rc[0], "end of the parse result");
        return lines;
    }

    @Test
    void textIsWrittenInTheDeclaredEncodingAndReadBackUnchanged() throws Exception {
        List<String> lines = writeAndParse(ESystem.getNewObject(), "xmlelem", "greeting#Gr\u00fc\u00dfe");
        // Each line has three '#'-separated fields: the element name and its text each come with
        // their own pair of leading numbers, 0#1 and 1#2. The non-ASCII letters must come back
        // unchanged.
        assertEquals(List.of("0#1#greeting", "1#2#Gr\u00fc\u00dfe"), lines);
    }

    @Test
    void aCommentInTheFileIsReported() throws Exception {
        List<String> lines = writeAndParse(ESystem.getNewObject(), "xmlelemstart", "order", "xmlcomment", "a note", "xmlelemend", "order");
        // A comment is reported with 2 as its first field, where an element start has 0, and no
        // line appears for the element end.
        assertEquals(List.of("0#1#order", "2#1#a note"), lines);
    }

    @Test
    void aMissingFileGivesEleven() throws Exception {
        PSystemApplication sys = ESystem.getNewObject();
        // 11 is the code the parse returns for a file that does not exist; nothing is written
        // first.
        assertEquals(11, set(sys, "xmlparse", dir.resolve("none.xml").toString()));
    }
}
