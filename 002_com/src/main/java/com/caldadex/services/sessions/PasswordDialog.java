/*
 * Modal login dialog that asks for a user name and password for a given server. Labels and the
 * title come from Strings keys with the server name filled in. The caller shows the dialog, which
 * blocks until it is hidden by OK, Cancel or Escape, then reads isOkState, getName and
 * getPassword. OK stays disabled until the name field holds text, and Enter moves from name to
 * password and then presses OK.
 */
package com.caldadex.services.sessions;

import com.caldadex.services.tools.Strings;

import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class PasswordDialog extends JDialog implements ActionListener {
    
    public PasswordDialog(JFrame parent, String server) {
        // The true flag makes the dialog modal, so setVisible(true) blocks the caller until one of
        // the closing actions hides it.
        super(parent, makeTitle(server), true);
        try {
            jbInit(getContentPane(), server);
            getRootPane().registerKeyboardAction(onEsc,
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        }
        catch(Exception e) {}
    }

    
    private static String makeTitle(String server) {
        MessageFormat format = new MessageFormat(Strings.get("login.title"));
        Object[] args = {server};
        return format.format(args);
    }

    
    
    
    /**
     * Escape hides the dialog without touching okState, so it reads like Cancel.
     */
    ActionListener onEsc = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            setVisible(false);
        }
    };


    public static final String CMD_OK = "OK";
    public static final String CMD_CANCEL = "CANCEL";
    
    public void actionPerformed(ActionEvent event) {
        // okState is set on every button press, so only the OK command leaves it true.
        this.okState = event.getActionCommand().equals(CMD_OK);
        setVisible(false);
    }


    
    @Override
    public String getName() {
        return this.name.getText();
    }

    
    public String getPassword() {
        // Builds the String from the field's character array each time it is called.
        return new String(this.pass.getPassword());
    }

    
    public boolean isOkState() {
        return this.okState;
    }

    
    
    
    
    protected boolean okState = false;
    
    JLabel prompt = new JLabel();
    JLabel nameLabel = new JLabel();
    JTextField name = new JTextField();
    JLabel passLabel = new JLabel();
    JPasswordField pass = new JPasswordField();
    JButton ok = new JButton();
    JButton cancel = new JButton();
    
    



    private void jbInit(Container container, String server) throws Exception {
        MessageFormat format = new MessageFormat(Strings.get("login.prompt"));
        Object[] args = {server};
        prompt.setText(format.format(args));
        nameLabel.setText(Strings.get("login.label.name"));
        name.setFont(new Font("Dialog", Font.PLAIN, 14));
        name.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e)
            { if (e.getKeyChar() == '\n') pass.requestFocus(); }
            // Checked on key release, after the edit has reached the field, so clearing the text
            // disables OK again.
            public void keyReleased(KeyEvent e)
            { ok.setEnabled(name.getText().length() != 0); }
        });
        passLabel.setText(Strings.get("login.label.pass"));
        pass.setFont(new Font("Dialog", Font.PLAIN, 14));
        pass.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e)
            { if (e.getKeyChar() == '\n') ok.doClick(); }
        });

        Strings.setButtonText(ok, "login.ok");
        ok.setEnabled(false);
        ok.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyChar() == '\n') ok.doClick();
            }
        });
        ok.setActionCommand("OK");
        ok.addActionListener(this);

        Strings.setButtonText(cancel, "login.cancel");
        cancel.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyChar() == '\n') cancel.doClick();
            }
        });
        cancel.setActionCommand("CANCEL");
        cancel.addActionListener(this);

        // Grid of four columns: the prompt spans row 0, labels sit in column 0 of rows 1 and 2
        // with their fields spanning columns 1 to 3, and OK and Cancel share row 3 in columns 2
        // and 3.
        container.setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 4;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.FIRST_LINE_START;
        constraints.weighty = 0.0;
        constraints.weightx = 0.0;
        constraints.insets = new Insets(14, 14, 8, 14);
        container.add(prompt, constraints);

        constraints.gridy = 1;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.insets = new Insets(6, 14, 0, 6);
        container.add(nameLabel, constraints);

        constraints.gridy = 2;
        container.add(passLabel, constraints);

        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.gridwidth = 3;
        // Only the text fields get horizontal weight, so extra width goes to them.
        constraints.weightx = 1.0;
        constraints.insets = new Insets(6, 6, 0, 14);
        container.add(name, constraints);

        constraints.gridy = 2;
        container.add(pass, constraints);

        constraints.gridx = 2;
        constraints.gridy = 3;
        constraints.gridwidth = 1;
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.LINE_END;
        constraints.insets = new Insets(14, 6, 14, 6);
        container.add(ok, constraints);

        constraints.gridx = 3;
        constraints.gridwidth = 1;
        constraints.insets = new Insets(14, 6, 14, 14);
        container.add(cancel, constraints);

        // Sizes the dialog to its preferred layout before resizing is locked.
        pack();
        setResizable(false);
    }
}
