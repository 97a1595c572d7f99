package com.caldadex.services.jdlg.controls;

import com.caldadex.services.Application.StartUp;
import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.nonvisuals.GetSet_EPopText;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;
import com.caldadex.services.tools.pkg;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import perform.PColorUtils;
import perform.PComponentUtils;
import perform.PSort;
import perform.PString;
import perform.PTextUtils;
import perform.PerformUtilities;
import perform.datatransfer.PTransferUtils;
import perform.text.POverwriteCaret;

/** Implementation of POPTEXT element 
 */

public class EPopText extends AbstractControl implements PIEditControl,
        ItemListener, KeyListener, ActionListener, PopupMenuListener, MouseListener, Runnable, DocumentListener {

    public static final String CLASS_ATTR_NAME = "poptext";
    public static final String ACTIVELINE_ATTR_NAME = "activeline";

    public static final String LENGTH_ATTR_NAME = "length"; // Length of the content
    public static final String VHEIGHT_ATTR_NAME = "vheight"; // Number of lines
    public static final String VWIDTH_ATTR_NAME = "vwidth"; // Maximal line length
    public static final String TOPITEM_ATTR_NAME = "topitem";
    public static final String CY_ATTR_NAME = "cy";
    public static final String LINE_ATTR_NAME = "line";

    public static final String CLEAR_ATTR_NAME = "clear";
    public static final String ADD_ATTR_NAME = "add";
    public static final String INS_ATTR_NAME = "ins";
    public static final String DELLN_ATTR_NAME = "delln";
    
    public void eloq2swing() {
           
        // nothing to synchronize unless an attribute has been modified
        if (!isModified) 
            return;
        
        // Every Swing update below runs only when isModified is set; refreshPopupData, clearText,
        // selAll and show are one-shot flags that this pass consumes and resets.
        EJComboBox combo = (EJComboBox) peer;
        
        // ---------------------------------------------------------------------
        // the popup contents must be refreshed before (fake) events taking place
        if (refreshPopupData) {
            
            // set cell renderer first
            if (internalHeaderList != null)
                combo.setRenderer(new PComboBoxRenderer((Vector) this.internalHeaderList.clone(), 0, computeColumnWidths(), this.sep));
            else if (this.showGrid)
                combo.setRenderer(new PComboBoxRenderer(null, this.listColumns, computeColumnWidths(), this.sep));
            else
                if (combo.getRenderer() instanceof PComboBoxRenderer)
                    combo.setRenderer(new DefaultListCellRenderer());
            
            // The flag is cleared before the item sync, so an exception thrown from the loop below
            // leaves the list unsynchronized until the next list change sets the flag again.
            refreshPopupData = false;

            // update internal list
            int i;
            // The combo items are reconciled in place against internalList: equal entries at the
            // same index are kept, differing ones are replaced, missing ones are appended. This
            // avoids rebuilding the whole model on every change.
            for (i = 0; i < internalList.size(); i++) {
                if (i < combo.getItemCount()) {
                    if (!internalList.get(i).equals(combo.getItemAt(i))) {
                        combo.removeItemAt(i);
                        combo.insertItemAt(internalList.get(i), i);
                    }
                }
                else 
                    combo.addItem(internalList.get(i));
            }
            // Zero loop iterations means internalList is empty, so every combo item goes.
            // Otherwise the surplus items from index i upward are removed from the end, so the
            // indexes still to be removed stay valid.
            if (i == 0)
                combo.removeAllItems();
            else
                if (i < combo.getItemCount())
                    for (int j = combo.getItemCount()-1; j >= i; j--)
                        combo.removeItemAt(j);
        }
        
        // The text field is cleared only after the items are rebuilt, so removing items cannot
        // write an item text back into the emptied field.
        if (clearText) {
            clearText = false;
            clearText();
        }
        
        // ---------------------------------------------------------------------
        
        // set the content 
        if (!combo.getItem().equals(this.content)) {
            // After a new content is pushed, cx is clamped to the new length so the caret position
            // set next stays in range. For example, with cx 8 and content "abc", the caret goes to
            // 3.
            textToTextField(combo, this.content);
            if (this.cx > this.content.length())
                this.cx = this.content.length();
        }
        
        // set the caret position
        if (this.cx != combo.getCaretPosition())
            combo.setCaretPosition(this.cx);
        
        // preset the selected line - positive number is assumed to be 1-based
        if (this.activeline > 0 && this.activeline <= this.internalList.size()) 
            combo.setSelectedIndex(this.activeline-1);
            
        // set the topitem
        if (this.topitem != -1 && this.topitem < this.internalList.size()) 
            combo.setSelectedIndex(this.topitem);
        
        // derive the editable attribute
        if (combo.getEditable() != this.editable)
            combo.setEditable(this.editable);
        
        // derive the selall attribute
        if (selAll != 0) {
            // selAll holds 1 or 2, as setSelall restricts it; EJComboBox interprets the value. It
            // is reset to 0 so the selection is applied only once per request.
            combo.selectAll(selAll);
            selAll = 0;
        }
        
        // set the mustfield watermark
        if (combo.getMustField() != this.mustField) {
            // The icon is created only when the mustfield state actually changes, not on every
            // synchronization pass.
            Image markIcon;
            markIcon = createImage("pencil.gif");
            combo.setMustField(this.mustField, markIcon);
        }
        
        // The base class synchronization has to run before the popup is shown, so the popup opens
        // on an already updated control.
        super.eloq2swing();
        
        // set the show - has to be the last (show the popup list)
        if (this.show) {
            
            // set the event appropriately
            event = -1; 
            
            // get the dialog window
            EDialog dialog = getDialog();
            
            // set this control as the last focused and move the focus to its text field
            if (!combo.getComboField().hasFocus()) {
                // The dialog may be null; the control is then focused without being recorded as
                // the last focused control.
                if (dialog != null)
                    dialog.setLastFocusedControl(this);
                PComponentUtils.requestFocus(combo.getComboField());
            }
            
            // sync activeline with the selected item
            if (this.activeline != combo.getSelectedIndex()+1)
                this.activeline = combo.getSelectedIndex()+1;
            
            // The combo box is registered before its popup opens; popupMenuWillBecomeInvisible
            // unregisters it when the popup closes.
            PCommonAWTEventListener.registerComboBox((EJComboBox) peer);
            combo.showComboPopup();
            
            // show is a one-shot request, so it is reset to make the next synchronization leave
            // the popup alone.
            this.show = false;
        }
    }

    /**
     * Action event are fired by a number of things, possibly multiple things
     * within a single event dispatch thread. Therefore, it may be needed to parse the
     * action command in order to determine the specific event that fired the action. 
     *  
     * @param   ae action event fired 
     */
    public void actionPerformed(ActionEvent ae) {
        
        // The action command tells apart the several sources that can fire an action within one
        // event dispatch.
        if (pkg.trace)  
            pkg.getTracer().write(this, "actionPerformed", "\nactionCommand == " + ae.getActionCommand());
        
        // "OpenPopup" sets event 1 and handles the rule immediately. "PopupChoice" only records
        // event 2, and the rule for it runs later from run() once the popup has closed.
        if(ae.getActionCommand().equals("OpenPopup")) {
            this.event = 1;
            handleRule();
            return;
        }
        if(ae.getActionCommand().equals("PopupChoice")) {
            this.event = 2;
            return;
        }
    }

    /**
     * Sync content and cursor position with Caldadex inner state
     */
    protected void updateInnerState() {
        
        // A negative index means nothing is selected, and then cy, topitem and activeline keep
        // their previous values.
        int selIndex = ((EJComboBox) peer).getSelectedIndex(); // get()/setSelectedIndex() are 0 based
        if (selIndex >= 0) {
            this.cy = selIndex;
            this.topitem = this.cy;
            this.activeline = this.cy + 1;    // set the 1-based position of the selected item as well(!)
        }
    }
    
    /**
     * Item event fired when an item of the combo box gets selected
     */
    public void itemStateChanged(ItemEvent ie) {    
        
        // Selections caused while the parent is drawing come from eloq2swing itself and must not
        // overwrite the inner state with what is being applied.
        if (ie.getStateChange() == ItemEvent.SELECTED) { // selection change
            if (!parent.getInDraw())
                updateInnerState();
        }
    }

    /*
     * This occurs upon a key press
     */
    public void keyPressed(KeyEvent ke) {
        
        if (pkg.trace)
            pkg.getTracer().write(this, "keyPressed", "Event: " + ke.toString()+"\n  Path: "+this.getPath());
        
        // Input that consumeInputEvent rejects is dropped before any Tab or Enter handling.
        if (consumeInputEvent(ke))
            return;
        
        // prevent keyboard event propagation to an ancestor 
        if (ke.getKeyChar() == KeyEvent.VK_TAB)
            ke.consume();
        
        // handle rule for the case of the Enter key pressed in the popup list
        if (ke.getKeyChar() == KeyEvent.VK_ENTER)
            if (((JComboBox) peer).isPopupVisible()) {
                // popupEnter records that Enter was pressed with the popup open, so keyReleased
                // can swallow the matching release and the dialog does not move focus.
                popupEnter = true; // used to prevent propagation of keyReleased() to ancestor 
                event = 2;
            }
            else  {
                if (popupEnter) 
                    popupEnter = false;
                // An Enter in the text field reports event 0, which makes handleRule fall back to
                // the normal control rule.
                event = 0;
            }
    }

    /*
     * This occurs only when a Unicode key is pressed (Ctrl, Shift, Alt and so on don't invoke this event)
     */
    public void keyTyped(KeyEvent ke) {

        // For Enter, the repeat counting runs only when the dialog has repeat keys enabled and the
        // Enter was not meant for the popup list.
        if (consumeInputEvent(ke))
            return;
        
        // the repeat counter reaches 2 when the key is user-repeated
        if (ke.getKeyChar() == KeyEvent.VK_ENTER)
            if (!popupEnter) {
                // getDialog() is dereferenced without a null check, so a typed Enter requires the
                // control to belong to a dialog.
                EDialog dialog = getDialog(); 
                if ( dialog.isRepeatKey()) {
                    // With lockRepeat set the counter is frozen; Ctrl+Enter is then consumed
                    // outright, and a plain Enter goes on to the check below.
                    if (!lockRepeat)
                        repeatCounterEnter++;
                    else if (ke.getModifiers() == InputEvent.CTRL_MASK ) {
                        ke.consume();
                        return; // ...up here
                    }
                    // A count of 2 means the key is auto-repeating. When no repeat rule handles
                    // it, the count starts over at 0.
                    if (repeatCounterEnter == 2) {
                        if (handleRepeatEnter(dialog))
                            ke.consume();
                        else
                            repeatCounterEnter = 0;
                    }
                    // With repeat keys enabled, Enter leaves here whatever its count, so the
                    // checks that follow are not reached for it.
                    return;
                }
            }
        // Tab follows the same counting scheme as Enter, but is always consumed so it never
        // reaches the component's default focus traversal.
        if (ke.getKeyChar() == KeyEvent.VK_TAB) {
            EDialog dialog = getDialog();
            // Like the Enter branch, this dereferences getDialog() without a null check.
            if (dialog.isRepeatKey()) {
                if (!lockRepeat)
                    repeatCounterTab++;
                else if (ke.getModifiers() == InputEvent.CTRL_MASK ) {
                    ke.consume();
                    return; // ...up here
                }
                // This is the Tab counterpart of the Enter check: at count 2 a repeat rule is
                // tried, with Shift selecting the backward direction.
                if (repeatCounterTab == 2)
                    if (!handleRepeatTab(dialog, ke.isShiftDown()))
                        repeatCounterTab = 0; // got here says there is no RepeatRule
            }
            // Tab is consumed whether or not repeat keys are enabled; focus movement on Tab is
            // done in keyReleased.
            ke.consume();
            return;
        }
    }

    /*
     * Invoked when a key has been released
     */
    public void keyReleased(KeyEvent ke) {
        
        // Release handling runs in a fixed order: popup Enter first, then the repeat counters,
        // then input filtering, special keys, Ctrl shortcuts, and finally focus movement.
        if (pkg.trace)
            pkg.getTracer().write(this, "keyReleased", "Event: " + ke.toString()+"\n  Path: "+this.getPath());
        
        // consume the keyboard event here as well in order to prevent keyboard event propagation after releasing a key pressed
        // in a popup list
        if (popupEnter) {
            // This swallows the release of an Enter that was pressed in the popup list, so it does
            // not also move focus to the next control.
            popupEnter = false;
            return;
        }
                    
        // reset or consume according to the state of the repeat counters
        if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
            // A count of 1 was a single press, so it is reset on release and the next press counts
            // again from 1.
            if ( repeatCounterEnter == 1)
                repeatCounterEnter = 0; // one-shot reset
            
            // A count of 2 or more means the repeat was handled in keyTyped, so this release must
            // not trigger a focus move as well.
            if (repeatCounterEnter >= 2) {
                ke.consume();
                repeatCounterEnter = 0; // else, always reset if apparently repeating
                return; // ...up here
            }
            else
                if (lockRepeat && ke.getModifiers() == InputEvent.CTRL_MASK ) {
                  ke.consume();
                  return; // ...up here
                }
        }
        // Tab releases go through the same reset-or-consume logic as Enter.
        if (ke.getKeyChar() == KeyEvent.VK_TAB) {
            if ( repeatCounterTab == 1)
                repeatCounterTab = 0; // one-shot reset
            
            if (repeatCounterTab >= 2) {  
                ke.consume();
                repeatCounterTab = 0; // else, always reset if apparently repeating
                return; // ...up here
            }
            else
                if (lockRepeat && ke.getModifiers() == InputEvent.CTRL_MASK ) {
                  ke.consume();
                  return; // ...up here
                }
        }
        
        // This runs after the counter handling, so the counters are reset even for releases that
        // are filtered out here.
        if (consumeInputEvent(ke))
            return;

        // handle specific key press events
        if (handleSpecificKeys(ke.getKeyCode(), ke.getModifiers()))
            return;
        
        // Ctrl+N and Ctrl+F both open the combo's search dialog, with false and true passed
        // respectively; a search runs only when the dialog returns true.
        EJComboBox combo;
        
        // handle ctrl + key events
        if (ke.getModifiers() == InputEvent.CTRL_MASK) {
            combo = (EJComboBox) peer;
            switch (ke.getKeyCode()) {
                case KeyEvent.VK_N:
                    if (combo.showSearchDialog(false)) 
                        combo.search();
                    return;
                case KeyEvent.VK_F:
                    if (combo.showSearchDialog(true)) 
                        combo.search();
                    return;
            }
        }
        
        // handle the Tab, Enter and Shift + Tab
        if (ke.getKeyChar() == KeyEvent.VK_TAB || ke.getKeyChar() == KeyEvent.VK_ENTER) {

            // A Tab or Enter release moves focus (Shift goes backward), reports event 0, and hands
            // control to the parent's sync point.
            if (ke.isShiftDown())
                setPreviousFocus();
            else
                setNextFocus();

            event = 0;
            parent.syncPoint(this);
        }
    }

    /**
     * A result of 8 from the base class is taken to mean the attribute was not handled there, so
     * the POPTEXT-specific table is tried next. Any other code is returned unchanged.
     */
    public int setter(SetMessage message, String attr, ControlsManager controlsManager) {

        int ret = super.setter(message, attr, controlsManager);

        if (ret != 8)
            return ret;

        return GetSet_EPopText.setter(message, this, attr, controlsManager);
    }
    
    /**
     * Uses the same fall-through convention as setter: only a base class result of 8 passes the
     * request on to GetSet_EPopText.
     */
    public int getter(String attr, GetResponseMessage response, ControlsManager controlsManager) {

        int result = super.getter(attr, response, controlsManager);

        if (result != 8)
            return result;

        return GetSet_EPopText.getter(attr, this, response, controlsManager);
    }
    
    /**
     * @return "poptext"
     */
    public String getClassName(){
        return CLASS_ATTR_NAME;
    }

    // Misc section --------------------------------------------------------

    public void setActiveline(int activeline) {
        // Values of 0 or below, and values past the list size, make eloq2swing skip the
        // preselection.
        this.activeline = activeline; // here also legal negative (deselects)
        this.isModified = true;
    }

    public int getActiveline() {
        return this.activeline;
    }
    
    public void setContent(String text) {
        // previousContent is saved before truncation, and on every call, even when the text does
        // not change.
        this.previousContent = this.content; // save the content off
        // Text longer than maxchars is cut. For example, with maxchars 5, "abcdefg" becomes
        // "abcde".
        if (text.length() <= maxchars)
            this.content = text;
        else
            this.content = text.substring(0, maxchars);
        this.isModified = true;
    }

    public String getContent() {
        return this.content;
    }

    /**
     * When maxchars is set, the content is right-padded with spaces to exactly maxchars
     * characters. For example, "ab" with maxchars 5 becomes "ab   ". If the content is longer,
     * setLength truncates it and the loop does not run.
     */
    public String getMaxcontent() {
        if (this.maxchars < Integer.MAX_VALUE) {
            StringBuilder sb = new StringBuilder();
            sb.append(this.content);
            sb.setLength(this.maxchars);
            for (int i = this.content.length(); i < this.maxchars; i++)
                sb.setCharAt(i, ' ');
            return sb.toString();
        }
        else
            return this.content;
    }

    /**
     * withhidden is ignored; this always gives the same result as getMaxcontent().
     */
    public String getMaxContent(boolean withhidden) {
        return getMaxcontent();
    }
    
    public int getLength() {
        return getContent().length();
    }

    public int getVheight() {
        return this.internalList.size();
    }
    
    /**
     * Returns the length of the longest list line, or 0 for an empty list.
     */
    public int getVwidth() {
        int res = 0;
        String line = "";
        for (String val : (Vector<String>) internalList)
            if (val.length() > res) 
                res = val.length();
        return res;
    }

    public void setTopitem(int topitem) {
        // The value is kept only when the list is not empty and topitem is below its size; a
        // rejected value leaves the old topitem and does not mark the control modified.
        if (internalList.size() > 0) // nonempty
            if (topitem < internalList.size()) {
                this.topitem = topitem;
                this.isModified = true;
            }
    }
    
    public int getTopitem() {
        return this.topitem;
    }

    /**
     * A valid cy also moves topitem, and eloq2swing then selects that line. Negative or
     * out-of-range values are ignored.
     */
    public void setCy(int cy) {
        if (cy < 0)
            return;
        if (internalList.size() > 0) // nonempty
            if (cy < internalList.size()) {
                this.cy = cy;
                this.topitem = this.cy;
                this.isModified = true;
            }
    }
    
    /**
     * The current hilited line specified as the 0-based index of the list.
     * @return  0-based index
     */
    public int getCy() {
        return this.cy;
    }
    
    /**
     * lineNumber is 1-based, and -1 means the current line cy. Out-of-range numbers are ignored
     * silently.
     */
    public void setLine(String text, int lineNumber) {
        
        if (lineNumber == -1)
            lineNumber = getCy();                       // current line
        else
            lineNumber--;                               // numbering line items as when accessing as an array

        if (internalList.size() > 0) // nonempty
            if (lineNumber >= 0 && lineNumber < (this.internalList.size())) {
                // replace the current line by the given line
                try {
                    // The line is replaced by removing it and inserting the new text at the same
                    // index. The list size stays the same.
                    this.internalList.remove(lineNumber);
                }
                catch (Exception ve) {
                    if (pkg.trace)
                        pkg.getTracer().write(this, "setLine", ve.toString());
                }
                try {
                    this.internalList.add(lineNumber, text);
                }
                catch (Exception ve) {
                    if (pkg.trace)
                        pkg.getTracer().write(this, "setLine", ve.toString());
                }
                this.refreshPopupData = true;
                this.isModified = true;
            }
        
    }

    /**
     * Uses the same numbering as setLine. An empty string is returned both for an out-of-range
     * line and for an empty line, so the caller cannot tell them apart.
     */
    public String getLine(int lineNumber) {
        
        if (lineNumber == -1)
            lineNumber = getCy();                       // current line
        else
            lineNumber--;                               // numbering line items as when accessing as an array

        if (internalList.size() > 0) // nonempty
            if (lineNumber >= 0 && lineNumber < (this.internalList.size())) { 
                try {
                    return (String) this.internalList.get(lineNumber);
                }
                catch (Exception ve) {
                    if (pkg.trace)
                        pkg.getTracer().write(this, "getLine", ve.toString());
                    return "";
                } 
            }
        
        return "";
    }

    /**
     * The line is split on sep and cell cellNumber is returned by 0-based index; the
     * post-decrement has no effect on the index used. null is returned when either the line or the
     * cell does not exist.
     */
    public String getCell(int lineNumber, int cellNumber) {
        
        if (lineNumber == -1)
            lineNumber = getCy();                       // current line
        else
            lineNumber--;                               // numbering line items as when accessing as an array

        if (internalList.size() > 0) // nonempty
            if (lineNumber >= 0 && lineNumber < (this.internalList.size())) { 
                try {
                    return (PString.split((String) this.internalList.get(lineNumber), sep))[cellNumber--];
                }
                catch (Exception ve) {
                    if (pkg.trace)
                        pkg.getTracer().write(this, "getCell", ve.toString());
                    return null;
                } 
            }
        
        return null;
    }

    public void setClear(int clearCode) {
        setClear(true, clearCode);
    }
    
    /**
     * clearCode 0, 1 and 3 clear the list; 2 and 3 clear the text. So 3 clears both, and 2 leaves
     * the list untouched. The header is dropped only when clearHeader is true.
     */
    private void setClear(boolean clearHeader, int clearCode) {
        
        if (clearCode < 2 || clearCode == 3) {
            this.internalList.clear();
            this.activeline = 0;
            this.cy = 0;
            this.topitem = -1;
            this.refreshPopupData = true;
            if (clearHeader) {
                this.listColumns = 1;
                this.showGrid = false;
                if (internalHeaderList != null) {
                    this.internalHeaderList.clear();
                    this.internalHeaderList = null;
                }
            }
            this.refreshPopupData = true;
        }

        // The text itself is cleared later in eloq2swing through the clearText flag, after the
        // items have been rebuilt.
        if (clearCode > 1) {
            this.content = "";
            this.cx = 0;
            this.clearText = true;
        }

        this.isModified = true;
    }
    
    /**
     * StringTokenizer skips empty tokens, so consecutive or trailing "\n" add no empty lines. For
     * example, "a\n\nb\n" adds two lines.
     */
    public void setAdd(String lines) {
        StringTokenizer tokens = new StringTokenizer(lines, "\n"); // lines are separated by \n
        while (tokens.hasMoreTokens())
            this.internalList.addElement(tokens.nextToken());
        this.refreshPopupData = true;
        this.isModified = true;
    }

    public void setIns(String text) {

        try {
            // The text is inserted before the current line cy; with cy equal to the list size this
            // appends. An out-of-range cy is only traced, yet the control is still marked
            // modified.
            this.internalList.add(this.getCy(), text);
        }
        catch (Exception ve) {
            if (pkg.trace)
                pkg.getTracer().write(this, "setIns", ve.toString());
        }

        this.refreshPopupData = true;
        this.isModified = true;
    }

    /**
     * Lines are removed from index cy onward. Deleting past the end of the list stops at the first
     * failure, and the lines removed before it stay removed.
     */
    public void setDelln(int lines_count) {
        
        try {
            for (int t=0; t<lines_count; t++) {
                this.internalList.remove(this.cy);
            }
        }
        catch (Exception ve) {
            if (pkg.trace)
                pkg.getTracer().write(this, "setDelln", ve.toString());
        }

        this.refreshPopupData = true;
        this.isModified = true;
    }
    
    public Object clone(){
        EPopText clone = new EPopText();
        cloneAttributes(clone);
        return clone;
    }
    
    public void cloneAttributes(EPopText clone) {
        super.cloneAttributes(clone);
        clone.setContent(getContent());
        // The editable flag is copied without deriving a new background color.
        clone.setEditable(getEditable(), false); // suppress updating of color
        clone.setMaxchars(getMaxchars());
        clone.setCx(getCx());
        clone.setEqlook(getEqlook());
        clone.setLockrepeat(getLockrepeat());
        clone.setSep(getSep());
        clone.setMustfield(getMustfield());
        // The header is rebuilt as a sep-joined string of column titles, so setHeader on the clone
        // splits it back into the same columns. Columns without a header are copied instead when a
        // grid is shown.
        if (internalHeaderList != null) {
            StringBuilder builder = new StringBuilder();
            int no = internalHeaderList.size();
            for (int i = 0; i < no; i++) {
                builder.append(((ListColumn) this.internalHeaderList.get(i)).toString());
                if (i < no - 1)
                    builder.append(getSep());
            }
            clone.setHeader(builder.toString());
        } else if (showGrid)
            clone.setColumns(listColumns);
    }

    // -------------------------------------------------------------------------
    
    public EPopText() {
        
        // The peer is created and wired to this control first; the listeners are detached again in
        // dispose().
        EJComboBox combo = new EJComboBox();
        combo.addActionListener(this);
        combo.addItemListener(this);
        combo.addFocusListener(this);
        combo.addKeyListener(this);

        this.internalList = new Vector<String>();
        this.peer = combo;

        combo.setEditable(true);
        setFont(PerformUtilities.getDataInitFont("edittext")); 
        combo.setListFont(PerformUtilities.getDataInitFont("listbox"));
        combo.addPopupMenuListener(this);
        combo.addMouseListener(this);
        // The document filters input by maxchars and while the popup is open. It is installed
        // before the document listener is added, so the listener observes this document.
        combo.setDocument(new PPlainDocument());
        combo.addDocumentListener(this);
        combo.addUndoManager();
    }

    @Override
    protected void finalize() throws Throwable {
        dispose();
    }
    
    /**
     * Unwire this component and its peer from listeners and release their allocated resources
     */
    public void dispose() throws Throwable {
        
        // isDisposed makes dispose safe to call again, for example from finalize after an explicit
        // call.
        if (!isDisposed) {
            EJComboBox combo = (EJComboBox) peer;
            
            combo.removeActionListener(this);
            combo.removeItemListener(this);
            combo.removeFocusListener(this);
            combo.removeKeyListener(this);
            combo.removePopupMenuListener(this);
            combo.removeMouseListener(this);
            combo.removeDocumentListener(this);
            combo.removeUndoManager();
            combo.removeComboBoxListener();
            
            PCommonAWTEventListener.unregisterComboBox(combo);
            PTransferUtils.delTransferHandler(combo.getComboField()); // acts upon the combo-box text field instance
            
            // Replacing the document detaches the filtering PPlainDocument, which holds a
            // reference back to this control.
            combo.setDocument(new PlainDocument());
            combo.setItem(null);
            combo.removeAllItems();
            combo.removeAll();
            
            // The base class dispose runs before the fields are nulled, so it still sees a
            // complete control.
            super.dispose();
            
            this.internalList.clear();
            this.internalList = null;
            this.content = null;
            this.previousContent = null;
            this.sep = null;
            
            if (internalHeaderList != null) {
                this.internalHeaderList.clear();
                this.internalHeaderList = null;
            }
        }
    }
    
    // Container -------------------------------------------------------------

    protected int activeline = 0; // the line selected in the list 1-based position of the selected item (no topitem!)
    /**
     * Holds the popup lines as strings. With columns or a header, each line is split on sep into
     * cells.
     */
    protected Vector internalList; 
    protected int topitem = -1;
    protected int cy = 0; // the 0-based line selected in the list 

    public static final String SHOW_ATTR_NAME = "show";
    public static final String EVENT_ATTR_NAME = "event"; 

    public static final String EQLOOK_ATTR_NAME = "eqlook";
    public static final String LOCKREPEAT_ATTR_NAME = "lockrepeat";
    public static final String SELALL_ATTR_NAME = "selall";
    public static final String PREVCONTENT_ATTR_NAME = "prevcontent";
    public static final String SEP_ATTR_NAME = "sep";
    public static final String COLUMNS_ATTR_NAME = "columns";
    public static final String CELL_ATTR_NAME = "cell";
    
    public static final String MUSTFIELD_ATTR_NAME = "mustfield";
    public static final String HEADER_ATTR_NAME = "header";
    public static final String ALIGNMENT_ATTR_NAME = "alignment";
    public static final String COLTYPE_ATTR_NAME = "coltype";

    public static final String LCLEAR_ATTR_NAME = "lclear";
    public static final String DRAGENABLED_ATTR_NAME = "dragenabled";
    
    protected boolean show = false;
    private boolean popupEnter = false; // set to true when enter is pressed in the popup list, reset on keyReleased
    private boolean refreshPopupData = false; // set to true when internalList changes
    /**
     * Event codes used here: 0 is the normal control rule, 1 opens the popup, 2 is a choice or
     * closing, 3 is reported for closing without a choice, and -1 is an open simulated by the show
     * attribute.
     */
    private int event = 0; // the last handled event, -1 == auto-simulated event
    
    /** 
     * @return Event attribute value (readonly), feature passed to the invoked BASIC rule handler
     */
    public int getEvent(){

        return this.event;
    }
    
    /** 
     * @param   x invoke the pop-up list
     */
    public void setShow(int x){

        // Only 1 requests the popup; any other value leaves a pending request in place.
        if (x == 1) {
            this.show = true;
            this.isModified = true;
        }
    }

    /** 
     * @return  invoked the pop-up list
     */
    public int getShow(){

        return ( (this.show) ? 1 : 0 );
    }

    // Edit-like section --------------------------------------------------

    protected int maxchars = Integer.MAX_VALUE;
    protected String content = "";
    /**
     * The value is kept within the content length by setCx and eloq2swing; getCx refreshes it from
     * the peer.
     */
    protected int cx = 0; // Caret position within field content (0..length)
    protected boolean editable = true;
    
    /** 
     * @param chars maximum chars
     */
    public void setMaxchars(int chars){

        // Any negative value means no limit. Note that 0 allows no characters at all.
        if (chars > -1)
            this.maxchars = chars;
        else
            this.maxchars = Integer.MAX_VALUE;
        this.isModified = true;
    }

    public int getMaxchars(){

        return this.maxchars;
    }
    
    /**
     * Returns 11 for a position outside 0 to content length, leaving cx unchanged, and 0 on
     * success.
     */
    public int setCx(int cx){
    	if(cx < 0)
    		return 11;
    	if(cx > content.length())
    		return 11;
        this.cx = cx;
        this.isModified = true;
        return 0;
    }
    
    public int getCx(){
        // Reading cx overwrites the stored value with the peer's live caret position, so a pending
        // setCx that is not yet synchronized is lost.
        this.cx = ((EJComboBox) peer).getCaretPosition();
        return this.cx;
    }
    
    public void setEditable(int editable){

        setEditable(editable, true);
    }
    
    /** 
     * @param editable
     * @param updateBackground Also update the background color
     */
    public void setEditable(int editable, boolean updateBackground){
        
        // The background is scaled darker for read-only and brighter for editable, starting from
        // the current bgc. Repeated calls therefore keep shifting the color instead of returning
        // to a fixed value.
        if (updateBackground) {
            if (bgc == null) 
                bgc = PerformUtilities.getUIColor("TextField.background");
            if (editable == 0)
                bgc = PColorUtils.darker(bgc, PerformUtilities.rgbScaleValue);
            else
                bgc = PColorUtils.brighter(bgc , PerformUtilities.rgbScaleValue);
        }
        
        // Only 1 makes the field editable; any other value, including 2, makes it read-only.
        this.editable = (editable == 1);
        this.isModified = true;
    }

    public int getEditable(){

        return (this.editable ? 1 : 0);
    }

    protected boolean equalLook = false;        

    /** 
     * @param   eqlook 1 to use the same font in the editing field and the popup list
     */
    public void setEqlook(int eqlook){

        this.equalLook = (eqlook == 1);
    }

    public int getEqlook(){
        
        return (this.equalLook ? 1 : 0);
    }

    protected boolean lockRepeat = false;   

    /** 
     * @param   lockRepeat global switch for consuming the Enter and Tab key pressed events
     */
    public void setLockrepeat(int lockRepeat){

        this.lockRepeat = (lockRepeat == 1);
    }

    public int getLockrepeat(){

        return (this.lockRepeat ? 1 : 0);
    }

    private int repeatCounterEnter = 0; // 1 means a single key press, 2 means repeating
    private int repeatCounterTab = 0; // see above 
    
    public void setFocus(int focus){

        super.setFocus(focus);
        
        // reset the cursor position to 0 when losing focus
        if (focus == 0) 
            this.setCx(0);
    }
    
    protected int selAll = 0;
    
    public void setSelall (int yesno) {
        // Values outside 0 to 2 are stored as 0, which means no selection request.
        this.selAll = yesno >= 0 && yesno < 3 ?  yesno : 0;
        this.isModified = true;
    }

    protected String previousContent = "";
    
    public String getPrevcontent() {
        
        return this.previousContent;
    }
    
    /**
     * Handle the appropriate BASIC rule.
     * @return  TRUE if the rule has been executed, otherwise FALSE. */
    public boolean handleRule () {
        
        if (pkg.trace)
            pkg.getTracer().write(this, "handleRule", "\nrule:  "+ this.rule +"\nevent: "+this.event);
        
        // Event 0 runs the control's own rule; every other event goes through the shared popup
        // base rule.
        if (this.event == 0)
            return super.handleRule();
        else 
            return handleBaseRule(PerformUtilities.basePopupRule);
    }
    
    /**
     * An higher level service that attempts to process a pending BASIC rule.
     * 
     * @return  true if the rule has just been handled
     */
    public boolean handlePendingRule(){
        // Resetting event to 0 makes the pending rule run as the control's normal rule, not as a
        // popup rule.
        this.event = 0;
        return handleRule();
    }
    
    protected String sep = "|"; // separator
    protected int listColumns = 1; // number of list columns to be shown 
    protected boolean mustField = false;
    protected Vector internalHeaderList = null; // contains a list of ListColumn objects
    private boolean showGrid = false;
    private boolean clearText = false;
    
    public void setSep (String separator) {
        // An empty separator is ignored, so sep is never empty.
        if (separator.length() > 0) {
            this.sep = separator;
            this.isModified = true;
        }
    }
    
    public String getSep () {
        return this.sep;
    }
    
    /** Shows the popup list as a grid with the given number of columns (if greater than 0)
     * and drops any header.
     * @param columns Number of columns */
    public void setColumns (int columns) {
     
        // reset any internal settings
        if (internalHeaderList != null) {
            // A grid without a header: any header is dropped first, and a value of 0 or less
            // returns to a single plain column.
            internalHeaderList.clear();
            internalHeaderList = null;
        }
        
        if (columns > 0) {
            this.listColumns = columns;
            this.showGrid = true;
        }
        else {
            this.listColumns = 1;
            this.showGrid = false;
        }
        
        this.refreshPopupData = true;
        this.isModified = true;
    }
    
    /** 
     * @return The 'columns' attribute or 1 
     */
    public int getColumns () {
        return this.listColumns;
    }
    
    /** Computes the width of each column in the list using multiple columns. If the columns
     * together are narrower than the peer, the remaining width is spread over all columns.
     * Also sets up the column header of the popup list.
     * @return Array of column widths or null on failure */
    private int[] computeColumnWidths () {
        
        try {
            // Each column's width is the maximum of its header width and the widths of all its
            // cells, measured with a bordered label that matches the grid cells.
            int[] colWidth = new int[listColumns];
            int rowsCount = internalList.size();
            
            // create a dummy label in order to retrieve the size of the cell
            // as if a list model were created but without the need of synchronizing it
            // with the content of the internalList
            JLabel sizeLabel = new JLabel();
            CompoundBorder compound = new CompoundBorder(
                    BorderFactory.createLineBorder(PerformUtilities.getUIColor("Table.gridColor")),
                    BorderFactory.createEmptyBorder(0, 1, 0, 1));
            sizeLabel.setBorder(compound);
            sizeLabel.setFont(this.font);
            
            // find the maximal width for every column in this grid
            // the dummy label gets the cell text via setText, and its size is determined
            // using the getPreferredSize method
            
            // firstly, use the header list (if any)
            if (internalHeaderList != null) {
                ListColumn li;
                int headerWidth;
                
                // This assumes the header has at least listColumns entries. A shorter header
                // throws, and the whole method then returns null.
                for (int i = 0; i < listColumns; i++) {
                    li = (ListColumn) internalHeaderList.get(i);
                    li.setFont(((EJComboBox) peer).getListFont().deriveFont(Font.BOLD));
                    li.setHorizontalAlignment(SwingConstants.CENTER);
                    li.setBorder(compound);
                    headerWidth = li.getPreferredSize().width;
                    if (headerWidth > colWidth[i])
                        colWidth[i] = headerWidth;
                }
            }
            
            String[] data;
            int dataWidth;
            
            // extend the width if needed
            for (int i = 0; i < rowsCount; i++) {
                data = PString.split((String) internalList.get(i), sep);
                for (int j = 0; j < listColumns; j++) {
                    // Lines with fewer cells than columns are measured with a single space, so
                    // missing cells still get a minimum width.
                    if (j < data.length)
                        sizeLabel.setText(data[j]);
                    else
                        sizeLabel.setText(" ");
                    dataWidth = sizeLabel.getPreferredSize().width;
                    if (dataWidth > colWidth[j]) 
                        colWidth[j] = dataWidth;
                }
            }
            
            int totalWidth = 0;
            
            for (int i = 0; i < listColumns; i++)
                totalWidth += colWidth[i];

            // Any space left up to the peer width is spread evenly across the columns, rounded
            // down. For example, 305 px of columns in a 400 px combo gives 3 columns 31 px each,
            // leaving 2 px.
            if (totalWidth < ((JComboBox) peer).getSize().width) {       // if the minimal width is too small compared to the width of the top component
                int difference = ((JComboBox) peer).getSize().width - totalWidth;
                difference = (int) Math.floor((double) difference / (double) listColumns); // difference for every column
                for (int i = 0; i < listColumns; i++)
                    colWidth[i] += difference;
            }

            // set up the column header dynamically
            JScrollPane comboScroller = ((EJComboBox) peer).getComboScroller();
            // The popup scroller shows a column header only when a header list exists; otherwise
            // any previous header is removed.
            if (internalHeaderList == null) { // remove the header
                if (comboScroller.getColumnHeader() != null)
                    comboScroller.setColumnHeader(null);
            }
            else {
                JPanel columnHeader = new JPanel();
                PExtendedGridLayout layout = new PExtendedGridLayout(listColumns, -1, false);
                layout.setGaps(0, 0);
                columnHeader.setLayout(layout);
                int headerHeight;
                
                for (int i = 0; i <= colWidth.length - 1; i++) {
                    ListColumn listColumn = (ListColumn) internalHeaderList.get(i);
                    headerHeight = listColumn.getPreferredSize().height;
                    // Each header label is given its column's width so the header lines up with
                    // the cells below it.
                    listColumn.setPreferredSize(new Dimension(colWidth[i], headerHeight));
                    columnHeader.add(listColumn);
                }
                
                comboScroller.setColumnHeaderView(columnHeader);
                comboScroller.invalidate();
            }
            
            return colWidth;
        }
        catch (Exception e) {
            // On any failure null is returned, and the renderer then gets no column widths.
            return null;
        }
    }
    
    /** Returns the preferred width of the peer, or, if the width attribute of the POPTEXT is set,
     * a width computed from the font and the width attribute. The margins are computed comparing
     * the size of two helper text fields that differ in one and two characters, respectively. */
    public int getPreferredControlWidth () {
        
        // With a width attribute set, the width is chars times character width plus the text field
        // margins. For example, a field with "X" is 20 px wide and one with "XX" is 27 px, so the
        // margins are 20 - 7 = 13 px.
        int preferredWidth = peer.getPreferredSize().width;
        
        if (getWidth() > 0) {
            // create a temporary frame and set the peer font before adding a flow layout
            JFrame sizesTest = new JFrame("LayoutSizes");
            sizesTest.getContentPane().setLayout(new FlowLayout());
            sizesTest.getContentPane().setFont(this.peer.getFont());
            int charWidth = StartUp.getCharWidth(sizesTest, this.peer.getFont());
            JTextField singleWidth = new JTextField("X"),
                     doubleWidth = new JTextField("XX");
            singleWidth.setFont(this.peer.getFont());
            doubleWidth.setFont(this.peer.getFont());
            sizesTest.getContentPane().add(singleWidth);
            sizesTest.getContentPane().add(doubleWidth);
            sizesTest.pack();
            Rectangle r1 = singleWidth.getBounds();
            int charWidthDiff = doubleWidth.getBounds().width - r1.width;
            int widthMargins = r1.width - charWidthDiff;
            preferredWidth  = (charWidth * getWidth()) + widthMargins;
            sizesTest.dispose();
            sizesTest = null;
        }
        
        return preferredWidth;
    }
    
    /** 
     * @param   x if set, the control shows the mustfield mark 
     */
    public void setMustfield(int x){

        this.mustField = (x == 1);
        this.isModified = true;
    }

    public int getMustfield(){

        return (this.mustField ? 1 : 0);
    }

    public void setHeader(String listColumns) {
        
        if (internalHeaderList != null) // reset the list to be ready to build up a new one
            internalHeaderList.clear();
        else
             internalHeaderList = new Vector<ListColumn>();
        
        // The header defines the column count. Empty titles become a single space so every column
        // keeps a visible label.
        String[] str = PString.split(listColumns, sep);
        this.listColumns = str.length;
        
        for (int i = 0; i < this.listColumns; i++) {
            if (str[i].length() == 0) 
                str[i] = " "; // prevent from creating an empty list column title
            this.internalHeaderList.addElement(new ListColumn(str[i], i));
        }
        
        this.refreshPopupData = true;
        this.isModified = true;
    }

    public void setAlignment(String alignments) {

        if (internalHeaderList != null) {
            // set the alignment from the left to right
            Integer[] ints = PString.split2Alignment(alignments, sep);
            
            try {
                // The loop runs from the last column down, so missing trailing values stop it
                // before earlier columns are touched. The earlier columns then keep their old
                // alignment.
                for (int i = this.listColumns-1; i >= 0; i--) {
                    ListColumn li = (ListColumn) this.internalHeaderList.get(i);
                    li.setAlignment(ints[i].intValue());
                }
            }
            catch (Exception e) {
                // erroneous or missing alignment values are just ignored
            }

            this.refreshPopupData = true;
            this.isModified = true;
        }
    }
    
    /** Set the type of data in a column.
     * @param coltypes Entries separated by 'sep' character
     */
    public void setColtype(String coltypes) {

        if (internalHeaderList != null) {
            // set the sorting type from the left to right
            Float[] floats = PString.split2Float(coltypes, sep, -1.0f);
            
            // A whole number is taken as the column type itself, a fractional
            // value (e.g. 0.1) is mapped to 100 plus ten times the value.
            // Unknown types disable sorting (-1).
            
            try {
                // Like setAlignment, this walks from the last column down, so an error leaves the
                // earlier columns unchanged.
                for (int i = this.listColumns-1; i >= 0; i--) {
                    ListColumn li = (ListColumn) this.internalHeaderList.get(i);
                    float column_type = floats[i].floatValue();
                    // For example, 2.0 gives type 2, 0.1 gives 100 + 1 = 101, and 0.5 gives 105,
                    // which the switch turns into -1.
                    int colType = column_type == Math.round(column_type) 
                        ? (int)column_type
                            : (int)(100 + column_type * 10);
                    switch (colType) {
                        case 0:
                        case 1:
                        case 2:
                        case 101: break;
                    default:
               		    colType = -1;
                        break;
                    }
                    li.setColType(colType);
                }
            }
            catch (Exception e) {
                // erroneous or missing column types are just ignored
            }

            this.refreshPopupData = true;
            this.isModified = true;
        }
    }
    
    public void setLclear() {
        // Clears the list, but the text and the column header stay.
        setClear(false, 1); // clear the list data but keep the header
    }
    
    protected void resizeFont (int resizeMode, int fontSize, boolean isUndoable) {
        super.resizeFont(resizeMode, fontSize, isUndoable);
        EJComboBox combo = (EJComboBox) peer;
        // After a font resize, an overwrite caret on the focused field is repainted to match the
        // new size.
        if (combo.getComboField().hasFocus()) {
            Caret caret = combo.getComboField().getCaret();
            if (caret instanceof POverwriteCaret)
                ((POverwriteCaret) caret).repaintCaret();
        }
    }
    
    // Popup list interface ------------------------------------------------

    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        if (pkg.trace)
            pkg.getTracer().write(this, "popupMenuWillBecomeVisible");
    }
    
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {

        if (pkg.trace)
            pkg.getTracer().write(this, "popupMenuWillBecomeInvisible");
        
        // if the list is just invisible just for the sake of having opened the separate search dialog window
        if (((EJComboBox)this.peer).isSearchDialog()) 
            return;
        
        // Unregisters the combo box that eloq2swing registered before opening the popup.
        PCommonAWTEventListener.unregisterComboBox((EJComboBox) peer);
        
        // force content updating before event handling
        SwingUtilities.invokeLater(this);
    }
    
    public void popupMenuCanceled(PopupMenuEvent e) {
        // NOP
    }

    /**
     * Runs after the popup has closed (see popupMenuWillBecomeInvisible), so the rule sees the
     * updated content. Event 2, a choice, is kept; a close without a choice becomes 3.
     */
    public void run() {
        if (pkg.trace)
            pkg.getTracer().write(this, "run", "\nrule:  "+ this.rule +"\nevent: "+(this.event < 2 ? this.event : 3) );
        
        // a fake open event (set when showing the popup) is handled as an open event
        if (this.event == -1) 
            this.event = 1;
        
        // any event below 2 is reported as 3
        if (this.event < 2) 
            this.event = 3;
        handleRule();
    }
    
    // Mouse listener interface --------------------------------------------
    
    public void mouseClicked(MouseEvent e) {}

    public void mouseEntered(MouseEvent e) {}

    public void mouseExited(MouseEvent e) {}

    public void mousePressed(MouseEvent e) {
        // Records whether the control already had focus at press time; mouseReleased uses it to
        // tell a click that brings focus from outside.
        this.mousePressedFocus = this.peer.hasFocus(); // see mouseReleased(...)
        
        if (SwingUtilities.isRightMouseButton(e)) {
            // getDialog() is dereferenced without a null check.
            JPopupMenu popupMenu = getDialog().getPopupInDo();
            if (popupMenu != null)
                if (popupMenu.isVisible())
                    popupMenu.setVisible(false); // hide the dialog's pop-up immediately
            return;
        }
        
        // make a real open event ...
        if (((JComboBox) this.peer).isPopupVisible())
            this.event = 2; // ... then close to handle the rule
        else
            this.event = 0; // ... then open to handle the rule
    }

    public void mouseReleased(MouseEvent e) {
        
        if (pkg.trace)
            pkg.getTracer().write(this, "mouseReleased", "  isPopupVisible == "+((JComboBox) this.peer).isPopupVisible() +
                    "\n  isRightMouseButton == "+SwingUtilities.isRightMouseButton(e)+
                    "\n  syncPoint == "+ (parent != null && syncPoint && parent.getPendingControl() != this));
        
        // Releases while the popup is open belong to the list and are ignored here.
        if (((JComboBox) this.peer).isPopupVisible())
            return;

        if (SwingUtilities.isRightMouseButton(e)) {
            // The application's right-mouse rule runs only when one is configured and the dialog
            // is in DO; otherwise the system popup menu is shown.
            if (isUserPopupMenu() && PerformUtilities.rightMouseRule >= 0) {
                // handle the rule only while the dialog is in DO
                if (getDialog().getInDo()) {
                    setMousePosition(e.getX(), e.getY());
                    handleBaseRule(PerformUtilities.rightMouseRule, true);
                }
            }
            else
                PerformUtilities.SystemPopupMenu.show(null, this, e.getX(), e.getY());
        }
        else {
            // releasing the mouse button outside the focused control, set the focus on this control ...
            if (!this.mousePressedFocus && parent != null && syncPoint && parent.getPendingControl() != this) {
                // syncPoint is cleared so the parent's sync point is released only once.
                syncPoint = false;
                parent.syncPointNull();
            }
        }
    }
    
    // Focus ---------------------------------------------------------------

    public void focusLost(FocusEvent e) {
        
        super.focusLost(e);
        if (PerformUtilities.textFieldFocusColor != null) { // a focus color for text fields is enabled
            if (bgc != null)
                ((EJComboBox) peer).setFieldBgColor(bgc);
            else
                ((EJComboBox) peer).setFieldBgColor(PerformUtilities.getUIColor("TextField.background"));
        }
        
        // A temporary focus loss keeps the focus-color reset but does not register a pending rule.
        if (this.temporaryFocus)
            return;

        if (parent != null)
            if (rule != 0)
                parent.setPendingControl(this);
    }
    
    // Text Change support -------------------------------------------------
    
    public void insertUpdate(DocumentEvent documentEvent) {

        // mark as updated only if the document text differs from the content
        Document doc = documentEvent.getDocument();
        int docLen = doc.getLength();
        String text = null;
        try {
            // If the text cannot be read, text stays null and the control counts as updated.
            text = doc.getText(0, docLen);
        } 
        catch (Exception ex) { }

        if (!this.content.equals(text))
            updatedInDo = true;
        else
            updatedInDo = false;
    }
    
    public void removeUpdate(DocumentEvent documentEvent) {
        updatedInDo = true;
    }

    public void changedUpdate(DocumentEvent documentEvent) {
        updatedInDo = true;
    }
    
    /**
     * Content and caret are taken from the peer only when the user edited them; previousContent
     * receives the old content.
     */
    public void swing2eloq() {
        
        if (updatedInDo) {
            updatedInDo = false;
            this.previousContent = this.content;
            this.content = ((EJComboBox) peer).getItem();
            this.cx = ((EJComboBox) peer).getCaretPosition();
        }
        
        super.swing2eloq();
    }
    
    // Essentially protected ------------------------------------------------
    
    /** 
     * Set all popup list content with the font passed along.
     * Set equalLook true to use the same font in editing field and the popup list.
     */
    protected void setChildrenFont() {
        
        if (this.equalLook)
            ((EJComboBox) peer).setListFont(font);
        else {
            // Without eqlook, the list takes the listbox face but keeps the style and size of the
            // edit font.
            String fontFace = PerformUtilities.getInitFontface("listbox", font.getName());
            ((EJComboBox) peer).setListFont(new Font(fontFace, font.getStyle(), font.getSize()));
        }
    }
    
    /** 
     * Overrides the getBackground() method of the AbstractControl by
     * returning the background of the Peer.
     */
    protected Color getBackground(){ 
        return ((EJComboBox) peer).getBgColor();
    }
    
    /**
     * Overrides the setBackground() method of the abstract control by
     * setting the color directly as a Peer background.
     */
    protected void setBackground(Color c){
        ((EJComboBox) peer).setBgColor(c);
    }
    
    /** Refreshes the content of the Peer according to internal attributes */
    private void textToTextField(EJComboBox combo, String logicValue) {

        combo.setItem(logicValue);
    }

    /** Resets the undo manager and removes the text of the combo-box text field */
    private void clearText() {
        try {
            // The undo history is reset before the text is removed, so the clearing cannot be
            // undone. Any failure is ignored.
            JTextField peerDoc = (((EJComboBox) peer).getComboField());
            ((PIEJTextComponent) peerDoc).resetUndoManager();
            Document doc = peerDoc.getDocument();
            
            if (doc.getLength() > 0)
                doc.remove(0, doc.getLength());
        }
        catch (Exception ex){}
    }
    
    public void focusGained(FocusEvent fe){
        super.focusGained(fe);
        // Both repeat counters start fresh every time the control gains focus.
        this.repeatCounterEnter = 0;
        this.repeatCounterTab = 0;
        
        if (PerformUtilities.textFieldFocusColor != null)
            ((EJComboBox) peer).setFieldBgColor(PerformUtilities.textFieldFocusColor);
    }
    
    /** 
     * The combo-box text field is seen as the focus owner, not the peer instance,
     * allowing the focused control painting with the focus color.
     */
    protected Component getFocusPeer() {
        return ((EJComboBox) peer).getComboField();
    }
    
    // Inner classes -------------------------------------------------------

    class PPlainDocument extends PlainDocument {
        
        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
            
            // disable editing while the popup list is visible
            if (((JComboBox) peer).isPopupVisible()) 
                return;

            // Edits are refused while the popup list is visible.
            str = PTextUtils.remapInsertedStrings(str);
            int len = str.length();
            // replace double quotes by single quotes in multi-character insertions
            if( PTextUtils.vkKeys[5] && len > 1 
                    && str.indexOf('\"') != -1 /* at least one */ )
                str = str.replace('\"','\'');
            
            // insert only if the maximum number of chars is not exceeded
            if (EPopText.this.getMaxchars() >= this.getLength() + len) {
                // The insertion is accepted whole only when it fits. A single character that would
                // exceed maxchars is dropped; longer text is cut to fit by text2Maxchars.
                super.insertString(offs, str, a); 
                return;
            }
            else
                // cut a multi-character insertion to the maximum number of chars
                if( len > 1 ) 
                    PTextUtils.text2Maxchars(((EJComboBox) peer).getComboField(), str, EPopText.this.getMaxchars());
            
            if (pkg.trace)
                pkg.getTracer().write(this, "insertString", "getMaxchars failed on PopText");
        }
    }
    
    /**
     * Provides label suited to be used as the POPTEXT header
     */
    class ListColumn extends JLabel implements MouseListener {

        protected int col = -1;
        protected int alignment = SwingConstants.LEFT;
        protected int colType = -1;
        private Cursor defaultCursor = null;
        
        /* The first click on the column should sort list items ascendently,
            the second click should sort them descendently. */
        private boolean ascending = true; 
        
        public ListColumn(String text, int column) {
            super(text);
            this.addMouseListener(this);
            col = column;
        }
        
        public void setAlignment(int alignment) {
            this.alignment = alignment;
        }
        
        public int getAlignment() {
            return this.alignment;
        }

        /** 
         * Set a type that is used for sorting list items. Available types are: 
         * 0 (lexicographic), 101 (lexicographic ignoring case), 1 (numeric), 2 (date), -1.
         * Set -1 to disable sorting the list data. */
        public void setColType(int type) {
            // Types 0, 1, 2 and 101 enable sorting. Anything else is stored as -1. Note that
            // negative types below 3 also pass this check unchanged.
            if (type < 3 || type == 101)
                colType = type;
            else
                colType = -1;
            if (colType > -1) {
                // The current cursor is saved before switching to the hand cursor, so it can be
                // restored when sorting is later disabled.
                defaultCursor = getCursor();
                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }
            else
                // use normal cursor again if it was changed
                if (defaultCursor != null) {
                    setCursor(defaultCursor);
                    defaultCursor = null;
                }
        }
        
        public int getColType() {
            return colType;
        }

        // From JLabel
        public String toString() {
            return getText();
        }
        
        // Mouse support ---------------------------------------------------

        public void mousePressed(MouseEvent e) {
            // NOP
        }
        
        public void mouseReleased(MouseEvent e) {
            // NOP
        }
        
        public void mouseClicked(MouseEvent e) {
            if (colType < 0)    // if sorting of this column is disabled
                return;           

            // With an empty list, last is -1 and the sort range is empty.
            int last = EPopText.this.internalList.size() - 1;
            
            try {
                switch (colType) {
                    case 0: 
                        if (ascending)
                            PSort.sortPopListLex(EPopText.this.internalList, EPopText.this.sep, 0, last, col);
                        else
                            PSort.sortPopListLexDes(EPopText.this.internalList, EPopText.this.sep, 0, last, col);
                        break;
                    case 1:
                        if (ascending)
                            PSort.sortPopListNum(EPopText.this.internalList, EPopText.this.sep, 0, last, col);
                        else
                            PSort.sortPopListNumDes(EPopText.this.internalList, EPopText.this.sep, 0, last, col);
                        break;
                    case 2:
                        if (ascending)
                            PSort.sortPopListDat(EPopText.this.internalList, EPopText.this.sep, 0, last, col);
                        else
                            PSort.sortPopListDatDes(EPopText.this.internalList, EPopText.this.sep, 0, last, col);
                        break;
                    case 101:
                        if (ascending)
                            PSort.sortPopListLexIgnoreCase(EPopText.this.internalList, EPopText.this.sep, 0, last, col);
                        else
                            PSort.sortPopListLexDesIgnoreCase(EPopText.this.internalList, EPopText.this.sep, 0, last, col);
                        break;
                }
                
                // sort the list displayed
                ascending = !ascending; // toggle the sorting direction
                ((EJComboBox) EPopText.this.peer).getComboList().setListData(EPopText.this.internalList);
            }
            catch (Exception e2) { }
        }
        
        public void mouseEntered(MouseEvent e) {
            // NOP
        }
        
        public void mouseExited(MouseEvent e) {
            // NOP
        }

        // Misc overrides

        /**
         * Release the cursor reference and the mouse listener.
         */
        protected void finalize() throws Throwable {
            defaultCursor = null;
            removeMouseListener(this);
        }
    }
}
