/*
 * Adapts dialog set and get requests to a PSeparator. orientation, taken from the message's int
 * value, is the single attribute the setter accepts.
 */
package com.caldadex.services.jdlg.nonvisuals;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.controls.PSeparator;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;

public final class GetSet_PSeparator
{
    public static int setter(
        SetMessage message,
        PSeparator control,
        String attribute,
        ControlsManager manager)
    {
        int ret_val = 0;
        if (attribute.equals("orientation"))
        {
            control.setOrientation(message.getValueInt());
        }
        else
        {
            // unknown attribute
            ret_val = 8;
        }
        return ret_val;
    }

    /**
     * Every attribute, orientation included, yields 8, and the response message is left unfilled.
     */
    public static int getter(
        String attribute,
        PSeparator control,
        GetResponseMessage message,
        ControlsManager manager)
    {
        return 8;
    }
}
