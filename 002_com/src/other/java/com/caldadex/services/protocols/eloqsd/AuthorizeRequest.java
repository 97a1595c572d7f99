/*
 * Login request: it turns the challenge into a d3des key, encrypts the session password with it,
 * and sends the login name with the hex form of the result; the reply is checked only for its
 * status. setChallenge must be called before sendRequest, which also fills the cipher bytes that
 * getNetworkPresentation reads.
 */
package com.caldadex.services.protocols.eloqsd;

import com.caldadex.services.crypto.d3des.d3des;

final class AuthorizeRequest extends ProtocolAction
{
   final void sendRequest()
   {
      d3des cipher = new d3des();
      byte key[] = cipher.des_makekey(challenge);
      byte temp[] = cipher.encrypt_msg(key, (conn.getSession().getCurrentPassword() + "\000").getBytes(cs_latin1));
      // Both the plain password and its hex text get a trailing zero character before encoding, so
      // each goes out zero-terminated.
      ciphedPassword = (Conversions.byteToHexString(temp) + "\000").getBytes(cs_ascii);
      conn.sendBytes(getNetworkPresentation());
   }

   final byte[] getNetworkPresentation()
   {
      byte[] opcode = Conversions.createInt16(OP_CODE);
      byte[] login = Conversions.createFromString(conn.getSession().getCurrentLoginName(), cs_latin1);
      // The cipher text is preceded by its own length, while the login bytes go in as
      // createFromString returns them.
      byte[] len = Conversions.createInt16(ciphedPassword.length);
      byte[] network = new byte[opcode.length + login.length + ciphedPassword.length + len.length + 4];
      byte[] networklen = Conversions.createInt32(network.length - 4);
      System.arraycopy(networklen, 0, network, 0, networklen.length);
      System.arraycopy(opcode, 0, network, networklen.length, opcode.length);
      System.arraycopy(login, 0, network, networklen.length + opcode.length, login.length);
      System.arraycopy(len, 0, network, networklen.length + opcode.length + login.length, len.length);
      System.arraycopy(ciphedPassword, 0, network, networklen.length + opcode.length + login.length + len.length, ciphedPassword.length);
      return network;
   }

   final void receiveRequest()
   {
      setFromNetworkPresentation(conn.receiveBytes());
   }

   final void setFromNetworkPresentation(byte[] data)
   {
      handleStatus(data);
   }

   public void setChallenge(byte[] challenge)
   {
      byte[] temp = new byte[challenge.length + 1];
      System.arraycopy(challenge, 0, temp, 0, challenge.length);
      // A zero byte is appended, so a 32-byte challenge is stored as 33 bytes, and getChallenge
      // returns that longer array.
      temp[temp.length - 1] = 0;
      this.challenge = temp;
   }

   public byte[] getChallenge()
   {
      return challenge;
   }

   public AuthorizeRequest(eloqsd conn)
   {
      super(conn);
   }

   protected void finalize() throws Throwable
   {
      super.finalize();
      challenge = null;
   }

   static final int OP_CODE = 10;
   private byte[] challenge = null;
   private byte[] ciphedPassword = null;
}
