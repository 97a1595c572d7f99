/*
 * A spinner over a list of values whose stock editor is replaced by a formatted text field that
 * completes typed prefixes against the list, with up and down steps wrapping at the ends. The
 * constructor installs a list model holding one empty string, so setModel calls createEditor,
 * which builds PSpinnerEditor; that editor swaps in a PSpinnerField driven by PListFormatter,
 * whose Filter does the completion. The constructor then caches that field and walks the component
 * tree for the first two buttons, so setEditable can toggle them with the field. Most text, caret,
 * colour, focus and undo calls are forwarded to the cached field.
 */
package com.caldadex.services.jdlg.controls;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.ParseException;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerListModel;
import javax.swing.SpinnerModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

import perform.PComponentUtils;
import perform.PImageUtils;
import perform.PTextUtils;
import perform.PerformUtilities;
import perform.datatransfer.PTransferUtils;
import perform.text.POverwriteCaret;
import perform.undo.PUndoManager;

/**
 * Registers itself as mouse and key listener on the field in the constructor, but its own listener
 * methods are empty.
 */
class PJSpinner extends JSpinner implements PIJPeer, MouseListener, KeyListener {
  /**
   * List model whose next and previous values wrap around instead of returning null at the ends.
   */
  class PSpinnerListModel extends SpinnerListModel {
    public PSpinnerListModel() {
      super();
    }

    /**
     * Widens the inherited protected method to public so code holding the model can notify its
     * listeners.
     */
    public void fireStateChanged() {
      super.fireStateChanged();
    }

    /**
     * The superclass returns null when the current value is the last element; the first element is
     * used instead, so with ["a","b","c"] stepping up from "c" gives "a".
     */
    public Object getNextValue() {
      Object value = super.getNextValue();
      if (value == null) {
        value = getList().get(0);
      }
      return value;
    }

    /**
     * Mirror of getNextValue: with ["a","b","c"] stepping down from "a" gives "c".
     */
    public Object getPreviousValue() {
      Object value = super.getPreviousValue();
      if (value == null) {
        List list = getList();
        value = list.get(list.size() - 1);
      }
      return value;
    }
  }

  /**
   * Keeps ListEditor's layout and listener wiring but replaces its text field, so getTextField
   * (component 0) returns a PSpinnerField.
   */
  class PSpinnerEditor extends ListEditor {
    public PSpinnerEditor(JSpinner spinner) {
      super(spinner);
      // The stock field is detached from this editor before removal so it no longer reports value
      // changes to the spinner.
      JFormattedTextField ftf = (JFormattedTextField)getComponent(0);
      // remove the old listener 
      ftf.removePropertyChangeListener(this);
      JFormattedTextField fmttf = new PSpinnerField();
      fmttf.setName("Spinner.formattedTextField");
      fmttf.setValue(spinner.getValue());
      // The editor listens to the new field's value property so committed values are pushed to the
      // spinner model.
      fmttf.addPropertyChangeListener(this);
      fmttf.setInheritsPopupMenu(true);
      // Every formatter the factory hands out is a PListFormatter, whose document filter does the
      // autocompletion.
      fmttf.setFormatterFactory(new DefaultFormatterFactory(
        new PListFormatter()));
      String toolTipText = spinner.getToolTipText();
      if (toolTipText != null) {
        fmttf.setToolTipText(toolTipText);
      }
      // Shares the stock field's action map so its key-bound actions keep working on the
      // replacement.
      fmttf.setActionMap(ftf.getActionMap());
      remove(ftf);
      add(fmttf);
    }

    protected void finalize() throws Throwable {
      super.finalize();
    }
  }

