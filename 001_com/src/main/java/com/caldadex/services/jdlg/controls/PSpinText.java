/*
 * A spinner-style text control that keeps its own copy of the text, caret position, list of
 * spinner values and current list index, and mirrors that copy to a PJSpinner peer. Setters change
 * the copy and raise isModified, plus one-shot flags such as refreshListData; eloq2swing later
 * applies only the pending changes to the peer. In the other direction, the document listener
 * methods raise updatedInDo, and swing2eloq then copies the typed text and caret back. Key
 * listeners count repeated Enter and Tab presses and move focus on release, while the inner
 * document enforces maxchars on every edit.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;
import com.caldadex.services.tools.pkg;

import java.awt.Color;
import java.awt.Image;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JTextField;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import perform.PColorUtils;
import perform.PTextUtils;
import perform.PerformUtilities;
import perform.datatransfer.PTransferUtils;
import perform.text.POverwriteCaret;

public class PSpinText extends AbstractControl implements PIEditControl,
javax.swing.event.ChangeListener, KeyListener, MouseListener, javax.swing.event.DocumentListener
{

  /**
   * Returns at once unless isModified is set. The order matters: a requested clear runs first,
   * then the list model is synchronised, then text, caret, editability, selection and must-field
   * mark are applied, and finally the superclass applies its shared state.
   */
  public void eloq2swing()
  {
    if ( isModified == false ) return;

    PJSpinner jText = (PJSpinner)(peer);

    if ( clearText ) {
      // Resetting the flag before clearing makes each request clear the field only once.
      clearText = false;
      clearText();
    }

    if ( refreshListData ) {
      refreshListData = false;
      // An empty list gets one "" entry so the spinner model is never empty. This adds to
      // internalList itself, so getVheight returns 1 afterwards.
      if ( internalList.size() == 0 ) internalList.addElement("");

      PJSpinner.PSpinnerListModel listModel = (PJSpinner.PSpinnerListModel)jText.getModel();

      List rlist = listModel.getList();

      // Updates the model list in place: changed indices are overwritten, extra entries are
      // appended, and the surplus tail is cut. Example: internal [a,b] against model [a,x,y,z]
      // sets index 1 to b and leaves i=2; indices 3 and then 2 are removed, giving [a,b]. Removal
      // runs backwards so the remaining indices stay valid.
      int i;
      for ( i = 0; i < internalList.size(); i++ ) {
        if ( i < rlist.size() ) {
          if ( !( (String)internalList.get(i) ).equals( rlist.get(i) ) ) {
            rlist.set(i, internalList.get(i) );
          }
        } else {
          rlist.add( internalList.get(i) );
        }
      }
      if ( i < rlist.size() ) {
        for ( int j = rlist.size() - 1; j >= i; j-- ) {
          rlist.remove(j);
        }
      }

      // Listeners are notified once, after all list edits are done.
      listModel.fireStateChanged();
    }

    if ( !jText.getText().equals(content) ) {
      jText.setText( content );
      // cx is clamped when new text is installed, so the caret set just below stays within the
      // content.
      if ( cx > content.length() ) {
        cx = content.length();
      }
    }


    if ( cx != jText.getCaretPosition()) {
      jText.setCaretPosition(cx);
    }

    if ((jText.isEditable()) != (editable)) {
      jText.setEditable(editable);
    }


    if ( selAll != 0 ) {
      // selAll is a one-shot request; it is applied, then reset to 0.
      jText.selectAll( selAll );
      selAll = 0;
    }

    if ( jText.getMustField() != mustField  ) {
      // The peer is updated only when its must-field state differs from the flag.
      Image mf = createImage("pencil.gif");
      jText.setMustField( mustField ,mf );
    }


    super.eloq2swing();
  }


  protected void updateInnerState()
  {
  }


  /**
   * Spinner changes are routed to updateInnerState, which is empty here; because it is protected,
   * subclasses can override it.
   */
  public void stateChanged( javax.swing.event.ChangeEvent e )
  {
    updateInnerState();
  }


  /**
   * A pressed Tab is consumed here. Focus movement for Tab and Enter happens in keyReleased.
   */
  public void keyPressed( KeyEvent e )
  {
    if ( pkg.trace ) pkg.getTracer().write ( this, "keyPressed", e.toString() );

    // if OK for Enter and ESC keyStroke IL will fire event
    if ( consumeInputEvent( e ) ) return;
    // if TAB pressed - consume event immediately
    if ( e.getKeyChar() == '\t' )
      e.consume();
  }

  /**
   * Repeat counting applies only when the dialog reports isRepeatKey. With lockRepeat off, each
   * typed Enter raises repeatCounterEnter, and keyReleased resets a count of 1. A single press
   * therefore does nothing, but a held key typing twice before release reaches 2 and calls
   * handleRepeatEnter. If that returns false, the count restarts. A count of 3 or more does not
   * call the handler again.
   */
  public void keyTyped( KeyEvent e )
  {
    if ( consumeInputEvent( e ) ) return;

    if ( e.getKeyChar() == '\n' ) {
      EDialog dialog = getDialog();
      if ( dialog.isRepeatKey() ) {
        if ( !lockRepeat ) {
          repeatCounterEnter++;
        }
        else {
          // With lockRepeat on, the counter is not raised and a Ctrl+Enter is swallowed.
          if (e.getModifiers() == InputEvent.CTRL_MASK ) {
            e.consume();
            return;
          }
        }
        if ( repeatCounterEnter == 2 ) {
          if (handleRepeatEnter( dialog )) e.consume();
          else
            repeatCounterEnter = 0;
        }
        return;
      }
    }

    // Same counting as for Enter, except that every path through this branch consumes the typed
    // Tab.
    if ( e.getKeyChar() == '\t' ) {
      EDialog dialog = getDialog();
      if ( dialog.isRepeatKey() ) {
        if ( !lockRepeat ) {
          repeatCounterTab++;
        }
        else {
          if (e.getModifiers() == InputEvent.CTRL_MASK ) {
            e.consume();
            return;
          }
        }
        if ( repeatCounterTab == 2 ) {
          if (!handleRepeatTab( dialog, e.isShiftDown() ) ) {
            repeatCounterTab = 0;
          }
        }
      }
      e.consume();
    }

  }

  /**
   * Counters are examined before consumeInputEvent. A release that ends a repeat sequence (count
   * of 2 or more) is consumed and returns early, so focus is not moved after an auto-repeat.
   */
  public void keyReleased( KeyEvent e )
  {
    if ( pkg.trace ) pkg.getTracer().write ( this, "keyReleased", e.toString() );


    if ( e.getKeyChar() == '\n' ) {
      if ( repeatCounterEnter == 1 ) {
        repeatCounterEnter = 0;
      }

      if ( repeatCounterEnter >= 2 ) {
        e.consume();
        repeatCounterEnter = 0;
        return;
      }
      else {
        if ( lockRepeat ) {
          if (e.getModifiers() == InputEvent.CTRL_MASK ) {
            e.consume();
            return;
          }
        }
      }
    }

    if ( e.getKeyChar() == '\t' ) {
      if ( repeatCounterTab == 1 ) {
        repeatCounterTab = 0;
      }

      if ( repeatCounterTab >= 2 ) {
        e.consume();
        repeatCounterTab = 0;
        return;
      }
      else {
        if ( lockRepeat ) {
          if (e.getModifiers() == InputEvent.CTRL_MASK ) {
            e.consume();
            return;
          }
        }
      }
    }

    // if OK for Enter and ESC keyStroke IL will fire event
    if ( consumeInputEvent( e ) ) return;
    // this is for other nasty keys only
    if ( handleSpecificKeys( e.getKeyCode(), e.getModifiers() ) ) return;
    // give focus to another control

    if (  e.getKeyChar() == '\t' || e.getKeyChar() == '\n' ) {
      // Shift moves focus backwards. The parent is then given this control as its sync point.
      if ( e.isShiftDown() )
        setPreviousFocus();
      else
        setNextFocus( );

      parent.syncPoint( this );
    }
  }

  /**
   * The superclass handles shared properties first; only a result of 8 falls through to the
   * spinner-specific table.
   */
  public int setter( SetMessage set, String propertyName, ControlsManager cManager )
  {
    int res;

    res = super.setter( set, propertyName, cManager );
    if ( res != 8 ) return res;

    return com.caldadex.services.jdlg.nonvisuals.GetSet_PSpinText.setter( set, this, propertyName, cManager );
  }

  /**
   * Uses the same fallthrough on 8 as setter, here for reading properties.
   */
  public int getter( String propertyName, GetResponseMessage getResponseMessage, ControlsManager cManager )
  {

    int res;

    res = super.getter( propertyName, getResponseMessage, cManager );
    if ( res != 8 ) return res;

    return com.caldadex.services.jdlg.nonvisuals.GetSet_PSpinText.getter( propertyName, this, getResponseMessage, cManager );
  }

  public String getClassName()
  {
    return CLASS_ATTR_NAME;
  }

  /**
   * Set content of the control, truncated to maxchars.
   **/
  public void setContent( String s )
  {
    // The old text is kept for getPrevcontent. Example with maxchars 3: "abcdef" is stored as
    // "abc". cx is not adjusted here; eloq2swing clamps it once the text changes.
    previousContent = content;

    if ( s.length() <= maxchars ) {
      content = s;
    }
    else {
      content = s.substring( 0, maxchars );
    }

    isModified = true;
  }

  /**
   * Get content of the control.
   */
  public String getContent()
  {
    return content;
  }


  /**
   * Content padded with blanks up to maxchars.
   */
  public String getMaxcontent()
  {
    // setLength pads with NUL characters, which the loop replaces with blanks. For example, "ab"
    // with maxchars 5 gives "ab   ". If content is longer, for instance after maxchars was
    // lowered, setLength truncates it instead.
    if ( maxchars < Integer.MAX_VALUE ) {
      StringBuilder sb = new StringBuilder();
      sb.append(content);
      sb.setLength(maxchars);
      for ( int i = content.length(); i < maxchars; i++ ) {
        sb.setCharAt(i, ' ');
      }
      return sb.toString();
    }
    else
      return content;
  }

  /**
   * @return maxcontent
   */
  public String getMaxContent( boolean blankChars )
  {
    return getMaxcontent();
  }
  public int getLength()
  {
    return getContent().length();
  }

  /**
   * Reports the number of list entries.
   */
  public int getVheight()
  {
		int iRet = 0;
    iRet = internalList.size();

    return iRet;
  }

  /**
   * Returns the length of the longest entry, or 0 for an empty list. The cast requires every entry
   * to be a String.
   */
  public int getVwidth()
  {
    int iRet = 0;
    String sWidth = "";

    for ( String sCurr : (Vector<String>) internalList ) {
      if ( sCurr.length() > iRet ) iRet = sCurr.length();
    }
    return iRet;
  }

  public void setCy( int iCy )
  {
		// Out-of-range values are ignored silently; cy is a 0-based index.
		if ( iCy < 0 || internalList.size() <= 0 || iCy >= internalList.size() ) return;

    cy = iCy;
		
    isModified = true;
  }

  public int getCy()
  {
    return cy;
  }

  public void setLine( String sLine, int iLine )
  {
		// iLine is 1-based, while -1 selects the current cy, which is already 0-based. Example:
		// iLine 3 replaces index 2 by removing it and then inserting at the same position.
		if ( iLine == -1 ) iLine = getCy();
		else iLine --;

		if ( internalList.size() <= 0 || iLine < 0 || iLine >= internalList.size() ) return;

    try {
			internalList.remove( iLine );
    }
    catch ( Exception e )
    {
			if ( pkg.trace ) pkg.getTracer().write ( this, "setLine", e.toString() );
    }

    try {
			internalList.add( iLine, sLine );
    }
    catch ( Exception e )
    {
			if ( pkg.trace ) pkg.getTracer().write ( this, "setLine", e.toString() );
    }

		refreshListData = true;
    isModified = true;
  }

  public String getLine( int iLine )
  {
		String result = "";

		// Uses the same index rules as setLine; an empty string comes back for any out-of-range
		// index.
		if ( iLine == -1 ) iLine = getCy();
		else iLine --;

		if ( internalList.size() <= 0 || iLine < 0 || iLine >= internalList.size() ) return result;

    try {
			result = (String) internalList.get( iLine );
    }
    catch ( Exception e )
    {
			if ( pkg.trace ) pkg.getTracer().write ( this, "getLine", e.toString() );
    }

    return result;
  }

  public void setClear( int iClear )
  {
		// 1 clears the list and cy; 2 also clears the text and caret, without saving
		// previousContent. Any other value is ignored.
		if ( iClear < 1 || iClear > 2 ) return;

		internalList.clear();
		cy = 0;

    if ( iClear == 2 ) {
      content = "";
			cx = 0;
    }

		refreshListData = true;
    isModified = true;
  }

  public void setAdd( String sAdd )
  {
    // StringTokenizer drops empty tokens, so "a\n\nb" adds two entries and "" adds none. Refresh
    // is requested even if nothing was added.
    StringTokenizer tokenizer = new StringTokenizer ( sAdd, "\n" );

    while ( tokenizer.hasMoreTokens() ) {
      internalList.addElement(tokenizer.nextToken());
    }

		refreshListData = true;
    isModified = true;
  }

  public void setIns( String sIns )
  {
    try {
			// Inserts before the entry at cy, or appends when cy equals the size. An index beyond
			// that throws and is only traced.
			internalList.add( getCy(), sIns );
    }
    catch ( Exception e )
    {
			if ( pkg.trace ) pkg.getTracer().write ( this, "setIns", e.toString() );
    }

		refreshListData = true;
    isModified = true;
  }

  public void setDelln( int iDelln )
  {
    try {
      // Each removal shifts the following entries into cy. Example: [a,b,c,d] with cy 1 and iDelln
      // 2 gives [a,d]. Running past the end stops at the exception, and the removals already done
      // remain.
      for ( int i=0; i<iDelln; i++ )
				internalList.remove( cy );

    }
    catch ( Exception e )
    {
			if ( pkg.trace ) pkg.getTracer().write ( this, "setDelln", e.toString() );
    }

		refreshListData = true;
    isModified = true;
  }


  public Object clone()
  {
    PSpinText pTextClone = new PSpinText();
    this.cloneAttributes( pTextClone );
    return pTextClone;
  }


  /**
   * Passing false to setEditable keeps the clone's background from being shaded. setCx runs after
   * setContent so its length check sees the copied text. setMaxchars runs after setContent and
   * does not truncate it.
   */
  public void cloneAttributes( PSpinText pTextClone )
  {
    super.cloneAttributes( pTextClone );
    pTextClone.setContent(getContent());
    pTextClone.setEditable( getEditable(), false );
    pTextClone.setMaxchars( getMaxchars() );
    pTextClone.setCx(getCx());
    pTextClone.setLockrepeat(getLockrepeat());
    pTextClone.setMustfield(getMustfield());
  }

  public PSpinText()
  {
    // Builds the peer and registers this control as its change, focus and key listener.
    PJSpinner jText = new PJSpinner();
    jText.addChangeListener( this );
    jText.addFocusListener( this );
    jText.addKeyListener( this );

    internalList = new Vector<String>();

    peer = jText;
    jText.setEditable( true );
    jText.setOpaque(true);

    setFont( PerformUtilities.getDataInitFont( "edittext" ) );
    // The spinner field's mouse listener is this control, registered by postConstruction.
    
    jText.setDocument( new PPlainDocument() );
    jText.addDocumentListener( this );
    jText.addUndoManager();
    jText.setBgColor( PerformUtilities.getUIColor("Spinner.background") );
    jText.setForeground( PerformUtilities.getUIColor("Spinner.foreground") );
  }

	protected void finalize() throws Throwable {
		dispose();
  }

  public void dispose() {
    // Repeated calls do nothing. After disposal internalList is null, so list setters must not be
    // called.
    if ( isDisposed ) return;
		
    PJSpinner jText = (PJSpinner) peer;
    jText.removeFocusListener( this );
    jText.removeKeyListener( this );
    jText.removeMouseListener( this );
    jText.removeDocumentListener( this );
    jText.removeUndoManager();

		PTransferUtils.delTransferHandler( jText.getSpinnerField() );
		// A plain document replaces the limiting inner document, which refers back to this
		// control.
		jText.setDocument( new PlainDocument() );

    super.dispose();

    internalList.clear();
    internalList = null;

		content = null;
		previousContent = null;
  }

  /**
   * Holds the spinner values as Strings; eloq2swing copies them into the peer's list model.
   */
  protected Vector						internalList = null;

  /**
   * A 0-based index into internalList that selects the current entry.
   */
  protected int								cy = 0;

  // constants
  public static final String	CLASS_ATTR_NAME = "spintext";
  /**
   * Property names used by the name-based getter and setter.
   */
  public static final String	LENGTH_ATTR_NAME = "length";
	public static final String	VHEIGHT_ATTR_NAME = "vheight";
	public static final String	VWIDTH_ATTR_NAME = "vwidth";
	public static final String	CY_ATTR_NAME = "cy";
	public static final String	LINE_ATTR_NAME = "line";
	public static final String	CLEAR_ATTR_NAME = "clear";
	public static final String	ADD_ATTR_NAME = "add";
	public static final String	INS_ATTR_NAME = "ins";
	public static final String	DELLN_ATTR_NAME = "delln";

	public static final String	LOCKREPEAT_ATTR_NAME = "lockrepeat";
	public static final String	SELALL_ATTR_NAME = "selall";
	public static final String	PREVCONTENT_ATTR_NAME = "prevcontent";
	public static final String	MUSTFIELD_ATTR_NAME = "mustfield";

  // attributes
  protected int maxchars = Integer.MAX_VALUE;
  /**
   * The model-side text; setContent keeps it within maxchars.
   */
  protected String content = "";

  protected int cx = 0; //java caret values starts from 0
  protected boolean editable = true;
  protected boolean lockRepeat = false;

  /**
   * Count typed Enter or Tab events since the last release or focus gain; a value of 2 means the
   * key is auto-repeating.
   */
  private int repeatCounterEnter = 0;
  private int repeatCounterTab = 0;
  /**
   * Pending selection request, from 0 to 2; 0 means none.
   */
  protected int selAll = 0;
  protected String previousContent = "";

  protected int listColumns = 1;
  protected boolean mustField = false;
  /**
   * One-shot requests consumed and reset by eloq2swing.
   */
  private boolean clearText = false;
	private boolean refreshListData = false;

  /**
   * Setter for maxchars attribute.
   */
  public void setMaxchars( int n )
  {
    // A negative value means unlimited; 0 lets no text in. Text already stored is not shortened.
    if ( n > -1 )
      maxchars = n;
    else {
      maxchars = Integer.MAX_VALUE;
    }
    isModified = true;
  }

  /**
   * Getter for maxchars attribute.
   */
  public int getMaxchars()
  {
    return maxchars;
  }

  /**
   * Setter for cx attribute - sets caret position of the cursor.
   */
  public int setCx( int n )
  {
    // Returns 11 for an out-of-range position and 0 on success. With content "abc", 3 is accepted
    // and 4 is rejected.
    if ( n < 0 ) {
      return 11;
    }

    if ( n > content.length() ) {
      return 11;
    }

    cx = n;
    isModified = true;
    return 0;
  }

  /**
   * Getter for cx attribute - gets caret position of the cursor.
   */
  public int getCx()
  {
    // Has a side effect: the cached cx is refreshed from the peer's caret.
    cx = ((PJSpinner)peer).getCaretPosition();
    return cx;
  }

  /**
   * Setter for editable attribute.
   */
  public void setEditable( int b )
  {
    setEditable( b, true );
  }

  /**
   * Setter for editable attribute.
   */
  public void setEditable( int b, boolean isCalledFromCore )
  {
    // Only core calls shade the background: it starts from the TextField default, is darkened for
    // 0 and brightened otherwise. Repeated calls compound the shading.
    if ( isCalledFromCore ) {
      if ( bgc == null ) bgc = PerformUtilities.getUIColor( "TextField.background" );
	
	    //make me darker or brighter
      if ( b == 0 ) bgc = PColorUtils.darker( bgc, PerformUtilities.rgbScaleValue );
      else
        bgc = PColorUtils.brighter( bgc, PerformUtilities.rgbScaleValue );
    }
	
		// Only 1 enables editing; any other value disables it.
		editable = ( b == 1 );
    isModified = true;
  }

  /**
   * Getter for editable attribute.
   */
  public int getEditable()
  {
    return ( editable ) ? 1 : 0;
  }

  /**
   * setLockrepeat
   */
  public void setLockrepeat( int n )
  {
    // isModified is not raised, because only key handling reads this flag.
    lockRepeat = (n == 1);
  }

  /**
   * getLockrepeat
   */
  public int getLockrepeat()
  {
    return ((lockRepeat) ? 1 : 0);
  }

  public void setFocus( int n )
  {
    super.setFocus( n );
    // Losing focus (n 0) moves the caret to the start through setCx, which also marks the control
    // modified.
    if ( n == 0 ) {
      setCx(0);
    }
  }

  public void setSelall( int n )
  {
    // Values outside 0..2 become 0, meaning no selection.
    selAll = ( ( n >= 0) && ( n < 3) ) ? n : 0;
    isModified = true;
  }

  public String getPrevcontent()
  {
    return previousContent;
  }

  public void setMustfield( int n )
  {
    mustField = n == 1;
    isModified = true;
  }

  public int getMustfield()
  {
    return (mustField) ? 1 : 0;
  }

  public int getPreferredControlWidth()
  {
    // Without a width in characters, the peer's preferred width is used.
    int preferredControlWidth = peer.getPreferredSize().width;

    if ( getWidth() > 0 ) {
      javax.swing.JFrame frame = new javax.swing.JFrame("LayoutSizes");
      frame.getContentPane().setLayout( new java.awt.FlowLayout() );
      frame.getContentPane().setFont( peer.getFont() );

      int letterSize = com.caldadex.services.Application.StartUp.getCharWidth( frame, peer.getFont() );


      javax.swing.JTextField jtfStep1 = new javax.swing.JTextField( "X" );
      javax.swing.JTextField jtfStep4 = new javax.swing.JTextField( "XX" );
      jtfStep1.setFont( peer.getFont() );
      jtfStep4.setFont( peer.getFont() );
      frame.getContentPane().add( jtfStep1 );
      frame.getContentPane().add( jtfStep4 );

      frame.pack();

      java.awt.Rectangle jTextRect = jtfStep1.getBounds();
      // The "XX" field minus the "X" field gives one character's width; the "X" field minus that
      // width gives the fixed border. Example: 20 and 27 px give an offset of 7 and a border of
      // 13; with letterSize 8 and a width of 10, the result is 93.
      int letterOffset = jtfStep4.getBounds().width - jTextRect.width;
      int beginOffset = jTextRect.width - letterOffset;
      preferredControlWidth = letterSize * getWidth() + beginOffset;
      // The frame is only packed for measuring; it is never shown, and it is disposed here.
      frame.dispose();
      jtfStep1 = jtfStep4 = null;
    }
    return preferredControlWidth;
  }

  protected void resizeFont(int deltaWidth, int deltaHeight, boolean actionResize) {
    super.resizeFont(deltaWidth, deltaHeight, actionResize);

    PJSpinner jTextCombo = (PJSpinner)peer;

    // After a font change, an overwrite caret in the focused field is repainted so it matches the
    // new size.
    if ( jTextCombo.getSpinnerField().hasFocus() ) {
      Caret caret = jTextCombo.getSpinnerField().getCaret();
      if ( caret instanceof POverwriteCaret ) {
        POverwriteCaret overwriteCaret = (POverwriteCaret)caret;
        overwriteCaret.repaintCaret();
      }
    }
  }
	
	public void mouseClicked(java.awt.event.MouseEvent e) {};
  public void mouseEntered(java.awt.event.MouseEvent e){};
  public void mouseExited(java.awt.event.MouseEvent e){};

  public void mousePressed(java.awt.event.MouseEvent e){
    // Records whether the peer already had focus before the click, for mouseReleased to use.
    if ( peer.hasFocus() )
      mousePressedFocus = true;
    else
      mousePressedFocus = false;
  }

  public void mouseReleased(java.awt.event.MouseEvent e) {
    // A right click runs the user popup rule only while the dialog is inside its do loop;
    // otherwise the system popup is shown.
    if ( javax.swing.SwingUtilities.isRightMouseButton( e ) ) {
      if ( isUserPopupMenu() && PerformUtilities.rightMouseRule >= 0 ) {
        if ( getDialog().getInDo() ) {
          setMousePosition( e.getX(), e.getY() );
          handleBaseRule( PerformUtilities.rightMouseRule, true );
        }
      }
      else {
        PerformUtilities.SystemPopupMenu.show( null, this, e.getX(), e.getY() );
      }
      return;
    }


    if ( mousePressedFocus ) return; // we already have focus - don't change

    // A click that brought focus from elsewhere cancels this control's sync point unless the
    // parent's pending control is this one.
    if ( parent != null ) {
      if ( syncPoint == true ) {
      if ( parent.getPendingControl () != this ) {
          syncPoint = false;
          parent.syncPointNull();
        }
      }
    }

  } //mouseReleased

  public void focusLost( FocusEvent e )
  {
    super.focusLost( e);
    // The field background is restored only when a focus colour is configured; bgc wins over the
    // default.
    if ( PerformUtilities.textFieldFocusColor != null ) {
      if ( bgc != null ) {
        ( (PJSpinner)peer ).setFieldBgColor( bgc );
      } else {
        ( (PJSpinner)peer ).setFieldBgColor( PerformUtilities.getUIColor( "TextField.background" ) );
      }
    }

    // A temporary focus loss must not make this control the parent's pending control.
    if ( temporaryFocus == true ) return;

    if ( parent != null ) {
      if ( rule != 0 ) {
        parent.setPendingControl ( this );
      }
    }
  }



  public void insertUpdate( javax.swing.event.DocumentEvent e ) {
    Document doc = e.getDocument();
    // The document is marked changed only when its full text differs from content. So an insert
    // that leaves it equal to content, such as eloq2swing writing content back, clears a flag set
    // by an earlier remove. If getText fails, newContent stays null and counts as a change.
    int l = doc.getLength();
    String newContent = null;
    try {
      newContent = doc.getText( 0, l );
    }
    catch (Exception ex) {}

    if ( ! content.equals( newContent ) ) {
      updatedInDo = true;
    }
    else updatedInDo = false;
  }
  public void removeUpdate( javax.swing.event.DocumentEvent e ) { updatedInDo = true; }
  public void changedUpdate( javax.swing.event.DocumentEvent e ) { updatedInDo = true; }

  /**
   * Copies text and caret back from the peer only after a document change, saving the old text
   * first.
   */
  public void swing2eloq()
  {
    if ( updatedInDo ){
      updatedInDo = false;
      previousContent = content;
      content = ( (PJSpinner)( peer ) ).getText();
      cx = ( (PJSpinner)( peer ) ).getCaretPosition();
    }
    super.swing2eloq();
  }

  protected Color getBackground() {
    return ( (PJSpinner)peer ).getBgColor();
  }

  protected void setBackground( Color c ) {
    ( (PJSpinner)peer ).setBgColor( c );
  }

  /**
   * The undo history is reset before the text is removed, and any failure is ignored.
   */
  private void clearText ()
  {
    try {
      JTextField jtext = ( (PJSpinner)peer ).getSpinnerField();
      ( (PIEJTextComponent)jtext ).resetUndoManager();
      Document d = jtext.getDocument();
      if ( d.getLength() > 0 )
        d.remove(0, d.getLength() ); // clear
    }
    catch ( Exception e ) {  }
  } // clearText

  public void focusGained( FocusEvent e )
  {
    super.focusGained(e );
    // Counts from before focus arrived are discarded.
    repeatCounterEnter = 0;
    repeatCounterTab = 0;
  
    if ( PerformUtilities.textFieldFocusColor != null ) {
      ( (PJSpinner)peer ).setFieldBgColor( PerformUtilities.textFieldFocusColor );
    }
  }

  /**
   * Reads maxchars from the enclosing control on every replace.
   */
  class PPlainDocument extends PlainDocument
  {

    public PPlainDocument()
    {
      super();
    }

    /**
     * Inserts some content into the document.
     *
     * @param offs the starting offset >= 0
     * @param str the string to insert
     * @param a the attributes for the inserted content
     * @exception BadLocationException  the given insert position is not a valid
     *   position within the document
     * @see Document#insertString
     */
    public void insertString( int offs, String str, javax.swing.text.AttributeSet a )
      throws BadLocationException {

      super.insertString(offs, str, a);
    }

    /**
     * Replaces some content in the document, keeping it within maxchars.
     *
     * @param offset starting offset of the replaced text
     * @param length length of text to delete, may be 0 indicating don't delete
     * anything
     * @param text text to insert
     * @param attrs AttributeSet indicating attributes of inserted text
     * @exception BadLocationException the given position is not a valid
     *   position within the document
     */
    public void replace( int			offset,
    int			length,
    String	text,
    javax.swing.text.AttributeSet		attrs )
      throws BadLocationException
    {
      // Inserted text is remapped first. Double quotes become single quotes only when the
      // vkKeys[5] flag is set and more than one character is inserted, so a single typed quote
      // stays as it is.
      String newText = PTextUtils.remapInsertedStrings(text);

      // change double quotes to single
      if ( PTextUtils.vkKeys[5] && (newText.length() > 1) &&
        newText.indexOf('"') != -1 )
      {
        newText = newText.replace( '"', '\'' );
      }

      // Accepts the edit only if the resulting text, existing length minus the replaced length plus
      // the inserted length, fits in maxchars.
      if ( (PSpinText.this).getMaxchars() >= getLength() - length + newText.length() ) {
        // Example: a 5-character document, maxchars 6, replacing 1 character with "abc" gives
        // 5-1+3=7, so the edit is rejected.
        super.replace( offset, length, newText, attrs );
          return ;
      }

      // An oversized multi-character insert, such as a paste, is handed to text2Maxchars; an
      // oversized single character is dropped.
      if ( newText.length() > 1 ) {
        //Text is pasted but maxchars is reached
        PTextUtils.text2Maxchars( ( (PJSpinner)peer ).getSpinnerField(), newText, (PSpinText.this).getMaxchars() );
      }

      if ( pkg.trace )
        pkg.getTracer().write( this, "replace", "getMaxchars failed on SpinText");

    }
  }


}
