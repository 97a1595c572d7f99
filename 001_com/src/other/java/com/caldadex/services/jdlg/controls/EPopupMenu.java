/*
 * Shows a Swing popup menu at a target control when a show request arrives. The target is found
 * from the attachto path or, failing that, from the parent. Before showing, nested menu items are
 * enabled or disabled by that control's class name. The popup is shown at the control's last
 * recorded mouse position. The outcome is reported to the controls manager once: either a chosen
 * item's rule or a cancel, and a cancel comes from a 100 ms timer started when the popup hides.
 * Attributes are handled by the superclass first, then by a popup-specific getter/setter helper.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.nonvisuals.GetSet_EPopupMenu;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;
import com.caldadex.services.tools.pkg;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import perform.PerformUtilities;

public class EPopupMenu extends AbstractControlContainer
		implements Runnable, PopupMenuListener, ActionListener {
	
	public static final String CLASS_ATTR_NAME = "popupmenu";
	public static final String ATTACHTO_ATTR_NAME = "attachto";
	public static final String TITLE_ATTR_NAME = "title";
	
	protected String attachTo = "";
	protected String title = "";
	
    protected ControlsManager controlsManager = null;
    
    private Timer waitForMenuAction = null;
    
    private boolean ignoreFollowingAction = false;
    protected boolean isInDo = false;

    
    /**
     * Swaps the owning dialog frame between two states based on isWaitCursor. If it is set, the
     * cursor goes back to default and the glass pane is shown; otherwise the glass pane is hidden
     * and the wait cursor is set. The parent must be an EDialog or the cast throws.
     */
    protected void continueDoPreparation() {
    	AbstractControlContainer currentContOrDlg = getParent();
      if (currentContOrDlg != null){
      	if(((EDialog)currentContOrDlg).isWaitCursor()){
						((EDialog)currentContOrDlg).getFrame().setCursor(Cursor.getDefaultCursor());
						((EDialog)currentContOrDlg).getFrame().getGlassPane().setVisible(true);
		  		}else{
						((EDialog)currentContOrDlg).getFrame().getGlassPane().setVisible(false);
						((EDialog)currentContOrDlg).getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		  		}
      }
    }
    
    /**
     * Font resizing does nothing for this control.
     */
    protected void resizeFont(int factor, boolean propagate) {}
    protected void resizeNewChildrenFont(int factor) {}
    
    /**
     * Marks a pending show, so the following eloq2swing call opens the popup. The external flag is
     * stored and later passed to continueDoOperation.
     */
    public void eloq2swing(boolean zoom, boolean external) {
      isInDo = true;
      externalApplication = external;
      eloq2swing();
    }
    
    public void eloq2swing(boolean zoom) {
    	eloq2swing(zoom, false);
    }
    
    private boolean externalApplication = false;

    
    /**
     * After the superclass sync, this continues only if a show was requested through the
     * two-argument overload. It clears the flag so a later plain call does not show the popup
     * again.
     */
    public void eloq2swing() {
      super.eloq2swing();
      if(!isInDo) return;
      isInDo = false;
      if(SwingUtilities.isEventDispatchThread() == false) {
        //show the popup on the event dispatch thread
        try {
	        // invokeAndWait blocks until run has finished on the event dispatch thread.
	        SwingUtilities.invokeAndWait(this);
        } catch(Exception exception) {
          pkg.getTracer().write(this, "eloq2swing", exception.toString());
          // A failure to show is reported as a cancel with rule number -2, so the waiting
          // operation still continues.
          propagateRuleActivation("", -2); //cancel the popup
        }
      }
    }
    
    /**
     * Only PIEMenuControl children are walked. An exception ends the walk, and items not yet
     * visited keep their previous enabled state.
     */
    private void checkControlElements(Control controlApear) {
    	try {
    		int childrencount = getChildrencount();
    		for (int i = 0; i < childrencount; i++) {
					Control control = (Control) get(i);
					if (control instanceof PIEMenuControl) {
						checkPopupClasses(control, controlApear);
					}
				}
    	} catch (Exception e) {
			}
    }
    
    /**
     * Depth-first: the children of a container are handled before the container itself.
     */
    private void checkPopupClasses(Control c, Control controlApear) throws Exception{
    	if(c instanceof AbstractControlContainer){
    		AbstractControlContainer actrlCont = (AbstractControlContainer)c;
    		int childrencount = actrlCont.getChildrencount();
    		for(int i = 0; i < childrencount; i++){
    			checkPopupClasses((Control) actrlCont.get(i), controlApear);
    		}
    	}
    	if(c instanceof PIEMenuControl){
    		setControlElementActivation(c, controlApear);
    	}
    }
    
    /**
     * An item with no popup class list is left unchanged. With a list, it is enabled only if the
     * target's class name is in it. Example: list ["button"] and target class "entry" give
     * sensitive 0 and a disabled peer.
     */
    private void setControlElementActivation(Control c, Control controlApear) throws Exception{
    	PIEMenuControl pc = (PIEMenuControl)c;
    	Vector v = pc.getPopupClasses();
    	if(v != null){
    		if(v.contains(controlApear.getClassName())==false){
    			c.setSensitive(0);
    			c.getPeer().setEnabled(false);
    		}else{
    			c.setSensitive(1);
    			c.getPeer().setEnabled(true);
    		}
    	}
    }
    
    public void run() {
      Control controlApear = null;
      int count = 0;
      ignoreFollowingAction = false;
      // Resets the guard so this show can report exactly one outcome.
      if(attachTo.length() != 0) {
	      try {
	        // The full token path gives the target. If the first token does not resolve to this
	        // popup's parent, the parent is used instead. Any lookup failure also falls back to
	        // the parent.
	        List tokenList = controlsManager.getTokenList(attachTo);
	        count = tokenList.size();
	        controlApear = controlsManager.getControlByPath(tokenList, count);
	        
	        // fall back to the parent if the path does not start at it
	        Control controlInvoker2 = controlsManager.getControlByPath(tokenList, 1);
	        AbstractControl cP = (AbstractControl) getParent();
	        if(!controlInvoker2.equals(cP)){
	        	controlApear = cP;
	        }
	      } catch(Exception e) {
	        controlApear = getParent();
	      }
      } else {
      	controlApear = getParent();
      }
      if(controlApear == null) {
        pkg.getTracer().write(this, "run", "No control to attach=\"" + attachTo + "\" set!");
      }
      
      EJPopupMenu peer_EJPopupMenu = null;
      Component peer_realPeer = null;
      // Exceptions are swallowed here, so a failed peer lookup leaves peer_realPeer null and leads
      // into the cancel branch below.
      try {        
    		peer_EJPopupMenu = (EJPopupMenu)peer;
				peer_realPeer = (Component) controlApear.getRealPeer();
				//lock DialogFrame
				((EDialog)parent).setPopupInDo(peer_EJPopupMenu);
				((EDialog)parent).allowEvents(true);
      } catch (Exception e) {
				
			}
      if(controlApear == null || peer_realPeer == null) {
      	// The cancel is reported before the Error is thrown, so the pending operation is not left
      	// waiting.
      	propagateRuleActivation("", rule);
      	throw new Error("Could not open PopupMenu");
      } else {
        peer_EJPopupMenu.setControlInvoker((AbstractControl)controlApear);
        Point peer_TxMousePosition = controlApear.getMousePosition();
        //Because we get allways the last postion. Set the MousePosition to 0
        controlApear.setMousePosition(0, 0);
      	//check for Label
        if(title.length()!= 0) peer_EJPopupMenu.setLabel(title);
        
        // Item states must be set before show, because they are read when the menu is displayed.
        checkControlElements(controlApear);
        
        peer_EJPopupMenu.show(null, (AbstractControl) controlApear, peer_TxMousePosition.x, peer_TxMousePosition.y);

        //sync the toolkit offscreen buffer with the screen
        peer.getToolkit().sync();
      }
    }
    
    /**
     * Accepts only menu items, menus and separators; anything else returns false and is added
     * nowhere. The Swing peer is added before the child list.
     */
    public boolean add(Object c) {
        if (!(c instanceof EMenuItem) && !(c instanceof EMenu) && !(c instanceof PSeparator)) return false;
        Component peer = ((Control) c).getPeer();
        ((JPopupMenu)this.peer).add(peer);
        return this.children.add(c);
    }
    
    
    /**
     * An empty ruleName means cancel and continues with PathFragment alone. Otherwise the rule
     * name is appended, e.g. "main.pop" plus "open" gives "main.pop.open". Only the first call
     * after run acts. It stops the timer so a cancel cannot follow a chosen item, and it clears
     * the dialog's popup lock.
     */
    protected void propagateRuleActivation(String ruleName, int ruleNo) {
      if(ruleName.length() == 0) {
        if(ignoreFollowingAction == false) {
          //Rule to close the PopupMenu 
          if(pkg.trace) pkg.getTracer().write(this, "propagateRuleActivation", "Executing cancel and ignoring all following");
          ignoreFollowingAction = true;
          waitForMenuAction.stop();
          continueDoPreparation();
          ((EDialog)parent).setPopupInDo(null);
          controlsManager.continueDoOperation(PathFragment, ruleNo, externalApplication);
        }
      } else {
        if(ignoreFollowingAction == false) {
          //Rule for a MenuItem
          if(pkg.trace) pkg.getTracer().write(this, "propagateRuleActivation", "Executing a menuitem and ignoring all following");
          ignoreFollowingAction = true;
          waitForMenuAction.stop();
          continueDoPreparation();
          ((EDialog)parent).setPopupInDo(null);
          controlsManager.continueDoOperation((PathFragment + "." + ruleName), ruleNo, externalApplication);
        }
      }
    }


    public void actionPerformed(ActionEvent e) {
      //Timer event catching the situation that closing the PopupMenu means the same as escape
      propagateRuleActivation("", rule);
    }

    public void popupMenuCanceled(PopupMenuEvent e) {}

    /**
     * Hiding (re)starts the 100 ms timer. An item action that arrives first stops the timer; if
     * none arrives, actionPerformed reports a cancel.
     */
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
      if(pkg.trace) pkg.getTracer().write(this, "popupMenuWillBecomeInvisible", "PopupMenu invisible.");
      if(waitForMenuAction.isRunning()) waitForMenuAction.stop();
      waitForMenuAction.start();
    }

    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}


		/**
		 * A superclass result of 8 is treated as "not handled here", so the attribute goes on to
		 * the popup helper. The getter below works the same way.
		 */
		public int setter(SetMessage setMsg, String attrName, ControlsManager controlsManager) {
			int ret = super.setter(setMsg, attrName, controlsManager);
			if(ret != 8) return ret;
			ret = GetSet_EPopupMenu.setter(setMsg, this, attrName, controlsManager);
			return ret;
		}

		public int getter(String attrName, GetResponseMessage getResponseMessage, ControlsManager controlsManager) {
			int ret = super.getter(attrName, getResponseMessage, controlsManager);
			if(ret != 8) return ret;
			ret = GetSet_EPopupMenu.getter(attrName, this, getResponseMessage, controlsManager);
	    return ret;
		}

	  public String getClassName() {
	  	return CLASS_ATTR_NAME;
	  }
		
    public void setAttachto(String attachto) {
      // Stored in lower case, so getAttachto never returns the original casing.
      this.attachTo = attachto.toLowerCase();
    }
    public String getAttachto() {
      return attachTo;
    }
    
    public void setTitle(String title) {
      this.title = title;
    }
    public String getTitle() {
      return title;
    }
    
    public void setControlsManager(ControlsManager controlsManager) {
      this.controlsManager = controlsManager;
    }
    
    public Object clone() {
      EPopupMenu clone = new EPopupMenu();
      cloneAttributes(clone);
      return clone;
    }
    
    /**
     * Copies the manager reference, title and attachTo. The clone keeps its own peer and timer,
     * created by the constructor.
     */
    protected void cloneAttributes(EPopupMenu clone) {
      super.cloneAttributes(clone);
      clone.setControlsManager(this.controlsManager);
      clone.setTitle(this.getTitle());
      clone.setAttachto(this.getAttachto());
      
    }
    
    public EPopupMenu() {
      peer = new EJPopupMenu(); 
      ((EJPopupMenu)peer).addPopupMenuListener(this);
      // A 100 ms timer with this class as its ActionListener; it delivers the cancel.
      waitForMenuAction = new Timer(100, this);
      setFont(PerformUtilities.getControlInitFont(peer, null));
    }
    
    /**
     * The listener is removed and the timer stopped before super.dispose, and the fields are
     * nulled only afterwards.
     */
    public void dispose() throws Throwable {
      if(!isDisposed) {
        ((EJPopupMenu)peer).removePopupMenuListener(this);
        if(waitForMenuAction.isRunning()) waitForMenuAction.stop();
        super.dispose();
        waitForMenuAction = null;
        controlsManager = null;
        title = null;
        attachTo = null;
      }
    }
    
    /**
     * Relies on dispose's isDisposed check to skip work that is already done.
     */
    protected void finalize() throws Throwable {
      dispose();
    }

}
