/*
 * Builds a response with no payload of its own: getNetworkPresentation returns the superclass
 * bytes after filling in their header lengths, and the constructor passes code 18.
 */
package com.caldadex.services.protocols.Dialog;

public class NopResponseMessage extends DialogResponseMessage
{
  //=========================================================================================//
  /** Fills out the header with correct lengths. */

  @Override
  protected synchronized char[] getNetworkPresentation() {
    char[] networkPresentationBytes = super.getNetworkPresentation();
    super.setLengthsInRawNetworkPresentation(networkPresentationBytes);
    return networkPresentationBytes;
  }

  public NopResponseMessage() {
      super(18, 0);
  }
}
