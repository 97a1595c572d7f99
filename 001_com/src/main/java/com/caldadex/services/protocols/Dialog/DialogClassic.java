/*
 * Serves one client connection of a binary dialog protocol on its own thread. run reads
 * length-prefixed frames through read, and parseRawMessage turns each frame into a DialogMessage.
 * The message goes to a ControlsManager through the shared requests and responses lists, and
 * sendResponse sends the first queued response back. Normal mode answers every request; async
 * mode, switched by ASYNC messages, dispatches requests but may send no reply. A SET on the path
 * "jar.load" is recoded to DMDRV_LOCAL and loads a text description of objects from a URL, turning
 * its lines into NEW and SET messages that are dispatched the same way. start must run first, and
 * dispose clears the shared state when the loop ends.
 */
package com.caldadex.services.protocols.Dialog;

import com.caldadex.services.Application.StartUp;
import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.MessageDispatcher;
import com.caldadex.services.jdlg.controls.ESystem;
import com.caldadex.services.protocols.Protocol;
import com.caldadex.services.sessions.PSessionThread;
import com.caldadex.services.tools.pkg;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;

import perform.PerformUtilities;

public final class DialogClassic extends Protocol implements Runnable {
	/**
	 * constants for messages
	 */
	public static final int
		DMDRV_VOID = 0,
		DMDRV_STARTUP = 1,
		DMDRV_STOP = 2,
		DMDRV_DEBUG = 3,
		DMDRV_NEW = 4,
		DMDRV_DEL = 5,
		DMDRV_SET = 6,
		DMDRV_GET = 7,
		DMDRV_LOAD = 8,
		DMDRV_DRAW = 9,
		DMDRV_DO = 10,
		DMDRV_CALL = 11,
		DMDRV_STATUS = 12,
		DMDRV_POPUP = 13,
		DMDRV_RULE = 14,
		DMDRV_FUNC = 15,
		DMDRV_ASYNC = 16,
		DMDRV_HELP = 17,
		DMDRV_LOCAL =18;

	/**
	 * Maps each DMDRV_ code, boxed as Integer, to its constant name for trace output;
	 * getDMDRVMessage and the unknown-code trace in parseRawMessage read it.
	 */
	protected static HashMap DMDRV_MAP = null;
	static {
		DMDRV_MAP = new HashMap();
		DMDRV_MAP.put(new Integer(DMDRV_VOID),"DMDRV_VOID");
		DMDRV_MAP.put(new Integer(DMDRV_STARTUP),"DMDRV_STARTUP");
		DMDRV_MAP.put(new Integer(DMDRV_STOP),"DMDRV_STOP");
		DMDRV_MAP.put(new Integer(DMDRV_DEBUG),"DMDRV_DEBUG");
		DMDRV_MAP.put(new Integer(DMDRV_NEW),"DMDRV_NEW");
		DMDRV_MAP.put(new Integer(DMDRV_DEL),"DMDRV_DEL");
		DMDRV_MAP.put(new Integer(DMDRV_SET),"DMDRV_SET");
		DMDRV_MAP.put(new Integer(DMDRV_GET),"DMDRV_GET");
		DMDRV_MAP.put(new Integer(DMDRV_LOAD),"DMDRV_LOAD");
		DMDRV_MAP.put(new Integer(DMDRV_DO),"DMDRV_DO");
		DMDRV_MAP.put(new Integer(DMDRV_DRAW),"DMDRV_DRAW");
		DMDRV_MAP.put(new Integer(DMDRV_CALL),"DMDRV_CALL");
		DMDRV_MAP.put(new Integer(DMDRV_STATUS),"DMDRV_STATUS");
		DMDRV_MAP.put(new Integer(DMDRV_POPUP),"DMDRV_POPUP");
		DMDRV_MAP.put(new Integer(DMDRV_RULE),"DMDRV_RULE");
		DMDRV_MAP.put(new Integer(DMDRV_FUNC),"DMDRV_FUNC");
		DMDRV_MAP.put(new Integer(DMDRV_ASYNC),"DMDRV_ASYNC");
		DMDRV_MAP.put(new Integer(DMDRV_HELP),"DMDRV_HELP");
		DMDRV_MAP.put(new Integer(DMDRV_LOCAL),"DMDRV_LOCAL");
	}
	/**
	 * constants for DLG error
	 */
	public static final int
	DLG_OK = 0,
	DLG_FAILED = 1,
	DLG_NOFILE = 2,
	DLG_SYNTAX = 3,
	DLG_NOSPC = 4,
	DLG_NOMEM = 5,
	DLG_DUPL = 6,
	DLG_BADPATH = 7,
	DLG_BADATTR = 8,
	DLG_BADCHILD = 9,
	DLG_BADTYPE = 10,
	DLG_INVAL = 11,
	DLG_FOCUS = 12,
	DLG_NOHELP = 13,
	DLG_NOTAG = 14,
	DLG_MAXERR = 15,
	DLG_NOSUCCESS = 48,
	DLG_END = 49,
	DLG_ESCAPE = 50;

