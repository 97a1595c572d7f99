package com.caldadex.services.sessions;

import java.util.Comparator;

class SessionComparator implements Comparator
{
    public int compare(Object left, Object right) throws ClassCastException {
        Session sl = null;
        Session sr = null;

        sl = (Session) left;
        sr = (Session) right;

        // Orders sessions by name only, so two sessions with equal names compare as 0; a null name
        // or non-Session argument throws.
        return (sl.getName().compareTo(sr.getName()));
    }

    public boolean equals(Object c) { return false; }
}
