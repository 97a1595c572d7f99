package com.caldadex.services.jdlg.controls;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.controls.ESystem;
import com.caldadex.services.protocols.dlg.Dlg;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.AbstractButton;

public abstract class AbstractButtonControl extends AbstractTextControl implements ControlsManager.RuleOverride {

    /**
     * Maps attribute names to local ids; a name not found here is passed up to the superclass
     * handlers.
     */
    private static HashMap attributeList = new HashMap();
    
    private static final int RULEOVERRIDE_ATTR_ID       = 1;
    private static final int TRAVERSECR_ATTR_ID         = 2;

    /**
     * Whether mouse cursor is currently over the button
     */
    
    protected boolean inButton = false;
    // Static initialize
    static {
        // The name constants are static finals initialised by constant expressions, so they are
        // already set when this block runs despite being declared further down.
        attributeList.put(AbstractButtonControl.RULEOVERRIDE_ATTR_NAME,      Integer.valueOf(RULEOVERRIDE_ATTR_ID));
        attributeList.put(AbstractButtonControl.TRAVERSECR_ATTR_NAME,        Integer.valueOf(TRAVERSECR_ATTR_ID));
    }

    /**
     * Buttons in a tool bar never take the focus.
     */
    public boolean isFocusable(boolean fromPeer) {
        return inToolBar() ? false : super.isFocusable(fromPeer);
    }
    
    public void cloneAttributes(AbstractButtonControl nuAbstractButton) {
        nuAbstractButton.setRuleOverride(getRuleOverride());
        nuAbstractButton.setTraverseCr(getTraverseCr());
        super.cloneAttributes(nuAbstractButton);
    }
    
    public int setAttributeValue(Dlg.Rq.SET rq, Dlg.Rs.STATUS rs) throws Dlg.Status {
        Integer id = (Integer)attributeList.get(rq.attr);
        if (id != null) {
            // These attributes are scalar, so any indexed request is refused with status 8 before
            // the value is touched.
            if (rq.index != null)
                return 8;
            switch(id.intValue()) {
                case RULEOVERRIDE_ATTR_ID:
                        setRuleOverride(rq.getValueInt());
                        return 0;
                case TRAVERSECR_ATTR_ID:
                        setTraverseCr(rq.getValueInt());
                        return 0;
                default:
                        return 1;
            }        
        }
        return super.setAttributeValue(rq, rs);
    }

    public int getAttributeValue(Dlg.Rq.GET rq, Dlg.Rs.GET rs) {
        Integer id = (Integer)attributeList.get(rq.attr);
        if (id != null) {
            if (rq.index != null)
                return 8;
            switch(id.intValue()) {
                case RULEOVERRIDE_ATTR_ID:
                        rs.setValueInt(getRuleOverride());
                        return 0;
                 case TRAVERSECR_ATTR_ID:
                        rs.setValueInt(getTraverseCr());
                        return 0;
                default:
                        return 1;
            }
        }
     
        return super.getAttributeValue(rq, rs);
    }
    
    /**
     * Prepares a rule override on press unless the event is consumed.
     */
    public void mousePressed(MouseEvent me) {
        // A right-button event is handled elsewhere and prepares no rule override.
        if (processRightMouseButtonEvent(me))
            return;
        if (!consumeInputEvent(me))
            getRuleManager().prepareOverride(this, me);
        // The superclass still sees the press even when it was consumed, so its own press handling
        // runs either way.
        super.mousePressed(me);        
    }

    public void mouseClicked(MouseEvent me) {
    	super.mouseClicked(me);
    	if (me.isConsumed())
    		return;
    	consumeInputEvent(me);
    }
    
    /**
     * Cancels the rule override when the mouse is released
     * outside of the button.
     */
    public void mouseReleased(MouseEvent me) {
    	super.mouseReleased(me);
    	if (me.isConsumed())
    		return;

         // Releasing outside the button ends without a click, so the override prepared on press is
         // dropped; inButton is kept by mouseEntered and mouseExited.
         if (!inButton)
             getRuleManager().cancelOverride();                   
    }
    /**
     * Keep track of whether pointer over button
     */
    public void mouseEntered(MouseEvent me) {
    	inButton = true;
    	super.mouseEntered(me);
    }

