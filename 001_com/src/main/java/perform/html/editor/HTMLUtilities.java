/*
 * Static helpers for a Swing HTML editor built on HTMLDocument and JTextPane. They centre one
 * window over another, insert, replace and remove HTML around document elements, strip tags from
 * markup strings, read and set character attributes at the caret or selection, and find content,
 * body and table elements in the element tree. Structural edits rebuild a parent's markup from its
 * children through getElementText and give it back with setInnerHTML. Attribute edits work on new
 * attribute sets that are then applied to the pane or document. Most methods catch exceptions and
 * return null, false or the input unchanged instead of throwing.
 */
package perform.html.editor;

import com.caldadex.services.tools.pkg;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JTextPane;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.HTMLWriter;
import javax.swing.text.html.parser.ParserDelegator;

public class HTMLUtilities{

	/**
	 * Insertion modes for insertHtmlText; each one selects the HTMLDocument insert method of the
	 * same name, relative to the given element.
	 */
	public static final int INSERT_BEFORE_END = 0;
	public static final int INSERT_BEFORE_START = 1;
	public static final int INSERT_AFTER_START = 2;
	public static final int INSERT_AFTER_END = 3;

	/**
	 * Returns the top-left point that centres user, at its preferred size, over refuser's current
	 * bounds, or null if either window is null. With refuser at (100, 50) sized 400x300 and user
	 * preferring 200x100, the result is (100 + 200/2, 50 + 200/2) = (200, 150). A user larger than
	 * refuser gives a point above or left of refuser's corner.
	 */
	public static Point calculateLocationOnScreen( Window refuser, Window user ) 
	{
		if( refuser == null || user == null )
			return null;
		Point ref_location = refuser.getLocation();
		Dimension ref_size = refuser.getSize();
		Dimension user_size = user.getPreferredSize();
		int user_x = ref_location.x + ( ref_size.width - user_size.width ) / 2;
		int user_y = ref_location.y + ( ref_size.height - user_size.height ) / 2;
		Point new_point = new Point( user_x, user_y );
		return ( new_point );
	}

	public static void insertHtmlText(HTMLDocument doc, Element pos, String htmlText, int includeIt ){
		try{
			// An unknown mode falls to default and inserts nothing; errors thrown by the document
			// are swallowed, so the caller gets no sign of failure.
			switch ( includeIt ){
				case INSERT_BEFORE_END:
					doc.insertBeforeEnd( pos, htmlText );
					break;
				case INSERT_BEFORE_START:
					doc.insertBeforeStart( pos, htmlText );
					break;
				case INSERT_AFTER_START:
					doc.insertAfterStart( pos, htmlText );
					break;
				case INSERT_AFTER_END:
					doc.insertAfterEnd( pos, htmlText );
					break;
				default:
					break;
			}
		}
		catch (Exception e){
		}
	}

	public static boolean removeElement( HTMLDocument doc, Element element ){
		// Passing null markup makes replaceElement rebuild the parent without this element, so the
		// element is dropped; the true or false result is passed through.
		return replaceElement( doc, element, null );
	}

	/**
	 * Rebuilds the whole parent: each sibling is serialized back to HTML in order, the target is
	 * replaced by the given markup (or left out when it is null), and the joined text becomes the
	 * parent's new inner HTML. Returns false without changing the document when a sibling's text
	 * is null, and also when any call throws.
	 */
	public static boolean replaceElement( HTMLDocument doc, Element element, String HTML )
	{
		try{
			Element parent = element.getParentElement();
			int count = parent.getElementCount();
			String parentTag = "";
			String elementTag = "";
			boolean error = false;
			for( int i = 0; i < count; i++ ){
				Element el= parent.getElement( i );
				// Elements are compared by identity, so only this exact element instance is
				// replaced.
				if( el != element ){
					elementTag = getElementText( doc, el );
					if( elementTag == null ){
						error = true;
						break;
					}
					else
						parentTag += elementTag;
				}
				else if( HTML != null )
					parentTag += HTML;
			}
			if( !error ){
				// an empty body still needs one paragraph
				if( parent.getName().equals( "body" ) && parentTag.length() == 0 )
				{
					parentTag = "    <p>\n"+
							"     \n" +
							"    </p>";
				}

				doc.setInnerHTML( parent, parentTag );
				return true;
			}
			return false;
		}
		catch( Exception e ){
			return false;
		}
	}

