/*
 * A Swing combo box whose input events can be switched off: processEvent drops any InputEvent
 * while allowEvents is false and passes all other events to JComboBox.
 */
package com.caldadex.services.jdlg.controls;

import java.awt.AWTEvent;
import java.awt.event.InputEvent;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

class EJComboBox extends JComboBox implements EventFilter {
  public void processEvent(AWTEvent e) {
    // don't respond to input events while events are disallowed
    if (!allowEvents && e instanceof InputEvent) return;
    super.processEvent(e);
  }

  public void allowEvents(boolean allow) { allowEvents = allow; }
  public boolean getAllowEvents() { return allowEvents; }

  public EJComboBox() { super(); }
  public EJComboBox(ComboBoxModel model) { super(model); }
  public EJComboBox(Object[] items) { super(items); }
  public EJComboBox(Vector items) { super(items); }
  /**
   * Starts true, so a new box reacts to input until allowEvents(false) is called.
   */
  private boolean allowEvents = true;
}
