package perform.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

/**
 * A thin bevel of one line for flat buttons (PBorderUtils.setInteractiveBorder): 0 lowered
 * (pressed), 1 raised (normal), 2 high raised (mouse over, with the light highlight and the dark
 * shadow). The insets are the same for all three, so the button does not move between them.
 * The colours are the look and feel's control colours at paint time.
 */
public class PSoftBevelBorder extends AbstractBorder
{
	public static final int LOWERED = 0;
	public static final int RAISED = 1;
	public static final int HIGH_RAISED = 2;

	protected int bevelType;

	public PSoftBevelBorder(int bevelType)
	{
		this.bevelType = bevelType;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		Color light, dark;

		// Any value other than LOWERED or HIGH_RAISED paints as RAISED.
		switch (bevelType)
		{
			case LOWERED:
				// Lowered swaps the raised colours, so the top and left turn dark and the bottom
				// and right turn light.
				light = color("controlShadow", Color.gray);
				dark = color("controlHighlight", Color.white);
				break;
			case HIGH_RAISED:
				light = color("controlLtHighlight", Color.white);
				dark = color("controlDkShadow", Color.darkGray);
				break;
			default:
				light = color("controlHighlight", Color.white);
				dark = color("controlShadow", Color.gray);
		}
		Color old = g.getColor();
		g.setColor(light);
		// The light lines stop one pixel short so the dark lines own the top-right and bottom-left
		// corners; with width 20 the top line ends at x + 18 and the dark right line is at x + 19.
		g.drawLine(x, y, x + width - 2, y);
		g.drawLine(x, y, x, y + height - 2);
		g.setColor(dark);
		g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
		g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
		g.setColor(old);
	}

	public Insets getBorderInsets(Component c)
	{
		return getBorderInsets(c, new Insets(0, 0, 0, 0));
	}

	public Insets getBorderInsets(Component c, Insets insets)
	{
		// Two pixels on each side, although only one line is painted.
		insets.top = insets.left = insets.bottom = insets.right = 2;
		return insets;
	}

	public boolean isBorderOpaque()
	{
		return false;
	}

	protected static Color color(String key, Color fallback)
	{
		// A key the look and feel does not define gives null, and then the fallback is used.
		Color c = UIManager.getColor(key);
		return (c != null ? c : fallback);
	}
}
