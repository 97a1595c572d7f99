/*
 * Adds an undo buffer and a configurable context menu to a Swing text component. The manager
 * listens to caret moves and to the document's undoable edits, and it clears the buffer whenever a
 * selection starts or ends. showContextMenu builds a fresh ContextMenu from a '|'-separated label
 * string. The menu enables its items from the component's text, selection, editability and
 * clipboard, shows itself at the given point, and routes each chosen item back to the same
 * component.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.services.Application.StartUp;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

public final class TextComponentClipboardManager
	implements CaretListener
{
	public TextComponentClipboardManager(JTextComponent tc)
	{
		// The buffer must exist before setTextComponent registers it as the document's edit
		// listener.
		undoBuffer = new UndoManager();

		setTextComponent(tc);
	}

	public void setTextComponent(JTextComponent tc)
	{
		this.tc = tc;
		tc.addCaretListener(this);

		tc.getDocument().addUndoableEditListener(undoBuffer);
  	// Drops edits already recorded, so undo starts from the text as it is when the component is
  	// attached.
  	undoBuffer.discardAllEdits();

  	inSelection = (tc.getSelectedText() != null);
	}

	public void showContextMenu(String menuConf, Point pos)
	{
		new ContextMenu(menuConf, pos);
	}

	public void resetUndoBuffer()
	{
		undoBuffer.discardAllEdits();
	}

	public void undo()
	{
		// Undo rolls back every recorded edit at once. If nothing can be undone but redo is
		// possible, it reapplies all edits, so repeated calls switch between the oldest and newest
		// text.
		if (undoBuffer.canUndo())
      while (undoBuffer.canUndo()) undoBuffer.undo();
    else if (undoBuffer.canRedo())
      while (undoBuffer.canRedo()) undoBuffer.redo();
	}

  public void caretUpdate(CaretEvent e)
  {
  	// Dot and mark differ exactly when some text is selected.
  	boolean selection = (e.getDot() != e.getMark());

  	// we discard all edits when a selection is started or ended
  	if (selection || inSelection)
    	undoBuffer.discardAllEdits();

    inSelection = selection;
  }

  public static boolean isContextMenuConfigured(String menuConf)
  {
  	// A null or empty configuration counts as configured and gives the default menu; only a value
  	// accepted by isFalse disables it.
  	if ((menuConf != null && menuConf.length() > 0))
  	{
  		return ( !com.caldadex.services.Application.StartUp.
  				isFalse(menuConf) );
  	}

  	return true;
	}

	private final class ContextMenu
		extends JPopupMenu
	{
		public ContextMenu(String menuConf, Point pos)
		{
			super();

			// When the menu is disabled, the constructor returns before adding items, so nothing
			// is shown.
			if ( ! createMenu(menuConf) ) {
				return;
			}

			add(undoItem);
			addSeparator();
			add(cutItem);
			add(copyItem);
			add(pasteItem);
			add(deleteItem);
			addSeparator();
			add(selectAllItem);

			// With text present, items are disabled by selection and editability; with no text,
			// only Select All is disabled.
			if (tc.getText().length() > 0)
			{
	  		if (!undoBuffer.canUndoOrRedo()) undoItem.setEnabled(false);
	  		if (tc.getSelectedText() == null)
	  		{
	  			cutItem.setEnabled(false);
	  			copyItem.setEnabled(false);
	  			deleteItem.setEnabled(false);
	  		}
	  		if (!tc.isEditable() || !tc.isEnabled()) {
	  			undoItem.setEnabled(false);
	  			cutItem.setEnabled(false);
	  			pasteItem.setEnabled(false);
	  			deleteItem.setEnabled(false);
	  		}
	  	}
	  	else
	  		selectAllItem.setEnabled(false);

	  	boolean clipboard = false;
	  	
	  	try {
    		// Paste stays enabled only when the system clipboard yields string data; any exception
    		// leaves it disabled.
    		Transferable content = tc.getToolkit().getSystemClipboard().
    							getContents(tc);
    	
    		if (content != null && content.getTransferData(
  				DataFlavor.stringFlavor) != null)
  			{
  				clipboard = true;
  			}
	  	}
	  	catch(Exception e) {
	  		//
	  		// Ignore
	  		//
	  	}

  		if (clipboard == false) {
  			pasteItem.setEnabled(false);
  		}

     	show(tc, pos.x, pos.y);
    }

    private void onAction(ContextItem source)
    {
    	// Items are matched by identity against this menu's six fields.
    	if (source == undoItem) {
				undo();
			}
			else if (source == cutItem) {
				tc.cut();
			}
			else if (source == copyItem) {
				tc.copy();
			}
			else if (source == pasteItem) {
				tc.paste();
			}
			else if (source == deleteItem) {
				// Replacing the selection with null removes the selected text.
				tc.replaceSelection(null);
			}
			else if (source == selectAllItem) {
				tc.selectAll();
			}
    }

    private boolean createMenu(String menuConf)
    {
    	if (menuConf != null && menuConf.length() > 0)
    	{
    		if (StartUp.isFalse(menuConf))
    			return false;
    		else {
    			int  index = 0;
    			int  start = 0;
    			int  offs;

    			// Example: "&Undo|Cu&t|" fills index 0 and index 1, then the trailing empty label
    			// sets index 2 to null, which gets the default "Copy". Parsing stops once
    			// createItem rejects an index above 5.
    			while ((offs = menuConf.indexOf('|', start)) >= start)
    			{
    				if ( !createItem(menuConf.substring(start, offs), index++) )
    					break;

    				start = offs + 1;
    			}

    			createItem(menuConf.substring(start), index);
    		}
    	}

    	// Positions left null, whether unconfigured or given an empty label, get English defaults
    	// with fixed mnemonics.
    	if (undoItem == null) {
  			undoItem = new ContextItem("Undo", KeyEvent.VK_U);
    	}
					
			if (cutItem == null) {
				cutItem = new ContextItem("Cut", KeyEvent.VK_T);
			}
			
			if (copyItem == null) {
				copyItem = new ContextItem("Copy", KeyEvent.VK_C);
			}
					
			if (pasteItem == null) {
				pasteItem = new ContextItem("Paste", KeyEvent.VK_P);
			}

			if (deleteItem == null) {
				deleteItem = new ContextItem("Delete", KeyEvent.VK_D);
			}
				
			if (selectAllItem == null) {
				selectAllItem = new ContextItem("Select All", KeyEvent.VK_A);
    	}

    	return true;
    }

    private boolean createItem(String item, int index)
    {
    	ContextItem cxti = null;

			if (item.length() > 0)
			{
				// The character after '&' becomes the mnemonic and the '&' is dropped, so "Cu&t"
				// gives the label "Cut" with key 't'.
				int offs = item.indexOf('&');

				if (offs >= 0)
				{
					char   ckey = item.charAt(offs+1);
					String name = item.substring(offs+1);

					if (offs > 0)
						name = item.substring(0, offs).concat(name);

					cxti = new ContextItem(name, ckey);
				}
				else
					cxti = new ContextItem(item);
			}

			// Indices 0 to 5 map in menu order; any higher index returns false to stop parsing.
			switch(index)
			{
				case 0:
					undoItem = cxti;
					return true;

				case 1:
					cutItem = cxti;
					return true;

				case 2:
					copyItem = cxti;
					return true;

				case 3:
					pasteItem = cxti;
					return true;

				case 4:
					deleteItem = cxti;
					return true;

				case 5:
					selectAllItem = cxti;
					return true;
      }

      return false;
		}


		private final class ContextItem
			extends JMenuItem
			implements ActionListener
		{
			ContextItem(String text)
	  	{
				super(text);
				addActionListener(this);
			}

			ContextItem(String text, int key)
	  	{
				super(text, key);
				addActionListener(this);
			}

		  public void actionPerformed(ActionEvent e)
		    {
			    onAction(this);
		    }
		}

		private ContextItem	undoItem = null;
		private ContextItem	cutItem = null;

		private ContextItem	copyItem = null;
		private ContextItem	pasteItem = null;

		private ContextItem	deleteItem = null;
		private ContextItem	selectAllItem = null;
	}

	private JTextComponent tc = null;
	private UndoManager undoBuffer = null;

	//
	// Undo: mark whether currently a selection is in progress so we can
	// clear the undo buffer when selection starts / ends
	private boolean inSelection = false;
}
