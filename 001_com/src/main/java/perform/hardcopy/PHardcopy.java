/*
 * Captures an image of the active window, the whole screen or the focused component, then saves it
 * as a JPEG or PNG file, copies it to the clipboard, or prints it. InitialAction opens
 * InitialDialog, whose Apply writes the chosen action, area and fit option into static fields.
 * DoAction reads those fields and runs the save, copy or print path. Every path must call
 * initFileChooser and initPrinter before prepareImage, because the capture, tiling and printing
 * all share the static chooser, printer job, page format, image and page list.
 */
package perform.hardcopy;

import com.caldadex.services.tools.pkg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.JTableHeader;

import perform.PImageUtils;
import perform.PPopupUnits;
import perform.PPrintUtils;
import perform.PerformUtilities;
import perform.tools.PWaitWindow;

/**
* Perform Component: PHardcopy
* <br>
* Description: Class for implementing of Hardcopy functionality
*/
public final class PHardcopy	{
// static variables and constants: -------------------------------------------

	private static final int CONS = 1;
	/**
	 * Action and area values double as radio-button indexes in InitialDialog, so their order must
	 * match the order in which the buttons are added.
	 */
	private static final int ACTION_SAVE = 0;
	private static final int ACTION_COPY = 1;
	private static final int ACTION_PRINT = 2;
	private static final int AREA_WINDOW = 0;
	private static final int AREA_SCREEN = 1;
	private static final int AREA_COMPONENT = 2;

	/**
	 * Created once by initFileChooser and reused, so the chooser keeps its current directory
	 * between saves.
	 */
	private static JFileChooser fc = null;
	private static FileFilter ff = null;
	private static PrinterJob printerJob = null;
	private static PrintImage printImage = null;
	/**
	 * Starts as the printer job's default page and is replaced after each accepted print dialog;
	 * prepareImage reads its imageable size even when saving or copying.
	 */
	private static PageFormat pf = null;
	/**
	 * The most recent capture, shared by the save, copy and print steps.
	 */
	private static BufferedImage bImage = null;
	/**
	 * One entry per printed page; PrintImage draws entry pageIndex, and initPrinter empties it
	 * before each new hardcopy.
	 */
	private static List bImageList = null;
	private static boolean isFitImage = true;
	private static PrintRequestAttributeSet attributes = null;
	/**
	 * The service chosen in the last accepted print dialog, reapplied when the next dialog opens.
	 */
	private static PrintService ps = null;
	private static int hardcopyAction = ACTION_SAVE;
	private static int hardcopyArea = AREA_WINDOW;

// private static methods: ---------------------------------------------------

	private static synchronized boolean saveImage(File file)	{
		try	{
			if (file.getName().toLowerCase().endsWith(".png"))	ImageIO.write(bImage, "PNG", file);
				else	ImageIO.write(bImage, "JPEG", file);
			return true;
		}	catch (Throwable e)	{
			if (pkg.trace)	pkg.getTracer().write("PHardcopy", "saveImage", e.toString());
			return false;
		}
	}

	/**
	 * Builds a Book with one page per prepared image, each using the shared PrintImage and page
	 * format, and prints it; the printer's own dialog has already run in printDialog.
	 */
	private static synchronized boolean printAll()	{
		try	{
			Book book = new Book();		

			for (int i = 0; i < bImageList.size(); i++)
				book.append(printImage, pf);

    		printerJob.setPageable(book);
    		printerJob.print();
			return true;
		}	catch (Throwable e)	{
			if (pkg.trace)	pkg.getTracer().write("PHardcopy", "printAll", e.toString());
			return false;
		}
	}

	private static synchronized boolean copyImage()	{
		try	{
			PImageUtils.image2Clipboard(bImage);
			return true;
		}	catch (Throwable e)	{
			if (pkg.trace)	pkg.getTracer().write("PHardcopy", "copyImage", e.toString());
			return false;
		}
	}

