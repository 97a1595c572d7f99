/*
 * Shows a window with a two-column Key/Value table describing the current session, the Java
 * runtime, the operating system, the screen, which optional jar marker classes load and, when
 * StartUp.monitor is set, extra paths, ports and network addresses. generateTableData fills the
 * shared data and header vectors, hands clones of them to the table model and then clears them, so
 * every rebuild starts empty. The Reload and GC buttons rebuild the rows, and resizeColumnsToFit
 * splits the visible width 40/60 between the columns after each rebuild and whenever the scroll
 * pane is resized.
 */
package com.caldadex.services.Application;

import com.caldadex.services.sessions.Session;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.InetAddress;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import perform.PString;
import perform.PerformUtilities;

public class PClientInfoDialog extends JFrame implements ComponentListener
{
    /**
     * Scratch buffers used only while a table build runs; they are empty between builds because
     * generateTableData clears them once the model has its copies.
     */
    protected Vector data = new Vector();
    protected Vector header = new Vector();
    protected JTable table = null;
    protected JScrollPane tableScrollPane = null;
    protected JButton close = null;
    protected JButton reload = null;
    protected JButton gc = null;
    protected Session session = null;

    public PClientInfoDialog(Session session)
    {
        super("Client Info");
        this.session = session;

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setFont(StartUp.DefaultFont);

        // The no-argument JTable constructor gives the table a DefaultTableModel, which is what
        // lets generateTableData cast the model before calling setDataVector.
        table = new ClientInfoTable();

        // Rows are filled before pack so the packed frame size takes the table's content into
        // account.
        generateTableData();

        table.setFont(StartUp.DefaultFont);

        // The row height matches the font's line height so the rows neither clip nor pad the
        // default font.
        table.setRowHeight(table.getFontMetrics(StartUp.DefaultFont).getHeight());

        table.getTableHeader().setFont(StartUp.DefaultFont);

        tableScrollPane = new JScrollPane(table);
        tableScrollPane.setFont(StartUp.DefaultFont);
        // Painting the viewport in the table's background colour makes the empty area below the
        // last row look like part of the table.
        tableScrollPane.getViewport().setBackground(table.getBackground());
        // The listener goes on the scroll pane, not the frame, because the column widths are
        // computed from the scroll pane's own width.
        tableScrollPane.addComponentListener(this);

        getContentPane().add(tableScrollPane, BorderLayout.CENTER);

        reload = new JButton("Reload");
        reload.setFont(StartUp.DefaultFont);
        reload.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // setDataVector rebuilds the columns with default widths, so the 40/60 split has
                // to be applied again after every reload.
                generateTableData();
                resizeColumnsToFit();
            }
        });

        gc = new JButton("GC");
        gc.setFont(StartUp.DefaultFont);
        gc.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The rebuild is queued on the event thread after the collection request so the
                // java.memory row is read after it.
                System.gc();
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        generateTableData();
                        resizeColumnsToFit();
                    }
                });
            }
        });

        close = new JButton("Close");
        close.setFont(StartUp.DefaultFont);
        close.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        });

        JPanel p = new JPanel();
        p.setLayout(new BorderLayout());
        JPanel pl = new JPanel();
        pl.setLayout(new FlowLayout());
        pl.add(reload);
        pl.add(gc);
        JPanel pr = new JPanel();
        pr.setLayout(new FlowLayout());
        pr.add(close);
        p.add(pl, BorderLayout.WEST);
        p.add(pr, BorderLayout.EAST);
        getContentPane().add(p, BorderLayout.SOUTH);

        // pack sizes the frame from the preferred sizes of the table, the scroll pane and the
        // button row.
        pack();
    }

    /**
     * Builds one table row as a two-element vector of key and value; a null value becomes an empty
     * string so the cell shows blank.
     */
    protected Vector getRow(String key, String value)
    {
        if (value == null) value = "";

        Vector r = new Vector(2);
        r.addElement(key);
        r.addElement(value);

        return r;
    }

    protected String getScreenSize()
    {
        Dimension screenDim = PerformUtilities.getAvailableScreenSize();
        return screenDim.width + " x " + screenDim.height;
    }

    /**
     * Rows are added in a fixed order, and their keys are the table's first column. Most lookups
     * go through PString and PerformUtilities, and values they return as null end up blank through
     * getRow.
     */
    private void generateTableData()
    {
        /** add column title to the table header vector */
        header.addElement("Key");
        header.addElement("Value");

        // Without a session the same keys are still listed with empty values, so the row layout
        // does not depend on having a session.
        if (session != null)
        {
            data.addElement(getRow("application.name", session.getName()));

            if (StartUp.monitor)
            {
                data.addElement(getRow("application.server", session.getServer()));
                data.addElement(getRow("application.port", String.valueOf(session.getPort())));
                data.addElement(getRow("application.driver", session.getDriver()));
            }
        }
        else
        {
            data.addElement(getRow("application.name", ""));

            if (StartUp.monitor)
            {
                data.addElement(getRow("application.server", ""));
                data.addElement(getRow("application.port", ""));
                data.addElement(getRow("application.driver", ""));
            }
        }

        if (StartUp.monitor)
        {
            // Only one port row appears: runsrv.port when StartUp.runSrvPort is non-zero,
            // otherwise dlgcon.port from StartUp.getDlgPort.
            if (StartUp.runSrvPort != 0) data.addElement(getRow("runsrv.port", String.valueOf(StartUp.runSrvPort)));
            else data.addElement(getRow("dlgcon.port", String.valueOf(StartUp.getDlgPort())));
        }

        if (PerformUtilities.configFileId != null) data.addElement(getRow("config.id", PerformUtilities.configFileId));
        data.addElement(getRow("user.name", PString.getSystemProperty("user.name")));

        if (StartUp.monitor)
        {
            data.addElement(getRow("user.home", PString.getSystemProperty("user.home")));
            data.addElement(getRow("USERPROFILE", PString.getEnvVar("USERPROFILE")));
            data.addElement(getRow("user.dir", PString.getSystemProperty("user.dir")));
            data.addElement(getRow("user.jdlg.console", PString.getSystemProperty("perform.jdlg.console")));
        }
        data.addElement(getRow("java.version", PString.getSystemProperty("java.version")));
        data.addElement(getRow("sun.arch.data.model", PString.getSystemProperty("sun.arch.data.model")));
        data.addElement(getRow("java.memory", PerformUtilities.getMemoryInfo()));

        if (StartUp.monitor)
        {
            data.addElement(getRow("java.home", PString.getSystemProperty("java.home")));
            data.addElement(getRow("java.class.path", PString.getSystemProperty("java.class.path")));
        }
        data.addElement(getRow("java.vendor", PString.getSystemProperty("java.vendor")));
        data.addElement(getRow("os.name", PString.getSystemProperty("os.name")));

        if (StartUp.monitor) data.addElement(getRow("os.version", PString.getSystemProperty("os.version")));

        data.addElement(getRow("os.arch", PString.getRealOSArch()));
        data.addElement(getRow("screen.size", getScreenSize()));

        // generateJarData adds its jars.loaded row to the same data vector, so it lands between
        // screen.size and the monitor-only icon row.
        generateJarData();

        if (StartUp.monitor)
        {
            data.addElement(getRow("perform.jar.icons", PerformUtilities.getResource("performIcons")));
        }

        if (StartUp.monitor)
        {
            try
            {
                if (session != null)
                {
                    String macroHost = session.getMacroHost();

                    if (macroHost != null)
                    {
                        data.addElement(getRow("macro.host", macroHost));
                        data.addElement(getRow("macro.port", session.getMacroPort()));
                    }
                }
                // The host shown is the session socket's host when there is one; otherwise the
                // local machine's host name is resolved instead.
                boolean clientHostAddressFound = false;

                if (session != null && session.getSocketInetAddress() != null)
                {
                    clientHostAddressFound = true;

                    // The host name is resolved again to list every address it maps to, not just
                    // the one the socket used.
                    InetAddress[] addresses = InetAddress.getAllByName(session.getSocketInetAddress().getHostName());

                    for (int i = 0; i < addresses.length; i++)
                    {
                        // A single address is keyed localhost.ip; with several, each key gets its
                        // index, e.g. two addresses give localhost.ip0 and localhost.ip1.
                        if (addresses.length == 1)
                            data.addElement(getRow("localhost.ip", addresses[i].getHostAddress()));
                        else data.addElement(getRow("localhost.ip" + String.valueOf(i), addresses[i].getHostAddress()));
                    }
                }

                if (!clientHostAddressFound)
                {
                    // Fallback when no session socket address is available, using the local host's
                    // own name.
                    InetAddress[] addresses = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());

                    for (int i = 0; i < addresses.length; i++)
                    {
                        if (addresses.length == 1)
                            data.addElement(getRow("localhost.ip", addresses[i].getHostAddress()));
                        else data.addElement(getRow("localhost.ip" + String.valueOf(i), addresses[i].getHostAddress()));
                    }
                }
            }
            catch (Exception ex)
            {
            }
        }

        ((DefaultTableModel)table.getModel()).setDataVector((Vector)data.clone(), (Vector)header.clone());
        // The model received clones, so clearing here leaves its rows intact; without the clear a
        // reload would append a second copy of every row and of both headers.
        data.clear();
        header.clear();
    }

    /**
     * Probes a fixed list of marker classes by name and records which load, as one jars.loaded
     * row. Each probe catches Throwable, so a missing class or a linkage failure simply leaves
     * that name out. Every name after jdlgS is appended with a leading ", ". The row goes into
     * data, so it only appears once generateTableData next pushes data into the model.
     */
    public void generateJarData()
    {
        StringBuilder strBuilder = new StringBuilder();

        try
        {
            Class.forName("jar.jdlgS");
            strBuilder.append("jdlgS");
        }
        catch (Throwable th)
        {
        }
        try
        {
            Class.forName("jar.iText");
            strBuilder.append(", iText");
        }
        catch (Throwable th)
        {
        }
        try
        {
            Class.forName("jar.PDFBox");
            strBuilder.append(", PDFBox");
        }
        catch (Throwable th)
        {
        }
        try
        {
            Class.forName("jar.LAFs");
            strBuilder.append(", LAFs");
        }
        catch (Throwable th)
        {
        }
        try
        {
            Class.forName("jar.FTP");
            strBuilder.append(", FTP");
        }
        catch (Throwable th)
        {
        }
        try
        {
            Class.forName("jar.eMail");
            strBuilder.append(", eMail");
        }
        catch (Throwable th)
        {
        }
        try
        {
            Class.forName("jar.Image");
            strBuilder.append(", Image");
        }
        catch (Throwable th)
        {
        }
        try
        {
            Class.forName("jar.REST");
            strBuilder.append(", REST");
        }
        catch (Throwable th)
        {
        }
        try
        {
            Class.forName("jar.REST_Merkur");
            strBuilder.append(", REST_Merkur");
        }
        catch (Throwable th)
        {
        }
        try
        {
            Class.forName("jar.Chart");
            strBuilder.append(", Chart");
        }
        catch (Throwable th)
        {
        }
        try
        {
            Class.forName("jar.Barcode");
            strBuilder.append(", Barcode");
        }
        catch (Throwable th)
        {
        }
        // The names appear in probe order; for example, if only jdlgS and PDFBox load, the value
        // is "jdlgS, PDFBox".
        data.addElement(getRow("jars.loaded", strBuilder.toString()));
    }

    /**
     * Fired for the scroll pane, so the column split follows any change in the window's size.
     */
    public void componentResized(ComponentEvent e)
    {
        resizeColumnsToFit();
    }

    public void componentShown(ComponentEvent e)
    {
    }

    public void componentHidden(ComponentEvent e)
    {
    }

    public void componentMoved(ComponentEvent e)
    {
    }

    /**
     * The usable width is the scroll pane's width minus its border insets, minus the vertical
     * scroll bar's preferred width when the rows are taller than the visible area. Column 0 gets
     * the floor of 40 percent of that width and column 1 gets the rest, so the two widths always
     * add up to the usable width.
     */
    private void resizeColumnsToFit()
    {
        int tableWidth = tableScrollPane.getSize().width;
        Border tsBorder = tableScrollPane.getBorder();

        if (tsBorder != null)
        {
            Insets insets = tsBorder.getBorderInsets(tableScrollPane);

            tableWidth = tableWidth - insets.left - insets.right;
        }

        JViewport viewPort = tableScrollPane.getViewport();

        // The scroll bar is only subtracted when it will show; otherwise a horizontal scroll bar
        // would appear, or the table would stop short of the right edge.
        if (table.getRowHeight() * table.getRowCount() > viewPort.getVisibleRect().height)
        {
            tableWidth = tableWidth - tableScrollPane.getVerticalScrollBar().getPreferredSize().width;
        }
        int widthMod = 0;

        for (int i = 0; i < 2; i++)
        {
            TableColumn tCol = table.getColumnModel().getColumn(i);

            switch (i)
            {
                case 0:
                {
                    // For example, with 503 usable pixels column 0 gets floor(201.2) = 201 and
                    // column 1 gets 503 - 201 = 302.
                    int width = (int)Math.floor(tableWidth * 0.4);
                    tCol.setPreferredWidth(width);
                    widthMod += width;

                    break;
                }
                case 1:
                {
                    tCol.setPreferredWidth(tableWidth - widthMod);

                    break;
                }
            }
        }
    }

    /**
     * Runs only if the frame is ever garbage collected; it empties the buffers, removes the resize
     * listener and drops the held references.
     */
    protected void finalize() throws Throwable
    {
        table.removeAll();
        table = null;
        tableScrollPane.removeAll();
        tableScrollPane.removeComponentListener(this);
        tableScrollPane = null;

        data.clear();
        data = null;
        header.clear();
        header = null;
        close = null;
        reload = null;
        session = null;
        gc = null;

        super.finalize();
    }

    /**
     * Read-only table that selects whole rows, keeps its columns in a fixed order and turns off
     * auto-resize so the widths set by resizeColumnsToFit are kept as set.
     */
    class ClientInfoTable extends JTable implements KeyListener, MouseListener
    {
        public ClientInfoTable()
        {
            super();

            setCellSelectionEnabled(false);
            setColumnSelectionAllowed(false);
            setRowSelectionAllowed(true);
            getTableHeader().setReorderingAllowed(false);
            setAutoResizeMode(AUTO_RESIZE_OFF);
            addKeyListener(this);

            // The right-click system popup menu is only available in monitor mode.
            if (StartUp.monitor) addMouseListener(this);
        }

        public void keyPressed(KeyEvent ev)
        {
            // Consuming Enter and Tab stops the table from using them to move the row selection.
            if (ev.getKeyChar() == '\n' || ev.getKeyChar() == '\t')
            {
                ev.consume();
            }
        }

        public void keyTyped(KeyEvent ev)
        {
            if (ev.getKeyChar() == '\n' || ev.getKeyChar() == '\t')
            {
                ev.consume();
            }
        }

        public void keyReleased(KeyEvent ev)
        {
            // When Enter or Tab is released, focus moves to the Close button, so these keys leave
            // the table instead of moving inside it.
            if (ev.getKeyChar() == '\n' || ev.getKeyChar() == '\t')
            {
                close.requestFocus();
                ev.consume();
            }
        }

        public void mousePressed(MouseEvent ev)
        {
        }

        public void mouseReleased(MouseEvent ev)
        {
            if (SwingUtilities.isRightMouseButton(ev))
            {
                PerformUtilities.SystemPopupMenu.show((Component)ev.getSource(), null, ev.getX(), ev.getY());
            }
        }

        public void mouseClicked(MouseEvent ev)
        {
        }

        public void mouseEntered(MouseEvent ev)
        {
        }

        public void mouseExited(MouseEvent ev)
        {
        }

        /**
         * Always false, so double-clicks and typing never open a cell editor.
         */
        public boolean isCellEditable(int row, int column)
        {
            return false;
        }
    }
}
