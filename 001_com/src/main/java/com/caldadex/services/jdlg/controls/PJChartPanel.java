/*
 * Wraps a PFreeChartAdapter in a Swing panel so that a PChartBox control can build, fill and style
 * a chart through string commands. Each public command method takes a String array of positional
 * fields. It turns them into typed values (numbers, dates, fonts, colours, booleans) and makes one
 * adapter call; most optional fields that are empty or start with the escape character '\033' are
 * passed on as null. The int chartType argument picks which field layout applies, and each command
 * groups the types differently. The String-returning commands give null on success and otherwise
 * an error text prefixed with the method name; getValue instead returns the value read, or null.
 * If the adapter itself cannot be created, the panel shows a red error label and the command
 * methods report that the adapter is not initialized.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.services.tools.pkg;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import perform.PString;
import perform.chart.PFreeChartAdapter;

/**
 * Holds exactly one child that fills it, either the adapter's chart panel or an error label. It
 * forwards colour and font changes, and every chart command, to the adapter.
 */
class PJChartPanel extends JPanel implements PIJPeer {

    /**
     * Returning false keeps this panel out of keyboard focus traversal, so focus does not stop on
     * the chart.
     */
    public boolean isFocusable() {
        return false;
    }

    /**
     * Owning control, set once in the constructor. It is used to report a construction failure
     * and, in getPreferredSize, to size the panel from the control's scroll pane peer.
     */
    protected PChartBox    ectrl           = null;
    /**
     * Component obtained from the adapter and added as the panel's only child. It stays null if
     * the adapter or its chart panel could not be made, which is why the overrides below test it
     * before use.
     */
    protected JPanel       chartPanel      = null;
    /**
     * Declared as Object and cast at each use; it is null when the adapter constructor failed. If
     * only getChartPanel failed, it still holds an adapter even though the error label is shown,
     * and the command methods will keep calling that adapter.
     */
    protected Object       freeChartAdapter= null;

    /**
     * Builds the child component first and only then records the control. inCtrl must not be null:
     * it is dereferenced at the end, after the children have already been added.
     */
    public PJChartPanel(PChartBox inCtrl) {
        boolean constructorError = false;

        // With a single child, the default GridLayout gives that child the whole panel area.
        setLayout(new GridLayout());

        // Catching Throwable rather than Exception means that a linkage error, raised when the
        // adapter class cannot be loaded, also ends in the red label below instead of escaping the
        // constructor.
        try {
            freeChartAdapter = new PFreeChartAdapter();
            chartPanel       = ((PFreeChartAdapter)freeChartAdapter).getChartPanel();
            add(chartPanel);
        }
        catch (Throwable t) {
            JLabel errorLabel = new JLabel("Error: Chart Library not found!");
            errorLabel.setForeground(Color.red);
            add(errorLabel);
            // The flag is handed to the control so it can tell a working chart from the error
            // label.
            constructorError = true;
        }

        ectrl = inCtrl;
        ectrl.setConstructorError(constructorError);
    }

    /**
     * JPanel's own constructor may call setBackground, setForeground and setFont while installing
     * look-and-feel defaults, before these fields are assigned. That is why each of these
     * overrides checks for null first.
     */
    public void setBackground(Color aColor) {
        super.setBackground(aColor);

        if (chartPanel != null)
            chartPanel.setBackground(aColor);

        // The colour goes to the adapter as the fourth of setChartFormat's arguments (title, font,
        // foreground, background), with null in the other three. Adapter failures are ignored
        // here, so a styling call from Swing never throws.
        if (freeChartAdapter != null)
            try {
                ((PFreeChartAdapter)freeChartAdapter).setChartFormat(null, null, null, aColor);
            }
            catch (Throwable t) {}
    }

    /**
     * Same pattern as setBackground, with the colour in the third (foreground) position of
     * setChartFormat.
     */
    public void setForeground(Color aColor) {
        super.setForeground(aColor);

        if (chartPanel != null)
            chartPanel.setForeground(aColor);

        if (freeChartAdapter != null)
            try {
                ((PFreeChartAdapter)freeChartAdapter).setChartFormat(null, null, aColor, null);
            }
            catch (Throwable t) {}
    }

    /**
     * Same pattern again, with the font in the second position of setChartFormat.
     */
    public void setFont(Font aFont) {
        super.setFont(aFont);

        if (chartPanel != null)
            chartPanel.setFont(aFont);

        if (freeChartAdapter != null)
            try {
                ((PFreeChartAdapter)freeChartAdapter).setChartFormat(null, aFont, null, null);
            }
            catch (Throwable t) {}
    }

    /**
     * Sizes the chart to the control's scroll pane, less room for both scroll bars whether they
     * are shown or not. ectrl.getPeer() is cast to JScrollPane, so any other peer type throws
     * ClassCastException here.
     */
    public Dimension getPreferredSize() {
        if (ectrl != null) {
            JScrollPane jsp = (JScrollPane)ectrl.getPeer();
            int pw = jsp.getWidth();
            int ph = jsp.getHeight();
            // Before the scroll pane has been laid out its size is 0, so the inherited preferred
            // size is used instead.
            if (pw > 0 && ph > 0) {
                int scw = jsp.getVerticalScrollBar().getPreferredSize().width;
                int sch = jsp.getHorizontalScrollBar().getPreferredSize().height;
                // Example: a 400x300 scroll pane with a 17-pixel vertical bar width and a 17-pixel
                // horizontal bar height yields 383x283.
                pw -= scw;
                ph -= sch;
                // The reduced size is kept only if each side is still larger than the bar
                // thickness. With a 30x300 pane and 17-pixel bars, 13 is not above 17, so the
                // method falls back to super.
                if (pw > scw && ph > sch)
                    return new Dimension(pw, ph);
            }
        }
        return super.getPreferredSize();
    }

    /**
     * Asks the adapter to derive its fonts at newSize. Unlike the command methods it reports
     * nothing, and any failure is silently dropped.
     */
    public void setChildrenFont(int newSize) {
        if (freeChartAdapter != null)
            try {
                ((PFreeChartAdapter)freeChartAdapter).deriveFontSize(newSize);
            }
            catch (Throwable t) {}
    }

