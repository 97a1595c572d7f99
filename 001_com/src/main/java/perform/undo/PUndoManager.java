/*
 * Records each undoable edit of one text component's document in a Swing UndoManager and replays
 * it through undo and redo, which do nothing when no step is possible. clearUndoManager detaches
 * the listener and drops both references, after which no other instance method may be called. The
 * static actions forward to the event source, which must implement UndoableTextComponent.
 */
package perform.undo;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

/**
 * Die Klasse 'PUndoManager' ist die generische Verwaltung aller UNDO und REDO einer JTextComponent.
 * 
 */
public final class PUndoManager {
	
	private JTextComponent textComponent = null;
	
	private UndoManager undoManager = null;
	
	
	public PUndoManager(JTextComponent textComponent) {
		undoManager = new UndoManager();		
		this.textComponent = textComponent;
		this.textComponent.getDocument().addUndoableEditListener(undoManager);
		resetUndoManager();
	}
	
	
	public void resetUndoManager() {
		undoManager.discardAllEdits();
	}
	
	public void clearUndoManager() {
		undoManager.discardAllEdits();
		// Without removing the listener, the document would keep feeding edits to a manager this
		// object no longer holds.
		textComponent.getDocument().removeUndoableEditListener(undoManager);
		undoManager = null;
		textComponent = null;
	}
	
	public void undo() {
		if (undoManager.canUndo()) {
			undoManager.undo();
		}
	}
	
	public void redo() {
		if (undoManager.canRedo()) {
			undoManager.redo();
		}
	}

	public static UndoAction getUndoAction() {
		return new UndoAction();
	}
	
	public static RedoAction getRedoAction() {
		return new RedoAction();
	}
	
	
	@Override
	protected void finalize() throws Throwable {
		textComponent = null;
		if (undoManager != null) {
			undoManager.discardAllEdits();
			undoManager.end();
			undoManager = null;
		}
	}



	public static class UndoAction extends AbstractAction {

		@Override
		public void actionPerformed(ActionEvent actionEvent) {
			// If the source does not implement UndoableTextComponent, or the call fails, the error
			// is swallowed and the action does nothing.
			try {
				((UndoableTextComponent)actionEvent.getSource()).undo();
			}
			catch(Throwable fEE) {
			}
		}
	}
	
	public static class RedoAction extends AbstractAction {

		@Override
		public void actionPerformed(ActionEvent actionEvent) {
			try {
				((UndoableTextComponent)actionEvent.getSource()).redo();
			}
			catch(Throwable fEE) {
			}
		}
	}

	public interface UndoableTextComponent {
		public void undo();
		public void redo();
	}
	
}