	/**
	 * For Save and Copy this captures the chosen area into bImage; for Print it fills bImageList
	 * from the earlier capture. Any exception, including a null capture or a window with no focus
	 * owner, is traced and turns into false.
	 */
	private static boolean prepareImage (String action, Window activeWindow)	{
		try	{			

			// "Print" takes no capture of its own: it cuts the image that "Capture" took before
			// the print dialog, against the page format chosen in that dialog.
			if (!action.equals("Print"))
			switch (hardcopyArea)	{
				case AREA_WINDOW: {
					bImage = getWindowCapture(activeWindow);
					break;
				}  
				case AREA_SCREEN:	{
					bImage = getScreenCapture(null);
					break;
				}
				case AREA_COMPONENT:	{
					// Captures only the component that holds keyboard focus in the active window.
					Component c = activeWindow.getFocusOwner();

					BufferedImage cImage;
					if (!(c instanceof JTable))	{
						cImage = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);	
							
						c.paint(cImage.getGraphics());
					}	else	{
						// A table is painted without its scroll pane, so the header is drawn first
						// and the table body is drawn below it at the header's height, giving a
						// single image that holds both.
						JTable tab = (JTable)c;
							
						JTableHeader th = tab.getTableHeader();
						int cWidth = th.getWidth();
						int cHeight = th.getHeight() + tab.getHeight();  

						cImage = new BufferedImage(cWidth, cHeight, BufferedImage.TYPE_INT_RGB);	
							
						Graphics g = cImage.getGraphics();
						th.paint(g);
						g.translate(0, th.getHeight());
						tab.paint(g);
					}
						
					bImage = cImage;

					break;
				}
				default:	{
					return false;
				}	
			}		
				
			int width = bImage.getWidth();
			int height = bImage.getHeight();

			// The printable area size truncated to whole pixels; the tile sizes and the scaling
			// target both use it.
			int pWidth = (int)pf.getImageableWidth();
		    int pHeight = (int)pf.getImageableHeight();				

			if (action.equals("Print"))	{
				if (!isFitImage)	{
					// Split the image into page-sized tiles
					int wPages = (width - 1) / pWidth;
					int hPages = (height - 1) / pHeight;

					// Tiles run from 0 to wPages and 0 to hPages inclusive, so the last row and
					// column pick up the remainder. Example: width 1000 and pWidth 400 give wPages
					// 2 and tiles at x 0, 400 and 800, the last 200 wide. When width is an exact
					// multiple of pWidth the last column is a full pWidth wide.
					for (int i = 0; i <= wPages; i++)	{
						for (int j = 0; j <= hPages; j++)	{
							if ((i == wPages) && (j == hPages))	{
								bImageList.add(bImage.getSubimage (i * pWidth, j * pHeight, 
								width - (wPages * pWidth), height - (hPages * pHeight)));	
							}	else	{
								if (i == wPages)	{
									bImageList.add(bImage.getSubimage (i * pWidth, j * pHeight, 
									width - (wPages * pWidth), pHeight));	
								}	else	{
									if (j == hPages)	{
										bImageList.add(bImage.getSubimage (i * pWidth, j * pHeight, 
										pWidth, height - (hPages * pHeight)));	
									}	else	{
										bImageList.add(bImage.getSubimage (i * pWidth, j * pHeight, pWidth, pHeight));	
									}		
								}
							}
						}	
					}	
				}	else	{
					// An image that already fits is printed at its own size, so it is never
					// enlarged.
					if ((width <= pWidth) && (height <= pHeight))	{
						bImageList.add(bImage);					 
					}	else	{
						// Larger images are shrunk to a size that PImageUtils.getScalingSize
						// derives from the printable area, and they print on one page.
						Dimension d = PImageUtils.getScalingSize(width, height, pWidth, pHeight, true); 
						BufferedImage bimg = PImageUtils.convertImage(PImageUtils.scaleImage(bImage, d));
	
						bImageList.add(bimg);					 
					}	
				}	
			}	

			return true;
		}	catch (Throwable e)	{
			if (pkg.trace)	pkg.getTracer().write("PHardcopy", "prepareImage", e.toString());
			return false;
		}
	}

	/**
	 * Captures the screen rectangle covered by the window's bounds, so anything overlapping the
	 * window is captured too; a null window gives null.
	 */
	public static BufferedImage getWindowCapture(Window activeWindow)	{
		if (activeWindow != null)	{
			return getScreenCapture(activeWindow.getBounds());
		}	

		return null;	
	}

	public static BufferedImage getScreenCapture(Rectangle r)	{
		try	{				
			// A null rectangle means the whole available screen, taken from origin 0,0.
			if (r == null)	{
				r = new Rectangle();
				r.setSize(PerformUtilities.getAvailableScreenSize());
			}		

			// Robot reads screen pixels directly, so the image shows exactly what is on screen at
			// the time of the call. A failure to create it is traced and gives null.
			Robot robot = new Robot();
			robot.setAutoDelay(0);
			robot.setAutoWaitForIdle(false);

			BufferedImage bImg = robot.createScreenCapture(r);

			return bImg;
		}	catch (Exception e)	{
			if (pkg.trace)	pkg.getTracer().write("PHardcopy", "getScreenCapture", e.toString());
			return null;
		}
	}

	/**
	 * Returns false when the user cancels. On acceptance it records the service and page format,
	 * which the following prepareImage("Print") and printAll depend on.
	 */
	private static boolean printDialog()	{	
		if (ps != null)	{
			try	{
				// Failure to restore the earlier service is ignored, and the dialog opens on the
				// job's current service.
				printerJob.setPrintService(ps);
			}	catch (Exception e) {}
		}	

		boolean proceed = printerJob.printDialog(attributes);

		if (proceed)	{
			ps = printerJob.getPrintService();
			pf = PPrintUtils.getPageFormat(printerJob, attributes);
		}	

		return proceed;
	}	
	
	/**
	 * Returns the file to write, or null if the user cancels, gives a bad name or declines to
	 * overwrite.
	 */
	private static File showSaveDialog (Window activeWindow)	{				
		initFileChooser();

		if (fc.showSaveDialog(activeWindow) == JFileChooser.APPROVE_OPTION)	{
			File file = fc.getSelectedFile();

			try	{ 
				String fileName = file.getName();

				// A name without a lowercase jpg, jpeg or png ending gets ".jpg" appended: "shot"
				// becomes "shot.jpg" and "photo.PNG" becomes "photo.PNG.jpg". A name like "xjpg"
				// keeps its name, fails the filter below and shows an error.
				if ((!fileName.endsWith("jpg")) && (!fileName.endsWith("jpeg")) && (!fileName.endsWith("png")))
					file = new File(file.getAbsolutePath() + ".jpg");

				if (!ff.accept(file))	{
					showMessageDialog("Invalid file type !", true, activeWindow);
					return null;
				}

				if (file.exists())	{
					if (showMessageDialog("File '" + file.getName() + "' exists. Replace ?", false, activeWindow))
						return file;
					else
						return null;
				}	else	{
					return file;
				}	
			}	catch (Exception ex)	{
				return null;
			}	
		}	else	{
			return null;
		}
	}


	/**
	 * Error mode shows a single OK and returns true; warning mode shows NO then YES and returns
	 * true only for YES, at index 1. Closing the dialog gives -1, which counts as NO.
	 */
	private static boolean showMessageDialog (String msg, boolean err, Window activeWindow)	{
		String[] responses = (err) ? new String[1] : new String[2];	

		if (err)	responses[0] = "OK";
		else	{
			responses[0] = "NO";
			responses[1] = "YES";
		}	

		int res = javax.swing.JOptionPane.showOptionDialog (
			activeWindow, 
			msg, 
			(err) ? "Error" : "Warning",
			javax.swing.JOptionPane.DEFAULT_OPTION,  
		    (err) ? javax.swing.JOptionPane.ERROR_MESSAGE : javax.swing.JOptionPane.WARNING_MESSAGE,
			null, 
			responses,	
			null);	

		return (err) ? true : (res == 1);
	}	

	private static void initFileChooser()	{
		// The chooser is built only once, restricted to the image filter with the all-files option
		// removed.
		if (fc == null)	{
			ff = new ImageFileFilter();

			if (fc == null)	fc = new JFileChooser();
			else	{
				File dir = fc.getCurrentDirectory();
				fc = new JFileChooser(dir);
			}	

			fc.setFileFilter(ff);
			fc.setAcceptAllFileFilterUsed(false);
		}
	}	

	/**
	 * The first call creates the job, default page, printable, page list, attribute set and
	 * default service. Later calls only clear the page list, so the page format, attributes and
	 * service chosen earlier carry over.
	 */
	private static void initPrinter()	{
		if (printerJob == null)	{
			printerJob = PrinterJob.getPrinterJob();
			pf = printerJob.defaultPage();
			printImage = new PrintImage();
			printerJob.setPrintable(printImage);
			bImageList = new ArrayList();
			attributes = new HashPrintRequestAttributeSet();
			ps = printerJob.getPrintService();
		}	else	{
			bImageList.clear();
		}	
	}	

