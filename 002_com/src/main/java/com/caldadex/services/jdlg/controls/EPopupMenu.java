package com.caldadex.services.jdlg.controls;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.protocols.Dialog.DialogException;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Wrapper class for popup menu's in Dialog.
 */
public class EPopupMenu extends AbstractControlContainer implements Runnable, PopupMenuListener, ActionListener
{
    /**
     * Runs {@link #run()} synchronously on the event dispatch thread
     * when called from another thread.
     */
    public void eloq2swing()
    {
        // On the event dispatch thread nothing runs here: that call is the owning dialog's draw
        // (EDialog.run), which must not open the menu. From another thread, the caller blocks
        // until run() finishes, and any exception, including the Error thrown by run(), is
        // swallowed.
        if (!SwingUtilities.isEventDispatchThread())
        {
            try
            {
                SwingUtilities.invokeAndWait(this);
            }
            catch (Exception e)
            {
            }
        }
    }

	/**
     * Invoked by the timer and by Swing actions; does nothing.
     * 
     * @param event the action event
     */
    public void actionPerformed(ActionEvent event)
    {
    }

    /**
     * Handler for canceled popup menu events; does nothing.
     * 
     * @param event the received cancel event
     */
    public void popupMenuCanceled(PopupMenuEvent event)
    {
    }

    /**
     * Starts the timer waiting for a menu action.
     * 
     * @param event the received event
     */
    public void popupMenuWillBecomeInvisible(PopupMenuEvent event)
    {
        // The timer has a 100 ms delay and fires actionPerformed, which does nothing here.
        waitForMenuAction.start();
    }

    /**
     * Handler for popup menu becoming visible; does nothing.
     * 
     * @param event the received event
     */
    public void popupMenuWillBecomeVisible(PopupMenuEvent event)
    {
    }

    /**
     * Attaches the popup menu to the control named by
     * <varibale>attachTo</varibale> (or to the parent control),
     * positions it at the invoker and shows it.
     */
    public void run()
    {
        List tokens = null;
        AbstractControl master = null;

        // The one-shot flag is cleared each time the menu is shown, so one rule activation can be
        // forwarded per showing.
        ignoreFollowingAction = false;
        // An empty attachTo means the popup attaches to the parent control. Otherwise the path is
        // resolved through the controls manager, which must already be set.
        if (!attachTo.equals(""))
        {
            tokens = controlsManager.getTokenList(attachTo);
            master = controlsManager.getControlByPath(tokens, tokens.size());
        }
        else
        {
            master = getParent();
        }

        EJPopupMenu ep = (EJPopupMenu) peer;
        Component mp = master != null ? master.getPeer() : null;
        ((EDialog) parent).allowEvents(true);
        if ((master != null) && (mp != null))
        {
            ep.setInvoker(mp);

            // getLocationOnScreen requires the invoker to be showing on screen, or it throws
            // IllegalComponentStateException.
            Point absolutePos = ep.getInvoker().getLocationOnScreen();
            ep.setLocation(absolutePos.x, absolutePos.y);

            // An empty title falls back to the fixed label "Caldadex".
            if (title.equals(""))
            {
                ep.setLabel("Caldadex");
            }
            else
            {
                ep.setLabel(title);
            }
            super.eloq2swing();
            // Syncing the toolkit flushes pending drawing so the menu appears at once.
            peer.getToolkit().sync();
        }
        else
            throw new Error("Could not open PopupMenu");
    }

    /**
     * Overriding add() to accept EMenuItem children only.
     * 
     * @param o the control to add
     * @return <varibale>true</varibale> if the control has
     *         been added, <varibale>false</varibale> if not.
     */
    public boolean add(Object o)
    {
        // Non-EMenuItem objects are rejected and not added. Accepted items are added both to the
        // Swing menu and to children.
        if (!(o instanceof EMenuItem))
        {
            return false;
        }

        EMenuItem ei = (EMenuItem) o;
        java.awt.Component comp = ei.getPeer();
        JPopupMenu ep = (JPopupMenu) peer;

        ep.add(comp);
        return children.add(o);
    }

    /**
     * Passes the path fragment behind this popup menu to the
     * ControlsManager to continue the operation; only the first
     * activation after the menu was shown is forwarded.
     * 
     * @param pathFragment the path "behind" the EPopupMenu
     * @param ruleId the rule ID
     */
    protected void propagateRuleActivation(String pathFragment, int ruleId)
    {
        // Both branches set the flag before forwarding, so later activations are dropped until
        // run() clears it. A non-empty fragment is joined to PathFragment with a dot, for example
        // "menu" and "item1" give "menu.item1".
        if (pathFragment.equals(""))
        {
            if (!ignoreFollowingAction)
            {
                ignoreFollowingAction = true;
                controlsManager.continueDoOperation(getId(), ruleId, false);
            }
        }
        else
        {
            if (!ignoreFollowingAction)
            {
                ignoreFollowingAction = true;
                controlsManager.continueDoOperation(new StringBuffer().append(getId()).append(".").append(pathFragment).toString(), ruleId, false);
            }
        }
    }

    /**
     * Get the universal stem of the class
     * name for this model.
     * 
     * @return CLASS_ATTR_NAME
     */
    public String getClassName()
    {
        return CLASS_ATTR_NAME;
    }

    /**
     * Set the attachTo property.
     * 
     * @param attachTo the component to attach popup menu to
     */
    public void setAttachto(String attachTo)
    {
        this.attachTo = attachTo;
    }

    /**
     * Get the attachTo property.
     * 
     * @return the pathstring
     */
    public String getAttachto()
    {
        return attachTo;
    }

