/*
 * Wraps a single menu entry whose Swing peer is a plain item, a check box item, a radio button
 * item or a separator, chosen by the type attribute. The setters called through setAttributeValue
 * only store values and set isModified. eloq2swing then rebuilds the peer in place if the type no
 * longer matches, and pushes title, mnemonic, accelerator, icon, selection and text position onto
 * it. The control listens to its own peer: itemStateChanged keeps active in step with the Swing
 * selection, and actionPerformed fires the control's rule. Radio items join their parent's box
 * group, and getActivebtn searches the parent's children for the selected one.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.protocols.dlg.Dlg;
import com.caldadex.services.tools.HtmlTool;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.ListIterator;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;

public class EMenuItem extends AbstractControl implements ActionListener, ItemListener
{

	//Attr Constants
	private static HashMap attributeList = new HashMap(); 
	private static final int TITLE_ATTR_ID       = 0;
	private static final int ACCELERATOR_ATTR_ID = 1;
	private static final int TYPE_ATTR_ID        = 2;
	private static final int ACTIVE_ATTR_ID      = 3;
	/**
	 * activebtn has a case in getAttributeValue but none in setAttributeValue, so setting it
	 * returns 1.
	 */
	private static final int ACTIVEBTN_ATTR_ID   = 4;    
	private static final int ICON_ATTR_ID        = 5;
	private static final int TEXTPOS_ATTR_ID     = 6;

	public EMenuItem()
	{
		// Every instance starts as a plain item, and eloq2swing swaps in another component once
		// the type changes. The control registers as both action and item listener on its own
		// peer.
		JMenuItem menuItem = new EJMenuItem();
		menuItem.addActionListener(this);
		menuItem.addItemListener(this);
		peer = menuItem;
	}



	protected void finalize() throws Throwable
	{
		dispose();
	}



	public void dispose() 
	{
		// Returns early once isDisposed is set, so finalize after an explicit dispose does nothing
		// more.
		if (isDisposed) return; 

		// Listeners and the mnemonic come off the peer before the superclass dispose; a separator
		// peer is not a JMenuItem and skips this.
		if (peer instanceof JMenuItem)
		{
			((JMenuItem)peer).removeActionListener(this);
			((JMenuItem)peer).removeItemListener(this);
			((JMenuItem)peer).setMnemonic(KeyEvent.VK_UNDEFINED);
		}

		if (peer instanceof JRadioButtonMenuItem)    
		{  
			// A radio item is taken out of the parent's box group so the group no longer holds it.
			getParent().getBoxGroup().remove((AbstractButton)peer);
		}      

		super.dispose();
		title = null;
		type = null;
		accelerator = null;
		keyStroke = null;
		icon = null;
		imageIcon = null;
		textpos = null;
	}  



	// clone

	public Object clone()
	{
		EMenuItem lc = new EMenuItem();
		cloneAttributes(lc);
		return lc;
	}



	// cloneAttributes

	protected void cloneAttributes(EMenuItem lc) 
	{
		// Each setter only records a value and marks the clone modified; the clone's peer stays a
		// plain item until its eloq2swing applies the copied type.
		super.cloneAttributes(lc);   
		lc.setTitle(getTitle());
		lc.setAccelerator(getAccelerator());
		lc.setType(getType());
		lc.setActive(getActive());
		lc.setIcon(getIcon());
		lc.setTextpos(getTextpos());        
	}



	// copyState

	public void copyState(EMenuItem emi) 
	{
		// Copies only the selection flag from this item into emi, without marking emi modified.
		emi.active = this.active;
	}



	// *******************   Set/Get Attribute Values  *********************************************

	public int setAttributeValue(Dlg.Rq.SET rq, Dlg.Rs.STATUS status)  throws Dlg.Status
	{
		// Unknown names go to the superclass. Result codes: 8 for any indexed request, 1 for a
		// known name without a set case, 0 after the setter ran.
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
			case ACCELERATOR_ATTR_ID:
				setAccelerator(rq.getValueString());
				break;
			case TYPE_ATTR_ID:
				setType(rq.getValueString());
				break;
			case ACTIVE_ATTR_ID:
				setActive(rq.getValueInt());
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



	public int getAttributeValue(Dlg.Rq.GET rq, Dlg.Rs.GET rs)
	{
		Integer at = (Integer) attributeList.get(rq.attr);
		if (at != null) 
		{
			if (rq.index != null)
				return 8;
			switch(at) {
			case TITLE_ATTR_ID:
				rs.setValueString(getTitle());
				break;
			case ACCELERATOR_ATTR_ID:
				rs.setValueString(getAccelerator());
				break;
			case TYPE_ATTR_ID:
				rs.setValueString(getType());
				break;
			case ACTIVE_ATTR_ID:
				// active goes out as the integer 1 or 0.
				rs.setValueInt(getActive());
				break;
			case ACTIVEBTN_ATTR_ID:
				// The path from getActivebtn, empty when nothing is selected or this is not a
				// radio item, is passed through return_ID before being returned.
				rs.setValueString(return_ID(getActivebtn()));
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



	// ******************   Event Processing   *************************************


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



	// eloq2swing

	public void eloq2swing(boolean changeTabList) 
	{
		// With nothing modified, only the superclass update runs.
		if (!isModified)
		{
			super.eloq2swing(changeTabList);
			return;
		}

		// update Logical Component if type has changed

		if (!typeMatchesPeer())
		{
			// The type changed, so the old peer is replaced at the same index in its Swing parent.
			// The loop finds that index, the old component is removed, and the new one is inserted
			// there, keeping menu order. Example: a check box item third in its menu stays third
			// after becoming a radio button.
			Container parent = peer.getParent();
			Component[] comps = parent.getComponents();

			int i;
			for (i=0; i<comps.length; i++)
				if (comps[i] == peer) break;

			parent.remove(i);

			// The old item loses this control's listeners, its mnemonic and its keyboard bindings,
			// so it can no longer trigger this control.
			JMenuItem oldItem = (JMenuItem) (peer instanceof JMenuItem ? peer : null);
			if (oldItem != null)
			{
				oldItem.removeActionListener(this);
				oldItem.removeItemListener(this);
				oldItem.setMnemonic(KeyEvent.VK_UNDEFINED);    
				oldItem.resetKeyboardActions();     
			}
			if (peer instanceof JRadioButtonMenuItem)    
			{ 
				getParent().getBoxGroup().remove((AbstractButton)peer);
			}            

			JMenuItem newItem = null;
			Font f = null;

			// The font is carried over from the old peer to the new item; a separator peer gets no
			// listeners, font or accelerator.
			if (type.equalsIgnoreCase(ITEM_TYPE))
			{
				f = peer.getFont();
				newItem = new EJMenuItem();
			}
			else if (type.equalsIgnoreCase(CHECK_BOX_TYPE))
			{
				f = peer.getFont();
				newItem = new EJCheckBoxMenuItem();
			}
			else if (type.equalsIgnoreCase(RADIO_BUTTON_TYPE))
			{
				f = peer.getFont();
				newItem = new EJRadioButtonMenuItem();
				// A new radio item joins the parent's box group.
				getParent().getBoxGroup().add(newItem);
			}
			else if (type.equalsIgnoreCase(SEPARATOR_TYPE))
			{
				peer = new JPopupMenu.Separator();
			}

			if (newItem != null)
			{
				peer = newItem;

				newItem.addActionListener(this);
				newItem.addItemListener(this);

				if (f != null)
					newItem.setFont(f);

				// A fresh item has no accelerator bindings, so an existing keyStroke is flagged to
				// be installed again below.
				if (keyStroke != null)
					keyStrokeModified = true;
			}

			parent.add(peer, i);
		}

		// eloq2swing title, accelerator, icon, active

		if (!(peer instanceof JPopupMenu.Separator))
		{
			// Everything in this block needs a JMenuItem, so a separator peer goes straight to the
			// superclass update.
			JMenuItem item = (JMenuItem)peer;

			if (title != null && !title.equals(item.getText()))
			{
				try 
				{
					item.setText(title);
				} 
				catch (Throwable exc)
				{
					System.err.println("'" + getPath() + "' " + exc + ": MenuItem = \"" + title + "\"");
					item.setText(HtmlTool.text(title));
				}
			}               
			// mnemonicKey is -1 without an accelerator character, so VK_UNDEFINED clears any old
			// mnemonic.
			if (mnemonicKey > 0)
				item.setMnemonic(mnemonicKey);
			else
				item.setMnemonic(KeyEvent.VK_UNDEFINED);

			// The accelerator is rebound only when it changed: old keyboard actions are reset, the
			// keystroke is shown as the item's accelerator, and it is mapped in the window-wide
			// input map to an AccelAction.
			if (keyStrokeModified)
			{
				keyStrokeModified = false;
				item.resetKeyboardActions();
				item.setAccelerator(keyStroke);
				if (keyStroke != null)
				{

					InputMap inputMap = item.getInputMap(
							JComponent.WHEN_IN_FOCUSED_WINDOW);
					inputMap.put(keyStroke, "KEY_ACCELERATOR_ACTION_CMD");
					int keyCode = keyStroke.getKeyCode();
					// A digit keystroke is also bound on the numeric keypad by shifting its code
					// from the VK_0 row to the VK_NUMPAD0 row. Example: VK_3 (0x33) plus 0x30
					// gives VK_NUMPAD3 (0x63), bound with the same modifiers.
					if (keyCode >= KeyEvent.VK_0 && keyCode <= KeyEvent.VK_9)
					{
						keyCode += (KeyEvent.VK_NUMPAD0 - KeyEvent.VK_0);
						inputMap.put(KeyStroke.getKeyStroke(keyCode, keyStroke.getModifiers()), "KEY_ACCELERATOR_ACTION_CMD");                
					}
					item.getActionMap().put("KEY_ACCELERATOR_ACTION_CMD", new AccelAction());
				}

			}

			// Only a non-null icon that differs from the current one is pushed.
			if (imageIcon != null && !imageIcon.equals(item.getIcon()))
				item.setIcon(imageIcon);


			// Selection follows active; the resulting item event stores the same value back into
			// active.
			if (item.isSelected() != active)
				item.setSelected(active);

			eloq2swingTextpos();			 

		}

		super.eloq2swing(changeTabList);
	}


	private final void eloq2swingTextpos()
	{
		// An empty textpos means no position was ever accepted. With an icon set, "center" is
		// replaced by "right" before the setter runs, and the replacement is stored, so getTextpos
		// reports "right" afterwards.
		if(textpos.length() > 0){
			if( (imageIcon != null) && (textpos.equalsIgnoreCase("center")) ){
				textpos = "right";
			}

			TextPositionSetter tpSetter = new TextPositionSetter((PositionInterface) peer, textpos);
			tpSetter.execute();
			tpSetter.dispose(); 
		}
	}



	// actionPerformed

	public void actionPerformed(ActionEvent e)
	{
		// ignore events of radio buttons that are not active
		if (!active && (peer instanceof JRadioButtonMenuItem))
			return;

		// A rule of 0 fires nothing. With a context control, prepareOverride is called for this
		// item and the context control's rule fires first; this item's rule fires only if that
		// call returns true.
		if (getRule() != 0)
		{
			ControlsManager.RuleManager rm = getRuleManager();
			if (contextControl != null)
			{
				rm.prepareOverride(this);
				if (rm.fireRule(contextControl))
					rm.fireRule(this);
			}
			else
				rm.fireRule(this);
		}
	}


	// itemStateChanged

	public void itemStateChanged(ItemEvent e)
	{
		// Keeps active equal to the Swing selection of check box and radio items, so getActive and
		// getActivebtn report the shown state.
		active = e.getStateChange() == ItemEvent.SELECTED;
	}



	// isFocusable

	public boolean isFocusable(boolean byTab) {
		return false;
	}



	// ******************   Class Name   ************************************************

	public static final String CLASS_ATTR_NAME = "MenuItem";
	public String getClassName()
	{
		return CLASS_ATTR_NAME;
	}            



	// ******************   Title   ************************************************* 

	public static final String TITLE_ATTR_NAME = "title";

	/**
	 * title holds the shown text, and orgTitle holds the raw string given to setTitle when it
	 * carried an accelerator character, otherwise it is empty.
	 */
	protected String title = "";
	protected String orgTitle = "";
	protected int mnemonicKey = -1;        

	public void setTitle(String t)
	{
		StringBuffer sb = new StringBuffer();
		// getAcceleratorChar returns 0 when there is no accelerator character; otherwise its
		// result becomes mnemonicKey and sb supplies the text stored in title.
		char ch = getAcceleratorChar(t, sb);
		if (ch != 0)    
		{
			orgTitle = t;	
			title = sb.toString();
			mnemonicKey = ch;
		}
		else
		{
			orgTitle = "";	
			title = t;
			mnemonicKey = -1;
		}        
		isModified = true;
	}    


	/**
	 * Returns the raw string when one was kept, so setTitle(getTitle()) in cloneAttributes
	 * rebuilds the same title and mnemonic.
	 */
	public String getTitle() { return orgTitle.length() == 0 ? title : orgTitle; }


	// ******************   Accelerator  *********************************************** 

	public static final String ACCELERATOR_ATTR_NAME = "accelerator";

	protected String accelerator = "";
	protected KeyStroke keyStroke = null;
	/**
	 * Tells eloq2swing to rebind the accelerator, and is cleared there once the binding is done.
	 */
	boolean keyStrokeModified = false;

	public void setAccelerator(String accel)
	{ 
		// A null or empty string, or one that makes KeyStroke.getKeyStroke throw, clears the
		// accelerator. A string the parser cannot read yields a null keyStroke while accelerator
		// keeps the text. Either way, the binding is flagged for a rebuild.
		if (accel != null && accel.length() > 0)
		{
			try
			{
				keyStroke = KeyStroke.getKeyStroke(accel);
				accelerator = accel;
				isModified = true;
				keyStrokeModified = true;
				return;
			}
			catch (Exception e)
			{
			}
		}

		// if we come here, then setting failed
		keyStroke = null;
		accelerator = "";
		isModified = true;
		keyStrokeModified = true;
	}      


	public String getAccelerator() { return accelerator; }              



	// ******************   Type  ************************************************* 

	protected String type = ITEM_TYPE;
	public static final String TYPE_ATTR_NAME = "type";
	public static final String ITEM_TYPE         = "item";
	public static final String CHECK_BOX_TYPE    = "checkbox";
	public static final String RADIO_BUTTON_TYPE = "radiobutton";
	public static final String SEPARATOR_TYPE    = "separator";

	/**
	 * A check box or radio component is also a JMenuItem, so type "item" matches only a plain
	 * menu item component.
	 */
	public boolean typeMatchesPeer()
	{
		// Type strings compare ignoring case; a type outside the four constants returns false.
		if (type.equalsIgnoreCase(ITEM_TYPE))
			return peer instanceof JMenuItem && !(peer instanceof JCheckBoxMenuItem)
					&& !(peer instanceof JRadioButtonMenuItem);
		else if (type.equalsIgnoreCase(CHECK_BOX_TYPE))
			return peer instanceof JCheckBoxMenuItem;
		else if (type.equalsIgnoreCase(RADIO_BUTTON_TYPE))    
			return peer instanceof JRadioButtonMenuItem;
		else if (type.equalsIgnoreCase(SEPARATOR_TYPE))        
			return peer instanceof JPopupMenu.Separator;

		return false;
	}


	public void setType(String t)
	{
		// Only check box, radio button and separator, ignoring case, are kept as given; any other
		// string, including an empty one, becomes "item", and a null argument throws.
		if (t.equalsIgnoreCase(CHECK_BOX_TYPE) ||
				t.equalsIgnoreCase(RADIO_BUTTON_TYPE) ||
				t.equalsIgnoreCase(SEPARATOR_TYPE))
			type = t;
		else
			type = ITEM_TYPE;

		isModified = true;
	}    


	public String getType() { return type; }      



	// ******************   Active  ************************************

	public static final String ACTIVE_ATTR_NAME = "active";

	protected boolean active = false;

	public void setActive(int a) 
	{
		// Any nonzero value selects, so 2 and -1 both make active true and getActive then reports
		// 1.
		active = (a != 0);
		isModified = true;
	}

	public int getActive() { return active ? 1 : 0; }



	// ********************   Icon   *********************************************************

	public static final String ICON_ATTR_NAME = "icon";

	private String icon = "";
	private ImageIcon imageIcon = null;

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
					icon = file; // imagefile-Name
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



	// ******************  ActiveBtn (for Radio Button only)  **********************************

	public static final String ACTIVEBTN_ATTR_NAME = "activebtn";


	public String getActivebtn()
	{
		// Only radio items answer. An active item returns its own path; otherwise the parent's
		// other children are scanned and the path of the first active radio item is returned. The
		// result is empty when none is active or this is not a radio item.
		if (peer instanceof JRadioButtonMenuItem)
		{
			if (active)
				return getPath();
			else if (parent != null)
			{
				ListIterator li = parent.children.listIterator();
				while (li.hasNext())
				{
					AbstractControl c = (AbstractControl) li.next();
					if (c != this && c instanceof EMenuItem)
					{
						Component peer = c.getPeer();
						if (peer != null && peer instanceof JRadioButtonMenuItem)
						{
							if (((EMenuItem)c).active)
								return c.getPath();
						}
					}
				}
			}
		}

		return "";
	}  



	// ********************  Text Position (according to Icon)  *********************************************

	public static final String TEXTPOS_ATTR_NAME = "textpos";

	private String textpos = "";

	private void setTextpos(String p)
	{
		// A string ControlConstants.isPosition rejects is ignored and the previous textpos stays.
		if (ControlConstants.isPosition(p))
		{
			textpos = p;
			isModified = true;    
		}      
	}

	private String getTextpos() { return textpos; }     



	// ************************************************************************************************************************
	// ************************************************************************************************************************

	static
	{
		// Runs once at class load, so every name is mapped before any instance looks up an
		// attribute.
		attributeList.put(TITLE_ATTR_NAME,       new Integer(TITLE_ATTR_ID));
		attributeList.put(ACCELERATOR_ATTR_NAME, new Integer(ACCELERATOR_ATTR_ID));
		attributeList.put(TYPE_ATTR_NAME,        new Integer(TYPE_ATTR_ID));
		attributeList.put(ACTIVE_ATTR_NAME,      new Integer(ACTIVE_ATTR_ID));
		attributeList.put(ACTIVEBTN_ATTR_NAME,   new Integer(ACTIVEBTN_ATTR_ID));
		attributeList.put(ICON_ATTR_NAME,        new Integer(ICON_ATTR_ID));
		attributeList.put(TEXTPOS_ATTR_NAME,     new Integer(TEXTPOS_ATTR_ID));
	}



	// ************************************************************************************************************************
	// ************************************************************************************************************************

	// Special class to activate positioning interface  

	class EJMenuItem extends JMenuItem implements PositionInterface
	{
		public EJMenuItem()
		{
			super();
		}

		public void processEvent(AWTEvent e)
		{
			// Events reach Swing processing only when the outer EMenuItem's ignoreEvent lets them
			// pass.
			if (!ignoreEvent(e))
				super.processEvent(e);
		}    
	}



	// Special class to activate positioning interface 

	class EJCheckBoxMenuItem extends JCheckBoxMenuItem implements PositionInterface
	{
		public EJCheckBoxMenuItem()
		{
			super();
		}

		public void processEvent(AWTEvent e)
		{
			// Same filtering through ignoreEvent for a check box peer.
			if (!ignoreEvent(e))
				super.processEvent(e);
		}    
	}



	// Special class to activate positioning interface

	class EJRadioButtonMenuItem extends JRadioButtonMenuItem implements PositionInterface
	{
		public EJRadioButtonMenuItem()
		{
			super();
		}

		public void processEvent(AWTEvent e)
		{
			// Same filtering through ignoreEvent for a radio button peer.
			if (!ignoreEvent(e))
				super.processEvent(e);
		}    
	}   


}
