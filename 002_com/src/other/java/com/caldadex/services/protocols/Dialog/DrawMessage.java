/*
 * Do-style request with message code 9 and error code 0.
 */
package com.caldadex.services.protocols.Dialog;

public class DrawMessage extends DoMessage {
  public DrawMessage() {
    super(9,0);
  }
}
