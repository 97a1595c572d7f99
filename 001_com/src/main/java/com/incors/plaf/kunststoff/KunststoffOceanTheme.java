package com.incors.plaf.kunststoff;

import javax.swing.plaf.ColorUIResource;

/**
 * The "ocean" theme of the Kunststoff look and feel (PPreventInitializeError1, theme "ocean";
 * the Kunststoff library has none of that name): the colours of Metal's Ocean theme on top of
 * the program's Kunststoff theme.
 */
public class KunststoffOceanTheme extends KunststoffPerformTheme
{
	/**
	 * Metal draws focus, selection and active parts with the primary colours, and controls and
	 * backgrounds with the secondary ones.
	 */
	private static final ColorUIResource PRIMARY1 = new ColorUIResource(0x6382BF);
	private static final ColorUIResource PRIMARY2 = new ColorUIResource(0xA3B8CC);
	private static final ColorUIResource PRIMARY3 = new ColorUIResource(0xB8CFE5);
	private static final ColorUIResource SECONDARY1 = new ColorUIResource(0x7A8A99);
	/**
	 * Same colour as PRIMARY3.
	 */
	private static final ColorUIResource SECONDARY2 = new ColorUIResource(0xB8CFE5);
	private static final ColorUIResource SECONDARY3 = new ColorUIResource(0xEEEEEE);

	/**
	 * Replaces the parent's name "Perform", so this theme can be told apart by its name.
	 */
	public String getName()
	{
		return "Ocean";
	}

	protected ColorUIResource getPrimary1()
	{
		return PRIMARY1;
	}

	protected ColorUIResource getPrimary2()
	{
		return PRIMARY2;
	}

	protected ColorUIResource getPrimary3()
	{
		return PRIMARY3;
	}

	protected ColorUIResource getSecondary1()
	{
		return SECONDARY1;
	}

	protected ColorUIResource getSecondary2()
	{
		return SECONDARY2;
	}

	protected ColorUIResource getSecondary3()
	{
		return SECONDARY3;
	}
}
