/*
 * Carries a request to create an object, holding its path and type as strings. Static helpers read
 * the path and type offsets from header words 12 and 16 of a raw buffer and turn them into
 * absolute positions. The message factory decodes the strings at those positions, and the
 * protected setters store the results.
 */
package com.caldadex.services.protocols.Dialog;

import com.caldadex.services.tools.Conversions;

import java.io.Serializable;

public class NewMessage extends DialogMessage implements Serializable
{
  // Offsets of the path and type fields in the raw message
  private final static int PATH_OFFSET = 12;
  private final static int TYPE_OFFSET = 16;

  private String ObjectPath = "";
  private String ObjectType = "";

  protected final static int getRawMessagesObjectPathOffset(byte[] bytes) {
    // A header word of 5 becomes position 5 + 88 - 1 = 92; the type offset below is computed the
    // same way.
    return Conversions.ntohl(bytes, PATH_OFFSET) + 88 - 1;
  }
  protected final static int getRawMessagesObjectTypeOffset(byte[] bytes) {
    return Conversions.ntohl(bytes, TYPE_OFFSET) + 88 - 1;
  }
  //=========================================================================================//
  protected final void setObjectPath(String ObjectPath) {
        this.ObjectPath = ObjectPath;
  }

  //=========================================================================================//
  public final String getObjectPath() {
      return ObjectPath;
  }

  //=========================================================================================//
  protected final void setObjectType(String ObjectType) {
    this.ObjectType = ObjectType;
  }

  //=========================================================================================//
  public String getObjectType() {
    return ObjectType;
  }

  //=========================================================================================//
  //-----------------------------                              ------------------------------//
  //=========================================================================================//
  private static final long serialVersionUID = 0;


  public String toString() {
    return super.toString() + "\n    Path=" + ObjectPath + "\n    Type=" + ObjectType;
  }

  /**
   * Both fields start as empty strings, not null, and code 4 is passed to the superclass.
   */
  public NewMessage() {
      super(4, 0);
  }

  /**
   * Stores the arguments as given, without the lowercasing the factory applies to decoded values.
   */
  public NewMessage(String path, String type) {
      this();
      ObjectPath = path;
      ObjectType = type;
  }
  @Override
    protected void finalize() throws Throwable {
      ObjectPath = null;
      ObjectType = null;
  }
}
