/*
 * Filters every edit to an EEditText control before it reaches the Swing PlainDocument. Inserted
 * text is first remapped by PTextUtils. For multiline controls it is then limited by total
 * characters, by column width (with word wrapping) and by line count; for single-line controls it
 * is limited by total characters only. Deleting a line break in a column-limited area pulls words
 * up from the next line instead of joining the lines. When a wrap must rewrite the current line,
 * the rewrite and the caret move are queued on the Swing event thread, and two one-shot flags let
 * the resulting remove and insert pass through unchecked.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.services.tools.pkg;

import java.awt.Toolkit;
import java.util.Vector;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

import perform.PString;
import perform.PTextUtils;

/**
 * Limits are read from the control on every call, so a changed limit takes effect on the next
 * edit.
 */
class EPlainDocument extends PlainDocument
{
    //////////////////////////////////////////////////////////////////////////
    //
    // Class variables
    //
    //////////////////////////////////////////////////////////////////////////

    protected EEditText ectrl = null;
    /**
     * One-shot bypass flags. replaceLine sets both before calling JTextArea.replaceRange, whose
     * remove and insert come back into this class. The next multiline remove or insert sees its
     * flag, clears it and goes straight to the base class.
     */
    private boolean skipRemove = false;
    private boolean skipInsert = false;

    //////////////////////////////////////////////////////////////////////////
    //
    // Class methods
    //
    //////////////////////////////////////////////////////////////////////////

