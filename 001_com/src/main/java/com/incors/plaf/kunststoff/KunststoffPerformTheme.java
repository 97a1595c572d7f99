package com.incors.plaf.kunststoff;

import javax.swing.plaf.FontUIResource;

/**
 * The program's default theme of the Kunststoff look and feel (PPreventInitializeError1): the
 * Kunststoff colours with plain, not bold, control and menu fonts, the fonts the program's other
 * look and feels show.
 */
public class KunststoffPerformTheme extends KunststoffTheme
{
	/**
	 * Menus, system text and window titles share this font. The user font is a separate object
	 * with the same value.
	 */
	private final FontUIResource controlFont = new FontUIResource("Dialog", FontUIResource.PLAIN, 12);
	private final FontUIResource userFont = new FontUIResource("Dialog", FontUIResource.PLAIN, 12);
	/**
	 * Metal uses the sub text font for small text such as menu accelerators.
	 */
	private final FontUIResource smallFont = new FontUIResource("Dialog", FontUIResource.PLAIN, 10);

	public String getName()
	{
		return "Perform";
	}

	public FontUIResource getControlTextFont()
	{
		return controlFont;
	}

	public FontUIResource getMenuTextFont()
	{
		return controlFont;
	}

	public FontUIResource getSystemTextFont()
	{
		return controlFont;
	}

	public FontUIResource getUserTextFont()
	{
		return userFont;
	}

	public FontUIResource getWindowTitleFont()
	{
		return controlFont;
	}

	public FontUIResource getSubTextFont()
	{
		return smallFont;
	}
}
