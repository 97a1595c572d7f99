/*
 * Serialises a load answer as the 16-char response header followed by 8 chars whose first 4 hold
 * dialogStatus. The result is 24 chars, with 24 and 20 in the length fields.
 */
package com.caldadex.services.protocols.Dialog;

import com.caldadex.services.tools.Conversions;

/** Respuesta para mensajes Dialog de vaciado de datos desde fichero
 */
public final class LoadResponseMessage extends DialogResponseMessage
{
    protected synchronized char[] getNetworkPresentation()
    {
        char[] ok = new char[8];
        // The last 4 chars of this block are never written and stay zero.
        Conversions.htonl(dialogStatus, ok, 0);
        //
        char[] first16bytes = super.getNetworkPresentation();
        //
        char[] ret2 = new char[ok.length+first16bytes.length];
        //
        System.arraycopy(first16bytes, 0, ret2, 0, first16bytes.length);
        System.arraycopy(ok, 0, ret2, first16bytes.length, ok.length);
        //
        super.setLengthsInRawNetworkPresentation(ret2);
        //
        ok = null;
        first16bytes = null;
        //
        return ret2;
    }

    public int getLoadDialogStatus()
    {
        return dialogStatus;
    }

    public final void setLoadDialogStatus(int i)
    {
    }

    public String toString()
    {
        String str = super.toString();

        // Formatted through the same lookup as the error code.
        str += "\n    DialogStatus=" + DialogClassic.getDLGMessage(dialogStatus);

        return str;
    }

    public LoadResponseMessage()
    {
        super(8, 0);
    }

    public LoadResponseMessage(int initialDialogStatus)
    {
        super(8, 0);
        dialogStatus = initialDialogStatus;
    }

    /**
     * 2 unless the status constructor supplies another value.
     */
    private int dialogStatus = 2;
}