    /**
     * Set the title property.
     * 
     * @param title the title propertyt to set
     */
    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * Get the title property.
     * 
     * @return the title property
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * Set the controls manager property.
     * The controls manager resolves the path <varibale>attachTo</varibale>
     * and continues operations triggered by the menu.
     * 
     * @param cm the controlsmanager object
     */
    public void setControlsManager(ControlsManager cm)
    {
        controlsManager = cm;
    }

    // *******************************************************************
    // API for childs
    // *******************************************************************
    /**
     * Implement clone().
     * 
     * @param objToClone the prototoyp to clone from
     */
    public void clone(Object objToClone)
    {
        ((EPopupMenu) objToClone).cloneAttributes(this);
    }

    /**
     * Clone property attributes not handled by the API.
     * This clones all EABstractControlContainer attributes.
     * 
     * @param objToClone the prototoyp to clone from
     * @param createChildren does the clone produce new
     *            EAbstractControl children?
     */
    protected void cloneAttribute(EPopupMenu objToClone, boolean createChildren)
    {
        objToClone.cloneAttributes(this);
    }

    /**
     * Procedure Setter for property attributes
     * in respect to the interface SettingsAPI.
     * 
     * @param attributeName the name of the attribute to
     *            visualize
     * @param message the message to process
     * @return 0 on success, 1 on an unknown attribute ID
     * @throws DialogException whenever such one happens
     * @see SetMessage
     */
    public int setAttributeValue(String attributeName, SetMessage message) throws DialogException
    {
        // Only the names in attributeList are handled here. Every other name goes to the
        // superclass.
        if (attributeList.containsKey(attributeName))
        {
            int attrID = ((Integer) attributeList.get(attributeName)).intValue();
            switch (attrID)
            {
            case TITLE_ATTR_ID:
                setTitle(message.getValueString());
                break;
            case ATTACHTO_ATTR_ID:
                setAttachto(message.getValueString());
                break;
            default:
                return 1;
            }
            return 0;
        }
        else
        {
            return super.setter(message, attributeName, controlsManager);
        }
    }

    /**
     * Procedure Getter for property attributes
     * in respect to the interface SettingsAPI.
     * 
     * @param attributeName the name of the attribute to
     *            visualize
     * @param response the message to fill
     * @return 0 on success, 1 on an unknown attribute ID
     * @see GetResponseMessage
     */
    public int getAttributeValue(String attributeName, GetResponseMessage response)
    {
        if (attributeList.containsKey(attributeName))
        {
            int attrID = ((Integer) attributeList.get(attributeName)).intValue();
            switch (attrID)
            {
            case TITLE_ATTR_ID:
                response.setValueString(getTitle());
                break;
            case ATTACHTO_ATTR_ID:
                response.setValueString(getAttachto());
                break;
            default:
                return 1;
            }
            return 0;
        }
        else
        {
            return super.getter(attributeName, response, controlsManager);
        }
    }
    // *******************************************************************
    // Class variables
    // constants for attributeList
    // *******************************************************************
    /**
     * Basic property list to identify attribute
     * names with a constant. 
     */
    static private HashMap attributeList = new HashMap();
    /**
     * Constant representing the title property
     * in the property list.
     */
    static private final int TITLE_ATTR_ID = 0;
    /**
     * Constant representing the attachTo property
     * in the property list.
     */
    static private final int ATTACHTO_ATTR_ID = 1;

    /**
     * Universal stem of the class name for this moidel.
     */
    public static final String CLASS_ATTR_NAME = "PopupMenu";
    /**
     * Name of the attachTo property at the API.
     */
    public static final String ATTACHTO_ATTR_NAME = "attachto";
    /**
     * Name of the title property at the API.
     */
    public static final String TITLE_ATTR_NAME = "title";

    // *******************************************************************
    // Constructor and support methods
    // *******************************************************************
    /**
     * Null argument constructor.
     */
    public EPopupMenu()
    {
        EJPopupMenu pm = new EJPopupMenu();
        pm.addPopupMenuListener(this);
        // The timer is created with a 100 ms delay and this object as its listener. It is started
        // each time the menu hides.
        waitForMenuAction = new Timer(100, this);
        waitForMenuAction.setRepeats(false);
        peer = pm;

        // The static map is filled by the first instance only, so later instances share the same
        // entries.
        if (attributeList.isEmpty())
        {
            attributeList.put(TITLE_ATTR_NAME, new Integer(TITLE_ATTR_ID));
            attributeList.put(ATTACHTO_ATTR_NAME, new Integer(ATTACHTO_ATTR_ID));
        }
    }

    /**
     * Removes the popup menu listener and disposes this object.
     */
    public void dispose()
    {
        // The isDisposed guard makes repeated calls, including the one from finalize, safe no-ops.
        if (!isDisposed)
        {
            ((EJPopupMenu) peer).removePopupMenuListener(this);
            waitForMenuAction.stop();
            super.dispose();
        }
    }

    /**
     * Finalize in case someone forgot to dispose().
     * 
     * @throws Throwable whenever such one happens
     */
    protected void finalize() throws Throwable
    {
        dispose();
    }

    // *******************************************************************
    // Attribute properties
    // *******************************************************************
    /**
     * Path of the control the popup menu will be attached to.
     */
    protected String attachTo = "";
    /**
     * Receives the title property.
     */
    protected String title = "";
    // *******************************************************************
    // Instance variables
    // *******************************************************************
    /**
     * ControlsManager used to resolve <varibale>attachTo</varibale>
     * and to continue operations.
     */
    protected ControlsManager controlsManager = null;
    /**
     * Timer object which fires to wait for a
     * menu action originating from a popup menu.
     * This is setup with a delay of 100 ms by the constructor.
     */
    private Timer waitForMenuAction = null;
    /**
     * Set once a rule activation has been forwarded;
     * reset each time the menu is shown.
     */
    private boolean ignoreFollowingAction = false;
}
