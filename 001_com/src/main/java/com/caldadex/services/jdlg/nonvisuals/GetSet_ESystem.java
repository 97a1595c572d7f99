/*
 * Translates lowercased attribute names into calls on an ESystem control, both to write values
 * from a SetMessage and to read values into a GetResponseMessage. For append, copy, copycontent
 * and paste, the setter first resolves the message value as a control path through the
 * ControlsManager, then hands the control it finds to the system object. The getter stores a
 * values type (1 for integer, 2 for string) together with the value. It handles plain names and
 * indexed names, which contain a closing bracket, on separate paths. Both methods return a numeric
 * status: 0 for success, 8 for an unknown name, 11 for a failed lookup in the getter, or the code
 * the ESystem method itself returns.
 */
package com.caldadex.services.jdlg.nonvisuals;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.controls.ESystem;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;

import java.util.List;

/**
 * Holds only two static dispatch methods and keeps no state between calls, so each request works
 * solely on the ESystem and messages passed in.
 */
public final class GetSet_ESystem {


    /**
     * Applies one attribute write and returns a status code, and any exception thrown by ESystem
     * or ControlsManager reaches the caller. Cases that call a void setter report 0
     * unconditionally, while cases that assign the setter's return value pass on the control's own
     * status. Names the switch does not list keep the initial 8.
     */
    public static int setter(SetMessage setMessage, ESystem system, String attrnamelower, ControlsManager controlsManager) throws Exception {
        String valueString;
        int errorcode = 8; //unkpropertyname
        // A switch on a String compares with equals, so the caller must already have lowercased
        // the name; "BaseURL" would match no case and return 8.
        switch(attrnamelower) {

            case "baseurl":
                system.setBaseURL(setMessage.getValueString());
                errorcode = 0;
                break;

            // Integer-valued writes (beep, tooltipdelay, userfilerename) read getValueInt, gc
            // reads no value, and every other case reads getValueString.
            case "beep":
                system.setBeep(setMessage.getValueInt());
                errorcode = 0;
                break;


            case "append":
                // The value is lowercased before getTokenList sees it, so the path reaches the
                // ControlsManager in lowercase however the caller spelled it. The whole token list
                // is then passed to getControlByPath, with its own size as the second argument.
                valueString = setMessage.getValueString().toLowerCase();
                List pathlist = controlsManager.getTokenList(valueString);
                // The status comes from setAppend rather than being forced to 0, so any non-zero
                // code the system object produces for the resolved control reaches the caller.
                errorcode = system.setAppend(controlsManager.getControlByPath(pathlist, pathlist.size()));
                break;


            case "copystring":
                // copystring passes the raw string with no lowercasing or path lookup, unlike the
                // copy branch below.
                errorcode = system.setCopystring(setMessage.getValueString());
                break;


            case "copycontent":
            // "copy" falls through into the copycontent branch, so both names run the same path
            // resolution and the same setCopycontent call.
            case "copy":

                valueString = setMessage.getValueString().toLowerCase();
                List pathlist1 = controlsManager.getTokenList(valueString);
                errorcode = system.setCopycontent(controlsManager.getControlByPath(pathlist1, pathlist1.size()));
                break;


            case "paste":

                // paste follows the same resolve-then-delegate pattern as append and copy, with
                // its own list variable.
                valueString = setMessage.getValueString().toLowerCase();
                List pathlist2 = controlsManager.getTokenList(valueString);
                errorcode = system.setPaste(controlsManager.getControlByPath(pathlist2, pathlist2.size()));
                break;


            case "deldlgsizecache":

                // The value is passed as given, and the status is 0 whatever the call does.
                system.setDeldlgsizecache(setMessage.getValueString());

                errorcode = 0;
                break;


            case "startdir":
                errorcode = system.setStartdir(setMessage.getValueString());
                break;


            case "startapp":
                errorcode = system.setStartapp(setMessage.getValueString());
                break;

            case "appidname":
                errorcode = system.setAppidname(setMessage.getValueString());
                break;


            case "htmlbrowser":
                system.setHtmlbrowser(setMessage.getValueString());
                errorcode = 0;
                break;


            case "filefilter":
                errorcode = system.setFilefilter(setMessage.getValueString());
                break;

            case "helpbaseurl":
                system.setHelpBaseURL(setMessage.getValueString());
                errorcode = 0;
                break;

            case "defaultfont":
                errorcode = system.setDefaultfont(setMessage.getValueString());
                break;

            case "tooltipdelay":
                system.setTooltipdelay(setMessage.getValueInt());
                errorcode = 0;
                break;

            case "userfilerename":
                system.setUserfilerename(setMessage.getValueInt());
                errorcode = 0;
                break;

            case "gc":
                // Any value in the message is ignored; the name alone triggers the call.
                system.setGc();

                errorcode = 0;
                break;

        }
        return errorcode;
    }



