/*
 * Popup menu built by the PJSystemPopupMenu constructor with its flag true.
 */
package com.caldadex.services.jdlg.controls;

class EJPopupMenu
	extends PJSystemPopupMenu
	{
	public EJPopupMenu()
		{
		super(true);
		}

	}
