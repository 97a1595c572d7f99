package com.caldadex.services.jdlg.controls;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.nonvisuals.GetSet_EMenu;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;

import java.util.Vector;

import javax.swing.JMenu;

import perform.PString;
import perform.PerformUtilities;

/**
 * Menu
 * 
 * <code>Class EMenu</code> implements the interface for a <code>JMenu</code>.
 */
public class EMenu extends AbstractControlContainer implements PIEMenuControl {
    /***************************************************************************
     * Constants and variables
     **************************************************************************/
    /**
     * name of the class as used in the <code>SetMessage</code> attribute
     * <code>class</code>
     */
    public static final String CLASS_ATTR_NAME = "menu";

    /***************************************************************************
     * Instance methods
     **************************************************************************/

    /**
     * Update the peer control with the properties from this object.<br>
     */
    public void eloq2swing() {
        // Only a modified menu pushes its own title to the peer; the call to super below still
        // runs on every pass, so container-level updates are never skipped.
        if (isModified) {
            JMenu menu = (JMenu)peer;
            // The text is written only when it differs from the peer, which avoids needless
            // repaints. A null title leaves the peer text as it is.
            if (title != null && !title.equals(menu.getText())) {
                menu.setText(title);
                // The mnemonic must be rechecked against the new title first, because a key that
                // is not in the title is reset to -1 and then never applied.
                checkMnemonicKey();
                if (mnemonicKey != -1) {
                    // mnemonicKey holds a char value once it is not -1, so this cast selects the
                    // char overload of setMnemonic.
                    menu.setMnemonic((char)mnemonicKey);
                }
            }
        }
        super.eloq2swing();
    }

    // API private ----------------

    /**
     * unset all previous <code>RadioButtonMenuItems</code> in this
     * <code>MenueIf</code> :<br>
     * 
     * @param rbBtn the recently selected <code>RadioButton</code>
     */
    public void unsetOtherRadioButtons(EMenuItem rbBtn) {
        // Only radio button items are cleared; checkbox and plain items among the same children
        // keep their state. The item passed in is skipped, so it stays active.
        Control child = null;
        for (int i = 0; i < children.size(); i++) {
            child = (Control)children.get(i);
            if (child instanceof EMenuItem) {
                if (((EMenuItem)child).getType().equals(EMenuItem.RADIO_BUTTON_TYPE)) {
                    if (child != rbBtn) {
                        ((EMenuItem)child).setActive(0); 
                    }
                }
            }
        }
    }

    /**
     * Add a new child control to this control. <br>
     * If the specified <code>Control</code> can not be added, the operation is
     * ignored.
     * 
     * @param control The new child control
     */
    public boolean add(Object control) { 
        // Only menus, menu items and separators are accepted. Anything else returns false, and
        // neither the peer nor the children list is changed.
        if (!(control instanceof EMenu) && !(control instanceof EMenuItem) && 
            !(control instanceof PSeparator)) {
            return false;
        }
        ((JMenu)peer).add(((Control)control).getPeer());
        // The peer is attached before the child is recorded, so the Swing tree and the children
        // list stay in the same order.
        return children.add(control);
    }

    /**
     * remove a <code>MenueIf</code>, or one of its <code>MenuItems</code>,
     * or a <code>Separator</code>.
     */
    public boolean remove(Object component) {
        ((JMenu)peer).remove(((Control)component).getPeer());
        // The peer is detached even if the component is not in the children list; the return value
        // reports only the list removal.
        return children.remove(component);
    }

    // ----------- API service methods for sysmsgs

    /**
     * <p>
     * Set a property for this object by <code>name</code> and <code>value</code>
     * if a property is known by this name.
     * </p>
     * <p>
     * This method implements the process of setting the properties invoked by
     * the ControlsManager when it processes 'SetMessages.jdl.Set()'.
     * </p>
     * 
     * @param value A value for the property.
     * @param name The name of the property to set.
     * @param theCManager The manager, which hold this <code>Control</code>.
     * @return 0 if the property <code>name</code> is / was set successfully
     * the code of the error which occurs, else.
     */
    public int setter(SetMessage setMessage, String value,
                      ControlsManager theCManager) {
	// A status of 8 from the superclass means it does not handle this property, so the
	// menu-specific table is tried next. Any other status, including success, is returned
	// directly.
	int retStatus = super.setter(setMessage, value, theCManager);
        if (retStatus != 8) {
            return retStatus;
        }
        return GetSet_EMenu.setter(setMessage, this, value, theCManager);
    }

