package com.caldadex.services.jdlg.controls;

/**
 * Paint the image scaled to fit into the observed component.
 */
class PaintingFittingStrategy extends PaintingStrategy
{
    // *******************************************************************
    // Contructor and Support functions
    // *******************************************************************
    /**
     * The dimension object for the image to load.
     * @return a new java.awt.Dimension object denoting the image size.
     */
    protected java.awt.Dimension scaledSize()
    {
        // The image is stretched to the component size minus a 2-pixel margin on each side, for
        // example 100x80 gives 96x76. The aspect ratio is not kept.
        return new java.awt.Dimension( observer.getWidth() - 4 , observer.getHeight() - 4 );
    }

    /**
     * Paint the image on the observed component.
     * @param g graphics context to be used
     */
    protected void paintImage( java.awt.Graphics g )
    {
        g.drawImage( toPaint , 2 , 2 , observer.getWidth() - 4 , observer.getHeight() - 4 , observer );
    }

    /**
     * Constructor getting all the informations passed on to it.
     * @param sw the width of the panel the component is attached to.
     * @param sh the height of the panel the component is attached to.
     * @param toPaint the image to paint.
     * @param observer the component to paint the image on.
     */
    protected PaintingFittingStrategy( int sw , int sh , java.awt.Image toPaint , java.awt.Component observer )
    {
        super( sw , sh , toPaint , observer );
    }
}
