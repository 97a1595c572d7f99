/*
 * Builds a Swing HTML editor panel with English and German labels. It has a menu bar and two tool
 * bars, and each item either carries a ready Swing Action or sends a command string to
 * actionPerformed, which hands it to file, font, image, table, title and body handlers. The
 * formatted view (htmlPane on the shared HTMLDocument) and the source view (sourceArea) take turns
 * in one split pane whose divider is hidden, and changeTextView copies text from the view being
 * left into the one being shown. startNewDocument installs a fresh kit and document, moves the
 * undo listener onto it and empties the undo history, while structural edits are followed by
 * refreshHtmlPane before the caret is restored. The table, cell, image and body property editors
 * find an element by climbing from the caret, gather dialog values into a SimpleAttributeSet and
 * pass it to the document's replaceAttributes.
 */
package perform.html.editor;

import com.caldadex.services.jdlg.controls.ESystem;
import com.caldadex.services.tools.pkg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.text.ChangedCharSetException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;
import javax.swing.undo.UndoManager;

import perform.PComponentUtils;
import perform.POptionPane;
import perform.PerformUtilities;

/**
 * This class represents a HTML Editor with most of the functionality of known
 * Web Editors. It can save differently formatted documents in HTML format.
 * <p>
 * It is possible to access some functions of this editor by the implemented
 * ActionListener with certain ActionCommand values:
 * <ul>
 * <li> "Print": opens a Print dialog.
 * <li> "Switch Source Text": toggles the source text view (pseudo-button)
 * <li> "View Source": toggles the source text view (JCheckBoxMenuItem)
 * <li> "View Html": opens a Browser and shows the current document there
 * <li> "New": opens a dialog asking to discard the current document
 * <li> "Select All": the entire document will be selected
 * <li> "Choose Font Color": opens a ColorChooser dialog
 * <li> "Reset Font Color": resets a selected range or the character attrib.
 *      set for the current input position to default color
 * <li> "Font Selection": opens a Font Selection dialog (name of font)
 * <li> "Reset Font Name": resets a selected range or the character attrib.
 *      set for the current input position to current view default
 * <li> "Reset Font Size": resets a selected range or the character attrib.
 *      set for the current input position to default font size 
 * <li> "Insert Character": opens a dialog to select and insert a special char
 * <li> "Open": opens an open file dialog to select and read HTML or CSS files
 * <li> "Save As": opens a save as file dialog to select and write HTML files
 * <li> "Local Image": open a Image file dialog and insert this image
 * <li> "URL Image": open a Dialog and insert an image by URL or rel. path
 * <li> "Insert Comment": inserts a html comment at current input position
 * <li> "Create Table": opens a Table Creation dialog
 * <li> "Edit Table": opens a Table Properties dialog
 * <li> "Edit Row": opens a Row Properties dialog  
 * <li> "Edit Column": opens a Column Properties dialog  
 * <li> "Edit Cell": opens a Cell Properties dialog  
 * <li> "Insert Row": inserts an empty table row above the current selected row
 * <li> "Insert Column": inserts an empty table column left of the selection
 * <li> "Delete Row": removes the selected row  
 * <li> "Delete Column": removes the selected colum
 * <li> "Delete Table": removes the selected table 
 * <li> "Title": opens a Dialog to Edit the Document Title
 * <li> "Help": opens a Dialog with a help text of this Editor
 * <li> "Edit Image": opens a Image Special Attributes Dialog (if one sel.)
 * <li> "Edit Body": opens a Document Special Attributes Dialog
 * </ul>
 * Undo, redo, cut, copy and paste are provided by the Action members
 * "undoAction", "redoAction", "cutAction", "copyAction" and "pasteAction".
 * <p>
 * This Editor uses and needs a number of image icons, these can be provided
 * in a jar file (performHtmlIcons).
 * In addition a help file (HTMLEditor_de.html or HTMLEditor_en.html) should
 * be provided in a jar file (performHtmlDocs).
 * If non of both is done the editor is missing all images and documentation.
 */

public class HTMLEditor extends JPanel implements ActionListener {
    
/*  
 *  File extensions allowed for opening (HTML and CSS files),
 *  for saving (HTML files only) and for images.
 */
    private final String[] allowedOpenDocExtensions = new String[] {
                ".html", ".htm", ".shtml", ".css" };   
    /**
     * Used both as the save dialog's filter and by saveDocFile, which appends the first entry,
     * ".html", to a chosen name that ends in none of these; the check runs on the lower-cased
     * name, so "Report.HTM" is kept unchanged.
     */
    private final String[] allowedSaveDocExtensions = new String[] {
                ".html", ".htm", ".shtml" };   

    /**
     * Filter for the Local Image chooser in openImageFile; the chosen file is turned into a file
     * URL string and used as the img src.
     */
    private final String[] allowedImageExtensions = new String[] {
                ".gif", ".jpg", ".jpeg", ".png" };   
      
    /**
     * Owner passed to the option panes, the color chooser and the editor dialogs; stays null until
     * setParentFrame is called.
     */
    private JFrame parentFrame = null;
    
    private JPanel      menuBarPanel;
    private JMenuBar    menuBar;
    private JMenuItem   newItem;

    private JPanel          toolBarPanel;
    /**
     * Holds the file, print and view buttons; setEnableActions does not touch it, so its Switch
     * Source Text button stays usable while the source view is shown.
     */
    private JToolBar        toolBarMain; 
    /**
     * Holds the formatting buttons; startNewDocument deselects its toggle buttons, and
     * setEnableActions enables or disables all of its components.
     */
    private JToolBar        toolBarFormat; 
    
    private JPanel      panelNorth;
    /**
     * Shows one view at a time: spTextPane as top component for formatted editing or spTextArea as
     * bottom component for source; changeTextView swaps them and init hides the divider.
     */
    private JSplitPane  splitPane;

    /**
     * Formatted view; startNewDocument gives it a new editor kit and sets document on it, and the
     * table, image and body editors take the caret from here.
     */
    protected HTMLComponents.TextPane htmlPane;
    /**
     * Source view; changeTextView fills it from htmlPane when it is shown and parses its text back
     * into htmlPane when it is hidden, so edits made here reach the document only on switching
     * back.
     */
    protected HTMLComponents.TextArea sourceArea;
    private JScrollPane spTextPane;
    private JScrollPane spTextArea;
    
    /**
     * Its selected state decides which view is shown; the Switch Source Text toolbar button clicks
     * it and changeTextView(boolean) sets it directly, so the check mark and the visible view stay
     * in step.
     */
    protected JCheckBoxMenuItem  sourceItem;

    /**
     * Document being edited, replaced by startNewDocument at start-up, on New and on Open; the
     * property editors cast it to HTMLComponents.PHTMLDocument to call replaceAttributes.
     */
    protected HTMLDocument document;
    
/* 
 *  Listener attached to the document, collecting the edits
 *  for unlimited undo/redo.
 */
    protected UndoableEditListener      undoHandler = new UndoHandler();
    /**
     * Collects each edit UndoHandler receives; resetUndoManager empties it whenever a new document
     * is started.
     */
    protected UndoManager               undo = new UndoManager();

    /**
     * init gives each of these the UndoManager and the opposite action, and both are updated after
     * each recorded edit and after the history is discarded.
     */
    private HTMLActions.UndoAction undoAction = new HTMLActions.UndoAction();
    private HTMLActions.RedoAction redoAction = new HTMLActions.RedoAction();

/*
 *  References to the standart actions,
 *  the more complicated ones are defined separately.
 */
 	private Action cutAction = new DefaultEditorKit.CutAction();
 	/**
 	 * As DefaultEditorKit text actions they work on the text component that fires them or, when
 	 * fired from a menu item, on the focused text component, so they serve both views.
 	 */
 	private Action copyAction = new DefaultEditorKit.CopyAction();
 	private Action pasteAction = new DefaultEditorKit.PasteAction();
 
    /**
     * Each instance is shared by a Font Style menu item and a format toolbar toggle button.
     */
    private Action boldAction = new StyledEditorKit.BoldAction();
    private Action underlineAction = new StyledEditorKit.UnderlineAction();
    private Action italicAction = new StyledEditorKit.ItalicAction();

/*
 *  Actions inserting unordered and ordered lists into the document
 */
    private HTMLActions.ListAction unorderedListAction = new HTMLActions.ListAction( "ListUnordered", HTML.Tag.UL );  
    /**
     * Each list action is shared by an Insert menu item and a format toolbar button; the tag
     * passed in decides between a bulleted and a numbered list.
     */
    private HTMLActions.ListAction orderedListAction = new HTMLActions.ListAction( "ListOrdered", HTML.Tag.OL );  

/*
 *  Allowance to edit the source as well as to edit the formatted document.
 */
    protected boolean allowEditSource = false;

    /**
     * Font last passed to setAllComponentsFont and returned by getBaseFont; null until then.
     */
    private Font         baseFont = null;
    /**
     * Created on first use by initFileChooser and then reused by the open, save and image dialogs,
     * so it keeps the folder last visited; each caller sets its own filter before showing it.
     */
    private JFileChooser fileChooser = null;
    /**
     * Bounds returned by the last help dialog, handed to the next one; null before help is first
     * shown.
     */
    private Rectangle    helpDialogBounds = null;
 
/*
 *  Constructor, initializes the jar resources of the image icons and the
 *  help documents if this has not yet been done.
 */
 	public HTMLEditor() {

 	    // The flag is a static field of PerformUtilities, so once any editor has set it, later
 	    // editors skip both jar resource registrations.
 	    if ( !PerformUtilities.htmlIconsInitialized ) {
            PerformUtilities.initJarResource( "performHtmlIcons", null, null );
                
/*
 *  If the icons have not been initialized then assume documentation has
 *  also not yet (do it here only once and only when HTMLEditor created!)                
 */
            PerformUtilities.htmlIconsInitialized = true;
            PerformUtilities.initJarResource( "performHtmlDocs", null, null );
        }
        
        // init builds every component and ends with startNewDocument, so a new editor shows an
        // empty formatted document.
        init();
	}

    /**
     * Builds the panel in a fixed order: split pane and undo wiring, menu and tool bar containers,
     * menu items, tool bar buttons, the two text views, and last startNewDocument, which needs
     * toolBarFormat, sourceItem and htmlPane to exist already.
     */
    public void init() {
        setLayout( new BorderLayout() );
        
        splitPane = new JSplitPane( JSplitPane.VERTICAL_SPLIT );
        // Only one view is shown at a time, so the divider is hidden and sized to zero;
        // getSplitPaneDivider searches the split pane's children and returns null when none of
        // them is a BasicSplitPaneDivider, in which case the divider is left as it is.
        BasicSplitPaneDivider div = getSplitPaneDivider( splitPane );
        if ( div != null ) {
            div.setDividerSize( 0 );
            div.setVisible( false );
        }
        // The undo actions are wired before any document exists; the listener itself is attached
        // later by startNewDocument.
        undoAction.setParameters( undo, redoAction );
        redoAction.setParameters( undo, undoAction );
 
//-------------------------------

        menuBarPanel = new JPanel();
        // A left-aligned FlowLayout keeps the menu bar at its preferred width on the left instead
        // of stretching it across the panel.
        menuBarPanel.setLayout( new FlowLayout( FlowLayout.LEFT ));
       
        // Must run before the next block, which adds toolBarPanel to panelNorth, and before any
        // button is added to the two tool bars.
        initToolBars(); 

//------------- build menu ------            
        panelNorth = new JPanel();
        panelNorth.setLayout( new BorderLayout() );
        panelNorth.add( menuBarPanel, BorderLayout.NORTH );
        panelNorth.add( toolBarPanel, BorderLayout.SOUTH );
        
        menuBar = new JMenuBar();
        menuBarPanel.add( menuBar );

/*
 *  Build main menu list
 */
        JMenu m_file = new JMenu();             // File
        // The menu title comes from the overload that also receives the menu itself; English text
        // is passed before German here and the order is swapped inside getTranslation.
        m_file.setText( getTranslation( m_file,"[F]ile", "[D]atei" ));         

        JMenu m_edit = new JMenu();             // Edit
        m_edit.setText( getTranslation( m_edit,"[E]dit", "[B]earbeiten" )); 
            
        JMenu m_view = new JMenu();             // View
        m_view.setText( getTranslation( m_view,"[V]iew", "[A]nsicht" ));          
            
        JMenu m_font = new JMenu();             // Font
        m_font.setText( getTranslation( m_font,"F[o]nt", "[S]chrift" ));  
          
        JMenu m_align = new JMenu();            // Align
        m_align.setText( getTranslation( m_align,"[A]lign", "A[u]srichtung" ));    
            
        JMenu m_insert = new JMenu();           // Insert
        m_insert.setText( getTranslation( m_insert,"[I]nsert", "[E]infügen" )); 
            
        JMenu m_table = new JMenu();            // Table     
        m_table.setText( getTranslation( m_table,"[T]able", "[T]abelle" ));

        JMenu m_help = new JMenu();             // Help
        m_help.setText( getTranslation( m_help,"[H]elp", "[H]ilfe" ));          
  
        
        // setEnableActions identifies menus by position (0 File, 2 View), so inserting or
        // reordering menus here changes which ones it leaves alone.
        menuBar.add( m_file );
        menuBar.add( m_edit );
        menuBar.add( m_view );
        menuBar.add( m_font );
        menuBar.add( m_align );
        menuBar.add( m_insert );
        menuBar.add( m_table );
        menuBar.add( m_help );


//------ File Menu Items ----        
    newItem = createMenuItem( null, "New", "New.gif", "New", "Neu" );  
    m_file.add( newItem );
    m_file.add( createMenuItem( null, "Open", "Open.gif", "Open...", "Öffnen..." ));
    m_file.add( createMenuItem( null, "Save As", "Save.gif", "Save as...", "Speichern unter..." ));
    m_file.add(new JSeparator() );
    m_file.add( createMenuItem( null, "Print", "Print.gif", "Print", "Drucken" ));

//------ Edit Menu Items ----         
    JMenuItem mi = createMenuItem( undoAction, null, "Undo.png", "Undo", "Rückgängig" );
    // Ctrl+Z fires the same undoAction as choosing the menu item.
    mi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_Z, InputEvent.CTRL_MASK, false ));
    m_edit.add( mi );
        
    mi = createMenuItem( redoAction, null, "Redo.png", "Redo", "Wiederholen" );
    mi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_Y, InputEvent.CTRL_MASK, false ));
    m_edit.add( mi );

    m_edit.add( new JSeparator() );
        
    mi = createMenuItem( cutAction, null, "Cut.png", "Cut", "Ausschneiden" );
    mi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_X, InputEvent.CTRL_MASK, false ));
    m_edit.add( mi );
        
    mi = createMenuItem( copyAction, null, "Copy.png", "Copy", "Kopieren" );
    mi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_C, InputEvent.CTRL_MASK, false ));
    m_edit.add( mi );

    mi = createMenuItem( pasteAction, null, "Paste.png", "Paste", "Einfügen" );
    mi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_V, InputEvent.CTRL_MASK, false ));
    m_edit.add( mi );
        
    m_edit.add( new JSeparator() );
        
    // Select All has no Action of its own, so Ctrl+A goes through actionPerformed to selectAll,
    // which selects in the formatted pane.
    mi = createMenuItem( null, "Select All", null, "Select All", "Alles markieren" );  
    mi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_A, InputEvent.CTRL_MASK, false ));
    m_edit.add( mi );
        
