package com.caldadex.services.tools;

import com.caldadex.services.jdlg.controls.AbstractControl;

import java.awt.Font;

/**
 * Implemented by components and menu items whose font comes from a FontReference.
 */
public interface FontListener {
  public double getFontScaling();
  public void fontModified (Font baseFont);
  public void resetFontUpdated(); // called by the font reference handler
  /**
   * Expected to report the previous flag and then set it; an unset flag forces a font update.
   */
  public boolean testAndSetFontUpdated(); // called by the font reference handler
  public AbstractControl getRootControl();
  public boolean inMenuBar();
}
