/*
 * Turns raw received byte buffers into typed dialog message objects, with one create method per
 * kind of message. Each creator makes an empty message and reads fixed header words with
 * Conversions.ntohl. It finds string positions through static offset helpers on the message
 * classes and decodes the strings with Conversions.getACString, passing the caller's limit
 * through. Every string decode on one instance goes through the single temp array sized in the
 * constructor. The response creators only wrap a status code in a new response object.
 */
package com.caldadex.services.protocols.Dialog;

import com.caldadex.services.tools.Conversions;

/** Creates dialog messages from raw network bytes. */

public class MessageFactory {
  // Scratch buffer used while decoding strings
  private char[] temp;

  /** The VOID and START messages are not implemented. */

  public DialogMessage createVoidMessage(char[] rawMessage, int limit) {
    return null;
  }
  public DialogMessage createStartupMessage(char[] rawMessage, int limit) {
    return null;
  }

  //=========================================================================================//
  public StopMessage createStopMessage(byte[] rawBytes, int limit) {
    // Builds the message without reading rawBytes, so only its type carries meaning.
    return new StopMessage();
  }

  public DialogMessage createDebugMessage(char[] rawMessage, int limit) {
    return null;
  }

  //=========================================================================================//
  public NewMessage createNewMessage(byte[] rawBytes, int limit) {
    NewMessage message = new NewMessage();
    // Path and type are read from their own offsets and both lowercased before storing, so later
    // comparisons see lowercase names only.
    String path = Conversions.getACString(rawBytes, temp, NewMessage.getRawMessagesObjectPathOffset(rawBytes), limit);
    String type = Conversions.getACString(rawBytes, temp, NewMessage.getRawMessagesObjectTypeOffset(rawBytes), limit);
    message.setObjectPath(path.toLowerCase());
    message.setObjectType(type.toLowerCase());
    path = null;
    type = null;
    return message;
  }

  //=========================================================================================//
  public DeleteMessage createDeleteMessage(byte[] rawBytes, int limit) {
    DeleteMessage message = new DeleteMessage();
    String path = Conversions.getACString(rawBytes, temp, DeleteMessage.getRawMessagesPathOffset(rawBytes), limit);
    // Only the path is read; the message carries nothing else from rawBytes.
    message.setPath(path.toLowerCase());
    return message;
  }

  //=========================================================================================//
  public SetMessage createSetMessage(byte[] rawBytes, int limit) {
    SetMessage message = new SetMessage();
    String path = Conversions.getACString(rawBytes, temp, SetMessage.getRawMessagesObjectPathOffset(rawBytes), limit);
    message.setPath(path.toLowerCase());
    int valueType, valueIntOrOffsetIntoPacket;
    // Header word 16 holds the value type. Word 20 holds either the int itself or, for a string,
    // an offset that SetMessage turns into a buffer position.
    valueType = Conversions.ntohl(rawBytes, 16);
    // The type passes through ValueType.setType, so an unknown code becomes VOID and neither
    // branch below stores a value.
    message.setValuesType(valueType);
    valueIntOrOffsetIntoPacket = Conversions.ntohl(rawBytes, 20);
    // Example: type 1 with word 7 stores the int 7. Type 2 with word 30 reads the string at
    // position 30 + 88 - 1 = 117.
    if (valueType == ValueType.INT)
     message.setValueInt(valueIntOrOffsetIntoPacket);
    if (valueType == ValueType.STRING)
     message.setValueString(Conversions.getACString(rawBytes, temp, SetMessage.getRawMessagesValueStringOffset(valueIntOrOffsetIntoPacket), limit));
    return message;
  }

  //=========================================================================================//
  public GetMessage createGetMessage(byte[] rawBytes, int limit) {
    GetMessage message = new GetMessage();
    // The path offset comes from GetMessage's own helper, and the path is lowercased like the
    // other path messages.
    String path = Conversions.getACString(rawBytes, temp, GetMessage.getRawMessagesPathOffset(rawBytes), limit);
    message.setPath(path.toLowerCase());
    return message;
  }

  //=========================================================================================//
  public GetResponseMessage createGetResponseMessage(int status) {
    // Wraps the given status without touching any buffer; the do and status response creators
    // below follow the same pattern.
    return new GetResponseMessage(status);
  }

