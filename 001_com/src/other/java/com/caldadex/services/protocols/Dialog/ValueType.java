/*
 * Holds a tagged value that is an int, a string or void; the type is fixed by the constructor or
 * setType and controls which setter stores and which getter returns. Any type code outside the
 * open range VOID to MAX falls back to VOID. TypeMap turns the codes into names for toString.
 */
package com.caldadex.services.protocols.Dialog;

import java.util.HashMap;

public final class ValueType
{ 
    //====================================================
    // GETTERS AND SETTERS
    //====================================================
    protected void setType(int type) {
        // Only 1 and 2 are kept: setType(2) stores STRING, while setType(3) fails the check
        // against MAX and stores VOID.
        if (type > VOID && type < MAX)
            this.type = type;
        else
            this.type = VOID;
    }

    public boolean isInt() {
        if (type == INT) return true;
        else return false;
    }


    /**
     * On any type other than INT the value is silently ignored.
     */
    public void setInt(int int_value) {
        if (type == INT)
            this.intValue = int_value;
    }

    public int getInt() {
        // -1 is also a valid int, so callers should check isInt rather than compare the result.
        if (type == INT)
            return intValue;
        else
            return -1;
    }

    
    public void setString(String string) {
        // On any type other than STRING the stored string is cleared instead of set.
        if (type == STRING)
            this.stringValue = string;
        else
            this.stringValue = null;
    }
    
    public String getString() {
        // Returns the stored string whatever the type, which is null unless the type is STRING and
        // a value was set.
        return (String) stringValue;
    }

    //====================================================
    // SERVICE METHODS
    //====================================================
    public String toString() {
        // Looks up the name with a boxed Integer key; each code setType can store has an entry.
        String debug = "[Type=" + (String) TypeMap.get(new Integer(type));
        debug += ", Value=";
        // Any type other than INT shows stringValue, which is null for VOID.
        if (type == INT)
            debug += intValue;
        else
            debug += stringValue;
        debug += "]";
        return debug;
    }

    //====================================================
    // CONSTRUCTOR
    //====================================================
    public ValueType(int type){
        // Same range check as setType, so a bad code gives VOID.
        if (type > VOID && type < MAX)
            this.type = type;
        else
            this.type = VOID;
    }
    /**
     * The no-argument form makes a VOID value.
     */
    public ValueType(){ this(VOID); }

    protected void finalize() throws Throwable 
    {
        //release all allocated memory
        this.stringValue=null;
    }
    
    //====================================================
    // PROTECTED CLASS ATTRIBUTES
    //====================================================
    protected static final int VOID   = 0x00;
    /**
     * Public type codes; a code is stored only when it lies strictly between VOID and MAX.
     */
    public static final int  INT    = 0x01;
    public static final int  STRING = 0x02;
    /**
     * Upper bound used only for range checks; it is never stored as a type.
     */
    protected static final int MAX = 3; //length of mentioned value types

    //is used to output the actual name of the value type
    public static HashMap TypeMap = new HashMap();

    static {
        //is used to output the actual name of the value type
        TypeMap.put(new Integer(VOID), "VOID");
        TypeMap.put(new Integer(INT), "INT");
        TypeMap.put(new Integer(STRING), "STRING");
        // MAX has a name entry even though no instance can hold it as its type.
        TypeMap.put(new Integer(MAX), "MAX");
    }

    //CLASS PRIVATE ATTRIBUTES-----------------------------
    private int type=VOID; //void is default
    /**
     * Read only when the type is INT.
     */
    private int intValue=0;
    private String stringValue=null;
}
