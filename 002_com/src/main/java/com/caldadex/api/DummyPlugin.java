/*
 * Placeholder Plugin that shows a button labelled with the given name and otherwise does nothing:
 * every lifecycle and focus callback is empty, queries answer false or null, and only allowRMBR
 * returns true.
 */
package com.caldadex.api;

import java.awt.Component;
import java.awt.Font;
import java.util.List;

public class DummyPlugin implements Plugin {  
    private String pluginName;
    public DummyPlugin(String pluginName) {
        this.pluginName = pluginName;
    }
    /**
     * Each call builds a new button, and that button ignores all input events.
     */
    public Component onCreate(Jdlg dlgObj) {
        return new DummyPluginButton(pluginName);
    }
    
    public void onClone(Plugin base) {        
    }
    public void onDispose() {
    }
    public void onEloq2Swing() {
    }
    public void onSwing2Eloq() {
    }
    public void onFontModified(Font font) {
    }
    public void onFocusReceived() {
    }
    public void onFocusLost() {
    }
    public boolean fireRuleOnLosingFocus() {
        return false;
    }
    public boolean isFocusable() {
        return false;
    }
    public void onTabFocus(boolean shift) {
    }
    public Component onGetFocusPeer() {
        return null;
    }
    public boolean onRuleOverride() {
        return false;
    }
    /**
     * Returns false, so the set is reported as not processed by the plugin.
     */
    public boolean onSet(String propertyName, List args, UnifiedData value) {
        return false;
    }
    public UnifiedData onGet(String propertyName, List args) {
        return null;
    }
    public boolean allowRMBR() {
        return true;
    }
}
