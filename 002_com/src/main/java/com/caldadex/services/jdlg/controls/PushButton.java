package com.caldadex.services.jdlg.controls;

import java.awt.AWTEvent;
import java.awt.Insets;
import java.awt.event.InputEvent;

import javax.swing.JButton;

/**
 sensitive button implementation
 */
class PushButton extends JButton implements EventFilter {
  /**
    use minimal insets
    */
  public Insets getInsets() {
    // Fixed 1-pixel insets on every side keep the button compact whatever border the look and feel
    // supplies.
    return new Insets(1,1,1,1);
  }
  
  /** PushButton is the part that can have focus as viewed by AWT
  */
  public boolean isManagingFocus() {
  	return true;
  }

  /**
    process a Swing event
    input events are dropped while events are disallowed,
    all other events are passed to the super method.
    @param e the event to process
    */
  public void processEvent(AWTEvent e) {
    // don't respond to input events while events are disallowed
    if (!allowEvents && e instanceof InputEvent) return;
    super.processEvent(e);
  }

  public void allowEvents(boolean allow) { allowEvents = allow; }

  /** The sizes the look and feel gives the button; PFlowLayout lays buttons out by them. */
  public java.awt.Dimension getRealPreferredSize() { return super.getPreferredSize(); }
  public java.awt.Dimension getRealMinimumSize() { return super.getMinimumSize(); }
  /**
   * Starts true. allowEvents(false) drops mouse and key input, while focus and paint events still
   * pass.
   */
  private boolean allowEvents = true;
  public PushButton() {
    super();
  }
}
