/*
 * A labelled JButton that discards every input event, mouse or keyboard, before normal processing,
 * so users cannot press it.
 */
package com.caldadex.api;

import java.awt.AWTEvent;
import java.awt.event.InputEvent;

import javax.swing.JButton;

class DummyPluginButton extends JButton {
    public DummyPluginButton(String label) {
        super(label);
    }
    public void processEvent(AWTEvent event) {
        if(event instanceof InputEvent) {            
            return;
        }
        super.processEvent(event);
    }
}
