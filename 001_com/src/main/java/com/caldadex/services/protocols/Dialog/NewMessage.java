/*
 * Request to create an object, holding the object's path and type, each read from its own stored
 * position in the raw buffer. Both default to empty strings until the factory, in the same
 * package, sets them through the protected setters.
 */
package com.caldadex.services.protocols.Dialog;

import com.caldadex.services.tools.Conversions;

/** Clase para mensajes Dialog de creación de objetos
 */
public final class NewMessage extends DialogMessage
{
    private static final int PATH_OFFSET = 12;
    /**
     * The type position slot sits right after the path slot, at offset 16.
     */
    private static final int TYPE_OFFSET = PATH_OFFSET+4;


    protected static final int getRawMessagesObjectPathOffset(char[] buffer)
    {
        // Stored position + 88 - 1; a stored 3 gives index 90.
        return DialogMessage.UNIONS_LENGTH+(Conversions.ntohl(buffer,PATH_OFFSET))-1;
    }

    protected static final int getRawMessagesObjectTypeOffset(char[] buffer)
    {
        return DialogMessage.UNIONS_LENGTH+(Conversions.ntohl(buffer,TYPE_OFFSET))-1;
    }

    protected final void setObjectPath(String s)
    {
        ObjectPath = s;
    }

    public final String getObjectPath()
    {
        return ObjectPath;
    }

    protected final void setObjectType(String s)
    {
        ObjectType = s;
    }

    public String getObjectType()
    {
        return ObjectType;
    }

    public String toString()
    {
        String ss = super.toString();
        ss += "\n    Path=" + ObjectPath;
        ss += "\n    Type=" + ObjectType;
        return ss;
    }

    public NewMessage()
    {
        super(4, 0);
    }

    protected void finalize() throws Throwable
    {
        ObjectPath = null;
        ObjectType = null;
    }

    private String ObjectPath = "";
    private String ObjectType = "";
}
