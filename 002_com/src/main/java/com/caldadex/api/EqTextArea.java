/*
 * Adds insert/overwrite typing to a multi-line text area, using the mode flag kept by EqTextField,
 * so all such areas and fields share one setting. Each area holds an insert caret and a lazily
 * made overwrite caret, and swaps them on focus gain or when the Insert key runs the toggle
 * action. In overwrite mode, typed text is split at newlines, each piece overwrites only up to the
 * current line end, and the newlines themselves are inserted.
 */
package com.caldadex.api;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.text.TextAction;

import perform.text.POverwriteCaret;

/*
 * Class that handles Caldadex insert/overwrite
 * mode within a <code>JTextArea</code>. In overwrite mode
 * typed text replaces existing text up to the end of
 * the current line.
 */
public class EqTextArea extends JTextArea {
    /**
     * Caret for insert mode, recorded by every call to setCaret.
     */
    protected Caret insCaret;
    protected Caret ovrCaret;

    public EqTextArea() {
        this(null, null, 0, 0);
    }

    public EqTextArea(String text) {
        this(null, text, 0, 0);
    }

    public EqTextArea(int rows, int columns) {
        this(null, null, rows, columns);
    }

    public EqTextArea(String text, int rows, int columns) {
        this(null, text, rows, columns);
    }

    /**
     * The caret the superclass installed becomes the insert caret; if overwrite mode is already
     * on, the overwrite caret is installed with super.setCaret so insCaret is left intact.
     */
    public EqTextArea(Document doc, String text, int rows, int columns) {
        super(doc, text, rows, columns);
        insCaret = getCaret();
        if(isOverwrite()) {
            checkOverwriteCaret();
            super.setCaret(ovrCaret);
        }
    }

    /**
     * Only when the area has no keymap yet is the given one replaced by a shared map, built once
     * with it as parent plus the Insert binding; a null keymap discards the shared map.
     */
    public void setKeymap(Keymap keymap) {
        if(keymap == null) {
            super.setKeymap(null);
            sharedKeymap = null;
        } else {
            if(getKeymap() == null) {
                if(sharedKeymap == null) {
                    removeKeymap(keymapName);
                    sharedKeymap = addKeymap(keymapName, keymap);
                    loadKeymap(sharedKeymap, bindings, defaultActions);
                }
                keymap = sharedKeymap;
            }
            super.setKeymap(keymap);
        }
    }

    /**
     * Removes up to len characters after caretPos, stopping before the first newline, then inserts
     * s at the caret. For example, with text "abcdef\nxyz", caret 2 and s "12345", maxLen is
     * min(8, 5) = 5, the newline is at index 4 of "cdef\n", so "cdef" is removed and the result is
     * "ab12345\nxyz".
     */
    private void ovrSubstring(Document doc, String s, int len, int caretPos) {
        int maxLen = doc.getLength() - caretPos;
        if(maxLen > len)
            maxLen = len;
        try {
            int idxeol = doc.getText(caretPos, maxLen).indexOf('\n');
            if(idxeol >= 0) {
                maxLen = idxeol;
            }
            if(maxLen > 0)
                doc.remove(caretPos, maxLen);
        } catch(BadLocationException ble) {
        }
        // don't recurse back through EqTextArea.replaceSelection
        super.replaceSelection(s);
    }

    /**
     * caretPos is advanced by hand past each piece and its newline. For example, typing "ab\ncd"
     * at the start of "xyz\nqrs" gives "abz\nqrs", then "ab\nz\nqrs" with caretPos 3, and the last
     * piece replaces only "z", leaving "ab\ncd\nqrs". A non-empty selection is simply replaced.
     */
    public void replaceSelection(String s) {
        if(isOverwrite()) {
            Document doc = getDocument();
            if(doc != null && getSelectionStart() == getSelectionEnd()) {
                int caretPos = getCaretPosition();
                int last = 0;
                int eolPos;
                int len = s.length();
                while((eolPos = s.indexOf('\n', last)) >= 0) {
                    int slen = eolPos - last;
                    if(slen > 0) {
                        ovrSubstring(doc, s.substring(last, eolPos), slen, caretPos);
                    }
                    // don't recurse back through EqTextArea.replaceSelection
                    super.replaceSelection("\n");
                    slen ++;
                    last += slen;
                    caretPos += slen;
                    len -= slen;
                }
                if(len > 0) {
                    ovrSubstring(doc, s.substring(last), len, caretPos);
                }
                return;
            }
        }
        super.replaceSelection(s);
    }

    public static void setOverwrite(boolean enable) {
        EqTextField.setOverwrite(enable);
    }

    public static boolean isOverwrite() {
        return EqTextField.isOverwrite();
    }

    public void setCaret(Caret newCaret) {
        insCaret = newCaret;
        super.setCaret(newCaret);
    }

    private void checkOverwriteCaret() {
        if(ovrCaret == null) {
            ovrCaret = new POverwriteCaret();
            if(insCaret != null)
                ovrCaret.setBlinkRate(insCaret.getBlinkRate());
        }
    }

    public void setOverwriteCaret(Caret newCaret) {
        ovrCaret = newCaret;
    }

    public Caret getOverwriteCaret() {
        checkOverwriteCaret();
        return ovrCaret;
    }

    /**
     * Focus gain reselects the caret because the shared mode may have changed while another
     * component had focus.
     */
    public void processFocusEvent(FocusEvent fe) {
        if(fe.getID() == FocusEvent.FOCUS_GAINED)
            selectCaret();
        super.processFocusEvent(fe);
    }

    /**
     * Does nothing when the caret for the current mode is already installed; otherwise it hides
     * the old caret, installs the new one, and restores the saved selection bounds.
     */
    protected void selectCaret() {
        Caret structCaret;
        if(isOverwrite()) {
            checkOverwriteCaret();
            structCaret = ovrCaret;
        } else {
            structCaret = insCaret;
        }
        Caret usedCaret = getCaret();
        if(structCaret != usedCaret) {
            int selstart = getSelectionStart();
            int selend = getSelectionEnd();
            // force changing of the Caret without modifying
            // the messy Document
            select(0,0);
            int mpos = usedCaret.getMark();
            int dpos = usedCaret.getDot();
            usedCaret.setVisible(false);
            super.setCaret(structCaret);
            structCaret.setDot(mpos);
            structCaret.moveDot(dpos);
            structCaret.setVisible(true);
            select(selstart, selend);
        }
    }

    protected static final Action[] defaultActions = new Action[] {
        new ToggleInsOvrAction()
    };

    protected static JTextComponent.KeyBinding[] bindings = new JTextComponent.KeyBinding[] {
        new JTextComponent.KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0),
            EqTextField.toggleInsOvrAction)
    };

    protected static final String keymapName = "InsOvrMap";

    protected static Keymap sharedKeymap;

    /**
     * Only the focused EqTextArea switches caret at once; other areas catch up on their next focus
     * gain.
     */
    public static class ToggleInsOvrAction extends TextAction {
        ToggleInsOvrAction() {
            super(EqTextField.toggleInsOvrAction);
        }

        public void actionPerformed(ActionEvent evt) {
            // toggle overwrite mode and force selection of the correct caret
            setOverwrite(!isOverwrite());
            JTextComponent target = getFocusedComponent();
            if(target instanceof EqTextArea)
                ((EqTextArea)target).selectCaret();
        }
    }
}
