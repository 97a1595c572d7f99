/*
 * Keeps a reference point (x, y) for a window and uses it to offset or track the window's
 * position. correctWindowCoordinates remembers the window's current X/Y as the old coordinates
 * and, once the point is set and the window is hidden, shifts the window by the point.
 * correctLocation later either derives the point for the first time from how the window's
 * coordinates changed, or, if the window has moved since, recomputes it from the native position
 * and clamps it to the screen. setWindow must be called before either, and a point of -1 means not
 * set yet.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.services.tools.pkg;

import java.awt.Dimension;

public class ReferencePoint
{
  public void correctWindowCoordinates()
  {
    if (windowToChange == null)
      throw new IllegalStateException("The window is not set!");

    if(pkg.trace)
       pkg.getTracer().write(this,"correctWindowCoordinates",
           windowToChange.getPath() + ".visible=" +
           windowToChange.isVisible() + " before " + toString());

    // Remembers the position before any change so that correctLocation can later detect a move;
    // this happens even when nothing else is modified.
    remindWindowCoordinates();

    // Only a hidden window is repositioned; a visible one keeps its place.
    if (isInitialized() && !windowToChange.isVisible())
    {
      if(pkg.trace)
      {
         pkg.getTracer().write(this,"correctWindowCoordinates",
             windowToChange.getPath() + " will be modified. 'Cause it is" +
             " invisible");
      }

      // X and Y of -1 mark a window to be centered: it is moved to (0,0) and (0,0) is remembered,
      // so the next step places it exactly at the reference point.
      if (isWindowToCenter())
      {
        resetCenteredDialogCoordinates();
        remindWindowCoordinates();
        calculateAbsoluteGridCoordinatesForWindow();
      }
      else
      {
        // Otherwise the point is added to the window's own coordinates, e.g. point (10,5) and
        // window (3,4) give (13,9).
        calculateAbsoluteGridCoordinatesForWindow();
      }
    }

    if(pkg.trace)
       pkg.getTracer().write(this,"correctWindowCoordinates",
           windowToChange.getPath() + ".visible=" +
           windowToChange.isVisible() + " after " + toString());
  }

  public void correctLocation()
  {
    if (windowToChange == null)
      throw new IllegalStateException("The window is not set!");

    if(pkg.trace && pkg.layout)
       pkg.getTracer().write(this,"correctLocation",
           windowToChange.getPath() + ".visible=" +
           windowToChange.isVisible() + " before " + toString());

    if (isInitialized())
    {
      if (windowHadBeenMoved())
      {
          recalculateLocation();
          checkPositionAndModifyIfNeeded();
            if(pkg.trace)
            {
                pkg.getTracer().write("\nrecalculated the Reference Point\n");
            }
      }
    }
    else
    {
      // On the first call the point is derived from how the window's coordinates relate to the
      // remembered ones.
      initializeCoordinates();
    }

    if(pkg.trace && pkg.layout)
       pkg.getTracer().write(this,"correctLocation",
           windowToChange.getPath() + ".visible=" + windowToChange.isVisible()
           + " after " +
           toString());
  }

  private final void recalculateLocation()
  {
    // Equivalent to x = nativeX - oldWindowX: the point becomes the native position minus the
    // coordinates remembered by correctWindowCoordinates, e.g. native 120 and old 20 give 100.
    x += windowToChange.getNativeX() - x - oldWindowX;
    y += windowToChange.getNativeY() - y - oldWindowY;
  }

  private final void checkPositionAndModifyIfNeeded()
  {
      // Each axis is first capped just below the screen size converted by the layout, then raised
      // to at least 0, so after this x and y are never negative.
      Dimension d = java.awt.Toolkit.getDefaultToolkit().getScreenSize();

      x = (x > layout.calcXabs2grid(d.width))?layout.calcXabs2grid(d.width) - 1:x;
      x = (x < 0)?0:x;
      y = (y > layout.calcYabs2grid(d.height))?layout.calcYabs2grid(d.height) - 1:y;
      y = (y < 0)?0:y;
  }

  private final void resetWindowCoordinates()
  {
    windowToChange.setX(oldWindowX);
    windowToChange.setY(oldWindowY);
  }

  /*
   * We need this to compare with properties on the next method call.
   */

  private final void remindWindowCoordinates()
  {
    oldWindowX = windowToChange.getX();
    oldWindowY = windowToChange.getY();
  }

  public boolean windowHadBeenMoved()
  {
    return windowToChange.getX() != oldWindowX
      || windowToChange.getY() != oldWindowY;
  }

  private final void calculateAbsoluteGridCoordinatesForWindow()
  {
    windowToChange.setX(x + oldWindowX);
    windowToChange.setY(y + oldWindowY);
  }

  /**
   * Moves the window to (0,0).
   * 
   */
  public void resetCenteredDialogCoordinates()
  {
    windowToChange.setX(0);
    windowToChange.setY(0);
  }

  /**
   * Initializes the reference point depending on how the window was placed.
   * 
   */
  private final void initializeCoordinates()
  {
    // At most one of the two later checks applies. If the old coordinates have exactly one -1 and
    // the window moved, none applies and the point stays at (-1,-1).
    initFromPlacedAndNotMovedWindow();
    initFromCenteredWindow();
    initFromPlacedAndMovedWindow();
  }

  /**
   * If the window was set to be centered then set the reference point!
   * 
   */
  private final void initFromCenteredWindow()
  {
    if (!hadBeenCenteredWindow())
      return;

    if(pkg.trace)
       pkg.getTracer().write("\ninitFromCenteredWindow used\n");

    // The point takes the window's absolute location, converted by the layout.
    x = layout.calcXabs2grid(windowToChange.getAbsLocation().x);
    y = layout.calcYabs2grid(windowToChange.getAbsLocation().y);
  }

  public boolean hadBeenCenteredWindow()
  {
    return oldWindowX == -1 && oldWindowY == -1;
  }

  /**
   * If the window wasn't moved yet but was already placed somewhere then
   * initialize the reference point by setting it to (0,0)!
   * 
   */
  private final void initFromPlacedAndNotMovedWindow()
  {
    if (!hadBeenPlacedAndNotMovedWindow())
      return;

    if(pkg.trace)
       pkg.getTracer().write("\ninitFromPlacedAndNotMovedWindow used.\n");

    x = 0;
    y = 0;
  }

  public boolean hadBeenPlacedAndNotMovedWindow()
  {
    // This is also true when the old and current positions are both (-1,-1), so it runs before the
    // centered case, which then sets the point.
    return oldWindowX == windowToChange.getX()
      && oldWindowY == windowToChange.getY();
  }

  /**
   * This means the window was already moved! Then initialize reference point
   * using an offset.
   * 
   */
  private final void initFromPlacedAndMovedWindow()
  {
    if (!hadBeenPlacedAndMovedWindow())
      return;

    if(pkg.trace)
       pkg.getTracer().write("\ninitFromPlacedAndMovedWindow used.\n");

    // The point is the change since the remembered coordinates, e.g. old (2,3) and current (7,3)
    // give (5,0).
    x = windowToChange.getX() - oldWindowX;
    y = windowToChange.getY() - oldWindowY;
  }

  public boolean hadBeenPlacedAndMovedWindow()
  {
    // Either axis may differ. A move along only one axis also counts as a move.
    return oldWindowX != -1 && oldWindowY != -1 && (oldWindowX != windowToChange.getX()
      || oldWindowY != windowToChange.getY());
  }

  /**
   * If both coordinates equal -1 then the Dialog is set to be centered.
   * 
   */
  private final boolean isWindowToCenter()
  {
    return windowToChange.getX() == -1 && windowToChange.getY() == -1;
  }

  public void setWindow(EWindow window)
  {
    windowToChange = window;
  }

  private final void setWindowLocation(int x, int y)
  {
    windowToChange.setX(x);
    windowToChange.setY(y);
  }

  public EWindow getWindow()
  {
    return windowToChange;
  }

  public int getOldWindowX()
  {
    return oldWindowX;
  }

  public int getOldWindowY()
  {
    return oldWindowY;
  }

  public int getX()
  {
    return x;
  }

  public int getY()
  {
    return y;
  }

  public boolean isInitialized()
  {
    // A point with only one coordinate at -1 also counts as not set.
    return x != -1 && y != -1;
  }

  public boolean equals(Object o)
  {
    return o == this;
  }

  public String toString()
  {
    // Reads the window's coordinates, so a NullPointerException follows if no window is set.
    StringBuffer buffer = new StringBuffer();
    buffer.append("Ref(");
    buffer.append(x);
    buffer.append(", ");
    buffer.append(y);
    buffer.append("), ");
    buffer.append("OldDlg(");
    buffer.append(oldWindowX);
    buffer.append(", ");
    buffer.append(oldWindowY);
    buffer.append("), ");
    buffer.append("Dlg(");
    buffer.append(windowToChange.getX());
    buffer.append(", ");
    buffer.append(windowToChange.getY());
    buffer.append(")");

    return buffer.toString();
  }

  private RawLayout layout = new RawLayout(null);
  private EWindow windowToChange;
  /**
   * Window X/Y as recorded by the last correctWindowCoordinates call; 0 until then.
   */
  private int oldWindowX;
  private int oldWindowY;
  private int x = -1;
  private int y = -1;
}
