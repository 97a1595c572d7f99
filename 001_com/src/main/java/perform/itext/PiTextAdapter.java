/*
 * Keeps one PDF document under construction, plus the settings for the next one, and maps each
 * doc* attribute to an OpenPDF call. Page size, margins, font, leading and the image bounds live
 * in fields; setDocnew builds Document and PdfWriter from them and resets the per-document header,
 * footer, watermark, passwords and tables, and setDocopen must come before any content. Content
 * goes into the flow through document.add or at absolute coordinates on the writer's direct
 * content. Fallible steps run through run(), which turns an exception into 11 and records its
 * message; PageDecoration paints header, footer and watermark as each page ends.
 */
package perform.itext;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.Barcode128;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import perform.barcode.PZXingAdapter;

/**
 * Builds PDF documents for the system object's doc* attributes, on OpenPDF. One instance holds one
 * document at a time; getObject gives the shared instance, getNewObject one of its own.
 */
public final class PiTextAdapter implements PIiTextAdapter
{
	/**
	 * Shared instance, created on the first getObject call.
	 */
	private static PiTextAdapter object = null;

	/**
	 * File of the last docnew, or the one set by docfileset; used when docnew names none.
	 */
	private String fileName = "";
	private Document document = null;
	private PdfWriter writer = null;

	private Rectangle pageSize = PageSize.A4;
	/**
	 * Left, right, top, bottom, in points; 36 is half an inch.
	 */
	private float[] margins = { 36f, 36f, 36f, 36f };
	private String fontName = FontFactory.HELVETICA;
	private float fontSize = 10f;
	private int fontStyle = Font.NORMAL;
	private boolean unicode = false;
	/**
	 * Cached font; null means getFont rebuilds it from fontName, fontSize, fontStyle and unicode.
	 */
	private Font font = null;
	/**
	 * 0 means 1.5 times the font size, see getLeading.
	 */
	private float leading = 0f;
	private float charSpacing = 0f;
	private int textCut = 0;
	private int tabSpaces = 0;
	/**
	 * 0 keeps the library's default version; otherwise the minor digit, '2' to '7'.
	 */
	private char pdfVersion = 0;

	private final List headerLines = new ArrayList();
	private final List footerLines = new ArrayList();
	private Image headerImage = null;
	private Image footerImage = null;
	private String watermark = null;
	private float watermarkSize = 60f;
	private String userPassword = null;
	private String ownerPassword = null;

	/**
	 * table takes the cells; outerTable holds tables. Each becomes null once it is added
	 * somewhere.
	 */
	private PdfPTable table = null;
	private PdfPTable outerTable = null;
	/**
	 * Image taken when a file field is empty.
	 */
	private Image buffer = null;
	/**
	 * 0 means the page area between the margins.
	 */
	private float maxImageWidth = 0f;
	private float maxImageHeight = 0f;

	private String lastError = "";

	private PiTextAdapter()
	{
	}

	public static PiTextAdapter getObject()
	{
		if (object == null)
			object = new PiTextAdapter();
		return object;
	}

	public static PiTextAdapter getNewObject()
	{
		return new PiTextAdapter();
	}

	// ------------------------------------------------------------------ helpers

	/** A step that may throw; run() turns its outcome into 0 or 11. */
	private interface Step
	{
		void run() throws Throwable;
	}

	/**
	 * Any Throwable is caught, runtime ones such as a NumberFormatException from num included, so
	 * a setter built on run reports failure only through 11 and lastError; success clears
	 * lastError.
	 */
	private int run(Step step)
	{
		try
		{
			step.run();
			lastError = "";
			return 0;
		}
		catch (Throwable t)
		{
			lastError = t.getMessage() != null ? t.getMessage() : t.toString();
			return 11;
		}
	}

