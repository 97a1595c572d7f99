/*
 * Supplies shared Border instances so that components reuse one object per border kind.
 * setInteractiveBorder swaps bevel variants on a button by AWT event id. The menu bar border is
 * built from look-and-feel colors during class initialization, and the next createMenuBarBorder
 * call after updateColors is set recolors it in place.
 */
package perform;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.border.Border;

import perform.border.PSoftBevelBorder;
import perform.border.PStatusFieldBorder;
import perform.border.PUnderlineBorder;

public final class PBorderUtils	{ 
	public static final int INITIAL_BORDER = -1;
	
	protected static final Border sharedSoftRaisedBevelBorder = new PSoftBevelBorder (1); // one per application
	protected static final Border sharedSoftLoweredBevelBorder = new PSoftBevelBorder (0);
	protected static final Border sharedSoftHighRaisedBevelBorder = new PSoftBevelBorder (2);
	protected static final Border sharedStatusBorder = new PStatusFieldBorder ();
	protected static final Border sharedMenuBarBorder = getMenuBarBorder (); // one per p-L&F
	/**
	 * Setting this true makes the next createMenuBarBorder call reread the UI colors and then
	 * clear the flag.
	 */
	public static boolean updateColors = false;

	public static Border createStatusFieldBorder ()	{ 
	    return sharedStatusBorder;
	}

	public static Border createMenuBarBorder ()	{ 
		if (updateColors == false)	{ 
			return sharedMenuBarBorder;
		}
		updateMenuBarBorder ();
		updateColors = false;
		return sharedMenuBarBorder;
	}
	
	/**
	 * Disabled buttons only change border for INITIAL_BORDER and mouse exit; e.g. a disabled
	 * button receiving 504 keeps its current border because instance stays null, as do unknown
	 * ids.
	 */
	public static void setInteractiveBorder (javax.swing.JButton source, int borderState)	{ 
		try	{ 
			// shared instances of the borders are used
			boolean interactive = source.isEnabled ();
			Border instance = null;
			switch (borderState)	{ 
				case INITIAL_BORDER:
					instance = sharedSoftRaisedBevelBorder;
					break;
				case 501: // mouse pressed
					if (interactive)	{ 
						instance = sharedSoftLoweredBevelBorder;
					}
					break;
				case 502: // mouse released
				case 1001: // action performed
					if (interactive)	{ 
						instance = sharedSoftRaisedBevelBorder;
					}
					break;
				case 504: // mouse entered
					if (interactive)	{ 
						instance = sharedSoftHighRaisedBevelBorder;
					}
					break;
				case 505: // mouse exited
					instance = sharedSoftRaisedBevelBorder;
					break;
				default:	{ 
					// intentionally
				}
				break;
			}
			if (instance != null)
				source.setBorder (instance);
		}
		catch (Exception e)	{ 
		}
	}
	
	protected static Border getMenuBarBorder ()	{ 
		// Label keys take precedence, with MenuBar keys as fallback; a color missing under both is
		// passed on as null.
		Color shadow = PerformUtilities.getUIColor ("Label.shadow");
		if (shadow == null)	{ 
	    	shadow = PerformUtilities.getUIColor ("MenuBar.shadow");
		}
		Color highlight = PerformUtilities.getUIColor ("Label.highlight");
		if (highlight == null)	{ 
		    highlight = PerformUtilities.getUIColor ("MenuBar.highlight");
		}
	    return new PUnderlineBorder (shadow, highlight);
	}
	
	/**
	 * Changes the shared instance rather than creating a new one, so every component already
	 * holding the menu bar border shows the new colors.
	 */
	protected static void updateMenuBarBorder ()	{ 
		Color shadow = PerformUtilities.getUIColor ("Label.shadow");
		if (shadow == null)	{ 
	    	shadow = PerformUtilities.getUIColor ("MenuBar.shadow");
		}
		Color highlight = PerformUtilities.getUIColor ("Label.highlight");
		if (highlight == null)	{ 
		    highlight = PerformUtilities.getUIColor ("MenuBar.highlight");
		}
		// update the global shared instance
		((PUnderlineBorder)sharedMenuBarBorder).setBorderColors (shadow, highlight);
	}
	
	/**
	 * Returns the same lowered bevel that pressed buttons receive.
	 */
	public static Border getTableEditorBorder ()	{ 
	    return sharedSoftLoweredBevelBorder;
	}
}
