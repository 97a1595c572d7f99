/*
 * Menu whose mouse and key input is dropped while allowEvents is false; other events pass on to
 * JMenu's processing.
 */
package com.caldadex.services.jdlg.controls;

import java.awt.AWTEvent;
import java.awt.event.InputEvent;

import javax.swing.JMenu;

class EJMenu extends JMenu implements EventFilter
{
  public void processEvent(AWTEvent e)
  {
    if (!allowEvents && e instanceof InputEvent)
    {
      return;
    }

    super.processEvent(e);
  }

  public void allowEvents(boolean allow)
  {
    allowEvents = allow;
  }

  private boolean allowEvents = true;
}
