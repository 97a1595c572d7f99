package com.caldadex.services.jdlg.controls;

import javax.swing.table.DefaultTableModel;

/**
 * Data model of the table box. Rows and header values are the table box's Vectors (cells are
 * Strings or PUserCellRenderer); PJTable builds its columns itself and reads each column's header
 * value through getColumnValue.
 */
@SuppressWarnings("serial")
class PDefaultTableModel extends DefaultTableModel
{
  public PDefaultTableModel()
  {
    super();
  }

  /**
   * The header value of a model column as it was set (a String or a PUserCellRenderer), or null
   * when the column does not exist.
   */
  public Object getColumnValue(int index)
  {
    // columnIdentifiers may be null before any header is set. An index out of range gives null
    // instead of an exception.
    if (this.columnIdentifiers == null || index < 0 || index >= this.columnIdentifiers.size())
      return null;
    return this.columnIdentifiers.elementAt(index);
  }
}