	/**
	 * Splits at each occurrence of sep, taken literally, not as a regular expression. The result
	 * has at most limit fields, and the last keeps the rest, separators included:
	 * fields("10;20;a;b", ";", 3) gives "10", "20", "a;b". Limit 0 sets no cap. A null value gives
	 * one empty field, and an empty sep gives the value whole.
	 */
	private static String[] fields(String value, String sep, int limit)
	{
		if (value == null)
			return new String[] { "" };
		if (sep == null || sep.length() == 0)
			return new String[] { value };
		List list = new ArrayList();
		int from = 0;
		int i;
		while ((limit <= 0 || list.size() < limit - 1) && (i = value.indexOf(sep, from)) != -1)
		{
			list.add(value.substring(from, i));
			from = i + sep.length();
		}
		list.add(value.substring(from));
		return (String[]) list.toArray(new String[list.size()]);
	}

	/**
	 * A missing or blank field gives def; a comma counts as decimal point, so "12,5" is 12.5.
	 * Other text throws, and run reports that as 11.
	 */
	private static float num(String[] f, int i, float def)
	{
		if (i >= f.length || f[i].trim().length() == 0)
			return def;
		return Float.parseFloat(f[i].trim().replace(',', '.'));
	}

	private static String fmt(float f)
	{
		// Whole numbers lose the ".0": 36f gives "36", 10.5f gives "10.5".
		return f == (int) f ? String.valueOf((int) f) : String.valueOf(f);
	}

	private void needDocument() throws Exception
	{
		if (document == null)
			throw new Exception("no document: docnew first");
	}

	private void needOpen() throws Exception
	{
		needDocument();
		if (!document.isOpen())
			throw new Exception("document not open: docopen first");
	}

	private void needClosed() throws Exception
	{
		if (document != null && document.isOpen())
			throw new Exception("document is open");
	}

	private void needTable(PdfPTable t) throws Exception
	{
		if (t == null)
			throw new Exception("no table: doctablenew or doctablepnew first");
	}

	private Font getFont() throws Exception
	{
		if (font == null)
		{
			// In unicode mode fontName is loaded as a font file, embedded with Identity-H
			// encoding; otherwise FontFactory looks the name up.
			if (unicode)
				font = new Font(BaseFont.createFont(fontName, BaseFont.IDENTITY_H, BaseFont.EMBEDDED), fontSize, fontStyle);
			else
				font = FontFactory.getFont(fontName, FontFactory.defaultEncoding, false, fontSize, fontStyle);
		}
		return font;
	}

	private float getLeading() throws Exception
	{
		// With font size 10 and no leading set this gives 15.
		return leading > 0f ? leading : getFont().getSize() * 1.5f;
	}

	/** Tabs become spaces, and lines longer than the cut length are cut into more lines. */
	private List textLines(String text)
	{
		// Tabs are replaced first, so the cut length counts the spaces they become.
		if (tabSpaces > 0)
			text = text.replace("\t", " ".repeat(tabSpaces));
		List lines = new ArrayList();
		// The -1 keeps trailing empty lines: "a\n" gives "a" and "".
		String[] parts = text.split("\n", -1);
		for (int i = 0; i < parts.length; i++)
		{
			String line = parts[i];
			// With textCut 4, "abcdefghij" becomes "abcd", "efgh", "ij".
			while (textCut > 0 && line.length() > textCut)
			{
				lines.add(line.substring(0, textCut));
				line = line.substring(textCut);
			}
			lines.add(line);
		}
		return lines;
	}

	private Chunk chunk(String text) throws Exception
	{
		Chunk chunk = new Chunk(text, getFont());
		if (charSpacing != 0f)
			chunk.setCharacterSpacing(charSpacing);
		return chunk;
	}

	private Phrase phrase(String text) throws Exception
	{
		return new Phrase(chunk(text));
	}

	private Image image(String file) throws Exception
	{
		// A blank file name takes the image buffer; an empty buffer fails the step.
		if (file.trim().length() == 0)
		{
			if (buffer == null)
				throw new Exception("image buffer is empty");
			return Image.getInstance(buffer);
		}
		return Image.getInstance(file.trim());
	}

