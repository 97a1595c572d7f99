package perform;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Helper methods for {@link Component} classes of the java AWT graphics toolkit.
 */
public final class PComponentUtils
{
	/**
	 * Requests keyboard focus for the specified component
	 *
	 * @param aComponent - component to focus
	 * @return true or false depending on whether focus could be set or not
	 */
	public static synchronized boolean requestFocus(Component aComponent)
	{
		// A null component is never focused; the method only returns true when focus is already
		// there or a request is accepted.
		if (aComponent != null)
		{
			KeyboardFocusManager lKfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
			Component lFocusedControl = lKfm.getFocusOwner();
			// Already owning focus counts as success, so no new request is made.
			if ((lFocusedControl != null) && (lFocusedControl == aComponent))
				return true;

			if (aComponent.requestFocusInWindow())
				return true;
            
            // walk up to the enclosing window, all components on the way must be visible
            Component lParentWindow;
            // Climbs parent links until a Window is reached; any invisible ancestor means focus
            // cannot be granted, so the walk stops early with false.
            for (lParentWindow = aComponent; lParentWindow != null && !(lParentWindow instanceof Window); lParentWindow = lParentWindow.getParent())
            {
                if (!lParentWindow.isVisible())
                    return false;
            }
            
            // A component with no enclosing Window (detached hierarchy) cannot take focus.
            if (!(lParentWindow instanceof Window))
                return false;
            
			Window lWindow = (Window)lParentWindow;
			// Focus in an inactive or unfocused window would only be remembered, not granted, so
			// this fails instead of pretending success.
			if ((!lWindow.isActive()) || (!lWindow.isFocused()))
				return false;

			// Clearing the current owner first gives the second request a chance after the first
			// one was refused.
			lKfm.clearGlobalFocusOwner();

			return aComponent.requestFocusInWindow();
		}
		else
			return false;
	}

	/**
	 * Removes all the GUI components from the specified container.
	 * @param aContainer the container for which all the components shall be removed.
	 * @param aLevel - should be zero when calling
	 */
	public static void removeAllComponents(Container aContainer, int aLevel) throws Exception
	{
		// Recurses into each non-empty child container and empties it after its own children, so
		// the deepest levels are cleared first.
		Component[] lComponents = aContainer.getComponents();
		int lLen = lComponents.length;
		for (int i=0; i<lLen; ++i)
		{
			if (lComponents[i] instanceof Container)
			{
				Container lContainer = (Container)lComponents[i];
				if (lContainer.getComponentCount() > 0)
				{
						removeAllComponents(lContainer, aLevel+1);
						lContainer.removeAll();
				}
			}
		}

		// Only the outermost call empties the container it was given; nested calls leave that to
		// their caller, which runs removeAll right after the recursion.
		if (aLevel == 0)
			aContainer.removeAll();
	}

	/**
	 * Sets a specific font for all the GUI components of the specified container.
	 * @param aContainer the container for which the font shall be set.
	 * @param aFont the font to apply
	 * @param aLevel 0 when parent
	 */
	public static void setAllComponentsFont(Container aContainer, Font aFont, int aLevel) throws Exception
	{
		Component[] lComponents;

		// A JMenu keeps its items in a popup, not as direct children, so getMenuComponents is
		// needed to reach them.
		if (!(aContainer instanceof JMenu))
			lComponents = aContainer.getComponents();
		else
			lComponents = ((JMenu)aContainer).getMenuComponents();

		int lLen = lComponents.length;
		for (int i=0; i<lLen; ++i)
		{
			if (lComponents[i] instanceof Container)
			{
				Container lContainer = (Container) lComponents[i];
				// An empty JMenu still has popup items, so it is recursed into even when
				// getComponentCount is zero.
				if (lContainer.getComponentCount() > 0)
					setAllComponentsFont(lContainer, aFont, aLevel+1);
				else if (lContainer instanceof JMenu)
					setAllComponentsFont(lContainer, aFont, aLevel+1);

				// Children are styled before their container; the container's titled border gets
				// the same font.
				lContainer.setFont(aFont);
				setOtherComponentsFont(lContainer, aFont);
			}
			else
			{
				lComponents[i].setFont(aFont);
				setOtherComponentsFont(lComponents[i], aFont);
			}
		}

		// Nested calls style their container in the caller's loop; only level 0 styles the root
		// itself.
		if (aLevel == 0)
		{
			aContainer.setFont(aFont);
			setOtherComponentsFont(aContainer, aFont);
		}
	}

