/*
 * Builds the common response header: a 16-char buffer with the error code at offset 8 and the
 * message code at offset 12, leaving offsets 0 and 4 for the length fields.
 */
package com.caldadex.services.protocols.Dialog;

import com.caldadex.services.tools.Conversions;

/** Clase de la que heredan todas las respuestas de mensajes con formato Dialog
 */
public class DialogResponseMessage extends DialogMessage
{
    protected synchronized char[] getNetworkPresentation()
    {
        final int HEADER_SEG_SIZE = 16;
        char[] ret = new char[HEADER_SEG_SIZE];
        Conversions.htonl(getErrorCode(),ret,0+8);
        Conversions.htonl(getMessageCode(),ret,0+12);
        return ret;
    }

    protected void setLengthsInRawNetworkPresentation(char[] ret)
    {
        // For a 24-char buffer this writes 24 at offset 0 and 20 at offset 4, so it must run once
        // the buffer has its final size.
        Conversions.htonl(ret.length, ret, 0);
        Conversions.htonl(ret.length-4, ret, 4);
    }

    public DialogResponseMessage(int initialMessageCode,int initialErrorCode)
    {
        super(initialMessageCode,initialErrorCode);
    }

    public DialogResponseMessage()
    {
        super(-1,-1);
    }
}
