package com.caldadex.services.jdlg.controls;

import com.caldadex.services.protocols.dlg.Dlg;
import com.caldadex.services.tools.Debug;
import com.caldadex.services.tools.HtmlTool;
import com.caldadex.services.tools.Scaling;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Font;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.table.TableColumn;

public class ETableHeader extends AbstractControl {
	private static HashMap attributeList = new HashMap();
	// attribute IDs
	private static final int TITLE_ATTR_ID = 0;

	private static final int COLTYPE_ATTR_ID = 1;

	private static final int RESIZABLE_ATTR_ID = 2;

	private static final int INDEX_ATTR_ID = 3;

	private static final int VINDEX_ATTR_ID = 4;

	private static final int ALIGN_ATTR_ID = 5;

	private static final int AUTOWIDTH_ATTR_ID = 6;

	private static final int SORTTEMPLATE_ATTR_ID = 7;

	private static final int FILTERHTML_ATTR_ID = 8;

	private static final int FORMAT_ATTR_ID = 9;

	private static final int VISIBLE_ATTR_ID = 10;

	private static final int LINE_ATTR_ID = 11;

	private static final int LINE_BUF_ATTR_ID = 12;

	private static final int VLINE_ATTR_ID = 13;

	private static final int VLINE_BUF_ATTR_ID = 14;

	private static final int MARGIN_ATTR_ID = 15;

	private static final int USERHIDE_ATTR_ID = 16;

	/* Mandatory class name */
	public static final String CLASS_ATTR_NAME = "ListBoxHeader";

	/**
	 * Class constructor
	 */
	public ETableHeader() {
		// The peer is a label with no own table column; the Swing column is reached through the
		// parent list box.
		peer = new EJTableHeader();
		isModified = true;
	}

	/** Use Java events or pass to parent. */
	public void postConstruction() {
		super.postConstruction();

		// Mouse events go to the parent list box rather than to this header.
		peer.removeMouseListener(this);
	}

	/**
	 * Create independent copy of object.
	 * 
	 * @return Independent copy
	 */
	public Object clone() {
		ETableHeader obj = new ETableHeader();
		cloneAttributes(obj);
		return obj;
	}

	/**
	 * Clone control attributes, including widget-specific attributes, into other
	 * instance.
	 * 
	 * @param obj
	 *            Other instance (clone)
	 */
	protected final void cloneAttributes(ETableHeader obj) {
		// Clone common property values first
		super.cloneAttributes(obj);

		// Clone widget-specific values
		obj.setColType(getColType());
		obj.setResizable(getResizable());
		obj.setTextposCode(getTextposCode());
		obj.setTitle(getTitle());
		// The clone gets autowidth only as a request; it triggers a layout change in the copy.
		obj.setAutoWidth(autoWidth ? 1 : 0);
		if (formatString != null)
			obj.setFormat(getFormat());
		// The margin is copied only if it was set explicitly, so the clone keeps following the
		// list box default otherwise.
		if (marginAttrSet)
			obj.setMarginAttr(marginAttr);
		obj.userHide = userHide;
	}

	/** Dispose of all allocated system resources */
	protected void finalize() throws Throwable {
		dispose();
	}

	/**
	 * Dispose of all allocated system resources (even if control is strongly
	 * coupled) before session is disposed.
	 */
	public void dispose() {
		if (isDisposed)
			return;

		super.dispose();
	}

	/**
	 * Modify control attribute value.
	 * 
	 * @param rq
	 *            Dialog request
	 * @param rs
	 *            Response to dialog request
	 * @return 0 if attribute value could be set, error status otherwise
	 */
	public int setAttributeValue(Dlg.Rq.SET rq, Dlg.Rs.STATUS rs) throws Dlg.Status {
		int rc;

		Integer iAttrID = (Integer) attributeList.get(rq.attr);
		if (iAttrID != null) {
			// An index selects one row; only line supports it when setting, and other attributes
			// return status 8.
			if (rq.index != null) // Vector item or range
			{
				switch (iAttrID.intValue()) {
				case LINE_ATTR_ID:
					rc = setLine(rq.getValueString(), getInt(rq.index));
					break;
				default:
					rc = 8;
					break;
				}
				return rc;
			}

			switch (iAttrID.intValue()) {
			case TITLE_ATTR_ID:
				setTitle(rq.getValueString());
				break;
			case COLTYPE_ATTR_ID:
				setColType(rq.getValueInt());
				break;
			case RESIZABLE_ATTR_ID:
				setResizable(rq.getValueInt());
				break;
			case ALIGN_ATTR_ID:
				setTextpos(rq.getValueString());
				break;
			case AUTOWIDTH_ATTR_ID:
				setAutoWidth(rq.getValueInt());
				break;
			case FORMAT_ATTR_ID:
				setFormat(rq.getValueString());
				break;
			case VISIBLE_ATTR_ID:
				setColumnVisible(rq.getValueInt());
				break;
			case LINE_ATTR_ID:
				// Without an index the line attribute acts on the current row.
				return setLine(rq.getValueString(), 0);
			case MARGIN_ATTR_ID:
				setMarginAttr(rq.getValueInt());
				break;
			case USERHIDE_ATTR_ID:
				setUserHide(rq.getValueInt());
				break;
			default:
				// Attributes that are known but read-only here, such as index, vindex or
				// sorttemplate, return status 1.
				return 1;

			}
			return 0;
		}

		return super.setAttributeValue(rq, rs);
	}