    /**
     * Reads one attribute into getResponseMessage and returns its status. A name without ']' goes
     * through the plain switch. A name with ']' is routed by prefix to progs, args, imagesize or
     * diskspace, and any other bracketed name returns 8 with nothing written to the response.
     */
    public static int getter(String attrnamelower, ESystem system, GetResponseMessage getResponseMessage, ControlsManager controlsManager) throws Exception {
        //values type: 1 = integer, 2 = string
        int errorcode = 8; //unkpropertyname
        // lastIndexOf(']') serves only as a presence test: "progs[2]" gives 7 and takes the
        // indexed branch, while "version" gives -1.
        int indexofindex = attrnamelower.lastIndexOf(']');
        if (indexofindex==-1) { //without index!
            // Setting 0 before the switch lets every listed case succeed by default; only the
            // default branch and the null currentdir case overwrite it.
            errorcode = 0; //no error
            switch (attrnamelower) {

                // Each case pairs the values type with the matching value setter, type 2 with
                // setValueString and type 1 with setValueInt, and a new case has to keep the two
                // in step.
                case "filefilter":
                    getResponseMessage.setValuesType(2);
                    getResponseMessage.setValueString(system.getFilefilter());
                    break;


                case "date":
                    getResponseMessage.setValuesType(2);
                    getResponseMessage.setValueString(system.getDate());
                    break;

                case "fileseparator":
                    getResponseMessage.setValuesType(2);
                    getResponseMessage.setValueString(system.getFileseparator());
                    break;


                case "printcommand":
                    getResponseMessage.setValuesType(2);
                    getResponseMessage.setValueString(system.getPrintCommand());
                    break;

                case "defaultprinter":
                    getResponseMessage.setValuesType(2);
                    getResponseMessage.setValueString(system.getDefaultPrinter());
                    break;


                case "userfilerename":
                    getResponseMessage.setValuesType(1);
                    getResponseMessage.setValueInt(system.getUserfilerename());
                    break;


                //start memory attrs
                case "freemem":
                    // The memory figures go out as integers through setValueInt, so any unit or
                    // scaling is fixed inside ESystem.
                    getResponseMessage.setValuesType(1);
                    getResponseMessage.setValueInt(system.getFreemem());
                    break;


                case "currmem":
                    getResponseMessage.setValuesType(1);
                    getResponseMessage.setValueInt(system.getCurrmem());
                    break;


                case "maxmem":
                    getResponseMessage.setValuesType(1);
                    getResponseMessage.setValueInt(system.getMaxmem());
                    break;

                //end memory attrs

                case "overwritemode":
                    getResponseMessage.setValuesType(1);
                    getResponseMessage.setValueInt(system.getOverwritemode());
                    break;


                case "savedialog":
                    getResponseMessage.setValuesType(2);
                    getResponseMessage.setValueString(system.getSavedialog());
                    break;


                case "opendialog":
                    getResponseMessage.setValuesType(2);
                    getResponseMessage.setValueString(system.getOpendialog());
                    break;

                // currentdir is the one plain name whose null result is caught: it is sent as ""
                // with status 11, whereas the other string getters forward whatever value the
                // system returns.
                case "currentdir":

                    String s = system.getCurrentdir();
                    getResponseMessage.setValuesType(2);
                    if (s != null) {
                        getResponseMessage.setValueString(s);
                    } else {
                        getResponseMessage.setValueString("");
                        errorcode = 11; //error code;
                    }
                    break;

                case "rclientname":
                    getResponseMessage.setValuesType(2);
                    getResponseMessage.setValueString(system.getRclientname());
                    break;


                case "rclientip":
                    getResponseMessage.setValuesType(2);
                    getResponseMessage.setValueString(system.getRclientip());
                    break;


                case "version":
                    getResponseMessage.setValuesType(2);
                    getResponseMessage.setValueString(system.getVersion());
                    break;


                case "ipaddress":
                    getResponseMessage.setValuesType(2);
                    getResponseMessage.setValueString(system.getIPAddress());
                    break;


                case "macaddress":
                    getResponseMessage.setValuesType(2);
                    getResponseMessage.setValueString(system.getMACAddress());
                    break;


                case "dnsname":
                    getResponseMessage.setValuesType(2);
                    getResponseMessage.setValueString(system.getDnsname());
                    break;


                case "runsrv":
                    getResponseMessage.setValuesType(1);
                    getResponseMessage.setValueInt(system.getRunsrv());
                    break;


                case "dlgsrv":
                    getResponseMessage.setValuesType(1);
                    getResponseMessage.setValueInt(system.getDlgsrv());
                    break;


                case "baseurl":
                    getResponseMessage.setValuesType(2);
                    getResponseMessage.setValueString(system.getBaseURL());
                    break;

                case "helpbaseurl":
                    getResponseMessage.setValuesType(2);
                    getResponseMessage.setValueString(system.getHelpBaseURL());
                    break;


                case "screenresolution":
                    getResponseMessage.setValuesType(1);
                    getResponseMessage.setValueInt(system.getScreenresolution());
                    break;


                case "screenwidth":
                    getResponseMessage.setValuesType(1);
                    getResponseMessage.setValueInt(system.getScreenwidth());
                    break;


                case "screenheight":
                    getResponseMessage.setValuesType(1);
                    getResponseMessage.setValueInt(system.getScreenheight());
                    break;


                case "activedlgbounds":
                    getResponseMessage.setValuesType(2);
                    getResponseMessage.setValueString(system.getActivedlgbounds());
                    break;


                case "screensize":
                    getResponseMessage.setValuesType(2);
                    getResponseMessage.setValueString(system.getScreensize());
                    break;

                case "tooltipdelay":
                    getResponseMessage.setValuesType(1);
                    getResponseMessage.setValueInt(system.getTooltipdelay());
                    break;

                case "basepopuprule":
                    getResponseMessage.setValuesType(1);
                    getResponseMessage.setValueInt(system.getBasepopuprule());
                    break;

                case "rightmouserule":
                    getResponseMessage.setValuesType(1);
                    getResponseMessage.setValueInt(system.getRightmouserule());
                    break;

                case "driver":
                    getResponseMessage.setValuesType(2);
                    getResponseMessage.setValueString(system.getDriver());
                    break;

                case "osname":
                    getResponseMessage.setValuesType(2);
                    getResponseMessage.setValueString(system.getOsname());
                    break;

                case "osversion":
                    getResponseMessage.setValuesType(2);
                    getResponseMessage.setValueString(system.getOsversion());
                    break;

                case "osarch":
                    getResponseMessage.setValuesType(2);
                    getResponseMessage.setValueString(system.getOsarch());
                    break;

                case "username":
                    getResponseMessage.setValuesType(2);
                    getResponseMessage.setValueString(system.getUsername());
                    break;

                case "userdir":
                    getResponseMessage.setValuesType(2);
                    getResponseMessage.setValueString(system.getUserdir());
                    break;

                case "workingdir":
                    getResponseMessage.setValuesType(2);
                    getResponseMessage.setValueString("workingdir");
                    break;

                case "javahome":
                    getResponseMessage.setValuesType(2);
                    getResponseMessage.setValueString(system.getJavahome());
                    break;

                case "javavendor":
                    getResponseMessage.setValuesType(2);
                    getResponseMessage.setValueString(system.getJavavendor());
                    break;

                case "javaversion":
                    getResponseMessage.setValuesType(2);
                    getResponseMessage.setValueString(system.getJavaversion());
                    break;

                case "jdlgversion":
                    getResponseMessage.setValuesType(2);
                    getResponseMessage.setValueString(system.getJdlgversion());
                    break;

                // Any plain name not listed lands here, including write-only names such as beep,
                // startdir, copy or gc, so those read back as 8.
                default:
                    errorcode = 8;
                    break;
            }
        } else {
            // The prefixes are tested with startsWith in the order progs, args, imagesize,
            // diskspace, and the first match wins.
            if (attrnamelower.startsWith("progs")) {
                getResponseMessage.setValuesType(2);
                String s;
                // For progs and args, an empty extracted index gives "" and status 11 without
                // calling the system object.
                String p = GetSetUtils.getPathsStringIndexValue(attrnamelower);

                if (p.length() > 0) {
                    // An empty index and a null answer produce the same "" and 11, so a caller
                    // cannot tell them apart by the status.
                    if ((s = system.getProgs(p)) != null) { //returns nil for invalid input
                        getResponseMessage.setValueString(s);
                        // The indexed path starts from 8 rather than 0, so each success branch has
                        // to set 0 explicitly.
                        errorcode = 0;
                    } else {
                        getResponseMessage.setValueString("");
                        errorcode = 11; //error code;
                    }
                } else {
                    getResponseMessage.setValueString("");
                    errorcode = 11; //error code;
                }
            } else if (attrnamelower.startsWith("args")) {
                getResponseMessage.setValuesType(2);
                String s;
                String p = GetSetUtils.getPathsStringIndexValue(attrnamelower);
                if (p.length() > 0) {
                    if ((s = system.getArgs(p)) != null) { //returns nil for invalid input
                        getResponseMessage.setValueString(s);
                        errorcode = 0;
                    } else {
                        getResponseMessage.setValueString("");
                        errorcode = 11; //error code;
                    }
                } else {
                    getResponseMessage.setValueString("");
                    errorcode = 11; //error code;
                }

            } else if (attrnamelower.startsWith("imagesize")) {
                // imagesize and diskspace skip the empty-index check, so the extracted text goes
                // to ESystem as it is, and only a null result maps to "" and 11.
                String p = GetSetUtils.getPathsStringIndexValue(attrnamelower);
                getResponseMessage.setValuesType(2);
                String s;
                if ((s = system.getImagesize(p)) != null) { //returns nil for invalid input
                    getResponseMessage.setValueString(s);
                    errorcode = 0;
                } else {
                    getResponseMessage.setValueString("");
                    errorcode = 11; //error code;
                }

            } else if (attrnamelower.startsWith("diskspace")) {
                String p = GetSetUtils.getPathsStringIndexValue(attrnamelower);
                getResponseMessage.setValuesType(2);
                String s;
                if ((s = system.getDiskspace(p)) != null) { //returns nil for invalid input
                    getResponseMessage.setValueString(s);
                    errorcode = 0;
                } else {
                    getResponseMessage.setValueString("");
                    errorcode = 11; //error code;
                }

            }

        }

        return errorcode;
    }



}
