package com.caldadex.services.jdlg.nonvisuals;

import static com.caldadex.services.jdlg.nonvisuals.GetSet_PSystemApplicationTest.get;
import static com.caldadex.services.jdlg.nonvisuals.GetSet_PSystemApplicationTest.set;
import static org.junit.jupiter.api.Assertions.*;

import com.caldadex.services.Application.StartUp;
import com.caldadex.services.jdlg.controls.ESystem;
import com.caldadex.services.jdlg.controls.PSystemApplication;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.cipher.BuiltinCiphers;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The FTP attributes against an FTP and an SFTP server on this machine. */
class GetSet_PSystemApplicationFtpTest {

    @TempDir
    Path dir;

    Path remote, local, back;
    PSystemApplication sys;

    @BeforeEach
    void dirs() throws Exception {
        remote = Files.createDirectory(dir.resolve("remote"));
        local = Files.createDirectory(dir.resolve("local"));
        back = Files.createDirectory(dir.resolve("back"));
        Files.writeString(local.resolve("up.txt"), "file content");
        // one adapter for each system object, as when the client runs as a server
        StartUp.runsAsServer = true;
        // The flag must be on when getNewObject runs; reset turns it off again after the
        // disconnect.
        sys = ESystem.getNewObject();
    }

    @AfterEach
    void reset() throws Exception {
        set(sys, "ftpdisconnect", 0);
        StartUp.runsAsServer = false;
    }

    /** Upload, list, check, download: the round trip of one file. */
    private void roundTrip(String protocol, int port) throws Exception {
        int[] rc = new int[1];
        // The connect value is protocol#host#port#user#password, and the lambda builds the failure
        // text only if the assertion fails.
        assertEquals(0, set(sys, "ftpconnect", protocol + "#127.0.0.1#" + port + "#user#secret"), () -> lastError());
        assertEquals(1, get(sys, "ftpconnected", rc).getValueInt());
        // Upload takes the local directory, the remote directory and the file name separated by #;
        // download takes them the other way round, remote first.
        assertEquals(0, set(sys, "ftpupload", local + "/#/#up.txt"), () -> lastError());
        assertEquals(0, set(sys, "ftpfilelist", "/#*.txt"), () -> lastError());
        // After the listing, the count of matching names reads 1 and the first entry, index 0,
        // holds up.txt.
        assertEquals(1, get(sys, "ftpfilelist", rc).getValueInt());
        assertTrue(get(sys, "ftpfilelist[0]", rc).getValueString().contains("up.txt"));
        assertEquals(1, get(sys, "ftpfileexists[/up.txt]", rc).getValueInt());
        assertEquals(0, set(sys, "ftpdownload", "/#" + back + "/#up.txt"), () -> lastError());
        assertEquals("file content", Files.readString(back.resolve("up.txt")));
        // The same text must be in the server's directory and in the back directory, so both
        // directions of the transfer are checked.
        assertEquals("file content", Files.readString(remote.resolve("up.txt")));
    }

    /**
     * Any exception is caught, so a failing read of ftplasterror still yields text for the message
     * instead of hiding the assertion that failed.
     */
    private String lastError() {
        try {
            return get(sys, "ftplasterror", new int[1]).getValueString();
        } catch (Exception ex) {
            return ex.toString();
        }
    }

    private static int freePort() throws Exception {
        // Binding to port 0 lets the system pick a free port; the socket is closed on return, so
        // the caller can bind it again or, as in the last test, find nothing listening there.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    void aFileGoesUpAndComesBackOverFtp() throws Exception {
        int port = freePort();
        FtpServerFactory sf = new FtpServerFactory();
        ListenerFactory lf = new ListenerFactory();
        lf.setServerAddress("127.0.0.1");
        lf.setPort(port);
        sf.addListener("default", lf.createListener());
        // The user manager comes from PropertiesUserManagerFactory, and the user gets remote as
        // home with a WritePermission so the upload can write there.
        sf.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        BaseUser user = new BaseUser();
        user.setName("user");
        user.setPassword("secret");
        user.setHomeDirectory(remote.toString());
        user.setAuthorities(List.of(new WritePermission()));
        sf.getUserManager().save(user);
        FtpServer server = sf.createServer();
        server.start();
        try {
            roundTrip("ftp", port);
        } finally {
            set(sys, "ftpdisconnect", 0);
            server.stop();
        }
    }

    @Test
    void aFileGoesUpAndComesBackOverSftp() throws Exception {
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        // Port 0 lets the server pick its own port, which getPort reads after start.
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(dir.resolve("hostkey.ser")));
        sshd.setPasswordAuthenticator((u, p, s) -> "user".equals(u) && "secret".equals(p));
        sshd.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        // The virtual file system makes remote the root the client sees as /.
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(remote));
        // the client offers only CBC ciphers
        sshd.setCipherFactoriesNames(BuiltinCiphers.aes128cbc.getName(), BuiltinCiphers.aes128ctr.getName());
        sshd.start();
        try {
            roundTrip("sftp", sshd.getPort());
        } finally {
            set(sys, "ftpdisconnect", 0);
            sshd.stop(true);
        }
    }

    @Test
    void aHostThatDoesNotAnswerGivesEleven() throws Exception {
        // freePort returns a port that was just released, so the connect finds no listener there.
        assertEquals(11, set(sys, "ftpconnect", "ftp#127.0.0.1#" + freePort() + "#user#secret"));
        assertFalse(lastError().isEmpty());
        assertEquals(0, get(sys, "ftpconnected", new int[1]).getValueInt());
    }
}