	/**
	 * Maps each DLG_ result code to its constant name; a code not listed here, such as 16 through
	 * 47, maps to null.
	 */
	protected static HashMap DLG_MAP = null;
	static {
		DLG_MAP = new HashMap();
		DLG_MAP.put(new Integer(DLG_OK),"DLG_OK");
		DLG_MAP.put(new Integer(DLG_FAILED),"DLG_FAILED");
		DLG_MAP.put(new Integer(DLG_NOFILE),"DLG_NOFILE");
		DLG_MAP.put(new Integer(DLG_SYNTAX),"DLG_SYNTAX");
		DLG_MAP.put(new Integer(DLG_NOSPC),"DLG_NOSPC");
		DLG_MAP.put(new Integer(DLG_NOMEM),"DLG_NOMEM");
		DLG_MAP.put(new Integer(DLG_DUPL),"DLG_DUPL");
		DLG_MAP.put(new Integer(DLG_BADPATH),"DLG_BADPATH");
		DLG_MAP.put(new Integer(DLG_BADATTR),"DLG_BADATTR");
		DLG_MAP.put(new Integer(DLG_BADCHILD),"DLG_BADCHILD");
		DLG_MAP.put(new Integer(DLG_BADTYPE),"DLG_BADTYPE");
		DLG_MAP.put(new Integer(DLG_INVAL),"DLG_INVAL");
		DLG_MAP.put(new Integer(DLG_FOCUS),"DLG_FOCUS");
		DLG_MAP.put(new Integer(DLG_NOHELP),"DLG_NOHELP");
		DLG_MAP.put(new Integer(DLG_NOTAG),"DLG_NOTAG");
		DLG_MAP.put(new Integer(DLG_MAXERR),"DLG_MAXERR");
		DLG_MAP.put(new Integer(DLG_NOSUCCESS),"DLG_NOSUCCESS");
		DLG_MAP.put(new Integer(DLG_END),"DLG_END");
		DLG_MAP.put(new Integer(DLG_ESCAPE),"DLG_ESCAPE");
	}

	/**
	 * constants for corresponding DLG datatypes
	 */
	public static final int
	DMDRV_vtVOID = 0,
	DMDRV_vtINT = 1,
	DMDRV_vtSTRING = 2;

	/**
	 * constant for the asynchroneous mode
	 */
	static public final String ASYNC_PATH = ".async";


	/**
	 * is initially true. When it is set to false the session loop stops.
	 */
	private boolean continueProcessing = true;

	/**
	 * is set to true when the frontend switches the asynchronous mode on with
	 * an ASYNC message.
	 * There are two modes in dialog; the normal and the asynchronous mode. The
	 * normal mode is characterized by being half duplex. The frontend waits 
	 * until the service has answered.
	 * The asyncronos mode can also be described as fullduplex. The frontend is
	 * able to send more sessions while waiting for a answer.
	 */
	private boolean inAsyncMode = false;

	/**
	 * the input buffer which contains the input message to be processed. The
	 * parsing and translation of the raw message is done here.
	 */
	private char[] inMessage = null;
	/**
	 * holds the current message
	 */
	private DialogMessage actualMessage = null;
	/**
	 * holds the current response message
	 */
	private DialogResponseMessage responseMessage = null;
	/**
	 * Reference to the MessageFactory
	 */
	private MessageFactory factory = null;
	/**
	 * container which holds the Messages to be processed
	 */
	private List requests = null;
	/**
	 * container which holds the response Messages
	 */
	private List responses = null;
	/**
	 * reference to MessageDispatcher
	 */
	private MessageDispatcher messageDispatcher = null;

	/**
	 * Session thread created in start; equalsThread compares against it.
	 */
	protected Thread thread = null;

	/**
	 * Largest accepted body length in bytes, 65536; inBuf and inMessage both have this size, so
	 * read never writes past them.
	 */
	private static final int read_limit = (int)Math.pow(2,16);
	
