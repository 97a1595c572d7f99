/*
 * Turns textual theme settings into Swing look-and-feel values and installs them. The constructor
 * picks one of three sub-theme objects. setResource routes each id and value pair either to a
 * typed setter or to a generic defaults entry, and installTheme then hands the result to Swing.
 * Values are either bare (colors and fonts only) or in a kind(param) form with an optional
 * trailing # comment, parsed by private decoders that throw an Exception with a short message on
 * bad input. The two Metal sub-themes keep overrides in fields and fall back to their base theme,
 * while the non-Metal fallback writes generic entries straight into UIManager and only reports
 * typed settings to standard error; setResource calls must come before installTheme for the Metal
 * sub-themes to pick them up.
 */
package com.caldadex.services.Application;

import java.awt.Color;
import java.awt.Font;
import java.net.URI;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.DimensionUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.IconUIResource;
import javax.swing.plaf.InsetsUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalTheme;
import javax.swing.plaf.metal.OceanTheme;

/**
 * Wraps exactly one sub-theme, chosen once in the constructor and held in the theme field. All
 * id/value configuration goes through setResource on that sub-theme, and the instance installTheme
 * applies it. The static members can also be used on their own: they check the current
 * look-and-feel and install an unmodified stock Metal theme.
 */
final public class ConfigurableTheme
{
    /**
     * Chooses the sub-theme from a case-insensitive name. A null or empty name quietly falls back
     * to the non-Metal sub-theme when Metal is not active, but an explicit name insists on Metal.
     * For example, "Ocean" while another look-and-feel is active throws from canInstallTheme, and
     * "plastic" throws "unknown theme class 'plastic'". A thrown exception leaves no object
     * behind, so callers never hold a half-built instance.
     */
    public ConfigurableTheme(String themeClass) throws Throwable
    {
        // length() <= 0 is only true for the empty string, so a name made of blanks is not treated
        // as empty and ends in the unknown-name exception.
        if (themeClass == null || themeClass.length() <= 0)
        {
            // With a null theme, canInstallTheme reports false instead of throwing, so this branch
            // picks the Steel sub-theme only when the cross-platform look-and-feel is current and
            // otherwise takes the UIManager-only fallback.
            if (canInstallTheme(null))
                theme = new ConfigurableSteelTheme();
            else
                theme = new ConfigurableDefaultTheme();
        }
        else
        if (themeClass.equalsIgnoreCase("default")
                || themeClass.equalsIgnoreCase("steel"))
        {
            // "default" and "steel" both map to the Steel sub-theme, which extends
            // DefaultMetalTheme.
            theme = new ConfigurableSteelTheme();
            // Called only for its exception. With a non-null theme it either returns true or
            // throws, so the boolean result can be ignored here.
            canInstallTheme((MetalTheme)theme);
        }
        else
        if (themeClass.equalsIgnoreCase("ocean"))
        {
            // Ocean sub-theme extends OceanTheme; the same Metal check follows and throws if
            // another look-and-feel is active.
            theme = new ConfigurableOceanTheme();
            canInstallTheme((MetalTheme)theme);
        }
        else
            throw new Exception("unknown theme class '" + themeClass + "'");
    }

    /**
     * Compares the class name of the current look-and-feel with UIManager's cross-platform class
     * name, which is Metal's. The two calling modes differ only when the names do not match: with
     * a null theme the method returns false, and with a non-null theme it throws, naming both
     * classes in the message. When the names match it returns true in both modes and installs
     * nothing.
     */
    public static boolean canInstallTheme(MetalTheme theme) throws Throwable
    {
        // Stays null when the lookup itself failed, which selects the "not configured" message
        // below.
        String causeOfException = null;

        try
        {
            // If no look-and-feel is set, getClass() on the null result throws, and the catch
            // below turns that into the "not configured" case.
            String currentClassName = UIManager.getLookAndFeel().getClass().getName();
            String crossClassName = UIManager.getCrossPlatformLookAndFeelClassName();

            // Plain string equality, so a subclass of the Metal look-and-feel does not count as a
            // match.
            if (currentClassName.equals(crossClassName))
                return true;
            else
            if (theme != null)
                causeOfException = "look-and-feel is '" + currentClassName
                                    + "', must be '" + crossClassName + "'";
        }
        catch (Throwable error)
        {   //(UIManager.getLookAndFeel() may throw)
        }

        // Reached on a mismatch or a failed lookup. Only a caller that passed a real theme gets
        // the exception.
        if (theme != null)
            throw new Exception(causeOfException != null
                                    ? causeOfException
                                    : "look-and-feel is not configured");
        else
            return false;
    }
    /**
     * Sets the static Metal theme, then reinstalls the current look-and-feel so that UIManager
     * fetches fresh defaults, which Metal builds from the theme just set. Components that already
     * exist keep their old UI objects; this method does not update them. Callers are expected to
     * have checked Metal first, as installTheme(String) does.
     */
    public static void installTheme(MetalTheme theme) throws Throwable
    {
        // Has to come before the reinstall below, because the defaults are built during
        // setLookAndFeel and read whatever theme is current at that moment.
        MetalLookAndFeel.setCurrentTheme(theme);
        // Passing the same instance back is enough to make UIManager rebuild its defaults table,
        // and with it the colors, fonts and custom entries taken from the theme.
        UIManager.setLookAndFeel(UIManager.getLookAndFeel());
    }
    /**
     * Applies the configured sub-theme. Values set through setResource take effect in Swing only
     * from this point on.
     */
    public void installTheme() throws Throwable
    {
        // Only the Steel and Ocean sub-themes are MetalThemes. The fallback sub-theme has nothing
        // to install, because its putDefault already wrote to UIManager and its typed setters only
        // print notes.
        if (theme instanceof MetalTheme)
            installTheme((MetalTheme)theme);
    }
    /**
     * Installs a stock, unmodified DefaultMetalTheme or OceanTheme by name, ignoring case. The
     * name must not be null. It throws for an unknown name and, through canInstallTheme, when
     * Metal is not the current look-and-feel.
     */
    public static void installTheme(String themeClass) throws Throwable
    {
        // Declared as DefaultMetalTheme so that it can hold either choice, since OceanTheme
        // extends DefaultMetalTheme.
        DefaultMetalTheme theme;

        if (themeClass.equalsIgnoreCase("default")
                || themeClass.equalsIgnoreCase("steel"))
            theme = new DefaultMetalTheme();
        else
        if (themeClass.equalsIgnoreCase("ocean"))
            theme = new OceanTheme();
        else
            throw new Exception("unknown theme class '" + themeClass + "'");

        // Throws unless Metal is current, so the theme is never set on a look-and-feel that would
        // ignore it.
        canInstallTheme(theme);
        installTheme(theme);
    }

    /**
     * Parses the "kind(param)" form, for example "insets(2, 4, 2, 4) # margins", into a typed UI
     * value. It returns null when the text has no '(', so callers can fall back to a bare form or
     * report a syntax error. The kind is matched without regard to case, and each kind hands its
     * param to the matching decoder below, whose exceptions pass through unchanged.
     */
    private static Object decodeResource(String value)
                                        throws Throwable
    {
        Object object;
        String kind, param;
        // Only the first '(' counts, so any text before it becomes the kind.
        int openBracket = value.indexOf('(');

        if (openBracket >= 0)
        {
            // The first ')' after '(' closes the param, so a param can never itself contain ')'.
            int closeBracket = value.indexOf(')', openBracket+1);

            if (closeBracket >= 0)
            {
                // The '#' is searched for only after ')', so a '#' inside the parentheses stays
                // part of the param.
                int poundSign = value.indexOf('#', closeBracket+1);

                // Only blanks may come between ')' and an optional '#' comment, or the end of the
                // text. Example: "color(1,2,3)  # red" passes, because the gap is blank and the
                // comment is ignored, while "color(1,2,3) x" fails because no '#' follows and "x"
                // remains.
                if ((poundSign >= 0
                        && value.substring(closeBracket+1,poundSign).trim().length() > 0)
                    || (poundSign == -1
                        && value.substring(closeBracket+1).trim().length() > 0))
                    throw new Exception("syntax error");

                // The kind is trimmed, so " Color (1,2,3)" is accepted as kind "Color".
                kind = value.substring(0,openBracket).trim();
                // The param is passed on untrimmed. Each decoder trims its own tokens, except for
                // the string kind below.
                param = value.substring(openBracket+1,closeBracket);

                // The kinds are tested in a fixed order and the first match wins. Any other kind
                // throws "'kind' not recognized" using the trimmed kind text.
                if (kind.equalsIgnoreCase("color"))
                    object = decodeColor(param);
                else
                if (kind.equalsIgnoreCase("font"))
                    object = decodeFont(param);
                else
                if (kind.equalsIgnoreCase("boolean"))
                    object = decodeBoolean(param);
                else
                if (kind.equalsIgnoreCase("border"))
                    object = decodeBorder(param);
                else
                if (kind.equalsIgnoreCase("character"))
                    object = decodeCharacter(param);
                else
                if (kind.equalsIgnoreCase("dimension"))
                    object = decodeDimension(param);
                else
                if (kind.equalsIgnoreCase("icon"))
                    object = decodeIcon(param);
                else
                if (kind.equalsIgnoreCase("insets"))
                    object = decodeInsets(param);
                else
                if (kind.equalsIgnoreCase("integer"))
                    object = decodeInteger(param);
                else
                if (kind.equalsIgnoreCase("string"))
                    object = (Object)param;
                else
                    throw new Exception("'" + kind + "' not recognized");
            }
            else
                throw new Exception("missing ')'");
        }
        else
            object = null;

        // Null only when there was no '('. Every other path has either produced a value or thrown.
        return object;
    }

