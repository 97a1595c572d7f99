/*
 * Turns raw Dialog buffers into message objects. Each parser creates the matching message class,
 * asks that class's static helpers for the offsets or values it needs, reads strings with
 * Conversions.getACString and fills the object through its setters. Paths are lowercased for new,
 * delete, set, get, draw and do messages but kept as sent for help messages, while filenames,
 * titles and attribute arguments keep their case. createGetResponseMessage,
 * createDoResponseMessage and createStatusResponseMessage only wrap constructors that take an
 * initial status.
 */
package com.caldadex.services.protocols.Dialog;

import com.caldadex.services.tools.Conversions;

/**
 * Factoría de mensajes.<br>
 * Implementa una serie de métodos de extración para todo tipo de mensaje distinatos
 * <br>La idea básicamente es pasarle un buffer con formato Dialog lleno con un mensaje del tipo X
 * y que éste lo devuelva en forma de objeto Java que cuelgue de DialogMessage.
 */
public class MessageFactory
{
    public MessageFactory()
    {}

    public DialogMessage createVoidMessage(char[] rawMessage)
    {
        return null;
    }

    public DialogMessage createStartupMessage(char[] rawMessage)
    {
        return null;
    }

    public StopMessage createStopMessage(char[] rawMessage)
    {
        return new StopMessage();
    }

    public DialogMessage createDebugMessage(char[] rawMessage)
    {
        return null;
    }

    public NewMessage createNewMessage(char[] rawMessage)
    {
        NewMessage nm = new NewMessage();

        // Path and type come from two separate stored positions, at offsets 12 and 16, and both
        // are lowercased.
        String path = Conversions.getACString(rawMessage, NewMessage.getRawMessagesObjectPathOffset(rawMessage));
        String type = Conversions.getACString(rawMessage, NewMessage.getRawMessagesObjectTypeOffset(rawMessage));

        nm.setObjectPath(path.toLowerCase());
        nm.setObjectType(type.toLowerCase());

        path = null;
        type = null;

        return nm;
    }

    public DeleteMessage createDeleteMessage(char[] rawMessage)
    {
        DeleteMessage dmsg = new DeleteMessage();
        String str = Conversions.getACString(rawMessage, DeleteMessage.getRawMessagesPathOffset(rawMessage));
        dmsg.setPath(str.toLowerCase());
        return dmsg;
    }

    public SetMessage createSetMessage(char[] rawMessage)
    {
        SetMessage smsg = new SetMessage();
        String freepath = Conversions.getACString(rawMessage, SetMessage.getRawMessagesObjectPathOffset(rawMessage));
        // Si la ruta lleva argumento de atributo entre corchetes, se separa
        if (freepath.indexOf('[')==-1)
        {
            smsg.setPath(freepath.toLowerCase());
        }
        else
        {
            // Example: a raw path "Obj.Attr[2]" gives path "obj.attr" and attribute argument
            // "[2]", which keeps its bracket and case; only the first '[' counts.
            int pos = freepath.indexOf('[');
            smsg.setPath(freepath.substring(0,pos).toLowerCase());
            smsg.setAttrArg(freepath.substring(pos));
        }
        // The value type at offset 16 decides how the 4 chars at offset 20 are read.
        int vtype = Conversions.ntohl(rawMessage, SetMessage.VALUE_TYPE_OFFSET);
        smsg.setValuesType(vtype);
        //
        int intValueOrStringOffset = Conversions.ntohl(rawMessage, SetMessage.VALUES_VALUE_OFFSET);
        if (vtype == DialogClassic.DMDRV_vtINT)
        {
            // For integers, the slot at offset 20 holds the value itself.
            smsg.setValueInt(intValueOrStringOffset);
        }
        else if (vtype == DialogClassic.DMDRV_vtSTRING)
        {
            // For strings, the slot holds a stored position that becomes an index as position + 88
            // - 1, so 5 gives 92. Any other type leaves the value unset.
            String str = Conversions.getACString(rawMessage, SetMessage.getRawMessagesValueStringOffset(intValueOrStringOffset));
            smsg.setValueString(str);
        }

        return smsg;

    }

