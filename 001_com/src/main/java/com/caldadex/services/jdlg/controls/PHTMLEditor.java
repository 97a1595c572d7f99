/*
 * Holds either inline HTML content or a URL, never both, since each setter clears the other, and
 * uses isModified to mark changes not yet shown. eloq2swing pushes this state (title border,
 * editable flags, text or page) to the PJHTMLEditor peer wrapped in an EJScrollPane. swing2eloq
 * reads the edited text back into content when updatedInDo is set, as the constructor and the
 * DocumentListener callbacks do. getLine and getVheight work on a cached split of content into
 * lines, which swing2eloq and dispose drop. setter and getter try the base class first and pass to
 * GetSet_PHTMLEditor only when it answers 8.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.services.Application.StartUp;
import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.nonvisuals.GetSet_PHTMLEditor;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;
import com.caldadex.services.tools.pkg;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.BorderUIResource;
import javax.swing.text.AbstractDocument;

import perform.PString;
import perform.PerformUtilities;
import perform.html.editor.HTMLComponents;

/**
 * This class encapsulates the PerForm html-editor or -viewer control.
 */
public class PHTMLEditor extends AbstractControl implements
            KeyListener, MouseListener,
            DocumentListener, PIAutoResizeControl {

  /**
   * Attribute names for the control's properties; CLASS_ATTR_NAME is "htmleditor", while
   * getClassName returns "htmlview".
   */
  public static final String CLASS_ATTR_NAME = "htmleditor";
  public static final String CONTENT_ATTR_NAME = "content";
  public static final String URL_ATTR_NAME = "url";
  public static final String ADD_ATTR_NAME = "add";
  public static final String CLEAR_ATTR_NAME = "clear";
  public static final String LINE_ATTR_NAME = "line";
  public static final String EDITABLE_ATTR_NAME = "editable";
  public static final String ALLOWEDSOURCE_ATTR_NAME = "allowedsource";
  public static final String TITLE_ATTR_NAME = "title";


  /**
   * content and surl start as "" rather than null, and the methods below call equals on them;
   * dispose sets them to null, so they must not be used after dispose.
   */
  protected String content = "";
  protected String surl = "";
  protected URL url = null;
  protected EJScrollPane sp = null;

  /**
   * Priority handed to setAsynchronousLoadPriority just before a URL page is loaded.
   */
  static final int asyncPrio = 1;
  protected boolean editable = true;
  protected boolean borderIsModified = false;
  protected String title = null;
  /**
   * Lazily filled by linesToList from content and reused until swing2eloq or dispose clears it.
   */
  private LinkedList tmpLines = null;
  protected boolean allowEditSource = false;


  //---------------------------------- public methods ----------------------------------//

  public void setContent(String content) {
    // An empty string is ignored, so this cannot clear the control; setClear does that. Any
    // non-empty value switches to inline mode by dropping the URL.
    if (content.equals("")) return;
    this.content = content;
    this.surl = "";
    this.url = null;
    isModified = true;
  }

  /**
   * Inline content wins; in URL mode the text comes from the peer, i.e. what the loaded page
   * currently holds.
   */
  public String getContent() {
    if (!content.equals("")) return content;
    if (!surl.equals("") && url != null) {
      return ((PJHTMLEditor)peer).getText();
    }
    return "";
  }

  /**
   * Appending "" to empty content is a no-op through setContent's empty check; appending while in
   * URL mode starts inline content and drops the URL.
   */
  public void setAdd(String content) {
    setContent(this.content + content);
  }

  public void setClear() {
    this.url        = null;
    this.surl       = "";
    this.content    = "";
    isModified = true;
  }

  /**
   * If createExpandedURL yields null, surl is reset and url stays null while content is left
   * untouched, so an earlier inline content remains shown.
   */
  public void setUrl(String aUrl) {
    if (aUrl == null || aUrl.equals("")) return;
    this.surl = aUrl;
    this.url = createExpandedURL(surl);
    if (url == null) {
      if (pkg.trace) pkg.getTracer().write(this, "setUrl", "could not create url for setting.");
      surl = "";
      return;
    }
    this.content = "";
    isModified = true;
  }

  /**
   * Reports the URL only while no inline content is set.
   */
  public String getUrl() {
    if (!surl.equals("") && content.equals("")) return surl;
    return "";
  }

  // The following methods return each lines of the html page
  public String getLine(int index) {
    // Indexes are 1-based: 1 returns the first line and a negative index is treated as 1. Index 0
    // becomes -1, get throws, and the catch returns null; one past the last line returns "".
    if (index < 0) index = 1;
    index--;
    linesToList();
    try {
      // calling getLine when index is the last index + 1 returns ""
      if (index == tmpLines.size()) return "";
      StringBuilder line = new StringBuilder((String)tmpLines.get(index));
      // strip a trailing line break
      if (line.length() > 0 && line.charAt(line.length() - 1) == '\n') {
        return line.substring(0, line.length() - 1);
      }
      return line.toString();
    } catch (Exception e) {
      if (pkg.trace) pkg.getTracer().write(this, "getLine", e.toString());
      return null;
    }
  }


  /**
   * Splits the content into lines and caches them in <CODE>tmpLines</CODE>.
   */
  protected void linesToList() {
    // setContent does not reset the cache, so lines reflect content as it was at the first call
    // after the last swing2eloq.
    if (tmpLines == null) {
      tmpLines= new LinkedList();
      PString.splitLines2List(tmpLines, content);
    }
  }

  /**
   * Number of cached lines, which is also the highest valid getLine index.
   */
  public int getVheight() {
    linesToList();
    return tmpLines.size();
  }


  /**
   * The scroll pane, not the editor, is what the container places.
   */
  public Component getPeer() {
    return sp;
  }

  public Object clone() {
    PHTMLEditor go = new PHTMLEditor();
    cloneAttributes(go);
    return go;
  }

  /**
   * setContent runs before setUrl because setUrl clears content: a URL-mode source gives a URL
   * clone, and an inline source gives getUrl "" which setUrl ignores.
   */
  public void cloneAttributes(PHTMLEditor go) {
    super.cloneAttributes(go);
    go.setContent(getContent());
    go.setUrl(getUrl());
    go.setEditable(getEditable());
    go.setAllowedsource(getAllowedsource());
    go.setTitle(getTitle());
  }


  public boolean equals(Object other) {
    if ((other instanceof PHTMLEditor) ) return super.equals(other);
    return false;
  }

  public String toString() {
    String str = super.toString();
    str += "\n    content=" + content;
    return str.toString();
  }

  /**
   * updatedInDo starts true so the first swing2eloq reads the peer's text into content.
   */
  public PHTMLEditor() {
    super();
    this.peer = new PJHTMLEditor(this);
    this.sp = new EJScrollPane(peer);
    ((PJHTMLEditor)peer).addEditorListener();
    ((PJHTMLEditor)peer).setAllComponentsFont(PerformUtilities.getDataInitFont(null));
    updatedInDo = true;
  }

  /**
   * Guarded by isDisposed so repeated calls, e.g. from finalize, do nothing; the editor listener
   * is removed before super.dispose.
   */
  public void dispose() {
    if (isDisposed) return;
    if (sp != null) {
      sp.removeAll();
      sp = null;
    }
    if (peer != null) {
      ((PJHTMLEditor)peer).removeEditorListener();
    }
    super.dispose();
    if (tmpLines != null) {
      tmpLines.clear();
      tmpLines = null;
    }
    this.content    = null;
    this.surl       = null;
    this.url        = null;
    this.title      = null;
  }

  protected void finalize() throws java.lang.Throwable {
    dispose();
  }


  //---------------------------------- implementation KeyListener ----------------------------------//

  public void keyPressed(KeyEvent e) {
    if (pkg.trace) pkg.getTracer().write(this, "keyPressed", "Event: " + e.toString() + "\n  Path: " + getPath());
    if (consumeInputEvent(e)) return;
  }

  public void keyTyped(KeyEvent e) { } //ignore

  public void keyReleased(KeyEvent e) {
    if (pkg.trace) pkg.getTracer().write(this, "keyReleased", "Event: " + e.toString() + "\n  Path: " + getPath());
    // Order matters: consumed events stop here, then function keys, then the Ctrl shortcuts.
    if (consumeInputEvent(e)) return;

    if (handleSpecificFKeys(e.getKeyCode(), e.getModifiers())) return;

    // Ctrl+F opens the search dialog, Ctrl+N searches again
    if (e.getModifiers() == InputEvent.CTRL_MASK) {
      HTMLComponents.TextPane tp = (HTMLComponents.TextPane)((PJHTMLEditor)peer).getTextPane();
      switch (e.getKeyCode()) {
        case KeyEvent.VK_F:
          // The search runs only when showSearchDialog returns true.
          if (tp.showSearchDialog(true)) {
            tp.search();
          }
          break;
        case KeyEvent.VK_N:
          if (tp.showSearchDialog(false)) {
            tp.search();
          }
          break;
      }
    }
  }


  //---------------------------------- implementation MouseListener ----------------------------------//

  public void mouseClicked(MouseEvent e) {
    if (pkg.trace) pkg.getTracer().write(this, "mouseClicked", "Event: " + e.toString() + "\n  Path: " + getPath());
    if (consumeInputEvent(e)) return;
  }

  public void mousePressed(MouseEvent e) {
    consumeInputEvent(e);
    if (pkg.trace) pkg.getTracer().write(this, "mousePressed", "Event: " + e.toString() + "\n  Path: " + getPath());
  }


  public void mouseReleased(MouseEvent e) {
    consumeInputEvent(e);
    if (pkg.trace) pkg.getTracer().write(this, "mouseReleased", "Event: " + e.toString() + "\n  Path: " + getPath());
    // Right click runs rightMouseRule only if a user popup is set, the rule is non-negative and
    // the dialog is in its do state; otherwise the system popup menu is shown.
    if (SwingUtilities.isRightMouseButton(e)) {
      if (isUserPopupMenu() && PerformUtilities.rightMouseRule >= 0) {
        if (getDialog().getInDo()) {
          setMousePosition(e.getX(), e.getY());
          handleBaseRule(PerformUtilities.rightMouseRule, true);
        }
      } else {
        PerformUtilities.SystemPopupMenu.show(null, this, e.getX(), e.getY());
      }
    }
  }


  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  //---------------------------------- implementation DocumentListener ----------------------------------//

  public void insertUpdate(DocumentEvent e) {
    // Any document change marks the text for reading back in swing2eloq.
    updatedInDo = true;
  }
  public void removeUpdate(DocumentEvent e) {
    updatedInDo = true;
  }
  public void changedUpdate(DocumentEvent e) {
    updatedInDo = true;
  }
  public void setUpdatedInDo(boolean b) {
    updatedInDo = b;
  }

  //---------------------------------- setters, getters HTMLEDITOR_PROPERTIES------------------------------------//

  public int setter(SetMessage sm, String tf, ControlsManager cm) {
    int res = super.setter(sm, tf, cm);
    // 8 from the base class means it did not handle the attribute.
    if (res != 8) {
      return res;
    }
    return GetSet_PHTMLEditor.setter(sm, this, tf, cm);
  }

  public int getter(String tf, GetResponseMessage r, ControlsManager cm) {
    int res = super.getter(tf, r, cm);
    if (res != 8) {
      return res;
    }
    return GetSet_PHTMLEditor.getter(tf, this, r, cm);
  }


  public String getClassName() { return "htmlview"; }

  public void eloq2swing() {
    // Nothing is pushed to the peer unless a setter marked a change.
    if (!isModified) return;
    PJHTMLEditor p = (PJHTMLEditor)peer;
    // The parent frame is given to the peer only once, on the first push.
    if (p.getParentFrame() == null) {
      p.setParentFrame(parent.getFrame());
    }

    if (borderIsModified) {  // attribute title modified
        borderIsModified = false;
        // The titled border wraps the look-and-feel scroll pane border, or an etched border if
        // none is defined; an empty title restores the plain border.
        Border originalBorder = UIManager.getBorder("ScrollPane.border");
        if (title.length() > 0) { // attribute title not empty
            if (originalBorder == null) {
                originalBorder = BorderUIResource.getEtchedBorderUIResource();
            }
            TitledBorder tb = BorderFactory.createTitledBorder(originalBorder, title);
            tb.setTitleFont(font.deriveFont(Font.BOLD));
            sp.setBorder(tb);
        } else {
            sp.setBorder(originalBorder);
      }
    }

    if (editable != p.isEditable()) {
      p.setEditable(editable);
    }
    if (allowEditSource != p.getAllowEditSource()) {
      p.setAllowEditSource(allowEditSource);
    }

    // Three cases: no content and no URL clears the peer; inline content replaces the text only
    // when it differs, then moves the caret to the start; otherwise a valid URL is loaded.
    if (content.equals("") && url == null) {
      p.setText("");
    } else if (!content.equals("") && // content set by attribute
               !content.equals(p.getText())
              ) {
      p.setText(content);
      p.setCaretPosition(0);
    } else if(!surl.equals("") && content.equals("") && // URL used for displaying
              url != null
             )
    {
      try {
        // load the page on the event dispatch thread after a short delay
        new Thread(StartUp.eloqsys, new Runnable() {
              public void run() {
              try {
                Thread.currentThread().sleep(100);
                SwingUtilities.invokeAndWait(new Runnable() {
                  public void run() {
                    try {
                      ((AbstractDocument)p.getHtmlDocument()).
                          setAsynchronousLoadPriority(asyncPrio);
                      p.setPage(url);
                    } catch (Exception ee) {
                      if (pkg.trace) pkg.getTracer().write(this, "eloq2swing.thread.invokeAndWait.run", ee.toString());
                    }
                  }
                });
              } catch (Exception e) {
                  if (pkg.trace) pkg.getTracer().write(this, "eloq2swing.thread.run", e.toString());
              }
            }
          }).start();
      } catch (Exception er) {
          pkg.getTracer().write(this, "eloq2swing", er.toString());
      }
    }
    // The base class push runs after this control's own updates.
    super.eloq2swing();
  }

  /**
   * <p>
   * Takes the editor content over when it has been changed, then drops the
   * cached lines.
   * </p>
   */
  public void swing2eloq() {
    // content is overwritten only when the editor changed since the last read.
    if (updatedInDo) {
      this.swing2eloqContent();
    }

    // Dropping the cache makes the next getLine split the updated content.
    if (tmpLines != null) {
      tmpLines.clear();
      tmpLines = null;
    }
    super.swing2eloq();
  }

  /**
   * refreshTextPane is called before getText so the read text matches the pane.
   */
  protected void swing2eloqContent() {
    if (updatedInDo) {
      ((PJHTMLEditor)peer).refreshTextPane();
      content = ((PJHTMLEditor)peer).getText();
    }
  }

  public void setEditable(int value) {
    // Only 1 enables editing; any other value disables it.
    this.editable = (value == 1);
    isModified = true;
  }
  public int getEditable() { return editable? 1:0; }

  public void setAllowedsource(int value) {
    this.allowEditSource = (value == 1);
    isModified = true;
  }
  public int getAllowedsource() { return allowEditSource? 1:0; }

  public void setTitle(String title) {
    this.title = title;
    this.borderIsModified = true;
    isModified = true;
  }
  public String getTitle() { return title != null? title:""; }

  protected void setChildrenFont() {
    ((PJHTMLEditor)peer).setAllComponentsFont(font);
  }
}
