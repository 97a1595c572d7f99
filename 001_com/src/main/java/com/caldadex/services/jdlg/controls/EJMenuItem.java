/*
 * Menu item that places its tool tip wherever PerformUtilities.getToolTipLocation computes from
 * the item and mouse event.
 */
package com.caldadex.services.jdlg.controls;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;

import perform.PerformUtilities;

class EJMenuItem
	extends JMenuItem
	implements PIJPeer
	{
	public EJMenuItem()
		{
		super();
		}

	public Point getToolTipLocation(MouseEvent e)
		{
		return(PerformUtilities.getToolTipLocation(this, e));
		}

	}
