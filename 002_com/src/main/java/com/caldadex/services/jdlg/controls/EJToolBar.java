/*
 * Tool bar whose input can be switched off: while allowEvents is false, processEvent drops every
 * mouse and key event and passes all other AWT events on.
 */
package com.caldadex.services.jdlg.controls;

import java.awt.AWTEvent;
import java.awt.event.InputEvent;

import javax.swing.JToolBar;

class EJToolBar extends JToolBar implements EventFilter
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

  public EJToolBar()
  {
  }

  private boolean allowEvents = true;
}
