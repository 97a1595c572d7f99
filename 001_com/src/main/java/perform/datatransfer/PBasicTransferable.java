package perform.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import javax.swing.plaf.UIResource;

/**
 * Text offered in up to three forms: richer flavors a subclass adds (getRicherFlavors,
 * getRicherData), HTML (htmlData, as text/html String, Reader or InputStream) and plain text
 * (plainData, as text/plain String, Reader or InputStream, and as a String). A form whose data
 * is null is not offered. The flavor lists are built once per class.
 */
public class PBasicTransferable implements Transferable, UIResource {

	protected String plainData;
	protected String htmlData;

	private static DataFlavor[] htmlFlavors;
	private static DataFlavor[] stringFlavors;
	private static DataFlavor[] plainFlavors;

	static {
		try {
			htmlFlavors = new DataFlavor[3];
			// Each list has one entry per representation class that asType handles: String, Reader
			// and InputStream.
			htmlFlavors[0] = new DataFlavor("text/html;class=java.lang.String");
			htmlFlavors[1] = new DataFlavor("text/html;class=java.io.Reader");
			// charset=unicode matches the UTF-16 bytes that asType produces for InputStream.
			htmlFlavors[2] = new DataFlavor("text/html;charset=unicode;class=java.io.InputStream");

			plainFlavors = new DataFlavor[3];
			plainFlavors[0] = new DataFlavor("text/plain;class=java.lang.String");
			plainFlavors[1] = new DataFlavor("text/plain;class=java.io.Reader");
			plainFlavors[2] = new DataFlavor("text/plain;charset=unicode;class=java.io.InputStream");

			stringFlavors = new DataFlavor[2];
			// Both string flavors return plainData unchanged.
			stringFlavors[0] = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=java.lang.String");
			stringFlavors[1] = DataFlavor.stringFlavor;
		} catch (ClassNotFoundException cle) {
			System.err.println("error initializing PBasicTransferable");
		}
	}

	public PBasicTransferable(String plainData, String htmlData) {
		this.plainData = plainData;
		this.htmlData = htmlData;
	}

	/**
	 * The richer flavors first, then HTML, then plain text and strings.
	 */
	public DataFlavor[] getTransferDataFlavors() {
		DataFlavor[] richerFlavors = getRicherFlavors();
		// A null list from getRicherFlavors counts as no richer flavors.
		int nRicher = (richerFlavors != null) ? richerFlavors.length : 0;
		int nHTML = (htmlData != null) ? htmlFlavors.length : 0;
		int nPlain = (plainData != null) ? plainFlavors.length : 0;
		// The string flavors are also plain text, so they are offered only with plainData. For
		// example, with both texts and no richer flavors the list holds 3 + 3 + 2 = 8 flavors, and
		// with plain text only it holds 5.
		int nString = (plainData != null) ? stringFlavors.length : 0;
		DataFlavor[] flavors = new DataFlavor[nRicher + nHTML + nPlain + nString];

		int nDone = 0;
		// The order is the preference order, from the richest form to the plainest.
		if (nRicher > 0) {
			System.arraycopy(richerFlavors, 0, flavors, nDone, nRicher);
			nDone += nRicher;
		}
		if (nHTML > 0) {
			System.arraycopy(htmlFlavors, 0, flavors, nDone, nHTML);
			nDone += nHTML;
		}
		if (nPlain > 0) {
			System.arraycopy(plainFlavors, 0, flavors, nDone, nPlain);
			nDone += nPlain;
		}
		if (nString > 0) {
			System.arraycopy(stringFlavors, 0, flavors, nDone, nString);
		}
		return flavors;
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		// The list is rebuilt on each call, so a flavor whose data is null is never supported.
		DataFlavor[] flavors = getTransferDataFlavors();
		for (int i = 0; i < flavors.length; i++) {
			if (flavors[i].equals(flavor)) {
				return true;
			}
		}
		return false;
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		DataFlavor[] richerFlavors = getRicherFlavors();
		// Richer flavors are checked first, so a subclass that lists an HTML or plain flavor
		// serves it through getRicherData.
		if (isRicherFlavor(richerFlavors, flavor)) {
			return getRicherData(flavor);
		} else if (isFlavor(htmlFlavors, flavor) && htmlData != null) {
			return asType(htmlData, flavor);
		} else if (isFlavor(plainFlavors, flavor) && plainData != null) {
			return asType(plainData, flavor);
		} else if (isFlavor(stringFlavors, flavor) && plainData != null) {
			return plainData;
		}
		throw new UnsupportedFlavorException(flavor);
	}

	private static Object asType(String data, DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		// The form is chosen by the requested flavor's representation class.
		if (String.class.equals(flavor.getRepresentationClass())) {
			return data;
		} else if (Reader.class.equals(flavor.getRepresentationClass())) {
			return new StringReader(data);
		} else if (InputStream.class.equals(flavor.getRepresentationClass())) {
			// charset=unicode: UTF-16 with byte order mark
			return new ByteArrayInputStream(data.getBytes("UTF-16"));
		}
		throw new UnsupportedFlavorException(flavor);
	}

	private static boolean isRicherFlavor(DataFlavor[] richerFlavors, DataFlavor flavor) {
		// A null richer list matches no flavor.
		return (richerFlavors != null) && isFlavor(richerFlavors, flavor);
	}

	private static boolean isFlavor(DataFlavor[] flavors, DataFlavor flavor) {
		for (int i = 0; i < flavors.length; i++) {
			if (flavors[i].equals(flavor)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Flavors a subclass offers before HTML and plain text; none here.
	 */
	protected DataFlavor[] getRicherFlavors() {
		return null;
	}

	/**
	 * The data of one of the richer flavors; none here.
	 */
	protected Object getRicherData(DataFlavor flavor) throws UnsupportedFlavorException {
		return null;
	}
}
