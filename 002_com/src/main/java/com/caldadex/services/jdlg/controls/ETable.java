/*
 * Keeps a dialog's selectable list of text lines in internalList and shows them in a Swing list
 * wrapped in a scroll pane, which getPeer returns. The attribute setters change only internalList,
 * cy, activeLine or topitem and set isModified; eloq2swing then copies that state into the JList
 * in one pass. User input flows back the other way: selection changes update cy, and keys or
 * clicks that pick a line set activeLine and call parent.syncPoint. EJList, the list used as peer,
 * can block input events, and on 1.4 it handles the space key itself.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.services.tools.pkg;

import com.caldadex.services.Application.StartUp;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *  This is the ETable - a class to enable listselection in a jdialog
 */

public class ETable extends AbstractControl implements ListSelectionListener, KeyListener,
    MouseListener
{
  /**
   * Attribute names for the table's properties; CLASS_ATTR_NAME is also what getClassName returns.
   */
  public static final String CLASS_ATTR_NAME = "Table";
  public static final String LENGTH_ATTR_NAME = "length";
  public static final String CONTENT_ATTR_NAME = "content";
  public static final String MULTILINE_ATTR_NAME = "multiline";
  public static final String BORDER_ATTR_NAME = "border";
  public static final String TITLE_ATTR_NAME = "title";
  public static final String HSB_ATTR_NAME = "hsb";
  public static final String VSB_ATTR_NAME = "vsb";
  public static final String VHEIGHT_ATTR_NAME = "vheight";
  public static final String VWIDTH_ATTR_NAME = "vwidth";
  public static final String CX_ATTR_NAME = "cx";
  public static final String CY_ATTR_NAME = "cy";
  public static final String LINE_ATTR_NAME = "line";
  public static final String ACTIVELINE_ATTR_NAME = "activeline";
  public static final String ACTIVEITEM_ATTR_NAME = "activeitem";
  public static final String FILE_ATTR_NAME = "file";
  public static final String WRITE_ATTR_NAME = "write";
  public static final String CLEAR_ATTR_NAME = "clear";
  public static final String ADD_ATTR_NAME = "add";
  public static final String TOPITEM_ATTR_NAME = "topitem";
  public static final String INS_ATTR_NAME = "ins";
  public static final String DELLN_ATTR_NAME = "delln";
  public static final String SINGLECLICK_ATTR_NAME = "singleclick";


  /**
   * Does nothing unless a setter has set isModified; otherwise it pushes lines, selection and
   * scroll position into the JList and then hands on to the superclass.
   */
  public void eloq2swing()
  {
    if (!isModified)
    {
      return;

    }

    JList list = (JList) peer;
    ListModel model = list.getModel();
    Object[] entries = null;

    // valueChanged writes the selected index into cy, so it is detached while data and selection
    // are rewritten; without this, setListData clearing the selection would reset cy to 0. It is
    // re-added after the top item is applied.
    list.removeListSelectionListener(this);


    // before starting a time consuming transfer of content we check if the content really has
    // to be updated, i.e. only when the new content is different from the current content.
    // we check if the content or size has changed by comparing the internal list and the list model.
    // if anything is different we do the content change


    if (internalList.size() == model.getSize() && border <= 0)
    {

      // The line-by-line check is only done when sizes match and border is 0; with a border each
      // shown entry carries a leading space and could never equal its stored line. The first
      // differing line causes one full reload and ends the loop.
      for (int i = 0; i < internalList.size() && i < model.getSize(); i++)
      {
        try
        {
          String szInList = (String) model.getElementAt(i);
          String szInFile = (String) internalList.get(i);
          if (!szInList.equals(szInFile))
          {
            entries = internalList.toArray();
            correctEntries(entries);
            list.setListData(entries);
            break;
          }

        }
        catch (Exception e)
        {
          // A non-String or null element in either list lands here and also forces a full reload.
          entries = internalList.toArray();
          correctEntries(entries);
          list.setListData(entries);
          break;
        }
      }
    }
    else
    {
      // Sizes differ or a border is set, so the data is reloaded without comparing.
      entries = internalList.toArray();
      correctEntries(entries);
      list.setListData(entries);
    }
    // end of model comparison


    // now set the cursor and the active line in Jlist
    if (activeLine > 0 && activeLine - 2 < model.getSize())
    {
      // activeLine is 1-based and JList indexes are 0-based, so activeLine 3 selects row 2.
      list.setSelectedIndex(activeLine - 1);
      eloq2swingEnsureIndexIsVisible (activeLine - 1);
    }
    else
    {
      // With no active line, the selection falls back to the cursor row cy, which is 0-based.
      list.clearSelection();
      list.setSelectedIndex(cy);
      eloq2swingEnsureIndexIsVisible (cy);


    }
    // Runs after the selection's scroll request, and invokeLater runs requests in order, so the
    // top item scroll wins.
    eloq2swingTopitem();


    list.addListSelectionListener(this);

    // The scroll pane is what gets shown or hidden, since it, not the list, is the component
    // placed in the dialog.
    if (visible != sp.isVisible())
      sp.setVisible(visible);
    super.eloq2swing();
  }


  /**
   * Scrolls so that topitem sits at the upper edge; a topitem of -1, or one past the end of the
   * model, leaves the scroll position alone.
   */
  protected void eloq2swingTopitem()
  {
    EJList list = (EJList) peer;

    if (pkg.trace && pkg.event)
    {
      pkg.getTracer().write(this, "eloq2swingTopitem",
                            "topitem=" + topitem + " model.size=" + list.getModel().getSize() + " h="
                            + getHeight());
    }

    if (topitem < 0 || topitem >= list.getModel().getSize())
      return;


    // be aware of the height. that's why we set the bottom item
    // first
    if (topitem + getHeight()< list.getModel().getSize())
    {
      // ensureIndexIsVisible scrolls only as far as needed. With topitem 10 and height 5, if the
      // viewport shows 5 rows, row 15 is first brought in at the bottom, then the call for row 10
      // moves up just until row 10 is at the top.
      eloq2swingEnsureIndexIsVisible(topitem + getHeight());

    }
    eloq2swingEnsureIndexIsVisible(topitem);


  }


  protected void updateActiveLine()
  {
    // getSelectedIndex gives -1 with no selection, so activeLine becomes 0, the "no active line"
    // value that eloq2swing tests for.
    activeLine = ((JList) peer).getSelectedIndex() + 1;
  }


  /**
   * Changes the array handed to setListData in place, so only the displayed entries get the
   * leading space; internalList keeps the plain text.
   */
  protected void correctEntries(Object[] entries)
  {
    if (border > 0 && entries != null)
    {
      for (int i = 0; i < entries.length; i++)
        entries[i] = " " + (String) entries[i];
    }
  }


  /**
   * Moves the selection to the next line whose first character matches the typed one, ignoring
   * case. The search starts after the current selection and wraps around.
   */
  protected void setSelectedIndexByKey(char userChar)
  {
    // java versions > 1.4 handle selection by key on their own
    if (StartUp.isJavaVersion1_4())
      return;

    if (internalList.isEmpty())
      return;

    JList list = null;
    int start_index = 0;
    String toCompare = null;


    // With no selection, start_index is -1 and the search loop does not run. Otherwise the loop
    // stops when it returns to the current line, which is never tested itself: with 4 lines and
    // row 2 selected, it checks 3, 0, 1.
    list = (JList) peer;

    // get current selection
    start_index = list.getSelectedIndex();


    // search from the entry after the current selection, wrapping around
    for (int i = (start_index + 1) % internalList.size();
         start_index != -1 && i != start_index;
         i = (i + 1) % internalList.size())

    {
      try
      {
        // If a line can't be read, the error is traced and the search gives up without changing
        // the selection.
        toCompare = (String) internalList.get(i);
      }
      catch (Exception ex)
      {
        pkg.getTracer().write(this, "setSelectedIndexByKey", ex.toString());
        return;
      }

      // Empty lines have no first character and are skipped.
      if (toCompare.length() > 0
          && Character.toLowerCase(toCompare.charAt(0)) == Character.toLowerCase(userChar))
      {
        list.setSelectedIndex(i);
        list.ensureIndexIsVisible(i);
        break;
      }
    }


  }


  // Event handling
  // scrolling is deferred to the event thread so it happens after the list is updated
  private final void eloq2swingEnsureIndexIsVisible(final int index) {
      // index is final so the anonymous Runnable can capture it; the scroll happens later on the
      // event thread, in the order the requests were made.
      SwingUtilities.invokeLater(new Runnable() {
          public void run() {
              ((JList)  peer).ensureIndexIsVisible(index);
          }
      });
  }
  /**
   * Keeps cy in step with the user's selection; with nothing selected, cy becomes 0 rather than
   * -1.
   */
  public void valueChanged(ListSelectionEvent event)
  {
    // A stack trace of the current call is built so the trace can show what triggered the change;
    // it is written only when event tracing is on.
    StringWriter OS = new StringWriter();
    PrintWriter PioS = new PrintWriter(OS);
    Throwable t = new Throwable();
    t.printStackTrace(PioS);


    cy = ((JList) peer).getSelectedIndex() < 0 ? 0 : ((JList) peer).getSelectedIndex();

    if (pkg.trace && pkg.event)
    {
      pkg.getTracer().write(
        this, "valueChanged",
        "Event: " + event.toString() + "\n  Path: " + getPath(),
        "Event");
      pkg.getTracer().write("\n  cy=" + cy + "\tactiveLine=" + activeLine);
      pkg.getTracer().write("\n" + OS.toString());
    }
  }


  /**
   * Space is swallowed here so the JList does not act on it; a space picks a line on release. A
   * tab sets navigationKeyPressed, so keyReleased moves focus only for a tab whose press this
   * control received.
   */
  public void keyPressed(KeyEvent event)
  {
    if (pkg.trace && pkg.event)
      pkg.getTracer().write(this, "keyPressed",
                            "Event: " + event.toString() + "\n  Path: " + getPath(), "Event");

    // When consumeInputEvent reports true, the event gets no further handling here.
    if (consumeInputEvent(event))
      return;

    if (event.getKeyChar() == ' ')
    {
      event.consume();
    }
    // tab is consumed; focus traversal is done on key release
    else if (event.getKeyChar() == '\t')
    {
      navigationKeyPressed = true;
      event.consume();
    }
  }


  /**
   * Tab and space are swallowed; any other typed character starts the first-letter search.
   */
  public void keyTyped(KeyEvent ev)
  {
    if (pkg.trace && pkg.event)
      pkg.getTracer().write(this, "keyTyped",
                            "Event: " + ev.toString() + "\n  Path: " + getPath(), "Event");

    if (consumeInputEvent(ev))
      return;

    // consume tabs
    if (ev.getKeyChar() == '\t')
    {
      ev.consume();
      return;
    }


    if (ev.getKeyChar() == ' ')
    {
      ev.consume();
      return;
    }


    setSelectedIndexByKey(ev.getKeyChar());
  }


  /**
   * Checks run in a fixed order: specific keys first, then the up/down rule, then space or enter,
   * then tab.
   */
  public void keyReleased(KeyEvent ev)
  {
    if (pkg.trace && pkg.event)
      pkg.getTracer().write(this, "keyReleased",
                            "Event: " + ev.toString() + "\n  Path: " + getPath(), "Event");

    if (consumeInputEvent(ev))
      return;

    if (handleSpecificKeys(ev.getKeyCode()))
      return;

    // For singleclick 2 or 3, up and down sync on release without changing activeLine.
    if (isSingleKeyRule(ev))
    {
      parent.syncPoint(this);
      return;
    }


    if (ev.getKeyChar() == ' ' || ev.getKeyChar() == '\n')
    {
      // activeLine must be updated before syncPoint so the parent sees the newly chosen line.
      updateActiveLine();
      parent.syncPoint(this);
    }
    if (ev.getKeyChar() == '\t')
    {
      ev.consume();
      // A tab release whose press this control did not receive is consumed but does not move
      // focus.
      if (!navigationKeyPressed) {
        return;
      }
      navigationKeyPressed = false;


      // Shift-Tab moves focus backwards; a plain Tab moves it forward.
      if (ev.isShiftDown()==true) {
        setPreviousFocus();
      } else {
        setNextFocus();
      }
    }
  }

  private final boolean  checkLeftMouseButton (MouseEvent event) {
    // True when the left-button bit is set in the event's modifiers.
    return ((event.getModifiers() & InputEvent.BUTTON1_MASK)
            == InputEvent.BUTTON1_MASK);
  }

  private final boolean checkCorrectClickCount (MouseEvent event) {
    // singleclick 1 or 3 accepts any click; 0, 2 and any other value need a double click.
    if (singleclick == 1 || singleclick == 3)
      return event.getClickCount() >= 1;
    else
      return event.getClickCount() >= 2;
  }

  /**
   * Only singleclick values 2 and 3 enable the up/down rule.
   */
  private final boolean isSingleKeyRule (KeyEvent event) {
    // the keycode has to be used for the lowlevel keylistener
    if (singleclick == 2 || singleclick == 3)
      if (event.getKeyCode() == KeyEvent.VK_UP || event.getKeyCode() == KeyEvent.VK_DOWN)
        return true;

    return false;
  }

  public void mouseClicked(MouseEvent ev)
  {
    if (pkg.trace && pkg.event)
      pkg.getTracer().write(this, "mouseClicked",
                            "Event: " + ev.toString() + "\n  Path: " + getPath(), "Event");

    if (consumeInputEvent(ev))
      return;

    // Right-button events go to processRightMouseButtonEvent; only a left click with enough clicks
    // picks a line.
    if (processRightMouseButtonEvent (ev))
      return;


    if (checkLeftMouseButton(ev) && checkCorrectClickCount(ev))
    {
      updateActiveLine();
      parent.syncPoint(this);
    }
  }


  public void mousePressed(MouseEvent ev)
  {
    if (pkg.trace && pkg.event)
      pkg.getTracer().write(this, "mousePressed",
                            "Event: " + ev.toString() + "\n  Path: " + getPath(), "Event");

    // Only gives consumeInputEvent a look at the press; its result is not needed, because nothing
    // else happens on press.
    consumeInputEvent(ev);
  }


  public void mouseReleased(MouseEvent ev)
  {
    if (pkg.trace && pkg.event)
      pkg.getTracer().write(this, "mouseReleased",
                            "Event: " + ev.toString() + "\n  Path: " + getPath(), "Event");
    if (consumeInputEvent(ev))
      return;


    if (isRightMouseButtonEvent(ev))
      return;

    // The inherited syncPoint flag is cleared before syncing, so each time it is set yields one
    // parent.syncPoint(null).
    if (parent != null && this.syncPoint)
    {
      this.syncPoint = false;
      parent.syncPoint(null);
    }
  }


  public void mouseEntered(MouseEvent ev)
  {
    if (pkg.trace && pkg.event)
      pkg.getTracer().write(this, "mouseEntered",
                            "Event: " + ev.toString() + "\n  Path: " + getPath(), "Event");
  }


  public void mouseExited(MouseEvent ev)
  {} // no reaction to this event


  // Control attributes
  public String getClassName()
  {
    return CLASS_ATTR_NAME;
  }


  /**
   * Get the real peer:
   */
  public java.awt.Component getPeer()
  {
    // Returns the scroll pane that wraps the list; the peer field holds the list itself.
    return sp;
  }


  /**
   * Get the Length of the Table.
   */
  public int getLength()
  {
    // Counts characters of getContent, one newline per line included: lines "ab" and "c" give
    // "ab\nc\n", length 5.
    return getContent().length();
  }


  /**
   * Set the Content of the Table.
   */
  public void setContent(String str)
  {
    // FIXME: Attributes for these items?
    str = filterASCIIHighlightChars(str);
    // StringTokenizer skips empty tokens, so "a\n\nb" becomes two lines and blank lines are lost.
    // The old content is replaced entirely.
    StringTokenizer tokener = new StringTokenizer(str, "\n");

    internalList.clear();
    while (tokener.hasMoreTokens())
    {
      internalList.add(tokener.nextToken());
    }
    isModified = true;
  }


  /**
   * Get the Content of the Table.
   */
  public String getContent()
  {
    // Every line, the last included, ends with a newline; an empty list gives "".
    String result = "";
    for (int i = 0; i < internalList.size();i++)
    {
      result += (String) internalList.get(i);
      result += "\n";
    }
    return result;
  }


  /**
   * Set the Multiline of the Table.
   */
  public void setMultiline(int multiline_)
  {
    // Only 1 turns multiline on; any other value turns it off.
    if (multiline_ == 1)
      multiline = true;
    else
      multiline = false;
    isModified = true;
  }


  /**
   * Get the Multiline of the Table.
   */
  public int getMultiline()
  {
    if (multiline)
      return 1;
    else
      return 0;
  }


  /**
   * Set the border of the Table.
   */
  public void setBorder(int border_)
  {
    // A border above 0 makes eloq2swing prefix each shown line with a space and always reload the
    // data.
    border = border_;
    isModified = true;
  }


  /**
   * Get the border of the Table.
   */
  public int getBorder()
  {
    return border;
  }


  /**
   * Set the Title of the Table.
   */
  public void setTitle(String title)
  {
  }


  /**
   * Get the Title of the Table.
   */
  public String getTitle()
  {
    return "";
  }


  /**
   * Set the Hsb of the Table.
   */
  public void setHsb(int hsb)
  {}


  /**
   * Get the Hsb of the Table.
   */
  public int getHsb()
  {
    return 0;
  }


  /**
   * Set the Vsb of the Table.
   */
  public void setVsb(int vsb)
  {}


  /**
   * Get the Vsb of the Table.
   */
  public int getVsb()
  {
    return 0;
  }


  /**
   * Get the Vheight of the Table.
   */
  public int getVheight()
  {
    // The number of lines.
    return internalList.size();
  }


  /**
   * Get the Vwidth of the Table.
   */
  public int getVwidth()
  {
    // Length of the longest line in characters; 0 for an empty list.
    int max_line_length = 0;
    int tmp = 0;

    Iterator iter = internalList.iterator();
    while (iter.hasNext())
    {
      tmp = ((String) iter.next()).length();
      if (tmp > max_line_length)
        max_line_length = tmp;
    }
    return max_line_length;
  }


  /**
   * Set the Cy of the Table.
   */
  public int setCy(int cy)
  {
    // Returns 0 on success or 11 when out of range, leaving cy unchanged. 0 is accepted even for
    // an empty list; with 3 lines, 2 is accepted and 3 returns 11.
    if (cy != 0)
    // anything other than 0 outside the list is an illegal argument
    {
      if (cy < 0 || cy >= internalList.size())
        return 11;
    }

    this.cy = cy;
    isModified = true;
    return 0;
  }


  /**
   * Get the Cy of the Table.
   */
  public int getCy()
  {
    return cy;
  }


  public void setActiveitem(int activeitem)
  {
    // activeitem is 1-based, so 1 gives cy 0; an out-of-range value leaves cy as it was, because
    // the result of setCy is dropped.
    setCy(activeitem - 1);
  }


  public int getActiveitem()
  {
    return getCy() + 1;
  }


  /**
   * Replaces a line: Cy -1 or 0 means the cursor line, other values are 1-based. With 3 lines, Cy
   * 2 replaces row 1, Cy 4 appends a line, and Cy 5 makes add throw, so 11 is returned.
   */
  public int setLine(String string, int Cy)
  {
    JList list = (JList) peer;
    boolean scrollToLine = Cy != -1;
    String hlString;

    // -1 and 0 refer to the current line, other values are 1-based
    if (Cy != -1 && Cy != 0)
    {
      Cy--;
    }
    else
    {
      Cy = getCy();
    }

    try
    {

      try
      {
        // Out-of-range indexes skip the removal and fall through to add, which accepts positions 0
        // to size.
        if (Cy >= 0 && Cy < internalList.size())
          internalList.remove(Cy);
      }
      catch (IndexOutOfBoundsException ex1)
      {
        if (pkg.trace)
          pkg.getTracer().write(this, "setLine(String, int)", ex1.toString());
        return 11;
      }

      hlString = filterASCIIHighlightChars(string);
      internalList.add(Cy, hlString);

    }
    catch (IndexOutOfBoundsException ex)
    {
      if (pkg.trace)
        pkg.getTracer().write(this, "setLine", ex.toString());
      return 11;
    }


    isModified = true;
    return 0;
  }


  /**
   * Uses the same index rules as setLine. A missing line gives "" when cy is 0 and null otherwise,
   * so getLine(-1) on an empty list returns "".
   */
  public String getLine(int Cy)
  {
    JList list = (JList) peer;

    if (Cy != -1 && Cy != 0)
    {
      Cy--;
    }
    else
    {
      Cy = getCy();
    }
    try
    {
      return (String) internalList.get(Cy);
    }
    catch (Exception ex)
    {
      return (getCy() == 0) ? "" : null;
    }
  }


  public void setActiveline(int line)
  {
    // 1-based line to mark as active; 0 means none.
    activeLine = line;
    isModified = true;
  }


  public int getActiveline()
  {
    return activeLine;
  }


  public void setClear()
  {
    // The cursor and active line are reset with the content so neither points past the new list.
    internalList.clear();
    activeLine = 0;
    cy = 0;
    isModified = true;
  }


  /**
   * Add a line
   */
  public void setAdd(String str)
  {
    // FIXME: Attributes for these items?
    str = filterASCIIHighlightChars(str);
    // Appends lines; empty pieces are dropped as in setContent.
    StringTokenizer tokener = new StringTokenizer(str, "\n");

    while (tokener.hasMoreTokens())
      internalList.addLast(tokener.nextToken());
    isModified = true;
  }


  /**
   * topitem is 0-based. An out-of-range value stores -1, which turns off top-item scrolling, and
   * returns 11; isModified is set in both cases.
   */
  public int setTopitem(int topitem)
  {
    isModified = true;
    if (topitem >= 0 && topitem < internalList.size())
    {
      this.topitem = topitem;
      return 0;
    }
    if (pkg.trace)
    {
      pkg.getTracer().write(this, "setTopitem",
                            "Invalid value=" + topitem + " listlength=");
    }

    this.topitem = -1;
    return 11;
  }


  /**
   * Inserts before the cursor line, then moves the cursor to index+1, back onto the line that was
   * there. For lines a,b,c with cy 1, inserting x gives a,x,b,c with cy 2 on b. An index past the
   * end appends, and setCy then leaves cy unchanged.
   */
  public void setIns(String newLine)
  {

    newLine = filterASCIIHighlightChars(newLine);
    int index = getCy();

    if (index == 0)
      internalList.addFirst(newLine);
    else if (index > 0 && index < internalList.size())
      internalList.add(index, newLine);
    else
      internalList.addLast(newLine);

    setCy(index + 1);

    isModified = true;
  }


  public void setDelln(int number)
  {
    // Removes number lines starting at the cursor row; each removal shifts the next line up, so
    // the same index is removed each time. With a,b,c,d, cy 1 and number 2, the result is a,d.
    // Running past the end traces the error and stops; a number of 0 or less removes nothing.
    int actPos = getCy();
    number--; // 1 line is 0 in Cy;


    if (number >= 0 && actPos >= 0)
    {
      while (number >= 0)
      {
        try
        {
          internalList.remove(actPos);
          number--;
        }
        catch (Exception ex)
        {
          if (pkg.trace)
            pkg.getTracer().write(this, "setDelln", ex.toString());
          break;
        }
      }
      isModified = true;
    }
  }


  // Support for singleclick property.
  // This implementation accepts all values without checking.
  //
  // 0= active after double click
  // 1= active after single click
  // 2= active after key up or key down
  // 3= combination of 1 and 2
  public final void setSingleclick (int value)
  {
    // Values 0 to 3 have the meanings listed above; other values act like 0.
    singleclick=value;
  }

  public final int getSingleclick ()
  {
    return singleclick;
  }


  // Pretty print:
  public String toString()
  {
    // Title, Hsb and Vsb are printed as fixed values; the lines are listed one by one after the
    // summary.
    String res = super.toString();

    res += "\n" + "    Length=" + getLength();
    res += "\n" + "    Content=(not displayed)";
    res += "\n" + "    Multiline=" + multiline;
    res += "\n" + "    Border=" + border;
    res += "\n" + "    Title=" + null;
    res += "\n" + "    Hsb=" + 1;
    res += "\n" + "    Vsb=" + 1;
    res += "\n" + "    Vheight=" + getVheight();
    res += "\n" + "    Vwidth=" + getVwidth();
    res += "\n" + "    Cy=" + getCy();
    res += "\n" + "    Line=" + getLine(-1);
    res += "\n" + "    Activeline=" + activeLine;

    for (int i = 0; i < internalList.size(); i++)
    {
      res += "\n" + "    line[" + i + "]=" + internalList.get(i).toString();
    }

    return res;
  }


  public Object clone()
  {
    if (pkg.trace && pkg.callGraph)
      pkg.getTracer().write(this, "clone", "Path: " + getPath(), "CallGraph");

    // The clone gets its own list and scroll pane from the constructor; only attribute values are
    // copied.
    ETable list = new ETable();

    cloneAttributes(list);
    return list;
  }


  protected void cloneAttributes(ETable objToClone)
  {
    if (pkg.trace && pkg.callGraph)
      pkg.getTracer().write(this, "cloneAttributes", "Path: " + getPath(), "CallGraph");

    // Clone the attributes
    objToClone.setContent(getContent());
    super.cloneAttributes(objToClone);

    objToClone.setMultiline(getMultiline());
    objToClone.setBorder(getBorder());

    objToClone.setTitle(getTitle());
    // setCy and setTopitem check against the clone's line count, which is why the content is
    // copied before them.
    objToClone.setCy(getCy());

    objToClone.setTopitem(topitem);
    objToClone.setActiveline(getActiveline());


    objToClone.setSingleclick (getSingleclick());
  }

  /**
   * Builds the list inside its scroll pane and registers this control for focus, key, mouse and
   * selection events on the list. On 1.4, theList is set so EJList.processEvent can reach this
   * control for the space key.
   */
  public ETable()
  {
    super();

    EJList l=new EJList(this);
    if (StartUp.isJavaVersion1_4())
        l.theList=this;
    l.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    sp = new EJScrollPane(l, this);


    l.addFocusListener(this);


    l.addKeyListener(this);
    l.addMouseListener(this);
    l.addListSelectionListener(this);

    peer = l;

    setHeight(1);
    setSensitive(1);
    // internalList is created here, so it is not ready until construction is done.
    internalList = new LinkedList();
    peer.setFont(StartUp.getDefaultFont());
    bgc = Color.white;
  }


  // Object-Methods
  protected void finalize() throws Throwable
  {
    // Releases listeners and widgets through dispose when the object is collected.
    dispose();
  }


  /**
   * Unhooks every listener from the list before super.dispose, then drops the lines and the scroll
   * pane; afterwards internalList and sp are null, so the control can no longer be used.
   */
  public void dispose()
  {
    peer.removeFocusListener(this);
    peer.removeKeyListener(this);
    peer.removeMouseListener(this);
    ((EJList) peer).removeListSelectionListener(this);
    super.dispose();
    internalList.clear();
    internalList = null;
    ((EJScrollPane) sp).setControl(null);
    sp.removeAll();
    sp = null;
  }


  /**
   * One String per line, without newline characters.
   */
  protected LinkedList internalList = null;
  protected boolean multiline = true;
  protected int border = 1;
  /**
   * 1-based active line; 0 means none.
   */
  protected int activeLine = 0;
  /**
   * 0-based cursor row.
   */
  protected int cy = 0;
  /**
   * 0-based first visible row; -1 means no top-item scrolling.
   */
  protected int topitem = -1;
  protected int singleclick=0;
  /**
   * Scroll pane that wraps the list; getPeer returns it.
   */
  JScrollPane sp = null;

  /**
   * Set on a tab press and cleared on its release, so only a press followed by a release moves
   * focus.
   */
  private boolean navigationKeyPressed = false;

  /**
   * JList whose input events can be switched off through allowEvents; on 1.4 it handles the space
   * key itself.
   */
  static class EJList extends JList implements EventFilter {
    // allowEvents switches the processing of input events on/off.

    private boolean allowEvents;
    /**
     * Set only on 1.4, and read only on that path in processEvent.
     */
    ETable theList;
    private final ETable table;

    public EJList (ETable table) {
      this.table = table;
      allowEvents = true;
      theList=null;
    }

    /**
     * Returning true keeps Tab and Shift-Tab from being taken for focus traversal, so they reach
     * the key listeners.
     */
    public boolean isManagingFocus()
    {
      return true;
    }

    public void processEvent(AWTEvent AW)
    {
      // ignore input events while they are not allowed
      if (!allowEvents && AW instanceof InputEvent)
      {
        // Blocked input events are dropped before the JList sees them; other AWT events still
        // pass.
        return;
      }

      // on 1.4 the space key is handled here: on release it
      // activates the selected line, otherwise it is swallowed.
      if (StartUp.isJavaVersion1_4())
      {
        if (AW instanceof KeyEvent)
          {
            KeyEvent kevt=(KeyEvent) AW;
            if (kevt.getKeyChar()==' ')
            {
              // Space press and typed events are dropped; only the release picks the selected
              // line, so each keystroke activates once.
              if (kevt.getID()==KeyEvent.KEY_RELEASED) {
                theList.updateActiveLine();
                theList.parent.syncPoint(theList);
              }
              return;
            }
          }
      }


      super.processEvent(AW);
    }

    /**
     * Turns input event processing in processEvent on or off.
     */
    public void allowEvents (boolean allow) {
      allowEvents=allow;
    }
  }

}
