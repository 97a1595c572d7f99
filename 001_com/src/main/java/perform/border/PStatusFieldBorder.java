package perform.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

/**
 * The sunken frame of a status field (PBorderUtils.createStatusFieldBorder): a shadow line at the
 * top and left, a highlight line at the bottom and right, and one pixel of space inside. The
 * colours are the look and feel's control colours at paint time.
 */
public class PStatusFieldBorder extends AbstractBorder
{
	public PStatusFieldBorder()
	{
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		Color shadow = UIManager.getColor("controlShadow");
		Color highlight = UIManager.getColor("controlLtHighlight");
		Color old = g.getColor();

		// The shadow lines span the full top and left, so they keep the top-right and bottom-left
		// corner pixels.
		g.setColor(shadow != null ? shadow : Color.gray);
		g.drawLine(x, y, x + width - 1, y);
		g.drawLine(x, y, x, y + height - 1);
		g.setColor(highlight != null ? highlight : Color.white);
		// The highlight starts at y + 1 and x + 1 so it does not paint over the shadow's corners.
		g.drawLine(x + width - 1, y + 1, x + width - 1, y + height - 1);
		g.drawLine(x + 1, y + height - 1, x + width - 1, y + height - 1);
		g.setColor(old);
	}

	public Insets getBorderInsets(Component c)
	{
		return getBorderInsets(c, new Insets(0, 0, 0, 0));
	}

	public Insets getBorderInsets(Component c, Insets insets)
	{
		// One pixel for the line plus one pixel of inner space on every side.
		insets.top = insets.left = insets.bottom = insets.right = 2;
		return insets;
	}
}
