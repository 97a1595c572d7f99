package perform.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartTheme;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.StandardChartTheme;
import org.jfree.chart.annotations.CategoryTextAnnotation;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.DateTickUnitType;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.labels.IntervalCategoryToolTipGenerator;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.labels.StandardPieToolTipGenerator;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.GanttRenderer;
import org.jfree.chart.renderer.category.StackedBarRenderer;
import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.title.Title;
import org.jfree.chart.util.Args;
import org.jfree.data.UnknownKeyException;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.category.IntervalCategoryDataset;
import org.jfree.data.gantt.Task;
import org.jfree.data.gantt.TaskSeries;
import org.jfree.data.gantt.TaskSeriesCollection;
import org.jfree.data.general.AbstractDataset;
import org.jfree.data.general.DatasetUtils;
import org.jfree.data.general.DefaultKeyedValues2DDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.data.time.FixedMillisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

import perform.PString;

/**
 * Wraps a JFreeChart chart in a Swing ChartPanel and builds one of nine chart kinds: 1 line, 2
 * date line, 3 area, 4 date area, 5 bar, 6 stacked bar, 7 pie, 8 pie 3D, 9 Gantt. Every dataset
 * cast in this class depends on chartType matching the class of the current dataset and plot, so
 * both must only change together in initFreeChart.
 */
public class PFreeChartAdapter
{
	private ChartTheme currentTheme = new StandardChartTheme("JFree");
	protected ChartPanel	 	chartPanel 			= null;
	private JFreeChart 			chart 				= null;
	private AbstractDataset 	dataset 			= null;
	private NumberFormat 		defaultNumberFormat = null;
	protected SimpleDateFormat 	toolTipDateFormat 	= null;
	/**
	 * Zero means no chart has been built yet. Every switch on chartType then takes its default
	 * branch or does nothing.
	 */
	private int 				chartType 			= 0;
	private boolean 			isLineChart 		= false;
	private boolean 			isPieChart 			= false;
	private boolean 			isAreaChart 		= false;


	/**
	 * The panel exists from construction on and is reused for every chart. Only the chart and
	 * dataset inside it are replaced.
	 */
	public PFreeChartAdapter() throws java.lang.Throwable
	{
		super();

		// Create chart panel and remove default menu items
		chartPanel = new ChartPanel(null);
		JPopupMenu 	menu = chartPanel.getPopupMenu();
		int 		size = menu.getComponentCount();

		// If the last popup entry is a submenu, the last two components are removed. This assumes
		// the popup holds at least two components whenever the last one is a JMenu.
		if (menu.getComponent(size - 1) instanceof JMenu)
		{
			menu.remove(size - 1);
			menu.remove(size - 2);
		}

		// Create number format and set its default fraction digits
		defaultNumberFormat = NumberFormat.getNumberInstance();
		defaultNumberFormat.setMaximumFractionDigits(2);
		defaultNumberFormat.setMinimumFractionDigits(2);
	}


	/**
	 * This method initializes the chart. Should be initial called for a new chart.
	 * @param chartType Chart Type
	 * @throws java.lang.Throwable Exception
	 */
	public void initFreeChart(int chartType) throws java.lang.Throwable
	{
		initFreeChart(chartType, "", "", "", true);
	}


	/**
	 * This method initializes the chart. Should be initial called for a new chart.
	 * @param chartType Chart type (1=Line, 2=Date line, 3=Area, 4=Date area, 5=Bar, 6=Stacked bar,
	 *                  7=Pie, 8=Pie 3D, 9=Gantt)
	 * @param chartTitle Chart title, if not needed, use an empty string
	 * @param domainAxisLabel Chart x label, if not needed, use an empty string
	 * @param rangeAxisLabel Chart y label, if not needed, use an empty string
	 * @param vertical True for vertical else is horizontal
	 * @throws Throwable
	 */
	public void initFreeChart(int 		chartType,
							  String	chartTitle,
							  String	domainAxisLabel,
							  String	rangeAxisLabel,
							  boolean 	vertical
							 ) throws java.lang.Throwable
	{
		// Remove the old values
		clearFreeChart();

		// Each case creates a dataset of a matching class and a chart bound to it. The three flags
		// are only a shortcut for the later format setters, which test them instead of chartType.
		switch (chartType)
		{
			case 1 :
			case 3 :
				dataset = new XYSeriesCollection();
				chart = createNumericChart(chartType, chartTitle, domainAxisLabel, rangeAxisLabel, (XYSeriesCollection) dataset, vertical);
				isPieChart 	= false;
				isLineChart = (chartType == 1) ? true : false;
				isAreaChart = !isLineChart;
				break;

			case 2 :
			case 4 :
				dataset = new TimeSeriesCollection();
				chart = createDateChart(chartType, chartTitle, domainAxisLabel, rangeAxisLabel, (TimeSeriesCollection) dataset, vertical);
				isPieChart 	= false;
				isLineChart = (chartType == 2) ? true : false;
				isAreaChart = !isLineChart;
				break;

			case 5 :
			case 6 :
				isPieChart = isAreaChart = isLineChart = false;
				dataset = new DefaultKeyedValues2DDataset();
				// DefaultKeyedValues2DDataset is a DefaultCategoryDataset, so the category casts
				// used later for types 5 and 6 succeed on it.
				chart = createBarChart(chartType, chartTitle, domainAxisLabel, rangeAxisLabel, (DefaultCategoryDataset) dataset, vertical);
				break;

			case 7 :
			case 8 :
				isAreaChart = isLineChart = false;
				isPieChart = true;
				dataset = new DefaultPieDataset();
				chart = createPieChart(chartType, chartTitle, (DefaultPieDataset) dataset);
				break;

			case 9 :
				isPieChart = isAreaChart = isLineChart = false;
				dataset = new TaskSeriesCollection();
				chart = createGanttChart(chartTitle, domainAxisLabel, rangeAxisLabel, (TaskSeriesCollection) dataset, vertical);
				break;

			// For an unknown type the old chart has already been cleared, and chartType keeps its
			// previous value. No new chart is set on the panel.
			default :
				isPieChart = isAreaChart = isLineChart = false;
				return;
		}

		// Set chart type AFTER the switch above
		this.chartType = chartType;

		// The title is set again here even though the factory methods already receive it.
		chart.getTitle().setText(chartTitle);
		chartPanel.setChart(chart);

		// Lock zoom in both X and Y direction
		chartPanel.setDomainZoomable(false);
		chartPanel.setRangeZoomable(false);
	}


	/**
	 * This method clears the chart. Should be called in all cases.
	 */
	public void clearFreeChart()
	{
		try
		{
			// Remove all values from the current dataset
			if (dataset != null)
			{
				// The casts rely on chartType still describing the dataset being cleared.
				switch (chartType)
				{
					case 1 :
					case 3 :
						((XYSeriesCollection) dataset).removeAllSeries();
						break;

					case 2 :
					case 4 :
						((TimeSeriesCollection) dataset).removeAllSeries();
						break;

					case 5 :
					case 6 :
						((DefaultCategoryDataset) dataset).clear();
						break;

					case 7 :
					case 8 :
						((DefaultPieDataset) dataset).clear();
						break;

					case 9 :
						((TaskSeriesCollection) dataset).removeAll();
						break;
				}

				dataset = null;
			}

			// Remove the current chart
			if (chart != null)
			{
				// Remove subtitles if any
				chart.clearSubtitles();

				// Pie charts have no annotations to clear, so types 7 and 8 only drop their
				// subtitles.
				switch (chartType)
				{
					case 1 :
					case 2 :
					case 3 :
					case 4 :
						((XYPlot) chart.getPlot()).clearAnnotations();
						break;

					case 5 :
					case 6 :
					case 9 :
						chart.getCategoryPlot().clearAnnotations();
						break;
				}

				chart = null;
			}

			// Remove date format
			toolTipDateFormat = null;

			chartPanel.setChart(null);
		}
		catch (Throwable ignored)
		{
		}
	}


	/**
	 * Get Java Swing Chart Panel
	 * @return chartPanel
	 */
	public javax.swing.JPanel getChartPanel()
	{
		return chartPanel;
	}


	/**
	 * This method adds a numeric value to the current chart. If seriesKey and/or
	 * value not exist, it will be created
	 * @param seriesKey Key for series to add
	 * @param x X value to add
	 * @param y Y value to add
	 * @throws java.lang.Throwable Exception
	 */
	public void addNumericValue(String seriesKey, double x, double y) throws java.lang.Throwable
	{
		try
		{
			((XYSeriesCollection) dataset).getSeries(seriesKey).add(x, y);
		}
		catch (UnknownKeyException ue)
		{
			// New seriesKey cannot be created this way
			XYSeries series = new XYSeries(seriesKey);
			((XYSeriesCollection) dataset).addSeries(series);
			series.add(x, y);
		}
	}


	/**
	 * This method adds a datevalue to the current chart. If seriesKey and/or
	 * value not exist, it will be created
	 * @param seriesKey Key for series to add
	 * @param x X value to add
	 * @param y Y value to add
	 * @throws java.lang.Throwable Exception
	 */
	public void addDateValue(String seriesKey, Date x, double y) throws java.lang.Throwable
	{
		try
		{
			((TimeSeriesCollection) dataset).getSeries(seriesKey).add(new FixedMillisecond(x), y);
		}
		catch (UnknownKeyException ue)
		{
			addNewDateValue(seriesKey, x, y);
		}

		// Unknown series key may also show up as a null series
		catch (NullPointerException ne)
		{
			addNewDateValue(seriesKey, x, y);
		}
	}


