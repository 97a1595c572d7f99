/*
 * Checks what AbstractControl.createControl makes of "plugin." names: a plugin class that is
 * absent yields a PluginControl holding DummyPlugin with a DummyPluginButton labelled with the
 * requested name, and a class that exists but is no Plugin yields null.
 */
package com.caldadex.api;

import static org.junit.jupiter.api.Assertions.*;

import com.caldadex.services.jdlg.controls.AbstractControl;
import com.caldadex.services.jdlg.controls.PluginControl;

import java.awt.Component;

import org.junit.jupiter.api.Test;

class PluginControlTest {

    @Test
    void aPluginThatIsNotInstalledShowsTheDummyPluginButton() {
        AbstractControl control = AbstractControl.createControl("plugin.DummyPluginButton");

        PluginControl plugin = assertInstanceOf(PluginControl.class, control);
        // getClassName reports the class in use, DummyPlugin, not the one asked for.
        assertEquals(DummyPlugin.class.getName(), plugin.getClassName());
        Component peer = plugin.getFocusPeer();
        DummyPluginButton button = assertInstanceOf(DummyPluginButton.class, peer);
        assertEquals("plugin.DummyPluginButton", button.getText());
    }

    @Test
    void aPluginClassThatIsNoPluginIsAnUnknownClass() {
        // com.caldadex.plugin.NotAPlugin exists but does not implement Plugin
        assertNull(AbstractControl.createControl("plugin.notAPlugin"));
    }
}
