/*
 * Stand-in for the NimROD look and feel (com.nilo.plaf.nimrod), which is not on Maven Central.
 * Written for this program from its one caller, PPreventInitializeError1 and the class name that
 * PerformUtilities hands to StartUp.resetLookAndFeel: a Metal look and feel whose colours come
 * from a NimROD theme file.
 */
package com.nilo.plaf.nimrod;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Only the Metal colours change in this stub. The real NimROD look and feel also installs its own
 * component UI classes, so widgets look different under it.
 */
public class NimRODLookAndFeel extends MetalLookAndFeel
{
	public String getID()
	{
		return "NimROD";
	}

	public String getName()
	{
		return "NimROD";
	}

	public String getDescription()
	{
		return "NimROD look and feel (stand-in on Metal)";
	}

	/**
	 * Sets the theme read from the file NAME.theme (in the working directory or, failing that, on
	 * the class path): a properties file with the colours nimrodlf.p1 to p3 (primary),
	 * nimrodlf.s1 to s3 (secondary), nimrodlf.w (white) and nimrodlf.b (black) as "#rrggbb".
	 * A missing colour keeps Metal's. Returns false, and leaves the theme as it is, when there is
	 * no such file or it cannot be read.
	 */
	public static boolean setCurrentTheme(String theme)
	{
		if (theme == null)
			return false;
		Properties props = new Properties();
		try
		{
			InputStream in;
			File file = new File(theme + ".theme");
			if (file.isFile())
				in = new FileInputStream(file);
			else
				in = NimRODLookAndFeel.class.getResourceAsStream("/" + theme + ".theme");
			if (in == null)
				return false;
			try
			{
				props.load(in);
			}
			finally
			{
				in.close();
			}
			MetalLookAndFeel.setCurrentTheme(new ThemeColors(theme, props));
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	static class ThemeColors extends DefaultMetalTheme
	{
		private final String name;
		private final Properties props;

		ThemeColors(String name, Properties props)
		{
			this.name = name;
			this.props = props;
		}

		public String getName()
		{
			return name;
		}

		private ColorUIResource color(String key, ColorUIResource def)
		{
			String value = props.getProperty("nimrodlf." + key);
			if (value == null)
				return def;
			try
			{
				return new ColorUIResource(Color.decode(value.trim()));
			}
			catch (NumberFormatException e)
			{
				return def;
			}
		}

		protected ColorUIResource getPrimary1()
		{
			return color("p1", super.getPrimary1());
		}

		protected ColorUIResource getPrimary2()
		{
			return color("p2", super.getPrimary2());
		}

		protected ColorUIResource getPrimary3()
		{
			return color("p3", super.getPrimary3());
		}

		protected ColorUIResource getSecondary1()
		{
			return color("s1", super.getSecondary1());
		}

		protected ColorUIResource getSecondary2()
		{
			return color("s2", super.getSecondary2());
		}

		protected ColorUIResource getSecondary3()
		{
			return color("s3", super.getSecondary3());
		}

		protected ColorUIResource getWhite()
		{
			return color("w", super.getWhite());
		}

		protected ColorUIResource getBlack()
		{
			return color("b", super.getBlack());
		}
	}
}
