package com.caldadex.services.jdlg.controls;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.nonvisuals.GetSet_PFileBox;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;
import com.caldadex.services.tools.pkg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.net.URL;
import java.util.Locale;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.BorderUIResource;

import perform.PComponentUtils;
import perform.PFileUtils;
import perform.POptionPane;
import perform.PString;
import perform.PerformUtilities;
import perform.datatransfer.PTransferUtils;

public class PFileBox extends AbstractControl implements ActionListener,KeyListener,FocusListener,DragSourceListener,PIAutoResizeControl
{

static final public String CLASS_ATTR_NAME = "filebox";

/**
* Resets all Swing-attributes to its Caldadex attributes.
*/
public void eloq2swing()
{
	if (isModified == false) // if nothing changed
		return;

	PJFileChooser fc = (PJFileChooser)peer;

	if (borderIsModified == true)                                   // if the border has been changed
	{
		borderIsModified = false;

		Border b = BorderUIResource.getEtchedBorderUIResource();  //Border(etched);

		if (title.length() > 0)                                                 // Title is active ?
		{
			TitledBorder tb = BorderFactory.createTitledBorder(b, title);
			tb.setTitleFont(fc.getFont().deriveFont(Font.BOLD));

			fc.setBorder(tb);
		}
		else
		{
			fc.setBorder(b);
		}
	}

	// setDetailsView is called with false here, unlike the user-driven toggle in actionPerformed,
	// which passes true.
	if (detailsView != fc.isDetailsView())        // if fileviewtype has been changed
	{
		fc.setDetailsView(detailsView, false);
		// The table exists only after the chooser has built its details view, so it is looked up
		// lazily the first time that view is switched on.
		if (detailsView && (detailsViewTable == null))
			setJTable(fc);
	}

    // The chooser and the filter object keep separate copies of the selection mode; both must be
    // updated or the filter would accept entries the chooser rejects.
    if (selectionMode != fc.getFileSelectionMode())   // fileselectionmode changed ?
	{
		fc.setFileSelectionMode(selectionMode);
		ff.setFileSelectionMode(selectionMode);
    }

    // filter is a one-shot request: it is applied once and cleared, so a second eloq2swing does
    // not reapply it, and later getFilefilter calls return an empty string.
    if (filter != null)                            // if the filter has changed
	{
		ff.setFilter(filter);
		filter = null;                              // reset filter
	}

	// A directory that the chooser refuses is silently ignored; the request is cleared either way,
	// so it is never retried.
	if (currentDirectory != null)               // if the directory has changed
	{
		try
		{
			fc.setCurrentDirectory(new File(currentDirectory));
		}
		catch(Exception e)
		{
		}
		currentDirectory = null; // reset directory
	}

	if (multiselection != fc.isMultiSelectionEnabled()) // if the selectionState has been changed
		fc.setMultiSelectionEnabled(multiselection);

	if (fileHidingEnabled != fc.isFileHidingEnabled()) // if the filehidingState has been changed
		fc.setFileHidingEnabled(fileHidingEnabled);

	if (rescanDirectory == true) // if a rescan has been requested
	{
		rescanDirectory = false;
		fc.rescanCurrentDirectory();                   // rescan the directory
	}


    // The requested file is applied as a one-element selection, so it replaces any multiselection
    // the user had made.
    if (activeFile != null)            // if activeFile changed by program
    {
		try                             // check if activeFile valid
		{
			File aFiles[] = new File[1];
			aFiles[0] = new File(activeFile);

			fc.setSelectedFiles(aFiles);
		}
		catch(Exception e)
		{
		}
		activeFile = null;          // reset activeFile
    }

	// Like activeFile and currentDirectory, topFile is consumed here and cleared even when the
	// path is rejected.
	if (topFile != null)                                // file to be made visible ?
	{
		try                                             // check if topFile valid
		{
			fc.ensureFileIsVisible(new File(topFile));	// make this file visible
		}
		catch(Exception e)
		{
		}
		topFile = null;
	}

	// The chooser tracks only on/off, so changing dropRule from one positive value to another does
	// not re-enter this block; only crossing zero toggles drag and drop.
	if (((dropRule > 0) ? true : false) != fc.isDropEnabled())   // if droprule activate/deactivate ?
	{
		fc.setDragEnabled(dropRule > 0);
		fc.setDropEnabled(dropRule > 0);

		// A toggled drop state invalidates the last recorded drag source, so the dragcontrol
		// attribute reads empty until the next successful drop.
		dragControl = null;
	}


	super.eloq2swing();
}


/**
* Resets all Caldadex attributes to its Swing attributes.
*/
public void swing2eloq()
{
	// Cleared on every sync so that the next Enter in the list, table or text field can fire the
	// approve button again.
	approveActionPerformed = false;

	super.swing2eloq();
}



public int setter(SetMessage message, String attribute, ControlsManager manager)
{
	int ret = super.setter(message, attribute, manager);
	// 8 is the return code the base class uses for an attribute it does not handle; only then is
	// the file box specific table asked.
	if (ret != 8) return ret;

	return GetSet_PFileBox.setter(message, this, attribute, manager);
}



public int getter(String attribute, GetResponseMessage message, ControlsManager manager)
{
	int ret = super.getter(attribute, message, manager);
	if (ret != 8) return ret;

	return GetSet_PFileBox.getter(attribute, this, message, manager);
}



public void actionPerformed(ActionEvent ev)
{
    if (pkg.trace)
        pkg.getTracer().write(this, "actionPerformed", "Event: " + ev.toString() + "\n  Path: " + getPath());


	String command = ev.getActionCommand();
	if (command == null)
		return;

	if (command.equals("ApproveSelection"))
	{
		// Set before handleRule so that an Enter key release arriving after the approve action
		// does not click the approve button a second time.
		approveActionPerformed = true;                 // set corresponding flag

		// set current directory in the ESystem object, so you can activate
		// the next PFileBox with the right directory

		JFileChooser fc = (JFileChooser) peer;

		try
		{
			// The directory is stored globally so that the next PFileBox created opens in the same
			// place; its constructor reads this value.
			ESystem.getObject().setCurrentFileBoxDirectory(fc.getCurrentDirectory().getCanonicalPath());
		}
		catch(Exception ex)
		{
		}

		handleRule();

	}
	else if (PFileBox.CHANGEVIEW_BUTTON_NAME.equals(((Component)ev.getSource()).getName()))
	{
		String buttonName = ((Component)ev.getSource()).getAccessibleContext().getAccessibleName();
		// The toggle buttons share one name, so the accessible name tells which view was chosen;
		// any name other than the details button name selects the list view.
		setDetailsView(buttonName != null && buttonName.equals(detailsButtonName));

		if (detailsViewTable == null)	                                            // if detailsViewTable not yet available next section might help
		{
			// The table is created by the chooser only after the view switch has been processed,
			// so the lookup is deferred to a later event.
			SwingUtilities.invokeLater(new Runnable() { public void run() {
				setJTable((JFileChooser)peer);
			}});
		}

		// Queued after the table lookup above, so focus can move to the table that lookup has just
		// found.
		SwingUtilities.invokeLater(new Runnable() { public void run() {	      // on next idle event call setFocusToList
			setFocusToList();
		}});
	}
}

//-
// section: keyboard management
//

public void keyPressed(KeyEvent ev)
{
    if (pkg.trace)
        pkg.getTracer().write(this, "keyPressed", "Event: " + ev.toString() + "\n  Path: " + getPath() + "\n  this.peer " + (peer == ev.getSource() ? "== source" : "!= source"));


	if (consumeInputEvent(ev) == true)
		return;
}

public void keyTyped(KeyEvent ev)
{
    if (pkg.trace)
        pkg.getTracer().write(this, "keyTyped", "Event: " + ev.toString() + "\n  Path: " + getPath());

	if (consumeInputEvent(ev) == true)
		return;

	// Tab is consumed on keyTyped as well so the default focus traversal does not run; keyReleased
	// does the traversal itself.
	if (ev.getKeyChar() == '\t')
		ev.consume();
}

public void keyReleased(KeyEvent ev)
{
    if (pkg.trace)
        pkg.getTracer().write(this, "keyReleased", "Event: " + ev.toString() + "\n  Path: " + getPath());


	// Unlike the other key handlers, processing continues even when the event is consumed here, so
	// Enter and Tab are still handled.
	consumeInputEvent(ev);

    if (handleSpecificKeys(ev.getKeyCode(), ev.getModifiers()) == true)
    {
		return;
    }
	else if (ev.getKeyChar() == '\n')            // linefeed action ?
	{
		if (((ev.getSource() instanceof JTextField) ||
			(ev.getSource() instanceof JList) ||                 // listView.. yes ?
	 		(ev.getSource() instanceof JTable)) &&		             // or table ..
			!SwingUtilities.isDescendingFrom((Component)ev.getSource(), findFiles))
		{
			// Enter only approves from the file name field, the list or the table, and only once
			// until swing2eloq resets the flag.
			if ((approveButton != null) && (approveActionPerformed == false))
				approveButton.doClick();                          // execute action
		}

		return;
	}
	else if (ev.getKeyChar() == '\t')                 // Tab pressed ?
	{
		ev.consume();                                       // consume TAB

		int id = focusComponents.indexOf(ev.getSource());

		if (id != -1)                                       // if found
		{
			if (ev.isShiftDown() == false)                    // if NOT SHIFT-TAB
			{
				// Tab past the last child leaves the file box; Shift-Tab before the first child
				// wraps to the last child and stays inside.
				if (++id > focusComponents.size()-1)            // Focus to next component
				{
					setNextFocus();
				}
				else
				{
					((Component)focusComponents.get(id)).requestFocus();
				}
			}
			else                                                // focus to previous component
			{
				if (--id < 0)
					id = focusComponents.size()-1;

				((Component)focusComponents.get(id)).requestFocus();
			}
		}
	}
}

public void focusGained(FocusEvent fe)
{
    if (pkg.trace)
        pkg.getTracer().write(this, "focusGained", "Event: " + fe.toString() + "\n  Path: " + getPath());

	super.focusGained(fe);

	setFocusToList();	                  // set focus to listView or table
}

/**
 * set focus to list component..
 */
private void setFocusToList()
{
	if (detailsView == false)	// fileviewType listView ?
	{
        if (listViewList != null)	                          // ListView active ?
        	PComponentUtils.requestFocus(listViewList);      // yes, put focus to list
    }
    else                                                  // otherwise, TableView
    {
    	if (detailsViewTable != null)                   // is tableView active ?
    		PComponentUtils.requestFocus(detailsViewTable); // yes, set focus to table
    }
}


//-
// section: DragSourceListener
//

/**
 * This is called while the user is in the middle of a drag
 * to indicate that the drag has entered the context of
 * the DragSourceContext trying to drop it.
 *
 */

public void dragEnter(DragSourceDragEvent ev)
{
    if (dropRule > 0)
        dragControl = null;
}

/**
 * This is called while the user moves the drag operation
 * the DragSourceContext .
 */
public void dragOver(DragSourceDragEvent ev) {}


/**
 * This is called while the user is in the middle of a drag
 * to indicate a change of "drop action".
 */
public void dropActionChanged(DragSourceDragEvent ev) {}

/**
 * This is called while the user is in the middle of a drag
 * to indicate that the drag has left the context of
 * the DragSourceContext trying to drop it.
 *
 */
public void dragExit(DragSourceEvent ev) {}


/**
 * This is called when the drag operation has completed.
 */
public void dragDropEnd(DragSourceDropEvent ev)
{
    if (dropRule > 0)
    {
        if (ev.getDropSuccess())
        {
            Component source = ev.getDragSourceContext().getComponent();     // get drag source component ..

            if (source != null)
            {
                // Drag sources inside a chooser are often inner lists or tables; the enclosing
                // chooser is used so that its control path can be read.
                if ((source instanceof PIDragDropPeer) == false)          // if drag drop peer interface Not implemented
                {
                    JFileChooser fc = PComponentUtils.getFileChooser(source);

                    if (fc != null)
                        source = fc;            // use the enclosing file chooser in this case
                }

                if (source instanceof PIDragDropPeer)
                {
                    dragControl = ((PIDragDropPeer)source).getControlPath();

                    // A drop that started from this same file box does not activate the drop rule.
                    if (dragControl.equals(getPath()) == false)
                        parent.propagateRuleActivation(getPathFragment(), dropRule);
                }
            }
        }
    }
}



/**
* Returns the internal swing-peer which implementes this control.
* @return Internal swing-peer.
*/
public Component getPeer()
{
	// The scroll pane, not the chooser, is the component placed in the layout; peer holds the
	// chooser itself.
	return ((Component )sp);
}



/**
* Returns the name of this class.
* @return Name of this class.
*/
public String getClassName()
{
	return ("filebox");
}


/**
* Sets the title for this file chooser
* @param title New title
*/
public void setTitle(String title)
{
	this.title = title;
	borderIsModified = true;
	isModified = true;
}



/**
* Returns the current title, or an empty string.
* @return current title, or an empty string.
*/
public String getTitle()
{
	if (this.title == null)
		return ("");
	else
		return (this.title);
}



/**
* Creates a clone of this object.
*
* @return A deepcopy of this object.
*/
public Object clone()
{
	PFileBox control = new PFileBox();
	cloneAttributes(control);
	return (control);
}



/**
* Clones all attributes of this object.
*
* @param control Copy of this control.
*/
protected void cloneAttributes(PFileBox control)
{
	super.cloneAttributes(control);
	// The clone receives only the file set by the program, not the user's current selection, and
	// the directory only if a request is still pending.
	control.setActivefile(getActivefile(true));
	if (currentDirectory != null)
		control.setDirectory(currentDirectory);
	control.setFilefilter(getFilefilter());
	control.setTitle(getTitle());
	control.setMultiselection(getMultiselection());
	control.setSelectionmode(getSelectionmode());
	control.setFilehiding(getFilehiding());
	control.setSavemode(getSavemode());
	control.setDetailsview(getDetailsview());
	control.setDroprule(getDroprule());
}



/**
* Constructor of PFileBox.
*/
public PFileBox()
{
	super();

	final PJFileChooser fc = new PJFileChooser(this);                  // Create the FileChooser object
	ff = new PFileFilter();                                   // create SwingFileFilter object
	// A filter must be set before the FindFiles panel is built, because FindFiles takes the
	// chooser's filter in its constructor.
	ff.setFilter(ESystem.filterDescriptionALL);
	fc.setFileFilter(ff);                                     // set filter for FileChooser

	final EJScrollPane jsp = new EJScrollPane(fc);            // create scrollpanel for the file chooser
	sp = jsp;                                               // remember jsp component

	fc.setBorder(BorderUIResource.getEtchedBorderUIResource());     // set etched border
	peer = fc;                                                // remember internal object

	fc.addActionListener(this);                               // register action listener
	fc.addFocusListener(this);                                // register focus listener

	findFiles = new FindFiles(fc);                            // create search panel
	findFiles.setRelativeFindWidth(0.5f);
	findFiles.setBorder(BorderUIResource.getEtchedBorderUIResource());
	fc.setAccessory(findFiles);                               // set as accessory to chooser

	fc.setFont(PerformUtilities.getDataInitFont(null));       // set default font

	// This placeholder text identifies the approve button in the search loop below; it must match
	// the text compared there.
	String approveButtonText = "ApproveButton";
	fc.setApproveButtonText(approveButtonText);               // set ApproveButton text

	// determine button names for first and second toggle button
	Locale locale = fc.getLocale();
	listButtonName = UIManager.getString("FileChooser.listViewButtonAccessibleName", locale);
	detailsButtonName = UIManager.getString("FileChooser.detailsViewButtonAccessibleName", locale);

	// The child scan runs once, here; components the chooser creates later, such as the details
	// table, are added through setJTable.
	focusComponents = new Vector();	                         // create component vector
	searchComponents(fc, focusComponents);                  // search total component tree

	int maxElement = focusComponents.size();

	if (maxElement > 0)                                     // if at least one focusable child exists
	{
		JPanel findPanel = null;                              // panel the find button is added to

		for (int i = 0; i < maxElement; i++)                  // set property for all focusable components
		{
			Component comp = (Component)focusComponents.get(i);

			comp.setFont(PerformUtilities.getDataInitFont(null));  // set font to componnet
			comp.addKeyListener(this);                             // add a KeyListener

			if (comp instanceof JTextField)                     // text field found ?
			{
				compFirstFocus = comp;
			}
			else if (comp instanceof AbstractButton)            // any kind of button ?
			{
				// The Find button is placed in the panel holding the first button found in the
				// tree.
				if ((findPanel == null) && (comp.getParent() instanceof JPanel))    // remember the JPanel holding the first button found
					findPanel = (JPanel)comp.getParent();

				if (comp instanceof JButton)                      // Button type JButton ?
				{
					String btnText = ((JButton)comp).getText();
					if ((btnText != null) && btnText.equals(approveButtonText))
						approveButton = (JButton)comp;               // remember approve button
				}
				else if (comp instanceof JToggleButton)             // Button type JToggleButton ???
				{
					comp.setName(PFileBox.CHANGEVIEW_BUTTON_NAME);           // set own name
					
					// When the look and feel supplies no accessible names, the first toggle button
					// becomes "List" and the second "Details", in tree order.
					if (listButtonName == null)                          // name not avaliable ?
					{
						listButtonName = "List";
						comp.getAccessibleContext().setAccessibleName(listButtonName);
					}
					else if (detailsButtonName == null)
					{
						detailsButtonName = "Details";
						comp.getAccessibleContext().setAccessibleName(detailsButtonName);
					}

					((JToggleButton )comp).addActionListener(this);
				}
			}
			else if (comp instanceof JList)                     // list view list ?
			{
				// The result list of the search panel is also a JList in the tree; it is excluded
				// so that it is not taken for the chooser's list view.
				if (FIND_BTN_LIST_NAME.equals(comp.getName()) == false)
					listViewList = (JList)comp;                      // remember list
			}
			else if (comp instanceof JTable)                    // JTable found ?
			{
				detailsViewTable = (JTable)comp;                 // remember JTable if found
			}
		}

		if (findPanel != null)
		{
			findPanel.add(new JLabel("  "));
			String text = PerformUtilities.getLanguageText("Suchen","Find");
			JButton btnFind = new JButton(text);
			btnFind.setActionCommand("Find");
			btnFind.addActionListener(findFiles);
			findPanel.add(btnFind);
		}
	}

	// the chooser's own control buttons are always hidden
	fc.setControlButtonsAreShown(false);

	setHeight(1);	                      // set standard height
    
    // get the directory last used by a file box
    currentDirectory = ESystem.getObject().getCurrentFileBoxDirectory();
	
	// set new file transfer handler
	PTransferUtils.setFileTransferHandler(fc);

	// register this as DragSourceListener
	PTransferUtils.addDragSourceListener(this);
}



/**
* Finalize this object.
* @exception Throwable
*/
protected void finalize() throws Throwable
{
    dispose();
}



/**
* Dispose memory of this class.
*
* @exception Throwable
*/
public void dispose()
{
	// Guards against a second teardown, since finalize calls dispose as well.
	if (isDisposed == false)
	{
		((JFileChooser)peer).removeActionListener(this);
		PTransferUtils.delTransferHandler((JFileChooser)peer);
		PTransferUtils.removeDragSourceListener(this);

		super.dispose();

		sp.removeAll();                               // remove child components
		sp = null;
		ff = null;
		activeFile = null;
		currentDirectory = null;
		filter = null;

		int maxElement = focusComponents.size();

		if (maxElement > 0)                                     // if at least one focusable child exists
		{
			// Walking from the end lets each entry be removed by index without shifting the
			// entries still to be visited.
			for (int i = maxElement-1; i >= 0; i--)                   // remove listeners from all focusable components
			{
				Component comp = (Component)focusComponents.remove(i);

				if (comp != null)
				{
					comp.removeKeyListener(this);

					if (comp instanceof JToggleButton)
						((JToggleButton)comp).removeActionListener(this);
				}
			}
		}

		focusComponents = null;
		compFirstFocus = null;
		title = null;

		findFiles = null;
		approveButton = null;
		listViewList = null;
		detailsViewTable = null;
		dragControl = null;
		listButtonName = null;
		detailsButtonName = null;

		topFile = null;
	}
}


/** EJScrollPanel component */
EJScrollPane sp = null;

/** reference to the file filter class 	*/
PFileFilter ff = null;

//-
// Activefile is accessed through directory+file
//
public static final String ACTIVEFILE_ATTR_NAME = "activefile";


//-
// Activefiles is accessed through directory+files
//
public static final String ACTIVEFILES_ATTR_NAME = "activefiles";


//-
// Activecount is read only
//
public static final String ACTIVECOUNT_ATTR_NAME = "activecount";


//-
// Directory is selectable through this resource
//
public static final String DIRECTORY_ATTR_NAME = "directory";


//-
// Filefilter is selectable through this value
//
public static final String FILEFILTER_ATTR_NAME = "filefilter";


//-
// Rescandir is a write only attribute
//
public static final String RESCANDIR_ATTR_NAME = "rescandir";


public static final String MULTISELECTION_ATTR_NAME = "multiselection";

//-
// Selectionmode could be set to files only, directories only or files+dirs
//
public static final String SELECTIONMODE_ATTR_NAME = "selectionmode";

public static final String ALLOWRENAME_ATTR_NAME = "allowrename";

//-
// Filehidingenabled is read write
//
public static final String FILEHIDING_ATTR_NAME = "filehiding";

public static final String TITLE_ATTR_NAME = "title";

public static final String ACTIVEURL_ATTR_NAME = "activeurl";

public static final String SAVEMODE_ATTR_NAME = "savemode";

public static final String DETAILSVIEW_ATTR_NAME = "detailsview";

public static final String DROPRULE_ATTR_NAME = "droprule";

public static final String DRAGCONTROL_ATTR_NAME = "dragcontrol";

public static final String TOPFILE_ATTR_NAME = "topfile";



/**
 * Specifies that "files only" should be selected by PJFileChooser.
 */
final static private int FILES_ONLY = JFileChooser.FILES_ONLY;


/**
 * Specifies that "directories only" should be selected by PJFileChooser.
 */
final static private int DIRECTORIES_ONLY = JFileChooser.DIRECTORIES_ONLY;


/**
 * Specifies that "files and directories" should be selected by PJFileChooser.
 */
final static private int FILES_AND_DIRECTORIES = JFileChooser.FILES_AND_DIRECTORIES;


/**
 * Name of Buttons within the PJFileChooser - if this changes the method {@link #actionPerformed(ActionEvent)} must be revised
 */
public final static String CHANGEVIEW_BUTTON_NAME = "FileViewChanged";

/**
 * Name of the List within the file chooser find panel - see the FindFiles constructor
 */
private final static String FIND_BTN_LIST_NAME = "FindFilesList";

/**
*File that is active
*/
protected String activeFile = null;

/**
* Contains the activedirectory if it has been set by Caldadex
*/
protected String currentDirectory = null;

/**
* TRUE if the current directory has to be rescanned
*/
protected boolean rescanDirectory = false;

/**
* Contains the user filterstring, if it has been set by Caldadex
*/
protected String[] filter = null;

/**
* Contains the user multiselection, if it has been set by Caldadex
*/
protected boolean multiselection = false;

/**
* Contains the user filehidingenabled, if it has been set by Caldadex
*/
protected boolean fileHidingEnabled = false;

/**
* Last SelectionMode - default is File only
*/
protected int selectionMode = FILES_ONLY;

/**
* title string for the file scrollpanel
*/
protected String title = null;    // Title string

/**
* border has been modified
*/
private boolean borderIsModified = false;


/** Shows all Components within the JScrollPanel, which can get a keyListener */
private Vector focusComponents = null;

/** the first component within the JScrollPane that gets the focus */
private Component compFirstFocus = null;

/** the FindFile class object */
protected FindFiles findFiles = null;

/** MySaveMode = true or remove save mode false */
protected boolean saveMode = false;

/** TRUE if the details view is shown */
protected boolean detailsView = false;

/** approve button within the file view */
private JButton approveButton = null;

/** List Control within the list view panel */
private JList listViewList = null;

/** Table Control within the details view panel */
private JTable detailsViewTable = null;

/** TRUE if the approve button action happen before the focus listener */
private boolean approveActionPerformed = false;

/** path of the drag source control of the last successful drop */
protected String dragControl = null;

/** drop rule for this filebox */
protected int dropRule = 0;

/** accessible name of the list button - {@link #CHANGEVIEW_BUTTON_NAME} */
private String listButtonName = null;

/** accessible name of the details button - {@link #CHANGEVIEW_BUTTON_NAME} */
private String detailsButtonName = null;

/** name of the file to be shown at the top of the view panel */
protected String topFile = null;


//-----------------------------------------------------------
//                  Fileboxes setActivefile
//-----------------------------------------------------------
/**
* Sets the activefile for the filebox and sets isModified = true.
* @param af Activefile
*/
public void setActivefile(String af)
{
	// Null throws here; an empty string clears the request.
	if (af.length() > 0)			                        // Activefile active ?
		activeFile = af;                                  // set active file
	else
		activeFile = null;                                // unset activeFile

	isModified = true;
}


//------------------------------------------------------------
//                  Fileboxes getActivefile
//------------------------------------------------------------
/**
* Returns the current directory together with the selected file.
* If no file has been selected, a blank string will be returned.<BR>
* If saveMode is selected but a file with the same name already exists, a message
* box will be shown to ask the user if overwriting is allowed.<BR>
* @return Pathname including the activefile
*/
public String getActivefile()
{
	try
	{
		JFileChooser fc = (JFileChooser)peer;

		File sf = fc.getSelectedFile();               // selected file

		if (sf == null)                                 // if no file has been selected
			return ("");                                  // return empty string

		String aFile = sf.getCanonicalPath();         // activefile

		// The overwrite prompt appears every time the attribute is read in save mode, and a
		// refusal yields an empty string.
		if (sf.exists() &&                            // if the file exists
				(ff.getFileSelectionMode() != DIRECTORIES_ONLY) &&  // and we don't run in directories only mode
				(saveMode == true))                   // and we run in save mode
		{                                             // try overwriting via Optionbox
			if (POptionPane.showMessageDialog("File '" + sf.getName() +
					"' exists. Replace ?",false,null) == false)
			{
				return ("");
			}
		}

		return PFileUtils.getSelectedFileAsString(aFile,filter,aFile);
	}
	catch(Exception e)                                    // if error
	{
		return ("");
	}
}


/**
 * Returns the activefile set by the program, or an empty string.
 * @return Activefile or an empty string
 */
protected String getActivefile(boolean testSaveMode)
{
	if (activeFile == null)
		return ("");
	else
		return (activeFile);
}


//-----------------------------------------------------------
//                  Fileboxes getActivecount
//-----------------------------------------------------------
/**
* Returns the number of selected files.
* If no file has been selected, 0 will be returned.<BR>
* @return Activecount
*/
public int getActivecount()
{
	try
	{
		JFileChooser fc = (JFileChooser)peer;

		if (fc.isMultiSelectionEnabled() == true)        // if multiple filenames can be selected
		{
			File af[] = fc.getSelectedFiles();           // get selected files

			if (af == null)                              // if no files selecteds
				return 0;
			else
				return af.length;
    	}
		else                                             // one file can be selected
		{
			File af = fc.getSelectedFile();              // get selected files

			if (af == null)                              // if no files selecteds
				return 0;
			else
				return 1;
		}
	}
	catch(Exception e)
	{
		return 0;
	}
}



//-----------------------------------------------------------
//                  Fileboxes getActivefiles
//-----------------------------------------------------------
/**
* Returns the current directory together with one of the selected file.
* If no file has been selected, null will be returned.<BR>
* @return Pathname including the activefiles
*/
public String getActivefiles(int c)
{
	try
	{
		// The attribute index is 1-based, so 1 selects the first file; an index of 0 or one beyond
		// the selection count throws inside the try and yields null.
		c--;                                                    // adjust number
		JFileChooser fc = (JFileChooser)peer;

		if (fc.isMultiSelectionEnabled() == true)               // if multiple selections can be performed
		{
			return fc.getSelectedFiles()[c].getCanonicalPath(); // return activefile
    	}
		else                                                    // no multiple
		{
			// Without multiselection only index 1 (0 after the decrement) is valid; any other
			// index returns null instead of the single selected file.
			if (c != 0)
				return null;

			File sf = fc.getSelectedFile();                     // selected file

			if (sf == null)                                     // if no file has been selected
				return (null);                                    // return null

			String aFile = sf.getCanonicalPath();               // activefile

			return PFileUtils.getSelectedFileAsString(aFile,filter,aFile);
		}

	}
	catch(Exception e)                                        // if error
	{
		return (null);
	}
}



//-----------------------------------------------------------
//                  Fileboxes getFileExists
//-----------------------------------------------------------
/**
* Returns whether the given file exists.
* @return 1 if file exists, 0 if not, -1 if fatal error
* @param file file to be checked
*/
public int getFileexists(String file)
{
	int ret = 0;

	try
	{
		File f = new File(file);

		if (f.exists())
			ret = 1;
	}
	catch(Exception e)                                    // if error
	{
		ret = -1;
	}

	return ret;
}




//-----------------------------------------------------------
//                  Fileboxes setDirectory
//-----------------------------------------------------------
/**
* Sets the current directoryname for the file chooser
*/
public void setDirectory(String directory)
{
	// Passing an empty string clears both the pending request and the global last directory.
	if (directory.length() > 0)                   // valid directory
	{
		currentDirectory = directory;               // used in {@link #getDirectory}
	}
	else
	{
		currentDirectory = null;
	}

	// set current directory in the ESystem object, so you can activate
	// the next PFileBox with the right directory
	ESystem.getObject().setCurrentFileBoxDirectory(currentDirectory);
	isModified = true;
}



//-----------------------------------------------------------
//                  Fileboxes getDirectory
//-----------------------------------------------------------
/**
* Returns the current directory.
*/
public String getDirectory()
{
	try
	{
		if (currentDirectory != null)         // directory has been set by {@link #setDirectory}
			return currentDirectory;
		else
		{
			File cd = ((JFileChooser)peer).getCurrentDirectory();

			if (cd == null)
				return "";
			else
				return cd.getCanonicalPath();
		}
	}
	catch (Exception e)
	{
		return "";
	}
}



//-----------------------------------------------------------
//                  Fileboxes setRescandir
//-----------------------------------------------------------
/**
* Sets the rescan of the current directory.<BR>
* @param r Rescan active ?
*/
public void setRescandir(int r)
{
	// Only 1 means true; every other value means false, as in the other integer setters.
	rescanDirectory = (r == 1) ? true : false;
	isModified = true;
}



//-----------------------------------------------------------
//                  Fileboxes setFilefilter
//-----------------------------------------------------------
/**
* Sets the file filter for the chooser.<BR>
* @param ff Filefilter
*/
public void setFilefilter(String ff)
{
	try
	{
		String ffLower = ff.toLowerCase();
		String ffPredef[] = PFileUtils.getPredefinedFileFilter(ffLower);

		if (ffPredef != null)                                 // predifened filter found ?
			filter = ffPredef;                                  // use this filter
		else
		{
			// A custom filter is lowercased and split on semicolons; for example "*.TXT;*.Log"
			// becomes {"*.txt", "*.log"}.
			filter = PString.split(ffLower, ";");
			PFileUtils.checkFileFilter(filter);
		}


		// filter is a String[] here, so equals() compares array identity: DIRECTORIES_ONLY is
		// chosen only when the predefined lookup returned the very same array object as
		// ESystem.filterDescriptionDIR, never for an equal copy built by split().
		if (filter.equals(ESystem.filterDescriptionDIR) == true)
			setSelectionmode(DIRECTORIES_ONLY);
		else if (PFileUtils.dirSelectionAllowed(filter) == true)
			setSelectionmode(FILES_AND_DIRECTORIES);
		else
			setSelectionmode(FILES_ONLY);
	}
	catch (Exception e)
	{
	}

	// set rescan to true  tell to scan directory in {@link #eloq2swing()}
	rescanDirectory = true;
  // Set even when parsing threw, so a rescan always follows a filter change.
  isModified = true;
}



//-----------------------------------------------------------
//                  Fileboxes getFilefilter
//-----------------------------------------------------------
/**
* Gets the file filter for the chooser.
* @return Filefilter
*/
public String getFilefilter()
{
	try
	{
		String ffAlias = PFileUtils.getPredefinedFileFilterAlias(filter);   // is it a PredefinedAlias
		if (ffAlias != null)                                                // alias kann be returned ?
			return ffAlias;
		else
		{
			if (filter != null)
				return PString.join(filter, ";");
		}
	}
	catch (Exception e) {}

	return "";                                              // filter unknown.. so return empty string
}



//-----------------------------------------------------------
//                  Fileboxes setMultiselection
//-----------------------------------------------------------
/**
* Sets the multiselection for the chooser.<BR>
* @param m MultiSelection
*/
public void setMultiselection(int m)
{
	multiselection = (m == 1) ? true : false;
	isModified = true;
}


//-----------------------------------------------------------
//                  Fileboxes getMultiselection
//-----------------------------------------------------------
/**
* Gets the multiselection for the chooser.<BR>
*/
public int getMultiselection()
{
	if (multiselection == true)						// multiselection activend ?
		return 1;
	else
		return 0;
}


//-----------------------------------------------------------
//                  Fileboxes setFilehiding
//-----------------------------------------------------------
/**
* Sets the filehiding for the chooser.<BR>
* @param hide Filehidden
*/
public void setFilehiding(int hide)
{
	fileHidingEnabled = (hide == 1) ? true : false;
	isModified = true;
}


//-----------------------------------------------------------
//                  Fileboxes getFilehiding
//-----------------------------------------------------------
/**
* Gets the filehiding for the chooser.<BR>
*/
public int getFilehiding()
{
	if (fileHidingEnabled == true)						// filehiding activend ?
		return 1;
	else
	return 0;
}


//-----------------------------------------------------------
//                  Fileboxes setSelectionmode
//-----------------------------------------------------------
/**
* Sets the filename selectionmode for the chooser.<BR>
* @param m FileSelectionMode
*/
public void setSelectionmode(int m)
{
	switch (m)
	{
		// Caldadex codes are 1 for directories, 2 for both, and any other value for files only,
		// independent of the JFileChooser constants.
		case 1:
			selectionMode = DIRECTORIES_ONLY;
			break;
		case 2:
			selectionMode = FILES_AND_DIRECTORIES;
			break;
		default:
			selectionMode = FILES_ONLY;
	}

	isModified = true;
}


//-----------------------------------------------------------
//                  Fileboxes getSelectionmode
//-----------------------------------------------------------
/**
* Gets the filename selectionmode for the chooser.<BR>
*/
public int getSelectionmode()
{
	int ret = 0;

	switch (selectionMode)
	{
		case DIRECTORIES_ONLY:
			ret = 1;
				break;
		case FILES_AND_DIRECTORIES:
			ret = 2;
			break;
	}

	return ret;
}


//-----------------------------------------------------------
//                  Fileboxes setDetailsview
//-----------------------------------------------------------
/**
* Sets the filename detailsview for the chooser.<BR>
* @param d showDetails
*/
public void setDetailsview(int d)
{
	detailsView = (d == 1);
	isModified = true;
}


//-----------------------------------------------------------
//                  Fileboxes getDetailsview
//-----------------------------------------------------------
/**
* Gets the filename detailsview for the chooser.<BR>
*/
public int getDetailsview()
{
	return (detailsView == true ? 1 : 0);
}


/**
 * Sets the filename detailsview for the chooser in Swing.<BR>
 * @param view if specified as true details view
 */
public void setDetailsView(boolean view)
{
	detailsView = view;
	((PJFileChooser)peer).setDetailsView(detailsView, true);
}



//-----------------------------------------------------------
//                  Fileboxes getActiveurl
//-----------------------------------------------------------
/**
* Gets the Activeurl.
*/
public String getActiveurl()
{
	try
	{
		File sf = ((JFileChooser)peer).getSelectedFile();
		if (sf == null)
			return "";
		else
		{
			URL url = sf.toURI().toURL();
			return url.toExternalForm();
		}
	}
	catch (Exception e)
	{
		return "";
	}
}



//-----------------------------------------------------------
//                  Fileboxes setSavemode
//-----------------------------------------------------------
/**
* Sets the savemode for the chooser.<BR>
* @param m SaveMode
*/
public void setSavemode(int m)
{
	saveMode = (m == 1) ? true : false;
	isModified = true;
}


//-----------------------------------------------------------
//                  Fileboxes getSavemode
//-----------------------------------------------------------
/**
* Gets the savemode for the chooser.<BR>
*/
public int getSavemode()
{
	return (saveMode == true ? 1 : 0);
}


/**
 * Sets the droprule for the chooser.
 * @param rule drop rule
 */
public void setDroprule(int rule)
{
	// A negative rule is ignored and the previous rule is kept.
	if (rule < 0)                                 // invalid value  ?
		return;

	dropRule = rule;

	isModified = true;                            // changed value
}



/**
 * Gets the droprule for the chooser.
 */
public int getDroprule()
{
	return dropRule;
}


/**
 * Gets the name of the previous draggable control.
 */
public String getDragcontrol()
{
	if (dragControl != null)
		return dragControl;
	else
		return "";
}



public void setTopfile(String file)
{
	// An empty name clears a pending request without setting isModified.
	if (file.length() > 0)                    // valid transferred ?
	{
		topFile = file;                         // remember it
		isModified = true;                      // somthing has been modified
	}
	else
		topFile = null;                         // clear reference
}



/**
* Contains a reference to an instance of a FindFiles class, which can used as accessory component for filechooser
*
*/
class FindFiles extends JPanel implements Runnable,ActionListener,MouseListener,KeyListener
{
	protected JFileChooser chooser;   // this parent (filechooser)
	protected FileFilter fileFilter;  // filefilter to be used for search
	protected JScrollPane sp;         // scrollpanel
	protected JTextField field;       // name field
	protected JList list;             // resultlist
	protected DefaultListModel listModel;   // result list model
	protected JButton buttonStart;    // start button
	protected JButton buttonStop;     // stop button
	protected JButton buttonBack;     // back button
	protected JLabel label;           // name label
	protected JLabel status;          // directory status

