/*
 * Transfer handler for text components that covers copy, cut, paste and drag-and-drop. On export,
 * the source component and selection bounds are stored in fields, and PTextTransferable captures
 * the selected text. After a MOVE, exportDone deletes the source text. On import,
 * importData(TransferSupport) stores the drop mode, action and bias in fields, then delegates down
 * to importData(JComponent, Transferable), which picks a flavor, places the caret and inserts text
 * or a file path. The drop fields are reset afterward. All of this state lives in instance fields,
 * so every component sharing one handler instance shares it.
 */
package perform.datatransfer;

import com.caldadex.services.tools.pkg;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.im.InputContext;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPasswordField;
import javax.swing.TransferHandler;
import javax.swing.plaf.UIResource;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;

public class PTextTransferHandler extends TransferHandler implements UIResource {
	/**
	 * True only during a drop whose drop mode is INSERT. The drop index, not the caret, then
	 * decides where text goes.
	 */
	private boolean modeBetween = false;
	/**
	 * Set for the length of a drop import so the inserted text is selected and focused afterward.
	 */
	private boolean isDrop = false;
	/**
	 * Holds COPY outside a drop. It is MOVE only while a move-drop is being imported.
	 */
	private int dropAction = COPY;
	private Position.Bias dropBias;

	/**
	 * Chooses which offered flavor to read. For an editor pane, a flavor matching the kit's
	 * content type wins at once; otherwise the first text/plain, then a local String object
	 * reference, then stringFlavor is used. For other components, the first text/plain wins at
	 * once, then an object reference, then stringFlavor, then a file list. For example, a text
	 * field offered [stringFlavor, text/plain] gets text/plain. The result is null when nothing
	 * fits.
	 */
	protected DataFlavor getImportFlavor(DataFlavor[] flavors, JTextComponent c) {
		DataFlavor plainFlavor = null;
		DataFlavor refFlavor = null;
		DataFlavor stringFlavor = null;
		DataFlavor fileFlavor = null;
		if (c instanceof JEditorPane) {
			for (int i = 0; i < flavors.length; i++) {
				String mime = flavors[i].getMimeType();
				if (mime.startsWith(((JEditorPane) c).getEditorKit().getContentType())) {
					return flavors[i];
				} else if ((plainFlavor == null) && mime.startsWith("text/plain")) {
					plainFlavor = flavors[i];
				} else if ((refFlavor == null) && mime.startsWith("application/x-java-jvm-local-objectref")
						&& (flavors[i].getRepresentationClass() == String.class)) {
					refFlavor = flavors[i];
				} else if ((stringFlavor == null) && (flavors[i].equals(DataFlavor.stringFlavor))) {
					stringFlavor = flavors[i];
				}
			}
			if (plainFlavor != null) {
				return plainFlavor;
			} else if (refFlavor != null) {
				return refFlavor;
			} else if (stringFlavor != null) {
				return stringFlavor;
			}
			return null;
		} else {
			for (int i = 0; i < flavors.length; i++) {
				String mime = flavors[i].getMimeType();
				if (mime.startsWith("text/plain")) {
					return flavors[i];
				} else if ((refFlavor == null) && mime.startsWith("application/x-java-jvm-local-objectref")
						&& (flavors[i].getRepresentationClass() == String.class)) {
					refFlavor = flavors[i];
				} else if ((stringFlavor == null) && (flavors[i].equals(DataFlavor.stringFlavor))) {
					stringFlavor = flavors[i];
				} else if ((fileFlavor == null) && (flavors[i].equals(DataFlavor.javaFileListFlavor))) {
					fileFlavor = flavors[i];
				}
			}
			if (refFlavor != null) {
				return refFlavor;
			} else if (stringFlavor != null) {
				return stringFlavor;
			} else if (fileFlavor != null) {
				return fileFlavor;
			}
			return null;
		}
	}

