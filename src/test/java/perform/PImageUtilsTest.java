/*
 * Checks that PImageUtils.writeImage reports a JPEG it cannot write by throwing.
 */
package perform;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** JPEG files as PImageUtils.writeImage writes them. */
class PImageUtilsTest {

    @Test
    void aJpegThatCannotBeWrittenIsReported(@TempDir Path dir) {
        BufferedImage img = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
        // The "missing" directory does not exist under the temporary one, so the file cannot be
        // created.
        assertThrows(Exception.class, () -> PImageUtils.writeImage(dir.resolve("missing/image.jpg").toFile(), img, 0.8f));
    }
}
