package perform.datatransfer;

import com.caldadex.services.jdlg.controls.PIDragDropPeer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.plaf.UIResource;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;

import perform.PPopupUnits;
import perform.PTreeUtils;

/**
 * Tree handler (PTransferUtils.setTreeTransferHandler), the tree's counterpart of
 * PTableTransferHandler: a drag exports the selected nodes as text (PPopupUnits.getTreeContent,
 * one node per line, indented by level); a drop counts as done when the tree is a PIDragDropPeer
 * whose drop is enabled.
 */
public class PTreeTransferHandler extends TransferHandler implements UIResource {

	protected Transferable createTransferable(JComponent c) {
		if (c instanceof JTree) {
			JTree tree = (JTree) c;
			try {
				// Any exception while reading the tree means no transferable, so the drag does not
				// start.
				DefaultMutableTreeNode root = PTreeUtils.getRootNode(tree);
				// A tree without a root gives nothing to export.
				if (root != null) {
					// Plain text only; the null HTML means no HTML flavors are offered.
					return new PBasicTransferable(PPopupUnits.getTreeContent(tree, root), null);
				}
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Any flavor is accepted while the component is enabled.
	 */
	public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
		return comp.isEnabled();
	}

	/**
	 * Returns true only for a PIDragDropPeer whose drop is enabled.
	 */
	public boolean importData(JComponent comp, Transferable transfer) {
		try {
			if (comp instanceof PIDragDropPeer) {
				// The transferred data is never read; true only marks the drop as done, and any
				// exception counts as not imported.
				return ((PIDragDropPeer) comp).isDropEnabled();
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Copy only, so a drag never removes tree nodes.
	 */
	public int getSourceActions(JComponent c) {
		return COPY;
	}
}
