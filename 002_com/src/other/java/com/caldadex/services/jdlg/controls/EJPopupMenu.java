package com.caldadex.services.jdlg.controls;

import javax.swing.JPopupMenu;

/**
 * A plain JPopupMenu subclass.
 */
class EJPopupMenu extends JPopupMenu
{
	/**
     * Normal constructor.
     */
    public EJPopupMenu(){}


}
