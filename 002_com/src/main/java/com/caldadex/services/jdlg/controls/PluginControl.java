/*
 * Wraps a dynamically loaded plugin object as a dialog control. loadPlugin builds a class name,
 * instantiates it through the context class loader and takes the peer component from the plugin's
 * onCreate call; if the class is missing, it uses a DummyPlugin instead. Attribute get and set
 * requests are answered first for the rule-override attribute, then by the plugin's onGet/onSet
 * with a parsed index list, and otherwise by the base control. Focus, font, disposal and
 * data-transfer events are passed to the plugin around the base implementation, and
 * requiresApiVersion records the API level that gates fireRuleOnLosingFocus.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.api.DummyPlugin;
import com.caldadex.api.Jdlg;
import com.caldadex.api.Plugin;
import com.caldadex.api.UnifiedData;
import com.caldadex.services.protocols.dlg.Dlg;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyListener;
import java.util.LinkedList;

public class PluginControl
	extends AbstractControl
	implements Jdlg
{
	/**
	 * Stays null when loading throws before an instance is assigned, and most forwarding methods
	 * skip the plugin in that case.
	 */
	private Plugin    plugin          = null;
	/**
	 * Keeps the name exactly as passed so clone can call loadPlugin with it again, while
	 * pluginClassName holds the capitalised form.
	 */
	private String    pluginName      = null;
	private String    pluginClassName = null;
	private boolean   isDummyPlugin   = false;
	/**
	 * True means this control listens for keys on the peer; it is cleared when the plugin is
	 * itself a KeyListener.
	 */
	private boolean   defaultKeyboard = true;

	public static final String RULEOVERRIDE_ATTR_NAME = "ruleoverride";

	public boolean loadPlugin(String className)
	{
		pluginClassName = className;
		String name = className;

		pluginName = className;

		try {
			// Example: "ui.mytable" gives start 3 and becomes "ui.Mytable"; with no dot, start is
			// 0, so "mytable" becomes "Mytable"; an empty name throws at the substring and ends in
			// the Throwable branch.
			int start = (className.lastIndexOf('.') + 1);

			name = pluginClassName = (className.substring(0, start).toLowerCase() +
					className.substring(start, start+1).toUpperCase() +
					className.substring(start+1) );

			// The class is resolved under the "com.caldadex." prefix through the context class
			// loader.
			plugin = (Plugin) Thread.currentThread().getContextClassLoader().
						loadClass("com.caldadex." + pluginClassName).newInstance();

			// A plugin that handles keys itself gets no listener from this control, and its focus
			// traversal keys stay enabled.
			if (plugin instanceof KeyListener)
				defaultKeyboard = false;

			// If onCreate returns null, the method falls through and returns false even though the
			// plugin instance has been assigned.
			if ((peer = plugin.onCreate(this)) != null)
			{
				if (defaultKeyboard)
				{
					peer.addKeyListener(this);
					// With traversal keys disabled, Swing delivers Tab and Shift-Tab to the key
					// listener instead of consuming them for focus traversal.
					peer.setFocusTraversalKeysEnabled(false);
				}

				return true;
			}
		}
		catch(ClassNotFoundException e) {
			//
			// Fall back to a dummy plugin when the plugin class is missing
			//
			System.err.println("Plugin '" + name + "' not found");
			plugin = new DummyPlugin(pluginClassName);
			peer = plugin.onCreate(this);
			// The flag makes setAttributeValue report success for attributes the dummy cannot
			// handle.
			isDummyPlugin = true;
			return (peer != null);
		}
		catch(ClassCastException e) {
			System.err.println( "'" + name +
				"' does not implement the com.caldadex.api.Plugin interface" );
		}
		catch(Throwable e) {
			System.err.println("Failed to load plugin '" + name + "'");
			e.printStackTrace(System.err);
		}

		return false;
	}

	protected void finalize() throws Throwable
	{
		dispose();
	}

	public void dispose()
	{
		if (isDisposed == false)
		{
			// The plugin's onDispose runs before the base dispose.
			if (plugin != null)
				plugin.onDispose();

			super.dispose();
		}
	}

	public Object clone()
	{
		Object result = null;

		if (plugin != null && pluginName != null)
		{
			try {
				PluginControl clone = new PluginControl();

				// The clone runs the name conversion again from the original name, so it resolves
				// the same class.
				if (clone.loadPlugin(pluginName))
				{
					cloneAttributes(clone);

					// Attributes are copied before the clone's plugin gets its onClone call with
					// this plugin; returns null if loading or cloning fails.
					clone.plugin.onClone(plugin);

					result = clone;
				}
			}
			catch(Throwable e) {
				System.err.println("Failed to clone plugin '"+pluginName+"'");
				e.printStackTrace(System.err);
			}
		}

		return result;
	}

	public void cloneAttributes(PluginControl clone)
	{
		clone.ruleOverride = ruleOverride;

		super.cloneAttributes(clone);
	}

	//
	// Get element index: parses indices like 1][2][3 into a list,
	// returns 0 on success and 8 on a malformed index
	//
	private final int makeIndex(LinkedList list, String index)
	{
		int  start = 0, end, next;

		// Trace for "1][2][x": the first pass finds end 1 and next 2, so it adds int 1; the second
		// adds int 2; the last finds neither bracket and adds string "x", then returns 0. Input
		// "1]" returns 8 because ']' has no following '['.
		do {
			end = index.indexOf(']', start);
			next = index.indexOf('[', start);

			if (next == -1) {
				if (end != -1)
					return 8;
			}

			else if (end == -1 || next != (end+1))
				return 8;

			String item;

			// With no ']' left, the rest of the string is the final item.
			if (end == -1)
				item = ((start == 0) ? index : index.substring(start));

			else
				item = index.substring(start, end);

			try {
				// Numeric items become integer data, so "01" becomes 1; anything else is kept as a
				// string.
				list.add(new UnifiedData(Integer.parseInt(item)));
			}
			catch (NumberFormatException e) {
				list.add(new UnifiedData(item));
			}

			if (next == -1)
				return 0;

			start = next + 1;
		} while (true);
	}

	public int setAttributeValue(Dlg.Rq.SET set, Dlg.Rs.STATUS rsStatus)
		throws Dlg.Status
	{
		// The rule-override attribute is handled here, so the plugin never sees it.
		if (set.attr.equals(RULEOVERRIDE_ATTR_NAME))
		{
			setRuleOverride(set.getValueInt());
			return 0;
		}
		else if (plugin != null)
		{
			LinkedList idx = null;

			if (set.index != null)
			{
				int rc;

				// A malformed index returns 8 directly, without asking the base control.
				if ((rc = makeIndex(idx = new LinkedList(), set.index)) != 0)
					return rc;
			}

			UnifiedData ud;

			// Type 1 selects the integer value; every other type is read as a string.
			if (set.v_type == 1)
				ud = new UnifiedData(set.getValueInt());
			else
				ud = new UnifiedData(set.getValueString());

			if (plugin.onSet(set.attr, idx, ud))
				return 0;
		}

		// Reached when no plugin is loaded or the plugin's onSet returns false.
		int rc = super.setAttributeValue(set, rsStatus);

		//
		// Ignore any errors when we're dealing with a dummy plugin
		//
		return isDummyPlugin ? 0 : rc;
	}

	public int getAttributeValue(Dlg.Rq.GET get, Dlg.Rs.GET rsGet)
	{
		if (get.attr.equals(RULEOVERRIDE_ATTR_NAME))
		{
			rsGet.setValueInt(getRuleOverride());
			return 0;
		}
		else if (plugin != null)
		{
			LinkedList idx = null;

			if (get.index != null)
			{
				int rc;

				if ((rc = makeIndex(idx = new LinkedList(), get.index)) != 0)
					return rc;
			}

			UnifiedData ud;

			// A null result means the plugin does not handle the attribute, so the base control
			// answers.
			if ((ud = plugin.onGet(get.attr, idx)) != null)
			{
				if (ud.isStringData())
					rsGet.setValueString(ud.getStringData());
				else
					rsGet.setValueInt(ud.getIntData());

				return 0;
			}
		}

		return super.getAttributeValue(get, rsGet);
	}

	public void eloq2swing(boolean frompaint)
	{
		// The plugin is notified before the base transfer here, whereas swing2eloq notifies it
		// after the base.
		if (plugin != null)
			plugin.onEloq2Swing();

		super.eloq2swing(frompaint);
	}

	public void swing2eloq(Dlg.Rs.DO rsDo)
	{
		super.swing2eloq(rsDo);

		if (plugin != null)
			plugin.onSwing2Eloq();
	}

	public void focusReceived(AbstractControl src)
	{
		super.focusReceived(src);

		if (plugin != null)
			plugin.onFocusReceived();
	}

	public void focusLost(AbstractControl dest)
	{
		if (plugin != null)
			plugin.onFocusLost();

		super.focusLost(dest);
	}

	public boolean fireRuleOnLosingFocus()
	{
		// Only plugins that recorded API 1.1 or later through requiresApiVersion are asked; a
		// plugin that never called it stays at 0.0 and gets false.
		if (plugin != null && pluginHasApiVersion(1, 1))
			return plugin.fireRuleOnLosingFocus();

		return false;
	}

	public boolean isFocusable(boolean tabbing)
	{
		// Focusability depends only on the plugin; the tabbing argument is not used.
		if (plugin != null)
			return plugin.isFocusable();

		return false;
	}

	public void onTabFocus(boolean get)
	{
		if (plugin != null)
			plugin.onTabFocus(get);
	}

	public Component getFocusPeer()
	{
		Component focus = null;

		if (plugin != null)
		{
			// The plugin may name its own focus component; null falls back to the peer.
			if ((focus = plugin.onGetFocusPeer()) != null)
				return focus;
		}

		return peer;
	}

	public void fontModified(Font font)
	{
		super.fontModified(font);

		if (plugin != null)
			plugin.onFontModified(font);
	}

	public String getClassName()
	{
		return (plugin != null) ? plugin.getClass().getName() : "";
	}

	public void triggerRule()
	{
		if (rule != 0)
			getRuleManager().fireRule(this);
	}

	public void triggerRule(int rule)
	{
		//
		// Nop
		//
	}

	public void obtainFocus()
	{
		getRuleManager().requestFocus(this);
	}

	public void defaultKeyboardHandler(boolean enable)
	{
		// Acts only on a change, so this method never adds the listener twice.
		if (enable != defaultKeyboard)
		{
			defaultKeyboard = enable;

			if (peer != null)
			{
				if (enable)
					peer.addKeyListener(this);
				else
					peer.removeKeyListener(this);
			}
		}
	}

	public KeyListener getKeyboardListener()
	{
		return this;
	}

	public Dimension getGridDimension()
	{
		return getLayoutGrid();
	}

	//
	// RuleOverride
	//
	protected boolean ruleOverride = false;

	public void setRuleOverride(int on)
	{
		if (plugin == null)
			return;

		// Ignored while no plugin is loaded.
		ruleOverride = (on != 0) ? true : false;
	}

	public int getRuleOverride()
	{
		if (plugin == null)
			return 0;

		// Returns 1 only when the override is set and the plugin's onRuleOverride also returns
		// true.
		return ruleOverride ? ((plugin.onRuleOverride()) ? 1 : 0) : 0;
	}

	//
	// Version checking
	private static final int API_MAJOR_VERSION = 1, API_MINOR_VERSION = 3;
	/**
	 * Stay 0.0 until requiresApiVersion accepts a request.
	 */
	private int plugin_major_version = 0, plugin_minor_version = 0;

	public int apiMajorVersion()
	{
		return API_MAJOR_VERSION;
	}

	public int apiMinorVersion()
	{
		return API_MINOR_VERSION;
	}

	public boolean requiresApiVersion(int apiMajorVersion, int apiMinorVersion)
	{
		// With 1.3 available, a request for 1.2 is accepted and recorded, while 1.4 or 2.0 is
		// refused and logged.
		if (API_MAJOR_VERSION < apiMajorVersion || (API_MAJOR_VERSION == apiMajorVersion &&
			API_MINOR_VERSION < apiMinorVersion) )
		{
			System.err.println( "Plugin '" + pluginClassName + "' requires api version " +
					apiMajorVersion + "." + apiMinorVersion + " (available: " +
					API_MAJOR_VERSION + "." + API_MINOR_VERSION + ")" );
			return false;
		}
		else {
			plugin_major_version = apiMajorVersion;
			plugin_minor_version = apiMinorVersion;
			return true;
		}
	}

	private boolean pluginHasApiVersion(int apiMajor, int apiMinor)
	{
		// Example: a recorded 1.2 passes a check for 1.1, and 0.0 fails it.
		return ( plugin_major_version > apiMajor ||
				 (plugin_major_version == apiMajor && plugin_minor_version >= apiMinor) );
	}

	//
	// Checks whether a plugin class can be loaded and implements Plugin
	public static boolean hasPlugin(String name)
	{
		try {
			int start = name.lastIndexOf('.');

			if (start >= 0)
				start++;
			else
				start = 0;

			// Uses the "com.caldadex.plugin." prefix, not the "com.caldadex." prefix used by
			// loadPlugin; an empty name throws and returns false.
			name = ( "com.caldadex.plugin." + name.substring(0, start).toLowerCase() +
				name.substring(start, start+1).toUpperCase() +
				name.substring(start+1) );

			// The class is instantiated to test its type, so its constructor runs; any failure
			// returns false.
			if ((Thread.currentThread().getContextClassLoader().loadClass(name).
					newInstance() instanceof Plugin) == false)
				return false;

			return true;
		}
		catch(Throwable e) {
			return false;
		}
	}
}