  /**
   * A formatter that searches the list of possible values
   * until it finds a match then returns it. Only works
   * when the user input results in a prefix match.
   */
  private class PListFormatter extends JFormattedTextField.AbstractFormatter {
    /** Listens for changes to the text and tries to find a matching
     * value. If a match is found, inserts the remainder of the
     * matched value into the text. Does not modify the contents
     * if a match is not found and just behaves like a normal text field. */
    private class Filter extends DocumentFilter {
      /**
       * Example: list ["apple","apricot","banana"] with value "apple"; typing "r" after "ap" gives
       * prefix "apr", which matches "apricot", so the text becomes "apricot" and "icot" is
       * selected. Typing again replaces that selection, which still ends at the document end, so
       * completion continues.
       */
      public void replace(FilterBypass filterBypass, int offset,
        int length, String string, AttributeSet attr)
        throws BadLocationException {
        Document doc = filterBypass.getDocument();
        // only complete when the edit reaches the end of the text
        if (string != null && string.length() > 0
          && offset + length == doc.getLength()) {
          String begin = doc.getText(0, offset);
          Object value = findNextMatch((PSpinnerListModel)getModel(),
            begin + string);
          String end = (value != null) ? value.toString() : null;
          if (end != null) {
            // Replace everything with the matched value
            filterBypass.remove(0, offset + length);
            filterBypass.insertString(0, end, null);
            // Select the completed remainder
            getFormattedTextField().select(offset + string.length(),
              end.length());
            return;
          }
        }


        // Empty input, an edit before the end of the text, or no match falls back to a plain
        // replace.
        super.replace(filterBypass, offset, length, string, attr);
      }

      public void insertString(FilterBypass filterBypass, int offset,
        String string, AttributeSet attr)
        throws BadLocationException {
        // Routes inserts through replace with zero length so typing and pasting both complete.
        replace(filterBypass, offset, 0, string, attr);
      }

      /** Returns the first item, starting at the current value, that has a
       * prefix equal to the given string, or null if there is none. */
      public Object findNextMatch(PSpinnerListModel model, String prefix) {
        try {
          List data = model.getList();

          int size = data.size();

          if (size == 0) {
            return null;
          }

          // The search starts at the current value and visits each element once; with size 3 and
          // current index 1 it checks 1, 2, 0 and stops. A current value not in the list gives
          // index -1, get throws, and the catch returns null.
          int index = data.indexOf(model.getValue());
          int origin = index;

          do {
            Object current = data.get(index);
            String currentString = current.toString();

            // Matching is case-sensitive and takes the first hit in cyclic order.
            if (currentString != null && currentString.startsWith(prefix)) {
              return current;
            }

            // Modular index increment
            index = (index + 1) % size;
          }
          while (index != origin);
        }
        catch (Exception e) {}

        return null;
      }
    } // class Filter

    /**
     * Created lazily on first request and reused afterwards.
     */
    private DocumentFilter filter;

    /** Returns a string representation of the value parameter.
     * @param value must come from the model used by the
     * formatted text field. */
    public String valueToString(Object value)
      throws ParseException {
      if (value == null) {
        return "";
      }
      return value.toString();
    }

    /** Returns the text unchanged as the value. */
    public Object stringToValue(String string)
      throws ParseException {
      // No lookup against the list happens here; the typed text itself becomes the value.
      return string;
    }

    /** Gets the document filter used to implement autocompletion. */
    protected DocumentFilter getDocumentFilter() {
      if (filter == null) {
        filter = new Filter();
      }

      return filter;
    }
  } // class PListFormater

  /**
   * Read from the editor after setModel, so it is the PSpinnerField that most forwarding methods
   * use.
   */
  private JTextField field = null;
  /**
   * The first and second JButtons met in a depth-first walk of the spinner; either stays null if
   * fewer buttons exist.
   */
  private JButton upButton = null;
  private JButton downButton = null;

  public PJSpinner() {
    super();

    // SpinnerListModel rejects an empty list, so one empty string gives a valid model and a blank
    // starting text.
    SpinnerListModel model = new PSpinnerListModel();
    Vector monthArray = new Vector();
    monthArray.addElement("");
    model.setList(monthArray);

    // Because the model is a PSpinnerListModel, this replaces the editor with a PSpinnerEditor.
    setModel(model);

    field = ((DefaultEditor)getEditor()).getTextField();
    field.addMouseListener(this);
    field.addKeyListener(this);

    // Set copy&paste for DnD in text fields
		PTransferUtils.setTextTransferHandler(field);

    // Find up and down buttons so that setEditable() can enable/disable them
    findComponents(this);
  }