	/**
	 * a string which will be used as identifier for an instance.
	 */
	protected String name = null;
	/**
	 * Raw body bytes of the last frame; only the first inMessageLength bytes belong to it, and
	 * later bytes can remain from earlier, longer frames.
	 */
	private byte[] inBuf;
	/**
	 * Body length of the last frame, which is the prefix value minus 4.
	 */
	private int inMessageLength;
	private int outMessageLength;

	/**
	 * ctor
	 * @param s the connected socket
	 */
	public DialogClassic(Socket s) throws IOException {
		super(s);
		inBuf = new byte[read_limit];
		inMessage = new char[read_limit];

		// Every per-session object is created here and wired into the dispatcher, which reads the
		// same requests list and fills the same responses list that run consumes.
		factory = new MessageFactory();
		requests = new ArrayList();
		responses = new ArrayList();
		messageDispatcher = new ControlsManager();
		messageDispatcher.setRequestQueue(requests);
		messageDispatcher.setResponseQueue(responses);
		messageDispatcher.setMessageFactory(factory);
		messageDispatcher.setProtocolInstance(this);

	}



	/**
	 * Delegates to dispose, whose isDisposed guard makes it do nothing if run already cleaned up.
	 */
	protected void finalize() throws Throwable {
		this.dispose();
	}

	/**
	 * Releases session state once; the isDisposed guard turns repeated calls from run and finalize
	 * into no-ops, and a failing dispatcher dispose is only traced so the remaining fields are
	 * still cleared.
	 */
	public void dispose() {
		if (!this.isDisposed) {
			super.dispose();
			inMessage = null;
			actualMessage = null;
			responseMessage = null;
			factory = null;
			if (requests != null) {
				requests.clear();
				requests = null;
			}
			if (responses != null) {
				responses.clear();
				responses = null;
			}
			if (messageDispatcher != null) {
				try {
					messageDispatcher.dispose();
				} catch (Throwable x) {
					if (pkg.trace) {
						pkg.getTracer().write(this, "dispose", "dispose: " + x.toString());
					}
				}
				messageDispatcher = null;
			}
			resourceDlgs = null;
			inBuf = null;
			name = null;
			this.isDisposed = true;
		}
	}

	/**
	 * starts the session thread.
	 * @see java.lang.Runnable
	 */
	public boolean start()
	{
		try {
			if (pkg.trace)
				pkg.getTracer().write(this, "start", "starting the thread");

			// The thread name is the remote port of the socket as text, for example "50321";
			// getName returns it.
			name = String.valueOf(this.socket.getPort());
			
			//create  new Thread
			this.thread =new PSessionThread(StartUp.dlginstances, this, name);
			// Records the local address's IP text and host name in ESystem before the thread
			// starts.
			ESystem.setIPAddress(socket.getLocalAddress().getHostAddress());
			ESystem.setDnsname(socket.getLocalAddress().getHostName());

			this.thread.start(); //the thread is waked up
			return true;
		} catch (Exception ioe) {
			// Any failure while creating or starting the thread is logged and reported as false,
			// meaning the session loop never started.
			pkg.writeError(this, "start", null, ioe, false);
			return false;
		}
	}

