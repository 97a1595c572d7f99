package com.caldadex.services.jdlg.controls;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Polygon;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

import perform.PColorUtils;
import perform.PerformUtilities;

/**
 * Extends DefaultTableColumnModel to provide the ability to hide, reorder and
 * restore columns. Besides the visible columns, the model keeps a list of all
 * columns, hidden ones included, in their current order.
 */

public class PDefaultTableColumnModel extends DefaultTableColumnModel {
  /**
   * Every column passed to addColumn stays here, in display order, until removeColumn; hiding
   * takes a column out of tableColumns only, so this list is the source for restoring it.
   */
  protected Vector allTableColumns = new Vector();

  /**
   * Sets the visibility for the PTableColumn as referenced by the index.
   *
   * @param modelindex PTableColumn model index.
   * @param visible    The new visible state of the column.
   */
  public void setColumnVisible(int modelindex, boolean visible) {
    try {
      // An unknown model index gives null, and any exception from the call below is swallowed, so
      // asking for a column that does not exist has no effect.
      setColumnVisible(getColumnByModelIndex(modelindex), visible);
    } catch (Exception e) {
    }
  }

  /**
   * Sets the visibility of the PTableColumn specified.
   *
   * @param tc      The PTableColumn object.
   * @param visible The new visible state of the column.
   */
  public void setColumnVisible(TableColumn tc, boolean visible) {
    // hide this col by removing it from usual vector
    if (!visible) {
      // Only the visible list is touched, so the column keeps its place in allTableColumns and can
      // be shown again later.
      super.removeColumn(tc);
      return;
    }

    // we need to add the column to the tableColumns vector at the place
    // matching its position in allTableColumns, so it is appended and then
    // moved to that index
    int tableColIndex = 0;
    // tableColumns keeps the same relative order as allTableColumns, so walking both together
    // gives the visible slot where tc belongs.
    int tableColCount = this.tableColumns.size();
    int tableColAllCount = this.allTableColumns.size();

    for (int i = 0; i < tableColAllCount; i++) {
      // Once every visible column has been passed, ttc is null and tc goes after them all.
      TableColumn ttc = (tableColIndex < tableColCount) ? (TableColumn)
          this.tableColumns.get(tableColIndex) : null;
      TableColumn atc = (TableColumn) this.allTableColumns.get(i);

      if (atc == tc) { // that's the one!
        // If tc is already visible at that slot, nothing changes, so showing a visible column
        // twice does not add it twice.
        if (ttc != tc) {
          super.addColumn(tc);
          // The super call is used so the move is not repeated in allTableColumns, which already
          // holds tc at its place. Example: all = [A,B,C], visible = [A,C], showing B appends it
          // as [A,C,B] and moves index 2 to 1.
          super.moveColumn(this.tableColumns.size() - 1, tableColIndex);
        }
        break;

      }
      else if (atc == ttc) { // move along
        // Only visible columns that come before tc in allTableColumns move the target slot along.
        tableColIndex++;

      }
    }
  }

  /**
   * Gets the PTableColumn object with the specified model index, whether
   * visible or not.
   *
   * @param modelIndex The model index on the table.
   * @return A PTableColumn object or null if not found.
   */
  public TableColumn getColumnByModelIndex(int modelIndex) {
    for (int i = 0; i < this.allTableColumns.size(); i++) {
      TableColumn tc = (TableColumn) this.allTableColumns.elementAt(i);
      // Hidden columns are searched too; the first match wins if two columns share a model index.
      if (tc.getModelIndex() == modelIndex) return tc;
    }
    return null;
  }


  /**
   * Gets the PTableColumn object with the specified view index.<br>
   * <i>Example: getColumnByViewIndex(2)</i> will return the table column,
   * which occupies the third screen position.
   *
   * @param viewIndex Index on the table.
   * @return A PTableColumn object.
   */
  public TableColumn getColumnByViewIndex(int viewIndex) {
    return getColumn(viewIndex);
  }

  /**
   * Gets the visible state of the PTableColumn object.
   *
   * @param tc A PTableColumn object.
   * @return true if PTableColumn is visibile and vice versa.
   */
  public boolean isColumnVisible(TableColumn tc) {
    // A column that was never added also reports false.
    return tableColumns.indexOf(tc) >= 0;
  }

  /**
   * Appends a column to the model. Only PTableColumn objects are accepted.
   *
   * @param tc A PTableColumn object.
   */
  public void addColumn(TableColumn tc) {

    // Any other TableColumn is ignored without an error, so the model only ever holds PTableColumn
    // objects; the casts in the methods below rely on this.
    if (tc instanceof PTableColumn) {
      ((PTableColumn) tc).setInternalModelIndex(allTableColumns.size());
      allTableColumns.addElement(tc);
      super.addColumn(tc);
    }
  }