	protected void handleReaderImport(Reader in, JTextComponent c, boolean useRead) throws BadLocationException,
			IOException {

		// The editor kit parses the reader into the document at the selection start after the
		// selection is removed. This keeps formatted content such as HTML structured.
		if (useRead) {
			int startPosition = c.getSelectionStart();
			int endPosition = c.getSelectionEnd();
			int length = endPosition - startPosition;
			EditorKit kit = c.getUI().getEditorKit(c);
			Document doc = c.getDocument();
			if (length > 0) {
				doc.remove(startPosition, length);
			}
			kit.read(in, doc, startPosition);
		} else {
			char[] buff = new char[1024];
			int last;
			// Marks a '\r' whose output is still pending. It is kept across 1024-char reads so
			// that a CR LF split over two chunks still becomes one '\n'.
			boolean wasCR = false;
			// Created only when the first chunk arrives, so a reader that yields nothing leaves it
			// null and an empty string is inserted.
			StringBuffer str = null;
			while ((last = in.read(buff, 0, buff.length)) != -1) {
				if (str == null) {
					str = new StringBuffer(last);
				}
				// Fix line-terminations that span buffer's
				int start = 0;
				for (int counter = 0; counter < last; counter++) {
					switch (buff[counter]) {
					// For CR LF, the run is copied up to but not including the CR, and the next
					// run starts at the '\n'. For "a\r\nb", "a" is copied at the '\n', then "\nb"
					// at the end, giving "a\nb".
					case '\n':
						if (wasCR) {
							if (counter > (start + 1)) {
								str.append(buff, start, counter - start - 1);
							}
							wasCR = false;
							start = counter;
						}
						break;
					// A second CR turns the earlier one into '\n', in place or appended directly
					// when it ended the previous chunk, and the new CR stays pending.
					case '\r':
						if (wasCR) {
							if (counter == 0) {
								str.append('\n');
							} else {
								buff[counter - 1] = '\n';
							}
						} else {
							wasCR = true;
						}
						break;
					// A lone CR followed by another character is rewritten as '\n' in the buffer.
					default:
						if (wasCR) {
							if (counter == 0) {
								str.append('\n');
							} else {
								buff[counter - 1] = '\n';
							}
							wasCR = false;
						}
						break;
					}
				}
				if (start < last) {
					// A chunk ending on a pending CR leaves that CR out, so the next chunk decides
					// between CR LF and a lone CR.
					if (wasCR) {
						if (start < (last - 1)) {
							str.append(buff, start, last - start - 1);
						}
					} else {
						str.append(buff, start, last - start);
					}
				}
			}
			// A CR at the very end of input becomes a final '\n'.
			if (wasCR) {
				str.append('\n');
			}
			c.replaceSelection((str != null) ? str.toString() : "");
		}
	}

	// --- EXPORT ----------------------------------------------------------

	private JTextComponent exportComp;
	/**
	 * Cleared when a move is dropped back onto its own selection, so exportDone does not delete
	 * the text.
	 */
	private boolean shouldRemove;
	/**
	 * Selection start and end at export time, used to spot a drop inside the source range.
	 */
	private int p0;
	private int p1;

	/**
	 * A password field exports nothing unless its client property is exactly Boolean.TRUE.
	 * Editable components allow copy or move, and read-only ones allow copy only. The component is
	 * cast to JTextComponent without a check.
	 */
	public int getSourceActions(JComponent c) {
		if ((c instanceof JPasswordField)
				&& (c.getClientProperty("JPasswordField.cutCopyAllowed") != Boolean.TRUE)) {
			return NONE;
		}

		return ((JTextComponent) c).isEditable() ? (COPY_OR_MOVE) : COPY;
	}

	/**
	 * An empty selection (p0 == p1) returns null, so nothing is exported. shouldRemove is reset to
	 * true for every new export.
	 */
	protected Transferable createTransferable(JComponent c) {
		exportComp = (JTextComponent) c;
		shouldRemove = true;
		p0 = exportComp.getSelectionStart();
		p1 = exportComp.getSelectionEnd();
		return (p0 != p1) ? new PTextTransferable(exportComp, p0, p1) : null;
	}

	protected void exportDone(JComponent source, Transferable data, int action) {
		// data is cast only when the action is MOVE, which is the only case where a
		// PTextTransferable must be present. exportComp is cleared on every call.
		if (shouldRemove && (action == MOVE)) {
			((PTextTransferable) data).removeText();
		}
		exportComp = null;
	}

