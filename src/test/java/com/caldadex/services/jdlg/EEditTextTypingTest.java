/*
 * Checks, with type-ahead switched on, that keys typed while a dialog's do is running land in its
 * EditText. A dialog holding an EditText and an ok PushButton is built through ControlsManager
 * requests, and the do runs on its own thread. The test waits until the field shows and owns the
 * focus, then posts three keystrokes to the system event queue. It then clicks ok and reads the
 * field's content back with a get request.
 */
package com.caldadex.services.jdlg;

import static org.junit.jupiter.api.Assertions.*;

import com.caldadex.services.Application.StartUp;
import com.caldadex.services.protocols.dlg.Dlg;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * With type-ahead on (the client's default), keys typed into a dialog during its do reach the
 * focused EditText instead of the type-ahead queue.
 */
class EEditTextTypingTest {

    private final ControlsManager cm;

    /**
     * Makes sure StartUp.MasterFrame exists before the manager is built; the empty invokeAndWait
     * then lets any work already queued on the event thread finish first.
     */
    EEditTextTypingTest() throws Exception {
        if (StartUp.MasterFrame == null) {
            StartUp.MasterFrame = new JFrame();
            StartUp.MasterFrame.pack();
        }
        cm = new ControlsManager(null, "test", null);
        SwingUtilities.invokeAndWait(() -> { });
    }

    /**
     * Sends a NEW request for a control of the given class at the dotted path, and fails the test
     * with the path as message unless the status is 0.
     */
    private void create(String path, String cls) {
        Dlg.Rq.NEW rq = new Dlg.Rq.NEW();
        rq.path = path;
        rq.classnm = cls;
        Dlg.Rs.STATUS rs = new Dlg.Rs.STATUS();
        cm.handleNew(rq, rs);
        assertEquals(0, rs.status, path);
    }

    /**
     * Sends a SET request carrying an int value; a nonzero status fails the test with path and
     * attribute as message.
     */
    private void set(String path, String attr, int value) {
        Dlg.Rq.SET rq = new Dlg.Rq.SET();
        rq.path = path;
        rq.attr = attr;
        rq.v_type = Dlg.V_INT;
        rq.v_iv = value;
        Dlg.Rs.STATUS rs = new Dlg.Rs.STATUS();
        cm.handleSet(rq, rs);
        assertEquals(0, rs.status, path + " " + attr);
    }

    @Test
    void keysTypedDuringTheDoReachTheEditText() throws Exception {
        set("system", "typeahead", 1);
        // The finally block switches type-ahead back off so that it does not stay on for other
        // tests, even when an assertion fails.
        try {
            create("dlg", "Dialog");
            set("dlg", "w", 30);
            set("dlg", "h", 6);
            create("dlg.name", "EditText");
            set("dlg.name", "w", 20);
            set("dlg.name", "h", 1);
            create("dlg.ok", "PushButton");
            set("dlg.ok", "rule", 1);
            Component field = cm.getControlFromCache("dlg.name").getFocusPeer();
            Dlg.Rq.DO rq = new Dlg.Rq.DO();
            rq.path = "dlg";
            Dlg.Rs.DO rs = new Dlg.Rs.DO();
            // The test expects the do to return only after ok is clicked, so it runs on its own
            // thread; an interrupt is recorded as status -2 in the response.
            Thread doer = new Thread(() -> {
                try {
                    cm.handleDo(rq, rs);
                } catch (InterruptedException e) {
                    rs.status = -2;
                }
            });
            doer.start();
            // Polls every 50 ms for at most 100 rounds, about 5 seconds, until the dialog has put
            // the field on screen; the focus wait below uses the same bound.
            for (int i = 0; i < 100 && !field.isShowing(); i++) {
                Thread.sleep(50);
            }
            SwingUtilities.invokeAndWait(field::requestFocusInWindow);
            for (int i = 0; i < 100 && !field.isFocusOwner(); i++) {
                Thread.sleep(50);
            }
            assertTrue(field.isFocusOwner());
            // the keys go through the system event queue, as the toolkit delivers them
            EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
            for (char c : "abc".toCharArray()) {
                long t = System.currentTimeMillis();
                int code = KeyEvent.getExtendedKeyCodeForChar(c);
                queue.postEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, t, 0, code, c));
                queue.postEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, t, 0, KeyEvent.VK_UNDEFINED, c));
                queue.postEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, t, 0, code, c));
            }
            // This invocation event goes onto the same queue behind the nine key events, three per
            // character, so once it returns they have all been dispatched.
            SwingUtilities.invokeAndWait(() -> { });
            AbstractButton ok = (AbstractButton) cm.getControlFromCache("dlg.ok").getPeer();
            SwingUtilities.invokeAndWait(ok::doClick);
            // Waits up to 5 seconds for the click to end the do; a thread still alive afterwards
            // fails the test.
            doer.join(5000);
            assertFalse(doer.isAlive());
            Dlg.Rq.GET get = new Dlg.Rq.GET();
            get.path = "dlg.name";
            get.attr = "content";
            Dlg.Rs.GET content = new Dlg.Rs.GET();
            cm.handleGet(get, content);
            assertEquals("abc", content.v_sv);
        } finally {
            set("system", "typeahead", 0);
        }
    }
}