	// Private method, adds a new date series with its first value
	private void addNewDateValue(String seriesKey, Date x, double y) throws java.lang.Throwable
	{
		// The series is added to the collection before its first value, so listeners of the
		// collection also see that value arrive.
		TimeSeries series = new TimeSeries(seriesKey);
		((TimeSeriesCollection) dataset).addSeries(series);
		series.add(new FixedMillisecond(x), y);
	}


	/**
	 * This method adds a bar value to the current chart. If rowKey and/or columnKey
	 * not exist, it will be created
	 * @param rowKey Key for row
	 * @param columnKey Key for column value
	 * @param value Value to add(set)
	 * @throws java.lang.Throwable Exception
	 */
	public void addBarValue(String rowKey, String columnKey, double value) throws java.lang.Throwable
	{
		((DefaultCategoryDataset) dataset).addValue(value, rowKey, columnKey);
	}


	/**
	 * This method adds a pie value to the current chart. If seriesKey not exist, it will be created
	 * @param seriesKey Key for the series to add
	 * @param value Value to add(set)
	 * @throws java.lang.Throwable Exception
	 */
	public void addPieValue(String seriesKey, double value) throws java.lang.Throwable
	{
		((DefaultPieDataset) dataset).setValue(seriesKey, value);
	}


	/**
	 * This method adds a task value to the current chart. If seriesKey and/or
	 * value not exist, it will be created
	 * @param seriesKey Key for series to add
	 * @param columnKey Key for column value
	 * @param subColumnKey Key for column sub value
	 * @param startDate Start date value to add
	 * @param endDate End date value to add
	 * @throws java.lang.Throwable Exception
	 */
	public void addTaskValue(String seriesKey, String columnKey, String subColumnKey, Date startDate, Date endDate) throws java.lang.Throwable
	{
		// series stays null when the series lookup itself failed. addNewTaskValue uses that to
		// choose between reusing a series and creating one.
		TaskSeries series = null;

		try
		{
			// For an unknown series this returns null, and the NullPointerException on the next
			// call leads to a new series. For a known series with an unknown column, series.get
			// returns null, and the catch adds a new task to the existing series.
			series = ((TaskSeriesCollection) dataset).getSeries(seriesKey);

			// Without a sub column key, the value is added as a top level task. Adding a task with
			// an existing description to a series is left to TaskSeries.
			if (subColumnKey == null)
			{
				series.add(new Task(columnKey, startDate, endDate));
			}
			else
			{
				series.get(columnKey).addSubtask(new Task(subColumnKey, startDate, endDate));
			}
		}
		catch (UnknownKeyException ue)
		{
			addNewTaskValue(seriesKey, columnKey, subColumnKey, startDate, endDate, series);
		}

		// Unknown series or column key may also show up as null
		catch (NullPointerException ne)
		{
			addNewTaskValue(seriesKey, columnKey, subColumnKey, startDate, endDate, series);
		}
	}


	// Private method, adds a new task (and sub task) to an existing or a new series
	private void addNewTaskValue(String seriesKey, String columnKey, String subColumnKey, Date startDate, Date endDate, TaskSeries series) throws java.lang.Throwable
	{
		TaskSeries taskSeries;

		if (series != null)
			taskSeries = series;
		else
			taskSeries = new TaskSeries(seriesKey);

		// A new parent task takes the same start and end dates as its first subtask. Later
		// subtasks added through addTaskValue do not widen the parent.
		Task task = new Task(columnKey, startDate, endDate);

		if (subColumnKey != null)
			task.addSubtask(new Task(subColumnKey, startDate, endDate));

		taskSeries.add(task);

		// The collection only receives the series when it was newly created here. A series that
		// was found already belongs to it.
		if (series == null)
			((TaskSeriesCollection) dataset).add(taskSeries);
    }


	/**
	 * This method return a numeric value in the current chart
	 * @param obj
	 * @param x
	 * @return value
	 * @throws java.lang.Throwable Exception
	 */
	public String getNumericValue(Object obj, double x) throws java.lang.Throwable
	{
		int series 	= getSeriesIndex(obj);
		// findYValue looks for the y value at x in the series, interpolating between items. The
		// result is formatted with two decimals and an English locale, so 2.5 gives a dot as the
		// separator no matter what the default locale is.
		return PString.formatDouble(DatasetUtils.findYValue((XYSeriesCollection) dataset, series, x), 2, Locale.ENGLISH);
	}


	/**
	 * This method return a date value in the current chart
	 * @param obj
	 * @param x
	 * @return value
	 * @throws java.lang.Throwable Exception
	 */
	public String getDateValue(Object obj, double x) throws java.lang.Throwable
	{
		int series 	= getSeriesIndex(obj);
		// For the date charts, x is in milliseconds since the epoch, the same unit
		// FixedMillisecond uses.
		return PString.formatDouble(DatasetUtils.findYValue((TimeSeriesCollection) dataset, series, x), 2, Locale.ENGLISH);
	}


	/**
	 * This method return a bar value in the current chart
	 * @param rowObj
	 * @param colObj
	 * @return value
	 * @throws java.lang.Throwable Exception
	 */
	public String getBarValue(Object rowObj, Object colObj) throws java.lang.Throwable
	{
		// Both keys may be given as a String key or as an Integer index.
		int row 	= getSeriesIndex(rowObj);
		int col 	= getColumnIndex(colObj);


		return PString.formatDouble(((DefaultCategoryDataset) dataset).getValue(row, col).doubleValue(), 2, Locale.ENGLISH);
	}


	/**
	 * This method return a pie value in the current chart
	 * @param rowObj
	 * @return value
	 * @throws java.lang.Throwable Exception
	 */
	public String getPieValue(Object rowObj) throws java.lang.Throwable
	{
		String seriesKey	= getSeriesStringIndex(rowObj);
		return PString.formatDouble(((DefaultPieDataset) dataset).getValue(seriesKey).doubleValue(), 2, Locale.ENGLISH);
	}


	/**
	 * This method return a task value in the current chart
	 * @param seriesObj
	 * @param columnObj
	 * @param subColumnObj
	 * @return value
	 * @throws java.lang.Throwable Exception
	 */
	public String getTaskValue(Object seriesObj, Object columnObj, Object subColumnObj) throws java.lang.Throwable
	{
		int series = getSeriesIndex(seriesObj);
		int column = getColumnIndex(columnObj);

		Number start = null;
		Number end = null;

		// Without a sub column, the whole task is read. With one, only the matching subtask is
		// read.
		if (subColumnObj == null)
		{
			start = ((TaskSeriesCollection) dataset).getStartValue(series, column);
			end = ((TaskSeriesCollection) dataset).getEndValue(series, column);
		}
		else
		{
			int subColumn = getSubColumnIndex(seriesObj, columnObj, subColumnObj);
			start = ((TaskSeriesCollection) dataset).getStartValue(series, column, subColumn);
			end = ((TaskSeriesCollection) dataset).getEndValue(series, column, subColumn);
		}

		// Gantt start and end values are epoch milliseconds. Both are turned into text and joined
		// as "start - end".
		return PString.getDateTime(start.longValue()) + " - " + PString.getDateTime(end.longValue());
	}


	/**
	 * This method initializes chart. Should be initial called after the chart has been created.
	 * @param newTitle Chart title
	 * @param newTitleFont Chart title Font
	 * @param newTitleColor Chart title Label Color
	 * @param newBackgroundColor Chart background Color
	 * @throws java.lang.Throwable Exception
	 */
	public void setChartFormat(String newTitle, Font newTitleFont, Color newTitleColor, Color newBackgroundColor) throws java.lang.Throwable
	{
		// A null argument leaves that property unchanged. This method expects a chart to exist.
		if (newTitle != null)
		{
			chart.getTitle().setText(newTitle);
		}

		if (newTitleFont != null)
			chart.getTitle().setFont(newTitleFont);

		if (newTitleColor != null)
			chart.getTitle().setPaint(newTitleColor);

		if (newBackgroundColor != null)
			chart.setBackgroundPaint(newBackgroundColor);
	}


	/**
	 * This method return chart font
	 * @return Font
	 */
	public Font getChartFont()
	{
		if (chart != null)
		{
			try
			{
				return chart.getTitle().getFont();
			}
			catch (Throwable ignored)
			{
			}
		}

		return null;
	}


	/**
	 * This method activate or deactivate legend for the chart
	 * @param newVisible Visible ?
	 * @throws java.lang.Throwable Exception
	 */
	public void setLegendConfig(Boolean newVisible) throws java.lang.Throwable
	{
		if (newVisible != null)
		{
			boolean visible = newVisible.booleanValue();

			// Must go through all chart subtitles to find the legend
			int count = chart.getSubtitleCount();

			for (int i = 0; i < count; i++)
			{
				Title sub = chart.getSubtitle(i);

				if (sub instanceof LegendTitle)
				{
					sub.setVisible(visible);
				}
			}
		}
	}


	/**
	 * This method initially sets legend format. Should be called after the legend
	 * has been created.
	 * @param newFont Item Font for legend
	 * @param newColor Item Paint color for legend
	 * @throws java.lang.Throwable Exception
	 */
	public void setLegendFormat(Font newFont, Color newColor) throws java.lang.Throwable
	{
		// A null font or color leaves the current legend setting unchanged.
		LegendTitle legend = chart.getLegend();

		if (newFont != null)
			legend.setItemFont(newFont);

		if (newColor != null)
			legend.setItemPaint(newColor);
	}


	/**
	 * This method return legend font
	 * @return Font
	 */
	public Font getLegendFont()
	{
		if (chart != null)
		{
			try
			{
				return chart.getLegend().getItemFont();
			}
			catch (Throwable ignored)
			{
			}
		}

		return null;
	}


