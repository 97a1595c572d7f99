/*
 * Do-style request with message code 7 and error code 0.
 */
package com.caldadex.services.protocols.Dialog;

public class GetMessage extends DoMessage {
    public GetMessage() {
        super(7,0);
    }
}
