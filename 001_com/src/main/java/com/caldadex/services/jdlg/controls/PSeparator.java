/*
 * Wraps a Swing separator peer as a control whose state is held in its own fields and copied onto
 * the peer by eloq2swing. Property reads and writes go first to the base control, and only a
 * result of 8 hands them on to GetSet_PSeparator. Orientation is kept as either vertical or
 * horizontal, and each change sets isModified so the next eloq2swing applies it.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.nonvisuals.GetSet_PSeparator;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;

import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.plaf.BorderUIResource;

/**
 * PSeparator.
 */
public class PSeparator extends AbstractControl {

    public static final String CLASS_ATTR_NAME = "separator";

    public static final String ORIENTATION_ATTR_NAME = "orientation";

    /**
     * API Constructor.
     */
    public PSeparator() {
        super();
        PJSeparator peer = new PJSeparator();
        this.peer = peer;
        isModified = true;
        peer.setFocusTraversalKeysEnabled(false);
    }

    protected void cloneAttributes(PSeparator target) {
        super.cloneAttributes(target);
        // setOrientation normalizes the copied value again and marks the clone as modified.
        target.setOrientation(getOrientation());
    }

    /**
     * Clone.
     */
    public Object clone() {
        PSeparator c = new PSeparator();
        cloneAttributes(c);
        return c;
    }

    public boolean isFocusable() { return false; }

    /**
     * Get Class Name.
     */
    public String getClassName() {
        return CLASS_ATTR_NAME;
    }

    /**
     * Set a property of this Control.
     * @param msg
     * @param propName
     * @param manager
     */
    public int setter(SetMessage msg, String propName, ControlsManager manager) {
        int result = super.setter(msg, propName, manager);
        // Any base result other than 8 is returned unchanged.
        if (result != 8)
            return result;
        return GetSet_PSeparator.setter(msg, this, propName, manager);
    }

    /**
     * Get a property of this Control.
     * @param propName
     * @param respMsg
     * @param manager
     */
    public int getter(
            String propName,
            GetResponseMessage respMsg,
            ControlsManager manager) {
        int result = super.getter(propName, respMsg, manager);
        if (result != 8)
            return result;
        return GetSet_PSeparator.getter(propName, this, respMsg, manager);
    }
    
    //paint orientation
    protected int orientation = SwingConstants.HORIZONTAL;

    /**
     * @param orientation The orientation to set.
     */
    public void setOrientation(int orientation) {
        // Any value other than VERTICAL becomes HORIZONTAL, so 5 is stored as HORIZONTAL.
        this.orientation = (orientation == SwingConstants.VERTICAL ? SwingConstants.VERTICAL: SwingConstants.HORIZONTAL);
        isModified = true;
    }
    /**
     * @return Returns the orientation.
     */
    public int getOrientation() {
        return (orientation == SwingConstants.VERTICAL ? SwingConstants.VERTICAL: SwingConstants.HORIZONTAL);
    }	
    
    public void eloq2swing() {

        // The constructor sets isModified, so the first call always reaches the peer.
        if (!isModified)
            return;

        JSeparator peer = (JSeparator)this.peer;
        
        // Only separators outside EMenu and EPopupMenu get the raised bevel, and only when they do
        // not already have a BevelBorder, so repeated calls keep the current one.
        if ((parent != null)
			&& !(parent instanceof EMenu)
			&& !(parent instanceof EPopupMenu)
			&& ((peer.getBorder() == null)
					|| !(peer.getBorder() instanceof BevelBorder))){
            	peer.setOpaque(true);
                peer.setBorder(BorderUIResource.getRaisedBevelBorderUIResource());
        }
        
        // The peer's orientation is set only when it differs from the stored value.
        if(peer.getOrientation() != orientation)
        	peer.setOrientation(orientation);
        
        super.eloq2swing();
    }


    protected void finalize() throws Throwable {
        dispose();
    }

    public void dispose() {
    	// The isDisposed check makes a second call, such as one from finalize, do nothing.
    	if (isDisposed)
    		return;
    	((JSeparator)peer).setBorder(null);
        super.dispose();
    }
}
