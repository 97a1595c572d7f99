/*
 * Wraps a view in a scroll pane whose scroll bars tell a listening control when they appear or
 * disappear, and take their unit and block steps from the view unless those are set explicitly.
 * prepareScrollPaneForActions adds window-wide Alt+Page Up/Down shortcuts, and Alt+Ctrl+Page
 * Up/Down ones, that rerun the pane's own Page Up/Down and Ctrl+Page Up/Down bindings. It also
 * makes this pane the static target those shortcuts send as their event source; releasing the
 * mouse on a prepared pane's bar moves that target. scrollRectToVisible brings a control's peer
 * into view, moving by the hidden part when the peer is partly shown and paging otherwise, unless
 * auto-scroll is locked.
 */
package com.caldadex.services.jdlg.controls;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.plaf.UIResource;

public class EJScrollPane
	extends JScrollPane
	implements PIJPeer, MouseListener
	{
	/**
	 * When true, scrollRectToVisible(Control) returns at once without moving the view.
	 */
	protected boolean autoScrollLocked = false;

	public EJScrollPane()
		{
		super();
		init();
		}

	public EJScrollPane(Component view)
		{
		super(view);
		init();
		}

	/**
	 * @param control	the control whose peer the pane shows; it hears of the scroll bars
	 */
	public EJScrollPane(Component view, AbstractControl control)
		{
		// init has already run inside this(view) with control still null, so bar visibility
		// changes during construction reach no listener.
		this(view);
		setControl(control);
		}

	/** Width and height that the control fixed for the pane without scroll bars, 0 for none */
	public int fixedWidth = 0;
	public int fixedHeight = 0;

	/** The control shown in the pane, null after it was released */
	protected AbstractControl control = null;

	public void setControl(AbstractControl control)
		{
		this.control = control;
		}

	private void init()
		{
		setHorizontalScrollBar(new EScrollBar(JScrollBar.HORIZONTAL));
		setVerticalScrollBar(new EScrollBar(JScrollBar.VERTICAL));
		updateUI();
		}

	public void mousePressed(MouseEvent me)
		{
		}

	public void mouseReleased(MouseEvent me)
		{
		// The listener is added only to this pane's bars, so the source is one of them, and its
		// parent pane becomes the shared target of the shortcuts.
		if (!me.getSource().equals(scrollPane))
			scrollPane = (EJScrollPane)((EScrollBar)me.getSource()).getParent();
		}

	public void mouseClicked(MouseEvent me)
		{
		}

	public void mouseEntered(MouseEvent me)
		{
		}

	public void mouseExited(MouseEvent me)
		{
		}

	public void prepareScrollPaneForActions()
		{
		// Only this method installs the shortcuts; it also makes this pane the target until
		// another pane's bar is released or another pane is prepared.
		getHorizontalScrollBar().addMouseListener(this);
		getVerticalScrollBar().addMouseListener(this);
		scrollPane = this;
		addActions();
		}

	/**
	 * Static, so one target is shared by every EJScrollPane, and the ScrollActions of all panes
	 * send it as their event source.
	 */
	protected static EJScrollPane scrollPane = null;

	protected void addActions()
		{
		ActionMap aMap = this.getActionMap();

		if (aMap==null)
			{
			aMap = new ActionMap();
			setActionMap(aMap);
			}

		// WHEN_IN_FOCUSED_WINDOW makes the shortcuts fire anywhere in the window, not only when
		// this pane has focus.
		InputMap iMap = this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);

		if (iMap==null)
			{
			iMap = new InputMap();
			setInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW, iMap);
			}

		// Each action reruns another binding: Alt+Page Up maps to newScrollUp, which looks up and
		// runs whatever this pane binds to plain Page Up, and Alt+Ctrl+Page Down reaches the
		// Ctrl+Page Down binding.
		aMap.put("newScrollUp", new ScrollActions(KeyEvent.VK_PAGE_UP, 0));
		aMap.put("newScrollDown", new ScrollActions(KeyEvent.VK_PAGE_DOWN, 0));
		aMap.put("newScrollLeft", new ScrollActions(KeyEvent.VK_PAGE_UP, InputEvent.CTRL_MASK));
		aMap.put("newScrollRight", new ScrollActions(KeyEvent.VK_PAGE_DOWN, InputEvent.CTRL_MASK));
		iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, InputEvent.ALT_MASK), "newScrollUp");
		iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, InputEvent.ALT_MASK), "newScrollDown");
		iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, InputEvent.ALT_MASK | InputEvent.CTRL_MASK), "newScrollLeft");
		iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, InputEvent.ALT_MASK | InputEvent.CTRL_MASK), "newScrollRight");
		}

	public void removeActions()
		{
		// These keystrokes and names must match those in addActions, or stale bindings stay in the
		// maps.
		int key1 = KeyEvent.VK_PAGE_UP;
		int key2 = KeyEvent.VK_PAGE_DOWN;
		int mod1 = InputEvent.ALT_MASK;
		int mod2 = InputEvent.ALT_MASK | InputEvent.CTRL_MASK;
		InputMap iMap = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);

		if (iMap!=null)
			{
			iMap.remove(KeyStroke.getKeyStroke(key1, mod1));
			iMap.remove(KeyStroke.getKeyStroke(key2, mod1));
			iMap.remove(KeyStroke.getKeyStroke(key1, mod2));
			iMap.remove(KeyStroke.getKeyStroke(key2, mod2));
			}

		ActionMap aMap = getActionMap();

		if (aMap!=null)
			{
			aMap.remove("newScrollUp");
			aMap.remove("newScrollDown");
			aMap.remove("newScrollLeft");
			aMap.remove("newScrollRight");
			}
		}

	protected class ScrollActions
		extends AbstractAction
		{
		int key = 0;
		int modifiers = 0;

		public ScrollActions(int key, int modifiers)
			{
			this.key = key;
			this.modifiers = modifiers;
			}

		public void actionPerformed(ActionEvent e)
			{
			try
				{
				// The lookup searches the outer pane's bindings, but the event source is the
				// shared scrollPane. A missing binding gives a null, and the exception it causes
				// is caught, so the key does nothing.
				Action a = (Action)getActionForKeyStroke(KeyStroke.getKeyStroke(key, modifiers));
				a.actionPerformed(new ActionEvent(scrollPane, ActionEvent.ACTION_PERFORMED, null));
				}
			catch (Exception ex)
				{
				}
			}

		}

	protected void finalize()
		throws Throwable
		{
		removeActions();
		// Clears the shared reference only if this pane holds it.
		if (scrollPane == this)
			scrollPane = null;
		}

	public void scrollRectToVisible(Control c)
		{
		// Locking also skips the scroll back to the left edge below.
		if (autoScrollLocked)
			return;

		// The peer's bounds are relative to its parent, so they are converted into the view's
		// coordinates to compare with the visible rectangle.
		Rectangle targetRect = SwingUtilities.convertRectangle(((JComponent)c.getPeer()).getParent(), ((JComponent)c.getPeer()).getBounds(), getViewport().getView());
		Rectangle viewRect = getViewport().getViewRect();

		if (!viewRect.contains(targetRect))
			{
			if (targetRect.y < viewRect.y)
				{
				if (viewRect.intersects(targetRect))
					{
					// A target above the view that is partly shown moves the bar up by its hidden
					// height: a view at y 100, height 200, and a target at y 90, height 30,
					// overlap by 20, so the value drops by 10.
					int scrollBarValue = getVerticalScrollBar().getValue();
					Rectangle intersectionRect = viewRect.intersection(targetRect);
					int scrollToValue = (int)(scrollBarValue-(targetRect.getHeight()-intersectionRect.getHeight()));
					getVerticalScrollBar().setValue(scrollToValue);
					}
				else
					scrollPage(1, targetRect, viewRect);	// page up
				}
			else if (targetRect.y+targetRect.height > viewRect.y+viewRect.height)
				{
				if (viewRect.intersects(targetRect))
					{
					// A partly shown target below moves the bar down by its hidden height: a view
					// at 100 to 300 and a target at y 290, height 30, overlap by 10, so a value of
					// 100 becomes 120, applied because 290 exceeds 120.
					int scrollBarValue = getVerticalScrollBar().getValue();
					Rectangle intersectionRect = viewRect.intersection(targetRect);
					int scrollToValue = (int)(scrollBarValue+(targetRect.getHeight()-intersectionRect.getHeight()));
					if (targetRect.y>scrollToValue)
						getVerticalScrollBar().setValue(scrollToValue);
					}
				else
					{
					// A target that does not intersect the view is paged down only when
					// checkScrollRect agrees.
					if (checkScrollRect('D', targetRect, viewRect))
						scrollPage(3, targetRect, viewRect);	// page down
					}
				}
			// The horizontal axis is checked separately, so one call can move the view on both
			// axes.
			if (targetRect.x < viewRect.x)
				{
				if(viewRect.intersects(targetRect))
					{
					int scrollBarValue = getHorizontalScrollBar().getValue();
					Rectangle intersectionRect = viewRect.intersection(targetRect);
					int scrollToValue = (int)(scrollBarValue-(targetRect.getWidth()-intersectionRect.getWidth()));
					getHorizontalScrollBar().setValue(scrollToValue);
					}
				else
					scrollPage(2, targetRect, viewRect);	// page left
				}
			else if (targetRect.x+targetRect.width > viewRect.x+viewRect.width)
				{
				if(viewRect.intersects(targetRect))
					{
					int scrollBarValue = getHorizontalScrollBar().getValue();
					Rectangle intersectionRect = viewRect.intersection(targetRect);
					int scrollToValue = (int)(scrollBarValue+(targetRect.getWidth()-intersectionRect.getWidth()));
					if (targetRect.x>scrollToValue)
						getHorizontalScrollBar().setValue(scrollToValue);
					}
				else
					{
					if (checkScrollRect('R', targetRect, viewRect))
						scrollPage(4, targetRect, viewRect);	// page right
					}
				}
			}
		else
			// The component is fully visible; scroll back to the left if it
			// would also fit at the left edge of the view.
			{
			if (viewRect.x > 0 && (targetRect.x+targetRect.width) <= viewRect.width)
				{
				// scrollLeft is taken by name from the action map and run once; if nothing is
				// bound under that name, nothing scrolls.
				Action a = getActionMap().get("scrollLeft");

				if(a!=null)
					a.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
				}
			}
		}

	// side: 'L'eft, 'R'ight, 'U'p or 'D'own
	private boolean checkScrollRect(char side, Rectangle targetRect, Rectangle viewRect)
		{
		// mainRect is the whole view moved to the origin, so it shares viewRect's coordinates.
		Rectangle mainRect = getViewport().getView().getBounds();
		Rectangle tempRect = (Rectangle)viewRect.clone();
		Rectangle newRect = null;
		mainRect.x = 0;
		mainRect.y = 0;

		switch (side)
			{
			case 'L':
				tempRect.x -= tempRect.width;
				newRect = mainRect.intersection(tempRect);
				break;
			// 'R' and 'D' shift a copy of the view one length onward, clip it to the view, and
			// fail when the target starts inside that clipped page. For example, a view at y 300,
			// height 200, in a view 550 high clips the next page to 50, so a target at y 340
			// returns false.
			case 'R':
				tempRect.x += tempRect.width;
				newRect = mainRect.intersection(tempRect);
				if (targetRect.x<viewRect.x+newRect.width)
					return false;
				break;
			case 'U':
				tempRect.y -= tempRect.height;
				newRect = mainRect.intersection(tempRect);
				break;
			case 'D':
				tempRect.y += tempRect.height;
				newRect = mainRect.intersection(tempRect);
				if (targetRect.y<viewRect.y+newRect.height)
					return false;
				break;
			}

		return true;
		}

	// direction: 1 = up, 2 = left, 3 = down, 4 = right
	private void scrollPage(int direction, Rectangle targetRect, Rectangle viewRect)
		{
		 try
			{
			String actionName = "";
			boolean tooLarge = false;
			int targetVal = 0;
			int viewVal = 0;
			int length = 1;

			// Each direction picks an action name, the edges to compare (near edges for up and
			// left, far edges for down and right) and the view length as the step.
			switch(direction)
				{
				case 1:
					actionName = "scrollUp";
					targetVal = targetRect.y;
					viewVal = viewRect.y;
					length = viewRect.height;
					if(targetRect.height>viewRect.height)
						tooLarge = true;
					break;
				case 2:
					actionName = "scrollLeft";
					targetVal = targetRect.x;
					viewVal = viewRect.x;
					length = viewRect.width;
					if(targetRect.width>viewRect.width)
						tooLarge = true;
					break;
				case 3:
					actionName = "scrollDown";
					targetVal = targetRect.y+targetRect.height;
					viewVal = viewRect.y+viewRect.height;
					length = viewRect.height;
					if(targetRect.height>viewRect.height)
						tooLarge = true;
					break;
				case 4:
					actionName = "scrollRight";
					targetVal = targetRect.x+targetRect.width;
					viewVal = viewRect.x+viewRect.width;
					length = viewRect.width;
					if (targetRect.width>viewRect.width)
						tooLarge = true;
					break;
				}
			// A target larger than the view cannot fit, so its top left corner becomes the view
			// position directly, which moves both axes.
			if (!tooLarge)
				{
				// The gap is counted in view lengths, rounded up: a view bottom at 200, a target
				// bottom at 650 and a height of 200 give ceil(450/200) = 3 runs of the action.
				int diff = (targetVal>=viewVal) ? targetVal-viewVal : viewVal-targetVal;
				int count = (int)Math.ceil((double)diff/(double)length);

				Action a = getActionMap().get(actionName);

				for (int i=1;i<=count;i++)
					a.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
				}
			else
				getViewport().setViewPosition(targetRect.getLocation());
			}
		catch (Exception e)
			{
			}
		}

	public void setLockAutoScroll(boolean b)
		{
		autoScrollLocked = b;
		}

	public boolean getLockAutoScroll()
		{
		return (autoScrollLocked);
		}

	public void setComponentOrientation(ComponentOrientation o)
		{
		super.setComponentOrientation(o);
		getHorizontalScrollBar().setComponentOrientation(o);
		getVerticalScrollBar().setComponentOrientation(o);
		}

	protected class EScrollBar
		extends JScrollBar
		implements PIJPeer, UIResource
		{
		private boolean unitIncrementSet;
		private boolean blockIncrementSet;

		public EScrollBar(int direction)
			{
			super(direction);
			}

		/**
		 * A control that listens to the pane hears when this bar appears or disappears.
		 */
		public void setVisible(boolean visible)
			{
			// Visibility is read before super.setVisible changes it, so listeners hear only real
			// changes; a control that is null or no EJScrollPaneListener gets no call.
			boolean changed = visible != isVisible();
			super.setVisible(visible);
			if (changed && control instanceof EJScrollPaneListener)
				{
				if (getOrientation() == JScrollBar.VERTICAL)
					((EJScrollPaneListener)control).verticalScrollBarVisible(this, visible);
				else
					((EJScrollPaneListener)control).horizontalScrollBarVisible(this, visible);
				}
			}

		public void setUnitIncrement(int unitIncrement)
			{
			unitIncrementSet = true;
			super.setUnitIncrement(unitIncrement);
			}

		public int getUnitIncrement(int direction)
			{
			JViewport viewport = getViewport();

			// Until set explicitly, only a Scrollable view supplies the step, measured from the
			// current visible rectangle.
			if (!unitIncrementSet && viewport!=null && viewport.getView() instanceof Scrollable)
				{
				Scrollable view = (Scrollable)viewport.getView();
				Rectangle vr = viewport.getViewRect();
				return view.getScrollableUnitIncrement(vr, getOrientation(), direction);
				}
			return super.getUnitIncrement(direction);
			}

		public void setBlockIncrement(int blockIncrement)
			{
			blockIncrementSet = true;
			super.setBlockIncrement(blockIncrement);
			}

		public int getBlockIncrement(int direction)
			{
			JViewport viewport = getViewport();

			// Without an explicit value, a block is the view's own block step, or one visible page
			// for other views: an extent 300 high gives a vertical block of 300.
			if (!blockIncrementSet && viewport!=null)
				{
				if (viewport.getView() instanceof Scrollable)
					{
					Scrollable view = (Scrollable)viewport.getView();
					Rectangle vr = viewport.getViewRect();
					return view.getScrollableBlockIncrement(vr, getOrientation(), direction);
					}
				else if (getOrientation()==JScrollBar.VERTICAL)
					return viewport.getExtentSize().height;
				else
					return viewport.getExtentSize().width;
				}
			return super.getBlockIncrement(direction);
			}

		}

	}
