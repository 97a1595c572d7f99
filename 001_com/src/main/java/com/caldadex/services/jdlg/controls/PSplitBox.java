/*
 * Wraps a Swing split pane peer as a dialog container that holds at most two child controls.
 * Property setters store values and raise isModified, and eloq2swing copies the changed ones onto
 * the peer before handing off to the superclass. A divider location is applied only once the split
 * box has been seen as visible. If eloq2swing runs earlier, the value stays pending until
 * componentResized schedules it on the event thread. Attribute get/set requests go to the
 * superclass first and fall back to GetSet_PSplitBox. Key listeners swallow tab keys and use
 * Escape to move focus back.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.services.Application.StartUp;
import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.nonvisuals.GetSet_PSplitBox;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;
import com.caldadex.services.tools.pkg;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

public class PSplitBox extends AbstractControlContainer implements ComponentListener,KeyListener,PIAutoResizeControl {
	public static final String	CLASS_ATTR_NAME = "splitbox";
	public static final String	ORIENTATION_ATTR_NAME = "orientation";
	public static final String	DIVSIZE_ATTR_NAME = "divsize";
	public static final String	DIVLOC_ATTR_NAME = "divloc";
	public static final String	MINDIVLOC_ATTR_NAME = "mindivloc";
	public static final String	MAXDIVLOC_ATTR_NAME = "maxdivloc";
	public static final String	EXPANDABLE_ATTR_NAME = "expandable";
	
	/**
	 * Does nothing unless isModified, and each peer property is set only when it differs from the
	 * stored value.
	 */
	public void eloq2swing() {
		if (isModified) {
			PJSplitPane swingSplitPane = (PJSplitPane) peer; 
			if (this.orientation!=swingSplitPane.getOrientation()) 
				swingSplitPane.setOrientation(this.orientation);
			// A dividerSize of 0 means unset, so the peer keeps its own divider size.
			if (this.dividerSize>0 && this.dividerSize!=swingSplitPane.getDividerSize())
				swingSplitPane.setDividerSize(this.dividerSize);
			if (this.expandable!=swingSplitPane.isOneTouchExpandable())
				swingSplitPane.setOneTouchExpandable(this.expandable);
			if (this.dividerLocation!=null) {
				if (pkg.trace)
					pkg.getTracer().write(this,"eloq2swing - dividerLocation","Path: "+getPath()+"\n"+
																				"  splitBoxIsVisible: "+splitBoxIsVisible+"\n"+
																				"  Size:              "+swingSplitPane.getSize());

				// Before the first resize the peer may have no real size, so a fractional location
				// could not be placed correctly. Clearing dividerLocationIsSet makes
				// componentResized apply it later.
				if (splitBoxIsVisible) {
					dividerLocationIsSet = true;
					assignDividerLocation(swingSplitPane);
					// Clearing the pending value stops later eloq2swing calls from reapplying it
					// over a divider the user has moved.
					this.dividerLocation = null; 
				} else
					dividerLocationIsSet = false;
			}
		}
		super.eloq2swing();
	}
	public int setter(SetMessage message, String subpath, ControlsManager manager) {
		// Any result other than 8 from the superclass is returned as is; only 8 falls through to
		// the split-box specific handler.
		int result = super.setter(message,subpath,manager);
		if (result!=8)
			return result;
		else
			return GetSet_PSplitBox.setter(message,this,subpath,manager);
	}
	public int getter(String subpath, GetResponseMessage message, ControlsManager manager) {
		int result = super.getter(subpath,message,manager);
		if (result!=8)
			return result;
		else
			return GetSet_PSplitBox.getter(subpath,this,message,manager);
	}
	public String getClassName() {
		return CLASS_ATTR_NAME;
	}
	public Object clone() {
		if (pkg.trace)
			pkg.getTracer().write(this,"clone","Path: "+getPath());
		PSplitBox clone = new PSplitBox();
		// The new instance builds its own peer in the constructor, so only the stored attributes
		// are copied across.
		cloneAttributes(clone);
		return clone;
	}
	protected void cloneAttributes(PSplitBox clone) {
		super.cloneAttributes(clone);
		// getOrientation swaps the stored value and setOrientation swaps it back, so the clone
		// keeps the same stored orientation.
		clone.setOrientation(this.getOrientation());
		clone.setExpandable(this.getExpandable());
		// setDivsize ignores 0, so an unset size stays 0 on the clone.
		clone.setDivsize(this.dividerSize);
		// setDividerLocation does not raise isModified, so the pending location relies on the
		// other setters having done so.
		clone.setDividerLocation(this.dividerLocation);
	}

