package com.caldadex.services.jdlg.controls;

import javax.swing.JSeparator;

/**
 * Peer of PSeparator: a horizontal Swing separator; PSeparator switches its orientation.
 */
@SuppressWarnings("serial")
class PJSeparator extends JSeparator implements PIJPeer {

  public PJSeparator() {
    super(JSeparator.HORIZONTAL);
    // It takes no focus; it only divides.
    setFocusable(false);
  }
}
