/*
 * Describes a font by family, style and point size, caches the base and scaled java.awt Font
 * objects and their metrics, and tracks which listeners use it. Every instance is registered in a
 * shared map from reference to its listener list. attach and detach change that map, and
 * updateFonts walks it to push newly scaled fonts to the listeners under one root control. A
 * reference marks itself modified whenever its cached font is rebuilt or a listener is attached,
 * and updateFonts clears the flag after notifying. Metrics come from the main frame's Graphics and
 * fall back to fixed values while none is available.
 */
package com.caldadex.services.tools;

import com.caldadex.services.Application.StartUp;
import com.caldadex.services.jdlg.controls.AbstractControl;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class FontReference {

  // This function does the complete font update processing.  Components and
  // menu items register their font the same way.  Non-menu fonts are updated
  // when called with menuBar == false; menu fonts are skipped then and only
  // updated when called with menuBar == true.

  public static final int minFontHeight = 6;

  // Return value: 'true' if there are menu-font references.

  public static boolean updateFonts (AbstractControl control, boolean menuBar) {
    boolean hasMenuFonts = false;
    // The control's scaling is applied to every reference it uses, so all its fonts grow or shrink
    // together.
    double scaling = control.getFontScaling();
    synchronized (fontReferences) {
      // The map and its listener lists are walked only while holding the map's lock, which attach,
      // detach and the constructors also take.
      for (Map.Entry e : (Set<Map.Entry>) fontReferences.entrySet()) { // for all font references
        FontReference reference = null;
        Font font = null;
        boolean modified = false; // modified since last update?
        for (Object v : (Vector) e.getValue()) {
          FontListener listener = (FontListener) v;
          if (control == listener.getRootControl()) {
            boolean isMenuFont = listener.inMenuBar();
            if (isMenuFont) {
              // Set before the skip test, so both passes report whether menu fonts exist.
              hasMenuFonts = true;
              if (!menuBar) continue; // skip menu-fonts
            }
            else {
              if (menuBar) continue; // skip non-menu-fonts
            }
            // The scaled font and modified flag are read once per reference, so every listener in
            // this pass sees the same values even after the flag is cleared below. Calling
            // getScaledFont first matters: a changed scaling rebuilds the font and sets modified,
            // which then reaches all listeners.
            if (reference == null) { // update font on first use of this reference
              reference = (FontReference) e.getKey();
              font = reference.getScaledFont(scaling);
              modified = reference.modified;
            }
            if (isMenuFont) {
              listener.fontModified(font); // menu fonts are always modified
            }
            else {
              // A non-menu listener is notified when the reference changed or when this call
              // returns false, as it can after attach reset the listener's flag.
              boolean updated = listener.testAndSetFontUpdated();
              if (modified || !updated) {
                reference.modified = false;
                listener.fontModified(font);
              }
            }
          }
        }
      }
    }
    return hasMenuFonts;
  }

  public static boolean hasMenuFonts (AbstractControl control) {
    synchronized (fontReferences) {
      for (Map.Entry e : (Set<Map.Entry>) fontReferences.entrySet()) { // for all font references
        for (Object v : (Vector) e.getValue()) {
          FontListener listener = (FontListener) v;
          if (control == listener.getRootControl() && listener.inMenuBar()) return true;
        }
      }
    }
    return false;
  }

  // ---------------------------------------------------------------------------

  public FontReference (Font f) {
    synchronized (fontReferences) {
      fontFamily = f.getFamily();
      fontStyle = f.getStyle();
      fontSize = f.getSize();
      // Keys use identity equality because the class does not override equals or hashCode, so each
      // instance gets its own empty listener list.
      fontReferences.put(this, new Vector());
    }
  }

  public FontReference (FontReference r) {
    synchronized (fontReferences) {
      fontFamily = r.getFamily();
      fontStyle = r.getStyle();
      fontSize = r.getPointSize();
      fontReferences.put(this, new Vector());
    }
  }

  public FontReference (String family, int size, int style) {
    synchronized (fontReferences) {
      fontFamily = family;
      fontSize = size;
      fontStyle = style;
      fontReferences.put(this, new Vector());
    }
  }

  public void setFontFamily (String s) {
    fontFamily = s;
    // Clearing baseFont forces updateBaseFont on the next use, which also drops the scaled font
    // and marks the reference modified.
    baseFont = null; // base font will be updated on next use
  }

  public void setFontStyle (int style) { // use constants in the Font class
    fontStyle = style;
    baseFont = null; // base font will be updated on next use
  }

  public void setFontStyle (String style) {
    // Only "italic" and "bold" are recognized, ignoring case; any other text sets plain.
    if (style.equalsIgnoreCase("italic")) {
      fontStyle = Font.ITALIC;
    }
    else if (style.equalsIgnoreCase("bold")) {
      fontStyle = Font.BOLD;
    }
    else {
      fontStyle = Font.PLAIN;
    }
    baseFont = null; // base font will be updated on next use
  }

  public void setFontPointSize (int size) {
    fontSize = size;
    baseFont = null; // base font will be updated on next use
  }

  public Font getFontObject (FontListener listener) {
    return getScaledFont(listener.getFontScaling());
  }

  public Font getFontObject (double scaling) {
    return getScaledFont(scaling);
  }

  public String getFamily() {
    return fontFamily;
  }

  public int getPointSize() {
    return fontSize;
  }

  public int getStyle() {
    return fontStyle;
  }

  public final static String styleName (int style) {
    // A combined bold-italic value falls to the default and is reported as plain.
    switch (style) {
      case Font.BOLD: return "bold";
      case Font.ITALIC: return "italic";
      default: return "plain";
    }
  }

  public String getStyleName() {
    return styleName(fontStyle);
  }

  public double getFontScaling (int height) {
    FontMetrics metrics = getBaseFontMetrics();
    if (metrics == null) return 1.0;
    // Returns the factor that makes the base font's line height reach the given height, rounded up
    // to hundredths; heights below 6 are raised to 6. For example, a height of 10 with a base
    // metrics height of 13 gives ceil(76.92) / 100 = 0.77.
    if (height < minFontHeight) height = minFontHeight;
    return Math.ceil((height * 100.0) / metrics.getHeight()) / 100.0;
  }

  public int getHeight (FontListener listener) {
    FontMetrics metrics = getScaledFontMetrics(listener.getFontScaling());
    // With no Graphics available, heights fall back to 1 and widths to 0.
    if (metrics == null) return 1;
    return metrics.getHeight();
  }

  public int getHeight (double scaling) {
    FontMetrics metrics = getScaledFontMetrics(scaling);
    if (metrics == null) return 1;
    return metrics.getHeight();
  }

  public int getCharWidth (FontListener listener, char c) {
    FontMetrics metrics = getScaledFontMetrics(listener.getFontScaling());
    if (metrics == null) return 0;
    return metrics.charWidth(c);
  }

  public int getCharWidth (double scaling, char c) {
    FontMetrics metrics = getScaledFontMetrics(scaling);
    if (metrics == null) return 0;
    return metrics.charWidth(c);
  }

  public int getStringWidth (FontListener listener, String s) {
    FontMetrics metrics = getScaledFontMetrics(listener.getFontScaling());
    if (metrics == null) return 0;
    return metrics.stringWidth(s);
  }

  public Dimension getCharSize (FontListener listener, char c) {
    FontMetrics metrics = getScaledFontMetrics(listener.getFontScaling());
    if (metrics == null) return new Dimension(0, 1);
    return new Dimension(metrics.charWidth(c), metrics.getHeight());
  }

  public Dimension getCharSize (double scaling, char c) {
    FontMetrics metrics = getScaledFontMetrics(scaling);
    if (metrics == null) return new Dimension(0, 1);
    return new Dimension(metrics.charWidth(c), metrics.getHeight());
  }

  public void attach (FontListener listener) {
    synchronized (fontReferences) {
      Object o = fontReferences.get(this);
      if (o != null) {
        ((Vector) o).add(listener);
        // Marking the reference modified and resetting the listener's flag makes the next
        // updateFonts call send this listener its font.
        modified = true;
        listener.resetFontUpdated();
      }
    }
  }

  public void detach (FontListener listener) {
    synchronized (fontReferences) {
      Object o = fontReferences.get(this);
      if (o != null) {
        Vector v = (Vector) o;
        v.remove(listener);
        // When the last listener leaves, the reference is dropped from the map; later attach calls
        // then find no entry and add nothing.
        if (v.size() == 0) fontReferences.remove(this);
      }
    }
  }

  // ---------------------------------------------------------------------------

  private static HashMap fontReferences = new HashMap();

  private String fontFamily;
  private int fontStyle;
  private int fontSize;

  private boolean modified = true;

  private Font baseFont = null; // (unscaled) font set through the reference
  private FontMetrics baseFontMetrics = null;
  private Font scaledFont = null; // font set through the reference and the scaling parameters
  private FontMetrics scaledFontMetrics = null;
  private int scaledSize = 0;

  private final void updateBaseFont() {
    baseFont = new Font(fontFamily, fontStyle, fontSize);
    baseFontMetrics = null; // metrics for the base font
    scaledFont = null;
    modified = true;
  }

  private final Font getScaledFont (double scaling) {
    if (baseFont == null) updateBaseFont();
    // The size is rounded up, so scaling 0.77 at 12 points gives ceil(9.24) = 10. A new Font is
    // built only when this size differs from the cached one.
    int targetSize = (int) Math.ceil(scaling * fontSize);
    if (scaledFont == null || targetSize != scaledSize) {
      scaledFont = new Font(fontFamily, fontStyle, targetSize);
      scaledFontMetrics = null;
      scaledSize = targetSize;
      modified = true;
    }
    return scaledFont;
  }

  private final FontMetrics getBaseFontMetrics() {
    if (baseFont == null) updateBaseFont();
    if (baseFontMetrics == null) { // need graphics object?
      Graphics g = StartUp.getMainFrameComponent().getGraphics();
      // Metrics stay null while the main frame has no Graphics, and are tried again on the next
      // call.
      if (g != null) baseFontMetrics = g.getFontMetrics(baseFont);
    }
    return baseFontMetrics;
  }

  private final FontMetrics getScaledFontMetrics (double scaling) {
    Font f = getScaledFont(scaling);
    // Reset to null whenever getScaledFont builds a new font, so the metrics always match the
    // cached scaled font.
    if (scaledFontMetrics == null) {
      Graphics g = StartUp.getMainFrameComponent().getGraphics();
      if (g != null) scaledFontMetrics = g.getFontMetrics(f);
    }
    return scaledFontMetrics;
  }
}
