/*
 * Describes a popup box to show: its position, title, body text lines, button texts and default
 * button. The static getRawMessages helpers decode each field from a raw buffer at fixed header
 * offsets. String fields hold an offset that becomes a position by adding 88 and subtracting 1,
 * and the text is then read with Conversions.getACString into the caller's scratch array. The
 * factory feeds the helpers' results into the setters, and toString lists every field.
 */
package com.caldadex.services.protocols.Dialog;

import com.caldadex.services.tools.Conversions;

import java.util.StringTokenizer;

public class PopupBoxMessage extends DialogMessage
{
  /**
   * Byte offsets of the header words. BUTTONS_TEXTS_OFFSET starts a table of four-byte string
   * offsets, one per button, and the word at BUTTON_COUNT_OFFSET gives the table's length.
   */
  public static final int XPOS_OFFSET = 24 ;
  public static final int YPOS_OFFSET = 28 ;
  public static final int TITLE_OFFSET = 32;
  public static final int DEFAULT_BUTTON_OFFSET = 64;
  public static final int BUTTON_COUNT_OFFSET = 40;
  public static final int BUTTONS_TEXTS_OFFSET = 44;
  public static final int  BODY_TEXT_OFFSET = 36;

  //Position of popup
  protected int xPos = -1;
  protected int yPos = -1;
  // Title of Popup Window
  protected String title = "";
  // Each line st a separate index
  protected String[] bodyTextLines = null;
  // Text of each button
  protected String[] buttonsTexts = null;
  // Default addressed button numbers count begins zero
  protected int defaultButton = 0;
  //=========================================================================================//
  public final static int getRawMessagesXPos(byte[] rawBytes)
  {
    // Coordinates are plain integers in header words 24 and 28; no offset adjustment applies to
    // them.
    return Conversions.ntohl(rawBytes, XPOS_OFFSET);
  }
  public final static int getRawMessagesYPos(byte[] rawBytes)
  {
    return Conversions.ntohl(rawBytes, YPOS_OFFSET);
  }
  public final static String getRawMessagesTitle(byte[] rawBytes, char[] internVolatileTransporter, int limit)
  {
    // Offset - 1 because the offset often sadly is from Byte number 1 and not from zero
    return Conversions.getACString(rawBytes, internVolatileTransporter, Conversions.ntohl(rawBytes, TITLE_OFFSET) + 88 - 1, limit);
  }
  //
  public final static int getRawMessagesDefaultButton(byte[] rawBytes) {
    return Conversions.ntohl(rawBytes, DEFAULT_BUTTON_OFFSET);
  }
  //
  public final static String[] getRawMessagesButtonsTexts(byte[] rawBytes, char[] internVolatileTransporter, int limit) {
    int buttonIntCount = Conversions.ntohl(rawBytes, BUTTON_COUNT_OFFSET);
    // The count is limited to how many four-byte table entries fit after offset 44, so every table
    // read below falls inside the buffer. With 60 bytes the limit is (60 - 44) / 4 = 4. A buffer
    // shorter than 44 bytes gives a negative quotient, which Math.max raises to 0.
    int maxButtonCount = Math.max(0, (rawBytes.length - BUTTONS_TEXTS_OFFSET) / 4);
    // A negative count, or a count of 5 with a 60-byte buffer, throws IllegalArgumentException
    // before any array is allocated.
    if (buttonIntCount < 0 || buttonIntCount > maxButtonCount) {
      throw new IllegalArgumentException("Invalid button count: " + buttonIntCount);
    }
    String[] buf = new String[buttonIntCount];
    String buttonText;
    int o = 0;
    int arrayIndexAddresser = 0;
    while (o < buttonIntCount) {
      // Entry o sits at 44 + o * 4. So button 2's offset is read at 52, and its text is decoded
      // from that value + 88 - 1.
      buttonText = Conversions.getACString(rawBytes, internVolatileTransporter, Conversions.ntohl(rawBytes, BUTTONS_TEXTS_OFFSET + o * 4) + 88 - 1, limit);
      buf[arrayIndexAddresser++] = buttonText;
      o++;
    }
    return buf;
  }
  //
  public final static String[] getRawMessagesBodyTextLines(byte[] rawBytes, char[] internVolatileTransporter, int limit) {

    String bodyText = Conversions.getACString(rawBytes, internVolatileTransporter, Conversions.ntohl(rawBytes, BODY_TEXT_OFFSET) + 88 - 1, limit);
    // StringTokenizer drops empty tokens. So a text of a, a blank line and b yields two lines, and
    // an empty body yields a zero-length array rather than null.
    StringTokenizer t = new StringTokenizer(bodyText, "\n");

    // The array is sized from countTokens before any token is taken, so it matches the loop
    // exactly.
    String[] buf = new String[t.countTokens()];
    int arrIndexAddr = 0;
    while (t.hasMoreTokens()) {
      buf[arrIndexAddr++] = t.nextToken();
    }
    return buf;
  }
  //=========================================================================================//
  //-----------------------------                              ------------------------------//
  //=========================================================================================//
  public void setXPos(int xPos) {
    this.xPos = xPos;
  }