    public GetMessage createGetMessage(char[] rawMessage)
    {
        GetMessage gmsg = new GetMessage();
        String freepath = Conversions.getACString(rawMessage, GetMessage.getRawMessagesPathOffset(rawMessage));
        // Si la ruta lleva argumento de atributo entre corchetes, se separa
        if (freepath.indexOf('[')==-1)
        {
            gmsg.setPath(freepath.toLowerCase());
        }
        else
        {
            // Same split as in createSetMessage.
            int pos = freepath.indexOf('[');
            gmsg.setPath(freepath.substring(0,pos).toLowerCase());
            gmsg.setAttrArg(freepath.substring(pos));
        }
        return gmsg;
    }

    public GetResponseMessage createGetResponseMessage(int initialStatus)
    {
        return new GetResponseMessage(initialStatus);
    }

    public LoadMessage createLoadMessage(char[] rawMessage)
    {
        LoadMessage lmsg = new LoadMessage();
        // Error and message codes are taken from offsets 4 and 8 of the buffer, replacing the
        // constructor's defaults.
        lmsg.setErrorCode(Conversions.ntohl(rawMessage, 4));
        lmsg.setMessageCode(Conversions.ntohl(rawMessage, 8));
        lmsg.setFilename(Conversions.getACString(rawMessage, LoadMessage.getRawFilenameOffset(rawMessage)));
        return lmsg;
    }

    public LoadResponseMessage createLoadResponseMessage()
    {
        LoadResponseMessage lrmsg = new LoadResponseMessage();
        // Overrides the message code set by the LoadResponseMessage constructor.
        lrmsg.setMessageCode(DialogClassic.DMDRV_LOAD);
        return lrmsg;
    }

    public DrawMessage createDrawMessage(char[] rawMessage)
    {
        DrawMessage dmsg = new DrawMessage();
        dmsg.setPath(Conversions.getACString(rawMessage, DrawMessage.getRawMessagesPathOffset(rawMessage)).toLowerCase());
        return dmsg;
    }

    public DoMessage createDoMessage(char[] rawMessage)
    {
        DoMessage dmsg = new DoMessage();
        dmsg.setPath(Conversions.getACString(rawMessage, DoMessage.getRawMessagesPathOffset(rawMessage)).toLowerCase());
        return dmsg;
    }

    public DoResponseMessage createDoResponseMessage(int initialStatus)
    {
        return new DoResponseMessage(initialStatus);
    }

    public DialogMessage createCallMessage(char[] rawMessage)
    {
        return null;
    }

    public StatusResponseMessage createStatusResponseMessage(int initialStatus)
    {
        return new StatusResponseMessage(initialStatus);
    }

    public PopupBoxMessage createPopupMessage(char[] rawMessage)
    {
        PopupBoxMessage pmsg = new PopupBoxMessage();
        //
        pmsg.setXPos(PopupBoxMessage.getRawMessagesXPos(rawMessage));
        pmsg.setYPos(PopupBoxMessage.getRawMessagesYPos(rawMessage));
        //
        pmsg.setTitle(PopupBoxMessage.getRawMessagesTitle(rawMessage));
        pmsg.setDefaultButton(PopupBoxMessage.getRawMessagesDefaultButton(rawMessage));
        //
        pmsg.setBodyTextLines(PopupBoxMessage.getRawMessagesBodyTextLines(rawMessage));
        pmsg.setButtonsTexts(PopupBoxMessage.getRawMessagesButtonsTexts(rawMessage));
        //
        return pmsg;
    }

    public DialogMessage createRuleMessage(char[] rawMessage)
    {
        return null;
    }

    public DialogMessage createFuncMessage(char[] rawMessage)
    {
        return null;
    }

    public AsyncMessage createAsyncMessage(char[] rawMessage)
    {
        AsyncMessage msg = new AsyncMessage();
        msg.setMode(AsyncMessage.getRawMessagesMode(rawMessage));
        return msg;
    }

    public HelpMessage createHelpMessage(char[] rawMessage)
    {
        HelpMessage hmsg = new HelpMessage();
        hmsg.setPath(Conversions.getACString(rawMessage, HelpMessage.getRawMessagesPathOffset(rawMessage)));
        return hmsg;
    }
}
