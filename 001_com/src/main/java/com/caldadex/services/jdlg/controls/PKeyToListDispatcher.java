/*
 * Forwards a bound key to the combo box's list as a KEY_PRESSED event while the popup is open, and
 * does nothing when it is closed.
 */
package com.caldadex.services.jdlg.controls;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;

class PKeyToListDispatcher extends AbstractAction
{
  int keyCode;
  int modifiers;
  char keyChar;

  public PKeyToListDispatcher(int keyCode, int modifiers, char keyChar)
  {
    this.keyCode = keyCode;
    this.modifiers = modifiers;
    this.keyChar = keyChar;
  }

  public void actionPerformed(ActionEvent ev)
  {
    EJComboBox jcb = (EJComboBox)ev.getSource();
    if (jcb.isPopupVisible())
    {
      // The stored key code, modifiers and character are replayed with a timestamp of 0.
      KeyEvent newEvent =
        new KeyEvent(
          jcb.getComboList(),
          KeyEvent.KEY_PRESSED,
          0L,
          modifiers,
          keyCode,
          keyChar);
      jcb.getComboList().dispatchEvent(newEvent);
    }
  }
}
