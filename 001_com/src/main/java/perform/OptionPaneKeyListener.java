/*
 * Makes the Enter key click buttons of a JOptionPane. The constructor searches the pane's
 * component tree for a text field and for buttons labelled with the given search and cancel
 * titles, then registers itself on each one found. When Enter is released on the text field or the
 * search button, the search button is clicked; when it is released on the cancel button, the
 * cancel button is clicked.
 */
package perform;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

class OptionPaneKeyListener implements KeyListener	{ 
	private JTextField mojtf = null;
	private JButton mojbSearch = null;
	private JButton mojbCancel = null;
	
	public OptionPaneKeyListener (JOptionPane pane, 
								  String searchButtonTitle,
								  String cancelButtonTitle)	{ 
		// Exceptions from the search or registration are swallowed, so the listener may end up
		// attached to only some of the components.
		try	{ 
			getOptionPaneComponents (pane, searchButtonTitle, cancelButtonTitle);
			if (mojtf != null)
				mojtf.addKeyListener (this);
			
			if (mojbSearch != null)
				mojbSearch.addKeyListener (this);
			
			mojbCancel.addKeyListener (this);
		}
		catch (Exception e)
		{;}
	}
	
	public void keyPressed (KeyEvent e)	{ 
	}
	
	public void keyTyped (KeyEvent e)	{ 
	}
	
	public void keyReleased (KeyEvent e)	{ 
		if (e.getKeyChar() == '\n')	{ 
			if (e.getSource () == mojtf || e.getSource () == mojbSearch)	{ 
				mojbSearch.doClick ();
			}
			else
			if (e.getSource () == mojbCancel)	{ 
				mojbCancel.doClick ();
			}
		}
	}
	
	/**
	 * Depth-first; when several components match, the last one visited is kept.
	 */
	private void getOptionPaneComponents (Container container, 
										  String searchButtonTitle,
										  String cancelButtonTitle) throws Exception	{ 
		int componentCount = container.getComponentCount ();
		for (int i = 0; i < componentCount; i++)	{ 
			Component com = container.getComponent (i);
			if (com instanceof Container)	{ 
				getOptionPaneComponents ((Container)com, 
										 searchButtonTitle,
										 cancelButtonTitle);
			}
			
			if (com instanceof JTextField)	{ 
				mojtf = (JTextField)com;
			}
			else
			if (com instanceof JButton)	{ 
				JButton job = (JButton)com;
				if (job.getText ().equals (searchButtonTitle))	{ 
					mojbSearch = job;
				}
				else
				if (job.getText ().equals (cancelButtonTitle))	{ 
					mojbCancel = job;
				}
			}
		}
	}
} // end of OptionPaneKeyListener.java
