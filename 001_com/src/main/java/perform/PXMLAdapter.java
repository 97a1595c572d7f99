/*
 * Writes XML files through a SAX transformer pipeline and reads them back with a validating SAX
 * parser. Writing keeps state: openWrite creates the handler and the output stream, callers then
 * emit startElement, setElement, setCharacters, setComment and endElement in document order, and
 * closeWrite ends the document and releases the stream. Reading runs parseXmlFile, which either
 * sends the parse handler's output to a text file or keeps it in parseBuffer, from which
 * readBuffer takes one string at a time. getObject returns one shared instance, while getNewObject
 * returns separate instances whose write and read state do not interfere.
 */
package perform;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.helpers.AttributesImpl;

import perform.xml.PXMLParseHandler;

public class PXMLAdapter {  
  /**
   * Used by openWrite whenever the caller passes an empty encoding.
   */
  public final static String DEFAULT_ENCODING = "ISO-8859-1";
  
  /**
   * Non-null only between openWrite and closeWrite; openWrite checks it so that any output still
   * open is ended and closed first.
   */
  private StreamResult streamResult           = null;
  /**
   * All element, character and comment methods write through this handler, so each needs an
   * earlier successful openWrite.
   */
  private TransformerHandler handler          = null;
  
  /**
   * Set only when parseXmlFile is given an output file; closeRead closes it and sets it back to
   * null.
   */
  private PrintWriter txtWriter = null;
  
  /**
   * Non-null marks a parse that has run without a closeRead; parseXmlFile calls closeRead first
   * when it finds one.
   */
  private SAXParser parser       = null;
  /**
   * Holds a copy of the strings collected by the last in-memory parse; readBuffer consumes it from
   * the front.
   */
  private Vector    parseBuffer  = null;
  
  /**
   * Shared instance for getObject, created on the first call.
   */
  private static PXMLAdapter object = null; 
  
  protected PXMLAdapter() {
    super();
  }  
  
//--- getObject -----------------------------
  public static PXMLAdapter getObject() {
    if (object == null) {
      object = new PXMLAdapter();
    } // end if
    
    return object;
  } // end getObject  
  
//--- getNewObject --------------------------
  public static PXMLAdapter getNewObject() {
    // A separate instance, so a second write or parse does not close or replace the shared
    // instance's open stream or buffer.
    return new PXMLAdapter();
  } // end getNewObject  
  
//--- openWrite -----------------------------
// Should be called before every write access

  public boolean openWrite(String fileName, String dtdRef, String encoding) throws Throwable {        
    if (streamResult != null) {
      closeWrite();
    } // end if
    
    if (! checkFile(fileName, true)) {
      return false;
    } // end if
    
    SAXTransformerFactory factory = 
      (SAXTransformerFactory) SAXTransformerFactory.newInstance();
    // Indent width for the pretty-printed output; it only takes effect together with the INDENT
    // property set below.
    factory.setAttribute("indent-number", new Integer(4));
    
    handler = factory.newTransformerHandler();   
    Transformer serializer = handler.getTransformer();
    
    // An empty encoding falls back to ISO-8859-1; the same name is used for the writer and for the
    // declared output encoding, so the XML declaration matches the bytes actually written.
    if (encoding.length() == 0) {
      encoding = PXMLAdapter.DEFAULT_ENCODING;
    } // end if
    
    streamResult = new StreamResult( new OutputStreamWriter( 
                       new FileOutputStream(fileName), encoding));
    
    serializer.setOutputProperty(OutputKeys.ENCODING, encoding);

    // An empty dtdRef writes no DOCTYPE line.
    if (dtdRef.length() > 0) {
      serializer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, dtdRef);
    } // end if 
    
    serializer.setOutputProperty(OutputKeys.INDENT, "yes");
    
    // write to the file which you specified
    handler.setResult(streamResult);
    
    // call methods on TransformerHandler 
    handler.startDocument();
    
    // At this point the result is bound and the document has started, so element calls may follow.
    return true;
  } // end openWrite
  
//--- closeWrite ----------------------------
// Should be called after every write access,
// closes the stream resource
  public void closeWrite() throws Throwable {
    // endDocument completes the serialized document; a failure is ignored so that the stream below
    // is still closed.
    if (handler != null) {
      try {
        handler.endDocument();
      } catch (Exception e) {          
      } // end try
      handler = null;
    } // end if
    
    // Each close is tried on its own so that a failure in one does not skip the other; the result
    // was built from a writer, so the writer close is the one that releases the file.
    if (streamResult != null) {
      try {
        streamResult.getOutputStream().close();
      } catch (Exception e) {          
      } // end try
      
      try {
        streamResult.getWriter().close();
      } catch (Exception e) {          
      } // end try
      streamResult = null;
    } // end if
  } // end closeWrite() 
  
//--- startElement --------------------------
  public void startElement(String path, String[] attributes) throws Throwable {
    // Each attribute string is split at its first '=' into name and value, so "id=a=b" gives name
    // id and value a=b; entries without '=' are skipped. Empty namespace URI and local name are
    // passed, so the path becomes the plain qualified element name.
    AttributesImpl          attr = new AttributesImpl();

    int     aCount = attributes.length;
    String  a;
    int     pInd;
    
    for (int i = 0; i < aCount; i++) {
      pInd = attributes[i].indexOf('='); 
      if (pInd != -1) {
        a = attributes[i].substring(0, pInd);
        
        attr.addAttribute("", "", a, "CDATA", attributes[i].substring(pInd + 1));
      } // end if
    } // end for    
    
    handler.startElement("", "", path, attr);
  } // end startElement
  
