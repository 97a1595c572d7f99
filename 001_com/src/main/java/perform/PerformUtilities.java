package perform;

import com.caldadex.services.Application.PLAFDialog;
import com.caldadex.services.Application.StartUp;
import com.caldadex.services.jdlg.controls.Control;
import com.caldadex.services.jdlg.controls.ESystem;
import com.caldadex.services.jdlg.controls.PJSystemPopupMenu;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JToolTip;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.InsetsUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalTheme;
import javax.swing.plaf.nimbus.NimbusLookAndFeel;

import perform.plaf.nimbus.PNimbusLookAndFeel;
import perform.ssl.PHostnameVerifier;
import perform.ssl.PX509TrustManager;
import perform.undo.PUndoManager;

/**
 * Utilities class to work with resources and with more or less system specific things
 **/
public final class PerformUtilities {
	public final static String EDIT_TEXT_KEY = "edittext";
	public final static String LIST_BOX_KEY = "listbox";
	public static PJSystemPopupMenu SystemPopupMenu;
	public static Font MonospaceFont = new Font("DialogInput", Font.PLAIN, 12);
	public static String configFileId = null;
	public static int basePopupRule = 2000;
	public static int rightMouseRule = -1;
	public static int language = 0; // 1 = English
	public static Object popupBoxRule = null;
	/**
	 * 0 disables color scaling.
	 */
	public static int rgbScaleValue = 32;
	public static boolean isDataBOLD = false,
						isControlBOLD = false;
	public static String lookAndFeel = "Metal";
	public static String lookAndFeelTheme = "default";
	public static boolean isPerformToolBar = true;
	public static boolean isNimbusLookAndFeel = false;
	public static Font configDefaultFont = null;
	public static boolean isLookAndFeelDecorated = false,
						isButtonRolloverEnabled = true,
						isInteractiveButtonBorder = true;
	/**
	 * null means no look and feel has set a toolbar rollover preference.
	 */
	public static Boolean isToolbarRolloverEnabled = null;
	public static boolean isDialogBackgroundImage = false;
	public static boolean disableDialogCloseButton = false;
	public static String loginCgi = null;
	public static boolean cgiErrorLogin = false;
	public static boolean isMinRunSrv = false;
	protected static Properties serverIpAddr = null;
	public static int autoStart = -1;
	public static String systemFontPath = null;
	public static String[] fontsToRegister = null;
	public static boolean fontsRegistered = false;
	public static Vector<String> docFontPaths = null,
								docFonts = null;
	public static String printCommand = null;
	protected static ArrayList monospaceClass = new ArrayList();
	public static int printMode = 0;
	public static String printFontName = "Courier";
	public static int printFontSize = 12;
	public static int printLinesPortrait = 72;
	public static int printLinesLandscape = 48;
	public static float printMargin = 1.0f;
	public static String printerName = null;
	public static boolean extendedDialogResize = false;
	public static Color dialogBackgroundColor = null,
						textFieldFocusColor = null,
						comboListBgColor = null,
						comboListFgColor = null;
	public static boolean htmlIconsInitialized = false;
	public static boolean isComSunError = false;
	protected static LinkedHashMap restMap = null;
	public static Dimension maximizedDialogSize = null;
	protected static TreeMap ImageCache;
	protected static Properties colors,
							fonts;
	protected static Point toolTipLocation;
	protected static Properties jarResources;

	static {
		// Computed once at class load; later screen changes are not picked up.
		maximizedDialogSize = getAvailableScreenSize();
		ImageCache = new TreeMap();
		colors = new Properties();
		fonts = new Properties();
		// Maps the short color names used in configurations to UIManager keys.
		colors.setProperty("controltext", "Button.foreground");
		colors.setProperty("datatext", "TextField.foreground");
		colors.setProperty("labeltext", "Label.foreground");
		colors.setProperty("infotext", "Label.foreground");
		colors.setProperty("control", "Button.background");
		colors.setProperty("data", "TextField.background");
		colors.setProperty("error", "Perform.error");
		colors.setProperty("mark", "Perform.mark");
		colors.setProperty("marktext", "Perform.marktext");
		fonts.setProperty("default", "DialogInput");
		fonts.setProperty("monospace", "DialogInput");
		toolTipLocation = new Point();
		jarResources = new Properties();
		// Defaults are classpath-relative paths; initJarResource may replace them with full URL
		// strings.
		jarResources.setProperty("performIcons", "perform/icons/");
		jarResources.setProperty("performHtmlIcons", "perform/html/editor/icons/");
		jarResources.setProperty("performHtmlDocs", "perform/html/editor/docs/");
		jarResources.setProperty("performDocs", "docs/");
	}

	/**
	 * Load image from the corresponding URL and return the loaded image<br>
	 * as <code>ImageIcon</code><br>
	 * <br>
	 * @param url <code>URL</code>
	 * @return <code>ImageIcon</code>
	 **/
	public static ImageIcon createImageIcon(URL url) {
		try {
			// The cache is keyed by the URL's external form and shared by all three create
			// methods.
			Image img = (Image)ImageCache.get(url.toExternalForm());

			if (img == null) {
				img = PImageUtils.loadImage(url);

				if (img == null)
					return null;
				ImageCache.put(url.toExternalForm(), img);
			}
			return new ImageIcon(img);
		} catch(Throwable t) {}
		return null;
	}

	/**
	 * Load image from the corresponding URL and return the loaded image<br>
	 * as <code>Image</code><br>
	 * <br>
	 * @param url <code>URL</code>
	 * @return <code>Image</code>
	 **/
	public static Image createImage(URL url) {
		try {
			Image img = (Image)ImageCache.get(url.toExternalForm());

			if (img != null)
				return img;

			img = PImageUtils.loadImage(url);
			if (img != null) {
				ImageCache.put(url.toExternalForm(), img);
				return img;
			}
		} catch (Exception e) {}
		return null;
	}

	/**
	 * Load image from the corresponding URL and return the loaded image<br>
	 * as <code>BufferedImage</code><br>
	 * <br>
	 * @param url <code>URL</code>
	 * @return <code>BufferedImage</code>
	 **/
	public static BufferedImage createBufferedImage(URL url) {
		try {
			BufferedImage bitmap = (BufferedImage)ImageCache
			.get(url.toExternalForm());

			if (bitmap == null) {
				Image img = PImageUtils.loadImage(url);

				if (img != null) {
					bitmap = PImageUtils.convertImage(img);
					ImageCache.put(url.toExternalForm(), bitmap);
				}
			}
			return bitmap;
		} catch (Exception e) {}
		return null;
	}

	/**
	 * Flush all image within the ImageCache<br>
	 * <br>
	 **/
	public static void flushImageCache() {
		try {
			// Flushing frees image resources but leaves the entries in the cache.
			for (Iterator includeit = ImageCache.values().iterator();
					includeit.hasNext();)
				((Image)includeit.next()).flush();
		} catch (Exception e) {}
	}

	/**
	 * Get information about the available and the maximum used memory<br>
	 * by the JVM<br>
	 * <br>
	 * @return memory string
	 **/
	public static String getMemoryInfo() {
		StringBuilder b1 = new StringBuilder();

		b1.append("max / free: ");
		// Rounded up, so 1500 shows as 2.
		b1.append((int)Math.ceil(ESystem.getObject().getMaxmem() / 1024d)
				+ " MB / ");
		b1.append(ESystem.getObject().getFreemem() + " %");
		return b1.toString();
	}

	/**
	 * Get the specified color either from predefined colors or from<br>
	 * the defined #RRGGBB hex value<br>
	 * <br>
	 * @param name color name
	 * @return <code>Color</code>
	 **/
	public static Color getColor(String name) {
		int p1;
		String hexcolor;

		name = name.trim();
		// Text before '#' is ignored. "#FF8000" gives 0xFF8000 and is always opaque, while more
		// than 7F in eight hex digits overflows int and gives null.
		if ((p1 = name.indexOf('#')) == -1)
			// no users color definition
			return getPredefinedColor(name);
		hexcolor = name.substring(p1 + 1);
		try {
			return new Color(Integer.parseInt(hexcolor, 16));
		} catch (NumberFormatException e) {}
		return null;
	}

	/**
	 * Get the specified color from the defined #RRGGBB hex value<br>
	 * <br>
	 * @param name color name
	 * @return <code>Color</code>
	 **/
	public static Color getConfigColor(String name) {
		int p1 = 0;
		String hexcolor;
		int rgb;

		// The first character is always dropped, whether or not it is '#'.
		hexcolor = name.substring(p1 + 1);
		try {
			rgb = Integer.parseInt(hexcolor, 16);
		} catch (NumberFormatException e) {
			return null;
		}
		return new Color(rgb);
	}

