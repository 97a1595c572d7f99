package com.caldadex.api;

import java.awt.Component;
import java.awt.Font;
import java.util.List;

/**
 * This interface must be implemented by any plugin to
 * be added to event handling service.
 */
public interface Plugin {
    /**
     * Creates the component of this plugin.
     *
     * @param newContext the dialog the plugin belongs to
     * @return Component
     */
    public Component onCreate(Jdlg newContext);
    
    /**
     * Invoked on a clone of a plugin with the plugin it was cloned from.
     */
    public void onClone(Plugin base);
    
    
    /**
     * DummyPlugin shows a minimal implementation: no-op callbacks, false from the boolean queries
     * except allowRMBR, and null from onGetFocusPeer and onGet.
     */
    public void onDispose();
    public void onEloq2Swing();
    public void onSwing2Eloq();
    
    public void onFontModified(Font newFont);
    public void onFocusReceived();
    public void onFocusLost();
    public boolean fireRuleOnLosingFocus();
    public boolean isFocusable();
    /**
     * Event fired whenever the Tab focus is transfered to <b>this</b>
     * control.
     *
     * @param isForwardTab The direction of tab focus transfer.
     */
    public void onTabFocus(boolean isForwardTab);
    /**
     * DummyPlugin returns null here.
     */
    public Component onGetFocusPeer();
    public boolean onRuleOverride();
    
    /**
     * Called when a property is set on the control with which
     * this plugin is associated.
     *
     * @param propertyName The name of the property that will be set.
     * @param arguments Arguments passed to the property.
     * @param value The value to set.
     * @return true if the plugin has processed the set.
     */
    public boolean onSet(String propertyName, List arguments, UnifiedData value);
    /**
     * Called when a property is read from the control with which
     * this plugin is associated.
     *
     * @param propertyName The name of the property for which the value
     * is required.
     * @param arguments Arguments passed to the property.
     * @return the value of the property, or <code>null</code>.
     */
    public UnifiedData onGet(String propertyName, List arguments);
    
    
    
    
    public boolean allowRMBR();
}
