/*
 * Maps property names onto an EListBox control for set and get requests. The setter handles fixed
 * names in a switch, and in its default branch treats any name starting with "line" as an indexed
 * line write; several other names are accepted with no effect. The getter first tries exact names
 * when the name holds no ']'. Otherwise, or when no exact name matched, it falls through to
 * indexed reads of "line" and "activelines". Status 0 means handled, 8 unrecognised and 11 a line
 * or index that could not be supplied. For "cy", "topitem" and indexed line writes, the setter
 * returns whatever the control reports.
 */
package com.caldadex.services.jdlg.nonvisuals;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.controls.EListBox;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;

/** Defines the getters and setters of the ListBox dialog control. */
public final class GetSet_EListBox
{
	/**
	 * Sets a <i>property</i> of the specified <code>EListBox</code>
	 * to the <i>value</i> found in the specified <code>SetMessage</code>.
	 */
	public static int setter( SetMessage set , EListBox listControl , String property ,
		                      ControlsManager mgr )
	{
		
		switch ( property )
		{
			case "add":
				listControl.setAdd(set.getValueString());
				break;
			case "content":
				listControl.setContent(set.getValueString());
				break;
			case "multiline":
				listControl.setMultiline(set.getValueInt());
				break;
			case "cy":
				// The control's own status is returned as is, so a nonzero result from setCy
				// reaches the caller instead of the usual 0.
				return listControl.setCy(set.getValueInt());
			case "activeline":
				listControl.setActiveline(set.getValueInt());
				break;
			case "clear":
				listControl.setClear();
				break;
			case "topitem":
				return listControl.setTopitem(set.getValueInt());
			case "ins":
				listControl.setIns(set.getValueString());
				break;
			case "delln":
				listControl.setDelln(set.getValueInt());
				break;
			case "multiselection":
				listControl.setMultiselection(set.getValueInt());
				break;
			case "center":
				listControl.setCenter(set.getValueInt());
				break;
			case "header":
				listControl.setHeader(set.getValueString());
				break;
			case "eqlook":
				listControl.setEqlook(set.getValueInt());
				break;
			default:
				// Reached only after every exact name has failed. The helper pulls the line index
				// out of the full name, and setLine's status becomes the reply.
				if ( property.startsWith("line") )
				{
					return listControl.setLine(set.getValueString(), GetSetUtils.getPathsIndexValue(property));
				}
				else if ( property.equals("title") )
				{
					// Accepted without effect.
				}
				else if ( property.equals("length") )
				{
					// Accepted without effect.
				}
				else if ( property.equals("cx") )
				{
					// Accepted without effect.
				}
				else if ( property.equals("file") )
				{
					// Accepted without effect.
				}
				else if ( property.equals("write") )
				{
					// Accepted without effect.
				}
				else if ( property.equals("hsb") )
				{
					// Accepted without effect.
				}
				else if ( property.equals("vsb") )
				{
					// Accepted without effect.
				}
				else
					return 8;
				
		}
		
		return 0;
	}
	
	
	/**
	 * Retrieves the <i>value</i> in the specified <code>EListBox</code> indexed by <code>property</code>
	 * and puts it in the value field of the <code>GetResponseMessage</code>.
	 */
	public static int getter( String property , EListBox listControl , GetResponseMessage getResp ,
		                      ControlsManager mgr )
	{
		
		if ( property.lastIndexOf(']') == -1 )	// Doesn't contain array indices
		{
			switch ( property )
			{
				case "line":
					// Without an index, -1 is passed to getLine. A null result is sent as an empty
					// string with status 11, so this reply never carries a null string.
					String retval = null;
					getResp.setValuesType(2);
					retval = listControl.getLine(-1);
					
					if ( retval == null )
					{
						getResp.setValueString("");
						return 11;
					}
					
					getResp.setValueString(retval);
					retval = null;
					return 0;
				case "activeline":
					getResp.setValuesType(1);
					getResp.setValueInt(listControl.getActiveline());
					return 0;
				case "vheight":
					getResp.setValuesType(1);
					getResp.setValueInt(listControl.getVheight());
					return 0;
				case "vwidth":
					getResp.setValuesType(1);
					getResp.setValueInt(listControl.getVwidth());
					return 0;
				case "cy":
					getResp.setValuesType(1);
					getResp.setValueInt(listControl.getCy());
					return 0;
				case "activecount":
					getResp.setValuesType(1);
					getResp.setValueInt(listControl.getActivecount());
					return 0;
				case "visheight":
					getResp.setValuesType(1);
					getResp.setValueInt(listControl.getVisheight());
					return 0;
				// An alias: it reads the same getVisheight value as "visheight".
				case "visiblerows":
					getResp.setValuesType(1);
					getResp.setValueInt(listControl.getVisheight());
					return 0;
				case "multiselection":
					getResp.setValuesType(1);
					getResp.setValueInt(listControl.getMultiselection());
					return 0;
				case "center":
					getResp.setValuesType(1);
					getResp.setValueInt(listControl.getCenter());
					return 0;
				case "header":
					getResp.setValuesType(2);
					getResp.setValueString(listControl.getHeader());
					return 0;
				case "eqlook":
					getResp.setValuesType(1);
					getResp.setValueInt(listControl.getEqlook());
					return 0;
				case "length":
					getResp.setValuesType(1);
					getResp.setValueInt(listControl.getLength());
					return 0;
				case "content":
					getResp.setValuesType(2);
					getResp.setValueString(listControl.getContent());
					return 0;
				case "title":
					getResp.setValuesType(2);
					getResp.setValueString(listControl.getTitle());
					return 0;
				case "multiline":
					getResp.setValuesType(1);
					// The value stored by setMultiline is not read back; this name always reports
					// 0.
					getResp.setValueInt(0);
					return 0;
				default:
					// The names hsb and vsb, accepted without effect by the setter, read as 0. Any
					// other name without ']' leaves the switch and is tried against the prefixes
					// below, so a bare "activelines" still reaches that branch.
					if ( property.equals("hsb") )
					{
						getResp.setValuesType(1);
						getResp.setValueInt(0);
						return 0;
					}
					if ( property.equals("vsb") )
					{
						getResp.setValuesType(1);
						getResp.setValueInt(0);
						return 0;
					}
			}
		}
		
		// Reached for every name containing ']' and for unmatched names without one. The type is
		// set before the lookup, so even a status 11 reply is tagged as a string.
		if ( property.startsWith("line") )
		{
			String retval = null;
			getResp.setValuesType(2);
			retval = listControl.getLine(GetSetUtils.getPathsIndexValue(property));
			
			if ( retval == null )
			{
				getResp.setValueString("");
				return 11;
			}
			
			getResp.setValueString(retval);
			retval = null;
		}
		else if ( property.startsWith("activelines") )
	    {
	    	getResp.setValuesType(1);
	    	int index = GetSetUtils.getPathsIndexValue(property);
	    	
	    	// An index of -1 returns 11 before any value is written, although the type has already
	    	// been set to 1.
	    	if ( index == -1 )
	    		return 11;
	    	
	    	getResp.setValueInt(listControl.getActivelines(index));
	    }
	    else
	    	return 8;
	    
		return 0;
	}

}
