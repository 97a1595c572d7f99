package com.caldadex.services.jdlg.controls;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.net.URL;

import javax.swing.JPanel;

/**
 * A JPanel with a background image.
 */
class PJPanel extends JPanel
{
	/**
     * Do not fill.
     */
    public static final int FILL_NONE = 0;
    /**
     * Center the image.
     */
    public static final int FILL_CENTER = 1;
    /**
     * Tile the image.
     */
    public static final int FILL_TILE = 2;
    /**
     * Size the image to fit the panel.
     */
    public static final int FILL_SCALE = 3;

    /**
     * Construct a new PJPanel.
     */
    public PJPanel()
    {
        super();
    }

    /**
     * Construct a PJPanel with the given layout and buffering.
     * 
     * @param layout the LayoutManager to use, if any.
     * @param isDoubleBuffered whether the panel is double buffered
     */
    public PJPanel(LayoutManager layout, boolean isDoubleBuffered)
    {
        super(layout, isDoubleBuffered);
    }

    /**
     * Sets the background image according to
     * the imageURL specified.
     * Any old image is flushed.
     * 
     * @param url location of image to use
     */
    public void setImageUrl(URL url)
    {
        // The old image is flushed before the new one is loaded, to free its resources. A null url
        // just removes the image.
        if (image != null)
        {
            image.flush();
            image = null;
        }
        if (url != null)
        {
            image = getToolkit().getImage(url);
        }
        if (isVisible())
        {
            repaint();
        }
    }

    /**
     * Sets how the image should be painted on the panel.
     * 
     * @param mode one of FILL_XXX
     * @see #FILL_NONE
     * @see #FILL_CENTER
     * @see #FILL_SCALE
     * @see #FILL_TILE
     */
    public void setFillMode(int mode)
    {
        fillMode = mode;
    }

    /**
     * Monitors the image delivery and repaints once
     * the image is complete.
     * 
     * @param image the image being loaded
     * @param info information about the progress
     * @param x the x coordinate
     * @param y the y coordinate
     * @param w the width
     * @param h the height
     * @return false once the image is complete, true otherwise
     */
    public boolean imageUpdate(Image image, int info, int x, int y, int w, int h)
    {
        // Returning false stops further image updates once the image is complete. Until then,
        // updates are accepted but no repaint happens.
        if ((info & ALLBITS) != 0)
        {
            repaint();
            return false;
        }
        return true;
    }

    /**
     * Render the background and the image
     * according to the fill mode.
     * 
     * @param g the graphics to use
     */
    public void paintComponent(Graphics g)
    {
        if (ui != null)
        {
            // Painting uses a copy of the graphics, so the caller's context is never altered. The
            // copy is always disposed in the finally block.
            Graphics gTmp = g.create();
            try
            {
                ui.update(gTmp, this);
                if (image != null)
                {
                    Dimension s = getSize();
                    if (fillMode == FILL_CENTER)
                    {
                        // Before loading finishes, width and height may be -1. The image is
                        // centered only when it is smaller than the panel, for example a 50-wide
                        // image in a 200-wide panel gives x = 75.
                        int iwidth = image.getWidth(this);
                        int iheight = image.getHeight(this);
                        int x, y;
                        if (iwidth < s.width)
                        {
                            x = (s.width - iwidth) / 2;
                        }
                        else
                        {
                            x = 0;
                        }
                        if (iheight < s.height)
                        {
                            y = (s.height - iheight) / 2;
                        }
                        else
                        {
                            y = 0;
                        }
                        gTmp.drawImage(image, x, y, this);
                    }
                    else if (fillMode == FILL_TILE)
                    {
                        int iwidth = image.getWidth(this);
                        int iheight = image.getHeight(this);
                        // printing to inexistent tiles might cause endless loops...
                        if (iwidth > 0 && iheight > 0)
                        {
                            for (int y = 0; y < s.height; y += iheight)
                            {
                                for (int x = 0; x < s.width; x += iwidth)
                                {
                                    gTmp.drawImage(image, x, y, this);
                                }
                            }
                        }
                    }
                    else if (fillMode == FILL_SCALE)
                    {
                        gTmp.drawImage(image, 0, 0, s.width, s.height, this);
                    }
                    else
                    // FILL_NONE
                    {
                        gTmp.drawImage(image, 0, 0, this);
                    }
                }
            }
            finally
            {
                gTmp.dispose();
            }
        }
    }

    /**
     * Determines how the background image is related to the panel.
     */
    int fillMode = PJPanel.FILL_TILE;
    /**
     * The background image to draw.
     */
    Image image = null;
}
