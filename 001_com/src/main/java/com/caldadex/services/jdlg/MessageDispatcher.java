/*
 * Declares the contract of a dialog message dispatcher. The queues, message factory and protocol
 * instance are supplied through the setters. doDispatching then drains the request queue through
 * dispatch, which hands each message kind to its own handleX method. The continue methods resume
 * do and popup-box work, and interruptSession and dispose end the session.
 */
package com.caldadex.services.jdlg;

import com.caldadex.services.protocols.Dialog.DeleteMessage;
import com.caldadex.services.protocols.Dialog.DialogClassic;
import com.caldadex.services.protocols.Dialog.DialogMessage;
import com.caldadex.services.protocols.Dialog.DoMessage;
import com.caldadex.services.protocols.Dialog.DrawMessage;
import com.caldadex.services.protocols.Dialog.GetMessage;
import com.caldadex.services.protocols.Dialog.HelpMessage;
import com.caldadex.services.protocols.Dialog.LoadMessage;
import com.caldadex.services.protocols.Dialog.MessageFactory;
import com.caldadex.services.protocols.Dialog.NewMessage;
import com.caldadex.services.protocols.Dialog.PopupBoxMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;
import com.caldadex.services.protocols.Dialog.StopMessage;

import java.util.List;

public interface MessageDispatcher {

  /**
   * In the implementation in this document, returns false without dispatching anything when the
   * request queue, response queue or factory has not been set.
   */
  public boolean doDispatching() throws InterruptedException;

  public boolean dispatch(DialogMessage aDialogMessage)
                          throws InterruptedException;

  public boolean handleLoad(LoadMessage aRequest);

  public boolean handleNew(NewMessage aRequest);

  /**
   * The dispatcher in this document passes false for rootOfDo on its own call and true when
   * forwarding a failed do to an associated controls manager.
   */
  public boolean handleDo(DoMessage aRequest, boolean rootOfDo)
                          throws InterruptedException;

  public void continueDoOperation(String pathToTarget, int timeout,
                                  boolean auxiliaryOperation);

  public boolean handleStop(StopMessage aRequest);

  public boolean handleDraw(DrawMessage aRequest);

  public boolean handleDelete(DeleteMessage aRequest);

  /**
   * As with handleDo, the dispatcher here passes false locally and true when forwarding a failed
   * get to the controls manager.
   */
  public boolean handleGet(GetMessage aRequest, boolean auxiliaryOperation);

  public boolean handleSet(SetMessage aRequest);

  public boolean handlePopupBox(PopupBoxMessage aRequest)
                                throws InterruptedException;

  public void continuePopupBoxOperation();

  public boolean handleHelp(HelpMessage aRequest);

  /**
   * Implementations store the list and remove requests from its front while dispatching.
   */
  public void setRequestQueue(List requestQueue);

  /**
   * Handlers append responses to this list, and dispatch swaps entries at its tail when a fallback
   * manager answers.
   */
  public void setResponseQueue(List responseQueue);

  public void setMessageFactory(MessageFactory factory);

  public void setProtocolInstance(DialogClassic protocolInstance);

  public void interruptSession() throws Throwable;

  public void dispose() throws Throwable;
}
