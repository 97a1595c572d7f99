/*
 * Delete request built on DoMessage with code DMDRV_DEL and a void value.
 */
package com.caldadex.services.protocols.Dialog;

public final class DeleteMessage extends DoMessage {
	public DeleteMessage() {
		super(DialogClassic.DMDRV_DEL, DialogClassic.DMDRV_VOID);
	}
}
