package com.caldadex.services.jdlg.controls;

import com.caldadex.api.UnifiedData;
import com.caldadex.services.Application.StartUp;
import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.protocols.dlg.Dlg;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
* Java implementation of the Caldadex POPTEXT control. <p><br>
*/
public class EPopText extends AbstractControl
		implements KeyListener, ActionListener, PopupMenuListener {
	// ----- internal class declarations -----

	class EJPopText extends JComboBox {
		public EJPopText() {
			super();
		}

		public EJPopText(ComboBoxModel aModel) {
			super(aModel);
		}

		public EJPopText(Object[] entries) {
			super(entries);
		}

		public EJPopText(Vector entries) {
			super(entries);
		}

		// ------------------------------------------------------------------------------------
		/**
		* Overriden Component.processEvent to handle the right mouse button
		* and to request the focus on mouse clicks.
		*/
		public void processEvent(AWTEvent event) {
			// Events the base control decides to ignore never reach JComboBox, so they cannot open
			// the popup or change the selection.
			if (ignoreEvent(event))
				return;

			if (event instanceof MouseEvent) {
				MouseEvent m_event = (MouseEvent)event;
				// handle mousePressed of right mouse button
				if (m_event.getID() == MouseEvent.MOUSE_PRESSED) {
					// A right-button press handled here is not passed on, so it does not open the
					// list.
					if (processRightMouseButtonEvent(m_event))
						return;
				}
				// handle mouseClicked: request focus unless consumed as right mouse button event
				else if (m_event.getID() == MouseEvent.MOUSE_CLICKED) {
					if (!consumeRightMouseButtonEvent(m_event))
						getRuleManager().requestFocus(EPopText.this);
				}
			}

			super.processEvent(event);
		}

		public boolean doingLayout = false;

		public void doLayout() {
			try {
				// The flag is reset in finally so an exception during layout cannot leave getSize
				// permanently unwidened.
				doingLayout = true;
				super.doLayout();

			} finally {
				doingLayout = false;
			}
		}

		// widen the reported size to the boxwidth attribute outside of layout
		public Dimension getSize() {
			Dimension size = super.getSize();

			// During doLayout the real width is reported so the arrow button and editor are placed
			// inside the actual bounds; at other times the width is raised to boxwidth, e.g.
			// boxwidth 20 on a 8-pixel grid gives at least 160.
			if (!doingLayout && boxWidth > 0) {
				int newWidth = boxWidth;
				if (useRasterPos) {
					newWidth *= getLayoutGrid().width;
				}
				if (newWidth > size.width) {
					size.width = newWidth;
				}
			}

			return size;
		}
	}


	class EJPopText_KeySelectionManager implements JComboBox.KeySelectionManager {

		public EJPopText_KeySelectionManager() {
			// The timer callback clears the prefix and then lets the control fire any selection
			// change that was held back while typing.
			cancelSearch = new Timer(CANCEL_TIMEOUT,
				new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						// timer exceeded: cancel search
						currSearch.setLength(0);
						cancelSearch.stop();
						onKeySelectionTimeOut();
					}
				});
		}

		// ------------------------------------------------------------------------------------
		/**
		* Given char & combo box model, return the matching index. Typed chars are collected
		* into an uppercase search string until the search timer expires.
		*/
		public int selectionForKey(char aKey, ComboBoxModel aModel) {
			// (char)~0 is the reset key JComboBox passes when the search must restart; it clears
			// the collected prefix without selecting anything.
			if (aKey == (char)~0) {
				currSearch.setLength(0);
				return -1;
			}

			cancelSearch.stop();

			int n = aModel.getSize();

			// compute start to search from JComboBox selection
			//
			int startIndex = -1;
			Object selectedItem = aModel.getSelectedItem();
			if (selectedItem != null) {
				for (int i = 0; i < n; i++) {
					if (aModel.getElementAt(i) == selectedItem) {
						startIndex = i;
						break;
					}
				}
			}


			String key = currSearch.append(Character.toUpperCase(aKey)).toString();

			// Find the next one that begins with key string
			boolean found = false;
			for (int i = 0; i < n; i++) {
				startIndex++;
				if (startIndex == n) {
					startIndex = 0;
				}
				// Search starts one past the current selection and wraps, so repeating the same
				// first letter cycles through all items that begin with it; with n items at most n
				// candidates are checked.
				if (aModel.getElementAt(startIndex).toString().toUpperCase().startsWith(key)) {
					found = true;
					break;
				}
			}

			// A miss clears the whole prefix, so the next keystroke starts a fresh search instead
			// of extending a dead one.
			if (!found) {
				currSearch.setLength(0);
				return -1;
			}
			else {
				// The timer restarts after every match; 750 ms without another key clears the
				// prefix and may fire a pending rule.
				cancelSearch.start();
				return startIndex;
			}
		}

		private StringBuffer currSearch = new StringBuffer();
		private static final int CANCEL_TIMEOUT = 750;
		private Timer cancelSearch;
	}



	// ----- attribute declarations -----

	private static HashMap attributeList = new HashMap();
	private static final int ACTIVELINE_ATTR_ID				= 0;
	private static final int ACTIVEITEM_ATTR_ID				= 1;
	private static final int CONTENT_ATTR_ID					= 2;
	private static final int LENGTH_ATTR_ID					= 3;
	private static final int VHEIGHT_ATTR_ID					= 4;
	private static final int VWIDTH_ATTR_ID					= 5;
	private static final int TOPITEM_ATTR_ID					= 6;
	private static final int CY_ATTR_ID							= 7;
	private static final int CLEAR_ATTR_ID						= 8;
	private static final int ADD_ATTR_ID						= 9;
	private static final int INS_ATTR_ID						= 10;
	private static final int DELLN_ATTR_ID						= 11;
	private static final int LINE_ATTR_ID						= 12;
	private static final int TEXT_ATTR_ID						= 13;
	private static final int ROWDATA_ATTR_ID					= 14;
	private static final int ROWDATA_BUF_ATTR_ID				= 15;
	private static final int TRAVERSECR_ATTR_ID				= 16;
	private static final int BOXHEIGHT_ATTR_ID				= 17;
	private static final int BOXWIDTH_ATTR_ID					= 18;

	static {
		attributeList.put("activeline",	new Integer(ACTIVELINE_ATTR_ID));
		attributeList.put("activeitem",	new Integer(ACTIVEITEM_ATTR_ID));
		attributeList.put("content",		new Integer(CONTENT_ATTR_ID));
		// line_buf is an alias of content, so both names read and write the whole
		// newline-separated list.
		attributeList.put("line_buf",		new Integer(CONTENT_ATTR_ID));
		attributeList.put("length",		new Integer(LENGTH_ATTR_ID));
		attributeList.put("vheight",		new Integer(VHEIGHT_ATTR_ID));
		attributeList.put("vwidth",		new Integer(VWIDTH_ATTR_ID));
		attributeList.put("topitem",		new Integer(TOPITEM_ATTR_ID));
		attributeList.put("cy",				new Integer(CY_ATTR_ID));
		attributeList.put("clear",			new Integer(CLEAR_ATTR_ID));
		attributeList.put("add",			new Integer(ADD_ATTR_ID));
		attributeList.put("ins",			new Integer(INS_ATTR_ID));
		attributeList.put("delln",			new Integer(DELLN_ATTR_ID));
		attributeList.put("line",			new Integer(LINE_ATTR_ID));
		attributeList.put("text",			new Integer(TEXT_ATTR_ID));
		attributeList.put("rowdata",		new Integer(ROWDATA_ATTR_ID));
		attributeList.put("rowdata_buf",	new Integer(ROWDATA_BUF_ATTR_ID));
		attributeList.put("traversecr",	new Integer(TRAVERSECR_ATTR_ID));
		attributeList.put("boxheight",	new Integer(BOXHEIGHT_ATTR_ID));
		attributeList.put("boxwidth",		new Integer(BOXWIDTH_ATTR_ID));
	}

	public EPopText() {
		EJPopText ejPopText = new EJPopText();
		ejPopText.setKeySelectionManager(new EJPopText_KeySelectionManager());
		// Empty traversal key sets let TAB and shift-TAB reach keyPressed, where focus movement
		// follows the dialog rules.
		ejPopText.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
		ejPopText.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
		ejPopText.setFocusTraversalKeys(KeyboardFocusManager.UP_CYCLE_TRAVERSAL_KEYS, Collections.EMPTY_SET);
		ejPopText.setFocusTraversalKeys(KeyboardFocusManager.DOWN_CYCLE_TRAVERSAL_KEYS, Collections.EMPTY_SET);
		ejPopText.addKeyListener(this);
		ejPopText.addActionListener(this);
		ejPopText.setFont(StartUp.getDefaultFont());		// use the application default font

		ejPopText.addPopupMenuListener(this);
		hasPopupMenuListener = true;

		// keep look&feel color as default background if not specified by attributes
		//
		if (plafBgc == null)
			plafBgc = ejPopText.getBackground();

		peer = ejPopText;
	}

	private void setComponentMouseListener(boolean add) {
		Component[] components = ((EJPopText)peer).getComponents();
		for (int i=0; i<components.length; i++) {
			if (add)
				components[i].addMouseListener(this);
			else
				components[i].removeMouseListener(this);
		}
	}

	public void postConstruction() {
		// remove MouseListener from JComboBox to prevent double-calls;
		// events are directly handled by overriden processEvent method
		//
		super.postConstruction();
		// Mouse events on the combo box itself arrive through processEvent; listening there as
		// well would handle each click twice, so the listener goes onto the child components
		// instead.
		peer.removeMouseListener(this);
		setComponentMouseListener(true);
	}

	protected void finalize() throws Throwable {
		dispose();
	}

	public void dispose() {
		if (!isDisposed) {
			// Guarded by isDisposed so a second call from finalize after an explicit dispose does
			// nothing.
			internalList.clear();
			internalList = null;
			rowData.clear();
			rowData = null;
			((EJPopText)peer).removeActionListener(this);
			peer.removeKeyListener(this);
			setComponentMouseListener(false);
			if (hasPopupMenuListener)
				((EJPopText)peer).removePopupMenuListener(this);
			super.dispose();
		}
	}

	// create a clone of this item
	public Object clone() {

		EPopText item = new EPopText();
		cloneAttributes(item);

		return item;
	}

	public void cloneAttributes(EPopText item) {
		super.cloneAttributes(item);

		item.setContent(getContent());
		item.setCy(cy);
		// Row data is copied after setContent, whose shrink step would otherwise act on the
		// clone's empty vector only.
		item.rowData = (Vector)rowData.clone();
		item.setTraverseCr(getTraverseCr());
		item.setBoxHeight(getBoxHeight());
		item.setBoxWidth(getBoxWidth());
	}
	// set attribute value from symbol table

	public int setAttributeValue(Dlg.Rq.SET setRequest, Dlg.Rs.STATUS result) throws Dlg.Status {
		int retStatus;
		Integer attrId = (Integer)attributeList.get(setRequest.attr);

		if (attrId != null) {
			// check if array/indexed access
			if (setRequest.index != null) {
				switch (attrId.intValue()) {
					case LINE_ATTR_ID:
					case TEXT_ATTR_ID:
						// set(text)=xxx .index=yyy => set(line_buf)=xxx .index=yyy
						result.attrMode = 5;
						retStatus = setLine(setRequest.getValueString(), getInt(setRequest.index));
						break;

					case ROWDATA_ATTR_ID:
						if (setRequest.v_type == 1) {
							retStatus = setRowData(setRequest.getValueInt(), getInt(setRequest.index));
						}
						else {
							retStatus = setRowData(setRequest.getValueString(), getInt(setRequest.index));
						}
						break;

					default:
						// no other attribute is indexed for popup item
						retStatus = 8;
				}

				// return status of the indexed access
				return retStatus;
			}

			switch (attrId.intValue()) {
				case ACTIVELINE_ATTR_ID:
					setActiveline(setRequest.getValueInt());
					result.attrMode = 4;
					break;

				case ACTIVEITEM_ATTR_ID:
					setActiveitem(setRequest.getValueInt());
					result.attrMode = 4;
					break;

				case CONTENT_ATTR_ID:
					setContent(setRequest.getValueString());
					result.attrMode = 5;
					break;

				case TOPITEM_ATTR_ID:
					setTopitem(setRequest.getValueInt());
					result.attrMode = 4;
					break;

				case CY_ATTR_ID:
					setCy(setRequest.getValueInt());
					result.attrMode = 4;
					break;

				case CLEAR_ATTR_ID:
					setClear();
					result.attrMode = 5;
					break;

				case ADD_ATTR_ID:
					setAdd(setRequest.getValueString());
					result.attrMode = 5;
					break;

				case INS_ATTR_ID:
					setIns(setRequest.getValueString());
					result.attrMode = 5;
					break;

				case DELLN_ATTR_ID:
					setDelln(setRequest.getValueInt());
					result.attrMode = 5;
					break;

				case LINE_ATTR_ID:
				case TEXT_ATTR_ID:
					result.attrMode = 5;
					// Without an index the write targets the current line, or line 1 when nothing
					// is selected.
					return setLine(setRequest.getValueString(), 0);

				case ROWDATA_ATTR_ID:
					if (setRequest.v_type == 1) {
						return setRowData(setRequest.getValueInt(), 0);
					}
					else {
						return setRowData(setRequest.getValueString(), 0);
					}

				case TRAVERSECR_ATTR_ID:
					setTraverseCr(setRequest.getValueInt());
					// These attributes return without setting attrMode, so the result is not
					// marked as cached.
					return 0;

				case BOXHEIGHT_ATTR_ID:
					setBoxHeight(setRequest.getValueInt());
					return 0;

				case BOXWIDTH_ATTR_ID:
					setBoxWidth(setRequest.getValueInt());
					return 0;

				default:
					// other attributes cannot be set
					return 1;
			}

			// everything went fine
			return 0;
		}

		// if attribute is not matched in this class, let by-passed classes match it
		return super.setAttributeValue(setRequest, result);
	}

	// get attribute value

	public int getAttributeValue(Dlg.Rq.GET getRequest, Dlg.Rs.GET resultDesc) {
		Integer attrId = (Integer)attributeList.get(getRequest.attr);

		if (attrId != null) {
			// check if array/indexed access
			if (getRequest.index != null) {
				switch (attrId.intValue()) {
				case LINE_ATTR_ID:
				case TEXT_ATTR_ID:
					// get(text).index=yyy => get(line_buf).index=yyy
					if (!resultDesc.setValueString(getLine(getInt(getRequest.index)))) {
						// return INDEX_RANGE error if line/text buffer not existing for specified index
						return 11;
					}
					break;

				case ROWDATA_ATTR_ID:
					return getRowData(resultDesc, getInt(getRequest.index));

				default:
					// other attributes may not be indexed
					return 8;
				}

				// everything went fine
				return 0;
			}

			switch (attrId.intValue()) {
				case ACTIVELINE_ATTR_ID:
					resultDesc.setValueInt(getActiveline());
					resultDesc.cacheMode = 1;
					resultDesc.attrMode = 4;
					// Once queried, swing2eloq keeps reporting the current value back through the
					// return context.
					activeLineCached = true;
					break;

				case ACTIVEITEM_ATTR_ID:
					resultDesc.setValueInt(getActiveitem());
					resultDesc.cacheMode = 1;
					resultDesc.attrMode = 4;
					activeItemCached = true;
					break;

				case CONTENT_ATTR_ID:
					resultDesc.setValueString(getContent());
					break;

				case LENGTH_ATTR_ID:
					resultDesc.setValueInt(getLength());
					break;

				case VHEIGHT_ATTR_ID:
					resultDesc.setValueInt(getVheight());
					break;

				case VWIDTH_ATTR_ID:
					resultDesc.setValueInt(getVwidth());
					break;

				case CY_ATTR_ID:
					resultDesc.setValueInt(cy);
					resultDesc.cacheMode = 1;
					resultDesc.attrMode = 4;
					cyCached = true;
					break;

				case LINE_ATTR_ID:
				case TEXT_ATTR_ID:
					if (!resultDesc.setValueString(getLine(0))) {
						// return INDEX_RANGE error if line/text buffer not existing for specified index
						return 11;
					}
					break;

				case ROWDATA_ATTR_ID:
					return getRowData(resultDesc, 0);

				case ROWDATA_BUF_ATTR_ID:
					resultDesc.setValueString(getRowDataBuf());
					break;

				case TRAVERSECR_ATTR_ID:
					resultDesc.setValueInt(getTraverseCr());
					break;

				case BOXHEIGHT_ATTR_ID:
					resultDesc.setValueInt(getBoxHeight());
					break;

				case BOXWIDTH_ATTR_ID:
					resultDesc.setValueInt(getBoxWidth());
					break;

				default:
					// this class does not support the requested attribute
					return 1;
			}

			// everything went fine
			return 0;
		}

		// if attribute is not matched in this class, let by-passed classes match it
		return super.getAttributeValue(getRequest, resultDesc);
	}

	public void eloq2swing(boolean forceTransfer) {
		// Without local changes only the base class transfer runs, leaving items and selection in
		// the peer untouched.
		if (!isModified) {
			super.eloq2swing(forceTransfer);
			return;
		}

		EJPopText popText = (EJPopText)peer;
		int size = internalList.size();

		// check if item list must be re-initialized
		//
		boolean initItems = true;
		// Items are rebuilt only when count or any text differs, so an unchanged list keeps the
		// peer's state and avoids extra selection events.
		if (popText.getItemCount() == size) {
			// item count is the same: check each single item
			initItems = false;
			for (int i=0; i<size; ++i) {
				if (!popText.getItemAt(i).toString().equals(internalList.get(i))) {
					initItems = true;
					break;
				}
			}
		}

		if (initItems) {
			popText.removeAllItems();
			for (int i=0; i<size; ++i) {
				// Each item is a fresh wrapper object, so two equal strings stay distinct entries
				// and the identity search in the key manager finds the right one.
				popText.addItem(makeObj((String)internalList.get(i)));
			}
		}

		// select requested item
		//
		if (cy >= 0  &&  cy < size) {
			// An out-of-range cy, including -1 after clearing, shows no selection.
			popText.setSelectedIndex(cy);
		}
		else {
			popText.setSelectedIndex(-1);
		}

		// set boxHeight or boxRows
		if (boxHeight > 0) {
			// A positive boxheight wins over the height derived from setHeight.
			popText.setMaximumRowCount(boxHeight);
		}
		else if (popText.getMaximumRowCount() != boxRows) {
			popText.setMaximumRowCount(boxRows);
		}

		// base class finally initializes the peer properties
		//
		overrideBackground = false;
		ControlsManager.RuleManager rules = getRuleManager();
		if (rules != null  &&  rules.getFocus() == this  &&  focusColor != null) {
			// the component holds the focus: show the focus color
			overrideBackground = true;
			popText.setBackground(focusColor);
		}

		super.eloq2swing(forceTransfer);

		// enable selection change notification only after the peer has been updated
		//
		notifyOnItemStateChange = true;
		hasPendingItemStateChange = false;
	}

	// transfer control values to symbol table

	public void swing2eloq(Dlg.Rs.DO returnVars) {
		// first get values entered by end-user from peer
		super.swing2eloq(returnVars);

		// if cy/activeline/activeitem have been queried, update their current
		// values in the return context
		//
		if (returnVars != null) {
			if (cyCached) {
				returnVars.cache(this, CY_ATTR_NAME, 4, cy);
			}

			if (activeLineCached) {
				// activeline and activeitem are one-based, e.g. cy 2 is reported as 3.
				returnVars.cache(this, ACTIVELINE_ATTR_NAME, 4, cy+1);
			}
			
			if (activeItemCached) {
				returnVars.cache(this, ACTIVEITEM_ATTR_NAME, 4, cy+1);
			}
		}
	}

	private Object makeObj(final String item) {
		return new Object() {
			public String toString() {
				return item;
			}
		};
	}

	private boolean notifyOnItemStateChange = false;
	private boolean hasPendingItemStateChange = false;

	public void actionPerformed(ActionEvent evt) {
		// Only user-driven changes count; the rule is postponed until the popup closes, the key
		// search times out, or focus leaves, so several quick changes fire it once.
		if (notifyOnItemStateChange  &&  evt.getID() == ActionEvent.ACTION_PERFORMED  &&  peer.isValid()) {
			cy = ((EJPopText)peer).getSelectedIndex();

			// reduce the number of DIALOG_CTRL_CRs to be fired
			// by current selection item change
			//
			hasPendingItemStateChange = true;
		}
	}

	protected void onKeySelectionTimeOut() {
		// don't fire rule if popup currently open
		if (!popupOpen) {
			firePendingRule();
		}
	}

	private void firePendingRule() {
		// The flag is cleared before firing so a rule that changes focus or closes the popup
		// cannot fire it a second time.
		if (hasPendingItemStateChange) {
			hasPendingItemStateChange = false;

			// fire the control rule, if existing
			//
			if (rule != 0) {
				getRuleManager().fireRule(this);
			}
		}
	}

	public void mousePressed(MouseEvent evt) {
		processRightMouseButtonEvent(evt);
	}

	public void mouseClicked(MouseEvent evt) {
		if (!consumeRightMouseButtonEvent(evt))
			getRuleManager().requestFocus(this);
	}

	public void keyPressed(KeyEvent evt) {
		if (consumeInputEvent(evt))
			return;

		switch (evt.getKeyCode()) {
			// ENTER: unless a function key is configured for it, traverse to the
			// next field or fire the control rule (if existing)
			//
			case KeyEvent.VK_ENTER:
				if (checkForFunctionKey(evt))
					return;

				// if popup open, just hide it
				if (!hidePopup()) {
					if (traversecr) {
						// traverse cr: the same as for text-fields
						//
						getRuleManager().requestNextFocus();
					}
					else {
						// fire ctrl_rule if existing
						//
						if (rule != 0) {
							getRuleManager().fireRule(this);
						}
					}
				}
				break;

			case KeyEvent.VK_DOWN:
			case KeyEvent.VK_UP:
			case KeyEvent.VK_KP_UP:
			case KeyEvent.VK_KP_DOWN:
				// Arrow keys only open the list; if it is already open the JComboBox handles them
				// to move the selection.
				showPopup();
				break;

			default:
				// if a function key is configured, the popup gets hidden
				if (checkForFunctionKey(evt))
					return;

				super.keyPressed(evt);
				break;
		}
	}

	/**
	* Make the popup visible.
	*
	* @return true if popup shown, false if nothing changed because popup is already visible.
	*/
	private boolean showPopup() {
		EJPopText popText = (EJPopText)peer;
		if (!popText.isPopupVisible()) {
			popText.showPopup();
			return true;
		}
		return false;
	}

	/**
	* Hide the popup.
	*
	* @return true if popup hidden, false if nothing changed because popup is not visible.
	*/
	private boolean hidePopup() {
		EJPopText popText = (EJPopText)peer;
		if (popText.isPopupVisible()) {
			popText.hidePopup();
			return true;
		}
		return false;
	}

	/**
	* Check <code>evt</code> for a function key. This implementation overrides
	* super.checkForFunctionKey to consume the event and hide the popup if so.
	*/
	public boolean checkForFunctionKey(KeyEvent evt) {
		if (super.checkForFunctionKey(evt)) {
			// event occurred: consume it now
			evt.consume();
			hidePopup();
			return true;
		}
		return false;
	}

	public void keyTyped(KeyEvent evt) {
		if (consumeInputEvent(evt))
			return;

		super.keyTyped(evt);
	}

	public void keyReleased(KeyEvent evt) {
		if (consumeInputEvent(evt))
			return;

		super.keyReleased(evt);
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		// POPUP_MENU_WILL_BECOME_VISIBLE fired: make sure this widget gains focus
		//
		popupOpen = true;
		if (getRuleManager().getFocus() != this) {
			// Forcing focus makes the focus color and focus-loss rule firing apply to a control
			// opened by mouse.
			getRuleManager().requestFocus(this, true);		// true => force focus
		}
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		popupOpen = false;
		firePendingRule();
	}

	public void popupMenuCanceled(PopupMenuEvent e) {
		popupOpen = false;
		firePendingRule();
	}

	public void focusReceived(AbstractControl lastFocus) {
		// show the focus color, if defined
		if (focusColor != null) {
			overrideBackground = true;
			peer.setBackground(focusColor);
		}

		super.focusReceived(lastFocus);
	}

	public void focusLost(AbstractControl nextFocus) {
		// A held-back selection change fires before focus moves on, so it is never lost.
		firePendingRule();
		if (peer != null) {
			peer.setBackground(bgc != null ? bgc : plafBgc);
		}

		overrideBackground = false;

		super.focusLost(nextFocus);
	}

	public String getClassName() {
		return CLASS_ATTR_NAME;
	}

	// ----- Implementation of specific CaldadexControl attributes

	// --------------------------------------------------------------------------------------------
	/**
	* Caldadex dialog editor keyword of the dropdown list box control.
	*/
	public static final String CLASS_ATTR_NAME = "PopText";

	public void setHeight(int value) {
		// number of visible box rows is height - 1
		int newHeight = value > 1 ?  value-1 : BOX_ROWS_DEFAULT;
		if (newHeight != boxRows) {
			boxRows = newHeight;
			isModified = true;
		}
	}

	private static final String CONTENT_ATTR_NAME = "content";
	private static final String LINE_BUF_ATTR_NAME = "line_buf";

	// a Collection containing the data
	protected LinkedList internalList = new LinkedList();

	// ----- implement content of the combo box

	// set the content from a string with embedded CRs
	private void setContent(String newContent) {
		// remove NUL characters if existing as HighLight tag characters
		newContent = filterASCIIHighlightChars(newContent);

		// tokenize string by "\n"
		StringTokenizer st = new StringTokenizer(newContent, "\n");

		// clear the old content and add new tokens
		internalList.clear();
		while (st.hasMoreTokens()) {
			internalList.add(st.nextToken());
		}

		// shrink rowdata to the number of lines
		int length = internalList.size();
		// Row data beyond the new line count is dropped so indexes stay aligned with lines;
		// shorter row data is padded later on demand.
		if (rowData.size() > length) {
			rowData.setSize(length);
		}

		isModified = true;
	}

	// get the complete combo box content as string with embedded CRs
	private String getContent() {
		StringBuilder newContent = new StringBuilder();

		for (String line : (LinkedList<String>)internalList) {
			newContent.append(line);
			// Every line, including the last, ends with a newline, so length counts one character
			// per line in addition to the text.
			newContent.append("\n");
		}

		// return String
		return newContent.toString();
	}

	// ----- rowdata attribute of the combo box

	// list of UnifiedData objects, one for every rowdata entry
	// (null for entries without rowdata)
	private Vector rowData = new Vector();

	private static final String ROWDATA_ATTR_NAME = "rowdata";
	private static final String ROWDATA_BUF_ATTR_NAME = "rowdata_buf";
	private static final String LENGTH_ATTR_NAME = "length";
	private static final String VHEIGHT_ATTR_NAME = "vheight";
	private static final String VWIDTH_ATTR_NAME = "vwidth";
	private static final String CY_ATTR_NAME = "cy";


	// set new rowdata entry of unified type (STRING/INT)
	private int setUnifiedData(UnifiedData newValue, int index) {
		// Index 0 or below means the current line; with nothing selected cy+1 is 0 and the range
		// check returns 11.
		if (index < 1) {
			// if no index is specified, caldadex assumes cy+1
			index = cy+1;
		}

		// check index range: if not valid, return INDEX_RANGE error
		int length = internalList.size();
		if (index < 1 || index > length)
			return 11;

		// adjust Vector size if necessary
		while (rowData.size() < length) {
			// add null value if list to small which get filled by UnifiedData
			rowData.add(null);
		}

		// set the value
		rowData.set(index-1, newValue);
		return 0;
	}

	// set new rowdata as string
	private int setRowData(String newValue, int index) {
		return setUnifiedData(new UnifiedData(newValue), index);
	}

	// set new rowdata as int
	private int setRowData(int newValue, int index) {
		return setUnifiedData(new UnifiedData(newValue), index);
	}

	// get rowdata entry with specified index
	private int getRowData(Dlg.Rs.GET resultDesc, int index) {
		if (index < 1) {
			// if no index is specified, caldadex assumes cy+1
			index = cy+1;
		}

		// check index range: if not valid, return INDEX_RANGE error
		int length = internalList.size();
		if (index < 1 || index > length)
			return 11;

		// get the value
		UnifiedData value = null;
		// Row data may be shorter than the list; positions past its end read as unset.
		if (index <= rowData.size()) {
			value = (UnifiedData)rowData.get(index-1);
		}

		// check which type of data we have to return
		if (value == null) {
			// value not set: return null string
			resultDesc.setValueString(null);
		}
		else {
			if (value.isStringData()) {
				resultDesc.setValueString(value.getStringData());
			}
			else {
				resultDesc.setValueInt(value.getIntData());
			}
		}

		// successfull operation
		return 0;
	}

	// get the complete rowdata as string, terminated with $
	// for integer entries: N<value>
	// for string  entries: X<length>~<string>
	// for unset   entries: V
	private String getRowDataBuf() {
		StringBuilder rowDataBuf = new StringBuilder();
		int length = internalList.size();
		int vlength = rowData.size();

		for (int i=0; i<length; ++i) {
			// get UnifiedData object for either string or integer data
			UnifiedData value = i<vlength ? (UnifiedData)rowData.get(i) : null;

			// check if value not set or data
			if (value == null) {
				// value not set: create "V" entry
				rowDataBuf.append("V");
			}
			else if (value.isStringData()) {
				// string data: create "X<length>~<string>" entry
				String data = value.getStringData();
				// The length prefix lets a reader split entries whose text contains the separator
				// characters, e.g. "ab" becomes X2~ab and 5 becomes N5, and a list of two such
				// rows gives X2~abN5$.
				rowDataBuf.append("X");
				rowDataBuf.append(String.valueOf(data.length()));
				rowDataBuf.append("~");
				rowDataBuf.append(data);
			}
			else {
				// integer data: create "N<value>" entry
				rowDataBuf.append("N");
				rowDataBuf.append(String.valueOf(value.getIntData()));
			}
		}

		// append termination character
		rowDataBuf.append("$");

		// return data
		return rowDataBuf.toString();
	}

	// get combo box content length
	private int getLength() {
		return getContent().length();
	}

	// get number of combo box lines
	private int getVheight() {
		return internalList.size();
	}

	// get length of the longest combo box line
	private int getVwidth() {
		int width = 0;
		String line = null;

		for (String tmpLine : (LinkedList<String>)internalList) {
			if (tmpLine.length() > width)
				width = tmpLine.length();
		}

		return width;
	}


	// ----- current selected item (cy) attribute of the combo box

	// current selected item
	protected int cy = -1;

	// cy has been queried:
	// we must update the return context if specified so
	private boolean cyCached = false;

	private static final String TOPITEM_ATTR_NAME = "topitem";
	private static final String ACTIVEITEM_ATTR_NAME = "activeitem";

	// set new cy value
	private void setCy(int newCy) {
		// Any value outside 0 to size-1 becomes -1, meaning no selection.
		if (newCy >= 0 && newCy < internalList.size()) {
			cy = newCy;
		}
		else {
			// use -1 as "no selected element"
			cy = -1;
		}

		// do NOT fire ctrl_rule if PopText cy attribute itself set!
		notifyOnItemStateChange = false;

		isModified = true;
	}

	// set new topitem value
	private void setTopitem(int topItem) {
		// do the same as for cy
		setCy(topItem);
	}

	// activeitem has been queried:
	// we must update the return context if specified so
	private boolean activeItemCached = false;

	private static final String ACTIVELINE_ATTR_NAME = "activeline";

	// set new activeitem value
	private void setActiveitem(int newActiveItem) {
		// activeitem is always cy+1
		setCy(newActiveItem-1);
	}

	// get activeitem value
	private int getActiveitem() {
		// activeitem is always cy+1
		return cy+1;
	}

	// activeline has been queried:
	// we must update the return context if specified so
	private boolean activeLineCached = false;

	// set new activeline value
	private void setActiveline(int newActiveLine) {
		// same as setActiveItem
		setActiveitem(newActiveLine);
	}

	// get activeline value
	private int getActiveline(){
		// same as getActiveItem
		return getActiveitem();
	}


	// ----- line attribute of the combo box

	private static final String LINE_ATTR_NAME = "line";
	private static final String TEXT_ATTR_NAME = "text";

	// set new line value at specified position
	private int setLine(String newValue, int index) {
		if (index > 0) {
			// lines are addressed starting with index = 1,
			// the internal index is zero based
			index--;
		}
		else {
			// if no index is specified, caldadex assumes cy
			index = cy;
			if (index < 0)
				index = 0;
		}

		// An index past the end appends instead of failing, so writing line 10 of a 3-line list
		// adds a fourth line.
		if (index < internalList.size()) {
			// if exists, set new value
			try {
				// remove NUL characters if existing as HighLight tag characters
				newValue = filterASCIIHighlightChars(newValue);
				internalList.set(index, newValue);
			}
			catch (Throwable throwable) {
				// do nothing
			}
		}
		else {
			// else add it simply at end of combo box
			internalList.add(newValue);
		}

		isModified = true;
		return 0;
	}

	// get line value with specified index
	private String getLine(int index) {
		boolean defaultIndex = true;		// first assume we have a default index

		if (index > 0) {
			// internalList index starts with 0
			index--;
			defaultIndex = false;
		}
		else {
			index = cy;
		}

		if (index >= 0 && index < internalList.size()) {
			try {
				return (String)internalList.get(index);
			}
			catch (Throwable throwable) {
				// undefined popup item
			}
		}

		// return empty value if default index, else null
		return defaultIndex ? "" : null;
	}

	// ----- clear, add, ins, delln attributes of the combo box

	private static final String CLEAR_ATTR_NAME = "clear";
	private static final String ADD_ATTR_NAME = "add";
	private static final String INS_ATTR_NAME = "ins";
	private static final String DELLN_ATTR_NAME = "delln";

	// clears combo box content
	private void setClear() {
		internalList.clear();
		rowData.clear();
		cy = -1;

		isModified = true;
	}

	// add new line(s) to combo box content:
	// if string contains "\n" characters, an own list entry is created for each line
	private void setAdd(String newValue) {
		// remove NUL characters if existing as HighLight tag characters
		newValue = filterASCIIHighlightChars(newValue);

		int start, stop;

		// Empty segments are kept, so "a\n\nb" adds three lines, and a trailing newline adds an
		// empty last line.
		for (start=0; (stop = newValue.indexOf('\n', start)) >= start;) {
			internalList.addLast(newValue.substring(start, stop));
			start = stop + 1;
		}
		internalList.addLast(newValue.substring(start));

		isModified = true;
	}

	// insert new line to combo box content
	private void setIns(String newValue) {
		// remove NUL characters if existing as HighLight tag characters
		newValue = filterASCIIHighlightChars(newValue);

		try {
			// insert the line at current cy position, or at the top when nothing is selected
			int index = cy < 0 ? 0 : cy;
			internalList.add(index, newValue);
			if (index < rowData.size())
				rowData.add(index, null);
		}
		catch (Throwable throwable) {
			// do nothing
		}

		isModified = true;
	}

	// delete n lines at current cy position of combo box content
	private void setDelln(int newDeleteLines) {
		try {
			for (int i=0; i<newDeleteLines && cy >= 0 && cy < internalList.size(); ++i) {
				// delete line at current combo box cy position
				internalList.remove(cy);
				if (cy < rowData.size())
					rowData.remove(cy);
			}

			// shrink rowdata vector size if necessary
			int length = internalList.size();
			if (rowData.size() > length)
				rowData.setSize(length);

			// adjust cy if necessary
			if (cy >= length) {
				// cy is pulled back to the last remaining line, or -1 when the list is empty.
				cy = length - 1;
			}
		}
		catch (Throwable throwable) {
			// do nothing
		}

		isModified = true;
	}

	// ----- traversecr attribute of the combo box

	// if true, <CR> in combo box performs next field traversal
	private boolean traversecr = true;

	private static final String TRAVERSECR_ATTR_NAME = "traversecr";

	// set value of traversecr attribute
	private void setTraverseCr(int value) {
		traversecr = (value != 0);
	}

	// get value of traversecr attribute
	private int getTraverseCr() {
		return traversecr ? 1 : 0;
	}

	// ----- boxheight attribute of the combo box

	// boxheight defines the number of visible rows of the popup box
	private int boxHeight = 0;

	private static final String BOXHEIGHT_ATTR_NAME = "boxheight";

	// set value of boxHeight attribute
	private void setBoxHeight(int value) {
		boxHeight = (value > 0) ? value : 0;
		isModified = true;
	}

	// get value of boxHeight attribute
	private int getBoxHeight() {
		return boxHeight;
	}

	// ----- boxwidth attribute of the combo box

	// boxwidth defines the minimum width of the popup box
	private int boxWidth = 0;		// no width defined

	private static final String BOXWIDTH_ATTR_NAME = "boxwidth";

	// set value of boxWidth attribute
	private void setBoxWidth(int value) {
		boxWidth = (value > 0) ? value : 0;
	}

	// get value of boxWidth attribute
	private int getBoxWidth() {
		return boxWidth;
	}

	// ----- constants declarations

	// default number of visible rows in a closed popup box
	private static final int BOX_ROWS_DEFAULT = 8;
	protected int boxRows = BOX_ROWS_DEFAULT;

	// static variable holding real PLAF background color
	private static Color plafBgc = null;

	// ----- implement CaldadexControl interface

	private boolean hasPopupMenuListener = false;
	private boolean popupOpen = false;

	/**
	 * Process type-ahead input: typed characters select a matching item,
	 * the termination character is handled like ENTER or TAB.
	 */
	public boolean acceptTypeAhead(ESystem.TypeAheadItem typeAheadItem) {
		// select the item matching the typed characters via the key selection manager
		//
		if (typeAheadItem.chars != null) {
			EJPopText popText = (EJPopText)peer;
			ComboBoxModel cbModel = popText.getModel();
			EJPopText_KeySelectionManager cbKSM = (EJPopText_KeySelectionManager)popText.getKeySelectionManager();

			int index = -1;		// signalizes if an entry has been found
			int count = typeAheadItem.chars.length();
			for (int i=0; i<count; ++i) {
				index = cbKSM.selectionForKey(typeAheadItem.chars.charAt(i), cbModel);
				// One unmatched character rejects the whole type-ahead input; earlier matched
				// characters have not changed the selection yet.
				if (index < 0) {
					// found no match
					return false;
				}
			}

			// if no error occured, we must select the matched item
			//
			if (index >= 0) {
				// Enabled first so the resulting selection event counts as a user change and the
				// rule can fire later.
				notifyOnItemStateChange = true;
				popText.setSelectedIndex(index);
			}
		}

		if (typeAheadItem.termChar == KeyEvent.VK_ENTER) {
			// return if the parent dialog has the cr attribute set
			//
			EDialog parentDlg = getDialog();
			if (parentDlg != null  &&  parentDlg.getCr() != 0) {
				// When the dialog itself handles CR, the item is refused so the dialog processes
				// it.
				return false;
			}

			// if popup open, CR accepts value, so hide popup
			if (!hidePopup()) {
				if (traversecr) {
					// traverse cr: the same as for text-fields
					//
					typeAheadNextFocus();
				}
				else {
					// fire the control rule, if existing
					//
					if (rule != 0) {
						getRuleManager().fireRule(this);
					}
				}

				return true;
			}
		}
		else if (typeAheadItem.termChar == KeyEvent.VK_TAB) {
			typeAheadNextFocus();
			return true;
		}

		// Only input without a termination character is accepted here; ENTER with an open popup
		// closes it but still returns false.
		return (typeAheadItem.termChar == 0);
	}

	/** This pop text does not limit the length of its input */
	public int getMaxchars() {
		return Integer.MAX_VALUE;
	}

    /**
     * The width the pop text wants in the layout: with a width attribute set, that many
     * characters plus the margins of the text field, else the peer's preferred width.
     */
    public int getPreferredControlWidth () {
        // With a width attribute set, the width is chars times character width plus the text field
        // margins. For example, a field with "X" is 20 px wide and one with "XX" is 27 px, so the
        // margins are 20 - 7 = 13 px.
        int preferredWidth = peer.getPreferredSize().width;

        if (getWidth() > 0) {
            // create a temporary frame and set the peer font before adding a flow layout
            JFrame sizesTest = new JFrame("LayoutSizes");
            sizesTest.getContentPane().setLayout(new FlowLayout());
            sizesTest.getContentPane().setFont(this.peer.getFont());
            int charWidth = StartUp.getCharWidth(sizesTest, this.peer.getFont());
            JTextField singleWidth = new JTextField("X"),
                     doubleWidth = new JTextField("XX");
            singleWidth.setFont(this.peer.getFont());
            doubleWidth.setFont(this.peer.getFont());
            sizesTest.getContentPane().add(singleWidth);
            sizesTest.getContentPane().add(doubleWidth);
            sizesTest.pack();
            Rectangle r1 = singleWidth.getBounds();
            int charWidthDiff = doubleWidth.getBounds().width - r1.width;
            int widthMargins = r1.width - charWidthDiff;
            preferredWidth  = (charWidth * getWidth()) + widthMargins;
            sizesTest.dispose();
            sizesTest = null;
        }

        return preferredWidth;
    }

    /**
     * Label of a POPTEXT header column (taken over from the 001_com copy, the header label part);
     * the multi-column drop-down renderer (PComboBoxRenderer) aligns its cells by it.
     */
    class ListColumn extends javax.swing.JLabel {

        protected int col = -1;
        protected int alignment = javax.swing.SwingConstants.LEFT;

        public ListColumn(String text, int column) {
            super(text);
            col = column;
        }

        public void setAlignment(int alignment) {
            this.alignment = alignment;
        }

        public int getAlignment() {
            return this.alignment;
        }

        // From JLabel
        public String toString() {
            return getText();
        }
    }
}
