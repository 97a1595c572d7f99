/*
 * Maps property names onto an EPopText control. The setter applies fixed names through a switch
 * and writes an indexed line for any other name starting with "line". The names "dragenabled",
 * "file" and "writefile" are accepted with no effect. The getter resolves exact names only when
 * the name has no ']'; otherwise, or when nothing matched, it reads an indexed line or a cell
 * addressed by two indices. Status 0 means handled, 8 unrecognised and 11 a line or cell that came
 * back null. The indexed line write reports 0 whatever setLine does.
 */
package com.caldadex.services.jdlg.nonvisuals;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.controls.EPopText;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;

/** Defines the getters and setters of the PopText dialog control. */
public final class GetSet_EPopText
{
	
	/**
	 * Sets a <i>property</i> of the specified <code>EPopText</code>
	 * to the <i>value</i> found in the specified <code>SetMessage</code>.
	 */
	public static int setter( SetMessage set , EPopText popTextControl , String property ,
		                      ControlsManager mgr )
	{
		
		switch ( property )
		{
			case "content":
				popTextControl.setContent(set.getValueString());
				break;
			case "add":
				popTextControl.setAdd(set.getValueString());
				break;
			case "cy":
				popTextControl.setCy(set.getValueInt());
				break;
			case "activeline":
				popTextControl.setActiveline(set.getValueInt());
				break;
			case "clear":
				popTextControl.setClear(set.getValueInt());
				break;
			case "topitem":
				popTextControl.setTopitem(set.getValueInt());
				break;
			case "ins":
				popTextControl.setIns(set.getValueString());
				break;
			case "delln":
				popTextControl.setDelln(set.getValueInt());
				break;
			case "show":
				popTextControl.setShow(set.getValueInt());
				break;
			case "maxchars":
				popTextControl.setMaxchars(set.getValueInt());
				break;
			case "cx":
				popTextControl.setCx(set.getValueInt());
				break;
			case "editable":
				popTextControl.setEditable(set.getValueInt());
				break;
			case "columns":
				popTextControl.setColumns(set.getValueInt());
				break;
			case "sep":
				popTextControl.setSep(set.getValueString());
				break;
			case "header":
				popTextControl.setHeader(set.getValueString());
				break;
			case "alignment":
				popTextControl.setAlignment(set.getValueString());
				break;
			case "coltype":
				popTextControl.setColtype(set.getValueString());
				break;
			case "lclear":
				// Unlike "clear", this one ignores the message value and calls the control with no
				// argument.
				popTextControl.setLclear();
				break;
			case "selall":
				popTextControl.setSelall(set.getValueInt());
				break;
			case "eqlook":
				popTextControl.setEqlook(set.getValueInt());
				break;
			case "lockrepeat":
				popTextControl.setLockrepeat(set.getValueInt());
				break;
			// The name is recognised, so it does not return 8, but nothing is stored; the getter
			// reports 0 for it.
			case "dragenabled":
				
				break;
			default:
				// Only reached when no exact name matched. The helper extracts the index from the
				// name, and that index is passed to setLine with the string.
				if ( property.startsWith("line") )
				{
					popTextControl.setLine(set.getValueString(), GetSetUtils.getPathsIndexValue(property));
				}
				else if ( property.equals("file") )
				{
					// Accepted without effect.
				}
				else if ( property.equals("writefile") )
				{
					// Accepted without effect.
				}
				else
					return 8;
		}

		return 0;
	}
	
