package com.caldadex.services.jdlg.controls;

/**
 * Paint the image centered on the observed component.
 */
class PaintingCenterStrategy extends PaintingStrategy
{
    // *******************************************************************
    // Contructor and Support functions
    // *******************************************************************
    /**
     * Paint the image on the observed component.
     * @param g graphics context to be used
     */
    protected void paintImage( java.awt.Graphics g )
    {
        java.awt.Dimension Offs = null;

        Offs = calculateOffset();
        g.drawImage( toPaint , Offs.width , Offs.height , observer );
    }

    /**
     * Calculate the offset coordinated for centering the image in the panel.
     * @return a java.awt.Dimension that contains the x and the y offsets for the painting.
     */
    private final java.awt.Dimension calculateOffset()
    {
        java.awt.Dimension Offs = new java.awt.Dimension();
        java.awt.Dimension id = new java.awt.Dimension();
        java.awt.Dimension d = null;

        d = observer.getSize();
        id.width = toPaint.getWidth( observer );
        id.height = toPaint.getHeight( observer );

        // The image is centered only when it fits within the panel plus 4 pixels. Otherwise the
        // offset stays 0,0. With a 2-pixel margin on each side, a 104-wide panel and a 40-wide
        // image give (104-4-40)/2 = 30.
        if ( (d.width + 4 > id.width) && (d.height + 4 > id.height ) )
        {
            Offs.width = (d.width - 4 - id.width) / 2;
            // An offset of zero or less is raised to 2 to keep the margin.
            if ( Offs.width <= 0 )
            {
                Offs.width = 2;
            }
            Offs.height = (d.height - 4 - id.height) / 2;
            if ( Offs.height <= 0 )
            {
                Offs.height = 2;
            }
        }
        return Offs;
    }

    /**
     * Constructor getting all the information passed on to it.
     * @param sw the width of the panel the component is attached to.
     * @param sh the height of the panel the component is attached to.
     * @param toPaint the image to paint.
     * @param observer the component to paint the image on.
     */
    protected PaintingCenterStrategy( int sw , int sh , java.awt.Image toPaint , java.awt.Component observer )
    {
        super( sw , sh , toPaint , observer );
    }
}
