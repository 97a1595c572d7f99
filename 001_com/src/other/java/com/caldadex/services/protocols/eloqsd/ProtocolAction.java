/*
 * Base for the eloqsd request steps: each subclass builds a frame, sends it through conn, receives
 * the reply and parses it. handleStatus decodes the 16-bit status at the start of a reply. For a
 * warning or error it stores the message text and type, calls conn.setContinue(false) and traces
 * the message, then returns false. An unknown code is only traced and returns false without
 * changing any stored state.
 */
package com.caldadex.services.protocols.eloqsd;

import com.caldadex.services.tools.pkg;

abstract class ProtocolAction
{
    abstract void sendRequest();
    abstract byte[] getNetworkPresentation();
    abstract void receiveRequest();
    abstract void setFromNetworkPresentation(final byte[] fragment);
    
    //constants for handlStatus implementation
    public static final int REPLY_STAT_OK  = 0x0000; //success
    public static final int REPLY_STAT_MSG = 0x0001; //warning
    public static final int REPLY_STAT_ERR = 0x0002; //fatal error
    
    /**
     * These values differ from the reply codes: REPLY_STAT_MSG (1) becomes MSG_TYPE_WARNING (2),
     * and REPLY_STAT_ERR (2) becomes MSG_TYPE_ERROR (1).
     */
    public static final int MSG_TYPE_OK = 0;
    public static final int MSG_TYPE_ERROR = 1;
    public static final int MSG_TYPE_WARNING = 2;
    
    protected boolean handleStatus(final byte[] fragment)
    {
        // The status is the first 16-bit value of every reply fragment.
        int reply_stat = Conversions.createIntFromInt16(fragment, 0);
        
        switch(reply_stat)
        {
            case REPLY_STAT_OK:
                // OK does not reset messageType or the messages, so a failure recorded earlier on
                // the same object stays visible.
                return true;
            case REPLY_STAT_MSG:
                messageType = ProtocolAction.MSG_TYPE_WARNING;
                // The message text starts right after the 2-byte status.
                warningMessage = Conversions.createString(fragment, 2);
                conn.setContinue(false);
                pkg.getTracer().write(this, "setFromNetworkPresentation", warningMessage);
                return false;
            case REPLY_STAT_ERR:
                messageType = ProtocolAction.MSG_TYPE_ERROR;
                errorMessage = Conversions.createString(fragment, 2);
                conn.setContinue(false);
                pkg.getTracer().write(this, "setFromNetworkPresentation", errorMessage);
                return false;
            // No stop request here, so the connection's continue flag stays as it was.
            default:
                pkg.getTracer().write(this, "setFromNetworkPresentation", "Unknown return code: " + reply_stat);
                return false;
        }
    }
    
    //getter
    int getReturnCode() { return messageType; }
    String getErrorMessage() { return errorMessage; }
    String getWarningMessage() { return warningMessage; }
    
    //constructor
    public ProtocolAction(eloqsd conn)
    {
        this.conn = conn;
    }
    
    protected void finalize() throws Throwable
    {
        super.finalize();
        conn = null;
        errorMessage = null;
        warningMessage = null;
    }
    
    //class attributes
    protected eloqsd conn = null;
    
    protected String errorMessage = "";
    protected String warningMessage = "";
    /**
     * Starts at MSG_TYPE_OK and changes only on a warning or error status.
     */
    protected int messageType = 0;
}