//------ View Menu Items ----  
    sourceItem = createCheckBoxMenuItem( null, "View Source", "Source.png", "View Source", "Quelltext" );
    JMenuItem mir = createMenuItem( null, "View Html", "View.png", "View in Brwoser", "Im Browser anzeigen" );
 
    m_view.add( sourceItem );
    m_view.add( new JSeparator() );
    m_view.add( mir ); 
    
//------ Font menu Items ----
 	JMenu m = new JMenu();
    m.setText( getTranslation( m,"Font Color", "Schriftfarbe" ));
    m_font.add( m );
        
    m.add( createMenuItem( new StyledEditorKit.ForegroundAction( "Red", Color.red ), null, null, "Red", "Rot" ));  
    m.add( createMenuItem( new StyledEditorKit.ForegroundAction( "Yellow", Color.yellow ), null, null, "Yellow", "Gelb" )); 
    m.add( createMenuItem( new StyledEditorKit.ForegroundAction( "Green", Color.green ), null, null, "Green", "Grün" ));
    m.add( createMenuItem( new StyledEditorKit.ForegroundAction( "Blue", Color.blue ), null, null, "Blue", "Blau" ));
    m.add( createMenuItem( new StyledEditorKit.ForegroundAction( "Black", Color.black ), null, null, "Black", "Schwarz" ));
    m.add( new JSeparator() );
 
    m.add( createMenuItem( null, "Choose Font Color", "Color.png", "Select Font Color...", "Schriftfarbe auswählen..." ));
    m.add( new JSeparator() );
    m.add( createMenuItem( null, "Reset Font Color","Reset.png", "Reset Font Color", "Schriftfarbe zurücksetzen" ));
        
    m = new JMenu( getTranslation( "Font Size", "Schriftgröße" ));
    m_font.add( m );

// font sizes in points, each with English and German label
    
    String[] ss = {
        "8", "Smallest", "Kleinste", "10", "Smaller", "Kleiner", "12", "Small", "Klein",
        "14", "Normal", "Normal", "18", "Big", "Groß", "24", "Bigger", "Größer",
        "32", "Biggest", "Größte"
    };
    // A parse failure would jump to the empty catch and drop that size and every size after it, so
    // the first field of each triple must be an integer string.
    try {
        for ( int i = 0; i < ss.length; i += 3 ) { 
            m.add( createMenuItem( new StyledEditorKit.FontSizeAction( ss[i], Integer.parseInt( ss[i] )), null, null, ss[i + 1], ss[i + 2] ));
        }
    } catch ( Exception e ) {}
    // Reset Font Size goes through actionPerformed, which strips size attributes instead of
    // setting a size.
    mi = createMenuItem( null, "Reset Font Size", "Reset.png", "Reset Font Size", "Schriftgröße zurücksetzen" );
    m.add( new JSeparator() );
    m.add( mi );
         
    m = new JMenu( getTranslation( "Font Style", "Schriftstil" ));
    m_font.add( m );
        
    mi = createMenuItem( null, "Font Selection", "Font.png", "Select Font Name...", "Schriftname auswählen..." );      
    JMenuItem mi2 = createMenuItem( null, "Reset Font Name", "Reset.png", "Reset Font Name", "Schriftname zurücksetzen" );
    // The font name items go straight into the Font menu after its submenus, not into the Font
    // Style submenu created above.
    m_font.add( new JSeparator() );
    m_font.add( mi );
    m_font.add( new JSeparator() );
    m_font.add( mi2 );
        
    mi = createMenuItem( boldAction, null, "Bold.png", "Bold", "Fett" );
    mi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_B, InputEvent.CTRL_MASK, false ));
    m.add( mi );

    mi = createMenuItem( underlineAction, null, "Underline.png", "Underline", "Unterstrichen" );
    mi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_U, InputEvent.CTRL_MASK, false ));
    m.add(  mi );

    mi = createMenuItem( italicAction, null, "Italic.png", "Italic", "Kursiv" );
    mi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_I, InputEvent.CTRL_MASK, false ));
    m.add( mi );

    m.add( new JSeparator() );
    // These three menu items get their own action instances; the toolbar toggles further down
    // create separate ones.
    mi = createMenuItem( new HTMLActions.SubscriptAction(), null, "Subscript.png", "Subscript", "Tiefgestellt" );
    m.add( mi );
    mi = createMenuItem( new HTMLActions.SuperscriptAction(), null, "Superscript.png", "Superscript", "Hochgestellt" );
    m.add( mi );
    mi = createMenuItem( new HTMLActions.StrikeThroughAction(), null, "Strikethrough.png", "Strike Through", "Durchgestrichen" );
    m.add( mi );

//------ Insert Menu Items ----        
   
    mi = createMenuItem( new HTMLActions.InsertHRAction(), null, null, "Line", "Linie" );
    m_insert.add( mi );
    mi = createMenuItem( null, "Insert Comment", "Comment.png", "Comment", "Kommentar" );
    m_insert.add( mi );
    mi = createMenuItem( null, "Insert Character", null, "Special Character...", "Sonderzeichen..." ); 
    m_insert.add( mi );
    
    m_insert.add( new JSeparator() );
 
    mi = createMenuItem( unorderedListAction, null, "UnorderedList.gif", "Unordered List", "Aufzählungsliste" );
    m_insert.add( mi );
        
    mi = createMenuItem( orderedListAction, null, "OrderedList.gif", "Ordered List", "Numerierte Liste" );
    m_insert.add( mi );
 
    m_insert.add( new JSeparator() );

    // One action class serves two items: true for Hyperlink and false for Anchor.
    mi = createMenuItem( new HTMLActions.AnchorAction( true ), null, "Hyperlink.png", "Hyperlink...", "Hyperlink..." );
    m_insert.add( mi );
    
    mi = createMenuItem( new HTMLActions.AnchorAction( false ), null, "Anchor.png", "Anchor...", "Anker..." );
    m_insert.add( mi );

    m_insert.add( new JSeparator() );

    mi = createMenuItem( null, "Local Image", "Image.gif", "Local Image...", "Lokales Bild..." );
    m_insert.add( mi ); 

    mi = createMenuItem( null, "URL Image", "Image.gif", "Image (URL, rel. Path)... ", "Bild (URL, rel. Pfad)... " );
    m_insert.add( mi ); 

    mi = createMenuItem( null, "Edit Image", "Image.gif", "Image Properties...", "Bildeigenschaften..." );
    m_insert.add( mi ); 

    m_insert.add( new JSeparator() );
 
    mi = createMenuItem( null, "Title", null, "Title... ", "Titel... " );
    m_insert.add( mi ); 
    
    mi = createMenuItem( null, "Edit Body", null, "Document Properties...", "Dokumenteigenschaften..." );
    m_insert.add( mi ); 
    
//------ Align Menu Items ----
        
    mi = createMenuItem( new StyledEditorKit.AlignmentAction( "AlignLeft", 0 ), null, "AlignLeft.gif", "Left", "Linksbündig" );
    m_align.add( mi );
        
    mi = createMenuItem( new StyledEditorKit.AlignmentAction( "AlignCenter", 1 ), null, "AlignCenter.gif", "Center", "Zentiert" );
    m_align.add( mi );
        
    mi = createMenuItem( new StyledEditorKit.AlignmentAction( "AlignRight", 2 ), null, "AlignRight.gif", "Right", "Rechtsbündig" );
    m_align.add( mi );
        
    mi = createMenuItem( new StyledEditorKit.AlignmentAction( "AlignJustified", 3 ), null, "AlignJustified.gif", "Justified", "Blocksatz" );
    m_align.add( mi );
       
//------ Table Menu Items ----    
        
    mi = createMenuItem( null, "Create Table", "CreateTable.png", "Insert Table...", "Tabelle einfügen..." );
    m_table.add( mi );
        
    m_table.add( new JSeparator() );

    mi = createMenuItem( null, "Edit Table", "EditTable.png", "Table Properties...", "Tabelleneigenschaften..." );
    m_table.add( mi );

    mi = createMenuItem( null, "Edit Row", "EditRow.png", "Row Properties...", "Zeileneigenschaften..." );
    m_table.add( mi );
        
    mi = createMenuItem( null, "Edit Column", "EditColumn.png", "Column Properties...", "Spalteneigenschaften..." );
    m_table.add( mi );

    mi = createMenuItem( null, "Edit Cell", "EditCell.png", "Cell Properties...", "Zelleneigenschaften..." );
    m_table.add( mi );

    m_table.add( new JSeparator() );

    mi = createMenuItem( null, "Insert Row", "InsertRow.png", "Insert Row", "Zeile einfügen" );
    m_table.add( mi );

    mi = createMenuItem( null, "Insert Column", "InsertColumn.png", "Insert Column", "Spalte einfügen" );
    m_table.add( mi );

    m_table.add( new JSeparator() );

    mi = createMenuItem( null, "Delete Row", "DeleteRow.png", "Delete Row", "Zeile löschen" );
    m_table.add( mi );

    mi = createMenuItem( null, "Delete Column", "DeleteColumn.png", "Delete Column", "Spalte löschen" );
    m_table.add( mi );

    m_table.add( new JSeparator() );


    mi = createMenuItem( null, "Delete Table", "DeleteTable.png", "Delete Table", "Tabelle löschen" );
    m_table.add( mi );
        
//------ Help Menu Items ----

    m_help.add( createMenuItem( null, "Help", "Help.gif",  "Help", "Hilfe" )); 
        
