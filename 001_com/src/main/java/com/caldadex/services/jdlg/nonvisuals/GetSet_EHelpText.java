/*
 * Placeholder handler for EHelpText: setting is accepted and ignored, and reading returns fixed
 * values without ever consulting the control.
 */
package com.caldadex.services.jdlg.nonvisuals;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.controls.EHelpText;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;

public final class GetSet_EHelpText {
	/**
	 * Neither request nor comp is read, so every name, known or not, returns 0.
	 */
	public static int setter(SetMessage request,EHelpText comp,String attr,ControlsManager fm) {
		return 0;
	}
	
	// Text attributes answer an empty string (type 2), all others int 0 (type 1).
	public static int getter(String attr, EHelpText comp, GetResponseMessage response,ControlsManager fm) {
			// attr must be non-null, since equals is called on it. Unknown names are never
			// rejected; they fall through to int 0, so this getter never returns 8.
			if(attr.equals("title") || attr.equals("file") || attr.equals("topic") || attr.equals("forw") || attr.equals("backw") || attr.equals("link")) {
				response.setValuesType(2);
				response.setValueString("");
				return 0;
			}
			response.setValuesType(1);
			response.setValueInt(0);
	        return 0;
	}
}
