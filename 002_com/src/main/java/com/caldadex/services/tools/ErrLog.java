/*
 * Mirrors error output into a hidden Swing text window and enables the menu items that open it
 * once the first output arrives. The constructor builds the single shared window, so an ErrLog
 * instance must be created first; until then write and show do nothing. Text and window work is
 * handed to the Swing event thread.
 */
package com.caldadex.services.tools;

import com.caldadex.services.Application.StartUp;

import java.awt.MenuItem;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class ErrLog {
  public ErrLog() {
    // LogWindow is an inner class, so it needs an instance to be created; later instances reuse
    // the same window.
    if (window == null) window = new LogWindow();
  }

  //---------------------------------------------------------------------------

  private static JMenuItem mainMenuItem = null;
  private static MenuItem popupMenuItem = null;

  public static void setMainMenuItem (JMenuItem item) {
    // Once output exists, the item is neither stored nor disabled, and stays in whatever state the
    // caller left it.
    if (!hasLog) {
      mainMenuItem = item;
      if (mainMenuItem != null) mainMenuItem.setEnabled(false);
    }
  }

  public static void setPopupMenuItem (MenuItem item) {
    if (!hasLog) {
      popupMenuItem = item;
      if (popupMenuItem != null) popupMenuItem.setEnabled(false);
    }
  }

  //---------------------------------------------------------------------------

  public static void show (final int x, final int y) {
    if (window != null) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          try {
            // Location, title and icon are set on the first show only, so x and y are ignored on
            // later calls; any error while showing is swallowed.
            if (!window.isInitialized) {
              window.isInitialized = true;
              window.setLocation(x, y);
              window.setTitle(Strings.get("showlogmessages.title"));
              window.setIconImage(window.getToolkit().getImage(StartUp.getLogoIconUrl()));
            }
            window.setVisible(true);
            window.toFront();
          } catch (Throwable t) {}
        }
      });
    }
  }

  public static void write (byte buffer[], int offset, int len) {
    if (window != null) {
      // Bytes are decoded with the platform default charset and copied now, before the caller can
      // reuse the buffer.
      final String text = new String(buffer, offset, len);
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          window.log(text);
        }
      });
      // This runs on the calling thread. Each menu item is enabled once and then forgotten, so
      // later writes skip it.
      hasLog = true;
      if (mainMenuItem != null) {
        mainMenuItem.setEnabled(true);
        mainMenuItem = null;
      }
      if (popupMenuItem != null) {
        popupMenuItem.setEnabled(true);
        popupMenuItem = null;
      }
    }
  }

  //---------------------------------------------------------------------------

  private static LogWindow window = null;
  private static boolean hasLog = false;

  class LogWindow extends JFrame {
    private JTextArea view;

    protected boolean isInitialized = false;

    public LogWindow() {
      // Closing only hides the window, so its text is kept for the next show.
      setDefaultCloseOperation(HIDE_ON_CLOSE);
      view = new JTextArea();
      view.setEditable(false);
      JScrollPane sp = new JScrollPane(view);
      sp.setBorder(null);
      sp.setOpaque(true);
      setContentPane(sp);
      pack();
      setSize(600, 400);
    }

    public void log (String s) {
      view.append(s);
    }
  }

}
