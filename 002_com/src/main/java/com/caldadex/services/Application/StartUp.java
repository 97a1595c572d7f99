/*
 * Starts the JDLG client in one of two modes. With a first argument of "server" it runs as a
 * server process driven by MultiServer; otherwise it runs as a Swing console application. In
 * console mode, main runs init, which fills the shared static tables SysConfig and HelpConfig from
 * built-in defaults, a configuration file and system properties. It then sets up logging,
 * look-and-feel, thread groups, listeners, sessions, the theme and the console frame with its menu
 * and optional tray icon. Most state is static, and the rest of the program reads it through the
 * getters near the end, which parse SysConfig strings on each call. The reread command runs
 * initConfiguration again on the live frame.
 */
package com.caldadex.services.Application;

import com.caldadex.api.ConfigurationHook;
import com.caldadex.api.MainHook;
import com.caldadex.services.jdlg.controls.ESystem;
import com.caldadex.services.protocols.dlg.Dlg;
import com.caldadex.services.protocols.runserv.MinRunSrv;
import com.caldadex.services.sessions.Session;
import com.caldadex.services.sessions.SessionView;
import com.caldadex.services.tools.Debug;
import com.caldadex.services.tools.ErrLog;
import com.caldadex.services.tools.ErrStream;
import com.caldadex.services.tools.GraphicsTool;
import com.caldadex.services.tools.IniFile;
import com.caldadex.services.tools.Logger;
import com.caldadex.services.tools.PropFile;
import com.caldadex.services.tools.SafeRunnable;
import com.caldadex.services.tools.Strings;
import com.caldadex.services.tools.Tracer;
import com.caldadex.services.tools.pkg;
import com.caldadex.services.web.BrowserAccessor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LookAndFeel;
import javax.swing.Timer;
import javax.swing.UIManager;

import perform.PString;
import perform.PerformUtilities;
import perform.server.MultiServer;

/**
 * The single instance is kept in application. It is also the ActionListener for every console menu
 * item and tray menu item, and it dispatches on the CMD_ command strings.
 */
public final class StartUp extends JApplet implements ActionListener
{
  /**
   * Counts open sessions and changes only through incSessionCount and decSessionCount.
   * destroyMasterFrame asks for confirmation while it is above zero, and sessionFinished may exit
   * once it is zero.
   */
  private static int sessionCount=0;
  
  public static void incSessionCount() {
    sessionCount++; 
  }
  
  public static void decSessionCount() {
    sessionCount--; 
  }
  
  public static int getSessionCount() {
    return sessionCount; 
  }


/**
 * The application's main method.
 */
    public static void main(String s[])
    {
      // Server mode is chosen by a first argument equal to "server" in any letter case. The
      // expected form is server [host:]port [config-url|null|stop [trace-level]].
      if (s.length > 0 && s[0].toLowerCase().equals("server")) {
        //at least one parameter: SERVER <port> [<config-url> [<trace-level>]]
        String configURL = null;
        int traceLevel   = 0;
        int portCase     = 0;
        String host = null;
        if (s.length < 2) {
          System.err.println("Parameter Exception: Port missing");
          return;
        }
        try {
          // Without a colon, the whole argument is the port. With a colon, the text before it is
          // the host, which is used only when stopping. Example: "myhost:9000" gives host "myhost"
          // and port 9000. A non-numeric port prints a message and returns.
          if (s[1].indexOf(':') == -1) {
            portCase   = Integer.parseInt( s[1] );
          } else {
            int ipos = s[1].indexOf(':');
            host = s[1].substring( 0, ipos );
            portCase   = Integer.parseInt( s[1].substring( ipos + 1 ) );
          }
        } catch (Exception e) {
          System.err.println("Parameter Exception - Port: " + s[1]);
          return;
        }
        boolean stopServer = false;
        if (s.length > 2) {
          // The literal "stop" switches to stopping a running server. The literal "null" means no
          // configuration URL, so a trace level can still follow it.
          if (! s[2].equals("stop")) {
            if (! s[2].equals("null")) {
              configURL = s[2];
            }
            if (s.length > 3) {
              //trace level: 0 (off) to 3
              try {
                traceLevel = Integer.parseInt( s[3] );
                // A level outside 0..3 is reset to 0 with a message. A non-numeric level also
                // stays 0 and prints a message.
                if (traceLevel < 0 || traceLevel > 3) {
                  traceLevel = 0;
                  System.err.println("Parameter Exception - Trace: " + s[3]);
                }
              } catch (Exception e) {
                System.err.println("Parameter Exception - Trace: " + s[3]);
              }
            }
          } else {
            // Stopping forces trace level 1, which redirects standard error to standard output
            // below.
            traceLevel = 1;
            stopServer = true;
          }
        }
        runsAsServer = true;
        if (traceLevel > 0) {
          // Any trace level above zero sends standard error to standard output, so all server
          // messages share one stream.
          System.setErr(System.out);
        }
        // Both server methods finish by calling System.exit with their status. init is never run
        // in this mode.
        application = new StartUp();
        if (! stopServer)
          application.startMultiServer(portCase, configURL, traceLevel);
        else
          application.stopMultiServer(host, portCase);
        return;
      }
      // mainHook is loaded in the static initializer and is null when its class could not be
      // loaded.
      if (mainHook != null) {
        mainHook.beforeInit(s);
      }
      // The console is built inside SafeRunnable.execute. Any throwable from init onward prints a
      // stack trace and ends the process with status 1.
      SafeRunnable.execute(new SafeRunnable() 
      { 
        public void runSafe() 
        {
          try {
            application=new StartUp(); 
            application.init();
            application.startMasterFrame();
            // initialized becomes true only when the one-second timer started here fires.
            setInitialized();
          }
          catch (Throwable t) {
            System.err.println("JDLG Runtime error: " + t.toString());
            t.printStackTrace(System.err);
            exit();
          }
        }
      } );
      // afterInit runs once SafeRunnable.execute has returned.
      if (mainHook != null) {
        mainHook.afterInit(s);
      }
    }  
    
    /**
     * The order matters. The error log is redirected first so that later failures land in it. The
     * configuration is loaded before the look-and-feel, perform settings and theme read SysConfig.
     * initSystemFrames comes last because it uses the strings and default font set up earlier. Any
     * throwable ends the process through exit.
     */
    public void init()
    {
      try {
        initErrorLog(); // initialize logging (GUI)
        initJavaVersion();
        initPlatformVersion();
        initConfiguration();
        initLookAndFeel();
        loadPerformConfig();
        PerformUtilities.initJarResource("performIcons", null, null);
        setUpTheme();
        initSystemFrames();
      }
      catch (Throwable t) {
        System.err.println("JDLG Runtime error: " + t.toString());
        t.printStackTrace(System.err);
        exit();
      }
    }    
    
    /**
     * Prints a notice and ends the VM with status 1. It is used for fatal start-up failures.
     */
    public static void exit() {
      System.err.println("JDLG terminating");
      System.exit(1);
    }

    /**
     * Handles commands from both the console menu bar and the tray popup. Every branch falls
     * through to repaintMasterFrame, which also makes the console frame visible.
     */
    public void actionPerformed(ActionEvent e)
    {
      // Clears the menu bar selection so the menu that fired the command does not stay
      // highlighted.
      MasterFrame.getJMenuBar().getSelectionModel().clearSelection();
      String cmd=e.getActionCommand();
  
      if (cmd.equals(CMD_OPENCONSOLE)) {
        MasterFrame.setVisible(true);
        MasterFrame.setExtendedState(JFrame.NORMAL);
        MasterFrame.toFront();
      }
      else if (cmd.equals(CMD_SHOWSESSIONS)) {
        // The session thread dialog is created once and reused, opening to the right of the
        // console frame. The active dialog view is hidden so only one of the two side windows
        // shows at a time.
        if (threadDialog == null) {
          threadDialog=new ThreadDialog(MasterFrame,dlgThreadGroup);
        }
        if (!threadDialog.isVisible()) {
          threadDialog.setLocation(MasterFrame.getX()+MasterFrame.getWidth(),MasterFrame.getY());
          threadDialog.setVisible(true);
        }
        if (actDlgView != null) {
          actDlgView.setVisible(false);
        }
      } 
      else if (cmd.equals(CMD_ACTIVEDIALOGS)) {
        // The active dialog view is created once and is registered with ActiveDialogList only at
        // creation, so it is never registered twice.
        if (actDlgView == null) {
          actDlgView = new ActiveDialogView();
          ActiveDialogList.addListener(actDlgView);
        }
        if (!actDlgView.isVisible()) {
          actDlgView.setLocation(MasterFrame.getX()+MasterFrame.getWidth(),MasterFrame.getY());
          actDlgView.setVisible(true);
        }
        if (threadDialog != null) {
          threadDialog.setVisible(false);
        }
      }
      else if (cmd.equals(CMD_SHOWLOG)) {
        int x=0;
        int y=0;
        // The log window is placed beside the console only when the console is showing and not
        // iconified. Otherwise it opens at 0,0.
        if (MasterFrame.isVisible() && (MasterFrame.getExtendedState() & JFrame.ICONIFIED) == 0) {
          x=MasterFrame.getX()+MasterFrame.getWidth();
          y=MasterFrame.getY();
        }
        ErrLog.show(x,y);
      }
      else if (cmd.equals(CMD_REREADCONFIG)) {
        // initialized stays false while the configuration is reread. It becomes true again one
        // second after the reread finishes.
        initialized = false;
        initConfiguration();
        /* Resize the frame without resize protection to consider new buttons */
        MasterFrame.setResizable(true);
        MasterFrame.pack();
        MasterFrame.setResizable(false);
        setInitialized();
      }
      else if (cmd.equals(CMD_ABOUT)) {
        aboutDialog();
      }
      else if (cmd.equals(CMD_TRACE)) {
        // The trace dialog is created once, and reset is called before each showing.
        if (TraceDialog == null) {
          TraceDialog = new TraceConfigDialog();
        }
        TraceDialog.reset();
        TraceDialog.setLocation(MasterFrame.getX()+MasterFrame.getWidth(),MasterFrame.getY());
        TraceDialog.setState(JFrame.NORMAL);
        TraceDialog.setVisible(true);
      }
      else if (cmd.equals(CMD_EXIT)) {
        // May return without exiting when sessions are open and the user declines the
        // confirmation.
        destroyMasterFrame();
      }
      repaintMasterFrame();
    }

    /**
     * Prints the reason to standard error, then exits through destroyMasterFrame, which asks for
     * confirmation while sessions remain.
     */
    public static void shutdownSystem(String reason) {
      System.err.println(reason);
      destroyMasterFrame(); 
    }
    
