/*
 * Shows HTML or plain text in a scrollable editor pane, taken either from a content string or from
 * a URL. Links of the form eloq:[n][/fragment] run a dialog rule instead of loading a page.
 * Setters only change fields and set isModified, and eloq2swing later pushes that state to the
 * pane. URL pages are loaded on a background thread that hands off to the Swing event thread.
 * Setting content clears the URL, and setting a URL replaces the content with "" or an error
 * message, so the getters report whichever is the current source. Listeners on the pane handle tab
 * focus moves, search shortcuts, popup menus and the hand cursor over links.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.services.Application.StartUp;
import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.nonvisuals.GetSet_EHTMLViewer;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;
import com.caldadex.services.tools.pkg;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

import perform.PerformUtilities;

/**
 * The editor pane is the peer that gets all listeners, while getPeer hands out the scroll pane
 * wrapping it; the constructor creates both.
 */
public class EHTMLViewer extends AbstractControl
               implements KeyListener, MouseListener, HyperlinkListener,
                  PIAutoResizeControl {

  public final static String CLASS_ATTR_NAME = "htmlview";

  public final static String CONTENT_ATTR_NAME    = "content";
  public final static String URL_ATTR_NAME        = "url";
  public final static String MIMETYPE_ATTR_NAME   = "mimetype";
  public final static String ADD_ATTR_NAME        = "add";
  public final static String CLEAR_ATTR_NAME      = "clear";

  public final static String LASTPATHFRAGMENT_ATTR_NAME = "lastlinkfragment";

  /**
   * Outcomes of parseEloqSchema, read by handleEloqSchema: ERROR when no link was parsed, DEFAULT
   * runs the control's own rule, SPECIAL runs the rule number given in the link.
   */
  public static final int RULE_HANDLING_ERROR = 0;
  public static final int RULE_HANDLING_DEFAULT = 1;
  public static final int RULE_HANDLING_SPECIAL = 2;

  // ---------------------------------------------------------

  public String getClassName() {
    return CLASS_ATTR_NAME;
  }

  /**
   * content and surl/url are the two page sources; a non-empty content wins, see getContent,
   * getUrl and eloq2swing.
   */
  protected String content = "";

  protected String surl = "";

  protected String mime_type = "text/html"; // html as default mime_type
  /**
   * Mime types setMimeType accepts; any other value falls back to text/html.
   */
  protected static Set allowed_mimetypes = null;
  static {
    allowed_mimetypes = new TreeSet();
    allowed_mimetypes.add("text/html");
    allowed_mimetypes.add("text/plain");
  }

  protected URL url = null;

  /**
   * Text after the slash of the last eloq link, read through getLastPathFragment and cleared by
   * eloq2swing while the parent reports getInDo.
   */
  protected String lastLinkFragment = "";

  protected EJScrollPane sp = null;

  /**
   * Cursor type saved when the pointer enters a link, put back on exit or activation.
   */
  protected int lastCursor = 0;

  protected int specialized_rule = 0;

  protected int rule_handling = RULE_HANDLING_ERROR;

  static final int asyncPrio = Thread.MIN_PRIORITY; // 1

  /**
   * Splits on ':' and '/' with the delimiters returned as tokens, then walks them by hand.
   * "eloq:/a/b" gives DEFAULT with fragment "a/b"; "eloq:" gives DEFAULT with no fragment;
   * "eloq:3/x" gives SPECIAL, rule 3, fragment "x"; "eloq:3" gives SPECIAL with an empty fragment.
   * "eloq:3x" fails at parseInt, "eloq:3:x" fails for lack of a slash, and text not starting with
   * "eloq" then ":" returns false.
   */
  protected boolean parseEloqSchema(String stmt) {
    StringTokenizer stok  = null;
    String tok = null;
    // tokens should look like this: "eloq:[<nr.int.>|/]"

    stok  = new StringTokenizer(stmt, ":/", true);

    // Reset before parsing so each call starts from ERROR with no fragment; every true return sets
    // DEFAULT or SPECIAL.
    rule_handling = RULE_HANDLING_ERROR;
    lastLinkFragment = "";
    specialized_rule = 0;

    if (stok.hasMoreTokens()) {
      tok = stok.nextToken();

      if (tok.equals("eloq")) {
        if (stok.hasMoreTokens()) {
  	  tok = stok.nextToken();

	  if (tok.equals(":")) {
	    if (stok.hasMoreTokens()) {
	      tok = stok.nextToken();

	      if (tok.equals("/")) {
	        if (stok.hasMoreTokens()) {
	  	  String ss = "";
	  	  // The remaining tokens are joined with their delimiters, so inner slashes survive:
	  	  // tokens a, /, b give "a/b".
	  	  while (stok.hasMoreTokens()) {
	  	    ss += stok.nextToken();
	  	  }
	  	  lastLinkFragment = ss;
		  // whether it is 0 or not, but to be sure
	  	  specialized_rule = 0;
	  	  rule_handling = RULE_HANDLING_DEFAULT;
	  	  return true;
	        } else {
	          lastLinkFragment = "";
	  	  // whether it is 0 or not, but to be sure
	          specialized_rule = 0;
	  	  rule_handling = RULE_HANDLING_DEFAULT;
	  	  return true;
		}
	      } else {
	        try {
	          // The number after the colon becomes the rule that handleEloqSchema runs in place of
	          // the control's own.
	          specialized_rule = Integer.parseInt(tok);
	        } catch (Exception e) {
	          pkg.getTracer().write(this,"parseEloqSchema",tok+
	                                      " is not a number!");
	          specialized_rule = 0;
	          return false;
	        }

	        if (stok.hasMoreTokens()) {
	          tok = stok.nextToken();

	          if (tok.equals("/")) {
	            if (stok.hasMoreTokens()) {
	  	      String ss = "";
	  	      while (stok.hasMoreTokens()) {
	  	        ss += stok.nextToken();
	  	      }
	  	      lastLinkFragment = ss;
	  	      rule_handling = RULE_HANDLING_SPECIAL;
	  	      return true;
	            } else {
		      rule_handling = RULE_HANDLING_SPECIAL;
		      lastLinkFragment = "";
	              return true;
		    }
	          } else {
	            if (pkg.trace)
		      pkg.getTracer().write(this,"parseEloqSchema",
	                                      "path fragment not seperated with '/'! "+stmt);
	            return false;
	          }
	        } else {
		  rule_handling = RULE_HANDLING_SPECIAL;
	          return true;
	        }
	      }
	    } else {
	      rule_handling = RULE_HANDLING_DEFAULT;
	      return true;
            }
	  } else {
    	    return false;
	  }
        } else {
	  return false;
        }
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  /**
   * RULE_HANDLING_ERROR -> just return <code>true</code>
   * RULE_HANDLING_DEFAULT -> 'raw' handling <code>handleRule()</code>
   * RULE_HANDLING_SPECIAL -> {specialized_rule} with handling <code>handleRule()</code>
   */
  protected boolean handleEloqSchema(HyperlinkEvent he) {
    int rule_saved = -1;

    // Only links without a URL are taken as eloq links, parsed from the description text; a true
    // result tells hyperlinkUpdate not to load anything.
    if (he.getURL() == null) {
      if (parseEloqSchema(he.getDescription())) {
	switch(rule_handling) {
	  case RULE_HANDLING_DEFAULT:
	    handleRule();
	    break;
	  case RULE_HANDLING_SPECIAL:
	    // The inherited rule is swapped for the link's rule just for the handleRule call and put
	    // back after it.
	    rule_saved = rule;
	    rule = specialized_rule;
	    handleRule();
	    rule = rule_saved;
	    break;
	  default:
	    throw new Error("Unallowed RULE_HANDLING_("+
	                      rule_handling+") ?!?");
	}
	return true;
      } else {
	if (pkg.trace)
	  pkg.getTracer().write(this,"handleEloqSchema","failed!"+
	                            "\n  schema="+he.getDescription()+
				    " special_rule="+specialized_rule+
	                            " lastLinkFragment="+lastLinkFragment);
        return true; // looks nice, it will get an empty page
      }
    } else {
      return false;
    }
  }

  public void hyperlinkUpdate(HyperlinkEvent he) {
    // Activated links that are not eloq links are loaded into the pane; frame links go to the
    // HTMLDocument so only the target frame changes.
    if (he.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
      if (!handleEloqSchema(he)) {
        JEditorPane pane = (JEditorPane) he.getSource();

        ((AbstractDocument) pane.getDocument()).setAsynchronousLoadPriority(asyncPrio
);

        if (he instanceof HTMLFrameHyperlinkEvent) {
          HTMLFrameHyperlinkEvent  evt = (HTMLFrameHyperlinkEvent)he;
          HTMLDocument doc = (HTMLDocument)pane.getDocument();
          doc.processHTMLFrameHyperlinkEvent(evt);
        } else {
          try {
            // Keeping url and surl in step with the followed link makes getUrl report the page now
            // shown.
            url = he.getURL();

            if (url != null) {
              surl = url.toExternalForm();
              pane.setPage(url);
            } else {
              if (pkg.trace)
                pkg.getTracer().write(this,"hyperlinkUpdate","<A href=\"\"> Attribute is null???");
            }
          } catch (Exception e) {
            pkg.getTracer().write(this,"hyperlinkUpdate",e.toString());
          }
        }
        // set back from pointing finger
        peer.setCursor(Cursor.getPredefinedCursor(lastCursor));
      }
    } else {
      // ENTERED saves the current cursor type before showing the hand, which EXITED and ACTIVATED
      // then restore.
      if (he.getEventType() == HyperlinkEvent.EventType.ENTERED) {
        lastCursor = peer.getCursor().getType();
        peer.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      } else if (he.getEventType() == HyperlinkEvent.EventType.EXITED) {
        peer.setCursor(Cursor.getPredefinedCursor(lastCursor));
      }
    }
  }

  /** control specific key handling; tab key presses are consumed.
   */
  public void keyPressed(KeyEvent ke) {
    if (pkg.trace)
      pkg.getTracer().write(this, "keyPressed",
		                        "Event: "+ke.toString()+
			                "\n  Path: "+getPath());

  // Input the base class takes over is not handled further; otherwise tab is consumed so the pane
  // inserts no tab character, and the focus move happens in keyReleased.
  if (consumeInputEvent(ke))
      return;

    if (ke.getKeyChar() == '\t')
       ke.consume();
  }

  public void keyTyped(KeyEvent ke) {
    if (pkg.trace)
      pkg.getTracer().write(this, "keyTyped",
		                        "Event: "+ke.toString()+
			                "\n  Path: "+getPath());
  if (consumeInputEvent(ke))
      return;

  if (ke.getKeyChar() == '\t')
    ke.consume();
  }

  public void keyReleased(KeyEvent ke) {
    if (pkg.trace)
      pkg.getTracer().write(this, "keyReleased",
		                        "Event: "+ke.toString()+
			                 "\n  Path: "+getPath());
  if (consumeInputEvent(ke))
      return;
    // Control-wide key bindings come first. Only Ctrl with no other modifier then opens the search
    // dialog, passing false for N and true for F, and the search runs when the dialog returns
    // true.
    if(handleSpecificKeys(ke.getKeyCode(),ke.getModifiers()))
      return;

    if (ke.getModifiers() == KeyEvent.CTRL_MASK) {
      EJEditorPane pane = (EJEditorPane)peer;

      switch (ke.getKeyCode()) {
	case KeyEvent.VK_N:
	  if (pane.showSearchDialog(false))
	    pane.search();
	  return ;
        case KeyEvent.VK_F:
	  if (pane.showSearchDialog(true))
	    pane.search();
          return ;
      }
    }
    // Tab moves focus forward and Shift+Tab backward, since the pane never receives the tab
    // itself.
    if (ke.getKeyChar() == '\t') {
       ke.consume();
       if (ke.isShiftDown())
         setPreviousFocus();
       else
         setNextFocus();
    }
  }

  /** CE: CaldadexMouseEvent handler for mouse clicks (LButton).
   * @param me MouseEvent that has occured.
   */
  public void mouseClicked(MouseEvent me) {
    if (pkg.trace)
	    pkg.getTracer().write(this, "mouseClicked",
	                                 "Event: "+me.toString()+
	                              "\n  Path: "+getPath());

	if (consumeInputEvent(me)) return ;
    // mousePressedFocus, set in mousePressed, tells whether the pane already had focus; a click
    // that brought focus clears the parent's sync point when syncPoint is set.
    if (!mousePressedFocus && parent!= null && syncPoint)
        parent.syncPointNull();
  }

  /** CE: CaldadexMouseEvent handler for mouse down events.
   * @param me MouseEvent that has occured.
   */
  public void mousePressed(MouseEvent me) {
   if (pkg.trace)
      pkg.getTracer().write(this, "mousePressed",
	                                 "Event: "+me.toString()+
	                           "\n  Path: "+getPath());

    // Recorded before consumeInputEvent so mouseClicked can read it even when the press is
    // consumed.
    mousePressedFocus = peer.hasFocus();

    if (consumeInputEvent(me)) return ;
  }

  /** CE: CaldadexMouseEvent handler for mouse  up  events.
   * @param me MouseEvent that has occured.
   */
  public void mouseReleased(MouseEvent me) {
    consumeInputEvent(me);
    if (pkg.trace)
      pkg.getTracer().write(this, "mouseReleased",
	                                 "Event: "+me.toString()+
		                          "\n  Path: "+getPath());

    // Right button: with a user popup menu and rightMouseRule at 0 or more, that rule runs at the
    // click position only while the dialog is in its do phase; otherwise the system popup menu is
    // shown.
    if (SwingUtilities.isRightMouseButton(me)) {
      if (isUserPopupMenu() && PerformUtilities.rightMouseRule>=0) {
        if (getDialog().getInDo()) {
          setMousePosition(me.getX(),me.getY());
          handleBaseRule(PerformUtilities.rightMouseRule,true);
        }
      } else {
        PerformUtilities.SystemPopupMenu.show(null,this,me.getX (),me.getY ());
      }
    }
  }
  /** CE: CaldadexMouseEvent handler for mouse enter events.
   *  @param me MouseEvent that has occured.
   */
  public void mouseEntered(MouseEvent me) {
  }

  /** CE: CaldadexMouseEvent handler for mouse exit events.
   * @param me MouseEvent that has occured.
   */
  public void mouseExited(MouseEvent me) {
  }

  public int setter(SetMessage msg, String id, ControlsManager cm) {
    int set_type = super.setter(msg, id, cm);
    // Any base result other than 8 is returned as is; only 8 passes the attribute on to
    // GetSet_EHTMLViewer.
    if (set_type != 8) return set_type;
    return GetSet_EHTMLViewer.setter(msg, this, id, cm);
  }

  public int getter(String id, GetResponseMessage grm,
                   ControlsManager cm) {
    int get_type = super.getter(id, grm, cm);
    if (get_type != 8) return get_type;
    return GetSet_EHTMLViewer.getter(id, this, grm, cm);
  }

  public  void setContent (String target_content) {
    // An empty string is ignored, so content is only emptied through setClear or setUrl; setting
    // content clears the URL, making content the shown source.
    if (target_content.equals("")) { return; } // no empty content
    content = target_content;
    surl = "";
    url = null;
    isModified = true;
  }

  public  String getContent () {
    // Stored content comes first; for a URL page the text is read from the pane, so it reflects
    // what has loaded so far; with neither source the result is empty.
    if (!content.equals("")) return content;
    if (surl.equals("") || url == null) return "";
    JEditorPane epane = (JEditorPane)peer;
    String text = epane.getText();
    return text;
  }

  public  void setMimeType (String value) {
    // Lowercased before lookup: "TEXT/PLAIN" becomes text/plain, while "application/pdf" becomes
    // text/html; a null value throws NullPointerException.
    String mlc = value.toLowerCase();
    if (allowed_mimetypes.contains(mlc))
      mime_type = mlc;
    else
      mime_type = "text/html"; // set to default
    isModified = true;
  }

  public  String getMimeType () {
    return mime_type;
  }

  public  void setAdd (String t) {
    // With content "ab" and t "c" the content becomes "abc"; when both are empty setContent
    // ignores the call.
    String add_content = content + t;
    this.setContent(add_content);
    // is only the same, but clears url!
  }

  public  void setClear () {
    // Unlike setContent, this empties both sources, so eloq2swing shows a blank plain-text pane.
    url = null;
    surl = "";
    content = "";
    EJEditorPane epane = (EJEditorPane)peer;
    epane.clearPageCache();
    isModified = true;
  }

  public  void setUrl (String newurl) {
    if (newurl == null || newurl.equals("")) {
	 return;
    }
    surl = newurl;
    url = createExpandedURL(surl);
    String message = "";
    // A null URL from createExpandedURL and an unknown host both leave url null and put a message
    // into content, which eloq2swing then shows as text.
    if (url == null) {
	pkg.getTracer().write(this, "setUrl", "could not create url for setting.");

	    message = "could not create url for setting: " + newurl;
	    url = null;
    }
    else {
      try {
	// Each new host is looked up once and remembered in hostCache; a failed lookup throws
	// UnknownHostException.
	if (isCheckedHost(url.getHost()) == false) {
	  InetAddress.getByName(url.getHost());
          addHost(url.getHost());
        }
      } catch (UnknownHostException e) {
        pkg.getTracer().write(this, "setUrl", e.toString());
        message = e.toString();
	url = null;
      }
    }
    // On success message is empty, so the URL becomes the shown source.
    content = message;
    isModified = true;
  }

  public  String getUrl () {
    // The URL is reported only while no content overrides it.
    if (!surl.equals("") && content.equals("")) return surl;
    return "";
  }

  public  String getLastPathFragment () {
    return lastLinkFragment;
  }

  public void eloq2swing() {
    // Does nothing until a setter has marked the control modified.
    if(!isModified) return;

    if ( parent!=null && parent.getInDo())
      lastLinkFragment = "";
    EJEditorPane ep = (EJEditorPane)peer;

    if (editable != ep.isEditable()) {
      ep.setEditable(editable);
    }

    try {
      if (maxPages != ep.getMaxPages()) ep.setMaxPages(maxPages);

      // Back and forward flags act once: they are cleared here, the pane's history supplies the
      // URL, and cachePage is later passed to setPage. With both set, forward wins because it is
      // read last.
      boolean cachePage = (previousPage || nextPage);
      if(cachePage) {
        URL url = null;
        if (previousPage) {
          previousPage=false;
          url = ep.getPreviousPage();
        }
        if (nextPage) {
          nextPage=false;
          url = ep.getNextPage();
        }
        if (url != null) {
          this.url = url;
          surl = url.toString();
        }
      }

      // No source gives an empty plain pane; content differing from the pane text is set with the
      // chosen mime type and the caret goes to the top; otherwise a URL is loaded. Content equal
      // to the pane text is left alone, so the caret does not move.
      if (content.equals("") && url == null) {
        ep.setContentType("text/plain"); // clears any html content
        ep.setText("");
      } else
        if (!content.equals("") && !content.equals(ep.getText())) {
          ep.setContentType(mime_type);
          ep.setText(content);
          ep.setCaretPosition(0);
        } else
	  if (!surl.equals("") && content.equals("") && url != null) {
	    // The pane is blanked now and loaded later: a thread in StartUp.eloqsys waits 100 ms, then
	    // calls setPage on the Swing event thread through invokeAndWait.
	    ep.setContentType("text/plain"); // clears any html content
	    ep.setText("");
            // load the page asynchronously after a short delay
            new Thread(StartUp.eloqsys,new Runnable() {
	        public void run() {
	          Thread.currentThread();
	          try {
	            Thread.sleep(100);
		    SwingUtilities.invokeAndWait(new Runnable() {
		      public void run() {
		        try {
		          ((AbstractDocument) ep.getDocument()).setAsynchronousLoadPriority(
		                                                      asyncPrio);
                          ep.setPage(url,cachePage);
		        } catch (Exception ei) {
			  pkg.getTracer().write(this, "eloq2swing.thread.invokeAndWait.run",
			                                        ei.toString());
			   // A failed load replaces content with the exception text and shows it in the pane.
			   ep.setContentType(mime_type);
			   content =  ei.toString();
	  		   ep.setText(content);
	 	  	   ep.setCaretPosition(0);
	 		}
		      }
		    }
		  );
	          } catch (Exception et) {
	            pkg.getTracer().write(this, "eloq2swing.thread.run",
		                                         et.toString());
		  }
			   }
	       }
	   ).start();
	}
      } catch (Exception e) {
	pkg.getTracer().write(this, "eloq2swing", e.toString());
    }

    super.eloq2swing();
  }

  public Component getPeer() {
    // Layout gets the scroll pane, not the editor, so the editor always sits inside it.
    return sp;
  }

  //////////////////////////////////////////  clone
  public Object clone() {
    EHTMLViewer ehttpcloned = new EHTMLViewer();
    cloneAttributes(ehttpcloned);
    return ehttpcloned;
  }

  public void cloneAttributes(EHTMLViewer ehttpcloned) {
    super.cloneAttributes(ehttpcloned);
    // Order matters: for a URL page getContent returns the pane text and setContent copies it, but
    // setUrl then replaces it with "" on success, leaving the clone on the URL. Both setters skip
    // empty values.
    ehttpcloned.setContent(getContent());
    ehttpcloned.setUrl(getUrl());
    ehttpcloned.setMaxpages(getMaxpages());
    ehttpcloned.setEditable(getEditable());
  }

  public boolean equals(Object c) {
    // Only another EHTMLViewer can be equal; the comparison itself is the base class's.
    if ( c instanceof EHTMLViewer)
     return super.equals(c);
    return false;
  }

  public String toString() {
    String tmp = super.toString();

    tmp +=  "\n    content=not shown";
    tmp +=  "\n    url=not shown";

    return tmp.toString();
  }

  /**
   * sole contructor
   */
  public EHTMLViewer() {
    EJEditorPane pane = new EJEditorPane();
    pane.setEditable(false);
    pane.addFocusListener(this);
    pane.addKeyListener(this);
    pane.addMouseListener(this);
    pane.addHyperlinkListener(this);
    peer = pane;
    sp = new EJScrollPane(peer);
  }

  public void dispose() throws Throwable {
    // Skipped when isDisposed is already set; listeners come off the pane before the base dispose
    // runs, and the fields are nulled last.
    if (!isDisposed) {
      if (sp != null) {
        sp.removeAll();
  	sp = null;
      }
      hostCache.clear();
      hostCache = null;
      if (peer != null) {
        peer.removeFocusListener(this);
        peer.removeKeyListener(this);
        peer.removeMouseListener(this);
        ((JEditorPane)peer).removeHyperlinkListener(this);
      }
      super.dispose();
      content = null;
      mime_type = null;
      surl = null;
      url = null;
    }
  }

  protected void finalize() throws Throwable {
    dispose();
  }

  /**
   * Recently resolved host names; holds at most six entries.
   */
  protected ArrayList hostCache = new ArrayList();

  public boolean isCheckedHost(String host) {
    return hostCache.contains(host);
  }

  public void addHost(String h) {
    // Once six hosts are stored, index 0 is dropped before adding, so a seventh host evicts the
    // first.
    if (hostCache.size() > 5) hostCache.remove(0);
    hostCache.add(h);
  }

  public static final String BACK_ATTR_NAME    = "back";

  public static final String FORWARD_ATTR_NAME = "forward";

  public static final String MAXPAGES_ATTR_NAME = "maxpages";

  public static final String EDITABLE_ATTR_NAME = "editable";

  /**
   * Set by setBack and setForward and cleared in eloq2swing once the pane's history has been read.
   */
  protected boolean previousPage = false;

  protected boolean nextPage = false;

  /**
   * Passed to the pane's setMaxPages in eloq2swing when it differs.
   */
  protected int  maxPages = 10;

  protected boolean editable = false;

  protected int selCy0 = -1;

  protected int selCy1 = -1;

  public void setMaxpages (int mp) {
    maxPages = mp;
    isModified = true;
  }

  public int getMaxpages () {
    return maxPages;
  }

  public void setEditable (int ed) {
    // Only 1 means editable; any other value makes the pane read-only.
    editable = (ed == 1);
    isModified = true;
  }

  public int getEditable () {
    return  editable ? 1 : 0;
  }

  public void setBack(int dp) {
    // Only 1 requests a step; other values change nothing and leave isModified as it was.
    if(dp == 1) {
      previousPage=true;
      isModified=true;
    }
  }

  public void setForward(int dp) {
    if(dp == 1) {
      nextPage=true;
      isModified=true;
    }
  }

}
