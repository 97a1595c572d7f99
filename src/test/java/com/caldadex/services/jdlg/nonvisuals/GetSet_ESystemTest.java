/*
 * Registers one session named App and sets appidname on the system object with a value of the form
 * name#idname. It checks that the session of that name takes the idname, and that a name with no
 * session answers 11.
 */
package com.caldadex.services.jdlg.nonvisuals;

import static org.junit.jupiter.api.Assertions.*;

import com.caldadex.services.Application.StartUp;
import com.caldadex.services.jdlg.controls.ESystem;
import com.caldadex.services.protocols.dlg.Dlg;
import com.caldadex.services.sessions.Session;
import com.caldadex.services.sessions.SessionView;

import org.junit.jupiter.api.Test;

/** A SET of appidname on the system object passes PSystemApplication and names the session through GetSet_ESystem. */
class GetSet_ESystemTest {

    @Test
    void appidnameNamesTheSessionOfThatNameAndAnUnknownNameGivesEleven() throws Exception {
        Session session = new Session("k");
        session.setAttr("name", "App", false);
        Session.add(session);
        // A SessionView is installed for this test; whatever the asserts do, the finally block
        // clears it again and calls Session.init.
        StartUp.sessionView = new SessionView();
        try {
            Dlg.Rq.SET set = new Dlg.Rq.SET();
            set.path = "system";
            set.attr = "appidname";
            set.v_type = Dlg.V_STRING;
            set.v_sv = "App#main";
            assertEquals(0, ESystem.getObject().setAttributeValue(set, new Dlg.Rs.STATUS()));
            assertEquals("main", session.getSessionIdname());

            set.v_sv = "Other#x";
            assertEquals(11, ESystem.getObject().setAttributeValue(set, new Dlg.Rs.STATUS()));
        }
        finally {
            StartUp.sessionView = null;
            Session.init();
        }
    }
}
