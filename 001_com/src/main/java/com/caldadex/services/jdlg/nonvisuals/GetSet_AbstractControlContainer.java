/*
 * Handles get and set messages aimed at a container control, covering both its own properties and,
 * through paths such as objects[i,attr] or objects[*,attr,...], the properties of its children.
 * For indexed paths, GetSetUtils.splitAttributeName extracts the bracket text, and PString.split
 * breaks it on commas. Each child is then reached through instance.getObjects with a float index
 * and handed to the child's own setter or getter. The '*' form walks children 0 to
 * getObjectcount()-1, splitting one newline-separated value string on set and building one on get.
 * Status 0 means success, 8 an unmatched name, and 11 an exception caught while handling an
 * indexed path.
 */
package com.caldadex.services.jdlg.nonvisuals;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.controls.AbstractControlContainer;
import com.caldadex.services.jdlg.controls.Control;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;

import perform.PString;

final public class GetSet_AbstractControlContainer
{
    /**
     * resize, rule2focus, objects and sortobjects return the container's status from their call.
     * title and xtoy always return 0.
     */
    final public static int setter(SetMessage inMessage,
                                     AbstractControlContainer instance,
                                     String property, ControlsManager controlsManger)
    {
        int status = 0;

        switch (property)
        {
            case "resize":
            {
                status = instance.setResize(inMessage.getValueInt());
                break;
            }
            case "rule2focus":
            {
                status = instance.setRule2focus(inMessage.getValueString());
                break;
            }
            case "title":
            {
                instance.setTitle(inMessage.getValueString());
                break;
            }
            case "objects":
            {
                // objects takes the string value when the message has one, and falls back to the
                // int value only when getValueString is null.
                String strVal = inMessage.getValueString();
                if (strVal == null)
                {
                    status = instance.setObjects(inMessage.getValueInt());
                }
                else
                {
                    status = instance.setObjects(strVal);
                }
                break;
            }
            case "sortobjects":
            {
                status = instance.setSortobjects(inMessage.getValueInt());
                break;
            }
            case "xtoy":
            {
                instance.setXtoy(inMessage.getValueString());
                break;
            }
            case "file":
            case "hsb":
            case "vsb":
            case "topic":
            case "cx":
            case "cy":
            {
                // These names are accepted and ignored: nothing is stored and the status stays 0.
                break;
            }
            default:
            {
                // this handles objects[i,attr] and objects[*,attr,type,offset]
                if (property.startsWith("objects"))
                {
                    try
                    {
                        // For objects[3,x], splitAttributeName gives {"objects","3,x"}, and the
                        // comma split gives attrs[0]="3" and attrs[1]="x". A missing attribute
                        // part throws inside this try and ends as status 11.
                        String[] values = GetSetUtils.splitAttributeName(property);
                        String[] attrs = PString.split(values[1], ",");
                        // property names are matched in lower case
                        attrs[1] = attrs[1].toLowerCase();
                        // we are only set'ing one item in the container
                        if (!attrs[0].equals("*"))
                        {
                            // The index text goes through Float.parseFloat, so "3" and "3.0" reach
                            // getObjects alike. The incoming message's path is overwritten with
                            // the child's path before the message is reused for the child's
                            // setter, so the caller's message is changed.
                            Control obj = instance.getObjects(
                                    Float.parseFloat(attrs[0]));
                            inMessage.setPath(obj.getPath());
                            status = obj.setter(inMessage, attrs[1], controlsManger);
                        }
                        // set property of many objects from the
                        // newline separated values in the message data
                        else
                        {
                            int valuesType = 2;
                            // attrs[2] selects the value type ("n" for numeric);
                            // attrs[3], if present, is a value offset into the
                            // tokenized data string.
                            if (attrs[2].equalsIgnoreCase("n"))
                            {
                                valuesType = 1;
                            }
                            // With objects[*,rule,n,1], values are numeric, and object i takes
                            // element i+1 of the split data, so the first piece is skipped.
                            // attrs[2] must be present, otherwise the access throws and the result
                            // is 11.
                            int index = 0;
                            if (attrs.length > 3)
                            {
                                index = Integer.parseInt(attrs[3]);
                            }
                            String[] valuesArr = PString.split(inMessage.getValueString(), "\n");
                            // If the data has fewer pieces than getObjectcount() plus the offset,
                            // the array access throws and the method returns 11, possibly after
                            // earlier children were already set.
                            for (int i = 0; i < instance.getObjectcount(); i++)
                            {
                                Control obj = instance.getObjects((float) i);
                                SetMessage setMsg = null;
                                // Each child gets a fresh message carrying its own lower-cased
                                // path. createInternalSetMessage returns null when a numeric value
                                // fails to parse; that child is then skipped and the status is not
                                // changed.
                                setMsg = GetSetUtils.createInternalSetMessage(
                                        obj.getPath(), valuesType, valuesArr[i + index]);
                                if (setMsg != null)
                                {
                                    status = obj.setter(setMsg, attrs[1], controlsManger);
                                    // The loop stops at the first child whose setter returns
                                    // nonzero, leaves later children unchanged and returns that
                                    // status.
                                    if (status != 0)
                                    {
                                        break;
                                    }
                                    setMsg = null;
                                }
                            }
                        }
                    }
                    catch (Exception e) { status = 11; }
                }
                else
                {
                    status = 8;
                }
                break;
            }
        }
        return status;
    }