    @Override
    public void insertString( int offs, String str, AttributeSet a ) throws BadLocationException
    {
        try
        {
            // From here on the remapped text is what gets measured and inserted, not str.
            String newString = PTextUtils.remapInsertedStrings( str );
            int strLength = newString.length();

            // Only a multiline value of exactly 1 enables the column and line handling; any other
            // value takes the single-line path below.
            if( ectrl.getMultiline() == 1 )
            {
                if( skipInsert )
                {
                    skipInsert = false;
                    super.insertString( offs, newString, a );
                    return;
                }

                // Replace double quotes with single quotes if the control asks for it
                EJTextArea realPeer = (EJTextArea)ectrl.getRealPeer();
                // Quotes are replaced only in strings longer than one character, so a single typed
                // double quote is kept.
                if( strLength > 1 )
                {
                    if( realPeer.isSingleQuote() )
                    {
                        if( newString.indexOf( 0x22 ) != -1 )
                            newString = newString.replace( (char)0x22, (char)0x27 );
                    }
                }

                // Handling maxlines, maxcols and maxchars
                Object[] lineData = null;
                int maxlines = ectrl.getMaxlines();
                int maxcols = ectrl.getMaxcols();
                int maxchars = ectrl.getMaxchars();
                // A limit below 1 means no limit; with all three unset, the text is inserted
                // unchanged in the else branch.
                if( maxcols >= 1 || maxlines >= 1 || maxchars >= 1 )
                {
                    // Getting lines to be inserted
                    String line1 = newString;
                    Vector nLines = new Vector();
                    int length = line1.length();
                    // getNewLines returns line1 as the first segment, nLines as the remaining
                    // segments, and length as the sum of the segment lengths, not counting joining
                    // breaks.
                    lineData = getNewLines( line1, maxcols );
                    line1 = (String)lineData[0];
                    nLines = (Vector)lineData[1];
                    length = ((Integer)lineData[2]).intValue();


                    // == Handling maxchars
                    if( maxchars > 0 )
                    {
                        int docLength = getLength();
                        // Example: maxchars 20, 15 characters present, 8 to insert. newLen is 5,
                        // so only the first 5 characters of the rejoined text are kept and split
                        // again. With no room left, the whole insertion is dropped.
                        if( docLength + length > maxchars )
                        {
                            int newLen = maxchars - docLength;
                            if( newLen > 0 )
                            {
                                lineData = getSubstring( line1, nLines, 0, newLen, maxcols );
                                line1 = (String)lineData[0];
                                nLines = (Vector)lineData[1];
                                length = ((Integer)lineData[2]).intValue();
                            }
                            else
                            {
                                Toolkit.getDefaultToolkit().beep();
                                nLines.clear();
                                nLines = null;
                                return;
                            }
                        }
                    }

                    // === Handling maxcols
					int currLine = -1;
					int lCount = -1;
					int nloffs = line1.length();
					int splitType = 0;
					boolean wordFit = true;
					boolean isLineChanged = false;
					int curStartIdx = -1, curEndIdx = -1;
					String currentLine = null;
					if ( maxcols > 0 )
					{
						JTextArea jta = (JTextArea)ectrl.getRealPeer();
						currLine = jta.getLineOfOffset( offs );
						curStartIdx = jta.getLineStartOffset( currLine );
                        curEndIdx = jta.getLineEndOffset( currLine );
						// currentLine is the caret's line without its line break, read from a
						// snapshot of the whole document.
						char[] chars = ( getText(0, getLength()) ).toCharArray();
						currentLine = getLine( chars, curStartIdx, curEndIdx );
						// In overwrite mode the wrap check runs only when the caret is at the line
						// end or the line already exceeds maxcols; otherwise wordFit stays true
						// and the text is inserted directly.
						if ( !PTextUtils.overwriteMode || ( PTextUtils.overwriteMode && ( (offs == curEndIdx) || ( curEndIdx - curStartIdx > maxcols ) ) ) )
						{
							// --- Is word fit
							lCount = countLines( chars, 1 );
							// getLineEndOffset includes the trailing break on every line but the
							// last, so one is subtracted there to compare visible characters only.
							int caretOffsCorrection = 0;
							if ( currLine == lCount - 1 )
							{
								caretOffsCorrection = 0;
							}
							else
							{
								caretOffsCorrection = 1;
							}

							wordFit = true;
							// Example: maxcols 10, last line "hello worl", and "d" typed at its
							// end. Since 10 + 1 > 10, the word does not fit, unless the inserted
							// text starts with a line break.
							if ( curEndIdx - caretOffsCorrection - curStartIdx + nloffs > maxcols )
							{
								if ( line1.charAt(0) != '\n' )
								{
									wordFit = false;
								}
							}

                            if ( !wordFit )
                            {
                                // A wrap needs a space in the current line. With none,
                                // isLineChanged stays false and the text is later inserted at the
                                // caret, preceded by a line break.
                                int idx = currentLine.lastIndexOf(' ');
                                if ( idx != -1 )
                                {
                                    isLineChanged = true;
                                    // Continuing the example: the last space is at 5 and the caret
                                    // is at the line end, so splitType 2 moves "worl" in front of
                                    // the insertion. This gives line1 "world" and currentLine
                                    // "hello".
                                    if ( offs == curEndIdx )
									{
										splitType = 2;
										line1 = currentLine.substring( idx + 1 ) + line1;
										currentLine = currentLine.substring( 0, idx );
									}
									else
									{
										splitType = 1;
	                                    // If the caret is after the last space, the tail word, the
	                                    // inserted text and the rest of the line after the caret
	                                    // all become line1. If the caret is at or before that
	                                    // space, the insertion stays in currentLine and only the
	                                    // text after the space moves down.
	                                    if ( offs > ( curStartIdx + idx ) )
										{
											line1 = getText( curStartIdx + idx + 1, offs - ( curStartIdx + idx ) - 1 ) + line1 + getText( offs, curEndIdx - offs );
											currentLine = currentLine.substring( 0, idx );
										}
										else
										{
											splitType = 1;
											currentLine = getText( curStartIdx, offs - curStartIdx ) + line1 + getText( offs, (curStartIdx + idx - offs) );
											line1 = getText( curStartIdx + idx + 1, curEndIdx - ( curStartIdx + idx ) - 1);
										}
									}
									// The moved text can itself exceed the width, so it is split
									// again, and nloffs becomes the total segment length.
									if ( line1.length() > maxcols )
									{
										lineData = getNewLines( line1, maxcols );
										line1 = (String)lineData[0];
										nLines = (Vector)lineData[1];
										nloffs = ((Integer)lineData[2]).intValue();
									}
                                }
                            }
						}
					}

                    // === Handling maxlines
                    if( maxlines > 0 )
                    {
						// The line count is taken here only if the column step did not already
						// take it. countLines starts at 1, so an empty document has one line.
						if ( lCount == -1 )
						{
	                    	lCount = countLines( ( getText( 0, getLength() ) ).toCharArray(), 1 );
						}

                        int addLines = nLines.size();
						// The first inserted line still fits into the current line
						if ( nLines.size() > 0 && currentLine != null )
						{
							// A first segment that fits on the caret's line adds no line, so
							// lCount is lowered before the new lines are added.
							if ( currentLine.length() + nloffs <= maxcols )
							{
								lCount--;
							}
						}

						// A wrap that moves text down, or an insertion of a lone line break, adds
						// one more line than nLines shows.
						if ( isLineChanged == true )
						{
							addLines++;
						}

						if ( line1.equals("\n") )
						{
                        	addLines++;
						}

                        // Example: maxlines 5, lCount 4, addLines 3. Only 1 more line fits, so
                        // reduceToMaxLines drops every extra segment and lCount becomes 5. With no
                        // room at all, the insertion is dropped with a beep.
                        if( lCount + addLines > maxlines )
                        {
                            addLines = maxlines - lCount;
                            if( addLines > 0 )
                            {
                                reduceToMaxLines( nLines, addLines );
                                addLines = maxlines;
                                lCount = addLines;
                            }
                            else
                            {
                                Toolkit.getDefaultToolkit().beep();
                                nLines.clear();
                                nLines = null;
                                return;
                            }
                        }
						else
						{
							lCount += addLines;
						}

						// Text that does not fit and cannot be wrapped still breaks onto a new
						// line, which is counted here.
						if ( wordFit == false && isLineChanged == false )
						{
							lCount++;
						}
                    }

                    // === Inserting strings
                    if( wordFit )
                    {
                        // When the text fits, the first segment and the remaining segments are
                        // joined with line breaks and inserted at the caret in one call.
                        if( nLines.size() > 0 )
                        {
                            line1 = line1.concat( ("\n" + PString.join( nLines, "\n" ) ) );
                        }
                        super.insertString( offs, line1, a );
                        nLines.clear();
						nLines = null;
						return;
                    }
                    else if( maxlines < 1 || lCount <= maxlines )
                    {
                        boolean endl = true; // the current line ends with a line break

						// curEndIdx equals the document length only on the last line, which has no
						// trailing break; the replaceLine range and caret offset below differ for
						// that case.
						if( curEndIdx == getLength() )
						{
							endl = false;
						}

                        if( nLines.size() > 0 )
                        {
                            line1 = line1.concat( ("\n" + PString.join( nLines, "\n" ) ) );
                        }
						// For a wrap with the caret inside the line, the moved text goes in at the
						// line end instead. offs is restored afterwards because the caret is
						// placed relative to the original offset.
						int tmpOffsetVal = offs;
						if ( offs < curEndIdx )
						{
							if ( isLineChanged )
							{
								offs = curEndIdx;
							}
						}
						// When the line changed, this insert lands at or after curEndIdx, so the
						// range later passed to replaceLine still covers the old line.
						super.insertString( offs, "\n" + line1, a );
						offs = tmpOffsetVal;

                        if( isLineChanged == true )
						{
							if ( endl == false )
							{
								// On the last line the caret goes to offs + splitType. On other
								// lines the range stops before the line break, so the break is
								// kept, and the caret returns to offs.
								replaceLine( currentLine, curStartIdx, curEndIdx, offs + splitType );
							}
							else
							{
                            	replaceLine( currentLine, curStartIdx, curEndIdx - 1, offs );
							}
						}
                    }
                    else
                        Toolkit.getDefaultToolkit().beep();

                    nLines.clear();
                    nLines = null;
                    return;
                }
                else
                {
                    super.insertString( offs, newString, a );
                    return;
                }
            }
            else// not multiline, just string
            {
                // In single-line mode, quote replacement depends on PTextUtils.vkKeys[5] instead
                // of the control, again only for strings longer than one character.
                if( PTextUtils.vkKeys[ 5 ] && strLength > 1 ) 
                {
                    if( newString.indexOf( 0x22 ) != -1 )
                        newString = newString.replace( (char)0x22, (char)0x27 );
                }

                // Text that fits within maxchars is inserted whole. A longer multi-character
                // string is handed to PTextUtils.text2Maxchars with the component; a single
                // character that does not fit is dropped.
                if( ectrl.getMaxchars() >= ( getLength() + strLength ) ) 
                {
                    super.insertString( offs, newString, a );
                    return;
                }
                else
                {
                    if(strLength>1)
                        PTextUtils.text2Maxchars( (JTextComponent)ectrl.getRealPeer(), newString, ectrl.getMaxchars() );
                }

            }
        }
        catch( Exception e )
        {
            // Any failure, including a failed cast or a null result from the helpers, drops the
            // insertion with a double beep instead of propagating.
            Toolkit.getDefaultToolkit().beep();
            Toolkit.getDefaultToolkit().beep();
            if( pkg.trace )
                pkg.getTracer().write( this, "insertString", "failed: \n" + e.toString() );
        }
    }

