package perform.plaf.metal;

import javax.swing.UIDefaults;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class PMetalLookAndFeel
extends MetalLookAndFeel
{
	/**
	*	Registers the metal UI classes specific to Perform.
	*/
    protected void initClassDefaults(UIDefaults table)
    {
    	super.initClassDefaults(table);

		// The value is a class name that UIDefaults loads by reflection, so it must match the
		// package and class exactly.
		final String pMetalBasePPackageName  = "perform.plaf.metal.";

		table.put("ComboBoxUI", pMetalBasePPackageName + "PMetalComboBoxUI");
    }

	/**
	*	Sets the metal component defaults specific to Perform.
	*/
    protected void initComponentDefaults(UIDefaults table)
    {
    	super.initComponentDefaults(table);

		// Spinners take the text field colours so they match the other entry fields.
		table.put("Spinner.background", table.get("TextField.background"));
		table.put("Spinner.foreground", table.get("TextField.foreground"));
    }
}
