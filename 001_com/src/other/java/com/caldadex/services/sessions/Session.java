/*
 * Builds a static, sorted list of Session objects from a Properties configuration whose keys are
 * grouped by a leading prefix, such as "s1.server", and holds each session's connection data,
 * parameter list and environment list. createSessions calls createASession for each prefix, and
 * createASession calls getParameters and getEnvironment; each of these removes the keys it reads,
 * so the caller's Properties object ends up empty. Later, setSocketInetAddress or setDriver
 * records the driver address and appends the driver variable to the environment. substituteMacros
 * then rewrites $-macros in place; if it runs after the driver is set, $host yields that driver.
 * addEnvVars and removeEnvVars must be called in pairs around each driver connect.
 */
package com.caldadex.services.sessions;

import com.caldadex.services.jdlg.controls.ESystem;
import com.caldadex.services.protocols.dlg.DialogConnect;
import com.caldadex.services.protocols.eloqsd.eloqsd;
import com.caldadex.services.tools.pkg;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

import perform.PerformUtilities;

/**
 * Session is engineered for managing one or more alternate Sessions
 * at the same time. Many method's support this processing method,
 * instead just using "driver".
 */
public class Session {
  protected String sessionName = "";
  protected String server = "";
  /**
   * No configuration key sets this, so getPort returns 8100 unless a subclass changes it.
   */
  protected int port = 8100;
  protected String loginName = "";
  protected String password = "";
  protected String startDirectory = "";
  /**
   * While this is null, setDriver records nothing and adds no driver entry to the environment.
   */
  protected String driverEnvName = null; //e.g. Driver:
  protected String outputDevice = "";
  /**
   * getParameters fills this from configuration, and substituteMacros overwrites its entries in
   * place with their expanded text.
   */
  protected List parameters = new LinkedList();
  protected List environment = new LinkedList();
  /**
   * Shared by every Session: createASession appends each new session here, and createSessions
   * sorts the list once all are built.
   */
  protected static List sessions = null;
  /**
   * Holds a reference to the caller's Properties; the loaders remove entries from it while they
   * build sessions.
   */
  protected static Properties properties = null;

  public static final int SESSION_PROTOCOL_DLG = 0;
  public static final int SESSION_PROTOCOL_RDLG = 1;
  public static final int SESSION_PROTOCOL_DEBUG = 2;

  //default protocol is dlg
  public int protocol = SESSION_PROTOCOL_DLG;

  static {
    sessions = new ArrayList();
  }

  /**
   * default constructor
   */
  public Session() {
  }
  
	/**
	 * Hands this session to an eloqsd container built for its protocol and returns that
	 * container's start result.
	 */
	public boolean start(){
        eloqsd container=new eloqsd(this.protocol);
        container.setSession(this);
        return container.start();		 
	}

