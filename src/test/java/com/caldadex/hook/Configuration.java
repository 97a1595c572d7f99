package com.caldadex.hook;

import com.caldadex.api.ConfigurationHook;
import com.caldadex.services.Application.StartUp;

import java.util.ArrayList;
import java.util.List;

/**
 * Test fixture: the configuration hook that StartUp loads by this name. It acts only while the
 * system property "test.hooks" is set (by com.caldadex.api.HooksTest), so other tests see no hook.
 */
public class Configuration implements ConfigurationHook {

    /** The keepalive value the hook saw at init and at done */
    public static final List<String> seen = new ArrayList<>();

    /**
     * Records keepalive as it stands before the configuration file is read.
     */
    public void init() {
        if (System.getProperty("test.hooks") != null) {
            seen.add("init " + StartUp.SysConfig.getProperty("caldadex.config.keepalive"));
        }
    }

    public void done() {
        if (System.getProperty("test.hooks") != null) {
            seen.add("done " + StartUp.SysConfig.getProperty("caldadex.config.keepalive"));
            // Set after the file is read; HooksTest expects this value to win over the file's.
            StartUp.SysConfig.setProperty("caldadex.config.typeahead", "off");
        }
    }
}
