package perform.text;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;

import javax.swing.SwingUtilities;
import javax.swing.plaf.TextUI;
import javax.swing.text.DefaultCaret;
import javax.swing.text.JTextComponent;

import perform.PTextUtils;

public class POverwriteCaret extends DefaultCaret {
	
	protected static final int MIN_WIDTH = 1;

/**
 * Constructor.
 */
public POverwriteCaret(){
	super();
	this.setBlinkRate(PTextUtils.blinkRate);
}

/**
 * A Component which will display the Caret implement this method. 
 * The method will be called from within the Caret implementation
 * whenever a portion of the Caret bounding box needs to be repainted. 
 * 
 * If the bounding box is needed for future use then its values should 
 * be saved since the method implementation may get a the Rectangle 
 * for reuse.
 * 
 * @param rectangle The bounding box for the caret that will be used 
 *        for future repaints
 */
protected synchronized void damage(Rectangle rectangle) {
        if (rectangle == null)
        	return;
        
        try {
			JTextComponent c = getComponent();
			// The caret spans from the dot to the view position of the next character, so its
			// width is the width of the character it would overwrite; e.g. dot at x=40 and next at
			// x=47 gives width 7.
			int width = c.getUI().modelToView(c, this.getDot()+1).x - rectangle.x;
			
			// A zero or negative width happens at a line end or wrap, where the next position sits
			// at or left of the dot; a one-pixel caret is drawn instead.
			if (width <= 0) {
			    width = MIN_WIDTH;
			} else {
				//Is caret at end of text?
				int p = c.getText().length();
				if (c.getCaretPosition() == p)
					width = MIN_WIDTH;
			}
			
			// DefaultCaret extends Rectangle, so these fields are the area that repaint() will
			// clear.
			this.x = rectangle.x;
			this.y = rectangle.y;
			this.width = width;
			this.height = rectangle.height;

			repaint();
		} catch (Exception e) {
			// If mapping the next position fails, such as past the end of the document, the
			// default caret behavior is used.
			super.damage(rectangle);
		}
    }

/**
 * paint the Caret
 */
public void paint(Graphics g) {
        if(isVisible() == false)
                return;

        try {
			JTextComponent c = getComponent();
			TextUI mapper = c.getUI();
			Rectangle r1 = mapper.modelToView(c, this.getDot());
			Rectangle r2 = mapper.modelToView(c, this.getDot() + 1);
			
			// Do same rendering via graphics object
			g = g.create();
			g.setColor(c.getForeground());
			//If the overwrite mode caret is going to highlight an entire character, then switch to xor mode
			g.setXORMode(c.getBackground());
			int width = r2.x - r1.x;
			
			if (width <= 0) {
			    width = MIN_WIDTH;
			} else {
				//Is caret at end of text?
				int p = c.getText().length();
				if (c.getCaretPosition() == p)
					width = MIN_WIDTH;
			}
			
			int height = r1.height;
			int x = r1.x;
			int y = r1.y;
			g.fillRect(x, y, width, height);

			// Only the copy made by create() is disposed; the caller's Graphics is left untouched.
			g.dispose();
			
		} catch (Exception e) {
			super.paint(g);
		}
    }

/**
 *  Called when the component containing the caret gains
 *  focus. This is implemented to set the caret to visible
 *  if the component is editable.
 *
 *  @param event the focus event
 */
public void focusGained(FocusEvent event) {
	super.focusGained(event);
	getComponent().repaint();
}

/**
 *  Called when the component containing the caret loses
 *  focus. This is implemented to set the caret to visibility
 *  to false.
 *
 *  @param event the focus event
 */
public void focusLost(FocusEvent event) {
	super.focusLost(event);
	getComponent().repaint();
}

/**
 * Hides the caret and shows it again on the event dispatch thread.
 */
public void repaintCaret() {
	//The following line appears to be really necessary, even though in theory it is executed twice
	setVisible(false);
	
    // setVisible(true) runs on the event dispatch thread, as Swing requires.
    if (!SwingUtilities.isEventDispatchThread()) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setVisible(true);
            }
        });
    } else {
        setVisible(true);
    }
}


}//final de la classe