	/**
	 * Get the specified predefined color<br>
	 * <br>
	 * @param name color name
	 * @return <code>Color</code>
	 **/
	public static Color getPredefinedColor(String name) {
		Color c1 = null;

		try {
			// Short names such as "data" are mapped first through the colors table, here to
			// "TextField.background". Dotted names go straight to UIManager.
			if (name.indexOf('.') == -1) {
				String key = colors.getProperty(name);
				if (key != null)
					c1 = UIManager.getColor(key);
			}
			if (c1 == null)
				c1 = UIManager.getColor(name);
			if (isNimbusLookAndFeel && c1 != null)
				// Prevent errors if set or compare the attributes
				c1 = new Color(c1.getRGB());
		} catch (Exception e) {}
		return c1;
	}

	public static void setPredefinedColor(String name, Color color) {
		try {
			// A name without a mapping gives a null key; the exception is swallowed and nothing is
			// stored.
			UIManager.put(colors.get(name), new ColorUIResource(color));
		} catch (Exception e) {}
	}

	/**
	 * Get the specified predefined color value<br>
	 * <br>
	 * @param name color name
	 * @return <code>String</code>
	 **/
	public static String getPredefinedColorValue(String name) {
		try {
			return colors.getProperty(name);
		} catch (Exception e) {}
		return null;
	}

	/**
	 * Get the requested font<br>
	 * <br>
	 * @param name font name
	 * @return <code>String</code> predefined font name or the given name
	 **/
	public static String getPredefinedFont(String name) {
		String font = fonts.getProperty(name);
		if (font != null)
			return font;
		return name;
	}

	public static void setPredefinedFont(String key, String font) {
		if (key != null)
			fonts.setProperty(key, font);
	}

	public static void replacePredefinedFont(String key, String font) {
		if (fonts.getProperty(key) != null)
			fonts.setProperty(key, font);
	}

	/**
	 * Returns the requested init font and font size impossibly<br>
	 * an edit control.<br>
	 * <br>
	 * @param name font name
	 * @return <code>Font</code>
	 **/
	public static Font getControlInitFont(Component compo, String name) {
		Font f = getInitFont(name);

		if (compo != null && (compo.getFont().getStyle() == Font.BOLD
				|| isControlBOLD))
			return f.deriveFont(Font.BOLD);
		return f;
	}

	/**
	 * Returns the requested init font and font size impossibly<br>
	 * an edit control.<br>
	 * <br>
	 * @param name font name
	 * @return <code>Font</code>
	 **/
	public static Font getDataInitFont(String name) {
		Font f = getInitFont(name);

		if (isDataBOLD)
			return f.deriveFont(Font.BOLD);
		return f;
	}

	protected static Font getInitFont(String name) {
		if (name == null || !monospaceClass.contains(name))
			return StartUp.DefaultFont;
		return MonospaceFont;
	}

	public static String getInitFontface(String name, String face) {
		if (monospaceClass.contains(name))
			return MonospaceFont.getName();
		return face;
	}

	/**
	 * Check, if the requested font is a monospace font<br>
	 * <br>
	 * @param face font name
	 * @return true = font is a monospace font
	 **/
	public static boolean isMonospaceFontName(String face) {
		// A face the platform does not know maps to a logical fallback font, so it is judged by
		// that font's metrics. Equal widths of ' ' and 'W' at 12 points count as monospace.
		FontMetrics fm = new JLabel().getFontMetrics(new Font(face, Font.PLAIN, 12));

		return fm.charWidth(' ') == fm.charWidth('W');
	}

	/**
	 * Verify the given name about an included MonospaceFont<br>
	 * <br>
	 * @param name font name
	 * @return true = given name must use a MonospaceFont
	 **/
	public static boolean isInitFont(String name) {
		if (name == null || !monospaceClass.contains(name))
			return false;
		return true;
	}

	public static void clearInitFonts() {
		try {
			monospaceClass.clear();
		} catch (Exception e) {}
	}

	public static Dimension getAvailableScreenSize() {
		try {
			// Maximum window bounds exclude areas such as taskbars. The plain screen size is the
			// fallback when this fails.
			return GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getMaximumWindowBounds().getSize();
		} catch (Throwable t) {}
		return Toolkit.getDefaultToolkit().getScreenSize();
	}

	public static boolean isMaximizedDialog(JFrame dialog) {
		try {
			// When the platform supports the maximized state, that state decides; otherwise a size
			// at least as large as the cached available size counts as maximized.
			if (Toolkit.getDefaultToolkit().isFrameStateSupported(
					Frame.MAXIMIZED_BOTH))
				return dialog.getExtendedState() == Frame.MAXIMIZED_BOTH;
		} catch (Throwable t) {
			return false;
		}
		return dialog.getWidth() >= maximizedDialogSize.width
			&& dialog.getHeight() >= maximizedDialogSize.height;
	}

	public static boolean isNormalizedDialog(JFrame dialog, int[] dims) {
		// dims must hold at least four values; index 2 is the width and index 3 the height.
		return dialog.getWidth() == dims[2] && dialog.getHeight() == dims[3];
	}

	public synchronized static void maximizeDialog(JFrame dialog) {
		try {
			if (Toolkit.getDefaultToolkit().isFrameStateSupported(
					Frame.MAXIMIZED_BOTH) && StartUp.running_on_windows) {
				dialog.setExtendedState(Frame.MAXIMIZED_BOTH);
				return;
			}
		} catch (Throwable t) {}
		dialog.setSize(maximizedDialogSize);
	}