/**********************************************************************************************
*	Attributes/Members
/**********************************************************************************************/	
	/* Vertical and Horizontal orientation are reversed within the JDLG software, so
	 * setOrientation() and getOrientation() swap the values */
	protected int				orientation = JSplitPane.HORIZONTAL_SPLIT;
	/**
	 * 0 means unset; getDivsize then reports the peer's value.
	 */
	protected int				dividerSize = 0;
	protected boolean			expandable = false;
	/**
	 * Pending divider location: a Double fraction from 0 to 1 or an Integer pixel position, null
	 * when nothing is pending.
	 */
	protected Object			dividerLocation = null;
	/**
	 * False only while a location is waiting for the split box to become visible.
	 */
	private boolean				dividerLocationIsSet = true;
	/**
	 * Set by componentResized and componentShown, cleared by componentHidden.
	 */
	private boolean				splitBoxIsVisible = false;
	

/**********************************************************************************************
*	Constructor
/**********************************************************************************************/	
	public PSplitBox() {
		super();
		PJSplitPane swingSplitPane = new PJSplitPane();
		// Matches the expandable field's default of false, so the first eloq2swing sees no
		// difference.
		swingSplitPane.setOneTouchExpandable(false);
		peer = swingSplitPane;
		
		// These listeners drive the visibility flags and the key handling, and dispose removes
		// them again.
		peer.addComponentListener(this);
		peer.addKeyListener(this);
		
		// Set default font
		((PJSplitPane) peer).setFont(StartUp.DefaultFont);
	}

/**********************************************************************************************
*	Destructor
/**********************************************************************************************/	
	protected void finalize() throws Throwable { 
		dispose(); 
	} 
	public void dispose() {
		if (!isDisposed) {
			peer.removeComponentListener(this);
			peer.removeKeyListener(this);
			super.dispose();
			dividerLocation = null;
		}
	}
	
/**********************************************************************************************
*	Property Accessors
/**********************************************************************************************/	
	public void setOrientation(int orientation) { this.orientation = (orientation==JSplitPane.HORIZONTAL_SPLIT ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT); isModified = true; }
	/**
	 * Example: stored HORIZONTAL_SPLIT is returned as VERTICAL_SPLIT; passing that to
	 * setOrientation stores HORIZONTAL_SPLIT again.
	 */
	public int getOrientation() { return (this.orientation==JSplitPane.VERTICAL_SPLIT ? JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT); }
	/**
	 * Values of 0 or below are ignored and leave isModified untouched.
	 */
	public void setDivsize(int dividerSize) { if (dividerSize>0) { this.dividerSize = dividerSize; isModified = true; } }
	public int getDivsize() { if (this.dividerSize>0) return this.dividerSize; else return ((JSplitPane) peer).getDividerSize(); }
	public void setDivloc(String divloc) {
		try {
			// For example "0.25" stores Double 0.25, while "2" or "abc" leaves the previous value
			// and isModified unchanged.
			double pos = Double.parseDouble(divloc);
			if (pos>=0 && pos<=1) {
				this.dividerLocation = new Double(pos);
				isModified = true;
			}
		} catch (NumberFormatException e) {}
	}
	/**
	 * An Integer is taken as a pixel position, with no range check.
	 */
	public void setDivloc(int location) { this.dividerLocation = new Integer(location); isModified = true;}
	/**
	 * Reads the peer's current location, not the pending value.
	 */
	public int getDivloc() { return ((JSplitPane) peer).getDividerLocation(); }
	public int getMindivloc() { return ((JSplitPane) peer).getMinimumDividerLocation(); }
	public int getMaxdivloc() { return ((JSplitPane) peer).getMaximumDividerLocation(); }
	public void setDividerLocation(Object dividerLocation) { this.dividerLocation = dividerLocation; }
	/**
	 * Only 1 enables one-touch expansion; any other value disables it.
	 */
	public void setExpandable(int value) { this.expandable = value==1; isModified = true; }
	public int getExpandable() { return this.expandable?1:0; }

