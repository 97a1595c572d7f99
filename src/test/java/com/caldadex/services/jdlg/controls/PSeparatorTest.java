package com.caldadex.services.jdlg.controls;

import static com.caldadex.services.jdlg.controls.PControls.*;
import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import org.junit.jupiter.api.Test;

/** The separator turns as set; its orientation is not read back (the mapper answers 8). */
class PSeparatorTest {

    @Test
    void theSeparatorTurnsAsSet() throws Exception {
        onEdt(() -> {
            PSeparator s = (PSeparator) create(dialog(), "separator", "sep");
            // The orientation is given as a SwingConstants value, and the JSeparator reports that
            // same value.
            assertEquals(0, set(s, "orientation", SwingConstants.VERTICAL));
            // The JSeparator is only read after eloq2swing, which moves the orientation onto the
            // peer.
            s.eloq2swing();
            assertEquals(SwingConstants.VERTICAL, ((JSeparator) s.getPeer()).getOrientation());
            get(s, "orientation", 8);
            // The other family's "Separator" is still made under its own name.
            assertTrue(AbstractControl.createControl("Separator") instanceof ESeparator);
        });
    }
}
