/*
 * Carries tab box attribute writes and reads between dialog messages and an ETabBox, returning 0
 * when a name is handled and 8 otherwise. The two lists differ: tabgridlayout, tabinsets and
 * tabareainsets can only be written, while tabs and activetab can only be read, so each of those
 * returns 8 in the other direction.
 */
package com.caldadex.services.jdlg.nonvisuals;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.controls.ETabBox;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;

public final class GetSet_ETabBox {


    /**
     * Every listed name reports 0 whatever the tab box does with the value. scrollable and
     * tabgridlayout take the integer value; the rest take the string value.
     */
    public static int setter(SetMessage setMessage, ETabBox tabbox, String attrnamelower, ControlsManager controlsManager) {
        int errorcode = 8; //unkpropertyname
        switch (attrnamelower) {

            case "selectedtab":
                tabbox.setSelectedtab(setMessage.getValueString());
                errorcode = 0;
                break;


            case "tabplacement":
                tabbox.setTabplacement(setMessage.getValueString());
                errorcode = 0;
                break;

            case "scrollable":
                tabbox.setScrollable(setMessage.getValueInt());
                errorcode = 0;
                break;

            case "tabgridlayout":
                tabbox.setTabgridlayout(setMessage.getValueInt());
                errorcode = 0;
                break;

            case "tabinsets":
                tabbox.setTabinsets(setMessage.getValueString());
                errorcode = 0;
                break;

            case "tabareainsets":
                tabbox.setTabareainsets(setMessage.getValueString());
                errorcode = 0;
                break;

        }
        return errorcode;
    }

    /**
     * No bracketed or indexed names are handled here, so any name outside the five cases leaves
     * the response untouched and returns 8.
     */
    public static int getter(String attrnamelower, ETabBox tabbox, GetResponseMessage getResponseMessage, ControlsManager controlsManager) {
        //values type: 1 = integer, 2 = string
        int errorcode = 8; //unkpropertyname
        switch (attrnamelower) {
            // selectedtab is written and read as a string, while activetab and tabs read back as
            // integers with values type 1.
            case "selectedtab":
                getResponseMessage.setValuesType(2);
                getResponseMessage.setValueString(tabbox.getSelectedtab());
                errorcode = 0;
                break;


            case "tabs":
                getResponseMessage.setValuesType(1);
                getResponseMessage.setValueInt(tabbox.getTabs());
                errorcode = 0;
                break;


            case "tabplacement":
                getResponseMessage.setValuesType(2);
                getResponseMessage.setValueString(tabbox.getTabplacement());
                errorcode = 0;
                break;


            case "activetab":
                getResponseMessage.setValuesType(1);
                getResponseMessage.setValueInt(tabbox.getActivetab());
                errorcode = 0;
                break;

            case "scrollable":
                getResponseMessage.setValuesType(1);
                getResponseMessage.setValueInt(tabbox.getScrollable());
                errorcode = 0;
                break;

        }

        return errorcode;
    }



}