    @Override
    public void remove( int offs, int len ) throws BadLocationException
    {
        try
        {
            if( ectrl.getMultiline() == 1 )
            {
                if( skipRemove )
                {
                    skipRemove = false;
                    super.remove( offs, len );
                    return;
                }

                int maxcols = ectrl.getMaxcols();
                // Only deleting a single line break in a column-limited area is handled specially;
                // any other removal falls through to the base class at the end.
                if( maxcols > 0 && len == 1 && getText( offs, len ).charAt(0) == '\n' )
                {
                    int currLine = ((JTextArea)ectrl.getRealPeer()).getLineOfOffset( offs );
                    String currStr = getLine( currLine );
                    String nextStr = getLine( currLine + 1 );
                    // Joining would overflow, so only the leading words of the next line that fit
                    // after a separating space are pulled up. Example: maxcols 10 with lines "abc"
                    // and "de fgh ijklmn". The limit is 6 and the last space before it is at 2, so
                    // "de " is removed from the next line and " de" is inserted after "abc",
                    // before the kept break.
                    if( ( currStr.length() + nextStr.length() ) > maxcols )
                    {
                        int pose = getMaxBlankPos( nextStr, maxcols - currStr.length() - 1 );
                        if( pose != -1 )
                        {
                            super.remove( offs + 1, nextStr.substring(0, pose).length() + 1 );
                            // This call goes through insertString and its limits again. The method
                            // returns whether or not words were moved, so the line break is not
                            // removed in this case.
                            insertString( offs, " " + nextStr.substring(0, pose), null );
                        }
                        return;
                    }
                }
            }
        }
        catch( Exception e )
        {
            Toolkit.getDefaultToolkit().beep();
            Toolkit.getDefaultToolkit().beep();
            if( pkg.trace )
                pkg.getTracer().write( this, "remove", "failed: \n" + e.toString() );
        }

        // Reached for single-line controls, for removals not handled above, and after an exception
        // in the checks.
        super.remove( offs, len );
    }

