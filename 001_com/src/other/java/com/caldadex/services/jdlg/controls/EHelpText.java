/*
 * Help-text control whose peer is a hidden, non-opaque GridPanel, so it shows nothing itself.
 * Attributes the base class answers with 8 go to GetSet_EHelpText, and since eloq2swing is empty,
 * setters change only fields.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.nonvisuals.GetSet_EHelpText;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;

import javax.swing.JComponent;

public class EHelpText extends AbstractControl {

  /**
   * Nothing is pushed to the peer, which stays hidden.
   */
  public void      eloq2swing() {}

  public final static String CLASS_ATTR_NAME = "helptext";

  public String getClassName() {return CLASS_ATTR_NAME;}

	public int setter (SetMessage msg, String name, ControlsManager cm) {
	  int set_type = super.setter(msg, name, cm);
		// Only a base result of 8 passes the attribute to GetSet_EHelpText; other results return
		// unchanged.
		if (set_type != 8) return set_type;
	   return GetSet_EHelpText.setter(msg, this, name, cm);
	}

	public int getter (String name, GetResponseMessage grm, ControlsManager cm) {
	  int get_type = super.getter(name, grm, cm);
		if (get_type != 8) return get_type;
	   return GetSet_EHelpText.getter(name, this, grm, cm);
	}

	public static final String TITLE_ATTR_NAME = "title";
	public static final String HSB_ATTR_NAME = "hsb";
	public static final String VSB_ATTR_NAME = "vsb";
	public static final String FILE_ATTR_NAME = "file";
	public static final String TOPIC_ATTR_NAME = "topic";
	public static final String FORW_ATTR_NAME = "forw";
	public static final String BACKW_ATTR_NAME = "backw";
	public static final String LINK_ATTR_NAME = "link";
	public static final String CX_ATTR_NAME = "cx";
	public static final String CY_ATTR_NAME = "cy";

////////////////////// constructors /////////////////////////////////////////

  public EHelpText () {
    super();
    peer = new GridPanel();
    // Hidden and transparent from the start, so the panel takes no visible part in the dialog.
    peer.setVisible(false);
    ((JComponent)peer).setOpaque(false);
  }
}