  /**
   * Removes a PTableColumn object from the model.
   *
   * @param tc A PTableColumn object.
   */
  public void removeColumn(TableColumn tc) {
    int index = allTableColumns.indexOf(tc);
    // A hidden column is dropped from allTableColumns here even though it is not in tableColumns.
    if (index != -1) allTableColumns.removeElementAt(index);
    super.removeColumn(tc);

    // Once the last visible column is gone, the hidden ones are dropped as well, so a model with
    // no visible columns also has no hidden ones.
    if (tableColumns.size() == 0 && allTableColumns.size() > 0)
      allTableColumns.clear();
  }

  /**
   * Moves the column from the position FROM to the position TO.
   *
   * @param from The position from.
   * @param to   The position to.
   */
  public void moveColumn(int from, int to) {
    // from and to are view indexes; the bounds are checked against the visible column count.
    if (from < 0 || from >= this.getColumnCount() ||
        to < 0 || to >= this.getColumnCount()
    )
      throw new IllegalArgumentException("moveColumn() - Index out of range");

    // need to find the corresponding columns in the allTableColumns list
    // and move the column from the fromIndex to the toIndex there as well
    TableColumn fromCol = (TableColumn) this.tableColumns.get(from);
    TableColumn toCol = (TableColumn) this.tableColumns.get(to);

    int fromIndex = allTableColumns.indexOf(fromCol);
    int toIndex = allTableColumns.indexOf(toCol);

    if (from != to) {
      // The column is removed first and then inserted at the index the target held before the
      // removal. Example: all = [A,B,C,D], moving A onto D gives [B,C,D,A], the same order as the
      // view.
      allTableColumns.removeElementAt(fromIndex);
      allTableColumns.insertElementAt(fromCol, toIndex);
    }
    // This still runs when from equals to, so the superclass event is fired even for a move that
    // changes nothing.
    super.moveColumn(from, to);
  }

  /**
   * Returns the number of visible columns or of all columns in the model.
   *
   * @param viewColumns true to count only the visible columns.
   * @return An interger number greater or equal to zero.
   */
  public int getColumnCount(boolean viewColumns) {
    return (viewColumns ? tableColumns : allTableColumns).size();
  }

  /**
   * Returns the internal model index of the column with the specified
   * model index.
   *
   * @param modelIndex PTableColumn model index.
   * @return The internal model index or -1 if not found.
   */

  public int modelIndexToInternalModelIndex(int modelIndex) {
    PTableColumn tc;

    for (int i = 0; i < allTableColumns.size(); i++) {
      tc = (PTableColumn) allTableColumns.elementAt(i);

      // The lookup covers hidden columns too, so a hidden column still gives its internal index.
      if (tc.getModelIndex() == modelIndex) return tc.getInternalModelIndex();
    }

    return -1;
  }

  /**
   * Returns column index for table internal model index.
   *
   * @param internalModelIndex Internal model index.
   * @return The column index or -1 if not found.
   */
  public int internalModelIndexToViewIndex(int internalModelIndex) {
    // Only visible columns are searched, so a hidden column gives -1.
    int numberOfColumns = this.getColumnCount();

    for (int i = 0; i < numberOfColumns; i++) {
      if (((PTableColumn) tableColumns.get(i)).getInternalModelIndex() ==
          internalModelIndex)
        return i;
    }

    return -1;
  }

  /**
   * Returns the column view index for the specified model index.
   *
   * @param modelIndex PTableColumn model index.
   * @return The view index or -1 if not found.
   */
  public int modelIndexToViewIndex(int modelIndex) {
    int count = this.getColumnCount();

    for (int i = 0; i < count; i++) {
      if (((PTableColumn) tableColumns.get(i)).getModelIndex() == modelIndex)
        return i;
    }

    return -1;
  }

  /**
   * Override of java.lang.Object.finalize().
   */
  protected void finalize() throws Throwable {
    if (allTableColumns != null) {
      allTableColumns.clear();
      allTableColumns = null;
    }
  }

