/*
 * A Swing panel that tiles a background image beneath its children, can draw a white grid over
 * them, and sizes itself inside a scroll pane. paintComponent tiles the image loaded by setUrl
 * before the children are painted; paint then draws grid lines on top, spaced by the cell size of
 * a RawLayout. imageUpdate triggers a repaint once an image finishes loading, so a tiling pass
 * skipped for unknown image size is redone later.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.services.tools.pkg;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.net.URL;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

import perform.PerformUtilities;

public class GridPanel
extends JPanel implements PIJPeer, Scrollable {

  public void paint(Graphics g)
  {
    super.paint(g);

    if (!showGrid)
      return;

    // The grid spacing comes from RawLayout; any other layout skips the grid through the failed
    // cast, and a null layout skips it through the null check.
    RawLayout layout=null;
    try{
     layout=(RawLayout)getLayout();
    }
    catch (Exception e)
    {
     return;
    }//catch
    if (layout==null)
      return;

    Dimension size   = getSize();
    Insets    ins    = getInsets();
    Color     oldC   = g.getColor();

    g.setColor(Color.white);

    // Lines step by the layout cell size from 0 up to and including the edge, shifted by the
    // insets; for a width of 100 and xSize 25, lines fall at 0, 25, 50, 75 and 100 plus the left
    // inset.
    for(int x=0;x<=size.width;x+=layout.xSize)
      g.drawLine(x+ins.left,0,x+ins.left,size.height);

    for(int y=0;y<=size.height;y+=layout.ySize)
      g.drawLine(0,y+ins.top,size.width,y+ins.top);

    // Restoring the colour leaves the Graphics as the caller passed it.
    g.setColor(oldC);

  }//paint

  public void setShowGrid(boolean value)
  {
   showGrid = value;
   invalidate();
  }//setShowGrid

  public boolean getShowGrid()
  {
    return showGrid;
  }

  protected boolean showGrid = false;

// tabPolicy ---------------------------
  protected boolean tabVisible = true;

  public void setTabVisible (boolean b)
  {
     tabVisible = b;
  }

  public boolean isTabVisible()
  {
    return tabVisible;
  }

// Scrollable imp --------------------
  public Dimension getPreferredScrollableViewportSize()
  {
    return getPreferredSize();
  }

  public int getScrollableUnitIncrement(Rectangle visibleRect,
                                        int orientation,
                                        int direction)
  {
    return 1;
  };

  public int getScrollableBlockIncrement(Rectangle visibleRect,
                                         int orientation,
                                         int direction)
  {
    // A block scroll moves one full visible page along the scrolled axis, while a unit scroll
    // moves one pixel.
    return orientation==SwingConstants.VERTICAL ?
           visibleRect.height:
           visibleRect.width;
  };

  public boolean getScrollableTracksViewportWidth()
  {
    if (getParent() instanceof JViewport)
    {
      // The panel stretches to the viewport while the viewport is wider than its preferred width;
      // once narrower, it keeps its preferred width and the scroll pane can show a horizontal
      // scrollbar.
      return (((JViewport)getParent()).getWidth() > getPreferredSize().width);
    }//if
    return false;
  }

  public boolean getScrollableTracksViewportHeight()
  {
    if (getParent() instanceof JViewport)
    {
      return (((JViewport)getParent()).getHeight() > getPreferredSize().height);
    }//if
    return false;
  }

  // background image
  private Image image=null;
  protected URL         url    =null;

  public void setUrl(String urlStr)
  {
    try{
      url = new URL(urlStr);
      image = PerformUtilities.createImage(url);
    }
    catch(Exception e)
    {
      // On any failure, including a malformed string, the error is traced with the input and both
      // fields are cleared, so paintComponent draws no image.
      pkg.getTracer().write(this,
                            "setUrl",
                            e.toString() + "\n"+
                            "  data: "    + urlStr);
      image = null;
      url   = null;
    }//catch
  }//setUrl

  public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h) {
      // Returning false once all bits have arrived tells the image source no more updates are
      // wanted; other flags keep notifications coming.
      if (flags == ALLBITS) {
          repaint();
          return false;
      }
      return true;
  }//imageUpdate

  public void paintComponent(Graphics g)
  {
     super.paintComponent(g);

     if (image!=null && this.ui != null)
     {
       Graphics g2 = g.create();
       try {
              ui.update(g2, this);

              if (image != null)
              {
                Dimension size = getSize();
                // Use width of image to tile
                int width  = image.getWidth(this);
                int height = image.getHeight(this);
                // Width or height is -1 while the image is still loading, so tiling waits for
                // imageUpdate's repaint; for a 250-pixel-wide panel and a 100-pixel image, tiles
                // start at x = 0, 100 and 200, the last one clipped.
                if (width > 0 && height > 0) {
                        // Tile the image over the panel.
                       for (int y = 0; y < size.height; y+=height)
                       {
                          for (int x = 0; x < size.width; x+=width)
                          {
                            g2.drawImage(image, x, y, this);
                          }//for
                       }//for
                }//if
              }//if
       } finally {
           // Release the graphics copy.
           g2.dispose();
       }
    }//if
  }//paintComponent


  protected void finalize() throws Throwable
  {
     image = null;
     url = null;
  }//finalize
};
