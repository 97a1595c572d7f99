/*
 * Boots the dialog system either as a desktop console or, with "server" as first argument, as a
 * multi server that starts or stops and then exits. In console mode init and then start run in
 * that order. init loads configuration from a URL, file or applet parameters into the static
 * RunSrvConfig, SysConfig and HelpConfig tables, derives fonts, logging, ports and sessions from
 * them, prepares server threads in the "eloqsys" group and builds the console frame. start
 * launches the threads and shows the frame. Nearly all state is static, so menu commands, dialogs
 * and shutdownSystem act on what startup wrote.
 */
package com.caldadex.services.Application;

import com.caldadex.services.jdlg.controls.ESystem;
import com.caldadex.services.protocols.dlg.DialogConnect;
import com.caldadex.services.protocols.runserv.MinRunSrv;
import com.caldadex.services.sessions.Session;
import com.caldadex.services.sessions.SessionView;
import com.caldadex.services.tools.Logger;
import com.caldadex.services.tools.Tracer;
import com.caldadex.services.tools.pkg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import perform.PComponentUtils;
import perform.PString;
import perform.PerformUtilities;
import perform.server.MultiServer;
import perform.tools.SemaphoreClass;

/**
 * Sets up all system threads and the dialog console. The MinRunSrv and the DlgSrv run in the "eloqsys" thread group.
 */
public final class StartUp extends JApplet implements ActionListener {
	/**
	 * Entry point. With "server" as the first argument a multi server is started or stopped, otherwise the dialog
	 * console is started.
	 */
	public static final void main(String[] args) {
        try {
            String https = System.getProperty("perform.url.https");
            if (https != null && https.trim().length() > 0) {
                PerformUtilities.disableSslVerification(https.trim());
            }
        } catch (Throwable t) {  }

		// runsAsApplet is cleared before the instance is built so that init and initConfiguration
		// take the command-line branch and read system properties instead of applet parameters; an
		// instance created any other way keeps the default true.
		runsAsApplet = false;
		application = new StartUp();

		// The default font is set before any configuration is read, so server mode, which never
		// runs configurateSystemVariables, still has one; console mode replaces it later from
		// SysConfig.
		DefaultFont = new Font("DialogInput", Font.PLAIN, 12);

		// Only "server" is matched case-insensitively; "stop" and "null" in later positions must
		// match exactly.
		if (args.length > 0 && args[0].toLowerCase().equals("server")) {
			//at least one parameter: SERVER <port> [<config-url> [<trace-level>]]
			String configURL = null;
			int traceLevel   = 0;
			int portCase     = 0;
			String host = null;
			if (args.length < 2) {
				System.err.println("Parameter Exception: Port missing");
				return;
			}
			try {
				// The port argument is either "port" or "host:port". For "myhost:9000" the split
				// at the first colon gives host "myhost" and portCase 9000. Without a colon host
				// stays null and is passed to stopMultiServer as is. A non-numeric port ends main
				// with a message and no server action.
				if (args[1].indexOf(':') == -1) {
					portCase   = Integer.parseInt( args[1] );
				} else {
					int ipos = args[1].indexOf(':');
					host = args[1].substring( 0, ipos );
					portCase   = Integer.parseInt( args[1].substring( ipos + 1 ) );
				}

			} catch (Exception e) {
				System.err.println("Parameter Exception - Port: " + args[1]);
				return;
			}
			// The third argument selects the mode. "stop" requests shutdown of the server at
			// host:port and forces trace level 1. Any other value is a config URL, and the literal
			// "null" keeps configURL null so no configuration is loaded.
			boolean stopServer = false;
			if (args.length > 2) {
				if (! args[2].equals("stop")) {
					if (! args[2].equals("null")) {
						configURL = args[2];
					}
					if (args.length > 3) {
						//trace level: 0 (off) to 3
						try {
							traceLevel = Integer.parseInt( args[3] );
							// Levels outside 0 to 3 fall back to 0 with a message. A non-numeric
							// level also leaves traceLevel at 0, because the failed parse never
							// assigns it.
							if (traceLevel < 0 || traceLevel > 3) {
								traceLevel = 0;
								System.err.println("Parameter Exception - Trace: " + args[3]);
							}
						} catch (Exception e) {
							System.err.println("Parameter Exception - Trace: " + args[3]);
						}
					}
				} else {
					traceLevel = 1;
					stopServer = true;
				}
			}
			runsAsServer = true;
			// With any tracing, stderr is pointed at stdout so server messages and errors appear
			// in one stream in their order.
			if (traceLevel > 0) {
				System.setErr(System.out);
			}

			if (! stopServer)
				application.startMultiServer(portCase, configURL, traceLevel);
			else
				application.stopMultiServer(host, portCase);
		} else {
            try {
                // A non-blank perform.jdlg.console property redirects both stderr and stdout to
                // that file, truncating it first. Any failure is swallowed so the console still
                // starts with the original streams.
                String console = System.getProperty("perform.jdlg.console");
                if (console != null && console.trim().length() > 0) {
                    System.setErr(new PrintStream(new FileOutputStream(new File(console), false), true));
                    System.setOut(System.err);
                }
            } catch (Throwable t) {  }

			// init must come before start, because start launches the threads and shows the frame
			// that init's configuration created.
			application.init();
			application.start();

			// joinThreads blocks main until the MinRunSrv thread ends; when no RunSrv port is
			// configured it returns at once and main ends.
			joinThreads();
		}
	}

	/* --- applet lifecycle methods --- */

	/**
	 * Instantiates the objects needed for this run of the service. Initializes the configuration variables and sets up
	 * the console.
	 */
	public void init() {
		// javaVersion is filled before configuration runs.
		checkJavaVersion();

		if (runsAsApplet == true) {
			setName("HP Caldadex Dialog Manager in Java");
		}

		// The calling thread is recorded as mainThread; stop clears it again.
		mainThread = Thread.currentThread();
		// Configuration must come before the console. loadSessions, reached from
		// initConfiguration, creates sessionView, and initConsole puts sessionView in the frame
		// only if it already exists, otherwise falling back to the logo panel.
		initConfiguration();
		initConsole();
	}

	/**
	 * Starts the threads for the servers and shows the console.
	 *
	 * @see #init
	 */
	public void start() {
		// Threads start before the frame is shown; startThreads also copies the port reported by
		// DialogConnect into dlg_con_port.
		startThreads();
		startMasterFrame();
	}

	/**
	 * Shuts the system down and releases the thread references.
	 *
	 * @see #shutdownSystem
	 */
	public void stop() {
		// shutdownSystem may return early when the user declines, but the references below are
		// cleared after it returns on either path.
		shutdownSystem();

		MinRunSrvThread = null;
		RunSrv = null;
		TraceLogThread = null;
		mainThread = null;
		eloqsys = null;
	}

	/** Returns parameter information. */
	public String[][] getParameterInfo() {
		// The result is a 1x1 array whose single entry is null.
		return new String[1][1];
	}

	/* --- ActionListener interface method --- */