	/**
	 * Retrieves the <i>value</i> in the specified <code>EPopText</code> indexed by <code>property</code>
	 * and puts it in the value field of the <code>GetResponseMessage</code>.
	 */
	public static int getter( String property , EPopText popTextControl , GetResponseMessage getResp ,
		                      ControlsManager mgr )
	{
		
		if ( property.lastIndexOf(']') == -1 )
		{
			// This switch has no default, so an unmatched name without ']' drops to the prefix
			// tests below instead of returning 8 here.
			switch ( property )
			{
				case "line":
					String retval = null;
					getResp.setValuesType(2);
					// Without an index, -1 is passed to getLine. A null result becomes an empty
					// string with status 11.
					retval = popTextControl.getLine(-1);
					
					if ( retval == null )
					{
						getResp.setValueString("");
						return 11;
					}
					
					getResp.setValueString(retval);
					retval = null;
					return 0;
				case "length":
					getResp.setValuesType(1);
					getResp.setValueInt(popTextControl.getLength());
					return 0;
				// The short name "mcontent" reads getMaxcontent; no setter case writes it.
				case "mcontent":
					getResp.setValuesType(2);
					getResp.setValueString(popTextControl.getMaxcontent());
					return 0;
				case "content":
					getResp.setValuesType(2);
					getResp.setValueString(popTextControl.getContent());
					return 0;
				case "prevcontent":
					getResp.setValuesType(2);
					getResp.setValueString(popTextControl.getPrevcontent());
					return 0;
				case "activeline":
					getResp.setValuesType(1);
					getResp.setValueInt(popTextControl.getActiveline());
					return 0;
				case "show":
					getResp.setValuesType(1);
					getResp.setValueInt(popTextControl.getShow());
					return 0;
				case "event":
					getResp.setValuesType(1);
					getResp.setValueInt(popTextControl.getEvent());
					return 0;
				case "maxchars":
					getResp.setValuesType(1);
					getResp.setValueInt(popTextControl.getMaxchars());
					return 0;
				case "cx":
					getResp.setValuesType(1);
					getResp.setValueInt(popTextControl.getCx());
					return 0;
				case "editable":
					getResp.setValuesType(1);
					getResp.setValueInt(popTextControl.getEditable());
					return 0;
				case "columns":
					getResp.setValuesType(1);
					getResp.setValueInt(popTextControl.getColumns());
					return 0;
				case "eqlook":
					getResp.setValuesType(1);
					getResp.setValueInt(popTextControl.getEqlook());
					return 0;
				case "lockrepeat":
					getResp.setValuesType(1);
					getResp.setValueInt(popTextControl.getLockrepeat());
					return 0;
				// Always 0, matching the setter, which stores nothing for this name.
				case "dragenabled":
					getResp.setValuesType(1);
					getResp.setValueInt(0);
					return 0;
				case "vheight":
					getResp.setValuesType(1);
					getResp.setValueInt(popTextControl.getVheight());
					return 0;
				case "vwidth":
					getResp.setValuesType(1);
					getResp.setValueInt(popTextControl.getVwidth());
					return 0;
				case "cy":
					getResp.setValuesType(1);
					getResp.setValueInt(popTextControl.getCy());
					return 0;
			}
		}
		
		// Reached for names containing ']' and for unmatched bare names. The type is set before
		// the lookup, so a status 11 reply is still tagged as a string.
		if ( property.startsWith("line") )
		{
			String retval = null;
			getResp.setValuesType(2);
			retval = popTextControl.getLine(GetSetUtils.getPathsIndexValue(property));
			
			if ( retval == null )
			{
				getResp.setValueString("");
				return 11;
			}
			
			getResp.setValueString(retval);
			retval = null;
		}
		else if ( property.startsWith("cell") )
	    {
			String retval = null;
	    	getResp.setValuesType(2);
	    	
	    	// Only the first two indices the helper parses from the name are used, in order, as
	    	// getCell's arguments; indices 2 and 5 ask for getCell(2, 5).
	    	int[] cellPath = GetSetUtils.getPathsIndicesValue(property);
	    	retval = popTextControl.getCell(cellPath[0], cellPath[1]);		
			
			// A null cell is reported like a missing line: an empty string and status 11.
			if ( retval == null )
			{
				getResp.setValueString("");
				return 11;
			}
			
			getResp.setValueString(retval);
			
			retval = null;
			cellPath = null;
	    }
	    else
	    	return 8;

		return 0;
	}
	
}