	/**
	 * This method sets X axis config parameters
	 * @param fromValue From value
	 * @param toValue To value
	 * @param tickUnit Units to use between ticks
	 * @param newDecDigits Decimal digits to display
	 * @throws java.lang.Throwable Exception
	 */
	public void setXaxisConfig(Object fromValue, Object toValue, Object tickUnit, Integer newDecDigits) throws java.lang.Throwable
	{
		// Only the numeric and date XY charts have a configurable domain axis. Category and pie
		// charts ignore these values.
		switch (chartType)
		{
			case 1 :
			case 3 :
			{
				NumberAxis domainAxis = (NumberAxis) ((XYPlot) chart.getPlot()).getDomainAxis();

				// Range and tick unit must be Double objects, because an Integer here fails the
				// cast. Both range bounds have to be present, or the range stays unchanged.
				if (fromValue != null && toValue != null)
					domainAxis.setRange((Double) fromValue, (Double) toValue);

				if (tickUnit != null)
					domainAxis.setTickUnit(new NumberTickUnit((Double) tickUnit));

				// The digit count is used for both minimum and maximum. A value of 0 shows 3.0 as
				// "3".
				if (newDecDigits != null)
				{
					int fractionDigits = newDecDigits.intValue();
					NumberFormat format = NumberFormat.getNumberInstance();
					format.setMaximumFractionDigits(fractionDigits);
					format.setMinimumFractionDigits(fractionDigits);
					domainAxis.setNumberFormatOverride(format);
				}

				break;
			}

			case 2 :
			case 4 :
			{
				DateAxis domainAxis = (DateAxis) ((XYPlot) chart.getPlot()).getDomainAxis();
				// For date charts the bounds are Dates, and tickUnit is a String array laid out as
				// setDateAxisRangeTickUnit expects.
				setDateAxisRangeTickUnit(domainAxis, (Date) fromValue, (Date) toValue, (String[]) tickUnit);
				break;
			}

			case 5 :
			case 6 :
			case 7 :
			case 8 :
			case 9 :
				break;

			default :
				throw new Exception("Wrong chart type");
		}
	}


	/**
	 * This method initially sets X axis format. Should be called after axis has
	 * been created.
	 * @param title Axis title
	 * @param titleFont Axis Label Font
	 * @param titleColor Axis Label Paint color
	 * @param labelsFont Labels Font for axis
	 * @param labelsColor Labels Paint color for axis
	 * @throws java.lang.Throwable Exception
	 */
	public void setXAxisFormat(String title, Font titleFont, Color titleColor, Font labelsFont, Color labelsColor) throws java.lang.Throwable
	{
		switch (chartType)
		{
			case 1 :
			case 2 :
			case 3 :
			case 4 :
				setAxisTextFontColor(((XYPlot) chart.getPlot()).getDomainAxis(), title, titleFont, titleColor, labelsFont, labelsColor);
				break;

			case 5 :
			case 6 :
			case 9 :
				setAxisTextFontColor(chart.getCategoryPlot().getDomainAxis(), title, titleFont, titleColor, labelsFont, labelsColor);
				break;

			case 7 :
			case 8 :
				break;

			default :
				throw new Exception("Wrong chart type");
		}
	}


	/**
	 * This method sets y axis config parameters. This function is not valid for pie charts.
	 * @param newFromValue From value
	 * @param newToValue To value
	 * @param newTickUnit Units to use between ticks
	 * @param newNoDecDigits Decimal digits to display
	 * @throws java.lang.Throwable Exception
	 */
	public void setYAxisConfig(Object newFromValue, Object newToValue, Object newTickUnit, Integer newNoDecDigits) throws java.lang.Throwable
	{
		// Type 9 uses a date range axis, so its values take the Date and String array form. All
		// other XY and bar types take Doubles.
		switch (chartType)
		{
			case 1 :
			case 2 :
			case 3 :
			case 4 :
			{
				NumberAxis rangeAxis = (NumberAxis) ((XYPlot) chart.getPlot()).getRangeAxis();

				if (newFromValue != null && newToValue != null)
					rangeAxis.setRange((Double) newFromValue, (Double) newToValue);

				if (newTickUnit != null)
					rangeAxis.setTickUnit(new NumberTickUnit((Double) newTickUnit));

				if (newNoDecDigits != null)
				{
					int fractionDigits = newNoDecDigits.intValue();
					NumberFormat format = NumberFormat.getNumberInstance();
					format.setMaximumFractionDigits(fractionDigits);
					format.setMinimumFractionDigits(fractionDigits);
					rangeAxis.setNumberFormatOverride(format);
				}

				break;
			}

			case 5 :
			case 6 :
			{
				NumberAxis rangeAxis = (NumberAxis) chart.getCategoryPlot().getRangeAxis();

				if (newFromValue != null && newToValue != null)
					rangeAxis.setRange((Double) newFromValue, (Double) newToValue);

				if (newTickUnit != null)
					rangeAxis.setTickUnit(new NumberTickUnit((Double) newTickUnit));

				if (newNoDecDigits != null)
				{
					int fractionDigits = newNoDecDigits.intValue();
					NumberFormat format = NumberFormat.getNumberInstance();
					format.setMaximumFractionDigits(fractionDigits);
					format.setMinimumFractionDigits(fractionDigits);
					rangeAxis.setNumberFormatOverride(format);
				}

				break;
			}

			case 7 :
			case 8 :
				break;

			case 9 :
			{
				DateAxis rangeAxis = (DateAxis) chart.getCategoryPlot().getRangeAxis();
				setDateAxisRangeTickUnit(rangeAxis, (Date) newFromValue, (Date) newToValue, (String[]) newTickUnit);
				break;
			}

			default :
				throw new Exception("Wrong chart type");
		}
	}


	/**
	 * This method initially sets Y axis format. Should be called after axis has been created.
	 * @param title Axis title
	 * @param titleFont Axis Label Font
	 * @param titleColor Axis Label Paint color
	 * @param labelsFont Labels Font for axis
	 * @param labelsColor Labels Paint color for axis
	 * @throws java.lang.Throwable Exception
	 */
	public void setYAxisFormat(String title, Font titleFont, Color titleColor, Font labelsFont, Color labelsColor) throws java.lang.Throwable
	{
		switch (chartType)
		{
			case 1 :
			case 2 :
			case 3 :
			case 4 :
				setAxisTextFontColor(((XYPlot) chart.getPlot()).getRangeAxis(), title, titleFont, titleColor, labelsFont, labelsColor);
				break;

			case 5 :
			case 6 :
			case 9 :
				setAxisTextFontColor(chart.getCategoryPlot().getRangeAxis(), title, titleFont, titleColor, labelsFont, labelsColor);
				break;

			case 7 :
			case 8 :
				break;

			default :
				throw new Exception("Wrong chart type");
		}
	}


	// Private method used to set Axis parameters
	private void setAxisTextFontColor(Axis axis, String title, Font titleFont, Color titleColor,
								      Font labelsFont, Color labelsColor) throws java.lang.Throwable
	{
		if (title != null)
			axis.setLabel(title);

		if (titleFont != null)
			axis.setLabelFont(titleFont);

		if (titleColor != null)
			axis.setLabelPaint(titleColor);

		if (labelsFont != null)
			axis.setTickLabelFont(labelsFont);

		if (labelsColor != null)
			axis.setTickLabelPaint(labelsColor);
	}


	// Private method used to set DateAxis parameters
	// strArray: [0] date format, [1] tick unit type, [2] tick unit count
	private void setDateAxisRangeTickUnit(DateAxis 	domainAxis,
										  Date 		fromValue,
										  Date 		toValue,
										  String[] 	strArray) throws java.lang.Throwable
    {
		if (fromValue != null && toValue != null)
			domainAxis.setRange(fromValue, toValue);

		if (strArray != null)
		{
			DateTickUnitType dUnit = null;

			// The date format takes effect even when the unit entry is missing or unknown.
			if (strArray[0] != null)
				domainAxis.setDateFormatOverride(new SimpleDateFormat(strArray[0]));

			if (strArray[1] != null)
			{
				switch (strArray[1].toUpperCase())
				{
					// English only !!
					case "YEAR" :
						dUnit = DateTickUnitType.YEAR;
						break;

					case "MONTH" :
						dUnit = DateTickUnitType.MONTH;
						break;

					case "DAY" :
						dUnit = DateTickUnitType.DAY;
						break;

					case "HOUR" :
						dUnit = DateTickUnitType.HOUR;
						break;

					case "MINUTE" :
						dUnit = DateTickUnitType.MINUTE;
						break;

					case "SECOND" :
						dUnit = DateTickUnitType.SECOND;
						break;
				}
			}

			int unit = 1;

			if (strArray[2] != null)
			{
				unit = Integer.parseInt(strArray[2]);

				if (unit <= 0)
					unit = 1;
			}

			if (dUnit != null)
			{
				domainAxis.setTickUnit(new DateTickUnit(dUnit, unit));
			}
		}
	}


	/**
	 * This method get current X axis font.
	 * @return Axis Label Font and Labels Font for axis
	 */
	public Font[] getXAxisFonts()
	{
		// Both entries stay null for pie charts, when no chart exists, or when reading fails.
		Font[] fonts = new Font[2];

		if (chart != null)
		{
			try
			{
				switch (chartType)
				{
					case 1 :
					case 3 :
					{
						NumberAxis domainAxis = (NumberAxis) ((XYPlot) chart.getPlot()).getDomainAxis();

						fonts[0] = domainAxis.getLabelFont();
						fonts[1] = domainAxis.getTickLabelFont();
						break;
					}

					case 2 :
					case 4 :
					{
						DateAxis domainAxis = (DateAxis) ((XYPlot) chart.getPlot()).getDomainAxis();

						fonts[0] = domainAxis.getLabelFont();
						fonts[1] = domainAxis.getTickLabelFont();
						break;
					}

					case 5 :
					case 6 :
					case 9 :
					{
						CategoryAxis domainAxis = chart.getCategoryPlot().getDomainAxis();

						fonts[0] = domainAxis.getLabelFont();
						fonts[1] = domainAxis.getTickLabelFont();
						break;
					}
				}
			}
			catch (Throwable ignored)
			{
				// A fresh array is used so a partly filled result is never returned.
				fonts = new Font[2];
			}
		}

		return fonts;
	}


