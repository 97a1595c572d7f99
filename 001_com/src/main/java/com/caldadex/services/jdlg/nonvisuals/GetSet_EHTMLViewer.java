/*
 * Connects attribute names in dialog protocol messages to an EHTMLViewer control. setter passes
 * string values (content, mime type, added text, URL) or int values (back, forward, maxpages,
 * editable) to the control, and clear takes none. getter answers with the type code and the value.
 * add, clear, back and forward can only be set, while lastlinkfragment can only be read. Both
 * methods return 8 for an unknown name and ignore the ControlsManager.
 */
package com.caldadex.services.jdlg.nonvisuals;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.controls.EHTMLViewer;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;

public final class GetSet_EHTMLViewer {
	
	// Value types: 1 = int, 2 = string. Status: 0 = ok, 8 = unknown attribute.
	public static int setter(SetMessage request,EHTMLViewer comp,String attr,ControlsManager fm) {
			// Return values from the control are not checked, so 0 means only that the name was
			// recognised.
			switch(attr) {
	            case "content":
						comp.setContent(request.getValueString());
					break;
	            case "mimetype":
						comp.setMimeType(request.getValueString());
					break;
	            case "add":
						comp.setAdd(request.getValueString());
					    break;
	            case "url":
						comp.setUrl(request.getValueString());
					    break;
	            // clear is the only case that reads no value from the request.
	            case "clear":
						comp.setClear();
					    break;
	            case "back":
						comp.setBack(request.getValueInt());
					    break;
	            case "forward":
						comp.setForward(request.getValueInt());
					    break;
	            case "maxpages":
						comp.setMaxpages(request.getValueInt());
					    break;
	            case "editable": 
					comp.setEditable(request.getValueInt());
	                break;
	            default: 
					return 8;
	        }
			return 0;
	}	
	
	public static int getter(String attr, EHTMLViewer comp, GetResponseMessage response,ControlsManager fm) {
			int status=0;
	        switch(attr) {
	            case "content":
	            	response.setValuesType(2);
	            	response.setValueString(comp.getContent());
					break;
	            case "mimetype":
	            	response.setValuesType(2);
	            	response.setValueString(comp.getMimeType());
					break;
	            case "url":
	            	response.setValuesType(2);
	            	response.setValueString(comp.getUrl());
					break;
	            // The protocol name lastlinkfragment is served by getLastPathFragment. Because the
	            // two names differ, renaming either side means updating this case by hand.
	            case "lastlinkfragment":
	            	response.setValuesType(2);
	            	response.setValueString(comp.getLastPathFragment());
					break;
	            case "maxpages":
	            	response.setValuesType(1);
	            	response.setValueInt(comp.getMaxpages());
					break;
	            case "editable":
	            	response.setValuesType(1);
	            	response.setValueInt(comp.getEditable());
					break;
	            default: 
	            	// The response is left untouched for unknown names.
	            	status=8;
	        }
	        return status;
	}
}
