package com.caldadex.services.sessions;

import java.util.Comparator;

class SessionComparator implements Comparator
{
    private boolean bLexSort = false;
    public SessionComparator(boolean abLexSort) {
        bLexSort = abLexSort;
    }

    public int compare(Object left, Object right) throws ClassCastException {
        Session sl = null;
        Session sr = null;

        sl = (Session) left;
        sr = (Session) right;

        //compare by session number
        if (!bLexSort) {
            return sl.getSessionNr().compareTo(sr.getSessionNr());
        }

        // With the flag set, orders sessions by name, so two sessions with equal names compare as 0;
        // a null name or non-Session argument throws.
        return (sl.getName().compareTo(sr.getName()));
    }

    public boolean equals(Object c) { return false; }
}