//------------- build tool bars ------            
    HTMLComponents.EditorButton mainb = createEditorButton( null, "New", "New.gif", "New", "Neu" );
    toolBarMain.add( mainb );
    mainb = createEditorButton( null, "Open", "Open.gif", "Open...", "Öffnen..." );
    toolBarMain.add( mainb );
    mainb = createEditorButton( null, "Save As", "Save.gif", "Save as...", "Speichern unter..." );
    toolBarMain.add( mainb );
    
    toolBarMain.add( new JSeparator( SwingConstants.VERTICAL ));

    mainb = createEditorButton( null, "Print", "Print.gif", "Print", "Drucken" );
    toolBarMain.add( mainb );

    toolBarMain.add( new JSeparator( SwingConstants.VERTICAL ));
        
    mainb = createEditorButton( null, "Switch Source Text", "Source.png", "Switch: Source / Formatted Text", "Umschalten: Quelltext / Formatierter Text" );
    toolBarMain.add( mainb );
  
    mainb = createEditorButton( null, "View Html", "View.png", "View in Brwoser", "Im Browser anzeigen" );
    toolBarMain.add( mainb );

    // Toggle buttons bound to the same actions as the Font Style menu items, so menu and button
    // act the same way.
    HTMLComponents.EditorToggleButton formatb = createEditorToggleButton( boldAction, null, "Bold.png", "Bold", "Fett" );
    toolBarFormat.add( formatb );
    formatb = createEditorToggleButton( underlineAction, null, "Underline.png", "Underline", "Unterstrichen" );
    toolBarFormat.add( formatb );
    formatb = createEditorToggleButton( italicAction, null, "Italic.png", "Italic", "Kursiv" );
    toolBarFormat.add( formatb );

    toolBarFormat.add( new JSeparator( SwingConstants.VERTICAL ));

    formatb = createEditorToggleButton( new HTMLActions.SubscriptAction(), null, "Subscript.png", "Subscript", "Tiefgestellt" );
    toolBarFormat.add( formatb );
    formatb = createEditorToggleButton( new HTMLActions.SuperscriptAction(), null, "Superscript.png", "Superscript", "Hochgestellt" );
    toolBarFormat.add( formatb );
    formatb = createEditorToggleButton( new HTMLActions.StrikeThroughAction(), null, "Strikethrough.png", "Strike Through", "Durchgestrichen" );
    toolBarFormat.add( formatb );
 
    toolBarFormat.add( new JSeparator( SwingConstants.VERTICAL ));
        
    // Same alignment values as the Align menu, but with new action instances.
    mainb = createEditorButton( new StyledEditorKit.AlignmentAction( "Left Align", 0 ), null, "AlignLeft.gif", "Left", "Linksbündig" );
    toolBarFormat.add( mainb );
    mainb = createEditorButton( new StyledEditorKit.AlignmentAction( "Center", 1 ), null, "AlignCenter.gif", "Center", "Zentiert" );
    toolBarFormat.add( mainb );
    mainb = createEditorButton( new StyledEditorKit.AlignmentAction( "Right Align", 2 ), null, "AlignRight.gif", "Right", "Rechtsbündig" );
    toolBarFormat.add( mainb );
    mainb = createEditorButton( new StyledEditorKit.AlignmentAction( "Justified Align", 3 ), null, "AlignJustified.gif", "Justified", "Blocksatz" );
    toolBarFormat.add( mainb );

    toolBarFormat.add( new JSeparator( SwingConstants.VERTICAL ));
        

    mainb = createEditorButton( unorderedListAction, null, "UnorderedList.gif", "Unordered List", "Aufzählungsliste" );
    toolBarFormat.add( mainb );
    mainb = createEditorButton( orderedListAction, null, "OrderedList.gif", "Ordered List", "Numerierte Liste" );
    toolBarFormat.add( mainb );
        
    toolBarFormat.add( new JSeparator( SwingConstants.VERTICAL ));

    mainb = createEditorButton( null, "Choose Font Color", "Color.png", "Select Font Color...", "Schriftfarbe auswählen..." );
    toolBarFormat.add( mainb );
    mainb = createEditorButton( null, "Font Selection", "Font.png", "Select Font Name...", "Schriftname auswählen..." );
    toolBarFormat.add( mainb );

//------ HTML pane ----
    
    htmlPane = new HTMLComponents.TextPane( this );
    htmlPane.setContentType( "text/html" );
    
    spTextPane = new JScrollPane( htmlPane );
    
    // Both views prefer five eighths of the available screen; for example 1600 by 1000 pixels
    // gives 1000 by 625.
    Dimension size = PerformUtilities.getAvailableScreenSize();
    Dimension dim = new Dimension( 5 * size.width / 8, 5 * size.height / 8 );
     
    spTextPane.setPreferredSize( dim );
    splitPane.setTopComponent( spTextPane );
    
    sourceArea = new HTMLComponents.TextArea();
    spTextArea = new JScrollPane( sourceArea );
    sourceArea.setEditable( allowEditSource );

    spTextArea.setPreferredSize( dim );
    // Only the formatted view is shown at start; spTextArea is attached by changeTextView when the
    // source view is selected.
    splitPane.setBottomComponent( null );
    
    add( panelNorth, BorderLayout.NORTH );
    add( splitPane, BorderLayout.CENTER );
    
    startNewDocument();
  }

  /**
   * Stacks two non-floatable tool bars in a GridBagLayout, the main bar in row 1 and the format
   * bar in row 2; horizontal fill with weightx 1 stretches both to the panel width. toolBarPanel
   * must exist before init adds it to panelNorth.
   */
  protected void initToolBars() {
        
    toolBarPanel = new JPanel();
    toolBarPanel.setLayout( new GridBagLayout() );
    toolBarMain = new JToolBar();
    toolBarMain.setLayout( new ToolBarLayout( 1, 0 ));
    toolBarMain.setFloatable( false );
    toolBarMain.setRollover( true );
 
    toolBarFormat = new JToolBar();
    toolBarFormat.setLayout( new ToolBarLayout( 1, 0 ));
    toolBarFormat.setFloatable( false );
    toolBarFormat.setRollover( true );
 
    GridBagConstraints constraints = new GridBagConstraints();
        
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.anchor = GridBagConstraints.NORTH;
    constraints.gridheight = 1;
    constraints.gridwidth = 1;  
    constraints.weightx = 1.0;
	constraints.weighty = 0;
    constraints.gridx = 1;
    constraints.gridy = 1;
        
    toolBarPanel.add( toolBarMain, constraints );
    
    constraints.gridy = 2;
    toolBarPanel.add( toolBarFormat, constraints );
        
  }
	
  /**
   * There are two ways to wire a button. With an Action, the action supplies the behaviour and
   * this editor is not registered as listener; without one, cmd becomes the action command that
   * actionPerformed dispatches. The icon is set only when it can be loaded, and the tooltip uses
   * the current language.
   */
  protected HTMLComponents.EditorButton createEditorButton( Action a, String cmd, String iconName, String toolTipEnglish, String toolTipGerman ) {

    HTMLComponents.EditorButton b;

    if ( a != null ) {
        b = new HTMLComponents.EditorButton( a );
    } else {
        b = new HTMLComponents.EditorButton();
        b.addActionListener( this );
        b.setActionCommand( cmd );
    }
    setIcon( b, iconName );
    b.setToolTipText( getTranslation( toolTipEnglish, toolTipGerman ));
    return b;
  }

  protected HTMLComponents.EditorToggleButton createEditorToggleButton( Action a, String cmd, String iconName, String toolTipEnglish, String toolTipGerman ) {

    HTMLComponents.EditorToggleButton b;

    if ( a != null ) {
        b = new HTMLComponents.EditorToggleButton( a );
    } else {
        b = new HTMLComponents.EditorToggleButton();
        b.addActionListener( this );
        b.setActionCommand( cmd );
    }
    setIcon( b, iconName );
    b.setToolTipText( getTranslation( toolTipEnglish, toolTipGerman ));
    return b;
  }

  /**
   * Text is set after construction because a JMenuItem built from an Action takes the action's
   * name as its text; setText replaces that with the translated label. The two label arguments
   * become the item text, not a tooltip.
   */
  protected JMenuItem createMenuItem( Action a, String cmd, String iconName, String toolTipEnglish, String toolTipGerman ) {

    JMenuItem mi;
    
    if ( a != null ) {
        mi = new JMenuItem( a );
        mi.setText( getTranslation( toolTipEnglish, toolTipGerman ));
    } else {
        mi = new JMenuItem( getTranslation( toolTipEnglish, toolTipGerman ));
        mi.addActionListener( this );
        mi.setActionCommand( cmd );
    }
    setIcon( mi, iconName );
    return mi;
  }

  /**
   * Same wiring as createMenuItem, for check box items such as View Source.
   */
  protected JCheckBoxMenuItem createCheckBoxMenuItem( Action a, String cmd, String iconName, String toolTipEnglish, String toolTipGerman ) {

    JCheckBoxMenuItem mi;

    if ( a != null ) {
        mi = new JCheckBoxMenuItem( a );
        mi.setText( getTranslation( toolTipEnglish, toolTipGerman ));
    } else {
        mi = new JCheckBoxMenuItem( getTranslation( toolTipEnglish, toolTipGerman ));
        mi.addActionListener( this );
        mi.setActionCommand( cmd );
    }
    setIcon( mi, iconName );
    
    return mi;
  }

/*
 * Searches for the icon by name
 */  
  
  public void setIcon( AbstractButton mi, String iconName ) {
        
    // A null name or an icon that cannot be loaded leaves the button without an icon; getIcon is
    // called twice, so a present resource is loaded twice.
    if (( iconName != null ) && ( getIcon( iconName ) != null )) {
        mi.setIcon( getIcon( iconName ));
    }
  }
    
  /**
   * Appends the file name to the base string returned for the performHtmlIcons resource and loads
   * the result; any exception, such as a malformed URL, yields null.
   */
  private ImageIcon getIcon( String iconName ) {
    ImageIcon icon = null;
    
    try {
        icon = PerformUtilities.createImageIcon(
            new URL( PerformUtilities.getResource( "performHtmlIcons" ) + iconName ));
    } catch( Exception e ) {}
    return icon;
  }
  
  /**
   * Inserts s at the caret with the pane's current input attributes, so it takes the formatting at
   * that point, then moves the caret one position, which is just past a single inserted character.
   * A null string changes nothing; failures such as a bad offset are only traced.
   */
  public void insertCharacter( String s ) {
      
    try {
        int i = htmlPane.getCaretPosition();
        if ( s != null ) {
            document.insertString( i, s, htmlPane.getInputAttributes() );  
            htmlPane.setCaretPosition( i + 1 );
        }
    } catch ( Exception e ) {
        if ( pkg.trace ) pkg.getTracer().write( "HTMLEditor", "insertCharacter", e.toString());
    }
  }
  
