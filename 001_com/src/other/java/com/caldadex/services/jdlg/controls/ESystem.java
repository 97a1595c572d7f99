/*
 * Serves as the system-level control object: it reports host, operating system, JVM, screen and
 * memory facts, and runs system actions such as clipboard copy and paste on controls, file
 * dialogs, tooltip and font settings, a cache of dialog sizes, and the registry of application ids
 * and applications. Attribute reads and writes arrive through setter and getter; these first offer
 * the attribute to the superclass and pass it on to GetSet_ESystem only when the superclass
 * returns 8. The IP address, DNS name, base URL and help base URL are static, so every instance
 * shares them, while the file chooser, filter, clipboard and cache state belong to each instance.
 * setStartapp needs registerSemaphoreClass and addPropertyChangeListener to have been called
 * first, because it fires an event and then blocks on the registered semaphore until a result is
 * set.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.services.Application.StartUp;
import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.nonvisuals.GetSet_ESystem;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;
import com.caldadex.services.tools.pkg;
import com.caldadex.services.web.BrowserAccessor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Window;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.TreeMap;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import perform.PFileUtils;
import perform.PImageUtils;
import perform.POptionPane;
import perform.PPopupUnits;
import perform.PString;
import perform.PTextUtils;
import perform.PXMLAdapter;
import perform.PerformUtilities;
import perform.email.PEmailClient;
import perform.ftp.PFTPClientAdapter;
import perform.html.PHTMLBrowser;
import perform.itext.PIiTextAdapter;
import perform.itext.PiTextAdapter;
import perform.pdfbox.PPDFBoxAdapter;
import perform.rest.PRESTAdapter;
import perform.tools.SemaphoreClass;

public class ESystem extends PSystemApplication
  {
  
  /**
   * Lowercase attribute keys; most of them pair with a get or set method below whose name is the
   * key with a capital first letter, for example "screenwidth" and getScreenwidth.
   */
  public static final String CLASS_ATTR_NAME = "system";
  public static final String DRIVER_ATTR_NAME = "driver";
  public static final String VERSION_ATTR_NAME = "version";
  public static final String IPADDRESS_ATTR_NAME = "ipaddress";
  public static final String MACADDRESS_ATTR_NAME = "macaddress"; 
  public static final String DNSNAME_ATTR_NAME = "dnsname";
  public static final String RUNSRVPORT_ATTR_NAME = "runsrv";
  public static final String DLGSRVPORT_ATTR_NAME = "dlgsrv";
  public static final String BASEURL_ATTR_NAME = "baseurl";
  public static final String HELPBASEURL_ATTR_NAME = "helpbaseurl";
  public static final String SCREENRESOLUTION_ATTR_NAME = "screenresolution";
  public static final String SCREENWIDTH_ATTR_NAME = "screenwidth";
  public static final String SCREENHEIGHT_ATTR_NAME = "screenheight";
  public static final String SCREENSIZE_ATTR_NAME = "screensize";
  public static final String OSNAME_ATTR_NAME = "osname";
  public static final String OSVERSION_ATTR_NAME = "osversion";
  public static final String OSARCH_ATTR_NAME = "osarch";
  public static final String USERNAME_ATTR_NAME = "username";
  public static final String USERDIR_ATTR_NAME = "userdir";
  public static final String WORKINGDIR_ATTR_NAME = "workingdir";
  public static final String JAVAVERSION_ATTR_NAME = "javaversion";
  public static final String JAVAVENDOR_ATTR_NAME = "javavendor";
  public static final String JAVAHOME_ATTR_NAME = "javahome";
  public static final String FILESEPARATOR_ATTR_NAME = "fileseparator";
  public static final String BEEP_ATTR_NAME = "beep";
  public static final String DATE_ATTR_NAME = "date";
  public static final String GC_ATTR_NAME = "gc";
  public static final String ACTIVEDLGBOUNDS_ATTR_NAME = "activedlgbounds";
  public static final String JDLGVERSION_ATTR_NAME = "jdlgversion";
  public static final String TOOLTIPDELAY_ATTR_NAME = "tooltipdelay";
  public static final String DEFAULTFONT_ATTR_NAME = "defaultfont";
  public static final String PROGS_ATTR_NAME = "progs";
  public static final String ARGS_ATTR_NAME = "args";
  public static final String BASEPOPUPRULE_ATTR_NAME = "basepopuprule";
  public static final String RIGHTMOUSERULE_ATTR_NAME = "rightmouserule";
  public static final String OVERWRITEMODE_ATTR_NAME = "overwritemode";
  public static final String CURRMEM_ATTR_NAME = "currmem";
  public static final String MAXMEM_ATTR_NAME = "maxmem";
  public static final String FREEMEM_ATTR_NAME = "freemem";
  public static final String APPIDNAME_ATTR_NAME = "appidname";
  public static final String STARTAPP_ATTR_NAME = "startapp";  
  public static final String COPY_ATTR_NAME = "copy";  
  public static final String COPYCONTENT_ATTR_NAME = "copycontent";  
  public static final String COPYSTRING_ATTR_NAME = "copystring";  
  public static final String APPEND_ATTR_NAME = "append";  
  public static final String PASTE_ATTR_NAME = "paste";  
  public static final String SAVEDIALOG_ATTR_NAME = "savedialog";
  public static final String STARTDIR_ATTR_NAME = "startdir";
  public static final String CURRENTDIR_ATTR_NAME = "currentdir";
  public static final String OPENDIALOG_ATTR_NAME = "opendialog";
  public static final String FILEFILTER_ATTR_NAME = "filefilter";
  public static final String USERFILERENAME_ATTR_NAME = "userfilerename";
  public static final String HTMLBROWSER_ATTR_NAME = "htmlbrowser";
  public static final String RCLIENTNAME_ATTR_NAME = "rclientname";
  public static final String RCLIENTIP_ATTR_NAME = "rclientip";
  public static final String PRINTCOMMAND_ATTR_NAME = "printcommand";
  public static final String DEFAULTPRINTER_ATTR_NAME = "defaultprinter";
  public static final String IMAGESIZE_ATTR_NAME = "imagesize";
  public static final String DELDLGSIZECACHE_ATTR_NAME = "deldlgsizecache";
  public static final String DISKSPACE_ATTR_NAME = "diskspace";
  
  @Override
  public int setter(SetMessage msg, String attribute_name, ControlsManager cm)
    {
    // The superclass gets the first chance; any code other than 8 is returned unchanged, so only 8
    // hands the attribute on to GetSet_ESystem.
    int return_code = super.setter(msg, attribute_name, cm);
    if(return_code != 8) return return_code;
    try
      {
      // An exception thrown from the delegate is turned into return code 1 instead of reaching the
      // caller.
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
    // Same order as setter: superclass first, GetSet_ESystem only on code 8, and 1 for any
    // exception.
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

  
  protected ESystem()
    {
    // The path fragment "system" is the name this object is known by; each instance gets its own
    // BrowserAccessor, which executeBrowserRequest uses.
    super(true);
    setPathFragment("system");
    browserAccessor = new BrowserAccessor();
    }

  public static ESystem getObject()
    {
    // The shared instance is created on the first call and reused after that; getNewObject instead
    // returns a separate instance that still shares every static field with it.
    if(object == null)
      {
      object = new ESystem();
      }
    return object;
    }

  public static ESystem getNewObject()
    {
    return new ESystem();
    }

  public void dispose() 
    {
    // disposing is done with a boolean argument
    }

  
  /**
   * The isDisposed guard makes repeated calls do nothing; the finallyCalled argument is not read.
   * Listeners are removed before changeSupport is dropped, so the support object holds no
   * references to listeners afterwards.
   */
  public void dispose(boolean finallyCalled) throws Throwable
    {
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

  protected void finalize() throws Throwable
    {
    // Runs the same cleanup as an explicit dispose(true); once isDisposed is set, this becomes a
    // no-op.
    dispose(true);
    }
  
  
  private static ESystem object = null;
  /**
   * Static and written only through setIPAddress, which accepts a value only while this is still
   * empty, so the first non-null address set is the one that stays.
   */
  private static String ipaddress = "";
  /**
   * Per-instance cache filled lazily by getMACAddress; it stays null after a failed lookup, so the
   * next call tries again.
   */
  private String macaddress = null;
  private static String dnsname = "";
  /**
   * Both base URLs are static but written through instance setters, so a value set on any instance
   * changes them for all.
   */
  private static String baseURL = "";
  private static String helpBaseURL = "";

  protected BrowserAccessor browserAccessor = null;

  /**
   * Keyed by String through putProg and putArg; a TreeMap rejects a null key with an exception,
   * which the accessors below swallow.
   */
  protected TreeMap progs = new TreeMap();
  protected TreeMap args = new TreeMap();
  /**
   * Holds the application ids in use, with the most recently issued id on top; newAppId derives
   * the next id from the top element.
   */
  protected Stack appIds = new Stack();
  /**
   * Maps an application id string to its EApplication; Hashtable rejects null keys and values, and
   * putApplication swallows that failure.
   */
  protected Hashtable applications = new Hashtable();

  /**
   * One-shot start directory: initFileChooser applies it to the chooser and then clears it, so it
   * affects only the next dialog.
   */
  protected String currentDirectory = null;
  protected JFileChooser fc = null;
  protected PFileFilter ff = null;
  public static final String filterALL = "*";
  public static final String filterDIR = "/";
  public static final String[] filterDescriptionTxt = { ".txt", ".csv", ".data" };
  public static final String[] filterDescriptionPdf = { ".pdf" };
  public static final String[] filterDescriptionRtf = { ".rtf", ".doc" };
  public static final String[] filterDescriptionHtm = { ".htm", ".html" };
  public static final String[] filterDescriptionDIR = { filterDIR };
  public static final String[] filterDescriptionALL = { filterALL };
  /**
   * The list parsed from the last setFilefilter call that did not name a predefined filter;
   * getFilefilter returns it when fileFilter has no alias.
   */
  protected String[] filterDescriptionUser = null;
  protected String[] fileFilter = filterDescriptionTxt;
  /**
   * Set by setFilefilter to make the next initFileChooser apply the filter and selection mode
   * again.
   */
  protected boolean filterChanged = false;
  protected boolean userFileRename = true;
  protected PHTMLBrowser htmlBrowser = null;
  /**
   * Set by setHtmlbrowser and cleared by htmlBrowserToFront, so the browser is brought forward at
   * most once for each URL set.
   */
  private boolean needToActivate = false;
  /**
   * The tooltip dismiss delay in effect before the first setTooltipdelay call, captured once so
   * that a value of 0 can restore it.
   */
  protected Integer defaultToolTipDelay = null;
  protected String currentFileBoxDirectory = null;
  protected java.util.Properties dialogSizes = null;
  private PropertyChangeSupport changeSupport = null;
  protected SemaphoreClass semaphoreClass = null;

  public static void setIPAddress(String address)
    {
    // A null address is ignored, and once a non-empty address is stored, later calls have no
    // effect.
    if(address != null && ipaddress.length() == 0) ipaddress = address;
    }

  public static void setDnsname(String name)
    {
    if(name != null && dnsname.length() == 0) dnsname = name;
    }

  public String getDriver()
    {
    return "JDLG";
    }

  public String getVersion()
    {
    return "Caldadex JDLG";
    }

  public String getIPAdress()
    {
    return ipaddress;
    }

  public String getMACAddress()
    {
    // The address is looked up once per instance and then served from macaddress.
    if(macaddress == null)
      {
      try
        {
        // Finds the network interface bound to the stored IP address and reads its hardware
        // address; no matching interface, or no hardware address, raises an exception that the
        // catch below handles.
        byte[] mac = NetworkInterface.getByInetAddress(InetAddress.getByName(ipaddress)).getHardwareAddress();
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < mac.length; i++)
          {
          // Each byte becomes two uppercase hex digits, with a hyphen between bytes; bytes 0x0A,
          // 0x1B and 0xFF give "0A-1B-FF", because %X prints a negative byte as its unsigned
          // value.
          sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
          }
        macaddress = sb.toString();
        }
      catch(Exception ex)
        {
        // The failure is only traced; macaddress stays null and the method returns "".
        if(pkg.trace) pkg.getTracer().write(this, "getMACAddress", ex.toString());
        }
      }
    return macaddress != null ? macaddress : ""; 
    }
  
  public String getDnsname()
    {
    return dnsname;
    }

  public int getRunsrv()
    {
    return StartUp.runSrvPort;
    }

  public int getDlgsrv()
    {
    return StartUp.dlg_con_port;
    }

  public void setHelpBaseURL(String baseURL)
    {
    // The parameter name hides the static baseURL, but this writes helpBaseURL.
    helpBaseURL = baseURL;
    }

  public String getHelpBaseURL()
    {
    return helpBaseURL;
    }

  public void setBaseURL(String baseURL)
    {
    // The parameter has the same name as the static field, so the class qualifier is needed for
    // the assignment to reach the field.
    ESystem.baseURL = baseURL;
    }

  public String getBaseURL()
    {
    return baseURL;
    }
  
  public int getScreenresolution()
    {
    return java.awt.Toolkit.getDefaultToolkit().getScreenResolution();
    }

  public int getScreenwidth()
    {
    // Uses the available screen area reported by PerformUtilities rather than the full screen, and
    // so does getScreenheight.
    return PerformUtilities.getAvailableScreenSize().width;
    }

  public int getScreenheight()
    {
    return PerformUtilities.getAvailableScreenSize().height;
    }

  public String getScreensize()
    {
    Dimension d = PerformUtilities.getAvailableScreenSize();
    // The result is "width,height" with no spaces, for example "1920,1040".
    return d.width + "," + d.height;
    }

  public String getOsname()
    {
    return PString.getSystemProperty("os.name");
    }

  public String getOsversion()
    {
    return PString.getSystemProperty("os.version");
    }

  public String getOsarch()
    {
    return PString.getRealOSArch();
    }

  public String getUsername()
    {
    return PString.getSystemProperty("user.name");
    }

  public String getUserdir()
    {
    String ret = PString.getUserHomeProperty("");
    // Callers always get a string, never null.
    if(ret == null) ret = "";
    return ret;
    }

  public String getWorkingdir()
    {
    return PString.getSystemProperty("user.dir");
    }

  public String getJavaversion()
    {
    return PString.getSystemProperty("java.version");
    }

  public String getJavavendor()
    {
    return PString.getSystemProperty("java.vendor");
    }

  public String getJavahome()
    {
    return PString.getSystemProperty("java.home");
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
    // Beeps value times; a zero or negative value produces no beep.
    for(int i = 1; i <= value; i++)
      {
      java.awt.Toolkit.getDefaultToolkit().beep();
      }
    }

  public void executeBrowserRequest(String urlString)
    {
    // The browser call runs on its own thread, so the caller does not wait for the browser to
    // open.
    class WebExec implements Runnable
      {
      public WebExec(String url)
        {
        this.url = url;
        }

      public void run()
        {
        pkg.getTracer().write(this, "executeHelpRequest", url);
        // browserAccessor is read from the enclosing instance when the thread runs, not when the
        // request is made.
        browserAccessor.showURL(url);
        url = null;
        }

      String url = null;
      }
    new Thread(new WebExec(urlString)).start();
    }

  public String getProgs(String key)
    {
    try
      {
      // A missing key returns null; a key the TreeMap cannot compare, or a value that is not a
      // String, ends in the catch, which also returns null.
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
    // Exposes the shared text overwrite flag as 1 or 0.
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
    return (int) ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / (long) 1024);
    }

  public int getMaxmem()
    {
    // Berechnet den maximal verfuegbaren Speicherrahmen in KB
    try
      {
      // maxMemory is in bytes, so the result is in KB; any Throwable here gives -1.
      return (int) (Runtime.getRuntime().maxMemory() / (long) 1024);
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
      // The used percentage of maxMemory is truncated before it is subtracted from 100; 256 MB
      // used of a 1024 MB maximum gives 100 - 25 = 75, and 30.5 percent used gives 70.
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
      // Without a registered listener nothing is fired and the method returns 11 at once, without
      // waiting.
      if(changeSupport != null)
        {
        // The argument is split on the inherited sep separator, and the resulting array is the new
        // value of the "NewSession" event.
        String[] args = PString.split(value, sep);
        // The old value is null, so PropertyChangeSupport always delivers the event; listeners run
        // on this thread before doWait is reached.
        changeSupport.firePropertyChange("NewSession", null, (Object) args);
        if(pkg.trace) pkg.getTracer().write(this, "setStartapp", "waiting for return value...");
        // Blocks inside the semaphore registered through registerSemaphoreClass; if none is
        // registered, the exception path returns 11.
        semaphoreClass.doWait();
        if(pkg.trace) pkg.getTracer().write(this, "setStartapp", "waiting finished!");
        Boolean success = semaphoreClass.getStartSessionExternalReturnValue();
        // Only an explicit TRUE counts as success; null or FALSE falls through to return code 11.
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
    if(listener != null)
      {
      // The support object is created on the first listener, and a null listener is ignored, so
      // changeSupport is non-null only when at least one listener was added.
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

  private void removePropertyChangeListeners()
    {
    if(changeSupport != null)
      {
      // Works on the array the support returns and removes each listener in it one at a time.
      PropertyChangeListener[] listeners = changeSupport.getPropertyChangeListeners();
      int len = listeners.length;
      for(int i = 0; i < len; i++)
        {
        changeSupport.removePropertyChangeListener(listeners[i]);
        }
      }
    } 

   public void registerSemaphoreClass(SemaphoreClass sema)
     {
     // Has to be called before setStartapp, which waits on this object and reads its result.
     semaphoreClass = sema;
     }  

  public int newAppId()
    {
    // An empty stack yields id 1; otherwise the new id is one more than the top element. With
    // [1,2,3] the next id is 4, after removeAppId(3) it is 3 again, and after removeAppId(2) on
    // [1,2,3] it is still 4.
    int appId = 1;
    if(appIds.empty())
      {
      appIds.push(new Integer(appId));
      }
    else
      {
      try
        {
        // A failure here leaves appId at 1 without pushing it.
        appId = ((Integer) appIds.peek()).intValue() + 1;
        appIds.push(new Integer(appId));
        }
      catch(Exception ign)
        {
        }
      }
    return appId;
    }

  public void removeAppId(int appId)
    {
    try
      {
      // Stack.remove(Object) removes the first element equal to the boxed id; an id that is not
      // present is ignored.
      appIds.remove(new Integer(appId));
      }
    catch(Exception ign)
      {
      }
    }

  public void putApplication(String appId, EApplication app)
    {
    try
      {
      // Ids that are blank after trimming are ignored; a null id or app throws, and the catch
      // swallows that.
      if(appId.trim().length() > 0) applications.put(appId, app);
      }
    catch(Throwable t)
      {
      }
    }

  public EApplication getApplication(String appId)
    {
    try
      {
      // Returns null when the id is unknown, or when the lookup throws, as it does for a null id.
      return (EApplication) applications.get(appId);
      }
    catch(Throwable t)
      {
      return null;
      }
    }

  public void removeApplication(String appId)
    {
    try
      {
      applications.remove(appId);
      }
    catch(Throwable t)
      {
      }
    }

  public int setAppidname(String value /* [appId,]id + sep + idname */)
    {
    try
      {
      // The part before the first sep is "[appId,]id" and the rest is the id name; if sep is
      // missing, idx is -1, substring throws, and the result is 11.
      int idx = value.indexOf(sep);
      String head = value.substring(0, idx);
      String idName = value.substring(idx + 1);
      int appId = 0; // wird genommen, wenn keine Id angegeben ist
      String id = head;
      // "5,abc" + sep + "Name" gives appId 5, id "abc" and idName "Name"; "abc" + sep + "Name"
      // keeps appId 0. A non-numeric appId throws NumberFormatException, which leads to 11.
      int idx1 = head.indexOf(',');
      if(idx1 != -1) // Es wurde eine Id angegeben
        {
        appId = Integer.parseInt(head.substring(0, idx1));
        id = head.substring(idx1 + 1);
        }
      // Only a true result from StartUp counts as success; everything else reaches return code 11.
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
      System.gc(); // Anstossen der Garbage-Collection
      }
    catch(Throwable t)
      {
      }
    }

  public String getActivedlgbounds()
    {
    // Reports the active frame as "x,y,width,height", or "" when no frame is active.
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

  public String getJdlgversion()
    {
    return "23.03.10-1.8";
    }

  public void setTooltipdelay(int value)
    {
    // The original delay is captured only on the first call, before anything changes it, so later
    // calls with 0 still restore the delay that was in effect at startup.
    if(defaultToolTipDelay == null) defaultToolTipDelay = 
      new Integer(ToolTipManager.sharedInstance().getDismissDelay());
    // Dismiss delays are in milliseconds: 5000 keeps a tooltip up for 5 seconds, 0 restores the
    // captured default, and any negative value uses Integer.MAX_VALUE so tooltips do not time out.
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
      // The format is "[size],[charwidth],[fontname]", and empty parts keep the current value:
      // "12" changes only the size, while "12,7,Dialog" sets all three.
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
          // The char width is stored before the font is rebuilt; it is assigned only after its own
          // parse succeeds, so a return of 11 leaves StartUp unchanged.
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
      // The font is always rebuilt with PLAIN style, so any bold or italic style of the previous
      // default font is dropped.
      StartUp.DefaultFont = new Font(name, Font.PLAIN, size);
      return 0;
      }
    catch(Throwable ex)
      {
      if(pkg.trace) pkg.getTracer().write(this, "setDefaultfont", ex.toString());
      return 11;
      }
    }

  public String getDefaultfont()
    {
    // Produces the same "size,charwidth,name" format that setDefaultfont accepts, for example
    // "12,7,Dialog".
    return String.valueOf(StartUp.DefaultFont.getSize())
    + "," + String.valueOf(StartUp.CharWidth)
    + "," + StartUp.DefaultFont.getName();
    }

  public String getImagesize(String urlString)
    {
    try
      {
      Image image = PImageUtils.loadImage(new URL(urlString));
      if(image != null)
        {
        // Image.getWidth and getHeight with a null observer return -1 for a size that is not yet
        // known, so "-1,-1" can come back instead of null.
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
    // Null means the URL was malformed, the image could not be loaded, or reading its size failed.
    return null;
    }

  public int setCopycontent(Control control)
    {
    try
      {
      StringBuilder sb = getContent(control);
      // getContent returns null for control types it does not handle, and that is reported as 11.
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
      // Appends the control's text to the current clipboard text, with a newline only when the
      // clipboard is non-empty: clipboard "a" and control "b" give "a\nb", and an empty clipboard
      // gives just "b".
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
      // A null clipboard read leaves the clipboard as it was and returns 11.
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
      // The type of the Swing peer chooses how the text is gathered; a peer of any other type
      // leaves sb null.
      Component cmp = (Component) control.getRealPeer();
      if(cmp instanceof javax.swing.JTable)
        {
        // A JTable peer assumes the control is a PTableBox, so its row header can be included; any
        // other control type throws ClassCastException, which gives null.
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
            // Checked only after JTextComponent, so this branch is reached only when the combo box
            // peer is not itself a text component.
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
      JTextComponent tf = null;
      int maxchars = Integer.MAX_VALUE; // no length restriction
      // Chooses the text field and character limit by control type; for any other control tf stays
      // null, nothing is pasted, and 0 is still returned.
      if(control instanceof EEditText)
        {
        maxchars = ((EEditText) control).getMaxchars();
        tf = (JTextComponent) control.getRealPeer();
        }
      else
        {
        if(control instanceof EPopText)
          {
          maxchars = ((EPopText) control).getMaxchars();
          // For an EPopText the paste goes into the combo box's editor component, not into the
          // combo box.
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
    File value = showOpenDialog(null);
    try
      {
      if(value == null) return "";
      // When a directory was chosen, the chooser is moved into it so that the next dialog starts
      // there.
      if(value.isDirectory())
        {
        fc.setCurrentDirectory(value); // fc aktualisieren
        }
      // The canonical path resolves "." and ".." segments; an IOException while building it gives
      // "", the same result as a cancelled dialog.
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
    // Settings are applied again only when the chooser is new or setFilefilter has run since the
    // last call; the pending start directory below is checked on every call.
    if(fc == null || filterChanged == true)
      {
      if(fc == null)
        {
        fc = new JFileChooser();
        ff = new PFileFilter();
        fc.setFileFilter(ff);
        // The all-files choice is turned off, so the chooser offers only the filter held in ff.
        fc.setAcceptAllFileFilterUsed(false); // kein Filter -> Filter muss immer explizit gesetzt werden
        fc.setFileView(new PFileView());
        }
      filterChanged = false;
      // Clears any name left over from the previous dialog.
      fc.setSelectedFile(new File(""));
      // This is Object.equals on arrays, so it is true only when fileFilter is the
      // filterDescriptionDIR array itself, not another array with the same content.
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
      // ff is given the chooser's final selection mode, so its file decisions agree with the mode
      // just chosen.
      ff.setFileSelectionMode(fc.getFileSelectionMode());
      ff.setFilter(fileFilter);
      }
    if(currentDirectory != null) // Start-Dir fuer weitere BDLGs!
      {
      try
        {
        fc.setCurrentDirectory(new File(currentDirectory)); // Aktuelles Verzeichnis !
        // Cleared after use, so a later dialog keeps the directory the user moved to instead of
        // going back to this start directory.
        currentDirectory = null;
        }
      catch(Exception ex) { }
      }
    }

  public File showSaveDialog(Window parent)
    {
    initFileChooser();
    // initFileChooser runs again here; after a previous call it only checks the pending start
    // directory, which is null by then.
    int ret = fc.showSaveDialog(parent);
    if(ret == JFileChooser.APPROVE_OPTION)
      {
      File file = fc.getSelectedFile();
      try
        {
        String filepath = file.getCanonicalPath();
        // PFileUtils may give back an adjusted path based on the active filter; null means the
        // chosen path is kept.
        String newfilepath = PFileUtils.getSelectedFileAsString(filepath, fileFilter, null);
        if(newfilepath != null) file = new File(newfilepath);
        // An existing file needs confirmation before it is replaced, except in directory-only
        // mode; declining, or any exception, makes the result null.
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
        // Only an existing file is returned; for a missing one a message is shown and null is
        // returned.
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
    // A blank value clears the pending start directory and counts as success; a path that is not a
    // directory returns 11 and leaves the previous value.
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
      // Calling initFileChooser first applies any pending start directory, so a value set by
      // setStartdir is reported here and then cleared.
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
      // Input is lowercased first; a predefined alias replaces the filter, and anything else is
      // split on sep into a user list that PFileUtils.checkFileFilter validates.
      valueString = valueString.toLowerCase();
      String[] valueFilter = PFileUtils.getPredefinedFileFilter(valueString);
      if(valueFilter != null)
        {
        fileFilter = valueFilter;
        }
      else
        {
        filterDescriptionUser = PString.split(valueString, sep);
        // If validation throws, filterDescriptionUser already holds the new list while fileFilter
        // keeps the old one.
        PFileUtils.checkFileFilter(filterDescriptionUser);
        fileFilter = filterDescriptionUser;
        }
      }
    catch(Exception ex)
      {
      }
    // Always set, and 0 always returned, even when parsing failed, so the next dialog rebuilds its
    // settings in every case.
    filterChanged = true;
    return 0;
    }

  public String getFilefilter()
    {
    try
      {
      // A predefined alias comes first; otherwise the user list is joined with sep, and "" is
      // returned when neither exists.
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
    String envVarValue = null;
    java.io.BufferedReader buf = null;
    try
      {
      // For a case-insensitive search both the name and every key read are lowercased before they
      // are compared.
      if (caseSensitive == false) name = name.toLowerCase();
      // Den String "env" (Unix) oder "cmd.exe /c set" (Windows) ausfuehren
      Process p;
      Runtime r = Runtime.getRuntime();
      String OS = System.getProperty("os.name").toLowerCase();

      if (OS.indexOf("windows 98") > -1) return null;
      else
        {
        // Any os.name containing "nt" or "windows" runs the Windows "set" command; all other
        // systems run "env". Each prints one NAME=value line per variable.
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
        // Each line is split at its first '=', so a value may contain '='; a line without '='
        // throws, and the result becomes null.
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
    boolean bval = (switchRename == 0 ? false : true);
    // Only a real change acts: dropping fc makes the next initFileChooser build a new chooser,
    // which reads the "FileChooser.readOnly" setting just stored, true when renaming is off.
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
      // The parameter is "path" or "path|round"; "C:\\|2" gives drive path "C:\\" and round 2, and
      // without '|' round stays -1.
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
      // The three values from PFileUtils come back as "first,second;third"; a non-numeric round or
      // a failed query gives null.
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
    if(PSystemApplication.isAbsoluteURL(urlString))
      {
      value = urlString;
      }
    else
      {
      // The bases are joined by plain string concatenation, so any needed slash must already be
      // part of the stored base or of the argument.
      value = ESystem.helpBaseURL + urlString;
      if(PSystemApplication.isAbsoluteURL(value) == false)
        {
        value = baseURL + value;
        }
      }
    if(htmlBrowser == null)
      {
      // One browser is created on the first request and reused; it is shown only when
      // htmlBrowserToFront is called next.
      htmlBrowser = new PHTMLBrowser();
      }
    htmlBrowser.setUrl(value);
    needToActivate = true;
    }

  public void htmlBrowserToFront()
    {
    // Does nothing unless a URL has been set since the last call.
    if(needToActivate == false) return;
    needToActivate = false;
    if(htmlBrowser != null) htmlBrowser.showBrowser();
    }

  public String getRclientname()
    {
    try
      {
      // This local variable hides the static dnsname, which this method leaves unchanged; an unset
      // variable gives "".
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
    // Resolves the client name from getRclientname to an IP address; a blank name or a failed
    // lookup gives "".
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

  public String getPrintCommand()
    {
    return StartUp.getPrintCommand();
    }

  public String getDefaultPrinter()
    {
    return StartUp.getDefaultPrinter();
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
      if(dialogSizes == null) dialogSizes = new java.util.Properties();
      // Registers the id with an empty size; the Properties table is created on first use, and a
      // null id or size throws inside the try and is ignored.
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
      // Null covers three cases: no cache yet, a null id, or an id that was never stored.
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
      // "" clears the whole cache and drops the table. An id whose first '*' is its last character
      // removes every key with that prefix, so "dlgA*" removes "dlgA1" and "dlgA2". Any other id
      // removes only that exact key.
      if(dialogSizes == null) return;
      int ls1 = dialogId.length();
      if(ls1 > 0)
        {
        int idx = dialogId.indexOf('*');
        if(idx == ls1 - 1)
          {
          String start = dialogId.substring(0, idx);
          // A lone "*" gives an empty prefix and removes nothing.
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

  public void setProgs(TreeMap progs)
    {
    // Stores the given map itself, not a copy, so later changes the caller makes to that map are
    // seen by getProgs.
    this.progs = progs;
    }

  public TreeMap getProgs()
    {
    // Returns the live map, so entries added through it show up in getProgs(key).
    return progs;
    }

  public void setArgs(TreeMap args)
    {
    this.args = args;
    }

  public TreeMap getArgs()
    {
    return args;
    }

  @Override
  public PIiTextAdapter get_iTextAdapter()
  {
  // Outside server mode the shared adapter from getObject is returned; in server mode each ESystem
  // instance creates its own adapter on the first call and caches it in the inherited field.
  if(StartUp.runsAsServer == false)
    {
    return PiTextAdapter.getObject();
    }
  if(iTextAdapter == null)
    {
    iTextAdapter = PiTextAdapter.getNewObject();
    }
  return iTextAdapter;
  }

@Override
public PEmailClient get_eMailClient()
  {
  // Same choice as get_iTextAdapter: the shared client outside server mode, and one cached client
  // per instance in server mode.
  if(StartUp.runsAsServer == false)
    {
    return PEmailClient.getObject();
    }
  if(eMailClient == null)
    {
    eMailClient = PEmailClient.getNewObject();
    }
  return eMailClient;
  }

@Override
public PFTPClientAdapter get_FTPClient()
  {
  // Same per-mode choice, for the FTP client.
  if(StartUp.runsAsServer == false)
    {
    return PFTPClientAdapter.getObject();
    }
  if(ftpClient == null)
    {
    ftpClient = PFTPClientAdapter.getNewObject();
    }
  return ftpClient;
  }

@Override
public PXMLAdapter get_XMLAdapter()
  {
  // Same per-mode choice, for the XML adapter.
  if(StartUp.runsAsServer == false)
    {
    return PXMLAdapter.getObject();
    }
  if(xmlAdapter == null)
    {
    xmlAdapter = PXMLAdapter.getNewObject();
    }
  return xmlAdapter;
  }

@Override
public PPDFBoxAdapter get_PDFBoxAdapter()
  {
  // Same per-mode choice, for the PDFBox adapter.
  if(StartUp.runsAsServer == false)
    {
    return PPDFBoxAdapter.getObject();
    }
  if(pdfBoxAdapter == null)
    {
    pdfBoxAdapter = PPDFBoxAdapter.getNewObject();
    }
  return pdfBoxAdapter;
  }

@Override
public PRESTAdapter get_RESTAdapter()
  {
  // Same per-mode choice, for the REST adapter.
  if(StartUp.runsAsServer == false)
    {
    return PRESTAdapter.getObject();
    }
  if(restAdapter == null)
    {
    restAdapter = PRESTAdapter.getNewObject();
    }
  return restAdapter;
  }
  }
