package com.caldadex.services.jdlg.controls;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import perform.POptionPane;
import perform.PPopupUnits;
import perform.PTextUtils;
import perform.PerformUtilities;

class EJEditorPane extends JEditorPane implements PIJPeer,POptionPane.SearchComponent {

  public void processEvent (AWTEvent e) {
  	if (e instanceof MouseEvent && SwingUtilities.isRightMouseButton((MouseEvent)e) &&
        e.getID () != MouseEvent.MOUSE_RELEASED) {
      ((MouseEvent)e).consume();
      return;
    }
    else if (e instanceof KeyEvent) {
      if (e.getID()==KeyEvent.KEY_PRESSED) {
      	tabWasPressed = ((KeyEvent)e).getKeyChar()=='\t';
      }

      if (e.getID ()==KeyEvent.KEY_RELEASED && ((KeyEvent)e).getKeyChar()=='\t' && ! tabWasPressed) {
        return;
      }
      else if (PerformUtilities.SystemPopupMenu.handleKeyEvent((KeyEvent)e))
        return;
      else if (e.getID()==KeyEvent.KEY_PRESSED) {
        PTextUtils.insertMode(this, (KeyEvent)e);
        PTextUtils.registerKeysForRemapping((KeyEvent)e);
      }
    }
    super.processEvent(e);
  }


  public EJEditorPane () {
    super ();
    addPropertyChangeListener(new PageLoadListener());
    searchText = new PPopupUnits.SearchText(this);
    setFocusTraversalKeysEnabled(false);
  }

  /**
   * Merkt sich, ob die Tab-Taste in diesem Control gedrueckt wurde.
   */
  protected boolean tabWasPressed = false;
  protected PPopupUnits.SearchText searchText = null;
  
  public void setPage(URL page) throws IOException {
  	String protocol = page.getProtocol();
    if (protocol.equalsIgnoreCase("https")) {
      setDefaultSSLSocketFactory();
    }
  	super.setPage(page);
  }

  private void setDefaultSSLSocketFactory () throws IOException {
    try {
      // Install the default trust managers
      SSLContext sc = SSLContext.getInstance("SSL");
      sc.init(null, null, new SecureRandom());
      HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    } catch (Exception e) {
      throw new IOException(e.toString());
    }
  }

  /*************************** Cache *****************************/
  private Vector pageCache = new Vector();
  private int pageIndex = -1;
  private boolean isCachePage = false;
  protected int maxPages = 10;

  /**
   * Setzt die Anzahl der Seiten, die im Back-Cache höchstens gespeichert werden knnen.
   *
   * @param max Max. Anzahl der zur verfügung stehenden Seiten im Backcache.
   */
  public void setMaxPages(int max) {
    if (max < 0)
      max = 0;

    //muss Anzahl der Seiten reduziert werden?
    if (max < maxPages && max < pageCache.size()) {
      int remove = pageCache.size() - max;
      for (int i = 1; i <= remove; i++)
        pageCache.remove(0); //löscht die ältesten Seiten am Anfang der Liste

    }
    maxPages = max;
  }

  /**
   * Diese Methode liefert die Anzahl der im Back-Cache zur Verfügung stehenden
   * Seitenplätze liefern.
   *
   * @return Anzahl verfügbarer Seiten im Back-Cache.
   */
  public int getMaxPages() {
    return maxPages;
  }

  /**
   * Löscht den gesamten Back-Cache.
   */
  public void clearPageCache() {
    pageIndex = -1;
    pageCache.clear();
  }

  /**
   * Überreichte Zugriffsmethode auf den Konstruktur von java.net.URL.
   *
   * @param page Die Adresse der Web-Seite.
   * @param classifyAsCachePage Die Seite stammt aus dem Back-Cache und wird nicht
   * erneut aufgenommen.
   * @throws Exception Wird von java.net.URL geworfen, wenn die Adresse fehlerhaft
   * ist.
   */
  public void setPage(String page, boolean classifyAsCachePage)
      throws Exception {
    setPage(new URL(page), classifyAsCachePage);
  }

  /**
   * Stellt die Seite dar. Die Adresse wird nicht in den Back-Cache aufgenommen,
   * wenn classifyAsCachePage auf true steht.
   *
   * @param page Die Adresse der Web-Seite.
   * @param classifyAsCachePage Die Seite stammt aus dem Back-Cache.
   * @throws Exception Wird von javax.swing.JEditorPane geworfen, wenn die Darstel-
   *  lung nicht ausgeführt werden konnte.
   */
  public void setPage(URL page, boolean classifyAsCachePage)
      throws Exception {
    try {
      isCachePage = classifyAsCachePage;
      setPage(page);
    }
    catch (Exception e) {
      isCachePage = false;
      throw e;
    }
  }
  
  /**
   * Liefert die Adresse der vorherigen Seite, wenn eine im Back-Cache ist.
   *
   * @return Zeiger auf die Adresse der vorherigen Seite oder null.
   */
  public URL getPreviousPage()
      throws Exception {
    int backCommand = pageIndex - 1;

    if (backCommand >= 0 && backCommand < pageCache.size()) {
      pageIndex = backCommand;
      return (URL)pageCache.elementAt(backCommand);
    }
    else
      return null;
  }

  /**
   * Liefert die Adresse der nächsten Seite, wenn eine im Back-Cache ist.
   *
   * @return Zeiger auf die Adresse der nächsten Seite oder null.
   */
  public URL getNextPage()
      throws Exception {
    int backCommand = pageIndex + 1;

    if (backCommand >= 0 && backCommand < pageCache.size()) {
      pageIndex = backCommand;
      return (URL)pageCache.elementAt(backCommand);
    }
    else
      return null;
  }

  private class PageLoadListener
      implements PropertyChangeListener {

    public void propertyChange(PropertyChangeEvent event) {
      if (event.getPropertyName().equals("document")) {
        URL page = getPage();
        if (page != null && !isCachePage) {
          int size = pageCache.size();
          if (size > 0 && size >= maxPages)
            pageCache.remove(0);

          if (maxPages > 0)
            pageCache.addElement(page);

          pageIndex = pageCache.size() - 1;
        }
        if (page != null)
          isCachePage = false;

      }
    }
  }

  public void setSearchString(String searchString,boolean ignoreCase) {
    searchText.setSearchString(searchString,ignoreCase);
  }
  
  public void search () {
    searchText.search();
  }
  protected boolean showSearchDialog(boolean mitDialog) {
    return searchText.showSearchDialog(mitDialog);
  }
  
  
  protected void finalize() throws Throwable {
    super.finalize ();
    pageCache.clear() ;
    pageCache = null ;
    searchText = null;
  }
  
}