  /**
   * Patch for JSpinner inner JComponents to access PJSpinner keyListeners and mouseListeners
   * via JSpinner (and not via JSpinner.getSpinnerField())
   */
  public void addKeyListener(KeyListener l) {
    // PSpinText listeners go to the inner field; any other listener is attached to the spinner
    // itself. The same routing applies to mouse and focus listeners below.
    if (l instanceof PSpinText) {
      field.addKeyListener(l);
    } 
    else {
      super.addKeyListener(l);
    }
  }

  public void removeKeyListener(KeyListener l) {
    if (l instanceof PSpinText) {
      field.removeKeyListener(l);
    }
    else {
      super.removeKeyListener(l);
    }
  }

  public void addMouseListener(MouseListener l) {
    if (l instanceof PSpinText) {
      field.addMouseListener(l);
    } 
    else {
      super.addMouseListener(l);
    }
  }

  public void removeMouseListener(MouseListener l) {
    if (l instanceof PSpinText) {
      field.removeMouseListener(l);
    }
    else {
      super.removeMouseListener(l);
    }
  }

  /**
   * JTextField's DocumentChanged Listeners
   */
  public void addDocumentListener(DocumentListener documentListener) {
    // Attaches to the field's current document; a document installed later with setDocument does
    // not receive listeners added earlier.
    field.getDocument().addDocumentListener(documentListener);
  }

  public void removeDocumentListener(DocumentListener documentListener) {
    field.getDocument().removeDocumentListener(documentListener);
  }

  /**
   * JTextField's FocusChanged Listeners
   */
  public void addFocusListener(FocusListener l) {
    if (l instanceof PSpinText) {
      field.addFocusListener(l);
    } else {
      super.addFocusListener(l);
    }
  }

  public void removeFocusListener(FocusListener l) {
    if (l instanceof PSpinText) {
      field.removeFocusListener(l);
    } else {
      super.removeFocusListener(l);
    }
  }

  /**
   * JSpinner's own constructor calls this with its default number model, which takes the
   * superclass path.
   */
  protected JComponent createEditor(SpinnerModel model) {
    // Basicly allows to modify editor
    if (model instanceof PSpinnerListModel) {
      return new PSpinnerEditor(this);
    }

    return super.createEditor(model);
  }

  public void setDocument(Document doc) {
    getSpinnerField().setDocument(doc);
  }

  public void setText(String text) {
    getSpinnerField().setText(text);
  }

  public String getText() {
    return getSpinnerField().getText();
  }

  public void setCaretPosition(int dot) {
    try {
      // An invalid position makes setCaretPosition throw; it is swallowed and the caret stays put.
      getSpinnerField().setCaretPosition(dot);
    }
    catch (Exception ex) {
      // nothing to do
    }
  }

  public int getCaretPosition() {
    return getSpinnerField().getCaretPosition();
  }

  public void requestFocus() {
    // Focus is sent to the text field rather than the spinner container.
    PComponentUtils.requestFocus(getSpinnerField());
  }

  public boolean requestFocusInWindow() {
    return PComponentUtils.requestFocus(getSpinnerField());
  }

  /**
   * Also enables or disables the two buttons found at construction, so a read-only spinner cannot
   * be stepped.
   */
  public void setEditable(boolean state) {
    getSpinnerField().setEditable(state);
    if (upButton != null) {
      upButton.setEnabled(state);
    }

    if (downButton != null) {
      downButton.setEnabled(state);
    }

  }

  public boolean isEditable() {
    return getSpinnerField().isEditable();
  }

  public JTextField getSpinnerField() {
    if (field != null) {
      return field;
    }

    // Fallback for when the cached field is still null, as during construction; with no editor yet
    // this throws NullPointerException.
    return ((DefaultEditor)getEditor()).getTextField();
  }