//--- endElement ----------------------------
  public void endElement(String path) throws Throwable {
    handler.endElement("", "", path);
  } // end endElement
  
 //--- setElement ----------------------------
  public void setElement(String path, String value) throws Throwable {
    // Always writes a start tag and an end tag with no attributes; an empty value gives an element
    // with no text.
    startElement(path, new String[] {});
    if (value.length() > 0) {
      setCharacters(value);
    } // end if
    endElement(path);
  } // end setElement
  
 //--- setCharacters -------------------------
  public void setCharacters(String value) throws Throwable {
    char[] ch = value.toCharArray();
    
    // The serializer escapes markup characters, so callers pass raw text.
    handler.characters(ch, 0, ch.length);
  } // end setCharacters    
  
 //--- setComment ----------------------------
  public void setComment(String value) throws Throwable {
    char[] ch = value.toCharArray();
    
    // Goes through the handler's lexical interface, so the text appears as an XML comment in the
    // output.
    handler.comment(ch, 0, ch.length);
  } // end setComment
  
//--- parseXmlFile --------------------------
  public boolean parseXmlFile(String xmlFile, String outputFile, 
                              String options) throws Throwable {    
    if (parser != null) {
      closeRead();
    } // end if
    
    if (! checkFile(xmlFile, true)) {
      return false;
    } // end if
    
    // With an output file, the parse handler gets a writer that flushes on each println; otherwise
    // txtWriter stays null and the handler collects its results in memory.
    if (outputFile != null) {
      if (! checkFile(outputFile, false)) {
        return false;
      } // end if
      txtWriter = new PrintWriter(new DataOutputStream( 
                      new FileOutputStream(outputFile)), true);
    } // end if
    
    SAXParserFactory  factory = SAXParserFactory.newInstance();
    // A schema made by newSchema() with no sources validates against the schemas that the document
    // itself points to; with namespace awareness and validation turned on, the parse checks the
    // file against those schemas.
    Schema            schema  = 
      SchemaFactory.newInstance( XMLConstants.W3C_XML_SCHEMA_NS_URI ).newSchema(); 
   
    factory.setNamespaceAware( true );  
    factory.setValidating( true );
    factory.setSchema( schema );
      
    parser = factory.newSAXParser();
    
    PXMLParseHandler  pHandler = new PXMLParseHandler(txtWriter, options);
    // Registering the same handler as the lexical handler lets it also receive comments, CDATA
    // boundaries and DTD events.
    parser.setProperty("http://xml.org/sax/properties/lexical-handler", pHandler);

    parser.parse( new File(xmlFile), pHandler);
 
    // File output ends by closing the writer. Otherwise the collected strings are copied before
    // the handler's buffer is cleared, and the out-of-memory flag becomes an exception only after
    // that cleanup, leaving parseBuffer with the previous parse's contents.
    if (txtWriter != null) {
      closeRead();
    } else {
      if (! pHandler.wasOutOfMemory()) {
        parseBuffer = (Vector) pHandler.getBuffer().clone();
      } // end if
      pHandler.clearBuffer(); 
      
      if (pHandler.wasOutOfMemory()) {
        throw new Exception("parseXmlFile: OutOfMemoryError");    
      } // end if
    } // end if
    
    return true;
  } // end parseXmlFile
  
//--- readBuffer ----------------------------
  public String readBuffer() throws Throwable {
    String parseString = null;
    
    // Strings come out in the order they were collected; null means the buffer is drained.
    if (parseBuffer.size() > 0) {
      parseString = (String) parseBuffer.remove(0);
    } // end if
    
    return parseString;
  } // end readBuffer   

//--- closeRead -----------------------------
  public void closeRead() throws Throwable {
    if (txtWriter != null) {
      try {
        txtWriter.close();
      } catch (Exception e) {          
      } // end try
      txtWriter = null;
    } // end if
    
    // Clearing the parser lets a later parseXmlFile skip its own closeRead call.
    parser = null;    
  } // end closeRead

//--- checkFile -----------------------------
  protected boolean checkFile(String fileName, boolean exists) {
    // Returns true whenever a File object can be built for the name; the dialog branches show an
    // error message and return false, except that a missing file is accepted when exists is false.
    File file = null;
    
    try {  
      file = new File(fileName);
    } catch (Throwable ex) {
      try {
        if (ex instanceof FileNotFoundException) {
          if (file.exists()) {
            POptionPane.showMessageDialog(null, "File '" + fileName + "' is already in use !", "ERROR", JOptionPane.ERROR_MESSAGE);
            return false;
          } else {
            if (exists) {
              POptionPane.showMessageDialog(null, "File '" + fileName + "' cannot be opened !", "ERROR", JOptionPane.ERROR_MESSAGE);
              return false;
            } // end if
            return true;
          } // end else
        } // end if
      } catch (Throwable th) {
        POptionPane.showMessageDialog(null, "Exception error: " + th.toString(), "ERROR", JOptionPane.ERROR_MESSAGE);
        return false;
      } // end try
      return false;
    } // end try    
    
    return true;
  } // end checkFile
    
//--- finalize ------------------------------
  protected void finalize() throws Throwable {    
    // Releases the write and read resources and empties the buffer if the adapter is collected
    // while still open.
    closeWrite();
    
    closeRead();
    
    if (parseBuffer != null) {
      parseBuffer.removeAllElements();
      parseBuffer  = null;
    } // end if
  } // end finalize
  
} // end PXMLAdapter
