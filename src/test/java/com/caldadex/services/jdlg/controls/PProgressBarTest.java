/*
 * Sets a progress bar's range to 10..20 and its value to 15. It then checks that eloq2swing passes
 * all three to the JProgressBar and that value reads back as 15.
 */
package com.caldadex.services.jdlg.controls;

import static com.caldadex.services.jdlg.controls.PControls.*;
import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JProgressBar;

import org.junit.jupiter.api.Test;

/** The progress bar's range and value, set, shown and read back. */
class PProgressBarTest {

    @Test
    void theValueIsShownWithinTheRange() throws Exception {
        onEdt(() -> {
            PProgressBar p = (PProgressBar) create(dialog(), "progressbar", "bar");
            assertEquals(0, set(p, "minimum", 10));
            assertEquals(0, set(p, "maximum", 20));
            // 15 lies inside 10..20, so the value the bar shows must equal the one set.
            assertEquals(0, set(p, "value", 15));
            p.eloq2swing();
            JProgressBar bar = (JProgressBar) p.getPeer();
            assertEquals(10, bar.getMinimum());
            assertEquals(20, bar.getMaximum());
            assertEquals(15, bar.getValue());
            assertEquals(15, getI(p, "value"));
        });
    }
}
