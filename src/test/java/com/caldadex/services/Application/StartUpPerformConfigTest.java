/*
 * Runs the whole of StartUp.init with a configuration whose perform.config.url points to a file
 * choosing the Kunststoff look and feel, then checks the installed look and feel, the Metal theme
 * and the system popup menu. SysConfig and the UIManager look and feel are global, so both are
 * saved before and restored after.
 */
package com.caldadex.services.Application;

import static org.junit.jupiter.api.Assertions.*;

import com.incors.plaf.kunststoff.KunststoffLookAndFeel;
import com.incors.plaf.kunststoff.KunststoffPerformTheme;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import perform.PerformUtilities;

/** The perform configuration that perform.config.url names is read and applied at start-up. */
class StartUpPerformConfigTest {

    private Properties savedConfig;
    private LookAndFeel savedLookAndFeel;

    @BeforeEach
    void save() {
        savedConfig = (Properties) StartUp.SysConfig.clone();
        // Saved so later tests in the same JVM render with the look and feel they started with.
        savedLookAndFeel = UIManager.getLookAndFeel();
    }

    @AfterEach
    void restore() throws Exception {
        StartUp.SysConfig = savedConfig;
        System.clearProperty("caldadex.config.file");
        UIManager.setLookAndFeel(savedLookAndFeel);
    }

    @Test
    void thePerformLookAndFeelIsInstalledAtStartUp(@TempDir Path dir) throws Exception {
        Path perform = dir.resolve("perform.cfg");
        Files.writeString(perform, "perform.lookandfeel=Kunststoff\n");
        Path cfg = dir.resolve("jdlg.cfg");
        Files.writeString(cfg, "caldadex.config.dlg.port=-1\n"
            + "perform.config.url=" + perform.toUri() + "\n");
        System.setProperty("caldadex.config.file", cfg.toString());

        // init reaches the running instance through the static application field, so it is set
        // before the call.
        StartUp.application = new StartUp();   // as StartUp.main does
        StartUp.application.init();

        assertTrue(UIManager.getLookAndFeel() instanceof KunststoffLookAndFeel, UIManager.getLookAndFeel().getName());
        // The Kunststoff look and feel builds on Metal, so its theme is found through
        // MetalLookAndFeel.
        assertTrue(MetalLookAndFeel.getCurrentTheme() instanceof KunststoffPerformTheme);
        assertNotNull(PerformUtilities.SystemPopupMenu);
    }
}
