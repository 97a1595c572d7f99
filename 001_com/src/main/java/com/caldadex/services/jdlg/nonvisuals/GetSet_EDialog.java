/*
 * Maps attribute names from dialog protocol messages onto an EDialog control, in both directions.
 * setter reads the message value as an int or a string, depending on the name, passes it to the
 * matching EDialog setter and returns a status code. getter calls the matching EDialog getter,
 * writes the value type and the value into the response, and returns a status. The two switches do
 * not accept the same names: clearfkeys, autotofront, layout2, redo and rememfocus can only be
 * set, and timerbreak and indo can only be read. Neither method uses the ControlsManager argument.
 */
package com.caldadex.services.jdlg.nonvisuals;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.controls.EDialog;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;

/**
 * Holds only static methods and keeps no state between calls, so each call works directly on the
 * EDialog it is given.
 */
public final class GetSet_EDialog {

	// Value types: 1 = int, 2 = string. Status: 0 = ok, 8 = unknown attribute, 11 = failed or value not available.
	public static int setter(SetMessage request,EDialog comp,String attr,ControlsManager fm) {
			// The switch matches exact names only. A Java string switch calls attr.hashCode first,
			// so a null attr throws NullPointerException before any case is tried.
			switch(attr) {
	            // Function-key names map to zero-based slots: f1 writes slot 0 and f12 writes slot
	            // 11. For example, f5 with value 3 becomes setFunctionKey(4, 3).
	            case "f1": 
	            		comp.setFunctionKey(0, request.getValueInt());
	            		break;
	            case "f2": 
	            		comp.setFunctionKey(1, request.getValueInt());
            			break;
	            case "f3": 
	            		comp.setFunctionKey(2, request.getValueInt());
            			break;
	            case "f4": 
	            		comp.setFunctionKey(3, request.getValueInt());
            			break;
	            case "f5": 
	            		comp.setFunctionKey(4, request.getValueInt());
	            		break;
	            case "f6": 
	            		comp.setFunctionKey(5, request.getValueInt());
            			break;
	            case "f7": 
	            		comp.setFunctionKey(6, request.getValueInt());
            			break;
	            case "f8": 
	            		comp.setFunctionKey(7, request.getValueInt());
	            		break;
	            case "f9": 
	            		comp.setFunctionKey(8, request.getValueInt());
            			break;
	            case "f10": 
	            		comp.setFunctionKey(9, request.getValueInt());
            			break;
	            case "f11": 
	            		comp.setFunctionKey(10, request.getValueInt());
	            		break;
	            case "f12": 
	            		comp.setFunctionKey(11, request.getValueInt());
            			break;
	            case "cr": 
	            		comp.setCr(request.getValueInt());
            			break;
	            case "helprule": 
	            		comp.setHelprule(request.getValueInt());
	            		break;
	            // clearfkeys reads its value as a string, unlike the int-valued function-key cases
	            // above it.
	            case "clearfkeys": 
	            		comp.setClearfkeys(request.getValueString());
            			break;
	            case "opacity": 
	            		// This is the only case whose status comes straight from the control.
	            		// Whatever setOpacity returns goes back to the caller unchanged, bypassing
	            		// the shared return 0 at the end.
	            		return comp.setOpacity(request.getValueString());
	            case "undecorated": 
	            		comp.setUndecorated(request.getValueInt());
	            		break;
	            case "alwaysontop": 
	            		// Any negative result from setAlwaysontop is reported as status 11. A zero
	            		// or positive result falls through to status 0.
	            		if(comp.setAlwaysontop(request.getValueInt())<0)return 11;
        				break;
	            case "sizeparams": 
	            		comp.setSizeparams(request.getValueString());
	            		break;
	            case "autosizeid": 
	            		comp.setAutosizeid(request.getValueString());
	        			break;
	            case "autotofront": 
	            		comp.setAutotofront(request.getValueInt());
	            		break;
	            case "waitcursor": 
	            		comp.setWaitcursor(request.getValueInt());
	        			break;
	            case "repeatkey": 
	            		comp.setRepeatkey(request.getValueInt());
	            		break;
	            case "focuspending": 
	            		comp.setFocuspending(request.getValueInt());
	        			break;
	            case "activaterule": 
	            		comp.setActivaterule(request.getValueInt());
	            		break;
	            // layout takes an int and layout2 takes a string. Only layout has a matching case
	            // in getter.
	            case "layout": 
	            		comp.setLayout(request.getValueInt());
	        			break;
	            case "layout2": 
	            		comp.setLayout2(request.getValueString());
	            		break;
	            case "timerrule": 
	            		comp.setTimerrule(request.getValueInt());
	        			break;
	            case "timerfrequency": 
	            		comp.setTimerfrequency(request.getValueInt());
	            		break;
	            case "tofront": 
	            		comp.setTofront(request.getValueInt());
	        			break;
	            case "xpix": 
	            		comp.setXpix(request.getValueInt());
	            		break;
	            case "ypix": 
	            		comp.setYpix(request.getValueInt());
	        			break;
	            case "wpix": 
	            		comp.setWpix(request.getValueInt());
	            		break;
	            case "hpix": 
	            		comp.setHpix(request.getValueInt());
	        			break;
	            case "lockenlarge": 
	            		comp.setLockenlarge(request.getValueInt());
	            		break;
	            case "redo": 
	            		comp.setRedo(request.getValueInt());
	        			break;
	            case "memfocus": 
	            		comp.setMemfocus(request.getValueInt());
	            		break;
	            case "rememfocus": 
	            		comp.setRememfocus(request.getValueInt());
	        			break;
	            case "bgimage": 
	            		comp.setBgimage(request.getValueString());
	            		break;
	            case "do": 
	            		comp.setDo(request.getValueInt());
	        			break;
	            case "aliasid": 
	            		comp.setAliasid(request.getValueString());
	            		break;
	            default:
	            	// Names that match no exact case are tested for the locreltodlg prefix, so any
	            	// suffix after it is accepted. Only the string value reaches the control; the
	            	// suffix itself is not passed on.
	            	if(attr.startsWith("locreltodlg")){
	            		comp.setLocreltodlg(request.getValueString());
	            		break;
	            	}
	            	// Any other name is unknown, and the control is left untouched.
	            	return 8;
	        }
	        // Apart from opacity and alwaysontop, the cases ignore what the EDialog setter
	        // returns. Status 0 here therefore means only that the name was recognised.
	        return 0;
	}
	
