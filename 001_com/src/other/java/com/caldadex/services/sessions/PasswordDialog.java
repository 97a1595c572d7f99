package com.caldadex.services.sessions;

import com.caldadex.services.Application.StartUp;
import com.caldadex.services.jdlg.controls.PGridLayout;
import com.caldadex.services.tools.pkg;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import perform.PComponentUtils;
import perform.PFileUtils;

/**
This class implements the application's login and password dialog.
*/
public class PasswordDialog extends JDialog implements ActionListener,FocusListener {
  public static final String OK_CMD="Ok";
  public static final String CANCEL_CMD="Cancel";

  /**
  @param e event for proper activation
  */
  public void actionPerformed(ActionEvent e) {
    // Any command other than OK_CMD, including Cancel, counts as not OK; either way the dialog is
    // only hidden, not disposed.
    if (e.getActionCommand().equals(OK_CMD))
      okState=true;
    else
      okState=false;
    // Hiding a modal dialog returns control to the code that showed it, which then reads
    // isOkState.
    setVisible(false);
  }

  /**
  Obtain the users login name.
  @return String
  */
  public String getName() {
    //fall back to the supplied login name if the field is empty
    if (name.getText().length()==0&&loginName.length()!=0)
      return loginName;
    else
      return name.getText();
  }

  /**
  Get user password.
  @return String
  */
  public String getPassword() {
    // The char array from the field is turned into a String, so the password stays in a String for
    // as long as the caller keeps it.
    return new String(password.getPassword());
  }

  /**
  Set the application title label.
  @param name String
  */
  public void setApplicationName(String name) {
    applicationName.setText(name);
  }

  /**
  Return the state of validation.
  @return boolean true if the dialog was closed with OK
  */
  public boolean isOkState() {
    return okState;
  }

  /**
  @param e If return key released on OK button, simulate a click on it.
  */
  protected void ok_keyReleased(KeyEvent e) {
    // Compares the typed character with VK_ENTER, so only the Enter key triggers the click.
    if (e.getKeyChar()==KeyEvent.VK_ENTER)
      ok.doClick();
  }

  /**
  @param e If return key released on Cancel button, simulate a click on it.
  */
  protected void cancel_keyReleased(KeyEvent e) {
    if (e.getKeyChar()==KeyEvent.VK_ENTER)
      cancel.doClick();
  }

  /**
  @param e If return key released in name text box, move focus to password textbox
  */
  protected void name_keyReleased(KeyEvent e) {
    if (e.getKeyChar()==KeyEvent.VK_ENTER)
      PComponentUtils.requestFocus(password);
  }

  /**
  @param e If return key released in password text box, simulate a click on OK button
  */
  protected void password_keyReleased(KeyEvent e) {
    // Enter in the password field behaves like Enter on the OK button and submits the dialog.
    ok_keyReleased(e);
  }

  protected boolean okState=false;
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JLabel headline=new JLabel();
  JLabel loginLabel=new JLabel();
  JLabel passwordLabel=new JLabel();
  JButton ok=new JButton();
  JButton cancel=new JButton();
  JTextField name=new JTextField();
  JLabel applicationName=new JLabel();
  JPasswordField password=new JPasswordField();

