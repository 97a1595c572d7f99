package com.caldadex.services.jdlg.controls;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.Line2D;

/**
 * A line drawn by a table box between two cells of connectable columns. cell1 and cell2 hold
 * 0-based row and model column; point1 and point2 are the pixel ends in the table, set by
 * PJTable.resetConnectionCoords (or by the mouse while the user drags a new connection).
 */
class CellConnection
{
  /** A cell position: 0-based row and model column. */
  static class Cell
  {
    int row;
    int col;

    Cell(int row, int col)
    {
      this.row = row;
      this.col = col;
    }

    boolean equalsCell(Cell c)
    {
      // A null cell never equals a cell.
      return c != null && c.row == this.row && c.col == this.col;
    }
  }

  /**
   * Event numbers of toString: a connection the user drew, one the user deleted. They differ from
   * the table box's other cell events (2 to 6).
   */
  static final int EVENT_ADDED = 1;
  static final int EVENT_DELETED = 7;

  protected PJTable table;
  Cell cell1 = null;
  Cell cell2 = null;
  Point point1 = null;
  Point point2 = null;
  /** Own colour; null uses the table's connection colour. */
  Color color = null;
  private boolean selected = false;

  CellConnection(PJTable table)
  {
    this.table = table;
  }

  /** Same two cells, in either direction. */
  boolean equalsCellConnection(CellConnection c)
  {
    // A connection that lacks either cell equals nothing, not even itself.
    if (c == null || this.cell1 == null || this.cell2 == null)
      return false;
    // Direction does not count: (0,2)-(3,4) equals (3,4)-(0,2).
    return (this.cell1.equalsCell(c.cell1) && this.cell2.equalsCell(c.cell2))
      || (this.cell1.equalsCell(c.cell2) && this.cell2.equalsCell(c.cell1));
  }

  boolean isSelected()
  {
    return this.selected;
  }

  /** A click on a connection selects it; a second click selects it off again. */
  void setSelected()
  {
    this.selected = !this.selected;
  }

  /** True when p lies within the table's radius of the line. */
  boolean contains(Point p)
  {
    if (this.point1 == null || this.point2 == null || p == null)
      return false;
    // The distance is to the segment, not the endless line, so a point beyond an end hits only
    // within the radius of that end.
    double d = Line2D.ptSegDist(this.point1.x, this.point1.y, this.point2.x, this.point2.y, p.x, p.y);
    return d <= this.table.getRadius();
  }

  /**
   * Draws the line; a stored connection (stored = true) also gets a dot of the table's radius at
   * each end. A stored connection without pixel ends gets them from its cells first.
   */
  void paintConnection(Graphics g, boolean stored)
  {
    // Only a stored connection is placed from its cells; a line being dragged keeps the points the
    // mouse gave it.
    if (stored && (this.point1 == null || this.point2 == null) && this.cell1 != null && this.cell2 != null)
      this.table.resetConnectionCoords(this);
    if (this.point1 == null || this.point2 == null)
      return;

    Color c;
    // Selection wins over the connection's own colour, which wins over the table's.
    if (this.selected)
      c = this.table.getConnectionSelectionColor();
    else if (this.color != null)
      c = this.color;
    else
      c = this.table.getConnectionColor();

    Graphics2D g2 = (Graphics2D) g;
    // Colour and stroke are put back afterwards, so what is painted next on the same Graphics is
    // not drawn 2 pixels wide in this colour.
    Color oldColor = g2.getColor();
    Stroke oldStroke = g2.getStroke();
    g2.setColor(c);
    g2.setStroke(new BasicStroke(2.0f));
    g2.drawLine(this.point1.x, this.point1.y, this.point2.x, this.point2.y);
    if (stored) {
      int r = this.table.getRadius();
      // The dot is centred on the end: a radius of 4 gives an 8 by 8 oval starting 4 pixels up and
      // left.
      g2.fillOval(this.point1.x - r, this.point1.y - r, 2 * r, 2 * r);
      g2.fillOval(this.point2.x - r, this.point2.y - r, 2 * r, 2 * r);
    }
    g2.setStroke(oldStroke);
    g2.setColor(oldColor);
  }

  /**
   * "event#row,col;row,col" with 1-based cells, the form the table box reads in
   * setEventConnection: event 1 for a connection the user drew, 7 for one the user deleted
   * (only selected connections are deleted).
   */
  public String toString()
  {
    // A selected connection is reported as deleted. Cell (0,2) to (3,4), unselected, gives
    // "1#1,3;4,5".
    int event = (this.selected ? EVENT_DELETED : EVENT_ADDED);
    // Both cells must be set here.
    return String.valueOf(event) + "#" + (this.cell1.row + 1) + "," + (this.cell1.col + 1) + ";"
      + (this.cell2.row + 1) + "," + (this.cell2.col + 1);
  }
}