    /**
     * Accepts a color either bare, as "r, g, b", or wrapped, as "color(r, g, b)". A wrapped value
     * of any other kind, such as "integer(5)", is decoded fully first and then rejected with
     * "color value expected".
     */
    private static ColorUIResource decodeColorResource(String value)
                                                        throws Throwable
    {
        Object object = decodeResource(value);

        // Null means no '(' was found, so the whole text is taken as a bare color.
        if (object == null)
            return decodeColor(value);
        else
        if (object instanceof ColorUIResource)
            return ((ColorUIResource)object);
        else
            throw new Exception("color value expected");
    }
    /**
     * Expects exactly three comma-separated integers, each from 0 to 255. Example: " 12, 34 ,56"
     * gives ColorUIResource(12,34,56). Too few tokens, a token that is not a number, a fourth
     * token or an out-of-range value all end in "unexpected color value".
     */
    private static ColorUIResource decodeColor(String value)
                                            throws Throwable
    {
        int r, g, b;
        // StringTokenizer merges runs of delimiters and never returns empty tokens, so "1,,2,3"
        // reads as the three values 1, 2 and 3.
        StringTokenizer tokenizer = new StringTokenizer(value,",");

        try
        {
            ColorUIResource color;

            // Tokens are trimmed before parsing because Integer.parseInt rejects surrounding
            // blanks. A missing token makes nextToken throw, and the catch below handles that.
            r = Integer.parseInt(tokenizer.nextToken().trim());
            g = Integer.parseInt(tokenizer.nextToken().trim());
            b = Integer.parseInt(tokenizer.nextToken().trim());

            // A fourth token such as in "1,2,3,4" skips the return and falls through to the
            // generic error.
            if (!tokenizer.hasMoreTokens())
            {
                if (r >= 0 && r < 256
                        && g >= 0 && g < 256
                        && b >= 0 && b < 256)
                {
                    color = new ColorUIResource(r,g,b);

                    return color;
                }
            }
        }
        catch (Throwable error)
        {
        }

        // The one exit for every failure, so callers see a single message whatever went wrong.
        throw new Exception("unexpected color value");
    }

    /**
     * Same bare-or-wrapped rule as decodeColorResource, but for fonts: "Dialog, bold, 12" or
     * "font(Dialog, bold, 12)".
     */
    private static FontUIResource decodeFontResource(String value)
                                                        throws Throwable
    {
        Object object = decodeResource(value);

        // No '(' means the whole text is a bare "name, style, size" triple.
        if (object == null)
            return decodeFont(value);
        else
        if (object instanceof FontUIResource)
            return ((FontUIResource)object);
        else
            throw new Exception("font value expected");
    }
    /**
     * Parses "name, style, size", where style is plain, bold or italic (ignoring case) and size is
     * a positive integer. The name is not checked here. Example: "Serif, Italic, 14" gives
     * FontUIResource("Serif", Font.ITALIC, 14). Combined styles such as "bold italic" are
     * rejected.
     */
    private static FontUIResource decodeFont(String value)
                                            throws Throwable
    {
        // message stays null unless the style word is unknown, and that choice decides which error
        // text is thrown at the end.
        int sizeValue, styleValue = Font.PLAIN;
        String style, message = null;
        StringTokenizer tokenizer = new StringTokenizer(value,",");

        try
        {
            FontUIResource font;
            String name;

            name = tokenizer.nextToken().trim();
            style = tokenizer.nextToken().trim();
            // The size is parsed before the style is checked, so "Dialog, heavy, x" fails on the
            // number and reports "unexpected font value" rather than the style message.
            sizeValue = Integer.parseInt(tokenizer.nextToken().trim());

            // An unknown style does not throw at once. It records a specific message and lets
            // control fall through to the single throw below.
            if (style.equalsIgnoreCase("plain"))
                styleValue = Font.PLAIN;
            else
            if (style.equalsIgnoreCase("bold"))
                styleValue = Font.BOLD;
            else
            if (style.equalsIgnoreCase("italic"))
                styleValue = Font.ITALIC;
            else
                message = "'" + style + "' not recognized";

            // Both conditions must hold: the style was known and no fourth token follows. "Dialog,
            // bold, 12, 3" is rejected.
            if (message == null && !tokenizer.hasMoreTokens())
            {
                // A size of zero or less is rejected, for example "Dialog, plain, 0".
                if (sizeValue > 0)
                {
                    font = new FontUIResource(name,styleValue,sizeValue);

                    return font;
                }
            }
        }
        catch (Throwable error)
        {
        }

        // Prefers the specific style message, such as "'heavy' not recognized", over the generic
        // one.
        throw new Exception(message != null
                                ? message
                                : "unexpected font value");
    }

    /**
     * Accepts only "true" or "false", ignoring case and surrounding blanks. Anything else,
     * including "yes" or "1", throws.
     */
    private static Boolean decodeBoolean(String value)
                                        throws Throwable
    {
        value = value.trim();

        if (value.equalsIgnoreCase("false"))
            return new Boolean(false);
        else
        if (value.equalsIgnoreCase("true"))
            return new Boolean(true);
        else
            throw new Exception("unexpected boolean value");
    }

    /**
     * Parses "kind, args" for bevel, empty, etched or line borders, optionally followed by four
     * more integers that add empty padding through a compound border. Example: "line, 0, 0, 0, 1,
     * 2, 2, 2, 2" gives a 1-pixel black line border combined with 2-pixel empty padding. All the
     * sub-decoders read from one shared tokenizer in sequence, so the count of tokens each one
     * consumes fixes where the next part begins.
     */
    private static Border decodeBorder(String value)
                                        throws Throwable
    {
        String kind, message = null;
        Border border = null;
        // Shared with each sub-decoder. Whatever is left after the kind's own arguments decides
        // whether a compound border is built.
        StringTokenizer tokenizer = new StringTokenizer(value,",");

        try
        {
            // The border kind is the first token and is matched without regard to case. Empty
            // input makes nextToken throw, which ends in "unexpected border value".
            kind = tokenizer.nextToken().trim();

            if (kind.equalsIgnoreCase("bevel"))
                border = decodeBevelBorder(tokenizer);
            else
            if (kind.equalsIgnoreCase("empty"))
                border = decodeEmptyBorder(tokenizer);
            else
            if (kind.equalsIgnoreCase("etched"))
                border = decodeEtchedBorder(tokenizer);
            else
            if (kind.equalsIgnoreCase("line"))
                border = decodeLineBorder(tokenizer);
            else
                message = "'" + kind + "' not recognized";

            // A null border here means the sub-decoder rejected its arguments, for example "bevel,
            // sideways" or a negative width.
            if (message == null)
            {
                // Any leftover tokens are read as padding, and exactly four must follow. With
                // fewer, decodeCompoundBorder throws inside this try and the generic error
                // results.
                if (tokenizer.hasMoreTokens() && border != null)
                    border = decodeCompoundBorder(border,tokenizer);

                // Tokens beyond the four padding values leave the tokenizer non-empty, so the
                // border is not returned and the method throws.
                if (!tokenizer.hasMoreTokens())
                    if (border != null)
                        return border;
            }
        }
        catch (Throwable error)
        {
        }

        // An unknown kind gets its own message. Every other failure, including exceptions from the
        // sub-decoders, gets the generic text.
        throw new Exception(message != null
                                ? message
                                : "unexpected border value");
    }
    /**
     * Reads one token: "lowered" gives type 1 and "raised" gives type 0, which are BevelBorder's
     * LOWERED and RAISED constants. Any other word returns null, which decodeBorder turns into an
     * error.
     */
    private static Border decodeBevelBorder(StringTokenizer tokenizer)
    {
        String text;
        // Starts at 0 (raised). Each branch below either sets the type or returns null, so this
        // starting value never reaches the constructor unchanged by accident.
        int type = (int)0;

        text = tokenizer.nextToken().trim();

        if (text.equalsIgnoreCase("lowered"))
            type = (int)1;
        else
        if (text.equalsIgnoreCase("raised"))
            type = (int)0;
        else
            return null;

        return new BorderUIResource.BevelBorderUIResource(type);
    }
    /**
     * Reads four integers in the order top, left, bottom, right. Any negative value returns null,
     * and a missing or non-numeric token throws, which the caller catches.
     */
    private static Border decodeEmptyBorder(StringTokenizer tokenizer)
    {
        int top, left, bottom, right;

        top = Integer.parseInt(tokenizer.nextToken().trim());
        left = Integer.parseInt(tokenizer.nextToken().trim());
        bottom = Integer.parseInt(tokenizer.nextToken().trim());
        right = Integer.parseInt(tokenizer.nextToken().trim());

        if (top >= 0
                && left >= 0
                && bottom >= 0
                && right >= 0)
            return new BorderUIResource.EmptyBorderUIResource(top,left,bottom,right);
        else
            return null;
    }
    /**
     * Same raised and lowered words as the bevel case. 0 and 1 are EtchedBorder's RAISED and
     * LOWERED constants.
     */
    private static Border decodeEtchedBorder(StringTokenizer tokenizer)
    {
        String text;
        int type = (int)0;

        text = tokenizer.nextToken().trim();

        if (text.equalsIgnoreCase("lowered"))
            type = (int)1;
        else
        if (text.equalsIgnoreCase("raised"))
            type = (int)0;
        else
            return null;

        return new BorderUIResource.EtchedBorderUIResource(type);
    }
    /**
     * Reads a color as three integers, then a thickness. Each color part must be from 0 to 255 and
     * the thickness must not be negative. Example: "line, 255, 0, 0, 3" gives a red border 3
     * pixels thick.
     */
    private static Border decodeLineBorder(StringTokenizer tokenizer)
    {
        int r, g, b, t;

        r = Integer.parseInt(tokenizer.nextToken().trim());
        g = Integer.parseInt(tokenizer.nextToken().trim());
        b = Integer.parseInt(tokenizer.nextToken().trim());
        t = Integer.parseInt(tokenizer.nextToken().trim());

        if (r >= 0 && r < 256
                && g >= 0 && g < 256
                && b >= 0 && b < 256
                && t >= 0)
            return new BorderUIResource.LineBorderUIResource(new Color(r,g,b),t);
        else
            return null;
    }
    /**
     * Reads four more padding integers (top, left, bottom, right) after a complete border. The
     * border passed in becomes the first, that is the outer, argument of the compound border, and
     * the new empty border is its inner part. A negative value returns null and a missing token
     * throws.
     */
    private static Border decodeCompoundBorder(Border inside,StringTokenizer tokenizer)
    {
        int top, left, bottom, right;

        top = Integer.parseInt(tokenizer.nextToken().trim());
        left = Integer.parseInt(tokenizer.nextToken().trim());
        bottom = Integer.parseInt(tokenizer.nextToken().trim());
        right = Integer.parseInt(tokenizer.nextToken().trim());

        // Example: padding "4, 4, 4, 4" after "etched, raised" gives an etched border around a
        // 4-pixel empty inset.
        if (top >= 0
                && left >= 0
                && bottom >= 0
                && right >= 0)
            return new BorderUIResource.CompoundBorderUIResource(inside,new BorderUIResource.EmptyBorderUIResource(top,left,bottom,right));
        else
            return null;
    }

