/*
 * Runs one network session of the dialog protocol on its own thread. Each loop reads a
 * length-prefixed frame into a reused buffer and turns it into a DialogMessage through
 * MessageFactory. It then hands that message to a ControlsManager through request and response
 * lists that both sides share. After dispatching, the first queued reply, if there is one, is
 * written back to the socket as bytes. An async switch changes how requests are routed, and a GET
 * of the .async path is answered locally. When the connection ends, a stop request is dispatched,
 * an error box may be shown over the last visible dialog, and the session is disposed and reported
 * to StartUp.
 */
package com.caldadex.services.protocols.Dialog;

import com.caldadex.services.Application.StartUp;
import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.MessageDispatcher;
import com.caldadex.services.jdlg.controls.EDialog;
import com.caldadex.services.protocols.Protocol;
import com.caldadex.services.sessions.SessionView;

import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class DialogClassic extends Protocol implements Runnable {
    /**
     * Shared by all sessions. It is true for 2500 ms after any session parses a stop request, and
     * while it is true connectionResetByPeer treats a lost connection as not the last try.
     */
    private static boolean recentDlgStop = false;
    /**
     * Reused for every frame and sized read_limit. The same array is passed to the factory and
     * returned by getInBuffer, so its contents hold only until the next read.
     */
    private byte[] inBuf = new byte[read_limit];
    /**
     * Payload length of the current frame: the read length prefix minus 4.
     */
    private int inMessageLength;
    /**
     * Message codes; parseRawMessage switches on these values, and the async acknowledgement
     * carries DMDRV_ASYNC.
     */
    public static final int DMDRV_VOID = 0;
    public static final int DMDRV_STARTUP = 1;
    public static final int DMDRV_STOP = 2;
    public static final int DMDRV_DEBUG = 3;
    public static final int DMDRV_NEW = 4;
    public static final int DMDRV_DEL = 5;
    public static final int DMDRV_SET = 6;
    public static final int DMDRV_GET = 7;
    public static final int DMDRV_LOAD = 8;
    public static final int DMDRV_DRAW = 9;
    public static final int DMDRV_DO = 10;
    public static final int DMDRV_CALL = 11;
    public static final int DMDRV_STATUS = 12;
    public static final int DMDRV_POPUP = 13;
    public static final int DMDRV_RULE = 14;
    public static final int DMDRV_FUNC = 15;
    public static final int DMDRV_ASYNC = 16;
    public static final int DMDRV_HELP = 17;
    public static final int DMDRV_NOP = 18;
    /**
     * Code-to-name lookups filled in the static block and read by getDMDRVMessage and
     * getDLGMessage.
     */
    protected static HashMap DMDRV_MAP = null;
    /**
     * Status codes; the loop replies DLG_OK to stop requests and status 1 (DLG_FAILED) to frames
     * that cannot be parsed.
     */
    public static final int DLG_OK = 0;
    public static final int DLG_FAILED = 1;
    public static final int DLG_NOFILE = 2;
    public static final int DLG_SYNTAX = 3;
    public static final int DLG_NOSPC = 4;
    public static final int DLG_NOMEM = 5;
    public static final int DLG_DUPL = 6;
    public static final int DLG_BADPATH = 7;
    public static final int DLG_BADATTR = 8;
    public static final int DLG_BADCHILD = 9;
    public static final int DLG_BADTYPE = 10;
    public static final int DLG_INVAL = 11;
    public static final int DLG_FOCUS = 12;
    public static final int DLG_NOHELP = 13;
    public static final int DLG_NOTAG = 14;
    public static final int DLG_MAXERR = 15;
    protected static HashMap DLG_MAP = null;
    /**
     * Value types written into GET replies; local .async answers use DMDRV_vtINT.
     */
    public static final int DMDRV_vtVOID = 0;
    public static final int DMDRV_vtINT = 1;
    public static final int DMDRV_vtSTRING = 2;
    protected static HashMap DMDRV_vtMAP = null;
    public static final String ASYNC_PATH = ".async";
    /**
     * Loop condition for run; it is cleared by a stop request, a failed read or stopMyself.
     */
    private boolean continueProcessing = true;
    /**
     * Changed only by an AsyncMessage. It decides whether queued requests get setAsync(false),
     * whether a GET of .async answers 0 or 1, and whether Load requests go straight to handleLoad.
     */
    private boolean inAsyncMode = false;
    /**
     * Current request and its reply; both are reset to null at the end of each loop iteration, and
     * sendResponse(null) reads responseMessage.
     */
    private DialogMessage actualMessage = null;
    private DialogResponseMessage responseMessage = null;
    private MessageFactory factory = null;
    /**
     * Installed as the dispatcher's queues in the constructor; the loop adds requests before
     * calling doDispatching and takes replies from the front of responses.
     */
    private List requests = null;
    private List responses = null;
    private MessageDispatcher messageDispatcher = null;
    public Thread thread = null;
    /**
     * 65536: the largest payload accepted by read, and also the size of inBuf and the limit given
     * to MessageFactory.
     */
    private static final int read_limit = (int)Math.pow(2.0,16.0);
    protected String name = null;
    /**
     * Becomes true on the first Do, Draw or Popup request; until then a lost connection is
     * reported to connectionResetByPeer as the last try.
     */
    private boolean firstDoOrDrawMessage = false;

    static {
        DMDRV_MAP = new HashMap();
        DMDRV_MAP.put(new Integer(0),"DMDRV_VOID");
        DMDRV_MAP.put(new Integer(1),"DMDRV_STARTUP");
        DMDRV_MAP.put(new Integer(2),"DMDRV_STOP");
        DMDRV_MAP.put(new Integer(3),"DMDRV_DEBUG");
        DMDRV_MAP.put(new Integer(4),"DMDRV_NEW");
        DMDRV_MAP.put(new Integer(5),"DMDRV_DEL");
        DMDRV_MAP.put(new Integer(6),"DMDRV_SET");
        DMDRV_MAP.put(new Integer(7),"DMDRV_GET");
        DMDRV_MAP.put(new Integer(8),"DMDRV_LOAD");
        DMDRV_MAP.put(new Integer(10),"DMDRV_DO");
        DMDRV_MAP.put(new Integer(9),"DMDRV_DRAW");
        DMDRV_MAP.put(new Integer(11),"DMDRV_CALL");
        DMDRV_MAP.put(new Integer(12),"DMDRV_STATUS");
        DMDRV_MAP.put(new Integer(13),"DMDRV_POPUP");
        DMDRV_MAP.put(new Integer(14),"DMDRV_RULE");
        DMDRV_MAP.put(new Integer(15),"DMDRV_FUNC");
        DMDRV_MAP.put(new Integer(16),"DMDRV_ASYNC");
        DMDRV_MAP.put(new Integer(17),"DMDRV_HELP");
        DLG_MAP = new HashMap();
        DLG_MAP.put(new Integer(0),"DLG_OK");
        DLG_MAP.put(new Integer(1),"DLG_FAILED");
        DLG_MAP.put(new Integer(2),"DLG_NOFILE");
        DLG_MAP.put(new Integer(3),"DLG_SYNTAX");
        DLG_MAP.put(new Integer(4),"DLG_NOSPC");
        DLG_MAP.put(new Integer(5),"DLG_NOMEM");
        DLG_MAP.put(new Integer(6),"DLG_DUPL");
        DLG_MAP.put(new Integer(7),"DLG_BADPATH");
        DLG_MAP.put(new Integer(8),"DLG_BADATTR");
        DLG_MAP.put(new Integer(9),"DLG_BADCHILD");
        DLG_MAP.put(new Integer(10),"DLG_BADTYPE");
        DLG_MAP.put(new Integer(11),"DLG_INVAL");
        DLG_MAP.put(new Integer(12),"DLG_FOCUS");
        DLG_MAP.put(new Integer(13),"DLG_NOHELP");
        DLG_MAP.put(new Integer(14),"DLG_NOTAG");
        DLG_MAP.put(new Integer(15),"DLG_MAXERR");
        DMDRV_vtMAP = new HashMap();
        DMDRV_vtMAP.put(new Integer(0),"DMDRV_vtVOID");
        DMDRV_vtMAP.put(new Integer(1),"DMDRV_vtINT");
        DMDRV_vtMAP.put(new Integer(2),"DMDRV_vtSTRING");
    }

    /**
     * Names the session after the peer host name and port, e.g. "host:5000", and runs it on a new
     * thread in StartUp.dlginstances. Failures are swallowed, which can leave thread null or not
     * alive; stopMyself checks for both cases.
     */
    public void start() {
        try {
            this.name = (this.socket.getInetAddress().getHostName() + ":" + String.valueOf(this.socket.getPort()));
            this.thread = new Thread(StartUp.dlginstances,this,this.name);
            this.thread.start();
        } catch (Exception e) {}
    }

    /**
     * Decides whether to show a blocking error box for a dropped connection. Within 2500 ms of a
     * stop request lastTry is forced to false. When it is not the last try, nothing is shown if
     * the dispatcher holds 3 or fewer dialogs, or if the last used dialog has no visible frame.
     * When lastTry is true, the box is shown even without a parent frame. The box runs on its own
     * thread next to a 10-second timer, and this method waits for both threads.
     */
    private void connectionResetByPeer(boolean lastTry){
        try {
            if (recentDlgStop) lastTry = false;
            if (!(lastTry) && (((ControlsManager)messageDispatcher).getDialogs().size() <= 3))
                return;

            JFrame parent = null;
            // Events are re-enabled on that dialog while the box is up and disabled again once
            // both threads have finished.
            EDialog dialog = ((ControlsManager)messageDispatcher).getLastUsedDialog();
            if ((dialog != null) && (dialog.getVisible() != 0)) {
                parent = dialog.getFrame();
                if ((parent != null) && (parent.isVisible()))
                    dialog.allowEvents(true);
                else
                    parent = null;
            }
            if ((parent == null) && !(lastTry)){
                return;
            }

            String addr = this.socket.getInetAddress().getHostAddress();
            int port =  this.socket.getPort();
            System.err.println( "Network connection closed in session "
                                + addr + ":" + port);

            // The two threads interrupt each other: the timer does so after 10 seconds, and the
            // message thread does so once the box returns, which ends the timer's sleep early so
            // both joins can finish.
            connectionResetByPeer_Message messageDialog = new connectionResetByPeer_Message(parent);
            connectionResetByPeer_Timer timerDialog = new connectionResetByPeer_Timer(messageDialog,10);
            messageDialog.setTimer(timerDialog);

            messageDialog.start();
            timerDialog.start();
            messageDialog.join();
            timerDialog.join();
            // Events were enabled only when a parent frame was found, so only then are they turned
            // off again.
            if (parent != null) dialog.allowEvents(false);
        } catch (Throwable t) {
        }

    }

    /**
     * Marks a stop request as recent for all sessions; a separate thread clears the flag after
     * 2500 ms.
     */
    private void setRecentDlgStop() {
        recentDlgStop = true;
        new resetRecentDlgStop(2500).start();
    }

    /**
     * Turns off Nagle's algorithm so that small replies leave at once. It then gives the
     * dispatcher the local host name and address and counts the session in StartUp before any
     * frame is read.
     */
    public void run() {
        try {
            socket.setTcpNoDelay(true);
            messageDispatcher.setNetworkInfo(socket.getLocalAddress().getHostName(),socket.getLocalAddress().getHostAddress());
            StartUp.incSessionCount();
            while (this.continueProcessing){
                // A failed read (end of stream, or a length outside 1..65536) ends the session.
                // The user may be warned, and a StopMessage is dispatched through the normal
                // queue.
                if (!(read())) {
                    connectionResetByPeer(!this.firstDoOrDrawMessage);
                    requests.add( new StopMessage());
                    messageDispatcher.doDispatching();
                    this.continueProcessing = false;
                    this.actualMessage = null;
                    this.responseMessage = null;
                    break;
                }

                // A null result means the frame had a non-zero error code or a message code with
                // no case; it is answered with status 1 below.
                this.actualMessage = this.parseRawMessage();
                if (this.actualMessage != null) {
                    // Async toggles are acknowledged at once with a status reply carrying
                    // DMDRV_ASYNC. Mode 1 gives status 1 and turns async mode on; any other mode
                    // gives status 0, turns it off and drops replies still queued.
                    if (this.actualMessage instanceof AsyncMessage) {
                      StatusResponseMessage srmgr = new StatusResponseMessage(DLG_OK);
                      srmgr.setMessageCode(DMDRV_ASYNC);
                      if(((AsyncMessage)this.actualMessage).getMode() == 1) {
                        this.inAsyncMode = true;
                        srmgr.setStatusCode(1);
                      } else {
                        this.inAsyncMode = false;
                        srmgr.setStatusCode(0);
                        this.responses.clear();
                      }
                      this.responseMessage = srmgr;
                      this.sendResponse(null);
                      this.actualMessage = null;
                      this.responseMessage = null;
                      continue;
                    }

                    // In normal mode a GET of .async never reaches the dispatcher: an int 0 reply
                    // is put at the front of responses. Every other request is marked synchronous
                    // before it is dispatched.
                    if (!this.inAsyncMode) {
                        if (((actualMessage instanceof GetMessage)) && ( ((GetMessage)actualMessage).getPath().equals(".async") )) {
                            GetResponseMessage grm = new GetResponseMessage(DLG_OK);
                            grm.setValuesType(DMDRV_vtINT);
                            grm.setValueInt(0);
                            responses.add(0,grm);
                            StatusResponseMessage srm = null;
                        } else {
                            this.actualMessage.setAsync(false);
                            this.requests.add(this.actualMessage);
                            this.messageDispatcher.doDispatching();
                        }
                    } else if ((this.actualMessage instanceof DoMessage) || (this.actualMessage instanceof GetMessage) || (this.actualMessage instanceof PopupBoxMessage) || (this.actualMessage instanceof StopMessage)) {
                        if (((actualMessage instanceof GetMessage)) && ( ((GetMessage)actualMessage).getPath().equals(".async") )) {
                            GetResponseMessage grm = new GetResponseMessage(DLG_OK);
                            grm.setValuesType(DMDRV_vtINT);
                            grm.setValueInt(1);
                            responses.add(0,grm);
                        } else {
                            this.requests.add(this.actualMessage);
                            this.messageDispatcher.doDispatching();
                        }
                    } else {
                        // Any other request in async mode: Load is handled directly, and anything
                        // else is dispatched; if dispatching queued no reply, nothing is sent for
                        // it.
                        if ((this.actualMessage instanceof LoadMessage)) {
                            this.messageDispatcher.handleLoad((LoadMessage)this.actualMessage);
                        } else {
                            this.requests.add(this.actualMessage);
                            this.messageDispatcher.doDispatching();
                            if (this.responses.size() == 0) {
                                this.actualMessage = null;
                                this.responseMessage = null;
                                continue;
                            }
                        }
                    }
                } else {
                    StatusResponseMessage srm = new StatusResponseMessage(1);
                    this.responses.add(srm);
                }
                try {
                    // Only the oldest reply is sent for each request; further queued replies wait
                    // for later iterations.
                    if (this.responses.size() > 0) {
                        this.responseMessage = ((DialogResponseMessage)this.responses.remove(0));
                    } else {
                        this.responseMessage = null;
                    }
                } catch (NoSuchElementException e) {
                    this.responseMessage = null;
                }

                // A stop request always gets a DLG_OK reply, which replaces the reply just taken
                // from the queue, and the loop ends after it is sent.
                if ((this.actualMessage instanceof StopMessage)) {
                    this.responseMessage = new StatusResponseMessage(DLG_OK);
                    this.continueProcessing = false;
                }
                if (this.responseMessage != null) {
                    this.sendResponse(null);
                }
                this.actualMessage = null;
                this.responseMessage = null;
            }
        } catch (IOException e) {
            // Socket errors, including the one raised when stopMyself closes the socket, end the
            // session through handleStop instead of the dispatch path used after a failed read.
            String addr = this.socket.getInetAddress().getHostAddress();
            int port =  this.socket.getPort();
            System.err.println( "Network problem in session "
                                + addr + ":" + port);

            System.err.println(e.toString());
            this.messageDispatcher.handleStop(new StopMessage());
        } catch (InterruptedException e) {
            this.messageDispatcher.handleStop(new StopMessage());
        } catch (Throwable e) {
            String addr = this.socket.getInetAddress().getHostAddress();
            int port =  this.socket.getPort();
            System.err.println( "Internal failure in session "
                                + addr + ":" + port);

            e.printStackTrace(System.err);
            this.messageDispatcher.handleStop(new StopMessage());
        }
        // Cleanup runs after every exit from the loop. dispose clears the queues and drops the
        // dispatcher, so no dispatcher call may follow it.
        StartUp.decSessionCount();
        this.dispose();
        System.runFinalization();
        System.gc();
        StartUp.sessionFinished();
    }

    public String getName() {
        return this.name;
    }

    /**
     * Returns the live buffer, not a copy; only the first getInSize() bytes belong to the current
     * frame.
     */
    public byte[] getInBuffer() {
        return this.inBuf;
    }

    public int getInSize() {
        return this.inMessageLength;
    }

    /**
     * Reads an int length prefix and then the payload into inBuf. A prefix of 100 gives
     * inMessageLength 96 and reads 96 bytes. A result below 1 or above 65536 returns false without
     * reading on, as does end of stream; other I/O errors propagate to run.
     */
    protected boolean read() throws IOException {
        try {
            this.inMessageLength = (reader.readInt() - 4);
            if ((this.inMessageLength < 1) || (this.inMessageLength > read_limit)) {
                return false;
            }
            reader.readFully(this.inBuf,0,this.inMessageLength);
        } catch (EOFException e) {
            return false;
        }
        return true;
    }

    /**
     * Writes a reply, falling back to responseMessage when drm is null. Each char becomes one
     * byte, and chars above 255 are first reduced by 256 (300 becomes 44). The flush sends the
     * frame at once.
     */
    private final void sendResponse(DialogResponseMessage drm) throws IOException {
        if (drm == null) drm = this.responseMessage;
        char[] tmp = drm.getNetworkPresentation();
        byte[] out = new byte[tmp.length];
        for (int i = 0; i < tmp.length; i++) {
            out[i] = ((byte)(tmp[i] > 255 ? tmp[i] - 256 : tmp[i]));
        }
        writer.write(out);
        writer.flush();
    }

    /**
     * Looks at the error code (offset 4) and the message code (offset 8) in inBuf and builds the
     * matching message through the factory. A non-zero error code, or a code with no case, returns
     * null. Do, Draw and Popup set firstDoOrDrawMessage and the static
     * SessionView.cancelSessionTimer on first use; a stop request marks a recent stop.
     */
    private final DialogMessage parseRawMessage() {
        if (DialogMessage.getRawMessagesErrorCode(this.inBuf) != 0) {
          return null;
        }
        switch (DialogMessage.getRawMessagesMessageCode(this.inBuf)) {
         case 8:
            return this.factory.createLoadMessage(this.inBuf,this.inMessageLength);
         case 10:
            if(!this.firstDoOrDrawMessage) {
              this.firstDoOrDrawMessage = true;
              SessionView.cancelSessionTimer = true;
            }
            return this.factory.createDoMessage(this.inBuf,this.inMessageLength);
         case 9:
            if(!this.firstDoOrDrawMessage) {
              this.firstDoOrDrawMessage = true;
              SessionView.cancelSessionTimer = true;
            }
            return this.factory.createDrawMessage(this.inBuf,this.inMessageLength);
         case 4:
            return this.factory.createNewMessage(this.inBuf,this.inMessageLength);
         case 7:
            return this.factory.createGetMessage(this.inBuf,this.inMessageLength);
         case 6:
            return this.factory.createSetMessage(this.inBuf,this.inMessageLength);
         case 5:
            return this.factory.createDeleteMessage(this.inBuf,this.inMessageLength);
         case 17:
            return this.factory.createHelpMessage(this.inBuf,this.inMessageLength);
         case 16:
            return this.factory.createAsyncMessage(this.inBuf,this.inMessageLength);
         case 13:
            if(!this.firstDoOrDrawMessage) {
              this.firstDoOrDrawMessage = true;
              SessionView.cancelSessionTimer = true;
            }
            return this.factory.createPopupMessage(this.inBuf,this.inMessageLength);
         case 2:
            setRecentDlgStop();
            return this.factory.createStopMessage(this.inBuf,this.inMessageLength);
        }
        return null;
    }

    /**
     * Closes the socket so a running loop ends and disposes the session itself; a session whose
     * thread is not running is disposed here.
     */
    public void stopMyself() {
        // Cleared first, so a running loop ends after its current iteration even if closing the
        // socket fails.
        this.continueProcessing = false;
        // Without a live thread, run will never reach its own dispose, so the session is disposed
        // here.
        if ((this.thread == null) || !this.thread.isAlive()) {
            this.dispose();
            return;
        }
        try {
            // Closing the socket makes a blocked read fail, so run leaves its loop and disposes
            // the session itself.
            this.socket.close();
        } catch (Throwable e) {}
    }

    /**
     * Sends a NOP reply outside the request loop; write errors are ignored.
     */
    public final void sendNopResponse() {
        try {
          sendResponse(new NopResponseMessage());
        } catch (Throwable e) {}
    }

    /**
     * Connects a new ControlsManager to this session's factory and to the same request and
     * response lists the run loop uses; connectionResetByPeer relies on the dispatcher being a
     * ControlsManager.
     */
    public DialogClassic(Socket s) throws IOException {
      super(s);
      this.factory = new MessageFactory(read_limit);
      this.requests = new ArrayList();
      this.responses = new ArrayList();
      this.messageDispatcher = new ControlsManager();
      this.messageDispatcher.setRequestQueue(this.requests);
      this.messageDispatcher.setResponseQueue(this.responses);
      this.messageDispatcher.setMessageFactory(this.factory);
      this.messageDispatcher.setProtocolInstance(this);
    }

    protected void finalize() throws Throwable {
      this.dispose();
    }

    /**
     * Runs super.dispose first, then drops the session state; afterwards requests, responses and
     * the dispatcher are null, so the run loop must not continue.
     */
    public void dispose() {
        super.dispose();
        this.actualMessage = null;
        this.responseMessage = null;
        if ( this.factory != null )
          this.factory = null;
        if ( this.requests != null ){
          this.requests.clear();
          this.requests = null;
        }
        if ( this.responses != null ){
          this.responses.clear();
          this.responses = null;
        }
        if ( this.messageDispatcher != null )
          this.messageDispatcher = null;
    }

    /**
     * Returns null for any code without an entry, such as the -1 set by DialogMessage's default
     * constructor.
     */
    public static String getDMDRVMessage(int code) {
        return (String)DMDRV_MAP.get(new Integer(code));
    }

    public static String getDLGMessage(int code) {
        return (String)DLG_MAP.get(new Integer(code));
    }

    /**
     * Clears the shared recentDlgStop flag after sleeping; an interrupted sleep clears it at once.
     */
    private class resetRecentDlgStop extends Thread {
        private int milliseconds = 0;

        public resetRecentDlgStop(int milliseconds){
            this.milliseconds = milliseconds;
        }

        public void run() {
            try {
                Thread.sleep(this.milliseconds);
            } catch (Throwable t) {}
            recentDlgStop = false;
        }
    }

    /**
     * Interrupts the message thread after the given number of seconds; if it is interrupted while
     * sleeping, it ends without doing so.
     */
    private class connectionResetByPeer_Timer extends Thread {
        private Thread message = null;
        private int seconds = 0;

        public connectionResetByPeer_Timer(Thread message, int seconds){
            this.message = message;
            this.seconds = seconds;
        }

        public void run() {
            try {
                Thread.sleep(this.seconds*1000);
                this.message.interrupt();
            } catch (Throwable t) {}
        }
    }

    /**
     * Shows the blocking error box and, once the box returns, interrupts the timer so the join in
     * connectionResetByPeer does not wait the full 10 seconds.
     */
    private class connectionResetByPeer_Message extends Thread {
        private JFrame parent = null;
        private Thread timer = null;

        public connectionResetByPeer_Message(JFrame parent) {
            this.parent = parent;
        }

        public void setTimer(Thread timer) {
            this.timer = timer;
        }

        public void run() {
            try {
                JOptionPane.showMessageDialog(
                    this.parent,
                    "DLG connection has been closed.\nThe program is no longer active.",
                    "JDLG failure",
                    JOptionPane.ERROR_MESSAGE
                );
                this.timer.interrupt();
            } catch (Throwable t) {}
        }
    }
}