/**********************************************************************************************
*	Public Methods
/**********************************************************************************************/	
	public boolean add(Object object) {
		/* A SplitBox may contain only two objects.  The first child added is placed in the top half-pane
		 * or left most half-pane (depending on orientation).  The second is placed in the bottom 
		 * half-pane or right most half-pane.  Thus, a page such as:
		 * 	<CONTROL type="splitbox">
		 *		<CONTROL type="frame"/>
		 *		<CONTROL type="frame"/>
		 *	</CONTROL>
		 * appears in the following manner depending on orientation:
		 *	__________________        _________________
		 * |                  |      |        |        |
		 * |       1st        |      |   1st  |   2nd  |
		 * |__________________|      |        |        |
		 * |                  |      |________|________|
		 * |       2nd        |
		 * |__________________|
		 *
		 *	Horizontal Orientation	Vertical Orientation
		 */		 
		if (((JSplitPane) this.peer).getTopComponent()!=null && ((JSplitPane) this.peer).getBottomComponent()!=null)
			return false;
		else {
			// Reached only while a half-pane is free, so a third child is refused with false. The
			// object must be a Control. JSplitPane fills the left or top pane first, then the
			// right or bottom pane.
			Component swingChildPeer = ((Control)object).getPeer();
			((Container)this.peer).add(swingChildPeer);
			// The child list and the peer's components are kept in step, one entry per accepted
			// child.
			return this.children.add(object);
		}
	}
	
	/**
	 * A Double is applied as a proportion of the current size. Anything else is cast to Integer
	 * and applied in pixels. Any exception, including a failed cast, is swallowed and the peer's
	 * location stays as it was.
	 */
	private void assignDividerLocation(JSplitPane swingSplitPane) {
		try {
			if (dividerLocation instanceof Double)
				swingSplitPane.setDividerLocation(((Double)dividerLocation).doubleValue());
			else
				swingSplitPane.setDividerLocation(((Integer)dividerLocation).intValue());
		} catch (Exception e) {
			/*stifle for now*/
		}
	}


/**********************************************************************************************
*	Component Event Methods
/**********************************************************************************************/	
	public void componentResized(ComponentEvent e) {
		if (pkg.trace) {
			JSplitPane swingSplitPane = (JSplitPane) peer; 
			pkg.getTracer().write(this,"componentResized","Path: "+getPath()+"\n"+
															"  splitBoxIsVisible:    "+splitBoxIsVisible+"\n"+
															"  dividerLocationIsSet: "+dividerLocationIsSet+"\n"+
															"  Size:                 "+swingSplitPane.getSize());
		}
		/* A divider location set while the split box was not yet visible is applied
		 * later on the event thread, once the split box has been sized. */	
		splitBoxIsVisible = true;
		// The flag is set before scheduling, so further resizes that arrive before the runnable
		// runs do not queue it again.
		if (!dividerLocationIsSet) {
			dividerLocationIsSet = true;
			SwingUtilities.invokeLater(
				new Runnable() {
					public void run() {
						// Running after the current event lets the peer finish sizing before a
						// fractional location is computed from it.
						assignDividerLocation((JSplitPane) peer);
						dividerLocation = null; 						
					}
				}
			);
		}
	}
	
	public void componentMoved(ComponentEvent e) {
	}

	public void componentShown(ComponentEvent e) {
		splitBoxIsVisible = true;
	}

	public void componentHidden(ComponentEvent e) {
		splitBoxIsVisible = false;
	}
	

/**********************************************************************************************
*	KeyListener Methods
/**********************************************************************************************/	
	public void keyPressed(KeyEvent event) {
		if (pkg.trace)
			pkg.getTracer().write(this,"keyPressed","Event: "+event.toString()+"\n"+
														"  Path: "+getPath());
		
		// When consumeInputEvent reports the event as handled, no further processing happens.
		if (consumeInputEvent(event))
			return;
		
		/* Stifle tab keys. */
		if (event.getKeyChar()=='\t')
			event.consume(); 
	}

	public void keyTyped(KeyEvent event) {
		if (pkg.trace)
			pkg.getTracer().write(this,"keyTyped","Event: "+event.toString()+"\n"+
													"  Path: "+getPath());
		
		if (consumeInputEvent(event))
			return;
		
		/* Stifle tab keys. */
		if (event.getKeyChar()=='\t')
			event.consume(); 
	}
	
	public void keyReleased(KeyEvent event) {
		if (pkg.trace)
			pkg.getTracer().write(this,"keyReleased","Event: "+event.toString()+"\n"+
														"  Path: "+getPath());
		
		if (consumeInputEvent(event))
			return;
		
		// Function-key handling is tried only when no modifier keys are held.
		if (event.getModifiers()==0 && handleSpecificFKeys(event.getKeyCode(),event.getModifiers()))
			return;
		switch(event.getKeyCode()) {	
			case KeyEvent.VK_ESCAPE:
				// Escape is consumed so that it goes no further once focus has been moved.
				event.consume(); 
				resetFocus();
				break;
		}
	}
	
	protected void resetFocus() {
		/* Return focus to the last focused control if possible,
		 * otherwise move it to the next control */		
		AbstractControl lastFocusedControl = getLastFocusedControl();
		// Falls back to setNextFocus when there is no last focused control or it cannot take
		// focus.
		if (lastFocusedControl!=null && lastFocusedControl.isFocusable())
			lastFocusedControl.setFocus(true);
		else
			setNextFocus();
	}
}
