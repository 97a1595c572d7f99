package com.caldadex.services.jdlg.controls;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.nonvisuals.GetSet_EMenuItem;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;
import com.caldadex.services.tools.pkg;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import perform.PString;
import perform.PerformUtilities;

/**
 * MenuItem elements used by 'EMenu' Controls.
 *
 * <br><code> class EMenuItem</code> implements all types of
 * <code>JMenuItem</code> due the value of the <i>type</i> property:
 * - <code>JMenuItem</code> - <i>type</i> = "item" or
 * <code>"undefined"</code>
 * - <code>JCheckBoxMenuItem</code> - <i>type</i> = "checkbox"
 * - <code>JRadioButtonMenuItem</code> - <i>type</i> = "radiobutton"
 */
public class EMenuItem extends AbstractControl 
    implements ActionListener, ItemListener, PIEMenuControl 
{
    /***************************************************************************
     * Constants and variables
     **************************************************************************/

    /**
     * name of the class as used in the <code>SetMessage</code> attribute
     * <code>class</code>
     */
    public static final String CLASS_ATTR_NAME = "menuitem";

    /**
     * name of the property <code>title</code>
     */
    public static final String TITLE_ATTR_NAME = "title";

    /**
     * name of the property <code>accelerator</code>
     */
    public static final String ACCELERATOR_ATTR_NAME = "accelerator";

    /**
     * name of the property <code>type</code>
     */
    public static final String TYPE_ATTR_NAME = "type";

    /**
     * <code>String</code> which defines the **item** type of value :
     * "item".<br>
     * It is the **Default** type of this <code>MenuItem</code>
     */
    public static final String ITEM_TYPE = "item";

    /**
     * <code>String</code> which defines the **radiobutton** type of value :
     * "radiobutton".
     */
    public static final String RADIO_BUTTON_TYPE = "radiobutton";

    /**
     * <code>String</code> which defines the **checkbox** type of value :
     * "checkbox".
     */
    public static final String CHECK_BOX_TYPE = "checkbox";

    /**
     * name of the property <code>active</code>
     */
    public static final String ACTIVE_ATTR_NAME = "active";

    /**
     * name of the property <code>activebtn</code>
     */
    public static final String ACTIVEBTN_ATTR_NAME = "activebtn";

    /**
     * name of the property <code>icon</code>
     */
    public static final String ICON_ATTR_NAME = "icon";

    /**
     * name of the property <code>textpos</code>
     */
    public static final String TEXTPOS_ATTR_NAME = "textpos";

    /***************************************************************************
     * Instance methods
     **************************************************************************/

    /**
     * Get the class that specifies the type of this control.
     *
     * @return The value of the 'class' property
     */

    public String getClassName() {
        // "menuitem" is reported as the class for all three item types; the type property tells
        // them apart.
        return CLASS_ATTR_NAME;
    }

    /**
     * Update the peer control with the properties from this object.<br>
     */
    public void eloq2swing() {
        // All peer updates, including the call to super, are skipped while unmodified.
        if (!isModified) {
            return;
        }

        // The checkbox and radio peers are also JMenuItems, so the third test excludes them and
        // matches only plain item peers.
        if ((peer instanceof JCheckBoxMenuItem && !type.equals(CHECK_BOX_TYPE)) || 
            (peer instanceof JRadioButtonMenuItem && !type.equals(RADIO_BUTTON_TYPE)) ||
            (peer instanceof JMenuItem && !(peer instanceof JCheckBoxMenuItem)
                && !(peer instanceof JRadioButtonMenuItem) && !type.equals(ITEM_TYPE))) 
        {
            // The peer must already be in a container; a detached peer has a null parent here.
            Container parent = peer.getParent();
            Component[] comps = parent.getComponents();
            int pos = 0;
            while (pos < comps.length && comps[pos] != peer) pos++;
            parent.remove(pos);
            if (peer instanceof JRadioButtonMenuItem) {
                // The old radio peer is dropped from the parent's button group so the group does
                // not keep a removed button.
                getParent().getBoxGroup().remove((AbstractButton)peer);
            }
            peer = null;
            if (type.equals(ITEM_TYPE)) {
                // A plain item reacts to actions and a checkbox to item-state changes; the other
                // listeners used in this class are not attached.
                peer = new EJMenuItem();
                ((JMenuItem)peer).addActionListener(this);
            } else if (type.equals(CHECK_BOX_TYPE)) {
                EJCheckBoxMenuItem checkBox = new EJCheckBoxMenuItem();
                checkBox.addItemListener(this);
                peer = checkBox;
            } else if (type.equals(RADIO_BUTTON_TYPE)) {
                JRadioButtonMenuItem radioButton = new EJRadioButtonMenuItem();
                radioButton.addActionListener(this);
                // New radio peers join the parent's button group so only one can be selected.
                getParent().getBoxGroup().add(radioButton);
                peer = radioButton;
            }
            // The new peer is inserted at the old peer's index. If type matches none of the three
            // branches, peer is still null here.
            parent.add(peer, pos);
        }


        JMenuItem menuItem = (JMenuItem)peer;
        if (title != null && !title.equals(menuItem.getText())) {
            menuItem.setText(title);
        }
        if (mnemonicKey != -1) {
            // -1 means no mnemonic. Otherwise the int key code overload is used.
            menuItem.setMnemonic(mnemonicKey);
        }
        if (this.keyStroke != null) {
            // The accelerator is skipped if the key stroke is already registered on the peer, so
            // it is not applied twice.
            KeyStroke registeredKeyStrokes[] = ((JComponent)peer).getRegisteredKeyStrokes();
            boolean bKeyStrokeIsAssigned = false;
            for (int i = 0; registeredKeyStrokes!=null && i<registeredKeyStrokes.length; i++) {
                if (registeredKeyStrokes[i].equals(this.keyStroke)) {
                    bKeyStrokeIsAssigned = true;
                    break;
                }
            }
            if (!bKeyStrokeIsAssigned)
                menuItem.setAccelerator(this.keyStroke);
        }
        if (imageIcon != null && !imageIcon.equals(menuItem.getIcon())) {
            menuItem.setIcon(imageIcon);
        }
        // setSelected is called only when the state actually changes, which avoids firing item
        // events for a redundant set.
        if ((menuItem.isSelected() && !active) || (!menuItem.isSelected() && active)) {
            menuItem.setSelected(active);
        }
        if (!textpos.equals("")) {
            // "center" would place the text over the icon, so with an icon it is changed to
            // "right", and that value is kept for later reads.
            if (imageIcon != null && textpos.equals("center")) {
                textpos = "right";
            }
            if (textpos.equals("center")) {
                menuItem.setHorizontalTextPosition(SwingConstants.CENTER);
                menuItem.setVerticalTextPosition(SwingConstants.CENTER);
            } else if (textpos.equals("right")) {
                menuItem.setHorizontalTextPosition(SwingConstants.RIGHT);
                menuItem.setVerticalTextPosition(SwingConstants.CENTER);
            } else if (textpos.equals("bottom")) {
                menuItem.setHorizontalTextPosition(SwingConstants.CENTER);
                menuItem.setVerticalTextPosition(SwingConstants.BOTTOM);
            } else if (textpos.equals("left")) {
                menuItem.setHorizontalTextPosition(SwingConstants.LEFT);
                menuItem.setVerticalTextPosition(SwingConstants.CENTER);
            } else if (textpos.equals("top")) {
                menuItem.setHorizontalTextPosition(SwingConstants.CENTER);
                menuItem.setVerticalTextPosition(SwingConstants.TOP);
            }
        }
        super.eloq2swing();
    }

    // --------- API events

    /**
     * Handle the action event from the <code>MenuItems</code> peers, .
     *
     * @param e Event notification.
     */
    public void actionPerformed(ActionEvent e) {
        // Tracing is optional, and the event text is built only when it is on.
        if (pkg.trace) {
            pkg.getTracer().write(this, "actionPerformed",
                                           "Event: " + e.toString() + 
                                           "\n  Path: " + getPath());
        }
        // A checkbox peer reacts to an action only when the action command equals the accelerator
        // string; normal toggles reach this item through itemStateChanged instead.
        if (peer instanceof JCheckBoxMenuItem && !accelerator.equals(e.getActionCommand())) {
            return;
        }
        // A radio selection first clears its siblings, then marks itself active, so exactly one
        // radio item is active before the rule runs.
        if (peer instanceof JRadioButtonMenuItem) {
            ((EMenu)getParent()).unsetOtherRadioButtons(this);
            active=true;
        }
        handleRule();
    }

    /**
     * Handle the item event from the <code>CheckBoxMenuItems</code> peers, .
     *
     * @param ie Event notification.
     */
    public void itemStateChanged(ItemEvent ie) {
        if (pkg.trace) {
            pkg.getTracer().write(this, "itemStateChanged",
                                           "Event: " + ie.toString() + "\n  Path: " + getPath());
        }
	// Anything other than SELECTED, namely DESELECTED, sets active to false.
	if (ie.getStateChange()==ItemEvent.SELECTED) {
            active = true;
        } else {
            active = false;
        }
        handleRule();
    }


    /**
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
	// Status 8 means "not handled by the superclass", so the menu item property table is tried
	// next.
	int retStatus = super.setter(setMessage, value, theCManager);
        if (retStatus != 8) {
            return retStatus;
        }
        return GetSet_EMenuItem.setter(setMessage, this, value, theCManager);
    }

    /**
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
        // The getter uses the same fallthrough on status 8.
        int retStatus = super.getter(name, getResponseMessage, theCManager);
        if (retStatus != 8) {
            return retStatus;
        }
        return GetSet_EMenuItem.getter(name, this, getResponseMessage, theCManager);
    }

    /**
     * Set / Get title.
     */

    /**
     * <p>
     * Set title from file. 
     * </p><p>
     * Supports the api for davinci mode 5 by the usage of ampersand ('&').<br>
     * The first occurence of an '&' stands for the acceleratorChar, which is
     * the next char after the '&'.
     * The <code>title</code> is stored without the ampersand.
     * </p>
     *
     * @param title The title of this menu item associated with its accelerator
     *              character ('&')
     */
    public void setTitle(String title) {
        // menuTitle receives the title without the '&'. The returned char is 0 when no accelerator
        // marker was found.
        StringBuilder menuTitle = new StringBuilder();
        char acceleratorChar = getAcceleratorChar(title, menuTitle);
        // For example, "&File" gives 'F', so title becomes "File" and orgTitle keeps "&File" for
        // getTitle.
        if (acceleratorChar != 0) {
            orgTitle = title;
            this.title = menuTitle.toString();
            mnemonicKey = acceleratorChar;
        } else {
            // With no marker, orgTitle is cleared and any previous mnemonic is dropped.
            orgTitle = "";
            this.title = title;
            mnemonicKey = -1;
        }
        
        isModified = true;
    }

    /**
     * Get the title of this menu item defined from user.<br>
     *
     * @return the title as <code>String</code>, including its accelerator
     *         character ('&').
     */
    public String getTitle() {
        // Empty orgTitle means there was no '&' form, so the plain title is returned.
        if (orgTitle.equals("")) {
            return title;
        }
	   return orgTitle;
    }

    /**
     * Set accelerator.
     */

    /**
     * Set the accelerator.
     *
     * @param acc the <code>keyboard</code> shortcut, as a <code>String</code>
     */
    public void setAccelerator(String acc) {
        // Null or empty input leaves the existing accelerator unchanged; it cannot be cleared
        // through this method.
        if (acc == null || acc.equals("")) return;

        // KeyStroke.getKeyStroke returns null for a string it cannot parse instead of throwing, so
        // keyStroke may end up null while accelerator still stores acc.
        try {
            keyStroke = KeyStroke.getKeyStroke(acc);
        } catch (Exception ex) {
            if (pkg.trace) {
                pkg.getTracer().write(this, "setAccelerator", ex.toString());
            }
            return;
        }
        
        // The string form is stored only after parsing did not throw.
        accelerator = acc;
        isModified = true;
    }

    /**
     * Get the accelerator.
     *
     * @return the <code>keyboard</code> shortcut, as a <code>String</code>
     */
    public String getAccelerator() {
        return accelerator;
    }

    /**
     * Set type.
     */

    /**
     * Set the type of this <code>MenuItem</code>.<br>
     * Type can be :<br>
     * - 'item' for the <code>MenuItem</code><br>
     * - 'checkBox' for the <code>CheckedMenuItem</code><br>
     * - 'radiobutton' or the <code>RadioButtonMenuItem</code><br>
     *
     * @param t The <code>MenuItem</code> type, as a <code>String</code>
     */
    public void setType(String t) {
        // Unknown values fall back to "item". A null argument throws.
        if (t.equals(ITEM_TYPE) || t.equals(CHECK_BOX_TYPE) || 
            t.equals(RADIO_BUTTON_TYPE)) 
        {
            type = t;
        } else {
            type=ITEM_TYPE;
        }
        isModified=true;
    }

    /**
     * Get type.
     */

    /**
     * Get the type of this <code>MenuItem</code>.
     * Type can be :<br>
     * - 'item' for the <code>MenuItem</code><br>
     * - 'checkbox' for the <code>CheckedMenuItem</code><br>
     * - 'radiobutton' for the <code>RadioButtonMenuItem</code><br>
     */
    public String getType() { 
        return type; 
    }

    /**
     * Set active.
     */

    /**
     * Set the State of this <code>MenuItem</code>.<br>
     * The state is displayed only if the <i>type</i> of this <code> MenuItem <code>
     * is "checkbox" or "radiobutton"
     *
     * @param activ a state as <code>int</code>. It 1, the state is selected, else it's 0.
     */
    public void setActive(int activ) {
        // Only 1 means active; every other value, including 2 or -1, means inactive.
        active = false;
        if (activ == 1) active = true;
        isModified = true;
    }

    /**
     * Get active.
     */

    /**
     * Get the State of this <code>MenuItem</code>.<br>
     * The state is displayed only if the <i>type</i> of this <code>MenuItem</code>
     * is "checkbox" or "radiobutton".<br>
     */
    public int getActive() {
        // The boolean is mapped back to 1 or 0 to match the setter.
        int act = 0;
        if (active) act = 1;
        return act;
    }

    /**
     * Get activebtn.
     */

    /**
     * Get the path of the ancestor Menu control of the last activated radiobutton
     * menuItem out of this one's siblings.<br>
     * If this menuItem isn't one of a radiobutton type, it returns an empty String.
     *
     * @return the path of the actual active radiobutton menuItem out of this menu's siblings.
     */
    public String getActivebtn() {
        // Only radio peers answer. An inactive item asks its parent menu for the active one.
        if (peer instanceof JRadioButtonMenuItem) {
            if (active) {
                return getPath();
            } else {
                return ((EMenu)getParent()).getActiveBtn();
            }
        }
        return "";
    }

    /**
     * Set icon.
     */

    /**
     * Set the String which represent the location of the icon that
     * should be used for this <code>MenuItem</code>.<br>
     *
     * @param iconname A <code>String</code>, that contains the icon name, or icon URL.
     */
    public void setIcon(String iconname) {
        // Null or empty input keeps the current icon.
        if (iconname == null || iconname.equals("")) {
            return;
        }

        icon = iconname;
        try {
            // A failed load resets icon to "" but leaves the previous imageIcon in place. Tracing
            // happens here without checking pkg.trace.
            imageIcon = loadIcon(icon);
        } catch (Exception e) {
            pkg.getTracer().write(this, "setIcon", e.toString());
            icon = "";
            return;
        }
        // A null image leaves icon set but does not mark the item modified.
        if (imageIcon == null) return;
        isModified=true;
    }

    /**
     * Get Icon.<br>
     *
     * @return the icon location/name, as a <code>String</code>
     */
    public String getIcon() {
        return icon;
    }

    // API private---

    protected ImageIcon loadIcon(String iconname) throws MalformedURLException  {
        URL iconLoadURL = null;
        // The name is expanded against the base URL first; a malformed result throws
        // MalformedURLException to setIcon.
        iconLoadURL = new URL(expandBaseUrl(iconname));
        return PerformUtilities.createImageIcon(iconLoadURL);
    }

    /**
     * Set textpos.
     */

    /**
     * Set the relative positioning of text to the icon for this <code>MenuItem</code>
     * icon is set, else centered.
     * <br> Value can be :<br>
     * - "center" <br>
     * - "left" <br>
     * - "right" <br>
     * - "top" <br>
     * - "bottom" <br>
     *
     * @param pos A <code>String</code>, that defines the position.
     */
    public void setTextpos(String pos) {
        // Values that are not valid positions are silently ignored, and the previous textpos is
        // kept.
        if (ControlConstants.isPosition(pos) == true) {
            textpos = pos;
            isModified = true;
        }
    }

    /**
     * Get textpos.
     */

    /**
     * Get the relative positioning, text <code>MenuItem</code> icon.
     * <br> Value can be :<br>
     * - "center" <br>
     * - "left" <br>
     * - "right" <br>
     * - "top" <br>
     * - "bottom" <br>
     *
     * @return A <code>String</code>, that defines the position.
     */
     public String getTextpos() {
        return textpos;
    }

    /**
     * Clone this object.
     */
    public Object clone() {
        EMenuItem clone = new EMenuItem();
        cloneAttributes(clone);
        return clone;
    }

    protected void cloneAttributes(EMenuItem clone) {
        super.cloneAttributes(clone);
        // The original '&' title is passed back in so the clone derives the same mnemonic.
        clone.setTitle(getTitle());
        clone.setAccelerator(getAccelerator());
        // The type is set on the clone's plain peer, so the peer swap happens at the clone's first
        // eloq2swing.
        clone.setType(getType());
        clone.setActive(getActive());
        // An empty icon is a no-op in setIcon, so the clone keeps no icon.
        clone.setIcon(getIcon());
        clone.setTextpos(getTextpos());
        clone.setPmclasses(getPmclasses());
    }


    // ----------------------- Instance constructors and destructor

    /**
     * Constructor just for internal use.
     */
    public EMenuItem() {
        // Every item starts as a plain JMenuItem with an action listener; other types are swapped
        // in by eloq2swing.
        JMenuItem menuItem = new EJMenuItem();
        menuItem.addActionListener(this);
        peer = menuItem;
        // The peer must exist before the font is derived from it.
        setFont(PerformUtilities.getControlInitFont(peer, null));
    }

    /**
     * This relies on the isDisposed guard in dispose, so a second call does nothing.
     */
    protected void finalize() throws Throwable {
        dispose();
    }

    // API private -----------------------------

    public void dispose() throws Throwable { 
        // This runs only once; repeated calls, including the one from finalize, are no-ops.
        if (!isDisposed) {
            ((JMenuItem)peer).removeActionListener(this);
            // The action listener is removed before super.dispose so the peer stops calling back
            // into this item; fields are cleared only afterwards.
            super.dispose();
            title = null;
            type = null;
            accelerator = null;
            keyStroke = null;
            icon = null;
            imageIcon = null;
            textpos = null;
            if (popupClasses != null) {
               popupClasses.clear();
               popupClasses = null;
            }
        }
    } 


    // ------------------------------
    /***************************************************************************
     * Attributes
     **************************************************************************/
    /***************************************************************************
     * Constants and variables
     **************************************************************************/

    /**
     * Title of the <code>MenuItem</code>.
     */
    protected String title = "";

    /**
     * Title of the <code>MenuItem</code> defined from user, and
     * including its accelerator character ('&')
     */
    protected String orgTitle = "";

    /**
     * A key for a unique shortcut key for this Menu set by the user
     * This key must be contained in the 'name' of this menu
     */
    protected int mnemonicKey = -1;

    /**
     * Type of the <code>MenuItem</code>.
     */
    protected String type = ITEM_TYPE;

    /**
     * Accelerator of the <code>MenuItem</code>.
     */
    protected String accelerator = "";

    /**
     * KeyStroke accelerator of the <code>menuItem</code> as a KeyStroke
     */
    protected KeyStroke keyStroke = null;

    /**
     * State of the <code>MenuItem</code> if it's a <code>CheckboxMenuItem</code>
     */
    protected boolean active = false;

    /**
     * Location of the icon of the <code>MenuItem</code>.
     */
    protected String icon = "";

    /**
     * The image displayed in the <code>MenuItem</code>.
     */
    protected ImageIcon imageIcon = null;

    /**
     * Position of the text relative to the icon in the <code>MenuItem</code>.
     */
    protected String textpos = "";

    // API private -----------------------------------

    protected void resizeFont(int newPtSize, boolean isSizeD2opt) {
        // menu items keep their font size
    }

    /**
     * Menu items have no children, so there is nothing to resize.
     */
    protected void resizeNewChildrenFont(int newPtSize) {
        // menu item doesn't contain children, so no need to resize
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
        // A null argument throws. A blank string clears the list. Otherwise names are lowercased
        // and trimmed, for example "A ,b" becomes [a, b].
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
        // The names are joined with "," and no spaces, so the result need not match the input
        // string as it was set.
        if (popupClasses != null) {
            return PString.join(popupClasses, ",");
        }
        return "";
    }

    /**
     * For internal use. <br>
     */
    public Vector getPopupClasses() {
        // This returns the live vector or null, not a copy.
        return popupClasses;
    }

}