/*
 *  Dispatches the action commands of menu items and buttons.
 */
  
  @Override
  public void actionPerformed( ActionEvent ae ) {
      
    // Commands are compared one after another; a command that matches no branch is ignored.
    String actionCmd = ae.getActionCommand();
    if ( pkg.trace ) pkg.getTracer().write( "HTMLEditor", "actionPerformed", "ActionCommand: " + actionCmd );
    
    if ( actionCmd.equals( "Print" )) {
        // The pane is reloaded from its own text first, so the printer gets a freshly parsed
        // document.
        DocumentPrinter printer = new DocumentPrinter();
        
// Refresh the document before printing
      
        refreshHtmlPane();
        printer.print( document );
    } else

    if ( actionCmd.equals( "Switch Source Text" )) {
        // doClick toggles the menu check box and fires its View Source command, so the button and
        // the check mark stay in step.
        sourceItem.doClick();
    } else

    if ( actionCmd.equals( "View Source" )) {
        changeTextView();
    } else

    if ( actionCmd.equals( "View Html" )) {
        showInBrowser();
    } else

    if ( actionCmd.equals( "New" )) {
        // clear runs only when the confirmation returns true; it calls preClear and postClear
        // around startNewDocument.
        if ( POptionPane.showMessageDialog(
            getTranslation( "Current Document will be lost! Continue ?", "Das aktuelle Dokument geht verloren! Fortsetzen ?" ), false, parentFrame )) {
                clear();
        }
    } else
    
    if ( actionCmd.equals( "Select All" )) {
        selectAll();
    } else
    
    if ( actionCmd.equals( "Choose Font Color" )) {
        // The chooser starts at black, and a null result means it was cancelled and nothing
        // changes. The action receives this event, whose source is a menu item or button, so it
        // applies the color to the focused editor pane's selection or input attributes.
        Color clr = JColorChooser.showDialog( parentFrame,
            PerformUtilities.getLanguageText( "Auswahl Farbe", "Choose Color" ),
            Color.black );
        if ( clr != null ) {
            new StyledEditorKit.ForegroundAction( "Color", clr ).actionPerformed( ae );
        }
    } else
    
    if ( actionCmd.equals( "Reset Font Color" )) {
        // Caret and selection are saved first because refreshHtmlPane reloads the whole text.
        // Afterwards a selection of, say, 10 to 20 is rebuilt by setting the caret to 10 and
        // moving it to 20, while an empty selection just gets its caret back.
        try {
            int caretPosition = htmlPane.getCaretPosition();
            int startSelection = htmlPane.getSelectionStart();
            int endSelection = htmlPane.getSelectionEnd();
            
            // Both the CSS and the HTML form of the color are removed, since a color may be stored
            // either way; the FONT tag is passed along with the keys.
            Object[] keys = { CSS.Attribute.COLOR, HTML.Attribute.COLOR };
            HTMLUtilities.removeAttributesOfSelectedElements( htmlPane, keys, HTML.Tag.FONT );
 
            refreshHtmlPane();
            if ( startSelection != endSelection ) {
                htmlPane.setCaretPosition( startSelection );
                htmlPane.moveCaretPosition( endSelection );
            } else {
                htmlPane.setCaretPosition( caretPosition );
            }
        } catch ( Exception e ) {
            if ( pkg.trace ) pkg.getTracer().write( "HTMLEditor", "actionPerformed: Reset Color", e.toString());
        }
    } else

    if ( actionCmd.equals( "Font Selection" )) {
        // A null result is taken as no font chosen; otherwise FontFamilyAction applies the family
        // name to the focused pane, and the pane is then reloaded.
        String str = new HTMLComponents.FontSelectionDialog( this, parentFrame ).showFontDialog();
        if ( str != null ) {
            new StyledEditorKit.FontFamilyAction( "fontFamilyAction", str ).actionPerformed( ae );
            refreshHtmlPane();
        }
    } else
    
    if ( actionCmd.equals( "Reset Font Name" )) {
        try {
            int caretPosition = htmlPane.getCaretPosition();
            int startSelection = htmlPane.getSelectionStart();
            int endSelection = htmlPane.getSelectionEnd();
            
            // Same save, strip, reload and restore sequence as the color reset, with font family
            // and face as keys.
            Object[] keys = { CSS.Attribute.FONT_FAMILY, HTML.Attribute.FACE };
            HTMLUtilities.removeAttributesOfSelectedElements( htmlPane, keys, HTML.Tag.FONT );
 
            refreshHtmlPane();
            if ( startSelection != endSelection ) {
                htmlPane.setCaretPosition( startSelection );
                htmlPane.moveCaretPosition( endSelection );
            } else {
                htmlPane.setCaretPosition( caretPosition );
            }
        } catch ( Exception e ) {
            if ( pkg.trace ) pkg.getTracer().write( "HTMLEditor", "actionPerformed: Reset Font Name", e.toString());
        }
    } else

    if ( actionCmd.equals( "Reset Font Size" )) {
        try {
            int caretPosition = htmlPane.getCaretPosition();
            int startSelection = htmlPane.getSelectionStart();
            int endSelection = htmlPane.getSelectionEnd();
            
            // Same sequence again, with the CSS font size and the HTML size attribute as keys.
            Object[] keys = { CSS.Attribute.FONT_SIZE, HTML.Attribute.SIZE };
            HTMLUtilities.removeAttributesOfSelectedElements( htmlPane, keys, HTML.Tag.FONT );
 
            refreshHtmlPane();
            if ( startSelection != endSelection ) {
                htmlPane.setCaretPosition( startSelection );
                htmlPane.moveCaretPosition( endSelection );
            } else {
                htmlPane.setCaretPosition( caretPosition );
            }
        } catch ( Exception e ) {
            if ( pkg.trace ) pkg.getTracer().write( "HTMLEditor", "actionPerformed: Reset Font Size", e.toString());
        }
    } else
    
    if ( actionCmd.equals( "Insert Character" )) {
        new HTMLComponents.CharacterDialog( this, parentFrame ).showCharacterDialog();
    } else
    
    if ( actionCmd.equals( "Open" )) {
        openDocFile();
    } else
    
    if ( actionCmd.equals( "Save As" )) {
        saveDocFile();
    } else
    
    if ( actionCmd.equals( "Local Image" )) {
        openImageFile( true );
    } else

    if ( actionCmd.equals( "URL Image" )) {
        openImageFile( false );
    } else

    if ( actionCmd.equals( "Insert Comment" )) {
        // insertHTML with pop and push depth 0 adds a bare comment element at the caret without
        // closing or opening any enclosing element; errors are ignored.
        HTMLEditorKit ed = (HTMLEditorKit)htmlPane.getEditorKit();
        try {
            ed.insertHTML( document, htmlPane.getCaretPosition(), 
                "<!-- -->", 0, 0, HTML.Tag.COMMENT );
        } catch ( Exception e ) {}
    } else
   
    if ( actionCmd.equals( "Create Table" )) {
        insertTable(); 
    } else
    
    if ( actionCmd.equals( "Edit Table" )) {
        editTable(); 
    } else
    
    if ( actionCmd.equals( "Edit Row" )) {
        // editTableCell takes 0 for a row, 1 for a column and 2 for a single cell.
        editTableCell( 0 );
    } else

    if ( actionCmd.equals( "Edit Column" )) {
        editTableCell( 1 );
    } else

    if ( actionCmd.equals( "Edit Cell" )) {
        editTableCell( 2 );
    } else

    if ( actionCmd.equals( "Insert Row" )) {
        insertTableRow(); 
    } else

    if ( actionCmd.equals( "Insert Column" )) {
        insertTableColumn(); 
    } else

    if ( actionCmd.equals( "Delete Row" )) {
        deleteTableRow(); 
    } else

    if ( actionCmd.equals( "Delete Column" )) {
        deleteTableColumn(); 
    } else

    if ( actionCmd.equals( "Delete Table" )) {
        deleteTable(); 
    } else
    
    if ( actionCmd.equals( "Title" )) {
        setHtmlTitle(); 
    } else
    
    if ( actionCmd.equals( "Help" )) {
        showHelpDocument(); 
    } else
    
    if ( actionCmd.equals( "Edit Image" )) {
        editImage(); 
    } else
    
    if ( actionCmd.equals( "Edit Body" )) {
        editBody(); 
    }
  }

  /**
   * Discarding edits first and then updating both actions lets them reflect the now empty history;
   * each update is guarded separately, so one failure does not skip the other.
   */
  protected void resetUndoManager() {
    undo.discardAllEdits();
    try { undoAction.update(); } catch ( Exception e ) {}
    try { redoAction.update(); } catch ( Exception e ) {}
  }


/*
 *  Creates a new default document of the editors default type, e.g.
 *  a html document
 */

  public void startNewDocument() {
    // Switching to the formatted view first closes a source view on screen; the text it held is
    // parsed into the old document and then dropped along with it.
    changeTextView( false );
    sourceArea.setText( "" );
  
    Document doc = htmlPane.getDocument();
    // The handler is removed from the old document before a new one is installed, so later changes
    // to the discarded document do not reach the undo history.
    if ( doc != null ) {
        doc.removeUndoableEditListener( undoHandler );
    }

/*
 *  Create new document and add Listener    
 */    
    HTMLEditorKit kit = new HTMLComponents.PHTMLEditorKit();
    htmlPane.setEditorKit( kit );
    document = (HTMLDocument)kit.createDefaultDocument();

/*
 *  Ignore charset directives while reading any document
 */
 
    document.putProperty( "IgnoreCharsetDirective", new Boolean( true )); 
    htmlPane.setDocument( document );
    
    // The listener is attached only after setDocument, and the history is reset after that, so the
    // new document starts with empty undo and redo.
    htmlPane.getDocument().addUndoableEditListener( undoHandler );
    resetUndoManager();

/*
 *  Release all toggle buttons of the format tool bar
 */
    Component[] comp = toolBarFormat.getComponents();
    for ( int i = 0; i < comp.length; i++ ) {
        Component c = toolBarFormat.getComponent( i );
        if ( c instanceof JToggleButton ) {
            ((JToggleButton)c).setSelected( false );
        }
    }
 
/*
 *  Take the default top inset from the margin-top of the "html body p" rule
 */
    Style style = (( HTMLDocument )document ).getStyleSheet().getRule( "html body p" );
    try {
        (( HTMLComponents.PHTMLDocument )document ).setDefaultTopInset( Short.parseShort
            ( style.getAttribute( CSS.Attribute.MARGIN_TOP ).toString()));
    } catch ( Exception e ) {}
  }

  /**
   * preClear and postClear are empty hooks a subclass can override to act before and after the new
   * document is started.
   */
  public void clear() {
    preClear(); 
    startNewDocument();
    postClear();
  }

  protected void preClear() {}

  protected void postClear() {}

  public void selectAll() {
    htmlPane.selectAll();
  }
  
/*
 *  If visibility of source has been changed we set the text in the according
 *  field.
 */  
  public void changeTextView() {
 
    // Going to source disables the format actions, copies the pane's HTML text into the source
    // area and puts the source scroll pane in place of the formatted one. Going back re-enables
    // the actions and parses the source text into the pane, so any source edits become the
    // document content.
    if( sourceItem.isSelected() ) {
        setEnableActions( false );
        splitPane.remove( spTextPane );
        sourceArea.setText( htmlPane.getHtmlText());
        splitPane.setBottomComponent( spTextArea );
        sourceArea.requestFocus();
    
    } else {
        setEnableActions( true );
        splitPane.remove( spTextArea );
        htmlPane.setText( sourceArea.getText());

/*
 *  If the body only holds an implied paragraph, replace it by an
 *  explicit <p> element
 */
        Element element = HTMLUtilities.getBodyElement( document );
        // Only a body with exactly one child qualifies; p-implied is the element name Swing uses
        // for a paragraph that was not written in the source.
        if ( element != null && element.getElementCount() == 1 ) {
            element = element.getElement( 0 );
            if ( element.getName().equals( "p-implied" )) { 
                HTMLUtilities.replaceElement( document, element, 
                    "    <p>\n     \n    </p>" );
            }
        }
        splitPane.setTopComponent( spTextPane );
        htmlPane.requestFocus();
    }
    // validate is needed because the split pane's children changed; otherwise the new view may not
    // be laid out.
    validate();
  }

/*
 *  The document is saved to a temporary html file which is then
 *  opened by a Web browser.
 */
  public void showInBrowser() {
    try {
        // Each call creates a new temp file with this prefix. saveFile is called with false, so no
        // overwrite prompt or error dialog appears, and a failed write is only traced.
        File file = File.createTempFile( "Jdlg_HtmlEditor_", ".html" );
        saveFile( file, false );

        // The file path becomes a file URL string, the form handed to executeBrowserRequest.
        String url = file.toURI().toURL().toExternalForm(); 
        ESystem.getObject().executeBrowserRequest( url);
    } catch( Exception e ) {
        if ( pkg.trace ) pkg.getTracer().write( "HTMLEditor", "showInBrowser", e.toString());
    }
  }
  
  /**
   * Acts only when the requested state differs, so changeTextView(false) in the formatted view
   * does nothing. setSelected fires no action event, which is why the no-argument changeTextView
   * is called explicitly.
   */
  public void changeTextView( boolean view ) {
    if ( sourceItem.isSelected() != view ) {
        sourceItem.setSelected( view );
        changeTextView();
    }
  } 

/*
 *  Reloads the pane from its own text to update the document.
 */
  
  public void refreshHtmlPane() {
    // Serialising and reparsing rebuilds elements and views after direct changes to element
    // attributes or structure. The reload moves the caret, so callers that need it save the offset
    // beforehand and set it again afterwards.
    htmlPane.setText( htmlPane.getText() );
    repaint();
  }

/*
 *  Reloads the pane by way of the sourceArea, which is cleared afterwards.
 */
  
  public void refreshHtmlPane2() {
    // Same round trip, but through the text area; its content is overwritten and then cleared, so
    // anything in it beforehand is lost.
    sourceArea.setText( htmlPane.getText() );
    htmlPane.setText( sourceArea.getText() );
    sourceArea.setText( "" );
    
    repaint();
  }
  
/*
 *  Open file dialog for the user to select a document.
 */
    
  protected void openDocFile() {        
    try {
        initFileChooser();
        // The filter accepts HTML and CSS names; the lower-cased name then decides between loading
        // a style sheet and reading a document. Exceptions from the chooser are swallowed.
        fileChooser.setFileFilter( new HTMLComponents.SimpleFileFilter( allowedOpenDocExtensions ));
        if ( fileChooser.showOpenDialog( this ) == JFileChooser.APPROVE_OPTION ) {
            File file = fileChooser.getSelectedFile();
            
            if ( file.getName().toLowerCase().endsWith( ".css" )) {
                readStyleSheet( file );
            } else {
                readDocument( file );
            }
        }
    }
    catch ( Exception e ) {}
  }

/*
 *  Reads a document; if the document declares another charset, it is
 *  read again using this charset.
 */
  
  private void readDocument( File file ) {
    // The first attempt uses the platform default encoding. A ChangedCharSetException carries the
    // charset specification, e.g. "text/html; charset=ISO-8859-1": it is lower-cased, the scan
    // moves from "charset" to the '=', steps past it and trims the rest, giving "iso-8859-1" for a
    // second attempt. A specification without "charset" only produces a message.
    try {
        readDocument( file, null );
    } catch( ChangedCharSetException e0 ) {
        if ( pkg.trace ) pkg.getTracer().write( "HTMLEditor", "readDocument", e0.toString());
        
        String s = e0.getCharSetSpec().toLowerCase();
        int j = s.indexOf( "charset" );
        if ( j == -1 ) {
            POptionPane.showMessageDialog( "HTMLEditor.readDocument: " + e0.toString(), true, parentFrame );
            return;
        }
        for ( ; j < s.length() && s.charAt( j ) != '='; j++ ) {}
        j++;
        
        String s2 = s.substring( j ).trim();
        try {
            readDocument( file, s2 );
        } catch( Exception e1 ) {
            POptionPane.showMessageDialog( "HTMLEditor.readDocument: " + e1.toString(), true, parentFrame );
            if ( pkg.trace ) pkg.getTracer().write( "HTMLEditor", "readDocument", e1.toString());
        }
        
    } catch( Exception e0 ) {
        POptionPane.showMessageDialog( "HTMLEditor.readDocument: " + e0.toString(), true, parentFrame );
        if ( pkg.trace ) pkg.getTracer().write( "HTMLEditor", "readDocument", e0.toString());
    } 
  }  

