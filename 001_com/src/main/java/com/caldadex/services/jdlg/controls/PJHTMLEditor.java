package com.caldadex.services.jdlg.controls;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.text.Document;

import perform.html.editor.HTMLEditor;

/**
 * Peer of PHTMLEditor: the perform HTML editor (formatted view and source view) with the
 * control's key, mouse and document listeners attached to both text components.
 */
@SuppressWarnings("serial")
class PJHTMLEditor extends HTMLEditor implements PIJPeer {

  protected PHTMLEditor ectrl = null;

  /** Moves the document listener over when the formatted view gets a new document (setPage). */
  private final PropertyChangeListener documentChange = new PropertyChangeListener() {
    public void propertyChange(PropertyChangeEvent e) {
      // Without a control there is no listener to move.
      if (ectrl == null)
        return;
      // The old document loses the listener, so edits in a replaced document no longer reach the
      // control.
      if (e.getOldValue() instanceof Document)
        ((Document) e.getOldValue()).removeDocumentListener(ectrl);
      if (e.getNewValue() instanceof Document)
        ((Document) e.getNewValue()).addDocumentListener(ectrl);
    }
  };

  public PJHTMLEditor(PHTMLEditor ectrl) {
    super();
    this.ectrl = ectrl;
    // Tab keys reach the control's key handling instead of moving focus, as with the other peers.
    setFocusTraversalKeysEnabled(false);
  }

  /** The control listens to keys, mouse and document changes of both text components. */
  public void addEditorListener() {
    if (ectrl == null)
      return;
    htmlPane.addKeyListener(ectrl);
    htmlPane.addMouseListener(ectrl);
    // This registers on the document in place now; when setPage brings a new one, documentChange
    // moves the listener over.
    htmlPane.getDocument().addDocumentListener(ectrl);
    htmlPane.addPropertyChangeListener("document", documentChange);
    sourceArea.addKeyListener(ectrl);
    sourceArea.addMouseListener(ectrl);
    sourceArea.getDocument().addDocumentListener(ectrl);
  }

  public void removeEditorListener() {
    if (ectrl == null)
      return;
    htmlPane.removeKeyListener(ectrl);
    htmlPane.removeMouseListener(ectrl);
    htmlPane.getDocument().removeDocumentListener(ectrl);
    // The property listener goes too; otherwise a later setPage would add the document listener
    // again after removal.
    htmlPane.removePropertyChangeListener("document", documentChange);
    sourceArea.removeKeyListener(ectrl);
    sourceArea.removeMouseListener(ectrl);
    sourceArea.getDocument().removeDocumentListener(ectrl);
  }

  /** The formatted view's text pane. */
  public Component getTextPane() {
    return htmlPane;
  }

  /** The text component shown now: the source area in the source view, else the text pane. */
  public Component getActiveTextComponent() {
    // sourceItem selected means the source view is shown.
    return (sourceItem.isSelected() ? (Component) sourceArea : (Component) htmlPane);
  }

  /** The HTML of the document, as the editor writes it to a file. */
  public String getText() {
    return htmlPane.getHtmlText();
  }

  /**
   * Shows new HTML text; edits before it can no longer be undone. In the source view the source
   * area shows the new text too.
   */
  public void setText(String text) {
    htmlPane.setText(text);
    // The source area shows the editor's own HTML output, not the text exactly as given.
    if (sourceItem.isSelected())
      sourceArea.setText(htmlPane.getHtmlText());
    // Reset after the new text is in, so loading it is no undoable edit either.
    resetUndoManager();
  }

  /** Takes edits made in the source view over into the document (the view stays as it is). */
  public void refreshTextPane() {
    if (sourceItem.isSelected())
      htmlPane.setText(sourceArea.getText());
  }

  public boolean isEditable() {
    return htmlPane.isEditable();
  }

  /** Editing of the formatted view, with the tool bar and menu actions that go with it. */
  public void setEditable(boolean editable) {
    htmlPane.setEditable(editable);
    // In the source view the actions stay off even when editable.
    setEnableActions(editable && !sourceItem.isSelected());
  }

  public void setCaretPosition(int position) {
    htmlPane.setCaretPosition(position);
  }

  public Document getHtmlDocument() {
    return htmlPane.getDocument();
  }

  public void setPage(URL url) throws IOException {
    // A page in a new document fires the "document" property change that documentChange follows.
    htmlPane.setPage(url);
  }

  protected void finalize() throws Throwable {
    ectrl = null;
    super.finalize();
  }
}
