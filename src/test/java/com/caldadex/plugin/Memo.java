package com.caldadex.plugin;

import com.caldadex.api.DummyPlugin;
import com.caldadex.api.Plugin;
import com.caldadex.api.UnifiedData;

import java.util.List;

/**
 * A plugin ("plugin.Memo") that keeps the text set on it and, as a clone, takes the text of the
 * plugin it was cloned from; used by com.caldadex.services.jdlg.ControlsManagerTest.
 */
public class Memo extends DummyPlugin {
    private String text = "";

    public Memo() {
        super("Memo");
    }

    public void onClone(Plugin base) {
        // The base is cast to Memo, so a base of another plugin class throws ClassCastException.
        text = ((Memo) base).text;
    }

    public boolean onSet(String propertyName, List args, UnifiedData value) {
        // Every property name and argument list sets the same text.
        text = value.getStringData();
        return true;
    }

    /**
     * Any property returns the current text.
     */
    public UnifiedData onGet(String propertyName, List args) {
        return new UnifiedData(text);
    }
}
