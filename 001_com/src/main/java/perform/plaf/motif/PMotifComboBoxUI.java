package perform.plaf.motif;

import com.sun.java.swing.plaf.motif.MotifComboBoxUI;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;

public class PMotifComboBoxUI
extends MotifComboBoxUI
{
	protected JComponent pComboBox = null;

    public static ComponentUI createUI(JComponent c)
    {
        return new PMotifComboBoxUI();
    }

	/**
	 * Uses the basic popup instead of the Motif one.
	 */
	protected ComboPopup createPopup()
	{
       	return new BasicComboPopup(comboBox);
    }

	/**
	*	Installs the UI for a component. This method is invoked by
	*	JComponent.
	*/
	public void installUI(JComponent c)
	{
		super.installUI(c);

        pComboBox = c;
	}

	/**
	*	Uninstalls the UI for a component. This method is invoked by
	*	JComponent.
	*/
	public void uninstallUI(JComponent c)
	{
		super.uninstallUI(c);

        pComboBox = null;
	}


	/**
	 * Uninstalls on collection if the component never called uninstallUI; pComboBox is non-null
	 * only between installUI and uninstallUI.
	 */
	protected void finalize() throws Throwable
	{
		if (pComboBox != null)
		{
			uninstallUI(pComboBox);
        	pComboBox = null;
		}
		super.finalize();
	}

}
