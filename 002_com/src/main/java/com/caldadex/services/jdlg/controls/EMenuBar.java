/*
 * Wraps a Swing JMenuBar as a control container that is never focusable and reports inMenuBar as
 * true. Its EJMenuBar peer filters events through ignoreEvent. When the constraints object passed
 * to add is a help EMenu, EJMenuBar inserts horizontal glue before that menu's component.
 */
package com.caldadex.services.jdlg.controls;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.JMenuBar;

public class EMenuBar extends AbstractControlContainer
{
	public EMenuBar()
	{
		peer = new EJMenuBar();
	}

	protected void finalize() throws Throwable
	{
		dispose();
	}


	public Object clone()
	{
		EMenuBar lc = new EMenuBar();
		cloneAttributes(lc);
		return lc;
	}



	// ********************   Event Processing   *************************************


	// isFocusable

	public boolean isFocusable(boolean byTab) {
		return false;
	}


	// inMenuBar

	public boolean inMenuBar()
	{
		return true;
	}


	// mousePressed

	public void mousePressed(MouseEvent e)
	{
		consumeRightMouseButtonEvent(e);
	}



	// ******************   Class Name   ************************************************

	public static final String CLASS_ATTR_NAME = "MenuBar";

	public String getClassName()
	{
		return CLASS_ATTR_NAME;
	}            


	// ********************************************************************************************************
	// ********************************************************************************************************   

	class EJMenuBar extends JMenuBar
	{
		public void processEvent(AWTEvent e)
		{
			if (!ignoreEvent(e))
				super.processEvent(e);
		}    

		public void add(Component c, Object constraints)
		{
			// Horizontal glue takes up the bar's free space, pushing this menu and any added after
			// it to the far end of the bar.
			if (constraints instanceof EMenu)
			{
				if (((EMenu)constraints).isHelpMenu())
					add(Box.createHorizontalGlue());
			}
			super.add(c, constraints);
		}		
	}
}
