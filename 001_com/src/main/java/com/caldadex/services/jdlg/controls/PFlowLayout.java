package com.caldadex.services.jdlg.controls;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * A layout manager that places its components in a single row or column.
 * <p>
 * In addition, the orientation can be changed.
 * </p>
 */
public class PFlowLayout implements LayoutManager {

  /**
   * Only one of hgap and vgap is non-zero at a time; the gap always lies along the current
   * orientation.
   */
  int orientation = 0; // 0=horizontal (default)
                       // 1=vertical
  int hgap = 0;
  int vgap = 0;

  /**
   * Sets orientation.
   * @param o the orientation. <CODE>0</CODE>=horizontal (default);
   * <CODE>1</CODE>=vertical.
   */
  public void setOrientation(int o) {
    int oldO = orientation;
    // Any value other than 1 is taken as horizontal, so the setter never stores anything but 0 or
    // 1.
    orientation = (o==1? 1:0);
    // Moves the gap onto the new axis so getGap() returns the same value after a switch of
    // orientation.
    swapGap(oldO);
  }

  /**
   * Gets orientation.
   * @return orientation.
   */
  public int getOrientation() {
    return orientation;
  }


  /**
   * Constructs a new <code>PFlowLayout</code> with a gap of 0
   * and horizontal orientation.
   */
  public PFlowLayout() {
    this(0, 0);
  }

  /**
   * Constructs a new <code>PFlowLayout</code> with the specified
   * orientation and a gap of 0.
   *
   * @param orientation   the orientation. <CODE>0</CODE>=horizontal;
   * <CODE>1</CODE>=vertical.
   */
  public PFlowLayout(int orientation) {
    this(0, orientation);
  }

  /**
   * Constructs a new <code>PFlowLayout</code> with the specified
   * gap and orientation.
   *
   * @param gap  the gap between the components
   * @param orientation   the orientation. <CODE>0</CODE>=horizontal;
   * <CODE>1</CODE>=vertical.
   */
  public PFlowLayout(int gap, int orientation) {
    // Orientation must be set before the gap, because setGap() writes hgap or vgap depending on
    // the current orientation.
    setOrientation(orientation);
    setGap(gap);
  }

  /**
   * Sets the gap (for whatever orientation).
   * @param gap  the gap
   */
  public void setGap(int gap) {
    switch (orientation) {
      case 0 :
        // Negative gaps are clamped to 0.
        hgap = (gap>=0? gap:0);
        vgap = 0;
        break;
      case 1 :
        vgap = (gap>=0? gap:0);
        hgap = 0;
        break;
    }
  }

  /**
   * Gets the current gap value.
   *
   * @return gap
   */
  public int getGap() {
    return (orientation==0? hgap:vgap);
  }

  /**
   * Called after orientation has changed; copies the old axis gap to the new axis and zeroes the
   * other, so the single-gap rule holds.
   */
  protected void swapGap(int oldO) {
    if (orientation != oldO) {
      switch (orientation) {
        case 0 :
          hgap = vgap;
          vgap = 0;
          break;
        case 1 :
          vgap = hgap;
          hgap = 0;
          break;
      }
    }
  }

  /**
   * Not used by this layout.
   *
   * @param name the name of the component
   */
  public void addLayoutComponent(String name, Component comp) {
  }

  /**
   * Not used by this layout.
   *
   * @param comp   the component to be removed
   */
  public void removeLayoutComponent(Component comp) {
  }

  /**
   * Returns the preferred dimensions for this layout given
   * the components in the specified target container.
   *
   * @param target the container that needs to be laid out
   *
   * @return the preferred dimensions to lay out the
   * subcomponents of the specified container
   */
  public Dimension preferredLayoutSize(Container target) {
    synchronized (target.getTreeLock()) {
      Insets insets = target.getInsets();
      int nmembers = target.getComponentCount();
      int H,W;
      H = W = 0;
      for (int i = 0; i < nmembers; i++) {
        Component m = target.getComponent(i);
        Dimension d = null;
        // PushButton reports its size through getRealPreferredSize(), which is used in preference
        // to the regular preferred size.
        if (m instanceof PushButton) {
          d = ((PushButton)m).getRealPreferredSize();
        } else {
          d = m.getPreferredSize();
        }
        switch (orientation) {
          case 0 :
            W += d.width;
            if (H < d.height) H = d.height;
            break;
          case 1 :
            H += d.height;
            if (W < d.width) W = d.width;
            break;
        }
      }
      // With no components nmembers is 0, so (nmembers - 1) turns the gap term negative; for
      // example, hgap 5 subtracts 5 from the width.
      Dimension dim = new Dimension(
                          insets.left + insets.right + W + (nmembers - 1)*hgap,
                          insets.top + insets.bottom + H + (nmembers - 1)*vgap);
      return dim;
    }
  }


