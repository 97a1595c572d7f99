/*
 * Static handlers for context-menu actions on Swing text components, tables, trees, lists, images
 * and static text, each picked by an exact action string such as "Copy", "Save", "Sum" or
 * "Filter". Each *Actions method casts its component and branches on the string. Its helpers read
 * the current selection, build tab- or semicolon-separated text, and send it to the system
 * clipboard or to a file chosen through ESystem. Table edits (sum, filter, sort, remove) go
 * through PTableBox and always change the row-header model together with the table model, so row
 * headers stay aligned. Modal filter and sort dialogs return the user's choices as string arrays
 * that the table helpers read by position. The only static mutable field is the print option
 * fitTableSize; cursor, popup-placement and search helpers are stateless apart from the SearchText
 * instance each SearchEditorPane owns.
 */
package perform;

import com.caldadex.services.jdlg.controls.AbstractControl;
import com.caldadex.services.jdlg.controls.EDialog;
import com.caldadex.services.jdlg.controls.EImage;
import com.caldadex.services.jdlg.controls.EStaticText;
import com.caldadex.services.jdlg.controls.ESystem;
import com.caldadex.services.jdlg.controls.PDefaultTableColumnModel;
import com.caldadex.services.jdlg.controls.PExtendedGridLayout;
import com.caldadex.services.jdlg.controls.PJTableRowHeader;
import com.caldadex.services.jdlg.controls.PTableBox;
import com.caldadex.services.tools.pkg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Every top-level member is static, so the class is used without instances, and final keeps it
 * from being subclassed.
 */
public final class PPopupUnits {

    private final static int UNDEFINED_IDX = -1;

    /**
     * Indices 0 to 3 are the text operators; their values must match the positions in OPERATORS,
     * because showFilterDialog returns the combo box index and doTableFilter compares it with
     * these constants.
     */
    private final static int STR_EQUALS_IDX = 0;
    private final static int STR_STARTS_WITH_IDX = 1;
    private final static int STR_ENDS_WITH_IDX = 2;
    private final static int STR_PART_OF_IDX = 3;

    /**
     * From NUM_EQUAL_IDX upward, doTableFilter parses both the filter value and each cell as
     * numbers, or as dates when the date box is ticked.
     */
    private final static int NUM_EQUAL_IDX = 4;
    private final static int NUM_NOT_EQUAL_IDX = 5;
    private final static int NUM_GREATER_OR_EQUAL_IDX = 6;
    private final static int NUM_GREATER_IDX = 7;
    private final static int NUM_LESSER_OR_EQUAL_IDX = 8;
    private final static int NUM_LESSER_IDX = 9;

    /**
     * This is the boundary between text and numeric operators: every operator index greater than
     * or equal to it is filtered numerically. A new text operator has to go before index 4, and
     * the numeric constants must then be shifted.
     */
    private final static int FIRST_NUM_IDX = NUM_EQUAL_IDX;
    /**
     * Labels for the filter dialog's operator combo box, in index order. An entry's position is
     * the operator code that showFilterDialog returns; for example, choosing "ist größer als"
     * yields "7".
     */
    private final static String[] OPERATORS = {
            "entspricht",
            "beginnt mit",
            "endet mit",
            "enthält",
            "ist gleich",
            "ist ungleich",
            "ist größer als oder gleich",
            "ist größer als",
            "ist kleiner als oder gleich",
            "ist kleiner als"
    };

    /**
     * Data type choices for the sort dialog. The selected position (0, 1 or 2) becomes the
     * datatype passed to PTableBox.sortTable, except that position 0 with case sensitivity off is
     * sent as 101.
     */
    private final static String[] DATATYPES = {
            "Alphanumerisch",
            "Numerisch",
            "Datum"
    };

    /**
     * Remembers the last "Fit Size" answer from tablePrintAction and preselects the checkbox next
     * time. Because the field is static, every table printed in the same JVM shares it.
     */
    private static boolean fitTableSize = false;


/**************************************************************************************
    PUT ALL (POPUP-) MENU RELATED METHODS FOR TEXTCOMPONENTS TOGETHER
**************************************************************************************/


    /**
     * Action methods for textcomponents
     *
     *Call this method to handle the selected action ("Select All", "Copy", "Copy & Append" etc.) in a JTextComponent, derived from
     * JTextComponent. Action may be performed on specified TextComponent (s.a. JTextField, JTextArea, JEditorPane etc..)
     * This method takes the following parameters:
     * @param component as Component, which represents the corresponding TextComponent
     * @param action as String which represent the demanded action (s.a. "Select All", "Copy", "Copy & Append" etc..)
     * @param maxLength as int which describes the maximum allowed length of the text (only relevant for paste actions)
     * @param continuous as boolean, if the current selection/caret should be used; otherwise the whole text is taken
     */
    public static void textActions(Component component, String action, int maxLength, boolean continuous){
        // The component must be a JTextComponent. A ClassCastException here, like any other
        // exception from the branches below, reaches the outer catch and is only written to the
        // tracer when pkg.trace is set. An action string that matches no branch does nothing.
        try{
            JTextComponent textComponent = (JTextComponent) component;
            if (action.equals("Select All")){
                textComponent.selectAll();
            }
            else if (action.equals("Copy")){
                // For Copy, Cut and Copy & Append, the whole text is used when continuous is false
                // and also when nothing is selected. For example, Copy in a field without a
                // selection copies its full text.
                if (!continuous){
                    textComponent.selectAll();
                }
                if (textComponent.getSelectedText()==null){
                    textComponent.selectAll();
                }
                textComponent.copy();
            }
            else if (action.equals("Cut")){
                if (!continuous){
                    textComponent.selectAll();
                }
                if (textComponent.getSelectedText()==null){
                    textComponent.selectAll();
                }
                textComponent.cut();
            }
            else if (action.equals("Copy & Append")){
                if (!continuous){
                    textComponent.selectAll();
                }
                if (textComponent.getSelectedText()==null){
                    textComponent.selectAll();
                }
                // copyAppend returns at once on null, which here only happens when the text is
                // empty, because an empty selection was already widened to the whole text.
                copyAppend(textComponent.getSelectedText());
            }
            else if (action.equals("Paste")){
                // With continuous false, the caret moves to the start, so the clipboard text goes
                // in before the existing text instead of at the user's caret. Setting the caret
                // also drops any selection, so nothing is replaced.
                if (!continuous){
                    textComponent.setCaretPosition(0);
                }
                textPasteAction(textComponent, maxLength);
            }
            else if (action.equals("Paste & Append")){
                // Placing the caret after the last character makes the paste an append. Setting
                // the caret clears any selection, so no existing text is overwritten.
                textComponent.setCaretPosition(textComponent.getText().length());
                textPasteAction(textComponent, maxLength);
            }
            else if (action.equals("Replace")){
                // Clearing first means maxLength is checked against the clipboard text alone. For
                // example, maxLength 5 with clipboard "abcdefgh" leaves "abcde" with the caret at
                // 5.
                textComponent.setText("");
                textComponent.setCaretPosition(0);
                textPasteAction(textComponent, maxLength);
            }
            else if (action.equals("Delete")){
                textComponent.setText("");
            }
            else if (action.equals("Save")){
                // Errors in this branch, including a cancelled or failed file dialog, are
                // swallowed by the inner catch and never reach the tracer.
                try{
                    Window window = SwingUtilities.windowForComponent(component);
                    // HTML editor panes get the "htm" filter and non-editor components get "txt".
                    // An editor pane with any other content type gets no setFilefilter call here.
                    if (textComponent instanceof JEditorPane){
                        if ("text/html".equals(((JEditorPane) textComponent).getContentType())){
                            ESystem.getObject().setFilefilter("htm");
                        }
                    }
                    else
                        ESystem.getObject().setFilefilter("txt");
                    // showSaveDialog yields null when no file is chosen, and then nothing is
                    // written. Otherwise the whole text is written, whatever the selection or the
                    // continuous flag.
                    File file = ESystem.getObject().showSaveDialog(window);
                    if (file!=null){//save Document
                        PrintWriter out = ESystem.getObject().openWriter(file.getCanonicalPath(),window);
                        out.write(textComponent.getText());
                        out.close();
                        out = null;
                        file = null;
                    }
                    window = null;
                }
                catch(Exception e){
                    //User canceled
                }
            }
            else if (action.equals("Search...")){
                // The first element of the dialog result is the search string and the second a
                // Boolean case-sensitivity flag. The component must also implement
                // POptionPane.SearchComponent, as SearchEditorPane below does.
                Object[] o = POptionPane.showSearchDialog(textComponent);
                if (o!=null){
                    ((POptionPane.SearchComponent)textComponent).setSearchString((String)o[0],(Boolean)o[1]);
                    ((POptionPane.SearchComponent)textComponent).search();
                }
                o = null;
            }
            else if (action.equals("Print...")){
                textPrintAction(textComponent);
            }
            textComponent = null;
        }
        catch (Exception e){
            if (pkg.trace) {
                pkg.getTracer().write(PPopupUnits.class.getSimpleName(), "textActions", e.toString());
            }
        }
    }


