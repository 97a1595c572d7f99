/*
 * Routes dialog messages, leaving the handlers themselves and path resolution to subclasses.
 * doDispatching removes messages from the front of the injected request queue and passes each to
 * dispatch, which picks a handler by numeric message code. When a get, set, new, delete, draw or
 * do handler returns false and the attached application has a controls manager, the message is
 * retried on that manager. The two response lists are then adjusted, usually by moving the
 * manager's last response into this dispatcher's list in place of its own. dispose releases the
 * application and queues once.
 */
package com.caldadex.services.jdlg;

import com.caldadex.services.jdlg.controls.Control;
import com.caldadex.services.jdlg.controls.EApplication;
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
import com.caldadex.services.tools.pkg;

import java.util.List;

/**
 * AbstractMessageDispatcher
 */
public abstract class AbstractMessageDispatcher
                           implements MessageDispatcher {

  /**
   * Dispatches every message but the last in the loop, then the last separately, stopping at the
   * first false result, and any messages after a failure stay queued. With three messages,
   * remaining goes 3, 2, 1 over two loop dispatches and the third is dispatched below; if the
   * first fails, two remain queued and false is returned.
   */
  public boolean doDispatching() throws InterruptedException {
    // Without all three collaborators nothing is removed from the queue.
    if(requests == null ||
       responses == null ||
       factory == null)
      return(false); // should throw an exception

    boolean result = true; // optimistic
    DialogMessage dmsg = null;
    // An empty queue dispatches nothing and returns false.
    int remaining = requests.size();

    while(remaining > 1 && result) { // only service non-related messages
      dmsg = (DialogMessage) requests.remove(0);
      result = dispatch(dmsg);
      remaining--;
    }
    // The else branch is reached both after a failure and when the queue started empty; either way
    // false is returned without touching the queue again.
    if(result && remaining > 0) { // ...then proceed with the final (related) msg
      dmsg = (DialogMessage) requests.remove(0);
      result = dispatch(dmsg);
    }
    else // remaining messages failed
      result = false;

    return(result);
  }

  /**
   * Routes one message by its code and returns the handler's result, or the fallback manager's
   * result where one is used. It never removes the message from a queue; doDispatching has already
   * done that.
   */
  public boolean dispatch(DialogMessage aRequest)
                          throws InterruptedException {

    boolean result = true;
    DialogMessage dmsg = aRequest;

    // Incremented before routing, so messages with unknown codes are counted too.
    sequenceNumber++;

    int code = dmsg.getMessageCode();

    /* *********  1: Related Messages  ********* */

    if(code == 7) { // get

      if(pkg.trace == true)
        pkg.getTracer().write(this,
                              "dispatch",
                              "Getting...\n" +
                              "  async: " + dmsg.isAsync());
      // Passes false for local handling, while the fallback below passes true to the manager.
      result = handleGet((GetMessage) dmsg, false);

      // fall through if result == false and an EApplication is attached
      if(result == false) {
        // The fallback reads the application's controls manager, so application must be set by the
        // time any get can fail here.
        ControlsManager manager = application.getAssociatedControlsManager();
        if(manager != null) {
          // If no path is specified, the message is for the Application
          // itself, thus should not be dispatched
          String path = ((GetMessage) dmsg).getPath();
          // A missing path or one in the application or system namespace keeps the local false
          // result and skips the fallback; for example "system.x" returns false here, while
          // "panel.x" goes to the manager.
          if(path == null ||
             path.startsWith("application.") ||
             path.startsWith("system.")) {
            return(result);
          }
          if(pkg.trace == true)
            pkg.getTracer().write(this,
                                  "dispatch",
                                  "Getting - external Application...");
          result = manager.handleGet((GetMessage) dmsg, true);

          // now correct the responses queue (switch requester)
          responses.remove(responses.size() - 1);
          // Replaces the local failure response at the tail with the manager's last response,
          // popped from its list; this relies on both handlers having appended one response each.
          responses.add(manager.responses.remove(manager.responses.size() - 1));
        }
      }
    }
    else if(code == 6) { // set

      if(pkg.trace == true)
        pkg.getTracer().write(this,
                              "dispatch",
                              "Setting...\n" +
                              "  async: " + dmsg.isAsync());
      result = handleSet((SetMessage) dmsg);

      // fall through if result == false and an EApplication is attached
      if(result == false) {
        ControlsManager manager = application.getAssociatedControlsManager();
        if(manager != null) {
          // If no path is specified, the message is for the Application
          // itself, thus should not be dispatched
          String path = ((SetMessage) dmsg).getPath();
          if(path == null ||
             path.startsWith("application.") ||
             path.startsWith("system.")) {
            return(result);
          }
          if(pkg.trace == true)
            pkg.getTracer().write(this,
                                  "dispatch",
                                  "Setting - external Application...");
          result = manager.handleSet((SetMessage) dmsg);

          /* now correct the responses queue (switch requester) - only necessary
             if the operation is synchronous or failed */
          if(!dmsg.isAsync() || (dmsg.isAsync() && !result)) {
              // The condition reduces to "not async or not successful", so a successful async set
              // leaves both response lists as they are.
              responses.remove(responses.size() - 1);
              responses.add(manager.responses.remove(manager.responses.size() - 1));
          }
        }
      }
    }

    /* *********  2: Unrelated Messages  *********/

    else if(code == 4) { // new

      if(pkg.trace == true)
        pkg.getTracer().write(this,
                              "dispatch",
                              "Creating...\n" +
                              "  async: " + dmsg.isAsync());
      result = handleNew((NewMessage) dmsg);

      // fall through if result == false and an EApplication is attached
      if (result == false) {
        // Unlike get and set, new and delete go to the manager with no path check.
        ControlsManager manager = application.getAssociatedControlsManager();
        if(manager != null) {
          if(pkg.trace == true)
            pkg.getTracer().write(this,
                                  "dispatch",
                                  "Creating - external Application...");
          result = manager.handleNew((NewMessage) dmsg);

          /* now correct the responses queue (switch requester) - only necessary
             if the operation is synchronous or failed */
          if(!dmsg.isAsync() || (dmsg.isAsync() && !result)) {
            responses.remove(responses.size() - 1);
            responses.add(manager.responses.remove(manager.responses.size() - 1));
          }
        }
      }
    }
    else if(code == 5) { // delete

      if(pkg.trace == true)
        pkg.getTracer().write(this,
                              "dispatch",
                              "Deleting...\n" +
                              "  async: " + dmsg.isAsync());
      result = handleDelete((DeleteMessage) dmsg);

      // fall through if result is false and an EApplication is attached
      if(result == false) {
        ControlsManager manager = application.getAssociatedControlsManager();
        if(manager != null) {
          if(pkg.trace == true)
            pkg.getTracer().write(this,
                                  "dispatch",
                                  "Deleting - external Application...");
          result = manager.handleDelete((DeleteMessage) dmsg);

          /* now correct the responses queue (switch requester) - only necessary
             if the operation is synchronous or failed */
          if(!dmsg.isAsync() || (dmsg.isAsync() && !result)) {
            responses.remove(responses.size() - 1);
            responses.add(manager.responses.remove(manager.responses.size() - 1));
          }
        }
      }
    }
    else if(code == 9) { // draw

      if(pkg.trace == true)
        pkg.getTracer().write(this,
                              "dispatch",
                              "Drawing...\n" +
                              "  async: " + dmsg.isAsync());
      result = handleDraw((DrawMessage) dmsg);

      // fall through if result == false in any case
      if(result == false) {
        // Draw always reports success to the caller, whether or not a manager exists or succeeds.
        result = true;
        ControlsManager manager = application.getAssociatedControlsManager();
        if(manager != null) {
          if(pkg.trace == true)
            pkg.getTracer().write(this,
                                  "dispatch",
                                  "Drawing - external Application...");
          // The manager's result is ignored. Afterwards one surplus response is dropped: this
          // dispatcher's own when the message is async, otherwise the manager's, leaving the local
          // response in this list.
          manager.handleDraw((DrawMessage) dmsg);

          // now correct the responses queue, dropping the surplus response
          if(dmsg.isAsync())
            responses.remove(responses.size() - 1);
          else
            manager.responses.remove(manager.responses.size() - 1);
        }
      }
    }
    else if(code == 17) { // help

      if(pkg.trace == true)
        pkg.getTracer().write(this,
                              "dispatch",
                              "Help");
      // Help, stop, load and popup box have no fallback; their handler results are returned
      // unchanged.
      result = handleHelp((HelpMessage) dmsg);
    }
    else if(code == 10) { // do

      if(pkg.trace == true)
        pkg.getTracer().write(this,
                              "dispatch",
                              "Doing...\n" +
                              "  async: " + dmsg.isAsync());
      result = handleDo((DoMessage) dmsg, false);

      // fall through if result == false and an EApplication is attached
      if(result == false) {
        ControlsManager manager = application.getAssociatedControlsManager();
        if(manager != null) {
          if(pkg.trace == true)
            pkg.getTracer().write(this,
                                  "dispatch",
                                  "Doing - external Application...");
          // Unlike set, new and delete, the response swap after a forwarded do is made whether the
          // message is async or not and whatever the result.
          result = manager.handleDo((DoMessage) dmsg, true);

          // now correct the responses queue (switch requester)
          responses.remove(responses.size() - 1);
          responses.add(manager.responses.remove(manager.responses.size() - 1));

        }
      }
    }
    else if(code == 2) { // stop

      if(pkg.trace == true)
        pkg.getTracer().write(this,
                              "dispatch",
                              "Stopping...");
      result = handleStop((StopMessage) dmsg);
    }
    else if(code == 8) { // load

      if(pkg.trace == true)
        pkg.getTracer().write(this,
                              "dispatch",
                              "Loading...");
      result = handleLoad((LoadMessage) dmsg);
    }
    else if(code == 13) { // popup box

      if(pkg.trace == true)
        pkg.getTracer().write(this,
                              "dispatch",
                              "Doing PopupBox...");
      result = handlePopupBox((PopupBoxMessage) dmsg);
    }
    else {

      // Any code not matched above gives false; these checks only choose the trace text.
      if(dmsg instanceof DialogResponseMessage) {
        if(pkg.trace == true)
          pkg.getTracer().write(this,
                                "dispatch",
                                "Unknown specific response type");
        result = false;
      }
      else if(dmsg instanceof DialogMessage) {
        if(pkg.trace == true)
          pkg.getTracer().write(this,
                                "dispatch",
                                "Unknown specific type");
        result = false;
      }
      else
        result = false; // should throw an exception
    }

    return(result);
  }

  /**
   * Keeps the caller's list itself, so doDispatching removes from that list and dispose clears it.
   */
  public void setRequestQueue(List requestQueue) {
    this.requests = requestQueue;
  }

  /**
   * The handlers and the fallback swaps in dispatch append to and remove from the tail of this
   * same list.
   */
  public void setResponseQueue(List responseQueue) {
    this.responses = responseQueue;
  }

  public void setMessageFactory(MessageFactory factory) {
    this.factory = factory;
  }

  /**
   * Left to subclasses; nothing in this class calls it.
   */
  public abstract Control getControlByPath(List tokens, int flag);

  /**
   * Left to subclasses; nothing in this class calls it.
   */
  public abstract List getTokenList(String path);

  public void setProtocolInstance(DialogClassic protocolInstance) {
    this.protocolInstance = protocolInstance;
  }

  /**
   * Just call dispose().
   */
  protected void finalize() throws Throwable {

    // Runs dispose on garbage collection if it was not called earlier, and the isDisposed flag
    // turns a repeated call into a no-op.
    dispose();
  }

  // This is a 'best-effort' disposal...
  public void dispose() throws Throwable {

    // The guard stops a second call from releasing anything twice.
    if(!isDisposed) {

      if(application != null) {
        // Any failure from the application is traced and swallowed, so the queues below are still
        // released.
        try {
          application.dispose();
        }
        catch(Throwable t) {
          if(pkg.trace == true)
            pkg.getTracer().write(this,
                                  "dispose",
                                  "dispose: " + t.toString());
        }
        application = null;
      }

      if(requests != null) {
        // Clears the list before dropping the reference, so other holders of the same list see it
        // emptied.
        requests.clear();
        requests = null;
      }

      if(responses != null) {
        responses.clear();
        responses = null;
      }

      if(factory != null)
        factory = null;

      protocolInstance = null;

      isDisposed = true;
    }
  }

  protected List requests = null;

  /**
   * Public so that another dispatcher can pop this list's last response, as dispatch does with the
   * manager's list.
   */
  public List responses = null;

  protected MessageFactory factory = null;

  /**
   * Starts at the smallest long and rises by one per dispatch call.
   */
  protected long sequenceNumber = Long.MIN_VALUE;

  protected DialogClassic protocolInstance = null;

  /**
   * Source of the controls manager used for fallback; dispatch dereferences it whenever a get,
   * set, new, delete, draw or do handler fails.
   */
  protected EApplication application = null;

  protected boolean isDisposed = false;
}
