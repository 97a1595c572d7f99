/*
 * Registers EPSImageReader with ImageIO under the eps names, suffixes and MIME types, and accepts
 * only ImageInputStream sources. A file is recognised by its first ten bytes: either the DOS EPS
 * binary header or the exact text "%!PS-Adobe". Each createReaderInstance call gives a new reader
 * tied to this provider.
 */
package perform.image.eps;

import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageReader;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

/**
 * The ImageIO service provider of EPSImageReader: a file is taken when it starts with the DOS EPS
 * binary header or with "%!PS-Adobe".
 */
public class EPSImageReaderSPI extends ImageReaderSpi
{
	static final String[] NAMES = { "eps", "EPS" };
	static final String[] SUFFIXES = { "eps", "epsf", "epsi" };
	static final String[] MIME_TYPES = { "application/postscript", "image/eps", "image/x-eps" };

	public EPSImageReaderSPI()
	{
		super("perform", "1.0", NAMES, SUFFIXES, MIME_TYPES, EPSImageReader.class.getName(),
		      new Class[] { ImageInputStream.class }, null, false, null, null, null, null, false, null,
		      null, null, null);
	}

	public boolean canDecodeInput(Object source) throws IOException
	{
		if (!(source instanceof ImageInputStream))
			return false;
		ImageInputStream in = (ImageInputStream) source;
		byte[] head = new byte[10];

		// mark and the reset in finally put the stream back where it was, so the chosen reader
		// starts from the same place; a stream shorter than ten bytes gives false.
		in.mark();
		try
		{
			in.readFully(head);
		}
		catch (IOException e)
		{
			return false;
		}
		finally
		{
			in.reset();
		}
		return EPSImageReader.isBinaryHeader(head) || new String(head, "ISO-8859-1").equals("%!PS-Adobe");
	}

	public ImageReader createReaderInstance(Object extension) throws IOException
	{
		return new EPSImageReader(this);
	}

	public String getDescription(Locale locale)
	{
		return "Encapsulated PostScript image reader (preview and Photoshop image data)";
	}
}
