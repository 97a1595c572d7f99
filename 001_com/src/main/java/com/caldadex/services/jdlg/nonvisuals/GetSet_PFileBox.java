/*
 * Maps file box attribute names to PFileBox setters and getters, converting the message value to
 * the string or integer each accessor takes. The setter reports 0 for every listed name and 8 for
 * anything else. The getter answers plain names from a switch. When the switch does not know a
 * name, it tries the "activefiles" prefix with a numeric index taken from the name, and reports 11
 * with an empty string when the file box returns null. allowrename is accepted by the setter
 * without touching the file box, and it always reads back as 0.
 */
package com.caldadex.services.jdlg.nonvisuals;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.controls.PFileBox;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;

public final class GetSet_PFileBox {


    /**
     * Integer-valued names (multiselection, selectionmode, filehiding, rescandir, savemode,
     * detailsview, droprule) read getValueInt. activefile, directory, filefilter, title and
     * topfile read getValueString.
     */
    public static int setter(SetMessage setMessage, PFileBox filebox, String attrnamelower, ControlsManager controlsManager) {
        int errorcode = 8; //unkpropertyname
        switch(attrnamelower) {

            case "activefile":
                filebox.setActivefile(setMessage.getValueString()); //setter
                errorcode = 0;
                break;


            case "directory":
                filebox.setDirectory(setMessage.getValueString()); //setter
                errorcode = 0;
                break;


            case "filefilter":
                filebox.setFilefilter(setMessage.getValueString()); //setter

                errorcode = 0;
                break;


            case "title":
                filebox.setTitle(setMessage.getValueString()); //setter

                errorcode = 0;
                break;


            case "multiselection":
                filebox.setMultiselection(setMessage.getValueInt()); //setter

                errorcode = 0;
                break;


            case "selectionmode":
                filebox.setSelectionmode(setMessage.getValueInt()); //setter

                errorcode = 0;
                break;

            // allowrename returns 0 without reading the message value or calling the file box, so
            // any written value is accepted and leaves the control unchanged.
            case "allowrename":
                errorcode = 0;
                break;


            case "filehiding":

                filebox.setFilehiding(setMessage.getValueInt()); //setter

                errorcode = 0;
                break;


            // rescandir and topfile can only be written here: the getter has no case for them, so
            // reading either returns 8.
            case "rescandir":
                filebox.setRescandir(setMessage.getValueInt()); //setter

                errorcode = 0;
                break;


            case "topfile":
                filebox.setTopfile(setMessage.getValueString()); //setter

                errorcode = 0;
                break;


            case "savemode":

                filebox.setSavemode(setMessage.getValueInt()); //setter

                errorcode = 0;
                break;

            case "detailsview":
                filebox.setDetailsview(setMessage.getValueInt());
                errorcode = 0;
                break;

            case "droprule":
                filebox.setDroprule(setMessage.getValueInt());
                errorcode = 0;
                break;

        }
        return errorcode;
    }



    /**
     * Reads one file box attribute. The plain switch runs only for names without ']', and
     * activecount, activeurl and dragcontrol exist only on this read side.
     */
    public static int getter(String attrnamelower, PFileBox filebox, GetResponseMessage getResponseMessage, ControlsManager controlsManager) {
        //values type: 1 = integer, 2 = string
        int errorcode = 8; //unkpropertyname
        int indexofindex = attrnamelower.lastIndexOf(']');
        if (indexofindex==-1) { //without index!
            // Setting 0 ahead of the switch lets the listed cases succeed; default puts back 8,
            // which the activefiles fallback below relies on.
            errorcode = 0; //no error

            switch (attrnamelower) {

                case "activefile":
                    getResponseMessage.setValuesType(2);
                    getResponseMessage.setValueString(filebox.getActivefile());
                    break;

                case "activecount":
                    getResponseMessage.setValuesType(1);
                    getResponseMessage.setValueInt(filebox.getActivecount());
                    break;

                case "activeurl":
                    getResponseMessage.setValuesType(2);
                    getResponseMessage.setValueString(filebox.getActiveurl());
                    break;

                case "directory":
                    getResponseMessage.setValuesType(2);
                    getResponseMessage.setValueString(filebox.getDirectory());
                    break;

                case "title":
                    getResponseMessage.setValuesType(2);
                    getResponseMessage.setValueString(filebox.getTitle());
                    break;

                case "filefilter":
                    getResponseMessage.setValuesType(2);
                    getResponseMessage.setValueString(filebox.getFilefilter());
                    break;

                case "multiselection":
                    getResponseMessage.setValuesType(1);
                    getResponseMessage.setValueInt(filebox.getMultiselection());
                    break;

                case "selectionmode":
                    getResponseMessage.setValuesType(1);
                    getResponseMessage.setValueInt(filebox.getSelectionmode());
                    break;

                // The value is fixed at 0 with values type 1, matching the setter, which stores
                // nothing.
                case "allowrename":
                    getResponseMessage.setValuesType(1);
                    getResponseMessage.setValueInt(0);
                    break;

                case "filehiding":
                    getResponseMessage.setValuesType(1);
                    getResponseMessage.setValueInt(filebox.getFilehiding());
                    break;

                case "savemode":
                    getResponseMessage.setValuesType(1);
                    getResponseMessage.setValueInt(filebox.getSavemode());
                    break;

                case "detailsview":
                    getResponseMessage.setValuesType(1);
                    getResponseMessage.setValueInt(filebox.getDetailsview());
                    break;

                case "dragcontrol":
                    getResponseMessage.setValuesType(2);
                    getResponseMessage.setValueString(filebox.getDragcontrol());
                    break;

                case "droprule":
                    getResponseMessage.setValuesType(1);
                    getResponseMessage.setValueInt(filebox.getDroprule());
                    break;

                default:
                    errorcode = 8;
                    break;
            }
        }

        //names not handled above may still address active files
        if (errorcode == 8 && attrnamelower.startsWith("activefiles")) {
            getResponseMessage.setValuesType(2);
            String s;
            // getPathsIndexValue derives the index from the full name. A bracketed "activefiles"
            // name reaches here because its ']' bypassed the switch. The plain name "activefile"
            // is caught by its own case, while "activefiles" with no bracket falls to default and
            // also lands here.
            if ((s = filebox.getActivefiles(GetSetUtils.getPathsIndexValue(attrnamelower))) != null) { //returns nil for invalid input
                getResponseMessage.setValueString(s);
                errorcode = 0;

            } else {
                // A null from getActivefiles is sent as "" with status 11.
                getResponseMessage.setValueString("");
                errorcode = 11; //error code;
            }
        }
        // Any other unmatched name returns 8 with no values type set.
        return errorcode;
    }



}