    private int countLines( char[] vArray, int def )
    {
        // Counts line breaks on top of def, so def 1 yields the number of lines.
        for( int i = 0; i < vArray.length; i++ )
        {
            if( vArray[i] == '\n' )
                def++;
        }

        return def;
    }

    private void reduceToMaxLines( Vector Vector, int lenLost )
    {
        try
        {
            // Keeps the first lenLost - 1 segments and drops the rest; line1 supplies the
            // remaining line. Example: five segments and lenLost 3 leave two.
            for( int i = Vector.size() - 1; i >= lenLost - 1; i-- )
                Vector.removeElementAt( i );
        }
        catch( Exception e )
        {
            if( pkg.trace )
                pkg.getTracer().write( this, "reduceToMaxLines", "failed: \n" + e.toString() );
        }
    }

    /**
     * Walks back from the line end, skipping a trailing break unless the line is only that break.
     * It collects characters until the previous break or the document start, and reverses them;
     * curStartIdx only decides whether the break is skipped.
     */
    private String getLine( char[] vArray, int curStartIdx, int curEndIdx ) throws Exception
	{
		char ch = ' ';
 	    StringBuilder sb = new StringBuilder();
        int idx = curEndIdx;

        if ( ( curEndIdx - curStartIdx ) > 1 )
        {
            if ( vArray[ curEndIdx - 1 ] == '\n' )
            {
                --idx;
            }
        }
		int i = idx - 1;
		while( i >= 0 )
		{
			ch = vArray[ i-- ];
			if( ch == '\n' )
            	break;

 			sb.append( ch );
		}

        return sb.reverse().toString();
    }

