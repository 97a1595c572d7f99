package com.caldadex.services.jdlg.controls;

import static com.caldadex.services.jdlg.controls.PControls.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The spin text: entries set, the user steps on, the new and the previous content read back. */
class PSpinTextTest {

    @Test
    void theUserStepsToTheNextEntry() throws Exception {
        onEdt(() -> {
            PSpinText t = (PSpinText) create(dialog(), "spintext", "spin");
            // The entries are one string split at newlines: Jan, Feb, Mar.
            assertEquals(0, set(t, "add", "Jan\nFeb\nMar"));
            assertEquals(0, set(t, "content", "Jan"));
            t.eloq2swing();

            PJSpinner spinner = (PJSpinner) t.peer;
            // Stepping the spinner stands for the user's click; swing2eloq then reads it back, and
            // Jan moves to prevcontent.
            spinner.setValue(spinner.getNextValue());
            t.swing2eloq();
            assertEquals("Feb", getS(t, "content"));
            assertEquals("Jan", getS(t, "prevcontent"));
        });
    }
}
