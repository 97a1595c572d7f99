package com.caldadex.services.jdlg.controls;

/**
 * Paint the image centered and scaled to fit the
 * observed component without change of its original aspect ratio.
 */
class PaintingCenteredScaledInAspectRatioStrategy extends PaintingStrategy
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
        java.awt.Rectangle area = calculateImageArea();

        return new java.awt.Dimension( area.width , area.height );
    }

    /**
     * Paint the image on the observed component.
     * @param g graphics context to be used
     */
    protected void paintImage( java.awt.Graphics g )
    {
        java.awt.Rectangle area = calculateImageArea();

        g.drawImage( toPaint , area.x , area.y , area.width , area.height , observer );
    }

    /**
     * Calculate the image area for centering and scaling
     * the image in its aspect ratio.
     * @return the area in which the image should be painte.
     */
    private final java.awt.Rectangle calculateImageArea()
    {
        java.awt.Dimension dad = null;
        java.awt.Dimension id = new java.awt.Dimension();
        double factor = 0;
        java.awt.Rectangle newArea = new java.awt.Rectangle();

        dad = observer.getSize();
        // 2 pixels are reserved on each side. The width is fitted first, and if the height
        // overflows, the height is fitted instead.
        dad.width -= 4;
        dad.height -= 4;
        id.width = toPaint.getWidth( observer );
        id.height = toPaint.getHeight( observer );
        newArea.y = 2;
        newArea.x = 2;
        //scale to fit the image in the panel
        factor = (double)dad.width / (double)id.width;

        // For example, an inner area of 100x50 and an image of 200x200 give a factor of 0.5 and a
        // height of 100, which is more than 50. The factor becomes 0.25, giving 50x50 at x =
        // (100-50)/2+2 = 27.
        newArea.height = (int)((double)id.height * factor);
        if ( newArea.height > dad.height )
        {
            factor = (double)dad.height / (double)id.height;
            newArea.width = (int)((double)id.width * factor);
            newArea.height = (int)((double)id.height * factor);
            newArea.x = ((dad.width - newArea.width) / 2) + 2;
            return newArea;
        }
        newArea.width = (int)((double)id.width * factor);
        newArea.y = ((dad.height - newArea.height) / 2) + 2;
        return newArea;
    }

    /**
     * Constructor getting all the informations passed on to it.
     * @param sw the width of the panel the component is attached to.
     * @param sh the height of the panel the component is attached to.
     * @param toPaint the image to paint.
     * @param observer the component to paint the image on.
     */
    protected PaintingCenteredScaledInAspectRatioStrategy( int sw , int sh , java.awt.Image toPaint , java.awt.Component observer )
    {
        super( sw , sh , toPaint , observer );
    }
}