	protected Thread searchThread = null;  // thread pointer to search thread

	protected boolean caseSensitive = false;	// TRUE = case sensitive search - for windows OS it is false

	private boolean killFind = false; // TRUE = kill running find thread. abort loop
	protected float relFindWidth = 0.5f;  // size of panel relative to total width

	/**
	*
	* Creates a new instance of SearchPanel and fills it with the default components.
	*/
	public FindFiles(JFileChooser chooser)
	{
		// mark current object as parent

		this.chooser = chooser;

		this.fileFilter = chooser.getFileFilter();   // get filefilter from chooser object

		// create layout for the panel

		setLayout(new BorderLayout());

		// create northpanel with 3 buttons - start/stop and back

		JPanel nP = new JPanel();           // north panel
		nP.setLayout(new FlowLayout(FlowLayout.LEFT));

		buttonStart = new JButton("Start"); // start button
		buttonStart.addActionListener(this);

		buttonStop = new JButton("Stop");   // cancel/stop button
		buttonStop.addActionListener(this);

		String btnText = (PerformUtilities.language == 0 ? "Zurück" : "Back");
		buttonBack = new JButton(btnText); // back button
		buttonBack.setActionCommand("Back");
		buttonBack.addActionListener(this);

		nP.add(buttonStart);                // add start button to north panel
		nP.add(buttonStop);                 // add cancel button to north panel
		nP.add(buttonBack);                 // add back button to north panel

		// create center panel with the found file list and the current directory

		JPanel cP = new JPanel();           // center panel
		cP.setLayout(new BorderLayout());

		list = new JList();                 // create a list object
		list.addKeyListener(FindFiles.this);
		list.addMouseListener(FindFiles.this);
		list.setName(PFileBox.FIND_BTN_LIST_NAME);
		sp = new JScrollPane(list);         // add list to a scrollpanel
		listModel = new DefaultListModel(); // create listobject for ResultList
		list.setModel(listModel);           // set data model for list

		// create result field

		label = new JLabel("Name:");            // let a label be displayed

		cP.add(sp,    BorderLayout.CENTER); // add result list
		cP.add(label, BorderLayout.SOUTH);  // add name label

		// create the south panel - contains file label and status label

		JPanel sP = new JPanel();           // south panel
		sP.setLayout(new BoxLayout(sP,BoxLayout.Y_AXIS));

		// create all components of the southPanel

		field = new JTextField(25);		    // create text field to enter the file to search for

		// register the keyListener for the text field

		field.addKeyListener(FindFiles.this);

		status = new JLabel(" ");           // contains current running search message

		sP.add(field);                      // add text field to south panel
		sP.add(status);                     // add status panel

		// add the panels to the findPanel

		add(nP, BorderLayout.NORTH);        // add the north panel
		add(cP, BorderLayout.CENTER);       // add the center panel
		add(sP, BorderLayout.SOUTH);        // add the south panel

		// search is case sensitive except on Windows

		if (ESystem.getObject().getOsname().indexOf("Windows") == -1)
			caseSensitive = true;

		setInitialPanel();                  // set status of panel new -> invisible
	}


