package com.caldadex.services.protocols.eloqsd;

/** Class to handle the R-Dlg-debug operation (operation code = 23)
 *
 *  @see eloqsd
 *  @see ProtocolAction
 */
class EqRDlgRequest extends EloqcoreRequest {


	/** The constructor's only attribute is a reference to the "parent" eloqsd object
	 */
	EqRDlgRequest(eloqsd conn) {
		super(conn);
		// Same opcode 23 as EloqcoreDebugRequest; the packet otherwise follows EloqcoreRequest.
		OP_CODE = 23;
	}

}
