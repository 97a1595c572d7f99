/*
 * Shows HTML pages in a Swing frame with back, forward and home navigation over a history list, a
 * read-only address line, printing, and a status and progress line. Button clicks and the hidden
 * load button go through actionPerformed, which picks an address and schedules loadNewPage on the
 * event thread, while clicked links are loaded directly in hyperlinkUpdate. Both load paths start
 * the progress animation when the target is another file, and propertyChange stops it and sets the
 * window title once the pane reports a new "page". The pages list and idx form the shared history:
 * new loads append and move idx to the end, navigation only moves idx, and hiding the window
 * clears both.
 */
package perform.html;

import com.caldadex.services.Application.StartUp;
import com.caldadex.services.jdlg.controls.ESystem;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;

import perform.PPopupUnits;
import perform.PerformUtilities;
import perform.print.PPrintComponent;

public class PHTMLBrowser extends JFrame
        implements WindowListener, ActionListener,HyperlinkListener,PropertyChangeListener {

    private JTextField urlField;
    private JEditorPane htmlPane;
    private JButton loadButton;
    private JLabel status;
    private JProgressBar progress;
    /**
     * Every typed, set or followed address is appended in load order, so revisiting a page adds a
     * duplicate entry.
     */
    private Vector<String> pages = new Vector<String>();
    /**
     * Position in pages of the page shown; Next and Previous clamp it to the list bounds, and it
     * is only read while pages is not empty.
     */
    private int idx = 0;

    //
    // Wird beim ersten Öffnen gesetzt; danach wird die Fenstergröße
    // beim Anzeigen nicht mehr neu bestimmt.
    //
    private boolean windowOpened = false;

    //
    // Um Drucken zu können, einen Druckbereich bereitstellen
    //
    private PPrintComponent printer = null;

    /**
     * Tracked so that showBrowser brings an already visible window to the front only when it is
     * not the active one.
     */
    private boolean windowIsActive = false;

    public PHTMLBrowser() {

        super("HTML Browser");

        addWindowListener(this);

        JPanel totalGUI = new JPanel();
        totalGUI.setLayout(new BorderLayout());

        JPanel navigation = new JPanel();
        navigation.setLayout(new BorderLayout());

        JPanel navButtons = new JPanel();
        navButtons.setLayout(new GridLayout());
        navigation.add(navButtons, BorderLayout.WEST);
        navigation.setBorder(BorderFactory.createEtchedBorder());

        JPanel address = new JPanel();
        address.setLayout(new BorderLayout());
        address.setBorder(BorderFactory.createEtchedBorder());

        totalGUI.add(navigation, BorderLayout.NORTH);
        totalGUI.add(address, BorderLayout.SOUTH);

        // The English action command given here is the string actionPerformed compares against,
        // while the label text depends on the language setting.
        createButton(navButtons, null, "Zurück", "Previous",
                "zurueck.gif", 'Z', 'r');

        createButton(navButtons, null, "Vorwärts", "Next",
                "weiter.gif", 'V', 'N');

        createButton(navButtons, null, "Startseite", "Home",
                "home.gif", 'S', 'H');

        JPanel miscButtons = new JPanel();
        miscButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        navigation.add(miscButtons, BorderLayout.CENTER);

        createButton(miscButtons, null, "Drucken", "Print",
                "drucken.gif", 'D', 'P');

        // The exit button is added straight to the east edge of the navigation bar instead of to
        // one of the button panels.
        createButton(navigation, BorderLayout.EAST, "Beenden", "Exit",
                "ende.gif", 'B', 'E');

        JLabel urlLabel = new JLabel(PerformUtilities.getLanguageText(
                "Adresse: ", "Address: "));
        urlLabel.setFont(StartUp.DefaultFont.deriveFont(Font.BOLD));
        urlField = new JTextField(50);
        urlField.setFont(StartUp.DefaultFont);
        urlField.addActionListener(this);
        urlField.setEditable(false);
        address.add(urlLabel, BorderLayout.WEST);
        address.add(urlField, BorderLayout.CENTER);

        loadButton = new JButton(PerformUtilities.getLanguageText("Laden", "Load"));
        loadButton.setFont(StartUp.DefaultFont);
        loadButton.addActionListener(this);
        loadButton.setActionCommand("Load");
        // The load button stays hidden; setUrl fires it with doClick, which runs its action
        // listener without the button being shown.
        loadButton.setVisible(false);

        address.add(loadButton, BorderLayout.EAST);
        getContentPane().add(totalGUI, BorderLayout.NORTH);
        htmlPane = new PPopupUnits.SearchEditorPane("text/html",
                "<html><body></body></html>");
        htmlPane.setFont(StartUp.DefaultFont);
        htmlPane.setEditable(false);
        htmlPane.addHyperlinkListener(this);
        // setPage fires a "page" property change, and this listener is how the end of a load is
        // detected.
        htmlPane.addPropertyChangeListener(this);

        JScrollPane scrollPane = new JScrollPane(htmlPane);
        getContentPane().add(scrollPane, BorderLayout.CENTER);

        JPanel statusPanel = new JPanel();
        statusPanel.setLayout(new GridBagLayout());

        status = new JLabel(" ");
        status.setFont(StartUp.DefaultFont);
        status.setBorder(BorderFactory.createEtchedBorder());
        // The status label gets weightx 2.0 and takes the spare width, while the progress bar with
        // weightx 0.0 keeps its preferred width.
        statusPanel.add(status, new GridBagConstraints(0, 0, GridBagConstraints.RELATIVE,
                1, 2.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        progress = new JProgressBar();
        progress.setFont(StartUp.DefaultFont);
        progress.setBorder(BorderFactory.createEtchedBorder());
        statusPanel.add(progress, new GridBagConstraints(1,
                0, GridBagConstraints.RELATIVE,
                1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        getContentPane().add(statusPanel, BorderLayout.SOUTH);
    }

    public void actionPerformed(ActionEvent eventObj) {

        String addr = "";
        boolean addToHistory = false;

        String cmd = eventObj.getActionCommand();
        // The address field or the Load command loads the trimmed field text and marks it for
        // appending to the history.
        if ((eventObj.getSource() == urlField) ||
                ("Load".equals(cmd))) {
            addToHistory = true;
            addr = urlField.getText().trim();
        } else if (eventObj.getSource() instanceof JButton) {
            if (cmd.equals("Home")) {
                // Home means the first history entry, not a fixed start address.
                idx = 0;
            } else if (cmd.equals("Next")) {
                // Example: with 3 pages and idx 2, Next gives 3, which is clamped back to 2, so
                // the last page is simply loaded again.
                idx++;
                if (idx > (pages.size() - 1)) {
                    idx = pages.size() - 1;
                }
            } else if (cmd.equals("Previous")) {
                idx--;
                if (idx < 0) {
                    idx = 0;
                }
            } else if (cmd.equals("Print")) {
                //
                // Ist ein Systemkommando konfiguriert, wird darüber gedruckt,
                // sonst über eine Ausgabe-Komponente.
                //
                if (PerformUtilities.printCommand != null) {
                    // A "%1" in the configured command is replaced by the current page URL, e.g.
                    // "print %1" becomes "print file:/a.html"; without it the command runs
                    // unchanged.
                    int placeHolder = PerformUtilities.printCommand.indexOf("%1");
                    String commandLine = null;
                    if (placeHolder != -1) {
                        commandLine = PerformUtilities.printCommand.substring(0, placeHolder)
                                + htmlPane.getPage().toExternalForm()
                                + PerformUtilities.printCommand.substring(placeHolder + 2);
                    } else {
                        commandLine = PerformUtilities.printCommand;
                    }
                    // Returning here skips the reload of the history page that the other buttons
                    // fall through to.
                    ESystem.getObject().setExec(commandLine);
                    //
                    // Ab jetzt erst einmal übernimmt die externe Anwendung.
                    //
                    return;
                } else {
                    // The print component is built on first use and reused for later prints.
                    if (printer == null) {
                        printer = new PPrintComponent(htmlPane);
                    }
                    try {
                        printer.print();
                    } catch (Throwable te) {
                        warnUser(te.toString());
                    }
                }
            } else if (cmd.equals("Exit")) {
                // Returning avoids scheduling a reload after the history has just been cleared.
                hideBrowser();
                return;
            }
            // Navigation and component printing reload the entry at idx without adding it to the
            // history again.
            if (pages.size() > 0) {
                addr = pages.get(idx).toString();
            }
        }

        // Final copies are needed because the anonymous Runnable captures them.
        final String url = addr;
        final int index = idx;
        final boolean addToH = addToHistory;

        //
        // Die Seite wird später im Event-Thread geladen.
        //
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Runs later on the event dispatch thread with the values captured when the event
                // arrived.
                loadNewPage(url, index, addToH);
            }
        });

    }

    public void loadNewPage(String addr, int index, boolean addToHistory) {
        try {
            // An empty address leaves the page and history unchanged.
            if (addr.length() > 0) {
                URL current = htmlPane.getPage();
                URL url = new URL(addr);
                // sameFile ignores the "#fragment", so a jump within the page shown does not start
                // the progress animation.
                if ((current == null) || 
                (!current.sameFile(url))) {
                    setIndeterminate(true);
                }

                // A fresh empty document replaces the old one before the new page is read into the
                // pane.
                htmlPane.setDocument(new HTMLDocument());
                htmlPane.setPage(url);
                urlField.setText(addr);
                // Only addresses from the field or setUrl are appended here; navigation reloads
                // keep idx where it is.
                if (addToHistory) {
                    pages.addElement(addr);
                    idx = pages.size() - 1;
                }
            }
        } catch (Throwable t) {
            // Malformed addresses and load errors end up here; the animation is stopped and the
            // message goes to the status line.
            setIndeterminate(false);
            warnUser("Can't follow link to " + addr + ": " + t);
        }
    }
     /**
      * After the first opening, showBrowser no longer resets the window size.
      */
     public void windowOpened(WindowEvent e) {
        htmlPane.requestFocus();
        windowOpened = true;
    }
    public void windowActivated(WindowEvent e) {
        windowIsActive = true;
    }
    public void windowDeactivated(WindowEvent e) {
        windowIsActive = false;
    }
    public void windowIconified(WindowEvent e) {
    }
    public void windowDeiconified(WindowEvent e) {
    }
    public void windowClosed(WindowEvent e) {
    }

    public void windowClosing(WindowEvent e) {
        // Closing only hides the window and clears the history; the frame is not disposed.
        hideBrowser();
    }

    public void hyperlinkUpdate(HyperlinkEvent linkEvent) {
        // Only clicks (ACTIVATED) are handled; mouse enter and exit events over links are ignored.
        if (linkEvent.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            try {
                URL current = htmlPane.getPage();
                URL url = linkEvent.getURL();
                if ((current == null) || 
                (!current.sameFile(url))) {
                    setIndeterminate(true);
                }

                htmlPane.setDocument(new HTMLDocument());
                htmlPane.setPage(url);
                // Each followed link is appended and becomes the current history position, so
                // Previous returns to the page it was clicked on.
                String linkAddr = linkEvent.getURL().toExternalForm();
                pages.addElement(linkAddr);
                idx = pages.size() - 1;
                urlField.setText(linkAddr);
            } catch (Exception e) {
                setIndeterminate(false);
                warnUser("Can't follow link to " +
                        linkEvent.getURL().toExternalForm() + ": " + e);
            }
        }
    }

    /**
     * Implementation, um den Titel der geöffneten HTML-Seite im Fensterkopf stattdessen
     * anzuzeigen.
     */
    public void propertyChange(PropertyChangeEvent eventObj) {
        // Uses the document's title property as the window title, falling back to the fixed title
        // for pages without one.
        if(eventObj.getPropertyName().equals("page"))
        {
            String til = (String)htmlPane.getDocument().getProperty(HTMLDocument.TitleProperty);
            if(til!=null)
                setTitle(til);
            else
                setTitle("HTML Browser");
            // This is where the animation started by a load stops.
            setIndeterminate(false);
	  }
    }
    
    /**
     * Lädt den Text mit der URL url.
     * @param url Adresse der Seite
     */
    public void setUrl(String url)
    {
      // The address is passed through the field and the hidden load button, so it takes
      // actionPerformed's Load branch, is loaded later on the event thread and is appended to the
      // history.
      try {
          urlField.setText(url);
          loadButton.doClick();
      }
      catch(Exception exc)
      {
      }
    }

    /**
     * Zeigt das Browser-Fenster in einer vernünftigen Größe an.
     */
    public void showBrowser()
    {
        // On the first showing the window is placed at the top left with 3/4 of the available
        // screen, e.g. 1920x1040 gives 1440x780.
        if(!this.isVisible())
        {
            // Erst einmal die verfügbare Größe ermitteln.
            if(!windowOpened){
                Dimension available = PerformUtilities.getAvailableScreenSize();
                setBounds(0,0,available.width*3/4,available.height*3/4);
            }
            setVisible(true);
        }
        else if(!windowIsActive)
            toFront();
    }

    /**
     * Clearing the history means the next showing starts with an empty list, although the pane
     * still holds the last page.
     */
    protected void hideBrowser()
    {
        setVisible(false);
        //
        // Komplett löschen.
        //
        pages.clear();
        idx = 0;
    }

    /**
     * The status line is the normal place for warnings; a dialog appears only if setting the label
     * text throws.
     */
    private void warnUser(String message) {
        try {
            status.setText(message);
        } catch (Exception noStatusLine) {
            JOptionPane.showMessageDialog(this, message, "WARNING",
                    JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * The file name is appended to the "performIcons" resource base; on any failure null is
     * returned and the button shows only its text.
     */
    private ImageIcon getIcon(String name) {

        ImageIcon img = null;
        try {
            img = PerformUtilities.createImageIcon(
                    new URL(PerformUtilities.getResource("performIcons") + name));
        } catch (Exception noImg) {
        }
        return img;
    }

    private void createButton(Container container, String dir,
            String label, String commandStr, String iconStr, char mnemo, char shortCut) {

        // Button text is centred above its icon.
        JButton button = new JButton();
        PerformUtilities.setLanguageAttributes(button, label, commandStr, mnemo, shortCut);
        button.setFont(StartUp.DefaultFont);
        button.setHorizontalTextPosition(SwingConstants.CENTER);
        button.setVerticalTextPosition(SwingConstants.TOP);
        button.setIcon(getIcon(iconStr));
        button.addActionListener(this);
        button.setActionCommand(commandStr);
        // A null direction uses the container's default add, which suits the GridLayout and
        // FlowLayout panels; BorderLayout containers need a position.
        if (dir == null) {
            container.add(button);
        } else {
            container.add(button, dir);
        }

    }

    /**
     * Hilfsmethode, die den Ladefortschritt animiert.
     */
    private void setIndeterminate(boolean indeterminate)
    {
        // Errors from the progress bar are swallowed so that loading and error handling never fail
        // because of the animation.
        try {
            progress.setIndeterminate(indeterminate);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Clears the history and drops the references to the components and the print helper when the
     * frame is collected.
     */
    protected void finalize() throws Throwable {

        pages.clear();
        pages = null;
        urlField = null;
        htmlPane = null;
        loadButton = null;
        status = null;
        printer = null;

    }

}
