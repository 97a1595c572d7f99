package com.caldadex.services.jdlg.controls;

import java.awt.AWTEvent;
import java.awt.event.InputEvent;

import javax.swing.JPasswordField;

/**
 * Password field with switchable input. Its processEvent stays protected, unlike the public
 * overrides in the sibling controls.
 */
class EJPasswordField extends JPasswordField implements EventFilter {
  public boolean isManagingFocus() { return true; }

  /**
    enable or disable input events on this control.
    */
  public void allowEvents(boolean allow) {
    allowEvents = allow;
  }

  /**
    process a Swing event
    input events are dropped while events are disallowed,
    all other events are passed to the super method.
    @param e the event to process
    */
  protected void processEvent(AWTEvent e) {
    // don't respond to input events while events are disallowed
    if (!allowEvents && e instanceof InputEvent) return;
    super.processEvent(e);
  }

  public EJPasswordField() { super(); }
  /**
   * Starts true: the field accepts typing until it is disabled.
   */
  private boolean allowEvents = true;
}  // eo class EJPasswordField