	/**
	 * The drop state must be stored before super.importData, which ends in the two-argument
	 * importData. The finally block resets it so a later paste does not see stale drop values.
	 */
	@Override
	public boolean importData(TransferSupport support) {
		isDrop = support.isDrop();
		if (isDrop) {
			modeBetween = ((JTextComponent) support.getComponent()).getDropMode() == DropMode.INSERT;
			dropAction = support.getDropAction();
			dropBias = ((JTextComponent.DropLocation) support.getDropLocation()).getBias();
		}
		try {
			return super.importData(support);
		} finally {
			isDrop = false;
			modeBetween = false;
			dropBias = null;
			dropAction = COPY;
		}
	}

	public boolean importData(JComponent c, Transferable t) {
		JTextComponent comp = (JTextComponent) c;
		// INSERT drops use the drop index; pastes and other drops use the current caret position.
		int pos = modeBetween ? comp.getDropLocation().getIndex() : comp.getCaretPosition();
		// Moving text onto its own range, such as selection 5..10 dropped at 7, inserts nothing
		// and keeps the source from being deleted.
		if (dropAction == MOVE && comp == exportComp && pos >= p0 && pos <= p1) {
			shouldRemove = false;
			return true;
		}
		boolean imported = false;
		DataFlavor importFlavor = getImportFlavor(t.getTransferDataFlavors(), comp);
		if (importFlavor != null) {
			try {
				// The kit reader path is used only for editor panes with non-plain content when
				// the flavor matches that content type.
				boolean useRead = false;
				if (c instanceof JEditorPane) {
					JEditorPane ep = (JEditorPane) c;
					if (!ep.getContentType().startsWith("text/plain")
							&& importFlavor.getMimeType().startsWith(ep.getContentType())) {
						useRead = true;
					}
				}
				// An active input-method composition is ended first so that uncommitted text is
				// not mixed with the inserted data.
				InputContext ic = comp.getInputContext();
				if (ic != null) {
					ic.endComposition();
				}
				Reader r = null;
				// A file list has no text reader, so r stays null and the file-path branch below
				// runs.
				if (!importFlavor.equals(DataFlavor.javaFileListFlavor)) {
					r = importFlavor.getReaderForText(t);
				}

				// For INSERT drops, the caret moves to the drop index with the drop's bias, so
				// replaceSelection inserts there.
				if (modeBetween) {
					Caret caret = comp.getCaret();
					if (caret instanceof DefaultCaret) {
						((DefaultCaret) caret).setDot(pos, dropBias);
					} else {
						comp.setCaretPosition(pos);
					}
				}

				if (r != null) {
					handleReaderImport(r, comp, useRead);
				} else {
					// Only the first file's canonical path is inserted as text. An empty list
					// throws, and the catch below turns that into false.
					@SuppressWarnings("unchecked")
					List<File> fileList = (List<File>) t.getTransferData(DataFlavor.javaFileListFlavor);
					final String fname = fileList.get(0).getCanonicalPath();
					comp.replaceSelection(fname != null ? fname : "");
				}

				// After a drop, the inserted text is selected from the drop position to the new
				// caret. For example, "abc" dropped at 4 leaves 4..7 selected, with the caret at
				// 7.
				if (isDrop) {
					comp.requestFocus();
					Caret caret = comp.getCaret();
					if (caret instanceof DefaultCaret) {
						int newDot = caret.getDot();
						Position.Bias newBias = ((DefaultCaret) caret).getDotBias();
						((DefaultCaret) caret).setDot(pos, dropBias);
						((DefaultCaret) caret).moveDot(newDot, newBias);
					} else {
						comp.select(pos, comp.getCaretPosition());
					}
				}
				imported = true;

			} catch (Exception ufe) {
				// Any failure, including an unsupported flavor or I/O error, is only traced when
				// pkg.trace is on, and importData returns false.
				if (pkg.trace)
					pkg.getTracer().write("PTextTransferHandler", "importData", ufe.toString());
			}
		}
		return imported;
	}

	/**
	 * The component must be editable and enabled, and at least one offered flavor must be
	 * readable.
	 */
	public boolean canImport(JComponent c, DataFlavor[] flavors) {
		JTextComponent comp = (JTextComponent) c;
		if (!(comp.isEditable() && comp.isEnabled())) {
			return false;
		}
		return (getImportFlavor(flavors, comp) != null);
	}

