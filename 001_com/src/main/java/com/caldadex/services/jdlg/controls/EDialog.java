/*
 * Wraps a Swing JFrame as the top-level window of a control tree and keeps the two sides in step.
 * Attribute setters mostly record values and raise modification flags. run, which eloq2swing
 * executes on the event dispatch thread, then applies decoration, layout, title, size, visibility,
 * cursor and focus in a fixed order, and a task it queues at the end clears inDraw and
 * block_resizing and enables toFront. User input (the close button, Enter and F1 to F12, window
 * activation, the delay timer and control sync points) ends in propagateRule, which lets one rule
 * through per draw and hands path and rule to the ControlsManager through continueDoOperation.
 * Resize events pass through a 250 ms one-shot timer to resizeComponent, which may rescale the
 * font through calculateFontSize and resizeFont, while lastFocusedControl, pendingControl and
 * memorizedFocusControl track focus until dispose clears them.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.services.Application.StartUp;
import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.nonvisuals.GetSet_EDialog;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;
import com.caldadex.services.protocols.dlg.Dlg;
import com.caldadex.services.tools.FontReference;
import com.caldadex.services.tools.Scaling;
import com.caldadex.services.tools.pkg;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.plaf.BorderUIResource;

import perform.PComponentUtils;
import perform.PString;
import perform.PerformUtilities;
import perform.hardcopy.PHardcopy;

/**
 * The constructor registers the dialog as window, window-focus, component and key listener of its
 * frame and as a global AWT listener, so every kind of user input on the frame reaches the methods
 * below; it is also the Runnable that eloq2swing schedules.
 */
