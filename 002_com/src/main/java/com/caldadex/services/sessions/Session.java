/*
 * Keeps a static, ordered registry of launchable sessions and starts them. Sessions come either
 * from create, which applies a map of attribute lines through setAttr, or from createSessions,
 * which consumes grouped keys from a Properties object through createASession, getParameters and
 * getEnvironment. Each session holds configured parameter and environment lists that start copies
 * into working lists, which substituteMacros later rewrites in place. The static start takes login
 * details from a per-server cache or a password dialog, starts SessionView's progress timer for
 * visible sessions, then hands the session to eloqsd; started then stores the credentials used
 * back into the cache.
 */
package com.caldadex.services.sessions;

import com.caldadex.services.Application.StartUp;
import com.caldadex.services.protocols.eloqsd.eloqsd;
import com.caldadex.services.tools.HtmlTool;
import com.caldadex.services.tools.InetTool;

import java.net.InetAddress;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;

public class Session {

    /**
     * Empties both the session registry and the login cache, so sessions and remembered
     * credentials from an earlier load are dropped; rows already shown by SessionView stay in its
     * list model until setView runs again.
     */
    public static void init() {
	sessions.clear();
	cachedConnections.clear();
    }

    public static void add(Session session) {
	// Do not allow two sessions to have the same name (session key)

	Session foundSession = null;
	int sessionIndex = 0;
	// Finds the first entry that is the same object or has the same key ignoring case;
	// sessionIndex ends at that entry's position, so a replacement keeps the list order used for
	// display.
	for (Iterator iter = sessions.iterator(); iter.hasNext(); ) {
	    Session currentSession = (Session) iter.next();
	    if (currentSession == session ||
		currentSession.getKey().equalsIgnoreCase(session.getKey())) {
		foundSession = currentSession;
		break;
	    }
	    sessionIndex++;
	}
	// A new key is appended at the end, and re-adding the very same object changes nothing because
	// the replacement branch needs a different instance; a session keyed "A" replaces one keyed
	// "a" in its slot.
	if (foundSession == null) {
	    sessions.add(session);
	}
	else if (foundSession != session) {
	    // Replace the found session with the new one (the last one wins)
	    sessions.remove(sessionIndex);
	    sessions.add(sessionIndex, session);
	    System.err.println(
		"Note: Duplicate session [" + session.getKey() +
		"] - previous session deleted");
	}
    }

    private void create_setAttr(String key, String attr, String val) {
	// Blank lines, such as the empty tail after a trailing newline, are skipped rather than passed
	// to setAttr.
	if (val.length() > 0) {
	    /*
	     * Set the attribute (do not throw in case of failure, but output
	     * an error message)
	     */
	    int res = setAttr(attr, val, false);
	    // setAttr returns -1 for a value it could not apply (only an unparsable serverport) and 1
	    // for an unknown attribute name; either way configuration goes on with the next line.
	    if (res != 0) {
		System.err.println(
		    ((res < 0)? "Failed to set" : "Unknown") +
		    " session configuration [" + key + "] " + attr);
	    }
	}
    }

    /**
     * The session is registered before its attributes are applied, so add compares only the key; a
     * later create with the same key replaces this instance in the list.
     */
    public static Session create(String key, Map attrs) {
	// Create new session
	Session session = new Session(key);

	// Add it to global list
	Session.add(session);

	// Configure session
	for (Iterator iter_attrs = attrs.entrySet().iterator();
	     iter_attrs.hasNext(); ) {
	    Map.Entry entry = (Map.Entry) iter_attrs.next();
	    String attr = (String) entry.getKey();
	    String vals = (String) entry.getValue();
	    int pos = 0;
	    int nextpos;
	    // Each newline-separated line is applied as its own setAttr call, so attributes such as
	    // parameter or environment can append several entries, while scalar attributes keep the
	    // last line; for "a\nb" the loop applies "a" and the call after it applies "b".
	    while ((nextpos = vals.indexOf('\n', pos)) >= pos) {
		session.create_setAttr(key, attr, vals.substring(pos, nextpos));
		pos = nextpos + 1;
	    }
	    session.create_setAttr(key, attr, vals.substring(pos));
	}
	return session;
    }