	/**
	 * The implementation of the session loop
	 */
	public void run()
	{
		// Each pass reads a frame, parses it, routes it by message code and mode, then takes and
		// sends the first queued response; actualMessage and responseMessage are cleared at the
		// end of every pass.
		try
		{
			// Disables Nagle buffering so each small reply goes out at once.
			this.socket.setTcpNoDelay(true);
			// Holds the message code of the parsed message; it is set before routing and checked
			// again for STOP after the response is chosen.
			int msglen = 0;
			while (this.continueProcessing)
			{
				if(pkg.trace)
					pkg.getTracer().write(this, "run", "read");

				// A false read covers a closed connection, a length outside 1..65536 or any read
				// exception; the dispatcher gets a StopMessage so it can end the session, and the
				// loop ends at the next check.
				if(this.read() == false) {
					//DLG_STOP message to the ControlsManager
					//OR notify ControlsManager that the session is dead
					if(pkg.trace)
						pkg.getTracer().write(this, "run",
								"The other side closed the connection");

					requests.add(new StopMessage());
					messageDispatcher.doDispatching();

					//stop session after thread context switch takes place
					this.continueProcessing = false;

					this.actualMessage = null;
					this.responseMessage = null;
					continue;
				}
				this.actualMessage = this.parseRawMessage();

				if(this.actualMessage != null) {

					if (pkg.trace) this.traceMessage(this.actualMessage, "run");
					msglen = this.actualMessage.getMessageCode();
					//handle ASYNC inMessagesmode and dont put message to ControlsManager
					if (msglen == DMDRV_ASYNC)
					{
						// ASYNC never reaches the dispatcher: mode 1 switches async on and replies
						// with status 1, while any other mode switches it off, replies with status
						// 0 and drops all queued responses.
						StatusResponseMessage msr = new StatusResponseMessage(
								DLG_OK);
						msr.setMessageCode(DMDRV_ASYNC);
						//ON?
						if (((AsyncMessage) this.actualMessage).getMode() == 1)
						{
							if (pkg.trace)
								pkg.getTracer().write(this, "run", "ASYNC ON");
							this.inAsyncMode = true;
							msr.setStatusCode(1);
						} else
						{
							if(pkg.trace)
								pkg.getTracer().write(this, "run", "ASYNC explicit OFF");
							//explicit OFF
							this.inAsyncMode = false;
							msr.setStatusCode(0);
							this.responses.clear();
						}
						this.responseMessage = msr;
						this.sendResponse();
						this.actualMessage = null;
						this.responseMessage = null;
						continue;
					}
					else if (msglen == DMDRV_LOCAL) {
						// The value is split at its first comma into a resource name and a base; p
						// is null when splitting fails, for example when the value has no comma.
						String p = initLoadResource(this.actualMessage);
						// A non-null name with a ".." segment, raw or URL-decoded, gives
						// DLG_BADPATH without loading; otherwise rc is the load result, such as
						// DLG_NOFILE when the URL resource is missing.
						int rc = (p == null || isWithinResourceBase(p))
								? handleLoadResource(p)
								: DLG_BADPATH;

						// Only normal mode replies with the status; in async mode the result is
						// dropped.
						if (!this.inAsyncMode) {
							this.actualMessage.setAsync(false);
							this.responseMessage = new StatusResponseMessage(rc);
							this.sendResponse();
							
						}
						this.actualMessage = null;
						this.responseMessage = null;
						continue;
					}
					//handle the NO ASYNC inMessagesmode
					if (!this.inAsyncMode)
					{
						// In normal mode a GET of ".async" is answered locally with integer 0
						// (async off), ahead of other queued responses; every other message is
						// dispatched and its reply is taken from responses below.
						if ((msglen == DialogClassic.DMDRV_GET)
								&& ((GetMessage) this.actualMessage).getPath().
								equals(DialogClassic.ASYNC_PATH))
						{
							GetResponseMessage msr = new GetResponseMessage(0);
							msr.setValuesType(1);
							msr.setValueInt(DialogClassic.DMDRV_VOID);
							this.responses.add(0, msr);
						} else
						{
							this.actualMessage.setAsync(false);
							//normal
							this.requests.add(this.actualMessage);
							if (pkg.trace)
								pkg.getTracer().write(this, "run", "start" +
										" Dispatcher (async off)");
							messageDispatcher.doDispatching();
						}
					} //END NO ASYNC
					else
					{
						// In async mode DO, GET, POPUP and STOP are dispatched as in normal mode,
						// and a GET of ".async" is answered with integer 1; LOAD goes straight to
						// handleLoad.
						if ((msglen == DMDRV_DO) || (msglen == DMDRV_GET) ||
								(msglen == DMDRV_POPUP) || (msglen == DMDRV_STOP))
						{
							if ((msglen == DialogClassic.DMDRV_GET)
									&& ((GetMessage) this.actualMessage).getPath()
									.equals(DialogClassic.ASYNC_PATH))
							{
								GetResponseMessage msr = new GetResponseMessage(0);
								msr.setValuesType(1);
								msr.setValueInt(1);
								this.responses.add(0, msr);
							} else
							{
								this.requests.add(this.actualMessage);
								if (pkg.trace)
									pkg.getTracer().write(this, "run", "start" +
											" Dispatcher (async on)");
								messageDispatcher.doDispatching();
							}
							//END DO,GET,POPUP,STOP
						} else if (msglen == DMDRV_LOAD)
						{
							this.messageDispatcher.handleLoad((LoadMessage)this.actualMessage);
						} else
						{
							// Any other async message is dispatched and answered only if the
							// dispatcher queued a response; with none, nothing is sent for it.
							this.requests.add(this.actualMessage);
							messageDispatcher.doDispatching();
							if ((this.responses.size() == 0)) {
								this.actualMessage = null;
								this.responseMessage = null;
								continue;
							}
						}
					}
				} //END Actualmessage != null
				else
				{
					if (pkg.trace)
						pkg.getTracer().write(this, "run", "We did not get a Message!");
					//->STATUS WITH DLG_FAILED
					StatusResponseMessage statusResponseMsg =
						new StatusResponseMessage(DLG_FAILED);
					// A frame with a nonzero error code or an unhandled message code is answered
					// with a DLG_FAILED status.
					this.responses.add(statusResponseMsg);

				}
				// sendResponse
				try
				{
					// Responses go out first in, first out, one per pass; extra responses stay
					// queued for later passes.
					if (this.responses.size() > 0)
					{
						this.responseMessage = (DialogResponseMessage) this.responses.remove(0);
					} else
					{
						this.responseMessage = null;
					}
				} catch (NoSuchElementException ex)
				{
					if (pkg.trace)
						pkg.getTracer().write(this, "run", "We did not get a " +
								"known Message: " + ex.toString());
					this.actualMessage = null;
					this.responseMessage = null;
					continue;
				}

				// A STOP request always gets a DLG_OK status, replacing any dispatcher reply, and
				// the loop ends once it is sent.
				if (msglen == DMDRV_STOP)
				{
					if (pkg.trace)
						pkg.getTracer().write(this, "run", "DLG STOP");
					this.responseMessage = new StatusResponseMessage(DLG_OK);
					this.continueProcessing = false;
				}
				if (this.responseMessage != null)
				{
					this.sendResponse();
				}
				//destruct the datatypes
				this.actualMessage = null;
				this.responseMessage = null;
			} //END WHILE READ
		}
		catch (IOException ex) {
			pkg.writeError(this, "run", null, ex, false);

			// On I/O or interrupt failures the StopMessage bypasses the request queue and goes
			// straight to handleStop.
			this.messageDispatcher.handleStop(new StopMessage());
			if(pkg.trace)
				pkg.getTracer().write(this, "run", "The session was stopped.");
		} catch (InterruptedException ex) {
			pkg.writeError(this, "run", null, ex, false);

			this.messageDispatcher.handleStop(new StopMessage());
			if(pkg.trace)
				pkg.getTracer().write(this, "run", "The session was stopped.");
		}

		if(pkg.trace)
			pkg.getTracer().write(this, "run", "Leaving the Thread");
		// Cleanup runs after the loop ends normally and after a caught IOException or
		// InterruptedException.
		this.dispose();
		java.lang.System.runFinalization();
		java.lang.System.gc();

		StartUp.normalizeMasterFrame(1);
	}


