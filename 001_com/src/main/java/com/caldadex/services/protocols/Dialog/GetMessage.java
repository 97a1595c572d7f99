package com.caldadex.services.protocols.Dialog;

/** Clase para mensajes Dialog de obtención de datos en general
 */
public final class GetMessage extends DoMessage
{
    public GetMessage()
    {
        super(7, 0);
    }

    /**
     * Holds the bracketed suffix split off the path, brackets included; for example, "[2]" from
     * "a[2]".
     */
    public void setAttrArg(String ss)
    {
        attrArg = ss;
    }

    public String getAttrArg()
    {
        return attrArg;
    }

    protected void finalize() throws Throwable
    {
        super.finalize();
        attrArg = null;
        return;
    }

    private String attrArg = null;
}