	/**
	 * Sets the font of the titled border of a component, if it has one.
	 * @param aComponent - the component for which the font shall be set.
	 * @param aFont - the font to apply
	 */
	private static void setOtherComponentsFont(Component aComponent, Font aFont)
	{
		// Any failure while changing the border font is ignored so the surrounding tree walk goes
		// on.
		try
		{
			if (aComponent instanceof JComponent)
			{
				Border lBorder = ((JComponent)aComponent).getBorder();
				if ((lBorder != null) && (lBorder instanceof TitledBorder))
					((TitledBorder)lBorder).setTitleFont(aFont);
			}
		}
		catch (Throwable e)
		{
		}
	}

	/**
	 * Sets a specific font size delta for all the GUI components of the specified container.
	 * @param aContainer the container for which the font shall be set.
	 * @param aDelta the number of pts to change the font
	 * @param aFont the font to apply to AWT components
	 * @param aLevel 0 when parent
	 */
	public static void setAllComponentsFontSizeDelta(Container aContainer, float aDelta, Font aFont, int aLevel) throws Exception
	{
		Component[] lComponents;

		// Same traversal as setAllComponentsFont; each visited component is changed exactly once
		// per call, so repeated calls add the delta again.
		if (!(aContainer instanceof JMenu))
			lComponents = aContainer.getComponents();
		else
			lComponents = ((JMenu)aContainer).getMenuComponents();

		int lLen = lComponents.length;
		for (int i=0; i<lLen; ++i)
		{
			if (lComponents[i] instanceof Container)
			{
				Container lContainer = (Container) lComponents[i];
				if (lContainer.getComponentCount() > 0)
					setAllComponentsFontSizeDelta(lContainer, aDelta, aFont, aLevel+1);
				else if (lContainer instanceof JMenu)
					setAllComponentsFontSizeDelta(lContainer, aDelta, aFont, aLevel+1);

				Font lFont = lContainer.getFont();
				if (lFont != null)
				{
					// The new size is relative to the current one, e.g. 12 pt with delta 2.0 gives
					// 14 pt; a negative delta shrinks. The aFont argument is not used for this.
					Font lNewFont = lFont.deriveFont(lFont.getSize() + aDelta);
					lContainer.setFont(lNewFont);
				}
				setBorderFontSizeDelta(lContainer, aDelta, aFont);
			}
			else
			{
				Font lFont = lComponents[i].getFont();
				if (lFont != null)
				{
					Font lNewFont = lFont.deriveFont(lFont.getSize() + aDelta);
					lComponents[i].setFont(lNewFont);
				}
				setBorderFontSizeDelta(lComponents[i], aDelta, aFont);
			}
		}

		if (aLevel == 0)
		{
			Font lFont = aContainer.getFont();
			if (lFont != null)
			{
				Font lNewFont = lFont.deriveFont(lFont.getSize() + aDelta);
				aContainer.setFont(lNewFont);
			}
			setBorderFontSizeDelta(aContainer, aDelta, aFont);
		}
	}

	/**
	 * Changes the font size of the titled border of a component, if it has one.
	 *
	 * @param aComponent - the component for which the font shall be set.
	 * @param aDelta the number of pts to change the font
	 * @param aFont the font to apply
	 */
	private static void setBorderFontSizeDelta(Component aComponent, float aDelta, Font aFont)
	{
		try
		{
			if (aComponent instanceof JComponent)
			{
				Border lBorder = ((JComponent)aComponent).getBorder();
				if ((lBorder != null) && (lBorder instanceof TitledBorder))
				{
					TitledBorder lTb = (TitledBorder)lBorder;
					Font lFont = lTb.getTitleFont();
					if (lFont != null)
					{
						Font lNewFont = lFont.deriveFont(lFont.getSize() + aDelta);
						lTb.setTitleFont(lNewFont);
					}
				}
			}
		}
		catch (Throwable e)
		{
		}
	}

