package perform.itext;

/**
 * The document (PDF) builder behind the system object's doc* attributes. Each setter takes the
 * attribute's value and the system object's separator (the fields of a value are separated by it),
 * and returns 0 on success or 11 when the step failed; the reason is kept for getDoclasterror.
 * Coordinates and sizes are in points (1/72 inch), measured from the lower left page corner.
 */
public interface PIiTextAdapter
{
	/** Output file of the next docnew that names none. */
	int setDocfileset(String value, String sep);

	/** New document: "[file][sep pagesize[sep L]]"; size and margins set before stay in force. */
	int setDocnew(String value, String sep);

	/** Opens the document for content: header, footer, watermark and password must be set before. */
	int setDocopen(int value);

	/** Closes and writes the document. */
	int setDocclose(int value);

	/** Header image: "file[sep scalepercent]". */
	int setDociheader(String value, String sep);

	/** Adds a line to the header text. */
	int setDoctheaderln(String value, String sep);

	/** Header text; "" clears it. */
	int setDoctheader(String value, String sep);

	/** Footer image: "file[sep scalepercent]". */
	int setDocifooter(String value, String sep);

	/** Adds a line to the footer text. */
	int setDoctfooterln(String value, String sep);

	/** Footer text; "" clears it. */
	int setDoctfooter(String value, String sep);

	/** A paragraph in the current font. */
	int setDoctextln(String value, String sep);

	/** An image in the flow: "file[sep scalepercent]"; an empty file takes the buffered image. */
	int setDocimage(String value, String sep);

	/** New table: "columns[sep widthpercent]". */
	int setDoctablenew(String value, String sep);

	/** New outer table that holds other tables: "columns[sep widthpercent]". */
	int setDoctablepnew(String value, String sep);

	/** A text cell in the outer table. */
	int setDoctablepcellnew(String value, String sep);

	/** Adds the current table as a cell of the outer table. */
	int setDoctablepcelladd();

	/** Relative column widths of the current table: "w1 sep w2 sep ...". */
	int setDoctablecolw(String value, String sep);

	/** Adds the current table (or, with value "p", the outer table) to the document. */
	int setDoctableadd(String value, String sep);

	/** A text cell in the current table. */
	int setDoctablecelltxt(String value, String sep);

	/** An image cell in the current table: "file"; an empty file takes the buffered image. */
	int setDoctablecellimg(String value, String sep);

	/** Adds the outer table as a cell of the current table. */
	int setDoctablecelltab(String value, String sep);

	/** Text at a position: "x sep y sep text". */
	int setDocdirecttext(String value, String sep);

	/** Lines of text at a position, each line the line distance below the one before: "x sep y sep line sep line ...". */
	int setDocdirectvartext(String value, String sep);

	/** Image at a position: "file sep x sep y[sep width sep height]"; an empty file takes the buffered image. */
	int setDocdirectimage(String value, String sep);

	/** Image scaled to the whole page, behind the text. */
	int setDocdirectimagetopage(String value, String sep);

	/** Blank lines: "count" (1 when empty). */
	int setDocblankline(String value, String sep);

	/** Rectangle border: "x sep y sep width sep height[sep linewidth]". */
	int setDocdirectborder(String value, String sep);

	/** Page break. */
	int setDocpagebr(int value);

	/** Margins: "left sep right sep top sep bottom". */
	int setDocmargins(String value, String sep);

	/** Font: "name[sep size[sep style]]", style b, i or bi. */
	int setDocfont(String value, String sep);

	/** Code 128 barcode into the image buffer: "code[sep height]". */
	int setDocbufbarcode(String value, String sep);

	/** Code 128 barcode at a position: "x sep y sep code". */
	int setDocdirectbarcode(String value, String sep);

	/** Code 128 barcode in the flow: "code". */
	int setDocbarcode(String value, String sep);

	/** QR code into the image buffer: "text[sep size]". */
	int setDocbufqrcode(String value, String sep);

	/** QR code at a position: "x sep y sep size sep text". */
	int setDocdirectqrcode(String value, String sep);

	/** QR code in the flow: "text[sep size]". */
	int setDocqrcode(String value, String sep);

	/** Page size: "A4" or another name of a page size, "[sep L]" for landscape, or "width sep height". */
	int setDocsize(String value, String sep);

	/** Passwords: "user[sep owner]"; set before docopen. */
	int setDocpassword(String value, String sep);

	/** Largest size of a flow image: "width sep height"; larger images are scaled down. */
	int setDocimagebounds(String value, String sep);

	/** Watermark text on every page: "text[sep size]"; "" clears it. */
	int setDocwatermark(String value, String sep);

	/** Loads an image file into the image buffer. */
	int setDocbufimage(String value, String sep);

	/** Line distance (leading). */
	int setDoclinedist(String value, String sep);

	/** Character distance (spacing). */
	int setDocchardist(String value, String sep);

	/** Merges documents: "target sep source1 sep source2 ...". */
	int setDocmergedocs(String value, String sep);

	/** Text lines longer than this are cut into more lines; 0 cuts none. */
	int setDoctextcutln(int value);

	/** Writes a compressed copy: "source sep target". */
	int setDocreducesize(String value, String sep);

	/** Number of spaces that a tab becomes in text. */
	int setDoctabspaces(int value);

	/** 1 writes text with an embedded Unicode font (name set by docfont, a TrueType file), 0 with the plain fonts. */
	int setDocwriteuccs(String value, String sep);

	/** PDF version of the next document: "1.2" to "1.7". */
	int setDocpdfversion(String value, String sep);

	/**
	 * The margins as "left sep right sep top sep bottom"; whole numbers come without a decimal
	 * part, for example "36".
	 */
	String getDocmargins(String sep);

	/**
	 * Width and height of the page size for the next or current document, as "width sep height" in
	 * points.
	 */
	String getDocsize(String sep);

	/**
	 * The line distance in effect: when none was set, 1.5 times the font size, for example 15 for
	 * a 10 point font.
	 */
	String getDoclinedist();

	/**
	 * The character distance set by docchardist; 0 when none was set.
	 */
	String getDocchardist();

	/**
	 * The reason kept by the last step that returned 11. Errors while drawing the header, footer
	 * or watermark are also kept here, since a page end returns no code.
	 */
	String getDoclasterror();

	/**
	 * The cut length set by doctextcutln; 0 means lines are not cut.
	 */
	int getDoctextcutln();

	/**
	 * The version text of the PDF library in use.
	 */
	String getItextversion();
}
