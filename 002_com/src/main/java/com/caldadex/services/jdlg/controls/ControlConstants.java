/*
 * Holds the five position keywords that controls share as attribute values, plus a test of whether
 * a string is one of them.
 */
package com.caldadex.services.jdlg.controls;

/**
 * This class defines attribute values that are used multiple times.
 */
public final class ControlConstants {

  public static final String POSITION_TOP    = "top";
  public static final String POSITION_RIGHT  = "right";
  public static final String POSITION_BOTTOM = "bottom";
  public static final String POSITION_LEFT   = "left";
  public static final String POSITION_CENTER = "center";

  /**
   * Matching ignores case, so "Top" or "CENTER" pass; a null argument throws NullPointerException
   * because equalsIgnoreCase is called on it.
   */
  public static boolean isPosition (String pos) {
    return pos.equalsIgnoreCase (POSITION_TOP)
        || pos.equalsIgnoreCase (POSITION_RIGHT)
        || pos.equalsIgnoreCase (POSITION_BOTTOM)
        || pos.equalsIgnoreCase (POSITION_LEFT)
        || pos.equalsIgnoreCase (POSITION_CENTER);
  }
}