  /**
   * fill a List with sessions from Properties file
   *
   * @param abProperty properties of loaded config file
   * @return true if there is no error
   */
  static public boolean createSessions(Properties abProperty) {
    //save Properties
    properties = abProperty;

    Enumeration keys = null;
    String lsToken = null;
    StringTokenizer lst = null;

    // A one-element array used as an out-parameter, which lets createASession report back that
    // some session had no "nr" key.
    boolean bLexSort[] = new boolean[1];
    bLexSort[0] = false;

    // The counter only bounds the loop. Each pass removes at least the picked key, and the counter
    // is then reset to the remaining size, so the loop ends once the properties are empty.
    for (int i = properties.size(); i > 0; --i) {

      keys = properties.keys();
      // Takes whatever key the hashtable enumeration returns first, so the order in which sessions
      // are created is not the file order.
      String lsPicked = (String) keys.nextElement();
      lst = new StringTokenizer(lsPicked, ".");
      if (lst.hasMoreTokens()) {
        // Example: the key "s1.server" gives the token "s1" and the prefix "s1.". A key with no
        // dot, such as "foo", still yields a session with the prefix "foo.".
        lsToken = lst.nextToken();
        if (! createASession(lsToken + ".", bLexSort)) {
          return false;
        }
        // the session's keys that no session field used are dropped with it
        for (Iterator iter = properties.keySet().iterator(); iter.hasNext(); ) {
          if (String.valueOf(iter.next()).startsWith(lsToken + ".")) {
            iter.remove();
          }
        }
      }
      // the picked key is consumed even if no session field uses it
      properties.remove(lsPicked);
      // keys consumed by createASession shrink the remaining count
      if (i > properties.size()) {
        i = properties.size() + 1;
      }
    }

//
// if any nr is missing, sort by name
//
    Collections.sort(sessions, new SessionComparator(bLexSort[0]));

   return true; //returning true means: sessions successfully created.
  }
  /**
   * remove all sessions from List
   */
  static public void removeSessions() {
    sessions.clear();
  }
  /**
   * create one session
   *
   * @param asKeyPrefix
   * @return true if there is no error
   */
  static protected boolean createASession(String asKeyPrefix, boolean bLexSort[]) {
    // Fields that have no matching key keep their defaults, for example the empty strings, port
    // 8100 and session number 1.
    Session session = new Session();
    String lsKey = null;

    lsKey = asKeyPrefix + "name";
    if (properties.get(lsKey) != null) {
      session.sessionName = (String) properties.get(lsKey);
      properties.remove(lsKey);
    }
    lsKey = asKeyPrefix + "nr";
    if (properties.get(lsKey) != null) {
      // A value that does not parse leaves the number at 1 and does not switch to sorting by name.
      session.setSessionNr((String) properties.get(lsKey));
      properties.remove(lsKey);
    }
    else {
      /*lex sort if any nr missing
        sorying problems 
        */
      bLexSort[0] = true;
    }
    lsKey = asKeyPrefix + "server";
    if (properties.get(lsKey) != null) {
      session.server = (String) properties.get(lsKey);
      properties.remove(lsKey);
    }
    lsKey = asKeyPrefix + "login";
    if (properties.get(lsKey) != null) {
        session.loginName = (String) properties.get(lsKey);
        properties.remove(lsKey);
    }
    lsKey = asKeyPrefix + "password";
    if (properties.get(lsKey) != null) {
      session.password = (String) properties.get(lsKey);
      properties.remove(lsKey);
    }
    lsKey = asKeyPrefix + "id";
    if (properties.get(lsKey) != null) {
      session.idname = (String) properties.get(lsKey);
      properties.remove(lsKey);
    }
    // The "idname" key is read after "id", so when both are present "idname" wins.
    lsKey = asKeyPrefix + "idname";
    if (properties.get(lsKey) != null) {
      session.idname = (String) properties.get(lsKey);
      properties.remove(lsKey);
    }
    lsKey = asKeyPrefix + "startdir";
    if (properties.get(lsKey) != null) {
      session.startDirectory = (String) properties.get(lsKey);
      properties.remove(lsKey);
    }
    lsKey = asKeyPrefix + "drivervarname";
    if (properties.get(lsKey) != null) {
      session.driverEnvName = (String) properties.get(lsKey);
      properties.remove(lsKey);
    }
    lsKey = asKeyPrefix + "dyndns";
    if (properties.get(lsKey) != null) {
      session.dynDns = (String) properties.get(lsKey);
      properties.remove(lsKey);
    }
    lsKey = asKeyPrefix + "tty";
    if (properties.get(lsKey) != null) {
      session.outputDevice = (String) properties.get(lsKey);
      properties.remove(lsKey);
    }
    lsKey = asKeyPrefix + "clientapp";
    if (properties.get(lsKey) != null) {
      session.setClientApplication((String) properties.get(lsKey));
      properties.remove(lsKey);
    }
    lsKey = asKeyPrefix + "select";
    if (properties.get(lsKey) != null) {
      // Only the exact, case-sensitive text "true" enables selection; any other value is consumed
      // and ignored.
      if (((String) properties.get(lsKey)).equals("true")) {
        session.select = true;
      }
      properties.remove(lsKey);
    }

    lsKey = asKeyPrefix + "protocol";
    if (properties.get(lsKey) != null) {
      String str = (String) properties.get(lsKey);
      // The match ignores case; any value other than rdlg or debug, including a misspelling, falls
      // back to dlg.
      if (0 == str.compareToIgnoreCase("rdlg")) {
        session.protocol = Session.SESSION_PROTOCOL_RDLG;
      }
      else
      if (0 == str.compareToIgnoreCase("debug")) {
        session.protocol = Session.SESSION_PROTOCOL_DEBUG;
      }
      else
      {
        session.protocol = Session.SESSION_PROTOCOL_DLG;
      }
      properties.remove(lsKey);
    }

    // Both helpers return true on every path, so in practice the session is always added.
    if (! getParameters(session, asKeyPrefix + "parameter.")) {
      return false;
    }
    if (! getEnvironment(session, asKeyPrefix + "environment.")) {
      return false;
    }

    sessions.add(session);
    return true;
  }
  /**
   *
   * @param session Session
   * @param asKeyPrefix String
   * @return boolean true if no errror
   */
  static protected boolean getParameters(Session session, String asKeyPrefix) {
    String key = null;
    Object value = null;
    int i = 0;
    session.parameters = new LinkedList();
    // Reads prefix0, prefix1 and so on in order, up to 64 entries, and stops at the first gap.
    // With parameter.0 and parameter.2 present, only parameter.0 is read; parameter.2 is left for
    // createSessions to drop.
    for (i = 0; i < 64; i++) {
      key = asKeyPrefix + String.valueOf(i);
      value = properties.get(key);
      if (value == null) {
        return true;
      }
      session.parameters.add(value);
      properties.remove(key);
    }
    return true;
  }
  /**
   *
   * @param session Session
   * @param asKeyPrefix String
   * @return boolean true if no error
   */
  static protected boolean getEnvironment(Session session, String asKeyPrefix) {
    String value = null, key = null;
    int i = 0;
    boolean config_flag = false; 
    session.environment = new LinkedList();

// get environment0 - environmentn

    for (i = 0; i < 64; i++) {
      key = asKeyPrefix + String.valueOf(i);
      value = (String) properties.get(key);
      if (value == null) {
        break;
      }
      if (value.indexOf("$login") != -1) {
        config_flag = true;
      }
      session.environment.add(value);
      properties.remove(key);
    }

// get environmentx0 - environmentxn

    for (i = 0; i < 64; i++) {
      key = asKeyPrefix + "x" + String.valueOf(i);
      value = (String) properties.get(key);
      if (value == null) {
        break;
      }
      if (value.indexOf("$login") != -1) {
        config_flag = true;
      }
      session.environment.add(value);
      properties.remove(key);
    }
//
//      add Logname if no entry uses $login
//
           if (!config_flag) {
             String logname = "Logname=" + "$login";
             session.environment.add(logname);
          }
    return true;
  }
  /**
     *  substitute macros in parameters and environment by their needed values
     */
    public void substituteMacros() {
      String value = null;
      int i = 0;
      for (i = 0; i < parameters.size(); i++) {
        value = substituteMacro((String) parameters.get(i));
        // Removing and then inserting at the same index keeps the list order while the entry is
        // replaced.
        parameters.remove(i);
        parameters.add(i, value);
      }
      for (i = 0; i < environment.size(); i++) {
        value = substituteMacro((String) environment.get(i));
        environment.remove(i);
        environment.add(i, value);
      }
    }
    /**
     *  substitute macros
     */
    protected String substituteMacro(String asSrc) {
      char ac[] = asSrc.toCharArray();
      int i = 0, j = 0;
      StringBuilder lsBuilder = new StringBuilder();
      for (int p = 0; p < ac.length; p++) {
        if (ac[p] != '$') {
          lsBuilder.append(ac[p]);
        }
        else {
          p++;
          i = p;
          j = p;
          while ( p < ac.length &&
                 ((ac[p] >= 'A' && ac[p] <= 'Z') ||
                  (ac[p] >= 'a' && ac[p] <= 'z') ||
                  (ac[p] >= '0' && ac[p] <= '9') ||
                  ac[p] == '_')) {
            p++;
            j = p;
          }
          // When no identifier follows, for example in "a$-b", nothing is added and the '$' is
          // dropped, giving "a-b".
          if (j > i) {
            String lsMacro = String.copyValueOf(ac, i, j - i);
            if ("login".equals(lsMacro)) {
              lsBuilder.append(getLoginName());
            }
            else
            if (lsMacro.indexOf("host") != -1) {
              // A name that contains "host" without starting with it, such as "myhost", matches
              // this branch but appends nothing.
              if (lsMacro.startsWith("host")) {
                if ("host".equals(lsMacro)) {
                  macroHost = getLocalHostIP();
                  lsBuilder.append(macroHost);
                } else {
                    InetAddress[] ia = null;
                    int num = 0;
                try {
                  // "$host1" takes the address at index 1 among all addresses resolved for the
                  // socket's host name.
                  num = Integer.parseInt(lsMacro.substring(4));
                  ia = InetAddress.getAllByName(drivers.getHostName());
                  macroHost = ia[num].getHostAddress();
                  lsBuilder.append(macroHost);
                  }
                catch (Exception ex) {
                  if (pkg.trace) {
                    pkg.getTracer().write(this, "substituteMacro",
                                          ex.toString());
                  }
                  // A bad index, a non-numeric suffix or a socket address that was never set all
                  // fall back to the local host address.
                  macroHost = getLocalHostIP();
                  lsBuilder.append(macroHost);
                }
              }
            }
            }
            else
            if ("port".equals(lsMacro)) {
              int liPort = DialogConnect.getPort();
              lsBuilder.append(liPort);
              // The port is also stored so that getMacroPort can report the value used.
              macroPort = String.valueOf(liPort);
            }
            else if("rclientname".equals(lsMacro)){
                lsBuilder.append(ESystem.getObject().getRclientname());
            }else if("rclientip".equals(lsMacro)){
            		lsBuilder.append(ESystem.getObject().getRclientip());
            }else if("username".equals(lsMacro)){
            	lsBuilder.append(ESystem.getObject().getUsername());
            }
          }
          // The terminating character is copied here, and the loop's p++ then steps past it; this
          // is why a '$' in that position is never treated as a macro.
          if (p < ac.length) {
            lsBuilder.append(ac[p]);
          }
        }
      }
      return lsBuilder.toString();
    }

