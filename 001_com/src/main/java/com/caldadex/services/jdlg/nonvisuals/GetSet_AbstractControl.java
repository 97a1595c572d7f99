/*
 * Maps a lower-case property name from a get or set message onto the matching accessor of an
 * AbstractControl, using two static switch methods. setter reads an int or a string from the
 * SetMessage and stores it on the control. getter copies the control's value into a
 * GetResponseMessage; where it sets a values type, string results get type 2 and int results type
 * 1. Both methods return 0 when a case matched and 8 when none did, and a few cases return another
 * status.
 */
package com.caldadex.services.jdlg.nonvisuals;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.controls.AbstractControl;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;
import com.caldadex.services.tools.HexTool;

/**
 * <p>This class sets/gets properties of {@link AbstractControl} objects.</p>
 */
final public class GetSet_AbstractControl
{
    /**
     * Every int property is read with getValueInt, whatever type the message carries. Apart from
     * the default, only attributes can make the returned status nonzero, because it passes back
     * the control's own result.
     */
    final public static int setter(SetMessage inMessage,
                                     AbstractControl instance,
                                     String property,
                                     ControlsManager controlsManger)
    {
        int status = 0;
        switch (property)
        {
            case "x":
            {
                instance.setX(inMessage.getValueInt());
                break;
            }
            case "y":
            {
                instance.setY(inMessage.getValueInt());
                break;
            }
            case "h":
            {
                instance.setHeight(inMessage.getValueInt());
                break;
            }
            case "w":
            {
                instance.setWidth(inMessage.getValueInt());
                break;
            }
            case "rule":
            {
                instance.setRule(inMessage.getValueInt());
                break;
            }
            case "bgc":
            {
                // only a string value is taken as a colour
                if (!inMessage.isValueAnInt())
                {
                    instance.setBgc(inMessage.getValueString());
                }
                // When the message holds an int, nothing is stored, yet the method still returns
                // 0, so the caller sees success.
                break;
            }
            case "fgc":
            {
                // only a string value is taken as a colour
                if (!inMessage.isValueAnInt())
                {
                    instance.setFgc(inMessage.getValueString());
                }
                // Same rule as bgc: an int value is dropped without error and the status stays 0.
                break;
            }
            case "visible":
            {
                instance.setVisible(inMessage.getValueInt());
                break;
            }
            case "sensitive":
            {
                instance.setSensitive(inMessage.getValueInt());
                break;
            }
            case "focus":
            {
                instance.setFocus(inMessage.getValueInt());
                break;
            }
            case "help":
            {
                instance.setHelp(inMessage.getValueString());
                break;
            }
            case "udata":
            {
                // can be an int or a string
                if (inMessage.getValueString() != null)
                {
                    // A non-null string takes precedence. The int value is used only when the
                    // message has no string, so a message carrying both stores the string.
                    instance.setUdata(inMessage.getValueString());
                }
                else
                {
                    instance.setUdata(inMessage.getValueInt());
                }
                break;
            }
            case "fontface":
            {
                instance.setFontface(inMessage.getValueString());
                break;
            }
            case "fontsize":
            {
                instance.setFontsize(inMessage.getValueInt());
                break;
            }
            case "fontstyle":
            {
                instance.setFontstyle(inMessage.getValueString());
                break;
            }
            case "nextfocus":
            {
                // nextfocus is set from the int value, but the getter reports it as a string
                // through getNextfocus.
                instance.setNextfocus(inMessage.getValueInt());
                break;
            }
            case "tooltiptext":
            {
                // The message property tooltiptext maps to the control's toolhelp accessors in
                // both directions.
                instance.setToolhelp(inMessage.getValueString());
                break;
            }
            case "attributes":
            {
                // Unlike most cases here, any nonzero result of setAttributes becomes the returned
                // status.
                status = instance.setAttributes(inMessage.getValueString());
                break;
            }
            case "colspan":
            {
                instance.setColspan(inMessage.getValueInt());
                break;
            }
            case "refresh":
            {
                instance.setRefresh(inMessage.getValueInt());
                break;
            }
            case "repaint":
            {
                // repaint goes through the same setRefresh call as refresh, so the two names
                // behave alike when set.
                instance.setRefresh(inMessage.getValueInt());
                break;
            }
            case "border":
            {
                instance.setBorder(inMessage.getValueInt());
                break;
            }
            default:
            {
                // An unmatched name leaves the control untouched and returns 8.
                status = 8;
                break;
            }
        }
        return status;
    }

