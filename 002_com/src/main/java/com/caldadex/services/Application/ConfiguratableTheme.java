/*
 * A Swing Metal theme whose colors and fonts can be overridden by name while the program runs,
 * with every value it does not override taken from DefaultMetalTheme. The constructor fills two
 * sorted sets with the names it accepts, one for colors and one for fonts. The two setters store a
 * value only when its lowercased name is in the matching set and the value is non-null. Each
 * getter looks up its fixed lowercase key in the map of stored values and falls back to the
 * superclass when nothing is stored there. Stored values are read on every getter call, so a value
 * set later is returned by all later calls.
 */
package com.caldadex.services.Application;

import java.util.Collections;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

public class ConfiguratableTheme extends DefaultMetalTheme {
    /**
     * Color names that setColorUIResource accepts, all lowercase. Each entry matches the key that
     * exactly one color getter below looks up.
     */
    private SortedSet colorUIResourceSet = new TreeSet(); // of String
    /**
     * Maps a lowercase color name to the value last set for it. The raw type is kept type-correct
     * only because setColorUIResource is the sole writer, and its ColorUIResource parameter is
     * what lets the getters' casts succeed.
     */
    private SortedMap colorResources; // ColorUIResources by String

    /**
     * Font names that setFontUIResource accepts, all lowercase, one for each font getter below.
     */
    private SortedSet fontUIResourceSet; // of String
    /**
     * Maps a lowercase font name to the value last set for it; it is written only through
     * setFontUIResource, which keeps every value a FontUIResource.
     */
    private SortedMap fontResources; // FontUIResources by String

    /**
     * Fills the color set with one entry per color getter, plus the font set and the two maps. The
     * set entries are written in lowercase because the setters lowercase the caller's name before
     * the membership test, so an entry with a capital letter could never match.
     */
    public ConfiguratableTheme() {
        colorUIResourceSet.add("primary1");
        colorUIResourceSet.add("primary2");
        colorUIResourceSet.add("primary3");
        colorUIResourceSet.add("secondary1");
        colorUIResourceSet.add("secondary2");
        colorUIResourceSet.add("secondary3");
        colorUIResourceSet.add("white");
        colorUIResourceSet.add("black");
        colorUIResourceSet.add("focuscolor");
        colorUIResourceSet.add("desktopcolor");
        colorUIResourceSet.add("control");
        colorUIResourceSet.add("controlshadow");
        colorUIResourceSet.add("controldarkshadow");
        colorUIResourceSet.add("controlinfo");
        colorUIResourceSet.add("controlhighlight");
        colorUIResourceSet.add("controldisabled");
        colorUIResourceSet.add("primarycontrol");
        colorUIResourceSet.add("primarycontrolshadow");
        colorUIResourceSet.add("primarycontroldarkshadow");
        colorUIResourceSet.add("primarycontrolinfo");
        colorUIResourceSet.add("primarycontrolhighlight");
        colorUIResourceSet.add("systemtextcolor");
        colorUIResourceSet.add("controltextcolor");
        colorUIResourceSet.add("inactivecontroltextcolor");
        colorUIResourceSet.add("inactivesystemtextcolor");
        colorUIResourceSet.add("usertextcolor");
        colorUIResourceSet.add("texthighlightcolor");
        colorUIResourceSet.add("highlightedtextcolor");
        colorUIResourceSet.add("windowbackground");
        colorUIResourceSet.add("windowtitlebackground");
        colorUIResourceSet.add("windowtitleforeground");
        colorUIResourceSet.add("windowtitleinactivebackground");
        colorUIResourceSet.add("windowtitleinactiveforeground");
        colorUIResourceSet.add("menubackground");
        colorUIResourceSet.add("menuforeground");
        colorUIResourceSet.add("menuselectedbackground");
        colorUIResourceSet.add("menuselectedforeground");
        colorUIResourceSet.add("menudisabledforeground");
        colorUIResourceSet.add("separatorbackground");
        colorUIResourceSet.add("separatorforeground");
        colorUIResourceSet.add("acceleratorforeground");
        colorUIResourceSet.add("acceleratorselectedforeground");

        // Starts empty, so until a setter succeeds every getter returns the DefaultMetalTheme
        // value.
        colorResources = new TreeMap();

        fontUIResourceSet = new TreeSet();
        fontUIResourceSet.add("controltextfont");
        fontUIResourceSet.add("systemtextfont");
        fontUIResourceSet.add("usertextfont");
        fontUIResourceSet.add("menutextfont");
        fontUIResourceSet.add("windowtitlefont");
        fontUIResourceSet.add("subtextfont");

        // Starts empty, so each font getter falls back to the superclass until a font is set.
        fontResources = new TreeMap();
    }

    /**
     * Fixed name for the theme, whatever overrides have been stored.
     */
    public String getName() {
        return "ConfiguratableTheme";
    }