  /**
   * Gets the icon to be shown in PTableColumn header cell.
   *
   * @param viewIndex The index on the screen of the PTableColumn object.
   * @param height    The height of the icon.
   * @return An Icon object or null if no icon is to be shown.
   */
  public Icon getHeaderRendererIcon(int viewIndex, int height) {
    try {
      // A bad view index or a column of another type throws here; the catch turns that into no
      // icon.
      PTableColumn tc = ((PTableColumn) getColumn(viewIndex));
      Boolean isAscending = tc.getSortDirection();
      // A column that is sortable but not sorted gets an outlined arrow, because a null direction
      // paints it unsorted.
      if (isAscending != null || tc.isSortable()) {
        return new Arrow(isAscending, height, 0, false);
      }

      // When no arrow is shown, a sort icon value of 0 or 1 still reserves the space with a blank
      // icon of the same size.
      if (tc.isShowSortIcon() && tc.getSortIcon() < 2) {
        return getEmptyIcon(height);
      }

      return null;

    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Gets an icon that paints nothing.
   *
   * @param height The height of column.
   * @return An Icon object.
   */
  public Icon getEmptyIcon(int height) {
    return new Arrow(height);
  }

  /**
   * Returns the not selected icon for the column cell renderer.
   *
   * @param height The height of the icon.
   * @return An Icon object.
   */
  public Icon getCellRendererIcon(int height) {
    return getCellRendererIcon(height, false);
  }

  /**
   * Gets an Emphasized or Non-emphasized icon for the
   * column cell renderer.
   *
   * @param height     The height of the icon.
   * @param isSelected true if column cell is selected.
   * @return An Icon object or null if it could not be created.
   */
  public Icon getCellRendererIcon(int height, boolean isSelected) {
    try {
      // Passing a direction makes the arrow filled; -1 marks it as a cell renderer arrow that uses
      // the table colours.
      return new Arrow(new Boolean(false), height, -1, isSelected);
    } catch (Exception e) {
      return null;
    }
  }

  private static class Arrow implements Icon {
    private boolean ascending;
    private int size;
    private int priority;
    private boolean isSorting = false;
    private boolean isPainting = true;
    private boolean isShooseArrow = false;
    private boolean isSelectedCell = false;

    public Arrow(Boolean isAscending, int size, int priority,
                 boolean isSelectedCell) {
      if (isAscending != null) {
        this.isSorting = true;
        this.ascending = isAscending.booleanValue();
      }
      else this.isSorting = false;
      this.size = size;

      // priority -1 marks the arrow of a cell renderer
      this.priority = priority;
      // After this check priority is always 0; -1 only sets isShooseArrow.
      if (this.priority == -1) {
        this.priority = 0;
        isShooseArrow = true;
      }

      this.isSelectedCell = isSelectedCell;
    }

    public Arrow(int size) {
      this.size = size;
      // This icon still reports its size but paints nothing.
      this.isPainting = false;

    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
      if (!isPainting) return;

      Color color = PColorUtils.isDarkColor(c.getBackground()) ? Color.white :
          Color.black;
      int dx = 1;
      if (isSorting) {
        dx = (ascending ? 3 : 2);
      }
      // Example: size 12 sorted ascending gives dx = 6 + 3 = 9 and dy = -9, so the tip is drawn
      // above the base line.
      dx = size / 2 + dx;
      int dy = (ascending ? -dx : dx);
      int shift = 0;
      if (isSorting && !isShooseArrow) {
        // For a descending arrow, moving up by dy keeps the tip inside the icon height.
        shift = (ascending ? 0 : -dy);
        y = y + (5 * size / 6) + shift + 1;
      }
      else {
        shift = (ascending ? 0 : -dy);
        y = y + (5 * size / 6) + shift;
      }

      // The translation is undone at the end so later painting with the same Graphics is not
      // shifted.
      g.translate(x, y);

      // Cell renderer arrows use the table's foreground colors.
      if (isShooseArrow) {
        if (!isSelectedCell) color = PerformUtilities.getUIColor(
            "Table.foreground");
        else color = PerformUtilities.getUIColor("Table.selectionForeground");
      }

      g.setColor(color);
      if (isSorting) {
        // paint filled arrow, pointing up when ascending, down otherwise
        Polygon polyg = new Polygon();
        polyg.addPoint(dx / 2 + 1, dy);
        polyg.addPoint(1, 0);
        polyg.addPoint(dx + 1, 0);
        g.fillPolygon(polyg);
      }
      else {
        // paint outlined arrow <
        Polygon polyg = new Polygon();
        polyg.addPoint(dx + 1, dy);
        polyg.addPoint(1, dy - dy / 2);
        polyg.addPoint(dx + 1, dy - dy);
        g.drawPolygon(polyg);
      }
      g.translate(-x, -y);
    }

    public int getIconWidth() {
      return size;
    }

    public int getIconHeight() {
      return size;
    }
  }
}