  //=========================================================================================//
  public LoadMessage createLoadMessage(byte[] rawBytes, int limit) {
    LoadMessage message = new LoadMessage();
    // Unlike the other creators, this one copies the error code from word 4 and the message code
    // from word 8 into the message.
    message.setErrorCode(Conversions.ntohl(rawBytes, 4));
    message.setMessageCode(Conversions.ntohl(rawBytes, 8));
    // The filename keeps its case, unlike the paths read by the other creators.
    String filename = Conversions.getACString(rawBytes, temp, LoadMessage.getRawFilenameOffset(rawBytes), limit);
    message.setFilename(filename);
    return message;
  }

  //=========================================================================================//
  public LoadResponseMessage createLoadResponseMessage() {
    // No input is read. The response starts with its default dialog status, which the caller may
    // change with setLoadDialogStatus.
    LoadResponseMessage message = new LoadResponseMessage();
    message.setMessageCode(8);
    return message;
  }

  //=========================================================================================//
  public DrawMessage createDrawMessage(byte[] rawBytes, int limit) {
    DrawMessage message = new DrawMessage();
    String path = Conversions.getACString(rawBytes, temp, DrawMessage.getRawMessagesPathOffset(rawBytes), limit);
   // Only use lowercase file/path names.
    message.setPath(path.toLowerCase());
    return message;
  }

  //=========================================================================================//
  public DoMessage createDoMessage(byte[] rawBytes, int limit) {
    DoMessage message = new DoMessage();
    String path = Conversions.getACString(rawBytes, temp, DoMessage.getRawMessagesPathOffset(rawBytes), limit);
    message.setPath(path.toLowerCase());
    return message;
  }

  //=========================================================================================//
  public DoResponseMessage createDoResponseMessage(int status){
    return new DoResponseMessage(status);
  }

  //=========================================================================================//
  public DialogMessage createCallMessage(byte[] rawBytes, int limit) {
    return null;
  }

  //=========================================================================================//
  public StatusResponseMessage createStatusResponseMessage(int status) {
    return new StatusResponseMessage(status);
  }

  //=========================================================================================//
  public PopupBoxMessage createPopupMessage(byte[] rawBytes, int limit) {
    PopupBoxMessage message = new PopupBoxMessage();
    // Each field is read straight from rawBytes at its own offset, so these setters can run in any
    // order.
    message.setXPos(PopupBoxMessage.getRawMessagesXPos(rawBytes));
    message.setYPos(PopupBoxMessage.getRawMessagesYPos(rawBytes));
    message.setTitle(PopupBoxMessage.getRawMessagesTitle(rawBytes, temp, limit));
    message.setDefaultButton(PopupBoxMessage.getRawMessagesDefaultButton(rawBytes));
    // Body text is split into lines, and button texts are read through an offset table. An invalid
    // button count throws IllegalArgumentException out of this method.
    message.setBodyTextLines(PopupBoxMessage.getRawMessagesBodyTextLines(rawBytes, temp, limit));
    message.setButtonsTexts(PopupBoxMessage.getRawMessagesButtonsTexts(rawBytes, temp, limit));
    return message;
  }

  //=========================================================================================//
  public DialogMessage createRuleMessage(byte[] rawBytes, int limit) {
    return null;
  }

  //=========================================================================================//
  public DialogMessage createFuncMessage(byte[] rawBytes, int limit) {
    return null;
  }

  //=========================================================================================//
  public AsyncMessage createAsyncMessage(byte[] rawBytes, int limit) {
    AsyncMessage message = new AsyncMessage();
    // Only the mode field is decoded; AsyncMessage.getRawMessagesMode supplies its position.
    message.setMode(AsyncMessage.getRawMessagesMode(rawBytes));
    return message;
  }

  //=========================================================================================//
  public HelpMessage createHelpMessage(byte[] rawBytes, int limit) {
        HelpMessage message = new HelpMessage();
        // The help path is stored as decoded, without lowercasing.
        message.setPath(Conversions.getACString(rawBytes, temp, HelpMessage.getRawMessagesPathOffset(rawBytes), limit));
        return message;
  }

  //=========================================================================================//
  //-----------------------------                              ------------------------------//
  //=========================================================================================//


  public MessageFactory(final int permMessageSize) {
    // permMessageSize is the fixed size of the char array
    // used as scratch storage when decoding strings of messages.
    this.temp = new char[permMessageSize];
  }
}
