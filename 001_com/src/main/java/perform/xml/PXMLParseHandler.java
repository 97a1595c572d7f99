/*
 * Turns a SAX parse into one text line per element start, text chunk and comment. Each line joins
 * the type constant, the nesting level and the content with sep. Lines go to the given PrintWriter
 * or, when it is null, into a Vector read through getBuffer. Comment lines come only if the parser
 * is given this object as its lexical handler. An OutOfMemoryError while buffering empties the
 * buffer and stops all further buffering, which wasOutOfMemory reports.
 */
package perform.xml;

import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

public class PXMLParseHandler extends DefaultHandler implements LexicalHandler {

	public static final int TYPE_ELEMENT = 0;

	public static final int TYPE_TEXT = 1;

	public static final int TYPE_COMMENT = 2;



	private PrintWriter txtWriter = null;

	private Vector tmpTxtBuffer = null;

	/**
	 * Raised before an element's line is written and lowered at its end, so the root element is at
	 * level 1.
	 */
	private int level = 0;

	private boolean printToBuffer = false;

	private boolean outOfMemory = false;

	protected String sep = null;

	public PXMLParseHandler(PrintWriter writer, String sep) {
		super();
		this.sep = sep;
		if (writer != null) {
			txtWriter = writer;
		} else {
			printToBuffer = true;
			tmpTxtBuffer = new Vector();
		}
	}


	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void endDocument() throws SAXException {
	}


	@Override
	public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
		level++;

		String sName = localName;
		if ("".equals (sName))
			sName = qName; // namespaceAware = false

		String sOut = "";

		if (attrs != null) {
			try {
				int iLength = attrs.getLength();
				for (int i = 0; i < iLength; i++) {
					String attName = attrs.getLocalName(i); // Attr name
					if ("".equals (attName))
						attName = attrs.getQName(i);
					sOut += sep + attName;
					sOut += "=";
					sOut += attrs.getValue(i);
				}
			} catch (Exception e) {
			}
		}
		println(TYPE_ELEMENT + sep + level + sep + deleteEscapeChars(sName) + sOut);
	}


	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		level--;
	}


	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Text lines sit one level below their element, so text in the root is at level 2. SAX may
		// split one text node over several calls, which gives several lines.
		level++;

		String sOut = deleteEscapeChars(new String (ch, start, length));
		// Whitespace between elements, such as a newline plus indentation, reduces to an empty
		// string and writes no line.
		if (sOut.length() > 0) {
			println(TYPE_TEXT + sep + level + sep + sOut);
		}

		level--;
	}


	//LexicalHandler
	@Override
	public void comment(char[] ch, int start, int length) throws SAXException {
		String sOut = deleteEscapeChars(new String (ch, start, length));
		// Unlike text, a comment keeps the enclosing element's level and is written even when
		// empty.
		println(TYPE_COMMENT + sep + level + sep + sOut);
	}


	//LexicalHandler
	@Override
	public void startCDATA() throws SAXException {
	}

	//LexicalHandler
	@Override
	public void endCDATA() throws SAXException {
	}

	//LexicalHandler
	@Override
	public void startEntity(String name) throws SAXException {
	}

	//LexicalHandler
	@Override
	public void endEntity(String name) throws SAXException {
	}

	//LexicalHandler
	@Override
	public void startDTD(String name, String publicId, String systemId) throws SAXException {
	}

	//LexicalHandler
	@Override
	public void endDTD() throws SAXException {
	}

	/**
	 * Splits on newlines and tabs, trims each piece and joins the pieces with nothing between. For
	 * example, a, newline, two spaces, b becomes ab, while spaces inside a piece stay.
	 */
	private String deleteEscapeChars(String sText) {
		StringBuffer sOut = new StringBuffer();
		StringTokenizer stokz = new StringTokenizer(sText, "\n\t");
		while (stokz.hasMoreTokens()) {
			sOut.append(stokz.nextToken().trim());
		}
		return sOut.toString();
	}

	private boolean println(String sLine) {
		try {
			if (!printToBuffer) {
				txtWriter.println(sLine);
			} else if (!outOfMemory) {
				tmpTxtBuffer.addElement(sLine);
			}
			return true;
		}
		catch(Throwable fEE) {
			if (fEE instanceof OutOfMemoryError) {
				outOfMemory = true;
				try {
					tmpTxtBuffer.removeAllElements();
				}
				catch(Throwable fE) {}
			}
			return false;
		}
	}

	/**
	 * Null in writer mode and after clearBuffer.
	 */
	public Vector getBuffer() {
		return tmpTxtBuffer;
	}

	public void clearBuffer() {
		if (tmpTxtBuffer != null) {
			tmpTxtBuffer.removeAllElements();
			tmpTxtBuffer = null;
		}
	}

	public boolean wasOutOfMemory() {
		return outOfMemory;
	}

	@Override
	protected void finalize() throws Throwable {
		txtWriter = null;
		clearBuffer();
		sep = null;
	}

}
