/*
 * Tracks the combo box whose popup may be open in one static field and, once activated, hides that
 * popup when the mouse is pressed outside it. Registering a new box first hides the previous box's
 * visible popup.
 */
package com.caldadex.services.jdlg.controls;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

@SuppressWarnings("serial")
public final class PCommonAWTEventListener extends JPanel implements  AWTEventListener {


		public static EJComboBox comboBox = null;
		
		public static void registerComboBox(EJComboBox ev) {
			if (comboBox != null && comboBox.isPopupVisible()) {
				comboBox.hideComboPopup();
			}
			comboBox = ev;
		}
		
		public static void unregisterComboBox(EJComboBox ev) {
			// Unregistering any box other than the tracked one leaves the field unchanged.
			if (comboBox != null && comboBox.equals(ev)) {
				comboBox = null;
			}
		}

		public PCommonAWTEventListener () {
		}

		public void activateAWTEventListener() {
			getToolkit().addAWTEventListener(this,65535L);
		}

		public void deactivateAWTEventListener() {
			getToolkit().removeAWTEventListener(this);
		}

		@Override
		public void eventDispatched(AWTEvent event) {
			// Close the open popup when the mouse is pressed outside the combo box
			if (comboBox!=null && comboBox.isPopupVisible() && event.getID() == MouseEvent.MOUSE_PRESSED) {
					if (!comboBox.isCommonAncestorOf((Component)event.getSource())) {
		              	comboBox.hideComboPopup();
		              	// After this, later presses do nothing until another box registers;
		              	// consuming the press keeps it from reaching its target.
		              	comboBox = null;
		              	((InputEvent) event).consume();
					}
			}
		}

	} // end of class PCommonAWTEventListener
