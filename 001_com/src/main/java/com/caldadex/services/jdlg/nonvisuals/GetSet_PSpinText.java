/*
 * Routes spin-text attribute names from dialog messages to PSpinText accessors, covering plain
 * names and indexed line paths. setter writes string attributes such as content, add and ins, and
 * int attributes such as cx, cy and maxchars. getter fills the response with values type 1 for
 * ints or 2 for strings. Both return 0 on a match and 8 for an unrecognised name, and getter
 * returns 11 when the control has no line to give.
 */
package com.caldadex.services.jdlg.nonvisuals;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.controls.PSpinText;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;

public final class GetSet_PSpinText
{
    /**
     * There is no plain line case, so any name that begins with line, bracketed or not, reaches
     * the default branch.
     */
    public static int setter(
        SetMessage message,
        PSpinText control,
        String attribute,
        ControlsManager manager)
    {
        int ret_val = 0;
        switch (attribute)
        {
            case "content":
                control.setContent(message.getValueString());
                break;
            case "add":
                control.setAdd(message.getValueString());
                break;
            case "cy":
                control.setCy(message.getValueInt());
                break;
            case "clear":
                control.setClear(message.getValueInt());
                break;
            case "ins":
                control.setIns(message.getValueString());
                break;
            case "delln":
                control.setDelln(message.getValueInt());
                break;
            case "maxchars":
                control.setMaxchars(message.getValueInt());
                break;
            case "cx":
                control.setCx(message.getValueInt());
                break;
            case "editable":
                control.setEditable(message.getValueInt());
                break;
            case "selall":
                control.setSelall(message.getValueInt());
                break;
            case "lockrepeat":
                control.setLockrepeat(message.getValueInt());
                break;
            default:
                // indexed form, e.g. line[n]
                if (attribute.startsWith("line"))
                {
                    // The index is taken from the whole attribute path by
                    // GetSetUtils.getPathsIndexValue, and the line text comes from the message's
                    // string value.
                    control.setLine(message.getValueString(), GetSetUtils
                            .getPathsIndexValue(attribute));
                }
                else
                {
                    // Names that are neither listed nor start with line end here with 8. A
                    // bracketed name such as content[1] is one example.
                    ret_val = 8;
                }
                break;
        }
        return ret_val;
    }

    public static int getter(
        String attribute,
        PSpinText control,
        GetResponseMessage message,
        ControlsManager manager)
    {
        // plain attribute names only; indexed paths are handled below
        if (attribute.lastIndexOf(']') == -1)
        {
            switch (attribute)
            {
                case "length":
                    message.setValuesType(1);
                    message.setValueInt(control.getLength());
                    return 0;
                case "mcontent":
                    // mcontent is answered from getMaxcontent, not from a getter of the same name.
                    message.setValuesType(2);
                    message.setValueString(control.getMaxcontent());
                    return 0;
                case "content":
                    message.setValuesType(2);
                    message.setValueString(control.getContent());
                    return 0;
                // A bare line with no index asks the control for line -1. What -1 selects is
                // decided inside PSpinText.
                case "line":
                    {
                        message.setValuesType(2);
                        String line = control.getLine(-1);
                        // A null line is sent as an empty string with status 11. The response
                        // still carries a value, while the caller can see that the line was
                        // absent.
                        if (line == null)
                        {
                            line = "";
                            message.setValueString(line);
                            return 11;
                        }
                        message.setValueString(line);
                        line = null;
                        return 0;
                    }
                case "prevcontent":
                    message.setValuesType(2);
                    message.setValueString(control.getPrevcontent());
                    return 0;
                case "maxchars":
                    message.setValuesType(1);
                    message.setValueInt(control.getMaxchars());
                    return 0;
                case "cx":
                    message.setValuesType(1);
                    message.setValueInt(control.getCx());
                    return 0;
                case "editable":
                    message.setValuesType(1);
                    message.setValueInt(control.getEditable());
                    return 0;
                case "lockrepeat":
                    message.setValuesType(1);
                    message.setValueInt(control.getLockrepeat());
                    return 0;
                case "vheight":
                    message.setValuesType(1);
                    message.setValueInt(control.getVheight());
                    return 0;
                case "vwidth":
                    message.setValuesType(1);
                    message.setValueInt(control.getVwidth());
                    return 0;
                case "cy":
                    message.setValuesType(1);
                    message.setValueInt(control.getCy());
                    return 0;
                // Unmatched plain names fall through to the line check below instead of returning
                // here.
                default:
                    break;
            }
        }
        // This check is reached by bracketed paths and by unmatched plain names. line[2] skips the
        // switch because it contains ']' and is read here at its parsed index, while vwidth[0]
        // fails this test and returns 8.
        if (attribute.startsWith("line"))
        {
            String line = null;
            // The string values type is set before the lookup, so it is present on both the 0 and
            // the 11 outcome.
            message.setValuesType(2);
            int idx = GetSetUtils.getPathsIndexValue(attribute);
            line = control.getLine(idx);
            if (line == null)
            {
                line = "";
                message.setValueString(line);
                return 11;
            }
            message.setValueString(line);
            line = null;
            return 0;
        }
        return 8;
    }
}
