package perform.plaf.motif;

import com.sun.java.swing.plaf.motif.MotifScrollBarUI;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class PMotifScrollBarUI
extends MotifScrollBarUI
{
	/**
	*	New class creation to allow
	*	changing the default behaviour
	*	of the JScrollBar
	*/
	public static ComponentUI createUI(JComponent c)
	{
		return new PMotifScrollBarUI();
	}

    /**
     * Both arrow buttons use the same class; the orientation sets which way each points.
     */
    protected JButton createDecreaseButton(int orientation)
	{
		return new PMotifScrollBarButton(orientation);
    }

	protected JButton createIncreaseButton(int orientation)
	{
		return new PMotifScrollBarButton(orientation);
	}
}
