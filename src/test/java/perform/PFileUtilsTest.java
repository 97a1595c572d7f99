package perform;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;

import org.junit.jupiter.api.Test;

/** PFileUtils' checks of texts. */
class PFileUtilsTest {

    /** A long address path followed by a character that no URL holds is refused at once. */
    @Test
    void aLongTextIsCheckedForAUrlAtOnce() {
        String path = "http://example.com/" + "a".repeat(3000);
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
            assertTrue(PFileUtils.isUrl(path));
            assertFalse(PFileUtils.isUrl(path + "\""));
        });
    }
}
