package com.caldadex.services.protocols.Dialog;

/** Clase para mensajes Dialog de dibujado de contenido
 */
public final class DrawMessage extends DoMessage
{
    /**
     * Reuses DoMessage's path handling; only the message code, 9, differs.
     */
    public DrawMessage()
    {
        super(9, 0);
    }
}
