/*
 * Translates named attribute reads and writes from dialog protocol messages into calls on a
 * PTreeBox control. setter takes its value from a SetMessage and getter fills a
 * GetResponseMessage. Both return an int status: 0 when handled, 8 for an unrecognized name, 11
 * for an indexed name that cannot be resolved or a lookup that finds nothing, and in some setter
 * cases the control's own result. Both first check whether the attribute name contains ']': plain
 * names go through a switch, while indexed names are resolved with GetSetUtils helpers before
 * dispatch. Neither method keeps state between calls; all state lives in the control passed in.
 */
package com.caldadex.services.jdlg.nonvisuals;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.controls.PTreeBox;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;

/**
 * Holds only static dispatch methods and no fields, so callers need no instance and the two
 * methods share nothing.
 */
public final class GetSet_PTreeBox {

    /**
     * Applies the message's value to the attribute named attr and returns a status code. Each case
     * reads either the string or the int value, so the sender must fill the field that case
     * expects; cases that take no value, such as clear or deselect, never read the message.
     */
    public static int setter(SetMessage message, PTreeBox control, String attr, ControlsManager setMan) {

        // A name without ']' is plain, and its node-level cases pass an empty for_node string,
        // whereas the indexed branch below passes the node taken from the name.
        if (attr.indexOf(']') == -1) {
            // a non-indexed attribute
            switch (attr) {
                // Cases written as a direct return, like this one, hand back the control's own int
                // result, so a failure inside PTreeBox reaches the caller; cases that end in
                // return 0 report success whatever the control did.
                case "rename":
                    return control.setRename("", // for_node
                            message.getValueString()); // label
                case "ins":
                    return control.setIns("", // for_node
                            message.getValueString()); // label
                case "lins":
                    return control.setLins("", // for_node
                            message.getValueString()); // label
                case "ladd":
                    return control.setLadd("", // for_node
                            message.getValueString()); // label
                case "nrename":
                    return control.setNoderename("", // for_node
                            message.getValueString()); // name
                case "nins":
                    return control.setNodeins("", // for_node
                            message.getValueString()); // label
                // Among the plain node cases only nfolder, nexpand and nactive read the int value;
                // all the others read the string value.
                case "nfolder":
                    control.setNodefolder("", // for_node
                            message.getValueInt()); // is_a_folder
                    return 0;
                case "nexpand":
                    control.setNodeexpand("", // for_node
                            message.getValueInt()); // expand
                    return 0;
                case "nrule":
                    control.setNoderule("", // for_node
                            message.getValueString()); // rule
                    return 0;
                case "nudata":
                    control.setNodeuserdata("", // for_node
                            message.getValueString()); // user data
                    return 0;
                case "nhelp":
                    control.setNodehelp("", // for_node
                            message.getValueString()); // help
                    return 0;
                case "nactive":
                    control.setNodeactive("", // for_node
                            message.getValueInt()); // active
                    return 0;
                case "ntooltiptext":
                    control.setNodetooltiptext("", // for_node
                            message.getValueString()); // tooltip text
                    return 0;
                case "nbgc":
                    control.setNodebgc("", // for_node
                            message.getValueString()); // color
                    return 0;
                case "nfgc":
                    control.setNodefgc("", // for_node
                            message.getValueString()); // color
                    return 0;
                case "title":
                    control.setTitle(message.getValueString()); // title
                    return 0;
                case "alignment":
                    control.setAlignment(message.getValueInt());
                    return 0;
                // orientation is an alias: it calls the same setter as corientation, and getter
                // maps both names to getCorientation, so the two names stay interchangeable in
                // both directions.
                case "orientation":
                    control.setCorientation(message.getValueInt());
                    return 0;
                case "corientation":
                    control.setCorientation(message.getValueInt());
                    return 0;
                case "equalnodes":
                    control.setEqualnodes(message.getValueInt());
                    return 0;
                case "eqlook":
                    control.setEqlook(message.getValueInt());
                    return 0;
                case "droprule":
                    control.setDroprule(message.getValueInt());
                    return 0;
                case "autoexpand":
                    control.setAutoexpand(message.getValueInt());
                    return 0;
                case "sep":
                    control.setSep(message.getValueString());
                    return 0;
                // The three cache commands, like deselect, reexpansion and clear further down,
                // take nothing from the message; the name alone triggers the action.
                case "cacheactive":
                    control.setCacheactive();
                    return 0;
                case "cachebuffer":
                    control.setCachebuffer();
                    return 0;
                case "cacheclear":
                    control.setCacheclear();
                    return 0;
                // add, del, basenode, clean, nadd and clearbasenode likewise return the control's
                // result; all of them except clearbasenode read the string value.
                case "add":
                    return control.setAdd(message.getValueString());
                case "del":
                    return control.setDel(message.getValueString());
                case "deselect":
                    control.setDeselect();
                    return 0;
                case "bufexpansion":
                    control.setBufexpansion(message.getValueString());
                    return 0;
                case "reexpansion":
                    control.setReexpansion();
                    return 0;
                case "lockdraw":
                    control.setLockdraw(message.getValueInt());
                    return 0;
                case "root":
                    control.setRoot(message.getValueString());
                    return 0;
                case "scrollsonexpand":
                    control.setScrollsonexpand(message.getValueInt());
                    return 0;
                case "selectionmode":
                    control.setSelectionmode(message.getValueString());
                    return 0;
                // Example: a message with a non-null string value calls the String overload of
                // setToppath, while one whose string value is null falls back to getValueInt and
                // the int overload. activepath, updatenode, clearnode, reloadnode and parentnode
                // follow the same string-first rule.
                case "toppath":
                    // a string value is a path, otherwise an index is used
                    String value = message.getValueString();
                    if (value != null) {
                        return control.setToppath(value);
                    } else {
                        return control.setToppath(message.getValueInt());
                    }
                case "activepath":
                    // value is declared in the toppath case and reused here, because all cases of
                    // this switch share one scope and declaring it again would not compile.
                    value = message.getValueString();
                    if (value != null) {
                        return control.setActivepath(value);
                    } else {
                        return control.setActivepath(message.getValueInt());
                    }
                case "cursor":
                    control.setCursor(message.getValueString());
                    return 0;
                case "updatenode":
                    value = message.getValueString();
                    if (value != null) {
                        return control.setUpdatenode(value);
                    } else {
                        return control.setUpdatenode(message.getValueInt());
                    }
                // Unlike updatenode and parentnode, clearnode and reloadnode discard whatever the
                // control does and always report 0.
                case "clearnode":
                    value = message.getValueString();
                    if (value != null) {
                        control.setClearnode(value);
                    } else {
                        control.setClearnode(message.getValueInt());
                    }
                    return 0;
                case "reloadnode":
                    value = message.getValueString();
                    if (value != null) {
                        control.setReloadnode(value);
                    } else {
                        control.setReloadnode(message.getValueInt());
                    }
                    return 0;
                case "parentnode":
                    value = message.getValueString();
                    if (value != null) {
                        return control.setParentnode(value);
                    } else {
                        return control.setParentnode(message.getValueInt());
                    }
                case "assigncache":
                    control.setAssigncache(message.getValueInt());
                    return 0;
                case "clear":
                    control.setClear();
                    return 0;
                case "basenode":
                    return control.setBasenode(message.getValueString());
                case "clean":
                    return control.setClean(message.getValueString());
                case "rootdist":
                    control.setRootdist(message.getValueInt());
                    return 0;
                case "nadd":
                    return control.setNodeadd(message.getValueString());
                case "clearbasenode":
                    return control.setClearbasenode(message.getValueInt());
                // Any plain name not listed yields 8, including bnprop, which is only accepted in
                // indexed form.
                default:
                    return 8;
            }// end switch(attr)
        } // end !indexed
        else {
            // an indexed attribute

            // string array has length 2, where first element is found
            // in index 0 and second in index 1
            String[] attrNames = GetSetUtils.splitAttributeName(attr);
            // A null from splitAttributeName stops the call with 11 before the control is touched.
            if (attrNames == null) {
                // unfound index - invalid attr
                return 11;
            }
            // The first element picks the case and the second is handed on as for_node. Only the
            // node-level names and bnprop are accepted here, so an indexed form of a control-wide
            // name such as title falls to default.
            switch (attrNames[0]) {
                // bnprop passes the value first and the node second, the reverse of the argument
                // order used by the other indexed cases.
                case "bnprop":
                    return control.setBNodeproperty(message.getValueString(),
                            attrNames[1]);
                // The indexed cases mirror the plain ones: rename, ins, lins, ladd, nrename and
                // nins return the control's status, and the rest report 0.
                case "rename":
                    return control.setRename(attrNames[1], // for_node
                            message.getValueString()); // label
                case "ins":
                    return control.setIns(attrNames[1], // for_node
                            message.getValueString()); // label
                case "lins":
                    return control.setLins(attrNames[1], // for_node
                            message.getValueString()); // label
                case "ladd":
                    return control.setLadd(attrNames[1], // for_node
                            message.getValueString()); // label
                case "nrename":
                    return control.setNoderename(attrNames[1], // for_node
                            message.getValueString()); // name
                case "nins":
                    return control.setNodeins(attrNames[1], // for_node
                            message.getValueString()); // name
                case "nudata":
                    control.setNodeuserdata(attrNames[1], // for_node
                            message.getValueString()); // user data
                    return 0;
                // As in the plain branch, nfolder, nexpand and nactive are the only indexed cases
                // that read the int value.
                case "nfolder":
                    control.setNodefolder(attrNames[1], // for_node
                            message.getValueInt()); // is_a_folder
                    return 0;
                case "nexpand":
                    control.setNodeexpand(attrNames[1], // for_node
                            message.getValueInt()); // expand
                    return 0;
                case "nactive":
                    control.setNodeactive(attrNames[1], // for_node
                            message.getValueInt()); // active
                    return 0;
                case "nrule":
                    control.setNoderule(attrNames[1], // for_node
                            message.getValueString()); // rule
                    return 0;
                case "ntooltiptext":
                    control.setNodetooltiptext(attrNames[1], // for_node
                            message.getValueString()); // tooltip text
                    return 0;
                case "nhelp":
                    control.setNodehelp(attrNames[1], // for_node
                            message.getValueString()); // help
                    return 0;
                case "nbgc":
                    control.setNodebgc(attrNames[1], // for_node
                            message.getValueString()); // color
                    return 0;
                case "nfgc":
                    control.setNodefgc(attrNames[1], // for_node
                            message.getValueString()); // color
                    return 0;
                // An unknown indexed base returns 11, not the 8 used for an unknown plain name.
                default:
                    return 11;
            }// end switch(attrNames[0])
        } // end indexed
    }

