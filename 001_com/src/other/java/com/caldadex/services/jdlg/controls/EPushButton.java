package com.caldadex.services.jdlg.controls;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.nonvisuals.GetSet_EPushButton;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;
import com.caldadex.services.tools.pkg;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

import perform.PBorderUtils;
import perform.PString;
import perform.PThreadUtils;
import perform.PerformUtilities;

/**
 * Swing implementation of Caldadex control.
 */
//==========================
public class EPushButton extends AbstractTextControl implements ActionListener,
                                                                KeyListener,
                                                                MouseListener {
//==========================

/**
 * EPushButton constructor comment.
 */
//------------------------------
public EPushButton () {
//------------------------------

  final PushButton button = new PushButton ();

  button.addActionListener (this);
  button.addFocusListener (this);
  button.addKeyListener (this);
  button.addMouseListener (this);


  // Rollover comes in three modes: an interactive border driven by the mouse and action handlers
  // below, plain Swing rollover, or no rollover at all.
  if (PerformUtilities.isButtonRolloverEnabled) {
    if (PerformUtilities.isInteractiveButtonBorder) {
      interactiveBorder = true;
      PBorderUtils.setInteractiveBorder (button, -1);
    }
    else {
      button.setRolloverEnabled (true);
    }
  }
  else {
    button.setRolloverEnabled (false);
  }

  // The peer must be assigned before setSensitive and setFont, which act on it.
  peer = button;

  setSensitive (1);
  setFont (PerformUtilities.getControlInitFont (peer, null));
}

//------------------------------
protected void finalize () throws Throwable {
//------------------------------
  dispose ();
}

/**
 * Eliminate transient resources and free memory.
 * @exception Throwable
 *  - in case of error
 */
//------------------------------
public void dispose () throws Throwable {
//------------------------------

  if (!isDisposed) {

    // The peer is always a PushButton here, as the constructor is the only place that assigns it
    // in this class.
    final PushButton button = (PushButton) peer;

    // The blink thread is stopped first so it no longer touches the peer while the peer is being
    // torn down.
    if (blinkThread != null) {
      blinkThread.stopBlink ();
      blinkThread = null;
    }

    button.removeActionListener (this);
    peer.removeFocusListener (this);
    peer.removeKeyListener (this);
    peer.removeMouseListener (this);

    // Border and icon are cleared before super.dispose so the button keeps no references to images
    // or border objects.
    button.setBorder (null);
    button.setIcon (null);

    super.dispose();

    // Eliminate instance variables
    //-----------------------------
    iUrl = null;
    piUrl = null;
    icon = null;
    picon = null;
    textpos = null;
    orgText = null;
    paintText = null;
    sep = null;
  }
}

/**
 * Synchronize the peer with user edited data in the Caldadex window.
 */
//------------------------------
public void eloq2swing () {
//------------------------------

  if (!isModified) {
    // The peer is only updated after a setter has flagged a change, so repeated calls without
    // edits are cheap.
    return;
  }


  final PushButton button = (PushButton) peer;

  // A centered text is moved to the right of an icon
  //--------------------------------------------------------
  if (textpos.length() != 0) {
    // An icon and centered text would overlap, so with an icon "center" is stored as "right" and
    // stays "right" afterwards.
    if (icon != null && (textpos.equals ("center"))) {
      textpos = "right";
    }

    if (textpos.equals ("center")) {
      button.setHorizontalTextPosition (SwingConstants.CENTER);
      button.setVerticalTextPosition (SwingConstants.CENTER);
      // Alignment is only forced when there is no icon, so an icon keeps the button's own
      // alignment.
      if (icon == null) {
        button.setHorizontalAlignment (SwingConstants.CENTER);
        button.setVerticalAlignment (SwingConstants.CENTER);
      }
    }
    else if (textpos.equals ("right")) {
      button.setHorizontalTextPosition (SwingConstants.RIGHT);
      button.setVerticalTextPosition (SwingConstants.CENTER);
      if (icon == null) {
        button.setHorizontalAlignment (SwingConstants.RIGHT);
        button.setVerticalAlignment (SwingConstants.CENTER);
      }
    }
    else if (textpos.equals ("bottom")) {
      button.setHorizontalTextPosition (SwingConstants.CENTER);
      button.setVerticalTextPosition (SwingConstants.BOTTOM);
    }
    else if (textpos.equals ("left")) {
      button.setHorizontalTextPosition (SwingConstants.LEFT);
      button.setVerticalTextPosition (SwingConstants.CENTER);
      if (icon == null) {
        button.setHorizontalAlignment (SwingConstants.LEFT);
        button.setVerticalAlignment (SwingConstants.CENTER);
      }
    }
    else if (textpos.equals ("top")) {
      button.setHorizontalTextPosition (SwingConstants.CENTER);
      button.setVerticalTextPosition (SwingConstants.TOP);
    }
  }

  // Each property is only pushed to the peer when it differs, so an unchanged value never triggers
  // a Swing repaint.
  if (!text.equals (button.getText())) {
    button.setText (text);
  }

  if (button.getIcon() != icon) {
    button.setIcon (icon);
  }

  if (!paintText.equals (button.getPaintText())) {
    button.setPaintText (paintText);
  }

  // A direction of -1 means unset and leaves the peer's direction as it is.
  if ((direction > -1) && (direction != button.getDirection())) {
    button.setDirection (direction);
  }

  if (button.getPressedIcon() != picon) {
    button.setPressedIcon (picon);
  }


  // The shared text control properties are synced after the button specific ones.
  super.eloq2swing (); // Modified dispatched to abstract class

  // A blink of 1 uses the default interval and any larger value is passed on as the interval; a
  // running thread is kept, so a later interval change does not take effect until blinking is
  // stopped.
  if (blink > 0) {
    if (blinkThread == null) {
      if (blink == 1) {
        blinkThread = PThreadUtils.getObject().getBlinkThread (peer);
      }
      else {
        blinkThread = PThreadUtils.getObject().getBlinkThread (peer, blink);
      }
      blinkThread.startBlink ();
    }
  }
  else {
    if (blinkThread != null) {
      blinkThread.stopBlink ();
    }
    blinkThread = null;
  }
}


/**
 * Handle debug trace for keyPressed input events.
 * Remember a pressed '\n' and consume '\t'.
 * @param   event  - the key event
 */
//------------------------------
public void keyPressed (final KeyEvent event) {
//------------------------------

  if (pkg.trace) {
    pkg.getTracer().write (this, "keyPressed",
                               "Event: " + event.toString() +
                               "\n  Path: " + getPath() +
                               "\n  this.peer " + ((this.peer == event.getSource())
                                                   ? "== source" : "!= source"));
  }

  // Input that the control must not take ends handling here and does not record Enter.
  if (consumeInputEvent (event)) {
    return;
  }

  // Enter only clicks when both press and release reach this button, so focus arriving with Enter
  // already held does not fire it.
  if (event.getKeyChar() == '\n') {
    // Checked again in keyReleased()
    enterWasPressed = true;
  }

  // Tab is consumed on press and typed so Swing's default focus traversal never runs; keyReleased
  // moves the focus.
  if (event.getKeyChar() == '\t') {
    event.consume(); // We have nothing else to do here
  }
}

/**
 * Reject consumed key input and handle '\t'.
 * @param   event  - the key event
 */
//------------------------------
public void keyTyped (final KeyEvent event) {
//------------------------------

  if (consumeInputEvent (event)) {
    return;
  }

  if (event.getKeyChar() == '\t') {
    event.consume();
  }
}

/**
 * Handle debug trace for keyReleased input events.
 * Click the button on '\n', move the focus on '\t'.
 * @param   event  - the key event
 */
//------------------------------
public void keyReleased (final KeyEvent event) {
//------------------------------

  if (pkg.trace) {
    pkg.getTracer().write (this, "keyReleased",
                               "Event: " + event.toString() +
                               "\n  Path: " + getPath());
  }


  // The result is ignored so a rejected release still clears the stored Enter state below.
  consumeInputEvent (event);

  if (event.getKeyChar() == '\n' && enterWasPressed) {
    // Enter released after being pressed here clicks the button
    enterWasPressed = false;
    ((JButton) peer).doClick ();
    return;
  }

  // Keys handled here are skipped by the Tab handling below.
  if (handleSpecificKeys (event.getKeyCode(), event.getModifiers())) {
    return; // Key has been handled.
  }

//---------------------------------------
// Ignore default action for Tab -> set focus to next field
//---------------------------------------
  if (event.getKeyChar() == '\t') {
    event.consume();
    // Shift+Tab moves the focus back, Tab moves it forward.
    if (event.isShiftDown()) {
      setPreviousFocus();
    }
    else {
      setNextFocus();
    }
  }
}


/**
 * Receive and handle mouse clicks.
 * @param   event  - mouse event
 */
//------------------------------
public void mouseClicked (final MouseEvent event) {
//------------------------------

  if (pkg.trace) {
    pkg.getTracer().write (this, "mouseClicked",
                               "Event: " + event.toString() +
                               " consumed="  + event.isConsumed() +
                               "\n  Path: " + getPath());
  }

  consumeInputEvent (event);
}

/**
 * Receive and handle mouse presses.
 * @param   event  - mouse event
 */
//------------------------------
public void mousePressed (final MouseEvent event) {
//------------------------------

  if (pkg.trace) {
    pkg.getTracer().write (this, "mousePressed",
                               "Event: " + event.toString() +
                               " consumed="  + event.isConsumed() +
                               "\n  Path: " + getPath());
  }

  // Has the button been focused before this action ?
  //-------------------------------------------------
  mousePressedFocus = peer.hasFocus();

  consumeInputEvent (event);


  if (interactiveBorder) {
    PBorderUtils.setInteractiveBorder ((JButton) peer, event.getID());
  }
}

/**
 * Receive and handle mouse releases.
 * @param   event  - mouse event
 */
//------------------------------
public void mouseReleased (final MouseEvent event) {
//------------------------------

  if (pkg.trace) {
    pkg.getTracer().write (this, "mouseReleased",
                               "Event: " + event.toString() +
                               "\n  Path: " + getPath());
  }

  // The border is updated before the consume check so it still returns to normal on a rejected
  // release.
  if (interactiveBorder) {
    PBorderUtils.setInteractiveBorder ((JButton) peer, event.getID());
  }


  if (consumeInputEvent (event)) {
    if (pkg.trace) pkg.getTracer().write ("mouseReleased event consumed=" +
                                              event.isConsumed());
    return;
  }


  // Reset rollover, reset sync point
  //-------------------------------
  if (!mousePressedFocus) {

    // A click that moved focus onto the button clears the sync point set by actionPerformed,
    // unless ruleoverride is on; it clears it only once.
    if (parent != null && syncPoint) {
      if (PerformUtilities.isButtonRolloverEnabled) {
        ((AbstractButton) peer).getModel().setRollover (false);
      }
      if (!ruleOverride) {
        parent.syncPointNull();
      }
      syncPoint = false;
    }
  }
}


/**
 * Change button's appearance when the mouse cursor goes over the button.
 * @param     event   - mouse event
 * @see       #mouseExited
 * @see       #actionPerformed
 */
//------------------------------
public void mouseEntered (final MouseEvent event) {
//------------------------------

  if (interactiveBorder) {
    PBorderUtils.setInteractiveBorder ((JButton) peer, event.getID());
  }
}

/**
 * Change button's appearance when the mouse cursor leaves the button.
 * @param     event   - mouse event
 * @see       #mouseEntered
 * @see       #actionPerformed
 */
//------------------------------
public void mouseExited (final MouseEvent event) {
//------------------------------

  if (interactiveBorder) {
    PBorderUtils.setInteractiveBorder ((JButton) peer, event.getID());
  }
}


/**
 * Handle debug trace for actionPerformed input events.
 * Set the sync point.
 * @param     event   - action event fired by the button
 */
//------------------------------
public void actionPerformed (final ActionEvent event) {
//------------------------------

  if (pkg.trace) {
    pkg.getTracer().write (this, "actionPerformed",
                               "Event: " + event.toString() +
                               "\n  Path: " + getPath());
  }

  if (interactiveBorder) {
    PBorderUtils.setInteractiveBorder ((JButton) peer, event.getID());
  }


  if (parent != null) {
    // Every click, whether by mouse, Enter via doClick or programmatic, reports this button to the
    // parent as a sync point.
    parent.syncPoint(this);
  }
}


/**
 * Call super, delegate unknown property to GetSet_EPushButton.
 * @param   msg  - the message
 * @param   property  - the property
 * @param   jdlgHdl -
 * @return the return Value
 */
//------------------------------
public int setter (final SetMessage msg, String property, ControlsManager jdlgHdl) {
//------------------------------

  int rc = super.setter (msg, property, jdlgHdl);
  // A return code of 8 from the superclass means the property is unknown there; any other code,
  // success or error, is final.
  if (rc != 8) {
    return rc;
  }
  return GetSet_EPushButton.setter(msg, this, property, jdlgHdl);
}


/**
 * Call super, delegate unknown property to GetSet_EPushButton.
 * @param   name  - the name
 * @param   msg  - the message
 * @param   jdlgHdl -
 * @return the return Value
 */
//------------------------------
public int getter (String name, GetResponseMessage msg, ControlsManager jdlgHdl) {
//------------------------------

  int rc = super.getter (name, msg, jdlgHdl);
  // Same convention as setter: 8 means unknown here, so GetSet_EPushButton is asked.
  if (rc != 8) {
    return rc;
  }
  return GetSet_EPushButton.getter(name, this, msg, jdlgHdl);
}


/**
 * Return the class associated to this control.
 * It is always "pushbutton".
 * @return the String
 */
//------------------------------
public String getClassName() {
//------------------------------
  return CLASS_ATTR_NAME;
}

/**
 * Modify the text of the button.
 * If '\\n' is encountered in the text, change it to html text.
 * Determine the accelerator char and set it.
 */
//------------------------------
public void setText (String text) {
//------------------------------
  orgText = PString.lines2HtmlText (text);

  // The text passed to getAcceleratorChar has already been converted, so any newlines are already
  // HTML.
  StringBuilder sb = new StringBuilder ();
  char accChar = getAcceleratorChar (orgText, sb);
  setKeyStroke (accChar);

  if (accChar != '\0') {
    super.setText (sb.toString ());
  }
  else {
    // Without an accelerator the converted orgText is shown; getText also returns orgText.
    super.setText (orgText);
  }
}


/**
 * Return the text of the control.
 * @return the String
 */
//------------------------------
public String getText() {
//------------------------------
  return orgText;
}


/**
 * Set the icon URL.
 * @param   anUrl  - the url
 */
//------------------------------
public void setIconurl (final String anUrl) {
//------------------------------

  if ((anUrl == null) || (anUrl.length() <= 0)) {
    // An empty or null URL clears the icon and marks a change only if an icon was set.
    if (iUrl != null) {
      iUrl = null;
      icon = null;
      isModified = true;
    }
    return;
  }

  try {
    // A malformed URL leaves the previous URL and icon unchanged and is only traced.
    iUrl = new URL (expandBaseUrl (anUrl));
  }
  catch (final Exception exc) {
    if (pkg.trace) {
      pkg.getTracer().write (this, "setIconurl", exc.toString());
    }
    return;
  }

  icon = PerformUtilities.createImageIcon (iUrl);
  isModified = true;
}


/**
 * Return the icon URL.
 * @return the String
 */
//------------------------------
public String getIconurl() {
//------------------------------
    return (iUrl == null) ? "" : iUrl.toExternalForm();
}


/**
 * Set the pressed icon URL.
 * @param   anUrl  - the url
 */
//------------------------------
public void setPiconurl (final String anUrl) {
//------------------------------

  if ((anUrl == null) || (anUrl.length() <= 0)) {
    if (piUrl != null) {
      piUrl = null;
      picon = null;
      isModified = true;
    }
    return;
  }

  try {
    piUrl = new URL (expandBaseUrl (anUrl));
  }
  catch (final Exception exc) {
    if (pkg.trace) {
      pkg.getTracer().write (this, "setPiconurl", exc.toString());
    }
    return;
  }

  // The pressed icon is loaded with a plain ImageIcon, while the normal icon goes through
  // PerformUtilities.
  picon = new ImageIcon (piUrl);
  isModified = true;
}


/**
 * Return the pressed icon URL.
 * @return the String
 */
//------------------------------
public String getPiconurl() {
//------------------------------
    return (piUrl == null) ? "" : piUrl.toExternalForm();
}


/**
 * Set the text position.
 * @param   value  - "center", "right", "bottom", "left", "top"
 */
//------------------------------
public void setTextpos (final String value) {
//------------------------------
  textpos = value;
  // textpos must never be null, since eloq2swing calls its length().
  isModified = true;
}


/**
 * Return the text position.
 * @return the String
 */
//------------------------------
public String getTextpos() {
//------------------------------
  return textpos;
}

/**
 * Set value according to spec.
 */
//------------------------------
public void setRuleoverride (final int value) {
//------------------------------
  if (value == 1) {
    ruleOverride = true;
  }
  else {
    ruleOverride = false;
  }
}

/**
 * Get value according to spec.
 * @return the value
 */
//------------------------------
public int getRuleoverride() {
//------------------------------
  if (ruleOverride) {
    return 1;
  }
  return 0;
}


/**
 * Returns a string representation of this object.
 * @return the String
 */
//------------------------------
public String toString() {
//------------------------------
  return super.toString();
}


/**
 * Creates a copy of this object.
 * @return the Object
 */
//------------------------------
public Object clone() {
//------------------------------
  final EPushButton newObj = new EPushButton();
  cloneAttributes(newObj);
  return newObj;
}

//------------------------------
protected void cloneAttributes(final EPushButton newObj) {
//------------------------------
  super.cloneAttributes (newObj);

  // Icon URLs are copied in their expanded form, so a relative URL is not expanded against the
  // base again.
  newObj.setIconurl      (getIconurl());
  newObj.setPiconurl     (getPiconurl());
  newObj.setTextpos      (getTextpos());
  newObj.setRuleoverride (getRuleoverride());
  newObj.setPainttext    (getPainttext());
  newObj.setDirection    (getDirection());
  newObj.setSep          (getSep());
  newObj.setBlink        (getBlink());
}

// instance variables

protected URL           iUrl     = null; // URL
protected URL           piUrl     = null; // URL
protected ImageIcon     icon     = null; // icon to associate with button
protected ImageIcon     picon     = null; // icon shown while the button is pressed
protected String        textpos = "";   // "center", "right", "bottom", "left", "top"
protected String        orgText = "";   // Original text
/**
 * ruleOverride starts out true, so unless it is turned off a focusing click does not clear the
 * parent's sync point.
 */
protected boolean       ruleOverride = true;   // override is default

static public final String CLASS_ATTR_NAME        = "pushbutton";
static public final String ICONURL_ATTR_NAME      = "icon";
static public final String PICONURL_ATTR_NAME     = "iconpressed";
/**
 * The attribute name is spelled "texpos", not "textpos".
 */
static public final String TEXTPOS_ATTR_NAME      = "texpos";
static public final String RULEOVERRIDE_ATTR_NAME = "ruleoverride";

static public final String IBORDER_ATTR_NAME      = "iborder";
static public final String PAINTTEXT_ATTR_NAME    = "painttext";
static public final String DIRECTION_ATTR_NAME    = "direction";
static public final String FILL_ATTR_NAME         = "fill";
static public final String SEP_ATTR_NAME          = "sep";
static public final String CLEAR_ATTR_NAME        = "clear";
static public final String BLINK_ATTR_NAME        = "blink";

protected boolean     interactiveBorder = false;
protected String      paintText         = ""; // Text to be painted in free area
/**
 * The direction codes are 1 north, 3 east, 5 south and 7 west; -1 means none.
 */
protected int         direction         = -1;
private    boolean    enterWasPressed   = false;
protected String      sep               = "|";
protected int         blink             = 0;
private PThreadUtils.BlinkThread blinkThread = null;


//------------------------------
public void setPainttext (String value) {
//------------------------------
  paintText = value;
  isModified = true;
}

//------------------------------
public String getPainttext() {
//------------------------------
  return paintText;
}
//------------------------------
public String getDirection() {
//------------------------------
  switch (direction) {
    // An unset or unknown direction is returned as an empty string, which setDirection maps back
    // to -1.
    case 1: return "north";
    case 3: return "east";
    case 5: return "south";
    case 7: return "west";
    default:
      return "";
  }
}
//------------------------------
public void setDirection (String value) {
//------------------------------
  final String l = value.toLowerCase();
  // Matching ignores case, so "North" and "NORTH" both give 1; setDirection does not mark the
  // control as modified.
  if      (l.equals ("south")) direction =  5;
  else if (l.equals ("west"))  direction =  7;
  else if (l.equals ("east"))  direction =  3;
  else if (l.equals ("north")) direction =  1;
  else                         direction = -1;
}
//------------------------------
public void setSep (String value) {
//------------------------------
  sep = value;
}
//------------------------------
public String getSep() {
//------------------------------
  return sep;
}
/**
 * Usage:    'fill' =
 * rule<sep>text<sep>tooltip
 * <sep>painttext<sep>icon<sep>sensitive
 * <sep>function_key<sep>forecolor<sep>backcolor
 * @param value String
 */
//------------------------------
public void setFill (String value) {
//------------------------------
  Vector v = PString.split2Vector (value, sep);
  // Fields are applied in order and the first one that fails stops the rest silently; a non
  // numeric rule, for example, leaves every later field unset.
  try {
    int size = v.size();
    // The loop bound 9 covers all nine documented fields, up to the back colour at index 8.
    for (int i=0; i < 9 && i < size; i++) {
      switch (i) {
        case 0: setRule          (Integer.parseInt ((String) v.get (i))); break;
        case 1: setText          ((String) v.get (i)); break;
        case 2: setTooltiptext   ((String) v.get (i)); break;
        case 3: setPainttext     ((String) v.get (i)); break;
        case 4: setIconurl       ((String) v.get (i)); break;
        case 5: setSensitive     (Integer.parseInt ((String) v.get (i))); break;
        case 6: resetFKey        (Integer.parseInt ((String) v.get (i))); break;
        case 7: setFgc           ((String) v.get (i)); break;
        case 8: setBgc           ((String) v.get (i)); break;
      }
    }
  }
  catch (Exception e) {
  }
}
//------------------------------
/**
 * 'clear' =  always: sensitive, rule, text, tooltip, painttext, icon
 *            2: also colors
 *            3: also fkey
 *            4: also colors and fkey
 */
public void setClear (int value) {
//------------------------------
  try {
    // Sensitivity and rule are reset before the text so a cleared button cannot be activated.
    setSensitive (0);
    setRule (0);
    setText ("");
    setTooltiptext ("");
    setPainttext ("");
    if (getIconurl() != null) {
      // getIconurl never returns null, so the icon is always replaced with "blank.gif", resolved
      // against the base URL.
      setIconurl ("blank.gif");
    }

    switch (value) {
      case  2:
        resetColors();
        break;
      case  3:
        resetFKey (0);
        break;
      case  4:
        resetColors();
        resetFKey (0);
        break;
    }
  }
  catch (Exception e) {
  }
}
//------------------------------
protected void resetColors() {
//------------------------------
  setFgc (PerformUtilities.getUIColor ("Button.foreground"));
  setBgc (PerformUtilities.getUIColor ("Button.background"));
}
//------------------------------
protected void resetFKey (int key) throws Exception {
//------------------------------
  // The function key number follows the '_' in the path fragment
  String name = getPathFragment();
  // A fragment such as "fk_3" sets function key slot 2, because the stored index is the number
  // minus one; with no '_' nothing happens.
  int pos = name.indexOf ('_');
  if (pos == -1) {
    return;
  }

  // A non numeric suffix throws, which setFill and setClear swallow.
  int id = Integer.parseInt (name.substring (pos + 1));
  getDialog().setFunctionKey (id-1, key);
}
//------------------------------
public void setLines (int value) {
//------------------------------
}
//------------------------------
public int getLines () {
//------------------------------
  return 0;
}

/**
 * Set how often the control should blink.
 * @param  intervall  -
 */
//------------------------------
public void setBlink (int intervall) {
//------------------------------
  blink = (intervall > 0) ? intervall : 0;
  // Zero and negative values turn blinking off.
  isModified = true;
}

/**
 * Was the control defined to blink?.
 * @return blink  -
 */
//------------------------------
public int  getBlink () {
//------------------------------
  return blink;
}


} // End of class EPushButton