  /**
   * Shared working state for createASession and its helpers; it refers to the caller's object, and
   * entries are removed from it as they are consumed.
   */
  protected static Properties properties = null;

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

    // A one-element array lets createASession report back that some group lacked an nr key.
    boolean bLexSort[] = new boolean[1];
    bLexSort[0] = false;

    // Each pass takes whatever key the Properties enumeration yields first, treats the text before
    // its first dot as a session prefix and builds that whole session at once.
    for (int i = properties.size(); i > 0; --i) {

      keys = properties.keys();
      String lsFirstKey = (String) keys.nextElement();
      lst = new StringTokenizer(lsFirstKey, ".");
      if (lst.hasMoreTokens()) {
        lsToken = lst.nextToken();
        // For key "app.server" the prefix is "app." and the session key becomes "app"; a key with
        // no dot is used whole, so "x" gives the prefix "x.".
        if (! createASession(lsToken + ".", bLexSort)) {
          return false;
        }
        // Removes keys of the same group that createASession did not recognise, such as
        // "app.parameter.5" after a gap in the numbering, so they cannot start a second session
        // with the same prefix.
        for (Iterator iter = properties.keySet().iterator(); iter.hasNext(); ) {
          if (String.valueOf(iter.next()).startsWith(lsToken + ".")) {
            iter.remove();
          }
        }
      }
      properties.remove(lsFirstKey);
      // keys consumed by createASession shrink the remaining count
      if (i > properties.size()) {
        // Each pass removes at least the first key, so this keeps i equal to the number of
        // remaining keys after the decrement; the loop therefore stops exactly when the Properties
        // object is empty, and nextElement is never called on an empty enumeration.
        i = properties.size() + 1;
      }
    }

//
// if any nr is missing, sort by name
//
    Collections.sort(sessions, new SessionComparator(bLexSort[0]));

