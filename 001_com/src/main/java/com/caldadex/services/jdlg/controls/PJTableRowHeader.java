/*
 * Builds a one-column, non-editable table that sits beside a PJTable as its row header and shares
 * that table's selection model, so selecting a row in either one highlights it in both. Callers
 * fill it through setDataVector, which either replaces the model data or patches it row by row,
 * and can size the column with setColumnWidth. That method measures either the row count text
 * (numbered mode) or the header plus a range of rows. The measured width becomes the upper limit
 * that mouseDragged enforces when the user drags the header edge, and initialWidth is the lower
 * limit.
 */
package com.caldadex.services.jdlg.controls;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class PJTableRowHeader
    extends JTable implements MouseMotionListener, MouseListener
{
    // cell renderer for the row header cells and the header cell
    public class RowHeaderRenderer
        extends JToggleButton
        implements TableCellRenderer
    {
        /**
         * Copies the given table's header colors and font at construction;
         * getTableCellRendererComponent refreshes them from mainTable's header on each call, so
         * this only sets the starting look.
         */
        public RowHeaderRenderer(JTable table)
        {
            JTableHeader header = table.getTableHeader();

            setOpaque(true);
            if (header != null)
            {
                setForeground(header.getForeground());
                setBackground(header.getBackground());
                setFont(header.getFont());
            }
            setBorder(UIManager.getBorder("TableHeader.cellBorder"));
            setHorizontalAlignment(SwingConstants.RIGHT);
        }

        public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column)
        {
            // A cell value that is a PUserCellRenderer can override the background and foreground
            // separately, and each null color falls back to the main table's header color.
            JTableHeader header = mainTable.getTableHeader();

            if (header != null)
            {
                PUserCellRenderer c = null;
                if (value instanceof PUserCellRenderer)
                    c = (PUserCellRenderer)value;

                if (c == null)
                {
                    setBackground(header.getBackground());
                    setForeground(header.getForeground());
                }
                else
                {
                    if (c.getBgc() == null)
                        setBackground(header.getBackground());
                    else
                        setBackground(c.getBgc());

                    if (c.getFgc() == null)
                        setForeground(header.getForeground());
                    else
                        setForeground(c.getFgc());
                }
            }

            // The header cell is rendered with row -1. In numbered mode data rows are right
            // aligned; otherwise data rows are left aligned and the header is centered.
            if (isNumbered && row >= 0) // align always right for numbers
                setHorizontalAlignment(SwingConstants.RIGHT);
            else
            {
                if (row >= 0)
                    setHorizontalAlignment(SwingConstants.LEFT);
                else
                    setHorizontalAlignment(SwingConstants.CENTER);
                // Blank text clears the tooltip. A null value throws here, and the catch leaves
                // the previous tooltip in place.
                try
                {
                    if (value.toString().trim().length() == 0)
                        setToolTipText(null);
                    else
                        setToolTipText(value.toString());
                }
                catch (Exception ex)
                {
                }
            }
            setText((value == null) ? "" : value.toString());
            if (header != null)
                setFont(header.getFont());

            return this;
        }
    }

    private PJTable mainTable = null;
    /**
     * When true the cells hold row numbers and setColumnWidth sizes the column for the count; when
     * false it sizes the column for the header and the real cell text.
     */
    protected boolean isNumbered = true;
    /**
     * Inclusive first and last row index that setColumnWidth scans in unnumbered mode; the default
     * scans rows 0 to 9.
     */
    protected int[] prefColWidth = new int[] { 0, 9 };
    /**
     * Lower drag limit and default viewport width, recomputed by setMinMaxColumnWidth from a
     * two-character sample.
     */
    private int initialWidth = 20;
    /**
     * Upper drag limit; it equals initialWidth until setColumnWidth stores its measured width
     * here.
     */
    private int maxWidth = 100;
    
    /**
     * Columns are not created from the model, so the PTableColumn added here is the only column,
     * and setColumnWidth relies on column 0 being a PTableColumn. Passing -1 to
     * setMinMaxColumnWidth makes maxWidth equal to initialWidth, so the column can not be dragged
     * wider until it is measured.
     */
    public PJTableRowHeader(PJTable mainTable)
    {
        this.mainTable = mainTable;
        setAutoCreateColumnsFromModel(false);
        setAutoscrolls(false);
        setSelectionModel(mainTable.getSelectionModel());
        setDefaultRenderer(Object.class, new RowHeaderRenderer(mainTable));
        PTableColumn mainCol = new PTableColumn();
        addColumn(mainCol); // add empty column for header
        getTableHeader().setDefaultRenderer(
            new RowHeaderRenderer(mainTable));
        getTableHeader().addMouseMotionListener(this);
        getTableHeader().setReorderingAllowed(false);

        addMouseListener(this);

        setMinMaxColumnWidth(-1);
        Dimension d = getPreferredSize();
        d.width = initialWidth;
        setPreferredScrollableViewportSize(d);
    }

    public void setNumbered(boolean p)
    {
        isNumbered = p;
    }

    public boolean isNumbered()
    {
        return isNumbered;
    }

    /**
     * Sets the inclusive row range used for unnumbered measurement; for example, 2 and 5 scan rows
     * 2 to 5, or fewer rows if the table is shorter.
     */
    public void setPrefColWidth(int from, int to)
    {
        prefColWidth[0] = from;
        prefColWidth[1] = to;
    }

    /**
     * Overwrites column 0 of every model row with its one-based number plus a space, so index 0
     * shows 1. It needs a DefaultTableModel whose rows are Vectors, and any exception stops it
     * without notice.
     */
    public void reNumber()
    {
        try
        {
            Vector newDataVector = ((DefaultTableModel) getModel()).getDataVector();
            int max = newDataVector.size();
            for (int i = 0; i < max; i++)
                ((Vector) newDataVector.get(i)).set(0, String.valueOf(i + 1) + " ");
        }
        catch (Exception ex)
        {
        }
    }

    public void setDataVector(
        Vector dataVector,
        String headerText,
        int rowFrom,
        boolean useSetDataVector,
        boolean resize)
    {
        // create header
        Vector header = new Vector();
        header.addElement(" ");
        int rows = 0;
        DefaultTableModel defModel = (DefaultTableModel) getModel();
        Dimension d = new Dimension(initialWidth, 0);
        try
        {
            // The data is swapped wholesale when the model is empty, the new data is empty, or the
            // caller forces it. Otherwise rows are patched so that unchanged rows stay untouched.
            if ((defModel.getDataVector().size() == 0)
                || (dataVector.size() == 0)
                || (useSetDataVector == true))
                defModel.setDataVector(dataVector, header);
            else
            {
                // rowFrom 1: only rows behind the existing ones are updated
                if (rowFrom == 1)
                    rowFrom = defModel.getDataVector().size();
                else
                    rowFrom = 0;
                // Example: with 5 existing rows and 7 new ones, rowFrom 1 starts at index 5 and
                // appends rows 5 and 6. rowFrom 0 compares all 7 rows and replaces each one that
                // differs by a remove followed by an insert at the same index.
                rows = dataVector.size();
                int i;
                for (i = rowFrom; i < rows; i++)
                {
                    if (i < defModel.getDataVector().size())
                    {
                        if (dataVector.elementAt(i).equals(defModel.getDataVector().elementAt(i)))
                            continue;
                        defModel.removeRow(i);
                        defModel.insertRow(i, (Vector) dataVector.elementAt(i));
                    }
                    else
                        defModel.addRow((Vector) dataVector.elementAt(i));
                }
                // Leftover rows are removed from the end backwards so that indexes stay valid; 5
                // existing rows and 3 new ones with rowFrom 0 leave i at 3 and remove rows 4 and
                // 3. If rowFrom 1 starts at or past the new size, nothing is removed.
                int sze = defModel.getDataVector().size();
                if (i < sze)
                {
                    for (int u = sze - 1; u >= i; u--)
                        defModel.removeRow(u);
                }
            }

            // tableheader
            TableColumnModel tcm = getTableHeader().getColumnModel();
            // Any exception in this block, such as a null headerText, skips the rest of the block.
            // The viewport sizing after the catch still runs, using initialWidth as the width.
            if (headerText.equals(tcm.getColumn(0).getHeaderValue()) == false)
                tcm.getColumn(0).setHeaderValue(headerText);

            // calculate width, if rowcount >0 and resize flag
            if (resize
                && dataVector.size()
                    > 0)
                d.width = setColumnWidth();
        }
        catch (Exception ex)
        {
        }

        if (resize)
        {
            if (mainTable != null)
                d.height = mainTable.getPreferredSize().height;
            else
                d.height = this.getPreferredSize().height;
            setPreferredScrollableViewportSize(d);
        }

        repaint();
    }

    // make non-editable
    public boolean isCellEditable(int rowIndex, int vColIndex)
    {
        return false;
    }

    // make non-traversable
    public boolean isFocusable()
    {
        return false;
    }

    /**
     * Stores the measured width as the column's preferred width, the viewport width and the new
     * maxWidth, then returns it. After that, dragging can not make the column wider than its
     * content.
     */
    public int setColumnWidth() throws Exception
    {
        TableCellRenderer defRend;
        defRend = getTableHeader().getDefaultRenderer();
        Component rend;
        int w = 0;

        // get max numbers of rows
        int rowCount = getRowCount();

        // Only the row count text is measured; 250 rows measure the string 250. With no rows, w
        // stays 0.
        if (isNumbered)
        {
            if (rowCount > 0)
            {
                rend =
                    getCellRenderer(0, 0).getTableCellRendererComponent(
                        this,
                        String.valueOf(rowCount),
                        false,
                        false,
                        0,
                        0);
                w = getRealPreferredWidth((JComponent) rend);
            }
        }
        else
        {
            // get header
            JTableHeader mainTableHeader = getTableHeader();
            rend =
                defRend.getTableCellRendererComponent(
                    this,
                    mainTableHeader.getColumnModel().getColumn(0).getHeaderValue(),
                    false,
                    false,
                    0,
                    0);
                    
            w = getRealPreferredWidth((JComponent)rend);

            int rstart = prefColWidth[0];

            // widest cell within the preferred row range
            int rend_pref_w;
            // The scan ends at the smaller of the row count and the range end plus one; with the
            // default range and 4 rows, rows 0 to 3 are measured and compared with the header
            // width.
            rowCount = java.lang.Math.min(rowCount, prefColWidth[1] + 1);
            for (int row = rstart; row < rowCount; row++)
            {
                rend =
                    getCellRenderer(row, 0).getTableCellRendererComponent(
                        this,
                        getValueAt(row, 0),
                        false,
                        false,
                        row,
                        0);

                rend_pref_w = getRealPreferredWidth((JComponent) rend);
                if (rend_pref_w > w)
                    w = rend_pref_w;
            }
        }

        ((PTableColumn) getColumnModel().getColumn(0)).setPreferredWidth(w);
        Dimension d = getPreferredScrollableViewportSize();
        d.width = w;
        setPreferredScrollableViewportSize(d);

        // refresh max size
        setMinMaxColumnWidth(w);
        return w;
    }
    
    /**
     * Recomputes initialWidth as the rendered width of two digits or two letters, depending on
     * isNumbered, and sets maxWidth to w, or to initialWidth when w is negative.
     */
    private void setMinMaxColumnWidth(int w)
    {
        String s = (isNumbered == false) ? "XX" : "99";
        initialWidth =
            getRealPreferredWidth(
                (JComponent) getTableHeader().getDefaultRenderer().getTableCellRendererComponent(
                    this,
                    s,
                    false,
                    false,
                    0,
                    0));

        if (w < 0) // called in constructor
            maxWidth = initialWidth;
        else
            maxWidth = w;
    }

    public void setFont(Font f)
    {
        super.setFont(f);
        getTableHeader().setFont(f);
    }

    /**
     * Adds to the renderer's preferred width the left and right insets of the look and feel's
     * header cell border (only its outside part if it is compound), plus 4. With no such border, 1
     * pixel per side is assumed; for example, a preferred width of 30 gives 36.
     */
    public int getRealPreferredWidth(JComponent rend)
    {
        Dimension d = rend.getPreferredSize();
        int w = 0;

        // use the outside border of the header cell border from the ui manager
        Border borderInside =
            null;
        Insets insets = new Insets(1, 1, 1, 1);
        Border common_border = UIManager.getBorder("TableHeader.cellBorder");
        if (common_border != null)
        {
            if (common_border instanceof javax.swing.border.CompoundBorder)
            {
                borderInside = ((CompoundBorder) common_border).getOutsideBorder();
                insets = borderInside.getBorderInsets(rend);
            }
            else
            {
                insets = common_border.getBorderInsets(rend);
            }
        }

        d.width += (insets.left
            + insets.right
            + 4); // +4 is padding used by DefaultTableCellRenderer
        w = d.width;
        return w;
    }

    /* Methods to resize column */

    public void mouseDragged(MouseEvent e)
    {
        // Acts only while the header shows a non-default cursor, such as the resize cursor at the
        // column edge. The pointer's x becomes the width, clamped to initialWidth and maxWidth;
        // with limits of 20 and 40, an x of 55 gives 40 and an x of 10 gives 20.
        if (getTableHeader().getCursor().equals(Cursor.getDefaultCursor()) == false)
        {
            Dimension d = new Dimension(e.getX(), 0);
            if (mainTable != null)
                d.height = mainTable.getPreferredSize().height;
            else
                d.height = this.getPreferredSize().height;

            if (e.getX() >= initialWidth)
            {
                if (e.getX() <= maxWidth)
                {
                    getColumnModel().getColumn(0).setPreferredWidth(e.getX());
                    setPreferredScrollableViewportSize(d);
                }
                else
                {
                    d.width = maxWidth;
                    getColumnModel().getColumn(0).setPreferredWidth(d.width);
                    setPreferredScrollableViewportSize(d);
                }
            }
            else
            {
                d.width = initialWidth;
                getColumnModel().getColumn(0).setPreferredWidth(initialWidth);
                setPreferredScrollableViewportSize(d);
            }
        }
    }

    public void mouseMoved(MouseEvent e)
    {
    }

    /**
     * A press in the row header clears the main table's temporary selection; any exception,
     * including one from a null mainTable, is ignored.
     */
    public void mousePressed(MouseEvent e)
    {
        try
        {
            mainTable.resetTemporarySelection();
        }
        catch (Exception ex)
        {
        }
    }
    
    public void mouseReleased(MouseEvent e)
    {
    }
    
    public void mouseClicked(MouseEvent e)
    {
    }
    
    public void mouseEntered(MouseEvent e)
    {
    }
    
    public void mouseExited(MouseEvent e)
    {
    }

    /**
     * Detaches renderers, listeners and models and drops references when the object is collected.
     */
    protected void finalize() throws Throwable
    {
        getTableHeader().setDefaultRenderer(new DefaultTableCellRenderer());
        setDefaultRenderer(Object.class, new DefaultTableCellRenderer());
        getTableHeader().setDefaultRenderer(new DefaultTableCellRenderer());
        getTableHeader().removeMouseMotionListener(this);
        removeMouseListener(this);
        mainTable = null;
        prefColWidth = null;
        setModel(new DefaultTableModel());
        setColumnModel(new DefaultTableColumnModel());
    }
}
