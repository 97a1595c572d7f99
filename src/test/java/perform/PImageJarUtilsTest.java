/*
 * Writes small EPS files into a temporary directory and checks what PImageJarUtils.loadEpsImage
 * returns for each. Hex CMYK image data in a text EPS comes back as RGB pixels. A binary EPS with
 * a DOS header gives its embedded TIFF preview. A plain EPS without any picture gives null.
 */
package perform;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** EPS images as PImageJarUtils.loadEpsImage reads them. */
class PImageJarUtilsTest {

    @TempDir
    Path dir;

    /** Photoshop image data in CMYK hex comes back as RGB. */
    @Test
    void cmykImageDataIsReadAsRgb() throws Exception {
        String eps = "%!PS-Adobe-3.0 EPSF-3.0\n%%BoundingBox: 0 0 2 1\n"
                + "%ImageData: 2 1 8 5 0 2 2 \"beginimage\"\n"
                + "/x 1 def\nbeginimage\n"
                + "00FFFF00 FF00FF00\n%%EOF\n";
        Path file = dir.resolve("cmyk.eps");
        Files.write(file, eps.getBytes(StandardCharsets.ISO_8859_1));

        BufferedImage img = PImageJarUtils.loadEpsImage(file.toString());

        assertEquals(2, img.getWidth());
        // The first pixel's bytes 00 FF FF 00 (no cyan, full magenta and yellow, no black) must
        // give red 0xff0000, and the second's FF 00 FF 00 must give green. The alpha byte is
        // masked off before comparing.
        assertEquals(0xff0000, img.getRGB(0, 0) & 0xffffff);
        assertEquals(0x00ff00, img.getRGB(1, 0) & 0xffffff);
    }

    /** A DOS EPS file gives its TIFF preview; an EPS without a picture gives null. */
    @Test
    void binaryEpsGivesItsTiffPreview() throws Exception {
        BufferedImage preview = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        preview.setRGB(2, 1, 0x0000ff);
        ByteArrayOutputStream tiff = new ByteArrayOutputStream();
        ImageIO.write(preview, "tiff", tiff);
        byte[] ps = "%!PS-Adobe-3.0 EPSF-3.0\n%%EOF\n".getBytes(StandardCharsets.ISO_8859_1);

        ByteBuffer header = ByteBuffer.allocate(30).order(ByteOrder.LITTLE_ENDIAN);
        header.put(new byte[] {(byte) 0xC5, (byte) 0xD0, (byte) 0xD3, (byte) 0xC6});
        // The DOS EPS header fields, little endian: the PostScript starts at offset 30 and is
        // ps.length bytes long, there is no metafile (0, 0), and the TIFF follows the PostScript
        // at 30 + ps.length with tiff.size() bytes.
        header.putInt(30).putInt(ps.length).putInt(0).putInt(0).putInt(30 + ps.length).putInt(tiff.size());
        header.putShort((short) 0xFFFF);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(header.array());
        file.write(ps);
        file.write(tiff.toByteArray());
        Path eps = dir.resolve("preview.eps");
        Files.write(eps, file.toByteArray());

        BufferedImage img = PImageJarUtils.loadEpsImage(eps.toString());
        assertEquals(3, img.getWidth());
        assertEquals(0x0000ff, img.getRGB(2, 1) & 0xffffff);

        // The same PostScript bytes without the binary header carry neither image data nor a
        // preview, so null is expected.
        Path plain = dir.resolve("plain.eps");
        Files.write(plain, ps);
        assertNull(PImageJarUtils.loadEpsImage(plain.toString()));
    }
}
