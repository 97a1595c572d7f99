/*
 * Gives a check-style button an "active" attribute and its own handling of "ruleoverride" on top
 * of the button's attribute protocol. Attribute requests are looked up by name in this class's
 * table first; indexed requests get status 8, unknown ids status 1, and names not in the table
 * fall through to the superclass. swing2eloq copies the widget's state into the active field and
 * caches it in the outgoing response. Text is kept as set, while the displayed text has its
 * highlight characters and accelerator marker removed.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.protocols.dlg.Dlg;

import java.util.HashMap;

public abstract class AbstractCheckButton extends AbstractButtonControl implements ControlsManager.RuleOverride {
    /**
     * Separate from the superclass table, so ids here only need to be unique within this class.
     */
    private static HashMap attributeList = new HashMap();
    
    protected static final int ACTIVE_ATTR_ID       = 0;
    private static final int RULEOVERRIDE_ATTR_ID       = 1;

    /**
     * Superclass attributes are copied first, then active and ruleoverride are set on the new
     * button.
     */
    protected void cloneAttributes(AbstractCheckButton nuAbstractButton) {
        super.cloneAttributes(nuAbstractButton);
        nuAbstractButton.setActive(getActive());
        nuAbstractButton.setRuleOverride(getRuleOverride());
    }

    // Attribute mode reported for cached attributes; none by default
    protected int attrMode(int mode) {
    	return 0;
    }

    public void swing2eloq(Dlg.Rs.DO inDO) {
        super.swing2eloq(inDO);
        // The field is refreshed from isActive(), which returns false unless a subclass reports
        // real widget state.
        active = isActive();
        // Set active even if no event.
        if (inDO != null)
        	inDO.cache(this, ACTIVE_ATTR_NAME, attrMode(ACTIVE_ATTR_ID), getActive());
    }

	public int setAttributeValue(Dlg.Rq.SET rq, Dlg.Rs.STATUS rs) throws Dlg.Status {
	    Integer id = (Integer)attributeList.get(rq.attr);
	    if (id != null) {
	        // Both attributes are scalar, so any index is rejected.
	        if (rq.index != null)
	            return 8;
	        switch(id.intValue()) {
	            case ACTIVE_ATTR_ID:
	                    setActive(rq.getValueInt());
	                    // Cache mode 1 with the same attrMode used in swing2eloq keeps replies
	                    // consistent with pushed values.
	                    rs.cacheMode = 1;
	                    rs.attrMode = attrMode(ACTIVE_ATTR_ID);
	                    break;
	            case RULEOVERRIDE_ATTR_ID:
                        setRuleOverride(rq.getValueInt());
                        break;	                    
	            default:
	                    return 1;
	        }
	        return 0;
	    }
	    return super.setAttributeValue(rq, rs);
	}

	public int getAttributeValue(Dlg.Rq.GET rq, Dlg.Rs.GET rs) {
	    Integer id = (Integer)attributeList.get(rq.attr);
	    if (id != null) {
	        if (rq.index != null)
	            return 8;
	        switch(id.intValue()) {
	            case ACTIVE_ATTR_ID:
	                    rs.setValueInt(getActive());
	                    rs.cacheMode = 1;
	                    rs.attrMode = attrMode(ACTIVE_ATTR_ID);
	                    break;
                case RULEOVERRIDE_ATTR_ID:
                        rs.setValueInt(getRuleOverride());
                        break;                      
	            default:
	                    return 1;
	        }
	        return 0;
	    }
	    
	    return super.getAttributeValue(rq, rs);
	}

	/**
	 * Text as it was set, before highlight characters are filtered.
	 */
	protected String originalText = "";
	
	/**
	 * sets keystroke if necessary
	 */
	public void setText(String nuText) {
	    originalText = nuText;
    	StringBuffer nuTextBuffer = new StringBuffer();
        nuText = filterASCIIHighlightChars(nuText);
    	// A nonzero char means the buffer now holds the text without its accelerator marker; zero
    	// leaves the filtered text to be shown as is.
    	char ch = getAcceleratorChar(nuText, nuTextBuffer);
    	setKeyStroke(ch);
    	if (ch != 0)
    	    super.setText(nuTextBuffer.toString());
    	else
    	    super.setText(nuText);
    	isModified = true;
    }

    public String getText() {
        // Returns the unfiltered text, so highlight and accelerator markers survive a get after a
        // set.
        return originalText;
    }


    /**
     * Name of the active attribute
     */
    private static final String ACTIVE_ATTR_NAME = "active";

    /**
     * Active set
     */
    protected boolean active = false;

    // Attributes handled by this control.
    static {
        attributeList.put(ACTIVE_ATTR_NAME,     Integer.valueOf(ACTIVE_ATTR_ID));
        attributeList.put(RULEOVERRIDE_ATTR_NAME,     Integer.valueOf(RULEOVERRIDE_ATTR_ID));
    }

    /**
     * Set whether control is active or not.
     */
    public void setActive(int active) {
        // Any nonzero value counts as active, so setActive(2) makes getActive() return 1.
        this.active = active != 0;
        isModified = true;
    }

    /**
     * Get active attribute
     */
    public int getActive() {
        return active ? 1 : 0;
    }

    /**
     * Is item active? False by default.
     */
    public boolean isActive() {
        return false;
    }

}