	/**
	 * Sets the window bounds for a specified window. The bounds have the preferred size
	 * of the window, limited to the screen size. The window is centered on the screen.
	 *
	 * @param aWindow The window for which the bounds shall be set.
	 */
	public static void setWindowBounds(Window aWindow)
	{
		try
		{
			Dimension lWD = aWindow.getPreferredSize();
			// The preferred size is clipped to the available screen, then centred; e.g. screen
			// 1920x1040, window 800x600 gives location 560,220.
			Dimension lScr = PerformUtilities.getAvailableScreenSize();
			if (lWD.width > lScr.width)
				lWD.width = lScr.width;
			if (lWD.height > lScr.height)
				lWD.height = lScr.height;

			int lX = (lScr.width - lWD.width) / 2;
			int lY = (lScr.height - lWD.height) / 2;
			aWindow.setSize(lWD);
			aWindow.setLocation(lX,lY);
		}
		catch (Throwable e)
		{
		}
	}

	/**
	 * Looks for the Dialog or Frame within the parent hierarchy to associate to.
	 *
	 * @param aComponent the component to check for a corresponding window.
	 * @return the corresponding window or the root frame
	 */
	public static Window getWindowForComponent(Component aComponent) throws Exception
	{
		// Reaching the top without a Frame or Dialog falls back to the shared root frame from
		// JOptionPane, so the result is never null.
		if (aComponent == null)
			return JOptionPane.getRootFrame();

		// Other Window types such as JWindow are skipped and the search continues upward.
		if ((aComponent instanceof Frame) || (aComponent instanceof Dialog))
			return (Window)aComponent;

		return getWindowForComponent(aComponent.getParent());
	}

	/**
	 * Sets the minimum size of a window. The window size will not become smaller than the aDivisor
	 * part of the screen width/height.
	 *
	 * @param aWindow The window to set the size
	 * @param aDivisor The divisor applied to the screen width/height
	 */
	public static void setMinimumWindowSize(Window aWindow, int aDivisor)
	{
		try
		{
			Dimension lScreen = PerformUtilities.getAvailableScreenSize();
			Dimension lPS = aWindow.getPreferredSize();
			// Each side is raised to at least screen size / aDivisor; e.g. divisor 3 on a 1920
			// wide screen gives a minimum width of 640. A zero divisor throws and is swallowed,
			// leaving the size unchanged.
			aWindow.setSize((lPS.width < (lScreen.width / aDivisor)) ? (lScreen.width/aDivisor): lPS.width,
					(lPS.height < (lScreen.height / aDivisor)) ? (lScreen.height / aDivisor): lPS.height);
		}
		catch (Throwable e)
		{
		}
	}

	/**
	 * This specifies a new relative location for a given window depending on its
	 * reference window. The window to move will be put next to the reference window
	 * or overlaps it.
	 *
	 * @param aWindowToMove - the window to move
	 * @param aReferenceWindow - the window beside which the other window is placed.
	 */
	public static void setLocationRelToBeside(Window aWindowToMove, Window aReferenceWindow)
	{
		try
		{
			Dimension lScreen = PerformUtilities.getAvailableScreenSize();
			Dimension lDlgSize = aWindowToMove.getSize();
			Dimension lMwSize = aReferenceWindow.getSize();
			
			int lY = aReferenceWindow.getY();
			// First choice is directly to the right of the reference window, at the same top edge.
			int lX = aReferenceWindow.getX() + lMwSize.width;
			if (lX + lDlgSize.width > lScreen.width)
			{	
				// If less than half of the window would go off screen, it is narrowed to fit;
				// otherwise it moves to the left side.
				if ((lX+lDlgSize.width-lScreen.width) < (lDlgSize.width/2))
				{
					aWindowToMove.setSize(lScreen.width-lX, aWindowToMove.getHeight());	
				}
				else
				{
				    // Left placement is clamped at x 0; if that equals the reference x, a 10 pixel
				    // shift keeps the two windows from exactly covering each other.
				    lX = (aReferenceWindow.getX() - lDlgSize.width) > 0 ? (aReferenceWindow.getX() - lDlgSize.width) : 0;
				    if (lX == aReferenceWindow.getX())
				        lX += 10;
				}
			}
			
			aWindowToMove.setLocation(lX, lY);
		}
		catch (Throwable e)
		{
		}
	}