	/**
	 * Query control attribute value.
	 * 
	 * @param rq
	 *            Dialog request
	 * @param rs
	 *            Dialog response
	 * @return 0 if attribute value could be retrieved, error status otherwise
	 */
	public int getAttributeValue(Dlg.Rq.GET rq, Dlg.Rs.GET rs) {
		int rc;

		Integer iAttrID = (Integer) attributeList.get(rq.attr);
		if (iAttrID != null) {
			if (rq.index != null) // Vector item or range
			{
				switch (iAttrID.intValue()) {
				case LINE_ATTR_ID:
					// Status 11 is returned when the row lies beyond the model and no value could
					// be stored in the response.
					if (!rs.setValueString(getLine(getInt(rq.index)))) {
						rc = 11;
						break;
					}
					rc = 0;
					break;
				case VLINE_ATTR_ID:
					if (!rs.setValueString(getVLine(getInt(rq.index)))) {
						rc = 11;
						break;
					}
					rc = 0;
					break;
				default:
					rc = 8;
					break;
				}
				return rc;
			}

			switch (iAttrID.intValue()) {
			case TITLE_ATTR_ID:
				rs.setValueString(getTitle());
				break;
			case COLTYPE_ATTR_ID:
				rs.setValueInt(getColType());
				break;
			case RESIZABLE_ATTR_ID:
				rs.setValueInt(getResizable());
				break;
			case INDEX_ATTR_ID:
				rs.setValueInt(getIndex());
				break;
			case VINDEX_ATTR_ID:
				rs.setValueInt(getVIndex());
				break;
			case ALIGN_ATTR_ID:
				rs.setValueString(getTextpos());
				break;
			case FORMAT_ATTR_ID:
				rs.setValueString(getFormat());
				break;
			case VISIBLE_ATTR_ID:
				rs.setValueInt(getColumnVisible());
				break;
			case LINE_ATTR_ID:
				if (!rs.setValueString(getLine(0))) {
					return 11;
				}
				break;
			case LINE_BUF_ATTR_ID:
				rs.setValueString(getLineBuf());
				break;
			case VLINE_ATTR_ID:
				if (!rs.setValueString(getVLine(0))) {
					return 11;
				}
				break;
			case VLINE_BUF_ATTR_ID:
				rs.setValueString(getVLineBuf());
				break;
			case MARGIN_ATTR_ID:
				rs.setValueInt(getMarginAttr());
				break;
			case USERHIDE_ATTR_ID:
				rs.setValueInt(getUserHide());
				break;
			default:
				return 1;
			}
			return 0;
		}

		return super.getAttributeValue(rq, rs);
	}

	/**
	 * Set parent of control.
	 * 
	 * @param parent
	 *            New parent
	 * @return 0 if parent could be set, error status otherwise
	 */
	public int setParent(AbstractControlContainer parent) {
		// A header may only live inside a list box; every cast of parent to EListBox in this class
		// relies on this check.
		if (!(parent instanceof EListBox))
			return 9;

		return super.setParent(parent);
	}

	/**
	 * Query class name.
	 * 
	 * @return Control's class name
	 */
	public String getClassName() {
		return CLASS_ATTR_NAME;
	}

	// =========================================================================================================
	// Attribute index
	// -------------------------------------------------------------------------------------------------------------

	public int getIndex() {
		return ((EListBox) parent).getColumnModelID(this);
	}

	public int getVIndex() {
		return ((EListBox) parent).getColumnViewID(this);
	}

	// =========================================================================================================
	// Attribute coltype
	// -------------------------------------------------------------------------------------------------------------
	private static final String INDEX_ATTR_NAME = "index";

	private static final String VINDEX_ATTR_NAME = "vindex";

	private static final String COLTYPE_ATTR_NAME = "coltype";

	public static final int COLTYPE_STRING = 0;

	public static final int COLTYPE_NUMERIC = 1;

	public static final int COLTYPE_BOOLEAN = 2;

