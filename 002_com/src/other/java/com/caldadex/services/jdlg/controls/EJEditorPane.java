package com.caldadex.services.jdlg.controls;

import java.awt.AWTEvent;
import java.awt.event.InputEvent;

import javax.swing.JEditorPane;

/**
 * Editor pane with switchable input. Unlike the other controls here, it starts with input
 * disabled.
 */
class EJEditorPane extends JEditorPane implements EventFilter {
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

  public void allowEvents(boolean allow) { allowEvents = allow; }

  public EJEditorPane() { super(); }
  /**
   * Defaults to false: nothing typed or clicked is processed until allowEvents(true) is called.
   */
  protected boolean allowEvents = false;
}
