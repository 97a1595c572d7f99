/*
 * Serializes the reply to a load request: the superclass bytes followed by the dialog status,
 * which starts at 2, with header lengths set on the combined array. toString shows the status as
 * text from DialogClassic.getDLGMessage.
 */
package com.caldadex.services.protocols.Dialog;

import com.caldadex.services.tools.Conversions;

public class LoadResponseMessage extends DialogResponseMessage
{
  // Default dialog status
  private int dialogStatus = 2;

  //=========================================================================================//
  /** Appends the dialog status and fills out the header with correct lengths. */

  @Override
  protected synchronized char[] getNetworkPresentation() {
    // Eight elements are appended although only one integer is converted, at index 0. Whatever
    // htonl leaves unwritten keeps Java's default zero char.
    char[] tempNetworkLongUtil = new char[8];
    Conversions.htonl(dialogStatus, tempNetworkLongUtil, 0);
    char[] networkPresentationBytes2 = super.getNetworkPresentation();
    char[] networkPresentationBytes = new char[tempNetworkLongUtil.length
        + networkPresentationBytes2.length];
    // Base bytes go first and the status after them. The lengths are set afterwards so they
    // include the appended elements.
    System.arraycopy(networkPresentationBytes2, 0, networkPresentationBytes, 0, networkPresentationBytes2.length);
    System.arraycopy(tempNetworkLongUtil, 0, networkPresentationBytes, networkPresentationBytes2.length, tempNetworkLongUtil.length);
    super.setLengthsInRawNetworkPresentation(networkPresentationBytes);
    networkPresentationBytes2 = null;
    tempNetworkLongUtil = null;
    return networkPresentationBytes;
  }

  //=========================================================================================//
  //-----------------------------                              ------------------------------//
  //=========================================================================================//
  public int getLoadDialogStatus() {
    return dialogStatus;
  }

  //=========================================================================================//
  public final void setLoadDialogStatus(int dialogStatus) {
    this.dialogStatus = dialogStatus;
  }

  //=========================================================================================//
  // Translate dialog status code to human readable format
  @Override
  public String toString() {
    return super.toString() + "\n    DialogStatus=" + DialogClassic.getDLGMessage(dialogStatus);
  }

  public LoadResponseMessage() {
      super(8, 0);
  }

  /** Class specific constructor. */
  public LoadResponseMessage(int dialogStatus) {
      // Uses the same code 8 as the no-argument constructor, with the given status replacing the
      // default 2.
      super(8, 0);
      this.dialogStatus = dialogStatus;
  }
}