	private Image barcode(String code, float height) throws Exception
	{
		Barcode128 bc = new Barcode128();
		bc.setCode(code);
		if (height > 0f)
			bc.setBarHeight(height);
		// While the document is open the barcode is drawn as a template on the writer; otherwise
		// it becomes a black-on-white AWT image, so it can be buffered before docopen.
		if (writer != null && document.isOpen())
			return bc.createImageWithBarcode(writer.getDirectContent(), null, null);
		return Image.getInstance(bc.createAwtImage(Color.BLACK, Color.WHITE), null);
	}

	private static Image qrcode(String text, float size) throws Throwable
	{
		// The generator gets whole pixels and the image is then scaled to the size in points:
		// 100.7 gives a 100 pixel code shown at 100.7 points.
		int side = (int) size;
		Image img = Image.getInstance(PZXingAdapter.getQrCode(text, side, 1, null, null), null);
		img.scaleAbsolute(size, size);
		return img;
	}

	private void addFitted(Image img) throws Exception
	{
		// Only scales down, keeping the aspect ratio. On A4 with 36 point margins the default
		// width is 595 - 72 = 523.
		float w = maxImageWidth > 0f ? maxImageWidth : document.right() - document.left();
		float h = maxImageHeight > 0f ? maxImageHeight : document.top() - document.bottom();
		if (img.getScaledWidth() > w || img.getScaledHeight() > h)
			img.scaleToFit(w, h);
		document.add(img);
	}

	/** Writes header, footer and watermark on each page as it ends. */
	private final class PageDecoration extends PdfPageEventHelper
	{
		/**
		 * Header lines start half the top margin below the page top and go down by the leading.
		 * Footer lines start high enough that the last one sits half the bottom margin above the
		 * page bottom. The watermark goes under the content, turned 45 degrees about the page
		 * centre.
		 */
		public void onEndPage(PdfWriter w, Document d)
		{
			try
			{
				PdfContentByte cb = w.getDirectContent();
				Rectangle page = d.getPageSize();
				float lead = getLeading();
				float y = page.getTop() - margins[2] / 2f;
				if (headerImage != null)
				{
					headerImage.setAbsolutePosition(d.left(), page.getTop() - headerImage.getScaledHeight() - 4f);
					cb.addImage(headerImage);
				}
				for (int i = 0; i < headerLines.size(); i++, y -= lead)
					ColumnText.showTextAligned(cb, Element.ALIGN_LEFT, phrase((String) headerLines.get(i)), d.left(), y, 0f);
				// Bottom margin 36, leading 15, three footer lines: y is 18 + 30 = 48, then 33,
				// then 18.
				y = margins[3] / 2f + lead * (footerLines.size() - 1);
				if (footerImage != null)
				{
					footerImage.setAbsolutePosition(d.left(), 4f);
					cb.addImage(footerImage);
				}
				for (int i = 0; i < footerLines.size(); i++, y -= lead)
					ColumnText.showTextAligned(cb, Element.ALIGN_LEFT, phrase((String) footerLines.get(i)), d.left(), y, 0f);
				if (watermark != null)
				{
					Font wf = FontFactory.getFont(FontFactory.HELVETICA_BOLD, watermarkSize, Font.NORMAL, Color.LIGHT_GRAY);
					ColumnText.showTextAligned(w.getDirectContentUnder(), Element.ALIGN_CENTER, new Phrase(watermark, wf),
							page.getWidth() / 2f, page.getHeight() / 2f, 45f);
				}
			}
			catch (Exception ex)
			{
				// A failure only lands in lastError, so the page still ends.
				lastError = ex.toString();
			}
		}
	}

	// ------------------------------------------------------------------ document

	public int setDocfileset(String value, String sep)
	{
		fileName = value.trim();
		return 0;
	}