    /**
     * first, title and objectcount are answered directly. Other names go either to the inoutfields
     * redirection or to createObjectResponse, and anything else returns 8.
     */
    final public static int getter(String property,
                                     AbstractControlContainer instance,
                                     GetResponseMessage message,
                                     ControlsManager controlsManger)
    {
        int status = 0;

        switch (property)
        {
            case "first":
            {
                message.setValuesType(2);
                message.setValueString(instance.getFirst());
                break;
            }
            case "title":
            {
                message.setValuesType(2);
                message.setValueString(instance.getTitle());
                break;
            }
            case "objectcount":
            {
                message.setValuesType(1);
                message.setValueInt(instance.getObjectcount());
                break;
            }
            default:
            {
                // its inoutfields[,,24]
                // this object may or may not be managed by a GetSet object
                // so just re-route the request
                if (property.startsWith("inoutfields"))
                {
                    // split out the tab stops and set object into
                    // re-direction mode
                    String values = GetSetUtils.getPathsStringIndexValue(property);
                    // For inoutfields[,,24] the bracket text is ",,24", so setObjects receives
                    // ",,,,24". The container is then sorted with setSortobjects(2), every child's
                    // rule is collected with one leading newline, and setObjects(0) is called
                    // afterwards. That last call runs only when both earlier calls returned 0, and
                    // its result is ignored.
                    status = instance.setObjects(",," + values);
                    if (status == 0)
                    {
                        status = instance.setSortobjects(2);
                        if (status == 0)
                        {
                            status = createObjectResponse(
                                    "objects[*,rule,1]", instance, message, controlsManger);
                            instance.setObjects(0);
                        }
                    }
                }
                // its objects[0,rule] or objects[*,rule,1]
                else if (property.startsWith("objects"))
                {
                    status = createObjectResponse(property, instance, message, controlsManger);
                }
                else
                {
                    status = 8;
                }
                break;
            }
        }

        return status;
    }

    /**
     * Without a comma, the int from getPathsIndexValue (-1 when no bracketed number parses) goes
     * to the getObjects overload, and its result is sent as a string. With a comma, the request is
     * delegated to one child, or to every child for '*'.
     */
    final protected static int createObjectResponse(String property,
                                                      AbstractControlContainer instance,
                                                      GetResponseMessage message,
                                                      ControlsManager controlsManger)
    {
        int status = 0;

        // its objects[1]/get[value]
        if (property.indexOf(',')==-1)
        {
            message.setValuesType(2);
            message.setValueString(instance.getObjects(
                    GetSetUtils.getPathsIndexValue(property)));
        }
        // its objects[1,4]/get[value]
        else
        {
            try
            {
                String[] values = GetSetUtils.splitAttributeName(property);
                String[] attrs = PString.split(values[1], ",");

                // property names are matched in lower case
                attrs[1] = attrs[1].toLowerCase();

                if (!attrs[0].equals("*"))
                {
                    Control obj = instance.getObjects(
                            Float.parseFloat(attrs[0]));
                    status = obj.getter(attrs[1], message, controlsManger);
                }
                else
                {
                    StringBuffer buffer = new StringBuffer();
                    // attrs[2] is the number of leading empty lines
                    if (attrs.length > 2)
                    {
                        // For objects[*,rule,1] with three children whose rule values are 1, 0 and
                        // 2, the result is "\n1\n0\n2". It starts with attrs[2] newlines, then
                        // holds one value per child, with newlines only between values.
                        int startValIndex = Integer.parseInt(attrs[2]);
                        for (int index = 1; index <= startValIndex; index++)
                        {
                            buffer.append('\n');
                        }
                    }

                    int oCount = instance.getObjectcount();
                    for (int i = 0; i < oCount; i++)
                    {
                        Control obj = instance.getObjects((float) i);
                        // Each child's getter overwrites the message, so its value is copied into
                        // the buffer at once, as an int or a string according to isValueAnInt. On
                        // the first nonzero status the loop stops and the message keeps that
                        // child's value, because the built string is written back only when the
                        // status is 0.
                        status = obj.getter(attrs[1], message, controlsManger);
                        if (status != 0)
                        {
                            break;
                        }
                        else
                        {
                            if (!message.isValueAnInt())
                            {
                                buffer.append(message.getValueString());
                            }
                            else
                            {
                                buffer.append(message.getValueInt());
                            }
                            if (i<oCount-1)
                            {
                                buffer.append('\n');
                            }
                        }
                    }
                    if (status == 0)
                    {
                        message.setValuesType(2);
                        message.setValueString(buffer.toString());
                    }
                }
            }
            catch (Exception e) { status = 11; }
        }

        return status;
    }
}