	// setRelativeFindWidth() sets the relative width of the find panel

	public void setRelativeFindWidth(float rw)
	{
		relFindWidth = rw;
	}

	/**
	* Handle the button events for this panel
	*/
	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals("Find"))                // find button ?
		{
			if (isRunning() == false)                             // allowed to star another search ?
			{
				setFindPanel();                                     // set panel status to innput method

				Dimension size = list.getSize();                    // current list size
				// The list is sized relative to the chooser; at the default 0.5, a 600 pixel wide
				// chooser gives a 300 pixel wide list.
				size.width = (int)((float)chooser.getWidth() * relFindWidth);         // correct width (relative to chooser width)

				sp.setPreferredSize(size);                          // set panel size to the new value
				sp.setMaximumSize(size);

				Dimension sz = status.getSize();
				sz.width = size.width;
				status.setPreferredSize(sz);
				status.setMaximumSize(sz);
			}
		}
		else if (e.getActionCommand().equals("Start"))          // start comand?
		{
			listModel.clear();                                    // clear all previous enties

			setSearchPanel();                                     // go into search mode
			start();                                              // start scanning for files
		}
		else if (e.getActionCommand().equals("Stop"))           // stop comand?
		{
			stop();                                               // set flag to stop searching
		}
		else if (e.getActionCommand().equals("Back"))           // back comand ?
		{
			if(field.isVisible() == true)
				setInitialPanel();
			else
				setFindPanel();
		}
	}

	public void keyPressed(KeyEvent ev) {}
	public void keyTyped(KeyEvent ev) {}

	/**
	* Handle the enter event for this panel
	*/
	public void keyReleased(KeyEvent ev)
	{
		if (ev.getKeyChar() == '\n')                   // return key pressed ?
		{
			if (isRunning() == false)                           // not running anymore ?
			{
				if (ev.getSource() instanceof JList)             // key pressed on filelist ?
				{
					changeCurrentDirectory((String)list.getSelectedValue());
				}
				else
				{
					listModel.clear();                           // clear all previous enties

					setSearchPanel();                            // go into search mode
					start();                                     // start scanning for files
				}
			}
		}
	}

	public void mousePressed(MouseEvent e)  { }
	public void mouseReleased(MouseEvent e) { }

	/**
	* Handle the double click events for this panel
	*/
	public void mouseClicked(MouseEvent e)
	{
		if (e.getClickCount() == 2)                             // double click ?
		{
			changeCurrentDirectory((String)list.getSelectedValue());
		}
	}

	public void mouseEntered(MouseEvent e)   { }
	public void mouseExited(MouseEvent e)    { }

	/**
	* sets current directory of fileobox
	*/
	public void changeCurrentDirectory(String sel)
	{
		try
		{
			if (sel != null)
			{
				File selection = new File(sel);     // save selection internall

				File f = selection;                 // get pointer +

				// For a file hit, the chooser opens its parent directory and then selects the file
				// itself.
				if (f.isDirectory() == false)       // if not valid directory
					f = f.getParentFile();          // get parent ..
				chooser.setCurrentDirectory(f);     // set current directory
				chooser.rescanCurrentDirectory();   // scan it and
				chooser.setSelectedFile(selection); // set selected item
			}
		}
		catch (Exception e)
		{
		}


	}

	/**
	* Sets the initial component status to invisible mode.
	*/
	public void setInitialPanel()
	{
		setVisible(false);                              // whole find panel invisible
		revalidate();                    // redo window operation
		repaint();
	}

	/**
	* Allows the user to enter search string or to start the search process
	*/
	public void setFindPanel()
	{
		setVisible(true);                               // whole find panel visible
		field.setVisible(true);                         // name text field
		status.setVisible(false);                       // status message
		sp.setVisible(false);                           // ResultPanel
		label.setVisible(true);                         // resultlabel
		buttonStop.setVisible(false);                   // stop button
		buttonStart.setVisible(true);                   // start button
		buttonBack.setVisible(true);                    // back button

		revalidate();                    // redo window operation
		repaint();
		field.requestFocus();                           // get focus to field
	}

	/**
	* Lets the search process run. Prevents the user from changing the name and the directory.
	* The only action allowed is to cancel the search process.
	*/
	protected void setSearchPanel()
	{
		setVisible(true);                                   // set find panel visible
		field.setVisible(false);                            // name text field
		status.setVisible(true);                            // status message
		sp.setVisible(true);                                // ResultPanel
		label.setVisible(false);                            // resultlabel
		buttonStop.setVisible(true);                        // stop button
		buttonStart.setVisible(false);                      // start button
		buttonBack.setVisible(true);                        // back button

		revalidate();                        // redo window operation
		repaint();
		buttonStop.requestFocus();                          // get focus to cancel button
	}

	/**
	* Starts the thread.
	*/
	public synchronized void start()
	{
		killFind = false;

		// A finished run sets searchThread to null, so each search gets a new thread; a Thread
		// cannot be started twice.
		if (searchThread == null)
			searchThread = new Thread(this);

		if (searchThread != null)
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			searchThread.start();
		}
	}

	/**
	* Causes the thread to stop its execution.
	*/
	public synchronized void stop()
	{
		killFind = true;
	}

	/**
	* Returns whether the search process is currently running.
	* @return true (thread running), false (thread is stopped)
	*/
	public boolean isRunning()
	{
		if (searchThread == null)           // search thread known ?
			return false;                     // no ... thread not running
		else
			return searchThread.isAlive();    // return thread status
	}

	/**
	* Runs the thread.
	*/
	public void run()
	{
		if (searchThread == null)           // if searchThread unknown
			return;

		// run is public, so calls from any thread other than the worker are ignored.
		if (Thread.currentThread() != searchThread) // if not running in the search thread
			return;

		try
		{
			SwingUtilities.invokeLater(new Runnable() { public void run() {
				buttonBack.setEnabled(false);                   // disable back button
				buttonStop.setEnabled(true);                    // enable stop button
			}});

			runFind(chooser.getCurrentDirectory(), field.getText()); // start search

		}
		catch (Exception e)
		{
		}                                  // do nothing ..
		finally
		{
			SwingUtilities.invokeLater(new Runnable() { public void run() {
				setCursor(Cursor.getDefaultCursor());           // set default cursor
				buttonBack.setEnabled(true);                    // enable back button
				buttonStop.setEnabled(false);                   // disable stop button
				status.setText(" ");                            // clear status line

				FindFiles.this.revalidate();                    // recalc
				FindFiles.this.repaint();

				list.requestFocus();	// try set focus to list result
			}});
			searchThread = null;                            // worker thread ended
		}
  }

	/**
	* This is the recursive function to get the directory contents.
	* It checks all the processed filenames with the given file pattern from the field and
	* compares it with the fitting routine. If the search process is stopped by the user, the
	* loop ends too. Simultaneously the current directory which is currently scanned is displayed.
	* @param f Directory to scan
	* @exception Exception
	*/
	protected void runFind(File f, String fileName)
		throws Exception
	{
		if (f == null)
			return;

    if (f.exists() == false)              // not valid (readable ) ..
      return;

    if (killFind == true)                 // find stopped by user ...
			return;

		// scan active directory for all entries

		File currentDirectory = null;

		if (f.isDirectory())                // if f is directory ...
			currentDirectory = f;
		else
			currentDirectory = f.getParentFile();

		// A plain file passed in makes its parent the directory scanned.
		File fileList[] = currentDirectory.listFiles();	    // scan the current directory

		if (fileList == null)                              // directory not readable
			return;

		for (int i=0;i < fileList.length; i++)             // process all entries
		{
			if (compareFile(fileList[i],fileName) == true)  // entry fits to search criteria
			{
				// Results are handed to the event thread, which adds them to the list.
				final String foundPath = fileList[i].getCanonicalPath();
				SwingUtilities.invokeLater(new Runnable() { public void run() {
					listModel.addElement(foundPath);    // add entry to List
				}});
			}

			if (killFind == true)                           // if find process stopped by user then interrupt
				return;

			// sleep(0) is a yield so that the interface stays responsive during a deep scan.
			Thread.currentThread().sleep(0);   // give other threads a chance to run

			if (fileList[i].isDirectory() == true)          // entry is directory
			{
				final String dirPath = fileList[i].getCanonicalPath();
				SwingUtilities.invokeLater(new Runnable() { public void run() {
					status.setText(dirPath); // display in status
				}});
				// The recursion depth follows the depth of the directory tree.
				runFind(fileList[i], fileName);            // call recursive itself
			}
		}
	}

	/**
	* This is the comparing rules for the search process. It does all the compare between
	* search criteria and suggested filename. It also handles classical wildcard specifications
	* like:  <br>
	* name      => search for all files which name including this search string<br>
	* *name     => search for all files which ends with name (name is last part)<br>
	* name*     => search for all files which beginns with name (name is on first pos)<br>
	* *name*    => search for all files which contains name on any position (name can be
	*              on any position)<br>
	* *.*       => search for any file
	* @return Name fits to search criteria
	* @param f  File to compare
	* @param file File to compare against
	*/
	protected boolean compareFile(File f, String file)
	{
		try
		{
			// Test for empty file string

			if (file.length() == 0)             // if search string is empty
				return false;                     // no file can fit to this ..

			// use the file filter of the chooser

			if (fileFilter.accept(f) == false)  // if file filter does not correspond to file
				return false;                     // not to bother

			String name = f.getName();          // name of file
			String pattern = file;              // save pattern for later use

			if (caseSensitive == false)           // if no case sensitive compare
			{
				pattern = pattern.toLowerCase();    // to the pattern
				name = name.toLowerCase();          // and to the file name
			}

			// Search for: name ( only character test)
			// name   => return names which contain pattern

			if (pattern.indexOf('*') == -1)     // if no wildcard in pattern
			{
				if (name.indexOf(pattern) != -1)    // if pattern found on any match
					return true;                      // search for file pattern, return true
				else
					return false;
			}

			// The pattern contains at least one '*' here, so it is non-empty and charAt is in
			// range.
			int patLen = pattern.length();      // length of string
			char firstChar = pattern.charAt(0);
			char lastChar = pattern.charAt(patLen-1);

			// Search For: *..*
			// if * are at first and last character - partial compare has to be used

			if ((firstChar == '*') && (lastChar == '*'))
			{
				// For example "*abc*" becomes "abc", and "*" alone becomes "" and matches
				// everything.
				pattern = pattern.substring(1, patLen-1); // using substring from position 1 to length-1
				patLen = pattern.length();                // used by following test

				if (patLen == 0)                    // full pattern desired
					return true;                      // each file is o.k...

				// "*.*" matches every name, even one with no dot.
				if (pattern.equals(".") == false)   // not "*.*"
				{
					if (name.indexOf(pattern) != -1)
						return true;
					else
						return false;
				}

				return true;
			}

			// Search For: *name
			// if * on first character partial comparison has to be used

			if (firstChar == '*')               // first character is star one ?
			{
				if (name.endsWith(pattern.substring(1)) == true)
					return true;
				else
					return false;
			}

			// Search For: name*
			// if * on last character partial comparison has to be used

			if (lastChar == '*')                // last character is star one ?
			{
				if (name.startsWith(pattern.substring(0,patLen-1)) == true)
					return true;
				else
					return false;
			}

			//  this will return true in case match string is found in the file name.
			if (name.indexOf(pattern) == -1) // if pattern not found
				return false;                   // return false

		}
		catch (Exception e)     // if any exception - ok don't suggest this file
		{
			return false;
		}

		// all rules passed this file does fit to search pattern

		return true;
	}

	/**
	* If the FindFiles class that holds the find panel and its sub panels is unreferenced, the
	* finalize method kills all references.
	* @exception Throwable
	*/
	protected void finalize() throws Throwable
	{
		// If process is still running force it to kill ...

		if (isRunning() == true)
		{
			stop();
			searchThread = null;
		}

  // kill the attached child memory components

		chooser = null;                 // pointer to filechooser object
		fileFilter = null;              // filefilter pointer
		sp = null;                      // scrollpanel
		field = null;                   // namefield
		if (listModel != null)
			listModel.clear();            // clear listModel
		list = null;                    // resultlist (jlist)
		listModel = null;               // listModel object
		buttonStart = null;             // start button
		buttonStop = null;              // cancel button
		label = null;                   // name label
		status = null;                  // directory status


	}
}


