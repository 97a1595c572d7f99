/*
 * Wraps a JSplitPane as a container control that holds at most two panels, group boxes or nested
 * splitters: the first one added goes to the left or top slot and the second to the right or
 * bottom slot. The setters only store position, orientation, quickexpand, dividersize and border
 * in fields, and eloq2swing later pushes them to the pane, converting the position from raster or
 * scaled units into pixels. When the divider is dragged, the property-change listener converts the
 * pixel location back into a position and fires the control's rule. Focus traversal skips the
 * splitter itself and moves from one panel to the other before leaving it.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.services.protocols.dlg.Dlg;
import com.caldadex.services.tools.SafeRunnable;
import com.caldadex.services.tools.Scaling;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.border.Border;

public class ESplitter extends AbstractControlContainer implements PropertyChangeListener
{
  /**
   * Maps the five splitter attribute names to their ids; names not found here are handed to the
   * superclass.
   */
  private static HashMap attributeList = new HashMap();

  private static final int POSITION_ATTR_ID      = 0;
  private static final int ORIENTATION_ATTR_ID   = 1;
  private static final int QUICKEXPAND_ATTR_ID   = 2;
  private static final int DIVIDERSIZE_ATTR_ID   = 3;
  private static final int BORDER_ATTR_ID        = 4;

  public ESplitter()
  {
    JSplitPane jSplitPane = new EJSplitPane();
    jSplitPane.setOneTouchExpandable(false);
    jSplitPane.setFocusTraversalKeysEnabled(false);
    // Only divider-location changes are observed; these drive updatePosition and the rule.
    jSplitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, (PropertyChangeListener)this);
    // Swing's default divider size is remembered so that a dividersize of 0 can restore it.
    defaultDividerSize = jSplitPane.getDividerSize();
    peer = jSplitPane;
  }

  protected void finalize() throws Throwable
  {
    dispose();
  }

  public void dispose()
  {
    if (!isDisposed)
    {
      peer.removePropertyChangeListener(this);
      minMax = null;
      super.dispose();
    }
  }

  public Object clone()
  {
    ESplitter clone = new ESplitter();
    cloneAttributes(clone);
    return clone;
  }

  /**
   * Copies the attributes through the public getters and setters; orientation survives the copy
   * because both accessors invert it, and setPosition makes the clone place its divider on its
   * next eloq2swing.
   */
  protected void cloneAttributes(ESplitter clone)
  {
    super.cloneAttributes(clone);

    clone.setPosition(getPosition());
    clone.setOrientation(getOrientation());
    clone.setQuickExpand(getQuickExpand());
    clone.setDividerSize(getDividerSize());
    clone.setBorder(getBorder());
  }

  public int setAttributeValue(Dlg.Rq.SET request, Dlg.Rs.STATUS status) throws Dlg.Status
  {
    Integer idObj = (Integer) attributeList.get(request.attr);
    if (idObj != null)
    {
      // None of these attributes is indexed, so an indexed request gets status 8.
      if (request.index != null)
        return 8;

      switch (idObj.intValue())
      {
        case POSITION_ATTR_ID    : setPosition(request.getValueInt()); break;
        case ORIENTATION_ATTR_ID : setOrientation(request.getValueInt()); break;
        case QUICKEXPAND_ATTR_ID : setQuickExpand(request.getValueInt()); break;
        case DIVIDERSIZE_ATTR_ID : setDividerSize(request.getValueInt()); break;
        case BORDER_ATTR_ID      : setBorder(request.getValueInt()); break;
        default : return 1;
      }
      return 0;
    }
    else
      return super.setAttributeValue(request, status);
  }

  public int getAttributeValue(Dlg.Rq.GET request, Dlg.Rs.GET response)
  {
    Integer idObj = (Integer) attributeList.get(request.attr);
    if (idObj != null)
    {
      if (request.index != null)
        return 8;

      switch (idObj.intValue())
      {
        case POSITION_ATTR_ID :    response.setValueInt(getPosition()); break;
        case ORIENTATION_ATTR_ID : response.setValueInt(getOrientation()); break;
        case QUICKEXPAND_ATTR_ID : response.setValueInt(getQuickExpand()); break;
        case DIVIDERSIZE_ATTR_ID : response.setValueInt(getDividerSize()); break;
        case BORDER_ATTR_ID :      response.setValueInt(getBorder()); break;
        default : return 1;
      }
      return 0;
    }
    else
      return super.getAttributeValue(request, response);
  }

  /**
   * isPaneSet stays true until eloq2swing has applied position, and setPosition sets it again.
   * ignorePropertyChange is true from construction until the first eloq2swing ends, so divider
   * moves made by code are not taken for user drags.
   */
  private boolean isPaneSet = true;
  private boolean ignorePropertyChange = true;

  public void eloq2swing(boolean fromEditor)
  {
    // Without this flag, setDividerLocation below would call propertyChange, which would rewrite
    // position and could fire the rule.
    this.ignorePropertyChange = true;

    JSplitPane jSplitPane = (JSplitPane) peer;

    // effectiveBorder records which border is installed: 1 for the pane's own border, 0 for the
    // empty one. The pane's own border is saved the first time it is swapped out, so that a
    // positive border value can put it back later.
    if (border != effectiveBorder)
    {
      if (border > 0)
      {
        if (effectiveBorder != 1)
        {
          if (borderSplitPane != null)
            jSplitPane.setBorder(borderSplitPane);
          effectiveBorder = 1;
        }
      }
      else
      {
        if (borderSplitPane == null)
          borderSplitPane = jSplitPane.getBorder();

        if (borderSplitPaneEmpty == null)
          borderSplitPaneEmpty = BorderFactory.createEmptyBorder();

        if (effectiveBorder != 0)
        {
          jSplitPane.setBorder(borderSplitPaneEmpty);
          effectiveBorder = 0;
        }
      }
    }

    if (isModified)
    {
      if (jSplitPane.getOrientation() != orientation)
        jSplitPane.setOrientation(orientation);
      if (jSplitPane.isOneTouchExpandable() != quickExpand)
        jSplitPane.setOneTouchExpandable(quickExpand);
      int dividerSize = jSplitPane.getDividerSize();
      // A positive dividerSize is applied as given; zero or a negative value restores the size
      // saved at construction.
      if (this.dividerSize > 0)
      {
        if (dividerSize != this.dividerSize)
          jSplitPane.setDividerSize(this.dividerSize);
      }
      else if (dividerSize != defaultDividerSize)
        jSplitPane.setDividerSize(defaultDividerSize);
    }

    if (isPaneSet)
    {
      // With a grid height of 16, position 10 in a vertical split (internal orientation 0) becomes
      // 160 pixels; in scaled mode, position 100 with scaling.x 1.5 in a horizontal split becomes
      // 150.
      int position = this.position, location;
      if (useRasterSize)
      {
        Dimension grid = getLayoutGrid();
        if (orientation == 0)
          location = position * grid.height;
        else
          location = position * grid.width;
      }
      else
      {
        Scaling scaling = getScaling();
        if (orientation == 0)
          location = (int) Math.round(position * scaling.y);
        else
          location = (int) Math.round(position * scaling.x);
      }

      jSplitPane.setDividerLocation(location);
      isPaneSet = false;
    }

    super.eloq2swing(fromEditor);

    // From here on, divider moves count as user input and reach updatePosition.
    this.ignorePropertyChange = false;
  }

  private AbstractControl leftTopPanel     = null;
  private AbstractControl bottomRightPanel = null;

  /**
   * The splitter never takes focus itself; traversal goes to its panels.
   */
  public boolean isFocusable(boolean getFirstFocusable)
  {
    return false;
  }

  public AbstractControl getNextFocusControl(boolean firstFocusable)
  {
    // The search starts among the splitter's own children; if none is found it wraps to the start
    // of the whole form, and in the end it falls back to the root control.
    AbstractControl next = findNextFocusControl(null, firstFocusable, true);
    if (next == null)
      next = getRootControl().findNextFocusControl(firstFocusable, false);

    return (next != null) ? next : getRootControl();
  }

  public AbstractControl getPrevFocusControl(boolean firstFocusable)
  {
    AbstractControl prev = findPrevFocusControl(null, firstFocusable, true);
    if (prev == null)
      prev = getRootControl().findPrevFocusControl(firstFocusable, false);

    return (prev != null) ? prev : getRootControl();
  }

  public AbstractControl findNextFocusControl(boolean firstFocusable, boolean firstInvisible)
  {
    return findNextFocusControl(null, firstFocusable, firstInvisible);
  }

  public AbstractControl ascendNextFocusControl(AbstractControl fromChild, boolean firstFocusable)
  // From inside a ES/GB, we should ascend :
  // 1) LeftTop panel -> BottomRight panel
  // 2) BottomRight panel -> ES/GB's parent
  {
    // When the right or bottom slot is empty, leaving the left or top panel goes straight up to
    // the parent.
    if (fromChild == leftTopPanel && bottomRightPanel != null)
      return super.ascendNextFocusControl(fromChild, firstFocusable);

    return (parent != null) ? parent.ascendNextFocusControl(this, firstFocusable) : null;
  }

  public AbstractControl findPrevFocusControl(boolean firstFocusable, boolean firstInvisible)
  {
    return findPrevFocusControl(null, firstFocusable, firstInvisible);
  }

  public AbstractControl ascendPrevFocusControl(AbstractControl fromChild, boolean firstFocusable)
  // From inside a ES/GB, we should ascend :
  // 1) BottomRight panel -> LeftTop panel
  // 2) LeftTop panel -> ES/GB's parent
  {
    // When the left or top slot is empty, leaving the right or bottom panel goes straight up to
    // the parent.
    if (fromChild == bottomRightPanel && leftTopPanel != null)
      return super.ascendPrevFocusControl(fromChild, firstFocusable);

    return (parent != null) ? parent.ascendPrevFocusControl(this, firstFocusable) : null;
  }

  /**
   * Holds the last Dimension passed to a panel peer as its minimum or maximum size, so the same
   * object can be changed and set again later.
   */
  private Dimension minMax = null;

  /**
   * Turns the panel's minimum and maximum sizes into pixels, either multiplied by the grid (5 ×
   * grid width 8 = 40) or rounded after scaling, and a 0 on one axis is left at 0. When both
   * values are zero, a size set earlier is cleared with null. A size that is already set is
   * changed in place and set again only when it differs.
   */
  private void setPanelMinMaxSize(AbstractControl panel, Dimension grid, Scaling scaling)
  {
    int minW = panel.getMinWidth();
    int minH = panel.getMinHeight();
    boolean minMaxSet = panel.peer.isMinimumSizeSet();
    if (minW > 0 || minH > 0)
    {
      if (panel.useRasterSize)
      {
        if (minW != 0)
          minW *= grid.width;
        if (minH != 0)
          minH *= grid.height;
      }
      else
      {
        if (minW != 0)
          minW = (int) Math.round(minW * scaling.x);
        if (minH != 0)
          minH = (int) Math.round(minH * scaling.y);
      }

      if (minMaxSet)
      {
        minMax = panel.peer.getMinimumSize();
        if (minMax.getWidth() != minW || minMax.getHeight() != minH)
        {
          minMax.setSize(minW, minH);
          panel.peer.setMinimumSize(minMax);
        }
      }
      else
      {
        // The peer keeps the given instance, so it must not be shared
        minMax = new Dimension(minW, minH);
        panel.peer.setMinimumSize(minMax);
      }
    }
    else if (minMaxSet)
      panel.peer.setMinimumSize(null);

    int maxW = panel.getMaxWidth();
    int maxH = panel.getMaxHeight();
    minMaxSet = panel.peer.isMaximumSizeSet();
    if (maxW > 0 || maxH > 0)
    {
      if (panel.useRasterSize)
      {
        if (maxW != 0)
          maxW *= grid.width;
        if (maxH != 0)
          maxH *= grid.height;
      }
      else
      {
        if (maxW != 0)
          maxW = (int) Math.round(maxW * scaling.x);
        if (maxH != 0)
          maxH = (int) Math.round(maxH * scaling.y);
      }

      if (minMaxSet)
      {
        minMax = panel.peer.getMaximumSize();
        if (minMax.getWidth() != maxW || minMax.getHeight() != maxH)
        {
          minMax.setSize(maxW, maxH);
          panel.peer.setMaximumSize(minMax);
        }
      }
      else
      {
        minMax = new Dimension(maxW, maxH);
        panel.peer.setMaximumSize(minMax);
      }
    }
    else if (minMaxSet)
      panel.peer.setMaximumSize(null);
  }

  /**
   * Only visible panels are sized and laid out, each with a null form size; the method always
   * returns false.
   */
  public boolean layout(Dimension formSize, Dimension grid, Scaling scale)
  {
    if (leftTopPanel != null && leftTopPanel.visible)
    {
      setPanelMinMaxSize(leftTopPanel, grid, scale);
      leftTopPanel.layout(null, grid, scale);
    }

    if (bottomRightPanel != null && bottomRightPanel.visible)
    {
      setPanelMinMaxSize(bottomRightPanel, grid, scale);
      bottomRightPanel.layout(null, grid, scale);
    }

    return false;
  }

  public boolean add(Object child)
  {
    // Only group boxes and nested splitters are accepted as panels; any other child makes add
    // return false.
    boolean isGroupBox = child instanceof EGroupBox;
    boolean isSplitter = child instanceof ESplitter;

    if (isGroupBox)
      ((EGroupBox) child).setInPane();

    if (isGroupBox || isSplitter)
    {
      final AbstractControl control = (AbstractControl) child;

      control.setFontReference(fontReference);
      final JSplitPane splitPane = (JSplitPane) peer;
      final Component ctrlPeer = control.getPeer();
      // The first free slot is filled: left or top first, then right or bottom, and a third panel
      // is refused with false.
      if (leftTopPanel == null)
      {
        SafeRunnable.execute(new SafeRunnable() { public void runSafe() { splitPane.setLeftComponent(ctrlPeer); if( ctrlPeer instanceof JComponent) ((JComponent)ctrlPeer).revalidate(); } });

        leftTopPanel = control;
        // The left or top panel is kept at index 0 of children: it is inserted in front when the
        // right or bottom panel sits at index 0 after a removal, and otherwise replaces index 0.
        if (children.size() >= 1)
        {
          if (children.get(0) == bottomRightPanel)
            children.add(0, child);
          else
            children.set(0, child);
        }
        else
          children.add(child);
      }
      else if (bottomRightPanel == null)
      {
        SafeRunnable.execute(new SafeRunnable() { public void runSafe() { splitPane.setRightComponent(ctrlPeer); if( ctrlPeer instanceof JComponent) ((JComponent)ctrlPeer).revalidate(); } });

        bottomRightPanel = control;
        // The right or bottom panel goes to index 1, or is appended when there are fewer than two
        // children.
        if (children.size() < 2)
          children.add(child);
        else
          children.set(1, child);
      }
      else
        return false;


      setLayoutChanged();
      return true;
    }
    else
      return false;
  }

  /**
   * Clears the matching Swing slot and panel field so a later add can fill that slot again; a
   * child that is not one of the two panels makes the method return false.
   */
  public boolean remove(Object child)
  {
    if (!(child instanceof AbstractControl))
      return false;

    AbstractControl control = (AbstractControl) child;

    childRemoveChain(control);

    final JSplitPane splitPane = (JSplitPane) peer;
    if (control == leftTopPanel)
    {
      SafeRunnable.execute(new SafeRunnable() { public void runSafe() { splitPane.setLeftComponent(null); } });

      leftTopPanel = null;
    }
    else if (control == bottomRightPanel)
    {
      SafeRunnable.execute(new SafeRunnable() { public void runSafe() { splitPane.setRightComponent(null); } });

      bottomRightPanel = null;
    }
    else
      return false;

    children.remove(child);
    return true;
  }

  public String getClassName()
  {
    return "Splitter";
  }

  private int position = 0;

  public static final String CLASS_ATTR_NAME = "Splitter";
  private static final String POSITION_ATTR_NAME = "position";

  /**
   * Marks the divider to be moved on the next eloq2swing.
   */
  public void setPosition(int newPosition)
  {
    this.position = newPosition;
    this.isPaneSet = true;
  }

  public int getPosition()
  {
    return position;
  }

  private int orientation = 1;
  private static final String ORIENTATION_ATTR_NAME = "orientation";

  /**
   * The attribute value is inverted for storage: 0 is stored as 1 (JSplitPane.HORIZONTAL_SPLIT)
   * and any other value as 0 (VERTICAL_SPLIT). Setting 5 therefore reads back as 1.
   */
  public void setOrientation(int orientation)
  {
    this.orientation = (orientation == 0) ? 1 : 0;
    this.isModified = true;
  }

  public int getOrientation()
  {
    return (orientation == 0) ? 1 : 0;
  }

  private boolean quickExpand = false;
  private static final String QUICKEXPAND_ATTR_NAME = "quickexpand";

  public void setQuickExpand(int quickExpand)
  {
    this.quickExpand = quickExpand != 0;
    this.isModified = true;
  }

  public int getQuickExpand()
  {
    return this.quickExpand ? 1 : 0;
  }

  private int dividerSize = 0;
  private int defaultDividerSize;

  private static final String DIVIDERSIZE_ATTR_NAME = "dividersize";

  /**
   * Zero or a negative value means the pane's default size is used.
   */
  public void setDividerSize(int dividerSize)
  {
    this.dividerSize = dividerSize;
    this.isModified = true;
  }

  public int getDividerSize()
  {
    return dividerSize;
  }

  private int border = 1;
  private int effectiveBorder = 1;
  private Border borderSplitPane = null;
  private Border borderSplitPaneEmpty = null;

  public static final String BORDER_ATTR_NAME = "border";

  static
  {
    attributeList.put(POSITION_ATTR_NAME,    new Integer(POSITION_ATTR_ID));
    attributeList.put(ORIENTATION_ATTR_NAME, new Integer(ORIENTATION_ATTR_ID));
    attributeList.put(QUICKEXPAND_ATTR_NAME, new Integer(QUICKEXPAND_ATTR_ID));
    attributeList.put(DIVIDERSIZE_ATTR_NAME, new Integer(DIVIDERSIZE_ATTR_ID));
    attributeList.put(BORDER_ATTR_NAME,      new Integer(BORDER_ATTR_ID));
  }

  /**
   * No isModified is needed, because eloq2swing compares border with effectiveBorder on every
   * call.
   */
  public void setBorder(int border)
  {
    this.border = border;
  }

  public int getBorder()
  {
    return border;
  }

  /**
   * Reverses the conversion done in eloq2swing, turning the pane's pixel location back into
   * position units.
   */
  private void updatePosition()
  {
    JSplitPane jSplitPane = (JSplitPane) peer;
    int location = jSplitPane.getDividerLocation();

    // In scaled mode, location 150 with scaling.x 1.5 in a horizontal split gives position 100.
    if( !useRasterSize )
    {
      Scaling scaling = getScaling();
      if (orientation == 0)
        position = (int) Math.round(location / scaling.y);
      else
        position = (int) Math.round(location / scaling.x);
    }
    else
    {
      Dimension grid = getLayoutGrid();
      Dimension size = jSplitPane.getSize();
      int dividerSize = jSplitPane.getDividerSize();

      // A divider at the far end rounds up to cover the whole pane
      if (orientation == 0)
      {
        // With a pane height of 200, a divider size of 10 and a grid height of 16, location 190
        // counts as the far end and gives round(215/16) = 13, while location 100 gives round(6.25)
        // = 6.
        if (location >= size.height - dividerSize - 1)
          position = (int) Math.round((size.height + grid.height - 1) / (double) grid.height);
        else
          position = (int) Math.round(location / (double) grid.height);
      }
      else
      {
        if (location >= size.width - dividerSize - 1)
          position = (int) Math.round((size.width + grid.width - 1) / (double) grid.width);
        else
          position = (int) Math.round(location / (double) grid.width);
      }
    }
  }

  public void propertyChange(PropertyChangeEvent event)
  {
    // The rule fires only when it is set and isInDlgDo is true; the position is updated in any
    // case.
    if (!ignorePropertyChange)
    {
      updatePosition();
      if (this.rule != 0 && isInDlgDo())
        getRuleManager().fireRule(this);
    }
  }

  class EJSplitPane extends JSplitPane
  {
    public void processEvent(AWTEvent e)
    {
      // Events rejected by ignoreEvent never reach the Swing split pane.
      if (!ignoreEvent(e))
        super.processEvent(e);
    }
  }
}
