package perform;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class PColorUtils
{
  /**
   * Unused; the same value is pi over 2.
   */
  private static final double DEGREE_90 = 1.5707963267948966;

  public static Color brighter (Color color, int degree)
  {
    // A negative degree reverses direction, so brighter(c, -20) equals darker(c, 20).
    if (degree < 0)
    {
      return darker (color, degree * -1);
    }
    try
    {
      // Each channel is clamped, e.g. red 240 brightened by 30 gives 255.
      int r = Math.min (color.getRed () + degree, 255);
      int g = Math.min (color.getGreen () + degree, 255);
      int b = Math.min (color.getBlue () + degree, 255);
      return new Color (r, g, b);
    }
    catch (Exception e)
    {
      return color;
    }
  }

  public static Color darker (Color color, int degree)
  {
    if (degree < 0)
    {
      return brighter (color, degree * -1);
    }
    try
    {
      int r = Math.max (color.getRed () - degree, 0);
      int g = Math.max (color.getGreen () - degree, 0);
      int b = Math.max (color.getBlue () - degree, 0);
      return new Color (r, g, b);
    }
    catch (Exception e)
    {
      return color;
    }
  }

  /**
   * @param rgb a string of the format "#ffffff" that represents an rgb value
   */
  public static Color decodeColor (String rgb)
  {
    try
    {
      // Expects a leading '#', e.g. "#ff8000" is decoded from "0xff8000". On any failure the
      // result is red.
      return Color.decode ("0x" + rgb.substring (1));
    }
    catch (Exception e)
    {
      return Color.red;
    }
  }

  /**
   * @param color any valid color
   * @return a string of the format "#ffffff" that represents the color
   */
  public static String decodeColor (Color color)
  {
    StringBuilder sb = new StringBuilder ();
    int[] values = new int[3];
    try
    {
      values[0] = color.getRed ();
      values[1] = color.getGreen ();
      values[2] = color.getBlue ();
      for (int i = 0;i <= 2;i++)
      {
        String hex = Integer.toHexString (values[i]);
        // Zero padding keeps each channel two digits, e.g. 10 gives "0a", so the result is always
        // seven characters.
        if (hex.length () == 1)
        {
          hex = "0" + hex;
        }
        sb.append (hex);
      }
      return "#" + sb.toString ();
    }
    catch (Exception e)
    {
      return "#ff0000";
    }
  }

  /**
   * @param color any valid color
   * @return a string of the format "#ffffff" that represents the color
   */
  public static String colorToHexString (Color color)
  {
    try
    {
      String red = toHex (color.getRed ());
      String green = toHex (color.getGreen ());
      String blue = toHex (color.getBlue ());
      return "#" + red + green + blue;
    }
    catch (Exception e)
    {
      // Unlike decodeColor, a failure here returns null and not red.
      return null;
    }
  }

  private static String toHex (int value)
  {
    try
    {
      String hex = Integer.toHexString (value);
      if (hex.length () == 1)
      {
        hex = "0" + hex;
      }
      return hex;
    }
    catch (Exception e)
    {
      return "??";
    }
  }

  /**
   * @param rgb a string in the format "255,0,0"
   * @return a valid color if possible
   */
  public static Color getRgbColor (String rgb)
  {
    try
    {
      // Null is returned for fewer than three parts, non-numbers or values outside 0 to 255.
      String[] colors = PString.split (rgb, ",");
      int r = Integer.parseInt (colors[0]);
      int g = Integer.parseInt (colors[1]);
      int b = Integer.parseInt (colors[2]);
      return new Color (r, g, b);
    }
    catch (Exception e)
    {
      return null;
    }
  }
		
	public static ImageIcon createRotatedImage (Component source, Icon sourceImage, double degree)
  {
		// A nonzero multiple of 360 becomes 360, so it is kept apart from 0.
		double angle = degree % 360;

		if (angle < 0)
		{
			angle += 360;
		}

		if (degree != 0 && angle == 0)
		{
			angle = 360;
		}
		
		// Only the angle within its quadrant sets the size; an exact 90 stays 90 and not 0.
		double realValue = angle % 90;

		if (angle != 0 && realValue == 0)
		{
			realValue = 90;
		}
		 
    double radians = Math.toRadians (realValue);
    int sourceWidth = sourceImage.getIconWidth ();
    int sourceHeight = sourceImage.getIconHeight ();

    // calculate total size of our new image
    int newWidth = 0;
    int newHeight = 0;
    // Between 90 and 180, or above 270, width and height swap roles. Example: 100x50 at 30 degrees
    // gives about 111x93.
    if ((angle >= 0 && angle <= 90) 
			|| (angle > 180 && angle <= 270))
    {
      newWidth = (int)((sourceWidth * Math.sin (Math.PI / 2 - radians)) 
                        + (sourceHeight * Math.sin (radians)));
      newHeight = (int)((sourceWidth * Math.sin (radians)) 
                        + (sourceHeight * Math.sin (Math.PI / 2 - radians)));
    }
		else
		{
      newWidth = (int)((sourceHeight * Math.sin (Math.PI / 2 - radians)) 
                        + (sourceWidth * Math.sin (radians)));
      newHeight = (int)((sourceHeight * Math.sin (radians)) 
                        + (sourceWidth * Math.sin (Math.PI / 2 - radians)));
		}

    // A zero size here makes BufferedImage throw.
    BufferedImage image = new BufferedImage (newWidth, newHeight, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2d = (Graphics2D)image.getGraphics ()
																		 .create ();
    
		// calculate the offset to center the source image in the new image
    int x = sourceWidth / 2;
    int y = sourceHeight / 2;

    // transform the origin to the center of our new image
    g2d.translate ((int)(newWidth / 2), (int)(newHeight / 2));
    // add the rotation transform, defined by our angle
    g2d.rotate (Math.toRadians (angle));
    g2d.setRenderingHint (RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
    // paint the source image, our top-left corner will be the center of
    // the new image
    sourceImage.paintIcon (source, g2d, -x, -y);
    // we don't need this anymore
    g2d.dispose ();

    return new ImageIcon (image);
  }
	
	/**
	 * @return <code>true</code> if it is a dark color
	 */
	public static boolean isDarkColor (Color color)
	{
		return isDarkColor (color, 0.5);
	}
	
	/**
	 * @return <code>true</code> if it is a dark color depending on the threshold
	 */
	public static boolean isDarkColor (Color color, double threshold)
	{
		if (color != null)
		{
			// Weighted luminance from 0 to 1; white gives 0 whiteness, black gives 1.
			double grey = ((color.getRed () * 0.299) + (color.getGreen () * 0.587) + (color.getBlue () * 0.114)) / 255;
			double whiteness = 1 - grey;
			// At the default of 0.5, mid grey 128 has whiteness of about 0.498, so it is not dark.
			// A null colour is never dark.
			if (whiteness >= threshold)
			{
				return true;
			}
		}
		return false;
	}
}