	/**
	 * This method get current Y axis font.
	 * @return Axis Label Font and Labels Font for axis
	 */
	public Font[] getYAxisFonts()
	{
		Font[] fonts = new Font[2];

		if (chart != null)
		{
			try
			{
				switch (chartType)
				{
					case 1 :
					case 2 :
					case 3 :
					case 4 :
					{
						NumberAxis rangeAxis = (NumberAxis) ((XYPlot) chart.getPlot()).getRangeAxis();

						fonts[0] = rangeAxis.getLabelFont();
						fonts[1] = rangeAxis.getTickLabelFont();
						break;
					}

					case 5 :
					case 6 :
					{
						NumberAxis rangeAxis = (NumberAxis) chart.getCategoryPlot().getRangeAxis();
						fonts[0] = rangeAxis.getLabelFont();
						fonts[1] = rangeAxis.getTickLabelFont();
						break;
					}

					case 9 :
					{
						DateAxis rangeAxis = (DateAxis) chart.getCategoryPlot().getRangeAxis();
						fonts[0] = rangeAxis.getLabelFont();
						fonts[1] = rangeAxis.getTickLabelFont();
						break;
					}
				}
			}
			catch (Throwable ignored)
			{
				fonts = new Font[2];
			}
		}

		return fonts;
	}


	/**
	 * This method get current pie chart font.
	 * @return Label Font for pie chart
	 */
	public Font getPieFont()
	{
		Font font = null;

		if (chart != null)
		{
			try
			{
				if (isPieChart)
					font = ((PiePlot) chart.getPlot()).getLabelFont();
				else
					throw new Exception("Wrong chart type!");
			}
			catch (Throwable ignored)
			{
			}
		}

		return font;
	}


	/**
	 * This method initial sets plot format for line chart
	 * @param newShowPoint Show point lines of line chart?
	 * @param newShowLine Show lines of line chart?
	 * @param newCrossHairVisibel Cross hair visible?
	 * @param newCrossHair Cross hair width
	 */
	public void setPlotLineConfig(Boolean newShowPoint, Boolean newShowLine, Boolean newCrossHairVisibel, Float newCrossHair)
	{
		if (chart != null)
		{
			try
			{
				// This applies to line and area charts. The point and line switches only take
				// effect when the renderer is an XYLineAndShapeRenderer, which the area charts do
				// not use.
				if ((isLineChart || isAreaChart))
				{
					XYPlot plot = (XYPlot) chart.getPlot();
					XYItemRenderer renderer = plot.getRenderer();

					if (renderer instanceof XYLineAndShapeRenderer)
					{
						XYLineAndShapeRenderer xyLine = (XYLineAndShapeRenderer) renderer;

						if (newShowPoint != null)
						{
							// Shapes are shown and filled together from the single point flag.
							xyLine.setDefaultShapesVisible(newShowPoint.booleanValue());
							xyLine.setDefaultShapesFilled(newShowPoint.booleanValue());
						}

						if (newShowLine != null)
							xyLine.setDefaultLinesVisible(newShowLine.booleanValue());
					}

					if (newCrossHairVisibel != null)
					{
						boolean visible = newCrossHairVisibel.booleanValue();
						plot.setDomainCrosshairVisible(visible);
						plot.setRangeCrosshairVisible(visible);
					}

					if (newCrossHair != null)
					{
						float width = newCrossHair.floatValue();
						// The same stroke object is shared by both crosshairs.
						BasicStroke crossHairStroke = new BasicStroke(width);
						plot.setDomainCrosshairStroke(crossHairStroke);
						plot.setRangeCrosshairStroke(crossHairStroke);
					}
				}

			}
			catch (Throwable ignored)
			{
			}
		}
	}


	/**
	 * This method initial sets plot format for bar chart
	 * @param newMaxBarSize Max bar width, 0 keeps the current width
	 */
	public void setPlotBarConfig(Double newMaxBarSize)
	{
		if (chart != null)
		{
			try
			{
				// This test also lets area charts through. Their XYPlot makes getCategoryPlot
				// throw, and that failure is swallowed. The Gantt renderer is a BarRenderer, so
				// Gantt charts are also affected. A null size throws and is swallowed as well.
				if ((!isLineChart && !isPieChart))
				{
					CategoryPlot plot = chart.getCategoryPlot();
					BarRenderer renderer = (BarRenderer) plot.getRenderer();

					// Set max bar width if requested
					if (newMaxBarSize.doubleValue() != 0)
						renderer.setMaximumBarWidth(newMaxBarSize);
				}
			}
			catch (Throwable ignored)
			{
			}
		}
	}


	/**
	 * This method initial sets plot format for all chart. Should be called after plot has been created.
	 * @param newBackgroundColor Plot Background Paint for all chart
	 * @param newGridColor Plot Grid color for all charts except pie charts
	 * @param newCrossHairColor Plot CrossHair color for xy charts
	 * @param newAlpha Alpha value, transparency for plot
	 * @throws java.lang.Throwable Exception
	 */
	public void setPlotFormat(Color 	newBackgroundColor,
							  Color 	newGridColor,
							  Color 	newCrossHairColor,
							  Float 	newAlpha) throws java.lang.Throwable
	{
		switch (chartType)
		{
			case 1 :
			case 2 :
			case 3 :
			case 4 :
			{
				XYPlot plot = (XYPlot) chart.getPlot();

				if (newBackgroundColor != null)
					plot.setBackgroundPaint(newBackgroundColor);

				if (newGridColor != null)
				{
					plot.setDomainGridlinePaint(newGridColor);
					plot.setRangeGridlinePaint(newGridColor);
				}

				if (newCrossHairColor != null)
				{
					plot.setDomainCrosshairPaint(newCrossHairColor);
					plot.setRangeCrosshairPaint(newCrossHairColor);
				}

				if (newAlpha != null)
					plot.setForegroundAlpha(newAlpha);

				break;
			}

			case 7 :
			case 8 :
			{
				PiePlot plot = (PiePlot) chart.getPlot();

				if (newBackgroundColor != null)
					plot.setBackgroundPaint(newBackgroundColor);

				if (newAlpha != null)
					plot.setForegroundAlpha(newAlpha);

				break;
			}

			case 5 :
			case 6 :
			case 9 :
			{
				CategoryPlot plot = chart.getCategoryPlot();

				if (newBackgroundColor != null)
					plot.setBackgroundPaint(newBackgroundColor);

				if (newGridColor != null)
				{
					plot.setDomainGridlinePaint(newGridColor);
					plot.setRangeGridlinePaint(newGridColor);
				}

				if (newAlpha != null)
					plot.setForegroundAlpha(newAlpha);

				break;
			}

			default :
				throw new Exception("Wrong chart type");
		}
	}


	/**
	 * This method initially sets Plot format for pie chart. Should be called after plot has been created.
	 * @param newLabelFont	Plot Label Font for pie chart
	 * @param newLabelColor Plot Label Paint for pie chart
	 * @param newLabelBackground Plot Label Background Paint for pie chart
	 * @param newAlpha Alpha value, transperancy for plot
	 * @throws java.lang.Throwable Exception
	 */
	public void setPieFormat(Font newLabelFont, Color newLabelColor, Color newLabelBackground, Float newAlpha) throws java.lang.Throwable
	{
		try
		{
			// Pie format
			if (isPieChart)
			{
				PiePlot plot = (PiePlot) chart.getPlot();

				if (newLabelFont != null)
					plot.setLabelFont(newLabelFont);

				if (newLabelColor != null)
					plot.setLabelPaint(newLabelColor);

				if (newLabelBackground != null)
					plot.setLabelBackgroundPaint(newLabelBackground);

				if (newAlpha != null)
					plot.setForegroundAlpha(newAlpha);
			}
			else
			{
				throw new Exception("Wrong chart type!");
			}
		}
		catch (Throwable ignored)
		{
		}
	}


	/**
	 * This method initially sets Tooltip date format. Should be called after dataset. For both X and Y axis
	 * @param newFormat Date format for Tooltip
	 * @throws java.lang.Throwable Exception
	 */
	public void setToolTipDateFormat(String newFormat) throws java.lang.Throwable
	{
		try
		{
			toolTipDateFormat = new SimpleDateFormat(newFormat);
		}
		catch (Throwable ignored)
		{
			// Ignore setting wrong date format
		}
	}


