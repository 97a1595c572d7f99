package perform.pdfbox;

import java.awt.print.PrinterJob;
import java.io.File;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.PDFPageable;

/**
 * Reads existing PDF files for the system object, on Apache PDFBox: prints them and checks
 * whether they can be read. getObject gives the shared instance, getNewObject one of its own.
 */
public final class PPDFBoxAdapter
{
	/**
	 * Created on the first getObject call and then shared; getNewObject never touches it.
	 */
	private static PPDFBoxAdapter object = null;

	private PPDFBoxAdapter()
	{
	}

	public static PPDFBoxAdapter getObject()
	{
		if (object == null)
			object = new PPDFBoxAdapter();
		return object;
	}

	public static PPDFBoxAdapter getNewObject()
	{
		return new PPDFBoxAdapter();
	}

	/**
	 * Prints a PDF file.
	 *
	 * @param fileName the PDF file
	 * @param printer name of the printer; null or empty prints to the default printer
	 * @param copies number of copies, at least 1
	 * @throws Exception when the file can't be read, the printer is not found or printing fails
	 */
	public void print(String fileName, String printer, int copies) throws Exception
	{
		// The document stays open until job.print() returns, because PDFPageable reads its pages
		// while the job prints.
		try (PDDocument doc = Loader.loadPDF(new File(fileName)))
		{
			PrinterJob job = PrinterJob.getPrinterJob();
			PrintService service = null;
			// A named printer is matched without regard to case against every print service, and
			// the first match wins.
			if (printer != null && printer.length() > 0)
			{
				PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
				for (int i = 0; i < services.length && service == null; i++)
					if (services[i].getName().equalsIgnoreCase(printer))
						service = services[i];
				if (service == null)
					throw new Exception("printer not found: " + printer);
			}
			else
			{
				service = PrintServiceLookup.lookupDefaultPrintService();
				if (service == null)
					throw new Exception("no default printer");
			}
			job.setPrintService(service);
			job.setJobName(new File(fileName).getName());
			// Counts below 1 print one copy, so 0 or -3 become 1.
			job.setCopies(Math.max(1, copies));
			job.setPageable(new PDFPageable(doc));
			job.print();
		}
	}

	/**
	 * @return true when the file can't be read as a PDF document with at least one page
	 */
	public boolean isCorrupt(String fileName)
	{
		try (PDDocument doc = Loader.loadPDF(new File(fileName)))
		{
			// A file that loads but has no pages counts as corrupt, and so does every load
			// failure, including a missing file.
			return doc.getNumberOfPages() < 1;
		}
		catch (Exception ex)
		{
			return true;
		}
	}
}
