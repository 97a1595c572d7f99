/*
 * Holds a display scale factor, defaulting to 1.0, and an untyped vector of controls.
 */
package com.caldadex.services.tools;

import java.util.Vector;

public class DialogContainer {
	// attributes
	public double fScale = 1.0;
	public Vector controls = new Vector();
}