    /**
     * call this method to paste a Clipboard-(String-)content into a JTextComponent
     *
     * @param component JTextComponent, which material can be modified
     * @param maxLength int representation of the maximum allowed length of a resulting modified TextComponent
     */
    public static void textPasteAction(JTextComponent component, int maxLength){

       // First works out how long the text would be after the paste. If that stays within
       // maxLength, the component's own paste() is used; otherwise the new text is built by hand
       // and cut to maxLength. Any exception, for instance when the clipboard holds no string, is
       // swallowed silently, and the component keeps whatever state it had reached.
       try{
            StringBuilder currentClipboard = new StringBuilder(component.getText());
            StringBuilder selectedText = new StringBuilder();

            //get current clipboard
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            // getTransferData with stringFlavor throws UnsupportedFlavorException when the
            // clipboard holds no text, which ends the method through the silent catch.
            StringBuilder clipboardText = new StringBuilder(clipboard.getContents(component).getTransferData(DataFlavor.stringFlavor).toString());

            boolean containsLineBreak = false;
            // Single-line fields keep only the text before the first line feed (10) or carriage
            // return (13); for example, "abc\r\ndef" becomes "abc". Multi-line components get the
            // clipboard text unchanged, line breaks included.
            if (component instanceof JTextField){//non multi-line controls
                String pastedText = clipboardText.toString();
                if ((pastedText.indexOf(10)!=-1) || (pastedText.indexOf(13)!=-1)){
                    containsLineBreak = true;
                    int lfIndex = pastedText.indexOf(10);
                    int crIndex = pastedText.indexOf(13);
                    int mini = Integer.MAX_VALUE;
                    if (lfIndex>-1)
                        mini = Math.min(lfIndex,mini);
                    if (crIndex>-1)
                        mini = Math.min(crIndex,mini);
                    clipboardText.setLength(0);
                    clipboardText.append(pastedText.substring(0,mini));
                    pastedText = null;
                }
            }

            int oldCaretPos = component.getCaretPosition();
            int selStart    = component.getSelectionStart();
            int selEnd      = component.getSelectionEnd();

            // added is the resulting length: current length plus pasted length, minus the
            // selection the paste will replace. For example, "abcdef" with "bcd" selected and six
            // pasted characters gives 6 + 6 - 3 = 9.
            int added = currentClipboard.length()+clipboardText.length();
            if (selStart!=selEnd){
                selectedText.append(component.getSelectedText());
                added-=selectedText.length();
            }

            if (added>maxLength){
                // Without a selection, the text is inserted at the caret, the overflow is dropped
                // and the caret is clamped. Example: "abcdef", caret 3, clipboard "XYZW",
                // maxLength 8 gives "abcXYZWdef", cut to "abcXYZWd", with the caret at 3 + 4 = 7.
                if (selStart==selEnd){//replace current text and insert
                    currentClipboard.insert(oldCaretPos,clipboardText.toString());
                    currentClipboard.setLength(maxLength);//drop burst
                    int newCaretPosition = oldCaretPos+clipboardText.length();
                    if (newCaretPosition>maxLength)
                        newCaretPosition = maxLength;
                    component.setText(currentClipboard.toString());
                    component.setCaretPosition(newCaretPosition);
                }
                else{
                    // With a selection, the selected range is replaced. Example: "abcdef" with
                    // 1..4 selected, clipboard "XYZWVU", maxLength 8 gives "aXYZWVUef", cut to
                    // "aXYZWVUe", with the caret at 1 + 6 = 7.
                    currentClipboard.replace(selStart,selEnd,clipboardText.toString());
                    currentClipboard.setLength(maxLength);
                    int newCaretPosition = selStart+clipboardText.length();
                    if (newCaretPosition>maxLength)
                        newCaretPosition = maxLength;
                    component.setText(currentClipboard.toString());
                    component.setCaretPosition(newCaretPosition);
                }
            }
            else{
                // Within the limit and without a line break to cut, the standard paste() runs; it
                // replaces any selection on its own.
                if (containsLineBreak==false){
                    component.paste();
                }
                else{
                    //save current clipboard
                    StringBuilder contentbuffer = new StringBuilder(clipboard.getContents(component).getTransferData(DataFlavor.stringFlavor).toString());

                    StringSelection transfer = new StringSelection(clipboardText.toString());
                    clipboard.setContents(transfer,transfer);
                    component.paste();

                    //restore clipboard
                    transfer = new StringSelection(contentbuffer.toString());
                    clipboard.setContents(transfer,transfer);
                    contentbuffer.setLength(0);
                    contentbuffer = null;
                }
            }

            // The inserted text is then selected, from the old selection start (or the old caret
            // when the start is -1) to the caret the paste left behind. In the insert example
            // above, that is 3 to 7.
            int newCaretPos = component.getCaretPosition();

            if (selStart==-1)
                selStart = oldCaretPos;
            component.setSelectionStart(selStart);
            component.setSelectionEnd(newCaretPos);

            currentClipboard.setLength(0);
            currentClipboard = null;
            clipboardText.setLength(0);
            clipboardText = null;

            selectedText.setLength(0);
            selectedText = null;

            clipboard = null;
       }
       catch(Exception e){
       }
       component = null;
    }

    /**
     * Prints through JTextComponent.print with no header or footer, showing the print dialog in
     * interactive mode; its boolean result is not used. A PrinterException is reported to the user
     * in a message dialog, while any other Throwable only goes to the tracer.
     */
    public static void textPrintAction(JTextComponent component){
        try {
            component.print(null, null, true, null, null, true);
        } catch (PrinterException pe) {
            JOptionPane.showMessageDialog(component, "Printing Failed: " + pe.getMessage(), "Printing Result", JOptionPane.ERROR_MESSAGE);
        } catch (Throwable t) {
            if (pkg.trace) {
                pkg.getTracer().write(PPopupUnits.class.getSimpleName(), "textPrintAction", t.toString());
            }
        }
    }


/**************************************************************************************
    PUT ALL (POPUP-) MENU RELATED METHODS FOR TABLES TOGETHER
**************************************************************************************/

    /**
     * public Action (mostly String) methods for Tables
     * call this method with given Action (s.a. "Select All", "Save", "Sum" etc.)
     * to handle the JTable contents s.a. copy, save etc.
     */
    public static void tableActions(AbstractControl ac, Component component, PJTableRowHeader rowHeader, String actionString,
                                    boolean forceSelection, Point point, EDialog parent){

        // currcursor stays null unless the Save or copy branch switches to the wait cursor. Since
        // setCursor does nothing for a null cursor, the finally block restores a cursor only after
        // those two branches.
        Cursor currcursor = null;
        Window w = SwingUtilities.windowForComponent(component);
        try{
            JTable table = (JTable) component;
            if (actionString.equals("Select All")){
                // Select All is ignored for tables limited to single or single-interval selection.
                if (table.getSelectionModel().getSelectionMode()!=ListSelectionModel.MULTIPLE_INTERVAL_SELECTION){
                    return;
                }
                table.selectAll();
            }
            else if (actionString.equals("Save")){
                //change cursor
                if (w instanceof RootPaneContainer){
                    currcursor = ((RootPaneContainer) w).getGlassPane().getCursor();
                    setCursor(currcursor,w,true);
                }
                else
                    w = null;
                writeTableContent(table,rowHeader,w);
            }
            else if (actionString.equals("Delete")){
                ((PTableBox)ac).userDeleteRows();
            }
            else if (actionString.equals("Cache Selection")){
                ((PTableBox)ac).cacheSelection();
            }
            else if (actionString.equals("Redo Selection")){
                ((PTableBox)ac).redoSelection();
            }
            else if (actionString.equals("Search...")){
                Object[] o = POptionPane.showSearchDialog(table);
                if (o!=null){
                    ((POptionPane.SearchComponent)table).setSearchString((String)o[0],(Boolean)o[1]);
                    ((POptionPane.SearchComponent)table).search();
                }
                o = null;
            }
            else if (actionString.equals("Sum")){
                // Sum, Filter, Sort, Remove and Redo swallow their own exceptions, so failures
                // there, such as ac not being a PTableBox, never reach the tracer.
                try{
                    generateTableSum(ac,component);
                }
                catch(Exception e){}
            }
            else if (actionString.equals("Filter")){
                try{
                    doTableFilter(ac,component,point,parent);
                }
                catch(Exception e){}
            }
            else if (actionString.equals("Sort")){
                try{
                    doTableSort(ac,component,point,parent);
                }
                catch(Exception e){}
            }
            else if (actionString.equals("Remove")){
                try{
                    removeTableRows(ac,component);
                }
                catch(Exception e){}
            }
            else if (actionString.equals("Redo")){
                try{
                    ((PTableBox)ac).setRedoTableData();
                }
                catch(Exception e){}
            }
            else if (actionString.equals("Print...")){
                tablePrintAction(table);
            }
            else{
                //change cursor
                if (w instanceof RootPaneContainer){
                    currcursor = ((RootPaneContainer) w).getGlassPane().getCursor();
                    setCursor(currcursor,w,true);
                }
                else
                    w = null;

                // Every action string not matched above, such as "Copy", copies the selection as
                // the tab-separated text built by getTableContent.
                StringBuilder content = getTableContent(table,rowHeader,forceSelection);
                copy(content.toString());
                content.setLength(0);
                content = null;
            }
            table = null;
        }
        catch (Exception e){
            if (pkg.trace) {
                pkg.getTracer().write(PPopupUnits.class.getSimpleName(), "tableActions", e.toString());
            }
        }
        finally{
            setCursor(currcursor,w,false);
        }
        currcursor =  null;
    }

    /**
     * Builds tab-separated text: an optional header block, then one line per selected row, with
     * cells joined by tabs and no trailing line break. Example: columns A and B with rows 1/2 and
     * 3/4 and no row header give "A\tB\n\n1\t2\n3\t4". Only OutOfMemoryError is caught here; any
     * other exception goes to the caller.
     */
    public static StringBuilder getTableContent(JTable table, JTable rowheader, boolean forceSelection)throws Exception{
        StringBuilder content = new StringBuilder();
        try{
            //get row selection
            int[] rows = getSelectedRows(table);

            //get column selection
            int[] cols = getSelectedColumns(table);

            //get dimension of selection
            int rowlen = rows.length;
            int collen = cols.length;

            boolean writeheader = true;
            boolean isEmptyHeaderLine = true;

            //check if Header line('s) should be written
            if (table.getCellSelectionEnabled()){
                // In cell-selection mode, a partial column selection (for example, 2 of 5 columns)
                // is copied as a bare block of values, without headers or row headers.
                if ((collen>0) && (collen<table.getColumnCount())){
                    writeheader = false;
                }
            }

            // forceSelection suppresses both the header block and the row-header column. The
            // leading tab keeps the column names above their data when a row-header value starts
            // each line.
            if (writeheader && !forceSelection){
                if (rowheader!=null)
                    content.append("\t");
                Boolean ibool = tableHeaderLines(content,table,cols,collen,'\t');
                if (ibool != null)
                    isEmptyHeaderLine = ibool.booleanValue();
                // A blank line separates the header from the data. A multi-line header already
                // ends with its own line break, so there the gap is two empty lines.
                content.append("\n\n");

                // If every column name is blank, or tableHeaderLines returned null after an error,
                // the whole header block, leading tab included, is discarded.
                if (isEmptyHeaderLine == true){
                    content.setLength(0);
                    content = new StringBuilder();
                }
            }

            //generate content
            for (int rr=0;rr<rowlen;rr++){
                // The row-header text comes from column 0 of rowheader, at the same row index as
                // the table row.
                if (writeheader && (rowheader!=null) && !forceSelection){//write row headers  if select all
                    String rowhname = rowheader.getValueAt(rows[rr],0).toString();
                    content.append(rowhname+"\t");
                }
                for (int cc=0;cc<collen;cc++){
                    String value = table.getValueAt(rows[rr],cols[cc]).toString();
                    // Cells holding only whitespace are written as empty strings; other values
                    // keep their spaces. Each cell is converted with toString(), so cells must not
                    // be null.
                    if (value.trim().length()==0)//do not copy blanks
                        value = value.trim();
                    content.append(value);
                    if (cc<collen-1){// not last value in line (or column) , append tab then
                        content.append("\t");
                    }
                }
                if (rr<rowlen-1){ //not last line, append line break then
                    content.append("\n");
                }
            }
        }
        catch (OutOfMemoryError oe){
            content.setLength(0);
            content = null;
            content = new StringBuilder();
            System.gc();
            POptionPane.showMessageDialog(null, oe.toString(), "ERROR", JOptionPane.ERROR_MESSAGE);
        }
        return content;
    }

