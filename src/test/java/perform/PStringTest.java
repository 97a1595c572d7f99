package perform;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Font;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import perform.chart.PFreeChartAdapter;

/** PString's parsing and formatting rules, as its callers use them. */
class PStringTest {

    /** PColorUtils.getRgbColor reads "r,g,b" through split; a missing part gives null. */
    @Test
    void rgbColourTextIsSplitAtCommas() {
        assertEquals(new Color(255, 128, 0), PColorUtils.getRgbColor("255,128,0"));
        // Only two parts, so no colour.
        assertNull(PColorUtils.getRgbColor("255,128"));
    }

    /** Separators are plain text and empty fields stay, also the last one (PTableBox pads rows). */
    @Test
    void splitKeepsEmptyFieldsAndTakesSeparatorsLiterally() {
        assertArrayEquals(new String[] {"4,2", "dlg.sum", "Sum %1%"}, PString.split("4,2|dlg.sum|Sum %1%", "|"));
        // "a..b." gives four fields: the empty one between the dots and the empty one after the
        // last dot.
        assertArrayEquals(new String[] {"a", "", "b", ""}, PString.split("a..b.", "."));
        // An empty input gives one empty field, not an empty array.
        assertArrayEquals(new String[] {""}, PString.split("", ","));
        // PTableBox.replaceLineFeed: an escaped "\n" becomes a line break
        assertEquals("Net\nPrice", PString.join(PString.split("Net\\nPrice", "\\n"), "\n"));
        // Light trimming removes the spaces but keeps the line break in "b\n".
        assertEquals(new Vector<>(List.of("a", "b\n", "c")), PString.split2VectorAndTrimLight(" a , b\n ,c", ","));
    }

    /** PerformUtilities reads config numbers in a range; Integer.MIN_VALUE marks "not set". */
    @Test
    void numbersOutsideTheRangeOrUnreadableGiveTheMarker() {
        assertEquals(2, PString.integerParseInt(" 2 ", 0, 2));
        // 3 lies above the upper bound 2, so the marker comes back. The bound itself is accepted,
        // as " 2 " shows.
        assertEquals(Integer.MIN_VALUE, PString.integerParseInt("3", 0, 2));
        assertEquals(Integer.MIN_VALUE, PString.integerParseInt("x", 0, 2));
        // The comma is not read as a decimal point, and Float.MIN_VALUE is the marker.
        assertEquals(Float.MIN_VALUE, PString.floatParseFloat("1,5"));
        // The empty field takes the default 10.
        assertArrayEquals(new Integer[] {3, 10, 7}, PString.split2Integer("3,,7", ",", 10));
        assertTrue(PString.isNumber("12"));
        assertFalse(PString.isNumber("12a"));
        // A lone minus sign is not a number.
        assertFalse(PString.isNumber("-"));
    }

    /** The chart's values come with two decimals, rounded half up, with the English dot. */
    @Test
    void chartValuesAreFormattedWithFixedDecimals() throws Throwable {
        PFreeChartAdapter chart = new PFreeChartAdapter();
        chart.initFreeChart(7);
        chart.addPieValue("a", 2.345);
        chart.addPieValue("b", 5);
        // 2.345 is expected as 2.35, rounded half up; 5 is padded to two decimals.
        assertEquals("2.35", chart.getPieValue("a"));
        assertEquals("5.00", chart.getPieValue("b"));
        // true switches on grouping, which gives the comma in 1,234.50.
        assertEquals("1,234.50", PString.formatDouble2(1234.5, 2, true, Locale.ENGLISH));
        // German takes the comma as its decimal sign; without grouping, no thousands sign appears.
        assertEquals("1234,5", PString.formatDouble(1234.5, 1, Locale.GERMAN));
        // PFileUtils: the share of a drive of size 0 is NaN and is shown as such
        assertEquals("NaN", PString.formatDouble(0.0 / 0, 2, Locale.ENGLISH));
    }

    /** Gantt dates go in as text (PJChartPanel) and come back through getDateTime. */
    @Test
    void ganttDatesRoundTripAndBadDatesAreRefused() throws Throwable {
        PFreeChartAdapter chart = new PFreeChartAdapter();
        chart.initFreeChart(9);
        chart.addTaskValue("plan", "build", null,
                PString.stringToDate("01.02.2024"), PString.stringToDate("03.02.2024 12:30"));
        // A date without a time reads as midnight.
        assertEquals("01.02.2024 00:00:00 - 03.02.2024 12:30:00", chart.getTaskValue("plan", "build", null));
        assertThrows(IllegalArgumentException.class, () -> PString.stringToDate("2024-02-01"));
        // 31 February is refused rather than rolled over into March.
        assertThrows(IllegalArgumentException.class, () -> PString.stringToDate("31.02.2024"));
    }

    /** Colour and font texts of the chart formats; what cannot be read gives the default. */
    @Test
    void colourAndFontTextsFallBackToTheDefault() {
        assertEquals(new Color(0xff8000), PString.getColor("#ff8000", Color.black));
        // "r,g,b" is read as well as "#rrggbb".
        assertEquals(Color.blue, PString.getColor("0,0,255", Color.black));
        assertEquals(Color.black, PString.getColor("no colour", Color.black));
        // PTableBox writes colours back in the form it reads them
        assertEquals("#0a0b0c,,#ffffff", PString.joinColors(new Color[] {new Color(10, 11, 12), null, Color.white}, ","));

        Font def = new Font("Dialog", Font.PLAIN, 12);
        Font f = PString.getFont("Serif,bold,14", def);
        assertEquals("Serif", f.getName());
        assertEquals(Font.BOLD, f.getStyle());
        assertEquals(14, f.getSize());
        // Empty name and style fields still give a font, here of size 16.
        assertEquals(16, PString.getFont(",,16", def).getSize());
        // An unknown style makes the whole text unreadable, and the default object itself comes
        // back.
        assertSame(def, PString.getFont("Serif,heavy,14", def));
    }

    /** PHTMLEditor's lines keep their line break; the last line has none. */
    @Test
    void linesKeepTheirLineBreak() {
        List<String> lines = new LinkedList<>();
        PString.splitLines2List(lines, "a\n\nb");
        assertEquals(List.of("a\n", "\n", "b"), lines);
        // Three lines have two line breaks, hence the + 1.
        assertEquals(3, PString.countChars("Menge\nin\nkg", '\n') + 1);
    }
}
