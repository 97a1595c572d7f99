/*
 * Declares the content, maximum content, cx, maxchars and editable properties shared by edit
 * controls, with editable exchanged as an int.
 */
package com.caldadex.services.jdlg.controls;

public interface PIEditControl {

	/**
	 * Attribute names under which these properties are set and read.
	 */
	public static final String CONTENT_ATTR_NAME = "content";
	public static final String MCONTENT_ATTR_NAME = "mcontent";
	public static final String CX_ATTR_NAME = "cx";
	public static final String MAXCHARS_ATTR_NAME = "maxchars";
	public static final String EDITABLE_ATTR_NAME = "editable";

	public void setContent(String aTxt);

	public String getContent();

	public String getMaxcontent();

	public int setCx(int cx);

	public int getCx();

	public void setMaxchars(int maxchars);

	public int getMaxchars();

	public void setEditable(int editable);

	public int getEditable();

}
