/*
 * Applies chart attribute writes and reads to a PChartBox, choosing each branch by the chart box's
 * attribute name constants. Writes pass the message's string value to the chart box, except clear,
 * which takes the integer. Only newchart and addvalue return the chart box's own status; the other
 * writes report 0. Reads cover sep and lastcharterror directly, and any name starting with "value"
 * that was not otherwise matched goes through GetSetUtils and getValue. Unknown names return 8,
 * and a failed value lookup returns 11 with an empty string.
 */
package com.caldadex.services.jdlg.nonvisuals;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.controls.PChartBox;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;

/**
 * Maps chart attributes onto PChartBox accessors by the chart box's attribute name constants.
 */
public final class GetSet_PChartBox {


    /**
     * Unlike the setters for the other controls here, the status starts at 0 and becomes 8 only in
     * default, so every matched case that does not assign the status succeeds.
     */
    public static int setter(SetMessage setMessage, PChartBox chartbox, String attrnamelower, ControlsManager controlsManager) {
        int errorcode = 0;
        // The attribute name is compared with the chart box's attribute name constants.
        switch(attrnamelower) {
            // Case labels in a String switch must be compile-time constants, so these names are
            // constant Strings of PChartBox that have to equal attrnamelower exactly to match.
            case PChartBox.NEWCHART_ATTR_NAME:
                // A non-zero code from setNewchart reaches the caller unchanged instead of being
                // replaced by 0.
                errorcode = chartbox.setNewchart(setMessage.getValueString());
                break;

            case PChartBox.ADDVALUE_ATTR_NAME:
                errorcode = chartbox.setAddvalue(setMessage.getValueString());
                break;

            case PChartBox.SERIESCONFIG_ATTR_NAME:
                chartbox.setSeriesconfig(setMessage.getValueString());
                break;

            case PChartBox.SERIESFORMAT_ATTR_NAME:
                chartbox.setSeriesformat(setMessage.getValueString());
                break;

            case PChartBox.PIESERIESFORMAT_ATTR_NAME:
                chartbox.setPieseriesformat(setMessage.getValueString());
                break;

            case PChartBox.CHARTFORMAT_ATTR_NAME:
                chartbox.setChartformat(setMessage.getValueString());
                break;

            case PChartBox.LEGENDCONFIG_ATTR_NAME:
                chartbox.setLegendconfig(setMessage.getValueString());
                break;

            case PChartBox.LEGENDFORMAT_ATTR_NAME:
                chartbox.setLegendformat(setMessage.getValueString());
                break;

            case PChartBox.XAXISCONFIG_ATTR_NAME:
                chartbox.setXaxisconfig(setMessage.getValueString());
                break;

            case PChartBox.XAXISFORMAT_ATTR_NAME:
                chartbox.setXaxisformat(setMessage.getValueString());
                break;

            case PChartBox.YAXISCONFIG_ATTR_NAME:
                chartbox.setYaxisconfig(setMessage.getValueString());
                break;

            case PChartBox.YAXISFORMAT_ATTR_NAME:
                chartbox.setYaxisformat(setMessage.getValueString());
                break;

            case PChartBox.PLOTCONFIG_ATTR_NAME:
                chartbox.setPlotconfig(setMessage.getValueString());
                break;

            case PChartBox.PLOTFORMAT_ATTR_NAME:
                chartbox.setPlotformat(setMessage.getValueString());
                break;

            case PChartBox.PIEFORMAT_ATTR_NAME:
                chartbox.setPieformat(setMessage.getValueString());
                break;

            case PChartBox.ADDLEGEND_ATTR_NAME:
                chartbox.setAddlegend(setMessage.getValueString());
                break;

            case PChartBox.ADDSUBTITLE_ATTR_NAME:
                chartbox.setAddsubtitle(setMessage.getValueString());
                break;

            case PChartBox.ADDANNOTATION_ATTR_NAME:
                chartbox.setAddannotation(setMessage.getValueString());
                break;

            case PChartBox.TOOLTIPDATEF_ATTR_NAME:
                chartbox.setTooltipdatef(setMessage.getValueString());
                break;

            // clear is the only write here that reads the integer value.
            case PChartBox.CLEAR_ATTR_NAME:
                chartbox.setClear(setMessage.getValueInt());
                break;

            case PChartBox.SEP_ATTR_NAME:
                chartbox.setSep(setMessage.getValueString());
                break;

            default:
                errorcode = 8;
        }
        return errorcode;
    }

    /**
     * Reads one chart attribute. A bracketed name skips the plain switch, and both bracketed names
     * and unmatched plain names then get a second chance through the "value" prefix check below.
     */
    public static int getter(String attrnamelower, PChartBox chartbox, GetResponseMessage getResponseMessage, ControlsManager controlsManager) {
        //values type: 1 = integer, 2 = string
        int errorcode = 8; //unkpropertyname
        int indexofindex = attrnamelower.lastIndexOf(']');
        if (indexofindex==-1) { //without index!
            // Setting 0 before the switch lets the two listed cases succeed; default restores 8,
            // which is the value the "value" check below tests.
            errorcode = 0; //no error
            switch (attrnamelower) {

                case PChartBox.SEP_ATTR_NAME:
                    getResponseMessage.setValuesType(2);
                    getResponseMessage.setValueString(chartbox.getSep());
                    break;
                case PChartBox.LASTCHARTERROR_ATTR_NAME:
                    getResponseMessage.setValuesType(2);
                    getResponseMessage.setValueString(chartbox.getLastcharterror());
                    break;
                default:
                    errorcode = 8;
                    break;
            }
        }

        //names not handled above may still address a value
        if (errorcode == 8 && attrnamelower.startsWith("value")) {
            getResponseMessage.setValuesType(2);
            // The whole lowercased name, with ";" as the second argument, goes to
            // GetSetUtils.getPathsStringsValue, and the result goes to getValue. For example, a
            // "value" name with a bracketed part contains ']', skips the switch with status 8, and
            // arrives here.
            String s = chartbox.getValue(GetSetUtils.getPathsStringsValue(attrnamelower, ";"));
            if (s != null) {
                getResponseMessage.setValueString(s);
                errorcode = 0;

            } else {
                // A null from getValue is sent as an empty string with status 11, so the response
                // always carries a defined string on this path.
                getResponseMessage.setValueString("");
                errorcode = 11; //error code;
            }
        }

        // Names that neither matched a case nor start with "value" return 8 without any values
        // type being set.
        return errorcode;
    }


}
