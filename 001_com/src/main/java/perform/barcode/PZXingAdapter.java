/*
 * Turns a string into a QR code image. It sets defaults for size, margin and colours, and has
 * ZXing's QRCodeWriter build a bit matrix with UTF-8 text and error-correction level H. It then
 * fills a background and paints each set module as a one-pixel square in the foreground colour.
 */
package perform.barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.EnumMap;
import java.util.Map;

public final class PZXingAdapter {

	public static Image getQrCode(String contents, int iwidth, int margLeftRight, Color fgcol, Color bgcol)
			throws Throwable {

		// A width of zero or less falls back to a 64-pixel square, and a negative margin falls
		// back to one module.
		int sidelen = iwidth > 0 ? iwidth : 64;
		int margLR = margLeftRight >= 0 ? margLeftRight : 1;

		bgcol = (bgcol != null) ? bgcol : Color.WHITE;
		fgcol = (fgcol != null) ? fgcol : Color.BLACK;

		final Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, margLR);
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

		final BitMatrix matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, sidelen, sidelen, hints);
		// The writer can return a matrix wider than the requested side, so the image is sized from
		// the matrix.
		final int gen_sidelen = matrix.getWidth();

		// The loop below paints one fillRect per dark pixel, with i as the x coordinate and z as
		// the y coordinate.
		BufferedImage img = new BufferedImage(gen_sidelen, gen_sidelen, BufferedImage.TYPE_INT_RGB);
		img.createGraphics();

		Graphics2D g = (Graphics2D) img.getGraphics();
		g.setColor(bgcol);
		g.fillRect(0, 0, gen_sidelen, gen_sidelen);
		g.setColor(fgcol);

		// maybe slow ...
		for (int i = 0; i < gen_sidelen; i++) {
			for (int z = 0; z < gen_sidelen; z++) {
				if (matrix.get(i, z)) {
					g.fillRect(i, z, 1, 1);
				}
			}
		}

		return img;
	}
}
