/*
 * Maps dialog property names onto an EMenuItem. The setter writes a SetMessage value into the
 * control, and the getter reads one into a GetResponseMessage, typed 2 for strings and 1 for ints.
 * Only "active" travels as an int; every other property here is a string. Recognised names return
 * 0 and unknown ones 8. The name "activebtn" can only be read, because no setter case writes it.
 */
package com.caldadex.services.jdlg.nonvisuals;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.controls.EMenuItem;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;

/** Defines the getters and setters of the MenuItem dialog control. */
public final class GetSet_EMenuItem
{
	
	/**
	 * Sets a <i>property</i> of the specified <code>EMenuItem</code>
	 * to the <i>value</i> found in the specified <code>SetMessage</code>.
	 */
	public static int setter( SetMessage set , EMenuItem menuItemControl , String property ,
		                      ControlsManager mgr )
	{
		
		// Matching is exact and case-sensitive, and menu items get no prefix or indexed handling,
		// so "title[0]" returns 8.
		switch ( property )
		{
			case "title":
				menuItemControl.setTitle(set.getValueString());
				break;
			case "type":
				menuItemControl.setType(set.getValueString());
				break;
			case "active":
				menuItemControl.setActive(set.getValueInt());
				break;
			case "accelerator":
				menuItemControl.setAccelerator(set.getValueString());
				break;
			case "textpos":
				menuItemControl.setTextpos(set.getValueString());
				break;
			case "icon":
				menuItemControl.setIcon(set.getValueString());
				break;
			case "pmclasses":
				menuItemControl.setPmclasses(set.getValueString());
				break;
			default:
				return 8;
		}

		return 0;
	}
	
	/**
	 * Retrieves the <i>value</i> in the specified <code>EMenuItem</code> indexed by <code>property</code>
	 * and puts it in the value field of the <code>GetResponseMessage</code>.
	 */
	public static int getter( String property , EMenuItem menuItemControl , GetResponseMessage getResp ,
		                      ControlsManager mgr )
	{
		
		// Each case sets the type before the value, so the tag always matches the field that gets
		// filled.
		switch ( property )
		{
			case "title":
				getResp.setValuesType(2);
				getResp.setValueString(menuItemControl.getTitle());
				break;
			case "type":
				getResp.setValuesType(2);
				getResp.setValueString(menuItemControl.getType());
				break;
			case "active":
				getResp.setValuesType(1);
				getResp.setValueInt(menuItemControl.getActive());
				break;
			case "icon":
				getResp.setValuesType(2);
				getResp.setValueString(menuItemControl.getIcon());
				break;
			case "activebtn":
				getResp.setValuesType(2);
				getResp.setValueString(menuItemControl.getActivebtn());
				break;
			case "accelerator":
				getResp.setValuesType(2);
				getResp.setValueString(menuItemControl.getAccelerator());
				break;
			case "textpos":
				getResp.setValuesType(2);
				getResp.setValueString(menuItemControl.getTextpos());
				break;
			case "pmclasses":
				getResp.setValuesType(2);
				getResp.setValueString(menuItemControl.getPmclasses());
				break;
			default:
				return 8;
		}
		
		return 0;
	}

}
