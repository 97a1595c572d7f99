/*
 * Serialises a response that carries a rule value and a path. The parent's status header is copied
 * to the start of a new buffer, the rule and a constant 1 are written at offsets 20 and 24, the
 * path chars follow from index 92, and the length fields are set last.
 */
package com.caldadex.services.protocols.Dialog;

import com.caldadex.services.tools.Conversions;

/** Respuesta de un mensaje Dialog de invocación o acceso a atributos
 */
public final class DoResponseMessage extends StatusResponseMessage
{
    protected static final int RULE_OFFSET = 20;
    protected static final int PATH_OFFSET = 24;

    protected synchronized char[] getNetworkPresentation()
    {
        // Creo primero la parte STATUS+nada
        char[] firstBytes = super.getNetworkPresentation();
        // Buffer completo: cabecera, uniones y la ruta al final
        char[] ret = new char[DialogMessage.UNIONS_LENGTH + 4 + path.length()+1];
        System.arraycopy(firstBytes, 0, ret, 0, firstBytes.length);
        Conversions.htonl(state, ret, RULE_OFFSET);
        Conversions.htonl(1, ret, PATH_OFFSET);
        System.arraycopy(path.toCharArray(), 0, ret, DialogMessage.UNIONS_LENGTH + 4, path.toCharArray().length);
        // Actualizo los tamaños
        super.setLengthsInRawNetworkPresentation(ret);
        firstBytes = null;
        return ret;
    }

    public void setRule(int i)
    {
        state = i;
    }

    public int getRule()
    {
        return state;
    }

    public void setPath(String sss)
    {
        path = sss;
    }

    public String getPath()
    {
        return path;
    }

    public String toString()
    {
        String str = super.toString();

        str += "\n    Path: "+path;
        str += "\n    Rule: "+state;

        return str;
    }

    public DoResponseMessage()
    {
        super(10, 0);
    }

    public DoResponseMessage(int initialStatusCode)
    {
        this();
        setStatusCode(initialStatusCode);
    }

    protected void finalize() throws Throwable
    {
        path = null;
        return;
    }

    private int state = -1;
    private String path = null;
}