    /**
     * The trimmed param must be exactly one character. Because of the trim, a blank character
     * cannot be given, since " " trims to "" and is rejected.
     */
    private static Character decodeCharacter(String value)
                                            throws Throwable
    {
        if ((value=value.trim()).length() == 1)
            return new Character(value.charAt(0));
        else
            throw new Exception("unexpected character value");
    }

    /**
     * Expects "width, height" as two non-negative integers. Example: "dimension(16, 0)" gives a 16
     * by 0 size, while a third token or a negative value ends in "unexpected dimension value".
     */
    private static DimensionUIResource decodeDimension(String value)
                                        throws Throwable
    {
        int width, height;
        StringTokenizer tokenizer = new StringTokenizer(value,",");

        try
        {
            width = Integer.parseInt(tokenizer.nextToken().trim());
            height = Integer.parseInt(tokenizer.nextToken().trim());

            if (!tokenizer.hasMoreTokens() && width >= 0 && height >= 0)
                return new DimensionUIResource(width,height);
        }
        catch (Throwable error)
        {
        }

        throw new Exception("unexpected dimension value");
    }

    /**
     * Turns the trimmed param into a URI through StartUp.uriFromString. It accepts only an
     * absolute URI, then loads an ImageIcon from the URL form of that URI. Any failure along the
     * way, or a relative URI, gives "unexpected icon value".
     */
    private static IconUIResource decodeIcon(String value) throws Throwable
    {
        try
        {
            URI uri = StartUp.uriFromString(value.trim());

            // A relative URI skips the return and reaches the generic error.
            if (uri.isAbsolute())
                return new IconUIResource(new ImageIcon(uri.toURL()));
        }
        catch (Throwable e)
        {
        }

        throw new Exception("unexpected icon value");
    }

    /**
     * Expects exactly four non-negative integers, ordered top, left, bottom, right to match the
     * InsetsUIResource constructor. Example: "insets(2, 14, 2, 14)".
     */
    private static InsetsUIResource decodeInsets(String value)
                                                throws Throwable
    {
        int top, left, bottom, right;
        StringTokenizer tokenizer = new StringTokenizer(value,",");

        try
        {
            top = Integer.parseInt(tokenizer.nextToken().trim());
            left = Integer.parseInt(tokenizer.nextToken().trim());
            bottom = Integer.parseInt(tokenizer.nextToken().trim());
            right = Integer.parseInt(tokenizer.nextToken().trim());

            if (!tokenizer.hasMoreTokens())
            {
                if (top >= 0 && left >= 0
                        && bottom >= 0 && right >= 0)
                    return new InsetsUIResource(top,left,bottom,right);
            }
        }
        catch (Throwable error)
        {
        }

        throw new Exception("unexpected insets value");
    }

    /**
     * Accepts any value that Integer.valueOf parses after trimming, negatives included. Overflow
     * or a non-number gives "unexpected integer value".
     */
    private static Integer decodeInteger(String value)
                                            throws Throwable
    {
        try
        {
            return Integer.valueOf(value.trim());
        }
        catch (Throwable error)
        {
        }

        throw new Exception("unexpected integer value");
    }

    /**
     * Applies one setting. Ids are compared with the static names below, ignoring case, and each
     * known color or font id decodes the value and calls the matching sub-theme setter. On the
     * Metal sub-themes this only stores the value until installTheme, while the fallback sub-theme
     * prints a note to standard error instead. Any other id is treated as a raw UIDefaults key
     * whose value must use the kind(param) form, for example id "Button.margin" with "insets(2,
     * 14, 2, 14)".
     */
    public void setResource(String id,String value)
                                throws Throwable
    {
        // Known ids take the first matching branch in this chain. A decoding error throws before
        // the setter runs, so a bad value leaves the earlier setting unchanged.
        if (id.equalsIgnoreCase(primary1))
            theme.setPrimary1(decodeColorResource(value));
        else
        if (id.equalsIgnoreCase(primary2))
            theme.setPrimary2(decodeColorResource(value));
        else
        if (id.equalsIgnoreCase(primary3))
            theme.setPrimary3(decodeColorResource(value));
        else
        if (id.equalsIgnoreCase(secondary1))
            theme.setSecondary1(decodeColorResource(value));
        else
        if (id.equalsIgnoreCase(secondary2))
            theme.setSecondary2(decodeColorResource(value));
        else
        if (id.equalsIgnoreCase(secondary3))
            theme.setSecondary3(decodeColorResource(value));
        else
        if (id.equalsIgnoreCase(controlTextFont))
            theme.setControlTextFont(decodeFontResource(value));
        else
        if (id.equalsIgnoreCase(systemTextFont))
            theme.setSystemTextFont(decodeFontResource(value));
        else
        if (id.equalsIgnoreCase(userTextFont))
            theme.setUserTextFont(decodeFontResource(value));
        else
        if (id.equalsIgnoreCase(menuTextFont))
            theme.setMenuTextFont(decodeFontResource(value));
        else
        if (id.equalsIgnoreCase(windowTitleFont))
            theme.setWindowTitleFont(decodeFontResource(value));
        else
        if (id.equalsIgnoreCase(subTextFont))
            theme.setSubTextFont(decodeFontResource(value));
        else
        if (id.equalsIgnoreCase(white))
            theme.setWhite(decodeColorResource(value));
        else
        if (id.equalsIgnoreCase(black))
            theme.setBlack(decodeColorResource(value));
        else
        if (id.equalsIgnoreCase(focusColor))
            theme.setFocusColor(decodeColorResource(value));
        else
        if (id.equalsIgnoreCase(desktopColor))
            theme.setDesktopColor(decodeColorResource(value));
        else
        if (id.equalsIgnoreCase(control))
            theme.setControl(decodeColorResource(value));
        else
        if (id.equalsIgnoreCase(controlShadow))
            theme.setControlShadow(decodeColorResource(value));
        else
        if (id.equalsIgnoreCase(controlDarkShadow))
            theme.setControlDarkShadow(decodeColorResource(value));
        else
        if (id.equalsIgnoreCase(controlInfo))
            theme.setControlInfo(decodeColorResource(value));
        else
        if (id.equalsIgnoreCase(controlHighlight))
            theme.setControlHighlight(decodeColorResource(value));
        else
        if (id.equalsIgnoreCase(controlDisabled))
            theme.setControlDisabled(decodeColorResource(value));
        else
        if (id.equalsIgnoreCase(primaryControl))
            theme.setPrimaryControl(decodeColorResource(value));
        else
        if (id.equalsIgnoreCase(primaryControlShadow))
            theme.setPrimaryControlShadow(decodeColorResource(value));
        else
        if (id.equalsIgnoreCase(primaryControlDarkShadow))
            theme.setPrimaryControlDarkShadow(decodeColorResource(value));
        else
        if (id.equalsIgnoreCase(primaryControlInfo))
            theme.setPrimaryControlInfo(decodeColorResource(value));
        else
        if (id.equalsIgnoreCase(primaryControlHighlight))
            theme.setPrimaryControlHighlight(decodeColorResource(value));
        else
        if (id.equalsIgnoreCase(systemTextColor))
            theme.setSystemTextColor(decodeColorResource(value));
        else
        if (id.equalsIgnoreCase(controlTextColor))
            theme.setControlTextColor(decodeColorResource(value));
        else
        if (id.equalsIgnoreCase(inactiveControlTextColor))
            theme.setInactiveControlTextColor(decodeColorResource(value));
        else
        if (id.equalsIgnoreCase(inactiveSystemTextColor))
            theme.setInactiveSystemTextColor(decodeColorResource(value));
        else
        if (id.equalsIgnoreCase(userTextColor))
            theme.setUserTextColor(decodeColorResource(value));
        else
        if (id.equalsIgnoreCase(textHighlightColor))
            theme.setTextHighlightColor(decodeColorResource(value));
        else
        if (id.equalsIgnoreCase(highlightedTextColor))
            theme.setHighlightedTextColor(decodeColorResource(value));
        else
        if (id.equalsIgnoreCase(windowBackground))
            theme.setWindowBackground(decodeColorResource(value));
        else
        if (id.equalsIgnoreCase(windowTitleBackground))
            theme.setWindowTitleBackground(decodeColorResource(value));
        else
        if (id.equalsIgnoreCase(windowTitleForeground))
            theme.setWindowTitleForeground(decodeColorResource(value));
        else
        if (id.equalsIgnoreCase(windowTitleInactiveBackground))
            theme.setWindowTitleInactiveBackground(decodeColorResource(value));
        else
        if (id.equalsIgnoreCase(windowTitleInactiveForeground))
            theme.setWindowTitleInactiveForeground(decodeColorResource(value));
        else
        if (id.equalsIgnoreCase(menuBackground))
            theme.setMenuBackground(decodeColorResource(value));
        else
        if (id.equalsIgnoreCase(menuForeground))
            theme.setMenuForeground(decodeColorResource(value));
        else
        if (id.equalsIgnoreCase(menuSelectedBackground))
            theme.setMenuSelectedBackground(decodeColorResource(value));
        else
        if (id.equalsIgnoreCase(menuSelectedForeground))
            theme.setMenuSelectedForeground(decodeColorResource(value));
        else
        if (id.equalsIgnoreCase(menuDisabledForeground))
            theme.setMenuDisabledForeground(decodeColorResource(value));
        else
        if (id.equalsIgnoreCase(separatorBackground))
            theme.setSeparatorBackground(decodeColorResource(value));
        else
        if (id.equalsIgnoreCase(separatorForeground))
            theme.setSeparatorForeground(decodeColorResource(value));
        else
        if (id.equalsIgnoreCase(acceleratorForeground))
            theme.setAcceleratorForeground(decodeColorResource(value));
        else
        if (id.equalsIgnoreCase(acceleratorSelectedForeground))
            theme.setAcceleratorSelectedForeground(decodeColorResource(value));
        else
        {
            // Reached for every id that matches none of the named theme values, so a misspelled
            // theme id ends up here as a generic key.
            Object object;

            // Bare text with no '(' cannot be typed for an arbitrary key, so it is rejected rather
            // than stored as a string. The string(...) kind is the way to store text.
            if ((object=decodeResource(value)) == null)
                throw new Exception("syntax error");

            // A repeated id replaces the earlier value. Whether it reaches Swing at once or only
            // at installTheme depends on the sub-theme.
            theme.putDefault(id,object);
        }
    }

