/*
 * Maps set and get requests for a PTitleBar control: the only settable attribute is "clear", which
 * forwards the integer value, and every get returns 8, the unknown-attribute status.
 */
package com.caldadex.services.jdlg.nonvisuals;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.controls.PTitleBar;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;

public final class GetSet_PTitleBar {
	
	public static int setter(SetMessage msg, PTitleBar v, String attname,
			ControlsManager cm) {
		
		if (attname.equals("clear")) {
			v.setClear(msg.getValueInt());
			return 0;
		}
		
		return 8;
	} // setter
	
	
	public static int getter(String paramLine, PTitleBar v, GetResponseMessage msg,
			ControlsManager cm) {

		return 8;
	}
	
}