	/**
	 * This method initially sets renderer for line chart.
	 * @param obj Series key, String or Integer
	 * @param lineSize Line width for series
	 * @param shapeSize Shape size for series, negative for a rectangle
	 */
	public void setSeriesConfig(Object obj, Float lineSize, Integer shapeSize)
	{
		if (chart != null)
		{
			try
			{
				// Only line charts get series strokes and shapes. Area charts are skipped even
				// when a renderer would accept them.
				if (isLineChart)
				{
					XYPlot 			plot = (XYPlot) chart.getPlot();
					XYItemRenderer 	renderer = plot.getRenderer();

					if (renderer instanceof XYLineAndShapeRenderer)
					{
						XYLineAndShapeRenderer xyLine = (XYLineAndShapeRenderer) renderer;

						if (obj != null)
						{
							int series = getSeriesIndex(obj);

							if (lineSize != null)
								xyLine.setSeriesStroke(series, new BasicStroke(lineSize.floatValue()));

							// A shape size of 0 keeps the current shape.
							if (shapeSize != null && shapeSize.intValue() != 0)
							{
								boolean isEllipse = true;
								int size = shapeSize.intValue();

								// If size is negative, then using Rectangle
								if (size < 0)
								{
									isEllipse = false;
									size = Math.abs(size);
								}

								// The shape is centred on the data point. For a size of 3, it
								// spans from -3 to 3, giving new Ellipse2D.Double(-3, -3, 6, 6). A
								// size of -3 gives a rectangle of the same bounds.
								int mSize = -1 * size;
								int sSize = 2  * size;

								if (isEllipse)
									xyLine.setSeriesShape(series, new Ellipse2D.Double(mSize, mSize, sSize, sSize));
								else
									xyLine.setSeriesShape(series, new Rectangle2D.Double(mSize, mSize, sSize, sSize));
							}
						}
					}
				}

			}
			catch (Throwable ignored)
			{
			}
		}
	}


	/**
	 * This method initially sets series paint for all charts
	 * @param rowKey Row key to set Paint color
	 * @param colKey Col key to set Paint color, use null for bar chart
	 * @param subColKey Sub Col key to set Paint color, use null for bar chart
	 * @param newColor Paint color for the row key
	 * @throws java.lang.Throwable Exception
	 */
	public void setSeriesFormat(Object rowKey, Object colKey, Object subColKey, Color newColor) throws java.lang.Throwable
	{
		switch (chartType)
		{
			case 1 :
			case 2 :
			case 3 :
			case 4 :
			{
				XYPlot plot = (XYPlot) chart.getPlot();

				if (rowKey != null && newColor != null)
				{
					int index = getSeriesIndex(rowKey);
					plot.getRenderer().setSeriesPaint(index, newColor);
				}

				break;
			}

			case 5 :
			case 6 :
			{
				CategoryPlot plot = chart.getCategoryPlot();

				if (rowKey != null && newColor != null)
				{
					int index = getSeriesIndex(rowKey);
					plot.getRenderer().setSeriesPaint(index, newColor);
				}

				break;
			}

			case 7 :
			case 8 :
			{
				PiePlot plot = (PiePlot) chart.getPlot();
				// Pie colors are set by section key. An Integer is first turned into the key at
				// that position.
				if (rowKey != null)
				{
					String key = getSeriesStringIndex(rowKey);
					if (newColor != null)
						plot.setSectionPaint(key, newColor);
				}
			}
			break;

			case 9 :
			{
				if (newColor != null)
				{
					CategoryPlot 	plot = chart.getCategoryPlot();
					PGanttRenderer 	renderer;

					if (rowKey != null)
					{
						int row = getSeriesIndex(rowKey);

						// A paint for a single subtask is only stored when both column and sub
						// column keys are given. Otherwise the whole series is painted.
						if (colKey != null && subColKey != null)
						{
							int col 	= getColumnIndex(colKey);
							int subCol 	= getSubColumnIndex(rowKey, colKey, subColKey);
							// The subtask paint is stored by row, column and subtask index.
							// PGanttRenderer then picks it up while drawing.
							renderer = (PGanttRenderer) plot.getRenderer();
							renderer.setSubTaskPaint(row, col, subCol, newColor);
						}
						else
						{
							plot.getRenderer().setSeriesPaint(row, newColor);
						}
					}
				}
				break;
			}

			default :
				throw new Exception("Wrong chart type");
		}
	}


	/**
	 * This method initially sets renderer for pie chart.
	 * @param obj Row key to add Paint color
	 * @param newLabel Section label for the key
	 * @param newColor Paint color for the row key
	 * @throws java.lang.Throwable Exception
	 */
	public void setPieSeriesFormat(Object obj, String newLabel, Color newColor) throws java.lang.Throwable
	{
		try
		{
			// Pie format
			if (isPieChart)
			{
				PiePlot plot = (PiePlot) chart.getPlot();

				if (obj != null)
				{
					String key = getSeriesStringIndex(obj);

					// Replaces the text of one section label. This relies on the label generator
					// being the one installed in createPieChart.
					if (newLabel != null)
						((PStandardPieSectionLabelGenerator) plot.getLabelGenerator()).setLabel(key, newLabel);

					if (newColor != null)
						plot.setSectionPaint(key, newColor);
				}
			}
			else
			{
				throw new Exception("Wrong chart type!");
			}
		}
		catch (Throwable ignored)
		{
		}
	}


	/**
	 * This method get a series index from an object
	 * @param obj Key can be String or Integer
	 * @return series index
	 * @throws java.lang.Throwable Exception
	 */
	protected int getSeriesIndex(Object obj) throws java.lang.Throwable
	{
		// An Integer is returned as it is, without any range check. A String is looked up in the
		// dataset, and the dataset lookup decides the result for an unknown key.
		int index = -1;

		if (obj instanceof Integer)
			index = (Integer) obj;
		else
		{
			switch (chartType)
			{
				case 1 :
				case 3 :
					index = ((XYSeriesCollection) dataset).getSeriesIndex((String) obj);
					break;

				case 2 :
				case 4 :
					index = ((TimeSeriesCollection) dataset).getSeriesIndex((String) obj);
					break;

				case 5 :
				case 6 :
					index = ((DefaultCategoryDataset) dataset).getRowIndex((String) obj);
					break;

				case 7 :
				case 8 :
					index = ((DefaultPieDataset) dataset).getIndex((String) obj);
					break;

				case 9 :
					index = ((TaskSeriesCollection) dataset).getRowIndex((String) obj);
					break;

				default :
					throw new Exception("Wrong chart type");
			}
		}

		return index;
	}


	/**
	 * This method adds a custom legend to the current plot
	 * @param label String for the legend
	 * @param newColor Paint color for the legend
	 * @throws java.lang.Throwable Exception
	 */
	public void addLegend(String label, Color newColor) throws java.lang.Throwable
	{
		// The plot's current items are copied and the new item is appended. The result becomes the
		// fixed legend, so later legend changes from the data no longer show.
		Plot plot = chart.getPlot();

		LegendItemCollection legendItems = plot.getLegendItems();
		LegendItemCollection legendItemsCopy = new LegendItemCollection();

		if (legendItems != null)
		{
			int count = legendItems.getItemCount();

			for (int i = 0; i < count; i++)
			{
				legendItemsCopy.add(legendItems.get(i));
			}
		}

		LegendItem item = new LegendItem(label);

		// Without a color, the item shows as text only, with no symbol.
		if (newColor != null)
			item.setFillPaint(newColor);
		else
			item.setShapeVisible(false);

		legendItemsCopy.add(item);

		// Fixed legend items are only supported on category plots
		((CategoryPlot) plot).setFixedLegendItems(legendItemsCopy);
	}


	/**
	 * This method adds a text annotation to the current plot
	 * @param anno Annotation string
	 * @param x x Position of annotation or category
	 * @param y y Position of annotation
	 * @param newFont Font for annotation
	 * @param newColor Paint color for annotation
	 * @param newAngle Angle for annotation in degrees
	 * @throws java.lang.Throwable Exception
	 */
	public void addAnnotation(String anno, Object x, Object y, Font newFont, Color newColor, Double newAngle) throws java.lang.Throwable
	{
		switch (chartType)
		{
			case 1 :
			case 2 :
			case 3 :
			case 4 :
			{
				XYTextAnnotation annotation;

				// On date charts, x must be a Date. Its epoch milliseconds become the x position,
				// matching the FixedMillisecond periods.
				if (chartType == 1 || chartType == 3)
					annotation = new XYTextAnnotation(anno, (Double) x, (Double) y);
				else
					annotation = new XYTextAnnotation(anno, ((Date) x).getTime(), (Double) y);

				if (newFont != null)
					annotation.setFont(newFont);

				if (newColor != null)
					annotation.setPaint(newColor);

				if (newAngle != null)
				{
					// The angle is converted from degrees to radians, so 90 degrees becomes π/2,
					// about 1.5708.
					double angle = ((double) Math.PI / (double) 180) *
								   ((double) newAngle.doubleValue());
					annotation.setRotationAngle(angle);
				}

				((XYPlot) chart.getPlot()).addAnnotation(annotation);
				break;
			}

			case 5 :
			case 6 :
			case 9 :
			{
				// On category charts, x is the category key as a String, and y is a Double on the
				// range axis.
				CategoryTextAnnotation annotation = new CategoryTextAnnotation(anno, (String) x, (Double) y);

				if (newFont != null)
					annotation.setFont(newFont);

				if (newColor != null)
					annotation.setPaint(newColor);

				if (newAngle != null)
				{
					double angle = ((double) Math.PI / (double) 180) *
								   ((double) newAngle.doubleValue());
					annotation.setRotationAngle(angle);
				}

				chart.getCategoryPlot().addAnnotation(annotation);
				break;
			}

			case 7 :
			case 8 :
				break;

			default :
				throw new Exception("Wrong chart type");
		}
	}


	/**
	 * This method adds a text subtitle to the current plot
	 * @param title String for the subtitle
	 * @param newFont Font for subtitle
	 * @param newColor Paint color for subtitle
	 * @throws java.lang.Throwable Exception
	 */
	public void addSubTitle(String title, Font newFont, Color newColor) throws java.lang.Throwable
	{
		if (title != null)
		{
			// A null title adds nothing.
			TextTitle subTile = new TextTitle(title);

			if (newFont != null)
				subTile.setFont(newFont);

			if (newColor != null)
				subTile.setPaint(newColor);

			chart.addSubtitle(subTile);
		}
	}


