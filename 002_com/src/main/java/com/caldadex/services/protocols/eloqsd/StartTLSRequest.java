/*
 * Sends a frame carrying only OP_CODE after its length prefix and checks the reply's status
 * through handleStatus, which records any error or warning.
 */
package com.caldadex.services.protocols.eloqsd;

import com.caldadex.services.tools.Conversions;

final class StartTLSRequest extends ProtocolAction
{
    final void sendRequest()
    {
        conn.sendBytes(getNetworkPresentation());
    }

    final byte[] getNetworkPresentation()
    {
        byte[] opcode = Conversions.createInt16(OP_CODE);
        byte[] network = new byte[opcode.length + 4];
        // The prefix counts the bytes after itself: with a two-byte opcode the frame is 6 bytes
        // and the prefix holds 2.
        byte[] networklen = Conversions.createInt32(network.length - 4);
        System.arraycopy(networklen, 0, network, 0, networklen.length);
        System.arraycopy(opcode, 0, network, networklen.length, opcode.length);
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

    public StartTLSRequest(eloqsd conn)
    {
        super (conn);
    }

    static final int OP_CODE = 2;
}
