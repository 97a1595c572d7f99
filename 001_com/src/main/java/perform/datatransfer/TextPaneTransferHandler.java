/*
 * Moves content in and out of a JTextPane, treating it as HTML. Export always builds an
 * HTMLTransferable from the exported text and its extracted plain version; a null export becomes
 * an empty string selection. Import accepts only HTMLTransferable's flavors. An HTML flavor first
 * asks the user to confirm and then replaces the whole document; any other accepted flavor
 * replaces just the selection.
 */
package perform.datatransfer;

import com.caldadex.services.tools.pkg;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.StringReader;

import javax.swing.JComponent;
import javax.swing.JTextPane;

import perform.POptionPane;
import perform.PerformUtilities;
import perform.html.editor.HTMLComponents;
import perform.html.editor.HTMLUtilities;

public class TextPaneTransferHandler extends StringTransferHandler 

{

    /**

      *  Convenience method getDragEnabled for open modules.

      */

    public static boolean getDragEnabled( JTextPane textPane)

             throws Throwable

    {

        return textPane.getDragEnabled();

    }

    
    /**

      *  Convenience method setDragEnabled for open modules.

      */

    public static void setDragEnabled( JTextPane textPane, boolean dragEnabled)

        throws Throwable

    {

        textPane.setDragEnabled( dragEnabled);        

    }

    /**

      *  Nothing to clean up after the export.

      */

    @Override

    protected void cleanup( JComponent c, boolean remove)

    {

    }
    
    
    
    /**

      *  Checks for a supported transfer flavor.

      */

    public boolean canImport( JComponent c, DataFlavor[] flavors)

    {

        // True exactly when getTransferFlavor finds a flavor from
        // HTMLTransferable.supportedFlavors.
        if ( this.getTransferFlavor( c, flavors) != null) return true;

        
        return false; 

    } 
    

    
    /**

      *  Create a Transferable to use as the source for a data 

      *  transfer.

      */

    @Override

    protected Transferable createTransferable( JComponent c)

    {
        
        // For a plain JTextPane this is null when nothing is selected, unless the document is
        // empty.
        String htmlText = this.exportString( c);

        // A null export still yields a transferable, carrying an empty string.
        if ( htmlText != null)
        {

            // Extraction runs even when the exported text is plain selected text.
            String plainText = HTMLUtilities.extractText( new StringReader( htmlText));

        
 
             return new HTMLTransferable(htmlText, plainText);
        } return new StringSelection("");

    }

    
    /**

      *  For insertions; important via <<HTML Component>>.

      */   
    
    protected String exportString( JComponent c) 
    {

         
         // This subclass supplies its own HTML for the selection.
         if ( c instanceof HTMLComponents.TextPane)
         {


             return ( (HTMLComponents.TextPane)c).getSelectedHtmlText();

             
         }         
         else
         {

             JTextPane textPane = ( JTextPane)c;

             int selPos0 = textPane.getSelectionStart(), selPos1 = textPane.getSelectionEnd(),

                 ctLength = textPane.getDocument().getLength();

             
             // Whole document selected: export the complete text ..

             if ( (selPos0 == 0) && (selPos1 == ctLength))

             {

                 // In a document of length 10, a selection of 0 to 10 exports getText, the full
                 // content as written by the pane's editor kit. A selection of 2 to 5 exports only
                 // the plain characters from getSelectedText.
                 return textPane.getText();

             }
             else return textPane.getSelectedText();
             
         }
        
    }   
    
    
    /**

      *  Returns a matching HTML Flavor from a single component Flavors[] array.

      */       

    public DataFlavor getTransferFlavor( JComponent c, DataFlavor[] flavors)

    { 

        try
        {

            int nFlavors = flavors.length;
            
            // The first offered flavor that also appears in supportedFlavors wins. Unlike the text
            // area handler, string and file-list flavors have no separate path.
            for ( int i = 0; i < nFlavors; i++) 

            { 

                int ctFlavors = HTMLTransferable.supportedFlavors.length;

                for ( int ii = 0; ii < ctFlavors; ii++)

                { 

                    if ( HTMLTransferable.supportedFlavors[ ii].equals( flavors[ i])) return flavors[ i]; 

                
                }
                
            } 

            
            return null;

        } 

        catch ( Exception e) {} 
        
        
        return null;

    }


    /**

      *  This is used to import a transfer from a source.

      */    

    public boolean importData( JComponent c, Transferable t)

    {

        DataFlavor flavor = this.getTransferFlavor( c, t.getTransferDataFlavors());

        
        if ( flavor != null)

        {

            try 
            {

                // This one test decides both whether the user is warned and how the text is
                // replaced.
                boolean isHtmlFlavor = HTMLTransferable.isHtmlFlavor( flavor);

                
                if ( isHtmlFlavor)
                {

                    // Text is replaced -> warn

                    String warningText = null;
                    boolean bConfirm = false;


                    // The warning comes in two language variants passed to getLanguageText.
                    warningText = PerformUtilities.getLanguageText(

                        "Das aktuelle Dokument geht verloren! Fortsetzen ?",

                        "Current Document will be lost! Continue ?"

                    );


                    // The dialog's boolean result is taken as confirmation. A false result cancels
                    // before any data is read, leaving the document unchanged.
                    bConfirm = POptionPane.showMessageDialog( warningText, false, null);

                    
                    if ( ! bConfirm) {return false;}                    
                    
                    
               }
                
                
                // Data that is not a String throws ClassCastException, which is caught below and
                // gives false.
                String str = ( String)t.getTransferData( flavor);
                
                
                this.importString( c, str, isHtmlFlavor);                

                
                return true;
            
                
            } 
            
            catch ( Exception e) 
            {

                // Errors are traced only when pkg.trace is set; the method then returns false.
                if(pkg.trace) {pkg.getTracer().write( "TextPaneTransferHandler", "importData", e.toString());}

            }

        }
        
        
        return false;

    }

    
    /**

      *  For insertions; important via <<HTML Component>>.

      */ 
    
    protected void importString( JComponent c, String str, boolean isHtmlFlavor) 
    {
            
            // An HTML flavor replaces the whole document, as the warning says. Otherwise
            // replaceSelection swaps out the selected text, or inserts at the caret when nothing
            // is selected.
            if ( isHtmlFlavor) this.importString( c, str);
            else ( ( JTextPane)c).replaceSelection( str);
            

    }  


    /**

      *  For insertions; important via <<HTML Component>>.

      */ 
    
    protected void importString( JComponent c, String str) 
    {

        JTextPane tp = ( JTextPane)c;

        // setText discards all existing content; the string is read by the pane's current editor
        // kit.
        tp.setText( str);

        
    }

    
    
   
 
}
