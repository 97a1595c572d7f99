package com.caldadex.services.sessions;

import com.caldadex.services.protocols.Dialog.DialogClassic;

/**
This class extends thread and adds a dialog attribute. The dialog attribute
must be a DialogClassic object.
*/
/**
@see com.caldadex.services.protocols.Dialog.DialogClassic
*/
public class PSessionThread extends Thread {
  protected DialogClassic dialog=null;

  /**
  Constructor for class.
  @param group thread group
  @param target runnable, must be a DialogClassic object
  @param name thread name
  */
  public PSessionThread(ThreadGroup group, Runnable target,
    String name) {
    super(group,target,name);
    // The cast fails with ClassCastException when the target is not a DialogClassic, so a wrong
    // target fails at construction rather than later when interruptSession is called.
    dialog=(DialogClassic)target;
  }

  /**
   * Delegates to the dialog; a NullPointerException follows if called after finalize has cleared
   * it.
   */
  public void interruptSession() throws Throwable {
    dialog.interruptSession();
  }

  protected void finalize() throws Throwable {
    dialog=null;
  }
}
