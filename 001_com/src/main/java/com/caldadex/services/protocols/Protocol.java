package com.caldadex.services.protocols;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Base of a protocol served on a connected socket: holds the socket and its streams.
 */
public abstract class Protocol
{
    /** the connected socket */
    protected Socket socket = null;
    /** reads the length prefixed messages */
    protected DataInputStream reader = null;
    /** writes the responses; flushed after each one */
    protected DataOutputStream writer = null;
    /** set once dispose has run */
    protected boolean isDisposed = false;

    /**
     * ctor
     * @param s the connected socket
     */
    public Protocol(Socket s) throws IOException
    {
        socket = s;
        reader = new DataInputStream(s.getInputStream());
        // The writer is buffered, so a response reaches the peer only once it is flushed.
        writer = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
    }

    /** Closes the socket and drops the streams. */
    public void dispose()
    {
        // Closing the socket also closes both streams. A failing close is ignored, since the
        // socket is dropped either way.
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {}
        // After this the streams are null, so the object cannot serve again.
        socket = null;
        reader = null;
        writer = null;
    }
}