    /**
     * Starts a new chart of chartType. It reads the title from index 1, the x-axis label from 2,
     * the y-axis label from 3 and a legend flag from 4, and then calls initFreeChart once with all
     * of them.
     */
    public String setNewChart(int chartType, String[] chartData) {
        String result = null;

        if (freeChartAdapter != null) {
            String chartTitle = null;
            String xAxisLabel = null;
            String yAxisLabel = null;
            // The legend is shown by default, but type 9 starts with it hidden; an explicit flag
            // at index 4 overrides either default.
            boolean showLegend= true;
            if (chartType == 9) {
                showLegend = false;  //For timeline
            }

            try {
                // Indices 1 to 3 are tested without a length check, so an empty string there
                // throws StringIndexOutOfBoundsException and the catch turns it into an error
                // result with no chart created. A field starting with '\033' leaves its label
                // null.
                if (chartData[1].charAt(0) != '\033')
                    chartTitle = chartData[1];

                if (chartData.length > 2) {
                    if (chartData[2].charAt(0) != '\033')
                        xAxisLabel = chartData[2];

                    if (chartData.length > 3) {
                        if (chartData[3].charAt(0) != '\033')
                            yAxisLabel = chartData[3];

                        // Index 4 is parsed as an integer: "1" shows the legend, any other integer
                        // hides it, and non-numeric text ends in the catch. Example: {"", "Sales",
                        // "Month", "\033", "0"} gives title Sales, x label Month, no y label and a
                        // hidden legend.
                        if (chartData.length > 4 && chartData[4].length() > 0 && chartData[4].charAt(0) != '\033')
                            showLegend = ((Integer.parseInt(chartData[4])) == 1);
                    }
                }

                ((PFreeChartAdapter)freeChartAdapter).initFreeChart(chartType, chartTitle, xAxisLabel, yAxisLabel, showLegend);
            }
            catch (Throwable t) {
                // t.toString() includes the exception class name, so the caller sees, for
                // instance, a NumberFormatException together with its message.
                result = "PJChartPanel.setNewChart: " + t.toString();
            }
        }
        else
            result = "PJChartPanel.setNewChart: Error: FreeChartAdapter not initialized";

        return result;
    }

    /**
     * Adds one data item. The layout of valueData depends on chartType, and every field is
     * mandatory except the group label of type 9. Numbers are parsed with Double.parseDouble and
     * dates with PString.stringToDate. A parse failure or a short array comes back as an error
     * text, and because the adapter call is the last step of each case, nothing is added in that
     * case.
     */
    public String addValue(int chartType, String[] valueData) {
        String result = null;

        if (freeChartAdapter != null) {
            try {
                String seriesKey     = null;
                double x             = 0;
                double y             = 0;
                Date   x2            = null;
                Date   y2            = null;
                String groupLabel    = null;
                String categoryLabel = null;

                switch(chartType) {
                    // Types 1 and 3 use {series, x number, y number}; for example {"S1", "2.5",
                    // "10"} adds the point (2.5, 10) to series S1.
                    case 1:
                    case 3: {
                        seriesKey = valueData[0];
                        x         = Double.parseDouble(valueData[1]);
                        y         = Double.parseDouble(valueData[2]);
                        ((PFreeChartAdapter)freeChartAdapter).addNumericValue(seriesKey, x, y);
                        break;
                    }
                    // Types 2 and 4 use {series, x date, y number}, where the x text becomes a
                    // Date.
                    case 2:
                    case 4: {
                        seriesKey = valueData[0];
                        x2        = PString.stringToDate(valueData[1]);
                        y         = Double.parseDouble(valueData[2]);
                        ((PFreeChartAdapter)freeChartAdapter).addDateValue(seriesKey, x2, y);
                        break;
                    }
                    // Types 5 and 6 use {series, category label, value}.
                    case 5:
                    case 6: {
                        seriesKey     = valueData[0];
                        categoryLabel = valueData[1];
                        y             = Double.parseDouble(valueData[2]);
                        ((PFreeChartAdapter)freeChartAdapter).addBarValue(seriesKey, categoryLabel, y);
                        break;
                    }
                    // Types 7 and 8 use only {key, value}; any further elements are ignored.
                    case 7:
                    case 8: {
                        seriesKey = valueData[0];
                        y         = Double.parseDouble(valueData[1]);
                        ((PFreeChartAdapter)freeChartAdapter).addPieValue(seriesKey, y);
                        break;
                    }
                    // Type 9 uses five fields in the order {series, category, group, start date,
                    // end date}. The group sits at index 2 but is passed after the category. An
                    // empty or '\033' group is passed as null, while both dates are required.
                    case 9: {
                        seriesKey = valueData[0];
                        if (valueData[2].length() > 0 && valueData[2].charAt(0) != '\033')
                            groupLabel = valueData[2];
                        categoryLabel = valueData[1];
                        x2 = PString.stringToDate(valueData[3]);
                        y2 = PString.stringToDate(valueData[4]);
                        ((PFreeChartAdapter)freeChartAdapter).addTaskValue(seriesKey, categoryLabel, groupLabel, x2, y2);
                        break;
                    }
                    // An unknown type sets an error text and leaves the adapter untouched; no
                    // exception is involved.
                    default: result = "PJChartPanel.addValue: Error: Wrong chart type";
                }
            }
            catch (Throwable t) {
                result = "PJChartPanel.addValue: " + t.toString();
            }
        }
        else
            result = "PJChartPanel.addValue: Error: FreeChartAdapter not initialized";

        return result;
    }

