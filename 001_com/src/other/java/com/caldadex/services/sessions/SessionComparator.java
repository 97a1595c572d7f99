/*
 * Orders Session objects for createSessions, either by session number or, when any number was
 * missing, by session name.
 */
package com.caldadex.services.sessions;

import java.util.Comparator;

class SessionComparator
    implements Comparator {

  /*
   *  Interface: java.util.Comparator
   */
  private boolean bLexSort = false;
  public SessionComparator(boolean abLexSort) {
    bLexSort = abLexSort;
  }

  public int compare(Object o1, Object o2)
      throws ClassCastException {
    Session m1 = (Session) o1;
    Session m2 = (Session) o2;

    //compare by session number
    if (!bLexSort) {
      // Numbers are compared as Integers; equal numbers, such as several defaults of 1, rank as
      // ties.
      return m1.getSessionNr().compareTo(m2.getSessionNr());
    }

    //lexicografical sort
    return m1.getSessionName().compareTo(m2.getSessionName());

  }

  public boolean equals(Object obj) {
    return false;
  }
}
