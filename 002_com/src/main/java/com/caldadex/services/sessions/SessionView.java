/*
 * Shows the visible sessions in a single-selection list and lets the user start one by
 * double-click or Enter. setView rebuilds the list model from Session's registry, and
 * SessionListCellRenderer draws every cell. While sessions start, a Swing timer calls
 * actionPerformed every 50 ms, which counts down each starting session's startIndicatorTimeout and
 * repaints its cell so the renderer advances a progress bar. showWarning and showError set a
 * shared flag that the next tick uses to end the indicator of one starting session.
 */
package com.caldadex.services.sessions;

import com.caldadex.services.Application.StartUp;
import com.caldadex.services.tools.Strings;
import com.caldadex.services.tools.pkg;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public final class SessionView extends JPanel implements ActionListener {

    /**
     * Only visible sessions are added, in registry order, and clearing the model also drops the
     * sizing placeholder string; actionPerformed relies on this order to map sessions to row
     * indexes.
     */
    public void setView() {
	DefaultListModel model = (DefaultListModel) sessionList.getModel();
	model.clear();
	for (Iterator iter = Session.getSessions().iterator(); iter.hasNext(); ) {
	    Session session = (Session) iter.next();
	    if (session.isVisible()) {
		model.addElement(session);
	    }
	}
	sessionList.setModel(model);
    }

    /**
     * Setting cancelSessionTimer makes the next timer tick end a progress indicator; the modal
     * dialog blocks the calling thread until dismissed.
     */
    public static void showWarning(String msg) {
	// Cancel the session start indicator
	cancelSessionTimer = true;

	// Write to stderr (redundant display)
	System.err.println(msg);

	// Show the warning as a modal dialog
	JOptionPane.showMessageDialog(
	    null, msg, Strings.get("message.warning.title"),
	    JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Behaves like showWarning but uses the error title and message type.
     */
    public static void showError(String msg) {
	// Cancel the session start indicator
	cancelSessionTimer = true;

	// Write to stderr (redundant display)
	System.err.println(msg);

	// Show the error as a modal dialog
	JOptionPane.showMessageDialog(
	    null, msg, Strings.get("message.error.title"),
	    JOptionPane.ERROR_MESSAGE);
    }

    public SessionView() {
	try {
	    jbInit();
	} catch(Exception e) {
	    e.printStackTrace();
	}
	// Insert an empty item to deceive the list size (needed for
	// the proper sizing of the list box)
	((DefaultListModel) sessionList.getModel()).addElement("     ");
    }

    @Override
    protected void finalize() throws Throwable {
	// Remove all child components
	removeAll();
    }

    GridBagLayout layoutManager = new GridBagLayout();
    JScrollPane jScrollPane1 = new JScrollPane();
    JList sessionList = new JList(new DefaultListModel());

    private void jbInit() throws Exception {
	this.setBorder(
	    new TitledBorder(
		BorderFactory.createLineBorder(new Color(153, 153, 153), 2),
		Strings.get("console.window.applications.title")));
	this.setLayout(layoutManager);
	// Double-clicks are detected on release; the instanceof check ignores the placeholder string,
	// and starting goes through Session.start so cache lookup and login prompting apply.
	sessionList.addMouseListener(new MouseAdapter() {

		public void mouseReleased(MouseEvent e) {
		    if (e.getClickCount() >= 2) {
			Session session = sessionList.getSelectedValue() instanceof Session ? (Session) sessionList.getSelectedValue() : null;
			if (session != null) {
			    Session.start(session, null);
			}
		    }
		}
	});
	sessionList.setBorder(new EmptyBorder(2, 8, 2, 8));
	sessionList.setFont(new Font("Dialog", 0, 14));
	sessionList.setMinimumSize(new Dimension(10, 10));
	sessionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	sessionList.setVisibleRowCount(5);
	sessionList.addKeyListener(new KeyAdapter() {
		public void keyPressed(KeyEvent e) {
		    // Enter is recognised by its newline key character and starts the selected session the
		    // same way a double-click does.
		    if (e.getKeyChar() == '\n') {
			Session session = sessionList.getSelectedValue() instanceof Session ? (Session) sessionList.getSelectedValue() : null;
			if (session != null) {
			    Session.start(session, null);
			}
		    }
		}
	});
	jScrollPane1.setToolTipText("");
	this.add(
	    jScrollPane1,
	    new GridBagConstraints(
		0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
		GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
	jScrollPane1.getViewport().add(sessionList, null);
	sessionList.setCellRenderer(new SessionListCellRenderer());
    }

    // Start session indicator monitoring
    private Timer sessionTimer = null;
    /**
     * sessionStartTimeout counts timer ticks, not milliseconds: 600 ticks of 50 ms give the 30
     * seconds.
     */
    private final int sessionTimerDelay = 50; // 50 msec
    private final int sessionStartTimeout = 600; // 30 sec
    /**
     * Static so that showWarning and showError can set it without a view instance; actionPerformed
     * clears it once used.
     */
    public static boolean cancelSessionTimer = false;

    // Start monitoring of session startup progress
    private void startSessionTimer() {
	// Clearing the flag first keeps a cancel raised for an earlier start from ending the new
	// indicator; one timer is created and shared by all sessions, and restart resets its delay if
	// it is already running.
	cancelSessionTimer = false;
	if (sessionTimer == null) {
	    sessionTimer = new Timer(sessionTimerDelay, this);
	}
	if (sessionTimer.isRunning()) {
	    // Restart the running timer
	    sessionTimer.restart();
	}
	else {
	    // Start a new timer event
	    sessionTimer.start();
	}
    }

    public static void startSessionTimer(Session session) {
	// Start the session indicator (if running via a GUI)
	SessionView sessionView = StartUp.sessionView;
	// When StartUp.sessionView is null the session gets no countdown, so its cell never shows a
	// progress bar.
	if (sessionView != null) {
	    session.startIndicatorTimeout = sessionView.sessionStartTimeout;
	    session.currProgress = 0;
	    sessionView.startSessionTimer();
	}
    }

    public boolean setSessionIdname(int idMode, String idReference,
                                    String idname) {
        boolean found = false;
        try {
            List sessions = Session.getSessions();
            Iterator it = sessions.iterator();
            // idMode 1 matches a working parameter equal to idReference, and any other value
            // matches the session name; exceptions are only traced and then false is returned.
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

    public boolean setSessionIdnameByName(String name, String idname,
                                          Iterator it) throws Exception {
        Session tmp = null;
        Session session = null;
        List parameters = null;
        boolean flag = false;
        while (it.hasNext()) {
            session = (Session)it.next();
            // The name comparison is case-sensitive, and only the first matching session receives
            // the idname.
            if (session.getName().equals(name)) {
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
        while (it.hasNext()) {
            tmp = (Session)it.next();

            // Uses the working parameter list that start fills, and sets idname on every session
            // containing the path, not just the first; the inner break only ends the scan of one
            // session.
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

    public void actionPerformed(ActionEvent event) {
	// Process session startup progress

	Session visibleStartupSession = null;
	int visibleStartupSessionTimeout = 0;
	int visibleStartupSessionCellIndex = 0;

	// cellIndex counts only visible sessions, matching the row order setView builds, so it
	// addresses each session's cell; repainting that cell makes the renderer draw the next
	// progress step, or the normal label once the countdown reaches 0.
	int cellIndex = 0;
	for (Iterator iter = Session.getSessions().iterator(); iter.hasNext(); ) {
	    Session session = (Session) iter.next();
	    if (!session.isVisible()) {
		continue;
	    }

	    // Update activity monitors
	    if (session.startIndicatorTimeout > 0) {

		// Decrease activation timeout
		session.startIndicatorTimeout--;

		// Remember the most recently started session
		if (session.startIndicatorTimeout > 0 &&
		    (visibleStartupSessionTimeout == 0 ||
		     visibleStartupSessionTimeout > session.startIndicatorTimeout)) {
		    // Keeps the session with the fewest ticks still left, which is the one started
		    // earliest: with A at 480 and B at 590 after this tick, A is chosen; a session whose
		    // count just reached 0 is skipped.
		    visibleStartupSession = session;
		    visibleStartupSessionTimeout = session.startIndicatorTimeout;
		    visibleStartupSessionCellIndex = cellIndex;
		}

		// Refresh the session cell
		sessionList.repaint(sessionList.getCellBounds(cellIndex, cellIndex));
	    }
	    cellIndex++;
	}

	// Check whether the timer shall be canceled
	if (cancelSessionTimer) {
	    // Cancel the progress indicator of the most recently started session
	    cancelSessionTimer = false;
	    // A raised flag zeroes only the chosen session's countdown and is then reset; other
	    // starting sessions keep their progress bars, and the timer itself keeps firing.
	    if (visibleStartupSession != null) {
		visibleStartupSession.startIndicatorTimeout = 0;
		sessionList.repaint(sessionList.getCellBounds(
					visibleStartupSessionCellIndex, visibleStartupSessionCellIndex));
	    }
	}
    }
}
