/*
 * Serialises the answer to a get request, whose value is either an integer or a string held in a
 * ValueType. Both branches take the parent's status header, allocate a larger buffer and write a
 * union tag and the value after the header. They then copy the header to the start and set the
 * length fields last.
 */
package com.caldadex.services.protocols.Dialog;

import com.caldadex.services.tools.Conversions;

/** Respuesta para un mensaje Dialog de get
 */
public final class GetResponseMessage extends StatusResponseMessage
{
    protected synchronized char[] getNetworkPresentation()
    {
        char[] ret = null;
        char[] first20bytes = null;

        if (isValueAnInt() == true)
        {
            // Tengo que coger primero STATUS+NOTHING
            first20bytes = super.getNetworkPresentation();
            // y ahora me construyo el SUCCESSUNION detrás
            ret = new char[first20bytes.length + 8];
            // Integer union: tag 1 right after the header, then the value in the next 4 chars.
            Conversions.htonl(1, ret, first20bytes.length);
            Conversions.htonl(getValueInt(), ret, first20bytes.length+4);
        }
        else
        {
            // Miro el string
            String x = getValueString();
            int s = 0;
            //
            if (x != null)
            {
                // One extra char is reserved beyond the text. An 8074-char value gives s = 8075
                // and is sent; an 8075-char value gives 8076 and is dropped.
                s = x.length() + 1;
                //
                if ( s > 8075  )
                {
                	// En cuyo caso machaco el estado, pongo "DEMASIADO LARGA" y lo mando sin valor
                    super.setStatusCode(36);
                    s = 0;
                    x = null;
                }
            }
            // Tengo que coger primero STATUS+NOTHING
            first20bytes = super.getNetworkPresentation();
            // Buffer completo con sitio para el valor
            ret = new char[first20bytes.length + 8 + DialogMessage.UNIONS_LENGTH+4 + 1 + s];
            // construyo el valorcillo
            Conversions.htonl(2, ret, first20bytes.length);
            Conversions.htonl(1, ret, first20bytes.length+4);
            if (x!=null)
            {
                char[] str = Conversions.createACString(x);
                // The string goes at fixed index 92 whatever the header length; a null value
                // leaves that area zero.
                System.arraycopy(str, 0, ret, DialogMessage.UNIONS_LENGTH+4 , str.length);
            }
        }
        //
        // Copio la cabecera al principio
        System.arraycopy(first20bytes, 0, ret, 0, first20bytes.length);
        //
        // Actualizo los parametrillos
        super.setLengthsInRawNetworkPresentation(ret);
        //
        first20bytes = null;
        //
        return ret;
    }

    public boolean isValueAnInt()
    {
        return value.isInt();
    }

    public void setValuesType(int type)
    {
        value.setType(type);
    }

    public void setValueInt(int i)
    {
        value.setInt(i);
    }

    public int getValueInt()
    {
        // Any exception from the ValueType read is swallowed and reported as 0.
        try
        {
            return value.getInt();
        }
        catch (Exception ex)
        {}
        return 0;
    }

    public void setValueString(String ss)
    {
        value.setString(ss);
    }

    public String getValueString()
    {
        // Likewise falls back to an empty string.
        try
        {
            return value.getString();
        }
        catch (Exception ex)
        {}
        return "";
    }

    public String toString()
    {
        String str = super.toString();
        str += "\n    Value=" + value.toString();
        return str;
    }

    public GetResponseMessage(int initialStatusCode)
    {
        super(7, 0);
        setStatusCode(initialStatusCode);
        value = new ValueType();
    }

    /**
     * After this call value is null, so isValueAnInt, the setters, toString and
     * getNetworkPresentation throw NullPointerException, while the two getters fall back to 0 and
     * an empty string.
     */
    public void finalization()
    {
        value = null;
    }

    private ValueType value = null;
}
