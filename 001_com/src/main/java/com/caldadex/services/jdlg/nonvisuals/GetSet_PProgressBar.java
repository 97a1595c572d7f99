/*
 * Maps a progress-bar attribute name from a dialog message onto the matching PProgressBar
 * accessor. setter copies the message's int or string value into the control, and getter copies a
 * control value into the response. Each returns 0 when the name matched and 8 otherwise.
 */
package com.caldadex.services.jdlg.nonvisuals;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.controls.PProgressBar;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;

public final class GetSet_PProgressBar
{
    /**
     * Writes one attribute. minmaxval is the only case that reads the message's string value;
     * every other case reads the int value. A null attribute makes the string switch throw
     * NullPointerException before any case runs.
     */
    public static int setter(
        SetMessage message,
        PProgressBar control,
        String attribute,
        ControlsManager manager)
    {
        int ret_val = 0;
        switch (attribute)
        {
            case "add":
                control.setAdd(message.getValueInt());
                break;
            case "value":
                control.setValue(message.getValueInt());
                break;
            case "maximum":
                control.setMaximum(message.getValueInt());
                break;
            case "minimum":
                control.setMinimum(message.getValueInt());
                break;
            case "minmaxval":
                control.setMinmaxval(message.getValueString());
                break;
            case "paintstring":
                control.setPaintstring(message.getValueInt());
                break;
            case "indeterminate":
                control.setIndeterminate(message.getValueInt());
                break;
            default:
                // unknown attribute
                ret_val = 8;
                break;
        }
        return ret_val;
    }

    /**
     * Reads one attribute into the response. add and minmaxval have setter cases but none here, so
     * asking for them returns 8, the same as any unknown name.
     */
    public static int getter(
        String attribute,
        PProgressBar control,
        GetResponseMessage message,
        ControlsManager manager)
    {
        switch (attribute)
        {
            case "value":
                // Values type 1 goes with every int value this getter writes; each case sets the
                // type before the value.
                message.setValuesType(1);
                message.setValueInt(control.getValue());
                return 0;
            case "maximum":
                message.setValuesType(1);
                message.setValueInt(control.getMaximum());
                return 0;
            case "minimum":
                message.setValuesType(1);
                message.setValueInt(control.getMinimum());
                return 0;
            case "paintstring":
                message.setValuesType(1);
                message.setValueInt(control.getPaintstring());
                return 0;
            case "indeterminate":
                message.setValuesType(1);
                message.setValueInt(control.getIndeterminate());
                return 0;
            default:
                return 8;
        }
    }
}