	public int setDocnew(final String value, final String sep)
	{
		return run(() -> {
			// Only refused while a document is open.
			needClosed();
			String[] f = fields(value, sep, 3);
			String file = f[0].trim().length() > 0 ? f[0].trim() : fileName;
			if (file.length() == 0)
				throw new Exception("no file name");
			if (f.length > 1 && f[1].trim().length() > 0)
			{
				// A size given here stays in pageSize for later documents too.
				pageSize = PageSize.getRectangle(f[1].trim());
				if (f.length > 2 && f[2].trim().equalsIgnoreCase("L"))
					pageSize = pageSize.rotate();
			}
			// document and writer are replaced only after the writer is made, so a bad file name
			// leaves the adapter as it was.
			Document doc = new Document(pageSize, margins[0], margins[1], margins[2], margins[3]);
			PdfWriter w = PdfWriter.getInstance(doc, new FileOutputStream(file));
			if (pdfVersion != 0)
				w.setPdfVersion(pdfVersion);
			w.setPageEvent(new PageDecoration());
			document = doc;
			writer = w;
			fileName = file;
			headerLines.clear();
			footerLines.clear();
			headerImage = null;
			footerImage = null;
			watermark = null;
			userPassword = null;
			ownerPassword = null;
			table = null;
			outerTable = null;
		});
	}

	public int setDocopen(int value)
	{
		return run(() -> {
			needDocument();
			needClosed();
			// Encryption must be set before open; it permits printing and uses 128-bit standard
			// encryption.
			if (userPassword != null)
				writer.setEncryption(userPassword.getBytes(), ownerPassword != null ? ownerPassword.getBytes() : null,
						PdfWriter.ALLOW_PRINTING, PdfWriter.STANDARD_ENCRYPTION_128);
			document.open();
		});
	}

	public int setDocclose(int value)
	{
		return run(() -> {
			needDocument();
			Document doc = document;
			// Fields are cleared before closing, so the adapter is ready for docnew even if
			// closing throws.
			document = null;
			writer = null;
			table = null;
			outerTable = null;
			// A document that was never opened still gets its one page, so the file is a valid PDF.
			if (!doc.isOpen())
				doc.open();
			if (doc.getPageNumber() == 0)
				doc.add(new Chunk(""));
			doc.close();
		});
	}

	public int setDociheader(final String value, final String sep)
	{
		return run(() -> {
			String[] f = fields(value, sep, 2);
			// A blank file clears the image; the scale is applied only when a second field exists,
			// and a blank one means 100.
			if (f[0].trim().length() == 0)
			{
				headerImage = null;
				return;
			}
			Image img = Image.getInstance(f[0].trim());
			if (f.length > 1)
				img.scalePercent(num(f, 1, 100f));
			headerImage = img;
		});
	}

	public int setDoctheaderln(String value, String sep)
	{
		// Tabs and cuts are applied now, with the settings in force at this call, not when the
		// page is painted.
		headerLines.addAll(textLines(value));
		return 0;
	}

	public int setDoctheader(String value, String sep)
	{
		headerLines.clear();
		// An empty value only clears the text.
		if (value.length() > 0)
			headerLines.addAll(textLines(value));
		return 0;
	}

	public int setDocifooter(final String value, final String sep)
	{
		return run(() -> {
			String[] f = fields(value, sep, 2);
			if (f[0].trim().length() == 0)
			{
				footerImage = null;
				return;
			}
			Image img = Image.getInstance(f[0].trim());
			if (f.length > 1)
				img.scalePercent(num(f, 1, 100f));
			footerImage = img;
		});
	}

	public int setDoctfooterln(String value, String sep)
	{
		footerLines.addAll(textLines(value));
		return 0;
	}

	public int setDoctfooter(String value, String sep)
	{
		footerLines.clear();
		if (value.length() > 0)
			footerLines.addAll(textLines(value));
		return 0;
	}

	public int setDoctextln(final String value, String sep)
	{
		return run(() -> {
			needOpen();
			List lines = textLines(value);
			for (int i = 0; i < lines.size(); i++)
			{
				String line = (String) lines.get(i);
				// An empty line becomes a space so it still takes up one line of height.
				Paragraph p = new Paragraph(getLeading(), chunk(line.length() > 0 ? line : " "));
				document.add(p);
			}
		});
	}

