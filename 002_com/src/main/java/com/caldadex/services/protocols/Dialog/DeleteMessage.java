/*
 * A DoMessage built with the DELETE code, optionally with its target path set at construction.
 */
package com.caldadex.services.protocols.Dialog;

public class DeleteMessage extends DoMessage
{

  public DeleteMessage()
  {
    super(0x05 /* DELETE */, 0);
  }

  public DeleteMessage(String path)
  {
    super(0x05 /* DELETE */, 0);
    this.setPath(path);
  }
}