    /**
     * Called as a session ends. It refreshes the thread dialog. When
     * caldadex.config.exitonlastsession reads as true and the count is zero, it exits without a
     * prompt, because destroyMasterFrame only asks while sessions are open.
     */
    public static void sessionFinished() {      
      if (threadDialog != null) {
        threadDialog.update();        
      }
      if (isTrue((String)SysConfig.get("caldadex.config.exitonlastsession"))) {
        if (getSessionCount() == 0)
          destroyMasterFrame();
      }
    }

    
    /**
     * Set by initJavaVersion from the parsed java.version. Each flag means that version or any
     * later one.
     */
    private static boolean javaVersion1_4 = false; 
    private static boolean javaVersion1_6 = false; 
    private static boolean javaVersion1_7 = false; 

  
/**
 * Helper function: Parse the Java Version using the property "java.version".
 * The version number begins with major, minor and followed by bug fix release number,
 * followed either by an underscore, a hyphen, or a period and miscellaneous
 * micro version specifiers.
 * Example: "1.4.2_01-b06"
 */      
    private static void initJavaVersion() {
      String version;
      String prop = null;
      // javaVersion comes from java.specification.version: "1.8" gives 1.8 and "17" gives 17.0. An
      // unparsable value gives 0 and prints a message.
      try {
        prop = System.getProperty("java.specification.version");
        javaVersion = Float.parseFloat( prop );
      } catch (Exception e) {
        javaVersion = 0.f;
        System.err.println("StartUp.initJavaVersion: " + prop + "\n  " + e.toString());
      }
      try {
        version = System.getProperty("java.version");
      }
      catch (Exception e) {
        return;
      }
      
      // Up to three numeric parts are read. Each part ends at the next '.', or at '_' if no dot
      // remains, or at the end of the string. Example: "1.8.0_202" gives 1, 8, 0. "17" gives 17,
      // and then parsing stops because the next substring would start past the end.
      int ver[] = new int[3];
      int idx=0;
      int start=0;
      
      while (idx < ver.length) {
        int i=version.indexOf('.',start);
        if (i < 0) {
          i=version.indexOf('_',start);
          if (i < 0) {
            i=version.length();
          }
        }
          
        // A part that is not a number ends parsing, and the remaining entries stay 0.
        try {
          ver[idx]=Integer.parseInt(version.substring(start,i));
          start=i+1;
        }
        catch (Exception e) {
          break;
        }
        idx++;
      }
      
      // Any major version above 1 sets every flag. For 1.x the minor part decides, so
      // "1.4.2_01-b06" sets only the 1.4 flag.
      if (ver[0] > 1
        || (ver[0] == 1 && ver[1] >= 4)) {
        javaVersion1_4 = true; 
      }
      if (ver[0] > 1
        || (ver[0] == 1 && ver[1] >= 6)) {
        javaVersion1_6 = true; 
      }
      if (ver[0] > 1
        || (ver[0] == 1 && ver[1] >= 7)) {
        javaVersion1_7 = true; 
      }
}
    
/**
 * Check, if we run under Java 1.4 or later.
 */
    public static boolean isJavaVersion1_4() {
      return javaVersion1_4;
    }

/**
 * Check, if we run under Java 1.6 or later.
 */
    public static boolean isJavaVersion1_6() {
      return javaVersion1_6;
    }

    public static boolean isJavaVersion1_7() {
      return javaVersion1_7;
    }
    
/**
 * Determine, on which platform we are running on.
 */
    private static void initPlatformVersion() {
      // os.version must parse as a number. A value such as "3.10.0-x" throws and leaves every
      // Windows flag false.
      String os_name, os_version;
      double os_ver;
      
      try {
        os_name=System.getProperty("os.name");
        os_version=System.getProperty("os.version");
        os_ver=(new Double(os_version)).doubleValue();
      }
      catch (Exception e) {
        return;
      }
      
      // On Windows the flags nest by numeric os.version: 5.0 sets windows2k, 5.1 adds XP, 6.0 adds
      // Vista, and 7.0 adds the last one. Example: "6.1" sets windows2k, windowsXP and
      // windowsVista but not windows7.
      if (os_name.startsWith("Windows") && os_ver >= 5.0)
      {
        windows2k=true;
        if (os_ver >= 5.1) {
          windowsXP=true;
          if (os_ver >= 6.0) {
            windowsVista=true;
            if (os_ver >= 7.0) {
              windows7=true;
            }
          }
        }
      }
    }
    
    
    /**
     * Written only by initPlatformVersion. All stay false on systems whose name does not start
     * with "Windows" or whose version cannot be parsed.
     */
    private static boolean windows2k=false;
    private static boolean windowsXP=false;
    private static boolean windowsVista=false;
    private static boolean windows7=false;
  
/**
 * Check, if we run on at least Windows 2000. 
 */
    public static boolean isWindows2k() {
      return windows2k; 
    }

/**
 * Check, if we run on at least Windows XP.
 */
    public static boolean isWindowsXP() {
      return windowsXP; 
    }
    

/**
 * Check, if we run on at least Windows Vista.
 */
    public static boolean isWindowsVista() {
      return windowsVista; 
    }

/**
 * Check, if we run on at least Windows 7.
 */
    public static boolean isWindows7() {
      return windows7; 
    }
 

/**
 * Check if a string could be interpreted as "true".
 */    
    public static boolean isTrue(String value)
    {
      // Accepts "true", "yes" and "on" in any letter case, or exactly "1". Anything else,
      // including the empty defaults in SysConfig, reads as not true.
      return (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") ||
              value.equalsIgnoreCase("on")   || value.equals("1"));
    }

/**
 * Check if a string could be interpreted as "false".
 */    
    public static boolean isFalse(String value)
    {
      // Mirrors isTrue, so a value such as an empty string is neither true nor false.
      return (value.equalsIgnoreCase("false") || value.equalsIgnoreCase("no") ||
              value.equalsIgnoreCase("off")   || value.equals("0"));
    }
     
    
    /**
     * Runs at start-up and again for the reread command. The sequence is: Session.init, the hook,
     * an early debug setup, the code base, the configuration file, system property overrides,
     * derived variables, the closing hook call, and the console content.
     */
    private void initConfiguration()
    {
      Session.init();
      if (configurationHook != null) {
        configurationHook.init();
      }
      String code;
      
      // Debug is set up here from a system property only, so logging while the file loads is
      // already filtered. setupLogging repeats this later with the value held in SysConfig.
      code = getProperty("caldadex.config.debug");
      if (code != null && code.length() > 0) {
        Debug.setup(code);
      }

      /* first get jnlp.codebase if using JNLP */
      jnlpCodeBase = BrowserAccessor.jnlpCodeBase();

      // Without a JNLP code base, the jnlp.codebase property is tried next, then the directory of
      // the running code. For example, "file:/app/jdlg.jar" is cut after its last slash to
      // "file:/app/". Any failure leaves jnlpCodeBase null, and relative names then open only as
      // local files.
      if (jnlpCodeBase == null) {
        /* fall back to the jnlp.codebase property or the application's location */
        try {
          String codebase=System.getProperty("jnlp.codebase");
          if (codebase == null) {
            URL appUrl=getClass().getProtectionDomain().getCodeSource().getLocation();
            codebase=appUrl.toString();
            int slash=codebase.lastIndexOf('/');
            if (slash >= 0) {
              codebase=codebase.substring(0,slash+1);
            }
          }
          jnlpCodeBase = new URI(codebase);
        }
        catch (Throwable t) {
        }
      }
      
      if (jnlpCodeBase != null) {
        Debug.log(0,1,"JNLP codebase: '" + jnlpCodeBase.toString() + "'");
      }
        
      // Clearing the cache makes getLogoIconUrl look up caldadex.config.logoicon again after a
      // reread.
      logoIconUrl = null;
             
      String cfgPropName="caldadex.config";
      // The property names are tried in order: caldadex.config, then .file, then .url. If none is
      // set, jdlg.cfg is used.
      String cfgFilename=getProperty(cfgPropName);
      if (cfgFilename == null) {
        cfgPropName="caldadex.config.file";
        cfgFilename=getProperty(cfgPropName);
      }
        
      if (cfgFilename == null) {
        cfgPropName="caldadex.config.url";
        cfgFilename=getProperty(cfgPropName);
      }
        
      // The default name is opened like any other, so it may be a local file or be resolved
      // against the code base.
      if (cfgFilename == null) {
        cfgPropName=null;
        cfgFilename="jdlg.cfg";
      }
    
      try {
        propInput = openFileOrURL(cfgFilename);
        if (cfgPropName != null) {
          Debug.log(0,1,cfgPropName+": '"+cfgFilename+"'");
        }
        else {
          Debug.log(0,1,"default JDLG configuration: '"+cfgFilename+"'");
        }
        setParameters(propInput);
      }
      catch (Throwable t) {
        // A missing default jdlg.cfg is silent. Only an explicitly named configuration that fails
        // to load is reported.
        if (cfgPropName != null) {
          System.err.println("Failed to load JDLG configuration '"+cfgFilename+"': "+t.toString());
        }
      }
    
      // System properties are applied after the file, so they win over file values for the same
      // key.
      setParametersFromApplications();

      setupConfigurationVariables();

      if (configurationHook != null) {
        configurationHook.done();
      }
      
      // On the first run MasterFrame does not exist yet, so this only creates or drops the session
      // view. initConsole calls it again once the frame is built.
      initConsoleSessionView();
    }
    
/**
 * Read caldadex properties, setup our properties.
 */
    private void setParameters(InputStream in)
    {
      // Takes from the file only keys that already exist in SysConfig or HelpConfig, plus keys
      // starting with caldadex.config.atom.; any other key is ignored. Every value taken passes
      // through resolvePropsOrEnv. If the stream cannot be read, both tables keep their current
      // values.
      Properties p=new Properties();
      try {
        p.load(in);
      } 
      catch (IOException e)
      {
        System.err.println(e);
        return;
      }
      
      /* copy known system properties */
      Enumeration keys=SysConfig.keys();
      while (keys.hasMoreElements()) {
        String key=(String)keys.nextElement();
        String value=(String)p.get(key);
        if (value != null)
          SysConfig.setProperty(key,resolvePropsOrEnv(value));
      }

      /* session properties */
      keys = p.propertyNames();
      while (keys.hasMoreElements()) {
        String key=(String)keys.nextElement();
        // Keys with the caldadex.config.atom. prefix are taken from the file even though
        // SysConfig has no default for them.
        if (key.startsWith("caldadex.config.atom.")) {
          SysConfig.setProperty(key,resolvePropsOrEnv((String)p.get(key)));
        }
      }
      
      /* copy known help system properties */
      keys=HelpConfig.keys();
      while (keys.hasMoreElements()) {
        String key=(String)keys.nextElement();
        String value=(String)p.get(key);
        if (value != null)
          HelpConfig.setProperty(key,resolvePropsOrEnv(value));
      }
    }
    
/**
 * Overwrite known parameters with values from the system properties.
 */    
    private void setParametersFromApplications()
    {
      // Each key known to SysConfig or HelpConfig may be overridden by a system property of the
      // same name or its jnlp.-prefixed form. These values are stored as given, without $(...)
      // substitution.
      Properties tables[]=new Properties[2];
      tables[0]=SysConfig;
      tables[1]=HelpConfig;
      
      for (int table=0; table < tables.length; table++)
      {
        Enumeration keys=tables[table].keys();
        while (keys.hasMoreElements()) {
          String propertyName=(String)keys.nextElement();
          String property=getProperty(propertyName); 
          if (property != null) {
            tables[table].setProperty(propertyName,property);
          }
        }
      }
    }

/**
 * Setup system variables for other components.
 */    
    private void setupConfigurationVariables()
    {
      // Logging, font and the other system variables are applied first, so the messages below
      // reach the configured log.
      configureSystemVariables();
      
      /* setup dlg properties */
      
      String port = (String)SysConfig.get("caldadex.config.dlg.port");
      // An unparsable port falls back to 8011 with a message. A blank value leaves dlg_port at its
      // previous value.
      if (port != null && port.length() > 0) {
        port = port.trim();
        try {
          dlg_port=Integer.valueOf(port);
        }
        catch (NumberFormatException e) {
          dlg_port=DEFAULT_DLG_PORT;
          System.err.println("Invalid dlg.port '"+port+"', using "+dlg_port);
        }
      }

      String compression_threshold = (String)SysConfig.get("caldadex.config.dlg.compression_threshold");
      if (compression_threshold != null && compression_threshold.length() > 0) {
        compression_threshold = compression_threshold.trim();
        try {
          dlg_compression_threshold=Integer.valueOf(compression_threshold);
        }
        catch (NumberFormatException e) {
          dlg_compression_threshold=DEFAULT_DLG_COMPRESSION_THRESHOLD;
          System.err.println("Invalid dlg.compression_threshold '"+compression_threshold+"', using "+dlg_compression_threshold);
        }
      }

      // An invalid log threshold silently becomes 0. The port and compression threshold print a
      // message instead.
      String log_threshold = (String)SysConfig.get("caldadex.config.dlg.log_threshold");
      if (log_threshold != null && log_threshold.length() > 0) {
        log_threshold = log_threshold.trim();
        try {
          dlg_log_threshold=Integer.valueOf(log_threshold);
        }
        catch (NumberFormatException e) {
          dlg_log_threshold=0;
        }
      }

      // runSrvPort 0 means no MinRunSrv. An unparsable value sets 0 and reports that the server
      // will not start.
      String inputParamValue = (String)SysConfig.get("caldadex.config.runsrv.port");
      //setup MinRunSrv
      if (inputParamValue != null && inputParamValue.length() != 0) {
        inputParamValue = inputParamValue.trim();
        try {
          runSrvPort = (Integer.valueOf(inputParamValue)).intValue();
        } catch (NumberFormatException e) {
          System.err.println(e + "\nRunSrv not started!");
          System.err.flush();
          runSrvPort = 0;
        }
      }

      // initThreads reads dlg_port and runSrvPort, so it must follow the parsing above.
      initThreads();      
      
      loadSessions();
      
      // A load failure is printed and start-up continues. The console texts read through
      // Strings.get are fetched later, when initConsole runs.
      String strings = (String)SysConfig.get("caldadex.config.strings");
      if (strings != null && strings.length() > 0) {
        try {
          Strings.load(strings);
          Debug.log(0,1,"caldadex.config.strings: '"+strings+"'");
        } catch (Throwable t) {
          System.err.println("Failed to load caldadex.config.strings '"+strings+"': "+t.toString());
        }
      }
    }
    
    
    /**
     * The sessions file is first read as INI. If it is not INI, it is closed and opened a second
     * time to be read as a property file. A format that neither reader accepts is reported, and so
     * is any exception while loading.
     */
    private static void loadSessions()
    {
      String file = (String)SysConfig.get("caldadex.config.sessions");
      if (file == null || file.length() <= 0) {
        return;
      }
      
      try {
        IniFile f=new IniFile(openFileOrURL(file));
        if (f.isIniFile()) {
          Debug.log(0,1,"caldadex.config.sessions: '"+file+"'");
          loadSessionsFromIniFile(f);
          f.close();
        }
        else { // fall back to property file format
          f.close();
          PropFile g=new PropFile(StartUp.openFileOrURL(file));
          if (g.isPropFile()) {
            Debug.log(0,1,"caldadex.config.sessions: '"+file+"'");
            loadSessionsFromPropFile(g);
          }
          else {
            System.err.println("Failed to load session configuration '"+file+"': File format not recognized");
          }
          g.close();
        }
      }
      catch (Throwable e) {
        System.err.println("Failed to load session configuration '"+file+"': "+e.toString());
      }
    }
    