	public int setDocimage(final String value, final String sep)
	{
		return run(() -> {
			needOpen();
			String[] f = fields(value, sep, 2);
			Image img = image(f[0]);
			// An explicit percent is used as is; without one the image is fitted to the bounds.
			if (f.length > 1 && f[1].trim().length() > 0)
			{
				img.scalePercent(num(f, 1, 100f));
				document.add(img);
			}
			else
				addFitted(img);
		});
	}

	// ------------------------------------------------------------------ tables

	private static PdfPTable newTable(String value, String sep) throws Exception
	{
		String[] f = fields(value, sep, 2);
		// Truncated: "3.7" gives 3 columns; the width percent defaults to 100.
		int columns = (int) num(f, 0, 0f);
		if (columns < 1)
			throw new Exception("column count must be 1 or more: " + value);
		PdfPTable t = new PdfPTable(columns);
		t.setWidthPercentage(num(f, 1, 100f));
		return t;
	}

	public int setDoctablenew(final String value, final String sep)
	{
		// Replaces any current table; it is not added.
		return run(() -> table = newTable(value, sep));
	}

	public int setDoctablepnew(final String value, final String sep)
	{
		return run(() -> outerTable = newTable(value, sep));
	}

	public int setDoctablepcellnew(final String value, String sep)
	{
		return run(() -> {
			needTable(outerTable);
			outerTable.addCell(phrase(value));
		});
	}

	public int setDoctablepcelladd()
	{
		return run(() -> {
			needTable(outerTable);
			needTable(table);
			// completeRow fills a partly filled last row with empty cells so it is kept.
			table.completeRow();
			outerTable.addCell(table);
			table = null;
		});
	}

	public int setDoctablecolw(final String value, final String sep)
	{
		return run(() -> {
			needTable(table);
			// A blank width counts as 1. setWidths rejects a count that differs from the table's
			// column count, which run reports as 11.
			String[] f = fields(value, sep, 0);
			float[] w = new float[f.length];
			for (int i = 0; i < f.length; i++)
				w[i] = num(f, i, 1f);
			table.setWidths(w);
		});
	}

	public int setDoctableadd(final String value, String sep)
	{
		return run(() -> {
			needOpen();
			// "p" selects the outer table; any other value selects the current table.
			boolean outer = value.trim().equalsIgnoreCase("p");
			PdfPTable t = outer ? outerTable : table;
			needTable(t);
			t.completeRow();
			document.add(t);
			if (outer)
				outerTable = null;
			else
				table = null;
		});
	}

	public int setDoctablecelltxt(final String value, String sep)
	{
		return run(() -> {
			needTable(table);
			table.addCell(phrase(value));
		});
	}

	public int setDoctablecellimg(final String value, final String sep)
	{
		return run(() -> {
			needTable(table);
			// Only the first field is used; true scales the image to fit the cell.
			table.addCell(new PdfPCell(image(fields(value, sep, 2)[0]), true));
		});
	}

	public int setDoctablecelltab(String value, String sep)
	{
		return run(() -> {
			needTable(table);
			needTable(outerTable);
			// Here the nesting is reversed: the outer table becomes a cell of the current table.
			outerTable.completeRow();
			table.addCell(outerTable);
			outerTable = null;
		});
	}

	// ------------------------------------------------------------------ direct content