	/**
	 * Removes the opening and closing tags named tagName from a markup string and keeps the text
	 * between them. For example, removeTag("b", "x<b>y</b>z") gives "xyz": the "<b" at 1 ends at
	 * the ">" at 3, so "x" is kept and the scan resumes at 4. It then finds "</b" at 5, keeps "y",
	 * resumes at 9 and appends the tail "z". On any exception the input is returned unchanged.
	 */
	public static String removeTag( String tagName, String tag )
	{
		try
		{
			String tagOpen = "<" + tagName;
			String tagClose = "</" + tagName;
			StringBuffer strb = new StringBuffer();
			int idxOf = 0, idxOfOpen, idxOfClose;
			String subStr = "";
			// The first search looks only for an opening tag; closing tags are searched for only
			// after one has been found, so text before the first opening tag is copied as it is.
			idxOfOpen = indexOfTag( tag, tagOpen, idxOf );
			while( idxOfOpen != -1 )
			{
				int idxChild = tag.indexOf( ">", idxOfOpen + 1 );
				subStr = tag.substring( idxOf, idxOfOpen );
				strb.append( subStr );
				// When no ">" follows, the rest of the string is kept as it is.
				if( idxChild == -1 )
				{
					idxOf = idxOfOpen;
					break;
				}
				idxOf = idxChild + 1;
				idxOfOpen = indexOfTag( tag, tagOpen, idxOf );
				// Both kinds are searched from the same point and the nearer one is taken; max
				// picks the one found when the other is -1, and gives -1 when neither is found.
				idxOfClose = indexOfTag( tag, tagClose, idxOf );
				if( idxOfOpen == -1 || idxOfClose == -1 )
					idxOfOpen = Math.max( idxOfOpen, idxOfClose );
				else
					idxOfOpen = Math.min( idxOfOpen, idxOfClose );
			}
			return strb.append( tag.substring( idxOf ) ).toString();
		}
		catch( Exception e )
		{
			return tag;
		}
	}

	/**
	 * Finds prefix at or after from, but only where it is followed by '>', '/', whitespace or the
	 * end of text. So "<b" matches in "<b>" and "<b class=x>" but is skipped in "<br>". Returns -1
	 * when there is no such match.
	 */
	private static int indexOfTag( String text, String prefix, int from )
	{
		int idx = text.indexOf( prefix, from );
		while( idx != -1 )
		{
			int end = idx + prefix.length();
			if( end >= text.length() )
				return idx;
			char c = text.charAt( end );
			if( c == '>' || c == '/' || Character.isWhitespace( c ) )
				return idx;
			idx = text.indexOf( prefix, idx + 1 );
		}
		return -1;
	}

	/**
	 * Serializes one element to HTML. The writer covers the element's offset range, and overriding
	 * getElementIterator makes it walk only that element's subtree instead of the whole document.
	 */
	public static String getElementText( HTMLDocument doc, Element element ) throws Exception
	{
		StringWriter writer = new StringWriter();
		int startOffset = element.getStartOffset();
		int endOffset = element.getEndOffset();
		HTMLWriter htmlWriter = new HTMLWriter( writer, doc, startOffset, endOffset - startOffset )
		{
			protected ElementIterator getElementIterator()
			{
				return new ElementIterator( element );
			}
		};
		htmlWriter.write();
		return writer.toString();
	}

