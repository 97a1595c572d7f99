package perform.datatransfer;

import com.caldadex.services.tools.pkg;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextField;

import perform.PPopupUnits;

/**
 * Text field handler that accepts plain strings and file lists.
 */
public class TextFieldTransferHandler extends StringTransferHandler 

{

    
    /**

      *  Convenience method for open modules.

      */

    public static boolean getDragEnabled( JTextField textField)

             throws Throwable

    {

        return textField.getDragEnabled();

    }

    
    /**

      *  Convenience method setDragEnabled for open modules.

      */

    public static void setDragEnabled( JTextField textField, boolean dragEnabled)

        throws Throwable

    {

        textField.setDragEnabled( dragEnabled);               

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

        // Accepts exactly when getTransferFlavor finds a match.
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

        // Exports the whole field text, not only the selection.
        return new StringSelection( this.exportString( c));
        
    }

    
    /**

      *  For insertions; important via <<Component>>.

      */   
    
    protected String exportString( JComponent c) 
    {

         // Throws ClassCastException for anything but a JTextField.
         JTextField tComp = ( JTextField)c;
         
         return tComp.getText();
        
    }   
    
    
    /**

      *  Returns a matching Flavor from a single component Flavors[] array.

      */       

    public DataFlavor getTransferFlavor( JComponent c, DataFlavor[] flavors)

    { 

        // An exception from a null array turns into null, meaning no import.
        try
        {

            int nFlavors = flavors.length;

            for ( int i = 0; i < nFlavors; i++)  
            {

               // Check for text (or file list support) ...

                if ( DataFlavor.stringFlavor.equals( flavors[ i]) ||

                     DataFlavor.javaFileListFlavor.equals( flavors[ i])

                    ) return flavors[ i]; 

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

        // Unsupported flavors are rejected before any data is read.
        DataFlavor flavor = this.getTransferFlavor( c, t.getTransferDataFlavors());

        
        if ( flavor != null)

        {

            try 
            {

                String str = null;
                
                
                // For files the path of the first file is imported ..

                if ( t.isDataFlavorSupported( DataFlavor.javaFileListFlavor))
                {


                    List fileList = ( List)t.getTransferData( DataFlavor.javaFileListFlavor);

                    // Only the first file is used; an empty list throws and the import fails.
                    File file = ( File)fileList.get( 0);

                    str = file.getCanonicalPath();

                    // Also hands the path to PPopupUnits.copy before it is set in the field.
                    PPopupUnits.copy( str);
                    
                } else str = ( String)t.getTransferData( flavor);
               
            
                // The field text is replaced, not inserted at the caret.
                this.importString( c, str);

                
                return true;
            
                
            } 
            
            catch ( Exception e) 
            {

                // Errors are traced only when tracing is enabled, then false is returned.
                if(pkg.trace) {pkg.getTracer().write( "TextFieldTransferHandler", "importData", e.toString());}

            }

        }

        
        return false;

    }

        
    /**

      *  For insertions; important via <<Component>>.

      */ 
    
    protected void importString( JComponent c, String str) 
    {

        JTextField tComp = ( JTextField)c;
        
        // A null from the transfer data clears the field.
        tComp.setText( str);

        
    }

    
}