	public static final int COLTYPE_PROGRESS = 3;

	public static final int COLTYPE_SELECT = 4;

	public static final int COLTYPE_FOLDED = 5;

	public static final int COLTYPE_DATE = 6;

	private int colType = COLTYPE_STRING;

	/**
	 * Set column type.
	 * 
	 * @param nType
	 *            Column type (string/numeric)
	 * @return 0 if column type could be set, error status otherwise
	 */
	public final int setColType(int nType) {
		int nStatus;

		// COLTYPE_SELECT is not accepted here and yields status 11, leaving the current type
		// unchanged.
		switch (nType) {
		case COLTYPE_STRING:
		case COLTYPE_NUMERIC:
		case COLTYPE_BOOLEAN:
		case COLTYPE_PROGRESS:
		case COLTYPE_FOLDED:
		case COLTYPE_DATE:
			colType = nType;
			nStatus = 0; // No error
			break;
		default:
			nStatus = 11;
		}

		return nStatus;
	}

	/**
	 * Query column type.
	 * 
	 * @return Column type (string/numeric)
	 */
	public final int getColType() {
		return colType;
	}

	// =========================================================================================================
	// Attribute sorttemplate
	// -------------------------------------------------------------------------------------------------------------
	private static final String SORTTEMPLATE_ATTR_NAME = "sorttemplate";

	public int setSortTemplate(String nType) {
		return 0;
	}

	public String getSortTemplate() {
		return "";
	}

	// =========================================================================================================
	// Attribute filterhtml
	// -------------------------------------------------------------------------------------------------------------
	private static final String FILTERHTML_ATTR_NAME = "filterhtml";

	private boolean enableFilter = false;

	public void setFilterHTML(int val) {
		enableFilter = (val == 0) ? false : true;
	}

	public int getFilterHTML() {
		return enableFilter ? 1 : 0;
	}

	// =========================================================================================================
	// Attribute enabled
	// -------------------------------------------------------------------------------------------------------------
	public int getSensitive() {
		return 0;
	}

	// =========================================================================================================
	// Attribute align/textpos
	// -------------------------------------------------------------------------------------------------------------
	private static final String TEXTPOS_ATTR_NAME = "textpos";

	private static final String ALIGN_ATTR_NAME = "align";

	public static final int ALIGN_LEFT = 0;

	public static final int ALIGN_CENTER = 1;

	public static final int ALIGN_RIGHT = 2;

	private int textpos = ALIGN_LEFT;

	/**
	 * Set text position.
	 * 
	 * @param textpos
	 *            Text position (left, center, right)
	 * @return 0 if text position could be set, error status otherwise
	 */
	public final int setTextpos(String textpos) {
		if (textpos.equalsIgnoreCase("left"))
			this.textpos = ALIGN_LEFT;
		else if (textpos.equalsIgnoreCase("center"))
			this.textpos = ALIGN_CENTER;
		else if (textpos.equalsIgnoreCase("right"))
			this.textpos = ALIGN_RIGHT;
		else
			return 11;
		isModified = true;
		return 0;
	}

	/**
	 * Set text position by code.
	 * 
	 * @param nTextpos
	 *            Text position (left, center, right)
	 * @return 0 if text position could be set, error status otherwise
	 */
	public final int setTextposCode(int nTextpos) {
		switch (nTextpos) {
		case ALIGN_LEFT:
		case ALIGN_CENTER:
		case ALIGN_RIGHT:
			textpos = nTextpos;
			isModified = true;
			return 0;
		}

		return 11;
	}

	/**
	 * Query text position.
	 * 
	 * @return Control's text position (left/center/right)
	 */
	public final String getTextpos() {
		String res;
		switch (textpos) {
		case ALIGN_CENTER:
			res = "center";
			break;
		case ALIGN_RIGHT:
			res = "right";
			break;
		default:
			res = "left";
			break;
		}
		return res;
	}

	/**
	 * Query text position as code.
	 * 
	 * @return Control's text position as code (left/center/right)
	 */
	public final int getTextposCode() {
		return textpos;
	}

	// =========================================================================================================
	// Attribute title
	// -------------------------------------------------------------------------------------------------------------
	private static final String TITLE_ATTR_NAME = "title";

	private String title = "";

	/** Default column width, in layout cells, used with raster sizes */
	private static final int DEFAULT_WIDTH = 8;

	public final int setTitle(String title) {
		this.title = title;
		isModified = true;
		return 0;
	}

	public final String getTitle() {
		return title;
	}

	// =========================================================================================================
	// Common attributes
	// -------------------------------------------------------------------------------------------------------------

	/** Column width has to be applied to the Swing column. */
	private boolean widthModified = false;

