package com.caldadex.services.jdlg.controls;

import java.awt.AWTEvent;
import java.awt.event.InputEvent;

import javax.swing.JTextArea;

/**
 * Text area with switchable input. The only constructor takes text, rows and columns, so callers
 * always size it.
 */
class EJTextArea extends JTextArea implements EventFilter {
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

  public EJTextArea(String text, int rows, int columns) {
    super(text, rows, columns);
  }

  /**
   * Input is accepted until allowEvents(false) is called.
   */
  private boolean allowEvents = true;
}  // eo class EJTextArea