	/**
	 * Returns the element's text with surrounding whitespace trimmed, but only when the character
	 * element at its start is named "content"; otherwise, or on any exception, it returns null.
	 */
	public static String getContentOfElement(DefaultStyledDocument doc, Element elem){
		try{
			Element ch = doc.getCharacterElement(elem.getStartOffset());
			if (!ch.getName().equals("content"))
				return null;
			int startOffset = elem.getStartOffset();
			return doc.getText(startOffset, elem.getEndOffset() - startOffset).trim();
		}
		catch (Exception e){
			return null;
		}
	}

	/**
	 * Reads the HTML tag stored under StyleConstants.NameAttribute. An element that carries
	 * AbstractDocument.ElementNameAttribute, or whose name value is not an HTML.Tag, yields null.
	 */
	public static HTML.Tag getElementTag( Element element ){
		AttributeSet as = element.getAttributes();
		Object tag = as.getAttribute( AbstractDocument.ElementNameAttribute ) != null ?
				null : as.getAttribute( StyleConstants.NameAttribute );
		return ( tag instanceof HTML.Tag )? ( HTML.Tag )tag : null;
	}

	/**
	 * Finds the paragraph at position, collects the "content" leaves beneath it, takes the first
	 * one whose range contains position, and returns the attribute stored under the css tag.
	 * Returns null when nothing matches or a call throws; the error is written to the tracer only
	 * when pkg.trace is set.
	 */
	public static Object getSelectedValue( JTextPane jtp, HTML.Tag css, int position ){
		Object retValue=null;
		try{
			Element p=((DefaultStyledDocument)jtp.getDocument()).getParagraphElement(position);
			Element cont=getContentElement(getContentElement(p), position);
			retValue=((AbstractDocument.AbstractElement)cont).getAttribute(css);
		}
		catch(Exception e){
			if(pkg.trace)
				pkg.getTracer().write("HTMLUtilities","getSelectedValue",e.toString());
		}
		return retValue;
	}

	/**
	 * Rebuilds the pane's character attributes. Every current entry except the one keyed by tag is
	 * copied; when value's text is non-empty, tag is added back, mapped to a new set that holds
	 * only key=value. Because setCharacterAttributes is called with replace set to true, an empty
	 * value removes the tag entry. Returns true once the attributes are set, and false on any
	 * exception, including a null value.
	 */
	public static boolean setSelectedValue( JTextPane jtp, HTML.Tag tag, HTML.Attribute key, Object value ){
		boolean retValue = false;
		try{
			SimpleAttributeSet tagAtr = new SimpleAttributeSet();
			SimpleAttributeSet paramAtr = new SimpleAttributeSet();
			AttributeSet atr = jtp.getCharacterAttributes();
			Enumeration ae = atr.getAttributeNames();
			Object object;
			while( ae.hasMoreElements() ){
				object = ae.nextElement();
				Object oj=atr.getAttribute(object);
				if(!object.equals(tag))
					paramAtr.addAttribute(object,oj);
			}
			if(value.toString().length()>0){
				tagAtr.addAttribute(key,value);
				paramAtr.addAttribute(tag,tagAtr);
			}
			jtp.setCharacterAttributes(paramAtr, true);
			retValue=true;
		}
		catch(Exception e){
			if(pkg.trace)
				pkg.getTracer().write("HTMLUtilities","setSelectedValue",e.toString());
		}
		return retValue;
	}

