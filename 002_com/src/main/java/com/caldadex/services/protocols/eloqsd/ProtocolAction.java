package com.caldadex.services.protocols.eloqsd;

import com.caldadex.services.tools.Conversions;
import com.caldadex.services.tools.Strings;

import java.nio.charset.Charset;

/** Top-level class to handle the different requests of the protocol.

@see eloqsd

*/
abstract class ProtocolAction
{

    /** Send the request to eloqsd. The request needs known attributes e.g. the challenge in case of AuthorizeRequest.
    */
    abstract void sendRequest();

    abstract byte[] getNetworkPresentation();

    /** Received Bytes have to be converted into a network presentation and finally into the object fields.
    */
    abstract void receiveRequest();

    /** Converts the received data into the object fields.
    */
    abstract void setFromNetworkPresentation(byte[] data);


    /** Check if the correct response was received. It checks the first information which always is the return information (status).
    *
    *  @param data a byte array with a set of received bytes from eloqsd.
    *  @return <code>true</code> if the status is <code>0</code>, i.e. request was successful, <code>false</code> otherwise or if <code>data==null</code> or <code>data.length==0</code>. All unknown status values are returned with <code>false</code>.
    */
    protected boolean handleStatus(byte[] data)
    {
        // A reply starts with a 16-bit status. For status 1 or 2 the message text follows from
        // byte 2.
        if (data != null && data.length != 0) {
            switch (Conversions.createIntFromInt16(data, 0)) {
            case REPLY_STAT_MSG:
            	messageType = MSG_TYPE_WARNING;
            	warningMessage = Conversions.createString(data, 2, cs_latin1);
            	// Any warning or error tells the connection not to continue.
            	conn.setContinue(false);
            	return false;
            case REPLY_STAT_ERR: {
            		messageType = MSG_TYPE_ERROR;
            		errorMessage = Conversions.createString(data, 2, cs_latin1);
            		conn.setContinue(false);
            		return false;
	            	}
            case REPLY_STAT_OK:
                return true;
            // An unknown status returns false but leaves messageType and both messages unchanged.
            default:  break;
            }
        }else {
        	// A null or empty reply is reported as a reset connection.
        	messageType = MSG_TYPE_ERROR;
            errorMessage = Strings.get("message.text.failedtostart");
            errorMessage += Strings.get("message.text.connectionreset");
            conn.setContinue(false);
        }

        return false;
    }


    /**
     * Returns a MSG_TYPE_* value, not the raw status. REPLY_STAT_MSG (1) maps to MSG_TYPE_WARNING
     * (2) and REPLY_STAT_ERR (2) maps to MSG_TYPE_ERROR (1).
     */
    int getReturnCode()
    {
        return messageType;
    }

    String getErrorMessage()
    {
        return errorMessage;
    }

    String getWarningMessage()
    {
        return warningMessage;
    }


    /** The constructor's only attribute is a reference to the "parent" eloqsd object
    */
    public ProtocolAction(eloqsd conn)
    {
        this.conn = conn;
    }

    protected void finalize() throws Throwable
    {
        super.finalize();
        conn = null;
    }

	/* Constants needed for interaction with eloquencesd */

    public static final int REPLY_STAT_OK  =  0;
    public static final int REPLY_STAT_MSG  =  1;
    public static final int REPLY_STAT_ERR  =  2;

    public static final int MSG_TYPE_OK      = 0;
    public static final int MSG_TYPE_ERROR   = 1;
    public static final int MSG_TYPE_WARNING = 2;


    /* Attributes */
    protected eloqsd conn = null;
    protected String errorMessage = "";
    protected String warningMessage = "";

    /**
     * Nothing here resets this to MSG_TYPE_OK, so an instance keeps its last warning or error
     * type.
     */
    private int messageType  = MSG_TYPE_OK;

    /**
     * Encodes as UTF-8, which gives the same bytes as ASCII for 7-bit text such as the magic
     * string and hex digits.
     */
    protected final Charset cs_ascii  = Charset.forName("UTF-8");
    protected final Charset cs_latin1 = Charset.forName("ISO-8859-1");
}
