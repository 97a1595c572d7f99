package perform.server;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.controls.AbstractControl;
import com.caldadex.services.jdlg.controls.Control;
import com.caldadex.services.jdlg.controls.EApplication;
import com.caldadex.services.jdlg.controls.ESystem;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;
import com.caldadex.services.protocols.dlg.Dlg;
import com.caldadex.services.tools.Conversions;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.TreeMap;

import perform.PString;
import perform.PerformUtilities;

/**
 * MultiServerThread instances are dynamically created by MultiServer upon a new incoming
 * connection request. 
*/
public class MultiServerThread extends Thread {
  private Socket socket = null;
  protected int trace = 0;
  private ServerSocket ServerSocket = null;

  /**
   * This is the constructor for the class. Create a new MultiServerThread for this Socket 
   * connection.
   * @param p_Socket (<code>Socket</code>) this socket connection.
   * @param p_ServerSocket (<code>ServerSocket</code>) this Server Socket connection.
   * @param p_trace (<code>int</code>), controls the logging on System.out for debugging:
   *  0 = NO trace (for production), 1 = DLG related trace, 2 = general server trace,
   *  3 = memory usage trace
  */
  public MultiServerThread(Socket p_Socket, ServerSocket p_ServerSocket, int p_trace) {
    super("MultiServerThread");
    socket = p_Socket;
    ServerSocket = p_ServerSocket;
    trace = p_trace;
    try {
      // Frames are small and each is flushed; without Nagle's delay each reply leaves at once.
      socket.setTcpNoDelay(true);
      ESystem.setIPAddress(socket.getLocalAddress().getHostAddress());
      ESystem.setDnsname(socket.getLocalAddress().getHostName());
    } catch (Throwable t) {
      // Failures while setting up the socket or recording the address are only traced; the thread
      // still runs.
      if ( trace > 1 ) System.out.println(PString.getStackTrace(t));
    }
  }
        
/*
 * This method loops waiting for a new request (eachLine). When the end of the byte stream is
 * received (as indication that the connection with the client has been terminated), or a
 * quit is received, the loop breaks and the socket is closed.
 */
  public void run() {
    if ( trace > 1 ) System.out.println("Thread started !");
    
    OutputStream outputBytes = null;
    DataInputStream inputBytes = null;
    boolean isQuit = false;

//    DLG related objects
    ESystem currESystem = null;
    EApplication currEApplication = null;

/*
 * inBytesBuf:  byte buffer where bytes from the network are read into
 * outBytesBuf: blank padded buffer used to send data out to the network
 * evalBuffer:  character array the received bytes are converted into
 * iBuffLen:    buffer length announced by the client in its first message
 */
    char[] outBytesBuf = null;
    char[] evalBuffer = null;
    byte[] inBytesBuf = null;
    StringBuilder sb = null;
    
    try{
      outputBytes = socket.getOutputStream();
      inputBytes = new DataInputStream(socket.getInputStream());
      int firstByte = 0;
      int available = 0;
      
      String eachLine = null; // each line as a string
      
      int iBuffLen = -1; // buffer length announced by the client
      
      int n = 1, j = -1;
      int rc = 0;
      SetMessage setMessage = null;
      GetResponseMessage respMessage = null;

      String valueString = null;
      int valueInt = -1;
      String ctrlClass = null;
      String ctrlAttribute = null;
      char quote = 0x0022;
      
      if ( trace > 1 ) System.out.println("Waiting for Request...");
      // read blocks until the client sends; -1 means the client closed the connection and ends the
      // loop normally.
      while ((firstByte = inputBytes.read()) != -1) { // there is a line to read
        
        // The +1 counts firstByte, already consumed by read(). available() reports only what has
        // arrived, so one frame can come in several pieces.
        available = inputBytes.available() + 1;
        if ( trace > 1 ) System.out.println("Available bytes to read: " + available);
        // Only the first message sizes the buffers from the bytes on hand. After the length
        // message they are replaced by iBuffLen-sized arrays, and a later read with more than
        // iBuffLen bytes available makes readFully throw, which ends the connection.
        if (inBytesBuf == null) {
          inBytesBuf = new byte[available];
          evalBuffer = new char[available];
        }
        
        inputBytes.readFully(inBytesBuf, 1, available-1);
        inBytesBuf[0] = (byte)firstByte;
        
        // A frame is complete only when its last received byte is zero; otherwise its text is kept
        // in sb and joined with the following pieces.
        boolean complete =  inBufToInMessage(inBytesBuf, evalBuffer, available);
        eachLine = Conversions.getACString(evalBuffer, 0);
        
        if (complete == false) {
          if (sb == null) sb = new StringBuilder();
          sb.append(eachLine);
          if ( trace > 1 ) System.out.println("Client - could not read all bytes > " + eachLine);
          eachLine = null;
          continue;
        }
        if (sb!= null) {
          sb.append(eachLine);
          eachLine = sb.toString();
          sb = null;
        }
        
        if ( trace > 1 ) System.out.println("Client > " + eachLine);
        
        // quit is checked before the length message, so it is recognised in any state. After the
        // reply the loop exits and the end of run shuts the whole server down.
        if (eachLine.toLowerCase().equals("quit")) {
          if ( trace > 0 ) System.out.println("Received: quit");
          isQuit = true;
          writeLine(outputBytes, "0,bye", outBytesBuf, iBuffLen);
          break;
        } else if (outBytesBuf == null){
          if ( trace > 1 ) System.out.println("Received: Length of Buffer");
          iBuffLen = Integer.parseInt(eachLine);
          outBytesBuf = new char[iBuffLen];
          initOutputArray(outBytesBuf, iBuffLen);
          inBytesBuf = new byte[iBuffLen];
          evalBuffer = new char[iBuffLen];
          writeLine(outputBytes, "0", outBytesBuf, iBuffLen);
          continue;
        }
        
        boolean isSet = false;
        boolean isInt = false;
        respMessage = null;
        boolean isSystem = false;
        
        // Only "DLG GET " and "DLG SET " (case sensitive) and ping (any case) are accepted;
        // anything else gets a "-1," reply and the connection stays open.
        if (!eachLine.startsWith("DLG GET ") && !eachLine.startsWith("DLG SET ") &&
            !eachLine.toLowerCase().equals("ping")) {
          if ( trace == 1 ) System.out.println("Error: DLG-Command not supported: " + eachLine);
          eachLine = "-1,Error: DLG-Command not supported: " + eachLine;
          writeLine(outputBytes, eachLine, outBytesBuf, iBuffLen);
          continue;
          
        } else if (eachLine.toLowerCase().equals("ping")) {
          writeLine(outputBytes, "0,pong", outBytesBuf, iBuffLen);
          continue;
        }
        if (eachLine.startsWith("DLG SET ")) {
          isSet = true;
        }
        try {
          // For DLG SET "system.foo[2]",5 the path ends at the quote-comma at 14, giving
          // "system.foo[2]". n is 10 at '[' and j is 6 at the dot before it, so the class is
          // "system", the attribute "foo[2]", and the value text from qt2+2 is "5". For GET the
          // path ends at the last quote.
          String dlgCommand = eachLine.substring(8).trim();
          int qt1, qt2;
          qt1 = dlgCommand.indexOf(quote);
          if (isSet) {
            qt2 = dlgCommand.indexOf("\",");
          } else {
            qt2 = dlgCommand.lastIndexOf(quote);
          }
          // The path is lowercased, so attribute names, and the setter and getter names built from
          // them, are lower case after the first letter.
          eachLine = dlgCommand.substring(qt1+1, qt2).toLowerCase();
          
          n = eachLine.lastIndexOf('[');
          if (n==-1) n=eachLine.length();
          j = eachLine.lastIndexOf('.',n);
          ctrlAttribute = eachLine.substring((j+1)).toLowerCase();
          ctrlClass = eachLine.substring(0, j);
          
          if ( trace > 1 ) System.out.println("DLG:           " + (isSet?"DLG SET":"DLG GET") );
          if ( trace > 1 ) System.out.println("Class:         " + ctrlClass );
          if ( trace > 1 ) System.out.println("Attribute:     " + ctrlAttribute );
          
          if (!(ctrlClass.equals("system") || ctrlClass.equals("application") )) {
            if ( trace == 1 ) System.out.println("Error: this class is not supported: " + ctrlClass);
            eachLine = "-1,Error: this class is not supported: " + ctrlClass;
            writeLine(outputBytes, eachLine, outBytesBuf, iBuffLen);
            continue;
          } else if (ctrlClass.equals("system")) {
            isSystem = true;
          }
          
          if (isSet) {
            // the value follows the closing quote and comma of the path
            valueString = dlgCommand.substring(qt2+2);
            // A value starting with a quote is a string up to the last quote; anything else must
            // parse as an int. Either failing, or a missing quote, comma or dot in the path, lands
            // in the catch below and yields a "-1," reply.
            if (valueString.charAt(0) == 0x0022) {
              valueString = valueString.substring(1, valueString.lastIndexOf(0x0022));
              if ( trace > 1 ) System.out.println("String Value:  " + valueString );
            } else {
              isInt = true;
              valueInt = Integer.parseInt(valueString);
              if ( trace > 1 ) System.out.println("Integer Value: " + String.valueOf(valueInt) );
            }
          }
        } catch (Exception x) {
          if ( trace == 1 ) System.out.println(PString.getStackTrace("Error parsing DLG-Command:", x));
          eachLine = "-1,Error parsing DLG-Command: " + x.toString();
          writeLine(outputBytes, eachLine, outBytesBuf, iBuffLen);
          continue;
        }

        rc = 0;
        if (ctrlClass.equals("system")) {
          isSystem = true;
          // Each connection gets its own ESystem whose progs and args maps are clones of the
          // global object's. SETs here change the copies, not the global maps, and the object is
          // disposed when the connection ends.
          if (currESystem == null) {
            currESystem = ESystem.getNewObject();
            currESystem.setProgs((TreeMap)ESystem.getObject().getProgs().clone());
            currESystem.setArgs((TreeMap)ESystem.getObject().getArgs().clone());
          }
        } else if (currEApplication == null) {
            currEApplication = (EApplication) new ControlsManager().getControlFromCache("application");
        }

        if (isSet) {
          setMessage = new SetMessage();
          setMessage.setPath(ctrlClass);
          if (isInt) {
            setMessage.setValuesType(1);
            setMessage.setValueInt(valueInt);
          } else {
            setMessage.setValuesType(2);
            setMessage.setValueString(valueString);
          }
          try {
            if (isSystem) {
              rc = setAttributeValue( setMessage, currESystem, ctrlAttribute );
              
              // 8 means the control did not handle the attribute; only then is the reflective
              // setter tried.
              if (rc == 8) rc = setAttributeValueGenerically(setMessage, currESystem, ctrlAttribute);
              
              eachLine = "";
            } else {
              rc = setAttributeValue( setMessage, currEApplication, ctrlAttribute );
              
              if (rc == 8) rc = setAttributeValueGenerically(setMessage, currEApplication, ctrlAttribute);
              
              eachLine = "";
            }
          } catch (Exception x) {
            rc = -1;
            eachLine = x.toString();
          }
          // Replies are "rc,text": 0 with an empty text or the value, -1 with the exception text,
          // or a control status such as 8 turned into 657 with "DLG Error".
          if (rc > 0) {
            rc += 649; // offset into the DLG error code range
            eachLine = "DLG Error";
          }
          eachLine = rc + "," + eachLine;
          
        } else {
          respMessage = new GetResponseMessage(0);
          try {
            if (isSystem) {
              rc = getAttributeValue( ctrlAttribute, currESystem, respMessage );
              
              if (rc == 8) rc = getAttributeValueGenerically(ctrlAttribute, currESystem, respMessage);
            } else {
              rc = getAttributeValue( ctrlAttribute, currEApplication, respMessage );
              
              if (rc == 8) rc = getAttributeValueGenerically(ctrlAttribute, currEApplication, respMessage);
            }
            
            if (respMessage.isValueAnInt()) {
              eachLine = String.valueOf(respMessage.getValueInt());
            } else {
              eachLine = respMessage.getValueString();
            }
            
          } catch (Exception x) {
            rc = -1;
            eachLine = x.toString();
          }
          if (rc > 0) {
            rc += 649; // offset into the DLG error code range
            eachLine = "DLG Error";
          }
          eachLine = rc + "," + eachLine;
        }
        writeLine(outputBytes, eachLine, outBytesBuf, iBuffLen);
      }
      
      if ( trace > 1 ) System.out.println("Thread finished !");
    } catch (Throwable t) {
      if ( trace > 0 ) { 
        System.out.println( PString.getDateTime() );
        System.out.println("Unexpected Error: Thread finished !");
        System.out.println(PString.getStackTrace(t));
      }
      else
      {
          t.printStackTrace();
      }
    }
    
    try { if (outputBytes != null) {outputBytes.close(); outputBytes = null;}
    } catch (Exception e) { }
    try { if (inputBytes != null) {inputBytes.close(); inputBytes = null;}
    } catch (Exception e) { }
    try {
      if (socket != null) {
        socket.close();
        socket = null;
      }
    } catch (Exception e) { }
    try {
      if (currESystem  != null) currESystem.dispose(true);
      if (currEApplication != null) currEApplication.dispose();
    } catch (Throwable t) {
      if ( trace > 2 ) System.out.println("dispose: " + t.toString());
    }
    currESystem = null;
    currEApplication = null;
    outBytesBuf = null;
    evalBuffer = null;
    inBytesBuf = null;
    sb = null;
    if ( trace > 2 ) System.out.println("Memory info: " + PerformUtilities.getMemoryInfo());
    // On an ordinary connection end only this thread's references are dropped and garbage
    // collection is requested.
    if (!isQuit) {
      ServerSocket = null;
      System.runFinalization();
      System.gc();
    } else {
      // isQuit must be set before the server socket is closed. Closing makes the blocked accept in
      // MultiServer throw, and this flag marks that exception as a normal shutdown.
      MultiServer.isQuit = true;
      try { ServerSocket.close(); } 
        catch (Throwable t) { }
      ServerSocket = null;
    }
  }
  
/**
   * Fills the outgoing buffer with blanks.
   *
   * @param p_OB_Buff       (<code>char[]</code>) buffer array.
   * @param p_iBuffLen      (<code>int</code>)    Length of the buffer.
  */
  protected void initOutputArray(char[] p_OB_Buff, int p_iBuffLen) throws Exception {
    for (int i=0; i<p_iBuffLen; i++) {
      p_OB_Buff[i] = ' ';
    }
  }
/**
   * Converts the Byte Array (containing the received bytes) to a character array.
   *
   * @param p_OB_Buff       (<code>byte[]</code>) buffer array to be converted.
   * @param p_IN_Msg        (<code>char[]</code>) character array to be set.
   * @param p_iBuffLen      (<code>int</code>)    number of bytes received.
   * @return <code>boolean</code>                (<code>true</code> => the last byte is the terminating zero)
  */
  protected boolean inBufToInMessage(byte[] p_OB_Buff, char[] p_IN_Msg, int p_iBuffLen) throws Exception {

    // Only the first p_iBuffLen positions are converted; later positions keep what an earlier,
    // longer message left.
    for (int i=p_iBuffLen-1; i>=0; i--) {
      p_IN_Msg[i] = (char)(p_OB_Buff[i]>=0? p_OB_Buff[i] : p_OB_Buff[i] + 0x100);
    }
    if (p_IN_Msg[p_iBuffLen-1] != 0) {
      // A zero is written just past the received bytes whenever the array has room, separating
      // them from those leftovers.
      if (p_IN_Msg.length > p_iBuffLen) {
        p_IN_Msg[p_iBuffLen] = 0;
      }
      return false;
    }
    return true;
  }
/**
   * Writes a line to the OutputStream (converts the String to a byte Array using
   * the code page ISO8859_1). ASCII Strings to DLG can only be sent using this code
   * page, the buffer size defines the length of the String.
   *
   * @param outputBytes (<code>OutputStream</code>) Channel Connection Handle.
   * @param p_Line      (<code>String</code>) Line to write to the channel.
   * @param p_OB_Buf    (<code>char[]</code>) Buffer where to write into and then to sent over the Channel.
   * @param p_iBuffLen  (<code>int</code>)    Length of the buffer.
  */
  protected void writeLine(OutputStream outputBytes, String p_Line, char[] p_OB_Buf, int p_iBuffLen) throws Exception {

    if ( trace > 1 ) System.out.println("Server > " + p_Line);

    // The copy starts as the blank-filled p_OB_Buf, so shorter lines go out blank padded and
    // longer lines are cut to p_iBuffLen. Every reply is exactly p_iBuffLen bytes, since the
    // client reads fixed frames.
    char[] cAdj = new char[p_iBuffLen];
    System.arraycopy(p_OB_Buf, 0, cAdj, 0, p_iBuffLen);
    System.arraycopy(Conversions.createACString(p_Line), 0, cAdj, 0, Math.min(p_Line.length(), p_iBuffLen));

    byte[] b1600NL = new byte[p_iBuffLen];
    for (int i = p_iBuffLen-1; i >= 0; i--) {
      // Each char keeps its low 8 bits, which is ISO-8859-1 for values up to 0xFF.
      b1600NL[i] = (byte)(cAdj[i] > 0x00FF? cAdj[i]-0x100 : cAdj[i]);
    }
    outputBytes.write(b1600NL);
    outputBytes.flush();
  }
/**
   * Sets an attribute as a SET request of the DLG protocol does: the control's own attributes
   * first, then its GetSet mappers.
   *
   * @param p_SetMessage    (<code>SetMessage</code>) the message value.
   * @param p_Control       (<code>AbstractControl</code>) the Control reference object.
   * @param p_Attribute     (<code>String</code>) attribute to set, with its index in brackets
   * @return <code>int</code>         Error Code (0 if ok, 8 when not handled)
  */
  protected int setAttributeValue( SetMessage p_SetMessage, AbstractControl p_Control, String p_Attribute ) {
    Dlg.Rq.SET rq = new Dlg.Rq.SET();
    String[] attr = splitAttribute(p_Attribute);
    rq.path = p_Control.getId();
    rq.attr = attr[0];
    rq.index = attr[1];
    if ( p_SetMessage.isValueAnInt() ) {
      rq.v_type = Dlg.V_INT;
      rq.v_iv = p_SetMessage.getValueInt();
    } else {
      rq.v_type = Dlg.V_STRING;
      rq.v_sv = p_SetMessage.getValueString();
    }
    try {
      // The control reports a refusal either by return code or by throwing Dlg.Status; both come
      // back as the status code.
      return p_Control.setAttributeValue(rq, new Dlg.Rs.STATUS());
    } catch (Dlg.Status x) {
      return x.getStatus();
    }
  }

/**
   * Gets an attribute as a GET request of the DLG protocol does: the control's own attributes
   * first, then its GetSet mappers.
   *
   * @param p_Attribute     (<code>String</code>) attribute to get, with its index in brackets
   * @param p_Control       (<code>AbstractControl</code>) the Control reference object.
   * @param p_Message       (<code>GetResponseMessage</code>) the message value after the call.
   * @return <code>int</code>         Error Code (0 if ok, 8 when not handled)
  */
  protected int getAttributeValue( String p_Attribute, AbstractControl p_Control, GetResponseMessage p_Message ) {
    Dlg.Rq.GET rq = new Dlg.Rq.GET();
    Dlg.Rs.GET rs = new Dlg.Rs.GET();
    String[] attr = splitAttribute(p_Attribute);
    rq.path = p_Control.getId();
    rq.attr = attr[0];
    rq.index = attr[1];
    int rc = p_Control.getAttributeValue(rq, rs);
    // Any value type other than V_INT is reported as a string.
    if (rs.v_type == Dlg.V_INT) {
      p_Message.setValueInt(rs.v_iv);
    } else {
      p_Message.setValuesType(2);
      p_Message.setValueString(rs.v_sv);
    }
    return rc;
  }

/**
   * Splits "attribute[index]" into the attribute and its index (<code>null</code> without one).
  */
  private static String[] splitAttribute( String p_Attribute ) {
    int n = p_Attribute.indexOf('[');
    if (n == -1) return new String[]{ p_Attribute, null };
    // "foo[2]" gives {"foo", "2"}. An opening bracket needs a closing one after it, otherwise
    // substring throws.
    return new String[]{ p_Attribute.substring(0, n), p_Attribute.substring(n+1, p_Attribute.lastIndexOf(']')) };
  }

/**
   * This method passes a new value for an attribute, generically triggering the setter by
   * passing the attribute value as a generic Object.
   *
   * @param p_SetMessage    (<code>SetMessage</code>) the message value.
   * @param p_Control       (<code>Control</code>) the Control reference object.
   * @param p_Attribute     (<code>String</code>) attribute to set the value of
   * @return <code>int</code>         Error Code (0 if ok, 8 when not handled)
   * @see SetMessage
  */
  protected int setAttributeValueGenerically( SetMessage p_SetMessage, Control p_Control, String p_Attribute ) {

    if ( trace > 2 ) System.out.println("MultiServerThread.setAttributeValueGenerically: entered");
    
/*
 * Determine the parameter type of the setter from the message value.
 */
    Class[] paramTypes = null;
    try {
      if ( p_SetMessage.isValueAnInt() )
      {
        // Integer values need a setter taking a primitive int; invoke unboxes the Integer passed
        // below.
        paramTypes = new Class[]{ int.class };
      } else {
        paramTypes = new Class[]{ String.class };
      }
    } catch (Exception e) {
      if ( trace > 2 ) System.out.println("MultiServerThread.setAttributeValueGenerically: entered: " + e.toString());
      return 8;
    }
    
    StringBuilder sb = new StringBuilder(p_Attribute);
    sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
    // "foo" gives setFoo. Because the attribute arrives lowercased, a setter like setFooBar is
    // never found, and an indexed attribute such as "foo[2]" never matches a method name.
    String methodName = "set" + sb.toString();
    sb = null;
    Object[] newValue = null;
    if ( p_SetMessage.isValueAnInt() ) {
      newValue = new Object[]{ new Integer(p_SetMessage.getValueInt()) };
    } else {
      newValue = new Object[]{ p_SetMessage.getValueString() };
    }
    
    try {
      // Any failure, including an exception thrown inside the setter, returns 8 instead of
      // propagating.
      p_Control.getClass().getMethod(methodName, paramTypes).invoke(p_Control, newValue);
    } catch (Exception x) {
      if ( trace > 2 ) System.out.println("MultiServerThread.setAttributeValueGenerically: " + x.toString());
      return 8;
    }
    return 0;
  }  

/**
   * This method returns the value of an attribute, generically triggering the getter and
   * getting the current value of the attribute as a generic Object.
   *
   * @param p_Attribute     (<code>String</code>) attribute to get the value from
   * @param p_Control       (<code>Control</code>) the Control reference object.
   * @param p_Message       (<code>GetResponseMessage</code>) the message value after the call.
   * @return <code>int</code>         Error Code (0 if ok, 8 when not handled)
   * @see GetResponseMessage
  */
  protected int getAttributeValueGenerically(String p_Attribute, Control p_Control, GetResponseMessage p_Message) {

    if ( trace > 2 ) System.out.println("MultiServerThread.getAttributeValueGenerically: entered");
    
/*
 * Call the parameterless getter of the attribute.
 */
    Class[] paramTypes = new Class[0];
    StringBuilder sb = new StringBuilder(p_Attribute);
    sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
    String methodName = "get" + sb.toString();
    sb = null;
    Object[] thisObject = new Object[0];
    
    Object getValue = null;
    try {
      getValue = p_Control.getClass().getMethod(methodName, paramTypes).invoke(p_Control, thisObject);
    } catch (Exception x) {
      if ( trace > 2 ) System.out.println("MultiServerThread.getAttributeValueGenerically: " + x.toString());
      return 8;
    }
    
    // Only String and Integer results can be reported; any other type, or null, counts as not
    // handled.
    if (getValue instanceof String) {
      p_Message.setValuesType(2);
      p_Message.setValueString((String)getValue);
    } else if (getValue instanceof Integer) {
      p_Message.setValuesType(1);
      p_Message.setValueInt(((Integer)getValue).intValue());
    } else {
      return 8;
    }
    return 0;
  }  

protected void finalize() throws Throwable {
  super.finalize();

  // Closes the socket only if run never got to close it.
  if (socket != null) {
    socket.close();
    socket = null;
  }
  ServerSocket = null;
}

}
