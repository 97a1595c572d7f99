/*
 * Gives access to perform's Motif and Windows tabbed pane UIs: the check methods pass on whatever
 * checkRuntimeError throws, and getTabbedPaneUI_2 picks the replacement matching the class of the
 * given UI.
 */
package perform;

import com.sun.java.swing.plaf.motif.MotifTabbedPaneUI;
import com.sun.java.swing.plaf.windows.WindowsTabbedPaneUI;

import javax.swing.plaf.TabbedPaneUI;

import perform.plaf.motif.PMotifTabbedPaneUI;
import perform.plaf.windows.PWindowsTabbedPaneUI;

// Tabbed pane UI replacements for the Motif and Windows look and feels.
 public class PPreventInitializeError2 {
      
      // check for tabbed pane runtime errors
      public void checkMotifLAFRuntimeError() throws Throwable {
         
         PMotifTabbedPaneUI.checkRuntimeError();
      }
         
      public void checkWindowsLAFRuntimeError() throws Throwable {
         
         PWindowsTabbedPaneUI.checkRuntimeError();
      }
      
      /**
       * Returns null for any other UI class, for a null pUI, and when creating the replacement
       * throws.
       */
      public TabbedPaneUI getTabbedPaneUI_2(TabbedPaneUI pUI) throws Throwable {
         
         try {
            if (pUI instanceof MotifTabbedPaneUI) {
               return new PMotifTabbedPaneUI();
            } else if (pUI instanceof WindowsTabbedPaneUI) {
               return new PWindowsTabbedPaneUI();
            }            
            return null;
         } catch (Throwable t) {
            return null;
         }
         
      }
}