/**
* Enables/Disables all components
* @param cont This container
* @param enable This container enalbed
*/
protected void setEnabled(Component cont, boolean enable)
{
	// The cont argument is ignored; the chooser peer is always the one switched.
	PComponentUtils.setEnabled((Container )peer, enable);
}


/**
 * Applies the current font to all focusable child components and to the title of the border.
 */
protected void setChildrenFont()
{
	int maxElement = focusComponents.size();
	if (maxElement > 0)                                     // if at least one focusable child exists
	{
		for (int i = maxElement-1; i >= 0; i--)             // set property for all focusable components
		{
			((Component)focusComponents.get(i)).setFont(font);
		}
	}
	
	// set font for Border
	Border border = ((PJFileChooser)peer).getBorder();
	if (border != null && border instanceof TitledBorder)
	{
		((TitledBorder)border).setTitleFont(font.deriveFont(Font.BOLD));
	}
}

/**
 * Searches for a table and sets found table as detailsViewTable
 * @param c container of current layout
 */
private void setJTable(Container c)
{
	detailsViewTable = searchJTable(c);
	if (detailsViewTable != null)
	{
		detailsViewTable.setFont(PerformUtilities.getDataInitFont(null));   // standard font
		detailsViewTable.addKeyListener(PFileBox.this);
		focusComponents.addElement(detailsViewTable);
	}
}

