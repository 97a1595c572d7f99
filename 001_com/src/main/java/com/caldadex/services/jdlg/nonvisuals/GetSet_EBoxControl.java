/*
 * Maps the text, active and ruleoverride properties between messages and an EBoxControl; getter
 * also answers activebtn, which setter has no case for. A matched name returns 0 and any other
 * returns 8.
 */
package com.caldadex.services.jdlg.nonvisuals;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.controls.EBoxControl;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;

/**
 * <p>This class sets/gets properties of EBoxControl objects.</p>
 */
final public class GetSet_EBoxControl
{
    final public static int setter(SetMessage inMessage,
                                     EBoxControl instance,
                                     String property, ControlsManager controlsManger)
    {
        int status = 0;
        switch (property)
        {
            case "text":
            {
                instance.setText(inMessage.getValueString());
                break;
            }
            case "active":
            {
                // active and ruleoverride are read with getValueInt regardless of the message's
                // values type.
                instance.setActive(inMessage.getValueInt());
                break;
            }
            case "ruleoverride":
            {
                instance.setRuleoverride(inMessage.getValueInt());
                break;
            }
            default:
            {
                status = 8;
                break;
            }
        }
        return status;
    }

    final public static int getter(String property,
                                     EBoxControl instance,
                                     GetResponseMessage message,
                                     ControlsManager controlsManger)
    {
        int status = 0;
        switch (property)
        {
            case "text":
            {
                message.setValuesType(2);
                message.setValueString(instance.getText());
                break;
            }
            case "active":
            {
                message.setValuesType(1);
                message.setValueInt(instance.getActive());
                break;
            }
            case "activebtn":
            {
                // activebtn is reported as a string with type 2, while active itself is reported
                // as an int with type 1.
                message.setValuesType(2);
                message.setValueString(instance.getActiveBtn());
                break;
            }
            case "ruleoverride":
            {
                message.setValuesType(1);
                message.setValueInt(instance.getRuleoverride());
                break;
            }
            default:
            {
                status = 8;
                break;
            }
        }
        return status;
    }
}