	public void setWidth(int width) {
		super.setWidth(width);
		widthModified = true;
		// An explicit width turns off automatic sizing so layout does not overwrite it.
		autoWidth = false; // Do not allow auto width
	}

	/**
	 * Get pixel width, optionally including some extra cells.
	 * 
	 * @param nCells
	 *            Number of extra cells to add to pixel width; may be zero or negative
	 * @return Pixel width.
	 */
	private final int pixelWidth(int nCells, Scaling scaling) {
		int width = getWidth();

		if (useRasterSize) {
			int cellWidth = getLayoutCellWidth();
			width *= cellWidth;
			// Negative or zero cell counts add nothing here, so only extra cells are ever added in
			// raster mode.
			if (nCells > 0) {
				width += nCells * cellWidth;
			}
		} else {
			// Vector mode ignores nCells and only scales the stored width.
			width = (int) Math.round(width * scaling.x);
		}

		return width;
	}

	/**
	 * Calculate dlg width for some width in pixels between cells.
	 * 
	 * @param nWidth
	 *            Column width, in pixels, to be scaled from pixels to dlg units.
	 * @param nCells
	 *            Number of cells to reserve; width of n cells will be reserved.
	 * @param scaling
	 *            Scaling to be used if font is vector font; may be null if raster font is used. If
	 *            this is null and a vector font is used, i.e. useRasterSize is false, a new scaling
	 *            is derived from the control's current font.
	 * @return Dlg width, >= 0
	 */
	private final int dlgWidth(int nWidth, int nCells, Scaling scaling) {
		if (useRasterSize) {
			// Rounds up to whole cells, then subtracts the reserved cells without going below
			// zero; with 8 pixel cells, 50 pixels give 7 cells and, reserving 2, a width of 5.
			int nCalculatedCells = (int) Math.ceil((double) nWidth / getLayoutCellWidth());

			// Ensure that at least n cells are always reserved
			return (nCalculatedCells > nCells ? (nCalculatedCells - nCells) : 0);
		}

		if (scaling == null) {
			scaling = getScaling();
		}

		return (int) Math.round(nWidth / scaling.x);
	}

	// =========================================================================================================
	// Attribute resizable
	// -------------------------------------------------------------------------------------------------------------
	private static final String RESIZABLE_ATTR_NAME = "resizable";

	private boolean resizable = true;

	private boolean resizableModified = true;

	/**
	 * Set column resizable (yes/no).
	 * 
	 * @param val
	 *            Non-zero => column is resizable
	 */
	public void setResizable(int val) {
		boolean resizable = val != 0;
		// Modification flags are raised only on an actual change, so eloq2swing updates the Swing
		// column just when needed.
		if (resizable != this.resizable) {
			this.resizable = resizable;
			resizableModified = true;
			isModified = true;
		}
	}

	/**
	 * Query column resizable.
	 * 
	 * @return 1 if column is resizable; 0 if it is not resizable
	 */
	public int getResizable() {
		return (resizable) ? 1 : 0;
	}

	// =========================================================================================================
	// Attribute line
	// -------------------------------------------------------------------------------------------------------------
	private static final String LINE_ATTR_NAME = "line";

	private static final String VLINE_ATTR_NAME = "vline";

	/**
	 * Query table column content at specific row.
	 * 
	 * @param line
	 *            0 to query content at current row
	 * @return Table column content at specific row, null if it could not be determined
	 */
	public String getLine(int line) {
		EListBox lb = (EListBox) parent;
		// Row 0 or below means the current row; positive rows are 1-based and are converted to the
		// 0-based model index.
		if (line < 1)
			line = lb.getCy();
		else
			line--; // Dlgs are 1-based

		final EListBox.EJTableModel tm = lb.tmodel;
		// The bound is checked so that a row equal to or beyond the row count does not reach the
		// model.
		if (line >= tm.getRowCount())
			return null;
		return tm.getValueAt(line, lb.getColumnModelID(this)).toString();
	}

	/**
	 * Modify table column content at specific row.
	 * 
	 * @param line
	 *            0 to modify content at current line
	 * @return 0 if modified successfully, error status otherwise
	 */
	public int setLine(String content, int line) {
		EListBox lb = (EListBox) parent;
		if (line < 1)
			line = lb.getCy();
		else
			line--;

		// Perform any uncommitted tree structure modifications
		lb.cn.safeCommit();

		final EListBox.EJTableModel tm = lb.tmodel;
		if (line >= tm.getRowCount())
			return 11;
		// The model is written while holding the list box lock.
		synchronized (lb) {
			tm.setValueAt(content, line, lb.getColumnModelID(this));
		}

		return 0;
	}