	/**
	 * Handles the console's menu commands.
	 */
	public void actionPerformed(ActionEvent e) {

		// clear the menu selection
		MasterFrame.getJMenuBar().getSelectionModel().clearSelection();

		// Commands are matched against the menu item labels, so each command constant must equal
		// the text of the item that carries it.
		String command = e.getActionCommand();
		if (command.equals(EXIT_COMMAND)) {
			shutdownSystem();

        } else if (command.equals(REREAD_CONFIG_COMMAND)) {
			//prevent new configuration if there are any started processes
			if (dlginstances.activeCount() > 0) {
				// Rereading is refused while any thread is active in dlginstances, since sessions
				// and dialogs are rebuilt below.
				JOptionPane.showMessageDialog(this, "First you must stop all running Applications!", "Info", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			//delete all session view specific data
			resetApplicationDialogs();

			//re-read sessions information
            Session.removeSessions();

			// initConfiguration reads the same source again and loadSessions refreshes the
			// existing sessionView. initThreads returns early because threadsAreSetUp is still
			// true, so port changes in the new configuration do not rebuild the servers.
			initConfiguration();

			//re-calculate the complete MasterFrame window size
			MasterFrame.setResizable(true);
			MasterFrame.pack();
			PComponentUtils.setMinimumWindowSize( MasterFrame, 3 );
			MasterFrame.setResizable(false);
		} else if (command.equals(SHOW_THREADS_COMMAND)) {
			handleThreads();

        } else if (command.equals(ABOUT_COMMAND)) {
			aboutDialog();

		} else if (command.equals(TRACE_COMMAND)) {
			if (TraceDialog == null) {
				// The trace dialog is created once and reused; each request repacks it and
				// restores it from the iconified state.
				TraceDialog = new TraceConfigDialog();
			}
			TraceDialog.pack();
			PComponentUtils.setMinimumWindowSize(TraceDialog, 3);
			PComponentUtils.setLocationRelToTitelbar(TraceDialog, MasterFrame);
			TraceDialog.setState(JFrame.NORMAL);
			TraceDialog.setVisible(true);

		} else if (command.equals(ACTIVE_DIALOG_COMMAND)) {
			if (actDlgView == null) {
				// The view is registered with ActiveDialogList only when it is created, so
				// repeated commands add no duplicate listeners; a view that is already visible is
				// left untouched.
				actDlgView = new ActiveDialogView();
				ActiveDialogList.addListener(actDlgView);
			}
			if (actDlgView.isVisible() == false) {
				PComponentUtils.setMinimumWindowSize(actDlgView, 3);
				PComponentUtils.setLocationRelToBeside(actDlgView, StartUp.MasterFrame);
				actDlgView.setVisible(true);
			}

		} else if (command.equals(CLIENT_INFO_COMMAND)) {
			showUserInfo();

		} else if (command.equals(LOOK_AND_FEEL_COMMAND)) {
			showLookAndFeelDialog(-1);

		} else if (command.equals(JDLG_HELP_COMMAND)) {
			if (jhelpUrl == null) {
				// Initialize jHelp
				PerformUtilities.initJarResource("performDocs", null, null);
				// The help index URL is resolved once from the performDocs jar resource and cached
				// in jhelpUrl for later requests.
				jhelpUrl = PerformUtilities.getResource("performDocs")
						+ "jhelp/jhelp_index.html";
			}
			showHelpDialog(jhelpUrl);

		} else if (command.equals(NETX_UPDATE_COMMAND)) {
			showUpdateNetxDialog();
		}

		if (MasterFrame != null) {
			// Every handled command, including ones that open dialogs, ends with a repaint of the
			// console when it exists.
			MasterFrame.repaint();
		}
	}

	/**
	 * Asks for confirmation while dialog instances are running, then closes the console (applet mode) or exits the
	 * program.
	 */
	public static void shutdownSystem() {
		// Confirmation is considered only while dialog threads are active and no immediate
		// shutdown was requested through shutdownSystem(String).
		if (dlginstances != null && dlginstances.activeCount() > 0 && !immidiateShutDown) {
			//but check daemon threads first
			Object[] options = {"No", "Yes"};
			// n starts at 1, the index of "Yes". When checkDaemonThreads(1) reports at most one
			// counted dialog thread, no dialog is shown and shutdown proceeds.
			int n = 1;
			if (! checkDaemonThreads( 1 )) {
				n = JOptionPane.showOptionDialog(StartUp.MasterFrame,
												 "Do you really want to stop the Dialog System?\nThis will close all your Applications!",
												 "Closing confirmation",
												 JOptionPane.DEFAULT_OPTION,
												 JOptionPane.WARNING_MESSAGE,
												 null,
												 options,
												 options[0]);
			}

			// index 0 is "No"
			if (n == 0) {
				// Only an explicit "No" cancels; closing the option dialog returns -1, which is
				// not 0, so it also shuts down.
				return;
			}
		}

		// In applet mode the process is not ended: both thread groups are interrupted and the
		// console frame is hidden and disposed.
		if (runsAsApplet == true) {
			interruptAll();
			MasterFrame.setVisible(false);
			MasterFrame.dispose();
		} else {
			System.exit(0);
		}
	}

	/**
	 * Writes msg through the tracer when one exists, otherwise to stderr, then sets
	 * immidiateShutDown so that shutdownSystem skips the confirmation dialog.
	 */
	public static void shutdownSystem(String msg) {
		if (tracer != null) {
			tracer.write(msg);
		} else {
			System.err.println(msg);
		}
		immidiateShutDown = true;
		shutdownSystem();
	}

	/* --- methods used in startup --- */

	/**
	 * Reads the configuration from the config URL, the config file or the applet parameters and then sets up the
	 * configuration variables.
	 *
	 * @see #setupConfigurationVariables
	 */
	protected void initConfiguration() {
		// command line mode (properties are set from config URL or config file)

		if (runsAsApplet == false) {
			try {
				// A config URL, given as the plain or the jnlp-prefixed system property, takes
				// precedence over a config file; the plain property wins when both are set.
				if ((System.getProperty(CONFIG_URL_PROPERTY) != null) || (System.getProperty(CONFIG_URL_PROPERTY_JNLP) != null)) {
					try {
						String label = (System.getProperty(CONFIG_URL_PROPERTY) != null) ?
								CONFIG_URL_PROPERTY : CONFIG_URL_PROPERTY_JNLP;
						propInput = new URL(System.getProperty(label)).openStream();
					} catch (IOException se) {
						System.err.println("Can not read the configuration from the given URL!\n" + se);
						System.err.flush();
						// An unreadable URL returns before setupConfigurationVariables, so no
						// ports, threads, fonts or sessions are derived; initConsole then builds
						// the frame without a session view.
						return;
					}
					setParameters(propInput);
				} else if (System.getProperty(CONFIG_FILE_PROPERTY) != null) {
					try {
						propInput = new FileInputStream(System.getProperty(CONFIG_FILE_PROPERTY));
						setParameters(propInput);
					} catch (IOException e) {
						// Unlike a failing URL, a failing file or an absent setting falls through
						// to setupConfigurationVariables with the built-in defaults.
						System.err.println("Can not read the configuration from the given file!\n" + e);
						System.err.flush();
					}
				} else {
					System.err.println("No config file found.");
				}
			} catch (SecurityException e) {
				System.err.println(e);
			}
		}
		// applet mode (properties are set from PARAM elements or config URL)
		else {
			// Applets can name the config URL through parameters too; without one, individual
			// PARAM values override the defaults.
			if ((getParameter(CONFIG_URL_PROPERTY) != null) || (getParameter(CONFIG_URL_PROPERTY_JNLP) != null)) {
				try {
					String label = (getParameter(CONFIG_URL_PROPERTY) != null) ?
							CONFIG_URL_PROPERTY : CONFIG_URL_PROPERTY_JNLP;
					propInput = new URL(getParameter(label)).openStream();
				} catch (IOException se) {
					System.err.println("Can not open given URL!\n" + se.toString());
					System.err.flush();
					propInput = null;
					return;
				}
				setParameters(propInput);
			} else {
				setParametersFromApplet();
			}
		}

		// setup system confiuation properties
		setupConfigurationVariables();
	}

	/**
	 * Sets the parameters given as applet parameters.
	 *
	 * @see #setupConfigurationVariables
	 */
	protected void setParametersFromApplet() {
		// Only keys already present in RunSrvConfig and SysConfig are looked up, so a parameter
		// without a default entry is ignored. HelpConfig is not read from applet parameters.
		Enumeration nameEnum = RunSrvConfig.keys();
		String paramName = null;
		String inputParamValue = null;
		while (nameEnum.hasMoreElements()) {
			paramName = (String) nameEnum.nextElement();
			if ((inputParamValue = getParameter(paramName)) != null) {
				RunSrvConfig.setProperty(paramName, inputParamValue);
			}
		}
		nameEnum = SysConfig.keys();
		while (nameEnum.hasMoreElements()) {
			paramName = (String) nameEnum.nextElement();
			if ((inputParamValue = getParameter(paramName)) != null) {
				SysConfig.setProperty(paramName, inputParamValue);
			}
		}
	}

	/**
	 * Sets the user specified parameters.
	 *
	 * @param valueInput input stream with the parameter-value pairs that were specified
	 * @see #setupConfigurationVariables
	 */
	protected void setParameters(InputStream valueInput) {
		// The stream is loaded whole and then copied selectively: only names that already have
		// defaults in RunSrvConfig, SysConfig or HelpConfig are taken, and unknown keys are
		// dropped. A load failure returns before copying, leaving all three tables unchanged.
		Properties valueProperties = new Properties();
		try {
			valueProperties.load(valueInput);
		} catch (IOException e) {
			System.err.println(e);
			System.err.flush();
			return;
		}
		Enumeration nameEnum = RunSrvConfig.keys();
		String paramName = null;
		String inputParamValue = null;
		while (nameEnum.hasMoreElements()) {
			paramName = (String) nameEnum.nextElement();
			if ((inputParamValue = (String) valueProperties.get(paramName)) != null) {
				RunSrvConfig.setProperty(paramName, inputParamValue);
			}
		}
		nameEnum = SysConfig.keys();
		while (nameEnum.hasMoreElements()) {
			paramName = (String) nameEnum.nextElement();
			if ((inputParamValue = (String) valueProperties.get(paramName)) != null) {
				SysConfig.setProperty(paramName, inputParamValue);
			}
		}
		nameEnum = HelpConfig.keys();
		while (nameEnum.hasMoreElements()) {
			paramName = (String) nameEnum.nextElement();
			if ((inputParamValue = (String) valueProperties.get(paramName)) != null) {
				HelpConfig.setProperty(paramName, inputParamValue);
			}
		}

	}

	/* --- methods used in start() --- */

	/**
	 * Sets up the values of the major configuration values for the threads such as the ports for MinRunSrv and
	 * DialogConnect.
	 *
	 * @see #initConfiguration
	 */
	protected void setupConfigurationVariables() {
		// System variables come first because initThreads below reads tracingEnabled and
		// logOutput, which configurateSystemVariables sets.
		configurateSystemVariables();

		String inputParamValue = (String) (RunSrvConfig.get("caldadex.config.runsrv.port"));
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

		inputParamValue = (String) (RunSrvConfig.get("caldadex.config.dlg.port"));
		//setup DlgConnectSrv, either a single port or a range "min,max"

		if (inputParamValue != null && inputParamValue.length() != 0) {
			inputParamValue = inputParamValue.trim();
			try {
				if (inputParamValue.indexOf(',') == -1) {
					dlg_con_port   = (Integer.valueOf(inputParamValue)).intValue();
				} else {
					int ipos = inputParamValue.indexOf(',');
					String port_min = inputParamValue.substring(0, ipos).trim();
					String port_max = inputParamValue.substring(ipos + 1).trim();
					dlg_con_port_min = Integer.parseInt(port_min);
					dlg_con_port_max   = Integer.parseInt(port_max);
				}
			} catch (NumberFormatException e) {
				System.err.println(e + "\nDlgConnectSrv not started!");
				System.err.flush();
				dlg_con_port = DLG_CON_DEFAULT_PORT;
			}
		}

		// initThreads must follow the port parsing and configurateSystemVariables, since it reads
		// the ports, tracing flag and log stream they set. It also creates the tracer that
		// loadSessions uses for errors.
		initThreads();
		loadPerformConfig();
		PerformUtilities.initJarResource("performIcons", null, null);
		loadSessions();
	}

	/**
	 * Loads all sessions. Entries of the second sessions file are added to every session of the first one.
	 */
	protected void loadSessions() {
		// The literal string "null", the default, disables sessions entirely, so sessionView stays
		// null.
		String configURL = (String) (SysConfig.get(CONFIG_SESSIONS_PROPERTY));
		if (!configURL.equals("null")) {
			Properties sessions = new Properties();

			try {
				sessions.load((new URL(configURL)).openStream());
				String configURL_2 = (String) (SysConfig.get(CONFIG_SESSIONS_PROPERTY_2));
				if (!configURL_2.equals("null")) {
					Properties sessions_2 = new Properties();
					sessions_2.load((new URL(configURL_2)).openStream());
					// Keys of the first file are grouped by the text before their first dot. Each
					// time that prefix changes during enumeration, every entry of the second file
					// is added under it. Second-file keys containing "environment." get their last
					// segment replaced by a running number per prefix: under prefix "s1", keys
					// "a.environment.path" and "timeout" become "s1.a.environment.x0" and
					// "s1.timeout". Enumeration order is not sorted, so a prefix met again after
					// another is processed again and puts the same entries a second time.
					String idx  = "x", idx_entry = "y";
					int inserted = 0;
					Enumeration iter = sessions.keys();
					Object[] keys_2 = sessions_2.keySet().toArray();
					Object[] values_2 = sessions_2.values().toArray();
					int keys_count = keys_2.length;
					while (iter.hasMoreElements()) {
						String key = (String)iter.nextElement();
						int ipos = key.indexOf('.');
						if (ipos != -1) {
							idx_entry = idx;
							idx = key.substring(0, ipos);
							if (! idx.equals(idx_entry)) {
								//new session prefix - append the entries of the second file
								inserted = 0;
								for (int j = 0; j < keys_count; j++) {
									String k2 = (String)keys_2[j];
									if (k2.indexOf("environment.") == -1) {
										sessions.put(idx + "." + keys_2[j], values_2[j]);
									} else {
										//insert each keys_2[j] as numbered environment entry (x0, x1, ...)
										int posd = k2.lastIndexOf('.');
										k2 = k2.substring(0, posd + 1) + "x" + String.valueOf( inserted );
										keys_2[j] = k2;
										sessions.put(idx + "." + keys_2[j], values_2[j]);
										inserted ++;
									}
								}
							}
						}
					}

					sessions_2.clear();
					sessions_2 = null;
				}
			} catch (Exception e) { //messages should be printed via tracer
				// Any failure loading either file is traced and returns before
				// Session.createSessions, so the sessions and view from before stay in place.
				tracer.write(this, "setupConfigurationVariables", configURL + "\n" + e.toString());
				return;
			}

			Session.createSessions(sessions);
			// The session view, its registration as property-change listener on ESystem and the
			// shared SemaphoreClass are created only once; later rereads just call setView to
			// refresh it.
			if (sessionView == null) {
				sessionView = new SessionView();
				ESystem.getObject().addPropertyChangeListener(sessionView);
				semaphoreClass = new SemaphoreClass();
				ESystem.getObject().registerSemaphoreClass(semaphoreClass);
				sessionView.registerSemaphoreClass(semaphoreClass);
			}
			sessionView.setView();
		}
	}

	/**
	 * Returns the given config-entry with its first ncount dot-separated key parts removed.
	 *
	 * @param key the entire name of the key
	 * @param ncount number of initial items to remove
	 * @return config-name
	 */
	protected String removeConfigPrefix(String key, int ncount) {
		// For key "a.b.c.d" and ncount 2 the first two tokens are skipped and "c.d" is returned.
		// An ncount of zero or less returns null. StringTokenizer collapses empty parts from
		// consecutive dots, and a key with ncount or fewer parts throws NoSuchElementException.
		if (ncount <= 0) {
			return null;
		}
		StringTokenizer stok = new StringTokenizer(key, ".");
		for (int i = 0; i < ncount; i ++) {
			stok.nextToken();
		}
		String val = stok.nextToken();
		while (stok.hasMoreTokens()) {
			val += "." + stok.nextToken();
		}
		return val;
	}

	/**
	 * Switches the trace log and stderr to os. The previous log stream is flushed, and closed
	 * unless it is System.err itself. A non-null os also becomes the new stderr, with the current
	 * one saved in systemErr; a null os restores that saved stream once. The startup message is
	 * then traced, which needs tracer to exist.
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

			tracer.write(StartUp.application, "resetLogStream", new StartUpMessage().toString());
		} catch (Exception e) {
			System.err.println("StartUp.resetLogStream\n" + e.toString());
			System.err.flush();
		}
	}

	/**
	 * Derives font, login saving, console state, log file, tracing, base URLs and error log from
	 * SysConfig. Most keys read here have defaults in the static block, and values are used
	 * without null checks, so those keys must keep an entry; a value of "null" switches an option
	 * off.
	 */
	protected void configurateSystemVariables() {
		String fontname = (String) (SysConfig.get("caldadex.config.defaultfont.name"));
		int    fontsize = 0;
		// A non-numeric size prints a message and leaves fontsize at 0.
		try {
			fontsize = (Integer.valueOf((String) (SysConfig.get("caldadex.config.defaultfont.size")))).intValue();
		} catch (NumberFormatException e) {
			System.err.println("Could not get a point size for the default font. Using 12pt.\nYour input is:" + (String) (SysConfig.get("caldadex.config.defaultfont.size")));
			System.err.flush();
		}
		fontname = fontname.trim();

		// allows a monospaced default font
		String fgmono = (String) (SysConfig.get("caldadex.config.defaultfont.ismonospace"));
		// With ismonospace "true", a family that PerformUtilities does not recognise as monospaced
		// is replaced by the logical "Monospaced" family.
		if (fgmono != null && fgmono.trim().equals("true") && ! PerformUtilities.isMonospaceFontName( fontname )) {
			fontname = "Monospaced";
		}
		String fgcwidth = (String) (SysConfig.get("caldadex.config.defaultfont.charwidth"));
		if (fgcwidth != null && ! fgmono.trim().equals("0")) {
			try {
				// CharWidth is the extra pixel count getCharWidth adds to the measured width of
				// 'X'; a non-numeric value is ignored and keeps the previous width.
				CharWidth = Integer.parseInt( fgcwidth );
			} catch (NumberFormatException e) { }
		}
		try {
			DefaultFont = new Font(fontname, Font.PLAIN, fontsize);
		} catch (Exception e) {
			System.err.println(e);
			System.err.flush();
		}

		String saveLogin_enabled = (String) (SysConfig.get("caldadex.config.login.save"));
		// Only the trimmed text "true" enables login saving; any other present value disables it,
		// and an absent key keeps the previous setting.
		if (saveLogin_enabled != null) {
			if (saveLogin_enabled.trim().equals("true"))
				saveLogin = true;
			else
				saveLogin = false;
		}

		// The shared monospaced font takes the configured size, and the predefined "default" font
		// name is mapped to the configured family.
		PerformUtilities.MonospaceFont = PerformUtilities.MonospaceFont.deriveFont(Font.PLAIN, fontsize);
		PerformUtilities.replacePredefinedFont("default", fontname);

		String syswin = (String) (SysConfig.get("caldadex.config.syswin"));
		// The syswin value may carry text after '#', and only the part before it counts. Only
		// "deiconified" clears masterFrameIconified; other values leave it as it was.
		StringTokenizer stok = new StringTokenizer(syswin, "#");
		if (stok.hasMoreTokens()) {
			syswin = stok.nextToken();
		}
		syswin = syswin.trim();
		if (syswin.equals("deiconified")) {
			masterFrameIconified = false;
		}

		String logfileName = (String) (SysConfig.get("caldadex.config.log"));
		if (logfileName != null && !(logfileName.equals("null"))) {
			logfileName = logfileName.trim();
			try {
				// The log file is opened for the trace logger and truncated. A failure prints a
				// message and leaves logOutput as it was.
				logFile = new File(logfileName);
				logOutput = new FileOutputStream(logFile);
			} catch (IOException e) {
				System.err.println("Could not open the log stream. Logging is off.\n" + e);
				System.err.flush();
			}
		}

		String trace = (String) (SysConfig.get("caldadex.config.trace"));
		stok = new StringTokenizer(trace, "#");
		if (stok.hasMoreTokens()) {
			trace = stok.nextToken();
		}
		trace = trace.trim();
		// Tracing set to "true" without a log file sends trace output to System.err.
		if (trace.equals("true")) {
			if (logOutput == null) {
				logOutput = System.err;
			}
			tracingEnabled = true;
		}

		String url = (String) (SysConfig.get("caldadex.config.helpbaseurl"));
		// Help and base URLs are handed to ESystem only when they differ from "null".
		if (url.equals("null") == false) {
			ESystem.getObject().setHelpBaseURL(url);
		}

		url = (String) (SysConfig.get("caldadex.config.baseurl"));
		if (url.equals("null") == false) {
			ESystem.getObject().setBaseURL(url);
		}

		// error log file name, may start with a %system.property%
		String ers = (String) (SysConfig.get("caldadex.config.errorlog"));
		if (ers != null && ! ers.equals("null")) {
			ers = ers.trim();
			try {
				// A name like "%user.home%/err.log" has the text between the first and last '%'
				// resolved as a system property and joined with the trimmed rest: with user.home
				// "/home/u" the result is "/home/u/err.log". Any text before the first '%' is
				// dropped. The file is opened for appending and becomes an autoflushing
				// System.err.
				int ipos = ers.indexOf('%');
				if (ipos != -1) {
					int epos = ers.lastIndexOf('%');
					String sprop = System.getProperty(ers.substring(ipos + 1, epos));
					ers = sprop + ers.substring(epos + 1).trim();
				}

				System.setErr( new PrintStream(new FileOutputStream(new File( ers ), true), true) );
			} catch (Exception e) {
				System.err.println("Failed to setup the error log \"" + ers + "\":\n" + e.getLocalizedMessage());
				System.err.flush();
			}
		}
	}

	protected void configurateHelp() {
	}

	protected void handleThreads() {
		// A dialog that is already showing is kept; otherwise a new dialog over dlginstances
		// replaces any hidden earlier one.
		if (threadDialog != null && threadDialog.isVisible()) {
			return;
		}
		threadDialog = new ThreadDialog(MasterFrame, StartUp.dlginstances);
		threadDialog.pack();
		PComponentUtils.setMinimumWindowSize(threadDialog, 3);
		PComponentUtils.setLocationRelToBeside(threadDialog, StartUp.MasterFrame);
		threadDialog.setVisible(true);
	}


	protected void aboutDialog() {
		if (aboutDialog != null && aboutDialog.isVisible()) {
			return;
		}
		// The logo is handed to AboutDialog through its static setter before the dialog is built;
		// without a logo the setter is not called.
		Image img = getEqLogo();
		if (img != null) {
			AboutDialog.setImage(img);
		}
		aboutDialog = new AboutDialog();
		aboutDialog.pack();
		PComponentUtils.setLocationRelToBeside(aboutDialog, StartUp.MasterFrame);
		aboutDialog.setVisible(true);
	}

	/**
	 * Prepares the setup of all of the application's threads. The threads are created within their containing
	 * threadgroup.
	 */
	protected void initThreads() {
		// Guarded by threadsAreSetUp so a configuration reread never creates a second set of
		// groups, logger or servers; interruptAll clears the flag again.
		if (threadsAreSetUp) return;

		threadsAreSetUp = true;
		eloqsys = new ThreadGroup("eloqsys");
		dlginstances = new ThreadGroup("dlginstances");
		// The logger is always created, but its thread only when tracing is enabled;
		// startTraceLogThread can create that thread later.
		TraceLog = new Logger();
		if (tracingEnabled == true) {
			TraceLogThread = new Thread(eloqsys, TraceLog, "TraceLog");
		}
		if (logOutput != null) {
			TraceLog.setOutputStream(logOutput);
		}
		tracer = new Tracer(TraceLog);
		pkg.setTracer(tracer, tracingEnabled);

		// The MinRunSrv server and thread exist only for a non-zero port, and isMinRunSrv marks
		// that case for PerformUtilities.
		if (runSrvPort != 0) {
			PerformUtilities.isMinRunSrv = true;
			RunSrv = new MinRunSrv(runSrvPort);
			MinRunSrvThread = new Thread(eloqsys, RunSrv, "RunSrv");
		}
		// A negative dlg_con_port_min means no range was configured, so the single port is used.
		if (dlg_con_port_min < 0) {
			DlgSrv = new DialogConnect(dlg_con_port);
		} else {
			DlgSrv = new DialogConnect(dlg_con_port_min, dlg_con_port_max);
		}
		DlgSrvThread = new Thread(eloqsys, DlgSrv, "DialogConnect");
	}

	/**
	 * Starts the trace thread and the threads for the TCP servers.
	 *
	 * @see #initThreads
	 */
	protected void startThreads() {
		// These conditions mirror initThreads: TraceLogThread and MinRunSrvThread exist only when
		// tracingEnabled and runSrvPort were set the same way there.
		if (tracingEnabled == true) {
			TraceLogThread.start();
		}
		if (runSrvPort != 0) {
			MinRunSrvThread.start();
		}
		DlgSrvThread.start();
		// dlg_con_port is overwritten with the value DialogConnect.getPort() reports after the
		// thread has started, which with a configured range replaces the single-port value.
		dlg_con_port = DialogConnect.getPort();
		if (tracingEnabled == true) {
			tracer.write(this, "startThreads", new StartUpMessage().toString());
		}
	}

	/**
	 * Waits for the MinRunSrv thread to end, if it was started.
	 *
	 * @see #init
	 */
	public static void joinThreads() {
		// Used by main and by interruptAll. With runSrvPort 0 it returns at once; an interrupt
		// while waiting is printed and ends the wait.
		try {
			if (runSrvPort != 0) {
				MinRunSrvThread.join();
			}
		} catch (InterruptedException e) {
			System.err.println(e.toString());
		}
	}

	/* --- methods used by the user --- */

	/**
	 * startTraceLogThread starts the thread that logs the trace info, if it does not already exist, and sets the global
	 * tracingEnabled variable to TRUE.
	 */
	public static void startTraceLogThread() {
		try {
			// TraceLog and eloqsys must already exist from initThreads. If creating or starting
			// the thread fails, the Throwable is printed and tracingEnabled keeps its previous
			// value.
			if (TraceLogThread == null) {
				TraceLogThread = new Thread(eloqsys, TraceLog, "TraceLog");
				TraceLogThread.start();
			}
			tracingEnabled = true;
			pkg.setTrace(true);
		} catch (Throwable t) {
			System.err.println(t.toString());
		}
	}

	/**
	 * Interrupts all of the threads associated with the service. This will cause threads that have not yet terminated
	 * to stop running and waiting.
	 */
	protected static void interruptAll() {
		// Interrupts both thread groups, drops them, waits for the MinRunSrv thread if one was
		// configured, and clears threadsAreSetUp so initThreads could build everything again.
		if (dlginstances != null) {
			dlginstances.interrupt();
		}
		if (eloqsys != null) {
			eloqsys.interrupt();
		}
		dlginstances = null;
		eloqsys = null;
		joinThreads();
		threadsAreSetUp = false;
	}

	/**
	 * Initializes the system's console window. Adds the menu and the session view or logo.
	 */
	protected void initConsole() {
		MasterFrame = new JFrame("Caldadex Dialog Console");
		MasterFrame.setFont(DefaultFont);
		// Window listener for the console that routes closing through shutdownSystem and restores
		// the selected session on activation.
		class Exit extends WindowAdapter {
			StartUp startup = null;
			public Exit(StartUp startup) {
				this.startup = startup;
			}

			/**
			 * Closes the applet or exits the application.
			 */
			public void windowClosing(WindowEvent e) {
				// shutdownSystem exits, disposes the frame, or returns when the user declines. A
				// JFrame hides itself on close by default, so the frame is shown again later on
				// the event thread as long as it is still displayable.
				StartUp.shutdownSystem();

				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						if (StartUp.MasterFrame.isDisplayable()) {
							StartUp.MasterFrame.setVisible(true);
						}
					}
				});
			}

			public void windowActivated(WindowEvent e) {
				// Reselects the last recorded session each time the console becomes active; -1
				// means no session was recorded.
				if (StartUp.lastSelectedSession != -1) {
					StartUp.sessionView.setSelectedIndex( StartUp.lastSelectedSession );
				}
			}
		} //inner class END

