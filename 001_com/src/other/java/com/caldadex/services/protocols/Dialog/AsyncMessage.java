/*
 * ASYNC request whose mode comes from Conversions.ntohl at offset 12 of the raw frame; run treats
 * mode 1 as async on.
 */
package com.caldadex.services.protocols.Dialog;

import com.caldadex.services.tools.Conversions;

public class AsyncMessage extends DialogMessage {
	protected static final int MODE_OFFSET = 12;

	protected static int getRawMessagesMode(char[] raw)
	{
		return Conversions.ntohl(raw, MODE_OFFSET);
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	public AsyncMessage()
	{
		super(DialogClassic.DMDRV_ASYNC, 0);
	}

	protected int mode = DialogClassic.DMDRV_VOID;
}