    /**
     * Writes the selection to a file chosen in a save dialog, and returns without writing when no
     * file is chosen or openWriter yields null. Unlike getTableContent, the header is written
     * whenever it is not blank, whatever the table's cell selection mode.
     */
    public static void writeTableContent( JTable table, PJTableRowHeader rowheader, Window parentwindow ) throws Exception{

        PrintWriter pw = null ;
        ESystem.getObject().setFilefilter( "txt" ) ;
        File file = ESystem.getObject().showSaveDialog( parentwindow ) ;
        if( file != null ){
            pw = ESystem.getObject().openWriter( file.getCanonicalPath(), parentwindow ) ;
        }
        if (pw == null)
            return;

        //get row selection
        int[] rows = getSelectedRows(table);

        //get column selection
        int[] cols = getSelectedColumns(table);

        //get dimension of selection
        int rowlen = rows.length;
        int collen = cols.length;

        //get column headers (if select all)
        boolean isEmptyHeaderLine = true;
        StringBuilder content = new StringBuilder();

        // A name such as "data.csv" switches to a semicolon for both cells and headers. Any other
        // name keeps tabs, including "data.CSV", because endsWith is case-sensitive.
        char divider = '\t';//tab by default, semicolon for ".csv" files
        if (file.getName().endsWith(".csv"))
            divider = ';';

        // Row headers go into the file only when the row header is not numbered, so plain row
        // numbers never become a column.
        boolean hasRowHeaders = ((rowheader != null) && (!rowheader.isNumbered()));
        if (hasRowHeaders)
            content.append(divider);

        Boolean ibool = tableHeaderLines(content,table,cols,collen,divider);
        if (ibool != null)
            isEmptyHeaderLine = ibool.booleanValue();
        content.append("\n\n");

        // The header block is written only if some column name has text. A null result from
        // tableHeaderLines counts as empty.
        if (isEmptyHeaderLine == false)
            pw.write(content.toString());

        content.setLength(0);
        content = null;

        //generate content
        for( int rr=0; rr<rowlen; rr++){
            if ( hasRowHeaders ){//write row headers  if select all
                String rowhname = rowheader.getValueAt(rows[rr],0).toString();
                pw.write(rowhname+divider);
            }
            for (int cc=0;cc<collen;cc++){
                String value = table.getValueAt(rows[rr],cols[cc]).toString();
                    if (value.trim().length()==0)//do not copy blanks
                        value = value.trim();
                    pw.write(value);
                    if (cc<collen-1){// not last value in line (or column) , append divider then
                        pw.write(divider);
                    }
               value = null;
            }
            // Lines are separated by "\n", and the last line has no trailing line break.
            if( rr < rowlen-1 ){ //not last line, append line break then
               pw.write("\n");
            }
        }

        pw.close();
        file = null;
    }

    /**
     * Appends the selected column names to rvalue, splitting names that contain "\n" into stacked
     * header lines. Returns TRUE when every name or name part is blank, FALSE otherwise, and null
     * if an exception occurred; in that case rvalue may already hold a partial header.
     */
    protected static Boolean tableHeaderLines(StringBuilder rvalue, JTable table, int[] cols, int collen, char divider){
        try{
            boolean isEmpty = true;

            //multiple lines in header
            int maxlines = 1;
            // maxlines is the largest line count among the selected columns; each count is the
            // newline count from PString.countChars plus one.
            for (int cc=0;cc<collen;cc++){

                String colname = table.getColumnName(cols[cc]);
                maxlines = Math.max(PString.countChars(colname,'\n')+1,maxlines);
                colname = null;
            }
            // When all names are single-line, tableHeaderLine does the work, and it appends no
            // trailing line break.
            if (maxlines==1){//only one Headerline
                return tableHeaderLine(rvalue,table,cols,collen,divider);
            }

            //multi-line Headers
            //initialize
            StringBuilder[] headerlines = new StringBuilder[maxlines];
            // Multi-line example: columns "Name" and "Sum\n(EUR)" with a tab divider give
            // headerlines[0] = "Name\tSum" and headerlines[1] = "\t(EUR)", so a shorter name
            // leaves empty cells below it.
            for (int ii=0;ii<maxlines;ii++){
                headerlines[ii] = new StringBuilder();
            }

            //write content
            for (int cc=0;cc<collen;cc++){
                String colname = table.getColumnName(cols[cc]);
                String[] subnames = PString.split(colname,"\n");
                int nrsub = Math.min(subnames.length,maxlines);
                if (subnames[0].trim().length()>0)
                    isEmpty=false;

                headerlines[0].append(subnames[0]);
                if (cc<collen-1)
                    headerlines[0].append(divider);

                //fill remaining headlines, columns with fewer lines only get the divider
                for (int ll=1;ll<maxlines;ll++){
                    if (ll<nrsub){
                        if (subnames[ll].trim().length()>0)
                            isEmpty=false;
                        headerlines[ll].append(subnames[ll]);
                    }
                    if (cc<collen-1)
                        headerlines[ll].append(divider);
                }
                colname = null;
            }
            //write
            for (int ll=0;ll<maxlines;ll++){
                // Each stacked line ends with "\n", unlike the single-line case.
                rvalue.append(headerlines[ll].toString()+"\n");
            }

            //clear and return
            for (int ll=0;ll<maxlines;ll++){
                headerlines[ll].setLength(0);
                headerlines[ll] = null;
            }
            headerlines = null;
            return new Boolean(isEmpty);
        }
        catch(Exception e){
        }
        return null;
    }

    /**
     * Appends the selected column names joined by divider, with no trailing break; for example,
     * "A;B;C" with a semicolon. Returns TRUE if all names are blank, FALSE if any has text, and
     * null on an exception.
     */
    protected static Boolean tableHeaderLine(StringBuilder rvalue, JTable table, int[] cols, int collen, char divider){
        try{
            boolean isEmpty = true;
            for (int cc=0;cc<collen;cc++){
                String colname = table.getColumnName(cols[cc]);
                if (colname.trim().length()>0)
                    isEmpty=false;
                rvalue.append(colname);
                if (cc<collen-1)
                    rvalue.append(divider);
                colname = null;
            }
            return new Boolean(isEmpty);
        }
        catch(Exception e){
        }
        return null;
    }

    /**
     * Returns the row indices to process, and never null. In row mode (rows selectable, cell
     * selection off), the selected rows are returned. Otherwise, when columns are selectable and
     * one is selected, the rows selected in the first selected column are returned. In every other
     * case, including no selection, all rows 0..n-1 are returned, e.g. {0,1,2} for three rows.
     */
    private static int[] getSelectedRows(JTable table){
        int[] rval = null;
        boolean rowMode = (table.getRowSelectionAllowed() && !table.getCellSelectionEnabled());

        if (rowMode){
            int rowcount = table.getSelectedRowCount();
            if (rowcount>0){
                return table.getSelectedRows();
            }
        }
        else{//cell or column selection: collect the rows selected in the selected column
            // getSelectedColumn gives the lowest selected column index, so that column alone
            // decides which rows are taken.
            if ((table.getColumnSelectionAllowed()) && (table.getSelectedColumnCount()>0)){
                int col = table.getSelectedColumn();
                int size = table.getRowCount();
                int[] rows = new int[size];
                int idx = 0;
                for (int ii=0;ii<size;ii++){
                    if (table.isCellSelected(ii,col)){
                        rows[idx] = ii;
                        idx++;
                    }
                }

                // If every row matched, the full-size array is returned as is. Otherwise it is
                // trimmed to idx entries, which may be zero; that gives an empty array rather than
                // the all-rows fallback.
                if (size==idx){
                    return rows;
                }

                rval = new int[idx];
                try{
                    System.arraycopy(rows,0,rval,0,idx);
                    return rval;
                }
                catch(Exception e){}
            }
        }

        //use all rows
        int[] rows = new int[table.getRowCount()];
        for (int ii=0;ii<table.getRowCount();ii++){
            rows[ii] = ii;
        }

        return rows;
    }

    /**
     * The selected columns are used only when some are selected and either all rows are selected
     * or the table allows cell or column selection. Otherwise all column indices 0..n-1 are
     * returned; in a row-selection table with three of ten rows selected, for example, every
     * column is taken.
     */
    private static int[] getSelectedColumns(JTable table){
        if ((table.getSelectedColumnCount()>0) && ((table.getSelectedRowCount()==table.getRowCount()) ||
                table.getCellSelectionEnabled() || table.getColumnSelectionAllowed())){
            return table.getSelectedColumns();
        }
        int[] cols = new int[table.getColumnCount()];
        for (int ii=0;ii<table.getColumnCount();ii++){
            cols[ii] = ii;
        }
        return cols;
    }

    /**
     * Appends a total row: sums the active column over the selected rows, adds a row of blank
     * cells with the sum in that column, adds "\t*\t" to the row header, marks the box as
     * user-modified and scrolls to the new cell. Cell editing is cancelled before anything is
     * read.
     */
    public static void generateTableSum(AbstractControl ac, Component component) throws Exception{
        JTable table = (JTable)component;
        DefaultTableModel model = (DefaultTableModel)table.getModel();
        PTableBox tb = (PTableBox)ac;
        JTable rowheader = tb.getRowHeader();
        DefaultTableModel rowmodel = (DefaultTableModel)rowheader.getModel();
        tb.cancelCellEditing();
        int[] cc = getActiveColumn(ac,table);
        int col = cc[0];
        int colsize = cc[1];
        // The sum is computed before the row is added, so the new row is not part of it. An
        // earlier total row still counts if it is among the selected rows.
        String value = calculateColumnSum(table,col);
        // row is the old row count, which becomes the index of the appended row.
        int row = table.getRowCount();
        Vector tableline = new Vector();
        // The new row gets colsize cells of a single space; colsize is the column count from
        // getActiveColumn.
        for (int ii=0;ii<colsize;ii++){
            tableline.addElement(" ");
        }
        model.addRow(tableline);
        table.setValueAt(value, row,col);
        rowmodel.addRow(new Object[]{"\t*\t"});

        tb.setIsUserModified(true);

        table.revalidate();
        table.repaint();
        rowheader.revalidate();
        rowheader.repaint();
        table.scrollRectToVisible(table.getCellRect(row,col,true));

        tableline = null;
    }

