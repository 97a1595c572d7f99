/*
 * Serializes a response carrying one status code: the superclass bytes followed by the converted
 * statusCode, with header lengths set on the joined array. The status defaults to 15 until set,
 * and toString shows it as text from DialogClassic.getDLGMessage.
 */
package com.caldadex.services.protocols.Dialog;

import com.caldadex.services.tools.Conversions;

public class StatusResponseMessage extends DialogResponseMessage
{
  // Default status until it is set
  protected int statusCode = 15;

  //=========================================================================================//
  /** Appends the status code and fills out the header with correct lengths. */

  @Override
  protected synchronized char[] getNetworkPresentation() {
    char[] tempBytes = super.getNetworkPresentation();
    // This htonl overload returns a new array, so the payload size is whatever it returns rather
    // than a fixed scratch size.
    char[] dumbBytesForHtonl = Conversions.htonl(statusCode);
    char[] bytes = new char[tempBytes.length + dumbBytesForHtonl.length];
    System.arraycopy(tempBytes, 0, bytes, 0, tempBytes.length);
    System.arraycopy(dumbBytesForHtonl, 0, bytes, tempBytes.length, dumbBytesForHtonl.length);
    // Lengths are set after the copy so they include the appended status.
    super.setLengthsInRawNetworkPresentation(bytes);
    tempBytes = null;
    dumbBytesForHtonl = null;
    return bytes;
  }
  //=========================================================================================//
  //-----------------------------                              ------------------------------//
  //=========================================================================================//
  public void setStatusCode(int statusCode) {
    this.statusCode = statusCode;
  }

  //=========================================================================================//
  public int getStatusCode() {
    return statusCode;
  }

  //=========================================================================================//
  // Better formatting of output
  public String toString() {
    return super.toString() + "\n    StatusCode=" + DialogClassic.getDLGMessage(statusCode);
  }

  //=========================================================================================//
  //-----------------------------                              ------------------------------//
  //=========================================================================================//
  public StatusResponseMessage() {
      this(12, 0);
  }
  /**
   * Lets subclasses choose their own message code and response type while keeping this status
   * payload.
   */
  protected StatusResponseMessage(int messageCode, int responseType) {
    super(messageCode, responseType);
  }

  public StatusResponseMessage(int status) {
      // Uses code 12, as the no-argument constructor does, with the given status replacing 15.
      super(12, 0);
      statusCode = status;
  }
}
