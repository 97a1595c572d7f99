/*
 * Shows the configured sessions as a titled, single-selection list with a Start button, and
 * launches the chosen one. Double-click, Enter and the button all lead into startSession, which
 * finds the session, runs its client application or asks for credentials, iconifies the parent
 * frame and starts it, returning a numeric status. External requests arrive either by list index
 * or as an id array through the "NewSession" property change; the array form reports its outcome
 * to a registered semaphore. setParentFrame must be called before any start that shows a dialog or
 * iconifies, since those paths use parentFrame directly.
 */
package com.caldadex.services.sessions;

import com.caldadex.services.Application.StartUp;
import com.caldadex.services.tools.pkg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import perform.PBorderUtils;
import perform.PComponentUtils;
import perform.PFileUtils;
import perform.POptionPane;
import perform.PString;
import perform.PThreadUtils;
import perform.tools.SemaphoreClass;

public class SessionView
    extends JPanel
    implements PropertyChangeListener {
    /**
     * Owner of the password dialogs and the window that gets iconified. It is null until
     * setParentFrame is called, and startSession uses it without a check.
     */
    protected JFrame parentFrame = null;
    BorderLayout layoutManager = new BorderLayout();
    JScrollPane jScrollPane1 = new JScrollPane();
    /**
     * Holds session names only, as strings. Each lookup back to a Session matches getSessionName
     * against the selected string, so duplicate names resolve to the first match.
     */
    JList sessionList = new JList(new DefaultListModel());
    JPanel toolBar = new JPanel();
    /**
     * Set by registerSemaphoreClass. When present, the id-array form of startSessionExternal
     * passes its outcome to it and wakes it.
     */
    SemaphoreClass semaphoreClass = null;

    /**
     * Returns 0 after a start or a finished monitor dialog. It returns 1 when login is cancelled
     * or left blank, or when a password is needed but passwordOnFail is false. It returns 2 when
     * Session.start fails, 3 when the client application cannot be launched, and 4 when a non-null
     * name matches no session. A given session object takes precedence, and sessionName is then
     * ignored.
     */
    protected int startSession(String sessionName, boolean passwordOnFail,
                               Session session) {
        // remember the last selected session
        if (sessionList.getSelectedIndex() != -1) {
            // Stored before the lookup, so the index is kept even if the start later fails.
            StartUp.lastSelectedSession = sessionList.getSelectedIndex();
        }
        // look up sessionName when no session is given
        Session sessionFound = null;
        if (session == null) {
            // Takes the first session whose name equals sessionName. A null sessionName matches
            // nothing here and falls through to the monitor branch below.
            for (Session s : (List<Session>) Session.getSessions()) {
                if (s.getSessionName().equals(sessionName)) {
                    sessionFound = s;
                    break;
                }
            }
        }
        else {
            sessionFound = session;
        }

        if (sessionFound != null) {
            // a client application is started directly, without login
            if (sessionFound.getClientApplication() != null) {
                try {
                    // The command string goes to the runtime as is. No login data is involved, and
                    // the method returns before the frame would be iconified.
                    Runtime.getRuntime().exec(sessionFound.
                                              getClientApplication());
                }
                catch (Throwable e) {
                    JOptionPane.showMessageDialog(null,
                        "Starting client application failed: " + e.toString(),
                        "ERROR",
                        JOptionPane.ERROR_MESSAGE);
                    return 3;
                }
                return 0;
            }
            if (sessionFound.passwordDialogNeeded()) {
                /*
                 * Xdm or other application without username/password don't
                 * want a password dialog
                 */
                if (!passwordOnFail)
                    return 1;
                // Interactive path: the dialog is prefilled with the stored login name, and its
                // result is read once setVisible returns.
                PasswordDialog pd = new PasswordDialog(parentFrame, "Login",
                    sessionFound.getLoginName(), true);
                pd.setLocation(parentFrame.getLocation());
                pd.setApplicationName(sessionFound.getSessionName());
                pd.pack();
                // Focus goes to the name field only when no login name is stored, so a returning
                // user lands on the password field.
                if (sessionFound.getLoginName().length() == 0)
                    pd.name.requestFocus();
                else
                    pd.password.requestFocus();
                PComponentUtils.setMinimumWindowSize(pd, 3);
                pd.setVisible(true);
                // Cancelling also clears the list selection, so a later Enter or Start does not
                // relaunch the same entry.
                if (!pd.isOkState()) {
                    pd.setVisible(false);
                    pd.dispose();
                    sessionList.clearSelection();
                    return 1;
                }
                else {
                    // Trimming is used only for this check; the untrimmed values are what get
                    // stored on the session.
                    if (pd.getName().trim().length() == 0 ||
                        pd.getPassword().trim().length() == 0) {
                        String msg = "Login and Password can not be empty or consist only of spaces!";
                        POptionPane.showMessageDialog(msg, true,
                            StartUp.MasterFrame);
                        return 1;
                    }
                    // Login and Password is okay we can continue

                    sessionFound.setLoginName(pd.getName());
                    sessionFound.setPassword(pd.getPassword());
                    // Save login name

                    if (StartUp.saveLogin &&
                        (!pd.getName().equals(pd.getLastName()))) {
                        // Written only when saving is enabled and the name differs from the last
                        // one, so an unchanged name causes no file write. Failures are only traced
                        // and do not stop the start.
                        try {
                            String home = PFileUtils.getUserHomeDirectory();
                            String loginDirectory = home + "Jdlg";
                            PFileUtils.makeDirectory(loginDirectory);
                            String separator = PFileUtils.getFileSeparator();
                            PFileUtils.writeKeyValueToFile(loginDirectory +
                                separator +
                                "login.ini",
                                "", "lastlogin",
                                pd.getName());
                        }
                        catch (Exception e) {
                            if (pkg.trace)
                                pkg.getTracer().write(this,
                                    "startSession - save.login", e.toString());
                        }
                    }
                    pd.setVisible(false);
                    pd.dispose();
                }
            }

            if (pkg.trace)
                pkg.getTracer().write(this, "startSession", sessionFound.toString());

            // iconify the parent frame if it isn't already iconified
            int currentState = parentFrame.getState();
            // Only interactive starts minimize the window. External starts pass false and leave
            // the frame as it is.
            if (currentState != Frame.ICONIFIED && passwordOnFail == true) {
                PThreadUtils.getObject().changeFrameState(parentFrame,
                    Frame.ICONIFIED, true);
            }

            // The login name and password set above travel with the session object into start.
            boolean ret = sessionFound.start(); // try to start the session

            // clear selection in session list !!!
            sessionList.clearSelection();

            if (ret == true) {
                // "Logon okay !";
                return 0;
            }
            else {
                // "Error starting session";
                return 2;
            }
        }
        else if (sessionName == null) {
            // A null session name opens the monitor password dialog
            PasswordDialog pd = new PasswordDialog(parentFrame, "Login", "", true);

            // Monitor mode involves no session. Success is judged only by comparing the typed
            // password with StartUp.monitorPassword.
            pd.setIsMonitor(true);

            pd.setLocation(parentFrame.getLocation()); // appears at the
            // parent's location

            pd.setApplicationName("");

            pd.pack();
            pd.password.requestFocus();
            PComponentUtils.setMinimumWindowSize(pd, 3);
            pd.setVisible(true);
            // On a match, monitor items are added under the first item of the master frame's first
            // menu. A wrong password closes the dialog silently and still returns 0.
            if (pd.getPassword().equals(StartUp.monitorPassword) == true) {
                StartUp.monitor = true;
                JMenu menu = (JMenu)StartUp.MasterFrame.getJMenuBar().getMenu(0).
                        getItem(0);
                StartUp.addMonitorItems(menu);
                StartUp.resetExtraItems();
            }
            pd.setVisible(false);
            pd.dispose();
            return 0;
        }
        else // strange, sessionName points to nothing !!
        {
            // Reached when a non-null name, such as the blank placeholder entry, matches no
            // session.
            return 4;
        }
    }

    /**
     * Rebuilds the list from Session.getSessions and selects the last session whose isSelect is
     * true, or the first entry if none is. For example, with A, B and C where only C is marked,
     * index 2 is selected and scrolled into view. An empty session list returns early, so whatever
     * the model held before stays.
     */
    public void setView() {
        List sessions = Session.getSessions();
        if (sessions.size() == 0)
            return;

        DefaultListModel model = (DefaultListModel)sessionList.getModel();
        model.clear();
        Session session = null;
        int counter = 0;
        int selectedNumber = 0;
        for (Iterator it = sessions.iterator(); it.hasNext(); ) {
            session = (Session)it.next();
            model.addElement(session.getSessionName());
            if (session.isSelect())
                selectedNumber = counter;
            counter++;
        }
        sessionList.setModel(model);
        if (model.getSize() > 0) {
            sessionList.setSelectedIndex(selectedNumber);
            if (selectedNumber > 0) {
                sessionList.ensureIndexIsVisible(selectedNumber);
            }
        }
    }

    public void setParentFrame(JFrame frame) {
        parentFrame = frame;
    }

    public static void showWarning(final String message) {
        if (pkg.trace)
            pkg.getTracer().write("SessionView", "showWarning", message);
        // The dialog runs on its own thread, so the caller returns at once. The master frame is
        // restored only after the user closes the dialog.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                Object[] options = {
                    "Close"};
                JOptionPane.showOptionDialog(null, message, "Warning",
                    JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
                    null, options, options[0]);
                StartUp.normalizeMasterFrame(0);
            }
        });
        thread.start();
    }

    public static void showError(final String message) {
        if (pkg.trace)
            pkg.getTracer().write("SessionView", "showError", message);
        // Same flow as showWarning, with an error title and icon.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                Object[] options = {
                    "Close"};
                JOptionPane.showOptionDialog(null, message, "Error",
                    JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
                    options, options[0]);
                StartUp.normalizeMasterFrame(0);
            }
        });
        thread.start();
    }

    protected void sessionList_mouseReleased(MouseEvent e) {
        // Two or more clicks start the selected entry. If nothing is selected, the null value
        // reaches startSession and opens the monitor dialog.
        if (e.getClickCount() >= 2) {
            startSession((String)sessionList.getSelectedValue(), true, null);
        }
    }

    protected void sessionList_keyReleased(KeyEvent e) {
        // Only Enter starts a session, and unlike a double-click, only when an entry is selected.
        if (e.getKeyChar() == '\n') {
            String selValue = (String)sessionList.getSelectedValue();
            if (selValue != null) {
                startSession(selValue, true, null);
            }
        }
    }

    // Component initialization
    public SessionView() {
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        //To prevent the List from Expanding its size to all out
        DefaultListModel model = (DefaultListModel)sessionList.getModel();
        // The blank entry gives the empty list a width until setView clears it. It is a real
        // element, so starting it by index yields status 4 unless some session has that name.
        model.addElement("     ");
    }

    //Free non-gcprotected references
    protected void finalize() throws Throwable {
        // Drops the child components and field references when the panel is collected.
        removeAll();
        setLayout(null);
        layoutManager = null;
        jScrollPane1 = null;
        sessionList.removeAll();
        sessionList = null;
        toolBar.removeAll();
        toolBar = null;
        parentFrame = null;
        semaphoreClass = null;
    }

    private void jbInit() throws Exception {
        TitledBorder b = new TitledBorder(BorderFactory.createLineBorder(new
            Color(153, 153, 153), 2), "Applications");
        // The title font follows the application default size; the list text below is two points
        // larger.
        b.setTitleFont(new Font("Dialog", Font.BOLD,
                               StartUp.DefaultFont.getSize()));
        this.setBorder(b);

        this.setLayout(layoutManager);
        sessionList.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                sessionList_mouseReleased(e);
            }
        });
        sessionList.setFont(new Font("Dialog", 0,
                                              StartUp.DefaultFont.getSize() +
                                              2));

        sessionList.setCellRenderer(new SessionListCellRenderer());
        sessionList.setMinimumSize(new Dimension(10, 10));
        sessionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Six visible rows set the preferred height of the scroll pane's viewport.
        sessionList.setVisibleRowCount(6);
        sessionList.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                sessionList_keyReleased(e);
            }
        });
        jScrollPane1.setToolTipText("");
        this.add(jScrollPane1, BorderLayout.CENTER);
        // The list is added straight to the viewport, so the scroll pane shows it as its view.
        jScrollPane1.getViewport().add(sessionList, null);

        JButton startButton = new JButton("Start");
        startButton.setMnemonic('S');
        startButton.setFont(StartUp.DefaultFont);
        startButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                startButton_actionPerformed(e);
            }
        });
        toolBar.setLayout(new FlowLayout(FlowLayout.CENTER));
        toolBar.add(startButton);

        this.add(toolBar, BorderLayout.SOUTH);
    }

    /**
     * With a selection, the session starts. With none, the monitor login opens, but only if a
     * monitor password is configured and monitor mode is not yet on.
     */
    protected void startButton_actionPerformed(ActionEvent e) {
        String selected = (String)sessionList.getSelectedValue();
        if (selected != null)
            startSession(selected, true, null);
        else {
            if (StartUp.monitorPassword != null) {
                if (StartUp.monitor == false)
                    startSession(selected, true, null);
            }
        }
    }

    /**
     * Starts the entry at idx without a password prompt, so a session that needs one returns 1
     * quietly, and the status is discarded. The name is read from the model, not from the
     * selection. An index outside the model throws in getElementAt, and that is only traced.
     */
    public void startSessionExternal(int idx) {
        if (pkg.trace)
            pkg.getTracer().
                write(this, "startSessionExternal", "entered: " + idx);
        try {
            sessionList.setSelectedIndex(idx);
            String selected = (String)sessionList.getModel().getElementAt(idx);
            if (selected != null)
                startSession(selected, false, null);
            else {
                if (StartUp.monitorPassword != null) {
                    if (StartUp.monitor == false)
                        startSession(selected, false, null);
                }
            }
        }
        catch (Exception e) {
            if (pkg.trace)
                pkg.getTracer().write(this, "startSessionExternal", e.toString());
        }
        if (pkg.trace)
            pkg.getTracer().write(this, "startSessionExternal", "exited");
    }

    /**
     * ids[0] is the session idname to look up; any further entries go to addEnvVars. For example,
     * {"x", "p", "q"} finds the session with idname x and passes {"p", "q"}. A non-zero status or
     * an unknown id shows an error dialog, and the boolean outcome goes to the semaphore.
     */
    public void startSessionExternal(String[] ids) {
        if (pkg.trace)
            pkg.getTracer().
                write(this, "startSessionExternal",
                      "entered: " + PString.join(ids, "#"));

        boolean returnValue = true;
        try {
            Session session = null;
            List sessions = Session.getSessions();
            // the first entry is the session's idname

            String idname = ids[0];
            for (Iterator it = sessions.iterator(); it.hasNext(); ) {
                Session tmp = (Session)it.next();
                String expectedIdname =
                    tmp.getSessionIdname();
                // Sessions without an idname are skipped, and the first match wins.
                if (expectedIdname != null && expectedIdname.equals(idname)) {
                    session = tmp;
                    break;
                }
            }

            if (null != session) {
                if (ids.length > 1) {
                    String[] envVars = new String[ids.length - 1];
                    System.arraycopy(ids, 1, envVars, 0, envVars.length);
                    session.addEnvVars(envVars);
                }
                // The name argument is ignored because the session object is passed. False means
                // no password prompt and no iconifying.
                int result = startSession(" ", false, session);

                if (result != 0) {
                    String msg = "";
                    // Codes 3 and 4 fall to the generic message.
                    switch (result) {
                        case 1:
                            msg =
                                "Error when trying to start a Session from Caldadex:\nLogin failed !"
                                ;

                            break;
                        case 2:
                            msg =
                                "Error when trying to start a Session from Caldadex:\neloqsd failed !"
                                ;
                            break;

                        default:
                            msg =
                                "Unexpected Error when trying to start a Session from Caldadex !"
                                ;
                            break;
                    }
                    if (pkg.trace)
                        pkg.getTracer().
                            write(this, "startSessionExternal", msg);
                    JOptionPane.showMessageDialog(null, msg, "ERROR",
                                                  JOptionPane.ERROR_MESSAGE);
                    returnValue = false;
                }
            }
            else {
                if (pkg.trace)
                    pkg.getTracer().
                        write(this, "startSessionExternal",
                              "Error when trying to start a Session from Caldadex:\n" +
                              "Application-ID not found !");
                JOptionPane.showMessageDialog(null,
                    "Error when trying to start a Session from Caldadex:\n" +
                    "Application-ID not found !", "ERROR",
                    JOptionPane.ERROR_MESSAGE);
                returnValue = false;
            }
        }
        catch (Throwable e) {
            // An empty ids array fails at ids[0] and lands here. The failure is traced but not
            // shown in a dialog.
            if (pkg.trace)
                pkg.getTracer().write(this, "startSessionExternal", e.toString());
            returnValue = false;
        }
        if (pkg.trace)
            pkg.getTracer().write(this, "startSessionExternal", "exited");
        // Reached on every path that gets past the entry trace, so a waiting party gets the result
        // and is woken even after an error.
        if (this.semaphoreClass != null) {
            if (pkg.trace)
                pkg.getTracer().
                    write(this, "startSessionExternal",
                          "setting return value: " + returnValue);
            this.semaphoreClass.setStartSessionExternalReturnValue(returnValue);
            this.semaphoreClass.doNotify();
        }
    }

    public void registerSemaphoreClass(SemaphoreClass sc) {
        this.semaphoreClass = sc;
    }

    //
    // starts a new session requested through the "NewSession" property
    //
   public void propertyChange(PropertyChangeEvent e) {
       String propertyName = e.getPropertyName();
       // A value that is not a String array fails the cast. The null call that follows then fails
       // at ids[0] when tracing is off, so any registered semaphore still receives false.
       if (propertyName.equals("NewSession")) {
           try {
               String[] arg = (String[])e.getNewValue();
               startSessionExternal(arg);
           } catch (Exception ee) {
               startSessionExternal(null);
           }
       }
    }

    /**
     * idMode 1 matches by a session parameter; any other value matches by session name. Exceptions
     * are traced and reported as not found.
     */
    public boolean setSessionIdname(int idMode, String idReference,
                                    String idname) {
        boolean found = false;
        try {
            List sessions = Session.getSessions();
            Iterator it = sessions.iterator();
            if (idMode == 1) { // path
                found = setSessionIdnameByPath(idReference, idname, it);
            }
            else { // name
                found = setSessionIdnameByName(idReference, idname, it);
            }
        }
        catch (Exception e) {
            if (pkg.trace)
                pkg.getTracer().write(this, "setSessionIdname", e.toString());
        }
        return found;
    }

    /**
     * Consumes the iterator only up to the first name match, and only that session gets the
     * idname.
     */
    public boolean setSessionIdnameByName(String name, String idname,
                                          Iterator it) throws Exception {
        Session tmp = null;
        Session session = null;
        List parameters = null;
        boolean flag = false;
        while (it.hasNext()) {
            session = (Session)it.next();
            if (session.getSessionName().equals(name)) {
                flag = true;
                session.setSessionIdname(idname);
                break;
            }
        }
        return flag;
    }

    /**
     *
     * @param path String
     * @param idname String
     * @param it Iterator
     * @throws Exception
     */
    public boolean setSessionIdnameByPath(String path, String idname,
                                          Iterator it) throws Exception {
        Session tmp = null;
        List parameters;
        boolean flag = false;
        // Unlike the name variant, the scan continues after a hit, so every session with a
        // parameter equal to path gets the idname. The break leaves only the inner parameter loop.
        while (it.hasNext()) {
            tmp = (Session)it.next();

            parameters = tmp.getParameters();
            for (int i = 0; i < parameters.size(); i++) {
                if (parameters.get(i).equals(path)) {
                    flag = true;
                    tmp.setSessionIdname(idname);
                    break;
                }
            }
        }
        return flag;
    }

    /**
     * Maps the selected name back to a Session. Returns null when nothing is selected or no
     * session has that name, as with the placeholder entry.
     */
    public Session getSelectedSession() {
        String selValue = (String)this.sessionList.getSelectedValue();
        if (null != selValue) {
            Session session = null;
            List sessions = Session.getSessions();
            for (Iterator it = sessions.iterator(); it.hasNext(); ) {
                session = (Session)it.next();
                if (session.getSessionName().equals(selValue)) {
                    return session;
                }
            }
        }
        return null;
    }

    public void setSelectedIndex(int idx) {
        this.sessionList.setSelectedIndex(idx);
    }

    /**
     * Draws each name as a label. Unselected rows are transparent so the list background shows
     * through, and the focused cell gets the look-and-feel focus border instead of the menu-bar
     * border.
     */
    class SessionListCellRenderer
        extends JLabel
        implements ListCellRenderer {
        public SessionListCellRenderer() {
            setOpaque(true);
            setBorder(PBorderUtils.createMenuBarBorder());
        }

        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus) {
            setComponentOrientation(list.getComponentOrientation());
            if (isSelected) {
                setOpaque(true);
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            }
            else {
                setOpaque(false);
                setForeground(list.getForeground());
            }

            setText(value == null ? "" : value.toString());
            setEnabled(list.isEnabled());
            setFont(list.getFont());
            setBorder( (cellHasFocus) ?
                      UIManager.getBorder("List.focusCellHighlightBorder") :
                      PBorderUtils.createMenuBarBorder()
                      );
            return this;
        }

        // Only text changes are propagated, as an optimization.
        protected void firePropertyChange(String propertyName, Object oldValue,
                                          Object newValue) {
            // Property changes from the other setters in getListCellRendererComponent, such as
            // font or border, are dropped here; only text changes reach listeners.
            if ("text".equals(propertyName)) {
                super.firePropertyChange(propertyName, oldValue, newValue);
            }
        };
    }
}
