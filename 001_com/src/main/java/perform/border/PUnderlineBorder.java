package perform.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

/**
 * An etched line under a component, e.g. the menu bar (PBorderUtils.createMenuBarBorder): a
 * shadow line with a highlight line below it. The colours can be replaced after a look and feel
 * change (setBorderColors); a null colour takes the look and feel's control colour at paint time.
 */
public class PUnderlineBorder extends AbstractBorder
{
	protected Color shadow;
	protected Color highlight;

	public PUnderlineBorder(Color shadow, Color highlight)
	{
		setBorderColors(shadow, highlight);
	}

	/**
	 * This does not repaint; the new colours show at the next paint.
	 */
	public void setBorderColors(Color shadow, Color highlight)
	{
		this.shadow = shadow;
		this.highlight = highlight;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		// A null field falls back to the look and feel key, and a missing key falls back to gray
		// or white.
		Color s = (shadow != null ? shadow : UIManager.getColor("controlShadow"));
		Color h = (highlight != null ? highlight : UIManager.getColor("controlLtHighlight"));
		Color old = g.getColor();

		g.setColor(s != null ? s : Color.gray);
		// The two lines fill the two-pixel bottom inset: the shadow at height - 2 and the
		// highlight at height - 1.
		g.drawLine(x, y + height - 2, x + width - 1, y + height - 2);
		g.setColor(h != null ? h : Color.white);
		g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
		g.setColor(old);
	}

	public Insets getBorderInsets(Component c)
	{
		return getBorderInsets(c, new Insets(0, 0, 0, 0));
	}

	public Insets getBorderInsets(Component c, Insets insets)
	{
		// Only the bottom is inset, so the component keeps its full width and top.
		insets.top = insets.left = insets.right = 0;
		insets.bottom = 2;
		return insets;
	}
}
