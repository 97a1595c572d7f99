/*
 * Shows HTML or plain text in a read-only editor pane wrapped in a scroll pane, and exposes it to
 * the dialog protocol as named attributes. Setters only record state and raise isModified or
 * contentModified; eloq2swing later pushes border, mime type, text or URL into Swing, so a set
 * becomes visible only after that call. An activated link with no URL whose description parses as
 * an eloq: link fires a rule through the rule manager and records lastLinkFragment; other links
 * are loaded into the pane. An optional drag-and-drop handler records the dragged selection, and
 * on drop the element id and a line/column position, which get then returns.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.api.DragDropHandler;
import com.caldadex.services.Application.StartUp;
import com.caldadex.services.protocols.dlg.Dlg;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.event.InputEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.border.Border;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class EHTMLViewer extends AbstractControl implements KeyListener, MouseListener, HyperlinkListener
{
	/*******************************************
	* EJEditorPane - drops events the control ignores
	*******************************************/
	class EJEditorPane extends javax.swing.JEditorPane
	{
		/**
		 * Events for which ignoreEvent returns true are dropped before any Swing handling, so this
		 * control's key, mouse and hyperlink listeners never see them.
		 */
		public void processEvent(AWTEvent e)
		{
			if (ignoreEvent(e))
				return;

			super.processEvent(e);
		}
	}


	/*******************************************
	* Static Variables                         *
	*******************************************/
	// Map Attribute Names --> IDs
	private static 		java.util.HashMap	attributeList	= new java.util.HashMap();
	/**
	 * These IDs are the values of attributeList, filled in the static block; set and get switch on
	 * them, so a new attribute needs a name, an ID and a case in each switch that supports it.
	 */
	private static final int CONTENT_ATTR_ID			= 0;
	private static final int	URL_ATTR_ID				= 1;
	private static final int MIMETYPE_ATTR_ID			= 2;
	private static final int ADD_ATTR_ID				= 3;
	private static final int CLEAR_ATTR_ID				= 4;
	private static final int LASTLINKFRAGMENT_ATTR_ID	= 5;
	private static final int RULEDEFAULT_ATTR_ID		= 6;
	private static final int BORDER_ATTR_ID				= 7;
	private static final int DRAG_CONTENT_ATTR_ID		= 8;
	private static final int DROP_CX_ATTR_ID			= 9;
	private static final int DROP_CY_ATTR_ID			= 10;
	private static final int DROP_ELEMENT_ATTR_ID		= 11;

	/**
	 * Returned by getClassName.
	 */
	public static final String CLASS_ATTR_NAME			= "HTMLView";
	public static final String CONTENT_ATTR_NAME		= "content";
	public static final String MIMETYPE_ATTR_NAME		= "mimetype";

/*******************************************
 * Constructor			                   *
 *******************************************/
public EHTMLViewer()
{
	// create HTML viewer control
	htmlCtrl = new EJEditorPane();
	// Read-only matters: a JEditorPane fires hyperlink events only when it is not editable.
	htmlCtrl.setEditable(false);

	// listen for key events
	htmlCtrl.addKeyListener(this);

	// listen for mouse events
	htmlCtrl.addMouseListener(this);

	// register as hyperlink handler
	htmlCtrl.addHyperlinkListener(this);

	// JEditorPanes support other MIME types than HTML too:
	// just set a MIME type, e.g. "text/plain", "text/rtf".
	// Unfortunately, there is no "query all supported MIME types" function.
	htmlCtrl.setContentType("text/html");

	// we want to handle traversal keys ourself; notably tab, shift_tab
	// and function keys.
	htmlCtrl.setFocusTraversalKeysEnabled(false);


	// wrap our HTML viewer in a scroller
	sp = new EJScrollPane(htmlCtrl, this);
	// The scroll pane, not the editor, becomes peer, so layout and the cursor saved in
	// hyperlinkUpdate refer to the scroller.
	sp.setControl(this);

	// scroller becomes peer
	peer = sp;
}


/*******************************************
 * Destructor			                   *
 *******************************************/
protected void finalize() throws Throwable
{
	dispose();
}


/*******************************************
 * dispose		                       *
 *******************************************/