    /**
     * Keeps only the rows that meet the operator chosen in the filter dialog and deletes the
     * others from both the table model and the row-header model. Only rows from getSelectedRows
     * are tested, which means all rows when nothing is selected in row mode. Returns without
     * change when the dialog is cancelled or the filter value cannot be parsed.
     */
    public static void doTableFilter(AbstractControl ac, Component tmpTable, Point point, EDialog parent) throws Exception{
        JTable table = (JTable)tmpTable;
        PTableBox tb = (PTableBox)ac;
        tb.cancelCellEditing();
        int[] cc = getActiveColumn(ac,table);
        int col = cc[0];
        int rowcount = 0;
        String[] par = showFilterDialog(tmpTable,point, parent);
        if (par!=null){//userselection
            int[] rows =  getSelectedRows(table);
            if (rows!=null){
                DefaultTableModel model = (DefaultTableModel)table.getModel();
                JTable rowheader = tb.getRowHeader();
                DefaultTableModel rowmodel = (DefaultTableModel)rowheader.getModel();
                // par holds, by position: operator index, filter text, case-sensitive flag and
                // date flag, as built by showFilterDialog.
                int operator = Integer.parseInt(par[0]);
                String filterframe = par[1];
                boolean dateFilter = false;
                boolean casesensitive = false;
                if (par[2].equals("true"))
                    casesensitive = true;
                boolean numeric=false;
                if(operator >= FIRST_NUM_IDX) //ab dem ersten numerischen Operator wird numerisch gefiltert
                      numeric=true;
                double filternumber=0;

                //Abfrage, ob das Datum Relevanz spielt
                if (par[3].equals("true")) {
                	dateFilter = true;
                }
                String filtercontent=null;
                // Numeric operators parse the filter value once; with the date box ticked, the
                // value first goes through PSort.getSortDate. A value such as "1,5" does not
                // parse, and the filter then ends without removing any rows.
                if (numeric) {
                    Double d = getValueAsNumber(filterframe, dateFilter);
                    if (d==null)
                    	return;
                    filternumber = d.doubleValue();
                }
                else {
                	filtercontent = getValueAsString(filterframe,casesensitive);
                	if (filtercontent==null)
                    	return;
                }
                String valueandsubs = null;
                double valueandsubn = 0;
                boolean remove = false;
                // Indices from getSelectedRows are ascending, so walking them from the end removes
                // higher rows first and lower indices stay valid. Example with "ist größer als"
                // (7) and filter 10: of the cells 5, 10, 12 and "abc", only 12 is kept.
                for (int ii=rows.length-1;ii>=0;ii--){// mode filter==delete lines, delete from bottom to top of Array to avoid read failiure
                    valueandsubs = table.getValueAt(rows[ii], col).toString();
                    if (!numeric){
                    	// Without case sensitivity, both the cell and the filter are lower-cased,
                    	// so filter "Ab" with "beginnt mit" keeps both "abc" and "ABX".
                    	valueandsubs = getValueAsString(valueandsubs,casesensitive);
                    	if (valueandsubs==null)
                        	continue;
                        switch (operator){
                            case STR_EQUALS_IDX:{
                                if (!valueandsubs.equals(filtercontent))
                                    remove = true;
                                break;
                            }
                            case STR_STARTS_WITH_IDX:{
                                if (!valueandsubs.startsWith(filtercontent))
                                    remove = true;
                                break;
                            }
                            case STR_ENDS_WITH_IDX:{
                                if (!valueandsubs.endsWith(filtercontent))
                                    remove = true;
                                break;
                            }
                            case STR_PART_OF_IDX:{
                                if (valueandsubs.indexOf(filtercontent)==-1)
                                    remove = true;
                                break;
                            }
                        }
                    }
                    else{
                    	Double d = (Double) getValueAsNumber(valueandsubs,
                    			                    	     dateFilter);
                    	// A cell that does not parse as a number is marked for removal before the
                    	// switch, whatever the operator, including "ist ungleich".
                    	if (d!=null)
                    	      valueandsubn = d.doubleValue();
                    	else{
                    		//non numeric values are always removed
                    		valueandsubn = 0;
                    		remove = true;
                    	}
                        switch (operator){
                            case NUM_EQUAL_IDX:{
                                if (valueandsubn!=filternumber)
                                    remove = true;
                                break;
                            }
                            case NUM_NOT_EQUAL_IDX:{
                                if (valueandsubn==filternumber)
                                    remove = true;
                                break;
                            }
                            case NUM_GREATER_OR_EQUAL_IDX:{
                                if (valueandsubn<filternumber)
                                    remove = true;
                                break;
                            }
                            case NUM_GREATER_IDX:{
                                if (valueandsubn<=filternumber)
                                    remove = true;
                                break;
                            }
                            case NUM_LESSER_OR_EQUAL_IDX:{
                                if (valueandsubn>filternumber)
                                    remove = true;
                                break;
                            }
                            case NUM_LESSER_IDX:{
                                if (valueandsubn>=filternumber)
                                    remove = true;
                                break;
                            }
                        }
                    }
                    if (remove == true){
                        remove = false;
                    //delete row from table
                        model.removeRow(rows[ii]);
                        rowmodel.removeRow(rows[ii]);
                        rowcount++;
                    }
                }
                // The modified flag and the repaint happen only when at least one row was removed.
                if (rowcount > 0){
                    tb.setIsUserModified(true);
                    table.revalidate();
                    table.repaint();
                    rowheader.revalidate();
                    rowheader.repaint();
                }
                rows = null;
                model = null;
                rowmodel = null;
            }
        }
        par = null;
    }

    /**
     * Asks for sort options and calls PTableBox.sortTable with the active column, the datatype
     * code, the start row and the direction. It then marks the box as modified and refreshes the
     * table, its header and the row header. Returns without change when the dialog is cancelled.
     */
    public static void doTableSort(AbstractControl ac, Component tmpTable, Point point, EDialog parent) throws Exception{
        JTable table = (JTable)tmpTable;
        PTableBox tb = (PTableBox)ac;
        tb.cancelCellEditing();
        int[] cc = getActiveColumn(ac,table);
        int col = cc[0];
        String[] par = showSortDialog(tmpTable,point, parent);
        if (par!=null){//userselection
           JTable rowheader = tb.getRowHeader();
           int datatype = Integer.parseInt(par[0]);
           boolean sortasc = par[1].equals("true");
           boolean onlyselected = par[2].equals("true");
           // With "Ab markierte Zeile", sorting starts at the first index from getSelectedRows,
           // which is row 0 when nothing is selected in row mode; otherwise it starts at row 0.
           int startrow=0;
           if (onlyselected){
               int[] rows = getSelectedRows(table);
               if (rows!=null)
                    startrow = rows[0];
           }
           tb.sortTable(col,datatype,startrow,sortasc);
           tb.setIsUserModified(true);
           table.revalidate();
           table.repaint();
           table.getTableHeader().revalidate();
           table.getTableHeader().repaint();
           rowheader.revalidate();
           rowheader.repaint();
        }
        par = null;
        tmpTable = null;
    }

    /**
     * Deletes the rows from getSelectedRows in both the table and row-header models. Because
     * getSelectedRows falls back to every row, an empty selection in row mode removes all rows.
     */
    public static void removeTableRows(AbstractControl ac, Component component) throws Exception{
        JTable table = (JTable)component;
        DefaultTableModel model = (DefaultTableModel)table.getModel();
        PTableBox tb = (PTableBox)ac;
        JTable rowheader = tb.getRowHeader();
        DefaultTableModel rowmodel = (DefaultTableModel)rowheader.getModel();
        tb.cancelCellEditing();
        int[] rows =  getSelectedRows(table);
        if (rows!=null){
            int rowcount = rows.length;
            for (int ii=rowcount-1;ii>=0;ii--){//run down rows, decrease from bottom to top
                //delete row from table
                model.removeRow(rows[ii]);
                rowmodel.removeRow(rows[ii]);
            }
            if (rowcount>0){
                tb.setIsUserModified(true);
                table.revalidate();
                table.repaint();
                rowheader.revalidate();
                rowheader.repaint();
            }
        }
        rows = null;

    }

