package com.caldadex.services.jdlg.nonvisuals;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.controls.EPopupMenu;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;

/** Defines the getters and setters of the PopupMenu dialog control. */
public final class GetSet_EPopupMenu
{
	
	/**
	 * Sets a <i>property</i> of the specified <code>EPopupMenu</code>
	 * to the <i>value</i> found in the specified <code>SetMessage</code>.
	 */
	public static int setter( SetMessage set , EPopupMenu popupMenuControl , String property ,
		                      ControlsManager mgr )
	{
		
		// Only "attachto" and "title" are accepted. Both are strings, and any other name returns
		// 8.
		switch ( property )
		{
			case "attachto" :
				popupMenuControl.setAttachto(set.getValueString());
				break;
			case "title" :
				popupMenuControl.setTitle(set.getValueString());
				break;
			default:
				return 8;
		}
		
		return 0;
	}
	
	/**
	 * Retrieves the <i>value</i> in the specified <code>EPopupMenu</code> indexed by <code>property</code>
	 * and puts it in the value field of the <code>GetResponseMessage</code>.
	 */
	public static int getter( String property , EPopupMenu popupMenuControl , GetResponseMessage getResp ,
		                      ControlsManager mgr )
	{
		
		// Reads the same two string properties that setter writes. Each is reported with type code
		// 2.
		switch ( property )
		{
			case "attachto" :
				getResp.setValuesType(2);
				getResp.setValueString(popupMenuControl.getAttachto());
				break;
			case "title" :
				getResp.setValuesType(2);
				getResp.setValueString(popupMenuControl.getTitle());
				break;
			default:
				return 8 ;
		}
		
		return 0;
	}
	
}
