package com.caldadex.services.jdlg.controls;

import java.awt.AWTEvent;
import java.awt.event.InputEvent;

import javax.swing.JTabbedPane;

/**
 * Tabbed pane whose mouse and key input on the tabs can be switched off.
 */
class EJTabbedPane extends JTabbedPane implements EventFilter {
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

  public void allowEvents(boolean allow) {  allowEvents = allow; }

  public EJTabbedPane() {
    super();
    // Input methods are turned off, so composed input method text never reaches this pane.
    enableInputMethods(false);
  }
  /**
   * Starts true, so the tabs respond to input by default.
   */
  private boolean allowEvents = true;
}  // eo class EJTabbedPane
