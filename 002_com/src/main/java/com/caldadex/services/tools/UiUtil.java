package com.caldadex.services.tools;

import java.awt.Color;

import javax.swing.UIManager;

public final class UiUtil {
    // Assigned on first request, used afterwards
    private static Color fgcDisabled = null;


    // Reads disabled text color from Laf; uses given color value
    // if setting is blank
    public static Color getFgcDisabled(Color ifNull) {
        if (fgcDisabled == null) {
            // Look-and-feels name this colour differently, so both keys are tried.
            fgcDisabled = UIManager.getColor("Button.disabledText");
            if (fgcDisabled == null) {
                fgcDisabled = UIManager.getColor("Button.disabledForeground");
            }
        }
        // A null result is not cached, so the lookup repeats on each call until a colour is found.
        return (fgcDisabled != null) ? fgcDisabled : ifNull;
    }
}
