package com.caldadex.services.jdlg.nonvisuals;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.controls.EStatusBar;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;

/** Defines the getters and setters of the StatusBar dialog control. */
public final class GetSet_EStatusBar
{
	
	/**
	 * Sets a <i>property</i> of the specified <code>EStatusBar</code>
	 * to the <i>value</i> found in the specified <code>SetMessage</code>.
	 */
	public static int setter( SetMessage set , EStatusBar statusBarControl , String property ,
		                      ControlsManager mgr )
	{
		
		// Only "clear" can be set on a status bar. Its int value is passed on to the control.
		switch ( property )
		{
			case "clear":
				statusBarControl.setClear(set.getValueInt());
				break;
			default:
				return 8;
		}
		
		return 0;
	}
	
	/**
	 * Retrieves the <i>value</i> in the specified <code>EStatusBar</code> indexed by <code>property</code>
	 * and puts it in the value field of the <code>GetResponseMessage</code>.
	 */
	public static int getter( String property , EStatusBar statusBarControl , GetResponseMessage getResp ,
		                      ControlsManager manager )
	{
		
		// No status bar property can be read, so every name returns 8.
		return 8;
		
	}

}
