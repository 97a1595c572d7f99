/*
 * Serializes the answer to a popup box. The superclass bytes are followed by two converted
 * integers, the status and then the selected button, and the header lengths are set on the
 * combined array. The status starts at 0x000F and the selected button at -1 until the setters
 * change them. toString adds both values to the superclass text.
 */
package com.caldadex.services.protocols.Dialog;

import com.caldadex.services.tools.Conversions;

public class PopupBoxResponseMessage extends DialogResponseMessage
{
  public static final int STATUS_OFFSET = 16;
  public static final int SELECTED_BUTTON_OFFSET = 20;

  // The status
  protected int status = 0x000F;  // default status
  // By count number
  protected int selectedButton = -1;    // Default: no button

  //=========================================================================================//
  /** Appends status and selected button and fills out the header with correct lengths. */
  @Override
  protected char[] getNetworkPresentation() {
      char[] bytes = super.getNetworkPresentation();
      // Eight-element scratch array for the two converted integers: the status goes at index 0 and
      // the selected button at index 4.
      char[] dumbBytesForHtonl = new char[8];
      char[] xbytes = new char[bytes.length + dumbBytesForHtonl.length];
      Conversions.htonl(status, dumbBytesForHtonl, 0);
      Conversions.htonl(selectedButton, dumbBytesForHtonl, 4);
      // The base message is copied first and the payload after it. For a base of n elements, the
      // status starts at n and the button at n + 4.
      System.arraycopy(bytes, 0, xbytes, 0, bytes.length);
      System.arraycopy(dumbBytesForHtonl, 0, xbytes, bytes.length, dumbBytesForHtonl.length);
      // Lengths are set only on the finished array, so they count the eight appended elements too.
      super.setLengthsInRawNetworkPresentation(xbytes);
      bytes = null;
      dumbBytesForHtonl = null;
      return xbytes;
  }

  //=========================================================================================//
  public void setStatus(int status) {
    this.status = status;
  }

  //=========================================================================================//
  public int getStatus() {
    return status;
  }

  //=========================================================================================//
  /** The selected button numbers counter begins with zero.
   */

  public void setSelectedButton(int selectedButton) {
    this.selectedButton = selectedButton;
  }

  //=========================================================================================//
  public int getSelectedButton() {
    return selectedButton;
  }

  //=========================================================================================//
  /** Better formatting of output.
   *
   * <pre>
   * @return The string
   * </pre>
   */

  public String toString() {
    return super.toString() + "\n    Status=" + status + "\n    SelectedButtonNo=" + selectedButton;
  }

  //=========================================================================================//
  //-----------------------------                              ------------------------------//
  //=========================================================================================//
  public PopupBoxResponseMessage() {
    super(13, 0);
  }
}
