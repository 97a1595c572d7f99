package perform.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.TransferHandler;

/**
 * Base handler for string transfers; subclasses supply the text exchange and decide what they
 * accept.
 */
public abstract class StringTransferHandler extends TransferHandler

{

    /**

      *  No import is accepted by default.

      */

    @Override

    public boolean canImport( JComponent c, DataFlavor[] flavors)

    {

        
        // Refuses every flavor; subclasses that accept drops override this together with
        // importData.
        return false; 

    } 

    
    /**

      *  This is the type of transfer actions supported by 

      *  the source; copy and move.

      */

    @Override

    public int getSourceActions( JComponent c)

    {

        // Offers both copy and move; exportDone is empty, so a move removes nothing from the
        // source.
        return (COPY | MOVE);

    }

    
    /**

      *  Create a Transferable to use as the source for a data 

      *  transfer.

      */

    @Override

    protected Transferable createTransferable( JComponent c)

    {

        // Only plain text is exported here; the text comes from the subclass's exportString.
        return new StringSelection( this.exportString( c));

    }

    
    /**

      *  This is used to import a transfer from a source.

      */    

    @Override

    public boolean importData( JComponent c, Transferable t)

    {

       
    
       // Imports nothing by default, matching canImport.
       return false;  

           

    }

    
    /**

      *  This is executed when the parent is done with the export.

      *  Nothing is left to do here.

      */

    @Override

    protected void exportDone( JComponent c, 

                              Transferable data, int action)

    {

    }
        

    /**

      *  For insertions; important via Component. Usually the textified rep. of the

      *  component's selection will be the inserted string.

      */

    protected abstract String exportString( JComponent c);

    
    /**

      *  For insertions; important via Component. Usually the textified rep. of the

      *  component's selection will be the inserted string. 

      */

    protected abstract void importString( JComponent c, String str);

    
    /**

      *  Remove entities after export. Usually inserted entities are

      *  removed after insertion to another component.

      */

    protected abstract void cleanup( JComponent c, boolean remove);

            
      
    
    // --- Factory Methods -----------------------------------------------------------


    public static void setTransferHandler( JComponent jComp,

                                          boolean removeHandler, boolean transferHtml)        

              throws Throwable

    {


         // Components of any other type keep their current handler untouched.
         if ( ! removeHandler)

         {

             // JTextPane is tested before JTextArea and JTextField; a JTextPane is neither, so the
             // order only matters for subclasses matching several branches.
             if ( jComp instanceof JTable )

             {

                 jComp.setTransferHandler(

                    new TableTransferHandler());

             }

             else if ( jComp instanceof JTextPane)

             {

                 jComp.setTransferHandler(

                    new TextPaneTransferHandler());

             }

             else if ( jComp instanceof JTextArea)

             {

                 // Only text areas take the HTML flag; the other handlers ignore it.
                 jComp.setTransferHandler(

                       new TextAreaTransferHandler( transferHtml));

             }

             else if ( jComp instanceof JTextField)

             {

                 jComp.setTransferHandler(

                       new TextFieldTransferHandler());

             } 

         }

         else 

         { 

             // Null removes custom handling whatever the component type, and transferHtml is
             // ignored.
             jComp.setTransferHandler( null);

         }


    }

    
    /**
     * Shorthand that installs handlers with HTML transfer turned off.
     */
    public static void setTransferHandler( JComponent jComp, boolean removeHandler)        

              throws Throwable

    {

         // Text areas get plain string transfer through this overload.
         setTransferHandler( jComp, removeHandler, false);

    }

    
    
}
