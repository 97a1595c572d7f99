/*
 * Connects HTML editor attribute names to PHTMLEditor calls. Writes pass the message's string
 * value, except editable and allowedsource, which take the integer, and clear, which takes none;
 * every listed write reports 0. Reads answer plain names from a switch and fall back to the "line"
 * prefix with an index parsed from the name, returning 11 with an empty string when getLine gives
 * null. add and clear can only be written, and line can only be read.
 */
package com.caldadex.services.jdlg.nonvisuals;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.controls.PHTMLEditor;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;

public final class GetSet_PHTMLEditor {


    public static int setter(SetMessage setMessage, PHTMLEditor htmleditor, String attrnamelower, ControlsManager controlsManager) {
        int errorcode = 8; //unkpropertyname
        switch(attrnamelower) {

            case "content":
                htmleditor.setContent(setMessage.getValueString()); //setter
                errorcode = 0;
                break;

            case "add":
                htmleditor.setAdd(setMessage.getValueString());
                errorcode = 0;
                break;

            case "url":
                htmleditor.setUrl(setMessage.getValueString());
                errorcode = 0;
                break;

            case "clear":
                // Any value sent with the message is ignored; the name alone triggers the clear.
                htmleditor.setClear();
                errorcode = 0;
                break;

            case "editable":
                htmleditor.setEditable(setMessage.getValueInt());
                errorcode = 0;
                break;

            case "allowedsource":
                htmleditor.setAllowedsource(setMessage.getValueInt());
                errorcode = 0;
                break;

            case "title":
                htmleditor.setTitle(setMessage.getValueString());
                errorcode = 0;
                break;
        }
        return errorcode;
    }



    /**
     * Reads one editor attribute. The bracketed form of line bypasses the switch because it
     * contains ']'.
     */
    public static int getter(String attrnamelower, PHTMLEditor htmleditor, GetResponseMessage getResponseMessage, ControlsManager controlsManager) {
        //values type: 1 = integer, 2 = string
        int errorcode = 8; //unkpropertyname
        int indexofindex = attrnamelower.lastIndexOf(']');
        if (indexofindex==-1) { //without index!
            errorcode = 0; //no error
            switch (attrnamelower) {

                case "content":
                    getResponseMessage.setValuesType(2);
                    getResponseMessage.setValueString(htmleditor.getContent());
                    break;

                case "url":
                    getResponseMessage.setValuesType(2);
                    getResponseMessage.setValueString(htmleditor.getUrl());
                    break;

                case "line":
                    getResponseMessage.setValuesType(2);
                    String s;
                    // The bare name "line" calls getLine with the fixed index -1, while the
                    // bracketed form below passes the index parsed from the name. In both, a null
                    // result becomes "" with status 11.
                    if ((s = htmleditor.getLine(-1)) != null) {
                        getResponseMessage.setValueString(s);
                        errorcode = 0;
                    } else {
                        getResponseMessage.setValueString("");
                        errorcode = 11; //error code;
                    }
                    break;

                case "editable":
                    getResponseMessage.setValuesType(1);
                    getResponseMessage.setValueInt(htmleditor.getEditable());
                    break;

                case "allowedsource":
                    getResponseMessage.setValuesType(1);
                    getResponseMessage.setValueInt(htmleditor.getAllowedsource());
                    break;

                case "title":
                    getResponseMessage.setValuesType(2);
                    getResponseMessage.setValueString(htmleditor.getTitle());
                    break;

                default:
                    errorcode = 8;
                    break;
            }
        }

        //names not handled above may still address a line
        if (errorcode == 8 && attrnamelower.startsWith("line")) {
            getResponseMessage.setValuesType(2);
            String s;
            // Reached when the switch left 8: either a bracketed line name, or an unmatched plain
            // name that starts with "line", such as "lines", whose index is then parsed from that
            // name.
            if ((s = htmleditor.getLine(GetSetUtils.getPathsIndexValue(attrnamelower))) != null) { //returns nil for invalid input
                getResponseMessage.setValueString(s);
                errorcode = 0;

            } else {
                getResponseMessage.setValueString("");
                errorcode = 11; //error code;
            }
        }
        // Names matching neither a case nor the "line" prefix return 8 with no values type set.
        return errorcode;
    }



}
