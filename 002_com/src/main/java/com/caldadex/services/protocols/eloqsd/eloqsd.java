/*
 * Opens a client connection to a session's server and runs the login handshake over it, then hands
 * the connection to the selected service. run, on the thread made by start, calls doProtocol,
 * which steps in a fixed order: connect, the initial request, optional TLS, authorize, then
 * startEloqcore. Each step is a ProtocolAction that talks through sendBytes and receiveBytes and
 * reports its outcome through setContinue. setSession must be called before start, because every
 * step reads the session's server, port and settings.
 */
package com.caldadex.services.protocols.eloqsd;

import com.caldadex.services.Application.StartUp;
import com.caldadex.services.protocols.dlg.Dlg;
import com.caldadex.services.sessions.Session;
import com.caldadex.services.sessions.SessionView;
import com.caldadex.services.tools.Debug;
import com.caldadex.services.tools.HtmlTool;
import com.caldadex.services.tools.InetTool;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class eloqsd implements Runnable {
    
    private Socket socket = null;
    private DataInputStream reader = null;
    private OutputStream writer = null;
    protected Session session = null;
    /**
     * Start atoms given with the session; when present they force the dialog protocol and are
     * passed on to Dlg.
     */
    private HashMap startAtoms = null;
    /**
     * Set by protocol actions through setContinue; handleAction returns it as the step's outcome.
     */
    private boolean cont = true;
    /**
     * Chooses the service in startEloqcore: 0 core, 1 dialog, 2 remote debug.
     */
    private int protocol = 0;
    
    public eloqsd(int protocol) {
        this.protocol = protocol;
    }
    
    
 
    @Override
    protected void finalize() throws Throwable {
        dispose();
    }

    
    
    
    

    
    /**
     * Releases references and flushes pending output, swallowing I/O errors. The socket is closed
     * only if it has not been handed to a Dlg, which keeps using it after this object is gone.
     */
    private void dispose() {
        try {
            this.session = null;
            this.startAtoms = null;
            this.reader = null;
            if (this.writer != null) {
                this.writer.flush();
                this.writer = null;
            }
            if (this.socket != null) {
                if (!sessionStarted) {
                    this.socket.close();
                }
                this.socket = null;
            }
        }
        catch (IOException exception) {}
    }        
    
    
    
    
    
    
    
    
    
    public void start() {
        (new Thread(StartUp.systemThreadGroup, this, "eloqsd")).start();
    }
    
    
    
    
    
    
    
    
    /**
     * Returns false as soon as a step fails; failing steps have already recorded the error and
     * disposed. The challenge received by the initial request is what authorize answers, so TLS,
     * when used, is started before the credentials are sent.
     */
    public boolean doProtocol() {
        if (!initializeSocket()) return false;
        session.setSocketInetAddress(socket.getLocalAddress());
        session.substituteMacros();
        InitialRequest request = new InitialRequest(this);
        if (!handleAction(request)) {
            showMessage(request);
            return false;
        }
        if (session.useTLS() && !startTLS()) return false;
        if (!authorize(request.getChallange())) return false;
        if (!startEloqcore()) return false;
        return true;
    }
    
    
    
    
    
    
    
    
    
    public void run() {
        // On failure the session timer is cancelled and startup is told the session has finished.
        if (doProtocol()) Session.started(session);
        else {
            SessionView.cancelSessionTimer = true;
            StartUp.sessionFinished();
        }
    }

    
    
    

    
    /**
     * A request is always sent before its reply is read; the action decides success by calling
     * setContinue while handling the reply.
     */
    private boolean handleAction(ProtocolAction action) {
        action.sendRequest();
        action.receiveRequest();
        return this.cont;
    }

    
    
    
    private void showMessage(ProtocolAction action) {
        // Return code 1 records an error, 2 a warning, and both clear the login name; any other
        // code only disposes.
        switch (action.getReturnCode()) {
            case 1:
                Session.setError(action.getErrorMessage());
                session.setLoginName("");
                break;
            case 2:
                Session.setWarning(action.getWarningMessage());
                session.setLoginName("");
                break;
        }
        dispose();
    }

    
    
    
    
    
    
    
    
    private boolean startTLS() {
        StartTLSRequest request = new StartTLSRequest(this);
        if (!handleAction(request)) {
            showMessage(request);
            return false;
        }
        try {
            SSLSocketFactory socketFactory = (SSLSocketFactory)SSLSocketFactory.getDefault();
            // Wraps the already-connected plain socket (autoClose true, so closing the TLS socket
            // closes the TCP one); the server must have accepted StartTLSRequest before the
            // handshake begins.
            SSLSocket tlsSocket = (SSLSocket)socketFactory.createSocket(this.socket,
                session.getServer(), session.getPort(), true);
            this.socket = tlsSocket;
            tlsSocket.setUseClientMode(true);
            tlsSocket.startHandshake();
            InetTool.verifyHostName(session.getServer(), tlsSocket.getSession(), 2);
            this.reader = null;
            if (this.writer != null) {
                this.writer.flush();
                this.writer = null;
            }
            // Old streams belong to the plain socket and would bypass encryption, so both are
            // rebuilt on the TLS socket.
            this.reader = new DataInputStream(this.socket.getInputStream());
            this.writer = new BufferedOutputStream(this.socket.getOutputStream());
            return true;
        }
        catch (Throwable e) {
            Session.setError(e.toString());
            dispose();
            return false;
        }
    }
    
    
    

    
    private boolean authorize(byte[] challenge) {
        AuthorizeRequest request = new AuthorizeRequest(this);
        request.setChallange(challenge);
        if (!handleAction(request)) {
            showMessage(request);
            return false;
        }
        return true;
    }
    
    
    
    
    
    
    private boolean sessionStarted = false;
    
    
    private boolean startEloqcore() {
        // Start atoms override the protocol chosen in the constructor.
        if (this.startAtoms != null) {
            this.protocol = 1;
        }
        if (this.protocol == 0) {
            EloqcoreRequest request = new EloqcoreRequest(this);
            if (!handleAction(request)) {
                showMessage(request);
                return false;
            }
        }
        else if (this.protocol == 1) {
            (new EqRDlgRequest(this)).sendRequest();
            Dlg dlg = new Dlg(this.socket, true, this.session.getKey(), this.startAtoms);
            this.startAtoms = null;
            if (Debug.isLog(1, 1)) {
                Debug.log(1, 1, "RDLG connection from " + dlg.getName()
                    + " session '" + HtmlTool.text(session.getName()) + "'");
            }
            dlg.start();
            // Marks the socket as owned by the Dlg so dispose leaves it open.
            this.sessionStarted = true;
        }
        else if (this.protocol == 2) {
            EloqcoreDebugRequest request = new EloqcoreDebugRequest(this);
            if (!handleAction(request)) {
                showMessage(request);
                return false;
            }
            RemoteDebugContinueOperation operation = new RemoteDebugContinueOperation(this);
            operation.setFilename(request.fileName);
            if (!handleAction(operation)) {
                showMessage(operation);
                return false;
            }
        }
        // A protocol value other than 0, 1 or 2 does nothing and still counts as success.
        return true;
    }

    
    
    
    
    
    private boolean initializeSocket() {
        try {
            socket = new Socket(session.getServer(), session.getPort());
            // Disables Nagle's algorithm so each small flushed request leaves at once.
            socket.setTcpNoDelay(true);
            reader = new DataInputStream(socket.getInputStream());
            writer = new BufferedOutputStream(socket.getOutputStream());
            return true;
        }
        catch (Throwable e) {
            Session.setError(e.toString());
            dispose();
            return false;
        }
    }

    
    
    
    
    
    
    /**
     * Writes the bytes as given, with no length prefix, and flushes so the server sees the request
     * at once.
     */
    public boolean sendBytes(byte[] bytes) {
        try {
            writer.write(bytes);
            writer.flush();
            return true;
        }
        catch (Throwable e) {
            return false;
        }
    }
    
    
    
    
    /**
     * Reads a frame made of a 4-byte big-endian length followed by that many bytes; a length below
     * 1, a read error or end of stream all give null.
     */
    public byte[] receiveBytes() {
        byte[] bytes = null;
        try {
            int length = reader.readInt();
            if (length < 1) return null;
            bytes = readBytes(length);
            return bytes;
        }
        catch (Throwable e) {
            return null;
        }
    }

    /**
     * Grows the buffer as data arrives rather than trusting the length up front: for 20000 bytes
     * it starts at 8192, doubles to 16384, then is capped at 20000. Returns exactly length bytes
     * or throws EOFException if the stream ends first.
     */
    private byte[] readBytes(int length) throws IOException {
        byte[] bytes = new byte[Math.min(length, 8192)];
        int count = 0;
        while (count < length) {
            if (count == bytes.length) {
                bytes = Arrays.copyOf(bytes, (int)Math.min((long)length, 2L * bytes.length));
            }
            int n = reader.read(bytes, count, bytes.length - count);
            if (n < 0) throw new EOFException();
            count += n;
        }
        return bytes;
    }

    
    
    
    public void setSession(Session session, HashMap startAtoms) {
        this.session = session;
        this.startAtoms = startAtoms;
    }
    
    
    public Session getSession() {
        return this.session;
    }
    
    
    public void setContinue(boolean cont) {
        this.cont = cont;
    }
    
}
