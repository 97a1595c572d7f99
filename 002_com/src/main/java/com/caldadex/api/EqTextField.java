/*
 * Adds insert/overwrite typing to a single-line text field. The mode flag lives in
 * ESystem.getObject(), so every EqTextField and EqTextArea follows the same setting. Each field
 * keeps an insert caret and a lazily made overwrite caret, and swaps them on focus gain or when
 * the Insert key runs the toggle action. The overwrite caret is installed with super.setCaret, so
 * the recorded insert caret stays intact.
 */
package com.caldadex.api;

import com.caldadex.services.jdlg.controls.ESystem;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.text.TextAction;

import perform.text.POverwriteCaret;

/**
 * Class that handles Caldadex insert/overwrite
 * mode within a <code>JTextField</code>.
 */
public class EqTextField extends JTextField {
    protected Caret insCaret;
    protected Caret ovrCaret;

    public EqTextField() {
        this(null, null, 0);
    }

    public EqTextField(String text) {
        this(null, text, 0);
    }

    public EqTextField(int columns) {
        this(null, null, columns);
    }

    public EqTextField(String text, int columns) {
        this(null, text, columns);
    }

    public EqTextField(Document doc, String text, int columns) {
        super(doc, text, columns);
        insCaret = getCaret();
        if(isOverwrite()) {
            checkOverwriteCaret();
            super.setCaret(ovrCaret);
        }
    }

    /**
     * Only when the field has no keymap yet is the given one replaced by a shared map, built once
     * with it as parent plus the Insert binding; later keymaps pass through unchanged, and null
     * discards the shared map.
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

    // in overwrite mode, remove as many characters after the caret
    // as are about to be inserted
    public void replaceSelection(String content) {
        // Newlines get no special handling here. For example, with "abcdef", caret 4 and "xyz",
        // maxLen is min(2, 3) = 2, so "ef" is removed and the result is "abcdxyz"; at the end of
        // the text nothing is removed. A non-empty selection is replaced normally.
        if(isOverwrite()) {
            Document doc = getDocument();
            if(doc != null && getSelectionStart() == getSelectionEnd()) {
                int caretPos = getCaretPosition();
                int maxLen = doc.getLength() - caretPos;
                int len = content.length();
                if(maxLen > len)
                    maxLen = len;
                try {
                    doc.remove(caretPos, maxLen);
                } catch(BadLocationException ble) {
                }
            }
        }
        super.replaceSelection(content);
    }

    public static void setOverwrite(boolean enable) {
        ESystem.getObject().setOverwrite(enable);
    }

    public static boolean isOverwrite() {
        return ESystem.getObject().isOverwrite();
    }

    /**
     * Every caret set here is recorded as the insert caret, whatever its kind.
     */
    public void setCaret(Caret newCaret) {
        insCaret = newCaret;
        super.setCaret(newCaret);
    }

    /**
     * Creates the overwrite caret once, copying the insert caret's blink rate when there is an
     * insert caret.
     */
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
     * Focus gain reselects the caret, since the shared mode may have changed elsewhere.
     */
    public void processFocusEvent(FocusEvent fe) {
        if(fe.getID() == FocusEvent.FOCUS_GAINED)
            selectCaret();
        super.processFocusEvent(fe);
    }

    /**
     * Swaps carets only when the installed one does not match the mode, hiding the old caret and
     * restoring the saved selection bounds afterwards.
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

    /**
     * Action name for the <code>ToggleInsOvrAction</code>.
     */
    public static final String toggleInsOvrAction = "toggle-ins-ovr";

    protected static final Action[] defaultActions = new Action[] {
        new ToggleInsOvrAction()
    };

    protected static JTextComponent.KeyBinding[] bindings = new JTextComponent.KeyBinding[] {
        new JTextComponent.KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0),
            toggleInsOvrAction)
    };

    /**
     * This is the same name as EqTextArea's map, though each class caches its own instance in
     * sharedKeymap.
     */
    protected static final String keymapName = "InsOvrMap";

    protected static Keymap sharedKeymap;

    public static class ToggleInsOvrAction extends TextAction {
        ToggleInsOvrAction() {
            super(toggleInsOvrAction);
        }

        /**
         * Only the focused EqTextField switches caret at once; other components catch up on their
         * next focus gain.
         */
        public void actionPerformed(ActionEvent evt) {
            // toggle overwrite mode and force selection of the correct caret
            setOverwrite(!isOverwrite());
            JTextComponent target = getFocusedComponent();
            if(target instanceof EqTextField)
                ((EqTextField)target).selectCaret();
        }
    }
}
