/*
 * Check box menu item that ignores every input event while allowEvents is false; other AWT events
 * still reach the normal Swing handling.
 */
package com.caldadex.services.jdlg.controls;

import java.awt.AWTEvent;
import java.awt.event.InputEvent;

import javax.swing.JCheckBoxMenuItem;

class EJCheckBoxMenuItem extends JCheckBoxMenuItem implements EventFilter, PositionInterface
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

  public EJCheckBoxMenuItem()
  {
  }

  private boolean allowEvents = true;
}
