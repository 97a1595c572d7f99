/*
 * A tab box control that shows each EGroupBox child as one page of an EJTabbedPane peer. Attribute
 * setters only store values and set isModified; eloq2swing later pushes them onto the peer:
 * per-tab title, icon, colors, visibility, enabled state and tooltip, then tab layout and insets,
 * placement, pane colors and font, and finally the selected tab. add and remove keep the children
 * list and the pane's tabs at the same indexes, and each tab header is a PTabComponent label.
 * Swing callbacks keep the state current when the user switches tabs, move focus on Tab, and tell
 * the parent about sync points. setter and getter try the superclass first and fall back to
 * GetSet_ETabBox when it returns 8.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.services.Application.StartUp;
import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.nonvisuals.GetSet_ETabBox;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;
import com.caldadex.services.tools.pkg;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import perform.PString;
import perform.PerformUtilities;
import perform.plaf.PTabbedPaneUII;

public class ETabBox
		extends AbstractControlContainer implements ActionListener,
		ChangeListener, KeyListener, MouseListener, FocusListener
		, PIAutoResizeControl
{

	public final static String CLASS_ATTR_NAME			= "tabbox";
	public final static String SELECTEDTAB_ATTR_NAME	= "selectedtab";
	public final static String TABS_ATTR_NAME			= "tabs";
	public final static String TABPLACEMENT_ATTR_NAME	= "tabplacement";
	public final static String SCROLLABLE_ATTR_NAME		= "scrollable";

	@Override
	public void eloq2swing()
	{
		EJTabbedPane tabbedPane = (EJTabbedPane) peer;

		eloq2swingScrollable();

		EGroupBox groupBox = null;
		PTabComponent tc = null;
		boolean b = false;
		// Starts from the pending changeTabLayout flag, so a changed grid layout or insets setting
		// rebuilds the UI even when no tab's visibility changed.
		boolean layoutModified = changeTabLayout;

		// Relies on child i being tab i, which holds because add appends a page to the pane and to
		// children in the same call.
		for(int i = 0; i < children.size(); i++)
		{
			groupBox = (EGroupBox) children.get(i);
			tc = (PTabComponent) tabbedPane.getTabComponentAt(i);

			// The page is made opaque so it paints its own background inside the tab.
			if(!((JComponent) groupBox.getPeer()).isOpaque())
			{
				((JComponent) groupBox.getPeer()).setOpaque(true);
			}
			
			if((groupBox.getTitle() != null) && !groupBox.getTitle().equals(tc.getText()))
			{
				tc.setText(groupBox.getTitle());
			}

			// Compares references, so any different icon object replaces the current one.
			if(groupBox.getImageIcon() != tc.getIcon())
			{
				tc.setIcon(groupBox.getImageIcon());
			}

			if(groupBox.getKeyAccelerator() != null)
			{
				// The action command is the group box's accelerator string, which actionPerformed
				// matches to find the tab to select.
				tabbedPane.registerKeyboardAction(this, groupBox.getAccelerator()
						, groupBox.getKeyAccelerator(), JComponent.WHEN_IN_FOCUSED_WINDOW);
			}

			if(groupBox.getColorIsModified())
			{
				tc.setForeground(groupBox.getTabFgc());
				tc.setBackground(groupBox.getTabBgc());
			}

			// b ends up holding the visibility of the last tab whose visibility changed, and that
			// value is passed to changeUI below; if no visibility changed it stays false.
			if(groupBox.isVisible() != ((GridPanel) groupBox.getRealPeer()).isTabVisible())
			{
				//set the tab visibility
				b = groupBox.isVisible();
				groupBox.setTabVisible(b);
				layoutModified = true;
				tc.setVisible(b);
			}

			if(tc.isEnabled() != groupBox.isSensitive())
			{
				tc.setEnabled(groupBox.isSensitive());
				tabbedPane.setEnabledAt(i, groupBox.isSensitive());
			}

			// The flag is cleared here so the tooltip is copied only once per change.
			if(groupBox.isTabToolTipTextModified())
			{
				groupBox.setTabToolTipTextModified(false);
				tabbedPane.setToolTipTextAt(i,groupBox.getToolTipText());
			}
		}

		if(layoutModified)
		{
			// Cleared first so later passes skip the UI rebuild until a layout or insets setter
			// runs again.
			changeTabLayout = false;

			tabbedPane.changeUI(tabGridLayout, b);
			
			// Insets and grid layout take effect only with a PTabbedPaneUII; any other UI keeps
			// its own tab geometry.
			if (tabbedPane.getUI() instanceof PTabbedPaneUII)
			{
				final PTabbedPaneUII ui = (PTabbedPaneUII)tabbedPane.getUI();
				
				if (tabInsets != null)
				{
					ui.setTabInsets(tabInsets);
				}
				if (tabAreaInsets != null)
				{
					ui.setTabAreaInsets(tabAreaInsets);
				}
				ui.setGridLayout(tabGridLayout);
			}
		}

		// Any placement string other than the four known ones falls back to TOP.
		int placement = JTabbedPane.TOP;

		if(tabplacement.equals("top"))
		{
			placement = JTabbedPane.TOP;
		}
		else
		if(tabplacement.equals("right"))
		{
			placement = JTabbedPane.RIGHT;
		}
		else
		if(tabplacement.equals("bottom"))
		{
			placement = JTabbedPane.BOTTOM;
		}
		else
		if(tabplacement.equals("left"))
		{
			placement = JTabbedPane.LEFT;
		}

		if(tabbedPane.getTabPlacement() != placement)
		{
			tabbedPane.setTabPlacement(placement);
		}

		if((fgc != null) && !fgc.equals(peer.getForeground()))
		{
			peer.setForeground(fgc);
		}

		if((bgc != null) && !bgc.equals(peer.getBackground()))
		{
			if(peer instanceof JComponent)
			{
				((JComponent) peer).setOpaque(true);
			}
			peer.setBackground(bgc);
		}

		if(peer.isVisible() != visible)
		{
			peer.setVisible(visible);
		}

		// A sensitivity of 1 means enabled; every other value disables the pane.
		if((getSensitive() == 1) != peer.isEnabled())
		{
			peer.setEnabled(getSensitive() == 1);
		}

		if(fontIsExplicit)
		{
			if(!peer.getFont().equals(font))
			{
				peer.setFont(font);
			}
		}
		else
		{
			// Without an explicit font the pane is kept on the application default font.
			if(!peer.getFont().equals(StartUp.DefaultFont))
			{
				peer.setFont(StartUp.DefaultFont);
			}
		}

		// Raised so the stateChanged fired by setSelectedIndex below is ignored and treated as
		// programmatic, not as a user switch.
		inSetSelectedTab = true;
		Control ctl = null;
		int index = -1;
		int i = 0;
		try
		{
			// Picks the first child whose path fragment equals selectedtab and whose sensitivity
			// is 1; for example selectedtab "page2" with children page1, page2 gives index 1 and
			// activeTab 2.
			while(i < children.size())
			{
				ctl = (Control) children.get(i);
				if(ctl.getPathFragment().equals(selectedtab)
                   && (ctl.getSensitive() == 1))
				{
					index = i;
					break;
				}
				i++;
			}

			// Without a usable match the first tab is shown and selectedtab is left unchanged;
			// with no children get(0) throws, the exception is traced and activeTab keeps its old
			// value.
			if(index != -1)
			{
				ctl.eloq2swing();
				tabbedPane.setSelectedIndex(index);
				activeTab = index + 1;
			}
			else
			{
				((Control) children.get(0)).eloq2swing();
				tabbedPane.setSelectedIndex(0);
				activeTab = 1;
			}
		}
		catch(Exception e)
		{
			if(pkg.trace)
			{
				pkg.getTracer().write(this, "setSelectedtab", e.toString());
			}
		}
		// Lowered after the catch as well, so user tab switches are handled again even when
		// selection failed.
		inSetSelectedTab = false;

		peer.invalidate();

		isModified = false;
	}

	/**
	 * JTabbedPane rejects layout policies other than wrap and scroll, so the initial
	 * Integer.MIN_VALUE fails here, is traced, and leaves the pane's current policy in place until
	 * setScrollable runs.
	 */
	private final void eloq2swingScrollable()
	{
		JTabbedPane tp = (JTabbedPane) peer;
		try
		{
			if(tp.getTabLayoutPolicy() != scrollable)
			{
				tp.setTabLayoutPolicy(scrollable);
			}
		}
		catch(Throwable e)
		{
			if(pkg.trace)
			{
				pkg.getTracer().write(this, "ETabBox", "Could not set SCROLL_TAB_LAYOUT to the TabBox.");
			}
		}
	}

	@Override
	public boolean add(Object obj)
	{

		// Anything other than an EGroupBox is refused and leaves both the pane and children
		// unchanged.
		if (obj instanceof EGroupBox)
		{
			EGroupBox groupBox = (EGroupBox) obj;
			JTabbedPane tp = (JTabbedPane) peer;

			PTabComponent comp = new PTabComponent();
			comp.setText(groupBox.getTitle());
			comp.setIcon(groupBox.getImageIcon());
			// The header label takes its colors from look-and-feel keys, falling back to the
			// pane's own colors when a key has no color.
			Color color = PerformUtilities.getUIColor("TabbedPane.tabAreaBackground");
			if (color != null)
			{
				comp.setBackground(color);
			}
			else
			{
				comp.setBackground(tp.getBackground());
			}
			color = PerformUtilities.getUIColor("TabbedPane.tabAreaForeground");
			if (color != null)
			{
				comp.setForeground(color);
			}
			else
			{
				comp.setForeground(tp.getForeground());
			}
			tp.add(groupBox.getPeer());
			// The new page was just appended, so its tab is the last one.
			tp.setTabComponentAt(tp.getTabCount()-1, comp);

			return children.add(obj);
		}

		return false;
	}

	@Override
	public boolean remove(Object o)
	{
		if (o instanceof EGroupBox)
		{
			JTabbedPane tp = (JTabbedPane) peer;
			EGroupBox groupBox = (EGroupBox) o;
			// The header label is detached first; when the page is not in the pane the index is -1
			// and only the plain remove runs.
			int i = tp.indexOfComponent(groupBox.getPeer());
			if (i != -1)
				tp.setTabComponentAt(i, null);
			tp.remove(groupBox.getPeer());

			return children.remove(groupBox);
		}

		return false;
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
		if(pkg.trace)
		{
			pkg.getTracer().write(this, "keyPressed", "Event: " + e.toString() + "\n  Path: " + getPath());
		}

		if(consumeInputEvent(e))
		{
			return;
		}

		// Tab is consumed on press and typed so default traversal never runs; the actual focus
		// move happens in keyReleased.
		if(e.getKeyChar() == KeyEvent.VK_TAB)
		{
			e.consume();
			return;
		}
	}

	@Override
	public void keyTyped(KeyEvent e)
	{
		if(pkg.trace)
		{
			pkg.getTracer().write(this, "keyTyped", "Event: " + e.toString() + "\n  Path: " + getPath());
		}

		if(consumeInputEvent(e))
		{
			return;
		}

		if(e.getKeyChar() == KeyEvent.VK_TAB)
		{
			e.consume();
			return;
		}
	}

	@Override
	public void keyReleased(KeyEvent e)
	{
		if(pkg.trace)
		{
			pkg.getTracer().write(this, "keyReleased", "Event: " + e.toString() + "\n  Path: " + getPath());
		}

		if(consumeInputEvent(e))
		{
			return;
		}

		// Control-specific keys get the first chance before Tab handling.
		if(handleSpecificKeys(e.getKeyCode(), e.getModifiers()))
		{
			return;
		}

		if(e.getKeyChar() == KeyEvent.VK_TAB)
		{
			e.consume();
			// Shift+Tab moves focus backward, plain Tab forward.
			if(e.isShiftDown())
			{
				setPreviousFocus();
			}
			else
			{
				setNextFocus();
			}
			return;
		}
	}

	@Override
	public void focusLost(FocusEvent e)
	{
		if(pkg.trace)
		{
			pkg.getTracer().write(this, "focusLost", "Event: " + e.toString() + "\n  Path: " + getPath() + "\n  isTemporary: " + e.isTemporary());
		}

		try
		{
			// The temporary flag is kept for later focus handling, and any pending sync point is
			// dropped on focus loss.
			temporaryFocus = e.isTemporary();
		}
		catch(NullPointerException ne)
		{}

		syncPoint = false;
	}

	@Override
	public void mouseClicked(MouseEvent evt)
	{}

	@Override
	public void mouseEntered(MouseEvent evt)
	{}

	@Override
	public void mouseExited(MouseEvent evt)
	{}

	@Override
	public void mousePressed(MouseEvent e)
	{
		if(pkg.trace)
		{
			pkg.getTracer().write(this, "mousePressed", "Event: " + e.toString() + "\n  Path: " + getPath());
		}

		// Records whether the pane already had focus when the press started, for mouseReleased.
		mousePressedFocus = peer.hasFocus();
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		if(pkg.trace)
		{
			pkg.getTracer().write(this, "mouseReleased", "Event: " + e.toString() + "\n  Path: " + getPath());
		}

		// Only a click that began without focus and still has a sync point pending clears it at
		// the parent.
		if(!mousePressedFocus && parent != null && syncPoint)
		{
			syncPoint = false;
			parent.syncPointNull();
		}
	}

	@Override
	public void stateChanged(ChangeEvent evt)
	{
		if(pkg.trace)
		{
			pkg.getTracer().write(this, "stateChanged", "Event: " + evt.toString() + "\n  Path: " + getPath());
		}

		// Only user-driven selection changes are processed; eloq2swing raises the flag around its
		// own selection.
		if(!inSetSelectedTab)
		{
			try
			{
				// With no selected tab the index is -1, get throws, and the method returns without
				// notifying the parent.
				EGroupBox groupBox = (EGroupBox) children.get(getSelectedIndex());
				selectedtab = groupBox.getPathFragment();
				activeTab = getSelectedIndex() + 1;
				// The in-change flag brackets the refresh of the newly shown page.
				groupBox.setInChange(true);
				groupBox.eloq2swing();
				groupBox.setInChange(false);
			}
			catch(Exception e)
			{
				if(pkg.trace)
				{
					pkg.getTracer().write(this, "stateChanged", e.toString() +
										"\n  returning without handling rule.");
				}

				return;
			}

			// The parent's sync point is deferred until the current event has finished processing.
			SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						if(parent != null)
						{
							parent.syncPoint(ETabBox.this);
						}
					}
				});
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if(pkg.trace)
		{
			pkg.getTracer().write(this, "actionPerformed", "Event: " + e.toString() + "\n  Path: " + getPath());
		}

		String s = e.getActionCommand();
		EGroupBox gb = null;
		// If no accelerator matches, gb is left as the last child and that tab is selected; with
		// no children there are no tabs and nothing is selected.
		for(int i = 0; i < children.size(); i++)
		{
			gb = (EGroupBox) children.get(i);
			if(gb.getAccelerator().equals(s))
			{
				break;
			}
		}

		JTabbedPane jt = (JTabbedPane) peer;
		// Finds the tab by comparing page components, not by the child's list index.
		for(int i = 0; i < jt.getTabCount(); i++)
		{
			if(jt.getComponentAt(i).equals(gb.getPeer()))
			{
				jt.setSelectedIndex(i);
				break;
			}
		}
	}

	@Override
	public int setter(SetMessage msg, String attr, ControlsManager cman)
	{
		// A result of 8 from the superclass passes the attribute on to the tab-box-specific
		// handler; any other result is returned as is.
		int go_in_4set = super.setter(msg, attr, cman);

		if(go_in_4set != 8)
		{
			return go_in_4set;
		}

		return GetSet_ETabBox.setter(msg, this, attr, cman);
	}

	@Override
	public int getter(String path, GetResponseMessage msg, ControlsManager cman)
	{
		int go_in_4get = super.getter(path, msg, cman);

		if(go_in_4get != 8)
		{
			return go_in_4get;
		}

		return GetSet_ETabBox.getter(path, this, msg, cman);
	}

	@Override
	public String getClassName()
	{
		return CLASS_ATTR_NAME;
	}

	@Override
	public void setFocus(int sync)
	{
		super._setFocus(sync);
	}

	public void setSelectedtab(String value)
	{
		// Stored lowercased and compared later with equals, so it matches only a path fragment
		// spelled the same in lowercase; null becomes "".
		if(value != null && value.length() != 0)
		{
			selectedtab = value.toLowerCase();
		}
		else
		{
			selectedtab = "";
		}
		isModified = true;
	}

	public String getSelectedtab()
	{
		return selectedtab;
	}

	protected int getSelectedIndex()
	{
		return ((JTabbedPane) peer).getSelectedIndex();
	}

	public int getTabs()
	{
		return ((JTabbedPane) peer).getTabCount();
	}

	public void setTabplacement(String value)
	{
		if(value.equals("top") || value.equals("right") || value.equals("bottom") || value.equals("left"))
		{
			tabplacement = value;
		}
		else
		{
			tabplacement = "top";
		}
		isModified = true;
	}

	public String getTabplacement()
	{
		return tabplacement;
	}

	/**
	 * 1 selects the scrolling layout and every other value the wrapping one.
	 */
	public void setScrollable(int value)
	{
		try
		{
			if(value == 1)
			{
				scrollable = 1;
			}
			else
			{
				scrollable = JTabbedPane.WRAP_TAB_LAYOUT;
			}
			isModified = true;
		}
		catch(Throwable th)
		{}
	}

	public int getScrollable()
	{
		try
		{
			// The initial Integer.MIN_VALUE reads as 0, so a clone receives an explicit wrapping
			// layout.
			if(scrollable == 1)
			{
				return 1;
			}
		}
		catch(Throwable e)
		{}

		return 0;
	}

	@Override
	public String toString()
	{
		String ret = "";
		ret = ret + super.toString();
		ret = ret + "\n      SelectedTab =" + selectedtab;
		ret = ret + "\n      Tabs        =" + getTabs();
		ret = ret + "\n      Tabplacement=" + tabplacement;

		for(int i = 0; i < children.size(); i++)
		{
			ret = ret + children.get(i).toString();
		}

		return ret;
	}

	@Override
	public Object clone()
	{
		ETabBox obj = new ETabBox();

		cloneAttributes(obj);

		return obj;
	}

	protected void cloneAttributes(ETabBox obj)
	{
		super.cloneAttributes(obj);

		// The protected grid and insets setters act only on true or non-null values, so a clone of
		// a default box keeps changeTabLayout false.
		obj.setSelectedtab(getSelectedtab());
		obj.setTabplacement(getTabplacement());
		obj.setScrollable(getScrollable());
		obj.setTabGridLayout(tabGridLayout);
		obj.setTabInsets(tabInsets);
		obj.setTabAreaInsets(tabAreaInsets);
	}

	public ETabBox()
	{
		// This object listens for focus, change, key and mouse events on the peer; dispose removes
		// all four.
		JTabbedPane comp = new EJTabbedPane();

		comp.addFocusListener(this);
		comp.addChangeListener(this);
		comp.addKeyListener(this);
		comp.addMouseListener(this);

		peer = comp;

		setFont(PerformUtilities.getControlInitFont(peer, null));
	}

	@Override
	protected void finalize() throws Throwable
	{
		// Relies on dispose checking isDisposed before detaching anything.
		dispose();
	}

	@Override
	public void dispose() throws Throwable
	{
		if(!isDisposed)
		{
			peer.removeKeyListener(this);
			peer.removeFocusListener(this);

			peer.removeMouseListener(this);

			JTabbedPane tp = (JTabbedPane) peer;
			tp.removeChangeListener(this);

			// Header labels are detached from every tab before the superclass disposal.
			if (tp.getTabCount() > 0)
			{
				int no = tp.getTabCount();
				for (int i=0; i<no; i++)
				{
					tp.setTabComponentAt(i, null);
				}
			}

			super.dispose();
			selectedtab = null;
			tabplacement = null;

			tabInsets = null;
			tabAreaInsets = null;
		}
	}

	protected String selectedtab = "";
	protected String tabplacement = "top";
	/**
	 * Starts true, so stateChanged ignores every selection change until the first eloq2swing
	 * finishes.
	 */
	private boolean inSetSelectedTab = true;
	protected int scrollable = Integer.MIN_VALUE;

	public final static String ACTIVETAB_ATTR_NAME = "activetab";
	public final static String TABGRIDLAYOUT_ATTR_NAME = "tabgridlayout";
	public final static String TABINSETS_ATTR_NAME = "tabinsets";
	public final static String TABAREAINSETS_ATTR_NAME = "tabareainsets";

	/**
	 * One-based index of the shown tab; 0 until a selection has been applied.
	 */
	protected int activeTab = 0;
	/**
	 * Pending flag telling eloq2swing to rebuild the tab UI with the current grid layout and
	 * insets.
	 */
	private boolean changeTabLayout = false;
	protected boolean tabGridLayout = false;
	protected Insets tabInsets = null;
	protected Insets tabAreaInsets = null;

	public int getActivetab()
	{
		return activeTab;
	}

	public void setTabgridlayout(int value)
	{
		// Any value other than 1 turns grid layout off, and the rebuild is requested even if the
		// value did not change.
		tabGridLayout = (value == 1);
		changeTabLayout = true;

		isModified = true;
	}

	protected void setTabGridLayout(boolean flag)
	{
		if (flag)
		{
			tabGridLayout = flag;
			changeTabLayout = true;
			isModified = true;
		}
	}

	public void setTabinsets(String value)
	{
		// An unparsable value stores null, which eloq2swing then skips, leaving the UI's current
		// insets.
		tabInsets = getTabInsets(value, "TabbedPane.tabInsets");
		changeTabLayout = true;
		isModified = true;
	}

	protected void setTabInsets(Insets inset)
	{
		if (inset != null)
		{
			tabInsets = inset;
			changeTabLayout = true;
			isModified = true;
		}
	}

	public void setTabareainsets(String value)
	{
		tabAreaInsets = getTabInsets(value, "TabbedPane.tabAreaInsets");
		changeTabLayout = true;
		isModified = true;
	}

	protected void setTabAreaInsets(Insets inset)
	{
		if (inset != null)
		{
			tabAreaInsets = inset;
			changeTabLayout = true;
			isModified = true;
		}
	}

	/**
	 * Starts from a copy of the look-and-feel insets and overrides them from the comma-separated
	 * parts: one part sets all four sides, otherwise the order is top, left, bottom, right. For
	 * example "2,-1,4,6" gives top 2, left unchanged, bottom 4, right 6, since negative parts keep
	 * the default. Two or three parts, a non-number or a missing look-and-feel entry throws and
	 * returns null.
	 */
	private Insets getTabInsets(String value, String insetFieldName)
	{
		try
		{
			// A copy of the look-and-feel Insets object is modified here.
			Insets inset = (Insets) UIManager.getInsets(insetFieldName).clone();
			int insetValue = -1;
			String[] s = PString.split(value, ",");
			if (s.length != 1)
			{
				insetValue = Integer.parseInt(s[0]);
				if (insetValue >= 0)
				{
					inset.top = insetValue;
				}
				insetValue = Integer.parseInt(s[1]);
				if (insetValue >= 0)
				{
					inset.left = insetValue;
				}
				insetValue = Integer.parseInt(s[2]);
				if (insetValue >= 0)
				{
					inset.bottom = insetValue;
				}
				insetValue = Integer.parseInt(s[3]);
				if (insetValue >= 0)
				{
					inset.right = insetValue;
				}
			}
			else
			{
				insetValue = Integer.parseInt(s[0]);
				if (insetValue >= 0)
				{
					inset.right = insetValue;
					inset.bottom = insetValue;
					inset.left = insetValue;
					inset.top = insetValue;
				}
			}
			return inset;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * JLabel used as a tab header; add fills in text, icon and colors, and eloq2swing keeps them
	 * in step with the group box.
	 */
	class PTabComponent extends JLabel
	{
		public PTabComponent()
		{
			super();
		}
		
		public PTabComponent(String text)
		{
			super(text);
		}
	}
}