/**
 * Searches for a table in the whole tree
 * @param c component to compare
 * @return table object or null if not found
 */
private JTable searchJTable(Component c)
{
	JTable table = null;
	if (c instanceof JTable)
		table = (JTable)c;
	else  if (c instanceof Container)
	{
		Component[] components = ((Container)c).getComponents();
		// The search goes through children from last to first, so when there are several tables
		// the last one in the tree wins.
		for (int i = components.length-1; i >= 0; i--)
		{
			table = searchJTable(components[i]);
			if (table != null)
				break;
		}
	}

	return table;
}

/**
 * Recursive function call for search method
 * @param c component to compare
 * @param focusComponents vector to store the component
 */
private void searchComponents(Component c, Vector focusComponents)
{
	if ((c instanceof AbstractButton) ||                    // any any button ..
			(c instanceof JList) ||                             // listView control ?
			(c instanceof JTable) ||                            // tabel view control ?
			(c instanceof JTextField) ||                        // any kind of text field
			(c instanceof JComboBox))                           // drop down box ??
	{
		// The arrow buttons of a scrollbar are skipped, so they get no key listener and take no
		// part in Tab traversal.
		if ((c.getParent() instanceof JScrollBar) == false)  // scrollbars don't cosume keys
		{
			focusComponents.addElement(c);
		}
	}
	else if (c instanceof Container)
	{
		Component[] components = ((Container)c).getComponents();

		for (Component component :components)
			searchComponents(component, focusComponents);
	}
}

}
