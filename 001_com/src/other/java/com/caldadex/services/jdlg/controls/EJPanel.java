/*
 * Plain Swing panel that also carries the PIJPeer interface.
 */
package com.caldadex.services.jdlg.controls;

import javax.swing.JPanel;

class EJPanel
	extends JPanel
	implements PIJPeer
	{
	public EJPanel()
		{
		super();
		}

	}
