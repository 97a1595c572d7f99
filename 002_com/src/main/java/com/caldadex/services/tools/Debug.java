/*
 * Keeps a verbosity level for each facility and filters debug messages against it. Messages that
 * pass are printed to standard error as "facility.level message". Until setup runs, every level is
 * 0, so only level-0 messages pass. setup parses the level string and also turns the Java focus
 * logger on or off to match the focus facility's level.
 */
package com.caldadex.services.tools;

import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Debug {
  public static final int ERROR   = 0;
  public static final int INFO    = 1;
  public static final int DEBUG   = 2;
  public static final int VDEBUG  = 3;

  public static final int CONFIG   = 0;
  public static final int PROTOCOL = 1;
  public static final int UI       = 2;
  public static final int FOCUS    = 3;
  public static final int FORMAT   = 4;

  private static final String facilities[] = {
    "config", "protocol", "ui", "focus", "format"
  };

  public static void setup (String facilityLevels) {
    // Every facility starts back at ERROR, so a facility not named in the string is reset rather
    // than kept from an earlier call.
    for (int i = 0; i < facilities.length; i++) level[i] = ERROR;

    // Items are comma-separated "name" or "name:level", and facilityLevels must not be null. For
    // example "protocol:3, UI" gives protocol 3, ui INFO and every other facility ERROR; a later
    // item for the same name overrides an earlier one.
    String items[] = facilityLevels.split(",");
    for (int i = 0; i < items.length; i++) {
      String values[] = items[i].split(":");
      // An item such as ":" splits into no parts and "a:b:c" into three; both are skipped.
      if (values.length < 1 || values.length > 2) continue;
      // Get name of the facility.
      String name = values[0].trim().toLowerCase();
      // Get the debug level.
      int l = INFO;
      // An empty level keeps INFO, while non-numeric text drops the whole item.
      if (values.length == 2) try {
        String s = values[1].trim();
        if (s.length() > 0) l = Integer.parseInt(s);
      } catch (NumberFormatException e) { continue; }
      // Try to find this facility.
      for (int f = 0; f < facilities.length; f++) {
        String facility = facilities[f];
        if (name.equals(facility)) {
          level[f] = l;
          break;
        }
      }
    }

    enableFocusLogging();
  }

  public static boolean isLog (int facility, int debugLevel) {
    if (facility < 0 || facility >= facilities.length) return false;
    // Lower numbers are more important, so a message passes when its level is at or below the
    // facility's setting.
    return debugLevel <= level[facility];
  }

  public static void log (int facility, int debugLevel, String message) {
    if (facility < 0 || facility >= facilities.length) return;
    if (debugLevel > level[facility]) return;

    System.err.println(facilities[facility] + "." + debugLevel + ' ' + message);
  }

  private static int level[] = new int[facilities.length];

  //---------------------------------------------------------------------------

  private static ConsoleHandler systemLogHandler = null;

  private static void enableSystemLogging() {
    if (systemLogHandler == null) {
      systemLogHandler = new ConsoleHandler();
      systemLogHandler.setLevel(Level.ALL);
    }
  }

  private static Logger focusLogger = null;

  private static void enableFocusLogging() {
    Level log = null;
    int l = level[FOCUS];
    // A focus level above VDEBUG maps to ALL, VDEBUG to FINEST and DEBUG to FINE; any lower level
    // detaches the handler.
    if (l > VDEBUG) {
      log = Level.ALL;
    } else if (l == VDEBUG) {
      log = Level.FINEST;
    } else if (l == DEBUG) {
      log = Level.FINE;
    }

    if (log != null) {
      // The level is set only when the logger is first attached; a later call with a different
      // enabling level keeps the existing logger and its level.
      if (focusLogger == null) {
        enableSystemLogging();
        focusLogger = Logger.getLogger("java.awt.focus.Component");
        focusLogger.setLevel(log);
        focusLogger.addHandler(systemLogHandler);
      }
    }
    else if (focusLogger != null) {
        focusLogger.removeHandler(systemLogHandler);
        focusLogger = null;
    }
  }
}