	/**
	 * Query entire table column.
	 * 
	 * @return Contents of entire table column including newline between lines.
	 */
	private String getLineBuf() {
		EListBox lb = (EListBox) parent;
		// Perform any uncommitted tree structure modifications
		lb.cn.safeCommit();
		// Determine list box model data
		final EListBox.EJTableModel tm = lb.tmodel;
		int index = lb.getColumnModelID(this);
		// Determine length of final result
		final StringBuilder sb = new StringBuilder();
		// Every value, the last included, is followed by a separator, so an empty column yields an
		// empty string and n rows yield n separators.
		final String newLine = lb.newline ? "\r\n" : "\n";
		// Concatenate all table column values
		final int count = tm.getRowCount();
		for (int x = 0; x < count; x++) {
			sb.append(tm.getValueAt(x, index).toString());
			// Append newline separator
			sb.append(newLine);
		}
		return sb.toString();
	}

	/**
	 * Query table column content at specific row.
	 * 
	 * @param line
	 *            0 to query content at current line
	 * @return Table column content at specific row, null if it could not be determined
	 */
	public String getVLine(int line) {
		EListBox lb = (EListBox) parent;
		if (line < 1)
			line = lb.getCy();
		else
			line--; // Dlgs are 1-based

		lb.cn.safeCommit();
		final EListBox.EJTableModel tm = lb.tmodel;
		if (line >= tm.getRowCount())
			return null;
		// The visible row is mapped through the sorter to the model row, so vline follows the
		// displayed order while line follows model order.
		return tm.getValueAt(lb.tsorter.modelIndex(line), lb.getColumnModelID(this)).toString();
	}

	/**
	 * Query entire table column.
	 * 
	 * @return Contents of entire table column including newline between lines.
	 */
	private String getVLineBuf() {
		EListBox lb = (EListBox) parent;

		// Perform any uncommitted tree structure modifications
		lb.cn.safeCommit();

		// Determine list box model data
		final EListBox.EJTableModel tm = lb.tmodel;
		final int index = lb.getColumnModelID(this);
		final StringBuilder sb = new StringBuilder();
		final String newLine = lb.newline ? "\r\n" : "\n";

		// Concatenate all table column values
		final int count = tm.getRowCount();
		for (int x = 0; x < count; x++) {
			// Rows are collected in display order through the sorter.
			sb.append(tm.getValueAt(lb.tsorter.modelIndex(x), index).toString());
			// Append newline separator
			sb.append(newLine);
		}
		return sb.toString();
	}

	// =========================================================================================================
	// Attribute autowidth
	// -------------------------------------------------------------------------------------------------------------
	private static final String AUTOWIDTH_ATTR_NAME = "autowidth";

	private boolean autoWidth = false;

	public void setAutoWidth(int val) {
		boolean autoWidth = val != 0;
		if (autoWidth != this.autoWidth) {
			this.autoWidth = autoWidth;
			if (autoWidth) {
				// Update column at next possible ocasion
				setLayoutChanged();
			}
		}
	}

	// =========================================================================================================
	// Attribute format
	// -------------------------------------------------------------------------------------------------------------
	private static final String FORMAT_ATTR_NAME = "format";

	/** Format specification as provided by client. */
	private String formatString = null;

	/** Format to convert from data page format into internal format. */
	private Format inFormat = null;

	/** Format to convert from internal format into display format. */
	private Format outFormat = null;

	/**
	 * Set format.
	 * 
	 * @param format
	 *            Format specification.
	 */
	private void setFormat(String format) {
		if (format != null && format.length() > 0)
			formatString = format;
		else
			formatString = null;
		// Only the output format is reset; it is rebuilt lazily from the new pattern on next use.
		outFormat = null; // Reset format
	}

	/**
	 * Query format.
	 * 
	 * @return Format specification.
	 */
	private String getFormat() {
		return (formatString != null) ? formatString : "";
	}