// public static methods: ----------------------------------------------------
	
	public static Point centerOnScreen(Window comp)	{
		try	{	
			// Centers against the available screen size from origin 0,0. Example: screen 1280x1000
			// and dialog 300x200 give (490, 400). Any exception gives (0, 0).
			Dimension wSize = PerformUtilities.getAvailableScreenSize();
			Dimension dSize = comp.getSize();		
			int x, y;

			// Positioning:
			x = (wSize.width - dSize.width) / 2;
			y = (wSize.height - dSize.height) / 2;

			return new Point (x, y);
		}	catch (Exception ex)	{
			return new Point (0, 0);
		}
	}	

// inner utilities: ----------------------------------------------------------
	
	private static class ImageFileFilter extends FileFilter	{
	// constructors: ---------------------------------------------------------
	
		public ImageFileFilter()	{
			super();
		}
		
	// public methods: -------------------------------------------------------
	
		public boolean accept(File f)	{
			// Lowercases the name so that ".PNG" or ".JPG" also pass; directories are accepted so
			// the user can navigate.
			String fileName = f.getName().toLowerCase();

			return (f.isDirectory() || (fileName.endsWith(".jpg")) || (fileName.endsWith(".jpeg"))|| (fileName.endsWith(".png")));
		}	
		
		public String getDescription()	{
			StringBuffer buff = new StringBuffer();

			buff.append("*.jpg, *jpeg, *.png");

			return buff.toString();
		}
	}	

	private static class PrintImage implements Printable	{
	// constructors: ---------------------------------------------------------
	
		public PrintImage()	{
			super();
		}
		
	// public methods: -------------------------------------------------------
	
		public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
			// Past the end of the page list nothing is drawn, and NO_SUCH_PAGE ends the job.
			if (pageIndex < bImageList.size())	{
				Graphics2D g2 = (Graphics2D)g;

				int px = (int)pf.getImageableX();
				int py = (int)pf.getImageableY();
				// Moves the origin to the printable area so that the image is not clipped by the
				// margins.
				g2.translate(px, py);	
		
				g2.scale(1.0, 1.0);
		
				// Draws the tile at its pixel size at the page origin; an empty anonymous
				// Component serves as the image observer.
				g2.drawImage((BufferedImage)bImageList.get(pageIndex), 0, 0, new Component()	{});
			}	
			return (pageIndex < bImageList.size()) ? PAGE_EXISTS : NO_SUCH_PAGE;
		}	
	}
	
	/**
	 * Modal options window whose Apply writes the chosen action, area and fit option into the
	 * shared static fields; Cancel and closing leave those fields untouched.
	 */
	private static class InitialDialog extends JDialog implements ActionListener	{
	// private variables: ----------------------------------------------------

		private JCheckBox fitImage = null;
		private JRadioButton actionSave = null;
		private JRadioButton actionPrint = null;	
		private JRadioButton actionCopy = null;
		private JRadioButton areaWindow = null;
		private JRadioButton areaScreen = null;
		private JRadioButton areaComponent = null;
			
	
	// constructors: ---------------------------------------------------------	

		public InitialDialog(Frame frame)	{
			super(frame);
			init();
		}	

		public InitialDialog(Dialog dialog) {
			super(dialog);
			init();
		}

		private void init()	{
			setTitle("Options");            
	            
	   	    addWindowListener(new WindowAdapter()
	            {
	   	    	public void windowClosing(WindowEvent w)
	                { 
					setVisible(false);
					dispose();
				}

	   	    	public void windowOpened(WindowEvent w)
	                { 
	   	    		// Puts focus on the first action button when the dialog opens.
	   	    		actionSave.requestFocus();
				}
			});

    	   	getContentPane().setLayout(new BorderLayout());

			JPanel panel = new JPanel();												
			panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

			// Action for Button  
			JPanel actionPanel = new JPanel();												
			actionPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			// Border :
			actionPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Action"));

			ButtonGroup bGroup = new ButtonGroup();
			
			actionSave = new JRadioButton("Save");
			actionCopy = new JRadioButton("Copy");
			actionPrint = new JRadioButton("Print");

			bGroup.add(actionSave);
			bGroup.add(actionCopy);
			bGroup.add(actionPrint);

			actionPanel.add(actionSave);
			actionPanel.add(actionCopy);
			actionPanel.add(actionPrint);

			((JRadioButton)actionPanel.getComponent(hardcopyAction)).setSelected(true);

			panel.add(actionPanel);
			// -----------------------

			// Area for Button  
			JPanel areaPanel = new JPanel();												
			areaPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			// Border :
			areaPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Area"));
			
			ButtonGroup bGroup1 = new ButtonGroup();
			
			areaWindow = new JRadioButton("Window");
			areaScreen = new JRadioButton("Screen");
			areaComponent = new JRadioButton("Component");

			bGroup1.add(areaWindow);
			bGroup1.add(areaScreen);
			bGroup1.add(areaComponent);

			areaPanel.add(areaWindow);
			areaPanel.add(areaScreen);
			areaPanel.add(areaComponent);

			((JRadioButton)areaPanel.getComponent(hardcopyArea)).setSelected(true);

			panel.add(areaPanel);
			// ----------------------

			// Print Option
			JPanel printPanel = new JPanel();												
			printPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			// Border :
			printPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Print Option"));
			
			fitImage = new JCheckBox("Scale Image to Page Size ?");
			fitImage.setSelected(isFitImage);

			printPanel.add(fitImage);

			panel.add(printPanel);

			// ----------------------

			JPanel bPanel = new JPanel(); 
			bPanel.setLayout(new FlowLayout());

			// Buttons
			JButton b4 = new JButton("Apply");
			b4.addActionListener(this);
			b4.setActionCommand("Apply");
			b4.setMnemonic('A');
			bPanel.add(b4);

			JButton b5 = new JButton("Cancel");
			b5.addActionListener(this);
			b5.setActionCommand("Cancel");
			b5.setMnemonic('C');
			bPanel.add(b5);
				
			// The Apply and Cancel buttons sit above the option panels.
			getContentPane().add(bPanel, BorderLayout.NORTH);
			getContentPane().add(panel, BorderLayout.CENTER);
		}	
		
	// event handling methods: -----------------------------------------------
	
		public void actionPerformed(ActionEvent e)	{
			// Only Apply copies the selections into the static fields; the chain order does not
			// matter because each button group allows a single selection.
			if (e.getActionCommand().equals("Apply"))	{
			
				if (actionCopy.isSelected())	hardcopyAction = ACTION_COPY;	
				else
				if (actionSave.isSelected())	hardcopyAction = ACTION_SAVE;	
				else
				if (actionPrint.isSelected())	hardcopyAction = ACTION_PRINT;	

				if (areaScreen.isSelected())	hardcopyArea = AREA_SCREEN;	
				else
				if (areaWindow.isSelected())	hardcopyArea = AREA_WINDOW;	
				else
				if (areaComponent.isSelected())	hardcopyArea = AREA_COMPONENT;	

				isFitImage = fitImage.isSelected();	

				setVisible(false);
				dispose();
			}	else	{
				if (e.getActionCommand().equals("Cancel"))	{
					setVisible(false);
					dispose();
				}
			}
		}

	// inner utilities: ------------------------------------------------------

		protected void finalize() throws Throwable	{
			actionSave = null;
			actionPrint = null;	
			actionCopy = null;
			areaWindow = null;
			areaScreen = null;
			areaComponent = null;
			fitImage = null;

			super.finalize();
		}	
	}
	
	/**
	 * Runs the hardcopy with the last applied options. The locked flag blocks a second run until
	 * the current one finishes, and every exit path or finishing runnable resets it.
	 */
	public static class DoAction extends AbstractAction	{
	// private variables: ----------------------------------------------------
		private boolean locked = false;
		private Window activeWindow = null;
		
	// constructors: ---------------------------------------------------------

		public DoAction (Window activeWindow)	{
			this.activeWindow = activeWindow;
		}	
		
	// public methods: -------------------------------------------------------

		public void actionPerformed(ActionEvent e)	{
			if (!locked)	{
				locked = true;
			}	else return;

			initFileChooser();
			initPrinter();

			// With no window given, falls back to the active frame and keeps it for later runs.
			if (activeWindow == null)
				activeWindow =	PPopupUnits.getActiveFrame();

			if (activeWindow == null)	{
				locked = false;
				return;
			}

			switch (hardcopyAction)	{
				case ACTION_SAVE:	{
					actionSave();
					break;
				}
				case ACTION_COPY:	{
					actionCopy();
					break;
				}
				case ACTION_PRINT:	{
					actionPrint();
					break;
				}	
			}	
		}
		
	// private methods: ------------------------------------------------------

		private void actionCopy()	{
			if (!prepareImage("Copy", activeWindow))	{
				locked = false;
				return;
			}

			// The work is queued with invokeLater so the wait window can appear first; paintAll
			// inside the runnable forces it to draw before the blocking clipboard call.
			final PWaitWindow waitWindow = new PWaitWindow();
			waitWindow.showWaitWindow();
				
			SwingUtilities.invokeLater (new Runnable()	{
				public void run()	{			
					waitWindow.paintAll(waitWindow.getGraphics());

					copyImage(); 

					waitWindow.setVisible(false);
					waitWindow.dispose();

					// Brings the captured window back in front of the wait window once the work is
					// done.
					activeWindow.toFront();

					locked = false;
				}
			});
		} 
			
		private void actionSave()	{		
			if (!prepareImage("Save", activeWindow))	{
				locked = false;
				return;
			}

			// The capture is taken before the file dialog opens, so the dialog itself is not in
			// the image.
			File f = showSaveDialog(activeWindow);

			if (f != null)	{
				final File file = f;	

				final PWaitWindow waitWindow = new PWaitWindow();
				waitWindow.showWaitWindow();
			
				SwingUtilities.invokeLater (new Runnable()	{
					public void run()	{			
						waitWindow.paintAll(waitWindow.getGraphics());

						// The result of saveImage is not checked; a failed write is only traced.
						saveImage(file); 

						waitWindow.setVisible(false);
						waitWindow.dispose();

						activeWindow.toFront();

						locked = false;
					}
				});
			}	else	{
				locked = false;
			}
		}
			
		private void actionPrint()	{
			// "Capture" fills bImage before the print dialog appears, so the dialog is not
			// captured. The dialog then sets the page format that the tiling or scaling in
			// prepareImage("Print") uses.
			if (!prepareImage("Capture", activeWindow) || !printDialog())	{
				locked = false;
				return;
			}

			if (prepareImage("Print", activeWindow))	{
				final PWaitWindow waitWindow = new PWaitWindow();
				waitWindow.showWaitWindow();
			
				SwingUtilities.invokeLater (new Runnable()	{
					public void run()	{			
						waitWindow.paintAll(waitWindow.getGraphics());

						printAll(); 

						waitWindow.setVisible(false);
						waitWindow.dispose();

						activeWindow.toFront();

						locked = false;
					}
				});
			}	else	{
				locked = false;
			}
		}
	}
	
	/**
	 * Opens the options dialog. The locked flag keeps a second dialog from opening until
	 * windowClosed fires after the dialog is disposed.
	 */
	public static class InitialAction extends AbstractAction	{
	// private variables: ----------------------------------------------------
		private boolean locked = false;
		private Window activeWindow = null;
		
	// constructors: ---------------------------------------------------------

		public InitialAction (Window activeWindow)	{
			this.activeWindow = activeWindow;
		}	
		
	// public methods: -------------------------------------------------------

		public void actionPerformed(ActionEvent e)	{
			if (!locked)	{
				locked = true;
			}	else return;

			initFileChooser();
			initPrinter();

			InitialDialog idlg = null;

			// Dialog owners are passed as Dialog; every other value, including null, is cast to
			// Frame for the JDialog owner.
			if ((activeWindow != null) && (activeWindow instanceof Dialog))	{
				idlg = new InitialDialog((Dialog)activeWindow);
			}	else	{
				idlg = new InitialDialog((Frame)activeWindow);
			}	

			idlg.addWindowListener(new WindowAdapter() {
				public void windowClosed(WindowEvent w) {
					locked = false;
				}
			});	

			idlg.pack();         
			// Centered after pack so that the dialog's final size is known.
			idlg.setLocation(centerOnScreen(idlg));
			idlg.setVisible(true);
		}
	}	
}	
/* EOF PHardcopy.java */