	/**
	 * Returns the <code>name</code> of this Thread
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Reads one frame: an int prefix whose value counts the prefix itself, so 4 is subtracted,
	 * then exactly that many body bytes. A prefix of 20 gives a 16-byte body, and prefixes below 5
	 * or above 65540 are rejected.
	 */
	protected boolean read() throws IOException {
		try {
			this.inMessageLength = (reader.readInt()) - 4;
			if(this.inMessageLength < 1 || this.inMessageLength > read_limit) {
				if(pkg.trace)
					pkg.getTracer().write(this, "read", "Error - message length: " + String.valueOf(this.inMessageLength));
				return false;
			}

			reader.readFully(this.inBuf, 0, this.inMessageLength);

			//byte to char
			for (int i=(this.inMessageLength-1); i>=0; i--) {
				this.inMessage[i] = (char)((this.inBuf[i] >= 0)
										? this.inBuf[i]
										: this.inBuf[i] + 256);
			}

			return true;
		} catch (Exception ex) {
			if(pkg.trace)
				pkg.getTracer().write(this, "read", "Exception: " + ex.toString());
			return false;
		}
	}

	/**
	 * Used for sending the current response message to the client application
	 * @throws IOException
	 * @return always true
	 */
	private final boolean sendResponse() throws IOException
	{
		// Serializes the responseMessage field, so callers must set it first; each char is written
		// as its low 8 bits and then flushed, so the client gets the reply at once.
		char[] out =  responseMessage.getNetworkPresentation();

		outMessageLength = out.length;
		//char to byte
		byte[] outBuf = new byte[outMessageLength];
		for (int i=(outMessageLength-1); i>=0; i--) {
			outBuf[i] = (byte)((out[i] <= 0xff)
						     ? out[i]
							 : out[i] - 256);
		}
		writer.write(outBuf);
		writer.flush();
		outBuf = null;
		out = null;

		return true;
	}

