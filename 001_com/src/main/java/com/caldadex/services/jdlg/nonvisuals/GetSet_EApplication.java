/*
 * Dispatches get and set messages addressed to the application object, covering URLs, the title
 * prefix, the associated application, printing, browser and help settings, HTTP and socket
 * traffic, and alias set and get. setter and getter switch on the lower-case property name and
 * call the matching EApplication method. Many of these calls return an int that becomes the
 * status, while plain property cases return 0, and unknown names return 8. Several getter cases
 * unpack a returned pair into the message value and the status. Both methods declare throws
 * Exception, so failures inside EApplication calls that are not caught here reach the caller
 * rather than becoming a status.
 */
package com.caldadex.services.jdlg.nonvisuals;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.controls.EApplication;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;

final public class GetSet_EApplication
{
    final public static int setter(SetMessage inMessage,
                                     EApplication instance,
                                     String property,
                                     ControlsManager controlsManger)
        throws Exception
    {
        // Cases that assign status from the call, such as openprinter, print, the http and socket
        // operations and the alias operations, pass EApplication's result through unchanged. The
        // remaining cases ignore any result and return 0.
        int status = 0;

        switch (property)
        {
            //-----------------------------
            // normal property set / gets
            //-----------------------------
            case "baseurl":
            {
                instance.setBaseurl(inMessage.getValueString());
                break;
            }
            case "pretitle":
            {
                instance.setPretitle(inMessage.getValueString());
                break;
            }

            //-----------------------------
            // assocapp/lockassocapp
            //-----------------------------

            case "assocapp":
            {
                String appID = inMessage.getValueString();
                if (appID==null)
                {
                    // When the string is null the int is converted with String.valueOf, so 42 sent
                    // as an int is stored as "42".
                    appID = String.valueOf(inMessage.getValueInt());
                }
                instance.setAssocapp(appID);
                break;
            }
            case "lockassocapp":
            {
                instance.setLockassocapp(inMessage.getValueInt());
                break;
            }

            //-----------------------
            // ebox / messagebox
            //-----------------------
            case "asyncerror":
            {
                instance.setAsyncerror(inMessage.getValueInt());
                break;
            }

            //------------------------
            // printing
            //------------------------
            case "openprinter":
            {
                status = instance.setOpenPrinter(inMessage.getValueString());
                break;
            }
            case "closeprinter":
            {
                // closeprinter, httpclose and socketclose read nothing from the message; only the
                // method name matters.
                status = instance.setClosePrinter();
                break;
            }
            case "print":
            {
                // print is the only setter case that receives the whole SetMessage rather than one
                // extracted value.
                status = instance.setPrint(inMessage);
                break;
            }
            case "printername":
            {
                instance.setPrinterName(inMessage.getValueString());
                break;
            }
            case "printobject":
            {
                status = instance.setPrintobject(inMessage.getValueString());
                break;
            }
            case "printinit":
            {
                status = instance.setPrintinit(inMessage.getValueString());
                break;
            }
            case "printreset":
            {
                status = instance.setPrintreset(inMessage.getValueInt());
                break;
            }
            case "printmode":
            {
                status = instance.setPrintMode(inMessage.getValueInt());
                break;
            }

            //------------------------
            // browser / help
            //------------------------
            case "wait":
            {
                instance.setWait(inMessage.getValueInt());
                break;
            }
            case "helpbaseurl":
            {
                instance.setHelpBaseUrl(inMessage.getValueString());
                break;
            }
            case "browser":
            {
                instance.setBrowser(inMessage.getValueString());
                break;
            }

            //------------------------
            // activeontop
            //------------------------
            case "activeontop":
            {
                instance.setActiveOnTop(inMessage.getValueInt());
                break;
            }

            //------------------------
            // http
            //------------------------
            case "httpopen":
            {
                status = instance.setHttpopen(inMessage.getValueString());
                break;
            }
            case "httpsend":
            {
                status = instance.setHttpsend(inMessage.getValueString());
                break;
            }
            case "httpclose":
            {
                status = instance.setHttpclose();
                break;
            }

            //------------------------
            // socket
            //------------------------
            case "socketinit":
            {
                status = instance.setSocketinit(inMessage.getValueString());
                break;
            }
            case "socketopen":
            {
                status = instance.setSocketopen(inMessage.getValueString());
                break;
            }
            case "socketsend":
            {
                status = instance.setSocketsend(inMessage.getValueString());
                break;
            }
            case "socketclose":
            {
                status = instance.setSocketclose();
                break;
            }

            //------------------------
            // setget
            //------------------------
            case "aliasset":
            {
                status = instance.setAliasset(inMessage.getValueString());
                break;
            }
            case "aliasdraw":
            {
                status = instance.setAliasdraw(inMessage.getValueString());
                break;
            }

            //-----------------------------
            // Set of unknown property
            //-----------------------------
            default:
            {
                // An unmatched name changes nothing on the application and returns 8.
                status = 8;
                break;
            }
        }

        return status;
    }

