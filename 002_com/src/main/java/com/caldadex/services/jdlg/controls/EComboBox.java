package com.caldadex.services.jdlg.controls;

import com.caldadex.api.DragDropHandler;
import com.caldadex.api.EqComboBox;
import com.caldadex.api.EqTextField;
import com.caldadex.services.Application.StartUp;
import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.protocols.dlg.Dlg;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.TransferHandler;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

public class EComboBox
    extends AbstractControl
    implements DocumentListener, ActionListener, PopupMenuListener,
    FocusListener, ComponentListener {
  
  //
  // Section 1: Attribute handling
  //
  
  // This list provides a function mapping for attributes. The Integer
  // objects are used to identify the attribute.
  private static HashMap attributeList = new HashMap();
  private static final int CONTENT_ATTR_ID = 0;
  private static final int ITEMS_ATTR_ID = 1;
  private static final int ADD_ATTR_ID = 2;
  private static final int EDITABLE_ATTR_ID = 3;
  private static final int CLEAR_ATTR_ID = 4;
  private static final int MAXCHARS_ATTR_ID = 5;
  private static final int ALIGN_ATTR_ID = 7;
  private static final int BOXHEIGHT_ATTR_ID = 8;
  private static final int BOXWIDTH_ATTR_ID = 9;
  private static final int LINE_ATTR_ID = 10;
  private static final int OPEN_ATTR_ID = 11;
  private static final int DRAG_CONTENT_ATTR_ID = 12;
  private static final int DROP_CX_ATTR_ID = 13;
  private static final int TC_RULE_ATTR_ID = 14;
  private static final int TC_DELAY_ATTR_ID = 15;
  private static final int TC_MINCHARS_ATTR_ID = 16;

  // look-and-feel default backgrounds of the peer and its editor,
  // taken from the first constructed instance; used to revert back
  // to the original color
  private static Color peerPlafBgc = null;
  private static Color editorPlafBgc = null;

  /**
   * Constructs a new EComboBox object.
   */
  public EComboBox() {
    super();

    EJComboBox box = new EJComboBox();
    JTextField editor =
        (JTextField) (box.getEditor().getEditorComponent());
    // The editor's focus events drive checkOpenOnFocus; real focus loss is left to the rule
    // manager.
    editor.addFocusListener(this);

    box.setEditable(true);
    box.setMaximumRowCount(boxHeight);

    // disable the standard focus traversal keys, we take care of
    // them ourselves
    Set emptySet = Collections.EMPTY_SET;
    box.setFocusTraversalKeys(KeyboardFocusManager.
                              FORWARD_TRAVERSAL_KEYS,
                              emptySet);
    box.setFocusTraversalKeys(KeyboardFocusManager.
                              BACKWARD_TRAVERSAL_KEYS,
                              emptySet);
    box.setFocusTraversalKeys(KeyboardFocusManager.
                              UP_CYCLE_TRAVERSAL_KEYS,
                              emptySet);
    box.setFocusTraversalKeys(KeyboardFocusManager.
                              DOWN_CYCLE_TRAVERSAL_KEYS,
                              emptySet);

    // always listen to the editor component's key events
    editor.addKeyListener(this);

    // use a modifiable document so we can limit the string length
    EPlainDocument doc = new EPlainDocument();
    editor.setDocument(doc);
    doc.addDocumentListener(this); // track document changes

    // set the font explicitly
    box.setFont(StartUp.getDefaultFont());

    // be notified about selections
    box.addActionListener(this);

    // be notified about popup visibility changes
    box.addPopupMenuListener(this);

    // to track visibility changes on this
    box.addComponentListener(this);

    // remember the look-and-feel default backgrounds once
    if (peerPlafBgc == null) {
      peerPlafBgc = box.getBackground();
      editorPlafBgc = editor.getBackground();
    }

    peer = box;
    itemList = new LinkedList();

    clipboardManager =
        new TextComponentClipboardManager( (JTextComponent)
                                          (box.getEditor().
                                           getEditorComponent()));
  }

  /**
   * Travel through the components subelements and add or remove this
   * control as mouse listener.
   */
  private void setComponentMouseListener(boolean add) {
    // Listeners go on the child components because postConstruction removes this control from the
    // box itself.
    Component[] comps = ( (EJComboBox) peer).getComponents();
    for (int i = 0; i < comps.length; i++) {
      if (add)
        comps[i].addMouseListener(this);
      else
        comps[i].removeMouseListener(this);
    }
  }

  public void postConstruction() {
    super.postConstruction();
    peer.removeMouseListener(this);
    // listen on the subelements instead of the combo box itself
    setComponentMouseListener(true);
  }

  /**
   * Finalize
   */
  protected void finalize() throws Throwable {
    dispose();
  }

  /**
   * Dispose all resources used by this control.
   */
  public void dispose() {
    if (!isDisposed) {
      EJComboBox box = (EJComboBox) peer;
      JTextField editor =
          (JTextField) (box.getEditor().getEditorComponent());

      editor.removeKeyListener(this);
      editor.removeFocusListener(this);
      setComponentMouseListener(false);
      box.removeComponentListener(this);
      box.removePopupMenuListener(this);
      box.removeActionListener(this);
      ( (EPlainDocument) editor.getDocument()).
          removeDocumentListener(this);

      super.dispose();
      content = null;
      if (itemList != null) {
        itemList.clear();
        itemList = null;
      }
      dragContent = null;
      clipboardManager = null;
    }
  }

  /**
   * Clones the current instance and returns the duplicate.
   *
   * @return the duplicate
   */
  public Object clone() {
    EComboBox c = new EComboBox();
    cloneAttributes(c);
    return c;
  }

  /**
   * Clone attributes to the given target.
   *
   * @param target Clone target
   */
  private void cloneAttributes(EComboBox target) {
    super.cloneAttributes(target);

    target.setContent(getContent());
    target.setItems(getItems());
    target.setEditable(getEditable());
    target.setMaxChars(getMaxChars());
    target.setAlign(getAlign());
    target.setBoxHeight(getBoxHeight());
    target.setBoxWidth(getBoxWidth());
    target.setOpenOnFocus(getOpenOnFocus());
    target.setTextChangedRule(getTextChangedRule());
    target.setTextChangedDelay(getTextChangedDelay());
    target.setTextChangedMinChars(getTextChangedMinChars());
  }

  /**
   * Sets the AttributeValue attribute of the EComboBox object
   *
   * @param set Request item
   * @param rs Status response object
   */
  public int setAttributeValue(Dlg.Rq.SET set, Dlg.Rs.STATUS rs) throws Dlg.Status {
    Integer id = (Integer) attributeList.get(set.attr);
    if (id == null) return super.setAttributeValue(set, rs); // handle generic

    if (set.index != null) {
      switch (id.intValue()) {

        case LINE_ATTR_ID:
          // Only the line attribute accepts an index. Any other indexed attribute returns status
          // 8.
          rs.attrMode = 5;
          return setLine(set.getValueString(),
                         getInt(set.index));

        default:
          return 8;
      }
    }

    switch (id.intValue()) {

      case CONTENT_ATTR_ID:
        setContent(set.getValueString());
        rs.attrMode = 5;
        // Sets cacheMode only once the content has been handed out through get or cached in
        // swing2eloq.
        if (contentCached) rs.cacheMode = 1;
        break;

      case ITEMS_ATTR_ID:
        setItems(set.getValueString());
        rs.attrMode = 5;
        break;

      case ADD_ATTR_ID:
        setAdd(set.getValueString());
        rs.attrMode = 5;
        break;

      case EDITABLE_ATTR_ID:
        setEditable(set.getValueInt() != 0);
        rs.attrMode = 5;
        break;

      case CLEAR_ATTR_ID:
        setClear();
        rs.attrMode = 5;
        break;

      case MAXCHARS_ATTR_ID:
        setMaxChars(set.getValueInt());
        break;

      case ALIGN_ATTR_ID:
        setAlign(set.getValueString());
        break;

      case BOXHEIGHT_ATTR_ID:
        setBoxHeight(set.getValueInt());
        break;

      case BOXWIDTH_ATTR_ID:
        setBoxWidth(set.getValueInt());
        break;

      case LINE_ATTR_ID:
        setLine(set.getValueString(), 0);
        rs.attrMode = 5;
        break;

      case OPEN_ATTR_ID:
        setOpenOnFocus(set.getValueInt());
        break;

      case TC_RULE_ATTR_ID:
        setTextChangedRule(set.getValueInt());
        break;

      case TC_DELAY_ATTR_ID:
        setTextChangedDelay(set.getValueInt());
        break;

      case TC_MINCHARS_ATTR_ID:
        setTextChangedMinChars(set.getValueInt());
        break;

      default:
        return 1;
    }

    return 0;
  }

  /**
   * Gets the AttributeValue attribute of the EComboBox object
   *
   * @param get Request item
   * @param rs Response item
   */
  public int getAttributeValue(Dlg.Rq.GET get, Dlg.Rs.GET rs) {
    Integer id = (Integer) attributeList.get(get.attr);
    if (id == null) return super.getAttributeValue(get, rs); // handle generic

    if (get.index != null) {
      switch (id.intValue()) {

        case LINE_ATTR_ID:
          if (!rs.setValueString(getLine(getInt(get.index)))) {
            return 11;
          }
          break;

        default:
          return 8;
      }

      return 0;
    }

    switch (id.intValue()) {

      case CONTENT_ATTR_ID:

        rs.setValueString(getContent());
        rs.cacheMode = 1;
        // Marks the content as cached so that later sets report a cache mode.
        contentCached = true;
        break;

      case ITEMS_ATTR_ID:
        rs.setValueString(getItems());
        break;

      case EDITABLE_ATTR_ID:
        rs.setValueInt(getEditable() ? 1 : 0);
        break;

      case MAXCHARS_ATTR_ID:
        rs.setValueInt(getMaxChars());
        break;

      case ALIGN_ATTR_ID:
        rs.setValueString(getAlign());
        break;

      case BOXHEIGHT_ATTR_ID:
        rs.setValueInt(getBoxHeight());
        break;

      case BOXWIDTH_ATTR_ID:
        rs.setValueInt(getBoxWidth());
        break;

      case LINE_ATTR_ID:
        if (!rs.setValueString(getLine(0))) {
          return 11;
        }
        break;

      case OPEN_ATTR_ID:
        rs.setValueInt(getOpenOnFocus());
        break;

      case DRAG_CONTENT_ATTR_ID:
        rs.setValueString(getDragContent());
        break;

      case DROP_CX_ATTR_ID:
        rs.setValueInt(getDropCx());
        break;

      case TC_RULE_ATTR_ID:
        rs.setValueInt(getTextChangedRule());
        break;

      case TC_DELAY_ATTR_ID:
        rs.setValueInt(getTextChangedDelay());
        break;

      case TC_MINCHARS_ATTR_ID:
        rs.setValueInt(getTextChangedMinChars());
        break;

      default:
        return 1;
    }

    return 0;
  }

  /**
   * @see com.caldadex.services.jdlg.controls.AbstractControl#eloq2swing(boolean)
   */
  public void eloq2swing(boolean first) {
    if (first) {
      dragContent = null;
      dropCx = -1;
    }
    textChangedHasTimer = false;

    boolean hasfocus = getRuleManager() != null &&
        getRuleManager().getFocus() == this;

    if (!isModified) { // nothing to do (quick response)
      if (hasfocus) checkOpenOnFocus();
      super.eloq2swing(first);
      return;
    }

    // Suppresses text-changed handling while this method rewrites the editor. It must be balanced
    // by the decrement at the end. An exception in between would leave the counter raised.
    ignoreDocumentUpdate++;
    JComboBox box = ( (JComboBox) peer);
    box.setEditable(editable);
    box.setMaximumRowCount(boxHeight);

    JTextField editor =
        (JTextField) (box.getEditor().getEditorComponent());

    editor.setHorizontalAlignment(align);
    ListCellRenderer rend = box.getRenderer();
    if (rend instanceof BasicComboBoxRenderer) {
      ( (BasicComboBoxRenderer) rend).setHorizontalAlignment(align);
    }

    // has a new item list been received?
    if (itemListModified) {
      itemListModified = false;

      // The item count is captured before the items are cleared, because it is needed to detect a
      // growing popup.
      int itemcount = box.getItemCount();
      box.removeAllItems();
      boolean found = false;

      Iterator iterator = itemList.iterator();
      while (iterator.hasNext()) {
        String item = (String) iterator.next();
        Object obj = makeObj(item);
        box.addItem(obj);

        // Only the first item equal to the content is selected; duplicates later in the list are
        // ignored.
        if (!found && item.toString().equals(content)) {
          found = true;
          box.setSelectedItem(obj);
        }
      }

      // close the popup if the number of visible rows has grown
      if (itemcount < boxHeight && itemcount < box.getItemCount())
        box.hidePopup();
      // If the content is not in the list, an editable box still shows it as free text. A
      // non-editable box keeps whatever the superclass selected.
      if (!found && editable)
        box.setSelectedItem(makeObj(content));
    }

    // no new item list, but a new content. Maybe it just needs to be
    // selected?
    else if (contentSet) {
      int count = box.getItemCount();
      int idx = 0;

      for (idx = 0; idx < count; idx++) {
        Object obj = box.getItemAt(idx);

        if (obj.toString().equals(content)) {
          box.setSelectedItem(obj);
          break;
        }
      }
      // idx equals count only when the loop ran to the end without finding a match.
      if (idx == count && editable) { // not found and editor field
        box.setSelectedItem(makeObj(content));
      }
    }

    // The focus color wins over bgc. The flag is set before super.eloq2swing so the background
    // reset after it leaves the focus color in place.
    overrideBackground = false;

    if (hasfocus) {
      if (focusColor != null) {
        overrideBackground = true;
        box.setBackground(focusColor);
        editor.setBackground(focusColor);
      }
      this.requestFocusInWindow(editor);
      checkOpenOnFocus();
    }

    super.eloq2swing(first);

    if (!overrideBackground) {
      if (bgc != null) {
        peer.setBackground(bgc);
        editor.setBackground(bgc);
      }
      else {
        peer.setBackground(peerPlafBgc);
        editor.setBackground(editorPlafBgc);
      }
    }

    if (contentSet) {
      contentSet = false;

      // if we are editable, we auto-select, except in overwrite mode or
      // if we don't have the focus now
      if (!hasfocus || !editable ||
          (editor instanceof EqTextField && EqTextField.isOverwrite())) {
        // deselect
        editor.select(0, 0);
        editor.setCaretPosition(0);
      }
      else {
        editor.selectAll();
      }
    }

    ignoreDocumentUpdate--;
  }

  /**
   * @see com.caldadex.services.jdlg.controls.AbstractControl#swing2eloq(com.caldadex.services.protocols.dlg.Dlg.Rs.DO)
   */
  public void swing2eloq(Dlg.Rs.DO reply) {
    super.swing2eloq(reply);

    JComboBox box = ( (JComboBox) peer);
    String content = null;

    // whenever possible, prefer value of the editor, it has the most
    // current contents
    if (box.isEditable()) {
      ComboBoxEditor editor = box.getEditor();
      if (editor != null)
        content = editor.getItem().toString();
    }

    if (content == null) { // not editable or no editor
      Object[] items = box.getSelectedObjects();
      if (items != null && items.length != 0) {
        content = items[0].toString();
      }
    }
    // Never leaves content null; an empty selection becomes "".
    this.content = (content != null) ? content : "";
    // The content is cached into the reply only if the document changed since the last report. The
    // cache flag is then set and the change flag cleared.
    if (reply != null && contentModified) {
      reply.cache(this, CONTENT_ATTR_NAME, 0, this.content);
      contentCached = true;
      contentModified = false;
    }
  }

  /**
   * Creates an "object" from a string for inclusion in the combo box.
   * The object will just return the string when the toString()
   * method is called.
   *
   * @param item A string to be used as masquerade object for a combo
   *   box item.
   *
   * @return An object that returns the string when the toString()
   *   method is called.
   */
  private Object makeObj(final String item) {
    return new Object() {
      public String toString() {
        return item;
      }
    };
  }

  /**
   * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
   */
  public void actionPerformed(ActionEvent e) {
    clipboardManager.resetUndoBuffer();
    super.actionPerformed(e);
    if (textChangedRule == 0 || getRule() == 0)
      return;

    // fire the rule if an item was selected with the mouse
    if ( (e.getModifiers() & InputEvent.BUTTON1_MASK) != 0)
      getRuleManager().fireRule(this);
  }

  public void keyPressed(KeyEvent e) {
    if (consumeInputEvent(e))
      return;

    switch (e.getKeyCode()) {
      case KeyEvent.VK_UP:
      case KeyEvent.VK_DOWN:
      case KeyEvent.VK_KP_UP:
      case KeyEvent.VK_KP_DOWN:
        break;

      case KeyEvent.VK_ENTER:
        if (checkForFunctionKey(e)) return;
        // move on, unless an open popup takes the key
        if (!popupOpen || (openOnFocus && ( (EJComboBox) peer).isEditable()))
          getRuleManager().requestNextFocus();
        break;

      case KeyEvent.VK_Z:
        // Only Ctrl+Z or Meta+Z is handled as undo. A plain Z falls out of the switch without
        // reaching super.keyPressed.
        if (! (e.isMetaDown() || e.isControlDown()))
          break;
        e.consume();
        clipboardManager.undo();
        break;

      default:
        if (checkForFunctionKey(e))
          return;
        super.keyPressed(e);
    }
  }

  /**
   * Checks event for a function key or other hotkey (non input key)
   * and deals with it if it was one.
   *
   * @return True if function key was handled, false if not.
   *
   * @see com.caldadex.services.jdlg.controls.AbstractControl#checkForFunctionKey(java.awt.event.KeyEvent)
   */
  public boolean checkForFunctionKey(KeyEvent e) {
    if (super.checkForFunctionKey(e)) {
      e.consume(); // eat it, no others need it
      return true;
    }
    return false;
  }

  private boolean mousePressed = false;

  /*
       * @see java.awt.event.MouseListener#mousePressed(MouseEvent)
       */
  public void mousePressed(MouseEvent e) {
    // A native right click that the control's own right-button handling does not claim opens the
    // clipboard menu, but only while the editor has the focus and a clipboard menu is configured.
    if (isNativeRightMouseButtonEvent(e) &&
        !isRightMouseButtonEvent(e) &&
        ( (EJComboBox) peer).getEditor().getEditorComponent().hasFocus()) {
      String clipboardMenu = getClipboardContextMenu();
      if (TextComponentClipboardManager.isContextMenuConfigured(clipboardMenu)) {
        e.consume();
        clipboardManager.showContextMenu(clipboardMenu, e.getPoint());
        return;
      }
    }
    if (processRightMouseButtonEvent(e)) // processed (and consumed) right mouse click.
      return;
    // Tells focusReceived that focus came from a mouse press, so it does not select all text under
    // the click.
    mousePressed = true;
    getRuleManager().requestFocus(this);
  }

  /*
       * @see java.awt.event.MouseListener#mouseReleased(MouseEvent)
       */
  public void mouseReleased(MouseEvent e) {
    if (consumeRightMouseButtonEvent(e)) // consumed right mouse click.
      return;
    mousePressed = false;
  }

  /**
   * Shows the clipboard context menu if no context menu is set and the
   * editor field has the focus.
   */
  protected boolean doContextMenu(AbstractControl c, MouseEvent evt) {
    if (contextMenu.length() != 0) {
      return super.doContextMenu(c, evt);
    }
    if (! ( (EJComboBox) peer).getEditor().getEditorComponent().hasFocus())
      return super.doContextMenu(c, evt);
    String clipboardMenu = getClipboardContextMenu();
    if (TextComponentClipboardManager.isContextMenuConfigured(clipboardMenu)) {
      clipboardManager.showContextMenu(clipboardMenu, evt.getPoint());
      return true;
    }
    return super.doContextMenu(c, evt);
  }

  /**
   * True while the popup is visible.
   */
  private boolean popupOpen = false;
  public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
    popupOpen = true;
    // opening the popup requests the focus for this control
    if (getRuleManager().getFocus() != this)
      getRuleManager().requestFocus(this, true);
  }

  public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    popupOpen = false;
  }

  public void popupMenuCanceled(PopupMenuEvent e) {
    popupOpen = false;
  }

  /**
   * This is no real Swing focus received call, it is sent by the
   * rule manager to imitate a focus received call for the whole
   * control.
   *
   * @param orgsrc control that had the focus before
   *
   * @see com.caldadex.services.jdlg.controls.AbstractControl#focusReceived(AbstractControl)
   */
  public void focusReceived(AbstractControl orgsrc) {
    JTextField editor =
        (JTextField) ( (EJComboBox) peer).getEditor().getEditorComponent();

    // The undo buffer and the selection change only when focus arrives from another control, not
    // when focus is reassigned to this one.
    if (orgsrc != this) {
      clipboardManager.resetUndoBuffer();
      if (!mousePressed) {
        if (editor instanceof EqTextField && EqTextField.isOverwrite()) {
          // deselect
          editor.select(0, 0);
          editor.setCaretPosition(0);
        }
        else {
          editor.selectAll();
        }
      }
    }

    if (focusColor != null) {
      overrideBackground = true;
      peer.setBackground(focusColor);
      editor.setBackground(focusColor);
    }

    super.focusReceived(orgsrc);
  }

  /**
   * Note: this method should only be called for real loss of focus events
   * for the whole control, not only the editor field.
   */
  public void focusLost(AbstractControl dest) {
    mousePressed = false;

    // The focus rule is fired before the background and selection are reset, and only while a
    // dialog do is active.
    if (getRule() != 0 && isInDlgDo()) { // we have a focus rule
      getRuleManager().fireRule(this);
    }

    JTextField editor = null;
    if (peer != null) {
      editor =
          (JTextField) ( (JComboBox) peer).getEditor().getEditorComponent();
      if (bgc != null) {
        peer.setBackground(bgc);
        editor.setBackground(bgc);
      }
      else {
        peer.setBackground(peerPlafBgc);
        editor.setBackground(editorPlafBgc);
      }
    }

    overrideBackground = false;

    if (editor != null && dest != this) {
      // deselect text
      editor.select(0, 0);
      editor.setCaretPosition(0);
    }

    super.focusLost(dest);

    EDialog dialog = getDialog();
    if (dialog != null)
      dialog.cancelRuleTimer(this); // can simply call regardless of timer active
  }

  /**
   * Fire a focus rule when the control looses focus, if a rule is set.
   *
   * @return True <=> a focus rule needs to be fired in case this is a focus
   *   loss, false if no rule needs to be fired.
   *
   * @see com.caldadex.services.jdlg.controls.AbstractControl#fireRuleOnLosingFocus()
   */
  public boolean fireRuleOnLosingFocus() {
    return getRule() != 0;
  }

  /**
   * @see FocusListener#focusGained(FocusEvent)
   */
  public void focusGained(FocusEvent e) {
    checkOpenOnFocus();
  }

  /**
   * @see FocusListener#focusLost(FocusEvent)
   */
  public void focusLost(FocusEvent e) {
    // nothing to do; focus loss is handled through the rule manager
  }

  /**
   * @see ComponentListener#componentHidden(ComponentEvent)
   */
  public void componentHidden(ComponentEvent e) {}

  /**
   * @see ComponentListener#componentMoved(ComponentEvent)
   */
  public void componentMoved(ComponentEvent e) {}

  /**
   * @see ComponentListener#componentResized(ComponentEvent)
   */
  public void componentResized(ComponentEvent e) {}

  /**
   * @see ComponentListener#componentShown(ComponentEvent)
   */
  public void componentShown(ComponentEvent e) {
    // the focus may be received before the peer is visible, so
    // check again here if this control has the focus
    ControlsManager.RuleManager rm = this.getRuleManager();
    if (rm != null && rm.getFocus() == this) {
      checkOpenOnFocus();
    }
  }

  //
  // Section 3: the DocumentListener
  //
  private boolean contentModified = false;
  /** enable explicit disabling of the text-changed handling
   * during some special operations. */
  private int ignoreDocumentUpdate = 0; // counter, allow nesting
  public static final String CLASS_ATTR_NAME = "ComboBox";
  private static final String CONTENT_ATTR_NAME = "content";

  public void insertUpdate(DocumentEvent e) {
    contentModified = true;
    // contentModified is set even while updates are ignored, so programmatic text changes are
    // still reported back in swing2eloq. Only the text-changed timer is suppressed.
    if (ignoreDocumentUpdate != 0) return;
    EDialog dialog = getDialog();
    if (dialog != null && dialog.eventsAllowed())
      textChangedOnDocumentUpdate(dialog, false);
  }

  public void removeUpdate(DocumentEvent e) {
    contentModified = true;
    if (ignoreDocumentUpdate != 0) return;
    EDialog dialog = getDialog();
    if (dialog != null && dialog.eventsAllowed())
      textChangedOnDocumentUpdate(dialog, true);
  }

  public void changedUpdate(DocumentEvent e) {
    // nothing to do, we are not interested in style changes
  }

  public String getClassName() {
    return "ComboBox";
  }

  //
  // Section 4: the content and item list attributes + related functions
  //
  private String content = "";
  private boolean contentSet = false, contentCached = false;
  private static final String ITEMS_ATTR_NAME = "items";
  private static final String LIST_ATTR_NAME = "list"; // alias for items
  private static final String LINE_BUF_ATTR_NAME = "line_buf"; // alias for items

  private void setContent(String c) {
    content = filterASCIIHighlightChars(c);
    contentSet = true;
    isModified = true;
  }

  private String getContent() {
    return content;
  }

  private List itemList = null;
  private boolean itemListModified = false;
  private static final String ADD_ATTR_NAME = "add";
  private static final String CLEAR_ATTR_NAME = "clear";
  private static final String LINE_ATTR_NAME = "line";
  private static final String EDITABLE_ATTR_NAME = "editable";

  private void setItems(String s) {
    itemList.clear();
    // StringTokenizer skips empty tokens, so blank lines and a trailing newline produce no items.
    // "a\n\nb\n" gives two items.
    StringTokenizer tok = new StringTokenizer(s, "\n");
    while (tok.hasMoreTokens())
      itemList.add(tok.nextElement());
    itemListModified = true;
    isModified = true;
  }

  private String getItems() {
    StringBuilder result = new StringBuilder();
    Iterator iterator = itemList.iterator();
    while (iterator.hasNext()) {
      result.append( (String) iterator.next()).append("\n");
    }
    return result.toString();
  }

  private void setAdd(String s) {
    s = filterASCIIHighlightChars(s);
    int idx = 0, idx2 = 0;
    // Splits on every newline and keeps empty pieces, unlike setItems. "a\n\nb" adds "a", "" and
    // "b". A trailing newline adds an empty last item, and an empty string adds a single empty
    // item.
    while ( (idx2 = s.indexOf('\n', idx)) >= idx) {
      itemList.add(s.substring(idx, idx2));
      idx = idx2 + 1;
    }
    itemList.add(s.substring(idx));
    itemListModified = true;
    isModified = true;
  }

  private void setClear() {
    content = "";
    contentSet = true;
    itemList.clear();
    itemListModified = true;
    isModified = true;
  }

  private int setLine(String s, int line) {
    // Line numbers are 1-based. Line 0 or a negative line sets the content instead of an item.
    if (line < 1) {
      setContent(s);
      return 0;
    }
    s = filterASCIIHighlightChars(s);
    // A line number beyond the list appends the item instead of failing. Example: with 3 items,
    // line 7 adds a fourth item.
    if (line <= 0 || line > itemList.size())
      itemList.add(s);
    else
      itemList.set(line - 1, s);
    itemListModified = true;
    isModified = true;
    return 0;
  }

  private String getLine(int line) {
    if (line < 1) {
      return content;
    }
    // A line beyond the list returns null. The attribute getters report that as status 11.
    if (line <= 0 || line > itemList.size())
      return null;
    return (String) itemList.get(line - 1);
  }

  private boolean editable = true;
  private static final String MAXCHARS_ATTR_NAME = "maxchars";

  private int setEditable(boolean value) {
    editable = value;
    isModified = true;
    return 0;
  }

  private boolean getEditable() {
    return editable;
  }

  private int maxChars = 0; // 0 <=> no limitation
  private static final String ALIGN_ATTR_NAME = "align";
  private static final String LEFT_NAME = "LEFT";
  private static final String CENTER_NAME = "CENTER";
  private static final String RIGHT_NAME = "RIGHT";

  private void setMaxChars(int n) {
    maxChars = n;
  }

  private int getMaxChars() {
    return maxChars;
  }

  private int align = JTextField.LEFT; // horizontal alignment
  private static final String BOXHEIGHT_ATTR_NAME = "boxheight";

  private void setAlign(String a) {
    if (a.equalsIgnoreCase(CENTER_NAME))
      align = JTextField.CENTER;
    else if (a.equalsIgnoreCase(RIGHT_NAME))
      align = JTextField.RIGHT;
    else
      align = JTextField.LEFT;
    isModified = true;
  }

  private String getAlign() {
    switch (align) {

      case JTextField.CENTER:
        return CENTER_NAME;

      case JTextField.RIGHT:
        return RIGHT_NAME;

      case JTextField.LEFT:
      // Any unknown alignment value is reported as LEFT, matching setAlign's fallback.
      default:
        return LEFT_NAME;

    }
  }

  private int boxHeight = 8; // maximum visible rows of the popup
  private static final String BOXWIDTH_ATTR_NAME = "boxwidth";

  private void setBoxHeight(int h) {
    boxHeight = h;
    isModified = true;
  }

  private int getBoxHeight() {
    return boxHeight;
  }

  private int boxWidth = 0;
  private static final String OPEN_ATTR_NAME = "open";

  private void setBoxWidth(int w) {
    // Non-positive widths become 0, which turns the minimum width in getSize off.
    boxWidth = (w > 0) ? w : 0;
  }

  private int getBoxWidth() {
    return boxWidth;
  }

  private boolean openOnFocus = false;
  private static final String TC_RULE_ATTR_NAME = "tcrule";
  private static final String TC_DELAY_ATTR_NAME = "tcdelay";
  private static final String TC_MINCHARS_ATTR_NAME = "tcminchars";

  private void setOpenOnFocus(int n) {
    openOnFocus = (n != 0);
  }

  private int getOpenOnFocus() {
    return openOnFocus ? 1 : 0;
  }

  private void checkOpenOnFocus() {
    if (!openOnFocus || !isInDlgDo())
      return;
    EJComboBox box = (EJComboBox) peer;
    // The popup is only shown on a visible, editable box. An empty list closes it instead of
    // showing an empty popup.
    if (!box.isShowing() || !box.isEditable())
      return;

    if (box.getItemCount() > 0)
      box.showPopup();
    else
      box.hidePopup();
  }

  // - textChanged support
  private int textChangedRule = 0, textChangedMinChars = 1, textChangedDelay = 500;
  private boolean textChangedHasTimer = false;
  private static final String DRAG_CONTENT_ATTR_NAME = "dragcontent";
  private static final String DROP_CX_ATTR_NAME = "dropcx";

  private void setTextChangedRule(int value) {
    textChangedRule = value;
  }

  private int getTextChangedRule() {
    return textChangedRule;
  }

  private void setTextChangedDelay(int value) {
    textChangedDelay = value;
  }

  private int getTextChangedDelay() {
    return textChangedDelay;
  }

  private void setTextChangedMinChars(int value) {
    textChangedMinChars = value;
  }

  private int getTextChangedMinChars() {
    return textChangedMinChars;
  }

  private void textChangedOnDocumentUpdate(EDialog dialog, boolean removal) {
    if (textChangedRule != 0) {
      JTextField field =
          (JTextField) ( (JComboBox) peer).getEditor().getEditorComponent();
      // A deletion always restarts the timer. An insertion restarts it only once the text has at
      // least textChangedMinChars characters. Otherwise any pending timer is cancelled below, so
      // short input does not fire the rule.
      if (removal || field.getText().length() >= textChangedMinChars) { //restart the timer
        dialog.startRuleTimer(this, textChangedRule, textChangedDelay);
        textChangedHasTimer = true;
        return;
      }
    }
    if (textChangedHasTimer) {
      dialog.cancelRuleTimer(this);
      textChangedHasTimer = false;
    }
  }
  //
  // Section 7: Consuming type ahead info
  //

  /**
   * @param tai type ahead item
   *
   * @return true if the item was consumed completely
   */
  public boolean acceptTypeAhead(ESystem.TypeAheadItem tai) {
    if (tai.chars != null) {
      JTextField editor =
          (JTextField) ( (JComboBox) peer).getEditor().getEditorComponent();
      editor.replaceSelection(tai.chars.toString());
    }
    // A plain CR moves focus only when no popup is open and the dialog has no CR setting. A tab
    // always moves focus. The method returns true only when no termination character remains
    // unhandled.
    if (!popupOpen && tai.termChar == 0x0A) { // simple CR
      EDialog dialog = getDialog();
      if (dialog == null || dialog.getCr() == 0) {
        // no popup is open: the CR moves the focus forward
        typeAheadNextFocus();
        return true;
      }
    }
    else if (tai.termChar == 0x09) {
      typeAheadNextFocus();
      return true;
    }
    return tai.termChar == 0; // true only if there was no termination char
  }

  //
  // Local Section: DragDrop support
  //

  private String dragContent = null;
  private int dropCx = -1;
  private int dragSaveSelectionStart = 0, dragSaveSelectionEnd = 0;

  private final String getDragContent() {
    return (dragContent != null) ? dragContent : "";
  }

  private final int getDropCx() {
    return dropCx;
  }

  private final class DragDrop
      implements DragDropHandler {
    public void enableDrag(boolean enable) {
      ( (JTextComponent) getDragComponent()).setDragEnabled(enable);
    }

    public JComponent getDragComponent() {
      return (JComponent) ( (JComboBox) peer).getEditor().getEditorComponent();
    }

    /**
     * @see DragDropHandler#beginDrag()
     */
    public void beginDrag() {
      JTextComponent comp = (JTextComponent) getDragComponent();
      dragSaveSelectionStart = comp.getSelectionStart();
      dragSaveSelectionEnd = comp.getSelectionEnd();
    }

    public void dragStarting(InputEvent e) {
      dragContent = ( (JTextComponent) getDragComponent()).getSelectedText();
    }

    public void dragFinished(int action) {
    }

    public void dragCanceled() {
      dragContent = null;
    }

    public void endDrag() {
      JTextComponent comp = (JTextComponent) getDragComponent();
      // The selection is restored only if it was not empty when the drag began. If modelToView
      // fails, the selection is still restored but may stay scrolled out of view.
      if (dragSaveSelectionStart != dragSaveSelectionEnd) {
        comp.select(dragSaveSelectionStart, dragSaveSelectionEnd);
        try {
          comp.scrollRectToVisible(comp.modelToView(dragSaveSelectionStart).
                                   union(comp.modelToView(dragSaveSelectionEnd)));
        }
        catch (Throwable t) {
          // remains non-visible
        }
      }
    }

    public boolean acceptDrop(TransferHandler.TransferSupport support) {
      return true;
    }

    public boolean dropped(TransferHandler.TransferSupport support) {
      JTextComponent.DropLocation dropLoc = (JTextComponent.DropLocation) support.getDropLocation();
      // Records the drop index for the dropcx attribute. eloq2swing resets it to -1 on the first
      // call.
      dropCx = dropLoc.getIndex();
      return true;
    }
  }

  public void enableDragDrop() {
    setDragDropHandler(new DragDrop());
  }

  //
  // Inner Section: EComboBox specific ClipboardManager
  //

  private TextComponentClipboardManager clipboardManager = null;

  //
  // Class initialization
  //
  static {
    attributeList.put(CONTENT_ATTR_NAME, new Integer(CONTENT_ATTR_ID));
    attributeList.put(LIST_ATTR_NAME, new Integer(ITEMS_ATTR_ID));
    attributeList.put(ITEMS_ATTR_NAME, new Integer(ITEMS_ATTR_ID));
    attributeList.put(LINE_BUF_ATTR_NAME, new Integer(ITEMS_ATTR_ID));
    attributeList.put(ADD_ATTR_NAME, new Integer(ADD_ATTR_ID));
    attributeList.put(EDITABLE_ATTR_NAME, new Integer(EDITABLE_ATTR_ID));
    attributeList.put(CLEAR_ATTR_NAME, new Integer(CLEAR_ATTR_ID));
    attributeList.put(MAXCHARS_ATTR_NAME, new Integer(MAXCHARS_ATTR_ID));
    attributeList.put(ALIGN_ATTR_NAME, new Integer(ALIGN_ATTR_ID));
    attributeList.put(BOXHEIGHT_ATTR_NAME, new Integer(BOXHEIGHT_ATTR_ID));
    attributeList.put(BOXWIDTH_ATTR_NAME, new Integer(BOXWIDTH_ATTR_ID));
    attributeList.put(LINE_ATTR_NAME, new Integer(LINE_ATTR_ID));
    attributeList.put(OPEN_ATTR_NAME, new Integer(OPEN_ATTR_ID));
    attributeList.put(DRAG_CONTENT_ATTR_NAME,
                      new Integer(DRAG_CONTENT_ATTR_ID));
    attributeList.put(DROP_CX_ATTR_NAME, new Integer(DROP_CX_ATTR_ID));
    attributeList.put(TC_RULE_ATTR_NAME, new Integer(TC_RULE_ATTR_ID));
    attributeList.put(TC_DELAY_ATTR_NAME, new Integer(TC_DELAY_ATTR_ID));
    attributeList.put(TC_MINCHARS_ATTR_NAME,
                      new Integer(TC_MINCHARS_ATTR_ID));
  }

  /**
   * This subclass of {@link com.caldadex.api.EqComboBox} is tailored specially to the
   * needs of this control: it ignores events in some cases, handles
   * key presses itself and has a {@link #setSelectedItem(Object)} method
   * which avoids triggering text-changed handling from internal
   * selection changes.
   */
  class EJComboBox
      extends EqComboBox {
    /*
         * @see com.caldadex.api.EqComboBox#processEvent(AWTEvent)
         */
    public void processEvent(AWTEvent evt) {
      // Events that ignoreEvent rejects never reach the combo box or its listeners.
      if (ignoreEvent(evt)) {
        return;
      }

      super.processEvent(evt);
    }

    /*
         * @see com.caldadex.api.EqComboBox#processKeyEvent(KeyEvent)
         */
    public void processKeyEvent(KeyEvent evt) {
      // only key presses on a non-editable box are handled; only the
      // arrow keys are passed on to the combo box
      if (evt.getID() == KeyEvent.KEY_PRESSED && !((EJComboBox)peer).isEditable()) {
        switch (evt.getKeyCode()) {
            case KeyEvent.VK_TAB:
                if (evt.isShiftDown()) // shift tab, "back tab"
                    getRuleManager().requestPrevFocus();
                else
                    getRuleManager().requestNextFocus();
                break;
            case KeyEvent.VK_ENTER:
                if (checkForFunctionKey(evt))
                    return;
                getRuleManager().requestNextFocus();
                break;
            case KeyEvent.VK_UP:
            case KeyEvent.VK_DOWN:
            case KeyEvent.VK_KP_UP:
            case KeyEvent.VK_KP_DOWN:
                super.processKeyEvent(evt);
                break;
            default:
                // Other keys are only checked for function keys and are not passed to the combo
                // box, so only the arrow keys reach the superclass handling.
                checkForFunctionKey(evt);
        }
      }
    }

    /**
     * Sets the selected item while document updates are ignored, so
     * that no text-changed handling is triggered.
     *
     * @param obj the item to select
     */
    public void setSelectedItem(Object obj) {
      // Any selection made through this method, including the ones in eloq2swing, rewrites the
      // editor text. The counter makes the document listeners skip text-changed handling for that
      // rewrite. Because it is a counter, this nests inside the increment held by eloq2swing.
      ignoreDocumentUpdate++;
      super.setSelectedItem(obj);
      ignoreDocumentUpdate--;
    }

    /* (non-Javadoc)
         * @see >JComponent#doLayout()
         */
    public boolean doingLayout = false;
    public void doLayout() {
      try {
        doingLayout = true;
        super.doLayout();
      }
      finally {
        doingLayout = false;
      }
    }

    /* (non-Javadoc)
         * @see >Component#getSize()
         */
    public Dimension getSize() {
      // Outside of layout, reports a width of at least boxWidth, so code that asks for the size
      // sees the configured box width. During doLayout the real size is used, so the child
      // components are laid out to the actual bounds.
      Dimension size = super.getSize();

      // outside of layout, report at least the configured box width
      if (!doingLayout && boxWidth > 0) {
        int w = boxWidth;
        // With raster positioning boxWidth counts grid cells. Example: boxWidth 20 and a grid
        // width of 8 give a minimum of 160 pixels.
        if (useRasterPos)
          w *= getLayoutGrid().width;
        if (w > size.width) {
          size.width = w;
        }
      }

      return size;
    }
  }

  /**
   * Document that limits the text to the configured maximum number
   * of characters.
   */
  class EPlainDocument
      extends PlainDocument {
    public void insertString(int offset, String str, AttributeSet a) throws
        BadLocationException {
      // A null string is passed straight to the superclass so that its own null handling applies,
      // since the length checks below would fail on null.
      if (str == null) {
        super.insertString(offset, str, a);
        return;
      }

      int max = EComboBox.this.getMaxChars(), l = getLength();
      int slen = str.length();

      // Truncates rather than rejects an insert that would exceed maxChars. Example: max 10,
      // length 8, inserting "abcde" inserts only "ab". If the text is already at or over the
      // limit, nothing is inserted. A max of 0 means no limit.
      if ( (max != 0) && (max < l + slen)) { // chop string to fit
        if (max > l) // max exceeded, chop off excess of new string
          super.insertString(offset, str.substring(0, max - l), a);
      }
      else { // insert full
        super.insertString(offset, str, a);
      }
    }
  }
} // end of class EComboBox