    /**
     * <p>
     * Get a property of this object indicated by its <code>name</code>.
     * </p>
     * <p>
     * This method implements the process of getting the properties invoked by
     * the ControlsManager when it processes 'SetMessages.jdl.GetRequest()'.
     * </p>
     * 
     * @param name The name of the property.
     * @param getResponseMessage The response Message as a containe for the value
     * of the property <code>name</code>.
     * @param theCManager The manager, which hold this <code>Control</code>.
     * @return 0 if the property is got successfully, else the code of the error
     * which occurs.
     */
    public int getter(String name, GetResponseMessage getResponseMessage,
                      ControlsManager theCManager) {
        // The getter uses the same rule as the setter: only status 8 falls through to the
        // menu-specific getter.
        int retStatus = super.getter(name, getResponseMessage, theCManager);
        if (retStatus != 8) {
            return retStatus;
        }
        return GetSet_EMenu.getter(name, this, getResponseMessage, theCManager);
    }

    /**
     * Get the class that specifies the type of this control.
     * 
     * @return The value of the 'class' property
     */
    public String getClassName() {
        return CLASS_ATTR_NAME;
    }

    /**
     * Get / Set title.
     */

    /**
     * Set the title of this menu.<br>
     * 
     * @param title the title of this menu.
     */
    public void setTitle(String title) {
		// The given title is stored both as the display title and as the title reported back.
		// Setting isModified makes the next eloq2swing push it to the peer.
		this.title = title;
        origTitle  = title;
        isModified = true;
    }

    /**
     * Get the title of this menu.<br>
     * 
     * @return the title of this menu as <code>String</code>.
     */
    public String getTitle() {
        // An empty origTitle falls back to title. Because setTitle writes both fields, passing ""
        // makes both paths return "".
        if (origTitle.equals("")) {
            return title;
        }
        return origTitle;
    }

    /**
     * Clone this object.
     */
    public Object clone() { 
        EMenu clone = new EMenu();
        cloneAttributes(clone);
        return clone;
    }

    /**
     * Accelerator and popup classes are copied through their string forms. A mnemonic set here is
     * checked against the clone's title only when the clone is next synced.
     */
    protected void cloneAttributes(EMenu clone) {
        super.cloneAttributes(clone);
        clone.setAcceleratorchar(getAcceleratorchar());
        clone.setPmclasses(getPmclasses());
    } 

    // ----------------------- Instance constructors and destructor

    /**
     * Constructor just for internal use.
     */
    public EMenu() {
        // The peer must exist before the font is computed, because the initial font is derived
        // from the peer.
        peer = new EJMenu();
        setFont(PerformUtilities.getControlInitFont(peer, null));
    }

    /**
     * This relies on dispose being guarded by isDisposed, so running it again after an explicit
     * dispose does nothing.
     */
    protected void finalize() throws Throwable {
        this.dispose();
    }

    // API private --------------------------

    public void dispose()  throws Throwable { 
        // The guard makes dispose idempotent; repeated calls, including the one from finalize, are
        // no-ops.
        if (!isDisposed) {
            super.dispose();
            origTitle = null;
            if (popupClasses != null) {
               popupClasses.clear();
               popupClasses = null;
            }
        }
    } 

    /***************************************************************************
     * Constants and variables
     **************************************************************************/

    /**
     * Title of the <code>MenueIf</code>.
     */
    protected String origTitle = "";

    /**
     * A key for a unique shortcut key for this Menu set by the user
     * This key must be contained in the 'name' of this menu
     */
    protected int mnemonicKey = -1;

    /**
     * Attribute name for the key of the character that activates a menu
     */
    public static final String ACCELERATORCHAR_ATTR_NAME = "acceleratorchar";

    /**
     * <p>
     * Set a unique shortcut key for this menu, so the user can use this key
     * together with a possible 'alt'-key to activate this menu.<br>
     * This key must be contained in the 'name' of this menu, or will be ignored.
     * </p>
     * 
     * @param keyString The String, which contains one character, that should be
     * used as a shortcut key for this menu.
     */
    public void setAcceleratorchar(String keyString) {
        // The key is accepted only if the trimmed string has exactly one char, but the char is
        // read from the untrimmed string. For example, "a" gives 'a'. Null, empty or longer
        // strings clear the key to -1.
        if (keyString != null && keyString.trim().length() == 1) {
            mnemonicKey = keyString.charAt(0);
        } else {
            mnemonicKey = -1;
        }
    }

