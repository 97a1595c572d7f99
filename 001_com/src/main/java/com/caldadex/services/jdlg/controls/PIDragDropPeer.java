package com.caldadex.services.jdlg.controls;

public interface PIDragDropPeer {

  /**
   * Whether this peer accepts drops.
   */
  public boolean isDropEnabled();
  /** Function returns the path of the control for DragSource
   *  and the name of the "this" class, if the control for
   *  DropTarget, because the ControlsManager needs the path of
   *  a control for getting this control, but not the path's for
   *  several elements.
   */
  public String getControlPath();
}
