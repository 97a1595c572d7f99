/*
 * Connects attribute names in dialog protocol messages to an EGroupBox control. setter forwards
 * the int or string value to the matching setter, and getter writes the matching value with its
 * type code into the response. Both return 0 for a known name and 8 otherwise, and neither reads
 * the ControlsManager. Fewer names can be read than written: layout2, tabfgc, tabbgc and bgimage
 * are set-only, so getter answers 8 for them.
 */
package com.caldadex.services.jdlg.nonvisuals;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.controls.EGroupBox;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;

public final class GetSet_EGroupBox {
	
	// Value types: 1 = int, 2 = string. Status: 0 = ok, 8 = unknown attribute.
	public static int setter(SetMessage request,EGroupBox comp,String attr,ControlsManager fm) {
			// The control setters' return values are ignored, so 0 only confirms that the name was
			// known.
			switch(attr) {
			case "icon":
					comp.setIcon(request.getValueString());
			    	break;
            case "accelerator":
					comp.setAccelerator(request.getValueString());
		        	break;
			case "layout":
					comp.setLayout(request.getValueInt());
		        	break;
			case "layout2":
					comp.setLayout2(request.getValueString());
		        	break;
			case "orientation": 
					comp.setOrientation(request.getValueInt());
		        	break;
			case "gap": 
					comp.setGap(request.getValueInt());
		        	break;
			case "square": 
					comp.setSquare(request.getValueInt());
		        	break;
			case "tabfgc":
					comp.setTabfgc(request.getValueString());
		        	break;
			case "tabbgc":
					comp.setTabbgc(request.getValueString());
		        	break;
			case "alignment": 
					comp.setAlignment(request.getValueInt());
		        	break;
			case "bgimage": 
					comp.setBgimage(request.getValueString());
		        	break;
		    default: return 8;
			}
			return 0;
	}
	
	/**
	 * An unknown name returns 8 before the response is touched, so this call sets neither its type
	 * nor its value.
	 */
	public static int getter(String attr, EGroupBox comp, GetResponseMessage response,ControlsManager fm) {
			switch(attr) {
				case "icon": 
					response.setValuesType(2);
					response.setValueString(comp.getIcon());
					break;
				case "accelerator": 
					response.setValuesType(2);
					response.setValueString(comp.getAccelerator());
					break;
				case "layout": 
					response.setValuesType(1);
					response.setValueInt(comp.getLayout());
					break;
				case "orientation": 
					response.setValuesType(1);
					response.setValueInt(comp.getOrientation());
					break;
				case "gap": 
					response.setValuesType(1);
					response.setValueInt(comp.getGap());
					break;
				case "square": 
					response.setValuesType(1);
					response.setValueInt(comp.getSquare());
					break;
				case "alignment": 
					response.setValuesType(1);
					response.setValueInt(comp.getAlignment());
					break;
					default: return 8;
   			}
			return 0;
	}
}
