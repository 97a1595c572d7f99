/*
 * Declares one callback, allowEvents, that switches event acceptance on or off.
 */
package com.caldadex.services.jdlg.controls;

public interface EventFilter

{

    public void allowEvents( boolean bAllow);

    
}
