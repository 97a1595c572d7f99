package com.caldadex.services.Application;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.UIManager;

/**
 * Look-and-feel settings. Holds the window decoration switch that the look-and-feel
 * configuration applies.
 */
public class PLAFDialog extends JDialog
{
  /**
   * UIManager keys of the components that lie on a dialog's background and take its colour
   * when the dialog background colour is changed.
   */
  public static final String[] dialogRelKeys = {
    "Panel.background",
    "OptionPane.background",
    "Label.background",
    "CheckBox.background",
    "RadioButton.background",
    "TabbedPane.background",
    "ScrollPane.background",
    "Viewport.background",
    "SplitPane.background",
    "ToolBar.background"
  };

  /**
   * Switch the look-and-feel decoration of new frames and dialogs.
   * With null, decoration follows what the current look-and-feel supports.
   *
   * @return true if new frames and dialogs are decorated by the look-and-feel
   */
  public static boolean setLookAndFeelDecoration(Boolean decorated)
  {
    boolean on;
    if (decorated != null) {
      on = decorated.booleanValue();
    }
    else {
      // With null, decoration follows the current look-and-feel: one that cannot draw window
      // decorations leaves frames and dialogs to the native window system.
      on = UIManager.getLookAndFeel().getSupportsWindowDecorations();
    }
    // Frames and dialogs are switched together so both kinds match. Only windows created after
    // this call use the new setting.
    JFrame.setDefaultLookAndFeelDecorated(on);
    JDialog.setDefaultLookAndFeelDecorated(on);
    return on;
  }
}