    /**
     * The address most recently used to expand a host macro, returned by getMacroHost.
     */
    protected String macroHost = null;

    /**
     * get local host value as IP address
     *
     * @return String
     */
    protected String getLocalHostIP() {

      if (driver!=null) {
        return driver;
      }


      InetAddress addr = null;
      try {
        addr = InetAddress.getLocalHost();
        String sRet = addr.getHostAddress();
        if (pkg.trace) {
          pkg.getTracer().write(this, "getLocalHostIP",
                                "Error: driver is null - returning: " + sRet);
        }
        return sRet;
      }
      catch (Exception ex) {
        if (pkg.trace) {
          pkg.getTracer().write(this, "getLocalHostIP", ex.toString());
        }
      }

      return "null";
    }

    protected String macroPort = null;

    // interface ----------------------------------------------------------------
    /**
     * get sessionname
     * @return String
     */
    public String getSessionName() {
      return sessionName;
    }
    /**
     * get server name
     * @return String
     */
    public String getServer() {
      return server;
    }
    /**
     * get server port value
     * @return int
     */
    public int getPort() {
      return port;
    }
    /**
     * set loginname
     * @param as String
     */
    public void setLoginName(String as) {
      loginName = as;
    }
    /**
     * get loginname
     * @return String
     */
    public String getLoginName() {
      return loginName;
    }
    /**
     * set password
     *
     * @param as String
     */
    public void setPassword(String as) {
      password = as;
    }
    /**
     * get password
     * @return String
     */
    public String getPassword() {
      return password;
    }
    /**
     * get Startdirectory
     * @return String
     */
    public String getStartDirectory() {
      return startDirectory;
    }
        /**
         * get the name of the az driver variable
         * @return String
     */
    public String getDriverenvname() {
      return driverEnvName;
    }
    /**
     * get the name of output device
     * @return String
     */
    public String getOutputDevice() {
      return outputDevice;
    }
    /**
     * get parameter list
     * @return List
     */
    public List getParameters() {
      return parameters;
    }
    /**
     * get environment list
     * @return List
     */
    public List getEnvironment() {
      return environment;
    }
    /**
     * get all sessions
     * @return List
     */
    public static List getSessions() {
      return sessions;
    }
    /**
     * show warning as message dialog
     *
     * @param message String
     */
    public static void setWarning(String message) {
      SessionView.showWarning(message);
    }
    /**
     * show error as message dialog
     *
     * @param message String
     */
    public static void setError(String message) {
      SessionView.showError(message);
    }

