/*
 * Extends a Swing TableColumn with the settings the renderers read for each cell: a column type
 * that also decides number grouping and border styling, plus alignment, editability, sort state,
 * icon choice and an optional background color. setColType sets several fields at once, so a later
 * type change overwrites numberFormat and borderColumn.
 */
package com.caldadex.services.jdlg.controls;

import java.awt.Color;

import javax.swing.table.TableColumn;

class PTableColumn extends TableColumn
{
  protected int colType = -1;
  /**
   * 2 is SwingConstants.LEFT, passed straight to the renderers' setHorizontalAlignment.
   */
  protected int alignment = 2;
  protected int colWidth = 0;
  /**
   * null means unsorted; see setSortDirection(boolean).
   */
  protected Boolean sortDirection = null;
  protected int colEditable = -1;
  protected int colConnectable = -1;
  protected boolean numberFormat = false;
  protected boolean showSortIcon = false;
  protected int sortIcon = 0;
  private boolean borderColumn = false;
  protected Color colBgc = null;

  protected int internalModelIndex = -1;
  public static final int COLTYPE_INVISIBLE = -3;

  public PTableColumn()
  {
  }

  public PTableColumn(int modelIndex)
  {
    super(modelIndex);
  }

  public void setColType(int ctype) {
    // 111 becomes type 1 with number grouping. -20, -21 and -22 map to types 0, 1 and 2 (for
    // example, -21 gives (-21+20)*-1 = 1) and fall through to become border columns; -2 becomes a
    // border column of type -1. The other listed types are kept as given, and any unlisted value
    // leaves all three fields unchanged.
    switch (ctype) {
    case 111:
      this.colType = 1;
      this.numberFormat = true;
      this.borderColumn = false;
      break;
    case -22:
    case -21:
    case -20:
      this.colType = ((ctype + 20) * -1);
      // falls through: border column types
    case -2:
      if (ctype == -2) this.colType = -1;
      this.borderColumn = true;
      this.numberFormat = false;
      break;
    case -3:
    case -1:
    case 0:
    case 1:
    case 2:
    case 101:
      this.colType = ctype;
      this.numberFormat = false;
      this.borderColumn = false;
    }
  }

  public int getColType() {
    return this.colType;
  }

  public void setAlignment(int align) {
    this.alignment = align;
  }

  public int getAlignment() {
    return this.alignment;
  }

  public void setColWidth(int w) {
    this.colWidth = w;
  }

  public int getColWidth() {
    return this.colWidth;
  }

  public void setColEditable(int editable) {
    // Values outside -1..2 are ignored, and the previous setting is kept.
    if ((editable >= -1) && (editable <= 2))
      this.colEditable = editable;
  }

  public int getColEditable() {
    return this.colEditable;
  }

  public boolean isColEditable() {
    return this.colEditable > 0;
  }

  public void setColConnectable(int connectable) {
    // Values outside -1..1 are ignored.
    if ((connectable >= -1) && (connectable <= 1))
      this.colConnectable = connectable;
  }

  public int getColConnectable() {
    return this.colConnectable;
  }

  public boolean isColConnectable() {
    return this.colConnectable == 1;
  }

  public Boolean getSortDirection() {
    return this.sortDirection;
  }

  public Boolean setSortDirection(boolean reset) {
    // Without reset, the first call turns null into true and each later call flips the value; with
    // reset it goes back to null. The new state is returned.
    if (!reset) {
      if (this.sortDirection != null)
        this.sortDirection = new Boolean(!this.sortDirection.booleanValue());
      else
        this.sortDirection = new Boolean(true);
    }
    else this.sortDirection = null;
    return this.sortDirection;
  }

  public void setSortDirection(Boolean sortDirection) {
    this.sortDirection = sortDirection;
  }

  // Only columns with a non-negative type are sortable
  public boolean isSortable() {
    // Border columns set from -2 (type -1) and the invisible type -3 therefore never sort.
    if (this.colType >= 0) return true;
    return false;
  }

  public boolean isNumberFormat() {
    return this.numberFormat;
  }

  public void setShowSortIcon(boolean showIcon)
  {
    this.showSortIcon = showIcon;
  }

  public boolean isBorderColumn() {
    return this.borderColumn;
  }

  public boolean isShowSortIcon() {
    return this.showSortIcon;
  }

  public void setSortIcon(int icon)
  {
    this.sortIcon = icon;
  }

  public int getSortIcon() {
    return this.sortIcon;
  }

  public void setColBgc(Color bgc)
  {
    this.colBgc = bgc;
  }

  public Color getColBgc() {
    return this.colBgc;
  }

  public void setInternalModelIndex(int idx) {
    this.internalModelIndex = idx;
  }

  public int getInternalModelIndex() {
    return this.internalModelIndex;
  }

  protected void finalize() throws Throwable
  {
    this.colBgc = null;
    this.sortDirection = null;
  }
}
