/*
 * Password field that filters its own key events and switches between an insert caret and an
 * overwrite caret. processEvent records whether a key press was seen, and whether it was Tab or
 * Shift+Tab. It drops typed and released events that arrive with no recorded press, and hands key
 * presses on an editable field to PTextUtils before the normal handling. The constructor picks the
 * starting caret from PTextUtils.overwriteMode, and each focus gain lets PTextUtils check the
 * caret again.
 */
package com.caldadex.services.jdlg.controls;

import java.awt.AWTEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.JPasswordField;
import javax.swing.text.Caret;

import perform.PTextUtils;
import perform.text.POverwriteCaret;

class EJPasswordField
	extends JPasswordField
	implements PIJPeer, PIEJTextComponent
	{
	protected boolean tabWasPressed = false;
	private boolean shiftTabWasPressed = false;
	protected Caret insertCaret = null;
	protected Caret overwriteCaret = null;
	private boolean keyWasPressed = false;
	public void processFocusEvent(FocusEvent e)
		{
		super.processFocusEvent(e);
		if (e.getID()==FocusEvent.FOCUS_GAINED)
			{
			PTextUtils.checkAndChangeCaret(this);
			}
		}

	public Caret getInsertCaret()
		{
		return(insertCaret);
		}

	public Caret getOverwriteCaret()
		{
		return(overwriteCaret);
		}
	/**
	 * These undo hooks do nothing here, so calling them has no effect on the field.
	 */
	public void resetUndoManager()
		{
		}

	public void removeUndoManager()
		{
		}

	public void addUndoManager()
		{
		}

	/**
	 * Clearing keyWasPressed means typed and released events are dropped until a fresh press
	 * arrives in this field.
	 */
	public void focusGained(FocusEvent e)
		{
		keyWasPressed = false;
		shiftTabWasPressed = false;
		}

	public void focusLost(FocusEvent e)
		{
		keyWasPressed = false;
		shiftTabWasPressed = false;
		}

	protected void processEvent(AWTEvent e)
		{
		if (e instanceof KeyEvent)
			{
			KeyEvent ke = (KeyEvent)e;
			if (ke.getID()==KeyEvent.KEY_PRESSED)
				{
				keyWasPressed = true;
				// Set again on every press, so it reflects only the latest key; a later non-Tab
				// press clears it.
				tabWasPressed = ke.getKeyChar()=='\t';
				// The modifiers must equal Shift exactly, so Ctrl+Shift+Tab does not count as
				// Shift+Tab.
				if (tabWasPressed && ke.getModifiers()==KeyEvent.SHIFT_MASK)
					shiftTabWasPressed = true;
				}
			// Typed and released events without a preceding press are dropped:
			if (ke.getID()==KeyEvent.KEY_TYPED)
				{
				if (keyWasPressed==false)
					{
					ke.consume();
					return;
					}
				}
			if (e.getID()==KeyEvent.KEY_RELEASED)
				{
				if (keyWasPressed==false)
					{
					ke.consume();
					return;
					}
				else if (ke.getKeyChar()=='\t')
					{
					// A Tab release after a non-Tab press returns here without reaching
					// super.processEvent, though it is not consumed.
					if(!tabWasPressed)
						return;
					if(shiftTabWasPressed)
						{
						shiftTabWasPressed = false;
						}
					}
				}
			// Insert-mode handling and key remapping are skipped while the field is read-only.
			if (e.getID()==KeyEvent.KEY_PRESSED && isEditable())
				{
				PTextUtils.insertMode(this, (KeyEvent)e);
				PTextUtils.registerKeysForRemapping((KeyEvent)e);
				}
			}
		super.processEvent(e);
		}

	public EJPasswordField()
		{
		super();
		// The caret the field was created with is kept as the insert caret before either caret is
		// installed.
		insertCaret = this.getCaret();
		overwriteCaret = new POverwriteCaret();

		if (PTextUtils.overwriteMode == false)
			super.setCaret(insertCaret);
		else
			super.setCaret(overwriteCaret);

		// With traversal keys disabled, Tab and Shift+Tab reach processEvent as key events instead
		// of moving focus.
		setFocusTraversalKeysEnabled(false);
		}

	protected void finalize()
		throws Throwable
		{
		insertCaret = null;
		overwriteCaret = null;
		}

	}