  /**
   * Returns the minimum dimensions needed to layout the
   * components contained in the specified target container.
   *
   * @param target the container that needs to be laid out
   *
   * @return the minimum dimensions to lay out the
   * subcomponents of the specified container
   */
  public Dimension minimumLayoutSize(Container target) {
    synchronized (target.getTreeLock()) {
      Insets insets = target.getInsets();
      int nmembers = target.getComponentCount();
      int H,W;
      H = W = 0;
      for (int i = 0; i < nmembers; i++) {
        Component m = target.getComponent(i);
        Dimension d = null;
        if (m instanceof PushButton) {
          d = ((PushButton)m).getRealMinimumSize();
        } else {
          d = m.getMinimumSize();
        }
        switch (orientation) {
          case 0 :
            W += d.width;
            if (H < d.height) H = d.height;
            break;
          case 1 :
            H += d.height;
            if (W < d.width) W = d.width;
            break;
        }
      }
      // Same formula as preferredLayoutSize, using minimum sizes instead.
      Dimension d = new Dimension(
                          insets.left + insets.right + W + (nmembers - 1)*hgap,
                          insets.top + insets.bottom + H + (nmembers - 1)*vgap);
      return d;
    }
  }


  /**
   * Lays out the container. This method will actually reshape the
   * components in the target so that they fill the available space.
   *
   * @param target the specified component being laid out
   */
  public void layoutContainer(Container target) {

    synchronized (target.getTreeLock()) {
      Insets insets = target.getInsets();
      int nmembers = target.getComponentCount();
      // Returns early so the divisions by nmembers below cannot divide by zero.
      if (nmembers == 0) return;
      int totW = target.getWidth() - (insets.left + insets.right);
      int totH = target.getHeight() - (insets.top + insets.bottom);
      if (orientation == 0) {
        int W = 0;
        int dynInc2 = 0;
        int maxw = 0;
        for (int i = 0; i < nmembers; i++) {
          Component m = target.getComponent(i);
          int iw;
          if (m instanceof PushButton) {
            iw = ((PushButton)m).getRealPreferredSize().width;
          } else {
            iw = m.getPreferredSize().width;
          }
          W += iw;
          maxw = Math.max(maxw, iw);
        }
        W += (nmembers - 1)*hgap;
        // do the components not fit when all get the widest width?
        boolean tooWide = ((maxw + hgap) * nmembers) > totW;
        if (totW - W >= 0) {
          // Spare space is shared out per component and rounded down. For example, totW 200 and W
          // 170 over 3 members gives +10 each.
          dynInc2 = (int) Math.floor((double)(totW - W)/nmembers);
        } else {
          // On overflow the shrink per component is rounded up and negated. For example, W 210 and
          // totW 200 over 3 members gives -4 each, so the row ends at or before totW.
          dynInc2 = (int) Math.ceil((double)(W - totW)/nmembers) * -1;
        }
        int dx = insets.left;
        int dy = insets.top;
        int iw;
        for (int i = 0; i < nmembers; i++) {
         Component m = target.getComponent(i);
         if (tooWide) {
           // spread the remaining space over the preferred widths
           if (m instanceof PushButton) {
             iw = ((PushButton)m).getRealPreferredSize().width + dynInc2;
           } else {
             iw = m.getPreferredSize().width + dynInc2;
           }
         } else {
           // equal widths
           iw = (int) Math.floor((double)(totW - (nmembers - 1)*hgap)/nmembers);
         }
         // Every component gets the full inner height.
         m.setBounds(dx, dy, iw, totH);
         dx += iw + hgap;
        }
      } else { // orientation = vertical
        // W holds the summed heights here; the vertical branch mirrors the horizontal one with the
        // axes swapped.
        int W = 0;
        int dynInc2 = 0;
        int maxh = 0;
        for (int i = 0; i < nmembers; i++) {
          Component m = target.getComponent(i);
          int ih;
          if (m instanceof PushButton) {
            ih = ((PushButton)m).getRealPreferredSize().height;
          } else {
            ih = m.getPreferredSize().height;
          }
          W += ih;
          maxh = Math.max(maxh, ih);
        }
        W += (nmembers - 1)*vgap;
        // do the components not fit when all get the highest height?
        boolean tooHigh = ((maxh + vgap) * nmembers) > totH;
        if (totH - W >= 0) {
          // Example: totH 100 and W 70 over 4 members gives floor(7.5) = 7 extra per component.
          dynInc2 = (int) Math.floor((double)(totH - W)/nmembers);
        } else {
          dynInc2 = (int) Math.ceil((double)(W - totH)/nmembers) * -1;
        }
        int dx = insets.left;
        int dy = insets.top;
        int ih;
        for (int i = 0; i < nmembers; i++) {
         Component m = target.getComponent(i);
         if (tooHigh) {
           // spread the remaining space over the preferred heights
           if (m instanceof PushButton) {
             ih = ((PushButton)m).getRealPreferredSize().height + dynInc2;
           } else {
             ih = m.getPreferredSize().height + dynInc2;
           }
         } else {
           // equal heights
           ih = (int) Math.floor((double)(totH - (nmembers - 1)*vgap)/nmembers);
         }
         // Every component gets the full inner width.
         m.setBounds(dx, dy, totW, ih);
         dy += ih + vgap;
        }
      } // end vertical
    }
  }

  public String toString() {
    String str = getClass().getName() + "[hgap=]";
    return str;
  }
}
