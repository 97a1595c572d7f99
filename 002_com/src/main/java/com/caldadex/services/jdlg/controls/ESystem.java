/*
 * Implements the "System" object of the dialog protocol: one shared ESystem answers GET and SET
 * requests for attributes such as clipboard, atoms, edit mode, snap margins and facts about the
 * screen and JVM. Each attribute name is mapped to an id through the static attributeList, and
 * setAttributeValue and getAttributeValue switch on that id, handing unknown names to the
 * superclass. Many settings load lazily: a Set flag records whether a request supplied a value,
 * and until then the first read copies the default from StartUp. Further public methods serve file
 * choosers, clipboard copy and paste from controls, the HTML browser, a cache of dialog sizes and
 * adapter lookup, and dispose(boolean) releases their state once. The nested TypeAheadManager
 * replaces the system event queue when the class loads, buffers keystrokes for grid dialogs and
 * popup windows while input is not allowed, and runs a watchdog that interrupts a stalled event
 * dispatch thread.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.services.Application.StartUp;
import com.caldadex.services.protocols.dlg.Dlg;
import com.caldadex.services.sessions.Session;
import com.caldadex.services.tools.Debug;
import com.caldadex.services.tools.SafeRunnable;
import com.caldadex.services.web.BrowserAccessor;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.InvocationEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.nonvisuals.GetSet_ESystem;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;
import com.caldadex.services.tools.pkg;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

import perform.PFileUtils;
import perform.PImageUtils;
import perform.POptionPane;
import perform.PPopupUnits;
import perform.PString;
import perform.PTextUtils;
import perform.PerformUtilities;
import perform.html.PHTMLBrowser;
import perform.tools.SemaphoreClass;

public final class ESystem extends PSystemApplication
{
    /**
	 * Get object type string ("System")
	 */
    public String getClassName()
    {
        return CLASS_ATTR_NAME;
    }
    
    
    /**
     * Set system clipboard contents from a string value
     */
    public void setClipboard(String value)
    {
        StringSelection ss = new StringSelection(value);

        // A null owner means this object is not told when another application later replaces the
        // clipboard contents.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, null);
    }
    
    
    /**
     * Get system clipboard contents as string value
     */
    public String getClipboard()
    {
        // Starts as the empty string, so a clipboard without text, or any failure while reading
        // it, yields "" rather than null.
        String data = "";

        Transferable tr = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);

        try
        {
            // Only string content is taken; images or file lists on the clipboard leave data
            // empty, and exceptions such as an unavailable clipboard are swallowed by the catch
            // below.
            if (tr != null && tr.isDataFlavorSupported(DataFlavor.stringFlavor))
                data = (String) tr.getTransferData(DataFlavor.stringFlavor);
        }
        catch (Throwable x)
        {
        }

        return data;
    }
    
    
    
    private static final String ATOM_ATTR_NAME = "atom";
    private static final String ATOMS_ATTR_NAME = "atoms";
    /**
     * Maps atom names to UnifiedData values. It is created on the first store, preloaded by the
     * constructor from configuration, and set back to null when the last string atom is removed;
     * every access outside the constructor locks this object.
     */
    private java.util.HashMap atomMap = null;

    
    /**
     * Set atom contents from a string value
     */
    private void setAtom(String name, String value)
    {
        synchronized (this)
        {
            // An empty string deletes the atom instead of storing it, so SET atom with "" removes
            // the name from the list that getAtoms returns. For example, after a="x" and then
            // a="", the map is empty and is released.
            if (value.length() != 0)
            {
                if (atomMap == null)
                    atomMap = new java.util.HashMap();
                    
                atomMap.put(name, new com.caldadex.api.UnifiedData(value));
            }
            else if (atomMap != null)
            {
                atomMap.remove(name);

                if (atomMap.isEmpty())
                    atomMap = null;
            }
        }
    }
    

    /**
     * Set atom contents from an integral value
     */
    private void setAtom(String name, int value)
    {
        synchronized (this)
        {
            // Unlike the string overload, an integer is always stored, zero included, so a numeric
            // atom can only be removed by setting it to an empty string.
            if (atomMap == null)
                atomMap = new java.util.HashMap();
                
            atomMap.put(name, new com.caldadex.api.UnifiedData(value));
        }
    }
        
    
    /**
     * Get atom value
     */
    private com.caldadex.api.UnifiedData getAtom(String name)
    {
        com.caldadex.api.UnifiedData data = null;
        
        synchronized (this)
        {
            // A missing atom reads as an empty-string UnifiedData and never as null, so
            // getAttributeValue can call isStringData on the result without a check.
            Object value = atomMap != null ? atomMap.get(name) : null;
            
            if (value != null)
                data = (com.caldadex.api.UnifiedData)value;
            else
                data = new com.caldadex.api.UnifiedData("");
        }
        
        return data;
    }
    
    
    /**
     * Get atom names as list in a single string, separated with LFs
     */
    private String getAtoms()
    {
        StringBuilder atoms = new StringBuilder();
        
        synchronized (this)
        {
            Set keys = atomMap != null ? atomMap.keySet() : null;
            
            if (keys != null && keys.size() != 0)
            {
                // The names are copied and sorted, so the order does not depend on hash order. For
                // atoms b and a the result is "a\nb", with no trailing line feed, and "" when
                // there are no atoms.
                List list = new ArrayList(keys);
                
                Collections.sort(list);
                
                for (ListIterator it = list.listIterator(); it.hasNext();)
                {
                    if (atoms.length() != 0)
                        atoms.append("\n");
                        
                    atoms.append((String)it.next());
                }
            }
        }
        
        return atoms.toString();
    }
    
    
    
    /**
     * Lowercasing flags for returned object ids and class names. returnLcaseSet stays false until
     * the first SET or read; at that point the StartUp default is loaded once.
     */
    private boolean returnLcase_ID    = false;
    private boolean returnLcase_CLASS = false;
    private boolean returnLcaseSet    = false;
    
    private static final String RETURN_LCASE_ATTR_NAME = "returnlcase";
    

    
    /**
     * Set returnlcase flags. 
     * They are used automatically for all object ID and class return-values.
     * 
     * @param value LSB=ID, LSB+1=CLASS.
     */
    private void setReturnLcase(int value)
    {
        // Bit 0 selects ids and bit 1 selects classes; other bits are ignored. Value 3 lowercases
        // both, while value 2 lowercases only class names, so "Button" is returned as "button".
        returnLcase_ID      = (value & 1) != 0;
        returnLcase_CLASS   = (value & 2) != 0;
        returnLcaseSet      = true;
    }
    
    
    /**
     * Get returnlcase flags. 
     * @return LSB=ID, LSB+1=CLASS.
     */
    public int getReturnLcase()
    {
        if (!returnLcaseSet)
            setReturnLcase(StartUp.getReturnLcase());
            
        // Rebuilds the two flags into the same bit layout that setReturnLcase accepts, so a GET
        // returns what a SET stored; 1 with only the id flag set gives 1.
        return (returnLcase_ID ? 1 : 0) | (returnLcase_CLASS ? 2 : 0);
    }
    
    
    /**
     * Transform the given objectID according to the returnlcase-flags.
     * 
     * @param id ObjectID to transform.
     */
    public String return_ID(String id)
    {
        if (!returnLcaseSet)
            setReturnLcase(StartUp.getReturnLcase());
            
        // A null id passes through unchanged, whatever the flag says.
        return id != null && returnLcase_ID ? id.toLowerCase() : id;
    }
    
    
    /**
     * Transform the given class according to the returnlcase-flags.
     * 
     * @param clazz Class to transform.
     */
    public String return_CLASS(String clazz)
    {
        if (!returnLcaseSet)
            setReturnLcase(StartUp.getReturnLcase());
            
        return clazz != null && returnLcase_CLASS ? clazz.toLowerCase() : clazz;
    }
    
    
    public String getDriver()
    {
        return "JDLG";
    }
    
    
    public String getVersion()
    {
        return "Caldadex JDLG";
    }
    
    
    public String getJdlgversion()
    {
        return "2.0.19";
    }
    
    
    // helper to get current session
    private Dlg getSession()
    {
        // Requests processed on a Dlg thread find their session here. Any other thread gets null,
        // and callers then fall back to the static values.
        Thread thr = Thread.currentThread();
        
        return thr instanceof Dlg ? (Dlg)thr : null;
    }
    
    
    /**
     * Get IP address of local host system.
     * @return IP address string.
     */
    public String getIPAddress()
    {
        Dlg session = getSession();
        
        // With a session, the address comes from its connection. Otherwise the static ipaddress
        // filled by setIPAddress is used, and "unknown" if that was never set; getDnsname below
        // follows the same order.
        return session != null ? session.getLocalHostAddress() : ipaddress.length() > 0 ? ipaddress : "unknown";
    }
    
	
    public String getDnsname()
    {
        Dlg session = getSession();
        
        return session != null ? session.getLocalHostName() : dnsname.length() > 0 ? dnsname : "unknown";
    }
    
    
    /**
     * Static, so the value is shared by every ESystem instance. The _set flag tells an explicit
     * SET, even one of "", apart from the state where nothing has been loaded yet.
     */
    private static String helpBaseURL = "";
    private static boolean helpBaseURL_set = false;
    
    
    /**
     * Set the base URL for help files.
     * @param s The new helpBaseURL.
     */
    public void setHelpBaseURL(String s)
    {
        helpBaseURL = s;
        helpBaseURL_set = true;
    }
        
    
    /**
     * Get the base URL for help files.
     * @return helpBaseURL.
     */
    public String getHelpBaseURL()
    {
        if (!helpBaseURL_set)
        {
            // The flag is raised before StartUp is read, so the default is fetched only once and
            // never overwrites a later SET.
            helpBaseURL_set = true;
            helpBaseURL     = StartUp.getHelpBaseURL();
        }

        return helpBaseURL;
    }
    
    
    private static String baseURL = "";
    private static boolean baseURL_set = false;
    
	
    /**
     * Set the base URL
     * @param s The new baseURL
     */
    public void setBaseURL(String s)
    {
        baseURL = s;
        baseURL_set = true;
    }
        

    /**
     * Get the base URL 
     */
    public String getBaseURL()
    {
        if (!baseURL_set)
		{
			baseURL_set = true;
			baseURL     = StartUp.getBaseURL();
		}

        // A null from StartUp is reported as "", so callers such as setHtmlbrowser can prepend the
        // value without a check.
        return baseURL != null ? baseURL : "";
    }
	
	
	public int getScreenresolution()
	{
        return Toolkit.getDefaultToolkit().getScreenResolution();
	}
    
    
    public int getScreenwidth()
    {
        // The toolkit reports the size of the primary screen only; whether other monitors are
        // present is answered by getMultiscreen.
        return (int)Toolkit.getDefaultToolkit().getScreenSize().width;
    }
    
    
    public int getScreenheight()
    {
        return (int)Toolkit.getDefaultToolkit().getScreenSize().height;
    }
    
    
    public String getOsname()
    {
        return getSystemProperty("os.name");
    }
    
    
    public String getOsversion()
    {
        return getSystemProperty("os.version");
    }
    
    
    public String getOsarch()
    {
        return getSystemProperty("os.arch");
    }
    
    
    public String getUsername()
    {
        return getSystemProperty("user.name");
    }
    
    
    public String getUserdir()
    {
        // Answers the user's home directory property, not the process working directory.
        return getSystemProperty("user.home");
    }
	
    	
    public String getJavaversion()
    {
        return getSystemProperty("java.version");
    }
	
    	
    public String getJavavendor()
    {
        return getSystemProperty("java.vendor");
    }
	
    	
    public String getJavahome()
    {
        return getSystemProperty("java.home");
    }
    
    
    /**
     * Set popup-box wider flag.
     */
    private void setPopupboxwider(int value)
    {
        // Static flag shared by all instances and read through the static getter; within this
        // class the SET path is its only writer. popupboxinversvideo below works the same way.
        popupboxwider = (value != 0);
    }
    
    
    /**
     * Get popup-box wider flag.
     */
    public static int getPopupboxwider()
    {
        return popupboxwider ? 1 : 0;
    }
    
    
    protected static boolean popupboxwider = false;
    
    
    /**
     * Set popup-box inverse video flag.
     */
    private void setPopupboxinversvideo(int value)
    {
        popupboxinversvideo = (value != 0);
    }
    

    /**
     * Get popup-box inverse video flag.
     */
    public static int getPopupboxinversvideo()
    {
        return popupboxinversvideo ? 1 : 0;
    }

    
    protected static boolean popupboxinversvideo = false;
   
    
    protected static boolean always_on_top = false;
    
    
    // helper to read system properties; returns empty string if the property is missing or cannot be read
    private String getSystemProperty(String name)
    {
        try
        {
            // Catching Throwable covers a SecurityException from a restrictive security manager,
            // so such a property reads as "" just like a missing one.
            String ret = System.getProperty(name);
            
            return ret == null ? "" : ret;
        }
        catch (Throwable x)
        {
            return "";
        }
    }
    
		
    /**
     * Created in the constructor and set to null by dispose(boolean); executeBrowserRequest
     * dereferences it on a background thread.
     */
    protected BrowserAccessor browserAccessor = null;
	
	
    /**
     * Starts a runnable which will call the configured default web browser
     */
    public void executeBrowserRequest(final String URL)
	{
		// Each request gets its own thread, so launching the browser does not hold up the caller;
		// the URL field is cleared once showURL returns.
		class WebExec implements Runnable
		{
			public WebExec(String URL)
			{
				this.URL = URL;
			}
	
			public void run()
			{
				browserAccessor.showURL(URL);
				URL = null;
			}
			
			
			String URL = null;
		}
		
		(new Thread(new WebExec(URL))).start();
	}


    /**
     * Trigger the Java beep signal.
     */
    private void setBeep()
	{
        Toolkit.getDefaultToolkit().beep();
	}
	
	
    // play a sound file
	private int setSound(String soundSource)
	{
        // The source is expanded to a URL by createExpandedURL. A null URL or any exception, such
        // as a malformed path, yields 11, and a started playback yields 0. play() starts the clip
        // and returns without waiting for it to finish.
        try
        {
        
            // create the media URL
        
            URL url = createExpandedURL(soundSource);

            if (url == null)
                return 11;
                    
            // play the clip
            
            AudioClip ac = Applet.newAudioClip(url);
            
            ac.play();
            
            return 0;
            
        }
        catch (Exception x)
        {
            return 11;
        }
	}
	
	
	private String getLookAndFeel()
	{
	    return javax.swing.UIManager.getLookAndFeel().getName();
	}
	
	
	public String getPrintCommand()
	{
	    return StartUp.getPrintCommand();
	}


	public String getDefaultPrinter()
	{
		return StartUp.getDefaultPrinter();
	}


	private String getPrintersCommand()
	{
		return StartUp.getPrintersCommand();
	}


	private String getPrintersFilter()
	{
		return StartUp.getPrintersFilter();
	}


    /**
     * Enable/disable the audible indicator signaling that the user interface is busy.
     */
	private void setNotifyBusy(int value)
	{
	    // Any non-zero value becomes 1. The initial -1 means "not set": while it holds,
	    // getNotifyBusy asks StartUp on every read instead of caching the answer.
	    notifyBusy = value != 0 ? 1 : 0;
	}
	
	
	private int notifyBusy = -1;


    /**
     * Retrieve current notify-busy-state.
     */
	private int getNotifyBusy()
	{
	    return notifyBusy >= 0 ? notifyBusy : StartUp.getNotifyBusy() ? 1 : 0;
	}
	
	
	/**
	 * Signal user that interface is busy.
	 */
	public void notifyBusy()
	{
	    // Called by the type-ahead queue when it discards keystrokes or blocks input, so that beep
	    // only sounds while busy notification is enabled.
	    if (getNotifyBusy() > 0)
	        Toolkit.getDefaultToolkit().beep();
	}
	
	
    /**
     *  Determine if the interface is running on multiple screens or a single one.
     */
    private int getMultiscreen()
    {
        // Returns 1 as soon as one raster screen has a default configuration whose bounds do not
        // start at the origin, for example a second monitor placed at x=1920. A single screen, or
        // screens that all start at 0,0, gives 0, and printers and image buffers are skipped by
        // the type test.
        GraphicsDevice[] sc = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
    
        for (int s=0 ; s<sc.length ; ++s)
        {
            GraphicsDevice gd = sc[s];
            
            if (gd.getType() == GraphicsDevice.TYPE_RASTER_SCREEN)
            {
                GraphicsConfiguration gc = gd.getDefaultConfiguration();
                
                if (gc != null)
                {
                    Rectangle r = gc.getBounds();
                    
                    if (r.x != 0 || r.y != 0)
                        return 1;
                }
            }
        }
        
        return 0;
    }

    
    /**
     * Bring top-level dialog window to front.
     */
	public boolean restoreTopMostWindow()
	{
		// Not implemented
		return false;
	}
	
	
	/**
	 * editmode holds one of the four EDITMODE constants and editmode_ovr the current
	 * insert/overwrite toggle. editmode_initialized records whether the StartUp mode has been
	 * applied; until isOverwrite first runs, the mode is the insert-only default.
	 */
	private int editmode = EDITMODE_ALWAYS_INS;
	private boolean editmode_ovr = false;
	private boolean editmode_initialized = false;
	
	//
	// Edit mode strings
	//
	
	private static final String EDITMODE_ALWAYS_INS_DESC    = "insert-only";
    private static final String EDITMODE_ALWAYS_OVR_DESC    = "overwrite-only";
    private static final String EDITMODE_STARTWITH_INS_DESC = "insert";
    private static final String EDITMODE_STARTWITH_OVR_DESC = "overwrite";
    
    //
    // Edit modes
    //
    
    private static final int EDITMODE_ALWAYS_INS    = 0;
    private static final int EDITMODE_ALWAYS_OVR    = 1;
    private static final int EDITMODE_STARTWITH_INS = 2;
    private static final int EDITMODE_STARTWITH_OVR = 3;
    
    
    private void initializeEditMode()
    {
        // The configured mode is applied while the initialized flag is still false, so a
        // start-with mode also sets the initial toggle; the flag is raised only after that.
        setEditMode(StartUp.getEditMode());
        editmode_initialized = true;
    }
    
    
    // Set the edit mode
    private int setEditMode(String value)
    {
        // Names match without regard to case. The always modes force the toggle. The start-with
        // modes set it only before initialization, so a later SET to "overwrite" changes the mode
        // but keeps the user's current toggle. Any other string returns 11 and keeps the previous
        // mode.
        if (value.equalsIgnoreCase(EDITMODE_ALWAYS_INS_DESC))
        {
            editmode = EDITMODE_ALWAYS_INS;
            editmode_ovr = false;
        }
        else if (value.equalsIgnoreCase(EDITMODE_ALWAYS_OVR_DESC))
        {
            editmode = EDITMODE_ALWAYS_OVR;
            editmode_ovr = true;
        }
        else if (value.equalsIgnoreCase(EDITMODE_STARTWITH_INS_DESC))
        {
            editmode = EDITMODE_STARTWITH_INS;
            
            if (!editmode_initialized)
                editmode_ovr = false;
        }
        else if (value.equalsIgnoreCase(EDITMODE_STARTWITH_OVR_DESC))
        {
            editmode = EDITMODE_STARTWITH_OVR;
            
            if (!editmode_initialized)
                editmode_ovr = true;
        }
        else
            return 11;
        
        return 0;
    }
    
    
    // Retrieve the edit mode
    private String getEditMode()
    {
        String mode = "";
        
        // Each stored value is one of the four constants, because setEditMode assigns nothing
        // else; the "" start only shows for a value outside them.
        switch (editmode)
        {
            case EDITMODE_ALWAYS_INS:
                mode = EDITMODE_ALWAYS_INS_DESC;
                break;
                
            case EDITMODE_ALWAYS_OVR:
                mode = EDITMODE_ALWAYS_OVR_DESC;
                break;
                
            case EDITMODE_STARTWITH_INS:
                mode = EDITMODE_STARTWITH_INS_DESC;
                break;
                
            case EDITMODE_STARTWITH_OVR:
                mode = EDITMODE_STARTWITH_OVR_DESC;
                break;
        }
        
        return mode;
    }
    
    
    /**
     * Set/clear the insert/overwrite-toggle.
     */
    public void setOverwrite(boolean value)
    {
        // Ignored in the two always modes; in the start-with modes the toggle follows the caller.
        if (canToggleOverwrite())
            editmode_ovr = value;
    }
    
    
    /**
     * Returns the current insert/overwrite-toggle.
     */
    public boolean isOverwrite()
    {
        // The first read triggers initialization from StartUp, so the toggle starts from its
        // configured value.
        if (!editmode_initialized)
            initializeEditMode();
    	
        return editmode_ovr;
    }

    
    private boolean canToggleOverwrite()
    {
        // Only the two start-with modes let the user switch between insert and overwrite.
        return editmode != EDITMODE_ALWAYS_INS && editmode != EDITMODE_ALWAYS_OVR;
    }
	
	
	private void setActivate(String objectID)
	{
		// Brings the dialog with the given object id to the front through the active dialog list.
		com.caldadex.services.Application.ActiveDialogList.setToFront(objectID,false);
	}
  
  /**
   * keepalive -1 means "not set" and defers to StartUp. typeAheadSet records whether a SET has
   * replaced the StartUp type-ahead default.
   */
  private int keepalive = -1;
  private boolean typeAheadEnabled = false;
  private boolean typeAheadSet = false;
	
	
    private void setKeepalive(int value)
	{
        // Negative values are clamped to 0, which also ends the fallback to StartUp because
        // getKeepalive tests for >= 0; for example, SET -5 reads back as 0.
        keepalive = value > 0 ? value : 0;
	}
	
	
    /** 
     * Get keepalive interval.
     */
    public int getKeepalive()
    {
        return keepalive >= 0 ? keepalive : StartUp.getKeepalive();
    }
    
    
    private void setTypeAhead(int value)
    {
        typeAheadEnabled = (value != 0);
        typeAheadSet = true;
        // Besides storing the flag, this switches the shared type-ahead queue; disabling it also
        // discards any keystrokes still buffered.
        typeAhead.enable(typeAheadEnabled);
    }
    
    
    private int getTypeAhead()
    {
        // Until a SET arrives, the StartUp default is read on every call instead of being cached.
        return (typeAheadSet ? typeAheadEnabled : StartUp.getTypeAheadEnabled()) ? 1 : 0;
    }
	
	
	private String clipboardContextMenu = null;
	
	
    /**
     * Set the current clipboard context menu.
     */
	public void setClipboardContextMenu(String menu)
	{
		clipboardContextMenu = menu;
	}
	
	
    /**
     * Get the current clipboard context menu
     */
	public String getClipboardContextMenu()
	{
		// null means "not set" and returns the StartUp value; any string given by SET, even "",
		// takes its place.
		return clipboardContextMenu != null ? clipboardContextMenu : StartUp.getClipboardContextMenu();
	}
	
	
    public static final String START_ATTR_NAME = "start";
    
    
	// helper for set START
	private int setStart(String value)
    {
        // The value is the key passed to Session.startByKey: true maps to 0 and false to 11.
        // setAttributeValue reaches this both with and without an index.
        boolean started = Session.startByKey(value, null);
        
        return started ? 0 : 11;
    }

	
    private static final String PLUGIN_ATTR_NAME = "plugin";
    
    
	// helper for get PLUGIN
	private int getPlugin(String value)
    {
        // Reports 1 if PluginControl has a plugin registered under the index value, otherwise 0.
        return PluginControl.hasPlugin(value) ? 1 : 0;
    }
	
	
	/**
	 * Each enable flag below follows one pattern: a value and a Set flag, a public getter that
	 * loads the StartUp default on its first read, and an Attr helper that turns the boolean into
	 * 0 or 1 for GET responses. A SET before the first read wins over StartUp.
	 */
	private boolean enableReference    = false;
	private boolean enableReferenceSet = false;
	
	
    private static final String ENABLE_REFERENCE_ATTR_NAME = "enablereference";
    
    
    /**
     * Set enablereference flag.
     */
	private void setEnableReference(int value)
	{
	    enableReference = value != 0;
	    enableReferenceSet = true;
	}
	
	
    /**
     * Get enablereference flag.
     */
    public boolean getEnableReference()
	{
	    if (!enableReferenceSet)
	    {
	        enableReference = StartUp.getEnableReference();
	        enableReferenceSet = true;
	    }
	    
	    return enableReference;
	}
	
	
	private int getEnableReferenceAttr()
	{
	    return getEnableReference() ? 1 : 0;
	}


	private boolean enableScaleFactor = false;
	private boolean enableScaleFactorSet = false;
    
    
    private static final String ENABLE_SCALEFACTOR_ATTR_NAME = "enablescalefactor";
    
    
    /**
     * Set enablescalefactor flag.
     */
	private void setEnableScaleFactor(int value)
	{
	    enableScaleFactor = value != 0;
	    enableScaleFactorSet = true;
	}
	
	
	/**
	 * Get enablescalefactor flag.
	 */
	public boolean getEnableScaleFactor()
	{
	    if (!enableScaleFactorSet)
	    {
	        enableScaleFactor = StartUp.getEnableScaleFactor();
	        enableScaleFactorSet = true;
	    }
	    
	    return enableScaleFactor;
	}


	private int getEnableScaleFactorAttr()
	{
	    return getEnableScaleFactor() ? 1 : 0;
	}
  
  
	private boolean enableMaximize    = false;
	private boolean enableMaximizeSet = false;
    
    
    private static final String ENABLE_MAXIMIZE_ATTR_NAME = "enablemaximize";
    
    
    /**
     * Set enablemaximize flag.
     */
	private void setEnableMaximize(int value)
	{
	    enableMaximize = value != 0;
	    enableMaximizeSet = true;
	}
	
	
	/**
	 * Get enablemaximize flag.
	 */
	public boolean getEnableMaximize()
	{
	    if (!enableMaximizeSet)
	    {
	        enableMaximize = StartUp.getEnableMaximize();
	        enableMaximizeSet = true;
	    }
	    
	    return enableMaximize;
	}
	
	
	private int getEnableMaximizeAttr()
	{
	    return getEnableMaximize() ? 1 : 0;
	} 


	private boolean enableSnap    = false;
	private boolean enableSnapSet = false;
    
    
    private static final String ENABLE_SNAP_ATTR_NAME = "enablesnap";
    
    
    /**
     * Set enablesnap flag.
     */
	private void setEnableSnap(int value)
	{
	    enableSnap = value != 0;
	    enableSnapSet = true;
	}
	
	
	/**
	 * Get enablesnap flag.
	 */
	public boolean getEnableSnap()
	{
	    if (!enableSnapSet)
	    {
	        enableSnap = StartUp.getEnableSnap();
	        enableSnapSet = true;
	    }
	    
	    return enableSnap;
	}
	
	
	private int getEnableSnapAttr()
	{
	    return getEnableSnap() ? 1 : 0;
	}
	
	
	private boolean snapAdjustSize = false;
	private boolean snapAdjustSizeSet = false;
    
    
    private static final String SNAP_ADJUST_SIZE_ATTR_NAME = "snapadjustsize";
    
    
    /**
     * Set snapadjustsize flag.
     */
	private void setSnapAdjustSize(int value)
	{
	    snapAdjustSize = value != 0;
	    snapAdjustSizeSet = true;
	}
	
	
	/**
	 * Get snapadjustsize flag.
	 */
	public boolean getSnapAdjustSize()
	{
	    if (!snapAdjustSizeSet)
	    {
	        snapAdjustSize = StartUp.getSnapAdjustSize();
	        snapAdjustSizeSet = true;
	    }
	    
	    return snapAdjustSize;
	}
	
	
	private int getSnapAdjustSizeAttr()
	{
	    return getSnapAdjustSize() ? 1 : 0;
	}
	
	
	/**
	 * Snap margins in pixels, in top, right, bottom, left order, each defaulting to 8. Unlike the
	 * flags above, they are not loaded from StartUp.
	 */
	private int snapTop    = 8;
	private int snapRight  = 8;
	private int snapBottom = 8;
	private int snapLeft   = 8;

	
    private static final String SNAP_MARGIN_ATTR_NAME = "snapmargin";
    
    
    // helper to set snapmargin attribute
	private boolean setSnapMargin(String value)
	{
	    // Expects exactly four comma-separated integers, with optional spaces. "4, 8,4,8" sets top
	    // 4, right 8, bottom 4 and left 8. The fields are assigned only after all four values
	    // parse, so a rejected string leaves the margins unchanged.
	    int[] values = new int[4];
	    
	    int idx = 0;
	    int pos = 0;
	    
	    for (;;)
	    {
	        String num;
	        
	        int dom = value.indexOf(',', pos);
	        
	        if (dom >= 0)
	            num = value.substring(pos, dom);
	        else
	            num = value.substring(pos);
	            
	        // more than four values
	        if (idx >= values.length)
	            return false;
	            
	        try
	        {
	            values[idx++] = Integer.parseInt(num.trim());
	        }
	        catch (NumberFormatException x)
	        {
	            // An empty field such as in "1,,2,3", or a non-number, rejects the whole value.
	            return false;
	        }
	        
	        if (dom < 0)
	            break;
	            
	        pos = dom + 1;
	    }
	    
	    // Rejects strings with fewer than four values; "1,2,3" ends with idx 3.
	    if (idx != 4)
	        return false;
	        
	    snapTop      = values[0];
	    snapRight    = values[1];
	    snapBottom   = values[2];
	    snapLeft     = values[3];
	    
	    return true;
	}
	
	
	// helper to get snapmargin attribute
	private String getSnapMargin()
	{
	    // Produces the same layout that setSnapMargin parses, so the defaults read back as
	    // "8,8,8,8".
	    return snapTop + "," + snapRight + "," + snapBottom + "," + snapLeft;
	}
	
	
	/**
	 * The single-side setters accept any int, negatives included, without the four-value check of
	 * setSnapMargin.
	 */
	public void setSnapTop(int value)
	{
	    snapTop = value;
	}
	
	
	public void setSnapRight(int value)
	{
	    snapRight = value;
	}
	
	
	public void setSnapBottom(int value)
	{
	    snapBottom = value;
	}
	
	
	public void setSnapLeft(int value)
	{
	    snapLeft = value;
	}
	
	
	public int getSnapTop()
	{
	    return snapTop;
	}
	
	
	public int getSnapRight()
	{
	    return snapRight;
	}
	
	
	public int getSnapBottom()
	{
	    return snapBottom;
	}
	
	
	public int getSnapLeft()
	{
	    return snapLeft;
	}
	
	
    private static final String NOTIFY_ATTR_NAME    = "notify";
    private static final String NOTIFY_ALL_ATTR_NAME = "notifyall";
	
	
	// helper to set notify attribute
	private void setNotify(final String key, final String message, final boolean all)
	{
	    // The requesting thread is captured here, before the runnable goes to
	    // SafeRunnable.execute. It is passed to ActiveDialogList.notifyDialogs together with the
	    // key (the request index), the message and the all flag, which is what separates notify
	    // from notifyall.
	    final Thread currentThread = Thread.currentThread();
	    
	    SafeRunnable.execute(new SafeRunnable()
	        {
	            public void runSafe()
	            {
	                com.caldadex.services.Application.ActiveDialogList.notifyDialogs(currentThread, key, message, all);
	            }
	        });
	}
	
	
	/**
	 * Pixel offsets for new windows. They are loaded from StartUp on the first read unless a SET
	 * came first, and any int is accepted; dialogHOverlap below works the same way.
	 */
	private int dialogWOverlap    = 0;
	private boolean dialogWOverlapSet = false;
    
    
    private static final String DIALOG_W_OVERLAP_ATTR_NAME = "dialog_w_overlap";
    
    
    /**
     * Set horizontal overlap for new windows in pixel.
     */
    private void setDialogWOverlap(int value)
	{
	    dialogWOverlap = value;
	    dialogWOverlapSet = true;
	}
	
	
	/**
	 * Get dialog_w_overlap.
	 */
	public int getDialogWOverlap()
	{
	    if (!dialogWOverlapSet)
	    {
	        dialogWOverlap = StartUp.getDialogWOverlap();
	        dialogWOverlapSet = true;
	    }

	    return dialogWOverlap;
	}


	private int dialogHOverlap    = 0;
	private boolean dialogHOverlapSet = false;
    
    
    private static final String DIALOG_H_OVERLAP_ATTR_NAME = "dialog_h_overlap";
    
    
    /**
     * Set vertical overlap for new windows in pixel.
     */
    private void setDialogHOverlap(int value)
	{
	    dialogHOverlap = value;
	    dialogHOverlapSet = true;
	}
	
	
	/**
	 * Get dialog_h_overlap.
	 */
	public int getDialogHOverlap()
	{
	    if (!dialogHOverlapSet)
	    {
	        dialogHOverlap = StartUp.getDialogHOverlap();
	        dialogHOverlapSet = true;
	    }

	    return dialogHOverlap;
	}

	
	private boolean dialogScroll    = false;
	private boolean dialogScrollSet = false;
    
    
    private static final String DIALOG_SCROLL_ATTR_NAME = "dialog_scroll";
    
    
    /**
     * Set dialog_scroll flag.
     */
	private void setDialogScroll(int value)
	{
	    dialogScroll = value != 0;
	    dialogScrollSet = true;
	}
	
	
	/**
	 * Get dialog_scroll.
	 */
	private int getDialogScroll()
	{
	    // Turns the boolean from dialogScroll() into 0 or 1 for the GET response; dialogScroll()
	    // does the lazy StartUp load.
	    return dialogScroll() ? 1 : 0;
	}
	
	
	/**
	 * Get dialog_scroll flag.
	 */
	public boolean dialogScroll()
	{
	    if (!dialogScrollSet)
	    {
	        dialogScroll = StartUp.getDialogScroll();
	        dialogScrollSet = true;
	    }

	    return dialogScroll;
	}

	
	/**
	 * Set attribute value
	 *
	 * @param rq SET request.
	 * @return Status response code.
	 */
	public int setAttributeValue(com.caldadex.services.protocols.dlg.Dlg.Rq.SET rq, com.caldadex.services.protocols.dlg.Dlg.Rs.STATUS rs) throws com.caldadex.services.protocols.dlg.Dlg.Status
    {
        // Names that are not in attributeList belong to the superclass. An index selects a
        // separate set of attributes: SET atom[name] stores an atom, while SET atom without an
        // index reaches the second switch and returns 1, because atom has no case there.
        Integer iAttr = (Integer)attributeList.get(rq.attr);
            
        if (iAttr == null)
            return super.setAttributeValue(rq, rs);
            
        if (rq.index != null)
        {
            switch (iAttr.intValue())
            {
				case ATOM_ATTR_ID:
			        // v_type 1 marks an integer value, which goes to the int overload. Anything
			        // else is stored as a string, where "" deletes the atom.
			        if (rq.v_type == 1)
			            setAtom(rq.index, rq.getValueInt());
                    else
    					setAtom(rq.index, rq.getValueString());
                    
                    break;
                    
				case NOTIFY_ATTR_ID:
					setNotify(rq.index, rq.getValueString(), false);
					break;
                    
				case NOTIFY_ALL_ATTR_ID:
					setNotify(rq.index, rq.getValueString(), true);
					break;
                    
                case START_ATTR_ID:
                    return setStart(rq.getValueString());
                    
                default:
                    // Indexed forms of all other known attributes are answered with 8.
                    return 8;
            }
            
            return 0;
        }
            
        // Ids without a case in this switch, such as driver, version, the screen values or the
        // class id, return 1.
        switch (iAttr.intValue())
        {
			case RETURN_LCASE_ATTR_ID:
				setReturnLcase(rq.getValueInt());
                break;
                
            case CLIPBOARD_ATTR_ID:
                setClipboard(rq.getValueString());
                break;
        
            case POPUPBOXWIDER_ATTR_ID:
                setPopupboxwider(rq.getValueInt());
                break;
                
            case POPUPBOXINVERSVIDEO_ATTR_ID:
                setPopupboxinversvideo(rq.getValueInt());
                break;
                
            case BEEP_ATTR_ID:
                setBeep();
                break;
                
            case SOUND_ATTR_ID:
                return setSound(rq.getValueString());
                
            case LOOKANDFEEL_ATTR_ID:
                // Setting the look and feel is always refused with 11.
                return 11;
               
			case BASEURL_ATTR_ID:
				setBaseURL(rq.getValueString());
				break;
                    
			case HELPBASEURL_ATTR_ID:
				setHelpBaseURL(rq.getValueString());
				break;
                    
            case NOTIFYBUSY_ATTR_ID:
                setNotifyBusy(rq.getValueInt());
                break;
                
            case EDITMODE_ATTR_ID:
                // Returns 11 for an unknown mode name and 0 otherwise.
                return setEditMode(rq.getValueString());
        
            case ACTIVATE_ATTR_ID:
				setActivate(rq.getValueString());
			    break;
  			
  			case KEEPALIVE_ATTR_ID:
    			setKeepalive(rq.getValueInt());
    			break;
    		
    		case TYPEAHEAD_ATTR_ID:
                setTypeAhead(rq.getValueInt());
                break;
                
            case CLIPBOARDCONTEXTMENU_ATTR_ID:
            	setClipboardContextMenu(rq.getValueString());
            	break;
            	
            case START_ATTR_ID:
                return setStart(rq.getValueString());
                
            case ENABLE_REFERENCE_ATTR_ID:
                setEnableReference(rq.getValueInt());
                break;

            case ENABLE_SCALEFACTOR_ATTR_ID:
                setEnableScaleFactor(rq.getValueInt());
                break;
                
            case ENABLE_MAXIMIZE_ATTR_ID:
                setEnableMaximize(rq.getValueInt());
                break;

            case ENABLE_SNAP_ATTR_ID:
                setEnableSnap(rq.getValueInt());
                break;

            case SNAP_ADJUST_SIZE_ATTR_ID:
                setSnapAdjustSize(rq.getValueInt());
                break;
                
            case SNAP_MARGIN_ATTR_ID:
                // A malformed margin list answers 11 and keeps the previous margins.
                if (!setSnapMargin(rq.getValueString()))
                    return 11;
                    
                break;
                
          case DIALOG_W_OVERLAP_ATTR_ID:
              setDialogWOverlap(rq.getValueInt());  
              break;
              
          case DIALOG_H_OVERLAP_ATTR_ID:
              setDialogHOverlap(rq.getValueInt());
                  
                break;
              
          case DIALOG_SCROLL_ATTR_ID:
              setDialogScroll(rq.getValueInt());
                  
              break;
                
            default:
                return 1;
        }
        
        return 0;
    }
    
    
    /**
	 * Get attribute value
	 *
	 * @param rq GET request.
	 * @return Status response code.
	 */
    public int getAttributeValue(com.caldadex.services.protocols.dlg.Dlg.Rq.GET rq, com.caldadex.services.protocols.dlg.Dlg.Rs.GET rs)
    {
        // Mirrors setAttributeValue. Unknown names go to the superclass, and indexed requests
        // serve only atom and plugin, with 8 for the others. Ids without a case below, such as
        // beep, sound, start or activate, return 1.
        Integer iAttr = (Integer)attributeList.get(rq.attr);
            
        if (iAttr == null)
            return super.getAttributeValue(rq,rs);
            
        if (rq.index != null)
        {
            switch (iAttr.intValue())
            {
				case ATOM_ATTR_ID:
		            com.caldadex.api.UnifiedData atom = getAtom(rq.index);
                    
                    // The atom keeps its type: an atom stored as an integer comes back through
                    // setValueInt, and a missing one comes back as "".
                    if (atom.isStringData())
		                rs.setValueString(atom.getStringData());
                    else
                        rs.setValueInt(atom.getIntData());
                        
				    break;
				
                case PLUGIN_ATTR_ID:
                    rs.setValueInt(getPlugin(rq.index));
                    break;
				
            	default:
    				return 8;
            }
            
            return 0;
        }
        
        switch (iAttr.intValue())
        {
			case RETURN_LCASE_ATTR_ID:
				rs.setValueInt(getReturnLcase());
                break;
                
            case DRIVER_ATTR_ID:
                rs.setValueString(getDriver());
                break;
                
            case VERSION_ATTR_ID:
                rs.setValueString(getVersion());
                break;
                
            case JDLGVERSION_ATTR_ID:
                rs.setValueString(getJdlgversion());
                break;
                
            case IPADDRESS_ATTR_ID:
                rs.setValueString(getIPAddress());
                break;
                
            case DNSNAME_ATTR_ID:
                rs.setValueString(getDnsname());
                break;
                
            case DLGPORT_ATTR_ID:
                // The port comes straight from StartUp; no SET path exists for it.
                rs.setValueInt(StartUp.getDlgPort());
                break;
                
			case BASEURL_ATTR_ID:
				rs.setValueString(getBaseURL());
				break;
                    
			case HELPBASEURL_ATTR_ID:
				rs.setValueString(getHelpBaseURL());
				break;
                    
            case SCREENRESOLUTION_ATTR_ID:
                rs.setValueInt(getScreenresolution());
                break;
                
            case SCREENWIDTH_ATTR_ID:
                rs.setValueInt(getScreenwidth());
                break;
                
            case SCREENHEIGHT_ATTR_ID:
                rs.setValueInt(getScreenheight());
                break;
                
            case OSNAME_ATTR_ID:
                rs.setValueString(getOsname());
                break;
                
             case OSVERSION_ATTR_ID:
                rs.setValueString(getOsversion());
                break;
                
             case OSARCH_ATTR_ID:
                rs.setValueString(getOsarch());
                break;
                
             case USERNAME_ATTR_ID:
                rs.setValueString(getUsername());
                    
                break;
                
            case USERDIR_ATTR_ID:
                rs.setValueString(getUserdir());
                break;
                
            case WORKINGDIR_ATTR_ID:
                rs.setValueString("workingdir");
                break;
                
            case JAVAVERSION_ATTR_ID:
                rs.setValueString(getJavaversion());
                break;
                
            case JAVAVENDOR_ATTR_ID:
                rs.setValueString(getJavavendor());
                break;
                
            case JAVAHOME_ATTR_ID:
                rs.setValueString(getJavahome());
                break;
                
            case POPUPBOXWIDER_ATTR_ID:
                rs.setValueInt(getPopupboxwider());
                break;
                
            case POPUPBOXINVERSVIDEO_ATTR_ID:
                rs.setValueInt(getPopupboxinversvideo());
                break;
                
            case CLIPBOARD_ATTR_ID:
                rs.setValueString(getClipboard());
                break;
                
            case LOOKANDFEEL_ATTR_ID:
                rs.setValueString(getLookAndFeel());
                break;
			
			case PRINTCOMMAND_ATTR_ID:
				rs.setValueString(getPrintCommand());
				break;
				
			case DEFAULTPRINTER_ATTR_ID:
				rs.setValueString(getDefaultPrinter());
				break;
				
			case PRINTERSCOMMAND_ATTR_ID:
				rs.setValueString(getPrintersCommand());
				break;

			case PRINTERSFILTER_ATTR_ID:
				rs.setValueString(getPrintersFilter());
				break;
		
 			case NOTIFYBUSY_ATTR_ID:
                rs.setValueInt(getNotifyBusy());
                break;
                
            case MULTISCREEN_ATTR_ID:
                rs.setValueInt(getMultiscreen());
                break;
                
            case EDITMODE_ATTR_ID:
                rs.setValueString(getEditMode());
                break;            

  			case KEEPALIVE_ATTR_ID:
    			rs.setValueInt(getKeepalive());
                break;
                
            case TYPEAHEAD_ATTR_ID:
                rs.setValueInt(getTypeAhead());
                break;
                
            case CLIPBOARDCONTEXTMENU_ATTR_ID:
            	rs.setValueString(getClipboardContextMenu());
    			break;
    		
            case ENABLE_REFERENCE_ATTR_ID:
                rs.setValueInt(getEnableReferenceAttr());
                break;
                
            case ENABLE_SCALEFACTOR_ATTR_ID:
                rs.setValueInt(getEnableScaleFactorAttr());
                break;
                
            case ENABLE_MAXIMIZE_ATTR_ID:
                rs.setValueInt(getEnableMaximizeAttr());
                break;
                
            case ENABLE_SNAP_ATTR_ID:
                rs.setValueInt(getEnableSnapAttr());
                break;
                
            case SNAP_ADJUST_SIZE_ATTR_ID:
                rs.setValueInt(getSnapAdjustSizeAttr());
                break;
                
            case SNAP_MARGIN_ATTR_ID:
                rs.setValueString(getSnapMargin());
                break;
                
            case ATOMS_ATTR_ID:
                rs.setValueString(getAtoms());
                break;
            
          case DIALOG_W_OVERLAP_ATTR_ID:
              rs.setValueInt(getDialogWOverlap());
              break;
              
          case DIALOG_H_OVERLAP_ATTR_ID:
              rs.setValueInt(getDialogHOverlap());
                  
                break;
              
          case DIALOG_SCROLL_ATTR_ID:
              rs.setValueInt(getDialogScroll());
                  
              break;

            default:
                return 1;
        }
        
        return 0;
    }
	
	
  @Override
  public int setter(SetMessage msg, String attribute_name, ControlsManager cm)
    {
    // The superclass handles the request first. Only its return code 8 lets the request go on to
    // GetSet_ESystem, and any exception thrown there becomes 1. getter below uses the same order.
    int return_code = super.setter(msg, attribute_name, cm);
    if(return_code != 8) return return_code;
    try
      {
      return GetSet_ESystem.setter(msg, this, attribute_name, cm);
      }
    catch(Exception ex)
      {
      return 1;
      }
    }
  
  @Override
  public int getter(String attribute_name, GetResponseMessage response, ControlsManager cm)
    {
    int return_code = super.getter(attribute_name, response, cm);
    if(return_code != 8) return return_code;
    try
      {
      return GetSet_ESystem.getter(attribute_name, this, response, cm);
      }
    catch(Exception ex)
      {
      return 1;
      }
    }

	
    /**
     * Creates the system object; use getObject() to obtain the shared instance.
     * @exclude
     */
    protected ESystem()
    {
        // set default ID
    
        setId("system");
        
        // initialize browser accessor
        
        browserAccessor = new BrowserAccessor();
        
        // load atom-properties; they assume the format "caldadex.config.atom.<name>=<value>"
        
        int PREFIXLEN = "caldadex.config.atom.".length();
        
        // Every configuration key that starts with the prefix and is longer than it becomes an
        // atom, named by the rest of the key in lower case. For example, the prefix followed by
        // Title with value Main gives atom "title" holding the string "Main". A key equal to the
        // bare prefix fails the length test and is skipped.
        java.util.Enumeration keys = StartUp.SysConfig.propertyNames();
        
        while (keys.hasMoreElements())
        {
            String key = (String)keys.nextElement();
            
            if (key.length() > PREFIXLEN && key.startsWith("caldadex.config.atom."))
            {
                if (atomMap == null)
                    atomMap = new java.util.HashMap();
                    
                atomMap.put(key.substring(PREFIXLEN).toLowerCase(), new com.caldadex.api.UnifiedData(StartUp.SysConfig.getProperty(key)));
            }
        }
    }
    

    /**
     * The shared instance behind getObject; getNewObject never touches this field.
     */
    private static ESystem object = null;
    

    /**
     * @exclude
     */
    public static ESystem getObject()
    {
		// Creates the shared instance on the first call and returns the same one afterwards;
		// instances from getNewObject are separate and are never returned here.
		if (object==null)
        {
			object = new ESystem();
        }
        
        return object;
    }
    
    
    /**
     * @exclude
     */
    public void dispose()
    {
    }


    /**
     * Opens a file for writing for the save actions of texts and tables; a file that can't be
     * opened is reported to the user over the parent window, and null is returned.
     */
    public java.io.PrintWriter openWriter(String path, Window parent)
    {
        try
        {
            // FileWriter creates or truncates the file. On failure the message dialog names the
            // path and the exception text, and the caller receives null.
            return new java.io.PrintWriter(new java.io.FileWriter(path));
        }
        catch (IOException ex)
        {
            POptionPane.showMessageDialog("File '" + path + "' cannot be opened: " + ex.getMessage(), true, parent);
            return null;
        }
    }


    public static ESystem getNewObject()
    {
        return new ESystem();
    }


    /**
     * Sorted maps of program and argument strings, keyed by name. setProgs and setArgs replace the
     * whole map, and dispose(boolean) clears and nulls them.
     */
    protected java.util.TreeMap progs = new java.util.TreeMap();
    protected java.util.TreeMap args = new java.util.TreeMap();

    public void setProgs(java.util.TreeMap progs)
    {
        this.progs = progs;
    }

    public java.util.TreeMap getProgs()
    {
        return progs;
    }

    public void setArgs(java.util.TreeMap args)
    {
        this.args = args;
    }

    public java.util.TreeMap getArgs()
    {
        return args;
    }


    /**
     * The IP address and DNS name of the local end of a connection that reaches this client without
     * a session (the run server); shared by every ESystem instance and only filled while empty.
     */
    private static String ipaddress = "";
    private static String dnsname = "";

    public static void setIPAddress(String address)
    {
        // The first non-null address wins, and later calls are ignored while the field is
        // non-empty: setIPAddress("a") followed by setIPAddress("b") keeps "a". setDnsname follows
        // the same rule.
        if (address != null && ipaddress.length() == 0) ipaddress = address;
    }

    public static void setDnsname(String name)
    {
        if (name != null && dnsname.length() == 0) dnsname = name;
    }


    /**
     * Per-instance adapters used only when running as a server; otherwise the getters below return
     * the libraries' shared objects and these fields stay null.
     */
    private perform.itext.PIiTextAdapter iTextAdapter = null;
    private perform.email.PEmailClient eMailClient = null;
    private perform.ftp.PFTPClientAdapter ftpClient = null;
    private perform.PXMLAdapter xmlAdapter = null;
    private perform.pdfbox.PPDFBoxAdapter pdfBoxAdapter = null;
    private perform.rest.PRESTAdapter restAdapter = null;

    public perform.itext.PIiTextAdapter get_iTextAdapter()
    {
        // Outside server mode, one shared adapter serves the whole process; in server mode each
        // ESystem keeps its own, created on its first request. The other five adapter getters
        // follow the same rule.
        if (StartUp.runsAsServer == false)
            return perform.itext.PiTextAdapter.getObject();
        if (iTextAdapter == null)
            iTextAdapter = perform.itext.PiTextAdapter.getNewObject();
        return iTextAdapter;
    }

    public perform.email.PEmailClient get_eMailClient()
    {
        if (StartUp.runsAsServer == false)
            return perform.email.PEmailClient.getObject();
        if (eMailClient == null)
            eMailClient = perform.email.PEmailClient.getNewObject();
        return eMailClient;
    }

    public perform.ftp.PFTPClientAdapter get_FTPClient()
    {
        if (StartUp.runsAsServer == false)
            return perform.ftp.PFTPClientAdapter.getObject();
        if (ftpClient == null)
            ftpClient = perform.ftp.PFTPClientAdapter.getNewObject();
        return ftpClient;
    }

    public perform.PXMLAdapter get_XMLAdapter()
    {
        if (StartUp.runsAsServer == false)
            return perform.PXMLAdapter.getObject();
        if (xmlAdapter == null)
            xmlAdapter = perform.PXMLAdapter.getNewObject();
        return xmlAdapter;
    }

    public perform.pdfbox.PPDFBoxAdapter get_PDFBoxAdapter()
    {
        if (StartUp.runsAsServer == false)
            return perform.pdfbox.PPDFBoxAdapter.getObject();
        if (pdfBoxAdapter == null)
            pdfBoxAdapter = perform.pdfbox.PPDFBoxAdapter.getNewObject();
        return pdfBoxAdapter;
    }

    public perform.rest.PRESTAdapter get_RESTAdapter()
    {
        if (StartUp.runsAsServer == false)
            return perform.rest.PRESTAdapter.getObject();
        if (restAdapter == null)
            restAdapter = perform.rest.PRESTAdapter.getNewObject();
        return restAdapter;
    }


  // ---- taken over from the copy of ESystem left out of the build (001_com) ----

  public void dispose(boolean finallyCalled) throws Throwable
    {
    // Runs once: isDisposed is raised at the end, so a second call does nothing. super.dispose()
    // comes first, collections are cleared before being dropped, and listeners are removed before
    // changeSupport is released.
    if(isDisposed == false)
      {
      super.dispose();
      if(progs != null)
        {
        progs.clear();
        progs = null;
        }
      if(args != null)
        {
        args.clear();
        args = null;
        }
      if(applications != null)
        {
        applications.clear();
        applications = null;
        }
      if(appIds != null)
        {
        appIds.clear();
        appIds = null;
        }
      if(dialogSizes != null)
        {
        dialogSizes.clear();
        dialogSizes = null;
        }
      currentDirectory = null;
      filterDescriptionUser = null;
      browserAccessor = null;
      fileFilter = null;
      fc = null;
      ff = null;
      htmlBrowser = null;
      defaultToolTipDelay = null;
      currentFileBoxDirectory = null;
      macaddress = null;
      if(changeSupport != null)
        {
        removePropertyChangeListeners();
        changeSupport = null;
        }
      semaphoreClass = null;
      isDisposed = true;
      }
    }

  private void removePropertyChangeListeners()
    {
    if(changeSupport != null)
      {
      // getPropertyChangeListeners returns an array, so removing entries from changeSupport does
      // not disturb this loop.
      PropertyChangeListener[] listeners = changeSupport.getPropertyChangeListeners();
      int len = listeners.length;
      for(int i = 0; i < len; i++)
        {
        changeSupport.removePropertyChangeListener(listeners[i]);
        }
      }
    } 

  private String macaddress = null;
  protected Stack appIds = new Stack();
  protected Hashtable applications = new Hashtable();



  protected String currentDirectory = null;
  protected JFileChooser fc = null;
  protected PFileFilter ff = null;
  /**
   * Predefined filter lists of file extensions. filterDIR marks a directory-only chooser and
   * filterALL accepts everything. fileFilter points at the active list, starting with the text
   * list, and filterChanged tells initFileChooser to apply it again.
   */
  public static final String filterALL = "*";
  public static final String filterDIR = "/";
  public static final String[] filterDescriptionTxt = { ".txt", ".csv", ".data" };
  public static final String[] filterDescriptionPdf = { ".pdf" };
  public static final String[] filterDescriptionRtf = { ".rtf", ".doc" };
  public static final String[] filterDescriptionHtm = { ".htm", ".html" };
  public static final String[] filterDescriptionDIR = { filterDIR };
  public static final String[] filterDescriptionALL = { filterALL };
  protected String[] filterDescriptionUser = null;
  protected String[] fileFilter = filterDescriptionTxt;
  protected boolean filterChanged = false;
  protected boolean userFileRename = true;
  protected PHTMLBrowser htmlBrowser = null;
  private boolean needToActivate = false;
  /**
   * The tooltip dismiss delay in force before the first setTooltipdelay call, kept so that a value
   * of 0 can restore it.
   */
  protected Integer defaultToolTipDelay = null;
  protected String currentFileBoxDirectory = null;
  /**
   * Cache of dialog sizes keyed by dialog id, created on the first store and dropped completely by
   * setDeldlgsizecache("").
   */
  protected java.util.Properties dialogSizes = null;
  private PropertyChangeSupport changeSupport = null;
  /**
   * Registered through registerSemaphoreClass; setStartapp waits on it for the result of a
   * NewSession event.
   */
  protected SemaphoreClass semaphoreClass = null;



  public String getMACAddress()
    {
    if(macaddress == null)
      {
      try
        {
        // Looks up the network interface bound to the static ipaddress and formats its hardware
        // address as two uppercase hex digits per byte, joined by '-'; bytes 0x00 0x1A 0x2B give
        // "00-1A-2B". The result is cached. After a failure the field stays null, the error is
        // traced, "" is returned and the next call tries again.
        byte[] mac = NetworkInterface.getByInetAddress(InetAddress.getByName(ipaddress)).getHardwareAddress();
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < mac.length; i++)
          {
          sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
          }
        macaddress = sb.toString();
        }
      catch(Exception ex)
        {
        if(pkg.trace) pkg.getTracer().write(this, "getMACAddress", ex.toString());
        }
      }
    return macaddress != null ? macaddress : ""; 
    }

  public int getRunsrv()
    {
    return StartUp.runSrvPort;
    }

  public int getDlgsrv()
    {
    return StartUp.getDlgPort();
    }

  public String getScreensize()
    {
    Dimension d = PerformUtilities.getAvailableScreenSize();
    // Width and height of the usable screen area as reported by PerformUtilities, joined as "w,h".
    return d.width + "," + d.height;
    }

  public String getFileseparator()
    {
    return PFileUtils.getFileSeparator();
    }

  public String getDate()
    {
    return PString.getDateTime();
    }

  public void setBeep(int value)
    {
    // Beeps value times; zero or a negative count makes no sound.
    for(int i = 1; i <= value; i++)
      {
      java.awt.Toolkit.getDefaultToolkit().beep();
      }
    }

  public String getProgs(String key)
    {
    try
      {
      // A missing key returns null. A lookup that throws, such as a null key on the sorted map or
      // a map already nulled by dispose, is also reported as null; getArgs behaves the same.
      return (String) progs.get(key);
      }
    catch(Exception ex)
      {
      return null;
      }
    }

  public void putProg(String key, String value)
    {
    try
      {
      // Failures, including a call after dispose, are silently ignored; putArg behaves the same.
      progs.put(key, value);
      }
    catch(Exception ex)
      {
      }
    }

  public String getArgs(String key)
    {
    try
      {
      return (String) args.get(key);
      }
    catch(Exception ex)
      {
      return null;
      }
    }

  public void putArg(String key, String value)
    {
    try
      {
      args.put(key, value);
      }
    catch(Exception ex)
      {
      }
    }

  public int getOverwritemode()
    {
    return PTextUtils.overwriteMode ? 1 : 0;
    }

  public int getBasepopuprule()
    {
    return PerformUtilities.basePopupRule;
    }

  public int getRightmouserule()
    {
    return PerformUtilities.rightMouseRule;
    }

  public int getCurrmem()
    {
    // Berechnet den aktuell belegten Speicher in KB
    return (int) ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024);
    }

  public int getMaxmem()
    {
    // Berechnet den maximal verfuegbaren Speicherrahmen in KB
    try
      {
      return (int) (Runtime.getRuntime().maxMemory() / 1024);
      }
    catch(Throwable ta)
      {
      return -1;
      }
    }

  public int getFreemem()
    {
    // liefert den in Prozent ausgedrueckten freien Speicher
    try
      {
      // Percentage of the maximum heap that is not in use. With 200 MB used of a 1000 MB maximum,
      // 100*200/1000 = 20 and the result is 80. The product is computed in long arithmetic before
      // the division, and any throwable gives -1.
      return 100 - (int) (100 * (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())
      / (Runtime.getRuntime().maxMemory()));
      }
    catch(Throwable ta)
      {
      return -1;
      }
    }

  public int setStartapp(String value)
    {
    if(pkg.trace) pkg.getTracer().write(this, "setStartapp", "Argument: " + value);
    try
      {
      // Without a registered listener nothing is fired and 11 is returned. Otherwise the value is
      // split at sep into an argument array and fired as the NewSession property change. This
      // thread then blocks in semaphoreClass.doWait until the listener posts a result: only
      // Boolean.TRUE gives 0, while null, FALSE or any exception give 11.
      if(changeSupport != null)
        {
        String[] args = PString.split(value, sep);
        changeSupport.firePropertyChange("NewSession", null, args);
        if(pkg.trace) pkg.getTracer().write(this, "setStartapp", "waiting for return value...");
        semaphoreClass.doWait();
        if(pkg.trace) pkg.getTracer().write(this, "setStartapp", "waiting finished!");
        Boolean success = semaphoreClass.getStartSessionExternalReturnValue();
        if(success != null)
          {
          if(success.booleanValue() == true)
            {
            if(pkg.trace) pkg.getTracer().write(this, "setStartapp", "success");
            return 0;
            }
          }
        }
      }
    catch(Exception ign1)
      {
      if(pkg.trace) pkg.getTracer().write(this, "setStartapp", "Exception: " + ign1.toString());
      }
    if(pkg.trace) pkg.getTracer().write(this, "setStartapp", "failure");
    return 11;
    }

  public void addPropertyChangeListener(PropertyChangeListener listener)  
    {
    // Null listeners are ignored; the support object is created for the first real listener and
    // reused afterwards.
    if(listener != null)
      {
      if(changeSupport == null)
        {
        changeSupport = new PropertyChangeSupport(this);
        }
      synchronized(this)
        {
        changeSupport.addPropertyChangeListener(listener);
        }
      }
    }

  public void removePropertyChangeListener(PropertyChangeListener listener)
   {
   if(changeSupport != null) changeSupport.removePropertyChangeListener(listener);
   }

   public void registerSemaphoreClass(SemaphoreClass sema)
     {
     semaphoreClass = sema;
     }  


  public int setAppidname(String value /* [appId,]id + sep + idname */)
    {
    try
      {
      // The value is [appId,]id, then sep, then the id name. The part before sep is split at its
      // first comma: head "3,main" gives appId 3 and id "main", while "main" alone keeps appId 0.
      // A missing sep, a non-numeric appId or a false result from StartUp.setSessionIdname all end
      // in 11.
      int idx = value.indexOf(sep);
      String head = value.substring(0, idx);
      String idName = value.substring(idx + 1);
      int appId = 0; // wird genommen, wenn keine Id angegeben ist
      String id = head;
      int idx1 = head.indexOf(',');
      if(idx1 != -1) // Es wurde eine Id angegeben
        {
        appId = Integer.parseInt(head.substring(0, idx1));
        id = head.substring(idx1 + 1);
        }
      if(StartUp.setSessionIdname(appId, id, idName)) return 0; // success
      }
    catch(Throwable ign)
      {
      if(pkg.trace) pkg.getTracer().write(this, "setAppidname", ign.toString());
      }
    return 11;
    }

  public void setGc()
    {
    try
      {
      // Only a request; the JVM decides whether and when to collect.
      System.gc(); // Anstossen der Garbage-Collection
      }
    catch(Throwable t)
      {
      }
    }

  public String getActivedlgbounds()
    {
    // Reports x, y, width and height of the active frame found by PPopupUnits, or "" when there is
    // none.
    java.awt.Window window = PPopupUnits.getActiveFrame();
    if(window != null)
      {
      return String.valueOf(window.getX()) 
      + "," + String.valueOf(window.getY())
      + "," + String.valueOf(window.getWidth())
      + "," + String.valueOf(window.getHeight());
      }
    else
      return "";
    }

  public void setTooltipdelay(int value)
    {
    // The original dismiss delay is stored on the first call only. Positive values are
    // milliseconds, 0 restores the stored original, and negative values set Integer.MAX_VALUE so
    // tooltips stay up. Calling -1 and then 0 returns to the starting delay.
    if(defaultToolTipDelay == null) defaultToolTipDelay = 
      new Integer(ToolTipManager.sharedInstance().getDismissDelay());
    if(value > 0)
      {
      ToolTipManager.sharedInstance().setDismissDelay(value);
      }
    else
      {
      if(value == 0)
        {
        ToolTipManager.sharedInstance().setDismissDelay(defaultToolTipDelay);
        }
      else
        {
        ToolTipManager.sharedInstance().setDismissDelay(Integer.MAX_VALUE);
        }
      }
    }

  public int getTooltipdelay()
    {
    return ToolTipManager.sharedInstance().getDismissDelay();
    }

  public int setDefaultfont(String value /* [size],[charwidth],[fontname] */)
    {
    try
      {
      // The value is size, char width and font name separated by commas, each optional. "14"
      // changes only the size, ",8" keeps size and name and sets CharWidth to 8, and ",,Serif"
      // keeps size and width and switches to Serif. The new font is always plain, and any parse
      // failure returns 11 before DefaultFont is replaced.
      String[] tokens = PString.split(value, ",");
      String name = StartUp.DefaultFont.getName(); // current name
      int size;
      if(tokens[0].trim().length() > 0)
        {
        size = Integer.parseInt(tokens[0].trim());
        }
      else
        {
        size = StartUp.DefaultFont.getSize(); // current size
        }
      if(tokens.length > 1)
        {
        if(tokens[1].trim().length() > 0)
          {
          StartUp.CharWidth = Integer.parseInt(tokens[1].trim());
          }
        if(tokens.length > 2)
          {
          if(tokens[2].trim().length() > 0)
            {
            name = tokens[2].trim();
            }
          }
        }
      StartUp.DefaultFont = new Font(name, Font.PLAIN, size);
      return 0;
      }
    catch(Throwable ex)
      {
      if(pkg.trace) pkg.getTracer().write(this, "setDefaultfont", ex.toString());
      return 11;
      }
    }

  public String getImagesize(String urlString)
    {
    try
      {
      // Returns "width,height" for the image loaded from the URL, or null if the URL is malformed,
      // the image cannot be loaded or anything throws. The image is flushed afterwards to release
      // its resources.
      Image image = PImageUtils.loadImage(new URL(urlString));
      if(image != null)
        {
        String size = image.getWidth(null) + "," + image.getHeight(null);
        image.flush();
        image = null;
        return size;
        }
      else
        {
        if (pkg.trace) pkg.getTracer().write(this, "getImagesize", "NullPointerException: " + urlString);
        }
      }
    catch(Throwable ex)
      {
      if (pkg.trace) pkg.getTracer().write(this, "getImagesize", ex.toString());
      }
    return null;
    }

  public int setCopycontent(Control control)
    {
    try
      {
      // getContent decides which text is copied; a control type it does not handle yields null and
      // the answer 11.
      StringBuilder sb = getContent(control);
      if(sb == null) return 11;
      PPopupUnits.copy(sb.toString());
      sb.setLength(0); 
      sb = null;
      return 0; // success
      }
    catch(Exception ex)
      { 
      return 11; 
      }
    }

  public int setCopystring(String value)
    {
    try
      {
      PPopupUnits.copy(value);
      return 0; // success
      }
    catch(Exception ex)
      {
      return 11;
      }
    }

  public int setAppend(Control control)
    {
    try
      {
      StringBuilder sb = getContent(control);
      if(sb == null) return 11;
      // Appends the control's text to the current clipboard text, adding a line feed only when the
      // clipboard already holds text: clipboard "a" and control text "b" give "a\nb". A null paste
      // result answers 11 without copying anything.
      StringBuilder sb1 = PPopupUnits.paste();
      if(sb1 != null)
        {
        if(sb1.length() > 0) sb1.append('\n');
        sb1.append(sb.toString());
        PPopupUnits.copy(sb1.toString()); 
        sb.setLength(0);
        sb = null;
        sb1.setLength(0);
        sb1 = null;
        return 0; // success
        }
      return 11;
      }
    catch(Exception ex)
      {
      return 11;
      }
    }

  protected StringBuilder getContent(Control control)
    {
    StringBuilder sb = null;
    try
      {
      // The control's real peer component decides how the text is extracted: tables with their row
      // header, lists, text components, EJComboBox and labels. Any other component leaves sb null.
      // Exceptions, such as a JTable peer on a control that is not a PTableBox, return null.
      Component cmp = (Component) control.getRealPeer();
      if(cmp instanceof javax.swing.JTable)
        {
        PJTableRowHeader rh = ((PTableBox) control).getTableRowHeader();
        sb = PPopupUnits.getTableContent((JTable) cmp, rh, false);
        }
      else
        {
        if(cmp instanceof javax.swing.JList)
          {
          sb = PPopupUnits.getListContent((JList) cmp);
          }
        else
          {
          if(cmp instanceof javax.swing.text.JTextComponent)
            {
            sb = new StringBuilder(((JTextComponent) cmp).getText());
            }
          else
            {
            if(cmp instanceof EJComboBox)
              {
              sb = new StringBuilder(((EJComboBox) cmp).getItem());  
              }
            else
              {
              if(cmp instanceof JLabel)
                {
                sb = new StringBuilder(((JLabel) cmp).getText());
                }
              }
            }
          }
        }
      return sb;
      }
    catch(Exception ex)
      {
      return null;
      }
    }

  public int setPaste(Control control)
    {
    try
      {
      // Finds the text component to paste into and the length limit it must respect. Only
      // EEditText treats maxchars 0 as "no limit"; EPopText and PSpinText pass their value through
      // unchanged. For any other control nothing is pasted, but the result is still 0.
      JTextComponent tf = null;
      int maxchars = Integer.MAX_VALUE; // no length restriction
      if(control instanceof EEditText)
        {
        maxchars = ((EEditText) control).getMaxchars();
        if(maxchars == 0) maxchars = Integer.MAX_VALUE; // an EditText's maxchars 0 sets no limit
        tf = (JTextComponent) control.getRealPeer();
        }
      else
        {
        if(control instanceof EPopText)
          {
          maxchars = ((EPopText) control).getMaxchars();
          tf = (JTextComponent) ((JComboBox) control.getRealPeer()).getEditor().getEditorComponent();
          }
        else
          {
          if(control instanceof PSpinText)
            {
            maxchars = ((PSpinText) control).getMaxchars();
            tf = ((PJSpinner) control.getRealPeer()).getSpinnerField();
            }
          }
        }
      if(tf != null) PPopupUnits.textPasteAction(tf, maxchars);
      return 0; // success
      }
    catch(Exception ex)
      {
      return 11;
      }
    }

  public String getOpendialog()
    {
    initFileChooser();
    // Shows the chooser without a parent window. Cancel gives "", otherwise the canonical path; a
    // chosen directory also becomes the chooser's current directory for the next dialog.
    // getSavedialog below works the same way.
    File value = showOpenDialog(null);
    try
      {
      if(value == null) return "";
      if(value.isDirectory())
        {
        fc.setCurrentDirectory(value); // fc aktualisieren
        }
      return value.getCanonicalPath();
      }
    catch(IOException e)
      {
      return "";
      }
    }

  public String getSavedialog()
    {
    initFileChooser();
    File value = showSaveDialog(null);
    try
      {
      if(value == null) return "";
      if(value.isDirectory())
        {
        fc.setCurrentDirectory(value); // fc aktualisieren
        }
      return value.getCanonicalPath();
      }
    catch(IOException e)
      {
      return "";
      }
    }

  protected void initFileChooser()
    {
    // The chooser is built once and configured again only after setFilefilter marks the filter as
    // changed. That step clears the selected file and picks the selection mode from the filter:
    // the directory filter allows only directories, filters that PFileUtils says allow directories
    // accept files and directories, and all others accept files only.
    if(fc == null || filterChanged == true)
      {
      if(fc == null)
        {
        fc = new JFileChooser();
        ff = new PFileFilter();
        fc.setFileFilter(ff);
        fc.setAcceptAllFileFilterUsed(false); // kein Filter -> Filter muss immer explizit gesetzt werden
        fc.setFileView(new PFileView());
        }
      filterChanged = false;
      fc.setSelectedFile(new File(""));
      if(fileFilter.equals(filterDescriptionDIR))
        {
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        }
      else
        {
        if(PFileUtils.dirSelectionAllowed(fileFilter))
          {
          fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
          }
        else
          {
          if(fc.getFileSelectionMode() != JFileChooser.FILES_ONLY)
            {
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            }
          }
        }
      // The chosen mode is copied into the PFileFilter, so the filter and the chooser agree on
      // what may be selected.
      ff.setFileSelectionMode(fc.getFileSelectionMode());
      ff.setFilter(fileFilter);
      }
    // A start directory from setStartdir is applied once and then cleared, so later dialogs keep
    // whatever directory the user last navigated to.
    if(currentDirectory != null) // Start-Dir fuer weitere BDLGs!
      {
      try
        {
        fc.setCurrentDirectory(new File(currentDirectory)); // Aktuelles Verzeichnis !
        currentDirectory = null;
        }
      catch(Exception ex) { }
      }
    }

  public File showSaveDialog(Window parent)
    {
    initFileChooser();
    int ret = fc.showSaveDialog(parent);
    if(ret == JFileChooser.APPROVE_OPTION)
      {
      File file = fc.getSelectedFile();
      try
        {
        String filepath = file.getCanonicalPath();
        // PFileUtils.getSelectedFileAsString checks the approved path against the active filter
        // and may return a different path, which is then used instead.
        String newfilepath = PFileUtils.getSelectedFileAsString(filepath, fileFilter, null);
        if(newfilepath != null) file = new File(newfilepath);
        // An existing file needs the user's confirmation before it is replaced, except in
        // directory-only mode; declining, any exception, or cancel all give null.
        if(file.exists() && (ff.getFileSelectionMode() != JFileChooser.DIRECTORIES_ONLY))
          {
          if(POptionPane.showMessageDialog("File '" + file.getName() + "' exists. Replace ?", false, parent) == false)
            {
            file = null;
            }
          }
        }
      catch(Exception ex)
        {
        file = null;
        }
      return file;
      }
    return null;
    }

  public File showOpenDialog(Window parent)
    {
    initFileChooser();
    int ret = fc.showOpenDialog(parent);
    if(ret == JFileChooser.APPROVE_OPTION)
      {
      File file = fc.getSelectedFile();
      try
        {
        // Only an existing file is returned; a typed name that does not exist is reported to the
        // user and null is returned, as on cancel.
        if(file.exists())
          {
          return file;
          }
        else
          {
          POptionPane.showMessageDialog("File '" + file.getName() + "' not exists.", true, parent);
          }
        }
      catch(Exception ex)
        {
        file = null;
        }
      }
    return null;
    }

  public int setStartdir(String value)
    {
    // A blank value clears a pending start directory. A path that is not an existing directory
    // returns 11 and leaves any pending directory in place.
    if(value.trim().length() > 0)
      {
      try
        {
        File f = new File(value);
        if(f.isDirectory())
          {
          currentDirectory = value;
          }
        else
          {
          return 11; // failure
          }
        }
      catch(Exception ex)
        {
        return 11;
        }
      }
    else
      {
      currentDirectory = null;
      }
    return 0; // success
    }

  public String getCurrentdir()
    {
    try
      {
      // initFileChooser also applies a pending start directory, so this reports that directory;
      // any failure gives null.
      initFileChooser();
      File value = fc.getCurrentDirectory();
      return value.getCanonicalPath();
      }
    catch(Exception ex)
      {
      return null;
      }
    }

  public int setFilefilter(String valueString)
    {
    try
      {
      // The value is lowercased and looked up first as a predefined alias; otherwise it is split
      // at sep into a user list and checked by PFileUtils. If the check throws, fileFilter keeps
      // its previous list while filterDescriptionUser already holds the new one. filterChanged is
      // raised in every case, so the chooser is configured again on its next use.
      valueString = valueString.toLowerCase();
      String[] valueFilter = PFileUtils.getPredefinedFileFilter(valueString);
      if(valueFilter != null)
        {
        fileFilter = valueFilter;
        }
      else
        {
        filterDescriptionUser = PString.split(valueString, sep);
        PFileUtils.checkFileFilter(filterDescriptionUser);
        fileFilter = filterDescriptionUser;
        }
      }
    catch(Exception ex)
      {
      }
    filterChanged = true;
    return 0;
    }

  public String getFilefilter()
    {
    try
      {
      // Reports the alias when the active list is a predefined one, otherwise the user list joined
      // with sep, and "" if there is neither.
      String alias = PFileUtils.getPredefinedFileFilterAlias(fileFilter);
      if(alias != null) return alias;
      else
        {
        if(filterDescriptionUser != null)
          {
          return PString.join(filterDescriptionUser, sep);
          }
        }
      }
    catch(Exception ex)
      {
      }
    return "";
    }

  public static String getEnvVar(String name, boolean caseSensitive)
    /* Returns the value of an environment variable, the name is compared case sensitive if requested.
       Returns null if the variable name in the process environment is not defined */
    {
    // Reads the environment by running "cmd.exe /c set" on Windows, or "env" elsewhere, and
    // scanning its KEY=VALUE lines. Without case sensitivity both the requested name and each key
    // are lowercased, so "path" matches "Path". The first match wins, and its value is everything
    // after the first '='.
    String envVarValue = null;
    java.io.BufferedReader buf = null;
    try
      {
      if (caseSensitive == false) name = name.toLowerCase();
      // Den String "env" (Unix) oder "cmd.exe /c set" (Windows) ausfuehren
      Process p;
      Runtime r = Runtime.getRuntime();
      String OS = System.getProperty("os.name").toLowerCase();

      // Windows 98 gets null without a command being run. Any other name containing "nt" or
      // "windows" uses the Windows command, and any throwable during the scan also gives null.
      if (OS.indexOf("windows 98") > -1) return null;
      else
        {
        if ((OS.indexOf("nt") > -1) || (OS.indexOf("windows") > -1))
          {
          p = r.exec("cmd.exe /c set");
          }
        else p = r.exec("env");
        }
      buf = new java.io.BufferedReader(new java.io.InputStreamReader(p.getInputStream()));
      String line;
      while ((line = buf.readLine()) != null)
        {
        int i = line.indexOf('=');
        String key = line.substring(0, i);
        if (!caseSensitive) key = key.toLowerCase();
        if (name.equals(key))
          {
          envVarValue = line.substring(i + 1);
          break;
          }
        }
      }
    catch(Throwable t)
      {
      envVarValue = null;
      }
    try
      {
      buf.close();
      }
    catch(Exception e)
      {
      }
    return envVarValue;
    }

  public void setUserfilerename(int switchRename)
    {
    // Only a change of the flag has an effect: the chooser is dropped so the next dialog builds a
    // new one, and the Swing FileChooser.readOnly default is set to the opposite of the flag.
    // Value 0 therefore makes new choosers read-only.
    boolean bval = (switchRename == 0 ? false : true);
    if(bval != userFileRename)
      {
      userFileRename = bval;
      fc = null;
      UIManager.put("FileChooser.readOnly", new Boolean(userFileRename == true ? false : true));
      }
    }

  public int getUserfilerename()
    {
    return userFileRename == false ? 0 : 1;
    }

  public String getDiskspace(String parm /* DrivePath oder DrivePath|round */)
    {
    try
      {
      String drivePath = null;
      int round = -1;
      String value = null;
      // The parameter is a drive path, optionally followed by '|' and a rounding value: "C:\|2"
      // gives path C:\ and round 2, and without '|' round is -1. The three values from
      // PFileUtils.getDiskSpace are joined as "v0,v1;v2", and errors are traced and give null.
      int idx = parm.indexOf('|'); 
      if(idx == -1)
        {
        drivePath = parm.trim();
        }
      else
        {
        drivePath = parm.substring(0, idx).trim();
        round = Integer.parseInt(parm.substring(idx + 1).trim());
        }
      String[] retVals = PFileUtils.getDiskSpace(drivePath, round);
      return retVals[0] + "," + retVals[1] + ";" + retVals[2]; 
      }
    catch(Throwable t)
      {
      if(pkg.trace) pkg.getTracer().write(this, "getDiskspace", PString.getStackTrace(t));
      return null;
      }
    }

  /**
   * Relative URLs are resolved against the help base URL and then against the base URL. The
   * browser receives the resolved value.
   */
  public void setHtmlbrowser(String urlString)
    {
    String value = null;
    // An absolute URL is used as given. Otherwise the help base is put in front: a relative help
    // base "docs/" and page "a.html" give "docs/a.html", which is still relative, so the base URL
    // is added in front of that. The browser is created on first use.
    if(PSystemApplication.isAbsoluteURL(urlString))
      {
      value = urlString;
      }
    else
      {
      value = getHelpBaseURL() + urlString;
      if(PSystemApplication.isAbsoluteURL(value) == false)
        {
        value = getBaseURL() + value;
        }
      }
    if(htmlBrowser == null)
      {
      htmlBrowser = new PHTMLBrowser();
      }
    htmlBrowser.setUrl(value);
    // Marks the browser for showing, so that the next htmlBrowserToFront call brings it up.
    needToActivate = true;
    }

  public void htmlBrowserToFront()
    {
    // Shows the browser once per setHtmlbrowser call; further calls do nothing until a new URL is
    // set.
    if(needToActivate == false) return;
    needToActivate = false;
    if(htmlBrowser != null) htmlBrowser.showBrowser();
    }

  public String getRclientname()
    {
    try
      {
      // Reads the CLIENTNAME environment variable, and "" when it is absent.
      String dnsname = System.getenv("CLIENTNAME");
      if(dnsname == null) return "";
      return dnsname;
      }
    catch(Exception ex)
      {
      pkg.getTracer().write(this, "getRclientname", ex.toString());
      return "";
      }
    }

  public String getRclientip()
    {
    // Resolves that client name to an address; the answer is "" when there is no name or
    // resolution fails.
    String dnsname = getRclientname();
    if(dnsname.length() > 0)
      {
      try
        {
        String ipaddress = InetAddress.getByName(dnsname).getHostAddress();
        if(ipaddress == null) return "";
        return ipaddress;
        }
      catch(Exception ex)
        {
        pkg.getTracer().write(this, "getRclientip", ex.toString());
        return "";
        }
      }
    else return "";
    }

  public void setCurrentFileBoxDirectory(String value)
    {
    currentFileBoxDirectory = value;
    }

  public String getCurrentFileBoxDirectory()
    {
    return currentFileBoxDirectory;
    }

  public void addDialogSize(String dialogId)
    {
    try
      {
      // Registers the id with an empty size, creating the cache on first use. Properties rejects
      // null keys and values, and such failures are ignored here and in setDialogSize.
      if(dialogSizes == null) dialogSizes = new java.util.Properties();
      dialogSizes.put(dialogId, "");
      }
   catch(Throwable t)
     {
     }
   }

  public void setDialogSize(String dialogId, String dialogSize)
    {
    try
      {
      if(dialogSizes == null) dialogSizes = new java.util.Properties();
      dialogSizes.put(dialogId, dialogSize);
      }
   catch(Throwable t)
     {
     }
   }

  public String getDialogSize(String dialogId)
    {
    try
      {
      // null when the cache has not been created, the id is null or the id is unknown.
      if(dialogSizes == null || dialogId == null) return null;
      return (String) dialogSizes.get(dialogId);
      }
   catch(Throwable t)
     {
     return null;
     }
    }

  public void setDeldlgsizecache(String dialogId)
    {
    try
      {
      // An empty id drops the whole cache. An id whose only '*' is its last character removes
      // every key starting with the text before it: "main*" removes "main" and "mainEdit", and "*"
      // alone removes nothing because the prefix is empty. Any other id, "a**" included, removes
      // just that exact key.
      if(dialogSizes == null) return;
      int ls1 = dialogId.length();
      if(ls1 > 0)
        {
        int idx = dialogId.indexOf('*');
        if(idx == ls1 - 1)
          {
          String start = dialogId.substring(0, idx);
          if(start.length() > 0)
            {
            for(Enumeration enumeration = dialogSizes.propertyNames(); enumeration.hasMoreElements(); ) 
              {
              String key = (String) enumeration.nextElement();
              if(key.startsWith(start))
                {
                dialogSizes.remove(key);
                }
              }
            }
          }
        else
          {
          dialogSizes.remove(dialogId);
          }
        }
      else
        {
        dialogSizes.clear();
        dialogSizes = null;
        }
      }
    catch(Throwable th)
      {
      }
    }
	
	
    /**
     * Attribute names as they appear in requests; attributeList maps each one to its id, and a
     * lookup finds only the exact string stored here.
     */
    private static final String CLASS_ATTR_NAME = "System";

    private static final String DRIVER_ATTR_NAME = "driver";
    private static final String VERSION_ATTR_NAME= "version";
    private static final String JDLGVERSION_ATTR_NAME = "jdlgversion";
    private static final String IPADDRESS_ATTR_NAME = "ipaddress";
    private static final String DNSNAME_ATTR_NAME = "dnsname";
    private static final String DLGPORT_ATTR_NAME = "dlgport";
    private static final String BASEURL_ATTR_NAME= "baseurl";
    private static final String HELPBASEURL_ATTR_NAME= "helpbaseurl";
    
    private static final String SCRENNRESOLUTION_ATTR_NAME = "screenresolution";
    private static final String SCREENWIDTH_ATTR_NAME = "screenwidth";  
    private static final String SCREENHEIGHT_ATTR_NAME = "screenheight"; 
    private static final String OSNAME_ATTR_NAME = "osname";
    private static final String OSVERSION_ATTR_NAME = "osversion";
    private static final String OSARCH_ATTR_NAME = "osarch";
    private static final String USERNAME_ATTR_NAME = "username";
    private static final String USERDIR_ATTR_NAME = "userdir";
    private static final String WORKINGDIR_ATTR_NAME = "workingdir";
    private static final String JAVAVERSION_ATTR_NAME = "javaversion";
    private static final String JAVAVENDOR_ATTR_NAME = "javavendor";
    private static final String JAVAHOME_ATTR_NAME = "javahome";
    private static final String POPUPBOXWIDER_ATTR_NAME = "popupboxwider"; 
    private static final String POPUPBOXINVERSVIDEO_ATTR_NAME = "popupboxinversvideo"; 
    private static final String CLIPBOARD_ATTR_NAME = "clipboard";
    private static final String BEEP_ATTR_NAME = "beep";
    private static final String SOUND_ATTR_NAME = "sound";
	private static final String LOOKANDFEEL_ATTR_NAME = "lookandfeel";
	private static final String PRINTCOMMAND_ATTR_NAME = "printcommand";
	private static final String DEFAULTPRINTER_ATTR_NAME = "defaultprinter";
	private static final String PRINTERSCOMMAND_ATTR_NAME = "printerscommand";
	private static final String PRINTERSFILTER_ATTR_NAME = "printersfilter";
    private static final String NOTIFYBUSY_ATTR_NAME = "notifybusy";
    private static final String MULTISCREEN_ATTR_NAME = "multiscreen";
    private static final String EDITMODE_ATTR_NAME = "editmode";
    private static final String ACTIVATE_ATTR_NAME = "activate";
    private static final String KEEPALIVE_ATTR_NAME= "keepalive";
    private static final String TYPEAHEAD_ATTR_NAME= "typeahead";
    private static final String CLIPBOARDCONTEXTMENU_ATTR_NAME= "clipboardcontextmenu";
    
    /**
     * Filled once by the static block below and only read afterwards.
     */
    private static java.util.HashMap  attributeList=new java.util.HashMap();
    
    
    // attribute ids
    
    private static final int CLASS_ATTR_ID                  = 0;
    /**
     * Ids for the switches in setAttributeValue and getAttributeValue. Each must stay unique and
     * be registered in the static block; otherwise a request for its name goes to the superclass.
     */
    private static final int RETURN_LCASE_ATTR_ID           = 1;
    private static final int DRIVER_ATTR_ID					= 2;
    private static final int VERSION_ATTR_ID				= 3;
    private static final int JDLGVERSION_ATTR_ID				= 4;
    private static final int IPADDRESS_ATTR_ID				= 5;
    private static final int DNSNAME_ATTR_ID				= 6;
    private static final int DLGPORT_ATTR_ID				= 7;
    private static final int BASEURL_ATTR_ID				= 8;
    private static final int HELPBASEURL_ATTR_ID				= 9;
    private static final int SCREENRESOLUTION_ATTR_ID		= 10;
    private static final int SCREENWIDTH_ATTR_ID			= 11;
    private static final int SCREENHEIGHT_ATTR_ID			= 12;
    private static final int OSNAME_ATTR_ID					= 13;
    private static final int OSVERSION_ATTR_ID  			= 14;
    private static final int OSARCH_ATTR_ID					= 15;
    private static final int USERNAME_ATTR_ID				= 16;
    private static final int USERDIR_ATTR_ID				= 17;
    private static final int WORKINGDIR_ATTR_ID				= 18;
    private static final int JAVAVERSION_ATTR_ID			= 19;
    private static final int JAVAVENDOR_ATTR_ID				= 20;
    private static final int JAVAHOME_ATTR_ID				= 21;
    private static final int POPUPBOXWIDER_ATTR_ID			= 22;
    private static final int POPUPBOXINVERSVIDEO_ATTR_ID	= 23;
    private static final int CLIPBOARD_ATTR_ID              = 24;
    private static final int BEEP_ATTR_ID                   = 25;
    private static final int SOUND_ATTR_ID                  = 26;
    private static final int LOOKANDFEEL_ATTR_ID            = 27;
	private static final int PRINTCOMMAND_ATTR_ID           = 28;
	private static final int DEFAULTPRINTER_ATTR_ID         = 29;
	private static final int PRINTERSCOMMAND_ATTR_ID        = 30;
	private static final int PRINTERSFILTER_ATTR_ID         = 31;
	private static final int NOTIFYBUSY_ATTR_ID             = 32;
	private static final int MULTISCREEN_ATTR_ID            = 33;
	private static final int EDITMODE_ATTR_ID               = 34;
    private static final int ACTIVATE_ATTR_ID               = 35;
    private static final int KEEPALIVE_ATTR_ID              = 36;
    private static final int TYPEAHEAD_ATTR_ID              = 37;
    private static final int CLIPBOARDCONTEXTMENU_ATTR_ID   = 38;
    private static final int START_ATTR_ID                  = 39;
    private static final int ENABLE_REFERENCE_ATTR_ID       = 40;
    private static final int ENABLE_SCALEFACTOR_ATTR_ID     = 41;
    private static final int ENABLE_MAXIMIZE_ATTR_ID        = 42;
    private static final int ENABLE_SNAP_ATTR_ID            = 43;
    private static final int SNAP_ADJUST_SIZE_ATTR_ID       = 44;
    private static final int SNAP_MARGIN_ATTR_ID            = 45;
    private static final int ATOM_ATTR_ID                   = 46;
    private static final int ATOMS_ATTR_ID                  = 47;
    private static final int PLUGIN_ATTR_ID                 = 48;
    private static final int NOTIFY_ATTR_ID                 = 49;
    private static final int NOTIFY_ALL_ATTR_ID             = 50;
    private static final int DIALOG_W_OVERLAP_ATTR_ID       = 51;
    private static final int DIALOG_H_OVERLAP_ATTR_ID       = 52;
    private static final int DIALOG_SCROLL_ATTR_ID          = 53;
	
    static
    {
        // Registers every attribute name with its id. A name missing here makes both request
        // handlers forward the request to the superclass, even if a case exists for the id.
        attributeList.put(CLASS_ATTR_NAME, new Integer(CLASS_ATTR_ID));
        attributeList.put(RETURN_LCASE_ATTR_NAME, new Integer(RETURN_LCASE_ATTR_ID));
        attributeList.put(DRIVER_ATTR_NAME, new Integer(DRIVER_ATTR_ID));
        attributeList.put(VERSION_ATTR_NAME, new Integer(VERSION_ATTR_ID));
        attributeList.put(JDLGVERSION_ATTR_NAME, new Integer(JDLGVERSION_ATTR_ID));
        attributeList.put(IPADDRESS_ATTR_NAME, new Integer(IPADDRESS_ATTR_ID));
        attributeList.put(DNSNAME_ATTR_NAME, new Integer(DNSNAME_ATTR_ID));
        attributeList.put(DLGPORT_ATTR_NAME, new Integer(DLGPORT_ATTR_ID));
        attributeList.put(BASEURL_ATTR_NAME, new Integer(BASEURL_ATTR_ID));
        attributeList.put(HELPBASEURL_ATTR_NAME, new Integer(HELPBASEURL_ATTR_ID));
        attributeList.put(SCRENNRESOLUTION_ATTR_NAME, new Integer(SCREENRESOLUTION_ATTR_ID));
        attributeList.put(SCREENWIDTH_ATTR_NAME, new Integer(SCREENWIDTH_ATTR_ID));
        attributeList.put(SCREENHEIGHT_ATTR_NAME, new Integer(SCREENHEIGHT_ATTR_ID));
        attributeList.put(OSNAME_ATTR_NAME, new Integer(OSNAME_ATTR_ID));
        attributeList.put(OSVERSION_ATTR_NAME, new Integer(OSVERSION_ATTR_ID));
        attributeList.put(OSARCH_ATTR_NAME, new Integer(OSARCH_ATTR_ID));
        attributeList.put(USERNAME_ATTR_NAME, new Integer(USERNAME_ATTR_ID));
        attributeList.put(USERDIR_ATTR_NAME, new Integer(USERDIR_ATTR_ID));
        attributeList.put(WORKINGDIR_ATTR_NAME, new Integer(WORKINGDIR_ATTR_ID));
        attributeList.put(JAVAVERSION_ATTR_NAME, new Integer(JAVAVERSION_ATTR_ID));
        attributeList.put(JAVAVENDOR_ATTR_NAME, new Integer(JAVAVENDOR_ATTR_ID));
        attributeList.put(JAVAHOME_ATTR_NAME, new Integer(JAVAHOME_ATTR_ID));
        attributeList.put(POPUPBOXWIDER_ATTR_NAME, new Integer(POPUPBOXWIDER_ATTR_ID));
        attributeList.put(POPUPBOXINVERSVIDEO_ATTR_NAME, new Integer(POPUPBOXINVERSVIDEO_ATTR_ID));
        attributeList.put(CLIPBOARD_ATTR_NAME, new Integer(CLIPBOARD_ATTR_ID));
        attributeList.put(BEEP_ATTR_NAME, new Integer(BEEP_ATTR_ID));
        attributeList.put(SOUND_ATTR_NAME, new Integer(SOUND_ATTR_ID));
        attributeList.put(LOOKANDFEEL_ATTR_NAME, new Integer(LOOKANDFEEL_ATTR_ID));
        attributeList.put(PRINTCOMMAND_ATTR_NAME, new Integer(PRINTCOMMAND_ATTR_ID));
        attributeList.put(PRINTERSCOMMAND_ATTR_NAME, new Integer(PRINTERSCOMMAND_ATTR_ID));
        attributeList.put(PRINTERSFILTER_ATTR_NAME, new Integer(PRINTERSFILTER_ATTR_ID));
        attributeList.put(DEFAULTPRINTER_ATTR_NAME, new Integer(DEFAULTPRINTER_ATTR_ID));
        attributeList.put(NOTIFYBUSY_ATTR_NAME, new Integer(NOTIFYBUSY_ATTR_ID));
        attributeList.put(MULTISCREEN_ATTR_NAME, new Integer(MULTISCREEN_ATTR_ID));
        attributeList.put(EDITMODE_ATTR_NAME, new Integer(EDITMODE_ATTR_ID));
        attributeList.put(ACTIVATE_ATTR_NAME, new Integer(ACTIVATE_ATTR_ID));
    	attributeList.put(KEEPALIVE_ATTR_NAME, new Integer(KEEPALIVE_ATTR_ID));
    	attributeList.put(TYPEAHEAD_ATTR_NAME, new Integer(TYPEAHEAD_ATTR_ID));
    	attributeList.put(CLIPBOARDCONTEXTMENU_ATTR_NAME, new Integer(CLIPBOARDCONTEXTMENU_ATTR_ID));
    	attributeList.put(START_ATTR_NAME, new Integer(START_ATTR_ID));
    	attributeList.put(ENABLE_REFERENCE_ATTR_NAME, new Integer(ENABLE_REFERENCE_ATTR_ID));
        attributeList.put(ENABLE_SCALEFACTOR_ATTR_NAME, new Integer(ENABLE_SCALEFACTOR_ATTR_ID));
        attributeList.put(ENABLE_MAXIMIZE_ATTR_NAME, new Integer(ENABLE_MAXIMIZE_ATTR_ID));
        attributeList.put(ENABLE_SNAP_ATTR_NAME, new Integer(ENABLE_SNAP_ATTR_ID));
        attributeList.put(SNAP_ADJUST_SIZE_ATTR_NAME, new Integer(SNAP_ADJUST_SIZE_ATTR_ID));
        attributeList.put(SNAP_MARGIN_ATTR_NAME, new Integer(SNAP_MARGIN_ATTR_ID));
        attributeList.put(ATOM_ATTR_NAME, new Integer(ATOM_ATTR_ID));
        attributeList.put(ATOMS_ATTR_NAME, new Integer(ATOMS_ATTR_ID));
        attributeList.put(PLUGIN_ATTR_NAME, new Integer(PLUGIN_ATTR_ID));
        attributeList.put(NOTIFY_ATTR_NAME, new Integer(NOTIFY_ATTR_ID));
        attributeList.put(NOTIFY_ALL_ATTR_NAME, new Integer(NOTIFY_ALL_ATTR_ID));
        attributeList.put(DIALOG_W_OVERLAP_ATTR_NAME, new Integer(DIALOG_W_OVERLAP_ATTR_ID));
        attributeList.put(DIALOG_H_OVERLAP_ATTR_NAME, new Integer(DIALOG_H_OVERLAP_ATTR_ID));
        attributeList.put(DIALOG_SCROLL_ATTR_NAME, new Integer(DIALOG_SCROLL_ATTR_ID));
    }
    
    
    // helper class for TypeAheadManager
    public static final class TypeAheadItem
    {
        /**
         * One buffered input unit: the printable characters typed, plus the terminating key code
         * (VK_ENTER or VK_TAB), or 0 while the item is still open for more characters.
         */
        public StringBuilder chars = null;
        public int             termChar = 0;
    }


    // event queue for type-ahead control
    public static final class TypeAheadManager extends EventQueue
    {
        /**
         * Runs once, when ESystem's static typeAhead field is initialized. The invokeLater
         * runnable records the thread that dispatches it as the event dispatch thread for the
         * watchdog. The daemon timer runs the watchdog every 2500 ms after an initial 2500 ms, and
         * pushing this queue onto the system queue routes every later AWT event through
         * dispatchEvent below.
         */
        public TypeAheadManager()
        {
            watchdog = new Watchdog();
            
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    watchdog.setEventDispatchingThread(Thread.currentThread());
                }
            });
            
            new java.util.Timer(true).schedule(watchdog, 5*500, 5*500);
            
            items = new LinkedList();
            activeWindows = new LinkedList();
            
            Toolkit.getDefaultToolkit().getSystemEventQueue().push(this);
        }
        
        
        protected void finalize() throws Throwable
        {
            items = null;
            topWindow = null;
            currentSession = null;
            activeWindows = null;
            
            super.finalize();
        }
        
        
        // enables/disables recording/playing of type-ahead items
        public final void enable(boolean enable)
        {
            // Enabling only sets the flag; disabling also clears any buffered items and lifts the
            // blocked state.
            if (enable)
            {
                enabled = true;
                return;
            }
                
            enabled = false;
            
            clear();
        }
        
        
        public final synchronized void setTopWindow(Frame w, Object session)
        {
            // A new top window recomputes allowEvents from the windows that currently allow input.
            // A new session discards everything buffered, so keystrokes typed for one session are
            // never replayed in another.
            if (w != topWindow)
            {
                topWindow = w;
                allowEvents = activeWindows.contains(topWindow);
            }
            
            if (session != currentSession)
            {
                currentSession = session;
                clear();
            }
        }
        
        
        public final synchronized void allowEvents(boolean allow, Frame w)
        {
            boolean found = false;
            
            // Adds a window to activeWindows or removes it. allowEvents is recomputed only when
            // the list actually changed, so allowing a window already in the list has no effect.
            if (allow)
            {
                if (!activeWindows.contains(w))
                {
                    activeWindows.add(w);
                    found = true;
                }
            }
            else
                found = activeWindows.remove(w);
                
            if (found)
                allowEvents = activeWindows.contains(topWindow);
        }
        
        
        public final void clear()
        {
            // The buffer is only changed on the event dispatch thread. Other threads post the same
            // work with invokeAndWait and block until it has run, and any failure is rethrown as a
            // RuntimeException. Discarding a non-empty buffer stops the timeout and beeps through
            // notifyBusy, and blocked is reset either way.
            if (SwingUtilities.isEventDispatchThread())
            {
                if (items.size() != 0)
                {
                    stopTimeout();
                    items.clear();
                    notifyBusy();
                }
                
                blocked = false;
            }
            else
            {
                try
                {
                    SwingUtilities.invokeAndWait(new Runnable()
                    {
                        public void run()
                        {
                            if (items.size() != 0)
                            {
                                stopTimeout();
                                items.clear();
                                notifyBusy();
                            }
                            
                            blocked = false;
                        }
                    });
                }
                catch (Throwable x)
                {
                    throw new RuntimeException(x);
                }
            }
        }
        
        
        /**
         * Returns true when the key event has been absorbed into the buffer and false when input
         * must be blocked. KEY_TYPED appends a printable character to the open item; undefined
         * characters and control characters below 0x20 are ignored but still count as absorbed.
         * KEY_RELEASED and other ids are absorbed without changes.
         */
        private final boolean enqueue(KeyEvent evnt)
        {
            if (blocked)
                return false;
                
            switch (evnt.getID())
            {
                case KeyEvent.KEY_TYPED:
                    {
                        char c = evnt.getKeyChar();
                        
                        if (c == KeyEvent.CHAR_UNDEFINED || c < 0x20) // ignore
                            break;
                        
                        // enqueue new character
                        
                        TypeAheadItem item = itemToEnqueue();
                        
                        if (item.chars == null)
                            item.chars = new StringBuilder();
                        
                        item.chars.append(c);
                    }
                    
                    break;
                    
                // Enter or Tab without modifiers closes the open item with that key as terminator.
                // Other non-action keys with codes from 0x20 and no Alt, Ctrl or Meta are
                // absorbed, because their characters arrive as KEY_TYPED. Action keys such as
                // arrows or function keys, modified keys and other control codes set blocked and
                // return false.
                case KeyEvent.KEY_PRESSED:
                    if (!evnt.isActionKey()) // ignore action keys
                    {
                        int c = evnt.getKeyCode();
                        
                        // check if terminating character
                        
                        if (c == KeyEvent.VK_ENTER || c == KeyEvent.VK_TAB)
                        {
                            if (evnt.getModifiers() == 0) // make sure no modifiers are pressed
                            {
                                itemToEnqueue().termChar = c;
                                break;
                            }
                        }
                            
                        // consume generic keys unless option/command/control-key is pressed
                                
                        if (c >= 0x20
                        &&  !evnt.isAltDown()
                        &&  !evnt.isControlDown()
                        &&  !evnt.isMetaDown())
                        {
                            break;
                        }
                    }
                
                    blocked = true;
                    return false;
                    
                default: // ignore other events
                    break;
            }
            
            return true;
        }
        
        
        private final TypeAheadItem itemToEnqueue()
        {
            // Every buffered key restarts the 10-second timeout. The last item is reused while it
            // has no terminator, so typing a, b, Enter, c, d gives two items: "ab" ending with
            // VK_ENTER, and "cd" still open.
            startTimeout();
            
            if (items.size() != 0)
            {
                TypeAheadItem item = (TypeAheadItem)items.getLast();
                
                if (item.termChar == 0)
                    return item;
            }
            
            TypeAheadItem item = new TypeAheadItem();
            
            items.addLast(item);
            
            return item;
        }
        
        
        // push item at front of queue
        public final void pushItem(TypeAheadItem item)
        {
            // Puts an item back at the head, so the next nextItem call returns it, and restarts
            // the timeout.
            items.addFirst(item);
            startTimeout();
        }
        
        
        // get next item in queue
        public final TypeAheadItem nextItem()
        {
            int sz = items.size();
            
            // Taking the last item, or finding none, lifts the block, so input is accepted again
            // once the buffer drains.
            if (sz <= 1)
                blocked = false;
                
            return sz != 0 ? (TypeAheadItem)items.removeFirst() : null;
        }
        
        
        // process next pending typeahead events
        public final void processPendingEvents(AbstractControl control)
        {
            // Hands one item to the control, and if the control rejects it the whole buffer is
            // discarded with a beep. The timeout is paused during handling and restarted only if
            // items remain.
            stopTimeout();
            
            TypeAheadItem item = nextItem();
                
            if (item != null && !control.acceptTypeAhead(item))
                clear();
                    
            if (items.size() != 0)
                startTimeout();
        }
        
        
        /**
         * enabled mirrors the type-ahead setting, and allowEvents is true when the top window is
         * in activeWindows. blocked stays set after a key that cannot be buffered, until the
         * buffer is cleared or drained.
         */
        private boolean enabled     = false;
        private boolean allowEvents = false;
        private boolean blocked     = false;
        private LinkedList items;
        private Frame topWindow = null;
        private Object currentSession = null;
        private LinkedList activeWindows;
        private Watchdog watchdog;
        
        // Counter of consecutive repetitions of the same event that arrived within 50ms of each other
        private int dispatchFilterCount = 0;

        // Hash value of the source of the last filtered event
        private int dispatchFilterLastHash = 0;

        // Time value of the last event object processed
        private long dispatchFilterLastTime = 0;

        // Number of times a event has to repeat at least before any filtering takes place
        private static final int DISPATCH_FILTER_COUNT_THRESHOLD = 30;

        // Time that is the maximum amount of time that is allowed to pass between
        // two identical events before it is considered to be an "acceptable" event,
        // thus resetting the repeat counter
        private static final int DISPATCH_FILTER_TIME_THRESHOLD = 50;
        
				/**
				 * Seconds a single dispatch may run before the watchdog prints the dispatch
				 * thread's stack and starts interrupting it; with the 2500 ms schedule, a stall is
				 * noticed after 10 to 12.5 seconds.
				 */
				private static final int watchdogTimeout = 10; // seconds

        protected void dispatchEvent(AWTEvent evnt)
        {
            // Drop rapid repeats of the same WInputMethod invocation event once
            // the repeat threshold has been reached
            if (
            	evnt.getID() == InvocationEvent.INVOCATION_DEFAULT &&
            	evnt.paramString().indexOf(",runnable=sun.awt.windows.WInputMethod$1@") > 0
           )
            {
            	// The first matching event from a new source resets the count, and each further
            	// one from the same source within 50 ms of the previous raises it. The 31st event
            	// of such a burst reaches 30 and is dropped, as is every following one, until a
            	// gap longer than 50 ms resets the count. Dropped events still update the last
            	// time, so an unbroken burst stays filtered.
            	long dispatchFilterCurrentTime = System.currentTimeMillis();
            	Object dispatchFilterObject = evnt.getSource();
            	int dispatchFilterCurrentHash = dispatchFilterObject != null ? dispatchFilterObject.hashCode() : 0;

            	if (dispatchFilterCurrentHash != dispatchFilterLastHash)
            	{
            		dispatchFilterCount = 0;
            		dispatchFilterLastHash = dispatchFilterCurrentHash;
            	}
            	else
           		if (
           			dispatchFilterLastTime != 0 &&
            		(dispatchFilterCurrentTime - dispatchFilterLastTime) <= DISPATCH_FILTER_TIME_THRESHOLD
		          )
            	{
            		// We have to filter this event
            		if (++dispatchFilterCount >= DISPATCH_FILTER_COUNT_THRESHOLD)
            		{
	            		if (Debug.isLog(2, 1))
								Debug.log(2, 1, "NOTE: event filtered: " + evnt.paramString());

	            		dispatchFilterLastTime = dispatchFilterCurrentTime;
	            		return;
            		}
            	}
            	else
            	{
            		// same source as before, but arrived too late; reset the counter
            		dispatchFilterCount = 0;
            	}

            	dispatchFilterLastTime = dispatchFilterCurrentTime;
            }

            // The finally block below calls watchdog.end() on every exit, also when dispatching
            // throws, so the watchdog never sees a stale timestamp on an idle dispatch thread.
            watchdog.begin();

            try
            {

            // With type-ahead disabled, and for non-input events such as paint or invocation
            // events, dispatching continues without buffering.
            if (!enabled || !(evnt instanceof InputEvent))
            {
                super.dispatchEvent(evnt);
                return;
            }
            
            InputEvent ievnt = (InputEvent)evnt;
            
            Component component = ievnt.getComponent();
            
            // Walks up to the enclosing window. Only input inside a GridDialog or an
            // EPopupBox.PopupBoxWindow is subject to buffering; everything else is dispatched
            // normally.
            while (component != null && !(component instanceof Window))
                component = component.getParent();

            if (component == null || !(component instanceof GridDialog) && !(component instanceof EPopupBox.PopupBoxWindow))
            {
                super.dispatchEvent(evnt);
                return;
            }
            
            // block input if arriving from a non-active window, or if a previous keyboard event
            // returned a partial match
            
            if (ievnt instanceof KeyEvent)
            {
                boolean signalBusy = false;

                // While blocked, a key is consumed with a beep. When the window allows input and
                // nothing is buffered, it is dispatched at once. Otherwise it is buffered and
                // consumed, or, if enqueue refuses it, consumed with a beep, so a key never
                // overtakes keys still queued.
                if (blocked)
                    signalBusy = true;
                else if (allowEvents && items.size() == 0)
                    signalBusy = false;
                else
					// queue the keyboard event for later processing
                    if (enqueue((KeyEvent)evnt))
                    {
                        // event has been enqueued - consume
                        ievnt.consume();
                        return;
                    }
					else
                         signalBusy = true;
                
                if (signalBusy)
                 {
                     ievnt.consume();
                     notifyBusy();
                     return;
                }
            }
            
            // check if it's a mouse event
            
            else if (ievnt instanceof MouseEvent)
            {
                // A mouse press discards buffered keys and lifts the block, and the press itself
                // is still dispatched.
                if (evnt.getID() == MouseEvent.MOUSE_PRESSED) // clear type-ahead buffer if mouse-pressed event arrives
                    clear();
            }
                
            // pass event to super-class
            
            super.dispatchEvent(evnt);
            }
            finally
            {
                watchdog.end();
            }
        }
        
        
        private static void notifyBusy()
        {
            // Beeps through the shared ESystem, so it follows the notifybusy setting.
            ESystem.getObject().notifyBusy();
        }
        
        
        private Timer timeout = null;
        
        
        private final void startTimeout()
        {
            // A single Swing timer fires once, 10 seconds after the last buffered key or push;
            // restart moves the deadline rather than creating a second timer.
            if (timeout == null)
            {
                timeout = new Timer(10000, new Timeout());
                timeout.setRepeats(false);
                timeout.start();
            }
            else
                timeout.restart();
        }
        
        
        private final void stopTimeout()
        {
            if (timeout != null)
            {
                timeout.stop();
                timeout = null;
            }
        }
        
        
        private final class Timeout implements ActionListener
        {
            public void actionPerformed(ActionEvent evnt)
            {
                // After 10 seconds without new keys, the buffer is discarded with a beep. The
                // field is nulled first, so the next buffered key creates a fresh timer.
                if (timeout != null)
                {
                    timeout = null;
                    clear();
                }
            }
        }
        
        
        private final class Watchdog extends java.util.TimerTask
        {
            public void setEventDispatchingThread(Thread edt)
            {
                synchronized (lock)
                {
                    this.edt = edt;
                }
            }
            
            public void begin()
            {
                // begin records the start time under the lock only once StartUp is initialized,
                // and end writes -1. timestampModified tells run whether any dispatch began or
                // ended since it last looked.
                if (StartUp.isInitialized())
                {
                    synchronized (lock)
                    {
                        timestamp = System.currentTimeMillis();
                        timestampModified = true;
                    }
                }
            }
            
            public void end()
            {
                synchronized (lock)
                {
                    timestamp = -1;
                    timestampModified = true;
                }
            }
            
            public void run()
            {
                Thread edt;
                long   timestamp;
                
                synchronized (lock)
                {
                    edt = this.edt;
                    timestamp = this.timestamp;
                    timestampModified = false;
                }
         
                // Nothing to do while the dispatch thread is unknown or no dispatch is running.
                if (edt == null || timestamp == -1)
                    return;
                
                // A dispatch that began less than 10 seconds ago is left alone; one running longer
                // gets its stack printed to standard error.
                if (System.currentTimeMillis() - timestamp < watchdogTimeout * 1000)
                    return;
                    
                System.err.println("Java Event Dispatch Thread blocked for more than " + watchdogTimeout + " seconds - signaling");
                
                StackTraceElement[] trace = edt.getStackTrace();
                
                for (int t=0; t<trace.length ; ++t)
                {
                    String callLoc = trace[t].toString();

                    System.err.println("  at " + callLoc);
                }
                
                try
                {
                    boolean modified;
                    
                    // keep interrupting the event dispatch thread until it makes progress again
                    do
                    {
                        // The thread is interrupted every 20 ms until begin or end is called
                        // again, which happens when the stuck dispatch returns or a nested
                        // dispatch starts, or until the recorded thread becomes null.
                        edt.interrupt();
                        
                        Thread.sleep(20);
                        
                        synchronized (lock)
                        {
                            edt = this.edt;
                            modified = timestampModified;
                        }
                    }
                    while (edt != null && !modified);
                }
                catch (InterruptedException x)
                {
                }
            }
            
            private final Object lock = new Object();
            private long timestamp = -1;
            private boolean timestampModified;
            private Thread edt;
        }
        
    }
    
    
    /**
     * Instance of TypeAheadManager (which controls 'type-ahead'-functionality).
     */
    public static final TypeAheadManager typeAhead = new TypeAheadManager();
}
