package perform.server;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import perform.PString;

/**
 * This class is responsible to handle the multiple socket connections
 * with the external clients: it opens a <code>ServerSocket</code> and construct a 
 * <code>MultiServerThread</code> for each new incoming connection request: one of these
 * connections may request the server termination.
*/
public class MultiServer
{
  /** controls if the listening state of the server. **/
  public static boolean listening = true;
  /** causes the server to stop at the next accepted connection **/
  public static boolean isQuit = false;

  /**
   * Any level above 0 sends messages to System.out; level 0 sends the error reports to System.err
   * instead.
   */
  protected int trace = 0;

  protected Socket clientSocket = null;

  protected boolean normalTermination = true;

  /**
   *    Creates a new <code>ServerSocket</code>, listening for new connections,
   *    and creates new MultiServerThread for each new connection. 
   *    This method will terminate when the 
   *    external client socket connection has received
   *    a <code>quit</code> line.
   * @param p_port (<code>int</code>) port address of the Server Socket.
   * @param p_trace (<code>int</code>), controls the logging on System.out for debugging:
   *  0 = NO trace (for production), 1 = DLG related trace, 2 = general server trace,
   *  3 = memory usage trace
   * @return <code>int</code>: 0 for normal termination (after a <code>quit</code> has 
   * been received on one of the active connections), or -1 for abnormal termination
   * @throws <code>Exception</code>
*/
  public int startServer( int p_port,  int p_trace ) throws Exception
  {
    trace = p_trace;
    ServerSocket serverSocket = null;


    // open the Server Socket and listen for external connections
    // Instantiate MultiServerThread instances to handle the connection and launch them
    // Upon receiving quit, the Server Socket is shut down and the Server terminates.
    try
    {
      serverSocket = new ServerSocket( p_port );
    } catch ( Exception e )
    {
      if ( trace > 0 )
      {
        System.out.println( "Could not listen on port: " + String.valueOf( p_port ) );
      }
      else
      {
        System.err.println( "Could not listen on port: " + String.valueOf( p_port ) );
      }
      return -1;
    }

    while ( listening )
    {
      try {
      clientSocket = serverSocket.accept();
      if ( trace > 1 ) System.out.println( "Starting new Thread..." );
      
      // A connection accepted after a quit was processed is not served; it only ends the loop.
      if ( !isQuit ) 
        new MultiServerThread( clientSocket, serverSocket, trace ).start();
      else 
        listening = false;
    } catch ( Throwable t  )
    {
      // The quit thread sets isQuit before closing serverSocket. The exception accept throws at
      // that close is therefore the normal shutdown path and is not reported. Any other failure
      // while isQuit is still false marks the termination abnormal, and startServer returns -1.
      if ( !isQuit ) normalTermination = false;
      listening = false;
      if (!normalTermination) {
        if ( trace > 0 )
        { 
          System.out.println( PString.getDateTime() );
          System.out.println(PString.getStackTrace("Abnormal Server termination:", t));
        }
        else
        {
          t.printStackTrace();
        }
      }
    }
    }
    if ( trace > 0 ) System.out.println( "Stopping Server at " + PString.getDateTime() );
    // The quit thread may already have closed serverSocket; closing it again is harmless and any
    // error is ignored.
    try { serverSocket.close();
    } catch ( Throwable t ) { }
    serverSocket = null;
    if ( trace > 1 ) System.out.println( "Server Socket closed" );
    if (normalTermination == false) return -1;
    return 0;
  }


/**
 * Send a quit message to kill the server. This is a method that can be
 * invoked by an external application to the server.
 * @param p_host (<code>String</code>) host name or IP Address of the server,
 * if <code>null</code> the local host is assumed.
 * @param p_port (<code>int</code>) port address of the Server Socket used for the server.
 * @return <code>int</code>: 0 if no errors, -1 if a general error occurred
 * @throws <code>Exception</code>
*/

