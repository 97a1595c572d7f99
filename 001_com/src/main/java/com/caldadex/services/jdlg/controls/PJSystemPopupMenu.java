package com.caldadex.services.jdlg.controls;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.JTextComponent;

import perform.PPopupUnits;
import perform.PerformUtilities;

/**
 * PJSystemPopupMenu: The default system popup menu for text, table, list,
 * image, static text and tree invokers.</br>
 * <p>
 * Each time the popup menu is invoked with a new invoker, the visible/enabled
 * state of the items is switched accordingly (checkItems())
 * <p>
 * The local actionPerformed() method delegates the work to the static methods
 * in PPopupUnits
 */
public class PJSystemPopupMenu extends JPopupMenu implements ActionListener,
		PopupMenuListener, FocusListener {

	final int INVOKER_NULL = 0, INVOKER_TEXT = 1, INVOKER_TABLE = 2,
			INVOKER_LIST = 3, INVOKER_IMAGE = 4, INVOKER_STATIC = 5,
			INVOKER_TREE = 6;
	final int SELECT_IDX = 0, COPY_IDX = 1, CUT_IDX = 2, PASTE_IDX = 3,
			DELETE_IDX = 4, REPLACE_IDX = 5, SAVE_IDX = 6,
			SELECTION_CACHE_IDX = 7, SELECTION_REDO_IDX = 8, SEARCH_IDX = 9,
			SUM_IDX = 10, FILTER_IDX = 11, SORT_IDX = 12, REMOVE_IDX = 13,
			REDO_IDX = 14, OPEN_NODES_IDX = 15, CLOSE_NODES_IDX = 16,
			COPY_LINKLOCATION_IDX = 17, PRINT_IDX = 18, PASTE_APPEND_IDX = 19,
			COPY_APPEND_IDX = 20;
    final int EXTENDED_IDX = 0, FILE_IDX = 1, TABLE_DATA_IDX = 2;
	protected JMenuItem[] ITEMS = new JMenuItem[21];
	protected JMenu[] MENUS = new JMenu[3];
	protected int type, maxchars;
	protected Component invoker;
	protected AbstractControl control;
	protected EDialog dialog;
	protected boolean enterWasPressed, invokerHasFokus;
	protected Component lastInvoker;
	protected boolean isTextField;
	private boolean staticColorChanged, lastOpaque;
	private Color lastStaticBgc, lastStaticFgc;
	private Component lastFocusOwner;
	protected boolean ePopupMenu;
	protected Point mouseLocation;

	/**
	 * constructor
	 * 
	 * @param ePopupMenu
	 *            'true' indicates an extended popup menu - otherwise the
	 *            regular system popup menu is created
	 */
	public PJSystemPopupMenu(boolean ePopupMenu) {
		for (int i = 0; i < MENUS.length; i++)
			MENUS[i] = new PJMenu();
		for (int i = 0; i < ITEMS.length; i++)
			ITEMS[i] = new JMenuItem();
		type = -1;
		maxchars = Integer.MAX_VALUE;
		invoker = null;
		control = null;
		dialog = null;
		enterWasPressed = false;
		invokerHasFokus = true;
		lastInvoker = null;
		isTextField = false;
		staticColorChanged = false;
		lastOpaque = false;
		lastStaticBgc = null;
		lastStaticFgc = null;
		lastFocusOwner = null;
		this.ePopupMenu = false;
		mouseLocation = null;
        this.ePopupMenu = ePopupMenu;
		init();
	}

	/**
	 * initializes the system popup menus for all invoker types
	 */
	protected void init() {
		addItem(this, ITEMS[SELECT_IDX], "Alles markieren", "Select All");
		addItem(this, ITEMS[OPEN_NODES_IDX], "Offnen", "Open");
		addItem(this, ITEMS[CLOSE_NODES_IDX], "Schliessen", "Close");
		this.addSeparator();
		addItem(this, ITEMS[COPY_IDX], "Kopieren", "Copy");
		addItem(this, ITEMS[COPY_LINKLOCATION_IDX], "Link-Adresse kopieren",
				"Copy Link Location");
		addItem(this, ITEMS[CUT_IDX], "Ausschneiden", "Cut");
		addItem(this, ITEMS[PASTE_IDX], "Einfügen", "Paste");
		this.addSeparator();
		addItem(this, ITEMS[SEARCH_IDX], "Suchen...", "Search...");
		addMenu(MENUS[EXTENDED_IDX], "Erweitert", "Extended");
		addItem(MENUS[EXTENDED_IDX], ITEMS[REPLACE_IDX], "Ersetzen", "Replace");
		addItem(MENUS[EXTENDED_IDX], ITEMS[DELETE_IDX], "Löschen", "Delete");
		MENUS[EXTENDED_IDX].addSeparator();
		addItem(MENUS[EXTENDED_IDX], ITEMS[COPY_APPEND_IDX],
				"Kopieren & Anhängen", "Copy & Append");
		addItem(MENUS[EXTENDED_IDX], ITEMS[PASTE_APPEND_IDX],
				"Einfügen & Anhängen", "Paste & Append");
		MENUS[EXTENDED_IDX].addSeparator();
		addItem(MENUS[EXTENDED_IDX], ITEMS[SELECTION_CACHE_IDX],
				"Markierung merken", "Cache Selection");
		addItem(MENUS[EXTENDED_IDX], ITEMS[SELECTION_REDO_IDX],
				"Markierung wiederherstellen", "Redo Selection");
		addMenu(MENUS[TABLE_DATA_IDX], "Tabellendaten", "Table Data");
		addItem(MENUS[TABLE_DATA_IDX], ITEMS[SUM_IDX], "Summe", "Sum");
		addItem(MENUS[TABLE_DATA_IDX], ITEMS[FILTER_IDX], "Filter", "Filter");
		addItem(MENUS[TABLE_DATA_IDX], ITEMS[SORT_IDX], "Sortieren", "Sort");
		addItem(MENUS[TABLE_DATA_IDX], ITEMS[REMOVE_IDX], "Entfernen",
				"Remove");
		MENUS[TABLE_DATA_IDX].addSeparator();
		addItem(MENUS[TABLE_DATA_IDX], ITEMS[REDO_IDX], "Wiederherstellen",
				"Redo");
		addMenu(MENUS[FILE_IDX], "Datei", "File");
		addItem(MENUS[FILE_IDX], ITEMS[SAVE_IDX], "Speichern", "Save");
		addItem(this, ITEMS[PRINT_IDX], "Drucken...", "Print...");
		this.addPopupMenuListener(this);
	}

	/**
	 * adds a menu item to a menu or popup menu
	 */
	protected void addItem(Container container, JMenuItem item,
			String germanText, String englishText) {
		try {
			item.setText((PerformUtilities.language == 0) ? germanText
					: englishText);
			item.addActionListener(this);
			item.setActionCommand(englishText);
			item.setFont(PerformUtilities.getControlInitFont(item, null));
			container.add(item);
		} catch (Exception ex) {
		}
	}

	/**
	 * adds a menu to a popup menu
	 */
	protected void addMenu(JMenu menu, String germanText, String englishText) {
		menu.setText((PerformUtilities.language == 0) ? germanText
				: englishText);
		menu.setFont(PerformUtilities.getControlInitFont(menu, null));
		add(menu);
	}

	/**
	 * sets the invoker from the control (or the component if there is no
	 * control) and shows the popup menu
	 */
	public void show(Component invoker, AbstractControl control, int x, int y) {
		if (control != null)
			this.setControlInvoker(control);
		else
			this.setComponentInvoker(invoker);
		getDialog();
		Component lInvoker = this.invoker;
		// The table header swap happens only for a control invoker: a plain JTable given without a
		// control keeps the table itself as the invoker.
		if (this.control != null && type == INVOKER_TABLE) {
			if (dialog != null)
				dialog.setPopupInDo(this);
			this.control.setFocus(1);
			// The menu opens on the header while this.invoker stays the JTable, so actions still
			// run against the table.
			if (((PTableBox) this.control).isTableHeaderEvent())
				lInvoker = ((JTable) this.invoker).getTableHeader();
		}
		this.mouseLocation = new Point(x, y);
		show(lInvoker, x, y);
	}

	/**
	 * shows the specified popup menu by invoking the appropriate super.show()
	 * method after searching for free screen.
	 * 
	 * @param invoker
	 *            the invoker component
	 * @param xPos
	 *            the x coordinate
	 * @param yPos
	 *            the y coordinate
	 */
	public void show(Component invoker, int xPos, int yPos) {
		try {
			if (invoker == null)
				return;
			// The position comes from PPopupUnits before pack(), so the location is computed from
			// the previous size; pack() then sizes the menu for the items made visible by
			// checkItems().
			Point pt = PPopupUnits.getPopupLocation(this, invoker, xPos, yPos);
			pack();
			this.mouseLocation = new Point(xPos, yPos);
			super.show(invoker, pt.x, pt.y);
			final Frame activeFrame = PPopupUnits.getActiveFrame();
			// hide the popup menu when the current focus owner loses the focus
			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					if (activeFrame != null) {
						lastFocusOwner = KeyboardFocusManager
								.getCurrentKeyboardFocusManager()
								.getFocusOwner();
						if (lastFocusOwner != null)
							lastFocusOwner
									.addFocusListener(PJSystemPopupMenu.this);
					}
				}
			});
		} catch (Exception ex) {
		}
	}

	/**
	 * sets the control invoker and checks the items
	 * 
	 * @param control
	 *            PJLib control invoker for the popup menu
	 */
	public boolean setControlInvoker(AbstractControl control) {
		try {
			this.control = control;
			this.invoker = control.getRealPeer();
			if (control instanceof EEditText) {
				this.maxchars = ((EEditText) this.control).getMaxchars();
				this.isTextField = (((EEditText) this.control).getMultiline() == 0);
				type = INVOKER_TEXT;
			} else if (control instanceof EPopText) {
				this.maxchars = ((EPopText) this.control).getMaxchars();
				this.isTextField = true;
				// A combo box is edited through its editor component, so that becomes the text
				// invoker that checkItems() casts to JTextComponent.
				this.invoker = ((JComboBox) this.invoker).getEditor()
						.getEditorComponent();
				type = INVOKER_TEXT;
			} else if (control instanceof PSpinText) {
				this.maxchars = ((PSpinText) this.control).getMaxchars();
				this.isTextField = true;
				this.invoker = ((PJSpinner) this.invoker).getSpinnerField();
				type = INVOKER_TEXT;
			} else if (control instanceof PTableBox) {
				type = INVOKER_TABLE;
			} else if (control instanceof PTreeBox) {
				type = INVOKER_TREE;
			} else if (control instanceof EImage) {
				type = INVOKER_IMAGE;
			} else if (control instanceof EHTMLViewer) {
				isTextField = false; // enables the multi-line text items
				type = INVOKER_TEXT;
			} else if (control instanceof EStaticText) {
				type = INVOKER_STATIC;
			} else if (control instanceof PHTMLEditor) {
				isTextField = false; // enables the multi-line text items
				// The HTML editor may hold several text components; only the one active now
				// receives the text actions.
				Component comp = ((PJHTMLEditor) this.invoker)
						.getActiveTextComponent();
				this.invoker = comp;
				type = INVOKER_TEXT;
			} else if (control instanceof EListBox) {
				type = INVOKER_LIST;
			} else if (!ePopupMenu){
				this.type = INVOKER_NULL;
				this.control = null;
				this.invoker = null;
			}
			// invoker can be null only for a non-extended unknown control, in which case the old
			// focus flag is kept.
			if (this.invoker != null) {
				this.invokerHasFokus = this.invoker.hasFocus();
			}
		} catch (Exception ex) {
			this.type = INVOKER_NULL;
			this.control = null;
			this.invoker = null;
		}
		return this.checkItems();
	}

	/**
	 * sets the component invoker and checks the items
	 * 
	 * @param invoker
	 *            JDK component invoker for the popup menu
	 */
	public boolean setComponentInvoker(Component invoker) {
		try {
			this.control = null;
			this.invoker = invoker;
			if (invoker instanceof javax.swing.text.JTextComponent) {
				this.isTextField = (invoker instanceof JTextField);
				type = INVOKER_TEXT;
			} else if (invoker instanceof JTable) {
				type = INVOKER_TABLE;
			} else if (invoker instanceof JTree) {
				type = INVOKER_TREE;
			} else if (invoker instanceof JList) {
				type = INVOKER_LIST;
			} else {
				this.type = INVOKER_NULL;
				this.control = null;
				this.invoker = null;
			}
			// A null invoker throws here and the catch resets the state, so null is handled like
			// an unsupported component.
			this.invokerHasFokus = invoker.hasFocus();
		} catch (Exception ex) {
			this.type = INVOKER_NULL;
			this.control = null;
			this.invoker = null;
		}
		return this.checkItems();
	}

	/**
	 * disables all items and sets the visibility/enabled status of the menu
	 * items depending on the invoker type
	 */
	protected boolean checkItems() {
		try {
			// Every item starts disabled; each invoker type below enables only what it supports,
			// so a type without a case keeps all items disabled.
			PPopupUnits.disableItems(ITEMS);
			if (type == INVOKER_NULL)
				return false;
			// The table data submenu needs PTableBox features, so a bare JTable never shows it.
			if (type == INVOKER_TABLE && this.control != null)
				MENUS[TABLE_DATA_IDX].setVisible(true);
			else
				MENUS[TABLE_DATA_IDX].setVisible(false);
			if (type != INVOKER_TREE) {
				ITEMS[OPEN_NODES_IDX].setVisible(false);
				ITEMS[CLOSE_NODES_IDX].setVisible(false);
			} else {
				ITEMS[OPEN_NODES_IDX].setVisible(true);
				ITEMS[CLOSE_NODES_IDX].setVisible(true);
			}
			if (type != INVOKER_STATIC) {
				ITEMS[COPY_LINKLOCATION_IDX].setVisible(false);
			} else {
				ITEMS[COPY_LINKLOCATION_IDX].setVisible(true);
			}
			switch (type) {
			case INVOKER_TEXT: {
				JTextComponent text = (JTextComponent) this.invoker;
				// Cut and delete need both text and an editable component; paste needs only an
				// editable component and clipboard content, so it is allowed on empty text.
				if (text.getText().length() > 0) {
					ITEMS[SELECT_IDX].setEnabled(true);
					ITEMS[COPY_IDX].setEnabled(true);
					ITEMS[COPY_APPEND_IDX].setEnabled(true);
					if (text.isEditable()) {
						ITEMS[CUT_IDX].setEnabled(true);
						ITEMS[DELETE_IDX].setEnabled(true);
					}
				}
				if (PPopupUnits.isClipboard(this) && text.isEditable()) {
					ITEMS[PASTE_IDX].setEnabled(true);
					ITEMS[PASTE_APPEND_IDX].setEnabled(true);
					ITEMS[REPLACE_IDX].setEnabled(true);
				}
				// Save, search and print are offered only for multi-line text; single-line fields
				// set isTextField to true.
				if (!isTextField) {
					ITEMS[SAVE_IDX].setEnabled(true);
					ITEMS[SEARCH_IDX].setEnabled(true);
					ITEMS[PRINT_IDX].setEnabled(true);
				}
				break;
			}
			case INVOKER_TABLE: {
				PTableBox control = (PTableBox) this.control;
				if (((JTable) this.invoker).getRowCount() > 0) {
					ITEMS[SELECT_IDX].setEnabled(true);
					ITEMS[COPY_IDX].setEnabled(true);
					if (control != null) {
						if (control.isUserDelete())
							ITEMS[DELETE_IDX].setEnabled(true);
						if (control.isCachedSelection())
							ITEMS[SELECTION_REDO_IDX].setEnabled(true);
						ITEMS[SELECTION_CACHE_IDX].setEnabled(true);
						if (control.isUserModification()) {
							ITEMS[SUM_IDX].setEnabled(true);
							ITEMS[FILTER_IDX].setEnabled(true);
							ITEMS[SORT_IDX].setEnabled(true);
							ITEMS[REMOVE_IDX].setEnabled(true);
							// In the extended menu redo stays disabled while rows exist, but it is
							// still enabled for an empty table below.
							if (!ePopupMenu)
								ITEMS[REDO_IDX].setEnabled(true);
						}
					}
					ITEMS[SAVE_IDX].setEnabled(true);
					ITEMS[SEARCH_IDX].setEnabled(true);
					ITEMS[PRINT_IDX].setEnabled(true);
				} else {
					if (control != null && control.isUserModification())
						ITEMS[REDO_IDX].setEnabled(true);
				}
				break;
			}
			case INVOKER_LIST: {
				if (((JList) this.invoker).getModel().getSize() > 0) {
					ITEMS[SELECT_IDX].setEnabled(true);
					ITEMS[COPY_IDX].setEnabled(true);
					ITEMS[SAVE_IDX].setEnabled(true);
				}
				break;
			}
			case INVOKER_IMAGE: {
				if (((ImageCanvas) this.invoker).getImage() != null)
					ITEMS[COPY_IDX].setEnabled(true);
				break;
			}
			case INVOKER_STATIC: {
				if (((JLabel) this.invoker).getText().length() > 0) {
					ITEMS[COPY_IDX].setEnabled(true);
					ITEMS[COPY_APPEND_IDX].setEnabled(true);
					// Marks the label for recoloring while the menu is open;
					// popupMenuWillBecomeInvisible resets the flag and restores the colors.
					this.staticColorChanged = true;
					// Assumes a static invoker always comes with an EStaticText control;
					// setComponentInvoker never yields this type.
					if (!((EStaticText) this.control).isHyperlink())
						ITEMS[COPY_LINKLOCATION_IDX].setVisible(false);
					else
						ITEMS[COPY_LINKLOCATION_IDX].setEnabled(true);
				}
				break;
			}
			case INVOKER_TREE: {
				if (((JTree) this.invoker).getRowCount() > 0) {
					ITEMS[SEARCH_IDX].setEnabled(true);
					ITEMS[SELECT_IDX].setEnabled(true);
                    ITEMS[OPEN_NODES_IDX].setEnabled(true);
                    ITEMS[CLOSE_NODES_IDX].setEnabled(true);
					ITEMS[COPY_IDX].setEnabled(true);
				}
				break;
			}
			}
			// Runs after the items are set so the submenus can follow the state of their items.
			PPopupUnits.checkMenus(MENUS);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * sets the dialog object for this popup menu from the main control
	 */
	protected void getDialog(){ 
        // Left unchanged for a component invoker, so a dialog from an earlier showing may still be
        // set unless hiding cleared it.
        if (control != null)
            dialog = control.getDialog(); 
    }


	/**
	 * forwards actions to corresponding methods in PPopupUnits to perform the
	 * user selected action
	 * @see PPopupUnits#textActions
	 * @see PPopupUnits#tableActions
	 * @see PPopupUnits#listActions
	 * @see PPopupUnits#imageActions
	 * @see PPopupUnits#staticActions
	 * @see PPopupUnits#treeActions
	 */
	public void actionPerformed(ActionEvent ex) {
		try {
			// Items are built once and shared by all invoker types; the action command is always
			// the English text, independent of the display language.
			switch (type) {
			case INVOKER_TEXT:
				PPopupUnits.textActions(invoker, ex.getActionCommand(),
						maxchars, invokerHasFokus);
				break;
			case INVOKER_TABLE: {
				PJTableRowHeader rowHeader = null;
				if (control != null)
					rowHeader = ((PTableBox) control).getTableRowHeader();
				PPopupUnits.tableActions(control, invoker, rowHeader, ex
						.getActionCommand(), false, mouseLocation, dialog);
				break;
			}
			case INVOKER_LIST:
				PPopupUnits.listActions(invoker, ex.getActionCommand(),
						invokerHasFokus);
				break;
			case INVOKER_IMAGE:
				PPopupUnits.imageActions(control, invoker, ex.getActionCommand());
				break;
			case INVOKER_STATIC:
				PPopupUnits.staticActions(control, invoker, ex.getActionCommand());
				break;
			case INVOKER_TREE:
				PPopupUnits.treeActions(control, invoker, ex.getActionCommand(),
						invokerHasFokus);
				break;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * processes keyboard events of the popup menu; all keys except enter,
	 * escape and the arrow keys are consumed
	 * 
	 * @param ev
	 *            the key event
	 * @return false if the popup menu is not visible and enter was not
	 *         pressed, otherwise true
	 */
	public boolean handleKeyEvent(KeyEvent ev) {
		// Enter pressed while the menu was open still counts after it has closed, so its matching
		// release is also handled here.
		if (!this.isVisible() && !enterWasPressed)
			return false; // NO VISIBLE POPUP
		switch (ev.getKeyCode()) {
		case KeyEvent.VK_ENTER: // enter
			if (ev.getID() == KeyEvent.KEY_PRESSED)
				this.enterWasPressed = true;
			else if (ev.getID() == KeyEvent.KEY_RELEASED)
				this.enterWasPressed = false;
			break;
		case KeyEvent.VK_LEFT: // arrows
		case KeyEvent.VK_UP:
		case KeyEvent.VK_RIGHT:
		case KeyEvent.VK_DOWN:
			break;
		case KeyEvent.VK_ESCAPE: // cancel
			break;
		default: // all other popup menu key events
			// Consumed so typed keys do not reach the invoker while the menu is open.
			ev.consume();
		}
		return true;
	}

	/**
	 * switches the color of non focus static text components
	 */
	public void popupMenuWillBecomeVisible(PopupMenuEvent ev) {
		// register this popup menu with the dialog
		if (dialog != null)
			dialog.setPopupInDo(this);
		// The original colors and opacity are saved before selectStaticText changes them so they
		// can be restored when the menu hides.
		if (this.staticColorChanged) {
			JComponent comp = (JComponent) invoker;
			lastStaticBgc = comp.getBackground();
			lastStaticFgc = comp.getForeground();
			lastOpaque = comp.isOpaque();
			PPopupUnits.selectStaticText(comp);
		}
	}

	/**
	 * stores the last invoker and restores the static text colors
	 */
	public void popupMenuWillBecomeInvisible(PopupMenuEvent ev) {
		// Kept for later use; the current invoker is not cleared here.
		lastInvoker = invoker;
		if (dialog != null) {
			dialog.setPopupInDo(null);
			// Dropped so a closed menu holds no dialog; show() gets it again from the control.
			dialog = null; // no reference any more
		}
		if (this.staticColorChanged) {
			this.staticColorChanged = false;
			// Restores exactly the values saved when the menu became visible; the saved colors are
			// cleared afterwards, but lastOpaque is kept.
			PPopupUnits.deselectStaticText((JComponent) invoker, lastStaticBgc,
					lastStaticFgc, lastOpaque);
			lastStaticBgc = null;
			lastStaticFgc = null;
		}
		if (lastFocusOwner != null) {
			try {
				this.lastFocusOwner.removeFocusListener(this);
			} catch (Throwable t) {
			}
			this.lastFocusOwner = null;
		}
	}

	/**
	 * does nothing
	 */
	public void popupMenuCanceled(PopupMenuEvent ex) {
	}

	public void focusGained(FocusEvent e) {
	}

	/**
	 * The listener sits on the focus owner found after showing, so moving focus elsewhere closes
	 * the menu.
	 */
	public void focusLost(FocusEvent e) {
		// hide popup menu when the focus is lost...
		this.setVisible(false);
	}

	/**
	 * destruct
	 */
	protected void finalize() throws Throwable {
		// Detaches the listeners added in init() and the constructor so the items no longer refer
		// back to this menu.
		this.removePopupMenuListener(this);
		for (int i = 0; i < MENUS.length; i++)
			if (MENUS[i] != null)
				MENUS[i].removeAll();
		for (int i = 0; i < ITEMS.length; i++)
			if (ITEMS[i] != null)
				ITEMS[i].removeActionListener(this);
		invoker = null;
		control = null;
		lastInvoker = null;
		dialog = null;
		ITEMS = null;
		MENUS = null;
		lastStaticBgc = null;
		lastStaticFgc = null;
		lastFocusOwner = null;
		super.finalize();
	}

}
