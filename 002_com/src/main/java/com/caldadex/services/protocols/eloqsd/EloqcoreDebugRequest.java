/*
 * Eloqcore request variant with op code 23: it sends the parent's frame with its own opcode. From
 * the reply it reads a file name on success, and it prefixes any error or warning message with
 * parameter text and that file name.
 */
package com.caldadex.services.protocols.eloqsd;

import com.caldadex.services.tools.Conversions;
import java.util.List;

/** Class to handle the eloqcore-debug operation (operation code = 23)
 *
 *  @see eloqsd
 *  @see ProtocolAction
 */
final class EloqcoreDebugRequest extends EloqcoreRequest
{
	protected boolean handleStatus(byte[] data)
	{
		boolean test = super.handleStatus(data);
		if (!test) {
			String name = "";
			List parms = conn.session.getParameters();
			for (int ii = 0; ii < parms.size(); ++ii) {
				name = parms.get(ii) + ", ";
			}
			switch (getReturnCode()) {
			case MSG_TYPE_ERROR:
				errorMessage = name + fileName + ": " + errorMessage;
				break;
			case MSG_TYPE_WARNING:
				warningMessage = name + fileName + ": " + warningMessage;
				break;
			default:
				break;
			}
		}
		return test;
	}

	byte[] getNetworkPresentation()
    {
      byte[] network = super.getNetworkPresentation();
	  // Offset 4 is right after the 4-byte length prefix, where the parent frame places the
	  // opcode, so this overwrites it with OP_CODE.
	  byte[] opcode = Conversions.createInt16(OP_CODE);
	  System.arraycopy(opcode, 0, network, 4, opcode.length);
      return network;
    }

	void setFromNetworkPresentation(byte[] data)
	{
		handleStatus(data);
		if (getReturnCode() == 0) {
			// The name starts at offset 2, right after the reply's two-byte status field.
			fileName = Conversions.createString(data, 2, cs_latin1);
		} else {
			fileName = "";
		}
	}


	/** The constructor's only attribute is a reference to the "parent" eloqsd object
	 */
	public EloqcoreDebugRequest(eloqsd conn)
	{
		super(conn);
		OP_CODE = 23;
	}


	/* Attributes */
	protected String fileName = "";

}
