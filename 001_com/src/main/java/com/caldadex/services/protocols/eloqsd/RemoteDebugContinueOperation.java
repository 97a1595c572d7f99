package com.caldadex.services.protocols.eloqsd;

import com.caldadex.services.tools.Conversions;
import java.util.List;

/**
 * Implements the RemoteDebugContinueRequest of the EloqServer protocol.
 */

class RemoteDebugContinueOperation extends ProtocolAction
{
   /**
    * Implements <code>ProtocolAction.handleStatus</code>.
    */
   protected boolean handleStatus (byte[] message)
   {
      // A null or empty reply returns true without reading any status, so the return code and both
      // messages keep the values they had before.
      if (message == null || message.length <= 0)
         return true;

      boolean b = super.handleStatus (message);

      // Each parameter is followed by ", ", so parameters a and b with file prog give the prefix
      // "a, b, prog: ".
      String param = "";
      List parameters = conn.session.getParameters();
      for (int i = 0; i < parameters.size(); i++)
        param += parameters.get(i) + ", ";

      // Generate warning/error message; an error also prefixes the warning message
      switch (getReturnCode())
      {
         // There is no break here: code 1 falls through, so both the error and the warning message
         // get the prefix.
         case 1:
            errorMessage = param + filename + ": " + errorMessage;
         case 2:
            warningMessage = param + filename + ": " + warningMessage;
            break;
      }

      return b;
   }


   /**
    * Implements <code>ProtocolAction.sendRequest</code>. Sends a
    * RemoteDebugContinueRequest to the server.
    */
   void sendRequest()
   {
      conn.sendBytes(getNetworkPresentation());
   }


   /**
    * Returns the network presentation of the remote debug continue
    * request message.
    */
   byte[] getNetworkPresentation()
   {
      byte[] result = null;

      byte[] opcode = Conversions.createInt16(OP_CODE);

      byte[] ebuflen = Conversions.createInt16(0);

      byte[] replykind = Conversions.createInt16(0);

      // The length field counts the opcode, reply kind and buffer-length fields but not itself.
      // With two-byte fields it holds 6, and the whole frame is 10 bytes.
      byte[] msglen = Conversions.createInt32(
         ebuflen.length +
         replykind.length +
         opcode.length);

      result = new byte[msglen.length +
                        opcode.length +
                        replykind.length +
                        ebuflen.length];

      int offset = 0;
      System.arraycopy(msglen, 0, result, offset, msglen.length);
      offset += msglen.length;

      // After the length, the fields go out in this order: opcode, reply kind, buffer length.
      System.arraycopy(opcode, 0, result, offset, opcode.length);
      offset += opcode.length;
      System.arraycopy(replykind, 0, result, offset, replykind.length);
      offset += replykind.length;
      System.arraycopy(ebuflen, 0, result, offset, ebuflen.length);

      opcode    = null;
      ebuflen   = null;
      replykind = null;
      msglen    = null;

      return result;
   }


   /**
    * Implements <code>ProtocolAction.receiveRequest</code>. Receives
    * a RemoteDebugContinueReply from the server and processes the
    * status information included in it.
    */
   void receiveRequest()
   {
      setFromNetworkPresentation(conn.receiveBytes());
   }


   /**
    * Sets the remote debug continue operation from the byte
    * representation received from the server.
    */
   void setFromNetworkPresentation(byte[] message)
   {
      // The boolean from handleStatus is dropped. eloqsd.handleAction reports its own cont flag
      // instead.
      handleStatus(message);
   }

   /**
    * sets the filename of the program to debug.
    *
    * @param name
    */
    protected void setFilename(String name)
    {
       filename = name;
    }

   /**
    * Constructor.
    *
    * @param reference the eloqsd object.
    */
   public RemoteDebugContinueOperation (eloqsd reference)
   {
      super(reference);
   }


   protected void finalize()
   throws Throwable
   {
      filename = null;
   }


   protected String filename = "";


   static final int OP_CODE = 2;
}
