/*
 * Prints a component through java.awt.print, splitting it over pages when it does not fit. print()
 * shows the print dialog and, if the user confirms, starts the job with this object as its
 * Printable. The job then calls the page method for each index until it returns NO_SUCH_PAGE. Each
 * page is scaled to the imageable width, shifted to its tile and painted with double buffering
 * turned off.
 */
package perform.print;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.RepaintManager;

public class PPrintComponent implements Printable {
    private Component componentToBePrinted;
    /**
     * Kept across print() calls on one instance, so the dialog offers the earlier choices and
     * printer again.
     */
    private PrintRequestAttributeSet attributes = null;
    private PrintService ps = null;

    public static void printComponent(Component componentToBePrinted) throws Throwable {
        new PPrintComponent(componentToBePrinted).print();
    }

    public PPrintComponent(Component componentToBePrinted) {
        this.componentToBePrinted = componentToBePrinted;
    }

    public void print() throws Throwable {
        PrinterJob printJob = PrinterJob.getPrinterJob();
        printJob.setPrintable(this);

        if (ps != null) {
            // A printer that cannot be set is ignored, and the job keeps its default service.
            try {
                printJob.setPrintService(ps);
            } catch (Exception ex) {
            }
        }
        if (attributes == null) {
            attributes = new HashPrintRequestAttributeSet();
        }
        printJob.setPrintable(this);
        if (printJob.printDialog(attributes)) {
            ps = printJob.getPrintService();
            printJob.print(attributes);
        }
    }

    public int print(Graphics g, PageFormat pageForm, int pageIx)
            throws PrinterException {
        int status = Printable.PAGE_EXISTS;
        Graphics2D g2d = (Graphics2D) g;

        //Disable double buffering
        disableDoubleBuffering(componentToBePrinted);
        //Get size of component
        Dimension d = componentToBePrinted.getSize();

        double compWid = d.width;
        double compHt = d.height;
        //Get imageable size
        double panelHt = pageForm.getImageableHeight();
        double panelWid = pageForm.getImageableWidth();

        // The scale comes from the width alone; extra height is split over rows.
        double a=getScaleFactor(compWid, panelWid);


        int nCol = (int) Math.ceil((a * compWid) / panelWid);
        int nRow = (int) Math.ceil((a * compHt) / panelHt);
        // Example: a 1200 by 1800 component on a 600 by 800 imageable area gives a = 0.5, nCol = 1
        // and nRow = ceil(900 / 800) = 2, so there are 2 pages, and page 1 is column 0, row 1.
        int totalNumPages = nCol + nRow - 1;
        int currentPageColIx = pageIx % nCol;
        int currentRowPageIx = pageIx / nCol;

        if (pageIx >= totalNumPages) {
            status = Printable.NO_SUCH_PAGE;
            // Restored here too, because this call also turned double buffering off.
            enableDoubleBuffering(componentToBePrinted);
        } else {
            // User (0,0) is typically outside the imageable area, so we must
            // translate by the X and Y values in the PageFormat to avoid clipping



            g2d.translate(pageForm.getImageableX(), pageForm.getImageableY());
            // Applied before scaling, so the tile offsets are in page units: row 1 shifts the
            // drawing up by one imageable height.
            g2d.translate(-currentPageColIx*panelWid, -currentRowPageIx*panelHt);



            // Print the magnification to fit the paper
            g2d.scale(a,a);

            //Print it
            componentToBePrinted.paint(g2d);

            //Enable double buffering enabled
            enableDoubleBuffering(componentToBePrinted);

            status = Printable.PAGE_EXISTS;
        }

        return status;
    }

    public static void disableDoubleBuffering(Component c) {
        RepaintManager currentManager = RepaintManager.currentManager(c);
        // The component then paints straight into the printer graphics rather than into an
        // offscreen buffer.
        currentManager.setDoubleBufferingEnabled(false);
    }

    public static void enableDoubleBuffering(Component c) {
        RepaintManager currentManager = RepaintManager.currentManager(c);
        currentManager.setDoubleBufferingEnabled(true);
    }

    public static double getScaleFactor(double compSize, double panelSize) {
        double a=1.0;
        try {
            // Only shrinks the component; one no wider than the panel prints at scale 1.
            if (compSize > panelSize) {
                a = panelSize / compSize;
                // Flooring to three decimals keeps the scaled width at or below the panel width:
                // 600 / 1400 = 0.4285... becomes 0.428.
                a = Math.floor(a * 1000) / 1000;
            }
        } catch (Exception ex) {
            a=1.0;
        }
        return a;
    }

    protected void finalize() throws Throwable {
        componentToBePrinted=null;
        attributes=null;
        ps=null;
    }
}