   // The order left by the sort above is the order SessionView lists sessions in; the comparator
   // was given true when at least one group had no nr key.
   return true; //returning true means: sessions successfully created.
  }
  /**
   * create one session
   *
   * @param asKeyPrefix
   * @return true if there is no error
   */
  static protected boolean createASession(String asKeyPrefix, boolean bLexSort[]) {
    // the prefix without its dot is the session key
    Session session = new Session(asKeyPrefix.substring(0, asKeyPrefix.length() - 1));
    String lsKey = null;

    // Each recognised key is copied into the session and removed from the shared properties, so
    // only unrecognised keys of this group remain for createSessions to delete.
    lsKey = asKeyPrefix + "name";
    if (properties.get(lsKey) != null) {
      session.name = (String) properties.get(lsKey);
      properties.remove(lsKey);
    }
    // A non-numeric nr leaves sessionNr at its default of 1, because setSessionNr ignores the
    // parse failure; only a missing nr sets the sort flag.
    lsKey = asKeyPrefix + "nr";
    if (properties.get(lsKey) != null) {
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
    // Both "id" and "idname" fill idname; when both are present, "idname" is read second and wins.
    lsKey = asKeyPrefix + "id";
    if (properties.get(lsKey) != null) {
      session.idname = (String) properties.get(lsKey);
      properties.remove(lsKey);
    }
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
    // Only the exact lowercase text "true" sets select; "TRUE" or "yes" leave it false, though the
    // key is still consumed.
    lsKey = asKeyPrefix + "select";
    if (properties.get(lsKey) != null) {
      if (((String) properties.get(lsKey)).equals("true")) {
        session.select = true;
      }
      properties.remove(lsKey);
    }

    // Matching ignores case: "RDLG" selects the rdlg protocol, "Debug" the debug protocol, and any
    // other text falls back to DLG; without the key the field keeps its DLG default.
    lsKey = asKeyPrefix + "protocol";
    if (properties.get(lsKey) != null) {
      String str = (String) properties.get(lsKey);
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

    if (! getParameters(session, asKeyPrefix + "parameter.")) {
      return false;
    }
    if (! getEnvironment(session, asKeyPrefix + "environment.")) {
      return false;
    }

    // The session is appended directly rather than through add, so no key comparison with existing
    // entries happens here; the final order comes from the sort in createSessions.
    sessions.add(session);
    return true;
  }
  /**
   * The configured parameters; start() copies them into the working list.
   *
   * @param session Session
   * @param asKeyPrefix String
   * @return boolean true if no errror
   */
  static protected boolean getParameters(Session session, String asKeyPrefix) {
    String key = null;
    Object value = null;
    int i = 0;
    // The configured list is replaced, so parameters added earlier by setAttr on this session
    // would be discarded.
    session.orgParameters = new LinkedList();
    // Indexes are read from 0 upward and stop at the first missing one: with parameter.0,
    // parameter.1 and parameter.3 only the first two are taken; at most 64 entries are read.
    for (i = 0; i < 64; i++) {
      key = asKeyPrefix + String.valueOf(i);
      value = properties.get(key);
      if (value == null) {
        return true;
      }
      session.orgParameters.add(value);
      properties.remove(key);
    }
    return true;
  }
  /**
   * The configured environment; start() copies it into the working list.
   *
   * @param session Session
   * @param asKeyPrefix String
   * @return boolean true if no error
   */
  static protected boolean getEnvironment(Session session, String asKeyPrefix) {
    String value = null, key = null;
    int i = 0;
    boolean config_flag = false; 
    session.orgEnvironment = new LinkedList();

// get environment0 - environmentn

    for (i = 0; i < 64; i++) {
      key = asKeyPrefix + String.valueOf(i);
      value = (String) properties.get(key);
      if (value == null) {
        break;
      }
      // Any entry mentioning $login counts as already passing the login name through the
      // environment, which suppresses the default Logname entry below.
      if (value.indexOf("$login") != -1) {
        config_flag = true;
      }
      session.orgEnvironment.add(value);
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
      session.orgEnvironment.add(value);
      properties.remove(key);
    }
//
//      add Logname if no entry uses $login
//
           if (!config_flag) {
             // The entry is expanded when substituteMacros runs, e.g. "Logname=$login" becomes
             // "Logname=guest" when the current login name is guest.
             String logname = "Logname=" + "$login";
             session.orgEnvironment.add(logname);
          }
    return true;
  }

    // Start this session explicitly
    public void start(HashMap iniValues) {
	/*
	 * Restore the parameter and environment lists from the configured
	 * originals.
	 */
	resubstituteMacros();

	// Each start builds a fresh eloqsd for the session's protocol; the working lists have just
	// been reset from the configured ones, so macro results and removed variables from an earlier
	// start do not carry over.
	eloqsd eloqsdObj = new eloqsd(protocol);
	eloqsdObj.setSession(this, iniValues);
	eloqsdObj.start();
    }

    // Start the given session
    public static void start(Session session, HashMap iniValues) {
	// Try to re-use the last given login name and password
	if (StartUp.isTrue(StartUp.getSessionLoginCache()) &&
	    session.getLoginName().length() == 0) {
	    // The cache is consulted only when the login cache option is on and no login name is
	    // configured; the first entry with the same server, ignoring case, and the same port
	    // supplies both login name and password.
	    String sessionServer = session.getServer();
	    int sessionPort = session.getPort();
	    for (Iterator iter = cachedConnections.iterator(); iter.hasNext(); ) {
		CachedConnection conn = (CachedConnection) iter.next();
		if (conn.server.equalsIgnoreCase(sessionServer) &&
		    conn.port == sessionPort) {
		    session.setLoginName(conn.loginName);
		    session.setPassword(conn.password);
		    break;
		}
	    }
	}

	// If no login name is available, prompt the user for it
	if (session.getLoginName().length() > 0) {
	    // A configured or cached login name is used without prompting, and the stored password is
	    // taken as is, even when empty.
	    session.setCurrentLoginName(session.getLoginName());
	    session.setCurrentPassword(session.getPassword());
	}
	else {
	    // Otherwise the credentials come from a PasswordDialog; if it does not end in its OK
	    // state, StartUp.sessionFinished is called and the session is not started.
	    PasswordDialog passwordDlg = new PasswordDialog(
		StartUp.MasterFrame, HtmlTool.text(session.getName()));
	    passwordDlg.setLocation(StartUp.MasterFrame.getLocation());
	    passwordDlg.setIconImage(StartUp.MasterFrame.getIconImage());
	    passwordDlg.pack();
	    passwordDlg.name.requestFocus();
	    passwordDlg.setVisible(true);
	    if (!passwordDlg.isOkState()) {
		StartUp.sessionFinished();
		return;
	    }
	    session.setCurrentLoginName(passwordDlg.getName());
	    session.setCurrentPassword(passwordDlg.getPassword());
	}

	// If needed, start a timer that indicates a session startup
	if (session.isVisible()) {
	    // Only visible sessions get a progress indicator, since only they appear as rows in
	    // SessionView's list.
	    SessionView.startSessionTimer(session);
	}

	// Start the session
	session.start(iniValues);
    }

    // Remembers the login info (name and password) of a successfully
    // started session for later use
    public static void started(Session session) {
	// With the cache option off nothing is stored, so the next start prompts again unless a login
	// name was configured.
	if (!StartUp.isTrue(StartUp.getSessionLoginCache())) {
	    return;
	}

	// Update (or create) the cached connection with the login info
	session.setLoginName(session.getCurrentLoginName());
	// Copying the current credentials into the configured fields makes the next start of this
	// session skip the dialog, since loginName is then non-empty.
	session.setPassword(session.getCurrentPassword());
	CachedConnection cachedConn = null;
	String sessionServer = session.getServer();
	int sessionPort = session.getPort();
	for (Iterator iter = cachedConnections.iterator(); iter.hasNext(); ) {
	    CachedConnection conn = (CachedConnection) iter.next();
	    if (conn.server.equalsIgnoreCase(sessionServer) &&
		conn.port == sessionPort) {
		cachedConn = conn;
		break;
	    }
	}
	// One cache entry exists per server and port pair; a new pair gets an entry and an existing
	// one has its credentials overwritten, so another session on the same server and port reuses
	// them.
	if (cachedConn == null) {
	    cachedConn = new CachedConnection();
	    cachedConnections.add(cachedConn);
	    cachedConn.server = sessionServer;
	    cachedConn.port = sessionPort;
	}
	cachedConn.loginName = session.getLoginName();
	cachedConn.password =  session.getPassword();
    }

    public static boolean startByKey(String key, HashMap iniValues) {
	// Starts only the first session whose key matches ignoring case and returns false when none
	// does; "App" finds a session keyed "app".
	for (Iterator iter = sessions.iterator(); iter.hasNext(); ) {
	    Session session = (Session) iter.next();
	    if (session.getKey().equalsIgnoreCase(key)) {
		start(session, iniValues);
		return true;
	    }
	}
	return false;
    }

    public static void autoStart() {
	// Sessions flagged by the autostart attribute start in list order with no ini values, each
	// possibly opening its own login dialog.
	for (Iterator iter = sessions.iterator(); iter.hasNext(); ) {
	    Session session = (Session) iter.next();
	    if (session.isAutoStart()) {
		start(session, null);
	    }
	}
    }

    // Set an attribute (unless single, a parameter value is split into tokens)
    public int setAttr(String attr, String val, boolean single) {
	// Attribute names match ignoring case. Scalar values lose one pair of surrounding double
	// quotes and have only $(NAME) references resolved, because forsubstitution is true, so
	// $login, $host and $port stay literal here. Returns 0 when applied, 1 for an unknown name and
	// -1 for an invalid port.
	if (attr.equalsIgnoreCase("name")) {
	    name = resolveMacro(trimQuotes(val), true);
	}
	else if (attr.equalsIgnoreCase("server")) {
	    server = resolveMacro(trimQuotes(val), true);
	}
	else if (attr.equalsIgnoreCase("serverport")) {
	    val = trimQuotes(val);
	    try {
		// Any failure, including text that is still non-numeric after macro resolution, leaves
		// port unchanged and returns -1; "8100" sets 8100, while "x81" fails.
		port = Integer.valueOf(resolveMacro(val, true)).intValue();
	    }
	    catch (Throwable ttt) {
		System.err.println(val + ": Invalid port number");
		return -1;
	    }
	}
	else if (attr.equalsIgnoreCase("login")) {
	    val = trimQuotes(val);
	    // The literal "default", ignoring case, selects DEFAULT_LOGIN_NAME; any other value is
	    // resolved like the other scalar attributes.
	    if (val.equalsIgnoreCase("default")) {
		loginName = DEFAULT_LOGIN_NAME;
	    }
	    else
		loginName = resolveMacro(val, true);
	}
	else if (attr.equalsIgnoreCase("password")) {
	    password = resolveMacro(trimQuotes(val), true);
	}
	else if (attr.equalsIgnoreCase("debugmode")) {
	    debug_start = StartUp.isTrue(resolveMacro(trimQuotes(val), true));
	}
	else if (attr.equalsIgnoreCase("startdir")) {
	    startDirectory = resolveMacro(trimQuotes(val), true);
	}
	else if (attr.equalsIgnoreCase("drivervarname")) {
	    driverEnvName = resolveMacro(trimQuotes(val), true);
	}
	else if (attr.equalsIgnoreCase("tty")) {
	    outputDevice = resolveMacro(trimQuotes(val), true);
	}
	else if (attr.equalsIgnoreCase("icon")) {
	    String name = resolveMacro(trimQuotes(val), true);
	    try {
		// The value is tried first as a URI through StartUp.uriFromString; if that or the URL
		// conversion throws, the text is used as a plain file name for the ImageIcon.
		icon = new ImageIcon(StartUp.uriFromString(name).toURL());
	    }
	    catch (Throwable xyz) {
		icon = new ImageIcon(name);
	    }
	}
	else if (attr.equalsIgnoreCase("autostart")) {
	    autoStart = StartUp.isTrue(resolveMacro(trimQuotes(val), true));
	}
	else if (attr.equalsIgnoreCase("protocol")) {
	    val = resolveMacro(trimQuotes(val), true);
	    if (val.equalsIgnoreCase("rdlg")) {
		protocol = SESSION_PROTOCOL_RDLG;
	    }
	    else if (val.equalsIgnoreCase("debug")) {
		protocol = SESSION_PROTOCOL_DEBUG;
	    }
	    else {
		protocol = SESSION_PROTOCOL_DLG;
	    }
	}
	else if (attr.equalsIgnoreCase("parameter") ||
		 attr.equalsIgnoreCase("command")) {
	    // Parameter and environment values are stored without macro resolution, so $login, $host
	    // and $port can be expanded later by substituteMacros; with single set, the whole value
	    // becomes one entry.
	    if (single) {
		orgParameters.add(trimQuotes(val));
	    }
	    else {
		// Parse the commandline for multiple tokens
		ArrayList tokens = parseCommandLine(val);

		// Add all tokens to the parameter list
		for (Iterator iter = tokens.iterator(); iter.hasNext(); ) {
		    orgParameters.add((String) iter.next());
		}
	    }
	}
	else if (attr.equalsIgnoreCase("environment")) {
	    orgEnvironment.add(trimQuotes(val));
	}
	else if (attr.equalsIgnoreCase("visible")) {
	    visible = StartUp.isTrue(resolveMacro(trimQuotes(val), true));
	}
	else if (attr.equalsIgnoreCase("tls")) {
	    useTLS = StartUp.isTrue(resolveMacro(trimQuotes(val), true));
	}
	else {
	    return 1;
	}
	return 0;
    }

    private static final String trimQuotes(String val) {
	// Strips one pair of surrounding double quotes only: a value written as "a b" with its quotes
	// gives a b, while single-quoted text or text quoted at one end stays unchanged.
	if (val.startsWith("\"") && val.endsWith("\"")) {
	    return val.substring(1, val.length() - 1);
	}
	return val;
    }

    private static final ArrayList parseCommandLine(String cmdline) {
	ArrayList tokens = new ArrayList();

	// Split at unquoted blanks and tabs; quotes may be escaped by a backslash
	StringCharacterIterator iter = new StringCharacterIterator(cmdline);
	StringBuffer currToken = null;
	// quoteChar holds the currently open quote character, or 0 outside quotes; a quote of the
	// other kind inside a quoted span is kept as text.
	char quoteChar = 0;
	for (char currChar; (currChar = iter.current()) != CharacterIterator.DONE;
             iter.next()) {
	    switch (currChar) {
	    case '\t':
	    case ' ':
		// Outside quotes a blank or tab ends the current token, and runs of blanks produce no
		// empty tokens; inside quotes it is appended like any other character.
		if (quoteChar == 0) {
		    if (currToken != null) {
			tokens.add(currToken.toString());
			currToken = null;
		    }
		    continue;
		}
		break;
	    case '"':
	    case '\'':
		// Opening and closing quotes are dropped from the token, so -f "my file" x yields the
		// three tokens -f, my file and x.
		if (currChar == quoteChar) {
		    quoteChar = 0;
		    continue;
		}
		else if (quoteChar == 0) {
		    quoteChar = currChar;
		    continue;
		}
		break;
	    case '\\':
		// A backslash before a quote emits that quote as text without toggling quoting; before any
		// other character the iterator steps back, so the backslash itself is kept and the
		// following character is read normally.
		char nextChar = iter.next();
		if (nextChar == '"' || nextChar == '\'') {
		    currChar = nextChar;
		    break;
		}
		else {
		    iter.previous();
		}
		break;
	    default:
		// Only a regular character starts a new token
		if (currToken == null) {
		    // Only a character reaching this branch creates a token, so blanks inside quotes and
		    // escaped quotes are added only once a token has started, and an empty pair of quotes
		    // produces no token.
		    currToken = new StringBuffer();
		}
		break;
	    }

	    // Append the current char to the argument string
	    if (currToken != null) {
		currToken.append(currChar);
	    }
	}

	// Append last arg to ArgumentList
	if (currToken != null) {
	    tokens.add(currToken.toString());
	}

	// Done - return the list of tokens
	return tokens;
    }

    public void substituteMacros() {

	//
	// Perform macro resolving
	//

	// Replace all symbols in environment + parameter list
	String symbol = null;
	// Each working parameter and environment entry is replaced in place by its fully resolved
	// text, including $login, $host and $port; it rewrites the working lists that start fills,
	// never the configured ones.
	for (int i = 0; i < parameters.size(); i++) {
	    substituteMacro((String) parameters.get(i), parameters, i);
	}
	for (int i = 0; i < environment.size(); i++) {
	    substituteMacro((String) environment.get(i), environment, i);
	}
    }

    private String substituteMacro(String symbol, List elements, int elemno) {
	// Resolve all macros and replace the corresponding element
	String newvalue = resolveMacro(symbol, false);
	// Removing and re-inserting at the same index keeps the list size and order, so the caller's
	// index loop stays valid.
	elements.remove(elemno);
	elements.add(elemno, newvalue);
	return newvalue;
    }

    /**
     * Copies val while expanding each $ reference, either a bare $NAME of letters, digits and
     * underscores or $(NAME). With forsubstitution false, login, host and port (ignoring case,
     * with or without parentheses) become the current login name, the host address string and
     * StartUp's dlg port. Otherwise $(NAME) becomes StartUp.getProperty(NAME), or the environment
     * variable NAME when no property exists, and vanishes when neither exists; a bare $NAME stays
     * as written.
     */
    private String resolveMacro(String val, boolean forsubstitution) {
	char[] valbuf = val.toCharArray();
	StringBuffer outbuf = new StringBuffer();
	for (int i = 0; i < valbuf.length; i++) {
	    int startpos, endpos;
	    if (valbuf[i] != '$') {
		outbuf.append(valbuf[i]);
		continue;
	    }
	    // subst_type becomes 2 for a complete $(NAME) reference
	    int subst_type = 0;
	    // startpos and endpos mark the name right after the $; for $(NAME), startpos first sits on
	    // the opening parenthesis and is moved past it once the closing one is found.
	    startpos = endpos = ++i;
	    while (i < valbuf.length) {
		if (i == startpos && valbuf[i] == '(') {
		    subst_type++;
		    endpos = ++i;
		    continue;
		}
		else if (subst_type != 0 && valbuf[i] == ')') {
		    subst_type++;
		    startpos++;
		    endpos = i;
		    break;
		}
		if ((valbuf[i] >= 'A' && valbuf[i] <= 'Z') ||
		    (valbuf[i] >= 'a' && valbuf[i] <= 'z') ||
		    (valbuf[i] >= '0' && valbuf[i] <= '9') ||
		    valbuf[i] == '_') {
		    endpos = ++i;
		    continue;
		}
		// Stepping back one lets the for loop's increment revisit the character that ended the
		// name, so in $host:80 the colon is copied after the expansion.
		i--;
		break;
	    }

	    // Check the in-between string
	    if (endpos > startpos) {
		// Without a closing parenthesis the name includes the opening one and subst_type stays 1,
		// so $(HOME is written back unchanged.
		String var = String.copyValueOf(
		    valbuf, startpos, endpos - startpos);

		if (!forsubstitution && var.equalsIgnoreCase("login")) {
		    outbuf.append(getCurrentLoginName());
		}
		else if (!forsubstitution && var.equalsIgnoreCase("host")) {
		    // Expanding host or port also records the inserted text in macroHost or macroPort,
		    // read back through getMacroHost and getMacroPort.
		    macroHost = hostipstring;
		    outbuf.append(hostipstring);
		}
		else if (!forsubstitution && var.equalsIgnoreCase("port")) {
		    macroPort = String.valueOf(StartUp.getDlgPort());
		    outbuf.append(StartUp.getDlgPort());
		}
		else if (subst_type == 2) {
		    String subst = null;
		    try {
			subst = StartUp.getProperty(var);
		    }
		    catch (Throwable ttt) {}
		    if (subst == null) {
			try {
			    subst = System.getenv(var);
			}
			catch (Throwable ttt) {}
		    }
		    if (subst != null) {
			outbuf.append(subst);
		    }
		}
		else {
		    outbuf.append("$" + var);
		}
	    }
	    else {
		// A '$' at the very end of the value is kept as it is
		outbuf.append(i < valbuf.length ? valbuf[i] : '$');
	    }
	}
	return outbuf.toString();
    }

    private void resubstituteMacros() {
	// Restore environment and parameter lists from originals
	environment.clear();
	// The working lists receive the configured entries again, so each start begins from the
	// configured values, and substituteMacros and removeEnvVars never alter the configured lists.
	for (int i = 0; i < orgEnvironment.size(); i++) {
	    environment.add(i, orgEnvironment.get(i));
	}
	parameters.clear();
	for (int i = 0; i < orgParameters.size(); i++) {
	    parameters.add(i, orgParameters.get(i));
	}
    }

    public void setKey(String key) {
	this.key = key;
    }

    public String getKey() {
	return key;
    }

    public String getName() {
	return name;
    }
    
    public String getServer() {
	return server;
    }

    public int getPort() {
	return port;
    }

    public void setLoginName(String loginName) {
	this.loginName = loginName;
    }

    public String getLoginName() {
	return loginName;
    }

    public String getCurrentLoginName() {
	return currentLoginName;
    }

    public void setCurrentLoginName(String loginName) {
	currentLoginName = loginName;
    }

    public void setPassword(String password) {
	this.password = password;
    }

    public String getPassword() {
	return password;
    }

    public void setCurrentPassword(String password) {
	currentPassword = password;
    }

    public String getCurrentPassword() {
	return currentPassword;
    }

    public boolean getDebug_start() { return debug_start; }

    public String getStartDirectory() { return startDirectory; }

    public String getDriverenvname() { return driverEnvName; }

    public String getOutputDevice() { return outputDevice; }

    public List getParameters() { return parameters; }

    public List getEnvironment() { return environment; }

    protected String[] envVarsToRemove = null;
    /**
     * after added env var to the env of an az driver connect
     * the var must be removed from 'env' befor the next az driver
     * connect is performed.
     */
    public void removeEnvVars() {
        try {
            // Each listed string is removed from the working environment by equality, first
            // occurrence only; the array is then dropped, so a second call removes nothing.
            if (envVarsToRemove != null) {
                int len = envVarsToRemove.length;
                for (int i = 0; i < len; i++) {
                   environment.remove(envVarsToRemove[i]);
                }
                envVarsToRemove = null;
            }
        } catch (Exception ex) {
            ; // silent fall thru
        }
    }

    public ImageIcon getIcon() { return icon; }

    public boolean isAutoStart() { return autoStart; }

    public boolean isVisible() { return visible; }

    // Check whether the session requires a TLS connection
    public boolean useTLS() { return useTLS; }

    public static boolean hasVisibleSession() {
	// True as soon as one registered session is visible; an empty registry gives false.
	for (Iterator iter = sessions.iterator(); iter.hasNext(); ) {
	    Session session = (Session) iter.next();
	    if (session.isVisible()) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Supplies the text that $host expands to and that getDriver returns.
     */
    public void setHostIpString(String ipHost) {
	// Remember the host string
	hostipstring = ipHost;
    }

    protected String macroHost = null;

    protected String macroPort = null;

    public String getDriver() {
        // Returns the host address string, or an empty string before one has been set.
        if( hostipstring != null )
            return hostipstring;
      return "";
    }

    /**
     * Stays 1 for sessions without an nr entry or with one that does not parse.
     */
    protected Integer sessionNr = new Integer(1);

     public void setSessionNr(String nr) {
       try {
         // Text that Integer cannot parse, such as "2a", leaves the previous number in place.
         sessionNr = new Integer(nr);
       }
       catch (NumberFormatException nfe) { }
     }

    public Integer getSessionNr() {
      return sessionNr;
    }

    protected String dynDns = null;

    protected boolean select = false;

    protected InetAddress drivers = null;

    /**
     * Stores the address and derives the host string from it through InetTool, which $host and
     * getDriver then report.
     */
    public void setSocketInetAddress( InetAddress ia ) {
        drivers = ia;
        setHostIpString( InetTool.getHostAddress( drivers ) );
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

    protected String clientApplication = null;
    public void setClientApplication(String ca){
        clientApplication=ca;
    }

    /**
     * Returns the registry list itself; SessionView iterates it for display and timer updates, so
     * its order is the display order.
     */
    public static List getSessions() {
	return sessions;
    }

    /**
     * Both report through SessionView, which also sets the flag that cancels a running start
     * indicator.
     */
    public static void setWarning(String msg) {
	SessionView.showWarning(msg);
    }

    public static void setError(String msg) {
	SessionView.showError(msg);
    }

    public Session (String key) {
	this.key = key;
    }

    @Override
    protected void finalize() throws Throwable {
	sessions.remove(this);
    }

    private String key;
    private String name = "";
    private String server = "";
    /**
     * Default port used for the login cache match when no serverport attribute is set.
     */
    private int port = 8100;
    public static final String DEFAULT_LOGIN_NAME = "JDLG";
    private String loginName = "";
    /**
     * null until the static start fills it from the stored name, the cache or the dialog; $login
     * expands to it.
     */
    private String currentLoginName = null;
    private String password = "";
    private String currentPassword = null;
    private boolean debug_start = false;
    private String startDirectory = "";
    private String driverEnvName = "JDLGHOST";
    private String outputDevice = "";
    /**
     * The configured lists hold values from setAttr or the properties; the working lists are reset
     * from them on every start and then rewritten by substituteMacros and removeEnvVars.
     */
    private List orgParameters = new LinkedList();
    private List parameters = new LinkedList();
    private List orgEnvironment = new LinkedList();
    private List environment = new LinkedList();
    // Host name
    private String hostipstring = null;
    // Icon for applications
    private ImageIcon icon;
    // DLG protocol support
    public static final int SESSION_PROTOCOL_DLG = 0;
    public static final int SESSION_PROTOCOL_RDLG = 1;
    public static final int SESSION_PROTOCOL_DEBUG = 2;
    /**
     * Set by the protocol attribute or properties key and passed to eloqsd when the session
     * starts.
     */
    public int protocol = SESSION_PROTOCOL_DLG;
    private boolean autoStart = false;
    private boolean visible = true;
    private boolean useTLS = false;
    // List of all sessions
    private static List sessions = new LinkedList();

    // Static members

    private static final class CachedConnection {
	/**
	 * Entries are matched on server ignoring case and on port; loginName and password are the last
	 * ones stored by started for that pair.
	 */
	String server;
	int port;
	String loginName;
	String password;
    }

    private static List cachedConnections = new LinkedList();

    //
    // Display support
    //

    // Monitor the startup of all sessions to support the display of a progress bar
    public int startIndicatorTimeout = 0;
    /**
     * startIndicatorTimeout is the number of 50 ms SessionView timer ticks left, set to 600 on
     * start, during which the cell shows a progress bar; currProgress is set by
     * SessionListCellRenderer, which sets the bar text at 0, wraps at the bar maximum of 20 and
     * advances it by one on each paint.
     */
    public int currProgress = 0;
}