    /**
     * for control output after starting up
     * @return String
     */
    public String toString() {
      String lsSessRet = new String("");
      lsSessRet += "\n     name =      " + sessionName;
      lsSessRet += "\n     server =    " + server;
      lsSessRet += "\n     login =     " + loginName;
      lsSessRet += "\n     password =  ";
      // Writes one '*' for each password character, so the dump shows the password's length but
      // not its text.
      for (int i = 0; i < password.length(); i++) {
        lsSessRet += "*";
      }
      lsSessRet += "\n     startdir =  " + startDirectory;
      lsSessRet += "\n     id/idname = " + idname;
      switch( protocol ) {
          case SESSION_PROTOCOL_RDLG:
              lsSessRet += "\n     protocol =  rdlg";
              break;
          case SESSION_PROTOCOL_DEBUG:
          lsSessRet += "\n     protocol =  debug";
              break;
          default:
              lsSessRet += "\n     protocol =  dlg";
              break;
      }
      Iterator it = parameters.iterator();
      int iCount = 0;
      while (it.hasNext()) {
        lsSessRet += "\n     parameter[" +
            iCount + "] =  " + (String) it.next();
        iCount++;
      }
      iCount = 0;
      it = environment.iterator();
      while (it.hasNext()) {
        lsSessRet += "\n     environment[" +
            iCount + "] = " + (String) it.next();
        iCount++;
      }
      lsSessRet += "\n";
      return lsSessRet;
    }
    /**
     * destructor
     *
     * @throws Throwable
     */
    protected void finalize() throws Throwable {
      // Takes this session out of the shared list and clears every field and both lists.
      sessions.remove(this);
      sessionName = null;
      server = null;
      loginName = null;
      password = null;
      startDirectory = null;
      driverEnvName = null;
      outputDevice = null;
      parameters.clear();
      parameters = null;
      environment.clear();
      environment = null;
      driver = null;
      sessionNr = null;
      dynDns = null;
      drivers = null;
      macroHost = null;
      macroPort = null;
      idname = null;
      envVarsToRemove = null;
      clientApplication = null;
    }
    public boolean passwordDialogNeeded() {
      // A dialog is needed unless both the login and the password contain text other than
      // whitespace.
      boolean ret = true;
      if((loginName.trim().length()>0)&&(password.trim().length()>0)){
      ret=false;
      }
   return ret;
    }
    /**
     * read the value part of one "name=value" environment entry
     *
     * @param asKey
     * @return String
     */
    static protected String getEnvValue(String asKey) {
      String lsRet = "";

      try {
        lsRet = asKey.substring(asKey.indexOf(61) + 1)  ;
      }
      catch (Exception ex) {
        lsRet = "";
      }

      return lsRet;
    }

