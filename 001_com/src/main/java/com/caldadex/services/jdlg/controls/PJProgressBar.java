package com.caldadex.services.jdlg.controls;

import javax.swing.JProgressBar;

/**
 * Peer of PProgressBar: a horizontal Swing progress bar that never takes part in focus
 * traversal, like the control it shows (PProgressBar.isFocusable is false).
 */
@SuppressWarnings("serial")
class PJProgressBar extends JProgressBar implements PIJPeer {

  public PJProgressBar() {
    // The orientation is fixed at horizontal.
    super(JProgressBar.HORIZONTAL);
    // It takes focus neither by mouse nor by keys.
    setFocusable(false);
    // Tab keys reach the control's key handling instead of moving focus, consistent with the
    // other peers.
    setFocusTraversalKeysEnabled(false);
  }
}
