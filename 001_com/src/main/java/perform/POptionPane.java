/*
 * Shows the application's Swing dialogs: a search prompt with a case-sensitivity check box, a
 * scrollable message box, a Yes/No warning or error box and a text input box. When
 * StartUp.runsAsServer is set, the message and input methods print the title and message to
 * standard output instead of opening a window. The search dialog keeps its last accepted text and
 * check box state in static fields and offers them again on the next call.
 */
package perform;

import com.caldadex.services.Application.StartUp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public final class POptionPane {

   /** The message type of an error message (JOptionPane's), for the callers of showMessageDialog. */
   public static final int ERROR_MESSAGE = JOptionPane.ERROR_MESSAGE;

   /**
    * Shared by all calls of showSearchDialog; only a press of the search button updates them, so
    * cancelling keeps the previous values.
    */
   private static String  lastSearchValue = null;
   private static boolean lastSearchCaseSensitive = false;

   /**
    * Returns {text, Boolean caseSensitive} when the search button is pressed, with text null if
    * the field was left empty, and null for any other answer. The dialog from createDialog is
    * modal, so setVisible blocks until the user answers, and the values are read only afterwards.
    */
   public static Object[] showSearchDialog( Component parent ) throws Exception {

      String message = "Suchen nach:";
      String title = "Suchen nach";
      int messageType = JOptionPane.QUESTION_MESSAGE;
      Object[] options = { "Suchen", "Abbrechen" };

      JOptionPane pane = new JOptionPane();
      pane.setMessage( message );
      pane.setMessageType( messageType );
      pane.setWantsInput( true );
      pane.setInitialSelectionValue( lastSearchValue );
      pane.setOptions( options );

      JDialog dialog = pane.createDialog( parent.getParent(), title );

      // create a JCheckBox and display it inside a pannel of the dialog
      JCheckBox checkbox = new JCheckBox( "Case sensitive ?" );
      checkbox.setSelected( lastSearchCaseSensitive );

      // The check box is added only when the content pane uses BorderLayout; otherwise it is never
      // shown and the result repeats the previous case setting. pack resizes the dialog to fit the
      // added panel.
      LayoutManager lm = dialog.getContentPane().getLayout();
      if ( lm != null && lm instanceof BorderLayout ) {
         JPanel panel = new JPanel();
         panel.setBorder( BorderFactory.createEtchedBorder() );
         panel.setLayout( new GridLayout() );
         panel.add( checkbox );
         dialog.getContentPane().add( panel, BorderLayout.SOUTH );
         dialog.pack();
      }

      // key listener for the option pane
      OptionPaneKeyListener ctrlFKeyListener =
         new OptionPaneKeyListener( pane, "Suchen", "Abbrechen" );

      dialog.setVisible( true );

      Object selText = null;
      Object selValue = null;
      Object selCheckBox = null;
      selText = pane.getInputValue();
      if ( selText != null && ((String)selText).length() == 0 ) {
         selText = null;
      }
      selValue = pane.getValue();
      selCheckBox =
         checkbox.isSelected()?  new Boolean(true) : new Boolean(false);

      // cleanup tmp objects as soon as possible
      pane.removeKeyListener( ctrlFKeyListener );
      dialog.dispose();
      dialog = null;
      checkbox = null;
      ctrlFKeyListener = null;

      if ( selText != null && ((String)selText).length() == 0 ) {
         selText = null;
      }

      if ( "Suchen".equals( selValue ) ) {
         lastSearchValue = (String)selText;
         lastSearchCaseSensitive =
            ((Boolean)selCheckBox).booleanValue()? true : false;
         return new Object[] { selText, selCheckBox };
      } else {
         return null;
      }
   }


   public static interface SearchComponent {

      void setSearchString( String searchString, boolean caseSensitive );

      void search();
   }


   /**
    * Shows the message in a read-only, transparent, unfocusable text area inside a scroll pane, so
    * long text stays scrollable; setCaretPosition(0) starts the view at the top instead of at the
    * end of the appended text. Blocks until the Ok dialog is closed.
    */
   public static void showMessageDialog(Component parent, String message, String title, int messageType) {

      if ( StartUp.runsAsServer ) {
         System.out.println( "POptionPane.showMessageDialog: " + title + "\n" + message );
         return;
      }

      try {
         Object[] options = {"Ok"};
   
         JOptionPane optionPane = new JOptionPane();
         JTextArea textArea = new JTextArea();
         textArea.setBorder( null );
         textArea.setOpaque( false );
         textArea.setEditable( false );
         textArea.setFocusable( false );
         textArea.append( message );
         textArea.setCaretPosition( 0 );
         optionPane.setMessage( new JScrollPane( textArea ) );
         optionPane.setMessageType( messageType );
         optionPane.setOptions( options );
   
         JDialog dialog = optionPane.createDialog( parent, title );
   
         // install key listener on the option pane
         OptionPaneKeyListener ctrlKKeyListener = new OptionPaneKeyListener( optionPane, null, "Ok" );
   
         dialog.pack();
         PComponentUtils.setWindowBounds(dialog);
         dialog.setVisible(true);
   
         // cleanup tmp objects as soon as possible
         optionPane.removeKeyListener( ctrlKKeyListener );
         dialog.dispose();
         
         ctrlKKeyListener = null;
         optionPane       = null;
         dialog           = null;
         message          = null;
         options          = null;
      } catch (Exception e) {}
   
   }

   public static void showMessageDialog(Component parent, String message) {

      showMessageDialog(parent, message, "Achtung", JOptionPane.INFORMATION_MESSAGE);
   
   }
           
   
   /**
    * Returns at once: the dialog is queued on the Swing event thread with invokeLater, so any
    * thread may call it, and the dialog may still be open, or not yet shown, when this returns.
    */
   public static void showErrorMessage(final Component par, final String message) {
   
   	SwingUtilities.invokeLater(new Runnable() {
   			
   		public void run() {
			POptionPane.showMessageDialog (par, message, "Error", JOptionPane.ERROR_MESSAGE);		
   		}
   		
   	});
   	
	
   }
   
   /**
    * Returns true in server mode, and always for an error, whose box has a single button. A
    * warning offers No at index 0 and Yes at index 1, so only Yes gives true; closing the window
    * yields JOptionPane.CLOSED_OPTION (-1) and so false.
    */
   public static boolean showMessageDialog(String message, boolean isError, Window parent) {
    
    Object[] options = isError ? new Object[1] : new Object[2];

    if (isError) {
       options[0] = PerformUtilities.getLanguageText("Ja","Yes");
    } else {
       options[0] = PerformUtilities.getLanguageText("Nein","No");
       options[1] = PerformUtilities.getLanguageText("Ja","Yes");
    }
    
    int messageType = isError ? JOptionPane.ERROR_MESSAGE : JOptionPane.WARNING_MESSAGE;
    
    String title = isError ? PerformUtilities.getLanguageText("Fehler","Error") : PerformUtilities.getLanguageText("Warnung","Warning");
    
    if (StartUp.runsAsServer) {
       
       // no dialog allowed - print to console
       System.out.println( "POptionPane.showMessageDialog: " + title + "\n" + message );
       return true;
    }    

   int res = JOptionPane.showOptionDialog(parent, message, title, JOptionPane.DEFAULT_OPTION, messageType, null, options, null);    
   return isError ? true : res == 1;
        
   }
    
   /**
    * Returns the entered text, or null when the user cancels and in server mode.
    */
   public static String showInputDialog(String message, String title, String initValue, Window parent) {
    
    if (StartUp.runsAsServer) {
       
       // no dialog allowed - print to console
       System.out.println( "POptionPane.showInputDialog: " + title + "\n" + message );
       return null;
    }
    
    return (String)JOptionPane.showInputDialog(parent, message, title, JOptionPane.QUESTION_MESSAGE, null, null, initValue);
    
   }
}
