/*
 * Menu bar that can block input events and that pushes a menu whose path fragment is "help" to the
 * far end.
 */
package com.caldadex.services.jdlg.controls;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.event.InputEvent;

import javax.swing.Box;
import javax.swing.JMenuBar;

class EJMenuBar extends JMenuBar implements EventFilter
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

  public EJMenuBar()
  {
  }

  public void add(Component arg0, Object arg1)
  {
      // The constraint is tested, not the component. The glue added first takes up the free space
      // in the bar's horizontal box layout, so the help menu sits at the end.
      if ((arg1 instanceof EMenu) && (((EMenu)arg1).getPathFragment().equals("help")))
      {
          add(Box.createHorizontalGlue());
      }
      super.add(arg0, arg1);
  }

  private boolean allowEvents = true;
}
