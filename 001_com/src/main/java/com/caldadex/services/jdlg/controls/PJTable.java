/*
 * Swing table that filters raw mouse and key input, fits its columns to the enclosing scroll pane,
 * and can draw user-made connections between cells of different columns. Columns get their
 * settings from the owning PTableBox, which is also asked for alternate row colors and told about
 * temporary selections. Connections are CellConnection objects holding model column indexes; their
 * screen points come from cell rectangles and are recomputed after header drags that resize or
 * move columns, and paint draws them after the normal cell painting. A connection drag must run
 * MousePressed, then mouseDragged, then MouseReleased, which turns it into a stored connection or
 * selects one under a click. A row header shares the table's selection model and row height, and
 * setHeaderInvisible decides which headers the scroll pane shows. setSearchString or
 * showSearchDialog prepares a text search that search then runs from the selected cell.
 */
package com.caldadex.services.jdlg.controls;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.plaf.UIResource;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import perform.POptionPane;
import perform.PerformUtilities;

/**
 * Input filtering, column fitting, connection drawing and search all share this component's
 * fields; the connection list exists only after setCellsConnectable(true) or a non-null
 * setCellConnections.
 */
class PJTable extends JTable implements MouseMotionListener, PIJPeer,
		POptionPane.SearchComponent, PIDragDropPeer {

	/**
	 * When false, processEvent drops every InputEvent before any other filtering, while focus and
	 * paint events still pass.
	 */
	private boolean allowEvents = true;

	/**
	 * Becomes true once getPreferredSize fits the columns while the window is visible; until then
	 * every preferred-size query fits them again.
	 */
	private boolean columnsResizedToFit = false;

	protected boolean cellsConnectable = false;

	/**
	 * Saved row, column and cell selection flags at indexes 0, 1 and 2; null means nothing is
	 * saved, which setCellsConnectable uses so it saves and restores only once.
	 */
	protected boolean[] selectionsAllowed = null;

	/**
	 * Null until connections are switched on or set; most readers check for null or rely on a
	 * caught exception.
	 */
	protected Vector cellConnections = null; // of CellConnections

	/**
	 * Connection being drawn with the mouse: created on press, its second point follows drags, and
	 * it is discarded on release.
	 */
	private CellConnection dragConnection = null;

	protected Color connectionColor = new Color(103, 20, 0);

	protected Color connectionSelectionColor = Color.red;

	private boolean isResize = false;

	protected PJTableColumnListener pjColumnListener = null;

	/**
	 * Pixels by which connection end points are inset from the cell corners in
	 * resetConnectionCoords.
	 */
	protected int radius = 4;

	/**
	 * Cell remembered from the last ordinary release; a release that selects a connection re-adds
	 * this cell to the selection.
	 */
	private int lastSelectedRow = 0;

	private int lastSelectedColumn = 0;
	
	protected PJTableRowHeader tableRowHeader = null;

	protected PTableBox ectrl = null;
	
	/**
	 * Picks the headers shown: 0 column and row header, 1 row header only, 2 column header only, 3
	 * and 4 none; 3 or more also switch the viewport to backing-store scrolling.
	 */
	protected int headerInvisible = 0;
	
	private PTableCellObjects.PProgressBarTableCellRenderer progressBarCellRenderer = null;
	private PTableCellObjects.PCheckBoxTableCellRenderer checkBoxCellRenderer = null;
	private PTableCellObjects.PComboBoxTableCellRenderer comboBoxCellRenderer = null;
	
	protected String searchString = null;
	
	protected boolean searchCaseSensitive = false;
	
	// 0 = contains, 1 = begins with, 2 = ends with
	private int searchMode = 0;
	
	/**
	 * While either flag is true resizeColumnsToFit returns at once and leaves the widths as they
	 * are.
	 */
	protected boolean isUserMouseDragged = false;
	
	protected boolean isUserColumnResize = false;
	
	protected boolean dropEnabled = false; 
	
	/**
	 * Set by a KEY_PRESSED reaching this table and cleared on every focus event; typed and
	 * released keys without such a press are dropped unless editing.
	 */
	protected boolean keyWasPressed = false;
	
	/**
	 * Set through setEditMode; lets typed keys pass without a prior press, and is cleared on
	 * cancel, focus loss or an unmatched key release.
	 */
	protected boolean editMode = false;
	
	// EVENTS:

    public boolean isCellEditable(int row, int column) {
        try
        {
            // Editing needs the column or cell to allow it and an editor component of type
            // PTableBox.EditorComponent that reports it is editing; an editor that is not a
            // DefaultCellEditor fails the cast and, like any exception, gives false.
            if (!isUserCellEditable(row, column)) return false;
    		DefaultCellEditor editor = (DefaultCellEditor)getCellEditor(row, column);
    		Component comp = editor.getComponent();
    		if (comp instanceof PTableBox.EditorComponent)
    			return ((PTableBox.EditorComponent)comp).isEditing();
    		else
                return false;
        }
        catch (Exception e){}
        return false;
    }
	
	public void cancelCellEditing()
	{
        // With no edit running getCellEditor returns null, and the caught exception makes the call
        // do nothing.
        try
        {
            DefaultCellEditor editor = (DefaultCellEditor)getCellEditor();
            editor.cancelCellEditing();
        }
        catch (Exception e){}
	}
	
	public void setEditMode(boolean mode)
	{
		editMode = mode;
	}
	
    public void editingCanceled(ChangeEvent e)
    {
		super.editingCanceled(e);
		// Cleared after the editor is removed, so the next typed key again needs a matching key
		// press.
		editMode = false; 
    }

	public void addListSelectionListener(ListSelectionListener listener)
	{
		getSelectionModel().addListSelectionListener(listener);
	}

	public void removeListSelectionListener(ListSelectionListener listener)
	{
		getSelectionModel().removeListSelectionListener(listener);
	}

	public void ensureIndexIsVisible(int row, int column)
	{
		Rectangle rect = getCellRect(row, column, false);
		if (rect != null)
			scrollRectToVisible(rect);
	}
    
	/**
	 * Filters input before normal Swing dispatch; an event that returns early never reaches the
	 * table's listeners or its UI.
	 */
	public void processEvent(AWTEvent event) {
		if (!allowEvents && event instanceof InputEvent) {
			return;
		}
		
		if (event instanceof MouseEvent) {
			MouseEvent mevent = (MouseEvent) event;

			// Right-button presses, clicks and drags are dropped; only the right-button release
			// passes on.
			if (SwingUtilities.isRightMouseButton(mevent)
					&& event.getID() != MouseEvent.MOUSE_RELEASED) {
				mevent.consume();
				return;
			}

			// Drags with Shift or Control held are dropped entirely.
			if (mevent.getID() == MouseEvent.MOUSE_DRAGGED
					&& (mevent.isShiftDown() || mevent.isControlDown())) {
				mevent.consume();
				return;
			}

            // Alt without Control is only consumed, with no return, so the event still goes to
            // super.processEvent marked as consumed.
            if ((mevent.isAltDown()) && !(mevent.isControlDown())
            	&& !SwingUtilities.isRightMouseButton(mevent))
            {
                // ignore Alt-modified mouse input:
                mevent.consume();
            }
            
            // Presses and releases with a click count of 2 or more are dropped; the MOUSE_CLICKED
            // event with that count still passes.
            if (mevent.getClickCount() >= 2 &&
                (mevent.getID() == MouseEvent.MOUSE_PRESSED ||
                 mevent.getID() == MouseEvent.MOUSE_RELEASED))
            {
                // no double clicking for the user:
                mevent.consume();
                return;
            }
		}
		
        if (event instanceof KeyEvent)
        {
        	KeyEvent kevent = (KeyEvent)event;
        	// The system popup menu gets the first chance at every key event; one it handles never
        	// reaches the table.
        	if (PerformUtilities.SystemPopupMenu.handleKeyEvent(kevent))
        		return;
        	if (kevent.getID() == KeyEvent.KEY_PRESSED)
        		keyWasPressed = true;
            // A typed key whose press this table did not see, such as one pressed before focus
            // arrived, is dropped unless edit mode is on.
            if (kevent.getID() == KeyEvent.KEY_TYPED && !keyWasPressed && !editMode)
            {
                kevent.consume();
                return;
            }
            // An unmatched release is dropped outside edit mode; in edit mode it passes and ends
            // edit mode.
            if (event.getID() == KeyEvent.KEY_RELEASED && !keyWasPressed)
            {
            	if (!editMode)
            	{
            		kevent.consume();
            		return;
            	}
            	editMode = false;
            }
        }
        
		super.processEvent(event);
	}

	public void processFocusEvent(FocusEvent event) {
        // Every focus gain or loss forgets earlier presses, so keys pressed before the change
        // count as unmatched.
        keyWasPressed = false;
		if (event.getID() == FocusEvent.FOCUS_LOST) editMode = false;
        super.processFocusEvent(event);
	}
	
	public void allowEvents(boolean allow) {
		allowEvents = allow;
	}

	public PJTable(PTableBox ectrl) {
		// These models are required: addColumn casts the model to PDefaultTableModel and the
		// column code casts the column model to PDefaultTableColumnModel.
		super(new PDefaultTableModel(), new PDefaultTableColumnModel());

		// Widths come from the column settings, and resizeColumnsToFit hands out any spare width.
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		setDefaultRenderer(Object.class,
				new PTableCellObjects.PDefaultTableCellRenderer());
		getTableHeader().setDefaultRenderer(
				new PTableCellObjects.PDefaultTableHeaderCellRenderer());
		// Columns then come only from createDefaultColumnsFromModel or addColumn, not from model
		// changes.
		setAutoCreateColumnsFromModel(false);
		// Needed so mouseDragged can extend a connection being drawn.
		addMouseMotionListener(this);

		// now create the column-resize and column-move listener:
		pjColumnListener = new PJTableColumnListener();

		// now set the RowHeader (creates corner):
		setTableRowHeader(createDefaultTableRowHeader());

		this.ectrl = ectrl;
		
		// Tab and Shift-Tab then reach the table as key events instead of moving focus.
		setFocusTraversalKeysEnabled(false);
	}
	
	/**
	 * Rebuilds all columns from the model's column count, copying type, alignment, editability,
	 * connectability, width, sort icon and background from ectrl by model index; a column of type
	 * -3 is added but then hidden through the column model.
	 */
	public void createDefaultColumnsFromModel(PTableBox ectrl) {
		TableModel dataModel = getModel();
		if (dataModel != null) {
			// Remove any current columns
			PDefaultTableColumnModel columnModel = (PDefaultTableColumnModel)getColumnModel();
			// Removing index 0 until empty avoids skipping columns as indexes shift.
			while (columnModel.getColumnCount() > 0) {
				columnModel.removeColumn(columnModel.getColumn(0));
			}

			// Create new columns from the data model info
			for (int i = 0; i < dataModel.getColumnCount(); i++) {
				PTableColumn newColumn = new PTableColumn(i);

				int type = ectrl.getColType(i);
				newColumn.setColType(type);
				newColumn.setAlignment(ectrl.getAlignment(i));
				newColumn.setColEditable(ectrl.getColEditable(i));
				newColumn.setColConnectable(ectrl.getColConnectable(i));
				newColumn.setColWidth(ectrl.getColWidth(i));
				newColumn.setShowSortIcon(ectrl.getShowSortIcon());
				newColumn.setSortIcon(ectrl.getSorticon());
				newColumn.setColBgc(ectrl.getColBgc(i));
				addColumn(newColumn);
				
                if (type == -3)
                {
                    columnModel.setColumnVisible(i, false);
                }
			}
		}
	}
	
	/**
	 * The header text defaults to the model's column value for the column's model index; a header
	 * set beforehand is kept.
	 */
	public void addColumn(TableColumn column) {
		PDefaultTableModel model = (PDefaultTableModel)getModel();
		int index = column.getModelIndex(); 
		Object col = model.getColumnValue(index);
		if (column.getHeaderValue() == null)
			column.setHeaderValue(col);
		getColumnModel().addColumn(column);
	}

	public Dimension getPreferredSize() {
		// Fits lazily on the first query that has columns and a laid-out viewport, so the parent
		// must be a JViewport; the flag stays false while the window is hidden, so fitting repeats
		// until it is shown.
		if (!columnsResizedToFit && getColumnCount() > 0
				&& ((JViewport) getParent()).getVisibleRect().width > 0) {
			Window window = SwingUtilities.windowForComponent(this);
			columnsResizedToFit = window.isVisible();
			
			resizeColumnsToFit();
		}
		return super.getPreferredSize();
	}

	public void resizeColumnsToFit() {
		if (isUserMouseDragged) return;
		
		if (isUserColumnResize) return;
		
		// fill up a complete screen with columns
		PDefaultTableColumnModel columnModel = (PDefaultTableColumnModel)getColumnModel();
		int numCols = columnModel.getColumnCount();
		if (numCols > 0) {
			JViewport viewport = (JViewport) getParent();
			JScrollPane scrollPane = (JScrollPane) viewport.getParent();
			Dimension size = scrollPane.getSize();
			
			try
			{
				// The row header sits in the scroll pane only for values 0 and 1, so only then its
				// width plus 4 pixels is taken off; a failure here leaves the width unchanged.
				if (headerInvisible <= 1)
				{
					int rowHeaderWidth = tableRowHeader.getPreferredScrollableViewportSize().width;
					size.width -= rowHeaderWidth + 4;
				}
			}
			catch(Exception e) {}
			
			Border border = scrollPane.getBorder();
			if (border != null) {
				Insets insets = border.getBorderInsets(scrollPane);
				size.width -= insets.left + insets.right;				
			}

			int columnWidth = 0;
			Object columnAutoWidth = null;

			// Sums the preferred widths of every column the column model counts, in view order.
			for (int i = 0; i < numCols; i++) {
				TableColumn column = columnModel.getColumnByViewIndex(i);
				columnWidth += column.getPreferredWidth();
			}

			// leave room for the vertical scrollbar if the rows don't fit
			if (getRowHeight() * getRowCount() > viewport.getVisibleRect().height)
				size.width -= scrollPane.getVerticalScrollBar().getPreferredSize().width;

			// Example: pane 500 wide, row header 40, border insets 1 and 1, three columns of 100,
			// and 20 rows of 25 in a 400-high viewport with a 17-pixel scrollbar give 500 - 44 - 2
			// - 17 = 437 and 137 free pixels; when there is no free width nothing is shrunk.
			int freeWidth = size.width - columnWidth;
			if (freeWidth > 0) {
				PTableUtils.allocateColumnWidth(this, freeWidth);
			}

		}
	}

	/**
	 * Walks up past any JScrollPane and JViewport ancestors and reports whether the first other
	 * ancestor uses RawLayout; with no such ancestor the null parent throws, and that or any
	 * failure gives true.
	 */
	public boolean isDefaultLayout(Container layoutComp) {
		try {
			while (true) {
				layoutComp = layoutComp.getParent();
				if (layoutComp == null)
					break;
				if (!(layoutComp instanceof JScrollPane || layoutComp instanceof JViewport))
					break;
			}
			LayoutManager layoutManager = layoutComp.getLayout();
			return (layoutManager instanceof RawLayout);
		}
		catch (Exception e) {
			return true;
		}
	}
	
	/**
	 * Headers are removed before being added again, so a mode change never leaves a header from
	 * the previous mode.
	 */
	public void setHeaderInvisible(int headerInvisible) {
		this.headerInvisible = headerInvisible;
		unconfigureEnclosingScrollPane();
		configureEnclosingScrollPane();
	}

	public int getHeaderInvisible() {
		return headerInvisible;
	}
	
	protected void configureEnclosingScrollPane()
	{
		if (headerInvisible < 3)
		{
			configureEnclosingScrollPane1();
		}
		else
		{
			configureEnclosingScrollPane2();
		}
	}
	
	/**
	 * Acts only when this table is the scroll pane's main view, so a table used as another view of
	 * the pane does not strip its headers.
	 */
	protected void unconfigureEnclosingScrollPane() {
		Container p = getParent();
		if (p instanceof JViewport) {
			Container gp = p.getParent();
			if (gp instanceof JScrollPane) {
				JScrollPane scrollPane = (JScrollPane) gp;
				// Make certain we are the viewForm's view and not, for
				// example, the rowViewForm of the scrollPane -
				// if so, don't unsettablele anything!
				JViewport viewport = scrollPane.getViewport();
				if (viewport == null || viewport.getView() != this) {
					return;
				}
				scrollPane.setColumnHeaderView(null);
				scrollPane.setRowHeaderView(null);
			}
		}
	}

    protected void configureEnclosingScrollPane2() {
        Container p = getParent();
        if (p instanceof JViewport) {
            Container gp = p.getParent();
            if (gp instanceof JScrollPane) {
                JScrollPane scrollPane = (JScrollPane)gp;
                // Make certain we are the viewForm's view and not, for
                // example, the rowViewForm of the scrollPane -
                // if so, don't unsettablele anything!

                JViewport viewport = scrollPane.getViewport();
                if (viewport == null || viewport.getView() != this) {
                    return;
                }
                // Unlike configureEnclosingScrollPane1, any existing scroll pane border is
                // replaced by the look-and-feel table border.
                scrollPane.getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
                    Border scrollPaneBorder = UIManager.getBorder("Table.scrollPaneBorder");
                    if (scrollPaneBorder != null) {
                        scrollPane.setBorder(scrollPaneBorder);
                    }
            }
        }
    }

	/**
	 * Switching on saves the selection flags once, turns all selection off and attaches the header
	 * listener; switching off restores the saved flags and detaches it. A repeated true call only
	 * resets the drag in progress.
	 */
	public void setCellsConnectable(boolean connectable) {
		if (connectable) {
			dragConnection = null;
			if (cellConnections == null)
				cellConnections = new Vector();
			if (selectionsAllowed == null) {
				selectionsAllowed = new boolean[3];
				selectionsAllowed[0] = getRowSelectionAllowed();
				selectionsAllowed[1] = getColumnSelectionAllowed();
				selectionsAllowed[2] = getCellSelectionEnabled();
				setRowSelectionAllowed(false);
				setColumnSelectionAllowed(false);
				setCellSelectionEnabled(false);
				pjColumnListener.setActive(true);
			}
		} else {
			if (selectionsAllowed != null) {
				setRowSelectionAllowed(selectionsAllowed[0]);
				setColumnSelectionAllowed(selectionsAllowed[1]);
				setCellSelectionEnabled(selectionsAllowed[2]);
				selectionsAllowed = null;
				pjColumnListener.setActive(false);
			}
		}
		cellsConnectable = connectable;
	}

	public boolean isCellsConnectable() {
		return cellsConnectable;
	}

	/**
	 * Existing connections are cleared first, so null just empties the list; a non-null vector is
	 * stored as a shallow copy, so the list is independent but the CellConnection objects are
	 * shared.
	 */
	public void setCellConnections(Vector rcs) {
		if (cellConnections != null)
			cellConnections.clear();
		if (rcs != null)
			cellConnections = (Vector) rcs.clone();
		repaint();
	}

	/**
	 * Returns a shallow copy, or a new empty vector when no list exists, so callers cannot change
	 * the stored list.
	 */
	public Vector getCellConnections() {
		if (cellConnections != null)
			return (Vector) cellConnections.clone();
		else
			return new Vector();
	}

	/**
	 * Throws when no list exists or the index is out of range.
	 */
	public CellConnection getCellConnection(int index) throws Exception {
		return (CellConnection) cellConnections.get(index);
	}

	/**
	 * Linear search with equalsCellConnection; gives the first match or -1, including when the
	 * list is null and the caught exception is only printed.
	 */
	public int indexOfConnection(CellConnection connection) {
		int idx = -1;
		try {
			CellConnection rc = null;
			for (int i = 0; i < cellConnections.size(); i++) {
				rc = (CellConnection) cellConnections.get(i);
				if (rc.equalsCellConnection(connection)) {
					idx = i;
					break;
				}
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return idx;
	}

	public int getConnectionCount() {
		if (cellConnections != null)
			return cellConnections.size();
		else
			return 0;
	}

	/**
	 * Cancels any running edit, then removes only the first selected connection and returns its
	 * text form, or null when none is selected.
	 */
	public String userDeleteConnections() {
		String con = null;
		DefaultCellEditor editor = (DefaultCellEditor) getCellEditor();
		if (editor != null)
			editor.cancelCellEditing();
		
		if (cellConnections != null) {
			CellConnection rc = null;
			for (int i = 0; i < cellConnections.size(); i++) {
				rc = (CellConnection) cellConnections.get(i);
				if (rc.isSelected()) {
					con = rc.toString();
					cellConnections.remove(i);
					break;
				}
			}
			repaint();
		}
		return con;
	}

	public void clearCellConnections() {
		if (cellConnections != null)
			cellConnections.clear();
	}

	/**
	 * Accepts 'A' to set the line color, 'A;B' to set both, or ';B' to set only the selection
	 * color; a null result from getColor keeps that color, and an exception from getColor keeps
	 * both.
	 */
	public void setConnectionColors(String colors) {
		try {
			Color col1 = null, col2 = null;

			String col = colors.trim();
			int p = col.indexOf(';');
			if (p < 0)
				col1 = PerformUtilities.getColor(col);
			else {
				String sub = col.substring(0, p);
				if (sub.trim().length() > 0)
					col1 = PerformUtilities.getColor(sub);
				col = col.substring(p + 1);
				col2 = PerformUtilities.getColor(col);
			}
			if (col1 != null)
				connectionColor = col1;
			if (col2 != null)
				connectionSelectionColor = col2;

			// The colors are already assigned here, so they hold even when a null list makes this
			// check throw.
			if (cellConnections.size() > 0)
				repaint();
		} catch (Exception e) {
		}
	}

	public Color getConnectionColor() {
		return connectionColor;
	}

	public Color getConnectionSelectionColor() {
		return connectionSelectionColor;
	}

	public void resizeConnections() {
		// change row-, column-, OR COMPLETE TABLE-Resize or move
		if (cellConnections != null && cellConnections.size() > 0) {
			CellConnection rc = null;
			for (int i = 0; i < cellConnections.size(); i++) {
				rc = (CellConnection) cellConnections.get(i);
				resetConnectionCoords(rc);
			}
		}
	}

	/**
	 * Cells hold model column indexes, converted to view indexes so moved columns are followed.
	 * point1 is the first cell's top-left and point2 the second cell's bottom-left, both inset by
	 * radius: cells at x 100, y 40 and x 200, y 60, height 20, give (104, 44) and (204, 76). Any
	 * failure keeps the old points.
	 */
	public void resetConnectionCoords(CellConnection rc) {
		try {
			int ccol = convertColumnIndexToView(rc.cell1.col);
			Rectangle rect = getCellRect(rc.cell1.row, ccol, true);
			rc.point1 = new Point(rect.x + radius, rect.y + radius);

			ccol = convertColumnIndexToView(rc.cell2.col);
			rect = getCellRect(rc.cell2.row, ccol, true);
			rc.point2 = new Point(rect.x + radius, rect.y + rect.height - radius);
		}
		catch(Exception e){}
	}

	/**
	 * Creates the default row header for this table.
	 * 
	 * @return A PJTableRowHeader attached to this table.
	 */
	protected PJTableRowHeader createDefaultTableRowHeader() {
		return new PJTableRowHeader(this);
	}

	/**
	 * Returns the row header associated with this table.
	 * 
	 * @return A PJTableRowHeader object, or null if no row header
	 *         has been set for this table.
	 */
	public PJTableRowHeader getTableRowHeader() {
		return tableRowHeader;
	}

	/**
	 * Sets the row header used by this table.
	 * 
	 * @param tableRowHeader
	 *            The PJTableRowHeader to use with this table.
	 */
	public void setTableRowHeader(PJTableRowHeader tableRowHeader) {
		// Only stores the header; the scroll pane shows it once configureEnclosingScrollPane runs
		// again, for example through setHeaderInvisible.
		if (this.tableRowHeader != tableRowHeader) {
			this.tableRowHeader = tableRowHeader;
		}
	}

	/**
	 * Sets the height, in pixels, of all rows in this table and its
	 * row header.
	 * 
	 * @param rowHeight
	 *            New row height, in pixels.
	 */
	public void setRowHeight(int rowHeight) {
		super.setRowHeight(rowHeight);
		// The null check matters because JTable's constructor calls this before any row header
		// exists.
		if (tableRowHeader != null) {
			tableRowHeader.setRowHeight(rowHeight);
		}
	}

	/**
	 * Sets the selection mode for this table and its row header.
	 * 
	 * @param selectionMode
	 *            Selection mode - one of: MULTIPLE_INTERVAL_SELECTION,
	 *            SINGLE_INTERVAL_SELECTION, and SINGLE_SELECTION.
	 */
	public void setSelectionMode(int selectionMode) {
		super.setSelectionMode(selectionMode);
		if (tableRowHeader != null) {
			tableRowHeader.setSelectionMode(selectionMode);
		}
	}

	/**
	 * Sets the selection model for this table and its row header to a new
	 * ListSelectionModel.
	 * 
	 * @param newModel
	 *            The new ListSelectionModel.
	 */
	public void setSelectionModel(ListSelectionModel newModel) {
		super.setSelectionModel(newModel);
		// Also reached from JTable's constructor before the row header exists; sharing one model
		// keeps row selection in table and row header identical.
		if (tableRowHeader != null) {
			tableRowHeader.setSelectionModel(newModel);
		}
	}

	/**
	 * Returns the header of the row header, used as the upper left corner
	 * of the enclosing scroll pane.
	 * 
	 * @return The corner component.
	 */
	public Component getCornerComponent() {

		// Requires a row header; with none set this throws.
		return getTableRowHeader().getTableHeader();
	}

    protected void configureEnclosingScrollPane1() {
        Container p = getParent();
        if (p instanceof JViewport) {
            Container gp = p.getParent();
            if (gp instanceof JScrollPane) {
                JScrollPane scrollPane = (JScrollPane)gp;
                // Make certain we are the viewForm's view and not, for
                // example, the rowViewForm of the scrollPane -
                // if so, don't unsettablele anything!

                JViewport viewport = scrollPane.getViewport();
                if (viewport == null || viewport.getView() != this) {
                    return;
                }

                // Values outside 0 to 2 add no header here but still get the border handling
                // below.
                switch (headerInvisible)
                {
                case 0:
                	scrollPane.setColumnHeaderView(getTableHeader());
                	scrollPane.setRowHeaderView(getTableRowHeader());
                    scrollPane.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, getCornerComponent());
                    break;
                case 1:
                	scrollPane.setRowHeaderView(getTableRowHeader());
                    scrollPane.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, getCornerComponent());
                    break;
                case 2:
                	scrollPane.setColumnHeaderView(getTableHeader());
                    break;
                case 3:
                case 4:
                    break;
                }

                Border border = scrollPane.getBorder();
                // A border set by the application is kept; only a missing or look-and-feel border
                // is replaced.
                if (border == null || border instanceof UIResource) {
                    Border scrollPaneBorder = UIManager.getBorder("Table.scrollPaneBorder");
                    if (scrollPaneBorder != null) {
                        scrollPane.setBorder(scrollPaneBorder);
                    }
                }
            }
        }
    }
	
	public void resetTemporarySelection()
	{
		ectrl.resetTemporarySelection();
	}
	
	/**
	 * Subtracts each row's own height, so varying heights are honoured: heights 20, 20, 30 and y
	 * 45 leave 25, 5, then -25 at row 2, which is returned; a negative y or one below the last row
	 * gives -1.
	 */
	public int getRowIndexAtY(int p)
	{
		int row = -1;
		
		if (p < 0)
			return row;
		int rowCount = getRowCount();
		for (row = 0; row < rowCount; row++)
		{
			p -= getRowHeight(row);
			if (p < 0)
				return row;
		}
		return -1;
	}
	
    /**
     * The column is a view index; null when either index falls outside the table.
     */
    public int[] getRowColAtXY(int x, int y)
    {
        try
        {
            TableColumnModel c = getColumnModel();
            int col = c.getColumnIndexAtX(x);
            int row = getRowIndexAtY(y);
            if (col < 0 || row < 0) return null;
            return new int[]{row,col};
        }catch(Exception e){}
        return null;
    }
    
	/**
	 * A column setting of 0 or more overrides the cell; otherwise a PUserCellRenderer value
	 * supplies it, and -1 means no setting, also on any exception.
	 */
	public int getUserCellEditable(int row, int column) {
		try {
			PTableColumn column_ = (PTableColumn) getColumnModel().getColumn(column);
			int editable = column_.getColEditable();
			if (editable > -1)
				return editable;

			Object obj = getValueAt(row, column);
			if (!(obj instanceof PUserCellRenderer))
				return -1;
			return ((PUserCellRenderer) obj).getEditable();
		} catch (Exception e) {
		}
		return -1;
	}

	/**
	 * An editable column makes every cell editable; otherwise only a PUserCellRenderer cell can
	 * be, by its own flag.
	 */
	public boolean isUserCellEditable(int row, int column) {
		try {
			PTableColumn column_ = (PTableColumn) getColumnModel().getColumn(column);
			if (column_.isColEditable()) return true;
			
			Object obj = getValueAt(row, column);
			if (!(obj instanceof PUserCellRenderer))
				return false;
			return ((PUserCellRenderer) obj).isEditable();
		} catch (Exception e) {
		}
		return false;
	}
	
	public int getUserCellProgress(int row, int column) {
		try {
			Object obj = getValueAt(row, column);
			if (!(obj instanceof PUserCellRenderer))
				return -1;
			return ((PUserCellRenderer) obj).getProgress();
		} catch (Exception e) {
		}
		return -1;
	}

	public Color getAlternateRowBgc(boolean selected)
	{
		return ectrl.getAlternateRowBgc(selected);
	}
	
	/**
	 * PUserCellRenderer values pick a special renderer by priority: progress above 0 before check
	 * box before combo box; other values keep the normal class-based renderer.
	 */
	public TableCellRenderer getCellRenderer(int row, int column) {
		TableCellRenderer ren = super.getCellRenderer(row, column);
		Object cellObject = getValueAt(row, column);
		if (cellObject != null && cellObject instanceof PUserCellRenderer)
		{
			PUserCellRenderer cellRenderer = (PUserCellRenderer)cellObject;
			if (cellRenderer.getProgress() > 0)
			{
				ren = getProgressBarCellRenderer();
			} else if (cellRenderer.getCheckBox() > 0) {
				ren = getCheckBoxCellRenderer();
			} else if (cellRenderer.getComboBox() > 0) {
				ren = getComboBoxCellRenderer();
			}
		}
		return ren;
	}
		
	private TableCellRenderer getProgressBarCellRenderer()
	{
		// Each special renderer is made on first use and then shared by all cells needing it.
		if (progressBarCellRenderer == null)
			progressBarCellRenderer = new PTableCellObjects.PProgressBarTableCellRenderer();
		return progressBarCellRenderer;
	}
	
	private TableCellRenderer getCheckBoxCellRenderer()
	{
		if (checkBoxCellRenderer == null)
			checkBoxCellRenderer = new PTableCellObjects.PCheckBoxTableCellRenderer();
		return checkBoxCellRenderer;
	}
	
	private TableCellRenderer getComboBoxCellRenderer()
	{
		if (comboBoxCellRenderer == null)
			comboBoxCellRenderer = new PTableCellObjects.PComboBoxTableCellRenderer();
		return comboBoxCellRenderer;
	}
	
	/**
	 * point2 stays null until a drag, which lets MouseReleased tell a drag from a click.
	 */
	public void MousePressed(MouseEvent e) {
		dragConnection = new CellConnection(this);
		dragConnection.point1 = e.getPoint();
	}

	/**
	 * A drag becomes a new connection only when both end columns are connectable, the columns
	 * differ, both points lie on rows and no equal connection exists; its text form is returned,
	 * otherwise null. A click selects the first stored connection containing the point. Nothing
	 * happens without a list and a preceding press.
	 */
	public String MouseReleased(MouseEvent e) {
		String con = null;
		int selRow = getSelectedRow();
		int selCol = getSelectedColumn();
		if (cellConnections != null && dragConnection != null) {
			int midx = 0;
			boolean selected = false;
			CellConnection rc = new CellConnection(this);
			if (dragConnection.point1 != null && dragConnection.point2 != null) {
				// dragged -> try to create a new connection
				rc.point1 = dragConnection.point1;
				rc.point2 = dragConnection.point2;
				int row = -1, col = -1;
				try {
					// columnAtPoint gives a view index. The column object is looked up by that
					// view index, and the cell stores the model index.
					col = convertColumnIndexToModel(columnAtPoint(dragConnection.point1));
					PTableColumn column = (PTableColumn)getColumnModel().getColumn(columnAtPoint(dragConnection.point1)); 
					if (column.isColConnectable()) {
						row = rowAtPoint(dragConnection.point1);
						rc.cell1 = new CellConnection.Cell(row, col);

						col = convertColumnIndexToModel(columnAtPoint(dragConnection.point2));
						column = (PTableColumn)getColumnModel().getColumn(columnAtPoint(dragConnection.point2)); 
						if (column.isColConnectable()) {
							row = rowAtPoint(dragConnection.point2);
							rc.cell2 = new CellConnection.Cell(row, col);

							midx = indexOfConnection(rc);
							// rowAtPoint gives -1 outside the rows, which these index checks
							// reject; columnAtPoint -1 already failed in getColumn and was caught.
							if (rc.cell1.col != rc.cell2.col && midx < 0 && rc.cell1.row > -1 && 
								rc.cell1.col > -1 && rc.cell2.row > -1 && rc.cell2.col > -1) {
								con = rc.toString();
								resetConnectionCoords(rc);
								cellConnections.addElement(rc);
							}
						}
					}
				} catch (Exception ev) {
				}
			} else if (dragConnection.point1 != null) {
				CellConnection rcon = null;
				for (int i = 0; i < cellConnections.size(); i++) {
					rcon = (CellConnection) cellConnections.get(i);
					if (rcon.contains(e.getPoint())) {
						rcon.setSelected();
						selected = true;
						break;
					}
				}
			}
			// A click on a connection re-adds the remembered cell to the selection; any other
			// release remembers the current cell.
			if (selected) {
				addRowSelectionInterval(lastSelectedRow, lastSelectedRow);
				addColumnSelectionInterval(lastSelectedColumn,
						lastSelectedColumn);
			} else {
				updateLastSelection(selRow, selCol);
			}
			dragConnection.point1 = null;
			dragConnection.point2 = null;
			dragConnection = null;
			repaint();
		}
		return con;
	}

	/**
	 * The repaint lets paint draw the line from the press point to the pointer.
	 */
	public void mouseDragged(MouseEvent e) {
		if (dragConnection != null) {
			dragConnection.point2 = e.getPoint();
			repaint();
		}
	}

	public void mouseMoved(MouseEvent e) {
	}

	public void paint(Graphics g)
	{
		super.paint(g);
		// Drawn after the cells so connections lie on top; the drag line is passed false and
		// stored connections true.
		if (dragConnection != null) {
			dragConnection.paintConnection(g, false);
		}
		if (cellConnections != null) {
			// When the flag is set, coordinates are recomputed once just before drawing.
			if (isResize) {
				resizeConnections();
				isResize = false;
			}
			int nlen = cellConnections.size();
			for (int i = 0; i < nlen; i++) {
				((CellConnection) (cellConnections.get(i))).paintConnection(g, true);
			}
		}
	}

	public int getRadius() {
		return radius;
	}

	/**
	 * Ignores -1 so an empty selection never replaces the remembered cell.
	 */
	protected void updateLastSelection(int row, int col) {
		if (row > -1 && col > -1) {
			lastSelectedRow = row;
			lastSelectedColumn = col;
		}
	}

	/**
	 * Keeps one small state per change kind: 0 idle, 1 after a header press, 2 once a resize or
	 * move arrives during that press. Example: a press on a header edge sets both to 1, the drag
	 * fires columnMarginChanged and makes columnResized 2, and the release re-places all
	 * connections and resets both to 0. Changes without a header press stay at 0.
	 */
	class PJTableColumnListener implements MouseListener,
			TableColumnModelListener {
		private int columnResized = 0;

		private int columnMoved = 0;

		public PJTableColumnListener() {
		}

		/**
		 * setCellsConnectable pairs these calls through its saved-flags check, so the listener is
		 * attached once while cells are connectable.
		 */
		public void setActive(boolean active) {
			if (active) {
				getColumnModel().addColumnModelListener(this);
				getTableHeader().addMouseListener(this);
			} else {
				getColumnModel().removeColumnModelListener(this);
				getTableHeader().removeMouseListener(this);
			}
		}

		// columnResize Listener:------------------------------------------------
		public void columnMarginChanged(ChangeEvent e) {
			if (columnResized == 1)
				columnResized = 2;
		}

		public void columnMoved(TableColumnModelEvent e) {
			if (columnMoved == 1) {
				columnMoved = 2;
			}
		}

		public void columnAdded(TableColumnModelEvent e) {
		}

		public void columnRemoved(TableColumnModelEvent e) {
		}

		public void columnSelectionChanged(ListSelectionEvent e) {
		}

		// MouseListener:------------------------------------------------
		public void mousePressed(MouseEvent e) {
			columnResized = 1;
			columnMoved = 1;
		}

		public void mouseClicked(MouseEvent e) {
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}

		public void mouseReleased(MouseEvent e) {
			// resize/move all connections:
			if (columnResized == 2 || columnMoved == 2) {
				resizeConnections();
				repaint();
			}
			columnMoved = columnResized = 0;
		}
	}

	/**
	 * With a row but no column selected, falls back to the column selection anchor; on request the
	 * index becomes a model index, and a failed conversion gives -1.
	 */
	public int getSelectedColumn(boolean modelIndex) {
		int index = getSelectedColumn();
		if (index == -1 && getSelectedRow() >= 0)
			index = getColumnModel().getSelectionModel().getAnchorSelectionIndex();
		try
		{
			if (modelIndex && index > -1)
				index = convertColumnIndexToModel(index);
		}
		catch (Exception e){index = -1;}
		return index;
	}

	/**
	 * A trailing star means begins-with and a leading star ends-with, the star being removed:
	 * 'abc*' and '*abc' search for 'abc', a lone '*' is searched literally with contains, and
	 * '*abc*' becomes begins-with '*abc'. Null or empty clears the search but still stores the
	 * case flag.
	 */
	public void setSearchString(String searchString, boolean caseSensitive) {
		searchCaseSensitive = caseSensitive;
		if (searchString == null || searchString.length() == 0)
		{
			this.searchString = null;
			return;
		}
		if (searchString.endsWith("*"))
		{
			if (searchString.length() > 1)
			{
				searchMode = 1;
				this.searchString = searchString.substring(0, searchString.length() - 1);
			} else {
				searchMode = 0;
				this.searchString = searchString;
			}
		} else if (searchString.startsWith("*")) {
			searchMode = 2;
			this.searchString = searchString.substring(1);
		} else {			
			searchMode = 0;
			this.searchString = searchString;
		}
		// Cell selection is switched on so a single found cell can be selected, and the owner is
		// told the selection is temporary.
		if (!getCellSelectionEnabled())
			setCellSelectionEnabled(true);
		ectrl.setTemporarySelection();
	}

	/**
	 * Scans rows left to right from the cell after the selection. The first pass runs to the table
	 * end, the second restarts at row 0 and runs through the selected row, so the selected cell is
	 * checked last. Example: three rows, two columns, (1, 1) selected: start column 2 is past the
	 * end, so scanning begins at (2, 0), then wraps to rows 0 and 1.
	 */
	public void search()
	{
	    if (getRowCount() == 0 || searchString == null) return;
	    
	    boolean bFindNext = true;
	    int row = 0, col = 0;
	    int start_row = 0, start_col = 0;
	    int end_row, end_col;
		int r = 0;
		r = getSelectedRow();
		// bFindNext is never false, so the start is always the cell right after the selection.
		start_row = bFindNext ? r : r + 1;
		start_col = bFindNext ? getSelectedColumn() + 1: getSelectedColumn();

		if (bFindNext && start_col > getColumnCount() - 1)
		{
			start_row++;
			start_col = 0;
		}
		
		// With no selection the row is -1, the scan starts at row 0, and the wrap pass covers no
		// rows because end_row becomes -1.
		if(start_row < 0 || start_row > getRowCount() - 1)
			start_row = 0;
		
		end_row   = getRowCount()-1;
		end_col   = bFindNext ? getColumnCount()-1 : start_col;
		Object objValue = null;
		String sValue;
		int mode = searchMode;
		boolean bOk = false;
		int nfound = -1;
		int cfound = -1;
        try
        {
    		String search_string = searchCaseSensitive ? searchString : searchString.toLowerCase();
    		// second pass wraps around from the top up to the selected row
    		for(int s=0;s<2;s++)
    		{
    			if(nfound>=0)break;
    			for(row=start_row;row<=end_row;row++)
    			{
    				for(col=start_col;col<=end_col;col++)
    				{
    					objValue = getValueAt(row,col);
    					// A null cell holds no text and is passed over.
    					if (objValue == null) continue;
    					sValue = objValue.toString();
    					// The cell text is lowercased like the pattern unless the search is case
    					// sensitive.
    					if (!searchCaseSensitive)
    						sValue = sValue.toLowerCase();
    					int len = sValue.length();
    					if(len <= 0)continue;
    					switch(mode)
    					{
    					default:
    						if(sValue.indexOf(search_string) != -1)
    						{
    							nfound = row;
    							bOk = true;
    						}
    						break;
    					case 1:
    						if(sValue.startsWith(search_string))
    						{
    							nfound = row;
    							bOk = true;
    						}
    						break;
    					case 2:
    						if(sValue.endsWith(search_string))
    						{
    							nfound = row;
    							bOk = true;
    						}
    						break;
    					}
    					if(bOk)
    					{
    						cfound = col;
    						break;
    					}
    				}
    				if(bOk)
    				{
    					bOk = false;
    					break;
    				}
    				start_col = 0;
    			}
    			start_row = 0;
    			end_row = r;
    			
    		}
    		
    		// A match selects only that cell and scrolls it into view; otherwise a message naming
    		// the search string appears. Exceptions are swallowed.
    		if(nfound>=0 && cfound >= 0)
    		{
    			setRowSelectionInterval(nfound,nfound);
    			setColumnSelectionInterval(cfound,cfound);
    			ensureIndexIsVisible(nfound, cfound);
    		}
    		else
    		{
    			POptionPane.showMessageDialog(this, "Zeichenkette '"+searchString+"' nicht gefunden!");
    		}
        }
        catch(Exception ez){}
	}

	/**
	 * Asks for a new string when none is set or newSearch is true, the result holding the string
	 * and a Boolean case flag; otherwise reuses the current string. Returns true when a string is
	 * ready, false when the dialog gives null or anything fails.
	 */
	protected boolean showSearchDialog(boolean newSearch)
	{
		try
		{
			if (searchString == null || newSearch)
			{
				Object [] ret = POptionPane.showSearchDialog(this);
				if (ret != null)
				{
					setSearchString((String)ret[0], ((Boolean)ret[1]).booleanValue());
					return true;
				}
				return false;
			} else if (searchString != null) {
				return true;
			}
		}
		catch (Exception e){}
		return false;
	}
	
	/**
	 * Run when the collector reclaims the table; restores plain renderers, detaches the motion
	 * listener and drops references.
	 */
	protected void finalize() throws Throwable {
		setDefaultRenderer(Object.class, new DefaultTableCellRenderer());
		getTableHeader().setDefaultRenderer(new DefaultTableCellRenderer());
		removeMouseMotionListener(this);
		if (cellConnections != null) {
			cellConnections.clear();
			cellConnections = null;
		}
		selectionsAllowed = null;
		dragConnection = null;
		connectionColor = null;
		connectionSelectionColor = null;
		pjColumnListener = null;
		tableRowHeader = null;
		ectrl = null;
		searchString = null;
		progressBarCellRenderer = null;
		checkBoxCellRenderer = null;
		comboBoxCellRenderer = null;
	}

	public void setUserMouseDragged(boolean val) {
		isUserMouseDragged = val;
	}
	
	public boolean isUserMouseDragged() {
		return isUserMouseDragged;
	}
	
	public void setUserColumnResize(boolean val) {
		isUserColumnResize = val;
	}
	
	/**
	 * Null when the table has no owner.
	 */
	public String getControlPath()
	{
		if (ectrl != null) {
			return ectrl.getPath();
		} else {
			return null;
		}
	}

	public boolean isDropEnabled() {
		return dropEnabled;
	}

	public void setDropEnabled(boolean dropEnabled) {
		this.dropEnabled = dropEnabled;
	}
}
