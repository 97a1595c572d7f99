/*
 * A frame whose content pane is an EJPanel and whose root pane reports that it manages focus; it
 * keeps a show-grid flag and forwards background image URLs to the content pane.
 */
package com.caldadex.services.jdlg.controls;

import javax.swing.JFrame;
import javax.swing.JRootPane;

class GridDialog extends JFrame
{
  // contains
  class PJRootPane extends JRootPane
  {
    public PJRootPane()
    {
      super();
    }

    public boolean isManagingFocus()
    {
      return true;
    }
  }

  protected boolean  showGrid = false;

  void setShowGrid(boolean value)
  {
   showGrid = value;
   invalidate();
  }//setShowGrid

  boolean getShowGrid()
  {
    return showGrid;
  }

  void setBgimage(String data)
  {
    ((PJPanel)getContentPane()).setUrl(data);
  }//setBgimage

  /** Creates a new instance of GridDialog */
  public GridDialog()
  {
    setContentPane(new EJPanel());
  }

  // overriden functions
  @Override
  protected JRootPane createRootPane()
  {
    // JFrame's constructor calls createRootPane during initialisation, so this root pane exists
    // before the content pane is set.
    return new PJRootPane();
  }
}
