/*
 * Radio button menu item whose input events are discarded while allowEvents is false;
 * allowEvents(true) restores normal Swing handling.
 */
package com.caldadex.services.jdlg.controls;

import java.awt.AWTEvent;
import java.awt.event.InputEvent;

import javax.swing.JRadioButtonMenuItem;

class EJRadioButtonMenuItem extends JRadioButtonMenuItem implements EventFilter, PositionInterface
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

  public EJRadioButtonMenuItem()
  {
  }

  private boolean allowEvents = true;
}
