/*
 * Declares what the dialog layer needs from any window: title, bringing to front, interrupting its
 * session, alias id and path, position in two coordinate forms plus absolute location, visibility,
 * receiving notifications, and the owning application's path and id.
 */
package com.caldadex.services.jdlg.controls;

public interface EWindow
{
  /**
   * Interface fields are implicitly public static final, so callers can read this constant through
   * the interface name.
   */
  static final String DEFAULT_TITLE   = "Caldadex";

  // interface -----------------
  public abstract void    setTitle      (String title);
  public abstract String  getTitle      ();

  public abstract void    toFront ();

  public abstract void    interruptSession()throws Throwable;

  // identification functions
  public abstract void   setAliasid        (String aliasid);
  public abstract String getAliasid        ();

  public abstract String  getPath          ();

  // position and visibility of the window
  public abstract int     getX             ();
  public abstract int     getY             ();
  public abstract void    setX             (int x);
  public abstract void    setY             (int y);
  public abstract int     getNativeX       ();
  public abstract int     getNativeY       ();
  public abstract java.awt.Point getAbsLocation();
  public abstract boolean isVisible        ();

  public abstract void    windowToFront    (boolean activate);

  /**
   * Receives the notification type with its parameter; active also notifies the other windows.
   */
  public abstract void    onNotify         (String type, String param, boolean active);
  public abstract String  getApplicationPath();
  public abstract int     getApplicationId ();
}