public void dispose()
{
	if (!isDisposed)
	{
		// Clearing the scroller's back reference and removing the three listeners breaks the links
		// between this control and its Swing components.
		if (sp != null)
		{
			sp.setControl(null);
			sp = null;
		}

		if (htmlCtrl != null)
		{
			htmlCtrl.removeKeyListener(this);
			htmlCtrl.removeMouseListener(this);
			htmlCtrl.removeHyperlinkListener(this);
		}

		super.dispose();

		// help the garbage collector
		content				= null;
		mime_type			= null;
		surl				= null;
		url					= null;
		borderHtmlCtrl		= null;
		borderHtmlCtrlEmpty	= null;
		borderScrollPane	= null;
		borderScrollPaneEmpty = null;
	}
}


/*******************************************
* Cloning			                       *
*******************************************/
public Object clone()
{
	// A new instance gets its own editor and scroll pane; only the attribute values copied below
	// and by the base class carry over.
	EHTMLViewer hv = new EHTMLViewer();

	cloneAttributes(hv);

	return hv;
}


/*******************************************
* cloneAttributes
*******************************************/
public void cloneAttributes(EHTMLViewer	hv)
{
	// first attributes of the base classes
	hv.inClone = true;		// keep empty values from clearing the clone
	// inClone must be raised before any setter runs. getUrl returns "" whenever content is set,
	// and getContent returns "" when neither content nor URL is set; without the flag those empty
	// values would call setClear and wipe what the previous setter stored. setUrl runs after
	// setContent, so a source showing a URL ends with its URL and the copied page text cleared
	// again.
	super.cloneAttributes(hv);

	// set <this>'s values into <hv>
	hv.setContent(getContent());
	hv.setUrl(getUrl());
	hv.setMimeType(getMimeType());
	hv.setRuleDefault(getRuleDefault());
	hv.setBorder(getBorder());
	hv.inClone = false;
}



