package com.caldadex.services.jdlg.controls;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;

/**
 * A <em>ButtonGroup</em> class that keeps track of the previously selected
 * <em>ButtonModel</em>.
 */
class ButtonGroupOldSelection extends ButtonGroup
{


    /** Last selected <em>ButtonModel</em> from our <em>ButtonGroup</em>.*/
    private ButtonModel oldSelection;

    /**
     * Always returns <em>null</em>.
     */
    public AbstractButton getOldSelectedButton()
    {
        return null;
    }

    /**
     * Overiding this method set the <em>oldSelection</em> to <em>null</em> if
     * <em>b</em> equals <em>oldSelection</em>.
     @see ButtonGroup#remove(AbstractButton)
     @see #oldSelection
     */
    public void remove(AbstractButton b)
    {
        // A removed button must not stay recorded as the old selection.
        if (b == oldSelection) oldSelection = null;
        super.remove(b);
    }

    /**
     * Overiding this method update the <em>oldSelection</em> if <em>ButtonModel</em>
     * <em>m</em> is selected.
     @see ButtonGroup#setSelected(ButtonModel,boolean)
     */
    public void setSelected(ButtonModel m, boolean b)
    {
        // The current selection is recorded before the superclass changes it, so oldSelection
        // holds the model that was selected just before m.
        if (b) oldSelection = getSelection();
        super.setSelected(m, b);
    }
}
