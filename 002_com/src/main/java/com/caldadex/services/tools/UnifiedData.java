/*
 * Holds either a String or an int, records which kind in a flag, and converts on demand to the
 * other form.
 */
package com.caldadex.services.tools;

public class UnifiedData {

    public UnifiedData(String strData) {
        this.strData = strData;
        isString = true;
    }


    public UnifiedData(int intData) {
        this.intData = intData;
        isString = false;
    }


    public String getStringData() {
        if (isString)
            return strData;
        else
            return String.valueOf(intData);
    }


    /**
     * A string value is parsed as a decimal integer, so "42" gives 42, and non-numeric text throws
     * NumberFormatException.
     */
    public int getIntData() {
        if (isString)
            return (new Integer(strData)).intValue();
        else
            return intData;
    }


    public boolean isStringData() {
        return isString;
    }


    private String strData;
    private int intData;

    private boolean isString = false;
}
