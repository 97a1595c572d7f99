/*
 * Sends the continue operation of a remote debug session, a frame with OP_CODE and zero parameter
 * and environment counts. It checks the reply and prefixes any error or warning with parameter
 * text and the file name set through setFilename.
 */
package com.caldadex.services.protocols.eloqsd;

import java.util.List;

final class RemoteDebugContinueOperation extends ProtocolAction
{
	protected boolean handleStatus(byte[] data)
	{
      // A null or empty reply counts as success here, so unlike the parent no error is recorded
      // and the connection's continue flag is left as it was.
      if (data == null || data.length <= 0) {
	      return true;
      }

      boolean test = super.handleStatus(data);
      String name = "";
      List parms = conn.session.getParameters();
		for (int ii = 0; ii < parms.size(); ++ii) {
			name = parms.get(ii) + ", ";
		}
		switch (getReturnCode()) {
		case MSG_TYPE_ERROR:
			errorMessage = name + filename + ": " + errorMessage;
			break;
		case MSG_TYPE_WARNING:
			warningMessage = name + filename + ": " + warningMessage;
			break;
		default:
			break;
		}
      return test;
   }

	void sendRequest()
    {
        conn.sendBytes(getNetworkPresentation());
    }

    byte[] getNetworkPresentation()
    {
		/* Create the byte arrays to pass to eloquencesd */
        byte[] opcode   = Conversions.createInt16(OP_CODE);
        byte[] params   = Conversions.createInt16(0);
		byte[] env		= Conversions.createInt16(0);

		// Here the prefix is summed directly from the three pieces; with two-byte fields it holds
		// 6 and the frame is 10 bytes.
		byte[] len      = Conversions.createInt32(
		                  opcode.length + params.length + env.length);

        byte[] network = new byte[len.length    + opcode.length +
								  params.length + env.length];

		/* Assemble data block */
        System.arraycopy(len, 0, network, 0, len.length);
        System.arraycopy(opcode, 0, network, len.length, opcode.length);
        System.arraycopy(params, 0, network, len.length + opcode.length,
							params.length);
		System.arraycopy(env, 0, network, len.length +
						 opcode.length + params.length, env.length);

        return network;
    }

    void receiveRequest()
    {
        setFromNetworkPresentation(conn.receiveBytes());
    }

    void setFromNetworkPresentation(byte[] data)
    {
        handleStatus(data);
    }

    protected void setFilename(String fname) {
        filename = fname;
    }

    public RemoteDebugContinueOperation (eloqsd conn)
    {
        super (conn);
    }

    protected String filename = "";
    static final int OP_CODE  = 2;
}
