package com.caldadex.services.jdlg.controls;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.nonvisuals.Eloq;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;

import java.awt.Component;
import java.awt.event.InputEvent;


/**
 * The <code>Control</code> interface is the base class for all dialog
 * controls. It defines most of the standard attributes and has to be
 * implemented within any dialog control.
 *
 * @see Eloq
 * @see AbstractControl
 */

public interface Control extends Eloq {


  // is the caldadex representation of this eedt changed ?
  // should the system synchronize with the java-swing representation of this eedt, or viceversa?
  void eloq2swing();

  /**
   * Pulls the Swing state back into the Caldadex attributes; the reverse direction of
   * eloq2swing().
   */
  void swing2eloq();

  /**
   * Marks that the Caldadex side changed; eloq2swing() implementations return early while this is
   * false.
   */
  public void setIsModified(boolean value);

  public boolean isModified();

  /**
   * Same flag as isModified(), offered under the get-prefix form used by the attribute accessors.
   */
  public boolean getIsModified();

  //
  // Services for the Control attribute 'X'
  //
  public void setX(int value);

  public int getX();

  //
  // Services for the Control attribute 'Y'
  //
  public void setY(int value);

  public int getY();

  //
  // Services for the Control attribute 'Width'
  //
  public void setWidth(int value);
  public int getWidth();

  //
  // Services for the Control attribute 'Height'
  //
  public void setHeight(int value);
  public int getHeight();

  //
  // Services for the Control attribute 'Xright'
  //
  public void setXright(int value);
  /**
   * Right-edge coordinate, kept as its own attribute beside X and Width.
   */
  public int getXright();

  //
  // Services for the Control attribute 'Ybottom'
  //
  public void setYbottom(int value);
  public int getYbottom();

  //
  // Services for the Control attribute 'Xauto'
  //
  public void setXauto(int value);
  public int getXauto();

  //
  // Services for the Control attribute 'Yauto'
  //
  public void setYauto(int value);
  public int getYauto();

  //
  // Services for the Control attribute 'Fgc'
  //
  public void setFgc(int value);
  /**
   * String overload for colors given by name rather than by number.
   */
  public void setFgc(String value);
  public int getFgc();

  //
  // Services for the Control attribute 'Bgc'
  //
  public void setBgc(int value);
  public void setBgc(String value);
  public int getBgc();

  //
  // Services for the Control attribute 'Visible'
  //
  public void setVisible(int value);
  /**
   * Boolean-like attributes in this interface use int values, as in EBoxControl where 1 stands for
   * true and 0 for false.
   */
  public int getVisible();

  //
  // Services for the Control attribute 'Sensitive'
  //
  public void setSensitive(int value);
  public int getSensitive();

  //
  // Services for the Control attribute 'Rule'
  //
  public void setRule(int value);
  public int getRule();

  //
  // Services for the Control attribute 'Focus'
  //
  public void setFocus(int value);
  public int getFocus();
  /**
   * Returns the focus object as a string, while getFocus() returns the int attribute value.
   */
  public String getFocusobj();

  //
  // Services for the Control attribute 'Help'
  //
  public void setHelp(String value);
  public String getHelp();

  //
  // Services for the Control attribute 'Udata'
  //
  public void setUdata(String uData);

  public void setUdata(int uData);

  /**
   * Udata holds either a string or an int; getUdataType() tells which getter matches.
   */
  public String getUdataAsString();

  public int getUdataAsInt();

  /*
   * A method to test the type of user data.
   * A control can carry string or integer user data. This method tests if
   * the user data are of string type or integer type.
   */
  public boolean getUdataType();

  //
  // Services for the Control attribute 'First'
  //
  public String getFirst();

  //
  // Services for the Control attribute 'Next'
  //
  public String getNext();

  //
  // Services for the Control attribute 'Alt'
  //
  public void setAlt(int value);
  public int getAlt();

  //
  // Services for the Control attribute 'Fontface'
  //
  public void setFontface(String value);

  public String getFontface();

  //
  // Services for the Control attribute 'Fontsize'
  //
  public void setFontsize(int value);
  public int getFontsize();

  //
  // Services for the Control attribute 'Fontstyle'
  //
  public void setFontstyle(String value);
  public String getFontstyle();

  //
  // Services for the Control attribute 'Toolhelp'
  //
  public void setToolhelp(String value);
  public String getToolhelp();

  // ---------------------------------------------------------------------------------------------------------------


  // implementation dependent services (related to swing)

  public Component getPeer();


  /**
   * Peer-related hooks follow; these tie the control to its Swing component returned by getPeer().
   */
  boolean handleRule();

  /**
   * Returns true when the key was handled here, so the caller stops its own processing.
   */
  boolean handleSpecificKeys(int keyCode);

  /**
   * Returns true when the event must not be processed further by the calling listener.
   */
  boolean consumeInputEvent(InputEvent event);

  /**
   * Neighbouring controls, used for keyboard focus navigation.
   */
  Control getNextSibling();

  Control getPreviousSibling();

  public boolean equals(Object otherControl);

  public String toString();


  /**
   * Fires the rule that was held back until the focus change ended.
   */
  void handlePendingRule();

  /**
   * Sets an attribute from a set message; 8 for an unknown attribute.
   */
  int setter(SetMessage msg, String attr, ControlsManager cm);

  /**
   * Gets an attribute into a get response; 8 for an unknown attribute.
   */
  int getter(String attr, GetResponseMessage resp, ControlsManager cm);

  /**
   * The Swing component that holds the control's content, also when getPeer() returns a
   * component around it (a scroll pane).
   */
  Component getRealPeer();
}
