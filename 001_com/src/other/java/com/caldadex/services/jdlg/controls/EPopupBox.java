/*
 * Shows a message with a row of labelled buttons in a JOptionPane inside its own JDialog, records
 * which button the user picked as a 1-based number, and then hands control back to the message
 * dispatcher. Callers fill the title, body lines and button texts through the setters, then call
 * eloq2swing, which runs run() on the Swing thread. run() calls createControls, which reads
 * optional tags from the first body line, builds the message and rewires the buttons; run() then
 * sizes, places and shows the dialog. A button click, a mnemonic key, Enter on a button or closing
 * the window sets selectedButtonNo, hides the dialog and calls continuePopupBoxOperation, which
 * removes the key bindings and notifies the dispatcher. defaultButtonNo is kept zero-based, while
 * selectedButtonNo is one-based.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.services.Application.StartUp;
import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.MessageDispatcher;
import com.caldadex.services.tools.pkg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.EventListener;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import perform.PerformUtilities;
import perform.hardcopy.PHardcopy;

public class EPopupBox extends AbstractControl 
implements EWindow, ActionListener, KeyListener, Runnable, WindowListener {
	
	/**
	 * Runs run() on the event dispatch thread and waits for it. If the synchronous call throws for
	 * any reason, including being called from the event thread itself, the build is queued with
	 * invokeLater instead.
	 */
	public void eloq2swing() {
		try {
			SwingUtilities.invokeAndWait(this);
		}
		catch (Throwable le) {
			if (pkg.trace)
				pkg.getTracer().write(this, "eloq2swing", le.toString());    			
			SwingUtilities.invokeLater(this);
		}
	}
	
	public void run() 
	{
		// createControls must run before pack so the packed size includes the message, icon and
		// buttons that the positioning below reads.
		createControls();
		EDialog ed =   ((ControlsManager)dispatcher).getLastUsedDialog();
		int x = 0;
		int y = 0;
		JDialog d = (JDialog) peer;
		d.pack();
		// With a title but no body text, the packed width fits only the content, so the title's
		// pixel width is added. For example, a 200 px dialog with a 120 px title becomes 320 px
		// wide.
		if( (title != null && title.length()!= 0) &&
			(bodyTextLines == null || bodyTextLines.length == 0)) {
			FontMetrics fm = d.getFontMetrics(StartUp.DefaultFont);
			int w = fm.charsWidth(title.toCharArray(), 0, title.length());
			d.setSize(d.getSize().width+w, d.getSize().height);
			d.validate();
		}
		
		if( ed != null && ed.getFrame() != null && ed.getFrame().getBounds() != null) {
			if( pkg.trace)
				pkg.getTracer().write(this, "run", "last dialog exists.");
			Dimension d2 = d.getSize();
			Rectangle lr = ed.getFrame().getBounds();
			if( lr != null && d2 != null) {
				// Centers on the last used dialog. For example, a frame at x=100 and 800 wide with
				// a 300 wide popup gives x = 100 + (800 - 300) / 2 = 350.
				x = lr.x + ((lr.width - d2.width) / 2);
				y = lr.y + ((lr.height - d2.height) / 2);
				if( pkg.trace)
					pkg.getTracer().write(this, "run", "setting PopupBox in the center of the last dialog.\n\td=" + d2 + 
							" lr=" + lr + " x=" + x + " y=" + y);
			}
			else {
				if( pkg.trace)
					pkg.getTracer().write(this, "run", 
							"PopupBox dimension or last dialogs Bounds are null. d=" + 
							d2 + " b=" + lr);
			}
		}
		else {
			if( pkg.trace)
				pkg.getTracer().write(this, "run", "no last Dialog");
			// A -1,-1 or 0,0 position counts as unset and centers on the available screen.
			// Otherwise xPos and yPos are scaled by Xref and Yref, so xPos=10 with Xref=7 gives
			// x=70.
			if( (xPos == -1 && yPos == -1) || (xPos == 0 && yPos == 0)) {
				Dimension d2 = d.getSize();
				Dimension fdim = PerformUtilities.getAvailableScreenSize();
				x = (fdim.width  - d2.width)  / 2;
				y = (fdim.height - d2.height) / 2;
				if( pkg.trace)
					pkg.getTracer().write(this, "run", "centering the PopupBox\n\td=" + 
							d2 + " screen=" + fdim + " x=" + x + " y=" + y);
			}
			else {
				x = xPos*Xref;
				y = yPos*Yref;
			}
		}
		// Only an exact 0 is moved to 1. A negative value, such as from centering a popup larger
		// than the area, passes through here and is clamped later by windowActivated.
		if( x == 0) x = 1;
		if( y == 0) y = 1;
		if( pkg.trace)
			pkg.getTracer().write(this, "run", "PopupBox phys. Location x=" + 
					x + " y=" + y);
		d.setLocation(x, y);
		// Focuses the initial button. The windowOpened handler repeats this once the dialog is
		// actually shown.
		optionPane.selectInitialValue();

		EApplication eapplication =  ((ControlsManager)dispatcher).getEapplication();
		// The application background is pushed down the content tree only when it differs from the
		// current content pane color.
		if( eapplication.bgc != null) {
			JComponent cp = (JComponent) d.getContentPane();
			if( !eapplication.bgc.equals(cp.getBackground()))
				setBackgroundColor(cp, eapplication.bgc);
		}
		
		d.setVisible(true);
	}

	
	/**
	 * Brings the dialog forward directly on the event thread, or queues the call when invoked from
	 * any other thread.
	 */
	public void toFront() 
	{
		if( SwingUtilities.isEventDispatchThread()) 
			((JDialog) peer).toFront();
		else {
			SwingUtilities.invokeLater( new Runnable() {
				public void run() {
					((JDialog) peer).toFront();
				}
			});
		}
	}


	protected void createControls()
	{
		
		// The title is set here before the tag parsing so that setOpacityAndDeco can read it for a
		// custom title bar.
		JDialog d = (JDialog) peer;
		if( title != null && title.length() > 0) {
			d.setTitle(title);
		}
		else {
			d.setTitle("Caldadex");
		}
		
		// an <opacity=...> tag in the first line sets opacity and decoration and is removed from the text
		try {
			// For example, a first line of `Hi <opacity="0.8;0">` yields "0.8;0" after trimming
			// and stripping the first and last character, and leaves "Hi " as the line. A
			// malformed tag throws and leaves the line untouched.
			int b = bodyTextLines[0].toLowerCase().indexOf("<opacity");
			if( b != -1) {
				int eq = bodyTextLines[0].indexOf('=', b);
				int e = bodyTextLines[0].indexOf('>', eq);
				String opacity = bodyTextLines[0].substring(eq+1, e).trim();
				if( opacity.charAt(0) == '"' || opacity.charAt(0) == '\'')
					opacity = opacity.substring(1, opacity.length() - 1);
				setOpacityAndDeco(opacity);
				bodyTextLines[0] = bodyTextLines[0].substring(0, b) + bodyTextLines[0].substring(e+1);
			}
		}
		catch (Exception e) {
		}
	
		
		// a <pre> tag in the first line switches to a monospace font
		Font font = null;
		try {
			int b = bodyTextLines[0].toLowerCase().indexOf("<pre>");
			if( b != -1) {
				font = new Font(PerformUtilities.getPredefinedFont("monospace"), 
						StartUp.DefaultFont.getStyle(), StartUp.DefaultFont.getSize());
				// The 5 is the length of "<pre>". The monospace font keeps the default font's
				// style and size.
				bodyTextLines[0] = bodyTextLines[0].substring(0, b) + bodyTextLines[0].substring(b+5);				
			}
		}
		catch (Exception e) {
		}
		
		// The default icon is information for fewer than two buttons and question otherwise.
		Icon icon = (buttonsTexts.length < 2) ? UIManager.getIcon("OptionPane.informationIcon") 
				: UIManager.getIcon("OptionPane.questionIcon");

		// an <icon=...> or <img name=...> tag in the first line selects an OptionPane icon
		try {
			// The tag value is looked up as a look-and-feel key, so `<icon=warningIcon>` asks for
			// "OptionPane.warningIcon". Any exception in this block, including an empty body
			// array, shows no icon at all rather than keeping the default.
			int b = bodyTextLines[0].toLowerCase().indexOf("<icon");
			if( b == -1)
				b = bodyTextLines[0].toLowerCase().indexOf("<img name");
			if( b != -1) {
				int eq = bodyTextLines[0].indexOf('=', b);
				int e = bodyTextLines[0].indexOf('>', eq);
				String iconname = bodyTextLines[0].substring(eq+1, e).trim();
				if( iconname.charAt(0) == '"' || iconname.charAt(0) == '\'')
					iconname = iconname.substring(1, iconname.length() - 1);
				icon = UIManager.getIcon("OptionPane." + iconname);
				bodyTextLines[0] = bodyTextLines[0].substring(0, b) + bodyTextLines[0].substring(e+1);
			}
		}
		catch (Exception e) {
			icon = null;
		}

		if( font == null)
			font = new Font(StartUp.DefaultFont.getName(), StartUp.DefaultFont.getStyle(), StartUp.DefaultFont.getSize());
			
		// in html lines, spaces outside of tags become non-breaking spaces
		StringBuilder sb = new StringBuilder();
		int maxln = bodyTextLines.length;
		// inTag is declared outside the line loop, so an unclosed tag carries over into the next
		// html line. Index 6 skips the "<html>" prefix that is already appended.
		boolean inTag = false;
		StringBuilder sbs = new StringBuilder();
		for( int i = 0; i < maxln; i++) {
			if( bodyTextLines[i].toLowerCase().startsWith("<html>")) {
				sbs.setLength(0);
				sbs.append("<html>");
				for( int l = 6; l < bodyTextLines[i].length(); l++) {
					char c = bodyTextLines[i].charAt(l);
					if( c == '<') inTag = true;
					if( c == '>') inTag = false;
					// Spaces outside tags become &nbsp; so the HTML renderer cannot collapse or
					// wrap them. Spaces inside a tag are left alone so attributes still parse. For
					// example, "<html>a b" becomes "<html>a&nbsp;b".
					if( !inTag && c == ' ') sbs.append("&nbsp;");
					else
						sbs.append(c);
				}
				bodyTextLines[i] = sbs.toString();
			}
			// Lines are joined with newlines, which JOptionPane renders as separate message lines.
			sb.append(bodyTextLines[i]);
			if( i<maxln-1)
				sb.append("\n");
		}
		
		optionPane.setMessage(sb.toString());  
		// Given strings as options, JOptionPane creates one button per text in array order.
		optionPane.setOptions(buttonsTexts);
		
		// Example: setDefaultButtonNo(2) stores 1 here and preselects button number 2. An
		// out-of-range default falls back to the first button. With no buttons the default becomes
		// -1 and no initial value is set.
		if (defaultButtonNo >= 0 && defaultButtonNo < buttonsTexts.length)
			selectedButtonNo = defaultButtonNo + 1;
		else 
			if (buttonsTexts.length > 0) { 
				defaultButtonNo = 0; 
				selectedButtonNo = 1; 
			}
			else {
				defaultButtonNo = -1;
			}

		if( defaultButtonNo != -1) 	optionPane.setInitialValue(buttonsTexts[defaultButtonNo]);
		optionPane.setIcon(icon);

		// Applies the font to every component and wires the buttons. initButtons then strips all
		// action and key listeners from each button, including those the option pane installed,
		// and wires it again, so this object alone handles button presses.
		initOptionPane(optionPane, font);

		Vector<Component> buttons = new Vector<Component>();	
		getButtons(optionPane, buttons);
		initButtons(buttons, font);
		
		
		// Unless closing is disabled globally, closing hides the dialog and picks a button by
		// popupBoxRule: "last" gives the button count, any other string gives 1, and an Integer
		// gives its value. A null rule keeps the current selection.
		d.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if( !PerformUtilities.disableDialogCloseButton) {
					d.setVisible(false);
					if (PerformUtilities.popupBoxRule != null)
				        if (PerformUtilities.popupBoxRule instanceof String) {
				            if (((String) PerformUtilities.popupBoxRule).equals("last"))
				                selectedButtonNo = buttonsTexts.length;
				            else
				                selectedButtonNo = 1;
				        }
				        else
				            selectedButtonNo = ((Integer) PerformUtilities.popupBoxRule).intValue();
					
					continuePopupBoxOperation();
				}
			}
			
			public void windowOpened(WindowEvent e) {
				try {
					optionPane.selectInitialValue();
				}
				catch( Exception ne) {}
			}
			
		});
	}

	
	/**
	 * The action command is the button text, for both clicks and the mnemonic keystrokes
	 * registered in initOptionPane. The first button with an equal text wins, and a command
	 * matching no button leaves selectedButtonNo unchanged.
	 */
	public void actionPerformed(ActionEvent e) 
	{
		try {
			for( int i = 0; i < buttonsTexts.length; i++) {
				if( buttonsTexts[i].equals(e.getActionCommand())) {
					selectedButtonNo = i+1;
					break;
				}
			}
			((JDialog) peer).setVisible(false);
		}
		catch (Exception ne) {
		}

		continuePopupBoxOperation();
	}
	
	/**
	 * Pulls a dialog that opened off the top or left edge back to coordinate 1, keeping the other
	 * coordinate.
	 */
	public void windowActivated(WindowEvent e) {
		JDialog d = (JDialog) peer;
		
		if( d == null) {
			if( pkg.trace)
				pkg.getTracer().write(this, "windowActivated", "d==null, do not repositioning.");
			return;
		}
		
		if( pkg.trace)
			pkg.getTracer().write(this, "windowActivated", "old x=" + d.getX() + " old y=" + d.getY());
		int x = d.getX();
		if( x < 0) x = 1;
		int y = d.getY();
		if( y < 0) y = 1;
		d.setLocation(x, y);
	}
	
	public void windowClosed(WindowEvent e) 
	{
	}
	
	public void windowClosing(WindowEvent e) 
	{
	}
	
	public void windowDeactivated(WindowEvent e) 
	{
	}
	
	public void windowDeiconified(WindowEvent e) 
	{
	}
	
	public void windowIconified(WindowEvent e) 
	{
	}
	
	public void windowOpened(WindowEvent e) 
	{
	}
	
	public void keyPressed(KeyEvent e) 
	{
		// Consumes Enter so other key handling does not act on it, and records the press for
		// keyReleased.
		if( e.getKeyChar() == KeyEvent.VK_ENTER) {
			enterWasPressed = true;
			e.consume();
		}
	}
	
	public void keyReleased(KeyEvent e) 
	{
		JButton bt = null;
		try {
			bt = (JButton) e.getSource();
		}
		catch (Exception ne) {
			pkg.getTracer().write(this, "keyReleased", ne.toString());
			return;
		}
		
		// A release clicks the button only after a recorded Enter press, so a release with no
		// press seen here does nothing. Space clicks only while that Enter flag is still set.
		if( e.getKeyChar() == KeyEvent.VK_ENTER || e.getKeyChar() == KeyEvent.VK_SPACE) {
			if( enterWasPressed) {
				enterWasPressed = false;
				if( bt != null) bt.doClick();
				return;
			}
		}
		// The right and left arrows move focus between the buttons.
		if( e.getKeyCode() == KeyEvent.VK_RIGHT)
			bt.transferFocus();
		else if( e.getKeyCode() == KeyEvent.VK_LEFT)
			bt.transferFocusBackward();
	}
	
	public void keyTyped(KeyEvent e) 
	{	
	}
	
	public String getClassName() 
	{
		return CLASS_ATTR_NAME;
	}
	
	public void setTitle(String s) 
	{
		title = filterASCIIHighlightChars(s);
	}
	
	public String getTitle() 
	{
		return title;
	}
	
	public void setBodyTextLines(String[] s) 
	{
		bodyTextLines = s;
	}
	
	public String[] getBodyTextLines() 
	{
		return bodyTextLines;
	}
	
	public void setButtonsTexts(String[] b) 
	{
		buttonsTexts = b;
	}
	
	public String[] getButtonsTexts() 
	{
		return buttonsTexts;
	}
	
	public void setDefaultButtonNo(int n) 
	{
		// Takes a 1-based number and stores it zero-based, so 1 means the first button.
		defaultButtonNo = n - 1;
	}
	
	public int getDefaultButtonNo() 
	{
		return defaultButtonNo;
	}
	
	public int getSelectedButtonNo() 
	{
		return selectedButtonNo;
	}
	
	public void setMessageDispatcher(MessageDispatcher dispatcher) 
	{
		this.dispatcher = dispatcher;
	}
	
	public EPopupBox() 
	{
		super();
		// -1,-1 marks the position as unset for run(). The dialog and option pane are created once
		// and reused, and peer holds the dialog for all later casts.
		setX(-1);
		setY(-1);
		JDialog d = new JDialog();
		JComponent cp = (JComponent) d.getContentPane();
		cp.setLayout(new BorderLayout());
		optionPane = new JOptionPane();
		cp.add(optionPane, BorderLayout.CENTER);
		
		d.addWindowListener(this);

		peer = d;
		addDialogActions();
		// A size of 0 selects the default font for the Xref and Yref units.
		setXYRef(0);
	}
	
	/**
	 * Binds keys on the root pane for the whole focused window: Pause to the escape action, Ctrl+S
	 * to the hardcopy action, and Ctrl+Alt+S to the hardcopy setup. These bindings are installed
	 * only here, in the constructor, and are removed by removeDialogActions when the popup
	 * completes.
	 */
	public void addDialogActions() 
	{
		JDialog dialog = (JDialog) peer;
		if( dialog == null) return;

		ActionMap actionMap = dialog.getRootPane().getActionMap();
		if( actionMap == null) {
		    actionMap = new ActionMap();
		    dialog.getRootPane().setActionMap(actionMap);
		}
		InputMap inputMap = dialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		if( inputMap == null) {
		    inputMap = new InputMap();
		    dialog.getRootPane().setInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW, inputMap);
		}

		actionMap.put("escapeAction", new EscapeAction());
		
		inputMap.put(KeyStroke.getKeyStroke(
		          KeyEvent.VK_PAUSE, 0),
		          "escapeAction"); 

		actionMap.put("hardcopyDo",
					  new PHardcopy.DoAction(dialog));
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK),
		             "hardcopyDo");
		actionMap.put("hardcopyInit",
					  new PHardcopy.InitialAction(dialog));
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_S,
					 InputEvent.ALT_MASK|InputEvent.CTRL_MASK), "hardcopyInit");
	}
	
	/**
	 * Removes exactly the keystrokes and action names that addDialogActions installed.
	 */
	public void removeDialogActions() throws Exception {
		JDialog dialog = (JDialog) peer;
		if( dialog == null) return;

		InputMap inputMap = dialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		if( inputMap != null) {
			KeyStroke esc_key = KeyStroke.getKeyStroke(KeyEvent.VK_PAUSE, 0);
			if( inputMap.get(esc_key) != null)
				inputMap.remove(esc_key);
			inputMap.remove(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
			inputMap.remove(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.ALT_MASK|InputEvent.CTRL_MASK));
		}
		ActionMap actionMap = dialog.getRootPane().getActionMap();
	    if( actionMap != null) {
	    	actionMap.remove("escapeAction");
			actionMap.remove("hardcopyDo");
			actionMap.remove("hardcopyInit");
	    }
	}
	
	@Override
	protected void finalize() throws Throwable{
		dispose();
	}
	
	public void dispose() throws Throwable
	{
		// Returns early once isDisposed is set, so a call from finalize after an explicit dispose
		// does nothing.
		if (isDisposed) return;
		
		title = null;
		// Buttons must be unregistered first, because disposeButtons walks optionPane, which is
		// cleared at the end.
		disposeButtons();
		for( int i = 0; i < bodyTextLines.length; i++)
			bodyTextLines[i] = null;
		bodyTextLines = null;
		for( int i = 0; i < buttonsTexts.length; i++)
			buttonsTexts[i] = null;
		buttonsTexts = null;
		JDialog d = (JDialog) peer;
		d.removeWindowListener(this);
		d.removeAll();
		d.getContentPane().setLayout(null);
		d.setVisible(false);
		super.dispose();
		d.dispose();
		dispatcher = null;
		optionPane = null;
	}
	
	protected void continuePopupBoxOperation() 
	{
		// Each step is guarded on its own, so a failure removing the bindings still lets the
		// dispatcher continue.
		try { removeDialogActions(); }catch (Exception ne){}
		try { dispatcher.continuePopupBoxOperation(); } catch (Exception ne) {} 
	}

	public void interruptSession() throws Throwable 
	{
		// Hides the dialog without selecting a button or notifying the dispatcher.
		if(peer != null) ((JDialog) peer).setVisible(false);
	}
	
	protected class BoxButton extends JButton
	{
		public BoxButton(String text) {
			super(text);
		}
		
		/**
		 * Returning false keeps the button from ever becoming the root pane's default button.
		 */
		public boolean isDefaultCapable() {
			return false;
		}
	}
	
	
	
	protected class EscapeAction extends AbstractAction 
	{
		public void actionPerformed(ActionEvent e) {
			// The Pause key reports an escape to the application, if the dispatcher has one.
			EApplication eaapplication = ((ControlsManager)dispatcher).getEapplication();
			if( eaapplication != null)
			    eaapplication.registerEscape();
		}
	}
	
	
	
	protected MessageDispatcher dispatcher = null;
	/**
	 * Set by keyPressed and cleared by keyReleased, so an Enter press and release pair forms one
	 * click.
	 */
	protected boolean enterWasPressed = false;
	
	protected String title = "Caldadex";
	protected String[] bodyTextLines = null;
	protected String[] buttonsTexts = null;
	protected int defaultButtonNo = 0;
	/**
	 * A 1-based button number, with -1 meaning nothing has been chosen yet.
	 */
	protected int selectedButtonNo = -1;
	
	/**
	 * Pixels per text column and text row, used to scale xPos and yPos in run().
	 */
	protected int Xref = 0;
	protected int Yref = 0;
	
	protected JOptionPane optionPane = null;
	
	public static final String CLASS_ATTR_NAME = "popupbox";
	
	/**
	 * The first letter of the lowercased text becomes the mnemonic and a window-wide typed-key
	 * binding. For example, "2 Cancel" binds 'c', and typing it sends "2 Cancel" as the command to
	 * actionPerformed. The method recurses through every child component.
	 */
	protected void initOptionPane(Component c, Font f) {
		c.setFont(f);
		if( c instanceof JButton) {
			JButton bt = (JButton) c;
			bt.addActionListener(this);
			bt.addKeyListener(this);

			// the first letter of the button text becomes its mnemonic and shortcut
			Object pressedKeyObj = null;
			String compbtnText = bt.getText();
			char[] btnTextChars = compbtnText.toLowerCase().toCharArray();
			for (int i=0; i<btnTextChars.length;i++) {
				if (Character.isLetter(btnTextChars[i])) {
					pressedKeyObj = btnTextChars[i];
					bt.setMnemonic((char) pressedKeyObj);
					bt.registerKeyboardAction((ActionListener) this, compbtnText, KeyStroke.getKeyStroke((char) pressedKeyObj), (int) JComponent.WHEN_IN_FOCUSED_WINDOW);
					break;
				}
			}
		}
		
		if( c instanceof Container) {
			Component[] c2 = ((Container) c).getComponents();
			for( int i = 0; i < c2.length; i++)
				initOptionPane(c2[i], f);
		}
	}

	
	/**
	 * Collects buttons depth-first in component order and does not descend into a button's
	 * children.
	 */
	private void  getButtons(Component c, Vector<Component> buttons)
	{
		if( c instanceof JButton) {
			buttons.addElement(c);
			return;
		}
		
		if( c instanceof Container) {
			int maxcomps = ((Container) c).getComponentCount();
			if (maxcomps > 0)
				for( int i = 0; i < maxcomps; i++)
					getButtons(((Container) c).getComponent(i), buttons);
		}
	}
	
	private void initButtons(Vector<Component> buttons, Font f) {
		for( int j = buttons.size()-1; j >= 0; j--) {
			JButton b = (JButton) buttons.get(j);
			EventListener[] h = b.getListeners(ActionListener.class);
			for( int i = h.length-1; i >= 0; i--)
				b.removeActionListener((ActionListener) h[i]);
			h = b.getListeners(KeyListener.class);
			for( int i = h.length-1; i >= 0; i--)
				b.removeKeyListener((KeyListener) h[i]);
			initOptionPane(b, f);
		}
	}
	
	/**
	 * Undoes initOptionPane by removing this object's listeners and unregistering the same
	 * first-letter keystroke. Any failure is ignored so that dispose continues.
	 */
	private void disposeButtons() {
		try {
			Vector<Component> buttons = new Vector<Component>();
			getButtons(optionPane, buttons);
			for( int j = buttons.size()-1; j >= 0; j--) {
				JButton b = (JButton) buttons.get(j);
				b.removeActionListener(this);
				b.removeKeyListener(this);
				
				Object pressedKeyObj = null;
				String compbtnText = b.getText();
				char[] btnTextChars = compbtnText.toLowerCase().toCharArray();
				for (int i=0; i<btnTextChars.length;i++) {
					if (Character.isLetter(btnTextChars[i])) {
						pressedKeyObj = btnTextChars[i];
						b.unregisterKeyboardAction(KeyStroke.getKeyStroke((char) pressedKeyObj));
						break;
					}
				}
			}
			buttons.clear();
		}
		catch (Exception e) {
		}
	}

	
	// format: "<opacity>[;<deco>]", a deco of "0" removes the window decoration
	public void setOpacityAndDeco(String opacity) {
		try {
			String s = opacity;
			float oop = 1.0f;
			boolean deco = true;
			int ix  = s.indexOf(';');
			if (ix != -1) {
				if (s.substring(ix+1).trim().equals("0")) deco = false;
				s = s.substring(0, ix).trim();
			}
			oop = Float.parseFloat(s);

			if( oop < 0 || oop > 1.0f) oop = 1.0f; 
	
			final JDialog d = (JDialog) peer;
			String title = d.getTitle();
	
			if( !deco) {
				d.setUndecorated(true);
			} else if (!JDialog.isDefaultLookAndFeelDecorated() && oop < 1) {
				d.setUndecorated(true);
				addTitleBar(d, title);
			}
			
			if( oop < 1.0f) d.setOpacity(oop);
		}
		catch (Throwable t) {
			if( pkg.trace)
				pkg.getTracer().write(this, "setOpacityAndDeco", t.toString());
		}
	}
	
	protected void addTitleBar(JDialog d, String title) 
	throws Throwable 
	{
		PDecoTitleBar titleBar = new PDecoTitleBar(d, title);
		d.getContentPane().add(titleBar, BorderLayout.NORTH);
	}
	
	/**
	 * Xref is the character width and Yref the line height of the chosen font, both taken from the
	 * dialog.
	 */
	protected void setXYRef(int pixlen) {
		Font toFont = null;
		if( pixlen <= 0) {
			toFont = StartUp.DefaultFont;
		}
		else
			toFont = StartUp.DefaultFont.deriveFont(pixlen);
		Xref = StartUp.getCharWidth(peer, toFont);
		Yref = peer.getFontMetrics(toFont).getHeight();
	}
	
	/**
	 * Only panels, tabbed panes and option panes are recolored, at every depth, while buttons and
	 * labels keep their own background.
	 */
	protected void setBackgroundColor(Container cp, Color bgc) {
		if( cp instanceof JPanel || cp instanceof JTabbedPane ||
			cp instanceof JOptionPane)
			cp.setBackground(bgc);
		for( Component c : cp.getComponents()) {
			if( c instanceof JPanel || c instanceof JTabbedPane ||
				c instanceof JOptionPane)
				c.setBackground(bgc);
			if( c instanceof Container) {
				setBackgroundColor((Container) c, bgc);
			}
		}
	}

	/**
	 * The popup has no alias, so setting one is ignored and reading one returns an empty string.
	 */
	public void setAliasid(String a) {
	}
	
	public String getAliasid() {
		return "";
	}

	/**
	 * Returns the application id and this control's path joined by a dot, or uses "null" as the
	 * prefix when there is no dispatcher or application.
	 */
	public String getApplicationPath() {
		if( dispatcher != null) {
			EApplication eaapplication = ((ControlsManager)dispatcher).getEapplication();
			if( eaapplication != null)
				return eaapplication.getAppid() + "." + getPath();
		}
		return "null." + getPath();
	}
	
	public int getApplicationId() {
		if( dispatcher != null) {
			EApplication eaapplication = ((ControlsManager)dispatcher).getEapplication();
			if( eaapplication != null)
				return eaapplication.getAppid();
		}
		// Returns 0 when no application can be reached.
		return 0;
	}
}
