/*
 * Reads and writes the attributes of an EEditText control for the dialog protocol. setter passes
 * the int or string value from the SetMessage to the control. For cx, cy, add, tadd, the file and
 * URL reads and writes, and the indexed text edits, it returns whatever status the control
 * reports. Names handled in the default branch by prefix (line, insln, ins) are edited at a
 * position, which GetSetUtils parses from the name itself. getter tries exact names first when the
 * name has no ']'. It then falls back to the indexed line lookup and to a fixed answer for hsb and
 * vsb. Several names are accepted and ignored, so they return 0 without changing anything.
 */
package com.caldadex.services.jdlg.nonvisuals;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.controls.EEditText;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;

/**
 * Stateless holder of two static dispatch methods.
 */
public final class GetSet_EEditText {
		
	// Value types: 1 = int, 2 = string. Status: 0 = ok, 8 = unknown attribute, 11 = value not available.
	public static int setter(SetMessage request,EEditText comp,String attr,ControlsManager fm) {
			// Starts at 0 and is overwritten only by cases that forward the control's own status.
			int status=0;
			switch(attr) {
	            case "content":
	            	comp.setContent(request.getValueString());
	            		break;
	            case "maxchars": 
	            		comp.setMaxchars(request.getValueInt());
	                break;
	            case "editable": 
					comp.setEditable(request.getValueInt());
	                break;
	            case "cx":
	            		// cx and cy return the control's status code, so the caller receives
	            		// exactly what setCx or setCy reported.
	            		status=comp.setCx(request.getValueInt());
	                break;
	            case "cy": 
					status=comp.setCy(request.getValueInt());
	                break;
	            case "multiline": 
					comp.setMultiline(request.getValueInt());
	                break;
	            case "maxlines": 
					comp.setMaxlines(request.getValueInt());
	                break;
	            // clear, copy, cut and paste take no value, and the request's value fields are not
	            // read.
	            case "clear":
						comp.setClear();
	                    break;
	            case "add":
	            		status=comp.setAdd(request.getValueString());
	                    break; 
	            case "maxcols": 
	            		comp.setMaxcols(request.getValueInt());
	                    break;
	            case "delln": 
	            		comp.setDelln(request.getValueInt());
	                    break;
	            case "selcy0": 
	            		comp.setSelcy0(request.getValueInt());
	                    break;
	            case "selcy1": 
	            		comp.setSelcy1(request.getValueInt());
				break;
	            case "selall": 
	            		comp.setSelall(request.getValueInt());
	                    break;
	            case "ispassword": 
	            		comp.setIsPassword(request.getValueInt());
	                    break;
	            case "columns": 
	            		comp.setColumns(request.getValueInt());
	                    break;
	            case "rows": 
	            		comp.setRows(request.getValueInt());
	                    break;
	            case "tadd":
	            		status=comp.setTadd(request.getValueString());
	                    break; 
	            case "lockrepeat": 
	            		comp.setLockrepeat(request.getValueInt());
	                    break;
	            case "printmode": 
					comp.setPrintmode(request.getValueInt());
	                    break;
	            case "adjustheight": 
	            		comp.setAdjustheight(request.getValueInt());
	                    break;
	            case "copy":
						comp.setCopy();
	                    break;
	            case "cut":
						comp.setCut();
	                    break;
	            case "paste":
						comp.setPaste();
	                    break;
	            case "tabaschar": 
	            		comp.setTabaschar(request.getValueInt());
	                    break;
	            case "paintvline": 
	            		comp.setPaintvline(request.getValueString());
	                    break;
	            case "statictext": 
	            		comp.setStatictext(request.getValueInt());
	                    break;
	            case "readfile": 
					status=comp.setReadfile(request.getValueString());
	                break;
	            case "writefile":
					status=comp.setWritefile(request.getValueString());
	                break;
	            case "readurl":
					status=comp.setReadurl(request.getValueString());
	                break;
	            // dragenabled is accepted without calling the control, so it returns 0 and changes
	            // nothing. getter likewise always reports it as 0.
	            case "dragenabled":
		                break;
	            case "singlequote":
						comp.setSinglequote(request.getValueInt());
	                	break;
	            default:
	                // The prefix tests run in order. insln must be tested before ins, because
	                // every name starting with insln also starts with ins. Swapping the two tests
	                // would send insln requests to setIns.
	                if(attr.startsWith("line")) {
	                		// The line position is not part of the message value. It is parsed
	                		// from attr by GetSetUtils.getPathsIndexValue.
	                		status=comp.setLine(request.getValueString(),GetSetUtils.getPathsIndexValue(attr));
	                }else if(attr.startsWith("insln")) {
	                		// With no '[' in the name, the text goes to the one-argument overload.
	                		// Otherwise the first two entries parsed from the name are passed as
	                		// the two positions. The ins branch below follows the same rule.
	                		if(attr.indexOf('[')==-1) status=comp.setInsln(request.getValueString());
	                		else {
		                		int[] vals=GetSetUtils.getPathsIndicesValue(attr);
		                		status=comp.setInsln(request.getValueString(),vals[0],vals[1]);
	                		}
	                }else if(attr.startsWith("ins")) {
	                		if(attr.indexOf('[')==-1) status=comp.setIns(request.getValueString());
	                		else {
		                		int[] vals=GetSetUtils.getPathsIndicesValue(attr);
		                		status=comp.setIns(request.getValueString(),vals[0],vals[1]);
	                		}
	                }else if(attr.equals("hsb") || attr.equals("vsb")){ break; }
	                else if(attr.equals("title")) break;
	                else if(attr.equals("topitem")) break;
	                else if(attr.equals("writefile")) break;
	                else if(attr.equals("file")) break;
	                else return 8;
	        }
			// Names accepted without effect in the default branch, such as hsb, vsb, title,
			// topitem and file, leave status at 0.
			return status;
	}
	