    /**
     * Assigned only in the constructor and never changed afterwards. It is one of the three
     * sub-theme classes below.
     */
    private ConfigurableSubTheme theme;
    /**
     * The static id names below serve both as the keys setResource matches, ignoring case, and as
     * the names the fallback sub-theme prints when it cannot apply a value.
     */
    private static String primary1 = "primary1";
    private static String primary2 = "primary2";
    private static String primary3 = "primary3";
    private static String secondary1 = "secondary1";
    private static String secondary2 = "secondary2";
    private static String secondary3 = "secondary3";
    private static String controlTextFont = "controlTextFont";
    private static String systemTextFont = "systemTextFont";
    private static String userTextFont = "userTextFont";
    private static String menuTextFont = "menuTextFont";
    private static String windowTitleFont = "windowTitleFont";
    private static String subTextFont = "subTextFont";
    private static String white = "white";
    private static String black = "black";
    private static String focusColor = "focusColor";
    private static String desktopColor = "desktopColor";
    private static String control = "control";
    private static String controlShadow = "controlShadow";
    private static String controlDarkShadow = "controlDarkShadow";
    private static String controlInfo = "controlInfo";
    private static String controlHighlight = "controlHighlight";
    private static String controlDisabled = "controlDisabled";
    private static String primaryControl = "primaryControl";
    private static String primaryControlShadow = "primaryControlShadow";
    private static String primaryControlDarkShadow = "primaryControlDarkShadow";
    private static String primaryControlInfo = "primaryControlInfo";
    private static String primaryControlHighlight = "primaryControlHighlight";
    private static String systemTextColor = "systemTextColor";
    private static String controlTextColor = "controlTextColor";
    private static String inactiveControlTextColor = "inactiveControlTextColor";
    private static String inactiveSystemTextColor = "inactiveSystemTextColor";
    private static String userTextColor = "userTextColor";
    private static String textHighlightColor = "textHighlightColor";
    private static String highlightedTextColor = "highlightedTextColor";
    private static String windowBackground = "windowBackground";
    private static String windowTitleBackground = "windowTitleBackground";
    private static String windowTitleForeground = "windowTitleForeground";
    private static String windowTitleInactiveBackground = "windowTitleInactiveBackground";
    private static String windowTitleInactiveForeground = "windowTitleInactiveForeground";
    private static String menuBackground = "menuBackground";
    private static String menuForeground = "menuForeground";
    private static String menuSelectedBackground = "menuSelectedBackground";
    private static String menuSelectedForeground = "menuSelectedForeground";
    private static String menuDisabledForeground = "menuDisabledForeground";
    private static String separatorBackground = "separatorBackground";
    private static String separatorForeground = "separatorForeground";
    private static String acceleratorForeground = "acceleratorForeground";
    private static String acceleratorSelectedForeground = "acceleratorSelectedForeground";

    /**
     * The shared contract of the three sub-themes: one setter per configurable Metal color or
     * font, plus putDefault for arbitrary UIDefaults entries. setResource talks to the chosen
     * sub-theme only through this interface.
     */
    private interface ConfigurableSubTheme
    {
        void setPrimary1(ColorUIResource primary1);
        void setPrimary2(ColorUIResource primary2);
        void setPrimary3(ColorUIResource primary3);
        void setSecondary1(ColorUIResource secondary1);
        void setSecondary2(ColorUIResource secondary2);
        void setSecondary3(ColorUIResource secondary3);
        void setControlTextFont(FontUIResource controlTextFont);
        void setSystemTextFont(FontUIResource systemTextFont);
        void setUserTextFont(FontUIResource userTextFont);
        void setMenuTextFont(FontUIResource menuTextFont);
        void setWindowTitleFont(FontUIResource windowTitleFont);
        void setSubTextFont(FontUIResource subTextFont);
        void setWhite(ColorUIResource white);
        void setBlack(ColorUIResource black);
        void setFocusColor(ColorUIResource focusColor);
        void setDesktopColor(ColorUIResource desktopColor);
        void setControl(ColorUIResource control);
        void setControlShadow(ColorUIResource controlShadow);
        void setControlDarkShadow(ColorUIResource controlDarkShadow);
        void setControlInfo(ColorUIResource controlInfo);
        void setControlHighlight(ColorUIResource controlHighlight);
        void setControlDisabled(ColorUIResource controlDisabled);
        void setPrimaryControl(ColorUIResource primaryControl);
        void setPrimaryControlShadow(ColorUIResource primaryControlShadow);
        void setPrimaryControlDarkShadow(ColorUIResource primaryControlDarkShadow);
        void setPrimaryControlInfo(ColorUIResource primaryControlInfo);
        void setPrimaryControlHighlight(ColorUIResource primaryControlHighlight);
        void setSystemTextColor(ColorUIResource systemTextColor);
        void setControlTextColor(ColorUIResource controlTextColor);
        void setInactiveControlTextColor(ColorUIResource inactiveControlTextColor);
        void setInactiveSystemTextColor(ColorUIResource inactiveSystemTextColor);
        void setUserTextColor(ColorUIResource userTextColor);
        void setTextHighlightColor(ColorUIResource textHighlightColor);
        void setHighlightedTextColor(ColorUIResource highlightedTextColor);
        void setWindowBackground(ColorUIResource windowBackground);
        void setWindowTitleBackground(ColorUIResource windowTitleBackground);
        void setWindowTitleForeground(ColorUIResource windowTitleForeground);
        void setWindowTitleInactiveBackground(ColorUIResource windowTitleInactiveBackground);
        void setWindowTitleInactiveForeground(ColorUIResource windowTitleInactiveForeground);
        void setMenuBackground(ColorUIResource menuBackground);
        void setMenuForeground(ColorUIResource menuForeground);
        void setMenuSelectedBackground(ColorUIResource menuSelectedBackground);
        void setMenuSelectedForeground(ColorUIResource menuSelectedForeground);
        void setMenuDisabledForeground(ColorUIResource menuDisabledForeground);
        void setSeparatorBackground(ColorUIResource separatorBackground);
        void setSeparatorForeground(ColorUIResource separatorForeground);
        void setAcceleratorForeground(ColorUIResource acceleratorForeground);
        void setAcceleratorSelectedForeground(ColorUIResource acceleratorSelectedForeground);
        /**
         * Takes a UIDefaults key and an already decoded value. When it reaches Swing differs by
         * implementation.
         */
        void putDefault(String id,Object object);
    }
    /**
     * Fallback used when the constructor was given no name and Metal is not the active
     * look-and-feel. It cannot change Metal values, so every typed setter only prints a note,
     * while generic entries go straight into UIManager.
     */
    private static final class ConfigurableDefaultTheme implements ConfigurableSubTheme
    {
        /**
         * Takes effect at once, with no installTheme call needed, because UIManager.put writes
         * into the current defaults.
         */
        public void putDefault(String id,Object object)
                                {   UIManager.put(id,object);   }
        /**
         * Every typed setter ignores its decoded value and only passes its id name to cannotSet
         * for reporting.
         */
        public void setPrimary1(ColorUIResource primary1)
                                {   cannotSet(ConfigurableTheme.primary1);   }
        public void setPrimary2(ColorUIResource primary2)
                                {   cannotSet(ConfigurableTheme.primary2);   }
        public void setPrimary3(ColorUIResource primary3)
                                {   cannotSet(ConfigurableTheme.primary3);   }
        public void setSecondary1(ColorUIResource secondary1)
                                {   cannotSet(ConfigurableTheme.secondary1);   }
        public void setSecondary2(ColorUIResource secondary2)
                                {   cannotSet(ConfigurableTheme.secondary2);   }
        public void setSecondary3(ColorUIResource secondary3)
                                {   cannotSet(ConfigurableTheme.secondary3);   }
        public void setControlTextFont(FontUIResource controlTextFont)
            {   cannotSet(ConfigurableTheme.controlTextFont);   }
        public void setSystemTextFont(FontUIResource systemTextFont)
            {   cannotSet(ConfigurableTheme.systemTextFont);   }
        public void setUserTextFont(FontUIResource userTextFont)
            {   cannotSet(ConfigurableTheme.userTextFont);   }
        public void setMenuTextFont(FontUIResource menuTextFont)
            {   cannotSet(ConfigurableTheme.menuTextFont);   }
        public void setWindowTitleFont(FontUIResource windowTitleFont)
            {   cannotSet(ConfigurableTheme.windowTitleFont);   }
        public void setSubTextFont(FontUIResource subTextFont)
            {   cannotSet(ConfigurableTheme.subTextFont);   }
        public void setWhite(ColorUIResource white)
            {   cannotSet(ConfigurableTheme.white);   }
        public void setBlack(ColorUIResource black)
            {   cannotSet(ConfigurableTheme.black);   }
        public void setFocusColor(ColorUIResource focusColor)
            {   cannotSet(ConfigurableTheme.focusColor);   }
        public void setDesktopColor(ColorUIResource desktopColor)
            {   cannotSet(ConfigurableTheme.desktopColor);   }
        public void setControl(ColorUIResource control)
            {   cannotSet(ConfigurableTheme.control);   }
        public void setControlShadow(ColorUIResource controlShadow)
            {   cannotSet(ConfigurableTheme.controlShadow);   }
        public void setControlDarkShadow(ColorUIResource controlDarkShadow)
            {   cannotSet(ConfigurableTheme.controlDarkShadow);   }
        public void setControlInfo(ColorUIResource controlInfo)
            {   cannotSet(ConfigurableTheme.controlInfo);   }
        public void setControlHighlight(ColorUIResource controlHighlight)
            {   cannotSet(ConfigurableTheme.controlHighlight);   }
        public void setControlDisabled(ColorUIResource controlDisabled)
            {   cannotSet(ConfigurableTheme.controlDisabled);   }
        public void setPrimaryControl(ColorUIResource primaryControl)
            {   cannotSet(ConfigurableTheme.primaryControl);   }
        public void setPrimaryControlShadow(ColorUIResource primaryControlShadow)
            {   cannotSet(ConfigurableTheme.primaryControlShadow);   }
        public void setPrimaryControlDarkShadow(ColorUIResource primaryControlDarkShadow)
            {   cannotSet(ConfigurableTheme.primaryControlDarkShadow);   }
        public void setPrimaryControlInfo(ColorUIResource primaryControlInfo)
            {   cannotSet(ConfigurableTheme.primaryControlInfo);   }
        public void setPrimaryControlHighlight(ColorUIResource primaryControlHighlight)
            {   cannotSet(ConfigurableTheme.primaryControlHighlight);   }
        public void setSystemTextColor(ColorUIResource systemTextColor)
            {   cannotSet(ConfigurableTheme.systemTextColor);   }
        public void setControlTextColor(ColorUIResource controlTextColor)
            {   cannotSet(ConfigurableTheme.controlTextColor);   }
        public void setInactiveControlTextColor(ColorUIResource inactiveControlTextColor)
            {   cannotSet(ConfigurableTheme.inactiveControlTextColor);   }
        public void setInactiveSystemTextColor(ColorUIResource inactiveSystemTextColor)
            {   cannotSet(ConfigurableTheme.inactiveSystemTextColor);   }
        public void setUserTextColor(ColorUIResource userTextColor)
            {   cannotSet(ConfigurableTheme.userTextColor);   }
        public void setTextHighlightColor(ColorUIResource textHighlightColor)
            {   cannotSet(ConfigurableTheme.textHighlightColor);   }
        public void setHighlightedTextColor(ColorUIResource highlightedTextColor)
            {   cannotSet(ConfigurableTheme.highlightedTextColor);   }
        public void setWindowBackground(ColorUIResource windowBackground)
            {   cannotSet(ConfigurableTheme.windowBackground);   }
        public void setWindowTitleBackground(ColorUIResource windowTitleBackground)
            {   cannotSet(ConfigurableTheme.windowTitleBackground);   }
        public void setWindowTitleForeground(ColorUIResource windowTitleForeground)
            {   cannotSet(ConfigurableTheme.windowTitleForeground);   }
        public void setWindowTitleInactiveBackground(ColorUIResource windowTitleInactiveBackground)
            {   cannotSet(ConfigurableTheme.windowTitleInactiveBackground);   }
        public void setWindowTitleInactiveForeground(ColorUIResource windowTitleInactiveForeground)
            {   cannotSet(ConfigurableTheme.windowTitleInactiveForeground);   }
        public void setMenuBackground(ColorUIResource menuBackground)
            {   cannotSet(ConfigurableTheme.menuBackground);   }
        public void setMenuForeground(ColorUIResource menuForeground)
            {   cannotSet(ConfigurableTheme.menuForeground);   }
        public void setMenuSelectedBackground(ColorUIResource menuSelectedBackground)
            {   cannotSet(ConfigurableTheme.menuSelectedBackground);   }
        public void setMenuSelectedForeground(ColorUIResource menuSelectedForeground)
            {   cannotSet(ConfigurableTheme.menuSelectedForeground);   }
        public void setMenuDisabledForeground(ColorUIResource menuDisabledForeground)
            {   cannotSet(ConfigurableTheme.menuDisabledForeground);   }
        public void setSeparatorBackground(ColorUIResource separatorBackground)
            {   cannotSet(ConfigurableTheme.separatorBackground);   }
        public void setSeparatorForeground(ColorUIResource separatorForeground)
            {   cannotSet(ConfigurableTheme.separatorForeground);   }
        public void setAcceleratorForeground(ColorUIResource acceleratorForeground)
            {   cannotSet(ConfigurableTheme.acceleratorForeground);   }
        public void setAcceleratorSelectedForeground(ColorUIResource acceleratorSelectedForeground)
            {   cannotSet(ConfigurableTheme.acceleratorSelectedForeground);   }

