/*
 * Lists the dialog threads of one ThreadGroup, each shown with its id and the window title that
 * ActiveDialogList holds for it, and lets the user interrupt the selected thread. The main
 * constructor registers this dialog as an ActiveDialogListener, so update rebuilds the list
 * whenever the session list changes. The disconnect button and a double click both parse the id
 * back out of the selected row and interrupt the first thread in the group whose name ends in that
 * id.
 */
package com.caldadex.services.Application;

import com.caldadex.services.protocols.dlg.Dlg;
import com.caldadex.services.tools.Strings;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

// Creates the show threads window,
// displays a list of threads and allows a dialog shutdown
public class ThreadDialog extends JDialog implements ActiveDialogListener {

  private JScrollPane listPane = new JScrollPane();

  private JList list = new JList(new DefaultListModel());

  private JButton closeButton = new JButton();

  private JButton disconnectAction = new JButton();

  private void jbInit() throws Exception {

    Strings.setButtonText(closeButton, "showsessions.dismiss");
    closeButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        closeButton_actionPerformed(e);
      }
    });

    Strings.setButtonText(disconnectAction, "showsessions.disconnect");
    // Disconnect stays disabled until the selection listener below sees a selected row.
    disconnectAction.setEnabled(false);
    disconnectAction.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        disconnectAction_actionPerformed(e);
      }
    });

    list.setVisibleRowCount(5);
    list.addListSelectionListener(new ListSelectionListener() {

      public void valueChanged (ListSelectionEvent e) {
        disconnectAction.setEnabled(list.getSelectedValue () != null);
      };
    });
    list.addMouseListener(new MouseAdapter() {

      public void mouseReleased (MouseEvent event) {
        list_mouseReleased(event);
      };
    });

    setTitle(Strings.get("showsessions.title"));
    listPane.getViewport().add(list, null);
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new GridBagLayout());
    buttonPanel.add(disconnectAction, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 20, 10, 20), 0, 0));
    buttonPanel.add(closeButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(15, 20, 10, 20), 0, 0));
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    getContentPane().add(listPane, BorderLayout.CENTER);

    pack();
  }

  void closeButton_actionPerformed(ActionEvent e) {

    setVisible(false);
  }

  void disconnectAction_actionPerformed(ActionEvent e) {

    disconnectApplication ();
  }

  void list_mouseReleased(MouseEvent e) {

    // Two or more clicks count as a double click and disconnect the row under the selection.
    if (e.getClickCount() >= 2)
      disconnectApplication();
  }

  void disconnectApplication() {

    String item = (String) list.getSelectedValue();
    if (item == null || item.length() < 1)
      return;

    // For " 7 (Editor) " the search starting at index 1 finds " (" at 2, so the id is "7". For " 7
    // " with no title, the id is the trimmed rest, also "7".
    int punk = item.indexOf(" (", 1);
    String objectId = "?";
    if (punk > 0)
      objectId = item.substring(1, punk).trim();
    else
      objectId = item.substring(1).trim();

    // activeCount is only an estimate, so unused array slots stay null and are skipped. false
    // limits enumerate to direct members of the group, not its subgroups.
    Thread threads[] = new Thread[threadGroup.activeCount()];
    threadGroup.enumerate(threads, false);
    Thread thread = null;
    for (int i = 0; i < threads.length; i++) {

      thread = threads[i];
      if (thread == null)
        continue;

      String name = thread.getName();
      if (name.startsWith("DLG ")) {

        // The id is the last space-separated token of the thread name.
        String id = name.substring(name.lastIndexOf(' ') + 1);
        if (id.equals(objectId)) {

          try {
            // Only the first matching thread is interrupted; the method then returns.
            thread.interrupt();
            return;
          } catch (Exception e) {}
        }
      }
    }
  }

  public void update() {

    DefaultListModel model = (DefaultListModel) list.getModel();
    model.clear();
    Thread[] threads = new Thread[threadGroup.activeCount()];
    threadGroup.enumerate(threads, false);
    for (int i = 0; i < threads.length; i++) {
      Thread thread = threads[i];
      // Only Dlg threads whose names start with "DLG " are listed.
      if (thread instanceof Dlg) {
        String name = thread.getName();
        if (name.startsWith("DLG ")) {
          String id = name.substring(name.lastIndexOf(' ') + 1);
          String title = ActiveDialogList.getTitleByThread(thread);
          String line = "";
          // A row is " id (title) " when ActiveDialogList knows a title, otherwise " id ";
          // disconnectApplication parses both forms.
          if (title.length() > 0)
            line = " " + id + " (" + title + ") ";
          else
            line = " " + id + " ";
          model.addElement(line);
        }
      }
    }
    list.setModel(model);
    this.invalidate();
    // pack resizes the dialog to fit the rebuilt list.
    this.pack();
  }

  public ThreadDialog(JFrame parent, ThreadGroup threadGroup) {

    super(parent);
    // threadGroup must be set before update, which enumerates it.
    this.threadGroup = threadGroup;
    ActiveDialogList.addListener(this);
    // update can run before jbInit because the list and its model are created when the fields are
    // initialised.
    update();
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * With this constructor there is no thread group and no listener registration, so update is
   * never called and the list stays empty.
   */
  protected ThreadDialog() {

    super();

    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void finalize() throws Throwable {

    threadGroup = null;
  }

  protected ThreadGroup threadGroup = null;

}
