package com.caldadex.services.tools;

import com.caldadex.services.Application.StartUp;

import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;

public final class Strings {
	private static ResourceBundle builtin;
    private static ResourceBundle loaded;
    
    /**
     * Map-backed bundle; the map is copied so later changes to the caller's map have no effect.
     */
    private static final class HashResourceBundle extends ResourceBundle {
    	private HashMap map;
    	
    	HashResourceBundle(Map map) {
    		this.map = new HashMap(map);
    	}
    	
    	@Override
    	public Enumeration getKeys() {
    		return Collections.enumeration(map.keySet());
    	}
    	
    	@Override
    	public Object handleGetObject(String key) {
    		return map.get(key);
    	}
    }

    static {
    	String resource = "com.caldadex.resources.Strings";
    	try {
   			builtin = ResourceBundle.getBundle(resource);
   		}
   		catch (Throwable t) {
   			System.err.println("Failed to load '" + resource +
   				"': " + t.toString());
   			// Without the built-in bundle no string lookup can work, so the application exits.
   			StartUp.exit();
   		}
    }

    // Attempts to get a string from the loaded version of bundle and, if nothing
    // found, from the builtin one. Mimics the ResourceBundle.getParent() (inside) +
    // Properties.getProperty inheritance sequence (outside), if both bundles were
    // .properties.
    public static String get(String key) {
        if (loaded != null) {
            try {
                // Any lookup failure in the loaded bundle falls back to the built-in one.
                return loaded.getString(key);
            }
            catch (Throwable ignored) {
            }
        }
        // A key missing in both bundles throws MissingResourceException.
        return builtin.getString(key);
    }


    // Text format used:
    //      '&' is removed from the text; the first character following
    //      a '&' that is not itself a '&' becomes the mnemonic
    public static void setButtonText(AbstractButton buttonTarget, String key)
    {
        String text = Strings.get(key);
        int mnemonicPos = -1;
        char mnemonic = 0;
        int pos = 0;
        // Each '&' is removed and the search resumes after the following character, so "&&" yields one literal
        // '&', e.g. "Save && E&xit" shows "Save & Exit" with mnemonic X at index 8.
        while ((pos = text.indexOf('&', pos)) != -1) {
            if (pos == 0) {
                text = text.substring(pos + 1);
            }
            else {
                text = text.substring(0, pos).concat(text.substring(pos + 1));
            }
            // A trailing '&' is simply dropped.
            if (pos < text.length()) {
                char ch = text.charAt(pos);
                if ((ch != '&') && (mnemonicPos == -1)) {
                    mnemonicPos = pos;
                    mnemonic = Character.toUpperCase(ch);
                }
            }
            pos++;
        }
        buttonTarget.setText(text);
        if (mnemonicPos != -1) {
            buttonTarget.setMnemonic((int) mnemonic);
            buttonTarget.setDisplayedMnemonicIndex(mnemonicPos);
        }
    }

    // (Re)Loads resource bundle from the given file or URL. If no stream is
    // obtained, the previously loaded bundle is kept.
    public static void load(String resourceNameOrURL) throws Throwable {
        InputStream properties = StartUp.openFileOrURL(resourceNameOrURL);
        if (properties != null) {
        	loaded = new PropertyResourceBundle(properties);
        }
    }

    public static void setup(Map values) {
    	// Replaces any bundle loaded by load(); the built-in bundle remains the fallback.
    	loaded = new HashResourceBundle(values);
    }
}
