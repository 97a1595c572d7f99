package perform.html.editor;

import com.caldadex.services.tools.pkg;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JEditorPane;
import javax.swing.text.View;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Prints an HTML document (the editor's "Print" command): the document is laid out at the width
 * of the printable area and cut into pages of its height. The print dialog comes first; the
 * printing is dropped when the user cancels it.
 */
public class DocumentPrinter implements Printable {

	/** The pane that lays out the document being printed. */
	protected JEditorPane printPane;

	/** The page format chosen for the current print job. */
	protected PageFormat pageFormat;

	public DocumentPrinter() {
	}

	/**
	 * Shows the print dialog and prints the document.
	 */
	public void print(HTMLDocument document) {
		printPane = new JEditorPane();
		printPane.setEditorKit(new HTMLEditorKit());
		printPane.setDocument(document);

		PrinterJob job = PrinterJob.getPrinterJob();
		pageFormat = job.defaultPage();
		job.setPrintable(this, pageFormat);
		try {
			if (job.printDialog()) {
				job.print();
			}
		} catch (PrinterException e) {
			if (pkg.trace)
				pkg.getTracer().write("DocumentPrinter", "print", e.toString());
		} finally {
			// This runs also when the dialog is cancelled or printing fails. The page callback is
			// only called from job.print, which finishes before this point.
			printPane = null;
		}
	}

	/**
	 * Paints page pageIndex: the part of the laid out document from pageIndex times the page
	 * height on; NO_SUCH_PAGE past the end of the document.
	 */
	public int print(Graphics graphics, PageFormat pf, int pageIndex) throws PrinterException {
		Graphics2D g2 = (Graphics2D) graphics;
		// The casts drop fractions of a point, so a page slice can be up to one point smaller than
		// the printable area.
		int width = (int) pf.getImageableWidth();
		int height = (int) pf.getImageableHeight();

		// Lay out at the page width; the height is what the document needs at that width.
		View root = printPane.getUI().getRootView(printPane);
		// An unbounded height makes the root view lay out by width only. The preferred height then
		// gives the full document length at the page width.
		root.setSize(width, Integer.MAX_VALUE);
		int docHeight = (int) Math.ceil(root.getPreferredSpan(View.Y_AXIS));
		printPane.setSize(width, docHeight);
		printPane.validate();

		// The maximum keeps an empty document at one page. Example: with a page height of 700 and
		// a document of 1500, pages 0 to 2 print, and page 3 (3 * 700 = 2100) gives NO_SUCH_PAGE.
		if (pageIndex * height >= Math.max(docHeight, 1)) {
			return NO_SUCH_PAGE;
		}
		// The graphics is moved up by pageIndex * height. The slice that starts at that offset
		// then lands at the top of the printable area, and the clip below is given in these moved
		// coordinates.
		g2.translate(pf.getImageableX(), pf.getImageableY() - pageIndex * height);
		Shape oldClip = g2.getClip();
		g2.clip(new Rectangle(0, pageIndex * height, width, height));
		printPane.paint(g2);
		// The previous clip is restored before returning.
		g2.setClip(oldClip);
		return PAGE_EXISTS;
	}
}
