/*
 * A Swing label that can ignore input events, switched through allowEvents.
 */
package com.caldadex.services.jdlg.controls;

import java.awt.AWTEvent;
import java.awt.event.InputEvent;

import javax.swing.JLabel;

class EJLabel extends JLabel {
  public void processEvents(AWTEvent event) {
    // don't respond to input events while events are disallowed
    if (!allowEvents && event instanceof InputEvent) return;
    super.processEvent(event);
  }

  /**
   * Routes each event through processEvents, which drops InputEvents while the flag is false and
   * otherwise calls the JLabel handler.
   */
  @Override
  protected void processEvent(AWTEvent event) { processEvents(event); }

  public void allowEvents(boolean allow) { allowEvents = allow; }
  private boolean allowEvents = true;
}
