/*
 * Base of all Dialog message classes: it stores an error code, a message code and an async flag,
 * and its static readers pull the error code and message code out of a raw buffer as 32-bit
 * network-order values at offsets 4 and 8. Subclasses pass their own message code to the
 * two-argument constructor.
 */
package com.caldadex.services.protocols.Dialog;

import com.caldadex.services.tools.Conversions;

/**
 * Clase de la que heredan todas las clases de mensajes con formato Dialog
 * <br><br>Implementa constantes y funciones comunes a todos los mensajes
 */
public class DialogMessage
{
    public static final int GLOBAL_HEADER_LENGTH = 4;
    /**
     * Shift applied, as position + 88 - 1, by the subclass offset helpers to string positions
     * stored in raw buffers.
     */
    public static final int UNIONS_LENGTH = 88;

    protected static final int getRawMessagesErrorCode(char[] buffer)
    {
        return Conversions.ntohl(buffer,4);
    }

    protected static final int getRawMessagesMessageCode(char[] buffer)
    {
        return Conversions.ntohl(buffer, 8);
    }

    public final void setErrorCode(int ec)
    {
        errorCode = ec;
    }

    public final int getErrorCode()
    {
        return errorCode;
    }

    public final void setMessageCode(int mc)
    {
        messageCode = mc;
    }

    public final int getMessageCode()
    {
        return messageCode;
    }

    public void setAsync(boolean ir)
    {
        async = ir;
    }

    public boolean isAsync()
    {
        return async;
    }

    /**
     * Returns the same flag as isAsync.
     */
    public boolean getAsync()
    {
        return async;
    }

    public String toString()
    {
        String ss = "";

        ss += "  ErrorCode=" + DialogClassic.getDLGMessage(errorCode);
        ss += "\n    MessageCode=" + DialogClassic.getDMDRVMessage(messageCode);

        return ss;
    }

    private int errorCode = 0;
    private int messageCode = 0;
    private boolean async = true;

    public DialogMessage(int initialMessageCode, int initialErrorCode)
    {
        messageCode = initialMessageCode;
        errorCode = initialErrorCode;
    }

    public DialogMessage()
    {
        // Without arguments both codes start at -1.
        this(-1, -1);
    }
}
