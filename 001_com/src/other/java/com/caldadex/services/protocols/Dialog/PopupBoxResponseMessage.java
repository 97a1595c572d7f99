/*
 * Serialises the answer to a popup box: the 16-char response header followed by the status and the
 * selected button, each as a 32-bit value. They sit at offsets 16 and 20, matching the public
 * constants, and 24 and 20 are written in the length fields.
 */
package com.caldadex.services.protocols.Dialog;

import com.caldadex.services.tools.Conversions;

/** Respuesta de mensajes Dialog para visualización de cajas de mensaje
 */
public final class PopupBoxResponseMessage extends DialogResponseMessage
{
    public static final int STATUS_OFFSET = 16;
    public static final int SELECTED_BUTTON_OFFSET = 20;

    protected char[] getNetworkPresentation()
    {
        char[] first16bytes = super.getNetworkPresentation();
        char[] second8bytes = new char[8];
        //
        char[] ret2 = new char[first16bytes.length+second8bytes.length];
        //
        Conversions.htonl(status, second8bytes, 0);
        Conversions.htonl(selectedButton, second8bytes, 4);
        //
        System.arraycopy(first16bytes, 0, ret2, 0, first16bytes.length);
        // Header first, then the 8-char block, so the length fields written next cover both.
        System.arraycopy(second8bytes, 0, ret2, first16bytes.length, second8bytes.length);
        //
        super.setLengthsInRawNetworkPresentation(ret2);
        //
        first16bytes = null;
        second8bytes = null;
        //
        return ret2;
    }

    public void setStatus(int i)
    {
        status = i;
    }

    public int getStatus()
    {
        return status;
    }

    public void setSelectedButton(int i)
    {
        selectedButton = i;
    }

    public int getSelectedButton()
    {
        return selectedButton;
    }

    public String toString()
    {
        String str = super.toString();
        str += "\n    Status=" + status;
        str += "\n    SelectedButtonNo=" + selectedButton;
        return str;
    }

    public PopupBoxResponseMessage()
    {
        super(13, 0);
    }

    /**
     * Sent as is when never set: status 15, selected button -1.
     */
    protected int status = 15;
    protected int selectedButton = -1;
}
