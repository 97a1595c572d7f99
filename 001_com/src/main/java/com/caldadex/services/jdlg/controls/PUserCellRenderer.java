package com.caldadex.services.jdlg.controls;

import java.awt.Color;

import javax.swing.Icon;

/**
 * Cell value of a table box that carries its own look besides the text: colours, icon, tooltip,
 * user data, the editable state and the special renderers (progress bar, check box, combo box).
 * The table box replaces a plain String cell by one of these as soon as a cell attribute is set;
 * the renderers of PTableCellObjects read it, and toString() gives the cell text.
 */
public class PUserCellRenderer
{
  /**
   * Never null, because setText turns null into "". So toString always gives a text.
   */
  protected String text = "";
  protected Color fgc = null;
  protected Color bgc = null;
  protected Icon icon = null;
  protected String toolTipText = null;
  protected String udata = null;

  /** -1: the column decides, 0: read-only, 1 and 2: editable (see PTableColumn.setColEditable) */
  protected int editable = -1;

  /** 0: no progress bar, 1: left to right, 2: right to left */
  protected int progress = 0;
  protected int progressMinimum = 0;
  protected int progressMaximum = 100;
  protected boolean progressStringPainted = false;

  /** 0: no check box, 1: shown, 2: shown and toggled by the user */
  protected int checkBox = 0;
  protected String checkBoxText = null;

  /** 0: no combo box, 1: shown, 2: shown and reported when chosen */
  protected int comboBox = 0;

  /**
   * Goes through setText, so a null text gives an empty cell.
   */
  public PUserCellRenderer(String text)
  {
    setText(text);
  }

  public void setText(String text)
  {
    this.text = (text == null ? "" : text);
  }

  public String getText()
  {
    return this.text;
  }

  public void setFgc(Color fgc)
  {
    this.fgc = fgc;
  }

  public Color getFgc()
  {
    return this.fgc;
  }

  public void setBgc(Color bgc)
  {
    this.bgc = bgc;
  }

  public Color getBgc()
  {
    return this.bgc;
  }

  public void setIcon(Icon icon)
  {
    this.icon = icon;
  }

  public Icon getIcon()
  {
    return this.icon;
  }

  public void setToolTipText(String toolTipText)
  {
    // An empty tooltip is stored as none, so the renderer shows no empty tip.
    this.toolTipText = (toolTipText != null && toolTipText.length() > 0 ? toolTipText : null);
  }

  public String getToolTipText()
  {
    return this.toolTipText;
  }

  public void setUdata(String udata)
  {
    this.udata = udata;
  }

  public String getUdata()
  {
    return this.udata;
  }

  public void setEditable(int editable)
  {
    // Same range as a column: -1 to 2; other values keep the previous setting.
    if (editable >= -1 && editable <= 2)
      this.editable = editable;
  }

  public int getEditable()
  {
    return this.editable;
  }

  /**
   * Only 1 and 2 count. -1 gives false here; the column's setting is not consulted.
   */
  public boolean isEditable()
  {
    return this.editable > 0;
  }

  /**
   * Not checked; only 0, 1 and 2 have a meaning.
   */
  public void setProgress(int progress)
  {
    this.progress = progress;
  }

  public int getProgress()
  {
    return this.progress;
  }

  public void setProgressMinimum(int min)
  {
    this.progressMinimum = min;
  }

  public int getProgressMinimum()
  {
    return this.progressMinimum;
  }

  public void setProgressMaximum(int max)
  {
    this.progressMaximum = max;
  }

  public int getProgressMaximum()
  {
    return this.progressMaximum;
  }

  /**
   * Takes an int like the other attributes. Any value above 0 turns the bar text on; 0 and below
   * turn it off.
   */
  public void setProgressStringPainted(int painted)
  {
    this.progressStringPainted = (painted > 0);
  }

  public boolean isProgressStringPainted()
  {
    return this.progressStringPainted;
  }

  /**
   * Not checked against the range 0 to 2.
   */
  public void setCheckBox(int checkBox)
  {
    this.checkBox = checkBox;
  }

  public int getCheckBox()
  {
    return this.checkBox;
  }

  public void setCheckBoxText(String checkBoxText)
  {
    this.checkBoxText = checkBoxText;
  }

  public String getCheckBoxText()
  {
    return this.checkBoxText;
  }

  public void setComboBox(int comboBox)
  {
    this.comboBox = comboBox;
  }

  public int getComboBox()
  {
    return this.comboBox;
  }

  /**
   * The cell text: the table model, the sorter, the renderers and the get requests read a cell
   * through toString().
   */
  public String toString()
  {
    return this.text;
  }
}