	public void exportToClipboard(JComponent comp, Clipboard clipboard, int action) throws IllegalStateException {

		if ((action == COPY) || (action == MOVE)) {
			// The requested action is ANDed with the allowed source actions. A cut (MOVE) on a
			// read-only field gives COPY & MOVE = NONE, so the clipboard is left untouched.
			int clipboardAction = getSourceActions(comp) & action;
			if (clipboardAction != NONE) {
				Transferable transferable = createTransferable(comp);
				if (transferable != null) {
					try {
						clipboard.setContents(transferable, null);
						exportDone(comp, transferable, action);
						return;
					} catch (IllegalStateException ise) {
						// When the clipboard cannot be set, exportDone runs with NONE so the
						// source text is kept, and the error is rethrown.
						exportDone(comp, transferable, NONE);
						throw ise;
					}
				}
			}
		}
		// Every path that exports nothing still calls exportDone, which clears exportComp.
		exportDone(comp, null, NONE);
	}

	// --- Transferable -----------------------------------------------------

	static class PTextTransferable extends PBasicTransferable {

		/**
		 * The range is held as document Positions, so it follows edits made between export and
		 * removal. The plain text is the current selection. For editor panes of non-plain type,
		 * the kit also writes the range out, stored as HTML for text/html and as richText
		 * otherwise. Location and I/O errors are ignored, leaving those fields unset.
		 */
		PTextTransferable(JTextComponent c, int start, int end) {
			super(null, null);

			component = c;
			Document doc = c.getDocument();
			try {
				startPosition = doc.createPosition(start);
				endPosition = doc.createPosition(end);
				this.plainData = c.getSelectedText();

				if (!(c instanceof JEditorPane)) {
					return;
				}

				JEditorPane ep = (JEditorPane) c;
				mimeType = ep.getContentType();
				if (!mimeType.startsWith("text/plain")) {
					StringWriter sw = new StringWriter(endPosition.getOffset() - startPosition.getOffset());
					ep.getEditorKit().write(sw, doc, startPosition.getOffset(),
							endPosition.getOffset() - startPosition.getOffset());
					if (mimeType.startsWith("text/html")) {
						this.htmlData = sw.toString();
					} else {
						richText = sw.toString();
					}
				}
			} catch (BadLocationException ble) {
			} catch (IOException ioe) {
			}
		}

		/**
		 * Deletes whatever range the tracked positions cover now. It does nothing once that range
		 * has collapsed to zero length.
		 */
		void removeText() {
			if ((startPosition != null) && (endPosition != null) && (startPosition.getOffset() != endPosition
					.getOffset())) {
				try {
					Document doc = component.getDocument();
					doc.remove(startPosition.getOffset(), endPosition.getOffset() - startPosition.getOffset());
				} catch (BadLocationException e) {
				}
			}
		}

		/**
		 * Extra flavors exist only for non-HTML rich text. They offer it under its own MIME type
		 * as a String, Reader or InputStream, such as "text/rtf;class=java.lang.String" for an RTF
		 * pane.
		 */
		@Override
		protected DataFlavor[] getRicherFlavors() {
			if (richText == null) {
				return null;
			}

			try {
				DataFlavor[] flavors = new DataFlavor[3];
				flavors[0] = new DataFlavor(mimeType + ";class=java.lang.String");
				flavors[1] = new DataFlavor(mimeType + ";class=java.io.Reader");
				flavors[2] = new DataFlavor(mimeType + ";class=java.io.InputStream;charset=unicode");
				return flavors;
			} catch (ClassNotFoundException cle) {
				// fall through to unsupported (should not happen)
			}
			return null;

		}

		@Override
		protected Object getRicherData(DataFlavor flavor) throws UnsupportedFlavorException {
			if (richText == null) {
				return null;
			}

			if (String.class.equals(flavor.getRepresentationClass())) {
				return richText;
			} else if (Reader.class.equals(flavor.getRepresentationClass())) {
				return new StringReader(richText);
			} else if (InputStream.class.equals(flavor.getRepresentationClass())) {
				return new ByteArrayInputStream(richText.getBytes());
			}
			throw new UnsupportedFlavorException(flavor);
		}

		/**
		 * Document positions that track the exported range through later edits.
		 */
		Position startPosition;
		Position endPosition;
		/**
		 * Content type of the source editor pane. It stays null for other text components.
		 */
		String mimeType;
		String richText;
		JTextComponent component;
	}
}
