/*
 * Paints a fixed-size arrow button: paint fills the whole area with the background, centres a
 * square two pixels smaller than the shorter side, and draws a triangle inside it that points in
 * the inherited direction. Its shading comes from two shadow colours read from UIManager.
 */
package perform.plaf.motif;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * The arrow button of PMotifScrollBarUI (the JDK's own Motif button class is not public): a
 * Motif arrow, a triangle with a light edge on the upper left and a dark edge on the lower
 * right, the edges swapped while pressed, on the scroll bar's background and without a border.
 */
public class PMotifScrollBarButton
extends BasicArrowButton
{
	/**
	 * Both colours are read once, when the button is built, so a later defaults change does not
	 * reach an existing button.
	 */
	private final Color darkShadow = UIManager.getColor("controlShadow");
	private final Color lightShadow = UIManager.getColor("controlLtHighlight");

	public PMotifScrollBarButton(int direction)
	{
		super(direction);
		// Clicking the button does not take focus away from the scroll bar.
		setRequestFocusEnabled(false);
		setOpaque(true);
		setBackground(UIManager.getColor("ScrollBar.background"));
		setForeground(UIManager.getColor("ScrollBar.foreground"));
	}

	/**
	 * Vertical arrows get 11×12 and horizontal ones 12×11; the minimum and maximum return the same
	 * value, so the button reports a single size.
	 */
	public Dimension getPreferredSize()
	{
		switch (direction)
		{
			case NORTH:
			case SOUTH:
				return new Dimension(11, 12);
			default:
				return new Dimension(12, 11);
		}
	}

	public Dimension getMinimumSize()
	{
		return getPreferredSize();
	}

	public Dimension getMaximumSize()
	{
		return getPreferredSize();
	}

	public boolean isFocusTraversable()
	{
		return false;
	}

	public void paint(Graphics g)
	{
		int w = getWidth();
		int h = getHeight();
		// Being armed means the pointer is still over the button, so dragging off it while pressed
		// restores the raised look.
		boolean pressed = getModel().isArmed() && getModel().isPressed();
		Color light = (pressed ? darkShadow : lightShadow);
		Color dark = (pressed ? lightShadow : darkShadow);

		g.setColor(getBackground());
		g.fillRect(0, 0, w, h);

		// A button of 11×12 gives size 9, x0 1, y0 1, x1 9, y1 9 and xm 5; the floor of 3 keeps a
		// triangle for very small buttons.
		int size = Math.max(Math.min(w, h) - 2, 3);
		int x0 = (w - size) / 2;
		int y0 = (h - size) / 2;
		int x1 = x0 + size - 1;
		int y1 = y0 + size - 1;
		int xm = x0 + (size - 1) / 2;
		int ym = y0 + (size - 1) / 2;

		// fill
		g.setColor(getBackground());
		switch (direction)
		{
			case NORTH:
				g.fillPolygon(new int[] { xm, x1, x0 }, new int[] { y0, y1, y1 }, 3);
				g.setColor(light);
				g.drawLine(xm, y0, x0, y1);
				g.setColor(dark);
				g.drawLine(x0, y1, x1, y1);
				g.drawLine(x1, y1, xm, y0);
				break;
			case SOUTH:
				g.fillPolygon(new int[] { x0, x1, xm }, new int[] { y0, y0, y1 }, 3);
				g.setColor(light);
				g.drawLine(x0, y0, x1, y0);
				g.drawLine(x0, y0, xm, y1);
				g.setColor(dark);
				g.drawLine(x1, y0, xm, y1);
				break;
			case EAST:
				g.fillPolygon(new int[] { x0, x1, x0 }, new int[] { y0, ym, y1 }, 3);
				g.setColor(light);
				g.drawLine(x0, y0, x0, y1);
				g.drawLine(x0, y0, x1, ym);
				g.setColor(dark);
				g.drawLine(x1, ym, x0, y1);
				break;
			default: // WEST
				g.fillPolygon(new int[] { x1, x1, x0 }, new int[] { y0, y1, ym }, 3);
				g.setColor(light);
				g.drawLine(x1, y0, x0, ym);
				g.setColor(dark);
				g.drawLine(x0, ym, x1, y1);
				g.drawLine(x1, y1, x1, y0);
				break;
		}
	}
}
