/*
 * Shows a message box in its own undecorated-by-default JFrame, with body text lines as labels
 * above a row of buttons. The setters for title, body lines, button texts, default button and
 * controls manager must run before eloq2swing, because run and createControls read those arrays
 * and the rule manager without null checks. run builds, sizes, positions and shows the frame on
 * the event thread. A click or accelerator goes through actionPerformed, which stores the 1-based
 * choice, hides the frame and tells the controls manager to continue. Window and key listeners
 * steer focus, arrow-key cycling and mnemonic letters.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.services.Application.StartUp;
import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.tools.FontReference;
import com.caldadex.services.tools.HtmlTool;
import com.caldadex.services.tools.SafeRunnable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.event.WindowListener;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class EPopupBox extends AbstractControl implements EWindow, Runnable,
							WindowListener,
							WindowFocusListener,
							KeyListener
{

  /**
   * Both coordinates start at -1, which run treats, like 0,0, as a request to centre the box on
   * the screen. The peer frame is built through SafeRunnable, and this object listens to it so
   * closing and focus events reach the handlers below.
   */
  public EPopupBox()
  {
	setX(-1);
	setY(-1);
	SafeRunnable.execute( new SafeRunnable()
		{
		public void runSafe()
		{
		JFrame 	obj = new PopupBoxWindow();
			obj.addWindowListener( EPopupBox.this );
			obj.addWindowFocusListener( EPopupBox.this );
			peer = obj;
		}
		});
  }


  protected void finalize() throws Throwable
  {
	dispose();
  }

  /* Releases the peer references */
  public void dispose()
  {
  // Skips the whole teardown when isDisposed is already set, so a later finalize after an explicit
  // dispose does nothing.
  if( isDisposed )  return;


  JFrame	obj = (JFrame)peer;
  Container	container = obj.getContentPane();

	// Each button is detached from the content pane, stripped of its keyboard bindings, mnemonic
	// and listeners, and its own focus listener is removed before the slot is cleared.
	if( buttons != null )
	{
	  for( int i = 0; i < buttons.length; i++ )
	  {
		container.remove( buttons[i] );
		buttons[i].resetKeyboardActions();
		buttons[i].setMnemonic( 0 );
		buttons[i].removeActionListener( this );
		buttons[i].removeKeyListener( this );
		buttons[i].dispose();
		buttons[i] = null;
	  }
	}


	if( bodyTextLines != null )
	{
	  for( int i = 0; i < bodyTextLines.length; i++ )
	    bodyTextLines[i] = null;
	}

	if( buttonsTexts != null )
	{
	  for( int i = 0; i < buttonsTexts.length; i++ )
		buttonsTexts[i] = null;
	}

	container.setLayout( null );

	obj.removeWindowListener( this );
	obj.removeWindowFocusListener( this );

	obj.setIconImage( null );

	// Type-ahead is switched off for this frame while peer is still set; super.dispose comes last
	// for the same reason.
	ESystem.typeAhead.allowEvents( false,(JFrame) peer );

	cmgr = null;

	eapplication = null;
	title 		 = null;
	bodyTextLines= null;
	buttonsTexts = null;
	buttons		 = null;
	requestButton= null;
	super.dispose();
  }

  /**
   * Sync is not read. invokeAndWait blocks the caller until the box is shown; it throws when
   * called from the event thread itself, and then run is queued with invokeLater instead.
   */
  public void eloq2swing(boolean Sync)
  {
	try
	{
	  SwingUtilities.invokeAndWait(this);
	} catch(Throwable excp)
	{
	  SwingUtilities.invokeLater( this );
	}
  }

  // Builds, places and shows the popup box on the AWT event queue thread
  public void run()
  {


	// The unscaled font is kept only for measuring; the controls get the font scaled by the rule
	// manager's popup box factor.
	fontReference	= new FontReference( StartUp.getDefaultFont() );
	Font font		= fontReference.getFontObject( 1.0 );
	FontMetrics fm	= null;

	ControlsManager.RuleManager rm	= getRuleManager();
	double scale	= rm.getPopupBoxScaleFactor();
	Font scaledFont	= fontReference.getFontObject( scale );
	JFrame obj		= (JFrame)peer;

	createControls( obj, scaledFont );

	// The icon is set only once: the application's default icon URL if given, else the logo. Any
	// failure, such as a malformed URL or no application, is swallowed so the box still appears.
	if( obj.getIconImage() == null )
		try
		{
		EApplication app = getEApplication();
		if( app.defaultIcon != null )
		  obj.setIconImage(obj.getToolkit().
							getImage( new java.net.URL(app.defaultIcon)) );
		else
		  obj.setIconImage(obj.getToolkit().
						getImage( StartUp.getLogoIconUrl() ) );
		}catch(Throwable tr)
		{
		}


	obj.pack();
	obj.setResizable(false);

	// A box with a title but no body lines is widened by the title's pixel width so the title bar
	// text has room after pack.
	if( (title != null && title.length() > 0) &&
		(bodyTextLines == null || bodyTextLines.length == 0) )
	{
	  if (fm == null )	fm = getFontMetrics( obj, font );

	  int		strlen = fm.stringWidth(title);
	  Dimension dim = obj.getSize();
	  obj.setSize(dim.width + strlen, dim.height );
	  obj.validate();
	}


	Point	refPos	= rm.getRefPos();
	Point	mpoint;
	Dimension refSize;

	// The reference area is used only when both its position and its size are known; otherwise
	// placement falls back to xPos and yPos.
	if( refPos == null )
	{
	  refSize = null;
	}
	else
	{
	  refSize = rm.getRefSize();
	  if( refSize == null )  refPos = null;	// ignore Ref Point
	}


	int x,y;
	Dimension	ds;
	if( refSize != null )
	{
	  ds = obj.getSize();
	  // Centres the box over the reference area, e.g. refPos (100,50), refSize 400x300 and box
	  // 200x100 give (200,150), before the optional refPoint offset is added.
	  x  = refPos.x + (refSize.width - ds.width)/2;
	  y  = refPos.y + (refSize.height - ds.height)/2;

	  mpoint = rm.getRefPoint();	// relative point ?
	  if(mpoint != null )
	  {
		x += mpoint.x;
		y += mpoint.y;
	  }

	}
	else
	{
	  if( (xPos == 0 && yPos == 0 ) || (xPos == -1 && yPos == -1))
	  {
		Rectangle box = getScreenBounds(obj);
		ds = obj.getSize();

		/* put it assuming the centre */
		x = box.x + (box.width - ds.width)/2;
		y = box.y + (box.height - ds.height)/2;
	  }
	  else
	  {
		// Here xPos and yPos count character cells: a cell is the width of "X" plus 1 by the font
		// height plus 4, so with a 7x15 font, position (10,5) becomes pixel (80,95).
		if (fm == null ) fm = getFontMetrics( obj, font );

		int cx = fm.stringWidth("X") + 1;
		int cy = fm.getHeight() + 4;

		x = xPos*cx;
		y = yPos*cy;

		mpoint = rm.getRefPoint();	// relative point ?
		if(mpoint != null )
		{
		  x += mpoint.x;
		  y += mpoint.y;
		}
	  }
	}

	obj.setLocation( x,y );

	// The box is registered as topmost and type-ahead is enabled before the frame becomes visible,
	// so the first keystrokes reach it.
	rm.requestTopMostWindow( this );
	rm.validateTopMostWindow();

	ESystem.typeAhead.allowEvents( true, obj );

	obj.setVisible( true );


  }


  /**
	* Usable screen area of the frame's device, without the screen insets.
  **/

  private final Rectangle getScreenBounds( JFrame obj )
  {
	// Subtracts the screen insets from the device bounds, e.g. a 1920x1080 screen with a 40-pixel
	// bottom inset yields (0,0,1920,1040).
	GraphicsConfiguration defConfig=obj.getGraphicsConfiguration();
	Rectangle 		dim=defConfig.getBounds();
	Insets			insets  = obj.getToolkit().getScreenInsets(defConfig);

	return new Rectangle(dim.x + insets.left, dim.y + insets.top,
						dim.width - insets.left - insets.right,
						dim.height- insets.top - insets.bottom );
  }

  private final FontMetrics getFontMetrics(JFrame obj, Font font )
  {
  // Returns null when the frame has no Graphics to measure with.
  Graphics g = obj.getGraphics();

	if( g != null )
	  return g.getFontMetrics(font);
	else
	  return null;
  }

  private EApplication eapplication = null;

  // sets the application this popup box belongs to
  public void setEApplication( EApplication eapplication )
  {
	this.eapplication = eapplication;
  }

  protected EApplication getEApplication()
  {	return eapplication;  }


  /*
    Brings the window in front of the other windows
  */

  public final boolean isVisible() { return peer.isVisible(); }

  /**
   * Acts only when the peer is a JFrame; toFront is called only when the frame is not already
   * active.
   */
  public final void windowToFront( boolean restore )
  {
  JFrame obj = null;

	if( peer instanceof JFrame )
	{
	  obj = (JFrame)peer;

	  if( !obj.isActive() )
		obj.toFront();


	  // restore the minimized window
	  if( restore )
	  {
	  // Clearing just the ICONIFIED bit keeps other state bits, so MAXIMIZED_BOTH plus ICONIFIED
	  // restores to MAXIMIZED_BOTH.
	  int state =  obj.getExtendedState();
		if( (state & Frame.ICONIFIED)  == Frame.ICONIFIED )
		obj.setExtendedState( state & ~Frame.ICONIFIED );
	  }
	}
  }

  //
  // Forwards the notification to the top dialog
  //
  public final void onNotify( String reason, String state, boolean pFrame )
  {
  EDialog obj = getRuleManager().getTopDialog( !pFrame );

	if( obj != null )  obj.onNotify( reason, state, pFrame );
  }




  /*-----------------------------------------------------------------------------------
	Implementation Methods
	-----------------------------------------------------------------------------------*/

  private void createControls( JFrame obj, Font font)
  {
	obj.setFont( font );

	// A missing or empty title falls back to the fixed product name.
	if( title != null && title.length() > 0 )
	  obj.setTitle( title );
	else
	  obj.setTitle( "Caldadex" );

	Container container         = obj.getContentPane();
	GridBagLayout      layout   = new GridBagLayout();
	GridBagConstraints constraints = new GridBagConstraints();

	container.setLayout( layout );
	// Labels span as many columns as there are buttons, so the text sits above the whole button
	// row.
	constraints.gridwidth = (buttonsTexts.length > 0 ? buttonsTexts.length : 1);
	constraints.gridx = 0;
	constraints.insets = textinsets;
	constraints.anchor = GridBagConstraints.WEST;

	int     	len = 0;
	JLabel  	label = null;
	InverseButton button= null;
	final Color cfg		= Color.black;
	String	    line;

	for( int i = 0; i < bodyTextLines.length; i++ )
	{
	  if( len < bodyTextLines[i].length() )
		len = bodyTextLines[i].length();
	}


	for( int i = 0; i < bodyTextLines.length; i++)
	{
		constraints.gridy = i;
		line = bodyTextLines[i];

		// If building a label from the raw line throws, the error is logged with the 1-based line
		// number and the label is rebuilt from HtmlTool.text of the line.
		try
		{
		  label = new JLabel( line );
		  label.setFont(font);
		  label.setForeground(cfg);
		} catch( Throwable t )
		{
		  System.err.println( t.toString()+": POPUP BOX line "+
                              (i+1)+" = "+'"'+line+'"' );
		  label = new JLabel( HtmlTool.text(line) );
		  label.setFont(font);
		  label.setForeground(cfg);
		}

		layout.addLayoutComponent( label, constraints );
		container.add( label, constraints );
	}


	// After the loop gridy holds the last label row, so buttons land on the next row; with no body
	// lines gridy is still RELATIVE (-1) and becomes row 0.
	constraints.gridy++;
	constraints.gridwidth = 1;
	constraints.weightx = 1.0;
	constraints.fill  = GridBagConstraints.NONE;
	constraints.insets= buttoninsets;
	constraints.anchor = GridBagConstraints.CENTER;

	buttons = new InverseButton[ buttonsTexts.length ];
	// Inverse video is on whenever the system setting is nonzero.
	boolean isInv=( ESystem.getPopupboxinversvideo() != 0 ? true : false);

	for( int i = 0; i < buttonsTexts.length; i++)
	{
		constraints.gridx = i;
		line = buttonsTexts[i];
		try
		{
			button = new InverseButton( line, isInv );

		} catch( Throwable t )
		{
		  System.err.println( t.toString()+": POPUP BOX button "+
                              (i+1) + " = "+'"'+line+'"' );
		  button = new InverseButton( HtmlTool.text(line), isInv);
		}

		buttons[i] = button;
		// The action command is the button text, which actionPerformed matches back to an index;
		// duplicate texts resolve to the first match.
		button.setActionCommand( line );
		char[] hotkeys = HtmlTool.text(line).toCharArray();

		// the first letter or digit becomes the mnemonic
		for( int j=0; j < hotkeys.length; j++ )
		{
		  char ch = hotkeys[j];
		  if( !Character.isLetterOrDigit(ch) ) continue;

		  button.setMnemonic( ch );

		  KeyStroke ks = KeyStroke.getKeyStroke( ch );

		  InputMap input =
		  button.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW );
		  input.put( ks, line );

		  int key = ks.getKeyCode();

		  // digits are also bound on the numeric keypad
		  if( key >= KeyEvent.VK_0 && key <=KeyEvent.VK_9 )
		  {
			key += KeyEvent.VK_NUMPAD0 - KeyEvent.VK_0;

			input.put( KeyStroke.getKeyStroke( key,0 ),
					"KEY_ACCELERATOR_ACTION_CMD" );
		  }

		  button.getActionMap().put( line,new AccelAction(line) );
		  // Only the first letter or digit becomes the accelerator; a text with neither gets no
		  // mnemonic and no binding.
		  break;
		}

		layout.addLayoutComponent(button, constraints);
		container.add( button, constraints );
		button.addActionListener( this );
		button.addKeyListener( this );

		// Button 0 is picked first and then overridden by the default button, e.g. defaultButtonNo
		// 2 ends with button 2; an out-of-range default leaves button 0. Until a click,
		// selectedButtonNo holds this 0-based index.
		if( i == defaultButtonNo || i==0 )
		{
		  requestButton = button;
		  selectedButtonNo = i;
		}

		button.setFont( font );
	}

	// Widening applies when the option is set and the title is non-empty, and either there are no
	// body lines or some line is no longer than the title.
	if( ESystem.getPopupboxwider() !=0 && title.length() > 0 )
	{
	boolean process = (bodyTextLines.length == 0);

	  if(  !process  )
	  for( int i=0; !process && i < bodyTextLines.length; i++ )
	  {
		if( bodyTextLines[i].length() <= title.length() )
		  process=true;
	  }

	  if( process )
	  {
	  int 		wide,pos;
	  JPanel	panex;
	  JLabel	labex1, labex;
	  StringBuffer cjunk;


		// Pad size example: a 7-character title off Windows gives wide 7, pos rounded up to 8, and
		// the loop appends pos/2+1 = 5 X's per side; on Windows wide 17 gives pos 18 and 10 X's.
		wide = (StartUp.running_on_windows ? title.length()+10
							: title.length());
		pos  = (wide >= 20 ? 10 : wide);

		if(pos%2 != 0) pos++;

  		panex = new JPanel(new BorderLayout());

		// invisible side padding to widen the box
		cjunk = new StringBuffer();
		for(int i=pos/2; i >= 0; cjunk.append('X'), --i);

		labex =new JLabel(cjunk.toString());
  		labex1=new JLabel(cjunk.toString());

		panex.add(labex, BorderLayout.WEST);
  		panex.add(labex1, BorderLayout.EAST);
  		panex.add(container, BorderLayout.CENTER);

		// The original content pane becomes the centre of a BorderLayout panel; the padding labels
		// get their background as foreground so the X's stay invisible while still taking width.
		obj.setContentPane(panex);
		labex.setForeground(labex.getBackground());
		labex1.setForeground( labex1.getBackground());
	  }

	}
  }


  public void actionPerformed( ActionEvent ev )
  {
  String line = ev.getActionCommand();
  JFrame obj;

	// Stores a 1-based number; a command matching no button leaves the previous value.
	for( int i=0; i < buttonsTexts.length; i++ )
	{
	  if( buttonsTexts[i].equals( line ) )
	  {
		selectedButtonNo = i + 1;
		break;	// found
	  }
	}

	obj = (JFrame)peer;

	ESystem.typeAhead.allowEvents( false, obj );

	// The frame is hidden and type-ahead cut before the controls manager resumes, so no key
	// reaches the box after the choice.
	obj.setVisible( false );

	cmgr.continuePopupBoxOperation();
  }


  /**
   * Carries the button text as its action command so accelerator keys reach actionPerformed like a
   * click.
   */
  class AccelAction extends AbstractAction
  {
	public AccelAction( String cmd )
	{	putValue( Action.ACTION_COMMAND_KEY ,cmd); }

	/* Invoked when an action occurs.*/
	public void actionPerformed( ActionEvent ev )
	{	EPopupBox.this.actionPerformed(ev); }
  }


  public void windowOpened( WindowEvent ev )
  {

  }
  /**
   * The frame uses DO_NOTHING_ON_CLOSE, so closing only beeps; the box ends through a button or
   * interruptSession.
   */
  public void windowClosing( WindowEvent ev )
  {
	// closing is refused, just beep
	peer.getToolkit().beep();
  }
  public void windowClosed( WindowEvent ev )
  {
  }

  public void windowActivated( WindowEvent ev )
  {
  ControlsManager.RuleManager rm = getRuleManager();
  JFrame obj;

	if( peer instanceof JFrame )
	{
	  obj = (JFrame) peer;

	  // Makes this frame the type-ahead target and drops queued keystrokes typed before it was
	  // active.
	  ESystem.typeAhead.setTopWindow( obj, rm );
	  ESystem.typeAhead.clear();
	} else
	{
	  obj = null;
	}

	if( rm != null ) rm.validateTopMostWindow();


	// Focus goes to the chosen button once, and only when the frame really has focus; clearing
	// requestButton keeps later activations from moving focus back.
	if( requestButton != null )
	{
	  if( obj != null && obj.isFocused() )
	  {
		requestFocusInWindow( requestButton );
		requestButton = null;
	  }
	}
  }

  public void windowDeactivated( WindowEvent ev )
  {
  }
  public void windowIconified( WindowEvent ev )
  {
  }

  public void windowDeiconified( WindowEvent ev )
  {
  }

  /**
   * Same one-shot focus hand-off as in windowActivated, for when focus arrives without activation.
   */
  public void windowGainedFocus( WindowEvent ev )
  {
	if( requestButton != null )
	{
	  requestFocusInWindow( requestButton );
	  requestButton = null;
	}
  }

  public void windowLostFocus( WindowEvent ev )
  {

  }

  // ----------------------------------------

  private final boolean isToLeftNavigationKey( KeyEvent key_ev )
  {
	switch( key_ev.getKeyCode() )
	{
	  case KeyEvent.VK_LEFT 		:
	  case KeyEvent.VK_UP   		:
	  case KeyEvent.VK_KP_LEFT 		:
	  case KeyEvent.VK_KP_UP		:

		return true;

	  default:  return false;
	}
  }

  private final boolean isToRightNavigationKey( KeyEvent key_ev )
  {
	switch( key_ev.getKeyCode() )
	{
	  case KeyEvent.VK_RIGHT 		:
	  case KeyEvent.VK_DOWN  		:
	  case KeyEvent.VK_KP_RIGHT 	:
	  case KeyEvent.VK_KP_DOWN  	:

		return true;

	  default:  return false;
	}
  }

  /**
   * Returns -1 when the event did not come from one of the buttons.
   */
  private final int getButtonIndex(KeyEvent ev)
  {
	for( int i=0; i < buttons.length; i++ )
	{
	  if( ev.getSource() ==  buttons[i] )
		return i;
	}
	return -1;
  }

  public void keyPressed( KeyEvent ev)
  {
  }

  public void keyReleased( KeyEvent ev )
  {
  int key = -1;

	if( buttons != null )
	{
	  // Arrow keys move focus with wrap-around: with 3 buttons, right from index 2 goes to 0 and
	  // left from 0 goes to 2. Other keys or sources fall through to the superclass.
	  if( isToRightNavigationKey(ev) )
	  {
		if((key = this.getButtonIndex(ev)) >= 0 )
		{
		  key++;
		  if( key ==  buttons.length )  // push ahead
		     key = 0;

		  requestFocusInWindow( buttons[key] );
		  return;
		}
	  }
	  else if( isToLeftNavigationKey(ev) )
	  {
		if( (key = this.getButtonIndex(ev)) >= 0 )
		{
		  if( --key == -1 )  // push back
		     key = buttons.length-1;

		  requestFocusInWindow( buttons[key] );
		  return;
		}
	  }
	}

	super.keyReleased( ev );
  }


  /**
	* MUST be invoked from buttons activation events
	*/
  public void keyTyped( KeyEvent ev )
  {
  char stroke = ev.getKeyChar();

	// Enter or space clicks the button that received the key; a non-button source is ignored by
	// the caught cast exception.
	if( stroke == '\n' || stroke == ' ' )
	{
	  try{ ((JButton)ev.getSource()).doClick(); }catch(Exception expt){}
	  return;
	}
	// Mnemonics hold upper-case key codes for letters, so both sides are lower-cased and a typed
	// 'y' or 'Y' clicks the first button whose mnemonic is Y.
	stroke = Character.toLowerCase(stroke);

	for( int i=0; buttons != null && i < buttons.length; i++ )
	{
	  if( Character.toLowerCase((char)buttons[i].getMnemonic()) == stroke )
	  {
		buttons[i].doClick();
		return;
	  }
	}
  }




  public String getClassName() { return null; }

  public void setTitle( String line )
  {
	title = filterASCIIHighlightChars(line);
  }

  public String getTitle() { return title; }

  /**
   * Copies the lines through filterASCIIHighlightChars, leaving the caller's array untouched.
   */
  public void setBodyTextLines( String[] lines )
  {
	bodyTextLines = new String[ lines.length ];

	for( int i = 0; i < lines.length; i++ )
	  bodyTextLines[i] = filterASCIIHighlightChars( lines[i] );
  }

  public String[] getBodyTextLines()  { return bodyTextLines; }

  public void setButtonsTexts( String[] lines )
  {
	buttonsTexts = new String[ lines.length ];

	for( int i = 0; i < lines.length; i++ )
	  buttonsTexts[i] = filterASCIIHighlightChars( lines[i] );
  }

  public String[] getButtonsTexts()  { return buttonsTexts; }

  /**
   * Takes a 1-based number and stores it 0-based, e.g. 1 becomes 0; getDefaultButtonNo returns the
   * 0-based value.
   */
  public void setDefaultButtonNo( int no){ defaultButtonNo = no -1;  }

  public int getDefaultButtonNo()  { return defaultButtonNo; }

  public int getSelectedButtonNo() { return selectedButtonNo; }


  private ControlsManager cmgr = null;

  public void setControlsManager( ControlsManager cmgr )
  {	this.cmgr = cmgr; }


  public ControlsManager.RuleManager getRuleManager()
  {
	return (cmgr != null ? cmgr.getRuleManager() : null);
  }



  private String    title = "Caldadex";
  private String[]  bodyTextLines = null;

  private String[]  buttonsTexts  = null;
  private InverseButton[] buttons = null;

  private int   defaultButtonNo   = 0;
  /**
   * -1 until the controls are built; then the 0-based default index, and after a click the 1-based
   * choice.
   */
  private int   selectedButtonNo  = -1;			// unselected

  private  JButton  requestButton = null;


  private final Insets  textDefaultInsets = new Insets( 3,2, 3,2 );
  private final Insets  buttonDefaultInsets=new Insets( 2,3, 2,3 );
  /**
   * The working insets are clones, so changing them never alters the default instances.
   */
  private Insets        textinsets        = (Insets)textDefaultInsets.clone();
  private Insets        buttoninsets      = (Insets)buttonDefaultInsets.clone();


  class PopupBoxWindow extends JFrame
  {
	public PopupBoxWindow()
	{
	  super();
	  /* SET ignore, so we will be informed from windowsClosing event */
	  setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	}
  }


 /**
   * Convenience button transformer for inverse video
   **/
  private class InverseButton extends JButton implements FocusListener
  {
	/**
	 * Each focus change swaps foreground and background; focusLost runs the same swap, so gain and
	 * loss must alternate to restore the colours.
	 */
	public void focusGained(FocusEvent ev)
	{
	  if(inverse)
	  {
		Color tmp = null;
		tmp = this.getForeground();
		this.setForeground(getBackground());
		this.setBackground(tmp);
	  }
     }

	public void focusLost(FocusEvent ev) {this.focusGained(ev);}


	public InverseButton(String text, boolean how)
	{
	  super(text);
	  this.inverse = how;
	  this.addFocusListener(this);
	}

	public void dispose()
	{
	  removeFocusListener(this);
	}

	public void finalize()
	{
	  dispose();
	}

	private boolean inverse = false;
  }


  public void toFront()
  {
	// Off the event thread the call is queued instead of touching the frame directly.
	if (SwingUtilities.isEventDispatchThread())
	  ((JFrame) peer).toFront();
	else {
	  SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		  ((JFrame) peer).toFront();
		}
	  });
	}
  }

  public void interruptSession() throws Throwable
  {
	// Hides the box without calling the controls manager, unlike a button click.
	if (peer != null) peer.setVisible(false);
  }

  public void setAliasid(String a) {
  }

  public String getAliasid() {
	return "";
  }

  public String getApplicationPath() {
	EApplication app = getEApplication();
	// Joins the application id and path, e.g. id 7 and path "x" give "7.x", or "null.x" without an
	// application.
	return (app != null ? String.valueOf(app.getAppid()) : "null") + "." + getPath();
  }

  public int getApplicationId() {
	EApplication app = getEApplication();
	return app != null ? app.getAppid() : 0;
  }

  public int getNativeX() {
	return peer.getX();
  }

  public int getNativeY() {
	return peer.getY();
  }

  public java.awt.Point getAbsLocation() {
	return peer.getLocation();
  }
}
