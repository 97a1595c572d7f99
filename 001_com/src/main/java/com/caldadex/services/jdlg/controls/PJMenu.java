package com.caldadex.services.jdlg.controls;

import javax.swing.JMenu;

/**
 * Sub menu of the system popup menu (PJSystemPopupMenu); marked as a peer (PIJPeer) so the look
 * and feel treats it like the other peers, e.g. for the button rollover.
 */
@SuppressWarnings("serial")
class PJMenu extends JMenu implements PIJPeer {

  public PJMenu() {
    // Adds nothing to JMenu but the PIJPeer marker.
    super();
  }
}