    /**
     * Lowercases the name before both the membership test and the put, so "Primary1" and
     * "PRIMARY1" both store under "primary1", the key getPrimary1 reads. A null name throws
     * NullPointerException from toLowerCase. An unknown name or a null resource is ignored without
     * any signal. A repeated name replaces the earlier value, and because null is refused, a
     * stored override cannot be cleared this way.
     */
    public void setColorUIResource(String resourceName, ColorUIResource resource) {
        if(colorUIResourceSet.contains(resourceName.toLowerCase()) && resource != null)
            colorResources.put(resourceName.toLowerCase(), resource);
    }
    /**
     * Read-only view of the accepted color names, in sorted order, for callers building their own
     * list of what can be set. Changes made through the view throw UnsupportedOperationException,
     * which keeps the accepted set fixed after construction.
     */
    public SortedSet getColorUIResourceSet() {
        return Collections.unmodifiableSortedSet(colorUIResourceSet);
    }

    /**
     * Returns the stored "primary1" color, or the superclass value when none is stored. Every
     * color getter below follows this same lookup-then-fallback pattern with its own key.
     */
    protected ColorUIResource getPrimary1() {
        // The cast cannot fail because only setColorUIResource writes this map. A null result
        // means the name was never set, since null values are never stored.
        ColorUIResource color = (ColorUIResource)colorResources.get("primary1");
        if(color == null)
            return super.getPrimary1();
        return color;
    }

    protected ColorUIResource getPrimary2() {
        ColorUIResource color = (ColorUIResource)colorResources.get("primary2");
        if(color == null)
            return super.getPrimary2();
        return color;
    }

    /**
     * Primary and secondary colors are protected hooks of the Metal theme; other Metal getters
     * derive from them when this class does not override those getters itself.
     */
    protected ColorUIResource getPrimary3() {
        ColorUIResource color = (ColorUIResource)colorResources.get("primary3");
        if(color == null)
            return super.getPrimary3();
        return color;
    }

    protected ColorUIResource getSecondary1() {
        ColorUIResource color = (ColorUIResource)colorResources.get("secondary1");
        if(color == null)
            return super.getSecondary1();
        return color;
    }

    protected ColorUIResource getSecondary2() {
        ColorUIResource color = (ColorUIResource)colorResources.get("secondary2");
        if(color == null)
            return super.getSecondary2();
        return color;
    }

    /**
     * Example: MetalTheme.getControl returns getSecondary3. Setting only "secondary3" therefore
     * does not change getControl here, because the getControl override below falls back to
     * super.getControl, which calls this override and returns the new color. Setting "control" as
     * well makes getControl ignore secondary3.
     */
    protected ColorUIResource getSecondary3() {
        ColorUIResource color = (ColorUIResource)colorResources.get("secondary3");
        if(color == null)
            return super.getSecondary3();
        return color;
    }

    protected ColorUIResource getWhite() {
        ColorUIResource color = (ColorUIResource)colorResources.get("white");
        if(color == null)
            return super.getWhite();
        return color;
    }

    protected ColorUIResource getBlack() {
        ColorUIResource color = (ColorUIResource)colorResources.get("black");
        if(color == null)
            return super.getBlack();
        return color;
    }

    /**
     * Public, unlike the primary and secondary getters. In MetalTheme the default focus color
     * comes from getPrimary2, so a stored "primary2" also shows up here unless "focuscolor" is
     * set.
     */
    public ColorUIResource getFocusColor() {
        ColorUIResource color = (ColorUIResource)colorResources.get("focuscolor");
        if(color == null)
            return super.getFocusColor();
        return color;
    }

    public ColorUIResource getDesktopColor() {
        ColorUIResource color = (ColorUIResource)colorResources.get("desktopcolor");
        if(color == null)
            return super.getDesktopColor();
        return color;
    }

    /**
     * Falls back to super.getControl, which is built from the theme's secondary colors and so
     * picks up any stored "secondary3".
     */
    public  ColorUIResource getControl() {
        ColorUIResource color = (ColorUIResource)colorResources.get("control");
        if(color == null)
            return super.getControl();
        return color;
    }

    public  ColorUIResource getControlShadow() {
        ColorUIResource color = (ColorUIResource)colorResources.get("controlshadow");
        if(color == null)
            return super.getControlShadow();
        return color;
    }

    public  ColorUIResource getControlDarkShadow() {
        ColorUIResource color = (ColorUIResource)colorResources.get("controldarkshadow");
        if(color == null)
            return super.getControlDarkShadow();
        return color;
    }

    public  ColorUIResource getControlInfo() {
        ColorUIResource color = (ColorUIResource)colorResources.get("controlinfo");
        if(color == null)
            return super.getControlInfo();
        return color;
    }