	/**
	 * Status is kept in a local so a case can write a fallback value into the response and still
	 * report a failure.
	 */
	public static int getter(String fieldName, EDialog comp, GetResponseMessage response,ControlsManager fm) {
			int status=0;
	        switch(fieldName) {
            case "sizeparams":
            		response.setValuesType(2);
            		response.setValueString(comp.getSizeparams());
            		break;
            case "autosizeid":
            		response.setValuesType(2);
            		response.setValueString(comp.getAutosizeid());
                break;
            case "opacity":
            		response.setValuesType(2);
            		response.setValueString(comp.getOpacity());
                break;
            case "undecorated":
        			response.setValuesType(1);
        			response.setValueInt(comp.getUndecorated());
            		break;
            case "alwaysontop":
            		// getAlwaysontop signals an unavailable value with -1. The reply then carries
            		// 0 with status 11, so it always holds a defined int. Any other value,
            		// negative or not, passes through with status 0.
            		int alwaysOnTopVal=comp.getAlwaysontop();
        			response.setValuesType(1);
            		if(alwaysOnTopVal==-1) {
            			status=11;
            			alwaysOnTopVal=0;
            		}
            		response.setValueInt(alwaysOnTopVal);
                break;
            case "bgimage":
            		response.setValuesType(2);
            		response.setValueString(comp.getBgimage());
                break;
	        // These cases read the same zero-based slots that setter writes; for example, f12
	        // reads getFunctionKey(11).
	        case "f1":
            		response.setValuesType(1);
            		response.setValueInt(comp.getFunctionKey(0));
        			break;
	        case "f2":
            		response.setValuesType(1);
        			response.setValueInt(comp.getFunctionKey(1));
        			break;
	        case "f3":
            		response.setValuesType(1);
        			response.setValueInt(comp.getFunctionKey(2));
        			break;
	        case "f4":
            		response.setValuesType(1);
        			response.setValueInt(comp.getFunctionKey(3));
        			break;
	        case "f5":
            		response.setValuesType(1);
        			response.setValueInt(comp.getFunctionKey(4));
        			break;
	        case "f6":
            		response.setValuesType(1);
        			response.setValueInt(comp.getFunctionKey(5));
        			break;
	        case "f7":
            		response.setValuesType(1);
        			response.setValueInt(comp.getFunctionKey(6));
        			break;
	        case "f8":
            		response.setValuesType(1);
        			response.setValueInt(comp.getFunctionKey(7));
        			break;
	        case "f9":
            		response.setValuesType(1);
        			response.setValueInt(comp.getFunctionKey(8));
        			break;
	        case "f10":
            		response.setValuesType(1);
        			response.setValueInt(comp.getFunctionKey(9));
        			break;
	        case "f11":
            		response.setValuesType(1);
        			response.setValueInt(comp.getFunctionKey(10));
        			break;
	        case "f12":
            		response.setValuesType(1);
        			response.setValueInt(comp.getFunctionKey(11));
        			break;
	        case "helprule":
            		response.setValuesType(1);
        			response.setValueInt(comp.getHelprule());
        			break;
	        case "cr":
            		response.setValuesType(1);
        			response.setValueInt(comp.getCr());
        			break;
	        case "do":
            		response.setValuesType(1);
        			response.setValueInt(comp.getDo());
        			break;
	        case "waitcursor":
            		response.setValuesType(1);
        			response.setValueInt(comp.getWaitcursor());
        			break;
	        case "repeatkey":
            		response.setValuesType(1);
        			response.setValueInt(comp.getRepeatkey());
        			break;
	        case "focuspending":
            		response.setValuesType(1);
        			response.setValueInt(comp.getFocuspending());
        			break;
	        case "activaterule":
            		response.setValuesType(1);
        			response.setValueInt(comp.getActivaterule());
        			break;
	        case "layout":
            		response.setValuesType(1);
        			response.setValueInt(comp.getLayout());
        			break;
	        case "timerrule":
            		response.setValuesType(1);
        			response.setValueInt(comp.getTimerrule());
        			break;
	        case "timerfrequency":
            		response.setValuesType(1);
        			response.setValueInt(comp.getTimerfrequency());
        			break;
	        // timerbreak can only be read; setter returns 8 for it.
	        case "timerbreak":
            		response.setValuesType(1);
        			response.setValueInt(comp.getTimerbreak());
        			break;
	        case "tofront":
            		response.setValuesType(1);
        			response.setValueInt(comp.getTofront());
        			break;
	        case "xpix":
            		response.setValuesType(1);
        			response.setValueInt(comp.getXpix());
        			break;
	        case "ypix":
            		response.setValuesType(1);
        			response.setValueInt(comp.getYpix());
        			break;
	        case "wpix":
            		response.setValuesType(1);
        			response.setValueInt(comp.getWpix());
        			break;
	        case "hpix":
            		response.setValuesType(1);
        			response.setValueInt(comp.getHpix());
        			break;
	        case "lockenlarge":
            		response.setValuesType(1);
        			response.setValueInt(comp.getLockenlarge());
        			break;
	        // indo is also read-only and has no case in setter.
	        case "indo":
            		response.setValuesType(1);
        			response.setValueInt(comp.getIndo());
        			break;
	        case "memfocus":
            		response.setValuesType(1);
        			response.setValueInt(comp.getMemfocus());
        			break;
	        case "aliasid":
            		response.setValuesType(2);
        			response.setValueString(comp.getAliasid());
        			break;
	            default:
	            		// Mirrors the prefix match in setter. A null from getLocreltodlg becomes
	            		// an empty string with status 11, so the response never carries a null
	            		// string.
	            		if(fieldName.startsWith("locreltodlg")) {
	                		response.setValuesType(2);
	                		String loc=comp.getLocreltodlg();
	                		if(loc==null) {
	                			status=11;
	                			loc="";
	                		}
	                		response.setValueString(loc);
	            		}
	            		else status=8;
	        }
	        // Type and value are written only for recognised names. On status 8 this call leaves
	        // the response exactly as it was passed in.
	        return status;
	}
}
