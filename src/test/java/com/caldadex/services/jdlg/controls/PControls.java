/*
 * Gives the control tests one way to run code on the Swing event thread and to build a dialog with
 * controls added by class name. Attributes are set and read through each control's setter and
 * getter using SetMessage and GetResponseMessage. Tests call onEdt first and use the other helpers
 * inside it.
 */
package com.caldadex.services.jdlg.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;

import javax.swing.SwingUtilities;

/**
 * What the tests of the P* controls share: a dialog, a control made by class name into it (as
 * ControlsManager.addNewControl does), and set and get through the control's mapper, all on the
 * event thread.
 */
final class PControls {

    /**
     * Like Runnable, but allowed to throw checked exceptions, so test bodies need no try blocks.
     */
    interface Job {
        void run() throws Exception;
    }

    private PControls() {
    }

    static void onEdt(Job job) throws Exception {
        // One-element arrays let the lambda hand back what it caught; catching inside keeps
        // invokeAndWait from wrapping the failure in InvocationTargetException, so assertion
        // errors reach the test unchanged.
        Exception[] failure = new Exception[1];
        Error[] error = new Error[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                job.run();
            } catch (Exception e) {
                failure[0] = e;
            } catch (Error e) {
                error[0] = e;
            }
        });
        // Errors, which include failed assertions, are rethrown as they are, ahead of any
        // exception.
        if (error[0] != null)
            throw error[0];
        if (failure[0] != null)
            throw failure[0];
    }

    static EDialog dialog() {
        EDialog d = (EDialog) AbstractControl.createControl("Dialog");
        d.setId("dlg");
        return d;
    }

    /**
     * A null from createControl fails the test; setParent must answer 0 before the id is set and
     * the control is added to the container.
     */
    static AbstractControl create(AbstractControlContainer d, String cls, String id) {
        AbstractControl c = AbstractControl.createControl(cls);
        assertNotNull(c, cls);
        assertEquals(0, c.setParent(d));
        c.setId(id);
        d.add(c);
        return c;
    }

    static int set(AbstractControl c, String attr, String value) {
        SetMessage m = new SetMessage();
        // Values type 2 goes with a string value and type 1 with an int; the setter's status is
        // returned to the caller to check.
        m.setValuesType(2);
        m.setValueString(value);
        return c.setter(m, attr, null);
    }

    static int set(AbstractControl c, String attr, int value) {
        SetMessage m = new SetMessage();
        m.setValuesType(1);
        m.setValueInt(value);
        return c.setter(m, attr, null);
    }

    /** The answer to a get, after checking its status. */
    static GetResponseMessage get(AbstractControl c, String attr, int status) {
        // The getter's status must equal the expected one, with the attribute name as the failure
        // message; getS and getI expect 0.
        GetResponseMessage r = new GetResponseMessage(0);
        assertEquals(status, c.getter(attr, r, null), attr);
        return r;
    }

    static String getS(AbstractControl c, String attr) {
        return get(c, attr, 0).getValueString();
    }

    static int getI(AbstractControl c, String attr) {
        return get(c, attr, 0).getValueInt();
    }
}