/*******************************************
* setAttributeValue          *
*******************************************/
public int setAttributeValue(Dlg.Rq.SET rqSET, Dlg.Rs.STATUS rsSTATUS) throws Dlg.Status
{
	// first, see if one of our attributes was recognized
	Integer	attrID;

	// Names not in attributeList fall through to the base class. Return codes here are 8 when an
	// index is supplied, 1 when the name is known but cannot be set (lastlinkfragment and the
	// drag/drop attributes), and 0 on success.
	if ((attrID = (Integer)attributeList.get(rqSET.attr)) != null)
	{
		// check if index is set ==> not valid for this method
		if (rqSET.index != null)
		{
			return 8;
		}

		// try to set the property
		switch(attrID.intValue())
		{
		case CONTENT_ATTR_ID:
			setContent(rqSET.getValueString());
			break;

		case URL_ATTR_ID:
			setUrl(rqSET.getValueString());
			break;

		case MIMETYPE_ATTR_ID:
			setMimeType(rqSET.getValueString());
			break;

		case ADD_ATTR_ID:
			setAdd(rqSET.getValueString());
			break;

		// clear ignores the supplied value.
		case CLEAR_ATTR_ID:
			setClear();
			break;

		case RULEDEFAULT_ATTR_ID:
			setRuleDefault(rqSET.getValueInt());
			break;

		case BORDER_ATTR_ID:
			setBorder(rqSET.getValueInt());
			break;

		default:
			return 1;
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
	// test whether one of our attributes shall be read
	Integer	attrID;

	// add and clear are known names with nothing to read, so they reach the default and return 1.
	if ((attrID = (Integer)attributeList.get(rqGET.attr)) != null)
	{
		// check if index is set ==> not valid for this method
		if (rqGET.index != null)
		{
			return 8;
		}

		switch (attrID.intValue())
		{
		case CONTENT_ATTR_ID:
			rsGET.setValueString(getContent());
			break;

		case URL_ATTR_ID:
			rsGET.setValueString(getUrl());
			break;

		case MIMETYPE_ATTR_ID:
			rsGET.setValueString(getMimeType());
			break;

		case LASTLINKFRAGMENT_ATTR_ID:
			rsGET.setValueString(getLastLinkFragment());
			break;

		case RULEDEFAULT_ATTR_ID:
			rsGET.setValueInt(getRuleDefault());
			break;

		case BORDER_ATTR_ID:
			rsGET.setValueInt(getBorder());
			break;

		case DRAG_CONTENT_ATTR_ID:
			rsGET.setValueString(getDragContent());
			break;

		case DROP_CX_ATTR_ID:
			rsGET.setValueInt(getDropCx());
			break;

		case DROP_CY_ATTR_ID:
			rsGET.setValueInt(getDropCy());
			break;

		case DROP_ELEMENT_ATTR_ID:
			rsGET.setValueString(getDropElement());
			break;

		default:
			// unknown attribute ID ==> internal error
			return 1;
		}

		// return OK
		return 0;
	}

	// pass to my parent for further attribute checking
	return super.getAttributeValue(rqGET, rsGET);
}



/*******************************************
* eloq2swing				   *
*******************************************/
public void eloq2swing(boolean fromPopup)
{
	// A call from a popup drops the data of any earlier drag or drop, so dragcontent and
	// dropelement then read as "" and dropcx/dropcy as -1.
	if (fromPopup)
	{
		// reset the drag & drop state
		dragContent = null;
		dropElement = null;
		dropCy = -1;
		dropCx = -1;
	}

	// if not modified call base class and return
	if (!isModified)
	{
		// Nothing was recorded since the last sync, so borders and content stay as they are.
		super.eloq2swing(fromPopup);
		return;
	}

	// reset the last link fragment while the parent is in DlgDo
	if (parent != null)
	{
		if (parent.isInDlgDo())
		{
			// While the parent reports isInDlgDo, the fragment left by the last link click is
			// dropped, so lastlinkfragment reads "" afterwards.
			lastLinkFragment = "";
		}
	}

	// effectiveBorder remembers the style last applied, so Swing borders change only when border
	// moves between three cases: above 1 restores the saved pane and scroller borders, exactly 1
	// empties the pane's border but keeps the scroller's, below 1 empties both. For example,
	// border 0 then 2 first saves both originals and sets both empty, then puts the saved ones
	// back.
	if (border != effectiveBorder)
	{
		if (border > 1) {
			if (effectiveBorder != 2) {
				if (borderHtmlCtrl != null)
					htmlCtrl.setBorder(borderHtmlCtrl);

				if (borderScrollPane != null)
					sp.setBorder(borderScrollPane);

				effectiveBorder = 2;
			}
		}
		else {
			// Originals are captured once, before the first change, and reused for every later
			// restore.
			if (borderHtmlCtrl == null)
				borderHtmlCtrl =
					htmlCtrl.getBorder();

			if (borderHtmlCtrlEmpty == null)
				borderHtmlCtrlEmpty	=
					BorderFactory.createEmptyBorder();

			if (border < 1) {
				if (borderScrollPane == null)
					borderScrollPane = sp.getBorder();

				if (borderScrollPaneEmpty == null)
					borderScrollPaneEmpty =
						BorderFactory.createEmptyBorder();

				if (effectiveBorder != 0)
				{
					htmlCtrl.setBorder(borderHtmlCtrlEmpty);
					sp.setBorder(borderScrollPaneEmpty);

					effectiveBorder = 0;
				}
			}
			else if (effectiveBorder != 1) {
				htmlCtrl.setBorder(borderHtmlCtrlEmpty);
				// borderScrollPane is captured only in the below-1 branch; if border went straight
				// to 1 it is null and the scroller keeps its current border.
				if (borderScrollPane != null)
					sp.setBorder(borderScrollPane);

				effectiveBorder = 1;
			}
		}
	}

	if (contentModified)
	{
		try
		{
			// check whether we have to set a URL or explicit content
			if (content.length() == 0)
			{
				// set the URL
				if (url == null || surl.length() <= 0)
				{
					// With neither content nor URL the pane is reset to empty HTML; a non-null url
					// with an empty surl leaves the pane unchanged.
					if (url == null) {
						htmlCtrl.setContentType("text/html");
						htmlCtrl.setText("");
					}
				}
				else
				{
					// The pane switches to empty plain text at once; a separate thread waits 100
					// ms, then on the event thread sets the document's asynchronous load priority
					// to asyncPrio and calls setPage. Exceptions from the wait or the load are
					// swallowed and reported nowhere.
					htmlCtrl.setContentType("text/plain");
					htmlCtrl.setText("");

					new Thread(StartUp.systemThreadGroup, new Runnable() {
						public void run() {
							try {
								Thread.sleep(100);
								SwingUtilities.invokeAndWait(
									new Runnable() {
										public void run() {
											try {
												((javax.swing.text.AbstractDocument)
													htmlCtrl.getDocument()).
													setAsynchronousLoadPriority(
														asyncPrio);

												htmlCtrl.setPage(url);
											}
											catch (Exception e) {
											}
										}
									}
								);
							}
							catch (Exception e) {
							}
						}
					}).start();

				}
			}
			else
			{
				// don't set content if it already satisfies
				if (!content.equals(htmlCtrl.getText()))
				{
					// show the HTML content
					// NOTE: keeping the call order is important setContentType(), setText()
					// necessary for mimetype change
					htmlCtrl.setContentType(mime_type);

					// The type is set before the text because setContentType replaces the editor
					// kit and document; the caret goes to 0 so the view opens at the top.
					htmlCtrl.setText(content);
					htmlCtrl.setCaretPosition(0);
				}

			}
		}
		catch (Exception e)
		{
			// A failure while applying content surfaces as an unchecked exception, and
			// contentModified stays true, so the next sync tries again.
			throw new RuntimeException(e);
		}

		// content is in sync now
		contentModified = false;
	}

	// call base class
	super.eloq2swing(fromPopup);
}


/*******************************************
 * handleEloqSchema
*******************************************/
protected boolean handleEloqSchema(HyperlinkEvent e)
{
	// A link with a resolvable URL is not an eloq link; returning false lets hyperlinkUpdate load
	// it.
	if (e.getURL() != null)
	{
		return false;
	}

	// Any link without a URL counts as handled and is never loaded, even when its description does
	// not parse; only a successful parse fires a rule, either ruleDefault or the number given in
	// the link.
	if (parseEloqSchema(e.getDescription()))
	{
		switch (rule_handling)
		{
		case RULE_HANDLING_DEFAULT:
			rule = ruleDefault;
			getRuleManager().fireRule(this);
			break;

		case RULE_HANDLING_SPECIAL:
			rule = specialized_rule;
			getRuleManager().fireRule(this);
			break;

		default:
			throw new Error("unexpected rule_handling (" + rule_handling + ")");
		}
	}

	return true;
}


/*******************************************
 * parseEloqSchema
*******************************************/
protected boolean parseEloqSchema(String desc)
{
	// Accepted forms, with ':' and '/' returned as tokens: "eloq:" and "eloq:/frag" use the
	// default rule, "eloq:N" and "eloq:N/frag" use rule N. The fragment is every remaining token
	// rejoined, delimiters included, so "eloq:12/a/b" gives rule 12 and fragment "a/b". Forms such
	// as "eloq:12x" or "eloq:12:x" return false with rule_handling left at error.
	java.util.StringTokenizer st = null;
	String      token,
              courseFragment = "";

	rule_handling = RULE_HANDLING_ERROR;

	lastLinkFragment = "";	// setting this ensures that lastLinkFragment is read
				// by RULE ... even if we leave here with error

	specialized_rule = 0;	// Only valid when rule_handling == RULE_HANDLING_SPECIAL

	st = new java.util.StringTokenizer(desc, ":/", true);

	// Short-circuit && ensures nextToken runs only after hasMoreTokens succeeds, so an empty
	// description or "eloq" alone returns false.
	if (st.hasMoreTokens() && st.nextToken().equals("eloq") &&
	    st.hasMoreTokens() && st.nextToken().equals(":"))
	{

		//  end of string ?
		if (!st.hasMoreTokens())
		{
			rule_handling = RULE_HANDLING_DEFAULT;
			return true;
		}

		token = st.nextToken();

		if (token.equals("/"))
		{
			if (st.hasMoreTokens())
			{
				while (st.hasMoreTokens())
				{
					courseFragment = courseFragment + st.nextToken();
				}

				lastLinkFragment = courseFragment;
			}
			else
			{
				lastLinkFragment = "";
			}

			specialized_rule = 0;
			rule_handling = RULE_HANDLING_DEFAULT;
			return true;
		}
		else /* parse number */
		{
			try
			{
				// A non-numeric token, including a second ':', fails here and rejects the link.
				specialized_rule = Integer.parseInt(token);
			}
			catch (Exception e)
			{
				specialized_rule = 0;
				return false;
			}

			// check rest
			if (st.hasMoreTokens())
			{
				token = st.nextToken();
				if (token.equals("/"))
				{
					if (st.hasMoreTokens())
					{
						while (st.hasMoreTokens())
						{
							courseFragment = courseFragment + st.nextToken();
						}

						lastLinkFragment = courseFragment;
						rule_handling = RULE_HANDLING_SPECIAL;
						return true;
					}
					else
					{
						rule_handling = RULE_HANDLING_SPECIAL;
						lastLinkFragment = "";
						return true;
					}
				}
				else  /* rest of string illegal */
				{
					return false;
				}
			}
			else /* end of string */
			{
				rule_handling = RULE_HANDLING_SPECIAL;
				return true;
			}
		}
	}
	else
	{
		return false;
	}
}



/*******************************************
 * hyperlinkUpdate
*******************************************/
public void hyperlinkUpdate(HyperlinkEvent e)
{
	// Only ACTIVATED runs rules or loads pages; ENTERED and EXITED switch the cursor to a hand and
	// back.
	if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
	{
		if (!handleEloqSchema(e))
		{
			JEditorPane edPane = (JEditorPane)e.getSource();

			((javax.swing.text.AbstractDocument)edPane.getDocument()).setAsynchronousLoadPriority(asyncPrio);

			// A link that targets a frame goes to the HTML document, which replaces that frame's
			// content itself; url and surl stay unchanged.
			if (e instanceof javax.swing.text.html.HTMLFrameHyperlinkEvent)
			{
				javax.swing.text.html.HTMLFrameHyperlinkEvent evt = (javax.swing.text.html.HTMLFrameHyperlinkEvent)e;
				javax.swing.text.html.HTMLDocument          doc = (javax.swing.text.html.HTMLDocument)edPane.getDocument();
				doc.processHTMLFrameHyperlinkEvent(evt);

			} else {

				try
				{

					// Following an ordinary link replaces url and surl, so getUrl reports the new
					// page as long as no content is set.
					url = e.getURL();

					if (url != null)
					{
						surl = url.toExternalForm();

						edPane.setPage(url);
					}

				}
				catch (Exception ignore) {}
			}

			peer.setCursor(Cursor.getPredefinedCursor(lastCursor));
		}
	}
	else if (e.getEventType() == HyperlinkEvent.EventType.ENTERED)
	{
		// The type is read from the peer but the hand is set on the editor; EXITED puts the saved
		// type back on the editor.
		lastCursor = peer.getCursor().getType();
		htmlCtrl.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}
	else if (e.getEventType() == HyperlinkEvent.EventType.EXITED)
	{
		htmlCtrl.setCursor(Cursor.getPredefinedCursor(lastCursor));
	}
}


/*******************************************
 * getClassName
*******************************************/
public String getClassName()
{
	return CLASS_ATTR_NAME;
}

/*******************************************
 * setContent
 *******************************************/
public void setContent(String content)
{
	// treat an empty content like "clear"
	if (content.length() == 0)
	{
		if (!inClone)
		{
			 setClear();
		}

		return;
	}

	// set HTML content
	this.content	= content;
	surl		= "";
	url			= null;

	contentModified	= true;
	isModified		= true;
}


/*******************************************
 * getContent
 *******************************************/
public String getContent()
{
	// Explicit content wins; with no content and no URL the result is "". In URL mode the pane's
	// current text is returned, which may belong to a page reached by following links.
	if (content.length() > 0)
	{
		return content;
	}

	if (url == null || surl.length() <= 0)
	{
		return "";
	}

	// return the content that might have been set by jumping from URL to URL
	return htmlCtrl.getText();
}

/*******************************************
 * allowed_mimetypes
 *
 * MIME types accepted by setMimeType()
 *******************************************/
protected static Set	allowed_mimetypes	= null;

/**
 * Used only when content is pushed to Swing; setMimeType sets isModified but not contentModified,
 * so a new type shows once content is set again.
 */
protected 	String		mime_type	  = "text/html";


/**
 * The lowered copy makes the check case-insensitive; any type outside allowed_mimetypes, such as
 * "text/rtf", falls back to "text/html".
 */
public void setMimeType(String mime_type)
{
	String type = mime_type.toLowerCase();

	if (allowed_mimetypes.contains(type))
	{
		this.mime_type = type;
	}
	else
	{
		this.mime_type = "text/html";
	}

	isModified = true;
}


public String getMimeType()
{
	return mime_type;
}


/*******************************************
 * setAdd
*******************************************/
public static final String ADD_ATTR_NAME				= "add";
/**
 * Empty means no explicit content, and then the URL, if any, decides what is shown.
 */
protected String	content = "";

/**
 * Appends to the stored content, not to a loaded page's text, so add in URL mode starts from ""
 * and drops the URL; adding "" to empty content clears the control.
 */
public void setAdd(String text)
{
	// appending to the content also removes an existing url
	setContent(content + text);
}


/*******************************************
 * setClear
*******************************************/
public static final String CLEAR_ATTR_NAME				= "clear";

public void setClear()
{
	// Emptying both content and URL makes the next sync show an empty HTML page.
	content = "";
	surl    = "";
	url     = null;

	contentModified = true;
	isModified = true;
}


/*******************************************
 * setUrl
*******************************************/
public static final String URL_ATTR_NAME				= "url";
protected	String		surl		= "";
protected	java.net.URL		url			= null;

/**
 * A null or empty url clears the control unless cloning. When createExpandedURL returns null, surl
 * is emptied too, and the next sync treats that as clear.
 */
public void setUrl(String url)
{
	if (url == null || url.length() == 0)
	{
		if (!inClone)
		{
			setClear();
		}

		return;
	}

	// set the URL
	this.surl		= url;
	this.url		= createExpandedURL(url);

	// on bad URL, set a empty surl
	if (this.url == null)
	{
		this.surl = "";
	}

	content		= "";
	contentModified	= true;
	isModified	= true;
}


/*******************************************
 * getUrl
*******************************************/
public static final String LASTLINKFRAGMENT_ATTR_NAME = "lastlinkfragment";
/**
 * Only URL mode reports a URL; with content set the answer is "" even if surl is non-empty.
 */
public String getUrl()
{
	// return current URL only if no content was set
	if (surl.length() > 0 && content.length() == 0)
	{
		return surl;
	}
	else
	{
		return "";
	}
}


/******************************************************
 * getLastLinkFragment
*******************************************************/
public String getLastLinkFragment()
{
	return lastLinkFragment;
}


/**************************************************
 * ruleDefault
*************************************************/
public static final String RULEDEFAULT_ATTR_NAME		= "rule";

/**
 * Rule fired for eloq links that name no rule number.
 */
int	ruleDefault = 0;

public int getRuleDefault()
{
	return ruleDefault;
}

public void setRuleDefault(int ruleDefault)
{
	this.ruleDefault = ruleDefault;
}


/**************************************************
 * border
*************************************************/
public static final String BORDER_ATTR_NAME = "border";

/**
 * Above 1 keeps full borders, 1 removes the pane's border, below 1 removes both. effectiveBorder
 * is the style applied in Swing and starts at this default, so nothing changes until border is set
 * lower.
 */
private int border = 2;

private int effectiveBorder = 2;

/**
 * The saved original and empty borders are created lazily in eloq2swing and dropped by dispose.
 */
private Border borderHtmlCtrl = null;

private Border borderHtmlCtrlEmpty = null;

private Border borderScrollPane = null;

private Border borderScrollPaneEmpty = null;

/**
 * Only recorded; the Swing borders change on the next eloq2swing.
 */
public void setBorder(int border)
{
	this.border 		= border;
	isModified 		= true;
}


/*******************************************
 * getBorder
*******************************************/
public int getBorder()
{
	return border;
}

/*******************************************
 * Swing components
 *******************************************/


protected      EJScrollPane sp = null;
protected      EJEditorPane htmlCtrl = null;
/**
 * Cursor type saved when the mouse enters a link and restored when it leaves or the link is
 * activated.
 */
protected      int             lastCursor = Cursor.DEFAULT_CURSOR;


/*******************************************
 * isFocusable
*******************************************/
public boolean isFocusable(boolean forGroup)
{
	// The control takes no focus, whether asked alone or as part of a group.
	return false;
}


/****************************************
 * Drag&Drop
 ***************************************/
private static final String	DRAG_CONTENT_ATTR_NAME	= "dragcontent";

private static final String	DROP_CX_ATTR_NAME		= "dropcx";

private static final String	DROP_CY_ATTR_NAME		= "dropcy";

private static final String	DROP_ELEMENT_ATTR_NAME	= "dropelement";

/**
 * Drag and drop results returned by get and reset by eloq2swing(true); dropCx and dropCy stay -1
 * until a drop is computed.
 */
private       String			dragContent 			= null ;

private       String			dropElement 			= null ;

private       int				dropCx 					= -1;
    
private       int				dropCy 					= -1;

/**
 * Selection saved when a drag begins and restored when it ends.
 */
private       int				dragSaveSelectionStart 	= 0 ;

private       int				dragSaveSelectionEnd 	= 0 ;


private final String getDragContent()
{
	return dragContent != null ? dragContent : "" ;
}


private final String getDropElement()
{
	return dropElement != null ? dropElement : "" ;
}


private final int getDropCx()
{
	return dropCx;
}


private final int getDropCy()
{
	return dropCy;
}


private final class DragDrop implements DragDropHandler
{
	/**
	 * The drag component is always the editor pane, so the cast is used to turn Swing text
	 * dragging on or off.
	 */
	public void enableDrag(boolean enabled)
	{
		((javax.swing.text.JTextComponent)getDragComponent()).setDragEnabled(enabled);
	}


	public JComponent getDragComponent()
	{
		return htmlCtrl;
	}


	public void beginDrag()
	{
		dragSaveSelectionStart = htmlCtrl.getSelectionStart() ;

		dragSaveSelectionEnd   = htmlCtrl.getSelectionEnd() ;
	}


	public void dragStarting(InputEvent e)
	{
		// getSelectedText returns null when nothing is selected, which getDragContent reports as
		// "".
		dragContent = htmlCtrl.getSelectedText();
	}


	public void dragFinished(int action)
	{
	}


	public void dragCanceled()
	{
		dragContent = null;
	}


	public void endDrag()
	{
		//  restore the selection saved in beginDrag()
		if (dragSaveSelectionStart != dragSaveSelectionEnd)
		{
			// Only a non-empty saved selection is re-selected; the scroll then brings both ends
			// into view, and a failure to map an offset to view coordinates is ignored.
			htmlCtrl.select(dragSaveSelectionStart, dragSaveSelectionEnd) ;

			try
			{
				htmlCtrl.scrollRectToVisible(htmlCtrl.modelToView(dragSaveSelectionStart).union(htmlCtrl.modelToView(dragSaveSelectionEnd))) ;
			}
			catch (Throwable t)
			{
			}
		}
	}


	public boolean acceptDrop(TransferHandler.TransferSupport support)
	{
		// Every drop is accepted; dropped then records only where it landed.
		return true;
	}


	public boolean dropped(TransferHandler.TransferSupport support)
	{
		// get drop index
		int		index	= ((javax.swing.text.JTextComponent.DropLocation)support.getDropLocation()).getIndex();
		// calculate the drop line number
		int		start	= 0 ,
				end ;
		// Lines and columns are counted in getContent(), the stored content or loaded page text,
		// while index is an offset in the editor's document.
		String	content = getContent();

		javax.swing.text.Document document = htmlCtrl.getDocument();

		// try to find a html element id
		if (document instanceof javax.swing.text.html.HTMLDocument)
		{
			// For an HTML document dropElement becomes the id of the leaf at the drop offset, ""
			// for a leaf without an id, or null when no element covers it.
			dropElement = findHtmlElement(
							((javax.swing.text.html.HTMLDocument)document).getDefaultRootElement(), index
						);

		}

		// calculate the column x and the line number
		dropCx	= index ;

		dropCy	= 0 ;

		while ((end = content.indexOf('\n', start)) >= 0)
		{
			int dx = end - start ;

			// if column number is smaller than the current line length
			// --> we found the corresponding line
			if (dx >= dropCx)
				break ;

			//  decrease column number by line length + \n
			dropCx = dropCx - (dx + 1) ;

			//  increase line number index
			dropCy++ ;

			start = end + 1 ;
		}

		// Always reports success; results are read through the dropcx, dropcy and dropelement
		// attributes.
		return true;
	}

}


/**
 * Depth-first search for the leaf whose [start, end) range holds index; children are tried in
 * order and the first non-null answer wins.
 */
private String findHtmlElement(javax.swing.text.Element element, int index)
{
	if (index >= element.getStartOffset() && index < element.getEndOffset())
	{
		if (element.isLeaf())
		{
			Object id = element.getAttributes().getAttribute(javax.swing.text.html.HTML.Attribute.ID);

			return id != null ? id.toString().trim() : "" ;
		}

		for (int i = 0, count = element.getElementCount() ; i < count ; i++)
		{
			String dropElement = findHtmlElement(element.getElement(i), index);

			if (dropElement != null)
				return dropElement;
		}
	}

	return null;
}


public void enableDragDrop()
{
	// Drag and drop stays off until this installs the handler.
	setDragDropHandler(new DragDrop());
}



/*******************************************
 * lastLinkFragment, specialized_rule
*******************************************/
protected String lastLinkFragment = "";

/**
 * Rule number parsed from an eloq link, meaningful only when rule_handling is
 * RULE_HANDLING_SPECIAL.
 */
protected int		specialized_rule = 0;



/*******************************************
 * rule_handling
*******************************************/
protected int rule_handling = RULE_HANDLING_ERROR;
/**
 * parseEloqSchema resets rule_handling to ERROR and sets DEFAULT or SPECIAL only on success;
 * handleEloqSchema switches on it.
 */
public static final int RULE_HANDLING_ERROR	 = 0;

public static final int RULE_HANDLING_DEFAULT = 1;

public static final int RULE_HANDLING_SPECIAL = 2;

/**
 * Asynchronous load priority given to the document before each page load.
 */
static final int asyncPrio = 1;

/**
 * Set by content, url, add and clear; cleared once eloq2swing has applied the content.
 */
private boolean	 contentModified	= false;

/**
 * True only inside cloneAttributes, where it stops empty values from calling setClear.
 */
private boolean	 inClone	= false;

static {
	allowed_mimetypes = new TreeSet();

	allowed_mimetypes.add("text/html");
	allowed_mimetypes.add("text/plain");

	// Both set and get consult this map first, so a name not put here is handled by the base
	// class.
	attributeList.put(CONTENT_ATTR_NAME, new Integer(CONTENT_ATTR_ID));
	attributeList.put(URL_ATTR_NAME, new Integer(URL_ATTR_ID));
	attributeList.put(MIMETYPE_ATTR_NAME, new Integer(MIMETYPE_ATTR_ID));
	attributeList.put(ADD_ATTR_NAME, new Integer(ADD_ATTR_ID));
	attributeList.put(CLEAR_ATTR_NAME, new Integer(CLEAR_ATTR_ID));
	attributeList.put(LASTLINKFRAGMENT_ATTR_NAME, new Integer(LASTLINKFRAGMENT_ATTR_ID));
	attributeList.put(RULEDEFAULT_ATTR_NAME, new Integer(RULEDEFAULT_ATTR_ID));
	attributeList.put(BORDER_ATTR_NAME, new Integer(BORDER_ATTR_ID));
	attributeList.put(DRAG_CONTENT_ATTR_NAME, new Integer(DRAG_CONTENT_ATTR_ID));
	attributeList.put(DROP_CX_ATTR_NAME, new Integer(DROP_CX_ATTR_ID));
	attributeList.put(DROP_CY_ATTR_NAME, new Integer(DROP_CY_ATTR_ID));
	attributeList.put(DROP_ELEMENT_ATTR_NAME, new Integer(DROP_ELEMENT_ATTR_ID));
}
}
