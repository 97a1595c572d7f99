/*
 * Builds a list box, a list box header and a tab box in a fresh dialog, sets them as the host
 * would before a do, and checks the Swing peers after eloq2swing.
 */
package com.caldadex.services.jdlg.controls;

import static com.caldadex.services.jdlg.controls.PControls.*;
import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JList;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

/** The list box, its header and the tab box as the host sets them before the dialog's do. */
class EListBoxTest {

    @Test
    void activeLineSetWithTheLinesIsReadBackAndSelected() throws Exception {
        onEdt(() -> {
            EListBox list = (EListBox) create(dialog(), "ListBox", "list");
            assertEquals(0, set(list, "add", "Red\nGreen\nBlue"));
            assertEquals(0, set(list, "activeline", 2));
            assertEquals(2, getI(list, "activeline"));
            list.eloq2swing(false);
            assertEquals(1, ((JList) list.peer).getSelectedIndex());
        });
    }

    @Test
    void headerTitleSetAfterItsCreationIsShown() throws Exception {
        onEdt(() -> {
            EListBox list = (EListBox) create(dialog(), "ListBox", "list");
            ETableHeader col = (ETableHeader) create(list, "ListBoxHeader", "col");
            // The title is given only after the header was added to the list, and eloq2swing must
            // still carry it to column 0 of the table.
            col.setTitle("Colour");
            list.eloq2swing(false);
            assertEquals("Colour", list.table.getColumnModel().getColumn(0).getHeaderValue());
        });
    }

    @Test
    void tabsOfAVisibleDialogCanBeChosen() throws Exception {
        onEdt(() -> {
            EDialog d = dialog();
            // The dialog is made visible before the tab box and its two group boxes exist, so the
            // tabs added afterwards must still come out enabled.
            d.setVisible(1);
            ETabBox tabs = (ETabBox) create(d, "TabBox", "tabs");
            create(tabs, "GroupBox", "one");
            create(tabs, "GroupBox", "two");
            tabs.eloq2swing(false);
            JTabbedPane pane = (JTabbedPane) tabs.getPeer();
            assertTrue(pane.isEnabledAt(0));
            assertTrue(pane.isEnabledAt(1));
        });
    }
}
