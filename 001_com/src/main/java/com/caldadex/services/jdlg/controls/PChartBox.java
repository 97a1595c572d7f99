/*
 * Buffers chart commands and applies them to a chart panel on the next refresh. Each setter first
 * checks the library-error flag. It then splits its text argument on the current separator and
 * either replaces a pending single setting or appends to a pending vector, and marks the control
 * modified. eloq2swing later pushes everything pending to the PJChartPanel peer in a fixed order,
 * clears what it pushed and records any error text the peer returns. getLastcharterror reads that
 * error and clears it. Attributes that the superclass setter or getter reports with code 8 are
 * routed to GetSet_PChartBox.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.nonvisuals.GetSet_PChartBox;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;
import com.caldadex.services.tools.pkg;

import java.awt.Component;
import java.util.Vector;

import perform.PString;

public class PChartBox extends AbstractControl implements PIAutoResizeControl {
    
    /**
     * Returned by getClassName as this control's class name.
     */
    public static final String CLASS_ATTR_NAME = "chartbox";
    
    //-----------------------------------------------------------------------------------------------------------------
    public void eloq2swing() {
        // Nothing was queued since the last pass, so neither the chart nor the superclass state is
        // pushed; super.eloq2swing is skipped as well.
        if(!isModified) {
            return;
        }
        
        // isConstructorError starts true, so unless setConstructorError(false) has been called the
        // peer is never touched and only the superclass update at the end runs.
        if(!isConstructorError) {
            PJChartPanel peer = (PJChartPanel)(this.peer);
            // Clear runs before everything else because setClear empties every queue at the moment
            // it is called; whatever is still pending here was queued after the clear and must
            // land on the emptied chart instead of being wiped by it.
            if(clear) {
                // A non-null result from any peer call is an error text. It is kept in
                // lastChartError and traced with the control path, and the pass goes on with the
                // next command.
                String rez = peer.setClear();
                if(rez != null) {
                    lastChartError = rez;
                    if(pkg.trace) {
                        pkg.getTracer().write(this, "eloq2swing", rez + "\n  Path: " + getPath());
                    }
                }
                // Reset even when the peer reported an error, so a failing clear is not repeated
                // on the next pass.
                clear = false;
            }
            // The new chart is built before values, formats and axes, so items queued in the same
            // batch apply to it; chartType was already set from the first token when the command
            // was queued.
            if(newChart != null) {
                String rez = peer.setNewChart(chartType, newChart);
                if(rez != null) {
                    lastChartError = rez;
                    if(pkg.trace) {
                        pkg.getTracer().write(this, "eloq2swing", rez + "\n  Path: " + getPath());
                    }
                }
                newChart = null;
            }
            // Rows are applied in the order setAddvalue queued them, each with the current
            // chartType. If several rows fail, lastChartError keeps only the last message: with
            // failures on rows 0 and 2 of three, row 2's text remains.
            if(newValue != null && newValue.size() > 0) {
                int count = newValue.size();
                for(int i = 0; i < count; i++) {
                    String[] onValue = (String[])newValue.get(i);
                    String rez = peer.addValue(chartType, onValue);
                    if(rez != null) {
                        lastChartError = rez;
                        if(pkg.trace) {
                            pkg.getTracer().write(this, "eloq2swing", rez + "\n  Path: " + getPath());
                        }
                    }
                }
                // Emptied rather than set to null so the next setAddvalue reuses the same vector;
                // without this every row would be added again on the next pass.
                newValue.removeAllElements();
            }
            // Series config entries go to the peer one by one in queue order without chartType,
            // and the queue is emptied after the loop whatever the peer returns.
            if(newSeriesConfig != null && newSeriesConfig.size() > 0) {
                int count = newSeriesConfig.size();
                for(int i = 0; i < count; i++) {
                    String[] onConfig = (String[])newSeriesConfig.get(i);
                    String rez = peer.setSeriesConfig(onConfig);
                    if(rez != null) {
                        lastChartError = rez;
                        if(pkg.trace) {
                            pkg.getTracer().write(this, "eloq2swing", rez + "\n  Path: " + getPath());
                        }
                    }
                }
                newSeriesConfig.removeAllElements();
            }
            // Series formats follow the same pattern: applied in call order, errors recorded, then
            // the queue is emptied.
            if(newSeriesFormat != null && newSeriesFormat.size() > 0) {
                int count = newSeriesFormat.size();
                for(int i = 0; i < count; i++) {
                    String[] onFormat = (String[])newSeriesFormat.get(i);
                    String rez = peer.setSeriesFormat(onFormat);
                    if(rez != null) {
                        lastChartError = rez;
                        if(pkg.trace) {
                            pkg.getTracer().write(this, "eloq2swing", rez + "\n  Path: " + getPath());
                        }
                    }
                }
                newSeriesFormat.removeAllElements();
            }
            // Pie series formats are applied after the general series formats, so for the same
            // series the pie entry is the one sent last.
            if(newPieSeriesFormat != null && newPieSeriesFormat.size() > 0) {
                int count = newPieSeriesFormat.size();
                for(int i = 0; i < count; i++) {
                    String[] onFormat = (String[])newPieSeriesFormat.get(i);
                    String rez = peer.setPieSeriesFormat(onFormat);
                    if(rez != null) {
                        lastChartError = rez;
                        if(pkg.trace) {
                            pkg.getTracer().write(this, "eloq2swing", rez + "\n  Path: " + getPath());
                        }
                    }
                }
                newPieSeriesFormat.removeAllElements();
            }
            // From here on, each pending setting holds only the array from its most recent call.
            // It is applied once and set to null whatever the peer returns.
            if(newChartFormat != null) {
                String rez = peer.setChartFormat(newChartFormat);
                if(rez != null) {
                    lastChartError = rez;
                    if(pkg.trace) {
                        pkg.getTracer().write(this, "eloq2swing", rez + "\n  Path: " + getPath());
                    }
                }
                newChartFormat = null;
            }
            if(newLegendConfig != null) {
                String rez = peer.setLegendConfig(newLegendConfig);
                if(rez != null) {
                    lastChartError = rez;
                    if(pkg.trace) {
                        pkg.getTracer().write(this, "eloq2swing", rez + "\n  Path: " + getPath());
                    }
                }
                newLegendConfig = null;
            }
            // The legend format is applied after the legend config from the same batch.
            if(newLegendFormat != null) {
                String rez = peer.setLegendFormat(newLegendFormat);
                if(rez != null) {
                    lastChartError = rez;
                    if(pkg.trace) {
                        pkg.getTracer().write(this, "eloq2swing", rez + "\n  Path: " + getPath());
                    }
                }
                newLegendFormat = null;
            }
            if(newPlotConfig != null) {
                // Plot config, both axis configs and annotations also receive chartType. Their
                // result depends on the type from the latest accepted newchart, or on
                // CHART_TYPE_NONE after a clear or an unknown type.
                String rez = peer.setPlotConfig(chartType, newPlotConfig);
                if(rez != null) {
                    lastChartError = rez;
                    if(pkg.trace) {
                        pkg.getTracer().write(this, "eloq2swing", rez + "\n  Path: " + getPath());
                    }
                }
                newPlotConfig = null;
            }
            if(newPlotFormat != null) {
                String rez = peer.setPlotFormat(newPlotFormat);
                if(rez != null) {
                    lastChartError = rez;
                    if(pkg.trace) {
                        pkg.getTracer().write(this, "eloq2swing", rez + "\n  Path: " + getPath());
                    }
                }
                newPlotFormat = null;
            }
            if(newPieFormat != null) {
                String rez = peer.setPieFormat(newPieFormat);
                if(rez != null) {
                    lastChartError = rez;
                    if(pkg.trace) {
                        pkg.getTracer().write(this, "eloq2swing", rez + "\n  Path: " + getPath());
                    }
                }
                newPieFormat = null;
            }
            // The tooltip date format is the one pending setting that is passed as a single
            // unsplit string.
            if(newToolTipDateFormat != null) {
                String rez = peer.setToolTipDateFormat(newToolTipDateFormat);
                if(rez != null) {
                    lastChartError = rez;
                    if(pkg.trace) {
                        pkg.getTracer().write(this, "eloq2swing", rez + "\n  Path: " + getPath());
                    }
                }
                newToolTipDateFormat = null;
            }
            // Each axis config is applied before the format of the same axis, x axis first, then y
            // axis.
            if(newXaxisConfig != null) {
                String rez = peer.setXaxisConfig(chartType, newXaxisConfig);
                if(rez != null) {
                    lastChartError = rez;
                    if(pkg.trace) {
                        pkg.getTracer().write(this, "eloq2swing", rez + "\n  Path: " + getPath());
                    }
                }
                newXaxisConfig = null;
            }
            if(newXaxisFormat != null) {
                String rez = peer.setXaxisFormat(newXaxisFormat);
                if(rez != null) {
                    lastChartError = rez;
                    if(pkg.trace) {
                        pkg.getTracer().write(this, "eloq2swing", rez + "\n  Path: " + getPath());
                    }
                }
                newXaxisFormat = null;
            }
            if(newYaxisConfig != null) {
                String rez = peer.setYaxisConfig(chartType, newYaxisConfig);
                if(rez != null) {
                    lastChartError = rez;
                    if(pkg.trace) {
                        pkg.getTracer().write(this, "eloq2swing", rez + "\n  Path: " + getPath());
                    }
                }
                newYaxisConfig = null;
            }
            if(newYaxisFormat != null) {
                String rez = peer.setYaxisFormat(newYaxisFormat);
                if(rez != null) {
                    lastChartError = rez;
                    if(pkg.trace) {
                        pkg.getTracer().write(this, "eloq2swing", rez + "\n  Path: " + getPath());
                    }
                }
                newYaxisFormat = null;
            }
            // Legends, annotations and subtitles are applied last, after all formats and axes,
            // each in the order its setter was called.
            if(newLegend != null && newLegend.size() > 0) {
                int count = newLegend.size();
                for(int i = 0; i < count; i++) {
                    String[] onLegend = (String[])newLegend.get(i);
                    String rez = peer.addLegend(onLegend);
                    if(rez != null) {
                        lastChartError = rez;
                        if(pkg.trace) {
                            pkg.getTracer().write(this, "eloq2swing", rez + "\n  Path: " + getPath());
                        }
                    }
                }
                newLegend.removeAllElements();
            }
            // Annotations carry chartType like the values, so annotations queued before a newchart
            // are still added using the type current at this point.
            if(newAnnotation != null && newAnnotation.size() > 0) {
                int count = newAnnotation.size();
                for(int i = 0; i < count; i++) {
                    String[] onAnnotation = (String[])newAnnotation.get(i);
                    String rez = peer.addAnnotation(chartType, onAnnotation);
                    if(rez != null) {
                        lastChartError = rez;
                        if(pkg.trace) {
                            pkg.getTracer().write(this, "eloq2swing", rez + "\n  Path: " + getPath());
                        }
                    }
                }
                newAnnotation.removeAllElements();
            }
            // Subtitles are added one per queued entry; the vector is emptied so the same
            // subtitles are not added again on the next pass.
            if(newSubTitle != null && newSubTitle.size() > 0) {
                int count = newSubTitle.size();
                for(int i = 0; i < count; i++) {
                    String[] onSubTitle = (String[])newSubTitle.get(i);
                    String rez = peer.addSubTitle(onSubTitle);
                    if(rez != null) {
                        lastChartError = rez;
                        if(pkg.trace) {
                            pkg.getTracer().write(this, "eloq2swing", rez + "\n  Path: " + getPath());
                        }
                    }
                }
                newSubTitle.removeAllElements();
            }
        }
        // Runs whether or not chart commands were applied, as long as isModified was set.
        super.eloq2swing();
    }

    //-----------------------------------------------------------------------------------------------------------------
    public void swing2eloq() {
        // No chart state is read back from the peer; only the superclass attributes are
        // synchronised.
        super.swing2eloq();
    }

    //-----------------------------------------------------------------------------------------------------------------
    public int setter(SetMessage message, String att, ControlsManager cman) {
        // A superclass result of 8 is the one case that passes the attribute on to
        // GetSet_PChartBox. Any other code, including 0, is returned unchanged, so superclass
        // attributes take precedence over chart attributes with the same name.
        int rez = super.setter(message, att, cman);
        if(rez != 8) {
            return rez;
        }
        return GetSet_PChartBox.setter(message, this, att, cman);
    }

    //-----------------------------------------------------------------------------------------------------------------
    public int getter(String att, GetResponseMessage message, ControlsManager cman) {
        // Same delegation as setter: only a superclass result of 8 lets GetSet_PChartBox answer.
        int rez = super.getter(att, message, cman);
        if(rez != 8) {
            return rez;
        }
        return GetSet_PChartBox.getter(att, this, message, cman);
    }

    //-----------------------------------------------------------------------------------------------------------------
    public Component getPeer() {
        // Hands out the scroll pane wrapping the chart panel rather than the panel itself, so
        // layout and sizing act on the wrapper; it is null after dispose.
        return sp;
    }

    //-----------------------------------------------------------------------------------------------------------------
    public String getClassName() {
        return CLASS_ATTR_NAME;
    }

    //-----------------------------------------------------------------------------------------------------------------
    public Object clone() {
        // The copy gets its own new chart panel from the constructor. Only attributes are copied,
        // not queued chart commands, chartType or the stored error.
        PChartBox clone = new PChartBox();
        cloneAttributes(clone);
        return clone;
    }


    //-----------------------------------------------------------------------------------------------------------------
    protected void cloneAttributes(PChartBox clone) {
        super.cloneAttributes(clone);
        // The separator is the only chart-specific attribute copied, so the clone splits later
        // commands the same way as this control.
        clone.setSep(getSep());
    }

    //-----------------------------------------------------------------------------------------------------------------
    public PChartBox() {
        // The panel is given this control as its owner. The inherited peer field keeps the panel
        // for the casts in eloq2swing, getValue and setChildrenFont, while sp is what getPeer
        // exposes.
        PJChartPanel peer = new PJChartPanel(this);
        this.peer = peer;
        sp = new EJScrollPane(peer);
    }

    //-----------------------------------------------------------------------------------------------------------------
    protected void finalize() throws Throwable {
        // Releases the same resources as an explicit dispose; once isDisposed is set, the guard in
        // dispose makes repeat calls return at once.
        dispose();
    }

    //-----------------------------------------------------------------------------------------------------------------
    public void dispose() {
        // Repeat calls return here, which matters because finalize also calls dispose.
        if(isDisposed) {
            return;
        }
        // The superclass is released first. After that the scroll pane, separator, every pending
        // buffer and the stored error are dropped, so getPeer returns null and sep is null from
        // here on.
        super.dispose();
        sp.removeAll();
        sp = null;
        sep = null;
        newChart = null;
        // Vectors are emptied and then dropped, unlike setClear, which empties them but keeps them
        // for reuse.
        if(newValue != null) {
            newValue.removeAllElements();
            newValue = null;
        }
        newChartFormat = null;
        newLegendFormat = null;
        newLegendConfig = null;
        newXaxisConfig = null;
        newXaxisFormat = null;
        newYaxisConfig = null;
        newYaxisFormat = null;
        newPlotConfig = null;
        newPlotFormat = null;
        newPieFormat = null;
        newToolTipDateFormat = null;
        if(newSeriesConfig != null) {
            newSeriesConfig.removeAllElements();
            newSeriesConfig = null;
        }
        if(newSeriesFormat != null) {
            newSeriesFormat.removeAllElements();
            newSeriesFormat = null;
        }
        if(newPieSeriesFormat != null) {
            newPieSeriesFormat.removeAllElements();
            newPieSeriesFormat = null;
        }
        if(newLegend != null) {
            newLegend.removeAllElements();
            newLegend = null;
        }
        if(newAnnotation != null) {
            newAnnotation.removeAllElements();
            newAnnotation = null;
        }
        if(newSubTitle != null) {
            newSubTitle.removeAllElements();
            newSubTitle = null;
        }
        lastChartError = null;
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Variables.

    EJScrollPane sp = null;

    /**
     * Chart type names as setNewchart matches them against the upper-cased first token, so "bar2d"
     * and "BAR2D" select the same type.
     */
    public static final String S_CHART_TYPE_LINENN = "LINENN";
    public static final String S_CHART_TYPE_LINEDN = "LINEDN";
    public static final String S_CHART_TYPE_AREANN = "AREANN";
    public static final String S_CHART_TYPE_AREADN = "AREADN";
    public static final String S_CHART_TYPE_BAR2D = "BAR2D";
    public static final String S_CHART_TYPE_BAR3D = "BAR3D";
    public static final String S_CHART_TYPE_PIE2D = "PIE2D";
    public static final String S_CHART_TYPE_PIE3D = "PIE3D";
    public static final String S_CHART_TYPE_GANTT = "GANTT";

    /**
     * Codes held in chartType and passed to the peer. CHART_TYPE_NONE means that no type was
     * accepted, or that setClear or an unknown type reset it.
     */
    public static final int CHART_TYPE_NONE = 0;
    public static final int CHART_TYPE_LINENN = 1;
    public static final int CHART_TYPE_LINEDN = 2;
    public static final int CHART_TYPE_AREANN = 3;
    public static final int CHART_TYPE_AREADN = 4;
    public static final int CHART_TYPE_BAR2D = 5;
    public static final int CHART_TYPE_BAR3D = 6;
    public static final int CHART_TYPE_PIE2D = 7;
    public static final int CHART_TYPE_PIE3D = 8;
    public static final int CHART_TYPE_GANTT = 9;

    //Attribute names.
    public static final String SEP_ATTR_NAME = "sep";
    public static final String NEWCHART_ATTR_NAME = "newchart";
    public static final String ADDVALUE_ATTR_NAME = "addvalue";
    public static final String VALUE_ATTR_NAME = "value";
    public static final String CHARTFORMAT_ATTR_NAME = "charformat";
    public static final String LEGENDCONFIG_ATTR_NAME = "legendconfig";
    public static final String LEGENDFORMAT_ATTR_NAME = "legendformat";
    public static final String XAXISCONFIG_ATTR_NAME = "xaxisconfig";
    public static final String XAXISFORMAT_ATTR_NAME = "xaxisformat";
    public static final String YAXISCONFIG_ATTR_NAME = "yaxisconfig";
    public static final String YAXISFORMAT_ATTR_NAME = "yaxisformat";
    public static final String PLOTCONFIG_ATTR_NAME = "plotconfig";
    public static final String PLOTFORMAT_ATTR_NAME = "plotformat";
    public static final String PIEFORMAT_ATTR_NAME = "pieformat";
    public static final String TOOLTIPDATEF_ATTR_NAME = "tooltipdatef";
    public static final String SERIESCONFIG_ATTR_NAME = "seriesconfig";
    public static final String SERIESFORMAT_ATTR_NAME = "seriesformat";
    public static final String PIESERIESFORMAT_ATTR_NAME = "pieseriesformat";
    public static final String ADDLEGEND_ATTR_NAME = "addlegend";
    public static final String ADDANNOTATION_ATTR_NAME = "addannotation";
    public static final String ADDSUBTITLE_ATTR_NAME = "addsubtitle";
    public static final String CLEAR_ATTR_NAME = "clear";
    public static final String LASTCHARTERROR_ATTR_NAME = "lastcharterror";

    /**
     * Separator for every split in the setters. It is read when a command arrives, so changing it
     * affects only commands set afterwards.
     */
    protected String sep = "#";

    /**
     * Starts true, so every chart operation reports "Chart.jar not found!" until
     * setConstructorError(false) is called.
     */
    private boolean isConstructorError = true;
    /**
     * Set by setNewchart, reset by setClear, and read by eloq2swing and getValue. eloq2swing reads
     * it when it applies the queue, so a value queued before a later newchart in the same batch is
     * applied with the later type.
     */
    private int chartType = CHART_TYPE_NONE;
    /**
     * Set by setClear(1) and consumed by the next eloq2swing.
     */
    private boolean clear = false;
    /**
     * Pending single-valued commands, each the split of its latest call and null when nothing is
     * pending.
     */
    private String[] newChart = null;
    /**
     * Pending multi-entry commands: vectors created on first use, emptied after each apply and
     * kept for reuse.
     */
    private Vector<String[]> newValue = null;
    private String[] newChartFormat = null;
    private String[] newLegendConfig = null;
    private String[] newLegendFormat = null;
    private String[] newXaxisConfig = null;
    private String[] newXaxisFormat = null;
    private String[] newYaxisConfig = null;
    private String[] newYaxisFormat = null;
    private String[] newPlotConfig = null;
    private String[] newPlotFormat = null;
    private String[] newPieFormat = null;
    private String newToolTipDateFormat = null;
    private Vector<String[]> newSeriesConfig = null;
    private Vector<String[]> newSeriesFormat = null;
    private Vector<String[]> newPieSeriesFormat = null;
    private Vector<String[]> newLegend = null;
    private Vector<String[]> newAnnotation = null;
    private Vector<String[]> newSubTitle = null;
    /**
     * Holds only the most recent error from a setter or from the peer; getLastcharterror returns
     * it once and clears it.
     */
    private String lastChartError = null;

    //-----------------------------------------------------------------------------------------------------------------
    // Attributes.

    public void setConstructorError(boolean rez) {
        // Gates every chart operation in this class. Nothing in the class sets it, so its value
        // comes from the caller.
        isConstructorError = rez;
    }

    //-----------------------------------------------------------------------------------------------------------------
    public void setSep(String sep) {
        // An empty separator is ignored and the current one stays; setSep("") after setSep(";")
        // keeps ";".
        if(sep.length() == 0) {
            return;
        }
        this.sep = sep;
    }

    //-----------------------------------------------------------------------------------------------------------------
    public String getSep() {
        return sep;
    }

    //-----------------------------------------------------------------------------------------------------------------
    public int setNewchart(String newChart) {
        // Splits the command on sep; the first token picks the chart type and the whole array is
        // kept for the peer. Example: "pie3d#Sales" with sep "#" gives {"pie3d","Sales"}, and the
        // upper-cased "PIE3D" sets chartType to 8 and marks the control modified.
        if(!isConstructorError) {
            boolean isSupported = false;
            this.newChart = PString.split(newChart, sep);
            switch(this.newChart[0].toUpperCase()) {
                case S_CHART_TYPE_LINENN:
                    chartType = CHART_TYPE_LINENN;
                    isModified = true;
                    isSupported = true;
                    break;
                case S_CHART_TYPE_LINEDN:
                    chartType = CHART_TYPE_LINEDN;
                    isModified = true;
                    isSupported = true;
                    break;
                case S_CHART_TYPE_AREANN:
                    chartType = CHART_TYPE_AREANN;
                    isModified = true;
                    isSupported = true;
                    break;
                case S_CHART_TYPE_AREADN:
                    chartType = CHART_TYPE_AREADN;
                    isModified = true;
                    isSupported = true;
                    break;
                case S_CHART_TYPE_BAR2D:
                    chartType = CHART_TYPE_BAR2D;
                    isModified = true;
                    isSupported = true;
                    break;
                case S_CHART_TYPE_BAR3D:
                    chartType = CHART_TYPE_BAR3D;
                    isModified = true;
                    isSupported = true;
                    break;
                case S_CHART_TYPE_PIE2D:
                    chartType = CHART_TYPE_PIE2D;
                    isModified = true;
                    isSupported = true;
                    break;
                case S_CHART_TYPE_PIE3D:
                    chartType = CHART_TYPE_PIE3D;
                    isModified = true;
                    isSupported = true;
                    break;
                case S_CHART_TYPE_GANTT:
                    chartType = CHART_TYPE_GANTT;
                    isModified = true;
                    isSupported = true;
                    break;
                default:
                    // An unknown name drops the split command and resets chartType to NONE. A
                    // newchart queued earlier in the same batch is lost too, and isModified is
                    // left as it was.
                    chartType = CHART_TYPE_NONE;
                    this.newChart = null;
                    break;
            }
            if(!isSupported) {
                lastChartError = "Wrong chart type!";
                if(pkg.trace) {
                    // The parsed chart was discarded above, so the type is taken from the argument again.
                    pkg.getTracer().write(this, "setNewchart", "Wrong chart type: " + PString.split(newChart, sep)[0] + "!\n  Path: " + getPath());
                }
                // 11 is returned both for an unknown type and when the chart library is missing; 0
                // means the command was queued.
                return 11;
            }
        } else {
            lastChartError = "Chart.jar not found!";
            if(pkg.trace) {
                pkg.getTracer().write(this, "setNewchart", "Chart.jar not found!\n  Path: " + getPath());
            }
            return 11;
        }
        return 0;
    }

    //-----------------------------------------------------------------------------------------------------------------
    public int setAddvalue(String value) {
        if(!isConstructorError) {
            // The vector is created on first use and reused after eloq2swing empties it. Each call
            // queues one row, so three calls before a refresh send three rows.
            if(newValue == null) {
                newValue = new Vector<String[]>();
            }
            newValue.addElement(PString.split(value, sep));
            isModified = true;
        } else {
            lastChartError = "Chart.jar not found!";
            if(pkg.trace) {
                pkg.getTracer().write(this, "setAddvalue", "Chart.jar not found!\n  Path: " + getPath());
            }
            return 11;
        }
        return 0;
    }

    //-----------------------------------------------------------------------------------------------------------------
    public String getValue(String[] num) {
        String rez = null;
        if(!isConstructorError) {
            // Reads straight from the peer, so rows still queued in newValue are not visible until
            // eloq2swing has run. When the library is missing it returns null and the reason is
            // left in lastChartError.
            rez = ((PJChartPanel)(peer)).getValue(chartType, num);
        } else {
            lastChartError = "Chart.jar not found!";
            if(pkg.trace) {
                pkg.getTracer().write(this, "getValue", "Chart.jar not found!\n  Path: " + getPath());
            }
        }
        return rez;
    }

    //-----------------------------------------------------------------------------------------------------------------
    public void setChartformat(String cf) {
        if(!isConstructorError) {
            // Replaces any pending chart format, so only the last call before eloq2swing reaches
            // the peer. There is no return code; a failure shows only through lastChartError.
            newChartFormat = PString.split(cf, sep);
            isModified = true;
        } else {
            lastChartError = "Chart.jar not found!";
            if(pkg.trace) {
                pkg.getTracer().write(this, "setChartformat", "Chart.jar not found!\n  Path: " + getPath());
            }
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    public void setLegendconfig(String legendConfig) {
        // Replaces any pending legend config; when the library is missing, only a trace line is
        // written.
        if(!isConstructorError) {
            newLegendConfig = PString.split(legendConfig, sep);
            isModified = true;
        } else if(pkg.trace) {
            pkg.getTracer().write(this, "setLegendconfig", "Chart.jar not found!\n  Path: " + getPath());
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    public void setLegendformat(String legendFormat) {
        if(!isConstructorError) {
            newLegendFormat = PString.split(legendFormat, sep);
            isModified = true;
        } else if(pkg.trace) {
            pkg.getTracer().write(this, "setLegendformat", "Chart.jar not found!\n  Path: " + getPath());
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    public void setXaxisconfig(String xaxisConfig) {
        if(!isConstructorError) {
            // Replaces any pending x-axis config; like the other axis and plot setters, it keeps
            // only the last call before a refresh.
            newXaxisConfig = PString.split(xaxisConfig, sep);
            isModified = true;
        } else {
            lastChartError = "Chart.jar not found!";
            if(pkg.trace) {
                pkg.getTracer().write(this, "setXaxisconfig", "Chart.jar not found!\n  Path: " + getPath());
            }
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    public void setXaxisformat(String xaxisFormat) {
        if(!isConstructorError) {
            newXaxisFormat = PString.split(xaxisFormat, sep);
            isModified = true;
        } else {
            lastChartError = "Chart.jar not found!";
            if(pkg.trace) {
                pkg.getTracer().write(this, "setXaxisformat", "Chart.jar not found!\n  Path: " + getPath());
            }
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    public void setYaxisconfig(String yaxisConfig) {
        if(!isConstructorError) {
            newYaxisConfig = PString.split(yaxisConfig, sep);
            isModified = true;
        } else {
            lastChartError = "Chart.jar not found!";
            if(pkg.trace) {
                pkg.getTracer().write(this, "setYaxisconfig", "Chart.jar not found!\n  Path: " + getPath());
            }
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    public void setYaxisformat(String yaxisFormat) {
        if(!isConstructorError) {
            newYaxisFormat = PString.split(yaxisFormat, sep);
            isModified = true;
        } else {
            lastChartError = "Chart.jar not found!";
            if(pkg.trace) {
                pkg.getTracer().write(this, "setYaxisformat", "Chart.jar not found!\n  Path: " + getPath());
            }
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    public void setPlotconfig(String plotConfig) {
        if(!isConstructorError) {
            newPlotConfig = PString.split(plotConfig, sep);
            isModified = true;
        } else {
            lastChartError = "Chart.jar not found!";
            if(pkg.trace) {
                pkg.getTracer().write(this, "setPlotconfig", "Chart.jar not found!\n  Path: " + getPath());
            }
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    public void setPlotformat(String plotFormat) {
        if(!isConstructorError) {
            newPlotFormat = PString.split(plotFormat, sep);
            isModified = true;
        } else {
            lastChartError = "Chart.jar not found!";
            if(pkg.trace) {
                pkg.getTracer().write(this, "setPlotformat", "Chart.jar not found!\n  Path: " + getPath());
            }
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    public void setPieformat(String pieFormat) {
        if(!isConstructorError) {
            newPieFormat = PString.split(pieFormat, sep);
            isModified = true;
        } else {
            lastChartError = "Chart.jar not found!";
            if(pkg.trace) {
                pkg.getTracer().write(this, "setPieformat", "Chart.jar not found!\n  Path: " + getPath());
            }
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    public void setTooltipdatef(String toolTipDateFormat) {
        if(!isConstructorError) {
            // Stored unsplit, so the separator has no effect here and the date format may contain
            // the separator character.
            this.newToolTipDateFormat = toolTipDateFormat;
            isModified = true;
        } else {
            lastChartError = "Chart.jar not found!";
            if(pkg.trace) {
                pkg.getTracer().write(this, "setTooltipdatef", "Chart.jar not found!\n  Path: " + getPath());
            }
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    public void setSeriesconfig(String seriesConfig) {
        if(!isConstructorError) {
            // Accumulates instead of replacing: each call adds one series entry, and entries are
            // applied in call order.
            if(newSeriesConfig == null) {
                newSeriesConfig = new Vector<String[]>();
            }
            newSeriesConfig.addElement(PString.split(seriesConfig, sep));
            isModified = true;
        } else {
            lastChartError = "Chart.jar not found!";
            if(pkg.trace) {
                pkg.getTracer().write(this, "setSeriesconfig", "Chart.jar not found!\n  Path: " + getPath());
            }
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    public void setSeriesformat(String seriesFormat) {
        if(!isConstructorError) {
            if(newSeriesFormat == null) {
                newSeriesFormat = new Vector<String[]>();
            }
            newSeriesFormat.addElement(PString.split(seriesFormat, sep));
            isModified = true;
        } else {
            lastChartError = "Chart.jar not found!";
            if(pkg.trace) {
                pkg.getTracer().write(this, "setSeriesformat", "Chart.jar not found!\n  Path: " + getPath());
            }
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    public void setPieseriesformat(String pieSeriesFormat) {
        if(!isConstructorError) {
            if(newPieSeriesFormat == null) {
                newPieSeriesFormat = new Vector<String[]>();
            }
            newPieSeriesFormat.addElement(PString.split(pieSeriesFormat, sep));
            isModified = true;
        } else {
            lastChartError = "Chart.jar not found!";
            if(pkg.trace) {
                pkg.getTracer().write(this, "setPieseriesformat", "Chart.jar not found!\n  Path: " + getPath());
            }
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    public void setAddlegend(String addLegend) {
        if(!isConstructorError) {
            if(newLegend == null) {
                newLegend = new Vector<String[]>();
            }
            newLegend.addElement(PString.split(addLegend, sep));
            isModified = true;
        } else {
            lastChartError = "Chart.jar not found!";
            if(pkg.trace) {
                pkg.getTracer().write(this, "setAddlegend", "Chart.jar not found!\n  Path: " + getPath());
            }
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    public void setAddannotation(String addAnnotation) {
        if(!isConstructorError) {
            if(newAnnotation == null) {
                newAnnotation = new Vector<String[]>();
            }
            newAnnotation.addElement(PString.split(addAnnotation, sep));
            isModified = true;
        } else {
            lastChartError = "Chart.jar not found!";
            if(pkg.trace) {
                pkg.getTracer().write(this, "setAddannotation", "Chart.jar not found!\n  Path: " + getPath());
            }
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    public void setAddsubtitle(String addSubtitle) {
        if(!isConstructorError) {
            if(newSubTitle == null) {
                newSubTitle = new Vector<String[]>();
            }
            newSubTitle.addElement(PString.split(addSubtitle, sep));
            isModified = true;
        } else {
            lastChartError = "Chart.jar not found!";
            if(pkg.trace) {
                pkg.getTracer().write(this, "setAddsubtitle", "Chart.jar not found!\n  Path: " + getPath());
            }
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    public void setClear(int clear) {
        if(!isConstructorError) {
            // Only 1 requests a clear. Any other value sets the flag false, which cancels a clear
            // queued earlier in the same batch but leaves pending commands untouched.
            this.clear = clear == 1;
            if(this.clear) {
                // Pending commands are discarded because the peer will be cleared anyway, and the
                // vectors are emptied but kept. Commands queued after this call survive and are
                // applied after the clear.
                newChart = null;
                if(newValue != null) {
                    newValue.removeAllElements();
                }
                newChartFormat = null;
                newLegendFormat = null;
                newLegendConfig = null;
                newXaxisConfig = null;
                newXaxisFormat = null;
                newYaxisConfig = null;
                newYaxisFormat = null;
                newPlotConfig = null;
                newPlotFormat = null;
                newPieFormat = null;
                newToolTipDateFormat = null;
                if(newPieSeriesFormat != null) {
                    newPieSeriesFormat.removeAllElements();
                }
                if(newSeriesConfig != null) {
                    newSeriesConfig.removeAllElements();
                }
                if(newSeriesFormat != null) {
                    newSeriesFormat.removeAllElements();
                }
                if(newLegend != null) {
                    newLegend.removeAllElements();
                }
                if(newAnnotation != null) {
                    newAnnotation.removeAllElements();
                }
                if(newSubTitle != null) {
                    newSubTitle.removeAllElements();
                }
                // chartType goes back to NONE, so values added after a clear without a new
                // newchart are applied with no chart type.
                chartType = CHART_TYPE_NONE;
                // Ensures the clear reaches the peer even when nothing else is queued.
                isModified = true;
            }
        } else {
            lastChartError = "Chart.jar not found!";
            if(pkg.trace) {
                pkg.getTracer().write(this, "setClear", "Chart.jar not found!\n  Path: " + getPath());
            }
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    public String getLastcharterror() {
        String rez;
        // Reading consumes the message: a second call with no new error returns "".
        if(!isConstructorError) {
            if(lastChartError != null) {
                rez = lastChartError;
                lastChartError = null;
            } else {
                rez = "";
            }
        } else {
            // When the library is missing the fixed message is returned on every call, and any
            // stored error stays in place.
            rez = "Chart.jar not found!";
            if(pkg.trace) {
                pkg.getTracer().write(this, "getLastcharterror", "Chart.jar not found!\n  Path: " + getPath());
            }
        }
        return rez;
    }

    //-----------------------------------------------------------------------------------------------------------------
    protected void setChildrenFont() {
        // Passes only the size of the inherited font to the peer; skipped when the library is
        // missing.
        if(!isConstructorError) {
            ((PJChartPanel)(peer)).setChildrenFont(font.getSize());
        }
    }
}
