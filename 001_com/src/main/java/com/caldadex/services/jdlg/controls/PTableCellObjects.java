/*
 * Supplies the Swing renderers and the editor that a PJTable and its PDefaultTableColumnModel use
 * to draw body cells, single-line and multi-line header cells, combo box cells, check box cells
 * and progress bar cells. Each renderer is one component that is reconfigured on every
 * getTableCellRendererComponent call and returned as a paint stamp, so any property it sets for
 * one cell must be set again for the next. Colors and text come first from a PUserCellRenderer
 * when the cell value is one, then from the PTableColumn, then from UI defaults or the table
 * header. The editor writes edited text back into that same cell object.
 */
package com.caldadex.services.jdlg.controls;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Rectangle;
import java.text.DecimalFormat;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.BorderUIResource;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

import perform.PColorUtils;
import perform.PString;
import perform.PerformUtilities;

public class PTableCellObjects
{
  /**
   * Shared by all renderers here as the border of cells without focus, giving them a one-pixel
   * empty inset on every side.
   */
  protected static final Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

  /**
   * Label renderer for ordinary body cells; one instance draws many cells, so each call below
   * resets colors, font, border, icon and tooltip.
   */
  static class PDefaultTableCellRenderer extends JLabel
    implements TableCellRenderer
  {
    public PDefaultTableCellRenderer()
    {
      setBorder(PTableCellObjects.noFocusBorder);
    }

    /**
     * Reports opaque whatever setOpaque was given, so the background chosen for each cell is
     * always filled.
     */
    public boolean isOpaque()
    {
      return true;
    }

    public void updateUI()
    {
      super.updateUI();
      // Null colors make the label inherit from its parent until the next render call sets them
      // again.
      setForeground(null);
      setBackground(null);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      // These casts require a PJTable whose columns are PTableColumn objects; any other table
      // throws ClassCastException here.
      PTableColumn col = (PTableColumn)table.getColumnModel().getColumn(column);
      PJTable ctl = (PJTable)table;
      // 0 marks a read-only cell, which gets header colors, a bold font and no edit icon; a
      // positive value adds an edit icon below; any non-zero value uses the normal table colors.
      int cellEditable = ctl.getUserCellEditable(row, column);
      PUserCellRenderer cellRenderer = null;
      if ((value instanceof PUserCellRenderer)) {
        cellRenderer = (PUserCellRenderer)value;
      }
      // The background falls back from the cell object to the column color to the table's
      // alternating row color; for example, row 3 with neither set asks getAlternateRowBgc(false).
      // Only when all of these are null does editability choose between Table.background and the
      // header background.
      if (!isSelected) {
        Color cellFgc = cellRenderer != null ? cellRenderer.getFgc() : null;
        Color cellBgc = cellRenderer != null ? cellRenderer.getBgc() : null;
        if (cellBgc == null) {
          cellBgc = col.getColBgc();
          if (cellBgc == null) {
            cellBgc = ctl.getAlternateRowBgc(row % 2 == 0);
          }
        }
        if (cellFgc != null) {
          setForeground(cellFgc);
        }
        else if (cellEditable != 0) {
          setForeground(PerformUtilities.getUIColor("Table.foreground"));
        }
        else {
          setForeground(table.getTableHeader().getForeground());
        }
        if (cellBgc != null) {
          setBackground(cellBgc);
        }
        else if (cellEditable != 0) {
          setBackground(PerformUtilities.getUIColor("Table.background"));
        }
        else {
          setBackground(table.getTableHeader().getBackground());
        }
      }
      else {
        // Selected cells ignore cell, column and row colors and take the table's selection colors.
        super.setForeground(table.getSelectionForeground());
        super.setBackground(table.getSelectionBackground());
      }
      boolean numberFormat = col.isNumberFormat();
      boolean borderColumn = col.isBorderColumn();
      // Border columns and read-only cells are drawn bold, since deriveFont(1) requests Font.BOLD.
      if ((!borderColumn) && (cellEditable != 0)) {
        setFont(table.getFont());
      }
      else {
        setFont(table.getFont().deriveFont(1));
      }
      if (hasFocus) {
        setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
        // Focus colors are set after the selection and cell colors so they take precedence, but
        // only when the table reports the cell editable.
        if (table.isCellEditable(row, column)) {
          super.setForeground(PerformUtilities.getUIColor("Table.focusCellForeground"));
          super.setBackground(PerformUtilities.getUIColor("Table.focusCellBackground"));
        }
      }
      else {
        setBorder(PTableCellObjects.noFocusBorder);
      }
      // The text is set before the icon, so number grouping may first rewrite a
      // PUserCellRenderer's own text.
      setValueAndNumberFormat(value, numberFormat);
      setHorizontalAlignment(((PTableColumn)table.getColumnModel().getColumn(column)).getAlignment());
      // The condition reduces to borderColumn: every border column gets the etched border, which
      // replaces the focus border chosen above.
      if (((cellEditable == 0) || (borderColumn)) && (borderColumn)) {
        setBorder(BorderUIResource.getEtchedBorderUIResource());
      }
      // Editable cells show the model's edit icon to the left of the text (2 is
      // SwingConstants.LEFT); a value of 2 shows it as is, and any other positive value shows it
      // rotated by 90 degrees. Otherwise the cell object's own icon is used, or the icon is
      // cleared so the previous cell's icon does not remain.
      if (cellEditable > 0) {
        setHorizontalTextPosition(2);
        Icon editIcon = ((PDefaultTableColumnModel)table.getColumnModel()).getCellRendererIcon(getFont().getSize(), isSelected);
        if (cellEditable == 2) {
          setIcon(editIcon);
        }
        else {
          setIcon(PColorUtils.createRotatedImage(this, editIcon, 90.0));
        }
      }
      else if ((cellRenderer != null) && (cellRenderer.getIcon() != null)) {
        setIcon(cellRenderer.getIcon());
      }
      else {
        setIcon(null);
      }
      // The tooltip is reset for plain values so it does not carry over from the previous cell
      // drawn by this shared label.
      if (cellRenderer != null) {
        setToolTipText(cellRenderer.getToolTipText());
      }
      else {
        setToolTipText(null);
      }
      return this;
    }

    // Groups the digits of the part before the first ',' and keeps the rest unchanged
    protected void setValueAndNumberFormat(Object value, boolean numberFormat)
    {
      // For example, "1234567,89" splits into "1234567" and ",89", parses to 1234567 and is shown
      // as "1,234,567,89" where the default locale groups digits with ','. A null value,
      // unparsable text or a value that is neither a String nor a PUserCellRenderer throws inside
      // the try, and the original value is shown unchanged.
      try {
        if (!numberFormat) {
          setValue(value);
        }
        else {
          String numText = value.toString();
          String suffix = "";
          int commaIdx = numText.indexOf(',');
          if (commaIdx != -1) {
            suffix = numText.substring(commaIdx);
            numText = numText.substring(0, commaIdx);
          }
          DecimalFormat format = new DecimalFormat("###,###");
          Object number = format.parseObject(numText);
          String formatted = format.format(number) + suffix;
          // A String is replaced only locally, but a PUserCellRenderer has its stored text
          // overwritten, so the grouped text stays in the cell object after rendering.
          if ((value instanceof String)) {
            value = formatted;
          }
          else {
            ((PUserCellRenderer)value).setText(formatted);
          }
          setValue(value);
        }
      }
      catch (Exception e) {
        setValue(value);
      }
    }

    protected void setValue(Object value)
    {
      // A null value renders as an empty string.
      setText(value == null ? "" : value.toString());
    }

    /**
     * Layout and repaint requests are dropped because the label is only used as a paint stamp and
     * never as a live child, as in DefaultTableCellRenderer.
     */
    public void validate()
    {
    }

    public void revalidate()
    {
    }

    public void repaint(long tm, int x, int y, int width, int height)
    {
    }

    public void repaint(Rectangle r)
    {
    }

    // Only "text" changes are passed on
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue)
    {
      if ("text".equals(propertyName)) {
        super.firePropertyChange(propertyName, oldValue, newValue);
      }
    }

