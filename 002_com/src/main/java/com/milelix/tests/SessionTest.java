/*
 * Loads session settings from a fixed properties file, creates sessions from them and shows a
 * SessionView in its own window. As an applet, the host calls init then start; main makes the same
 * two calls itself. When loading fails, view stays null and start only reports an error.
 */
package com.milelix.tests;

import com.caldadex.services.sessions.Session;
import com.caldadex.services.sessions.SessionView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.util.Properties;

import javax.swing.JApplet;
import javax.swing.JFrame;

public class SessionTest extends JApplet implements ActionListener {

    /**
     * Set only at the end of a successful init; start relies on it being null otherwise.
     */
    SessionView view = null;

    public void init() {
        String configFile = "/home/jdoe/projects/CaldadexGenericJavaClient/com/caldadex/resources/Sessions.cfg";
        Properties props = new Properties();
        System.out.println("init()");
        System.out.flush();
        try {
            FileInputStream is = new FileInputStream(configFile);
            System.out.println("init()");
            System.out.flush();
            props.load(is);
            props.list(System.out);
            System.out.println("init()");
            System.out.flush();
        }
        catch(Exception e) {
            System.err.println(e);
            System.err.flush();
            // Returning here skips createSessions and view creation when the file cannot be opened
            // or parsed.
            return;
        }
        Session.createSessions(props);
        System.out.println("init()");
        System.out.flush();
        this.view = new SessionView();
        this.view.setView();
    }

    public void start() {
        if(this.view == null) {
            System.err.println("No View available");
            System.err.flush();
            return;
        }
        JFrame frame = new JFrame();
        // The view goes into a new top-level frame, not the applet's own content pane.
        frame.getContentPane().add(this.view);
        frame.pack();
        frame.setVisible(true);
    }

    /**
     * Prints the command string of each event it receives.
     */
    public void actionPerformed(ActionEvent event) {
        System.out.println(event.getActionCommand());
    }

    final public static void main(String[] argv) {
        SessionTest test = new SessionTest();
        test.init();
        test.start();
    }

}
