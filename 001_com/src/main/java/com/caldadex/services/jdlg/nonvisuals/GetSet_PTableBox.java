/*
 * Translates dialog-protocol set and get requests for a named table-box attribute into calls on a
 * PTableBox control, and returns an integer status. The status is 0 on success, 8 for an
 * unrecognised name, 11 when an indexed name cannot be resolved or a requested value is absent, or
 * whatever status the control's own setter returns. Each method tries an exact match in a switch,
 * but only for names with no closing bracket. Names that miss the switch, or that carry an index,
 * fall through to prefix tests, so the order of those tests decides which handler wins. Before
 * filling a reply, the getter sets the message's value type: 1 for integer, 2 for string.
 */
package com.caldadex.services.jdlg.nonvisuals;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.controls.PTableBox;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;

/**
 * Holds only static dispatch methods; the control and the message are passed in on each call, so
 * no state is kept between requests.
 */
public final class GetSet_PTableBox {
	
	/**
	 * Applies msg's value to the attribute attname of v. Handlers that delegate validation return
	 * the control's status directly, while the others return 0 once the control setter has been
	 * called; names still unmatched at the end return 8.
	 */
	public static int setter(SetMessage msg, PTableBox v, String attname,
			ControlsManager cm) {
		String strval = null;
		
		// A bracket-free name that matches no case does not return here but continues to the
		// prefix tests below, so a bare "addcells" is still handled by the addcells branch.
		if (attname.lastIndexOf(']') == -1) {
			String attrnamelc = attname;
			switch (attrnamelc) {
			case "rep":
				// The unindexed form passes -1 as the line index, where the bracketed "rep[...]"
				// form further down passes the index parsed from the name.
				return v.setRep(-1, msg.getValueString());
			
			case "add":
				v.setAdd(msg.getValueString());
				return 0;
			
			case "tadd":
				v.setTadd(msg.getValueString());
				return 0;
			
			case "addheader":
				v.setAddheader(msg.getValueString());
				return 0;
			
			case "delconn":
				return v.setConndel(msg.getValueInt());
			
			case "addconn":
				return v.setConnadd(msg.getValueString());
			
			case "colconnectable":
				v.setColconnectable(msg.getValueString());
				return 0;
			
			case "conncolors":
				v.setConncolors(msg.getValueString());
				return 0;
			
			case "sep":
				v.setSep(msg.getValueString());
				return 0;
			
			case "content":
				v.setContent(msg.getValueString());
				return 0;
			
			case "sorticon":
				v.setSorticon(msg.getValueInt());
				return 0;
			
			case "headerinvisible":
				v.setHeaderinvisible(msg.getValueInt());
				return 0;
			
			case "alignment":
				v.setAlignment(msg.getValueString());
				return 0;
			
			case "coltype":
				v.setColtype(msg.getValueString());
				return 0;
			
			case "colwidth":
				v.setColwidth(msg.getValueString());
				return 0;
			
			case "refchar":
				v.setRefchar(msg.getValueString());
				return 0;
			
			case "prefcolwidth":
				return v.setPrefcolwidth(msg.getValueString());
			
			case "startediting":
				return v.setStartediting(msg.getValueString());
			
			case "multiline":
				v.setMultiline(msg.getValueInt());
				return 0;
			
			case "coleditable":
				v.setColeditable(msg.getValueString());
				return 0;
			
			case "activeline":
				v.setActiveline(msg.getValueInt());
				return 0;
			
			case "activelines":
				v.setActivelines(msg.getValueString());
				return 0;
			
			case "clear":
				v.setClear();
				return 0;
			
			case "bclear":
				v.setBclear();
				return 0;
			
			case "lclear":
				v.setLclear();
				return 0;
			
			case "cellevent":
				v.setCellevent(msg.getValueInt());
				return 0;
			
			case "cellselection":
				v.setCellselection(msg.getValueInt());
				return 0;
			
			case "multiselection":
				v.setMultiselection(msg.getValueInt());
				return 0;
			
			case "activecell":
				return v.setActivecell(msg.getValueString());
			
			case "activecolumn":
				v.setActivecolumn(msg.getValueInt());
				return 0;
			
			case "colbgc":
				v.setColbgc(msg.getValueString());
				return 0;
			
			case "alterrowbgc":
				v.setAlterrowbgc(msg.getValueString());
				return 0;
			
			case "rclickactive":
				v.setRightclickselection(msg.getValueInt());
				return 0;
			
			case "singleclickedit":
				v.setSingleclickedit(msg.getValueInt());
				return 0;
			
			case "droprule":
				v.setDroprule(msg.getValueInt());
				return 0;
			
			case "cx":
				// cx is answered with success but changes nothing, unlike cy, which is forwarded
				// to the control together with its status.
				return 0;
			
			case "cy":
				return v.setCy(msg.getValueInt());
			
			case "header":
				strval = msg.getValueString();
				// A string value takes precedence; the integer overload is used only when the
				// message carries no string.
				if (strval != null) {
					v.setHeader(strval);
				} else {
					v.setHeader(msg.getValueInt());
				}
				return 0;
			
			case "ins":
				// Passes -1 where the bracketed "ins[...]" form passes its parsed index; delln
				// below follows the same pattern.
				v.setIns(-1, msg.getValueString());
				return 0;
			
			case "delln":
				v.setDelln(-1, msg.getValueInt());
				return 0;
			
			case "colsum":
				return v.setColsum(msg.getValueString());
			
			case "theader":
				v.setTheader(msg.getValueString());
				return 0;
			
			case "searchinit":
				// The unindexed form passes an empty string as the first argument; the bracketed
				// form passes the second element returned by splitAttributeName.
				v.setSearchinit("",msg.getValueString());
				return 0;
			
			case "nextselection":
				v.setNextselection();
				return 0;
			
			case "grid":
				v.setGrid(msg.getValueInt());
				return 0;
			
			case "eqlook":
				v.setEqlook(msg.getValueInt());
				return 0;
			
			case "topcell":
				return v.setTopcell(msg.getValueString());
			
			case "topitem":
				strval = msg.getValueString();
				// The opposite choice from header: a null string selects the integer overload,
				// otherwise the string is used as given.
				if (strval == null) {
					return v.setTopitem(msg.getValueInt());
				} else {
					return v.setTopitem(strval);
				}
			
			case "corner":
				v.setCorner(msg.getValueString());
				return 0;
			
			case "up":
				strval = msg.getValueString();
				// An integer payload is turned into its decimal text, so a value of 3 reaches
				// setUp as "3".
				if (strval == null) {
					strval = String.valueOf(msg.getValueInt());
				}
				return v.setUp(strval);
			
			case "down":
				strval = msg.getValueString();
				// Same integer-to-text conversion as for up.
				if (strval == null) {
					strval = String.valueOf(msg.getValueInt());
				}
				return v.setDown(strval);
			
			case "colreorder":
				v.setColreorder(msg.getValueInt());
				return 0;
			
			case "usermod":
				v.setUsermodification(msg.getValueInt());
				return 0;
			
			case "userdel":
				v.setUserdel(msg.getValueInt());
				return 0;
			
			case "title":
				v.setTitle(msg.getValueString());
				return 0;
			} // attribute name
		} // no index
		
		
		// From here on, names are matched by prefix, which covers bracketed names and any
		// bracket-free name the switch did not match.
		if (attname.startsWith("addcells")) {
			return v.setAddcells(GetSetUtils.getPathsIndexValue(attname), msg.getValueString());
		}
		
		if (attname.startsWith("movecolumn")) {
			v.setMovecolumn(msg.getValueString());
			return 0;
		}
		
		if (attname.startsWith("autorowheader")) {
			return v.setAutorowheader(msg.getValueInt());
		}
		
		if (attname.startsWith("equalcolw")) {
			return v.setEqualcolw(msg.getValueInt());
		}
		
		if (attname.startsWith("renumber")) {
			return v.setRenumber(msg.getValueInt());
		}
		
		// Any name starting with "sort" lands here, including a bracketed "sorticon[...]", because
		// the switch catches only the bracket-free "sorticon".
		if (attname.startsWith("sort")) {
			v.setSort(msg.getValueString());
			return 0;
		}
		
		if (attname.startsWith("line")) {
			// The value comes first and the index second here, the reverse of the argument order
			// used by setAddcells and setRowmark.
			return v.setLine(msg.getValueString(), GetSetUtils.getPathsIndexValue(attname));
		}
		
		if (attname.startsWith("rowmark")) {
			return v.setRowmark(GetSetUtils.getPathsIndexValue(attname), msg.getValueString());
		}
		
		// the more specific cell attributes must be tested before plain "cell"
		if (attname.startsWith("cellfgc")) {
			// Elements 0 and 1 of the parsed indices are passed in that order to this and every
			// two-index cell setter below.
			int[] indices = GetSetUtils.getPathsIndicesValue(attname);
			return v.setCellfgc(indices[0], indices[1], msg.getValueString());
		}
		
		if (attname.startsWith("cellbgc")) {
			int[] indices = GetSetUtils.getPathsIndicesValue(attname);
			return v.setCellbgc(indices[0], indices[1], msg.getValueString());
		}
		
		if (attname.startsWith("celleditable")) {
			int[] indices = GetSetUtils.getPathsIndicesValue(attname);
			return v.setCelleditable(indices[0], indices[1], msg.getValueInt());
		}
		
		if (attname.startsWith("cellprogress")) {
			int[] indices = GetSetUtils.getPathsIndicesValue(attname);
			return v.setCellprogress(indices[0], indices[1], msg.getValueString());
		}
		
		if (attname.startsWith("cellcheckbox")) {
			int[] indices = GetSetUtils.getPathsIndicesValue(attname);
			return v.setCellcheckbox(indices[0], indices[1], msg.getValueString());
		}
		
		if (attname.startsWith("cellcombobox")) {
			int[] indices = GetSetUtils.getPathsIndicesValue(attname);
			return v.setCellcombobox(indices[0], indices[1], msg.getValueString());
		}
		
		if (attname.startsWith("cellttt")) {
			int[] indices = GetSetUtils.getPathsIndicesValue(attname);
			return v.setCellttt(indices[0], indices[1], msg.getValueString());
		}
		
		if (attname.startsWith("celludata")) {
			int[] indices = GetSetUtils.getPathsIndicesValue(attname);
			return v.setCelludata(indices[0], indices[1], msg.getValueString());
		}
		
		if (attname.startsWith("cellicon")) {
			int[] indices = GetSetUtils.getPathsIndicesValue(attname);
			return v.setCellicon(indices[0], indices[1], msg.getValueString());
		}
		
		// Reached only after every more specific cell prefix has failed; moving this test above
		// them would send, for example, "cellbgc[...]" to setCell.
		if (attname.startsWith("cell")) {
			int[] indices = GetSetUtils.getPathsIndicesValue(attname);
			return v.setCell(indices[0], indices[1], msg.getValueString());
		}
		
		
		int attindex;
		// Only bracketed names that matched no prefix above get here. rep, ins and delln take
		// their index from the name, while searchinit takes the second split element.
		if (attname.indexOf('[') != -1) { // attribute name contains an index bracket "["
			String[] dlgarr = GetSetUtils.splitAttributeName(attname);
			if (dlgarr == null) {
				// A name that cannot be split yields 11.
				return 11;
			}
			if (dlgarr[0].equals("rep")) {
				attindex = GetSetUtils.getPathsIndexValue(attname);
				return v.setRep(attindex, msg.getValueString());
			}
			
			if (dlgarr[0].equals("ins")) {
				attindex = GetSetUtils.getPathsIndexValue(attname);
				v.setIns(attindex, msg.getValueString());
				return 0;
			}
			
			if (dlgarr[0].equals("delln")) {
				attindex = GetSetUtils.getPathsIndexValue(attname);
				v.setDelln(attindex, msg.getValueInt());
				return 0;
			}
			
			if (dlgarr[0].equals("searchinit")) {
				v.setSearchinit(dlgarr[1],msg.getValueString());
				return 0;
			}
			
			// A bracketed name with an unrecognised base also yields 11, not the 8 returned for
			// unknown plain names.
			return 11;
		}
		
		// accepted without any effect
		if (attname.equals("dragenabled")) {
			return 0;
		}
		// length can be read through getter; a set request on it is answered with success and no
		// change, as are hsb, vsb, file and write below.
		if (attname.equals("length")) {
			return 0;
		}
		
		
		if (attname.equals("hsb")) {
			return 0;
		}
		
		if (attname.equals("vsb")) {
			return 0;
		}
		
		if (attname.equals("file")) {
			return 0;
		}
		
		if (attname.equals("write")) {
			return 0;
		}
		
		
		// 8 signals an attribute name this control does not handle; msg is only read, never
		// changed.
		return 8;
	} // setter
	
	
	/**
	 * Writes the value of attribute attname of v into msg and returns 0. It returns 11 when the
	 * control has no value at the requested position, and 8 for an unknown name or a missing
	 * connection. attlength, attindex and ret are scratch variables shared by the branches.
	 */
	public static int getter(String attname, PTableBox v, GetResponseMessage msg,
			ControlsManager cm) {
		int attlength, attindex, ret;
		String strval;
		
		
		
		// As in setter, only bracket-free names are tried in the switch, and a miss continues to
		// the prefix tests.
		if (attname.lastIndexOf(']') == -1) {
			final String attrnamelc = attname;
			
			switch (attrnamelc) {
			case "length":
				msg.setValuesType(1);
				msg.setValueInt(v.getLength());
				return 0;
			
			case "content":
				msg.setValuesType(2);
				msg.setValueString(v.getContent());
				return 0;
			
			case "vheight":
				msg.setValuesType(1);
				msg.setValueInt(v.getVheight());
				return 0;
			
			case "activeline":
				msg.setValuesType(1);
				msg.setValueInt(v.getActiveline());
				return 0;
			
			case "activecount":
				msg.setValuesType(1);
				msg.setValueInt(v.getActivecount());
				return 0;
			
			case "visheight":
				msg.setValuesType(1);
				msg.setValueInt(v.getVisheight());
				return 0;
			
			// visiblerows is an alias that reads the same getVisheight value as visheight.
			case "visiblerows":
				msg.setValuesType(1);
				msg.setValueInt(v.getVisheight());
				return 0;
			
			case "header":
				msg.setValuesType(2);
				msg.setValueString(v.getHeader());
				return 0;
			
			case "activecolumn":
				msg.setValuesType(1);
				msg.setValueInt(v.getActivecolumn());
				return 0;
			
			case "activecell":
				msg.setValuesType(2);
				msg.setValueString(v.getActivecell());
				return 0;
			
			case "activeheader":
				msg.setValuesType(1);
				msg.setValueInt(v.getActiveheader());
				return 0;
			
			case "cellselection":
				msg.setValuesType(1);
				msg.setValueInt(v.getCellselection());
				return 0;
			
			case "cellevent":
				msg.setValuesType(1);
				msg.setValueInt(v.getCellevent());
				return 0;
			
			case "eventcell":
				msg.setValuesType(2);
				msg.setValueString(v.getEventcell());
				return 0;
			
			case "conncount":
				msg.setValuesType(1);
				msg.setValueInt(v.getConncount());
				return 0;
			
			case "colconnectable":
				msg.setValuesType(2);
				msg.setValueString(v.getColconnectable());
				return 0;
			
			case "rclickcell":
				msg.setValuesType(2);
				msg.setValueString(v.getRightclickcell());
				return 0;
			
			case "corner":
				msg.setValuesType(2);
				msg.setValueString(v.getCorner());
				return 0;
			
			case "searchnext":
				ret = 0;
				strval = v.getSearchnext();
				// A null search result is sent as an empty string with status 11, so the reply is
				// still string-typed.
				if (strval == null) {
					strval="";
					ret = 11;
				}
				msg.setValuesType(2);
				msg.setValueString(strval);
				return ret;
			
			case "multiselection":
				msg.setValuesType(1);
				msg.setValueInt(v.getMultiselection());
				return 0;
			
			case "alignment":
				msg.setValuesType(2);
				msg.setValueString(v.getAlignment());
				return 0;
			
			case "singleclickedit":
				msg.setValuesType(1);
				msg.setValueInt(v.getSingleclickedit());
				return 0;
			
			case "rclickactive":
				msg.setValuesType(1);
				msg.setValueInt(v.getRightclickselection());
				return 0;
			
			case "coltype":
				msg.setValuesType(2);
				msg.setValueString(v.getColtype());
				return 0;
			
			case "colwidth":
				msg.setValuesType(2);
				msg.setValueString(v.getColwidth());
				return 0;
			
			case "refchar":
				msg.setValuesType(2);
				msg.setValueString(v.getRefchar());
				return 0;
			
			case "colwidthpix":
				msg.setValuesType(2);
				msg.setValueString(v.getColwidthpix());
				return 0;
			
			case "grid":
				msg.setValuesType(1);
				msg.setValueInt(v.getGrid());
				return 0;
			
			case "eqlook":
				msg.setValuesType(1);
				msg.setValueInt(v.getEqlook());
				return 0;
			
			case "usermodified":
				msg.setValuesType(1);
				msg.setValueInt(v.getUsermodified());
				return 0;
			
			case "usermod":
				msg.setValuesType(1);
				msg.setValueInt(v.getUsermodification());
				return 0;
			
			case "colreorder":
				msg.setValuesType(1);
				msg.setValueInt(v.getColreorder());
				return 0;
			
			case "userdel":
				msg.setValuesType(1);
				msg.setValueInt(v.getUserdel());
				return 0;
			
			case "coleditable":
				msg.setValuesType(2);
				msg.setValueString(v.getColeditable());
				return 0;
			
			case "sep":
				msg.setValuesType(2);
				msg.setValueString(v.getSep());
				return 0;
			
			case "title":
				msg.setValuesType(2);
				msg.setValueString(v.getTitle());
				return 0;
			
			case "colsum":
				msg.setValuesType(2);
				msg.setValueString(v.getColsum());
				return 0;
			
			case "dragcontrol":
				msg.setValuesType(2);
				msg.setValueString(v.getDragcontrol());
				return 0;
			
			case "droprule":
				msg.setValuesType(1);
				msg.setValueInt(v.getDroprule());
				return 0;
			} // attribute name
		} // no index scripts
		
		if (attname.startsWith("line")) {
			msg.setValuesType(2);
			
			strval = v.getLine(GetSetUtils.getPathsIndexValue(attname));
			// A missing line is returned as an empty string with status 11.
			if (strval == null) {
				msg.setValueString("");
				return 11;
			}
			msg.setValueString(strval);
			return 0;
		}
		// Reached for both "activelines" and "activelines[...]", since the switch has no exact
		// "activelines" case. When the parsed index is -1, the reply keeps type 1 but receives no
		// value, and the status is 11.
		if (attname.startsWith("activelines")) {
			msg.setValuesType(1);
			attindex = GetSetUtils.getPathsIndexValue(attname);
			if (attindex == -1) {
				return 11;
			}
			msg.setValueInt(v.getActivelines(attindex));
			return 0;
		}
		
		if (attname.startsWith("isactiveline")) {
			msg.setValuesType(1);
			attindex = GetSetUtils.getPathsIndexValue(attname);
			// Same index rule as activelines: -1 gives status 11 with no value set.
			if (attindex == -1) {
				return 11;
			}
			msg.setValueInt(v.getIsactiveline(attindex));
			return 0;
		}
		
		
		
		// Must precede the general "cell" test, whose prefix it shares.
		if (attname.startsWith("celludata")) {
			msg.setValuesType(2);
			int[] pathsvalues = GetSetUtils.getPathsIndicesValue(attname);
			strval = v.getCelludata(pathsvalues[0], pathsvalues[1]);
			if (strval == null) {
				msg.setValueString("");
				return 11;
			}
			msg.setValueString(strval);
			return 0;
		}
		
		if (attname.startsWith("cell")) {
			// A bare "cell" asks the control for its current cell without coordinates; any longer
			// name is parsed for two indices.
			if (attname.equals("cell")) {
				strval = v.getCell();
			} else {
				int[] pathsvalues = GetSetUtils.getPathsIndicesValue(attname);
				strval = v.getCell(pathsvalues[0], pathsvalues[1]);
			}
			msg.setValuesType(2);	
			ret = 0;
				if (strval == null) {
					strval="";
					ret = 11;
				}
				msg.setValueString(strval);
			return ret;
		}
		
		if (attname.startsWith("connection")) {
			ret = 0;
			strval = v.getConnection(GetSetUtils.getPathsIndexValue(attname));				
			msg.setValuesType(2);
			// A missing connection reports 8 rather than the 11 used for other absent values.
			if (strval == null) {
				strval="";
				ret = 8;
			}
			msg.setValueString(strval);
			return ret;
		}
		
		if (attname.startsWith("iscellmark")) {
			msg.setValuesType(1);
			int[] pathsvalues = GetSetUtils.getPathsIndicesValue(attname);
			attlength = v.getIscellmark(pathsvalues[0], pathsvalues[1]);
			// A negative result from the control is replaced by 0 with status 11, so the reply
			// never carries a negative value.
			if (attlength < 0) {
				msg.setValueInt(0);
				return 11;
			}
			msg.setValueInt(attlength);
			return 0;
		}
		
		// dragenabled, like multiline, hsb and vsb below, answers a constant 0 without consulting
		// the control, even though setter forwards multiline to the control.
		if (attname.equals("dragenabled")) {
			msg.setValuesType(1);
			msg.setValueInt(0);
			return 0;
		}
		// Matched by exact name only, so a bracketed "vwidth[...]" falls through to 8.
		if (attname.equals("vwidth")) {
			msg.setValuesType(1);
			msg.setValueInt(v.getVwidth());
			return 0;
		}
		
		if (attname.equals("cy")) {
			msg.setValuesType(1);
			msg.setValueInt(v.getCy());
			return 0;
		}
		
		if (attname.equals("multiline")) {
			msg.setValuesType(1);
			msg.setValueInt(0);
			return 0;
		}
		
		if (attname.equals("hsb")) {
			msg.setValuesType(1);
			msg.setValueInt(0);
			return 0;
		}
		
		if (attname.equals("vsb")) {
			msg.setValuesType(1);
			msg.setValueInt(0);
			return 0;
		}
		
		
		// Unknown names return 8 and leave msg untouched.
		return 8;
	} // getter	
	
}