    /**
     * Shows a modal filter dialog and returns {operator index, value, case flag, date flag} as
     * strings, or null when it was cancelled or closed. pressedenter is a one-element array
     * because the anonymous listeners can only capture final variables, yet they still have to
     * report which control ended the dialog.
     */
    public static String[] showFilterDialog(Component tmpTable, Point point, EDialog parent) throws Exception{

        final boolean[] pressedenter = new boolean[1]; //must be final

        JFrame myparent = null;
        if (parent!=null)
           myparent = parent.getFrame();

        final JDialog dialog = new JDialog(myparent,"Filter",true);//must be final
        dialog.getContentPane().setLayout(new BorderLayout());

        JPanel dialogMainPanel = new JPanel();
        dialogMainPanel.setBorder(BorderFactory.createEtchedBorder());
        dialogMainPanel.setLayout(new PExtendedGridLayout(2,-1,new Insets(5,0,0,0),false));

        //Add Operators
        JLabel loperator = new JLabel("Operator: ");
        final JComboBox operators = new JComboBox(OPERATORS);//must be final
        // Text equality ("entspricht") is preselected.
        operators.setSelectedIndex(STR_EQUALS_IDX);
        dialogMainPanel.add(loperator);
        dialogMainPanel.add(operators);

        //Add Input possibility
        JLabel lvalue = new JLabel("Wert: ");
        final JTextField value = new JTextField(30);
        value.addKeyListener(new KeyAdapter(){
            public void keyReleased(KeyEvent evt){
                // Enter in the value field works like the Fertig button: the flag is set, and the
                // dialog closes only when a value has been typed.
                if (evt.getKeyChar()=='\n'){
                    pressedenter[0] = true;//must be final
                    try{
                        closeFilterDialog(dialog,value,false);
                    }
                    catch (Exception e){
                    }
                }
            }
        });
        dialogMainPanel.add(lvalue);
        dialogMainPanel.add(value);

        //Checkbox Case Sensitive
        final JCheckBox cssensitive = new JCheckBox("Case sensitive ?");//must be final
        cssensitive.setToolTipText("Groß-/Kleischreibung soll berücksichtigt werden ?");
        dialogMainPanel.add(cssensitive);

//      Checkbox for Datatype "Datum"
      final JCheckBox cdate = new JCheckBox("Datum ?");//must be final
      dialogMainPanel.add(cdate);

        dialog.getContentPane().add(dialogMainPanel,BorderLayout.CENTER);

        JPanel dialogButtonPanel = new JPanel();
        dialogButtonPanel.setBorder(BorderFactory.createEtchedBorder());
        dialogButtonPanel.setLayout(new FlowLayout());

        JButton okbutton = new JButton("Fertig");
        okbutton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                // The flag is set even when closeFilterDialog refuses to close because the field
                // is empty. The dialog then stays open, and a later cancel or window close sets
                // the flag back to false.
                pressedenter[0] = true;
                try{
                    closeFilterDialog(dialog,value,false);
                }
                catch(Exception e){
                }
            }
        });
        dialogButtonPanel.add(okbutton);

        JButton cancelbutton = new JButton("Abbrechen");
        cancelbutton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                // Cancel closes without the empty-value check, so the result stays null.
                pressedenter[0] = false;
            try{
                closeFilterDialog(dialog,value,true);
            }
            catch(Exception e){
            }
            }
        });
        dialogButtonPanel.add(cancelbutton);

        dialog.getContentPane().add(dialogButtonPanel,BorderLayout.SOUTH);

        dialog.addWindowListener(new WindowAdapter(){
                    public void windowClosing(WindowEvent evt){
                        pressedenter[0] = false;
                        try{
                            closeFilterDialog(dialog,value,true);
                        }
                        catch(Exception e){
                        }
                    }
        });
        // pack must come before convertPointToScreen, which reads the dialog's preferred size to
        // keep it on screen; that call also changes point in place.
        dialog.pack();
        if (point!=null){
            convertPointToScreen(point, tmpTable,dialog);
            dialog.setLocation(point.x,point.y);
        }
        // show blocks here until a listener hides the modal dialog. The controls are read
        // afterwards; their values remain available after dispose.
        dialog.show();

        String[] filtervalue=null;
        //Parameter returnen wenn Fertig geklickt wurde
        if (pressedenter[0]){
        	filtervalue = new String[]{String.valueOf(operators.getSelectedIndex()), value.getText(),String.valueOf(cssensitive.isSelected()), String.valueOf(cdate.isSelected())};
        }

        // Cleanup errors are ignored, since the result array is already built.
        try{
            dialog.removeAll();
            dialogMainPanel.removeAll();
            dialogButtonPanel.removeAll();
            myparent = null;
            okbutton = null;
            cancelbutton = null;
        }
        catch(Throwable t){}
        return filtervalue;
    }

    /**
     * When the value field has text, or dontcheck is true, closes the dialog and returns true.
     * Otherwise shows an error message, leaves the dialog open and returns false; callers ignore
     * the result.
     */
    private static boolean closeFilterDialog(JDialog dialog, JTextField value, boolean dontcheck) throws Exception{
        if ((value.getText().length()>0) || dontcheck){
            dialog.hide();
            dialog.dispose();
            return true;
        }
        else{
            POptionPane.showMessageDialog(null,"Bitte geben sie in einen Wert ein!","ERROR",JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * Modal sort dialog that returns {datatype code, ascending flag, from-selected-row flag} as
     * strings, or null on cancel or window close. It uses the same one-element pressedenter flag
     * as showFilterDialog, but closes without checking any input.
     */
    public static String[] showSortDialog(Component tmpTable, Point point, EDialog parent) throws Exception{

        final boolean[] pressedenter = new boolean[1]; //must be final

        JFrame myparent = null;
        if (parent!=null)
            myparent = parent.getFrame();

        final JDialog dialog = new JDialog(myparent,"Sortieren",true);//must be final
        dialog.getContentPane().setLayout(new BorderLayout());

        JPanel dialogMainPanel = new JPanel();
        dialogMainPanel.setBorder(BorderFactory.createEtchedBorder());
        dialogMainPanel.setLayout(new PExtendedGridLayout(3,-1,new Insets(5,0,0,0),false));

        //Add Datatypes
        JLabel lcoltype = new JLabel("Datentyp: ");
        final JComboBox coltypes = new JComboBox(DATATYPES);//must be final
        coltypes.setSelectedIndex(0);
        dialogMainPanel.add(lcoltype);
        dialogMainPanel.add(coltypes);

        // An empty label acts as a placeholder cell in the grid.
        dialogMainPanel.add(new JLabel(""));

        //Add Sortcriterias
        dialogMainPanel.add(new JLabel("Sortierung: "));
        final JRadioButton radioSortAsc = new JRadioButton("Aufsteigend");//must be final
        radioSortAsc.setSelected(true);
        dialogMainPanel.add(radioSortAsc);
        JRadioButton radioSortDesc = new JRadioButton("Absteigend");//must not be final
        dialogMainPanel.add(radioSortDesc);
        // The button group keeps exactly one of ascending or descending selected. Ascending is the
        // default, so only radioSortAsc is read afterwards.
        ButtonGroup groupSorts = new ButtonGroup();
        groupSorts.add(radioSortAsc);
        groupSorts.add(radioSortDesc);

        dialogMainPanel.add(new JLabel(""));

        //Checkbox casesensitive
        final JCheckBox csensitive = new JCheckBox("Case sensitive");//must be final
        csensitive.setToolTipText("Gross-/Kleinschreibung bei Sortierung berücksichtigen.");
        dialogMainPanel.add(csensitive);

        //Checkbox fromSelectedRow
        final JCheckBox fromselectedrow = new JCheckBox("Ab markierte Zeile");//must be final
        fromselectedrow.setToolTipText("Ab der markierten Zeile sortieren.");
        dialogMainPanel.add(fromselectedrow);

        dialog.getContentPane().add(dialogMainPanel,BorderLayout.CENTER);

        JPanel dialogButtonPanel = new JPanel();
        dialogButtonPanel.setBorder(BorderFactory.createEtchedBorder());
        dialogButtonPanel.setLayout(new FlowLayout());

        JButton okbutton = new JButton("Fertig");
        okbutton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                pressedenter[0] = true;
                try{
                    closeSortDialog(dialog);
                }
                catch (Exception e){
                }
            }
        });
        dialogButtonPanel.add(okbutton);

        JButton cancelbutton = new JButton("Abbrechen");
        cancelbutton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                pressedenter[0] = false;
                try{
                    closeSortDialog(dialog);
                }
                catch (Exception e){
                }
            }
        });
        dialogButtonPanel.add(cancelbutton);

        dialog.getContentPane().add(dialogButtonPanel,BorderLayout.SOUTH);

        dialog.addWindowListener(new WindowAdapter(){
                    public void windowClosing(WindowEvent evt){
                        pressedenter[0] = false;
                        try{
                            closeSortDialog(dialog);
                        }
                        catch(Exception e){
                        }
                    }
        });
        dialog.pack();
        if (point!=null){
            convertPointToScreen(point, tmpTable,dialog);
            dialog.setLocation(point.x,point.y);
        }
        dialog.show();

        String[] sorttable=null;
        //Parameter returnen
        if (pressedenter[0]){
            // The datatype code is the combo index: 0 "Alphanumerisch", 1 "Numerisch", 2 "Datum".
            // Index 0 with case sensitivity off is sent as 101 instead; for the other two types,
            // the case checkbox changes nothing.
            int coltypestatus = coltypes.getSelectedIndex();
            if ((coltypestatus==0) && (!csensitive.isSelected()))
                coltypestatus = 101;

            sorttable = new String[] {String.valueOf(coltypestatus), String.valueOf(radioSortAsc.isSelected()), String.valueOf(fromselectedrow.isSelected())};

        }

        try{
            dialog.removeAll();
            dialogMainPanel.removeAll();
            dialogButtonPanel.removeAll();
            // The buttons are taken out of the local group before returning.
            Enumeration buttons = groupSorts.getElements();
            while (buttons.hasMoreElements())
                groupSorts.remove((AbstractButton)buttons.nextElement());
            myparent = null;
            groupSorts = null;
            okbutton = null;
            cancelbutton = null;
        }
        catch(Throwable t){}
        return sorttable;
    }

    /**
     * Only hides and disposes the dialog; the caller's pressedenter flag decides the result.
     */
    private static void closeSortDialog(JDialog dialog) throws Exception{
        dialog.hide();
        dialog.dispose();
    }


/**************************************************************************************
    PUT ALL (POPUP-) MENU METHODS (e.g. copy, paste, save etc.) TOGETHER
**************************************************************************************/

    /*****************************************************
                calculateColumnSum
    *****************************************************
    Argumente 	: table die Tabelle, col die Spalte
    Rückgabewert 	: String mit der Summe aller Zahlenwerte der Spalte col, nicht numerische Werte werden übersprungen, bei einem Fehler wird "-1" returnt
    ******************************************************/
    public static String calculateColumnSum(JTable table, int col){
        // Adds up column col over the selected rows, reading both the "1.234,56" form (comma as
        // decimal point) and the "1234.56" form, and skipping blank or unparsable cells. Example:
        // "1.234,50", "10", "abc" and "" sum to 1244.5, formatted with 2 decimals. The result is
        // an integer string when no cell had a separator, otherwise PString.formatDouble with the
        // most decimals seen.
        double retvalue = 0;
        String value;
        int pointpos=-1;
        // haspoint and hascomma are never reset, so once any cell has a separator, the whole
        // result is formatted as a decimal number.
        boolean haspoint = false;
        boolean hascomma = false;
        boolean hasdecimals = false;
        // max2decimals is the largest count of digits after the decimal separator among the summed
        // cells; for "1,25" and "3.5" it is 2.
        int max2decimals = 0;
        int rows[];
        try{
            rows = getSelectedRows(table);
            int size = rows.length;
            StringBuilder commaValue = new StringBuilder();
            for (int row=0;row<size;row++){
                value = table.getValueAt(rows[row],col).toString();
                if (value.trim().length()==0)
                    continue;
                try{
                    pointpos = -1;
                    // The last comma becomes the decimal point and dots before it, as thousands
                    // separators, are dropped. A value such as "1,234,5" still fails to parse and
                    // is skipped.
                    if (value.indexOf(',')!=-1){
                        hascomma = true;
                        String intpart = value.substring(0,value.lastIndexOf(',')).replace(".", "");
                        commaValue.setLength(0);
                        commaValue.append(intpart).append('.').append(value.substring(value.lastIndexOf(',')+1));
                        pointpos = intpart.length();
                        value = commaValue.toString();
                    }
                    else if (value.indexOf('.')!=-1){
                       haspoint = true;
                       // A value with only dots is read as a decimal number, so "1.234" adds 1.234
                       // with 3 decimals, not 1234.
                       pointpos = value.lastIndexOf('.');
                    }
                    double actvalue = Double.parseDouble(value);
                    retvalue=retvalue+actvalue;
                    // pointpos indexes the "." in the possibly converted value, so the digits
                    // after it are counted: "1234.50" with pointpos 4 gives 2 decimals.
                    if (pointpos!=-1){
                        int decimals = value.substring(pointpos+1).length();
                        max2decimals = Math.max(max2decimals,decimals);
                    }
                    if (haspoint || hascomma)
                        hasdecimals = true;
                }
                catch(NumberFormatException e){
                }
             }
        }
        catch (Exception e){
            // An error outside the inner parse, such as a null cell, makes the result -1, whatever
            // had been summed so far.
            retvalue=-1;
        }
        //return value without decimals, if no decimal value has been summed up
       if (hasdecimals==false){
            try{
                return String.valueOf((long)retvalue);
            }
            catch(Exception e){
            }
       }
       return PString.formatDouble(retvalue,max2decimals);
    }

    /*****************************************************
                getValueAsNumber
    *****************************************************
    Argumente 	: value der Zellinhalt, dateFilter ob der Wert als Datum interpretiert werden soll
    Rückgabewert 	: Wert als Double, null falls nicht numerisch
    ******************************************************/
    public static Double getValueAsNumber(String value, boolean dateFilter){
        // Double.parseDouble ignores surrounding whitespace and accepts forms like "1e3", but not
        // a decimal comma. For dates, PSort.getSortDate first turns the value into a number
        // string. Any failure, including null input, yields null.
        try{
        	if (!dateFilter) {
        		return new Double(Double.parseDouble(value));
        	} else {
        		value = PSort.getSortDate(value);//Datum in Double Format umwandeln
        		return new Double(Double.parseDouble(value));
        	}
        }
        catch(Exception e){
        }
        return null;
    }

    /*****************************************************
                getValueAsString
    *****************************************************
    Argumente 	: value der Inhalt der zu vergleichenden Zelle, casesensitive ob Groß-/Kleinschreibung berücksichtigt werden soll (von externer Abfrage)
    Rückgabewert 	: Inhalt der Zelle (falls casesensitive == true) sonst zu lowercase umgewandelter Inhalt der Zelle
    ******************************************************/
    public static String getValueAsString(String value, boolean cssensitive){
        // toLowerCase without arguments uses the default locale. With case sensitivity, null comes
        // back as null; without it, the NullPointerException is caught and null is returned.
        try{
        	if (cssensitive)
        		return value;
        	else
        		return value.toLowerCase();
        }
        catch(Exception e){
        }
        return null;
    }






    /*****************************************************
                getActiveColumn
    *****************************************************
    Rückgabewert 	: int[]{Spalte, Spaltenanzahl}
    ******************************************************/
    public static int[] getActiveColumn(AbstractControl ac, JTable table) throws Exception{
        // With a control, the column is the last right-clicked column of the PTableBox and the
        // count comes from PDefaultTableColumnModel.getColumnCount(true). Without one, the
        // selected column (-1 when none) and the table's column count are used. For the third of
        // five columns, the result is {2, 5}.
        int colnr = -1;
        int maxcol = 0;
        if (ac!=null){
             colnr = ((PTableBox)ac).getLastRightClickColumn();
             PDefaultTableColumnModel colModel = (PDefaultTableColumnModel)table.getColumnModel();
             maxcol = colModel.getColumnCount(true);
        }
        else{
            colnr = table.getSelectedColumn();
            maxcol = table.getColumnCount();
        }
        return new int[]{colnr,maxcol};
    }

    /**
     * Asks whether to fit the table to the page width, stores the answer in fitTableSize, and
     * prints through JTable.print in FIT_WIDTH or NORMAL mode with the print dialog shown. Only
     * CANCEL_OPTION stops here; any other answer, including CLOSED_OPTION from closing the dialog,
     * goes on to print with the checkbox's current state.
     */
    public static void tablePrintAction(JTable table){
        try{

            final String textDE="Größe anpassen";
            final String textEN="Fit Size";
            // PerformUtilities.getLanguageText picks one of the two labels; the dialog title is
            // chosen the same way.
            String setText = PerformUtilities.getLanguageText(textDE, textEN);
            final JCheckBox option = new JCheckBox(setText);
            option.setSelected(fitTableSize);
            setText = PerformUtilities.getLanguageText("Druckoptionen", "Print Options");

            final Object[] box = new Object[]{option};
            //Show dialog
            int ret = JOptionPane.showConfirmDialog(
                                    PComponentUtils.getScrollPaneForComponent(table),
                                    box,
                                    setText,
                                    JOptionPane.OK_CANCEL_OPTION);
            if (ret==JOptionPane.CANCEL_OPTION){
                return;
            }
            fitTableSize = option.isSelected();
            JTable.PrintMode pm = (fitTableSize)?JTable.PrintMode.FIT_WIDTH:JTable.PrintMode.NORMAL;

            // Arguments: print mode, no header or footer, show the print dialog, no attributes,
            // interactive, default print service.
            table.print(pm, null,null, true,null, true, null);
        }
        catch (PrinterException pe) {
            JOptionPane.showMessageDialog(table, "Printing Failed: " + pe.getMessage(), "Printing Result", JOptionPane.ERROR_MESSAGE);
        }
        catch (Throwable t) {
            if (pkg.trace) {
                pkg.getTracer().write(PPopupUnits.class.getSimpleName(), "tablePrintAction", t.toString());
            }
        }
    }


