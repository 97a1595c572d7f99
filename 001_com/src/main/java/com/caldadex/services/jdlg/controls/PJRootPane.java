/*
 * Root pane variant whose isManagingFocus override always returns true.
 */
package com.caldadex.services.jdlg.controls;

import javax.swing.JRootPane;

class PJRootPane

    extends JRootPane

{

    public PJRootPane()

    {

    }


    public boolean isManagingFocus()

    {

        return true;

    }

}
