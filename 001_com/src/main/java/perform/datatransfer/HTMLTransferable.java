package perform.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * HTML text together with its plain text version (TextPaneTransferHandler,
 * TextAreaTransferHandler). The HTML flavors (a whole document, a selection or a fragment, all as
 * String) give the HTML text; the string flavor gives the plain text.
 */
public class HTMLTransferable implements Transferable {

	/** The flavors offered and accepted, HTML first. */
	public static final DataFlavor[] supportedFlavors = { DataFlavor.allHtmlFlavor,
			DataFlavor.selectionHtmlFlavor, DataFlavor.fragmentHtmlFlavor, DataFlavor.stringFlavor };

	protected String htmlText;
	protected String plainText;

	public HTMLTransferable(String htmlText, String plainText) {
		this.htmlText = htmlText;
		this.plainText = plainText;
	}

	/**
	 * True for a text/html flavor.
	 */
	public static boolean isHtmlFlavor(DataFlavor flavor) {
		// Matches on the MIME type alone, so all three HTML flavors give htmlText; a null flavor
		// is false.
		return (flavor != null) && flavor.isMimeTypeEqual("text/html");
	}

	public DataFlavor[] getTransferDataFlavors() {
		// A copy, so a caller cannot change the shared static array.
		return (DataFlavor[]) supportedFlavors.clone();
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		for (int i = 0; i < supportedFlavors.length; i++) {
			if (supportedFlavors[i].equals(flavor)) {
				return true;
			}
		}
		return false;
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (!isDataFlavorSupported(flavor)) {
			throw new UnsupportedFlavorException(flavor);
		}
		// The string flavor is not text/html and gets plainText; either text is returned as given,
		// even when null.
		return isHtmlFlavor(flavor) ? htmlText : plainText;
	}
}