    protected boolean select = false;

    public boolean isSelect() {
      return select;
    }

    /**
     * Stays null until setDriver accepts a value, and getLocalHostIP returns it instead of the
     * local address once set.
     */
    protected String driver = null;

    public String getDriver() {
        if( driver != null )
            return driver;
      return "";
    }

    /**
     * Defaults to 1. The comparator uses this value when sorting by number.
     */
    protected Integer sessionNr = new Integer(1);

     public void setSessionNr(String nr) {
       try {
         sessionNr = new Integer(nr);
       }
       catch (NumberFormatException nfe) { }
     }

    public Integer getSessionNr() {
      return sessionNr;
    }

    protected String dynDns = null;

     /**
      * Only the first call that finds driverEnvName configured takes effect. When dynDns is set,
      * the argument is ignored and the address comes from getDynamicHost. Each accepted call
      * appends "NAME=address" to the environment.
      */
     public void setDriver(String driver) {
        if( this.driver == null ) {
            if( driverEnvName != null ) {
                if( dynDns == null ) {
                    this.driver = driver;
                    environment.add( driverEnvName + "=" + this.driver );
                } else {
                    this.driver = getDynamicHost();
                    environment.add( driverEnvName + "=" + this.driver );
                }
            }
        }
    }

    protected String getDynamicHost() {
        String lsHost = null;
        String lsError;
        String lsUrl = "";
        String lsPort = "";
        try {
            int index = dynDns.indexOf( ':' );
            if( index != -1 ) {
                lsPort = ":" + dynDns.substring( index + 1 );
                // The ":port" suffix is cut off dynDns itself, so a later call would no longer
                // include that port.
                dynDns = dynDns.substring( 0, index );
            }
            lsUrl = "http://" + server + lsPort + "/cgi-bin/" + dynDns;
            InputStream in = (InputStream)(new URL( lsUrl ).openStream());
            Properties prop = new Properties();
            prop.load( in );
            Enumeration names = prop.propertyNames();
            while( names.hasMoreElements() ) {
                String elem = (String)names.nextElement();
                // Key names are compared in upper case, so "remote_addr" also matches.
                if( elem.toUpperCase().equals( "REMOTE_ADDR" ) ) {
                    lsHost = prop.getProperty( elem );
                    break;
                }
            }
            if( lsHost != null )
                return lsHost;
            lsError = "Cgi: Key 'REMOTE_ADDR' not found !";
        } catch (Exception ex) {
            if( ex instanceof FileNotFoundException ) {
                lsError = "Cgi: " + ex.toString();
            } else {
                lsError = "Cgi: " + lsUrl + ": " + ex.toString();
            }
        }
        // Any failure shows a modal error dialog and then falls back to the local host address.
        JOptionPane.showMessageDialog( null, lsError, "ERROR",
                      JOptionPane.ERROR_MESSAGE );
        return getLocalHostIP();
    }