/*
 *  Reads the file with the given encoding, or the default encoding if
 *  none is given.
 */
  
  private void readDocument( File file, String enc ) throws Exception {
 
    // The reader is opened before startNewDocument, so a missing file or an unknown encoding name
    // throws before the current document is discarded. The kit reads into the new document at
    // offset 0 and the pane is reloaded; exceptions go to the caller, which reports them.
    Reader reader = null;

    try {
        EditorKit kit = htmlPane.getEditorKit();
        if ( enc == null ) {
            reader = new InputStreamReader( new FileInputStream( file ));
        } else {
            reader = new InputStreamReader( new FileInputStream( file ), enc );
        }
        // A fresh document is started first, so the file content replaces what was there.
        startNewDocument();
        kit.read( reader, document, 0 );
        
        changeTextView( false );
        refreshHtmlPane();
    } finally {
        // The reader is closed on success and on failure alike; errors from close are ignored.
        try { 
            reader.close(); reader = null; 
        } catch ( final Exception e1 ) {}
    }
  }

  /**
   * Parses s into the current document at offset 0 without starting a new one, then reloads the
   * pane; editBody uses it to rebuild an empty body. After an exception the reader is closed and
   * the exception is passed on.
   */
  private void readDocumentFromString( final String s ) throws Exception {
    Reader reader = null;
    try {
        EditorKit kit = htmlPane.getEditorKit();
        reader = new BufferedReader( new StringReader( s ));
        kit.read( reader, document, 0 );
        changeTextView( false );
        refreshHtmlPane();
    } catch( Exception e0 ) {
        try { 
            reader.close(); reader = null; 
        } catch ( final Exception e1 ) {}
        throw e0;
    }
  }
  
/*
 *  Also supported is the reading of CSS (Cascading Style Sheet) files,
 *  simply choose and ending .css in the file specification and select one...
 */

  private void readStyleSheet( final File file ) {

    // loadRules adds the file's rules to the document's style sheet, with the file URL as base for
    // relative references. The document text is unchanged, and the reload makes the views use the
    // new rules; the file is read in the platform default encoding.
    BufferedReader reader = null;
    try {
        StyleSheet styleSheet = document.getStyleSheet();
        
        URL url = file.toURI().toURL();
        InputStream inputStream = url.openStream();

        reader = new BufferedReader( new InputStreamReader( inputStream ));
        styleSheet.loadRules( reader, url );
        
        changeTextView( false );
        refreshHtmlPane();
    } catch( Exception e0 ) {
        POptionPane.showMessageDialog( "HTMLEditor.readStyleSheet: " + e0.toString(), true, parentFrame );
        if ( pkg.trace ) pkg.getTracer().write( "HTMLEditor", "readStyleSheet", e0.toString());
    }
    // The reader is closed whether loading succeeded or not; a close failure is ignored.
    try {
        reader.close(); reader = null; 
    } catch ( final Exception e1 ) {}
  }    

/* 
 *  Save the HTML document to a file chosen by the user; a missing
 *  HTML extension is appended.
 */
  
  protected void saveDocFile() {
    try {
        initFileChooser();
        fileChooser.setFileFilter( new HTMLComponents.SimpleFileFilter( allowedSaveDocExtensions ));
        if ( fileChooser.showSaveDialog( this ) == JFileChooser.APPROVE_OPTION ) {
            File file = fileChooser.getSelectedFile();
            // Names are compared lower-cased: "Page.HTM" matches ".htm" and is kept, while "page"
            // matches nothing and becomes its canonical path plus ".html".
            String s = file.getName().toLowerCase();

// Dateierweiterung hinzufügen, sofern nicht schon vorhanden ...
            boolean found = false;
            for ( int i = 0; i < allowedSaveDocExtensions.length; i++ ) {
                if ( s.endsWith( allowedSaveDocExtensions[i] )) {
                    found = true;
                    break;
                }
            }
            if ( !found ) {
                String path = file.getCanonicalPath();
                path += allowedSaveDocExtensions[0];
                file = new File( path );
            }
            // true asks before overwriting an existing file and shows a dialog if writing fails.
            saveFile( file, true );
        }

    } catch( Exception e0 ) { 
        POptionPane.showMessageDialog( "HTMLEditor.saveDocFile: " + e0.toString(), true, parentFrame );
        if ( pkg.trace ) pkg.getTracer().write( "HTMLEditor", "saveDocFile", e0.toString());
    }
  }

/* 
 *  Write the htmlPane text to file.
 */
  
  protected void saveFile( File file, boolean openOptionDialog ) {

    // With openOptionDialog false, as for the browser preview, nothing is asked and failures are
    // only traced. Before writing, the formatted view is selected and the pane reloaded, so text
    // edited in the source view is parsed in and saved too; the pane writes its text through a
    // FileWriter in the platform default encoding.
    FileWriter fw = null;
    try { 
        boolean ok = true;
        if ( openOptionDialog ) {
            if ( file.exists() ) {
                ok = POptionPane.showMessageDialog(
                    getTranslation( "File exists! Owerwrite ?", "Datei existiert bereits! Überschreiben ?" ), false, parentFrame );
            }
        }
        if ( ok == true ) {
            changeTextView( false );
            refreshHtmlPane();
            fw = new FileWriter( file );

            htmlPane.writeText( fw );            
            fw.flush();
	     }
    } catch( Exception e0 ) {
        if ( openOptionDialog ) { 
            POptionPane.showMessageDialog( "HTMLEditor.saveFile: " + e0.toString(), true, parentFrame ); 
        }
        if ( pkg.trace ) pkg.getTracer().write( "HTMLEditor", "saveFile", e0.toString());
    }
    // The writer is closed in every outcome; an exception from close is ignored.
    try {
        fw.close(); fw = null; 
    } catch ( final Exception e1 ) {}
  }

  /**
   * A local choice becomes a file URL string of the chosen image; otherwise the text typed into
   * the input dialog is used as given. A null result inserts nothing. The img tag goes in at the
   * caret with no elements closed or opened, after which the formatted view is selected and the
   * pane reloaded.
   */
  protected void openImageFile( boolean local ) {
    String fileName = null;
    
    try {
        if ( local ) {
            
            initFileChooser();
            fileChooser.setFileFilter( new HTMLComponents.SimpleFileFilter( allowedImageExtensions ));
            if ( fileChooser.showOpenDialog( this ) == JFileChooser.APPROVE_OPTION ) {
                fileName = fileChooser.getSelectedFile().toURI().toURL().toExternalForm();
           }
        } else {
            String dialogName = PerformUtilities.getLanguageText( "Bild - URL oder rel. Pfad", "Image - URL or rel. Path" );
            fileName = POptionPane.showInputDialog( 
                PerformUtilities.getLanguageText( " URL oder rel. Pfad: ", "URL or rel. Path: "), dialogName, "", null );
        }
        
        if ( fileName != null ) {
            HTMLEditorKit ed = (HTMLEditorKit)htmlPane.getEditorKit();
            int i = htmlPane.getCaretPosition();
            ed.insertHTML( document, i, "<img src=\"" + fileName + "\">", 
                0, 0, HTML.Tag.IMG );
            changeTextView( false );
            refreshHtmlPane();
	    }
    } catch( Exception e0 ) {
        POptionPane.showMessageDialog( "HTMLEditor.openImageFile: " + e0.toString(), true, parentFrame );
        if ( pkg.trace ) pkg.getTracer().write( "HTMLEditor", "openImageFile", e0.toString());
    }
  }

/*
 *  Insert a new table at the caret position and place the caret in
 *  its first cell.
 */    
    
  protected void insertTable() {
    try {        
        Object[] info = null;
        
        // Each entry is a '|'-separated descriptor for InputDialog; the fourth field is the
        // starting value, which the property editors below fill with the element's current
        // attribute, and a last field may hold a hint.
        String[] parameters = new String[] {
            getTranslation( "Number of Rows", "Anzahl Zeilen" ) + "|int|3|3|",
            getTranslation( "Number of Columns", "Anzahl Spalten" ) + "|int|3|3|",
            getTranslation( "Border", "Rahmen" ) + "|int|1|1|",
            getTranslation( "Width [?]", "Breite [?]" ) + "|String|4||" +
                getTranslation( "Pixel, Percent (append %) or leave blank", "Pixel, Prozent (% anhängen) oder leer lassen" )
        };
        String dialogtitle = getTranslation( "Insert Table", "Tabelle einfügen" );
        // The caret is read before the dialog opens, and the table is inserted at that offset.
        int offset = htmlPane.getCaretPosition();
        
        HTMLComponents.InputDialog dialog = 
            new HTMLComponents.InputDialog( this, parentFrame, dialogtitle, parameters );
        info = dialog.showTableDialog();
        // When the dialog returns no values, nothing is inserted.
        if (( info == null ) ) { 
            return; 
        }
            
        // A missing row or column count becomes -1 and, like 0, is rejected by the check below.
        int tiRows = ( info[0] != null )? (( Integer )info[0] ).intValue() : -1;
        int tiCols = ( info[1] != null )? (( Integer )info[1] ).intValue() : -1;
        if (( tiRows < 1 ) || ( tiCols < 1 )) {
            if ( pkg.trace ) pkg.getTracer().write( "HTMLEditor", "insertTable", "Error: rows or cols less than 1" );
            return;
        }
        
        // A missing border becomes -1, which leaves the border attribute out.
        int tiBorder = ( info[2] != null )? (( Integer )info[2] ).intValue() : -1;
        String sWidth = ( info[3] != null )? info[3].toString() : "";
        
        StringBuffer buf = new StringBuffer();

        // The border attribute is written only for a value of 0 or more, and the width attribute
        // only when given. The start tag is always opened and closed.
        buf.append( "<table" );
        if ( tiBorder >= 0 ) { 
            buf.append( " border=" + String.valueOf( tiBorder ));
        }
        if ( sWidth.length() > 0 ) {
            buf.append( " width=\"" );
            buf.append( sWidth );
            buf.append( "\"" );
        }
        buf.append( ">" );
        
        // For 2 rows and 3 columns this appends two tr elements of three cells each; every cell
        // holds a paragraph with a non-breaking space, so it has content and a caret position.
        for ( int r = 1; r <= tiRows ; r++ ) {
            buf.append( "<tr>" );
            for ( int c = 1; c <= tiCols; c++ ) {
                buf.append( "<td><p>&nbsp;</p></td>" );
            }
            buf.append( "</tr>" );
        }
        // The trailing &nbsp; after the table leaves a text position behind it, so the caret can
        // be placed after the table.
        buf.append( "</table>&nbsp;" );

        HTMLEditorKit ed = (HTMLEditorKit)htmlPane.getEditorKit();
        // popDepth 1 closes one enclosing element at the offset before the table is added, so the
        // table follows the current paragraph instead of being placed inside it.
        ed.insertHTML( document, offset, buf.toString(), 1, 0, HTML.Tag.TABLE );
          
        // After the reload, getChildElement finds the table at the insertion offset and then a td
        // inside it, and the caret moves to that cell's start; if either lookup fails, the
        // resulting exception is only traced.
        refreshHtmlPane();
        Element elem = HTMLUtilities.getChildElement( document.getRootElements()[0], "table", offset );
          
        elem = HTMLUtilities.getChildElement( elem, "td", -1 );
        htmlPane.setCaretPosition( elem.getStartOffset());
          
    } catch ( Exception e ) {
        if ( pkg.trace ) pkg.getTracer().write( "HTMLEditor", "insertTable", e.toString());
    }  
  }

