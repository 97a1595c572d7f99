package perform.plaf.metal;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.metal.MetalComboBoxButton;
import javax.swing.plaf.metal.MetalComboBoxUI;

/**
 * Metal combo box UI that swaps in its own property change listener.
 */
public class PMetalComboBoxUI
extends MetalComboBoxUI
{
    /**
    *   The class method for creating a new instance of this UI
    */
    public static ComponentUI createUI( JComponent c )
    {
            return new PMetalComboBoxUI();
    }

	/**
	*	Creates a listener that updates the arrowButton
   	*  in response to the events on the ComboBox.
   	*/
  	public PropertyChangeListener createPropertyChangeListener()
  	{
   		return new PMetalPropertyChangeListener();
  	}



	/**
	 * Handler that keeps the arrow button's icon-only mode in step with the combo box's editable
	 * state.
	 */
	public class PMetalPropertyChangeListener
	extends BasicComboBoxUI.PropertyChangeHandler
	{
	    /**
	    *   Switches the MetalComboBoxButton to icon-only mode
	    *   whenever the editable property changes.
	    */
		public void propertyChange(PropertyChangeEvent e)
		{
			super.propertyChange(e);

			// The cast holds only while the arrow button is a MetalComboBoxButton, as
			// MetalComboBoxUI creates it.
			if(e.getPropertyName().equals("editable"))
			{
		             ((MetalComboBoxButton)arrowButton).setIconOnly(comboBox.isEditable());
				     // Repaint is needed because the button changes look without a layout change.
				     comboBox.repaint();
			}
		}
	}

}