	/**
	 * Collects the paragraph elements that the selection overlaps, in order, by jumping from each
	 * paragraph's end offset to the next. An empty selection gives an empty list. For a selection
	 * 5..20 over paragraphs 0..10 and 10..30, the paragraphs found at 5 and at 10 are added, and
	 * the loop stops at 30.
	 */
	public static ArrayList getSelectedElements(JTextPane jtp){
		HTMLDocument doc= ((HTMLDocument)jtp.getDocument());
		ArrayList retValue = new ArrayList();
		int spos = jtp.getSelectionStart(),
				epos = jtp.getSelectionEnd();
		if( spos == epos ) return retValue;
		int len = epos - spos;
		Element p;
		for( int pos = spos, cur = Integer.MAX_VALUE; pos < spos + len; pos = cur ){
			p = doc.getParagraphElement( pos );
			cur = p.getEndOffset();
			// A paragraph whose end offset equals the current position would not move the loop
			// forward, so the walk ends here instead of repeating it.
			if( pos == cur ) return retValue;
			else retValue.add( p );
		}
		return retValue;
	}

	/**
	 * Returns, in document order, every element named "content" (ignoring case) in the subtree,
	 * the given element included; a null element gives an empty array.
	 */
	public static Element[] getContentElement( Element element ){
		ArrayList list = new ArrayList();
		getContentElement( element, list );
		int size = list.size();
		Element[] elements = new Element[ size ];
		System.arraycopy( list.toArray(), 0, elements, 0, size );
		return elements;
	}

	/**
	 * Depth-first and pre-order: the element is checked before its children, so the list follows
	 * document order.
	 */
	protected static void getContentElement( Element element, ArrayList list ){
		if( element != null ){
			if( element.getName().equalsIgnoreCase( "content" ) )
				list.add( element );
		}
		if( element != null )
			for( int i = 0; i < element.getElementCount(); i++ )
				getContentElement( element.getElement( i ), list );
	}

	/**
	 * Returns the first element whose range contains position, with the end offset counted as
	 * inside. A position on the border of two adjacent leaves therefore picks the earlier one.
	 * Returns null if none match or if arr is null.
	 */
	public static Element getContentElement( Element arr[], int position ){
		Element retValue = null;
		try{
			for( int i=0; i<arr.length; i++ ){
				if( position >= arr[ i ].getStartOffset() && position <= arr[ i ].getEndOffset() ){
					retValue = arr[ i ];
					break;
				}
			}
		}
		catch ( Exception e ){ }
		return retValue;
	}

	/**
	 * Returns the first direct child of the document's first root whose name attribute is the
	 * given tag, compared by identity, or null if there is none.
	 */
	public static Element getElementOfRoot( HTMLDocument doc, HTML.Tag tag )
	{
		// only the direct children of the first root element are searched
		Element[] elem = doc.getRootElements();
		Element rCh = null;
		for( int i = 0; i < elem[0].getElementCount(); i++ )
		{
			Element ch = elem[ 0 ].getElement( i );
			if( ch.getAttributes().getAttribute( StyleConstants.NameAttribute ) == tag)
			{
				rCh = ch;
				break;
			}
		}
		return rCh;
	}

	/**
	 * Looks the key up by walking the attribute names and comparing them with equals; returns null
	 * when the key is absent or a call throws.
	 */
	public static Object getAttribute(Element elem, Object key){
		Object ret=null;
		try{
			AttributeSet attrib=elem.getAttributes();
			Enumeration ae=attrib.getAttributeNames();
			while(ae.hasMoreElements()){
				Object zname=ae.nextElement();
				if(zname.equals(key)){
					ret=attrib.getAttribute(zname);
					break;
				}
			}
		}
		catch(Exception e){
		}
		return ret;
	}

	/**
	 * Wraps the string in double quotes, so abc becomes "abc".
	 */
	public static String quotetString(String str){
		return Character.toString('\"')+str+Character.toString('\"');
	}

	/**
	 * Copies the kit's current input attributes into a new set; passing that set later to
	 * transferFormatStep2 puts them back.
	 */
	public static SimpleAttributeSet transferFormatStep1(JTextPane jtp){
		HTMLEditorKit kit=((HTMLEditorKit)jtp.getEditorKit());
		SimpleAttributeSet sas=new SimpleAttributeSet();
		AttributeSet atr=kit.getInputAttributes();
		sas.addAttributes(atr);
		return sas;
	}
	public static void transferFormatStep2(JTextPane jtp,SimpleAttributeSet sas){
		HTMLEditorKit kit=((HTMLEditorKit)jtp.getEditorKit());
		MutableAttributeSet attr = kit.getInputAttributes();
		// Removing every attribute before adding the saved ones makes the input attributes equal
		// the saved set rather than a merge of old and new.
		attr.removeAttributes(attr);
		attr.addAttributes(sas);
	}

