package com.caldadex.services.jdlg.controls;

import java.awt.AWTEvent;
import java.awt.event.InputEvent;

import javax.swing.JList;

/**
 * List with switchable input. While input is disabled, dropped input events are discarded without
 * being consumed.
 */
class EJList extends JList implements EventFilter {
  public boolean isManagingFocus() { return true; }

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

  public void allowEvents(boolean allow) {
    allowEvents = allow;
  }

  public EJList() { }
  /**
   * Input is accepted until allowEvents(false) is called.
   */
  private boolean allowEvents = true;
}