    /**
     * Takes the positional fields title, font, foreground colour and background colour. Only index
     * 0 is required; fields beyond the array length, or fields that are empty or start with
     * '\033', stay null.
     */
    public String setChartFormat(String[] formatData) {
        String result = null;

        if (freeChartAdapter != null) {
            try {
                Font   chartFont = null;
                Color  fgColor   = null;
                Color  bgColor   = null;
                String chartTitle= null;

                chartTitle = formatData[0];
                // Only a '\033' title becomes null. An empty title is passed on as an empty
                // string, unlike the other fields, where empty also means absent.
                if (chartTitle.length() > 0 && chartTitle.charAt(0) == '\033')
                    chartTitle = null;

                if (formatData.length > 1) {
                    // The font text is read by PString.getFont with the adapter's current chart
                    // font as its base value. The two colours use this panel's current foreground
                    // and background as base values in the same way.
                    if (formatData[1].length() > 0 && formatData[1].charAt(0) != '\033')
                        chartFont = PString.getFont(formatData[1], ((PFreeChartAdapter)freeChartAdapter).getChartFont());

                    if (formatData.length > 2) {
                        if (formatData[2].length() > 0 && formatData[2].charAt(0) != '\033')
                            fgColor = PString.getColor(formatData[2], getForeground());

                        if (formatData.length > 3 && formatData[3].length() > 0 && formatData[3].charAt(0) != '\033')
                            bgColor = PString.getColor(formatData[3], getBackground());
                    }
                }

                ((PFreeChartAdapter)freeChartAdapter).setChartFormat(chartTitle, chartFont, fgColor, bgColor);
            }
            catch (Throwable t) {
                result = "PJChartPanel.setChartFormat: " + t.toString();
            }
        }
        else
            result = "PJChartPanel.setChartFormat: Error: FreeChartAdapter not initialized";

        return result;
    }

    /**
     * Takes a single visibility field: "1" yields TRUE, any other integer FALSE, and an empty or
     * '\033' field null. Non-numeric text becomes an error result without calling the adapter.
     */
    public String setLegendConfig(String[] legendConfig) {
        String result = null;

        if (freeChartAdapter != null) {
            try {
                Boolean visible = null;

                if (legendConfig[0].length() > 0 && legendConfig[0].charAt(0) != '\033') {
                    int iVal = Integer.parseInt(legendConfig[0]);
                    visible = new Boolean(iVal == 1);
                }

                ((PFreeChartAdapter)freeChartAdapter).setLegendConfig(visible);
            }
            catch (Throwable t) {
                result = "PJChartPanel.setLegendConfig: " + t.toString();
            }
        }
        else
            result = "PJChartPanel.setLegendConfig: Error: FreeChartAdapter not initialized";

        return result;
    }

    /**
     * Takes the legend font, based on the adapter's current legend font, and the legend text
     * colour, based on the panel foreground. Absent fields are sent as null.
     */
    public String setLegendFormat(String[] legendFormat) {
        String result = null;

        if (freeChartAdapter != null) {
            try {
                Font  legendFont = null;
                Color fgColor    = null;

                if (legendFormat[0].length() > 0 && legendFormat[0].charAt(0) != '\033')
                    legendFont = PString.getFont(legendFormat[0], ((PFreeChartAdapter)freeChartAdapter).getLegendFont());

                if (legendFormat.length > 1 && legendFormat[1].length() > 0 && legendFormat[1].charAt(0) != '\033')
                    fgColor = PString.getColor(legendFormat[1], getForeground());

                ((PFreeChartAdapter)freeChartAdapter).setLegendFormat(legendFont, fgColor);
            }
            catch (Throwable t) {
                result = "PJChartPanel.setLegendFormat: " + t.toString();
            }
        }
        else
            result = "PJChartPanel.setLegendFormat: Error: FreeChartAdapter not initialized";

        return result;
    }

    /**
     * The fields and their types depend on chartType. Types 1 and 3 take numeric bounds and tick
     * settings, while types 2 and 4 take date bounds plus a comma list. Types 5, 6 and 9 are
     * accepted without an adapter call and return null.
     */
    public String setXaxisConfig(int chartType, String[] xAxisConfig) {
        String result = null;

        if (freeChartAdapter != null) {
            try {
                Double  lowerBound         = null;
                Double  upperBound         = null;
                Double  tickUnitDistance   = null;
                Integer tickUnitCount      = null;
                Date    lowerBoundTime     = null;
                Date    upperBoundTime     = null;

                switch (chartType) {
                    case 1:
                    case 3: {
                        // Types 1 and 3 use {lower, upper, tick distance, tick count}. new Double
                        // and new Integer throw NumberFormatException on unusable text, for
                        // example "1.5" as a tick count, which ends as an error result.
                        if (xAxisConfig[0].length() > 0 && xAxisConfig[0].charAt(0) != '\033')
                            lowerBound = new Double(xAxisConfig[0]);
                        if (xAxisConfig.length > 1) {
                            if (xAxisConfig[1].length() > 0 && xAxisConfig[1].charAt(0) != '\033')
                                upperBound = new Double(xAxisConfig[1]);
                            if (xAxisConfig.length > 2) {
                                if (xAxisConfig[2].length() > 0 && xAxisConfig[2].charAt(0) != '\033')
                                    tickUnitDistance = new Double(xAxisConfig[2]);
                                if (xAxisConfig.length > 3 && xAxisConfig[3].length() > 0 && xAxisConfig[3].charAt(0) != '\033')
                                    tickUnitCount = new Integer(xAxisConfig[3]);
                            }
                        }
                        ((PFreeChartAdapter)freeChartAdapter).setXaxisConfig(lowerBound, upperBound, tickUnitDistance, tickUnitCount);
                        break;
                    }
                    // Types 2 and 4 use {lower date, upper date, comma list}. The adapter receives
                    // the list in the tick-distance position and null for the count.
                    case 2:
                    case 4: {
                        String[] finalDates = null;
                        if (xAxisConfig[0].length() > 0 && xAxisConfig[0].charAt(0) != '\033')
                            lowerBoundTime = PString.stringToDate(xAxisConfig[0]);
                        if (xAxisConfig.length > 1) {
                            if (xAxisConfig[1].length() > 0 && xAxisConfig[1].charAt(0) != '\033')
                                upperBoundTime = PString.stringToDate(xAxisConfig[1]);
                            // The list is built only when index 2 is present and not empty or
                            // '\033'. It always has exactly three slots: with two parts from
                            // PString.split the third slot stays null, and parts beyond the third
                            // are dropped.
                            if (xAxisConfig.length > 2 && xAxisConfig[2].length() > 0 && xAxisConfig[2].charAt(0) != '\033') {
                                String[] tempDates = PString.split(xAxisConfig[2], ",");
                                int tl = tempDates.length;
                                finalDates = new String[3];
                                finalDates[0] = tempDates[0];
                                if (tl > 1)
                                    finalDates[1] = tempDates[1];
                                if (tl > 2)
                                    finalDates[2] = tempDates[2];
                            }
                        }
                        ((PFreeChartAdapter)freeChartAdapter).setXaxisConfig(lowerBoundTime, upperBoundTime, finalDates, null);
                        break;
                    }
                    // These types leave result null, so the caller sees success although no x-axis
                    // setting is applied.
                    case 5:
                    case 6:
                    case 9: break;
                    default: result = "PJChartPanel.setYaxisConfig: Error: Wrong chart type";
                }
            }
            catch (Throwable t) {
                result = "PJChartPanel.setXaxisConfig: " + t.toString();
            }
        }
        else
            result = "PJChartPanel.setXaxisConfig: Error: FreeChartAdapter not initialized";

        return result;
    }