	public int setDocdirecttext(final String value, final String sep)
	{
		return run(() -> {
			needOpen();
			// With limit 3 the text may itself contain the separator. It is written as a single
			// line, without tab or cut handling.
			String[] f = fields(value, sep, 3);
			if (f.length < 3)
				throw new Exception("x, y and text expected: " + value);
			ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_LEFT, phrase(f[2]), num(f, 0, 0f), num(f, 1, 0f), 0f);
		});
	}

	public int setDocdirectvartext(final String value, final String sep)
	{
		return run(() -> {
			needOpen();
			String[] f = fields(value, sep, 0);
			if (f.length < 3)
				throw new Exception("x, y and text expected: " + value);
			float x = num(f, 0, 0f);
			float y = num(f, 1, 0f);
			// Each field after y is one line: y 700 with leading 15 puts the lines at 700, 685,
			// 670.
			for (int i = 2; i < f.length; i++, y -= getLeading())
				ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_LEFT, phrase(f[i]), x, y, 0f);
		});
	}

	public int setDocdirectimage(final String value, final String sep)
	{
		return run(() -> {
			needOpen();
			String[] f = fields(value, sep, 5);
			if (f.length < 3)
				throw new Exception("file, x and y expected: " + value);
			Image img = image(f[0]);
			// The size is set only when both width and height fields exist; a blank one keeps the
			// image's own value.
			if (f.length > 4)
				img.scaleAbsolute(num(f, 3, img.getWidth()), num(f, 4, img.getHeight()));
			img.setAbsolutePosition(num(f, 1, 0f), num(f, 2, 0f));
			writer.getDirectContent().addImage(img);
		});
	}

	public int setDocdirectimagetopage(final String value, final String sep)
	{
		return run(() -> {
			needOpen();
			Image img = image(value);
			Rectangle page = document.getPageSize();
			// Stretched to the page without keeping the aspect ratio, and drawn under the content
			// so text stays on top.
			img.scaleAbsolute(page.getWidth(), page.getHeight());
			img.setAbsolutePosition(0f, 0f);
			writer.getDirectContentUnder().addImage(img);
		});
	}

	public int setDocblankline(final String value, String sep)
	{
		return run(() -> {
			needOpen();
			// A value that is not a number throws, and the step returns 11.
			int n = value.trim().length() > 0 ? Integer.parseInt(value.trim()) : 1;
			for (int i = 0; i < n; i++)
				document.add(new Paragraph(getLeading(), " ", getFont()));
		});
	}

	public int setDocdirectborder(final String value, final String sep)
	{
		return run(() -> {
			needOpen();
			String[] f = fields(value, sep, 5);
			if (f.length < 4)
				throw new Exception("x, y, width and height expected: " + value);
			PdfContentByte cb = writer.getDirectContent();
			// Line width defaults to 1; x and y give the lower left corner.
			cb.setLineWidth(num(f, 4, 1f));
			cb.rectangle(num(f, 0, 0f), num(f, 1, 0f), num(f, 2, 0f), num(f, 3, 0f));
			cb.stroke();
		});
	}

	public int setDocpagebr(int value)
	{
		return run(() -> {
			needOpen();
			document.newPage();
		});
	}

	// ------------------------------------------------------------------ settings

	public int setDocmargins(final String value, final String sep)
	{
		return run(() -> {
			String[] f = fields(value, sep, 4);
			float[] m = new float[4];
			// A blank or missing field keeps the current margin.
			for (int i = 0; i < 4; i++)
				m[i] = num(f, i, margins[i]);
			margins = m;
			if (document != null)
				document.setMargins(m[0], m[1], m[2], m[3]);
		});
	}

	public int setDocfont(final String value, final String sep)
	{
		return run(() -> {
			String[] f = fields(value, sep, 3);
			String style = f.length > 2 ? f[2].trim().toLowerCase() : "";
			String name = f[0].trim().length() > 0 ? f[0].trim() : fontName;
			float size = num(f, 1, fontSize);
			// The letters b and i may appear anywhere in the style; anything else gives a normal
			// font.
			int st = (style.indexOf('b') != -1 ? Font.BOLD : 0) | (style.indexOf('i') != -1 ? Font.ITALIC : 0);
			String oldName = fontName;
			float oldSize = fontSize;
			int oldStyle = fontStyle;
			fontName = name;
			fontSize = size;
			fontStyle = st;
			font = null;
			// The font is built to check the new settings; on failure the old ones come back, so
			// the next text still has a working font.
			try
			{
				getFont();
			}
			catch (Exception ex)
			{
				fontName = oldName;
				fontSize = oldSize;
				fontStyle = oldStyle;
				font = null;
				throw ex;
			}
		});
	}

	public int setDocbufbarcode(final String value, final String sep)
	{
		return run(() -> {
			String[] f = fields(value, sep, 2);
			// Height 0 keeps the library's bar height.
			buffer = barcode(f[0], num(f, 1, 0f));
		});
	}

	public int setDocdirectbarcode(final String value, final String sep)
	{
		return run(() -> {
			needOpen();
			String[] f = fields(value, sep, 3);
			if (f.length < 3)
				throw new Exception("x, y and code expected: " + value);
			Image img = barcode(f[2], 0f);
			img.setAbsolutePosition(num(f, 0, 0f), num(f, 1, 0f));
			writer.getDirectContent().addImage(img);
		});
	}

	public int setDocbarcode(final String value, final String sep)
	{
		return run(() -> {
			needOpen();
			String[] f = fields(value, sep, 2);
			document.add(barcode(f[0], num(f, 1, 0f)));
		});
	}

	public int setDocbufqrcode(final String value, final String sep)
	{
		return run(() -> {
			String[] f = fields(value, sep, 2);
			buffer = qrcode(f[0], num(f, 1, 100f));
		});
	}

	public int setDocdirectqrcode(final String value, final String sep)
	{
		return run(() -> {
			needOpen();
			String[] f = fields(value, sep, 4);
			if (f.length < 4)
				throw new Exception("x, y, size and text expected: " + value);
			Image img = qrcode(f[3], num(f, 2, 100f));
			img.setAbsolutePosition(num(f, 0, 0f), num(f, 1, 0f));
			writer.getDirectContent().addImage(img);
		});
	}

	public int setDocqrcode(final String value, final String sep)
	{
		return run(() -> {
			needOpen();
			String[] f = fields(value, sep, 2);
			document.add(qrcode(f[0], num(f, 1, 100f)));
		});
	}

	public int setDocsize(final String value, final String sep)
	{
		return run(() -> {
			String[] f = fields(value, sep, 2);
			Rectangle r;
			// A second field other than L means width and height in points, e.g. "595;842";
			// otherwise the first field names a size and L turns it to landscape.
			if (f.length > 1 && f[1].trim().length() > 0 && !f[1].trim().equalsIgnoreCase("L"))
				r = new Rectangle(num(f, 0, 0f), num(f, 1, 0f));
			else
			{
				r = PageSize.getRectangle(f[0].trim());
				if (f.length > 1 && f[1].trim().equalsIgnoreCase("L"))
					r = r.rotate();
			}
			pageSize = r;
			if (document != null)
				document.setPageSize(r);
		});
	}

	public int setDocpassword(final String value, final String sep)
	{
		return run(() -> {
			// setDocnew resets the passwords, so they must be set between docnew and docopen.
			needClosed();
			String[] f = fields(value, sep, 2);
			userPassword = f[0];
			// An empty owner field leaves the owner password unset.
			ownerPassword = f.length > 1 && f[1].length() > 0 ? f[1] : null;
		});
	}

	public int setDocimagebounds(final String value, final String sep)
	{
		return run(() -> {
			String[] f = fields(value, sep, 2);
			maxImageWidth = num(f, 0, 0f);
			maxImageHeight = num(f, 1, 0f);
		});
	}

	public int setDocwatermark(final String value, final String sep)
	{
		return run(() -> {
			String[] f = fields(value, sep, 2);
			watermark = f[0].length() > 0 ? f[0] : null;
			// The size defaults to 60 points when the field is missing or blank.
			watermarkSize = num(f, 1, 60f);
		});
	}

	public int setDocbufimage(final String value, String sep)
	{
		return run(() -> buffer = Image.getInstance(value.trim()));
	}

	public int setDoclinedist(final String value, String sep)
	{
		// 0 or less brings back the default of 1.5 times the font size.
		return run(() -> leading = Float.parseFloat(value.trim().replace(',', '.')));
	}

	public int setDocchardist(final String value, String sep)
	{
		return run(() -> charSpacing = Float.parseFloat(value.trim().replace(',', '.')));
	}

	public int setDocmergedocs(final String value, final String sep)
	{
		return run(() -> {
			String[] f = fields(value, sep, 0);
			if (f.length < 2)
				throw new Exception("target and sources expected: " + value);
			// Works on its own Document and writer, separate from the adapter's current document;
			// sources are appended in the order given.
			Document doc = new Document();
			PdfCopy copy = new PdfCopy(doc, new FileOutputStream(f[0].trim()));
			doc.open();
			try
			{
				for (int i = 1; i < f.length; i++)
				{
					PdfReader reader = new PdfReader(f[i].trim());
					for (int p = 1; p <= reader.getNumberOfPages(); p++)
						copy.addPage(copy.getImportedPage(reader, p));
					copy.freeReader(reader);
					reader.close();
				}
			}
			finally
			{
				// Closing in finally finishes the target file even when a source fails.
				doc.close();
			}
		});
	}

	public int setDoctextcutln(int value)
	{
		// A negative value becomes 0, which means no cutting.
		textCut = Math.max(0, value);
		return 0;
	}

	public int setDocreducesize(final String value, final String sep)
	{
		return run(() -> {
			String[] f = fields(value, sep, 2);
			if (f.length < 2)
				throw new Exception("source and target expected: " + value);
			PdfReader reader = new PdfReader(f[0].trim());
			// Objects that nothing refers to are dropped, and the copy is written with full
			// compression.
			reader.removeUnusedObjects();
			PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(f[1].trim()));
			stamper.setFullCompression();
			stamper.close();
			reader.close();
		});
	}

	public int setDoctabspaces(int value)
	{
		tabSpaces = Math.max(0, value);
		return 0;
	}

	public int setDocwriteuccs(final String value, String sep)
	{
		return run(() -> {
			// "1" or "true" turns it on, anything else off. The font is rebuilt only on a change
			// and reverts if building fails; in unicode mode fontName must name a font file.
			boolean u = value.trim().equals("1") || value.trim().equalsIgnoreCase("true");
			if (u != unicode)
			{
				unicode = u;
				font = null;
				try
				{
					getFont();
				}
				catch (Exception ex)
				{
					unicode = !u;
					font = null;
					throw ex;
				}
			}
		});
	}

	public int setDocpdfversion(final String value, String sep)
	{
		return run(() -> {
			String v = value.trim();
			if (!v.matches("1\\.[2-7]"))
				throw new Exception("PDF version 1.2 to 1.7 expected: " + value);
			// Keeps the minor digit: "1.4" gives '4'. The current writer takes it only while its
			// document is not yet open.
			pdfVersion = v.charAt(2);
			if (writer != null && !document.isOpen())
				writer.setPdfVersion(pdfVersion);
		});
	}

	// ------------------------------------------------------------------ getters

	public String getDocmargins(String sep)
	{
		return fmt(margins[0]) + sep + fmt(margins[1]) + sep + fmt(margins[2]) + sep + fmt(margins[3]);
	}

	public String getDocsize(String sep)
	{
		return fmt(pageSize.getWidth()) + sep + fmt(pageSize.getHeight());
	}

	public String getDoclinedist()
	{
		try
		{
			// If the font cannot be built, the raw setting is shown, 0 when unset.
			return fmt(getLeading());
		}
		catch (Exception ex)
		{
			return fmt(leading);
		}
	}

	public String getDocchardist()
	{
		return fmt(charSpacing);
	}

	public String getDoclasterror()
	{
		return lastError;
	}

	public int getDoctextcutln()
	{
		return textCut;
	}

	public String getItextversion()
	{
		return Document.getVersion();
	}
}