    /**
     * Get a <code>String</code> that contains the shortcut key set by the user.<br>
     */
    public String getAcceleratorchar() {
        // -1 is the "no key" sentinel and is reported as "".
        if (mnemonicKey == -1) {
            return "";
        }
        return String.valueOf((char)mnemonicKey);
    }

    // API private -----------------------------

    /**
     * Check whether the mnemonic key is set and contained in the 'title'. If not
     * ignore it.
     */
    protected void checkMnemonicKey() {
        if (mnemonicKey != -1) {
            // The check is case-sensitive: key 'f' against the title "File" is not found, so the
            // key is dropped. It also assumes title is not null; eloq2swing only calls it after
            // that check.
            if (title.indexOf(mnemonicKey) == -1) {
                mnemonicKey = -1;
                return;
            }
        }
    }

    /***************************************************************************
     * Constants and variables
     **************************************************************************/

    /**
     * Attribute name for a comma separated list of Programmers/Buildtimeclasses
     * of 'parent' Controls, to define valid parent Controls for a popup menu.
     * Those '.perform' class names must be out of the perform mechanism.
     */
    public static final String PMCLASSES_ATTR_NAME = "pmclasses";

    /**
     * List of PM classes in lower case chars.
     */
    protected Vector popupClasses = null;

    /***************************************************************************
     * Instance methods
     **************************************************************************/

    /**
     * Set the list of PM classes for those you want to allow a popup menu to be
     * linked to them. That means the associated 'popup menu items' will only be
     * shown for such a 'parent control', that was declared by a 'perform' class
     * out of the list, or by a derived class out of the chain.
     *
     * @param pmClassesStr A <code>String</code>, which contains a list of names
     * of 'perform' classes in lower case, each separated by a comma (','),
     * declared for the Controls, which should be allowed to be 'parents' of
     * Controls, associated with this <code>MenuItem</code> as popup.
     */
    public void setPmclasses(String pmClassesStr) {
        // A null argument throws here. A blank string clears the list. Otherwise the list is
        // rebuilt from lowercased, trimmed, comma-separated names, for example " Foo, Bar" becomes
        // [foo, bar].
        if (pmClassesStr.trim().length() > 0) {
            popupClasses = PString.split2VectorAndTrim(pmClassesStr.toLowerCase(),
                                                      ",");
        } else if (popupClasses != null) {
            popupClasses.clear();
            popupClasses = null;
        }
    }

    /**
     * Get the list of PM classes, defined as valid parents of this
     * <code>MenuItem</code> for their usage as popup menu.
     *
     * @return A <code>String</code>, which contains a list of the applied
     * '.perform' class names, separated by comma (','), declared for this
     * <code>MenuItem</code> as valid parents for its usage as popup menu.<br>
     * If nothing is declared, it returns an empty <code>String</code>.
     */
    public String getPmclasses() {
        // The names are joined back with "," and no spaces, so the result can differ from the
        // input string as it was set.
        if (popupClasses != null) {
            return PString.join(popupClasses, ",");
        }
        return "";
    }

    /**
     * For internal use. <br>
     */
    public Vector getPopupClasses() {
        // This returns the live vector, or null when no classes are set; callers share it and must
        // not assume a copy.
        return popupClasses;
    }

     // API private -----------------------------------

    protected void resizeFont(int oldPtSize, int newPtSize,
                              boolean isSizeD2opt) {
        // this method may be inherited by menus from different parents
        // but changing the font isn't necessary as long as 'this'
        // Menu is a child of a Menu
        if (!( (parent) instanceof EMenuBar)) {
            // Menus nested in another menu keep their font; only top-level menus on a menu bar
            // follow font resizing.
            return;
        }
        super.resizeFont(oldPtSize, newPtSize, isSizeD2opt);
    }

    /**
     * Newly added children are skipped for the same reason, unless this menu sits directly on an
     * EMenuBar.
     */
    protected void resizeNewChildrenFont(int newPtSize) {
        // this method may be inherited by menus from different parents
        // but changing the font of newly added child controls isn't necessary 
        // as long as 'this' Menu is a child of a Menu
        if (!( (parent) instanceof EMenuBar)) {
            // The parent is not an EMenuBar, so this is a nested menu or a popup, and no resize is
            // done.
            return;
        }
        super.resizeNewChildrenFont(newPtSize);
    }

}