public class EDialog
	extends AbstractControlContainer
	implements EWindow, ActionListener, ComponentListener, WindowListener, WindowFocusListener,
               KeyListener, AWTEventListener, Runnable {

    /**
     * Runs run() on the event dispatch thread: directly when already there, otherwise blocking
     * with invokeAndWait until the draw ends. If invokeAndWait throws, the error is traced and the
     * draw is queued with invokeLater instead, so the caller may return before the draw has
     * happened.
     */
    @Override
	public void eloq2swing() {
		if (!SwingUtilities.isEventDispatchThread()) {
			try {
				SwingUtilities.invokeAndWait(this);
			} catch (Exception ex) {
				pkg.getTracer().write(ex.toString());
				SwingUtilities.invokeLater(this);
			}
		} else {
			run();
		}

	}

	/**
	 * With a focus request and autoToFront off, autoToFront goes through a two-step cycle: the
	 * first focusing call only raises toFrontResetFocus, the second turns autoToFront back on and
	 * clears the flag. Example: false/false becomes false/true after one call and true/false after
	 * a second. externalApplication is only recorded with a focus request and is read by
	 * propagateRule.
	 */
	public void eloq2swing(boolean setFocus, boolean externalApplication) {
		this.setFocus=setFocus;
		if (setFocus) {
			this.externalApplication=externalApplication;
			if (!autoToFront) {
				if (!toFrontResetFocus)
					toFrontResetFocus=true;
				else {
					this.autoToFront=true;
					this.toFrontResetFocus=false;
				}
			}
		}
		this.eloq2swing();
	}
	
	/**
	 * Same as the two-argument form with externalApplication false.
	 */
	public void eloq2swing(boolean setFocus) {
		eloq2swing(setFocus, false);
	}
	
	/**
	 * Set by eloq2swing(AbstractControl) to redraw a single control; run consumes it and resets it
	 * to null.
	 */
	protected AbstractControl drawControl=null;
	/**
	 * Partial draw: setFocus is forced false so run skips the do preparation, focus handling and
	 * delay timer start. If the frame is not visible yet, run falls back to a full draw.
	 */
	public void eloq2swing(AbstractControl c)
	{
		drawControl=c;
        setFocus=false;
		this.eloq2swing();
	}

	/**
	 * Applies all recorded changes in a fixed order: decoration, layout, title, backgrounds,
	 * children, status bar, size, visibility, cursors, then focus and timer. Most steps compare
	 * against the frame's current state or a modified flag, so repeated draws without changes make
	 * few frame calls.
	 */
	@Override
	public void run() {

		// inDraw and block_resizing stay true until the task queued at the end of run executes;
		// meanwhile resizeComponent ignores do-time resizes and windowGainedFocus does not report
		// the activate rule.
		inDraw  = true;
		block_resizing = true;
		finishFocus=false;
		// A focusing draw that arrives while a do is already running with events allowed marks a
		// redo; the flag is resolved after the backgrounds are applied.
		if (setFocus && inDo && allowEvents) {
			isReDo = true;
		}

		if (pkg.trace)
			pkg.getTracer().write(this, "run", getPath());

		// decoIsModified is raised by setOpacity, setUndecorated and setAlwaysontop; each property
		// is pushed only when it differs from the frame's current value.
		if (decoIsModified) {
			if (frame.getOpacity() != opacity)
				setDialogOpacity();
			if (frame.isUndecorated() != undecorated)
				setDialogUndecorated();
			if (frame.isAlwaysOnTop() != alwaysOnTop)
				frame.setAlwaysOnTop(alwaysOnTop);
			decoIsModified = false;
		}
		// A layout change rebuilds the inner panel and forces a resize so the frame is repacked
		// below; newSizeForLayout, raised by setFontsize, additionally rescales a border layout's
		// font.
		if (layoutIsModified) {
			resetLayout();
			layoutIsModified = false;
			resize = true;
			if (newSizeForLayout) {
				newSizeForLayout = false;
				setNewSizeForLayout();
			}
		}

		// title must not be null here, since equals is called on it; a deco title bar, present for
		// translucent frames, mirrors the frame title.
		if (!title.equals(frame.getTitle())) {
			frame.setTitle(title);
			if (decoTitleBar != null)
				decoTitleBar.setTitle(title);
		}

		// The application background colours every JPanel and JTabbedPane under the content pane;
		// the dialog's own colour then goes through setDialogBackground.
		if (eapplication.bgc != null && !eapplication.bgc.equals(frame.getContentPane().getBackground()))
			setBackgroundColor((Container)frame.getContentPane(), eapplication.bgc);
		if (bgc != null && !bgc.equals(frame.getBackground()))
			setDialogBackground(bgc);
		
		// Opens the gate for one rule: propagateRule clears doDrawing when it dispatches, and
		// getSensitive reports 1 while it is false.
		doDrawing = true;
		
		// A redo outside a do is dropped; inside a do the draw is treated as focusing and runs the
		// same two-step autoToFront cycle as eloq2swing(boolean, boolean).
		if (isReDo) {
			if (!inDo)
				isReDo = false;
			else {
				setFocus = true;
				if (!autoToFront) {
					if (!toFrontResetFocus)
						toFrontResetFocus = true;
					else {
						autoToFront = true;
						toFrontResetFocus = false;
					}
				}
			}
		}

		// The frame is shown unless it is already visible and neither focus nor tofront is
		// requested. Example: visible, setFocus=false, toFront=false gives false; an invisible
		// frame gives true; a visible frame with setFocus gives true.
		boolean showFrame = !(frame.isVisible() && !setFocus && !toFront);
		// Without a single control to redraw, all children are drawn; a single-control request on
		// a hidden frame also draws everything.
		if (drawControl==null) {
			super.eloq2swing(false);
		} else {
			if (frame.isVisible()) {
				drawControl.eloq2swing();
			} else {
				super.eloq2swing(false); 
			}
            drawControl=null;      
        }
        
		// passDownBgImage is raised by setBgimage for a value ending in '|1' and consumed once
		// here.
		if (passDownBgImage) {
			passDownBgImage = false;
			passDownBgImage(surl);
		}

		// The status bar at SOUTH is as high as its h: raster units times the grid height, else
		// pixels scaled by scaling.y. Its controls are placed again on every draw.
		if (statusBar != null && statusBar.visible) {
			int sbHeight = statusBar.useRasterSize ? statusBar.getHeight() * getLayoutGrid().height
			                                      : (int)Math.round(statusBar.getHeight() * getScaling().y);
			// Preferred width 0 is enough because BorderLayout stretches a SOUTH component to the
			// content pane width; only the height is set, and only when it changed.
			if (statusBar.getPeer().getPreferredSize().height != sbHeight)
				statusBar.getPeer().setPreferredSize(new Dimension(0, sbHeight));
			layoutStatusBar();
		}

		// resize is raised by setResize, layout changes and the pixel and size setters; it is
		// consumed here, so one draw applies each size request once.
		if (resize) {
			resize=false;
			// Stored size parameters from setSizeparams take precedence over both resize modes and
			// are applied through resizeFromParams.
			if (sizeParams == null) {
				// Mode 1 sizes the frame from wpix/hpix: both non-zero and both at most zero means
				// their absolute values are minimums on the preferred size, any other non-zero
				// pair is an exact size, and a zero in either uses the preferred size. Example:
				// wpix=-400, hpix=-300 with preferred 350x320 gives 400x320; wpix=500, hpix=-200
				// gives 500x200. The result is capped to the screen.
				if (resizeMode == 1) {
                    frame.pack();
                    Dimension screenSize = PerformUtilities.getAvailableScreenSize();
                    Dimension resizeSize = null;
                    if (wpix != 0 && hpix != 0) {
                        if (wpix <= 0 && hpix <= 0) {
                            int w = Math.abs(wpix);
                            int h = Math.abs(hpix);
                            Dimension prefSize = frame.getPreferredSize();
                            prefSize.width = Math.max(prefSize.width, w);
                            prefSize.height = Math.max(prefSize.height, h);
                            resizeSize = prefSize;
                        } else
                            resizeSize = new Dimension(Math.abs(wpix), Math.abs(hpix));
                    } else
                        resizeSize = frame.getPreferredSize();

                    Dimension size = getLimitedFrameSize(resizeSize, screenSize);
                    frameSetSize(size, false);
				} else {
                    frame.pack();
                    Dimension screenSize = PerformUtilities.getAvailableScreenSize();
                    Dimension size = frame.getPreferredSize();
                    sizeBeforeResize = getLimitedFrameSize(size, screenSize);
                    Point posOnScreen = getPositionOnScreen(size);
                    // Order of initialSizeParams: x, y, width, height, font size, the same layout
                    // as getSizeparams and sizeParams; the position is computed from the uncapped
                    // preferred size.
                    initialSizeParams = new int[] {posOnScreen.x, posOnScreen.y, size.width, size.height, StartUp.getDefaultFont().getSize()};
                    waitForMaximizing = false;
                    PerformUtilities.maximizeDialog(frame);
                }
			} else
                resizeFromParams();
		}

		// Hiding happens only for non-focusing draws; a focusing draw forces the dialog visible
		// again. visibleIsModified stays raised while the dialog is meant to be hidden, so each
		// later draw re-applies the hide.
		if (visibleIsModified) {
			if (!visible) {
				if (!setFocus) {
					showFrame = false;
					if (frame.isVisible())
						frame.setVisible(false);
				} else {
					visible=true;
                }
			}
			if (visible)
				visibleIsModified=false;
		}

        // An iconified frame is restored to normal whenever it is to be shown.
        if (frame.getState() == Frame.ICONIFIED && showFrame)
            frame.setState(Frame.NORMAL);
        
		// An already visible frame is not shown again; if it is the active window, autoToFront is
		// turned back on instead.
		if (showFrame) {
			if (!frame.isVisible()) {
                // The root pane focus request is made only until windowOpened has been seen.
                if (!windowWasOpened)
				    PComponentUtils.requestFocus(frame.getRootPane());

				frame.setVisible(true);
				// A non-focusing draw that opens the frame shows the busy indicator: the frame
				// wait cursor normally, the glass pane (which carries the wait cursor set by
				// setWaitcursor) in waitcursor mode. finishDoPreparation later removes it.
				if (!updateWaitCursor && !setFocus) {
					if (!waitCursor)
						frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					else
						frame.getGlassPane().setVisible(true);
				}
			} else if (windowIsActive) 
				autoToFront=true; 
		}
		
		// Applies a change made by setWaitcursor: entering waitcursor mode moves the busy
		// indication from the frame cursor to the glass pane, and leaving it moves it back.
		if (updateWaitCursor) {
			updateWaitCursor = false;
			if (waitCursor) {
				frame.setCursor(Cursor.getDefaultCursor());
				frame.getGlassPane().setVisible(true);
			} else {
				frame.getGlassPane().setVisible(false);
				frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}
		}
		
        // Normal draws finish the do preparation only when focusing, bringing the frame forward if
        // it is inactive and autoToFront is on; a redo always finishes it and brings the frame
        // forward whenever autoToFront is on.
        if (!isReDo) {
    		if (setFocus) {
    			if (!windowIsActive && autoToFront)
    				toFront();
    			finishDoPreparation();
            }
        } else {
            isReDo = false;
            if (autoToFront)
                toFront();
            finishDoPreparation();
        }
		
		// The delay timer starts only with a do and a positive timer rule and frequency;
		// propagateRule stops it again before each dispatch.
		if (setFocus && timerRule > 0 && timerFrequency > 0)
			startDelayTimer();
		
		// Queued rather than done directly, so events already waiting on the queue are still
		// handled with inDraw and block_resizing set; only after this task does toFront stop
		// ignoring requests.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				block_resizing = false;
				inDraw = false;
				setToFrontAllowed(true);
			}
		});
		
	}

    public void swing2eloq(Dlg.Rs.DO dlgDo) {
        super.swing2eloq(dlgDo);
    }
    
    /**
     * Focus goes to lastFocusedControl when it can take it; a control that cannot passes focus on
     * to its next focusable control unless it is the memorized control. Without a remembered
     * control the dialog's own setNextFocus chooses one. Unlocking and resetFocusPending let
     * setLastFocusedControl record user focus changes again.
     */
    protected void setFocusedControl() {
        if (setFocus) {
			if (pkg.trace)
				pkg.getTracer().write(this, "setFocusedControl",
									  "Frame isShowing:     " + frame.isShowing() + '\n' +
									  "  Frame.isDisplayable: " + frame.isDisplayable() + '\n' +
									  "  lastFocusedControl:  " + (lastFocusedControl != null ? lastFocusedControl.getPath() : "null") + '\n' +
									  "  isFocusable:         " + (lastFocusedControl != null ? lastFocusedControl.isFocusable() : false));

			lastFocusedControlLocked = false;
            if (lastFocusedControl == null)
                setNextFocus();
            else {
                if (lastFocusedControl.isFocusable())
                    lastFocusedControl.setFocus(true);
                else if (memorizedFocusControl == null ||
                        (memorizedFocusControl != null && !lastFocusedControl.equals(memorizedFocusControl)))
                    lastFocusedControl.setNextFocus();
                resetFocusPending();
				if (pkg.trace)
                    pkg.getTracer().write(this, "eloq2swing", "Set focus to control: " + lastFocusedControl.getPath());
            }
        }
    }
    
	public boolean windowIsActive() {
		return windowIsActive;
	}
	
	/**
	 * Also tells the type-ahead handler whether input for this frame is allowed; propagateRule
	 * turns it off while it hands over a rule of this application.
	 */
	public void allowEvents(boolean events) {
		allowEvents = events;
		ESystem.typeAhead.allowEvents(allowEvents, frame);
	}
	
	/**
	 * Ends the busy state shown during a draw and locks lastFocusedControl until setFocusedControl
	 * runs: at once when the frame is active and focused, otherwise later from windowGainedFocus
	 * through finishFocus. With autoToFront off neither happens and the lock stays.
	 */
	public void finishDoPreparation() {
		if (autoScrollLocked != sp.getLockAutoScroll())
            sp.setLockAutoScroll(autoScrollLocked);
		
		if (!waitCursor)
			frame.setCursor(Cursor.getDefaultCursor());
		else
			frame.getGlassPane().setVisible(false);

		lastFocusedControlLocked = true;

		if (autoToFront) {
            if (frame.isActive() && frame.isFocused())
                setFocusedControl();
            
			else
				finishFocus=true;
		}

		// The HTML browser window is brought forward after the dialog; a refresh deferred by
		// windowGainedFocus is done last.
		ESystem.getObject().htmlBrowserToFront();
		if (resizeToRefresh) {
			resizeToRefresh();
			resizeToRefresh=false;
		}		
	}

	public void setInDraw(boolean b) {
		inDraw=b;
	}

	public boolean getInDraw() {
		return inDraw;
	}

	/**
	 * Activation rules use the given path as is; propagateRuleActivation instead prefixes the
	 * dialog id.
	 */
	protected void propagateActivateRuleActivation(String pathFragment, int rule) {
        propagateRule(pathFragment, rule);
    }
    
	/**
	 * Builds the full rule path from the dialog id. Example: id 'main' and fragment 'ok' give
	 * 'main.ok'; an empty fragment gives 'main'.
	 */
	protected void propagateRuleActivation(String pathFragment, int rule) {        
		String path = pathFragment;
		if (pathFragment.length()>0)
			path = getId() + '.' + pathFragment;
		else
			path = getId();
        
        propagateRule(path, rule);
	}
    
    protected void propagateRule(String path, int rule) {
				
		if (pkg.trace)
			pkg.getTracer().write(this, "propagateRuleActivation",
								  "PathFragment: " + path + '\n' +
								  "  Rule:             " + rule  + '\n' +
								  "  this.allowEvents: " + allowEvents + '\n' +
								  "  this.inDraw:      " + inDraw + '\n' +
								  "  timerrule:        " + timerRule + '\n' +
								  "  timerfrequency:   " + timerFrequency + '\n' +
								  "  timerbreak:       " + timerBreak + '\n' +
								  "  this.doDrawing:   " + doDrawing + '\n' +
								  "  this.popupInDo:   " + popupInDo + '\n' +
								  "  this.inDo:        " + inDo + '\n' +
								  "  this.externalApplication: " + externalApplication + '\n' +
		                          "  this.getIndo:     " + getIndo());
		
		// Every rule request cancels a running delay timer first. If input is blocked or a popup
		// menu owns the do, the request is dropped; with a popup the timer is restarted so timer
		// rules keep coming.
		stopDelayTimer();
		if (!allowEvents || popupInDo) {
			if (pkg.trace)
				pkg.getTracer().write(this, "propagateRuleActivation", "Aborting request, the Dialog is not active!");
			
			if (timerFrequency > 0 && timerRule > 0 && popupInDo && !delayTimerIsRunning())
				startDelayTimer();
			
			return;
		}
		
		// With the do attribute set and no do running, a request hides and desensitizes the
		// visible, sensitive dialog instead of firing the rule.
		if (visible && sensitive && !getInDo() && doAttrSet) {
			if (pkg.trace)
				pkg.getTracer().write(this, "propagateRuleActivation", "Rule for " + path + ".do executed. Disabling the dialog.");
			setSensitive(0);
			setVisible(0);
			return;
		}
		
		// Only the first request after a draw is dispatched; later ones are ignored until run
		// raises doDrawing again.
		if (doDrawing) {
			doDrawing = false;
			// A dialog with a parent reports rule -2 with an empty path instead of its own rule.
			if (parent != null) {
				if (pkg.trace)
					pkg.getTracer().write(this, "propagateRuleActivation",
										  "A EDialog can not have a Parent![" + path + ", " + String.valueOf(rule) + ']');
				messageDispatcher.continueDoOperation("", -2, externalApplication);
				externalApplication = false;
				return;
			}
		
			// For this application's own requests, input is blocked and the busy indicator shown
			// before the values are sent; external-application requests skip this and leave inDo
			// unchanged.
			if (!externalApplication) {
				allowEvents(false);
				if (!waitCursor)
					frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				else
					frame.getGlassPane().setVisible(true);
			}

			// Control values are collected before the do continues; a failure is traced and the
			// rule is still sent.
			try {
				swing2eloq();
			} catch (Exception ex) {
				pkg.getTracer().write(this, "propagateRuleActivation", "Error on updating swing2eloq call!\n  " + ex.toString());
			}

			// externalApplication is reset after every hand-over, so it applies to one request
			// only.
			messageDispatcher.continueDoOperation(path, rule, externalApplication);

			if (!externalApplication)
				setInDo(false);
			externalApplication = false;
			if (pkg.trace)
				pkg.getTracer().write(this, "propagateRuleActivation", "disabled the dialog and set the wait cursor");
		}

    }
	
	/**
	 * Relative entries are appended to the dialog's help attribute; absolute entries go unchanged
	 * to the application.
	 */
	protected void executeHelpRequest(String entry, boolean absolute) {
		if (absolute)
			eapplication.executeHelpRequest(entry, absolute);
		else
			eapplication.executeHelpRequest(this.getHelp() + entry, absolute);
	}

	/**
	 * Action command that writes this dialog's toString to the tracer.
	 */
	public static final String PRINT_OUT_INNER_STATE = "PrintInnerState"; 
	
	public void actionPerformed(ActionEvent event) {
		String cmd = event.getActionCommand();
		if (PRINT_OUT_INNER_STATE.equals(cmd))
			pkg.getTracer().write(this, "actionPerformed", this.toString());
	}

	/**
	 * Makes this frame the type-ahead target with the dialog's rule manager. keyWasPressed is
	 * reset so a key released here whose press went to another window fires no rule.
	 */
	public void windowActivated(WindowEvent event) {
		if (pkg.trace)
			pkg.getTracer().write(this, "windowActivated",
								  "Event: " + event.toString() + '\n' +
								  "  Path: " + getPath());
		windowIsActive = true;
		ESystem.typeAhead.setTopWindow(frame, getRuleManager());
		
        keyWasPressed = false;
    
    }
	
	public void windowClosed(WindowEvent e) {
		if (pkg.trace)
			pkg.getTracer().write(this, "windowClosed",
								  "Event: " + e.toString() + '\n' +
								  "  Path: " + getPath());
	}
	
	/**
	 * The constructor sets DO_NOTHING_ON_CLOSE, so the close button only fires the dialog's rule,
	 * queued for later; blocked input, rule 0 or the global close switch give a beep instead.
	 */
	public void windowClosing(WindowEvent event) {
		if (pkg.trace)
			pkg.getTracer().write(this, "windowClosing",
								  "Event: " + event.toString() + '\n' +
								  "  Path: " + getPath());
		
		if (!allowEvents || rule == 0 || PerformUtilities.disableDialogCloseButton)
			frame.getToolkit().beep();
		else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					propagateRuleActivation("",rule);
				}
			});
		}
	}
	
	public void windowDeactivated(WindowEvent event) {
		if (pkg.trace)
			pkg.getTracer().write(this, "windowDeactivated",
								  "Event: " + event.toString() + '\n' +
								  "  Path: " + getPath());
		
		windowIsActive = false;
	}

	/**
	 * inDoDeactivation blocks windowActivation while iconified; windowWasIconified makes the next
	 * resizeComponent run return at once.
	 */
	public void windowDeiconified(WindowEvent event) {
		inDoDeactivation = false;
	}
	
	public void windowIconified(WindowEvent event) {
		inDoDeactivation = true;
        windowWasIconified = true;
	}
	
	/**
	 * windowWasOpened enables the refresh and focus-clearing logic in the focus handlers; the
	 * first paint is forced by resizeToRefresh.
	 */
	public void windowOpened(WindowEvent event) {
		if (pkg.trace)
			pkg.getTracer().write(this, "windowOpened",
								  "Event: " + event.toString() + '\n' +
								  "  Path: " + getPath());
        windowWasOpened = true;
		resizeToRefresh();
	}

	/**
	 * Completes focus deferred by finishDoPreparation. A refresh is done now during an active do,
	 * else it is deferred to finishDoPreparation through resizeToRefresh.
	 */
	public void windowGainedFocus(WindowEvent event) {
		if (pkg.trace)
			pkg.getTracer().write(this, "windowGainedFocus",
								  "Event: " + event.toString() + '\n' +
								  "  Path: " + getPath());
		
		if (finishFocus) {
			finishFocus=false;
			setFocusedControl();
		}
		if (windowWasOpened) {
			if (inDo && allowEvents)
				resizeToRefresh();
			else
				resizeToRefresh=true;
		}
		// The activate rule is reported to the controls manager only when no do or draw is
		// running; otherwise the active window is brought forward and, during a do, focus is given
		// back to lastFocusedControl on a later queue turn, checked again there because focus may
		// have moved meanwhile.
		if (activateRule > 0 && !inDo && !inDraw) {
			((ControlsManager)messageDispatcher).notifyWindowActivation(getPath(), activateRule);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						activeWindowToFront();
					}
				});

			if (inDo && lastFocusedControl != null && !lastFocusedControl.hasFocus())
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						if (lastFocusedControl != null && !lastFocusedControl.hasFocus())
							lastFocusedControl.setFocus(true);
					}
				});
		}
	}
	
	/**
	 * During an active do the global focus owner is cleared, leaving no component focused until
	 * focus is set again, for example by windowGainedFocus.
	 */
	public void windowLostFocus(WindowEvent event) {
		if (pkg.trace)
			pkg.getTracer().write(this, "windowLostFocus",
								  "Event: " + event.toString() + '\n' +
								  "  Path: " + getPath());
		
		if (windowWasOpened && inDo && allowEvents)
			KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
	}
	
	/**
	 * Marks the press so keyReleased only acts on keys whose press this frame received.
	 */
	public void keyPressed(KeyEvent event) {
		
		checkDialogActionKeys(event);
		keyWasPressed = true;
	}
	
	public void keyTyped(KeyEvent event) {
	}
	
	/**
	 * Maps the released key to a rule: Enter uses cr, F1 uses functionKeys[0] or, with exactly Alt
	 * held, helpRule, and F2 to F12 use functionKeys[1] to [11]. Example: Alt+Shift+F1 has more
	 * modifiers than ALT_MASK alone, so it uses functionKeys[0].
	 */
	public void keyReleased(KeyEvent event) {
	
		if (pkg.trace)
			pkg.getTracer().write(this, "keyReleased",
								  "Event: " + event.toString() + '\n' +
								  "  Path: " + getPath());
		
		int cr; 
		int key = event.getKeyCode();
		
		switch (key) {
			case KeyEvent.VK_ENTER:
				cr = this.cr;
				break;
			case KeyEvent.VK_F1:
				if (event.getModifiers() != KeyEvent.ALT_MASK) {
					cr = functionKeys[0];
					break;
				} else {
					cr = helpRule;
					break;
				}
			case KeyEvent.VK_F2:
				cr = functionKeys[1];
				break;
			case KeyEvent.VK_F3:
				cr = functionKeys[2];
				break;
			case KeyEvent.VK_F4:
				cr = functionKeys[3];
				break;
			case KeyEvent.VK_F5:
				cr = functionKeys[4];
				break;
			case KeyEvent.VK_F6:
				cr = functionKeys[5];
				break;
			case KeyEvent.VK_F7:
				cr = functionKeys[6];
				break;
			case KeyEvent.VK_F8:
				cr = functionKeys[7];
				break;
			case KeyEvent.VK_F9:
				cr = functionKeys[8];
				break;
			case KeyEvent.VK_F10:
				cr = functionKeys[9];
				break;
			case KeyEvent.VK_F11:
				cr = functionKeys[10];
				break;
			case KeyEvent.VK_F12:
				cr = functionKeys[11];
				break;
			default:
				return;
		}
		
		// Rules 0 and -1 do nothing on release; -1 is handled as help only in checkForFunctionKey
		// and checkForRepeatKey.
		switch (cr) {
			case -1:
				return;
			case 0:
				return;
			default:
				break;
		}
		
		// The path is the focus object without its first segment. Example: 'main.grp.name' gives
		// 'grp.name'; a value without a dot is kept whole, because indexOf returns -1 and nothing
		// is replaced. getFocusobj also updates lastFocusedControl.
		if (keyWasPressed) {
			keyWasPressed = false;
			String fobj = getFocusobj();
			String path;
			if (fobj == null)
				path = "";
			else {
				StringBuilder sb = new StringBuilder(fobj);
				sb.replace(0, fobj.indexOf('.') + 1, "");
				path = sb.toString();
			}

			propagateRuleActivation(path, cr);
		}
	}

	public void componentHidden(ComponentEvent event) {
	}
	
	/**
	 * Stores the position in character cells using Xref and Yref. Example: x=250 with Xref=8 gives
	 * xPos=31. If a reference is 0 the division throws and the catch keeps the values assigned so
	 * far.
	 */
	public void componentMoved(ComponentEvent event) {
		java.awt.Point ppos = event.getComponent().getLocation();
		try {
			xPos = ppos.x/Xref;
			yPos = ppos.y/Yref;
		} catch (Exception e) {
		}
	}
	
	/**
	 * Each real resize event restarts the 250 ms one-shot resizeTimer, so resizeComponent runs
	 * once after the user stops resizing.
	 */
	public void componentResized(final ComponentEvent event) {
		if (pkg.trace)
			pkg.getTracer().write(this, "componentResized",
								  "Event: " + event.toString() + '\n' +
								  "  Path:             " + getPath() + '\n' +
								  "  sizeBeforeResize: " + sizeBeforeResize + '\n' +
								  "  Size:             " + frame.getSize() + '\n' +
								  "  fontBeforeResize: " + fontBeforeResize + '\n' +
                                  "  tmpResize:        " + tmpResize);
		// resize events caused by resizeToRefresh() are skipped
		if (tmpResize > 0) {
			tmpResize--;
			return;
		}
		
		try {
			if (resizeTimer.isRunning())
				resizeTimer.restart();
			else
				resizeTimer.start();
		} catch (Throwable t) {
		}
	}

    /**
     * Runs from resizeTimer after resizing settles. It returns early on the first resize after an
     * iconify, for a frame snapped to half the screen (whose size becomes the new baseline), and
     * on the first resize after leaving that snapped state.
     */
    private void resizeComponent() throws Throwable {
        if (windowWasIconified) {
            windowWasIconified = false;
            return;
        }
        if (PComponentUtils.isHalfSizeWindowOnScreen(frame)) {
            sizeBeforeResize = frame.getSize();
            isHalfSizeWindowOnScreen = true;
            return;
        }
        if (isHalfSizeWindowOnScreen) {
            isHalfSizeWindowOnScreen = false;
            return;
        }
        // The first handled resize records the current geometry and default font size as the size
        // to restore when leaving maximized state.
        if (initialSizeParams == null) {
            initialSizeParams = new int[5];
            initialSizeParams[0] = frame.getX();
            initialSizeParams[1] = frame.getY();
            initialSizeParams[2] = frame.getWidth();
            initialSizeParams[3] = frame.getHeight();
            initialSizeParams[4] = StartUp.getDefaultFont().getSize();
        }

        // wasMaximized is updated before the checks, so prevMaximized holds the state seen by the
        // previous resize.
        final boolean isMaximized = PerformUtilities.isMaximizedDialog(frame);
        final boolean prevMaximized = wasMaximized;
        wasMaximized = isMaximized;
        
        // Handled during an idle do or whenever a resize mode is still set, and never while
        // maximizing is awaited or a size pass is pending. resizeMode is zeroed, so later resizes
        // are handled only during a do.
        if (((getInDo() && !getInDraw() && !block_resizing) || resizeMode != 0) && !waitForMaximizing && !resize) {
            resizeMode = 0;
            final Dimension screenSize = PerformUtilities.getAvailableScreenSize();
            final Dimension frameSize = frame.getSize();
    		
            // When both width and height changed, the font is rescaled on a later queue turn with
            // block_resizing set; with lockEnlarge only the controls are resized, and a frame
            // leaving maximized state returns to its initial size.
            if (frameSize.width != sizeBeforeResize.width && frameSize.height != sizeBeforeResize.height) {
                block_resizing=true;
    			SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (!lockEnlarge) {
                            resize(frameSize, screenSize, isMaximized, prevMaximized);
                        } else {
                            resizeControls(true);
                            if (prevMaximized)
                                frame.setSize(initialSizeParams[2], initialSizeParams[3]);                        
                            block_resizing = false;
                        }
                    }
                });
            }
            else {
                // A change in only one dimension resizes the controls without touching the font;
                // sizeBeforeResize then follows the frame.
                if (frameSize.width != sizeBeforeResize.width || frameSize.height != sizeBeforeResize.height) {
                    resizeControls(true);
                    block_resizing=false;
                    peer.revalidate();
                }
                sizeBeforeResize = frameSize;
            }
        } 
        else if (frame.getSize().width != sizeBeforeResize.width && frame.getSize().height != sizeBeforeResize.height) {
            // Outside the handled cases with both dimensions changed: a maximized frame with no
            // do, draw or block is set back to its screen-capped preferred size on a later queue
            // turn; otherwise the new size simply becomes the baseline.
            if (!getInDo() && !getInDraw() && !block_resizing && wasMaximized) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        Dimension screenSize = PerformUtilities.getAvailableScreenSize();
                        Dimension dialogSize = frame.getPreferredSize();
                        sizeBeforeResize = getLimitedFrameSize(dialogSize, screenSize);
                        frame.setSize(sizeBeforeResize);
                    }
                });
            }
            else {
                sizeBeforeResize = frame.getSize();
            }
        }
    }
    
	public void componentShown(ComponentEvent event) {
	}
	
	/**
	 * Called with the frame size after a user resize. The font size comes from calculateFontSize,
	 * and nothing else changes when it equals the baseline font size. isNormalized carries whether
	 * the frame was maximized before this resize.
	 */
	protected void resize(Dimension frameSize, Dimension screenSize, boolean isMaximized, boolean isNormalized) {
		final int fontBeforeSize = fontBeforeResize.getSize();
        int fontSize = calculateFontSize(frameSize, isMaximized, isNormalized, true);

		if (fontSize != fontBeforeSize) {
			resizeFont(fontSize, fontSize - fontBeforeSize, true);

            // Only a normal frame is packed and sized; a maximized frame keeps its size, which
            // becomes the baseline.
            if (!isMaximized)
                frame.pack(); 
                        
            Dimension size = null;
            if (!isMaximized) {
                Dimension resizeSize = null;
                // Same wpix/hpix rule as in run, except that an exact size is used once: wpix and
                // hpix are reset to 0 so later rescales fall back to the preferred size.
                if (wpix != 0 && hpix != 0) {
                    if (wpix <= 0 && hpix <= 0) {
                        int w = Math.abs(wpix);
                        int h = Math.abs(hpix);
                        Dimension prefSize = frame.getPreferredSize();
                        prefSize.width = Math.max(prefSize.width, w);
                        prefSize.height = Math.max(prefSize.height, h);
                        resizeSize = prefSize;
                    } else {
                        resizeSize = new Dimension(Math.abs(wpix), Math.abs(hpix));
                        hpix = 0;
                        wpix = 0;
                    }
                } else
                    resizeSize = frame.getPreferredSize();
                
                size = getLimitedFrameSize(resizeSize, screenSize);
                frameSetSize(size, true);
            } else
                sizeBeforeResize = frame.getSize();
			
			frame.setVisible(true);
		}
		// block_resizing is cleared on every path, ending the block set by resizeComponent.
		block_resizing = false;
	}
	
	
    /**
     * Caps a size to the screen minus one pixel in each direction; the passed screenSize object
     * itself is reduced. Example: screen 1920x1080 gives a limit of 1919x1079; 1800x900 is
     * returned unchanged, while 2000x900 goes to getDialogSize with only the width too large.
     */
    protected Dimension getLimitedFrameSize(Dimension size, Dimension screenSize) {
        screenSize.width--;
        screenSize.height--;
        
        if (size.width <= screenSize.width && size.height <= screenSize.height)
            return size;
        
        boolean doResizeWidth = (size.width > screenSize.width);
        boolean doResizeHeight = (size.height > screenSize.height);
        
        return getDialogSize(size, screenSize, doResizeWidth, doResizeHeight);
    }
    
	/**
	 * Receives the application's AWT events. Input from this frame, or any input while a popup
	 * menu owns the do, sets timerBreak when a delay timer exists; input inside this frame is
	 * checked for the Pause key and consumed while events are blocked, and so are input method
	 * events.
	 */
	public void eventDispatched(AWTEvent event) {
		if (event instanceof InputEvent) {
			boolean ownerExists = eventsObjectIsInThisFrame(event.getSource());
			if (delayTimer != null && timerFrequency > 0 && (ownerExists || popupInDo)) {
				switch (event.getID()) {
					case KeyEvent.KEY_TYPED:
					case KeyEvent.KEY_PRESSED:
					case KeyEvent.KEY_RELEASED:
					case MouseEvent.MOUSE_CLICKED:
					case MouseEvent.MOUSE_PRESSED:
					case MouseEvent.MOUSE_RELEASED:
						timerBreak = true;
						break;
				}
			}
			if (ownerExists) {
				if (event.getID() == KeyEvent.KEY_PRESSED)
					checkDialogActionKeys((KeyEvent)event);
				if (!allowEvents)
					((InputEvent)event).consume();
			}
		}
		else if (event instanceof InputMethodEvent) {
			if (!allowEvents && eventsObjectIsInThisFrame(event.getSource()))
				((InputMethodEvent)event).consume();
		}
	}
	
	/**
	 * Walks the parent chain starting at the source's parent, so the frame itself as source gives
	 * false, as do non-components.
	 */
	protected boolean eventsObjectIsInThisFrame(Object src) {
		if (!(src instanceof Component)) {
			return false;
		}
		Container parent = ((Component)src).getParent();
		while (parent != null) {
			if (parent == frame)
				return true;
			
			parent=parent.getParent();
		}
		return false;
	}
	
	/**
	 * Same key-to-rule mapping as keyReleased, but without the keyWasPressed check. Rule 0
	 * continues only if peer is a JButton, and rule -1 runs the help request of the control found
	 * at the focus path.
	 */
	public void checkForFunctionKey(int key, int modifier) {		
		int cr;
		switch (key) {
			case KeyEvent.VK_ENTER:
				cr = this.cr;
				break;
			case KeyEvent.VK_F1:
				if (modifier != KeyEvent.ALT_MASK) {
					cr = functionKeys[0];
					break;
				} else {
					cr = helpRule;
					break;
				}
			case KeyEvent.VK_F2:
				cr = functionKeys[1];
				break;
			case KeyEvent.VK_F3:
				cr = functionKeys[2];
				break;
			case KeyEvent.VK_F4:
				cr = functionKeys[3];
				break;
			case KeyEvent.VK_F5:
				cr = functionKeys[4];
				break;
			case KeyEvent.VK_F6:
				cr = functionKeys[5];
				break;
			case KeyEvent.VK_F7:
				cr = functionKeys[6];
				break;
			case KeyEvent.VK_F8:
				cr = functionKeys[7];
				break;
			case KeyEvent.VK_F9:
				cr = functionKeys[8];
				break;
			case KeyEvent.VK_F10:
				cr = functionKeys[9];
				break;
			case KeyEvent.VK_F11:
				cr = functionKeys[10];
				break;
			case KeyEvent.VK_F12:
				cr = functionKeys[11];
				break;
			default:
				return;
		}
		
		switch (cr) {
			case 0:
				if (peer instanceof JButton) {
					break;
				}
				else
					return;

			case -1 : {
				String focusobj = getFocusobj();
				java.util.List focusList = messageDispatcher.getTokenList(focusobj);
				AbstractControl control = 
					(AbstractControl) messageDispatcher.getControlByPath(focusList, focusList.size());
				control.executeHelpRequest();

				return;
			}

			default: {
				break;
			}
		}
		
		String fobj = getFocusobj();
		String path;
		if (fobj == null)
			path = "";
		else {
			StringBuilder sb = new StringBuilder(fobj);
			sb.replace(0, fobj.indexOf('.') + 1, "");
			path = sb.toString();
		}
		
		propagateRuleActivation(path, cr);
	}
	
	/**
	 * Places a child by its class name: a status bar, title bar or menu bar is accepted once and a
	 * second one returns false without being added; tool bars get an edge of the tool bar panel; a
	 * popup menu only sets a flag. Every other child goes onto the inner panel with the control
	 * itself as the constraint.
	 */
	public boolean add(Object o) {
		Control c = (Control) o;
		String className = c.getClassName();
		// class names are compared in lower case (StatusBar, MenuBar, PopupMenu)
		switch (className.toLowerCase()) {
            case "statusbar":
                if (singletonAlreadyExists(className))
                    return false;
                
                frame.getContentPane().add((Component)c.getPeer(), BorderLayout.SOUTH);
                statusBar = (AbstractControl)c;
                // The status bar has no layout manager: its controls are placed on the raster
                // whenever the BorderLayout gives it a new size.
                statusBar.getPeer().addComponentListener(new ComponentAdapter() {
                    public void componentResized(ComponentEvent e) {
                        layoutStatusBar();
                    }
                });
                break;
                
			case "toolbar":
                // toolBarAlreadyExists returns the BorderLayout edge for the new tool bar, or null
                // when four or more already exist.
                String pos = toolBarAlreadyExists(c);
                if (pos == null)
                    return false;
                
                ToolBarPanel.add((Component)c.getPeer(), pos);
                break;
                
            case "titlebar":
                if (singletonAlreadyExists(className))
                    return false;
                
                TitleBarPanel.add((Component)c.getPeer(), BorderLayout.SOUTH);
                break;
                
            case "menubar":
                if (singletonAlreadyExists(className))
                    return false;
                
                frame.setJMenuBar((JMenuBar)c.getPeer());
                break;
                
            case "popupmenu":
                userPopupMenu = true;
                break;			
		
            default:
                ((JPanel)peer).add((Component)c.getPeer(), o);
                // Radio-button boxes also join the dialog's box group.
                if (o instanceof EBoxControl) {
                    if (((EBoxControl)o).isRadioButton())
                        getBoxGroup().add((AbstractButton)((Control)o).getPeer());
                }

                // Layout 2 is the vertical BoxLayout, where X alignment 0 lines children up on the
                // left edge.
                if (layout == 2)
                    ((JComponent)c.getPeer()).setAlignmentX(0.0F);
                break;
        }
        
		// the child sizes its text with the dialog's font
		((AbstractControl)o).setFontReference(fontReference);

		// In enlarge mode a new child's fonts are resized to the dialog's current font size at
		// once.
		if (enlargeMode)
			((AbstractControl)o).resizeNewChildrenFont(font.getSize());
		
		// Rejected singletons and tool bars returned false earlier and never enter the children
		// list.
		return children.add(o);
	}
    
	/**
	 * Exact, case-sensitive match on getClassName over all children.
	 */
	protected boolean singletonAlreadyExists(String name) {
        Control child = null;
        
        int childrenSize = children.size();
        for (int i = 0; i < childrenSize; i++) {
            child = (Control)children.get(i);
            if (child.getClassName().equals(name))
                return true;
        }
        return false;
    }

	/**
	 * Special children are taken out of their own containers and the children list; any other
	 * child goes through the superclass, after a radio button leaves the box group.
	 */
	public boolean remove(Object o) {
		Control c = (Control) o;
		switch (c.getClassName().toLowerCase()) {
			case "statusbar":
				frame.getContentPane().remove((Component)c.getPeer());
				statusBar = null;
				break;
			case "toolbar":
				ToolBarPanel.remove((Component)c.getPeer());
				break;
			case "menubar":
				frame.setJMenuBar(null);
				break;
            case "popupmenu":
                userPopupMenu = false;
                break;			
			case "titlebar":
				TitleBarPanel.remove((Component)c.getPeer());
				break;
			default:
				if (o instanceof EBoxControl) {
					if (((EBoxControl)o).isRadioButton())
						getBoxGroup().remove((AbstractButton)((Control)o).getPeer());
				}
				return super.remove(o);
		}
		return children.remove(o);
	}


	/**
	 * Ignored until the first draw has finished; an invisible frame gets a beep. The frame call is
	 * always made on the event dispatch thread.
	 */
	public void toFront() {
		if (pkg.trace)
			pkg.getTracer().write(this, "toFront", "isEventDispatchThread = " + SwingUtilities.isEventDispatchThread());

        if (!getToFrontAllowed())
            return;
        
		if (!frame.isVisible())
			frame.getToolkit().beep();
		else {
			if (!SwingUtilities.isEventDispatchThread()) {
				SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							frame.toFront();
						}
					});
			} else {
				frame.toFront();
			}
		}
	}

	/**
	 * Pixel positions win and are used once: if either xpix or ypix is 0 or more, negatives become
	 * 0 and both are reset to -1. Otherwise xPos/yPos are cells: 0 or more means cells times
	 * Xref/Yref, -1 centres, -2 aligns to the right or bottom edge, and lower values count as -1.
	 * Example: screen width 1920, dialog 800: xPos=-1 gives 560, -2 gives 1120, and 10 with Xref=8
	 * gives 80.
	 */
	protected void setPositionOnScreen() {
        int xPosition = 0;
        int yPosition = 0;
	
		if ((xpix > -1) || (ypix > -1)) {
            if (xpix < 0) xpix = 0;
            if (ypix < 0) ypix = 0;
            xPosition = xpix;
            yPosition = ypix;
            xpix = -1;
            ypix = -1;
		}
		else {
            java.awt.Dimension dSize = frame.getSize();
			java.awt.Dimension screenSize = PerformUtilities.getAvailableScreenSize();
			
			if (xPos < -2) xPos = -1;
			if (yPos < -2) yPos = -1;
			
			if (xPos >= 0)
				xPosition = xPos*Xref;
			else {
                xPosition = screenSize.width - dSize.width;
				if (xPos == -1)
					xPosition/=2;
			}
			if (yPos >= 0)
				yPosition = yPos*Yref;
			else {
                yPosition = screenSize.height - dSize.height;
				if (yPos == -1)
					yPosition/=2;
			}
			
			
			// A cell position that would push the dialog past the screen edge is moved back so the
			// far edge touches it; the final clamp keeps both coordinates at 1 or more.
			if (xPosition + dSize.width > screenSize.width)
				xPosition -= xPosition + dSize.width - screenSize.width;
			
			if (yPosition + dSize.height > screenSize.height)
				yPosition -= yPosition + dSize.height - screenSize.height;
		}
		
        if (xPosition <= 0)
            xPosition = 1;
        if (yPosition <= 0)
            yPosition = 1;
        
		frame.setLocation(xPosition, yPosition);
	}

	void resetFocusPending(){
		eloqsetFocusPending = false;
	}

	/**
	 * A result of 8 from the superclass passes the member on to GetSet_EDialog; any other result
	 * is final.
	 */
	public int setter(SetMessage m, String member, ControlsManager manager) {
		int _ret = super.setter(m, member, manager);
		if (_ret != 8) return _ret;

		return GetSet_EDialog.setter(m, this , member, manager);
	}

	/**
	 * Same hand-over as the setter, keyed on the result 8.
	 */
	public int getter(String member, GetResponseMessage r, ControlsManager manager) {
		int ret = super.getter(member, r, manager);
		if (ret != 8) return ret;

		return GetSet_EDialog.getter(member,this, r, manager);
	}

    public String getClassName() {
        return CLASS_ATTR_NAME;
    }

    /**
     * An empty title is replaced by a default before the path is set; a null title is left as it
     * is.
     */
    public int setPathFragment(String pathFragment) {
        String frameTitle = getTitle();
        if (frameTitle != null && frameTitle.length() == 0)
			setTitle("Caldadex");
        
		return super.setPathFragment(pathFragment);
	}
	
	public void setX(int x) {
		super.setX(x);
	}

	public void setY(int y) {
		super.setY(y);
	}

	/**
	 * Clears eloqsetFocusPending only for the duration of the superclass call and restores the
	 * previous value afterwards.
	 */
	public void setFocus(int c) {
		boolean prevState = this.eloqsetFocusPending;
		this.eloqsetFocusPending = false;
		super.setFocus(c);
		this.eloqsetFocusPending = prevState;
	}

	/**
	 * Records user focus changes only while the window is active, no focus request is pending and
	 * finishDoPreparation has not locked the value. A control that is not an AbstractControl
	 * resets it to null.
	 */
	public void setLastFocusedControl(Control c) {
		if (pkg.trace)
			pkg.getTracer().write(this, "setLastFocusedControl", "eloqsetFocusPending: " + eloqsetFocusPending);

		if (windowIsActive) {
			try { 
				if (!eloqsetFocusPending && !lastFocusedControlLocked)
					lastFocusedControl = (AbstractControl)c;
			} catch (Exception ex) {
				if (pkg.trace)
					pkg.getTracer().write(this, "setLastFocusedControl", ex.toString());
				lastFocusedControl = null;
			}	
		}
	}
	
	/**
	 * Marks focus as requested, so setLastFocusedControl ignores user focus changes until
	 * resetFocusPending; a failing cast clears both fields.
	 */
	public void setPendingFocusedControl(Control c) {
		if (pkg.trace)
			pkg.getTracer().write(this, "setPendingFocusedControl", c.getPath());

		try { 
			eloqsetFocusPending = true;
			lastFocusedControl = (AbstractControl)c;
			
		} catch (Exception ex) {
			if (pkg.trace)
				pkg.getTracer().write(this, "setPendingFocusedControl", ex.toString());
			eloqsetFocusPending = false;
			lastFocusedControl = null;
		}		
	}

	synchronized public  AbstractControl getLastFocusedControl(){
		return lastFocusedControl;
	}
	
	/**
	 * Remembers a control whose rule should wait for the next sync point; a control without a
	 * rule, an inactive window or a pending focus request clears it instead.
	 */
	void setPendingControl(Control c){
		if (c.getRule() == 0 || !windowIsActive || eloqsetFocusPending)
			pendingControl = null;
		else
			pendingControl = c;

		if (pkg.trace) {
			pkg.getTracer().write(this, "setPendingControl",
								  "prev pendingControl: " + (pendingControl != null? pendingControl.getPath() : "null") + '\n' +
								  "  pending: " + (c != null? c.getPath() : "null") + '\n' +
								  "  pendingControl: " + (pendingControl != null? pendingControl.getPath() : "null"));
		}
	}

	Control getPendingControl(){
			return pendingControl;
	}

	/**
	 * Decides which rule runs when control c asks to sync while another control may still hold a
	 * pending rule. Without focus pending, c's rule runs at once and false is returned. With it, a
	 * null c runs the pending rule, a pending edit control competes with c by the type of c, and
	 * with no competing pending control c's rule runs and true is returned.
	 */
	boolean syncPoint(Control c) {
		if (pkg.trace) {
			pkg.getTracer().write(this, "syncPoint",
								  "pendingControl: " + (pendingControl != null ? pendingControl.getPath() : "none") + '\n' +
								  "  syncRequested: " + (c != null ? c.getPath() : "none") + '\n' +
								  "  isFocusPending: " + isFocusPending);
		}
    
		if (!isFocusPending) {
			if (c != null) {
				c.handleRule();
				pendingControl = null;
			}
			return false;
		} else {

			if (c == null && pendingControl != null) {
				if (pkg.trace)
					pkg.getTracer().write(this, "syncPoint", "Executing pending rule");

				pendingControl.handlePendingRule();
				pendingControl = null;
				return false;
			}
			
			else if (c == null) {
				return false;
			}
			
			// Only a pending edit control competes with c; a pending control of another kind that
			// differs from c leaves both rules unfired and returns true.
			if (pendingControl != null && pendingControl != c) {
				if (pendingControl instanceof PIEditControl) {
					// Push button: without a rule override, the pending edit rule runs and the
					// button only gets focus; with an override, the button's rule is sent with the
					// pending control's path minus its first segment, after focus is taken from
					// that control.
					if (c instanceof EPushButton) {
						if (((EPushButton)c).getRuleOverride() == 0) {
							if (pkg.trace)
								pkg.getTracer().write(this, "syncPoint",
													  "Executing pending rule instead of Button and request a reset.");
							
							((AbstractControl)c).setFocus(true);
							pendingControl.handlePendingRule();
							pendingControl = null;
							return false;
						} else {
							if (pkg.trace)
								pkg.getTracer().write(this, "syncPoint",
													  "Executing Button rule 'cause it overrides the pending request. No Reset.");
							if (((AbstractControl)c).ruleHandlingIsNeeded()) {
								String path = pendingControl.getPath();
								if (path == null) {
									if (pkg.trace)
										pkg.getTracer().write(this, "syncPoint",
															 "Path of pendingControl is null: " + pendingControl.getClass().getName());
									
									c.handleRule();
									pendingControl = null;
									return false;
								}
								path = path.substring(path.indexOf('.') + 1);
								pendingControl.setFocus(0);
								
								propagateRuleActivation(path, c.getRule());
							}

							pendingControl = null;
							return true;
						}
					} else if (c instanceof EBoxControl) {
						// Box: without an override, the pending rule runs and the edit control
						// becomes the focus to restore, still pending; with one, the box rule runs
						// and focus memory moves to the box or, for radio buttons, to its active
						// button.
						EBoxControl ebc = (EBoxControl)c;
						if (ebc.getRuleoverride() == 0) {
							if (pkg.trace)
								pkg.getTracer().write(this, "syncPoint",
													  "Executing pending rule instead of Box and request a reset.");

							pendingControl.handlePendingRule();
							lastFocusedControl = (AbstractControl) pendingControl;
							return false;
						} else {
							if (pkg.trace)
								pkg.getTracer().write(this, "syncPoint",
													  "Executing Box rule 'cause it overrides the pending rule. No Reset.");
							c.handleRule();

							if (ebc.isRadioButton()) {
								lastFocusedControl = (AbstractControl) ebc.getActiveBtnImpl();
							} else
								lastFocusedControl = (AbstractControl) c;

							pendingControl = null;
							return true;
						}
					} else if (c instanceof ETabBox) {
						// Tab box: like an overriding push button, the tab rule is sent with the
						// pending control's path.
						if (((AbstractControl)c).ruleHandlingIsNeeded()) {
							String path = pendingControl.getPath();
							if (path == null) {
								if (pkg.trace)
									pkg.getTracer().write(this, "syncPoint",
														  "Path of pendingControl is null: " + pendingControl.getClass().getName());
								c.handleRule();
								pendingControl = null;
								return false;
							}
							path = path.substring(path.indexOf('.') + 1);
							pendingControl.setFocus(0);
							
							propagateRuleActivation(path, c.getRule());
						}
						pendingControl = null;
						return true;
					} else if (c instanceof EMenuItem) {
						// Menu items, other edit controls and any other control simply replace the
						// pending rule with their own.
						if (pkg.trace)
							pkg.getTracer().write(this, "syncPoint", "Executing MenuItem rule");
						pendingControl = null;
						c.handleRule();
						return true;
					} else if (c instanceof PIEditControl) {
						pendingControl = null;
						c.handleRule();
						return true;
					} else {
						pendingControl = null;
						c.handleRule();
						return true;
					}
				}
			} else {
				if (pkg.trace)
					pkg.getTracer().write(this, "syncPoint", "Executing syncRequested rule");
				pendingControl = null;
				c.handleRule();
			}
		}
		return true;
	}
	
	/**
	 * With focus pending, the pending rule runs through syncPoint(null), which returns false;
	 * without it the pending control is dropped and true is returned.
	 */
	public boolean syncPointNull() {
		if (pkg.trace) {
			pkg.getTracer().write(this, "syncPointNull",
								  "pending: " + (pendingControl != null ? pendingControl.getPath() : "null") + '\n' +
								  "  isFocusPending: " + isFocusPending);
		}
		
		if (isFocusPending)
			return syncPoint(null);
		pendingControl = null;
		return true;
	}

	/**
	 * Records the change only; run applies it. Any value other than 1 means hidden.
	 */
	public void setVisible(int v) {
		boolean newVisible = v == 1;
		if (newVisible != visible) {
			visible = newVisible;
			visibleIsModified = true;
			isModified = true;
		}
	}

	public int getVisible()
	{ return (visible) ? 1 : 0; }
	
	/**
	 * Reports sensitive whenever the rule gate is closed (doDrawing false), and the real
	 * sensitivity only between a draw and the next dispatched rule.
	 */
	public int getSensitive() {
		return !doDrawing? 1 : sensitive? 1 : 0 ;
	}

	/**
	 * Resolves the focus path through the controls manager and stores the control as
	 * lastFocusedControl. A temporary focus object, if set, replaces the result and is consumed. A
	 * null focus object or a failed lookup gives an empty string, so callers never get null.
	 */
	public String getFocusobj() {
        String ret = super.getFocusobj();
		
		if (ret==null) return "";
		
		java.util.List focusList = messageDispatcher.getTokenList(ret);
		
		try {
			lastFocusedControl =
				(AbstractControl) messageDispatcher.getControlByPath(focusList, focusList.size());
			String temporaryFocusobj = getTemporaryFocusobj();
			if (temporaryFocusobj != null)
				ret = temporaryFocusobj;
		} catch (Exception ex) {
			if (pkg.trace)
                pkg.getTracer().write(this, "getFocusObj", ex.toString());
			return "";
		}
		return ret;
	}

	public Control getNextSibling() {
		return null;
	}


	/**
	 * Indexes 0 to 11 stand for F1 to F12; other indexes are ignored, and the getter reports -1
	 * for them.
	 */
	public void setFunctionKey(int key, int val) {
		if (key < 0 || key > 11) {
			return;
		}
		functionKeys[key] = val;
	}

	public int getFunctionKey(int key) {
		if (key < 0 || key > 11) {
			return -1;
		}
		return functionKeys[key];
	}

	public void setShowgrid(int v) {
		boolean showgrid = (v == 1);
		((GridDialog)peer).setShowGrid(showgrid);
	}

	public int getShowgrid() {
		return ((GridDialog)peer).getShowGrid() ? 1 : 0;
	}

	/**
	 * Clearing isModified means a change of cr alone does not call for a redraw; the value is read
	 * when Enter is handled.
	 */
	public void setCr(int v) {
		cr = v;
		isModified=false;
	}

	public int getCr() {
		return cr;
	}


	/**
	 * Value 1 makes the dialog sensitive and visible and draws it at once without focusing, then
	 * sets doAttrSet so the next rule request outside a do hides it (see propagateRule); any other
	 * value hides a visible dialog.
	 */
	public void setDo(int f) {
        if 
            (f == 1) {
            setSensitive(1);
            setVisible(1);
            eloq2swing(false);
            doAttrSet = true;
        } else 
        {
            if (getVisible() == 1)
                setVisible(0);
            doAttrSet = false;
        }
        // Read and cleared by getDoAttrSetModified.
        isDoAttrSetModified = true;
    }

	public int getDo() {
		return getVisible();
	}

        public boolean isDoAttrSet() {
		return doAttrSet;
	}
	
	private boolean passDownBgImage = false;
	public static final String CLASS_ATTR_NAME = "dialog";
	public static final String CR_ATTR_NAME = "cr";
	public static final String DO_ATTR_NAME = "do";
	public static final String BGIMAGE_ATTR_NAME = "bgimage";
    
    /**
     * A value ending in '|1' sets the image without the suffix and also passes it down to child
     * panels on the next draw. Example: 'bg.png|1' gives 'bg.png'. A pipe followed by anything
     * else is kept, and a pipe at the very end makes charAt throw, after which the value is kept
     * as given. Null or empty values change nothing.
     */
    public void setBgimage(String surl) {
		if (surl !=null && !surl.equals("")) {
			if(surl.indexOf('|') != -1){
				try{
					int pipe_pos = surl.indexOf('|');
					if (surl.charAt(pipe_pos+1) == '1'){
						surl = surl.substring(0,pipe_pos);
						passDownBgImage = true;
					}
				} catch(Exception ex){
				}
			}
			
			((PJPanel)peer).setImageUrl(this.createExpandedURL(surl));
			// The image goes both to the inner panel and to the viewport panel that centres it.
			vpv.setImageUrl(this.createExpandedURL(surl));
			this.surl = surl;
		}
	}

	public String getBgimage() {
		return surl;
	}

	public void setEapplication(EApplication eapplication) {
		this.eapplication = eapplication;
	}

	public EApplication getEapplication() {
		return eapplication;
	}

	public String getBaseurl() {
		if (eapplication == null)
			return "";
			
		return eapplication.getBaseurl();
	}

	public javax.swing.JFrame getFrame() {
		return frame;
	}
	
	public void setInDo(boolean b) {
		inDo = b;
		
	}

	public boolean getInDo() {
		return inDo;
	}

	/**
	 * Builds the window hierarchy: the content pane holds the title bar panel at NORTH and the
	 * tool bar panel at CENTER; the tool bar panel holds the scroll pane at CENTER, whose view vpv
	 * centres the inner panel (the peer) laid out by RawLayout. Tool bars later fill the other
	 * edges of the tool bar panel, and the status bar goes to the content pane's SOUTH.
	 */
	public EDialog() {
		GridDialog dialog = new GridDialog();
		dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(this);
		dialog.addWindowFocusListener(this);

		JComponent contentPane = (JComponent) dialog.getContentPane();
		contentPane.setOpaque(false);
		contentPane.setLayout(new BorderLayout());

		TitleBarPanel = new EJPanel();
		TitleBarPanel.setLayout(new BorderLayout());
		contentPane.add(TitleBarPanel, BorderLayout.NORTH);

		ToolBarPanel = new EJPanel();
		ToolBarPanel.setLayout(new BorderLayout());

		PJPanel panel = new PJPanel();
		panel.setBorder(BorderUIResource.getEtchedBorderUIResource());
		innerLayout = new RawLayout(this);
		panel.setLayout(innerLayout);
		// The layout's font is the first baseline for calculateFontSize.
		fontBeforeResize = innerLayout.getFontForLayout();
		peer = panel;

		vpv = new PJPanel();
		vpv.setLayout(new GridBagLayout());
		// GridBagConstraints.NONE keeps the raw-layout panel at its preferred size, centred in the
		// viewport; resetLayout switches to BOTH for other layouts.
		vpv.add(panel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		sp = new EJScrollPane(vpv);
		sp.setBorder(null);
		sp.prepareScrollPaneForActions();
		ToolBarPanel.add(sp, BorderLayout.CENTER);

		contentPane.setFont(StartUp.getDefaultFont());
		frame = dialog;
		contentPane.add(ToolBarPanel, BorderLayout.CENTER);
		// the font that the dialog hands to its controls (see AbstractControlContainer.add)
		fontReference = new FontReference(StartUp.getDefaultFont());

		setBorder(3);
		functionKeys = new int[12];

		frame.addComponentListener(this);
		// listen to all AWT event types
		frame.getToolkit().addAWTEventListener(this, 65535L);
		frame.addKeyListener(this);
		frame.getRootPane().addKeyListener(this);

		// -1 for both cell positions centres the dialog in setPositionOnScreen.
		xPos = -1;
		yPos = -1;
		addDialogActions();
		bgc = PerformUtilities.dialogBackgroundColor;

		comboBoxAWTEventListener = new PCommonAWTEventListener();
		comboBoxAWTEventListener.activateAWTEventListener();

		// One-shot 250 ms timer for debouncing resize events; setXYRef(0) measures the default
		// font cell for cell positions.
		resizeTimer = new Timer(250, new ResizeAction());
		resizeTimer.setRepeats(false);
		setXYRef(0);
	}

	// minimal instance without listeners, layout or actions
	public EDialog(boolean minimal) {
		GridDialog dialog = new GridDialog();
		ToolBarPanel = new EJPanel();
		peer = new PJPanel();
		vpv = new PJPanel();
		sp = new EJScrollPane(vpv);
		frame = dialog;
		fontReference = new FontReference(StartUp.getDefaultFont());
		functionKeys = new int[12];
	}



	/**
	 * Rules for F1 to F12 by index 0 to 11; 0 means no rule, and -1 asks for help in
	 * checkForFunctionKey.
	 */
	public int[] functionKeys = null;

	/**
	 * Rule fired by Enter; checkForRepeatKey also uses it for Enter when positive.
	 */
	protected int cr = 0;

	protected String surl = "";

	/**
	 * Rule gate: raised by run, cleared when propagateRule dispatches.
	 */
	private boolean doDrawing = false;

	/**
	 * Whether the current draw is a focusing draw, as reported by isDlgDo.
	 */
	private boolean setFocus = false;
	
	/**
	 * inDraw runs from the start of run until its queued task; inDo is set by setInDo and cleared
	 * by propagateRule after handing over a rule of this application.
	 */
	protected boolean inDraw = false;
	protected boolean inDo = false;

	/**
	 * Control to give focus back to; locked by finishDoPreparation and cleared when that control
	 * is disposed.
	 */
	protected AbstractControl lastFocusedControl = null;

	protected boolean eloqsetFocusPending = false;
	
	/**
	 * Control whose rule waits for the next sync point (see syncPoint).
	 */
	protected Control pendingControl = null;

	protected EApplication eapplication = null;
	
	protected JFrame frame = null;
	
	protected boolean windowIsActive = false;
	
	protected JPanel TitleBarPanel = null;
	protected JPanel ToolBarPanel = null;
	
	/**
	 * False until allowEvents(true); while false, input inside the frame is consumed by
	 * eventDispatched.
	 */
	private boolean allowEvents = false;
	
	/**
	 * Set by the do attribute: the next rule request outside a do hides the dialog.
	 */
	protected boolean doAttrSet = false;

	/**
	 * resize asks run for one size pass; resizeMode chooses it: 1 sizes from wpix/hpix or the
	 * preferred size, other values maximize, and resizeComponent resets it to 0 after the first
	 * handled user resize.
	 */
	protected boolean resize = true;
    private int resizeMode = 1;
	
	protected EJScrollPane sp = null;
    
    protected PJPanel vpv = null;
	
    public static final String ACTIVATERULE_ATTR_NAME = "activaterule";
    
    /**
     * Values above 2 become 1, and a size pass is requested only for positive modes. Mode 2 on a
     * visible frame holds back user resizes until run starts the maximizing. Always returns 0.
     */
    public int setResize(int resizeMode) {
        this.resizeMode = resizeMode;
        if (this.resizeMode > 2)
            this.resizeMode = 1;
        this.resize = this.resizeMode > 0;
            
        if (this.resizeMode == 2 && frame.isVisible())
            waitForMaximizing = true;
        windowWasIconified = false;
        
        return 0;   
    }
    
    /**
     * Centres the frame using its current size; a dialog larger than the screen gets negative
     * coordinates.
     */
    protected void centerFrameOnScreen(Dimension screenSize) {
        int xPosition = 0;
        int yPosition = 0;
        
        int dialogWidth = frame.getWidth();
        int dialogHeight = frame.getHeight();
        xPosition = (screenSize.width - dialogWidth) / 2;
        yPosition = (screenSize.height - dialogHeight) / 2;
        frame.setLocation(xPosition, yPosition);
    }
    
    /**
     * Gives the capped frame size, leaving room for scroll bars. Example: with a limit of
     * 1919x1079 and a frame of 2000x700, only the width is too large, so a horizontal scroll bar
     * height, say 17, is added for 2000x717; that still fits in height, so the result is 1919x717.
     */
    protected Dimension getDialogSize(Dimension frameSize, Dimension screenSize, boolean doResizeWidth, boolean doResizeHeight) {
        int scrollBarWidth = sp.getVerticalScrollBar().getPreferredSize().width;
        int scrollBarHeight = sp.getHorizontalScrollBar().getPreferredSize().height;

        // only one dimension too large: make room for the other scroll bar
        if (!doResizeWidth || !doResizeHeight) {
            if (doResizeWidth && !doResizeHeight) {
                frameSize.height += scrollBarHeight;
            }
            else if (doResizeHeight && !doResizeWidth) {
                frameSize.width += scrollBarWidth;
            }
            
            doResizeWidth = (frameSize.width > screenSize.width);
            doResizeHeight = (frameSize.height > screenSize.height);
        }
        
        int width = (doResizeWidth ? screenSize.width : frameSize.width);
        int height = (doResizeHeight ? screenSize.height : frameSize.height);
        
        return new Dimension(width, height);
    }
    
    /**
     * Rule reported to the controls manager when the window gains focus with no do or draw
     * running.
     */
    protected int activateRule = 0;
    public void setActivaterule(int activateRule) {
        this.activateRule = activateRule;
    }
    public int getActivaterule() {
        return activateRule;
    }
    public boolean isInDoDeactivation() {
        return inDoDeactivation;
    }
    
    /**
     * True while the frame is iconified.
     */
    protected boolean inDoDeactivation = false;
    
	public boolean getStateIsIconified() {
		if (frame != null)
			return frame.getState() == Frame.ICONIFIED;
		else
			return false;
	}
	
	/**
	 * While true, setLastFocusedControl ignores user focus changes.
	 */
	protected boolean lastFocusedControlLocked = false;
    
	public static final String LAYOUT_ATTR_NAME = "layout";
	
	/**
	 * Pause with exactly Shift minimizes the dialogs through the controls manager; Pause with no
	 * modifiers registers an escape with the application. Other keys and modifier sets do nothing.
	 */
	protected void checkDialogActionKeys(KeyEvent evt) {
			switch (evt.getKeyCode()) {
				case java.awt.event.KeyEvent.VK_PAUSE:
					if (evt.getModifiers() == KeyEvent.SHIFT_MASK)
						minimizeAction();
					else if (evt.getModifiers() == 0)
						escapeAction();
					break;
        }
	}
	
	protected void minimizeAction() {
		((ControlsManager)messageDispatcher).minimizeDialogs();
	}
	
	protected void escapeAction() {
		if (eapplication != null)
			eapplication.registerEscape();
	}
	
	/**
	 * The application may turn the title into a compound title; the frame title is updated on the
	 * next draw.
	 */
	public void setTitle(String title) {
        if (eapplication != null)
            this.title = eapplication.getCompoundTitle(title);      
        else
            this.title = title;
        isModified=true;
	}

	public String getTitle() {
		return title;
	}

	protected int layout = 0;
	protected boolean autoExpand = false;
	private boolean autoExpandAll = false;
    public static final String LAYOUT2_ATTR_NAME = "layout2";
	protected Vector layoutParams = null;
	protected boolean layoutIsModified = false;
	public static final String TOFRONT_ATTR_NAME = "tofront";	
	
	/**
	 * Changing the layout clears auto-expansion and any layout parameters and asks run to rebuild
	 * the panel; setting the same value does nothing.
	 */
	public void setLayout(int lt) {
		if (lt != this.layout) {
			this.autoExpand = false;
			this.autoExpandAll = false;
			lt = checkLayout(lt);
			if (layoutParams != null) {
				layoutParams.clear();
				layoutParams = null;
			}
			layout = lt;
			layoutIsModified = true;
			isModified = true;
		}
	}
	
	public int getLayout() {
		return layout;
    }

    /**
     * Accepted layouts are 0, 1, 2, 21, 3, 31 and 4; 20 maps to 2, 30 to 3, and anything else to
     * 0.
     */
    protected int checkLayout(int lt) {

		switch (lt) {
			case 0: case 1: case 2: case 21: case 3: case 31: case 4: break;
			case 20: lt = 2; break;
			case 30: lt = 3; break;
			default: lt = 0; break;
		}
		
		return lt;
    }
    
	/**
	 * Parses 'type;param;...'. Type 0 takes an expand flag: '1' auto-expands, '2' expands every
	 * control; if the panel already has a RawLayout the flag is applied at once and the method
	 * returns without a rebuild. Type 4 takes 'type;gap;top,left,bottom,right;x,y', for example
	 * '4;3;1,2,1,2;5,5', and a gap below 1 becomes 2. Other types take no parameters.
	 */
	public void setLayout2(String str) {
		try {
			this.autoExpand = false;
			this.autoExpandAll = false;
			String[] ss = PString.split(str, ";");
			int lt = Integer.parseInt(ss[0]);
			lt = checkLayout(lt);
			if (layoutParams != null) {
				layoutParams.clear();
				layoutParams = null;
			}
			switch (lt) {
				case 0: {
                    if (ss.length > 1) {
                    	ss[1] = ss[1].trim();
                    	String ae = ss[1];
						
                    	boolean setExpandAll = ae.equals("2");
                    	if (!setExpandAll)
							autoExpand = ss[1].equals("1");
                    	else
							autoExpand = true;
                    	
                        if (layout == 0) {
							Container peer = (Container) this.peer;
							LayoutManager lmgr = peer.getLayout();
							if (lmgr instanceof RawLayout) {
								((RawLayout)lmgr).setAutoExpand(autoExpand);
								if (frame.isVisible())
									peer.revalidate();
								
								if (setExpandAll) {
									setAutoExpansionToAll();
								}
								
								return;
							}
						}
						autoExpandAll = setExpandAll;
					}
					break;
				}

				case 4: {
					int i = 2;
					Insets insets = new Insets(0, 0, 0, 0);
					Point p = new Point(2, 2);

					if (ss.length > 1) {
						i = Integer.parseInt(ss[1]);
						
						if (i < 1) i = 2; 

						if (ss.length > 2) {
							if (ss[2].length() > 0) {
								String[] ii = PString.split(ss[2],",");
								insets.top = Integer.parseInt(ii[0]);
								insets.left = Integer.parseInt(ii[1]);
								insets.bottom = Integer.parseInt(ii[2]);
								insets.right = Integer.parseInt(ii[3]);
							}

							if (ss.length > 3) {
								if (ss[3].length() > 0) {
									String[] ii = PString.split(ss[3],",");
									p.x = Integer.parseInt(ii[0]);
									p.y = Integer.parseInt(ii[1]);
								}
							}
						}
					}
					
					layoutParams = new Vector();
					layoutParams.addElement(new Integer(i));
					layoutParams.addElement(insets);
					layoutParams.addElement(p);

					break;
				}
			}

			// Any parse failure ends the method silently; by then the expand flags and old layout
			// parameters may already be cleared.
			layout = lt;
			layoutIsModified = true;
			isModified = true;

		} catch (Exception ex) {}
	}
	
	/**
	 * Inverse of setLayout2 for stored parameters. Example: layout 4 with gap 3, insets 1,2,1,2
	 * and point 5,5 gives '4;3;1,2,1,2;5,5'; without parameters it is just the number.
	 */
	protected String getLayoutAsString() {
		StringBuilder str = new StringBuilder();
		str.append(layout);
        
		try { 
			if (layoutParams != null && layoutParams.size() > 0) {
				str.append(';');
                
				int s = layoutParams.size();
				for (int i = 0; i < s; i++) {
					Object o = layoutParams.get(i);
					if (o instanceof Insets) {
						Insets insets = (Insets) o;
						str.append(insets.top + ","); 
						str.append(insets.left + ","); 
						str.append(insets.bottom + ","); 
						str.append(insets.right); 
					} else if (o instanceof Point) {
						Point p = (Point)o;
						str.append(p.x + ","); 
						str.append(p.y); 
					} else 
						str.append(o.toString());

					if (i<s-1) {
						str.append(';');
					}
				}
			}
		} catch (Exception ex) {}

		return str.toString();
	}

	/**
	 * Installs a new layout manager only when the current one has the wrong type: 1 GridLayout, 2
	 * and 21 BoxLayout, 3 and 31 replace anything that is not a PBorderLayout (31 with a plain
	 * BorderLayout), 0 RawLayout, and 4 always a new PExtendedGridLayout. Apart from 4, a panel
	 * without a layout manager is left unchanged.
	 */
	protected void resetLayout() {
		PJPanel peer = (PJPanel) this.peer;
        LayoutManager lm = null;
		int layout = this.layout;
		
		switch (this.layout) {
			case 1:
                if (peer.getLayout() != null && !(peer.getLayout() instanceof GridLayout)) {
                    lm = new GridLayout();
                }
                break;
                
			case 2: case 21:
                // 21 gives axis 0 (X_AXIS) and 2 gives axis 1 (Y_AXIS); the local copy of layout
                // becomes 2 for the re-add step.
                int dir = this.layout == 21 ? 0 : 1;
                if (peer.getLayout() != null && (!(peer.getLayout() instanceof BoxLayout)
                        || ((BoxLayout)peer.getLayout()).getAxis() != dir)){
                    lm = new BoxLayout(peer, dir);

                    layout = 2;
                }
                break;
                
			case 3: case 31:
                if (peer.getLayout() != null && !(peer.getLayout() instanceof PBorderLayout)){
					
					if (this.layout != 31)	
						lm = new PBorderLayout(0, 0);
                    else
						lm = new BorderLayout(0, 0);
					
                    // Normalizing 31 to 3 sends both border layouts into the five-slot re-add
                    // below.
                    layout = 3;
                }
                break;
                
			case 4:
				try {
					// Without parameters, or with malformed ones, the default extended grid with
					// gap 2 is used.
					if (layoutParams != null) {
						int hgap = ((Integer)layoutParams.get(0)).intValue();
						Insets insets = (Insets)layoutParams.get(1);
						Point gap = (Point)layoutParams.get(2);
						lm = new PExtendedGridLayout(hgap, -1, insets, true);
						((PExtendedGridLayout)lm).setGaps(gap.x, gap.y);
					} else {
						lm = new PExtendedGridLayout(2, -1, true);
					}
				} catch (Exception ex) {
					lm = new PExtendedGridLayout(2, -1, true);
				}				
				break;

			default:

                if (peer.getLayout() != null && !(peer.getLayout() instanceof RawLayout)){
                    lm = new RawLayout(this, autoExpand);
                    innerLayout = (RawLayout)lm;
                }
                break;
		}
		
		if (lm != null) {
            try {
				// The panel is re-added to vpv: a raw layout keeps its preferred size (NONE),
				// every other layout fills the viewport (BOTH).
				vpv.remove(peer);
				if (!(lm instanceof RawLayout))
					vpv.add(peer, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				else
					vpv.add(peer, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				
				ArrayList cl = new ArrayList();
                Control cc = null;
                Container c = null;

                // collect the children placed directly on the panel
                for (int i = 0; i < children.size(); i++) { 
					cc = (Control) children.get(i); 
					c = cc.getPeer().getParent();
					
					// Children that sit in other containers, such as the status bar or tool bars,
					// keep their place.
					if (c != null && c.equals(peer)) {
						cl.add(cc);
					}
				}

					// All components are removed before the new manager is installed, so it
					// receives every child through add with its constraint.
					peer.removeAll();

					peer.setLayout(lm);

					
					if (layout != 3) {
						for (int i = 0; i < cl.size(); i++) { 
							cc = (Control)cl.get(i);
							peer.add((Component)cc.getPeer(), (Object) cc);
						}
                        
						  
						// An expand-all request recorded by setLayout2 before the rebuild is
						// applied once here, for layout 0 only.
						if (autoExpandAll) {
							autoExpandAll = false;
							if (layout == 0)
								setAutoExpansionToAll();
						}
					} else {
						// Border layouts take at most five children: layout 3 gets the control as
						// constraint, layout 31 fills edges by order (NORTH, CENTER, SOUTH, WEST,
						// EAST). Further children are not put back on the panel.
						for (int i = 0; i < cl.size(); i++) { 
							if (i < 5){
                                cc = (Control)cl.get(i);
                                if (this.layout == 3)
                                    peer.add((Component)cc.getPeer(), (Object) cc);
                                else
                                    switch (i){
                                        case 0: 
                                            peer.add((Component)cc.getPeer(), (Object) BorderLayout.NORTH);
                                            break; 
                                        case 1: 
                                            peer.add((Component)cc.getPeer(), (Object) BorderLayout.CENTER);
                                            break; 
                                        case 2: 
                                            peer.add((Component)cc.getPeer(), (Object) BorderLayout.SOUTH);
                                            break; 
                                        case 3: 
                                            peer.add((Component)cc.getPeer(), (Object) BorderLayout.WEST);
                                            break; 
                                        case 4: 
                                            peer.add((Component)cc.getPeer(), (Object) BorderLayout.EAST);
                                            break; 
                                    }
                            }
						}
					}
				
				
				// A visible panel is laid out and repainted at once; a hidden one is only
				// invalidated for its next validation.
				if (frame.isVisible()) {
					peer.revalidate(); 
					peer.repaint();
				} else {
					peer.invalidate();
				}
			} catch (Exception ex) { 
				System.err.println("EDialog.resetLayout(): " + ex.toString()); 
			}
		}

	}

	/**
	 * Chooses the tool bar panel edge: the first tool bar goes North; later ones take left/West,
	 * then bottom/South, then right/East, and the tool bar's position is set to match; with all
	 * three taken it goes North, and with four or more existing it returns null. Example: with one
	 * existing tool bar at 'left', the next goes South as 'bottom'.
	 */
	protected String toolBarAlreadyExists(Control toolBar) {
		String className = "toolbar";
        String pos = null;
        ArrayList positions = new ArrayList();
		boolean alreadyExists = false;
		
        Control c = null;
		
		int childrenSize = children.size();
		for (int i = 0; i < childrenSize; i++) {
			c = (Control)children.get(i);
			if (c.getClassName().equals(className)) {
				positions.add(((EToolBar)c).getPosition());
				alreadyExists = true;
			}
		}
		
		if (!alreadyExists)
			pos = "North";

		else {
			if (positions.size() > 3)
				pos = null;

			else if (!positions.contains("left")) {
				pos = "West";
				((EToolBar)toolBar).SetPosition("left");
			}
			else if (!positions.contains("bottom")) {
				pos = "South";
				((EToolBar)toolBar).SetPosition("bottom");
			}
			else if (!positions.contains("right")) {
				pos = "East";
				((EToolBar)toolBar).SetPosition("right");
			}
			else {
				pos = "North";
			}
		}
		
		return pos;
	}
	
	protected boolean toFront = false;
	public static final String XPIX_ATTR_NAME = "xpix";
	public static final String YPIX_ATTR_NAME = "ypix";
    public static final String WPIX_ATTR_NAME = "wpix";
	public static final String HPIX_ATTR_NAME = "hpix";

	/**
	 * Forces the frame to be shown on non-focusing draws as well (see run).
	 */
	public void setTofront(int v) {
		toFront = v == 1;
	}

	public int getTofront() {
		return toFront? 1 : 0;
	}
	
	/**
	 * xpix/ypix are one-shot pixel positions, -1 when unset; wpix/hpix are pixel size requests, 0
	 * when unset, with negatives meaning minimums.
	 */
	protected int xpix = -1;
	protected int ypix = -1;
	protected int wpix = 0;
	protected int hpix = 0;
    public static final String REPEATKEY_ATTR_NAME = "repeatkey";
	
	/**
	 * Every pixel setter requests a mode-1 resize. The getters return the frame's live geometry,
	 * not the stored request.
	 */
	public void setXpix(int xpix) {
		this.xpix = xpix;
	    setResize(1);
	}

	public int getXpix() {
		if (frame != null)
			return frame.getX();
		else
			return -1;
	}

	public void setYpix(int ypix) {
		this.ypix = ypix;
	    setResize(1);
	}

	public int getYpix() {
		if (frame != null)
			return frame.getY();
		else
			return -1;
	}

	public void setWpix(int wpix) {
		this.wpix = wpix;
	    setResize(1);
	}

	public int getWpix() {
		if (frame != null)
			return frame.getWidth();
		else
			return 0;
	}

	public void setHpix(int hpix) {
		this.hpix = hpix;
	    setResize(1);
	}

	public int getHpix() {
		if (frame != null)
			return frame.getHeight();
		else
			return 0;
	}

	protected boolean repeatKey = true;
    public static final String WAITCURSOR_ATTR_NAME = "waitcursor";

	public void setRepeatkey(int v) {
		repeatKey = v == 1;
	}

	public int getRepeatkey() {
		return repeatKey ? 1 : 0;
	}
	
	public boolean isRepeatKey() {
		return repeatKey; 
	}

	/**
	 * For Enter, a positive cr replaces the rule. Rule 0 returns false, -1 runs help for the
	 * focused control, and any other rule is sent with the focus path minus its first segment;
	 * both of those return true.
	 */
	public boolean checkForRepeatKey(boolean isCrKey, int rule) {
		if (isCrKey && cr > 0)
			rule = cr;
			
		switch (rule) {
			case 0:
				return false;

			case -1 : {
				String focusObj = getFocusobj();
				java.util.List focusList = messageDispatcher.getTokenList(focusObj);
				AbstractControl control = (AbstractControl) messageDispatcher.getControlByPath(focusList, focusList.size());
				control.executeHelpRequest();

				return true;
			}

			default: 
				break;
		}
		
		String fobj = getFocusobj();
		String path;
		if (fobj == null)
			path = "";
		else {
			StringBuilder sb = new StringBuilder(fobj);
			sb.replace(0, fobj.indexOf('.') + 1, "");
			path = sb.toString();
		}
		propagateRuleActivation(path, rule);
		return true;
	}	
    
    protected boolean waitCursor = false;
    protected boolean updateWaitCursor = false;
	/**
	 * The glass pane cursor changes at once; showing the glass pane or the frame cursor waits for
	 * run through updateWaitCursor.
	 */
	public void setWaitcursor(int v) {
		boolean tmp = v != 0;
		
		if (waitCursor != tmp) {
			this.waitCursor = tmp;
			if (this.waitCursor)
				frame.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			else
				frame.getGlassPane().setCursor(Cursor.getDefaultCursor());
			updateWaitCursor = true;
		}
	}

	public int getWaitcursor() {
		return waitCursor?1:0;
	}

	public boolean isWaitCursor() {
		return waitCursor;
	}

    protected JPopupMenu popupMenuInDo = null;
    protected boolean popupInDo = false;
    
	/**
	 * A non-null popup menu owns the do: rule requests are then dropped and input anywhere breaks
	 * the delay timer.
	 */
	public void setPopupInDo(JPopupMenu pm) {
		popupInDo = pm != null;
		popupMenuInDo = pm;
	}
	
	public JPopupMenu getPopupInDo() {
		return popupMenuInDo;
	}
	
	public boolean isDlgDo() {
		return setFocus;
	}
    
    protected boolean userPopupMenu = false;
    public static final String LOCKENLARGE_ATTR_NAME = "lockenlarge";
    
	public boolean isUserPopupMenu() { return userPopupMenu; }
    
	/**
	 * With lockEnlarge, user resizes only resize controls and never rescale the font.
	 */
	protected boolean lockEnlarge = false;

	/**
	 * Baseline frame size that resizeComponent and calculateFontSize compare each new size
	 * against.
	 */
	private Dimension sizeBeforeResize = null;

	private Font fontBeforeResize = null;

	/**
	 * Set while a draw or font rescale runs; resizeComponent ignores do-time resizes meanwhile.
	 */
	private boolean block_resizing = false;

	 RawLayout innerLayout = null;
	
	/**
	 * The new font becomes fontBeforeResize, the baseline for the next calculateFontSize. With
	 * RawLayout it is the layout's font; otherwise it is the default font derived to size fs,
	 * after a PBorderLayout has been rescaled.
	 */
	public void resizeFont(int fs, int delta, boolean changeLayout){
		PJPanel peer = (PJPanel) this.peer;
		if (peer.getLayout() instanceof RawLayout) {
			innerLayout.resizeFontsize(fs);
			fontBeforeResize = innerLayout.getFontForLayout();
		} else {
			if (peer.getLayout() instanceof PBorderLayout) {
				((PBorderLayout)peer.getLayout()).resizeFontsize(fs);
				fontBeforeResize = ((PBorderLayout)peer.getLayout()).getFontForLayout();
			}
			fontBeforeResize = StartUp.getDefaultFont().deriveFont((float)fs);
		}

		super.resizeFont(fs, delta, changeLayout);
	}
	
    public void setLockenlarge(int v){
    	lockEnlarge = (v == 1);
    }
    
    public int getLockenlarge(){
    	return lockEnlarge ? 1 : 0; 
    }
    
	public Font getFontBeforeResize(){
		return fontBeforeResize;
	}

	/**
	 * On by default: rules of edit controls wait for sync points (see syncPoint).
	 */
	protected boolean isFocusPending = true;
	public static final String FOCUSPENDING_ATTR_NAME = "focuspending";
    
    public void setFocuspending(int v){
    	isFocusPending = v != 0;
    }

    public int getFocuspending(){
    	return isFocusPending ? 1 : 0; 
    }
    	
	protected boolean crDo = false;
    public static final String CLEARFKEYS_ATTR_NAME = "clearfkeys";
    
	public void setCrDo(boolean flag) {
		if (crDo != flag) {
			crDo=flag;
		}
	}
	
	public boolean isCrDo() {
		return crDo;
	}
	
	protected AbstractControl temporaryFocusedControl = null;
	
	public void setTemporaryFocusedControl(AbstractControl c) {	   	
		temporaryFocusedControl = c;	
	}
	
	/**
	 * Returns the temporary focus object once and then forgets it. With crDo the path is followed
	 * by ':rule,content', otherwise it is the bare path.
	 */
	public String getTemporaryFocusobj() {	  
		String ret = null;
		if (temporaryFocusedControl != null) {
			if (isCrDo())
				ret = temporaryFocusedControl.getPath() + ":" + temporaryFocusedControl.getRule() + ',' + 
                    temporaryFocusedControl.getMaxContent(true);
			else 
				ret = temporaryFocusedControl.getPath();
			
			temporaryFocusedControl = null;
		}
		return ret;
	}
	
	/**
	 * 'a,b' clears F<a> to F<b>, a single number clears from that key to F12, and an empty string
	 * clears all. Example: '3,5' clears indexes 2 to 4. An index outside 0 to 11 throws, and keys
	 * cleared before that stay cleared: '10,14' clears F10 to F12 first, while '0' clears nothing.
	 */
	public void setClearfkeys(String str) {
		try {
			int from = 0;
			int to = 11;			

			int index;	
			if ((index = str.indexOf(',')) != -1) {	
				from = Integer.parseInt(str.substring(0, index)) - 1;
				to = Integer.parseInt(str.substring(index + 1)) - 1;
			} else if (str.length() > 0) {
				from = Integer.parseInt(str) - 1;				
			}			

			for (int i = from; i <= to; i++)
				functionKeys[i] = 0;
		} catch (Exception ex) {}
	}

	/**
	 * Only non-raw layouts (layout above 0) resize their controls here.
	 */
	protected void resizeControls(boolean eduCheck){
		if (layout > 0)
			resizeControl(eduCheck);
	}

    /**
     * Sets the baseline: for a user resize, the new size; otherwise the visible frame's size
     * before the change, or the target size for a hidden frame. Program sizes also reposition the
     * frame through setPositionOnScreen.
     */
    protected void frameSetSize(Dimension frameSize, boolean userResize){
        if (userResize) this.sizeBeforeResize=frameSize;
        else if (frame.isVisible())
			this.sizeBeforeResize = frame.getSize();
		else this.sizeBeforeResize=frameSize;

		this.frame.setSize(frameSize);

		if (!userResize)
			setPositionOnScreen();

		resizeControls(userResize);
	}
		
	/**
	 * Pushed to the scroll pane in finishDoPreparation; the getter reads the scroll pane, so it
	 * reports the applied value.
	 */
	protected boolean autoScrollLocked = false;

    public void setLockautoscroll(int v) {
        autoScrollLocked = v == 1;
        isModified=true;
    }
	
	public int getLockautoscroll() {
		return sp.getLockAutoScroll() ? 1 : 0;
	}
	
	public static final String TIMERRULE_ATTR_NAME = "timerrule";
	public static final String TIMERFREQUENCY_ATTR_NAME = "timerfrequency";
	public static final String TIMERBREAK_ATTR_NAME = "timerbreak";
	
	private Timer delayTimer = null;
	private DelayAction delayAction = null;
	
	protected int timerRule = 0;
	
	protected int timerFrequency = 0;

	private boolean timerBreak = false;
	
	/**
	 * Fires the timer rule with an empty path, that is, on the dialog itself.
	 */
	private class DelayAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			propagateRuleActivation("", timerRule);
		}
	}
	
	public void setTimerrule(int timerrule) {
		this.timerRule = timerrule;
	}
	
	public int getTimerrule() {
		return timerRule;
	}

	public void setTimerfrequency(int timerfrequency) {
		this.timerFrequency = timerfrequency;
	}
	
	public int getTimerfrequency() {
		return timerFrequency;
	}
	
	public int getTimerbreak() {
		return timerBreak ? 1 : 0;
	}
	
    /**
     * Called back by the controls manager; acts only during an idle do of a non-iconified window
     * and queues the rule on the event thread, ignoring its exceptions.
     */
    public void windowActivation(final String path, final int rule){
        if(inDo && !inDraw && !inDoDeactivation) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                         propagateActivateRuleActivation(path, rule);
                    }
                    catch (Exception ex){}
                }
            });
        }
    }
        
	private void stopDelayTimer() {
		if (delayTimer != null && delayTimer.isRunning())
			delayTimer.stop();
	}
	
	/**
	 * Reuses one Timer, changing its delay on restart. Swing timers repeat by default, but each
	 * tick goes through propagateRule, which stops the timer first; timerBreak is cleared at each
	 * start and raised by user input.
	 */
	private void startDelayTimer() {
		if (delayAction == null)
			delayAction = new DelayAction();
		
		if (delayTimer == null)
			delayTimer = new Timer(timerFrequency, delayAction);
		else {
			if (delayTimer.isRunning())
				delayTimer.stop();
			delayTimer.setDelay(timerFrequency);
		}
			
		timerBreak = false;
		delayTimer.start();
	}
	
	public boolean delayTimerIsRunning() {
		if (delayTimer != null && delayTimer.isRunning())
			return true;
		
		return false;
	}
    
    private boolean newSizeForLayout = false;
    /**
     * A font size change also makes run rebuild the layout and, for layout 3, rescale the
     * PBorderLayout font.
     */
    public void setFontsize(int fsize) {
        super.setFontsize(fsize);
        newSizeForLayout = true;
        layoutIsModified = true;

    }
    
    private void setNewSizeForLayout() {
        if (layout == 3) {
            try {
                ((PBorderLayout)((PJPanel)peer).getLayout()).resizeFontsize(font.getSize());
            } catch (Exception ex) {}
        }
    }
    
	/**
	 * Without a global dialog background, the content pane and the tool bar panel are coloured
	 * with their direct children; the inner panel, viewport panel and scroll pane are always
	 * coloured.
	 */
	protected void setDialogBackground(Color bgc) {
		if (bgc != null) {
			if (PerformUtilities.dialogBackgroundColor == null) {
				frame.getContentPane().setBackground(bgc);
				for (int i = frame.getContentPane().getComponentCount() - 1; i >= 0 ; i--)
					frame.getContentPane().getComponent(i).setBackground(bgc);
				
				ToolBarPanel.setBackground(bgc);
				for (int i = ToolBarPanel.getComponentCount() - 1; i >= 0; i--)
					ToolBarPanel.getComponent(i).setBackground(bgc);
			}
			peer.setBackground(bgc);
			vpv.setBackground(bgc);
			sp.setBackground(bgc);
			sp.getViewport().setBackground(bgc);
		}
	}
	
	private boolean isDoAttrSetModified = false;
    public static final String REDO_ATTR_NAME = "redo";

	/**
	 * Read-and-clear: returns true once after each setDo call.
	 */
	public boolean getDoAttrSetModified() {
		if (!isDoAttrSetModified)
			return false;
		else {
			isDoAttrSetModified = false;
			return true;
		}
	}
	
	private boolean externalApplication = false;
	protected boolean isReDo = false;
	public static final String INDO_ATTR_NAME = "indo";
	public static final String MEMFOCUS_ATTR_NAME = "memfocus";
	public static final String REMEMFOCUS_ATTR_NAME = " rememfocus";

    public void setRedo(int r) {
        isReDo = r == 1;
    }
    
	/**
	 * 0 without a do or during a draw, 1 during a do, 2 during a do for an external application.
	 */
	public int getIndo() {
		int ret = 0;
		
		if (getInDo() && !getInDraw()) {
			ret = 1;
			if (externalApplication)
				ret = 2;
		}
			
		return ret;
	}

	protected AbstractControl memorizedFocusControl = null;
	
	/**
	 * 1 remembers the current lastFocusedControl; any other value forgets it.
	 */
	public void setMemfocus(int focus) {
		memorizedFocusControl = (focus == 1 ? lastFocusedControl : null);
	}	
	
	public int getMemfocus() {
		return (memorizedFocusControl != null ? 1 : 0);
	}
	
	/**
	 * 0 forgets the memorized control, 1 focuses it and forgets it, 2 focuses it and keeps it;
	 * other values, or no memorized control, do nothing.
	 */
	public void setRememfocus(int val) {
		int action = val;
		
		if (memorizedFocusControl == null)
			action = -1;
		
		switch (action) {
			case 0:
				memorizedFocusControl = null;
				break;
				
			case 1:
				memorizedFocusControl.setFocus(1);
				memorizedFocusControl = null;
				break;

			case 2:
				memorizedFocusControl.setFocus(1);
				break;
		}
	}
	
	private boolean visibleIsModified = false;
	
    public static final String HELPRULE_ATTR_NAME = "helprule";
    
	/**
	 * True when the key maps to a real rule or to help (-1). Enter never counts, since its rule
	 * stays 0 here, and unmapped keys give false.
	 */
	public boolean isSpecificFKey(int key, int modifier) {
		int cr = 0;
		switch (key) {
			case KeyEvent.VK_ENTER:
				break;
			case KeyEvent.VK_F1:
				if (modifier != KeyEvent.ALT_MASK) {
					cr = functionKeys[0];
					break;
				} else {
					cr = this.helpRule;
					break;
				}
			case KeyEvent.VK_F2:
				cr = functionKeys[1];
				break;
			case KeyEvent.VK_F3:
				cr = functionKeys[2];
				break;
			case KeyEvent.VK_F4:
				cr = functionKeys[3];
				break;
			case KeyEvent.VK_F5:
				cr = functionKeys[4];
				break;
			case KeyEvent.VK_F6:
				cr = functionKeys[5];
				break;
			case KeyEvent.VK_F7:
				cr = functionKeys[6];
				break;
			case KeyEvent.VK_F8:
				cr = functionKeys[7];
				break;
			case KeyEvent.VK_F9:
				cr = functionKeys[8];
				break;
			case KeyEvent.VK_F10:
				cr = functionKeys[9];
				break;
			case KeyEvent.VK_F11:
				cr = functionKeys[10];
				break;
			case KeyEvent.VK_F12:
				cr = functionKeys[11];
				break;
			default:
				break;
		}
		
		if (cr > 0 || cr == -1)
			return true;
		
		return false;
	}
	
    public void interruptSession() throws Throwable{
		if (frame != null)
			frame.setVisible(false);
	}
	
	protected int helpRule = 0;
	public static final String SIZEPARAMS_ATTR_NAME = "sizeparams";
	
	public void setHelprule(int helpRule) {
		this.helpRule = helpRule;
	}
	
	public int getHelprule(){
		return this.helpRule;
	}
	
	protected int[] sizeParams = null;
    protected int[] initialSizeParams = null;
    
	/**
	 * Format 'x,y,width,height,fontsize', for example '100,50,800,600,12'; setSizeparams reads the
	 * same format.
	 */
	public String getSizeparams() {
		StringBuilder str = new StringBuilder();
		
		str.append(frame.getX() + "," + frame.getY() + ",");
		str.append(frame.getWidth() + "," + frame.getHeight() + ",");
		str.append(innerLayout.getFontForLayout().getSize());
		
		return str.toString();
	}
	
	/**
	 * Needs at least five integers and ignores any more; on a parse error nothing changes. The
	 * values become both the baseline and the restore size, and resizeMode is zeroed after
	 * setResize(1), so run restores these parameters while later user resizes are handled only
	 * during a do.
	 */
	public void setSizeparams(String params) {
		try {
			String[] ss = PString.split(params, ",");
			
			int[] parsed = new int[5];
			for (int i=0, len=parsed.length; i<len; i++)
				parsed[i] = Integer.parseInt(ss[i]);
			sizeParams = parsed;
			
			sizeBeforeResize = new Dimension(sizeParams[2], sizeParams[3]);
            initialSizeParams = sizeParams;
            setResize(1);
            resizeMode = 0;
		} catch (Exception ex) {}
	}
	
	/**
	 * The font is set first so the layout uses it before the frame gets its stored location and
	 * size; errors are ignored.
	 */
	private void resizeFromParams() {		
		try {
			resizeFont(sizeParams[4], Integer.MAX_VALUE, false);
			frame.setLocation(sizeParams[0], sizeParams[1]);
			frame.setSize(sizeParams[2], sizeParams[3]);
		}
		catch (Exception ex){}
	}
	
	
	/**
	 * Size changes also request a mode-1 resize.
	 */
	public void setWidth(int w) {
		super.setWidth(w);
		setResize(1);
	}
	
	public void setHeight(int h) {
		super.setHeight(h);
		setResize(1);
	}

    private PCommonAWTEventListener comboBoxAWTEventListener = null;

    private boolean wasMaximized = false;
    
	/**
	 * Set by setResize(2) on a visible frame; resizeComponent ignores resizes until run starts the
	 * maximizing.
	 */
	private boolean waitForMaximizing = false;
	
    /**
     * Scales the character cell by the frame's growth against sizeBeforeResize and searches upward
     * from size 2 for the font that fills it: in extended mode both width and height must reach
     * the target, otherwise only the width for a wide window or the height for a tall one.
     * Example: width 800 to 1000 gives a ratio of 1.25, so an 8-pixel character width becomes a
     * target of 10.
     */
    private int calculateFontSize(Dimension frameSize, boolean defaultMaximizeState, boolean prevMaximized, boolean useSizeParams) {
        int fontSize;
        if (!prevMaximized || !useSizeParams) {
            boolean isWindowWide = frame.getPreferredSize().width >= frame.getPreferredSize().height;

            int prevFontSize = 2;
            
            Font defaultFont = this.fontBeforeResize;
            int currentFontSize = defaultFont.getSize();
            Font calculatedFont = defaultFont.deriveFont((float)prevFontSize);
            
            float heightRatio = (float)frameSize.height / (float)sizeBeforeResize.height; 
            float widthRatio = (float)frameSize.width / (float)sizeBeforeResize.width; 
            int font_height = Math.round(heightRatio * frame.getFontMetrics(defaultFont).getHeight());
            int font_width = Math.round(widthRatio * StartUp.getCharWidth(frame, defaultFont));
            
            // grow the font until it fills the scaled character cell
            if (PerformUtilities.extendedDialogResize) {
                while(
                    StartUp.getCharWidth(frame, calculatedFont) < font_width
                            || frame.getFontMetrics(calculatedFont).getHeight() < font_height )
                {
                    defaultFont = calculatedFont;
                    calculatedFont = new Font(calculatedFont.getName(), calculatedFont.getStyle(), ++prevFontSize);
                }
            }
            else if (isWindowWide) {
                while(StartUp.getCharWidth(frame, calculatedFont) < font_width)
                {
                    defaultFont = calculatedFont;
                    calculatedFont = new Font(calculatedFont.getName(), calculatedFont.getStyle(), ++prevFontSize);
                }
            }
            else {
                while(frame.getFontMetrics(calculatedFont).getHeight() < font_height) 
                {
                    defaultFont = calculatedFont;
                    calculatedFont = new Font(calculatedFont.getName(), calculatedFont.getStyle(), ++prevFontSize);
                }
            }
            
            if (!PerformUtilities.extendedDialogResize && (StartUp.getCharWidth(frame, calculatedFont) > font_width 
                    || frame.getFontMetrics(calculatedFont).getHeight() > font_height)) 
                fontSize = defaultFont.getSize();
            else {
                fontSize = calculatedFont.getSize();
                // Without extended mode, an overshoot falls back to the last smaller size; in
                // extended mode a candidate that fits inside the target cell both ways is bumped
                // by one.
                if(PerformUtilities.extendedDialogResize && StartUp.getCharWidth(frame, calculatedFont) <= font_width 
                        && frame.getFontMetrics(calculatedFont).getHeight() <= font_height) 
                    fontSize++;
            }
            // A frame that did not get narrower never gets a smaller font than the current one.
            // Restoring from maximized with stored parameters uses the initial font size instead.
            if(widthRatio >= 1 &&  fontSize < currentFontSize)
                fontSize = currentFontSize;
        } else {
            fontSize = initialSizeParams[4];
        }

        return fontSize;
    }
    
	/**
	 * Centres a frame of the given size in the available screen area.
	 */
	private Point getPositionOnScreen(Dimension frameSize) {
		Dimension screenSize = PerformUtilities.getAvailableScreenSize();
		
		int x = (screenSize.width - frameSize.width) / 2;
		int y = (screenSize.height - frameSize.height) / 2;
		
		return new Point(x, y);
	}
	
    private boolean windowWasIconified = false; 
	/**
	 * Re-setting the same font and revalidating forces a full relayout and repaint.
	 */
	public void refreshDialog() {
		frame.setFont(frame.getFont());
		frame.invalidate();
		frame.validate();
		frame.repaint();
	}
	
	public static final String LOCRELTODLG_ATTR_NAME = "locreltodlg";
	/**
	 * Positions the dialog relative to a rectangle 'x,y,w,h', optionally followed by '|ax,ay'
	 * (default '2,2'). Per axis, -1 subtracts the rectangle size, 0 keeps the start, 1 adds the
	 * size and 2 centres the dialog on it. Example: x=100, w=300 and a 200-wide dialog with ax=2
	 * give 100+(300-200)/2 = 150. Other alignments or parse errors return 11.
	 */
	public int setLocreltodlg(String str) {
		try {
			String sStr = "2,2";
			int hp = str.indexOf('|');
			if (hp != -1) {
			    sStr = str.substring(hp + 1);
			    str = str.substring(0, hp);
			}
			
			String[] ss = PString.split(str, ",");
			
            int newX = Integer.parseInt(ss[0]);
            int newY = Integer.parseInt(ss[1]);
            
			int newW = Integer.parseInt(ss[2]);
			int newH = Integer.parseInt(ss[3]);

            int alignX = Integer.parseInt(sStr.substring(0, sStr.indexOf(',')));
            int alignY = Integer.parseInt(sStr.substring(sStr.indexOf(',') + 1));
            Dimension size = null;
            // A hidden frame is packed first so its preferred size can be used.
            if (frame.isVisible())
                size = frame.getSize();
            else {
                frame.pack();
                size = frame.getPreferredSize();
            }
			
            switch (alignX) {
                case -1: newX -= newW; break;
                case  0: break;
                case  1: newX += newW; break;
                case  2: newX += (newW - size.width) / 2; break;
                default: return 11;
            }
            
            switch (alignY) {
                case -1: newY -= newH; break;
                case  0: break;
                case  1: newY += newH; break;
                case  2: newY += (newH - size.height) / 2; break;
                default: return 11;
            }
			
            Dimension screenSize = PerformUtilities.getAvailableScreenSize();
            
            // Off-screen results are pushed back onto the screen and clamped at 0; if the dialog
            // is still larger than the room left, wpix/hpix shrink it to fit.
            if ((newX + size.width) > screenSize.width || (newY + size.height) > screenSize.height 
                    || newX < 0 || newY < 0)
            {
                if ((newX + size.width) > screenSize.width)
                    newX -= (newX + size.width) - screenSize.width;
                if ((newY + size.height) > screenSize.height)
                    newY -= (newY + size.height) - screenSize.height;
                
                if (newX < 0) newX = 0;
                if (newY < 0) newY = 0;
                
                if ((newX + size.width) > screenSize.width || (newY + size.height) > screenSize.height) {
                    if ((newX + size.width) > screenSize.width)
                        setWpix(size.width - ((newX + size.width) - screenSize.width));
                    if ((newY + size.height) > screenSize.height)
                        setHpix(size.height - ((newY + size.height) - screenSize.height));
                }
            }
            // The result becomes a one-shot pixel position applied at the next draw.
            setXpix(newX);
            setYpix(newY);
		}
		catch (Throwable t){
			return 11;
		}
		return 0;
	}
	
	/**
	 * Gives 'x,y,width,height' of the frame, or null once the frame is gone.
	 */
	public String getLocreltodlg() {
		try {
			StringBuilder ret = new StringBuilder();
			ret.append(frame.getX()).append(',');
			ret.append(frame.getY()).append(',');
			ret.append(frame.getWidth()).append(',');
			ret.append(frame.getHeight());
			return ret.toString();
		}
		catch (Throwable t){
			return null;
		}
	}
	
	private Timer resizeTimer = null;
	
	private void stopResizeTimer() {
		if (resizeTimer != null && resizeTimer.isRunning())
			resizeTimer.stop();
	}
	
	/**
	 * Any Throwable from resizeComponent is swallowed here.
	 */
	private class ResizeAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			try {
                resizeComponent();
			} catch (Throwable t){
			}
		}
	}
	
	public boolean isAllowEvents() {
		return allowEvents;
	}
	
	private boolean keyWasPressed = false;
	private boolean windowWasOpened = false;
	public static final String AUTOTOFRONT_ATTR_NAME = "autotofront";
	/**
	 * autoToFront and toFrontResetFocus form a two-step switch: with autoToFront off, the first
	 * focusing draw raises toFrontResetFocus, and the next one or activeWindowToFront turns
	 * autoToFront back on.
	 */
	protected boolean autoToFront = true;
	private boolean toFrontResetFocus = false; 
	
	public void setAutotofront(int v) {
		autoToFront = v != 0;
		toFrontResetFocus = false;
	}
	
    public static final String OPACITY_ATTR_NAME = "opacity";
    public static final String UNDECORATED_ATTR_NAME = "undecorated";
    public static final String ALWAYSONTOP_ATTR_NAME = "alwaysontop";

	private PDecoTitleBar decoTitleBar = null;
	protected float opacity = 1.0f;
	protected boolean undecorated = false;
    protected boolean alwaysOnTop = false;
	private boolean autoDecoTitleBar = true;
	private boolean decoIsModified = false;
	public static final String AUTOSIZEID_ATTR_NAME = "autosizeid";
	
	/**
	 * Format 'value' or 'value;auto': '0.8;0' sets opacity 0.8 without the automatic title bar.
	 * Values outside 0 to 1 leave the opacity unchanged but still return 0; a parse error returns
	 * 11.
	 */
	public int setOpacity(String str) {
		try {
			String autoTitleBarAttr = "";
			int semiColonIdx = str.indexOf(';');
			if (semiColonIdx != -1) {
				autoTitleBarAttr = str.substring(semiColonIdx + 1).trim();
				str = str.substring(0, semiColonIdx).trim();
			}
			autoDecoTitleBar = !autoTitleBarAttr.equals("0");
			float val = Float.parseFloat(str);
			if (val >= 0f && val <= 1f)
				opacity = val;
			decoIsModified = true;
			return 0;
		} catch (Exception ex) {
            if (pkg.trace)
                pkg.getTracer().write(this, "setOpacity", ex.toString());
			return 11;
		}
	}
	
	public String getOpacity() {
		return String.valueOf(frame.getOpacity());
	}
	
	/**
	 * Frame.setOpacity below 1 needs an undecorated frame unless the look and feel decorates it,
	 * so the frame is made undecorated, with a replacement title bar when autoDecoTitleBar is on.
	 * Opacity 1 removes that title bar. Errors, such as changing the decoration of a displayable
	 * frame, are traced and skipped.
	 */
	public void setDialogOpacity() {
		try {
			if (!JFrame.isDefaultLookAndFeelDecorated() && opacity < 1f) {
				if (autoDecoTitleBar) {
					if (addDecoTitleBar()) {
						undecorated = true;
						frame.setUndecorated(true);
					} else
						if (pkg.trace)
							pkg.getTracer().write(this, "setDialogOpacity", "Could not add Deco-TitleBar");
				} else {
					undecorated = true;
					frame.setUndecorated(true);
				}
			} else if (opacity == 1f)
				removeDecoTitleBar();

			frame.setOpacity(opacity);
		} catch (Throwable t) {
			if (pkg.trace)
				pkg.getTracer().write(this, "setDialogOpacity", t.toString());
		}
	}
	
	public void setUndecorated(int val) {
		undecorated = (val == 1);
		decoIsModified = true;
	}
	
	public int getUndecorated() {
		return (frame.isUndecorated() ? 1 : 0);
	}
	
	public void setDialogUndecorated() {
		try {
			frame.setUndecorated(undecorated);
		} catch (Throwable t) {
			if (pkg.trace)
				pkg.getTracer().write(this, "setDialogUndecorated", t.toString());
		}
	}
	
	/**
	 * The title bar is created and added once; a failure returns false.
	 */
	protected boolean addDecoTitleBar() {
		try {
			if (decoTitleBar == null) {
				decoTitleBar = new PDecoTitleBar(frame, title);
				TitleBarPanel.add(decoTitleBar, BorderLayout.NORTH);
			}
			return true;
		} catch (Throwable t) {
			return false;
		}
	}
	
	protected void removeDecoTitleBar() {
		try {
			if (decoTitleBar != null) {
				TitleBarPanel.remove(decoTitleBar);
				decoTitleBar.dispose();
				decoTitleBar = null;
			}
		} catch (Throwable t) {
		}
	}
	
	/**
	 * Returns 11 when the platform does not support always-on-top; the getter then reports -1.
	 */
	public int setAlwaysontop(int val) {
       if (frame.isAlwaysOnTopSupported()) {
		    alwaysOnTop = val == 1;
		    decoIsModified = true;
			return 0;
        } else 
           return 11;
	}
	
	public int getAlwaysontop() {
        if (frame.isAlwaysOnTopSupported())
		    return frame.isAlwaysOnTop() ? 1 : 0;
        else
           return -1;
	}
	
	/**
	 * Binds Ctrl+S to the hardcopy action and Ctrl+Alt+S to its initial action, active whenever
	 * the window has focus.
	 */
	public void addDialogActions() {
		if (frame == null)
			return;

		ActionMap am = frame.getRootPane().getActionMap();
		if (am == null) {
			am = new ActionMap();
			frame.getRootPane().setActionMap(am);
		}

		InputMap im = frame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		if (im == null) {
			im = new InputMap();
			frame.getRootPane().setInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW, im);
		}

		am.put("hardcopyDo", new PHardcopy.DoAction(frame));
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK), "hardcopyDo");
		
		am.put("hardcopyInit", new PHardcopy.InitialAction(frame));
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), "hardcopyInit");
	}
	
	/**
	 * Undoes addDialogActions; dispose calls it while the frame still exists.
	 */
	public void removeDialogActions() {
		if (frame == null)
			return;

		InputMap im = frame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		if (im != null) {
			im.remove(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
			im.remove(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK | InputEvent.ALT_MASK));
		}
		
		ActionMap am = frame.getRootPane().getActionMap();
		if (am != null) {
			am.remove("hardcopyDo");
			am.remove("hardcopyInit");
		}
	}
	
	protected String autoSizeId = null;
	
	/**
	 * A non-empty id restores a stored size through setSizeparams or registers the id, and dispose
	 * saves the final geometry under it through memSizeParams. An empty id turns this off.
	 */
	public void setAutosizeid(String id) {
		if (id.length() > 0) {
			autoSizeId = id;
			String value = ESystem.getObject().getDialogSize(autoSizeId);
			if (value != null)
				setSizeparams(value);
			else
				ESystem.getObject().addDialogSize(autoSizeId);
		} else
			autoSizeId = null;
	}
	
	public String getAutosizeid() {
		if (autoSizeId != null)
			return autoSizeId;
		else
			return "";
	}
	
	/**
	 * Saves the geometry in the getSizeparams format; errors are ignored.
	 */
	private void memSizeParams() {
		try {
			if (autoSizeId != null && frame != null) {
				StringBuilder str = new StringBuilder();
				
				str.append(frame.getX() + "," + frame.getY() + ",");
				str.append(frame.getWidth() + "," + frame.getHeight() + ",");
                str.append(innerLayout.getFontForLayout().getSize());

				ESystem.getObject().setDialogSize(autoSizeId, str.toString());
			}
		} catch (Throwable t) {
		}
	}
	
	public void setResizepolicy(String pol) {
	}
	
	public String getResizepolicy() {
		return "";
	}
	
	/**
	 * Sums left plus right and top plus bottom insets from the panel's parent up to the top
	 * container, adding the preferred scroll bar sizes for every scroll pane on the way. Returns
	 * {horizontal, vertical}, or null on error.
	 */
	public int[] getDialogInsets() {
		try {
			int[] ret = new int[2];
            
			Container parent = peer.getParent();
			Insets insets = parent.getInsets();
			ret[0] = insets.left + insets.right;
			ret[1] = insets.top + insets.bottom;
			
			while ((parent = parent.getParent()) != null) {
				insets = parent.getInsets();
				ret[0] += insets.left + insets.right;
				ret[1] += insets.top + insets.bottom;
                if (parent instanceof JScrollPane) {
                    int scrollBarWidth = ((JScrollPane)parent).getVerticalScrollBar().getPreferredSize().width;
					ret[0]+= scrollBarWidth;
                    int scrollBarHeight = ((JScrollPane)parent).getHorizontalScrollBar().getPreferredSize().height;
					ret[1] += scrollBarHeight;
                }
			}
			return ret;
		} catch (Exception ex) {
            if (pkg.trace)
                pkg.getTracer().write(this, "getDialogInsets", ex.toString());
		}
		return null;
	}
	
	/**
	 * Bar controls and popup menus are excluded from this check.
	 */
	protected boolean checkRightOrBottomControl(Control c) {
		return !((c instanceof PIBarControls) || (c instanceof EPopupMenu));
	}
	
	private boolean toFrontAllowed = false;
    /**
     * The controls manager may put another active window on top; only if it does not does a
     * pending two-step autoToFront restore complete here and focus get set.
     */
    private void activeWindowToFront() {
    	boolean passOn = true;
    	
    	try {
    		passOn = !((ControlsManager)messageDispatcher).bringActiveWindowOnTop(this);
    		
    	} catch (Exception ex) {}	
    	
		
		if (passOn) {
			if (!autoToFront) {

				if (toFrontResetFocus) {
					autoToFront = true;
					toFrontResetFocus = false;
					setFocusedControl();
				}
			}
		}	
    }
    
	/**
	 * Synchronized because run's queued task sets the flag and toFront, which may run off the
	 * event thread, reads it.
	 */
	private synchronized void setToFrontAllowed(boolean b) {
		toFrontAllowed = b;
	}
	
	private synchronized boolean getToFrontAllowed() {
		return toFrontAllowed;
	}
	
	/**
	 * Number of resize events from resizeToRefresh that componentResized still has to skip.
	 */
	private int tmpResize = 0;
	private boolean resizeToRefresh = false;
	
	// forces a repaint by briefly changing the frame width
	private void resizeToRefresh() {
		if (pkg.trace)
			pkg.getTracer().write(this, "resizeToRefresh", "Path: " + getPath() + "\n  Size: " + frame.getSize());
		
		
		if (!frame.isValid()) {
			frame.validate();
			frame.repaint();
		}
		
		tmpResize = 2;
		Dimension size = frame.getSize();
		size.width++;
		frame.setSize(size);
		size.width--;
		frame.setSize(size);
	}
	
	/**
	 * Character cell width and line height in pixels, used to convert the cell positions
	 * xPos/yPos.
	 */
	protected int Xref = 0;
	protected int Yref = 0;
    protected void setXYRef(int fontSize) {
        Font paintFont = null;
        if (fontSize <= 0) {
            paintFont = StartUp.getDefaultFont();
        } else {
            paintFont = StartUp.getDefaultFont().deriveFont(fontSize);
        }
        Xref = StartUp.getCharWidth(frame.getContentPane(), paintFont);
        Yref = frame.getContentPane().getFontMetrics(paintFont).getHeight();
    }

	private boolean finishFocus = false;

	public static final String ALIASID_ATTR_NAME = "aliasid";
	
	/**
	 * Only JPanels and JTabbedPanes take the colour, but the walk goes through every nested
	 * container.
	 */
	protected void setBackgroundColor(Container c, Color bgc) {
        if (c instanceof JPanel || c instanceof JTabbedPane)
            c.setBackground(bgc);
		for (Component comp : c.getComponents()) {
            if (comp instanceof JPanel || comp instanceof JTabbedPane)
                comp.setBackground(bgc);
            if (comp instanceof Container)
                setBackgroundColor((Container)comp, bgc);
        }
	}
    
    protected String aliasId = "";
    /**
     * Stored in lower case.
     */
    public void setAliasid(String val) {
        aliasId = val.toLowerCase();
    }

    public String getAliasid() {
        return aliasId;
    }
    
	@Override
	public void checkReferencedDialogControlsOnDispose(Control control) throws Throwable {
		if (control instanceof AbstractControlContainer) {
			AbstractControlContainer cont = (AbstractControlContainer)control;
			List children = cont.children;
			int childrenSize = children.size();
			for (int i = 0; i < childrenSize; i++)
				checkReferencedDialogControlsOnDispose((Control) children.get(i));
		}
		
		if (lastFocusedControl != null && lastFocusedControl.equals(control)) {
			if (pkg.trace)
				pkg.getTracer().write(this, "checkReferencedDialogControlsOnDispose", "lastFocusedControl: " + lastFocusedControl.getPath());
			lastFocusedControl = null;
		}
		if (pendingControl != null && pendingControl.equals(control)) {
			if (pkg.trace)
				pkg.getTracer().write(this, "checkReferencedDialogControlsOnDispose", "pendingControl: " + pendingControl.getPath());
			pendingControl = null;
		}
		if (memorizedFocusControl != null && memorizedFocusControl.equals(control)) {
			if (pkg.trace)
				pkg.getTracer().write(this, "checkReferencedDialogControlsOnDispose", "memorizedFocusControl: " + memorizedFocusControl.getPath());
			memorizedFocusControl = null;
		}
	}
	
	@Override
	public String getApplicationPath() {
		if (eapplication != null)
			return eapplication.getAppid() + "." + getPath();
		return "null." + getPath();
	}
	
	@Override
	public int getApplicationId() {
		return (eapplication != null? eapplication.getAppid() : 0);
	}
	
	/**
	 * dispose does its work only while isDisposed is false.
	 */
	@Override
	protected void finalize() throws Throwable {
		dispose();
	}
	
	@Override
	public void dispose() {
		if (!isDisposed) {
			setVisible(0);
			stopDelayTimer();
			delayTimer = null;
			delayAction = null;
            if (autoSizeId != null) {
                memSizeParams();
                autoSizeId = null;
            }
			if (decoTitleBar != null) {
				TitleBarPanel.remove(decoTitleBar);
				try {
					decoTitleBar.dispose();
				} catch (Throwable t) {
					if (pkg.trace)
						pkg.getTracer().write(this, "dispose", t.toString());
				}
				decoTitleBar = null;
			}
			if (comboBoxAWTEventListener != null) {
				comboBoxAWTEventListener.deactivateAWTEventListener();
				comboBoxAWTEventListener = null;
			}
			
			PJPanel ppeer = (PJPanel)peer;
			if (ppeer.getLayout() instanceof RawLayout)
				((RawLayout)ppeer.getLayout()).setParentPeer(null);
			ppeer.setLayout(null);
			ppeer.setBorder(null);
			
			removeDialogActions();
			
			super.dispose();
			
			vpv.removeAll();
			vpv.setLayout(null);
			vpv = null;
			sp.removeAll();
			sp = null;
			ToolBarPanel.removeAll();
			ToolBarPanel.setLayout(null);
			ToolBarPanel = null;
			TitleBarPanel.removeAll();
			TitleBarPanel.setLayout(null);
			TitleBarPanel = null;
			frame.setMenuBar(null);
			frame.removeComponentListener(this);
			frame.getToolkit().removeAWTEventListener(this);
			frame.removeKeyListener(this);
			frame.getRootPane().removeKeyListener(this);
			frame.setVisible(false);
			frame.getContentPane().removeAll();
			frame.getContentPane().setLayout(null);
			frame.removeAll();
			frame.removeWindowListener(this);
			frame.removeWindowFocusListener(this);
			frame.dispose();
			frame = null;
			
			functionKeys = null;
			eapplication = null;
			
			innerLayout = null;
			sizeBeforeResize = null;
			fontBeforeResize = null;
			drawControl = null;
			memorizedFocusControl = null;
	
			if (layoutParams != null) {
				layoutParams.clear();
				layoutParams = null;
			}
			sizeParams = null;
            initialSizeParams = null;
			
			surl = null;
			lastFocusedControl = null;
			pendingControl = null;
			temporaryFocusedControl = null;
			popupMenuInDo = null;
			
			stopResizeTimer();
			resizeTimer = null;
		}
	}
	
	@Override
	public Object clone() {
		if (pkg.trace)
			pkg.getTracer().write(this, "clone", "");
		EDialog c = new EDialog();
		cloneAttributes(c);
		return c;
	}
	
	@Override
	public void cloneAttributes(AbstractControlContainer c) {
		EDialog cc = (EDialog) c; 
		super.cloneAttributes( cc);
		
		for (int i = 0, len = functionKeys.length; i < len; i++)
			cc.functionKeys[i] = functionKeys[i];

		cc.setCr(getCr());
		cc.setBgimage(getBgimage());
		cc.setEapplication(eapplication);
		if (this.layoutParams == null) {
			if (autoExpand && layout == 0) {
				cc.setLayout2("0;true");
			} else {
				cc.setLayout(getLayout());
			}
		}
		else cc.setLayout2(getLayoutAsString());
		cc.setActivaterule(getActivaterule());
		cc.setTofront(getTofront());
		cc.setLockenlarge(getLockenlarge());
		cc.setFocuspending(getFocuspending());
		cc.setWaitcursor(getWaitcursor());
		cc.setRepeatkey(getRepeatkey());
		cc.setXpix(xpix);
		cc.setYpix(ypix);
		cc.setWpix(wpix);
		cc.setHpix(hpix);
		cc.setLockautoscroll(getLockautoscroll());
		cc.setHelprule(getHelprule());
	}

    public boolean equals(Object o) {
		return super.equals(o);
	}


	/*
	 * Members that the session's ControlsManager and the controls call on their dialog
	 */

	/** The session's controls manager; the dialog reports its rules to it */
	protected ControlsManager messageDispatcher = null;

	public void setControlsManager(ControlsManager cmgr) {
		messageDispatcher = cmgr;
	}

	public ControlsManager getControlsManager() {
		return messageDispatcher;
	}

	/**
	 * null when no controls manager is set.
	 */
	public ControlsManager.RuleManager getRuleManager() {
		return (messageDispatcher != null) ? messageDispatcher.getRuleManager() : null;
	}

	public EApplication getEApplication() {
		return eapplication;
	}

	public FontReference getDialogFont() {
		return fontReference;
	}

	/** This dialog sizes its fonts itself (resizeFont) */
	public double getFontScaling() {
		return 1;
	}

	/** The controls are placed on the raster of the dialog's layout, unscaled */
	public Scaling getScaling() {
		return new Scaling();
	}

	/** The status bar (added at SOUTH), or null */
	private AbstractControl statusBar = null;

	/** Places the status bar's controls in its current size, as RawLayout does for a container */
	private void layoutStatusBar() {
		if (statusBar != null)
			statusBar.layout(statusBar.getPeer().getSize(), getLayoutGrid(), getScaling());
	}

	/** The raster of the dialog's layout: the size of a character cell */
	public Dimension getLayoutGrid() {
		return innerLayout != null ? new Dimension(innerLayout.X, innerLayout.Y) : null;
	}

	/** Shows the dialog and applies all attributes; with setFocus the focus goes to the dialog */
	public final void eloq2swingRoot(boolean setFocus) {
		eloq2swing(setFocus);
	}

	public final void setInDlgDo(boolean inDlgDo) {
		setInDo(inDlgDo);
	}

	public boolean isInDlgDo() {
		return inDo;
	}

	public final boolean eventsAllowed() {
		return isAllowEvents();
	}

	public final boolean isVisible() {
		return frame != null && frame.isVisible();
	}

	public boolean notifyRule() {
		return true;
	}

	/** Reports the rule mapped to a function key (or Enter) of this dialog */
	public boolean checkForFunctionKey(KeyEvent e) {
		checkForFunctionKey(e.getKeyCode(), e.getModifiers());
		return false;
	}

	/** The dialog has no right mouse button rule of its own */
	protected boolean doRightMouseButton(AbstractControl sender, MouseEvent e) {
		return false;
	}

	/**
	 * Cursor status set by setStatus, independent of the waitcursor attribute.
	 */
	private int status = STATUS_INPUT;
	public static final int STATUS_INPUT = 0;
	public static final int STATUS_WAIT = 1;

	/** STATUS_WAIT shows the wait cursor, STATUS_INPUT the default one */
	public final void setStatus(int status) {
		this.status = status;
		if (frame != null) {
			frame.setCursor(Cursor.getPredefinedCursor(status == STATUS_WAIT ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
		}
	}

	public final int getStatus() {
		return status;
	}

	/**
	 * True while a resize waits for the debounce timer.
	 */
	public final boolean willResize() {
		return resizeTimer != null && resizeTimer.isRunning();
	}

	/**
	 * notifyMap maps notification ids to rules; the other three fields hold one pending
	 * notification until processRule or cancelPendingNotification clears it.
	 */
	private java.util.HashMap notifyMap = null;
	private String notifyMessage = null;
	private int notifyRule = 0;
	private boolean notifyAll = false;

	private static final String NOTIFY_ATTR_NAME = "notify";

	/** The attribute notify[id]: the rule this dialog reports for a notification (0: none) */
	public int setAttributeValue(Dlg.Rq.SET ad, Dlg.Rs.STATUS rsStatus) throws Dlg.Status {
		// Only the notify attribute is handled here; everything else goes to the superclass.
		if (ad.attr.equals(NOTIFY_ATTR_NAME))
			return setNotify(ad.index, ad.getValueInt());
		return super.setAttributeValue(ad, rsStatus);
	}

	public int getAttributeValue(Dlg.Rq.GET ad, Dlg.Rs.GET arp) {
		if (ad.attr.equals(NOTIFY_ATTR_NAME)) {
			arp.setValueInt(getNotify(ad.index));
			return 0;
		}
		return super.getAttributeValue(ad, arp);
	}

	/**
	 * Unmapped ids and a missing map give 0.
	 */
	private int getNotify(String notifyID) {
		Object obj = (notifyMap != null && notifyID != null) ? notifyMap.get(notifyID) : null;
		return obj != null ? ((Integer)obj).intValue() : 0;
	}

	/**
	 * A null id with a rule returns 11. A null id with rule 0 clears all mappings. Removing the
	 * last mapping drops the map.
	 */
	private int setNotify(String notifyID, int rule) {
		// Example: setNotify("save", 5) creates the map, and setNotify("save", 0) removes the
		// entry and drops the now empty map.
		if (notifyID == null) {
			if (rule != 0)
				return 11;
			else if (notifyMap != null) {
				notifyMap.clear();
				notifyMap = null;
			}
		}
		else if (rule != 0) {
			if (notifyMap == null)
				notifyMap = new java.util.HashMap();
			notifyMap.put(notifyID, new Integer(rule));
		}
		else if (notifyMap != null) {
			notifyMap.remove(notifyID);
			if (notifyMap.isEmpty())
				notifyMap = null;
		}
		return 0;
	}

	/**
	 * Looks up the rule for the notification; a match becomes the pending notification and returns
	 * true, and keep protects it from cancelPendingNotification.
	 */
	public final boolean setNotification(String notify, String attribute, boolean keep) {
		if (notifyMap != null) {
			Object obj = notifyMap.get(notify);
			if (obj != null) {
				notifyRule = ((Integer)obj).intValue();
				notifyMessage = attribute;
				notifyAll = keep;
				return true;
			}
		}
		return false;
	}

	/**
	 * A pending notification fires through the rule manager, and processRule then reports it in
	 * place of the normal rule.
	 */
	public final boolean processPendingNotification() {
		if (notifyRule != 0 && notifyMessage != null) {
			getRuleManager().fireRule(this, false);
			return true;
		}
		return false;
	}

	/**
	 * Notifications stored with keep survive; others are dropped.
	 */
	public final void cancelPendingNotification() {
		if (!notifyAll) {
			notifyRule = 0;
			notifyMessage = null;
			notifyAll = false;
		}
	}

	/**
	 * With cancel, every dialog of the rule manager is notified. The rule fires at once only while
	 * a do is running on this dialog; otherwise it stays pending for processPendingNotification.
	 */
	public final void onNotify(String notify, String attribute, boolean cancel) {
		ControlsManager.RuleManager rm = getRuleManager();
		if (cancel)
			rm.notifyAllDialogs(this, notify, attribute);
		// The cancel flag doubles as keep, so a broadcast notification is not dropped by
		// cancelPendingNotification.
		if (setNotification(notify, attribute, cancel) && inDo)
			rm.fireRule(this, false);
	}

	/**
	 * A pending notification replaces the dialog's rule: the notification message goes back as
	 * the path (the dialog's own path for an empty message).
	 */
	public void processRule(Dlg.Rs.DO doLive, boolean setPath, boolean setRule) {
		boolean notify = false;
		if (notifyRule != 0) {
			if (setPath && setRule) {
				EApplication app = getEApplication();
				if (notifyMessage.length() != 0) {
					doLive.path = notifyMessage;
					app.setLastNotify(notifyMessage);
				}
				else {
					doLive.path = return_ID(getPath());
					app.setLastNotify(null);
				}
				doLive.rule = notifyRule;
				notify = true;
			}
			// The pending notification is cleared even when it could not be reported because path
			// or rule were not requested.
			notifyRule = 0;
			notifyMessage = null;
			notifyAll = false;
		}
		if (!notify)
			super.processRule(doLive, setPath, setRule);
	}

	/**
	 * Only the iconified bit is cleared, so a maximized state is kept; toFront still ignores the
	 * call before the first draw ends.
	 */
	public void windowToFront(boolean show) {
		if (show && frame != null && (frame.getExtendedState() & Frame.ICONIFIED) != 0)
			frame.setExtendedState(frame.getExtendedState() & ~Frame.ICONIFIED);
		toFront();
	}

	/** The session reference point is not kept by this dialog */
	public void setSessionReference(ControlsManager.RuleManager rm) {
	}

	private AbstractControl dragFrom = null;
	private AbstractControl dropTo = null;
	private int dropAction = 0;
	private String dropContent = null;

	public final void setDragFrom(AbstractControl drag) {
		dragFrom = drag;
	}

	public final void setDropTo(AbstractControl drop) {
		dropTo = drop;
	}

	public final void setDropAction(int action) {
		dropAction = action;
	}

	public final void setDropContent(String content) {
		dropContent = content;
	}

	/**
	 * At most one timer per control; access is synchronized.
	 */
	private final java.util.HashMap ruleTimers = new java.util.HashMap();

	/**
	 * Fires the rule for the sender after delay ms unless cancelled before (only during a do)
	 */
	public void startRuleTimer(final AbstractControl sender, final int rule, int delay) {
		if (!inDo)
			return;
		// An earlier timer for the same control is cancelled, so only the latest request fires.
		cancelRuleTimer(sender);
		Timer t = new Timer(delay, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelRuleTimer(sender);
				// inDo is checked again because the do may have ended while the timer ran.
				if (inDo && messageDispatcher != null)
					messageDispatcher.continueDoOperation(sender.getPath(), rule, false);
			}
		});
		t.setRepeats(false);
		synchronized (ruleTimers) {
			ruleTimers.put(sender, t);
		}
		t.start();
	}

	public void cancelRuleTimer(AbstractControl sender) {
		Timer t;
		synchronized (ruleTimers) {
			t = (Timer) ruleTimers.remove(sender);
		}
		if (t != null)
			t.stop();
	}

	/** Lets every control of the dialog grow with it */
	protected void setAutoExpansionToAll() {
		for (int i = 0; i < children.size(); i++) {
			AbstractControl c = (AbstractControl) children.get(i);
			c.setXauto(0);
			c.setYauto(0);
		}
	}

	private String logoiconUrl = null;

	/**
	 * The URL is stored even when it cannot be expanded or the frame is gone; in those cases the
	 * icon stays unchanged.
	 */
	public void setLogoicon(final String url) {
		logoiconUrl = url;
		final java.net.URL tmpUrl = createExpandedURL(logoiconUrl);
		if (tmpUrl != null && frame != null)
			frame.setIconImage(frame.getToolkit().getImage(tmpUrl));
	}

	public String getLogoicon() {
		// Falls back to the built-in logo URL, so the getter never returns null.
		if (logoiconUrl == null)
			logoiconUrl = StartUp.getLogoIconUrl().toExternalForm();
		return logoiconUrl;
	}

	public int getNativeX() {
		return frame != null ? frame.getX() : 0;
	}

	public int getNativeY() {
		return frame != null ? frame.getY() : 0;
	}

	public Point getAbsLocation() {
		return frame != null ? frame.getLocation() : new Point(0, 0);
	}

	/** Set while the frame is snapped to half of the screen */
	private boolean isHalfSizeWindowOnScreen = false;

	/** Shows the background image in the child containers too */
	protected void passDownBgImage(String surl) {
		java.net.URL url = createExpandedURL(surl);
		for (int i = 0; i < children.size(); i++) {
			Object c = children.get(i);
			if (c instanceof AbstractControlContainer && ((AbstractControl)c).getPeer() instanceof PJPanel)
				((PJPanel)((AbstractControl)c).getPeer()).setImageUrl(url);
		}
	}

	/* The dialog is the root of its focus chain: it passes the focus to its controls */

	public AbstractControl getNextFocusControl(boolean disableIncluded) {
		AbstractControl next = findNextFocusControl(null, disableIncluded, true);
		return (next != null) ? next : this;
	}

	public AbstractControl getPrevFocusControl(boolean disableIncluded) {
		AbstractControl prev = findPrevFocusControl(null, disableIncluded, true);
		return (prev != null) ? prev : this;
	}

	public AbstractControl findNextFocusControl(boolean disableIncluded, boolean findPopupBox) {
		return findNextFocusControl(null, disableIncluded, findPopupBox);
	}

	public AbstractControl findPrevFocusControl(boolean disableIncluded, boolean findPopupBox) {
		return findPrevFocusControl(null, disableIncluded, findPopupBox);
	}

	/**
	 * The dialog never counts as focusable itself in focus searches.
	 */
	public boolean isFocusable(boolean findPopupBox) {
		return false;
	}
}
