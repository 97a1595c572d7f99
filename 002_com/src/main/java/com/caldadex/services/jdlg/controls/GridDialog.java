package com.caldadex.services.jdlg.controls;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * The normal dialog frame, with a PJPanel as content pane.
 */
class GridDialog extends JFrame
{
    // builds a stack trace of the caller before repainting
    public void repaint(long tm,int x, int y, int w, int h)
    {
        // The stack trace goes into a local buffer that is then discarded, so this only adds cost
        // to every repaint call.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        Throwable t = new Throwable();
        sw.write("\n");
        t.printStackTrace(pw);

        super.repaint(tm,x,y,w,h);
    }

    /**
     * Toggle the grid paint condition for
     * all panels.
     * 
     * @param whether or not to paint the grid
     */
    void setShowGrid(boolean showGrid)
    {

        this.showGrid = showGrid;
        // invalidate does not repaint, so a change only becomes visible on the next layout or
        // paint.
        this.invalidate();

    }

    /**
     * Get the grid paint condition of all
     * panels.
     * 
     * @return whether the grid is painted
     */
    boolean getShowGrid()
    {
        return showGrid;
    }

    /**
     * Sets the background image of the content pane.
     * 
     * @param url location of the image to display
     */
    void setBgimage(URL url)
    {
        ((PJPanel) getContentPane()).setImageUrl(url);
    }

    /**
     * Default constructor.
     */
    public GridDialog()
    {
        // The content pane must stay a PJPanel, because setBgimage and finalize cast it to one.
        JPanel p = new PJPanel();
        setContentPane(p);
    }

    /**
     * Caldadex API standard destructor.
     */
    protected void finalize()
    {
        ((PJPanel) getContentPane()).setImageUrl(null);
        setContentPane(null);
    }

    /**
     * Is the grid shown?
     */
    protected boolean showGrid = false;
}
