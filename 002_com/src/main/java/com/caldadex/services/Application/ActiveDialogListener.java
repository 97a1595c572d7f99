/*
 * Callback that ActiveDialogList invokes after its session-window list changes.
 */
package com.caldadex.services.Application;

public interface ActiveDialogListener {

  public void update ();
}
