/*
 * Extends the dialog response with a status code: getNetworkPresentation takes the parent's
 * character frame, appends the status code in network byte order, then has the parent rewrite the
 * length fields over the combined array. toString adds the status text returned by
 * DialogClassic.getDLGMessage. The public constructors use message type 12 with options 0, and the
 * default one leaves the status code at its initial value.
 */
package com.caldadex.services.protocols.Dialog;

import com.caldadex.services.tools.Conversions;

public class StatusResponseMessage extends DialogResponseMessage
{
    //====================================================
    // GENERAL CLASS METHODS
    //====================================================
    protected synchronized char []getNetworkPresentation(){
        // The parent's frame comes first and the status follows it, so a reader finds the status
        // right after the base fields.
        char[] super_presentation = super.getNetworkPresentation();
        // htonl puts the int into network byte order as chars, so the peer reads the same value
        // whatever the local byte order is.
        char[] status_as_network_long = Conversions.htonl(statusCode);
        char[] presentation = new char[super_presentation.length + status_as_network_long.length];

        //concatenate these 2 chunks to one:
        System.arraycopy(super_presentation, 0, presentation, 0,
                super_presentation.length);
        System.arraycopy(status_as_network_long, 0, presentation,
                super_presentation.length, status_as_network_long.length);
        // Lengths are set only after both chunks are joined, because the stored lengths must
        // include the appended status bytes.
        super.setLengthsInRawNetworkPresentation(presentation);

        super_presentation = null;
        status_as_network_long = null;
        return presentation;
    }

    //====================================================
    // GETTERS AND SETTERS
    //====================================================
    public void setStatusCode(int statusCode) {
	    this.statusCode = statusCode;
    }	
    
    public int getStatusCode() {
	    return statusCode;
    }

    //====================================================
    // SERVICE METHODS
    //====================================================
    public String toString(){
        String presentation = super.toString();
        presentation += "\n    StatusCode=" 
            + DialogClassic.getDLGMessage(statusCode);
	return presentation;
    }

    //====================================================
    // CONSTRUCTOR
    //====================================================
    public StatusResponseMessage(int statusCode){
        // Type 12 is used for both public constructors; only this one sets the status code.
        super(12, 0);
        this.statusCode = statusCode;
    }
    protected StatusResponseMessage(int type, int options){
	    super(type, options);
    }
    public StatusResponseMessage(){
	    // Delegates to the protected constructor, so statusCode keeps its field initializer rather
	    // than a caller's value.
	    this(12, 0);
    }
    
    //====================================================
    // PROTECTED CLASS ATTRIBUTES
    //====================================================
    protected int statusCode = 15;
}
