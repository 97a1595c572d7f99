/*
 * Builds a combo box around a custom text field editor and takes over the popup. The constructor
 * swaps in the PComboField editor, walks the accessible and component trees to find the UI's
 * popup, list, scroll pane and arrow button, strips the listeners on the button and the combo box,
 * and registers this object as mouse and key listener instead. Opening is sent to action listeners
 * as the command "OpenPopup", closing goes through the UI, and showComboPopup sizes the popup with
 * computePopupBounds. The standard JComboBox popup methods are emptied. A search stores a term
 * with setSearchString and then runs search, which scans the list with wrap-around.
 */
package com.caldadex.services.jdlg.controls;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.ButtonModel;
import javax.swing.ComboBoxEditor;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Document;

import perform.PImageUtils;
import perform.POptionPane;
import perform.PTextUtils;
import perform.PerformUtilities;
import perform.datatransfer.PTransferUtils;
import perform.text.POverwriteCaret;
import perform.undo.PUndoManager;

/**
 * Extension of a JComboBox
 */
class EJComboBox extends JComboBox implements PIJPeer, MouseListener,
        KeyListener, POptionPane.SearchComponent {

    /*
     * Constructs the combo box with its own editor field and takes over
     * the handling of the popup.
     */
    public EJComboBox() {
        // Takes the border off the look and feel's default editor component and hands it to the
        // new editor, so the replacement field gets the same frame; if anything here throws,
        // border stays null and the new field has no border.
        Border border = null;
        // remove editor border
        try {
            JComponent editorComponent = (JComponent) getEditor().getEditorComponent();
            border = editorComponent.getBorder();
            editorComponent.setBorder(null);
        } catch (Exception e) {
        }

        // just set my own editor
        PComboBoxEditor editor = new PComboBoxEditor(border);
        // field has to be set before the later steps, because getComboField, the listener routing
        // and the color setters all read it.
        field = editor.getEditorField();
        setEditor(editor);

        // we are always editable
        isEditable = true;

        // Look for the popup, the button and the list
        findAccessibleComponents(this);
        // The popup and the list are not container children of the combo box, so they are reached
        // through its accessible tree; the arrow button is found in the ordinary component tree.
        // The rest of the constructor uses popup, list and scroller without null checks, so all
        // three must have been found.
        findComponents(this);

        // LOOKANDFEEL
        if (PerformUtilities.lookAndFeel.equals("NimROD")) {
            // For this one look and feel the popup's subtree is refreshed with the current UI
            // defaults once the search has found it.
            SwingUtilities.updateComponentTreeUI(popup);
        }
        // Clearing the button's mouse, key and action listeners leaves this object's mousePressed
        // as the only handler of presses on the arrow.
        if (button != null) {
            // remove all listeners on the button
            removeAllButtonListeners(button);
            button.addMouseListener(this);
        }

        // remove all listeners on the combo frame
        removeAllComboBoxListeners();
        // insert own listeners
        addMouseListener(this);
        // Adds the Ctrl+PageDown and Ctrl+PageUp bindings; the key listener goes on the field
        // because typed keys arrive there, not on the combo box.
        installKeyboardActions();
        field.addKeyListener(this);
        // A GridLayout with one child makes the scroll pane fill whatever preferred size
        // showComboPopup gives the popup.
        popup.setLayout(new GridLayout());

        list.addMouseListener(this);
        // The list starts in the field's colors unless the global combo list colors in
        // PerformUtilities are set.
        list.setBackground(getListBgColor(field.getBackground()));
        list.setForeground(getListFgColor(field.getForeground()));

        // replace the horizontal scroll bar
        scroller.setHorizontalScrollBar(new JScrollBar(JScrollBar.HORIZONTAL));
        // A horizontal bar shown only as needed lets entries wider than the popup be scrolled; its
        // preferred height also enters computePopupBounds.
        scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // set drop target
        PTransferUtils.setTextTransferHandler(field);
        // without the next 4 lines, tab and shift_tab do not work on comboboxes
        this.setFocusTraversalKeysEnabled(false);
        // While focus traversal keys are enabled, the focus manager consumes Tab and Shift+Tab
        // before key listeners and processKeyEvent see them, so each of the four components has to
        // let them through.
        field.setFocusTraversalKeysEnabled(false);
        popup.setFocusTraversalKeysEnabled(false);
        list.setFocusTraversalKeysEnabled(false);
    }    // constructor  
    /**
     * The editor's text field; text, caret, color, must-field and undo calls reach it through
     * getComboField.
     */
    private JTextField field = null;
    /**
     * First JButton found by findComponents; may stay null, which the constructor checks before
     * using it.
     */
    private JButton button = null;
    /**
     * The UI's popup menu; showComboPopup sizes it and shows it directly with show.
     */
    private JPopupMenu popup = null;
    /**
     * Scroll pane inside the popup; its scroll bars, their borders and its column header all enter
     * the popup size computation.
     */
    private JScrollPane scroller = null;
    /**
     * The list of items; search reads its model and selection, and mouseClicked turns clicks on it
     * into a PopupChoice action.
     */
    private JList list = null;
    // search
    protected String searchString = null;
    /**
     * Set by setSearchString; when false, the term and each list entry are lower-cased before they
     * are compared.
     */
    protected boolean searchCaseSensitive = false;
    // type of search mode: 0 -> contains, 1 -> begins with, 2 -> ends with
    private int searchMode = 0;
    // set while the search dialog is shown, so the search does not reset the popup status.
    // isSearchDialog() reads and resets it.
    protected boolean searchDialog = false;

    // no influence
    @Override
    public void configureEditor(ComboBoxEditor editor, Object anObject) {
    }

    // list events actionPerformed
    @Override
    public void actionPerformed(ActionEvent e) {
        // Commits the current selection to the model again and closes the popup through the UI
        // delegate, because the overridden setPopupVisible below does nothing.
        this.getModel().setSelectedItem(getSelectedItem());
        this.getUI().setPopupVisible(this, false);
    }

    // add listener either to field or combobox
    @Override
    public void addKeyListener(KeyListener l) {
        // EPopText listeners get key events from the inner field, where typing happens; every
        // other listener stays on the combo box.
        if (l instanceof EPopText) {
            field.addKeyListener(l);
        } else {
            super.addKeyListener(l);
        }
    }

    // remove listeners either from field or combobox
    @Override
    public void removeKeyListener(KeyListener l) {
        // Mirrors addKeyListener, so an EPopText listener is looked up on the field where it was
        // added.
        if (l instanceof EPopText) {
            field.removeKeyListener(l);
        } else {
            super.removeKeyListener(l);
        }
    }

    // add listener either to field or combobox 
    @Override
    public void addMouseListener(MouseListener l) {
        if (l instanceof EPopText) {
            // An EPopText mouse listener goes on both the field and the list, so it sees clicks on
            // the text and on popup entries.
            field.addMouseListener(l);
            list.addMouseListener(l);
        } else {
            super.addMouseListener(l);
        }
    }

    // remove listeners either from field or combobox
    @Override
    public void removeMouseListener(MouseListener l) {
        if (l instanceof EPopText) {
            // Mirrors addMouseListener and removes from both the field and the list.
            field.removeMouseListener(l);
            list.removeMouseListener(l);
        } else {
            super.removeMouseListener(l);
        }
    }

    // add listeners either to popup or combobox
    @Override
    public void addPopupMenuListener(PopupMenuListener l) {
        if (l instanceof EPopText) {
            // EPopText listeners are attached to the popup menu found in the UI, so they get its
            // show and hide events directly.
            popup.addPopupMenuListener(l);
        } else {
            super.addPopupMenuListener(l);
        }
    }

    // remove listeners either from popup or combobox
    @Override
    public void removePopupMenuListener(PopupMenuListener l) {
        if (l instanceof EPopText) {
            popup.removePopupMenuListener(l);
        } else {
            super.removePopupMenuListener(l);
        }
    }

    public void addDocumentListener(DocumentListener listener) {
        // Registers on the field's current document; a document later installed with setDocument
        // does not carry listeners added before.
        field.getDocument().addDocumentListener(listener);
    }

    public void removeDocumentListener(DocumentListener listener) {
        field.getDocument().removeDocumentListener(listener);
    }

    // add listener either to field or combobox 
    @Override
    public void addFocusListener(FocusListener l) {
        if (l instanceof EPopText) {
            // EPopText focus listeners follow the field's focus, not the combo box's.
            field.addFocusListener(l);
        } else {
            super.addFocusListener(l);
        }
    }

    // remove listeners either from field or combobox
    @Override
    public void removeFocusListener(FocusListener l) {
        if (l instanceof EPopText) {
            field.removeFocusListener(l);
        } else {
            super.removeFocusListener(l);
        }
    }
    // eof event

    public void removeComboBoxListener() {
        // this instance is registered as MouseListener and KeyListener, so remove
        removeMouseListener(this);
        // Undoes the constructor's registrations of this object on the combo box, the field and
        // the list; the null checks cover calls made before those components exist.
        if (field != null) {
            field.removeKeyListener(this);
        }
        if (list != null) {
            list.removeMouseListener(this);
        }
    }

    // ! ! Field ! !

    public void setDocument(Document doc) {
        getComboField().setDocument(doc);
    }

    public void setItem(String item) {
        // Writes the text through the editor only; the model's selection is not changed.
        getEditor().setItem(item);
    }

    public String getItem() {
        // The editor's item must be a String, otherwise the cast throws a ClassCastException.
        return (String) getEditor().getItem();
    }

    public void setCaretPosition(int position) {
        try {
            // A position outside 0 to the text length makes the text component throw; the
            // exception is swallowed and the caret stays where it was.
            getComboField().setCaretPosition(position);
        } catch (Exception exc) {
        }
    }

    public int getCaretPosition() {
        return getComboField().getCaretPosition();
    }

    // fires an action event with the given command, then resets the command
    public void fireAction(String command) {
        // Listeners read the command from the event, e.g. "OpenPopup" or "PopupChoice"; clearing
        // it afterwards keeps later action events fired by the base class from carrying the old
        // command.
        setActionCommand(command);
        fireActionEvent();
        setActionCommand("");
    }

    // only the field's editable state is changed
    @Override
    public void setEditable(boolean flag) {
        // Only the field turns read-only; the combo box keeps reporting itself editable. field is
        // null until the constructor assigns it.
        if (field != null) {
            field.setEditable(flag);
        }
    }

    public boolean getEditable() {
        // Answers for the field, which setEditable changes, while isEditable answers for the combo
        // box.
        return field.isEditable();
    }

    // the combo box itself is always editable
    @Override
    public boolean isEditable() {
        // Fixed at true so the editor field stays in place even when setEditable(false) makes the
        // field read-only.
        return true;
    }

    // because of the default editor
    public JTextField getComboField() {
        // Until the constructor assigns field, the current editor's component is returned instead
        // and is expected to be a JTextField.
        if (field != null) {
            return field;
        }
        JTextField f = (JTextField) getEditor().getEditorComponent();
        return f;
    }

    public void setListFont(Font font) {
        list.setFont(font);
    }

    public Font getListFont() {
        return list.getFont();
    }

    // set text color
    @Override
    public void setForeground(Color color) {
        // The catch covers calls that arrive before the field or the list exist; the combo box's
        // own foreground is set in either case.
        try {
            JTextField f = getComboField();
            f.setForeground(color);
            Color listFgColor = getListFgColor(color);
            list.setForeground(listFgColor);
        } catch (NullPointerException e) {
            //ignore
        }
        super.setForeground(color);
    }

    /**
     * Requires the field to be a PComboField; the field stores the color so its setBackground
     * filter accepts it, and the list takes the global list color if one is set.
     */
    public void setBgColor(Color color) {
        ((PComboField) getComboField()).setBgColor(color);
        Color listBgColor = getListBgColor(color);
        list.setBackground(listBgColor);
    }

    public Color getBgColor() {
        return ((PComboField) getComboField()).getBgColor();
    }

    /**
     * Like setBgColor, but the list's background is left as it is.
     */
    public void setFieldBgColor(Color color) {
        ((PComboField) getComboField()).setBgColor(color);
    }

    private Color getListBgColor(Color fieldBgColor) {
        // A non-null global list color wins over the field's color; null lets the list follow the
        // field.
        if (PerformUtilities.comboListBgColor == null) {
            return fieldBgColor;
        } else {
            return PerformUtilities.comboListBgColor;
        }
    }

    private Color getListFgColor(Color fieldFgColor) {
        if (PerformUtilities.comboListFgColor == null) {
            return fieldFgColor;
        } else {
            return PerformUtilities.comboListFgColor;
        }
    }

    // list
    public JList getComboList() {
        return list;
    }

    // scroller
    public JScrollPane getComboScroller() {
        return scroller;
    }

    // true, if the Component is directly or indirectly a child of this comboBox
    public boolean isCommonAncestorOf(Component c) {
        try {
            // The popup is shown outside the combo box's container tree, so it is checked
            // separately; an exception, for example with no popup yet, yields false.
            if (isAncestorOf(c) || popup.isAncestorOf(c) || equals(c)) {
                return true;
            }
        } catch (Exception exc) {
        }
        return false;
    }

    // select the whole field
    public void selectAll() {
        // Mode 1 ends in the text field's own selectAll.
        selectAll(1);
    }

    // mode 1 uses selectAll, any other mode selects from the end back to the start
    public void selectAll(int mode) {
        // Mode 1 leaves the caret at the end; any other mode puts the mark at the end and the
        // caret at 0, e.g. "abc" gets caret 3, then a move to 0 selects 0 to 3 with the caret at
        // the start. Failures are swallowed.
        if (mode == 1) {
            getComboField().selectAll();
        } else {
            try {
                JTextField field = getComboField();
                field.setCaretPosition(field.getText().length());
                field.moveCaretPosition(0);
            } catch (Throwable exc) {
            }
        }
    }

    /**
     * The icon is painted only while the field is empty; see PComboField.paintComponent.
     */
    public void setMustField(boolean mustField, Image mustIcon) {
        ((PComboField) getComboField()).setMustField(mustField, mustIcon);
    }

    public boolean getMustField() {
        return ((PComboField) getComboField()).getMustField();
    }

    // passes ctrl+page down / ctrl+page up on to the list
    public void installKeyboardActions() {
        // These are the maps installed by the UI, not the component's own top-level maps.
        ActionMap actionMap = SwingUtilities.getUIActionMap(this);
        InputMap condInMap = SwingUtilities.getUIInputMap(this, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // If the UI supplied no action map or no ancestor input map, no binding is added.
        if (actionMap == null || condInMap == null) {
            return;
        }
        // Under WHEN_ANCESTOR_OF_FOCUSED_COMPONENT the keystrokes trigger while focus is anywhere
        // inside the combo box, including the field; each dispatcher gets the key code, the Ctrl
        // modifier and an undefined key char.
        PKeyToListDispatcher pageRightPassThroughAction = new PKeyToListDispatcher(KeyEvent.VK_PAGE_DOWN, KeyEvent.CTRL_MASK, KeyEvent.CHAR_UNDEFINED);
        actionMap.put("pageRightPassThrough", pageRightPassThroughAction);
        condInMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, KeyEvent.CTRL_MASK), "pageRightPassThrough");
        PKeyToListDispatcher pageLeftPassThroughAction = new PKeyToListDispatcher(KeyEvent.VK_PAGE_UP, KeyEvent.CTRL_MASK, KeyEvent.CHAR_UNDEFINED);
        actionMap.put("pageLeftPassThrough", pageLeftPassThroughAction);
        condInMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, KeyEvent.CTRL_MASK), "pageLeftPassThrough");
    }

    // just free the old mapping
    public void uninstallKeyboardActions() {
        // Removes exactly the keystrokes and action names installKeyboardActions adds, so both
        // methods must use the same names.
        InputMap condInMap = SwingUtilities.getUIInputMap(this, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        if (condInMap != null) {
            condInMap.remove(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, KeyEvent.CTRL_MASK));
            condInMap.remove(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, KeyEvent.CTRL_MASK));
        }
        ActionMap map = SwingUtilities.getUIActionMap(this);
        if (map != null) {
            map.remove("pageRightPassThrough");
            map.remove("pageLeftPassThrough");
        }
    }

    // ! ! Button + Customized code ! !

    // toggles the popup on a press on the button or right of the field
    @Override
    public void mousePressed(MouseEvent e) {
        // Opening is left to the action listeners that react to "OpenPopup", while closing is done
        // here directly.
        if (e.getSource() instanceof JButton) {
            if (!isPopupVisible()) {
                fireAction("OpenPopup");
            } else {
                hideComboPopup();
            }
        } else if (e.getSource() instanceof JComboBox && e.getX() > field.getWidth()) {
            // A press on the combo box to the right of the field lands in the arrow area and is
            // treated like a press on the button.
            if (!isPopupVisible()) {
                fireAction("OpenPopup");
            } else {
                hideComboPopup();
            }
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    // only JList events are handled
    @Override
    public void mouseClicked(MouseEvent e) {
        // PopupChoice is fired before the popup closes, so listeners still see the list with the
        // clicked selection.
        if (e.getSource() instanceof JList) {
            fireAction("PopupChoice");
            hideComboPopup();
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        // Restores the rollover the removed UI listeners used to handle; it is not set while the
        // left button is held.
        if (e.getSource() instanceof JButton) {
            AbstractButton b = (AbstractButton) e.getSource();
            ButtonModel model = b.getModel();
            if (b.isRolloverEnabled()) {
                if (!SwingUtilities.isLeftMouseButton(e)) {
                    model.setRollover(true);
                }
            }
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        // Clears rollover whenever rollover is enabled, with no check on the mouse buttons.
        if (e.getSource() instanceof JButton) {
            AbstractButton b = (AbstractButton) e.getSource();
            ButtonModel model = b.getModel();
            if (b.isRolloverEnabled()) {
                model.setRollover(false);
            }
        }
    }

    // ! ! KeyBoardListener ! !

    // escape closes an open popup
    @Override
    public void keyPressed(KeyEvent e) {
        // Events come from the field, where this object is the key listener; only Escape is acted
        // on.
        int c = e.getKeyCode();
        switch (c) {
            case KeyEvent.VK_ESCAPE:
                if (isPopupVisible()) {
                    hideComboPopup();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    // ! ! ! Popup ! ! !

    // shows the popup with the computed bounds
    public void showComboPopup() {
        // Minimum, preferred and maximum size are all set to the bounds so the GridLayout gives
        // the scroll pane exactly the popup's area.
        Rectangle r = computePopupBounds();
        scroller.setMaximumSize(r.getSize());
        scroller.setPreferredSize(r.getSize());
        scroller.setMinimumSize(r.getSize());
        list.invalidate();
        // With no selection the index passed here is -1.
        list.ensureIndexIsVisible(list.getSelectedIndex());
        popup.setPreferredSize(r.getSize());
        // The bounds are relative to this combo box, which is the invoker passed to show.
        popup.show(this, r.x, r.y);
    }

    public void hideComboPopup() {
        // Goes through the UI delegate because this class's setPopupVisible is empty.
        getUI().setPopupVisible(this, false);
    }

    // the popup is only opened and closed by showComboPopup and hideComboPopup
    @Override
    public void showPopup() {
    }

    /**
     * Emptied like showPopup, so callers of the standard JComboBox popup methods neither open nor
     * close the popup.
     */
    @Override
    public void hidePopup() {
    }

    @Override
    public void setPopupVisible(boolean v) {
    }

    // ! ! Clean ComboBox ! ! !

    public void removeAllButtonListeners(JButton button) {
        // Mouse
        MouseListener[] lis = (MouseListener[]) button.getListeners(MouseListener.class);
        // getListeners returns an array, so removing entries while walking it does not shift the
        // indices still to be visited.
        for (int i = lis.length - 1; i >= 0; i--) {
            button.removeMouseListener(lis[i]);
        }
        // Key
        KeyListener[] kis = (KeyListener[]) button.getListeners(KeyListener.class);
        for (int i = kis.length - 1; i >= 0; i--) {
            button.removeKeyListener(kis[i]);
        }
        // Action
        ActionListener[] ais = (ActionListener[]) button.getListeners(ActionListener.class);
        for (int i = ais.length - 1; i >= 0; i--) {
            button.removeActionListener(ais[i]);
        }
    }

    public void removeAllComboBoxListeners() {
        // Mouse
        MouseListener[] mis = (MouseListener[]) getListeners(MouseListener.class);
        // removeMouseListener and removeKeyListener are the overrides above, so an EPopText
        // listener is taken from the field and the list rather than from the combo box.
        for (int i = mis.length - 1; i >= 0; i--) {
            removeMouseListener(mis[i]);
        }
        // Key
        KeyListener[] kis = (KeyListener[]) getListeners(KeyListener.class);
        for (int i = kis.length - 1; i >= 0; i--) {
            removeKeyListener(kis[i]);
        }
        // Action
        ActionListener[] ais = (ActionListener[]) getListeners(ActionListener.class);
        for (int i = ais.length - 1; i >= 0; i--) {
            removeActionListener(ais[i]);
        }
    }

    // ! ! ! find all interesting components ! ! !

    private void findAccessibleComponents(JComponent comp) {
        // keep the first one found of each kind
        if (popup == null && comp instanceof JPopupMenu) {
            // Each kind keeps its first match, so a nested component of the same type deeper in
            // the tree does not replace it.
            popup = (JPopupMenu) comp;
        }
        if (list == null && comp instanceof JList) {
            list = (JList) comp;
        }
        if (scroller == null && comp instanceof JScrollPane) {
            scroller = (JScrollPane) comp;
        }

        // go recursive
        int count = 0;
        try {
            // If the accessible context cannot be read, the count stays 0 and this branch is not
            // searched further.
            count = comp.getAccessibleContext().getAccessibleChildrenCount();
        } catch (Exception e) {
        }
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                // Each accessible child is cast to JComponent before the search goes into it.
                JComponent c = (JComponent) comp.getAccessibleContext().getAccessibleChild(i);
                findAccessibleComponents(c);
            }
        }
    }

    private void findComponents(Component comp) {
        // first JButton
        if (button == null && comp instanceof JButton) {
            // Only the first JButton in depth-first order is kept.
            button = (JButton) comp;
        }
        // go recursive
        if (comp instanceof Container) {
            // Non-container components end the recursion.
            int count = ((Container) comp).getComponentCount();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    findComponents(((Container) comp).getComponent(i));
                }
            }
        }
    }

    // ! ! ! Extra Popup Bounds Computation ! ! !

    // computes the popup bounds inside the outer container, relative to this combo box
    protected Rectangle computePopupBounds() {
        // All further rectangles live in this container's coordinates, or in its view's when it is
        // a viewport.
        Container prw = getOuterContainer();

        if (prw == null) {
            // Without any parent there is no area to fit into; showComboPopup then shows a
            // zero-sized popup at the combo box's origin.
            return new Rectangle(0, 0, 0, 0);
        }

        Rectangle cBds, sBds;
        if (prw instanceof JViewport) {
            // Inside a viewport only its visible part counts, and the combo box's bounds are
            // converted into the view's coordinates so both rectangles share one system.
            cBds = ((JViewport) prw).getViewRect();
            sBds = SwingUtilities.convertRectangle(this.getParent(),
                    getBounds(),
                    ((JViewport) prw).getView());
        } else {
            // Otherwise the whole container, in its own coordinates, is the allowed area.
            cBds = new Rectangle(0, 0, prw.getWidth(), prw.getHeight());
            sBds = SwingUtilities.convertRectangle(this.getParent(),
                    getBounds(),
                    prw);
        }

        // compute the biggest popup window we could hope for
        Dimension insets = getStructInsets(list);
        // The list's preferred size plus the insets of every parent up to the popup menu gives the
        // room the list content needs.
        Dimension listSize = list.getPreferredSize();
        // take borders of JList in account
        listSize.width += insets.width;
        listSize.height += insets.height;

        // on the top of the list there is a column header
        if (scroller.getColumnHeader() != null) {
            // A column header above the list adds its preferred height.
            int headerHeight = ((JComponent) scroller.getColumnHeader().getView()).getPreferredSize().height;
            listSize.height += headerHeight;
        }

        // take scroll bars in to account
        int vsbWidth = scroller.getVerticalScrollBar().getPreferredSize().width;
        // Room for both scroll bars is requested first and taken back below when the list fits in
        // one direction.
        int shsbHeight = scroller.getHorizontalScrollBar().getPreferredSize().height;
        int vBor = 0, hBor = 0;

        // borders of the scroll bars are added too
        Border vab = scroller.getVerticalScrollBar().getBorder();
        if (vab != null) {
            // true selects left plus right insets, which widen the vertical bar; false selects top
            // plus bottom for the horizontal bar.
            vBor = getScrollBarBorderInsets(scroller.getVerticalScrollBar(), vab, true);
        }
        Border hab = scroller.getHorizontalScrollBar().getBorder();
        if (hab != null) {
            hBor = getScrollBarBorderInsets(scroller.getHorizontalScrollBar(), hab, false);
        }

        Rectangle pBds = new Rectangle();
        // h is the 1 to 4 position of the chosen spot, needed by the reset methods to know which
        // edge must stay next to the combo box.
        int h = getPreferredRectangle(cBds, sBds,
                // insets and border are added
                new Dimension(listSize.width + vsbWidth + vBor,
                listSize.height + shsbHeight + hBor),
                pBds);

        // sw and sh tell how much the chosen area falls short of the full request: 0 means that
        // direction was not clipped, and a value above minus the bar's size means the list alone
        // still fits.
        int sw = (pBds.width - listSize.width) - vsbWidth - vBor;
        int sh = (pBds.height - listSize.height) - shsbHeight - hBor;

        // drop the room of a scroll bar if the list fits exactly
        if (sw > (-vsbWidth - vBor)
                && sh > (-shsbHeight - hBor)) {
            // Example: a 200x100 list with 15-pixel bars and no bar borders requests 215x115. If
            // the chosen area is 215x115, both values are 0 and the popup shrinks to 200x100. If
            // it is 215x80, sh is -35, not above -15, so both bars keep their room.
            if (sw == 0 && sh == 0) {
                resetHScrollBar(pBds, vsbWidth, h);
                resetVScrollBar(pBds, shsbHeight, h);
            } else if (sw == 0) {
                resetHScrollBar(pBds, vsbWidth, h);
            } else if (sh == 0) {
                resetVScrollBar(pBds, shsbHeight, h);
            }
        }

        // the popup is at least as wide as the combobox
        if (pBds.width < sBds.width) {
            // Example: a 150-pixel combo box with a 90-pixel list gets a 150-pixel popup.
            pBds.width = sBds.width;
        }

        if (prw instanceof JViewport) {
            // Converted back into this combo box's coordinates, which popup.show expects.
            return SwingUtilities.convertRectangle(((JViewport) prw).getView(), pBds, this);
        } else {
            return SwingUtilities.convertRectangle(prw, pBds, this);
        }
    }

    // stores the largest visible candidate in result and returns its position (1-4)
    protected int getPreferredRectangle(Rectangle base,
            Rectangle positInBase,
            Dimension toContain,
            Rectangle result) {
        // Our possible popup locations
        // At bottom left
        Rectangle temp[] = new Rectangle[4];
        // Candidates 1 and 2 sit under the combo box and 3 and 4 above it; odd ones align with its
        // left edge and even ones with its right edge.
        temp[0] = new Rectangle(positInBase.x,
                positInBase.y + positInBase.height,
                toContain.width,
                toContain.height);
        // At bottom right
        temp[1] = new Rectangle(positInBase.x + positInBase.width - toContain.width,
                positInBase.y + positInBase.height,
                toContain.width,
                toContain.height);
        // At top left
        temp[2] = new Rectangle(positInBase.x,
                positInBase.y - toContain.height,
                toContain.width,
                toContain.height);
        // At top right
        temp[3] = new Rectangle(positInBase.x + positInBase.width - toContain.width,
                positInBase.y - toContain.height,
                toContain.width,
                toContain.height);

        // Choose the largest area.
        int indx = 1;
        // Example: an 800x600 area, combo box at (100,500) sized 150x20, request 200x300. Bottom
        // left is clipped to 200x80, area 16000; bottom right also 16000; top left fits fully,
        // area 60000, so 3 is chosen; top right only ties and 3 stays.
        for (int i = 0; i < temp.length; i++) {
            Rectangle bd = base.intersection(temp[i]);
            // result starts empty, and only a strictly larger area replaces it, so ties keep the
            // earlier candidate; if no candidate has a positive area, result stays empty and 1 is
            // returned.
            if (getRecBaseSize(bd) > getRecBaseSize(result)) {
                result.setBounds(bd);
                indx = i + 1;
            }
        }
        return indx;
    }

    protected int getRecBaseSize(Rectangle temp) {
        // Area as width times height.
        return temp.width * temp.height;
    }

    // content pane of the outermost root pane container, else the parent
    private Container getOuterContainer() {
        // The loop runs to the top and overwrites cnt each time, so the outermost container wins:
        // for a panel inside an internal frame inside a frame, the frame's content pane is used.
        Container cnt = null;
        Container comp = this.getParent();
        while (comp != null) {
            if (comp instanceof RootPaneContainer) {
                cnt = ((RootPaneContainer) comp).getContentPane();

            }
            comp = comp.getParent();
        }
        if (cnt == null) {
            // Without any root pane container, the direct parent is used; it may be null.
            return this.getParent();
        } else {
            return cnt;
        }
    }

    private void resetVScrollBar(Rectangle sBds, int vsbWidth, int indx) {
        // Takes the horizontal bar's height off; for spots 3 and 4 above the combo box, y moves
        // down by the same amount so the bottom edge stays on the combo box. Example: y 200,
        // height 300, bar 15 becomes y 215, height 285.
        sBds.height = sBds.height - vsbWidth;
        int h = indx;
        if (h > 2) {
            sBds.y += vsbWidth;
        }
    }

    private void resetHScrollBar(Rectangle sBds, int vsbWidth, int indx) {
        // Takes the vertical bar's width off; for right-aligned spots 2 and 4, x moves right so
        // the right edge stays aligned. Example: x 50, width 215, bar 15 becomes x 65, width 200.
        sBds.width = sBds.width - vsbWidth;
        int h = indx;
        if (h % 2 == 0) {
            sBds.x += vsbWidth;
        }
    }

    // sums the insets of the parents up to the popup menu
    private Dimension getStructInsets(Container cnt) {

        // Starts at the list's parent and adds left plus right into w and top plus bottom into h.
        int h = 0, w = 0;

        Container c = cnt.getParent();

        while (c != null) {
            Insets in = c.getInsets();
            w = w + in.left + in.right;
            h = h + in.top + in.bottom;

            // The popup's own insets are added before the walk stops; without a popup ancestor it
            // runs to the top.
            if (c instanceof JPopupMenu) {
                break;
            }
            c = c.getParent();
        }
        return new Dimension(w, h);
    }

    // Some Borders are CompoundBorders
    private int getScrollBarBorderInsets(JScrollBar b, Border border, boolean j) {
        int deltaSize = 0;
        // just a border
        if (!(border instanceof CompoundBorder)) {
            Insets vbi = border.getBorderInsets(b);
            if (j) {
                deltaSize += vbi.left + vbi.right;
            } else {
                deltaSize += vbi.top + vbi.bottom;
            }

        // compound borders
        } else {
            Border insBor = ((CompoundBorder) border).getInsideBorder();
            Border outBor = ((CompoundBorder) border).getOutsideBorder();

            // For a compound border the inside and outside borders are measured one by one and
            // added.
            Insets vbi = insBor.getBorderInsets(b);

            if (j) {
                deltaSize += vbi.left + vbi.right;
            } else {
                deltaSize += vbi.top + vbi.bottom;
            }

            vbi = outBor.getBorderInsets(b);
            if (j) {
                deltaSize += vbi.left + vbi.right;
            } else {
                deltaSize += vbi.top + vbi.bottom;
            }
        }
        return deltaSize;
    }

    // Undo Redo
    public void addUndoManager() {
        ((PComboField) getComboField()).addUndoManager();
    }

    /**
     * Clears the history and drops the manager; nothing happens if none was added.
     */
    public void removeUndoManager() {
    	((PComboField) getComboField()).removeUndoManager();
    }

    // search in combo
    @Override
    public void setSearchString(String _searchString, boolean searchCaseSensitive) {
        // The case flag is stored even when the term is empty; an empty or null term sets
        // searchString to null and leaves searchMode as it was.
        this.searchCaseSensitive = searchCaseSensitive;
        if (_searchString == null || _searchString.length() == 0) {
            this.searchString = null;
        } else {
            // Examples: "abc*" gives mode 1 with "abc"; a lone "*" gives mode 0 with "*" itself;
            // "*abc" gives mode 2 with "abc"; "*abc*" ends with a star and gives mode 1 with
            // "*abc".
            if (_searchString.endsWith("*")) {
                if (_searchString.length() > 1) {
                    searchMode = 1;
                    this.searchString = _searchString.substring(0, _searchString.length() - 1);
                } else {
                    searchMode = 0;
                    this.searchString = _searchString;
                }
            } else if (_searchString.startsWith("*")) {
                searchMode = 2;
                this.searchString = _searchString.substring(1);
            } else {
                searchMode = 0;
                this.searchString = _searchString;
            }
        }
    }

    @Override
    public void search() {
        // Starts just after the current selection, so repeated calls step through successive
        // matches.
        ListModel model = list.getModel();
        int selMin = list.getSelectedIndex();
        int selMax = model.getSize() - 1;
        int selFrom = selMin + 1;
        // start after the selection, then wrap around to the top
        if (selFrom < 0 || selFrom > model.getSize() - 1) {
            selFrom = 0;
        }
        try {
            String _searchString = (searchCaseSensitive)
                    ? searchString
                    : searchString.toLowerCase();
            boolean stop = false;
            int found = -1;
            // The second pass runs only if the first found nothing.
            for (int it = 0; it < 2 && found < 0; it++) {
                for (int i = selFrom; i <= selMax; i++) {
                    // Entries must be Strings; anything else throws inside the try and ends the
                    // search silently. Blank entries are skipped.
                    String s = (String) model.getElementAt(i);
                    s = s.trim();
                    if (s.length() > 0) {
                        if (!searchCaseSensitive) {
                            s = s.toLowerCase();
                        }
                        switch (searchMode) {
                            case 1:
                                if (s.startsWith(_searchString)) {
                                    stop = true;
                                }
                                break;
                            case 2:
                                if (s.endsWith(_searchString)) {
                                    stop = true;
                                }
                                break;
                            case 0:
                            default:
                                if (s.indexOf(_searchString) != -1) {
                                    stop = true;
                                }
                                break;
                        }
                        if (stop) {
                            found = i;
                            break;
                        }
                    }
                }
                // The second pass wraps to the top and ends at the old selection, which is
                // included.
                selFrom = 0;
                selMax = selMin;
            }
            if (found >= 0) {
                // The popup is shown before the index is selected and scrolled into view.
                showComboPopup();
                this.setSelectedIndex(found);
                list.ensureIndexIsVisible(found);
            } else {
                // Records whether the popup was open before the modal message, then reopens it
                // afterwards.
                searchDialog = isPopupVisible();
                POptionPane.showMessageDialog(this, "Zeichenkette '" + searchString + "' nicht gefunden!");
                showComboPopup();
            }
        } catch (Exception exc) {
        }
    }

    // returns true if search has to be called.
    // asks for a search string unless one is set and no restart is requested
    protected boolean showSearchDialog(boolean restart) {
        // Returns true when the caller should run search; searches are only handled while the
        // popup is open.
        try {
            if (!isPopupVisible()) {
                // don't handle searches, if the popup is closed
                return false;
            } else if (searchString == null || restart) {
                // The flag is raised before the popup is hidden, so code that checks
                // isSearchDialog can tell this close apart from a normal one.
                searchDialog = true;
                hideComboPopup();
                // A non-null result holds the term at index 0 and the case-sensitive flag as a
                // Boolean at index 1; null means the dialog was cancelled.
                Object[] result = POptionPane.showSearchDialog(this);
                if (result != null) {

                    setSearchString((String) result[0], ((Boolean) result[1]).booleanValue());
                    return true;
                } else {
                    return false;
                }
            } else {
                // a search term is already set
                if (searchString == null) {
                    return false;
                } else {
                    return true;
                }
            }
        } catch (Exception exc) {
        }
        return false;
    }

    /**
     * Reads and clears the flag, so a second call returns false until the flag is set again.
     */
    public boolean isSearchDialog() {
        boolean val = searchDialog;
        searchDialog = false;
        return val;
    }

    /**
     * Detaches the listeners and bindings set up by the constructor and drops the references;
     * field, popup and list must be non-null here.
     */
    protected void finalize() throws Throwable {
        removeMouseListener(this);
        uninstallKeyboardActions();
        field.removeKeyListener(this);
        popup.setLayout(null);
        list.removeMouseListener(this);
        field = null;
        button = null;
        popup = null;
        scroller = null;
        list = null;
        searchString = null;
    }

    /**
     * Editor whose component is a PComboField carrying the border taken from the original editor.
     */
    class PComboBoxEditor extends BasicComboBoxEditor {

        public PComboBoxEditor(Border border) {
            // Replaces the text field the BasicComboBoxEditor constructor created with a 9-column
            // PComboField.
            editor = new PComboField("", 9);
            editor.setBorder(border);
        }

        public JTextField getEditorField() {
            return editor;
        }

        protected void finalize() throws Throwable {
            super.finalize();
            editor = null;
        }
    }

    /**
     * Text field used as the combo editor; it filters mouse and key events, keeps its own
     * background color, switches carets, paints the must icon and holds an optional undo manager.
     */
    class PComboField extends JTextField implements FocusListener,
            PIEJTextComponent,
            PUndoManager.UndoableTextComponent {

        protected Color bgc = null;
        /**
         * Set by a KEY_PRESSED since the last focus change; KEY_TYPED and KEY_RELEASED events
         * without it are dropped.
         */
        protected boolean keyWasPressed = false;
        /**
         * Set by a NUMPAD2 press while PTextUtils.isNumpadBug is on, so the following Down events
         * are dropped.
         */
        protected boolean isNumpad2 = false;
        /**
         * Raised by a press of Tab with Shift as the only modifier and cleared by the Tab release
         * or a focus change.
         */
        private boolean shiftTabWasPressed = false;
        /**
         * The field's default caret, kept so PTextUtils can switch between insert and overwrite
         * carets.
         */
        protected Caret insertCaret = null;
        protected Caret overwriteCaret = null;
        protected boolean mustField = false;
        private Image mustIcon = null;
        // resources for UndoRedo
        private PUndoManager undoManager = null;

        /**
         * Each focus gain starts clean: press flags cleared, text selected if the global select
         * mode is on, undo history reset.
         */
        public void focusGained(FocusEvent e) {
            keyWasPressed = false;
            shiftTabWasPressed = false;
            // Inside this field, selectAll is the text field's own, not the combo box's.
            if (PTextUtils.selectMode) {
                selectAll();
            }
            //restart UndoRedo;
            resetUndoManager();
        }

        public void focusLost(FocusEvent e) {
            keyWasPressed = false;
            shiftTabWasPressed = false;
        }

        // stores the color, then applies it
        public void setBgColor(Color color) {
            // bgc is stored first so the filter in setBackground lets this color through.
            bgc = color;
            setBackground(color);
        }

        public Color getBgColor() {
            return bgc;
        }

        // only the stored background color is applied, null restores it
        @Override
        public void setBackground(Color color) {
            // Only the stored color is applied: with bgc yellow, setBackground(red) is ignored and
            // setBackground(null) restores yellow. With nothing stored, the UI's
            // TextField.background becomes the stored color first.
            if (color != null) {
                if (bgc == null) {
                    bgc = PerformUtilities.getUIColor("TextField.background");
                }

                if (color.equals(bgc)) {
                    super.setBackground(color);
                }
            } else {
                super.setBackground(bgc);
            }
        }

        /**
         * After normal processing, which also runs this field's focusGained, the caret is checked
         * against the current insert or overwrite mode.
         */
        public void processFocusEvent(FocusEvent e) {
            super.processFocusEvent(e);
            if (e.getID() == FocusEvent.FOCUS_GAINED) {
                PTextUtils.checkAndChangeCaret(this);
            }
        }

        public Caret getInsertCaret() {
            return insertCaret;
        }

        public Caret getOverwriteCaret() {
            return overwriteCaret;
        }

        /**
         * Registers itself for focus events, keeps the default caret as the insert caret and
         * starts with the caret that matches the global overwrite mode.
         */
        public PComboField(String text, int columns) {
            super(text, columns);

            addFocusListener(this);
            insertCaret = getCaret();
            overwriteCaret = new POverwriteCaret();
            setCaret(PTextUtils.overwriteMode ? overwriteCaret : insertCaret);

            this.setFocusTraversalKeysEnabled(false);
        }

        // of the right button, only presses and releases pass through
        public void processMouseEvent(MouseEvent e) {
            // With the right button only presses and releases go on; clicks, enters and exits
            // while it is held are consumed.
            if (SwingUtilities.isRightMouseButton(e) && e.getID() != MouseEvent.MOUSE_RELEASED
                    && e.getID() != MouseEvent.MOUSE_PRESSED) {
                e.consume();
                return;
            }
            super.processMouseEvent(e);
        }

        // filters key events: opens the popup on down, passes only navigation
        // and search keys while the popup is visible
        public void processKeyEvent(KeyEvent e) {
            // Steps run in order: press tracking, dropping stray events, the system popup menu,
            // the open-popup filter, the numpad filter, insert mode, then normal processing.
            if (e.getID() == KeyEvent.KEY_PRESSED) {
                keyWasPressed = true;
                // Down on a closed popup opens it through an OpenPopup action instead of moving
                // the caret; its release is swallowed below as well.
                if (e.getKeyCode() == KeyEvent.VK_DOWN && !EJComboBox.this.isPopupVisible()) {
                    e.consume();
                    EJComboBox.this.fireAction("OpenPopup");
                    return;
                } else if (e.getKeyChar() == '\t') {
                    // Only Shift alone counts; Ctrl+Shift+Tab has more modifier bits and leaves
                    // the flag clear.
                    if (e.getModifiers() == KeyEvent.SHIFT_MASK) {
                        shiftTabWasPressed = true;
                    }
                }
            }
            // A typed or released key without a press since the focus change belongs to a key
            // pressed elsewhere, e.g. the release of the key that moved focus here, and is
            // dropped.
            if (e.getID() == KeyEvent.KEY_TYPED && !keyWasPressed) {
                // prevent inputMethod Bug
                e.consume();
                return;
            } else if (e.getID() == KeyEvent.KEY_RELEASED) {
                if (!keyWasPressed) {
                    // prevent inputMethod Bug
                    e.consume();
                    return;
                } else if (e.getKeyCode() == KeyEvent.VK_DOWN && !EJComboBox.this.isPopupVisible()) {
                    e.consume();
                    return;
                } else if (e.getKeyChar() == KeyEvent.VK_TAB && shiftTabWasPressed) {
                    shiftTabWasPressed = false;
                }
            }

            // If the system popup menu takes the event, nothing else handles it.
            if (PerformUtilities.SystemPopupMenu.handleKeyEvent(e)) {
                return;
            }

            // While the list is open only navigation, Enter, Escape and the search shortcuts reach
            // normal processing; KEY_TYPED events carry VK_UNDEFINED and hit the default case, so
            // typing does not change the text.
            if (EJComboBox.this.isPopupVisible()) {
                int kc = e.getKeyCode();
                switch (kc) {
                    case KeyEvent.VK_ENTER:
                    case KeyEvent.VK_PAGE_UP:
                    case KeyEvent.VK_PAGE_DOWN:
                    case KeyEvent.VK_UP:
                    case KeyEvent.VK_DOWN:
                    case KeyEvent.VK_HOME:
                    case KeyEvent.VK_END:
                    case KeyEvent.VK_ESCAPE:
                        super.processKeyEvent(e);
                        break;

                    // for search functionality
                    case KeyEvent.VK_N:
                    // N and F pass only with Ctrl as the sole modifier; otherwise they fall
                    // through to the default case and are consumed.
                    case KeyEvent.VK_F:
                        if (e.getModifiers() == KeyEvent.CTRL_MASK) {
                            super.processKeyEvent(e);
                            break;
                        }
                    default:
                        e.consume();
                        break;  // eat it all
                }
                return;
            }

            // a numpad 2 press is followed by a down key that has to be dropped
            if (PTextUtils.isNumpadBug) {
                // A NUMPAD2 press sets the flag; any other key code except Down clears it.
                int kc = e.getKeyCode();
                switch (kc) {
                    case KeyEvent.VK_NUMPAD2: {
                        isNumpad2 = true;
                        break;
                    }
                    // While the flag is set Down events are dropped, and a Down release clears the
                    // flag; without the flag, Down falls through and clears nothing new.
                    case KeyEvent.VK_DOWN: {
                        if (isNumpad2) {
                            if (e.getID() == KeyEvent.KEY_RELEASED) {
                                isNumpad2 = false;
                            }
                            return;  // eat it all
                        }
                    }
                    default: {
                        isNumpad2 = false;
                    }
                }
            }

            // insert mode

            if (e.getID() == KeyEvent.KEY_PRESSED) {
                // isEditable here is the field's own, so read-only fields skip insert-mode
                // handling and key remapping.
                if (isEditable()) {
                    PTextUtils.insertMode(this, e);
                    PTextUtils.registerKeysForRemapping(e);
                }
            }



            super.processKeyEvent(e);
        }

        /**
         * Turning the mark off flushes and drops the icon; turning it on stores the new icon. The
         * repaint shows the change.
         */
        public void setMustField(boolean isMust, Image imageIcon) {
            mustField = isMust;
            if (mustField) {
                mustIcon = imageIcon;
            } else {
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

        // draws the must icon into an empty must field
        protected void paintComponent(Graphics g) {
            // The icon is drawn after normal painting, only when the mark is on, an icon is set
            // and the text is empty.
            super.paintComponent(g);
            if (mustField) {
                String text = getText();
                if (mustIcon != null && (text == null || text.length() == 0)) {
                    int iw = mustIcon.getWidth(this);
                    int ih = mustIcon.getHeight(this);
                    Insets insets = getInsets();
                    int ww = getWidth() - insets.left - insets.right;
                    int hh = getHeight() - insets.top - insets.bottom;

                    // An icon larger than the area inside the insets is scaled down through
                    // PImageUtils.getScalingSize; smaller icons keep their size.
                    if (iw > ww || ih > hh) {
                        Dimension d = PImageUtils.getScalingSize(iw, ih, ww, hh, true);
                        iw = d.width;
                        ih = d.height;
                    }

                    int x = insets.left;
                    // Left-aligned inside the insets and centred vertically: inner height 16 with
                    // a 10-pixel icon gives y = top inset + 3.
                    int y = insets.top + (hh - ih) / 2;

                    g.drawImage(mustIcon, x, y, iw, ih, this);
                }
            }
        }

        public void undo() {
            try {
                // Exceptions, such as no manager added or nothing to undo, are swallowed.
                undoManager.undo();
            } catch (Exception exc) {
            }
        }

        public void redo() {
            try {
                undoManager.redo();
            } catch (Exception exc) {
            }
        }

        public void addUndoManager() {
            // Each call creates a new manager for this field and replaces any earlier one.
            undoManager = new PUndoManager(this);
        }

        public void removeUndoManager() {
            try {
                if (undoManager != null) {
                    // Clears the history before dropping the manager; any failure is swallowed.
                    undoManager.clearUndoManager();
                    undoManager = null;
                }
            } catch (Throwable t) {
            }
        }

        public void resetUndoManager() {
            if (undoManager != null) {
                undoManager.resetUndoManager();
            }
        }

        protected void finalize() throws Throwable {
            // Puts back a plain caret and releases the listener, colors, carets, icon and undo
            // manager held by the field.
            setCaret(new DefaultCaret());
            removeFocusListener(this);
            bgc = null;
            insertCaret = null;
            overwriteCaret = null;
            if (mustIcon != null) {
                mustIcon.flush();
                mustIcon = null;
            }
            removeUndoManager();
        }
    }
}