    /**
     * Takes the fields title, title font, title colour, axis font and axis colour, each optional
     * after index 0. Colours use the panel foreground as their base value.
     */
    public String setXaxisFormat(String[] xAxisFormat) {
        String result = null;

        if (freeChartAdapter != null) {
            try {
                Font   axisTitleFont   = null;
                Font   axisFont        = null;
                Color  axisTitleColor  = null;
                Color  axisColor       = null;
                String axisTitle       = null;

                // The current x-axis fonts are fetched first and serve as base values: element 0
                // for the title font, element 1 for the axis font.
                Font[] axisFonts = ((PFreeChartAdapter)freeChartAdapter).getXAxisFonts();

                axisTitle = xAxisFormat[0];
                // As in setChartFormat, only a '\033' title becomes null; an empty one is passed
                // as empty text.
                if (axisTitle.length() > 0 && axisTitle.charAt(0) == '\033')
                    axisTitle = null;

                if (xAxisFormat.length > 1) {
                    if (xAxisFormat[1].length() > 0 && xAxisFormat[1].charAt(0) != '\033')
                        axisTitleFont = PString.getFont(xAxisFormat[1], axisFonts[0]);

                    if (xAxisFormat.length > 2) {
                        if (xAxisFormat[2].length() > 0 && xAxisFormat[2].charAt(0) != '\033')
                            axisTitleColor = PString.getColor(xAxisFormat[2], getForeground());

                        if (xAxisFormat.length > 3) {
                            if (xAxisFormat[3].length() > 0 && xAxisFormat[3].charAt(0) != '\033')
                                axisFont = PString.getFont(xAxisFormat[3], axisFonts[1]);

                            if (xAxisFormat.length > 4 && xAxisFormat[4].length() > 0 && xAxisFormat[4].charAt(0) != '\033')
                                axisColor = PString.getColor(xAxisFormat[4], getForeground());
                        }
                    }
                }

                ((PFreeChartAdapter)freeChartAdapter).setXAxisFormat(axisTitle, axisTitleFont, axisTitleColor, axisFont, axisColor);
            }
            catch (Throwable t) {
                result = "PJChartPanel.setXaxisFormat: " + t.toString();
            }
        }
        else
            result = "PJChartPanel.setXaxisFormat: Error: FreeChartAdapter not initialized";

        return result;
    }

    /**
     * Types 1 to 6 share the numeric layout {lower, upper, tick distance, tick count}. Type 9 uses
     * the date layout of setXaxisConfig. Every other type, including 7 and 8, returns an error
     * text without an adapter call.
     */
    public String setYaxisConfig(int chartType, String[] yAxisConfig) {
        String result = null;

        if (freeChartAdapter != null) {
            try {
                Double  lowerBound       = null;
                Double  upperBound       = null;
                Double  tickUnitDistance = null;
                Integer tickUnitCount    = null;
                Date    lowerBoundTime   = null;
                Date    upperBoundTime   = null;

                switch (chartType) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6: {
                        // Any bound left null is passed as null; for example {"0", "\033", "10"}
                        // sets the lower bound 0.0 and a tick distance of 10.0 and leaves the
                        // upper bound and count null.
                        if (yAxisConfig[0].length() > 0 && yAxisConfig[0].charAt(0) != '\033')
                            lowerBound = new Double(yAxisConfig[0]);
                        if (yAxisConfig.length > 1) {
                            if (yAxisConfig[1].length() > 0 && yAxisConfig[1].charAt(0) != '\033')
                                upperBound = new Double(yAxisConfig[1]);
                            if (yAxisConfig.length > 2) {
                                if (yAxisConfig[2].length() > 0 && yAxisConfig[2].charAt(0) != '\033')
                                    tickUnitDistance = new Double(yAxisConfig[2]);
                                if (yAxisConfig.length > 3 && yAxisConfig[3].length() > 0 && yAxisConfig[3].charAt(0) != '\033')
                                    tickUnitCount = new Integer(yAxisConfig[3]);
                            }
                        }
                        ((PFreeChartAdapter)freeChartAdapter).setYAxisConfig(lowerBound, upperBound, tickUnitDistance, tickUnitCount);
                        break;
                    }
                    case 9: {
                        String[] finalDates = null;
                        if (yAxisConfig[0].length() > 0 && yAxisConfig[0].charAt(0) != '\033')
                            lowerBoundTime = PString.stringToDate(yAxisConfig[0]);
                        if (yAxisConfig.length > 1) {
                            if (yAxisConfig[1].length() > 0 && yAxisConfig[1].charAt(0) != '\033')
                                upperBoundTime = PString.stringToDate(yAxisConfig[1]);
                            // The comma list gets the same three-slot padding as in setXaxisConfig
                            // before it is passed in the tick-distance position.
                            if (yAxisConfig.length > 2 && yAxisConfig[2].length() > 0 && yAxisConfig[2].charAt(0) != '\033') {
                                String[] tempDates = PString.split(yAxisConfig[2], ",");
                                int tl = tempDates.length;
                                finalDates = new String[3];
                                finalDates[0] = tempDates[0];
                                if (tl > 1)
                                    finalDates[1] = tempDates[1];
                                if (tl > 2)
                                    finalDates[2] = tempDates[2];
                            }
                        }
                        ((PFreeChartAdapter)freeChartAdapter).setYAxisConfig(lowerBoundTime, upperBoundTime, finalDates, null);
                        break;
                    }
                    default: result = "PJChartPanel.setYaxisConfig: Error: Wrong chart type";
                }
            }
            catch (Throwable t) {
                result = "PJChartPanel.setYaxisConfig: " + t.toString();
            }
        }
        else
            result = "PJChartPanel.setYaxisConfig: Error: FreeChartAdapter not initialized";

