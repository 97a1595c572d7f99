package com.caldadex.services.jdlg.controls;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * A JPanel that can paint a grid and takes its size from
 * the accompanied control.
 */
class GridPanel extends JPanel
{
    /**
     * Returns the size of the accompanied control as preferred size.
     * 
     * @return the dimension (size) of this component
     */
    public Dimension getPreferredSize()
    {
        // eloqpeer is null when the no-argument constructor is used, and then the panel's own
        // preferred size is used.
        if (eloqpeer == null)
        {
            return super.getPreferredSize();
        }
        return eloqpeer.getSize();
    }

    /**
     * Same as the preferred size.
     * @return the maximum size this component can have
     */
    public Dimension getMaximumSize()
    {
        return getPreferredSize();
    }

    /**
     * Same as the preferred size.
     * @return the minimum objects dimension
     */
    public Dimension getMinimumSize()
    {
        return getPreferredSize();
    }

    /**
     * Paint this GridPanel and if necessary
     * all the grid it contains.
     * 
     * @param g the graphics object to use
     */
    public void paint(Graphics g)
    {
        super.paint(g);

        if (!showGrid)
        {
            return;
        }

        Dimension d = getSize();
        Insets insets = getInsets();
        Color c = g.getColor();
        // The layout must be a RawLayout. Its xSize and ySize must be positive, or these loops
        // never end.
        RawLayout layout = (RawLayout) getLayout();
        if (layout == null)
        {
            return;
        }

        g.setColor(java.awt.Color.white);

        // Lines are drawn every xSize pixels, offset by the left inset. For example, width 100
        // with xSize 25 gives lines at 0, 25, 50, 75 and 100.
        for (int xIdx = 0; xIdx <= d.width; xIdx += layout.xSize)
        {
            g.drawLine(xIdx + insets.left, 0, xIdx + insets.left, d.height);
        }

        for (int yIdx = 0; yIdx <= d.height; yIdx += layout.ySize)
        {
            g.drawLine(0, yIdx + insets.top, d.width, yIdx + insets.top);
        }

        // The original color is restored so later painting is not drawn in white.
        g.setColor(c);
    }

    /**
     * Toggle the grid paint condition for
     * the panel and repaint it.
     * 
     * @param whether or not to paint the grid
     */
    public void setShowGrid(boolean showGrid)
    {
        this.showGrid = showGrid;
        repaint();
    }

    /**
     * Get the grid paint condition of the
     * panel.
     * 
     * @return whether the grid is painted
     */
    public boolean getShowGrid()
    {
        return showGrid;
    }

    /**
     * Constructor without an accompanied control.
     */
    public GridPanel()
    {
    }

    /**
     * Caldadex API standard constructor
     * 
     * @param peer the JDLG AbstractControl reference to the
     *            accompanied EJ/Pxyz instance, in the constructor call
     *            usually the <varibale>caller</varibale> object.
     */
    public GridPanel(AbstractControlContainer peer)
    {
        this.eloqpeer = peer;
    }

    /**
     * Is the grid shown?
     */
    protected boolean showGrid = false;
    /**
     * Pointer to JDLG AbstractControl of the
     * accompanied EJ/Pxyz instance.
     */
    protected AbstractControlContainer eloqpeer = null;
}