		MasterFrame.addWindowListener(new Exit(this));

		JMenuBar menuBar = new JMenuBar();
		menuBar.setFont(DefaultFont);
		JMenu menu = new JMenu("Program");
		menu.setFont(DefaultFont);
		menu.setMnemonic('P');
		JMenuItem item = null;

		JMenu smenu = new JMenu("Monitor");
		smenu.setFont(DefaultFont);

		// The monitor-only items are added only when monitor is true while the console is being
		// built.
		item = new JMenuItem(SHOW_THREADS_COMMAND);
		item.setFont(DefaultFont);
		item.addActionListener(this);
		smenu.add(item);
		if (monitor) {
			addMonitorItems(smenu);
		}
		menu.add(smenu);

		// Adds the Extra submenu with the Look & Feel and Help items.
		addExtraItems(menu);

		menu.addSeparator();

		smenu = new JMenu("Info");
		smenu.setFont(DefaultFont);
		item = new JMenuItem(CLIENT_INFO_COMMAND);
		item.setFont(DefaultFont);
		item.addActionListener(this);
		smenu.add(item);

		item = new JMenuItem(ABOUT_COMMAND);
		item.setFont(DefaultFont);
		item.addActionListener(this);
		smenu.add(item);

		smenu.addSeparator();
		item = new JMenuItem(NETX_UPDATE_COMMAND);
		item.setFont(DefaultFont);
		item.addActionListener(application);
		smenu.add(item);