	/**
	 * Parses the HTML from the reader and returns only its text nodes joined in order, with a
	 * newline for each BR tag; all other tags and comments are dropped. An IOException is traced
	 * when pkg.trace is set, and the text gathered up to that point is returned.
	 */
	public static String extractText(Reader mTargetReader){
		final ArrayList vectXCpy=new ArrayList();
		HTMLEditorKit.ParserCallback cb=new HTMLEditorKit.ParserCallback(){
			public void handleText(char str[],int num){
				vectXCpy.add(new String(str));
			}
			public void handleStartTag(HTML.Tag tag,MutableAttributeSet attSet,int pos){
			}
			public void handleEndTag(HTML.Tag tag,int pos){
			}
			public void handleSimpleTag(HTML.Tag tag,MutableAttributeSet attSet,int pos){
				if(tag.equals(HTML.Tag.BR))
					vectXCpy.add("\n");
			}
			public void handleComment(char str[],int num){
			}
			public void handleError(String err,int num){
			}
		};
		try{
			ParserDelegator pdg=new ParserDelegator();
			pdg.parse(mTargetReader,cb,true);
		}
		catch(IOException e){
			if(pkg.trace)
				pkg.getTracer().write("HTMLUtilities","extractText",e.toString());
		}
		String text="";
		for(int w=0;w<vectXCpy.size();w++){
			String subu=(String)vectXCpy.get(w);
			text+=subu;
		}
		return text;
	}

	/**
	 * Depth-first search that returns the first element, starting with parent itself, whose name
	 * equals childTag ignoring case. When posInParent is non-negative, the element must also start
	 * at or after that offset; a negative value turns the offset check off. Returns null when
	 * nothing matches.
	 */
	public static Element getChildElement( Element parent, String childTag, int posInParent ) throws Exception
	{
		if( parent != null )
			if( parent.getName().equalsIgnoreCase( childTag ) )
				if( !( posInParent >= 0 ) || ( posInParent >= 0 && (parent.getStartOffset() >= posInParent ) ) )
					return parent;
		Element child = null;
		if( parent != null )
		{
			for( int i = 0; i < parent.getElementCount(); i++ )
			{
				child = getChildElement( parent.getElement( i ), childTag, posInParent );
				if( child != null ) return child;
			}
		}
		return child;
	}

	/**
	 * Returns the sibling just before element in its parent; gives null when element is not found
	 * among the children or when a call throws.
	 */
	public static Element getElementBefore( Element element )
	{
		Element retValue = null;
		try
		{
			Element parent = element.getParentElement();
			int count = parent.getElementCount();
			for( int i = 0; i < count; i++ )
			{
				if( parent.getElement( i ) == element )
				{
					retValue = parent.getElement( i - 1 );
					break;
				}
			}
		}
		catch( Exception e )
		{ }
		return retValue;
	}

	/**
	 * Walks up from the parent through the ancestors, looking for one named "table". Returns true
	 * when one is found, and false otherwise or when element is null.
	 */
	public static boolean isInsideTable( Element element )
	{
		try
		{
			Element root = element.getParentElement();
			while( root != null && !root.getName().equals( "table" ) )
				root = root.getParentElement();
			if( root == null )
				return false;
			else
				return true;
		}
		catch( Exception e )
		{
			return false;
		}

	}
	
