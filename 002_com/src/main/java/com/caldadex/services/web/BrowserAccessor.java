/*
 * Opens a URL in a browser, either through the JNLP BasicService or by running a configured system
 * command that wraps the URL between a prefix and a postfix. The first showURL call picks the
 * route and stores it in static fields shared by every instance.
 */
package com.caldadex.services.web;

import com.caldadex.services.Application.StartUp;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;

public class BrowserAccessor
{	
	private static boolean initialized=false;
	private static boolean hasJnlpBrowser=false;
	private static String systemCallPrefix=null, systemCallPostfix=null;
	
	public BrowserAccessor()
	{
	}
	
	public boolean showURL(String url) {
		if (url==null||url.length()==0) return false;
		if (!initialized) {
			initialized=true;
			// On Windows the JNLP lookup is skipped, so the system command is always used.
			if (!StartUp.running_on_windows) try {
				if (((BasicService)
					ServiceManager.lookup("javax.jnlp.BasicService")
					).isWebBrowserSupported()) hasJnlpBrowser=true;
			} catch (Throwable throwable) {}
			// Without a JNLP browser service, fall back to the configured system command
			if (!hasJnlpBrowser) {
				Object cmdPre=StartUp.HelpConfig.get("caldadex.help.cmdpre");
				systemCallPrefix=cmdPre==null?" ":" "+cmdPre;
				Object cmdPost=StartUp.HelpConfig.get("caldadex.help.cmdpost");
				systemCallPostfix=cmdPost==null?"":(String)cmdPost;
			}
		}
		try {
			if (hasJnlpBrowser) return (
				(BasicService)ServiceManager.lookup("javax.jnlp.BasicService")
				).showDocument(new URL(url));
			else {
				Process process=Runtime.getRuntime().exec(
					commandLine(url));
				// Blocks until the command ends; only exit code 0 counts as success, and any
				// exception falls through to false.
				process.waitFor();
				return (process.exitValue()==0?true:false);
			}
		} catch (Throwable throwable) {
		}
		return false;
	}
	
	private static final String COMMAND_DELIMITERS=" \t\n\r\f";
	
	private static String[] commandLine(String url) {
		// showURL has set both; a missing setting gives a blank prefix and an empty postfix.
		String pre=String.valueOf(systemCallPrefix);
		String post=String.valueOf(systemCallPostfix);
		List<String> args=new ArrayList<String>();
		StringTokenizer preTokens=new StringTokenizer(pre, COMMAND_DELIMITERS);
		while (preTokens.hasMoreTokens()) args.add(preTokens.nextToken());
		String target=url;
		if (!args.isEmpty() && pre.length()>0
				&& COMMAND_DELIMITERS.indexOf(pre.charAt(pre.length()-1))<0)
			target=args.remove(args.size()-1)+target;
		StringTokenizer postTokens=new StringTokenizer(post, COMMAND_DELIMITERS);
		if (post.length()>0 && COMMAND_DELIMITERS.indexOf(post.charAt(0))<0
				&& postTokens.hasMoreTokens())
			target=target+postTokens.nextToken();
		args.add(target);
		while (postTokens.hasMoreTokens()) args.add(postTokens.nextToken());
		return args.toArray(new String[args.size()]);
	}
	
	/**
	 * Returns null when the JNLP service is unavailable or the code base cannot be converted.
	 */
	public static URI jnlpCodeBase () {
		try {
			return ((BasicService)ServiceManager.lookup (
				"javax.jnlp.BasicService")).getCodeBase().toURI();
		} catch (Throwable throwable) { return null; }
	}
}
