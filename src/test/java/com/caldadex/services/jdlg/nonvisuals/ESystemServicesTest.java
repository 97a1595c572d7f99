/*
 * Sends protocol-level SET and GET requests for the path system straight to the system object and
 * checks their effect in a temporary directory. A directory is made and its existence reads as 1,
 * while deleting a missing file answers 11.
 */
package com.caldadex.services.jdlg.nonvisuals;

import static org.junit.jupiter.api.Assertions.*;

import com.caldadex.services.jdlg.controls.ESystem;
import com.caldadex.services.protocols.dlg.Dlg;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A SET and a GET of the server on the system object reach its services, as a session hands them on. */
class ESystemServicesTest {

    @TempDir
    Path dir;

    @Test
    void aSetAndAGetOnTheSystemObjectReachTheFileService() throws Exception {
        ESystem sys = ESystem.getObject();
        Path made = dir.resolve("made");

        Dlg.Rq.SET set = new Dlg.Rq.SET();
        set.path = "system";
        set.attr = "filemkdir";
        set.v_type = Dlg.V_STRING;
        set.v_sv = made.toString();
        assertEquals(0, sys.setAttributeValue(set, new Dlg.Rs.STATUS()));
        assertTrue(Files.isDirectory(made));

        Dlg.Rq.GET get = new Dlg.Rq.GET();
        get.path = "system";
        get.attr = "fileexists";
        // For fileexists the file path travels in the request's index rather than in a value.
        get.index = made.toString();
        Dlg.Rs.GET rs = new Dlg.Rs.GET();
        assertEquals(0, sys.getAttributeValue(get, rs));
        assertEquals(1, rs.v_iv);

        // The SET request is reused: only attr and the value change, while path and value type
        // stay.
        set.attr = "filedelete";
        set.v_sv = dir.resolve("none").toString();
        assertEquals(11, sys.setAttributeValue(set, new Dlg.Rs.STATUS()));
    }
}
