/*
 * Menu check box item that places its tooltip where PerformUtilities.getToolTipLocation says,
 * instead of at Swing's default spot.
 */
package com.caldadex.services.jdlg.controls;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBoxMenuItem;

import perform.PerformUtilities;

class EJCheckBoxMenuItem extends JCheckBoxMenuItem implements PIJPeer {

  public EJCheckBoxMenuItem () {
  	super ();
  }

  public Point getToolTipLocation(MouseEvent e) {
    return PerformUtilities.getToolTipLocation(this,e);
  }
}
