package com.caldadex.services.jdlg.controls;

import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * A plain JPanel subclass.
 */
class EJPanel extends JPanel
{
    /**
     * Preset preferred size.
     */
    private Dimension preferredSize = null;
    /**
     * Normal constructor.
     */
    public EJPanel()
    {
    }
}