  public void setForeground(Color fgColor) {
    try {
      // Called before an editor exists during construction, so getSpinnerField can throw; the
      // spinner's own foreground is still set.
      getSpinnerField().setForeground(fgColor);
    }
    catch (NullPointerException ex) {
      // nothing to do
    }

    super.setForeground(fgColor);
  }

  public void setBgColor(Color bgc) {
    ((PSpinnerField)getSpinnerField()).setBgColor(bgc);
  }

  public Color getBgColor() {
    return ((PSpinnerField)getSpinnerField()).getBgColor();
  }

  public void setFieldBgColor(Color bgc) {
    ((PSpinnerField)getSpinnerField()).setBgColor(bgc);
  }

  public void selectAll() {
    selectAll(1);
  }

  /**
   * spec 1 selects all normally; any other value puts the dot at the end and then moves it to 0,
   * so for "abc" the mark is 3, the dot 0, and the caret sits at the start. Errors, such as a
   * missing editor, are ignored.
   */
  public void selectAll(int spec) {
    if (spec == 1) {
      getSpinnerField().selectAll();
      return;
    }

    // try/catch - prevent NullPointerException
    try {
      JTextField tf = getSpinnerField();
      int textLength = tf.getText().length();
      tf.setCaretPosition(textLength);
      tf.moveCaretPosition(0);
    }
    catch (Throwable t) {
      // nothing to do
    }
  }

  public void setMustField(boolean m, Image image) {
    ((PSpinnerField)getSpinnerField()).setMustField(m, image);
  }

  public boolean getMustField() {
    return ((PSpinnerField)getSpinnerField()).getMustField();
  }

  public void mousePressed(MouseEvent event) {}
  public void mouseReleased(MouseEvent event) {}
  public void mouseClicked(MouseEvent event) {}
  public void mouseEntered(MouseEvent event) {}
  public void mouseExited(MouseEvent event) {}

  public void keyPressed(KeyEvent event) {}
  public void keyTyped(KeyEvent event) {}
  public void keyReleased(KeyEvent event) {}

  /**
   * Pre-order depth-first walk; which button becomes up or down depends only on tree order.
   * Recursion continues after both are found but assigns nothing more.
   */
  private void findComponents(Component parent) {
    if (parent instanceof JButton) {
      if (upButton == null) {
        upButton = (JButton)parent;
      }
      else if (downButton == null) {
        downButton = (JButton)parent;
      }
    }

    if (parent instanceof Container) {
      int n = ((Container)parent).getComponentCount();
      if (n > 0) {
        for (int i = 0;
          i < n;
          i++) {
          findComponents(((Container)parent).getComponent(i));
        }
      }
    }
  }

	public void addUndoManager() {	
  	((PSpinnerField)getSpinnerField()).addUndoManager();
  }
	  
	public void removeUndoManager() {
  	((PSpinnerField)getSpinnerField()).removeUndoManager();
  }
	  
  protected void finalize() throws Throwable {
    removeMouseListener(this);
    field.removeKeyListener(this);
    field = null;
  }

  /* PSpinnerField
  */
  class PSpinnerField extends JFormattedTextField implements FocusListener, PIEJTextComponent, PUndoManager.UndoableTextComponent {
    /**
     * The colour set through setBgColor; setBackground accepts only a colour equal to it.
     */
    protected Color bgc = null;
    /**
     * Set by a key press in this field and cleared on every focus change; typed and released
     * events arriving without one are consumed, so a key pressed in another component is not
     * handled here.
     */
    protected boolean keyWasPressed = false;
    /**
     * Set after a numpad 2 press so the down-arrow event that follows it can be ignored.
     */
    protected boolean isNumpad2 = false;
    private boolean shiftTabWasPressed = false;
    /**
     * Insert caret is the field's original caret; PTextUtils switches between the two according to
     * overwrite mode.
     */
    protected Caret insertCaret = null,
      overwriteCaret = null;
    protected boolean mustField = false;
    private Image mustIcon = null;
    private PUndoManager undoManager = null;

