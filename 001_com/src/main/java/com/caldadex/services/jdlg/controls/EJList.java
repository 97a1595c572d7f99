/*
 * List control that runs its own text search in place of typing navigation: printable key presses
 * are swallowed, and search matches the string set by setSearchString or entered through
 * showSearchDialog. The search scans forward from the current selection, wraps to the top and
 * selects the first hit. setSearchString sets the matching mode that search reads, so a search
 * string must be set before search is called. Focus traversal keys are disabled so that Tab
 * reaches processEvent.
 */
package com.caldadex.services.jdlg.controls;

import java.awt.AWTEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import perform.POptionPane;
import perform.PerformUtilities;

class EJList extends JList implements PIJPeer,POptionPane.SearchComponent {

  /**
   * Right-button presses, clicks and drags are consumed so that only the release reaches the list;
   * key events go to the system popup menu handler first, which may take them entirely.
   */
  public void processEvent(AWTEvent e) {
    if (e instanceof MouseEvent && SwingUtilities.isRightMouseButton((MouseEvent)e) &&
        e.getID () != MouseEvent.MOUSE_RELEASED) {
      ((InputEvent)e).consume();
      return;
    }
    else if (e instanceof KeyEvent) {
      if (PerformUtilities.SystemPopupMenu.handleKeyEvent((KeyEvent)e))
          return;
      if (e.getID()==KeyEvent.KEY_PRESSED) {
        tabWasPressed = ((KeyEvent)e).getKeyChar()=='\t';
      }
      // A Tab release is dropped unless the last key pressed in this list was Tab.
      if (e.getID ()==KeyEvent.KEY_RELEASED && ((KeyEvent)e).getKeyChar()=='\t' && ! tabWasPressed) {
        return;
      }
      else if (e.getID()!=KeyEvent.KEY_RELEASED) {
        // druckbare Zeichen nicht an die Liste weiterreichen
        char c = ((KeyEvent)e).getKeyChar();
        // Covers printable ASCII from '!' to '~' on press and typed events; space and control keys
        // still reach JList.
        if(c>= '!' && c<='~') {
          ((KeyEvent)e).consume();
          return;
        }
      }
    }
    super.processEvent(e);
  }

  /**
   * Merkt sich, ob die Tab-Taste in diesem Control gedrueckt wurde.
   */
  protected boolean tabWasPressed = false;
  
  public EJList() {
    super ();
    setFocusTraversalKeysEnabled(false);
  }

  /** Attribute fÜr search.
   */
  protected String searchString = null;
  protected boolean searchCaseSensitive = false;
  // 0 = Teilstring, 1 = beginnt mit, 2 = endet mit
  private int searchMode = 0;

  /**
   * 'abc*' gives starts-with 'abc' (mode 1), '*abc' gives ends-with 'abc' (mode 2), and a lone '*'
   * or plain text gives a substring search. A trailing star wins, so '*abc*' becomes starts-with
   * '*abc'. Null or empty clears the string and leaves the mode as it was.
   */
  public void setSearchString(String searchString,boolean caseSensitive) {
    searchCaseSensitive = caseSensitive;
    if (searchString == null || searchString.length()==0) {
      this.searchString = null;
    }
    else {
      if (searchString.endsWith("*")) {
        if (searchString.length() > 1) {
          searchMode = 1;
          this.searchString = searchString.substring(0,searchString.length()-1);
        }
        else {
          searchMode = 0;
          this.searchString = searchString;
        }
      }
      else if (searchString.startsWith("*")) {
          searchMode = 2;
          this.searchString = searchString.substring(1);
      }
      else {
        searchMode = 0;
        this.searchString = searchString;
      }
    }
  }
  
  /**
   * There are two passes, first after the selection and then from the top up to and including it:
   * with 5 entries and index 2 selected, pass one checks 3..4 and pass two 0..2. With no
   * selection, pass one covers the whole list and pass two is empty.
   */
  public void search() {
    ListModel model = getModel();
    int index = -1;
    int startIndex = getSelectedIndex();
    startIndex++;
    if (startIndex < 0 || startIndex > model.getSize()-1)
      startIndex = 0;

    int endIndex = model.getSize()-1;
    try {
      // Both sides are lowered when the search is not case sensitive. A null search string or a
      // non-String element throws, and the empty catch swallows it, so nothing is selected and no
      // message appears.
      String searchString = (searchCaseSensitive) ? this.searchString : this.searchString.toLowerCase();
      String sourceString = null;
      boolean searchFound = false;
      //zweiter Durchlauf für den Teil vor dem akt. Eintrag
      for (int t= 0; t < 2 ;t++) {
        if (index >= 0) break;
        for (int i=startIndex;i<=endIndex;i++) {
          sourceString = (String)model.getElementAt(i);
          if (sourceString.length()>0) {
            if (! searchCaseSensitive)
              sourceString = sourceString.toLowerCase();
            switch (searchMode) {
              case 1 :
                if (sourceString.startsWith(searchString))
                  searchFound = true;
                break;
              case 2 :
                if (sourceString.endsWith(searchString))
                  searchFound = true;
                break;
              default :
                if (sourceString.indexOf(searchString) != -1 )
                  searchFound = true;
                break;
            }
            if (searchFound) {
              index = i;
              break;
            }
          }
        }
        startIndex = 0;
        endIndex = getSelectedIndex();
      }

      if (index >= 0) {
        setSelectionInterval(index,index);
        ensureIndexIsVisible(index);
      }
      else
        POptionPane.showMessageDialog(this,"Zeichenkette '" + this.searchString + "' nicht gefunden!");

    }
    catch (Exception e) {}
  }
  
  /**
   * The dialog opens when no search string exists yet or when mitDialog is true; it returns the
   * text and a Boolean that is used as the case-sensitive flag. The result is false on cancel or
   * on any exception.
   */
  protected boolean showSearchDialog(boolean mitDialog) {
    try {
      if (searchString==null || mitDialog) {
        Object obj[] = POptionPane.showSearchDialog(this);
        if (obj != null) {
          setSearchString((String)obj[0],((Boolean)obj[1]).booleanValue());
          return true;
        }
        return false;
      }
      else if (searchString==null)
        return false;
      return true;
    }
    catch (Exception e) {
      return false;
    }
  }
  
  
  protected void finalize() throws Throwable {
    searchString = null;
  }
  
}
