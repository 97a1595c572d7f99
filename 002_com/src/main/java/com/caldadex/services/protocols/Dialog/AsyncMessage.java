/*
 * An async-type dialog message that carries a mode value, which can be set directly or read from a
 * raw message buffer.
 */
package com.caldadex.services.protocols.Dialog;

import com.caldadex.services.tools.Conversions;

public class AsyncMessage extends DialogMessage
{

  protected static final int MODE_OFFSET = 12;

  protected int mode = 0;

  protected static int getRawMessagesMode(char[] raw)
  {
    // Reads the mode from the raw buffer at MODE_OFFSET using Conversions.ntohl.
    return (Conversions.ntohl(raw, MODE_OFFSET));
  }

  public AsyncMessage()
  {
    super(0x10, 0);
  }

  
  public void setMode(int mode) {
    this.mode = mode;
  }

  public int getMode() {
    return( mode);
  }

}
