/*
 * Installs one shared handler instance per component kind on text components, tables, file
 * choosers and trees, or removes a component's handler. It also adds and removes listeners on the
 * platform's default DragSource. Every text component set up here therefore shares the export and
 * drop fields of the same PTextTransferHandler.
 */
package perform.datatransfer;

import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceListener;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;

public final class PTransferUtils {

	protected static final PTableTransferHandler tableTransferHandler = new PTableTransferHandler();
	protected static final PTextTransferHandler textTransferHandler = new PTextTransferHandler();
	protected static final PFileTransferHandler fileTransferHandler = new PFileTransferHandler();
	protected static final PTreeTransferHandler treeTransferHandler = new PTreeTransferHandler();
	/**
	 * Obtained once through DragSource.getDefaultDragSource, so all listeners registered here are
	 * added to that single shared object.
	 */
	protected static final DragSource dragSource = DragSource.getDefaultDragSource();

	public static void setTextTransferHandler(JTextComponent c) {
		c.setTransferHandler(textTransferHandler);
	}

	public static void setTableTransferHandler(JTable c) {
		c.setTransferHandler(tableTransferHandler);
	}

	public static void setFileTransferHandler(JFileChooser c) {
		c.setTransferHandler(fileTransferHandler);
	}

	public static void setTreeTransferHandler(JTree c) {
		c.setTransferHandler(treeTransferHandler);
	}

	public static void delTransferHandler(JComponent c) {
		// Passing null leaves the component with no transfer handler.
		c.setTransferHandler(null);
	}

	public static void addDragSourceListener(DragSourceListener dsl) {
		dragSource.addDragSourceListener(dsl);
	}

	public static void removeDragSourceListener(DragSourceListener dsl) {
		dragSource.removeDragSourceListener(dsl);
	}
}