    /**
     * Supplies the host name whose resolved addresses are indexed by the "$hostN" macros.
     */
    protected InetAddress drivers = null;

    public void setSocketInetAddress( InetAddress ia ) {
        drivers = ia;
        // Also records the socket's address as the driver, subject to setDriver's first-call and
        // driverEnvName rules.
        setDriver( drivers.getHostAddress() );
    }

    public InetAddress getSocketInetAddress() {
        return drivers;
    }

    public String getMacroHost() {
        return macroHost;
    }

   public String getMacroPort() {
     return macroPort;
   }


   /**
    * reset the account data of this session
    */
   public void resetAccount() {
       loginName = "";
       outputDevice = "";
       // Also sets the shared autoStart value to -1.
       PerformUtilities.autoStart = -1;
   }
  //**************************
  //***   set idname  *******
  //**************************
    protected String idname = null;
    public String getSessionIdname() {
        return idname;
    }
    public void setSessionIdname(String sessionidname) {
       idname = sessionidname; 
    }

    protected String[] envVarsToRemove = null;
    /*
     * add more env variables to 'env'.
     * the env variables are appended to the 'env' used to connect an az driver.
     * they must be removed from the env before the next az driver will be startet.
     */
    public void addEnvVars(String[] envVars) {
        // Only the most recent array is remembered, so a second call without a removeEnvVars in
        // between leaves the first batch in the environment.
        if (envVars != null) {
            int len = envVars.length;
            for (int i = 0; i < len; i++) {
                environment.add(envVars[i]);
            }
            //remember the added vars
            this.envVarsToRemove = envVars;
        }
    }
    /**
     * after added env var to the env of an az driver connect
     * the var must be removed from 'env' befor the next az driver
     * connect is performed.
     */
    public void removeEnvVars() {
        try {
            if (envVarsToRemove != null) {
                int len = envVarsToRemove.length;
                for (int i = 0; i < len; i++) {
                   // Removes the first equal entry for each remembered value, which may be an
                   // identical entry that was present before the values were added.
                   environment.remove(envVarsToRemove[i]);
                }
                envVarsToRemove = null;
            }
        } catch (Exception ex) {
            ; // silent fall thru
        }
    }
    protected String clientApplication = null;
    public void setClientApplication(String ca){
        clientApplication=ca;
    }
    public String getClientApplication(){
        return clientApplication;
    }

}