	private void replaceLine( final String currentLine, final int curStartIdx, final int curEndIdx, final int curPos )
	{
		// Queued on the Swing event thread, so it runs after the current insertion has returned.
		// The skip flags let the document take the replacement without re-applying the limits;
		// errors are ignored.
		SwingUtilities.invokeLater( new Runnable()
    	{
        	public void run()
        	{
				try
				{
					JTextArea jta = (JTextArea)ectrl.getRealPeer();
					skipInsert = true;
					skipRemove = true;
					jta.replaceRange( currentLine, curStartIdx, curEndIdx );
					replaceCaretPosition(curPos);
				}
				catch( Exception e )
				{

				}
        	}
    	});
	}//replaceLine

	private void replaceCaretPosition(final int curPos)
	{
		// Queued again, so the caret moves only after the queued replacement has run.
		SwingUtilities.invokeLater( new Runnable()
        {
            public void run()
            {
				try
				{
					JTextArea jta = (JTextArea)ectrl.getRealPeer();
					jta.setCaretPosition(curPos);
				}
				catch(Exception e)
				{

				}

            }
        });

	}//replaceCaretPosition

    /**
     * Reads line num through the text area's offsets and cuts at the first line break, so the
     * result never contains one.
     */
    private String getLine( int num ) throws Exception
    {
        JTextArea area = (JTextArea)ectrl.getRealPeer();
        int beg = area.getLineStartOffset( num );
        int end = area.getLineEndOffset( num );
        String line = getText( beg, end - beg );
        int i = line.indexOf( '\n' );

        return i != -1 ? line.substring(0, i) : line;
    }

    public Object[] getNewLines( String line1, int maxcols )
    {
        try
        {
            Vector<Object> nLines = new Vector<Object>();
            // The segments from PString.cutString are copied into a Vector so callers can join or
            // trim the extra ones.
            String[] sLines = PString.cutString( line1, maxcols );
            line1 = sLines[0];
            int length = line1.length();
            int ampt = sLines.length;
            for( int i = 1; i < ampt; i++ )
            {
                nLines.addElement( sLines[i] );
                length += sLines[i].length();
            }

            // On failure null is returned, which makes the caller's array access fail and end in
            // insertString's catch.
            return new Object[] { line1, nLines, new Integer(length) };
        }
        catch( Exception e )
        {
            if( pkg.trace )
                pkg.getTracer().write( this, "getNewLines", "failed: \n" + e.toString() );
        }

        return null;
    }

    public Object[] getSubstring( String line1, Vector nLines, int beg, int end, int maxcols )
    {
        try
        {
            // Rejoins the segments with line breaks before cutting, so beg and end count those
            // breaks too; the cut text is then split again.
            StringBuilder strB = new StringBuilder( line1 );
            if( nLines.size() > 0 )
                strB.append( ("\n" + PString.join( nLines, "\n" ) ) );
            return getNewLines( strB.toString().substring( beg, end ), maxcols );

        }
        catch( Exception e )
        {
            if( pkg.trace )
                pkg.getTracer().write( this, "getSubstring", "failed: \n" + e.toString() );
        }

        return null;
    }

    private int getMaxBlankPos( String str, int maxLen ) throws Exception
    {
        // Returns the index of the last space before maxLen, or -1 when there is no space or the
        // first one is at or past maxLen.
        int prePos = -1;
        int pos = -1;
        do
        {
            prePos = pos;
            pos = str.indexOf( ' ', pos + 1 );
        }
        while( pos != -1 && pos < maxLen );

        return prePos;
    }

    @Override
    protected void finalize() throws Throwable
    {
        // Drops the reference to the control when the document is collected.
        ectrl = null;
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // Constructors
    //
    //////////////////////////////////////////////////////////////////////////

    public EPlainDocument( EEditText ectrl )
    {
        super();
        // The control must be set, since every insert and remove reads its settings.
        this.ectrl = ectrl;
    }


}