    public void focusGained(FocusEvent e) {
      keyWasPressed = false;
      shiftTabWasPressed = false;
      if (PTextUtils.selectMode == true) {
        selectAll();
      }
			// Starts a fresh undo history each time the field gains focus, if an undo manager
			// exists.
			resetUndoManager();      
    }

    public void focusLost(FocusEvent e) {
      keyWasPressed = false;
      shiftTabWasPressed = false;
    }

    public void setBgColor(Color bgc) {
      this.bgc = bgc;
      setBackground(bgc);
    }

    public Color getBgColor() {
      return bgc;
    }

    /**
     * Example: with white stored through setBgColor, setBackground(red) is ignored and
     * setBackground(null) restores white. If nothing is stored yet, the look-and-feel text field
     * background is stored first.
     */
    public void setBackground(Color bgc) {
      if (bgc != null) {
        if (this.bgc == null) {
          this.bgc = PerformUtilities.getUIColor("TextField.background");
        }
        if (bgc.equals(this.bgc)) {
          super.setBackground(bgc);
        }
      }
      else {
        super.setBackground(this.bgc);
      }
    }

    public void processFocusEvent(FocusEvent event) {
      super.processFocusEvent(event);

      // on focus gain, switch to the caret matching the current insert/overwrite mode
      if (event.getID() == FocusEvent.FOCUS_GAINED) {
        PTextUtils.checkAndChangeCaret(this);
      } // end of if ()
    }

    public Caret getInsertCaret() {
      return insertCaret;
    }

    public Caret getOverwriteCaret() {
      return overwriteCaret;
    }

    public PSpinnerField() {
      super();

      // PERSIST keeps the edited text on focus loss without committing or reverting it.
      setFocusLostBehavior(JFormattedTextField.PERSIST);

      addFocusListener(this);
      // The default caret is captured before any caret is replaced so it can serve as the insert
      // caret.
      insertCaret = getCaret();
      overwriteCaret = new POverwriteCaret();

      super.setCaret((PTextUtils.overwriteMode) ? overwriteCaret : insertCaret);

      // With traversal keys disabled, Tab and Shift-Tab reach processKeyEvent as ordinary key
      // events.
      setFocusTraversalKeysEnabled(false);
    }

    public void processMouseEvent(MouseEvent event) {
      // Right-button events other than press and release, such as clicks, are consumed; presses
      // and releases still pass.
      if (SwingUtilities.isRightMouseButton(event) && event.getID() != MouseEvent.MOUSE_RELEASED 
        && event.getID() != MouseEvent.MOUSE_PRESSED) {
        event.consume();
        return;
      }

      super.processMouseEvent(event);
    }

    /**
     * Order matters: press tracking, then the system popup, then the numpad filter, then insert
     * handling, and the default handling last.
     */
    public void processKeyEvent(KeyEvent event) {
      // find out if forwarding of KeyEvent was the result of keyPress or not
      if (event.getID() == KeyEvent.KEY_PRESSED) {
        keyWasPressed = true;
        // mark shift-tab
        if ((event.getKeyChar() == (char)KeyEvent.VK_TAB) && (event.getModifiers() == KeyEvent.SHIFT_MASK)) {
          shiftTabWasPressed = true;
        }
      } // end of if ()

      if (event.getID() == KeyEvent.KEY_TYPED && !keyWasPressed) {
        event.consume();
        return;
      } // end of if ()

      if (event.getID() == KeyEvent.KEY_RELEASED) {
        if (!keyWasPressed) {
          event.consume();
          return;
        }
        else {
          if ((event.getKeyChar() == (char)KeyEvent.VK_TAB) && shiftTabWasPressed) {
            shiftTabWasPressed = false;
          } // end of if ()
        } // end of if ()
      } // end of if ()

      // let the system popup menu handle its keys
      if (PerformUtilities.SystemPopupMenu.handleKeyEvent(event)) {
        return;
      }

      // Numpad-specific bug: ignore the down key reported after numpad 2
      if (PTextUtils.isNumpadBug) {
        // After a numpad 2 event, down-arrow events are dropped and the flag is cleared on the
        // down release; any other key code clears it.
        switch (event.getKeyCode()) {
          case KeyEvent.VK_DOWN:
            if (isNumpad2) {
              if (event.getID() == KeyEvent.KEY_RELEASED) {
                isNumpad2 = false; // reset key-status
              } // end of if ()
              return;
            }
            break;
          case KeyEvent.VK_NUMPAD2:
            // key-status
            isNumpad2 = true; // in the case this key was used
            break;
          default:
            isNumpad2 = false; // reset key-status
        };
      }

      // in the case of keyPressed()
      // take care of insert mode
      if (event.getID() == KeyEvent.KEY_PRESSED && isEditable()) {
				// Only presses in an editable field pass through insert or overwrite handling and
				// key remapping before default processing.
				PTextUtils.insertMode(this, event);
     		PTextUtils.registerKeysForRemapping(event);
      } // end of if ()

      super.processKeyEvent(event);
    }

