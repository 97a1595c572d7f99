/*
 * Opens the eloqsd exchange: sends a length-prefixed greeting with a magic string, revision 5, the
 * byte-order marker 4321, a platform string and an encoding string, then reads the reply. When the
 * reply status is OK, the string after the 2-byte status is stored as the challenge. getChallange
 * returns its bytes only when it is exactly 32 characters long and null otherwise, so a short or
 * missing challenge shows up as null.
 */
package com.caldadex.services.protocols.eloqsd;

import com.caldadex.services.tools.Conversions;

class InitialRequest extends ProtocolAction
{
    /**
     * Written as raw getBytes() output, not through the createFromString encoding used for the
     * platform and encoding strings.
     */
    protected static final String MAGIC = "EQ.ELOQD";
    protected static final byte REVISION = 5;
    //always use Big Endian byte order as network byte order
    protected static final int BYTE_ORDER = 4321;
    protected static final String PLATFORM = "Linux/Ix86";
    protected static final String ENCODING = "ISO8859/1";

    //implementation of ProtocolAction interface methods
    void sendRequest()
    {
        conn.sendBytes(getNetworkPresentation());
    }
    
    byte[] getNetworkPresentation()
    {
        //<length> = 4 bytes
        //<MAGIC> = EQ.ELOQD
        //<REVISION> = 5
        //<BYTE ORDER> = 4321 int16 value
        //<PLATFORM> e.g.: Linux/Ix86
        //<ENCODING> e.g.: ISO8859/1
        
        byte[] header = new byte[4];
        byte[] magic = MAGIC.getBytes();
        byte[] revision = Conversions.createInt16(REVISION);
        byte[] byte_order = Conversions.createInt16(BYTE_ORDER);
        byte[] platform = Conversions.createFromString(PLATFORM);
        byte[] encoding = Conversions.createFromString(ENCODING);
        
        // Reserves the 4 header bytes for the length in front of the payload chunks.
        byte[] buffer = new byte[header.length + magic.length + revision.length + byte_order.length + platform.length + encoding.length]; //buffer
        // The length leaves out the 4-byte header itself.
        byte[] length = Conversions.createInt32(buffer.length - header.length); //length without it
        
        //concatenate the chunks to one:
        int length_byte_position = 0;
        System.arraycopy(length, 0, buffer, length_byte_position, length.length);
        int magic_byte_position = length_byte_position + length.length;
        System.arraycopy(magic, 0, buffer, magic_byte_position, magic.length);
        int revision_byte_position = magic_byte_position + magic.length;
        System.arraycopy(revision, 0, buffer, revision_byte_position, revision.length);
        int byte_order_byte_position = revision_byte_position + revision.length;
        System.arraycopy(byte_order, 0, buffer, byte_order_byte_position, byte_order.length);
        int platform_byte_position = byte_order_byte_position + byte_order.length;
        System.arraycopy(platform, 0, buffer, platform_byte_position, platform.length);
        int encoding_byte_position = platform_byte_position + platform.length;
        System.arraycopy(encoding, 0, buffer, encoding_byte_position, encoding.length);
        
        return buffer;
    }
    
    void setFromNetworkPresentation(byte[] fragment)
    {
        // Offset 2 skips the 16-bit status that handleStatus has just read; on a failed status
        // challange keeps its earlier value.
        if(handleStatus(fragment)) //handle response status
            challange = Conversions.createString(fragment, 2);
    }
        
    void receiveRequest()
    {
        setFromNetworkPresentation(conn.receiveBytes());
    }

    //getter
    public byte[] getChallange() { return challange!=null && challange.length()==32 ? challange.getBytes() : null; }

    //constructor
    public InitialRequest(eloqsd conn)
    {
        super(conn);
    }
    
    /**
     * Drops the challenge reference once the parent's finalizer has run.
     */
    protected void finalize() throws Throwable
    {
        super.finalize();
        challange = null;
    }
    
    //class attributes
    protected String challange = null;
}