  //=========================================================================================//
  public int getXPos() {
    return xPos;
  }
  //=========================================================================================//
  public void setYPos(int yPos) {
    this.yPos = yPos;
  }

  //=========================================================================================//
  public int getYPos() {
    return yPos;
  }

  //=========================================================================================//
  public void setTitle(String title) {
    this.title = title;
  }

  //=========================================================================================//
  public String getTitle() {
    return title;
  }

  //=========================================================================================//
  /** Default button number*/
  public void setDefaultButton(int defaultButton) {
    this.defaultButton = defaultButton;
  }

  //=========================================================================================//
  /** Default button number*/
  public int getDefaultButton() {
    return defaultButton;
  }

  //=========================================================================================//
  public void setButtonsTexts(String[] buttonsTexts) {
    // The array is stored by reference, so later changes to the caller's array show here.
    this.buttonsTexts = buttonsTexts;
  }

  //=========================================================================================//
  public String[] getButtonsTexts() {
    return buttonsTexts;
  }

  //=========================================================================================//
  public void setBodyTextLines(String[] bodyTextLines) {
    this.bodyTextLines = bodyTextLines;
  }

  //=========================================================================================//
  public String[] getBodyTextLines() {
    return bodyTextLines;
  }

   //=========================================================================================//
  /** Better formatting of output.
   *
   * <pre>
   * @return The string
   * </pre>
   */

  public String toString() {
    String buf = super.toString();
    buf += "\n    X=" + xPos;
    buf += "\n    Y=" + yPos;
    buf += "\n    Title=" + title;
    buf += "\n    BodyTextList:";
    // Null arrays, as before any setter runs, print None instead of their lines.
    if(bodyTextLines != null) {
      for(int o = 0; o < bodyTextLines.length; o++) {
        buf += "\n      Line=" + bodyTextLines[o];
      }
    }
    else {
      buf += "\n      None";
    }
    buf += "\n    ButtonList:";
    if(buttonsTexts != null) {
      for(int o = 0; o < buttonsTexts.length; o++) {
        buf += "\n      Button=" + buttonsTexts[o];
      }
    }
    else {
      buf += "\n      None";
    }
    buf += "\n    DefaultButton=" + defaultButton;
    return buf;
  }

  /** Finalize.
   *
   * <p>
   * Release all references.
   * <p>
   @exception Throwable
   */

  @Override
  protected void finalize() throws Throwable
  {
    title = null;
    // Each element is cleared before the array reference is dropped; null arrays are skipped.
    if(bodyTextLines != null) {
      for(int o = 0; o < bodyTextLines.length; o++) {
        bodyTextLines[o] = null;
      }
      bodyTextLines = null;
    }
    if(buttonsTexts != null) {
      for(int o = 0; o < buttonsTexts.length; o++) {
        buttonsTexts[o] = null;
      }
      buttonsTexts = null;
    }
  }
}