/**************************************************************************************
    PUT ALL (POPUP-) MENU RELATED METHODS FOR TREES TOGETHER
**************************************************************************************/

    public static void treeActions(AbstractControl ac, Component component, String action, boolean forceSelection){

        // The component must be a JTree. A wrong type, or any exception from a branch, is only
        // traced when pkg.trace is set; unknown action strings do nothing.
        try{
            JTree tree = (JTree)component;
            if (action.equals("Search...")){
                Object[] o = POptionPane.showSearchDialog(tree);
                if (o!=null){
                    ((POptionPane.SearchComponent)tree).setSearchString((String)o[0],((Boolean)o[1]).booleanValue());
                    ((POptionPane.SearchComponent)tree).search();
                }
                o = null;
            }
            else if (action.equals("Select All")){
                // Select All selects each node shown under an expanded parent; single-selection
                // trees are left alone.
                if (tree.getSelectionModel().getSelectionMode()!=TreeSelectionModel.SINGLE_TREE_SELECTION)
                    PPopupUnits.selectTreeNodes(tree,PTreeUtils.getRootNode(tree));
            }
            else if (action.equals("Open")){
                // A hidden root is removed from the selection first, so Open and Close act only on
                // nodes the user can see.
                if (!tree.isRootVisible())
                    tree.removeSelectionPath(PTreeUtils.node2TreePath(PTreeUtils.getRootNode(tree)));
                PPopupUnits.expandSelectedTreeNodes(tree);
            }
            else if (action.equals("Close")){
                if (!tree.isRootVisible())
                    tree.removeSelectionPath(PTreeUtils.node2TreePath(PTreeUtils.getRootNode(tree)));
                PPopupUnits.collapseSelectedTreeNodes(tree);
            }
            else if (action.equals("Copy")){
                // Copy always starts from the root; getTreeContent limits the output to the
                // selection by itself.
                StringBuilder content = new StringBuilder(PPopupUnits.getTreeContent(tree,PTreeUtils.getRootNode(tree)));
                PPopupUnits.copy(content.toString());
                content.setLength(0);
                content = null;
            }
            tree = null;
        }
        catch(Exception e){
            if (pkg.trace) {
                pkg.getTracer().write(PPopupUnits.class.getSimpleName(), "treeActions", e.toString());
            }
        }
    }

    //expand treestructure from selected nodes
    public static void expandSelectedTreeNodes(JTree tree)throws Exception{
        // Each selected node that is not yet expanded is expanded together with all its non-leaf
        // descendants. An already expanded selected node is skipped, leaving its subtree as it is,
        // and a hidden root at level 0 is skipped too.
        TreePath[] paths = tree.getSelectionPaths();
        if (paths!=null){
            int count = paths.length;
            for (int ii=0;ii<count;ii++){
                DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode)paths[ii].getLastPathComponent();
                if ((dmtn.getLevel()==0) && (!tree.isRootVisible())){
                    continue;
                }
                if (!tree.isExpanded(paths[ii])){
                    expandTreeNode(tree,dmtn);
                }
            }
        }
        paths = null;
    }

    public static void expandTreeNode(JTree tree, DefaultMutableTreeNode node)throws Exception{
        // Preorder visits parents before children, so paths are expanded top-down through
        // PTreeUtils.expandPath; leaves are skipped.
        Enumeration allsubs = node.preorderEnumeration();
        DefaultMutableTreeNode acth = null;
        while (allsubs.hasMoreElements()){
            acth = (DefaultMutableTreeNode)allsubs.nextElement();
            if (!acth.isLeaf()){
                PTreeUtils.expandPath(tree,acth);
            }
        }
    }

    //collapse treestructure from selected nodes
    public static void collapseSelectedTreeNodes(JTree tree)throws Exception{
        // Mirror of expandSelectedTreeNodes: a selected node that is not collapsed is collapsed
        // with all its inner descendants, and a hidden root is skipped.
        TreePath[] paths = tree.getSelectionPaths();
        if (paths!=null){
            int count = paths.length;
            for (int ii=0;ii<count;ii++){
                DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode)paths[ii].getLastPathComponent();
                if ((dmtn.getLevel()==0) && (!tree.isRootVisible()))
                    continue;
                if (!tree.isCollapsed(paths[ii]))
                    collapseTreeNode(tree,dmtn);
            }
        }
        paths = null;
    }
    public static void collapseTreeNode(JTree tree, DefaultMutableTreeNode node)throws Exception{
        // depthFirstEnumeration is postorder, so children are collapsed before their parents and
        // the start node last. Each inner node is therefore collapsed itself, not just hidden
        // below a collapsed parent.
        Enumeration allsubs = node.depthFirstEnumeration();
        DefaultMutableTreeNode acth = null;
        while (allsubs.hasMoreElements()){
            acth = (DefaultMutableTreeNode)allsubs.nextElement();
            // getLevel counts from the tree's real root, so this branch applies only to that root,
            // even when a subtree is being collapsed; a root that is skipped keeps its children
            // visible.
            if (acth.getLevel()<=0){
                //the root is only collapsed if it is visible and has a name
                if ((acth.toString().trim().length()!=0) && tree.isRootVisible()){
                    PTreeUtils.collapsePath(tree,acth);
                }
                continue;
            }
            if (!acth.isLeaf())
                PTreeUtils.collapsePath(tree,acth);
        }
    }

    /**
     * Adds a node of the subtree to the selection when its parent path is expanded.
     * JTree.isExpanded also requires every ancestor to be expanded, so only nodes currently shown
     * are selected. The root has no parent, so its own path is used, and it is selected only when
     * expanded.
     */
    public static void selectTreeNodes(JTree tree, DefaultMutableTreeNode node) throws Exception{
        Enumeration allsubs = node.preorderEnumeration();
        DefaultMutableTreeNode acth = null;
        while (allsubs.hasMoreElements()){
            boolean isvisible = true;
            acth = (DefaultMutableTreeNode)allsubs.nextElement();
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode)acth.getParent();
            TreePath tp = null;
            if (parent!=null){
                tp = PTreeUtils.node2TreePath(parent);
            }
            else{
                tp = PTreeUtils.node2TreePath(acth);
            }
            if (!tree.isExpanded(tp))
                isvisible = false;
            if (isvisible)
                tree.addSelectionPath(PTreeUtils.node2TreePath(acth));
        }
        acth = null;
    }

    /**
     * Builds an indented outline with one node per line and one tab per level; root "Root" with
     * child "A" and grandchild "A1" gives "Root\n\tA\n\t\tA1\n". A root with a blank name is left
     * out, and every level moves up by one. With a selection, a node is written only if its
     * "|"-joined path string is a prefix of some selected path, so ancestors of selected nodes are
     * included.
     */
    public static String getTreeContent(JTree tree, DefaultMutableTreeNode node) throws Exception{
        StringBuilder contentbuffer = new StringBuilder();
        try{
            Enumeration allsubs = node.preorderEnumeration();
            DefaultMutableTreeNode acth = null;
            boolean addrootaswell = true;
            TreePath[] onlySelected = tree.getSelectionPaths();
            int count = 0;
            if (onlySelected!=null)
                count = onlySelected.length;

            int startindex = 0;
            String fullpath;
            String actpath;
            while (allsubs.hasMoreElements()){
                acth = (DefaultMutableTreeNode)allsubs.nextElement();
                if ((acth.getLevel()==0) && (acth.toString().trim().length()==0)){
                    addrootaswell = false;
                    continue;
                }
                if (count>0){
                    fullpath = PTreeUtils.treePath2String(PTreeUtils.node2TreePath(acth),"|");
                    // The scan over the selected paths starts at startindex, which grows by one
                    // each time a node's path equals a selected path.
                    for (int ii=startindex;ii<count;ii++){
                        actpath = PTreeUtils.treePath2String(onlySelected[ii],"|");
                        if (actpath.startsWith(fullpath)){
                            if (actpath.equals(fullpath))
                                startindex++;
                            int level = acth.getLevel();
                            if (addrootaswell == false)
                                level--;
                            contentbuffer.append(PPopupUnits.getTabs(level)+acth.toString()+"\n");
                            break;
                        }
                    }
                }
                else{
                    int level = acth.getLevel();
                    if (addrootaswell == false)
                        level--;
                    contentbuffer.append(PPopupUnits.getTabs(level)+acth.toString()+"\n");
                }
            }
            return contentbuffer.toString();
        }
        catch (OutOfMemoryError oe){
            contentbuffer = null;
            System.gc();
            throw new Exception(oe.toString());
        }
    }

    /**
     * Returns level tab characters, e.g. "\t\t" for 2 and "" for 0. A negative level makes the
     * StringBuilder constructor throw NegativeArraySizeException.
     */
    public static String getTabs(int level){
        StringBuilder contentbuffer = new StringBuilder(level);
        for (int ii=1;ii<=level;ii++){
            contentbuffer.append("\t");
        }
        return contentbuffer.toString();
    }




