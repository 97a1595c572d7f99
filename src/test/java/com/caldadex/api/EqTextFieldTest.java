/*
 * Checks that an EditText made through a ControlsManager follows the system edit mode: in
 * overwrite-only mode typed text replaces the characters after the caret. The helpers send DLG NEW
 * and SET requests and return their status, where 0 means success. insertMode puts the system mode
 * back after each test so the overwrite setting does not stay in force for tests that follow.
 */
package com.caldadex.api;

import static org.junit.jupiter.api.Assertions.*;

import com.caldadex.services.Application.StartUp;
import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.protocols.dlg.Dlg;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class EqTextFieldTest {

    /**
     * JUnit makes a new instance per test method by default, so each test gets a ControlsManager
     * of its own.
     */
    private final ControlsManager cm = session();

    private static ControlsManager session() {
        // The frame is static and made only once per JVM; pack gives it a native peer without
        // showing it.
        if (StartUp.MasterFrame == null) {
            StartUp.MasterFrame = new JFrame();
            StartUp.MasterFrame.pack();
        }
        return new ControlsManager(null, "test", null);
    }

    private int set(String path, String attr, String value) {
        Dlg.Rq.SET rq = new Dlg.Rq.SET();
        rq.path = path;
        rq.attr = attr;
        rq.v_type = Dlg.V_STRING;
        rq.v_sv = value;
        Dlg.Rs.STATUS rs = new Dlg.Rs.STATUS();
        cm.handleSet(rq, rs);
        return rs.status;
    }

    private int create(String path, String cls) {
        Dlg.Rq.NEW rq = new Dlg.Rq.NEW();
        rq.path = path;
        rq.classnm = cls;
        Dlg.Rs.STATUS rs = new Dlg.Rs.STATUS();
        cm.handleNew(rq, rs);
        return rs.status;
    }

    @AfterEach
    void insertMode() {
        set("system", "editmode", "insert-only");
    }

    /** With the system's edit mode overwrite-only, typing into an edit text replaces what follows the caret */
    @Test
    void anEditTextOverwritesInOverwriteMode() throws Exception {
        assertEquals(0, create("dlg", "Dialog"));
        assertEquals(0, create("dlg.et", "EditText"));
        assertEquals(0, set("system", "editmode", "overwrite-only"));
        EqTextField field = assertInstanceOf(EqTextField.class, cm.getControlFromCache("dlg.et").getPeer());
        String[] text = new String[1];
        // Swing text changes run on the event thread; invokeAndWait returns only after the lambda
        // ran, and the one-element array carries the result out of the lambda.
        SwingUtilities.invokeAndWait(() -> {
            field.setText("abcde");
            field.setCaretPosition(1);
            // From "abcde" with the caret at 1, overwrite replaces "bc" with "XY" to give "aXYde";
            // insert mode would give "aXYbcde".
            field.replaceSelection("XY");
            text[0] = field.getText();
        });
        assertEquals("aXYde", text[0]);
    }
}
