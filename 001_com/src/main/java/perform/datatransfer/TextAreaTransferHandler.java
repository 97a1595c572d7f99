/*
 * Moves text in and out of a JTextArea by drag and drop or clipboard. When transferHtml is off, it
 * exports the selection, or the whole text if nothing is selected, as a plain string. It accepts
 * string or file-list data in that mode. When transferHtml is on, it always exports the whole text
 * as an HTMLTransferable carrying HTML and plain versions. It then accepts only HTMLTransferable's
 * flavors. canImport and importData share getTransferFlavor, and every successful import replaces
 * the whole text.
 */
package perform.datatransfer;

import com.caldadex.services.tools.pkg;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextArea;

import perform.html.editor.HTMLUtilities;

public class TextAreaTransferHandler extends StringTransferHandler 

{

    /**
     * Fixed by the constructor; it selects both the export format and the set of accepted import
     * flavors.
     */
    protected boolean transferHtml = false;

    public TextAreaTransferHandler( boolean transferHtml)

    {

        this.transferHtml = transferHtml;

    }

    
    /**

      *  Convenience method getDragEnabled for open modules.

      */

    public static boolean getDragEnabled( JTextArea textArea)

             throws Throwable

    {

        return textArea.getDragEnabled();

    }

    
    /**

      *  Convenience method setDragEnabled for open modules.

      */

    public static void setDragEnabled( JTextArea textArea, boolean dragEnabled)

        throws Throwable

    {

        textArea.setDragEnabled( dragEnabled);        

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

       // In HTML mode exportString ignores the selection, so the whole text is exported.
       if (this.transferHtml)

       {

           String htmlText = this.exportString( c), plainText;

           // The plain text version is offered alongside the HTML text

           if ( htmlText.toLowerCase().indexOf( "<html>") != -1)   

           {

               // The check lowercases first, so "<HTML>" also matches. Text without the tag, such
               // as "Hi", is offered unchanged as both versions.
               plainText = HTMLUtilities.extractText( new StringReader( htmlText));

           } 

           else plainText = htmlText;

           
           return new HTMLTransferable( htmlText, plainText);                

       } 

       else return new StringSelection( this.exportString( c));

    }

    
    /**

      *  For insertions; important via <<Component>>.

      */   
    
    protected String exportString( JComponent c) 
    {

         // The handler assumes a JTextArea; any other component throws ClassCastException here.
         JTextArea textArea = ( JTextArea)c;
         
         String selected = textArea.getSelectedText();

         // getSelectedText yields null when nothing is selected. So only plain mode with a
         // selection exports the selection; every other case exports the full text.
         if ( !this.transferHtml && selected != null) return selected;

         return textArea.getText();
        
    }   
    
    
    /**

      *  Returns a matching Flavor from a single component Flavors[] array.

      */       

    public DataFlavor getTransferFlavor( JComponent c, DataFlavor[] flavors)

    { 

        // Exceptions, such as a null flavors array, end in the null result below.
        try
        {

            int nFlavors = flavors.length;

            // Offered flavors are scanned in the source's order, so the first offered flavor that
            // matches wins. For example, offered [fileList, string] in plain mode returns
            // fileList.
            for ( int i = 0; i < nFlavors; i++) 

            { 

                // In HTML mode only HTMLTransferable.supportedFlavors count; string and file list
                // match only if that array holds them.
                if ( this.transferHtml)

                {                   

                    int ctFlavors = HTMLTransferable.supportedFlavors.length;


                    for ( int ii = 0; ii < ctFlavors; ii++)

                    { 

                        if ( HTMLTransferable.supportedFlavors[ ii].equals( flavors[ i])) return flavors[ i]; 


                    }

                }


                // Check for text (or file list support) ...

                else 

                {

                     if ( DataFlavor.stringFlavor.equals( flavors[ i]) ||

                          DataFlavor.javaFileListFlavor.equals( flavors[ i])

                        ) 

                        return flavors[ i];
                     

                }


            } 

            
            // Null means no acceptable flavor, which makes canImport and importData return false.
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

        
        // With no matching flavor the text is left untouched.
        if ( flavor != null)

        {

            try 
            {

                String str = null;
                
                
                // Files are imported as their paths, one per line ..

                if ( t.isDataFlavorSupported( DataFlavor.javaFileListFlavor))

                {

                    // The file list is read whenever the transferable supports it, whichever
                    // flavor was matched above.
                    List fileList = ( List)t.getTransferData( DataFlavor.javaFileListFlavor);
                    Iterator iterator = fileList.iterator();

                    StringBuffer buf = new StringBuffer();
                    
                    
                    while (iterator.hasNext())

                    {

                        File file = ( File)iterator.next();

                        // Two files give two lines, each ending in a newline, the last one
                        // included. getCanonicalPath may throw IOException, which is caught below.
                        buf.append( file.getCanonicalPath() + "\n");
                       

                    }
                    
                    str = buf.toString();
                    
            
                }
                else str = ( String)t.getTransferData( flavor);
                    
            
                
                // importString replaces the entire text rather than inserting at the caret.
                this.importString( c, str);

                
                return true;
            
                
            } 
            
            catch ( Exception e) 
            {

                // Failures such as a wrong data type or an I/O error are traced only when
                // pkg.trace is set, then fall through to false.
                if(pkg.trace) {pkg.getTracer().write( "TextAreaTransferHandler", "importData", e.toString());}

            }

        }

        
        return false;

    }

    
    /**

      *  For insertions; important via <<Component>>.

      */ 
    
    protected void importString( JComponent c, String str) 
    {

        JTextArea textArea = ( JTextArea)c;

        
        textArea.setText( str);

        
    }

    
    
   
 
}
