package com.caldadex.services.Application;

/**
 * 
 * This class contains the version string of this release.
 * 
 */
  	  
public class Version {

	public static final String Product = "Caldadex JDLG";

	final static String Module = "Java(tm) based Dialog Server";

	/**
	 * Not final: the static block appends the build and may prefix "Based on ".
	 */
	static String Version = "Version ";

	public static final String Build = "2.0.19";

	static {
		Version += Build;
		// Marks a redistributed build so the version line reads "Based on Version 2.0.19".
		if (Redist.Version != null || Redist.Copyright != null)
			Version = "Based on " + Version;
	}
	
	final static String Copyright = "Copyright © 2002-2025 Example Vendor Ltd.";
	
	final static String Reserved = "All rights reserved.";

	final static String TagName = "2.0.19";
	
}
