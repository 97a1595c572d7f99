package com.caldadex.api;

import java.awt.Component;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * A JComboBox subclass whose editor is an <code>EqTextField</code>,
 * so that the Caldadex insert/overwrite mode applies to it.
 * <p>
 * Usage is just like <code>JComboBox</code>.
 *
 */
public class EqComboBox extends JComboBox {

    /**
     * Creates an <code>EqComboBox</code> using the default data model (a
     * <code>DefaultComboBoxModel</code>).
     *
     * @see DefaultComboBoxModel
     */
    public EqComboBox() {
        super();
        eqInit();
    }

    /**
     * Creates an <code>EqComboBox</code> using the specified data model.
     */
    public EqComboBox(ComboBoxModel override) {
        super(override);
        eqInit();
    }

    /**
     * Creates an <code>EqComboBox</code> that contains the elements in the
     * specified array.
     */
    public EqComboBox(Object[] items) {
        super(items);
        eqInit();
    }

    /**
     * Creates an <code>EqComboBox</code> that contains the elements in the
     * specified <code>Vector</code>.
     */
    public EqComboBox(Vector items) {
        super(items);
        eqInit();
    }

    /**
     * Replaces the look-and-feel editor with one based on EqTextField, so typed text follows the
     * global insert/overwrite mode. Every constructor calls this after super, so getEditor()
     * already returns the default editor here.
     */
    private void eqInit() {
        ComboBoxEditor newEditor = new EqComboBoxEditor();
	Component newEditorComponent = newEditor.getEditorComponent();
	Component oldEditorComponent = getEditor().getEditorComponent();
	if ((oldEditorComponent instanceof JComponent) &&
	    (newEditorComponent instanceof JComponent)) {
	    // ensure reasonable visual compatibility on first replacement
	    JComponent oldComponent = (JComponent)oldEditorComponent;
	    JComponent newComponent = (JComponent)newEditorComponent;
	    newComponent.setBorder(oldComponent.getBorder());
	    newComponent.setOpaque(oldComponent.isOpaque());
        }
        // Installed last so the new component already carries the copied border and opacity.
        setEditor(newEditor);
    }

    /**
     * Editor whose text component is an EqTextField instead of a plain JTextField.
     */
    static class EqComboBoxEditor extends BasicComboBoxEditor {
        public EqComboBoxEditor() {
            super();
        }

        /**
         * The default editor created for the editor.
         */
        protected JTextField createEditorComponent() {
            // Starts empty with 9 columns. The combo box supplies the item text through setItem.
            return new EqTextField("", 9);
        }
    }
}
