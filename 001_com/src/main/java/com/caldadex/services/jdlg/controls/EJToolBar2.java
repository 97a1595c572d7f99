package com.caldadex.services.jdlg.controls;

/**
 * The tool bar peer that EToolBar uses when the perform tool bar is off: a plain JToolBar that
 * the dialog can block input for like the other peers.
 */
class EJToolBar2 extends EJToolBar
{
  /**
   * Adds nothing to EJToolBar; only its type sets it apart.
   */
  public EJToolBar2()
  {
  }
}
