/*
 * Maps dialog property names onto an EPushButton. The setter writes SetMessage values into the
 * button, and the getter reads them into a GetResponseMessage typed 2 for strings and 1 for ints.
 * Both methods expect the name "texpos" for the text position that setTextpos and getTextpos
 * handle, so callers must use that spelling. The names "icon" and "iconpressed" map to the Iconurl
 * and Piconurl accessors. The names "iborder", "adjust" and "lines" are accepted by the setter
 * without effect and read as 0 by the getter. "blink", "fill" and "clear" can be written but not
 * read here, and unknown names return 8.
 */
package com.caldadex.services.jdlg.nonvisuals;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.controls.EPushButton;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;

/** Defines the getters and setters of the PushButton dialog control. */
public final class GetSet_EPushButton
{
	
	/**
	 * Sets a <i>property</i> of the specified <code>EPushButton</code>
	 * to the <i>value</i> found in the specified <code>SetMessage</code>.
	 */
	public static int setter( SetMessage set , EPushButton button , String property ,
		                      ControlsManager mgr )
	{
		
		switch ( property )
		{
			case "text":
				button.setText(set.getValueString());
				break;
			case "icon":
				button.setIconurl(set.getValueString());
				break;
			case "texpos":
				button.setTextpos(set.getValueString());
				break;
			// The name is recognised, so the request returns 0, but nothing is stored on the
			// button.
			case "iborder":
				break;
			case "painttext":
				button.setPainttext(set.getValueString());
				break;
			case "blink":
				button.setBlink(set.getValueInt());
				break;
			case "fill":
				button.setFill(set.getValueString());
				break;
			case "sep":
				button.setSep(set.getValueString());
				break;
			case "clear":
				button.setClear(set.getValueInt());
				break;
			case "direction":
				button.setDirection(set.getValueString());
				break;
			case "ruleoverride":
				button.setRuleoverride(set.getValueInt());
				break;
			case "iconpressed":
				button.setPiconurl(set.getValueString());
				break;
			default:
				// These no-op names sit in the default branch rather than as cases, yet they still
				// return 0; anything else returns 8.
				if ( property.equals("adjust") )
				{
					// Accepted without effect.
				}
				else if ( property.equals("lines") )
				{
					// Accepted without effect.
				}
				else
					return 8;
		}
		
		return 0;
	}
	
	/**
	 * Retrieves the <i>value</i> in the specified <code>EPushButton</code> indexed by <code>property</code>
	 * and puts it in the value field of the <code>GetResponseMessage</code>.
	 */
	public static int getter( String property , EPushButton button , GetResponseMessage getResp ,
		                      ControlsManager mgr )
	{
		
		switch ( property )
		{
			case "text":
				getResp.setValuesType(2);
				getResp.setValueString(button.getText());
				break;
			case "icon":
				getResp.setValuesType(2);
				getResp.setValueString(button.getIconurl());
				break;
			case "iconpressed":
				getResp.setValuesType(2);
				getResp.setValueString(button.getPiconurl());
				break;
			case "texpos":
				getResp.setValuesType(2);
				getResp.setValueString(button.getTextpos());
				break;
			// This is the only int reply read from the button; the other int replies are fixed at
			// 0.
			case "ruleoverride":
				getResp.setValuesType(1);
				getResp.setValueInt(button.getRuleoverride());
				break;
			case "iborder":
				getResp.setValuesType(1);
				getResp.setValueInt(0);
				break;
			case "painttext":
				getResp.setValuesType(2);
				getResp.setValueString(button.getPainttext());
				break;
			case "direction":
				getResp.setValuesType(2);
				getResp.setValueString(button.getDirection());
				break;
			case "sep":
				getResp.setValuesType(2);
				getResp.setValueString(button.getSep());
				break;
			default:
				if ( property.equals("adjust") )
				{
					getResp.setValuesType(1);
					getResp.setValueInt(0);
				}
				else if ( property.equals("lines") )
				{
					getResp.setValuesType(1);
					getResp.setValueInt(0);
				}
				else
					return 8 ;
		}
		
		return 0;
	}

}