/**************************************************************************************
    PUT ALL (POPUP-) MENU RELATED METHODS FOR LISTS TOGETHER
**************************************************************************************/


    /**
     * Action methods for JLists
     *
     *Call this method to handle the selected action ("Select All", "Save", copy otherwise) in a JList
     * This method takes the following parameters:
     * @param component as Component, which represents the corresponding JList
     * @param action as String which represent the demanded action (s.a. "Select All", "Save" etc..)
     * @param forceSelection as boolean, not evaluated
     */
    public static void listActions(Component component, String action, boolean forceSelection){
        // Select All needs multiple-interval mode and at least one element. Every other action
        // shows the wait cursor; Save writes the selection to a file and anything else copies it.
        // Exceptions end the method silently, but the finally block still restores the cursor.
        Window w = null;
        Cursor currcursor = null;
        try{
            JList dglist = (JList) component;
            if (action.equals("Select All")){
                int modelsize = dglist.getModel().getSize();
                if (modelsize>0 && ((dglist.getSelectionMode()==ListSelectionModel.MULTIPLE_INTERVAL_SELECTION) && (dglist.getModel().getSize()>0))){
                        dglist.setSelectionInterval(0,(dglist.getModel().getSize()-1));
                }
            }
            else{
                //change cursor
                w = SwingUtilities.windowForComponent(component);
                if (w instanceof RootPaneContainer){
                    currcursor = ((RootPaneContainer) w).getGlassPane().getCursor();
                    setCursor(currcursor,w,true);
                }
                else
                    w = null;
                if (action.equals("Save")){
                    writeListContent(dglist,w);
                }
                else{
                    StringBuilder content = getListContent(dglist);
                    copy(content.toString());
                    content.setLength(0);
                    content = null;

                }
            }
            dglist = null;
        }
        catch(Exception e){
            return;
        }
        finally{
            setCursor(currcursor,w,false);
        }

        w = null;
        currcursor = null;
    }

    /**
     * Returns the selected elements one per line, preceded by the header label text when there is
     * one, with no trailing line break. When the list lacks focus or has no selection, a
     * multiple-interval list first gets all elements selected, which changes the visible
     * selection. Other lists with nothing selected give an empty result.
     */
    public static StringBuilder getListContent(JList dglist)throws Exception{
        StringBuilder content = new StringBuilder();
        //get selection
       int selectionmode = dglist.getSelectionMode();//remember selectionmode
       if (!dglist.hasFocus() || (dglist.getSelectedIndices().length<1)){
           if (selectionmode==ListSelectionModel.MULTIPLE_INTERVAL_SELECTION)
                dglist.setSelectionInterval(0,(dglist.getModel().getSize()-1));
       }
       int[] rows = dglist.getSelectedIndices();
       int maxrow = rows.length; //how many selected rows
       if (maxrow<1)//no selection
            return new StringBuilder();
       String headerline=null;

       // The header comes from a JLabel set as the column header of a JScrollPane that is the
       // list's direct parent; blank header text is left out.
       if (dglist.getParent() instanceof JScrollPane){
             JViewport headerpane = ((JScrollPane)(dglist.getParent())).getColumnHeader();
           if (headerpane.getView() instanceof JLabel)
                headerline = ((JLabel)headerpane.getView()).getText();
       }

       //get content
       if ((headerline!=null) && (headerline.trim().length()>0)){
            content.append(headerline+"\n");
       }
       headerline = null;
       for (int actrow=0;actrow<maxrow;actrow++){
            // append(Object) goes through String.valueOf, so a null element is written as "null".
            content.append(dglist.getModel().getElementAt(rows[actrow]));
            if (actrow<(maxrow-1))
                content.append("\n");

       }

       return content;
    }

    /**
     * Writes only the currently selected elements, without the select-all step that getListContent
     * performs. Every line, the header included, ends with the platform line separator from
     * println. Returns without writing when no file is chosen or openWriter yields null.
     */
    public static void writeListContent(JList dglist, Window w) throws Exception{

        PrintWriter pw   = null ;
        ESystem.getObject().setFilefilter( "txt" ) ;
        File outputfile = ESystem.getObject().showSaveDialog( w ) ;
        if( outputfile != null ){
            pw = ESystem.getObject().openWriter( outputfile.getCanonicalPath(), w ) ;
        }
        if( pw == null )
           return ;

        int[] rows = dglist.getSelectedIndices();
        int maxrow = rows.length;  //how many selected rows
        ListModel model = dglist.getModel();
        String headerline=null;
         if (dglist.getParent() instanceof JScrollPane){
              JViewport headerpane = ((JScrollPane)(dglist.getParent())).getColumnHeader();
            if (headerpane.getView() instanceof JLabel)
                 headerline = ((JLabel)headerpane.getView()).getText();
        }

        if ((headerline!=null) && (headerline.trim().length()>0)){
             pw.println(headerline);
        }
        headerline = null;

        for (int row=0;row<maxrow;row++){//loop through selected rows
            pw.println( model.getElementAt(rows[row]));
        }

        model = null;
        pw.close();
    }





