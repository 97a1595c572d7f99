package com.caldadex.services.jdlg.controls;

import java.awt.AWTEvent;
import java.awt.Insets;
import java.awt.event.KeyEvent;

import javax.swing.JRadioButton;

/**
 * Radio button peer.
 * Inherits from <code>JRadioButton</code>. 
*/  
//=========================
class ERadioButton extends JRadioButton implements PIJPeer {
//=========================

public  ERadioButton () {
  // Tab and Shift+Tab are left for the key listeners instead of Swing's focus traversal.
  setFocusTraversalKeysEnabled (false);
}

/**
 * Never draw insets.
 * @return   instance of <code>Insets(0, 0, 0, 0)</code>
 */
//------------------------------
public Insets getInsets() { 
//------------------------------ 
  return new Insets (0, 0, 0, 0);
}


/**
 * Records whether the last key press on this button was Tab.
 */
protected boolean tabWasPressed = false;



//------------------------------
public void processEvent (final AWTEvent event) {
//------------------------------
  if (event instanceof KeyEvent) {
    KeyEvent ke = (KeyEvent) event;
    if (ke.getID() == KeyEvent.KEY_PRESSED) {
      // Get and remember '\t'
      tabWasPressed = (ke.getKeyChar() == '\t'); 
    }
    // A Tab release that follows no Tab press on this button, for example when focus arrived with
    // Tab held, is dropped so it cannot move the focus again.
    if (event.getID() == KeyEvent.KEY_RELEASED && ke.getKeyChar() == '\t' && !tabWasPressed) {
      // Reject a released '\t' without a preceding press on this button
      return;
    }
  }

  super.processEvent (event);
}


} // End of class ERadioButton
