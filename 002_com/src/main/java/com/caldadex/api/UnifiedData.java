/*
 * Holds either a string or an int, chosen by the constructor, and converts to the other type on
 * request.
 */
package com.caldadex.api;

public class UnifiedData {
    private String strData;
    private int intData;
    private boolean isString = false;    
    public UnifiedData(String strData) {
        this.strData = strData;
        isString = true;
    }
    public UnifiedData(int intData) {
        this.intData = intData;
        isString = false;
    }
    public String getStringData() {
        if(isString)
            return strData;
        else
            return String.valueOf(intData);
        
    }
    public int getIntData() {
        // A string such as "42" parses to 42; null or non-numeric text throws
        // NumberFormatException.
        if(isString)
            return new Integer(strData).intValue();
        else
            return intData;
        
    }
    public boolean isStringData() {        
        return isString;
    }    
}