	/**
	 * Format value before it is inserted into list box cell.
	 * 
	 * @param value
	 *            Value to be formatted
	 * @return Formatted value, or original value if no format has been defined.
	 */
	public String getFormattedValue(String value) {
		// Empty values are returned unchanged and never get the date default below.
		if (value.length() == 0)
			return value;

		String format = formatString;
		if (format != null) {
			try {
				switch (colType) {
				case COLTYPE_NUMERIC:
				case COLTYPE_DATE: {
					// Plain text of the value; null if it is the value itself
					String strippedValue = HtmlTool.text(value);
					if (strippedValue == value)
						strippedValue = null;

					if (colType == COLTYPE_NUMERIC) {
						// Numeric value formatting
						if (inFormat != null)
							inFormat = null; // Numeric format will not parse
						final DecimalFormat df;
						if (outFormat instanceof DecimalFormat)
							df = (DecimalFormat) outFormat;
						else {
							df = new DecimalFormat(format);
							outFormat = df; // Cache for next use
						}
						if (strippedValue != null) {
							// When the value carries markup, only the plain text inside it is
							// replaced by its formatted form and the surrounding markup is kept.
							int usedPos = value.indexOf(strippedValue);
							if (usedPos >= 0)
								return value.substring(0, usedPos).concat(df.format(Double.parseDouble(strippedValue)))
										.concat(value.substring(usedPos + strippedValue.length()));
						}
						return df.format(Double.parseDouble(value));
					} else if (colType == COLTYPE_DATE) {
						// Date value formatting
						if (strippedValue != null ? strippedValue.length() == 8 : value.length() == 8) {
							final SimpleDateFormat idf;
							if (inFormat instanceof SimpleDateFormat)
								idf = (SimpleDateFormat) inFormat;
							else {
								idf = new SimpleDateFormat("yyyyMMdd");
								inFormat = idf; // Cache for next use
							}

							final SimpleDateFormat odf;
							if (outFormat instanceof SimpleDateFormat)
								odf = (SimpleDateFormat) outFormat;
							else {
								odf = new SimpleDateFormat(format);
								outFormat = odf; // Cache for next use
							}

							if (strippedValue != null) {
								int usedPos = value.indexOf(strippedValue);
								if (usedPos >= 0)
									return value.substring(0, usedPos)
											.concat(odf.format(idf.parse(strippedValue)))
											.concat(value.substring(usedPos + strippedValue.length()));
							}
							return odf.format(idf.parse(value));
						}
					}
				}
				}
			} catch (Throwable t) {
				Debug.log(0, 2, getPath() + " ListBoxHeader.format error: "
						+ t.getLocalizedMessage());
				format = null; // Format is not valid
			}
		}
		// With no format, or a failed one, an eight-character date value is shown as
		// day.month.year, so 20240131 becomes 31.01.2024.
		if (format == null && colType == COLTYPE_DATE && value.length() == 8) {
			// Default for date fields
			return value.substring(6, 8) + "." + value.substring(4, 6) + "." + value.substring(0, 4);
		}
		return value;
	}

	// =========================================================================================================
	// Attribute margin
	// -------------------------------------------------------------------------------------------------------------
	private static final String MARGIN_ATTR_NAME = "margin";

	private int marginAttr = 0;

	/** Margin attribute has been set explicitly. */
	private boolean marginAttrSet = false;

	/** Actual cell margin, in pixels. */
	private int cellMargin = 0;

	public void setMarginAttr(int margin) {
		marginAttr = margin;
		marginAttrSet = true;
	}

	public int getMarginAttr() {
		return marginAttr;
	}

	/**
	 * Determine actual cell margin, in pixels.
	 * 
	 * @return Cell margin in pixels
	 */
	public int getCellMargin() {
		return cellMargin;
	}

	// =========================================================================================================
	// Attribute userhide
	// -------------------------------------------------------------------------------------------------------------
	private static final String USERHIDE_ATTR_NAME = "userhide";

	private boolean userHide = true;

	public void setUserHide(int userHide) {
		this.userHide = userHide != 0;
	}

	public int getUserHide() {
		return userHide ? 1 : 0;
	}

	public boolean userHide() {
		return userHide;
	}

	// =========================================================================================================
	// Attribute visible
	// -------------------------------------------------------------------------------------------------------------
	private static final String VISIBLE_ATTR_NAME = "visible";

	public void setColumnVisible(int visible) {
		this.visible = visible != 0;
		// Visibility changes are flagged on the parent, which owns the table's column set.
		parent.isModified = true;
	}

	public int getColumnVisible() {
		return visible ? 1 : 0;
	}

	// =========================================================================================================
	// Attribute viewsortkey
	// -------------------------------------------------------------------------------------------------------------

	private int viewSortKey = 0;

	public void setViewSortKey(int nNumber) {
		viewSortKey = nNumber;
	}

	public int getViewSortKey() {
		return viewSortKey;
	}

	// =========================================================================================================
	// Hidden columns
	// -------------------------------------------------------------------------------------------------------------

	protected TableColumn hiddenColumn = null;

	public void setHiddenColumn(TableColumn tmpColumn) {
		hiddenColumn = tmpColumn;
	}

	public TableColumn getHiddenColumn() {
		return hiddenColumn;
	}

	// =========================================================================================================
	// Focus management
	// -------------------------------------------------------------------------------------------------------------
	public boolean isFocusable(boolean visible) {
		return false;
	}

	// ============================================================================================================
	// Layout management
	// ------------------------------------------------------------------------------------------------------------

