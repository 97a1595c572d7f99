/*
 * Runs a TCP server that takes dialog clients one at a time, does a short handshake with each and
 * hands the socket to a new DialogClassic session. run binds either a fixed port or the first free
 * port in a range, then loops on accept and calls protocol() for each client. protocol chains
 * initialRequest (a length-prefixed 8-byte request: 6-byte magic plus major and minor version),
 * initialResponse (the same magic with version 1.0) and startNewSession. Per-connection streams
 * and buffers are instance fields reused by each connection, while server, port and range are
 * static and shared, and the last constructed instance becomes the singleton.
 */
package com.caldadex.services.protocols.dlg;

import com.caldadex.services.Application.StartUp;
import com.caldadex.services.protocols.Dialog.DialogClassic;
import com.caldadex.services.tools.pkg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class DialogConnect implements Runnable
{
    //====================================================
    // GENERAL CLASS METHODS
    //====================================================
    public static DialogConnect getSingleton() { return singleton; }
    
    public void run()
    {
        // Open server socket...
        try{
            // Range mode is on only when the two-port constructor set port_min, since its default
            // is -1.
            if(port_min>=0)//use range of ports, stop if one was found
            {
                ServerSocket try_server = null;
                // For a range 5000 to 5002, 5000 is tried first, a failed bind moves to 5001, and
                // the first successful bind ends the loop; if port_max is below port_min the loop
                // never runs.
                for(int try_port=port_min; try_port<=port_max; try_port++)
                {
                    try{ try_server = new ServerSocket(try_port); }
                    catch(Exception e)
                        { try_server = null; continue; }
                    break;
                }
                // port stays 0 unless the single-port constructor set it; binding port 0 lets the
                // system pick a free port, which getPort then reports.
                if(try_server==null) //try original port as last option
                    server = new ServerSocket(port);
                else
                    server = try_server;
            }
            else
                server = new ServerSocket(port); //standard (unrange) port
        }
        catch(Exception e){
            // A bind failure shuts the whole system down through StartUp and ends this thread.
            StartUp.shutdownSystem(e.toString() + "\nCould not construct " +
                "Server Socket on port: " + port + ". Stopping the Dialog Connect server.");
            return;
        }

        //try to make connection
        while(true){
            try{
                // accept blocks, and the next client is not accepted until protocol() for this one
                // has returned.
                newClient = server.accept();
                is = new DataInputStream(newClient.getInputStream());
                os = new DataOutputStream(newClient.getOutputStream());

            }
            catch(Exception e){
                pkg.getTracer().write(this, "run", "accept() or " +
                    "initialization failed while waiting for accept.");
                // A failed accept or stream setup is only traced; the loop goes on to wait for the
                // next client.
                continue; //shutdown not required in this case...
            }

            //start the protocol. After it finished, connection should be closed
            protocol();
        }

    }

    /** This method is just a wrapper of the internal protocol() method for callers
     *  that accept the client connection themselves. It sets the local class member
     *  variables newClient (of type Socket) and the I/O streams and calls the internal
     *  protocol(). The client connection is closed only if the protocol fails.
     * 
     * @param new_client_connection Socket
     * @return int 0 for success, -1 for errors
     */
    public int protocol(Socket new_client_connection)
    {
        try{
            newClient = new_client_connection;
            is = new DataInputStream(newClient.getInputStream());
            os = new DataOutputStream(newClient.getOutputStream());
        }
        catch(Exception e){
            pkg.getTracer().write(this, "run", e.toString() +
                "\naccept() or initialization failed.");
        }

        //start the protocol
        return protocol();
    }

    //====================================================
    // GETTERS AND SETTERS
    //====================================================
    public static int getPort() { 
        // Once bound, the real local port is returned, which matters in range mode or when port 0
        // was bound.
        if(server!=null)
            return server.getLocalPort(); 
        else
            return port;
    }

    //====================================================
    // SERVICE METHODS
    //====================================================
    protected void finalize() throws Throwable
    {
        // Closes any current client resources before closing the shared static server socket.
        resetNewClientConnectionAttributes(true);
        
        if(server!=null)
        {
            server.close();
            server = null;
        }
    }

    
    //----------------------------------------------------
    // INTERESTING CLASS METHODS
    //----------------------------------------------------
    protected int protocol()
    {
        int retval;
        // Each step returns 0 on success; any other value closes the client and is passed back to
        // the caller.
        if((retval = initialRequest())!=0){ resetNewClientConnectionAttributes(true); return retval; }
        // A version mismatch is only traced; the handshake still goes on.
        if(major_version!=MAJOR_VERSION || minor_version!=MINOR_VERSION)
            pkg.getTracer().write(this, "protocol", "Need Version " + MAJOR_VERSION  + "." + MINOR_VERSION + " but got " + major_version + "." + minor_version + ".");
        if((retval = initialResponse())!=0){ resetNewClientConnectionAttributes(true); return retval; }
        if((retval = startNewSession())!=0){ resetNewClientConnectionAttributes(true); return retval; }
        // false keeps the socket open because the DialogClassic session now uses it; only the
        // references and buffers are reset.
        resetNewClientConnectionAttributes(false);
        return 0;
    }
    

    protected int initialRequest()
    {
        int retval;
        // Caps the handshake frame, since read rejects any length equal to or above this limit.
        request_limit = INITIAL_REQUEST_INIT_LIMIT;
        if((retval = read())!=0) return retval;

        // Exactly 8 bytes: 6 magic bytes, then the major version at index 6 and the minor version
        // at index 7.
        if(request.length!=8){ pkg.getTracer().write(this, "initialRequestMessage", "The length of the request is not correct. Should be 8 but is " + request.length); return -1; }

        // The bytes are decoded with the platform default charset before being compared with
        // MAGIC_STRING.
        String magic_string = new String(request, 0, MAGIC_STRING.length());
        if(!magic_string.equals(MAGIC_STRING)){ pkg.getTracer().write(this, "initialRequest", "Wrong Magic String. Expected " + MAGIC_STRING + " got " + magic_string); return -1; }

        major_version = request[MAJOR_VERSION_INDEX];
        minor_version = request[MINOR_VERSION_INDEX];
        return 0;//SUCCESS
    }

    protected int initialResponse()
    {
        response = new byte[8];
        // The 8-byte response layout assumes a 6-byte magic; any other length ends the process.
        if(MAGIC_STRING.getBytes().length!=6)
        {
            System.err.println("DialogConnect.initialResponse\nLength == " + MAGIC_STRING.getBytes().length);
            System.err.flush();
            System.exit(1);
        }
        System.arraycopy(MAGIC_STRING.getBytes(), 0, response, 0, MAGIC_STRING.getBytes().length);
        // The reply always advertises version 1.0, the same values as MAJOR_VERSION and
        // MINOR_VERSION.
        response[6] = 1; //version 1
        response[7] = 0; //.0

        // Goes out as a 4-byte length of 8 followed by the 8 bytes, the same framing read expects
        // from the client.
        return send();
    }

    protected int startNewSession()
    {
        //start new session
        if(pkg.trace)
            pkg.getTracer().write(this, "startNewSession", "launching new JDLG Session.");
        try{
            // The session is built on the accepted socket and started.
            dialog = new DialogClassic(newClient); dialog.start();
        }
        catch(Exception e){ pkg.getTracer().write(this, "startNewSession", "could not start new DLG Session.\n" + e.toString()); return -1; }

        return 0;
    }

    private void resetNewClientConnectionAttributes(boolean closeIOAndNewClient)
    {
        dialog = null;
        try{
            if(closeIOAndNewClient)
            {
                // Closing happens only on the failure paths; after a successful handshake the
                // session owns the socket.
                is.close(); is = null; os.close(); os = null; newClient.close(); newClient = null;
            }
        }
        catch(Exception e)
        {
            pkg.getTracer().write(this, "resetNewClientConnectionAttribues", e.toString());
            is = null; os = null; newClient = null;
        }
        // A limit of -1 makes read reject every length until initialRequest sets the limit again.
        request = null; request_limit = -1; response = null;
        major_version = 0; minor_version = 0;
    }

      //----------------------------------------------------
	// HELPER CLASS METHODS
	//----------------------------------------------------
	protected int read()
	{
        int count;
        try{
                // The frame starts with a 4-byte big-endian length read by DataInputStream.
                count = is.readInt();
				// With the limit 256, lengths 1 to 255 are accepted: 8 passes, while 0 and 256 are
				// refused.
				if(count<1 || count>=request_limit){
                    pkg.getTracer().write(this, "read", "request limit of " + request_limit + " exceeded. Length is " + count + "!");
					return -1;
                }
				request = new byte[count];
				// readFully blocks until all count bytes have arrived or throws if the stream ends
				// first.
				is.readFully(request);
        }
		catch(Exception e){ pkg.getTracer().write(this, "read", e.toString()); return -1; }
        return 0;
    }
    
	protected int send()
	{
        // send needs an open connection and a non-empty response prepared by the caller.
        if(newClient==null || os==null){ pkg.getTracer().write(this, "send", "Clinet connection or its output stream is null!"); return -1; }
        if(response==null){ pkg.getTracer().write(this, "send", "Response buffer is null!"); return -1; }
		if(response.length<=0){ pkg.getTracer().write(this, "send", "Response buffers length <= 0 ?!?"); return -1; }

        try{
            // Mirrors read: a 4-byte length followed by the payload.
            os.writeInt(response.length);
            os.write(response);
        }
		catch(Exception e){ pkg.getTracer().write(this, "send", e.toString()); return -1; }
        return 0;
    }

    //====================================================
    // CONSTRUCTOR/IMPLEMENTATION PATTERN
    //====================================================
    private static DialogConnect singleton = null;

    /**
     * Sets the static port and overwrites the singleton with this instance.
     */
    public DialogConnect(int socket_port)
    {
        port = socket_port;
        singleton = this;
    }
    
    /**
     * Turns on range mode for every instance, since port_min and port_max are static.
     */
    public DialogConnect(int min_port, int max_port)
    {
        port_min = min_port; port_max = max_port;
        singleton = this;
    }

    //====================================================
    // PRIVATE CLASS ATTRIBUTES
    //====================================================
    private static final String MAGIC_STRING = "EQ.DLG";
    /**
     * Limit for the first frame's length; read accepts only lengths below it.
     */
    private static final int INITIAL_REQUEST_INIT_LIMIT = 256;
    /**
     * Position of the major version byte, right after the 6-byte magic.
     */
    private static final byte MAJOR_VERSION_INDEX = 6;
    private static final byte MINOR_VERSION_INDEX = 7;
    private static final byte MAJOR_VERSION = 1;
    private static final byte MINOR_VERSION = 0;
    //----------------------------------------------------
    protected static ServerSocket server = null;
    protected Socket newClient = null;

	private byte major_version = 0;
	private byte minor_version = 0;

	protected DialogClassic dialog = null;
	
	protected DataInputStream is = null;
	protected DataOutputStream os = null;

	protected byte []request = null;
	/**
	 * Upper bound, exclusive, for the next frame length that read accepts.
	 */
	protected int request_limit = 0;
    
	protected byte []response = null;

	protected static int port = 0;
    protected static int port_min = -1;
    protected static int port_max = -1;
}
