/*
 * Shows the display strings from ActiveDialogList in a scrollable list above a dismiss button.
 * update fetches them again each time it is called, and the constructor calls it once. Dismissing
 * or closing only hides the frame, so it can be shown again.
 */
package com.caldadex.services.Application;

import com.caldadex.services.tools.Strings;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Creates the active dialog view window,
 * displays a list of dialogs
 */
public class ActiveDialogView extends JFrame implements ActiveDialogListener, MouseListener, KeyListener {

  private String[] entries = null;

  protected JList list = null;

  protected JScrollPane sp = null;

  /**
   * Creates the window
   */
  public ActiveDialogView () {
    super (Strings.get ("activedialogs.title"));
    // Closing hides the frame instead of disposing it, so the same instance can be reopened.
    setDefaultCloseOperation (WindowConstants.HIDE_ON_CLOSE);
    // If the icon cannot be loaded, the frame keeps the default icon.
    try {
      setIconImage (getToolkit().getImage (StartUp.getLogoIconUrl()));
    } catch (Exception e) {}

    Container cp = getContentPane ();
    cp.setLayout (new BorderLayout ());

    JButton b = new JButton ();
    Strings.setButtonText (b, "activedialogs.dismiss");
    b.addActionListener (new ActionListener () {
      public void actionPerformed (ActionEvent evt) {
        setVisible (false);
      }
    });
    JPanel p = new JPanel ();
    p.add (b);
    cp.add (p, BorderLayout.SOUTH);

    list = new JList ();
    sp = new JScrollPane ();
    sp.getViewport ().setView (list);

    list.addMouseListener (this);
    list.addKeyListener (this);

    cp.add (sp, BorderLayout.CENTER);

    update ();
    setSize (240, 160);
  }

  public void keyPressed (KeyEvent ke) {
  }

  public void keyReleased (KeyEvent ke) {
  }

  public void keyTyped (KeyEvent ke) {
  }

  public void mouseClicked (MouseEvent me) {
  }

  public void mouseEntered (MouseEvent me) {
  }

  public void mouseExited (MouseEvent me) {
  }

  public void mousePressed (MouseEvent me) {
  }

  public void mouseReleased (MouseEvent me) {
  }

  public void update () {

    entries = ActiveDialogList.getPresentationOfEntries ();
    // With no entries, the list shows a single blank row instead of the previous data.
    if (entries == null) {
      entries = new String [1];
      entries [0] = "";
    }

    // The runnable reads the entries field when it runs, so a later update may replace it first;
    // both runs then show the newest data.
    Runnable doListUpdate = new Runnable () {
      public void run () {
        list.setListData (entries);
        if (list.getModel ().getSize () > 0)
          list.setSelectedIndex (0);
      }
    };

    // Swing components are changed only on the event dispatch thread, either at once or queued.
    if (SwingUtilities.isEventDispatchThread ())
      doListUpdate.run ();
    else
      SwingUtilities.invokeLater (doListUpdate);
  }
} // end class ActiveDialogView
