package perform;

import com.caldadex.services.tools.pkg;

import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.stream.FileImageInputStream;

import net.sf.image4j.codec.ico.ICODecoder;

import perform.image.eps.EPSImageReader;
import perform.image.eps.EPSImageReaderSPI;

/**
 * The Utility class which contains helper methods for images of various formats.
 */
public final class PImageJarUtils
{	
	/**
	 * Loads an EPS image depending on the file specified. The image will be returned as
	 * {@link BufferedImage BufferedImage}. This method does not support all compression types like ZIP.
	 * 
	 * @param aPath - the file name of the plain EPS image file.
	 * @return the image as {@link BufferedImage BufferedImage}
	 */
	public static BufferedImage loadEpsImage(String aPath)
	{
		try
		{
			FileImageInputStream lFis = new FileImageInputStream(new File(aPath));
			// The reader instance is created directly from the provider instead of being looked up
			// through ImageIO.
			EPSImageReader lReader = (EPSImageReader)new EPSImageReaderSPI().createReaderInstance(null);
			lReader.setInput(lFis, true, true);				
			
			BufferedImage lImg = lReader.read(0, lReader.getDefaultReadParam());
			lReader.closeReader();
			lReader = null;
			
			// The result is only replaced when the image is CMYK; otherwise cmyk2rgb returns null
			// and the image is returned as read.
			BufferedImage lNewImg = cmyk2rgb(lImg);
			if (lNewImg == null)
				return lImg;
			else
				return lNewImg;
		}
		catch (Throwable e)
		{
		    // Any failure, including a damaged file, gives null and is only traced when tracing is
		    // on.
		    if (pkg.trace)
                pkg.getTracer().write("PImageUtils", "loadEpsImage", e.toString());
            
			return null;
		}
	}

	/**
	 * Converts a CMYK BufferedImage into a RGB mode.
	 * 
	 * @param aBufferedImage - the image to convert
	 * @return the BufferedImage in RGB or null
	 * @throws Exception - in case of an error
	 */
	public static BufferedImage cmyk2rgb(BufferedImage aBufferedImage) throws Exception
	{
		// Colour space type 9 is ColorSpace.TYPE_CMYK; other images are left alone and signalled
		// with null.
		if ((aBufferedImage == null) || (aBufferedImage.getColorModel().getColorSpace().getType() != 9))
			return null;

		BufferedImage lInput = aBufferedImage;
		BufferedImage lOutput = new BufferedImage(lInput.getWidth(), lInput.getHeight(), BufferedImage.TYPE_3BYTE_BGR);				
		// Without given colour spaces the op converts from the source colour model to the
		// destination's RGB model.
		ColorConvertOp lConverter = new ColorConvertOp(null);
		lConverter.filter(lInput, lOutput);
		return lOutput;
	}
	
	/**
	 * Loads an Microsoft Icon image depending on the file specified. The image will be returned as
	 * {@link BufferedImage BufferedImage}. 
	 * 
	 * @param aPath - the file name of the ICO image to load
	 * @return the image as BufferedImage
	 */
	public static BufferedImage loadIcoImage(String aPath)
	{
		try
		{
			List<BufferedImage> lImgList = ICODecoder.read(new File(aPath));
			// An ICO file can hold several images; only the first is returned, and an empty list
			// ends up as null through the catch.
			return (BufferedImage)lImgList.get(0);
		}
		catch (Throwable e)
		{
            if (pkg.trace)
                pkg.getTracer().write("PImageUtils", "loadIcoImage", e.toString());
            
			return null;
		}
	}

	/**
	 * Loads an image depending on the file specified. The image will be returned as
	 * {@link BufferedImage BufferedImage}.
	 * This method supports the following formats: <br>
	 * <ul>
	 * <li>BMP</li>
	 * <li>TIF</li>
	 * </ul>
	 * 
	 * @param aPath - the file name of the image to load
	 * @return the image as BufferedImage or null
	 */
	public static BufferedImage loadBmpTiffImage(String aPath)
	{
		BufferedImage pImage = null;
		
		try
		{
			// ImageIO returns null when no installed reader handles the format.
			pImage = ImageIO.read(new File(aPath));
		}
		catch (Throwable e)
		{
            if(pkg.trace)
                pkg.getTracer().write("PImageUtils", "loadBmpTiffImage", e.toString());
		}
		
		return pImage;
	}
}
