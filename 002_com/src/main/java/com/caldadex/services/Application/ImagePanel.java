/*
 * Draws an image scaled to the fixed size given to the constructor (150x150 by default), centred
 * when the panel is larger. Both size getters return that fixed size and ignore any value passed
 * to setMinimumSize or setPreferredSize.
 */
package com.caldadex.services.Application;

import com.caldadex.services.tools.GraphicsTool;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

public class ImagePanel extends JPanel {

  public void setImage (Image image) {
    this.image = image;
  }

  public Dimension getMinimumSize () {
    return minimumSize;
  }

  public Dimension getPreferredSize () {
    return getMinimumSize ();
  }

  public void paintComponent (Graphics g) {

    super.paintComponent (g);

    if (image == null)
      return;

    Dimension size = getSize ();
    int x = 0, y = 0;
    // For example, a panel 150 wide with a 108-wide image gives x = 21; in a smaller panel the
    // image is drawn at 0 and clipped.
    if (size.width - minimumSize.width > 0)
      x = (size.width - minimumSize.width) / 2;
    if (size.height - minimumSize.height > 0)
      y = (size.height - minimumSize.height) / 2;
    GraphicsTool.setRenderingHints (g);
    g.drawImage (image, x, y, minimumSize.width,
                 minimumSize.height, this);
  }

  public ImagePanel () {
    this (150, 150);
  }

  public ImagePanel (int width, int height) {
    super ();
    minimumSize = new Dimension (width, height);
  }

  Image image = null;
  Dimension minimumSize = null;
}
