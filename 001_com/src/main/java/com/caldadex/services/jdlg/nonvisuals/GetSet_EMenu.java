package com.caldadex.services.jdlg.nonvisuals;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.controls.EMenu;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;

/** Defines the getters and setters of the Menu dialog control. */
public final class GetSet_EMenu
{
	
	/**
	 * Sets a <i>property</i> of the specified <code>EMenu</code>
	 * to the <i>value</i> found in the specified <code>SetMessage</code>.
	 */
	public static int setter( SetMessage set , EMenu menuControl , String property ,
		                      ControlsManager mgr )
	{
		
		// Returns 0 for the three menu properties and 8 for any other name. All three values are
		// taken as strings.
		switch ( property )
		{
			case "title":
				menuControl.setTitle(set.getValueString());
				break;
			case "acceleratorchar":
				menuControl.setAcceleratorchar(set.getValueString());
				break;
			case "pmclasses":
				menuControl.setPmclasses(set.getValueString());
				break;
			default:
				return 8;
		}
		
		return 0;
	}
	
	/**
	 * Retrieves the <i>value</i> in the specified <code>EMenu</code> indexed by <code>property</code>
	 * and puts it in the value field of the <code>GetResponseMessage</code>.
	 */
	public static int getter( String property , EMenu menuControl , GetResponseMessage getResp ,
		                      ControlsManager mgr )
	{
		
		// Reads the same three properties that setter writes. Each is reported with type code 2,
		// the string type.
		switch ( property )
		{
			case "title":
				getResp.setValuesType(2);
				getResp.setValueString(menuControl.getTitle());
				break;
			case "acceleratorchar":
				getResp.setValuesType(2);
				getResp.setValueString(menuControl.getAcceleratorchar());
				break;
			case "pmclasses":
				getResp.setValuesType(2);
				getResp.setValueString(menuControl.getPmclasses());
				break;
			default:
				return 8;
		}
		
		return 0;
	}

}