    /**
     * Int cases such as x, y, h, w and fontsize call only setValueInt. String cases first set
     * values type 2, and colspan and border set type 1 explicitly.
     */
    final public static int getter(String property,
                                     AbstractControl instance,
                                     GetResponseMessage message,
                                     ControlsManager controlsManger)
    {
        int status = 0;

        switch (property)
        {
            case "class":
            {
                message.setValuesType(2);
                // class answers with getClassName, the name that each Eloq implementation
                // supplies.
                message.setValueString(instance.getClassName());
                break;
            }
            case "x":
            {
                message.setValueInt(instance.getX());
                break;
            }
            case "y":
            {
                message.setValueInt(instance.getY());
                break;
            }
            case "h":
            {
                message.setValueInt(instance.getHeight());
                break;
            }
            case "w":
            {
                message.setValueInt(instance.getWidth());
                break;
            }
            case "boundsonscreen":
            {
                String boundsonscreen = instance.getBoundsonscreen();
                message.setValuesType(2);
                // A null from getBoundsonscreen is never placed in the message. The value becomes
                // "" and the method returns 11 instead of 0.
                if (boundsonscreen!=null)
                {
                    message.setValueString(boundsonscreen);
                }
                else
                {
                    message.setValueString("");
                    status = 11;
                }
                break;
            }
            case "bgc":
            {
                message.setValuesType(2);
                // Colours come back as '#' followed by the result of HexTool.int2hexString called
                // on the stored int with argument 3.
                message.setValueString('#' + HexTool.int2hexString(instance.getBgc(), 3));
                break;
            }
            case "fgc":
            {
                message.setValuesType(2);
                message.setValueString('#' + HexTool.int2hexString(instance.getFgc(), 3));
                break;
            }
            case "tooltiptext":
            {
                message.setValuesType(2);
                message.setValueString(instance.getToolhelp());
                break;
            }
            case "visible":
            {
                message.setValueInt(instance.getVisible());
                break;
            }
            case "sensitive":
            {
                message.setValueInt(instance.getSensitive());
                break;
            }
            case "rule":
            {
                message.setValueInt(instance.getRule());
                break;
            }
            case "focus":
            {
                message.setValueInt(instance.getFocus());
                break;
            }
            case "focusobj":
            {
                message.setValuesType(2);

                String focusObj = instance.getFocusobj();
                // A missing focus object is reported through the message's own status code 12,
                // while this method still returns 0. Contrast boundsonscreen, which signals its
                // missing value through the return value.
                if (focusObj == null)
                {
                    message.setValueString("");
                    message.setStatusCode(12);
                }
                else
                {
                    message.setValueString(focusObj);
                }

                break;
            }
            case "help":
            {
                message.setValuesType(2);
                message.setValueString(instance.getHelp());
                break;
            }
            case "udata":
            {
                // can be an int or a string
                if (instance.getUdataType())
                {
                    // When getUdataType is true the control's string is sent with type 2;
                    // otherwise its int is sent with type 1. This mirrors the setter's
                    // string-first choice.
                    message.setValuesType(2);
                    message.setValueString(instance.getUdataAsString());
                }
                else
                {
                    message.setValuesType(1);
                    message.setValueInt(instance.getUdataAsInt());
                }
                break;
            }
            case "first":
            {
                message.setValuesType(2);
                message.setValueString(instance.getFirst());
                break;
            }
            case "next":
            {
                message.setValuesType(2);
                message.setValueString(instance.getNext());
                break;
            }
            case "fontface":
            {
                message.setValuesType(2);
                message.setValueString(instance.getFontface());
                break;
            }
            case "fontsize":
            {
                message.setValueInt(instance.getFontsize());
                break;
            }
            case "fontstyle":
            {
                message.setValuesType(2);
                message.setValueString(instance.getFontstyle());
                break;
            }
            case "nextfocus":
            {
                message.setValuesType(2);
                message.setValueString(instance.getNextfocus());
                break;
            }
            case "colspan":
            {
                message.setValuesType(1);
                message.setValueInt(instance.getColspan());
                break;
            }
            case "border":
            {
                message.setValuesType(1);
                message.setValueInt(instance.getBorder());
                break;
            }
            default:
            {
                // An unmatched name writes nothing to the message and returns 8.
                status = 8;
                break;
            }
        }

        return status;
    }
}
