/*
 * Split pane, horizontal unless another orientation is given, with its own focus traversal keys
 * disabled.
 */
package com.caldadex.services.jdlg.controls;

import javax.swing.JSplitPane;

class PJSplitPane extends JSplitPane implements PIJPeer {

  public PJSplitPane() {
    this(JSplitPane.HORIZONTAL_SPLIT);
  }

  public PJSplitPane(int orientation) {
    super(orientation);
    setFocusTraversalKeysEnabled(false);
  }
}