    private static void loadSessionsFromIniFile(IniFile f)
    {
      /* Load the INI file */
      String step_name;
      // Each section becomes one Session, registered in the global list before its entries are
      // applied. A non-zero setAttr result is reported: a negative one as a failed set, a positive
      // one as an unknown attribute.
      while ((step_name=f.nextSection()) != null) {
        Session session=new Session(step_name);
        Session.add(session); /* register new session within global list */
        String attribute;
        while ((attribute=f.nextEntry()) != null) {
          int stat=session.setAttr(attribute,f.getValue(),false);
          if (stat != 0)
            System.err.println(((stat < 0)?"Failed to set":"Unknown")
              + " session configuration [" + step_name + "] " + attribute);
        }
      }
    }

    
    private static void loadSessionsFromPropFile(PropFile f)
    {
      /* Load the property file */
      HashMap sessions=new HashMap();
      String entry[];
      while ((entry=f.nextEntry()) != null) {
        // Only entries split into two or three parts are used; others are skipped without a
        // message. A third part makes the last setAttr argument true.
        if (entry.length >= 2 && entry.length <= 3)
        {
          String step_name=entry[0];
          Session session=(Session)sessions.get(step_name.toLowerCase());
          if (session == null) {
            session = new Session(entry[0]);
            Session.add(session); /* register new session within global list */
            sessions.put(step_name.toLowerCase(),session);
          }
          int stat=session.setAttr(entry[1],f.getValue(),entry.length == 3);
          if (stat != 0)
            System.err.println(((stat < 0)?"Failed to set":"Unknown")
              + " session configuration " + entry[0] + "." + entry[1]);
        }
      }
    }

    
    private void setUpTheme()
    {
      String file = (String)SysConfig.get("caldadex.config.theme");
      // The plain "theme" key is used only when caldadex.config.theme is empty.
      if (file == null || file.length() == 0) {
        file = (String)SysConfig.get("theme");
      }

      String clazz = (String)SysConfig.get("caldadex.config.themeclass");

      // Without a theme file, a theme class is installed only if one is named.
      if (file == null || file.length() == 0) {
        if (clazz != null && clazz.length() > 0) {
          try {
            Debug.log(0,1,"caldadex.config.themeclass: '"+clazz+"'");
            ConfigurableTheme.installTheme(clazz);
          } catch (Throwable e) {
            System.err.println("Theme installation failed: "+e.toString());
          }
        }
        return;
      }

      int lineno=0;
      String where="load";
        
      try {
        BufferedReader in=new BufferedReader(new InputStreamReader(openFileOrURL(file)));
        Debug.log(0,1,"caldadex.config.theme: '"+file+"'");
        if (clazz != null && clazz.length() > 0) {
          Debug.log(0,1,"caldadex.config.themeclass: '"+clazz+"'");
        }
        ConfigurableTheme theme = new ConfigurableTheme(clazz);
        while (true) {
          lineno++;
          String line = in.readLine();
          if (line == null) {
            lineno = 0;
            in.close();
            where="install";
            theme.installTheme();
            break;
          }
          String trimmed=line.trim();
          // Blank lines and lines starting with '#' after trimming are skipped, but they still
          // count in lineno.
          if (trimmed.length() == 0 || trimmed.startsWith("#")) {
            continue;
          }
          int pos=line.indexOf('=');
          if (pos == -1) {
            throw new Exception("syntax error");
          }
          // The key is trimmed, but the value keeps everything after the first '=', including
          // leading spaces.
          theme.setResource(line.substring(0,pos).trim(),line.substring(pos+1));
        }
      }
      catch (Throwable e) {
        String msg = "Failed to "+where+" theme configuration '"+file+"'";
        if (lineno > 0) {
          msg += ", line "+lineno;
        }
        System.err.println(msg+": "+e.toString());
      }
    }
    
    
    /**
     * Temporary file that receives standard error until setupLogging copies it into a configured
     * log file. It is null after that copy, or if it could not be created.
     */
    private File errorLogTempFile=null;
    
