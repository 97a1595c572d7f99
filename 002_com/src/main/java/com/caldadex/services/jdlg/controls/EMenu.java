/*
 * Wraps a Swing JMenu as a dialog control container that holds submenus and menu items. Attribute
 * requests for title, icon and textpos arrive through setAttributeValue and are read back through
 * getAttributeValue. The setters only store values and set isModified. eloq2swing later pushes the
 * stored values onto the JMenu peer and then hands off to the superclass. Children are attached
 * through add, which mirrors each child's peer into the JMenu, and a menu whose id is "help", or
 * which was cloned from one, reports isHelpMenu so EMenuBar can place it at the far end.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.services.protocols.dlg.Dlg;
import com.caldadex.services.tools.HtmlTool;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.ListIterator;

import javax.swing.ImageIcon;
import javax.swing.JMenu;

public class EMenu extends AbstractControlContainer
{

	/**
	 * The peer is the inner EJMenu, so its events are filtered through ignoreEvent; setTitle only
	 * stores values, so it can run before peer is assigned.
	 */
	public EMenu()
	{
		EJMenu emenu = new EJMenu();
		setTitle("Menu");
		peer = emenu;
	}


	protected void finalize() throws Throwable
	{
		dispose();
	}



	public void dispose() 
	{
		// Returns early once isDisposed is set, so the call from finalize after an explicit
		// dispose does nothing more.
		if (isDisposed) return; 

		((JMenu)peer).removeAll();
		title = null;
		imageIcon = null;
		textpos = null;
		super.dispose();	    
	}  



	// clone

	public Object clone()
	{
		// The clone gets its own new JMenu peer; cloneAttributes then replays the stored
		// attributes through the setters.
		EMenu lc = new EMenu();
		cloneAttributes(lc);
		return lc;
	}



	// copyState

	public void copyState(EMenu emenu) 
	{
		// Walks this menu's children and emenu's children in step and copies state from this side
		// into emenu. It stops at the first pair whose classes differ or whose ids differ ignoring
		// case, at the end of the shorter list, or at a child that is neither a menu nor a menu
		// item. Example: children [File, Edit] against [File, View] copy only File.
		ListIterator li1 = children.listIterator();
		ListIterator li2 = emenu.children.listIterator();
		while (li1.hasNext() && li2.hasNext())
		{
			AbstractControl c1 = (AbstractControl) li1.next();
			AbstractControl c2 = (AbstractControl) li2.next();
			if (!(c1.getClass().equals(c2.getClass())) || !(c1.getId().equalsIgnoreCase(c2.getId())))
				break;
			if (c1 instanceof EMenu)
			{
				((EMenu)c1).copyState((EMenu)c2);
				continue;
			}
			else if (c1 instanceof EMenuItem)
			{
				((EMenuItem)c1).copyState((EMenuItem)c2);
				continue;
			}
			// Any other matching control type ends the walk rather than being skipped over.
			break;// here we do not copy the state
		}
	}


	public void eloq2swing(boolean changeTabList) 
	{
		// Nothing is pushed to Swing unless a setter has marked the control modified.
		if (isModified)
		{
			JMenu menu = (JMenu) peer;

			// If the JMenu throws on the text, the failure is logged with the control path and
			// HtmlTool.text(title) is set instead.
			if (title != null && !title.equals(menu.getText()))
			{
				try 
				{
					menu.setText(title);
				} 
				catch (Throwable exc)
				{
					System.err.println("'" + getPath() + "' " + exc + ": Menu = \"" + title + "\"");
					menu.setText(HtmlTool.text(title));
				}
			}               

			// mnemonicKey is -1 when the title carried no accelerator character; VK_UNDEFINED then
			// clears any mnemonic left from an earlier title.
			if (mnemonicKey != -1)
				menu.setMnemonic(mnemonicKey);
			else
				menu.setMnemonic(KeyEvent.VK_UNDEFINED);


			// The menu paints its own background only when a background colour is set.
			menu.setOpaque(bgc != null);


			// Only a non-null icon is pushed; the equals check avoids resetting an unchanged icon.
			if (imageIcon != null && !imageIcon.equals(menu.getIcon()))
				menu.setIcon(imageIcon);

			eloq2swingTextpos();
		}

		// The superclass update runs whether or not this menu was modified.
		super.eloq2swing(changeTabList);	
	}



	private final void eloq2swingTextpos()
	{
		// An empty textpos means no position was ever accepted, so nothing is applied. With an
		// icon set, "center" is replaced by "right" before the setter runs, and the replacement is
		// stored, so getTextpos reports "right" afterwards.
		if(textpos.length() > 0){
			if( (imageIcon != null) && (textpos.equalsIgnoreCase("center")) ){
				textpos = "right";
			}

			TextPositionSetter tpSetter = new TextPositionSetter((PositionInterface) peer, textpos);
			tpSetter.execute();
			tpSetter.dispose(); 
		}
	}



	// ********************   Event Processing   *************************************


	// ignoreEvent

	public boolean ignoreEvent(AWTEvent e)
	{
		// While contextControl is set, every event passes on to Swing regardless of the superclass
		// rules.
		if (contextControl != null)
			return false;

		return super.ignoreEvent(e);
	}


	// mousePressed

	public void mousePressed(MouseEvent e)
	{
		consumeRightMouseButtonEvent(e);
	}


	// doContextMenu

	protected boolean doContextMenu(AbstractControl self, MouseEvent e)
	{
		return false;
	}



	// add

	public boolean add(Object o)
	{
		// Only menus and menu items are accepted; anything else returns false and leaves both the
		// JMenu and the children list unchanged. An accepted child's peer is added to the JMenu
		// and the child takes this menu's font reference.
		if (o instanceof EMenu || o instanceof EMenuItem)
		{
			AbstractControl c = (AbstractControl) o;
			((JMenu)peer).add(c.getPeer());
			c.setFontReference(fontReference);
			return children.add(o);
		}

		return false;
	}


	// remove

	public boolean remove(Object o)
	{
		// The Swing peer is detached first; a null object skips that step but still goes to
		// children.remove, and with no children list the call returns true.
		if (peer != null && o != null)
		{
			((JMenu)peer).remove(((AbstractControl)o).getPeer());
		}

		if (children != null)
			return children.remove(o);

		return true;
	}



	// isFocusable

	public boolean isFocusable(boolean byTab) {
		return false;
	}


	// ******************   Helpmenu   ************************************************

	private boolean isHelpMenu = false;
	/**
	 * Set only by cloneAttributes, so a clone keeps help-menu status even when its own id is not
	 * "help".
	 */
	private boolean isClonedHelpMenu = false;

	public void setId(String id)
	{
		// Compared ignoring case, so "Help" and "HELP" also mark a help menu; a null id throws
		// here.
		isHelpMenu = id.equalsIgnoreCase("help");
		super.setId(id);
	}

	public boolean isHelpMenu()
	{
		return isHelpMenu || isClonedHelpMenu;
	}


	// ******************   Class Name   ************************************************

	public static final String CLASS_ATTR_NAME = "Menu";

	public String getClassName()
	{
		return CLASS_ATTR_NAME;
	}



	// ******************   Title   ************************************************* 


	protected String origTitle = "";
	/**
	 * The accelerator character taken from the title, used as the mnemonic key code, or -1 when
	 * the title had none.
	 */
	protected int mnemonicKey = -1;


	public void setTitle(String t)
	{
		StringBuffer sb = new StringBuffer();
		// getAcceleratorChar returns 0 when there is no accelerator character; otherwise sb
		// supplies the text kept in title and the raw string is kept in origTitle.
		char ch = getAcceleratorChar(t, sb);
		if (ch != 0)
		{
			title = sb.toString();
			origTitle = t;
			mnemonicKey = ch;
		}
		else
		{
			title = t;
			origTitle = "";
			mnemonicKey = -1;
		}
		isModified = true;
	}    


	public String getTitle()
	{
		// Returns the raw string given to setTitle when one was kept, so feeding it back into
		// setTitle, as cloneAttributes does, rebuilds the same title and mnemonic.
		return origTitle.length() > 0 ? origTitle : title;
	}



	// *************************************  obtain / apply File reference  *******************************************************

	private String     icon = "";
	private ImageIcon  imageIcon = null;

	// "textpos" (position of text according to image)
	private String     textpos = "";

	private void setIcon(String file) 
	{
		// overwriting with null is a valid operation
		if (file != null && file.length() > 0) {
			// A null or empty name, or one createExpandedURL cannot resolve, falls through and
			// clears both icon and imageIcon; every path sets isModified.
			URL fn = createExpandedURL(file);
			if (fn != null) {
				imageIcon = new ImageIcon(fn);
				if (imageIcon != null) {
					icon = file; // file-Name
					isModified = true;
					return;
				}
			}
		}

		// if we come here then an error occurred
		icon = "";
		imageIcon = null;
		isModified = true;    
	}

	private String getIcon() {  return icon;  }


	// ***************************************  Text Position   *****************************************************************

	private void setTextpos(String p)
	{
		// A string ControlConstants.isPosition rejects is ignored and the previous textpos stays.
		if (ControlConstants.isPosition(p))  // else invalid position
		{
			textpos = p;
			isModified = true;
		}
	}


	private String getTextpos() {  return textpos;  }


	// ******************   All Attributes  ******************************************

	protected void cloneAttributes(EMenu lc)
	{
		super.cloneAttributes(lc);
		lc.setTitle(getTitle());
		// The source's isHelpMenu flag, not the clone's id, decides the clone's help status.
		lc.isClonedHelpMenu = isHelpMenu;
		// getIcon returns the file name, so the clone resolves the image again through setIcon.
		lc.setIcon(getIcon());
		lc.setTextpos(getTextpos());    
	}



	// ******************   Attributes Setting  ******************************************


	private static final int TITLE_ATTR_ID = 0;
	private static final int ICON_ATTR_ID = 1;
	private static final int TEXTPOS_ATTR_ID = 2;

	public static final String ICON_ATTR_NAME = "icon";


	public int setAttributeValue(Dlg.Rq.SET rq, Dlg.Rs.STATUS status)  throws Dlg.Status
	{
		// attributeList maps attribute names, by exact key, to ids; names it lacks go to the
		// superclass. Result codes: 8 for any indexed request, 1 for an id with no case, 0 after
		// the setter ran.
		Integer at = (Integer) attributeList.get(rq.attr);

		if (at != null)
		{
			if (rq.index != null)
				return 8;

			switch (at)
			{
			case TITLE_ATTR_ID:
				setTitle(rq.getValueString());
				break;
			case ICON_ATTR_ID:
				setIcon(rq.getValueString());
				break;
			case TEXTPOS_ATTR_ID:
				setTextpos(rq.getValueString());
				break;
			default:
				return 1;
			}

			return 0;
		}

		return super.setAttributeValue(rq, status);
	}



	// ******************   Attributes Access  ******************************************

	public static final String TEXTPOS_ATTR_NAME = "textpos";


	public int getAttributeValue(Dlg.Rq.GET rq, Dlg.Rs.GET rs)
	{
		// Reads back the same three attributes with the same result codes as setAttributeValue;
		// title comes back in its raw form from getTitle.
		Integer at = (Integer) attributeList.get(rq.attr);

		if (at != null)
		{
			if (rq.index != null)
				return 8;

			switch (at)
			{
			case TITLE_ATTR_ID:
				rs.setValueString(getTitle());
				break;
			case ICON_ATTR_ID:
				rs.setValueString(getIcon());
				break;
			case TEXTPOS_ATTR_ID:
				rs.setValueString(getTextpos());
				break;
			default:
				return 1;
			}

			return 0;
		}

		return super.getAttributeValue(rq, rs);
	}



	// attributeList

	private static HashMap attributeList = new HashMap();
	/**
	 * Runs once at class load, so the table is filled before any instance looks up an attribute.
	 */
	static
	{
		attributeList.put("title",    new Integer(TITLE_ATTR_ID));
		attributeList.put(ICON_ATTR_NAME,    new Integer(ICON_ATTR_ID));
		attributeList.put(TEXTPOS_ATTR_NAME, new Integer(TEXTPOS_ATTR_ID));
	}




	// ************************************************************************************************************************
	// ************************************************************************************************************************

	// Special class to activate positioning interface    

	class EJMenu extends JMenu implements PositionInterface
	{
		/**
		 * Events reach JMenu processing only when the outer EMenu's ignoreEvent lets them pass.
		 */
		public void processEvent(AWTEvent e)
		{
			if (!ignoreEvent(e))
				super.processEvent(e);
		}    
	}

}
