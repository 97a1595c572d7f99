/*
 * Label with a configurable left indent: indentLeft works as a minimum left inset, so the text
 * starts at least that many pixels from the left edge whatever border is set.
 */
package com.caldadex.services.jdlg.controls;

import java.awt.AWTEvent;
import java.awt.Insets;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

class EJLabel extends JLabel {
  
  public void processEvents (AWTEvent e) {
  	if (e instanceof MouseEvent && SwingUtilities.isRightMouseButton((MouseEvent)e)
        && e.getID () != MouseEvent.MOUSE_RELEASED) {
      ((MouseEvent)e).consume();
      return;
    }
    super.processEvent(e);
    
  }

  protected int indentLeft = 0;
  
  public void setIndentLeft(int indent) {
    this.indentLeft = indent;
  }

  public int getIndentLeft () {
    return indentLeft;
  }

  /**
   * A positive indent only raises the left inset: with indentLeft 10 and a border inset of 2 the
   * result is 10, with 15 it stays 15.
   */
  public Insets getInsets() {
    if(indentLeft<=0) {
      return super.getInsets();
    }
    Insets tncoll = super.getInsets();
    if(indentLeft > tncoll.left) {
       tncoll.left = indentLeft;
    }
    return tncoll;
  }

  public Insets getInsets(Insets dest) {
    if(indentLeft <=0) {
      return super.getInsets();
    }
    Insets tncoll = super.getInsets();
    if(indentLeft > tncoll.left) {
       tncoll.left = indentLeft;
    }
    return tncoll;
  }

}