    private void initErrorLog()
    {
      try {
        // The file is deleted at VM exit if it is still there. ErrLog is constructed before
        // standard error is redirected.
        errorLogTempFile = File.createTempFile("jdlg-",null);
        errorLogTempFile.deleteOnExit();
        new ErrLog();
        redirectStderr(errorLogTempFile,false);
      }
      catch (Throwable e) {
        System.err.println("Failed to create log window: "+e.toString());
      }
    }
   
/**
 * Setup error logging.
 */        
    private void setupLogging()
    {
      /* check, if we're redirecting to a file */
      String logfile = (String)SysConfig.get("caldadex.config.errorlog");
      // Only a configured errorlog path moves output away from the temporary file. The temporary
      // contents are appended to the log file, and existing is true if at least one byte was
      // copied. Standard error is then reopened on the log file in append mode, and the temporary
      // file is deleted.
      if (logfile != null && logfile.length() > 0) {
        logfile = logfile.trim();
        try {
          File file = new File(logfile);
          boolean existing = false;
          if (errorLogTempFile != null) {
            FileInputStream copyinp = new FileInputStream(errorLogTempFile);
            FileOutputStream copyout = new FileOutputStream(file,true);
            byte buffer[] = new byte[8192];
            int len;
            while ((len=copyinp.read(buffer)) > 0) {
              copyout.write(buffer,0,len);
              existing=true;
            }
            copyinp.close();
            copyout.close();
          }
          redirectStderr(file,existing);
          if (errorLogTempFile != null) {
            errorLogTempFile.delete();
            errorLogTempFile = null;
          }
        }
        catch (Throwable t) {
          System.err.println("Failed to open log file '"+logfile+"': "+t.toString());
        }
      }
      // Repeats Debug.setup with the value now in SysConfig, which may come from the configuration
      // file.
      String code = (String)SysConfig.get("caldadex.config.debug");
      if (code != null && code.length() > 0)
      {
        Debug.setup(code);
      }
    }
    
/**
 * Redirect stderr to "logFile".
 */
    private void redirectStderr(File logFile,boolean existing)
    {     
      try {
        // Always opens the file for appending. The existing flag is passed to ErrStream unchanged.
        System.setErr(new ErrStream(new FileOutputStream(logFile,true),true,existing));
      }
      catch (Throwable e) {
        System.err.println("Failed to redirect standard error output: "+e.toString());
      }
    }
   
/**
 * Apply the configured logging, default font, image quality, system window
 * state, type-ahead and click delay settings.
 */    
    private void configureSystemVariables()
    {
      // setupLogging runs first, so font and other messages go to the configured log.
      setupLogging();
      
      String fontName = (String)SysConfig.get("caldadex.config.defaultfont.name");
      String fontSize = (String)SysConfig.get("caldadex.config.defaultfont.size");
      int fontSz=0;
      try {
        // A non-numeric size falls back to 12 point with a message. The font name is used as
        // configured after trimming.
        fontSz = Integer.valueOf(fontSize);
      }
      catch (NumberFormatException e) {
        fontSz = 12;
        System.err.println("Invalid caldadex.config.defaultfont.size value( '"
          +SysConfig.get("caldadex.config.defaultfont.size")+"' - ignored, using 12pt.");
      }
      fontName = fontName.trim();
      try {
        setDefaultFont(new Font(fontName,Font.PLAIN,fontSz));
      }
      catch (Exception e) {
        System.err.println(e);
      }
      
      try {
        // An image quality that is missing or not a number is ignored, and GraphicsTool keeps its
        // setting.
        GraphicsTool.setAntialiasing(Integer.parseInt(((String)SysConfig.get("caldadex.config.imagequality")).trim()));
      } catch (Throwable t) { }

      String syswin=(String)SysConfig.get("caldadex.config.syswin");
      // Only the text before a '#' counts, so "iconified # start small" gives "iconified". Other
      // values, including the empty default, leave masterFrameIconified as it was.
      StringTokenizer token1=new StringTokenizer(syswin, "#");
      if (token1.hasMoreTokens()) {
        syswin=token1.nextToken();
      }
      syswin = syswin.trim();
      if (syswin.equals("iconified")) {
        masterFrameIconified=ICONIFIED;
      }
      else if (syswin.equals("deiconified")) {
        masterFrameIconified=DEICONIFIED;
      }
      ESystem.typeAhead.enable(getTypeAheadEnabled());
      
      // Reset to 0 first, so an unparsable delay leaves no earlier value behind.
      delay.singleClick = 0;
      try {
        String delay_click = (String)SysConfig.get("caldadex.config.delay.singleclick");
        delay.singleClick = Integer.parseInt(delay_click.trim());
      } catch (Throwable t) { }
    }
  
/**
 * Show the "about" dialog.
 */
    private void aboutDialog()
    {
      // Shown to the right of the console frame. The dialog itself is created once, in
      // initAboutDialog.
      aboutDialog.setLocation(MasterFrame.getX()+MasterFrame.getWidth(),MasterFrame.getY());
      aboutDialog.setVisible(true);
    }
    
    /**
     * Uses MasterFrame as the owner, so it must run after initConsole, as initSystemFrames
     * arranges.
     */
    private static void initAboutDialog()
    {
      aboutDialog = new AboutDialog(MasterFrame);
      aboutDialog.pack();
    }
    
/**
 * Initialize the thread groups.
 */
    private void initThreads()
    {
      // Thread groups, the trace logger and MinRunSrv are created only once. The DLG listener is
      // stopped and recreated on every call, so a changed dlg.port takes effect on reread.
      if (systemThreadGroup == null) {
        systemThreadGroup = new ThreadGroup("System");
      }
      if (dlgThreadGroup == null) {
        dlgThreadGroup = new ThreadGroup("DLG");
      }
      // eloqsys and dlginstances refer to the same two groups, for code that reads those fields.
      eloqsys = systemThreadGroup;
      dlginstances = dlgThreadGroup;
      if (TraceLog == null) {
        TraceLog = new Logger();
        // The trace log thread starts only if tracingEnabled is already set. A logOutput stream
        // set before this point is passed to the logger.
        if (tracingEnabled == true) {
          TraceLogThread = new Thread(eloqsys, TraceLog, "TraceLog");
          TraceLogThread.start();
        }
        if (logOutput != null) {
          TraceLog.setOutputStream(logOutput);
        }
        tracer = new Tracer(TraceLog);
        pkg.setTracer(tracer, tracingEnabled);
      }
      // The old listener is stopped, and the code waits 100 ms before a new one is created.
      if (dlgListener != null) {
        dlgListener.stop();
        dlgListener =null;
        try {
          Thread.sleep(100);
        } catch (Throwable t) {}
      }
      
      // Any non-negative dlg_port starts a listener.
      if (dlg_port >= 0)
      {
        dlgListener = new Dlg.Listener(dlg_port);
        dlgListener.start();
      }

      // The MinRunSrv is set up once, as it keeps its port when the configuration is reread.
      if (runSrvPort != 0 && MinRunSrvThread == null) {
        // PerformUtilities.isMinRunSrv is set before the server thread starts.
        PerformUtilities.isMinRunSrv = true;
        RunSrv = new MinRunSrv(runSrvPort);
        MinRunSrvThread = new Thread(eloqsys, RunSrv, "RunSrv");
        MinRunSrvThread.start();
      }
    }

    
    /**
     * An empty setting installs the platform look-and-feel. Short names such as "gtk" or "nimbus"
     * map to classes regardless of letter case, and any other text is taken as a class name.
     */
    private void initLookAndFeel()
    {
      String lookAndFeel=(String)SysConfig.get("caldadex.config.lookandfeel");
      if (lookAndFeel == null || lookAndFeel.length() == 0) {
        try {
          lookAndFeel=UIManager.getSystemLookAndFeelClassName();
          UIManager.setLookAndFeel(lookAndFeel);
        } catch (Throwable t) {
          System.err.println("Failed to install default look-and-feel: "+t.toString());
        }
        return;
      }
      
      Debug.log(0,1,"caldadex.config.lookandfeel: '"+lookAndFeel+"'");
      
      String className = null;
      if (lookAndFeel.equalsIgnoreCase("system")) {
        className = UIManager.getSystemLookAndFeelClassName();
      } else if (lookAndFeel.equalsIgnoreCase("java")) {
        className = UIManager.getCrossPlatformLookAndFeelClassName();
      } else if (lookAndFeel.equalsIgnoreCase("motif")) {
        className = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
      } else if (lookAndFeel.equalsIgnoreCase("gtk")) {
        className = "com.sun.java.swing.plaf.gtk.GTKLookAndFeel";
      } else if (lookAndFeel.equalsIgnoreCase("windows")) {
        className = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
      } else if (lookAndFeel.equalsIgnoreCase("metal")) {
        className = "javax.swing.plaf.metal.MetalLookAndFeel";
      } else if (lookAndFeel.equalsIgnoreCase("nimbus")) {
        className = "com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel";
      } else {
        /* assume it's the class name requested to enable */
        className = lookAndFeel;
      }
      // A failed install falls back to the platform look-and-feel. If that also fails, both
      // failures are printed and the current look-and-feel stays.
      try {
        UIManager.setLookAndFeel(className);
      }
      catch (Throwable t) {
        System.err.println("Failed to install look-and-feel: "+t.toString());
        try {
          UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Throwable t2) {
          System.err.println("Failed to install fallback look-and-feel: "+t2.toString());
        }
      }
    }
          
    
    /**
     * The frame is built before the about dialog because the dialog is owned by MasterFrame.
     */
    private void initSystemFrames()
    {
      initConsole();
      initAboutDialog();
    }

    
    /**
     * Held as Object and cast at each use. It is set once the tray icon has been created.
     */
    private Object trayIcon=null; /* instance of java.awt.TrayIcon */
    /**
     * True only after the icon has been added to the system tray. It decides whether iconifying
     * hides the console and whether closing only iconifies it.
     */
    private boolean trayUsed=false;
    
    
    public Object getTrayIcon() {
      return trayIcon;
    }
    
    public boolean isTrayUsed() {
      return trayUsed;
    }

    
    /**
     * Also makes the frame visible, so any call shows a hidden console. revalidate lays out
     * content that initConsoleSessionView may have replaced.
     */
    private static void repaintMasterFrame()
    {
      if (MasterFrame != null) {
        MasterFrame.setVisible(true);
        MasterFrame.repaint();
        Container contentPane = MasterFrame.getContentPane();
        contentPane.repaint();
        if (contentPane instanceof JComponent) {
          ((JComponent)contentPane).revalidate();
        }
      }
    }
    
    /**
     * With open sessions, the user must confirm. A "no" returns false and leaves everything
     * running; otherwise the VM exits with status 0.
     */
    private static boolean destroyMasterFrame()
    {
      if (getSessionCount() > 0)
      {
        if (JOptionPane.showConfirmDialog(MasterFrame,
          Strings.get("console.window.close.message"),
          Strings.get("console.window.close.title"),
          JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE)!=JOptionPane.YES_OPTION) {
          return false;
        }
      }
      System.exit(0);
      return true;
    }
    