	/**
	 * This specifies a new relative location for a given window depending on its
	 * reference window. The window to move will be put to the titelbar location
	 * of the reference window.
	 *
	 * @param aWindow - the window to move
	 * @param aTitelBarWindow - the window which titelbar will be used as reference.
	 */
	public static void setLocationRelToTitelbar(Window aWindow, Window aTitelBarWindow)
	{
		try
		{ 
			int lXab=0, lYab=0; 
			// The insets move the window inside the reference frame's decorations, at the top-left
			// corner of its content area.
			lXab = aTitelBarWindow.getX()+aTitelBarWindow.getInsets().left; 
			lYab = aTitelBarWindow.getY()+aTitelBarWindow.getInsets().top; 
			aWindow.setLocation(lXab, lYab);
		}
		catch (Throwable e)
		{
		}
	}

	/**
	 * Returns the {@link JFileChooser JFileChooser} which contains the specified component.
	 *
	 * @param aComponent - the component to find its enclosing file chooser.
	 * @return the corresponding file chooser if found, otherwise null.
	 */
	public static JFileChooser getFileChooser(Component aComponent)
	{
		JFileChooser lResult = null;

        Container lContainer;
        // A non-container starts the search at its parent; a null argument throws
        // NullPointerException.
        if (aComponent instanceof Container)
            lContainer = (Container)aComponent;
        else
            lContainer = aComponent.getParent();
            
        // Walks up until a JFileChooser is found or the top of the hierarchy is reached, leaving
        // null in that case.
        do 
        {
            if (lContainer instanceof JFileChooser)
            {
                lResult = (JFileChooser)lContainer;
                break;
            }
            
            lContainer = lContainer.getParent();
        } while (lContainer != null);
		
		return lResult;
	}

	/**
	 * Enabled/Disabled a container and all it's sub components.
	 *
	 * @param aContainer - the container which shall be enabled/disabled
	 * @param aEnabled - the enabled state to set
	 */
	public static void setEnabled(Container aContainer, boolean aEnabled)
	{
		aContainer.setEnabled(aEnabled);
		Component[] lList = aContainer.getComponents();
		for (Component lComp: lList)
		{
			// Each child is set directly, then containers recurse, so nested children are set more
			// than once with the same value.
			lComp.setEnabled(aEnabled);
			if (lComp instanceof Container)
			{
				setEnabled((Container)lComp, aEnabled);
			}
		}
	}

	/**
	 * Checks if a given window is in the size of half the screen width which fills the whole
	 * screen height.
	 *
	 * @param aWindow - the window to check
	 * @return true when the given window is of this size
	 */
	public static boolean isHalfSizeWindowOnScreen(Window aWindow)
	{
		try
		{
			Dimension lScr = PerformUtilities.getAvailableScreenSize();
			Rectangle lWRect = aWindow.getBounds();
			// Integer division already happens here, so the rounding has no effect; e.g. width
			// 1921 gives 960.
			int lSx = Math.round(lScr.width/2);
			
			// A window fully inside the screen horizontally is not treated as half-size; only one
			// touching or crossing an edge qualifies.
			if ((lWRect.x > 0) && ((lWRect.x + lWRect.width) < lScr.width))
				return false;
			
			// The excess width over half the screen is split evenly as a frame offset; e.g. width
			// 976 on a 1920 screen gives offset 8.
			int lOffsetWidth = (lWRect.width - lSx)/2;
			if (lOffsetWidth < 0)
				return false;
			if ((lWRect.width - 2 * lOffsetWidth) != lSx)
				return false;			
			// At y 0 the height must exceed the screen by one offset, at negative y by two
			// offsets, as for a frame whose border lies partly off screen.
			if (((lWRect.y == 0) && ((lWRect.height-lOffsetWidth) == lScr.height)) || ((lWRect.y < 0) && ((lWRect.height - 2*lOffsetWidth) == lScr.height)))
				return true;
			else
				return false;			
		}
		catch (Throwable e)
		{
			return false;
		}
	}
	/**
	 * Looks for the JScrollPane within the parent hierarchy to associate to.
	 *
	 * @param aComponent the component to check for a corresponding scroll pane.
	 * @return the corresponding scroll pane or null
	 */
	public static JScrollPane getScrollPaneForComponent(Component aComponent) throws Exception
	{
		// Returns null when no JScrollPane is found on the way to the top.
		if (aComponent == null)
			return null;

		if (aComponent instanceof JScrollPane)
			return (javax.swing.JScrollPane)aComponent;

		return getScrollPaneForComponent(aComponent.getParent());
	}

}
