package com.caldadex.services.jdlg.controls;

import com.caldadex.services.Application.StartUp;

import java.awt.BorderLayout;
import java.awt.Font;

/**
 * The dialog's border layout (layout 3). It keeps the font that the dialog's controls are sized
 * with, so that resizing the dialog can scale it.
 */
public class PBorderLayout extends BorderLayout
{
  /**
   * Starts from the application's default font; only its size is changed later.
   */
  private Font fontForLayout = StartUp.getDefaultFont();

  public PBorderLayout(int hgap, int vgap)
  {
    super(hgap, vgap);
  }

  /** Sets the size of the layout font */
  public void resizeFontsize(int fontSize)
  {
    // deriveFont(float) keeps family and style and changes only the point size.
    fontForLayout = fontForLayout.deriveFont((float) fontSize);
  }

  public Font getFontForLayout()
  {
    return fontForLayout;
  }
}