	/**
	 * Sends a NOP response, which keeps the connection alive while a request waits
	 */
	public final void sendNopResponse() {
		// Swaps in a NOP reply and restores the pending one afterwards, because sendResponse
		// always sends the responseMessage field; any failure is ignored.
		DialogResponseMessage pending = responseMessage;
		try {
			responseMessage = new NopResponseMessage();
			sendResponse();
		} catch (Throwable e) {
		} finally {
			responseMessage = pending;
		}
	}

	private final DialogMessage parseRawMessage()
	{
		// Returns null for a frame whose raw error code is nonzero or whose message code has no
		// case below, such as STARTUP, CALL or STATUS.
		if (DialogMessage.getRawMessagesErrorCode(this.inMessage) != 0)
		{
			pkg.writeError(this, "parseRawMessage", "Message Error Code is = " + DialogMessage.getRawMessagesErrorCode(this.inMessage), null, false);
			return null;
		}
		int code = DialogMessage.getRawMessagesMessageCode(this.inMessage);
		switch (code)
		{
			case DMDRV_STOP:
				return factory.createStopMessage(this.inMessage);

			case DMDRV_NEW:
				return factory.createNewMessage(this.inMessage);
			case DMDRV_DEL:
				return factory.createDeleteMessage(this.inMessage);
			case DMDRV_SET:
				SetMessage setMsg = factory.createSetMessage(this.inMessage);
				// A SET on the path "jar.load" is recoded to DMDRV_LOCAL so that run sends it to
				// the resource loader instead of the dispatcher.
				if(setMsg.getPath().equals("jar.load")) setMsg.setMessageCode(DMDRV_LOCAL);
				return setMsg;
			case DMDRV_GET:
				return factory.createGetMessage(this.inMessage);
			case DMDRV_LOAD:
				return factory.createLoadMessage(this.inMessage);
			case DMDRV_DRAW:
				return factory.createDrawMessage(this.inMessage);
			case DMDRV_DO:
				return factory.createDoMessage(this.inMessage);
			case DMDRV_POPUP:
				return factory.createPopupMessage(this.inMessage);
			case DMDRV_ASYNC:
				return factory.createAsyncMessage(this.inMessage);
			case DMDRV_HELP:
				return factory.createHelpMessage(this.inMessage);

			default:
				if (pkg.trace)
					pkg.getTracer().write(this, "parseRawMessage", "Unknown Message Code: "+DMDRV_MAP.get(new Integer(code))+"!  " + String.valueOf(this.inMessage));
				return null;
		} //switch
	}

	/**
	 * Writes the message's toString to the tracer; only the last branch checks pkg.trace itself,
	 * and run calls this only when tracing is on.
	 */
	private final void traceMessage(DialogMessage msg, String methodName)
	{
		if(msg instanceof NewMessage)
		{
			pkg.getTracer().write(this, methodName, msg.toString());
		}
		else if(msg instanceof SetMessage)
		{
			pkg.getTracer().write(this, methodName, msg.toString());
		}
		else if(msg instanceof StatusResponseMessage)
		{
			pkg.getTracer().write(this, methodName, msg.toString());
		}
		else 
		{
			if (pkg.trace) pkg.getTracer().write(this, methodName, msg.toString());
		}
	}

	/**
	 * Returns the constant name for a message code, or null when the code is not mapped.
	 */
	public static String getDMDRVMessage(int code) {
		return (String)DMDRV_MAP.get(new Integer(code));
	}
	public static String getDLGMessage(int code) {
		return (String)DLG_MAP.get(new Integer(code));
	}

	/**
	 * Base resource set by initLoadResource; handleLoadResource puts it in front of every name it
	 * loads, including included names.
	 */
	protected String resourceDlgs = null;