/**************************************************************************************
    PUT ALL OTHER (POPUP-) MENU METHODS  TOGETHER
**************************************************************************************/

    /*****************************************************
                copy
    *****************************************************
    Argumente 	: text String der zu kopierende Text
    Rückgabewert 	: -
    ******************************************************/
    public static void copy(String text) throws Exception{
        // The StringSelection serves as both the contents and their owner, so no separate owner
        // object is needed.
        StringSelection transfer = new StringSelection(text);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transfer,transfer);
    }

    /*****************************************************
                paste
    *****************************************************
    Argumente 	: -
    Rückgabewert 	: String mit pastetext
    ******************************************************/
    public static StringBuilder paste() throws Exception{
        // Any object serves as requestor for getContents. A clipboard without text makes
        // getTransferData throw UnsupportedFlavorException to the caller.
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        StringBuilder returnvalue = new StringBuilder(clipboard.getContents(new Object()).getTransferData(DataFlavor.stringFlavor).toString());
        clipboard = null;
        return returnvalue;
    }


    /**
     * With wait true, the glass pane shows the wait cursor and becomes visible. With wait false
     * and a non-null cursor, the saved cursor is put back and the glass pane hidden. When w is
     * non-null it must be a RootPaneContainer; a null w, or a null cursor on restore, does
     * nothing. Callers read the current cursor first and pass it to both calls.
     */
    public static void setCursor(Cursor cursor, Window w, boolean wait){
        if (w!=null){
            //change cursor
            if (wait){
                ((RootPaneContainer)w).getGlassPane().setCursor( java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
                ((RootPaneContainer)w).getGlassPane().setVisible(true);
            }
            else if (cursor!=null){
                ((RootPaneContainer)w).getGlassPane().setCursor(cursor);
                ((RootPaneContainer)w).getGlassPane().setVisible(false);
            }
        }
    }



    /**
     * Appends content to the current clipboard text on a new line; "abc" and "def" give
     * "abc\ndef". A null content does nothing, and a clipboard without text throws to the caller.
     */
    public static void copyAppend(String content) throws Exception{
        if (content==null)
            return;
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        StringBuffer returnvalue = new StringBuffer(clipboard.getContents(new Object()).getTransferData(DataFlavor.stringFlavor).toString());
        returnvalue.append("\n"+content);
        StringSelection transfer = new StringSelection(returnvalue.toString());
        clipboard.setContents(transfer,transfer);

        clipboard = null;
        returnvalue = null;
    }

    /*****************************************************
                disableItems
    *****************************************************
    Argumente 	: menuitems zu disablende JMenuItem[]
    Rückgabewert 	: -
    ******************************************************/
    public static void disableItems(JMenuItem[] menuitems){
        // Null entries are skipped, so the array may have gaps.
        for (int actpos=0;actpos<menuitems.length;actpos++){
            if (menuitems[actpos]!=null)
                menuitems[actpos].setEnabled(false);
        }

    }
    /**
     * Enables each non-null menu exactly when it holds at least one enabled item. JMenu.getItem
     * returns null for separators and other non-item components, and those are skipped; a menu
     * with no enabled items, or no items at all, is disabled.
     */
    public static void checkMenus(JMenu[] menu){
        boolean found = false;
        for (int ii=0;ii<menu.length;ii++){
            if (menu[ii]!=null){
                found = false;
                for (int jj=0;jj<menu[ii].getItemCount();jj++){
                    JMenuItem menuitem = menu[ii].getItem(jj);
                    if ((menuitem!=null) && (menuitem.isEnabled())){
                        found = true;
                        break;
                    }
                }
                menu[ii].setEnabled(found);
            }
        }
    }

    /**
     * True only when the clipboard holds non-empty text; any exception, for instance with non-text
     * contents, gives false.
     */
    public static boolean isClipboard(Component comp){
        try{
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            String content = clipboard.getContents(comp).getTransferData(DataFlavor.stringFlavor).toString();
            if ((content==null) || (content.length()<=0))
                return false;//no content
            return true;//content available
        }
        catch (Exception ex){
            return false;
        }
    }

    /**
     * Converts the click point to screen coordinates and takes the parent window's bounds minus
     * its insets as the area the menu should stay within. It then chooses the placement through
     * getPreferredBounds and converts that rectangle's location back to coordinates relative to
     * origin.
     */
    public static Point getPopupLocation(JPopupMenu menu, Component origin, int autopositionx, int autopositiony){
        Point menuizedOriginlocation = new Point(autopositionx,autopositiony);
        SwingUtilities.convertPointToScreen(menuizedOriginlocation,origin);

        // origin must be inside a window: windowForComponent returns null otherwise, and getBounds
        // then throws.
        Window parentWindow = SwingUtilities.windowForComponent(origin);

        Rectangle screenrec = parentWindow.getBounds();
        screenrec.x+=parentWindow.getInsets().left;
        screenrec.y+=parentWindow.getInsets().top;
        screenrec.width-=(parentWindow.getInsets().left+parentWindow.getInsets().right);
        screenrec.height-=(parentWindow.getInsets().top+parentWindow.getInsets().bottom);


            /*
            At this point, screenrec is the bounds of the popup menu's parent in screen coordinates.
            menuizedOriginlocation is the click point in screen coordinates. */

        /*
            the menu is placed at the position around the click point
            where most of it is visible */
        Dimension menusize = menu.getPreferredSize();
        Point menuposition = getPreferredBounds(screenrec,menuizedOriginlocation,menusize).getLocation();
        SwingUtilities.convertPointFromScreen(menuposition,origin);
        return menuposition;
    }

    /**
     * Tries the menu south-east, south-west, north-east and north-west of the click, clips each to
     * snapTo and keeps the largest clipped area; ties keep the earlier candidate because the
     * comparison is strict. Example: snapTo 0,0,800,600, click 700,100, menu 200x150 gives areas
     * 15000, 30000, 10000 and 20000, so south-west wins at 500,100. The clipped rectangle is
     * returned, so its location may differ from the unclipped corner.
     */
    public static Rectangle getPreferredBounds(Rectangle snapTo,Point clickPoint,Dimension menuSize){
        //for each possible position, compute the bounds of the menu [in screen coords]
        Rectangle[] possibleBounds = new Rectangle[4];
        possibleBounds[0]=new Rectangle(clickPoint.x,clickPoint.y,menuSize.width,menuSize.height); //southeast of the cursor
        possibleBounds[1]=new Rectangle(clickPoint.x-menuSize.width,clickPoint.y,menuSize.width,menuSize.height); // southwest of the cursor
        possibleBounds[2]=new Rectangle(clickPoint.x,clickPoint.y-menuSize.height,menuSize.width,menuSize.height); //northeast of the cursor
        possibleBounds[3]=new Rectangle(clickPoint.x-menuSize.width,clickPoint.y-menuSize.height,menuSize.width,menuSize.height); //northwest of the cursor

        // Starts with area 0, so a candidate replaces it only when its width times height is
        // larger. If none is, the empty rectangle at 0,0 is returned.
        Rectangle largestRectangle = new Rectangle();
        Rectangle candidate;

        for (int i=0;i<4;i++){
            candidate = snapTo.intersection(possibleBounds[i]);

            if (getRecBaseSize(candidate)>getRecBaseSize(largestRectangle)){
                /* area of the candidate rectangle is bigger than the current
                    largest rectangle */
                largestRectangle.setBounds(candidate);
            }
        }
        candidate = null;
        return largestRectangle;
    }

    /**
     * Width times height, used only to compare candidates.
     */
    protected static int getRecBaseSize(Rectangle rec){
        return (rec.width*rec.height);
    }



    /*****************************************************
                imageActions
    *****************************************************
    Argumente 	: ac ImageControl, comp Component des Controls, action die Aktion
    Rückgabewert 	: -
    ******************************************************/
    public static void imageActions(AbstractControl ac, Component comp, String action){
            // Only "Copy" is handled: the glass pane shows the wait cursor while the EImage copies
            // itself to the clipboard, and the finally block restores the saved cursor. Other
            // actions leave w null, so the cursor is never touched.
            Window w = null;
            Cursor cursor = null;
            try{
                if (action.equals("Copy")){
                //change cursor
                    w = SwingUtilities.windowForComponent(comp);
                    if (w instanceof RootPaneContainer){
                        cursor = ((RootPaneContainer)w).getGlassPane().getCursor();
                        ((RootPaneContainer)w).getGlassPane().setCursor(
                                java.awt.Cursor.getPredefinedCursor(
                                java.awt.Cursor.WAIT_CURSOR));
                        ((RootPaneContainer)w).getGlassPane().setVisible(true);
                    }
                    else
                        w = null;
                    ((EImage)ac).copy2Clipboard();
                }
            }
            catch(Exception e){
                return;
            }
            finally{
                if (w!=null){
                    ((RootPaneContainer)w).getGlassPane().setCursor(cursor);
                    ((RootPaneContainer)w).getGlassPane().setVisible(false);
                }
            }
            w = null;
            cursor = null;
    }

    /*****************************************************
                staticActions
    *****************************************************
    Argumente 	: ac der StaticText, component ControlComponent, action die Aktion
    Rückgabewert 	: -
    ******************************************************/
    public static void staticActions(AbstractControl ac, Component component, String action){
        // Copies the EStaticText's text or hyperlink, replacing or extending the clipboard.
        // Unknown actions do nothing, and errors are swallowed.
        try{
            if (action.equals("Copy")){
                copy(((EStaticText)ac).getText());
            }
            else if (action.equals("Copy & Append")){
                copyAppend(((EStaticText)ac).getText());
            }
            else if (action.equals("Copy Link Location")){
                copy(((EStaticText)ac).getHyperlink());
            }

        }
        catch (Exception e){
        }
    }

    public static void selectStaticText(JComponent comp){
        try{
            // Makes the component opaque and paints it in the colours PerformUtilities.getUIColor
            // returns for the text-field selection keys. Callers must keep the old background,
            // foreground and opacity to pass to deselectStaticText, which undoes this.
            comp.setOpaque(true);
            comp.setBackground(PerformUtilities.getUIColor("TextField.selectionBackground"));
            comp.setForeground(PerformUtilities.getUIColor("TextField.selectionForeground"));
            comp.repaint();
        }
        catch(Exception pe){
        }
    }

    public static void deselectStaticText(JComponent comp, Color oldbackground, Color oldforeground, boolean itsoldmode){
        try{
            comp.setBackground(oldbackground);
            comp.setForeground(oldforeground);
            comp.setOpaque(itsoldmode);
            comp.repaint();
        }
        catch(Exception pe){
        }
    }


/**************************************************************************************
    convertPointToScreen
**************************************************************************************/

    public static Frame getActiveFrame(){
        // Returns the first Frame that reports itself active, or null when none is or the lookup
        // fails. Dialogs are not Frames, so they are never returned.
        Frame frame = null;
        try{
            Frame[] frames = Frame.getFrames();
            for (int ii=0;ii<frames.length;ii++){
                if (frames[ii].isActive()){
                    frame = frames[ii];
                    break;
                }
            }
            frames = null;
        }
        catch(Throwable t){
        }
        return frame;
    }

    /**
     * Converts clickpoint in place from origin's coordinates to screen coordinates. When origin
     * sits in a JViewport, its grandparent must be a JScrollPane. Negative coordinates are then
     * shifted by the scroll offsets, and the point is pulled back so the window fits on the
     * available screen at its preferred size; x 1100 with width 300 on a 1280-wide screen becomes
     * 980. Outside a viewport, no clamping is done.
     */
    public static void convertPointToScreen(Point clickpoint, Component origin,Window window) throws Exception{
        SwingUtilities.convertPointToScreen(clickpoint,origin);
        //special for JViewport
        if (origin.getParent() instanceof JViewport){

            JScrollPane pane = (JScrollPane)origin.getParent().getParent();
           int voffset = pane.getVerticalScrollBar().getValue();
           int hoffset = pane.getHorizontalScrollBar().getValue();
           if (clickpoint.x<0)
                clickpoint.x+=hoffset;
           if (clickpoint.y<0)
                clickpoint.y+=voffset;
            Dimension screen = PerformUtilities.getAvailableScreenSize();
            Dimension pref = window.getPreferredSize();
            if (clickpoint.x+pref.width>screen.width)
                clickpoint.x = screen.width-pref.width;
            if (clickpoint.y+pref.height>screen.height)
                clickpoint.y = screen.height-pref.height;
        }
    }

/**************************************************************************************
    inner class Searcheditorpane
**************************************************************************************/
    public static class SearchEditorPane extends JEditorPane implements KeyListener,MouseListener,
                                                                        POptionPane.SearchComponent{
        /**
         * Delegate that holds the search string and mode; every SearchComponent call is forwarded
         * to it.
         */
        protected SearchText searchHtml = null;

        /**
         * Both constructors end in init, so the listeners and the SearchText delegate exist
         * whatever content is passed.
         */
        public SearchEditorPane(){
            super();
            init();
        }
        public SearchEditorPane(String contentType, String text){
            super(contentType,text);
            init();
        }

        private void init(){
            addMouseListener(this);
            addKeyListener(this);
            searchHtml = new SearchText(this);
        }

        public void mousePressed(MouseEvent evt){}
        /**
         * Releasing the right button opens the shared system popup at the click position.
         */
        public void mouseReleased(MouseEvent evt){
            if (SwingUtilities.isRightMouseButton(evt)){
                PerformUtilities.SystemPopupMenu.show(this,null,evt.getX(),evt.getY());
            }
        }
        public void mouseClicked(MouseEvent evt){}
        public void mouseEntered(MouseEvent evt){}
        public void mouseExited(MouseEvent evt){}

        public void keyPressed(KeyEvent evt){}
        public void keyTyped(KeyEvent evt){}
        public void keyReleased(KeyEvent evt){
            // getModifiers must equal CTRL_MASK exactly, so Ctrl+Shift+F does nothing. Ctrl+F
            // always asks for a new string; Ctrl+N repeats the last search and asks only when no
            // string is set.
            if (evt.getModifiers() == InputEvent.CTRL_MASK){
                switch (evt.getKeyCode()){
                    case KeyEvent.VK_F: {
                        if (showSearchDialog(true)){
                            search();
                        }
                        break;
                    }
                    case KeyEvent.VK_N: {
                        if (showSearchDialog(false)){
                            search();
                        }
                        break;
                    }
                }
            }
        }

        //interface searchcomponent
        public void setSearchString(String stringtoadd, boolean casesensitive){
            searchHtml.setSearchString(stringtoadd,casesensitive);
        }
        public void search(){
            searchHtml.search();
        }
        protected boolean showSearchDialog(boolean asknew){
            return searchHtml.showSearchDialog(asknew);
        }

         /**
          * Removes the pane's own listener registrations and drops the delegate when the pane is
          * collected.
          */
         protected void finalize() throws Throwable{
            this.removeMouseListener(this);
            this.removeKeyListener(this);
            this.searchHtml = null;
        }
    }

/**************************************************************************************
    inner class Searchtext
**************************************************************************************/

    public static class SearchText{
        /**
         * The component the search runs on through PTextUtils.search.
         */
        protected JTextComponent textComponent = null;
        protected String searchString = null;
        protected boolean searchCaseSensitive = false;
        //0: plain text, 1: text ended with '*', 2: text started with '*'
        private int searchMode = 0;

        public SearchText(JTextComponent textComponent){
            this.textComponent = textComponent;
        }

        //interface searchcomponent
        public void setSearchString(String stringtoadd, boolean casesensitive){
            // The case flag is stored even for an empty string. An empty or null string clears
            // searchString but leaves searchMode as it was.
            searchCaseSensitive = casesensitive;
            if ((stringtoadd==null) || (stringtoadd.length()==0)){
                searchString = null;
                return;
            }
            // Examples: "abc*" gives mode 1 and "abc"; "*abc" gives mode 2 and "abc"; "*abc*" is
            // checked for the trailing star first and gives mode 1 and "*abc"; a lone "*" stays
            // mode 0 with "*".
            if (stringtoadd.endsWith("*")){
                if (stringtoadd.length()>1){
                    searchMode = 1;
                    searchString = stringtoadd.substring(0,stringtoadd.length()-1);
                }
                else{
                    searchMode = 0;
                    searchString = stringtoadd;
                }
            }
            else if (stringtoadd.startsWith("*")){
                searchMode = 2;
                searchString = stringtoadd.substring(1);
            }
            else{
                searchMode = 0;
                searchString = stringtoadd;
            }
        }

        public void search(){
            try{
                // Every Throwable from PTextUtils.search is swallowed.
                PTextUtils.search(textComponent,searchString,searchCaseSensitive,searchMode);
            }
            catch(Throwable t){
            }
        }

        /**
         * Opens the dialog when asknew is true or no string is set, and returns true if the user
         * confirmed, even with an empty string, which leaves searchString null. Otherwise returns
         * true so the stored string is reused.
         */
        public boolean showSearchDialog(boolean asknew){
            try{
                if ((searchString==null) || (asknew==true)){
                    Object[] o = POptionPane.showSearchDialog(textComponent);
                    if (o!=null){
                        setSearchString((String)o[0],((Boolean)o[1]).booleanValue());
                        return true;
                    }
                    return false;
                }
                if (searchString==null)
                    return false;
                return true;
            }
            catch(Exception e){
                return false;
            }
        }

         /**
          * Drops the references to the component and the search string when this object is
          * collected.
          */
         protected void finalize() throws Throwable{
            this.textComponent = null;
            this.searchString = null;
        }
    }
}
