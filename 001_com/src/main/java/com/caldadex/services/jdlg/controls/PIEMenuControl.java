/*
 * Declares one method returning a Vector of popup classes.
 */
package com.caldadex.services.jdlg.controls;

import java.util.Vector;

public interface PIEMenuControl {

	public Vector getPopupClasses();

}
