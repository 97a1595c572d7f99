package com.caldadex.services.jdlg.controls;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;

import javax.swing.JComponent;

/**
 * Lays out components side by side, giving each a share of the container
 * width proportional to the width of its control.
 */
public class PRelativeLayout implements LayoutManager2 {

  private AbstractControlContainer parentPeer = null;
  /**
   * Maps each child component to the constraints object it was added with; layoutContainer casts
   * these values to Control and reads its width.
   */
  private HashMap componentsAndPeers = null;

  /**
   * API Constructor.
   * @param abstractControlContainer
   */
  public PRelativeLayout(AbstractControlContainer abstractControlContainer) {
    super();
    parentPeer = abstractControlContainer;
    componentsAndPeers = new HashMap();
  }

  // add a component to be laid out
  public void addLayoutComponent(Component comp, Object constraints) {
    // A later add of the same component replaces its constraints. A child added without a Control
    // as constraints makes layoutContainer fail on the cast or on null.
    componentsAndPeers.put(comp, constraints);
  }

  /**
   * Adds the specified component to the layout.
   * Not used by this class.
   * @param name the name of the component
   * @param comp the component to be added
   */
  public void addLayoutComponent(String name, Component comp) {}

  /**
   * Removes the specified component from the layout.
   * @param comp the component to remove
   * @see java.awt.Container#removeAll
   */
  public void removeLayoutComponent(Component comp) {
    componentsAndPeers.remove(comp);
  }

  /**
   * Invalidates the layout, indicating that if the layout manager
   * has cached information it should be discarded.
   */
  public void invalidateLayout(Container target) {}

  /**
   * Returns the alignment along the x axis.  This specifies how
   * the component would like to be aligned relative to other
   * components.  The value should be a number between 0 and 1
   * where 0 represents alignment along the origin, 1 is aligned
   * the furthest away from the origin, 0.5 is centered, etc.
   */
  public float getLayoutAlignmentX(Container target) {
    return 0.0f;
  }

  /**
   * Returns the alignment along the y axis.  This specifies how
   * the component would like to be aligned relative to other
   * components.  The value should be a number between 0 and 1
   * where 0 represents alignment along the origin, 1 is aligned
   * the furthest away from the origin, 0.5 is centered, etc.
   */
  public float getLayoutAlignmentY(Container target) {
    return 0.0f;
  }

  protected void finalize() throws Throwable {
    if (parentPeer != null)
      parentPeer = null;
    if (componentsAndPeers != null) {
      componentsAndPeers.clear();
      componentsAndPeers = null;
    }
  }

  public Dimension maximumLayoutSize(Container target) {
    // The maximum is the preferred size, so the container is never asked to grow past it.
    return preferredLayoutSize(target);
  }

  public Dimension preferredLayoutSize(Container parent) {
    synchronized (parent.getTreeLock()) {
      Insets insets = parent.getInsets();
      int ncomponents = parent.getComponentCount();
      int w = 0;
      int h = 0;
      Component comp = null;
      Dimension compSize = null;
      FontMetrics fm = null;
      Insets insets2 = null;
      int h2 = 0;
      for (int i = 0; i < ncomponents; i++) {
        comp = parent.getComponent(i);
        compSize = comp.getPreferredSize();

        // The row must be tall enough for one line of the component's font plus its own insets,
        // even when its preferred height is smaller.
        fm = comp.getFontMetrics(comp.getFont());
        h2 = fm.getHeight();

        // Every child must be a JComponent, or this cast throws.
        insets2 = ((JComponent) comp).getInsets();
        h2 += insets2.top + insets2.bottom;
        h2 = Math.max(h2, compSize.height);

        // the widest box sets the width of every slot
        if (w < compSize.width)
          w = compSize.width;
        if (h < h2)
          h = h2;
      }
      // Width is the widest child times the child count, so every child gets an equal slot of the
      // widest size. Example: three children of preferred widths 40, 60 and 50 give 180 plus the
      // left and right insets.
      return new Dimension(
          insets.left + insets.right + w * ncomponents,
          insets.top + insets.bottom + h);
    }
  }

  /**
   * Returns the minimum size of the specified container.
   */
  public Dimension minimumLayoutSize(Container parent) {
    synchronized (parent.getTreeLock()) {
      Insets insets = parent.getInsets();
      int ncomponents = parent.getComponentCount();
      int w = 0;
      int h = 0;
      Component comp = null;
      Dimension compSize = null;
      FontMetrics fm = null;
      Insets insets2 = null;
      int h2 = 0;
      for (int i = 0; i < ncomponents; i++) {
        comp = parent.getComponent(i);
        // Same rule as preferredLayoutSize, but starting from each child's minimum size.
        compSize = comp.getMinimumSize();
        fm = comp.getFontMetrics(comp.getFont());
        h2 = fm.getHeight();

        insets2 = ((JComponent) comp).getInsets();
        h2 += insets2.top + insets2.bottom;
        h2 = Math.max(h2, compSize.height);

        // take the widest box as minimum size
        if (w < compSize.width)
          w = compSize.width;
        if (h < h2)
          h = h2;
      }
      return new Dimension(
          insets.left + insets.right + w * ncomponents,
          insets.top + insets.bottom + h);
    }
  }

  /**
   * Lays out the specified container.
   */
  public void layoutContainer(Container container) {
    synchronized (container.getTreeLock()) {
      Insets insets = container.getInsets();
      int nComponents = container.getComponentCount();
      // With no children there is nothing to place, and the division below is skipped.
      if (nComponents == 0)
        return;
      final int containerWidth = container.getWidth() - (insets.left + insets.right);
      final int containerHeight = container.getHeight() - (insets.top + insets.bottom);
      int totalRelativeWidth = 0;
      for (int i = 0; i < nComponents; i++) {
        // Sums the Control widths. These are the relative weights that split the container width,
        // not pixel sizes.
        totalRelativeWidth +=
            ((Control) componentsAndPeers.get(container.getComponent(i)))
                .getWidth();
      }
      // Guards against division by zero when all weights are zero or negative. Every child then
      // gets width zero or less.
      if (totalRelativeWidth <= 0)
        totalRelativeWidth = 1;
      int cmpWidth = 0, cmpHeight = 0;
      int componentX = 0, componentY = 0;
      componentX = insets.left;
      componentY = insets.top;
      Component component = null;
      for (int i = 0; i < nComponents; i++) {
        component = container.getComponent(i);
        // Each child gets floor(containerWidth * weight / total). Example: 100 pixels with weights
        // 1, 1 and 1 gives 33 each, so the last pixel on the right stays empty. The rounding loss
        // is never given to any child.
        cmpWidth = (int) Math.floor(
            (double) containerWidth
                * (((Control) componentsAndPeers.get(component)).getWidth()
                    / (double) totalRelativeWidth));
        // Every child fills the full inner height; there is no vertical alignment.
        cmpHeight = containerHeight;
        component.setBounds(componentX, componentY, cmpWidth, cmpHeight);
        // Children are placed left to right in container order, each starting where the previous
        // one ended.
        componentX += cmpWidth;
      }
    }
  }

  public String toString() {
    return getClass().getName();
  }
}
