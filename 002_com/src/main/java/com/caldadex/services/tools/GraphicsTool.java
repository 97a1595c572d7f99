/*
 * Holds a global antialiasing level and applies matching rendering hints to Graphics objects
 * before drawing.
 */
package com.caldadex.services.tools;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

public final class GraphicsTool {

  public static void setAntialiasing (int level) { // [0..3]
    // Values outside 0 to 3 are ignored and the previous level is kept.
    if (level >= 0 && level <= 3) {
      antialiasing = level;
    }
  }

  public static void setRenderingHints (Graphics g) {
    // Level 0 leaves the Graphics untouched. Levels 1 to 3 turn on antialiasing and choose
    // nearest-neighbor, bilinear or bicubic interpolation for image scaling.
    if (antialiasing == 0) return;
    if (!(g instanceof Graphics2D)) return;
    Object hint;
    switch (antialiasing) {
      case 2: hint = RenderingHints.VALUE_INTERPOLATION_BILINEAR; break;
      case 3: hint = RenderingHints.VALUE_INTERPOLATION_BICUBIC; break;
      default: hint = RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR;
    }
    Graphics2D g2d = (Graphics2D) g;
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint); // for image scaling
  }

  private static int antialiasing = 0;
}
