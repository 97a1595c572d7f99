/*
 * Request to set a value at a path, optionally with an attribute argument split off by the
 * factory. The value lives in a ValueType whose type the factory sets first, and which then holds
 * either an integer or a string.
 */
package com.caldadex.services.protocols.Dialog;

import com.caldadex.services.tools.Conversions;

/** Clase para mensajes Dialog de fijación de datos en general
 */
public final class SetMessage extends DialogMessage
{
    protected static final int PATH_OFFSET = 12;
    protected static final int VALUE_TYPE_OFFSET = 16;
    public static final int VALUES_VALUE_OFFSET = 20;

    protected static int getRawMessagesObjectPathOffset(char[] buffer)
    {
        return ((DialogMessage.UNIONS_LENGTH) + (Conversions.ntohl(buffer, SetMessage.PATH_OFFSET)) - 1);
    }

    public static int getRawMessagesValueStringOffset(int offset)
    {
        // Takes the already-read 32-bit value, not the buffer: a stored 5 gives index 92.
        return (offset + DialogMessage.UNIONS_LENGTH - 1);
    }

    public final boolean isValueAnInt()
    {
        return value.isInt();
    }

    public final void setValuesType(int type)
    {
        value.setType(type);
    }

    public final int getValueInt()
    {
        // A failed read returns -1 here, whereas getValueString returns null.
        try { return value.getInt(); } catch (DialogException ex) { return -1; }
    }

    public final void setValueInt(int i)
    {
        value.setInt(i);
    }

    public final String getValueString()
    {
        try { return value.getString(); } catch (DialogException ex) { return null; }
    }

    public final void setValueString(String ss)
    {
        value.setString(ss);
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String xpath)
    {
        path = xpath;
    }

    public String toString()
    {
        String ss = super.toString();
        ss += "\n    Path=" + path;
        ss += "\n    Value=" + value.toString();
        return ss;
    }

    public SetMessage()
    {
        super(6, 0);
        // Created here so the value accessors work right after construction.
        value = new ValueType();
    }

    protected void finalize() throws Throwable
    {
        path = null;
        value = null;
        attrArg = null;
    }

    private String path = null;
    private ValueType value = null;

    public void setAttrArg(String ss)
    {
        attrArg = ss;
    }

    public String getAttrArg()
    {
        return attrArg;
    }

    /**
     * Null unless the factory found a '[' in the raw path.
     */
    private String attrArg = null;
}