    final public static int getter(String property,
                                     EApplication instance,
                                     GetResponseMessage message,
                                     ControlsManager controlsManger)
        throws Exception
    {
        // String results set values type 2 before the value, and int results set type 1. The
        // returned status is 0 unless a case takes it from the instance or an unpacking step
        // fails.
        int status = 0;

        switch (property)
        {
            //-----------------------------
            // normal property set / gets
            //-----------------------------
            case "baseurl":
            {
                message.setValuesType(2);
                message.setValueString(instance.getBaseurl());
                break;
            }
            case "helpbaseurl":
            {
                message.setValuesType(2);
                message.setValueString(instance.getHelpBaseUrl());
                break;
            }
            case "lastdialog":
            {
                message.setValuesType(2);
                message.setValueString(instance.getLastDialog());
                break;
            }

            //-----------------------------
            // activeontop
            //-----------------------------
            case "activeontop":
            {
                message.setValuesType(1);
                message.setValueInt(instance.getActiveOnTop());
                break;
            }

            //-----------------------------
            // printers
            //-----------------------------
            case "printername":
            {
                message.setValuesType(2);
                message.setValueString(instance.getPrinterName());
                break;
            }
            case "printerlasterror":
            {
                message.setValuesType(2);
                message.setValueString(instance.getPrinterLastError());
                break;
            }
            case "printers":
            {
                message.setValuesType(2);
                message.setValueString(instance.getPrinters());
                break;
            }
            case "printmode":
            {
                message.setValuesType(1);
                message.setValueInt(instance.getPrintMode());
                break;
            }

            //-----------------------------
            // escape
            //-----------------------------
            case "escape":
            {
                message.setValuesType(1);
                message.setValueInt(0);
                // escape always sends int 0 as its value; the information travels in the returned
                // status, which is whatever getEscape returns.
                status = instance.getEscape();
                break;
            }

            //-----------------------------
            // pretitle
            //-----------------------------
            case "pretitle":
            {
                message.setValuesType(2);
                message.setValueString(instance.getPretitle());
                break;
            }

            //-----------------------------
            // appid
            //-----------------------------
            case "appid":
            {
                message.setValuesType(1);
                message.setValueInt(instance.getAppid());
                break;
            }

            //-----------------------------
            // ebox / messagebox
            //-----------------------------
            case "asyncerror":
            {
                message.setValuesType(1);
                message.setValueInt(instance.getAsyncerror());
                break;
            }
            case "lockassocapp":
            {
                message.setValuesType(1);
                message.setValueInt(instance.getLockassocapp());
                break;
            }

            //-----------------------------
            // http
            //-----------------------------
            case "httpreceive":
            {
                message.setValuesType(2);
                // getHttpreceive returns a pair. Element 0 becomes the string value through
                // toString, and element 1, expected to be an Integer, becomes the status. A null
                // or non-Integer second element is caught and gives 11, but a null first element
                // throws outside the try and propagates from this method.
                Object[] retVals = instance.getHttpreceive();
                message.setValueString(retVals[0].toString());
                try
                {
                    status = ((Integer) retVals[1]).intValue();
                }
                catch (Exception e)
                {
                    status = 11;
                }
                break;
            }
            case "httprespcode":
            {
                message.setValuesType(1);
                int[] retVals = instance.getHttprespcode();
                // This int pair is read the other way round from httpreceive: element 1 is the
                // value and element 0 the status.
                message.setValueInt(retVals[1]);
                status = retVals[0];
                break;
            }
            case "httplasterror":
            {
                message.setValuesType(2);
                message.setValueString(instance.getHttplasterror());
                break;
            }

            //-----------------------------
            // socket
            //-----------------------------
            case "socketreceive":
            {
                message.setValuesType(2);
                Object[] retVals = instance.getSocketreceive();
                // socketreceive uses the same pair layout and error handling as httpreceive.
                message.setValueString(retVals[0].toString());
                try
                {
                    status = ((Integer) retVals[1]).intValue();
                }
                catch (Exception e)
                {
                    status = 11;
                }
                break;
            }
            case "socketopen":
            {
                message.setValuesType(1);
                // socketopen is set with a string value but read back as an int from
                // getSocketopen.
                message.setValueInt(instance.getSocketopen());
                break;
            }
            case "socketlasterror":
            {
                message.setValuesType(2);
                message.setValueString(instance.getSocketlasterror());
                break;
            }

            //-----------------------------
            // persist
            //-----------------------------
            case "keepalive":
            {
                message.setValuesType(1);
                // keepalive always answers 0 with status 0, without consulting the instance.
                message.setValueInt(0);
                break;
            }

            //-----------------------------
            // async errors
            //-----------------------------
            case "lastasyncerror":
            {
                message.setValuesType(2);
                message.setValueString(instance.getLastasyncerror());
                break;
            }

            //----------------------------
            // setget
            //----------------------------
            default:
            {
                if (property.startsWith("aliasget"))
                {
                    message.setValuesType(2);
                    // For aliasget[name], the key is the text between the first '[' and the last
                    // ']', or "" when it cannot be cut out.
                    String key = GetSetUtils.getPathsStringIndexValue(property);
                    Object[] retVals = instance.getAliasget(key);
                    // In this pair, element 0 is the Integer status and element 1 the string
                    // value, the opposite of httpreceive. An element of the wrong type throws
                    // ClassCastException out of this method.
                    Integer code = (Integer) retVals[0];
                    message.setValueString((String) retVals[1]);
                    status = code.intValue();
                }
                else
                {
                    // A name that is neither a listed case nor an aliasget path returns 8.
                    status = 8;
                }
            }
        }

        return status;
    }
}