	/**
	 * Finds the nearest ancestor named "td" and returns true when the element's start offset falls
	 * in that cell's first child. Returns false when there is no such cell or a call throws.
	 */
	public static boolean isFirstElementInTableCell( Element element )
	{
		try
		{
			Element root = element.getParentElement();
			while( root != null && !root.getName().equals( "td" ) )
				root = root.getParentElement();
			if( root != null && root.getElementIndex( element.getStartOffset() ) == 0 )
				return true;
			else
				return false;
				
		}
		catch( Exception e )
		{
			return false;
		}
		
	}
	

	
	/**
	 * Removes the given attributes from every selected paragraph of the <code>TextPane</code>.
	 * 
	 * @param text		the current TextPane
	 */
	public static void removeAttributesOfSelectedElements( HTMLComponents.TextPane text, Object[] atts, HTML.Tag tag ) throws Exception
	{
		/* The children of a selected paragraph are handled one by one, so that a nested
		 * element such as a table keeps its own attributes instead of being treated
		 * together with the surrounding text as one single element.
		 */
		ArrayList al = HTMLUtilities.getSelectedElements( text );
		Element e;
		int size = al.size();
		int j;
		for( int i = 0; i < size; i++ )
		{
			e = ( Element ) al.get( i );
			j = e.getElementCount();
			// A paragraph without children is cleaned as a single element.
			if ( j > 0 )
			{
				for ( int k = 0; k < j; k++ )
					removeAttributesOfElement( text, e.getElement( k ), atts, tag );
			}
			else
				removeAttributesOfElement( text, e, atts, tag );
		}
	}
	
	/**
	 * The cleaned copy is applied through the document's replaceAttributes, which is given e's own
	 * name.
	 */
	private static void removeAttributesOfElement( HTMLComponents.TextPane text, Element e, Object[] atts, HTML.Tag tag ) throws Exception
	{
		int size = atts.length;
		// copy the element's attributes and remove the given ones from the copy
		SimpleAttributeSet sas = new SimpleAttributeSet();
		sas.addAttributes( e.getAttributes() );
		for ( int i = 0; i < size; i++ )
			sas.removeAttribute( atts[ i ] );

		/* Nested attribute sets (e.g. the one stored under a tag) have to be
		 * cleaned as well
		 */
		Enumeration ae = sas.getAttributeNames();
		Object obj;
		SimpleAttributeSet subSas;
		Object subAs;
		Object tempTag = null;
		while ( ae.hasMoreElements() )
		{
			obj = ae.nextElement();
			subAs = sas.getAttribute( obj );
			if ( subAs instanceof SimpleAttributeSet )
			{
				subSas = ( SimpleAttributeSet ) sas.getAttribute( obj );
				for ( int i = 0; i < size; i++ )
					subSas.removeAttribute( atts[ i ] );
				// Only the set stored under the given tag is dropped when it ends up empty; other
				// emptied nested sets stay in the copy.
				if ( tag != null )
					if ( obj.equals( tag ) && subSas.getAttributeCount() == 0 )
					{	// clear the tag
						tempTag = tag;
					} 
			}
		}
		if ( tempTag != null )	// the tag has no attributes left, remove it
		{
			sas.removeAttribute( tempTag );
		}

		HTMLComponents.PHTMLDocument doc = ( HTMLComponents.PHTMLDocument) text.getDocument();
		doc.replaceAttributes( e, sas, e.getName() );
	}

	/**
	 * Returns the first child of the default root whose HTML tag is BODY, or null when none is
	 * found or a call throws.
	 */
	public static Element getBodyElement( HTMLDocument doc ){
		Element retValue = null;
		try{
			Element parent = doc.getDefaultRootElement();
			int count = parent.getElementCount();
			for( int i = 0; i < count; i++ ){
				Element ch = parent.getElement( i );
				if( getElementTag( ch ).equals( HTML.Tag.BODY ) )
				{
					retValue = ch;
					break;
				}
			}
		}
		catch( Exception e ){ }
		return retValue;
	}
}