    /**
     * Keep track of whether pointer over button
     */
    public void mouseExited(MouseEvent me) {
    	inButton = false;
    	super.mouseExited(me);
    }
    
	/**
	 * Enter either moves the focus on or clicks the button.
	 */
	public void keyPressed(KeyEvent ke) {
		if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
		    // Enter is never passed to the superclass, so it cannot also run any default key
		    // handling there.
		    if (traversecr)
		        getRuleManager().requestNextFocus();
		    else
				((AbstractButton)peer).doClick();
		    return;
		}
		super.keyPressed(ke);
	}

    /**
     * Value of the ruleoverride attribute.
     */
    protected boolean ruleOverride = false;
    public static final String RULEOVERRIDE_ATTR_NAME = "ruleoverride";

    /**
     * Set rule override flag.
     */
    public void setRuleOverride(int flag) {
        ruleOverride =  (flag != 0);
    }

    /**
     * Get whether value of ruleoverride is set.
     * 
     * @return ruleoverride
     */
    public int getRuleOverride() {
         return ruleOverride ? 1 : 0;
    }

    
     /**
     * Whether Enter moves the focus on instead of clicking the button.
     */
    private boolean traversecr = false;
    public static final String TRAVERSECR_ATTR_NAME = "traversecr";

    /**
     * Set traversecr flag.
     */
    public void setTraverseCr(int flag) {
        traversecr =  (flag != 0);
    }

    /**
     * Get whether value of traversecr is set.
     * 
     * @return traversecr
     */
    public int getTraverseCr() {
         return traversecr ? 1 : 0;
    }
    
    
    /**
     * Method returns true if we should queue a button rule; never does here.
     * @see AbstractButtonControl#actionPerformed
     */
    public boolean fireButtonRule() {
        return false;
    }

    
    private boolean typeAheadAction = false;
    
    /**
     * Processes pending type-ahead events after a click caused by type-ahead.
     */
    public void actionPerformed(ActionEvent e) {
        // A click from type-ahead must release the queued items that follow it, unless a button
        // rule is to be queued instead; the flag is cleared in any case so an ordinary click does
        // not do this.
        if (!fireButtonRule() && typeAheadAction)
            ESystem.typeAhead.processPendingEvents(this);
        typeAheadAction = false;
        super.actionPerformed(e);
    }

    
    /**
     * A leading space clicks the button, Enter clicks or moves on, Tab moves on.
     *
     *  @return whether the item was accepted
     */    
    public boolean acceptTypeAhead(ESystem.TypeAheadItem item) {
    	StringBuilder chars = item.chars;
    	if (chars != null) {
    		// Only a leading space counts as a click; any other character rejects the whole item.
    		if (chars.charAt(0) != ' ')
    			return false;
    		// Example: chars " ab" becomes "ab" and is pushed back; a lone " " with no termChar
    		// leaves nothing to push back.
    		chars = chars.deleteCharAt(0);
    		if(chars.length()==0) chars = null;

    		// Push back what is left of the item for later processing
    		if (chars != null || item.termChar != 0) {
    			item.chars = chars;
    			ESystem.typeAhead.pushItem(item);
    		}
    		// Set before doClick so that actionPerformed knows this click came from type-ahead.
    		typeAheadAction = true;
    		((AbstractButton)peer).doClick();
    		return true;
    	} else if (item.termChar == KeyEvent.VK_ENTER) {
		    if (traversecr)
		        typeAheadNextFocus();
		    else {
	    		typeAheadAction = true;
	    		((AbstractButton)peer).doClick();
		    }
			return true;
    	} else if (item.termChar == KeyEvent.VK_TAB) {
    		typeAheadNextFocus();
    		return true;
    	}

	    // An item with neither chars nor a terminator is accepted; any other terminator is
	    // refused.
	    return item.termChar == 0;
    }

}
