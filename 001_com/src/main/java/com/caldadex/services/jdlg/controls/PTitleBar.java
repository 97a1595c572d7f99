package com.caldadex.services.jdlg.controls;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.nonvisuals.GetSet_PTitleBar;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.plaf.BorderUIResource;

/**
 * Title bar control: a bar of child controls that the dialog places in its title bar area,
 * below its own (deco) title bar (EDialog.add, class name "titlebar"). Like the tool bar it
 * takes no part in the dialog's layout (PIBarControls); its children flow from left to right.
 * The only own attribute is "clear": 1 makes the bar clear (not opaque, no border), so what lies
 * behind it shows through; 0 gives it back its opaque etched look.
 */
public class PTitleBar extends AbstractControlContainer implements PIBarControls
{
  public static final String CLASS_ATTR_NAME  = "titlebar";
  public static final String CLEAR_ATTR_NAME  = "clear";

  protected boolean clear = false;
  private boolean clearIsModified = false;

  public PTitleBar()
  {
    JPanel bar = new JPanel(new PFlowLayout());
    // The etched border is the look for clear = 0. eloq2swing puts it back when clear is reset to
    // 0.
    bar.setBorder(BorderUIResource.getEtchedBorderUIResource());
    peer = bar;
  }

  public String getClassName() { return CLASS_ATTR_NAME; }

  public void setClear(int value)
  {
    // Any value other than 1 counts as 0, so getClear only ever returns 0 or 1.
    clear = (value == 1);
    clearIsModified = true;
    isModified = true;
  }

  public int getClear()
  {
    return clear ? 1 : 0;
  }

  public void eloq2swing()
  {
    // The peer is touched only when "clear" changed, so a sync for other attributes leaves the
    // bar's border alone.
    if (isModified && clearIsModified)
    {
      JComponent bar = (JComponent)peer;
      // A clear bar is not opaque and has no border. The repaint shows the change without waiting
      // for a layout pass.
      bar.setOpaque(!clear);
      bar.setBorder(clear ? null : BorderUIResource.getEtchedBorderUIResource());
      bar.repaint();
      clearIsModified = false;
    }
    super.eloq2swing();
  }

  public int setter(SetMessage data, String attrName, ControlsManager controlsManager)
  {
    int ret = super.setter(data, attrName, controlsManager);
    // 8 from the base class means the attribute was not handled there.
    if (ret != 8)
      return ret;
    return GetSet_PTitleBar.setter(data, this, attrName, controlsManager);
  }

  public int getter(String attrName, GetResponseMessage respData, ControlsManager controlsManager)
  {
    int ret = super.getter(attrName, respData, controlsManager);
    // Same rule as in setter: 8 means the base class does not know the attribute.
    if (ret != 8)
      return ret;
    return GetSet_PTitleBar.getter(attrName, this, respData, controlsManager);
  }

  public Object clone()
  {
    PTitleBar result = new PTitleBar();
    cloneAttributes(result);
    return result;
  }

  protected void cloneAttributes(PTitleBar destControl)
  {
    super.cloneAttributes(destControl);
    // This goes through setClear, so the copy has clearIsModified set and applies the look on its
    // first sync.
    destControl.setClear(getClear());
  }
}
