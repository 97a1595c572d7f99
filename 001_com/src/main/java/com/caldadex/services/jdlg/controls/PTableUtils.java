package com.caldadex.services.jdlg.controls;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Column width helpers of the table box: read and restore the widths of the visible columns,
 * fit them to their content and share spare width out.
 */
class PTableUtils
{
  private PTableUtils()
  {
  }

  /**
   * The widths of the visible columns in view order, or null without columns.
   */
  public static int[] getColumnWidths(JTable table)
  {
    TableColumnModel cm = table.getColumnModel();
    int n = cm.getColumnCount();
    if (n == 0)
      return null;
    int[] widths = new int[n];
    for (int i = 0; i < n; i++)
      widths[i] = cm.getColumn(i).getWidth();
    return widths;
  }

  /**
   * Puts back widths read by getColumnWidths; extra entries or columns are left as they are.
   */
  public static void setColumnWidths(JTable table, int[] widths)
  {
    if (widths == null)
      return;
    TableColumnModel cm = table.getColumnModel();
    int n = Math.min(widths.length, cm.getColumnCount());
    for (int i = 0; i < n; i++)
      setWidth(cm.getColumn(i), widths[i]);
  }

  /**
   * Fits every visible column to its header and to the cells of the rows from..to (0-based,
   * inclusive, clipped to the rows there are). A column with a set width (PTableColumn colWidth
   * above 0, already in pixels) keeps it. With equal set, all fitted columns get the widest fitted
   * width.
   */
  public static void setColumnWidths(PJTable table, boolean equal, int from, int to)
  {
    TableColumnModel cm = table.getColumnModel();
    int n = cm.getColumnCount();
    if (n == 0)
      return;
    int[] widths = new int[n];
    boolean[] fixed = new boolean[n];
    int max = 0;
    // With no rows this is -1, so the row loop does not run and only the header width counts. A
    // "to" past the end is clipped here.
    int lastRow = Math.min(to, table.getRowCount() - 1);
    int spacing = table.getIntercellSpacing().width;

    for (int i = 0; i < n; i++) {
      TableColumn column = cm.getColumn(i);
      int colWidth = (column instanceof PTableColumn ? ((PTableColumn) column).getColWidth() : 0);
      if (colWidth > 0) {
        widths[i] = colWidth;
        fixed[i] = true;
        continue;
      }
      int w = getHeaderWidth(table, column, i);
      // A negative "from" is clipped to 0. If "from" is past lastRow, no cells are measured.
      for (int row = Math.max(0, from); row <= lastRow; row++) {
        Component c = table.prepareRenderer(table.getCellRenderer(row, i), row, i);
        // Cell widths include the intercell spacing, but the header width does not.
        w = Math.max(w, c.getPreferredSize().width + spacing);
      }
      widths[i] = w;
      // Only fitted columns count towards max, so a set width never spreads to the others when
      // equal is set.
      max = Math.max(max, w);
    }

    for (int i = 0; i < n; i++) {
      if (equal && !fixed[i])
        widths[i] = max;
      setWidth(cm.getColumn(i), widths[i]);
    }
  }

  /**
   * Shares freeWidth pixels out over the visible columns without a set width (the last of them
   * gets the rest of the division); when every column has a set width, the last column gets it
   * all. Columns only ever get wider.
   */
  public static void allocateColumnWidth(PJTable table, int freeWidth)
  {
    if (freeWidth <= 0)
      return;
    TableColumnModel cm = table.getColumnModel();
    int n = cm.getColumnCount();
    if (n == 0)
      return;

    int flexible = 0;
    int lastFlexible = -1;
    for (int i = 0; i < n; i++) {
      if (isFlexible(cm.getColumn(i))) {
        flexible++;
        lastFlexible = i;
      }
    }

    if (flexible == 0) {
      TableColumn last = cm.getColumn(n - 1);
      // This applies even when the last column is not resizable.
      setWidth(last, last.getPreferredWidth() + freeWidth);
      return;
    }

    // Integer division leaves a remainder that goes to the last flexible column, so the column
    // gains add up to exactly freeWidth. For example, 10 pixels over 3 columns gives 3, 3 and 4.
    int share = freeWidth / flexible;
    int rest = freeWidth - share * flexible;
    for (int i = 0; i < n; i++) {
      TableColumn column = cm.getColumn(i);
      if (!isFlexible(column))
        continue;
      int add = share + (i == lastFlexible ? rest : 0);
      // Growth starts from the preferred width, not from the current width.
      setWidth(column, column.getPreferredWidth() + add);
    }
  }

  private static boolean isFlexible(TableColumn column)
  {
    if (!column.getResizable())
      return false;
    // A resizable column that is not a PTableColumn always counts as flexible.
    return !(column instanceof PTableColumn) || ((PTableColumn) column).getColWidth() <= 0;
  }

  private static int getHeaderWidth(JTable table, TableColumn column, int viewIndex)
  {
    JTableHeader header = table.getTableHeader();
    TableCellRenderer renderer = column.getHeaderRenderer();
    if (renderer == null && header != null)
      renderer = header.getDefaultRenderer();
    if (renderer == null)
      return column.getMinWidth();
    // The header is rendered with row -1, unselected and unfocused.
    Component c = renderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, viewIndex);
    return c.getPreferredSize().width;
  }

  private static void setWidth(TableColumn column, int width)
  {
    // The preferred width is set first: the table's layout uses it, and setWidth alone would be
    // undone by the next layout.
    column.setPreferredWidth(width);
    column.setWidth(width);
  }
}
