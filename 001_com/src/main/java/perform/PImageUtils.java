package perform;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.FileImageOutputStream;

/**
 * Utility class with helper methods for loading, scaling, converting and writing images.
 */
public final class PImageUtils
{
	/** 
	 * Loads an image from a specified URL.
	 * @param aUrl - the URL to load the image
	 */
	public static Image loadImage(URL aUrl)
	{
		try
		{
			Image img  = Toolkit.getDefaultToolkit().getImage(aUrl);
			// MediaTracker needs a component; an empty anonymous one serves only to wait for
			// loading to finish.
			MediaTracker mediatracker = new MediaTracker(new Component(){});
			mediatracker.addImage(img, 0);
			
			// Timeout 0 waits without limit until the image has loaded or failed.
			mediatracker.waitForID(0, 0);
			mediatracker.removeImage(img, 0);
			
			// A failed or empty load reports no positive width, which is mapped to null.
			if (img.getWidth(null) <= 0)
				return null;
			return img;
		}
		catch (Exception e)
		{
		}
		return null;
	}
    	
	/**
	 * Returns the scaling dimension of a specified Image displayed in the maximum size of the 
	 * specified parameters. This scaling may depend on the original aspect ratio of the given
	 * image or not.
	 *
	 * @param aWidth The original pixel width of the image.
	 * @param aHeight The original pixel height of the image.
	 * @param aMaxWidth The maximum allowed width.
	 * @param aMaxHeight The maximum allowed height.
	 * @param aResizeToDefault Whether to scale the image to the maxum allowed scaling size.
	 * @return The scaling dimension for displaying the image in a window.
	 */
	public static Dimension getScalingSize(float aWidth, float aHeight, 
										   float aMaxWidth, float aMaxHeight, 
										   boolean aResizeToDefault)
	{
		try
		{
			// Factors are ratios of size to limit; e.g. 800x600 into 400x400 gives 2.0 and 1.5,
			// and with aResizeToDefault both become 2.0, giving 400x300.
			float lWFactor = aWidth / aMaxWidth;
			float lHFactor = (float)aHeight / (float)aMaxHeight;
				
			if (aResizeToDefault)
			{
				// The larger factor keeps the aspect ratio and makes both sides fit; without it
				// each side is stretched to its own limit.
				if (lWFactor > lHFactor)
					lHFactor = lWFactor;
				else
					lWFactor = lHFactor;
			}

			// Float division by zero does not throw, so zero limits give a size of 0 rather than
			// null.
			return new Dimension(Math.round(aWidth / lWFactor), Math.round(aHeight / lHFactor));
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
    
	/**
	 * Returns a scaled image for a specified image on the desired scaling dimension.
	 *
	 * @param aImage The image to scale.
	 * @param aScalingDimension The dimension for scaling.
	 * @return The scaled image or the original image.
	 */
	public static Image scaleImage(Image aImage,	Dimension aScalingDimension)
	{
		try
		{
			// The scaled image may be produced lazily, so its width can read as -1 until loading
			// completes.
			return aImage.getScaledInstance(aScalingDimension.width, 
							aScalingDimension.height, Image.SCALE_SMOOTH);
		}
		catch (Exception e)
		{
		}
		
		return aImage;
	}
	
	/**
	 * Converts an image into a BufferedImage.
	 *
	 * @param aImage The image to convert.
	 * @return The converted image.
	 */
	public static BufferedImage convertImage(Image aImage)
	{	
		// An image still loading reports -1 here, and creating the buffer then throws.
		int aWidth = aImage.getWidth(null);
		int aHeight = aImage.getHeight(null);	
		
		// TYPE_INT_RGB has no alpha, so transparent areas become black.
		BufferedImage lBuffImg = new BufferedImage(aWidth, aHeight, BufferedImage.TYPE_INT_RGB);
		Graphics lGraphics = lBuffImg.getGraphics();
		lGraphics.drawImage(aImage,0,0,null);
		lGraphics.dispose();
		
		return lBuffImg;	
	}
	
	/**
	 * Places an image object into the system clipboard as selection.
	 *
	 * @param aImage - the image to place into the clipboard.
	 */
	public static void image2Clipboard(Image aImage)
	{
		try
		{
			ImageSelection lImgSel = new ImageSelection(aImage);		        
			// A null owner means no notice is given when the clipboard content is replaced.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(lImgSel, null);
		}
		catch (Exception e)
		{
		}
	}
	/**
	 * ImageIO based helper class for reading images and writing JPEG files.
	 */
	private static class ImageUtils14
	{			
		/**
		 * Reads an image from a file or an URL.
		 *
		 * @param aInput - the file or URL to read the image.
		 * @return The image or null.
		 * @exception + any exception results in null
		 */
		public static BufferedImage readImage(Object aInput)
		{
			BufferedImage lImg = null;
			try
			{
				if (aInput instanceof java.net.URL)
					lImg =  javax.imageio.ImageIO.read((java.net.URL)aInput);
				else if (aInput instanceof java.io.File)
					lImg = javax.imageio.ImageIO.read((java.io.File)aInput);
			}
			catch (Exception e)
			{
			}
			return lImg;
		}
		
		/**
		 * Writes an image as JPEG file to a file path.
		 *
		 * @param aOutput - the file to write the image.
		 * @param aImg - the image to write.
		 * @param aQuality - the JPEG compression quality.
		 */
		public static void writeImage(File aOutput, BufferedImage aImg, float aQuality) throws Exception
		{
			try
			{
				// Explicit mode is required before setCompressionQuality; quality ranges from 0.0
				// to 1.0.
				JPEGImageWriteParam lJpegParams = new JPEGImageWriteParam(null);
				lJpegParams.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				lJpegParams.setCompressionQuality(aQuality);
				// Throws if no JPEG writer is installed; that error is passed on like any other.
				ImageWriter lWriter = ImageIO.getImageWritersBySuffix("jpg").next();
				try
				{
					FileImageOutputStream lStream = new FileImageOutputStream(aOutput);
					try
					{
						lWriter.setOutput(lStream);
						// A null metadata leaves the writer's default JPEG headers in place.
						lWriter.write(null, new IIOImage(aImg, null, null), lJpegParams);
					}
					finally
					{
						lStream.close();
					}
				}
				finally
				{
					lWriter.dispose();
				}
			}
			catch (Exception e)
			{
				throw e;
			}
		}
	}
	
	/**
	 * Wrapper for the Java utility classes instances.
	 */
	public static BufferedImage readImage(Object aInput)
	{
		try
		{
			return ImageUtils14.readImage(aInput);
		}
		catch (Throwable e) 
		{
			return null;
		}		
	}
	
	public static void writeImage(File aOutput, BufferedImage aImg, float aQuality) throws Exception
	{
		try
		{
			ImageUtils14.writeImage(aOutput, aImg, aQuality);
		}
		catch (Throwable e) 
		{
			throw e;
		}		
	}
	
	/**
	 * Pupose: To get an Image into the Clipboard.
	 */
	private static class ImageSelection implements Transferable 
	{
		private Image mImage;
		
		public ImageSelection(Image aImage) 
		{
			mImage = aImage;
		}
		
		// Returns supported flavors
		public DataFlavor[] getTransferDataFlavors() 
		{		
			return new DataFlavor[] {DataFlavor.imageFlavor};
		}
		
		// Returns true flavor is supported
		public boolean isDataFlavorSupported(DataFlavor flavor) 
		{
			return DataFlavor.imageFlavor.equals(flavor);
		}
		
		// Returns image
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException 
		{
			// Only the image flavor is served; other flavors are rejected as the Transferable
			// contract requires.
			if (!DataFlavor.imageFlavor.equals(flavor)) 
				throw new UnsupportedFlavorException(flavor);
			return mImage;
		}		
	}
	
}
