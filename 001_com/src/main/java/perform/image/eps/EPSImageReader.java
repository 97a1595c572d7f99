package perform.image.eps;

import java.awt.Point;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

/**
 * Reads the picture an EPS file carries besides its PostScript (PImageJarUtils.loadEpsImage); the
 * PostScript itself is not rendered. Two forms are read, in this order:
 * <ul>
 * <li>a DOS EPS file (binary header C5 D0 D3 C6) with a TIFF preview: the preview;</li>
 * <li>a Photoshop EPS with a "%ImageData:" comment: the image data it describes, 8 bits per
 * sample, grey, RGB or CMYK, binary or hex (the JPEG forms through ImageIO). A CMYK image comes
 * back in a CMYK colour space, which PImageJarUtils.cmyk2rgb turns into RGB.</li>
 * </ul>
 * Other forms (e.g. ZIP compressed data) give an IIOException.
 */
public class EPSImageReader extends ImageReader
{
	protected ImageInputStream stream;
	protected BufferedImage image;

	public EPSImageReader(ImageReaderSpi originatingProvider)
	{
		super(originatingProvider);
	}

	/**
	 * Java bytes are signed, so each byte is masked before it is compared with values above 0x7F.
	 */
	static boolean isBinaryHeader(byte[] b)
	{
		return b.length >= 4 && (b[0] & 0xff) == 0xC5 && (b[1] & 0xff) == 0xD0 && (b[2] & 0xff) == 0xD3
				&& (b[3] & 0xff) == 0xC6;
	}

	public void setInput(Object input, boolean seekForwardOnly, boolean ignoreMetadata)
	{
		super.setInput(input, seekForwardOnly, ignoreMetadata);
		// Only an ImageInputStream is accepted; any other input fails with a ClassCastException.
		stream = (ImageInputStream) input;
		// A new input drops the image decoded from the previous one.
		image = null;
	}

	/**
	 * Closes the input stream and forgets the image read.
	 */
	public void closeReader() throws IOException
	{
		if (stream != null)
			stream.close();
		stream = null;
		image = null;
		// This clears the input kept by the base class too, so the reader holds nothing of the
		// closed stream.
		super.setInput(null, false, false);
	}

	public int getNumImages(boolean allowSearch) throws IOException
	{
		// An EPS file always gives exactly one image here, and only index 0 is valid.
		return 1;
	}

	public int getWidth(int imageIndex) throws IOException
	{
		return readImage(imageIndex).getWidth();
	}

	public int getHeight(int imageIndex) throws IOException
	{
		return readImage(imageIndex).getHeight();
	}

	public Iterator<ImageTypeSpecifier> getImageTypes(int imageIndex) throws IOException
	{
		return Collections.singletonList(new ImageTypeSpecifier(readImage(imageIndex))).iterator();
	}

	public IIOMetadata getStreamMetadata() throws IOException
	{
		return null;
	}

	public IIOMetadata getImageMetadata(int imageIndex) throws IOException
	{
		return null;
	}

	public BufferedImage read(int imageIndex, ImageReadParam param) throws IOException
	{
		return readImage(imageIndex);
	}

	protected BufferedImage readImage(int imageIndex) throws IOException
	{
		if (imageIndex != 0)
			throw new IndexOutOfBoundsException("imageIndex " + imageIndex);
		if (stream == null)
			throw new IllegalStateException("no input");
		// The file is read and decoded on the first request only. Width, height, type and read
		// then share the cached image until the input changes.
		if (image == null)
			image = decode(readAll());
		return image;
	}

	private byte[] readAll() throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;