	/**
	 * Works in two passes, chosen by whether the name contains ']'.
	 */
	public static int getter(String fieldName, EEditText comp, GetResponseMessage response,ControlsManager fm) {
		int status=0;
		String res;
		// ln is the position of the last ']'. A value of -1 means the name carries no index, so
		// the exact-name switch is tried first.
		int ln=fieldName.lastIndexOf(']');
		if(ln==-1) {
	        switch(fieldName) {
	        // mcontent reads getMaxcontent, which is a different source from the content case.
	        case "mcontent" :
        		response.setValuesType(2);
			response.setValueString(comp.getMaxcontent());
	            	break;
	        case "content":
            		response.setValuesType(2);
			response.setValueString(comp.getContent());
	           		break;    
	        // A bare line asks the control with position -1. A null answer returns an empty string
	        // and status 11 at once.
	        case "line": 
			response.setValuesType(2);
			if((res=comp.getLine(-1))==null) {
				response.setValueString("");
				return 11;
			}
			else {
				response.setValueString(res);
			}
	            	break;
	        case "editable": 
			response.setValuesType(1);
			response.setValueInt(comp.getEditable());
		        	break;
	        case "selcy0": 
			response.setValuesType(1);
			response.setValueInt(comp.getSelcy0());
		        	break;
	        case "selcy1": 
			response.setValuesType(1);
			response.setValueInt(comp.getSelcy1());
			        break;
	        case "visheight": 
			response.setValuesType(1);
			response.setValueInt(comp.getVisheight());
		        break;
	        case "cx": 
			response.setValuesType(1);
			response.setValueInt(comp.getCx());
				break;
	        case "cy": 
			response.setValuesType(1);
			response.setValueInt(comp.getCy());
				break;
	        case "multiline": 
			response.setValuesType(1);
			response.setValueInt(comp.getMultiline());
				break;
	        case "maxchars": 
			response.setValuesType(1);
			response.setValueInt(comp.getMaxchars());
				break;
	        case "maxlines": 
			response.setValuesType(1);
			response.setValueInt(comp.getMaxlines());
				break;
	        case "vheight": 
			response.setValuesType(1);
			response.setValueInt(comp.getVheight());
				break;
	        case "vwidth": 
			response.setValuesType(1);
			response.setValueInt(comp.getVwidth());
				break;
	        case "ispassword": 
			response.setValuesType(1);
			response.setValueInt(comp.getIsPassword());
				break;
	        case "length": 
			response.setValuesType(1);
			response.setValueInt(comp.getLength());
				break;
	        case "maxcols": 
			response.setValuesType(1);
			response.setValueInt(comp.getMaxcols());
				break;
	        case "columns": 
			response.setValuesType(1);
			response.setValueInt(comp.getColumns());
				break;
	        case "rows": 
			response.setValuesType(1);
			response.setValueInt(comp.getRows());
				break;
	        case "lockrepeat": 
			response.setValuesType(1);
			response.setValueInt(comp.getLockrepeat());
				break;
	        case "printmode": 
			response.setValuesType(1);
			response.setValueInt(comp.getPrintmode());
				break;
	        case "adjustheight": 
			response.setValuesType(1);
			response.setValueInt(comp.getAdjustheight());
				break;
	        case "seltextlen": 
			response.setValuesType(1);
			response.setValueInt(comp.getSeltextlen());
				break;
	        case "seltext": 
			response.setValuesType(2);
			response.setValueString(comp.getSeltext());
				break;
	        case "paintvline": 
			response.setValuesType(2);
			response.setValueString(comp.getPaintvline());
				break;
	        case "singlequote": 
			response.setValuesType(1);
			response.setValueInt(comp.getSinglequote());
		        	break;
	        // dragenabled and title answer fixed values (0 and an empty string) without consulting
	        // the control.
	        case "dragenabled": 
			response.setValuesType(1);
			response.setValueInt(0);
		        	break;
	        // prevcontent returns the same getContent value as content.
	        case "prevcontent":
			response.setValuesType(2);
			response.setValueString(comp.getContent());
				break;
	        case "title": 
			response.setValuesType(2);
			response.setValueString("");
				break;
	        // -1 is only an internal marker for "no exact match" that lets the indexed pass below
	        // run. It is reset before any return.
	        default: status=-1;
	        
	        }
		}
        // Returns early only for an unindexed name that matched. Indexed names and unindexed
        // misses go on. For example, line[2] skips the switch entirely, while hsb misses it with
        // -1 and reaches the hsb/vsb test.
        if(ln==-1 && status==0)return status;
        // The reset guarantees that the -1 marker is never returned.
        status=0;
	// A bare line already returned from the switch, so this branch serves names like line[...].
	// The position is parsed from the name, and a null from getLine gives an empty string with
	// status 11.
	if(fieldName.startsWith("line")) {
		response.setValuesType(2);
		if((res=comp.getLine(GetSetUtils.getPathsIndexValue(fieldName)))==null) {
			response.setValueString("");
			return 11;
		}
		else {
			response.setValueString(res);
		}
	}else if(fieldName.equals("hsb") || fieldName.equals("vsb")){
		// hsb and vsb always read as int 1.
		response.setValuesType(1);
		response.setValueInt(1);
	}
	else return 8;
	// Only the line and hsb/vsb branches reach this return, both with status 0. Every other name
	// has already returned 8.
	return status;
	}
}
