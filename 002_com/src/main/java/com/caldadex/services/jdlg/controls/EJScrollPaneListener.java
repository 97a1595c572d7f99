/*
 * Callback pair, one per scroll bar direction, each receiving the JScrollBar and a boolean flag.
 */
package com.caldadex.services.jdlg.controls;

import javax.swing.JScrollBar;

public interface EJScrollPaneListener {
  public void verticalScrollBarVisible(JScrollBar vsb, boolean set);
  public void horizontalScrollBarVisible(JScrollBar hsb, boolean set);
}
