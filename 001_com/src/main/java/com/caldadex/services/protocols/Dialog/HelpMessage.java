package com.caldadex.services.protocols.Dialog;

/** Clase para mensajes Dialog de ayuda sobre rutas
 */
public class HelpMessage extends DoMessage
{
    public HelpMessage()
    {
        super(17, 0);
    }
}
