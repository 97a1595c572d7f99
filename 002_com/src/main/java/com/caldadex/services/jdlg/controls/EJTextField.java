package com.caldadex.services.jdlg.controls;

import com.caldadex.services.tools.pkg;

import java.awt.AWTEvent;
import java.awt.event.AWTEventListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JTextField;

/**
 * Field owned by an EEditText. It drops key events that arrive without a matching press, limits
 * committed input method text to maxchars, and turns released Enter/Tab into focus moves.
 */
class EJTextField extends JTextField implements 
		FocusListener, InputMethodListener, EventFilter {
	static AWTEventListener listener=null;

	/**
	 * Registers itself as focus listener so the key state resets whenever focus changes.
	 */
	public EJTextField(String text, int columns, EEditText ectrl) {
		super(text, columns);
		this.ectrl = ectrl;
		addFocusListener(this);
	}

	public EJTextField(int columns, EEditText ectrl) {
		this("", columns, ectrl);
	}

	public EJTextField(EEditText ectrl) {
		this("", 0, ectrl);
	}

	// --------------------------------------------------- stock focus listener methods
	public void focusGained(FocusEvent e) {
		// A fresh focus starts with no recorded press, so a KEY_TYPED or KEY_RELEASED left over
		// from the previous focus owner is dropped.
		keyWasPressed = false;
		keyWasTyped = false;
		keyWasReleased   = false;
	}

	public void focusLost(FocusEvent e) {
		keyWasPressed = false;
		keyWasTyped = false;
		keyWasReleased   = false;
	}

	// --------------------------------------------------- stock input method listener methods
	/* perform maxchars check */
	public void inputMethodTextChanged(InputMethodEvent event) {
		if (!allowEvents) { event.consume(); return; }

		if (pkg.trace && pkg.event) {
			pkg.getTracer().write(this,"inputMethodTextChanged",event.toString());
		}
		// Committed text that would bring the length beyond maxchars is consumed. For
		// example, with maxchars 10 and 8 characters present, committing 3 is rejected.
		if (getText().length()+event.getCommittedCharacterCount()
				> ectrl.getMaxchars())	{
			event.consume();
		}
	}

	public final void caretPositionChanged(InputMethodEvent event) {
	}

  /**
    process our events in order to remap Enter/Tab keys
    with certain extensions with regards to EditText use
    */
  public void processEvent(AWTEvent e) {
    // Unlike the other controls, blocked input is also consumed here, so no later listener acts on
    // it.
    if (!allowEvents && e instanceof InputEvent) {
    	((InputEvent)e).consume();
    	return;
    }
    // A mouse release while a sync point is pending only clears the flag and syncs the parent; the
    // release never reaches Swing.
    if (e.getID() == MouseEvent.MOUSE_RELEASED &&
        ectrl.syncPoint) {
        ectrl.syncPoint=false;
        ectrl.getParent().syncPoint(null);
    	return;
    }
    if (e instanceof KeyEvent) {
      if (pkg.trace && pkg.event) pkg.getTracer().write(this,"processEvent",e.toString());

      KeyEvent kevent = (KeyEvent)e;
      // record keypresses including all modifiers
      if (kevent.getID() == KeyEvent.KEY_PRESSED) {
        keyWasPressed = true;
        if (pkg.trace && pkg.event) pkg.getTracer().write(this,"processEvent","keyWasPressed="+keyWasPressed+", keyWasTyped="+keyWasTyped+" keyWasReleased="+keyWasReleased);
        // A new press starts a new key sequence, so the typed and released flags are reset here.
        keyWasTyped = false;
        keyWasReleased   = false;
      }
      // consume keyTyped or keyReleased without previous keyPressed event
      if (kevent.getID() == KeyEvent.KEY_TYPED) {
        keyWasTyped = true;
        if (!keyWasPressed) {
          if (pkg.trace && pkg.event) pkg.getTracer().write(this,"processEvent","keyWasPressed="+keyWasPressed+", keyWasTyped="+keyWasTyped+" keyWasReleased="+keyWasReleased);
          kevent.consume(); return;
        }
      }
      if (kevent.getID() == KeyEvent.KEY_RELEASED) {
        keyWasReleased = true;
        if (!keyWasPressed) {
          if (pkg.trace && pkg.event) pkg.getTracer().write(this,"processEvent","keyWasPressed="+keyWasPressed+", keyWasTyped="+keyWasTyped+" keyWasReleased="+keyWasReleased);
          kevent.consume(); return;
        }
      }
      // Only events that follow a recorded press get this far.
      char key = kevent.getKeyChar();
      @SuppressWarnings("unused")
      int code = kevent.getKeyCode();

      // let the EditText consume the event if it wants to
      if (ectrl.consumeInputEvent(kevent)) return;

      // --- own mappings for certain keys
      if (kevent.getID() == KeyEvent.KEY_RELEASED &&
        ectrl.handleSpecificKeys(kevent.getKeyCode())) {
        return;
      }

      // pass on all but released events; typed/pressed Tab and Enter are consumed
      if (kevent.getID() != KeyEvent.KEY_RELEASED) {
        // Tab and newline are consumed before Swing sees them, so pressing them inserts nothing;
        // the focus move happens on release.
        if (key == '\t' || key == '\n') {
            kevent.consume();
        }
        if (pkg.trace && pkg.event)
          pkg.getTracer().write(this,"processEvent","leave handling "+kevent.toString());
        super.processEvent(e);
        return;
      }

      // released Enter/Tab moves the focus, Shift moves it backwards
      if (key == '\n' || key == '\t') {
        // Released Enter or Tab moves focus, backwards when Shift is held, then tells the parent
        // to sync on this control.
        if (kevent.isShiftDown())
          ectrl.setPreviousFocus();
        else
          ectrl.setNextFocus();
        ectrl.getParent().syncPoint(ectrl);
        return;
      }
    }
    super.processEvent(e);
  }  // eo processEvent

  /** EJTextField is the part that can have focus as viewed by AWT
  */
  public boolean isManagingFocus() {
  	return true;
  }

  /**
    enable or disable input events on this control.
    */
  public void allowEvents(boolean allow) { allowEvents = allow; }
  /**
    return state of allowEvents flag
    */
  public boolean isAllowEvents() { return allowEvents; }

  // prevent cycles with input method listener
  protected void finalize() throws Throwable {
  	// The field is its own listener and holds ectrl; removing both breaks those reference cycles.
  	removeFocusListener(this);
  	removeInputMethodListener(this);
  	ectrl = null;
  }
  protected EEditText ectrl = null;
  // KEY_TYPED or KEY_RELEASED events without earlier KEY_PRESSED event are dropped
  protected boolean keyWasPressed=false;
  protected boolean keyWasTyped=false;
  protected boolean keyWasReleased=false;
  private boolean allowEvents=true;
}
