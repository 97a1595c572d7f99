package com.caldadex.services.jdlg.controls;

import static com.caldadex.services.jdlg.controls.PControls.*;
import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JSplitPane;

import org.junit.jupiter.api.Test;

/** The split box with two controls in it, its divider set and read back. */
class PSplitBoxTest {

    @Test
    void twoControlsAreSplitAsSet() throws Exception {
        onEdt(() -> {
            PSplitBox s = (PSplitBox) create(dialog(), "splitbox", "split");
            // Children made inside the split box become its left and right component in the order
            // they are created.
            AbstractControl left = create(s, "progressbar", "left");
            AbstractControl right = create(s, "treebox", "right");
            assertEquals(0, set(s, "orientation", JSplitPane.VERTICAL_SPLIT));
            // divsize 7 appears as the pane's divider size 7.
            assertEquals(0, set(s, "divsize", 7));
            s.eloq2swing();
            JSplitPane pane = (JSplitPane) s.peer;
            assertEquals(7, pane.getDividerSize());
            // The script's orientation is the other way round than Swing's.
            assertEquals(JSplitPane.HORIZONTAL_SPLIT, pane.getOrientation());
            // getI answers the value the script set, not the one the pane shows.
            assertEquals(JSplitPane.VERTICAL_SPLIT, getI(s, "orientation"));
            assertSame(left.getPeer(), pane.getLeftComponent());
            assertSame(right.getPeer(), pane.getRightComponent());
        });
    }
}
