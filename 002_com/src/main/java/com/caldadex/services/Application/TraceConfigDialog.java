/*
 * Lets the user switch tracing on or off and pick its log file, keeping the choice in the shared
 * static StartUp.logFile and passing StartUp.resetLogStream either a new FileOutputStream or null.
 * reset() copies StartUp's current state into the checkbox and text field. reconfigure(), run by
 * Ok and Apply, goes the other way. When no log file is set and the field is empty, reset()
 * proposes a fresh temporary-file path with tracing unchecked, and Cancel empties the field so
 * that the next reset() fills it again.
 */
package com.caldadex.services.Application;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Adjust trace configuration on the fly.
 */
public class TraceConfigDialog extends JFrame
{
    /**
     * Create the dialog and build its widgets.
     */
    public TraceConfigDialog()
    {
        // Any exception from loading the icon or building the widgets is printed here rather than
        // thrown, so the frame is still created, possibly without all its widgets.
        try
        {
            setIconImage(getToolkit().getImage(StartUp.getLogoIconUrl()));
            setResizable(false);
            jbInit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Set the log file name according to the current setting of the config dialog.
     */
    void reconfigure()
    {
	String newFileName = logFileName.getText();
	// Each of these four cases turns tracing off: logFile is cleared and resetLogStream receives
	// null.
	if(newFileName == null || newFileName.equals(NO_FILE_DEFINED) || newFileName.equals("") || !tracing.isSelected())
	{
	    if(StartUp.logFile != null) StartUp.logFile = null;
	    StartUp.resetLogStream(null);
	    return;
	}
	try {
	    if(StartUp.logFile != null)
	    {
		// If the field holds exactly the current file's absolute path, nothing is reopened and the
		// running stream stays in place; a relative path typed by the user never matches and
		// always reopens.
		if(StartUp.logFile.getAbsolutePath().equals(newFileName)) return;
	    }
	    // logFile is assigned before the file is opened, so if opening fails the IOException is
	    // only printed, logFile already names the new file, and resetLogStream is not called.
	    StartUp.logFile = new java.io.File(newFileName);
	    // A FileOutputStream opened without the append flag truncates an existing file of that
	    // name.
	    OutputStream os = new java.io.FileOutputStream(StartUp.logFile);
	    StartUp.resetLogStream(os);
	} catch(IOException e) {
	    System.err.println(new StringBuffer().append("TraceConfigDialog.reconfigure:\n").append(e.toString()).toString());
	    System.err.flush();
	}
    }

    // returns a filename that does not currently exist in
    // the file system as absolute filename
    String getNewAbsoluteFileName()
    {
	java.io.File newFile = null;
	String absPath = "";
	try {
	    // createTempFile creates an empty file to get a unique name such as jdlg123.log in the
	    // temp directory; it is deleted at once so only the path is kept, and on failure the empty
	    // string is returned.
	    newFile = java.io.File.createTempFile("jdlg", ".log");
	    absPath = newFile.getAbsolutePath();
	    newFile.delete();
	}
	catch(Exception e) {
	    System.err.println(new StringBuffer().append("Could not generate a new temporary log file:\n") .append(e.toString()).toString());
	}
	return absPath;
    }

    /**
     * Set all widgets to the current state of the settings engine.
     */
    void reset()
    {
	// An active log file always shows as its absolute path with tracing checked.
	if(StartUp.logFile != null)
	{
	    logFileName.setText(StartUp.logFile.getAbsolutePath());
	    tracing.setSelected(true);
	}else
	{
	    // With no log file, non-empty text is kept as typed and the checkbox is left untouched;
	    // only an empty field gets a new temp path and tracing unchecked.
	    if(logFileName.getText() == null || logFileName.getText().equals("") )
	    {
		logFileName.setText(getNewAbsoluteFileName());
		tracing.setSelected(false);
	    }
	}

	// pack() resizes the non-resizable frame to fit a possibly longer path.
	pack();
    }

    private void jbInit() throws Exception
    {
        // The general panel puts the checkbox in row 0 across two columns, then the label and the
        // field in row 1, where only the field takes the horizontal weight; the button row sits
        // below it.
        settingsBorder = new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(142, 142, 142)), "General");
        this.getContentPane().setLayout(gridBagLayout3);
        logFilePanel.setLayout(gridBagLayout1);
        logFilePanel.setBorder(settingsBorder);
        logFileName.setFont(StartUp.getDefaultFont());
        controlsPanel.setLayout(gridBagLayout2);
        ok.setMnemonic('O');
        ok.setText("Ok");
        ok.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                ok_actionPerformed(e);
            }
        });
        cancel.setMnemonic('C');
        cancel.setText("Cancel");
        cancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cancel_actionPerformed(e);
            }
        });
        apply.setMnemonic('A');
        apply.setText("Apply");
        apply.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                apply_actionPerformed(e);
            }
        });
        jLabel1.setForeground(Color.black);
        jLabel1.setToolTipText("");
        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setHorizontalTextPosition(SwingConstants.CENTER);
        jLabel1.setText("<html><body><font color=\"black\">Please be aware that Tracing is an expensive operation<br>and might generate megabytes of text in a few seconds!!!<br>To prevent a systems hang up, please start with the defaults.");
        // The warning label is laid out nowhere and stays hidden.
        jLabel1.setVisible(false);
        tracing.setMnemonic('R');
        tracing.setText("Tracing active");
        tracing.setHorizontalAlignment(SwingConstants.CENTER);
        tracing.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                tracing_itemStateChanged(e);
            }
        });
        jLabel2.setText("File");
        logFilePanel.add(logFileName, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
                                                             , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        logFilePanel.add(tracing, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0
                                                         , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        logFilePanel.add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                                                         , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        this.getContentPane().add(logFilePanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        controlsPanel.add(ok, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(11, 7, 11, 7), 0, 0));
        controlsPanel.add(cancel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(11, 7, 11, 7), 0, 0));
        controlsPanel.add(apply, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(11, 7, 11, 7), 0, 0));
        this.getContentPane().add(controlsPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    void cancel_actionPerformed(ActionEvent e)
    {
	// Only the text is cleared; StartUp is not touched, so the next reset() with no log file
	// generates a new temp name.
	logFileName.setText("");
        setVisible(false);
    }

    void ok_actionPerformed(ActionEvent e)
    {
	// Ok and Apply both call reconfigure(); only Ok also hides the frame.
	reconfigure();
        setVisible(false);
    }

    void apply_actionPerformed(ActionEvent e)
    {
	reconfigure();
    }

    void defaults_actionPerformed(ActionEvent e)
    {
	if(tracing.isSelected())
	{
	    // Only while tracing is checked, TracingConfig is replaced by a clone of the defaults,
	    // which for Properties is a shallow copy of the table, before the widgets are reset.
	    StartUp.TracingConfig = (java.util.Properties)StartUp.TracingConfigDefaults.clone();
	    reset();
	    // reset() may leave the field empty only if it was empty while a log file existed, which
	    // it cannot be, so this mostly guards a null text.
	    if(logFileName.getText() == null || logFileName.getText().equals("") )
	    {
		logFileName.setText(getNewAbsoluteFileName());
	    }
	}
    }

    /**
     * Briefly raises the current thread's priority to maximum
     * and restores the previous priority right after.
     */
    void tracing_itemStateChanged(ItemEvent e)
    {
        // The priority is raised and then restored at once; failures from setPriority are ignored,
        // so the thread ends at its old priority unless restoring fails.
        int oldPrio = Thread.currentThread().getPriority();
        try {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        } catch (Exception pee) {
        }
        try {
            Thread.currentThread().setPriority(oldPrio);
        } catch (Exception pee) {
        }
    }

    private JPanel logFilePanel = new JPanel();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private TitledBorder settingsBorder;
    /**
     * Holds the path that reconfigure() reads and that reset() and Cancel write.
     */
    private JTextField logFileName = new JTextField();
    private JPanel controlsPanel = new JPanel();
    private JButton ok = new JButton();
    private JButton cancel = new JButton();
    private JButton apply = new JButton();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private GridBagLayout gridBagLayout3 = new GridBagLayout();
    private JLabel jLabel1 = new JLabel();
    private JCheckBox tracing = new JCheckBox();
    private JLabel jLabel2 = new JLabel();

    /**
     * No file
     */
    protected static final String NO_FILE_DEFINED = "No file defined";

}
