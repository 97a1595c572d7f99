package com.caldadex.services.jdlg.controls;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.nonvisuals.GetSet_EEditText;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;
import com.caldadex.services.tools.Conversions;
import com.caldadex.services.tools.pkg;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Caret;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

import perform.PColorUtils;
import perform.POptionPane;
import perform.PString;
import perform.PTextUtils;
import perform.PerformUtilities;
import perform.datatransfer.PTransferUtils;
import perform.text.POverwriteCaret;

/**
 * Caldadex control <b>Edittext</b> wrapper class.
 */
public class EEditText extends AbstractControl implements PIEditControl, MouseListener, DocumentListener, KeyListener,
													  FocusListener
{
  /** Name of this EEditText for class() function */
  public static final String CLASS_ATTR_NAME = "edittext";
  /** Name of this EEditText length attribute */
  public static final String LENGTH_ATTR_NAME = "length";
  /** Name of this EEditText multiline attribute */
  public static final String MULTILINE_ATTR_NAME = "multiline";
  /** Name of this EEditText title attribute */
  public static final String TITLE_ATTR_NAME = "title";
  /** Name of this EEditText maxlines attribute */
  public static final String MAXLINES_ATTR_NAME = "maxlines";
  /** Name of this EEditText vheight attribute */
  public static final String VHEIGHT_ATTR_NAME = "vheight";
  /** Name of this EEditText vwidth attribute */
  public static final String VWIDTH_ATTR_NAME = "vwidth";
  /** Name of this EEditText cy attribute */
  public static final String CY_ATTR_NAME = "cy";
  /** Name of this EEditText line-method */
  public static final String LINE_ATTR_NAME = "line";
  /** Name of this EEditText clear-method */
  public static final String CLEAR_ATTR_NAME = "clear";
  /** Name of this EEditText add-method */
  public static final String ADD_ATTR_NAME = "add";
  /** Name of this EEditText ins-method */
  public static final String INS_ATTR_NAME = "ins";
  /** Name of this EEditText delln-method */
  public static final String DELLN_ATTR_NAME = "delln";
  /** Name of this EEditText ispassword attribute */
  public static final String ISPASSWORD_ATTR_NAME = "ispassword";
  
  //------------------------------------------------------------------------------------------------------
  // interface PIControl
  //------------------------------------------------------------------------------------------------------
  /**
   * Write internal values of this eControl into peer GUI-control.
   * Overwrites {@link com.caldadex.services.jdlg.controls.AbstractControl#eloq2swing() eloq2swing}
   * of {@link com.caldadex.services.jdlg.controls.AbstractControl AbstractControl}.<br>
   * Called by {@link com.caldadex.services.jdlg.ControlsManager ControlsManager}
   */
  public void eloq2swing() {
    // Peer sync runs only when a setter has flagged a change. The peer can be swapped between a
    // text field, a password field and a text area inside the scroll pane, and the new one takes
    // the old one's slot in the parent.
    if (isModified) {
      JTextComponent tc = (JTextComponent) peer;
      Font f;
      if (multiline) {
        // new peer is multi-line edittext
        if (isPrintMode) return;
        eloq2swingNewCaretPos();
        EJTextArea newTb;
        if (peer instanceof EJTextArea) {
          newTb = (EJTextArea) peer;
          if (clearText) {
            clearText = false;
            clearText();
            clearText();
          }
          if ((!tc.getText().equals(content)) && (textToTextArea(tc, content) == 5)) {
            POptionPane.showErrorMessage(sp.getViewport(), "OutOfMemoryError: JTextArea.setText: text insertion failed !");
            content = tc.getText();
          }
          if (new_caret_pos != -1) {
            try {
              tc.setCaretPosition(new_caret_pos);
            } catch (Exception e) {
            }
            new_caret_pos = -1;
          }
        }
        else {
          // old peer is single-line edittext
          f = tc.getFont();
          // The old text field is replaced by the scroll pane at the same child index so the
          // layout order is kept. getComponentRemovalIndex returns the component count when the
          // peer is not a child, so nothing is removed in that case.
          Container parent = (Container) this.parent.getPeer();
          int pos = getComponentRemovalIndex(peer);
          if ((pos != parent.getComponentCount()) && (sp != null)) parent.remove(pos);
          newTb = new EJTextArea();
          if (textToTextArea(newTb, content) == 5) {
            POptionPane.showErrorMessage(sp.getViewport(), "OutOfMemoryError: JTextArea.setText: text insertion failed !");
            content = "";
          }
          if (columns > 0) newTb.setColumns(columns);
          if (rows > 0) newTb.setRows(rows);
          newTb.addKeyListener(this);
          newTb.addFocusListener(this);
          newTb.addMouseListener(this);
          // setDocument replaces the document, so the document listener must be added to the new
          // EPlainDocument after it is installed. Otherwise edits would no longer set updatedInDo.
          newTb.setDocument(new EPlainDocument(this));
          newTb.getDocument().addDocumentListener(this);
          // The undo manager is attached after the document swap so that it watches the document
          // that stays in use.
          newTb.addUndoManager();
          sp.add(newTb);
          sp.setViewportView(newTb);
          newTb.setEditable(editable);
          // peer is switched before setText so the document events and later code all refer to the
          // new text area.
          peer = newTb;
          newTb.setText(content);
          // A font face chosen by the program is kept. Otherwise the listbox init face is used,
          // which is derived from the old field's font name.
          if (!explicitFontFace) setFontface(PerformUtilities.getInitFontface("listbox", f.getName()));
          explicitFontFace = true;
          // A JSplitPane receives the scroll pane without index or constraint, because split panes
          // place children in their own slots.
          if ((pos - 1 != parent.getComponentCount()) && (sp != null)) {
            if (!(parent instanceof JSplitPane)) parent.add(sp, this, pos);
            else
                                                 parent.add(sp);
          }
        }
        // If "paintvline" has changed, then apply
        if (paintVLine != newTb.getPaintvline()) newTb.setPaintvline(paintVLine, paintVLineColor);
        // The caret is recomputed after the text is replaced, because cx/cy are resolved against
        // content. Setting it earlier could point past the old text.
        eloq2swingNewCaretPos();
        if (new_caret_pos != -1) {
          try {
            newTb.setCaretPosition(new_caret_pos);
          } catch (Exception e) {
          }
          new_caret_pos = -1;
        }
        if (newTb.isSingleQuote() != singleQuote) newTb.setSingleQuote(singleQuote);
      }
      else {
        // not multiline
        eloq2swingNewCaretPos();
        if (peer instanceof JTextField) {
          // old peer is a JTextField or JPasswordField
          if (peer instanceof JPasswordField) {
            // old Peer is already a PasswordField
            if (!passwordField) {
              // password mode has been switched off -> set a normal text field
              int dot = tc.getCaretPosition();
              // The caret offset and font are saved before removal so the replacement field looks
              // and sits the same.
              f = tc.getFont();
              Container parent = (Container) this.parent.getPeer();
              int pos = getComponentRemovalIndex(peer);
              if (pos < parent.getComponentCount()) parent.remove(pos);
              EJTextField etf = createNewEJTextField();
              etf.setCaretPosition(dot);
              peer = etf;
              // A font set explicitly by the program is not overwritten with the old peer's font.
              if (!fontIsExplicit) peer.setFont(f);
              if (pos < parent.getComponentCount()) parent.add(peer, this, pos);
              else
                                                    parent.add(peer, this);
            }
            else if (!tc.getText().equals(content)) // password-field has just enlarged its content
            {
                                                    // A password field keeps its peer; only differing
                                                    // text is pushed.
                                                    tc.setText(content);
                                                  }
          }
          else if (passwordField) {
            // password mode has been switched on, but the old peer
            // is no passwordField yet -> so create new PasswordField
            int dot = tc.getCaretPosition();
            f = tc.getFont();
            Container parent = (Container) this.parent.getPeer();
            int pos = getComponentRemovalIndex(peer);
            if (pos < parent.getComponentCount()) parent.remove(pos);
            EJPasswordField etf = new EJPasswordField();
            // Password fields are sized by width, the same column count used for normal text
            // fields.
            etf.setColumns(width);
            etf.addKeyListener(this);
            etf.addFocusListener(this);
            etf.addMouseListener(this);
            etf.setDocument(new EPlainDocument(this));
            etf.getDocument().addDocumentListener(this);
            etf.setText(content);
            etf.setCaretPosition(dot);
            etf.setFont(f);
            peer = etf;
            if (pos < parent.getComponentCount()) parent.add(peer, this, pos);
            else
                                                  parent.add(peer, this);
          }
          // is a normal JTextField
          else {
            if (clearText) {
              clearText = false;
              clearText();
            }
            if (!tc.getText().equals(content)) textToTextField(tc, content);
          }
          if (clearText) {
            clearText = false;
            clearText();
          }
          if (!tc.getText().equals(content)) textToTextField(tc, content);
        }
        else {
          // old peer is multi-line edittext
          f = peer.getFont();
          Container parent = (Container) this.parent.getPeer();
          // A multi-line peer sits in the scroll pane, so the scroll pane is what is located in
          // and removed from the parent.
          JScrollPane oldSp = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, peer);
          int pos = getComponentRemovalIndex(oldSp);
          if ((pos < parent.getComponentCount()) && (oldSp != null)) {
            parent.remove(pos);
            oldSp.remove(peer);
          }
          // setMultiline(0) drops the scroll pane, so getPeer returns the new text field from here
          // on.
          setMultiline(0);
          peer = createNewEJTextField();
          if (!fontIsExplicit) peer.setFont(f);
          if (pos < parent.getComponentCount()) parent.add(peer, this, pos);
          else
                                                parent.add(peer, this);
        }
      }
      // The peer is re-read because the branches above may have replaced it.
      tc = (JTextComponent) peer;
      if (tc.isEditable() != editable) tc.setEditable(editable);
      if (tc instanceof EJTextArea) {
        if (((EJTextArea) tc).getColumns() != columns) ((EJTextArea) tc).setColumns(columns);
        if (((EJTextArea) tc).getRows() != rows) ((EJTextArea) tc).setRows(rows);
        if (multiline) {
          if (staticText != ((EJTextArea) tc).getStaticText()) {
            ((EJTextArea) tc).setStaticText(staticText);
            // setStaticText may change editability and colours, so applyStaticText re-applies
            // foreground, borders and the editable flag afterwards. This overrides the editable
            // field.
            applyStaticText(); // re-set foreground-color after this
          }
        }
      }
      if (tc instanceof EJTextField) {
        if (((EJTextField) tc).getColumns() != width) ((EJTextField) tc).setColumns(width);
        // For single-line fields, cx is the caret offset itself.
        if (tc.getCaretPosition() != cx) tc.setCaretPosition(cx);
        if (((EJTextField) tc).getMustField() != mustField) {
          // The pencil icon is only loaded when the mandatory-field state actually changes.
          Image icon = createImage("pencil.gif");
          ((EJTextField) tc).setMustField(mustField, icon);
        }
      }
      // A pending line selection is applied after the text and caret are in place; select() needs
      // the final text to find line offsets.
      select();
      super.eloq2swing();
    }
  }
  
  /**
   * Set new-caret-position
   */
  protected void eloq2swingNewCaretPos() {
    // Converts the cx/cy pair into a caret offset. For "ab\ncd" with cy=1 and cx=1, the scan stops
    // after the first '\n' at x=3, giving offset 4. Offsets past the end are clamped to the text
    // length.
    int x = 0, y = 0;
    char[] text = null;
    if (multiline) {
      text = content.toCharArray();
      new_caret_pos = 0;
      for (; (y < cy); x++) {
        if (x >= text.length) break;
        if (text[x] == '\n') y++;
      }
      if ((cx + x) < text.length) new_caret_pos = cx + x;
      else
                                  new_caret_pos = text.length;
    }
    else if (cx < content.length()) new_caret_pos = cx;
    else {
      cx = content.length();
      new_caret_pos = cx;
    }
  }
  
  /**
   * Update the eControl with new values from swing-componentes.
   * Overwrites {@link com.caldadex.services.jdlg.controls.AbstractControl#swing2eloq() swing2eloq}
   * of {@link com.caldadex.services.jdlg.controls.AbstractControl AbstractControl}.<br>
   * Called by {@link com.caldadex.services.jdlg.ControlsManager ControlsManager}
   */
  public void swing2eloq() {
    // Content and cursor are only read back from Swing when a document event has marked the text
    // as edited.
    if (updatedInDo) {
      swing2eloqContent();
      swing2eloqCxCyPos();
    }
    super.swing2eloq();
  }
  
  /**
   * Wrap the content-function of swing to caldadex engine
   */
  protected void swing2eloqContent() {
    content = ((JTextComponent) peer).getText();
  }
  
  /**
   * Wrap the cx and cy method of swing to caldadex engine
   */
  protected void swing2eloqCxCyPos() {
    // These locals shadow the fields until the end. Example: caret 4 in "ab\ncd" yields cy=1,
    // cx=1, because the column restarts at 0 after each '\n'.
    int x = 0, cx = 0, cy = 0, caretPos;
    char[] text;
    JTextComponent tc = (JTextComponent) peer;
    caretPos = tc.getCaretPosition();
    text = tc.getText().toCharArray();
    for (; x < caretPos; x++) {
      if (x >= text.length) break;
      cx++;
      if (text[x] == '\n') {
        cy++;
        cx = 0;
      }
    }
    this.cy = cy;
    this.cx = cx;
  }
  
  /**
   * Selects a Partial region of text of the Object.
   */
  protected void select() {
    // selCy0 == -1 means no pending selection. Every path below resets selCy0/selCy1 to -1, so a
    // selection is applied only once.
    if (selCy0 > -1) {
      int selStart = -1, selEnd = -1;
      JTextComponent tc = (JTextComponent) peer;
      // selAll 1 selects forwards. Any other non-zero value places the caret at the end and moves
      // it to 0, so the selection runs backwards.
      if (selAll != 0) {
        if (selAll == 1) {
          tc.selectAll();
        }
        else {
          // select all backwards
          try {
            tc.setCaretPosition(content.length());
            tc.moveCaretPosition(0);
          } catch (Throwable th) {
          }
        }
        selAll = 0;
        selCy0 = -1;
        selCy1 = -1;
        return;
      }
      // fix selCy1 if beyond the end of txtbuffer
      if (peer instanceof JTextArea) {
        int count = ((JTextArea) peer).getLineCount();
        if (selCy0 >= count || selCy0 > selCy1) {
          selCy0 = -1;
          selCy1 = -1;
          return;
        }
        else if (selCy1 >= count) selCy1 = count - 1;
      }
      int y = 0, x = 0;
      char[] text = tc.getText().toCharArray();
      // Lines selCy0..selCy1 are inclusive. The scan looks for the start of the line after selCy1
      // and ends the selection one character before it. Example: "a\nb\nc" with both set to 1
      // gives start 2 and end 3, selecting "b".
      selCy1++;
      while (x < text.length) {
        if (y == selCy0 && selStart == -1) selStart = x;
        if (y == selCy1) {
          selEnd = x - 1;
          break;
        }
        if (text[x] == '\n') y++;
        x++;
      }
      // If the end line is the last one, the selection ends one character before the end of the
      // text.
      if (selEnd == -1) selEnd = x - 1;
      try {
        ((JTextComponent) peer).setCaretPosition(selStart);
        ((JTextComponent) peer).moveCaretPosition(selEnd);
      } catch (Exception e) {
      }
      selCy0 = -1;
      selCy1 = -1;
    }
  }
  
  /**
   * Returns the child index of the given component in the parent's container. For a GridDialog
   * that container is its content pane. If the component is not found, comps.length is returned.
   */
  protected int getComponentRemovalIndex(Component peer) {
    Container parent = (Container) this.parent.getPeer();
    if (parent instanceof GridDialog) parent = ((GridDialog) parent).getContentPane();
    Component[] comps = parent.getComponents();
    int counter = 0;
    while (counter < comps.length) {
      if (comps[counter] == peer) break;
      counter++;
    }
    return counter;
  }
  
  /**
   * Every new text field gets the same listener, document and undo setup as the constructor's, so
   * edits keep reaching this control.
   */
  protected EJTextField createNewEJTextField() {
    EJTextField etf = new EJTextField("", width, this);
    etf.addFocusListener(this);
    etf.addMouseListener(this);
    etf.addKeyListener(this);
    etf.setDocument(new EPlainDocument(this));
    etf.getDocument().addDocumentListener(this);
    etf.addUndoManager();
    etf.setEditable(editable);
    etf.setText(content);
    return etf;
  }
  
  //------------------------------------------------------------------------------------------------------
  // interface FocusListener
  //------------------------------------------------------------------------------------------------------
  
  /**
   * {@inheritDoc com.caldadex.services.jdlg.controls.AbstractControl#focusLost(AWTEvent)
   * AbstractControl.focusLost}
   */
  public void focusLost(FocusEvent e) {
    super.focusLost(e);
    // The focus background is only restored when a focus colour is configured; text areas never
    // get it.
    if (PerformUtilities.textFieldFocusColor != null) {
      if (!(peer instanceof JTextArea)) {
        try {
          if (bgc != null) peer.setBackground(bgc);
          else
                           peer.setBackground(PerformUtilities.getUIColor("TextField.background"));
        } catch (Exception ex) {
        }
      }
    }
    // On temporary focus loss (for example to a popup), no validation rule is queued and the mouse
    // state is kept.
    if (temporaryFocus) return;
    // A non-zero rule makes this control the parent's pending control to be handled after focus
    // has moved.
    if (parent != null && rule != 0) parent.setPendingControl(this);
    // If a mouse press moved focus out of an inactive window, the selection is collapsed back onto
    // the caret.
    if (mousePressed && peer instanceof JTextField && !getParent().windowIsActive()) {
      JTextComponent tc = (JTextComponent) peer;
      int dot = tc.getCaretPosition();
      if (dot != tc.getSelectionEnd()) tc.moveCaretPosition(tc.getSelectionStart());
      else
                                       tc.moveCaretPosition(tc.getSelectionEnd());
      tc.setCaretPosition(dot);
    }
    mousePressed = false;
  }
  
  //------------------------------------------------------------------------------------------------------
  // interface MouseListener
  //------------------------------------------------------------------------------------------------------
  /**
   * Write tracer-information if needed.<br>
   * Overwrites {@link com.caldadex.services.jdlg.controls.AbstractControl AbstractControl.mouseClicked} for the
   * tracer-information only.
   */
  public void mouseClicked(MouseEvent e) {
    if (pkg.trace) pkg.getTracer().write(this, "mouseClicked", "Event: " + e.toString() + "\n  Path: " + getPath());
  }
  
  // does nothing
  /**
   * {@inheritDoc com.caldadex.services.jdlg.controls.AbstractControl#mouseEntered(MouseEvent)
   * AbstractControl.mouseEntered}
   */
  public void mouseEntered(MouseEvent e) {
  }
  
  // does nothing
  /**
   * {@inheritDoc com.caldadex.services.jdlg.controls.AbstractControl#mouseExited(MouseEvent)
   * AbstractControl.mouseExited}
   */
  public void mouseExited(MouseEvent e) {
  }
  
  /**
   * {@inheritDoc com.caldadex.services.jdlg.controls.AbstractControl#mousePressed(MouseEvent) AbstractControl.mousePressed}
   */
  public void mousePressed(MouseEvent e) {
    mousePressed = true;
    // Records whether the field already had focus before the click. mouseReleased uses it to tell
    // a focus-changing click from one inside the field.
    mousePressedFocus = peer.hasFocus();
  }
  
  /**
   * {@inheritDoc com.caldadex.services.jdlg.controls.AbstractControl#mouseReleased(MouseEvent)
   * AbstractControl.mouseReleased}
   */
  public void mouseReleased(MouseEvent e) {
    if (pkg.trace) {
      pkg.getTracer().write(this, "mouseReleased",
          "Event: " + e.toString() + "\n  Path: " + getPath() + "\n  EPopupMenu: " + isUserPopupMenu());
    }
    // Password fields never show a popup menu on right click.
    if (SwingUtilities.isRightMouseButton(e) && !(peer instanceof JPasswordField)) {
      // To handle the right popup menu... do the preprocessing stuff
      if (isUserPopupMenu() && PerformUtilities.rightMouseRule >= 0) {
        if (getDialog().getInDo()) {
          setMousePosition(e.getX(), e.getY());
          handleBaseRule(PerformUtilities.rightMouseRule, true);
        }
      }
      // to show the default popup menu
      else {
        PerformUtilities.SystemPopupMenu.show(null, this, e.getX(), e.getY());
      }
    }
    else if (!mousePressedFocus && parent != null && syncPoint) {
      if (parent.getPendingControl() != this) {
        syncPoint = false;
        parent.syncPointNull();
      }
    }
  }
  
  //------------------------------------------------------------------------------------------------------
  // interface DocumentListener
  //------------------------------------------------------------------------------------------------------
  public void insertUpdate(DocumentEvent e) {
    // Any document change marks the text as edited, so swing2eloq will read content and cursor
    // back.
    updatedInDo = true;
  }
  
  public void removeUpdate(DocumentEvent e) {
    updatedInDo = true;
  }
  
  public void changedUpdate(DocumentEvent e) {
    updatedInDo = true;
  }
  
  //------------------------------------------------------------------------------------------------------
  // interface KeyListener
  //------------------------------------------------------------------------------------------------------
  public void keyPressed(KeyEvent e) {
    if (pkg.trace)
      pkg.getTracer().write(this, "keyPressed", "Event: " + e.toString() + "\n  Path: " + getPath());
    // Input events swallowed by consumeInputEvent get no tab handling.
    if (consumeInputEvent(e)) {
      return;
    }
    else if (e.getKeyChar() == '\t' && !tabAsCharacter)
    {
      e.consume();
    }
  }
  
  public void keyTyped(KeyEvent e) {
    if (consumeInputEvent(e)) {
      return;
    }
    else if (e.getKeyChar() == '\n' && peer instanceof JTextField) {
      EDialog ed = getDialog();
      // With key repeat handling on, each typed Enter adds to a counter; reaching 2 means the key
      // is held down. With lockRepeat set, the counter stays put and Ctrl+Enter is swallowed.
      if (ed.isRepeatKey()) {
        if (!lockRepeat) repeatCounterEnter++;
        else if (e.getModifiers() == KeyEvent.CTRL_MASK) {
          e.consume();
          return;
        }
        // This else binds to the inner if: when the repeat handler does not take over, the counter
        // is reset.
        if (repeatCounterEnter == 2) if (handleRepeatEnter(ed)) e.consume();
        else
                                     repeatCounterEnter = 0;
        return;
      }
    }
    else if (e.getKeyChar() == '\t' && !tabAsCharacter) {
      EDialog ed = getDialog();
      if (ed.isRepeatKey() && peer instanceof JTextField) {
        if (!lockRepeat) repeatCounterTab++;
        else if (e.getModifiers() == KeyEvent.CTRL_MASK) {
          e.consume();
          return;
        }
        // A held Tab is handled the same way as Enter. Shift selects the backward direction.
        if (repeatCounterTab == 2) if (!handleRepeatTab(ed, e.isShiftDown())) repeatCounterTab = 0;
      }
      // Tab is always consumed here when it is not a character, so it never gets into the text.
      e.consume();
      return;
    }
  }
  
  public void keyReleased(KeyEvent e) {
    if (pkg.trace) pkg.getTracer().write(this, "keyReleased", "Event: " + e.toString() + "\n  Path: " + getPath());
    // Releasing Enter or Tab ends a repeat. A single press resets the counter. A repeat already
    // handled (2 or more) consumes the release, so focus does not move a second time.
    if (e.getKeyChar() == '\n' && this.peer instanceof JTextField) {
      // First check for a release
      if (repeatCounterEnter == 1) repeatCounterEnter = 0;
      if (repeatCounterEnter >= 2) {
        e.consume();
        repeatCounterEnter = 0;
        return;
      }
      else if (lockRepeat) {
        if (e.getModifiers() == KeyEvent.CTRL_MASK) {
          e.consume();
          return;
        }
      }
    }
    else if (e.getKeyChar() == '\t' && this.peer instanceof JTextField) {
      // First check for a release
      if (repeatCounterTab == 1) repeatCounterTab = 0;
      if (repeatCounterTab >= 2) {
        e.consume();
        repeatCounterTab = 0;
        return;
      }
      else if (lockRepeat) {
        if (e.getModifiers() == KeyEvent.CTRL_MASK) {
          e.consume();
          return;
        }
      }
    }
    if (consumeInputEvent(e)) {
      return;
    }
    else if (e.getSource() instanceof JTextArea) {
      if (handleSpecificFKeys(e.getKeyCode(), e.getModifiers())) {
        return;
      }
      else if (e.getModifiers() == KeyEvent.CTRL_MASK) {
        EJTextArea etb = (EJTextArea) peer;
        switch (e.getKeyCode())
        {
          case KeyEvent.VK_F:
          {
            if (etb.showSearchDialog(true)) {
              etb.search();
            }
            return;
          }
          case KeyEvent.VK_N:
          {
            if (etb.showSearchDialog(false)) {
              etb.search();
            }
            return;
          }
        }
      }
    }
    else if (handleSpecificKeys(e.getKeyCode(), e.getModifiers())) {
      return;
    }
    // On release, Tab (and Enter, outside text areas) moves focus forward, or backward with Shift,
    // unless tabAsCharacter is set. Enter in a text area stays a newline.
    if ((e.getKeyChar() == KeyEvent.VK_TAB) ||
        ((e.getKeyChar() == '\n') && !(this.peer instanceof JTextArea))) {
      if (!tabAsCharacter)
      {
        e.consume();
        if (e.isShiftDown()) setPreviousFocus();
        else
                             setNextFocus();
        // After focus has moved, this control becomes the parent's sync point.
        parent.syncPoint(this);
      }
    }
  }
  
  //------------------------------------------------------------------------------------------------------
  // interface PICaldadexMethods
  //------------------------------------------------------------------------------------------------------
  /**
   * Overwrites {@link com.caldadex.services.jdlg.controls.AbstractControl#setter setter} of
   * {@link com.caldadex.services.jdlg.controls.AbstractControl AbstractControl}.<br>
   * Called by {@link com.caldadex.services.jdlg.controls.AbstractControl#setter AbstractControl.setter}
   *
   * @param ctx
   *        Set-Context, the arguments for the setter-function.
   * @param value
   *        The new value, normally after the = in the ctx-String, as String
   * @param controlsManager
   *        The ControlsManager, called the setter-function. Used from eControls which inherit from eContainers
   *
   * @return 0 (SETTER_OK) or any combination (OR-ed) of any other OS2-errors.
   * @see com.caldadex.services.protocols.Dialog
   * @see com.caldadex.services.jdlg.controls.AbstractControl#setter setter-function (AbstractControl)
   */
  public int setter(SetMessage ctx, String value, ControlsManager controlsManager) {
    // A result of 8 from the superclass means it did not handle the attribute, so the
    // edittext-specific table is tried next.
    int superReturn = super.setter(ctx, value, controlsManager);
    if (superReturn != 8) return superReturn;
    else return GetSet_EEditText.setter(ctx, this, value, controlsManager);
  }
  
  /**
   * Overwrites {@link com.caldadex.services.jdlg.controls.AbstractControl#getter getter} of
   * {@link com.caldadex.services.jdlg.controls.AbstractControl AbstractControl}.<br>
   * Called by {@link com.caldadex.services.jdlg.controls.AbstractControl#getter AbstractControl.getter}
   *
   * @param ctx
   *        Get-Context, identifies the requested value of an Caldadex Control
   * @param gtx
   *        Get-Response-Message, as container to store the getter-value in. It can`t be accessed directly, but through
   *        the set-method of the GetResponseMessage
   * @param controlsManager
   *        The ControlsManager, called the setter-function. Used from eControls which inherit from eContainers
   *
   * @return 0 (GETTER_OK) or any combination (OR-ed) of any other OS2-errors.
   * @see com.caldadex.services.protocols.Dialog
   * @see com.caldadex.services.jdlg.controls.AbstractControl#getter getter-function (AbstractControl)
   */
  public int getter(String ctx, GetResponseMessage gtx, ControlsManager controlsManager) {
    // As in setter, 8 passes the request on to the edittext-specific getter.
    int superReturn = super.getter(ctx, gtx, controlsManager);
    if (superReturn != 8) return superReturn;
    else return GetSet_EEditText.getter(ctx, this, gtx, controlsManager);
  }
  
  /**
   * Return the class name of this class
   *
   * @return the Name of this eContainer (given by
   *         {@link com.caldadex.services.jdlg.controls.EEditText#CLASS_ATTR_NAME CLASS_ATTR_NAME})
   */
  public String getClassName() {
    return EEditText.CLASS_ATTR_NAME;
  }
  
  /**
   * Copy of {@link #length}
   *
   * @param length
   *        The new length
   */
  protected void setLength(int length) {
    // Stores the value only. getLength reports the content length, not this field.
    this.length = length;
    isModified = true;
  }
  
  /**
   * Get length of edittext.
   *
   * @return the length of the edittext
   */
  public int getLength() {
    // Reports the current content length, not the stored length attribute.
    return content.length();
  }
  
  /**
   * Put <code>content</code> to <code>value</code>, but only up to the maximum length specified in the
   * <code>maxchars</code> property. If <code>content</code> is emptied out in <b>multiline</b> edittext, the Document is
   * reset by a call to {@link #clearText()} at next write opperation ( {@link #eloq2swing()}).
   */
  public void setContent(String value) {
    // Values longer than maxchars are cut to maxchars characters.
    if (value.length() <= maxchars) {
      content = value;
      if (multiline) {
        // Emptying a multi-line control also discards the print-mode buffers and schedules a
        // document reset for the next eloq2swing.
        if (value.length() == 0) {
          if (contentBuffer != null) {
            contentBuffer = null;
            if (contentVector != null) {
              contentVector.clear();
              contentVector = null;
            }
          }
          clearText = true;
        }
      }
    }
    else
                                      content = value.substring(0, maxchars);
    isModified = true;
  }
  
  /**
   * Read content of the control.
   */
  public String getContent() {
    return content;
  }
  
  /**
   * Returns the current content of the control as Java String with length <code>maxchars</code>. If the current content
   * is shorter than <code>maxchars</code>, the String will be extended by blanks up to <code>maxchars</code> length.
   */
  public String getMaxcontent() {
    return getMaxContent(false);
  }
  
  /**
   * Returns the current content of the control as Java String with length <code>maxchars</code>. If the current content
   * is shorter than <code>maxchars</code>, the String will be extended by blanks up to <code>maxchars</code> length.
   *
   * @param retZeroLengthIfMultiline
   *        if <code>true</code> an empty String will be returned, if the edittext is <b>multiline</b>, otherwise the
   *        usual result will be returned.
   */
  public String getMaxContent(boolean retZeroLengthIfMultiline) {
    if (retZeroLengthIfMultiline && multiline) return "";
    // Pads with blanks to exactly maxchars, and also truncates content longer than that. Example:
    // maxchars 5 and "ab" give "ab   ". With no limit, content is returned as is.
    if (maxchars < Integer.MAX_VALUE) {
      StringBuilder retString = new StringBuilder();
      retString.append(content);
      retString.setLength(maxchars);
      for (int i = content.length(); i < maxchars; i++) {
        retString.setCharAt(i, ' ');
      }
      return retString.toString();
    }
    else
                                          return content;
  }
  
  /**
   * Write editable Status to control. Set an internal boolean as editable-flag.
   *
   * @param value
   */
  public void setEditable(int value) {
    setEditable(value, true);
  }
  
  public void setEditable(int value, boolean bgChange) {
    // The background is shaded only when editability actually changes: darker when switched off,
    // brighter when switched on. Repeated calls therefore do not keep darkening it.
    if (bgChange && (editable != (value == 1 ? true : false))) {
      // The first change starts from the look-and-feel text field background.
      if (bgc == null) bgc = PerformUtilities.getUIColor("TextField.background");
      if (value == 0) bgc = PColorUtils.darker(bgc, PerformUtilities.rgbScaleValue);
      else
                      bgc = PColorUtils.brighter(bgc, PerformUtilities.rgbScaleValue);
    }
    if (value == 1) editable = true;
    else
                    editable = false;
    isModified = true;
  }
  
  /**
   * Read editable Status from control. Readed the internal boolean as editable-flag.
   *
   * @return current editable-flag
   */
  public int getEditable() {
    if (editable) return 1;
    else
                  return 0;
  }
  
  /**
   * Write multiline Status to control. Set an internal boolean as multiline-flag.
   *
   * @param value
   */
  public void setMultiline(int value) {
    if (value == 1) {
      multiline = true;
      // An existing scroll pane is reused. Switching multi-line off drops it, so a later switch
      // back creates a new one.
      if (sp == null) sp = new EJScrollPane();
    }
    else {
      multiline = false;
      sp = null;
    }
    isModified = true;
  }
  
  /**
   * Read multiline Status from control. Readed the internal boolean as multiline-flag.
   *
   * @return current multiline-flag
   */
  public int getMultiline() {
    if (multiline) return 1;
    else
                   return 0;
  }
  
  /*
   * (kein Javadoc)
   * 
   * @see
   * com.caldadex.services.jdlg.controls.PIEditControl#setMaxchars(int)
   */
  public void setMaxchars(int value) {
    // Negative values mean unlimited, stored as Integer.MAX_VALUE. getMaxContent relies on that to
    // skip padding.
    if (value > -1) maxchars = value;
    else
                    maxchars = Integer.MAX_VALUE;
    isModified = true;
  }
  
  /*
   * (kein Javadoc)
   * 
   * @see
   * com.caldadex.services.jdlg.controls.PIEditControl#getMaxchars()
   */
  public int getMaxchars() {
    return maxchars;
  }
  
  /**
   * Write the maximum number of lines to control.
   *
   * @param value
   */
  public void setMaxlines(int value) {
    // Negative values mean unlimited, as for maxchars.
    if (value > -1) maxlines = value;
    else
                    maxlines = Integer.MAX_VALUE;
    isModified = true;
  }
  
  /**
   * Read the maximum number of lines from control.
   *
   * @return current maximum number of lines
   */
  public int getMaxlines() {
    return maxlines;
  }
  
  /**
   * Get multiline logical height of the edittext field. Returns the number of lines, when the content of the text-area
   * in its current production status is displayed in the available space. When the display only, therefore, consists of
   * one line in the application, this function returns the value 1
   * 
   * @return the height
   */
  public int getVheight() {
    // Counts newlines that are not the last character, so a trailing newline adds no line.
    // "a\nb\n" gives 2, "" gives 1.
    if (multiline) {
      char[] text = content.toCharArray();
      int counter = 0, height = 1;
      while (counter < text.length) {
        if (text[counter] == '\n') if (counter < text.length - 1) height++;
        counter++;
      }
      return height;
    }
    else
                        return 1;
  }
  
  /**
   * Returns the number of columns of the longest edit-text line entries in the control in its current display. When the
   * display consists of one line, this function returns the appropriate column display.
   * 
   * @return vis width
   */
  public int getVwidth() {
    if (multiline) {
      // The lines keep their '\n' separators, so the separator is left out of each line's width.
      LinkedList lines = getLines();
      int current = 0;
      ListIterator it = lines.listIterator();
      while (it.hasNext()) {
        String line = (String) it.next();
        StringBuilder widthString = new StringBuilder(line);
        int length = 0;
        length = widthString.length();
        if (widthString.length() > 0 && widthString.charAt(widthString.length() - 1) == '\n') length--;
        if (length > current) current = length;
      }
      return current;
    }
    else
                              return content.length();
  }
  
  /*
   * (kein Javadoc)
   * 
   * @see
   * com.caldadex.services.jdlg.controls.PIEditControl#setCx(int)
   */
  public int setCx(int value) {
    // testing if value is an valid int value
    if (value < 0) return 11;
    try {
      // In multi-line mode any non-negative column is accepted here; eloq2swingNewCaretPos clamps
      // it later.
      if (multiline) cx = value;
      else {
        // A single-line cx may equal the content length, meaning the caret sits after the last
        // character.
        if (value > content.length()) return 11;
        else
                                      cx = value;
      }
      isModified = true;
      return 0;
    } catch (Exception e) {
      if (pkg.trace) pkg.getTracer().write(this, "setCx", e.toString());
      return 11;
    }
  }
  
  /*
   * (kein Javadoc)
   * 
   * @see
   * com.caldadex.services.jdlg.controls.PIEditControl#getCx()
   */
  public int getCx() {
    // The caret is read back from Swing first, so the result reflects user edits.
    swing2eloqCxCyPos();
    return cx;
  }
  
  /**
   * Write cursor-row-position to control. Set an internal int as cursor-row-position.
   *
   * @param value
   */
  public int setCy(int value) {
    // testing if value is an valid int value
    if (!multiline && value != 0) return 11;
    // A single-line field only accepts row 0 and returns 11 for anything else.
    cy = value;
    isModified = true;
    return 0;
  }
  
  /**
   * Read cursor-row-position from control.
   *
   * @return current cursor-row-position
   */
  public int getCy() {
    if (multiline) {
      swing2eloqCxCyPos();
      return cy;
    }
    else
           return 0;
  }
  
  /**
   * Set the whole line with the number line as String. The calling with <code>line=-1</code> work on the line set by
   * {@link #setCy(int)}
   *
   * @param text
   * @param line
   * @return ERROR
   */
  public int setLine(String text, int line) {
    // A single-line field replaces its whole content regardless of line.
    if (peer instanceof EJTextField) {
      content = text;
      isModified = true;
      return 0;
    }
    int counter = 0, number, lineStart = 0, lineStop = 0;
    if (line == -1) number = getCy();
    else
                    number = line - 1;
    do {
      lineStop = content.indexOf('\n', counter == 0 ? lineStop : lineStop + 1);
    } while ((lineStop != -1) && (counter++ != number));
    if (lineStop == -1 && counter < number) return 11;
    lineStart = 0;
    for (int pos = content.indexOf('\n'); (pos != -1) && (lineStop == -1 || pos < lineStop); pos = content.indexOf('\n', pos + 1)) {
      lineStart = pos + 1;
    }
    if (text.length() == 0 || text.charAt(text.length() - 1) != '\n') text += '\n';
    content = content.substring(0, lineStart) + text + (lineStop == -1 ? "" : content.substring(lineStop + 1));
    isModified = true;
    return 0;
  }
  
  /**
   * Get the given line.
   *
   * @param line
   *        The Number of the line, <code>null</code>if the request-line is member of the buffer.
   * @return the line as String if the line exists, <code>null</code>otherwise.
   */
  public String getLine(int line) {
    // A single-line field returns its whole content for any line number.
    if (!multiline) return content;
    // Get this Line
    int number = 0;
    // -1 means the caret's row. Other numbers are 1-based.
    if (line == -1) {
      number = getCy();
    }
    else {
      number = line - 1;
    }
    LinkedList lines = getLines();
    try {
      // Asking for the line just past the last one gives "". A number further out fails in get and
      // returns null.
      if (number == lines.size()) {
        return "";
      }
      StringBuilder s = new StringBuilder((String) lines.get(number));
      if (s.length() > 0 && s.charAt(s.length() - 1) == '\n') return s.substring(0, s.length() - 1);
      else
                                                              return s.toString();
    } catch (Exception e) {
      return null;
    }
  }
  
  /**
   * Clear Control.
   */
  public void setClear() {
    // Clears content, cursor, selection end and print buffers, and schedules a document reset for
    // the next eloq2swing.
    content = "";
    selCy1 = -1;
    // resets the buffers
    if (contentBuffer != null) {
      contentBuffer = null;
      if (contentVector != null) {
        contentVector.clear();
        contentVector = null;
      }
    }
    cy = 0;
    cx = 0;
    clearText = true;
    isModified = true;
  }
  
  /**
   * Adds a new line without using an insert position. In a <b>multiline</b> edittext the given value is always added
   * at the end of the String, otherwise it replaces the content.
   *
   * @param s
   * @return ERROR, 0 = success
   */
  public int setAdd(String s) {
    // In multi-line mode a newline is appended and the line is cut to maxcols first. In print mode
    // it goes to the buffer instead of content. Single-line mode replaces the content.
    int error = 0;
    if (multiline) {
      if (maxcols > 0) {
        if (s.length() > maxcols) s = s.substring(0, maxcols);
      }
      error = textToBuffer(s + '\n');
    }
    else setContent(s);
    isModified = true;
    return error;
  }
  
  /**
   * Dummy Method to avoid pseudo failures of interpreter
   */
  public void setTopitem(int value) {
  }
  
  /**
   * Inserts a new String at a specified position. The position is determined with two parameters.
   *
   * @param s
   *        The String to insert
   * @param line
   *        A String inserted in the given line.
   * @param column
   *        The column positions from which the string is inserted.
   * @return ERROR, 0 = success
   */
  public int setIns(String s, int line, int column) {
    // Rejected in print mode with 11. Negative line or column means the current cy or cx.
    // Out-of-range positions end in an exception and return 11.
    if (!isPrintMode) {
      int startLine, startCx;
      startLine = line < 0 ? cy : line;
      startCx = column < 0 ? cx : column;
      try {
        StringBuilder contentBuffer = new StringBuilder();
        // get the length for the right line
        int length = PString.indexOfLine(content, "\n", startLine + 1);
        // -1 from indexOfLine means the target line does not exist.
        if (length == -1) return 11;
        // get all the text to the right insertion point
        if (startLine == 0) contentBuffer.append(content.substring(0, length + startCx));
        else
                            contentBuffer.append(content.substring(0, length + startCx + 1));
        // insert string
        contentBuffer.append(s);
        // get the remind text
        if (startLine == 0) contentBuffer.append(content.substring(length + startCx));
        else
                            contentBuffer.append(content.substring(length + startCx + 1));
        // set the string
        content = contentBuffer.toString();
        // isModified is not set here; callers mark the change themselves.
        return 0;
      } catch (Exception e) {
        return 11;
      }
    }
    else
                                return 11;
  }
  
  public int setIns(String s) {
    return setIns(s, -1, -1);
  }
  
  /**
   * Co-method: same as setIns with a linebreak at the end of the <code>s</code> String.
   *
   * @see #setIns(String)
   */
  public int setInsln(String s) {
    return setIns(s + '\n', -1, -1);
  }
  
  /**
   * Co-method: same as setIns with a linebreak at the end of the <code>s</code> String.
   *
   * @see #setIns(String, int, int)
   */
  public int setInsln(String s, int line, int column) {
    return setIns(s + '\n', line, column);
  }
  
  /**
   * Delete a number of lines of text with insert position (setCy).
   *
   * @param value
   *        Number of lines to delete.
   */
  public void setDelln(int value) {
    // Ignored in print mode. Deletes up to value lines starting at the caret row, then rebuilds
    // content from the remaining lines with their separators.
    if (isPrintMode) return;
    try {
      if (multiline) // delete the lines of the buffer
      {
        LinkedList lines = getLines();
        int number = getCy();
        // delete the lines
        while ((value > 0) && (lines.size() > number)) {
          lines.remove(number);
          value--;
        }
        // write the buffer back to content
        ListIterator iter = lines.listIterator();
        content = "";
        while (iter.hasNext()) {
          String line = (String) iter.next();
          content += line;
        }
      }
      else
                                       // not multiline
      {
                                       // clear the whole content
                                       content = "";
                                     }
      isModified = true;
    } catch (Exception e) {
      if (pkg.trace) pkg.getTracer().write(this, "setDelln", e.toString());
    }
  }
  
  public void setIsPassword(int value) {
    if (value == 1) passwordField = true;
    else
                    passwordField = false;
    isModified = true;
  }
  
  public int getIsPassword() {
    // Password mode is reported only for single-line controls.
    if (passwordField && !multiline) return 1;
    else
                                     return 0;
  }
  
  //------------------------------------------------------------------------------------------------------
  // internal functions
  //------------------------------------------------------------------------------------------------------
  /**
   * Returns the GUI-component which is placed on the eParent-class. That may be the actual peer (the JTextField /
   * JPasswordfiel), or it may be a JScrollPane, which comprises a JTextArea.
   *
   * @return the surface-component
   */
  public Component getPeer() {
    // A multi-line control is placed in its parent through the scroll pane.
    if ((multiline) && (sp != null)) return sp;
    return peer;
  }
  
  /**
   * Splits the content to the lines
   *
   * @return a LinkedList with the lines as String
   */
  protected LinkedList getLines() {
    LinkedList lines = new LinkedList();
    // Each list element keeps its trailing '\n' separator.
    PString.split2ListAddSeparator(lines, content, "\n");
    return lines;
  }
  
  /**
   * {@inheritDoc com.caldadex.services.jdlg.controls.AbstractControl#toString}
   */
  public String toString() {
    String s = super.toString();
    s = s + "\n    Length=" + length;
    s = s + "\n    content=" + content;
    s = s + "\n    Editable=" + editable;
    s = s + "\n    Multiline=" + multiline;
    s = s + "\n    Maxchars=" + maxchars;
    s = s + "\n    Maxlines=" + maxlines;
    s = s + "\n    Vheight=" + getVheight();
    s = s + "\n    Vwidth=" + getVwidth();
    s = s + "\n    Cx=" + cx;
    s = s + "\n    Cy=" + cy;
    s = s + "\n    line=" + getLine(-1);
    return s;
  }
  
  /**
   * {@inheritDoc com.caldadex.services.jdlg.controls.AbstractControl#clone}
   */
  public Object clone() {
    EEditText clone = new EEditText();
    cloneAttributes(clone);
    return clone;
  }
  
  protected void cloneAttributes(EEditText clone) {
    super.cloneAttributes(clone);
    // Content is copied before length, multi-line mode and limits. This order matters: setContent
    // truncates against the clone's still-unlimited maxchars, and a multi-line clone does not see
    // an empty-content reset.
    clone.setContent(getContent());
    clone.setEditable(getEditable(), false);
    clone.setLength(getLength());
    clone.setMultiline(getMultiline());
    clone.setLockrepeat(getLockrepeat());
    clone.setMaxchars(getMaxchars());
    clone.setMaxlines(getMaxlines());
    clone.setMaxcols(getMaxcols());
    if (getMultiline() == 1) {
      clone.setColumns(getColumns());
      clone.setRows(getRows());
      clone.setSinglequote(getSinglequote());
    }
    // The clone's peer is built before cx/cy are set, so the caret values are checked against the
    // synchronised content.
    clone.eloq2swing();
    // getCx/getCy read this control's live caret, not the last stored value.
    clone.setCx(getCx());
    clone.setCy(getCy());
    clone.setTabAsCharacter(tabAsCharacter);
    clone.setAdjustheight(getAdjustheight());
    clone.setStatictext(getStatictext());
    clone.setMustfield(getMustfield());
    if (paintVLine > 0) clone.setPaintvline(getPaintvline());
  }
  
  /** Constructor */
  public EEditText() {
    // Starts as a single-line field five columns wide. eloq2swing replaces the peer when
    // multi-line or password mode is set.
    EJTextField etf = new EJTextField(5, this);
    etf.addFocusListener(this);
    etf.addMouseListener(this);
    etf.addKeyListener(this);
    etf.setDocument(new EPlainDocument(this));
    etf.getDocument().addDocumentListener(this);
    etf.addUndoManager();
    peer = etf;
    setSensitive(1);
    Font f = PerformUtilities.getDataInitFont(EEditText.CLASS_ATTR_NAME);
    peer.setFont(f);
    setFont(f);
  }
  
  /**
   * Overwrites protected void finalize() in AbstractControl.
   */
  protected void finalize() throws Throwable {
    dispose();
  }
  
  /** clears all objects and ressources (i.e. for the clear method from jDialog) */
  public void dispose() throws Throwable {
    // Detaches every listener and replaces the document with a plain one, so neither the peer nor
    // its document keeps a reference back to this control.
    if (!isDisposed) {
      if (peer instanceof EJTextField) {
        EJTextField etf = (EJTextField) peer;
        EPlainDocument epld = (EPlainDocument) etf.getDocument();
        etf.removeFocusListener(this);
        etf.removeMouseListener(this);
        epld.removeDocumentListener(this);
        etf.removeKeyListener(this);
        clearText();
        etf.removeUndoManager();
        // ectrl points back to this control. Clearing it on both field and document breaks that
        // back reference.
        etf.ectrl = null;
        epld.ectrl = null;
        etf.setDocument(new PlainDocument());
        etf.setText(null);
        PTransferUtils.delTransferHandler(etf);
      }
      if (peer instanceof EJTextArea) {
        EJTextArea etb = (EJTextArea) peer;
        EPlainDocument epld = (EPlainDocument) etb.getDocument();
        etb.removeKeyListener(this);
        etb.removeFocusListener(this);
        etb.removeMouseListener(this);
        epld.removeDocumentListener(this);
        contentBuffer = null;
        if (contentVector != null) {
          contentVector.clear();
          contentVector = null;
        }
        etb.removeUndoManager();
        paintVLineColor = null;
        epld.ectrl = null;
        etb.setDocument(new PlainDocument());
        etb.setText(null);
        PTransferUtils.delTransferHandler(etb);
      }
      // The superclass is disposed before the scroll pane is emptied and released.
      super.dispose();
      if (sp != null) {
        sp.removeAll();
        sp = null;
      }
      content = null;
    }
  }
  
  // ---------------------------------------------------------------------------------
  // internal data
  // ---------------------------------------------------------------------------------
  /** Length of the EEditText control */
  protected int length = 0;
  /** The content of this EEditText control */
  protected String content = "";
  /** Flag if EEditText is editable */
  protected boolean editable = true;
  /** Flag if this EEditText control is a <b>multiline</b> editable surface */
  protected boolean multiline = false;
  /** The maximum characters */
  protected int maxchars = Integer.MAX_VALUE;
  /** The maximum lines */
  protected int maxlines = Integer.MAX_VALUE;
  // for result of the conversion of cx and cy to caretposition when setting cx and cy
  /** The new caret position */
  protected int new_caret_pos = -1;
  /** The internal cy position */
  protected int cy = 0;
  /** The internal cx position */
  protected int cx = 0;
  /** Flag if EEditText has a password field */
  protected boolean passwordField = false;
  /** internal JScrollpane for multiline edittext */
  protected JScrollPane sp = null;
  /**
   * Set by a press and cleared on focus loss; used to repair the selection when a click takes
   * focus away.
   */
  private boolean mousePressed = false;
  
  public static final String COLUMNS_ATTR_NAME = "columns";
  public static final String ROWS_ATTR_NAME = "rows";
  public static final String TADD_ATTR_NAME = "tadd";
  public static final String SELCY0_ATTR_NAME = "selcy0";
  public static final String SELCY1_ATTR_NAME = "selcy1";
  public static final String LOCKREPEAT_ATTR_NAME = "lockrepeat";
  public static final String VISHEIGHT_ATTR_NAME = "visheight";
  public static final String PRINTMODE_ATTR_NAME = "printmode";
  public static final String INSLN_ATTR_NAME = "insln";
  public static final String MAXCOLS_ATTR_NAME = "maxcols";
  public static final String SELALL_ATTR_NAME = "selall";
  public static final String COPY_ATTR_NAME = "copy";
  public static final String CUT_ATTR_NAME = "cut";
  public static final String PASTE_ATTR_NAME = "paste";
  public static final String TABASCHAR_ATTR_NAME = "tabaschar";
  public static final String ADJUSTHEIGHT_ATTR_NAME = "adjustheight";
  public static final String STATICTEXT_ATTR_NAME = "statictext";
  public static final String SELTEXT_ATTR_NAME = "seltext";
  public static final String SELTEXTLEN_ATTR_NAME = "seltextlen";
  public static final String MUSTFIELD_ATTR_NAME = "mustfield";
  public static final String PAINTVLINE_ATTR_NAME = "paintvline";
  public static final String SINGLEQUOTE_ATTR_NAME = "singlequote";
  public static final String READFILE_ATTR_NAME = "readfile";
  public static final String WRITEFILE_ATTR_NAME = "writefile";
  public static final String READURL_ATTR_NAME = "readurl";
  public static final String DRAGENABLED_ATTR_NAME = "dragenabled";
  /** How many columns should EEditText have ? */
  protected int columns = 0;
  /** How many rows should EEditText have ? */
  protected int rows = 0;
  /** End row for selction */
  protected int selCy1 = -1;
  /** Should a key-press (at Enter) release and send after constantly press or only once ? */
  protected boolean lockRepeat = false;
  protected boolean isPrintMode = false;
  private StringBuilder contentBuffer = null;
  /**
   * Counts typed Enter events while the key is held; 2 marks a repeat.
   */
  private int repeatCounterEnter = 0;
  /** Start row for selection */
  protected int selCy0 = -1;
  /** Has the FontFace of EEditText already set ? If yes, value should be true, otherwise false */
  protected boolean explicitFontFace = false;
  /**
   * Same counter for Tab.
   */
  private int repeatCounterTab = 0;
  /** Max chars for an line in multiline */
  protected int maxcols = -1;
  /** Select all mode (0 = off, 1 = select all, 2 = select all backwards) */
  protected int selAll = 0;
  /**
   * When true, Tab is inserted into the text instead of moving focus.
   */
  protected boolean tabAsCharacter = false;
  /**
   * Holds full buffers that had to be set aside after an OutOfMemoryError in print mode, in order.
   */
  protected Vector contentVector = null;
  /** Should the height of the field follow its content ? */
  protected boolean adjustHeight = true;
  /** 0 = inputtable, 1 = output only, no border, 2 = output only */
  protected int staticText = 0;
  /** Framed with icon "Pflichtfeld" (mandatory field)? */
  protected boolean mustField = false;
  protected int paintVLine = 0;
  /** Color to be used on paint-operation (value specified in paintvline attribute */
  protected Color paintVLineColor = null;
  /**
   * Set when content was emptied; eloq2swing then resets the document and undo history once.
   */
  private boolean clearText = false;
  protected boolean singleQuote = PTextUtils.vkKeys[5];
  
  /**
   * Set the number of columns in the display surface. Must be activated before calling
   * {@link #setMultiline(int) setMultiline} (multiline :=1). This setting is only for display. Can only with the
   * production of the display surface has set the line setz to control the scroll.
   *
   * @param value
   *        Anzahl der Columns.
   */
  public void setColumns(int value) {
    columns = value;
    isModified = true;
  }
  
  /**
   * Get the number of columns.
   *
   * @return number of columns
   */
  public int getColumns() {
    return columns;
  }
  
  /**
   * Set the number of lines in the display surface. Must be activated before calling
   * {@link #setMultiline(int) setMultiline} (multiline :=1). This setting is only for display. Can only with the
   * production of the display surface has set the line setz to control the scroll.
   *
   * @param value
   *        Number of the lines.
   */
  public void setRows(int value) {
    rows = value;
    isModified = true;
  }
  
  /**
   * Get the number of lines in the display surface.
   * 
   * @return the number of rows
   */
  public int getRows() {
    return rows;
  }
  
  /**
   * Inserts a new line behind the last line without using an insert position. Adds a new line without using an insert
   * position. The given value would be always added at the end of the String.
   * 
   * @param extString
   *        the String to add
   * 
   * @return ERROR, 0 if no error
   */
  public int setTadd(String extString) {
    int error = 0;
    if (multiline) {
      if (maxcols > 0) {
        if (extString.length() > maxcols) extString = extString.substring(0, maxcols);
      }
      extString = PString.trimFields(extString, "\t");
      error = textToBuffer(extString + '\n');
    }
    else {
      extString = extString.trim();
      setContent(extString);
    }
    isModified = true;
    return error;
  }
  
  /**
   * Get Selection Start Position
   *
   * @return value
   */
  public int getSelcy0() {
    // Returns the first selected line and, as a side effect, sets selCy1 to the last one. Without
    // a selection both are -1.
    int wordStart, wordEnd;
    JTextComponent tc = (JTextComponent) peer;
    wordStart = tc.getSelectionStart();
    wordEnd = tc.getSelectionEnd();
    if (wordStart != wordEnd) {
      char[] text;
      int cy = 0, x = 0;
      selCy1 = 0;
      text = tc.getText().toCharArray();
      while (x < wordEnd) {
        // Newlines up to the selection start count toward the start line. Those inside the
        // selection count toward the lines it spans, which are added to the start.
        if (text[x] == '\n') if (x <= wordStart) cy++;
        else
                             selCy1++;
        x++;
      }
      selCy1 += cy;
      return cy;
    }
    else {
      selCy1 = -1;
      return -1;
    }
  }
  
  /**
   * Return the line-end for select region
   *
   * @return return (set) the number of the last line
   */
  public int getSelcy1() {
    return selCy1;
  }
  
  /**
   * Set the line-number where the select-region (ek.selall(3)) starts.
   *
   * @param value
   */
  public void setSelcy0(int value) {
    // Negative values are ignored, leaving any earlier selection request in place.
    if (value >= 0) {
      selCy0 = value;
      isModified = true;
    }
  }
  
  /**
   * Set the line-number where the select-region should end
   *
   * @param value
   */
  public void setSelcy1(int value) {
    if (value >= 0) {
      selCy1 = value;
      isModified = true;
    }
  }
  
  /**
   * Select content of Edittext field
   *
   * @param value
   *        0 - default (from setSelcy0 to setSelcy1), 1 - select all, 2 - select all backwards
   */
  public void setSelall(int value) {
    // Values outside 0..2 fall back to 0. selCy0 is set to 0 so that select() treats a request as
    // pending.
    selAll = value >= 0 && value < 3 ? value : 0;
    selCy0 = 0;
    isModified = true;
  }
  
  /**
   * Lock key repeat
   *
   * @param value
   *        1 (true) - lock, 0 (false) - unlock
   */
  public void setLockrepeat(int value) {
    lockRepeat = value == 1 ? true : false;
  }
  
  /**
   * Get LockRepeat value
   *
   * @return value
   */
  public int getLockrepeat() {
    return lockRepeat ? 1 : 0;
  }
  
  /**
   * Get the visible height of the edit-text-element it is always 1.0 for one-line e.g. lines on the current monitor
   *
   * @return the visible height
   */
  public int getVisheight() {
    if (peer instanceof JTextArea) {
      double lines;
      // Rows that fit the viewport, rounded. Example: a 100-pixel viewport with 16-pixel rows
      // gives 6.25, returned as 6. Single-line fields and a zero row height give 1.
      int viewHeight = sp.getViewport().getVisibleRect().height;
      int textHeight = ((EJTextArea) peer).getRowHeight();
      if (textHeight > 0) {
        lines = (double) viewHeight / textHeight;
        return (int) Math.round(lines);
      }
    }
    return 1;
  }
  
  /**
   * Set printmode
   *
   * @param value
   *        -1 - print mode off, the buffered text is inserted at the cursor position; 0 - print mode off, the
   *        buffered text is appended to the content; 1 - print mode on, the buffer is initialized; 2 - print mode on,
   *        the buffered text is appended to the content and written to the text view; 3 - the buffered text is
   *        inserted at the cursor position and written to the text view
   * @return error-code
   */
  public int setPrintmode(int value) {
    int error = 0;
    // Only 1 and 2 leave print mode on; 3 and the off values turn it off. Errors are 5 after an
    // OutOfMemoryError and 11 otherwise.
    isPrintMode = value >= 1 && value <= 2 ? true : false;
    switch (value) {
      case 1:
                                // 1: print mode on
                                initContentBuffer();
                                break;
      case 0:
                                // 0: append the buffer to the content
                                if (peer instanceof JTextArea) {
                                  // Modes 0 and -1 update only content; eloq2swing later pushes it
                                  // to the view.
                                  error = contentBufferToContent(true);
                                  initContentBuffer();
                                  isModified = true;
                                }
                                else
                                                               error = 11;
                                break;
      case -1:
                                // -1: insert the buffer at the cursor position
                                if (peer instanceof JTextArea) {
                                  error = contentBufferToContent(false);
                                  initContentBuffer();
                                  isModified = true;
                                }
                                else
                                                                error = 11;
                                break;
      case 2:
                                // 2: append the buffer to the content and
                                // write the content to the text view
                                if (peer instanceof JTextArea) {
                                  error = contentBufferToContent(true);
                                  // The view is written directly and only if merging the buffer
                                  // succeeded.
                                  if (error == 0) error = textToTextArea((JTextArea) peer, content);
                                  initContentBuffer();
                                }
                                else
                                                            error = 11;
                                break;
      case 3:
                                // 3: insert the buffer at the cursor position and
                                // write the content to the text view
                                if (peer instanceof JTextArea) {
                                  error = contentBufferToContent(false);
                                  if (error == 0) error = textToTextArea((JTextArea) peer, content);
                                  initContentBuffer();
                                }
                                else
                                                            error = 11;
                                break;
      default:
                                // other values are not accepted
                                error = 11;
    }
    return error;
  }
  
  /**
   * Get printmode
   *
   * @return value
   */
  public int getPrintmode() {
    return isPrintMode ? 1 : 0;
  }
  
  /**
   * Set the maximum width for a new inserted Row. Attribute value is no constraint and a static setting. A value
   * below 1 means unlimited; 0 additionally sets maxchars to 0.
   *
   * @param value
   *        the maximum width
   */
  public void setMaxcols(int value) {
    // Values above 0 limit new lines. 0 also sets maxchars to 0, which blocks all content.
    // Negative values mean unlimited (-1).
    if (value > 0) maxcols = value;
    else if (value == 0) {
      maxchars = 0;
      maxcols = -1;
    }
    else
                         maxcols = -1;
    isModified = true;
  }
  
  /**
   * Get the maximum width for a new inserted row.
   *
   * @return maximum width for a row, -1 (default) means 'infinity'
   */
  public int getMaxcols() {
    return maxcols;
  }
  
  /**
   * {@inheritDoc com.caldadex.services.jdlg.controls.AbstractControl#setFocus} With reset of Cursor-Position.
   *
   * @param value
   *        1 = focus activate, 0 inactivate
   */
  public void setFocus(int value) {
    super.setFocus(value);
    // Taking focus away also moves the cursor back to the start.
    if (value == 0) // reset cursor
    {
      setCx(0);
      setCy(0);
    }
  }
  
  /**
   * Fixes FontFace
   *
   * @param name
   *        the name of the font
   *
   * @see #explicitFontFace explicitFontFace
   */
  public void setFontface(String name) {
    super.setFontface(name);
    // Marks the face as chosen, so the multi-line switch keeps it.
    explicitFontFace = true;
  }
  
  /**
   * {@inheritDoc com.caldadex.services.jdlg.controls.AbstractControl#focusGained} Initializes Background-Color plus
   * repeatMode
   *
   * @see #repeatCounterEnter
   * @see #repeatCounterTab
   */
  public void focusGained(FocusEvent e) {
    super.focusGained(e);
    // A repeat count from an earlier focus must not carry over.
    repeatCounterEnter = 0;
    repeatCounterTab = 0;
    if (PerformUtilities.textFieldFocusColor != null) {
      if (!(peer instanceof JTextArea)) peer.setBackground(PerformUtilities.textFieldFocusColor);
    }
  }
  
  /**
   * Copy selection to clip-board. Only possible with a running program.
   */
  public void setCopy() {
    ((JTextComponent) peer).copy();
  }
  
  /**
   * Move selection to clip-board. Only possible with a running program.
   */
  public void setCut() {
    ((JTextComponent) peer).cut();
  }
  
  /**
   * Paste content from clip-board to control (insert). Only possible with a running program.
   */
  public void setPaste() {
    ((JTextComponent) peer).paste();
  }
  
  /**
   * <b>multiline</b>-edittext: The value <code>0</code><i>(=default)</i> makes a normal switch to the next focusable
   * control. The value <code>1</code>set the TAB-Character in the multiline-text.
   */
  public void setTabaschar(int value) {
    tabAsCharacter = value == 1 ? true : false;
    isModified = true;
  }
  
  /**
   * Set, if TAB-keypress should be passed to the control, or if the next focus-trigger should be handled.
   */
  public void setTabAsCharacter(boolean tabAsCharacter) {
    this.tabAsCharacter = tabAsCharacter;
  }
  
  /**
   * setAdjustHeight
   *
   * @param value
   *        0 (false) - does not change the height of the edit field in IBM jDialog, 1 (true, default) if the height of
   *        the edit fields in IBM jDialog is set during the insertion of a text that to the respective content
   *        corresponds the height.
   */
  public void setAdjustheight(int value) {
    adjustHeight = value == 1 ? true : false;
    isModified = true;
  }
  
  /**
   * Get adjustheight (see {@link #setAdjustheight setAdjustheight})
   *
   * @return value (1 or 0)
   */
  public int getAdjustheight() {
    return adjustHeight ? 1 : 0;
  }
  
  /**
   * Attribute if adjustheight (internal attribute)
   *
   * @return the boolean
   */
  public boolean isAdjustHeight() {
    return adjustHeight;
  }
  
  /**
   * Static Text On/Off State. For values <code>1</code> and <code>2</code> the editfield becomes an output-only field
   * looking like a label; with <code>1</code> the edit frame is removed as well. This function only has (initially) an
   * effect, if the attribute "multiline" is set to <code>true</code> (and at a later time, if the actual peer is
   * multiline-edittext !)
   *
   * @param value
   *        0, 1 or 2: see description
   */
  public void setStatictext(int value) {
    // Values outside 0..2 are ignored.
    if (value < 0 || value > 2) return;
    staticText = value;
    isModified = true;
  }
  
  /**
   * On/off State for Static Text
   *
   * @return the static text mode
   */
  public int getStatictext() {
    return staticText;
  }
  
  /**
   * Set staticText constraints
   */
  private void applyStaticText() {
    try {
      JTextComponent tc = (JTextComponent) peer;
      if (staticText > 0) {
        // Output-only modes also clear the editable flag. Text is shown in the label colour,
        // because a non-editable component paints with its disabled text colour.
        editable = false;
        tc.setEditable(false);
        // Transparent only when no background colour was set, so the field looks like a label.
        if (bgc == null) tc.setOpaque(false);
        tc.setDisabledTextColor(PerformUtilities.getUIColor("Label.foreground"));
        // Mode 1 also removes the frame from the area, the scroll pane and its viewport.
        if (staticText == 1) {
          tc.setBorder(null);
          sp.setBorder(null);
          sp.setViewportBorder(null);
        }
      }
      else {
        editable = true;
        tc.setEditable(true);
        tc.setOpaque(true);
        tc.setDisabledTextColor(PerformUtilities.getUIColor("TextArea.inactiveForeground"));
        tc.setBorder(UIManager.getBorder("TextArea.border"));
        sp.setBorder(UIManager.getBorder("ScrollPane.border"));
        sp.setViewportBorder(UIManager.getBorder("ScrollPane.viewportBorder"));
      }
    } catch (Exception e) {
    }
  }
  
  /**
   * Wraps {@link com.caldadex.services.jdlg.controls.AbstractControl#setForeground setForeground}. This is necessary
   * because foregroundcolor must be set directly in case of staticText is <code>true</code>
   */
  protected void setForeground(java.awt.Color c) {
    super.setForeground(fgc);
    if (multiline) {
      if (staticText > 0) ((JTextComponent) peer).setDisabledTextColor(c);
    }
  }
  
  /**
   * Returns always selected text of EEditText or an empty String
   *
   * @return selected text or an empty String
   */
  public String getSeltext() {
    String seltext = ((JTextComponent) peer).getSelectedText();
    if (seltext == null) seltext = "";
    return seltext;
  }
  
  /**
   * Get selected text length
   *
   * @return length
   */
  public int getSeltextlen() {
    String seltext = ((JTextComponent) peer).getSelectedText();
    if (seltext == null) return 0;
    else
                         return seltext.length();
  }
  
  /**
   * Set MustField attribute if true the edittext is framed with small pencil icon. In addition to the appearance of the
   * tape has no consequences. The purpose of this feature is to typically mark input fields (special feature "Pflichtfeld") in dialog boxes.
   *
   * @see com.caldadex.services.jdlg.controls.EJTextField#showDecorationIfNeeded
   * @see com.caldadex.services.jdlg.controls.EJTextField#mustField
   */
  public void setMustfield(int value) {
    mustField = value == 1 ? true : false;
    isModified = true;
  }
  
  /**
   * Get MustField attribute
   *
   * @see #setMustfield
   * @see com.caldadex.services.jdlg.controls.EJTextField#showDecorationIfNeeded
   * @see com.caldadex.services.jdlg.controls.EJTextField#mustField
   *
   * @return 1 if set, 0 otherwise
   */
  public int getMustfield() {
    return mustField ? 1 : 0;
  }
  
  /**
   * Draw a thin line parallel to the cursor position. For this purpose the method {@link #setCx} after the current,
   * e.g. from the user within the line, selected line is repainted drawn behind a thin vertical line. The line will be
   * drawn in the same color as the text, font height and the "Cursor height" of the line. The font width of the line is
   * used for the vertical position (based on the cursor position),
   * 
   * @param specStr
   *        the framing specified in the form "#1[,rr,gg,bb]" Framing # - 1 = 1 pixel wide color with RGB value
   *        (rr,gg,bb). Framing # - 1 = 1 pixel wide color. Specified Line should not be 0.
   * 
   */
  public void setPaintvline(String specStr) {
    try {
      // Expects "n[,colour]". Parsing errors leave the old setting unchanged.
      String[] fields = PString.split(specStr, ",");
      paintVLine = Integer.parseInt(fields[0]);
      if (fields.length > 1) paintVLineColor = PerformUtilities.getColor(fields[1]);
      isModified = true;
    } catch (Exception e) {
    }
  }
  
  /**
   * Return specification on painted vertical line
   *
   * @see #setPaintvline
   * @return the specification
   */
  public String getPaintvline() {
    // Same "n[,colour]" form that setPaintvline accepts.
    if (paintVLineColor != null) return String.valueOf(paintVLine) + ',' + PColorUtils.decodeColor(paintVLineColor);
    else
                                 return String.valueOf(paintVLine);
  }
  
  /**
   * Set SingleQuote attribute
   *
   * @see com.caldadex.services.jdlg.controls.EPlainDocument#insert
   */
  public void setSinglequote(int value) {
    singleQuote = value == 1 ? true : false;
    isModified = true;
  }
  
  /**
   * Get SingleQuote attribute
   *
   * @see #setSinglequote
   */
  public int getSinglequote() {
    return singleQuote ? 1 : 0;
  }
  
  /**
   * Reads the text from a text file. Line by line, the data written to the control. In addition to the file name can be
   * specified "#x#", with x = 1, characters represented in HP-Roman byte characters (similar to "expand(1)") and
   * converted accordingly.
   *
   * @param arg
   *        Filename.
   * @return Error-code.
   */
  public int setReadfile(String arg) {
    BufferedReader br = null;
    int error = 0;
    try {
      // A parse failure in getFileArgs surfaces here as an exception and returns 11.
      Object[] fileArgs = getFileArgs(arg);
      String fileName = (String) fileArgs[0];
      boolean hpRoman8 = ((Boolean) fileArgs[1]).booleanValue();
      br = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));
      // Each line is added through setAdd, so in multi-line mode lines are appended to the
      // existing content.
      readFile(br, hpRoman8);
      isModified = true;
    } catch (Exception e) {
      error = 11;
      if (pkg.trace) pkg.getTracer().write(this, "setReadfile", "arg: " + arg + "\n  Exception: " + e.toString());
    }
    // The reader is closed whether reading succeeded or not.
    try {
      if (br != null) {
        br.close();
      }
    } catch (Exception e) {
    }
    return error;
  }
  
  /**
   * Writes the textual content in a text file. Line by line, the text is written to the file. In addition to the file
   * name may be "#x#", with x = 1, the control characters written in HP-Roman byte encoding (similar to
   * "collapse(1)").
   *
   * @param arg
   *        File name, with possibly specified character encoding
   * @return error-code
   */
  public int setWritefile(String arg) {
    PrintWriter pw = null;
    int error = 0;
    try {
      Object[] fileArgs = getFileArgs(arg);
      String fileName = (String) fileArgs[0];
      boolean hpRoman8 = ((Boolean) fileArgs[1]).booleanValue();
      DataOutputStream dos = new DataOutputStream(new FileOutputStream(fileName));
      // Autoflush is on and the writer is closed afterwards, so every line reaches the file.
      pw = new PrintWriter(dos, true);
      writeFile(pw, hpRoman8);
    } catch (Exception e) {
      error = 11;
      if (pkg.trace) pkg.getTracer().write(this, "setWritefile", "arg: " + arg + "\n  Exception: " + e.toString());
    }
    try {
      if (pw != null) {
        pw.close();
      }
    } catch (Exception e) {
    }
    return error;
  }
  
  /**
   * Reads the text from a text file with the specified URL. Line by line, the text is written to the control. In
   * addition to the file name can be specified "#x#", with x = 1, characters represented in HP-Roman byte characters
   * (similar to "expand(1)") and converted accordingly.
   *
   * @param arg
   *        File name, with possibly specified coding
   * @return error-code
   */
  public int setReadurl(String arg) {
    BufferedReader br = null;
    int error = 0;
    URLConnection conn = null;
    try {
      Object[] fileArgs = getFileArgs(arg);
      String url = (String) fileArgs[0];
      boolean hpRoman8 = ((Boolean) fileArgs[1]).booleanValue();
      conn = new URL(url).openConnection();
      br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
      readFile(br, hpRoman8);
      isModified = true;
    } catch (Exception e) {
      error = 11;
      if (pkg.trace) pkg.getTracer().write(this, "setReadurl", "arg: " + arg + "\n  Exception: " + e.toString());
    }
    try {
      if (br != null) {
        br.close();
      }
    } catch (Exception e) {
    }
    return error;
  }
  
  /**
   * Returns filename and encoding
   *
   * @param arg
   *        the argument of input
   * @return the filename and encoding specified
   */
  private Object[] getFileArgs(String arg) throws Exception {
    Object[] ret = new Object[2];
    try {
      // Form "1#name" selects the converting reader and writer; a plain "name" does not. Example:
      // "1#data.txt" gives "data.txt" with conversion on.
      String[] fields = PString.split(arg, "#");
      if (fields.length == 1) {
        ret[0] = fields[0];
        ret[1] = new Boolean(false);
      }
      else {
        int encoding = Integer.parseInt(fields[0]);
        ret[0] = fields[1];
        ret[1] = new Boolean(encoding == 1);
      }
    }
    catch (Exception e) {
    }
    return ret;
  }
  
  /**
   * Read the file data in the multiline editfield
   *
   * @param br
   *        the BufferedReader
   * @param hpRoman8
   *        does the file is encoded in HPRoman8 ?
   */
  private void readFile(BufferedReader br, boolean hpRoman8) throws Exception {
    try {
      // Lines come without terminators; setAdd supplies the newline.
      String line = br.readLine();
      while (line != null) {
        if (hpRoman8) line = Conversions.hpRoman8ToIso(line);
        setAdd(line);
        line = br.readLine();
      }
      isModified = true;
    }
    catch (Exception e) {
      if (pkg.trace) pkg.getTracer().write(this, "readFile", "Exception: " + e.toString());
    }
  }
  
  /**
   * Write the multiline editfield data into the file
   *
   * @param pw
   *        the PrintWriter
   * @param hpRoman8
   *        does the file is encoded in HPRoman8 ?
   */
  private void writeFile(PrintWriter pw, boolean hpRoman8) throws Exception {
    try {
      // Splits content into lines so each is written with the platform line ending.
      StringReader sr = new StringReader(content);
      LineNumberReader lnr = new LineNumberReader(sr);
      String line = lnr.readLine();
      while (line != null) {
        if (hpRoman8) line = Conversions.isoToHpRoman8(line);
        pw.println(line);
        line = lnr.readLine();
      }
      isModified = true;
    }
    catch (Exception e) {
      if (pkg.trace) pkg.getTracer().write(this, "writeFile", "Exception: " + e.toString());
    }
  }
  
  /**
   * Insert the given String StringBuilder (for a multiline text-area), or directly the content (for a single-line
   * text-field).
   */
  private int textToBuffer(String s) {
    // In print mode text collects in contentBuffer and only reaches content when print mode ends.
    if (!isPrintMode) return textToContent(s);
    else
                      return textToContentBuffer(s);
  }
  
  /**
   * put content into the contentBuffer, if this doesn't work try it again
   */
  private int textToContentBuffer(String s) {
    int error = 0, length = 0;
    try {
      length = contentBuffer.length();
      contentBuffer.append(s);
    } catch (OutOfMemoryError e) {
      // On an OutOfMemoryError the partly grown buffer is cut back to its old length and parked in
      // contentVector. Appending starts again in a fresh buffer, and 5 reports the split.
      if (contentVector == null) contentVector = new Vector();
      // cut off the partly appended chars
      contentBuffer.setLength(length);
      contentVector.addElement(contentBuffer);
      contentBuffer = new StringBuilder();
      contentBuffer.append(s);
      error = 5;
    } catch (Exception e) {
      error = 11;
    }
    return error;
  }
  
  /**
   * put the string <code>s</code> into the content of the control, if this doesn't work try it again (with cutted
   * content)
   */
  private int textToContent(String s) {
    int error = 0, length = 0;
    try {
      length = content.length();
      // On an OutOfMemoryError the content is cut back to its length before the append, and 5 is
      // returned.
      content += s;
    } catch (OutOfMemoryError e) {
      content = content.substring(0, length);
      error = 5;
    } catch (Exception e) {
      error = 11;
    }
    return error;
  }
  
  /**
   * Write a string to multiline text-area
   */
  private int textToTextArea(JTextComponent jtc, String s) {
    int error = 0;
    try {
      // 5 means the text area ran out of memory; callers show a message and fall back.
      jtc.setText(s);
    } catch (OutOfMemoryError e) {
      error = 5;
    } catch (Exception e) {
      error = 11;
    }
    return error;
  }
  
  /**
   * Write a string to a single-line edittext field
   */
  private void textToTextField(JTextComponent jtc, String s) {
    jtc.setText(s);
  }
  
  /**
   * Clear the peer
   */
  private void clearText() {
    try {
      PIEJTextComponent jtc = (PIEJTextComponent) peer;
      // A single-line field only resets its undo history. A multi-line area gets a new undo
      // manager and document, and is relaid out.
      if (!multiline) {
        jtc.resetUndoManager();
        renewDocument(multiline);
      }
      else {
        jtc.removeUndoManager();
        jtc.addUndoManager();
        renewDocument(multiline);
        peer.invalidate();
        peer.validate();
      }
    } catch (Exception e) {
    }
  }
  
  /**
   * Renew the own document
   */
  private void renewDocument(boolean change) {
    try {
      JTextComponent tc = (JTextComponent) peer;
      EPlainDocument epld = (EPlainDocument) tc.getDocument();
      // The old document is emptied before any swap, so its text does not linger.
      if (epld.getLength() > 0) epld.remove(0, epld.getLength());
      // With change set, the document is replaced and the listener moved to the new one. The old
      // document's back reference is cleared.
      if (change) {
        epld.removeDocumentListener(this);
        epld.ectrl = null;
        tc.setDocument(new EPlainDocument(this));
        tc.getDocument().addDocumentListener(this);
      }
    } catch (Exception e) {
    }
  }
  
  /**
   * Initialize the contentBuffer
   */
  private void initContentBuffer() {
    if (contentBuffer == null) contentBuffer = new StringBuilder();
    else {
      contentBuffer.setLength(0);
      // Also lets go of the capacity the old buffer held.
      contentBuffer.ensureCapacity(0);
    }
    if (contentVector != null) {
      contentVector.clear();
      contentVector = null;
    }
  }
  
  /**
   * write the contentBuffer to the content of the control
   *
   * @param appendTo
   *        <code>true</code>, if the content should be appended directly
   */
  private int contentBufferToContent(boolean appendTo) {
    // Merges print-mode output into content. Set-aside buffers go first, then the active buffer.
    // The first failure stops the merge.
    int cx, cy, error = 0;
    try {
      if (contentVector == null) {
        if (appendTo) content += contentBuffer.toString();
        else
                      error = setIns(contentBuffer.toString());
      }
      else {
        int max = contentVector.size();
        if (appendTo) {
          for (int x = 0; x < max; x++) {
            error = textToContent(contentVector.get(x).toString());
            if (error != 0) break;
          }
          if (error == 0) // cat the rest to content
          {
                          error = textToContent(contentBuffer.toString());
                        }
        }
        else {
          cx = this.cx;
          cy = this.cy;
          for (int x = 0; x < max; x++) {
            error = setIns(contentVector.get(x).toString(), cx, cy);
            if (error != 0) break;
            cx = 0;
            cy++;
          }
          if (error == 0) {
            error = setIns(contentBuffer.toString(), cx, cy);
          }
        }
        contentVector.clear();
        contentVector.trimToSize();
      }
      // The buffer is emptied and its storage released after merging, even when an error occurred.
      contentBuffer.setLength(0);
      contentBuffer.ensureCapacity(0);
    } catch (OutOfMemoryError e) {
      error = 5;
    } catch (Exception e) {
      error = 11;
    }
    return error;
  }
  
  /**
   * {@inheritDoc AbstractControl} Recalculation of the size of the caret in overwrite mode
   */
  protected void resizeFont(int oldSize, int newSize, boolean updateUI) {
    super.resizeFont(oldSize, newSize, updateUI);
    // An overwrite caret is sized from the font, so it is redrawn after a font size change.
    if (peer.hasFocus()) {
      Caret cc = ((JTextComponent) peer).getCaret();
      if (cc instanceof POverwriteCaret) ((POverwriteCaret) cc).repaintCaret();
    }
  }
}
