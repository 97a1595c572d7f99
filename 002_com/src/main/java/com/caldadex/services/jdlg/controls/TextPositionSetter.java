/*
 * Applies a named relative text position to a PositionInterface object by mapping it to a
 * horizontal and vertical SwingConstants pair, then drops both references, so each instance does
 * its work once.
 */
package com.caldadex.services.jdlg.controls;

import javax.swing.SwingConstants;

/** Objekt zum Setzen der relativen TextPosition.
 */
public class TextPositionSetter
{
  final void execute()
  {
    // Names match ignoring case, so "Top" gives CENTER horizontally and TOP vertically; an unknown
    // name, or a null object or name, changes nothing.
    if (obj != null && pos != null) {
      if (pos.equalsIgnoreCase("center")) {
        obj.setHorizontalTextPosition(SwingConstants.CENTER);
        obj.setVerticalTextPosition(SwingConstants.CENTER);
      } else if (pos.equalsIgnoreCase("right")) {
        obj.setHorizontalTextPosition(SwingConstants.RIGHT);
        obj.setVerticalTextPosition(SwingConstants.CENTER);
      } else if (pos.equalsIgnoreCase("bottom")) {
        obj.setHorizontalTextPosition(SwingConstants.CENTER);
        obj.setVerticalTextPosition(SwingConstants.BOTTOM);
      } else if (pos.equalsIgnoreCase("left")) {
        obj.setHorizontalTextPosition(SwingConstants.LEFT);
        obj.setVerticalTextPosition(SwingConstants.CENTER);
      } else if (pos.equalsIgnoreCase("top")) {
        obj.setHorizontalTextPosition(SwingConstants.CENTER);
        obj.setVerticalTextPosition(SwingConstants.TOP);
      }
    }
    // Runs on every path, so a second execute finds obj null and does nothing.
    dispose();
  }

  /** Dem Garbage-Collector melden, daß dieses Objekt nun nicht mehr gebraucht wird.
  */
  public final void dispose()
  {
    obj = null;
    pos = null;
  }

  TextPositionSetter(PositionInterface jcobj, String tpos)
  {
    obj = jcobj;
    pos = tpos;
  }

  private PositionInterface obj;
  private String pos;
}