		// The read always starts at byte 0, whatever was read before, and the whole file is held
		// in memory.
		stream.seek(0);
		while ((n = stream.read(buf)) > 0)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	protected BufferedImage decode(byte[] data) throws IOException
	{
		int psStart = 0;
		int psLength = data.length;

		if (isBinaryHeader(data))
		{
			// DOS EPS header fields are little-endian 32-bit values: the PostScript start and
			// length at 4 and 8, and the TIFF preview start and length at 20 and 24.
			psStart = le32(data, 4);
			psLength = le32(data, 8);
			int tiffStart = le32(data, 20);
			int tiffLength = le32(data, 24);
			// The preview is used only when it lies wholly inside the data. A zero start or length
			// means the file has no preview.
			if (tiffStart > 0 && tiffLength > 0 && tiffStart + tiffLength <= data.length)
			{
				BufferedImage preview = ImageIO.read(new ByteArrayInputStream(data, tiffStart, tiffLength));
				// ImageIO gives null when no reader takes the preview, and the PostScript part is
				// tried instead.
				if (preview != null)
					return preview;
			}
			// The PostScript offsets are checked only after the preview attempt, so a good preview
			// is returned even when these offsets are damaged.
			if (psStart < 0 || psStart + psLength > data.length)
				throw new IIOException("damaged DOS EPS header");
		}
		// ISO-8859-1 maps each byte to one char, so an index in ps equals a byte offset from
		// psStart. The binary reads below rely on this.
		String ps = new String(data, psStart, psLength, "ISO-8859-1");
		int at = ps.indexOf("%ImageData:");
		if (at == -1)
			throw new IIOException("EPS without preview or image data");
		return decodeImageData(data, psStart, ps, at);
	}