/*
 *  Open Table Properties dialog for the table at the caret position
 */

  private void editTable() { 
    try {                
        Object[] info = null;
        int offset = htmlPane.getCaretPosition();
        
        // Starts at the parent of the character element under the caret and climbs to the nearest
        // table, so inside nested tables the innermost one is edited; outside any table nothing
        // happens.
        Element elem = document.getCharacterElement( offset ).getParentElement();
        while (( elem != null ) && ( !elem.getName().equals( "table" ))) {
            elem = elem.getParentElement();
        }
        if ( elem != null ) { 
            
            HTML.Attribute[] attributes = {
                HTML.Attribute.BORDER, HTML.Attribute.WIDTH
            };
            Object[] initialValues = new Object[attributes.length];
            
            // Current border and width are read as text for the dialog; an undefined attribute
            // shows as an empty field.
            MutableAttributeSet set = ( MutableAttributeSet )elem.getAttributes();
            for ( int i = 0; i < attributes.length; i++ ) {
                if ( set.isDefined( attributes[i] )) {
                    initialValues[i] = set.getAttribute( attributes[i] ).toString();
                } else {
                    initialValues[i] = "";
                }
            }

            String[] parameters = new String[] {
                getTranslation( "Border", "Rahmen" ) + "|int|1|" + initialValues[0].toString() + "|",
                getTranslation( "Width [?]", "Breite [?]" ) + "|String|4|" + initialValues[1].toString() + "|" +
                    getTranslation( "Pixel, Percent (append %) or leave blank", "Pixel, Prozent (% anhängen) oder leer lassen" )
            };
            String dialogtitle = getTranslation( "Table Properties", "Tabelleneigenschaften" );
            
            HTMLComponents.InputDialog dialog = 
                new HTMLComponents.InputDialog( this, parentFrame, dialogtitle, parameters );
            info = dialog.showTableDialog();
            if (( info == null ) ) { 
                return; 
            }
            
            int tiBorder = ( info[0] != null )? (( Integer )info[0] ).intValue() : -1;
            String sWidth = ( info[1] != null )? info[1].toString() : "";
        
            SimpleAttributeSet sa = new SimpleAttributeSet();
            
            // Only a border of 0 or more and a non-empty width go into the new set, which
            // replaceAttributes then applies to the table element.
            if ( tiBorder >= 0 ) { 
                sa.addAttribute( attributes[0], String.valueOf( tiBorder ));
            }
            if ( sWidth.length() > 0 ) {
                sa.addAttribute( attributes[1], sWidth );
            }
            (( HTMLComponents.PHTMLDocument )document ).replaceAttributes( elem, sa, HTML.Tag.TABLE );
          
            refreshHtmlPane();
            // The reload moved the caret, so it returns to the offset saved before the dialog.
            htmlPane.setCaretPosition( offset );
        }
    } catch ( Exception e ) {
        if ( pkg.trace ) pkg.getTracer().write( "HTMLEditor", "editTable", e.toString());
    }  
  }

/*
 *  Open Row, Column or Cell Properties dialog (where: 0 = row,
 *  1 = column, 2 = cell) for the cell at the caret position
 */

  private void editTableCell( int where ) {
    try {                
        Object[] info = null;
        int offset = htmlPane.getCaretPosition();
        
        // Climbs to the nearest enclosing td, passing over th elements; the same dialog serves for
        // a cell, its row or its column and is prefilled from this cell.
        Element elem = document.getCharacterElement( offset ).getParentElement();
        while (( elem != null ) && ( !elem.getName().equals( "td" ))) {
            elem = elem.getParentElement();
        }
        if ( elem != null ) { 
            
            HTML.Attribute[] attributes = {
                HTML.Attribute.WIDTH, HTML.Attribute.HEIGHT, HTML.Attribute.ALIGN,
                HTML.Attribute.VALIGN, HTML.Attribute.BGCOLOR
            };
            Object[] initialValues = new Object[attributes.length];
            
            MutableAttributeSet set = ( MutableAttributeSet )elem.getAttributes();
            for ( int i = 0; i < attributes.length; i++ ) {
                if ( set.isDefined( attributes[i] )) {
                    initialValues[i] = set.getAttribute( attributes[i] ).toString();
                } else {
                    initialValues[i] = "";
                }
            }
        
            String[] parameters = new String[] {
                getTranslation( "Width [?]", "Breite [?]" ) + "|String|3|" + initialValues[0].toString() + "|" +
                    getTranslation( "Pixel, Percent (append %) or leave blank", "Pixel, Prozent (% anhängen) oder leer lassen" ),
                getTranslation( "Height", "Höhe" ) + "|int|3|" + initialValues[1].toString() + "|",
                getTranslation( "Horizontal Alignment", "Horizontale Ausrichtung" ) + "|Combo||,left,center,right," + initialValues[2].toString() + "|",
                getTranslation( "Vertical Alignment", "Vertikale Ausrichtung" ) + "|Combo||,middle,top,bottom," + initialValues[3].toString() + "|",
                getTranslation( "Background Color", "Hintergrundfarbe" ) + "|Color|1|" + initialValues[4].toString() + "|"
            };
            String dialogtitle = null;
            
            // Only the dialog title depends on where; a value outside 0 to 2 leaves it null.
            switch ( where ) {
                case 0: dialogtitle = getTranslation( "Row Properties", "Zeileneigenschaften" ); break;
                case 1: dialogtitle = getTranslation( "Column Properties", "Spalteneigenschaften" ); break;
                case 2: dialogtitle = getTranslation( "Cell Properties", "Zelleigenschaften" ); break;
                default: break;
            }

            HTMLComponents.InputDialog dialog = 
                new HTMLComponents.InputDialog( this, parentFrame, dialogtitle, parameters );
            info = dialog.showTableDialog();
            if (( info == null ) ) { 
                return; 
            }
            
            boolean tiSizeInPercent = false;
            // The width text is turned into an Integer here, keeping a trailing % as a flag.
            // "25 %" becomes 25 with percent set, "120" becomes 120, blank text becomes null. Text
            // that is not a number throws NumberFormatException, which ends up in the outer catch,
            // so nothing is changed.
            if ( info[0] != null )  {
                String str = info[0].toString().trim();
                int i = str.indexOf( '%' );
                if ( str.length() == 0 ) {
                    info[0] = null;
                } else if ( i != -1 ) {
                    tiSizeInPercent = true;
                    info[0] = new Integer( str.substring( 0, i ).trim());
                } else {
                    info[0] = new Integer( str );
                }
            }
            // A missing height becomes -1; width and height are written only when greater than 0.
            int tiWidth = ( info[0] != null )? (( Integer )info[0] ).intValue() : -1;
            int tiHeight = ( info[1] != null )? (( Integer )info[1] ).intValue() : -1;
            String sAlignment = ( info[2] != null )? info[2].toString() : "";

            String sVerticalAlignment = ( info[3] != null )? info[3].toString() : "";
            String sColor = ( info[4] != null )? info[4].toString() : "";
            
            SimpleAttributeSet sa = new SimpleAttributeSet();
            
            // Width is written back with the percent sign when one was typed: 25 with the flag set
            // becomes "25%", and 120 without it becomes "120".
            if ( tiWidth > 0 ) {
                if ( !tiSizeInPercent ) {
                    sa.addAttribute( attributes[0], String.valueOf( tiWidth ));
                } else {
                    sa.addAttribute( attributes[0], "" + tiWidth + "%" );
                }
            }
            if ( tiHeight > 0 ) {
                sa.addAttribute( attributes[1], String.valueOf( tiHeight ));
            }
            // Alignment, vertical alignment and color are added only when non-empty, so an empty
            // choice adds nothing for that attribute.
            if ( sAlignment.length() > 0 ) {
                sa.addAttribute( attributes[2], sAlignment );
            }
            if ( sVerticalAlignment.length() > 0 ) {
                sa.addAttribute( attributes[3], sVerticalAlignment );
            }
            if ( sColor.length() > 0 ) {
                sa.addAttribute( attributes[4], sColor );
            }

            Element[] elems = null;
            // The same attribute set goes to every chosen cell: for a row all children of the
            // enclosing tr, for a column the cell at this cell's index in each row, and for a cell
            // just this element.
            switch ( where ) {
                case 0: elems = getRowCells( elem ); break;
                case 1: elems = getColumnCells( elem ); break;
                case 2: elems = new Element[] { elem }; break;
                default: break;
            }
            editTableCells( elems, sa );
            refreshHtmlPane();
            htmlPane.setCaretPosition( offset );
        }
    } catch ( Exception e ) {
        if ( pkg.trace ) pkg.getTracer().write( "HTMLEditor", "editTableCell", e.toString());
    }  
  }

/*
 *  Get the row elements starting from given element
 */
  
  private Element[] getRowCells( final Element element ) throws Exception {
    
    // Climbs from the cell to the nearest tr and returns all its children in order; null when
    // there is no row.
    Element rowElement = element.getParentElement();
    while (( rowElement != null ) && ( !rowElement.getName().equals( "tr" ))) {
        rowElement = rowElement.getParentElement();
    }
    if ( rowElement != null ) {
        int n = rowElement.getElementCount();
        Element[] elems = new Element[n];
         
        for ( int i = 0; i < n; i++ ) {
            elems[i] = rowElement.getElement( i );
        }
        return elems;
    }
    return null;
  }

/*
 *  Get the column elements starting from given element
 */
  
  private Element[] getColumnCells( final Element element ) throws Exception {
    
    // Finds the enclosing row and then the table, and takes the cell's index within its row. For a
    // caret in the third cell of a four-row table, index is 2 and the result holds the third child
    // of each of the table's four children; null when no row or table is found.
    Element rowElement = element.getParentElement();
    while (( rowElement != null ) && ( !rowElement.getName().equals( "tr" ))) {
        rowElement = rowElement.getParentElement();
    }
    
    Element tabElement = null;
    if ( rowElement != null ) {
      tabElement = element.getParentElement();
      while (( tabElement != null ) && ( !tabElement.getName().equals( "table" ))) {
          tabElement = tabElement.getParentElement();
      }
    }
    
    if ( tabElement != null ) {
        // getElementIndex maps the cell's start offset to its position among the row's children.
        int index = rowElement.getElementIndex( element.getStartOffset() );
        int n = tabElement.getElementCount();
        Element[] elems = new Element[n];
         
        for ( int i = 0; i < n; i++ ) {
            elems[i] = tabElement.getElement( i ).getElement( index );
        }
        return elems;
    }
    return null;
  }

/*
 *  Change attributes of given elements
 */
  
  private void editTableCells( final Element[] elems, final SimpleAttributeSet sa ) throws Exception {
    // Each element gets the same set, with the TD tag, through replaceAttributes.
    for ( int i = 0; i < elems.length; i++ ) {
        (( HTMLComponents.PHTMLDocument )document ).replaceAttributes( elems[i], sa, HTML.Tag.TD );
    }
  }
        
/*
 *  Insert an empty table row above the row at the caret position
 */
    
  protected void insertTableRow() {

    // Climbs from the caret to the nearest tr, stopping at body, and notes its start and cell
    // count, so for a row of three cells the new row gets three empty cells. The caret moves to
    // the row start because InsertHTMLTextAction inserts at the caret of the pane given as event
    // source, as a TR under a TABLE parent.
    try {
        int ofs = htmlPane.getCaretPosition();
        Element elem = document.getCharacterElement( ofs ).getParentElement();
        
        int offset = -1;
        int count = -1;

        while ( elem != null && !elem.getName().equals( "body" )) {
            if ( elem.getName().equals( "tr" )) {
                offset = elem.getStartOffset();
                count = elem.getElementCount();
                break;
            }
            elem = elem.getParentElement();
        }
        if ( offset > -1 && count > -1 ) {
            htmlPane.setCaretPosition( offset );

            StringBuffer buf = new StringBuffer();
            buf.append( "<tr>" );
            for ( int i = 0; i < count; i++ ) {
                buf.append( "<td><p>&nbsp;</p></td>" );
            }
            buf.append( "</tr>" );

            ActionEvent ae = new ActionEvent( htmlPane, 0, "insertTableRow" );
            new HTMLEditorKit.InsertHTMLTextAction(
                "insertTableRow", buf.toString(), HTML.Tag.TABLE, HTML.Tag.TR ).actionPerformed( ae );

            // After the reload the caret goes back to its saved offset.
            refreshHtmlPane();
            htmlPane.setCaretPosition( ofs );
        }
    } catch ( Exception e ) {
        if ( pkg.trace ) pkg.getTracer().write( "HTMLEditor", "insertTableRow", e.toString());
    }
  }

/*
 *  Insert an empty table column left of the cell at the caret position
 */

  protected void insertTableColumn() {

    // While climbing from the caret, the tr level records the index of the cell whose range holds
    // the caret (on the boundary between two cells the later one wins). The table level records
    // the table's start and row count and ends the loop with elem on the table.
    try {
        int ofs = htmlPane.getCaretPosition();
        Element elem = document.getCharacterElement( htmlPane.getCaretPosition() ).getParentElement();

        int offset = -1;
        int count = -1;
        int index = 0;

        while ( elem != null && !elem.getName().equals( "body" )) {
            if ( elem.getName().equals( "table" )) {
                offset = elem.getStartOffset();
                count = elem.getElementCount();
                break;
            } else if ( elem.getName().equals( "tr" )) {
                int i = elem.getElementCount();
                for ( int j = 0; j < i; j++ ) {
                    Element e = elem.getElement( j );
                    if ( htmlPane.getCaretPosition() >= e.getStartOffset() && htmlPane.getCaretPosition() <= e.getEndOffset() ) {
                        index = j;
                     }
                }
                elem = elem.getParentElement();
            } else {
                elem = elem.getParentElement();
            }
        }
        if ( offset > -1 && count > -1 ) {
            htmlPane.setCaretPosition( offset );

            String str = "<td><p>&nbsp;</p></td>";
            ActionEvent ae = new ActionEvent( htmlPane, 0, "insertTableCell" );

            // For each row the cell at that index is looked up again from the element tree, so
            // offsets shifted by earlier insertions do not matter; the caret goes to its start and
            // a new cell is inserted there, with TH as the alternate parent. A caret in the second
            // cell of a three-row table gives three insertions, each before the second cell.
            for ( int i = 0; i < count; i++ ) {
                Element e0 = elem.getElement( i );
                Element e1 = e0.getElement( index );
                int j = e1.getStartOffset();
                htmlPane.setCaretPosition( j );

                new HTMLEditorKit.InsertHTMLTextAction(
                    "insertTableCell", str, HTML.Tag.TR, HTML.Tag.TD, HTML.Tag.TH, HTML.Tag.TD ).actionPerformed( ae );
            }
            refreshHtmlPane();
            htmlPane.setCaretPosition( ofs );
        }
    } catch ( Exception e ) {
        if ( pkg.trace ) pkg.getTracer().write( "HTMLEditor", "insertTableColumn", e.toString());
    }
  }

