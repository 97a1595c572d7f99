package com.caldadex.services.jdlg.controls;

import javax.swing.text.Caret;

public interface PIEJTextComponent {

	// get a "cursor" (caret) which moves from position to
	// position pointing to the current insertion/entry point in the document
	public Caret getInsertCaret();

	/**
	 * Caret used in overwrite mode, alongside the insert caret.
	 */
	public Caret getOverwriteCaret();

	// a class that can keep track of a document editing information
	// such as undo/redo and undoable edits
	public void resetUndoManager();

	public void removeUndoManager();

	public void addUndoManager();

}