    /**
     * Boolean property changes are suppressed entirely.
     */
    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue)
    {
    }
  }

  /**
   * Toggle-button renderer for single-line header cells. With sortIcon 1 the text is centered
   * below the icon, and with 2 it sits to the right of the icon, vertically centered. Other values
   * keep the button's default text position, and values of 0 or below never set an icon.
   */
  static class PDefaultTableHeaderCellRenderer extends JToggleButton
    implements TableCellRenderer
  {
    protected int sortIcon = 1;

    public PDefaultTableHeaderCellRenderer()
    {
      this(1);
    }

    public PDefaultTableHeaderCellRenderer(int sortIcon) {
      this.sortIcon = sortIcon;

      setOpaque(true);
      // 0 is SwingConstants.CENTER; below, 4, 3 and 0 are RIGHT, BOTTOM and CENTER.
      setHorizontalAlignment(0);
      switch (sortIcon) {
      case 2:
        setHorizontalTextPosition(4);
        setVerticalTextPosition(0);
        break;
      case 1:
        setHorizontalTextPosition(0);
        setVerticalTextPosition(3);
        break;
      }

      setBorder(UIManager.getBorder("TableHeader.cellBorder"));
    }

    protected void finalize() throws Throwable
    {
      if (this.sortIcon > 0) {
        setIcon(null);
      }
      setBorder(null);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      JTableHeader header = table.getTableHeader();
      PUserCellRenderer renderer = null;
      if ((value instanceof PUserCellRenderer)) {
        renderer = (PUserCellRenderer)value;
      }

      // Without a cell object the header's colors are used; with one, each of its colors that is
      // null falls back separately to the header's color.
      if (renderer == null) {
        setBackground(header.getBackground());
        setForeground(header.getForeground());
      }
      else {
        if (renderer.getBgc() == null) {
          setBackground(header.getBackground());
        }
        else {
          setBackground(renderer.getBgc());
        }
        if (renderer.getFgc() == null) {
          setForeground(header.getForeground());
        }
        else {
          setForeground(renderer.getFgc());
        }
      }
      setFont(header.getFont());
      if (this.sortIcon > 0) {
        // The column model picks this column's icon, sized to the header font.
        setIcon(((PDefaultTableColumnModel)table.getColumnModel()).getHeaderRendererIcon(column, getFont().getSize()));
      }
      if (value != null) {
        // Blank titles get no tooltip; a null value clears both text and tooltip so they do not
        // carry over from the previous column.
        if (value.toString().trim().length() == 0) {
          setToolTipText(null);
        } else setToolTipText(value.toString());
        setText(value.toString());
      }
      else {
        setText("");
        setToolTipText(null);
      }
      return this;
    }
  }

  /**
   * Header renderer that stacks one JLabel per line, laid out by PButtonLayout, and spreads the
   * newline-separated header value across them. The sort icon goes on the first label, or on the
   * last when sortIcon is 2; for example, three lines with sortIcon 2 give iconIdx 2.
   */
  static class PMultilineTableHeaderCellRenderer extends JToggleButton
    implements TableCellRenderer
  {
    protected int sortIcon = 1;
    private int iconIdx = 0;

    public PMultilineTableHeaderCellRenderer(int nLines, int sortIcon) {
      this.sortIcon = sortIcon;
      if (sortIcon == 2) {
        this.iconIdx = (nLines - 1);
      }
      setLayout(new PButtonLayout());
      setBorder(UIManager.getBorder("TableHeader.cellBorder"));
      // The label count is fixed here, so text lines beyond nLines are never shown.
      for (int i = 0; i < nLines; i++) {
        JLabel lbl = new JLabel();
        lbl.setIconTextGap(0);
        add(lbl);
      }
    }

    protected void finalize() throws Throwable {
      if (this.sortIcon > 0) {
        setIcon(null);
      }
      setBorder(null);
      removeAll();
      setLayout(null);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      JTableHeader header = table.getTableHeader();
      // Without a header the labels keep their previous colors and font, but their text and icons
      // are still set below.
      if (header != null)
      {
        PUserCellRenderer renderer = null;
        if ((value instanceof PUserCellRenderer)) {
          renderer = (PUserCellRenderer)value;
        }

        // Every label gets the same colors: the cell object's colors where they are non-null,
        // otherwise the header's.
        for (int i = 0; i < getComponentCount(); i++)
        {
          if (renderer == null)
          {
            ((JLabel)getComponent(i)).setBackground(header.getBackground());
            ((JLabel)getComponent(i)).setForeground(header.getForeground());
          }
          else {
            if (renderer.getBgc() == null) {
              ((JLabel)getComponent(i)).setBackground(header.getBackground());
            }
            else {
              ((JLabel)getComponent(i)).setBackground(renderer.getBgc());
            }
            if (renderer.getFgc() == null) {
              ((JLabel)getComponent(i)).setForeground(header.getForeground());
            }
            else {
              ((JLabel)getComponent(i)).setForeground(renderer.getFgc());
            }
          }

          ((JLabel)getComponent(i)).setFont(header.getFont());
        }
      }

      int vals = 0;
      String[] multiTxt = null;
      try {
        if (value != null) {
          // For example, "Total\nAmount" yields two parts, one for each of the first two labels.
          multiTxt = PString.split(value.toString(), "\n");
          vals = multiTxt.length;
        }
        String addBlank = " ";
        for (int i = 0; i < getComponentCount(); i++)
        {
          JLabel lbl = (JLabel)getComponent(i);

          // Missing, surplus or blank lines get a single space, so each label keeps the height of
          // a text line and has no tooltip.
          if ((vals <= 0) || (i >= vals) || (multiTxt[i].trim().length() <= 0)) {
            lbl.setText(addBlank);
            lbl.setToolTipText(null);
          }
          else {
            lbl.setText(multiTxt[i]);
            lbl.setToolTipText(multiTxt[i]);
          }
          switch (this.sortIcon) {
          case 2:
            lbl.setHorizontalTextPosition(4);
            lbl.setVerticalTextPosition(0);
            break;
          case 1:
            lbl.setHorizontalTextPosition(0);
            lbl.setVerticalTextPosition(3);
            break;
          }

          if (this.sortIcon > 0) {
            // Only the label at iconIdx gets the sort icon. With sortIcon 1 the other labels are
            // cleared; otherwise they get the model's empty icon of the same size, so every label
            // reserves the same icon space.
            if (i == this.iconIdx) {
              lbl.setIcon(((PDefaultTableColumnModel)table.getColumnModel()).getHeaderRendererIcon(column, lbl.getFont().getSize()));
            }
            else
            {
              if (this.sortIcon == 1)
                lbl.setIcon(null);
              else
                lbl.setIcon(((PDefaultTableColumnModel)table.getColumnModel()).getEmptyIcon(lbl
                  .getFont().getSize()));
            }
          }
        }
      }
      catch (Exception e) {
      }
      // Any exception while setting text or icons is swallowed, and the partly updated button is
      // still returned.
      return this;
    }
  }

  /**
   * Text-field editor that remembers the cell object it was opened with, so the edited text can be
   * written back into a PUserCellRenderer instead of replacing it with a plain String.
   */
  static class PDefaultCellEditor extends DefaultCellEditor
  {
    Object cellObject = null;

    public PDefaultCellEditor(JTextField textField) {
      super(textField);
    }

    public boolean startCellEditing(EventObject anEvent)
    {
      return this.delegate.startCellEditing(anEvent);
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      // This is stored before delegating so getCellEditorValue can reach the original object after
      // editing ends.
      this.cellObject = value;
      return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    public Object getCellEditorValue() {
      // If the stored object is a PUserCellRenderer, its text is set to the edited string and the
      // object itself is returned. If it is null or of another type, the cast or setText throws,
      // and the raw editor value is returned instead.
      Object obj = super.getCellEditorValue();
      try { PUserCellRenderer cellEditor = (PUserCellRenderer)this.cellObject;
        cellEditor.setText(obj.toString());
        return cellEditor; } catch (Exception e) {
      }
      return obj;
    }

    protected void finalize()
      throws Throwable
    {
      this.cellObject = null;
    }
  }

  /**
   * Combo box drawn as a cell, holding exactly one item: the cell's text. Unlike the label
   * renderer, it has no alternating-row color fallback.
   */
  static class PComboBoxTableCellRenderer extends JComboBox
    implements TableCellRenderer
  {
    public PComboBoxTableCellRenderer()
    {
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
      try { PJTable ctl = (PJTable)table;
        PTableColumn col = (PTableColumn)table.getColumnModel().getColumn(column);
        int cellEditable = ctl.getUserCellEditable(row, column);
        PUserCellRenderer cellRenderer = null;
        // A PUserCellRenderer supplies its own text, any other value uses toString, and null stays
        // null.
        String strVal = value != null ? value.toString() : null;
        if ((value instanceof PUserCellRenderer)) {
          cellRenderer = (PUserCellRenderer)value;
          strVal = cellRenderer.getText();
        }
        // The item list is rebuilt on every call, so only this cell's value is listed and
        // selected.
        removeAllItems();
        addItem(strVal);
        setSelectedItem(strVal);
        if (!isSelected) {
          Color cellFgc = cellRenderer != null ? cellRenderer.getFgc() : null;
          Color cellBgc = cellRenderer != null ? cellRenderer.getBgc() : null;
          // The background falls back only to the column color, then to Table.background for
          // editable cells or the header background for read-only ones.
          if (cellBgc == null) {
            cellBgc = col.getColBgc();
          }
          if (cellFgc != null) {
            setForeground(cellFgc);
          }
          else if (cellEditable != 0) {
            setForeground(PerformUtilities.getUIColor("Table.foreground"));
          }
          else {
            setForeground(table.getTableHeader().getForeground());
          }
          if (cellBgc != null) {
            setBackground(cellBgc);
          }
          else if (cellEditable != 0) {
            setBackground(PerformUtilities.getUIColor("Table.background"));
          }
          else {
            setBackground(table.getTableHeader().getBackground());
          }
        }
        else {
          super.setForeground(table.getSelectionForeground());
          super.setBackground(table.getSelectionBackground());
        }
        if (hasFocus) {
          setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
        } else setBorder(PTableCellObjects.noFocusBorder);
        if ((!col.isBorderColumn()) && (cellEditable != 0)) {
          setFont(table.getFont());
        }
        else
          setFont(table.getFont().deriveFont(1)); } catch (Exception e) {
      }
      // Any exception, such as from a table that is not a PJTable, is swallowed, and the combo is
      // returned as it was last configured.
      return this;
    }
  }

  /**
   * Check box cell whose checked state comes from the value's text and whose label comes only from
   * a PUserCellRenderer's check box text.
   */
  static class PCheckBoxTableCellRenderer extends JCheckBox
    implements TableCellRenderer
  {
    public PCheckBoxTableCellRenderer()
    {
      // Border painting is switched on so the focus and no-focus borders set for each cell are
      // drawn.
      setBorderPainted(true);
      setOpaque(true);
    }

    public void updateUI()
    {
      super.updateUI();
      setForeground(null);
      setBackground(null);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      try {
        PJTable ctl = (PJTable)table;
        PTableColumn col = (PTableColumn)table.getColumnModel().getColumn(column);
        int cellEditable = ctl.getUserCellEditable(row, column);
        PUserCellRenderer cellRenderer = null;
        String strVal = null;
        if ((value instanceof PUserCellRenderer)) {
          cellRenderer = (PUserCellRenderer)value;
          strVal = cellRenderer.getCheckBoxText();
        }
        setHorizontalAlignment(col.getAlignment());
        setValue(value, strVal);
        if (!isSelected) {
          Color cellFgc = cellRenderer != null ? cellRenderer.getFgc() : null;
          Color cellBgc = cellRenderer != null ? cellRenderer.getBgc() : null;
          if (cellBgc == null) {
            cellBgc = col.getColBgc();
          }
          if (cellFgc != null)
            setForeground(cellFgc);
          else if (cellEditable != 0) {
            setForeground(PerformUtilities.getUIColor("Table.foreground"));
          }
          else {
            setForeground(table.getTableHeader().getForeground());
          }
          if (cellBgc != null) {
            setBackground(cellBgc);
          }
          else if (cellEditable != 0) {
            setBackground(PerformUtilities.getUIColor("Table.background"));
          }
          else {
            setBackground(table.getTableHeader().getBackground());
          }
        }
        else {
          super.setForeground(table.getSelectionForeground());
          super.setBackground(table.getSelectionBackground());
        }
        if (hasFocus) {
          setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
        } else
          setBorder(PTableCellObjects.noFocusBorder);
        // The same rule as in the label renderer applies: bold for border columns and read-only
        // cells.
        if ((col.isBorderColumn()) || (cellEditable == 0))
          setFont(table.getFont().deriveFont(1));
        else setFont(table.getFont());
      } catch (Exception e) {
      }
      return this;
    }

    protected void setValue(Object newValue, String strVal)
    {
      // The box is checked only when the whole lowercased text is "true" or "1"; for example,
      // "TRUE" checks it, "yes" or "2" does not, and null unchecks it. Values that are not cell
      // objects get an empty label.
      if (newValue != null) {
        String firstChar = newValue.toString().toLowerCase();
        setSelected((firstChar.equals("true")) || (firstChar.equals("1")));
      }
      else {
        setSelected(false);
      }if (strVal != null)
        setText(strVal);
      else
        setText("");
    }
  }

  /**
   * Progress bar cell whose value must be a PUserCellRenderer, which supplies the range, the
   * current value, the fill direction and whether the progress string is painted.
   */
  static class PProgressBarTableCellRenderer extends JProgressBar
    implements TableCellRenderer
  {
    public PProgressBarTableCellRenderer()
    {
    }

    public void updateUI()
    {
      super.updateUI();
      setForeground(null);
      setBackground(null);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
      try {
        // A value of another type throws here; the exception is swallowed below, and the bar is
        // returned still configured for the previous cell.
        PUserCellRenderer prgrCellRenderer = (PUserCellRenderer)value;
        int isLtoR = prgrCellRenderer.getProgress();
        int minVal = prgrCellRenderer.getProgressMinimum();
        int maxVal = prgrCellRenderer.getProgressMaximum();
        setMinimum(minVal);
        setMaximum(maxVal);
        int currValue = minVal;
        // Text that is not an integer shows the minimum; for example, with range 0..100 and text
        // "n/a" the bar shows 0.
        try { currValue = Integer.parseInt(prgrCellRenderer.getText());
        } catch (Exception e) {
        }
        setValue(currValue);

        // A getProgress result below 2 fills left to right, and 2 or more fills right to left.
        if (isLtoR < 2)
          setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        else
          setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        setStringPainted(prgrCellRenderer.isProgressStringPainted());

        if (!isSelected) {
          PTableColumn colCells = (PTableColumn)table.getColumnModel().getColumn(column);

          Color cellFgc = null;
          Color cellBgc = null;

          cellFgc = prgrCellRenderer != null ? prgrCellRenderer.getFgc() : null;
          cellBgc = prgrCellRenderer != null ? prgrCellRenderer.getBgc() : null;

          // The background falls back from the cell object to the column to
          // ProgressBar.background, and the foreground from the cell object to
          // ProgressBar.foreground; header colors are never used here.
          if (cellBgc == null) {
            cellBgc = colCells.getColBgc();
            if (cellBgc == null) {
              cellBgc = PerformUtilities.getUIColor("ProgressBar.background");
            }
          }
          this.setBackground(cellBgc);

          if (cellFgc == null) {
            cellFgc = PerformUtilities.getUIColor("ProgressBar.foreground");
          }
          this.setForeground(cellFgc);
        }
        else {
          super.setForeground(table.getSelectionForeground());
          super.setBackground(table.getSelectionBackground());
        }

        if (hasFocus)
          setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
        else
          setBorder(PTableCellObjects.noFocusBorder);
        // The table's plain font is always used; read-only cells are not made bold here.
        setFont(table.getFont());
      } catch (Exception e) {
      }
      return this;
    }
  }
}
