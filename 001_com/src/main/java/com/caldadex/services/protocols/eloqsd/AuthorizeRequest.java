/*
 * Sends the login step of the eloqsd exchange: the session password, with a trailing NUL and
 * encoded with cs_latin1, is DES-encrypted using a key made from the server challenge, turned into
 * a hex string with a trailing NUL, and sent after the op code and login name in a length-prefixed
 * frame. setChallange must be called before sendRequest, because the key comes from challange. The
 * reply is checked only for its status through handleStatus.
 */
package com.caldadex.services.protocols.eloqsd;

import com.caldadex.services.tools.Conversions;
import com.caldadex.services.cryption.d3des.d3des;

class AuthorizeRequest extends ProtocolAction
{
    /**
     * Static op code 10 written as a 16-bit value at the start of the payload.
     */
    static final int OP_CODE = 10;
    
    //implementation of ProtocolAction interface methods
    void sendRequest()
    {
        // encrypt the password with a key made from the challange
        d3des my_d3des = new d3des();
        // The key is built from challange including the zero byte that setChallange appends.
        byte[] tmp_crypt = my_d3des.encrypt_msg(my_d3des.des_makekey(challange), (conn.getSession().getCurrentPassword() + "\0").getBytes(cs_latin1));
        // The hex form keeps the encrypted bytes printable; the added NUL ends it as a string on
        // the wire.
        ciphedPassword = (Conversions.byteToHexString(tmp_crypt) + "\0").getBytes();

        conn.sendBytes(getNetworkPresentation());
    }
    
    byte[] getNetworkPresentation()
    {
        byte[] op_code = Conversions.createInt16(OP_CODE);
        byte[] login_name = Conversions.createFromString(conn.getSession().getCurrentLoginName());
        byte[] password_length = Conversions.createInt16(ciphedPassword.length);
      
        // Layout: 4-byte length, op code, login name, password length, encrypted password; the
        // extra 4 is room for the length prefix.
        byte[] buffer = new byte[op_code.length + login_name.length + ciphedPassword.length + password_length.length + 4]; //buffer
        // The prefix leaves out its own 4 bytes: if the other chunks total 40 bytes, the buffer is
        // 44 and the prefix holds 40.
        byte[] length = Conversions.createInt32(buffer.length - 4); //length without it

        //concatenate the chunks to one:
        System.arraycopy(length, 0, buffer, 0, length.length);
        System.arraycopy(op_code, 0, buffer, length.length, op_code.length);
        System.arraycopy(login_name, 0, buffer, length.length + op_code.length, login_name.length);
        // The password length counts the trailing NUL, because it is taken after the NUL was
        // appended.
        System.arraycopy(password_length, 0, buffer, length.length + op_code.length + login_name.length, password_length.length);
        System.arraycopy(ciphedPassword, 0, buffer, length.length + op_code.length + login_name.length + password_length.length, ciphedPassword.length);
        
        return buffer;
    }    
    
    void receiveRequest()
    {
        setFromNetworkPresentation(conn.receiveBytes());
    }
    
    void setFromNetworkPresentation(byte[] fragment)
    {
        handleStatus(fragment); //handle response status
    }

    //getters and setters
    public void setChallange(byte[] challange)
    {
        // A 32-byte challenge becomes 33 bytes, the last of them zero.
        this.challange = new byte[challange.length + 1]; //append a trailing zero
        System.arraycopy(challange, 0, this.challange, 0, challange.length);
        this.challange[this.challange.length - 1] = 0x00; //append
    }

    public byte[] getChallange() { return challange; }
    
    //constructor
    public AuthorizeRequest(eloqsd conn)
    {
        super(conn);
    }
    protected void finalize() throws Throwable 
    {
        super.finalize();
        challange=null;
        ciphedPassword=null;
    }
    
    //class attributes
    protected byte[] challange = null;
    protected byte[] ciphedPassword = null;
}