/*
 *  Delete current table, delete all table elements and set the caret to
 *  previous position (less table)
 */

  protected void deleteTable() {
     // Climbs to the nearest table and asks for confirmation before removing the text from its
     // start to its end offset. The pane is given the same document again and reloaded, then the
     // old caret is clamped: with a new length of 40, an offset of 55 becomes 39.
     try {
         int ofs = htmlPane.getCaretPosition();
         Element elem = document.getCharacterElement( htmlPane.getCaretPosition()).getParentElement();
         
         while (( elem != null ) && !elem.getName().equals( "table" )) {
             elem = elem.getParentElement();
         }
         if ( elem == null ) { return; }
         
         if ( POptionPane.showMessageDialog(
            getTranslation( "Really delete this Table ?", "Die Tabelle wirklichs löschen ?" ), false, parentFrame )) {
             
             int startOffs = elem.getStartOffset();
             int endOffs = elem.getEndOffset();
             int length = endOffs - startOffs;

             document.remove( startOffs, length );
             htmlPane.setDocument( document );
             
             refreshHtmlPane();

             if ( ofs >= document.getLength()) { 
                 ofs = document.getLength() - 1;
             }
             htmlPane.setCaretPosition( ofs );
         }
    } catch ( Exception e ) {
        if ( pkg.trace ) pkg.getTracer().write( "HTMLEditor", "deleteTableRow", e.toString());
    }
  }


/*
 *   Delete row on caret or selection position, delete all row elements
 *   and set the caret to previous position (less row)
 */

  protected void deleteTableRow() {
     // No confirmation is asked here. The variable length holds the row's end offset, so the
     // removed length is end minus start: a row spanning 120 to 180 removes 60 characters. The
     // caret is then clamped as in deleteTable.
     try {
         int ofs = htmlPane.getCaretPosition();
         Element elem = document.getCharacterElement( htmlPane.getCaretPosition()).getParentElement();
         
         int offset = -1;
         int length = -1;
         while (( elem != null ) && ( !elem.getName().equals( "body" ))) {
             if ( elem.getName().equals( "tr" )) {
                 offset = elem.getStartOffset();
                 length = elem.getEndOffset();
                 break;
             }
             elem = elem.getParentElement();
         }
         if (( offset > -1 ) && ( length > offset )) {
             document.remove( offset, length - offset );
             htmlPane.setDocument( document );
             
             refreshHtmlPane();
             if ( ofs >= document.getLength()) { 
                 ofs = document.getLength() - 1; 
             }
             htmlPane.setCaretPosition( ofs );
         }
     } catch ( Exception e ) {
         if ( pkg.trace ) pkg.getTracer().write( "HTMLEditor", "deleteTableRow", e.toString());
     }
   }


/*
 *  Delete column on caret or selection position, delete all cell elements
 *  (columns) and set the caret to previous position (less column - 1)
 */
  
  protected void deleteTableColumn() {

    try {
        int ofs = htmlPane.getCaretPosition();
        Element elem = document.getCharacterElement( htmlPane.getCaretPosition() ).getParentElement();

        Element elTd = null;
        Element elTr = null;
        Element elTab = null;

//        find the current <td>, <tr>, <table> elements
        while ( elem != null && !elem.getName().equals( "body" )) {
            if ( elem.getName().equals( "td" )) {
                elTd = elem;
            } else if ( elem.getName().equals( "tr" )) {
                elTr = elem;
            } else if ( elem.getName().equals( "table" )) {
                elTab = elem;
            }
            elem = elem.getParentElement();
        }

        int index = -1;                // index of column caret is on
        int end = 0;

        if ( elTd != null && elTr != null && elTab != null ) {
            // index is the position of the caret's cell in its row, and end is its end offset,
            // which later tells which removed cells lie before that point.
            for ( int i = 0; i < elTr.getElementCount(); i++ ) {
                if ( elTd == elTr.getElement( i )) {
                    index = i;                                          // index of column being deleted
                    end = elTd.getEndOffset();
                }
            }
            if ( index > -1 ) {
                int caretPos = ofs;
                // A row shorter than the index loses its last cell instead. When a removed cell
                // starts before end, caretPos and end both move back by its length; for example, a
                // 20-character cell in an earlier row takes 20 off each, so the caret keeps
                // pointing at the same text.
                for ( int i = 0; i < elTab.getElementCount(); i++ ) {
                    Element z = elTab.getElement( i );
                    int cellCount = z.getElementCount();               // cell count in row
                    Element z2;
                    if ( cellCount > index ) {
                        z2 = z.getElement( index );
                    } else {
                        z2 = z.getElement( z.getElementCount() - 1 );  // short row, use last cell
                    }
                    int start = z2.getStartOffset();
                    int lenCell = z2.getEndOffset() - start;          // length of column being removed
                    if ( start < end ) {
                        caretPos -= lenCell;
                        end -= lenCell;
                    }

//                  simple, low level method of deleting the elements (caret not moved)
                    if ( index == 0 ) {
                        document.remove( start, lenCell );
                    } else {
                        document.remove( start - 1, lenCell );
                    }
                }
                htmlPane.setDocument( document );
                refreshHtmlPane();
                // The caret is kept between 1 and the last position of the document.
                if ( caretPos >= document.getLength()) {
                    caretPos = document.getLength() - 1;
                }
                if ( caretPos < 1 ) { caretPos = 1; }
                htmlPane.setCaretPosition( caretPos );
             }
          }
    } catch ( final Exception e ) {
        if ( pkg.trace ) pkg.getTracer().write( "HTMLEditor", "deleteTableRow", e.toString());
    }
  }

  /**
   * The current title comes from the document's title property, and a head is detected by scanning
   * the pane's HTML line by line for "<head", ignoring case. An existing title is changed only in
   * that property. Otherwise a title is inserted into the head, or a whole head with title under
   * the html element, at the caret through InsertHTMLTextAction, with reloads before and after.
   */
  protected void setHtmlTitle() {
    BufferedReader reader = null;
    try {
        
/*
 *  Check for an existing title and an existing <head> tag
 */
        boolean headExist = false;
        boolean titleExist = false;
        
        String s = ( String )document.getProperty( "title" );
        if ( s == null ) {
            s = "";
        } else {
            titleExist = true;
        }
        
        // check if a <head> tag already exists in source text
        
        reader = new BufferedReader( new StringReader( htmlPane.getText()));
        while (true) {
            String line = reader.readLine();
            if ( line == null ) { break; }
            if ( line.toLowerCase().indexOf( "<head" ) != -1 ) {
                headExist = true;
                break;
            }
         }
         
         String dialogName = PerformUtilities.getLanguageText( "Titel", "Title" );
         // The dialog starts with the current title or an empty string; a null result leaves
         // everything as it is.
         s = POptionPane.showInputDialog( dialogName + ": ", dialogName, s, null );
         if ( s != null ) {
             
/*
 *  Update document, without existing title insert <title> and, if
 *  needed, also <head>
 */
             if ( titleExist ) {
                 
                 document.putProperty( "title", s );
                 
             } else {
                 
                 refreshHtmlPane();
                 if ( headExist ) {
                     
                     ActionEvent ae = new ActionEvent( htmlPane, 0, "insertTitle" );
                     new HTMLEditorKit.InsertHTMLTextAction(
                       "insertTitle", "<title>" + s + "</title>", HTML.Tag.HEAD, HTML.Tag.TITLE ).actionPerformed( ae );
                     
                } else {
                    
                     ActionEvent ae = new ActionEvent( htmlPane, 0, "insertHead" );
                     new HTMLEditorKit.InsertHTMLTextAction(
                       "insertHead", "<head><title>" + s + "</title></head>", HTML.Tag.HTML, HTML.Tag.HEAD ).actionPerformed( ae );
                     
                }
                refreshHtmlPane();
             }
         }
    } catch( Exception e0 ) {
        if ( pkg.trace ) pkg.getTracer().write( "HTMLEditor", "setHtmlTitle", e0.toString());
    }
    // The reader is closed after success and after failure; an error from close is ignored.
    try {
        reader.close(); reader = null; 
    } catch (  Exception e1 ) {}
  }

  protected void showHelpDocument() {
    try {
        String sHelp = "HTMLEditor_de.html";                // DEUTSCH
        // Language 0 selects the German help page and any other value the English one; the page
        // URL is the base of the performHtmlDocs resource plus the file name.
        if ( PerformUtilities.language != 0 ) {
            sHelp = "HTMLEditor_en.html";                  // ENGLISCH
        }
        URL url = new URL( PerformUtilities.getResource( "performHtmlDocs" ) + sHelp );
        // The dialog is given the bounds kept from its last showing and returns new ones, which
        // are kept for the next call.
        helpDialogBounds = new HTMLComponents.HelpDialog( this, parentFrame ).showHelpDialog( url, helpDialogBounds );
    } catch ( Exception e0 ) {
        if ( pkg.trace ) pkg.getTracer().write( "HTMLEditor", "showHelpDocument", e0.toString());
    }
  }