        /**
         * Per instance, so the explanatory header is printed once for each fallback sub-theme,
         * however many typed settings fail.
         */
        private boolean cannotSetMessageIssued = false;
        /**
         * Prints to standard error and never throws, so setResource carries on after a typed
         * setting is dropped. The first call adds a line naming the current look-and-feel class,
         * or "not configured" when that lookup fails. Every call prints the rejected id.
         */
        private void cannotSet(String primary)
        {
            String message;

            if (!cannotSetMessageIssued)
            {
                // Set before the lookup below, so a failing lookup still counts as having issued
                // the header.
                cannotSetMessageIssued = true;
                message = "Note: Cannot set Metal theme values because look-and-feel is ";

                try
                {
                    // A null look-and-feel makes getClass() throw, which selects the "not
                    // configured" wording.
                    message += "'" + UIManager.getLookAndFeel().getClass().getName() + "'.";
                }
                catch (Throwable error)
                {
                    message += "not configured.";
                }

                System.err.println(message);
            }

            System.err.println("Cannot set Metal theme value '" + primary + "'.");
        }
    }
    /**
     * Metal theme built on DefaultMetalTheme. Each configurable value has a field that starts as
     * null, a setter, and an overriding getter that returns the field when set and the base
     * theme's value otherwise. Generic entries are buffered until Metal asks the theme for its
     * custom defaults.
     */
    private static final class ConfigurableSteelTheme extends DefaultMetalTheme
                                                            implements ConfigurableSubTheme
    {
        /**
         * Reported as the theme's name; it differs from the base theme's name.
         */
        @Override
        public String getName()
                                {   return "JdlgSteel";   }

        /**
         * Null means not overridden. The getter then returns the base value, so one field can be
         * set without touching any other.
         */
        private ColorUIResource primary1 = null;
        public void setPrimary1(ColorUIResource primary1)
            {   this.primary1 = primary1;   }
        /**
         * Metal derives many public colors from the primary and secondary getters. In MetalTheme,
         * for example, getControl() returns getSecondary3(), so overriding secondary3 also changes
         * control unless control is set itself.
         */
        protected ColorUIResource getPrimary1()
            {   return (ColorUIResource)(primary1 != null ? primary1 : super.getPrimary1());   }

        private ColorUIResource primary2 = null;
        public void setPrimary2(ColorUIResource primary2)
            {   this.primary2 = primary2;   }
        protected ColorUIResource getPrimary2()
            {   return (ColorUIResource)(primary2 != null ? primary2 : super.getPrimary2());   }

        private ColorUIResource primary3 = null;
        public void setPrimary3(ColorUIResource primary3)
            {   this.primary3 = primary3;   }
        protected ColorUIResource getPrimary3()
            {   return (ColorUIResource)(primary3 != null ? primary3 : super.getPrimary3());   }

        private ColorUIResource secondary1 = null;
        public void setSecondary1(ColorUIResource secondary1)
            {   this.secondary1 = secondary1;   }
        protected ColorUIResource getSecondary1()
            {   return (ColorUIResource)(secondary1 != null ? secondary1 : super.getSecondary1());   }

        private ColorUIResource secondary2 = null;
        public void setSecondary2(ColorUIResource secondary2)
            {   this.secondary2 = secondary2;   }
        protected ColorUIResource getSecondary2()
            {   return (ColorUIResource)(secondary2 != null ? secondary2 : super.getSecondary2());   }

        private ColorUIResource secondary3 = null;
        public void setSecondary3(ColorUIResource secondary3)
            {   this.secondary3 = secondary3;   }
        protected ColorUIResource getSecondary3()
            {   return (ColorUIResource)(secondary3 != null ? secondary3 : super.getSecondary3());   }

        private FontUIResource controlTextFont = null;
        public void setControlTextFont(FontUIResource controlTextFont)
            {   this.controlTextFont = controlTextFont;   }
        /**
         * Font overrides follow the same null-means-base rule. The cast only narrows the declared
         * type of the chosen value.
         */
        public FontUIResource getControlTextFont()
            {   return (FontUIResource)(controlTextFont != null ? controlTextFont : super.getControlTextFont());   }

        private FontUIResource systemTextFont = null;
        public void setSystemTextFont(FontUIResource systemTextFont)
            {   this.systemTextFont = systemTextFont;   }
        public FontUIResource getSystemTextFont()
            {   return (FontUIResource)(systemTextFont != null ? systemTextFont : super.getSystemTextFont());   }

        private FontUIResource userTextFont = null;
        public void setUserTextFont(FontUIResource userTextFont)
            {   this.userTextFont = userTextFont;   }
        public FontUIResource getUserTextFont()
            {   return (FontUIResource)(userTextFont != null ? userTextFont : super.getUserTextFont());   }

        private FontUIResource menuTextFont = null;
        public void setMenuTextFont(FontUIResource menuTextFont)
            {   this.menuTextFont = menuTextFont;   }
        public FontUIResource getMenuTextFont()
            {   return (FontUIResource)(menuTextFont != null ? menuTextFont : super.getMenuTextFont());   }

        private FontUIResource windowTitleFont = null;
        public void setWindowTitleFont(FontUIResource windowTitleFont)
            {   this.windowTitleFont = windowTitleFont;   }
        public FontUIResource getWindowTitleFont()
            {   return (FontUIResource)(windowTitleFont != null ? windowTitleFont : super.getWindowTitleFont());   }

        private FontUIResource subTextFont = null;
        public void setSubTextFont(FontUIResource subTextFont)
            {   this.subTextFont = subTextFont;   }
        public FontUIResource getSubTextFont()
            {   return (FontUIResource)(subTextFont != null ? subTextFont : super.getSubTextFont());   }

        private ColorUIResource white = null;
        public void setWhite(ColorUIResource white)
            {   this.white = white;   }
        protected ColorUIResource getWhite()
            {   return (ColorUIResource)(white != null ? white : super.getWhite());   }

        private ColorUIResource black = null;
        public void setBlack(ColorUIResource black)
            {   this.black = black;   }
        protected ColorUIResource getBlack()
            {   return (ColorUIResource)(black != null ? black : super.getBlack());   }

        private ColorUIResource focusColor = null;
        public void setFocusColor(ColorUIResource focusColor)
            {   this.focusColor = focusColor;   }
        /**
         * Public getters such as this one are overridden directly, so setting focusColor takes
         * precedence over anything the base theme derives for it.
         */
        public ColorUIResource getFocusColor()
            {   return (ColorUIResource)(focusColor != null ? focusColor : super.getFocusColor());   }

        private ColorUIResource desktopColor = null;
        public void setDesktopColor(ColorUIResource desktopColor)
            {   this.desktopColor = desktopColor;   }
        public ColorUIResource getDesktopColor()
            {   return (ColorUIResource)(desktopColor != null ? desktopColor: super.getDesktopColor());   }

        private ColorUIResource control = null;
        public void setControl(ColorUIResource control)
            {   this.control = control;   }
        public ColorUIResource getControl()
            {   return (ColorUIResource)(control != null ? control : super.getControl());   }

        private ColorUIResource controlShadow = null;
        public void setControlShadow(ColorUIResource controlShadow)
            {   this.controlShadow = controlShadow;   }
        public ColorUIResource getControlShadow()
            {   return (ColorUIResource)(controlShadow != null ? controlShadow : super.getControlShadow());   }

        private ColorUIResource controlDarkShadow = null;
        public void setControlDarkShadow(ColorUIResource controlDarkShadow)
            {   this.controlDarkShadow = controlDarkShadow;   }
        public ColorUIResource getControlDarkShadow()
            {   return (ColorUIResource)(controlDarkShadow != null ? controlDarkShadow : super.getControlDarkShadow());   }

        private ColorUIResource controlInfo = null;
        public void setControlInfo(ColorUIResource controlInfo)
            {   this.controlInfo = controlInfo;   }
        public ColorUIResource getControlInfo()
            {   return (ColorUIResource)(controlInfo != null ? controlInfo : super.getControlInfo());   }

        private ColorUIResource controlHighlight = null;
        public void setControlHighlight(ColorUIResource controlHighlight)
            {   this.controlHighlight = controlHighlight;   }
        public ColorUIResource getControlHighlight()
            {   return (ColorUIResource)(controlHighlight != null ? controlHighlight : super.getControlHighlight());   }

        private ColorUIResource controlDisabled = null;
        public void setControlDisabled(ColorUIResource controlDisabled)
            {   this.controlDisabled = controlDisabled;   }
        public ColorUIResource getControlDisabled()
            {   return (ColorUIResource)(controlDisabled != null ? controlDisabled : super.getControlDisabled());   }

        private ColorUIResource primaryControl = null;
        public void setPrimaryControl(ColorUIResource primaryControl)
            {   this.primaryControl = primaryControl;   }
        public ColorUIResource getPrimaryControl()
            {   return (ColorUIResource)(primaryControl != null ? primaryControl : super.getPrimaryControl());   }

        private ColorUIResource primaryControlShadow = null;
        public void setPrimaryControlShadow(ColorUIResource primaryControlShadow)
            {   this.primaryControlShadow = primaryControlShadow;   }
        public ColorUIResource getPrimaryControlShadow()
            {   return (ColorUIResource)(primaryControlShadow != null ? primaryControlShadow : super.getPrimaryControlShadow());   }

        private ColorUIResource primaryControlDarkShadow = null;
        public void setPrimaryControlDarkShadow(ColorUIResource primaryControlDarkShadow)
            {   this.primaryControlDarkShadow = primaryControlDarkShadow;   }
        public ColorUIResource getPrimaryControlDarkShadow()
            {   return (ColorUIResource)(primaryControlDarkShadow != null ? primaryControlDarkShadow : super.getPrimaryControlDarkShadow());   }

        private ColorUIResource primaryControlInfo = null;
        public void setPrimaryControlInfo(ColorUIResource primaryControlInfo)
            {   this.primaryControlInfo = primaryControlInfo;   }
        public ColorUIResource getPrimaryControlInfo()
            {   return (ColorUIResource)(primaryControlInfo != null ? primaryControlInfo : super.getPrimaryControlInfo());   }

        private ColorUIResource primaryControlHighlight = null;
        public void setPrimaryControlHighlight(ColorUIResource primaryControlHighlight)
            {   this.primaryControlHighlight = primaryControlHighlight;   }
        public ColorUIResource getPrimaryControlHighlight()
            {   return (ColorUIResource)(primaryControlHighlight != null ? primaryControlHighlight : super.getPrimaryControlHighlight());   }

        private ColorUIResource systemTextColor = null;
        public void setSystemTextColor(ColorUIResource systemTextColor)
            {   this.systemTextColor = systemTextColor;   }
        public ColorUIResource getSystemTextColor()
            {   return (ColorUIResource)(systemTextColor != null ? systemTextColor : super.getSystemTextColor());   }

        private ColorUIResource controlTextColor = null;
        public void setControlTextColor(ColorUIResource controlTextColor)
            {   this.controlTextColor = controlTextColor;   }
        public ColorUIResource getControlTextColor()
            {   return (ColorUIResource)(controlTextColor != null ? controlTextColor : super.getControlTextColor());   }

        private ColorUIResource inactiveControlTextColor = null;
        public void setInactiveControlTextColor(ColorUIResource inactiveControlTextColor)
            {   this.inactiveControlTextColor = inactiveControlTextColor;   }
        public ColorUIResource getInactiveControlTextColor()
            {   return (ColorUIResource)(inactiveControlTextColor != null ? inactiveControlTextColor : super.getInactiveControlTextColor());   }

        private ColorUIResource inactiveSystemTextColor = null;
        public void setInactiveSystemTextColor(ColorUIResource inactiveSystemTextColor)
            {   this.inactiveSystemTextColor = inactiveSystemTextColor;   }
        /**
         * Reads through this, unlike its neighbours, but behaves the same: the override when set,
         * the base value otherwise.
         */
        public ColorUIResource getInactiveSystemTextColor()
            {   return (ColorUIResource)(this.inactiveSystemTextColor != null ? this.inactiveSystemTextColor : super.getInactiveSystemTextColor());   }

        private ColorUIResource userTextColor = null;
        public void setUserTextColor(ColorUIResource userTextColor)
            {   this.userTextColor = userTextColor;   }
        public ColorUIResource getUserTextColor()
            {   return (ColorUIResource)(userTextColor != null ? userTextColor : super.getUserTextColor());   }

        private ColorUIResource textHighlightColor = null;
        public void setTextHighlightColor(ColorUIResource textHighlightColor)
            {   this.textHighlightColor = textHighlightColor;   }
        public ColorUIResource getTextHighlightColor()
            {   return (ColorUIResource)(textHighlightColor != null ? textHighlightColor : super.getTextHighlightColor());   }

        private ColorUIResource highlightedTextColor = null;
        public void setHighlightedTextColor(ColorUIResource highlightedTextColor)
            {   this.highlightedTextColor = highlightedTextColor;   }
        public ColorUIResource getHighlightedTextColor()
            {   return (ColorUIResource)(highlightedTextColor != null ? highlightedTextColor : super.getHighlightedTextColor());   }

        private ColorUIResource windowBackground = null;
        public void setWindowBackground(ColorUIResource windowBackground)
            {   this.windowBackground = windowBackground;   }
        public ColorUIResource getWindowBackground()
            {   return (ColorUIResource)(windowBackground != null ? windowBackground : super.getWindowBackground());   }

        private ColorUIResource windowTitleBackground = null;
        public void setWindowTitleBackground(ColorUIResource windowTitleBackground)
            {   this.windowTitleBackground = windowTitleBackground;   }
        public ColorUIResource getWindowTitleBackground()
            {   return (ColorUIResource)(windowTitleBackground != null ? windowTitleBackground : super.getWindowTitleBackground());   }

        private ColorUIResource windowTitleForeground = null;
        public void setWindowTitleForeground(ColorUIResource windowTitleForeground)
            {   this.windowTitleForeground = windowTitleForeground;   }
        public ColorUIResource getWindowTitleForeground()
            {   return (ColorUIResource)(windowTitleForeground != null ? windowTitleForeground : super.getWindowTitleForeground());   }

        private ColorUIResource windowTitleInactiveBackground = null;
        public void setWindowTitleInactiveBackground(ColorUIResource windowTitleInactiveBackground)
            {   this.windowTitleInactiveBackground = windowTitleInactiveBackground;   }
        public ColorUIResource getWindowTitleInactiveBackground()
            {   return (ColorUIResource)(windowTitleInactiveBackground != null ? windowTitleInactiveBackground : super.getWindowTitleInactiveBackground());   }

        private ColorUIResource windowTitleInactiveForeground = null;
        public void setWindowTitleInactiveForeground(ColorUIResource windowTitleInactiveForeground)
            {   this.windowTitleInactiveForeground = windowTitleInactiveForeground;   }
        public ColorUIResource getWindowTitleInactiveForeground()
            {   return (ColorUIResource)(windowTitleInactiveForeground != null ? windowTitleInactiveForeground : super.getWindowTitleInactiveForeground());   }

        private ColorUIResource menuBackground = null;
        public void setMenuBackground(ColorUIResource menuBackground)
            {   this.menuBackground = menuBackground;   }
        public ColorUIResource getMenuBackground()
            {   return (ColorUIResource)(menuBackground != null ? menuBackground : super.getMenuBackground());   }

        private ColorUIResource menuForeground = null;
        public void setMenuForeground(ColorUIResource menuForeground)
            {   this.menuForeground = menuForeground;   }
        public ColorUIResource getMenuForeground()
            {   return (ColorUIResource)(menuForeground != null ? menuForeground : super.getMenuForeground());   }

        private ColorUIResource menuSelectedBackground = null;
        public void setMenuSelectedBackground(ColorUIResource menuSelectedBackground)
            {   this.menuSelectedBackground = menuSelectedBackground;   }
        public ColorUIResource getMenuSelectedBackground()
            {   return (ColorUIResource)(menuSelectedBackground != null ? menuSelectedBackground : super.getMenuSelectedBackground());   }

        private ColorUIResource menuSelectedForeground = null;
        public void setMenuSelectedForeground(ColorUIResource menuSelectedForeground)
            {   this.menuSelectedForeground = menuSelectedForeground;   }
        public ColorUIResource getMenuSelectedForeground()
            {   return (ColorUIResource)(menuSelectedForeground != null ? menuSelectedForeground : super.getMenuSelectedForeground());   }

        private ColorUIResource menuDisabledForeground = null;
        public void setMenuDisabledForeground(ColorUIResource menuDisabledForeground)
            {   this.menuDisabledForeground = menuDisabledForeground;   }
        public ColorUIResource getMenuDisabledForeground()
            {   return (ColorUIResource)(menuDisabledForeground != null ? menuDisabledForeground : super.getMenuDisabledForeground());   }

        private ColorUIResource separatorBackground = null;
        public void setSeparatorBackground(ColorUIResource separatorBackground)
            {   this.separatorBackground = separatorBackground;   }
        public ColorUIResource getSeparatorBackground()
            {   return (ColorUIResource)(separatorBackground != null ? separatorBackground : super.getSeparatorBackground());   }

        private ColorUIResource separatorForeground = null;
        public void setSeparatorForeground(ColorUIResource separatorForeground)
            {   this.separatorForeground = separatorForeground;   }
        public ColorUIResource getSeparatorForeground()
            {   return (ColorUIResource)(separatorForeground != null ? separatorForeground : super.getSeparatorForeground());   }

        private ColorUIResource acceleratorForeground = null;
        public void setAcceleratorForeground(ColorUIResource acceleratorForeground)
            {   this.acceleratorForeground = acceleratorForeground;   }
        public ColorUIResource getAcceleratorForeground()
            {   return (ColorUIResource)(acceleratorForeground != null ? acceleratorForeground : super.getAcceleratorForeground());   }

        private ColorUIResource acceleratorSelectedForeground = null;
        public void setAcceleratorSelectedForeground(ColorUIResource acceleratorSelectedForeground)
            {   this.acceleratorSelectedForeground = acceleratorSelectedForeground;   }
        public ColorUIResource getAcceleratorSelectedForeground()
            {   return (ColorUIResource)(acceleratorSelectedForeground != null ? acceleratorSelectedForeground : super.getAcceleratorSelectedForeground());   }

        /**
         * Created on first use and holding generic entries until Metal next builds its defaults. A
         * later put with the same id replaces the earlier one.
         */
        private Hashtable defaults = null;
        /**
         * Only buffers the entry. Nothing reaches Swing until installTheme makes Metal rebuild its
         * defaults and call addCustomEntriesToTable.
         */
        public void putDefault(String id,Object object)
        {
            if (defaults == null)
                defaults = new Hashtable();

            defaults.put(id,object);
        }

        /**
         * Called by Metal while it builds its defaults table. The base entries are added first and
         * the buffered generic entries afterwards, so on any shared key the configured value wins.
         */
        public void addCustomEntriesToTable(UIDefaults uiDefaults)
        {
            // Must run first, because putAll afterwards overwrites any base entry with the same
            // key.
            super.addCustomEntriesToTable(uiDefaults);

            if (defaults != null)
            {
                uiDefaults.putAll(defaults);
                // Cleared after one use. A later rebuild of the defaults, for example a second
                // installTheme, brings back only the base entries unless putDefault is called
                // again, whereas the typed field overrides stay in place.
                defaults = null;
            }
        }
    }
    /**
     * The same override scheme as the Steel sub-theme, built on OceanTheme, so any value left
     * unset keeps the Ocean look rather than the Steel one.
     */
    private static final class ConfigurableOceanTheme extends OceanTheme
                                                        implements ConfigurableSubTheme
    {
        /**
         * Reported as the theme's name, distinct from the Steel sub-theme's.
         */
        @Override
        public String getName()
                                {   return "JdlgOcean";   }

        private ColorUIResource primary1 = null;
        public void setPrimary1(ColorUIResource primary1)
            {   this.primary1 = primary1;   }
        /**
         * An unset field falls back to OceanTheme's own primary color, not to DefaultMetalTheme's.
         */
        protected ColorUIResource getPrimary1()
            {   return (ColorUIResource)(primary1 != null ? primary1 : super.getPrimary1());   }

        private ColorUIResource primary2 = null;
        public void setPrimary2(ColorUIResource primary2)
            {   this.primary2 = primary2;   }
        protected ColorUIResource getPrimary2()
            {   return (ColorUIResource)(primary2 != null ? primary2 : super.getPrimary2());   }

        private ColorUIResource primary3 = null;
        public void setPrimary3(ColorUIResource primary3)
            {   this.primary3 = primary3;   }
        protected ColorUIResource getPrimary3()
            {   return (ColorUIResource)(primary3 != null ? primary3 : super.getPrimary3());   }

        private ColorUIResource secondary1 = null;
        public void setSecondary1(ColorUIResource secondary1)
            {   this.secondary1 = secondary1;   }
        protected ColorUIResource getSecondary1()
            {   return (ColorUIResource)(secondary1 != null ? secondary1 : super.getSecondary1());   }

        private ColorUIResource secondary2 = null;
        public void setSecondary2(ColorUIResource secondary2)
            {   this.secondary2 = secondary2;   }
        protected ColorUIResource getSecondary2()
            {   return (ColorUIResource)(secondary2 != null ? secondary2 : super.getSecondary2());   }

        private ColorUIResource secondary3 = null;
        public void setSecondary3(ColorUIResource secondary3)
            {   this.secondary3 = secondary3;   }
        protected ColorUIResource getSecondary3()
            {   return (ColorUIResource)(secondary3 != null ? secondary3 : super.getSecondary3());   }

        private FontUIResource controlTextFont = null;
        public void setControlTextFont(FontUIResource controlTextFont)
            {   this.controlTextFont = controlTextFont;   }
        public FontUIResource getControlTextFont()
            {   return (FontUIResource)(controlTextFont != null ? controlTextFont : super.getControlTextFont());   }

        private FontUIResource systemTextFont = null;
        public void setSystemTextFont(FontUIResource systemTextFont)
            {   this.systemTextFont = systemTextFont;   }
        public FontUIResource getSystemTextFont()
            {   return (FontUIResource)(systemTextFont != null ? systemTextFont : super.getSystemTextFont());   }

        private FontUIResource userTextFont = null;
        public void setUserTextFont(FontUIResource userTextFont)
            {   this.userTextFont = userTextFont;   }
        public FontUIResource getUserTextFont()
            {   return (FontUIResource)(userTextFont != null ? userTextFont : super.getUserTextFont());   }

        private FontUIResource menuTextFont = null;
        public void setMenuTextFont(FontUIResource menuTextFont)
            {   this.menuTextFont = menuTextFont;   }
        public FontUIResource getMenuTextFont()
            {   return (FontUIResource)(menuTextFont != null ? menuTextFont : super.getMenuTextFont());   }

        private FontUIResource windowTitleFont = null;
        public void setWindowTitleFont(FontUIResource windowTitleFont)
            {   this.windowTitleFont = windowTitleFont;   }
        public FontUIResource getWindowTitleFont()
            {   return (FontUIResource)(windowTitleFont != null ? windowTitleFont : super.getWindowTitleFont());   }

        private FontUIResource subTextFont = null;
        public void setSubTextFont(FontUIResource subTextFont)
            {   this.subTextFont = subTextFont;   }
        public FontUIResource getSubTextFont()
            {   return (FontUIResource)(subTextFont != null ? subTextFont : super.getSubTextFont());   }

        private ColorUIResource white = null;
        public void setWhite(ColorUIResource white)
            {   this.white = white;   }
        /**
         * Same null-means-base rule. The fallback is whatever OceanTheme or its parent supplies.
         */
        protected ColorUIResource getWhite()
            {   return (ColorUIResource)(white != null ? white : super.getWhite());   }

        private ColorUIResource black = null;
        public void setBlack(ColorUIResource black)
            {   this.black = black;   }
        protected ColorUIResource getBlack()
            {   return (ColorUIResource)(black != null ? black : super.getBlack());   }

        private ColorUIResource focusColor = null;
        public void setFocusColor(ColorUIResource focusColor)
            {   this.focusColor = focusColor;   }
        public ColorUIResource getFocusColor()
            {   return (ColorUIResource)(focusColor != null ? focusColor : super.getFocusColor());   }

        private ColorUIResource desktopColor = null;
        public void setDesktopColor(ColorUIResource desktopColor)
            {   this.desktopColor = desktopColor;   }
        public ColorUIResource getDesktopColor()
            {   return (ColorUIResource)(desktopColor != null ? desktopColor : super.getDesktopColor());   }

        private ColorUIResource control = null;
        public void setControl(ColorUIResource control)
            {   this.control = control;   }
        public ColorUIResource getControl()
            {   return (ColorUIResource)(control != null ? control : super.getControl());   }

        private ColorUIResource controlShadow = null;
        public void setControlShadow(ColorUIResource controlShadow)
            {   this.controlShadow = controlShadow;   }
        public ColorUIResource getControlShadow()
            {   return (ColorUIResource)(controlShadow != null ? controlShadow : super.getControlShadow());   }

        private ColorUIResource controlDarkShadow = null;
        public void setControlDarkShadow(ColorUIResource controlDarkShadow)
            {   this.controlDarkShadow = controlDarkShadow;   }
        public ColorUIResource getControlDarkShadow()
            {   return (ColorUIResource)(controlDarkShadow != null ? controlDarkShadow : super.getControlDarkShadow());   }

        private ColorUIResource controlInfo = null;
        public void setControlInfo(ColorUIResource controlInfo)
            {   this.controlInfo = controlInfo;   }
        public ColorUIResource getControlInfo()
            {   return (ColorUIResource)(controlInfo != null ? controlInfo : super.getControlInfo());   }

        private ColorUIResource controlHighlight = null;
        public void setControlHighlight(ColorUIResource controlHighlight)
            {   this.controlHighlight = controlHighlight;   }
        public ColorUIResource getControlHighlight()
            {   return (ColorUIResource)(controlHighlight != null ? controlHighlight : super.getControlHighlight());   }

        private ColorUIResource controlDisabled = null;
        public void setControlDisabled(ColorUIResource controlDisabled)
            {   this.controlDisabled = controlDisabled;   }
        public ColorUIResource getControlDisabled()
            {   return (ColorUIResource)(controlDisabled != null ? controlDisabled : super.getControlDisabled());   }

        private ColorUIResource primaryControl = null;
        public void setPrimaryControl(ColorUIResource primaryControl)
            {   this.primaryControl = primaryControl;   }
        public ColorUIResource getPrimaryControl()
            {   return (ColorUIResource)(primaryControl != null ? primaryControl : super.getPrimaryControl());   }

        private ColorUIResource primaryControlShadow = null;
        public void setPrimaryControlShadow(ColorUIResource primaryControlShadow)
            {   this.primaryControlShadow = primaryControlShadow;   }
        public ColorUIResource getPrimaryControlShadow()
            {   return (ColorUIResource)(primaryControlShadow != null ? primaryControlShadow : super.getPrimaryControlShadow());   }

        private ColorUIResource primaryControlDarkShadow = null;
        public void setPrimaryControlDarkShadow(ColorUIResource primaryControlDarkShadow)
            {   this.primaryControlDarkShadow = primaryControlDarkShadow;   }
        public ColorUIResource getPrimaryControlDarkShadow()
            {   return (ColorUIResource)(primaryControlDarkShadow != null ? primaryControlDarkShadow : super.getPrimaryControlDarkShadow());   }

        private ColorUIResource primaryControlInfo = null;
        public void setPrimaryControlInfo(ColorUIResource primaryControlInfo)
            {   this.primaryControlInfo = primaryControlInfo;   }
        public ColorUIResource getPrimaryControlInfo()
            {   return (ColorUIResource)(primaryControlInfo != null ? primaryControlInfo : super.getPrimaryControlInfo());   }

        private ColorUIResource primaryControlHighlight = null;
        public void setPrimaryControlHighlight(ColorUIResource primaryControlHighlight)
            {   this.primaryControlHighlight = primaryControlHighlight;   }
        public ColorUIResource getPrimaryControlHighlight()
            {   return (ColorUIResource)(primaryControlHighlight != null ? primaryControlHighlight : super.getPrimaryControlHighlight());   }

        private ColorUIResource systemTextColor = null;
        public void setSystemTextColor(ColorUIResource systemTextColor)
            {   this.systemTextColor = systemTextColor;   }
        public ColorUIResource getSystemTextColor()
            {   return (ColorUIResource)(systemTextColor != null ? systemTextColor : super.getSystemTextColor());   }

        private ColorUIResource controlTextColor = null;
        public void setControlTextColor(ColorUIResource controlTextColor)
            {   this.controlTextColor = controlTextColor;   }
        public ColorUIResource getControlTextColor()
            {   return (ColorUIResource)(controlTextColor != null ? controlTextColor : super.getControlTextColor());   }

        private ColorUIResource inactiveControlTextColor = null;
        public void setInactiveControlTextColor(ColorUIResource inactiveControlTextColor)
            {   this.inactiveControlTextColor = inactiveControlTextColor;   }
        public ColorUIResource getInactiveControlTextColor()
            {   return (ColorUIResource)(inactiveControlTextColor != null ? inactiveControlTextColor : super.getInactiveControlTextColor());   }

        private ColorUIResource inactiveSystemTextColor = null;
        public void setInactiveSystemTextColor(ColorUIResource inactiveSystemTextColor)
            {   this.inactiveSystemTextColor = inactiveSystemTextColor;   }
        public ColorUIResource getInactiveSystemTextColor()
            {   return (ColorUIResource)(inactiveSystemTextColor != null ? inactiveSystemTextColor : super.getInactiveSystemTextColor());   }

        private ColorUIResource userTextColor = null;
        public void setUserTextColor(ColorUIResource userTextColor)
            {   this.userTextColor = userTextColor;   }
        public ColorUIResource getUserTextColor()
            {   return (ColorUIResource)(userTextColor != null ? userTextColor : super.getUserTextColor());   }

        private ColorUIResource textHighlightColor = null;
        public void setTextHighlightColor(ColorUIResource textHighlightColor)
            {   this.textHighlightColor = textHighlightColor;   }
        public ColorUIResource getTextHighlightColor()
            {   return (ColorUIResource)(textHighlightColor != null ? textHighlightColor : super.getTextHighlightColor());   }

        private ColorUIResource highlightedTextColor = null;
        public void setHighlightedTextColor(ColorUIResource highlightedTextColor)
            {   this.highlightedTextColor = highlightedTextColor;   }
        public ColorUIResource getHighlightedTextColor()
            {   return (ColorUIResource)(highlightedTextColor != null ? highlightedTextColor : super.getHighlightedTextColor());   }

        private ColorUIResource windowBackground = null;
        public void setWindowBackground(ColorUIResource windowBackground)
            {   this.windowBackground = windowBackground;   }
        public ColorUIResource getWindowBackground()
            {   return (ColorUIResource)(windowBackground != null ? windowBackground : super.getWindowBackground());   }

        private ColorUIResource windowTitleBackground = null;
        public void setWindowTitleBackground(ColorUIResource windowTitleBackground)
            {   this.windowTitleBackground = windowTitleBackground;   }
        public ColorUIResource getWindowTitleBackground()
            {   return (ColorUIResource)(windowTitleBackground != null ? windowTitleBackground : super.getWindowTitleBackground());   }

        private ColorUIResource windowTitleForeground = null;
        public void setWindowTitleForeground(ColorUIResource windowTitleForeground)
            {   this.windowTitleForeground = windowTitleForeground;   }
        public ColorUIResource getWindowTitleForeground()
            {   return (ColorUIResource)(windowTitleForeground != null ? windowTitleForeground : super.getWindowTitleForeground());   }

        private ColorUIResource windowTitleInactiveBackground = null;
        public void setWindowTitleInactiveBackground(ColorUIResource windowTitleInactiveBackground)
            {   this.windowTitleInactiveBackground = windowTitleInactiveBackground;   }
        public ColorUIResource getWindowTitleInactiveBackground()
            {   return (ColorUIResource)(windowTitleInactiveBackground != null ? windowTitleInactiveBackground : super.getWindowTitleInactiveBackground());   }

        private ColorUIResource windowTitleInactiveForeground = null;
        public void setWindowTitleInactiveForeground(ColorUIResource windowTitleInactiveForeground)
            {   this.windowTitleInactiveForeground = windowTitleInactiveForeground;   }
        public ColorUIResource getWindowTitleInactiveForeground()
            {   return (ColorUIResource)(windowTitleInactiveForeground != null ? windowTitleInactiveForeground : super.getWindowTitleInactiveForeground());   }

        private ColorUIResource menuBackground = null;
        public void setMenuBackground(ColorUIResource menuBackground)
            {   this.menuBackground = menuBackground;   }
        public ColorUIResource getMenuBackground()
            {   return (ColorUIResource)(menuBackground != null ? menuBackground : super.getMenuBackground());   }

        private ColorUIResource menuForeground = null;
        public void setMenuForeground(ColorUIResource menuForeground)
            {   this.menuForeground = menuForeground;   }
        public ColorUIResource getMenuForeground()
            {   return (ColorUIResource)(menuForeground != null ? menuForeground : super.getMenuForeground());   }

        private ColorUIResource menuSelectedBackground = null;
        public void setMenuSelectedBackground(ColorUIResource menuSelectedBackground)
            {   this.menuSelectedBackground = menuSelectedBackground;   }
        public ColorUIResource getMenuSelectedBackground()
            {   return (ColorUIResource)(menuSelectedBackground != null ? menuSelectedBackground : super.getMenuSelectedBackground());   }

        private ColorUIResource menuSelectedForeground = null;
        public void setMenuSelectedForeground(ColorUIResource menuSelectedForeground)
            {   this.menuSelectedForeground = menuSelectedForeground;   }
        public ColorUIResource getMenuSelectedForeground()
            {   return (ColorUIResource)(menuSelectedForeground != null ? menuSelectedForeground : super.getMenuSelectedForeground());   }

        private ColorUIResource menuDisabledForeground = null;
        public void setMenuDisabledForeground(ColorUIResource menuDisabledForeground)
            {   this.menuDisabledForeground = menuDisabledForeground;   }
        public ColorUIResource getMenuDisabledForeground()
            {   return (ColorUIResource)(menuDisabledForeground != null ? menuDisabledForeground : super.getMenuDisabledForeground());   }

        private ColorUIResource separatorBackground = null;
        public void setSeparatorBackground(ColorUIResource separatorBackground)
            {   this.separatorBackground = separatorBackground;   }
        public ColorUIResource getSeparatorBackground()
            {   return (ColorUIResource)(separatorBackground != null ? separatorBackground : super.getSeparatorBackground());   }

        private ColorUIResource separatorForeground = null;
        public void setSeparatorForeground(ColorUIResource separatorForeground)
            {   this.separatorForeground = separatorForeground;   }
        public ColorUIResource getSeparatorForeground()
            {   return (ColorUIResource)(separatorForeground != null ? separatorForeground : super.getSeparatorForeground());   }

        private ColorUIResource acceleratorForeground = null;
        public void setAcceleratorForeground(ColorUIResource acceleratorForeground)
            {   this.acceleratorForeground = acceleratorForeground;   }
        public ColorUIResource getAcceleratorForeground()
            {   return (ColorUIResource)(acceleratorForeground != null ? acceleratorForeground : super.getAcceleratorForeground());   }

        private ColorUIResource acceleratorSelectedForeground = null;
        public void setAcceleratorSelectedForeground(ColorUIResource acceleratorSelectedForeground)
            {   this.acceleratorSelectedForeground = acceleratorSelectedForeground;   }
        public ColorUIResource getAcceleratorSelectedForeground()
            {   return (ColorUIResource)(acceleratorSelectedForeground != null ? acceleratorSelectedForeground : super.getAcceleratorSelectedForeground());   }

        /**
         * Buffers generic entries exactly as in the Steel sub-theme. A repeated id keeps only the
         * last value.
         */
        private Hashtable defaults = null;
        public void putDefault(String id,Object object)
        {
            if (defaults == null)
                defaults = new Hashtable();

            defaults.put(id,object);
        }

        /**
         * Runs when Metal builds its defaults with this theme current. OceanTheme adds its own
         * custom entries first, and the buffered ones are laid over them.
         */
        public void addCustomEntriesToTable(UIDefaults uiDefaults)
        {
            // Must run before putAll so that configured entries replace Ocean's entries on the
            // same keys.
            super.addCustomEntriesToTable(uiDefaults);

            if (defaults != null)
            {
                uiDefaults.putAll(defaults);
                // Emptied after copying, so these entries are applied at one rebuild only and must
                // be put again before any later installTheme.
                defaults = null;
            }
        }
    }
}