	/**
	 * %ImageData: columns rows depth mode padChannels blockSize binHex "start": mode 1 bitmap,
	 * 2 grey, 3 Lab, 4 RGB, 5 CMYK; binHex 1 binary, 2 hex, 3 JPEG binary, 4 JPEG hex. The data
	 * begins on the line after the one holding the start text.
	 */
	private BufferedImage decodeImageData(byte[] data, int psStart, String ps, int at) throws IOException
	{
		int eol = lineEnd(ps, at);
		String line = ps.substring(at + "%ImageData:".length(), eol).trim();
		int quote = line.indexOf('"');
		// Only the text before the quote is split; the quoted start text may hold spaces.
		String[] f = (quote == -1 ? line : line.substring(0, quote)).trim().split("\\s+");
		if (f.length < 7)
			throw new IIOException("bad %ImageData: " + line);
		int columns = Integer.parseInt(f[0]);
		int rows = Integer.parseInt(f[1]);
		int depth = Integer.parseInt(f[2]);
		int mode = Integer.parseInt(f[3]);
		int binHex = Integer.parseInt(f[6]);
		// Without a quoted start text, the data is taken to follow a line holding "beginimage".
		String startText = (quote == -1 ? "beginimage" : line.substring(quote + 1, line.lastIndexOf('"')));

		// The search starts after the %ImageData line, so the start text quoted in that line is
		// not found in place of the real one.
		int startLine = ps.indexOf(startText, eol);
		if (startLine == -1)
			throw new IIOException("image data start \"" + startText + "\" not found");
		int pos = lineEnd(ps, startLine);
		// One line break is skipped, whether CR, LF or CR LF.
		if (pos < ps.length() && ps.charAt(pos) == '\r')
			pos++;
		if (pos < ps.length() && ps.charAt(pos) == '\n')
			pos++;

		if (binHex == 3 || binHex == 4)
		{
			// Binary JPEG data runs to the end of the file. Hex data runs to the first character
			// that is neither a hex digit, white space nor '%'.
			byte[] jpeg = (binHex == 3 ? slice(data, psStart + pos, data.length) : hex(ps, pos, -1));
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(jpeg));
			if (img == null)
				throw new IIOException("unreadable JPEG image data");
			return img;
		}
		int bands;
		switch (mode)
		{
			case 2: bands = 1; break;
			case 4: bands = 3; break;
			case 5: bands = 4; break;
			default: throw new IIOException("image mode " + mode + " not supported");
		}
		if (depth != 8)
			throw new IIOException("depth " + depth + " not supported");
		// Example: 100 columns, 50 rows and RGB (3 bands) give 15000 sample bytes.
		int size = columns * rows * bands;
		byte[] samples;
		if (binHex == 1)
		{
			// Binary samples must be complete; a short file is rejected rather than padded.
			if (psStart + pos + size > data.length)
				throw new IIOException("image data too short");
			samples = slice(data, psStart + pos, psStart + pos + size);
		}
		else if (binHex == 2)
			samples = hex(ps, pos, size);
		else
			throw new IIOException("image data encoding " + binHex + " not supported");
		return createImage(samples, columns, rows, bands);
	}

	private static BufferedImage createImage(byte[] samples, int columns, int rows, int bands)
	{
		ColorSpace cs = (bands == 1 ? ColorSpace.getInstance(ColorSpace.CS_GRAY)
				: bands == 3 ? ColorSpace.getInstance(ColorSpace.CS_sRGB) : new CMYKColorSpace());
		ColorModel cm = new ComponentColorModel(cs, false, false, ColorModel.OPAQUE, DataBuffer.TYPE_BYTE);
		int[] offsets = new int[bands];
		for (int i = 0; i < bands; i++)
			offsets[i] = i;
		// Samples are interleaved: a row is columns * bands bytes, a pixel is bands bytes, and
		// band i is at offset i. For RGB, pixel (x, y) starts at y * columns * 3 + x * 3.
		WritableRaster raster = Raster.createInterleavedRaster(new DataBufferByte(samples, samples.length),
				columns, rows, columns * bands, bands, offsets, new Point(0, 0));
		return new BufferedImage(cm, raster, false, null);
	}

	private static int lineEnd(String s, int from)
	{
		int i = from;
		while (i < s.length() && s.charAt(i) != '\n' && s.charAt(i) != '\r')
			i++;
		return i;
	}

	private static byte[] slice(byte[] data, int from, int to)
	{
		byte[] b = new byte[to - from];
		System.arraycopy(data, from, b, 0, b.length);
		return b;
	}

	/**
	 * Reads hex digit pairs from pos on, skipping white space and the '%' of comment lines; stops
	 * after count bytes (count -1: at the first other character).
	 */
	private static byte[] hex(String s, int pos, int count) throws IIOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int hi = -1;

		for (int i = pos; i < s.length() && (count < 0 || out.size() < count); i++)
		{
			char c = s.charAt(i);
			int d = Character.digit(c, 16);
			if (d == -1)
			{
				if (Character.isWhitespace(c) || c == '%')
					continue;
				break;
			}
			// A single hex digit left over at the end is dropped.
			if (hi == -1)
				hi = d;
			else
			{
				out.write((hi << 4) | d);
				hi = -1;
			}
		}
		// With count -1 this never throws, so hex JPEG data of any length is passed on to ImageIO.
		if (count >= 0 && out.size() < count)
			throw new IIOException("image data too short");
		return out.toByteArray();
	}

	private static int le32(byte[] b, int off)
	{
		// Example: the bytes 10 00 00 00 give 16.
		return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
	}

	/**
	 * Device CMYK (0 = no ink) with the plain conversion r = (1 - c)(1 - k) and so on; the JDK has
	 * no CMYK profile of its own.
	 */
	static class CMYKColorSpace extends ColorSpace
	{
		private static final ColorSpace SRGB = ColorSpace.getInstance(ColorSpace.CS_sRGB);

		CMYKColorSpace()
		{
			super(ColorSpace.TYPE_CMYK, 4);
		}

		public float[] toRGB(float[] v)
		{
			// Example: all zero is white (1, 1, 1), and k = 1 is black whatever c, m and y are.
			return new float[] { (1 - v[0]) * (1 - v[3]), (1 - v[1]) * (1 - v[3]), (1 - v[2]) * (1 - v[3]) };
		}

		public float[] fromRGB(float[] rgb)
		{
			float k = 1 - Math.max(rgb[0], Math.max(rgb[1], rgb[2]));
			// Black (every channel 0) is returned directly, because the division by 1 - k below
			// would be by zero.
			if (k >= 1)
				return new float[] { 0, 0, 0, 1 };
			return new float[] { (1 - rgb[0] - k) / (1 - k), (1 - rgb[1] - k) / (1 - k), (1 - rgb[2] - k) / (1 - k), k };
		}

		public float[] toCIEXYZ(float[] v)
		{
			// XYZ goes through sRGB, so CMYK values convert only as precisely as the plain RGB
			// formula.
			return SRGB.toCIEXYZ(toRGB(v));
		}

		public float[] fromCIEXYZ(float[] xyz)
		{
			return fromRGB(SRGB.fromCIEXYZ(xyz));
		}
	}
}
