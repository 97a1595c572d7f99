package com.caldadex.services.jdlg.controls;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * Menu bar that keeps a normal height even when it holds no menus.
 */
class EJMenuBar
	extends JMenuBar
	implements PIJPeer
	{

	public EJMenuBar()
		{
		super();
		}

	public Dimension getPreferredSize()
		{
		// With no menus installed, borrow the height of a menu bar
		// holding a single dummy menu:
		Dimension d = super.getPreferredSize();
		JMenuBar tmp = null;

		if (getMenuCount()==0)
			{
			tmp = new JMenuBar();
			Font font = this.getFont();
			tmp.setFont(font);
			JMenu dummy = new JMenu("Dummy");
			dummy.setFont(font);
			tmp.add(dummy);
			// Only the height is borrowed; the width stays as reported for the empty bar.
			d.height = tmp.getPreferredSize().height;
			return d;
			}
		return d;
		}
	}
