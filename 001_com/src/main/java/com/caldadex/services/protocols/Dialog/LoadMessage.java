/*
 * Request to load data from a file. It holds only the filename, which the factory reads from the
 * raw buffer together with the error and message codes.
 */
package com.caldadex.services.protocols.Dialog;

import com.caldadex.services.tools.Conversions;

/** Clase para mensajes Dialog de vaciado de datos desde fichero
 */
public final class LoadMessage extends DialogMessage
{
    static int getRawFilenameOffset(char[] buffer)
    {
        // Stored position at offset 12, shifted by 88 - 1; a stored 1 gives index 88.
        return DialogMessage.UNIONS_LENGTH+(Conversions.ntohl(buffer,12))-1;
    }

    protected boolean immediatlyServerAcknowledgement()
    {
        return false;
    }

    public void setFilename(String ss)
    {
        filename=ss;
    }

    public String getFilename()
    {
        return filename;
    }

    protected void finalize() throws Throwable
    {
        super.finalize();
        filename = null;
        return;
    }

    private String filename = null;

    public LoadMessage()
    {
        super(8, 0);
    }
}
