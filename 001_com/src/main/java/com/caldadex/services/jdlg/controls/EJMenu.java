package com.caldadex.services.jdlg.controls;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import perform.PerformUtilities;

/**
 * Menu whose submenu popup is kept on screen by moving it left, up, or by shrinking it to fit the
 * available screen height.
 */
class EJMenu
	extends JMenu
	implements PIJPeer
	{

	public void processEvent(AWTEvent e)
	// Mouse presses are only passed on when made with the left button alone.
		{
		// Non-mouse events and non-press mouse events always pass; a press passes only if its
		// modifiers equal exactly BUTTON1_MASK, so Shift or Ctrl with the left button is dropped.
		if (!(e instanceof MouseEvent) ||
			 (e instanceof MouseEvent && ((MouseEvent)e).getID() != MouseEvent.MOUSE_PRESSED) ||
			 (e instanceof MouseEvent && ((MouseEvent)e).getModifiers() == InputEvent.BUTTON1_MASK))
			super.processEvent(e);
		}

	protected Point getPopupMenuOrigin()
		{
		int x, y;

		JPopupMenu topMenu = getPopupMenu();

		Dimension screenSize = PerformUtilities.getAvailableScreenSize();
		Dimension menuSize = this.getPreferredSize();
		Dimension popupSize = topMenu.getPreferredSize();
		// Horizontal slack allowed when flipping the popup left, so the menu's own inset and
		// margin may hang off the screen edge.
		int nInset = this.getInsets().left + topMenu.getInsets().left + this.getMargin().left;

		if (popupSize.width==0)
			// The menu is NOT DRAWN YET !
			popupSize = topMenu.getPreferredSize();

		Point submenuCoords = this.getLocationOnScreen();

		if (getParent() instanceof JPopupMenu)
			{
			// If the submenu does not fit into screen w/size menuSize to the
			// RIGHT of current menu, put it to the LEFT of parent popup menu:
			if (getComponentOrientation().isLeftToRight())
				{
				if ((submenuCoords.x + menuSize.width + popupSize.width) < screenSize.width)
					{
					x = menuSize.width;
					}
				else
					{
					// Flip to the left of this menu: a negative x by the popup width.
					x = 0 - popupSize.width;
					// If flipping would start the popup left of the screen, keep it on the right
					// even though it overflows there.
					if (submenuCoords.x - Math.abs(x) + nInset < 0)
						{
						x =  menuSize.width;
						}
					}
				}
			else
				{
				// For RightToLeft menus, work in reverse.
				if (submenuCoords.x < popupSize.width)
					{
					x = menuSize.width;
					}
				else
					{
					x = 0 - popupSize.width;
					if (submenuCoords.x - Math.abs(x) + nInset < 0)
						{
						x =  menuSize.width;
						}
					}
				}
			// If the bottom of the popup menu would exceed the bottom of
			// the screen, move it up the length of the overrun:
			if (submenuCoords.y + popupSize.height < screenSize.height)
				{
				// We're ok to here
				y = 0;
				}
			else
				{
				// Bottom of popup menu is beyond screen bottom.
				int nOverrun = (submenuCoords.y + popupSize.height) - screenSize.height;
				// Example: menu at y=700, popup 200 high, screen 800 high gives an overrun of 100,
				// so y=-100.
				y = 0 - nOverrun;

				Point topLeft2Root = new Point(x, y);
				SwingUtilities.convertPointToScreen(topLeft2Root, this);
				Window window = SwingUtilities.windowForComponent(this);
				int top = window.getInsets().top;;
		// Don't allow popup to begin before a root pane.
				if (topLeft2Root.y < 0)
					{
					topLeft2Root.y = 0;
				}
				// Only when clamped to the screen top, or when landing inside the window's top
				// inset (title bar), is y pulled to just below that inset.
				if (topLeft2Root.y == 0 || (topLeft2Root.y > window.getY() && topLeft2Root.y <= window.getY()+top))
					{
					if (topLeft2Root.y > window.getY() && topLeft2Root.y <= window.getY()+top)
						{
						topLeft2Root.y = window.getY()+top;
						}
					SwingUtilities.convertPointFromScreen(topLeft2Root, this);
				// Back in this menu's coordinates:
					y = topLeft2Root.y;
					}
				}
			}
		else
			{
			if (getComponentOrientation().isLeftToRight())
				{
				// Align with the menu unless the popup would run off the
				// right edge of the screen:
				if (submenuCoords.x+popupSize.width < screenSize.width)
					{
					x = 0;
					}
				else
					{
					// Right-align the popup with the menu instead of left-aligning it.
					x = menuSize.width - popupSize.width;
					if (submenuCoords.x - Math.abs(x) + nInset < 0)
						{
						x = 0 ;
						}
					}
				}
			else
				{
				// For RightToLeft menus, work in reverse.
				if ((submenuCoords.x + menuSize.width) < popupSize.width)
					{
					x = 0;
					}
				else
					{
					x = menuSize.width - popupSize.width;
					if (submenuCoords.x - Math.abs( x ) < 0)
						{
						x = 0;
						}
					}
				}
			// If the bottom of the popup menu would exceed the bottom of
			// the screen, move it up the length of the overrun:
			if (submenuCoords.y + menuSize.height + popupSize.height < screenSize.height)
				{
				// We're ok to here
				y = menuSize.height;
				}
			else
				{
				int nOverrun = submenuCoords.y + menuSize.height + popupSize.height - screenSize.height;
				// nClip ends as the negative room above the menu, or as the positive shortfall
				// when the popup does not fit above; opening upward is chosen only when that is
				// less than the downward overrun.
				int nClip = submenuCoords.y - popupSize.height;
				if (nClip < 0)
					{
					nClip = Math.abs(submenuCoords.y - popupSize.height);
					}
				else
					{
					nClip *= -1;
					}
				if (nClip < nOverrun)
					{
					Point topLeft2Root = new Point();
			  		topLeft2Root.y -= popupSize.height;
					SwingUtilities.convertPointToScreen(topLeft2Root, this);
					if (topLeft2Root.y < 0)
						{
						// When even opening upward passes the screen top, the popup is shortened
						// by the excess and pinned at y=0.
						popupSize.height -= Math.abs(topLeft2Root.y);
						topMenu.setPreferredSize(popupSize);
						topLeft2Root.y = 0;
					}
					// Back in this menu's coordinates:
					SwingUtilities.convertPointFromScreen(topLeft2Root, this);
					return (new Point(x, topLeft2Root.y));
					}
			// Otherwise keep it below the menu; its height is trimmed below:
				y = menuSize.height;
				}
			}

		// If the popup would still reach beyond the bottom of the screen,
		// reduce its size to fit exactly; in Motif l&f also resize its
		// JMenuItems to fill the new height.
		Point topLeft2Root = new Point(x, y);
		SwingUtilities.convertPointToScreen(topLeft2Root, this);
		// A menu with no items is never resized, which also avoids dividing by zero in the modulo
		// below.
		if (topLeft2Root.y + popupSize.height > screenSize.height && this.getItemCount() > 0)
			{
			int itemCt = this.getItemCount();
			int nPopupHeight = popupSize.height - (topLeft2Root.y + popupSize.height - screenSize.height);

			// Round the menu height to a whole # of items:
			Insets mi = this.getInsets();
			// Example: 307 px less 4 px of insets over 10 items leaves 303 % 10 = 3, so the height
			// becomes 304.
			int nModulo = (nPopupHeight - mi.top - mi.bottom) % itemCt;
			nPopupHeight -= nModulo;

			topMenu.setPreferredSize(new Dimension(popupSize.width, nPopupHeight));

			if (PerformUtilities.lookAndFeel.equals("Motif"))
				{
				Dimension itemSize = null;
				JComponent item = null;
				// Floor division spreads the trimmed height evenly; assumes every child of the
				// popup is a JComponent.
				int nItemHeight = (int)Math.floor((double)nPopupHeight / (double)itemCt);
				for (int i = 0; i < itemCt; ++i)
					{
					item = (JComponent)topMenu.getComponent(i);
					itemSize = item.getPreferredSize();
					itemSize.height = nItemHeight;
					item.setPreferredSize(itemSize);
					}
				}
			}

		return (new Point(x, y));
		}
	}
