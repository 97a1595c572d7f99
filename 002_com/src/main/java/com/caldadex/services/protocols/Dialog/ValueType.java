/*
 * Holds one tagged value that is either an int or a string. A type code of VOID, INT or STRING
 * decides which field is read. The setters switch the type, and the getters throw DialogException
 * with code 11 when the stored type does not match, so callers check isInt or isString first.
 * TypeMap turns the type code into a name for toString.
 */
package com.caldadex.services.protocols.Dialog;

import java.io.Serializable;
import java.util.HashMap;

/** A value container holding either an int or a string. */

public final class ValueType implements Serializable
{
  private final static int VOID = 0;
  public final static int INT = 1;
  public final static int STRING = 2;
  private final static int MAX = 3;

  /**
   * Maps each type code, MAX included, to its name; only toString reads it here.
   */
  public static HashMap TypeMap = new HashMap();
  static {
     TypeMap.put(new  Integer(VOID), "VOID");
     TypeMap.put(new  Integer(INT), "INT");
     TypeMap.put(new  Integer(STRING), "STRING");
     TypeMap.put(new  Integer(MAX), "MAX");
  }

  // Immediate container
  private int type = VOID;               // Unknown, Int , String
  private int intValue = 0;
  private String stringValue = null;


  protected void setType(int t)
  {
    // Codes outside 1 to MAX - 1 fall back to VOID. For example, setType(2) gives STRING, while
    // setType(3) or setType(-1) gives VOID.
    type = (t > 0 && t < MAX) ? t : VOID;
  }

  //=========================================================================================//
  public boolean isInt()
  {
     return type == INT;
  }

  //=========================================================================================//
  public boolean isString()
  {
     return type == STRING;
  }
  public void setInt(int value)
  {
    // Setting an int always makes the value an INT. Any earlier string stays in stringValue, but
    // getString now throws.
    type = INT;
    intValue = (type == INT) ? value : 0;
  }

  //=========================================================================================//
  public int getInt() throws DialogException
  {
    if (type != INT)
     throw new DialogException(11);
    return intValue;
  }

  //=========================================================================================//
  public boolean setString(String value)
  {
    type = STRING;
    boolean sts = false;
    // A null string still marks the value as STRING, but it stores the empty string and returns
    // false. A non-null string is stored and returns true.
    if (value != null)
     {
        stringValue = value;
        sts = true;
     }
    else
      stringValue = "";
    return sts;
  }

  //=========================================================================================//
  public String getString() throws DialogException
  {
    if (type != STRING)
     throw new DialogException(11);
    return stringValue;
  }

   //=========================================================================================//
  //-----------------------------                              ------------------------------//
  //=========================================================================================//
  /** Better formatting of output.
   *
   * <pre>
   * @return The string
   * </pre>
   */

  public String toString()
  {
    String buf = "[Type=" + TypeMap.get(new  Integer(type)) + ", Value=";
    // Anything but INT prints stringValue. So an int 5 prints [Type=INT, Value=5], and a fresh
    // VOID value prints [Type=VOID, Value=null].
    if (type == INT)
     buf += intValue;
    else
     buf += stringValue;
    buf += "]";
    return buf;
  }

  //=========================================================================================//
  //-----------------------------                              ------------------------------//
  //=========================================================================================//
  /** Class specific constructor. */

  public ValueType(int type)
  {
    // Because this goes through setType, an out-of-range code passed here also ends up as VOID.
    setType(type);
    stringValue = null;
  }

  //=========================================================================================//
  /** Default constructor. */

  public ValueType()
  {
    this(VOID);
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
      stringValue = null;
  }

  //=========================================================================================//
  private static final long serialVersionUID = 0;

}
