package com.caldadex.services.jdlg.controls;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JFileChooser;

/**
 * Peer of PFileBox: a Swing file chooser that can switch between its list and details view on
 * request and takes part in the file box's drag and drop.
 */
@SuppressWarnings("serial")
class PJFileChooser extends JFileChooser implements PIJPeer, PIDragDropPeer {

  /** The chooser actions (installed by its UI) that switch the view. */
  private static final String VIEW_LIST_ACTION = "viewTypeList";
  private static final String VIEW_DETAILS_ACTION = "viewTypeDetails";

  protected PFileBox ectrl = null;

  protected boolean dropEnabled = false;

  /** The view shown: false is the list view, which the chooser starts with. */
  protected boolean detailsView = false;

  public PJFileChooser(PFileBox ectrl) {
    super();
    this.ectrl = ectrl;
  }

  public boolean isDetailsView() {
    return detailsView;
  }

  /**
   * Switches to the details view (true) or the list view (false) through the chooser's own view
   * action, which also sets its view toggle buttons. With repaint the chooser is laid out and
   * painted again at once.
   */
  public void setDetailsView(boolean details, boolean repaint) {
    String command = (details ? VIEW_DETAILS_ACTION : VIEW_LIST_ACTION);
    Action action = getActionMap().get(command);
    // Without the action in the action map, the view is left as it is, while detailsView below
    // still takes the request.
    if (action != null)
      action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command));
    // Set after the action has run, whatever it did.
    detailsView = details;
    if (repaint) {
      // revalidate first, so the repaint shows the new layout.
      revalidate();
      repaint();
    }
  }

  public String getControlPath() {
    if (ectrl != null)
      return ectrl.getPath();
    else
      return null;
  }

  public boolean isDropEnabled() {
    return dropEnabled;
  }

  public void setDropEnabled(boolean dropEnabled) {
    this.dropEnabled = dropEnabled;
  }

  protected void finalize() throws Throwable {
    // Drops the link to the control.
    ectrl = null;
  }
}
