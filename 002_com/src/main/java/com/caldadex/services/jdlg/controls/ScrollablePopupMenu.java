package com.caldadex.services.jdlg.controls;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.MenuElement;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

//
// Class encapsulates functionality to display a JScrollPane as a 
// JPopupMenu
//
class ScrollablePopupMenu
	extends JPopupMenu
	implements WindowListener, ChangeListener
{
	/**
	 * The title sits above a scroll pane, and the menu items are stacked in a vertical Box inside
	 * it.
	 */
	private JLabel       title = null;
	private JScrollPane  pane = null;
	private JComponent   menu = null;
	private Window  invokerWindow = null;

	public ScrollablePopupMenu()
	{
		super();

		setBorder(BorderFactory.createEmptyBorder());

		title = new JLabel();
		title.setBorder(BorderFactory.createEtchedBorder());
		title.setHorizontalAlignment(JLabel.CENTER);
		title.setVisible(false);
		
		menu = new Box(BoxLayout.Y_AXIS);

		pane = new JScrollPane(menu);

		setLayout(new BorderLayout());
		add(title, BorderLayout.NORTH);
		add(pane, BorderLayout.CENTER);
	}

	public void setTitle(String text)
	{
		if (text != null && text.length() > 0)
		{
			title.setText(text);
			title.setVisible(true);
		}
		else
			title.setVisible(false);
	}

	public void setTitleFont(Font font)
	{
		title.setFont(font);
	}

	public JMenuItem add(JMenuItem item)
	{
		// Each item is watched so that arming it by keyboard scrolls it into view.
		item.addChangeListener(this);
		return (JMenuItem) menu.add(item);
	}

	public void removeAll()
	{
		Component[] comps = menu.getComponents();

		for (int i=0; i<comps.length; i++)
		{
			// Listeners added in add are detached before the items are dropped.
			if (comps[i] instanceof JMenuItem)
      	((JMenuItem) comps[i]).removeChangeListener(this);
    }
    
		menu.removeAll();
	}

	//
	// Override JPopupMenu.show(...) to re-position and resize the menu
	// in such a way that it always fits onto the screen. In order to remove 
	// the heavyweight window whenever the menu needs to get invisible, we
	// also need to provide a window listener.
	//
	public void show(Component invoker, int x, int y)
	{
		Point  myPos = invoker.getLocationOnScreen();

		x += myPos.x;  y += myPos.y;

		GraphicsConfiguration gc = invoker.getGraphicsConfiguration();
		Rectangle             rc = gc.getBounds();

		// The popup is limited to 7/8 of the screen in each direction, e.g. 1680x945 on a
		// 1920x1080 screen.
		int  scnx = rc.width / 8 * 7, scny = rc.height / 8 * 7;

		boolean hsb = false, vsb = false;
		int     width = 0, height = 0;
		int     unit = 0;

		Dimension dim;

		Component[] comps = menu.getComponents();

		for (int i=0; i<comps.length; i++)
		{
			if (comps[i].isVisible())
			{
		  	dim = comps[i].getPreferredSize();

		  	//
		  	// Check whether horizontal scrollbar is needed
		  	//
		  	if (dim.width > width)
		  	{
		  		width = dim.width;

		  		if (width > scnx)
		  			hsb = true;
		  	}
		  	//
		  	// Check whether vertical scrollbar is needed
	    	//
	    	if ((height + dim.height) <= scny)
	    		height += dim.height;
	    	else
	      	vsb = true;

	    	// The smallest visible row height becomes the scroll step.
	    	if (unit == 0 || unit > dim.height)
	    		unit = dim.height;
	    }
    }

    Insets insets = pane.getInsets();

    if (insets != null)
    {
    	width += insets.left + insets.right;
    	height += insets.top + insets.bottom;
    }

    if (hsb)
    {
    	pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

    	JScrollBar hscb = pane.getHorizontalScrollBar();

    	if (hscb != null)
    		height += hscb.getPreferredSize().height;
    }
    else
    	pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

    if (vsb)
    {
    	pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

    	JScrollBar vscb = pane.getVerticalScrollBar();

    	if (vscb != null)
    	{
    		width += vscb.getPreferredSize().width;

    		if (unit != 0)
    			vscb.setUnitIncrement(unit);
    	}
    }
    else
    	pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

    pane.setPreferredSize(new Dimension(width, height));

    // Coordinates are in screen space here, and are converted back relative to the invoker for
    // super.show.
    dim = pane.getPreferredSize();

    int px = x + dim.width, py = y + dim.height;

    // A popup that would overflow is centered on the screen, then clamped to the screen origin.
    if (px > (rc.x + scnx))
    	x = rc.x + (rc.width - dim.width) / 2;

    if (x < rc.x)  x = rc.x;

    if (py > (rc.y + scny))
    	y = rc.y + (rc.height - dim.height) / 2;

    if (y < rc.y)  y = rc.y;

    // Cleared again in firePopupMenuWillBecomeInvisible, which keeps this to one listener per
    // show.
    if ((invokerWindow = getWindow(invoker)) != null)
    	invokerWindow.addWindowListener(this);

    super.show(invoker, x - myPos.x, y - myPos.y);
  }

  //
  // Override JPopupMenu.firePopupMenuWillBecomeInvisible() in order to
  // remove the window listeners that were added in show(...).
  //
  protected void firePopupMenuWillBecomeInvisible()
  {
  	if (invokerWindow != null)
  	{
  		invokerWindow.removeWindowListener(this);
  		invokerWindow = null;
  	}

  	super.firePopupMenuWillBecomeInvisible();
  }

  //
  // Since the default JPopupMenu is a JComponent, but we're implementing
  // ScrollablePopupMenu as the JScrollPane and JLabel, we need to override
  // getSubElements so the MenuSelectionManager will find items if keyboard
  // selection is used.
  //
  public MenuElement[] getSubElements()
  {
     Component[] comps = menu.getComponents();
     int         count = 0;

     for (int i=0; i<comps.length; i++)
     {
         if (comps[i] instanceof MenuElement)
             count++;
     }

     MenuElement[] result = new MenuElement[count];
     int           n = 0;

     for (int i=0; i<comps.length; i++)
     {
         if (comps[i] instanceof MenuElement)
             result[n++] = (MenuElement) comps[i];
     }

     return result;
  }

  //
  // Also override getComponent() to return the component to which menu
  // items are added since we don't want the value returned by the base
  // implementation.
  //
  public Component getComponent()
  {
		return menu;
  }

	//
	// WindowListener implementation
	//
	public void windowOpened(WindowEvent e)
	{
		// Nop
	}

	/**
	 * Closing, iconifying or deactivating the owner window hides the popup.
	 */
	public void windowClosing(WindowEvent e)
	{
		setVisible(false);
	}

	public void windowClosed(WindowEvent e)
	{
		// Nop
	}

	public void windowIconified(WindowEvent e)
	{
		setVisible(false);
	}

	public void windowDeiconified(WindowEvent e)
	{
		// Nop
	}

	public void windowActivated(WindowEvent e)
	{
		// Nop
	}

	public void windowDeactivated(WindowEvent e)
	{
		setVisible(false);
	}

	public void stateChanged(ChangeEvent e)
	{
		Object src = e.getSource();
		if (src instanceof JMenuItem) {
			JMenuItem item = (JMenuItem) src;
			if (item.isArmed()) {
				JViewport vp = pane.getViewport();
				Rectangle rc = vp.getViewRect();
				int y = item.getY();
				// Scrolls only as far as needed: an item above the view is aligned to the top and
				// one below it to the bottom.
				if (item.getY() < rc.y) {
					vp.setViewPosition( new Point(rc.x, y) );
				}
				else {
					int h = item.getHeight();
					if ((y + h) > (rc.y + rc.height)) {
						vp.setViewPosition( new Point(rc.x, y + h - rc.height) );
					}
				}
			}
		}
	}

	//
	// Utility method to obtain the window for a component, which is not a
	// window, but might have a window as an ancestor.
	//
	private static Window getWindow(Component c)
	{
		while (c != null && c instanceof Window == false)
			c = c.getParent();

		return (Window) c;
	}
}