		menu.add(smenu);

		menu.addSeparator();

		// Exit goes through shutdownSystem, so it asks for the same confirmation as closing the
		// window.
		item = new JMenuItem(EXIT_COMMAND);
		item.setFont(DefaultFont);
		menu.add(item);
		item.addActionListener(this);

		menuBar.add(menu);
		MasterFrame.setJMenuBar(menuBar);

		// sessionView exists only if loadSessions succeeded during init; otherwise the logo panel
		// fills the console.
		if (sessionView != null) {
			MasterFrame.getContentPane().add(sessionView, BorderLayout.CENTER);
			sessionView.setParentFrame(MasterFrame);
		} else {
			ImagePanel p = getImagePanel();
			if (p != null)
				MasterFrame.getContentPane().add(p, BorderLayout.CENTER);
		}

		// In applet mode the applet area itself shows the logo as well.
		if (runsAsApplet == true) {
			ImagePanel p = getImagePanel();
			if (p != null) {
				getContentPane().setLayout(new BorderLayout());
				getContentPane().add(p, BorderLayout.CENTER);
			}
		}
	}

	/**
	 * Shows the console window and starts the auto-start session, if one is configured.
	 */
	protected void startMasterFrame() {
		// The frame starts iconified when syswin asked for that or when there is no session view;
		// it is normal only when a view exists and syswin is "deiconified".
		MasterFrame.pack();
		if (masterFrameIconified) {
			MasterFrame.setState(JFrame.ICONIFIED);
		} else {
			if (sessionView == null) {
				MasterFrame.setState(JFrame.ICONIFIED);
			} else {
				MasterFrame.setState(JFrame.NORMAL);
			}
		}

		MasterFrame.pack();
		MasterFrame.setLocation(1, 1);
		PComponentUtils.setMinimumWindowSize( MasterFrame, 3 );
		// setVisible runs later on the event thread, while setResizable below runs at once on the
		// calling thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				MasterFrame.setVisible(true);
			}
		});
		MasterFrame.setResizable(false);

		// An autoStart index above -1 starts that session at once and needs sessionView to exist,
		// that is, a sessions configuration must have been loaded.
		if (PerformUtilities.autoStart > -1) {
			sessionView.startSessionExternal( PerformUtilities.autoStart );
		}
	}

	/* --- protected fields --- */

	protected InputStream propInput = null;

	/**
	 * The file used for the log file.
	 */
	protected static File logFile = null;

	/**
	 * The log stream used by the trace logger.
	 */
	protected static OutputStream logOutput = null;

	/**
	 * The portnumber for the MinRunSrv.
	 */
	public static int runSrvPort = 0;

	/**
	 * The portnumber for the DialogConnectServer.
	 */
	public static int dlg_con_port = 0;

	/** The minimum portnumber for the DialogConnectServer. */
	public static int dlg_con_port_min = -1;

	/** The maximum portnumber for the DialogConnectServer. */
	public static int dlg_con_port_max = -1;

	/**
	 * Fallback DialogConnect port after an unparsable port setting; it matches the default in
	 * RunSrvConfig.
	 */
	protected static final int DLG_CON_DEFAULT_PORT = 8011;

	protected JTextArea logArea = null;

	/**
	 * The thread group that contains the constant server threads.
	 */
	public static ThreadGroup eloqsys = null;

	/**
	 * Set by initThreads and cleared by interruptAll; it makes initThreads a no-op during
	 * configuration rereads.
	 */
	protected static boolean threadsAreSetUp = false;

	/**
	 * The thread that ran init().
	 */
	protected static Thread mainThread = null;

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
	 * The Trace Configuration dialog box
	 */
	protected static TraceConfigDialog TraceDialog = null;

	/**
	 * The MinRunSrv server.
	 */
	protected MinRunSrv RunSrv = null;

	/**
	 * The MinRunSrv thread.
	 */
	protected static Thread MinRunSrvThread = null;

	/**
	 * The DialogConnectServer
	 */
	protected static DialogConnect DlgSrv = null;

	/**
	 * The DialogConnectServer thread.
	 */
	protected static Thread DlgSrvThread = null;

	/**
	 * The ThreadGroup that contains the application instances.
	 */
	public static ThreadGroup dlginstances = null;

	/**
	 * The console window.
	 */
	public static JFrame MasterFrame = null;

	/**
	 * Starts true; only a syswin value of "deiconified" clears it.
	 */
	protected static boolean masterFrameIconified = true;

	/**
	 * The default system font.
	 */
	public static Font DefaultFont = null;

	/**
	 * Command constants are both menu labels and the action commands that actionPerformed matches,
	 * so changing a text renames its item as well.
	 */
	protected static final String REREAD_CONFIG_COMMAND = "Reread Config"; //NON-NLS-1

	protected static final String SHOW_THREADS_COMMAND = "Show Sessions"; //NON-NLS-1

	protected static final String EXIT_COMMAND = "Exit"; //NON-NLS-1

	protected static final String PARAM_COMMAND = "Parameterinfo"; //NON-NLS-1

	protected static final String ABOUT_COMMAND = "About"; //NON-NLS-1

	protected static final String TRACE_COMMAND = "Tracing"; //NON-NLS-1

	protected static final String ACTIVE_DIALOG_COMMAND = "Active Dialogs"; //NON-NLS-1

	protected static final String CONFIG_FILE_PROPERTY = "caldadex.config.file"; //NON-NLS-1

	protected static final String CONFIG_URL_PROPERTY = "caldadex.config.url"; //NON-NLS-1

	protected static final String CONFIG_URL_PROPERTY_JNLP = "jnlp.caldadex.config.url"; //NON-NLS-1

	protected static final String CONFIG_LOG_PROPERTY = "caldadex.config.log"; //NON-NLS-1

	/**
	 * Contains the parameters needed by the RunSrv and the DialogConnect server.
	 */
	protected static Properties RunSrvConfig = null;

	protected static final String RUN_CONFIG_PREFIX = "caldadex.config.runsrv";

	protected static final String DLG_CONFIG_PREFIX = "caldadex.config.dlg";

	static { //set default values
		// Defaults for the RunSrv and DialogConnect ports. They also decide which keys
		// setParameters and setParametersFromApplet accept, since only existing keys are copied.
		RunSrvConfig = new Properties();
		RunSrvConfig.setProperty(RUN_CONFIG_PREFIX + ".port", "0"); //NON-NLS-1
		RunSrvConfig.setProperty(DLG_CONFIG_PREFIX + ".port", "8011"); //NON-NLS-1
	}

	/**
	 * Contains the general system configuration.
	 */
	protected static Properties SysConfig = null;

	static {
		// Every key listed here can be overridden by configuration, and the "null" strings disable
		// the related feature.
		SysConfig = new Properties();
		SysConfig.setProperty("caldadex.config.trace", "false"); //NON-NLS-1
		SysConfig.setProperty("caldadex.config.defaultfont.name", "DialogInput"); //NON-NLS-1
		SysConfig.setProperty("caldadex.config.defaultfont.size", "12"); //NON-NLS-1
		SysConfig.setProperty("caldadex.config.syswin", "deiconified"); //NON-NLS-1
		SysConfig.setProperty(CONFIG_LOG_PROPERTY, "null"); //NON-NLS-1
		SysConfig.setProperty("caldadex.config.sessions", "null"); //NON-NLS-1

		SysConfig.setProperty("caldadex.config.sessions.2", "null"); //NON-NLS-1

		SysConfig.setProperty("caldadex.config.helpbaseurl", "null"); //NON-NLS-1

		SysConfig.setProperty("caldadex.config.baseurl", "null"); //NON-NLS-1

		SysConfig.setProperty("caldadex.config.errorlog", "null"); //NON-NLS-1

		SysConfig.setProperty("perform.config.url", "null"); //NON-NLS-1

		SysConfig.setProperty("caldadex.config.defaultfont.ismonospace", "false"); //NON-NLS-1
		SysConfig.setProperty("caldadex.config.defaultfont.charwidth", "0"); //NON-NLS-1

		SysConfig.setProperty("caldadex.config.login.save", "false");

		// Printing settings, read only through the accessors below.
		SysConfig.setProperty("caldadex.config.printcommand", "lp -d$p -oraw");
		SysConfig.setProperty("caldadex.config.defaultprinter", "");
		SysConfig.setProperty("caldadex.config.printerscommand", "lpstat -a");
		SysConfig.setProperty("caldadex.config.printersfilter", "^(\\S+)");
	}

	protected static SessionView sessionView = null;

	public static final String CONFIG_SESSIONS_PROPERTY = "caldadex.config.sessions";

	public static final String CONFIG_SESSIONS_PROPERTY_2 = "caldadex.config.sessions.2";

	protected static ActiveDialogView actDlgView = null;

	protected static boolean runsAsApplet = true;

	protected static final boolean debug = false;

	/**
	 * The instance created in main; menu items registered with it as listener get no listener
	 * while it is null.
	 */
	static StartUp application = null;

	/**
	 * Set by shutdownSystem(String) to skip the confirmation prompt; nothing here resets it.
	 */
	static boolean immidiateShutDown = false;

	public static Properties HelpConfig = null;

	public static boolean running_on_windows = false;

	static {
		// Help command prefix and suffix to be wrapped around a URL, chosen by operating system
		// when the class loads. Both stay a single space unless os.name starts with "linux" or
		// "windows", ignoring case. Config files can override them through setParameters.
		HelpConfig = new Properties();
		HelpConfig.setProperty("caldadex.help.cmdpre", " ");
		HelpConfig.setProperty("caldadex.help.cmdpost", " ");
		String osName = System.getProperty("os.name");
		if (osName.regionMatches(true, 0, "linux", 0, "linux".length())) {
			HelpConfig.setProperty("caldadex.help.cmdpre", "netscape -remote openURL(");
			HelpConfig.setProperty("caldadex.help.cmdpost", ")");
		} else if (osName.regionMatches(true, 0, "windows", 0, "windows".length())) {
			// expects a version token after 'Windows'
			running_on_windows = true;
			// Windows needs at least two space-separated tokens in os.name, as in "Windows 10",
			// for its command to be set; running_on_windows is set either way.
			StringTokenizer stok = new StringTokenizer(osName, " ");
			int ntok = 0;
			String tok = null;
			while (stok.hasMoreTokens() && ntok < 2) {
				ntok ++;
				tok = stok.nextToken();
			}
			if (tok != null && ntok == 2) {
				HelpConfig.setProperty("caldadex.help.cmdpre", "rundll32 url.dll,FileProtocolHandler ");
				HelpConfig.setProperty("caldadex.help.cmdpost", "");
			} else {
				System.err.println("Could not find a Windwos Version");
				System.err.flush();
			}
		}
	}

	protected static final String PERFORM_CONFIG_PROPERTY = "perform.config.url";

	/**
	 * Read when the console menu is built; later changes affect only the Look & Feel item, and
	 * only after resetExtraItems.
	 */
	public static boolean monitor = false;

	public static String monitorPassword = null;

	/**
	 * Index of the session to reselect on window activation; -1 means none.
	 */
	public static int lastSelectedSession = -1;

	/**
	 * Extra pixels added per character by getCharWidth; 0 adds nothing.
	 */
	public static int CharWidth = 0;

	protected static final String CLIENT_INFO_COMMAND = "Client"; //NON-NLS-1

	protected static final String LOOK_AND_FEEL_COMMAND = "Look & Feel"; //NON-NLS-1

	protected static JMenu menuExtra = null;

	protected static PLAFDialog lafDialog = null;

	protected static PClientInfoDialog infoDialog = null;

	protected static ThreadDialog threadDialog = null;

	protected static AboutDialog aboutDialog = null;

	protected static final String JDLG_HELP_COMMAND = "Help"; //NON-NLS-1

	protected static PJHelpDialog jhelpDialog = null;

	public static String jhelpUrl = null;

	/**
	 * Whether tracing is enabled.
	 */
	public static boolean tracingEnabled = false;

	public static boolean saveLogin = false; // whether the login is saved

	/**
	 * When false, checkDaemonThreads counts every active dialog thread; when true, it counts only
	 * non-daemon ones.
	 */
	public static boolean checkDaemonThread = new Boolean(false).booleanValue();

	public static boolean runsAsServer = false;

	/**
	 * The stderr saved by resetLogStream before redirecting, restored when it is called with null.
	 */
	private static PrintStream systemErr = null;

	/**
	 * java.specification.version parsed as a float: "1.8" gives 1.8f and "17" gives 17.0f.
	 */
	public static float javaVersion;

	/**
	 * Loads the perform configuration and applies it.
	 */
	protected void loadPerformConfig() {
		Properties props = null;
		// A null result, from a "null" setting or a load failure, is still passed on to
		// setupPerformConfigurationVariables; the table is then cleared.
		props = getPerformConfig();

		PerformUtilities.setupPerformConfigurationVariables(props, false);

		if (props != null) {props.clear();}
		props = null;
	}

	/**
	 * Resolves perform.config.url. A '%key%' placeholder picks a per-client file:
	 * "cfg/%username%|default.cfg" splits into path "cfg/", key "username" and backup
	 * "default.cfg", so for user "Admin" it loads "cfg/admin.cfg" with "cfg/default.cfg" as
	 * fallback. Supported keys are username (lowercased), rclientip, rclientname, clientip and
	 * clientname. Any other key leaves the URL with its placeholder unchanged. Returns null when
	 * the setting is "null" or loading throws.
	 */
	public static Properties getPerformConfig() {
		String configURL = (String) (SysConfig.get(PERFORM_CONFIG_PROPERTY));
		if (!configURL.equals("null")) {
			Properties props = new Properties();
			String[] key_items = extractPerformConfigKey(configURL);
			try {
				String backupURL = null; // alternate configuration file (if the first fails)
				if (key_items != null) {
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
				loadPerformProperties(configURL, backupURL, props);
			} catch (Exception e) {
				System.err.println(e.toString());
				return null;
			}
			return props;
		}
		return null;
	}

	private static String[] extractPerformConfigKey(String key) {
		try {
			// Returns null when there is no '%'. With a single '%' the key substring would end
			// before it starts and throws, which also yields null. The backup is whatever follows
			// the last '|', or null without one.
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

	private static void loadPerformProperties(String primaryPropsFile, String backupPropsFile, Properties props) throws Exception {
		try {
			// Any failure on the primary source, including a malformed URL, falls back to the
			// backup; without a backup the failure is dropped and props keeps whatever was loaded.
			// A failing backup propagates, and getPerformConfig then returns null.
			props.load((new URL(primaryPropsFile)).openStream());
		} catch (Exception e1) {
			if (backupPropsFile != null) {
				props.load((new URL(backupPropsFile)).openStream());
			}
		}
	}
	/**
	 * normalizes the Master frame on blocking events, like User input
	 *
	 * @param intThreshold maximum number of running dialog threads
	 */
	public synchronized static void normalizeMasterFrame(int intThreshold) {
		// Brings the console back to normal and to the front when checkDaemonThreads(intThreshold)
		// holds, that is, at most intThreshold counted dialog threads, and the frame is not
		// already normal. Exceptions, such as those raised before dlginstances or MasterFrame
		// exist, are swallowed.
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
	 * Shows the client info dialog for the selected session.
	 */
	public static void showUserInfo() {
		// Each call replaces any visible info dialog with a new one for the currently selected
		// session, or for null when there is no session view.
		Session sess = null;
		if (sessionView != null) {
			sess = sessionView.getSelectedSession();
		}
		if (infoDialog != null && infoDialog.isVisible() == true) {
			infoDialog.setVisible(false);
			infoDialog.dispose();
		}
		infoDialog = new PClientInfoDialog( sess );
		infoDialog.pack();
		infoDialog.setSize( infoDialog.getPreferredSize() );
		PComponentUtils.setLocationRelToBeside( infoDialog, MasterFrame );
		infoDialog.setVisible( true );
	}

	/**
	 * Installs the look and feel by class name only when apply is true, then always lets
	 * PerformUtilities adjust the UIManager defaults. Any failure, including an unknown class, is
	 * printed and yields false.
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
	 * Same as the class-name variant, but for a look-and-feel instance.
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

	public static int getCharWidth(Component c, Font f) {
		// Width of 'X' in f as measured by c, plus CharWidth: with 'X' 7 pixels wide and CharWidth
		// 2 the result is 9.
		int chw = c.getFontMetrics( f ).charWidth( 'X' );
		if (CharWidth == 0) {
			return chw;
		} else  {
			return chw + CharWidth;
		}
	}

	public static void showLookAndFeelDialog(int tabIndex) {
		if (lafDialog != null && lafDialog.isVisible() == true) {
			lafDialog.setVisible(false);
			lafDialog.dispose();
		}
		lafDialog = new PLAFDialog();
		lafDialog.pack();
		lafDialog.setSize(lafDialog.getPreferredSize());
		PComponentUtils.setLocationRelToBeside(lafDialog, MasterFrame);
		lafDialog.setVisible(true);

		// The tab is selected after the dialog is shown; a negative index, as the menu passes,
		// keeps the dialog's default tab.
		if (tabIndex >= 0) {lafDialog.setSelectedTabIndex(tabIndex);}
	}

	public static void addMonitorItems(JMenu smenu) {
		// The reread, active-dialog and tracing items are wired to application as listener, so
		// none are added without it.
		if (application != null) {
			JMenuItem item = null;
			item = new JMenuItem( REREAD_CONFIG_COMMAND );
			item.setFont(DefaultFont);
			item.addActionListener(application);
			smenu.add( item );

			item = new JMenuItem( ACTIVE_DIALOG_COMMAND );
			item.setFont(DefaultFont);
			item.addActionListener(application);
			smenu.add( item );
			item = new JMenuItem( TRACE_COMMAND );
			item.setFont(DefaultFont);
			item.addActionListener(application);
			smenu.add( item );
		}
	}

	public static void resetExtraItems() {
		// Re-evaluates the enabled state of the Look & Feel item, for example after monitor
		// changes. menuExtra must already have been built by addExtraItems; otherwise the
		// exception is printed.
		addExtraItems(null);
	}

	protected static void addExtraItems(JMenu monitorMenu) {
		try {
			JMenuItem item = null;
			// With a menu it creates the Extra submenu holding Look & Feel and Help; with null it
			// only fetches the first Extra item, Look & Feel. In both cases that item is enabled
			// only in monitor mode with an application instance, while Help stays enabled.
			if (monitorMenu != null) {
				menuExtra = new JMenu("Extra");
				menuExtra.setFont(DefaultFont);
				monitorMenu.add(menuExtra);
				item = new JMenuItem(LOOK_AND_FEEL_COMMAND);
				item.setFont(DefaultFont);
				menuExtra.add(item);
				item.addActionListener(application);
			} else {
				item = menuExtra.getItem(0);
			}
			item.setEnabled(monitor && application != null);

			if (monitorMenu != null) {
				item = new JMenuItem(JDLG_HELP_COMMAND);
				item.setFont(DefaultFont);
				item.addActionListener(application);
				menuExtra.add(item);
			}
		} catch (Exception e) {
			System.err.println(e.toString());
		}
	}

	public static boolean setSessionIdname(int sidx, String idname, String spec) {
		// Delegates to the session view, so sessions must have been loaded first.
		return sessionView.setSessionIdname(sidx, idname, spec);
	}

	/**
	 * Creates a panel with an image in it to draw on the background of the applet.
	 */
	protected ImagePanel getImagePanel() {
		// Returns a panel showing the logo, or null when getEqLogo finds no image.
		Image img = getEqLogo();
		if (img != null) {
			ImagePanel logoPanel = new ImagePanel(100, 100);
			logoPanel.setImage(img);
			return logoPanel;
		}
		return null;
	}

	protected Image getEqLogo() {
		try {
			// The logo is loaded from the class path through the console frame's toolkit, so
			// MasterFrame must already exist; failures are traced and return null.
			URL url = getClass().getResource("/com/caldadex/resources/eqlogo-150.gif");
			return this.MasterFrame.getToolkit().getImage(url);
		} catch (Exception e) {			
			tracer.write(this, "getEqLogo", e.toString() );
		}
		return null;
	}

	private void resetApplicationDialogs() {
		// The trace dialog and active dialog view are only hidden, since they are kept for reuse;
		// the other dialogs are disposed and are created again on demand.
		if (TraceDialog != null && TraceDialog.isVisible() == true) {
			TraceDialog.setVisible(false);
		}
		if (actDlgView != null && actDlgView.isVisible() == true) {
			actDlgView.setVisible(false);
		}
		if (infoDialog != null && infoDialog.isVisible() == true) {
			infoDialog.setVisible(false);
			infoDialog.dispose();
		}
		if (threadDialog != null && threadDialog.isVisible() == true) {
			threadDialog.setVisible(false);
			threadDialog.dispose();
		}
		if (aboutDialog != null && aboutDialog.isVisible() == true) {
			aboutDialog.setVisible(false);
			aboutDialog.dispose();
		}
		if (lafDialog != null && lafDialog.isVisible() == true) {
			lafDialog.setVisible(false);
			lafDialog.dispose();
		}
	}

	public static void showHelpDialog(String url) {
		if (jhelpDialog != null && jhelpDialog.isVisible() == true) {
			jhelpDialog.setVisible(false);
			jhelpDialog.dispose();
		}
		// Any visible help dialog is replaced. The new one gets half the available screen in each
		// dimension, for example 960x540 on a 1920x1080 area.
		jhelpDialog = new PJHelpDialog(url);

		Dimension hDialogSize = PerformUtilities.getAvailableScreenSize();
		hDialogSize.width = hDialogSize.width / 2;
		hDialogSize.height = hDialogSize.height / 2;

		jhelpDialog.setSize(hDialogSize);
		PComponentUtils.setLocationRelToBeside(jhelpDialog, MasterFrame);
		jhelpDialog.setVisible(true);
	}

	public static String getPrintCommand() {
		// The print accessors return the raw SysConfig values, which are the static defaults
		// unless configuration overrode them.
		return ((String) SysConfig.get("caldadex.config.printcommand"));
	}

	public static String getDefaultPrinter() {
		return ((String) SysConfig.get("caldadex.config.defaultprinter"));
	}

	public static String getPrintersCommand() {
		return ((String) SysConfig.get("caldadex.config.printerscommand"));
	}

	public static String getPrintersFilter() {
		return ((String) SysConfig.get("caldadex.config.printersfilter"));
	}

	/**
	 * True when the dialog threads number at most intThreshold. Without checkDaemonThread the raw
	 * active count is compared. With it, threads are scanned from the end and only non-daemon ones
	 * counted, stopping once the count passes the threshold: with threshold 1 and threads daemon,
	 * user, user, the scan counts two and returns false. Any exception, such as dlginstances still
	 * being null, yields false.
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

	/**
	 * server mode
	 */
	private void startMultiServer(int port, String configURL, int traceLevel) {
		checkJavaVersion();

		int iStatus = 0;

		try {
			// Only trace level 3 runs the full trace logger, writing to stdout in its own thread
			// in a new "eloqsys" group.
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

		// Levels above 0 print the start time, and levels above 1 also print the parameters.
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
				// A config URL is loaded into the perform configuration before the server starts.
				// The status from startServer becomes the exit code; a Throwable prints its stack
				// trace and exits with the initial status 0.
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
		// Exits with the status of MultiServer.stopServer, or -1 when it throws; serverHost is
		// null when only a port was given.
		int iStatus = 0;
		try {
			iStatus = new MultiServer().stopServer(serverHost, serverPort);
		} catch (Exception e) {
			System.out.println(PString.getStackTrace("Unexpected Error: ", e));
			iStatus = -1;
		}
		System.exit(iStatus);
	}

	private static final void initJavaVersion() {
		String prop = null;
		try {
			// An absent or unparsable property sets javaVersion to 0 and prints the value.
			prop = System.getProperty("java.specification.version");
			javaVersion = (float) Float.parseFloat( prop );
		} catch (Exception e) {
			javaVersion = 0.f;
			System.err.println("StartUp.initJavaVersion: " + prop + "\n  " + e.toString());
		}
	}

	private void checkJavaVersion() {
		initJavaVersion();
	}

	// shared by ESystem and the session view for synchronization
	protected SemaphoreClass semaphoreClass = null;

    
    protected static final String NETX_UPDATE_COMMAND = "Update Netx";
    protected static PUpdateNetxDialog updateNetxDialog = null;

    /**
     * Replaces any visible update dialog with a new one, 200 pixels wider and 20 pixels taller
     * than its preferred size.
     */
    public static void showUpdateNetxDialog() {
        if (updateNetxDialog != null && updateNetxDialog.isVisible() == true) {
            updateNetxDialog.setVisible(false);
            updateNetxDialog.dispose();
        }
        updateNetxDialog = new PUpdateNetxDialog();
        updateNetxDialog.pack();
        Dimension d = updateNetxDialog.getPreferredSize();
        d.width = d.width + 200;
        d.height = d.height + 20;
        updateNetxDialog.setSize(d);
        PComponentUtils.setLocationRelToBeside(updateNetxDialog, MasterFrame);
        updateNetxDialog.setVisible(true);

    }
}