    public  ColorUIResource getControlHighlight() {
        ColorUIResource color = (ColorUIResource)colorResources.get("controlhighlight");
        if(color == null)
            return super.getControlHighlight();
        return color;
    }

    public  ColorUIResource getControlDisabled() {
        ColorUIResource color = (ColorUIResource)colorResources.get("controldisabled");
        if(color == null)
            return super.getControlDisabled();
        return color;
    }

    public  ColorUIResource getPrimaryControl() {
        ColorUIResource color = (ColorUIResource)colorResources.get("primarycontrol");
        if(color == null)
            return super.getPrimaryControl();
        return color;
    }

    public  ColorUIResource getPrimaryControlShadow() {
        ColorUIResource color = (ColorUIResource)colorResources.get("primarycontrolshadow");
        if(color == null)
            return super.getPrimaryControlShadow();
        return color;
    }

    public  ColorUIResource getPrimaryControlDarkShadow() {
        ColorUIResource color = (ColorUIResource)colorResources.get("primarycontroldarkshadow");
        if(color == null)
            return super.getPrimaryControlDarkShadow();
        return color;
    }

    public  ColorUIResource getPrimaryControlInfo() {
        ColorUIResource color = (ColorUIResource)colorResources.get("primarycontrolinfo");
        if(color == null)
            return super.getPrimaryControlInfo();
        return color;
    }

    public  ColorUIResource getPrimaryControlHighlight() {
        ColorUIResource color = (ColorUIResource)colorResources.get("primarycontrolhighlight");
        if(color == null)
            return super.getPrimaryControlHighlight();
        return color;
    }

    /**
     * Text color getters start here; each reads its own key, so setting one text color leaves the
     * others on their defaults.
     */
    public  ColorUIResource getSystemTextColor() {
        ColorUIResource color = (ColorUIResource)colorResources.get("systemtextcolor");
        if(color == null)
            return super.getSystemTextColor();
        return color;
    }

    public  ColorUIResource getControlTextColor() {
        ColorUIResource color = (ColorUIResource)colorResources.get("controltextcolor");
        if(color == null)
            return super.getControlTextColor();
        return color;
    }

    public  ColorUIResource getInactiveControlTextColor() {
        ColorUIResource color = (ColorUIResource)colorResources.get("inactivecontroltextcolor");
        if(color == null)
            return super.getInactiveControlTextColor();
        return color;
    }

    public  ColorUIResource getInactiveSystemTextColor() {
        ColorUIResource color = (ColorUIResource)colorResources.get("inactivesystemtextcolor");
        if(color == null)
            return super.getInactiveSystemTextColor();
        return color;
    }

    public  ColorUIResource getUserTextColor() {
        ColorUIResource color = (ColorUIResource)colorResources.get("usertextcolor");
        if(color == null)
            return super.getUserTextColor();
        return color;
    }

    public  ColorUIResource getTextHighlightColor() {
        ColorUIResource color = (ColorUIResource)colorResources.get("texthighlightcolor");
        if(color == null)
            return super.getTextHighlightColor();
        return color;
    }

    public  ColorUIResource getHighlightedTextColor() {
        ColorUIResource color = (ColorUIResource)colorResources.get("highlightedtextcolor");
        if(color == null)
            return super.getHighlightedTextColor();
        return color;
    }

    /**
     * Window colors: each is looked up independently, with no link between the active and inactive
     * title keys.
     */
    public ColorUIResource getWindowBackground() {
        ColorUIResource color = (ColorUIResource)colorResources.get("windowbackground");
        if(color == null)
            return super.getWindowBackground();
        return color;
    }

    public ColorUIResource getWindowTitleBackground() {
        ColorUIResource color = (ColorUIResource)colorResources.get("windowtitlebackground");
        if(color == null)
            return super.getWindowTitleBackground();
        return color;
    }

    public ColorUIResource getWindowTitleForeground() {
        ColorUIResource color = (ColorUIResource)colorResources.get("windowtitleforeground");
        if(color == null)
            return super.getWindowTitleForeground();
        return color;
    }

    public  ColorUIResource getWindowTitleInactiveBackground() {
        ColorUIResource color = (ColorUIResource)colorResources.get("windowtitleinactivebackground");
        if(color == null)
            return super.getWindowTitleInactiveBackground();
        return color;
    }

    public  ColorUIResource getWindowTitleInactiveForeground() {
        ColorUIResource color = (ColorUIResource)colorResources.get("windowtitleinactiveforeground");
        if(color == null)
            return super.getWindowTitleInactiveForeground();
        return color;
    }

    /**
     * Menu colors: the key is the lowercased method name without "get", as for every getter in
     * this class.
     */
    public  ColorUIResource getMenuBackground() {
        ColorUIResource color = (ColorUIResource)colorResources.get("menubackground");
        if(color == null)
            return super.getMenuBackground();
        return color;
    }

