package com.caldadex.services.protocols.Dialog;

import com.caldadex.services.tools.Conversions;

/** Message LOAD, carrying a filename. */

public class LoadMessage extends DialogMessage
{
  // The filename
  private String filename = "";

  // Of by one fixes
  static int getRawFilenameOffset(byte[] buf) {
      // Reads the word at byte 12 and adds 87, so a stored 1 gives index 88.
      return Conversions.ntohl(buf, 12) + 88 - 1;
  }

  public String getFilename() {
      return filename;
  }
  public void setFilename(String filename) {
      this.filename = filename;
  }

 /**
  * LOAD is not acknowledged immediately by the server.
  */

  protected boolean immediatlyServerAcknowledgement() {
      return false;
  }



}
