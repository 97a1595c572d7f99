package com.caldadex.services.jdlg.controls;

import com.caldadex.services.Application.StartUp;
import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.tools.HtmlTool;
import com.caldadex.services.tools.Scaling;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

/**
 * This class represents a check box control backed by a Swing check box.
 */
public class ECheckBox extends AbstractCheckButton implements ItemListener {
  
  /**
   * Creates a new Checkbox.
   */
  public ECheckBox() {
    EJCheckBox cb = new EJCheckBox();
    cb.addItemListener (this);
    cb.addActionListener (this);
    cb.addKeyListener (this);
    // The peer starts transparent; eloq2swingText makes it opaque only when a background colour is
    // set.
    cb.setOpaque (false);
    cb.setFont (StartUp.getDefaultFont());
    // Focus traversal keys reach the key listener instead of moving focus inside Swing.
    cb.setFocusTraversalKeysEnabled (false);
    peer = cb;
    // Runs after peer is assigned, since it may act on the peer.
    setSensitive (1);
  }
  
  /**
   * Cleans this instance by calling {@link #dispose dispose}
   * 
   * @see #dispose
   */
  protected void finalize()
      throws Throwable {
    dispose();
  }

  /**
   * Cleans this instance by removing the item, key and mouse listeners
   * from the peer and calling the super classes' method.
   * 
   * @see java.lang.Object#finalize
   */
  public void dispose() {
    if (!isDisposed) {
      // The action listener added in the constructor is not removed here, and the mouse listener
      // removed here was never added by this class.
      EJCheckBox cb = (EJCheckBox)peer;
      cb.removeItemListener (this);
      cb.removeKeyListener (this);
      cb.removeMouseListener (this);
      super.dispose();
    }
  }
  
  public Object clone() {
    ECheckBox clone = new ECheckBox();
    cloneAttributes (clone);      
    return clone;
  }
  
  /**
   * This method will inspect the variable "text" and set it to the Checkbox's text. If the text cannot be set,
   * the error is reported and the text converted by HtmlTool is set instead.
   */
  public void eloq2swingText() {
    EJCheckBox cb = (EJCheckBox)peer;
    // Setting the peer text only on a change avoids redundant repaints and relayouts.
    if (!text.equals (cb.getText())) {
      try {
        cb.setText (text);
      } catch (Throwable t) {
        System.err.println ("'" + getPath() + "' " + t + ": CheckBox = \"" + text + "\"");
        // If the peer rejects the text, the text converted by HtmlTool is shown in its place.
        cb.setText(HtmlTool.text (text));
      }
    }
    cb.setOpaque (bgc != null);
  }
  
  /**
   * Set when the peer reported an item state change, so that
   * {@link #fireButtonRule fireButtonRule} does not toggle the state again.
   * It is reset by #fireButtonRule() and #setActive().
   * 
   * @see #fireButtonRule fireButtonRule
   * @see #setActive setActive
   */
  private boolean itemToggled = false;
  
  /**
   * Records that the state of the check box has been changed by the peer.
   */
  public void itemStateChanged (ItemEvent e) {
    itemToggled = true;
  }
  
  /**
   * defines 17 pixels of extra width for the check mark.
   */
  public Dimension calcExtraSpace (Scaling scale) {
    // 17 pixels of width for the check mark, no extra height; getWidth and layout add it to the
    // text width.
    return initExtraSpace (17, 0);
  }

  /**
   * Toggles the state unless the peer already did and fires the rule. <br/>
   * overwritten from AbstractCheckButton
   */
  public boolean fireButtonRule() {
    ControlsManager.RuleManager focus = getRuleManager();
    // Focus is moved to this control before its rule runs; a control that cannot take focus only
    // forces the override when ruleOverride is set.
    if (focus.getFocus() != this) {
      if (isFocusable (false)) {
        focus.prepareOverride (this);
        focus.requestFocus (this);  
      }
      else if (ruleOverride) focus.forceOverride();
    }
    // no itemStateChanged() event has been received, so the state
    // of the button has to be toggled here.
    if (!itemToggled) {
      EJCheckBox cb = (EJCheckBox)peer;
      cb.setSelected (!cb.isSelected());
    }
    // Cleared after every click so the next click is judged again.
    itemToggled = false;
    if (getRule() != 0) {
      focus.fireRule (this);
      return true;
    }
    else focus.cancelOverride();
    return false;
  }
  
// Information about the command {command:CheckBox}
//-------------------------------------------------
  public String getClassName() {
    return CLASS_ATTR_NAME;
  }
  /** holds the name which is used to generate the cb instance */
  public final static String CLASS_ATTR_NAME = "CheckBox";

// Information about the attribute {info:Active}
//-----------------------------------------------
  
  public void setActive (int state) {
    super.setActive (state);
    ((EJCheckBox)peer).setSelected (state != 0);
    // A programmatic change also fires itemStateChanged, so the flag is cleared to keep the next
    // click from being taken as already toggled.
    itemToggled = false;
  }
  
  public boolean isActive() {
    // The selected state is read from the peer, which is the only place it is stored.
    return ((EJCheckBox)peer).isSelected();
  }

// Helper classes
//--------------------------------------------------------
  /**
   * A check box with empty insets, so that the sizing is done by the control
   * itself. Events are dropped when the control ignores them.
   */
  class EJCheckBox extends JCheckBox {
    public Insets getInsets() {
      // Zero insets leave all spacing to calcExtraSpace.
      return new Insets (0, 0, 0, 0);
    }
    public void processEvent(AWTEvent e) {
      // Events the control ignores never reach the Swing check box, so they neither toggle it nor
      // notify listeners.
      if (!ignoreEvent (e)) super.processEvent (e);
    }
  }

}
