/*
 * Builds an about box from the static Version and Redist strings, a shared logo panel and the
 * running Java vendor and version, laid out with a GridBagLayout. The steps in initDialog share
 * one GridBagConstraints cursor, gbc. Each step changes gridx, gridy, gridheight or insets for the
 * steps after it, so their order fixes the layout: text labels stack in column 1 beside the logo
 * in column 0, and full-width rows follow below. setImage has to be called before any dialog is
 * constructed, because initImagePanel uses the panel it creates.
 */
package com.caldadex.services.Application;

import com.caldadex.services.tools.Strings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class AboutDialog extends JDialog {

	/**
	 * Replaces the shared logo panel with a new 108x64 panel showing img. Dialogs built afterwards
	 * use the new panel, while dialogs already built keep the old one.
	 */
	static public void setImage (Image img) {
		imagePanel = new ImagePanel (108, 64);
		imagePanel.setImage (img);
	}

	static ImagePanel imagePanel = null;

	public AboutDialog (Frame frame) {
		super (frame);
		initDialog ();
	}

	private final void initDialog () {
		initDialogInternals ();
		initProductLabel ();
		initModuleLabel ();
		initVersionLabel ();
		initRedistributionVersionLabel ();
		// Runs after the label rows so the gridheight set by initRedistributionVersionLabel, 3 or
		// 4, makes the logo span exactly those rows.
		initImagePanel ();
		initCorrectConstraintsAfterImagePanel ();
		initCopyright ();
		initAllRightsReserved ();
		initRedistributionCopyright ();
		initJavaVersionLabel ();
		initLeaveButton ();
	}

	private final void initAllRightsReserved () {
		++gbc.gridy;
		gbc.insets = new Insets (1, 11, 5, 11);
		JLabel label = new JLabel (Version.Reserved);
		label.setForeground (Color.black);
		getContentPane ().add (label, gbc);
	}

	private final void initCopyright () {
		// gridy is not advanced here, because initCorrectConstraintsAfterImagePanel already moved
		// the cursor to the first free row below the logo.
		gbc.insets = new Insets (11, 11, 0, 11);
		JLabel label = new JLabel (Version.Copyright);
		label.setForeground (Color.black);
		getContentPane ().add (label, gbc);
	}

	private final void initCorrectConstraintsAfterImagePanel () {
		// Product, module and version take rows 0 to 2, and the redistribution version takes row 3
		// when present, so the next free row is 4 or 3.
		if (Redist.Version != null)
			gbc.gridy = 4;
		else
			gbc.gridy = 3;
		gbc.gridx = 0;
		// The following rows span both columns and are one row high, which undoes the logo's
		// gridheight.
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
	}

	private final void initDialogInternals () {
		setTitle (Strings.get ("aboutjdlg.title"));
		getContentPane ().setLayout (layoutManager);
		// Every init method after this one writes into this instance, so it must be created first.
		gbc = new GridBagConstraints ();
	}

	private final void initImagePanel () {
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets (11, 11, 5, 11);
		// ImagePanel overrides getMinimumSize and getPreferredSize to return its constructor size,
		// so these calls do not change the size the layout uses.
		imagePanel.setMinimumSize (new Dimension (150, 150));
		imagePanel.setPreferredSize (new Dimension (150, 150));
		getContentPane ().add (imagePanel, gbc);
	}

	private final void initLeaveButton () {
		++gbc.gridy;
		// Centres the button; all label rows before it use the WEST anchor set in
		// initProductLabel.
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets (11, 11, 11, 11);
		Strings.setButtonText (leaveButton, "aboutjdlg.dismiss");
		leaveButton.addActionListener (new java.awt.event.ActionListener() {
			public void actionPerformed (ActionEvent e) {
				leaveButton_actionPerformed (e);
			}
		});
		getContentPane ().add (leaveButton, gbc);
	}

	private final void initModuleLabel () {
		++gbc.gridy;
		JLabel label = new JLabel (Version.Module);
		label.setForeground (Color.black);
		getContentPane ().add (label, gbc);
	}

	private final void initProductLabel () {
		// Column 1, row 0. The WEST anchor and these insets carry over to the module label and,
		// without a redistribution version, to the version label too.
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets (10, 11, 5, 11);
		JLabel label = new JLabel (Version.Product);
		label.setForeground (Color.black);
		getContentPane ().add (label, gbc);
	}

	private final void initRedistributionCopyright () {
		if (Redist.Copyright != null) {
			++gbc.gridy;
			gbc.insets = new Insets (5, 11, 5, 11);
			JLabel label = new JLabel (Redist.Copyright);
			label.setForeground (Color.black);
			getContentPane ().add (label, gbc);
		}
	}

	private final void initRedistributionVersionLabel () {
		if (Redist.Version != null) {
			++gbc.gridy;
			gbc.insets = new Insets (1, 11, 5, 11);
			JLabel label = new JLabel (Redist.Version);
			label.setForeground (Color.black);
			getContentPane ().add (label, gbc);
			// The logo spans four label rows when this extra label is present, three otherwise.
			gbc.gridheight = 4;
		}
		else
			gbc.gridheight = 3;
	}

	private final void initVersionLabel () {
		// Without a redistribution version, the insets from initProductLabel stay in force.
		if (Redist.Version != null)
			gbc.insets = new Insets (5, 11, 0, 11);
		++gbc.gridy;
		JLabel label = new JLabel (Version.Version);
		label.setForeground (Color.black);
		getContentPane ().add (label, gbc);
	}

	private final void initJavaVersionLabel() {

		String vendor = System.getProperty ("java.vendor");
		String version = System.getProperty ("java.version");

		// With vendor "V" and version "17" this gives "V Java version 17"; with both properties
		// missing it gives "unknown Java version (unknown vendor)".
		String txt = 
			(vendor != null ? vendor + " " : "") + 
			(version != null ? "Java version " + version : "unknown Java version") +
			(vendor != null ? "" : " (unknown vendor)");

		++gbc.gridy;
		JLabel label = new JLabel (txt);
		Font font = label.getFont ();
		// Plain style, one point smaller than the default label font.
		label.setFont (font.deriveFont (Font.PLAIN, font.getSize2D() - 1));
		label.setForeground (Color.black);
		getContentPane ().add (label, gbc);
	}

	private void leaveButton_actionPerformed (ActionEvent e) {
		setVisible (false);
		// dispose releases the window's native resources after it is hidden.
		dispose ();
	}

	/**
	 * Shared layout cursor; it stays null until initDialogInternals creates it.
	 */
	GridBagConstraints gbc = null;
	GridBagLayout layoutManager = new GridBagLayout ();

	JButton leaveButton = new JButton ();
}