	public static void setupPerformConfigurationVariables(Properties cfgProps,
			boolean repeatLaF) {
		String fontname, fontsize, charwidth, id, s1, s2;

		// With no configuration, Java defaults are used, except on a repeat call, where nothing
		// changes.
		if (cfgProps == null) {
			if (repeatLaF)
				return;
			// use Java defaults
			StartUp.resetLookAndFeel((String)null, false);
			SystemPopupMenu = new PJSystemPopupMenu(false);
			initPredefinedColors();
			return;
		}
		// On a repeat the look and feel is left as it is and only the remaining settings are
		// re-read.
		if (!repeatLaF)
			getLookAndFeel(cfgProps, false);
		s1 = (String)cfgProps.get("caldadex.config.set");
		if (s1 != null && s1.trim().equals("true")) {
			fontname = (String)cfgProps.get("caldadex.config.defaultfont.name");
			if (fontname != null)
				StartUp.DefaultFont = new Font(fontname.trim(), StartUp.DefaultFont.getStyle(),
					StartUp.DefaultFont.getSize());
			// The size is derived after the name is applied, so the two settings combine.
			fontsize = (String)cfgProps.get("caldadex.config.defaultfont.size");
			if (fontsize != null) {
				try {
					StartUp.DefaultFont = StartUp.DefaultFont.deriveFont(Float.parseFloat(
						fontsize.trim()));
				} catch (Exception e) {}
			}
			charwidth = (String)cfgProps.get(
					"caldadex.config.defaultfont.charwidth");
			if (charwidth != null) {
				try {
					StartUp.CharWidth = Integer.parseInt(charwidth.trim());
				} catch (Exception e) {}
			}
		}
		id = (String)cfgProps.get("perform.config.file.id");
		if (id != null) {
			// a new configuration ID was set
			if (id.trim().length() > 0)
				configFileId = id;
		}
		// enable console
		id = (String)cfgProps.get("perform.console.monitor.enabled");
		if (id != null) {
			id = id.trim();
			// monitor console enabled?
			if (id.equals("true"))
				StartUp.monitor = true;
			else
				// set console password
				StartUp.monitorPassword = id;
		}
		id = (String)cfgProps.get("perform.console.jhelp");
		if (id != null)
			StartUp.jhelpUrl = id.trim();
		// overwriting mode
		id = (String)cfgProps.get("perform.keyboard.overwritemode");
		if (id != null) {
			if (id.trim().toLowerCase().equals("true"))
				// activate
				PTextUtils.overwriteMode = true;
			else
				// deactivate
				PTextUtils.overwriteMode = false;
		}
		// decimal point key enabled?
		id = (String)cfgProps.get("perform.keyboard.decimalpoint");
		if (id != null && id.trim().toLowerCase().equals("true"))
			// yes
			PTextUtils.vkKeys[0] = true;
		id = (String)cfgProps.get("perform.keyboard.singlequote");
		if (id != null && id.trim().toLowerCase().equals("true"))
			// yes
			PTextUtils.vkKeys[5] = true;
		// numpad keyboard bug
		id = (String)cfgProps.get("perform.keyboard.numpad.bug");
		if (id != null && id.trim().toLowerCase().equals("true"))
			// yes
			PTextUtils.isNumpadBug = true;
		// keyboard userkeys
		id = (String)cfgProps.get("perform.keyboard.userkeys");
		if (id != null) {
			Vector v1 = PString.split2Vector(id.trim(), ",");
			int index = 0;

			for (int i1 = 0; i1 < v1.size(); i1++) {
				try {
					// get keyCode
					index = Integer.parseInt((String)v1.elementAt(i1));
					// get text value
					id = (String)cfgProps.get("perform.keyboard.userkey."
							+ String.valueOf(index));
					if (id != null) {
						// The user key indices share the vkKeys array, so an index of 0 or 5 also
						// switches the decimal point or single quote flag. A non-numeric or
						// out-of-range index ends the whole list at that point.
						PTextUtils.userKeys[index] = id;
						PTextUtils.vkKeys[index] = true;
					}
				} catch (Exception e) {
					break;
				}
			}
		}
		// Gets the shortcuts - configured initially in the performConfig file
		getProgsAndArgs(cfgProps);
		// base popup rule configured?
		id = (String)cfgProps.get("perform.poptext.basepopuprule");
		if (id != null) {
			id = id.trim();
			if (id.length() == 0) {
				// An empty value sets -1; an unparsable one keeps the previous rule.
				basePopupRule = -1;
			} else {
				try {
					basePopupRule = Integer.parseInt(id.trim());
				} catch(NumberFormatException e) {}
			}
		}
		// popup box rule configured?
		id = (String)cfgProps.get("perform.popupbox.rule");
		if (id != null) {
			id = id.trim();
			// is the option valid to use?
			if (id.length() != 0) {
				id = id.toLowerCase();
				try {
					// Stored as the lowercase string for "last" or "first", otherwise as an
					// Integer; an empty or unparsable value keeps the previous rule.
					if (id.equals("last") || id.equals("first"))
						popupBoxRule = id;
					else
						popupBoxRule = new Integer(Integer.parseInt(id.trim()));
				} catch (NumberFormatException e) {}
			}
		}
		// get colors and fonts
		getFontsAndColors(cfgProps);

		// Read after getFontsAndColors, because user colors may have replaced these keys.
		comboListBgColor = getUIColor("ComboBox.listBackground");
		comboListFgColor = getUIColor("ComboBox.listForeground");
		// language
		id = (String)cfgProps.get("perform.language");
		if (id != null) {
			if (id.trim().toLowerCase().trim().equals("english"))
				language = 1;
			else
				language = 0;
		}
		getJarResources(cfgProps);
		// rebuild System Popup Menu
		SystemPopupMenu = new PJSystemPopupMenu(false);
		// right mouse rule
		id = (String)cfgProps.get("perform.rightmouserule");
		if (id != null) {
			id = id.trim();
			if (id.length() == 0) {
				// An empty value sets 0; an unparsable one keeps the previous rule.
				rightMouseRule = 0;
			} else {
				try {
					rightMouseRule = Integer.parseInt(id.trim());
				} catch(NumberFormatException e) {}
			}
		}
		// console autostart feature enabled?
		id = (String)cfgProps.get("perform.console.autostart");
		if (id != null) {
			id = id.trim().toLowerCase();
			try {
				autoStart = Integer.parseInt(id);
			} catch (Exception e) {}
		}
		id = (String)cfgProps.get("perform.system.fontpath");
		if (id != null) {
			// new font path set
			fontsRegistered = false;
			systemFontPath = getFontPath(id.trim(), true);
		}
		s1 = (String)cfgProps.get("perform.system.font.register.0");
		if (s1 != null) {
			fontsRegistered = false;

			Vector v1 = new Vector();
			// Entries are read from index 0 upwards and stop at the first missing index, so a gap
			// hides every later entry.
			for (int i1 = 0; (s1 = (String)cfgProps.get(
					"perform.system.font.register." + i1)) != null; i1++) {
				s1 = s1.trim();
				// Bare file names get systemFontPath prepended with no separator added, so that
				// path must end with one. This is why the font path is read before these entries.
				if (systemFontPath != null && s1.indexOf('\\') == -1
						&& s1.indexOf('/') == -1)
					v1.addElement(systemFontPath + s1);
				else
					v1.addElement(s1);
			}
			fontsToRegister = new String[v1.size()];
			v1.copyInto(fontsToRegister);
		}
		s1 = (String)cfgProps.get("perform.doc.fontpath.register.0");
		if (s1 != null) {
			fontsRegistered = false;
			if (docFontPaths == null)
				docFontPaths = new Vector<String>();
			else
				docFontPaths.clear();
			for (int i1 = 0; (s1 = (String)cfgProps.get(
					"perform.doc.fontpath.register." + i1)) != null; i1++) {
				docFontPaths.addElement(getFontPath(s1.trim(), true));
			}
		}
		// gets the font files for the print function
		s1 = (String)cfgProps.get("perform.doc.fonts.register.0");
		if (s1 != null) {
			fontsRegistered = false;
			if (docFonts == null)
				docFonts = new Vector<String>();
			else
				docFonts.clear();
			for (int i1 = 0; (s1 = (String)cfgProps.get(
					"perform.doc.fonts.register." + i1)) != null; i1++) {
				docFonts.addElement(getFontPath(s1.trim(), false));
			}
		}
		s1 = (String)cfgProps.get("perform.print");
		if (s1 != null && s1.trim().equals("true")) {
			int i1;
			String[] sa1;

			// print mode set?
			s2 = (String)cfgProps.get("perform.print.mode");
			if (s2 != null) {
				i1 = PString.integerParseInt(s2.trim(), 0, 2);
				// Integer.MIN_VALUE is treated as the rejection result of integerParseInt.
				if (i1 > Integer.MIN_VALUE)
					// proper print mode set
					printMode = i1;
			}
			s2 = (String)cfgProps.get("perform.print.font");
			if (s2 != null) {
				sa1 = PString.split(s2, ",");
				// "name,size" sets both values; a bare name keeps the size, and an empty name
				// before the comma keeps the old name.
				if (sa1.length == 1) {
					// only name without size attached
					printFontName = sa1[0].trim();
				} else {
					// new font name for printing set
					if (sa1[0].trim().length() > 0)
						printFontName = sa1[0].trim();
					// new font size for printing set
					i1 = PString.integerParseInt(sa1[1].trim(), 2, Integer.MAX_VALUE);
					if (i1 > Integer.MIN_VALUE)
						// proper new font size set
						printFontSize = i1;
				}
			}
			s2 = (String)cfgProps.get("perform.print.pagelines");
			if (s2 != null) {
				// "portrait[,landscape]" lines per page, each at least 1.
				sa1 = PString.split(s2, ",");
				// get lines per portrait page
				i1 = PString.integerParseInt(sa1[0].trim(), 1, Integer.MAX_VALUE);
				if (i1 > Integer.MIN_VALUE)
					// new lines per portrait page set
					printLinesPortrait = i1;
				if (sa1.length > 1) {
					// get lines per landscape page
					i1 = PString.integerParseInt(sa1[1].trim(), 1, Integer.MAX_VALUE);
					if (i1 > Integer.MIN_VALUE)
						// new lines per landscape page set
						printLinesLandscape = i1;
				}
			}
			s2 = (String)cfgProps.get("perform.print.margin");
			if (s2 != null) {
				float f1 = PString.floatParseFloat(s2.trim());

				// Float.MIN_VALUE is the smallest positive float, so zero, negative values and the
				// failure result are all rejected.
				if (f1 > Float.MIN_VALUE)
					// new margin set
					printMargin = f1;
			}
			s2 = (String)cfgProps.get("perform.print.name");
			if (s2 != null)
				// new target printer name set
				printerName = s2.trim();
		}
		// ignore "atLoad" dimension limits for dialog resize
		s1 = (String)cfgProps.get("perform.dialog.extendedresize");
		if (s1 != null && s1.trim().equals("true"))
			extendedDialogResize = true;
		// disable the close button on Dialog
		s1 = (String)cfgProps.get("perform.dialog.closebutton.disable");
		if (s1 != null && s1.trim().toLowerCase().equals("true"))
			disableDialogCloseButton = true;
		// get protection cgi url
		s1 = (String)cfgProps.get("perform.security.logincgi");
		if (s1 != null) {
			// Format is "url|flag"; a flag of true lets checkLogin accept the user when the CGI
			// gives no verdict.
			String[] sa1 = PString.split(s1.trim(), "|");
			loginCgi = sa1[0].trim();
			if (sa1.length > 1) {
				sa1[1] = sa1[1].trim().toLowerCase();
				cgiErrorLogin = sa1[1].equals("true");
			}
		}
		// check for printHtml option on containeror
		id = (String)cfgProps.get("perform.htmlbrowser.print");
		if (id != null) {
			id = id.trim();
			if (id.length() > 0)
				printCommand = id;
		}
		getRestArgs(cfgProps);
		if (isMinRunSrv)
			getServerNameAndIpAddress(cfgProps);
        // Applies the new look and feel to windows that already exist. The popup menu is updated
        // on its own because it is not a child of the frame.
        if(StartUp.MasterFrame != null)
        {  
           SwingUtilities.updateComponentTreeUI(StartUp.MasterFrame);
           SwingUtilities.updateComponentTreeUI(SystemPopupMenu); 
        }
	}