	/**
	 * This method get a series string index from  an object
	 * @param obj Key can be String or Integer
	 * @return series index
	 * @throws java.lang.Throwable Exception
	 */
	protected String getSeriesStringIndex(Object obj) throws java.lang.Throwable
	{
		// A String is used as the key directly. An Integer is turned into the key at that index
		// only for pie charts, and every other type gives null.
		String key = null;

		if (obj instanceof String)
			key = (String) obj;
		else
		{
			switch (chartType)
			{
				case 7 :
				case 8 :
					key = (String) ((DefaultPieDataset) dataset).getKey((Integer) obj);
					break;

				default :
					key = null;
			}
		}

		return key;
	}


	/**
	 * This method get a column index from  an object
	 * @param obj Key can be String or Integer
	 * @return column index
	 * @throws java.lang.Throwable Exception
	 */
	protected int getColumnIndex(Object obj) throws java.lang.Throwable
	{
		// Without a matching chart type, a String key gives -1.
		int index = -1;

		if (obj instanceof Integer)
			index = (Integer) obj;
		else
		{
			switch (chartType)
			{
				case 5 :
				case 6 :
					index = ((DefaultCategoryDataset) dataset).getColumnIndex((String) obj);
					break;

				case 9 :
					index = ((TaskSeriesCollection) dataset).getColumnIndex((String) obj);
					break;
			}
		}

		return index;
	}


	/**
	 * This method get a sub column index from  an object
	 * @param seriesObj Key for series
	 * @param colObj Key for column
	 * @param subColObj Key for sub column can be String or Integer
	 * @return sub column index
	 * @throws java.lang.Throwable Exception
	 */
	protected int getSubColumnIndex(Object seriesObj, Object colObj, Object subColObj) throws java.lang.Throwable
	{
		// The sub column is found by comparing subtask descriptions with subColObj, and the first
		// match wins. The result is -1 when nothing matches or the chart is not a Gantt chart.
		// Here seriesObj and colObj must be Strings.
		int index = -1;

		// Gantt Charts
		if (subColObj instanceof Integer)
			index = (Integer) subColObj;
		else
		{
			switch (chartType)
			{
				case 9 :
					Task task = ((TaskSeriesCollection) dataset).getSeries((String) seriesObj).get((String) colObj);
					int count = task.getSubtaskCount();

					for (int i = 0; i < count; i++)
					{
						Task sub = task.getSubtask(i);

						if (sub.getDescription().equals(subColObj))
						{
							index = i;
							break;
						}
					}
					break;
			}
		}

		return index;
	}


	/**
	 * This method derive the Font size of all text fonts in the plot.
	 * With this function all labels and text font in a chart can be changed
	 *
	 * @param newFontSize New font size
	 * @throws java.lang.Throwable Exception
	 */
	public void deriveFontSize(int newFontSize) throws java.lang.Throwable
	{
		// Only the font size changes. Family and style of every font are kept.
		chart.getTitle().setFont(chart.getTitle().getFont().deriveFont((float) newFontSize));

		// Derive SubTitle Font, the legend is handled below
		List subtitles = chart.getSubtitles();

		if (subtitles != null && subtitles.size() > 0)
		{
			int nSub = subtitles.size();

			for (int i = 0; i < nSub; i++)
			{
				// Only text subtitles are resized. The legend is also a subtitle and is handled
				// separately below.
				if (!(subtitles.get(i) instanceof TextTitle))
					continue;

				TextTitle sub = (TextTitle) subtitles.get(i);
				sub.setFont(sub.getFont().deriveFont((float) newFontSize));
			}
		}

		// Derive Legend Font
		LegendTitle legend = chart.getLegend();
		legend.setItemFont(legend.getItemFont().deriveFont((float) newFontSize));

		// Derive axis and annotation fonts
		switch (chartType)
		{
			case 1 :
			case 3 :
			{
				XYPlot plot = (XYPlot) chart.getPlot();
				NumberAxis domainAxis = (NumberAxis) plot.getDomainAxis();
				domainAxis.setLabelFont(domainAxis.getLabelFont().deriveFont((float) newFontSize));
				domainAxis.setTickLabelFont(domainAxis.getTickLabelFont().deriveFont((float) newFontSize));

				NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
				rangeAxis.setLabelFont(rangeAxis.getLabelFont().deriveFont((float) newFontSize));
				rangeAxis.setTickLabelFont(rangeAxis.getTickLabelFont().deriveFont((float) newFontSize));
				deriveAnnotationFontSize(plot.getAnnotations(), newFontSize);
				break;
			}

			case 2 :
			case 4 :
			{
				XYPlot plot = (XYPlot) chart.getPlot();
				DateAxis domainAxis = (DateAxis) plot.getDomainAxis();
				domainAxis.setLabelFont(domainAxis.getLabelFont().deriveFont((float) newFontSize));
				domainAxis.setTickLabelFont(domainAxis.getTickLabelFont().deriveFont((float) newFontSize));
				NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
				rangeAxis.setLabelFont(rangeAxis.getLabelFont().deriveFont((float) newFontSize));
				rangeAxis.setTickLabelFont(rangeAxis.getTickLabelFont().deriveFont((float) newFontSize));
				deriveAnnotationFontSize(plot.getAnnotations(), newFontSize);
				break;
			}

			case 5 :
			case 6 :
			case 9 :
			{
				CategoryPlot plot = chart.getCategoryPlot();
				CategoryAxis domainAxis = plot.getDomainAxis();
				domainAxis.setLabelFont(domainAxis.getLabelFont().deriveFont((float) newFontSize));
				domainAxis.setTickLabelFont(domainAxis.getTickLabelFont().deriveFont((float) newFontSize));

				// Number axis for bar charts, date axis for Gantt charts
				Axis rangeAxis = plot.getRangeAxis();
				rangeAxis.setLabelFont(rangeAxis.getLabelFont().deriveFont((float) newFontSize));
				rangeAxis.setTickLabelFont(rangeAxis.getTickLabelFont().deriveFont((float) newFontSize));

				// For annotation on Category axis
				List annotations = plot.getAnnotations();

				if (annotations != null && annotations.size() > 0)
				{
					int nAnno = annotations.size();

					for (int i = 0; i < nAnno; i++)
					{
						// Assumes every annotation on a category plot is a CategoryTextAnnotation,
						// which holds for those added by addAnnotation.
						CategoryTextAnnotation anno = (CategoryTextAnnotation) annotations.get(i);
						anno.setFont(anno.getFont().deriveFont((float) newFontSize));
					}
				}

				break;
			}

			case 7 :
			case 8 :
			{
				PiePlot plot = (PiePlot) chart.getPlot();
				plot.setLabelFont(plot.getLabelFont().deriveFont((float) newFontSize));
				break;
			}
		}
	}


	// Derive font for xy annotations
	public void deriveAnnotationFontSize(List annotations, int newFontSize)
	{
		try
		{
			if (annotations != null && annotations.size() > 0)
			{
				int nAnno = annotations.size();

				for (int i = 0; i < nAnno; i++)
				{
					XYTextAnnotation anno = (XYTextAnnotation) annotations.get(i);
					anno.setFont(anno.getFont().deriveFont((float) newFontSize));
				}
			}

		}
		catch (Throwable ignored)
		{
		}
	}


	// Private method, creates a chart
    private JFreeChart createNumericChart(int 		chartType,
    									  String 	title,
    									  String 	domainAxisLabel,
    									  String 	rangeAxisLabel,
    									  XYDataset dataset,
    									  boolean 	vertical) throws java.lang.Throwable
    {
    	// Axes
    	NumberAxis domainAxis;
        NumberAxis rangeAxis;

        // Plot renderer (What the combined data looks like in the chart)
        XYItemRenderer renderer;
        XYPlot plot;

        JFreeChart chart;

        Args.nullNotPermitted(PlotOrientation.VERTICAL, "orientation");

        if (title == null)
        	title = "";

    	// Domain and range are Number
        if (domainAxisLabel == null)
        	domainAxisLabel = "";

    	if (rangeAxisLabel == null)
    		rangeAxisLabel = "";

    	domainAxis = new NumberAxis(domainAxisLabel);

        // The number axis does not stretch to include zero, so data from 100 to 110 fills the
        // whole plot.
        domainAxis.setAutoRangeIncludesZero(false);
        domainAxis.setNumberFormatOverride(defaultNumberFormat);

        rangeAxis = new NumberAxis(rangeAxisLabel);
        rangeAxis.setNumberFormatOverride(defaultNumberFormat);

        switch (chartType)
    	{
    		case 1 :
    		default :
    		{
    			// The renderer starts with lines on and shapes off, and then shapes are switched
    			// on and filled. setPlotLineConfig can change this later.
    			XYLineAndShapeRenderer r = new XYLineAndShapeRenderer(true, false);
    			r.setDefaultShapesVisible(true);
    			r.setDefaultShapesFilled(true);
    			renderer = r;
    		}
    		break;

    		case 3 :
    		{
    			renderer = new XYAreaRenderer(XYAreaRenderer.AREA);
    		}
    		break;
    	}

        // false makes the tooltip format x as a number, not a date.
        renderer.setDefaultToolTipGenerator(new PStandardXYToolTipGenerator(false));

    	plot = new XYPlot(dataset, domainAxis, rangeAxis, renderer);

    	// Vertical or horizontal layout of the plot
        if (vertical)
            plot.setOrientation(PlotOrientation.VERTICAL);
        else
            plot.setOrientation(PlotOrientation.HORIZONTAL);

        // Do not apply the cross hair position
        plot.setDomainCrosshairLockedOnData(false);
        plot.setRangeCrosshairLockedOnData(false);

        // Create rest
        chart = new JFreeChart(title,
        					   JFreeChart.DEFAULT_TITLE_FONT,
        					   plot,
        					   true);

        // The theme is applied after the plot is built, so it sets fonts and paints on the
        // finished chart. Settings from the format methods must come after this step.
        currentTheme.apply(chart);

        return chart;
    }


