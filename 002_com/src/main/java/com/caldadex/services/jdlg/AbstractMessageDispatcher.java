/*
 * Shared base for dispatchers that routes each DialogMessage to a handler by its runtime type and
 * drains an injected request queue in order. The factory, queues and protocol instance arrive
 * through setters. doDispatching does nothing and returns false until the request queue, the
 * response queue and the factory are all set. dispose drops those references, and it also runs
 * from finalize.
 */
package com.caldadex.services.jdlg;

import com.caldadex.services.protocols.Dialog.DeleteMessage;
import com.caldadex.services.protocols.Dialog.DialogClassic;
import com.caldadex.services.protocols.Dialog.DialogMessage;
import com.caldadex.services.protocols.Dialog.DialogResponseMessage;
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

public abstract class AbstractMessageDispatcher implements MessageDispatcher
{
  protected MessageFactory factory = null;
  protected DialogClassic  protocolInstance = null;
  protected List requests = null;
  protected List responses = null;
  /**
   * This counter is incremented once per dispatch call, including unhandled types, so the first
   * message sees Long.MIN_VALUE + 1.
   */
  protected long sequenceNumber = Long.MIN_VALUE;
    
  public boolean dispatch(DialogMessage msg) throws InterruptedException
  {
    sequenceNumber++;

    // The order of these checks matters. DeleteMessage extends DoMessage, so it is tested first;
    // otherwise deletes would be routed to handleDo.
    if (msg instanceof GetMessage)
    {
       return( handleGet((GetMessage)msg, false) );
    }
    else if (msg instanceof SetMessage)
    {
      return( handleSet((SetMessage)msg) );
    }
    else if (msg instanceof NewMessage) {
      return( handleNew( (NewMessage)msg) );
    }
    else if (msg instanceof DeleteMessage) {
      return( handleDelete( (DeleteMessage)msg) );
    }
    else if (msg instanceof DrawMessage) {
      return( handleDraw( (DrawMessage)msg) );
    }
    else if (msg instanceof HelpMessage) {
      return(handleHelp((HelpMessage)msg));
    }
    else if (msg instanceof DoMessage) {
      return( handleDo( (DoMessage)msg, false) );
    }
    else if (msg instanceof StopMessage) {
      return( handleStop((StopMessage)msg) );
    }
    else if (msg instanceof LoadMessage) {
      return( handleLoad((LoadMessage)msg) );
    }
    else if (msg instanceof PopupBoxMessage) {
      return( handlePopupBox((PopupBoxMessage)msg) );
    }
    else if (msg instanceof DialogResponseMessage) {
      // response messages are not dispatched
    }
    else if (msg instanceof DialogMessage) {
      // unknown message type
    }
    // Response and unrecognized messages fall through to false, which also stops doDispatching
    // from handling later requests.
    return (false);
  }

  public void dispose()
  {
    
    // The lists are the same objects passed to the setters, so clearing them also empties them for
    // every other holder.
    if (requests != null)
    {
      requests.clear(); 
      requests = null;
    }
    
    if (responses != null)
    {
      responses.clear(); 
      responses = null;
    }
    if (factory != null)
      factory = null;
  }
  
  public boolean doDispatching() throws InterruptedException
  {
    if( (requests != null) && (responses != null) && (factory != null))
    {

      boolean Ok = true;
      
      // Dispatches all but the last request in the loop, then returns the last one's result. With
      // 3 requests, retries goes 3→2→1 in the loop and the third message is dispatched at the
      // return. With an empty queue, retries is 0 and the method returns false.
      int retries = requests.size();
      
      // dispatch all but the last request, stopping at the first failure
      while( (Ok) && (retries > 1) )
      {
        // Requests are removed from the head, which gives FIFO order. Each one is removed before
        // it is dispatched, so a failed message is gone, while later requests stay queued.
        Ok = dispatch( (DialogMessage)requests.remove(0));  
        retries--;
      }
      
      if ((Ok) && (retries > 0)) {
        return (dispatch( (DialogMessage)requests.remove(0)));  
      }
    }
    return(false);
  }
  
  protected void finalize() throws Throwable
  {
    dispose();
  }
  
  
  public void setMessageFactory(MessageFactory factory) {
    this.factory = factory;
  }

  public void setProtocolInstance(DialogClassic instance) {
    this.protocolInstance = instance;
  }

  public void setRequestQueue(List requests) {
    this.requests = requests;
  }

  public void setResponseQueue(List responses) {
    this.responses = responses;
  }

}
