/*
 * Menu item that can block input; unlike the other filters, it marks a blocked event as consumed
 * before dropping it.
 */
package com.caldadex.services.jdlg.controls;

import java.awt.AWTEvent;
import java.awt.event.InputEvent;

import javax.swing.JMenuItem;

class EJMenuItem extends JMenuItem implements EventFilter, PositionInterface
{
  public void processEvent(AWTEvent e)
  {
    if (!allowEvents && e instanceof InputEvent)
    {
      ((InputEvent)e).consume();
      return;
    }

    super.processEvent(e);
  }

  public void allowEvents(boolean allow)
  {
    allowEvents = allow;
  }

  public EJMenuItem()
  {
  }

  private boolean allowEvents = true;
}
