package com.caldadex.api;

import static org.junit.jupiter.api.Assertions.*;

import com.caldadex.hook.Configuration;
import com.caldadex.services.Application.StartUp;
import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.controls.EPushButton;
import com.caldadex.services.protocols.dlg.Dlg;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The hooks StartUp and AbstractControl find by name (com.caldadex.hook.Configuration and
 * .CreateControl, fixtures under src/test) are called where the program reads its configuration
 * and creates controls.
 */
class HooksTest {

    private Properties savedConfig;

    @BeforeEach
    void hooksOn() {
        // SysConfig is replaced by this copy after each test, which undoes what the file and the
        // hook changed.
        savedConfig = (Properties) StartUp.SysConfig.clone();
        // The hook fixtures act only while this property is set.
        System.setProperty("test.hooks", "1");
    }

    @AfterEach
    void hooksOff() {
        System.clearProperty("test.hooks");
        System.clearProperty("caldadex.config.file");
        StartUp.SysConfig = savedConfig;
    }

    /** init runs before the file is read, done after it and may still change the configuration */
    @Test
    void theConfigurationHookSeesAndChangesTheConfiguration(@TempDir Path dir) throws Exception {
        Path cfg = dir.resolve("jdlg.cfg");
        Files.writeString(cfg, "caldadex.config.dlg.port=-1\n"
            + "caldadex.config.keepalive=3\n"
            + "caldadex.config.typeahead=on\n");
        System.setProperty("caldadex.config.file", cfg.toString());
        // initConfiguration is private, so it is called through reflection on a fresh StartUp.
        Method initConfiguration = StartUp.class.getDeclaredMethod("initConfiguration");
        initConfiguration.setAccessible(true);
        initConfiguration.invoke(new StartUp());

        // init sees 0 because it runs before the file's keepalive=3 is read; done sees 3.
        assertEquals(List.of("init 0", "done 3"), Configuration.seen);
        // The file turns typeahead on, so false here shows that done runs after the file and its
        // change is kept.
        assertFalse(StartUp.getTypeAheadEnabled());
    }

    /** A session's NEW request gets a control of a class that only the hook builds */
    @Test
    void theCreateControlHookBuildsAClassForADialog() throws Exception {
        if (StartUp.MasterFrame == null) {
            StartUp.MasterFrame = new JFrame();
            StartUp.MasterFrame.pack();
        }
        ControlsManager cm = new ControlsManager(null, "test", null);
        assertEquals(0, create(cm, "dlg", "Dialog"));
        // HookButton is a class that only the hook builds.
        assertEquals(0, create(cm, "dlg.hb", "HookButton"));
        assertInstanceOf(EPushButton.class, cm.getControlFromCache("dlg.hb"));
    }

    private static int create(ControlsManager cm, String path, String cls) {
        Dlg.Rq.NEW rq = new Dlg.Rq.NEW();
        rq.path = path;
        rq.classnm = cls;
        Dlg.Rs.STATUS rs = new Dlg.Rs.STATUS();
        cm.handleNew(rq, rs);
        return rs.status;
    }
}