    // Private method, creates a chart
    private JFreeChart createDateChart( int 		chartType,
    								    String		title,
    								    String 		domainAxisLabel,
    								    String 		rangeAxisLabel,
    								    XYDataset 	dataset,
    								    boolean 	vertical) throws java.lang.Throwable
    {
        // Axes
    	DateAxis domainAxis;
        NumberAxis rangeAxis;

        // Plot renderer (What the combined data looks like in the chart)
        XYItemRenderer renderer;
        XYPlot plot;

        JFreeChart chart;

        Args.nullNotPermitted(PlotOrientation.VERTICAL, "orientation");

    	if (title == null)
    		title = "";

    	// Domain is Date and range is Number
        if (domainAxisLabel == null)
        	domainAxisLabel = "";

    	if (rangeAxisLabel == null)
    		rangeAxisLabel = "";

    	domainAxis = new DateAxis(domainAxisLabel);
        domainAxis.setMinorTickMarksVisible(true);

    	rangeAxis = new NumberAxis(rangeAxisLabel);
    	rangeAxis.setAutoRangeIncludesZero(false);
        rangeAxis.setNumberFormatOverride(defaultNumberFormat);

    	switch (chartType)
    	{
    		case 2 :
    		default :
    		{
    			XYLineAndShapeRenderer r = new XYLineAndShapeRenderer(true, false);
    			r.setDefaultShapesVisible(true);
    			r.setDefaultShapesFilled(true);
    			renderer = r;
    		}
    		break;

    		case 4 :
    		{
    			renderer = new XYAreaRenderer(XYAreaRenderer.AREA);
    		}
    		break;
    	}

    	// true makes the tooltip format x through the date axis or toolTipDateFormat.
    	renderer.setDefaultToolTipGenerator(new PStandardXYToolTipGenerator(true));

    	plot = new XYPlot(dataset, domainAxis, rangeAxis, renderer);

    	// Vertical or horizontal layout of the plot
    	if (vertical)
    		plot.setOrientation(PlotOrientation.VERTICAL);
    	else
    		plot.setOrientation(PlotOrientation.HORIZONTAL);

        // Do not apply the cross hair position
        plot.setDomainCrosshairLockedOnData(false);
        plot.setRangeCrosshairLockedOnData(false);

        // Create rest
        chart = new JFreeChart(title,
        					   JFreeChart.DEFAULT_TITLE_FONT,
        					   plot,
        					   true);

        currentTheme.apply(chart);

        return chart;
    }


    // Private method, creates a chart
    private JFreeChart createBarChart(int 			chartType,
    								  String		title,
    								  String 		domainAxisLabel,
    								  String 		rangeAxisLabel,
    								  CategoryDataset dataset,
			    					  boolean		vertical) throws java.lang.Throwable
    {
    	// Axes
        CategoryAxis domainAxis;
        NumberAxis rangeAxis;

    	// Plot renderer (What the combined data looks like in the chart)
        BarRenderer renderer;
        CategoryPlot plot;

    	JFreeChart chart;

    	Args.nullNotPermitted(PlotOrientation.HORIZONTAL, "orientation");

    	if (title == null)
    		title = "";

    	// Domain is String and range is Number
        if (domainAxisLabel == null)
        	domainAxisLabel = "";

        domainAxis = new CategoryAxis(domainAxisLabel);

    	if (rangeAxisLabel == null)
    		rangeAxisLabel = "";

    	if (chartType == 6)
    	{
    		rangeAxis = new NumberAxis(rangeAxisLabel);
    		renderer = new StackedBarRenderer();
    	}
    	else		// Normal Bar Chart with separated bars
    	{
    		rangeAxis = new NumberAxis(rangeAxisLabel);
    		renderer = new BarRenderer();
    	}

        rangeAxis.setNumberFormatOverride(defaultNumberFormat);

        // Tooltip generator for the bars
        renderer.setDefaultToolTipGenerator(new PStandardCategoryToolTipGenerator());

        // Finally put plot elements into a plot
        plot = new CategoryPlot(dataset, domainAxis, rangeAxis, renderer);

        // Vertical or horizontal layout of the plot
        if (vertical)
            plot.setOrientation(PlotOrientation.VERTICAL);
        else
            plot.setOrientation(PlotOrientation.HORIZONTAL);

        // Fully opaque bars.
        plot.setForegroundAlpha(1.0F);

        // Create rest
        chart = new JFreeChart(title,
        					   JFreeChart.DEFAULT_TITLE_FONT,
        					   plot,
        					   true);

        currentTheme.apply(chart);

        return chart;
    }


    // Private method, creates a chart
    private JFreeChart createPieChart(int chartType, String title, PieDataset dataset) throws java.lang.Throwable
    {
    	// Plot (What the combined data looks like in the chart)
        JFreeChart chart;
        Plot plot;

    	if (title == null)
    		title = "";

    	// Type 8 gets a 3D plot. PiePlot3D is a PiePlot, so the casts below hold for both.
    	if (chartType == 8)
    		plot = new PiePlot3D(dataset);
    	else
    		plot = new PiePlot(dataset);

        ((PiePlot) plot).setNoDataMessage("No data to display");
        ((PiePlot) plot).setLabelGenerator(new PStandardPieSectionLabelGenerator());
        ((PiePlot) plot).setToolTipGenerator(new PStandardPieToolTipGenerator());

        // Create rest
        chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, true);

        currentTheme.apply(chart);