    /**
     * Builds the console frame: the icon, the about image, an optional tray icon with its popup
     * menu, close handling and the menu bar. Every menu item sends its command to actionPerformed.
     */
    private void initConsole()
    {
      MasterFrame=new javax.swing.JFrame(Strings.get("console.window.title"));
      MasterFrame.setFont(getDefaultFont());

      try {
        // getLogoIconUrl uses caldadex.config.logoicon when it can be opened, and otherwise the
        // bundled 16x16 resource.
        MasterFrame.setIconImage(Toolkit.getDefaultToolkit().getImage(getLogoIconUrl()));
      }
      catch (Throwable t) {
        System.err.println(t.toString());
      }

      try {
        java.net.URL url = getClass().getResource("/com/caldadex/resources/eqlogo-150.gif");
        AboutDialog.setImage(Toolkit.getDefaultToolkit().getImage(url));
      }
      catch (Throwable t) {
        System.err.println(t.toString());
      }

      /* Check if we can use the tray icon */
      if (isJavaVersion1_6() && getTrayEnabled() &&
          java.awt.SystemTray.isSupported())
      {
        // The tray needs Java 1.6 or later, caldadex.config.tray reading true (the default) and
        // platform support. Any failure while building it is printed and leaves trayUsed false.
        try {
          java.awt.SystemTray systemTray = java.awt.SystemTray.getSystemTray();
          /* Create tray icon components */
          java.awt.PopupMenu trayMenu = new java.awt.PopupMenu();
          java.awt.MenuItem item=new java.awt.MenuItem(Strings.get("tray.menu.openconsole"));
          item.setActionCommand(CMD_OPENCONSOLE);
          item.addActionListener(this);
          trayMenu.add(item);
          trayMenu.addSeparator();
          item=new java.awt.MenuItem(Strings.get("tray.menu.showsessions"));
          item.setActionCommand(CMD_SHOWSESSIONS);
          item.addActionListener(this);
          trayMenu.add(item);
          item=new java.awt.MenuItem(Strings.get("tray.menu.activedialogs"));
          item.setActionCommand(CMD_ACTIVEDIALOGS);
          item.addActionListener(this);
          trayMenu.add(item);
          item=new java.awt.MenuItem(Strings.get("tray.menu.showlogmessages"));
          item.setActionCommand(CMD_SHOWLOG);
          item.addActionListener(this);
          trayMenu.add(item);
          // ErrLog is given this tray item, just as it is given the console menu item further
          // down.
          ErrLog.setPopupMenuItem(item);
          trayMenu.addSeparator();
          item=new java.awt.MenuItem(Strings.get("tray.menu.about"));
          item.setActionCommand(CMD_ABOUT);
          item.addActionListener(this);
          trayMenu.add(item);
          trayMenu.addSeparator();
          item=new java.awt.MenuItem(Strings.get("tray.menu.exit"));
          item.setActionCommand(CMD_EXIT);
          item.addActionListener(this);
          trayMenu.add(item);
          /* Create a suitably sized tray icon */
          java.awt.Dimension trayIconSize = systemTray.getTrayIconSize();
          String iconName;
          // Chooses by tray slot height with thresholds 56, 40, 28 and 20. A height of 16 gives
          // the 16x16 icon, 24 gives 24x24, 32 gives 32x32, and anything over 56 gives 64x64.
          if (trayIconSize.height > 56) {
            iconName=logo_icon_64x64;
          }
          else if (trayIconSize.height > 40) {
            iconName=logo_icon_48x48;
          }
          else if (trayIconSize.height > 28) {
            iconName=logo_icon_32x32;
          }
          else if (trayIconSize.height > 20) {
            iconName=logo_icon_24x24;
          }
          else {
            iconName=logo_icon_16x16;
          }
          java.awt.Image icon = Toolkit.getDefaultToolkit().getImage(getClass().getResource(iconName));
          /* Create the tray icon */
          trayIcon = new java.awt.TrayIcon(icon);
          ((java.awt.TrayIcon)trayIcon).setToolTip("Caldadex JDLG");
          ((java.awt.TrayIcon)trayIcon).setImageAutoSize(true);
          ((java.awt.TrayIcon)trayIcon).setPopupMenu(trayMenu);
          ((java.awt.TrayIcon)trayIcon).addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent e) {
              // Only left clicks count. A single click first asks ESystem to restore its top-most
              // window and toggles the console only if that returns false. A double click toggles
              // directly, because the || skips the restore call. Toggling shows a hidden console
              // or iconifies a visible one.
              if (e.getButton() == java.awt.event.MouseEvent.BUTTON1 &&
                  (e.getClickCount() >= 2 || !ESystem.getObject().restoreTopMostWindow())) {
                if (!MasterFrame.isVisible())
                {
                  MasterFrame.setExtendedState(java.awt.Frame.NORMAL);
                  MasterFrame.toFront();
                  MasterFrame.setVisible(true);
                }
                else
                {
                  MasterFrame.setExtendedState(java.awt.Frame.ICONIFIED);
                }
              }
           }
          });
          
          ((java.awt.SystemTray)systemTray).add((java.awt.TrayIcon)trayIcon);    
          trayUsed=true;
        }
        catch (Throwable t) {
          System.err.println("Failed to setup tray icon: "+t.toString());
        }
      }
      
      // Closing is left entirely to MasterFrameListener.
      MasterFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

      // Registered as both a window listener and a window state listener.
      class MasterFrameListener extends WindowAdapter {
        public final void windowIconified(WindowEvent event)
        {
          // With a tray icon, iconifying hides the frame, so only the tray icon remains.
          if (isTrayUsed()) {
            MasterFrame.setVisible(false);
          }
        }
        public final void windowClosing(WindowEvent event)
        {
          // With a tray icon, closing only iconifies unless sessionview.quitonclose reads true.
          // Its default "true" makes closing exit, just as without a tray.
          if (isTrayUsed() &&
            !isTrue((String)SysConfig.get("caldadex.config.sessionview.quitonclose")))
          {
            MasterFrame.setState(JFrame.ICONIFIED);
          }
          else {
            destroyMasterFrame();
          }
        }
        public final void windowDeiconified(WindowEvent event)
        {
          repaintMasterFrame();
        }
      };
      MasterFrameListener listener=new MasterFrameListener();
      MasterFrame.addWindowListener(listener);
      MasterFrame.addWindowStateListener(listener);

      MasterFrame.setBackground(Color.lightGray);

      /* Set up the menu */
      JMenuBar mb = new JMenuBar();
      // The menu items share the command strings of the tray menu, so actionPerformed serves both.
      JMenu m = new JMenu(Strings.get("console.menu.1.title")); // Applet(console)
      JMenuItem item=new JMenuItem(Strings.get("console.menu.1.item.showsessions"));
      item.setActionCommand(CMD_SHOWSESSIONS);
      item.addActionListener(this);
      m.add(item);
      item=new JMenuItem(Strings.get("console.menu.1.item.activedialogs"));
      item.setActionCommand(CMD_ACTIVEDIALOGS);
      item.addActionListener(this);
      m.add(item);
      item=new JMenuItem(Strings.get("console.menu.1.item.showlogmessages"));
      item.setActionCommand(CMD_SHOWLOG);
      item.addActionListener(this);
      m.add(item);
      ErrLog.setMainMenuItem(item);
      item=new JMenuItem(Strings.get("console.menu.1.item.rereadconfiguration"));
      item.setActionCommand(CMD_REREADCONFIG);
      item.addActionListener(this);
      m.add(item);
      item=new JMenuItem(Strings.get("console.menu.1.item.tracing"));
      item.setActionCommand(CMD_TRACE);
      item.addActionListener(this);
      m.add(item);
      m.addSeparator();
      item=new JMenuItem(Strings.get("console.menu.1.item.aboutjdlg"));
      item.setActionCommand(CMD_ABOUT);
      item.addActionListener(this);
      m.add(item);
      m.addSeparator();
      item=new JMenuItem(Strings.get("console.menu.1.item.exit"));
      item.setActionCommand(CMD_EXIT);
      m.add(item);
      item.addActionListener(this);
      mb.add(m);
      MasterFrame.setJMenuBar(mb);

      // This is the second call, now with a frame to fill; the first came from initConfiguration.
      initConsoleSessionView();
    }
    
    
    /**
     * The session view is kept across rereads and only refreshed with setView. It is dropped when
     * no session is visible.
     */
    private void initConsoleSessionView()
    {
      /* Create session view if there are sessions */
      if (Session.hasVisibleSession())
      {
        if (sessionView == null) {
          sessionView = new SessionView();
        }
        sessionView.setView();
      }
      else {
        sessionView = null;        
      }
      
      if (MasterFrame != null) 
      { 
        // The content pane is rebuilt from scratch each time. It holds either the session view, or
        // a 108x64 logo panel with a 10/11/5/11 empty border when there is no session view.
        MasterFrame.getContentPane().removeAll();
        /* Create the content based on the session configuration */
        if (sessionView != null) {
          MasterFrame.getContentPane().add(sessionView,"Center");
        }
        else {
          ImagePanel logo=new ImagePanel(108,64);
          try {
            java.net.URL url = getClass().getResource("/com/caldadex/resources/eqlogo-150.gif");
            logo.setImage(MasterFrame.getToolkit().getImage(url));
          }
          catch (Throwable t) {
            System.err.println(t.toString());
          }
          JPanel borderPane = new JPanel();
          borderPane.add(logo);
          borderPane.setBorder(BorderFactory.createEmptyBorder(10,11,5,11));
          MasterFrame.getContentPane().add(borderPane,"Center");
        }
      }
    }
  
    
    private void startMasterFrame()
    {
      // The frame is packed before setResizable(false) so it takes its preferred size, and it is
      // placed at 1,1.
      MasterFrame.pack();
      MasterFrame.setLocation(1,1);
      /*
       * Also prevents resizing performed by the
       * system (e.g. with maximize button)
       */
      MasterFrame.setResizable(false);

      boolean iconified=false;
      // A syswin setting of iconified or deiconified forces the choice. With no setting, the
      // console starts iconified only when there is no session view.
      switch (masterFrameIconified) {
        case ICONIFIED:
          iconified=true;
          break;
        case DEICONIFIED:
          break;
        default:
          if (sessionView == null) {
            iconified=true;
          }
      }
      
      // With a tray, iconified means hidden, with only the tray icon showing. Without a tray, the
      // frame is shown in the chosen state.
      if (isTrayUsed()) {
        if (!iconified) {
          MasterFrame.setState(JFrame.NORMAL);
          MasterFrame.setVisible(true);
          MasterFrame.toFront();
        }
        else {
          MasterFrame.setVisible(false);
        }
      }
      else {
        if (iconified) {
          MasterFrame.setState(JFrame.ICONIFIED);
        }
        else {
          MasterFrame.setState(JFrame.NORMAL);
        }
        MasterFrame.setVisible(true);
      }
      // Sessions are auto-started only after the console has been shown.
      Session.autoStart();
    }

/**
 * Get the application's default font.
 */
    public static Font getDefaultFont() {
      return DefaultFont;
    }

/**
 * Set the application's default font.
 */        
    private static void setDefaultFont(Font font) {
      DefaultFont = font;
    }
    
/**
 * Replace all occurrences of "$(property)" in "orig"
 * by the corresponding system properties or (if not
 * found) environment variables.
 */
    public String resolvePropsOrEnv(String orig)
    {
      // Builds the result one character at a time. At a '$', the next '(' and ')' from that point
      // delimit a name. The value comes from getProperty, then from the environment, and an
      // unknown name becomes empty text. Example: with environment variable DATA=/srv and no
      // property of that name, "$(DATA)/jdlg" becomes "/srv/jdlg". A '$' that is not followed by
      // both brackets is copied unchanged.
      String dest="";
      for (int i=0; i < orig.length(); i++) {
        char c=orig.charAt(i);
        if (c == '$') {
          int start=orig.indexOf("(",i);
          int end=orig.indexOf(")",i);
          if (start > 0 && end > 0)
          {
            String prop=orig.substring(start+1,end);
            String val=null;
            try {
              val=getProperty(prop); 
            }
            catch (Throwable t) { }
            if (val == null) {
              try {
                val=System.getenv(prop); 
              }
              catch (Throwable t) { }
            }
            if (val != null) {
              dest+=val;
            }
            // Jumps to the closing bracket; the loop increment then moves past it.
            i=end;
          }
          else {
            dest+="$";
          }
        }
        else {
          dest+=c;
        }
      }
      return dest;
    }
    
/**
 * Mouse click timing settings.
 */
    public static final class Delay
    {
      /**
       * The single shared instance is in delay. singleClick is set from
       * caldadex.config.delay.singleclick by configureSystemVariables and is 0 when that setting
       * is unset or invalid.
       */
      public int singleClick=0;                   /* configured single click delay */
      public Timer singleClickTimer=null;         /* shared timer */
      public long mousePressed[]=new long[2];
      public long mouseReleased[]=new long[2];
    };
    
