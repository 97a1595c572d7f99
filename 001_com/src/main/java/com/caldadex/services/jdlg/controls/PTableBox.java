/*
 * Implements a dialog table control that keeps its rows, column headers and row headers in
 * internal Vectors, and keeps the Swing table in sync with them through dirty flags. Attribute
 * setters reached through setter/getter change the internal lists and raise isModified together
 * with a refresh level in refreshTableData. eloq2swing later applies all pending changes to the
 * PJTable model, columns, selection and scroll position in one pass. swing2eloq copies user edits
 * from the model back into the internal lists. The key, mouse, selection, drag and column
 * listeners turn user input into activeLine, cellEvent and rule calls.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.nonvisuals.GetSet_PTableBox;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;
import com.caldadex.services.tools.pkg;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.CellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.plaf.BorderUIResource;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.PlainDocument;

import perform.PComponentUtils;
import perform.PPopupUnits;
import perform.PSort;
import perform.PString;
import perform.PTextUtils;
import perform.PerformUtilities;
import perform.datatransfer.PTransferUtils;
import perform.text.POverwriteCaret;

/**
 * Acts as the listener for its own table, table header, corner component and column model, so
 * every handler checks the event source to tell header, corner and cell events apart.
 */
public class PTableBox extends AbstractControl
                                               implements ListSelectionListener, KeyListener, MouseListener, TableColumnModelListener,
                                               ComponentListener, MouseMotionListener, DragSourceListener, PIAutoResizeControl
{
    /**
     * Matches the string returned by getClassName.
     */
    public final static String CLASS_ATTR_NAME = "tablebox";

    /**
     * Attribute names handled through setter/getter; each has a matching setX/getX method further
     * down.
     */
    public final static String LENGTH_ATTR_NAME    = "length";

    public final static String CONTENT_ATTR_NAME    = "content";

    public final static String MULTILINE_ATTR_NAME = "multiline";
    public final static String TITLE_ATTR_NAME = "title";
    public final static String VHEIGHT_ATTR_NAME = "vheight";
    public final static String VWIDTH_ATTR_NAME = "vwidth";
    public final static String CX_ATTR_NAME = "cx";
    public final static String CY_ATTR_NAME = "cy";
    public final static String LINE_ATTR_NAME = "line";
    public final static String ACTIVELINE_ATTR_NAME = "activeline";
    public final static String CLEAR_ATTR_NAME = "clear";
    public final static String ADD_ATTR_NAME = "add";
    public final static String TOPITEM_ATTR_NAME = "topitem";
    public final static String INS_ATTR_NAME = "ins";
    public final static String DELLN_ATTR_NAME = "delln";



    /**
     * Applies every pending change in a fixed order: border, one-time sort, row-header
     * renumbering, data reload, selection mode, queued selections, next-cell stepping, scroll
     * position, connections, column move, drag/drop flags and column sum, then the base class,
     * then deferred editing. The pending sort runs before the reload because sortTable reorders
     * internalList, which the reload then copies into the model. The method returns at once while
     * isModified is false, so setters that do not raise that flag only take effect on a later
     * pass.
     */
    public void eloq2swing() {
        if (!isModified)
            return;

        // User edits leave the model and internalList out of step row by row, so a full rebuild is
        // forced: level 2 compares from row 0 and refreshTableColumn recreates the columns.
        if (isUserModified) {
            // Changes made by the user require a full reload
            isUserModified = false;
            refreshTableColumn = true;
            refreshTableData = 2;
        }

        PJTable table = (PJTable) peer;
        PDefaultTableModel tableModel = (PDefaultTableModel) table.getModel();

        // The scroll pane's own non-titled border is remembered once, so a title can be wrapped
        // around it and the plain border put back when the title is removed.
        if (borderIsModified) {
            borderIsModified = false;
            if (memScrollPaneBorder == null) {
                Border b = sp.getBorder();
                if (!(b instanceof TitledBorder))
                    memScrollPaneBorder = b;
            }
            // A non-empty title wraps the remembered border, or an etched one when none was
            // remembered, in a TitledBorder that uses the header font. An empty title restores the
            // remembered border and forgets it, so the next title captures the border again.
            if (title.length() > 0) {
                Border bTitle;
                if (memScrollPaneBorder != null)
                    bTitle = memScrollPaneBorder;
                else
                    bTitle = BorderUIResource.getEtchedBorderUIResource();

                TitledBorder b = BorderFactory.createTitledBorder(bTitle, title);
                b.setTitleFont(table.getTableHeader().getFont());
                sp.setBorder(b);
            } else {
                sp.setBorder(memScrollPaneBorder);
                memScrollPaneBorder = null;
            }
        }

        // sort holds a one-time request from setSort; sortTable clears it, so the rows are sorted
        // only once.
        if (sort != null)
            sortTable();

        if (renumberRowHeader) {
            renumberRowHeader = false;
            renumberRowHeaderList();
        }

        // The resize listener only sets a flag. The refresh it causes is done here, at level 1
        // with header data, during the next pass.
        if (componentResized) {
            componentResized = false;
            refreshHeaderData = true;
            refreshTableData = 1;
        }

        // Refresh levels: 1 touches only rows past the current model size (appends), 2 compares
        // every row from row 0, 0 means nothing pending.
        if (refreshTableData > 0) {
            boolean calcPrefColumnWidth = false;
            // After setAddcells the rows can have uneven lengths; checkTableData pads or truncates
            // them to columnCount before they reach the model.
            if (this.cellsAdded)
                checkTableData();

            // A full rebuild is used when the model is empty, there is no internal data, or the
            // columns must be recreated. Otherwise rows are reconciled one by one below.
            if (tableModel.getDataVector().size() == 0 ||
                internalList.size() == 0 ||
                refreshTableColumn) {
                // create and change current data

                // Set the header renderer
                if (internalHeaderList.size() == 0)
                    setBlankHeader();

                // A negative sortIcon marks a pending change from setSorticon. For example,
                // setSorticon(2) stores -3, and Math.abs(-3) - 1 gives back 2 here before the
                // renderer is built. A changed header line count also replaces the renderer, and
                // more than one line selects the multiline renderer.
                if (headerLines != memHeaderLines ||
                    sortIcon < 0) {
                    if (sortIcon < 0)
                        sortIcon = Math.abs(sortIcon) - 1;
                    if (headerLines > 1)
                        table.getTableHeader().setDefaultRenderer(new PTableCellObjects.PMultilineTableHeaderCellRenderer(headerLines, sortIcon));
                    else
                        table.getTableHeader().setDefaultRenderer(new PTableCellObjects.PDefaultTableHeaderCellRenderer(sortIcon));
                    memHeaderLines = headerLines;
                }

                calcPrefColumnWidth = true;
                // false makes setDataVector also reapply the per-column attributes (type,
                // alignment, editability, width, colour) or recreate the columns.
                setDataVector(false);
            } else {
                // tableModel is ok, only some data in the Vectors changed.
                if (refreshHeaderData) {
                    int size = internalHeaderList.size();

                    // Compare the header values by model index
                    for (int i=0; i < size &&
                         i < columnModel.getColumnCount(false); i++) {
                        TableColumn col = columnModel.getColumnByModelIndex(i);
                        Object headerObj = col.getHeaderValue();
                        if (!headerObj.equals(internalHeaderList.elementAt(i)))
                            col.setHeaderValue(internalHeaderList.elementAt(i));
                    }
                    calcPrefColumnWidth = true;
                    table.getTableHeader().resizeAndRepaint();
                }

                // Level 1 starts at the current model size, so only appended rows are written;
                // level 2 starts at 0. A start below 10 also recalculates column widths. Appending
                // to a 3-row table recalculates them; appending to a 500-row table keeps them.
                int startline = (refreshTableData == 1 ? tableModel.getDataVector().size() : 0);
                if (startline < 10)
                    calcPrefColumnWidth = true;

                int size = internalList.size();
                int i;
                // A row that differs is replaced by remove plus insert of a cloned row Vector, so
                // the model and internalList never hold the same row object. Rows past the model's
                // end are appended.
                for (i = startline; i < size; i++) {
                    if (i < tableModel.getDataVector().size()) {
                        if (!internalList.elementAt(i).equals(tableModel.getDataVector().elementAt(i))) {
                            tableModel.removeRow(i);
                            tableModel.insertRow(i, (Vector) ((Vector) internalList.elementAt(i)).clone());
                        }
                    } else {
                        tableModel.addRow((Vector) ((Vector) internalList.elementAt(i)).clone());
                    }
                }
                // Model rows beyond internalList's length are removed from the last one down, so
                // the indexes still to be removed stay valid.
                if (i < tableModel.getDataVector().size()) {
                    // remove rest
                    for (int j = tableModel.getDataVector().size() - 1; j >= i; j--) {
                        tableModel.removeRow(j);
                    }
                }
            }
            // The row header is rebuilt from a copy of internalRowHeaderList, with the corner text
            // and the same refresh level and column flag as the data.
            table.getTableRowHeader().setDataVector((Vector)internalRowHeaderList.clone(), corner, refreshTableData, refreshTableColumn, true);

            refreshTableColumn = false;
            if (calcPrefColumnWidth)
                calcPreferredColumnWidth(null);

            // The header visibility is changed only when it differs, so repeated passes do not
            // reconfigure the header.
            if (table.getHeaderInvisible() != headerInvisible)
                table.setHeaderInvisible(headerInvisible);

            table.resizeColumnsToFit();
            refreshTableData = 0;
            refreshHeaderData = false;
        }
        // JTable.setCellSelectionEnabled(false) clears both the row and the column selection
        // flags, so row-only selection is switched back on explicitly.
        if (cellSelection != table.getCellSelectionEnabled()) {
            if (cellSelection) {
                table.setCellSelectionEnabled(true);
            } else {
                table.setCellSelectionEnabled(false);
                table.setColumnSelectionAllowed(false);
                table.setRowSelectionAllowed(true);
            }
        }
        if (selectionMode != table.getSelectionModel().getSelectionMode())
            table.setSelectionMode(selectionMode);

        // activeLines holds requests queued by setActivelines: either one Boolean for select or
        // deselect all, or 1-based from/to pairs, where negative pairs mean deselect. A Boolean
        // becomes a pair only here, where the row count is known. For example, true on 8 rows
        // becomes {1,8} and false becomes {-1,-8}.
        if (activeLines.size() > 0) {
            try {
                boolean isBool = (activeLines.get(0) instanceof Boolean);

                if (isBool) {
                    // All or nothing
                    boolean selectAll = ((Boolean)activeLines.get(0)).booleanValue();
                    int[] activelines = new int[2];
                    activelines[0] = (selectAll ? 1 : -1);
                    activelines[1] = (selectAll ? table.getRowCount() : -1 * table.getRowCount());
                    activeLines.set(0, activelines);
                }

                for (int i=0; i < activeLines.size(); i++) {
                    int[] activeline = (int[])activeLines.get(i);
                    // A positive pair adds a selection at 0-based indexes: {2,4} selects rows 1 to
                    // 3. A negative pair {-2,-4} removes rows 1 to 3. Scrolling happens only while
                    // no topitem is pending, so an explicit top item wins.
                    if (activeline[0] > 0) {
                        table.addRowSelectionInterval(activeline[0] - 1, activeline[1] - 1);
                        if (topitem < 0) {
                            int colnr = (activeColumn > 0 ? activeColumn - 1 : 0);
                            table.ensureIndexIsVisible(activeline[0] - 1, colnr);
                        }
                    } else {
                        table.removeRowSelectionInterval(-1 * activeline[0] - 1, -1 * activeline[1] - 1);
                    }
                }
            } catch (Exception e) {}
            // The queue is emptied even when an entry failed, and clearing fixUserSelection lets
            // updateActiveLine follow the table again.
            activeLines.clear();
            fixUserSelection = false;
        }

        // activeLine is 1-based. After adding it, any selected rows before it are removed. For
        // example, with rows 1 and 2 selected and activeLine 5, index 4 is added, getSelectedRow
        // stays 0, and interval 0..3 is removed, so index 4 stays selected.
        if (activeLine > 0) {
            if (activeLine <= table.getRowCount() &&
                activeLine != table.getSelectedRow() + 1) {
                int oldActiveLine = activeLine;
                table.addRowSelectionInterval(activeLine - 1, activeLine - 1);
                if (table.getSelectedRow() + 1 != oldActiveLine &&
                    oldActiveLine > 1) {
                    // remove selection
                    table.removeRowSelectionInterval(table.getSelectedRow(), oldActiveLine - 2);
                }
                if (topitem < 0) {
                    int colnr = (activeColumn > 0 ? activeColumn - 1 : 0);
                    table.ensureIndexIsVisible(activeLine - 1, colnr);
                }
            }
            fixUserSelection = false;
        }

        // A requested column is applied only in cell-selection mode; in row mode activeColumn
        // serves only to choose the column to scroll to.
        if (cellSelection &&
            activeColumn > 0) {
            if (activeColumn <= table.getColumnCount() &&
                activeColumn != table.getSelectedColumn() + 1) {
                table.addColumnSelectionInterval(activeColumn - 1, activeColumn - 1);
            }
            if (activeLine < 1) {
                if (topitem < 0) {
                    int colnr = (activeColumn > 0 ? activeColumn - 1 : 0);
                    table.ensureIndexIsVisible(activeLine - 1, colnr);
                }
            }
            fixUserSelection = false;
        }

        // setNextselection moves the selection one step and wraps. In row mode with 5 rows,
        // activeLine 5 becomes 6 and wraps to 1. In cell mode with 3 columns, activeColumn 3
        // becomes 4, wraps to 1, and the row advances, wrapping the same way.
        if (nextCellSelection) {
            nextCellSelection = false;
            if (table.getRowCount() > 0 &&
                table.getColumnCount() > 0) {
                if (table.getRowSelectionAllowed()) {
                    // RowSelection
                    activeLine++;
                    if (activeLine < 1 ||
                        activeLine > table.getRowCount())
                        activeLine = 1;
                    table.setRowSelectionInterval(activeLine - 1, activeLine - 1);
                } else {
                    // CellSelection
                    activeColumn++;
                    if (activeColumn < 1 ||
                        activeColumn > table.getColumnCount()) {
                        activeColumn = 1;
                        activeLine++;
                        if (activeLine < 1 ||
                            activeLine > table.getRowCount())
                            activeLine = 1;
                    }
                    table.setColumnSelectionInterval(activeColumn - 1, activeColumn - 1);
                    table.setRowSelectionInterval(activeLine - 1, activeLine - 1);
                }
            }
        }

        // Runs after all selection changes, so a requested top row is the last scroll made in the
        // pass.
        eloq2swingTopitem();

        // The horizontal-lines flag stands for the whole grid state, since setShowGrid sets both
        // line directions together.
        if (showGrid != table.getShowHorizontalLines())
            table.setShowGrid(showGrid);

        // A non-null colConnectable switches connection mode on. Colours and the connection list
        // are handed to the table once and then dropped, so later passes do not apply them again.
        if (connectionIsModified) {
            connectionIsModified = false;
            if (colConnectable != null != table.isCellsConnectable()) {
                table.setCellsConnectable(colConnectable != null);
            }
            if (connectionColors != null) {
                table.setConnectionColors(connectionColors);
                connectionColors = null;
            }
            if (cellConnections != null) {
                table.setCellConnections(cellConnections);
                table.resizeConnections();
                table.repaint();

                cellConnections.clear();
                cellConnections = null;
            }
        }

        // The header index and event type only last until the next pass; getEventcell and
        // getCellevent must be read before then.
        activeHeader = -1;
        cellEvent = 0;

        if (moveColumn != null) {
            moveColumn(table);
            moveColumn = null;
        }

        if (dragEnabled != table.getDragEnabled())
            table.setDragEnabled(dragEnabled);

        // Switching drop on or off also forgets the last drag source path.
        if ((dropRule > 0) != table.isDropEnabled()) {
            table.setDropEnabled(dropRule > 0);
            dragControl = null;
        }

        if (columnReorderAllowed != table.getTableHeader().getReorderingAllowed()) {
            table.getTableHeader().setReorderingAllowed(columnReorderAllowed);
        }

        // columnSumAttrs[0] holds a dotted control path such as "form.total". It is split on dots
        // and resolved through the dialog. Only an EStaticText target enables the sum. Any other
        // target, or an error, resets the sum with all=true, after which getColsum returns "".
        if (isColumnSumModified) {
            isColumnSumModified = false;

            try {
                if (columnSumAttrs != null) {
                    EDialog dlg = getDialog();

                    List path = Arrays.asList(PString.split(columnSumAttrs[0].toString(), "."));

                    AbstractControl ctl = (AbstractControl)dlg.messageDispatcher.getControlByPath(path, path.size());
                    if (ctl != null &&
                        ctl instanceof EStaticText) {
                        columnSumAttrs[1] = ctl;
                        columnSumEnabled = true;
                    } else {
                        resetColumnSum(true);
                        if (pkg.trace)
                            pkg.getTracer().write(this, "eloq2swing", "colsum: control is not a StaticText!");
                    }

                    if (table.getSelectedRowCount() > 0)
                        refreshColumSum(table);
                } else if (columnSumCol >= 0) {
                    columnSumEnabled = true;
                    if (table.getSelectedRowCount() > 0)
                        refreshColumSum(table);
                }
            } catch (Throwable e) {
                resetColumnSum(true);
                if (pkg.trace)
                    pkg.getTracer().write(this, "eloq2swing", "colsum: " + e.toString());
            }
        }

        // The base class runs after the table-specific updates.
        super.eloq2swing();

        // Editing requested by setStartediting starts here only if the table already has focus;
        // otherwise focusGained starts it once focus arrives.
        if (startEditing &&
            table.hasFocus()) {
            startEditing();
        }
    }

    /**
     * Puts the requested 0-based row at the top. The view first scrolls down to the row visheight
     * below it, then back up to the row itself, which therefore ends near the top. For example,
     * with topitem 20, a visible height of 10 and 100 rows, row 30 is shown first, then row 20.
     * Resetting topitem to -1 makes this a one-time request.
     */
    protected void eloq2swingTopitem() {
        PJTable table = (PJTable)peer;
        if (pkg.trace)
            pkg.getTracer().write(this, "eloq2swingTopitem", "topitem=" + topitem + " model.size=" + table.getModel().getRowCount() + " h=" + getHeight());

        if (topitem >= 0 &&
            topitem < table.getModel().getRowCount()) {
            if (topitem + getVisheight() < table.getModel().getRowCount())
                table.ensureIndexIsVisible(topitem + getVisheight(), topcolumn);
            table.ensureIndexIsVisible(topitem, topcolumn);
            topitem = -1;
        }
    }

    /**
     * Copies user edits back when isUserModified is set. Trailing placeholder rows are stripped,
     * the model and row-header data are cloned into the internal lists, editing is cancelled, and
     * the selection captured beforehand is restored. A pending edit from the cell editor
     * (updatedInDo) is then written into internalList at the selected cell.
     */
    public void swing2eloq() {
        if (isUserModified) {
            isUserModified = false;
            userModified = true;
            PJTable table = (PJTable) peer;

            table.setUserColumnResize(true);

            int[] rows = table.getSelectedRows();
            int[] cols = table.getSelectedColumns();

            DefaultTableModel tableModel = (DefaultTableModel) table.getModel();
            PJTableRowHeader tableHeader = table.getTableRowHeader();
            DefaultTableModel rowHeaderModel = (DefaultTableModel) tableHeader.getModel();
            // Delete all added rows at the end
            boolean isModified = false;
            // Walks up from the last row and stops at the first row whose header is not "\t*\t",
            // so only a contiguous tail of such rows is removed. Each is removed from the data
            // model and the row-header model together, keeping the two aligned.
            for (int i=tableHeader.getRowCount() - 1;
                 i >= 0 && ((String) tableHeader.getValueAt(i, 0)).equals("\t*\t");
                 i--) {
                tableModel.removeRow(i);
                rowHeaderModel.removeRow(i);
                isModified = true;
            }
            if (isModified) {
                table.revalidate();
                table.repaint();
                tableHeader.revalidate();
                tableHeader.repaint();
            }

            // Save the changes to our internal lists;
            internalList = (Vector) tableModel.getDataVector().clone();
            internalRowHeaderList = (Vector) rowHeaderModel.getDataVector().clone();
            cancelCellEditing();

            // Restore the selection
            try {
                // The selection was read before rows were removed; indexes past the new end throw,
                // and the catch leaves the rest of the restore undone.
                int nr = rows.length;
                for (int i=0; i < nr; i++)
                    table.addRowSelectionInterval(rows[i], rows[i]);

                nr = cols.length;
                for (int i=0; i < nr; i++)
                    table.addColumnSelectionInterval(cols[i], cols[i]);

                table.revalidate();
                table.repaint();
                tableHeader.revalidate();
                tableHeader.repaint();

                updateActiveLine();
            } catch (Exception e) {}
        }

        // updatedInDo is raised by the editor's document listener. The view row serves directly as
        // the internalList index, and the selected model column is turned into the internal column
        // index before the value is stored.
        if (updatedInDo) {
            PJTable table = (PJTable) peer;

            int rowView = table.getSelectedRow();
            int colView = table.getSelectedColumn();
            int colModel = table.getSelectedColumn(true);
            int column = columnModel.modelIndexToInternalModelIndex(colModel);
            if (rowView != -1 &&
                colView != -1 &&
                column != -1) {
                try {
                    Object data = table.getValueAt(rowView, colView);
                    ((Vector) internalList.get(rowView)).set(column, data);
                } catch (Exception e) {
                    if (pkg.trace)
                        pkg.getTracer().write(this, "swing2eloq", "Exception while trying to update TableBox:\n" + e.toString());
                }
            }
        }

        super.swing2eloq();
    }

    /**
     * Skipped while fixUserSelection is set, so a selection requested by a setter is not
     * overwritten by the table's old selection before eloq2swing applies it. activeLine is
     * 1-based, so no selection (-1) gives 0; activeColumn is converted the same way.
     */
    protected void updateActiveLine() {
        if (!fixUserSelection) {
            PJTable table = (PJTable) peer;
            activeLine = table.getSelectedRow() + 1;
            int column = table.getSelectedColumn(true);

            activeColumn = columnModel.modelIndexToInternalModelIndex(column) + 1;
        }
    }

    /**
     * cx and cy hold the 0-based selected model column and row, clamped to 0 when nothing is
     * selected.
     */
    public void valueChanged(ListSelectionEvent e) {
        PJTable table = (PJTable) peer;
        int colnr = table.getSelectedColumn(true);
        int rownr = table.getSelectedRow();

        cx = (colnr < 0) ? 0 : colnr;
        cy = (rownr < 0) ? 0 : rownr;

        updateActiveLine();

        if (pkg.trace)
            pkg.getTracer().write(this, "valueChanged", "Event: " + e.toString() + "\n  Path:       " + this.getPath() + "\n  activeLine: " + activeLine);

        // The column sum is recalculated only once the selection settles, not during each step of
        // a mouse drag.
        if (columnSumEnabled &&
            !e.getValueIsAdjusting())
            refreshColumSum(table);
    }

    /**
     * Adds the values of the sum column over all selected rows, each parsed as a double. A
     * non-numeric cell throws, and the catch disables the sum entirely. With a target text, a
     * prefix containing "%1%" has that marker replaced by the formatted value; any other non-empty
     * prefix is put in front. For example, "Sum: %1% pcs" yields "Sum: " + value + " pcs".
     */
    protected void refreshColumSum(PJTable table) {
        try {
            double newVal = 0;
            // columnSumCol is a model index, while getValueAt takes view coordinates, so the
            // column is converted.
            int col = columnModel.modelIndexToViewIndex(columnSumCol);
            int[] selRows = table.getSelectedRows();
            for (int r : selRows) {
                newVal += Double.parseDouble(table.getValueAt(r, col).toString());
            }
            columnSum = newVal;

            if (columnSumAttrs != null) {
                String prefix = (String) columnSumAttrs[2];
                String val = PString.formatDouble2(columnSum, columnSumDec, true, Locale.ENGLISH);
                if (prefix.length() > 0) {
                    if (prefix.indexOf("%1%") != -1) {
                        val = PString.replace(prefix, "%1%", val);
                    } else {
                        val = prefix + val;
                    }
                }
                ((EStaticText)columnSumAttrs[1]).setTextFromControl(val);
            }
        } catch (Throwable e) {
            resetColumnSum(true);
            if (pkg.trace)
                pkg.getTracer().write(this, "refreshColumSum", e.toString());
        }
    }

    /**
     * Any key press cancels a pending deferred edit. Printable ASCII from '!' to '~' arms
     * firstCharPressed, so the release can jump to a row starting with that character.
     */
    public void keyPressed(KeyEvent e) {
        if (pkg.trace)
            pkg.getTracer().write(this, "keyPressed", "Event: " + e.toString() + "\n  Path: " + this.getPath());

        if (startEditing)
            startEditing = false;

        char chr = e.getKeyChar();
        if (chr >= '!' &&
            chr <= '~')
            firstCharPressed = true;

        if (consumeInputEvent(e))
            return;

        // Tab and Enter are consumed on press so the table's default key bindings do not act on
        // them; keyReleased handles them.
        if (e.getKeyChar() == '\t' ||
            e.getKeyChar() == '\n') {
            // Only handled on keyReleased
            e.consume();
        }
    }

    public void keyTyped(KeyEvent e) {
        if (pkg.trace)
            pkg.getTracer().write(this, "keyTyped", "Event: " + e.toString() + "\n  Path: " + this.getPath());

        if (consumeInputEvent(e))
            return;

        if (e.getKeyChar() == '\t' ||
            e.getKeyChar() == '\n')
            e.consume();
    }

    /**
     * Checks run in order: base-class consumption, function keys, Insert/Backspace to edit, Ctrl
     * shortcuts, first-character search, Space/Enter for checkbox and combo cells, Tab focus
     * traversal, and Delete for connections or rows. Each branch returns, so a key triggers at
     * most one of them.
     */
    public void keyReleased(KeyEvent e) {
        if (pkg.trace)
            pkg.getTracer().write(this, "keyReleased", "Event: " + e.toString() + "\n  Path: " + this.getPath());

        if (consumeInputEvent(e))
            return;

        if (handleSpecificKeys(e.getKeyCode(), e.getModifiers()))
            return;

        // Insert or Backspace without modifiers opens the editor on the anchor cell.
        if (e.getModifiers() == 0 &&
            (e.getKeyCode() == KeyEvent.VK_INSERT ||
             e.getKeyCode() == KeyEvent.VK_BACK_SPACE)) {
            startEditing();
            return;
        }

        // Ctrl+C copies through the popup action, Ctrl+D clears the selection, Ctrl+F and Ctrl+N
        // open the search dialog with different flags and search if it was confirmed, and Ctrl+S
        // moves the selection to the focus cell.
        if (e.getModifiers() == KeyEvent.CTRL_MASK) {
            PJTable table = (PJTable) peer;
            switch (e.getKeyCode()) {
                case KeyEvent.VK_C:
                    PPopupUnits.tableActions(this, peer, getTableRowHeader(),
                                             "copy", true, null, null);
                    return;
                case KeyEvent.VK_D:
                    table.clearSelection();
                    return;
                case KeyEvent.VK_F:
                    if (table.showSearchDialog(true))
                        table.search();
                    return;
                case KeyEvent.VK_N:
                    if (table.showSearchDialog(false))
                        table.search();
                    return;
                case KeyEvent.VK_S:
                    focus2Selection();
                    return;
            }
        }

        // Only a release that follows a press of the same printable range searches, and the flag
        // is cleared so key repeat or a second release does not search again.
        char chr = e.getKeyChar();
        if (e.getModifiers() != KeyEvent.CTRL_MASK &&
            firstCharPressed &&
            chr >= '!' &&
            chr <= '~') {
            firstCharPressed = false;
            // The character is lowercased because searchForFirstChar compares against lowercased
            // first characters, which makes the jump case-insensitive.
            searchForFirstChar(String.valueOf(e.getKeyChar()).toLowerCase().charAt(0));
            return;
        }

        if (e.getKeyChar() == ' ' ||
            e.getKeyChar() == '\n') {

            // cellEvent 2 is set by the editor when Enter ends an edit; that Enter must not also
            // toggle a checkbox. A renderer state of 2 marks an active checkbox (event 6, value
            // toggled) or combo box (event 4).
            if (cellEvent != 2) {
                cellEvent = 0;
                int[] posBox = isCheckBoxCellRenderer();
                if (posBox != null) {
                    if (((PUserCellRenderer)((PJTable)peer).getValueAt(posBox[0], posBox[1])).getCheckBox() == 2) {
                        changeCheckBoxValue(posBox);
                        cellEvent = 6;
                    }
                } else {
                    int[] posCombo = isComboBoxCellRenderer();
                    if (posCombo != null &&
                        ((PUserCellRenderer)((PJTable)peer).getValueAt(posCombo[0], posCombo[1])).getComboBox() == 2) {
                        cellEvent = 4;
                    }
                }
            }
            // The active line is refreshed before the rule runs, so the rule sees the row the key
            // acted on.
            updateActiveLine();
            handleRule();
            return;
        }
        if (e.getKeyChar() == '\t') {
            e.consume();
            if (e.isShiftDown()) {
                setPreviousFocus();
            } else {
                setNextFocus();
            }
            return;
        }

        // Delete without modifiers removes the selected connections in connection mode, otherwise
        // the selected rows when userDel is on; connection mode takes precedence.
        if ((userDel || colConnectable != null) &&
            e.getModifiers() == 0 &&
            e.getKeyCode() == KeyEvent.VK_DELETE) {
            if (colConnectable != null) {
                setEventConnection(((PJTable) peer).userDeleteConnections());
                if (eventConnection != null) {
                    handleRule();
                }
            } else {
                userDeleteRows();
            }
        }
    }

    /**
     * A header press cancels editing. A right press on the header records the model column as
     * activeHeader with cellEvent 3. A modified press on the header switches temporarily to column
     * selection, and a press on the corner component to row selection. temporarySelection marks
     * the switch so resetTemporarySelection can undo it.
     */
    public void mousePressed(MouseEvent e) {
        if (pkg.trace)
            pkg.getTracer().write(this, "mousePressed", "Event: " + e.toString() + "\n  Path: " + this.getPath());

        startEditing = false;
        mousePressedFocus = peer.hasFocus();

        if (e.getSource() instanceof JTableHeader) {
            PJTable table = (PJTable) peer;
            if (table.isEditing())
                table.cancelCellEditing();

            if (SwingUtilities.isRightMouseButton(e)) {
                int column = columnModel.getColumnIndexAtX(e.getX());
                column = table.convertColumnIndexToModel(column);

                isModified = true;
                activeHeader = column;

                cellEvent = 3;
            }
            if (colConnectable == null &&
                selectionMode != ListSelectionModel.SINGLE_SELECTION) {
                // Select column
                if (e.getSource() != table.getCornerComponent()) {
                    if ((e.getModifiers() & InputEvent.SHIFT_MASK) != 0 ||
                        (e.getModifiers() & InputEvent.CTRL_MASK) != 0 ||
                        (e.getModifiers() & InputEvent.ALT_MASK) != 0) {
                        temporarySelection = true;   // set marker
                        if (table.getRowSelectionAllowed())
                            table.clearSelection();

                        table.setCellSelectionEnabled(false);
                        table.setColumnSelectionAllowed(true);
                        table.setRowSelectionAllowed(false);
                    }
                } else {
                    temporarySelection = true;   // set marker
                    table.setCellSelectionEnabled(false);
                    table.setColumnSelectionAllowed(false);
                    table.setRowSelectionAllowed(true);
                }
            }
            return;
        }

        // Alt-click selects cells within one column. With Shift the range runs from the currently
        // selected row to the clicked one, swapped so the start is smaller. For example, selected
        // row 7 with Alt+Shift on row 3 selects rows 3..7. Shift or Ctrl adds to the selection;
        // plain Alt replaces it.
        if (e.isAltDown() &&
            !SwingUtilities.isRightMouseButton(e)) {
            if (colConnectable == null) {
                // Select cells of a single column
                JTable table = (JTable) peer;

                int column = table.columnAtPoint(e.getPoint());
                int row = table.rowAtPoint(e.getPoint());
                int startRow = row;

                if (e.isShiftDown()) {
                    startRow = table.getSelectedRow();

                    if (startRow > row) {
                        int tmp = row;
                        row = startRow;
                        startRow = tmp;
                    }
                }
                if (column > -1 &&
                    row > -1) {
                    temporarySelection = true;   // set marker
                    table.setCellSelectionEnabled(true);
                    if (e.isShiftDown() ||
                        e.isControlDown()) {
                        table.addRowSelectionInterval(startRow, row);
                        table.addColumnSelectionInterval(column, column);
                    } else {
                        table.clearSelection();
                        table.setRowSelectionInterval(startRow, row);
                        table.setColumnSelectionInterval(column, column);
                    }
                }
            }
            return;
        }
        // Any ordinary press ends a temporary column or cell selection mode started by an earlier
        // modified click.
        resetTemporarySelection();   // reset marker

        // In connection mode cell presses go to the table's own connection handling.
        if (colConnectable != null &&
            !(e.getSource() instanceof JTableHeader)) {
            ((PJTable) peer).MousePressed(e);
        }

        consumeInputEvent(e);
    }

    /**
     * A right release records the cell as 1-based "row,modelColumn". Since rowAtPoint returns -1
     * below the last row, such a click is recorded with row "0". It then selects the cell (keeping
     * the selection if the cell is already part of it), marks cellEvent 5 or a header event, and
     * opens either the rule-driven popup or the system popup.
     */
    public void mouseReleased(MouseEvent e) {
        if (pkg.trace)
            pkg.getTracer().write(this, "mouseReleased", "Event: " + e.toString() + "\n  Path: " + this.getPath());

        if (consumeInputEvent(e))
            return;

        // for right mouse button we want to select that row
        if (SwingUtilities.isRightMouseButton(e)) {
            JTable table = (JTable) peer;

            int column = columnModel.getColumnIndexAtX(e.getX());
            int colModel = table.convertColumnIndexToModel(column);
            int row = table.rowAtPoint(e.getPoint());

            lastRightClickCell = String.valueOf(row + 1) +
                                 "," +
                                 String.valueOf(colModel + 1);
            lastRightClickColumn = column;

            if (!(e.getSource() instanceof JTableHeader)) {
                if (rightClickSelection) {
                    // Navigate to right clicked cell or if cell ist selected use current selection
                    try {
                        if (table.isCellSelected(row, column)) {
                            table.addRowSelectionInterval(row, row);
                            table.addColumnSelectionInterval(column, column);
                        } else {
                            table.setRowSelectionInterval(row, row);
                            table.setColumnSelectionInterval(column, column);
                        }
                    } catch (Exception iobe) {
                    }
                }

                // mark right click event, but not, if it is done on Corner Component
                if (e.getSource() != ((PJTable) table).getCornerComponent())
                    cellEvent = 5;
            } else {
                isTableHeaderEvent = true;
            }

            // The user popup rule runs only while the dialog is inside its do-state and never for
            // the corner component; outside that state nothing opens.
            if (isUserPopupMenu() &&
                PerformUtilities.rightMouseRule >= 0) {
                // User defined popup menu found, so lets work with the user event
                boolean allowEvents = getDialog().getInDo();
                if (e.getSource() != ((PJTable) table).getCornerComponent() &&
                    allowEvents) {
                    setMousePosition(e.getX(), e.getY());
                    handleBaseRule(PerformUtilities.rightMouseRule, true);
                }
            } else {
                // No user defined popup menu found
                if (e.getSource() != ((PJTable) table).getCornerComponent())
                    PerformUtilities.SystemPopupMenu.show(null, this, e.getX(), e.getY());
            }
            return;
        }

        // A header release after a drag stores the dragged widths as user widths, so later reloads
        // keep them.
        if (e.getSource() instanceof JTableHeader) {
            if (((PJTable) peer).isUserMouseDragged()) {
                // User resized columns manually with the mouse
                setUserColumnWidths();
            }
            ((PJTable) peer).setUserMouseDragged(false);
            return;
        }

        // In connection mode the table reports the connection touched, encoded for
        // setEventConnection; when a rule handles it, no sync handling follows.
        if (colConnectable != null) {
            setEventConnection(((PJTable) peer).MouseReleased(e));
            if (eventConnection != null) {
                if (handleRule())
                    return;
            }
        }

        // When the table had no focus at press time and a sync point is pending, the flag and
        // event are cleared and the parent is notified.
        if (!mousePressedFocus &&
            parent != null &&
            syncPoint) {
            syncPoint = false;
            cellEvent = 0;
            parent.syncPointNull();
        }
    }

    /**
     * A left click on the header first tries column selection via addRemoveSelectedColumns.
     * Otherwise it sorts by the clicked column, but only once the data is fully loaded
     * (refreshTableData 0) and column types exist. A double click triggers the sync point or
     * starts editing. A single click on an active checkbox or combo cell raises events 6 or 4, and
     * otherwise single-click editing may start.
     */
    public void mouseClicked(MouseEvent e) {
        int[] rowsSelected;

        if (pkg.trace)
            pkg.getTracer().write(this, "mouseClicked", "Event: " + e.toString() + "\n  Path: " + this.getPath());

        if (e.getSource() instanceof JTableHeader &&
            !SwingUtilities.isRightMouseButton(e)) {
            PJTable table = (PJTable) peer;
            int column = columnModel.getColumnIndexAtX(e.getX());
            boolean haveSelection = addRemoveSelectedColumns(column, e, table);

            if (!haveSelection &&
                e.getSource() != ((PJTable) table).getCornerComponent()) {

                if (column != -1 &&
                    refreshTableData == 0 &&
                    this.colType != null) {
                    // Sort Table

                    for (int i = 0; i < columnModel.getColumnCount(); i++) {
                        // All other columns are reset to ascending, so switching to a new column
                        // starts ascending there.
                        if (column == i)
                            continue;

                        ((PTableColumn) columnModel.getColumn(i)).setSortDirection(true);
                    }
                    table.allowEvents(false);
                    table.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                    int startline = 0;
                    int endline = internalList.size() - 1;

                    PTableColumn c = (PTableColumn) columnModel.getColumn(column);
                    int columnType = c.getColType();

                    int modelIndex = table.convertColumnIndexToModel(column);
                    int[] widths = PTableUtils.getColumnWidths(table);
                    int[] selColumns = table.getSelectedColumns();
                    boolean[] selRows = null;
                    try {
                        boolean ascendingSort = true;

                        // A column type of -1 keeps ascending. Otherwise the direction returned by
                        // setSortDirection(false) on the clicked column is used, so repeated
                        // clicks take it from the column.
                        if (columnType != -1) {
                            ascendingSort = c.setSortDirection(false).booleanValue();
                        }

                        selRows = getSelectedRows(table, false);

                        // After user edits the model is the current data, so it is sorted in
                        // place. Otherwise the internal lists are sorted and copied back.
                        // runSorter only reorders for types 0, 1, 2 and 101; any other type leaves
                        // the rows as they are.
                        if (isUserModified) {
                            sortTable(column, columnType, 0, ascendingSort);

                            table.revalidate();
                            table.repaint();
                            table.getTableHeader().revalidate();
                            table.getTableHeader().repaint();
                            JTable rowHeader = getRowHeader();
                            rowHeader.revalidate();
                            rowHeader.repaint();

                            table.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                            table.allowEvents(true);
                            return;
                        } else {
                            runSorter(internalList, internalRowHeaderList, selRows, startline, endline, modelIndex, columnType, ascendingSort);
                        }
                    } catch (Exception iobe) {
                        // If sorting throws, the whole table is cleared through setClear.
                        setClear();
                    }

                    // Set DataVector and save to internal structures
                    setDataVector(true);
                    table.getTableRowHeader().setDataVector((Vector)internalRowHeaderList.clone(),
                                                            corner,
                                                            2,
                                                            true,
                                                            false);
                    // The widths captured before sorting are restored, so a sort does not resize
                    // columns.
                    calcPreferredColumnWidth(widths);

                    // Restore the selection after the column sort
                    reselect(table, selRows, selColumns, modelIndex, startline);

                    rowsSelected = null;
                    table.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    table.allowEvents(true);
                }
                return;
            }
            return;
        }

        if (consumeInputEvent(e))
            return;

        // On a double click, a cell that is not user-editable (getUserCellEditable below 1, or no
        // cell under the mouse) hands control to the parent's sync point with cellEvent 0; an
        // editable cell opens the editor instead.
        if (e.getClickCount() >= 2) {
            JTable table = (JTable) peer;

            int isEditable = -1;
            int[] posBox = ((PJTable)table).getRowColAtXY(e.getX(), e.getY());
            if (posBox != null)
                isEditable = ((PJTable)table).getUserCellEditable(posBox[0], posBox[1]);

            if (isEditable < 1) {
                updateActiveLine();
                cellEvent = 0;
                parent.syncPoint(this);
            } else {
                startEditing();
            }
            return;
        }

        // A single click on a PUserCellRenderer cell that is not user-editable handles an active
        // checkbox (state 2: value toggled, event 6) or an active combo box (state 2: event 4) and
        // hands control to the parent.
        PJTable table = (PJTable) peer;
        int column = table.columnAtPoint(e.getPoint());
        int row = table.rowAtPoint(e.getPoint());
        if (row != -1 &&
            column != -1) {
            Object cell = table.getValueAt(row, column);
            if (cell != null &&
                cell instanceof PUserCellRenderer) {
                int isEditable = 0;
                int[] posBox = ((PJTable)table).getRowColAtXY(e.getX(), e.getY());
                if (posBox != null)
                    isEditable = ((PJTable)table).getUserCellEditable(posBox[0], posBox[1]);
                if (isEditable < 1) {
                    PUserCellRenderer renderer = (PUserCellRenderer) cell;
                    if (renderer.getCheckBox() == 2) {
                        // Checkbox
                        changeCheckBoxValue(posBox);
                        table.revalidate();
                        table.repaint();
                        updateActiveLine();

                        cellEvent = 6;
                        parent.syncPoint(this);
                        return;
                    }
                    if (renderer.getComboBox() == 2) {
                        // Combobox
                        updateActiveLine();

                        cellEvent = 4;
                        parent.syncPoint(this);
                        return;
                    }
                }
            }
        }

        if (isSingleClickEdit)
            startEditing();
    }

    /**
     * Restores the header cursor if it was left as the wait cursor from a sort once the dialog
     * allows events again.
     */
    public void mouseEntered(MouseEvent e) {
        if (e.getSource() instanceof JTableHeader) {
            JTableHeader tableHeader = ((PJTable)peer).getTableHeader();
            if (tableHeader.getCursor() == Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) &&
                ((EDialog)getDialog()).isAllowEvents())
                tableHeader.setCursor(Cursor.getDefaultCursor());
        }
    }

    public void mouseExited(MouseEvent e) {
    }

    /**
     * A left drag on the header means the user is resizing columns; the release stores the widths.
     */
    public void mouseDragged(MouseEvent e) {
        if (e.getSource() instanceof JTableHeader &&
            !SwingUtilities.isRightMouseButton(e)) {
            ((PJTable) peer).setUserMouseDragged(true);
            setUserColumnResize(true);
        }
    }

    public void mouseMoved(MouseEvent e) {
    }

    /**
     * Outside a do statement the work is deferred to eloq2swing, and skipped while user edits are
     * pending, because the reload would overwrite them. Inside one the columns are fitted right
     * away.
     */
    public void componentResized(ComponentEvent e) {
        if (parent != null &&
            !parent.getInDo()) {
            // Not in do statement
            if (!isUserModified) {
                componentResized = true;
                this.isModified = true;
            }
        } else {
            // In do statement
            ((PJTable) peer).resizeColumnsToFit();
        }
    }

    public void componentShown(ComponentEvent e) {}
    public void componentHidden(ComponentEvent e) {}
    public void componentMoved(ComponentEvent e) {}


    // DragSource Listener methods ***********************************************************
    public void dragEnter(DragSourceDragEvent dsde) {
        if (dropRule > 0)
            dragControl = null;
    }

    public void dragOver(DragSourceDragEvent dsde) {}


    public void dropActionChanged(DragSourceDragEvent dsde) {}
    public void dragExit(DragSourceEvent dse) {}

    /**
     * After a successful drop, the drag source's control path is stored. A component inside a file
     * chooser is replaced by its JFileChooser. The drop rule is activated on the parent only when
     * the source is another control, so dragging within this table raises no rule.
     */
    public void dragDropEnd(DragSourceDropEvent dsde) {
        if (dropRule > 0 &&
            dsde.getDropSuccess()) {
            Component comp = dsde.getDragSourceContext().getComponent();
            if (comp != null) {
                if (!(comp instanceof PIDragDropPeer)) {
                    // If we drag from a JFileChoosers file list, use the file chooser
                    JFileChooser fileChooser = PComponentUtils.getFileChooser(comp);
                    if (fileChooser != null)
                        comp = fileChooser;
                }

                if (comp instanceof PIDragDropPeer) {
                    dragControl = ((PIDragDropPeer) comp).getControlPath();
                    if (!dragControl.equals(this.getPath()))
                        parent.propagateRuleActivation(this.getPathFragment(), dropRule);
                }
            }
        }
    }

    // DragSource Listener methods ***********************************************************

    public int setter(SetMessage message, String attrname, ControlsManager cm) {
        int retCode = super.setter(message, attrname, cm);
        if (retCode != 8)
            return retCode;
        return GetSet_PTableBox.setter(message, this, attrname, cm);
    }

    public int getter(String attrName, GetResponseMessage response, ControlsManager cm) {
        int retCode = super.getter(attrName, response, cm);
        if (retCode != 8)
            return retCode;
        return GetSet_PTableBox.getter(attrName, this, response, cm);
    }

    public String getClassName() {
        return "tablebox";
    }

    /**
     * Returns the scroll pane, which is what gets laid out; peer holds the JTable itself.
     */
    public Component getPeer() {
        return sp;
    }

    /**
     * Counts the characters of getContent, separators and newlines included. Rows "a#b" and "c#d"
     * give "a#b\nc#d\n", which is 8.
     */
    public int getLength() {
        return getContent().length();
    }

    /**
     * StringTokenizer skips empty tokens, so blank lines in content add no rows. Rows are padded
     * to columnCount by getRowVector.
     */
    public void setContent(String content) {
        StringTokenizer st = new StringTokenizer(content, "\n");

        internalList.clear();
        while (st.hasMoreTokens()) {
            internalList.add(getRowVector(st.nextToken()));
        }
        refreshTableData = 2;
        this.isModified = true;
    }

    /**
     * Every row, including the last, is followed by "\n"; an empty table yields "".
     */
    public String getContent() {
        String s = "";

        int size = internalList.size();
        for (int i = 0; i < size; i++) {
            s = s + getRowString((Vector) internalList.get(i)) + "\n";
        }
        return s;
    }

    /**
     * Only 1 enables multiline; any other value disables it.
     */
    public void setMultiline(int multi) {
        if (multi == 1)
            multiline = true;
        else
            multiline = false;
        this.isModified = true;
    }

    public int getMultiline() {
        return multiline ? 1 : 0;
    }

    public void setTitle(String s) {
        title = s;
        borderIsModified = true;
        this.isModified = true;
    }

    public String getTitle() {
        return (title != null ? title : "");
    }

    /**
     * Counts internal rows, not rows visible in the viewport (getVisheight gives those).
     */
    public int getVheight() {
        return internalList.size();
    }

    public int getVwidth() {
        return columnCount;
    }

    /**
     * Takes a 0-based row. 0 is accepted even for an empty list; other values must be below the
     * row count, or 11 is returned and cy keeps its value.
     */
    public int setCy(int nr) {
        if (nr == 0 ||
            (nr >= 0 &&
             nr < internalList.size())) {
            cy = nr;
            return 0;
        }

        return 11;
    }

    public int getCy() {
        return cy;
    }

    /**
     * nr is 1-based, and -1 or 0 means the current row cy. The line is replaced by removal and
     * insertion at the same index. With 3 rows, setLine(s, 4) gives index 3: nothing is removed
     * and the row is appended. Anything further out makes add throw, which returns 11. The
     * row-header list is left unchanged.
     */
    public int setLine(String s, int nr) {
        if (nr == -1 ||
            nr == 0)
            nr = getCy();
        else
            nr--;

        try {
            try {
                if (nr >= 0 &&
                    nr < internalList.size())
                    internalList.remove(nr);
            } catch (IndexOutOfBoundsException iobe) {
                if (pkg.trace)
                    pkg.getTracer().write(this, "setLine(String, int)", iobe.toString());

                return 11;
            }
            internalList.add(nr, getRowVector(s));
            refreshTableData = 2;
        } catch (IndexOutOfBoundsException iobe) {
            if (pkg.trace)
                pkg.getTracer().write(this, "setLine", iobe.toString());

            return 11;
        }
        this.isModified = true;
        return 0;
    }

    /**
     * Returns the line[nr] from the table box
     */
    public String getLine(int nr) {
        // The index rule is the same as in setLine. An out-of-range line yields "" while cy is 0
        // and null otherwise.
        if (nr == -1 ||
            nr == 0)
            nr = getCy();
        else
            nr--;

        try {
            return getRowString((java.util.Vector) internalList.get(nr));
        } catch (Exception e) {
            return (getCy() == 0 ? "" : null);
        }
    }

    /**
     * A positive line pins the selection until eloq2swing applies it; 0 or less leaves the user's
     * selection tracked.
     */
    public void setActiveline(int nr) {
        activeLine = nr;
        if (activeLine > 0)
            fixUserSelection = true;
        this.isModified = true;
    }

    /**
     * Refreshes from the table first, unless a requested selection is still pending.
     */
    public int getActiveline() {
        updateActiveLine();
        return activeLine;
    }


    /**
     * Resets data, headers, column definitions, connections, sort and event flags. Level 1 with
     * refreshTableColumn makes the next pass rebuild the columns from scratch. Unlike setLclear,
     * the header and column count are dropped too.
     */
    public void setClear() {
        internalList.clear();
        internalHeaderList.clear();
        alignment = null;
        columnCount = 0;
        headerLines = 0;
        memHeaderLines = 0;
        refreshTableData = 1;
        colType = null;
        refreshHeaderData = false;
        refreshTableColumn = true;
        activeLine = 0;
        cy = 0;

        ((PJTable) peer).clearCellConnections();
        if (cellConnections != null) {
            cellConnections.clear();
            cellConnections = null;
            connectionIsModified = true;
        }
        internalRowHeaderList.clear();
        sort = null;
        corner = " ";
        showSortIcon = false;
        userModified = false;
        isTableHeaderEvent = false;

        setUserColumnResize(false);

        this.isModified = true;
    }

    /**
     * Each newline-separated line becomes a row plus a row-header entry, and an empty string adds
     * one blank row. Auto numbering counts after the row is added, so on an empty table "a#b\nc#d"
     * gets headers "1 " and "2 ". The level is only raised to 1, so a pending full refresh is
     * kept.
     */
    public void setAdd(String s) {
        StringTokenizer st = new StringTokenizer(s, "\n");

        if (st.countTokens() > 0)
            while (st.hasMoreTokens()) {
                internalList.addElement(getRowVector(st.nextToken()));
                internalRowHeaderList.addElement(getRowHeaderVector(" "));
            }
        else {
            internalList.addElement(getRowVector(""));
            internalRowHeaderList.addElement(getRowHeaderVector(" "));
        }
        if (refreshTableData < 2)
            refreshTableData = 1;
        this.isModified = true;
    }

    /**
     * Like setAdd but cells are trimmed; the blank-row case still uses the untrimmed splitter.
     */
    public void setTadd(String s) {
        StringTokenizer st = new StringTokenizer(s, "\n");

        if (st.countTokens() > 0)
            while (st.hasMoreTokens()) {
                internalList.addElement(getTrimmedRowVector(st.nextToken()));
                internalRowHeaderList.addElement(getRowHeaderVector(" "));
            }
        else {
            internalList.addElement(getRowVector(""));
            internalRowHeaderList.addElement(getRowHeaderVector(" "));
        }
        if (refreshTableData < 2)
            refreshTableData = 1;
        this.isModified = true;
    }

    /**
     * Takes a 0-based row. An invalid row clears any pending top item and returns 11.
     */
    public int setTopitem(int row) {
        this.isModified = true;
        if (row >= 0 &&
            row < internalList.size()) {
            topitem = row;
            return 0;
        } else {
            if (pkg.trace)
                pkg.getTracer().write(this, "setTopitem", "Invalid value=" + row + " listlength=");

            topitem = -1;
            return 11;
        }
    }

    /**
     * Searches rows in order, and cells left to right within each row, for the first cell whose
     * text equals val exactly, and makes that row the top item.
     */
    public int setTopitem(String val) {
        this.isModified = true;

        int nf = internalList.size();
        int row = -1;
        for (int i = 0; i < nf; i++) {
            Vector line = (Vector)internalList.get(i);
            int nc = line.size();
            for (int j = 0; j < nc; j++) {
                if (line.get(j).toString().equals(val)) {
                    row = i;
                    break;
                }
            }
            if (row >= 0)
                break;
        }

        if (row >= 0) {
            topitem = row;
            return 0;
        } else {
            if (pkg.trace)
                pkg.getTracer().write(this, "setTopitem", "Invalid value=" + val);

            topitem = -1;
            return 11;
        }
    }

    /**
     * nr is 1-based, and 0 or less means the current row. Inside the list the new row goes before
     * row nr and becomes current. For example, with 3 rows setIns(2, s) inserts at index 1 and cy
     * becomes 1, while setIns(9, s) appends and cy becomes 3. An auto row header gets the row
     * count, not the position, until setRenumber is used.
     */
    public void setIns(int nr, String s) {
        nr--;

        // If line is not set, assume current line
        if (nr < 0)
            nr = getCy();

        if (nr >= 0 &&
            nr < internalList.size()) {
            internalList.insertElementAt(getRowVector(s), nr);
            internalRowHeaderList.insertElementAt(getRowHeaderVector(" "), nr);
            setCy(nr);
        } else {
            internalList.addElement(getRowVector(s));
            internalRowHeaderList.addElement(getRowHeaderVector(" "));
            setCy(internalList.size() - 1);
        }

        refreshTableData = 2;
        this.isModified = true;
    }

    /**
     * Replaces a row in place (1-based, 0 or less means the current row); the row header is kept.
     * Out of range returns 11.
     */
    public int setRep(int nr, String s) {
        nr--;
        if (nr < 0)
            nr = getCy();

        if (nr >= 0 &&
            nr < internalList.size()) {
            internalList.setElementAt(getRowVector(s), nr);
            refreshTableData = 2;
            this.isModified = true;
            return 0;
        }

        return 11;
    }

    /**
     * Deletes n rows starting at the 1-based nr (0 or less means the current row); each removal
     * shifts the next row into nr. With auto numbering, headers above the removed number drop by
     * one before that header is removed. For example, deleting 2 rows from row 2 of 5 leaves the
     * headers 1, 2, 3. Reaching the end stops the loop quietly, and n of 0 or less deletes
     * nothing.
     */
    public void setDelln(int nr, int n) {
        nr--;
        if (nr < 0)
            nr = getCy();

        n--;
        if (n >= 0 &&
            nr >= 0) {
            while (n >= 0) {
                try {
                    internalList.remove(nr);
                    if (autoRowHeader)
                        decreaseRowHeaderNumbers(getRowHeaderNumber(nr));
                    internalRowHeaderList.remove(nr);
                    n--;
                } catch (Exception e) {
                    if (pkg.trace)
                        pkg.getTracer().write(this, "setDelln", e.toString());
                    break;
                }
            }
            refreshTableData = 2;
            this.isModified = true;
        }
    }

    /**
     * A diagnostic dump. Title, Hsb and Vsb are printed as fixed text, and every row is listed.
     */
    public String toString() {
        String s = super.toString();
        s = s + "\n    Length=" + getLength();
        s = s + "\n    Content=(not displayed)";
        s = s + "\n    Multiline=" + multiline;
        s = s + "\n    Border=" + border;
        s = s + "\n    Title=null";
        s = s + "\n    Hsb=1";
        s = s + "\n    Vsb=1";
        s = s + "\n    Vheight=" + getVheight();
        s = s + "\n    Vwidth=" + getVwidth();
        s = s + "\n    Cy=" + getCy();
        s = s + "\n    Line=" + getLine(-1);
        s = s + "\n    Activeline=" + activeLine;
        for (int i = 0; i < internalList.size(); i++)
            s = s + "\n    line[" + i + "]=" + internalList.get(i).toString();

        return s;
    }

    /**
     * Builds a fresh instance, so all listeners and the table exist, and copies the state onto it
     * through the public setters.
     */
    public Object clone() {
        if (pkg.trace)
            pkg.getTracer().write(this, "clone", "Path: " + this.getPath());

        PTableBox c = new PTableBox();

        cloneAttributes(c);

        return c;
    }

    /**
     * Copies state through the setters, so the copy gets its own pending refresh flags and updates
     * on its next pass. The header list goes before the rows, so the rows see the right column
     * count. Row Vectors are cloned by setInternalList, and the header and row-header lists by the
     * calls here.
     */
    protected void cloneAttributes(PTableBox c) {
        if (pkg.trace)
            pkg.getTracer().write(this, "cloneAttributes", "Path: " + this.getPath());

        super.cloneAttributes(c);

        c.setMultiline(getMultiline());
        c.setTitle(getTitle());
        c.setCy(getCy());
        c.setTopitem(topitem);
        c.setActiveline(getActiveline());
        c.setSep(getSep());
        c.setMultiselection(getMultiselection());
        c.setCellselection(getCellselection());

        if (internalHeaderList != null &&
            internalHeaderList.size() > 0)
            c.setHeaderList((Vector) internalHeaderList.clone());

        if (internalList != null &&
            internalList.size() > 0)
            c.setInternalList((Vector) internalList.clone());

        if (internalRowHeaderList != null &&
            internalRowHeaderList.size() > 0)
            c.setRowHeaderList((Vector) internalRowHeaderList.clone());

        if (alignment != null)
            c.setAlignment(getAlignment());

        c.setEqlook(getEqlook());
        if (colType != null)
            c.setColtype(getColtype());
        c.setGrid(getGrid());
        c.setPrefcolwidth(getPrefcolwidth());
        if (colWidth != null) {
            // Pixel widths are stored without the "*" that selects pixel mode in setColwidth, so
            // it is added again to keep the copy in pixel mode.
            if (isCharColwith)
                c.setColwidth(getColwidth());
            else
                c.setColwidth("*" + getColwidth());
        }
        c.setRefchar(getRefchar());
        c.setUserdel(getUserdel());
        c.setColeditable(getColeditable());
        c.setHeaderinvisible(getHeaderinvisible());
        c.setSorticon(getSorticon());
        c.setTitle(getTitle());
        c.setCorner(getCorner());
        c.setSingleclickedit(getSingleclickedit());
        c.setColbgc(getColBgc());
        c.setAlterrowbgc(getAlterRowBgc());
        c.setRightclickselection(getRightclickselection());
        c.setUsermodification(getUsermodification());
        c.setDroprule(getDroprule());
        c.setColreorder(getColreorder());
        c.setColsum(getColSum());
    }


    // Constructors (attributes must be initialized)
    public PTableBox() {
        super();

        // The default preferred-width column range is 0..99 (0-based first and last column).
        prefColWidth[0] = 0;
        prefColWidth[1] = 99;

        userDel = false;
        colEditable = null;
        colConnectable = null;
        cellConnections = null;
        eventConnection = null;
        cellEvent = 0;
        connectionColors = null;
        connectionIsModified = false;
        activeHeader = -1;
        cellsAdded = false;
        moveColumn = null;
        internalRowHeaderList = new Vector(); // to temporary save rowheader data
        equalColumnWidth = false;
        autoRowHeader = true;
        renumberRowHeader = false;
        sort = null;
        nextCellSelection = false;
        topcolumn = 0;
        fixUserSelection = false;
        searchParams = null;
        temporarySelection = false;
        headerInvisible = 0;
        sortIcon = 1;
        title = null;
        borderIsModified = false;
        corner = " ";
        showSortIcon = false;
        componentResized = false;
        startEditing = false;
        isSingleClickEdit = false;
        firstCharPressed = false;
        alternateRowBgc = null;
        colBgc = null;
        lastSelectedRows = null;
        lastRightClickCell = null;
        rightClickSelection = true;
        dragEnabled = true;
        userModification = true;
        lastRightClickColumn = -1;
        isUserModified = false;
        userModified = false;
        isTableHeaderEvent = false;
        isUserColumnResize = false;
        isCharColwith = true;
        userColWidth = null;
        dragControl = null;
        dropRule = 0;
        memScrollPaneBorder = null;
        columnModel = null;
        columnReorderAllowed = true;
        isColumnSumModified = false;
        columnSumEnabled = false;
        columnSum = 0;
        columnSumDec = 0;
        columnSumCol = -1;
        columnSumAttrs = null;

        PJTable table = new PJTable(this);
        // The rest of the class relies on this column model being a PDefaultTableColumnModel for
        // its model, view and internal index conversions.
        columnModel = (PDefaultTableColumnModel)table.getColumnModel();
        table.getTableHeader().addMouseListener(this);
        table.getTableHeader().addMouseMotionListener(this);
        table.setSelectionMode(selectionMode);
        sp = new EJScrollPane(table);

        table.addFocusListener(this);
        table.addKeyListener(this);
        // The table's mouse listener is this control, registered by postConstruction.
        table.addListSelectionListener(this);
        table.addComponentListener(this);
        // Every column uses the inner EditorComponent, so edit state, restoring the old value and
        // cellEvent 2 on Enter all come from it.
        table.setDefaultEditor(Object.class,
                               new PTableCellObjects.PDefaultCellEditor(new EditorComponent()));

        peer = table;
        setHeight(1);
        setSensitive(1);

        internalList = new Vector();
        internalHeaderList = new Vector(5);
        // Row height follows the data font and is set again whenever the fonts change.
        setRowHeight(table);

        Font f = PerformUtilities.getControlInitFont(new JLabel(), null);
        table.getTableHeader().setFont(f);
        setFont(PerformUtilities.getDataInitFont(null));
        table.getTableRowHeader().setFont(f);
        // The table starts in row-only selection, matching cellSelection being false.
        table.setCellSelectionEnabled(false);
        table.setColumnSelectionAllowed(false);
        table.setRowSelectionAllowed(true);
        columnModel.addColumnModelListener(this);
        ((PJTable) peer).getCornerComponent().addMouseListener(this);

        // Set Transferhandler for to be copied data
        PTransferUtils.setTableTransferHandler((PJTable) peer); // For Import
        // Registered so dragDropEnd can record drag sources and activate the drop rule.
        PTransferUtils.addDragSourceListener(this); // For Export
    }

    protected void finalize() throws Throwable {
        dispose();
    }

    /**
     * Runs once, guarded by isDisposed. It detaches every listener, swaps in empty models so the
     * table holds no data, lets the base class dispose, then empties and nulls the lists; every
     * list field is null afterwards.
     */
    public void dispose() {
        if (!isDisposed) {
            PJTable table = (PJTable) peer;
            table.getTableHeader().removeMouseListener(this);
            table.getTableHeader().removeMouseMotionListener(this);
            PTransferUtils.removeDragSourceListener(this); // For Export
            table.removeFocusListener(this);
            table.removeKeyListener(this);
            table.removeMouseListener(this);
            table.removeListSelectionListener(this);
            table.removeComponentListener(this);
            try {
                table.getColumnModel().removeColumnModelListener(this);
            } catch (Throwable e) {}
            try {
                ((PJTable) peer).getCornerComponent().removeMouseListener(this);
            } catch (Throwable e) {}

            table.setModel(new DefaultTableModel());  //to release all the data
            table.setColumnModel(new DefaultTableColumnModel());  //to release all columns
            table.removeEditor();
            PTransferUtils.delTransferHandler(table);
            table = null;
            columnModel = null;

            super.dispose();

            internalList.clear();
            internalList = null;
            internalHeaderList.clear();
            internalHeaderList = null;
            alignment = null;
            sp.removeAll();
            sp.setBorder(null);
            sp = null;

            sep = null;

            activeLines.clear();
            activeLines = null;
            colType = null;
            colWidth = null;
            prefColWidth = null;
            colEditable = null;
            if (cellConnections != null) {
                cellConnections.clear();
                cellConnections = null;
            }
            colConnectable = null;
            eventConnection = null;
            connectionColors = null;
            moveColumn = null;
            internalRowHeaderList.clear();
            internalRowHeaderList = null;
            sort = null;
            searchParams = null;
            title = null;
            corner = null;
            alternateRowBgc = null;
            colBgc = null;
            lastSelectedRows = null;
            lastRightClickCell = null;
            userColWidth = null;
            dragControl = null;
            memScrollPaneBorder = null;
            columnSumAttrs = null;
        }
    }

    /**
     * Vector of row Vectors, with one element per cell: a String, or a PUserCellRenderer once
     * formatting is applied. Setters change this list and eloq2swing copies it into the model.
     */
    protected Vector internalList = null; // List with the already filled data

    /**
     * Column header cells; their count sets columnCount.
     */
    protected Vector internalHeaderList = null; // header values (String or PUserCellRenderer)

    protected boolean refresh = false; // set with every cell change that waits for eloq2swing

    protected boolean multiline = true;

    protected int border = 1;

    /**
     * 1-based selected row; 0 means none.
     */
    protected int activeLine = 0;

    /**
     * 0-based current row, used as the default for line operations given 0 or a negative line.
     */
    protected int cy = 0;

    /**
     * 0-based row to scroll to the top on the next pass; -1 means none.
     */
    protected int topitem = -1;

    JScrollPane sp = null;

    /**
     * Cell separator used for splitting input and joining output, "#" by default.
     */
    protected String sep = "#";

    /*
      ListSelectionModel.SINGLE_SELECTION = 0
      ListSelectionModel.SINGLE_INTERVAL_SELECTION = 1
      ListSelectionModel.MULTIPLE_INTERVAL_SELECTION = 2
    */
    protected int selectionMode = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
    /**
     * 0 means nothing pending, 1 means append rows past the current model size, 2 means compare
     * every row. It starts at 1 so the first pass loads the data.
     */
    private int refreshTableData = 1;
    private boolean refreshHeaderData = false;
    /**
     * When true, the next reload recreates the columns from the model instead of updating their
     * attributes.
     */
    private boolean refreshTableColumn = true;

    protected int activeColumn = 0;

    /**
     * Selection requests from setActivelines: a Boolean or int[2] pairs of 1-based rows, applied
     * and emptied in eloq2swing.
     */
    protected Vector activeLines = new Vector();

    protected int cx = 0;

    protected Integer[] alignment = null;
    protected Integer[] colType = null;

    protected boolean cellSelection = false;

    /**
     * Set by the header, the first row, or setHeader(int); rows are padded to it.
     */
    private int columnCount = 0;
    //To set the initial number of columns without any content

    private int headerLines = 0;
    private int memHeaderLines = 0;
    protected boolean showGrid = true;

    protected boolean equalLook = false;

    protected Integer[] colWidth = null;

    protected char refChar = 'X';

    /**
     * Preferred-width column range, 0-based first and last column; Integer.MAX_VALUE means
     * open-ended.
     */
    protected int[] prefColWidth = new int[2];

    protected boolean userDel;
    protected Integer[] colEditable;
    protected Integer[] colConnectable;
    protected Vector cellConnections;
    private String eventConnection;
    /**
     * Event type for rules: 0 none, 2 Enter in the editor, 3 right click on a header, 4 combo
     * cell, 5 right click on a cell, 6 checkbox toggled; connection events take the number parsed
     * by setEventConnection.
     */
    private int cellEvent;
    private String connectionColors;
    private boolean connectionIsModified;
    /**
     * Model column of the last header right click, -1 when none; reset each pass.
     */
    private int activeHeader;
    private boolean cellsAdded;
    /**
     * Raw "from,to[,mode]" strings from setMovecolumn, used once in eloq2swing.
     */
    private String[] moveColumn;
    protected Vector internalRowHeaderList;
    protected boolean equalColumnWidth;
    protected boolean autoRowHeader;
    protected boolean renumberRowHeader;
    /**
     * One-time sort request: column index, column type code, direction (1 ascending) and whether
     * row headers move too.
     */
    protected int[] sort;
    protected boolean nextCellSelection;
    protected int topcolumn;
    private boolean fixUserSelection;
    protected Object[] searchParams;
    private boolean temporarySelection;
    protected int headerInvisible;
    /**
     * 0 to 2 is the applied icon style; a negative value is a pending style encoded as -(style+1).
     */
    protected int sortIcon;
    protected String title;
    private boolean borderIsModified;
    protected String corner;
    private boolean showSortIcon;
    private boolean componentResized;
    protected boolean startEditing;
    protected boolean isSingleClickEdit;
    private boolean firstCharPressed;
    protected Color[] alternateRowBgc;
    protected Color[] colBgc;
    private int[] lastSelectedRows;
    protected String lastRightClickCell;
    protected boolean rightClickSelection;
    protected boolean dragEnabled;
    protected boolean userModification;
    protected int lastRightClickColumn;
    protected boolean isUserModified;
    protected boolean userModified;
    private boolean isTableHeaderEvent;
    private boolean isUserColumnResize;
    protected boolean isCharColwith;
    protected Integer[] userColWidth;
    protected String dragControl;
    protected int dropRule;
    private Border memScrollPaneBorder;
    private PDefaultTableColumnModel columnModel;
    protected boolean columnReorderAllowed;
    protected boolean isColumnSumModified;
    private boolean columnSumEnabled;
    protected double columnSum;
    protected int columnSumDec;
    protected int columnSumCol;
    /**
     * [0] dotted path of the target text, [1] the resolved EStaticText, [2] text around the value.
     */
    protected Object[] columnSumAttrs;


    /**
     * Further attribute names for the table, each served by the matching setX/getX method below.
     */
    public final static String HEADER_ATTR_NAME = "header";
    public final static String SEP_ATTR_NAME = "sep";

    public final static String ACTIVELINES_ATTR_NAME = "activelines";
    public final static String ACTIVECOUNT_ATTR_NAME = "activecount";
    public final static String MULTISELECTION_ATTR_NAME = "multiselection";
    public final static String VISHEIGHT_ATTR_NAME = "visheight";
    public final static String ACTIVECOLUMN_ATTR_NAME = "activecolumn";
    public final static String CELL_ATTR_NAME = "cell";
    public final static String ALIGNMENT_ATTR_NAME = "alignment";
    public final static String CELLSELECTION_ATTR_NAME = "cellselection";
    public final static String ADDHEADER_ATTR_NAME = "addheader";
    public final static String LCLEAR_ATTR_NAME = "lclear";
    public final static String BCLEAR_ATTR_NAME = "bclear";
    public final static String GRID_ATTR_NAME = "grid";
    public final static String EQLOOK_ATTR_NAME = "eqlook";
    public final static String ROWMARK_ATTR_NAME = "rowmark";
    public final static String ISCELLMARK_ATTR_NAME = "iscellmark";
    public final static String CELLFGC_ATTR_NAME = "cellfgc";
    public final static String CELLBGC_ATTR_NAME = "cellbgc";
    public final static String COLTYPE_ATTR_NAME = "coltype";
    public final static String COLWIDTH_ATTR_NAME = "colwidth";
    public final static String REFCHAR_ATTR_NAME = "refchar";
    public final static String COLWIDTHPIX_ATTR_NAME = "colwidthpix";
    public final static String TADD_ATTR_NAME = "tadd";
    public final static String THEADER_ATTR_NAME = "theader";
    public final static String PREFCOLWIDTH_ATTR_NAME = "prefcolwidth";
    public final static String USERDEL_ATTR_NAME = "userdel";
    public final static String COLEDITABLE_ATTR_NAME = "coleditable";
    public final static String COLCONNECTABLE_ATTR_NAME = "colconnectable";
    public final static String CONNADD_ATTR_NAME = "addconn";
    public final static String CONNDEL_ATTR_NAME = "delconn";
    public final static String CONNCOUNT_ATTR_NAME = "conncount";
    public final static String CONNECTION_ATTR_NAME = "connection";
    public final static String CELLEVENT_ATTR_NAME = "cellevent";
    public final static String EVENTCELL_ATTR_NAME = "eventcell";
    public final static String CONNCOLORS_ATTR_NAME = "conncolors";
    public final static String ACTIVEHEADER_ATTR_NAME = "activeheader";
    public final static String ADDCELLS_ATTR_NAME = "addcells";
    public final static String MOVECOLUMN_ATTR_NAME = "movecolumn";
    public final static String AUTOROWHEADER_ATTR_NAME = "autorowheader";
    public final static String EQUALCOLW_ATTR_NAME = "equalcolw";
    public final static String RENUMBER_ATTR_NAME = "renumber";
    public final static String SORT_ATTR_NAME = "sort";
    public final static String NEXTSELECTION_ATTR_NAME = "nextselection";
    public final static String TOPCELL_ATTR_NAME = "topcell";
    public final static String ACTIVECELL_ATTR_NAME = "activecell";
    public final static String REP_ATTR_NAME = "rep";
    public final static String SEARCHINIT_ATTR_NAME = "searchinit";
    public final static String SEARCHNEXT_ATTR_NAME = "searchnext";
    public final static String HEADERINVISIBLE_ATTR_NAME = "headerinvisible";
    public final static String SORTICON_ATTR_NAME = "sorticon";
    public final static String UP_ATTR_NAME = "up";
    public final static String DOWN_ATTR_NAME = "down";
    public final static String CORNER_ATTR_NAME = "corner";
    public final static String ISACTIVELINE_ATTR_NAME = "isactiveline";
    public final static String CELLPROGESS_ATTR_NAME = "cellprogress";
    public final static String CELLEDITABLE_ATTR_NAME = "celleditable";
    public final static String STARTEDITING_ATTR_NAME = "startediting";
    public final static String SINGLECLICKEDIT_ATTR_NAME = "singleclickedit";
    public final static String ALTERROWBGC_ATTR_NAME = "alterrowbgc";
    public final static String COLBGC_ATTR_NAME = "colbgc";
    public final static String CELLCHECKBOX_ATTR_NAME = "cellcheckbox";
    public final static String RCLICKCELL_ATTR_NAME = "rclickcell";
    public final static String RCLICKACTIVE_ATTR_NAME = "rclickactive";
    public final static String DRAGENABLED_ATTR_NAME = "dragenabled";
    public final static String CELLTTT_ATTR_NAME = "cellttt";
    public final static String CELLICON_ATTR_NAME = "cellicon";
    public final static String USERMOD_ATTR_NAME = "usermod";
    public final static String USERMODIFIED_ATTR_NAME = "usermodified";
    public final static String DROPRULE_ATTR_NAME = "droprule";
    public final static String DRAGCONTROL_ATTR_NAME = "dragcontrol";
    public final static String CELLCOMBOBOX_ATTR_NAME = "cellcombobox";
    public final static String CELLUDATA_ATTR_NAME = "celludata";
    public final static String COLREORDER_ATTR_NAME = "colreorder";
    public final static String COLSUM_ATTR_NAME = "colsum";

    /**
     * When the separator changes and only headers exist, the header is run through setHeader
     * again, so its line count and refresh flags are recalculated.
     */
    public void setSep(String s) {
        if (!sep.equals(s)) {
            sep = s;
            // transform current list to rowlist
            if (internalHeaderList.size() > 0 &&
                internalList.size() == 0)
                setHeader(PString.join(internalHeaderList, sep));
        }
    }

    public String getSep() {
        return sep;
    }

    /**
     * A real newline marks a multiline header (state 1). A literal backslash-n (state 2) is first
     * turned into real newlines. "Name\\nFirst#Age" thus becomes two columns and a header of two
     * lines.
     */
    public void setHeader(String header) {
        int headerState = isMultilineHeader(header);
        if (headerState == 2)
            header = replaceLineFeed(header);
        setHeader(PString.split2Vector(header, sep), headerState);
    }

    public void setTheader(String header) {
        int headerState = isMultilineHeader(header);
        if (headerState == 2)
            header = replaceLineFeed(header);
        setHeader(PString.split2VectorAndTrimLight(header, sep), headerState);
    }

    /**
     * Sets the header from a Vector
     * @param newVal Vector
     * @param isMultiline int 1=Multiline, 2=Newline
     */
    protected void setHeader(Vector newVal, int isMultiline) {
        if (this.internalHeaderList.size() != 0 &&
            this.internalList.size() != 0) {
            int size = this.internalHeaderList.size();

            for (int i=0; i < size; i++) {
                if (i < newVal.size()) {
                    Object headerObj = this.internalHeaderList.get(i);
                    if (!(headerObj instanceof PUserCellRenderer))
                        this.internalHeaderList.set(i, newVal.get(i).toString());
                    else
                        ((PUserCellRenderer)headerObj).setText(newVal.get(i).toString());
                }
            }
            refreshHeaderData = true;
        } else {
            this.internalHeaderList = newVal;
        }
        this.columnCount = this.internalHeaderList.size();
        this.headerLines = getHeaderLineCount(this.internalHeaderList);

        // memHeaderLines is forced to 1, so a multiline header differs from it and makes
        // eloq2swing rebuild the header renderer.
        memHeaderLines = 1;
        setUserColumnResize(false);
        refreshTableData = 1;
        this.isModified = true;
    }

    /**
     * A real newline takes precedence over an escaped one.
     */
    private int isMultilineHeader(String s) {
        if (s.indexOf('\n') != -1)
            return 1; // Multiline

        if (s.indexOf("\\n") != -1)
            return 2; // Escaped newline

        return 0;
    }

    private String replaceLineFeed(String s) {
        return PString.join(PString.split(s, "\\n"), "\n");
    }

    /**
     * Returns the largest newline count plus one over all cells, at least 1. For example,
     * "A\nB\nC" gives 3.
     */
    private int getHeaderLineCount(Vector header) {
        int max = 1;
        for (int i=0; i < header.size(); i++) {
            max = Math.max(max, PString.countChars((String)header.get(i), '\n') + 1);
        }
        return max;
    }

    /**
     * Only takes effect before any columns are known; it creates n blank header cells.
     */
    public void setHeader(int nr_columns) {
        if (this.columnCount == 0 &&
            nr_columns > -1) {
            this.columnCount = nr_columns;
            setBlankHeader();
        }
    }

    public String getHeader() {
        return PString.join(internalHeaderList, sep);
    }

    /**
     * The first call sets the header. Later calls append one more line to each header cell, and
     * only while the table has no rows, raising headerLines by one.
     */
    public void setAddheader(String line) {
        if (internalHeaderList.size() == 0) {
            setHeader(line);
        } else {
            if (internalList.size() == 0 ||
                ((JTable)peer).getRowCount() == 0) {
                PString.split2VectorAddLine(internalHeaderList, line, sep, "\n");

                headerLines++;
                refreshHeaderData = true;
                refreshTableData = 1;
                this.isModified = true;
            }
        }
    }

    /* Sets the headerlist directly, used when cloning */
    public void setHeaderList(java.util.Vector vec) {
        this.internalHeaderList = vec;
        this.columnCount = this.internalHeaderList.size();
        refreshHeaderData = true;
        refreshTableData = 1;

        this.isModified = true;
    }

    /* Sets the internallist from a copy of the given lines, used when cloning */
    public void setInternalList(java.util.Vector vec) {
        int nr = vec.size();
        internalList = new Vector(nr);

        // Clone all the lines to a new internalList
        for (int i = 0; i < nr; i++)
            internalList.addElement(((Vector) vec.get(i)).clone());

        if (refreshTableData < 2)
            refreshTableData = 1;

        this.isModified = true;
    }

    /* Sets the rowheaderlist directly, used when cloning */
    public void setRowHeaderList(java.util.Vector vec) {
        internalRowHeaderList = vec;
        if (refreshTableData < 2)
            refreshTableData = 1;

        this.isModified = true;
    }

    /**
     * Only 1 allows multiple intervals; any other value selects single rows.
     */
    public void setMultiselection(int val) {
        if (val == 1)
            selectionMode = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
        else
            selectionMode = ListSelectionModel.SINGLE_SELECTION;
        this.isModified = true;
    }

    public int getMultiselection() {
        return (selectionMode == ListSelectionModel.MULTIPLE_INTERVAL_SELECTION ? 1 : 0);
    }

    public int getActivecount() {
        return ((JTable) peer).getSelectedRows().length;
    }

    /* ACTIVELINES_ATTR_NAME syntax is
     - <selectNr>  1 = select all rows, -1 = deselect all rows
     - <from>,<to> selects the rows from..to
     To remove a selection use negative values for from and to
     */
    public void setActivelines(String s) {
        int pos = s.indexOf(',');
        try {
            // Only one parameter means 'select all' or 'deselect all'
            if (pos == -1) {
                int selectAll = Integer.parseInt(s);
                if (selectAll == 1 ||
                    selectAll == -1) {
                    activeLines.clear(); // Mark rest of selection as invalid
                    activeLines.addElement(new Boolean(selectAll == 1));
                    fixUserSelection = true;
                    this.isModified = true;
                }
                return;
            } else {
                int[] activeline = new int[2];
                activeline[0] = Integer.parseInt(s.substring(0, pos));
                activeline[1] = Integer.parseInt(s.substring(pos + 1));
                if ((activeline[0] > 0 &&
                     activeline[1] > 0) ||
                    (activeline[0] < 0 &&
                     activeline[1] < 0))
                    // Add to vector (from/to)
                    activeLines.addElement(activeline);
            }
            fixUserSelection = true;
            this.isModified = true;
        } catch (Exception e) {}
    }

    /**
     * Returns the 1-based row of the nth selected row (n is 1-based). With selected indexes 2 and
     * 5, n = 2 gives 6; a missing n gives 0.
     */
    public int getActivelines(int nr_of_selection) {
        int[] activelines = ((JTable) peer).getSelectedRows();

        // the first selection is nr 1
        nr_of_selection--;
        try {
            return activelines[nr_of_selection] + 1;
        } catch (IndexOutOfBoundsException iobe) {}

        return 0;
    }

    /**
     * A positive column pins the selection like setActiveline.
     */
    public void setActivecolumn(int val) {
        activeColumn = val;

        if (activeColumn > 0)
            fixUserSelection = true;
        this.isModified = true;
    }

    public int getActivecolumn() {
        return activeColumn;
    }

    /**
     * Sets a cell value.
     * Row 0 refers to the column header, column 0 to the row header
     * @param row int Row number
     * @param col int Column Number
     * @param val String Value of the cell (at internal model)
     * @return int 0=valid set, 11=invalid data
     */
    public int setCell(int row, int col, String val) {
        java.util.Vector vec = null;

        // Parameters are 1-based
        row--;
        col--;

        try {
            if (row > -1 &&
                col > -1) {
                // Value is in main table
                vec = (Vector) internalList.get(row);
            } else if (col < 0) {
                // Value is in rowheader
                vec = (Vector) internalRowHeaderList.get(row);
                col = 0;
            } else {
                // Value is in columnheader
                vec = internalHeaderList;
                refreshHeaderData = true;
            }

            // get value of cell, maybe it is a PUserCellRenderer
            Object obj = vec.get(col);
            if (obj instanceof PUserCellRenderer) {
                ((PUserCellRenderer)obj).setText(val);
            } else {
                vec.setElementAt(val, col);
            }
        } catch (Exception e) {
            return 11;
        }

        refreshTableData = 2;
        refresh = true;
        this.isModified = true;
        return 0;
    }

    /**
     * Retrieves a cell.
     * Row 0 refers to the column header, column 0 to the row header
     * @param row int Row number
     * @param col int Column Number
     * @return String Value.toString() of the cell (at internal model)
     */
    public String getCell(int row, int col) {
        java.util.Vector vec = null;

        // Parameters are 1-based
        row--;
        col--;

        try {
            if (row > -1 &&
                col > -1) {
                // Value is in main table
                vec = (Vector) internalList.get(row);
            } else if (col == -1) {
                // Value is in rowheader
                vec = (Vector) internalRowHeaderList.get(row);
                col = 0;
            } else if (row == -1) {
                // Value is in columnheader
                vec = internalHeaderList;
            }

            return vec.elementAt(col).toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Retrieves the current selected cell
     * @return String Value of the cell followed by sep and row,column
     */
    public String getCell() {
        try {
            PJTable table = (PJTable) peer;
            int row = table.getSelectedRow();
            int col = table.getSelectedColumn(true);

            Vector vec = (Vector) (internalList.get(row));
            return vec.elementAt(col).toString() +
                   sep +
                   String.valueOf(row+1) +
                   "," +
                   String.valueOf(col+1);
        } catch (Exception e) {
            return null;
        }
    }

    public int getCx() {
        return cx;
    }

    /**
     * Appends one " " cell per column, so the header count matches columnCount.
     */
    private void setBlankHeader() {
        for (int i = 0; i < columnCount; i++)
            internalHeaderList.addElement(" ");

        headerLines = 1;
        memHeaderLines = 1;
        setUserColumnResize(false);
    }

    /**
     * The first row fixes columnCount when it is still unknown. Shorter rows are padded with " ",
     * and longer rows are kept as they are. With columnCount 3, "a#b" gives [a, b, " "].
     */
    private Vector getRowVector(String s) {
        Vector vec = PString.split2Vector(s, sep);

        if (columnCount == 0)
            columnCount = vec.size();
        if (vec.size() < columnCount)
            for (int j = vec.size(); j < columnCount; j++)
                vec.addElement(" ");

        return vec;
    }

    private Vector getTrimmedRowVector(String s) {
        Vector vec = PString.split2VectorAndTrim(s, sep);

        if (columnCount == 0)
            columnCount = vec.size();
        if (vec.size() < columnCount)
            for (int j = vec.size(); j < columnCount; j++)
                vec.addElement(" ");

        return vec;
    }

    /**
     * Auto numbering uses the row count at call time plus a space. Inserting into 3 rows therefore
     * gives "4 " whatever the position, until setRenumber numbers by position.
     */
    private Vector getRowHeaderVector(String s) {
        Vector vec = new Vector();

        if (autoRowHeader)
            vec.addElement(String.valueOf(internalList.size()) + " ");
        else
            vec.addElement(s);

        return vec;
    }

    private String getRowString(Vector vec) {
        return PString.join(vec, sep);
    }

    /**
     * Uses whole rows that fit in the viewport. The division is integer, so 95 pixels at 20 pixels
     * per row yields 4. A zero row height yields 1.
     */
    public int getVisheight() {
        int pixH = this.sp.getViewport().getVisibleRect().height;
        int h = ((JTable) peer).getRowHeight();
        return (h > 0 ? (int) Math.ceil(pixH / h) : 1);
    }

    /**
     Sets the column alignment. This should be called after setHeader().
      @param s Columns alignment, separated by sep.
      */
    public void setAlignment(String s) {
        // Applied through a column rebuild, since alignment is a column attribute.
        alignment = PString.split2Alignment(s, sep);
        refreshTableColumn = true;
        refreshTableData = 1;
        this.isModified = true;
    }

    public String getAlignment() {
        return PString.join(alignment, sep);
    }

    /**
     * Returns 2 when no alignment is set or the column has no entry.
     */
    public int getAlignment(int col_index) {
        try {
            if (alignment == null)
                return 2;
            return alignment[col_index].intValue();
        } catch (Exception e) {
            return 2;
        }
    }

    public void setCellselection(int val) {
        cellSelection = (val == 1);
        this.isModified = true;
    }

    public int getCellselection() {
        return cellSelection ? 1 : 0;
    }

    /** Clears the list. */
    public void setLclear() {
        internalList.clear();
        internalRowHeaderList.clear();
        refreshTableColumn = true;
        refreshTableData = 2;
        activeLine = 0;
        cy = 0;
        sort = null;
        userModified = false;
        isTableHeaderEvent = false;
        this.isModified = true;
    }

    /** Clears all empty lines of a list. */
    public void setBclear() {
        for (int i = internalList.size() - 1; i >= 0; i--) {
            if (PString.join((Vector) internalList.get(i), "").trim().length() == 0) {
                internalList.remove(i);
                internalRowHeaderList.remove(i);
            }
        }
        refreshTableData = 2;
        this.isModified = true;
    }

    /**
     * Does not raise isModified, so the grid changes on the next pass that something else
     * triggers; setEqlook, setColreorder, setUserdel and setSingleclickedit behave the same.
     */
    public void setGrid(int val) {
        showGrid = (val == 1);
    }

    public int getGrid() {
        return (showGrid ? 1 : 0);
    }

    public void setEqlook(int val) {
        equalLook = (val == 1);
    }

    public int getEqlook() {
        return (equalLook ? 1 : 0);
    }
    
    /**
     * Positive row and column are 1-based cells; negative means every row or column, and 0 means
     * the header row or the row-header column.
     */
    public int setCellfgc(int row, int col, String color) {
        return setCellColor(row, col, color, true);
    }
    
    public int setCellbgc(int row, int col, String color) {
        return setCellColor(row, col, color, false);
    }
    
    /**
     * Set Cell color
     * Negative values refer to all rows resp. columns, 0 to the header
     * @param row int Row number
     * @param col int Column Number
     * @param color String Colorstring
     * @param isForegroundMode Mode,  true=Foreground,  false=Background
     * @return int 0=valid set, 11=invalid data
     */
    private int setCellColor(int row, int col, String color, boolean isForegroundMode) {
        int startRow = row - 1;
        int endRow = row - 1;
        int startCol = col - 1;
        int endCol = col - 1;

        if (row < 0) {
            // All Rows
            startRow = 0;
            endRow = internalList.size() - 1;
        } else if (row == 0) {
            // Head
            startRow = -1;
            endRow = -1;
            refreshHeaderData = true;
        }

        if (col < 0) {
            // All Cols
            startCol = 0;
            endCol = (int)columnCount - 1;
        } else if (col == 0) {
            // Cross
            startCol = -1;
            endCol = -1;
        }

        Color c = null;
        if (color.trim().length() != 0)
            c = PerformUtilities.getColor(color);


        try {
            // Loop over all rows
            for (int i = startRow; i <= endRow; i++) {
                java.util.Vector vec = null;

                // A header row has index -1 and picks the header list; a row-header column (start
                // -1) picks that row's row-header Vector. Row 0 with column 0 thus reads row
                // header -1 and fails with 11.
                if (i >= 0 &&
                    startCol != -1) {
                    // Use main table
                    vec = (Vector) internalList.get(i);
                } else if (startCol < 0) {
                    // Use rowheader
                    vec = (Vector) internalRowHeaderList.get(i);
                } else {
                    // Use columnheader
                    vec = this.internalHeaderList;
                }

                // Loop over all columns
                for (int c_index = startCol; c_index <= endCol; c_index++) {
                    Object obj;

                    // get value of cell
                    if (c_index >= 0) {
                        // Use columns
                        obj = vec.get(c_index);
                    } else {
                        // Use Cross
                        obj = vec.get(0);
                    }

                    // If no PUserCellRenderer exists, lets create one
                    PUserCellRenderer cellRenderer;
                    if (obj instanceof PUserCellRenderer) {
                        cellRenderer = (PUserCellRenderer)obj;
                    } else {
                        cellRenderer = new PUserCellRenderer(obj.toString());
                        if (c_index >= 0) {
                            vec.setElementAt(cellRenderer, c_index);
                        } else {
                            vec.setElementAt(cellRenderer, 0);
                        }
                    }

                    // Set the color for cell value
                    if (isForegroundMode) {
                        // Foreground
                        cellRenderer.setFgc(c);
                    } else {
                        // Background
                        cellRenderer.setBgc(c);
                    }
                }
            }
        } catch (Exception e) {
            return 11;
        }

        refreshTableData = 2;
        refresh = true;
        this.isModified = true;
        return 0;
    }
    
    /**
     * Set editable cell
     * Negative values refer to all rows resp. columns, 0 to the header
     * @param row int Row number
     * @param col int Column Number
     * @param enable int Editable state of the cell
     * @return int 0=valid set, 11=invalid data
     */
    public int setCelleditable(int row, int col, int enable) {
        int startRow = row - 1;
        int endRow = row - 1;
        int startCol = col - 1;
        int endCol = col - 1;

        if (row < 0) {
            // All Rows
            startRow = 0;
            endRow = internalList.size() - 1;
        } else if (row == 0) {
            // Head
            startRow = -1;
            endRow = -1;
            refreshHeaderData = true;
        }

        if (col < 0) {
            // All Cols
            startCol = 0;
            endCol = (int)columnCount - 1;
        } else if (col == 0) {
            // Cross
            startCol = -1;
            endCol = -1;
        }

        if (colEditable == null)
            colEditable = new Integer[0];

        try {
            // Loop over all rows
            for (int i = startRow; i <= endRow; i++) {
                java.util.Vector vec = null;

                if (i >= 0 &&
                    startCol != -1) {
                    // Use main table
                    vec = (Vector) internalList.get(i);
                } else if (startCol < 0) {
                    // Use rowheader
                    vec = (Vector) internalRowHeaderList.get(i);
                } else {
                    // Use columnheader
                    vec = this.internalHeaderList;
                }

                // Loop over all columns
                for (int c_index = startCol; c_index <= endCol; c_index++) {
                    Object obj;

                    // get value of cell
                    if (c_index >= 0) {
                        // Use columns
                        obj = vec.get(c_index);
                    } else {
                        // Use Cross
                        obj = vec.get(0);
                    }

                    // If no PUserCellRenderer exists, lets create one
                    PUserCellRenderer cellRenderer;
                    if (obj instanceof PUserCellRenderer) {
                        cellRenderer = (PUserCellRenderer)obj;
                    } else {
                        cellRenderer = new PUserCellRenderer(obj.toString());
                        if (c_index >= 0) {
                            vec.setElementAt(cellRenderer, c_index);
                        } else {
                            vec.setElementAt(cellRenderer, 0);
                        }
                    }

                    // Set cell editable
                    cellRenderer.setEditable(enable);
                }
            }
        } catch (Exception e) {
            return 11;
        }

        refreshTableData = 2;
        refresh = true;
        this.isModified = true;
        return 0;
    }
    
    /**
     * Set ProgressBar value
     * Negative values refer to all rows resp. columns, 0 to the header
     * @param row int Row number
     * @param col int Column Number
     * @param progress String Progress value
     * @return int 0=valid set, 11=invalid data
     */
    public int setCellprogress(int row, int col, String progress) {
        int startRow = row - 1;
        int endRow = row - 1;
        int startCol = col - 1;
        int endCol = col - 1;

        if (row < 0) {
            // All Rows
            startRow = 0;
            endRow = internalList.size() - 1;
        } else if (row == 0) {
            // Head
            startRow = -1;
            endRow = -1;
            refreshHeaderData = true;
        }

        if (col < 0) {
            // All Cols
            startCol = 0;
            endCol = (int)columnCount - 1;
        } else if (col == 0) {
            // Cross
            startCol = -1;
            endCol = -1;
        }

        // The string reads "value,min,max,stringPainted", and blank entries leave that setting
        // unchanged. For example, "40,,200" sets the value to 40 and the maximum to 200. A
        // non-numeric entry aborts with 11 after earlier cells were changed.
        try {
            // Progress: Value,Minimum,Maximum,StringPainted
            String[] s = PString.split(progress, ",");
            int length = s.length;

            // Loop over all rows
            for (int i = startRow; i <= endRow; i++) {
                java.util.Vector vec = null;

                if (i >= 0 &&
                    startCol != -1) {
                    // Use main table
                    vec = (Vector) internalList.get(i);
                } else if (startCol < 0) {
                    // Use rowheader
                    vec = (Vector) internalRowHeaderList.get(i);
                } else {
                    // Use columnheader
                    vec = this.internalHeaderList;
                }

                // Loop over all columns
                for (int c_index = startCol; c_index <= endCol; c_index++) {
                    Object obj;

                    // get value of cell
                    if (c_index >= 0) {
                        // Use columns
                        obj = vec.get(c_index);
                    } else {
                        // Use Cross
                        obj = vec.get(0);
                    }

                    // If no PUserCellRenderer exists, lets create one
                    PUserCellRenderer cellRenderer;
                    if (obj instanceof PUserCellRenderer) {
                        cellRenderer = (PUserCellRenderer)obj;
                    } else {
                        cellRenderer = new PUserCellRenderer(obj.toString());
                        if (c_index >= 0) {
                            vec.setElementAt(cellRenderer, c_index);
                        } else {
                            vec.setElementAt(cellRenderer, 0);
                        }
                    }

                    for (int j=0; j < length; j++) {
                        if (s[j].trim().length() > 0) {
                            switch (j) {
                                case 0: cellRenderer.setProgress(Integer.parseInt(s[j])); break;
                                case 1: cellRenderer.setProgressMinimum(Integer.parseInt(s[j])); break;
                                case 2: cellRenderer.setProgressMaximum(Integer.parseInt(s[j])); break;
                                case 3: cellRenderer.setProgressStringPainted(Integer.parseInt(s[j])); break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            return 11;
        }

        refreshTableData = 2;
        refresh = true;
        this.isModified = true;
        return 0;
    }
    
    /**
     * Set CheckBox value
     * Negative values refer to all rows resp. columns, 0 to the header
     * @param row int Row number
     * @param col int Column Number
     * @param checkboxdata String Checkbox data
     * @return int 0=valid set, 11=invalid data
     */
    public int setCellcheckbox(int row, int col, String checkboxdata) {
        int startRow = row - 1;
        int endRow = row - 1;
        int startCol = col - 1;
        int endCol = col - 1;

        if (row < 0) {
            // All Rows
            startRow = 0;
            endRow = internalList.size() - 1;
        } else if (row == 0) {
            // Head
            startRow = -1;
            endRow = -1;
            refreshHeaderData = true;
        }

        if (col < 0) {
            // All Cols
            startCol = 0;
            endCol = (int)columnCount - 1;
        } else if (col == 0) {
            // Cross
            startCol = -1;
            endCol = -1;
        }

        // The parts, split by sep, are the checkbox state and its text, as in "1#Done"; blank
        // parts leave the setting unchanged.
        try {
            // Checkbox: isChecked,Text
            String[] s = PString.split(checkboxdata, sep);
            int length = s.length;

            // Loop over all rows
            for (int i = startRow; i <= endRow; i++) {
                java.util.Vector vec = null;

                if (i >= 0 &&
                    startCol != -1) {
                    // Use main table
                    vec = (Vector) internalList.get(i);
                } else if (startCol < 0) {
                    // Use rowheader
                    vec = (Vector) internalRowHeaderList.get(i);
                } else {
                    // Use columnheader
                    vec = this.internalHeaderList;
                }

                // Loop over all columns
                for (int c_index = startCol; c_index <= endCol; c_index++) {
                    Object obj;

                    // get value of cell
                    if (c_index >= 0) {
                        // Use columns
                        obj = vec.get(c_index);
                    } else {
                        // Use Cross
                        obj = vec.get(0);
                    }

                    // If no PUserCellRenderer exists, lets create one
                    PUserCellRenderer cellRenderer;
                    if (obj instanceof PUserCellRenderer) {
                        cellRenderer = (PUserCellRenderer)obj;
                    } else {
                        cellRenderer = new PUserCellRenderer(obj.toString());
                        if (c_index >= 0) {
                            vec.setElementAt(cellRenderer, c_index);
                        } else {
                            vec.setElementAt(cellRenderer, 0);
                        }
                    }

                    for (int j=0; j < length; j++) {
                        if (s[j].trim().length() > 0) {
                            switch (j) {
                                case 0: cellRenderer.setCheckBox(Integer.parseInt(s[j])); break;
                                case 1: cellRenderer.setCheckBoxText(s[j]); break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            return 11;
        }

        refreshTableData = 2;
        refresh = true;
        this.isModified = true;
        return 0;
    }
    
    /**
     * Set ComboBox value
     * Negative values refer to all rows resp. columns, 0 to the header
     * @param row int Row number
     * @param col int Column Number
     * @param comboboxdata String ComboBox data
     * @return int 0=valid set, 11=invalid data
     */
    public int setCellcombobox(int row, int col, String comboboxdata) {
        int startRow = row - 1;
        int endRow = row - 1;
        int startCol = col - 1;
        int endCol = col - 1;

        if (row < 0) {
            // All Rows
            startRow = 0;
            endRow = internalList.size() - 1;
        } else if (row == 0) {
            // Head
            startRow = -1;
            endRow = -1;
            refreshHeaderData = true;
        }

        if (col < 0) {
            // All Cols
            startCol = 0;
            endCol = (int)columnCount - 1;
        } else if (col == 0) {
            // Cross
            startCol = -1;
            endCol = -1;
        }

        // The parts, split by sep, are the combo state and the cell text; blank parts leave the
        // setting unchanged.
        try {
            // Combobox: isCombobox,Text
            String[] s = PString.split(comboboxdata, sep);
            int length = s.length;

            // Loop over all rows
            for (int i = startRow; i <= endRow; i++) {
                java.util.Vector vec = null;

                if (i >= 0 &&
                    startCol != -1) {
                    // Use main table
                    vec = (Vector) internalList.get(i);
                } else if (startCol < 0) {
                    // Use rowheader
                    vec = (Vector) internalRowHeaderList.get(i);
                } else {
                    // Use columnheader
                    vec = this.internalHeaderList;
                }

                // Loop over all columns
                for (int c_index = startCol; c_index <= endCol; c_index++) {
                    Object obj;

                    // get value of cell
                    if (c_index >= 0) {
                        // Use columns
                        obj = vec.get(c_index);
                    } else {
                        // Use Cross
                        obj = vec.get(0);
                    }

                    // If no PUserCellRenderer exists, lets create one
                    PUserCellRenderer cellRenderer;
                    if (obj instanceof PUserCellRenderer) {
                        cellRenderer = (PUserCellRenderer)obj;
                    } else {
                        cellRenderer = new PUserCellRenderer(obj.toString());
                        if (c_index >= 0) {
                            vec.setElementAt(cellRenderer, c_index);
                        } else {
                            vec.setElementAt(cellRenderer, 0);
                        }
                    }

                    for (int j=0; j < length; j++) {
                        if (s[j].trim().length() > 0) {
                            switch (j) {
                                case 0: cellRenderer.setComboBox(Integer.parseInt(s[j])); break;
                                case 1: cellRenderer.setText(s[j]); break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            return 11;
        }

        refreshTableData = 2;
        refresh = true;
        this.isModified = true;
        return 0;
    }
   
    /**
     * Set user data
     * Negative values refer to all rows resp. columns, 0 to the header
     * @param row int Row number
     * @param col int Column Number
     * @param udata String User data at cell
     * @return int 0=valid set, 11=invalid data
     */
    public int setCelludata(int row, int col, String udata) {
        int startRow = row - 1;
        int endRow = row - 1;
        int startCol = col - 1;
        int endCol = col - 1;

        if (row < 0) {
            // All Rows
            startRow = 0;
            endRow = internalList.size() - 1;
        } else if (row == 0) {
            // Head
            startRow = -1;
            endRow = -1;
            refreshHeaderData = true;
        }

        if (col < 0) {
            // All Cols
            startCol = 0;
            endCol = (int)columnCount - 1;
        } else if (col == 0) {
            // Cross
            startCol = -1;
            endCol = -1;
        }
        
        // Every addressed cell gets the same user data string; plain cells are wrapped in a
        // renderer first.
        try {
            // Loop over all rows
            for (int i = startRow; i <= endRow; i++) {
                java.util.Vector vec = null;

                if (i >= 0 &&
                    startCol != -1) {
                    // Use main table
                    vec = (Vector) internalList.get(i);
                } else if (startCol < 0) {
                    // Use rowheader
                    vec = (Vector) internalRowHeaderList.get(i);
                } else {
                    // Use columnheader
                    vec = this.internalHeaderList;
                }

                // Loop over all columns
                for (int c_index = startCol; c_index <= endCol; c_index++) {
                    Object obj;

                    // get value of cell
                    if (c_index >= 0) {
                        // Use columns
                        obj = vec.get(c_index);
                    } else {
                        // Use Cross
                        obj = vec.get(0);
                    }

                    // If no PUserCellRenderer exists, lets create one
                    PUserCellRenderer cellRenderer;
                    if (obj instanceof PUserCellRenderer) {
                        cellRenderer = (PUserCellRenderer)obj;
                    } else {
                        cellRenderer = new PUserCellRenderer(obj.toString());
                        if (c_index >= 0) {
                            vec.setElementAt(cellRenderer, c_index);
                        } else {
                            vec.setElementAt(cellRenderer, 0);
                        }
                    }
                    
                    // Set user data for cell value
                    cellRenderer.setUdata(udata);
                }
            }
        } catch (Exception e) {
            return 11;
        }

        refreshTableData = 2;
        refresh = true;
        this.isModified = true;
        return 0;
    }


    /**
     * Returns "" for a plain cell or a renderer without user data, and null for an address that
     * does not exist. Unlike the setters, it does not wrap plain cells.
     */
    public String getCelludata(int row, int col) {
        // Parameters are 1-based
        row--;
        col--;

        String udata = "";
        try {
            Vector vec = null;

            if (row >= 0 &&
                col >= 0) {
                // Value is in main table
                vec = (Vector) internalList.get(row);
            } else if (col < 0) {
                // Value is in rowheader
                vec = (Vector) internalRowHeaderList.get(row);
            } else {
                // Value is in columnheader
                vec = this.internalHeaderList;
            }

            // Get value of cell
            Object obj;
            if (col >= 0) {
                obj = vec.get(col);
            } else {
                obj = vec.get(0);
            }

            // If no PUserCellRenderer, lets return unset
            if (obj instanceof PUserCellRenderer) {
                PUserCellRenderer cellRenderer = (PUserCellRenderer)obj;
                udata = cellRenderer.getUdata();
                if (udata == null)
                    udata = "";
            }
        } catch (Exception e) {
            return null;
        }

        return udata;
    }

    /**
     * Set cell tooltiptext
     * Negative values refer to all rows resp. columns, 0 to the header
     * @param row int Row number
     * @param col int Column Number
     * @param ttt String Tooltiptext at cell
     * @return int 0=valid set, 11=invalid data
     */
    public int setCellttt(int row, int col, String ttt) {
        int startRow = row - 1;
        int endRow = row - 1;
        int startCol = col - 1;
        int endCol = col - 1;

        if (row < 0) {
            // All Rows
            startRow = 0;
            endRow = internalList.size() - 1;
        } else if (row == 0) {
            // Head
            startRow = -1;
            endRow = -1;
            refreshHeaderData = true;
        }

        if (col < 0) {
            // All Cols
            startCol = 0;
            endCol = (int)columnCount - 1;
        } else if (col == 0) {
            // Cross
            startCol = -1;
            endCol = -1;
        }
        
        // Ensures colEditable is non-null; existing column-editable settings are kept.
        if (colEditable == null)
            colEditable = new Integer[0];

        try {
            // A blank tooltip is stored as null, which removes the tooltip from the addressed
            // cells.
            if (ttt.trim().length() == 0)
                ttt = null;
            
            // Loop over all rows
            for (int i = startRow; i <= endRow; i++) {
                java.util.Vector vec = null;

                if (i >= 0 &&
                    startCol != -1) {
                    // Use main table
                    vec = (Vector) internalList.get(i);
                } else if (startCol < 0) {
                    // Use rowheader
                    vec = (Vector) internalRowHeaderList.get(i);
                } else {
                    // Use columnheader
                    vec = this.internalHeaderList;
                }

                // Loop over all columns
                for (int c_index = startCol; c_index <= endCol; c_index++) {
                    Object obj;

                    // get value of cell
                    if (c_index >= 0) {
                        // Use columns
                        obj = vec.get(c_index);
                    } else {
                        // Use Cross
                        obj = vec.get(0);
                    }

                    // If no PUserCellRenderer exists, lets create one
                    PUserCellRenderer cellRenderer;
                    if (obj instanceof PUserCellRenderer) {
                        cellRenderer = (PUserCellRenderer)obj;
                    } else {
                        cellRenderer = new PUserCellRenderer(obj.toString());
                        if (c_index >= 0) {
                            vec.setElementAt(cellRenderer, c_index);
                        } else {
                            vec.setElementAt(cellRenderer, 0);
                        }
                    }
                    
                    // Set tooltiptext for cell value
                    cellRenderer.setToolTipText(ttt);
                }
            }
        } catch (Exception e) {
            return 11;
        }

        refreshTableData = 2;
        refresh = true;
        this.isModified = true;
        return 0;
    }

    
    
    /**
     * Set cell icon
     * Negative values refer to all rows resp. columns, 0 to the header
     * @param row int Row number
     * @param col int Column Number
     * @param icon String Icon at cell
     * @return int 0=valid set, 11=invalid data
     */
    public int setCellicon(int row, int col, String icon) {
        int startRow = row - 1;
        int endRow = row - 1;
        int startCol = col - 1;
        int endCol = col - 1;

        if (row < 0) {
            // All Rows
            startRow = 0;
            endRow = internalList.size() - 1;
        } else if (row == 0) {
            // Head
            startRow = -1;
            endRow = -1;
            refreshHeaderData = true;
        }

        if (col < 0) {
            // All Cols
            startCol = 0;
            endCol = (int)columnCount - 1;
        } else if (col == 0) {
            // Cross
            startCol = -1;
            endCol = -1;
        }
        
        // A "uimanager:" prefix, in any case, names a UIManager icon key. Anything else is treated
        // as a URL after base expansion. A failed lookup leaves null, which removes the icon from
        // the addressed cells.
        Icon imageIcon = null;
        if (icon.toLowerCase().startsWith("uimanager:")) {
            try {
                icon = icon.substring(icon.indexOf(':') + 1).trim();
                imageIcon = UIManager.getIcon(icon);
            } catch (Exception e) {}
        } else {
            try {
                imageIcon = PerformUtilities.createImageIcon(new URL(expandBaseUrl(icon)));
            } catch (Exception e) {}
        }
        
        if (colEditable == null)
            colEditable = new Integer[0];

        try {
            // Loop over all rows
            for (int i = startRow; i <= endRow; i++) {
                java.util.Vector vec = null;

                if (i >= 0 &&
                    startCol != -1) {
                    // Use main table
                    vec = (Vector) internalList.get(i);
                } else if (startCol < 0) {
                    // Use rowheader
                    vec = (Vector) internalRowHeaderList.get(i);
                } else {
                    // Use columnheader
                    vec = this.internalHeaderList;
                }

                // Loop over all columns
                for (int c_index = startCol; c_index <= endCol; c_index++) {
                    Object obj;

                    // get value of cell
                    if (c_index >= 0) {
                        // Use columns
                        obj = vec.get(c_index);
                    } else {
                        // Use Cross
                        obj = vec.get(0);
                    }

                    // If no PUserCellRenderer exists, lets create one
                    PUserCellRenderer cellRenderer;
                    if (obj instanceof PUserCellRenderer) {
                        cellRenderer = (PUserCellRenderer)obj;
                    } else {
                        cellRenderer = new PUserCellRenderer(obj.toString());
                        if (c_index >= 0) {
                            vec.setElementAt(cellRenderer, c_index);
                        } else {
                            vec.setElementAt(cellRenderer, 0);
                        }
                    }
                    
                    // Set icon for cell value
                    cellRenderer.setIcon(imageIcon);
                }
            }
        } catch (Exception e) {
            return 11;
        }

        refreshTableData = 2;
        refresh = true;
        this.isModified = true;
        return 0;
    }
    
        
    /**
     * Set rowmark
     * @param row int Row number
     * @param value String color, optionally after an assignment 'name=color'
     * @return int 0=valid set, 11=invalid data
     */
    public int setRowmark(int row, String value) {
        // If row is empty, we choose current row
        if (row < 0)
            row = getCy() + 1;
        
        boolean isForegroundMode = true;
        int pos = value.indexOf('=');
        if (pos != -1) {
            // We have an assignment like 'name=Color'
            isForegroundMode = (value.indexOf("fgc") != -1);
            try {
                value = value.substring(pos + 1);
            } catch (Exception e) {
                return 11;
            }
        }
        
        if (isForegroundMode) {
            return setCellfgc(row, -1, value);
        } else {
            return setCellbgc(row, -1, value);
        }
    }

    
    /**
     * Check if cell is marked with a color
     * @param row  Row of table
     * @param col  Column of table
     * @return  -1: Row or Col is < 0 or failure, 0: False, 1: True
     */
    public int getIscellmark(int row, int col) {
        // Row 0 or column 0 addresses the headers like getCell. Only a renderer with a foreground
        // or background colour counts as marked.
        if (row < 0 ||
            col < 0)
            return -1;  // Function not allowed
        
        // Our parameters are only 1 based
        row--;
        col--;
        
        int result = 0;
        try {
            Vector vec = null;
            if (row > -1 &&
                col > -1) {
                // Value is in main table
                vec = (Vector) internalList.get(row);
            } else if (col == -1) {
                // Value is in rowheader
                vec = (Vector) internalRowHeaderList.get(row);
                col = 0;
            } else {
                // Value is in columnheader
                vec = this.internalHeaderList;
            }

            // get value of cell
            Object obj = vec.get(col);

            PUserCellRenderer cellRenderer;
            if (obj instanceof PUserCellRenderer) {
                cellRenderer = (PUserCellRenderer)obj;
                if (cellRenderer.getBgc() != null ||
                    cellRenderer.getFgc() != null)
                    result = 1;
            }
        } catch (Exception e) {
            result = -1;  // Failed
        }
        
        return result;
    }    


    /**
     * Sets the column types, separated by sep. This should be called after setHeader().
     * @param s Column types
     * @see #setHeader
     */
    public void setColtype(String s) {
        try {
            Float[] types = PString.split2Float(s, sep, -1f);
            int nr = types.length;

            colType = new Integer[nr];
            showSortIcon = false;

            for (int i = 0; i < nr; i++) {
                float tmp = types[i];

                int type = getInternalColType(tmp);

                colType[i] = new Integer(type);
                if (!showSortIcon) {
                    // For index columns (<=-20) we have to set sorticon
                    if (type <= -20)
                        type = (type + 20) * -1;

                    if (type >= 0)
                        showSortIcon = true;
                }
            }
            refreshTableColumn = true;
            refreshTableData = 1;
            this.isModified = true;
        } catch (Exception e) {
            colType = null;
        }
    }

    /**
     * Accepts the listed codes and maps 11 to 111; any other value becomes -1, which means
     * unsortable.
     */
    private int checkColType(int val) throws Exception {
        switch (val) {
            case -22:
            case -21:
            case -20:
            case -3:
            case -2:
            case -1:
            case 0:
            case 1:
            case 2:
            case 101:
            case 111:
                return val;

            // 1.1 is entered as 11
            case 11: return 111;

            default: return -1;
        }
    }

    /**
     * Turns internal codes back into their input form, so 101 and 111 print as "0.1" and "1.1".
     */
    private String getColType(Integer nr) throws Exception {
        switch (nr.intValue()) {
            case -22:
            case -21:
            case -20:
            case -3:
            case -2:
            case -1:
            case 0:
            case 1:
            case 2:
            case 11: return String.valueOf(nr);

            case 101: return "0.1";
            case 111: return "1.1";
        }

        return "-1";
    }

    /**
     * Whole numbers are checked as they are. Fractions map to 100 + f*10, truncated: 0.1 gives 101
     * and 1.1 gives 111, while 0.5 gives 105, which is not accepted, so it becomes -1.
     */
    private int getInternalColType(float col_type_float) throws Exception {
        int newNr;

        if (col_type_float == Math.round(col_type_float))
        // Integer Value
            newNr = checkColType((int) col_type_float);
        else {
            // Index Column
            int col_type = (int) (100 + col_type_float *10);
            newNr = checkColType(col_type);
        }
        return newNr;
    }

    /**
     * Joins the codes in input form with sep; when no types are set the failure is caught and ""
     * is returned.
     */
    public String getColtype() {
        try {
            StringBuilder s = new StringBuilder();
            int nr = colType.length;

            s.append(getColType(colType[0]));
            for (int i = 1; i < nr; i++) {
                s.append(sep + getColType(colType[i]));
            }
            return s.toString();
        } catch (Exception e) {}

        return "";
    }

    /**
     * Returns -1 when no types are set or the column has none.
     */
    public int getColType(int colnr) {
        try {
            if (colType == null)
                return -1;
            else
                return colType[colnr];
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Passes -1 to PString.split2Integer as the default for entries that are missing or invalid.
     */
    public void setColeditable(String s) {
        colEditable = PString.split2Integer(s, sep, -1);
        refreshTableColumn = true;
        refreshTableData = 1;
        this.isModified = true;
    }

    public String getColeditable() {
        return PString.join(colEditable, sep);
    }

    public int getColEditable(int colnr) {
        try {
            if (colEditable == null)
                return -1;
            else
                return colEditable[colnr];
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * A blank entry takes the control's background colour, so positions stay aligned with columns.
     */
    public void setColbgc(String s) {
        if (s == null)
            colBgc = null;
        else {
            String[] tmp = PString.split(s, sep);
            int count = tmp.length;

            colBgc = new Color[count];
            for (int i = count - 1; i >= 0; i--) {
                if (tmp[i].trim().length() > 0)
                    colBgc[i] = PerformUtilities.getColor(tmp[i]);
                else
                    // Set to default
                    colBgc[i] = bgc;
            }
        }
        refreshTableColumn = true;
        refreshTableData = 1;
        this.isModified = true;
    }

    public String getColbgc() {
        if (colBgc != null)
            return PString.joinColors(colBgc, sep);
        else
            return "";
    }

    /**
     * Returns null rather than "" when unset; cloneAttributes passes this on, so setColbgc(null)
     * leaves the copy without column colours.
     */
    public String getColBgc() {
        return ((colBgc != null) ? PString.joinColors(colBgc, sep) : null);
    }

    public Color getColBgc(int colnr) {
        try {
            return (colBgc == null ? null : colBgc[colnr]);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Two comma-separated colours; the first serves odd rows (getAlternateRowBgc(true)) and the
     * second even rows. A missing or blank entry takes the control's background.
     */
    public void setAlterrowbgc(String s) {
        if (s == null)
            alternateRowBgc = null;
        else {
            String[] tmp = PString.split(s, ",");
            int count = tmp.length;

            alternateRowBgc = new Color[2];

            if (tmp[0].trim().length() > 0)
                alternateRowBgc[0] = PerformUtilities.getColor(tmp[0]);
            else
                // Set to default
                alternateRowBgc[0] = bgc;

            if (count > 1) {
                if (tmp[1].trim().length() > 0)
                    alternateRowBgc[1] = PerformUtilities.getColor(tmp[1]);
                else
                    // Set to default
                    alternateRowBgc[1] = bgc;
            } else
                // Set to default
                alternateRowBgc[1] = bgc;
        }
        refreshTableColumn = true;
        refreshTableData = 1;
        this.isModified = true;
    }

    public String getAlterrowbgc() {
        if (alternateRowBgc != null)
            return PString.joinColors(alternateRowBgc, ",");
        else
            return "";
    }

    public String getAlterRowBgc() {
        return ((alternateRowBgc != null) ? PString.joinColors(alternateRowBgc, ",") : null);
    }

    public Color getAlternateRowBgc(boolean odd) {
        try {
            if (alternateRowBgc == null)
                return null;
            else
                return (odd ? alternateRowBgc[0] : alternateRowBgc[1]);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Non-blank column flags switch connection mode on and turn dragging off; blank input switches
     * it off and drag back on.
     */
    public void setColconnectable(String s) {
        if (s.trim().length() > 0) {
            colConnectable = PString.split2Integer(s, sep, 0);
            refreshTableColumn = true;
            refreshTableData = 1;
            dragEnabled = false;
        } else {
            colConnectable = null;
            dragEnabled = true;
        }

        connectionIsModified = true;
        this.isModified = true;
    }

    public String getColconnectable() {
        return PString.join(colConnectable, sep);
    }

    public int getColConnectable(int col) {
        try {
            if (colConnectable == null)
                return -1;
            else
                return colConnectable[col];
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The format is "r1,c1;r2,c2[;colour]" with 1-based cells stored 0-based, as in
     * "1,2;3,4;blue". The first call starts from the table's current connection list. eloq2swing
     * hands the list over once and clears it.
     */
    public int setConnadd(String s) {
        try {
            PJTable table = (PJTable) peer;
            String[] connection = PString.split(s, ";");
            Integer[] cell1 = PString.split2Integer(connection[0], ",", 0);
            Integer[] cell2 = PString.split2Integer(connection[1], ",", 0);

            if (cellConnections == null) {
                cellConnections = table.getCellConnections();
            }

            CellConnection connections = new CellConnection(table);
            connections.cell1 = new CellConnection.Cell(cell1[0].intValue() - 1, cell1[1].intValue() - 1);
            connections.cell2 = new CellConnection.Cell(cell2[0].intValue() - 1, cell2[1].intValue() - 1);
            if (connection.length > 2) {
                connections.color = PerformUtilities.getColor(connection[2]);
            }
            cellConnections.addElement(connections);

            this.isModified = true;
            connectionIsModified = true;
            return 0;
        } catch (Exception e) {
            return 11;
        }
    }

    /**
     * nr > 0 removes the nth connection (1-based); 0 or less removes all of them.
     */
    public int setConndel(int nr) {
        try {
            PJTable table = (PJTable) peer;
            if (cellConnections == null)
                cellConnections = table.getCellConnections();

            if (nr > 0)
                cellConnections.remove(nr - 1);
            else
                cellConnections.clear();

            this.isModified = true;
            connectionIsModified = true;
            return 0;
        } catch (Exception e) {
            return 11;
        }
    }

    public void setConncolors(String s) {
        connectionColors = s;

        connectionIsModified = true;
        this.isModified = true;
    }

    /**
     * Returns "r1,c1;r2,c2" in 1-based form without the colour, or null for an invalid number.
     */
    public String getConnection(int nr) {
        try {
            CellConnection connection = ((PJTable) peer).getCellConnection(nr - 1);
            return String.valueOf(connection.cell1.row + 1) +
                   "," + (connection.cell1.col + 1) + ";" + (connection.cell2.row + 1) +
                   "," + (connection.cell2.col + 1);
        } catch (Exception e) {
            return null;
        }
    }

    public int getConncount() {
        try {
            return ((PJTable) peer).getConnectionCount();
        } catch (Exception e) {
            return 0;
        }
    }

    public int getCellevent() {
        return cellEvent;
    }

    /**
     * The connection text comes first, then a header right click as its 1-based column, then the
     * selected cell. -1 becomes -2, so no selection gives "-1,-1"; selected row 2 with model
     * column 0 gives "3,1".
     */
    public String getEventcell() {
        if (eventConnection != null)
            return eventConnection;

        if (activeHeader >= 0)
            return String.valueOf(getActiveheader());

        PJTable table = (PJTable) peer;
        int row = table.getSelectedRow();
        int col = table.getSelectedColumn(true);

        if (row == -1)
            row = -2;
        if (col == -1)
            col = -2;

        return String.valueOf(row + 1) +
               "," +
               String.valueOf(col + 1);
    }

    /**
     * Splits "<event>#<cells>", setting cellEvent from the part before '#' and keeping the rest.
     * null resets the event to 0. Without a '#', the parse fails and the whole string is kept with
     * cellEvent unchanged.
     */
    protected void setEventConnection(String s) {
        try {
            eventConnection = s;
            if (eventConnection != null) {
                int pos = eventConnection.indexOf('#');
                cellEvent = Integer.parseInt(eventConnection.substring(0, pos));
                eventConnection = eventConnection.substring(pos + 1);
            } else
                cellEvent = 0;
        } catch (Exception e) {}
    }

    public void setCellevent(int event) {
        cellEvent = event;
    }

    public String getRightclickcell() {
        if (lastRightClickCell != null)
            return lastRightClickCell;
        else
            return "";
    }

    public int getLastRightClickColumn() {
        return lastRightClickColumn;
    }

    public void setRightclickselection(int val) {
        rightClickSelection = (val != 0);
    }

    public int getRightclickselection() {
        return rightClickSelection ? 1 : 0;
    }

    /**
     * Returns a 1-based header column; 0 means no header event in this cycle.
     */
    public int getActiveheader() {
        return activeHeader + 1;
    }

    /**
     * Add a RowHeader with Rownumbers yes/no
     * @param nr int 1=Show RowNumber
     * @return int
     */
    public int setAutorowheader(int nr) {
        if (internalList.size() > 0 ||
            internalHeaderList.size() > 0)
            return 11;

        this.autoRowHeader = (nr != 0);
        ((PJTable) peer).getTableRowHeader().setNumbered(autoRowHeader);
        return 0;
    }

    /**
     * If set to yes all columns get an equal width
     * @param nr int 1=Set equal
     * @return int
     */
    public int setEqualcolw(int nr) {
        if (internalList.size() > 0 ||
            internalHeaderList.size() > 0)
            return 11;

        this.equalColumnWidth = (nr == 1);
        return 0;
    }

    /**
     * The Rownumbering will be renewed. This flag is only checked if
     * the rownumbering is set on automatically.
     * @param nr int
     * @return int
     */
    public int setRenumber(int nr) {
        if (autoRowHeader) {
            renumberRowHeader = true;
            refreshTableData = 2;
            refreshTableColumn = true;
            this.isModified = true;
            return 0;
        }
        return 11;
    }
    
    /**
     * Returns the RowHeader if it is not numbered
     * @return JTable
     */
    public PJTableRowHeader getTableRowHeader() {
        PJTableRowHeader rowHeader = ((PJTable)peer).getTableRowHeader();
        
        return rowHeader.isNumbered() ? null : rowHeader;
    }

    /**
     * Searches the selected column (0 if none) from the row after the selection to the end, then
     * wraps to the top up to and including the selected row. With 10 rows and index 7 selected it
     * checks 8..9 and then 0..7. The first match is selected and scrolled into view.
     */
    protected void searchForFirstChar(int beginChar) {
        PJTable table = (PJTable) peer;
        int startRow = table.getSelectedRow() + 1;
        int endRow;
        int rowCount = table.getRowCount() - 1;
        int selectedRow = startRow - 1;

        if (startRow < 0 ||
            startRow > internalList.size() - 1)
            startRow = 0;

        endRow = rowCount;

        int col = table.getSelectedColumn();
        if (col < 0)
            col = 0;
        try {
            int nextRow = -1;
            for (int j=0; j < 2 && nextRow < 0; j++) {
                for (int i=startRow; i <= endRow; i++) {
                    String s = table.getValueAt(i, col).toString();
                    if (s.length() > 0 &&
                        s.substring(0, 1).toLowerCase().charAt(0) == beginChar) {
                        nextRow = i;
                        break;
                    }
                }

                startRow = 0;
                endRow = selectedRow;
            }

            if (nextRow >= 0) {
                table.setRowSelectionInterval(nextRow, nextRow);
                table.ensureIndexIsVisible(nextRow, col);
            }
        } catch (Exception e) {}
    }

    /**
     * Sorts the table once.
     * Format: column[,coltype[,direction[,rowheader]]]
     * direction: 1 ascending, 0 descending;
     * rowheader: 1 sorts the row header, too
     * @param s String
     */
    public void setSort(String s) {
        try {
            Float[] tmp = PString.split2Float(s, ",", -1);
            sort = new int[4];
            sort[0] = 0;
            sort[1] = 0;
            sort[2] = 1;
            sort[3] = 1;

            if (tmp.length > 0) {
                // Column to sort
                sort[0] = (int)tmp[0].intValue() - 1;
                if (sort[0] < 0)
                    sort[0] = 0;

                if (tmp.length > 1) {
                    int colType;
                    float tmpFloat = tmp[1].floatValue();

                    colType = getInternalColType(tmpFloat);
                    sort[1] = colType;

                    if (tmp.length > 2) {
                        // Sort direction
                        sort[2] = (int)tmp[2].intValue();
                        if (sort[2] < 0 ||
                            sort[2] > 1)
                            sort[2] = 1;

                        if (tmp.length > 3) {
                            // Sort via Rowheader
                            sort[3] = (int)tmp[3].intValue();
                            if (sort[3] < 0 ||
                                sort[3] > 1)
                                sort[3] = 1;
                        }
                    }
                }
            }
            refreshTableData = 2;
            this.isModified = true;
        } catch (Exception e) {
            sort = null;
        }
    }

    /**
     * Internal Method to sort a TableBox based on
     * the parameters got at setSort()
     */
    protected void sortTable() {
        try {
            int col = sort[0];
            int colType = sort[1];
            boolean ascOrder = (sort[2] == 1 ? true : false);

            if (sort[3] == 0)
                runSorter(internalList, null, null, 0, internalList.size() - 1, col, colType, ascOrder);
            else
                runSorter(internalList, internalRowHeaderList, null, 0, internalList.size() - 1, col, colType, ascOrder);
        } catch (Exception e) {}
        sort = null; // One time sort
    }

    /**
     * Sorts the model's own vectors from row to the end, used when the model holds user edits. The
     * clicked column gets the direction and the others are reset to ascending; widths and the
     * selection are restored afterwards.
     */
    public void sortTable(int col, int colType, int row, boolean asc) {
        try {
            PJTable table = (PJTable) peer;
            DefaultTableModel tableModel = (DefaultTableModel) table.getModel();
            DefaultTableModel rowHeaderModel = (DefaultTableModel) table.getTableRowHeader().getModel();
            PTableColumn c = (PTableColumn) columnModel.getColumn(col);

            // Only set sort direction for columns which have sorting capability
            if (c.getColType() != -1)
                c.setSortDirection(new Boolean(asc));

            for (int i = 0; i < columnModel.getColumnCount(); i++) {
                if (col == i)
                    continue;

                ((PTableColumn) columnModel.getColumn(i)).setSortDirection(true);
            }
            int[] widths = PTableUtils.getColumnWidths(table);
            int[] selColumns = table.getSelectedColumns();
            boolean[] selRows = getSelectedRows(table, true);
            int modelIndex = table.convertColumnIndexToModel(col);
            runSorter(tableModel.getDataVector(), rowHeaderModel.getDataVector(), selRows, row, tableModel.getDataVector().size() - 1, modelIndex, colType, asc);
            calcPreferredColumnWidth(widths);

            table.getSelectionModel().clearSelection();
            reselect(table, selRows, selColumns, modelIndex, row);
            table = null;
            selRows = null;
        } catch (Exception e) {}
    }

    public void setNextselection() {
        nextCellSelection = true;
        this.isModified = true;
    }

    /**
     * Accepts only 0 to 3; other values are ignored.
     */
    public void setHeaderinvisible(int val) {
        if (val >= 0 &&
            val <= 3) {
            headerInvisible = val;
            refreshTableData = 1;
            this.isModified = true;
        }
    }

    public int getHeaderinvisible() {
        return headerInvisible;
    }

    /**
     * Stores -(val+1) as a pending marker, so 0 is stored as -1 and still counts as a change;
     * eloq2swing and getSorticon decode it.
     */
    public void setSorticon(int val) {
        if (val >= 0 &&
            val <= 2) {
            sortIcon = (val + 1) * -1;
            refreshTableData = 1;
            refreshTableColumn = true;
            this.isModified = true;
        }
    }

    public int getSorticon() {
        return (sortIcon >= 0 ? sortIcon : Math.abs(sortIcon) - 1);
    }

    /**
     * An empty corner becomes a single space, matching the default.
     */
    public void setCorner(String s) {
        if (s.length() == 0)
            s = " ";

        corner = s;
        refreshTableData = 1;
        this.isModified = true;
    }

    public String getCorner() {
        return corner;
    }

    public boolean getShowSortIcon() {
        return showSortIcon;
    }

    /**
     * getSelectedRows returns indexes in ascending order.
     */
    public void cacheSelection() {
        lastSelectedRows = ((JTable) peer).getSelectedRows();
    }

    /**
     * The first cached row replaces the selection and the rest are added. An empty cache makes
     * index 0 throw, which drops the cache.
     */
    public void redoSelection() {
        try {
            JTable table = (JTable) peer;
            int count = lastSelectedRows.length;

            table.setRowSelectionInterval(lastSelectedRows[0], lastSelectedRows[0]);
            for (int i = 1; i < count; i++)
                table.addRowSelectionInterval(lastSelectedRows[i], lastSelectedRows[i]);
        } catch (Exception e) {
            lastSelectedRows = null;
        }
    }

    public boolean isCachedSelection() {
        int count = ((JTable) peer).getRowCount();
        int lastCount = (lastSelectedRows != null ? lastSelectedRows.length : 0);

        // The cache is only valid when its last and largest row still exists; otherwise it is
        // dropped.
        if (lastCount > 0 &&
            lastSelectedRows[lastCount - 1] < count)
            return true;

        lastSelectedRows = null;
        return false;
    }

    public void setUsermodification(int val) {
        userModification = (val == 1);
    }

    public int getUsermodification() {
        return (userModification ? 1 : 0);
    }

    public boolean isUserModification() {
        return userModification;
    }

    /**
     * Reloads the table from the internal data
     */
    public void setRedoTableData() {
        cancelCellEditing();
        refreshTableData = 2;
        refreshTableColumn = true;
        ((PJTable)peer).setUserColumnResize(false);
        this.isModified = true;

        // Force immediate refresh from model
        eloq2swing();
    }

    /**
     * Setting it clears isModified, so eloq2swing skips pending internal changes until swing2eloq
     * has copied the user edits back.
     */
    public void setIsUserModified(boolean b) {
        isUserModified = b;

        if (isUserModified) {
            setUserColumnResize(false);
            this.isModified = false;
        }
    }

    public boolean isUserModified() {
        return isUserModified;
    }

    /**
     * A read-once flag: reading 1 resets it.
     */
    public int getUsermodified() {
        int usermod = (userModified ? 1 : 0);
        if (usermod == 1)
            userModified = false;

        return usermod;
    }

    public JTable getRowHeader() {
        return ((PJTable) peer).getTableRowHeader();
    }

    public void cancelCellEditing() {
        PJTable table = (PJTable) peer;
        if (table.isEditing()) {
            table.cancelCellEditing();
        }
    }
    
    /**
     * A read-once flag set by a right click on the header.
     */
    public boolean isTableHeaderEvent() {
        if (isTableHeaderEvent) {
            isTableHeaderEvent = false;
            return true;
        }
        return false;
    }   
    
    /**
     * Leaving user-resize mode discards the stored user widths, so the configured widths apply
     * again.
     */
    public void setUserColumnResize(boolean b) {
        if (isUserColumnResize &&
            !b)
            userColWidth = null;
            
        isUserColumnResize = b;
    }
    
    /**
     * For each model column, finds its view column and stores its current width at the model index
     * in userColWidth. Type -3 columns are stored as 0. The array is sized from the column count
     * when first created.
     */
    public void setUserColumnWidths() {
        try {
            PJTable table = (PJTable)peer;
            
            if (userColWidth == null)
                userColWidth = new Integer[columnModel.getColumnCount()];

            PTableColumn column = null;
            int columns = columnModel.getColumnCount(false);
            for (int i=0; i < columns; i++) {
                int col = table.convertColumnIndexToView(i);
                try {
                    column = (PTableColumn)columnModel.getColumnByViewIndex(col);        
                } catch (Exception e) {
                    continue;
                }
                
                if (column.getColType() != -3) {
                    userColWidth[i] = new Integer(column.getWidth());
                    column.setColWidth(userColWidth[i].intValue());
                } else {
                    userColWidth[i] = new Integer(0);
                    column.setColWidth(userColWidth[i].intValue());
                }            
            }
            
            table = null;
            column = null;
        } catch (Exception e) {}
    }

    /**
     * Negative rules are ignored.
     */
    public void setDroprule(int rule) {
        if (rule >= 0) {
            dropRule = rule;
            this.isModified = true;
        }
    }
    
    public int getDroprule() {
        return dropRule;
    }
    
    public String getDragcontrol() {
        return (dragControl != null ? dragControl : "");
    }

    public void setColreorder(int reorder) {
        columnReorderAllowed = reorder != 0;
    }
    
    public int getColreorder() {
        return columnReorderAllowed ? 1 : 0;
    }
    
    /**
     * Sets the column sum and the StaticText to update
     * @param val String col[,decimals][|StaticText path[|prefix]]
     * @return int 0=ok, 11=failed
     */
    public int setColsum(String val) {
        try {
            resetColumnSum(false);
            
            if (val.length() == 0)
                // Reset
                return 0;
            
            String[] attrs = PString.split(val, "|");
            
            // Check for precision 'col[,precision]'
            int commapos = attrs[0].indexOf(',');
            if (commapos != -1) {
                columnSumDec = Integer.parseInt(attrs[0].substring(commapos + 1));

                // Must be positive
                if (columnSumDec < 0)
                    columnSumDec = 0;

                attrs[0] = attrs[0].substring(0, commapos);
            }
            // Number
            columnSumCol = Integer.parseInt(attrs[0]) - 1;
            
            if (attrs.length > 1) {
                // We have StaticText to show the value
                columnSumAttrs = new Object[3];
                columnSumAttrs[0] = attrs[1].trim().toLowerCase();
                columnSumAttrs[2] = "";
                if (attrs.length > 2) {
                    // Text around the value
                    columnSumAttrs[2] = attrs[2];
                }
            }
            
            isColumnSumModified = true;
            this.isModified = true;
            return 0;
        } catch (Exception e) {
            if (pkg.trace)
                pkg.getTracer().write(this, "setColsum", e.toString());
            
            resetColumnSum(true);
            
            return 11;
        }
    }
    
    /**
     * Retrieves the formatted column sum
     * @return String Column sum value
     */
    public String getColsum() {
        // Double.MIN_VALUE marks that no valid sum exists.
        if (columnSum != Double.MIN_VALUE)
            return PString.formatDouble2(columnSum, columnSumDec, true, Locale.ENGLISH);
        else 
            return "";
    }
    
    /**
     * Retrieves the column sum settings
     * @return String 
     */
    protected String getColSum() {
        if (columnSumCol >= 0) {
            StringBuilder result = new StringBuilder();
            result.append(columnSumCol + 1);
            if (columnSumDec > 0) {
                result.append("," + columnSumDec);
            }
            if (columnSumAttrs != null &&
                columnSumAttrs[0] != null) {
                result.append("|");
                result.append(columnSumAttrs[0]);
                if (columnSumAttrs[2] != null) {
                    result.append("|");
                    result.append(columnSumAttrs[2]);
                }
            }
            return result.toString();
        } else 
            return "";
    }
    
    /**
     * all=true stores Double.MIN_VALUE, which getColsum reports as no sum; false stores 0.
     */
    private void resetColumnSum(boolean all) {
        columnSumEnabled = false;
        columnSumAttrs = null;
        columnSum = (all ? Double.MIN_VALUE : 0);
        columnSumDec = 0;
        columnSumCol = -1;
    }
    
    /**
     * Single-line cell editor. It remembers the edited cell and its old value so focus loss or
     * forwarded keys can restore it. Enter marks the edit as kept with cellEvent 2, and document
     * changes raise updatedInDo for swing2eloq.
     */
    public class EditorComponent extends JTextField implements PIEJTextComponent, DocumentListener {
        private boolean keyEnter = false;
        private int row = -1;
        private int col = -1;
        private Object oldValue = null;
        protected boolean editing = false;

        protected Caret insertCaret = null;
        protected Caret overwriteCaret = null;

        public EditorComponent() {
            setDocument(new EditorDocument());
            getDocument().addDocumentListener(this);
            setBorder(null);

            insertCaret = getCaret();
            overwriteCaret = new POverwriteCaret();

            super.setCaret(PTextUtils.overwriteMode ? overwriteCaret : insertCaret);

            setBorder(null);
            setFocusTraversalKeysEnabled(false);
        }

        /**
         * A function key the parent claims, on release, ends editing, restores the old value and
         * forwards the key. Tab, Up, Page Up and Page Down are swallowed. Down on an active combo
         * cell (editable state 2) ends editing and raises event 4 with a rule. Enter and Escape
         * update the flags and then continue to normal handling.
         */
        public void processKeyEvent(KeyEvent e) {
            startEditing = false;

            if (e.getID() == KeyEvent.KEY_RELEASED &&
                parent != null &&
                parent.isSpecificFKey(e.getKeyCode(), e.getModifiers())) {
                // Event should be passed over to parent
                e.consume();
                PJTable table = (PJTable) peer;
                table.cancelCellEditing();
                int viewIndex = columnModel.modelIndexToViewIndex(col);
                table.setValueAt(oldValue, row, viewIndex);

                updateActiveLine();
                handleSpecificFKeys(e.getKeyCode(), e.getModifiers());
                return;
            }

            switch (e.getKeyCode()) {
                case KeyEvent.VK_TAB:
                    e.consume();
                    return;
                case KeyEvent.VK_ENTER:
                    keyEnter = true;
                    cellEvent = 2;
                    editing = false;
                    break;
                case KeyEvent.VK_ESCAPE:
                    cellEvent = 0;
                    editing = false;
                    break;
                case KeyEvent.VK_DOWN:
                    PJTable table = (PJTable) peer;
                    if (table.getUserCellEditable(row, col) == 2) {
                        editing = false;
                        table.cancelCellEditing();

                        // Event should be passed over to parent
                        int viewIndex = columnModel.modelIndexToViewIndex(col);
                        table.setValueAt(oldValue, row, viewIndex);
                        cellEvent = 4;
                        updateActiveLine();
                        handleRule();
                    }
                    e.consume();
                    return;
                case KeyEvent.VK_PAGE_UP:
                case KeyEvent.VK_PAGE_DOWN:
                case KeyEvent.VK_UP:
                    e.consume();
                    return;
            }

            // Insert or overwrite handling and key remapping apply only on press, before the text
            // field processes the key.
            if (e.getID() == KeyEvent.KEY_PRESSED) {
                PTextUtils.insertMode(this, e);
                PTextUtils.registerKeysForRemapping(e);
            }
            super.processKeyEvent(e);
        }

        /**
         * On gaining focus, the text is selected and the view row, model column and old internal
         * value are recorded. On losing focus, editing is cancelled and, unless Enter ended the
         * edit, the old value is written back. The focus colour is applied on gain and removed on
         * loss.
         */
        public void processFocusEvent(FocusEvent e) {
            PJTable table = (PJTable) peer;
            switch (e.getID()) {
                case FocusEvent.FOCUS_GAINED:
                    setCaretPosition(0);
                    selectAll();
                    keyEnter = false;
                    editing = true;
                    cellEvent = 0;
                    row = table.getSelectedRow();
                    col = table.getSelectedColumn(true);

                    try {
                        oldValue = ((Vector) internalList.get(row)).elementAt(col);
                    } catch (Exception ex) {}

                    // Change background in edit mode
                    if (PerformUtilities.textFieldFocusColor != null)
                        setBackground(PerformUtilities.textFieldFocusColor);
                    table.setEditMode(true);
                    break;
                case FocusEvent.FOCUS_LOST:
                    editing = false;
                    table.cancelCellEditing();
                    if (!keyEnter) {
                        // Restore value
                        try {
                            table.cancelCellEditing();
                            int viewIndex = columnModel.modelIndexToViewIndex(col);
                            // setValueAt takes a view column, so the stored model column is
                            // converted first.
                            table.setValueAt(oldValue, row, viewIndex);
                        } catch (Exception ex) {
                        }
                    }
                    if (PerformUtilities.textFieldFocusColor != null) {
                        if (bgc != null)
                            setBackground(bgc);
                        else
                            setBackground(PerformUtilities.getUIColor("Table.background"));
                    }
                    break;
            }
            super.processFocusEvent(e);
            if (e.getID() == FocusEvent.FOCUS_GAINED) {
                PTextUtils.checkAndChangeCaret(this);
            }
        }

        /**
         * A right release inside the editor ends editing, sends a synthetic Escape to the table,
         * and records the selected cell as the right-click cell. It then opens the rule or system
         * popup at the cell's corner instead of the mouse position.
         */
        public void processMouseEvent(MouseEvent e) {
            if (e.getID() == MouseEvent.MOUSE_RELEASED &&
                SwingUtilities.isRightMouseButton(e)) {
                // Event should be passed to Table
                PJTable table = (PJTable) peer;

                editing = false;
                table.cancelCellEditing();

                KeyEvent esc = new KeyEvent(table, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, '\u001b');
                table.dispatchEvent(esc); // emulate key press

                Rectangle cellRect = table.getCellRect(table.getSelectedRow(), table.getSelectedColumn(), false);
                int column = columnModel.getColumnIndexAtX(cellRect.x);
                int colModel = table.convertColumnIndexToModel(column);
                int row = table.rowAtPoint(cellRect.getLocation());

                lastRightClickCell = String.valueOf(row + 1) +
                                     "," +
                                     String.valueOf(colModel + 1);
                lastRightClickColumn = column;

                cellEvent = 5;
                if (isUserPopupMenu() &&
                    PerformUtilities.rightMouseRule >= 0) {
                    setMousePosition(cellRect.x, cellRect.y);
                    handleBaseRule(PerformUtilities.rightMouseRule, true);
                } else {
                    PerformUtilities.SystemPopupMenu.show(null, PTableBox.this, cellRect.x, cellRect.y);
                }
                e.consume();
                return;
            }
            super.processMouseEvent(e);
        }

        public void setEditing(boolean b) {
            editing = b;
        }

        public boolean isEditing() {
            return editing;
        }

        public Caret getInsertCaret() {
            return insertCaret;
        }

        public Caret getOverwriteCaret() {
            return overwriteCaret;
        }

        // DocumentListener Methods
        public void insertUpdate(DocumentEvent de) {
            updatedInDo = true;
        }

        public void removeUpdate(DocumentEvent de) {
            updatedInDo = true;
        }

        public void changedUpdate(DocumentEvent de) {
            updatedInDo = true;
        }
        // DocumentListener Methods End

        // Empty Methods
        public void resetUndoManager() {}
        public void removeUndoManager() {}
        public void addUndoManager() {}

        /**
         * Detaches itself from its document so the document keeps no reference to it.
         */
        protected void finalize() throws Throwable {
            oldValue = null;
            insertCaret = null;
            overwriteCaret = null;
            getDocument().removeDocumentListener(this);
        }

    }

    class EditorDocument extends PlainDocument {

        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
            // Inserted text is remapped first; the quote replacement only applies to inserts of
            // more than one character.
            str = PTextUtils.remapInsertedStrings(str);
            int len = str.length();
            if (PTextUtils.vkKeys[5] &&
                (len > 1) &&
                (str.indexOf('"') != -1)) {
                // Replace double quotes when several characters are inserted at once
                str = str.replace('"', '\'');
            }
            super.insertString(offs, str, a);
        }
    }

    /**
     * Row headers and the selection mask go to the same PSort call as the data. Codes outside
     * those listed leave the rows unchanged without error.
     */
    private void runSorter(Vector dataVector, Vector rowHeaderVector, boolean[] selRows, int startRow, int endRow, int col, int colType, boolean asc) throws Exception {
        // colType: 0 text, 1 number, 2 date, 101 text ignoring case
        switch (colType) {
            case 0:
                if (asc) {
                    PSort.sortTableLex(dataVector, rowHeaderVector, selRows, startRow, endRow, col);
                } else {
                    PSort.sortTableLexDes(dataVector, rowHeaderVector, selRows, startRow, endRow, col);
                }
                break;
            case 1:
                if (asc) {
                    PSort.sortTableNum(dataVector, rowHeaderVector, selRows, startRow, endRow, col);
                } else {
                    PSort.sortTableNumDes(dataVector, rowHeaderVector, selRows, startRow, endRow, col);
                }
                break;
            case 2:
                if (asc) {
                    PSort.sortTableDat(dataVector, rowHeaderVector, selRows, startRow, endRow, col);
                } else {
                    PSort.sortTableDatDes(dataVector, rowHeaderVector, selRows, startRow, endRow, col);
                }
                break;
            case 101:
                if (asc) {
                    PSort.sortTableLexIgnoreCase(dataVector, rowHeaderVector, selRows, startRow, endRow, col);
                } else {
                    PSort.sortTableLexDesIgnoreCase(dataVector, rowHeaderVector, selRows, startRow, endRow, col);
                }
                break;
        }
    }

    /**
     * Returns a mask with one flag per row: sized by the model rows when csf is true, by
     * internalList otherwise. It is null when nothing is selected or an index falls outside the
     * mask.
     */
    private boolean[] getSelectedRows(JTable table, boolean csf) {
        boolean[] selectedRows;

        try {
            if (table.getSelectionModel().getMinSelectionIndex() <= -1)
                selectedRows = null;
            else {
                int[] rows = table.getSelectedRows();
                int size = rows.length;

                // Allocate space for selection
                if (!csf)
                    selectedRows = new boolean[internalList.size()];
                else
                    selectedRows = new boolean[table.getRowCount()];

                for (int i = size - 1; i >= 0; i--)
                    selectedRows[rows[i]] = true;
            }
        } catch (java.lang.Throwable t) {
            selectedRows = null;
        }
        return selectedRows;
    }

    /**
     * Restores rows from the mask and re-adds the columns. Walking backwards leaves rowstart at
     * the lowest selected row, which is scrolled into view. Sorts that start below row 0 only
     * select the start row.
     */
    private void reselect(PJTable table, boolean[] selRows, int[] selCols, int col, int startRow) {
        // Selection is only valid for columns and rows after a column sort
        if (startRow == 0) {
            if (selRows != null) {
                try {
                    int rowstart = 0;
                    int colstart = 0;
                    for (int i = selRows.length - 1; i >= 0; i--) {
                        if (selRows[i] == true) {
                            rowstart = i; // Visible row position
                            table.addRowSelectionInterval(i, i);
                        }
                    }

                    // Change selection of columns
                    if (selCols != null) {
                        for (int i = selCols.length - 1; i >= 0; i--) {
                            int colnr = selCols[i];
                            table.addColumnSelectionInterval(colnr, colnr);
                        }
                    }

                    // Scroll to first selected row
                    table.ensureIndexIsVisible(rowstart, col);
                } catch (java.lang.Throwable t) {}
            }
        } else {
            try {
                table.setRowSelectionInterval(startRow, startRow);
            } catch (java.lang.Throwable t) {}
        }
    }

    /**
     * null computes widths from the content using the preferred column range and equal-width
     * setting; an array restores those widths exactly.
     */
    private void calcPreferredColumnWidth(int[] oldColWidth) {
        PJTable table = (PJTable) peer;

        try {
            if (oldColWidth == null) {
                PTableUtils.setColumnWidths(table, equalColumnWidth, prefColWidth[0], prefColWidth[1]);
                table.getTableRowHeader().setColumnWidth();
            } else
                PTableUtils.setColumnWidths(table, oldColWidth);
        } catch (Exception e) {}

        table = null;
    }

    /**
     * if useSortedLists is true, the internal Lists must be sorted!!
     */
    private void setDataVector(boolean useSortedLists) {
        // The model receives copies of both lists. Column attributes are reapplied when the column
        // count still matches and no rebuild is pending; otherwise columns are recreated.
        // useSortedLists true skips both, leaving the existing columns and their sort directions.
        PJTable table = (PJTable) peer;

        ((DefaultTableModel) table.getModel()).setDataVector((Vector) internalList.clone(), (Vector) internalHeaderList.clone());

        if (useSortedLists) {
            table = null;
            return;
        }

        // Set Datattributes to each column
        if (columnModel.getColumnCount(false) == internalHeaderList.size() &&
            !refreshTableColumn) {
            for (int i = 0; i < columnModel.getColumnCount(); i++) {
                PTableColumn column = (PTableColumn) columnModel.getColumnByModelIndex(i);
                column.setColType(getColType(i));
                column.setAlignment(getAlignment(i));
                column.setColEditable(getColEditable(i));
                column.setColConnectable(getColConnectable(i));
                column.setColWidth(getColWidth(i));
                column.setColBgc(getColBgc(i));
            }
        } else
            table.createDefaultColumnsFromModel(this);

        table = null;
    }

    /**
     * The corner selects the whole table. With a modifier, Alt selects just the clicked column. An
     * unselected column extends the range to it: columns 1..3 with 5 clicked select 1..5, and an
     * empty selection selects only the clicked column. A selected column truncates the selection
     * to end there. Returning true stops the header click from sorting.
     */
    public boolean addRemoveSelectedColumns(int column, MouseEvent e, PJTable table) {
        if (selectionMode != ListSelectionModel.SINGLE_SELECTION) {
            if (e.getSource() == table.getCornerComponent()) {
                // Corner component selects the whole table
                table.selectAll();
                return true;
            }

            if ((e.getModifiers() & InputEvent.SHIFT_MASK) != 0 ||
                (e.getModifiers() & InputEvent.CTRL_MASK) != 0 ||
                (e.getModifiers() & InputEvent.ALT_MASK) != 0) {

                boolean isSelected;
                int[] cols = table.getSelectedColumns();
                int columnCount = table.getColumnCount();
                int first = (cols.length > 0 ? cols[0] : -1);
                int last = (cols.length > 0 ? cols[cols.length - 1] : columnCount);

                isSelected = false;
                for (int i = 0; i < cols.length; i++) {
                    if (cols[i] == column) {
                        isSelected = true;
                        break;
                    }
                }

                try {
                    if ((e.getModifiers() & InputEvent.ALT_MASK) != 0) {
                        first = column;
                        last = column;
                    } else if (isSelected == false) {
                        if (column < first) {
                            first = column;
                        } else if (column > last) {
                            last = column;
                        } else if (first == -1) {
                            first = column;
                            last = column;
                        } else {
                            table.removeColumnSelectionInterval(column + 1, columnCount);
                            last = column;
                        }
                    } else {
                        table.removeColumnSelectionInterval(column + 1, columnCount);
                        last = column;
                        isSelected = false;
                    }

                    if (isSelected == false)
                        table.addColumnSelectionInterval(first, last);
                    else
                        table.removeColumnSelectionInterval(first, last);
                } catch (Exception exc) {}
                return true;
            }
        }
        return false;
    }

    /**
     * A leading "*" switches to pixel widths. 10 goes to PString.split2Integer as the default for
     * bad entries, and user-resized widths are discarded.
     */
    public void setColwidth(String s) {
        if (s.length() > 1 &&
            s.charAt(0) == '*') {
            isCharColwith = false;
            // Pixel widths meant
            s = s.substring(1);
        } else
            isCharColwith = true;

        colWidth = PString.split2Integer(s, sep, 10);
        refreshTableColumn = true;
        refreshTableData = 1;
        setUserColumnResize(false);
        this.isModified = true;
    }

    public String getColwidth() {
        return (colWidth != null ? PString.join(colWidth, sep) : "");
    }

    /**
     * User-resized widths win. Otherwise one configured value applies to every column, and several
     * values apply per column, converted by charToPixel. Any missing entry yields 0.
     */
    public int getColWidth(int col) {
        try {
            if (isUserColumnResize) {
                // Lets reset to user values
                return userColWidth[col].intValue();
            } else {
                if (colWidth == null)
                    return 0;
                else if (colWidth.length > 1)
                    return charToPixel(colWidth[col].intValue());
                else
                    return charToPixel(colWidth[0].intValue());
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public void setRefchar(String s) {
        if (s.length() > 0)
            refChar = s.charAt(0);
        this.isModified = true;
    }

    public String getRefchar() {
        return String.valueOf(refChar);
    }

    /**
     * In character mode the width is (chars + 2) times the width of refChar: 10 characters at 7
     * pixels give 84. Pixel mode returns the number unchanged, and values below 1 give 0.
     */
    protected int charToPixel(int chars) {
        if (chars < 1)
            chars = 0;
        else {
            if (isCharColwith) {
                JTable table = (JTable) this.peer;
                FontMetrics fm = table.getFontMetrics(table.getFont());

                chars = (chars + 2) * fm.charWidth(refChar);
            }
        }
        return chars;
    }

    /**
     * Reports the current pixel widths of all columns, joined by sep.
     */
    public String getColwidthpix() {
        int intCW[] = PTableUtils.getColumnWidths((JTable) peer);
        if (intCW != null) {
            int cols = intCW.length;
            Integer[] colWidth = new Integer[cols];
            for (int i = 0; i < cols; i++) {
                colWidth[i] = new Integer(intCW[i]);
            }
            return PString.join(colWidth, sep);
        }
        return "";
    }

    /**
     * "from,to" is 1-based and stored 0-based, so "2,5" gives 1..4; "*" as the upper bound means
     * no limit. A missing second part returns 11 after the lower bound was already stored.
     */
    public int setPrefcolwidth(String s) {
        try {
            String[] cols = PString.split(s, ",");
            prefColWidth[0] = Integer.parseInt(cols[0]) - 1;
            if (prefColWidth[0] < 0)
                prefColWidth[0] = 0;

            if (cols[1].charAt(0) != '*')
                prefColWidth[1] = Integer.parseInt(cols[1]) - 1;
            else
                prefColWidth[1] = Integer.MAX_VALUE;

            ((PJTable) peer).getTableRowHeader().setPrefColWidth(prefColWidth[0], prefColWidth[1]);
            return 0;
        } catch (Exception e) {}

        return 11;
    }

    public String getPrefcolwidth() {
        return String.valueOf(prefColWidth[0]) + "," + String.valueOf(prefColWidth[1]);
    }

    /**
     * Set focus marker to the marked cell
     */
    protected void focus2Selection() {
        JTable table = (JTable) peer;

        table.clearSelection();
        int lineSelection = table.getSelectionModel().getLeadSelectionIndex();
        int columnSelection = columnModel.getSelectionModel().getLeadSelectionIndex();

        if (lineSelection == -1)
            lineSelection = 0;
        if (columnSelection == -1)
            columnSelection = 0;

        try {
            table.setColumnSelectionInterval(columnSelection, columnSelection);
            table.setRowSelectionInterval(lineSelection, lineSelection);
        } catch (Exception e) {}
    }

    public void setUserdel(int val) {
        userDel = (val == 1);
    }

    public int getUserdel() {
        return (userDel ? 1 : 0);
    }

    public boolean isUserDelete() {
        return userDel;
    }

    /**
     * Removes rows from the highest index down, so lower indexes stay valid. The view row serves
     * as the internal index, and data, model, row-header list and row-header model lose the row
     * together.
     */
    public void userDeleteRows() {
        PJTable table = (PJTable) peer;
        PDefaultTableModel tableModel = (PDefaultTableModel) table.getModel();
        DefaultTableModel tableRowHeaderModel = (DefaultTableModel) table.getTableRowHeader().getModel();
        int[] rows = table.getSelectedRows();
        int nr = rows.length;

        for (int i = nr - 1; i >= 0; i--) {
            int rownr = rows[i];
            internalList.remove(rownr);
            tableModel.removeRow(rownr);
            internalRowHeaderList.remove(rownr);
            tableRowHeaderModel.removeRow(rownr);
        }
    }


    /**
     * Row 0 appends to the header. A row past the end creates a new row; without auto numbering,
     * the first value becomes its row header and is not added as a cell. For example, "R7#a#b" on
     * a new row gives header "R7" and cells a and b. checkTableData later evens out the row
     * lengths.
     */
    public int setAddcells(int row, String s) {
        try {
            int startCol = 0;
            String[] cols = PString.split(s, sep);
            Vector vec;

            if (row == 0)
                vec = this.internalHeaderList;
            else {
                if (row > internalList.size()) {
                    // Create new line
                    internalList.addElement(new java.util.Vector());
                    internalRowHeaderList.addElement(getRowHeaderVector(cols[0]));
                    // Because the value was used for the rowheader, we have to suppress it at the columnlist
                    if (!autoRowHeader)
                        startCol = 1;
                }
                row--;
                vec = (Vector) internalList.get(row);
            }

            if (cols.length == 1 &&
                startCol == 0)
                vec.addElement(cols[0]);
            else {
                // Add cells without rowheader
                for (int i = startCol; i < cols.length; i++) {
                    vec.addElement(cols[i]);
                }
            }

            if (refreshTableData < 2)
                refreshTableData = 1;
            cellsAdded = true;
            this.isModified = true;
            return 0;
        } catch (Exception e) {
            return 11;
        }
    }

    /**
     * Checks the completeness of the table data
     * <br> So all rows should have the same number of columns
     */
    protected void checkTableData() {
        cellsAdded = false;
        try {
            int columns;

            // First look at the headers
            if (columnCount == 0) {
                if (internalHeaderList.size() > 0)
                    columnCount = internalHeaderList.size();
                else if (internalList.size() > 0)
                    columnCount = ((Vector) internalList.get(0)).size();
            }
            int rows = internalList.size();
            for (int i = 0; i < rows; i++) {
                Vector vec = (Vector) internalList.get(i);
                columns = vec.size();
                if (columns != columnCount) {
                    if (columns > columnCount)
                        vec.setSize(columnCount);
                    else
                    // fill missing columns
                        for (int j = columns; j < columnCount; j++) {
                            vec.addElement(" ");
                        }
                }
            }
        } catch (Exception e) {}
    }

    public void setMovecolumn(String values) {
        try {
            String[] ai = PString.split(values, ",");
            if (ai.length > 1) {
                moveColumn = ai;
                this.isModified = true;
            }
        } catch (Exception e) {}
    }

    /**
     * Model positions are converted to view positions. Mode 'i' (the default) targets one column
     * before the destination and 'a' one after, clamped to the table. Any other letter moves onto
     * the destination itself.
     */
    protected void moveColumn(JTable table) {
        try {
            int fromCol = Integer.parseInt(moveColumn[0]) - 1;
            int toCol = Integer.parseInt(moveColumn[1]) - 1;
            char vz = 'i';

            if (moveColumn.length > 2)
                vz = moveColumn[2].charAt(0);
            fromCol = table.convertColumnIndexToView(fromCol);
            toCol = table.convertColumnIndexToView(toCol);
            if (vz == 'i') {
                toCol--;
                if (toCol < 0)
                    toCol = 0;
            } else if (vz == 'a') {
                toCol++;
                if (toCol > table.getColumnCount() - 1)
                    toCol = table.getColumnCount() - 1;
            }
            table.moveColumn(fromCol, toCol);
        } catch (Exception e) {}
    }

    /**
     * Takes 0-based "row,column", checked against the row and column counts; invalid input resets
     * both values and returns 11.
     */
    public int setTopcell(String value) {
        try {
            int pos = value.indexOf(',');

            topitem = Integer.parseInt(value.substring(0, pos));
            topcolumn = Integer.parseInt(value.substring(pos + 1));
            if (topitem >= 0 &&
                topitem < internalList.size() &&
                topcolumn >= 0 &&
                topcolumn < columnCount) {
                this.isModified = true;
                return 0;
            }
        } catch (Exception e) {}
        topitem = -1;
        topcolumn = 0;
        return 11;
    }

    /**
     * Takes 1-based "row,column". The internal column is converted to a view position, and the
     * selection is pinned until the next pass.
     */
    public int setActivecell(String value) {
        try {
            int pos = value.indexOf(',');

            int row = Integer.parseInt(value.substring(0, pos));
            int col = Integer.parseInt(value.substring(pos + 1));
            if (row > 0 &&
                row <= internalList.size() &&
                col > 0 &&
                col <= columnCount) {

                activeLine = row;
                activeColumn = columnModel.internalModelIndexToViewIndex(col - 1) + 1;
                fixUserSelection = true;
                this.isModified = true;
                return 0;
            }
        } catch (Exception e) {}

        return 11;
    }

    public String getActivecell() {
        return String.valueOf(getActiveline()) +
                "," +
                String.valueOf(getActivecolumn());
    }

    /**
     * Requests focus and pins the cell. Editing starts in eloq2swing if the table already has
     * focus, or in focusGained when focus arrives.
     */
    public int setStartediting(String value) {
        try {
            int pos = value.indexOf(',');

            int row = Integer.parseInt(value.substring(0, pos));
            int col = Integer.parseInt(value.substring(pos + 1));
            if (row > 0 &&
                row <= internalList.size() &&
                col > 0 &&
                col <= columnCount) {
                setFocus(1);

                startEditing = true;

                activeLine = row;
                activeColumn = columnModel.internalModelIndexToViewIndex(col - 1) + 1;
                fixUserSelection = true;
                this.isModified = true;
                return 0;
            }
        } catch (Exception e) {}

        return 11;
    }

    public void setSingleclickedit(int val) {
        isSingleClickEdit = (val == 1);
    }

    public int getSingleclickedit() {
        return isSingleClickEdit ? 1 : 0;
    }

    /**
     * rowcol is "row[,column[,caseSensitive]]", 1-based. Giving a column makes the search run down
     * that column; otherwise it runs across each row. caseSensitive 0 lowercases the search text.
     * For example, "1,2,0" starts at row 0, column 1, searching down that column without case.
     */
    public void setSearchinit(String rowcol, String searchString) {
        if (searchString.length() > 0) {
            int curRow = -1;
            int curCol = -1;
            boolean firstEleProp = true;

            // Split specific parameters
            if (rowcol.length() > 0) {
                try {
                    String[] s = PString.split(rowcol, ",");
                    curRow = Integer.parseInt(s[0]) - 1; // 0-based

                    if (s.length > 1) {
                        if (s[1].length() > 0)
                            curCol = Integer.parseInt(s[1]) - 1; // 0-based

                        if (s.length > 2) {
                            firstEleProp = (Integer.parseInt(s[2]) != 0);
                        }
                    }
                } catch (Exception e) {}
            }

            boolean firstColSearch = (curCol >= 0);

            if (curRow < 0)
                curRow = 0;
            if (curCol < 0)
                curCol = 0;

            searchParams = new Object[5];
            searchParams[0] = (firstEleProp ? searchString : searchString.toLowerCase());
            searchParams[1] = new Integer(curRow);
            searchParams[2] = new Integer(curCol);
            searchParams[3] = new Boolean(firstColSearch);
            searchParams[4] = new Boolean(firstEleProp);
        } else
            searchParams = null;
    }

    /**
     * Returns the 1-based "row,column" of the next match and moves the start just past it, so
     * repeated calls walk through all matches. "" means no match; null means no search was set up
     * or the cell access failed.
     */
    public String getSearchnext() {
        try {
            // [SEARCHSTRING , NEXT_SEARCH_ROW, NEXT_SEARCH_COL, BY_ROW, CASE_SENSITIVE]
            String searchString = (String) searchParams[0];
            int curRow = ((Integer) searchParams[1]).intValue();
            int curCol = ((Integer) searchParams[2]).intValue();
            boolean byRow = ((Boolean) searchParams[3]).booleanValue();
            boolean firstEleProp = ((Boolean) searchParams[4]).booleanValue();
            JTable table = (JTable) peer;

            int[] found = searchTable(table, searchString, curRow, curCol, byRow, firstEleProp);
            if (found == null)
                return "";
            else {
                int[] newRowCol = getNextRowCol(table, found[0], found[1], byRow);
                searchParams[1] = new Integer(newRowCol[0]);
                searchParams[2] = new Integer(newRowCol[1]);

                return String.valueOf(found[0] + 1) + "," + String.valueOf(found[1] + 1);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Checks the start cell itself, then steps until it finds a match or returns to the start,
     * where null means none. Coordinates are view positions.
     */
    private int[] searchTable(JTable table, String searchString, int i, int j, boolean byRow, boolean firstEleProp) throws Exception {
        int mode = 0; // 0... continue
        // 1... found
        // 2 ..not found
        Object savedObj = null;
        int[] rowcol = new int[2];
        rowcol[0] = i;
        rowcol[1] = j;

        if (getSearchString(table.getValueAt(rowcol[0], rowcol[1]), firstEleProp).indexOf(searchString) != -1)
            return rowcol;

        while (mode == 0) {
            rowcol = getNextRowCol(table, rowcol[0], rowcol[1], byRow);

            if (getSearchString(table.getValueAt(rowcol[0], rowcol[1]), firstEleProp).indexOf(searchString) != -1)
                mode = 1;
            else {
                if (rowcol[0] == i &&
                    rowcol[1] == j)
                    mode = 2;
            }
        }

        if (mode == 2)
            return null;
        return rowcol;
    }

    /**
     * Column-wise stepping wraps from the last column to the next row. For example, with 3 columns
     * and 2 rows, (1,2) becomes (0,0) after the row wraps. Row-wise stepping only changes the row,
     * so the search stays in its start column.
     */
    private int[] getNextRowCol(JTable table, int row, int col, boolean byRow) throws Exception {
        if (!byRow)
            col++;

        if (col >= table.getColumnCount()) {
            col = 0;
            row++;
        } else {
            if (byRow)
                row++;
        }

        if (row >= table.getRowCount())
            row = 0;

        int[] newRowCol = new int[2];
        newRowCol[0] = row;
        newRowCol[1] = col;
        return newRowCol;
    }

    private String getSearchString(Object value, boolean firstEleProp) throws Exception {
        return (firstEleProp ? value.toString() : value.toString().toLowerCase());
    }

    /**
     * Restores row-only selection, or cell selection when cellSelection is set.
     */
    public void resetTemporarySelection() {
        if (temporarySelection) {
            temporarySelection = false;
            if (!cellSelection) {
                ((JTable) peer).setColumnSelectionAllowed(false);
                ((JTable) peer).setRowSelectionAllowed(true);
            } else
                ((JTable) peer).setCellSelectionEnabled(true);
        }
    }

    public void setTemporarySelection() {
        temporarySelection = true;
    }

    /**
     * Takes "row[,1]", 1-based, and swaps the row with the one above; a second value of 1 swaps
     * the row headers too. setUp("3") swaps rows 2 and 3 and makes row 2 active. Row 1 or lower
     * returns 11.
     */
    public int setUp(String values) {
        // UpDown is only for internalList
        try {
            String[] ai = PString.split(values, ",");
            int row = Integer.parseInt(ai[0]);
            row--;// Convert to zero-based
            if (row <= 0)
                return 11;

            boolean hasHeader = false;
            if (ai.length > 1)
                hasHeader = (Integer.parseInt(ai[1]) == 1);

            Vector data = (Vector) internalList.set(row - 1, internalList.get(row));
            internalList.setElementAt(data, row);

            // Swap row headers, too
            if (hasHeader) {
                data = (Vector) internalRowHeaderList.set(row - 1, internalRowHeaderList.get(row));
                internalRowHeaderList.setElementAt(data, row);
            }

            activeLine = row;
            fixUserSelection = true;

            refreshTableData = 2;
            this.isModified = true;
            return 0;
        } catch (Exception e) {
            return 11;
        }
    }

    /**
     * setDown("2") swaps rows 2 and 3 and makes row 3 active. The last row returns 11, as does 0,
     * which fails on index -1.
     */
    public int setDown(String values) {
        // UpDown is only for internalList
        try {
            String[] ai = PString.split(values, ",");
            int row = Integer.parseInt(ai[0]);
            row--; // Convert to zero-based
            if (row >= (internalList.size() - 1))
                return 11;

            boolean hasHeader = false;
            if (ai.length > 1)
                hasHeader = (Integer.parseInt(ai[1]) == 1);

            Vector data = (Vector) internalList.set(row + 1, internalList.get(row));
            internalList.setElementAt(data, row);

            // Swap row headers, too
            if (hasHeader) {
                data = (Vector) internalRowHeaderList.set(row + 1, internalRowHeaderList.get(row));
                internalRowHeaderList.setElementAt(data, row);
            }

            activeLine = row + 2;
            fixUserSelection = true;

            refreshTableData = 2;
            this.isModified = true;
            return 0;
        } catch (Exception e) {
            return 11;
        }
    }

    public int getIsactiveline(int line) {
        try {
            return (((JTable) peer).isRowSelected(line - 1) ? 1 : 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns -1 when the row header is not a number.
     */
    private int getRowHeaderNumber(int nrToRemove) {
        try {
            Vector vec = (Vector) internalRowHeaderList.get(nrToRemove);
            String s = (String) vec.get(0);
            return Integer.parseInt(s.trim());
        } catch (Exception e) {}
        return -1;
    }

    /**
     * Headers numbered above the removed one drop by one. A non-numeric header ends the loop,
     * because the catch sits outside it.
     */
    private void decreaseRowHeaderNumbers(int nrToRemoveRowHeader) {
        try {
            int rowHeaderSize = internalRowHeaderList.size();
            for (int i = rowHeaderSize - 1; i >= 0; i--) {
                Vector vec = (Vector) internalRowHeaderList.get(i);
                int nr = Integer.parseInt(((String) vec.get(0)).trim());
                if (nr > nrToRemoveRowHeader)
                    vec.setElementAt(String.valueOf(nr - 1) + " ", 0);
            }
        } catch (Exception e) {}
    }

    /**
     * Numbers every row by position, giving "1 ", "2 " and so on.
     */
    private void renumberRowHeaderList() {
        try {
            if (autoRowHeader) {
                int rowHeaderSize = internalRowHeaderList.size();
                for (int i = rowHeaderSize - 1; i >= 0; i--) {
                    Vector vec = (Vector) internalRowHeaderList.get(i);
                    vec.setElementAt(String.valueOf(i + 1) + " ", 0);
                }
            }
        } catch (Exception e) {}
    }
    
    /**
     * Without focus, it only requests focus and returns null, so the first key press merely
     * focuses the table. The anchor cell is used, and its renderer must be a JCheckBox.
     */
    private int[] isCheckBoxCellRenderer() {
        JTable table = (JTable)peer;
        
        if (!table.hasFocus()) {
            // Set focus
            PComponentUtils.requestFocus(table);
            return null;
        }
        
        int rownr = table.getSelectionModel().getAnchorSelectionIndex();
        int colnr = columnModel.getSelectionModel().getAnchorSelectionIndex();
        
        if (rownr > -1 &&
            colnr > -1) {
            if (table.getCellRenderer(rownr, colnr) instanceof JCheckBox) {
                return new int[] {rownr, colnr};
            }
        }
        return null;
    }
    
    /**
     * Text starting with '0' becomes "1" and anything else "0"; empty text throws and nothing
     * changes.
     */
    private void changeCheckBoxValue(int[] rowcol) {
        try {
            JTable table = (JTable)peer;
            PUserCellRenderer renderer = (PUserCellRenderer)table.getValueAt(rowcol[0], rowcol[1]);
            // Toggle between 0 and 1
            String text = renderer.getText();
            text = (text.charAt(0) == '0' ? "1" : "0");           
            renderer.setText(text);
            table.setValueAt(renderer, rowcol[0], rowcol[1]);
        } catch (Exception e) {}
    }    
    
    private int[] isComboBoxCellRenderer() {
        JTable table = (JTable)peer;
        
        if (!table.hasFocus()) {
            // Set focus
            PComponentUtils.requestFocus(table);
            return null;
        }
        
        int rownr = table.getSelectionModel().getAnchorSelectionIndex();
        int colnr = columnModel.getSelectionModel().getAnchorSelectionIndex();
        
        if (rownr > -1 &&
            colnr > -1) {
            if (table.getCellRenderer(rownr, colnr) instanceof JComboBox) {
                return new int[] {rownr, colnr};
            }
        }
        return null;
    }    
    
    /**
     * Focus resets the first-character search and starts an edit still pending from
     * setStartediting.
     */
    public void focusGained(FocusEvent fe) {
        super.focusGained(fe);
        
        firstCharPressed = false;
        if (startEditing)
            startEditing();
    }
    
    /**
     * Without focus, it stops any running edit (returning if that is refused) and requests focus;
     * focusGained retries while startEditing is set. With focus, it edits the anchor cell,
     * selecting it first if nothing is selected, and moves focus into the editor.
     */
    private void startEditing() {
        JTable table = (JTable)peer;
        
        if (!table.hasFocus()) {
            CellEditor cellEditor = table.getCellEditor();
            if (cellEditor != null &&
                !cellEditor.stopCellEditing()) {
                return;
            }
            // Set focus
            PComponentUtils.requestFocus(table);
            return;
        }        
        
        int rownr = table.getSelectionModel().getAnchorSelectionIndex();
        int colnr = columnModel.getSelectionModel().getAnchorSelectionIndex();
        
        if (rownr > -1 &&
            colnr > -1) {
            DefaultCellEditor cellEditor = (DefaultCellEditor)table.getCellEditor(rownr, colnr);
            Component editorComponent = cellEditor.getComponent();
            if (editorComponent != null &&
                editorComponent instanceof EditorComponent)
                ((EditorComponent)editorComponent).setEditing(true);
            
            if (table.getSelectedRow() == -1) {
              table.addRowSelectionInterval(rownr, rownr);
              table.addColumnSelectionInterval(colnr, colnr);
            }
            table.editCellAt(rownr, colnr);
            if (editorComponent != null)
                PComponentUtils.requestFocus(editorComponent);
        }    
    }

    // TableColumnModelListener Methods *************************************************************
    public void columnAdded(TableColumnModelEvent e) 
    {
      // Every new column starts with preferred width 0; calcPreferredColumnWidth sets the real
      // widths afterwards.
      int column = e.getToIndex();

      // Reset the preferred width of newly added columns
      columnModel.getColumn(column).setPreferredWidth(0);
    }
    public void columnSelectionChanged(ListSelectionEvent e) {}
    public void columnRemoved(TableColumnModelEvent e) {}
    public void columnMarginChanged(ChangeEvent e) {}
    public void columnMoved(TableColumnModelEvent e) {} 

    /**
     * With equalLook, the header and row header follow the data text colour.
     */
    protected void setForeground(Color c)
    {
        super.setForeground(c);
        
        // Equal look changes fontcolor of tableheader
        if (equalLook) {
            ((JTable) peer).getTableHeader().setForeground(c);
            ((PJTable) peer).getTableRowHeader().setForeground(c);
        }    
      }    
    
    /**
     * With equalLook the headers and title use the data font exactly; otherwise they take its name
     * and size but keep the header's style. Row height and column widths are then recalculated for
     * the new font.
     */
    protected void setChildrenFont()
    {
        PJTable table = (PJTable) peer;
        JTableHeader header = table.getTableHeader();

        if (equalLook) {
            header.setFont(font);
            table.getTableRowHeader().setFont(font);
            Border aktBorder = sp.getBorder();

            if (aktBorder != null &&
                aktBorder instanceof TitledBorder) {
                TitledBorder tBord = (TitledBorder) aktBorder;
                aktBorder = null;

                tBord.setTitleFont(font);
                tBord = null;
            }
        } else {
            Font newFont = new Font(font.getName(), header.getFont().getStyle(), font.getSize());
            header.setFont(newFont);
            table.getTableRowHeader().setFont(newFont);

            Border aktBorder = sp.getBorder();
            if (aktBorder != null &&
                aktBorder instanceof TitledBorder) {
                TitledBorder tBord = (TitledBorder) aktBorder;
                tBord.setTitleFont(newFont);
                tBord = null;
                aktBorder = null;
            }
            newFont = null;
        }

        setRowHeight(table);
        header = null;
        calcPreferredColumnWidth(null);
        // Resize table to fit new font size
        ((PJTable) peer).resizeColumnsToFit();
    }

    private void setRowHeight(PJTable table) {
        // Row height is the font's line height, shared by data rows and row header so both stay
        // aligned.
        FontMetrics fm = peer.getFontMetrics(font);
        int rowHeight = fm.getHeight() + 0;

        table.setRowHeight(rowHeight);
        table.getTableRowHeader().setRowHeight(rowHeight);
    }

    /**
     * Recomputes widths from content and fits the columns to the new size.
     */
    protected void resizeControl(boolean fromBorder) {
        calcPreferredColumnWidth(null);
        // Resize table to fit new width
        ((PJTable) peer).resizeColumnsToFit();
    }
}