	public void fontModified(Font font) {
		// Let parent determine new column height based on its font
		super.fontModified(font);
		// Invalidate layout cell width
		layoutCellWidth = 0;
		// Invalidate column width
		widthModified = true;
		// Update column at next time
		setLayoutChanged();
	}

	/**
	 * Update Swing model from Caldadex model.
	 */
	public void eloq2swing(boolean rotatable) {
		if (resizableModified) {
			resizableModified = false;
			TableColumn column;
			final EListBox lb = (EListBox) parent;
			// A negative view index means the column is not in the view model, so the stored
			// hidden column is used instead; either may be null, in which case the flag is still
			// cleared.
			int viewIndex = lb.getColumnViewID(this);
			if (viewIndex >= 0)
				column = lb.table.getColumnModel().getColumn(viewIndex);
			else
				column = getHiddenColumn();
			if (column != null)
				column.setResizable(resizable);
		}
		// A title set after the header was added is shown in its column of the list.
		final int titleView = ((EListBox) parent).getColumnViewID(this);
		if (titleView >= 0 && !title.equals(((EListBox) parent).table.getColumnModel().getColumn(titleView).getHeaderValue())) {
			((EListBox) parent).table.getColumnModel().getColumn(titleView).setHeaderValue(title);
			((EListBox) parent).table.getTableHeader().repaint();
		}
		// Auto width also triggers layout every time until layout clears it.
		if (widthModified || autoWidth) {
			// Set layout changed so that layout function will be called later by
			// layout manager
			setLayoutChanged();
		}
	}

	/** Get model data from Swing without JDK specific feedback. */
	public void swing2eloq(Dlg.Rs.DO container) {
		// widthModified will be true if client has explicitly set column width in which
		// case we don't need to (ought to) retrieve the current column size from UI
		if (!widthModified && visible && parent.getPeer().isShowing()) {
			final EListBox lb = (EListBox) parent;
			// Take the current column width from the Swing table, reserving 2 cells
			int nIndex = lb.getColumnViewID(this);
			if (nIndex >= 0) {
				TableColumn column = lb.table.getColumnModel().getColumn(nIndex);
				// Two cells are reserved, mirroring pixelWidth(2, ...) in layoutWidth, so a column
				// read back and written again keeps the same stored width.
				width = dlgWidth(column.getWidth(), 2, null);
			}
		}
	}

	/** Layout has been invoked at least once. */
	private boolean layoutInvoked = false;

	/** Layout component. */
	public boolean layout(Dimension position, Dimension coption, Scaling scaling) {
		// Zero current cell width
		layoutCellWidth = 0;
		// Zero current cell margin
		cellMargin = 0;

		final EListBox lb = (EListBox) parent;

		// Margin is a percentage of the parent's content width; an explicitly set margin attribute
		// overrides the list box default. A margin of 1 is treated as 50 percent, so with a
		// content width of 400 pixels margin 1 gives 200 and margin 5 gives 20 pixels per side.
		int margin = marginAttrSet ? marginAttr : lb.getColMargin();
		if (margin > 0) {
			if (margin == 1)
				margin = 50;
			// Column margin is wrt parent's content width
			cellMargin = (int) Math.round((double) coption.width * margin / 100.0);
		}

		if (autoWidth) {
			// Auto width is a one-shot request: it is cleared before measuring, so a later layout
			// keeps the computed width unless setAutoWidth is called again.
			autoWidth = false;
			int calculatedWidth;
			switch (colType) {
			// Boolean columns are sized to the header title and progress columns keep their
			// current width; every other type is measured from its widest formatted content.
			case COLTYPE_BOOLEAN:
				// Based on width of header
				calculatedWidth = getHeaderWidth();
				break;
			case COLTYPE_PROGRESS:
				// Based on current column width
				calculatedWidth = pixelWidth(0, scaling);
				break;
			default:
				// Based on widest of content
				calculatedWidth = getWidestContent();
			}
			// Add space for list box lines and column margins
			calculatedWidth += lb.getHlines();
			// The margin is added once per side, so a 20 pixel cell margin adds 40 pixels to the
			// measured width.
			calculatedWidth += cellMargin << 1;
			// Scale calculated width
			final int newWidth = dlgWidth(calculatedWidth, 1, scaling);

			if (newWidth != width) {
				width = newWidth;
				widthModified = true;
			}
		} else if (!layoutInvoked && !isWidthSet()) {
			// First invocation of layout function and no width has been set
			if (useRasterSize) {
				width = DEFAULT_WIDTH;
			} else {
				// Without raster sizes the width is in scaled units, taken here as ten times the
				// width of an 'X'.
				width = 10 * fontReference.getCharWidth(1.0, 'X');
			}
			widthModified = true; // Commit changes to Swing layer
		}

		// The Swing column is touched only when the width actually changed, and the flag is
		// cleared before applying so the next layout does not reapply it.
		if (widthModified) {
			widthModified = false;
			layoutWidth(lb, scaling);
		}
		// Set at the end so the default width branch above runs on the first invocation only.
		layoutInvoked = true;
		return false;
	}