/**
 * Read a system property, falling back to the "jnlp."-prefixed name.
 * Return null if we're blocked.
 */    
    public static String getProperty(String property) 
    {
      // Tries the plain name, then "jnlp." plus the name, so "caldadex.config" can also be given
      // as "jnlp.caldadex.config". Any throwable, such as a security refusal, yields null.
      try {
        String value=System.getProperty(property);
        if (value == null) {
          value=System.getProperty("jnlp."+property);
        }
        return value;
      } catch (Throwable t) { }
      return null;
    }
      
/**
 * Open a file from a String that is a filename or URL,
 * and that falls back to JNLP codebase under Java Web Start.
 */    
    public static InputStream openFileOrURL(String filenameOrURL) throws Throwable
    {
      // Relative names prefer an existing local regular file and are otherwise resolved against
      // jnlpCodeBase; absolute URIs are opened as URLs. Names that are not valid URI syntax, such
      // as a path with backslashes, fall back to a plain file. So do absolute URIs whose scheme
      // has no URL handler, such as "C:/cfg/jdlg.cfg" with scheme C.
      try {
        URI uri=URI.create(filenameOrURL);
        if (!uri.isAbsolute()) {
          /* check for a local file first */
          File f=new File(filenameOrURL);
          if (f.exists() && !f.isDirectory()) { /* give file preference over http:. */
            return new FileInputStream(f);
          }
          if (jnlpCodeBase != null) {
            /* resolve URI as relative to the JNLP code base */
            uri = jnlpCodeBase.resolve(uri);
          }
        }
        URL url=uri.toURL();
        InputStream in=url.openStream();
        return in;
      }
      catch (IllegalArgumentException e) {
        return new FileInputStream(new File(filenameOrURL));       
      }
      catch (MalformedURLException e) {
        return new FileInputStream(new File(filenameOrURL));
      }
    }
      
    
    public static URI uriFromString(String uri)
    {
      // Resolves the same way as openFileOrURL, but opens nothing and skips the local file check.
      // Unparsable input gives null.
      try {
        URI u=URI.create(uri);
        if (!u.isAbsolute() && jnlpCodeBase != null) {
          /* resolve URI as relative to the JNLP code base */
          u = jnlpCodeBase.resolve(u);
        }
        return u;
      }
      catch (Throwable t) {
        return null;
      }
    }

    private static final class SetInitialized implements ActionListener {
      public void actionPerformed(ActionEvent evt) {
        initialized=true; 
      }
    }
    
    /**
     * A one-shot Swing timer sets initialized one second later, on the event dispatch thread.
     */
    private static void setInitialized() {
      Timer initTimer = new Timer(1000,new SetInitialized());
      initTimer.setRepeats(false);
      initTimer.start();
    }
    
    /**
     * False during start-up and during a configuration reread, until the one-second timer fires.
     */
    public static boolean isInitialized() {
      return initialized;
    }

    
    /**
     * Bundled tray icon resources, chosen by size in initConsole. The 16x16 icon is also the
     * default logo icon.
     */
    private static final String logo_icon_16x16="/com/caldadex/resources/eqlogo-icon16x16.gif";
    private static final String logo_icon_24x24="/com/caldadex/resources/eqlogo-icon24x24.gif";
    private static final String logo_icon_32x32="/com/caldadex/resources/eqlogo-icon32x32.gif";
    private static final String logo_icon_48x48="/com/caldadex/resources/eqlogo-icon48x48.gif";
    private static final String logo_icon_64x64="/com/caldadex/resources/eqlogo-icon64x64.gif";

    /**
     * Base for resolving relative configuration names. It is null when it could not be determined.
     */
    private static URI jnlpCodeBase=null;
    
    private InputStream propInput=null;
    
    public static ThreadGroup systemThreadGroup=null;
    public static ThreadGroup dlgThreadGroup=null;

    private static Dlg.Listener dlgListener=null;
    private static final int DEFAULT_DLG_PORT=8011;
    /**
     * 0 until setupConfigurationVariables parses caldadex.config.dlg.port, whose default is 8011.
     */
    public static int dlg_port=0;
    private static final int DEFAULT_DLG_COMPRESSION_THRESHOLD=500;
    public static int dlg_compression_threshold=0;
    public static int dlg_log_threshold=0;

    public static int getDlgPort()
    {
      // Prefers the port reported by Dlg.Listener, and falls back to dlg_port when that report is
      // negative.
      int serverPort=Dlg.Listener.getLocalPort();
      return (serverPort >= 0)?serverPort:dlg_port;
    }
    
    public static JFrame MasterFrame=null;
    
    public static Component getMainFrameComponent() 
    {
    	return MasterFrame;
    }
    
    private static AboutDialog aboutDialog=null;
    protected static ThreadDialog threadDialog=null;

    /**
     * Values of masterFrameIconified set from caldadex.config.syswin. 0 means no preference; the
     * two constants force iconified or shown.
     */
    private static final int ICONIFIED=1;
    private static final int DEICONIFIED=2;
    private static int masterFrameIconified=0;

    /**
     * Used until configureSystemVariables sets the configured font.
     */
    public static Font DefaultFont=new Font("DialogInput", Font.PLAIN, 12);

    /**
     * Action command strings shared by the console menu and the tray menu.
     */
    private static final String CMD_OPENCONSOLE="OPENCONSOLE";
    private static final String CMD_SHOWSESSIONS="SHOWSESSIONS";
    private static final String CMD_ACTIVEDIALOGS="ACTIVEDIALOGS";
    private static final String CMD_SHOWLOG="SHOWLOG";
    private static final String CMD_REREADCONFIG="REREADCONFIG";
    private static final String CMD_ABOUT="ABOUT";
    private static final String CMD_TRACE="TRACE";
    private static final String CMD_EXIT="EXIT";

    /**
     * Filled with defaults in a static block below. Its key set is also the list of keys that
     * setParameters accepts from the configuration file.
     */
    public static Properties SysConfig=null;

    private static MainHook mainHook = null;
    private static ConfigurationHook configurationHook = null;

    static {
      // Hook classes are optional. They are looked up by fixed name through the context class
      // loader, and any failure leaves the hook null, so start-up proceeds without them.
      try {
        mainHook = (MainHook)Thread.currentThread().getContextClassLoader().loadClass("com.caldadex.hook.Main").newInstance();
      }
      catch (Throwable t) {
        mainHook = null;
      }
      try {
        configurationHook = (ConfigurationHook)Thread.currentThread().getContextClassLoader().loadClass("com.caldadex.hook.Configuration").newInstance();
      }
      catch (Throwable t) {
        configurationHook = null;
      }
    }

    static {
      // Every value is a string that the getters parse on each call. Apart from
      // caldadex.config.atom. keys, a key missing here is ignored in the configuration file, so a
      // new setting needs a default line here.
      SysConfig=new Properties();
      SysConfig.setProperty("caldadex.config.dlg.port",             String.valueOf(DEFAULT_DLG_PORT));
      SysConfig.setProperty("caldadex.config.dlg.compression_threshold",String.valueOf(DEFAULT_DLG_COMPRESSION_THRESHOLD));
      SysConfig.setProperty("caldadex.config.dlg.log_threshold",    "0");
      SysConfig.setProperty("caldadex.config.runsrv.port",          "0");
      SysConfig.setProperty("caldadex.config.defaultfont.name",     "DialogInput");
      SysConfig.setProperty("caldadex.config.defaultfont.size",     "12");
      SysConfig.setProperty("caldadex.config.syswin",               "");
      SysConfig.setProperty("caldadex.config.tray",                 "true");
      SysConfig.setProperty("caldadex.config.errorlog",             "");
      SysConfig.setProperty("caldadex.config.debug",                "");
      SysConfig.setProperty("caldadex.config.sessions",             "");
      SysConfig.setProperty("caldadex.config.helpbaseurl",          "");
      SysConfig.setProperty("caldadex.config.baseurl",              "");
      SysConfig.setProperty("caldadex.config.lookandfeel",          "");
      SysConfig.setProperty("caldadex.config.logoicon",             "");
      SysConfig.setProperty("caldadex.config.clipboardcontextmenu", "");
      SysConfig.setProperty("caldadex.config.exitonlastsession",    "");
      SysConfig.setProperty("caldadex.config.sessionlogincache",    "1");
      SysConfig.setProperty("caldadex.config.printcommand",         "lp -d$p -oraw");
      SysConfig.setProperty("caldadex.config.defaultprinter",       "");
      SysConfig.setProperty("caldadex.config.printerscommand",      "lpstat -a");
      SysConfig.setProperty("caldadex.config.printersfilter",       "^(\\S+)");
      SysConfig.setProperty("caldadex.config.notifybusy",           "true");
      SysConfig.setProperty("caldadex.config.sessionview.quitonclose","true");
      SysConfig.setProperty("caldadex.config.editmode",             "");
      SysConfig.setProperty("caldadex.config.editexpandwidth",      "true");
      SysConfig.setProperty("caldadex.config.keepalive",            "0");
      SysConfig.setProperty("caldadex.config.typeahead",            "true");
      SysConfig.setProperty("caldadex.config.imagescale",           "false");
      SysConfig.setProperty("caldadex.config.imagequality",         "2");
      SysConfig.setProperty("caldadex.config.enablereference",      "true");
      SysConfig.setProperty("caldadex.config.enablescalefactor",    "true");
      SysConfig.setProperty("caldadex.config.enablemaximize",       "true");
      SysConfig.setProperty("caldadex.config.enablesnap",           "false");
      SysConfig.setProperty("caldadex.config.snapadjustsize",       "false");
      SysConfig.setProperty("caldadex.config.returnlcase",          "1");
      SysConfig.setProperty("caldadex.config.dialog.w_overlap",     "0");
      SysConfig.setProperty("caldadex.config.dialog.h_overlap",     "0");
      SysConfig.setProperty("caldadex.config.dialog.scroll",        "true");
      SysConfig.setProperty("caldadex.config.delay.singleclick",    "0");
      SysConfig.setProperty("caldadex.config.strings",              "");
      SysConfig.setProperty("caldadex.config.theme",                "");
      SysConfig.setProperty("caldadex.config.themeclass",           "");
      SysConfig.setProperty("theme",                                 ""); // fallback for caldadex.config.theme
      // The literal string "null" means no perform configuration; getPerformConfig compares
      // against it.
      SysConfig.setProperty("perform.config.url",                    "null");
    }
    
    private static URL logoIconUrl=null;

    /**
     * The result is cached until initConfiguration clears it. A configured icon is opened once and
     * closed again to check that it can be read. A failure, including a value that uriFromString
     * cannot parse, prints a message and falls back to the bundled 16x16 icon.
     */
    public static URL getLogoIconUrl()
    {
      if (logoIconUrl != null) {
        return logoIconUrl;
      }
      
      String iconUri = (String)SysConfig.get("caldadex.config.logoicon");
      if (iconUri != null && iconUri.length() > 0) {
        try {
          URI uri=uriFromString(iconUri); 
          URL url=uri.toURL();
          InputStream in=url.openConnection().getInputStream();
          in.close();
          Debug.log(0,1,"caldadex.config.logoicon: '"+uri.toString()+"'");
          logoIconUrl=url;
          return logoIconUrl;
        } catch (Throwable t) {
          System.err.println("Failed to load caldadex.config.logoicon '"+iconUri+"': "+t.toString());
        }
      }
      try {
        // Needs application to be set, which main does before init.
        logoIconUrl = application.getClass().getResource(logo_icon_16x16);
      } 
      catch (Throwable t) {
        System.err.println("Failed to load default logoicon resource");
        t.printStackTrace(System.err);
        exit();
        logoIconUrl = null;
      }
      return logoIconUrl;
    }

    public static String getBaseURL()
    {
      // Returns the configured base URL resolved against the code base, or an empty string when it
      // is unset or unparsable.
      String baseURL = (String)SysConfig.get("caldadex.config.baseurl");
      if (baseURL != null && baseURL.length() > 0) {
        URI uri=uriFromString(baseURL);
        if (uri != null) {
          return uri.toString();
        }
      }
      return "";
    }
    
    public static String getHelpBaseURL()
    {
      // Works like getBaseURL, for caldadex.config.helpbaseurl.
      String baseURL = (String)SysConfig.get("caldadex.config.helpbaseurl");
      if (baseURL != null && baseURL.length() > 0) {
        URI uri=uriFromString(baseURL);
        if (uri != null) {
          return uri.toString();
        }
      }
      return "";
    }

    
    public static boolean getTrayEnabled()
    {
      // The default "true" enables the tray unless the configuration turns it off.
      return isTrue((String)SysConfig.get("caldadex.config.tray"));
    }

    
    public static String getClipboardContextMenu()
    {
      return ((String)SysConfig.get("caldadex.config.clipboardcontextmenu"));
    }
    
    
    public static String getSessionLoginCache()
    {
      return ((String)SysConfig.get("caldadex.config.sessionlogincache"));
    }
    
    
    public static String getPrintCommand()
    {
      return (SysConfig.getProperty("caldadex.config.printcommand"));
    }
    
    
    public static String getDefaultPrinter()
    {
      return (SysConfig.getProperty("caldadex.config.defaultprinter"));
    }

    
    public static String getPrintersCommand()
    {
      return (SysConfig.getProperty("caldadex.config.printerscommand"));
    }
    
    
    public static String getPrintersFilter()
    {
      return (SysConfig.getProperty("caldadex.config.printersfilter"));
    }

    
    public static boolean getNotifyBusy()
    {
      return (isTrue((String)SysConfig.get("caldadex.config.notifybusy")));
    }
    
    
    public static String getEditMode()
    {
      return (SysConfig.getProperty("caldadex.config.editmode"));      
    }
    

    public static boolean getEditExpandWidth()
    {
      return (isTrue((String)SysConfig.get("caldadex.config.editexpandwidth")));
    }

    /**
     * Makes the invalid-keepalive message print only once while values stay bad; a valid value
     * rearms it.
     */
    private static boolean getKeepalive_note=false;    
    public static int getKeepalive()
    {
      // Negative or non-numeric values give 0. Example: "-5" returns 0 and prints a message once;
      // later calls with the same value return 0 silently.
      try {
        int keepalive = Integer.valueOf((String)SysConfig.get("caldadex.config.keepalive"));
        if (keepalive >= 0) {
          getKeepalive_note=false;
          return keepalive;
        }
      }
      catch (NumberFormatException e) {        
      }
      if (!getKeepalive_note) {
        getKeepalive_note=true;
        System.err.println("Invalid caldadex.config.keepalive value '"
          +(String)SysConfig.get("caldadex.config.keepalive")+"' - ignored.");
      }
      return 0; /* disable auto keep-alive on error */
    }

    
    public static boolean getTypeAheadEnabled()
    {
      return (isTrue((String)SysConfig.get("caldadex.config.typeahead")));
    }
    
    
    public static boolean getEnableReference()
    {
      return (isTrue((String)SysConfig.get("caldadex.config.enablereference")));
    }
    
    
    public static boolean getEnableScaleFactor()
    {
      return (isTrue((String)SysConfig.get("caldadex.config.enablescalefactor")));
    }
    
    public static boolean getEnableMaximize()
    {
      return (isTrue((String)SysConfig.get("caldadex.config.enablemaximize")));
    }
    
    public static boolean getEnableSnap()
    {
      return (isTrue((String)SysConfig.get("caldadex.config.enablesnap")));
    }
    

    public static boolean getSnapAdjustSize()
    {
      return (isTrue((String)SysConfig.get("caldadex.config.snapadjustsize")));
    }
    

    public static boolean getImageScale()
    {
      return (isTrue((String)SysConfig.get("caldadex.config.imagescale")));
    }

    
    public static int getReturnLcase()
    {
      // 1 unless the setting parses as an integer after trimming.
      int lcase = 1;
      try {
        lcase = Integer.parseInt(((String)SysConfig.get("caldadex.config.returnlcase")).trim());
      } catch (Throwable t) { }
      return lcase;
    }
    
    public static int getDialogWOverlap()
    {
      // 0 unless the setting parses as an integer after trimming; the height overlap below works
      // the same way.
      int p = 0;
      try {
        p = Integer.parseInt(((String)SysConfig.get("caldadex.config.dialog.w_overlap")).trim());
      } catch (Throwable t) { }
      return p;      
    }

    public static int getDialogHOverlap()
    {
      int p = 0;
      try {
        p = Integer.parseInt(((String)SysConfig.get("caldadex.config.dialog.h_overlap")).trim());
      } catch (Throwable t) { }
      return p;      
    }

    public static boolean getDialogScroll()
    {
      return (isTrue((String)SysConfig.get("caldadex.config.dialog.scroll")));
    }
    
    public static boolean setSessionIdname(int sidx, String idname, String spec) {
      // sessionView exists only while a visible session is configured, so this may be called only
      // then.
      return sessionView.setSessionIdname(sidx, idname, spec);
    }

    public static SessionView sessionView=null;    
    private static ActiveDialogView actDlgView=null;
    
    /**
     * Set by main in both modes. getLogoIconUrl and the tracer calls use it.
     */
    static StartUp application=null;
    
    public static Properties HelpConfig=null;
    
    public static boolean running_on_windows=false;
    public static String data_model="";
    
    static {
      // cmdpre and cmdpost wrap a help target into a command: xdg-open on Linux, open on other
      // non-Windows systems, and rundll32 on Windows. Windows needs at least two words in os.name,
      // such as "Windows 10". A bare "Windows" prints a message and leaves the command keys unset,
      // while running_on_windows is set either way.
      HelpConfig=new Properties();
      String os_name = System.getProperty("os.name");
      if (os_name.regionMatches(true,0,"linux",0,"linux".length()))
      {
        HelpConfig.setProperty("caldadex.help.cmdpre", "xdg-open ");
        HelpConfig.setProperty("caldadex.help.cmdpost", "");
      }
      else if (os_name.regionMatches(true,0,"windows",0,"windows".length()))
      {
        running_on_windows=true;
        StringTokenizer st = new StringTokenizer(os_name," ");
        int total = 0;
        String next=null;
        while(st.hasMoreTokens() && total<2)
        {
          total++;
          next = st.nextToken();
        }
        if (next != null && total==2) {
          HelpConfig.setProperty("caldadex.help.cmdpre", "rundll32 url.dll,FileProtocolHandler ");
          HelpConfig.setProperty("caldadex.help.cmdpost", "");
        }
        else {
          System.err.println("Could not find a Windwos Version");
        }
      }
      else
      {
        HelpConfig.setProperty("caldadex.help.cmdpre", "open ");
        HelpConfig.setProperty("caldadex.help.cmdpost", "");
      }
      // The value of sun.arch.data.model, for example "64". It is null when the JVM does not
      // provide it.
      data_model = System.getProperty("sun.arch.data.model");
    }
    
    private static boolean initialized=false;
    
    /**
     * Captured when the class initialises, before initErrorLog, setupLogging or main redirect
     * System.err.
     */
    public static PrintStream stderr=System.err; 

    public static Delay delay=new Delay(); 


    /* --- members taken over from the other copy of StartUp (001_com/src/other) --- */

    /**
     * The file used for the log file.
     */
    protected static File logFile = null;

    /**
     * The log stream used by the trace logger.
     */
    protected static OutputStream logOutput = null;

    /**
     * Holds the saved System.err while resetLogStream has redirected it, and null when nothing is
     * saved.
     */
    private static PrintStream systemErr = null;

    /**
     * The trace logger.
     */
    public static Logger TraceLog = null;

    /**
     * The Trace Log thread.
     */
    protected static Thread TraceLogThread = null;

    /**
     * Writes trace messages to TraceLog.
     */
    public static Tracer tracer = null;

    /**
     * Whether tracing is enabled.
     */
    public static boolean tracingEnabled = false;

    /**
     * The Trace Configuration dialog box
     */
    protected static TraceConfigDialog TraceDialog = null;

    /**
     * The current and the default trace settings of the trace configuration dialog.
     */
    public static Properties TracingConfigDefaults = new Properties();
    /**
     * A copy of the defaults taken at class initialisation, so later changes to either table do
     * not reach the other.
     */
    public static Properties TracingConfig = (Properties)TracingConfigDefaults.clone();

    /**
     * The thread group that contains the constant server threads.
     */
    public static ThreadGroup eloqsys = null;

    /**
     * The ThreadGroup that contains the application instances.
     */
    public static ThreadGroup dlginstances = null;

    /**
     * The portnumber for the MinRunSrv.
     */
    public static int runSrvPort = 0;

    /**
     * The MinRunSrv server.
     */
    protected MinRunSrv RunSrv = null;

    /**
     * The MinRunSrv thread.
     */
    protected static Thread MinRunSrvThread = null;

    public static boolean monitor = false;

    public static String monitorPassword = null;

    public static int CharWidth = 0;

    public static String jhelpUrl = null;

    public static boolean checkDaemonThread = new Boolean(false).booleanValue();

    public static boolean runsAsServer = false;

    /**
     * Set from java.specification.version by initJavaVersion. It is 0 when that value could not be
     * parsed.
     */
    public static float javaVersion;

    /**
     * Switches the trace logger's output to os. The previous stream is flushed and closed unless
     * it is System.err. A non-null stream also becomes System.err, with the current System.err
     * saved in systemErr; null restores the saved stream. TraceLog and tracer must already exist,
     * otherwise the exception is printed.
     */
    static void resetLogStream(OutputStream os) {
		try {
			if (logOutput != null) {
				logOutput.flush();
				if (logOutput != System.err) {
					logOutput.close();
				}
			}
			TraceLog.setOutputStream(os);
			logOutput = os;

			if (os != null) {
				systemErr = System.err;
				System.setErr(new PrintStream(os));
			} else if (systemErr != null) {
				System.setErr( systemErr );
				systemErr = null;
			}

			// Records a StartUpMessage through the tracer once the switch is done.
			tracer.write(StartUp.application, "resetLogStream", new StartUpMessage().toString());
		} catch (Exception e) {
			System.err.println("StartUp.resetLogStream\n" + e.toString());
			System.err.flush();
		}
	}

	/**
	 * normalizes the Master frame on blocking events, like User input
	 *
	 * @param intThreshold maximum number of running dialog threads
	 */
	public synchronized static void normalizeMasterFrame(int intThreshold) {
		// Restores and raises the console only when checkDaemonThreads accepts the thread count
		// and the frame is not already in normal state. Any exception is ignored. Being static
		// synchronized, it shares the class lock with checkDaemonThreads.
		try {
			dlginstances.activeCount();
			if ((! checkDaemonThreads( intThreshold )) || MasterFrame.getState() == JFrame.NORMAL) {
				return;
			}

			MasterFrame.setState(JFrame.NORMAL);
			MasterFrame.toFront();
			MasterFrame.validate();
			MasterFrame.repaint();
		} catch (Exception e) {
		}
	}

	/**
	 * With checkDaemonThread false, the raw active count of the DLG group is compared with the
	 * threshold. Otherwise, once above the threshold, threads are enumerated and non-daemon ones
	 * counted from the end, stopping when the count passes the threshold. Example with threshold 1
	 * and non-daemon threads in the last two slots: the count reaches 2, j is set to 0 to end the
	 * loop, and false is returned. Any throwable gives false.
	 */
	protected static synchronized boolean checkDaemonThreads(int intThreshold) {
		try {
			int numthreads = dlginstances.activeCount();
			if (! checkDaemonThread) {
				return (numthreads <= intThreshold);
			}
			if (numthreads <= intThreshold) {
				return true;
			}

			Thread[] thrds = new Thread[ numthreads ];
			dlginstances.enumerate( thrds );
			if (thrds == null) {
				return false;
			}
			int alive = 0;
			for (int j = numthreads - 1; j >= 0; j --) {
				Thread thrd = thrds[ j ];
				if (alive <= intThreshold) {
					if (! thrd.isDaemon())
						alive ++;
				} else {
					j = 0;
				}
			}
			return (alive <= intThreshold);
		} catch (Throwable t) {}

		return false;
	}

	protected static final String PERFORM_CONFIG_PROPERTY = "perform.config.url";

	/**
	 * Loads the perform configuration and applies it.
	 */
	protected void loadPerformConfig() {
		// setupPerformConfigurationVariables receives null when no perform configuration is set or
		// it failed to load. The table is cleared after use.
		Properties props = null;
		props = getPerformConfig();

		PerformUtilities.setupPerformConfigurationVariables(props, false);

		if (props != null) {props.clear();}
		props = null;
	}

	public static Properties getPerformConfig() {
		// A value other than "null" may hold a key such as "file:/cfg/%username%|default.cfg". The
		// text before the first '%' is a prefix, the word between the '%' signs selects a value,
		// and the text after the last '|' names a backup file under the same prefix. With user
		// name "Admin", this loads "file:/cfg/admin.cfg", and "file:/cfg/default.cfg" if that
		// fails.
		String configURL = (String) (SysConfig.get(PERFORM_CONFIG_PROPERTY));
		if (!configURL.equals("null")) {
			Properties props = new Properties();
			String[] key_items = extractPerformConfigKey(configURL);
			try {
				String backupURL = null; // alternate configuration file (if the first fails)
				if (key_items != null) {
					// Only the user name is lowercased. Remote client values and the local address
					// or host name are used as returned. An unknown key word leaves configURL as
					// written, % signs included.
					if (key_items[1].equals("username")) {
						String username = ESystem.getObject().getUsername();
						username = username.toLowerCase();
						configURL = key_items[0] + username + ".cfg";
						if (key_items[2] != null) {
							backupURL = key_items[0] + key_items[2];
						}
					} else if (key_items[1].equals("rclientip")) {
						String rclientip = ESystem.getObject().getRclientip();
						configURL = key_items[0] + rclientip + ".cfg";
						if (key_items[2] != null) {
							backupURL = key_items[0] + key_items[2];
						}
					} else if (key_items[1].equals("rclientname")) {
						String clientname = ESystem.getObject().getRclientname();
						configURL = key_items[0] + clientname + ".cfg";
						if (key_items[2] != null) {
							backupURL = key_items[0] + key_items[2];
						}
					} else if (key_items[1].equals("clientip")) {
						String clientip = InetAddress.getLocalHost().getHostAddress();
						configURL = key_items[0] + clientip + ".cfg";
						if (key_items[2] != null) {
							backupURL = key_items[0] + key_items[2];
						}
					} else if (key_items[1].equals("clientname")) {
						String clientname = InetAddress.getLocalHost().getHostName();
						configURL = key_items[0] + clientname + ".cfg";
						if (key_items[2] != null) {
							backupURL = key_items[0] + key_items[2];
						}
					}
				}
				// If the primary fails and there is no backup, props comes back empty. If the
				// backup also fails, its exception makes this method return null.
				loadPerformProperties(configURL, backupURL, props);
			} catch (Exception e) {
				System.err.println(e.toString());
				return null;
			}
			return props;
		}
		return null;
	}

	/**
	 * Returns null when there is no '%', or when there is only one, because the second substring
	 * then ends before it starts and throws. fields[2] stays null without a '|'.
	 */
	private static String[] extractPerformConfigKey(String key) {
		try {
			int kScPos = key.indexOf('%');
			if (kScPos == -1) {
				return null;
			}
			int kEPos = key.lastIndexOf('|');
			int kLScPos = key.lastIndexOf('%');

			String[] fields = new String[3];
			fields[0] = key.substring(0, kScPos); // path to a file
			fields[1] = key.substring(kScPos + 1, kLScPos); // the config key

			if (kEPos != -1) {
				fields[2] = key.substring(kEPos + 1); // backup
			}
			return fields;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The backup is read only after the primary fails, and its exception is not caught here. Each
	 * name is opened as a URL.
	 */
	private static void loadPerformProperties(String primaryPropsFile, String backupPropsFile, Properties props) throws Exception {
		try {
			props.load((new URL(primaryPropsFile)).openStream());
		} catch (Exception e1) {
			if (backupPropsFile != null) {
				props.load((new URL(backupPropsFile)).openStream());
			}
		}
	}

	/**
	 * Installs a look-and-feel by class name when apply is true, then always lets PerformUtilities
	 * edit UIManager. Returns true on success, or false with a message on any throwable.
	 */
	public static boolean resetLookAndFeel(String lf, boolean apply) {
		try {
			if (apply) {UIManager.setLookAndFeel( lf );}
			PerformUtilities.editUIManager();
			return true;
		} catch (Throwable t) {
			System.err.println("Error: resetLookAndFeel: " + t.toString());
		}
		return false;
	}

	/**
	 * Same as the class-name form, but for a LookAndFeel instance.
	 */
	public static boolean resetLookAndFeel(LookAndFeel lf, boolean apply) {
		try {
			if (apply) {UIManager.setLookAndFeel( lf );}
			PerformUtilities.editUIManager();
			return true;
		} catch (Throwable t) {
			System.err.println("Error: resetLookAndFeel: " + t.toString());
		}
		return false;
	}

	/**
	 * server mode
	 */
	private void startMultiServer(int port, String configURL, int traceLevel) {
		// Level 3 sets up full tracing to standard output, levels above 0 announce the start, and
		// levels above 1 also print the parameters. A configuration URL is loaded into the perform
		// settings before MultiServer starts. The VM exits with the result of startServer, or 0 if
		// anything threw.
		initJavaVersion();

		int iStatus = 0;

		try {
			// The trace group and logger are created here because main never calls init or
			// initThreads in server mode.
			if (traceLevel == 3) {
				tracingEnabled = true;
				eloqsys = new ThreadGroup("eloqsys");
				TraceLog = new Logger();
				TraceLogThread = new Thread(eloqsys, TraceLog, "TraceLog");
				logOutput = System.out;
				TraceLog.setOutputStream(logOutput);
				tracer = new Tracer(TraceLog);
				pkg.setTracer(tracer, tracingEnabled);

				TraceLogThread.start();
				tracer.write(this, "startThreads", new StartUpMessage().toString());
			}
		} catch (Exception e) {
			if (traceLevel > 1) {
				System.out.println("Error starting Trace Thread: " + e.toString());
			}
		}

		if (traceLevel > 0) {
			System.out.println("Starting Server at " + PString.getDateTime());

			if (traceLevel > 1) {
				System.out.println("Server Parameter:  " + port + "," + configURL);
			}
		}

		try {
			if (configURL != null)
				//configuration URL provided
			{
				URL url = new URL(configURL);
				Properties props = new Properties();
				props.load(url.openStream());
				PerformUtilities.setupPerformConfigurationVariables(props, (traceLevel > 0));
				if (props != null) {props.clear();}
				props = null;
			}
			// Start Server Process
			iStatus = new MultiServer().startServer(port, traceLevel);
		} catch (Throwable th) {
			if( traceLevel > 0 ) {
				System.out.println( PString.getStackTrace( th ));
			}
			else {
				System.err.println( PString.getStackTrace( th ));
			}
		}

		if (traceLevel > 1) {
			System.out.println("System.exit:  " + iStatus);
		}
		System.exit(iStatus);
	}

	/**
	 * Stops a running server instance. Called with "server [host:]port stop" as arguments.
	 */
	private void stopMultiServer(String serverHost, int serverPort) {
		// Asks a server on serverHost to stop; serverHost is null when only a port was given. The
		// VM exits with the returned status, or -1 when an exception was thrown.
		int iStatus = 0;
		try {
			iStatus = new MultiServer().stopServer(serverHost, serverPort);
		} catch (Exception e) {
			System.out.println(PString.getStackTrace("Unexpected Error: ", e));
			iStatus = -1;
		}
		System.exit(iStatus);
	}

	/**
	 * Returns the width of 'X' in font f plus the CharWidth adjustment. A 7-pixel width with
	 * CharWidth 2 gives 9; with CharWidth 0 the plain width is returned.
	 */
	public static int getCharWidth(Component c, Font f) {
		int chw = c.getFontMetrics( f ).charWidth( 'X' );
		if (CharWidth == 0) {
			return chw;
		} else  {
			return chw + CharWidth;
		}
	}

}