    public  ColorUIResource getMenuForeground() {
        ColorUIResource color = (ColorUIResource)colorResources.get("menuforeground");
        if(color == null)
            return super.getMenuForeground();
        return color;
    }

    public  ColorUIResource getMenuSelectedBackground() {
        ColorUIResource color = (ColorUIResource)colorResources.get("menuselectedbackground");
        if(color == null)
            return super.getMenuSelectedBackground();
        return color;
    }

    public  ColorUIResource getMenuSelectedForeground() {
        ColorUIResource color = (ColorUIResource)colorResources.get("menuselectedforeground");
        if(color == null)
            return super.getMenuSelectedForeground();
        return color;
    }

    public  ColorUIResource getMenuDisabledForeground() {
        ColorUIResource color = (ColorUIResource)colorResources.get("menudisabledforeground");
        if(color == null)
            return super.getMenuDisabledForeground();
        return color;

    }
    /**
     * Separator colors follow the same pattern; the trailing blank line inside the method body has
     * no effect.
     */
    public  ColorUIResource getSeparatorBackground() {
        ColorUIResource color = (ColorUIResource)colorResources.get("separatorbackground");
        if(color == null)
            return super.getSeparatorBackground();
        return color;

    }
    public  ColorUIResource getSeparatorForeground() {
        ColorUIResource color = (ColorUIResource)colorResources.get("separatorforeground");
        if(color == null)
            return super.getSeparatorForeground();
        return color;

    }

    /**
     * Foreground of accelerator text in menus. It is overridden only through the
     * "acceleratorforeground" key, which is separate from "acceleratorselectedforeground".
     */
    public ColorUIResource getAcceleratorForeground() {
        ColorUIResource color = (ColorUIResource)colorResources.get("acceleratorforeground");
        if(color == null)
            return super.getAcceleratorForeground();
        return color;

    }
    /**
     * Foreground of accelerator text when its menu item is selected, set through its own key.
     */
    public ColorUIResource getAcceleratorSelectedForeground() {
        ColorUIResource color = (ColorUIResource)colorResources.get("acceleratorselectedforeground");
        if(color == null)
            return super.getAcceleratorSelectedForeground();
        return color;

    }

    /**
     * Same rules as setColorUIResource, but checked against the font names. For example,
     * setFontUIResource("MenuTextFont", f) stores f under "menutextfont", which getMenuTextFont
     * then returns. A null name throws NullPointerException, and an unknown name or a null font is
     * ignored.
     */
    public void setFontUIResource(String resourceName, FontUIResource resource) {
        if(fontUIResourceSet.contains(resourceName.toLowerCase()) && resource != null)
            fontResources.put(resourceName.toLowerCase(), resource);
    }
    /**
     * Read-only, sorted view of the accepted font names. Attempts to change it through the view
     * throw UnsupportedOperationException.
     */
    public SortedSet getFontUIResourceSet() {
        return Collections.unmodifiableSortedSet(fontUIResourceSet);
    }

    /**
     * Returns the stored "controltextfont", or DefaultMetalTheme's font when none is stored. Each
     * font getter below uses the same lookup and fallback with its own key.
     */
    public FontUIResource getControlTextFont() {
        FontUIResource font = (FontUIResource)fontResources.get("controltextfont");
        if(font == null)
            return super.getControlTextFont();
        return font;
    }

    /**
     * Looked up independently of the control font; setting one does not change the other.
     */
    public FontUIResource getSystemTextFont() {
        FontUIResource font = (FontUIResource)fontResources.get("systemtextfont");
        if(font == null)
            return super.getSystemTextFont();
        return font;
    }

    /**
     * Reads "usertextfont" only, falling back to the superclass default.
     */
    public FontUIResource getUserTextFont() {
        FontUIResource font = (FontUIResource)fontResources.get("usertextfont");
        if(font == null)
            return super.getUserTextFont();
        return font;
    }

    /**
     * The font returned for menu text unless "menutextfont" has been set.
     */
    public FontUIResource getMenuTextFont() {
        FontUIResource font = (FontUIResource)fontResources.get("menutextfont");
        if(font == null)
            return super.getMenuTextFont();
        return font;
    }

    /**
     * The font returned for window titles unless "windowtitlefont" has been set.
     */
    public FontUIResource getWindowTitleFont() {
        FontUIResource font = (FontUIResource)fontResources.get("windowtitlefont");
        if(font == null)
            return super.getWindowTitleFont();
        return font;
    }

    /**
     * Last font getter. Its key "subtextfont" is the final entry added to the font set in the
     * constructor, so every font name there has a matching getter.
     */
    public FontUIResource getSubTextFont() {
        FontUIResource font = (FontUIResource)fontResources.get("subtextfont");
        if(font == null)
            return super.getSubTextFont();
        return font;
    }
}
