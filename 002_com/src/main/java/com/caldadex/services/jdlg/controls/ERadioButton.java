/*
 * Wraps a Swing radio button as a dialog control and treats every radio button under the same
 * parent as one group. setActive with a nonzero value clears all sibling radio buttons and selects
 * this one, and the group's active button is exposed on the parent as the "activebtn" attribute,
 * both in GET replies and in the cache that swing2eloq fills. fireButtonRule moves focus to the
 * button, fires its rule only when it was not already active, and then activates it through
 * setActive.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.protocols.dlg.Dlg;
import com.caldadex.services.tools.HtmlTool;
import com.caldadex.services.tools.Scaling;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.ListIterator;

import javax.swing.JRadioButton;

public class ERadioButton extends AbstractCheckButton implements ActionListener
{
  /**
   * Maps the attribute names handled by this class to their ids; it is filled by the static block,
   * and any name not found here falls through to the superclass.
   */
  private static HashMap attributeList = new HashMap();

  private static final int ACTIVEBTN_ATTR_ID = 0;

  public ERadioButton()
  {
    EJRadioButton jRadioButton = new EJRadioButton();
    jRadioButton.setOpaque(false);
    jRadioButton.addActionListener(this);
    jRadioButton.addKeyListener(this);
    // Tab and the other traversal keys then arrive as key events at this control's key listener
    // instead of moving Swing focus.
    jRadioButton.setFocusTraversalKeysEnabled(false);
    peer = jRadioButton;
  }

  protected void finalize() throws Throwable
  {
    dispose();
  }

  public void dispose()
  {
    if (!isDisposed)
    {
      EJRadioButton jRadioButton = (EJRadioButton) peer;
      jRadioButton.removeKeyListener(this);
      jRadioButton.removeMouseListener(this);
      super.dispose();
    }
  }
  
  public Object clone()
  {
    ERadioButton clone = new ERadioButton();
    cloneAttributes(clone);
    return clone;
  }    

  /**
   * Only activebtn gets its own mode here; every other id is resolved by the superclass.
   */
  protected int attrMode(int attrId)
  {
    switch (attrId)
    {
      case ACTIVEBTN_ATTR_ID:
        return 3;
      default :
        return super.attrMode(attrId);
    }
  }

  public void swing2eloq(Dlg.Rs.DO response)
  {
    super.swing2eloq(response);

    // Only the first radio button of the parent reports the group's active button
    if (response != null && parent != null)
    {
      // The first radio button among the parent's children decides: any other button returns at
      // once, so only one button per group writes the cache. With children [label, rbA, rbB], rbB
      // returns on meeting rbA, while rbA scans rbA and rbB and caches rbB's id if rbB is the
      // active one.
      AbstractControl control;
      ListIterator iterator = parent.children.listIterator();
      boolean reachedThis = false;
      while (iterator.hasNext())
      {
        control = (AbstractControl) iterator.next();
        if (control instanceof ERadioButton)
        {
          if (!reachedThis)
          {
            if (control != this)
              return;
            else
              reachedThis = true;
          }
          if (((ERadioButton) control).getActive() != 0)
          {
            response.cache(parent, ACTIVEBTN_ATTR_NAME, 2, return_ID(control.getPath()));
            return;
          }
        }
      }
      // No radio button in the group is active, so any cached activebtn entry on the parent is
      // dropped.
      response.uncache(parent, ACTIVEBTN_ATTR_NAME);
    }
  }

  public int getAttributeValue(Dlg.Rq.GET request, Dlg.Rs.GET response)
  {
    Integer idObj = (Integer) attributeList.get(request.attr);
    if (idObj != null)
    {
      // activebtn is not indexed, so a request that carries an index is answered with status 8.
      if (request.index != null)
        return 8;

      switch (idObj.intValue())
      {
        case ACTIVEBTN_ATTR_ID :
          {
            // getActiveBtn yields this button's path, an active sibling's path, or an empty string
            // when none is active; return_ID turns that into the reported id.
            response.setValueString(return_ID(getActiveBtn()));
            response.cacheMode = 1;
            response.attrMode = 2;
          }
          break;
        default :
          return 1;
      }
      return 0;
    }
    else
      return super.getAttributeValue(request, response);
  }

  public void eloq2swingText()
  {
    EJRadioButton jRadioButton = (EJRadioButton) peer;

    // The peer is touched only when the text changed; if setText throws, the error goes to stderr
    // and the text is retried after passing through HtmlTool.text.
    if (!text.equals(jRadioButton.getText()))
    {
      try
      {
        jRadioButton.setText(text);
      }
      catch (Throwable ex)
      {
        System.err.println("'" + getPath() + "' " + ex + ": RadioButton = \"" + text + "\"");
        jRadioButton.setText(HtmlTool.text(text));
      }
    }

    // Without a background colour the button stays transparent, so the parent's background shows
    // through.
    jRadioButton.setOpaque(bgc != null);
  }

  public Dimension calcExtraSpace(Scaling scaling)
  {
    // A fixed 17 and 0 are passed to initExtraSpace; the scaling argument does not affect the
    // result.
    return initExtraSpace(17, 0);
  }

  /**
   * Returns true only when the rule was fired; in every other path, including a missing parent,
   * the pending override is cancelled. When the button is not yet focused, a focusable button
   * prepares an override and requests focus, otherwise a set ruleOverride is forced through.
   */
  public boolean fireButtonRule()
  {
    ControlsManager.RuleManager ruleManager = getRuleManager();
    boolean rule = false;

    if (parent != null)
    {
      if (ruleManager.getFocus() != this)
      {
        if (isFocusable(false))
        {
          ruleManager.prepareOverride(this);
          ruleManager.requestFocus(this);
        }
        else if (ruleOverride)
          ruleManager.forceOverride();
      }

      // A click on the button that is already active fires no rule and only pulls focus back into
      // the window.
      if (!isActiveBtn)
      {
        if (getRule() != 0)
        {
          ruleManager.fireRule(this);
          rule = true;
        }
      }
      else
        requestFocusInWindow(peer);

      setActive(1);
    }

    if (!rule)
      ruleManager.cancelOverride();

    return rule;
  }

  public String getClassName()
  {
    return "RadioButton";
  }

  class EJRadioButton extends JRadioButton
  {
    /**
     * Zero insets remove Swing's default padding around the button.
     */
    public Insets getInsets()
    {
      return new Insets(0, 0, 0, 0);
    }

    public void processEvent(AWTEvent e)
    {
      // Events rejected by ignoreEvent never reach the Swing button.
      if (!ignoreEvent(e))
        super.processEvent(e);
    }
  }

  /**
   * Mirrors the last value given to setActive; isActive reads it.
   */
  private boolean isActiveBtn = false;

  public static final String CLASS_ATTR_NAME = "RadioButton";
  private static final String ACTIVEBTN_ATTR_NAME = "activebtn";

  static
  {
    attributeList.put(ACTIVEBTN_ATTR_NAME, new Integer(ACTIVEBTN_ATTR_ID));
  }

  /**
   * A nonzero value deactivates every other radio button of the parent through setActive(0), which
   * only deselects them, so the call does not recurse further.
   */
  public void setActive(int active)
  {
    super.setActive(active);

    EJRadioButton jRadioButton = (EJRadioButton) peer;
    if (active != 0)
    {
      if (parent != null)
      {
        AbstractControl control;
        ListIterator iterator = parent.children.listIterator();
        while (iterator.hasNext())
        {
          control = (AbstractControl) iterator.next();
          if (control instanceof ERadioButton && control != this)
            ((ERadioButton) control).setActive(0);
        }
        jRadioButton.setSelected(true);
      }
    }
    else
      jRadioButton.setSelected(false);

    // The flag is set even without a parent, although the Swing button is then not selected.
    isActiveBtn = active != 0;
  }

  public boolean isActive()
  {
    return this.isActiveBtn;
  }

  /**
   * Checks this button first, then returns the path of the first other sibling whose getActive is
   * nonzero; with no parent or no active button the result is an empty string.
   */
  public String getActiveBtn()
  {
    if (isActiveBtn)
      return getPath();

    if (parent != null)
    {
      AbstractControl control;
      ERadioButton eRadioButton;
      ListIterator iterator = parent.children.listIterator();
      while (iterator.hasNext())
      {
        control = (AbstractControl) iterator.next();
        if (control != this && control instanceof ERadioButton)
        {
          eRadioButton = (ERadioButton) control;
          if (eRadioButton.getActive() != 0)
            return eRadioButton.getPath();
        }
      }
    }
    return "";
  }
}