	/** Layout and set column width. */
	public void layoutWidth(EListBox lb, Scaling scaling) {
		TableColumn column;
		int viewIndex = lb.getColumnViewID(this);
		if (viewIndex >= 0)
			column = lb.table.getColumnModel().getColumn(viewIndex);
		else
			column = getHiddenColumn();
		if (column != null) {
			int nWidth = pixelWidth(2, scaling);
			column.setWidth(nWidth);
			column.setPreferredWidth(nWidth);
		}
	}

	/** Cached layout cell width, in pixels. */
	private int layoutCellWidth = 0;

	static {
		attributeList.put(TITLE_ATTR_NAME, new Integer(TITLE_ATTR_ID));
		attributeList.put(COLTYPE_ATTR_NAME, new Integer(COLTYPE_ATTR_ID));
		attributeList.put(RESIZABLE_ATTR_NAME, new Integer(RESIZABLE_ATTR_ID));
		attributeList.put(TEXTPOS_ATTR_NAME, new Integer(ALIGN_ATTR_ID));
		attributeList.put(ALIGN_ATTR_NAME, new Integer(ALIGN_ATTR_ID));
		attributeList.put(INDEX_ATTR_NAME, new Integer(INDEX_ATTR_ID));
		attributeList.put(VINDEX_ATTR_NAME, new Integer(VINDEX_ATTR_ID));
		attributeList.put(AUTOWIDTH_ATTR_NAME, new Integer(AUTOWIDTH_ATTR_ID));
		attributeList.put(SORTTEMPLATE_ATTR_NAME, new Integer(
				SORTTEMPLATE_ATTR_ID));
		attributeList.put(FILTERHTML_ATTR_NAME,
				new Integer(FILTERHTML_ATTR_ID));
		attributeList.put(FORMAT_ATTR_NAME, new Integer(FORMAT_ATTR_ID));
		attributeList.put(VISIBLE_ATTR_NAME, new Integer(VISIBLE_ATTR_ID));
		attributeList.put(LINE_ATTR_NAME, new Integer(LINE_ATTR_ID));
		attributeList.put(VLINE_ATTR_NAME, new Integer(VLINE_ATTR_ID));
		attributeList.put(MARGIN_ATTR_NAME, new Integer(MARGIN_ATTR_ID));
		attributeList.put(USERHIDE_ATTR_NAME, new Integer(USERHIDE_ATTR_ID));
	}

	/**
	 * Determine layout cell width, in pixels.
	 * 
	 * @return Layout cell width.
	 */
	private int getLayoutCellWidth() {
		// Zero marks the cache as invalid; fontModified and layout both reset it so a font change
		// is measured again.
		if (layoutCellWidth == 0) {
			layoutCellWidth = fontReference.getCharWidth(this, 'X');
		}
		return layoutCellWidth;
	}

	/**
	 * Calculate header width in pixels, including two extra cells for raster sizes.
	 * 
	 * @return Column header width in pixels.
	 */
	public int getHeaderWidth() {
		int nWidth = fontReference.getStringWidth(this, title);
		if (useRasterSize) {
			nWidth += 2 * getLayoutCellWidth();
		}
		return nWidth;
	}

	/**
	 * Measure widest column content in pixels.
	 * 
	 * @return Pixel width of widest column content.
	 */
	public int getWidestContent() {
		int widestContent = 0;
		int content;

		final EListBox lb = (EListBox) parent;
		final int ind = lb.getColumnModelID(this);
		final EListBox.EJTableModel tm = lb.tmodel;
		final int count = tm.getRowCount();
		for (int i = 0; i < count; i++) {
			// Format according to optional formatting rules.
			String value = getFormattedValue(tm.getValueAt(i, ind).toString());
			content = fontReference.getStringWidth(this, HtmlTool.text(value));
			if (content > widestContent)
				widestContent = content;
		}

		// Do not return a value less then header width
		int headerWidth = getHeaderWidth();
		if (headerWidth > widestContent)
			return headerWidth;
		return widestContent;
	}

	public boolean layoutAsChild() {
		return false;
	}

	// ------------------------------------------------------------------------------------------------------------

	class EJTableHeader extends JLabel implements PositionInterface {
		public void processEvent(AWTEvent e) {
			// Events the control chooses to ignore are dropped before Swing handles them.
			if (!ETableHeader.this.ignoreEvent(e)) {
				super.processEvent(e);
			}
		}
	}
}
