/*
 * Sends mails through the system object's mail attributes to a GreenMail SMTP server started fresh
 * for each test, and checks what arrives. The tests cover subject and body parts, a refusal when
 * no recipients are set, and a stored copy of the mail.
 */
package com.caldadex.services.jdlg.nonvisuals;

import static com.caldadex.services.jdlg.nonvisuals.GetSet_PSystemApplicationTest.get;
import static com.caldadex.services.jdlg.nonvisuals.GetSet_PSystemApplicationTest.set;
import static org.junit.jupiter.api.Assertions.*;

import com.caldadex.services.Application.StartUp;
import com.caldadex.services.jdlg.controls.ESystem;
import com.caldadex.services.jdlg.controls.PSystemApplication;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The mail attributes against an SMTP server on this machine. Plain SMTP goes to the standard
 * port 25 (the adapter takes any port number as SSL), so the server listens there.
 */
class GetSet_PSystemApplicationMailTest {

    GreenMail smtp;
    PSystemApplication sys;

    @BeforeEach
    void start() {
        smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        // one mail client for each system object, and errors are printed, not shown in a window
        StartUp.runsAsServer = true;
        // getNewObject runs after runsAsServer is set, and stop clears the flag before shutting
        // the server down.
        sys = ESystem.getNewObject();
    }

    @AfterEach
    void stop() {
        StartUp.runsAsServer = false;
        smtp.stop();
    }

    @Test
    void aMailIsSentWithItsRecipientsSubjectAndBody() throws Exception {
        assertEquals(0, set(sys, "mailrecip", "anna@localhost#bert@localhost"));
        assertEquals(0, set(sys, "mailbodytext", "second part"));
        // The mailsend value is host#sender#subject#text# with an empty last field, and the text
        // set by mailbodytext arrives in the body as well.
        assertEquals(0, set(sys, "mailsend", "127.0.0.1#sender@localhost#Greetings#first part#"));
        // GreenMail keeps one received message per recipient, so two recipients mean waiting for 2
        // messages, for up to 5000 ms.
        assertTrue(smtp.waitForIncomingEmail(5000, 2));
        MimeMessage m = smtp.getReceivedMessages()[0];
        assertEquals("Greetings", m.getSubject());
        String body = GreenMailUtil.getBody(m);
        assertTrue(body.contains("first part") && body.contains("second part"), body);
    }

    @Test
    void aMailWithoutRecipientsGivesElevenAndTheReason() throws Exception {
        // mailclear first removes any recipients, so the send has no one to go to.
        assertEquals(0, set(sys, "mailclear", 1));
        assertEquals(11, set(sys, "mailsend", "127.0.0.1#sender@localhost#Nobody#text#"));
        assertFalse(get(sys, "maillasterror", new int[1]).getValueString().isEmpty());
    }

    /** The copy goes to the copy address only, and the stored mail keeps the real recipients. */
    @Test
    void theCopyReachesTheCopyAddressOnlyAndTheStoredMailKeepsItsRecipients(@TempDir Path dir) throws Exception {
        assertEquals(0, set(sys, "mailrecip", "anna@localhost"));
        assertEquals(0, set(sys, "mailcc", "carl@localhost"));
        // mailstore gives the copy address, the directory ending in a separator and the base name
        // stored; the file is then found as stored.eml.
        assertEquals(0, set(sys, "mailstore", "copy@localhost#" + dir + File.separator + "#stored#0"));
        assertEquals(0, set(sys, "mailsend", "127.0.0.1#sender@localhost#Copy#text#"));
        assertTrue(smtp.waitForIncomingEmail(5000, 3));
        // Three messages arrive: one for anna, one for carl and one for the copy address.
        assertEquals(3, smtp.getReceivedMessages().length);
        // The stored file is read as ISO-8859-1, so every byte maps to a character and the header
        // text can be searched.
        String eml = new String(Files.readAllBytes(dir.resolve("stored.eml")), StandardCharsets.ISO_8859_1);
        assertTrue(eml.contains("To: anna@localhost") && eml.contains("Cc: carl@localhost"), eml);
        assertFalse(eml.contains("copy@localhost"), eml);
    }
}