	/**
	 * Setup some missing attributes on the current UIManager<br>
	 * <br>
	 **/
	public static void editUIManager() {
		if (isDialogBackgroundImage) {
			// disable background colors
			putUIColor("Dialog.background", null);
			putUIColor("ContentPane.background", null);
		}
		// change Table cell margins
		modifyTableCellBorder();
		// modify SplitPane InputMap
		InputMap map;

		// Plain F8 is moved to Shift+F8, and F6 is removed from split panes.
		if ((map = (InputMap)UIManager.get(
				"SplitPane.ancestorInputMap")) != null) {
			map.remove(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0));
			map.put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, InputEvent.SHIFT_MASK),
				"startResize");
			map.remove(KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0));
		}
		// modify some Table InputMap
		if ((map = (InputMap)UIManager.get("Table.ancestorInputMap")) != null) {
			map.remove(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));
			map.remove(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0));
			map.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK),
				"copy");
			map.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT,
				InputEvent.CTRL_MASK), "copy");
		}
		if ((map = (InputMap)UIManager.get("Table.focusInputMap")) != null) {
			map.remove(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0));
		}
		// TextField keystrokes ctrl+z & ctrl+y
		if ((map = (InputMap)UIManager.get("TextField.focusInputMap")) != null) {
			map.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK),
				PUndoManager.getUndoAction());
			map.put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK),
				PUndoManager.getRedoAction());
		}
		// TextArea keystrokes ctrl+z & ctrl+y
		if ((map = (InputMap)UIManager.get("TextArea.focusInputMap")) != null) {
			map.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK),
				PUndoManager.getUndoAction());
			map.put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK),
				PUndoManager.getRedoAction());
		}
		UIManager.put("textInactiveText", UIManager.getColor("Button.disabledText"));
	}

	/**
	 * Setup some missing attributes on the current SwingUtilities<br>
	 * <br>
	 **/
	public static void editSystemUIManager() {
		// setup margins to pass the LookAndFeel alignment enhancement
		UIManager.put("TextField.margin", new InsetsUIResource(2, 0, 0, 0));
		UIManager.put("Spinner.background", UIManager.getColor("TextField.background"));
		UIManager.put("Spinner.foreground", UIManager.getColor("TextField.foreground"));
	}

	/**
	 * Setup some missing attributes on the current SwingUtilities<br>
	 * <br>
	 **/
	public static void editMotifUIManager() {
		InputMap map;

		// hide dashed lines of Trees
		UIManager.put("Tree.drawsFocusBorderAroundIcon", Boolean.FALSE);
		// hide border botton color enhancement
		if (isButtonRolloverEnabled)
			UIManager.put("Button.focus", UIManager.getColor("activeCaptionBorder"));
		// TextField keystrokes ctrl+c, ctrl+v, ctrl+x and ctrl+a
		if ((map = (InputMap)UIManager.get("TextField.focusInputMap")) != null) {
			map.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK),
				"copy-to-clipboard");
			map.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK),
				"paste-from-clipboard");
			map.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK),
				"cut-to-clipboard");
			map.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK),
				"select-all");
		}
		// TextArea keystrokes ctrl+c, ctrl+v, ctrl+x and ctrl+a, a clear of ctrl+f
		if ((map = (InputMap)UIManager.get("TextArea.focusInputMap")) != null) {
			map.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK),
				"copy-to-clipboard");
			map.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK),
				"paste-from-clipboard");
			map.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK),
				"cut-to-clipboard");
			map.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK),
				"select-all");
			map.remove(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK));
			map.remove(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK));
		}
		// EditorPane keystrokes ctrl+c and ctrl+v, a clear of ctrl+f
		if ((map = (InputMap)UIManager.get("EditorPane.focusInputMap")) != null) {
			map.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK),
				"copy-to-clipboard");
			map.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK),
				"paste-from-clipboard");
			map.remove(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK));
			map.remove(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK));
		}
	}

	/**
	 * Setup some missing attributes on the current SwingUtilities<br>
	 * <br>
	 **/
	public static void editNimbusUIManager(NimbusLookAndFeel laf) {
		UIDefaults defs = laf.getDefaults();

		// setup margins to pass the LookAndFeel alignment enhancement
		defs.put("TextPane.contentMargins", new InsetsUIResource(2, 3, 2, 2));
		// setup margins to pass the LookAndFeel alignment enhancement
		defs.put("TextField.contentMargins", new InsetsUIResource(2, 3, 2, 2));
		defs.put("PasswordField.contentMargins", new InsetsUIResource(2, 3, 2, 2));
		// setup margins to pass the LookAndFeel alignment enhancement
		defs.put("TextArea.contentMargins", new InsetsUIResource(2, 3, 2, 2));
		// setup buttons margins to minimum
		defs.put("Button.contentMargins", new InsetsUIResource(4, 4, 4, 4));
		// label shadow and highlight colors
		defs.put("Label.shadow", UIManager.getColor("nimbusBase"));
		defs.put("Label.highlight", UIManager.getColor("nimbusLightBackground"));
		// raised border for the table header cells
		defs.put("TableHeader.cellBorder", BorderUIResource.getRaisedBevelBorderUIResource());
		// setup minimum size of the ScrollBar thumb
		defs.put("ScrollBar.minimumThumbSize", new Dimension(30, 30));
		Color c1 = UIManager.getColor("nimbusSelectionBackground");

		// selection colors of TextField and Table
		defs.put("TextField.selectionBackground",  c1);
		defs.put("Table.selectionBackground", c1);
		c1 = UIManager.getColor("nimbusSelectedText");
		defs.put("TextField.selectionForeground", c1);
		defs.put("Table.selectionForeground", c1);
		// activate the Table grid
		defs.put("Table.showGrid", new Boolean(true));
	}

	/**
	 * Get the Shortcuts defined in <code>performConfig</code> file - the _shortcuts_<br>
	 * <br>
	 * @param cfgProps <code>Properties</code> configuration file properties
	 **/
	protected static void getProgsAndArgs(Properties cfgProps) {
		int i1, i2;
		String s1, s2;
		ESystem E = ESystem.getObject();

		// get specified _shortcuts_
		for (i1 = 0; i1 < 512; i1++) {
			s1 = (String)cfgProps.get("perform.system.prog." +
									String.valueOf(i1) + ".name");
			if (s1 == null || s1.trim().length() <= 0)
				break;
			// get shortcut name from performConfig file
			s2 = s1;
			s1 = (String)cfgProps.get("perform.system.prog." +
									String.valueOf(i1) + ".path");
			if (s1 != null)
				E.putProg(s2, s1);
			else
				E.putProg(s2, "");
			for (i2 = 0; i2 < 128; i2++) {
				// get call str involved with the
				// shortcut from performConfig file
				s1 = (String)cfgProps.get("perform.system.prog." +
										String.valueOf(i1) + ".arg." +
										String.valueOf(i2));
				if (s1 == null || s1.trim().length() <= 0)
					break;
				// Arguments are stored under "<name>_<index>".
				E.putArg(s2 + "_" + String.valueOf(i2), s1);
			}
		}
	}

	/**
	 * Get the REST-services defined in <code>performConfig</code> file<br>
	 * <br>
	 * @param cfgProps <code>Properties</code> configuration file properties
	 **/
	protected static void getRestArgs(Properties cfgProps) {
		int i1;
		String s1, s2;

		/**
		 * perform.rest.<integer>.name / crypted / baseuri / username / password /
		 * logdir / filedir / logflag / logflag2 / authtype entries
		 * (until the name property is missing)
		 **/
		for (i1 = 0; i1 < 12; i1++) {
			// get REST-service label
			s1 = (String)cfgProps.get("perform.rest." + String.valueOf(i1) + ".name");
			if (s1 == null)
				break;
			if (restMap == null)
				restMap = new LinkedHashMap();
			if (s1.trim().length() > 0)
				// get REST-service name
				s2 = s1;
			else
				// get REST-service name
				s2 = String.valueOf(i1);
			// The service at index 0 is the default.
			if (i1 == 0)
				// set this name as the default REST-service name
				restMap.put("restdefaultname", s2);
			// REST-service password crypted flag
			s1 = (String)cfgProps.get("perform.rest." + String.valueOf(i1) + ".crypted");
			if (s1 != null && s1.trim().toLowerCase().equals("true"))
				restMap.put(s2 + ".crypted", new Boolean(true));
			else
				restMap.put(s2 + ".crypted", new Boolean(false));
			// REST-service baseuri
			s1 = (String)cfgProps.get("perform.rest." + String.valueOf(i1) + ".baseuri");
			if (s1 != null && s1.trim().length() > 0)
				restMap.put(s2 + ".baseuri", s1.trim());
			// REST-service username
			s1 = (String)cfgProps.get("perform.rest." + String.valueOf(i1) + ".username");
			if (s1 != null && s1.trim().length() > 0)
				restMap.put(s2 + ".username", s1.trim());
			// REST-service password
			s1 = (String)cfgProps.get("perform.rest." + String.valueOf(i1) + ".password");
			if (s1 != null && s1.trim().length() > 0)
				restMap.put(s2 + ".password", s1.trim());
			// REST-service log directory
			s1 = (String)cfgProps.get("perform.rest." + String.valueOf(i1) + ".logdir");
			if (s1 != null && s1.trim().length() > 0)
				restMap.put(s2 + ".logdir", s1.trim());
			// REST-service file directory
			s1 = (String)cfgProps.get("perform.rest." + String.valueOf(i1) + ".filedir");
			if (s1 != null && s1.trim().length() > 0)
				restMap.put(s2 + ".filedir", s1.trim());
			// REST-service log flag
			s1 = (String)cfgProps.get("perform.rest." + String.valueOf(i1) + ".logflag");
			if (s1 != null && s1.trim().length() > 0) {
				try {
					// A non-numeric logflag is skipped and leaves no key.
					restMap.put(s2 + ".logflag", new Integer(Integer
						.parseInt(s1.trim())));
				} catch (Exception e) {}
			}
			// REST-service log renew flag
			s1 = (String)cfgProps.get("perform.rest." + String.valueOf(i1) + ".logflag2");
			if (s1 != null && s1.trim().length() > 0)
				restMap.put(s2 + ".logflag2", s1.trim());
			// REST-service authorization type
			s1 = (String)cfgProps.get("perform.rest." + String.valueOf(i1) + ".authtype");
			if (s1 != null && s1.trim().length() > 0)
				restMap.put(s2 + ".authtype", s1.trim());
		}
	}

	public static Object getRestArg(String s1) {
		if (restMap != null)
			return restMap.get(s1);
		return null;
	}

	/**
	 * Set the LookAndFeel specified in the <code>perform.lookandfeel</code><br>
	 * property.<br>
	 * <br>
	 * @param cfgProps <code>Properties</code> configuration file properties
	 **/
	public static void getLookAndFeel(Properties cfgProps, boolean execResets) {
		String s1, s2;

		// The Motif runtime check runs only on Java versions above 1.8, and isComSunError is reset
		// only there.
		if (StartUp.javaVersion > 1.8) {
			// check for a Motif LookAndFeel runtime error
			isComSunError = false;
			try {
				new PPreventInitializeError2().checkMotifLAFRuntimeError();
			} catch (Throwable ex) {
				isComSunError = true;
			}
		}
		// check, if use JFrame / JDialog decoration
		s2 = (String)cfgProps.get("perform.lookandfeel.decorated");
		if (s2 != null) {
			if (s2.trim().toLowerCase().equals("true"))
				isLookAndFeelDecorated = true;
			else
				isLookAndFeelDecorated = false;
			if (isLookAndFeelDecorated)
				isLookAndFeelDecorated = PLAFDialog.setLookAndFeelDecoration(null);
			else
				PLAFDialog.setLookAndFeelDecoration(new Boolean(false));
		}
		// check, if use Perform toolbar
		s2 = (String)cfgProps.get("perform.lookandfeel.toolbar");
		if (s2 != null) {
			s2 = s2.trim().toLowerCase();
			if (s2.equals("java"))
				isPerformToolBar = false;
			else if (s2.equals("perform"))
				isPerformToolBar = true;
		}
		isDialogBackgroundImage = false;
		// get specified LookAndFeel
		s2 = (String)cfgProps.get("perform.lookandfeel");
		if (s2 != null) {
			isButtonRolloverEnabled = true;
			isInteractiveButtonBorder = true;
			isToolbarRolloverEnabled = null;
			s2 = s2.trim();
			// Cleared up front, so a branch that fails leaves the theme empty while lookAndFeel
			// keeps its previous value.
			lookAndFeelTheme = "";
			// Falls back to Metal when the Motif check failed. The chosen theme is written into
			// the caller's cfgProps, so the Metal branch below and later readers of that object
			// see it.
			if (isComSunError && (s2.equals("Motif") || s2.equals("System"))) {
				// check for using another LookAndFeel because the current is causing runtime error
				s2 = "Metal";
				if (StartUp.javaVersion > 1.4)
					cfgProps.put("perform.lookandfeel.theme", "ocean");
				else
					cfgProps.put("perform.lookandfeel.theme", "default");
			}
			if (s2.equals("Motif")) {
				lookAndFeel = "Motif";
				// Clearing the UIDefaults must come before the reset, or values from the previous
				// look and feel would survive into the new one.
				if (execResets)
					initLookAndFeel();
				StartUp.resetLookAndFeel("perform.plaf.motif.PMotifLookAndFeel", true);
				editMotifUIManager();
			} else if (s2.equals("Nimbus")) {
				lookAndFeel = "Nimbus";
				isNimbusLookAndFeel = true;
				if (execResets)
					initLookAndFeel();
				PNimbusLookAndFeel plaf = new PNimbusLookAndFeel();

				StartUp.resetLookAndFeel(plaf, true);
				isInteractiveButtonBorder = false;
				// Writes into the defaults of the instance just installed, not into UIManager, so
				// this must run after resetLookAndFeel.
				editNimbusUIManager(plaf);
			} else if (s2.equals("Kunststoff")) {
				int i1 = 0;

				try {
					s2 = (String)cfgProps.get("perform.lookandfeel.theme");
					if (s2 == null)
						// default theme
						s2 = "default";
					// init PPreventInitializeError helper
					PPreventInitializeError1 helper = new PPreventInitializeError1();
					if (execResets)
						initLookAndFeel();
					lookAndFeelTheme = helper.setCurrentKunststoffTheme(s2);
					s2 = "com.incors.plaf.kunststoff.KunststoffLookAndFeel";
					if (StartUp.resetLookAndFeel(s2, true))
						lookAndFeel = "Kunststoff";
				} catch (Throwable t) {
					i1 = 0;
					System.err.println("Error set 'KunststoffLookAndFeel': " + t.toString());
				}
			} else if (s2.equals("Skin")) {
				s2 = (String)cfgProps.get("perform.lookandfeel.theme");
				if (s2 == null)
					// default theme
					s2 = "tiqua";
				int i1 = 0;
				try {
					// init PPreventInitializeError helper
					PPreventInitializeError1 helper = new PPreventInitializeError1();
					if (execResets)
						initLookAndFeel();
					String theme = helper.setCurrentSkinTheme(s2);

					if (theme != null) {
						s2 = "com.l2fprod.gui.plaf.skin.SkinLookAndFeel";
						if (StartUp.resetLookAndFeel(s2, true)) {
							lookAndFeel = "Skin";
							isToolbarRolloverEnabled = new Boolean(true);
							isInteractiveButtonBorder = false;
							isDialogBackgroundImage = true;
							// save theme
							lookAndFeelTheme = theme;
						}
					}
				} catch (Throwable t) {
					i1 = 0;
					System.err.println("Error set 'SkinLookAndFeel': " + t.toString());
				}
			} else if (s2.equals("NimROD")) {
				int i1 = 0;
				try {
					s2 = (String)cfgProps
						.get("perform.lookandfeel.theme");
					if (s2 == null || s2.equalsIgnoreCase("default"))
						// default theme
						s2 = "Business";
					// init PPreventInitializeError helper
					PPreventInitializeError1 helper = new PPreventInitializeError1();
					if (execResets)
						initLookAndFeel();
					lookAndFeelTheme = helper.setCurrentNimRODTheme(s2);
					// set NimRODLookAndFeel look and feel
					s2 = "com.nilo.plaf.nimrod.NimRODLookAndFeel";
					if (StartUp.resetLookAndFeel(s2, true)) {
						lookAndFeel = "NimROD";
						isInteractiveButtonBorder = false;
					}
				} catch (Throwable t) {
					i1 = 0;
					System.err.println("Error set 'NimRODLookAndFeel': " + t.toString());
				}
			} else if (s2.equals("System")) {
				lookAndFeel = "System";
				isToolbarRolloverEnabled = new Boolean(true);
				isInteractiveButtonBorder = false;
				if (execResets)
					initLookAndFeel();
				StartUp.resetLookAndFeel(UIManager
						.getSystemLookAndFeelClassName(), true);
				editSystemUIManager();
			} else {
				lookAndFeel = "Metal";
				lookAndFeelTheme = "default";
				// get and save the specified metal theme if either defined!
				s2 = (String)cfgProps.get("perform.lookandfeel.theme");
				if (s2 == null)
					s2 = "default";
				if (execResets)
					initLookAndFeel();
				// The Metal theme must be set before the look and feel is installed, because
				// MetalLookAndFeel reads the current theme during installation.
				if (s2.equalsIgnoreCase("ocean")) {
					// Ocean theme
					if (!setMetalThemeGenerically("OceanTheme")) {
						// default theme
						MetalLookAndFeel.setCurrentTheme(new DefaultMetalTheme());
					} else
						lookAndFeelTheme = "ocean";
				} else
					// default theme
					MetalLookAndFeel.setCurrentTheme(new DefaultMetalTheme());
				StartUp.resetLookAndFeel("perform.plaf.metal.PMetalLookAndFeel", true);
			}
		} else {
			StartUp.resetLookAndFeel(UIManager
					.getCrossPlatformLookAndFeelClassName(), true);
		}
		// Decoration is applied again after the look and feel change, since installing a look and
		// feel can reset it.
		if (isLookAndFeelDecorated)
			PLAFDialog.setLookAndFeelDecoration(null);

		s1 = (String)cfgProps.get("perform.lookandfeel.rolloverenabled");
		if (s1 != null) {
			if (s1.trim().toLowerCase().equals("true"))
				isButtonRolloverEnabled = true;
			else
				isButtonRolloverEnabled = false;
			// Under Skin the toolbar follows the button rollover setting; other look and feels
			// keep whatever the branch above left.
			if (lookAndFeel.equals("Skin"))
				isToolbarRolloverEnabled = new Boolean(isButtonRolloverEnabled);
		}
	}

	/**
	 * Get the fonts and colors defined in <code>performConfig</code> file<br>
	 * <br>
	 * @param cfgProps <code>Properties</code> configuration file properties
	 **/
	public static void getFontsAndColors(Properties cfgProps) {
		String s2, s4;

		// Built-in colors go in first, so user colors can override them.
		initPredefinedColors();
		// add user colors if any given
		getUserColors(cfgProps);
		// user specific color scalevalue
		s2 = (String)cfgProps.get("perform.color.scalevalue");
		if (s2 != null) {
			s4 = s2.trim();
			// An empty scale value disables scaling with 0; an unparsable one keeps the previous
			// value.
			if (s4.length() == 0) {
				// disable color scaling
				rgbScaleValue = 0;
			} else {
				try {
					rgbScaleValue = Integer.parseInt(s4.trim());
				} catch (NumberFormatException e) {}
			}
		}
		// set MonospaceFont
		s2 = (String)cfgProps.get("perform.font.monospacefont.name");
		if (s2 != null)
			s2 = s2.trim();
		else
			s2 = MonospaceFont.getName();
		// A face that fails the width test is replaced by the logical "Monospaced" font.
		if (!isMonospaceFontName(s2))
			// not a monospace font
			s2 = "Monospaced";
		if (!s2.equals(MonospaceFont.getName())) {
			// set new MonospaceFont
			MonospaceFont = new Font(s2, Font.PLAIN, MonospaceFont.getSize());
			replacePredefinedFont("monospace", s2);
		}
		// get user specific list of controls having to use a MonospaceFont
		monospaceClass.clear();
		s2 = (String)cfgProps.get("perform.font.monospace.edittext");
		if (s2 != null && s2.trim().equals("true"))
			monospaceClass.add(EDIT_TEXT_KEY);
		s2 = (String)cfgProps.get("perform.font.monospace.listbox");
		if (s2 != null && s2.trim().equals("true"))
			monospaceClass.add(LIST_BOX_KEY);
		// get user specific control font BOLD definition
		s2 = (String)cfgProps.get("perform.font.bold.control");
		// The BOLD flags are only ever set to true here; a later configuration without them does
		// not reset them.
		if (s2 != null && s2.trim().equals("true"))
			isControlBOLD = true;
		// get user specific data font BOLD definition
		s2 = (String)cfgProps.get("perform.font.bold.data");
		if (s2 != null && s2.trim().equals("true"))
			isDataBOLD = true;
	}

	/**
	 * Initialize some colors, which have to be predefined at<br>
	 * any startup time<br>
	 * <br>
	 **/
	protected static void initPredefinedColors() {
		setPredefinedColor("error", Color.red); // maybe changed if redefined
		setPredefinedColor("mark", new Color(255, 255, 209));
		setPredefinedColor("marktext", new Color(255, 255, 0));
	}

	/**
	 * Get the colors defined in <code>performConfig</code> file<br>
	 * <br>
	 * @param cfgProps <code>Properties</code> configuration file properties
	 **/
	protected static void getUserColors(Properties cfgProps) {
		try {
			String aux;
			int idx1;

			// check for perform.color.index props as key=color entries
			if ((aux = (String)cfgProps.get("perform.color.0")) != null) {
				// Entries are "key=color" from perform.color.0 upwards and stop at the first
				// missing index. An entry without '=' makes substring throw, and the outer catch
				// then skips all remaining entries.
				for (int i1 = 0; aux != null; ) {
					aux = aux.trim();
					idx1 = aux.indexOf('=');
					String key = aux.substring(0, idx1).trim();

					aux = aux.substring(idx1 + 1).trim();
					if (aux.length() > 0) {
						Color color = PColorUtils.decodeColor(aux);

						if (color != null) {
							putUIColor(key, color);
							// Dialog.background is also copied to the related dialog keys, so
							// setting it once recolours all of them.
							if (key.equals("Dialog.background")) {
								// must change other derived colors too
								setDialogBackgroundColor(color);
							} else if (key.equals("ContentPane.background")) {
								dialogBackgroundColor = color;
							} else if (key.equals("TextField.focus")) {
								textFieldFocusColor = color;
							}
						}
					} else
						// use the default setting of the LookAndFeel
						putUIColor(key, null);
					aux = (String)cfgProps.get("perform.color." + ++i1);
				}
			}
		} catch (Exception ex) {
			System.err.println("PerformUtilities.getUserColor: " + ex.toString());
		}
	}

	/**
	 * Changes the default UIManager of the whole Dialog boxes
	 * for a user specific default background color<br>
	 * <br>
	 * @param c <code>Color</code>
	 **/
	public static void setDialogBackgroundColor(Color c) {
		putUIColor("Dialog.background", c);
		for (int i1 = PLAFDialog.dialogRelKeys.length - 1; i1 >= 0; i1--)
			putUIColor(PLAFDialog.dialogRelKeys[i1], c);
	}

	/**
	 * Get the server names and corresponding ip addresses<br>
	 * <br>
	 * @param cfgProps <code>Properties</code> configuration file properties
	 **/
	protected static void getServerNameAndIpAddress(Properties cfgProps) {
		int i1;
		String[] sa = new String[2];

		// check for perform.server index props to get specified influences
		for (i1 = 0; i1 < 8; i1++) {
			sa[0] = (String)cfgProps
				.get("perform.server.name." + String.valueOf(i1));
			if (sa[0] == null || sa[0].trim().length() <= 0)
				break;
			sa[1] = (String)cfgProps
				.get("perform.server.ipaddr." + String.valueOf(i1));
			if (sa[1] == null || sa[1].trim().length() <= 0)
				break;
			// Up to 8 pairs, stopping at the first missing name or address. Earlier pairs are kept
			// across calls.
			if (serverIpAddr == null)
				serverIpAddr = new Properties();
			serverIpAddr.put(sa[0].trim(), sa[1].trim());
		}
	}

	/**
	 * Get IP address from server name<br>
	 * <br>
	 * @param name server name
	 * @return <code>String</code> ip address
	 **/
	public static String getServerIpAddress(String name) {
		if (serverIpAddr != null) {
			String addr = (String)serverIpAddr.get(name);
			if (addr != null)
				return addr;
		}
		// Unmapped names are returned unchanged.
		return name;
	}

	/**
	 * Find local or jar entry resource<br>
	 * <br>
	 * @param key <code>String</code>
	 * @param entry <code>String</code>
	 * @param jar <code>String</code>
	 */
	public static void initJarResource(String key, String entry, String jar) {
		String s1;

		try {
			if (entry == null) {
				// use local resource
				s1 = (String)jarResources.get(key);
				s1 = PerformUtilities.class.getClassLoader()
							.getResource(s1).toExternalForm();
			} else {
				// entry within the given jar-archive
				StringBuilder b1 = new StringBuilder(PerformUtilities
						.class.getClassLoader()
						.getResource("jar/jdlgS.class").toExternalForm());

				// Replaces everything from the last "jdlgS.jar" to the end of the URL of this
				// library's own class. For example, "jar:file:/app/jdlgS.jar!/jar/jdlgS.class"
				// with jar "x.jar" and entry "d/" becomes "jar:file:/app/x.jar!/d/". If the URL
				// holds no "jdlgS.jar", the index is -1, replace throws, and the key keeps its old
				// value.
				b1.replace(b1.lastIndexOf("jdlgS.jar"), b1.length(), jar + "!/" + entry);
				s1 = b1.toString();
			}
		} catch (Throwable t) {
			return;
		}
		jarResources.setProperty(key, s1);
	}

	/**
	 * Gets the internal entry resource<br>
	 * <br>
	 * @param key <code>String</code>
	 * @return <code>String</code> resource
	 */
	public static String getResource(String key) {
		String s1;

		if ((s1 = jarResources.getProperty(key)) != null)
			return s1;
		return "";
	}

	/**
	 * Sets internal entry resources<br>
	 * <br>
	 * @param cfgProps <code>Properties</code> configuration file properties
	 **/
	protected static void getJarResources(Properties cfgProps) {
		int i1;
		String s1;
		String[] sa1;

		// Reads perform.jar.0 up to perform.jar.15 and stops at the first missing index.
		for (i1 = 0; i1 < 16; i1++) {
			// get next JAR resource attributs
			String skey, sentry, main;
			char c1;

			skey = "perform.jar." + String.valueOf(i1);
			if ((s1 = (String)cfgProps.get(skey)) == null)
				break;
			// Format is "archive[,alias[,entry]]". With one field the key is the archive name up
			// to its first '.' and the entry is empty, so the key points at the archive root; for
			// example "help.jar" gives key "help". If that name has no '.', the key stays
			// "perform.jar.N". With exactly two fields the entry stays null, so initJarResource
			// resolves the alias as a local classpath path taken from its current value.
			sa1 = PString.split(s1, ",");
			sentry = null;
			// get the archive name
			main = sa1[0];
			if (sa1.length > 1) {
				// get the alias resource name if any
				skey = sa1[1].trim();
				if (skey.length() == 0) {
					// set internally first part of the archive name
					c1 = '.';
					int f1 = sa1[0].indexOf(c1);

					if (f1 != -1)
						skey = sa1[0].substring(0, f1);
				}
				if (sa1.length > 2) {
					sentry = sa1[2].trim();
					// A blank third field becomes a single space, so the reference is still built
					// inside the archive rather than falling back to the local lookup.
					if (sentry.length() == 0)
						// if there is no resource filename to check
						sentry = " ";
				}
			} else {
				// set internally first part of the archive name
				c1 = '.';
				int f1 = sa1[0].indexOf(c1);

				if (f1 != -1)
					skey = sa1[0].substring(0, f1);
				sentry = "";
			}
			// create the corresponding archive/jar entry reference if any as a whole <URL.toExternalForm()>
			initJarResource(skey, sentry, main);
		}
	}

	/**
	 * Find resource<br>
	 * <br>
	 * @param key <code>Class</code>
	 * @param resource <code>String</code>
	 * @return <code>URL</code>
	 */
	public static URL getCommonJarResource(Class key, String resource) {
		try {
			return key.getClassLoader().getResource(resource);
		} catch(Throwable t) {
			return null;
		}
	}

	/**
	 * Get the tool tip location<br>
	 * <br>
	 * @param jc <code>JComponent</code>
	 * @param me <code>MouseEvent</code>
	 * @return <code>Point</code> the tool tip location
	 **/
	public static Point getToolTipLocation(JComponent jc, MouseEvent me) {
		try {
			String tipText = jc.getToolTipText();

			if (tipText == null)
				return null;
			// get tool tip
			JToolTip jtt = jc.createToolTip();
			// Force get sizes
			jtt.setTipText(tipText);
			Dimension tipsiz = jtt.getPreferredSize();
			Point pt1 = jc.getLocationOnScreen();

			// The result is the shared static toolTipLocation, so each call overwrites the point
			// returned by the previous one. Callers must copy it if they keep it, and concurrent
			// calls interfere.
			toolTipLocation.x = pt1.x + me.getX();
			// The tip is placed 20 pixels below the cursor. If it would overflow the window's
			// bottom, it moves up by 25 plus its height; if it would overflow the right edge, it
			// moves left by its width.
			toolTipLocation.y = pt1.y + me.getY() + 20;
			Point pt2 = new Point();
			pt2.x = toolTipLocation.x;
			pt2.y = toolTipLocation.y;
			// Create corect location for right to left text
			if (!jc.getComponentOrientation().isLeftToRight())
				pt2.x -= tipsiz.width;
			// Calculate popup dimension offsets
			Rectangle rect = new Rectangle(pt2.x, pt2.y,
						tipsiz.width, tipsiz.height);
			int yAdjust = getPopupFitHeight(rect, jc),
					xAdjust = getPopupFitWidth(rect, jc);
			// Adjust popup to fit fix popup into the parent window dimensions
			if (yAdjust > 0)
				toolTipLocation.y -= 25 + tipsiz.height;
			if (xAdjust > 0)
				toolTipLocation.x -= tipsiz.width;
			// Converted from screen to jc's coordinates, which is what getToolTipLocation
			// overrides are expected to return.
			SwingUtilities.convertPointFromScreen(toolTipLocation, jc);
			return toolTipLocation;
		} catch (Exception e) {}
		return null;
	}

	private static int getPopupFitWidth(Rectangle rect, Component comp) {
		if (comp != null) {
			 for (Container parent = comp.getParent(); parent != null;
					 parent = parent.getParent()) {
				 // The first enclosing JFrame, JDialog or JWindow is the bounding area. Without
				 // one the adjustment is 0 and the tip is never moved.
				 if (parent instanceof JFrame
						 || parent instanceof JDialog
						 || parent instanceof JWindow) {
					 return getWidthAdjust(parent.getBounds(), rect);
				 }
			 }
		 }
		 return 0;
	}

	private static int getPopupFitHeight(Rectangle rect, Component comp) {
		if (comp != null) {
			for (Container parent = comp.getParent(); parent != null;
					parent = parent.getParent()) {
				if (parent instanceof JFrame
						|| parent instanceof JDialog
						|| parent instanceof JWindow)
					return getHeightAdjust(parent.getBounds(), rect);
			}
		}
		return 0;
	}

	/**
	 * Returns 0 when b lies fully inside a vertically, otherwise the overflow past a's bottom plus
	 * 5. For example, a at y 0 with height 600 and b at y 580 with height 40 gives 620 - 600 + 5 =
	 * 25. Only positive results make the caller move the tip.
	 */
	private static int getHeightAdjust(Rectangle a, Rectangle b) {
		if (b.y >= a.y && (b.y + b.height) <= (a.y + a.height))
			return 0;
		else
			return (b.y + b.height) - (a.y + a.height) + 5;
	}

	/**
	 * Same rule horizontally: the overflow past a's right edge plus 5, or 0 when b fits.
	 */
	private static int getWidthAdjust(Rectangle a, Rectangle b) {
		if (b.x >= a.x && (b.x + b.width) <= (a.x + a.width))
			return 0;
		else
			return (b.x + b.width) - (a.x + a.width) + 5;
	}

	/**
	 * Get the specified UIColor<br>
	 * <br>
	 * @param key color key
	 * @return <code>Color</code>
	 **/
	public static Color getUIColor(String key) {
		try {
			if (!isNimbusLookAndFeel)
				return UIManager.getColor(key);
			// Prevent errors if set or compare the attributes
			Color c1 = UIManager.getColor(key);

			if (c1 == null)
				return null;
			return new Color(c1.getRGB());
		} catch (Exception e) {}
		return null;
	}

	/**
	 * Put the specified UIColor<br>
	 * <br>
	 * @param key color key
	 * @param color <code>Color</code>
	 **/
	public static void putUIColor(String key, Color color) {
		try {
			if (color != null)
				UIManager.put(key, new ColorUIResource(color));
			else
				UIManager.put(key, null);
		} catch (Exception e) {}
	}

	/**
	 * Set the specified color theme, if exists<br>
	 * <br>
	 * @param className color class name
	 * @return <code>boolean</code> true = theme could be set
	 **/
	protected static boolean setMetalThemeGenerically(String className) {
		Class c1 = null;
		Class[] parmType = null;
		String methodName;
		Object[] parmArgs = null;

		// check for PMetalLookAndFeel
		try {
			c1 = Class.forName("perform.plaf.metal.PMetalLookAndFeel");
		} catch (Exception e) {
			return false;
		}
		// create METHOD parameter array
		try {
			parmType = new Class[]{MetalTheme.class};
			methodName = "setCurrentTheme";
		} catch (Exception e) {
			return false;
		}
		// create ARGUMENT parameter array
		try {
			parmArgs = new Object[]{Class.forName(
				"javax.swing.plaf.metal." + className).newInstance()};
		} catch (Exception e) {
			return false;
		}
		// create LookAndFeel class <MetalTheme.class> for the new theme assignment
		try {
			// Any failure, such as a missing class or theme, returns false, and the caller then
			// falls back to DefaultMetalTheme.
			c1.getMethod(methodName, parmType).invoke(c1.newInstance(), parmArgs);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Initialize LookAndFeel<br>
	 * <br>
	 **/
	public static void initLookAndFeel() {
		// Clears every default, so callers must install a look and feel right after this.
		try {
			UIDefaults m1 = UIManager.getDefaults();

			m1.clear();
		} catch(Throwable t) {}
	}

	/**
	 * Check the specified login name<br>
	 * <br>
	 * @param login
	 * @param isCrypt
	 * @return <code>Boolean</code> with verification result or null on error
	 **/
	public static Boolean checkLogin(String login, boolean isCrypt) {
		HttpURLConnection urlc = null;
		// Use a InputStream for the request answer from CGI!
		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		Boolean rv = null;
		DataOutputStream wr = null;

		try {
			URL url = new URL(loginCgi);

			urlc = (HttpURLConnection)url.openConnection();
			urlc.setDoOutput(true);
			/**
			 * Write message to cgi - the current design!<br>
			 * 1st Operation: Write data<br>
			 * 2nd Operation: Read response<br>
			 **/
			wr = new DataOutputStream(urlc.getOutputStream());
			// Body format is "Login=<login>:1" when isCrypt is set and "Login=<login>:0"
			// otherwise, followed by a newline.
			String content = "Login=" + login + ":"
								+ String.valueOf(isCrypt ? "1" : "0"),
				response;

			wr.writeBytes(content + "\n");
			// response comes by InputStream
			is = urlc.getInputStream();
			int code = urlc.getResponseCode();

			// Only 200 to 299 counts as success.
			if (code < HttpURLConnection.HTTP_OK
					|| code >= HttpURLConnection.HTTP_OK + 100) {
				// error occured - print error code
				POptionPane.showMessageDialog(null,
					"Error while trying to read cgi - Response Code: " + String
					.valueOf(code), "ERROR", POptionPane.ERROR_MESSAGE);
			} else {
				isr = new InputStreamReader(is);
				br = new BufferedReader(isr);
				if ((response = br.readLine()) != null) {
					response = response.trim();
					// Reset so that a non-numeric answer is reported as code -1, not as the HTTP
					// status.
					code = -1;
					try {
						code = Integer.parseInt(response);
						// Only a first response line that parses to 1 means true; any other
						// integer means false.
						rv = new Boolean(code == 1);
					} catch (Exception e) {
						POptionPane.showMessageDialog(null,
							"Error while trying to read cgi - Read: " + String
							.valueOf(code), "ERROR", POptionPane.ERROR_MESSAGE);
						rv = null;
					}
				} else {
					// error occured - print error code
					POptionPane.showMessageDialog(null,
						"Error while trying to read cgi - Read: null", "ERROR",
						POptionPane.ERROR_MESSAGE);
				}
			}
		} catch(Throwable t) {
			POptionPane.showMessageDialog(null,
				"Exception while trying to start cgi: " + t.toString(),
				"ERROR", POptionPane.ERROR_MESSAGE);
			rv = null;
		}
		// Check for any CGI errors - accept login
		if (rv == null && cgiErrorLogin)
			rv = new Boolean(true);
		// Streams are closed only after the result is known, so the error dialogs above run while
		// the connection is still open.
		if (wr != null) {
			try {
				wr.close();
			} catch (Exception e) {}
		}
		if (br != null) {
			try {
				br.close();
			} catch (Exception e) {}
		}
		if (isr != null) {
			try {
				isr.close();
			} catch (Exception e) {}
		}
		if (is != null) {
			try {
				is.close();
			} catch(Exception e) {}
		}
		if (urlc != null) {
			try {
				urlc.disconnect();
			} catch(Exception e) {}
		}
		return rv;
	}

	/**
	 * Sets the border of a table cell header, remove<br>
	 * the button appearances on editing mode<br>
	 * <br>
	 **/
	protected static void modifyTableCellBorder() {
		Border border = UIManager.getBorder("TableHeader.cellBorder");

		if (border != null && border instanceof CompoundBorder) {
			// get the component for border calculations
			Insets insets = ((CompoundBorder)border).getInsideBorder()
					.getBorderInsets(new Component() {});
			// crate new internal border
			EmptyBorder eb = new EmptyBorder(insets.top, 2,
					insets.bottom, 2);
			// get external border
			Border b = ((CompoundBorder)border).getOutsideBorder();

			UIManager.put("TableHeader.cellBorder",
				new CompoundBorder(b, eb));
		}
	}

	public static String getLanguageText(String e1, String e2) {
		// Any value other than 0 selects the second text; the configuration only ever stores 0 or
		// 1.
		if (language == 0)
			return e1;
		else
			return e2;
	}

	public static String getLanguageText(AbstractButton e4, String e1, String e2) {
		int i1, i2;
		char c1;
		String s1 = getLanguageText(e1, e2);

		try {
			// the character in brackets is the mnemonic
			i1 = s1.indexOf('[');
			i2 = s1.indexOf(']');
			// "[F]ile" sets mnemonic 'F' and returns "File". Text without brackets makes substring
			// throw; the text is then returned unchanged and no mnemonic is set.
			c1 = s1.substring(i1 + 1, i2).charAt(0);
			e4.setMnemonic(c1);
			s1 = s1.substring(0, i1) + c1 + s1.substring(i2 + 1);
		} catch (Exception e) {}
		return s1;
	}

	public static void setLanguageAttributes(AbstractButton e4, String e1, String e2, char c1, char c2) {
		if (language == 0) {
			e4.setText(e1);
			e4.setMnemonic(c1);
		} else {
			e4.setText(e2);
			e4.setMnemonic(c2);
		}
	}

	public static Object getAttributeValueGenerically(Control cntrl, String keyS) {
		Class[] parmType = new Class[0];
		StringBuilder buf = new StringBuilder(keyS);

		// keyS must not be empty; setCharAt throws before the try. "name" becomes "getName".
		buf.setCharAt(0, Character.toUpperCase(buf.charAt(0)));
		keyS = "get" + buf.toString();
		// create ARGUMENT parameter array
		Object[] parmArgs = new Object[0];
		Object value = null;

		try {
			value = cntrl.getClass().getMethod(keyS, parmType)
						.invoke(cntrl, parmArgs);
			// Only String or Integer results are passed back; any other return type gives null.
			if (value instanceof String || value instanceof Integer)
				return value;
		} catch (Exception e) {}
		return null;
	}

	public static boolean setAttributeValueGenerically(Control cntrl,
			String key, Object value) {
		Class[] parmType;
	
		try {
			// An Integer value looks for a setter taking primitive int, not Integer.
			if (value instanceof Integer)
				parmType = new Class[]{Integer.TYPE};
			else if (value instanceof String)
				parmType = new Class[]{String.class};
			else
				return false;
		} catch (Exception e) {
			return false;
		}
		StringBuilder buf = new StringBuilder(key);

		buf.setCharAt(0, Character.toUpperCase(buf.charAt(0)));
		key = "set" + buf.toString();
		// create ARGUMENT parameter array
		Object[] parmArgs = null;

		parmArgs = new Object[]{value};
		try {
			cntrl.getClass().getMethod(key, parmType).invoke(cntrl, parmArgs);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Disable verification for the selected host<br>
	 * <br>
	 * @param s1 "true" or a comma separated host list
	 */
	public static void disableSslVerification(String s1) {
		try {
			// Create a trust manager that does not validate certificate chains
			TrustManager[] trustAllCerts = new TrustManager[]{new PX509TrustManager()};

			// Install the all-trusting trust manager
			SSLContext sc = SSLContext.getInstance("SSL");

			// The context must be initialised before its socket factory is taken.
			sc.init(null, trustAllCerts, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			// Create all-trusting host name verifier
			PHostnameVerifier hv = new PHostnameVerifier();

			// Restricted to special hosts?
			if (!s1.equals("true"))
				hv.setValidHosts(PString.split(s1.trim(), ","));
			// Install the all-trusting host verifier
			HttpsURLConnection.setDefaultHostnameVerifier(hv);
		} catch (Throwable t) {
			System.err.println(t.toString());
		}
	}

	private static String getFontPath(String s1, boolean isSystem) {
		String path = s1;
		// try to recreate path if refers a environment variable definition
		int i1 = s1.indexOf('%');
		int i2 = s1.lastIndexOf('%');

		if (i1 != i2) {
			// try to get the environment variabe content
			if (!s1.equals("%%")) {
				// "%FONTS%/x" becomes the value of FONTS followed by "/x". Text before the first
				// '%' is dropped, an unset variable gives null, and a single '%' or none leaves
				// the path unchanged.
				path = ESystem.getEnvVar(s1.substring(i1 + 1, i2), false);
				if (path != null)
					path += s1.substring(i2 + 1).trim();
			} else {
				// empty variable reference
				if (isSystem)
					path = "";
				else
					path = null;
			}
		}
		return path;
	}

}
