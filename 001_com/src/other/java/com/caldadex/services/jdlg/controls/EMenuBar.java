package com.caldadex.services.jdlg.controls;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;

/**
 * MenuBar
 * 
 * <code>Class EMenuBar</code> implements the interface for a
 * <code>JMenuBar</code>.
 */
public class EMenuBar extends AbstractControlContainer {

    /***************************************************************************
     * Constants and variables
     **************************************************************************/

    /**
     * name of the class as used in the <code>SetMessage</code> attribute
     * <code>class</code>
     */
    public static final String CLASS_ATTR_NAME = "menubar";

    /***************************************************************************
     * Instance methods
     **************************************************************************/

    /**
     * <p>
     * Set a property for this object by <code>name</code> and <code>value</code> 
     * if a property is known by this name.
     * </p><p>
     * This method implements the process of setting the
     * properties invoked by the ControlsManager when it processes
     * 'SetMessages.jdl.Set()'.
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
        // menubar has no other optional properties than the default ones.
        return super.setter(setMessage, value, theCManager);
    }

    /**
     * <p>
     * Get a property of this object indicated by its <code>name</code>.
     * </p><p>
     * This method implements the process of getting the
     * properties invoked by the ControlsManager when it processes
     * 'SetMessages.jdl.GetRequest()'.
     * </p>
     *
     * @param name The name of the property.
     * @param getResponseMessage The response Message as a containe for the value
     *        of the property <code>name</code>.
     * @param theCManager The manager, which hold this <code>Control</code>.
     * @return 0 if the property is got successfully, else 
     *         the code of the error which occurs.
     */
    public int getter(String name, GetResponseMessage getResponseMessage,
                      ControlsManager theCManager) {
        // menubar has no other optional properties than the default ones.
        return super.getter(name, getResponseMessage, theCManager);
    }

    /**
     * Clone this object. 
     */
    public Object clone() {
        // A new instance is built rather than using Object.clone, so it gets its own EJMenuBar
        // peer.
        EMenuBar menuBar = new EMenuBar();
        cloneAttributes(menuBar);
        return menuBar;
    }

    /**
     * A menu bar has no attributes of its own; this only keeps the typed cloneAttributes chain
     * consistent.
     */
    protected void cloneAttributes(EMenuBar clone) {
        super.cloneAttributes(clone);
    }

    // API private --------------------------

    /**
     * Get the class that specifies the type of this control.
     *
     * @return The value of the 'class' property
     */
    public String getClassName() {
        // "menubar" is the value that SetMessage's class attribute uses to identify this control.
        return CLASS_ATTR_NAME;
    }

    // ----------------------- Instance constructors and destructor

    /**
     * Constructor just for internal use.
     */
    public EMenuBar() {
        // The peer is set here; unlike EMenu, no initial font is applied to the bar.
        peer = new EJMenuBar();
    }

    /**
     * The release work is left to dispose, which the superclass is expected to guard.
     */
    protected void finalize() throws Throwable {
        dispose();
    }

    // API private --------------------------

    public void dispose()  throws Throwable { 
        // There is no state of its own to release, so everything is left to the superclass.
        super.dispose();
    }

}