	/**
	 * Takes the SET value, for example "main.dlg,base": the text after the first comma goes
	 * through PerformUtilities.getResource into resourceDlgs, and "main.dlg" is returned. Any
	 * exception, such as a missing comma, gives null.
	 */
	protected String initLoadResource(DialogMessage msg) {
		try {
			String path = ((SetMessage)msg).getValueString();
			int index = path.indexOf(',');
			resourceDlgs = PerformUtilities.getResource(path.substring(index+1));
			return path.substring(0,index);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Splits on both / and \ and returns false if any trimmed segment equals "..", checking the
	 * raw name and its UTF-8 URL-decoded form; "a/%2E%2E/b" fails on the decoded check.
	 */
	private static boolean isWithinResourceBase(String name) {
		String decoded = name;
		try {
			decoded = java.net.URLDecoder.decode(name, "UTF-8");
		} catch (Exception e) {
			decoded = name;
		}
		String[] rawSegments = name.split("[/\\\\]");
		String[] decodedSegments = decoded.split("[/\\\\]");
		for (int i = 0; i < rawSegments.length; i++) {
			if (rawSegments[i].trim().equals("..")) return false;
		}
		for (int i = 0; i < decodedSegments.length; i++) {
			if (decodedSegments[i].trim().equals("..")) return false;
		}
		return true;
	}

	/**
	 * Reads the text at resourceDlgs plus name line by line, turns each line into dispatched
	 * messages and keeps the current object path in a StringBuffer. In normal mode a nonzero
	 * result stops the load before the next line and is returned; async mode reads to the end.
	 * Returns 0 once the text is fully read, DLG_NOFILE when the resource is missing and
	 * DLG_FAILED on other exceptions.
	 */
	protected int handleLoadResource(String name) {
		InputStreamReader ir = null;
		BufferedReader br = null;
		try {
			
			StringBuffer path = new StringBuffer();
			String s = "";
			URL url = new URL(this.resourceDlgs+name);
			URLConnection  con = url.openConnection();

			ir = new InputStreamReader(con.getInputStream());
			br = new BufferedReader(ir);

			int rc = 0;
			while ((s = br.readLine()) != null) {
				
				if (!this.inAsyncMode && rc != 0) {
					br.close();
					return rc;
				}
				
				s = s.trim();
				// Blank lines and lines starting with # are skipped.
				if (s.length() == 0 || s.charAt(0) == '#') { //comment or lineend
					continue;
				} 
				else if (s.indexOf("include") != -1) {		 //recursive!!
					// A line containing "include" loads the name between its first and last double
					// quote recursively, with the same base and a fresh object path.
					rc = 	handleLoadResource(s.substring(s.indexOf('"')+1,s.lastIndexOf('"')));
					continue;
				} 
				else if (s.indexOf('=') != -1) {
					// A line with = becomes a SET on the current path.
					rc = handleResourceDispatching(dlgSet(s, path));
					continue;
				}
				else if (s.indexOf('{') != -1) {
					// A line like "window Main {" opens an object, pushing its name and
					// dispatching a NEW; a line starting with { adds nothing.
					if (s.charAt(0) !=  '{') {
						objPath(s, path, true);
						rc =handleResourceDispatching(dlgNew(s, path)); 		
					}
					continue;
				} 
				else if (s.indexOf('}') != -1) {
					// A } line pops the last path segment.
					objPath(s, path, false);
					continue;
				}
				// Any other line, such as "button Ok" without a brace, also pushes its name and
				// dispatches a NEW; only a later } line pops it.
				objPath(s, path, true);
				rc =handleResourceDispatching(dlgNew(s, path)); 
			}
			ir.close();
			br.close();
			return 0;

		} catch (Exception e) {
			try {
				if(ir != null) ir.close();
				if(br != null) br.close();
			} catch (IOException ex) {}
			if(e instanceof FileNotFoundException )
				return DialogClassic.DLG_NOFILE;
			return DialogClassic.DLG_FAILED;
		}
	}

	/**
	 * Builds {SET code, path, value type, value}, with the lowercased key appended to the current
	 * path. `title = "Hi"` gives type "2" and value Hi, while `width = 40` gives type "1" and
	 * value 40; an exception gives null.
	 */
	protected String[] dlgSet(String s, StringBuffer path) {
		try {
			String[] ret = new String[4];
			int idx1 =  s.indexOf('"');
			int idx2 =  s.lastIndexOf('"');
			String val;
			String type;
			int idx3;
			if (idx1 != -1) {
				val = s.substring(idx1+1,idx2);
				type = "2";
				idx3 = s.indexOf('=');
			} else {
				idx3 = s.indexOf('=');
				val = s.substring(idx3+1).trim();
				type = "1";
			}
				ret[0] = DialogClassic.DMDRV_SET+"";		   //type
				ret[1] = path.toString().toLowerCase() + s.substring(0,idx3).trim().toLowerCase(); //path
				ret[2] = type;								  //value type
				ret[3] = val;						   //value

				return ret;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Builds {NEW code, current path, object type}, where the type is the first word: after
	 * objPath has pushed "main", "Window Main {" gives {"4", "main", "window"}. A line without a
	 * space gives null, so the dispatch step reports DLG_FAILED.
	 */
	protected String[] dlgNew(String s, StringBuffer path) {
		try {
			String[] ret = new String[3];
			int idx1 =  s.indexOf(' ');
			ret[0] = DialogClassic.DMDRV_NEW + "";         //type
			ret[1] = path.toString().toLowerCase();       //path
			ret[2] = s.substring(0, idx1).trim().toLowerCase(); //type
			return ret;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * With flag true, appends the lowercased word between the first space and any { as a new
	 * dot-separated segment; with flag false, removes the last segment. Starting empty, "window
	 * Main {" then "button Ok {" give "main.ok", a } restores "main", and a } on one segment
	 * empties the path.
	 */
	protected boolean objPath(String ln, StringBuffer path, boolean flag) {
		try {
			int idx;
			if (flag) {
				int idx1 =  ln.indexOf(' ');
				int idx2 =  ln.indexOf('{');
				if (idx2==-1)  idx2 = ln.length();
				if (path.length()>0)
					path.append("."+ln.substring(idx1+1, idx2).trim().toLowerCase());
				else
					path.append(ln.substring(idx1+1, idx2).trim().toLowerCase());
			}
			else {
				idx = path.toString().lastIndexOf('.');
				if (idx==-1) idx=0;
				path.delete(idx, path.length());
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Turns a row from dlgNew or dlgSet into a message: NEW needs three entries and SET four, with
	 * type 1 parsed as an int value and any other type stored as a string. Null, short or
	 * unparsable rows and other codes give null.
	 */
	private final DialogMessage getResourceMessage(String[] data) {
		if (pkg.trace) pkg.getTracer().write(this, "getResourceMessage", "enter");
		int code = -1;
		try {
			code = Integer.parseInt(data[0]);
			switch (code) {
			    case (DialogClassic.DMDRV_NEW): {
			    	if (data.length < 3) return null;
			    	NewMessage msg = new NewMessage();
			    	msg.setObjectPath(data[1]);
			    	msg.setObjectType(data[2]);
			    	return msg;
				}
			    case (DialogClassic.DMDRV_SET): {
			    	if (data.length <4) return null;
			    	SetMessage msg = new SetMessage();
			    	msg.setPath(data[1]);
			    	int type = Integer.parseInt(data[2]);

			    	msg.setValuesType(type);
			    	if (type == DMDRV_vtINT) msg.setValueInt(Integer.parseInt(data[3]));
			    	else msg.setValueString(data[3]);

			    	return msg;
				}
			    default:
				if (pkg.trace) pkg.getTracer().write(this, "getResourceMessage", "Unknown Message Code: "+code);
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * Queues the message and dispatches it, and a true dispatch result gives DLG_OK. On false,
	 * async mode gives DLG_FAILED, while normal mode consumes the first queued response and
	 * derives the result from its error code, or DLG_FAILED when none is queued.
	 */
	protected int handleResourceDispatching(String[] data) {
		DialogMessage msg = getResourceMessage(data);
		if (msg != null) {
			try {
				requests.add(msg);
				if (messageDispatcher.doDispatching()) return DLG_OK;

				if (this.inAsyncMode) return DLG_FAILED;
				try {
					if (this.responses.size() <= 0) return DLG_FAILED;
					DialogResponseMessage response = (DialogResponseMessage)responses.remove(0);
					if (response.getErrorCode() == DLG_OK) {
						return DLG_FAILED;
					} else {
						return response.getErrorCode();
					}
				} catch (NoSuchElementException nex) {
					return DialogClassic.DLG_FAILED;
				}

			} catch (Exception e) {
				return DialogClassic.DLG_FAILED;
			}
		}
		return DialogClassic.DLG_FAILED;
	}

	public boolean equalsThread(Thread t) {
		return thread.equals(t);
	}

	/**
	 * Closing the socket makes a blocked read in run fail, so the loop queues a StopMessage and
	 * ends.
	 */
	public void interruptSession() throws Throwable {
		messageDispatcher.interruptSession();
		socket.close();
	}


	/**
	 * Returns the live input buffer, not a copy; only the first getInSize bytes belong to the last
	 * frame.
	 */
	public byte[] getInBuffer() {
		return inBuf;
	}

	public int getInSize() {
		return inMessageLength;
	}
}
