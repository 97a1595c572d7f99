/*
 * Base request for messages that carry a single path, which the factory reads from the raw buffer
 * and stores as a string.
 */
package com.caldadex.services.protocols.Dialog;

import com.caldadex.services.tools.Conversions;

/** Clase base para mensajes Dialog de invocación o acceso a atributos
 */
public class DoMessage extends DialogMessage
{
    protected static final int PATH_OFFSET = 12;

    protected static int getRawMessagesPathOffset(char[] buffer)
    {
        // The 32-bit value at offset 12 is a position shifted by 88 - 1: a stored 1 gives index
        // 88, a stored 10 gives index 97.
        return DialogMessage.UNIONS_LENGTH+(Conversions.ntohl(buffer,PATH_OFFSET))-1;
    }

    public void setPath(String ss)
    {
        path = ss;
    }

    public String getPath()
    {
        return path;
    }

    public String toString()
    {
        String ss = super.toString();
        ss += "\n    Path=" + path;
        return ss;
    }

    public DoMessage()
    {
        super(10, 0);
    }

    protected DoMessage(int initialMessageCode,int initialErrorCode)
    {
        super(initialMessageCode,initialErrorCode);
    }

    protected void finalize() throws Throwable
    {
        path = null;
        return;
    }

    private String path = null;
}
