package com.caldadex.services.jdlg.controls;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Tree cell renderer of the tree box (PJTree). A PDefaultMutableTreeNode shows its own colours
 * and tooltip; a folder node gets the folder icon even while it has no children.
 */
@SuppressWarnings("serial")
class PDefaultTreeCellRenderer extends DefaultTreeCellRenderer
{
  /** The look and feel's background of unselected nodes, for nodes without their own colour. */
  private Color defaultBackground;

  public PDefaultTreeCellRenderer()
  {
    super();
    defaultBackground = getBackgroundNonSelectionColor();
  }

  /** A new look and feel brings a new default background. */
  public void updateUI()
  {
    super.updateUI();
    defaultBackground = getBackgroundNonSelectionColor();
  }

  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                                                boolean leaf, int row, boolean hasFocus)
  {
    PDefaultMutableTreeNode node = (value instanceof PDefaultMutableTreeNode ? (PDefaultMutableTreeNode) value : null);
    if (node != null)
      leaf = node.isLeaf(leaf);

    super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

    Color fgc = (node != null ? node.getFgc() : null);
    Color bgc = (node != null ? node.getBgc() : null);
    // The node's colours apply only while it is not selected; a selected node keeps the
    // selection colours of the look and feel.
    if (!sel && fgc != null)
      setForeground(fgc);
    // One renderer component paints every node, so the background is set on each call; without the
    // default here a node's colour would carry over to the nodes after it.
    setBackgroundNonSelectionColor(bgc != null ? bgc : defaultBackground);
    // Reset to null for other nodes for the same reason.
    setToolTipText(node != null ? node.getToolTipText() : null);
    return this;
  }
}
