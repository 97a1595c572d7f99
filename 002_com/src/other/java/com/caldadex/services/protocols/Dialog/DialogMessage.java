/*
 * Base for decoded dialog requests. It holds an error code, a message code and an async flag that
 * starts true. Its static helpers read the error code and the message code from a raw buffer
 * before a subtype is built.
 */
package com.caldadex.services.protocols.Dialog;

import com.caldadex.services.tools.Conversions;

public class DialogMessage {
    public static final int UNIONS_LENGTH = 88;
    public static final int GLOBAL_HEADER_LENGTH = 4;
    private int errorCode = 0;
    private int messageCode = 0;
    private boolean async = true;

    /**
     * Reads the int at offset 4 of the raw frame through Conversions.ntohl; DialogClassic rejects
     * the frame when this value is not 0.
     */
    protected static final int getRawMessagesErrorCode(byte[] raw_message) {
        return Conversions.ntohl(raw_message,4);
    }

    /**
     * Reads the int at offset 8; DialogClassic.parseRawMessage switches on this value.
     */
    protected static final int getRawMessagesMessageCode(byte[] raw_message) {
        return Conversions.ntohl(raw_message,8);
    }

    public final void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public final int getErrorCode() {
        return this.errorCode;
    }

    public final void setMessageCode(int messageCode) {
        this.messageCode = messageCode;
    }

    public final int getMessageCode() {
        return this.messageCode;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    public boolean isAsync() {
        return this.async;
    }

    public boolean getAsync() {
        return this.async;
    }

    /**
     * Code names come from DialogClassic's maps, so unknown codes print as null.
     */
    public String toString() {
        String result = "";
        result += ( "  ErrorCode=" + DialogClassic.getDLGMessage(this.errorCode) );
        result += ( "\n    MessageCode=" + DialogClassic.getDMDRVMessage(this.messageCode) );
        return result;
    }

    public DialogMessage(int messageCode,int errorCode) {
        this.messageCode = messageCode;
        this.errorCode = errorCode;
    }

    /**
     * Uses -1 for both codes, which has no name in either map.
     */
    public DialogMessage() {
        this(-1,-1);
    }
}
