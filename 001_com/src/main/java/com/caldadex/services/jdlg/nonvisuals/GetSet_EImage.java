/*
 * Turns a dialog property name into a call on an EImage control. The setter copies a value from a
 * SetMessage into the control, and the getter copies a control value into a GetResponseMessage.
 * The getter tags each reply with a type: 2 with a string and 1 with an int. Both return 0 when
 * the name is recognised and 8 otherwise. The readable names differ from the writable ones, so
 * values written through "sw", "sh" or "addline" cannot be read back here.
 */
package com.caldadex.services.jdlg.nonvisuals;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.controls.EImage;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;

public final class GetSet_EImage
{
	
	/**
	 * Sets a <i>property</i> of the specified <code>EImage</code>
	 * to the <i>value</i> found in the specified <code>SetMessage</code>.
	 */
	public static int setter( SetMessage set , EImage imageControl , String property , 
		                      ControlsManager mgr )
	{
		
		// Matching is exact and case-sensitive. A null property makes the switch throw
		// NullPointerException.
		switch ( property )
		{
			case "url":
				imageControl.setUrl(set.getValueString());
				break;
			case "imagepath":
				imageControl.setImagepath(set.getValueString());
				break;
			case "sw":
				imageControl.setSw(set.getValueInt());
				break;
			case "sh":
				imageControl.setSh(set.getValueInt());
				break;
			case "addline":
				imageControl.setAddline(set.getValueString());
				break;
			case "addpoint":
				imageControl.setAddpoint(set.getValueString());
				break;
			case "addstring":
				imageControl.setAddstring(set.getValueString());
				break;
			case "size":
				imageControl.setSize(set.getValueString());
				break;
			case "clear":
				// The message value is not read here, so every "clear" request passes 1 to the
				// control.
				imageControl.setClear(1);
				break;
			case "pointmode":
				imageControl.setPointmode(set.getValueInt());
				break;
			default:
				return 8;
		}

		return 0;
	}
	
	/**
	 * Retrieves the <i>value</i> in the specified <code>EImage</code> indexed by <code>property</code>
	 * and puts it in the value field of the <code>GetResponseMessage</code>.
	 */
	public static int getter( String property , EImage imageControl , GetResponseMessage getResp ,
		                      ControlsManager mgr )
	{
		
		switch ( property )
		{
			case "url":
				getResp.setValuesType(2);
				getResp.setValueString(imageControl.getUrl());
				break;
			case "imagepath":
				getResp.setValuesType(2);
				getResp.setValueString(imageControl.getImagepath());
				break;
			case "isloaded":
				getResp.setValuesType(1);
				getResp.setValueInt(imageControl.getIsloaded());
				break;
			default:
				// Font metrics are addressed by a name that carries an index, so they cannot be
				// switch cases. The whole name goes to the helper, whose result is passed to
				// getFontw or getFonth as the index.
				if ( property.startsWith("fontw") )
				{
					getResp.setValuesType(1);
					getResp.setValueInt(imageControl.getFontw(GetSetUtils.getPathsStringIndexValue(property)));
				}
				else if ( property.startsWith("fonth") )
				{
					getResp.setValuesType(1);
					getResp.setValueInt(imageControl.getFonth(GetSetUtils.getPathsStringIndexValue(property)));
				}
				else
					return 8; 
		}
	
		return 0;
	}
	
}