  public int stopServer(String p_host, int p_port) throws Exception {
    InputStream inputBytes = null;
    OutputStream outputBytes = null;
    Socket ServerSocket = null;
    int rc = 0;
    String eachLine = "";
    
    // A null host means the local host's address.
    if (p_host == null) p_host = InetAddress.getLocalHost().getHostAddress();

    ServerSocket = new Socket(p_host, p_port);
    
    outputBytes = ServerSocket.getOutputStream();
    inputBytes = new DataInputStream(ServerSocket.getInputStream());

    byte[] inBytesBuf = new byte[16];

    // The first frame tells the server to use 16-byte frames, and the server answers "0". From
    // then on both sides exchange exactly 16-byte frames, which is why readLine fills the whole
    // 16-byte buffer.
    sendLine(outputBytes, "16\0",16);
    eachLine = readLine((DataInputStream)inputBytes, inBytesBuf);

    // The server replies "0,bye" and closes its listening socket; any reply not starting with "0"
    // makes this method return -1.
    sendLine(outputBytes, "quit\0",16);
    eachLine = readLine((DataInputStream)inputBytes, inBytesBuf);

    if (!eachLine.startsWith("0")) {
      System.out.println("Unexpected server response: " + eachLine);
      rc = -1;
    }

    try { if (outputBytes != null) outputBytes.close(); } catch (Throwable t) { }
    outputBytes = null;
    try { if (inputBytes != null) inputBytes.close(); } catch (Throwable t) { }
    inputBytes  = null;
    try { if (ServerSocket != null) ServerSocket.close(); } catch (Throwable t) { }
    ServerSocket = null;
    return rc;
  }

  /**
   * Writes a line to the OutputStream (converts the String to a byte Array using
   * the code page ISO8859_1). ASCII Strings to DLG can only be sent using this code
   * page, the buffer size defines the length of the String.
   * @param outputBytes (<code>OutputStream</code>) Channel Connection Handle.
   * @param p_Line      (<code>String</code>) Line to write to the channel.
   * @param p_iBuffLen  (<code>int</code>) Length of the Incoming Buffer.
   * @throws Exception  if the OutputStream could not be written
  */
  protected void sendLine(OutputStream outputBytes, String p_Line, int p_iBuffLen) throws Exception {
    // p_Line must not be longer than p_iBuffLen or arraycopy throws. Unused positions stay zero,
    // so "quit\0" in 16 bytes is five characters followed by eleven zero bytes.
    char[] cOut = p_Line.toCharArray();
    char[] cAdj = new char[p_iBuffLen];
    System.arraycopy(cOut, 0, cAdj, 0, cOut.length);
    byte[] b1600NL = new byte[p_iBuffLen];
    for (int i = p_iBuffLen-1; i >= 0; i--) {
      // Each char keeps its low 8 bits, which is ISO-8859-1 for values up to 0xFF; e.g. 0xE9
      // becomes byte -23.
      b1600NL[i] = (byte)(cAdj[i] > 0x00FF? cAdj[i]-0x100 : cAdj[i]);
    }
    
    outputBytes.write(b1600NL);
    outputBytes.flush();
  }

  /**
   * Reads a line from the InputStream (from the byte Array using
   * the code page ISO8859_1). ASCII Strings to DLG can only be sent using this code
   * page, the buffer size defines the length of the String.
   * @param inputBytes  (<code>DataInputStream</code>) Channel Connection Handle.
   * @param inBytesBuf  (<code>byte[]</code>) Buffer where to receive the string read.
   * @throws Exception  if the InputStream could not be read
   * @return <code>String</code> : the line read
  */
  protected String readLine(DataInputStream inputBytes, byte[] inBytesBuf) throws Exception {
    // Blocks until the whole buffer is filled; a stream ending earlier throws EOFException.
    inputBytes.readFully(inBytesBuf);
    
    char[] evalBuffer = new char[ inBytesBuf.length ];
    for (int i = inBytesBuf.length-1; i >= 0; i--) {
      // Maps signed bytes back to 0..255, e.g. -23 becomes 0xE9.
      evalBuffer[i] = (char)(inBytesBuf[i]>=0? inBytesBuf[i] : inBytesBuf[i]+0x100);
    }
    // trim drops the zero and blank padding at both ends, since both are at or below the space
    // character.
    String eachLine = new String(evalBuffer).trim();
    return eachLine;
  }
  
  protected void finalize() throws Throwable {
    clientSocket = null;
  }

}
