/*
 * Connects dialog set and get requests to a PSplitBox's orientation, divider size, divider
 * location and expandable flag. setter takes int values, except for divloc, which may arrive as a
 * string. getter reports each value as an int with values type 1. Both return 8 for an
 * unrecognised name and 0 otherwise.
 */
package com.caldadex.services.jdlg.nonvisuals;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.controls.PSplitBox;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;

public final class GetSet_PSplitBox
{
    public static int setter(
        SetMessage message,
        PSplitBox control,
        String attribute,
        ControlsManager manager)
    {
        int ret_val = 0;
        switch (attribute)
        {
            case "orientation":
                control.setOrientation(message.getValueInt());
                break;
            case "divsize":
                control.setDivsize(message.getValueInt());
                break;
            case "divloc":
                // a string value takes precedence over the integer one
                String plval = message.getValueString();
                // Only a null string falls back to the int value. An empty string is non-null and
                // still goes to the string overload of setDivloc.
                if (plval != null)
                {
                    control.setDivloc(plval);
                }
                else
                {
                    control.setDivloc(message.getValueInt());
                }
                break;
            case "expandable":
                control.setExpandable(message.getValueInt());
                break;
            default:
                ret_val = 8;
                break;
        }
        return ret_val;
    }

    /**
     * Reads divloc as an int even when it was last set from a string. It also exposes mindivloc
     * and maxdivloc, which setter does not accept.
     */
    public static int getter(
        String attribute,
        PSplitBox control,
        GetResponseMessage message,
        ControlsManager manager)
    {
        switch (attribute)
        {
            case "orientation":
                message.setValuesType(1);
                message.setValueInt(control.getOrientation());
                return 0;
            case "divsize":
                message.setValuesType(1);
                message.setValueInt(control.getDivsize());
                return 0;
            case "divloc":
                message.setValuesType(1);
                message.setValueInt(control.getDivloc());
                return 0;
            case "mindivloc":
                message.setValuesType(1);
                message.setValueInt(control.getMindivloc());
                return 0;
            case "maxdivloc":
                message.setValuesType(1);
                message.setValueInt(control.getMaxdivloc());
                return 0;
            case "expandable":
                message.setValuesType(1);
                message.setValueInt(control.getExpandable());
                return 0;
            default:
                // Any other name leaves the response unfilled and returns 8.
                return 8;
        }
    }
}