        return chart;
    }


    // Private method, creates a chart
    private JFreeChart createGanttChart(String    			title,
    								    String  			domainAxisLabel,
    								    String  			rangeAxisLabel,
    								    IntervalCategoryDataset dataset,
    								    boolean 			vertical) throws java.lang.Throwable
    {
    	// Axes
        CategoryAxis domainAxis;
        DateAxis rangeAxis;

        // Plot renderer (What the combined data looks like in the chart)
        CategoryItemRenderer renderer;
        CategoryPlot plot;
        JFreeChart chart;

        Args.nullNotPermitted(PlotOrientation.HORIZONTAL, "orientation");

        if (title == null)
        	title = "";

        // Domain is String and range is Date
        if (domainAxisLabel == null)
        	domainAxisLabel = "";

        domainAxis = new CategoryAxis(domainAxisLabel);

        if (rangeAxisLabel == null)
        	rangeAxisLabel = "";

        rangeAxis = new DateAxis(rangeAxisLabel);
        rangeAxis.setMinorTickMarksVisible(true);

        // Gantt renderer with support for sub task paints
        renderer = new PGanttRenderer();
        renderer.setDefaultToolTipGenerator(new PIntervalCategoryToolTipGenerator());

        // Put plot elements into a plot
        plot = new CategoryPlot(dataset, domainAxis, rangeAxis, renderer);

        // Vertical or horizontal layout of the plot
        if (vertical)
            plot.setOrientation(PlotOrientation.VERTICAL);
        else
            plot.setOrientation(PlotOrientation.HORIZONTAL);

        // Do not apply the cross hair position
        plot.setRangeCrosshairLockedOnData(false);

        // Finally put plot elements into a chart
        chart = new JFreeChart(title,
        					   JFreeChart.DEFAULT_TITLE_FONT,
        					   plot,
        					   true);

        currentTheme.apply(chart);

        return chart;
    }


	@Override
	protected void finalize() throws Throwable
	{
		// Releases the chart and its dataset when the adapter is collected.
		clearFreeChart();
		chartPanel = null;
		currentTheme = null;
		defaultNumberFormat = null;
		toolTipDateFormat = null;

		super.finalize();
	}


	// -----------------------------------------------------------------------
	// Private Tooltip classes
	// -----------------------------------------------------------------------

    // PIntervalCategoryToolTipGenerator, tooltips for Gantt charts
    private class PIntervalCategoryToolTipGenerator extends IntervalCategoryToolTipGenerator
    {
    	/**
    	 * A counter over calls. Each call for a task with subtasks moves to the next subtask, so
    	 * tooltips are assumed to be asked for in subtask order. A task without subtasks resets it
    	 * to -1.
    	 */
    	int subIndex = -1;
    	int lastSeries = -1;
    	int lastCategory = -1;

        public PIntervalCategoryToolTipGenerator()
    	{
			super();
    	}

        @Override
        public String generateToolTip(CategoryDataset dataset, int series, int category)
        {
        	TaskSeriesCollection tasks = (TaskSeriesCollection) dataset;
        	StringBuilder builder = new StringBuilder();
        	int count = tasks.getSubIntervalCount(series, category);

            // --------------------------------------------
        	// RowKey and ColKey

            builder.append(tasks.getRowKey(series));
            builder.append(";");
            builder.append(tasks.getColumnKey(category));

            Number start;
            Number end;

            if (count > 0)
            {
	            if (series != lastSeries || category != lastCategory || subIndex >= count - 1)
	            {
	            	lastSeries = series;
	            	lastCategory = category;
	            	subIndex = -1;
	            }

	            subIndex++;
	            Task task = ((Task) tasks.getSeries(series)
	                                     .get(category));

	            Task sub = task.getSubtask(subIndex);
	            builder.append(";" + sub.getDescription());

            	start = tasks.getStartValue(series, category, subIndex);
            	end   = tasks.getEndValue(series, category, subIndex);
            }
            else
            {
            	subIndex = -1;
            	start = tasks.getStartValue(series, category);
            	end   = tasks.getEndValue(series, category);
            }

            // --------------------------------------------
            // Start and End Date

            builder.append(": ");

            // Reads the chart field of the outer adapter. The Gantt plot's range axis is a
            // DateAxis.
            DateAxis axis = (DateAxis) ((CategoryPlot) chart.getPlot()).getRangeAxis();
            DateFormat fm;

        	// A tooltip format set through setToolTipDateFormat wins over the axis format. Without
        	// either, the tick unit formats the value.
        	if (toolTipDateFormat == null)
        		fm = axis.getDateFormatOverride();
        	else
        		fm = toolTipDateFormat;

            if (fm != null)
            {
                builder.append(fm.format(start.longValue()));
            }
            else
            {
                builder.append(axis.getTickUnit().valueToString(start.doubleValue()));
            }

            builder.append(" - ");

            if (fm != null)
            {
                builder.append(fm.format(end.longValue()));
            }
            else
            {
                builder.append(axis.getTickUnit().valueToString(end.doubleValue()));
            }

            return builder.toString();
        }
    }


	/** PStandardCategoryToolTipGenerator
	 * Tooltips for bar charts
	 **/

    private class PStandardCategoryToolTipGenerator extends StandardCategoryToolTipGenerator
    {
        public PStandardCategoryToolTipGenerator()
        {
    		super();
        }

        @Override
        public String generateToolTip(CategoryDataset dataset, int series, int category)
        {
        	StringBuilder builder = new StringBuilder();

            builder.append(dataset.getRowKey(series));
            builder.append(";");
            builder.append(dataset.getColumnKey(category));
            builder.append(": ");

            // The number uses the range axis format, so tooltips show the same digits as the axis
            // labels.
            NumberAxis yAxis = (NumberAxis) ((CategoryPlot) chart.getPlot()).getRangeAxis();
            NumberFormat nf = yAxis.getNumberFormatOverride();

            if (nf != null)
            {
                builder.append(nf.format(dataset.getValue(series, category)
                                                 .doubleValue()));
            }
            else
            {
                builder.append(yAxis.getTickUnit().valueToString(dataset.getValue(series, category)
                                                                        .doubleValue()));
            }

            return builder.toString();
        }
    }


	/**
	 * PStandardXYToolTipGenerator
	 * Tooltips for numeric and date xy charts
	 **/
    private class PStandardXYToolTipGenerator extends StandardXYToolTipGenerator
    {
    	private boolean isTimeSeriesInstance = false;

        public PStandardXYToolTipGenerator(boolean isTimeSeries)
        {
    		super();
    		isTimeSeriesInstance = isTimeSeries;
        }


		@Override
        public String generateToolTip(XYDataset dataset, int series, int item)
        {
			String seriesKey;
			Number x;
			Number y;
			StringBuilder builder = new StringBuilder();

            XYPlot plot = (XYPlot) chart.getPlot();

            seriesKey = (String) dataset.getSeriesKey(series);
            x = dataset.getXValue(series, item);
            y = dataset.getYValue(series, item);

            // --------------------------------------------
            // Key and X (Date or Number)

            builder.append(seriesKey);
            builder.append(": ");

            // The flag comes from the factory method and chooses how x is written. Date charts
            // give epoch milliseconds.
            if (isTimeSeriesInstance)		// DateAxis
            {
	            DateAxis xAxis = (DateAxis) plot.getDomainAxis();
	            DateFormat fm;

	        	if (toolTipDateFormat == null)
	        		fm = xAxis.getDateFormatOverride();
	        	else
	        		fm = toolTipDateFormat;

            	if (fm != null)
            	{
            		builder.append(fm.format(new java.util.Date(x.longValue())));
            	}
            	else
            	{
            		builder.append(xAxis.getTickUnit().valueToString(x.doubleValue()));
            	}
            }
        	else						// NumberAxis
        	{
        		NumberAxis xAxis = (NumberAxis) plot.getDomainAxis();
	            NumberFormat nf = xAxis.getNumberFormatOverride();

	            if (nf != null)
	            {
	                builder.append(nf.format(x.doubleValue()));
	            }
	            else
	            {
	                builder.append(xAxis.getTickUnit().valueToString(x.doubleValue()));
	            }
        	}

            // --------------------------------------------
            // Y, (Always a Number)
            builder.append(" / ");

            NumberAxis yAxis = (NumberAxis) plot.getRangeAxis();
            NumberFormat nf = yAxis.getNumberFormatOverride();

            if (nf != null)
            {
                builder.append(nf.format(y.doubleValue()));
            }
            else
            {
                builder.append(yAxis.getTickUnit().valueToString(y.doubleValue()));
            }

            return builder.toString();
        }
    }


	/** PStandardPieToolTipGenerator
	 * Tooltips for pie charts
	 **/
    private class PStandardPieToolTipGenerator extends StandardPieToolTipGenerator
    {
        public PStandardPieToolTipGenerator()
        {
			super();
        }


		@Override
        public String generateToolTip(PieDataset dataset, Comparable key)
        {
			String keyString;
            StandardPieSectionLabelGenerator labelGenerator = (StandardPieSectionLabelGenerator) ((PiePlot) chart.getPlot()).getLabelGenerator();
            StringBuilder builder = new StringBuilder();
            NumberFormat nf;
            NumberFormat percentage;
            Number n;

            keyString = (String) key;
            builder.append(key);
            builder.append(": ");

            nf = getNumberFormat();
            percentage = getPercentFormat();
            n = ((DefaultPieDataset) dataset).getValue(keyString);

            // The share is value divided by the pie total, so 25 out of a total of 200 gives
            // 0.125, which the percent format shows as 12.5%. Zero and negative values show 0.
            double total = DatasetUtils.calculatePieDatasetTotal(dataset);
            double percent = 0;

            if (n != null)
            {
                double dbl1 = n.doubleValue();

                if (dbl1 > 0)
                    percent = dbl1 / total;
            }

            builder.append(nf.format(n));
            builder.append(" = ");
            builder.append(percentage.format(percent));

            return builder.toString();
        }
    }


    /** PStandardPieSectionLabelGenerator
    * Pie section labels that can be replaced per key
    **/
    private class PStandardPieSectionLabelGenerator extends StandardPieSectionLabelGenerator
    {
    	private Hashtable map = new Hashtable();

        public PStandardPieSectionLabelGenerator()
        {
        	super();
        }


		@Override
        public String generateSectionLabel(PieDataset dataset, Comparable key)
        {
			// Keys without a label set here fall back to the standard label.
			if (map.containsKey(key) == false)
				return super.generateSectionLabel(dataset, key);

			return (String) map.get(key);
        }


        /**
         * Set X label to translated label
         * @param key Comparable
         * @param newLabel String
         */
        public void setLabel(Comparable key, Comparable newLabel)
        {
        	map.put(key, newLabel);
        }


		@Override
		protected void finalize() throws Throwable
		{
			if (map != null)
			{
				map.clear();
				map = null;
			}

			super.finalize();
		}
    }


	/** PGanttRenderer
	 * This class contains additional method for Gantt renderer to support
	 * changing paint for individual subTasks.
	 **/
	private class PGanttRenderer extends GanttRenderer
	{
		private HashMap<String, Paint> subTasks = null;
		private int row = -1;
		private int col = -1;
		private int subTask = -1;

		public PGanttRenderer()
		{
			super();
		}

		/**
		 * Returns the paint for an item, using a sub task paint if one is set.
		 * Consecutive calls for the same row and column step through the sub tasks.
		 * @param row Category row index.
		 * @param col Category column index.
		 * @return Paint.
		 */
		@Override
		public Paint getItemPaint(int row, int col)
		{
			// Subtask paints are used only after one has been set. Calls in a row for the same row
			// and column count up through the subtasks. For row 0 and column 1, they look up the
			// keys "0,1,0", "0,1,1" and so on. A change of row or column restarts the count at 0.
			if (subTasks != null && subTasks.size() > 0)
			{
				if (this.row != row || this.col != col)
				{
					this.row = row;
					this.col = col;
					subTask = -1;
				}

				subTask++;

				Paint paint = getSubTaskPaint(this.row, this.col, subTask);

				// Subtasks without their own paint fall back to the series paint.
				if (paint != null)
					return paint;
			}

			return super.getItemPaint(row, col);
		}


		/**
		 * Set Paint for sub task in a Gantt chart
		 * @param row int Series
		 * @param col int Column
		 * @param subCol int Sub Column
		 * @param paint Paint color
		 */
		public void setSubTaskPaint(int row, int col, int subCol, Paint paint)
		{
			if (subTasks == null)
				subTasks = new HashMap<String, Paint>();

			// The key is the three indices joined by commas, so row 2, column 5, subtask 1 gives
			// "2,5,1".
			String key = "" + row + ',' + col + ',' + subCol;
			subTasks.put(key, paint);
		}


		/** getSubTaskPaint
		 * This method gets paint of a sub task for a set position
		 **/

		private Paint getSubTaskPaint(int row, int col, int subCol)
		{
			try
			{
				String key = "" + row + ',' + col + ',' + subCol;

				if (subTasks.containsKey(key) == false)
					return null;

				// A stored Paint that is not a Color fails the cast, and the failure gives null,
				// so the default paint is used.
				return (Color) subTasks.get(key);
			}
			catch (Throwable ignored)
			{
			}

			return null;
		}


		@Override
		protected void finalize() throws Throwable
		{
			if (subTasks != null)
			{
				subTasks.clear();
				subTasks = null;
			}

			super.finalize();
		}
	}
}
