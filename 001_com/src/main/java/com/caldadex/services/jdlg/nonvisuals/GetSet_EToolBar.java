/*
 * Routes toolbar attribute names to the matching EToolBar setter or getter, using the same six
 * names in both directions. position travels as a string (values type 2); floatable, layout, gap,
 * square and alignment travel as integers (values type 1). Known names return 0, and any other
 * name returns 8 with the control and the response left unchanged.
 */
package com.caldadex.services.jdlg.nonvisuals;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.controls.EToolBar;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;

public final class GetSet_EToolBar {


    /**
     * Every listed name reports 0, because the return of the toolbar setter, if any, is never
     * consulted; any check of the value happens inside EToolBar.
     */
    public static int setter(SetMessage setMessage, EToolBar toolbar, String attrnamelower, ControlsManager controlsManager) {
        int errorcode = 8; //unkpropertyname
        switch (attrnamelower) {

            case "floatable":
                toolbar.setFloatable(setMessage.getValueInt());
                errorcode = 0;
                break;


            case "position":
                toolbar.setPosition(setMessage.getValueString());
                errorcode = 0;
                break;

            case "layout":
                toolbar.setLayout(setMessage.getValueInt());
                errorcode = 0;
                break;

            case "gap":
                toolbar.setGap(setMessage.getValueInt());
                errorcode = 0;
                break;

            case "square":
                toolbar.setSquare(setMessage.getValueInt());
                errorcode = 0;
                break;

            case "alignment":
                toolbar.setAlignment(setMessage.getValueInt());
                errorcode = 0;
                break;

        }
        return errorcode;
    }

    /**
     * With no default branch, the initial 8 stays for any unlisted name, and no values type is set
     * in that case.
     */
    public static int getter(String attrnamelower, EToolBar toolbar, GetResponseMessage getResponseMessage, ControlsManager controlsManager) {
        //values type: 1 = integer, 2 = string
        int errorcode = 8; //unkpropertyname
        switch (attrnamelower) {

            case "floatable":
                getResponseMessage.setValuesType(1);
                getResponseMessage.setValueInt(toolbar.getFloatable());
                errorcode = 0;
                break;


            // A new attribute needs a case both here and in the setter, with the values type kept
            // in step with the value setter: 2 with setValueString, 1 with setValueInt.
            case "position":
                getResponseMessage.setValuesType(2);
                getResponseMessage.setValueString(toolbar.getPosition());
                errorcode = 0;
                break;

            case "layout":
                getResponseMessage.setValuesType(1);
                getResponseMessage.setValueInt(toolbar.getLayout());
                errorcode = 0;
                break;

            case "gap":
                getResponseMessage.setValuesType(1);
                getResponseMessage.setValueInt(toolbar.getGap());
                errorcode = 0;
                break;

            case "square":
                getResponseMessage.setValuesType(1);
                getResponseMessage.setValueInt(toolbar.getSquare());
                errorcode = 0;
                break;

            case "alignment":
                getResponseMessage.setValuesType(1);
                getResponseMessage.setValueInt(toolbar.getAlignment());
                errorcode = 0;
                break;
        }

        return errorcode;
    }


}
