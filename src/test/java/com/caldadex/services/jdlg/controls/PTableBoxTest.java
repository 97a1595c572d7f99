/*
 * Drives a table box through the script-side set and get calls and checks the Swing table behind
 * it. Each test creates the control and sets header and rows as #-separated cells. It pushes them
 * to Swing with eloq2swing, then acts on the JTable as a user would and reads the result back,
 * calling swing2eloq where the user's choice must first reach the script side. Script cell indexes
 * count rows and columns from 1, Swing's from 0.
 */
package com.caldadex.services.jdlg.controls;

import static com.caldadex.services.jdlg.controls.PControls.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/** The table box as a script drives it: header and rows, a cell style, the row the user picks. */
class PTableBoxTest {

    /**
     * The box's peer is a scroll pane, and the JTable is the view of its viewport, so the casts
     * fail if the peer is built any other way.
     */
    static JTable table(PTableBox t) {
        return (JTable) ((JScrollPane) t.getPeer()).getViewport().getView();
    }

    /** A table box with a Name and an Age column and the rows of Anna and Bert */
    static PTableBox annaAndBert() {
        // Rows are only set here, not pushed to Swing; callers run eloq2swing themselves when they
        // need the JTable filled.
        PTableBox t = (PTableBox) create(dialog(), "tablebox", "table");
        set(t, "header", "Name#Age");
        set(t, "add", "Anna#31");
        set(t, "add", "Bert#42");
        return t;
    }

    @Test
    void theRowTheUserPicksIsReadBack() throws Exception {
        onEdt(() -> {
            PTableBox t = (PTableBox) create(dialog(), "tablebox", "table");
            assertEquals(0, set(t, "header", "Name#Age"));
            assertEquals(0, set(t, "add", "Anna#31"));
            assertEquals(0, set(t, "add", "Bert#42"));
            // cellbgc[2,2] counts from 1 and so addresses Bert's Age cell, which Swing shows at
            // row 1, column 1 with the text 42.
            assertEquals(0, set(t, "cellbgc[2,2]", "#ff0000"));
            t.eloq2swing();
            assertEquals(2, getI(t, "vheight"));
            assertEquals("Bert", getS(t, "cell[2,1]"));
            // The cell given its own background answers 1 to iscellmark.
            assertEquals(1, getI(t, "iscellmark[2,2]"));

            // The styled cell keeps its text and is drawn in its colour.
            JTable table = table(t);
            assertEquals("42", table.getValueAt(1, 1).toString());
            // prepareRenderer returns the component as the table paints it, so its background is
            // the drawn colour, here red 255.
            Component c = table.prepareRenderer(table.getCellRenderer(1, 1), 1, 1);
            assertEquals(new Color(255, 0, 0), c.getBackground());

            // Selecting Swing row 1 and then calling swing2eloq makes activeline answer 2, the
            // same row counted from 1.
            table.setRowSelectionInterval(1, 1);
            t.swing2eloq();
            assertEquals(2, getI(t, "activeline"));
        });
    }

    @Test
    void aConnectionBetweenCellsIsStoredAndDeleted() throws Exception {
        onEdt(() -> {
            PTableBox t = (PTableBox) create(dialog(), "tablebox", "table");
            set(t, "header", "A#B");
            set(t, "add", "1#2");
            set(t, "add", "3#4");
            set(t, "colconnectable", "1#1");
            // Column connectability is pushed before the connection is added; the connection names
            // the cells 1,1 and 2,2 and is read back unchanged as connection[1].
            t.eloq2swing();
            assertEquals(0, set(t, "addconn", "1,1;2,2"));
            t.eloq2swing();
            assertEquals(1, getI(t, "conncount"));
            assertEquals("1,1;2,2", getS(t, "connection[1]"));
            assertEquals(0, set(t, "delconn", 1));
            t.eloq2swing();
            assertEquals(0, getI(t, "conncount"));
        });
    }

    @Test
    void theColumnSumOfTheSelectedRowsIsReadBack() throws Exception {
        onEdt(() -> {
            PTableBox t = annaAndBert();
            set(t, "multiselection", 1);
            // colsum names column 2, the ages, so with both rows selected in Swing the read gives
            // 31 + 42 = 73, as a string and without a swing2eloq.
            assertEquals(0, set(t, "colsum", "2"));
            t.eloq2swing();
            table(t).setRowSelectionInterval(0, 1);
            assertEquals("73", getS(t, "colsum"));
        });
    }

    @Test
    void aRowInsertedBeforeTheFirstBecomesTheCursorRow() throws Exception {
        onEdt(() -> {
            PTableBox t = annaAndBert();
            // ins[1] puts Carl before Anna, and the test expects cy to answer 0 afterwards.
            assertEquals(0, set(t, "ins[1]", "Carl#25"));
            assertEquals(0, getI(t, "cy"));
        });
    }

    @Test
    void aClickOnACheckBoxCellTurnsItOnce() throws Exception {
        onEdt(() -> {
            PTableBox t = (PTableBox) create(dialog(), "tablebox", "table");
            set(t, "header", "A#B");
            set(t, "add", "0#x");
            assertEquals(0, set(t, "cellcheckbox[1,1]", "2"));
            t.eloq2swing();
            JTable table = table(t);
            Rectangle r = table.getCellRect(0, 0, true);
            // The click lands 2 pixels inside the cell rect of Swing row 0, column 0, which is the
            // checkbox cell set as [1,1].
            MouseEvent click = new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1);
            // As AWT hands the click to the table's listeners.
            for (MouseListener l : table.getMouseListeners())
                l.mouseClicked(click);
            // Each listener sees the click once, and the cell text turns from 0 to 1.
            assertEquals("1", getS(t, "cell[1,1]"));
        });
    }
}
