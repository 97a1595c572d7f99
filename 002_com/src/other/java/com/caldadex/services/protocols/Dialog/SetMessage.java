/*
 * Carries a request to assign a value to a path, the value being a ValueType that holds an int or
 * a string. The no-argument constructor creates that ValueType, and every value accessor delegates
 * to it, so its type rules apply. Getters throw DialogException on a mismatched type, and unknown
 * type codes become VOID. Static helpers turn raw header offsets into buffer positions for the
 * factory.
 */
package com.caldadex.services.protocols.Dialog;

import com.caldadex.services.tools.Conversions;

import java.io.Serializable;

public class SetMessage extends DialogMessage implements Serializable
{
  // Offsets of the fields in the raw message
  protected final static int PATH_OFFSET = 12;
  /**
   * Header word 16 holds the value type code, and word 20 holds the int value or the string's
   * offset; the factory reads both directly.
   */
  protected final static int VALUE_TYPE_OFFSET = 16;
  public final static int VALUES_VALUE_OFFSET = 20;

  private String path = null;
  private ValueType value = null;

  protected static int getRawMessagesObjectPathOffset(byte[] rawBytes)
  {
    // A path word of 10 gives position 10 + 88 - 1 = 97.
    return Conversions.ntohl(rawBytes, PATH_OFFSET) + 88 - 1;
  }
  /**
   * Takes the offset already read from word 20, not the buffer; an offset of 30 gives 117.
   */
  public static int getRawMessagesValueStringOffset(int offset)
  {
    return offset + 88 - 1;
  }

  //=========================================================================================//
  //-----------------------------                              ------------------------------//
  //=========================================================================================//
  public final boolean isValueAnInt()
  {
    // Reports only INT; a VOID or STRING value both give false.
    return value.isInt();
  }

  //=========================================================================================//
  public final void setValuesType(int type)
  {
    // Codes outside INT and STRING reset the value to VOID, after which both getters throw.
    value.setType(type);
  }

  //=========================================================================================//
  public final int getValueInt() throws DialogException
  {
    return value.getInt();
  }

  //=========================================================================================//
  public final void setValueInt(int intValue)
  {
    value.setInt(intValue);
  }

  //=========================================================================================//
  public final String getValueString() throws DialogException
  {
    return value.getString();
  }

  //=========================================================================================//
  public final void setValueString(String stringValue)
  {
    // A null string is stored as the empty string, and the success flag from ValueType is dropped.
    value.setString(stringValue);
  }

  //=========================================================================================//
  //-----------------------------                              ------------------------------//
  //=========================================================================================//
  /** Just like the GetMessage class, it contains the same path stuff.
   *
   * <pre>
   * @return The objects (file or directory name path
   * </pre>
   */

  public String getPath()
  {
    return path;
  }

  //=========================================================================================//
  /** Just like the GetMessage class, it contains the same path stuff.
   *
   * <pre>
   * @param pth path to be set
   * </pre>
   */

  public void setPath(String pth)
  {
    path = pth;
  }

  //=========================================================================================//
  /** Better formatting of output.
   *
   * <pre>
   * @return The string
   * </pre>
   */

  public String toString()
  {
    // Delegates the value part to ValueType.toString, giving for example Value=[Type=INT,
    // Value=7].
    return super.toString() + "\n    Path=" + path + "\n    Value=" + value.toString();
  }

  //=========================================================================================//
  //-----------------------------                              ------------------------------//
  //=========================================================================================//
  public SetMessage()
  {
      super(6, 0);
      // The other constructors call this() first, so value is set before any accessor runs.
      value = new ValueType();
  }

  //=========================================================================================//
  public SetMessage(String path, String val)
  {
    this();
    // setString marks the value STRING as well, so a null val still leaves a STRING holding the
    // empty string.
    value.setType(ValueType.STRING);
    value.setString(val);
    this.path = path;
  }

  //=========================================================================================//
  public SetMessage(String path, int val)
  {
    this();
    value.setType(ValueType.INT);
    // setInt marks the value INT too, so getValueInt returns val afterwards.
    value.setInt(val);
    this.path = path;
  }

  //=========================================================================================//
  //-----------------------------                              ------------------------------//
  //=========================================================================================//

  /** Finalize.
   *
   * <p>
   * Clean up
   * <p>
   @exception Throwable
   */

  protected void finalize() throws Throwable
  {
    path = null;
    value = null;
  }

  //=========================================================================================//
  private static final long serialVersionUID = 0;
}