  /**
  Component initialization.
  */
  private void jbInit() throws Exception {
    headline.setFont(StartUp.DefaultFont);
    headline.setText("Please enter your Login Name and Password to start");
    this.getContentPane().setLayout(gridBagLayout1);
    loginLabel.setText("Login:");
    loginLabel.setFont(StartUp.DefaultFont);
    passwordLabel.setText("Password:");
    passwordLabel.setFont(StartUp.DefaultFont);
    ok.setFont(StartUp.DefaultFont);
    // The mnemonic letters differ from the button captions; changing the captions does not change
    // the shortcuts.
    ok.setMnemonic('K');
    ok.setText(OK_CMD);
    ok.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        ok_keyReleased(e);
      }
    });
    ok.addActionListener(this);
    cancel.setFont(StartUp.DefaultFont);
    cancel.setMnemonic('B');
    cancel.setText(CANCEL_CMD);
    cancel.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        cancel_keyReleased(e);
      }
    });
    cancel.addActionListener(this);
    name.setFont(new Font("Dialog", 0, StartUp.DefaultFont.getSize()+2));
    name.setColumns(12);
    name.addFocusListener(this);
    // The saved login is only read when the caller passed an empty login name, so an explicit name
    // always wins over the file.
    if (StartUp.saveLogin&&loginName.length()==0) {
      try {
        String separator=PFileUtils.getFileSeparator();
        // The file path is the user home directory plus "Jdlg", a separator and "login.ini"; no
        // separator is added after the home directory here.
        String v=PFileUtils.readValueFromFile(PFileUtils.getUserHomeDirectory()+"Jdlg"+separator+"login.ini","lastlogin");
        if (v!=null) {
          lastLoginName=v;
          loginName=lastLoginName;
          name.setText(loginName);
        }
      }
      catch (Exception ex) {
        if (pkg.trace)
          pkg.getTracer().write(this,"jbInit - save.login",ex.toString());
      }
    }
    // Sets the field again unconditionally, so it shows either the caller's name or the value just
    // read from the file.
    name.setText(loginName);
    name.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        name_keyReleased(e);
      }
    });
    applicationName.setFont(new Font("Dialog", Font.BOLD, StartUp.DefaultFont.getSize()+2));
    applicationName.setText("Application");
    password.setFont(new Font("Dialog", 0, StartUp.DefaultFont.getSize()+2));
    password.setColumns(12);
    password.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        password_keyReleased(e);
      }
    });
    this.getContentPane().add(name,             new GridBagConstraints(2, 3, 3, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 20), 0, 2));
    this.getContentPane().add(password,          new GridBagConstraints(2, 4, 3, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 0, 0, 20), 0, 2));
    this.getContentPane().add(loginLabel,         new GridBagConstraints(0, 3, 2, 1, 1.0, 1.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 3, 0), 0, 0));
    this.getContentPane().add(passwordLabel,           new GridBagConstraints(0, 4, 2, 1, 1.0, 1.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 20, 0, 0), 0, 0));
    this.getContentPane().add(headline,         new GridBagConstraints(0, 1, 5, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 20, 20, 20), 0, 0));
    JPanel buttons=new JPanel();
    buttons.setFont(StartUp.DefaultFont);
    buttons.setLayout(new PGridLayout(5, 0, false, 1));
    buttons.add(ok);
    buttons.add(cancel);
    this.getContentPane().add(buttons, new GridBagConstraints(0, 5, 5, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(25, 10, 15, 10), 0, 2));
    JPanel apn=new JPanel();
    apn.setFont(StartUp.DefaultFont);
    apn.setBorder(BorderFactory.createEtchedBorder());
    apn.setLayout(new FlowLayout(FlowLayout.CENTER));
    apn.add(applicationName);
    this.getContentPane().add(apn, new GridBagConstraints(0, 0, 5, 1, 0.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(15, 20, 3, 20), 0, 5));
    setFont(StartUp.DefaultFont);
  }

  /**
  Constructor for class.
  @param owner frame which owns to this dialog
  @param applicationTitle String
  @param loginName String
  @param modal boolean modal enabled?
  */
  public PasswordDialog(JFrame owner, String applicationTitle, String loginName, boolean modal) {
    super(owner,applicationTitle,modal);
    setTitle("Login");
    this.loginName=loginName;
    try {
      jbInit();
    }
    catch (Exception e) {
      // A failure while building the components is only traced; the dialog is still created,
      // possibly incomplete.
      pkg.getTracer().write(this,"PasswordDialog(JFrame, String, boolean)",e.toString());
    }
    addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
        // When a login name is already known, or in Monitor mode, focus starts in the password
        // field so the user only types the password.
        if (PasswordDialog.this.loginName.length()!=0||isMonitor) {
          password.requestFocus();
          if (isMonitor)
            name.setVisible(false);
        }
      }
    });
  }

  /**
  Constructor without owner.
  */
  public PasswordDialog() {
    // This constructor leaves loginName empty, so jbInit may fill it from the saved login file.
    try {
      jbInit();
    }
    catch (Exception e) {
      pkg.getTracer().write(this,"PasswordDialog()",e.toString());
    }
  }

  //true if this dialog was opened from Monitor application
  protected boolean isMonitor=false;

  /**
  Set the boolean on if this dialog was opened from Monitor application.
  @param is boolean
  */
  public void setIsMonitor(boolean is) {
    isMonitor=is;
  }

  //login name supplied by the caller or read from the saved login
  protected String loginName="";
  //last login name
  protected String lastLoginName="";

  /**
  @return String the last login name
  */
  public String getLastName() {
    return lastLoginName;
  }

  /**
  @param e FocusEvent select all characters in name field
  */
  public void focusGained(FocusEvent e) {
    // Selecting all text on focus lets a typed name replace the prefilled one at once.
    name.selectAll();
  }

  public void focusLost(FocusEvent e) {
  }

  /**
  Finalize method
  */
  protected void finalize() throws Throwable {
    getContentPane().setLayout(null);
    getContentPane().removeAll();
    gridBagLayout1 = null;
    headline=null;
    loginLabel=null;
    passwordLabel=null;
    ok=null;
    cancel=null;
    // The listener is removed before the field reference is cleared, since afterwards the field
    // can no longer be reached.
    name.removeFocusListener(this);
    name=null;
    applicationName=null;
    password=null;
    loginName=null;
    lastLoginName=null;
  }
}
