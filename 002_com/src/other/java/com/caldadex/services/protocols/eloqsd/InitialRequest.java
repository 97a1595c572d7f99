package com.caldadex.services.protocols.eloqsd;

/** Class to handle the initial connect request to eloqsd.

    @see eloqsd
    @see ProtocolAction
*/
final class InitialRequest extends ProtocolAction
{

    void sendRequest()
    {
        conn.sendBytes(getNetworkPresentation());
    }

    /**
     * Layout: 4-byte length, magic text, 16-bit revision, 16-bit byte-order value, platform
     * string, encoding string.
     */
    byte[] getNetworkPresentation()
    {
        // Only its size (4) is used. The real length value is written from networklen.
        byte[] len = new byte[4];
        byte[] magic = MAGIC.getBytes(cs_ascii);
        byte[] revision = Conversions.createInt16(REVISION);
        byte[] byteorder = Conversions.createInt16(BYTE_ORDER);
        byte[] platform = Conversions.createFromString(PLATFORM, cs_latin1);
        byte[] encoding = Conversions.createFromString(ENCODING, cs_latin1);
        byte[] network = new byte[len.length + magic.length + revision.length + byteorder.length + platform.length + encoding.length];

        byte[] networklen = Conversions.createInt32(network.length - 4);

        int ready = 0; // keeps track of the already copied bytes

        System.arraycopy(networklen, 0, network, ready, networklen.length);
        ready += networklen.length;

        System.arraycopy(magic, 0, network, ready, magic.length);
        ready += magic.length;

        System.arraycopy(revision, 0, network, ready, revision.length);
        ready += revision.length;

        System.arraycopy(byteorder, 0, network, ready, byteorder.length);
        ready += byteorder.length;

        System.arraycopy(platform, 0, network, ready, platform.length);
        ready += platform.length;

        // Last field, so ready is not advanced.
        System.arraycopy(encoding, 0, network, ready, encoding.length);

        return network;
    }

    void setFromNetworkPresentation(byte[] data)
    {
        // The challenge text follows the 16-bit status at byte 2. It is kept only on an OK status;
        // otherwise the previous value stays, null at first.
        if (handleStatus(data)) {
            challenge = Conversions.createString(data,2, cs_latin1);
        }
    }

    void receiveRequest()
    {
        setFromNetworkPresentation(conn.receiveBytes());
    }


    /** Get the challenge, sent by eloqsd as a byte array.
    *
    *  @return a byte array containing the challenge, or <code>null</code> if the challenge is missing or not 32 characters long. The terminating <code>\000</code> (string termination) is not included.
    */
    public byte[] getChallenge()
    {
        // Only a challenge of exactly 32 characters is returned. Its bytes are encoded with
        // cs_ascii.
        if (challenge != null && challenge.length() == 32) {
            return challenge.getBytes(cs_ascii);
        }
        return null;
    }


    /** The constructor's only attribute is a reference to the "parent" eloqsd object
    */
    public InitialRequest(eloqsd conn)
    {
        super (conn);
    }


    protected void finalize() throws Throwable
    {
        super.finalize();
        challenge = null;
    }


    /* Attributes */
    private String challenge = null;


    /* Constants */
    private static final String MAGIC    = "EQ.ELOQD";
    private static final byte   REVISION = 5;
    private static final int    BYTE_ORDER = 4321;
    private static final String PLATFORM = "Linux/Ix86";
    private static final String ENCODING = "ISO8859/1";
}
