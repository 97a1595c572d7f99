/*
 * A tab-box control that drives a Swing JTabbedPane whose pages are EGroupBox children, and maps
 * the named attributes selectedtab, tabs, tabplacement, ruleoverride and scrollable between Dlg
 * SET/GET requests and its own fields. eloq2swing pushes the stored state into the pane: layout
 * policy, tab headers and accelerators, placement, and finally which page is selected and visible.
 * swing2eloq reports the selected tab id back through the response cache. User selection by arrow
 * keys, mouse or accelerator goes through notifyTabChanges, which updates the selection and runs
 * the rule manager's override, focus and fire sequence. The selectedtab id and the selectedIndex
 * position are kept in step by add, remove, onRenameChild and setSelectedTab, while stateChanged
 * follows pane selection outside eloq2swing.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.services.Application.StartUp;
import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.protocols.dlg.Dlg;
import com.caldadex.services.tools.HtmlTool;
import com.caldadex.services.tools.SafeRunnable;
import com.caldadex.services.tools.Scaling;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.ListIterator;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Children are expected to be EGroupBox instances: add rejects anything else, and most methods
 * cast entries of children to EGroupBox. Tab positions in the pane are assumed to equal positions
 * in children, since add appends to both.
 */
public class ETabBox extends AbstractControlContainer implements ChangeListener,
        ControlsManager.RuleOverride {

  /**
   * Maps attribute names to the ids switched on in setAttributeValue and getAttributeValue; names
   * missing from it are passed to the superclass. It is filled by the static block near the end,
   * which runs after this initializer because static initializers run in text order.
   */
  private static HashMap attributeList = new HashMap();
  static final private int SELECTEDTAB_ATTR_ID = 0;
  static final private int TABS_ATTR_ID = 1;
  static final private int TABPLACEMENT_ATTR_ID = 2;
  static final private int RULEOVERRIDE_ATTR_ID = 3;
  static final private int SCROLLABLE_ATTR_ID = 4;

  
  /**
   * Creates a new instance of ETabBox
   */
  public ETabBox() {
    // The inner EJTabbedPane is used so that events can be filtered through ignoreEvent and HTML
    // titles are refreshed when the font changes.
    JTabbedPane swingTabbedPane = new EJTabbedPane();
    swingTabbedPane.addChangeListener(this);
    swingTabbedPane.addKeyListener(this);
    swingTabbedPane.setFont(StartUp.getDefaultFont());
    // With focus traversal keys disabled, Tab key presses are delivered as key events to this
    // control's key listener instead of being handled as Swing focus traversal.
    swingTabbedPane.setFocusTraversalKeysEnabled(false);
    peer = swingTabbedPane;
  }

  /**
   * Delegates to dispose, whose isDisposed check keeps the teardown from running a second time.
   */
  protected void finalize() throws Throwable {
    dispose();
  }

  /**
   * Detaches the listeners added in the constructor and clears the keyboard actions registered by
   * eloq2swingHeaderUpdate before the superclass teardown.
   */
  public void dispose() {
    if (!isDisposed) {
      peer.removeKeyListener(this);
      peer.removeMouseListener(this);
      ((JTabbedPane) peer).removeChangeListener(this);
      ((JTabbedPane) peer).resetKeyboardActions();
      super.dispose();
      selectedtab = null;
      tabplacement = null;
    }
  }

  public Object clone() {
    ETabBox newInstance = new ETabBox();
    cloneAttributes(newInstance);
    return newInstance;
  }

  protected void cloneAttributes(ETabBox newInstance) {
    super.cloneAttributes(newInstance);
    // setSelectedTab searches the new instance's children, so the selection only carries over if a
    // child with that id already exists there; otherwise the new instance keeps its empty
    // selectedtab.
    newInstance.setSelectedTab(selectedtab);
    newInstance.setTabplacement(getTabplacement());
    newInstance.setRuleOverride(getRuleOverride());
    newInstance.setScrollable(getScrollable());
  }

  
  /**
   * Returns 8 when an index is given for these scalar attributes, 1 for a known name without a set
   * case (tabs is read-only and falls to default), 11 from setTabplacement for an unknown
   * placement, and 0 on success.
   */
  public int setAttributeValue(Dlg.Rq.SET rqSet, Dlg.Rs.STATUS rsStatus) throws Dlg.Status {
    Integer attributeId = (Integer) attributeList.get(rqSet.attr);
    if (attributeId != null) {
      if (rqSet.index != null)
        return 8;
      switch (attributeId.intValue()) {
        case SELECTEDTAB_ATTR_ID:
          setSelectedTab(rqSet.getValueString());
          // The same attrMode 4 is used for selectedtab in getAttributeValue and in swing2eloq's
          // cache call.
          rsStatus.attrMode = 4;
          break;
        case TABPLACEMENT_ATTR_ID:
          return setTabplacement(rqSet.getValueString());
        case RULEOVERRIDE_ATTR_ID:
          setRuleOverride(rqSet.getValueInt());
          break;
        case SCROLLABLE_ATTR_ID:
          setScrollable(rqSet.getValueInt());
          break;
        default:
          return 1;
      }
      return 0;
    }
    return super.setAttributeValue(rqSet, rsStatus);
  }

  /**
   * Same lookup and index rule as setAttributeValue; tabs is read from the pane's live tab count,
   * not from a stored field.
   */
  public int getAttributeValue(Dlg.Rq.GET rqGet, Dlg.Rs.GET rsGet) {
    Integer attributeId = (Integer) attributeList.get(rqGet.attr);
    if (attributeId != null) {
      if (rqGet.index != null)
        return 8;
      switch (attributeId.intValue()) {
        case SELECTEDTAB_ATTR_ID:
          rsGet.setValueString(return_ID(selectedtab));
          rsGet.cacheMode = 1;
          rsGet.attrMode = 4;
          break;
        case TABS_ATTR_ID:
          rsGet.setValueInt(getTabs());
          break;
        case TABPLACEMENT_ATTR_ID:
          rsGet.setValueString(getTabplacement());
          break;
        case RULEOVERRIDE_ATTR_ID:
          rsGet.setValueInt(getRuleOverride());
          break;
        case SCROLLABLE_ATTR_ID:
          rsGet.setValueInt(getScrollable());
          break;
        default:
          return 1;
      }
      return 0;
    }
    return super.getAttributeValue(rqGet, rsGet);
  }

  /**
   * Prevents a call of stateChanged in eloq2swing
   */
  private boolean inSetSelectedTab = true;

  /**
   * Order matters: superclass first, then layout policy, headers, placement, and selection last.
   * Selection is applied while inSetSelectedTab is true, so the stateChanged events from
   * setSelectedIndex do not overwrite selectedtab. Only the child whose id matches selectedtab is
   * shown; all others are hidden, and if none matches, every page is hidden and the pane selection
   * is left as it was.
   */
  public void eloq2swing(boolean autoTransmissionComplete) {
    super.eloq2swing(autoTransmissionComplete);
    eloq2swingScrollable();
    eloq2swingHeaderUpdate();
    eloq2swingSetTabplacement();
    inSetSelectedTab = true;
    int childIndex = 0;
    ListIterator childrenIterator = children.listIterator();
    while (childrenIterator.hasNext()) {
      EGroupBox childGroupBox = (EGroupBox) childrenIterator.next();
      String childId = childGroupBox.getId();
      // The match ignores case and selectedtab is then rewritten to the child's own spelling, e.g.
      // selectedtab "PAGE2" with child id "Page2" selects that child's index and stores "Page2".
      if (childId.equalsIgnoreCase(selectedtab)) {
        ((JTabbedPane) peer).setSelectedIndex(childIndex);
        selectedtab = childId;
        childGroupBox.peer.setVisible(true);
      }
      else
        childGroupBox.peer.setVisible(false);
      ++childIndex;
    }
    inSetSelectedTab = false;
  }


  /**
   * While the pane is showing, the selected tab id is cached in the response with mode 4;
   * otherwise any cached selectedtab value is removed.
   */
  public void swing2eloq(Dlg.Rs.DO rsDo) {
    super.swing2eloq(rsDo);
    if (rsDo != null) {
      if (peer.isShowing())
        rsDo.cache(this, SELECTEDTAB_ATTR_NAME, 4, return_ID(
                selectedtab));
      else
        rsDo.uncache(this, SELECTEDTAB_ATTR_NAME);
    }
  }

  /**
   * Keyboard actions are reset first, so accelerators of children that are no longer sensitive or
   * no longer have one do not remain bound. Each child's enabled state, title, icon, accelerator
   * and tooltip are then applied to the tab at the same position.
   */
  private final void eloq2swingHeaderUpdate() {
    final JTabbedPane tabbedPane = ((JTabbedPane) peer);
    tabbedPane.resetKeyboardActions();
    int childIndex = 0;
    ListIterator childrenIterator = children.listIterator();
    while (childrenIterator.hasNext()) {
      EGroupBox childGroupBox = (EGroupBox) childrenIterator.next();
      ((JComponent) childGroupBox.getPeer()).setOpaque(true);
      final boolean isSensitive = childGroupBox.getSensitive() != 0;
      // A tab is enabled only when its child is both sensitive and visible; page visibility is
      // toggled here only when that state changes, and eloq2swing sets the final page visibility
      // afterwards.
      boolean isEnabled = isSensitive && childGroupBox.getVisible() != 0;
      if (isEnabled != tabbedPane.isEnabledAt(childIndex)) {
        tabbedPane.setEnabledAt(childIndex, isEnabled);
        childGroupBox.peer.setVisible(isEnabled);
      }
      tabbedPane.setTitleAt(childIndex, childGroupBox.getTitle());
      tabbedPane.setIconAt(childIndex, childGroupBox.getImageIcon());
      if (isSensitive) {

        final KeyStroke keyAccelerator = childGroupBox.getKeyAccelerator();
        if (keyAccelerator != null) {
          final String accelerator = childGroupBox.getAccelerator();
          // WHEN_IN_FOCUSED_WINDOW makes the accelerator work while focus is anywhere in the
          // window, not just on the pane.
          InputMap inputMap = tabbedPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
          inputMap.put(keyAccelerator, accelerator);
          // if the accelerator is between '0' and '9' then the matching
          // numpad key is registered as well
          int keyCode = keyAccelerator.getKeyCode();
          if (keyCode>=KeyEvent.VK_0 && keyCode<=KeyEvent.VK_9)
          {
            // VK_0..VK_9 are 0x30..0x39 and VK_NUMPAD0..VK_NUMPAD9 are 0x60..0x69, so the offset
            // adds 0x30: VK_3 (0x33) becomes VK_NUMPAD3 (0x63), kept with the same modifiers.
            keyCode += (KeyEvent.VK_NUMPAD0 - KeyEvent.VK_0 );
            inputMap.put(KeyStroke.getKeyStroke(keyCode,keyAccelerator.getModifiers()), accelerator);
          }
          // The action is keyed by the accelerator string; TabAction later finds the child by
          // comparing that string with each child's accelerator.
          tabbedPane.getActionMap().put(accelerator, new TabAction(accelerator));
        }
      }
      // Empty toolhelp clears the tooltip; otherwise it is set only when it differs from the tab's
      // current tooltip. getToolhelp must not return null here.
      if (childGroupBox.getToolhelp().length() == 0)
        tabbedPane.setToolTipTextAt(childIndex, null);
      else if (!childGroupBox.getToolhelp().equals(tabbedPane.
          getToolTipTextAt(childIndex)))
        tabbedPane.setToolTipTextAt(childIndex, childGroupBox.getToolhelp());
      ++childIndex;
    }
    // The pane is re-enabled when this control is sensitive; this step never disables it.
    if (!tabbedPane.isEnabled() && getSensitive() != 0)
      tabbedPane.setEnabled(true);
  }

  /**
   * Applies the scrollable attribute as tab layout policy
   */
  private final void eloq2swingScrollable() {
    // scrollable is kept at 0 or 1, which match JTabbedPane.WRAP_TAB_LAYOUT and SCROLL_TAB_LAYOUT,
    // so it is passed directly as the layout policy. Any Throwable is ignored so the remaining
    // eloq2swing steps still run.
    try {
      JTabbedPane tabbedPane = (JTabbedPane) peer;
      if (tabbedPane.getTabLayoutPolicy() != scrollable)
        tabbedPane.setTabLayoutPolicy(scrollable);
    }
    catch (Throwable ignoreExc) {

    }
  }


  private final void eloq2swingSetTabplacement() {
    JTabbedPane tabbedPane = ( (JTabbedPane) peer);
    // Strings other than the four names fall back to TOP; setTabplacement only ever stores one of
    // those four, in any letter case.
    int swingTabplacement = JTabbedPane.TOP;
    if (tabplacement.equalsIgnoreCase("top"))
      swingTabplacement = JTabbedPane.TOP;
    else if (tabplacement.equalsIgnoreCase("right"))
      swingTabplacement = JTabbedPane.RIGHT;
    else if (tabplacement.equalsIgnoreCase("bottom"))
      swingTabplacement = JTabbedPane.BOTTOM;
    else if (tabplacement.equalsIgnoreCase("left"))
      swingTabplacement = JTabbedPane.LEFT;
    tabbedPane.setTabPlacement(swingTabplacement);
  }

  
  /**
   * Only EGroupBox children are accepted; anything else returns false and is not stored. The pane
   * update runs through SafeRunnable, and when children is still empty at that point the new child
   * becomes the selected tab at index 0.
   */
  public boolean add(final Object newChildControl) {
    if (newChildControl instanceof EGroupBox) {
      final EGroupBox newChildGroupBox = (EGroupBox) newChildControl;
      final JTabbedPane tabbedPane = ( (JTabbedPane) peer);
      SafeRunnable.execute(new SafeRunnable() {
          public void runSafe() {
            tabbedPane.addTab(newChildGroupBox.getTitle(),
                              newChildGroupBox.getImageIcon(),
                              newChildGroupBox.getPeer());
            if (children.size() == 0) {
              tabbedPane.setSelectedComponent(newChildGroupBox.getPeer());
              selectedtab = newChildGroupBox.getId();
              selectedIndex = 0;
            }
            ( (JComponent) newChildGroupBox.getPeer()).setOpaque(true);
            newChildGroupBox.setInPane();
            newChildGroupBox.setFontReference(fontReference);
          }
      });
      return children.add(newChildControl);
    }
    else
      return false;
  }

  /**
   * The new selection is worked out before the child leaves children. If the removed child is the
   * selected one, the only child leaves no selection ("" and -1); otherwise the first remaining
   * child is chosen, e.g. with A, B, C and A selected, pane index 1 (B) is selected before A's
   * page is removed, and B then sits at index 0. If another child is selected, it is remembered by
   * reference so its index can be found again afterwards.
   */
  public boolean remove(final Object childControl) {
    if (childControl instanceof EGroupBox) {
      final JTabbedPane tabbedPane = ( (JTabbedPane) peer);
      final EGroupBox childGroupBox = (EGroupBox) childControl;
      EGroupBox newSelectedGroupBox = null;
      int tabbedPaneSelectedIndex = -1;
      if (childGroupBox.getId().equalsIgnoreCase(selectedtab)) {
        if (children.size() == 1) {
          selectedtab = "";
          selectedIndex = -1;
        } else {
          // Index 0 refers to positions after the removal, when the chosen child has become the
          // first entry.
          selectedIndex = 0;
          EGroupBox firstGroupBox = (EGroupBox) children.get(0);
          if (firstGroupBox != childControl) {
            selectedtab = firstGroupBox.getId();
            tabbedPaneSelectedIndex = 0;
          } else {
            selectedtab = ( (EGroupBox) children.get(1)).getId();
            tabbedPaneSelectedIndex = 1;
          }
        }
      }
      else {
        if (selectedIndex >= 0)
          newSelectedGroupBox = (EGroupBox) children.get(selectedIndex);
      }
      final int finalPaneSelectedIndex=tabbedPaneSelectedIndex;
      SafeRunnable.execute(new SafeRunnable() {
          public void runSafe() {
            // The replacement tab is selected before the old page is removed from the pane.
            if(finalPaneSelectedIndex>=0)
                tabbedPane.setSelectedIndex(finalPaneSelectedIndex);
             tabbedPane.remove(childGroupBox.getPeer());
          }
      });
      boolean isRemoved = children.remove(childGroupBox);
      if (newSelectedGroupBox != null) {
        // The remembered child's position may shift, e.g. with A, B, C and C selected at index 2,
        // removing A moves C to index 1. If the remembered child is the removed one itself
        // (selectedIndex pointed at it while selectedtab named another id), selection moves to the
        // first remaining child or is cleared.
        int newSelectedIndex = children.indexOf(newSelectedGroupBox);
        if (newSelectedIndex >= 0)
          selectedIndex = newSelectedIndex;
        else if (childGroupBox == newSelectedGroupBox) {
          if (children.size() > 0) {
            selectedtab = ( (EGroupBox) children.get(0)).getId();
            selectedIndex = 0;
            SafeRunnable.execute(new SafeRunnable() {
              public void runSafe() {
                tabbedPane.setSelectedIndex(0);
              }
            });
          }
          else {
            selectedtab = "";
            selectedIndex = -1;
          }
        }
        else
          System.err.println("Warning on removing TabBox child object "
                             + childGroupBox.getPath()
                             + ": Unable to obtain index of selected child object " +
                             newSelectedGroupBox.getPath());
      }
      return isRemoved;
    }
    else
      return false;
  }

  /**
   * Changes the selectedIndex-member if neccessary
   */
  public void onRenameChild(AbstractControl childControl, String oldId) {
    // Keeps selectedtab in step when the selected child's id changes, and refreshes selectedIndex
    // from the child's current position; a child not found in children only logs a warning.
    int childIndex = children.indexOf(childControl);
    if (childIndex < 0) {
      System.err.println("Warning on renaming TabBox child object " +
                         childControl.getPath() + " (old id: " + oldId +
                         ") : Unable to obtain index of child object");
      return;
    }
    if (selectedtab.equalsIgnoreCase(oldId)) {
      selectedtab = childControl.getId();
      selectedIndex = childIndex;
    }
  }


  /**
   * Called by keyPressed, mouseReleased and TabAction
   * @param newSelectedIndex int
   */
  public void notifyTabChanges(int newSelectedIndex) {
    // Acts only on an index inside the pane's tab range that differs from selectedIndex; anything
    // else cancels the override. A target that is insensitive or invisible returns without
    // cancelling. The rule control is the target group box if it has a rule, else this tab box if
    // it has one, else none, in which case the override is cancelled instead of fired.
    ControlsManager.RuleManager ruleManager = getRuleManager();
    if (newSelectedIndex >= 0 &&
        newSelectedIndex != selectedIndex &&
        newSelectedIndex < ( (EJTabbedPane) peer).getTabCount()) {
      AbstractControlContainer parentRuleControl = null;
      EGroupBox targetGroupBox = (EGroupBox) children.get(newSelectedIndex);
      if (targetGroupBox.getSensitive() == 0 || targetGroupBox.getVisible() == 0) {
        return;
      }
      if (targetGroupBox.getRule() != 0)
        parentRuleControl = targetGroupBox;
      else if (getRule() != 0)
        parentRuleControl = this;
      // Because selectedIndex already points at the target, setSelectedTab returns at its first
      // check here, so selectedtab relies on stateChanged, which the pane fires when its selection
      // moves.
      selectedIndex = newSelectedIndex;
      setSelectedTab(targetGroupBox.getId());
      if (ruleManager.getFocus() != this)
      {
        // prepareOverride runs before requestFocus, and only when this control does not already
        // hold the rule manager's focus.
        ruleManager.prepareOverride(parentRuleControl);
        ruleManager.requestFocus(this);
      }
      if (parentRuleControl != null) {
        ruleManager.modifyOverride(parentRuleControl);
        ruleManager.fireRule(parentRuleControl);
      }
      else
        ruleManager.cancelOverride();
    }
    else
       ruleManager.cancelOverride();
  }

  /**
   * Left and right arrows (including keypad) move to the nearest tab in that direction whose child
   * is sensitive and visible, skipping the rest; e.g. from index 3 with index 2 insensitive, Left
   * selects index 1. The event is consumed even when no tab is found, so the pane's own arrow
   * handling does not run; other keys go to the superclass.
   */
  public void keyPressed(KeyEvent e)
  {
    JTabbedPane tabbedPane = (JTabbedPane) peer;
    // Starting from selectedIndex means that with no selection (-1) Right moves to the first
    // enabled tab and Left does nothing.
    int newSelectedIndex = selectedIndex;
    switch (e.getKeyCode())
    {
      case KeyEvent.VK_KP_LEFT:
      case KeyEvent.VK_LEFT:
        while (--newSelectedIndex >= 0)
        {
          EGroupBox newSelectedChild = (EGroupBox) children.get(newSelectedIndex);
          if (newSelectedChild.getSensitive() != 0 && newSelectedChild.getVisible() != 0)
          {
           tabbedPane.setSelectedIndex(newSelectedIndex);
           notifyTabChanges(newSelectedIndex);
           break;
          }
        }
        e.consume();
        break;
      case KeyEvent.VK_KP_RIGHT:
      case KeyEvent.VK_RIGHT:
        while (++newSelectedIndex < children.size())
        {
          EGroupBox newSelectedChild = (EGroupBox) children.get(newSelectedIndex);
          if (newSelectedChild.getSensitive() != 0 && newSelectedChild.getVisible() != 0)
          {
           tabbedPane.setSelectedIndex(newSelectedIndex);
           notifyTabChanges(newSelectedIndex);
           break;
          }
        }
        e.consume();
        break;
      default:
        super.keyPressed(e);
    }
    
  }


  public void mousePressed(MouseEvent e) {
    consumeRightMouseButtonEvent(e);
    // Only when consumeInputEvent returns false: the override is prepared for the pane's currently
    // selected group box if it has a rule, otherwise for this tab box.
    if (!consumeInputEvent(e)) {
      AbstractControlContainer parentRuleControl = this;
      int selectedGroupBoxIdx = ((EJTabbedPane) peer).getSelectedIndex();
      if (selectedGroupBoxIdx >= 0) {
        EGroupBox groupBox = ( (EGroupBox) children.get(selectedGroupBoxIdx));
        if (groupBox.getRule() != 0)
          parentRuleControl = groupBox;
      }
      getRuleManager().prepareOverride(parentRuleControl, e);
      super.mousePressed(e);
    }
  }

  /**
   * Handles mouse input event sent by the window manager.
   **/
  public void mouseReleased(MouseEvent e) {
    consumeRightMouseButtonEvent(e);
    // The pane's selection at release is compared with selectedIndex by notifyTabChanges, then
    // rule-manager focus and window focus are moved to this control.
    notifyTabChanges( ( (EJTabbedPane) peer).getSelectedIndex());
    getRuleManager().requestFocus(this);
    requestFocusInWindow(peer);
    super.mouseReleased(e);
  }




  /**
   * Returns next focused control seen from this slot non-recursively. It may
   * be necessary to ascend to the parent slot (if any) or start a recursion
   * via getRootControl().findNextFocusControl.
   */
  public AbstractControl getNextFocusControl(boolean acceptInvisible) {
    // Searches into the selected page first, then restarts from the root control without
    // ascending, and finally returns the root control itself.
    AbstractControl nextFocusControl = findNextFocusControl(acceptInvisible,
            true);
    if (nextFocusControl == null)
      nextFocusControl = getRootControl().
                         findNextFocusControl(acceptInvisible, false);
    return (nextFocusControl != null ? nextFocusControl : getRootControl());
  }

  /**
   * Returns previous focused control seen from this slot non-recursively.
   * It may be necessary to ascend to the parent slot (if any) or start a
   * recursion via getRootControl().findPrevFocusControl.
   */
  public AbstractControl getPrevFocusControl(boolean acceptInvisible) {
    // Asks the parent for the control before this one, so a non-null parent is required here; the
    // fallbacks match getNextFocusControl.
    AbstractControl prevFocusControl = parent.findPrevFocusControl(this,
            acceptInvisible, true);
    if (prevFocusControl == null)
      prevFocusControl = getRootControl().findPrevFocusControl(acceptInvisible,
              false);
    return (prevFocusControl != null ? prevFocusControl : getRootControl());
  }



  /**
   * @see AbstractControl#findNextFocusControl
   */
  public AbstractControl findNextFocusControl(boolean acceptInvisible,
          boolean ascending) {
    // This local shadows the field and reads the pane's selection, so only the selected page takes
    // part in the focus search and hidden tabs are skipped.
    int selectedIndex = ((EJTabbedPane) peer).getSelectedIndex();
    if (selectedIndex >= 0)
      return ((EGroupBox) children.get(selectedIndex)).findNextFocusControl(
              acceptInvisible, ascending);
    return null;
  }

  /**
   * @see AbstractControl#ascendNextFocusControl
   */
  public AbstractControl ascendNextFocusControl(AbstractControl prevParent,
          boolean acceptInvisible) {
    return (parent != null ? parent.ascendNextFocusControl(this,
                                                           acceptInvisible) :
            null);
  }

  /**
   * @see AbstractControl#findPrevFocusControl
   */
  public AbstractControl findPrevFocusControl(boolean acceptInvisible,
          boolean descending) {
    int selectedIndex = ((EJTabbedPane) peer).getSelectedIndex();
    if (selectedIndex >= 0)
      return ((EGroupBox) children.get(selectedIndex)).findPrevFocusControl(
              acceptInvisible, descending);
    return null;
  }

  /**
   * @see AbstractControl#ascendPrevFocusControl
   */
  public AbstractControl ascendPrevFocusControl(AbstractControl prevChild,
          boolean acceptInvisible) {
    // Moving backwards, the tab box itself is a focus stop when focusable, before the search
    // continues in its parent.
    if (isFocusable(acceptInvisible))
      return this;
    return (parent != null ? parent.ascendPrevFocusControl(this,
                                                           acceptInvisible) :
            null);
  }

  public boolean allowSiblings() {
    return false;
  }

  /**
   * @see AbstractControl#childFocusChain
   */
  public void childFocusChain(AbstractControl childControl,
                              AbstractControl prevFocusControl) {
    // When focus moves into a child, the tab whose id matches childControl's id is selected; an id
    // that matches no tab leaves selectedIndex at -1 and selectedtab unchanged (see
    // setSelectedTab).
    super.childFocusChain(childControl, prevFocusControl);
    setSelectedTab(childControl.getId());
  }

  /**
   * Propagates layout calls to all visible children.
   * @return always false
   */
  public boolean layout(Dimension preferredSize, Dimension maximumSize,
                        Scaling scaling) {
    // call layout on all visible children
    for (ListIterator childrenIterator=children.listIterator();
         childrenIterator.hasNext(); ) {
        EGroupBox childControl=(EGroupBox)childrenIterator.next();
        // Reads the visible field directly and passes no preferred size, so each visible page is
        // laid out only against the maximum size.
        if(childControl.visible)
      childControl.layout(null, maximumSize, scaling);
    }
    return false;
  }

  /**
   * @return True if there are children, this slot is focusable by itself
   *         and it is sensitive
   */
  public boolean isFocusable(boolean acceptInvisible) {
    // A tab box with no children is never focusable, even when it is sensitive.
    return (children.size() > 0 && super.isFocusable(acceptInvisible) &&
            getSensitive() != 0);
  }

  public void stateChanged(ChangeEvent e) {
    // Ignored while inSetSelectedTab is true, which holds from construction until the first
    // eloq2swing finishes. Only selectedtab is copied from the pane; selectedIndex is left to
    // callers such as notifyTabChanges.
    int paneSelectedIndex = getSelectedIndex();
    if (!inSetSelectedTab && paneSelectedIndex >= 0)
      selectedtab = ( (EGroupBox) children.get(paneSelectedIndex)).getId();
  }

  public String getClassName() {
    return CLASS_ATTR_NAME;
  }

  public static final String CLASS_ATTR_NAME = "TabBox";
  private static final String SELECTEDTAB_ATTR_NAME = "selectedtab";
  private static final String TABS_ATTR_NAME = "tabs";
  private static final String TABPLACEMENT_ATTR_NAME = "tabplacement";
  private static final String RULEOVERRIDE_ATTR_NAME = "ruleoverride";
  private static final String SCROLLABLE_ATTR_NAME = "scrollable";

  /**
   * selectedtab is the id of the selected child ("" for none), and selectedIndex is its position
   * in children (-1 for none); ids are compared ignoring case.
   */
  private String selectedtab = "";
  private int selectedIndex = -1;

  /**
   * No-op when the child at selectedIndex already has this id. Otherwise a case-insensitive linear
   * search runs; if nothing matches, selectedIndex is left at -1 and selectedtab and focus are
   * untouched.
   */
  private void setSelectedTab(String newChildId) {
    if (selectedIndex >= 0 && ( (EGroupBox) children.get(selectedIndex)).
        getId().equalsIgnoreCase(newChildId))
      return;
    selectedIndex = -1;
    int childIndex = 0;
    for (ListIterator childrenIterator = children.listIterator();
         childrenIterator.hasNext(); ++childIndex) {
      EGroupBox childGroupBox = (EGroupBox) childrenIterator.next();
      if(childGroupBox.getId().equalsIgnoreCase(newChildId)) {
        selectedIndex = childIndex;
        break;
      }
    }
    // If the rule manager's focus is inside this box but not inside the new tab, or nothing has
    // focus, focus is forced onto the tab box so it does not stay in a page that eloq2swing will
    // hide. The id is stored as given, and the pane itself only changes on the next eloq2swing.
    if (selectedIndex>=0) {
      ControlsManager.RuleManager ruleManager=getRuleManager();
      AbstractControl focusControl = ruleManager.getFocus();
      if (focusControl != null) {
        if (focusControl.isChildOf(this)) {
          EGroupBox newChild=(EGroupBox)children.get(selectedIndex);
          if(!focusControl.isChildOf(newChild)) {
            ruleManager.forceFocus(this, true);
            requestFocusInWindow(peer);
          }
        }
      }
      else {
        ruleManager.forceFocus(this, true);
        requestFocusInWindow(peer);
      }
      selectedtab = newChildId;
      isModified = true;
    }
  }

  /**
   * Reads the pane's live selection, which can differ from the selectedIndex field between
   * updates.
   */
  private int getSelectedIndex() {
    return ((JTabbedPane) peer).getSelectedIndex();
  }

  private int getTabs() {
    return ((JTabbedPane) peer).getTabCount();
  }


  private String tabplacement = "top";

  /**
   * Accepts the four placement names in any letter case and stores them as given; any other string
   * returns 11 and leaves the placement unchanged.
   */
  private int setTabplacement(String newTabPlacement) {
    if (newTabPlacement.equalsIgnoreCase("top")
        || newTabPlacement.equalsIgnoreCase("right")
        || newTabPlacement.equalsIgnoreCase("bottom")
        || newTabPlacement.equalsIgnoreCase("left")
    ) {
      tabplacement = newTabPlacement;
      isModified = true;
    }
    else
      return 11;
    return 0;
  }

  private String getTabplacement() {
    return tabplacement;
  }

  private boolean ruleOverride=false;

  /**
  * object oriented implementation
  */
  public void setRuleOverride(int newRuleOverride) {
     // Any nonzero value turns the override on; getRuleOverride reports it back as 1 or 0.
     ruleOverride=(newRuleOverride!=0);
  }

  /**
  * object oriented implementation
  */
  public int getRuleOverride() {
     return (ruleOverride?1:0);
  }

  /**
   * Held at 0 or 1 by setScrollable, so it can be used as a tab layout policy.
   */
  private int scrollable=0;

  static {
    attributeList.put(SELECTEDTAB_ATTR_NAME, new Integer(SELECTEDTAB_ATTR_ID));
    attributeList.put(TABS_ATTR_NAME, new Integer(TABS_ATTR_ID));
    attributeList.put(TABPLACEMENT_ATTR_NAME, new Integer(TABPLACEMENT_ATTR_ID));
    attributeList.put(RULEOVERRIDE_ATTR_NAME, new Integer(RULEOVERRIDE_ATTR_ID));
    attributeList.put(SCROLLABLE_ATTR_NAME, new Integer(SCROLLABLE_ATTR_ID));
  }

  private void setScrollable(int newScrollable) {
    if (newScrollable != 0)
      scrollable = 1;
    else
      scrollable = 0;
    isModified = true;
  }

  private int getScrollable() {
    return (scrollable == 1 ? 1 : 0);
  }

  /**
   * The command key is the accelerator string, so when the binding fires, actionPerformed receives
   * it as the action command.
   */
  class TabAction extends AbstractAction {
      public TabAction(String newAccelerator) {
        putValue("ActionCommandKey", newAccelerator);
      }
      public void actionPerformed(ActionEvent e) {
        String accelerator = e.getActionCommand();
        int childIndex = 0;
        for (ListIterator childrenIterator = children.listIterator();
             childrenIterator.hasNext(); ++childIndex) {
          EGroupBox childGroupBox = (EGroupBox) childrenIterator.next();
          // The first child with a matching accelerator wins; if it is insensitive or invisible
          // the search stops without trying later children with the same accelerator.
          if (childGroupBox.getAccelerator().equals(accelerator)) {
            if (childGroupBox.getSensitive() != 0 && childGroupBox.getVisible() != 0)
            {
              ((JTabbedPane) peer).setSelectedIndex(childIndex);
              notifyTabChanges(childIndex);
            }
            break;
          }
        }
      }
  }



  /**
   * Non-static inner class, so it reads the enclosing control's children list.
   */
  class EJTabbedPane extends JTabbedPane {
    public EJTabbedPane() {
      enableInputMethods(false);
    }


   /**
    * Drops events rejected by ignoreEvent
    */
   public void processEvent(AWTEvent e) {
     // Events for which the enclosing control's ignoreEvent returns true reach neither Swing's
     // handling nor this control's listeners.
     if(ignoreEvent(e))
       return;
     super.processEvent(e);
   }

   /**
    *  Changes the titles to Html again, if necessary
    */
   public void setFont(Font font) {
      super.setFont(font);
      int childIndex=0;
      for(ListIterator childrenIterator = children.listIterator();
          childrenIterator.hasNext(); ++childIndex) {
        EGroupBox childGroupBox=(EGroupBox)childrenIterator.next();
        String title=childGroupBox.getTitle();
        // Only HTML titles are reset, so that they are rendered again with the new font; plain
        // titles are left as they are.
        if(HtmlTool.isHtml(title)) {
           // clearing the title before setting the html title again forces an update
           setTitleAt(childIndex, null);
           setTitleAt(childIndex, title);
        }
     }
   }

  }

}
