/*
 * Replaces the Motif button focus painting with a plain rectangle. The rectangle is drawn only on
 * PIJPeer buttons, and only while PerformUtilities.isButtonRolloverEnabled is set. In every other
 * case no focus mark appears, because the inherited paintFocus is never called. The installed
 * component is kept between installUI and uninstallUI so that finalize can uninstall it.
 */
package perform.plaf.motif;

import com.caldadex.services.jdlg.controls.PIJPeer;
import com.sun.java.swing.plaf.motif.MotifButtonUI;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;

import perform.PerformUtilities;

public class PMotifButtonUI
extends MotifButtonUI
{
	protected Color focusColor;

	protected JComponent pButton = null;

    public static ComponentUI createUI(JComponent b)
    {
        return new PMotifButtonUI();
    }

	/**
	*	Installs the UI for a component. This method is invoked by
	*	JComponent.
	*/
	public void installUI(JComponent c)
	{
		super.installUI(c);

        pButton = c;
	}

	/**
	*	Uninstalls the UI for a component. This method is invoked by
	*	JComponent.
	*/
	public void uninstallUI(JComponent c)
	{
		super.uninstallUI(c);

        pButton = null;
	}

   protected void paintFocus(  Graphics g
                             , AbstractButton b
                             , Rectangle viewRect
                             , Rectangle textRect
                             , Rectangle iconRect
 	                           )
   {
		if(PerformUtilities.isButtonRolloverEnabled && b instanceof PIJPeer)
		{
		     g.setColor(getFocusColor());
		     // drawRect covers width+1 by height+1 pixels, so subtracting 1 keeps the frame inside
		     // viewRect. For example, a rectangle at 0,0 sized 80 by 24 is drawn from x 0 to 79
		     // and from y 0 to 23.
		     g.drawRect(viewRect.x,viewRect.y,viewRect.width - 1,viewRect.height - 1);
		}
   }


	protected Color getFocusColor()
	{
//		Might not be installed
		focusColor = UIManager.getColor("Button.focus");

		return (focusColor);
	}

	protected void finalize() throws Throwable
	{
		if (pButton != null)
		{
			uninstallUI(pButton);
        	pButton = null;
		}

		focusColor = null;

		super.finalize();
	}


}
