/*
 * Stretches the image to the requested size minus the border on each side. For example, sw=100
 * draws a 96-pixel-wide image starting at x=2.
 */
package com.caldadex.services.jdlg.controls;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

class PaintingUserSizeStrategy extends PaintingStrategy {
	

protected Dimension scaledSize()
{
    return new Dimension(sw - 2 * border, sh - 2 * border);
}

protected void paintImage(Graphics g)
{
    g.drawImage(toPaint, border, border, sw - 2 * border, sh - 2 * border, observer);
}

protected PaintingUserSizeStrategy(int sw, int sh, Image toPaint, Component observer)
{
    super(sw, sh, toPaint, observer);
}

}
