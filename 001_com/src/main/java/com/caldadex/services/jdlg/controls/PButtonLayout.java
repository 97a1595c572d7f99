package com.caldadex.services.jdlg.controls;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Layout of a button that holds one label per text line (the multi-line table header): the
 * children are stacked top to bottom inside the button's insets, each as wide as the button and
 * as high as it prefers. Extra height is shared out above and below, so the lines stay centred.
 */
class PButtonLayout implements LayoutManager
{
  public PButtonLayout()
  {
  }

  public void addLayoutComponent(String name, Component comp)
  {
  }

  public void removeLayoutComponent(Component comp)
  {
  }

  public Dimension preferredLayoutSize(Container parent)
  {
    return layoutSize(parent, true);
  }

  public Dimension minimumLayoutSize(Container parent)
  {
    return layoutSize(parent, false);
  }

  private Dimension layoutSize(Container parent, boolean preferred)
  {
    // The tree lock keeps the child list and the sizes steady while they are read.
    synchronized (parent.getTreeLock()) {
      Insets insets = parent.getInsets();
      int w = 0;
      int h = 0;
      for (int i = 0; i < parent.getComponentCount(); i++) {
        Component c = parent.getComponent(i);
        if (!c.isVisible())
          continue;
        Dimension d = (preferred ? c.getPreferredSize() : c.getMinimumSize());
        // The widest child sets the width and the heights add up; an invisible child takes no
        // room.
        w = Math.max(w, d.width);
        h += d.height;
      }
      return new Dimension(w + insets.left + insets.right, h + insets.top + insets.bottom);
    }
  }

  public void layoutContainer(Container parent)
  {
    synchronized (parent.getTreeLock()) {
      Insets insets = parent.getInsets();
      int width = parent.getWidth() - insets.left - insets.right;
      int height = parent.getHeight() - insets.top - insets.bottom;
      int prefHeight = 0;
      for (int i = 0; i < parent.getComponentCount(); i++) {
        Component c = parent.getComponent(i);
        if (c.isVisible())
          prefHeight += c.getPreferredSize().height;
      }
      // Centring: a 40 pixel inner height with 30 pixels of lines starts 5 below the top inset.
      // When the lines need more room than there is, max(0) keeps the first line at the top and
      // the last ones run past the bottom.
      int y = insets.top + Math.max(0, (height - prefHeight) / 2);
      for (int i = 0; i < parent.getComponentCount(); i++) {
        Component c = parent.getComponent(i);
        if (!c.isVisible())
          continue;
        int h = c.getPreferredSize().height;
        // max(0) keeps the width from going negative when the insets are wider than the button.
        c.setBounds(insets.left, y, Math.max(0, width), h);
        y += h;
      }
    }
  }
}
