/*
 * Contract for classes that route dialog protocol messages to one handler per message type. An
 * implementation is wired with a request queue, a response queue, a message factory and a protocol
 * instance through the setters. doDispatching works through the queued requests, and dispatch
 * handles a single message. Each handler returns a boolean result. Only doDispatching, dispatch,
 * handleDo and handlePopupBox declare InterruptedException, so those are the calls that can be
 * interrupted while a thread waits.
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

public interface MessageDispatcher
{

  void setNetworkInfo(String host, String ip);

  boolean doDispatching() throws InterruptedException;

  boolean dispatch(DialogMessage msg) throws InterruptedException;

  boolean handleLoad(LoadMessage msg);

  boolean handleNew(NewMessage msg);

  boolean handleDo(DoMessage msg) throws InterruptedException;
  
  /**
   * Takes a name and an int code. It is declared next to handleDo, whose call can be interrupted.
   */
  void continueDoOperation(String name, int rc);

  boolean handleStop(StopMessage msg);

  boolean handleDraw(DrawMessage msg);

  boolean handleDelete(DeleteMessage msg);

  boolean handleGet(GetMessage msg);

  boolean handleSet(SetMessage msg);

  boolean handlePopupBox(PopupBoxMessage msg) throws InterruptedException;
  
  /**
   * Declared next to handlePopupBox and takes no arguments.
   */
  void continuePopupBoxOperation();

  boolean handleHelp(HelpMessage msg);

  void setRequestQueue(List requests);

  void setResponseQueue(List responses);

  void setMessageFactory(MessageFactory factory);

  void setProtocolInstance(DialogClassic instance);
}
