/*
 * Transfer handler for tables that only ever offers COPY. On export it takes the string form of
 * PPopupUnits.getTableContent. If that throws, it builds tab-separated text of the selected rows
 * instead. On import it reads no data and only returns whether the target PIDragDropPeer has drops
 * enabled.
 */
package perform.datatransfer;

import com.caldadex.services.jdlg.controls.PIDragDropPeer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.TransferHandler;
import javax.swing.plaf.UIResource;

import perform.PPopupUnits;

public class PTableTransferHandler extends TransferHandler implements UIResource {

	protected Transferable createTransferable(JComponent c) {
		if (c instanceof JTable) {

			final JTable table = (JTable) c;
			try {
				return new PBasicTransferable(PPopupUnits.getTableContent(table, null, false).toString(), null);
			} catch (Exception dne) {
				// Fallback text puts cells of a selected row in column order, separated by tabs,
				// with rows separated by newlines and null cells left empty. For example, rows (a,
				// b) and (c, null) give "a\tb\nc\t".
				StringBuffer buff = new StringBuffer();
				try {
					int[] rows = table.getSelectedRows();
					int colCount = table.getColumnCount();
					for (int u = 0; u < rows.length; u++) {
						for (int v = 0; v < colCount; v++) {
							Object obj = table.getValueAt(rows[u], v);
							buff.append((obj == null) ? "" : obj.toString());
							if (v != colCount - 1) {
								buff.append("\t");
							}
						}
						if (u != rows.length - 1) {
							buff.append("\n");
						}
					}
					return new PBasicTransferable(buff.toString(), null);
				} catch (OutOfMemoryError __oome) {
					// When memory runs out, the error is shown in a dialog and no transferable is
					// returned, so nothing is copied.
					System.gc();
					JOptionPane.showMessageDialog(null, __oome.toString(), "ERROR", JOptionPane.ERROR_MESSAGE);
				} catch (Exception e) {
				}
			}
			return null;
		}
		return null;
	}

	public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {

		// The offered flavors are ignored, so any enabled component accepts the import.
		if (!comp.isEnabled()) {
			return false;
		}
		return true;
	}

	public boolean importData(JComponent table, Transferable transfer) {
		try {
			// The transferable is never read, and the result is only the peer's drop-enabled flag.
			if ((table != null) && (table instanceof PIDragDropPeer)) {
				PIDragDropPeer drop = (PIDragDropPeer) table;
				return drop.isDropEnabled();
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	public int getSourceActions(JComponent c) {
		return COPY;
	}
}
