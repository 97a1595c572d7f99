/*
 * Carries a popup box request: position, title, body text lines, button labels and the default
 * button. The static helpers read each of these from a raw buffer, integers directly at fixed
 * offsets and strings through stored positions shifted by 88 - 1, and the factory copies them into
 * an instance through the setters. toString prints each line and button, or None when an array is
 * unset.
 */
package com.caldadex.services.protocols.Dialog;

import com.caldadex.services.tools.Conversions;

import java.util.StringTokenizer;

/** Clase para mensajes Dialog de visualización de cajas de mensajes
 */
public final class PopupBoxMessage extends DialogMessage
{
    public static final int XPOS_OFFSET = 24;
    public static final int YPOS_OFFSET = XPOS_OFFSET+4;
    /**
     * Offsets 24 to 44 are consecutive 4-char slots: X, Y, title position, body position, button
     * count, then the first button position.
     */
    public static final int TITLE_OFFSET = YPOS_OFFSET+4;
    public static final int BODY_TEXT_OFFSET = TITLE_OFFSET+4;
    public static final int BUTTON_COUNT_OFFSET = BODY_TEXT_OFFSET+4;
    public static final int BUTTONS_TEXTS_OFFSET = BUTTON_COUNT_OFFSET+4;
    /**
     * The default button is read at its own fixed offset, not derived from the slots above.
     */
    public static final int DEFAULT_BUTTON_OFFSET = 64;

    public static final int getRawMessagesXPos(char[] buffer)
    {
        return (Conversions.ntohl(buffer,XPOS_OFFSET));
    }

    public static final int getRawMessagesYPos(char[] buffer)
    {
        return (Conversions.ntohl(buffer,YPOS_OFFSET));
    }

    public static final String getRawMessagesTitle(char[] buffer)
    {
        return (Conversions.getACString(buffer, DialogMessage.UNIONS_LENGTH+(Conversions.ntohl(buffer, TITLE_OFFSET))-1));
    }

    public static final int getRawMessagesDefaultButton(char[] buffer)
    {
        return (Conversions.ntohl(buffer,DEFAULT_BUTTON_OFFSET));
    }

    public static final String[] getRawMessagesButtonsTexts(char[] buffer)
    {
        String[] ret;
        int nbutos = Conversions.ntohl(buffer,BUTTON_COUNT_OFFSET);
        // Rejects a negative count, and any count whose 4-char position slots from offset 44 would
        // run past the buffer; a 100-char buffer allows at most (100 - 44) / 4 = 14 buttons.
        if (nbutos < 0 || nbutos > (buffer.length - BUTTONS_TEXTS_OFFSET) / 4)
        {
            throw new IllegalArgumentException("Invalid button count: " + nbutos);
        }
        ret = new String[nbutos];
        int off = 0;
        int off2 = 0;
        for (int i = 0; i < nbutos; i++)
        {
            // Button i's position slot is at 44 + 4i, e.g. index 52 for the third button, and the
            // stored position is then shifted by 88 - 1.
            off = BUTTONS_TEXTS_OFFSET+ i*4;
            off2 = Conversions.ntohl(buffer,off);
            off2 = DialogMessage.UNIONS_LENGTH+off2-1;
            ret[i] = Conversions.getACString(buffer, off2);
        }
        return ret;
    }

    public static final String[] getRawMessagesBodyTextLines(char[] buffer)
    {
        int start = DialogMessage.UNIONS_LENGTH+Conversions.ntohl(buffer,BODY_TEXT_OFFSET)-1;
        String content = Conversions.getACString(buffer, start);
        //
        StringTokenizer st = new StringTokenizer(content,"\n");
        // The first pass only counts tokens to size the array; a second tokenizer then fills it.
        String[] ret = new String[st.countTokens()];
        st = null;
        //
        int i = 0;
        st = new StringTokenizer(content,"\n");
        while (st.hasMoreTokens())
            ret[i++] = st.nextToken();
        //
        return ret;
    }

    public void setXPos(int i)
    {
        xPos = i;
    }

    public int getXPos()
    {
        return xPos;
    }

    public void setYPos(int i)
    {
        yPos = i;
    }

    public int getYPos()
    {
        return yPos;
    }

    public void setTitle(String str)
    {
        title = str;
    }

    public String getTitle()
    {
        return title;
    }

    public void setDefaultButton(int i)
    {
        defaultButton = i;
    }

    public int getDefaultButton()
    {
        return defaultButton;
    }

    public void setButtonsTexts(String[] ss)
    {
        buttonsTexts = ss;
    }

    public String[] getButtonsTexts()
    {
        return buttonsTexts;
    }

    public void setBodyTextLines(String[] ss)
    {
        bodyTextLines = ss;
    }

    public String[] getBodyTextLines()
    {
        return bodyTextLines;
    }

    public String toString()
    {
        String ss = super.toString();

        ss += "\n    X=" + xPos;
        ss += "\n    Y=" + yPos;
        ss += "\n    Title=" + title;

        ss += "\n    BodyTextList:";
        if (bodyTextLines != null)
        {
            for (int i = 0; i < bodyTextLines.length; i++)
            {
                ss += "\n      Line=" + bodyTextLines[i];
            }
        }
        else
        {
            ss += "\n      None";
        }
        ss += "\n    ButtonList:";
        if (buttonsTexts != null)
        {
            for (int i = 0; i < buttonsTexts.length; i++)
            {
                ss += "\n      Button=" + buttonsTexts[i];
            }
        }
        else
        {
            ss += "\n      None";
        }
        ss += "\n    DefaultButton=" + defaultButton;
        return ss;
    }

    public PopupBoxMessage()
    {
        super(13, 0);
    }

    protected void finalize() throws Throwable
    {
        title = null;
        if (bodyTextLines != null)
        {
            for (int i = 0; i < bodyTextLines.length; i++)
                bodyTextLines[i] = null;
            bodyTextLines = null;
        }
        if (buttonsTexts != null)
        {
            for (int i = 0; i < buttonsTexts.length; i++)
                buttonsTexts[i] = null;
            buttonsTexts = null;
        }
    }

    /**
     * Until set, both positions are -1, the title is empty, the arrays are null and the default
     * button is 0.
     */
    protected int xPos = -1;
    protected int yPos = -1;
    protected String title = "";
    protected String[] bodyTextLines = null;
    protected String[] buttonsTexts = null;
    protected int defaultButton = 0;

}