    /**
     * Reads the attribute named attr from pTree into response and returns a status code. Each
     * branch that recognizes the name first sets the values type, 2 for a string result and 1 for
     * an int, and then fills the matching value field, so the type in the response agrees with the
     * field that was set.
     */
    public static int getter(String attr, PTreeBox pTree, GetResponseMessage response, ControlsManager getMan) {
        // Plain names are tried against the switch first. A plain name with no case here, such as
        // root or selectionmode, is not rejected but drops through to the prefix checks below.
        if (attr.indexOf(']') == -1) {
            // a non-indexed attribute
            switch (attr) {
                case "sep":
                    response.setValuesType(2);
                    response.setValueString(pTree.getSep());
                    return 0;
                case "parentnode":
                    response.setValuesType(2);
                    response.setValueString(pTree.getParentnode());
                    return 0;
                case "parentpath":
                    response.setValuesType(2);
                    response.setValueString(pTree.getParentpath());
                    return 0;
                case "activepath":
                    response.setValuesType(2);
                    response.setValueString(pTree.getActivepath());
                    return 0;
                case "activenode":
                    response.setValuesType(2);
                    response.setValueString(pTree.getActivenode());
                    return 0;
                case "activenrule":
                    response.setValuesType(2);
                    response.setValueString(pTree.getActivenrule());
                    return 0;
                case "activenudata":
                    response.setValuesType(2);
                    response.setValueString(pTree.getActivenudata());
                    return 0;
                // Counts and flags such as activecount and cachecount are sent as type 1 with an
                // int value.
                case "activecount":
                    response.setValuesType(1);
                    response.setValueInt(pTree.getActivecount());
                    return 0;
                case "assigncache":
                    response.setValuesType(1);
                    response.setValueInt(pTree.getAssigncache());
                    return 0;
                case "cachecount":
                    response.setValuesType(1);
                    response.setValueInt(pTree.getCachecount());
                    return 0;
                case "cursor":
                    response.setValuesType(2);
                    response.setValueString(pTree.getCursor());
                    return 0;
                case "equalnodes":
                    response.setValuesType(1);
                    response.setValueInt(pTree.getEqualnodes());
                    return 0;
                case "lockdraw":
                    response.setValuesType(1);
                    response.setValueInt(pTree.getLockdraw());
                    return 0;
                case "autoexpand":
                    response.setValuesType(1);
                    response.setValueInt(pTree.getAutoexpand());
                    return 0;
                // orientation and corientation both report getCorientation, matching the alias in
                // setter.
                case "orientation":
                    response.setValuesType(1);
                    response.setValueInt(pTree.getCorientation());
                    return 0;
                case "corientation":
                    response.setValuesType(1);
                    response.setValueInt(pTree.getCorientation());
                    return 0;
                case "scrollsonexpand":
                    response.setValuesType(1);
                    response.setValueInt(pTree.getScrollsonexpand());
                    return 0;
                case "title":
                    response.setValuesType(2);
                    response.setValueString(pTree.getTitle());
                    return 0;
                case "alignment":
                    response.setValuesType(1);
                    response.setValueInt(pTree.getAlignment());
                    return 0;
                case "dragcontrol":
                    response.setValuesType(2);
                    response.setValueString(pTree.getDragcontrol());
                    return 0;
                case "eqlook":
                    response.setValuesType(1);
                    response.setValueInt(pTree.getEqlook());
                    return 0;
                case "rootdist":
                    response.setValuesType(1);
                    response.setValueInt(pTree.getRootdist());
                    return 0;
                case "droprule":
                    response.setValuesType(1);
                    response.setValueInt(pTree.getDroprule());
                    return 0;
            }// end switch(attr)
        } // end !indexed

        // indexed attributes, and non-indexed ones not handled above
        if (attr.startsWith("activenode")) {
            response.setValuesType(2);
            // The active and cache lookups read their index with getPathsIndexValue, while the
            // node lookups further down use getPathsStringIndexValue and pass its result to the
            // node getters.
            String activeNode = pTree.getActivenode(GetSetUtils.getPathsIndexValue(attr));
            // A null result means nothing was found for that index. The response still gets an
            // empty string, so its string field is set, and 11 reports the failure.
            if (activeNode == null) {
                response.setValueString("");
                return 11;
            }
            response.setValueString(activeNode);
            return 0;
        } else if (attr.startsWith("activepath")) {
            response.setValuesType(2);
            String activePath = pTree.getActivepath(GetSetUtils.getPathsIndexValue(attr));
            if (activePath == null) {
                response.setValueString("");
                return 11;
            }
            response.setValueString(activePath);
            return 0;
        } else if (attr.startsWith("activenrule")) {
            response.setValuesType(2);
            String activeNRule = pTree.getActivenrule(GetSetUtils.getPathsIndexValue(attr));
            if (activeNRule == null) {
                response.setValueString("");
                return 11;
            }
            response.setValueString(activeNRule);
            return 0;
        } else if (attr.startsWith("activenudata")) {
            response.setValuesType(2);
            String activeNUdata = pTree.getActivenudata(GetSetUtils.getPathsIndexValue(attr));
            if (activeNUdata == null) {
                response.setValueString("");
                return 11;
            }
            response.setValueString(activeNUdata);
            return 0;
        } else if (attr.startsWith("cachenode")) {
            response.setValuesType(2);
            String cacheNode = pTree.getCachenode(GetSetUtils.getPathsIndexValue(attr));
            if (cacheNode == null) {
                response.setValueString("");
                return 11;
            }
            response.setValueString(cacheNode);
            return 0;
        } else if (attr.startsWith("cachepath")) {
            response.setValuesType(2);
            String cachePath = pTree.getCachepath(GetSetUtils.getPathsIndexValue(attr));
            if (cachePath == null) {
                response.setValueString("");
                return 11;
            }
            response.setValueString(cachePath);
            return 0;
        } else if (attr.startsWith("nparent")) {
            response.setValuesType(2);
            // nparent, ndata and nrelation pass the control's string through without a check and
            // return 0.
            response.setValueString(pTree.getNodeparent(GetSetUtils.getPathsStringIndexValue(attr)));
            return 0;
        } else if (attr.startsWith("ndata")) {
            response.setValuesType(2);
            response.setValueString(pTree.getNodedata(GetSetUtils.getPathsStringIndexValue(attr)));
            return 0;
        } else if (attr.startsWith("nrelation")) {
            response.setValuesType(2);
            response.setValueString(pTree.getNoderelation(GetSetUtils.getPathsStringIndexValue(attr)));
            return 0;
        } else if (attr.startsWith("nextnode")) {
            response.setValuesType(2);
            // either the node as a String or an error code as an Integer
            Object value = pTree.getNextnode(GetSetUtils.getPathsStringIndexValue(attr));
            // Example: a String result is copied and 0 is returned. An Integer result leaves an
            // empty string in the response and is itself returned, so the caller sees the
            // control's own error number.
            if (value instanceof String) {
                response.setValueString(value.toString());
                return 0;
            } else {
                response.setValueString("");
                return (Integer) value;
            }
        } else if (attr.startsWith("nextrelation")) {
            response.setValuesType(2);
            // nextrelation follows the same String-or-Integer contract as nextnode.
            Object value = pTree.getNextrelation(GetSetUtils.getPathsStringIndexValue(attr));
            if (value instanceof String) {
                response.setValueString(value.toString());
                return 0;
            } else {
                response.setValueString("");
                return (Integer) value;
            }
        } else if (attr.startsWith("selectionmode")) {
            response.setValuesType(2);
            response.setValueString(pTree.getSelectionmode());
            return 0;
        } else if (attr.startsWith("nexpand")) {
            // nexpand and nactive answer with type 1 ints taken straight from the control, with no
            // error check.
            response.setValuesType(1);
            response.setValueInt(pTree.getNodeexpand(GetSetUtils.getPathsStringIndexValue(attr)));
            return 0;
        } else if (attr.startsWith("nactive")) {
            response.setValuesType(1);
            response.setValueInt(pTree.getNodeactive(GetSetUtils.getPathsStringIndexValue(attr)));
            return 0;
        } else if (attr.startsWith("nisfolder")) {
            response.setValuesType(1);
            int returnCommand = 0;
            int value = pTree.getNodeisfolder(GetSetUtils.getPathsStringIndexValue(attr));
            // getNodeisfolder signals failure with Integer.MIN_VALUE. The value sent is then
            // replaced by 0 so the response does not carry that marker, and 11 is returned.
            if (value == Integer.MIN_VALUE) { // error
                returnCommand = 11;
                value = 0;
            }
            response.setValueInt(value);
            return returnCommand;
        } else if (attr.startsWith("nlevel")) {
            // nlevel, like nexpand, returns the control's int as is with status 0.
            response.setValuesType(1);
            response.setValueInt(pTree.getNodelevel(GetSetUtils.getPathsStringIndexValue(attr)));
            return 0;
        } else if (attr.startsWith("nrule")) {
            // nrule, nudata, ntooltiptext and nhelp return the node's string with status 0 and no
            // null check.
            response.setValuesType(2);
            response.setValueString(pTree.getNoderule(GetSetUtils.getPathsStringIndexValue(attr)));
            return 0;
        } else if (attr.startsWith("nudata")) {
            response.setValuesType(2);
            response.setValueString(pTree.getNodeuserdata(GetSetUtils.getPathsStringIndexValue(attr)));
            return 0;
        } else if (attr.startsWith("ntooltiptext")) {
            response.setValuesType(2);
            response.setValueString(pTree.getNodetooltiptext(GetSetUtils.getPathsStringIndexValue(attr)));
            return 0;
        } else if (attr.startsWith("nhelp")) {
            response.setValuesType(2);
            response.setValueString(pTree.getNodehelp(GetSetUtils.getPathsStringIndexValue(attr)));
            return 0;
        } else if (attr.startsWith("nismarked")) {
            // nismarked is an int read, so the type is 1 here.
            response.setValuesType(1);
            response.setValueInt(pTree.getNodeismarked(GetSetUtils.getPathsStringIndexValue(attr)));
            return 0;
        } else if (attr.startsWith("root")) {
            response.setValuesType(2);
            response.setValueString(pTree.getRoot());
            return 0;
        }
        // Reached only when no switch case and no prefix matched, whether the name was plain or
        // indexed. An unknown indexed name therefore gets 8 here, whereas setter answers 11 for
        // one.
        return 8;
    }

}
