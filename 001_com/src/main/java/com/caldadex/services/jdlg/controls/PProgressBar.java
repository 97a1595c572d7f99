/*
 * Holds progress bar attributes (range, value, border style, text painting, indeterminate mode)
 * and pushes them to a PJProgressBar peer. Each setter stores its value and sets isModified, and
 * eloq2swing copies the values to the peer only when something changed. Attribute requests go to
 * the superclass first, and those it answers with code 8 go to GetSet_PProgressBar.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.nonvisuals.GetSet_PProgressBar;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;

import javax.swing.BorderFactory;
import javax.swing.JProgressBar;
import javax.swing.plaf.BorderUIResource;

import perform.PBorderUtils;
import perform.PString;

/**
 * Control class PProgressBar
 */
public class PProgressBar extends AbstractControl
{
public static final String CLASS_ATTR_NAME      = "progressbar";
public static final String VALUE_ATTR_NAME      = "value";
public static final String MINIMUM_ATTR_NAME    = "minimum";
public static final String MAXIMUM_ATTR_NAME    = "maximum";
public static final String ADD_ATTR_NAME    = "add";
public static final String PAINTSTRING_ATTR_NAME      = "paintstring";
public static final String MINMAXVAL_ATTR_NAME    = "minmaxval";
public static final String INDETERMINATE_ATTR_NAME    = "indeterminate";
 /**
 * Updates the swing component from the modified attributes.
 */
public void eloq2swing()
{
  if (!isModified)
    return;
  PJProgressBar progB = (PJProgressBar)peer;
  // Border codes: 1 is a one-pixel line in fgc or the peer's foreground, 2 a status field border,
  // 3 etched, 4 lowered bevel, and anything else no border.
  if (borderIsModified) 
  {
	switch (border)
	{
	  case 1:
		if (fgc == null)
			progB.setBorder(BorderFactory.createLineBorder(peer.getForeground(), 1));
		else
			progB.setBorder(BorderFactory.createLineBorder(fgc, 1));
	  	break;
	  case 2:
		progB.setBorder(PBorderUtils.createStatusFieldBorder());
		break;
	  case 3:
		progB.setBorder(BorderUIResource.getEtchedBorderUIResource());
		break;
	  case 4:
		progB.setBorder(BorderUIResource.getLoweredBevelBorderUIResource());
		break;
	  default:
		progB.setBorder(null);
		break;
	}
	borderIsModified = false;
  }
  // The value is set after the range because the Swing model clamps it into minimum and maximum.
  // Example: starting from max 0, a value of 50 survives only if the maximum of 100 is applied
  // first.
  if (minimum != progB.getMinimum()) progB.setMinimum(minimum);
  if (maximum != progB.getMaximum()) progB.setMaximum(maximum);
  if (value != progB.getValue()) progB.setValue(value);
  // Any failure while switching indeterminate mode is ignored, and the remaining attributes are
  // still applied.
  try {
  	if (progB.isIndeterminate() != isIndeterminate) progB.setIndeterminate(isIndeterminate);
  } catch (Throwable th) {}
  
  if (paintString != progB.isStringPainted()) progB.setStringPainted(paintString); 
  super.eloq2swing();
}

public int setter(
        final SetMessage msg,
        final String devId,
        final ControlsManager manager)
{

        final int retval = super.setter(msg, devId, manager);
        // 8: attribute not handled by the super class
        if (retval != 8)
                return retval;
        return GetSet_PProgressBar.setter(msg, this, devId, manager);
}

public int getter(final String devId, final GetResponseMessage devResp, final ControlsManager manager)  {
  int ok = super.getter(devId,devResp,manager);
  if(ok != 8)
	return ok;
  return GetSet_PProgressBar.getter(devId,this,devResp,manager);
}

public String getClassName()
{
  return CLASS_ATTR_NAME;
}


public boolean isFocusable() {
	return false;
}

public Object clone()
{
  final PProgressBar nctrl = new PProgressBar();
  cloneAttributes( nctrl);
  return nctrl;
}

   /**
   * Public constructor. Creates the progressbar bean.
   */
  public PProgressBar()
  {
    super();
    PJProgressBar progB = new PJProgressBar();
    progB.setBorder(null);
    
    // fgc starts as the peer's default foreground, so border code 1 has a color even before one is
    // set.
    if (progB.getForeground() != null)
      fgc = progB.getForeground();
	
    peer = progB;
	this.setHeight(1);
  }
  
  protected void finalize() throws Throwable
  {
  	dispose();
  }

  public void dispose()
  {
  	if (!isDisposed)
    {
      ((JProgressBar) peer).setBorder(null);
      super.dispose();
    }
  }
    
	protected int value = 0;
	protected int minimum = 0;
	protected int maximum = 0;
	protected int border = 0;
	protected boolean borderIsModified = false;
	protected boolean paintString = false;
	protected boolean isIndeterminate = false;
	
	public void setValue(int value)
	{
		this.value = value;
		isModified = true;
	}
	
	public int getValue()
	{
		return value;
	}
	
	public void setMinimum(int minimum)
	{
		this.minimum = minimum;
		isModified = true;
	}	
	
	public int getMinimum()
	{
		return minimum;
	}	
	
	public void setMaximum(int maximum)
	{
		this.maximum = maximum;
		isModified = true;
	}	
	
	public int getMaximum()
	{
		return maximum;
	}
	
	// expects "minimum,maximum,value"
	public void setMinmaxval(String minmaxvalStr)
	{
		// Example: 0,100,25 sets min 0, max 100 and value 25. On a non-number or fewer than three
		// parts, the fields parsed before the failure stay assigned but isModified is not set.
		String[] minmaxvalArr = PString.split(minmaxvalStr, ",");
	  	try
	  	{
	  		minimum = Integer.parseInt(minmaxvalArr[0]);
	  		maximum = Integer.parseInt(minmaxvalArr[1]);
	  		value = Integer.parseInt(minmaxvalArr[2]);
	  		isModified = true;
	  	}
	  	catch(Exception ex)
	  	{
	  	}
	}
	
	public void setIndeterminate(int b)
	{
		isIndeterminate = b == 1; 
		isModified = true;
	}
	
	public int getIndeterminate()
	{
		return isIndeterminate?1:0;
	}
	
	public void setBorder(int border)
	{
		// Codes outside 0 to 4 are ignored and leave the border unchanged.
		if (border<0 || border>4) return;
		this.border = border;
		borderIsModified = true;
		isModified = true;
	}
	
	public int getBorder()
	{
		return border;
	}
	
	public void setAdd(int add)
	{
		// Adds to the stored value without clamping; 40 plus 5 gives 45, and the Swing model
		// clamps only when eloq2swing applies it.
		this.value += add;
		isModified = true;
	}
	
	public void setPaintstring(int b)
	{
		this.paintString = b==1;
		isModified = true;
	}
	
	public int getPaintstring()
	{
		return paintString?1:0;
	}
	
	/**
	 * Copies through the setters, so the clone is marked modified (including the border flag), and
	 * its first eloq2swing applies every attribute.
	 */
	protected void cloneAttributes(PProgressBar ctrl) {
		super.cloneAttributes(ctrl);
		ctrl.setBorder(getBorder());
		ctrl.setMinimum(getMinimum());
		ctrl.setMaximum(getMaximum());
		ctrl.setValue(getValue());
		ctrl.setPaintstring(getPaintstring());
		ctrl.setIndeterminate(getIndeterminate());
	}

}
