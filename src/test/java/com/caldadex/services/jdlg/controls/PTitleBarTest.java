/*
 * Checks that creating a title bar puts its peer straight into the dialog's TitleBarPanel. It also
 * checks that setting clear to 1 and pushing it with eloq2swing leaves the bar non-opaque; clear
 * is then read with 8 given as the expected code.
 */
package com.caldadex.services.jdlg.controls;

import static com.caldadex.services.jdlg.controls.PControls.*;
import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JComponent;

import org.junit.jupiter.api.Test;

/** The title bar goes into the dialog's title area and turns clear as set. */
class PTitleBarTest {

    @Test
    void theBarSitsInTheTitleAreaAndTurnsClear() throws Exception {
        onEdt(() -> {
            EDialog d = dialog();
            PTitleBar t = (PTitleBar) create(d, "titlebar", "title");
            JComponent bar = (JComponent) t.getPeer();
            assertSame(d.TitleBarPanel, bar.getParent());
            assertEquals(0, set(t, "clear", 1));
            t.eloq2swing();
            assertFalse(bar.isOpaque());
            get(t, "clear", 8);
        });
    }
}
