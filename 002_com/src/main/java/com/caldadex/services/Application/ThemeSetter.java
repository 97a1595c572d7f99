/*
 * Applies colors and fonts read from a Properties object to a Metal theme, then reinstalls the
 * look and feel so the new values take effect. setTheme does nothing unless the current look and
 * feel is the cross-platform one. It then builds a fresh theme, fills its color keys and then its
 * font keys from non-empty property values, installs it, and refreshes any component trees
 * supplied at construction. Any exception along this path is swallowed.
 */
package com.caldadex.services.Application;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class ThemeSetter {
    private ConfiguratableTheme theme;
    private List uiComponents;
    private Properties properties;

    void setTheme() {
        try {
            if (UIManager.getLookAndFeel().getClass().getName().equals(UIManager.getCrossPlatformLookAndFeelClassName())) { // Only when Metal LookAndFeel
                this.setValues();
                MetalLookAndFeel.setCurrentTheme(this.theme);
                // Setting the current look and feel again makes UIManager reload its defaults from
                // the theme installed just before, so this must follow setCurrentTheme.
                UIManager.setLookAndFeel(UIManager.getLookAndFeel());
                // Components already on screen keep their old UI delegates until their trees are
                // updated.
                this.updateUIComponents();
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * A new theme on each call means keys missing from the properties keep the theme's own
     * defaults, not values from an earlier call.
     */
    private final void setValues() {
        this.theme = new ConfiguratableTheme();
        this.setColorUIResources();
        this.setFontUIResources();
    }

    private final void setColorUIResources() {
        Iterator iter = this.theme.getColorUIResourceSet().iterator();
        String key = null;
        String value = null;
        while (iter.hasNext()) {
            key = (String) iter.next();
            // Properties.get reads only the table itself, not any defaults list.
            value = (String) this.properties.get(key);
            if (value != null && value.length() > 0) {
                this.theme.setColorUIResource(key, this.createColorUIResource(value));
                System.out.println("prop: " + key + " " + value);
            }
        }
    }
    
    /**
     * Expects "r,g,b": "255, 128, 0" yields (255,128,0). Extra tokens are ignored; a missing
     * token, non-number or out-of-range value gives white.
     */
    private final ColorUIResource createColorUIResource(String value) {
        StringTokenizer tokener = new StringTokenizer(value, ",");
        try {
            return new ColorUIResource(Integer.parseInt(tokener.nextToken().trim()), Integer.parseInt(tokener.nextToken().trim()), Integer.parseInt(tokener.nextToken().trim()));
        } catch (Exception e) {
            return new ColorUIResource(Color.white);
        }
    }
    
    private final void setFontUIResources() {
        Iterator iter = this.theme.getFontUIResourceSet().iterator();
        String key = null;
        String value = null;
        while (iter.hasNext()) {
            key = (String) iter.next();
            value = (String) this.properties.get(key);
            if (value != null && value.length() > 0) {
                this.theme.setFontUIResource(key, this.createFontUIResource(value));
            }
        }
    }
    
    /**
     * Expects "name,style,size": "Dialog, bold, 12" yields Dialog bold 12. Styles other than
     * exactly "bold" or "italic" are plain; a malformed value returns null, which the caller still
     * passes to the theme.
     */
    private final FontUIResource createFontUIResource(String value) {
        StringTokenizer tokener = new StringTokenizer(value, ",");
        try {
            String name = tokener.nextToken().trim();
            String face = tokener.nextToken().trim();
            int size = Integer.parseInt(tokener.nextToken().trim());
            int faceInt = Font.PLAIN;
            if (face.equals("bold")) {
                faceInt = Font.BOLD;
            }
            else if (face.equals("italic")) {
                faceInt = Font.ITALIC;
            }
            return new FontUIResource(name, faceInt, size);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * A null list refreshes nothing; null entries and non-Component entries are skipped.
     */
    private final void updateUIComponents() {
        if (this.uiComponents != null) {
            Iterator iter = this.uiComponents.iterator();
            Component comp = null;
            while (iter.hasNext()) {
                try {
                    comp = (Component) iter.next();
                    if (comp != null) {
                        SwingUtilities.updateComponentTreeUI(comp);
                    }
                } catch (ClassCastException e) {
                }
            }
        }
    }

    public ThemeSetter(Properties properties) {
        this(properties, null);
    }

    // uiComponents - List with components, to update. e.g. List of main form and subforms
    public ThemeSetter(Properties properties, List uiComponents) {
        this.properties = properties;
        this.uiComponents = uiComponents;        
    }
}
