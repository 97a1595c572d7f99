/*
 * Radio button menu item whose tool tip position comes from PerformUtilities.getToolTipLocation,
 * given the item and the mouse event.
 */
package com.caldadex.services.jdlg.controls;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JRadioButtonMenuItem;

import perform.PerformUtilities;

class EJRadioButtonMenuItem
	extends JRadioButtonMenuItem
	implements PIJPeer
	{
	public EJRadioButtonMenuItem()
		{
		super();
		}

	public Point getToolTipLocation(MouseEvent e)
		{
		return(PerformUtilities.getToolTipLocation(this, e));
		}

	}
