/*
 * Places the container's visible components one after another along one axis, each at its
 * preferred length and, across the axis, at the largest cross size of all of them. cellSize finds
 * that common size, size applies it to one component, preferredLayoutSize adds up lengths and
 * gaps, and layoutContainer shifts the whole run by the free space that alignment picks.
 */
package com.caldadex.services.jdlg.controls;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.SwingConstants;

/**
 * Lays the visible components out in one row (HORIZONTAL) or one column (VERTICAL), gap pixels
 * apart, each at its preferred size. With square every cell gets the size of the largest
 * component. alignment places the row in the container: 0 leading, 1 centered, 2 trailing.
 */
public class PGridLayout implements LayoutManager
{
  /**
   * Pixels between neighbours; n visible components get n - 1 gaps, so three components with gap 5
   * add 10.
   */
  private int gap;
  /**
   * Only SwingConstants.HORIZONTAL gives a row; any other value lays the components out as a
   * column.
   */
  private int orientation;
  private boolean square;
  /**
   * Any value other than 1 or 2 acts as leading.
   */
  private int alignment;

  public PGridLayout(int gap, int orientation, boolean square, int alignment)
  {
    this.gap = gap;
    this.orientation = orientation;
    this.square = square;
    this.alignment = alignment;
  }

  public void setGap(int gap)
  {
    this.gap = gap;
  }

  public void setOrientation(int orientation)
  {
    this.orientation = orientation;
  }

  public void setSquare(boolean square)
  {
    this.square = square;
  }

  public void setAlignment(int alignment)
  {
    this.alignment = alignment;
  }

  public void addLayoutComponent(String name, Component comp)
  {
  }

  public void removeLayoutComponent(Component comp)
  {
  }

  private boolean horizontal()
  {
    return orientation == SwingConstants.HORIZONTAL;
  }

  /** the size of the largest visible component */
  private Dimension cellSize(Container parent)
  {
    // Invisible components are skipped; with none visible the cell stays 0 x 0.
    Dimension cell = new Dimension(0, 0);
    for (int i = 0; i < parent.getComponentCount(); i++)
    {
      Component c = parent.getComponent(i);
      if (c.isVisible())
      {
        Dimension d = c.getPreferredSize();
        cell.width = Math.max(cell.width, d.width);
        cell.height = Math.max(cell.height, d.height);
      }
    }
    if (square)
    {
      // A 50 x 20 cell becomes 50 x 50, so every component is laid out as that square.
      cell.width = cell.height = Math.max(cell.width, cell.height);
    }
    return cell;
  }

  private Dimension size(Component c, Dimension cell)
  {
    if (square)
      return cell;
    Dimension d = c.getPreferredSize();
    // across the row every component takes the full cell
    return horizontal() ? new Dimension(d.width, cell.height) : new Dimension(cell.width, d.height);
  }

  public Dimension preferredLayoutSize(Container parent)
  {
    synchronized (parent.getTreeLock())
    {
      Dimension cell = cellSize(parent);
      int along = 0;
      int n = 0;
      for (int i = 0; i < parent.getComponentCount(); i++)
      {
        Component c = parent.getComponent(i);
        if (c.isVisible())
        {
          Dimension d = size(c, cell);
          along += horizontal() ? d.width : d.height;
          n++;
        }
      }
      if (n > 1)
        along += (n - 1) * gap;
      Insets in = parent.getInsets();
      return horizontal() ? new Dimension(along + in.left + in.right, cell.height + in.top + in.bottom)
                          : new Dimension(cell.width + in.left + in.right, along + in.top + in.bottom);
    }
  }

  public Dimension minimumLayoutSize(Container parent)
  {
    // Minimum equals preferred, so a parent layout never plans this container smaller than its
    // full run.
    return preferredLayoutSize(parent);
  }

  public void layoutContainer(Container parent)
  {
    synchronized (parent.getTreeLock())
    {
      Insets in = parent.getInsets();
      Dimension pref = preferredLayoutSize(parent);
      Dimension cell = cellSize(parent);
      // Widths 30, 50 and 20 with gap 5 and no insets give a preferred width of 110; in a 150 wide
      // container free is 40, so centring starts at 20.
      int free = horizontal() ? parent.getWidth() - pref.width : parent.getHeight() - pref.height;
      // When free is zero or negative the run starts at the inset whatever the alignment, and may
      // extend past the far edge.
      int pos = (horizontal() ? in.left : in.top)
                + (free > 0 ? (alignment == 1 ? free / 2 : alignment == 2 ? free : 0) : 0);
      for (int i = 0; i < parent.getComponentCount(); i++)
      {
        Component c = parent.getComponent(i);
        if (!c.isVisible())
          continue;
        Dimension d = size(c, cell);
        if (horizontal())
        {
          // The cross position is always the top inset; components are not moved to the middle of
          // a taller container.
          c.setBounds(pos, in.top, d.width, d.height);
          pos += d.width + gap;
        }
        else
        {
          c.setBounds(in.left, pos, d.width, d.height);
          pos += d.height + gap;
        }
      }
    }
  }
}