        return result;
    }

    /**
     * Uses the same five-field layout as setXaxisFormat: title, title font, title colour,
     * tick-label font and tick-label colour. The base fonts come from getXAxisFonts, with element
     * 0 for the title and element 1 for the tick labels.
     */
    public String setYaxisFormat(String[] yAxisFormat) {
        String result = null;

        if (freeChartAdapter != null) {
            try {
                Font   tickLabelFont   = null;
                Font   titleFont       = null;
                Color  tickLabelColor  = null;
                Color  titleColor      = null;
                String axisTitle       = null;

                Font[] axisFonts = ((PFreeChartAdapter)freeChartAdapter).getXAxisFonts();

                axisTitle = yAxisFormat[0];
                // Only a '\033' title becomes null; an empty string is kept.
                if (axisTitle.length() > 0 && axisTitle.charAt(0) == '\033')
                    axisTitle = null;

                if (yAxisFormat.length > 1) {
                    if (yAxisFormat[1].length() > 0 && yAxisFormat[1].charAt(0) != '\033')
                        titleFont = PString.getFont(yAxisFormat[1], axisFonts[0]);

                    if (yAxisFormat.length > 2) {
                        if (yAxisFormat[2].length() > 0 && yAxisFormat[2].charAt(0) != '\033')
                            titleColor = PString.getColor(yAxisFormat[2], getForeground());

                        if (yAxisFormat.length > 3) {
                            if (yAxisFormat[3].length() > 0 && yAxisFormat[3].charAt(0) != '\033')
                                tickLabelFont = PString.getFont(yAxisFormat[3], axisFonts[1]);

                            if (yAxisFormat.length > 4 && yAxisFormat[4].length() > 0 && yAxisFormat[4].charAt(0) != '\033')
                                tickLabelColor = PString.getColor(yAxisFormat[4], getForeground());
                        }
                    }
                }

                ((PFreeChartAdapter)freeChartAdapter).setYAxisFormat(axisTitle, titleFont, titleColor, tickLabelFont, tickLabelColor);
            }
            catch (Throwable t) {
                result = "PJChartPanel.setYaxisFormat: " + t.toString();
            }
        }
        else
            result = "PJChartPanel.setYaxisFormat: Error: FreeChartAdapter not initialized";

        return result;
    }

    /**
     * The field layout depends on chartType. Types 1 and 2 take {shapes visible, lines visible,
     * bar outline visible, outline stroke}, types 3 and 4 take {bar outline visible, outline
     * stroke}, and types 5, 6 and 9 take {item margin}. Flags read "1" as true and any other
     * integer as false; types 7, 8 and unknown types return an error text.
     */
    public String setPlotConfig(int chartType, String[] plotConfig) {
        String result = null;

        if (freeChartAdapter != null) {
            try {
                Boolean isShapesVisible  = null;
                Boolean isLinesVisible   = null;
                Boolean isBarOutlineVisib= null;
                Float   outlineStroke    = null;
                Double  itemMargin       = null;

                switch (chartType) {
                    case 1:
                    case 2: {
                        // Autoboxing turns the parsed flag into a Boolean, so an absent field
                        // stays null rather than becoming false.
                        if (plotConfig[0].length() > 0 && plotConfig[0].charAt(0) != '\033')
                            isShapesVisible = (Integer.parseInt(plotConfig[0]) == 1);
                        if (plotConfig.length > 1) {
                            if (plotConfig[1].length() > 0 && plotConfig[1].charAt(0) != '\033')
                                isLinesVisible = (Integer.parseInt(plotConfig[1]) == 1);
                            if (plotConfig.length > 2) {
                                if (plotConfig[2].length() > 0 && plotConfig[2].charAt(0) != '\033') {
                                    int iVal = Integer.parseInt(plotConfig[2]);
                                    isBarOutlineVisib = new Boolean(iVal == 1);
                                }
                                // The stroke width is parsed with new Float, so "1.5" gives 1.5f
                                // and non-numeric text ends in the catch.
                                if (plotConfig.length > 3 && plotConfig[3].length() > 0 && plotConfig[3].charAt(0) != '\033')
                                    outlineStroke = new Float(plotConfig[3]);
                            }
                        }
                        ((PFreeChartAdapter)freeChartAdapter).setPlotLineConfig(isShapesVisible, isLinesVisible, isBarOutlineVisib, outlineStroke);
                        break;
                    }
                    case 3:
                    case 4: {
                        // For these types only the outline settings are read; shapes and lines are
                        // passed to the adapter as null.
                        if (plotConfig[0].length() > 0 && plotConfig[0].charAt(0) != '\033') {
                            int iVal = Integer.parseInt(plotConfig[0]);
                            isBarOutlineVisib = new Boolean(iVal == 1);
                        }
                        if (plotConfig.length > 1 && plotConfig[1].length() > 0 && plotConfig[1].charAt(0) != '\033')
                            outlineStroke = new Float(plotConfig[1]);
                        ((PFreeChartAdapter)freeChartAdapter).setPlotLineConfig(null, null, isBarOutlineVisib, outlineStroke);
                        break;
                    }
                    case 5:
                    case 6:
                    case 9: {
                        // The item margin is parsed as a Double; a non-numeric value ends in the
                        // catch and the adapter is not called.
                        if (plotConfig[0].length() > 0 && plotConfig[0].charAt(0) != '\033')
                            itemMargin = new Double(plotConfig[0]);
                        ((PFreeChartAdapter)freeChartAdapter).setPlotBarConfig(itemMargin);
                        break;
                    }
                    default: result = "PJChartPanel.setPlotConfig: Error: Wrong chart type";
                }
            }
            catch (Throwable t) {
                result = "PJChartPanel.setPlotConfig: " + t.toString();
            }
        }
        else
            result = "PJChartPanel.setPlotConfig: Error: FreeChartAdapter not initialized";

        return result;
    }

    /**
     * Takes, in order, background colour, foreground colour, outline colour and outline stroke
     * width. Background and foreground use the panel's colours as base value for PString.getColor,
     * while the outline colour gets null as base. The stroke is parsed with new Float.
     */
    public String setPlotFormat(String[] plotFormat) {
        String result = null;

        if (freeChartAdapter != null) {
            try {
                Color bgColor    = null;
                Color outlColor  = null;
                Color fgColor    = null;
                Float outlStroke = null;

                if (plotFormat[0].length() > 0 && plotFormat[0].charAt(0) != '\033')
                    bgColor = PString.getColor(plotFormat[0], getBackground());

                if (plotFormat.length > 1) {
                    if (plotFormat[1].length() > 0 && plotFormat[1].charAt(0) != '\033')
                        fgColor = PString.getColor(plotFormat[1], getForeground());

                    if (plotFormat.length > 2) {
                        if (plotFormat[2].length() > 0 && plotFormat[2].charAt(0) != '\033')
                            outlColor = PString.getColor(plotFormat[2], null);

                        if (plotFormat.length > 3 && plotFormat[3].length() > 0 && plotFormat[3].charAt(0) != '\033')
                            outlStroke = new Float(plotFormat[3]);
                    }
                }

                ((PFreeChartAdapter)freeChartAdapter).setPlotFormat(bgColor, fgColor, outlColor, outlStroke);
            }
            catch (Throwable t) {
                result = "PJChartPanel.setPlotFormat: " + t.toString();
            }
        }
        else
            result = "PJChartPanel.setPlotFormat: Error: FreeChartAdapter not initialized";

        return result;
    }

    /**
     * Takes the pie font (based on the adapter's current pie font), foreground colour, separator
     * colour and outline stroke. Both colours are parsed with null as base value.
     */
    public String setPieFormat(String[] pieFormat) {
        String result = null;

        if (freeChartAdapter != null) {
            try {
                Color sepColor   = null;
                Color fgColor    = null;
                Float outlStroke = null;
                Font  pieFont    = null;

                if (pieFormat[0].length() > 0 && pieFormat[0].charAt(0) != '\033')
                    pieFont = PString.getFont(pieFormat[0], ((PFreeChartAdapter)freeChartAdapter).getPieFont());

                if (pieFormat.length > 1) {
                    if (pieFormat[1].length() > 0 && pieFormat[1].charAt(0) != '\033')
                        fgColor = PString.getColor(pieFormat[1], null);

                    if (pieFormat.length > 2) {
                        if (pieFormat[2].length() > 0 && pieFormat[2].charAt(0) != '\033')
                            sepColor = PString.getColor(pieFormat[2], null);

                        if (pieFormat.length > 3 && pieFormat[3].length() > 0 && pieFormat[3].charAt(0) != '\033')
                            outlStroke = new Float(pieFormat[3]);
                    }
                }

                ((PFreeChartAdapter)freeChartAdapter).setPieFormat(pieFont, fgColor, sepColor, outlStroke);
            }
            catch (Throwable t) {
                result = "PJChartPanel.setPlotFormat: " + t.toString();
            }
        }
        else
            result = "PJChartPanel.setPlotFormat: Error: FreeChartAdapter not initialized";

        return result;
    }

    /**
     * Passes the single format string to the adapter as is, without the empty or '\033' checks
     * used elsewhere.
     */
    public String setToolTipDateFormat(String toolTipDateFormat) {
        String result = null;

        if (freeChartAdapter != null) {
            try {
                ((PFreeChartAdapter)freeChartAdapter).setToolTipDateFormat(toolTipDateFormat);
            }
            catch (Throwable t) {
                result = "PJChartPanel.setToolTipDateFormat: " + t.toString();
            }
        }
        else
            result = "PJChartPanel.setToolTipDateFormat: Error: FreeChartAdapter not initialized";

        return result;
    }

    /**
     * Takes the fields series, size and index. Size is parsed as a float and index as an Integer;
     * absent fields go to the adapter as null.
     */
    public String setSeriesConfig(String[] seriesConfig) {
        String result = null;

        if (freeChartAdapter != null) {
            try {
                Object  seriesNameOrIndex = null;
                Integer seriesIndex       = null;
                Float   seriesSize        = null;

                // Text accepted by PString.isNumber selects the series by Integer, other text by
                // name. For example, "2" becomes Integer 2 and "Revenue" stays a String, while an
                // empty or '\033' field leaves it null.
                if (seriesConfig[0].length() > 0 && seriesConfig[0].charAt(0) != '\033') {
                    if (PString.isNumber(seriesConfig[0]))
                        seriesNameOrIndex = new Integer(seriesConfig[0]);
                    else
                        seriesNameOrIndex = seriesConfig[0];
                }

                if (seriesConfig.length > 1) {
                    if (seriesConfig[1].length() > 0 && seriesConfig[1].charAt(0) != '\033')
                        seriesSize = Float.parseFloat(seriesConfig[1]);

                    if (seriesConfig.length > 2 && seriesConfig[2].length() > 0 && seriesConfig[2].charAt(0) != '\033')
                        seriesIndex = new Integer(seriesConfig[2]);
                }

                ((PFreeChartAdapter)freeChartAdapter).setSeriesConfig(seriesNameOrIndex, seriesSize, seriesIndex);
            }
            catch (Throwable t) {
                result = "PJChartPanel.setSeriesConfig: " + t.toString();
            }
        }
        else
            result = "PJChartPanel.setSeriesConfig: Error: FreeChartAdapter not initialized";

        return result;
    }

    /**
     * Accepts two layouts, chosen by array length: {series, colour} or {series, shape type, shape
     * name, colour}. With more than two elements the colour is read from index 3, so a
     * three-element array throws an index error and returns an error text.
     */
    public String setSeriesFormat(String[] seriesFormat) {
        String result = null;
        
        if (freeChartAdapter != null) {
            try {
                Object seriesNameOrIndex = null;
                String shapeType         = null;
                String shapeName         = null;
                Color  color             = null;

                if (seriesFormat[0].length() > 0 && seriesFormat[0].charAt(0) != '\033') {
                    if (PString.isNumber(seriesFormat[0]))
                        seriesNameOrIndex = new Integer(seriesFormat[0]);
                    else
                        seriesNameOrIndex = seriesFormat[0];
                }

                if (seriesFormat.length > 1) {
                    // ci selects the colour position: 1 for the short layout, 3 for the long one.
                    int ci = 1; //Color index
                    if (seriesFormat.length > 2)
                        ci = 3;

                    if (seriesFormat[ci].length() > 0 && seriesFormat[ci].charAt(0) != '\033')
                        color = PString.getColor(seriesFormat[ci], getForeground());

                    // Shape type and name are passed as given, without the empty or '\033' checks
                    // applied to the other fields.
                    if (ci > 1) {
                        shapeType = seriesFormat[1];
                        shapeName = seriesFormat[2];
                    }
                }

                ((PFreeChartAdapter)freeChartAdapter).setSeriesFormat(seriesNameOrIndex, shapeType, shapeName, color);
            }
            catch (Throwable t) {
                result = "PJChartPanel.setSeriesFormat: " + t.toString();
            }
        }
        else
            result = "PJChartPanel.setSeriesFormat: Error: FreeChartAdapter not initialized";

        return result;
    }

    /**
     * Takes the series (an Integer when PString.isNumber accepts it, otherwise a name), the label
     * text and the colour. Absent fields are sent to the adapter as null.
     */
    public String setPieSeriesFormat(String[] seriesFormat) {
        String result = null;

        if (freeChartAdapter != null) {
            try {
                Object seriesNameOrIndex = null;
                String label             = null;
                Color  color             = null;

                if (seriesFormat[0].length() > 0 && seriesFormat[0].charAt(0) != '\033') {
                    if (PString.isNumber(seriesFormat[0]))
                        seriesNameOrIndex = new Integer(seriesFormat[0]);
                    else
                        seriesNameOrIndex = seriesFormat[0];
                }

                if (seriesFormat.length > 1) {
                    if (seriesFormat[1].length() > 0 && seriesFormat[1].charAt(0) != '\033')
                        label = seriesFormat[1];

                    if (seriesFormat.length > 2 && seriesFormat[2].length() > 0 && seriesFormat[2].charAt(0) != '\033')
                        color = PString.getColor(seriesFormat[2], getForeground());
                }

                ((PFreeChartAdapter)freeChartAdapter).setPieSeriesFormat(seriesNameOrIndex, label, color);
            }
            catch (Throwable t) {
                result = "PJChartPanel.setPieSeriesFormat: " + t.toString();
            }
        }
        else
            result = "PJChartPanel.setPieSeriesFormat: Error: FreeChartAdapter not initialized";

        return result;
    }

    /**
     * Adds a legend entry. The text at index 0 is passed as given, even when it is empty or starts
     * with '\033'; the optional colour at index 1 uses the panel foreground as base.
     */
    public String addLegend(String[] legendText) {
        String result = null;

        if (freeChartAdapter != null) {
            try {
                String labelText = legendText[0];
                Color labelColor = null;

                if (legendText.length > 1 && legendText[1].length() > 0 && legendText[1].charAt(0) != '\033')
                    labelColor = PString.getColor(legendText[1], getForeground());

                ((PFreeChartAdapter)freeChartAdapter).addLegend(labelText, labelColor);
            }
            catch (Throwable t) {
                result = "PJChartPanel.addLegend: " + t.toString();
            }
        }
        else
            result = "PJChartPanel.addLegend: Error: FreeChartAdapter not initialized";

        return result;
    }

    /**
     * Uses the layout {text, x, y, font, colour, angle}. The type of x depends on chartType: a
     * Double for types 1 and 3, a Date for 2 and 4, and the raw category text for 5, 6 and 9, with
     * y parsed as a Double for all of these.
     */
    public String addAnnotation(int chartType, String[] annotationTextAndPosition) {
        String result = null;

        if (freeChartAdapter != null) {
            try {
                String annotation    = null;
                Object xPos          = null;
                Double yPos          = null;
                Font   annotationFont= null;
                Color  annotationFg  = null;
                Double annotationAngl= null;

                // If the text is empty or starts with '\033', no other field is read and the
                // adapter is still called, with six nulls.
                if (annotationTextAndPosition[0].length() > 0 && annotationTextAndPosition[0].charAt(0) != '\033') {
                    annotation = annotationTextAndPosition[0];

                    switch (chartType) {
                        case 1:
                        case 3: {
                            xPos = new Double(annotationTextAndPosition[1]);
                            yPos = new Double(annotationTextAndPosition[2]);
                            break;
                        }
                        case 2:
                        case 4: {
                            xPos = PString.stringToDate(annotationTextAndPosition[1]);
                            yPos = new Double(annotationTextAndPosition[2]);
                            break;
                        }
                        case 5:
                        case 6:
                        case 9: {
                            xPos = annotationTextAndPosition[1];
                            yPos = new Double(annotationTextAndPosition[2]);
                            break;
                        }
                        // Types 7 and 8 read no position, so x and y stay null while font, colour
                        // and angle are still read.
                        case 7:
                        case 8: break;
                        // An unknown type returns from inside the try, before the adapter is
                        // called.
                        default:
                            return "PJChartPanel.addAnnotation: Error: Wrong chart type";
                    }

                    // The font text has no base font here (null is passed), unlike the chart and
                    // legend fonts; the colour is based on the panel foreground.
                    if (annotationTextAndPosition.length > 3) {
                        if (annotationTextAndPosition[3].length() > 0 && annotationTextAndPosition[3].charAt(0) != '\033')
                            annotationFont = PString.getFont(annotationTextAndPosition[3], null);

                        if (annotationTextAndPosition.length > 4) {
                            if (annotationTextAndPosition[4].length() > 0 && annotationTextAndPosition[4].charAt(0) != '\033')
                                annotationFg = PString.getColor(annotationTextAndPosition[4], getForeground());

                            if (annotationTextAndPosition.length > 5 && annotationTextAndPosition[5].length() > 0 && annotationTextAndPosition[5].charAt(0) != '\033')
                                annotationAngl = new Double(annotationTextAndPosition[5]);
                        }
                    }
                }
                ((PFreeChartAdapter)freeChartAdapter).addAnnotation(annotation, xPos, yPos, annotationFont, annotationFg, annotationAngl);
            }
            catch (Throwable t) {
                result = "PJChartPanel.addAnnotation: " + t.toString();
            }
        }
        else
            result = "PJChartPanel.addAnnotation: Error: FreeChartAdapter not initialized";

        return result;
    }

    /**
     * Takes the subtitle text, the font (no base font) and the colour (based on the panel
     * foreground). An empty or '\033' text is sent as null.
     */
    public String addSubTitle(String[] subTitle) {
        String result = null;

        if (freeChartAdapter != null) {
            try {
                String subTitleText     = null;
                Font   subTitleFont     = null;
                Color  subTitleColor    = null;

                if (subTitle[0].length() > 0 && subTitle[0].charAt(0) != '\033')
                    subTitleText = subTitle[0];

                if (subTitle.length > 1) {
                    if (subTitle[1].length() > 0 && subTitle[1].charAt(0) != '\033')
                        subTitleFont = PString.getFont(subTitle[1], null);

                    if (subTitle.length > 2 && subTitle[2].length() > 0 && subTitle[2].charAt(0) != '\033')
                        subTitleColor = PString.getColor(subTitle[2], getForeground());
                }

                ((PFreeChartAdapter)freeChartAdapter).addSubTitle(subTitleText, subTitleFont, subTitleColor);
            }
            catch (Throwable t) {
                result = "PJChartPanel.addAnnotation: " + t.toString();
            }
        }
        else
            result = "PJChartPanel.addAnnotation: Error: FreeChartAdapter not initialized";

        return result;
    }

    /**
     * Asks the adapter to clear the chart, returning null on success or an error text.
     */
    public String setClear() {
        String result = null;

        if (freeChartAdapter != null) {
            try {
                ((PFreeChartAdapter)freeChartAdapter).clearFreeChart();
            }
            catch (Throwable t) {
                result = "PJChartPanel.setClear: " + t.toString();
            }
        }
        else
            result = "PJChartPanel.setClear: Error: FreeChartAdapter not initialized";

        return result;
    }

    /**
     * Reads back a value as the adapter's String result. Unlike the other commands it never
     * returns an error text: failures and unknown types give null, with a trace line written only
     * when pkg.trace is on. A missing adapter also gives null, with no trace.
     */
    public String getValue(int chartType, String[] valueData) {
        String result = null;

        if (freeChartAdapter != null) {
            try {
                Object seriesKey      = null;
                double x              = 0;
                Date   x2             = null;
                Object categoryLabel  = null;
                Object categoryLabel2 = null;

                // The series field is required here. Numeric text selects by Integer, other text
                // by name; for example {"0", "3.5"} with type 1 asks series 0 for its value at x =
                // 3.5.
                if (PString.isNumber(valueData[0]))
                    seriesKey = new Integer(valueData[0]);
                else
                    seriesKey = valueData[0];

                switch (chartType) {
                    case 1:
                    case 3: {
                        x = Double.parseDouble(valueData[1]);
                        result = ((PFreeChartAdapter)freeChartAdapter).getNumericValue(seriesKey, x);
                        break;
                    }
                    case 2:
                    case 4: {
                        // The date is handed over as milliseconds since the epoch through
                        // Date.getTime(); a null date throws and yields null.
                        x2 = PString.stringToDate(valueData[1]);
                        result = ((PFreeChartAdapter)freeChartAdapter).getDateValue(seriesKey, x2.getTime());
                        break;
                    }
                    case 5:
                    case 6:
                    case 9: {
                        // Category fields follow the same Integer-or-name rule. Types 5 and 6 use
                        // one category, while type 9 also reads an optional second one at index 2
                        // and passes null when it is missing.
                        if (PString.isNumber(valueData[1]))
                            categoryLabel = new Integer(valueData[1]);
                        else
                            categoryLabel = valueData[1];
                        if (valueData.length > 2) {
                            if (PString.isNumber(valueData[2]))
                                categoryLabel2 = new Integer(valueData[2]);
                            else
                                categoryLabel2 = valueData[2];
                        }
                        if (chartType != 9)
                            result = ((PFreeChartAdapter)freeChartAdapter).getBarValue(seriesKey, categoryLabel);
                        else
                            result = ((PFreeChartAdapter)freeChartAdapter).getTaskValue(seriesKey, categoryLabel, categoryLabel2);
                        break;
                    }
                    case 7:
                    // Types 7 and 8 need only the key at index 0.
                    case 8: {
                        result = ((PFreeChartAdapter)freeChartAdapter).getPieValue(seriesKey);
                        break;
                    }
                    default: {
                        // An unknown type gives null like a failed lookup; only the trace line
                        // tells the two apart.
                        result = null;
                        if (pkg.trace)
                            pkg.getTracer().write(this, "getValue", "Error: Wrong chart type");
                    }
                }
            }
            catch (Throwable t) {
                // Any exception, such as a short array or unparsable number, is reduced to null,
                // so a caller cannot distinguish it from a missing value.
                result = null;
                if (pkg.trace)
                    pkg.getTracer().write(this, "getValue", t.toString());
            }
        }
        
        return result;
    }

    /**
     * Drops the references to the control, the child components and the adapter before the
     * superclass finalizer runs.
     */
    protected void finalize() throws Throwable {
        ectrl         = null;
        removeAll();
        chartPanel    = null;
        freeChartAdapter= null;
        super.finalize();
    }
}