/*
 *  Open Edit Image dialog to change image attributes
 */

  protected void editImage() {
    
    try {        
        Object[] info = null;
        // An image is a single character element named img, so the element at the selection start
        // must be that image; anything else returns without a dialog.
        int offset = htmlPane.getSelectionStart();

        Element elem = document.getCharacterElement( offset );
        if ( !elem.getName().equalsIgnoreCase( "img")) {
            return;
        }
            
        // The order of these eight attributes matches the dialog fields and the info indexes read
        // below.
        HTML.Attribute[] attributes = {
            HTML.Attribute.SRC, HTML.Attribute.BORDER,
            HTML.Attribute.WIDTH, HTML.Attribute.HEIGHT, HTML.Attribute.ALIGN,
            HTML.Attribute.HSPACE, HTML.Attribute.VSPACE, HTML.Attribute.ALT
        };
        Object[] initialValues = new Object[attributes.length];
            
        MutableAttributeSet set = ( MutableAttributeSet )elem.getAttributes();
        for ( int i = 0; i < attributes.length; i++ ) {
            if ( set.isDefined( attributes[i] )) {
                initialValues[i] = set.getAttribute( attributes[i] ).toString();
            } else {
                initialValues[i] = "";
            }
        }
        String[] parameters = new String[] {
            getTranslation( "Source File", "Quelldatei" ) + "|String|40|" + initialValues[0].toString() + "||false",
            getTranslation( "Border", "Rahmen" ) + "|int|1|" + initialValues[1].toString() + "|",
            getTranslation( "Width [?]", "Breite [?]" ) + "|String|4|" + initialValues[2].toString() + "|" +
                getTranslation( "Pixel, Percent (append %) or leave blank", "Pixel, Prozent (% anhängen) oder leer lassen" ),
            getTranslation( "Height [?]", "Höhe [?]" ) + "|String|4|" + initialValues[3].toString() + "|" +
                getTranslation( "Pixel, Percent (append %) or leave blank", "Pixel, Prozent (% anhängen) oder leer lassen" ),
            getTranslation( "Alignment [?]", "Ausrichtung [?]" ) + "|Combo||,top,middle,bottom,left,right," + initialValues[4].toString() + "|" +
                getTranslation( "Align image to surrounding text", "Bild zum umgebenden Text ausrichten" ),
            getTranslation( "Horizontaler Abstand", "Horizontal Space" ) + "|int|2|" + initialValues[5].toString() + "|",
            getTranslation( "Vertikaler Abstand", "Vertical Space" ) + "|int|2|" + initialValues[6].toString() + "|",
            getTranslation( "Alternative Text", "Alternativtext" ) + "|String|40|" + initialValues[7].toString() + "|"
        };
        String dialogtitle = getTranslation( "Image Properties", "Bildeigenschaften" );
            
        HTMLComponents.InputDialog dialog = 
            new HTMLComponents.InputDialog( this, parentFrame, dialogtitle, parameters );
        info = dialog.showTableDialog();
        if ( info == null ) { 
            return; 
        }
            
        String sSrc = ( info[0] != null )? info[0].toString() : "";
        // Numeric fields come back as Integer; a missing one becomes -1 and, like any negative
        // number, is left out, while text fields are added only when non-empty.
        int tiBorder = ( info[1] != null )? (( Integer )info[1] ).intValue() : -1;
            
        String sWidth = ( info[2] != null )? info[2].toString() : "";
        String sHeight = ( info[3] != null )? info[3].toString() : "";
            
        String sAlign = ( info[4] != null )? info[4].toString() : "";
        int tiHSpace = ( info[5] != null )? (( Integer )info[5] ).intValue() : -1;
        int tiVSpace = ( info[6] != null )? (( Integer )info[6] ).intValue() : -1;
        String sAlt = ( info[7] != null )? info[7].toString() : "";
            
        SimpleAttributeSet sa = new SimpleAttributeSet();
        
        if ( sSrc.length() > 0 ) {
            sa.addAttribute( attributes[0], sSrc );
        }
        if ( tiBorder >= 0 ) {
            sa.addAttribute( attributes[1], String.valueOf( tiBorder ));
        }
        if ( sWidth.length() > 0 ) {
            sa.addAttribute( attributes[2], sWidth );
        }
        if ( sHeight.length() > 0 ) {
            sa.addAttribute( attributes[3], sHeight );
        }
        if ( sAlign.length() > 0 ) {
            sa.addAttribute( attributes[4], sAlign );
        }
        if ( tiHSpace >= 0 ) {
            sa.addAttribute( attributes[5], String.valueOf( tiHSpace ));
        }
        if ( tiVSpace >= 0 ) {
            sa.addAttribute( attributes[6], String.valueOf( tiVSpace ));
        }
        if ( sAlt.length() > 0 ) {
            sa.addAttribute( attributes[7], sAlt );
        }
        ( (HTMLComponents.PHTMLDocument )document ).replaceAttributes( elem, sa, HTML.Tag.IMG );
            
        refreshHtmlPane();
        htmlPane.setCaretPosition( offset );
        
    } catch ( Exception e0 ) { 
        if ( pkg.trace ) pkg.getTracer().write( "HTMLEditor", "editImage", e0.toString());
    }

  }

  /*
   *  Open Edit Body dialog to change document body attributes
   */

  protected void editBody() {
      try {
          int offset = htmlPane.getCaretPosition();
          // Finds body below the root and offers its five color attributes, each prefilled with
          // its current value or left empty.
          Element element = HTMLUtilities.getElementOfRoot( document, HTML.Tag.BODY );

          if ( element != null ) {
              HTML.Attribute[] attributes = {
                                  HTML.Attribute.BGCOLOR,
                                  HTML.Attribute.TEXT,
                                  HTML.Attribute.LINK,
                                  HTML.Attribute.ALINK,
                                  HTML.Attribute.VLINK
              };
              Object[] initialValues = new Object[attributes.length];
              MutableAttributeSet attributeSet = ( MutableAttributeSet )element.getAttributes();

              for ( int i = 0; i < attributes.length; i++ ) {
                  if ( attributeSet.isDefined( attributes[i] )) {
                      initialValues[i] = attributeSet.getAttribute( attributes[i] ).toString();
                  } else {
                      initialValues[i] = "";
                  }
              }
        String[] parameters = new String[] {
            getTranslation( "Background Color", "Hintergrundfarbe" ) + "|Color|1|" + initialValues[0].toString() + "|",
            getTranslation( "Font Color", "Schriftfarbe" ) + "|Color|1|" + initialValues[1].toString() + "|",
            getTranslation( "Link Color", "Farbe von Links" ) + "|Color|1|" + initialValues[2].toString() + "|",
            getTranslation( "Active Link Color", "Farbe von aktivierten Links" ) + "|Color|1|" + initialValues[3].toString() + "|",
            getTranslation( "Visited Link Color", "Farbe von besuchten Links" ) + "|Color|1|" + initialValues[4].toString() + "|"
          };
        String dialogtitle = getTranslation( "Document Properties", "Dokument-Eigenschaften" );

        Object[] info = null;
        HTMLComponents.InputDialog dialog = new HTMLComponents.InputDialog( this, parentFrame, dialogtitle, parameters );
        info = dialog.showTableDialog();
        if ( info == null ) { return; }

        // Each color is added only when non-empty, so a cleared field adds nothing to the set
        // given to replaceAttributes.
        String sBGColor = ( info[0] != null )? info[0].toString() : "";
        String sFontColor = ( info[1] != null )? info[1].toString() : "";
        String sLinkColor = ( info[2] != null )? info[2].toString() : "";
        String sALinkColor = ( info[3] != null )? info[3].toString() : "";
        String sVLinkColor = ( info[4] != null )? info[4].toString() : "";

        SimpleAttributeSet sas = new SimpleAttributeSet();

        if ( sBGColor.length() > 0 ) {
            sas.addAttribute( attributes[0], sBGColor );
        }
        if ( sFontColor.length() > 0 ) {
            sas.addAttribute( attributes[1], sFontColor );
        }
        if ( sLinkColor.length() > 0 ) {
            sas.addAttribute( attributes[2], sLinkColor );
        }
        if ( sALinkColor.length() > 0 ) {
            sas.addAttribute( attributes[3], sALinkColor );
        }
        if ( sVLinkColor.length() > 0 ) {
            sas.addAttribute( attributes[4], sVLinkColor );
        }

        (( HTMLComponents.PHTMLDocument )document ).replaceAttributes( element, sas, HTML.Tag.BODY );

        refreshHtmlPane();
/*
 *  An empty body is rebuilt from a new base document text
 */
        if ( element.getElementCount() < 2 ) {
            boolean b = false;
            if ( element.getElementCount() == 0 ) {
                b = true;
            } else if (( offset == 0 ) && ( element.getElementCount() == 1 )) {
                String s = HTMLUtilities.getContentOfElement( document, element.getElement( 0 ));
                if (( s != null ) && ( s.length() == 0 )) {
                    b = true;
                }
            }
            if ( b ) {
                readDocumentFromString( htmlPane.getNewBaseDocumentText());
                refreshHtmlPane();
            }
        }

        // Only an offset beyond the length is pulled back to length - 1 before the caret is set.
        if ( offset > document.getLength()) {
            offset = document.getLength() - 1;
        }
          htmlPane.setCaretPosition( offset );
        }
      } catch ( Exception e0 ) {
          if ( pkg.trace ) pkg.getTracer().write( "HTMLEditor", "editBody", e0.toString());
      }

  }


  /**
   * Creates the chooser once, limited to files; later calls keep the same instance.
   */
  protected void initFileChooser() {
    if ( fileChooser == null ) {
        fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(  JFileChooser.FILES_ONLY );
    }
  }

/*
 *  Enable/Disable the components on the toolBar and menuBar, except
 *  the View menu. The File menu is only changed if neither the source
 *  nor the formatted text is editable.
 */

  public void setEnableActions( boolean enabled ) {
      
/*
 *  If neither the source nor the formatted text is editable,
 *  everything is disabled.
 */
    boolean disabled = !sourceArea.isEditable() && !htmlPane.isEditable();
    // Example: in an editor whose views are editable, entering the source view passes false, so
    // File stays enabled, View is skipped, and Edit, Font, Align, Insert, Table and Help are
    // disabled. When neither view is editable, File is disabled as well.
    if ( disabled ) { enabled = false; }
 
    Component[] comp = menuBar.getComponents();
    for ( int i = 0; i < comp.length; i++ ) {
        switch ( i ) {
            case 0: 
                if ( disabled ) {
                    comp[i].setEnabled( enabled );
                }
                break;
            case 2: break;              // View Menu
            default: comp[i].setEnabled( enabled ); break;
        }
    }
    // All format bar components follow the flag; the main tool bar is not touched, so its Switch
    // Source Text button keeps working.
    Component[] comp2 = toolBarFormat.getComponents();
    for ( int i = 0; i < comp2.length; i++ ) {
        comp2[i].setEnabled( enabled );
    }
    if ( disabled ) {
        for ( int i = 0; i < comp2.length; i++ ) {
            comp2[i].setEnabled( enabled );
        }
    }
  }
  
  /**
   * Stores the font, hands it to PComponentUtils.setAllComponentsFont for this panel, puts a bold
   * variant on the menus and gives the source area the edittext font at the same size, so a
   * 12-point base gives a 12-point source font. Any exception, such as from a null font, is
   * ignored, keeping the steps already done.
   */
  public void setAllComponentsFont( Font font ) {
    try {
        baseFont = font;
        PComponentUtils.setAllComponentsFont( this, font, 0 );

        int count = menuBar.getComponentCount();
        for ( int i = 0; i < count; i++ ) {
            menuBar.getComponent( i ).setFont( font.deriveFont( Font.BOLD ));
        }
        Font f = PerformUtilities.getDataInitFont( "edittext" ).deriveFont( font.getSize2D() );
        sourceArea.setFont( f );

    } catch ( final Exception e ) {}
  }
    
  /**
   * Callers pass English first but getLanguageText takes German first, so the order is swapped
   * here; this overload also passes the button along.
   */
  public String getTranslation( final AbstractButton button, final String engString, final String geString ) {
    return PerformUtilities.getLanguageText( button, geString, engString );
  }
  
  /**
   * Same swap of argument order, without a button.
   */
  public String getTranslation( final String engString, final String geString ) {
    return PerformUtilities.getLanguageText( geString, engString );
  }
    
  public void setParentFrame( final JFrame f ) {
    parentFrame = f;
  }

  public JFrame getParentFrame() {
    return parentFrame;
  }

  /**
   * Updates the flag and the source area's editability together; setEnableActions checks that
   * editability when deciding whether to disable everything.
   */
  public void setAllowEditSource( boolean b ) {
    allowEditSource = b;
    sourceArea.setEditable( b );
  }

  public boolean getAllowEditSource() {
    return allowEditSource;
  }

  public Font getBaseFont() {
    return baseFont;
  }

/*
 *  Searches recursively for the BasicSplitPaneDivider
 */

  private BasicSplitPaneDivider getSplitPaneDivider( Component c ) {
    // Depth-first search: returns c itself if it is a divider, otherwise the first divider found
    // among its descendants in child order, or null.
    BasicSplitPaneDivider bspd = null;
    
    if ( c instanceof BasicSplitPaneDivider ) {
        bspd = ( BasicSplitPaneDivider )c;
    }
    if (( bspd == null ) && ( c instanceof Container )) {
        int number = (( Container )c ).getComponentCount();
        if ( number > 0 ) {
            for ( int i = 0; i < number; i++ ) {
                bspd = getSplitPaneDivider(( (Container)c ).getComponent( i ));
                if ( bspd != null ) {
                    return bspd;
                }
            }
        }
    }
    return bspd;
  }

  /**
   * An inner class, so it can reach the editor's undo manager and actions; startNewDocument adds
   * the single instance held in undoHandler to each new document and removes it from the old one.
   */
  class UndoHandler implements UndoableEditListener {

    /**
     * Messaged when the Document has created an edit, the edit is
     * added to the undo manager. Undo/Redoaction are also updated here.
     */
    
    @Override
    public void undoableEditHappened(UndoableEditEvent e) {
      undo.addEdit(e.getEdit());
      // Each update is guarded separately, so a failure in one still lets the other run.
      try { undoAction.update(); } catch ( Exception ex ) {}
      try { redoAction.update(); } catch ( Exception ex ) {}
    }
  }
 

  /**
   * Called by the garbage collector before the editor is reclaimed, not at a fixed time. It
   * discards the undo history, detaches the handler from the current document, removes child
   * components through PComponentUtils and sets the component, action and helper references to
   * null.
   */
  @Override
  protected void finalize() throws Throwable {

/*
 *  Release the undo listener, all components and references.
 */
     
    if ( undo != null ) { undo.discardAllEdits(); } 
    if (( htmlPane != null ) && ( htmlPane.getDocument() != null ) && ( undoHandler != null )) { 
        htmlPane.getDocument().removeUndoableEditListener( undoHandler ); 
    }

    PComponentUtils.removeAllComponents( this, 0 );
    
    parentFrame = null;
    
    menuBarPanel = null;
    menuBar = null;
    newItem = null;  

    toolBarPanel = null;
    toolBarMain = null; 
    toolBarFormat = null; 
   
    panelNorth = null;
    splitPane = null;

    document = null;
    htmlPane = null;
    sourceArea = null;
    spTextPane = null;
    spTextArea = null;
    sourceItem = null;

    undoHandler = null;
    undo = null;
    undoAction = null;
    redoAction = null;

/*
 *  clear edit action references 
 */

    cutAction = null;
    copyAction = null;
    pasteAction = null;
 
    boldAction = null;
    underlineAction = null;
    italicAction = null;

    unorderedListAction = null;
    orderedListAction = null;

    baseFont = null;
    fileChooser = null;
    helpDialogBounds = null;
  }
}
