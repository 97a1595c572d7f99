/*
 * Keeps a process-wide list, newest first, that pairs each dialog session with its current window,
 * and calls every registered ActiveDialogListener when an entry is added, moved or removed.
 * insertActiveDialog makes all changes: it either swaps an existing session's window or pushes a
 * new pair to the front. The other methods read the list to build display strings, bring windows
 * to the front by title, find a title by session thread, or pass a notice to the other sessions'
 * windows. Every method that touches the list locks on it, except setToFront.
 */
package com.caldadex.services.Application;

import com.caldadex.services.jdlg.controls.EWindow;
import com.caldadex.services.protocols.dlg.Dlg;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public class ActiveDialogList {

  static List entries = null;
  static Set listeners = null;

  static {
    entries = new ArrayList ();
    listeners = new HashSet ();
  }


  /**
   * A null session is ignored. A known session gets its window replaced and moved to the front, or
   * its entry removed when dialog is null. An unknown session with a null dialog adds nothing.
   */
  public static void insertActiveDialog (Dlg session, EWindow dialog) {

    if (session == null)
      return;

    if (tryToReplaceWindowInList (session, dialog))
      return;

    synchronized (entries) {
      if (dialog != null) {
        entries.add (0, new Entry (session, dialog));
        notifyListeners ();
      }
    }
  }

  /**
   * Returns true whenever the session was already listed, whatever the outcome, so the caller does
   * not insert it again.
   */
  private static boolean tryToReplaceWindowInList (Dlg session, EWindow dialog) {

    synchronized (entries) {
      Entry entry = null;
      for (int i = 0; i < entries.size(); i++) {
        entry = (Entry) entries.get (i);
        if (entry.session == session) {
          if (entry.window == dialog) {
            return true; // already listed with this window
          }
          entries.remove (i);
          if (dialog != null) {
            entry.window = dialog;
            entries.add (0, entry);  // move to the top with the new window
          }
          // Listeners run while the list lock is still held.
          notifyListeners ();
          return true;
        }
      }
      return false;
    }
  }

  /**
   * With one entry, the row is just the padded title. With several, the first ':'-separated token
   * of the session name is appended: title "Main" and name "host:4711" give " Main - host ".
   * Returns null when the list is empty.
   */
  public static String[] getPresentationOfEntries() {
    synchronized (entries) {
      if (entries.size () == 1) {
        String[] entryNames = new String [1];
        Entry entry = (Entry) entries.get (0);
        entryNames[0] = " " + entry.window.getTitle() + " ";
        return entryNames;
      } else if (entries.size () > 0) {
        String[] entryNames = new String [entries.size ()];
        Entry entry = null;
        StringTokenizer stringTokenizer = null;
        for (int i = 0; i < entries.size (); i++) {
          entry = (Entry) entries.get (i);
          stringTokenizer = new StringTokenizer (entry.session.getName(), ":");
          entryNames[i] = " " + entry.window.getTitle() + " - " + stringTokenizer.nextToken() + " ";
        }
        return entryNames;
      }
      return null;
    }
  }


  /**
   * When delete is true, title is compared in the multi-entry display format; otherwise it is
   * compared with the bare window title. Every matching entry is brought to the front.
   */
  public static void setToFront (String title, boolean delete) {
    for (int i = 0; i < entries.size (); i++) {
      Entry entry = (Entry) entries.get (i);

      String compareString;
      if (delete) {
        StringTokenizer stringTokenizer = new StringTokenizer (entry.session.getName(), ":");
        compareString = " " + entry.window.getTitle() + " - " + stringTokenizer.nextToken() + " ";
      } else {
        compareString = entry.window.getTitle();
      }

      if (title.equals (compareString)) {
        entry.window.windowToFront (true);
      }
    }
  }

  public static String getTitleByThread (Thread thread) {

    synchronized (entries) {
      Entry entry;
      for (int i = 0; i < entries.size (); i++) {
        entry = (Entry) entries.get (i);
        // Matches the session by identity with the given thread.
        if (entry.session == thread)
          return entry.window.getTitle ();
      }
      // Returns an empty string when the thread has no entry; ThreadDialog checks for length 0.
      return "";
    }
  }

  public static void notifyDialogs (Thread thread,
                                    String m,
                                    String sound,
                                    boolean flashWindow) {

    synchronized (entries) {
      Entry entry = null;
      for (int i = 0; i < entries.size (); i++) {
        entry = (Entry) entries.get (i);
        // The window of the sending thread is skipped, so only the other sessions are notified.
        if (entry.session != thread)
          entry.window.onNotify (m, sound, flashWindow);
      }
    }
  }

  public static void addListener (ActiveDialogListener listener) {
    // The set ignores a listener that is registered twice.
    listeners.add (listener);
  }

  public static void removeListener (ActiveDialogListener listener) {
    listeners.remove (listener);
  }

  public static void notifyListeners () {
    for (ActiveDialogListener listener : (Set<ActiveDialogListener>) listeners) listener.update();
  }

  static class Entry {

    public Entry (Dlg session, EWindow dialog) {
      this.session = session;
      window = dialog;
    }

    Dlg session = null;
    EWindow window = null;
  }
}
