package com.caldadex.services.jdlg.controls;

import com.caldadex.api.CreateControlHook;
import com.caldadex.api.DragDropHandler;
import com.caldadex.services.Application.StartUp;
import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.nonvisuals.GetSetUtils;
import com.caldadex.services.jdlg.nonvisuals.GetSet_AbstractControl;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;
import com.caldadex.services.protocols.dlg.Dlg;
import com.caldadex.services.tools.Debug;
import com.caldadex.services.tools.FontListener;
import com.caldadex.services.tools.FontReference;
import com.caldadex.services.tools.HexTool;
import com.caldadex.services.tools.SafeRunnable;
import com.caldadex.services.tools.Scaling;
import com.caldadex.services.tools.pkg;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

public abstract class AbstractControl implements MouseListener, ActionListener, KeyListener, FontListener,
		FocusListener, Control {


//
//  Static members
//

	/** The list of control attributes */	
    private static HashMap attributeList = new HashMap();

	private static final int CLASS_ATTR_ID = 0;
	private static final int ID_ATTR_ID = 1;
	private static final int PATH_ATTR_ID = 2;
	private static final int X_ATTR_ID = 3;
	private static final int Y_ATTR_ID = 4;
	private static final int H_ATTR_ID = 5;
	private static final int HMIN_ATTR_ID = 6;
	private static final int HMAX_ATTR_ID = 7;
	private static final int W_ATTR_ID = 8;
	private static final int WMIN_ATTR_ID = 9;
	private static final int WMAX_ATTR_ID = 10;
	private static final int XRIGHT_ATTR_ID = 11;
	private static final int YBOTTOM_ATTR_ID = 12;
	private static final int XAUTO_ATTR_ID = 13;
	private static final int YAUTO_ATTR_ID = 14;
	private static final int RASTER_ATTR_ID = 15;
	private static final int POSRASTER_ATTR_ID = 16;
	private static final int SIZERASTER_ATTR_ID = 17;
	private static final int FGC_ATTR_ID = 18;
	private static final int FGCOLOR_ATTR_ID = 19;
	private static final int BGC_ATTR_ID = 20;
	private static final int BGCOLOR_ATTR_ID = 21;
	private static final int VISIBLE_ATTR_ID = 22;
	private static final int SENSITIVE_ATTR_ID = 23;
	private static final int RULE_ATTR_ID = 24;
	private static final int FOCUS_ATTR_ID = 25;
	private static final int FOCUSOBJ_ATTR_ID = 26;
	private static final int HELP_ATTR_ID = 27;
	private static final int UDATA_ATTR_ID = 28;
	private static final int FIRST_ATTR_ID = 29;
	private static final int NEXT_ATTR_ID = 30;
	private static final int ALT_ATTR_ID = 31;
	private static final int FONTFACE_ATTR_ID = 32;
	private static final int FONTSIZE_ATTR_ID = 33;
	private static final int FONTSTYLE_ATTR_ID = 34;
	private static final int TOOLHELP_ATTR_ID = 35;
	private static final int TABSTOP_ATTR_ID = 36;
	private static final int FOCUSCOLOR_ATTR_ID = 37;
	private static final int CONTEXTMENU_ATTR_ID = 38;
	private static final int RMBMASK_ATTR_ID = 39;
	private static final int CLIPBOARDCONTEXTMENU_ATTR_ID = 40;
	private static final int DRAG_ATTR_ID = 41;
	private static final int DRAG_ACTIONS_ATTR_ID = 42;
	private static final int DROP_RULE_ATTR_ID = 43;
	private static final int GLOBAL_DROP_RULE_ATTR_ID = 44;

	public static final String HMIN_ATTR_NAME = "hmin";
	public static final String HMAX_ATTR_NAME = "hmax";
	public static final String WMIN_ATTR_NAME = "wmin";
	public static final String WMAX_ATTR_NAME = "wmax";
	protected static final String VISIBLE_ATTR_NAME = "visible";


//
//  Constructors
//

	/**
	 * Second stage constructor,
	 * called after the instance has been fully constructed.
	 */
	public void postConstruction() {
			// The controls built on the SetMessage protocol register themselves with their peer
			// in their constructors; a second registration would report each click twice.
			if (!java.util.Arrays.asList(peer.getMouseListeners()).contains(this)) {
				peer.addMouseListener(this);
			}
	}

	/**
	 * Finalizer (disposes peer references).
	 */
	protected void finalize() throws Throwable {
		// dispose peer references
		dispose();
	}


//
//  Public methods
//

	/**
	 * Disposes peer references
	 */
	protected boolean isDisposed = false;
	public void dispose() {
		// dispose may run twice, through the finaliser as well, so the flag makes the second call
		// a no-op.
		if (!isDisposed) {
			peer.removeMouseListener(this);
			if (peer instanceof JComponent) {
				((JComponent) peer).resetKeyboardActions();
			}
			if (peer instanceof AbstractButton) {
				((AbstractButton) peer).setMnemonic(0);
			}
			// The parent is checked for containment first, so removing this control from its
			// parent does not recurse into disposal issues.
			if (parent != null) {
				if (parent.children.contains(this)) {
					parent.remove(this);
				}
			}
			if (fontReference != null) {
				fontReference.detach(this);
				fontReference = null;
			}
			this.ident = null;
			this.parent = null;
			this.peer = null;
			rootControl = null;
			contextControl = null;
			extraSpace = null;
			dragDropHandler = null;
			dragDropTransferHandler = null;
			isDisposed = true;
		}
	}
	
	/**
	 * Checks-out to the rule-manager
	 */
	public void checkout(ControlsManager.RuleManager rm) {
		rm.checkoutControl(this);
	}
	
	/**
	 * Clones this object
	 * (derived classes override this)
	 * @return a clone (copy) of this object, null by default
	 */
	public Object clone() {
		return null;
	}

	/**
	 * Clones the attributes of this object
	 * @param dst	the destination object of the clone
	 */
	protected void cloneAttributes(AbstractControl dst) {
		dst.parent = parent;

		// The clone starts marked as modified, so the first eloq2swing pushes every attribute to
		// its peer.
		dst.isModified = true;

		dst.setHeight (getHeight () );

		dst.setId (this.ident);
		
		// A clone shares the font reference unless this control has a private copy, in which case
		// the clone gets its own copy too.
		if (fontReferenceCloned) {
			dst.cloneFontReference (fontReference);
		}
		else {
			dst.setFontReference(fontReference);
		}

		dst.setRule (getRule () );
		dst.sensitive = this.sensitive;
		dst.visible = this.visible;
		dst.setWidth (this.width);
		dst.setXauto (this.xauto);
		dst.setX (this.xPos);
		dst.setXright (this.xright);
		dst.setYauto (this.yauto);
		dst.setY (this.yPos);
		dst.setYbottom (this.ybottom);
		dst.useRasterPos = this.useRasterPos;
		dst.useRasterSize = this.useRasterSize;
		dst.minWidth = this.minWidth;
		dst.maxWidth = this.maxWidth;
		dst.minHeight = this.minHeight;
		dst.maxHeight = this.maxHeight;
		
		// Colours are copied only when set. The getters would otherwise return the default colour
		// and pin it.
		if (fgc != null) {
			dst.setFgc (getFgc () );
		}
		if (bgc != null) {
			dst.setBgc (getBgc () );
		}
		if (focusColor != null) {
			dst.setFocusColor (getFocusColor () );
		}
		
		dst.setClassicFgc(getClassicFgc());
		dst.setClassicBgc(getClassicBgc());

		dst.udata_s = this.udata_s;
		dst.udata_i = this.udata_i;
		dst.udataCached = this.udataCached;
		
		dst.setToolhelp (getToolhelp () );
		dst.setTabStop (getTabStop () );
		dst.setHelp (getHelp () );

		dst.setContextMenu(getContextMenu () );
		dst.setRmbMask(getRmbMask () );
		dst.setClipboardContextMenu (this.clipboardContextMenu);
		dst.setDrag(getDrag () );
		dst.setDragActions(getDragActions() );
		dst.setDropRule(getDropRule() );
		dst.setGlobalDropRule(getGlobalDropRule() );
	}

	/**
	 * Sets an attribute value by attribute ID,
	 * redefinable for custom Caldadex Dlg object derivations
	 * @param ad		the attribute descriptor
	 * @param rsStatus	the rsStatus of the response
	 * @return		     0 on success, else error identifier
	 */
	public int setAttributeValue(Dlg.Rq.SET ad, Dlg.Rs.STATUS rsStatus)
								throws Dlg.Status {

		// Unknown attribute names and indexed access go to setter(); it returns 8 for names it does
		// not know either. Names or IDs valid here but not handled by this switch return 1.
		Integer idObj = (Integer) AbstractControl.attributeList.get(ad.attr);
		if ((idObj == null) || (ad.index != null)) {
			return setterAttributeValue(ad);
		}

		int id = idObj.intValue();
		switch (id) {

			// Renaming goes through the controls manager, and its status is returned as is.
			case ID_ATTR_ID:
				return setIdAttr(ad.getValueString());

			case X_ATTR_ID:
				// attribute X
				setX(ad.getValueInt());
			break;

			case Y_ATTR_ID:
				// attribute Y
				setY(ad.getValueInt());
			break;

			case H_ATTR_ID:
				// attribute H
				setHeight(ad.getValueInt());
			break;
			
			case HMIN_ATTR_ID:
				// attribute HMIN
				setMinHeight(ad.getValueInt());
			break;

			case HMAX_ATTR_ID:
				// attribute HMAX
				setMaxHeight(ad.getValueInt());
			break;
			
			case W_ATTR_ID:
				// attribute W
				setWidth(ad.getValueInt());
			break;
			
			case WMIN_ATTR_ID:
				// attribute WMIN
				setMinWidth(ad.getValueInt());
			break;
			
			case WMAX_ATTR_ID:
				// attribute WMAX
				setMaxWidth(ad.getValueInt());
			break;
			
			case XRIGHT_ATTR_ID:
				// attribute XRIGHT
				setXright(ad.getValueInt());
			break;
			
			case YBOTTOM_ATTR_ID:
				// attribute YBOTTOM
				setYbottom(ad.getValueInt());
			break;
			
			case XAUTO_ATTR_ID:
				// attribute XAUTO
				setXauto(ad.getValueInt());
			break;
			
			case YAUTO_ATTR_ID:
				// attribute YAUTO
				setYauto(ad.getValueInt());
			break;
			
			case RASTER_ATTR_ID:
				// attribute RASTER
				setRaster(ad.getValueInt());
			break;
			
			case POSRASTER_ATTR_ID:
				// attribute POSRASTER
				setPosRaster(ad.getValueInt());
			break;
			
			case SIZERASTER_ATTR_ID:
				// attribute SIZERASTER
				setSizeRaster(ad.getValueInt());
			break;
			
			case FGC_ATTR_ID:
				// attribute set FGC
				if (ad.v_type == 1) {
					setClassicFgc(ad.getValueInt());
				} 
				else {
					setFgc(ad.getValueString());
				}
			break;
			
			case FGCOLOR_ATTR_ID:
				// attribute set FGCOLOR
				setFgc(ad.getValueString());
			break;

			case BGC_ATTR_ID:
				// attribute set BGC
				if (ad.v_type == 1) {
					setClassicBgc(ad.getValueInt());
				} 
				else {
					setBgc(ad.getValueString());
				}
			break;
			
			case BGCOLOR_ATTR_ID:
				// attribute set BGCOLOR
				setBgc(ad.getValueString());
			break;
			
			case VISIBLE_ATTR_ID:
				// attribute VISIBLE
				setVisible(ad.getValueInt());
			break;
			
			case SENSITIVE_ATTR_ID:
				// attribute SENSITIVE
				setSensitive(ad.getValueInt());
			break;
						
			case RULE_ATTR_ID:
				// attribute RULE
				setRule(ad.getValueInt());
			break;
			
			// Setting FOCUS marks the response attribute mode, since focus moves asynchronously
			// via SafeRunnable.
			case FOCUS_ATTR_ID:
				// attribute FOCUS
				setFocus(ad.getValueInt());
				rsStatus.attrMode = 1;
			break;
			
			case HELP_ATTR_ID:
				// attribute HELP
				setHelp(ad.getValueString());
			break;
			
			case UDATA_ATTR_ID:
				// attribute UDATA
				if (ad.v_type == 1) {
					// A numeric UDATA replaces any string value. A non-zero value asks the caller
					// to cache it, and switching to 0 after caching asks it to uncache.
					udata_i = ad.getValueInt();
					udata_s = null;

					if (udata_i != 0) {
						rsStatus.cacheMode = 1;
						udataCached = true;
					}
					else if (udataCached) {
						rsStatus.cacheMode = 2;
						udataCached = false;
					}
				}
				else {
					// A string UDATA clears the numeric one. An empty string uncaches it only if
					// it was cached before.
					udata_s = ad.getValueString();
					udata_i = 0;

					if (udata_s.length() != 0) {
						rsStatus.cacheMode = 1;
						udataCached = true;
					}
					else if (udataCached) {
						rsStatus.cacheMode = 2;
						udataCached = false;
					}
				}
			break;
			
			case ALT_ATTR_ID:
				// attribute ALT
				setAlt(ad.getValueInt());
			break;

			case FONTFACE_ATTR_ID:
				// attribute FONTFACE
				setFontface(ad.getValueString());
			break;
			
			case FONTSIZE_ATTR_ID:
				// attribute FONTSIZE
				setFontsize(ad.getValueInt());
			break;
			
			case FONTSTYLE_ATTR_ID:
				// attribute FONTSTYLE
				setFontstyle(ad.getValueString());
			break;
			
			case TOOLHELP_ATTR_ID:
				// attribute TOOLHELP
				setToolhelp(ad.getValueString());
			break;
			
			case TABSTOP_ATTR_ID:
				// attribute TABSTOP
				setTabStop(ad.getValueInt());
			break;
			
			case FOCUSCOLOR_ATTR_ID:
				// attribute FOCUSCOLOR
				setFocusColor(ad.getValueString());
			break;
			
			case CONTEXTMENU_ATTR_ID:
				// attribute CONTEXTMENU
				setContextMenu(ad.getValueString());
			break;
			
			case RMBMASK_ATTR_ID:
				// attribute RMBMASK
				setRmbMask(ad.getValueInt());
			break;
			
			case CLIPBOARDCONTEXTMENU_ATTR_ID:
				// attribute CLIPBOARDCONTEXTMENU
				setClipboardContextMenu(ad.getValueString());
			break;
			
			case DRAG_ATTR_ID:
				// attribute DRAG
				setDrag(ad.getValueInt());
			break;
			
			case DRAG_ACTIONS_ATTR_ID:
				// attribute DRAG_ACTIONS
				setDragActions(ad.getValueInt());
			break;
			
			case DROP_RULE_ATTR_ID:
				// attribute DROP_RULE
				setDropRule(ad.getValueInt());
			break;
			
			case GLOBAL_DROP_RULE_ATTR_ID:
				// attribute GLOBAL_DROP_RULE
				setGlobalDropRule(ad.getValueInt());
			break;
			
			default:
				// unknown or read-only attribute
				return 1;
		}
		return 0;
	}

	/**
	 * Gets an attribute value by attribute ID,
	 * redefinable for custom Caldadex Dlg object derivations
	 * @param ad		the attribute descriptor
	 * @param arp		the result containing the attribute value
	 * @return		     0 on success, else error identifier
	 */
	public int getAttributeValue(Dlg.Rq.GET ad, Dlg.Rs.GET arp) {
		Integer idObj = (Integer) attributeList.get(ad.attr);
		if ((idObj == null) || (ad.index != null)) {
			return getterAttributeValue(ad, arp);
		}

		int id = idObj.intValue();

		switch (id) {
		
			case CLASS_ATTR_ID:
				// GET of attribute CLASS
				arp.setValueString( return_CLASS(getClassName()) );
			break;
			
			case ID_ATTR_ID:
				// GET of attribute ID
				arp.setValueString( return_ID(getId()) );
			break;

			case PATH_ATTR_ID:
				// GET of attribute PATH
				arp.setValueString( return_ID(getPath()) );
			break;

			case X_ATTR_ID:
				// GET of attribute X
				arp.setValueInt(getX());
			break;
			
			case Y_ATTR_ID:
				// GET of attribute Y
				arp.setValueInt(getY());
			break;

			case H_ATTR_ID:
				// GET of attribute H
				arp.setValueInt(getHeight());
			break;
			
			case HMIN_ATTR_ID:
				// GET of attribute HMIN
				arp.setValueInt(getMinHeight());
			break;
			
			case HMAX_ATTR_ID:
				// GET of attribute HMAX
				arp.setValueInt(getMaxHeight());
			break;
			
			case W_ATTR_ID:
				// GET of attribute W
				arp.setValueInt(getWidth());
			break;
			
			case WMIN_ATTR_ID:
				// GET of attribute WMIN
				arp.setValueInt(getMinWidth());
			break;
			
			case WMAX_ATTR_ID:
				// GET of attribute WMAX
				arp.setValueInt(getMaxWidth());
			break;
			
			case XRIGHT_ATTR_ID:
				// GET of attribute XRIGHT
				arp.setValueInt(getXright());
			break;
			
			case YBOTTOM_ATTR_ID:
				// GET of attribute YBOTTOM
				arp.setValueInt(getYbottom());
			break;
			
			case XAUTO_ATTR_ID:
				// GET of attribute XAUTO
				arp.setValueInt(getXauto());
			break;
			
			case YAUTO_ATTR_ID:
				// GET of attribute YAUTO
				arp.setValueInt(getYauto());
			break;
			
			case RASTER_ATTR_ID:
				// GET of attribute RASTER
				arp.setValueInt(getRaster() );
			break;
			
			case POSRASTER_ATTR_ID:
				// GET of attribute POSRASTER
				arp.setValueInt(getPosRaster());
			break;
			
			case SIZERASTER_ATTR_ID:
				// GET of attribute SIZERASTER
				arp.setValueInt(getSizeRaster());
			break;
			// FGC reads back the classic number, not the RGB. FGCOLOR gives the RGB.
			case FGC_ATTR_ID:
				// GET of attribute FGC
				arp.setValueInt(getClassicFgc());
			break;
			
			case FGCOLOR_ATTR_ID:
				// GET of attribute FGCOLOR
				if (fgc != null) {
					// The colour is formatted as '#' followed by hex with the given width argument
					// 3.
					arp.setValueString('#' + HexTool.int2hexString(getFgc(), 3)); 
				}
				else {
					arp.setValueString("");
				}
			break;
			
			case BGC_ATTR_ID:
				// GET of attribute BGC
				arp.setValueInt(getClassicBgc());
			break;
			
			case BGCOLOR_ATTR_ID:
				// GET of attribute BGCOLOR
				if (bgc != null) {
					arp.setValueString('#' + HexTool.int2hexString(getBgc(), 3)); 
				}
				else {
					arp.setValueString("");
				}
			break;
			
			case VISIBLE_ATTR_ID:
				// GET of attribute VISIBLE
				arp.setValueInt(visible ? 1 : 0);
			break;
			
			case SENSITIVE_ATTR_ID:
				// GET of attribute SENSITIVE
				arp.setValueInt(getSensitive());
			break;
			
			case RULE_ATTR_ID:
				// GET of attribute RULE
				arp.setValueInt(getRule());
			break;
			
			case FOCUS_ATTR_ID:
				// GET of attribute FOCUS
				arp.setValueInt(getFocus() );
			break;
			
			case FOCUSOBJ_ATTR_ID:
				// GET of attribute FOCUSOBJ
				{
					String focusObj = getFocusobj();
					// A null focus object is reported as error 12. Otherwise the result is marked
					// for caching and attribute mode.
					if (focusObj == null) {
						return 12;
					}
					
					arp.setValueString( return_ID(focusObj) );
					arp.cacheMode = 1;
					arp.attrMode = 1;
				}
			break;
			
			case HELP_ATTR_ID:
				// GET of attribute HELP
				arp.setValueString(getHelp());
			break;
			
			case UDATA_ATTR_ID:
				// GET of attribute UDATA
				if ((udata_s != null) && (udata_s.length() != 0)) {
					arp.setValueString(udata_s);
					arp.cacheMode = 1;
					udataCached = true;
				}
				else if ((udata_s == null) && (udata_i != 0)) {
					arp.setValueInt(udata_i);
					arp.cacheMode = 1;
					udataCached = true;
				}
				else {
					arp.setValueString(null);
					udataCached = false;
				}
			break;
			
			case FIRST_ATTR_ID:
				// GET of attribute FIRST
				arp.setValueString( return_ID(getFirst()) );
			break;
			
			case NEXT_ATTR_ID:
				// GET of attribute NEXT
				arp.setValueString( return_ID(getNext()) );
			break;
			
			case ALT_ATTR_ID:
				// GET of attribute ALT
				arp.setValueInt(getAlt());
			break;
			
			case FONTFACE_ATTR_ID:
				// GET of attribute FONTFACE
				arp.setValueString(getFontface());
			break;
			
			case FONTSIZE_ATTR_ID:
				// GET of attribute FONTSIZE
				arp.setValueInt(getFontsize());
			break;
			
			case FONTSTYLE_ATTR_ID:
				// GET of attribute FONTSTYLE
				arp.setValueString(getFontstyle());
			break;
			
			case TOOLHELP_ATTR_ID:
				// GET of attribute TOOLHELP
				arp.setValueString(getToolhelp());
			break;
			
			case TABSTOP_ATTR_ID:
				// GET of attribute TABSTOP
				arp.setValueInt(getTabStop());
			break;
			
			case FOCUSCOLOR_ATTR_ID:
				// GET of attribute FOCUSCOLOR
				arp.setValueString('#' + HexTool.int2hexString(getFocusColor(), 3));
			break;
			
			case CONTEXTMENU_ATTR_ID:
				// GET of attribute CONTEXTMENU
				arp.setValueString(getContextMenu());
			break;
			
			case RMBMASK_ATTR_ID:
				// GET of attribute RMBMASK
				arp.setValueInt(getRmbMask());
			break;
			
			case CLIPBOARDCONTEXTMENU_ATTR_ID:
				// GET of attribute CLIPBOARDCONTEXTMENU
				arp.setValueString(getClipboardContextMenu());
			break;
			
			case DRAG_ATTR_ID:
				// GET of attribute DRAG
				arp.setValueInt(getDrag());
			break;
			
			case DRAG_ACTIONS_ATTR_ID:
				// GET of attribute DRAG_ACTIONS
				arp.setValueInt(getDragActions());
			break;
			
			case DROP_RULE_ATTR_ID:
				// GET of attribute DROP_RULE
				arp.setValueInt(getDropRule());
			break;
			
			case GLOBAL_DROP_RULE_ATTR_ID:
				// GET of attribute GLOBAL_DROP_RULE
				arp.setValueInt(getGlobalDropRule());
			break;
			
			default:
				// unknown attribute
				return 1;
		}
		return 0;
	}


	/**
	 * SET or GET multiple attributes of multiple objects at once,
	 * redefinable for custom Caldadex Dlg object derivations
	 * @param attr		the program attributes of the program objects
	 * 					to be accessed
	 * @param p_nattr	the number of program objects to be accessed
	 * @param multi_flag	the multi-object enable flag
	 * @param igrp		the GET attribute descriptions
	 * @param ogrp		the GET result
	 * @param isrp		the SET attribute descriptions
	 * @param rsp		the RESPONSE
	 * @return		error identifier (not supported by default)
	 */
	public int wildcardGetSetAttributeValue(String[] attr, int p_nattr,
							 boolean multi_flag,
							 Dlg.Rq.GET igrp,
							 Dlg.Rs.GET ogrp,
							 Dlg.Rq.SET isrp,
							 Dlg.Rs.STATUS rsp) {
		return 7;
	}
	
//
//  Protected attributes
//
	protected boolean overrideBackground = false;

	/** The cache Id */
	public int cacheId;
	
	/** The cache generation */
	public long cacheGeneration;


//
//  Protected methods
//
		
	/**
	 * Transfers Swing properties to the Swing component
	 * if the object has been modified
	 * (redefinable for custom control derivations)
	 */
	public void eloq2swing(boolean fireRule) {
		// The fired and installed flags hold only for one eloq2swing pass. getRule() stops
		// returning drop rules once this runs.
		globalDropRuleFired = false;
		dropRuleFired = false;
		dragDropRemoved = false;
		dragDropInstalled = false;
		if (dragDropModified) {
			activateDragDrop();
		}
		
		// Drag and drop state is applied even when nothing else changed, because its own modified
		// flag tracks it.
		if (!isModified) {
			return;
		}
		
		Component targetPeer = getTargetPeer();
		if (fgc != null) {
			if(!targetPeer.getForeground().equals(fgc)) {
				setForeground(fgc);
			}
		}
		else if(!targetPeer.getForeground().equals( defaultFgc)) {
			setForeground( defaultFgc);
		}

		// Subclasses set overrideBackground to manage their own background.
		if( !overrideBackground) {
			if (bgc != null) {
				Color c = targetPeer.getBackground();
				if(( c== null) || !c.equals(bgc)) {
					targetPeer.setBackground(bgc);
				}
			}
			else if( (this instanceof EPushButton) || (this instanceof EPopText) || (this instanceof ETabBox)) {
				targetPeer.setBackground( defaultBgc);
			}
			else {
				targetPeer.setBackground(null);
			}
		}
		
		if(peer.isVisible() != visible) {
			peer.setVisible(visible);
		}
		// Enabled state follows getSensitive(), so an insensitive ancestor disables this peer too.
		peer.setEnabled( getSensitive() != 0);
		
		eloq2swingToolhelp();

		if (fontChanged) {
			fontChanged = false;
			setChildrenFont();
		}

		isModified = false;
	}
	
	/**
	 * Transfers Swing properties of the tooltip property
	 * to the Swing component
	 * if the object has been modified
	 * (redefinable for custom control derivations)
	 */
	protected void eloq2swingToolhelp() {
		JComponent jComponent = (JComponent) peer;
		if (toolhelp.length() == 0) {
			jComponent.setToolTipText(null); 
			return;
		}

		if (!toolhelp.equals(jComponent.getToolTipText())) {
			jComponent.setToolTipText(toolhelp); 
		}
	}
	
	/**
	 * Transfers Swing properties to the Caldadex Dlg object
	 * if the object has been modified by local or remote modifications of the
	 * Swing component
	 * (redefinable for custom control derivations)
	 */
	public void swing2eloq(Dlg.Rs.DO dlgDo) {
		if (dlgDo != null) {
			// A new cache generation in the response invalidates this control's cache id.
			if (cacheGeneration != dlgDo.cacheGeneration) {
				cacheGeneration = dlgDo.cacheGeneration;
				cacheId = 0;			
			}
			
			// The udata cache entry is refreshed in every response, using the same
			// string-before-int order as the GET.
			if (udataCached) {
				if ((udata_s != null) && (udata_s.length() != 0)) {
					dlgDo.cache(this, UDATA_ATTR_NAME, 0, udata_s);
				}
				else if ((udata_s == null) && (udata_i != 0)) {
					dlgDo.cache(this, UDATA_ATTR_NAME, 0, udata_i);
				}
				else {
					dlgDo.uncache(this, UDATA_ATTR_NAME);
					udataCached = false;
				}
			}
		}
	}
	
	/**
	 * Returns the Dialog instance that we're hanging in
	 */
	public final EDialog getDialog() {
		AbstractControl root = getRootControl();
		return root instanceof EDialog ? (EDialog) root : null;
	}
		
	/**
	 * Returns whether the event shall be ignored
	 * (redefinable for custom control derivations)
	 */
	public boolean ignoreEvent(AWTEvent e) {
		// Input events are swallowed while the dialog does not allow events. A mouse press also
		// signals busy to the system.
		if (e instanceof InputEvent) {
			EDialog dialog = getDialog();
			if (dialog != null) {
				if (!dialog.eventsAllowed()) {
					if (e instanceof KeyEvent) {
					}
					
					boolean bUIActivity = false;
					if (e instanceof MouseEvent) {
						int eventID = e.getID();
						bUIActivity = eventID == MouseEvent.MOUSE_PRESSED;
					}
					
					if (bUIActivity) {
						ESystem.getObject().notifyBusy ();
					}
					
					return true;
				}
			}
		}
		
		return false;
	}
	
	/** Font-modified flag */
	private boolean fontModified = false;
	
	/**
	 * Signals a (potential) font metric change,
	 * redefinable for custom Caldadex Dlg object derivations
	 */
	public void fontModified(Font font) {
		peer.setFont(font);

		fontModified = false;
		
		isModified = true;
	}
	
	/** Flag set to indicate that dependent attributes have been updated during a dialog's font setting */
	private boolean fontUpdated = false;
	
	/** Resets the font-updated flag */
	public final void resetFontUpdated() {
		fontUpdated = false;
	}
	
	/** 
	 * Tests and sets the font-updated flag
	 * @return true if already updated, else the flag is set and false is returned
	 */
	public boolean testAndSetFontUpdated() {
		if (fontUpdated) {
			return true;
		}
		else {
			fontUpdated = true;
			return false;
		}
	}
	
	/**
	 * Gets the font scaling factor
	 * @return	the font scaling factor
	 */
	public double getFontScaling() {
		EDialog dialog = getDialog();
		return dialog != null ? dialog.getFontScaling() : 1;
	}
	
	/**
	 * Gets the scaling rule set
	 * @return	the scaling rule set
	 */
	public Scaling getScaling() {
		EDialog dialog = getDialog();
		return dialog != null ? dialog.getScaling() : null;
	}

	/**
	 * Marks the layout as changed
	 */
	public void setLayoutChanged() {
		if (parent != null) {
			parent.setLayoutChanged();
		}
	}
	
	/**
	 * Returns whether this child has a relation to the layout
	 * (redefinable for custom Caldadex Dlg object derivations)
	 * @return true by default
	 */
	public boolean layoutAsChild() {
		return true;
	}
	
	/**
	 * Gets the LayoutManager grid
	 */
	public Dimension getLayoutGrid() {
		EDialog dialog = getDialog();
		return dialog != null ? dialog.getLayoutGrid() : null;
	}
	
	/**
	 * Layouts this object
	 * (redefinable for custom Caldadex Dlg object derivations)
	 * @param size	the size of the object
	 * @param pos	the position of the object
	 * @param scaling	the scaling rules
	 * @return	'true' if the layout has changed
	 */
	public boolean layout(Dimension size, Dimension pos,
								Scaling scaling) {
		return false;
	}
	
	private Dimension extraSpace = null;
	
	/**
	 * Intializes the extra space
	 * @param width	the extra width
	 * @param height	the extra height
	 */
	public final Dimension initExtraSpace(int width, int height) {
		// The first call fixes the size. Later calls return the existing object without changing
		// it.
		if (extraSpace == null) {
			extraSpace = new Dimension(width, height);
		}
		return extraSpace;
	}
	
	/**
	 * Sets the extra space
	 * @param width	the extra width
	 * @param height	the extra height
	 */
	public final Dimension setExtraSpace(int width, int height) {
		if (extraSpace == null) {
			extraSpace = new Dimension(width, height);
		}
		else {
			extraSpace.width = width;
			extraSpace.height = height;
		}
		return extraSpace;
	}
	
	/**
	 * Calculates the extra space needed for this control
	 * (e.g. menu bar or border) in respect to child objects
	 * @param scaling	the scaling rules
	 * @return the extra space
	 */
	public Dimension calcExtraSpace(Scaling scaling) {
		if (extraSpace == null) {
			extraSpace = new Dimension();
		}
		return extraSpace;
	}
	
	/**
	 * Used by layout:
	 * This is a large object that resides in a small cell, so don't expand
	 * @return false by default
	 */
	public boolean useMarginTop() { return false; }
	
	/**
	 * Used by layout:
	 * This is a large object that resides in a small cell, so don't expand
	 * @return false by default
	 */
	public boolean useMarginRight() { return false; }
	
	/**
	 * Used by layout:
	 * This is a large object that resides in a small cell, so don't expand
	 * @return false by default
	 */
	public boolean useMarginBottom() { return false; }
	
	/**
	 * Used by layout:
	 * This is a large object that resides in a small cell, so don't expand
	 * @return false by default
	 */
	public boolean useMarginLeft() { return false; }
	
	/**
	 * Gets the horizontal scrolling offset of the
	 * control's child coordinate system
	 * @return	0 by default
	 */
	public int getHorzScrollOffset() {
		return 0;
	}
	
	/**
	 * Gets the vertical scrolling offset of the
	 * control's child coordinate system
	 * @return	0 by default
	 */
	public int getVertScrollOffset() {
		return 0;
	}

	/**
	 * Tests whether this control is a child of the supplied parent
	 */
	public final boolean isChildOf(AbstractControl parentControl) {
		AbstractControlContainer ctrl = parent;
		while (ctrl != null) {
			if (ctrl == parentControl) {
				return true;
			}
			ctrl = ctrl.parent;
		}
		return false;
	}
	
	/**
	 * Gets this object's controls manager
	 */
	public ControlsManager getControlsManager() {
		EDialog dialog = getDialog();
		return dialog != null ? dialog.getControlsManager() : null;
	}
	
	/**
	 * Gets this object's rule manager
	 */
	public ControlsManager.RuleManager getRuleManager() {
		EDialog dialog = getDialog();
		return dialog != null ? dialog.getRuleManager() : null;
	}

	/**
	 * Returns whether we are currently within a dialog operation
	 * @return true if being in a dlg_do() call
	 */
	public boolean isInDlgDo() {
		EDialog dialog = getDialog();
		return dialog != null ? dialog.isInDlgDo() : false;
	}
	
	/**
	 * Appends the rule notification 
	 * to the next RESPONSE object and returns the notification state
	 * @return	true if the rule notification flag is set,
	 *			otherwise false
	 */
	public boolean notifyRule() {
		EDialog dialog = getDialog();
		// Without a dialog, the rule notification counts as set.
		return dialog != null ? dialog.notifyRule() : true;
	}

	/**
	 * Checks whether a keypressed event is a function key
	 * and notifies the appropriate rules
	 */
	public boolean checkForFunctionKey(KeyEvent e) {
		EDialog dialog = getDialog();
		return dialog != null ? dialog.checkForFunctionKey(e) : false;
	}

	/**
	 * Handles specific keys before delivering them to the source object
	 * @param	e	the event's properties
	 * @param	keyCode	the virtual key code
	 * @return	false by default
	 */
	public boolean handleSpecificKeys(KeyEvent e, int keyCode) {
		switch (keyCode) {
			
			case KeyEvent.VK_ENTER:
				EDialog dialog = getDialog();
				// Enter is handled as a function key only when the dialog has its cr attribute
				// set.
				if ((dialog != null) && (dialog.getCr() != 0)) {
					checkForFunctionKey(e);
					return true;
				}
				break;
			
			case KeyEvent.VK_F1:
			case KeyEvent.VK_F2:
			case KeyEvent.VK_F3:
			case KeyEvent.VK_F4:
			case KeyEvent.VK_F5:
			case KeyEvent.VK_F6:
			case KeyEvent.VK_F7:
			case KeyEvent.VK_F8:
			case KeyEvent.VK_F9:
			case KeyEvent.VK_F10:
			case KeyEvent.VK_F11:
			case KeyEvent.VK_F12:
				checkForFunctionKey(e);
				return true;
		}
		
		return false;
	}
	
	/**
	 * Checks whether an input event shall be consumed
	 * @param e	the event to be consumed
	 * @return	true if the event has been consumed
	 */
	public boolean consumeInputEvent(InputEvent e) {
		// An insensitive control swallows all input except F1 to F12, so function key rules still
		// fire.
		if (!sensitive) {
			if (e instanceof KeyEvent) {
				switch (((KeyEvent) e).getKeyCode()) {
					case KeyEvent.VK_F1:
					case KeyEvent.VK_F2:
					case KeyEvent.VK_F3:
					case KeyEvent.VK_F4:
					case KeyEvent.VK_F5:
					case KeyEvent.VK_F6:
					case KeyEvent.VK_F7:
					case KeyEvent.VK_F8:
					case KeyEvent.VK_F9:
					case KeyEvent.VK_F10:
					case KeyEvent.VK_F11:
					case KeyEvent.VK_F12:
						return false;
				}
			}
			
			e.consume();
			return true;
		}
		
		return false;
	}
	
	/**
	 * Executes a help requests
	 */
	public void executeHelpRequest() {
		if (parent != null) {
			parent.executeHelpRequest(getHelp(), isAbsoluteURL(getHelp()));
		}
	}


//
//  ActionListener implementation
//
		
	/**
	 * Dummy for derived classes that override actionPerformed() 
	 */
	public void actionPerformed(ActionEvent e) {
	}
		

//
//  Protected methods
//
			
	/**
	 * Converts a font-style ID to its integer value
	 * @param	styleID	the string identifier of the font-style
	 * @return	the integer value
	 */
	protected int fontStyleAsInt(String styleID) {
		int style = Font.PLAIN;
		// Only "italic" and "bold" are recognised, ignoring case. Anything else is plain, and a
		// combined style is never produced.
		if (styleID.equalsIgnoreCase("italic")) {
			style = Font.ITALIC;
		}
		else if (styleID.equalsIgnoreCase("bold")) {
			style = Font.BOLD;
		}
		return style;
	}

		
//
//  Public abstract methods
//
		
	/**
	 * The class name of this control
	 */
	public abstract String getClassName();


	public String return_ID(String str) {
		EApplication app = getEApplication();
		return app != null ? app.return_ID(str) : (
												ESystem.getObject().return_ID(str));
	}

	public String return_CLASS(String str) {
		EApplication app = getEApplication();
		return app != null ? app.return_CLASS(str) : (
											ESystem.getObject().return_CLASS(str));
	}

//
//  Getter / setter methods
//

	/**
	 * Gets the parent container of this control
	 */
	public AbstractControlContainer getParent() {
		return parent;
	}

	/**
	 * Sets the parent container of this control
	 * @param parent	the parent container of this control
	 * @return		     0 on success, else error ID
	 */
	public int setParent(AbstractControlContainer parent) {
		// Reparenting clears the cached root, so getDialog() looks it up again.
		this.parent = parent;
		clearRootControl();
		isModified = true;
		return 0;
	}

	/**
	 * Gets whether this control is in a menu bar
	 */
	public boolean inMenuBar() {
		if (parent != null) {
			return parent.inMenuBar();
		}
		return false;
	}

	/**
	 * Gets whether this control is in a tool bar
	 */
	public boolean inToolBar() {
		if (parent != null) {
			return parent.inToolBar();
		}
		return false;
	}

	/**
	 * Gives the whole Caldadex path (as opposed to the 'id'-attribute),
	 * i.e. path hierarchy is delimited by '.'
	 * @return	the path
	 */
	public String getPath() {
		// Builds "root.child.this" right to left in one char array. For example, a parent chain
		// "dlg" with id "ok" has length 2+4=6, and "ok" is copied to index 4, then '.' to 3 and
		// "dlg" to 0.
		if (parent == null) {
			return ident;
		}

		int idLen = ident.length();
		int pathLen = 0 + idLen;
		for(AbstractControlContainer p = parent; p != null; p = p.getParent()) {
			String pId = p.getId();
			pathLen += pId.length() + 1;
		}
		char pathBuf[] = new char[pathLen];
		
		int index = pathLen - idLen;
		
		ident.getChars(0, idLen, pathBuf, index);
		for(AbstractControlContainer p = parent; p != null; p = p.getParent()) {
			pathBuf[index - 1] = '.';
			String pId = p.getId();
			int pIdLen = pId.length();
			pId.getChars(0, pIdLen, pathBuf, index - (pIdLen + 1));
			index -= pIdLen + 1;
		}

		return new String(pathBuf);
	}


	/**
	 * Sets this object's 'id'-attribute
	 */
	public void setId(String id) {
		ident = id;
	}

	/*
	 * Sets this object's 'id'-attribute by renaming it in the controls manager
	 */
	private int setIdAttr(String id) {
		return getControlsManager().renameControl(this, id);
	}

	/**
	 * Gets this object's 'id'-attribute
	 */
	public String getId() {
		return ident;
	}

	/**
	 * Sets self YPOS (negative values are ignored)
	 */
	public void setY(int y) {
		if (y < 0) {
			return; // ignore
		}

		if (y != yPos) {
			yPos = y;
			isModified = true;
			setLayoutChanged();
		}
	}

	/**
	 * Gets YPOS
	 * @return	y
	 */
	public int getY() {
		return yPos;
	}


	/**
	 * Sets self XRIGHT (negative values are ignored)
	 */
	public void setXright(int xr) {
		if (xr < 0) {
			return; // ignore
		}

		if (xr != xright) {
			xright = xr;
			isModified = true;
			setLayoutChanged();
		}
	}

	/**
	 * Gets XRIGHT
	 * @return	xright
	 */
	public int getXright() {
		return xright;
	}

	/**
	 * Sets self YBOTTOM (negative values are ignored)
	 */
	public void setYbottom(int yb) {
		if (yb < 0) {
			return; // ignore
		}

		if (yb != ybottom) {
			ybottom = yb;
			isModified = true;
			setLayoutChanged();
		}
	}

	/**
	 * Gets YBOTTOM
	 * @return	ybottom
	 */
	public int getYbottom() {
		return ybottom;
	}


	/**
	 * Sets self XPOS (negative values are ignored)
	 */
	public void setX(int x) {
		if (x < 0) {
			return; // ignore
		}

		if (x != xPos) {
			xPos = x;
			isModified = true;
			setLayoutChanged();
		}
	}


	/**
	 * Gets XPOS
	 * @return	x
	 */
	public int getX() {
		return xPos;
	}

	/**
	 * Sets WIDTH (negative values are ignored)
	 */
	public void setWidth(int width) {
		if ((width < 0) || (this.width == width)) {
			return; // ignore
		}

		this.width = width;
		isModified = true;
		setLayoutChanged();
	}

	/**
	 * Gets WIDTH
	 * @return	width
	 */
	public int getWidth() {
		return width;
	}
	
	/**
	 * Gets whether the width has been set
	 */
	public final boolean isWidthSet() {
		// A width of 0 counts as not set, so setting the width to 0 cannot be told apart from
		// leaving it unset.
		return width > 0;
	}

	/* WMIN */
	private int minWidth = 0;
	public void setMinWidth(int w) {
		if ((w < 0) || (minWidth == w)) {
			return;
		}
		
		minWidth = w;
		isModified = true;
		setLayoutChanged();
	}
	public int getMinWidth() {
		return minWidth;
	}

	/* WMAX */
	private int maxWidth = 0;
	public void setMaxWidth(int w) {
		if ((w < 0) || (maxWidth == w)) {
			return;
		}
		
		maxWidth = w;
		isModified = true;
		setLayoutChanged();
	}
	public int getMaxWidth() {
		return maxWidth;
	}

	/**
	 * Sets HEIGHT (negative values are ignored)
	 */
	public void setHeight(int height) {
		if ((height < 0) || (this.height == height)) {
			return; // ignore
		}
		
		this.height = height; 
		isModified = true;
		setLayoutChanged();
	}

	/**
	 * Gets HEIGHT
	 * @return	height
	 */
	public int getHeight() {
		// The order matters: an explicit height wins, then raster mode gives 1 cell.
		if (isHeightSet()) {
			return height;
		}
		else if (useRasterSize) {
			return 1;
		}
		// With no explicit height and raster sizing off, the height comes from the dialog's layout
		// grid. This needs the control to hang in a dialog.
		return getLayoutGrid().height;
	}
	
	/**
	 * Gets whether the height has been set
	 */
	public final boolean isHeightSet() {
		return height > 0;
	}

	/* HMIN */
	private int minHeight = 0;
	public void setMinHeight(int value) {
		if ((value < 0) || (minHeight == value)) {
			return;
		}
		
		minHeight = value;
		isModified = true;
		setLayoutChanged();
	}
	public int getMinHeight() {
		return minHeight;
	}

	/* HMAX */
	private int maxHeight = 0;
	public void setMaxHeight(int value) {
		if ((value < 0) || (maxHeight == value)) {
			return;
		}
		
		maxHeight = value;
		isModified = true;
		setLayoutChanged();
	}
	public int getMaxHeight() {
		return maxHeight;
	}


	/** The 'xauto'-attribute */
	protected byte xauto = 1;

	/**
	 * Sets self XAUTO (only -1, 0 and 1 are accepted)
	 */
	public void setXauto(int v) {
		// Values other than -1, 0 and 1 are silently ignored.
		if (xauto != v) {
			switch(v) {
				case -1:
				case 0:
				case 1:
					xauto = (byte) v;
					isModified = true;
					setLayoutChanged();
				break;
			}
		}
	}

	/**
	 * Gets XAUTO
	 * @return	xauto value
	 */
	public int getXauto() {
		return xauto;
	}

	/** The 'yauto'-attribute */
	protected byte yauto = 1;

	/**
	 * Sets YAUTO (only -1, 0 and 1 are accepted)
	 */
	public void setYauto(int v) {
		if (yauto != v) {
			switch (v) {
				case -1:
				case 0:
				case 1:
					yauto = (byte) v;
					isModified = true;
					setLayoutChanged();
				break;
			}
		}
	}

	/**
	 * Gets YAUTO
	 * @return	yauto value
	 */
	public int getYauto() {
		return yauto;
	}

	/** The 'raster'-attribute enable flag (defaults to true) */
	protected boolean useRasterPos = true;

	/** The 'raster'-attribute enable flag (defaults to true) */
	protected boolean useRasterSize = true; 

	/**
	 * Sets/Clears RASTER
	 */
	public void setRaster(int v) {
		boolean uch = v != 0;
		// RASTER reads as 1 only when both position and size rasters are on. Setting it writes
		// both.
		if ((useRasterPos && useRasterSize) != uch) {
			useRasterPos = useRasterSize = uch;
			isModified = true;
			setLayoutChanged();
		}
	}

	/**
	 * Gets RASTER
	 * @return	raster value
	 */
	public int getRaster() {
		return (useRasterPos && useRasterSize) ? 1 : 0;
	}

	/**
	 * Sets/Clears POSRASTER
	 */
	public void setPosRaster(int v) {
		boolean uch = (v != 0);
		if (useRasterPos != uch) {
			useRasterPos = uch;
			isModified = true;
			setLayoutChanged();
		}
	}

	/**
	 * Gets POSRASTER
	 * @return	posraster value
	 */
	public int getPosRaster() {
		return useRasterPos ? 1 : 0;
	}

	/**
	 * Sets/Clears SIZERASTER
	 */
	public void setSizeRaster(int v) {
		boolean uch = (v != 0);
		if (useRasterSize != uch) {
			useRasterSize = uch;
			isModified = true;
			setLayoutChanged();
		}
	}

	/**
	 * Gets SIZERASTER
	 * @return	sizeraster value
	 */
	public int getSizeRaster() {
		return useRasterSize ? 1 : 0;
	}

	private int classicFgc = 0; 
	
	public void setClassicFgc(int c) {
		classicFgc = c;
	}
	
	public int getClassicFgc() {
		return classicFgc;
	}

	private int classicBgc = 0; 
	
	public void setClassicBgc(int c) {
		classicBgc = c;
	}
	
	public int getClassicBgc() {
		return classicBgc;
	}
	
	/**
	 * Sets FGC
	 */
	public void setFgc(int xC) {
		fgc = new Color(xC);
		isModified = true;
	}
	
	/**
	 * Sets FGC from HTML RGB string
	 * (an empty string resets it, an invalid string is ignored)
	 * @param str	#RRGGBB
	 */
	public void setFgc(String str) {
		int color = 0;
		
		// An empty string resets the colour to the default. A string without '#' or with bad hex
		// is ignored. For example, "#FF0000" sets red.
		if( str.length() == 0) {
			fgc = null;
			isModified = true;
			return;
		}

		str = str.trim();
		int idx;
		if((idx = str.indexOf('#')) == -1) {
			return; // Ignore
		}
		
		str = str.substring(idx+1);
		try {
			color = Integer.parseInt( str, 16);
		}
		catch( NumberFormatException nre) { 
			return; // ignore
		}
		setFgc(color);
	}

	/**
	 * Gets FGC
	 * @return	fgc
	 */
	public int getFgc() {
		if (fgc == null) {
			return defaultFgc.getRGB();
		}
		return fgc.getRGB();
	}

	/**
	 * Sets BGC
	 */
	public void setBgc(int xC) {
		bgc = new Color(xC);
		isModified = true;
	}

	/**
	 * Sets BGC from HTML RGB string
	 * (an empty string resets it, an invalid string is ignored)
	 * @param str	#RRGGBB
	 */
	public void setBgc(String str) {
		int color = 0;

		if( str.length() == 0) {
			bgc = null;
			isModified = true;
			return;
		}
		
		str = str.trim();
		int idx;
		if((idx = str.indexOf('#')) == -1) {
			return; // Ignore
		}
		
		str = str.substring(idx+1);
		try {
			color = Integer.parseInt( str, 16);
		}
		catch( NumberFormatException nre) { 
			return; // ignore
		}
		setBgc(color);
	}
	
	/**
	 * Gets BGC
	 * @return	bgc
	 */
	public int getBgc() {
		if (bgc == null) {
			return defaultBgc.getRGB();
		}
		return bgc.getRGB();
	}

	/** The visible-attribute flag */
	protected boolean visible = true;
	
	/**
	 * Sets VISIBLE
	 */
	public void setVisible(int v) {
		boolean visible_r = (v != 0);
		if (visible != visible_r) {
			visible = visible_r;
			setLayoutChanged();
			isModified = true;
		}
	}

	/**
	 * Gets VISIBLE
	 * @return	0/1
	 */
	public int getVisible() {
		// Visibility is effective only if every ancestor is visible. A control without a parent
		// reports 0 even when its own flag is set.
		if (visible && (parent != null)) {
			return parent.getVisible();
		}
		return 0;
	}

	
	/** The sensitive-attribute flag */
	protected boolean sensitive = true;


	/**
	 * Sets SENSITIVE
	 */
	public void setSensitive(int v) {
		sensitive = v != 0;
		isModified = true;
	}

	/**
	 * Gets SENSITIVE
	 * @return	0/1 (i.e. 0 if any parent container is 0)
	 */
	public int getSensitive() {
		// Sensitivity is the AND of this control's flag and all of its ancestors. The root reports
		// 1 when its own flag is set.
		if (!sensitive) {
			return 0;
		}
		
		if (parent != null) {
			return parent.getSensitive();
		}
		return 1;
	}
	
	
	/** The rule-attribute */
	protected int rule = 0;
	private static final String RULE_ATTR_NAME = "rule";
	private static final String FOCUS_ATTR_NAME = "focus";

	/**
	 * Sets RULE
	 */
	public void setRule(int v) {
		rule = v;
	}

	/**
	 * Gets RULE by returning 
	 * - the local drop rule if a local drop was fired
	 * - the global drop rule if a global drop was fired
	 * - else 'rule'
	 * @return	rule
	 */
	public int getRule() {
		// A fired drop rule takes precedence over the plain rule until the next eloq2swing()
		// resets the fired flags. The local drop rule wins over the global one.
		if (dropRuleFired) {
			return dropRule;
		}
		else if (globalDropRuleFired) {
			return globalDropRule;
		}
		return rule;
	}
	
	/**
	 * Notifies about a fired rule
	 */
	public void ruleFired() {
		EDialog dialog = getDialog();
		// The dialog itself does not forward rule notifications to itself.
		if ((dialog != null) && (dialog != this)) {
			dialog.ruleFired();
		}
	}

	/**
	 * Processes a rule notification request
	 * @param 	dlgDo	the response to write to
	 * @param 	setPath	writes the path to the response
	 *					if 'true'
	 * @param 	setRule	writes the rule to the response
	 *					if 'true'
	 */
	public void processRule(Dlg.Rs.DO dlgDo, boolean setPath, boolean setRule) {
		if (setPath) {
			dlgDo.path = return_ID(this.getPath());
		}
		
		if (setRule) {
			dlgDo.rule = getRule();
		}
	}
	
	/**
	 * Notifies that the rule has been processed
	 * (redefinable for custom Caldadex Dlg object derivations)
	 */
	public void ruleProcessed() {
	}

	/**
	 * Sets the focus
	 */
	public void setFocus(final int focus_r) {
		final boolean focus = focus_r != 0;
		SafeRunnable.execute(new SafeRunnable() {
			public void runSafe() {
				// Pending type-ahead is dropped before a programmatic focus change, so queued keys
				// do not land in the new control.
				ESystem.typeAhead.clear();
				if (focus) {
					ControlsManager.RuleManager rm = getRuleManager();
					rm.resetStack ();
					// A control that cannot take focus passes it on to the next focusable control.
					if (!isFocusable (false)) {
						rm.forceFocus (getNextFocusControl(false));
					}
					else {
						rm.forceFocus (AbstractControl.this);
					}
				}
			}
		});
	}

	/**
	 * Gets the dialog font
	 */
	public FontReference getDialogFont() {
		EDialog dialog = getDialog();
		return dialog != null ? dialog.getDialogFont() : null;
	}
	
	/**
	 * Gets FOCUS
	 * @return	0/1
	 */
	public int getFocus() {
		// The rule manager is required, so the control must hang in a dialog.
		return getRuleManager().getFocus() == this ? 1 : 0; 
	}

	/**
	 * Updates the control font from the font reference
	 * (redefinable for custom Caldadex Dlg object derivations)
	 */
	public void updateFont() {
		fontModified(fontReference.getFontObject(this));
	}
	
	protected AbstractControl contextControl = null;
	
	public void setContextControl(AbstractControl contextControl) {
		this.contextControl = contextControl;
	}
	
	/**
	 * Called when a mouse button is pushed 
	 * (redefinable for custom Caldadex Dlg object derivations)
	 */
	public void mousePressed(MouseEvent e) {
		if (processRightMouseButtonEvent(e)) { 
			return;
		}

		// if this control is focusable
		ControlsManager.RuleManager ruleManager = getRuleManager();
		// Focus is only requested when it would change, which avoids firing focus rules again.
		if (isFocusable(false) && (ruleManager.getFocus() != this)) {
			ruleManager.requestFocus(this);
		}
	}

	/**
	 * Called when a mouse button is released
	 * (redefinable for custom Caldadex Dlg object derivations)
	 */
	public void mouseReleased(MouseEvent e) {
		consumeRightMouseButtonEvent(e);
	}

	/**
	 * Called when a mouse button is clicked
	 * (redefinable for custom Caldadex Dlg object derivations)
	 */
	public void mouseClicked(MouseEvent e) {
		consumeRightMouseButtonEvent(e);
	}

	/**
	 * Called when the mouse enters the component
	 * (redefinable for custom Caldadex Dlg object derivations)
	 */
	public void mouseEntered(MouseEvent e) {
	}

	/**
	 * Called when the mouse exits the component
	 * (redefinable for custom Caldadex Dlg object derivations)
	 */
	public void mouseExited(MouseEvent e) {
	}

	protected final boolean isRightMouseButtonEvent( MouseEvent e) {
		// mask bit 4: button 3 (also used if no mask is set)
		if(( rmbmask == 0) || (( rmbmask & 4) != 0)) {
			if( ( e.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK) {
				return true;
			}
		}
		
		// mask bit 2: button 2
		if(( rmbmask & 2) != 0) {
			if( ( e.getModifiers() & InputEvent.BUTTON2_MASK) == InputEvent.BUTTON2_MASK) {
				return true;
			}
		}
		// mask bit 1: button 1
		if(( rmbmask & 1) != 0) {
			if( ( e.getModifiers() & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK) {
				return true;
			}
		}
		return false;
	}

	protected final boolean isNativeRightMouseButtonEvent( MouseEvent e) {
		return ( e.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK;
	}

	public final boolean consumeRightMouseButtonEvent( MouseEvent e) {
		if( isRightMouseButtonEvent(e) && !e.isConsumed()) {
			e.consume();
			return true;
		}
		return false;
	}
	
	/**
	 * The event is consumed even when the control is insensitive, so no further mouse handling
	 * happens.
	 */
	public final boolean processRightMouseButtonEvent( MouseEvent e) {
		if( isRightMouseButtonEvent(e) && !e.isConsumed()) {
			if( getSensitive() != 0) {
				// The dialog's right-button handling runs only when no context menu was shown.
				if( !doContextMenu( this, e)) {
					doRightMouseButton( this, e);
				}
			}
			e.consume();
			return true;
		}
		return false;
	}
	
	// default behaviour -> open context menu
	protected boolean doContextMenu( AbstractControl ctxControl, MouseEvent e) {

		if( contextMenu.length() > 0) {
			String ctxId = contextMenu;

			// a path which starts with '.' is taken relative to this dialog
			if( ctxId.charAt(0) == '.') {
				// A context menu id that starts with '.' is made absolute by prefixing the dialog
				// id.
				ctxId = getDialog().getId() + ctxId;
			}
			ControlsManager cm = getControlsManager();
			AbstractControl ctx = cm.getControlFromCache( ctxId);
			if( ( ctx != null) && ( ctx instanceof EMenu)) {
				// A clone of the menu is shown, so the shared menu definition is never reparented
				// into the popup. The clone shares the original's font reference.
				EMenu ectx = (EMenu)((EMenu)ctx).clone();
				ectx.setContextControl( ctxControl);
				ectx.setFontReference( ctx.fontReference);
				ectx.updateFont();
				ectx.eloq2swing( true);
				cm.setContextMenu( ectx, (EMenu)ctx);

				JPopupMenu jpm = new JPopupMenu();
				for (ListIterator i = ectx.children.listIterator(); i.hasNext(); ) { 
					AbstractControl entry = (AbstractControl) i.next();
					jpm.add( entry.getPeer());
				}
				jpm.show( e.getComponent(), e.getX(), e.getY());
				return true;
			}
		}
		else if( parent != null) {
			return parent.doContextMenu( ctxControl, e);
		}
		return false;
	}


	protected boolean doRightMouseButton( AbstractControl ctxControl, MouseEvent e) {

		EDialog dialog = getDialog();
		if (dialog != null) {
			return dialog.doRightMouseButton( ctxControl, e);
		}
		return false;
	}


	/**
	 * Listener callback executed on key pressed events
	 * (redefinable for custom Caldadex Dlg object derivations)
	 */
	public void keyPressed(KeyEvent e) {
		switch (e.getKeyCode()) {
			case KeyEvent.VK_TAB:
				e.consume();

				// Tab is always consumed. Shift+Tab moves focus backward.
				if (e.isShiftDown()) {
					// if a "shift" is pressed while pressing the tab key
					getRuleManager().requestPrevFocus();
				}
				else {
					// otherwise
					getRuleManager().requestNextFocus();
				}
			break;

			case KeyEvent.VK_UP:
			case KeyEvent.VK_KP_UP:
				e.consume();

				// an "up" arrow key moves the focus to the previous control
				getRuleManager().requestPrevFocus();
			break;
			
			case KeyEvent.VK_DOWN:
			case KeyEvent.VK_KP_DOWN:
				e.consume();

				// a "down" arrow key moves the focus to the next control
				getRuleManager().requestNextFocus();
			break;
			
			default:
				if (checkForFunctionKey(e)) {
					// only consume the event if a function key was mapped to the key pressed
					e.consume();
				}
			break;
		}
	}

	/**
	 * Listener callback executed on key typed events
	 * (redefinable for custom Caldadex Dlg object derivations)
	 */
	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Listener callback executed on key released events
	 * (redefinable for custom Caldadex Dlg object derivations)
	 */
	public void keyReleased(KeyEvent e) {
	}


	/**
	 * Called when this control gets the focus
	 * (redefinable for custom Caldadex Dlg object derivations)
	 * @param formerFocusControl	the former control that got the focus
	 * (Note: this may be 'null'
	 *  if this was moved because it precedes the focused control in the
	 *  list of children or it is below a parent container in the z-order -
	 *  in any case: don't use <code>formerFocusControl</code> to determine
	 *  the direction of focus traversal!)
	 */
	public void focusReceived(AbstractControl formerFocusControl) {
		if (parent != null) {
			parent.childFocusChain(this, this);
		}
	}

	/**
	 * Called when this control loses the focus
	 * (redefinable for custom Caldadex Dlg object derivations)
	 * @param newFocusControl	the control that gets the focus
	 * (this may be 'null' as far as the focused window is concerning,
	 *  as the focus may have chosen other than Caldadex controls)
	 */
	public void focusLost(AbstractControl newFocusControl) {
		// default is a NO OP
	}

	/**
	 * Indicates whether we need to act as a focus collector when
	 * setting focus to this control, i.e. whether we need to fire any
	 * losing focus rules before the new focus is set to the target
	 * control or its manager.
	 * (redefinable for custom Caldadex Dlg object derivations)
	 * @return true if the control expects losing focus rules to be fired, false otherwise
	 */
	public boolean fireRuleOnLosingFocus() {
		return false;
	}

	/**
	 * Gets the next control in the focus traversal chain
	 * (redefinable for custom Caldadex Dlg object derivations)
	 * @param tabFocus	if 'true', the request is caused by a 'tab'-key event,
	 *					else the request is caused by a dlg_rule() call 
	 *					with a focus attribute set to 1
	 * @return	the next focus control, the root control if none is found
	 */
	public AbstractControl getNextFocusControl(boolean tabFocus) {
		// Requires a parent. The search first runs inside the parent, then wraps around from the
		// root. When nothing is found, the root itself gets focus.
		AbstractControl focusPeer = parent.findNextFocusControl(this, tabFocus, true);
		if (focusPeer == null) {
			focusPeer = getRootControl().findNextFocusControl(tabFocus, false);
		}
		
		return focusPeer != null ? focusPeer : getRootControl();
	}
	
	/**
	 * Gets the previous control in the focus traversal chain
	 * (redefinable for custom Caldadex Dlg object derivations)
	 * @param tabFocus	if 'true', the request is caused by a 'tab'-key event,
	 * 					else the request is caused by a dlg_rule() call 
	 *					with a focus attribute set to 1
	 * @return	the previous focus control, the root control if none is found
	 */
	public AbstractControl getPrevFocusControl(boolean tabFocus) {
		AbstractControl focusPeer = parent.findPrevFocusControl(this, tabFocus, true);
		if (focusPeer == null) {
			focusPeer = getRootControl().findPrevFocusControl(tabFocus, false);
		}
		
		return focusPeer != null ? focusPeer : getRootControl();
	}

	/**
	 * Gets the next focus control from a position of the focus chain
	 * (redefinable for custom Caldadex Dlg object derivations)
	 * @param tabFocus	if 'true', the request is caused by a 'tab'-key event,
	 * 					else the request is caused by a dlg_rule() call 
	 *					with a focus attribute set to 1
	 * @param wrapped	indicates whether the search continues in a wrapped
	 *					or a non-wrapped focus chain
	 * @return	the next focus control
	 */
	public AbstractControl findNextFocusControl(boolean tabFocus, boolean wrapped) {
		return null;
	}

	/**
	 * Gets the previous focus control from a position of the focus chain
	 * (redefinable for custom Caldadex Dlg object derivations)
	 * @param tabFocus	if 'true', the request is caused by a 'tab'-key event,
	 * 					else the request is caused by a dlg_rule() call 
	 *					with a focus attribute set to 1
	 * @param wrapped	indicates whether the search continues in a wrapped
	 *					or a non-wrapped focus chain
	 * @return	the previous focus control
	 */
	public AbstractControl findPrevFocusControl(boolean tabFocus, boolean wrapped) {
		return null;
	}
	
	/**
	 * Gets called when forward focus traversal via tabbing is called
	 * @param	hasFocus	indicates whether this control has already 
	 * 						been elected to be focused (semantics may
	 *						vary between different controls)
	 */
	public void onTabFocus(boolean hasFocus) {}
	
	/**
	 * Indicates whether the control elects its siblings to be focused
	 * (redefinable for custom Caldadex Dlg object derivations)
	 * @return true if the neighboring siblings are focusable, false otherwise
	 */
	public boolean allowSiblings() {
		return true;
	}
	
	/**
	 * Indicates if this control allows the focus
	 * (redefinable for custom Caldadex Dlg object derivations)
	 * @param tabFocus	if 'true', the request is caused by a 'tab'-key event,
	 * 					else the request is caused by a dlg_rule() call 
	 *					with a focus attribute set to 1
	 * @return	true if this control may be focused, false otherwise
	 */
	public boolean isFocusable(boolean tabFocus) {
		if (tabFocus && !tabstop) {
			return false;
		}
		
		// A tab traversal checks effective visibility through the ancestors. A programmatic focus
		// only checks the local flag. Both require effective sensitivity.
		return (tabFocus ? (getVisible() != 0) : visible) && (getSensitive() != 0);
	}

	/**
	 * Gets the peer component that receives the focus (redefinable)
	 */
	public Component getFocusPeer() {
		return getPeer();
	}
	
	/**
	 * Called from parent containers to give IDs a chance to react with
	 * a toFront call to a window.
	 */
	public void windowToFront (boolean modalParent) {
		if (parent != null) {
			parent.windowToFront (modalParent);
		}
	}

	/**
	 * Gets the control ID that this control is focused on
	 * (for RadioButtons, this usually is the selected radio-button)
	 * (redefinable for custom Caldadex Dlg object derivations)
	 * @return	the associated control ID
	 */	
	public String getFocusobj() {
		if (parent != null) {
			return parent.getFocusobj();
		}
		
		return "";
	}

	/**
	 * Sets the HELP attribute
	 */
	public void setHelp(String help) {
		this.help = help;
		isModified = true;
	}

	/**
	 * Gets the HELP attribute
	 */
	public String getHelp() {
		return help;
	}
	
	private boolean tabstop = true;
	
	public void setTabStop(int v) {
		tabstop = v != 0;
	}
	public int getTabStop() {
		return tabstop ? 1 : 0;
	}

	/**
	 * Gets the first child contained in this configuration
	 */
	public String getFirst() {
		return "";
	}

	/**
	 * Gets the next sibling contained in this configuration
	 */
	public String getNext() {
		if (parent != null) {
			try {
				int index = parent.indexOf(this);
				// A last child has no next sibling, so the lookup throws and an empty string is
				// returned.
				return ((AbstractControl) parent.get (index + 1)).getPath ();
			}
			catch (Throwable t) {
				return "";
			}
		}
		return "";
	}

	/**
	 * Sets the ALT attribute (no-op by default)
	 * @param	control	the ALT attribute
	 */
	public void setAlt(int control) {
	}	
	
	/**
	 * Gets the ALT attribute
	 * @return	the ALT attribute, 0 by default
	 */
	public int getAlt() {
		return 0;
	}
	
	private AbstractControl rootControl = null;
	
	/**
	 * Gets the root control in the hierarchy of active/parent controls
	 */
	public final AbstractControl getRootControl() {
		// The root is cached. clearRootControl must be called whenever the parent chain changes,
		// as setParent does.
		if (rootControl == null) {
			AbstractControlContainer parent;
			rootControl = this;
			while ((parent = rootControl.parent) != null) {
				rootControl = parent;
			}
		}
	
		return rootControl;
	}
	
	/**
	 * Clears the root control in order to eject control hierarchy changes
	 */
	protected void clearRootControl() {
		rootControl = null;
	}

	/**
	 * Called before the JComponent is going to change its UI
	 */
	public void beforeUpdateUI() {
		// Swing may replace the transfer handler during a UI change, so ours is removed before and
		// reinstalled afterwards.
		removeDragDropTransferHandler();
	}

	/**
	 * Called after the JComponent has changed its UI
	 */
	public void afterUpdateUI() {
		if (dragLocal || dragGlobal || (dropRule != 0) || (globalDropRule != 0)) {
			installDragDropTransferHandler();
		}
	}
	
	/**
	 * Sets the font reference
	 * @param src	the reference to be set
	 */	
	public void setFontReference(FontReference src) {
		// Once the font reference is cloned, a shared reference is ignored, so a local font
		// setting survives a parent font change.
		if (!fontReferenceCloned) {
			// The new reference is attached before the old one is detached, so setting the same
			// reference again keeps this control attached.
			src.attach(this);

			if (fontReference != null) {
				fontReference.detach(this);
			}

			fontReference = src;
			fontModified = isModified = true;
		}
	}
	
	/**
	 * Clones the font reference
	 */
	private final void cloneFontReference() {
		FontReference old = fontReference;
		// The control gets its own copy of the shared font reference before the first local
		// change, so other controls keep their font.
		fontReference = new FontReference(fontReference);
		fontReference.attach(this);
		old.detach(this);
		fontReferenceCloned = true;
		fontModified = isModified = true;
	}
	
	/**
	 * Clones the font reference
	 * @param src	the reference to be cloned
	 */
	private final void cloneFontReference(FontReference src) {
		fontReference = new FontReference(src);
		fontReference.attach(this);
		fontReferenceCloned = true;
		fontModified = isModified = true;
	}
	
	/**
	 * Sets the fontface; this copies the local font reference
	 */
	public void setFontface(String fontface_r) {
		if (!fontReferenceCloned) {
			cloneFontReference();
		}

		fontReference.setFontFamily(fontface_r);

		fontModified = isModified = true;
	}

	/**
	 * Gets the fontface
	 */
	public String getFontface() {
		// Until fontModified() applies a pending change, the values come from the reference
		// instead of the peer.
		if (fontModified || (peer == null)) {
			return fontReference.getFamily();
		}
		return peer.getFont().getFamily();
	}
	
	/**
	 * Sets the fontsize; this copies the local font reference
	 */
	public void setFontsize(int fontsize_r) {
		int i;
		i = fontsize_r;

		// A size of zero or less falls back to the startup default font size.
		if (i <= 0) {
			i = StartUp.getDefaultFont().getSize();
		}

		if (!fontReferenceCloned) {
			cloneFontReference();
		}

		fontReference.setFontPointSize(i);

		fontModified = isModified = true;
	}

	/**
	 * Gets the fontsize
	 */
	public int getFontsize() {
		if (fontModified || (peer == null)) {
			return fontReference.getPointSize();
		}
		return peer.getFont().getSize();
	}
	
	/**
	 * Sets the fontstyle; this copies the local font reference
	 */
	public void setFontstyle(String fontstyle_r) {		
		if (!fontReferenceCloned) {
			cloneFontReference();
		}
		
		fontReference.setFontStyle(fontstyle_r);

		fontModified = isModified = true;
	}
	
	/**
	 * Gets the fontstyle
	 */
	public String getFontstyle() {
		if (fontModified || (peer == null)) {
			return fontReference.getStyleName();
		}
		return FontReference.styleName(peer.getFont().getStyle());
	}
	
	protected Color focusColor = null;
				
	private static final String FGC_ATTR_NAME = "fgc";
	private static final String FGCOLOR_ATTR_NAME = "fgcolor";
	private static final String BGC_ATTR_NAME = "bgc";
	private static final String BGCOLOR_ATTR_NAME = "bgcolor";

	protected static final String FOCUSOBJ_ATTR_NAME = "focusobj";
	private static final String HELP_ATTR_NAME = "help";
	private static final String UDATA_ATTR_NAME = "udata";
	public static final String FIRST_ATTR_NAME = "first";
	public static final String NEXT_ATTR_NAME = "next";
	private static final String ALT_ATTR_NAME = "alt";
	private static final String FONTFACE_ATTR_NAME = "fontface";
	private static final String FONTSIZE_ATTR_NAME = "fontsize";
	private static final String FONTSTYLE_ATTR_NAME = "fontstyle";
	
	private static final String TABSTOP_ATTR_NAME = "tabstop";
	private static final String FOCUSCOLOR_ATTR_NAME = "focuscolor";
	private static final String CONTEXTMENU_ATTR_NAME = "contextmenu";
	protected String contextMenu = "";
	
	private static final String RMBMASK_ATTR_NAME = "rmbmask";
	private int rmbmask = 0;

	private static final String CLIPBOARDCONTEXTMENU_ATTR_NAME = "clipboardcontextmenu";
	private String clipboardContextMenu = null;

	private static final String DRAG_ATTR_NAME = "drag";
	private static final String DRAG_ACTIONS_ATTR_NAME = "dragactions";
	private static final String DROP_RULE_ATTR_NAME = "droprule";
	private static final String GLOBAL_DROP_RULE_ATTR_NAME = "globaldroprule";

	private static final int DRAG_LOCAL = 1;
	private static final int DRAG_GLOBAL = 2;

	private static final int DRAG_ACTION_MOVE = 1;
	private static final int DRAG_ACTION_COPY = 2;
	private static final int DRAG_ACTION_LINK = 4;


	/**
	 * Sets FOCUSCOLOR from HTML RGB string
	 * (an empty string resets it, an invalid string is ignored)
	 * @param str	#RRGGBB
	 */
	public void setFocusColor(String str) {
		int color = 0;
		
		if( str.length() == 0) {
			focusColor = null;
			isModified = true;
			return;
		}

		str = str.trim();
		int idx;
		if((idx = str.indexOf('#')) == -1) {
			return; // Ignore
		}
		
		str = str.substring(idx+1);
		try {
			color = Integer.parseInt( str, 16);
		}
		catch( NumberFormatException nre) { 
			return; // ignore
		}
		focusColor = new Color(color);
		isModified = true;
	}

	public void setFocusColor(int color) {
		// -1 stands for no focus colour. getFocusColor returns -1 in that case.
		if( color == -1) {
			focusColor = null;
		}
		else {
			focusColor = new Color(color);
		}
		isModified = true;
	}

	public int getFocusColor() {
		return ( focusColor != null) ? focusColor.getRGB() : -1;
	}
	
	public void setContextMenu( String ctx) {
		contextMenu = ctx;
	}
	
	public String getContextMenu() {
		return contextMenu;
	}
	
	public void setRmbMask( int mask) {
		rmbmask = mask;
	}
		
	public int getRmbMask() {
		return rmbmask;
	}

	public void setClipboardContextMenu( String ctxMenu) {
		clipboardContextMenu = ctxMenu;
	}
		
	public String getClipboardContextMenu() {
		// The lookup goes from this control to its ancestors, then to the application. The first
		// non-null value wins.
		if( clipboardContextMenu != null) {
			return clipboardContextMenu;
		}
		else if( parent != null) {
			return parent.getClipboardContextMenu();
		}
		EApplication app = getEApplication();
		if( app != null) {
			return app.getClipboardContextMenu();
		}
		return null;
	}

	private boolean dragLocal = false;
	private boolean dragGlobal = false;
	private int dragActions = DRAG_ACTION_MOVE;
	private int dropRule = 0;
	private int globalDropRule = 0;

	private boolean dragDropModified = false;
	private boolean dragDropInstalled = false;
	private boolean dragDropRemoved = false;
	private boolean dropRuleFired = false;
	private boolean globalDropRuleFired = false;
	
	/**
	 * Sets DRAG attribute
	 */
	private final void setDrag(int v) {
		// Any value other than 1 or 2 turns dragging off.
		dragLocal = (v == DRAG_LOCAL);
		dragGlobal = (v == DRAG_GLOBAL);
		dragDropModified = true;
	}

	/**
	 * Gets the DRAG attribute
	 */
	private final int getDrag() {
		if (dragLocal) {
			return DRAG_LOCAL;
		}
		else if (dragGlobal) {
			return DRAG_GLOBAL;
		}
		return 0;
	}

	/**
	 * Sets DRAG_ACTIONS attribute
	 */
	private final void setDragActions(int v) {
		// Only bits 1, 2 and 4 are kept. For example, 7 stays 7 and 8 becomes 0.
		dragActions = v & (DRAG_ACTION_MOVE | DRAG_ACTION_COPY | DRAG_ACTION_LINK);
		dragDropModified = true;
	}

	/**
	 * Gets the DRAG_ACTIONS attribute
	 */
	private final int getDragActions() {
		return dragActions;
	}

	/**
	 * Sets DROP_RULE attribute
	 */
	private final void setDropRule(int v) {
		// Negative drop rule values are stored as 0, which means no drop rule.
		dropRule = (v > 0) ? v : 0;
		dragDropModified = true;
	}

	/**
	 * Gets the DROP_RULE attribute
	 */
	private final int getDropRule() {
		return dropRule;
	}
	
	/**
	 * Fires a rule generated by the local drop target
	 * @return true if a local rule processing shall take place
	 */
	public final boolean fireDropRule() {
		// It returns false when no drop rule is set, so the caller can fall back to its own
		// handling.
		if (dropRule != 0) {
			dropRuleFired = true;
			getRuleManager().fireRule(this);
			return true;
		}
		return false;
	}

	/**
	 * Sets GLOBAL_DROP_RULE attribute
	 */
	private final void setGlobalDropRule(int v) {
		globalDropRule = (v > 0) ? v : 0;
		dragDropModified = true;
	}

	/**
	 * Gets the GLOBAL_DROP_RULE attribute
	 */
	private final int getGlobalDropRule() {
		return globalDropRule;
	}

	/**
	 * Fires a rule generated by a global drop target
	 */
	public final void fireGlobalDropRule() {
		// A global drop cancels any rule override before firing, so the drop rule is not replaced.
		if (globalDropRule != 0) {
			globalDropRuleFired = true;
			ControlsManager.RuleManager rm = getRuleManager();
			rm.cancelOverride(false);
			rm.fireRule(this);
		}
	}

	/**
	 * Checks whether DRAG&DROP has been installed
	 */
	public final boolean dragDropInstalled() {
		return dragDropInstalled;
	}

	/**
	 * Checks whether DRAG&DROP has been removed
	 */
	public final boolean dragDropRemoved() {
		return dragDropRemoved;
	}

	/**
	 * (De-)Activates Drag and Drop
	 */
	private final void activateDragDrop() {
		// A default handler is only enabled when the control has a drag or drop setting and the
		// runtime is at least Java 1.6. The TransferSupport API used below requires 1.6.
		if ((dragDropHandler == null) && StartUp.isJavaVersion1_6 ()) {
			if (dragLocal || dragGlobal || (dropRule != 0) || (globalDropRule != 0)) {
				enableDragDrop();
			}
		}

		// dragDropModified is cleared only when a handler exists. Without one, eloq2swing retries
		// activation on every call.
		if (dragDropHandler != null) {
			dragDropModified = false;
			if (dragLocal || dragGlobal || (dropRule != 0) || (globalDropRule != 0)) {
				installDragDropTransferHandler();
			}
			else {
				removeDragDropTransferHandler();
			}
		}
	}

	/*
	 * The DragDrop handler
	 */
	private DragDropHandler dragDropHandler = null;
	
	/**
	 * Sets the Drag&Drop handler
	 */
	public void setDragDropHandler(DragDropHandler dragDropHandler) {
		if (!StartUp.isJavaVersion1_6()) {
			return;
		}
		
		if ((this.dragDropHandler != null) && (this.dragDropHandler != dragDropHandler)) {
			removeDragDropTransferHandler();
		}
		this.dragDropHandler = dragDropHandler;
	}

	/**
	 * The default DragDrop handler implementation
	 */
	protected final class DefaultDragDrop implements DragDropHandler {

		/** Starts/enables DnD */
		public void enableDrag(boolean enable) {}

		/** Gets the JComponent for the transfer handler */
		public JComponent getDragComponent() {
			return peer instanceof JComponent ? (JComponent) peer : null;
		}

		/** Notifies on execution begin of DnD */
		public void beginDrag() {}

		/** Notifies on button pressed */
		public void dragStarting(InputEvent e) {}
	
		/** Notifies on local DnD finish */
		public void dragFinished(int action) {}

		/** Notifies when a DnD was canceled */
		public void dragCanceled() {}

		/** Notifies on execution end of DnD */
		public void endDrag() {}

		/** Accepts a drop */
		public boolean acceptDrop(TransferHandler.TransferSupport support) {
			return true;
		}

		/** Closes a successful DnD from an external source */
		public boolean dropped(TransferHandler.TransferSupport support) {
			return true;
		}
	}

	/*
	 * The TransferHandler class wich delegates drag&drop to the
	 * DragDropHandler interface.
	 */
	private ETransferHandler dragDropTransferHandler = null;
	private final class ETransferHandler extends TransferHandler {
		
		/** Previously installed TransferHandler */
		private TransferHandler delegate;

		/** TransferHandler.createTransferable() */
		private Method delegate_createTransferable;

		/** TransferHandler.exportDone() */
		private Method delegate_exportDone;

		/** The local mimetype (cached) */
		private String localMimeType = null;
		private DataFlavor[] localFlavors = null;

		/** Constructor */
		public ETransferHandler(TransferHandler delegate) {
			this.delegate = delegate;

			if (this.delegate == null) {
				delegate_createTransferable = delegate_exportDone = null;
			}
			else {
				// The protected createTransferable(JComponent) is looked up on the delegate's
				// class and then on each superclass until it is found. The method is made
				// accessible so it can be invoked reflectively. If it is not found, the field
				// stays null and global drags produce no transferable.
				Class dataFlavorClass = delegate.getClass();
				for (;;) {
					try {
						delegate_createTransferable = dataFlavorClass.getDeclaredMethod(
													"createTransferable",
													new Class[] { JComponent.class }
												);
						delegate_createTransferable.setAccessible(true);
						break;
					}
					catch (NoSuchMethodException e) {
						dataFlavorClass = dataFlavorClass.getSuperclass();
						if (dataFlavorClass == null) {
							System.err.println("'" + getPath() + "' method not found: TransferHandler.createTransferable()");
							delegate_createTransferable = null;
							break;
						}
					}
					catch (Throwable t) {
						System.err.println("'" + getPath() + "' " + t);
						delegate_createTransferable = null;
						break;
					}
				}

				// The lookup of exportDone(JComponent, Transferable, int) starts over from the
				// delegate's own class.
				dataFlavorClass = delegate.getClass();
				for (;;) {
					try {
						delegate_exportDone = dataFlavorClass.getDeclaredMethod(
													"exportDone",
													new Class[] { JComponent.class, Transferable.class, int.class}
												);
						delegate_exportDone.setAccessible(true);
						break;
					}
					catch (NoSuchMethodException e) {
						dataFlavorClass = dataFlavorClass.getSuperclass();
						if (dataFlavorClass == null) {
							System.err.println("'" + getPath() + "' method not found: TransferHandler.exportDone()");
							delegate_exportDone = null;
							break;
						}
					}
					catch (Throwable t) {
						System.err.println("'" + getPath() + "' " + t);
						delegate_exportDone = null;
						break;
					}
				}
			}
		}

		/**
		 * Gets the TransferHandler's delegate
		 */
		public TransferHandler getDefaultHandler() {
			return delegate;
		}

		/**
		 * Cleans up local mime type
		 */
		private void cleanupLocalData() {
			localMimeType = null;
			localFlavors = null;
		}

		/**
		 * Transferable subclass that only gives access to the local mimetype
		 */
		private final class ETransferable implements Transferable {

			/** Gets the local mimetype flavors */
			public DataFlavor[] getTransferDataFlavors() {
				return getLocalFlavors();
			}

			/** Returns true, if the supplied flavor is the local mimetype */
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return isLocalMimeType(flavor.getMimeType());
			}

			/** Returns null only */
			public Object getTransferData(DataFlavor flavor)
									throws UnsupportedFlavorException, IOException {
				return null;
			}
		}

		/**
		 * Gets the local mimetype
		 */
		private String getLocalMimeType() {
			if (localMimeType == null) {
				EDialog dialog = getDialog();
				if (dialog != null) {
					// The local type is built from the dialog's class name and its identity hash.
					// A drag therefore only counts as local when source and target hang in the
					// same dialog instance. The value is cached until cleanupLocalData() clears
					// it.
					localMimeType = "application/x-java-jvm-local-objectref;" + 
									"class=" + dialog.getClass().getName() + ";" +
									"id=" + Integer.toHexString(dialog.hashCode());
				}
			}
			return localMimeType;
		}

		/**
		 * Checks whether the mime type equals our localMimeType
		 */
		private boolean isLocalMimeType(String mimeType) {
			String localMimeType = getLocalMimeType();

			if ((localMimeType == null) || (mimeType == null)) {
				return false;
			}

			// The loop compares the two mime types one ';'-separated field at a time, trimming
			// each field, so spaces around separators do not matter. Every field must match in
			// order. For example "a/b; class=X;id=1f" matches "a/b;class=X; id=1f", but it does
			// not match the same fields in another order or with an extra parameter.
			for (int index = 0, mindex = 0; ;) {
				int nextIndex = localMimeType.indexOf((int) ';', index);
				int mnextIndex = mimeType.indexOf((int) ';',	mindex);

				// When the local type has no separator left, the mime type must also be on its
				// last field. The two remaining tails are then compared.
				if (nextIndex == -1) {
					if (mnextIndex == -1) {
						return localMimeType.substring(index).trim().equals(
										mimeType.substring(mindex).trim());
					}
					return false;
				}
				else if (mnextIndex == -1) {
					return false;
				}
				else if (!localMimeType.substring(index, nextIndex).trim().equals(
												mimeType.substring(mindex, mnextIndex).trim())) {
					return false;
				}
				else {
					index = nextIndex + 1;
					mindex = mnextIndex + 1;
				}
			}
		}

		/**
		 * Gets our localFlavors
		 */
		private DataFlavor[] getLocalFlavors() {
			if (localFlavors == null) {
				String mimeType = getLocalMimeType();

				if (mimeType != null) {
					try {
						// If the mime string cannot be turned into a DataFlavor, localFlavors
						// stays null, and every later drop is then treated as foreign.
						localFlavors = new DataFlavor[] { new DataFlavor(mimeType) };
					}
					catch (Throwable t) {
						localFlavors = null;
					}
				}
			}
			return localFlavors;
		}

		/** Checks whether we can accept a foreign drop */
		private boolean isGlobalImport(TransferSupport support) {
			DataFlavor[] flavors = support.getDataFlavors();
			for (int index = 0; index < flavors.length; ++index) {
				if (flavors[index].equals(DataFlavor.stringFlavor) ||
					flavors[index].equals(DataFlavor.javaFileListFlavor)) {
					return true;
				}
			}

			return false;
		}

		/** Checks whether we can accept a foreign drop: get the import flavors */
		private boolean getGlobalImport(TransferSupport support, DataFlavor[] flavors) {
			// flavors[0] receives the string flavor and flavors[1] the first file-list flavor. A
			// string flavor ends the search and wins over files. The caller must pass an array of
			// at least two elements.
			flavors[1] = flavors[0] = null;
			DataFlavor[] sflavors = support.getDataFlavors();
			for (int index = 0; index < sflavors.length; ++index) {
				if (sflavors[index].equals(DataFlavor.stringFlavor)) {
					flavors[0] = sflavors[index];
					break;
				}
				else if ((flavors[1] == null) && sflavors[index].equals(DataFlavor.javaFileListFlavor)) {
					flavors[1] = sflavors[index];
				}
			}
			return flavors[0] != null || flavors[1] != null;
		}

		/** Checks whether we can accept a drop */
		public boolean canImport(TransferSupport support) {
			if (support.isDrop ()) {
				EDialog d = getDialog ();
				// Drops are only considered while the dialog is inside a dlg_do() call. Otherwise
				// the base TransferHandler logic decides.
				if (d != null && d.isInDlgDo()) {
					DataFlavor[] flavors = null;
					boolean isGlobal = false;
					boolean haveCheckedFlavors = false;
					boolean haveCheckedGlobalImport = false;

					AbstractControl control = AbstractControl.this;
					// The walk goes from this control up through its parents. The first ancestor
					// that has a handler and a drop rule decides. A local drop needs a local
					// dropRule, and a foreign drop needs a globalDropRule plus a string or
					// file-list flavor.
					while (control != null) {
						if ((control.dragDropHandler != null) &&
							((control.dropRule != 0) || (control.globalDropRule != 0))) {

							// The flavor check is done once per call, however many ancestors are
							// visited.
							if (!haveCheckedFlavors) {
								flavors = getLocalFlavors();
								if (flavors != null) {
									if (!support.isDataFlavorSupported(flavors[0])) {
										flavors = null;
									}
								}
								haveCheckedFlavors = true;
							}

							if ((flavors != null) && (control.dropRule != 0)) {
								return control.dragDropHandler.acceptDrop(support);
							}
							else if ((flavors == null) && (control.globalDropRule != 0)) {
								if (!haveCheckedGlobalImport) {
									isGlobal = isGlobalImport(support);
									haveCheckedGlobalImport = true;
								}

								if (isGlobal && (control.dragDropHandler.acceptDrop(support))) {
									// If the dialog reports that a drag has begun, its endDrag()
									// is queued on the event thread. This ends the drag state
									// after canImport returns, because a foreign drag brings no
									// exportDone back to this side.
									if (d.beginDrag ()) {
										SwingUtilities.invokeLater(new Runnable() {
											public void run() {
												d.endDrag ();
											}
										});
									}
									return true;
								}
							}
						}
						control = control.parent;
					}
				}
			}

			return super.canImport(support);
		}

		/** Checks whether we can accept a drop: this method delegates */				
		public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
			if (delegate != null) {
				return delegate.canImport(comp, transferFlavors);
			}
			return false;
		}

		/**
		 * Creates a transferable.
		 * This installs a dummy transferable 
		 * to tunnel the component when dropping.
		 */
		protected Transferable createTransferable(JComponent component) {
			// A local drag only yields a transferable while inside dlg_do() and with at least one
			// allowed action. The ETransferable carries no data, only the local flavor.
			if (dragLocal && (dragActions != 0)) {
				if (isInDlgDo()) {
					return new ETransferable();
				}
			}
			else if (dragGlobal && (delegate != null)) {
				return delegate_createTransferable(component);
			}
			return null;
		}

		/**
		 * This method delegates createTransferable() to the original
		 * TransferHandler object.
		 * This is necessary as the createTransferable() method is protected
		 */
		private Transferable delegate_createTransferable(JComponent c) {
			if (delegate_createTransferable != null) {
				try {
					return (Transferable) delegate_createTransferable.invoke(
											delegate,
											new Object[] { c }
										);
				}
				catch (Throwable t) {
					System.err.println("TransferHandler.createTransferable() failed on '" + 
										getPath() + "': " + t.toString());
				}
			}
			return null;
		}

		/**
		 * Called when a drag is started
		 */	
		public void exportAsDrag(JComponent c, InputEvent e, int action) {
			// For a local drag the dialog's beginDrag() and the handler's dragStarting() run
			// before the Swing drag starts. This pairs with endDrag() in exportDone.
			if (dragDropHandler != null) {
				if (dragLocal && (dragActions != 0)) {
					EDialog d = getDialog ();
					if (d != null) {
						d.beginDrag ();
					}
					dragDropHandler.dragStarting(e);
				}
			}

			if (dragGlobal && (delegate != null)) {
				delegate.exportAsDrag(c, e, action);
			}
			else {
				super.exportAsDrag(c, e, action);
			}
		}
	
		/**
		 * Called when a drag event is finished successfully or not
		 */	
		protected void exportDone(JComponent c, Transferable t, int action) {
			// The local flavor cache is cleared on every export end, whether the drag succeeded or
			// not.
			cleanupLocalData();

			if (dragDropHandler != null) {
				if (dragLocal) {
					int rAction = 0;
					switch (action) {
						case TransferHandler.COPY:
							rAction = DRAG_ACTION_COPY;
						break;

						case TransferHandler.MOVE:
							rAction = DRAG_ACTION_MOVE;
						break;

						case TransferHandler.LINK:
							rAction = DRAG_ACTION_LINK;
						break;

						case TransferHandler.NONE:
						default:
							rAction = 0;
						break;
					}

					// A drag counts as finished only when there was a transferable and the action
					// maps to MOVE, COPY or LINK. NONE and unknown actions are reported as
					// cancelled, and the dialog's drag state is cleared.
					if ((t != null) && (rAction != 0)) {
						dragDropHandler.dragFinished(rAction);
						EDialog d = getDialog ();
						if (d != null) {
							d.setDragFrom (AbstractControl.this);
							d.setDropAction (rAction);
							d.endDrag ();
						}
					}
					else {
						dragDropHandler.dragCanceled();
						EDialog d = getDialog ();
						if (d != null) {
							d.setDragFrom (null);
							d.setDropAction (0);
							d.endDrag ();
						}
					}
					// Local drags never reach the delegate's exportDone.
					return;
				}
			}

			if (dragGlobal && (delegate != null)) {
				delegate_exportDone(c, t, action);
			}
		}

		/**
		 * This method delegates exportDone() to the original
		 * TransferHandler object.
		 * This is necessary as the exportDone() method is protected
		 */
		private void delegate_exportDone(JComponent c, Transferable t, int action) {
			if (delegate_exportDone != null) {
				try {
					delegate_exportDone.invoke(
								delegate,
								new Object[] { c, t, new Integer(action) }
							);
				}
				catch (Throwable t2) {
					System.err.println("TransferHandler.exportDone() failed on '" + 
										getPath() + "': " + t2.toString());
				}
			}
		}

		/**
		 * Exports to the clipboard by delegating
		 */
		public void exportToClipboard(JComponent c, Clipboard clip, int action) {
			if (delegate != null) {
				delegate.exportToClipboard(c, clip, action);
			}
		}

		/**
		 * Gets the source actions
		 */
		public int getSourceActions(JComponent c) {
			if (dragLocal) {
				int actions = 0;
				if ((dragActions & DRAG_ACTION_MOVE) != 0) {
					actions |= TransferHandler.MOVE;
				}
				if ((dragActions & DRAG_ACTION_COPY) != 0) {
					actions |= TransferHandler.COPY;
				}
				if ((dragActions & DRAG_ACTION_LINK) != 0) {
					actions |= TransferHandler.LINK;
				}

				return actions;
			}
			else if (dragGlobal && (delegate != null)) {
				return delegate.getSourceActions(c);
			}
			return 0;
		}

		/**
		 * Gets the visual representation of the transferable
		 */
		public Icon getVisualRepresentation(Transferable t) {
			if (delegate != null) {
				return delegate.getVisualRepresentation(t);
			}
			return null;
		}

		/**
		 * Imports data
		 */
		public boolean importData(TransferSupport support) {
			if (support.isDrop()) {
				EDialog d = getDialog ();
				if (d != null && d.isInDlgDo()) {
					DataFlavor[] flavors = null;
					DataFlavor[] gflavors = null;
					boolean haveCheckedFlavors = false;
					boolean haveCheckedGlobalImport = false;
					AbstractControl control = AbstractControl.this;
					while (control != null) {
						if ((control.dragDropHandler != null) &&
							((control.dropRule != 0) || (control.globalDropRule != 0))) {

							if (!haveCheckedFlavors) {
								flavors = getLocalFlavors();
								if (flavors != null) {
									if (!support.isDataFlavorSupported(flavors[0])) {
										flavors = null;
									}
								}

								// The cached local data is cleared right after the flavor check.
								// This happens because a drop ends the transfer, and the next drag
								// may come from another dialog.
								cleanupLocalData();
								haveCheckedFlavors = true;
							}

							if ((flavors != null) && (control.dropRule != 0)) {
								if (control.dragDropHandler.dropped(support)) {
									// For a local drop the content is null. The receiving side
									// identifies the source through the dialog's drag-from state,
									// which exportDone sets.
									d.setDropTo (control);
									d.setDropContent (null);
									return true;
								}
								return false;
							}
							else if ((flavors == null) && (control.globalDropRule != 0)) {
								if (!haveCheckedGlobalImport) {
									gflavors = new DataFlavor[2];
									if (!getGlobalImport(support, gflavors)) {
										gflavors = null;
									}
									haveCheckedGlobalImport = true;
								}

								if ((gflavors != null) && (control.dragDropHandler.dropped(support))) {
									try {
										Transferable t = support.getTransferable ();
										String dropContent = null;
										if (gflavors[0] != null) {
											dropContent = (String) t.getTransferData (gflavors[0]);
										}
										else if (gflavors[1] != null) {
											// With no string flavor, the dropped file paths are
											// joined with '\n'. For example, two files give
											// "/a/x.txt\n/a/y.txt". An empty list leaves the
											// content null.
											List fileList = (List) t.getTransferData (gflavors[1]);
											ListIterator i = fileList.listIterator();
											while (i.hasNext()) {
												File file = (File) i.next();
												if (dropContent == null) {
													dropContent = new String(file.getPath());
												}
												else {
													dropContent += '\n' + file.getPath();
												}
											}
										}

										d.setDragFrom (null);
										d.setDropTo (control);
										d.setDropContent (dropContent);
										int rAction = 0;
										switch (support.getDropAction()) {
											case TransferHandler.COPY:
												rAction = DRAG_ACTION_COPY;
											break;

											case TransferHandler.MOVE:
												rAction = DRAG_ACTION_MOVE;
											break;

											case TransferHandler.LINK:
												rAction = DRAG_ACTION_LINK;
											break;

											case TransferHandler.NONE:
											default:
												rAction = 0;
											break;
										}
										d.setDropAction(rAction);
										// The drop data is stored on the dialog before the global
										// drop rule fires, so the rule can read it.
										control.fireGlobalDropRule ();	
										return true;
									}
									catch (Throwable t) {
										gflavors = null;
									}
								}
							}
						}
						control = control.parent;
					}
				}
			}

			return super.importData(support);
		}

		/**
		 * Imports data
		 */
		public boolean importData(JComponent c, Transferable t) {
			cleanupLocalData();
			if (delegate != null) {
				return delegate.importData(c, t);
			}
			return false;
		}
	}
				
	/**
	 * De-/Enables drag&drop
	 */
	public void enableDragDrop() {}

	/**
	 * This method is called at the beginning of a local drag event
	 * @return true, if the user indicated that a drag will start
	 */
	public boolean beginDrag() {
		if (dragDropHandler != null) {
			dragDropHandler.beginDrag ();
		}
		return true;
	}

	/**
	 * This method is called at the end of a local drag event
	 */
	public void endDrag() {
		if (dragDropHandler != null) {
			dragDropHandler.endDrag ();
		}
	}

	/**
	 * Installs the drag and drop transfer handler
	 */
	private final void installDragDropTransferHandler() {
		if (dragDropHandler != null) {
			if (dragDropTransferHandler == null) {
				JComponent c;
				if ((c = dragDropHandler.getDragComponent()) != null) {
					// The component's previous handler is kept as the delegate.
					// removeDragDropTransferHandler restores it.
					dragDropTransferHandler = new ETransferHandler(c.getTransferHandler());
					c.setTransferHandler(dragDropTransferHandler);
					dragDropInstalled = true;
				}
			}
			// Drag is enabled only for DRAG 1 or 2. A control with only drop rules gets the
			// transfer handler without drag enabled.
			if ((dragDropTransferHandler != null) && (dragLocal || dragGlobal)) {
				dragDropHandler.enableDrag(true);
			}
		}
	}

	/**
	 * Removes the installed drag and drop handler
	 */
	private final void removeDragDropTransferHandler() {
		if ((dragDropHandler != null) && (dragDropTransferHandler != null)) {
			dragDropHandler.enableDrag(false);
			JComponent c;
			if ((c = dragDropHandler.getDragComponent()) != null) {
				// The ETransferHandler is dropped only when the drag component is still there.
				// Without one, it stays referenced, and a later install reuses it.
				c.setTransferHandler(dragDropTransferHandler.getDefaultHandler());
				dragDropTransferHandler = null;
				dragDropRemoved = true;
			}
		}
	}

	/**
	 * Enables the TransferHandlers of all Drop children
	 */
	public final void enableDropChildren() {
		if (dragDropHandler != null) {
			enableDropChildren(dragDropHandler.getDragComponent());
		}
	}

	/**
	 * Enables the TransferHandlers of all Drop children
	 */
	private final void enableDropChildren(Container c) {
		if (c != null) {
			for (int index = 0, count = c.getComponentCount(); index < count; ++index) {
				final Component component = c.getComponent(index);
				if (component instanceof JComponent) {
					JComponent jc = (JComponent) component;
					TransferHandler th;
					if ((th = jc.getTransferHandler()) != null) {
						if (!(th instanceof ETransferHandler)) {
							// Setting the handler to null and back makes Swing create a new drop
							// target for children whose drop target was removed by
							// disableDropChildren. ETransferHandler instances are left alone.
							if (jc.getDropTarget() == null) {
								jc.setTransferHandler(null);
								jc.setTransferHandler(th);
							}
						}
					}
				}
				if (component instanceof Container) {
					enableDropChildren((Container) component);
				}
			}
		}
	}

	/**
	 * Disables all Drop children
	 */
	public final void disableDropChildren() {
		if (dragDropHandler != null) {
			disableDropChildren(dragDropHandler.getDragComponent());
		}
	}

	/**
	 * Removes all drop children
	 */
	private final void disableDropChildren(Container c) {
		if (c != null) {
			for (int index = 0, count = c.getComponentCount(); index < count; ++index) {
				final Component component = c.getComponent(index);
				if (component instanceof JComponent) {
					JComponent jc = (JComponent) component;
					TransferHandler th;
					if ((th = jc.getTransferHandler()) != null) {
						if (!(th instanceof ETransferHandler)) {
							// Only the drop target is removed, and the child's TransferHandler is
							// kept so enableDropChildren can restore dropping.
							if (jc.getDropTarget() != null) {
								jc.setDropTarget(null);
							}
						}
					}
				}
				if (component instanceof Container) {
					disableDropChildren((Container) component);
				}
			}
		}
	}

	public static final String TOOLHELP_ATTR_NAME = "toolhelp";
	

//
//  Private attributes
//

		/** The 'parent'-attribute */
		protected AbstractControlContainer parent = null;
		
		/** The 'id'-attribute */
		private String ident = "";
		
		/** The 'xPos'-attribute */
		protected int xPos = 0;
		
		/** The 'yPos'-attribute */
		protected int yPos = 0;
		
		/** The 'width'-attribute */
		protected int width = 0;
		
		/** The 'height'-attribute */
		protected int height = 0;

		/** The 'XRIGHT'-attribute */
		protected int xright = 0;
		
		/** The 'YBOTTOM'-attribute */
		protected int ybottom = 0;
		
		/** The 'fgc'-attribute */
		protected Color fgc = null;
		
		/** The 'bgc'-attribute */
		protected Color bgc = null;
		
		/** The 'help'-attribute */
		protected String help = "";
		
		/** The 'udata'-attribute value */
		private String udata_s = null;
		
		/** The 'udata'-attribute value */
		private int udata_i = 0;
		
		/** The 'udata'-attribute cache flag */
		private boolean udataCached = false;
		
		/** The font */
		protected FontReference fontReference = null;
		protected String fontface = StartUp.getDefaultFont().getName();
		protected int fontsize = StartUp.getDefaultFont().getSize();
		protected String fontstyle = FontReference.styleName(StartUp.getDefaultFont().getStyle());
		protected boolean fontReferenceCloned = false;

		/** The 'toolhelp'-attribute */
		protected String toolhelp = "";
		
		/** The peer AWT control */ 
		protected Component peer = null;
		
		/** The cached modified state */
		protected boolean isModified = false;
		
		/** Synchronization point */
		protected boolean syncPoint = false;
		
		private final static Color defaultFgc;
		private final static Color defaultBgc;
		private static CreateControlHook createControlHook;

//
//  Static initializers
//

		static {
			// The hook is optional. Any loading or instantiation failure leaves it null without an
			// error.
			Class createClass = null;
			try {
				createClass = Thread.currentThread().getContextClassLoader().loadClass("com.caldadex.hook.CreateControl");
			}
			catch (Throwable t) {
			}
			
			if (createClass != null) {
				try {
					createControlHook = (CreateControlHook) createClass.newInstance();
				}
				catch (Throwable t) {
					createControlHook = null;
				}
			}
			else {
				createControlHook = null;
			}
		}

	
		/**
		 * Creates an Caldadex control object from a supplied class name
		 * @param	cls	the class ident (i.e. 'PushButton', 'Dialog', etc)
		 * @return	the control object, null if the control class doesn't exist
		 */
		public static final AbstractControl createControl(String cls) {
			// An optional hook class, loaded at startup, may build any control class first. If it
			// returns null, the built-in mapping is used.
			if (createControlHook != null) {
				AbstractControl ctrl = createControlHook.create(cls);
				if (ctrl != null) {
					ctrl.postConstruction();
					return ctrl;
				}
			}
			
			AbstractControl ctrl = null;
			// The 001_com controls are made under their CLASS_ATTR_NAME. "separator" and
			// "progressbar" are matched exactly, so "Separator" and "ProgressBar" still make
			// ESeparator and EProgressBar.
			if (cls.equals(PSeparator.CLASS_ATTR_NAME)) {
				ctrl = new PSeparator();
			}
			else if (cls.equals(PProgressBar.CLASS_ATTR_NAME)) {
				ctrl = new PProgressBar();
			}
			else if (cls.equalsIgnoreCase("Dialog")) {
				ctrl = new EDialog();
			}
			else if (cls.equalsIgnoreCase("ListBoxHeader")) {
				ctrl = new ETableHeader();
			}
			else if (cls.equalsIgnoreCase("PushButton")) {
				ctrl = new EPushButton();
			}
			else if (cls.equalsIgnoreCase("StaticText")) {
				ctrl = new EStaticText();
			}
			else if (cls.equalsIgnoreCase("EditText")) {
				ctrl = new EEditText();
			}
			else if (cls.equalsIgnoreCase("GroupBox")) {
				ctrl = new EGroupBox();
			}
			else if (cls.equalsIgnoreCase("CheckBox")) {
				ctrl = new ECheckBox();
			}
			else if (cls.equalsIgnoreCase("RadioButton")) {
				ctrl = new ERadioButton();
			}
			else if (cls.equalsIgnoreCase("ListBox")) {
				ctrl = new EListBox();
			}
			else if (cls.equalsIgnoreCase("HelpText")) {
				ctrl = new EHelpText();
			}
			else if (cls.equalsIgnoreCase("Image")) {
				ctrl = new EImage();
			}
			else if (cls.equalsIgnoreCase("StatusBar")) {
				ctrl = new EStatusBar();
			}
			else if (cls.equalsIgnoreCase("ToolBar")) {
				ctrl = new EToolBar();
			}
			else if (cls.equalsIgnoreCase("TabBox")) {
				ctrl = new ETabBox();
			}
			else if (cls.equalsIgnoreCase("MenuBar")) {
				ctrl = new EMenuBar();
			}
			else if (cls.equalsIgnoreCase("Menu")) {
				ctrl = new EMenu();
			}
			else if (cls.equalsIgnoreCase("WindowMenu")) {
				ctrl = new EWindowMenu();
			}
			else if (cls.equalsIgnoreCase("MenuItem")) {
				ctrl = new EMenuItem();
			}
			else if (cls.equalsIgnoreCase("PopText")) {
				ctrl = new EPopText();
			}
			else if (cls.equalsIgnoreCase("ComboBox")) {
				ctrl = new EComboBox();
			}
			else if (cls.equalsIgnoreCase("HTMLView")) {
				ctrl = new EHTMLViewer();
			}
			else if (cls.equalsIgnoreCase("Separator")) {
				ctrl = new ESeparator();
			}
			else if (cls.equalsIgnoreCase("ProgressBar")) {
				ctrl = new EProgressBar();
			}
			else if (cls.equalsIgnoreCase("Splitter")) {
				ctrl = new ESplitter();
			}
			else if (cls.equalsIgnoreCase("Tree")) {
				ctrl = new ETree();
			}
			else if (cls.equalsIgnoreCase(PTableBox.CLASS_ATTR_NAME)) {
				ctrl = new PTableBox();
			}
			else if (cls.equalsIgnoreCase(PTreeBox.CLASS_ATTR_NAME)) {
				ctrl = new PTreeBox();
			}
			else if (cls.equalsIgnoreCase(PChartBox.CLASS_ATTR_NAME)) {
				ctrl = new PChartBox();
			}
			else if (cls.equalsIgnoreCase(PFileBox.CLASS_ATTR_NAME)) {
				ctrl = new PFileBox();
			}
			else if (cls.equalsIgnoreCase(PSpinText.CLASS_ATTR_NAME)) {
				ctrl = new PSpinText();
			}
			else if (cls.equalsIgnoreCase(PHTMLEditor.CLASS_ATTR_NAME)) {
				ctrl = new PHTMLEditor();
			}
			else if (cls.equalsIgnoreCase(PSplitBox.CLASS_ATTR_NAME)) {
				ctrl = new PSplitBox();
			}
			else if (cls.equalsIgnoreCase(PTitleBar.CLASS_ATTR_NAME)) {
				ctrl = new PTitleBar();
			}
			else {
				// Unknown class names that start with "plugin." (in any case) are loaded as
				// plugins. Other names yield null.
				String name = cls.toLowerCase();
				if (name.startsWith("plugin.")) {
					PluginControl pc = new PluginControl();
					if (pc.loadPlugin(cls)) {
						ctrl = pc;
					}
				}
			}

			// Every created control gets postConstruction() before it is returned, which registers
			// the mouse listener.
			if (ctrl != null) {
				ctrl.postConstruction();
			}
			return ctrl;
		}


//
//  Static initializers
//
		
		static {
			// The default colours are taken from a fresh JLabel, so they follow the look and feel
			// active when this class loads.
			Color tmp = (new JLabel()).getForeground();
			defaultFgc = tmp;
			
			tmp = (new JLabel()).getBackground();
			defaultBgc = tmp;

			attributeList.put("class", new Integer(CLASS_ATTR_ID));
			attributeList.put("id", new Integer(ID_ATTR_ID));
			attributeList.put("path", new Integer(PATH_ATTR_ID));
			attributeList.put("x", new Integer(X_ATTR_ID));
			// Several names map to the same ID: "x"/"xleft", "y"/"ytop", "h"/"height" and
			// "w"/"width" are aliases.
			attributeList.put("xleft", new Integer(X_ATTR_ID));
			attributeList.put("y", new Integer(Y_ATTR_ID));
			attributeList.put("ytop", new Integer(Y_ATTR_ID));
			attributeList.put("h", new Integer(H_ATTR_ID));
			attributeList.put("hmin", new Integer(HMIN_ATTR_ID));
			attributeList.put("hmax", new Integer(HMAX_ATTR_ID));
			attributeList.put("height", new Integer(H_ATTR_ID));
			attributeList.put("w", new Integer(W_ATTR_ID));
			attributeList.put("wmin", new Integer(WMIN_ATTR_ID));
			attributeList.put("wmax", new Integer(WMAX_ATTR_ID));
			attributeList.put("width", new Integer(W_ATTR_ID));
			attributeList.put("xright", new Integer(XRIGHT_ATTR_ID));
			attributeList.put("ybottom", new Integer(YBOTTOM_ATTR_ID));
			attributeList.put("xauto", new Integer(XAUTO_ATTR_ID));
			attributeList.put("yauto", new Integer(YAUTO_ATTR_ID));
			attributeList.put("raster", new Integer(RASTER_ATTR_ID));
			attributeList.put("posraster", new Integer(POSRASTER_ATTR_ID));
			attributeList.put("sizeraster", new Integer(SIZERASTER_ATTR_ID));
			attributeList.put(FGC_ATTR_NAME, new Integer(FGC_ATTR_ID));
			attributeList.put(FGCOLOR_ATTR_NAME, new Integer(FGCOLOR_ATTR_ID));
			attributeList.put(BGC_ATTR_NAME, new Integer(BGC_ATTR_ID));
			attributeList.put(BGCOLOR_ATTR_NAME, new Integer(BGCOLOR_ATTR_ID));
			attributeList.put("visible", new Integer(VISIBLE_ATTR_ID));
			attributeList.put("sensitive", new Integer(SENSITIVE_ATTR_ID));
			attributeList.put(RULE_ATTR_NAME, new Integer(RULE_ATTR_ID));
			attributeList.put(FOCUS_ATTR_NAME, new Integer(FOCUS_ATTR_ID));
			attributeList.put(FOCUSOBJ_ATTR_NAME, new Integer(FOCUSOBJ_ATTR_ID));
			attributeList.put(HELP_ATTR_NAME, new Integer(HELP_ATTR_ID));
			attributeList.put(UDATA_ATTR_NAME, new Integer(UDATA_ATTR_ID));
			attributeList.put(FIRST_ATTR_NAME, new Integer(FIRST_ATTR_ID));
			attributeList.put(NEXT_ATTR_NAME, new Integer(NEXT_ATTR_ID));
			attributeList.put(ALT_ATTR_NAME, new Integer(ALT_ATTR_ID));
			attributeList.put(FONTFACE_ATTR_NAME, new Integer(FONTFACE_ATTR_ID));
			attributeList.put(FONTSIZE_ATTR_NAME, new Integer(FONTSIZE_ATTR_ID));
			attributeList.put(FONTSTYLE_ATTR_NAME, new Integer(FONTSTYLE_ATTR_ID));
			attributeList.put(TOOLHELP_ATTR_NAME, new Integer(TOOLHELP_ATTR_ID));
			attributeList.put(TABSTOP_ATTR_NAME, new Integer(TABSTOP_ATTR_ID));
			attributeList.put(FOCUSCOLOR_ATTR_NAME, new Integer(FOCUSCOLOR_ATTR_ID));
			attributeList.put(CONTEXTMENU_ATTR_NAME, new Integer(CONTEXTMENU_ATTR_ID));
			attributeList.put(RMBMASK_ATTR_NAME, new Integer(RMBMASK_ATTR_ID));
			attributeList.put(CLIPBOARDCONTEXTMENU_ATTR_NAME, new Integer(CLIPBOARDCONTEXTMENU_ATTR_ID));
			attributeList.put(DRAG_ATTR_NAME, new Integer(DRAG_ATTR_ID));
			attributeList.put(DRAG_ACTIONS_ATTR_NAME, new Integer(DRAG_ACTIONS_ATTR_ID));
			attributeList.put(DROP_RULE_ATTR_NAME, new Integer(DROP_RULE_ATTR_ID));
			attributeList.put(GLOBAL_DROP_RULE_ATTR_NAME, new Integer(GLOBAL_DROP_RULE_ATTR_ID));
		}

		public void setToolhelp(String str) {
			toolhelp = str;
			isModified = true;
		}
		
		public String getToolhelp() {
			return toolhelp;
		}
		
		public Component getPeer() {
			return peer;
		}
				
		public Component getTargetPeer() {
			return peer;
		}				

		public void setModified() {
			isModified = true;
		}
		
		public boolean isModified() {
			return isModified;
		}
		
		protected String getBaseurl() {
			EDialog dialog = getDialog();
			return dialog != null ? dialog.getBaseurl() : "";
		}
		
		/**
		 * Expands a relative or absolute path using the baseurl attribute
		 * and creates an URL from this path
		 * @param 	path	the absolute or relative path
		 * @return	the created URL
		 */
		protected final URL createExpandedURL(String path) {
			String expandedPath = expandBaseUrl(path);
			URL url;
			try {
				// A path that is not a valid URL is tried as a classpath resource. The result is
				// null if both attempts fail.
				url = new URL(expandedPath);
			}
			catch (Exception e) {
				try {
					url = this.getClass().getResource(expandedPath);
				}
				catch (Exception ex) {
					url = null;
				}
			}
			return url;
		}
		
		/**
		 * Expands a relative path using the baseurl attribute
		 * @param 	path	the relative path to expand 
		 */
		protected String expandBaseUrl(String path) {
			if (isAbsoluteURL(path)) {
				return path;
			}
			
			String base = getBaseurl();
			// A relative path is simply appended to the base URL, so the base must end with its
			// separator.
			if ((base != null) && (base.length() != 0)) {
				return base + path;
			}
			return path;
		}
		
		/**
		 * Checks whether an URL path is absolute
		 * @param 	path	the path to check
		 * @return	true, if the path starts with '/' or with a scheme
		 *			such as file:, otherwise false
		 */
		public static boolean isAbsoluteURL(String path) {
			// A path counts as absolute if it starts with '/' or with a word followed by ':', such
			// as "file:x" or "C:\x".
			return path.startsWith("/") || path.matches("^\\w+:.*$");
		}
		
		/**
		 * Checks for an "&" character preceding a letter 
		 * @return the character to be used as Mnemonic or '\0'
		 */
		protected char getAcceleratorChar(String s, StringBuffer sb) {
			char chMnemonic = '\0';
			int index = 0;
			char chars[] = s.toCharArray();
			if (sb.length() > 0) {
				sb.delete(0, sb.length());
			}
			// Each '&' is dropped and the next character becomes the mnemonic, in upper case. The
			// last '&' wins. For example, "&File &Open" gives 'O' and "File Open". A trailing '&'
			// is kept.
			for(; index < s.length(); index ++) {
				if (chars[index] == '&') {
					if ((index + 1) < s.length()) {
						chMnemonic = Character.toUpperCase(chars[++ index]);
					}
				}
				sb.append(chars[index]);
			}
			return chMnemonic;
		}
		
		protected static final String KEY_ACCL_CMD = "KEY_ACCELERATOR_ACTION_CMD";
		
		/** This method adds all combinations to trigger a dialog message
		 * @param	acc	the acceleratorChar
		 */		
		protected void setKeyStroke(char acc) {
			JComponent jc = (JComponent) peer;
			// Existing accelerators are cleared first, so an old mnemonic does not stay bound.
			jc.resetKeyboardActions();
	
			if (peer instanceof AbstractButton) {
				((AbstractButton) jc).setMnemonic(acc);
			}
	
			if (acc != 0) {
				// The accelerator works with Alt anywhere in the focused window.
				KeyStroke ks = KeyStroke.getKeyStroke(acc, InputEvent.ALT_MASK);
				InputMap im = jc.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
				
				im.put(ks, KEY_ACCL_CMD);
				
				int keyCode = ks.getKeyCode();
				if (keyCode >= KeyEvent.VK_0 && keyCode <= KeyEvent.VK_9) {
			 		// digits are also bound to the numpad keys
			 		keyCode += KeyEvent.VK_0;
			 		im.put(KeyStroke.getKeyStroke(keyCode, InputEvent.ALT_MASK), KEY_ACCL_CMD);
			 	}

			 	jc.getActionMap().put(KEY_ACCL_CMD, new AccelAction());	
			}
		} // setKeyStroke()
	
		/**
		 * Calls actionPerformed on the keyboard accelerator call
		 */
		@SuppressWarnings("serial")
		class AccelAction extends AbstractAction {
			public AccelAction() {
			}

			public void actionPerformed(ActionEvent e) {
				AbstractControl.this.actionPerformed(e);
			}
		}

		/*
		 * Removes all highly interfering Latin highlight chars
		 * @param 	s	the string to filter
		 * @return 	the filtered string
		 */
		protected final String filterASCIIHighlightChars(String s) {
			StringBuffer sb = new StringBuffer(s.length());
			char[] chars = s.toCharArray();
			boolean isFiltered = false;
			for (int i = 0; i < chars.length; i ++) {
				// Characters from 0x80 to 0x9f are removed. If the string has no other characters,
				// the original string is returned unchanged.
				if (chars[i] < 0x80 || chars[i] > 0x9f) {
					isFiltered = true;
					sb.append(chars[i]);
				}
			}
			return isFiltered ? sb.toString() : s;
		}
		
		/**
		 * Gets the Caldadex application for this control
		 */
		protected EApplication getEApplication() {
			EDialog dialog = getDialog();
			return dialog != null ? dialog.getEApplication() : null;
		}

		/**
		 * Returns an integer, if it can be parsed from the string,
		 * otherwise -1
		 * @param	str		the string to interpret as an integer
		 * @return			the correct integer
		 */
		protected final int getInt(String str) {
			// Any parse failure, null included, yields -1, so -1 cannot be told apart from a
			// parsed "-1".
			int num = -1;
			try {
				num = Integer.parseInt(str);
			}
			catch (Throwable t) {
			}
			return num;
		}
		
		/**
		 * Request the focus if no parent or this control has currently not the focus
		 * This method corrects the behaviour of Component.requestFocusInWindow() which
		 * does not accept any focus request if the focus is somewhere outside of the
		 * main window
		 * @param c	the control to focus
		 */
		public final void requestFocusInWindow(java.awt.Component c) {
			KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager ();
			Component focusOwner = focusManager.getFocusOwner (); 
			// Nothing happens if c or one of its descendants already owns the focus.
			while (focusOwner != null) {
				if (focusOwner == c) {
					return;
				}
				focusOwner = focusOwner.getParent();
			}
			
			if (!c.requestFocusInWindow()) {
				java.awt.Component parent = c;
				// A hidden component on the way to the window makes the focus request pointless,
				// so the method gives up.
				while (parent != null && !(parent instanceof Window)) {
					if (!parent.isVisible()) {
						return;
					}
					parent = parent.getParent ();
				} 
			
				if (parent instanceof java.awt.Window) {
					java.awt.Window window = (java.awt.Window) parent;
					// Only in an active, focused window is the global focus owner cleared before
					// retrying, because requestFocusInWindow would otherwise be refused.
					if (window.isActive () && window.isFocused ()) {
						focusManager.clearGlobalFocusOwner();
						if (!c.requestFocusInWindow()) {
							if (Debug.isLog(3, 1)) {
								Debug.log(3, 1, "requestFocusInWindow failed on " + getClassName() + " " + getPath());
								StackTraceElement[] stack = Thread.currentThread().getStackTrace();
								// Only the frames from this product's own packages are printed,
								// skipping getStackTrace and this method.
								for (int index = 2; index < stack.length; ++index) {
									String s = stack[index].toString ();
									if(s.startsWith ("com.caldadex.")) {
										System.err.println("\tat " + s);
									}
									else {
										break;
									}
								}
							}
						}
					}
				}
			}
		}
	
	/**
	 * Notifies the control about a type-ahead event targeted to this control.
	 * To prevent content interpretations of arrow keys for example,
	 * a control may refuse to consume such events.
	 * @param item	the type-ahead item
	 * @return true if the item was accepted
	 */
	public boolean acceptTypeAhead(ESystem.TypeAheadItem item) {
		if (item.chars == null) {
			// An item with no characters means one of two things: a Tab that moves the focus, or a
			// terminator of 0 that is simply accepted.
			if (item.termChar == KeyEvent.VK_TAB) {
				typeAheadNextFocus ();
				return true;
			}
			else if (item.termChar == 0) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Moves type-ahead input to the next focus
	 */
	public final void typeAheadNextFocus() {
		ControlsManager.RuleManager rm = getRuleManager();
		int pendingRules = rm.rulesPending ();
		rm.requestNextFocus ();
		// Pending type-ahead events go to the new focus control only when moving the focus fired
		// no rule. A fired rule must run first.
		if (rm.rulesPending () == pendingRules) {
			AbstractControl focusPeer = rm.getFocus();
			if (focusPeer != null) {
				ESystem.typeAhead.processPendingEvents(focusPeer);
			}
		}
	}

//
//  Members that the controls built on the SetMessage protocol
//  (the GetSet_* mappers, Control) call
//

	/** Set when the user changed the content during the current do */
	protected boolean updatedInDo = false;

	/** Whether the peer already had the focus when the mouse was pressed */
	protected boolean mousePressedFocus = false;

	/** The control's font */
	protected Font font = StartUp.getDefaultFont();

	public void setFont(Font font) {
		this.font = font;
		if (peer != null) {
			peer.setFont(font);
		}
		fontChanged = true;
		isModified = true;
	}

	/** Set by setFont: eloq2swing gives the other components the font too */
	private boolean fontChanged = false;

	/**
	 * Gives the components beside the peer (headers, labels) the control's font
	 * (redefinable for controls with such components)
	 */
	protected void setChildrenFont() {
	}

	/**
	 * Applies the foreground colour to the peer
	 * (redefinable for controls with more components to colour)
	 */
	protected void setForeground(Color color) {
		getTargetPeer().setForeground(color);
	}

	/**
	 * Sets an attribute from a SetMessage (derived classes call this first
	 * and handle the attribute themselves on 8)
	 * @return 0 on success, 8 for an unknown attribute
	 */
	public int setter(SetMessage msg, String attr, ControlsManager cm) {
		return GetSet_AbstractControl.setter(msg, this, attr, cm);
	}

	/**
	 * Gets an attribute into a GetResponseMessage
	 * @return 0 on success, 8 for an unknown attribute
	 */
	public int getter(String attr, GetResponseMessage resp, ControlsManager cm) {
		return GetSet_AbstractControl.getter(attr, this, resp, cm);
	}

	/**
	 * Hands an attribute unknown to setAttributeValue to setter()
	 */
	private int setterAttributeValue(Dlg.Rq.SET ad) throws Dlg.Status {
		SetMessage msg = new SetMessage();
		msg.setPath(ad.path);
		if (ad.v_type == Dlg.V_INT) {
			msg.setValuesType(1);
			msg.setValueInt(ad.v_iv);
		}
		else if (ad.v_type == Dlg.V_STRING) {
			msg.setValuesType(2);
			msg.setValueString(ad.getValueString());
		}
		String attr = ad.attr.toLowerCase();
		if (ad.index != null) {
			attr = attr + '[' + ad.index + ']';
		}
		try {
			return setter(msg, attr, ad.cmgr);
		}
		catch (RuntimeException e) {
			// a value the control cannot take (not a number, no such line, ...)
			return Dlg.INVAL;
		}
	}

	/**
	 * Hands an attribute unknown to getAttributeValue to getter()
	 */
	private int getterAttributeValue(Dlg.Rq.GET ad, Dlg.Rs.GET arp) {
		GetResponseMessage resp = new GetResponseMessage(0);
		String attr = ad.attr.toLowerCase();
		if (ad.index != null) {
			attr = attr + '[' + ad.index + ']';
		}
		int status;
		try {
			status = getter(attr, resp, ad.cmgr);
		}
		catch (RuntimeException e) {
			// an index the control cannot answer for
			return Dlg.INVAL;
		}
		if (status == 0) {
			if (resp.isValueAnInt()) {
				arp.setValueInt(resp.getValueInt());
			}
			else {
				arp.setValueString(resp.getValueString());
			}
		}
		return status;
	}

	public void eloq2swing() {
		eloq2swing(false);
	}

	/** Per class and method name: whether only the form without argument is redefined */
	private static final HashMap classicForms = new HashMap();

	/**
	 * Whether this control's class redefines eloq2swing() or swing2eloq() but not the form with
	 * an argument that the containers call, as the controls built on the SetMessage protocol do:
	 * their container then calls the form they redefine.
	 * @param name		"eloq2swing" or "swing2eloq"
	 * @param argument	the argument type of the other form
	 */
	final boolean redefinesClassicForm(String name, Class argument) {
		String key = getClass().getName() + '.' + name;
		synchronized (classicForms) {
			Boolean classic = (Boolean) classicForms.get(key);
			if (classic == null) {
				try {
					Class classicOwner = getClass().getMethod(name).getDeclaringClass();
					Class owner = getClass().getMethod(name, argument).getDeclaringClass();
					classic = Boolean.valueOf(classicOwner != AbstractControl.class
							&& (owner == AbstractControl.class || owner == AbstractControlContainer.class));
				}
				catch (NoSuchMethodException e) {
					classic = Boolean.FALSE;
				}
				classicForms.put(key, classic);
			}
			return classic.booleanValue();
		}
	}

	public void swing2eloq() {
		swing2eloq(null);
	}

	public void setIsModified(boolean value) {
		isModified = value;
	}

	public boolean getIsModified() {
		return isModified;
	}

	public void setUdata(String uData) {
		udata_s = uData;
		udata_i = 0;
	}

	public void setUdata(int uData) {
		udata_i = uData;
		udata_s = null;
	}

	public String getUdataAsString() {
		return udata_s != null ? udata_s : "";
	}

	public int getUdataAsInt() {
		return udata_i;
	}

	/** @return true if UDATA holds a string */
	public boolean getUdataType() {
		return udata_s != null;
	}

	/**
	 * Fires this control's rule
	 * @return true if the rule was accepted
	 */
	public boolean handleRule() {
		ControlsManager.RuleManager rm = getRuleManager();
		return rm != null && rm.fireRule(this);
	}

	/**
	 * Fires a rule that was held back until the focus change ended
	 */
	public void handlePendingRule() {
		handleRule();
	}

	/**
	 * Fires the given rule for this control through its parents
	 * @param baseRule	the rule to report
	 * @param mouse		true if a mouse event caused it
	 */
	public void handleBaseRule(int baseRule, boolean mouse) {
		if (parent != null) {
			parent.propagateRuleActivation(ident, baseRule);
		}
	}

	/** Whether a rule must be fired for this control on a focus change */
	public boolean ruleHandlingIsNeeded() {
		return updatedInDo && rule != 0;
	}

	public boolean handleSpecificKeys(int keyCode) {
		return handleSpecificKeys(keyCode, 0);
	}

	/**
	 * Handles Enter (when the dialog has a cr rule) and the function keys before the control
	 * sees them
	 * @return true if the key was handled
	 */
	public boolean handleSpecificKeys(int keyCode, int modifiers) {
		switch (keyCode) {
			case KeyEvent.VK_ENTER:
				EDialog dialog = getDialog();
				if ((dialog != null) && (dialog.getCr() != 0)) {
					dialog.checkForFunctionKey(keyCode, modifiers);
					return true;
				}
				break;
			case KeyEvent.VK_F1:
			case KeyEvent.VK_F2:
			case KeyEvent.VK_F3:
			case KeyEvent.VK_F4:
			case KeyEvent.VK_F5:
			case KeyEvent.VK_F6:
			case KeyEvent.VK_F7:
			case KeyEvent.VK_F8:
			case KeyEvent.VK_F9:
			case KeyEvent.VK_F10:
			case KeyEvent.VK_F11:
			case KeyEvent.VK_F12:
				return handleSpecificFKeys(keyCode, modifiers);
		}
		return false;
	}

	/**
	 * Reports the dialog's rule for a function key that the dialog maps
	 * @return true if the dialog maps the key
	 */
	public boolean handleSpecificFKeys(int keyCode, int modifiers) {
		EDialog dialog = getDialog();
		if (dialog != null && dialog.isSpecificFKey(keyCode, modifiers)) {
			dialog.checkForFunctionKey(keyCode, modifiers);
			return true;
		}
		return false;
	}

	/** With the dialog's repeatkey set, Enter reports this control's rule (or the cr rule) */
	protected boolean handleRepeatEnter(EDialog dialog) {
		return dialog != null && dialog.isRepeatKey() && dialog.checkForRepeatKey(true, getRule());
	}

	/** With the dialog's repeatkey set, Tab reports this control's rule instead of moving on */
	protected boolean handleRepeatTab(EDialog dialog, boolean backward) {
		return dialog != null && dialog.isRepeatKey() && dialog.checkForRepeatKey(false, getRule());
	}

	/** The control of the dialog that had the focus last */
	public AbstractControl getLastFocusedControl() {
		EDialog dialog = getDialog();
		return (dialog != null && dialog != this) ? dialog.getLastFocusedControl() : null;
	}

	/** Loads an image of the client's resources by file name, null if there is none */
	protected Image createImage(String name) {
		URL url = AbstractControl.class.getResource("/com/caldadex/resources/" + name);
		return url != null ? Toolkit.getDefaultToolkit().getImage(url) : null;
	}

	public boolean isFocusable() {
		return isFocusable(false);
	}

	public boolean hasFocus() {
		Component c = getFocusPeer();
		return c != null && c.hasFocus();
	}

	public void setFocus(boolean focus) {
		setFocus(focus ? 1 : 0);
	}

	/** Moves the focus from this control on to the next one of the focus chain */
	public void setNextFocus() {
		moveFocusTo(getNextFocusControl(true));
	}

	/** Moves the focus from this control back to the previous one of the focus chain */
	public void setPreviousFocus() {
		moveFocusTo(getPrevFocusControl(true));
	}

	private void moveFocusTo(AbstractControl c) {
		ControlsManager.RuleManager rm = getRuleManager();
		if (rm != null && c != null && c != this && rm.requestFocus(c)) {
			c.onTabFocus(true);
			c.requestFocusInWindow(c.getFocusPeer());
		}
	}

	/** Whether the dialog shows the user's popup menu on the right mouse button */
	public boolean isUserPopupMenu() {
		EDialog dialog = getDialog();
		return dialog != null && dialog != this && dialog.isUserPopupMenu();
	}

	/** Mouse position of the last right mouse button rule, relative to the peer */
	public void setMousePosition(int x, int y) {
		ControlsManager.RuleManager rm = getRuleManager();
		if (rm != null) {
			rm.setLastRmbControl(this, x, y);
		}
	}

	/** Path fragment: this control's id */
	public int setPathFragment(String pathFragment) {
		setId(pathFragment);
		return 0;
	}

	public String getPathFragment() {
		return ident;
	}

	public void focusGained(FocusEvent e) {
		temporaryFocus = e.isTemporary();
		ControlsManager.RuleManager rm = getRuleManager();
		if (rm != null && isFocusable(false) && rm.getFocus() != this) {
			rm.requestFocus(this, true);
		}
	}

	public void focusLost(FocusEvent e) {
		temporaryFocus = e.isTemporary();
	}

	/** Whether the last focus change of the peer was temporary (to a popup, another window) */
	protected boolean temporaryFocus = false;

	/** Moves the focus on to the next control when set to a value other than 0 */
	public void setNextfocus(int v) {
		if (v != 0) {
			setNextFocus();
		}
	}

	/** @return the path of the control that gets the focus next */
	public String getNextfocus() {
		AbstractControl next = parent != null ? getNextFocusControl(false) : null;
		return next != null ? next.getPath() : "";
	}

	/**
	 * Sets several attributes at once: "name=value;name=value"; a value that
	 * parses as a number is set as a number
	 * @return 0, 8 for an unknown name, 11 for a malformed list
	 */
	public int setAttributes(String attributes) {
		String[] pairs = attributes.split(";");
		for (int i = 0; i < pairs.length; i++) {
			String pair = pairs[i].trim();
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			if (eq <= 0) {
				return 11;
			}
			String value = pair.substring(eq + 1);
			SetMessage msg = GetSetUtils.createInternalSetMessage(getPath(),
					value.matches("-?[0-9]+") ? 1 : 2, value);
			int status = setter(msg, pair.substring(0, eq).trim().toLowerCase(), getControlsManager());
			if (status != 0) {
				return status;
			}
		}
		return 0;
	}

	/** Number of layout grid columns this control spans */
	protected int colspan = 1;

	public void setColspan(int colspan) {
		this.colspan = colspan;
		setLayoutChanged();
	}

	public int getColspan() {
		return colspan;
	}

	/** Repaints the peer when set to a value other than 0 */
	public void setRefresh(int v) {
		if (v != 0 && peer != null) {
			peer.invalidate();
			peer.repaint();
		}
	}

	public void setBorder(int border) {
	}

	public int getBorder() {
		return 0;
	}

	/** @return "x,y,w,h" of the peer on the screen, null if it isn't showing */
	public String getBoundsonscreen() {
		if (peer == null || !peer.isShowing()) {
			return null;
		}
		java.awt.Point p = peer.getLocationOnScreen();
		return p.x + "," + p.y + "," + peer.getWidth() + "," + peer.getHeight();
	}

	/**
	 * Sets the font size when the dialog enlarges its fonts
	 * @param fs			the new font size
	 * @param delta			the change against the former size
	 * @param changeLayout	whether the layout is to be redone
	 */
	protected void resizeFont(int fs, int delta, boolean changeLayout) {
		setFont(font.deriveFont((float) fs));
		if (changeLayout) {
			setLayoutChanged();
		}
	}

	/** Gives a control added after font enlarging the current font size */
	public void resizeNewChildrenFont(int fs) {
		setFont(font.deriveFont((float) fs));
	}

	/**
	 * The content the control reports with its rule
	 * (derived classes with content redefine this)
	 * @param all	the whole content, not only the visible part
	 */
	public String getMaxContent(boolean all) {
		return "";
	}

	/** The next control in the parent's list, null for the last one */
	public Control getNextSibling() {
		if (parent == null) {
			return null;
		}
		int i = parent.children.indexOf(this);
		return (i >= 0 && i + 1 < parent.children.size()) ? (Control) parent.children.get(i + 1) : null;
	}

	/** The previous control in the parent's list, null for the first one */
	public Control getPreviousSibling() {
		if (parent == null) {
			return null;
		}
		int i = parent.children.indexOf(this);
		return i > 0 ? (Control) parent.children.get(i - 1) : null;
	}

	/** The component that holds the content, inside any scroll pane that getPeer() returns */
	public Component getRealPeer() {
		return peer;
	}

	/** Moves the focus with the arrow keys: up and left back, down and right on */
	protected void setFocusOnArrowKey(KeyEvent e) {
		switch (e.getKeyCode()) {
			case KeyEvent.VK_UP:
			case KeyEvent.VK_KP_UP:
			case KeyEvent.VK_LEFT:
			case KeyEvent.VK_KP_LEFT:
				e.consume();
				setPreviousFocus();
				break;
			case KeyEvent.VK_DOWN:
			case KeyEvent.VK_KP_DOWN:
			case KeyEvent.VK_RIGHT:
			case KeyEvent.VK_KP_RIGHT:
				e.consume();
				setNextFocus();
				break;
		}
	}

	/** Traces an attribute name that neither the control nor its bases know */
	protected void attributeDiagnostic(HashMap attributes, String attributeName, String operation) {
		if (pkg.trace) {
			pkg.getTracer().write(this, operation, "unknown attribute '" + attributeName + "' for " + getClassName() + " " + getPath());
		}
	}

	/** The size set by the attributes w and h */
	public Dimension getSize() {
		return new Dimension(getWidth(), getHeight());
	}
}
