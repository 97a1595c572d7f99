/*
 * Acts as a placeholder control with a hidden, non-opaque panel as its peer and an eloq2swing that
 * does nothing. Known attribute names are accepted on set without the value being stored. On get
 * they answer "" for title, file, topic, forw, backw and link, and 0 for the rest. An index on a
 * known name returns 8, and unknown names go to the base class.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.services.protocols.dlg.Dlg;

/*******************************************
 * EHelpText		                           *
 *                                         *
 * "Dummy" Implementierung für Helptext/App  *
 * Swing-Versionen benötigen sowas nicht!    *
 *******************************************/
public class EHelpText extends AbstractControl
{

/*******************************************
 * Constructor			                   *
 *******************************************/
public EHelpText()
{
		// Hidden and transparent, so the control takes part in the dialog without showing
		// anything.
		peer = new javax.swing.JPanel();
		peer.setVisible(false);
		((javax.swing.JComponent) peer).setOpaque(false);
}

/**
 * No state is held, so there is nothing to sync to Swing.
 */
public void eloq2swing(boolean fromPopup)
{
}


/*******************************************
 * getClassName   						   *
 *******************************************/
public String getClassName()
{
    return CLASS_ATTR_NAME;
}


/*******************************************
 * setAttributeValue		                   *
 *      check if attr is in list           *
 *******************************************/
public int setAttributeValue(Dlg.Rq.SET rqSET, Dlg.Rs.STATUS rsSTATUS) throws Dlg.Status
{
	// first, see if one of our attributes was recognized
	if (attributeList.containsKey(rqSET.attr))
	{
		// check if index is set ==> not valid for this method
		if (rqSET.index != null)
		{
			// Without an index a known name returns 0, but the value is discarded, so a later get
			// still gives the fixed answer.
			return 8;
		}

		// return OK
		return 0;
	}

	// pass to my parent
	return super.setAttributeValue(rqSET, rsSTATUS);
}


/*******************************************
* getAttributeValue			               *
*******************************************/
public int getAttributeValue(Dlg.Rq.GET rqGET, Dlg.Rs.GET rsGET)
{
	Integer	attrID;

	if ((attrID = (Integer) attributeList.get(rqGET.attr)) != null)
	{
		// check if index is set ==> not valid for this method
		if (rqGET.index != null)
		{
			return 8;
		}

		switch(attrID.intValue())
		{
		// All string-valued names answer "", whatever was set.
		case TITLE_ATTR_ID:
		case FILE_ATTR_ID:
		case TOPIC_ATTR_ID:
		case FORW_ATTR_ID:
		case BACKW_ATTR_ID:
		case LINK_ATTR_ID:
				rsGET.setValueString("");
				break;

		// Numeric names, and through default any other mapped ID, answer 0.
		case CX_ATTR_ID:
		case CY_ATTR_ID:
		case BORDER_ATTR_ID:
		case HSB_ATTR_ID:
		case VSB_ATTR_ID:
		default:
				rsGET.setValueInt(0);
				break;
		}

		return 0;
	}

	// pass to my parent for further attribute checking
	return super.getAttributeValue(rqGET, rsGET);
}


/*******************************************
 * Static Variables                        *
 *******************************************/

// Map Attribute Names --> IDs
private static 		java.util.HashMap	attributeList	= new java.util.HashMap();
/**
 * The IDs decide only which fixed answer get returns.
 */
private static final int BORDER_ATTR_ID	= 0;
private static final int TITLE_ATTR_ID	= 1;
private static final int HSB_ATTR_ID	= 2;
private static final int VSB_ATTR_ID	= 3;
private static final int FILE_ATTR_ID	= 4;
private static final int TOPIC_ATTR_ID	= 5;
private static final int FORW_ATTR_ID	= 6;
private static final int BACKW_ATTR_ID	= 7;
private static final int LINK_ATTR_ID	= 8;
private static final int CX_ATTR_ID		= 9;
private static final int CY_ATTR_ID		= 10;


// Attribute and class names for property setting
public static final String CLASS_ATTR_NAME	= "HelpText";
public static final String BORDER_ATTR_NAME= "border";
public static final String TITLE_ATTR_NAME	= "title";
public static final String HSB_ATTR_NAME	= "hsb";
public static final String VSB_ATTR_NAME	= "vsb";
public static final String FILE_ATTR_NAME	= "file";
public static final String TOPIC_ATTR_NAME	= "topic";
public static final String FORW_ATTR_NAME	= "forw";
public static final String BACKW_ATTR_NAME	= "backw";
public static final String LINK_ATTR_NAME	= "link";
public static final String CX_ATTR_NAME		= "cx";
public static final String CY_ATTR_NAME		= "cy";


static {
	// Set and get consult this map first, so every name put here is accepted by set and answered
	// by get instead of reaching the base class.
	attributeList.put(BORDER_ATTR_NAME,	new Integer(BORDER_ATTR_ID));
	attributeList.put(TITLE_ATTR_NAME,	new Integer(TITLE_ATTR_ID));
	attributeList.put(HSB_ATTR_NAME,	new Integer(HSB_ATTR_ID));
	attributeList.put(VSB_ATTR_NAME,	new Integer(VSB_ATTR_ID));
	attributeList.put(FILE_ATTR_NAME,	new Integer(FILE_ATTR_ID));
	attributeList.put(TOPIC_ATTR_NAME,	new Integer(TOPIC_ATTR_ID));
	attributeList.put(FORW_ATTR_NAME,	new Integer(FORW_ATTR_ID));
	attributeList.put(BACKW_ATTR_NAME,	new Integer(BACKW_ATTR_ID));
	attributeList.put(LINK_ATTR_NAME,	new Integer(LINK_ATTR_ID));
	attributeList.put(CX_ATTR_NAME,		new Integer(CX_ATTR_ID));
	attributeList.put(CY_ATTR_NAME,		new Integer(CY_ATTR_ID));
}

}