    /**
     * Turning the flag off flushes and forgets the image; turning it on with a null image draws
     * nothing.
     */
    public void setMustField(boolean m, Image image) {
      mustField = m;
      if (mustField == true) {
        mustIcon = image;
      }
      else {
        if (mustIcon != null) {
          mustIcon.flush();
          mustIcon = null;
        }
      }
      repaint();
    }

    public boolean getMustField() {
      return mustField;
    }

    protected void paintComponent(Graphics g) {
      super.paintComponent(g);

      // The icon is drawn only while the flag is on, an image is set and the text is empty.
      if (mustField) {
        String text = getText();
        if (mustIcon != null && (text == null || text.length() == 0)) {
          int imageWidth = mustIcon.getWidth(this);
          int imageHeight = mustIcon.getHeight(this);
          Insets is = getInsets();
          int maxWidth = getWidth() - is.left - is.right;
          int maxHeight = getHeight() - is.top - is.bottom;
          // An icon larger than the area inside the insets is scaled by PImageUtils to fit; a
          // smaller one keeps its size.
          if (imageWidth > maxWidth || imageHeight > maxHeight) {
            Dimension newSize = PImageUtils.getScalingSize(imageWidth, imageHeight, maxWidth, maxHeight, true);
            imageWidth = newSize.width;
            imageHeight = newSize.height;
          }

          int imageX = is.left;
          // Left-aligned and vertically centred: with top inset 2, inner height 20 and icon height
          // 12, y = 2 + 4 = 6.
          int imageY = is.top + (maxHeight - imageHeight) / 2;

          g.drawImage(mustIcon, imageX, imageY, imageWidth, imageHeight, this);
        }
      }
    }

		public void undo() {
			// Before addUndoManager the manager is null, so undo and redo do nothing.
			try {
				undoManager.undo();
			} catch (Exception e) {
				// no operation when an error arises
			}
		}
		  
		public void redo() {
			try {
				undoManager.redo();
			} catch (Exception e) {
				// no operation when an error arises
			}	
		}
	  
		public void addUndoManager() {
			undoManager = new PUndoManager(this);
		}
	  
		public void removeUndoManager() {
			// Clears the history and drops the manager; calling it again does nothing.
			try {
				if (undoManager != null) {
					undoManager.clearUndoManager();
					undoManager = null;
				}
			} catch (Throwable t) {}	
		}
	  
		public void resetUndoManager() {
			if (undoManager != null) {
				undoManager.resetUndoManager();
			}
		}
	  
    protected void finalize() throws Throwable {
      // Restores a default caret, detaches the focus listener, flushes the icon and clears the
      // undo manager.
      super.setCaret(new DefaultCaret());
      removeFocusListener(this);
      bgc = null;
      insertCaret = null;
      overwriteCaret = null;

      if (mustIcon != null) {
        mustIcon.flush();
        mustIcon = null;
      }

      this.removeUndoManager();
    }
  }
}
