package perform.datatransfer;

import com.caldadex.services.jdlg.controls.PIDragDropPeer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.TransferHandler;
import javax.swing.plaf.UIResource;

/**
 * File chooser handler (PTransferUtils.setFileTransferHandler): a drag exports the selected files
 * as a file list and as their paths, one per line. A drop is accepted like the table's: it counts
 * as done when the chooser is a PIDragDropPeer whose drop is enabled; the file box then reports the
 * drop to its dialog (drop rule), nothing is copied.
 */
public class PFileTransferHandler extends TransferHandler implements UIResource {

	protected Transferable createTransferable(JComponent c) {
		if (c instanceof JFileChooser) {
			JFileChooser fc = (JFileChooser) c;
			// Single selection gives one file or an empty array, so both modes produce an array.
			File[] files = fc.isMultiSelectionEnabled() ? fc.getSelectedFiles()
					: (fc.getSelectedFile() != null ? new File[] { fc.getSelectedFile() } : new File[0]);
			// With nothing selected no transferable is made, so no drag starts.
			if (files != null && files.length > 0) {
				return new FileTransferable(Arrays.asList(files));
			}
		}
		return null;
	}

	/**
	 * Any flavor is accepted while the component is enabled.
	 */
	public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
		// The flavors are not checked here; importData decides whether a drop counts.
		return comp.isEnabled();
	}

	/**
	 * Returns true only for a PIDragDropPeer whose drop is enabled.
	 */
	public boolean importData(JComponent comp, Transferable transfer) {
		try {
			if (comp instanceof PIDragDropPeer) {
				// The transferred data is never read; true only marks the drop as done.
				return ((PIDragDropPeer) comp).isDropEnabled();
			}
			return false;
		} catch (Exception e) {
			// Any exception from the peer counts as not imported.
			return false;
		}
	}

	/**
	 * Copy only, so a drag never moves or deletes files.
	 */
	public int getSourceActions(JComponent c) {
		return COPY;
	}

	/** The files as a file list, their paths as text and the paths as a plain string. */
	static class FileTransferable extends PBasicTransferable {
		private final List<File> files;

		FileTransferable(List<File> files) {
			// Nulls are passed and plainData is set afterwards, so no HTML flavors are offered and
			// the plain and string flavors are.
			super(null, null);
			this.files = files;
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < files.size(); i++) {
				// Paths are separated by newlines with no trailing newline; two files give
				// "/a/x\n/a/y".
				if (i > 0) {
					sb.append("\n");
				}
				sb.append(files.get(i).getAbsolutePath());
			}
			this.plainData = sb.toString();
		}

		@Override
		protected DataFlavor[] getRicherFlavors() {
			return new DataFlavor[] { DataFlavor.javaFileListFlavor };
		}

		@Override
		protected Object getRicherData(DataFlavor flavor) throws UnsupportedFlavorException {
			if (DataFlavor.javaFileListFlavor.equals(flavor)) {
				// The list is returned as stored, backed by the chooser's array.
				return files;
			}
			throw new UnsupportedFlavorException(flavor);
		}
	}
}
