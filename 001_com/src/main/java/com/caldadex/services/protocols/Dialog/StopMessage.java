/*
 * Dialog message that adds no fields of its own, sent as type 2 with options 0.
 */
package com.caldadex.services.protocols.Dialog;

public class StopMessage extends DialogMessage
{
    //====================================================
    // CONSTRUCTOR
    //====================================================
    public StopMessage() {
	    super(2,0);
    }

}
