/*
 * A Swing list box control that keeps its lines in a LinkedList and shows them in a JList wrapped
 * in a scroll pane. Most setters only change fields and set isModified. eloq2swing later compares
 * those fields with the widget and pushes only what differs: the lines, header, selection mode,
 * active line, pending selection range and top item. Attribute requests go to the superclass first
 * and fall through to GetSet_EListBox when it answers 8. The selection, key and mouse listeners
 * feed cy and activeLine back, run rules and raise or drop sync points. Once ETableHeader children
 * are added, a JTable over the same lines supplies column titles and widths, and FieldsRenderer
 * draws each line's tab-separated fields at those widths.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.nonvisuals.GetSet_EListBox;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;
import com.caldadex.services.protocols.dlg.Dlg;
import com.caldadex.services.tools.Scaling;
import com.caldadex.services.tools.pkg;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import perform.PerformUtilities;

/**
 * The control registers itself as listener on its own list in the constructor and removes itself
 * in dispose. cy is a 0-based index, while activeline, line numbers and activelines values are
 * 1-based.
 */
public class EListBox extends AbstractControlContainer implements ListSelectionListener, KeyListener, MouseListener,
        PIAutoResizeControl {

    /** Constants. */
    public static final String CLASS_ATTR_NAME = "listbox";

    public static final String LENGTH_ATTR_NAME = "length";

    public static final String CONTENT_ATTR_NAME = "content";

    public static final String MULTILINE_ATTR_NAME = "multiline";

    public static final String TITLE_ATTR_NAME = "title";

    public static final String VHEIGHT_ATTR_NAME = "vheight";

    public static final String VWIDTH_ATTR_NAME = "vwidth";

    /**
     * Handled directly by setAttributeValue and getAttributeValue when the request carries no
     * index.
     */
    public static final String CX_ATTR_NAME = "cx";

    public static final String CY_ATTR_NAME = "cy";

    public static final String LINE_ATTR_NAME = "line";

    public static final String ACTIVELINE_ATTR_NAME = "activeline";

    public static final String CLEAR_ATTR_NAME = "clear";

    public static final String ADD_ATTR_NAME = "add";

    public static final String TOPITEM_ATTR_NAME = "topitem";

    public static final String INS_ATTR_NAME = "ins";

    public static final String DELLN_ATTR_NAME = "delln";

    /** Transfers the modified attributes to the Swing widget. */
    public void eloq2swing(boolean fireRule) {
        // When no setter flagged a change, the whole comparison with the widget is skipped.
        if (isModified == false) {
            // Nothing has changed since the last transfer
            return;
        }

        // peer is the list itself; the scroll pane sp is what getPeer hands out.
        JList widget = (JList) peer;
        ListModel dataModel = widget.getModel();
        boolean resetInternalList = false;

        // Test for top alignment properties
        if (alignment != columnHeaderView.getHorizontalAlignment())
            columnHeaderView.setHorizontalAlignment(alignment);

        if (!header.equals(columnHeaderView.getText()))
            columnHeaderView.setText(header);

        // Test for changes in the internal list
        if (internalList.size() != dataModel.getSize())
            resetInternalList = true;
        else {
            for (int i = 0; (i < internalList.size()) && (i < dataModel.getSize()); i++) {
                try {
                    if (!dataModel.getElementAt(i).equals(internalList.get(i))) {
                        resetInternalList = true;
                        break;
                    }
                } catch (Exception ex) {
                    resetInternalList = true;
                    break;
                }
            }
        }
        if (resetInternalList == true) {
            // setListData installs a snapshot array, so later edits of internalList show only
            // after the next eloq2swing.
            widget.setListData(internalList.toArray());
        }
        // Test for multiselection property
        if (selectionMode != widget.getSelectionModel().getSelectionMode()) {
            widget.setSelectionMode(selectionMode);
        }

        // Test for activeline property
        if ((activeLine > 0) && (activeLine <= widget.getModel().getSize())) {
            if (activeLine != widget.getSelectedIndex() + 1) {
                // Selection changes call valueChanged synchronously, and that overwrites
                // activeLine with the first selected line. The requested value must therefore be
                // kept here.
                int oldActiveLine = activeLine;
                // Set a new activeline value
                widget.addSelectionInterval(activeLine - 1, activeLine - 1);

                if (widget.getSelectedIndex() + 1 == oldActiveLine) {
                    // the first selected line already is the activeline
                } else {
                    // drop the earlier selected lines in front of the activeline
                    if (oldActiveLine > 1) {
                        widget.removeSelectionInterval(widget.getSelectedIndex(), oldActiveLine - 2);
                    }
                }
                widget.ensureIndexIsVisible(activeLine - 1);
            }
        }

        // Test if selection has recently been set
        if ((activeLines[0] != 0) && (activeLines[1] != 0)) {
            try {
                if (activeLines[0] > 0) {
                    widget.setSelectionInterval(activeLines[0] - 1, activeLines[1] - 1);
                    widget.ensureIndexIsVisible(activeLines[0] - 1);
                } else {
                    widget.removeSelectionInterval((-1 * activeLines[0]) - 1, (-1 * activeLines[1]) - 1);
                }
            } catch (Exception ex) {
            }
            activeLines[0] = 0;
            activeLines[1] = 0;
        }
        // Runs after the activeline and range scrolling, so a valid topitem decides the final
        // scroll position.
        eloq2swingTopitem();
        super.eloq2swing(fireRule);
    }

    /** Scrolls the list so that topitem is shown at the top. */
    protected void eloq2swingTopitem() {
        EJList widget = (EJList) peer;
        if (pkg.trace)
            pkg.getTracer().write(
                    this,
                    "eloq2swingTopitem",
                    "topitem=" + topitem + " model.size=" + widget.getModel().getSize() + " h="
                            + this.getHeight());
        // topitem -1, set by setTopitem on invalid input and initially, disables the scrolling.
        if ((topitem >= 0) && (topitem < widget.getModel().getSize())) {
            // Example with topitem 10, 5 visible rows and 30 lines: index 15 is first scrolled in
            // at the bottom. Scrolling back to 10 then leaves 10 at the top. Near the end, only
            // the plain scroll to topitem is done.
            if (topitem + getVisheight() <= widget.getModel().getSize()) {
                // scroll past topitem first, so it ends up at the top afterwards
                widget.ensureIndexIsVisible(topitem + getVisheight());
            }
            widget.ensureIndexIsVisible(topitem);
        }
    }

    /**
     * With no selection getSelectedIndex gives -1, so activeLine becomes 0. With several selected
     * lines it takes the lowest one.
     */
    protected void updateActiveLine() {
        // JList's functions are 0 based, ours are 1 based
        activeLine = ((JList) peer).getSelectedIndex() + 1;
    }

    /** Listener implementation: ListSelectionListener */
    public void valueChanged(ListSelectionEvent e) {
        int index = ((JList) peer).getSelectedIndex();
        // cy is 0 both for the first line and for no selection.
        cy = index < 0 ? 0 : index;
        updateActiveLine();

        if (pkg.trace)
            pkg.getTracer().write(this, "valueChanged",
                    "Event: " + e.toString() + "\n  Path: " + getPath());
        if (pkg.trace)
            pkg.getTracer().write("\n  cy=" + cy + "\tactiveLine=" + activeLine);
    }

    /** Listener implementation: KeyListener */
    public void keyPressed(KeyEvent e) {
        if (pkg.trace)
            pkg.getTracer().write(this, "keyPressed",
                    "Event: " + e.toString() + "\n  Path: " + getPath());

        // When consumeInputEvent returns true, this handler does nothing more.
        if (consumeInputEvent(e)) {
            return;
        }
        // Tab is handled in keyReleased
        if (e.getKeyChar() == '\t') {
            e.consume();
        }
    }

    public void keyTyped(KeyEvent e) {
        if (pkg.trace)
            pkg.getTracer().write(this, "keyTyped",
                    "Event: " + e.toString() + "\n  Path: " + getPath());

        if (consumeInputEvent(e)) {
            return;
        }
        // Tab is handled in keyReleased
        if (e.getKeyChar() == '\t') {
            e.consume();
        }
    }

    public void keyReleased(KeyEvent e) {
        if (pkg.trace)
            pkg.getTracer().write(this, "keyReleased",
                    "Event: " + e.toString() + "\n  Path: " + getPath());

        if (consumeInputEvent(e)) {
            return;
        }

        // Keys claimed by handleSpecificKeys end the handling here.
        if (handleSpecificKeys(e, e.getKeyCode())) {
            return;
        }

        char keyChar = e.getKeyChar();
        // printable chars
        if ((keyChar >= 0x21) && (keyChar <= 0x7e)) {
            searchForFirstChar(String.valueOf(e.getKeyChar()).toLowerCase().charAt(0));
            return;
        }
        // Ctrl-F opens a new search, Ctrl-N searches for the next match
        if (e.getModifiers() == KeyEvent.CTRL_MASK) {
            EJList widget = (EJList) peer;
            switch (e.getKeyCode()) {
            case KeyEvent.VK_F:
                if (widget.showSearchDialog(true) == true) {
                    widget.search();
                }
                return;
            case KeyEvent.VK_N:
                if (widget.showSearchDialog(false) == true) {
                    widget.search();
                }
                return;
            }
        }

        // Space or Enter first takes the active line from the selection, then runs the control's
        // rule.
        if ((e.getKeyChar() == ' ') || (e.getKeyChar() == '\n')) {
            updateActiveLine();
            handleRule();
        }
        if (e.getKeyChar() == '\t') {
            e.consume();
            if (e.isShiftDown()) {
                setPreviousFocus();
            } else {
                setNextFocus();
            }
        }
    }

    /** Listener implementation: Mouse */
    public void mousePressed(MouseEvent e) {
        if (pkg.trace)
            pkg.getTracer().write(this, "mousePressed",
                    "Event: " + e.toString() + "\n  Path: " + getPath());
        // Records whether the list already had focus before this press; mouseReleased uses it to
        // tell a focusing click from a selecting one.
        mousePressedFocus = peer.hasFocus();
        consumeInputEvent(e);
    }

    public void mouseReleased(MouseEvent e) {
        if (pkg.trace)
            pkg.getTracer().write(this, "mouseReleased",
                    "Event: " + e.toString() + "\n  Path: " + getPath());

        if (consumeInputEvent(e)) {
            return;
        }
        if (SwingUtilities.isRightMouseButton(e)) {
            // A user popup rule runs only while the dialog reports getInDo; when no user popup or
            // rule is set up, the system popup menu is shown.
            if (isUserPopupMenu() && PerformUtilities.rightMouseRule >= 0) {
                if (getDialog().getInDo()) {
                    setMousePosition(e.getX(), e.getY());
                    handleBaseRule(PerformUtilities.rightMouseRule, true);
                }
            } else {
                PerformUtilities.SystemPopupMenu.show(null, this, e.getX(), e.getY());
            }
            return;
        }
        // A click that only brought focus to the list clears this control's pending sync point at
        // the parent.
        if (!mousePressedFocus) {
            // the click only focused the list, so drop a pending sync point
            if ((parent != null) && (syncPoint)) {
                syncPoint = false;
                parent.syncPointNull();
            }
        }
    }

    public void mouseClicked(MouseEvent e) {
        if (pkg.trace)
            pkg.getTracer().write(this, "mouseClicked",
                    "Event: " + e.toString() + "\n  Path: " + getPath());

        if (consumeInputEvent(e)) {
            return;
        }
        // A double click, or any higher click count, sets activeLine from the selection and hands
        // this control to the parent as sync point.
        if (e.getClickCount() >= 2) {
            updateActiveLine();
            (parent).syncPoint(this);
        }
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    /** cy, a name AbstractControlContainer answers with 1, is answered as GetSet_EListBox does */
    public int setAttributeValue(Dlg.Rq.SET ad, Dlg.Rs.STATUS rsStatus) throws Dlg.Status {
        // setCy's result, 0 or 11 for out of range, is returned as the status.
        if (ad.attr.equals(CY_ATTR_NAME) && ad.index == null)
            return setCy(ad.getValueInt());
        return super.setAttributeValue(ad, rsStatus);
    }

    public int getAttributeValue(Dlg.Rq.GET ad, Dlg.Rs.GET arp) {
        if (ad.attr.equals(CY_ATTR_NAME) && ad.index == null) {
            arp.setValueInt(getCy());
            return 0;
        }
        return super.getAttributeValue(ad, arp);
    }

    /** Setter of custom attributes */
    public int setter(SetMessage msg, String value, ControlsManager server) {
        int retval = super.setter(msg, value, server);
        // 8 means the superclass did not handle the attribute; any other code is final.
        if (retval != 8) {
            return retval;
        }

        return GetSet_EListBox.setter(msg, this, value, server);
    }

    /** Getter of custom attributes */
    public int getter(String attrName, GetResponseMessage attrValue, ControlsManager server) {
        int retval = super.getter(attrName, attrValue, server);
        // Same chain as setter: superclass first, GetSet_EListBox only on 8.
        if (retval != 8) {
            return retval;
        }

        return GetSet_EListBox.getter(attrName, this, attrValue, server);
    }

    /** Standard controle methodes */
    public String getClassName() {
        return CLASS_ATTR_NAME;
    }

    public Component getPeer() {
        // The scroll pane, not the list, is the component placed into the dialog.
        return sp;
    }

    public int getLength() {
        // Counts one newline per line, so lines [ab, c] give "ab\nc\n", a length of 5.
        return getContent().length();
    }

    public void setContent(String value) {
        // StringTokenizer skips empty tokens, so "a\n\nb" gives two lines and an empty value
        // clears the list. The trailing newline of getContent is also dropped, so content
        // round-trips.
        StringTokenizer st = new StringTokenizer(value, "\n");
        internalList.clear();
        while (st.hasMoreTokens()) {
            internalList.add(st.nextToken());
        }
        isModified = true;
    }

    public String getContent() {
        String items = "";
        for (int i = 0; i < internalList.size(); i++) {
            items += (String) internalList.get(i) + "\n";
        }
        return items;
    }

    public void setMultiline(int value) {
        // Only 1 means true; any other value clears the flag.
        if (value == 1) {
            multiline = true;
        } else {
            multiline = false;
        }
        isModified = true;
    }

    public int getMultiline() {
        return (multiline == true ? 1 : 0);
    }

    /**
     * The title is ignored, and getTitle always answers "".
     */
    public void setTitle(String value) {
    }

    public String getTitle() {
        return "";
    }

    public int getVheight() {
        // Number of lines in the list, unlike getVisheight, which counts rows that fit in the
        // viewport.
        return internalList.size();
    }

    /**
     * Length in characters of the longest line, 0 for an empty list.
     */
    public int getVwidth() {
        int width = 0;
        int tmp = 0;
        Iterator ele = internalList.iterator();
        String value = null;
        while (ele.hasNext()) {
            value = (String) ele.next();
            tmp = value.length();
            if (tmp > width) {
                width = tmp;
            }
        }
        return width;
    }

    public int setCy(int value) {
        // 0 is always accepted, even on an empty list. Otherwise the value must be an index below
        // the size; with 3 lines, 2 is accepted and 3 returns 11. The selection is not moved, and
        // isModified is not set.
        if ((value != 0) && ((value < 0) || (value >= internalList.size()))) {
            return 11;
        }

        cy = value;
        return 0;
    }

    public int getCy() {
        return cy;
    }

    public int setLine(String value, int lineno) {
        // Line numbers are 1-based; -1 and 0 mean the line at cy.
        if ((lineno == -1) || (lineno == 0)) {
            lineno = getCy();
        } else {
            lineno--;
        }
        try {
            try {
                // The line is replaced in place: removed, then the new value is inserted at the
                // same index. With 3 lines, lineno 4 becomes index 3, nothing is removed and the
                // value is appended. lineno 6 makes add throw, so 11 is returned, and a negative
                // index fails the same way.
                if ((lineno >= 0) && (lineno < internalList.size())) {
                    internalList.remove(lineno);
                }
            } catch (IndexOutOfBoundsException ex) {
                if (pkg.trace)
                    pkg.getTracer().write(this, "setLine(String, int)", ex.toString());
                return 11;
            }
            internalList.add(lineno, value);
        } catch (IndexOutOfBoundsException ex) {
            if (pkg.trace)
                pkg.getTracer().write(this, "setLine", ex.toString());
            return 11;
        }
        isModified = true;
        return 0;
    }

    public String getLine(int lineno) {
        String line = "";
        // Same number mapping as setLine.
        if ((lineno == -1) || (lineno == 0)) {
            lineno = getCy();
        } else {
            lineno--;
        }

        try {
            line = (String) internalList.get(lineno);
        } catch (Exception ex) {
            // Past the end the result is "" when cy is 0 and null otherwise. For example,
            // getLine(-1) on an empty list gives "".
            if (getCy() == 0) {
                line = "";
            } else {
                line = null;
            }
        }
        return line;
    }

    public void setActiveline(int value) {
        // Stored only; eloq2swing applies it if it lies between 1 and the line count.
        activeLine = value;
        isModified = true;
    }

    public int getActiveline() {
        // While a change is pending, the value as set is returned instead of being overwritten
        // from the widget's selection.
        if (!isModified)
            updateActiveLine();
        return activeLine;
    }

    public void setClear() {
        // topitem and the widget's selection are left as they are until the next transfer.
        internalList.clear();
        activeLine = 0;
        cy = 0;
        isModified = true;
    }

    public void setAdd(String value) {
        StringTokenizer st = new StringTokenizer(value, "\n");

        // Each nonempty line of the value is appended. A value with no tokens, such as "" or "\n",
        // appends one empty line.
        if (st.countTokens() > 0) {
            while (st.hasMoreTokens()) {
                internalList.addLast(st.nextToken());
            }
        } else {
            internalList.addLast("");
        }
        isModified = true;
    }

    public int setTopitem(int itemno) {
        // isModified is set even on failure. An invalid index turns scrolling off with -1 and
        // returns 11; valid indices are 0 to size-1 of the current lines.
        isModified = true;
        if ((itemno < 0) || (itemno >= internalList.size())) {
            if (pkg.trace)
                pkg.getTracer().write(this, "setTopitem",
                        "Invalid value=" + itemno + " listlength=");
            topitem = -1;
            return 11;
        }
        topitem = itemno;
        return 0;
    }

    public void setIns(String value) {
        // The new line goes before the line at cy, at the head for cy 0, or at the end when cy is
        // past the list.
        int lineno = getCy();
        if (lineno == 0) {
            internalList.addFirst(value);
        } else if ((lineno > 0) && (lineno < internalList.size())) {
            internalList.add(lineno, value);
        } else {
            internalList.addLast(value);
        }
        // move cursor
        lineno++;
        // cy moves to the line after the inserted one. When the list was empty, setCy(1) is
        // refused because 1 is not below the new size 1, so cy stays 0.
        setCy(lineno);

        isModified = true;
    }

    public void setDelln(int count) {
        // Deletes count lines starting at cy. A count of 0 or less does nothing.
        int lineno = getCy();
        count--;
        if ((count < 0) || (lineno < 0)) {
            return;
        }
        try {
            while (count >= 0) {
                internalList.remove(lineno);
                count--;
            }
        } catch (Exception ex) {
            if (pkg.trace)
                pkg.getTracer().write(this, "setDelln", ex.toString());
        }
        isModified = true;
    }

    /** toString, usefull for debugging */
    public String toString() {
        String out = super.toString();
        out += "\n    Length=" + getLength();
        out += "\n    Content=(not displayed)";
        out += "\n    Multiline=" + multiline;
        out += "\n    Border=" + border;
        out += "\n    Title=null";

        out += "\n    Hsb=1";
        out += "\n    Vsb=1";
        out += "\n    Vheight=" + getVheight();
        out += "\n    Vwidth=" + getVwidth();
        out += "\n    Cy=" + getCy();
        // -1 selects the line at cy.
        out += "\n    Line=" + getLine(-1);
        out += "\n    Activeline=" + activeLine;

        for (int i = 0; i < internalList.size(); i++)
            out += "\n    line[" + i + "]=" + internalList.get(i).toString();

        return out;
    }

    /** Cloneable interface */
    public Object clone() {
        if (pkg.trace)
            pkg.getTracer().write(this, "clone", "Path: " + getPath());
        // A fresh control gets its state copied by cloneAttributes.
        EListBox cloneControl = new EListBox();
        this.cloneAttributes(cloneControl);
        return cloneControl;
    }

    /** Copy all attributes from control to the clone's control constructor */
    protected void cloneAttributes(EListBox cloneControl) {
        if (pkg.trace)
            pkg.getTracer().write(this, "cloneAttributes", "Path: " + getPath());
        // Content is copied first so setCy and setTopitem check their values against the copied
        // lines; on an empty clone a nonzero cy or any topitem would be rejected.
        cloneControl.setContent(getContent());
        super.cloneAttributes(cloneControl);
        cloneControl.setMultiline(getMultiline());
        cloneControl.setTitle(getTitle());
        cloneControl.setCy(getCy());
        cloneControl.setTopitem(topitem);
        cloneControl.setActiveline(getActiveline());
        cloneControl.setMultiselection(getMultiselection());
        cloneControl.setCenter(getCenter());
        cloneControl.setHeader(getHeader());
        cloneControl.setEqlook(getEqlook());
    }

    /** Internal methodes */
    public EListBox() {
        // Field initializers, including the JTable and its column listener, run after super() and
        // before this body.
        super();

        EJList list = new EJList();
        list.setSelectionMode(selectionMode);
        sp = new EJScrollPane(list);
        Component widget = list;
        // These listeners on the list are the ones dispose removes.
        widget.addFocusListener(this);
        widget.addKeyListener(this);
        widget.addMouseListener(this);
        list.addListSelectionListener(this);

        peer = widget;
        setHeight(1);
        setSensitive(1);
        // setHeight and setSensitive run before internalList exists.
        internalList = new LinkedList();
        setFont(PerformUtilities.getDataInitFont(CLASS_ATTR_NAME));
        // By default there is no header visible...

        columnHeaderView = new JLabel();
        // A JLabel is the column header until ETableHeader children exist; updateColumns then
        // swaps in the table header.
        sp.setColumnHeaderView(columnHeaderView);
        columnHeaderView.setHorizontalAlignment(JLabel.LEFT);
        columnHeaderView.setFont(PerformUtilities.getControlInitFont(columnHeaderView,
                CLASS_ATTR_NAME));
    }

    protected void finalize() throws Throwable {
        // Calls dispose during finalization; dispose returns at once if isDisposed is already set.
        dispose();
    }

    public void dispose() {
        if (isDisposed) {
            return;
        }

        // Listeners come off the list before the superclass disposes the control.
        peer.removeFocusListener(this);
        peer.removeKeyListener(this);
        peer.removeMouseListener(this);
        ((EJList) peer).removeListSelectionListener(this);

        super.dispose();
        internalList.clear();
        // Fields are nulled here, so the control must not be used after dispose.
        internalList = null;
        sp.removeAll();
        sp = null;
        columnHeaderView = null;
        header = null;
        activeLines = null;
    }

    /* Fields */
    protected LinkedList internalList = null;

    /**
     * Stored and reported only by getMultiline and toString here.
     */
    protected boolean multiline = true;

    /**
     * Read only by toString.
     */
    protected int border = 1;

    /**
     * 1-based active line; 0 means none.
     */
    protected int activeLine = 0;

    /**
     * 0-based cursor index used by line, ins and delln.
     */
    protected int cy = 0;

    /**
     * Index to scroll to the top on transfer; -1 means none.
     */
    protected int topitem = -1;

    JScrollPane sp = null;

    /** Constants */
    public static final String HEADER_ATTR_NAME = "header";

    public static final String ACTIVELINES_ATTR_NAME = "activelines";

    public static final String ACTIVECOUNT_ATTR_NAME = "activecount";

    public static final String MULTISELECTION_ATTR_NAME = "multiselection";

    public static final String VISHEIGHT_ATTR_NAME = "visheight";

    public static final String CENTER_ATTR_NAME = "center";

    public static final String EQLOOK_ATTR_NAME = "eqlook";

    /** Fields */
    protected String header = "";

    /**
     * Multiple intervals by default; setMultiselection switches to single selection for any value
     * but 1.
     */
    protected int selectionMode = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;

    /**
     * Pending selection range from setActivelines; both ends 0 means nothing pending.
     */
    protected int[] activeLines = new int[2];

    protected int alignment = JLabel.LEFT;

    protected javax.swing.JLabel columnHeaderView = null;

    // -> colors
    protected boolean equalLook = false;

    /** Methods */
    public void setHeader(String value) {
        header = value;
        isModified = true;
    }

    public String getHeader() {
        return header;
    }

    public void setCenter(int value) {
        // 1 centers the header text; any other value aligns it left.
        alignment = (value == 1) ? JLabel.CENTER : JLabel.LEFT;
        isModified = true;
    }

    public int getCenter() {
        return (alignment == JLabel.CENTER) ? 1 : 0;
    }

    public void setMultiselection(int value) {
        if (value == 1) {
            selectionMode = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
        } else {
            selectionMode = ListSelectionModel.SINGLE_SELECTION;
        }
        isModified = true;
    }

    public int getMultiselection() {
        return ((selectionMode == ListSelectionModel.MULTIPLE_INTERVAL_SELECTION) ? 1 : 0);
    }

    public int getActivecount() {
        // Counts the selected lines in the live widget, so changes not yet transferred are not
        // counted.
        return ((JList) peer).getSelectedIndices().length;
    }

    public void setActivelines(String value) {
        // Expects "first,last", e.g. "3,5". Without a comma indexOf gives -1, substring throws and
        // both ends become 0, so nothing is applied.
        int delimPos = value.indexOf(',');
        try {
            activeLines[0] = Integer.parseInt(value.substring(0, delimPos));
            activeLines[1] = Integer.parseInt(value.substring(delimPos + 1));
        } catch (Exception ex) {
            activeLines[0] = 0;
            activeLines[1] = 0;
        }
        isModified = true;
    }

    public int getActivelines(int selectedLineNum) {
        // The n-th selected line, 1-based, is answered by its 1-based number. With indices [1, 4]
        // selected, getActivelines(2) is 5; an n out of range gives 0.
        int[] selIndx = ((JList) peer).getSelectedIndices();
        try {
            return selIndx[selectedLineNum - 1] + 1;
        } catch (IndexOutOfBoundsException e) {
            return 0;
        }
    }

    public int getVisheight() {
        int visibleHeight = sp.getViewport().getVisibleRect().height;
        int rowHeight = getRowHeight();
        int nrOfVisibleRows = 1;
        if (rowHeight > 0) {
            // Partly visible rows count. 100 visible pixels at 16 pixels a row give ceil(6.25) =
            // 7, and a row height of 0 gives 1.
            nrOfVisibleRows = (int) Math.ceil((double) visibleHeight / rowHeight);
        }
        return nrOfVisibleRows;
    }

    // found char has to be lower case
    protected void searchForFirstChar(int lookedupChar) {

        EJList widget = (EJList) peer;

        // Two passes: first from after the current selection to the end, then from 0 to the
        // current selection itself. With 5 lines and index 2 selected, indices 3..4 are searched,
        // then 0..2.
        int currentSelIndx = widget.getSelectedIndex();
        int start = currentSelIndx + 1;
        // With the last line selected, or none, the first pass already starts at 0. With none,
        // stop becomes -1, so the second pass searches nothing.
        if (start < 0 || start > (internalList.size() - 1))
            start = 0;

        int stop = internalList.size() - 1;

        try {
            int searchSelIndx = -1;

            for (int i = 0; i < 2 && searchSelIndx < 0; i++) {

                for (int cnt = start; cnt <= stop; cnt++) {

                    String nextItem = (String) internalList.get(cnt);

                    if (nextItem.length() > 0) {
                        String firstChar = nextItem.substring(0, 1);
                        // The lowercased comparison makes the match case-insensitive, since the
                        // caller passes a lowercase char.
                        if (firstChar.charAt(0) == lookedupChar
                                || firstChar.toLowerCase().charAt(0) == lookedupChar) {
                            searchSelIndx = cnt;
                            break;
                        }
                    }
                }
                start = 0;
                stop = currentSelIndx;
            }
            if (searchSelIndx >= 0) {
                // Replacing the selection fires valueChanged, which updates cy and activeLine.
                widget.setSelectionInterval(searchSelIndx, searchSelIndx);
                widget.ensureIndexIsVisible(searchSelIndx);
            }
        } catch (Exception ex) {
        }
    }

    private int getRowHeight() {
        int height = 0;
        // The height comes from rendering a one-letter prototype with the list's font. The
        // renderer component is shared, so its own font is put back afterwards. No renderer gives
        // 0.
        ListCellRenderer cellRenderer = ((JList) peer).getCellRenderer();
        String prototypeCellValue = "X";
        if (cellRenderer != null) {
            Component c = cellRenderer.getListCellRendererComponent((JList) peer,
                    prototypeCellValue, 0, false, false);
            Font oldFont = (Font) c.getFont();
            c.setFont(peer.getFont());
            height = (int) c.getPreferredSize().height;
            c.setFont(oldFont);

        }
        return height;
    }

    // ->colors
    public void setEqlook(int value) {
        // Does not set isModified; it only affects later calls of setForeground and
        // setChildrenFont.
        this.equalLook = value == 1;
    }

    public int getEqlook() {
        return this.equalLook == true ? 1 : 0;
    }

    /**
     * @see com.caldadex.services.jdlg.controls.AbstractControl#setForeground(java.awt.Color)
     */
    protected void setForeground(Color color) {
        super.setForeground(color);
        // Without equalLook the header keeps its own foreground.
        if (equalLook == true) {
            this.columnHeaderView.setForeground(color);
        }
    }

    /**
     * @see com.caldadex.services.jdlg.controls.AbstractControl#setChildrenFont()
     */
    protected void setChildrenFont() {
        if (equalLook == true) {
            this.columnHeaderView.setFont(font);
        } else {
            // Without equalLook the header takes the font's name and size but keeps its own style.
            this.columnHeaderView.setFont(new Font(font.getName(),
                    this.columnHeaderView.getFont().getStyle(), font.getSize()));
        }
    }

    /*
     * Columns: ListBoxHeader children (ETableHeader) divide each line into fields separated by
     * tabs. The table over the same lines shows their titles above the list and holds the column
     * widths that the lines are drawn with.
     */

    /** Separator of the fields of a line */
    protected static final char FIELD_SEPARATOR = '\t';

    /** The lines as a table: one row per line, one column per header */
    public final class EJTableModel extends AbstractTableModel {

        public int getRowCount() {
            // One row per line of internalList, read live.
            return internalList.size();
        }

        public int getColumnCount() {
            // There is at least one column, titled with header, even without children.
            return Math.max(1, children.size());
        }

        public String getColumnName(int column) {
            return column < children.size() ? ((ETableHeader) children.get(column)).getTitle() : header;
        }

        /** The field of the line, "" if the line has fewer fields */
        public Object getValueAt(int row, int column) {
            // Lines are split on each call. For "a\tb", column 2 gives "".
            String[] fields = splitFields((String) internalList.get(row));
            return column < fields.length ? fields[column] : "";
        }

        public void setValueAt(Object value, int row, int column) {
            String[] fields = splitFields((String) internalList.get(row));
            StringBuilder sb = new StringBuilder();
            // Missing fields are padded with "". Setting column 2 of "a" to x gives "a\t\tx".
            for (int i = 0; i < Math.max(fields.length, column + 1); i++) {
                if (i > 0)
                    sb.append(FIELD_SEPARATOR);
                sb.append(i == column ? String.valueOf(value) : (i < fields.length ? fields[i] : ""));
            }
            // row is 0-based and setLine counts from 1, so row 0 replaces the first line; the list
            // shows it after the next transfer.
            setLine(sb.toString(), row + 1);
            fireTableCellUpdated(row, column);
        }
    }

    protected static String[] splitFields(String line) {
        // The limit -1 keeps trailing empty fields, so "a\t" gives [a, ""] and "" gives [""].
        return line.split(String.valueOf(FIELD_SEPARATOR), -1);
    }

    /**
     * Declared before table because initializers run in order, and the JTable needs this model.
     */
    protected final EJTableModel tmodel = new EJTableModel();

    /** Holds the columns (titles, widths, order); its header is shown above the lines */
    protected final JTable table = new JTable(tmodel);

    {
        // Each column keeps its own width; the lines are drawn again when a column is resized or
        // moved.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
            public void columnMarginChanged(ChangeEvent e) {
                // peer can still be null while the initializers run, before the constructor
                // assigns it.
                if (peer != null)
                    peer.repaint();
            }

            public void columnMoved(TableColumnModelEvent e) {
                if (peer != null)
                    peer.repaint();
            }

            public void columnAdded(TableColumnModelEvent e) {
            }

            public void columnRemoved(TableColumnModelEvent e) {
            }

            public void columnSelectionChanged(ListSelectionEvent e) {
            }
        });
    }

    /** Lines are shown in the order of the model */
    protected final class RowOrder {
        /**
         * View rows map to model rows one to one.
         */
        public int modelIndex(int viewRow) {
            return viewRow;
        }
    }

    protected final RowOrder tsorter = new RowOrder();

    /** Changes to the lines take effect at once, so there is nothing to commit */
    protected final class Commit {
        /**
         * Does nothing, because edits go straight into internalList.
         */
        public void safeCommit() {
        }
    }

    protected final Commit cn = new Commit();

    /** Line separator of the column buffers: CR LF if set, else LF */
    protected boolean newline = false;

    /** Column margin in percent of the content width; the list draws none */
    public int getColMargin() {
        return 0;
    }

    /** Width of the lines between columns; the list draws none */
    public int getHlines() {
        return 0;
    }

    /** Model index of the header's column */
    public int getColumnModelID(ETableHeader h) {
        // Position of the header among the children, -1 if it is not a child.
        return children.indexOf(h);
    }

    /** View index of the header's column (the user may move columns), -1 if not shown */
    public int getColumnViewID(ETableHeader h) {
        int index = children.indexOf(h);
        // Guards against a column the table has not yet created.
        return index < 0 || index >= table.getColumnCount() ? -1 : table.convertColumnIndexToView(index);
    }

    /** The headers size their columns (w, autowidth, margin) on the list's raster */
    public boolean layout(Dimension size, Dimension unit, Scaling scaling) {
        // Each child sizes itself; the list reports false.
        for (int i = 0; i < children.size(); i++)
            ((AbstractControl) children.get(i)).layout(size, unit, scaling);
        return false;
    }

    /** A ListBoxHeader child gets a column; its peer is not put into the list */
    public boolean add(Object o) {
        // o must be an AbstractControl. updateColumns later casts every child to ETableHeader.
        AbstractControl c = (AbstractControl) o;
        c.setFontReference(fontReference);
        boolean rv = children.add(o);
        updateColumns();
        return rv;
    }

    public boolean remove(Object o) {
        // The child is unchained before it leaves children, which may be null after dispose.
        if (o instanceof AbstractControl)
            childRemoveChain((AbstractControl) o);
        boolean rv = children != null && children.remove(o);
        updateColumns();
        return rv;
    }

    /** Shows the column titles above the lines when the list has headers */
    protected void updateColumns() {
        // A structure change makes the JTable rebuild its columns from the model, so column widths
        // go back to their defaults and titles are set again.
        tmodel.fireTableStructureChanged();
        for (int i = 0; i < children.size() && i < table.getColumnCount(); i++)
            table.getColumnModel().getColumn(table.convertColumnIndexToView(i))
                 .setHeaderValue(((ETableHeader) children.get(i)).getTitle());
        if (sp != null) {
            // With no children, the header label and plain renderer come back; otherwise the table
            // header and field renderer are used.
            sp.setColumnHeaderView(children.isEmpty() ? (Component) columnHeaderView : table.getTableHeader());
            ((JList) peer).setCellRenderer(children.isEmpty() ? new DefaultListCellRenderer() : new FieldsRenderer());
        }
        isModified = true;
    }

    /** Draws the fields of a line at the widths of the table's columns */
    protected final class FieldsRenderer extends DefaultListCellRenderer {
        /**
         * Set by getListCellRendererComponent just before each paint, because one renderer
         * instance serves every row.
         */
        private String[] fields = new String[0];

        public Component getListCellRendererComponent(JList list, Object value, int index,
                                                      boolean isSelected, boolean cellHasFocus) {
            // A blank text keeps the label's height and colors but draws nothing; the fields are
            // drawn in paintComponent instead.
            super.getListCellRendererComponent(list, " ", index, isSelected, cellHasFocus);
            fields = splitFields(String.valueOf(value));
            return this;
        }

        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            TableColumnModel cm = table.getColumnModel();
            int ascent = g.getFontMetrics().getAscent();
            int x = 0;
            // Columns are walked in view order, and each one draws the field of its model index,
            // so moved columns show their own field. Widths 50 and 80 put field 0 at x 0..50 and
            // field 1 at x 50..130, each clipped to its column.
            for (int i = 0; i < cm.getColumnCount(); i++) {
                TableColumn col = cm.getColumn(i);
                int mi = col.getModelIndex();
                Graphics cg = g.create(x, 0, col.getWidth(), getHeight());
                cg.setColor(getForeground());
                cg.drawString(mi < fields.length ? fields[mi] : "", 2, ascent);
                cg.dispose();
                x += col.getWidth();
            }
        }
    }
}
