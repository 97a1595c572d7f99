/*
 * Shows an indentation-based text list as a Swing JTree and turns clicks, keys, expansion and
 * drops into rule firings for a dialog protocol. Set attributes such as add, ins, line, del, clear
 * and open parse text lines into ETreeItemCommand objects and queue them in pendingItemCommands.
 * commit() replays the queue against ETreeModel, which holds every line in one flat LinkedList and
 * sends TreeModelEvents to the JTree. Reads run safeCommit() first so they see queued changes,
 * while eloq2swing() commits and then applies expand-all, auto-open and active-line state. The
 * allowRule and inCommit fields, shared by all listeners, keep programmatic changes and repeated
 * events from firing the rule twice.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.api.DragDropHandler;
import com.caldadex.api.UnifiedData;
import com.caldadex.services.Application.StartUp;
import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.protocols.dlg.Dlg;
import com.caldadex.services.tools.Debug;
import com.caldadex.services.tools.HtmlTool;
import com.caldadex.services.tools.SafeRunnable;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.TransferHandler;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ETree extends AbstractControl implements TreeSelectionListener, TreeWillExpandListener, TreeExpansionListener, ControlsManager.RuleOverride {

    /**
     * Maps attribute names to the *_ATTR_ID constants below; it is filled once in the static block
     * at the end of the class, where "line_buf" shares the id of "content".
     */
    private static HashMap attributeList = new HashMap();
    
    /**
     * These ids are used only as switch keys in setAttributeValue and getAttributeValue, so each
     * value must stay distinct.
     */
    private static final int DELIMITER_ATTR_ID = 0;
    private static final int ADD_ATTR_ID = 1;
    private static final int CONTENT_ATTR_ID = 2;
    private static final int CY_ATTR_ID = 3;
    private static final int CLEAR_ATTR_ID = 4;
    private static final int ACTIVELINE_ATTR_ID = 5;
    private static final int LINE_ATTR_ID = 6;
    private static final int OPEN_ATTR_ID = 7;
    private static final int CHILDREN_ATTR_ID = 8;
    private static final int INS_ATTR_ID = 9;
    private static final int EMPTYNODE_ATTR_ID = 10;
    private static final int EMPTYNODEAUTO_ATTR_ID = 11;
    private static final int UDATA_ATTR_ID = 12;
    private static final int UDATA_BUF_ATTR_ID = 13;
    private static final int DEL_ATTR_ID = 14;
    private static final int PARENT_ATTR_ID = 15;
    private static final int SINGLECLICK_ATTR_ID = 16;
    private static final int USEICONS_ATTR_ID = 17;
    private static final int OPENALL_ATTR_ID = 18;
    private static final int LINES_ATTR_ID = 19;
    private static final int RULEOVERRIDE_ATTR_ID = 20;
    private static final int DROP_MODE_ATTR_ID = 21;
    private static final int DROP_LINE_ATTR_ID = 22;
    private static final int ADDCY_ATTR_ID = 23;
    
    /**
     * Runs when the one-shot single-click delay timer started in onMousePressed expires, so a lone
     * click fires the rule only after the delay has passed.
     */
    private final class SingleClickTimer implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // A second click stops the shared timer and sets it to null in onMousePressed; the
            // null check keeps this handler from firing in that case, and the rule fires only if a
            // real line (index above 0) is selected.
            if (StartUp.delay.singleClickTimer != null) {
                if (rule != 0 && getSelection() > 0)
                    getRuleManager().fireRule(ETree.this);
            }
        }
    }


    // Tree model - based on explicit node indentation
    private class ETreeItem {
        /**
         * An item is one line: its indent gives the depth and its parent is the nearest earlier
         * item with a smaller indent. A leaf value of false lets a node be expanded even when it
         * has no children yet.
         */
        public ETreeItem(int _indent, String _label, boolean _leaf, UnifiedData _uData) {
            indent = _indent;
            label = _label;
            uData = _uData;
            leaf = _leaf;
            emptyNodeAuto = false;
        }

        /**
         * Builds the hidden root; its indent of -1 puts it above every numbered line at depth 0 or
         * more.
         */
        public ETreeItem(String _label) {
            indent = -1;
            label = _label;
            uData = null;
            leaf = false;
            emptyNodeAuto = false;
        }

        /**
         * Makes a copy with a new object identity and a fresh UnifiedData holding the same string
         * or int; emptyNodeAuto is reset, so the copy is no longer marked as filled on demand.
         */
        public ETreeItem(ETreeItem other) {
            indent = other.indent;
            label = other.label;
            leaf = other.leaf;
            emptyNodeAuto = false;
            
            if (other.uData == null)
                uData = null;
            else if (other.uData.isStringData())
                uData = new UnifiedData(other.uData.getStringData());
            else
                uData = new UnifiedData(other.uData.getIntData());
        }

        /**
         * JTree and accessibility code may call toString, so it returns the plain-text form of the
         * label rather than raw markup.
         */
        public String toString() {
            return HtmlTool.text(label);
        }
        
        /**
         * Depth of the line; it may be shifted by appendToNode, insertBefore and modify so new
         * lines fit below their parent.
         */
        private int indent;
        private String label;
        private UnifiedData uData;
        private boolean leaf;
        /**
         * Set when the node's children were requested by the emptynode rule on expansion;
         * treeCollapsed then discards those children.
         */
        private boolean emptyNodeAuto;
    }
    
    /**
     * A queued change to the model. cy is the target line index; for ADD a cy of 0 means the root.
     * count holds the number of parsed items, but for REMOVE it is only compared with 0.
     */
    private class ETreeItemCommand {
        public static final int ETICMD_ADD = 0;
        public static final int ETICMD_INSERT = 1;
        public static final int ETICMD_MODIFY = 2;
        public static final int ETICMD_REMOVE = 3;
        public static final int ETICMD_CLEAR = 4;
        public static final int ETICMD_OPEN = 5;
        public static final int ETICMD_CLOSE = 6;

        public int commandId;
        public int cy;
        public int count;
        /**
         * The parsed items to insert or to replace with, in line order, with indents as written by
         * the caller until the model shifts them.
         */
        public LinkedList itemRefs = new LinkedList();
    }


    /**
     * Adapts the flat, indent-ordered item list to the TreeModel interface. Every lookup is a
     * linear walk: parent and child relations are worked out from indents each time they are
     * needed, not stored.
     */
    private class ETreeModel implements TreeModel {
        
        /**
         * The root must sit at index 0 before any other use, because attribute line numbers count
         * from 1 as indexes into items.
         */
        public ETreeModel() {
            items.add(root);
        }
        
        public Object getRoot() {
            return root;
        }

        public boolean isLeaf(Object node) {
            ETreeItem item = (ETreeItem)node;
            return item.leaf;
        }

        /**
         * Finds the parent by identity (ETreeItem does not override equals), then scans forward
         * until an item is no deeper than the parent, counting only items exactly one level
         * deeper. With root, A(0), B(1), C(2), D(1), E(0), getChild(A, 1) skips grandchild C and
         * returns D.
         */
        public Object getChild(Object parent, int index) {
            // Find parent in model
            ETreeItem item;
            ListIterator it1 = items.listIterator();
            for (; it1.hasNext(); ) {
                item = (ETreeItem)it1.next();
                if (parent.equals(item))
                    break;
            }
            
            // The parent is the last item (or is missing), so nothing can follow it as a child.
            if (!it1.hasNext())
                return null;
                
            // Walk through parent nodes
            int siblingIndex = 0;    // Index counting only siblings
            ETreeItem parentItem = (ETreeItem)parent;
            for (; it1.hasNext(); ) {
                item = (ETreeItem)it1.next();
                if (item.indent <= parentItem.indent)
                    break;
                // Grandchildren and items more than one level deeper are skipped, so they never
                // count as direct children.
                if (item.indent != parentItem.indent + 1)
                    continue;
                if (siblingIndex++ == index)
                    return item;
            }
            return null;
        }

        /**
         * Uses the same scan as getChild but counts to the end of the parent's block; for A in the
         * getChild example the result is 2 (B and D).
         */
        public int getChildCount(Object parent) {
            // Find parent in model
            ETreeItem item;
            ListIterator it1 = items.listIterator();
            for (; it1.hasNext(); ) {
                item = (ETreeItem)it1.next();
                if (parent.equals(item))
                    break;
            }
            if (!it1.hasNext())
                return 0;

            // Walk through parent nodes
            int siblingIndex = 0;    // Index counting only siblings
            ETreeItem parentItem = (ETreeItem)parent;
            for (; it1.hasNext(); ) {
                item = (ETreeItem)it1.next();
                if (item.indent <= parentItem.indent)
                    break;
                if (item.indent != parentItem.indent + 1)
                    continue;
                siblingIndex++;
            }
            return siblingIndex;
        }

        /**
         * Returns the child's position among the parent's direct children only, or -1 when the
         * parent or child is not found.
         */
        public int getIndexOfChild(Object parent, Object child) {
            ETreeItem item;
            ListIterator it1 = items.listIterator();
            for (; it1.hasNext(); ) {
                item = (ETreeItem)it1.next();
                if (parent.equals(item))
                    break;
            }
            
            if (!it1.hasNext())
                return -1;
                
            int siblingIndex = 0;    // Index counting only siblings
            ETreeItem parentItem = (ETreeItem)parent;
            for (; it1.hasNext(); ) {
                item = (ETreeItem)it1.next();
                if (item.indent <= parentItem.indent)
                    break;
                if (item.indent != parentItem.indent + 1)
                    continue;
                if (child.equals(item))
                    return siblingIndex;
                siblingIndex++;
            }
            return -1;
        }

        /**
         * Edits coming from JTree are ignored; labels change only through queued line commands.
         */
        public void valueForPathChanged(TreePath path, Object newValue) {
        }

        /**
         * The list never holds the same listener twice, so an event reaches each listener once.
         */
        public void addTreeModelListener(TreeModelListener l) {
            if (!treeModelListener.contains(l))
                treeModelListener.add(l);
        }
        
        public void removeTreeModelListener(TreeModelListener l) {
            if (treeModelListener.contains(l))
                treeModelListener.remove(l);
        }
        
        /**
         * Only the root is kept, and a structure-changed event from the root makes the JTree
         * rebuild its whole view, dropping expansion and selection state.
         */
        public void clear() {
            items.clear();
            items.add(root);
            fireTreeStructureChanged();
        }
        
        /**
         * Appends the items as the last children of the line at cy. For cy above 0 the first new
         * item is placed one level below that line and the others keep their relative indents. For
         * cy 0 the items go at the end of the list, under the last item whose indent is one less
         * than the first new item's. Returns how many items were inserted, nested ones included.
         */
        public int appendToNode(int cy, LinkedList itemRefs) {
            int added = 0;
            
            int count = itemRefs.size();
            if (cy < 0 || cy >= items.size() || count == 0)
                return added;
            
            
            ETreeItem parent = null;
            int indent;
            
            ListIterator it1 = items.listIterator(cy);
            // In root mode the iterator starts at the root itself, so the loop below also checks
            // the root as a candidate parent.
            if (cy == 0) {
                indent = -1;
            } else {
                parent = (ETreeItem)it1.next();
                indent = parent.indent + 1;
            }
            
            ETreeItem firstNewChild = (ETreeItem)itemRefs.getFirst();
            
            int siblingCount = 0;
            for (ETreeItem item = null; it1.hasNext(); ) {
                item = (ETreeItem)it1.next();
                // A negative diff means the parent's block has ended; stepping back leaves the
                // iterator just after the last descendant, which is where the new items go.
                int diff = item.indent - indent;
                if (diff < 0) {
                    it1.previous();
                    break;
                }
                
                // Root mode: each item one level above the first new item becomes the candidate
                // parent and the sibling count restarts; a shallower item drops the candidate.
                // After the loop the parent is the last qualifying item with nothing shallower
                // after it.
                if (indent == -1) {
                    diff = firstNewChild.indent - item.indent;
                    if (diff == 1) {
                        parent = item;
                        cy = it1.previousIndex();
                        siblingCount = 0;
                        continue;
                    } else if (diff > 1)
                        parent = null;
                }
                
                // Counts the parent's existing direct children so the insert event can give the
                // new items indices that follow them.
                if (diff == 0)
                    siblingCount++;
            }
            
            if (parent == null)
                return added;
            
            // Example: parent at indent 0 gives indent 1, and a first new item written as 5 gets a
            // shift of -4, so new items at 5 and 6 become 1 and 2.
            int indentShift = 0;
            if (indent > 0)
                indentShift = indent - firstNewChild.indent;
            added = insertSub(itemRefs, 0, indentShift, it1, cy, siblingCount);
            
            // A leaf that gains its first children becomes a branch. The walk back from the parent
            // finds its own parent (diff -1) and counts same-level items to get the parent's child
            // index, so a nodes-changed event can tell the JTree to redraw that row.
            if (added != 0 && cy > 0 && siblingCount == 0 && parent.leaf) {
                parent.leaf = false;
                it1 = items.listIterator(cy);
                int siblingIndex = 0;    // Index counting only siblings
                while (it1.hasPrevious()) {
                    ETreeItem item = (ETreeItem)it1.previous();
                    cy--;
                    int diff = item.indent - parent.indent;
                    if (diff == 0) {
                        siblingIndex++;
                        continue;
                    }
                    if (diff == -1) {
                        fireTreeNodesChanged(getPathByIndex(cy), new int[]{siblingIndex}, new Object[]{parent});
                        break;
                    }
                }
            }

            return added;
        }

        /**
         * Inserts the items as siblings placed just before the line at cy, giving the first one
         * that line's indent. Nothing is inserted when cy is 0, out of range, or when the nearest
         * shallower line above cy is more than one level up.
         */
        public int insertBefore(int cy, LinkedList itemRefs) {
            int added = 0;
            
            int count = itemRefs.size();
            if (cy <= 0 || cy >= items.size() || count == 0)
                return added;
            
            ETreeItem child = null;
            ETreeItem parent = null;
            int parentIndex = 0;
            int siblingCount = 0;
            
            ListIterator it1 = items.listIterator(cy);
            int indent = ((ETreeItem)it1.next()).indent;
            it1.previous();
            
            int i = cy;
            // Walks back from cy, counting earlier siblings; that count becomes the index of the
            // first new item. Example: root, A(0), B(1), C(1) with cy 3 finds one sibling (B) and
            // parent A at index 1.
            for (; it1.hasPrevious(); ) {
                child = (ETreeItem)it1.previous();
                i--;
                int diff = child.indent - indent;
                if (diff < 0) {
                    if (diff == -1) {
                        parent = child;
                        parentIndex = i;
                    }
                    break;
                }
                if (diff == 0)
                    siblingCount++;
            }
            
            if (parent == null)
                return added;

            // The backward walk left the iterator at the parent, so it is moved forward again to
            // cy, where ListIterator.add must insert.
            while (i < cy) {
                if (!it1.hasNext())
                    throw new RuntimeException("BUG: index=" + i + ", !hasNext");
                it1.next();
                i++;
            }
            
            
            int indentShift = indent - ((ETreeItem)itemRefs.getFirst()).indent;
            added = insertSub(itemRefs, 0, indentShift, it1, parentIndex, siblingCount);
            
            return added;
        }
        
        /**
         * Inserts one sibling level at the iterator in two passes. The first pass shifts indents,
         * adds the items at the base level (the first item's indent) and marks an item as non-leaf
         * when the next item is one level deeper. The second pass recurses into each run of
         * children. Items shallower than the base end the run, and an item more than one level
         * deeper than the preceding sibling is never inserted.
         */
        public int insertSub(LinkedList newChildren, int newOffset, int indentShift, ListIterator it1, int parentIndex, int siblingIndex0) {
            int added = 0;

            ETreeItem parent = null;
            int indent = -1;
            
            ListIterator it2 = newChildren.listIterator(newOffset);
            for (ETreeItem item = null; it2.hasNext(); ) {
                item = (ETreeItem)it2.next();
                item.indent += indentShift;
                
                int diff;
                if (indent >= 0)
                    diff = item.indent - indent;
                else {
                    indent = item.indent;
                    diff = 0;
                }
                
                if (diff == 0) {
                    // addCy records the list index of the first line added by the outermost call;
                    // recursive calls always pass a newOffset above 0, so they do not overwrite
                    // it.
                    if (added == 0 && newOffset == 0)
                        addCy = it1.nextIndex();
                    it1.add(item);
                    
                    parent = item;
                    added++;
                } else {
                    if (diff == 1) {
                        if (parent != null)
                            parent.leaf = false;
                    } else if (diff < 0)
                        break;
                    parent = null;
                }
            }
            
            if (added == 0)
                return added;
            
            // Firing event
            int count = added;
            int[] newIndex = new int[count];
            Object[] newChild = new Object[count];
            
            // Steps back over exactly the items just added; this also leaves the iterator before
            // the first of them, ready for the second pass.
            for (int childIndex = count; --childIndex >= 0; ) {
                if (!it1.hasPrevious())
                    throw new RuntimeException("BUG: siblingIndex=" + childIndex + ", !hasPrevious");
                ETreeItem child = (ETreeItem)it1.previous();
                
                newIndex[childIndex] = childIndex + siblingIndex0;
                newChild[childIndex] = child;
            }

            // Each event lists one parent's direct children only, as TreeModelEvent child indices
            // require, and it is sent before any grandchild is inserted, so later events name a
            // parent that the JTree already knows.
            fireTreeNodesInserted(getPathByIndex(parentIndex), newIndex, newChild);

            // Filling subnodes
            parent = null;
            // Second pass: stepping over each inserted sibling keeps the iterator in step with
            // newChildren, so a child run is inserted right after its own parent.
            it2 = newChildren.listIterator(newOffset);
            for (int newItem = newOffset; it2.hasNext(); newItem++) {
                ETreeItem item = (ETreeItem)it2.next();
                int diff = item.indent - indent;
                
                if (diff == 0) {
                    if (count == 0)
                        break;
                    parent = item;
                    count--;
                    if (!it1.hasNext())
                        throw new RuntimeException("BUG: siblingIndex=" + count + ", !hasNext");
                    it1.next();
                } else {
                    // Only the first child after a sibling starts a recursive insert; the
                    // recursion consumes the whole run and its deeper levels, and setting parent
                    // to null makes the rest of that run get skipped here.
                    if (diff == 1) {
                        if (parent != null)
                            added += insertSub(newChildren, newItem, 0, it1, it1.previousIndex(), 0);
                    } else if (diff < 0) {
                        if (count == 0)
                            break;
                        throw new RuntimeException("BUG: item.indent=" + item.indent + " indent=" + indent);
                    }
                    parent = null;
                }
            }
            
            // Each sibling inserted in the first pass must be met again in the second, so a
            // remaining count means the two passes disagreed.
            if (count != 0)
                throw new RuntimeException("BUG: siblingIndex=" + count);
            
            return added;
        }
        
        /**
         * Replaces existing lines from cy onward with the given items, one for one. The
         * replacement stops at the first line whose indent differs, and any new lines left over
         * are dropped. A cy equal to the list size appends at root level instead.
         */
        public int modify(int cy, LinkedList newChildren) {
            int modified = 0;
            
            int count = newChildren.size();
            if (count == 0)
                return modified;
            
            if (cy == 0 || cy == items.size()) {
                modified = appendToNode(0, newChildren);
                return modified;
            }
            // Like insertBefore, this needs a parent exactly one level above the line at cy;
            // otherwise nothing is changed.
            if (cy < 1 || cy >= items.size())
                return modified;
            
            
            ETreeItem child = null;
            ETreeItem parent = null;
            int parentIndex = 0;
            int siblingCount = 0;
            
            ListIterator it1 = items.listIterator(cy);
            int indent = ((ETreeItem)it1.next()).indent;
            it1.previous();
            
            int i = cy;
            for (; it1.hasPrevious(); ) {
                child = (ETreeItem)it1.previous();
                i--;
                int diff = child.indent - indent;
                if (diff < 0) {
                    if (diff == -1) {
                        parent = child;
                        parentIndex = i;
                    }
                    break;
                }
                if (diff == 0)
                    siblingCount++;
            }
            
            if (parent == null)
                return modified;

            while (i < cy) {
                if (!it1.hasNext())
                    throw new RuntimeException("BUG: index=" + i + ", !hasNext");
                it1.next();
                i++;
            }
            
            // The first replacement item takes the indent of the line it replaces, and the others
            // keep their offsets from it.
            int indentShift = indent - ((ETreeItem)newChildren.getFirst()).indent;
            modified = modifySub(newChildren, 0, indentShift, it1, parentIndex, siblingCount);
            
            return modified;
        }
        
        /**
         * Walks old items (it1) and new items (it2) in step; base-level lines are replaced in the
         * first pass, then matching child runs are replaced by recursion. Returns the number of
         * replaced lines, including nested ones.
         */
        public int modifySub(LinkedList newChildren, int newOffset, int indentShift, ListIterator it1, int parentIndex, int siblingIndex0) {
            int modified = 0;
            ETreeItem parent = null;
            int indent = -1;
            
            ListIterator it2 = newChildren.listIterator(newOffset);
            for (ETreeItem item = null; it2.hasNext(); ) {
                if (!it1.hasNext())
                    break;
                ETreeItem oldItem = (ETreeItem)it1.next();
                item = (ETreeItem)it2.next();
                item.indent += indentShift;
                
                // An indent mismatch ends the replacement and puts the old item back under the
                // iterator.
                if (item.indent != oldItem.indent) {
                    it1.previous();
                    break;
                }
                
                
                int diff;
                if (indent >= 0)
                    diff = item.indent - indent;
                else {
                    indent = item.indent;
                    diff = 0;
                }
                
                if (diff == 0) {
                    // A branch replaced by a leaf loses its children. removeSub gets the branch's
                    // list index so its removal event names the right parent, and the path is
                    // collapsed while the old object is still in the list.
                    if (item.leaf && !oldItem.leaf) {
                        // Removing subnodes
                        if (it1.hasNext()) {
                            ETreeItem nextItem = (ETreeItem)it1.next();
                            if (nextItem.indent > oldItem.indent)
                                removeSub(items.indexOf(oldItem), nextItem, it1);
                            else
                                it1.previous();
                        }
                        // Collapsing node
                        it1.previous();
                        it1.next();
                        // inCommit stops valueChanged and treeWillExpand from firing rules for any
                        // selection or expansion change that the collapse causes.
                        inCommit = true;
                        tree.collapsePath(getPathByItem(oldItem));
                        inCommit = false;
                    }
                    
                    // set() needs the last move to be next() or previous() with no remove() since;
                    // the previous()/next() pair above makes oldItem that element again. The new
                    // object replaces the old one, so any JTree path that holds the old item no
                    // longer matches.
                    it1.set(item);
                    modified++;
                } else if (diff < 0) {
                    it1.previous();
                    break;
                }
            }
            
            if (modified == 0)
                return modified;
            
            // Firing event
            int count = modified;
            int[] newIndex = new int[count];
            Object[] newChild = new Object[count];
            
            // Collects the replaced base-level items going backwards, skipping deeper lines, which
            // leaves the iterator on the first replaced item for the second pass.
            for (int childIndex = count; childIndex > 0; ) {
                if (!it1.hasPrevious())
                    throw new RuntimeException("BUG: siblingIndex=" + childIndex + ", !hasPrevious");
                ETreeItem child = (ETreeItem)it1.previous();
                int diff = child.indent - indent;
                if (diff == 0) {
                    childIndex--;
                    newIndex[childIndex] = childIndex + siblingIndex0;
                    newChild[childIndex] = child;
                } else if (diff < 0)
                    throw new RuntimeException("BUG: item.indent=" + child.indent + " indent=" + indent);
            }

            fireTreeNodesChanged(getPathByIndex(parentIndex), newIndex, newChild);

            // Filling subnodes
            parent = null;
            it2 = newChildren.listIterator(newOffset);
            // Second pass: re-walks both lists to find each child run under a replaced line and
            // replaces it by recursion, then skips it2 ahead to the next base-level item.
            for (int newItem = newOffset; it1.hasNext() && it2.hasNext(); newItem++) {
                ETreeItem oldItem = (ETreeItem)it1.next();
                ETreeItem item = (ETreeItem)it2.next();
                if (item.indent != oldItem.indent) {
                    it1.previous();
                    break;
                }
                
                int diff = item.indent - indent;
                
                if (diff == 0) {
                    if (count == 0)
                        break;
                    parent = item;
                    count--;
                } else {
                    if (diff == 1) {
                        if (parent != null) {
                            // Steps back so the recursive call starts on the first old child.
                            // previousIndex() then points at that child's parent, which gives the
                            // path for the children's change event.
                            it1.previous();
                            modified += modifySub(newChildren, newItem, 0, it1, it1.previousIndex(), 0);
                            while (it2.hasNext())
                                if (((ETreeItem)it2.next()).indent == indent) {
                                    it2.previous();
                                    break;
                                }
                            // newItem must match it2's position after the skip; the for loop's
                            // newItem++ adds the final 1.
                            newItem = it2.nextIndex() - 1;
                        }
                    } else if (diff < 0) {
                        if (count == 0) {
                            it1.previous();
                            break;
                        }
                        throw new RuntimeException("BUG: item.indent=" + item.indent + " indent=" + indent);
                    }
                    parent = null;
                }
            }
            
            if (count != 0)
                throw new RuntimeException("BUG: siblingIndex=" + count);
            
            return modified;
        }
        
        /**
         * With removeNode true, only the line's descendants are removed and the line stays. With
         * false, the line and its whole subtree are removed. Either way, a branch left without
         * children is replaced by a fresh copy.
         */
        public int remove(int cy, boolean removeNode) {
            int removed = 0;
            if (cy <= 0 || cy >= items.size())
                return removed;
            
            ListIterator it1 = items.listIterator(cy);
            ETreeItem child = (ETreeItem)it1.next();
         
            // Any descendants are removed first by removeSub, which sends its own removal events
            // from the deepest level up.
            if (it1.hasNext()) {
                ETreeItem item = (ETreeItem)it1.next();
                if (item.indent > child.indent)
                    removed += removeSub(cy, item, it1);
                else
                    it1.previous();
            }
            
            boolean deferredRemoval = (!removeNode);

            // To improve performance - if we have nothing removed - return
            if (!deferredRemoval && removed == 0)
                return removed;
            
            int childIndex = 0;    // Index counting only siblings
            
            // Returns the line at cy again, so remove() below deletes that line and the backward
            // parent search starts from its position.
            it1.previous();
            
            if (deferredRemoval) {
                // Remove last node that was returned by next()
                it1.remove();
                removed++;
            }
            
            // Looking for parent
            ETreeItem parent = null;
            // Counts earlier siblings on the way to the parent; that count is the removed line's
            // child index for the event.
            if (deferredRemoval) {
                while (it1.hasPrevious()) {
                    ETreeItem item = (ETreeItem)it1.previous();
                    if (item.indent < child.indent) {
                        parent = item;
                        break;
                    }
                    if (item.indent == child.indent)
                        childIndex++;
                }
                if (parent == null)
                    throw new RuntimeException("BUG: parent=null");
            } else 
                parent = child;
            
            // Checking if we emptied the parent
            boolean wasEmpty = true;
            // The line following the parent shows whether any children are left. The pair of
            // previous() calls puts the iterator back before the parent for the path walk.
            if (!parent.leaf) {
                it1.next();
                if (it1.hasNext()) {
                    ETreeItem next = (ETreeItem)it1.next();
                    if (next.indent > parent.indent)
                        wasEmpty = false;
                    it1.previous();
                }
                it1.previous();
            }
            
            // Save path to parent
            LinkedList parentPath = new LinkedList();
            // The backward walk builds the parent's TreePath from each shallower item it meets,
            // and counts the parent's earlier siblings until the first ancestor is found.
            parentPath.addFirst(parent);            
            int indent = parent.indent;
            boolean firstFound = false;
            int parentChildIndex = 0;
            
            while (it1.hasPrevious()) {
                ETreeItem item = (ETreeItem)it1.previous();
                if (indent > item.indent) {
                    parentPath.addFirst(item);
                    indent = item.indent;
                    firstFound = true;
                } else {
                    if (!firstFound && item.indent == parent.indent)                    
                        parentChildIndex++;
                }
            }
            
            if (deferredRemoval) {
                // To improve performance - firing NodesRemoved event
                fireTreeNodesRemoved(new TreePath(parentPath.toArray()), new int[]{childIndex}, new Object[]{child});
            }
                
            // The replacement runs only for a branch that just lost its last child and is not the
            // root.
            if (parent.leaf || !wasEmpty || parentPath.size() <= 1)
                return removed;
            
            // Updating leaf state for parent
            parentPath.removeLast();
            TreePath path = new TreePath(parentPath.toArray());
            // JTree records expansion by path, and a path that ends in a new object is not
            // expanded. Removing the old parent and inserting a copy therefore shows the emptied
            // branch collapsed, and the copy's cleared emptyNodeAuto lets the next expansion run
            // treeWillExpand and the emptynode rule again.
            ETreeItem newParent = new ETreeItem(parent);
            int pIndex = items.indexOf(parent);
            items.remove(pIndex);
            fireTreeNodesRemoved(path, new int[]{parentChildIndex}, new Object[]{parent});
            items.add(pIndex, newParent);
            fireTreeNodesInserted(path, new int[]{parentChildIndex}, new Object[]{newParent});
            
            return removed;
        }

        /**
         * Removes the run of siblings that starts with the already-read item at the given first
         * child, plus all deeper lines, and sends one removal event per parent. cy is the index of
         * the run's parent.
         */
        private int removeSub(int cy, ETreeItem parent, ListIterator it1) {
            int removed = 0;
            int indent = parent.indent;
            // childIndex starts at 1 because the first child has already been read by the caller.
            int childIndex = 1;

            while (it1.hasNext()) {
                ETreeItem item = (ETreeItem)it1.next();
                if (item.indent < indent) {
                    it1.previous();
                    break;
                }
                // Deeper runs are removed first. By the time a grandchild appears, only the
                // childIndex siblings already seen lie between cy and it, so its parent is at cy +
                // childIndex.
                if (item.indent > indent) {
                    removed += removeSub(cy + childIndex, item, it1);
                    continue;
                }
                childIndex++;
            }
            
            // Firing NodesRemoved event
            int count = childIndex;
            // Removing the siblings from the last back to the first means every remaining child
            // between the parent and the iterator has already been counted, and the indices
            // 0..count-1 cover all of them.
            int[] removedIndex = new int[count];
            Object[] removedObject = new Object[count];
            
            // Removing the children in reverse order
            while (childIndex > 0) {
                if (!it1.hasPrevious())
                    break;
                ETreeItem item = (ETreeItem)it1.previous();
                if (item.indent != indent)
                    throw new RuntimeException("BUG: child.indent=" + item.indent + " indent=" + indent);
                childIndex--;
                removedIndex[childIndex] = childIndex;
                removedObject[childIndex] = item;
                
                it1.remove();
                removed++;
            }
            
            if (childIndex != 0)
                throw new RuntimeException("BUG: childIndex=" + childIndex);

            // Removal leaves the parent at cy, so its path is still valid for the event.
            fireTreeNodesRemoved(getPathByIndex(cy), removedIndex, removedObject);
            return removed;
        }
        
        /**
         * Never returns null: index 0 or an out-of-range index gives a root-only path. Otherwise
         * it walks back, collecting each shallower item. With root, A(0), B(1), C(2), D(1), index
         * 4 gives [root, A, D].
         */
        public TreePath getPathByIndex(int cy) {
            LinkedList path = new LinkedList();
            
            if (cy <= 0 || cy >= items.size()) {
                path.addFirst(getRoot());
            } else {
                ListIterator it1 = items.listIterator(cy + 1);
                
                ETreeItem child = (ETreeItem)it1.previous();
                path.addFirst(child);
                
                int indent = child.indent;
                
                while (it1.hasPrevious()) {
                    child = (ETreeItem)it1.previous();
                    if (indent > child.indent) {
                        path.addFirst(child);
                        indent = child.indent;
                    }
                }
            }
            
            return new TreePath(path.toArray());
        }

        /**
         * Searches from the end by identity, then keeps walking back from the match to collect
         * ancestors. An item no longer in the list gives a root-only path, not null.
         */
        public TreePath getPathByItem(Object targetItem) {
            ETreeItem findItem = null;
            ListIterator it1 = items.listIterator(items.size());
            for (; it1.hasPrevious(); ) {
                ETreeItem item = (ETreeItem)it1.previous();
                if (targetItem.equals(item)) {
                    findItem = item;
                    break;
                }
            }
            
            LinkedList path = new LinkedList();
            
            if (findItem == null) {
                path.addFirst(getRoot());
            } else {
                path.addFirst(findItem);
                
                int indent = findItem.indent;
                
                while (it1.hasPrevious()) {
                    ETreeItem item = (ETreeItem)it1.previous();
                    if (indent > item.indent) {
                        path.addFirst(item);
                        indent = item.indent;
                    }
                }
            }
            
            return new TreePath(path.toArray());
        }
        
        public int getParentIndex(int cy) {
            int parentIndex = 0;
            
            if (cy >= 0 && cy < items.size()) {
                ListIterator it1 = items.listIterator(cy + 1);
                
                ETreeItem child = (ETreeItem)it1.previous();
                int indent = child.indent;
                parentIndex = cy;
               
                for (; it1.hasPrevious(); ) {
                    child = (ETreeItem)it1.previous();
                    parentIndex--;
                    if (child.indent < indent)
                        break;
                }
            }
            return parentIndex;
        }
        
        /**
         * True only if a line exactly one level deeper follows the node before its block ends; a
         * non-leaf node added without children gives false.
         */
        public boolean hasChildren(Object node) {
            // Find node in model
            ETreeItem item = null;
            ListIterator it1 = items.listIterator();
            for (; it1.hasNext(); ) {
                ETreeItem candidate = (ETreeItem)it1.next();
                if (node.equals(candidate)) {
                    item = candidate;
                    break;
                }
            }
            if (item == null)
                return false;
            
            for (; it1.hasNext(); ) {
                ETreeItem child = (ETreeItem)it1.next();
                if (child.indent <= item.indent)
                    break;
                if (child.indent == item.indent + 1)
                    return true;
            }
            return false;
        }
        
        /**
         * Registered JTree listeners; each fire method below builds one event and hands it to each
         * of them in registration order.
         */
        private LinkedList treeModelListener = new LinkedList();
            
        private void fireTreeNodesChanged(TreePath path, int[] index, Object[] children) {
            TreeModelEvent event = new TreeModelEvent(this, path, index, children);
            Iterator it1 = treeModelListener.iterator();
            while (it1.hasNext()) {
                TreeModelListener listener = (TreeModelListener) it1.next();
                listener.treeNodesChanged(event);
            }
        }
        
        private void fireTreeNodesInserted(TreePath path, int[] index, Object[] children) {
            TreeModelEvent event = new TreeModelEvent(this, path, index, children);
            Iterator it1 = treeModelListener.iterator();
            while (it1.hasNext()) {
                TreeModelListener listener = (TreeModelListener) it1.next();
                listener.treeNodesInserted(event);
            }
        }
        
        private void fireTreeNodesRemoved(TreePath path, int[] index, Object[] children) {
            TreeModelEvent event = new TreeModelEvent(this, path, index, children);
            Iterator it1 = treeModelListener.iterator();
            while (it1.hasNext()) {
                TreeModelListener listener = (TreeModelListener) it1.next();
                listener.treeNodesRemoved(event);
            }
        }
        
        private void fireTreeStructureChanged() {
            TreeModelEvent event = new TreeModelEvent(this, new Object[]{root});
            Iterator it1 = treeModelListener.iterator();
            while (it1.hasNext()) {
                TreeModelListener listener = (TreeModelListener) it1.next();
                listener.treeStructureChanged(event);
            }
        }
        
        /**
         * All lines in display order (pre-order), with the root at index 0; attribute line numbers
         * are indexes into this list.
         */
        private LinkedList items = new LinkedList();
        /**
         * The root is never shown, because the constructor calls setRootVisible(false).
         */
        private ETreeItem root = new ETreeItem("Root");
    }
    
    
    /**
     * Wraps the look-and-feel renderer (the delegate) so it draws the item's label with the
     * control's font and plain or HTML text; when the delegate is null its own
     * DefaultTreeCellRenderer code is used.
     */
    final class CellRenderer extends DefaultTreeCellRenderer {
        
        public CellRenderer(TreeCellRenderer defaultRenderer) {
            setDefaultRenderer(defaultRenderer);
        }
        
        public TreeCellRenderer getDefaultRenderer() {
            return defaultRenderer;
        }
        
        public void setDefaultRenderer(TreeCellRenderer defaultRenderer) {
            this.defaultRenderer = defaultRenderer;
            updateIcons();
        }
        
        /**
         * The label string, not the item, is passed on, and the item's own leaf flag decides the
         * icon, whatever leaf value JTree supplies.
         */
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {    
            ETreeItem item = (ETreeItem)value;
            String obj = item.label;

            // At most two attempts: the first with the raw label, the second with its plain-text
            // form after the first one threw.
            for (int retry = 0; retry < 2; retry++) {
                try {
                    Component c;
                    if (defaultRenderer != null)
                        c = defaultRenderer.getTreeCellRendererComponent(tree, obj, sel, expanded, item.leaf, row, hasFocus);
                    else
                        c = super.getTreeCellRendererComponent(tree, obj, sel, expanded, item.leaf, row, hasFocus);
                    
                    c.setFont(fontReference.getFontObject(ETree.this));
                    
                    // Unselected rows take the tree's colours and are opaque so they paint them;
                    // selected rows are non-opaque and keep the delegate's selection colours.
                    if (!sel) {
                        c.setBackground(tree.getBackground());
                        c.setForeground(tree.getForeground());
                    }

                    if (c instanceof JComponent) {
                        JComponent jc = (JComponent)c;
                        jc.setOpaque(!sel);
                        // HTML labels get a BasicHTML view only when the component does not
                        // already carry one under the "html" client property.
                        if (HtmlTool.isHtml(obj) && jc.getClientProperty("html") == null)
                            BasicHTML.updateRenderer(jc, obj);
                    }
                    return c;
                } catch (Throwable e) {
                    // A failure on the plain-text retry has no further fallback, so it is rethrown
                    // wrapped.
                    if (retry != 0)
                        throw new RuntimeException(e);

                    // Retry once with the label as plain text
                    System.err.println("'" + getPath() + "' " + e + ": Tree[" + row + "] = \"" + obj + "\"");
                    obj = HtmlTool.text(item.label);
                }
            }                   
            return null;    // Just to satisfy the compiler
        }
        
        /**
         * Acts only when the setting changes, which avoids repaints on each eloq2swing.
         */
        public void enableIcons(boolean enabled) {
            if (iconsEnabled != enabled) {
                iconsEnabled = enabled;
                updateIcons();
            }
        }

        /**
         * Icons are set on the delegate when it is a DefaultTreeCellRenderer, since that is what
         * draws the rows; null icons hide them.
         */
        private void updateIcons() {
            DefaultTreeCellRenderer renderer;
            if (defaultRenderer instanceof DefaultTreeCellRenderer)
                renderer = (DefaultTreeCellRenderer)defaultRenderer;
            else
                renderer = this;
                
            if (iconsEnabled) {
                renderer.setLeafIcon(renderer.getDefaultLeafIcon());
                renderer.setClosedIcon(renderer.getDefaultClosedIcon());
                renderer.setOpenIcon(renderer.getDefaultOpenIcon());
            } else {
                renderer.setLeafIcon(null);
                renderer.setClosedIcon(null);
                renderer.setOpenIcon(null);
            }
           
            // tree is null after dispose(), which calls setDefaultRenderer(null) and so reaches
            // this method.
            if (ETree.this.tree != null) {
                ETree.this.tree.repaint();
                ETree.this.tree.revalidate();
            }
        }
        
        private TreeCellRenderer defaultRenderer;
        private boolean iconsEnabled = true;
    }   // class CellRenderer

    /**
     * JTree subclass that gates rule firing on input events and sends mouse events to the control
     * before JTree handles them.
     */
    class EJTree extends JTree {
        EJTree(TreeModel newModel) {
            super(newModel);
        }
        
        /**
         * allowRule states: 0 means no allowed input since swing2eloq, 1 means user input arrived
         * and one rule may fire, 2 means a rule already fired in this round. An ignored event
         * resets the state to 0 so no rule follows it.
         */
        public void processEvent(AWTEvent e) {
            if (ignoreEvent(e)) {
                allowRule = 0;
                return;
            }
            if (allowRule == 0)
                allowRule = 1;
            super.processEvent(e);
        }
        
        /**
         * The control's handlers see each mouse event first; if one of them consumes it, for
         * example after a double click fires the rule, JTree's own handling of that event is
         * skipped.
         */
        public void processMouseEvent(MouseEvent e) {
            if (e.getID() == MouseEvent.MOUSE_PRESSED)
                onMousePressed(e);
            else if (e.getID() == MouseEvent.MOUSE_CLICKED)
                onMouseClicked(e);
            else if (e.getID() == MouseEvent.MOUSE_RELEASED)
                onMouseReleased(e);
            
            if (!e.isConsumed())
                super.processMouseEvent(e);
        }

        // Detach our cell renderer while the UI is updated, then re-apply it
        public void updateUI() {
            // Puts the delegate back on the tree before updating the UI. Afterwards, whatever
            // renderer the tree holds becomes the new delegate and the wrapper is installed again.
            CellRenderer cellRenderer = null;
            TreeCellRenderer renderer = getCellRenderer();
            if (renderer instanceof CellRenderer) {
                cellRenderer = (CellRenderer)renderer;
                setCellRenderer(cellRenderer.getDefaultRenderer());
            }
            
            super.updateUI();
            
            if (cellRenderer != null) {
                cellRenderer.setDefaultRenderer(getCellRenderer());
                setCellRenderer(cellRenderer);
                Debug.log(2, 2, "NOTE: Tree '" + getPath() + "' UI updated");
            }
        }
    }
    
    /**
     * The treeModel field initializer runs before this body, so the model already exists when the
     * tree is built. The scroll pane is the peer, while focus and input go to the inner tree.
     */
    ETree() {
        cellRenderer = null;
        
        tree = new EJTree(treeModel);
        // Single selection keeps one selected path, which getSelection and the activeline
        // attribute map to one line index.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setRootVisible(false);
        // Root handles give the top-level lines expand toggles even though the root itself is
        // hidden.
        tree.setShowsRootHandles(true);
        tree.setExpandsSelectedPaths(true);
        tree.addTreeSelectionListener(this);
        tree.addTreeWillExpandListener(this);
        tree.addTreeExpansionListener(this);
        // With focus traversal keys disabled, Tab and Shift-Tab arrive as key events and reach
        // keyPressed.
        tree.setFocusTraversalKeysEnabled(false);
        tree.addKeyListener(this);
        
        cellRenderer = new CellRenderer(tree.getCellRenderer());
        tree.setCellRenderer(cellRenderer);
        
        JScrollPane scrollPane = new JScrollPane(tree);
        scrollPane.setFocusable(true);
        scrollPane.setAutoscrolls(true);
        peer = scrollPane;
    }
    
    /**
     * The copy is built through the same attribute setters and line text as a protocol client
     * would use, then completed by cloneAttributes.
     */
    public Object clone() {
        ETree newTree = new ETree();
        cloneAttributes(newTree);
        return newTree;
    }
    
    protected final void cloneAttributes(ETree newTree) {
        super.cloneAttributes(newTree);

        // Settings that affect parsing, such as the delimiter, are copied before the content is
        // parsed.
        newTree.setDelimiter(getDelimiter());
        newTree.setEmptyNode(getEmptyNode());
        newTree.setEmptyNodeAuto(getEmptyNodeAuto());
        newTree.setSingleClick(getSingleClick());
        newTree.setUseIcons(getUseIcons());
        
        // getContent commits this tree first and serializes each line; setContent queues clear and
        // add on the copy. cy and activeline come after it because setClear resets both to 0, and
        // their setters commit first so their range checks see the new lines.
        newTree.setContent(getContent());
        newTree.setCy(cy);
        newTree.setActiveLine(getActiveLine());
        
        newTree.setRuleOverride(getRuleOverride());
        newTree.setDropMode(getDropMode());
        
        // Commits the copy now so its item list exists and lines up one for one with this one for
        // the copies below.
        newTree.safeCommit();
        
        // Clone Unified Data - must be done after safeCommit() to ensure that both models match
        ListIterator src = treeModel.items.listIterator();
        // The line text does not carry user data, so each line's UnifiedData is copied as a new
        // object holding the same string or int.
        ListIterator dest = newTree.treeModel.items.listIterator();
        while (src.hasNext()) {
            if (!dest.hasNext())
                throw new RuntimeException("BUG: " + getPath() + " : Cloned object has less lines than expected");
            ETreeItem srcItem = (ETreeItem)src.next();
            ETreeItem destItem = (ETreeItem)dest.next();
            if (srcItem.uData == null)
                destItem.uData = null;
            else if (srcItem.uData.isStringData())
                destItem.uData = new UnifiedData(srcItem.uData.getStringData());
            else
                destItem.uData = new UnifiedData(srcItem.uData.getIntData());
        }
        if (dest.hasNext())
            throw new RuntimeException("BUG: " + getPath() + " : Cloned object has more lines than expected");

        // Clone Open() statuses
        newTree.applyExpandCollapseAll_Command = applyExpandCollapseAll_Command;
        // A pending expand-all or collapse-all carries over and runs at the copy's next
        // eloq2swing.
        newTree.applyExpandCollapseAll_Line = applyExpandCollapseAll_Line;
        
        // Items are matched by list index, since the copy holds different objects. Iterating the
        // Stack from the bottom and pushing in that order keeps the pop order the same.
        if (!autoOpenItems.isEmpty()) {
            newTree.autoOpenItems.clear();

            for (ListIterator i = autoOpenItems.listIterator(); i.hasNext(); ) {
                ETreeItem srcItem = (ETreeItem)i.next();

                int treeIndex = treeModel.items.indexOf(srcItem);
                ETreeItem destItem = (ETreeItem)newTree.treeModel.items.get(treeIndex);

                newTree.autoOpenItems.push(destItem);
            }
        }

        // Now all things are ready to paint
        if (isModified)
            newTree.isModified = true;
    }
    
    /**
     * Disposal is guarded by isDisposed, so an explicit dispose() followed by finalization does
     * the work once.
     */
    protected void finalize() throws Throwable {
        dispose();
    }

    public void dispose() { 
        if (!isDisposed) {
            super.dispose();
            tree.removeTreeWillExpandListener(this);
            tree.removeTreeSelectionListener(this);
            tree.removeTreeExpansionListener(this);
            tree.removeKeyListener(this);
            treeModel = null;
            // The delegate is put back on the tree before the wrapper drops it, so the JTree is
            // left with a working renderer.
            tree.setCellRenderer(cellRenderer.getDefaultRenderer());
            tree = null;
            cellRenderer.setDefaultRenderer(null);
            cellRenderer = null;
            if (pendingItemCommands != null) {
                pendingItemCommands.clear();
                pendingItemCommands = null;
            }
            if (autoOpenItems != null) {
                autoOpenItems.clear();
                autoOpenItems = null;
            }
        }
    }
    
    // Resolving name to ID
    public int setAttributeValue(Dlg.Rq.SET set, Dlg.Rs.STATUS status) throws Dlg.Status {
        // Names not in this control's table go to the superclass. Indexed sets take the line from
        // set.index and answer 8 for attributes that take no index. Non-indexed sets answer 1 for
        // a known name without a case here.
        Integer ai = (Integer)attributeList.get(set.attr);
        if (ai != null) {
            // Structure-changing attributes set status.attrMode to 5, and cy and activeline set it
            // to 4; the value is only passed back in the status.
            if (set.index != null) {
                switch (ai.intValue()) {
                case ADD_ATTR_ID:
                    status.attrMode = 5;
                    return setAdd(set.getValueString(), getInt(set.index));
                case LINE_ATTR_ID:
                    status.attrMode = 5;
                    return setLine(set.getValueString(), getInt(set.index));
                case INS_ATTR_ID:
                    status.attrMode = 5;
                    return setIns(set.getValueString(), getInt(set.index));
                case DEL_ATTR_ID:
                    status.attrMode = 5;
                    return setDel(set.getValueInt(), getInt(set.index));
                case OPEN_ATTR_ID:
                    return setOpen(set.getValueInt(), getInt(set.index));
                case OPENALL_ATTR_ID:
                    return setOpenAll( set.getValueInt(), getInt(set.index));
                case UDATA_ATTR_ID:
                    // v_type 1 stores the value as an int; any other type stores it as a string.
                    if (set.v_type == 1)
                        return setUData(set.getValueInt(), getInt(set.index));
                    else
                        return setUData(set.getValueString(), getInt(set.index));
                default:
                    return 8;
                }
            } else {
                switch (ai.intValue()) {
                case DELIMITER_ATTR_ID:
                    setDelimiter(set.getValueString());
                    break;
                case ADD_ATTR_ID:
                    setAdd(set.getValueString());
                    status.attrMode = 5;
                    break;
                case CONTENT_ATTR_ID:
                    setContent(set.getValueString());
                    status.attrMode = 5;
                    break;
                case CY_ATTR_ID:
                    setCy(set.getValueInt());
                    status.attrMode = 4;
                    break;
                case CLEAR_ATTR_ID:
                    setClear();
                    status.attrMode = 5;
                    break;
                case ACTIVELINE_ATTR_ID:
                    setActiveLine(set.getValueInt());
                    status.attrMode = 4;
                    break;
                case EMPTYNODE_ATTR_ID:
                    setEmptyNode(set.getValueInt());
                    break;
                case EMPTYNODEAUTO_ATTR_ID:
                    setEmptyNodeAuto(set.getValueInt());
                    break;
                case UDATA_ATTR_ID:
                    if (set.v_type == 1)
                        return setUData(set.getValueInt(), 0);
                    else
                        return setUData(set.getValueString(), 0);
                case SINGLECLICK_ATTR_ID:
                    setSingleClick(set.getValueInt());
                    break;
                case USEICONS_ATTR_ID:
                    setUseIcons(set.getValueInt());
                    break;
                case LINE_ATTR_ID:
                    setLine(set.getValueString(), 0);
                    status.attrMode = 5;
                    break;
                case INS_ATTR_ID:
                    setIns(set.getValueString(), 0);
                    status.attrMode = 5;
                    break;
                case DEL_ATTR_ID:
                    setDel(set.getValueInt(), 0);
                    status.attrMode = 5;
                    break;
                case OPEN_ATTR_ID:
                    setOpen(set.getValueInt(), 0);
                    break;
                case OPENALL_ATTR_ID:
                    setOpenAll(set.getValueInt(), 0);
                    break;
                case RULEOVERRIDE_ATTR_ID:
                    setRuleOverride(set.getValueInt());
                    break;
                case DROP_MODE_ATTR_ID:
                    setDropMode(set.getValueInt());
                    break;
                default:
                    return 1;
                }
                return 0;
            }
        }
        return super.setAttributeValue(set, status);
    }
    
    // Resolving name to ID
    public int getAttributeValue(Dlg.Rq.GET get, Dlg.Rs.GET rs) {
        // Gets follow the same rules as sets: indexed forms read the given line, and a failed
        // string value for an indexed line answers 11.
        boolean ok = true;
        Integer ai = (Integer)attributeList.get(get.attr);
        if (ai != null) {
            if (get.index != null) {
                switch (ai.intValue()) {
                case CHILDREN_ATTR_ID:
                    rs.setValueInt(getChildren(getInt(get.index)));
                    break;
                case LINE_ATTR_ID:
                    ok = rs.setValueString(getLine(getInt(get.index)));
                    break;
                case OPEN_ATTR_ID:
                    rs.setValueInt( getOpen(getInt(get.index)) );
                    break;
                case UDATA_ATTR_ID:
                    return getUData(rs, getInt(get.index));
                case PARENT_ATTR_ID:
                    rs.setValueInt(getParent( getInt(get.index)) );
                    break;
                default:
                    return 8;
                }
                return ok ? 0 : 11;
            } else {
                switch (ai.intValue()) {
                case ADDCY_ATTR_ID:
                    rs.setValueInt(getAddCy());
                    break;
                case DELIMITER_ATTR_ID:
                    rs.setValueString(getDelimiter());
                    break;
                case CONTENT_ATTR_ID:
                    rs.setValueString(getContent());
                    break;
                case CY_ATTR_ID:
                    rs.setValueInt(cy);
                    // Reading cy or activeline marks it as cached, so swing2eloq sends the updated
                    // value back with the next dialog completion.
                    rs.cacheMode = 1;
                    rs.attrMode = 4;
                    cyCached = true;
                    break;
                case ACTIVELINE_ATTR_ID:
                    rs.setValueInt(getActiveLine());
                    rs.cacheMode = 1;
                    rs.attrMode = 4;
                    activeLineCached = true;
                    break;
                case LINE_ATTR_ID:
                    rs.setValueString(getLine(0));
                    break;
                case LINES_ATTR_ID:
                    rs.setValueInt(getLines());
                    break;
                case CHILDREN_ATTR_ID:
                    rs.setValueInt(getChildren(0));
                    break;
                case EMPTYNODE_ATTR_ID:
                    rs.setValueInt(getEmptyNode());
                    break;
                case EMPTYNODEAUTO_ATTR_ID:
                    rs.setValueInt(getEmptyNodeAuto());
                    break;
                case UDATA_ATTR_ID:
                    return getUData(rs, 0);
                case UDATA_BUF_ATTR_ID:
                    rs.setValueString(getUDataBuf());
                    break;
                case OPEN_ATTR_ID:
                    rs.setValueInt( getOpen(0));
                    break;
                case PARENT_ATTR_ID:
                    rs.setValueInt(getParent(0) );
                    break;
                case SINGLECLICK_ATTR_ID:
                    rs.setValueInt(getSingleClick());
                    break;
                case USEICONS_ATTR_ID:
                    rs.setValueInt(getUseIcons());
                    break;
                case RULEOVERRIDE_ATTR_ID:
                    rs.setValueInt(getRuleOverride());
                    break;
                case DROP_MODE_ATTR_ID:
                    rs.setValueInt(getDropMode());
                    break;
                case DROP_LINE_ATTR_ID:
                    rs.setValueInt(getDropLine());
                    break;
                default:
                    return 1;
                }
                return 0;
            }
        }
        return super.getAttributeValue(get, rs);
    }
    
    /**
     * Shared gate for rule firing across all listeners; see EJTree.processEvent for its three
     * states.
     */
    private int allowRule = 0;
    
    public void eloq2swing(boolean changeOnly) {
    	// The drop line is only reported once: change-only updates clear it.
    	if (changeOnly) dropLine = 0;

        // cySet is raised only by treeWillExpand during the user round that follows, so it starts
        // out false.
        cySet = false;
        
        // Without model changes only the base class updates; the model, expansions and selection
        // are left as they are.
        if (!isModified) {
            super.eloq2swing(changeOnly);
            return;
        }
        
        super.eloq2swing(changeOnly);
        // The inner tree follows the enabled state that the superclass gave the scroll pane.
        tree.setEnabled(!peer.isEnabled() ? false : true);
        cellRenderer.enableIcons(useIcons);
        
        // Queued commands run first, so the expand and selection steps below work on paths that
        // exist.
        commit();
        
        // Execute expand/collapse all
        if (applyExpandCollapseAll_Command != 0) {
            // Expand-all or collapse-all runs before the auto-open stack so that explicit opens
            // queued while a collapse-all was pending are applied last and stay open.
            inCommit = true;
            execExpandCollapseAll();
            inCommit = false;
        }
        
        // Expand all nodes which have children and added dynamically
        while (!autoOpenItems.isEmpty()) {
            // A popped item that has since been removed is not found by hasChildren, which returns
            // false, so it is skipped; items still without children are not expanded.
            ETreeItem item = (ETreeItem)autoOpenItems.pop();
            // Check if item added and not removed
            TreePath path = treeModel.getPathByItem(item);
            if (path != null) {
                if (treeModel.hasChildren(item)) {
                    inCommit = true;
                    tree.expandPath(path);
                    inCommit = false;
                }
            }
        }
        
        // ActiveLine
        if (activeLineModified) {
            if (activeLine > 0) {
                inCommit = true;
                TreePath path = treeModel.getPathByIndex(activeLine);
                tree.setSelectionPath(path);
                tree.scrollPathToVisible(path);
                inCommit = false;
            } else if (tree.getSelectionCount() != 0) {
                inCommit = true;
                tree.clearSelection();
                inCommit = false;
            }
            activeLineModified = false;
        }
    }
    
    /**
     * Reads the user's state back into attributes. allowRule goes back to 0, so no rule fires
     * until new input arrives.
     */
    public void swing2eloq(Dlg.Rs.DO dlgComplete) {
        super.swing2eloq(dlgComplete);
        allowRule = 0;
        
        // During a drag the saved selection is used, because drop feedback moves the live
        // selection.
        activeLine = getActiveLineSelection();
        
        // cy follows the selection unless treeWillExpand set it to the node being expanded, which
        // lets the emptynode rule read that node as cy.
        if (!cySet) cy = activeLine;
        if (dlgComplete != null) {
            if (cyCached)
                dlgComplete.cache(this, CY_ATTR_NAME, 4, cy);
            if (activeLineCached)
                dlgComplete.cache(this, ACTIVELINE_ATTR_NAME, 4, activeLine);
        }
    }

    // Committing model to Swing
    private LinkedList pendingItemCommands = new LinkedList();
    /**
     * True while the control itself changes the JTree; valueChanged and treeWillExpand then fire
     * no rules.
     */
    private boolean inCommit = false;
    
    /**
     * Runs queued commands in FIFO order; each is removed only after it has run. Commands that
     * replace item objects restore the selection by index, since the selected path may hold a
     * removed object.
     */
    private void commit() {
        inCommit = true;
        while (!pendingItemCommands.isEmpty()) {
            ETreeItemCommand cmd = (ETreeItemCommand)pendingItemCommands.getFirst();
            
            switch(cmd.commandId) {
            case ETreeItemCommand.ETICMD_ADD :
                treeModel.appendToNode(cmd.cy, cmd.itemRefs);
                break;
            case ETreeItemCommand.ETICMD_INSERT :
                treeModel.insertBefore(cmd.cy, cmd.itemRefs);
                break;
            case ETreeItemCommand.ETICMD_MODIFY :
                int oldSelection = getSelection();
                treeModel.modify(cmd.cy, cmd.itemRefs);
                // The selection is restored by index only if it lay within the replaced lines;
                // modify swaps in new objects there.
                if (oldSelection >= cmd.cy && oldSelection < cmd.cy + cmd.count)
                    setSelection(oldSelection);
                break;
            case ETreeItemCommand.ETICMD_REMOVE :
                oldSelection = getSelection();
                // A count of 0 keeps the line at cy and removes only its descendants, so a
                // selection on that line is restored. Any other count removes the line, so only a
                // selection above it keeps its index and is restored.
                treeModel.remove(cmd.cy, cmd.count == 0);
                if (oldSelection > 0)
                    if (cmd.count == 0) {
                        if (oldSelection == cmd.cy)
                            setSelection(oldSelection);
                    } else if (oldSelection < cmd.cy)
                        setSelection(oldSelection);
                break;
            case ETreeItemCommand.ETICMD_CLEAR :
                treeModel.clear();
                break;
            case ETreeItemCommand.ETICMD_OPEN :
                // An out-of-range line gives the root path. Only branches that already have
                // children are expanded or collapsed, so empty branches do not go through
                // treeWillExpand here.
                TreePath path = treeModel.getPathByIndex(cmd.cy);
                ETreeItem node = (ETreeItem)path.getLastPathComponent();
                if (!node.leaf && treeModel.hasChildren(node))
                    tree.expandPath(path);
                break;
            case ETreeItemCommand.ETICMD_CLOSE :
                path = treeModel.getPathByIndex(cmd.cy);
                node = (ETreeItem)path.getLastPathComponent();
                if (!node.leaf && treeModel.hasChildren(node))
                    tree.collapsePath(path);
                break;
            }
            pendingItemCommands.removeFirst();
        }
        inCommit = false;
    }
    
    /**
     * Used before every read and range check so the answer includes queued changes; commit() runs
     * inside SafeRunnable.execute only when something is queued.
     */
    private void safeCommit() {
        if (!pendingItemCommands.isEmpty())
            SafeRunnable.execute(new SafeRunnable() {
                public void runSafe() {
                    commit();
                }
            });
    }
    
    /**
     * Set when an empty branch was expanded; until ruleProcessed, getRule reports the emptynode
     * rule instead of the control's normal rule.
     */
    private boolean triggerExpand = false; // Force fire of rule
    public Component getTargetPeer() { return tree; }
    public Component getFocusPeer() { return tree; }
    
    public int getRule() {
    	if (triggerExpand) {
    		return emptyNode;
    	}
    	return super.getRule();
    }
    
    public void ruleProcessed() {
    	triggerExpand = false;
        super.ruleProcessed();
    }
    
    /**
     * Selection changes fire the rule only for user input while no rule has fired yet. During a
     * mouse press onMousePressed decides; otherwise singleClick must be 2 or 3. So singleClick 1
     * or 3 enables mouse single clicks, 2 or 3 enables keyboard selection, and 0 enables neither.
     */
    public void valueChanged(TreeSelectionEvent ev) {
        if (inCommit || allowRule != 1 || rule <= 0)
            return;
        if (mouseDown) {
            if (!mouseTriggerRule) return;
        } else {
            if (singleClick <= 1) return;
        }
        
        // Setting 2 blocks further rule firings until swing2eloq resets the gate.
        allowRule = 2;
        getRuleManager().fireRule(this);
    }

    /**
     * Items to expand at the next eloq2swing: lines parsed with a "+" marker, empty branches whose
     * expansion asked for children, and lines opened while a collapse-all was pending.
     */
    private Stack autoOpenItems = new Stack();

    /**
     * Expansion goes ahead for leaves and for branches that have children. For an empty branch it
     * is always vetoed, and if an emptynode rule is set, the node is queued for auto-open, so it
     * opens after the rule has added children and eloq2swing has run.
     */
    public void treeWillExpand(TreeExpansionEvent e) throws ExpandVetoException {
        //  Just keep going if we already have children:
        ETreeItem node = (ETreeItem)e.getPath().getLastPathComponent();
        // cy becomes the expanded node's index even when the expansion proceeds.
        cy = treeModel.items.indexOf(node);
        
        if (node.leaf || treeModel.hasChildren(node))
            return;
        
        if (emptyNode > 0) {
            // We need to open node after fireRule(), if it is empty
            autoOpenItems.push(node);
            triggerExpand = true;

            if (!inCommit && allowRule == 1 && rule > 0) {
                allowRule = 2;
                getRuleManager().fireRule(this);
                // cySet keeps swing2eloq from overwriting cy with the selection, so the rule sees
                // the expanded node as cy.
                cySet = true;
                // When emptynodeauto is on, the node is marked so treeCollapsed later discards the
                // children the rule supplied.
                if (emptyNodeAuto)
                    node.emptyNodeAuto = true;
            }
        }
        
        // We have to cancel expansion
        throw new ExpandVetoException(e);
    }
    
    public void treeExpanded(TreeExpansionEvent e) {
    }
    public void treeWillCollapse(TreeExpansionEvent e) {
    }
    /**
     * For nodes filled on demand, collapsing removes their children but keeps the node. remove()
     * then replaces the emptied node with a fresh copy, so the selection is restored by index when
     * it was on that node.
     */
    public void treeCollapsed(TreeExpansionEvent e) {
        ETreeItem node = (ETreeItem)e.getPath().getLastPathComponent();
        if (node.emptyNodeAuto && treeModel.hasChildren(node)) {
            inCommit = true;
            int oldSelection = getSelection();
            int index = treeModel.items.indexOf(node);
            treeModel.remove(index, true);
            if (oldSelection == index)
                setSelection(oldSelection);
            inCommit = false;
        }
    }
    
    public void keyPressed(KeyEvent e) {
        int keyCode = e.getKeyCode();
        switch (keyCode) {
        // Enter that is not taken as a function key falls through to the Space case and fires the
        // rule for the selected line.
        case KeyEvent.VK_ENTER:
            if (parent.checkForFunctionKey(e)) {
                e.consume();
                return;
            }
        case KeyEvent.VK_SPACE:
            // The root is always in items, so the selection count is what decides whether a line
            // is chosen.
            if (allowRule == 1 && rule > 0) {
                if (treeModel.items.size() > 0 && tree.getSelectionCount() > 0) {
                    allowRule = 2;
                    getRuleManager().fireRule(this);
                }
            }
            break;
            
        // Standard Swing traversal functionality
        case KeyEvent.VK_PAGE_DOWN:
        // Navigation keys are left to JTree's own key handling and are not passed to the
        // superclass handler.
        case KeyEvent.VK_PAGE_UP:
        case KeyEvent.VK_HOME:
        case KeyEvent.VK_END:
        case KeyEvent.VK_DOWN:
        case KeyEvent.VK_UP:
        case KeyEvent.VK_KP_UP:
        case KeyEvent.VK_KP_DOWN:
            break;
        default:
            super.keyPressed(e);
        }
    }

    
    // Mouse handling: with a single-click delay configured, a first click
    // starts a timer that fires the rule unless a second click arrives first.
    boolean mouseDown = false;
    /**
     * True from a press that may fire a rule on single click until that rule fires or a delay
     * timer takes over.
     */
    boolean mouseTriggerRule = false;
    /**
     * True when a rule override was prepared on press and must be cancelled on release.
     */
    boolean cancelOverride = false;
    /**
     * Keeps the last two press times, newest in slot 0, for the double-click gap measured in
     * onMouseClicked. With singleClick set to 1 or 3 and a delay configured, a first click starts
     * a one-shot timer instead of firing at once, and a double click stops the timer and fires
     * right away.
     */
    public void onMousePressed(MouseEvent e) {
        
        StartUp.Delay delay = StartUp.delay;
        if (delay.singleClick > 0) {
            long ts = System.nanoTime();
            synchronized (delay) {
                delay.mousePressed[1] = delay.mousePressed[0];
                delay.mousePressed[0] = ts;
            }
        }
        
        // Right-button and blocked input events end handling before any rule state changes.
        if (processRightMouseButtonEvent(e)) return;
        if (consumeInputEvent(e)) return;
        
        mouseDown = true;
        // Only an armed control (allowRule 1, rule set) may fire on this press; a rule override is
        // then prepared and cancelled on release unless a delayed click takes over.
        mouseTriggerRule = (allowRule == 1 && rule > 0);
        ControlsManager.RuleManager ruleManager = getRuleManager();
        if (mouseTriggerRule) {
            ruleManager.prepareOverride(this, e);
            cancelOverride = true;
        }

        // Pressing on the tree moves the rule manager's focus to this control.
        if (ruleManager.getFocus() != this)
            ruleManager.requestFocus(this);

        if (mouseTriggerRule) {
            int clickCount = e.getClickCount();
            if (singleClick == 1
            || singleClick == 3) {
                if (clickCount < 1) mouseTriggerRule = false;
                // With a delay, the immediate single-click rule is turned off and SingleClickTimer
                // fires it later; a timer still running from an earlier click is stopped first, so
                // only the latest click counts.
                if (delay.singleClick > 0 && clickCount == 1) {
                    mouseTriggerRule = false;
                    cancelOverride = false;
                    synchronized (delay) {
                        if (delay.singleClickTimer != null) {
                            delay.singleClickTimer.stop();
                        }
                        delay.singleClickTimer = new Timer(delay.singleClick, new SingleClickTimer());
                        delay.singleClickTimer.setRepeats(false);
                        delay.singleClickTimer.start();
                    }
                }
            } else
                mouseTriggerRule = false;
            // A double click stops any pending single-click timer and fires at once, then consumes
            // the event so JTree does not also handle it.
            if (clickCount > 1) {
                if (delay.singleClick > 0) {
                    synchronized (delay) {
                        if (delay.singleClickTimer != null) {
                            delay.singleClickTimer.stop();
                            delay.singleClickTimer = null;
                        }
                    }
                }
                if (fireMouseRule(e, false))
                    e.consume();
            }
        }
    }
    
    /**
     * Keeps the last two release times with the newest in slot 1, the opposite order from the
     * press slots; onMouseClicked relies on this layout.
     */
    public void onMouseReleased(MouseEvent e) {
        StartUp.Delay delay = StartUp.delay;
        if (delay.singleClick > 0) {
            long ts = System.nanoTime();
            synchronized (delay) {
                delay.mouseReleased[0] = delay.mouseReleased[1];
                delay.mouseReleased[1] = ts;
            }
        }
        
        if (consumeRightMouseButtonEvent(e)) return;
        if (consumeInputEvent(e)) return;
        
        mouseDown = false;
        // A prepared override is cancelled only while the control is still armed, since a fired
        // rule has already moved allowRule to 2.
        if (cancelOverride) {
            if (allowRule == 1 && rule > 0)
                getRuleManager().cancelOverride();
        }
        cancelOverride = false;
    }
    
    public void onMouseClicked(MouseEvent e) {
        StartUp.Delay delay = StartUp.delay;
        if (delay.singleClick > 0) {
            synchronized (delay) {
                int clickCount = e.getClickCount();
                // On a double click, slot 0 of the presses is the second press and slot 0 of the
                // releases is the first release, so their gap is the time between the clicks.
                // nanoTime values are divided by 1,000,000 to get milliseconds. Example: release
                // at 1000 ms and press at 1350 ms give 350, which raises a 300 ms delay to 350.
                if (clickCount > 1) {
                    long proximity = (delay.mousePressed[0] - delay.mouseReleased[0]) / 1000000;
                    if (proximity > delay.singleClick)
                        delay.singleClick = (int)proximity;
                }
            }
        }
        
        if (consumeRightMouseButtonEvent(e)) return;
        if (consumeInputEvent(e)) return;
    }
    
    
    /**
     * Mouse listener callback: a single press fires the rule at once, but only on a leaf and only
     * while the press is still armed, not consumed and no delay timer has taken over.
     */
    public void mousePressed(MouseEvent e) {
        if (mouseTriggerRule && allowRule == 1 && rule > 0) {
            if (!e.isConsumed() && e.getClickCount() == 1)
                fireMouseRule(e, true);
        }
    }


    public void mouseReleased(MouseEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
    }
    
    /**
     * Fires on a press over a row. checkExists limits this to leaves and returns false for
     * branches. allowRule becomes 2 even when a pending delay timer means SingleClickTimer will do
     * the firing, so valueChanged cannot fire a second time.
     */
    private boolean fireMouseRule(MouseEvent e, boolean checkExists) {
        TreePath treePath = tree.getPathForLocation(e.getX(), e.getY());
        if (treePath != null && treePath.getPathCount() > 0) {
            if (checkExists) {
                ETreeItem node = (ETreeItem)treePath.getLastPathComponent();
                if (!node.leaf) return false;
            }
            allowRule = 2;
            if (StartUp.delay.singleClickTimer == null) {
                getRuleManager().fireRule(this);
            }
            return true;
        }
        return false;
    }
    
    /**
     * Returns the selected line's list index, or 0 when nothing is selected.
     */
    private int getSelection() {
        int index = 0;
        TreePath treePath = tree.getSelectionPath();
        if (treePath != null) {
            ETreeItem node = (ETreeItem)treePath.getLastPathComponent();
            if (node != null)
                index = treeModel.items.indexOf(node);
        }
        return index;
    }

    /**
     * Index 0 or an out-of-range index clears the selection; otherwise the path is rebuilt from
     * the list, so it names the current item objects.
     */
    private void setSelection(int index) {
        if (index <= 0 || index >= treeModel.items.size())
            tree.clearSelection();
        else {
            TreePath treePath = treeModel.getPathByIndex(index);
            tree.setSelectionPath(treePath);
        }
    }

    public void fontModified(Font newFont) {
        super.fontModified(newFont);
        Color saveBackground = tree.getBackground();
        // updateUI re-runs the look-and-feel setup so rows are laid out again with the new font.
        tree.updateUI(); // Warning - this causes a background change to white
        tree.setBackground(saveBackground);
    }

    public String getClassName() { return "Tree"; }
    
    /**
     * Package-visible so the nested classes and other classes in this package can use the inner
     * JTree.
     */
    EJTree tree;
    private ETreeModel treeModel = new ETreeModel();
    private CellRenderer cellRenderer;
   
    public static final String CLASS_ATTR_NAME = "Tree";
    
    /**
     * Each line is split on this delimiter into indent field, label and optional user data.
     * StringTokenizer treats every character of it as a separator and merges adjacent ones.
     */
    private String delimiter = "\t";
    private static final String DELIMITER_ATTR_NAME = "delim";
    private static final String ADD_ATTR_NAME = "add";
    private static final String INS_ATTR_NAME = "ins";
    private static final String CONTENT_ATTR_NAME = "content";
    private static final String LINE_BUF_ATTR_NAME = "line_buf";
    private static final String CY_ATTR_NAME = "cy";

    public void setDelimiter(String newDelimiter) {
        delimiter = newDelimiter;
    }
    public String getDelimiter() { return delimiter; }

    private int setAdd(String lines) {
        return setAdd(lines, 0);
    }
    
    /**
     * Parses newline-separated lines into new ETreeItems. The first field is an indent with an
     * optional suffix: "+" marks a branch to auto-open and "-" a closed branch. Example:
     * "2+<delim>Docs<delim>k1" gives indent 2, non-leaf, queued for auto-open, label "Docs", user
     * data "k1". A line that starts with the delimiter gives indent -1 and a leaf. A bad number or
     * a missing label returns 11.
     */
    private int parseLines(ETreeItemCommand cmd, String lines) {
        String addLine;
        // Empty lines are skipped, since StringTokenizer merges consecutive newlines.
        for (StringTokenizer st1 = new StringTokenizer(lines, "\n"); st1.hasMoreTokens(); ) {
            String inLine = st1.nextToken();
            
            // The loop body runs at most once per line; the break at its end makes it a one-time
            // parse of the fields.
            for (StringTokenizer st2 = new StringTokenizer(inLine, delimiter); st2.hasMoreTokens(); ) {
                String field = "";
                boolean leaf = true;
                boolean open = false;
                int indent = -1;
                UnifiedData uData = null;
                
                if (st2.hasMoreTokens()) {
                    // A leading delimiter means no indent field; the first token is then the
                    // label, because StringTokenizer skips leading separators.
                    if (!inLine.startsWith(delimiter))
                        field = st2.nextToken();
                } else
                    break;
                
                try {
                    if (field.endsWith("+")) {
                        if (field.length() > 1)
                            indent = new Integer(field.substring(0, field.length() - 1)).intValue();
                        leaf = false;
                        open = true;
                    } else if (field.endsWith("-")) {
                        if (field.length() > 1)
                            indent = new Integer(field.substring(0, field.length() - 1)).intValue();
                        leaf = false;
                    } else if (field.length() > 0)
                        indent = new Integer(field).intValue();
                } catch (NumberFormatException e) {
                    return 11;
                }
                
                // A line with only an indent field is rejected; a line with more than three fields
                // keeps only the first three.
                if (!st2.hasMoreTokens())
                    return 11;  
                
                addLine = st2.nextToken();
                
                if (st2.hasMoreTokens())
                    uData = new UnifiedData(st2.nextToken());
                
                
                ETreeItem newItem = new ETreeItem(indent, addLine, leaf, uData);
                // Items marked "+" are pushed at parse time, so they are opened at the next
                // eloq2swing after the commit adds them.
                if (open)
                    autoOpenItems.push(newItem);
                cmd.itemRefs.add(newItem);
                
                break;
            }
        }    
        // count records how many items were parsed, which commit uses to restore the selection
        // after a replacement.
        cmd.count = cmd.itemRefs.size();
        return 0;
    }

    /**
     * Queues an append under line newLine, where 0 means root level. A parse error queues nothing.
     * An input with no lines queues nothing, but still marks the control as modified.
     */
    private int setAdd(String lines, int newLine) {
        int result = 0;
        
        ETreeItemCommand cmd = new ETreeItemCommand();
        cmd.commandId = ETreeItemCommand.ETICMD_ADD;
        cmd.cy = newLine;

        result = parseLines(cmd, lines);
        if (result != 0)
            return result;
        
        if (cmd.count > 0)
            pendingItemCommands.addLast(cmd);

        isModified = true;
        return result;
    }

    private int setIns(String lines, int newLine) {
        int result = 0;
        
        if (newLine == 0)
            newLine = cy;
        if (newLine < 1)
            return 11;
       
        ETreeItemCommand cmd = new ETreeItemCommand();
        cmd.commandId = ETreeItemCommand.ETICMD_INSERT;
        cmd.cy = newLine;

        result = parseLines(cmd, lines);
        if (result != 0)
            return result;
        
        if (cmd.count > 0)
            pendingItemCommands.addLast(cmd);

        isModified = true;
        return result;
    }
    
    /**
     * Both commands are queued, so the clear always runs before the add at commit.
     */
    private void setContent(String lines) {
        setClear();
        setAdd(lines, 0);
    }

    /**
     * Each line is written as getLine formats it, followed by a newline; user data is not
     * included.
     */
    private String getContent() {
        safeCommit();
        StringBuilder result = new StringBuilder();
        
        for (int i = 1, count = treeModel.items.size(); i < count; i++) {
            result.append(getLine(i));
            result.append("\n");
        }
        return result.toString();
    }
    
    /**
     * Current line for attributes given without an index; it is an index into items and 0 means
     * none.
     */
    private int cy         = 0;
    /**
     * Set by treeWillExpand so swing2eloq keeps cy on the expanded node.
     */
    private boolean cySet     = false;
    /**
     * Set once cy has been read, after which swing2eloq sends the updated value back with the
     * dialog completion.
     */
    private boolean cyCached  = false;
    private static final String ADDCY_ATTR_NAME = "addcy";

    /**
     * Commits first so the range check counts queued lines; values outside 1..lines are ignored
     * without an error.
     */
    private void setCy(int newCy) {
        safeCommit();
        if (newCy >= 1 && newCy < treeModel.items.size())
            cy = newCy;
    }
    
    /**
     * List index of the first line added by the latest append or insert, set during commit, which
     * is why getAddCy commits before reading it.
     */
    private int     addCy = 0;

    private int getAddCy() {
        safeCommit();
        return addCy;
    }
    
    private static final String CLEAR_ATTR_NAME = "clear";
    /**
     * The model is cleared only at commit, but cy and activeLine are reset now because their old
     * line numbers no longer apply.
     */
    private void setClear() {
        ETreeItemCommand cmd = new ETreeItemCommand();
        cmd.commandId = ETreeItemCommand.ETICMD_CLEAR;
        pendingItemCommands.addLast(cmd);
        
        cy = 0;
        activeLine = 0;
        isModified = true;
    }
    
    // Active line
    private static final String ACTIVELINE_ATTR_NAME = "activeline";
    /**
     * Selected line index, where 0 means no selection; eloq2swing applies it, swing2eloq reads it
     * back.
     */
    private int activeLine = 0;
    /**
     * Tells eloq2swing that activeLine was set by the client and must be applied to the JTree.
     */
    private boolean activeLineModified = false;
    private boolean activeLineCached  = false;
    
    /**
     * Accepts 0..lines after committing queued changes; out-of-range values are ignored.
     */
    private void setActiveLine(int newLine) {
    	safeCommit();
    	if (newLine >= 0 && newLine < treeModel.items.size()) {
	        activeLine    = newLine;
	        activeLineModified = true;
	        isModified = true;
    	}
    }
    
    private int getActiveLine() {
    	return activeLine;
    }
    
    private static final String LINE_ATTR_NAME = "line";
    private static final String LINES_ATTR_NAME = "lines";
    
    /**
     * Queues a replacement starting at line (0 means cy); only lines whose indents match the
     * existing ones are replaced at commit.
     */
    private int setLine(String lines, int line) {
        if (line == 0)
            line = cy;
        if (line < 1)
            return 11;
        
        ETreeItemCommand cmd = new ETreeItemCommand();
        cmd.commandId = ETreeItemCommand.ETICMD_MODIFY;
        cmd.cy = line;

        int result = parseLines(cmd, lines);
        if (result != 0)
            return result;
        
        pendingItemCommands.addLast(cmd);

        isModified = true;
        return 0;
    }

    /**
     * Formats one line as indent, then "+" for an open branch, "-" for a closed one or nothing for
     * a leaf, then the delimiter and the label. Example: an expanded branch at indent 1 labelled
     * "Docs" gives "1+<delim>Docs". An out-of-range line gives an empty string.
     */
    private String getLine(int line) {
        safeCommit();
        if (line == 0)
            line = cy;
        
        String result = "";
        
        if (line >= 1 && line < treeModel.items.size()) {
            ETreeItem item = (ETreeItem)treeModel.items.get(line);
            String indent = "";

            if (!item.leaf) {
                // A branch counts as open if it is already expanded or is queued to open at the
                // next eloq2swing.
                if (autoOpenItems.contains(item) || tree.isExpanded(treeModel.getPathByIndex(line)))
                    indent = "+";
                else 
                    indent = "-";
            }
            
            result = item.indent + indent + delimiter + item.label;
        }
        return result;
    }
    
    private int getLines() {
        safeCommit();
        int result = treeModel.items.size();
        // The root is not a line, so the count is the list size minus one.
        return result > 0 ? result-1 : 0;
    }
    
    private static final String OPEN_ATTR_NAME = "open";
    private static final String OPENALL_ATTR_NAME = "openall";
    
    private int setOpen(int open, int line) {
        if (line == 0)
            line = cy;
        if (line < 1)
            return 11;
        
        if (open != 0 && applyExpandCollapseAll_Command == ETreeItemCommand.ETICMD_CLOSE) {
            // Manually push this item
            safeCommit();
            if (line >= 1 && line < treeModel.items.size()) {
                ETreeItem item = (ETreeItem)treeModel.items.get(line);
                autoOpenItems.push(item);
                isModified = true;
            }
        } else {
            // Cancel expand/collapse all; apply later
            applyExpandCollapseAll_Command = 0;
            applyExpandCollapseAll_Line = 0;
        
            ETreeItemCommand cmd = new ETreeItemCommand();
            cmd.commandId = (open == 0) ? ETreeItemCommand.ETICMD_CLOSE : ETreeItemCommand.ETICMD_OPEN;
            cmd.cy = line;
            pendingItemCommands.addLast(cmd);
            
            // Closing on a realized tree is committed at once; other cases wait for eloq2swing.
            if (open == 0 && tree.isValid())
                safeCommit();
            else
                isModified = true;
        }
        return 0;
    }
    
    /**
     * Reports 1 only for a branch that is expanded or queued to open; leaves and out-of-range
     * lines give 0.
     */
    private int getOpen(int line) {
        safeCommit();
        if (line == 0)
            line = cy;
        
        if (line >= 1 && line < treeModel.items.size()) {            
            // Check for the model
            ETreeItem item = (ETreeItem)treeModel.items.get(line);
            if (!item.leaf && (autoOpenItems.contains(item) || tree.isExpanded(treeModel.getPathByIndex(line))))
                return 1;
        }
        return 0;
    }
    
    // Support for expand/collapse all
    private int applyExpandCollapseAll_Command = 0;
    /**
     * Line whose subtree the pending expand-all or collapse-all covers; 0 means the whole tree.
     */
    private int applyExpandCollapseAll_Line = 0;
    
    /**
     * On a realized tree the command runs now, after the queued commands so it covers their lines.
     * Otherwise it waits for eloq2swing, and earlier auto-opens are dropped so they cannot
     * override it.
     */
    private int setOpenAll(int open, int line) {        
        applyExpandCollapseAll_Command = (open == 0) ? ETreeItemCommand.ETICMD_CLOSE : ETreeItemCommand.ETICMD_OPEN;
        applyExpandCollapseAll_Line = line;
        
        // If JTree has not been realized, pending execution directly in commit()
        if (tree.isValid()) {
            // When committing from here, we must execute all pending requests first
            safeCommit();
            // As we need to guard against new rule handling, force the true here
            inCommit = true;
            execExpandCollapseAll();
            inCommit = false;
        } else {
            autoOpenItems.clear();
            isModified = true;
        }
        return 0;
    }
    
    /**
     * The pending command and line are cleared before running, so each request runs once.
     */
    private void execExpandCollapseAll() {
        int command = applyExpandCollapseAll_Command;
        int line = applyExpandCollapseAll_Line;
        
        applyExpandCollapseAll_Command = 0;
        applyExpandCollapseAll_Line = 0;
        
        boolean expandRequest = false;
        // OPEN sets expandRequest and falls through to CLOSE's break; any other value means
        // nothing is pending.
        switch (command) {
        case ETreeItemCommand.ETICMD_OPEN:
            expandRequest = true;
        case ETreeItemCommand.ETICMD_CLOSE:
            break;
        default:
            return;
        }
  
        if (line > 0) {
            // We assume here that line is a "root node", all lines after it are subnodes
            // and determine the last subnode as a last branch
            TreePath root = treeModel.getPathByIndex(line);
            
            int lastSubNode = -1;
            // Walks forward from the subtree's first line while the path stays under it, expanding
            // parents before children. getPathByIndex gives a root-only path past the end, which
            // is not a descendant, so the loop stops there.
            for (TreePath path = root; path != null && root.isDescendant(path); path = treeModel.getPathByIndex(++line)) {
                if (expandRequest)
                    tree.expandPath(path);
                lastSubNode = line;
            }
            
            // Collapses from the last line of the subtree back to its first, so descendants close
            // before their ancestors and none is still recorded as expanded when an ancestor opens
            // again.
            if (!expandRequest && lastSubNode >= 0) {
                // Now collapsing nodes in reverse order
                line = lastSubNode;
                TreePath path;
                while ((path = treeModel.getPathByIndex(line)) != null && root.isDescendant(path)) {
                    tree.collapsePath(path);
                    line--;
                }
            }
        } else if (expandRequest) {
            // getRowCount is read again on each pass, so rows shown by an expansion are visited
            // too and the whole tree opens.
            for (int i = 0; i < tree.getRowCount(); i++)
                tree.expandRow(i);
        } else {
            // Collapsing in reverse order
            for (int i = tree.getRowCount(); --i >= 0; )
                tree.collapseRow(i);
        }
    }
    
    
    private static final String CHILDREN_ATTR_NAME = "children";
    
    private int getChildren(int line) {
        safeCommit();
        if (line == 0)
            line = cy;
        
        int children = 0;
        if (line >= 1 && line < treeModel.items.size()) {
            Object item = treeModel.items.get(line);
            children = treeModel.getChildCount(item);
        }
        return children;
    }
    
    private static final String EMPTYNODE_ATTR_NAME = "emptynode";
    
    /**
     * Rule fired when an empty branch is expanded; 0 leaves such expansions vetoed without a rule.
     */
    private int emptyNode = 0;
    
    private void setEmptyNode(int value) {
        emptyNode = value;
    }

    private int getEmptyNode() {
        return emptyNode;
    }
    
    private static final String EMPTYNODEAUTO_ATTR_NAME = "emptynodeauto";
     
    /**
     * When set, children loaded by the emptynode rule are removed again when their node collapses.
     */
    private boolean emptyNodeAuto = false;
    
    private void setEmptyNodeAuto(int value) {
        emptyNodeAuto = (value != 0);
    }

    private int getEmptyNodeAuto() {
        return emptyNodeAuto ? 1 : 0;
    }
   
    private static final String UDATA_ATTR_NAME = "udata";
    private static final String UDATA_BUF_ATTR_NAME = "udata_buf";
    
    /**
     * Applied to the item at once after a commit, not queued; an out-of-range line returns 11.
     */
    private int setUnifiedData(UnifiedData uData, int line) {
        safeCommit();
        if (line == 0)
            line = cy;
        
        if (line >= 1 && line < treeModel.items.size()) {
            ETreeItem item = (ETreeItem)treeModel.items.get(line);
            item.uData = uData;
        } else
            return 11;

        return 0;
    }

    private int setUData(String uDataAsString, int line) {
        return setUnifiedData(new UnifiedData(uDataAsString), line);
    }
    
    private int setUData(int uDataAsInt, int line) {
        return setUnifiedData(new UnifiedData(uDataAsInt), line);
    }
    
    /**
     * Missing user data is returned as a null string; int data is returned as an int.
     */
    private int getUData(Dlg.Rs.GET get, int line) {
        safeCommit();
        if (line == 0)
            line = cy;
        
        if (line >= 1 && line < treeModel.items.size()) {
            ETreeItem item = (ETreeItem)treeModel.items.get(line);
            UnifiedData uData = item.uData;

            if (uData == null)
                get.setValueString(null);
            else if (uData.isStringData())
                get.setValueString(uData.getStringData());
            else
                get.setValueInt(uData.getIntData());
        } else
            return 11;
        
        return 0;
    }

    /**
     * Encodes each line's user data in line order: "V" for none, "X" plus the length, "~" and the
     * text for a string, "N" plus the value for an int, and "$" at the end. Example: no data, "ab"
     * and 7 give "VX2~abN7$". The length prefix lets string values contain any character.
     */
    private String getUDataBuf() {
        safeCommit();
        StringBuilder result = new StringBuilder();
        for (int i = 1, count = treeModel.items.size(); i < count; i++) {
            ETreeItem item = (ETreeItem)treeModel.items.get(i);
            UnifiedData uData = item.uData;

            if (uData == null)
                result.append("V");
            else if (uData.isStringData()) {
                String value = uData.getStringData();
                result.append("X");
                result.append(String.valueOf(value.length()));
                result.append("~");
                result.append(value);
            } else {
                result.append("N");
                result.append(String.valueOf(uData.getIntData()));
            }
        }
        result.append("$");
        return result.toString();
    }

    private static final String DEL_ATTR_NAME = "del";
    
    private int setDel(int lines, int line) {
        if (line == 0)
            line = cy;
        if (line < 1)
            return 11;

        ETreeItemCommand cmd = new ETreeItemCommand();
        cmd.commandId = ETreeItemCommand.ETICMD_REMOVE;
        cmd.count = lines;
        cmd.cy = line;
        pendingItemCommands.addLast(cmd);

        isModified = true;
        return 0;
    }
    
    private static final String PARENT_ATTR_NAME = "parent";
    
    /**
     * Returns the parent's line index, with 0 for top-level lines.
     */
    private int getParent(int line) {
        safeCommit();
        if (line == 0)
            line = cy;
        
        return treeModel.getParentIndex(line);
    }
    
    private static final String SINGLECLICK_ATTR_NAME = "singleclick";

    /**
     * Defaults to 3, which enables both the mouse single-click and the keyboard-selection triggers
     * described at valueChanged.
     */
    protected int singleClick = 3;
    
    private int setSingleClick(int value) {
        if (value >= 0 && value <= 3)
            singleClick = value;
        else
            return 11;
       
        return 0;
    }

    private int getSingleClick() {
        return singleClick;
    }

    private static final String USEICONS_ATTR_NAME = "useicons";
    
    /**
     * Applied to the renderer in eloq2swing, which is why setting it marks the control as
     * modified.
     */
    private boolean useIcons = true;
    
    private void setUseIcons(int value) {
        useIcons = (value != 0);
        isModified = true;
    }

    private int getUseIcons() {
        return useIcons ? 1 : 0;
    }

    // ====================================================================================
    private static final String RULEOVERRIDE_ATTR_NAME = "ruleoverride";
    
    /**
     * Stored and reported as 0 or 1 through the ruleoverride attribute.
     */
    private boolean ruleOverride = false;
    
    public void setRuleOverride(int value) {
        ruleOverride = (value != 0);
    }

    public int getRuleOverride() {
        return ruleOverride ? 1 : 0;
    }

    // ====================================================================================
    private static final String DROP_MODE_ATTR_NAME = "dropmode";
    private static final String DROP_LINE_ATTR_NAME = "dropline";
    
    /**
     * When set, drops must land on a real line (index 1 or above) to be accepted.
     */
    private boolean acceptValidDropOnly = false;
    /**
     * Index of the line under the last drop, 0 when the drop had no line; cleared on change-only
     * updates.
     */
    private int dropLine = 0;
    
    private final void setDropMode(int value) {
    	acceptValidDropOnly = (value != 0);
    }
   
    private final int getDropMode() {
    	return acceptValidDropOnly ? 1 : 0;
    }  
   
    private final int getDropLine() {
    	return dropLine;
    }
    
    private boolean inDrag = false;
	/**
	 * Selection before the drag, restored when the drag ends, because drop feedback moves the
	 * selection.
	 */
	private TreePath dragSaveSelectionPath = null;
	private int dragSaveAllowRule = 0;

    /**
     * Connects the tree to the drag-and-drop handler: it keeps the selection and rule gate
     * unchanged during a drag and records the drop line.
     */
    private final class DragDrop implements DragDropHandler {

		public void enableDrag(boolean enable) {
			tree.setDragEnabled(enable ? true : false);
		}

		public JComponent getDragComponent() {
			return tree;
		}

		/**
		 * Raising allowRule to 2 keeps selection changes from the drop feedback from firing rules;
		 * the old state is restored in endDrag.
		 */
		public void beginDrag() {
			inDrag = true;
			dragSaveSelectionPath = tree.getSelectionPath();
			dragSaveAllowRule = allowRule;
			allowRule = 2;
		}

		public void dragStarting(InputEvent event) {
		}

		public void dragFinished(int details) {
		}

		public void dragCanceled() {
		}

		public void endDrag() {
			// The saved selection comes back under inCommit, so restoring it does not fire a rule
			// either.
			inCommit = true;
			if (dragSaveSelectionPath != null) {
				tree.setSelectionPath(dragSaveSelectionPath);
				tree.scrollPathToVisible(dragSaveSelectionPath);
			} else
				tree.clearSelection();
			dragSaveSelectionPath = null;
			allowRule = dragSaveAllowRule;
			inCommit = false;
			inDrag = false;
		}

		public boolean acceptDrop(TransferHandler.TransferSupport support) {
	    	// Rejects drops outside any row and drops on the hidden root.
	    	if (acceptValidDropOnly) {
		        JTree.DropLocation location = (JTree.DropLocation)support.getDropLocation();
				TreePath path = location.getPath();
		        if (path == null) return false;
		        ETreeItem node = (ETreeItem)path.getLastPathComponent();
		        if (node == null) return false;
		        if (treeModel.items.indexOf(node) < 1)
		        	return false;
	    	}
	    	return true;
		}

		/**
		 * Records the drop line even when the drop is rejected for landing on no line.
		 */
		public boolean dropped(TransferHandler.TransferSupport support) {
	        JTree.DropLocation location = (JTree.DropLocation)support.getDropLocation();
			TreePath path = location.getPath();
	        dropLine = 0;
	        if (path != null) {
	            ETreeItem node = (ETreeItem)path.getLastPathComponent();
	            if (node != null)
	            	dropLine = treeModel.items.indexOf(node);
	        }
	       	return acceptValidDropOnly ? (dropLine > 0) : true;
		}
    }
    
    public void enableDragDrop() {
    	// The drop mode is set before the drag and drop handler is installed
        tree.setDropMode(DropMode.USE_SELECTION);
        
        // Drops use the selection as the drop indicator, which is why the selection is saved and
        // restored around each drag.
        setDragDropHandler(new DragDrop());
    }
    
	/**
	 * Same mapping as getSelection, but during a drag it reads the saved path so the drop feedback
	 * is not taken for the active line.
	 */
	private int getActiveLineSelection() {
        TreePath treePath;
        if (inDrag)
        	treePath = dragSaveSelectionPath;
        else 
        	treePath = tree.getSelectionPath();
        if (treePath != null) { 
            ETreeItem node = (ETreeItem)treePath.getLastPathComponent();
            if (node != null)
                return treeModel.items.indexOf(node);
        }
        return 0;
	}
    
    static {
        // Registers each attribute name once under its id; the names are static constants, so the
        // table is complete before any instance handles a request.
        attributeList.put(DELIMITER_ATTR_NAME, new Integer(DELIMITER_ATTR_ID));
        attributeList.put(ADD_ATTR_NAME, new Integer(ADD_ATTR_ID));
        attributeList.put(CONTENT_ATTR_NAME, new Integer(CONTENT_ATTR_ID));
        // "line_buf" is another name for "content", so both read and write the whole line list.
        attributeList.put(LINE_BUF_ATTR_NAME, new Integer(CONTENT_ATTR_ID));
        attributeList.put(CY_ATTR_NAME, new Integer(CY_ATTR_ID));
        attributeList.put(CLEAR_ATTR_NAME, new Integer(CLEAR_ATTR_ID));
        attributeList.put(ACTIVELINE_ATTR_NAME, new Integer(ACTIVELINE_ATTR_ID));
        attributeList.put(LINE_ATTR_NAME, new Integer(LINE_ATTR_ID));
        attributeList.put(OPEN_ATTR_NAME, new Integer(OPEN_ATTR_ID));
        attributeList.put(CHILDREN_ATTR_NAME, new Integer(CHILDREN_ATTR_ID));
        attributeList.put(INS_ATTR_NAME, new Integer(INS_ATTR_ID));
        attributeList.put(EMPTYNODE_ATTR_NAME, new Integer(EMPTYNODE_ATTR_ID));
        attributeList.put(EMPTYNODEAUTO_ATTR_NAME, new Integer(EMPTYNODEAUTO_ATTR_ID));
        attributeList.put(UDATA_ATTR_NAME, new Integer(UDATA_ATTR_ID));
        attributeList.put(UDATA_BUF_ATTR_NAME, new Integer(UDATA_BUF_ATTR_ID));
        attributeList.put(DEL_ATTR_NAME, new Integer(DEL_ATTR_ID));
        attributeList.put(PARENT_ATTR_NAME, new Integer(PARENT_ATTR_ID));
        attributeList.put(SINGLECLICK_ATTR_NAME, new Integer(SINGLECLICK_ATTR_ID));
        attributeList.put(USEICONS_ATTR_NAME, new Integer(USEICONS_ATTR_ID));
        attributeList.put(OPENALL_ATTR_NAME, new Integer(OPENALL_ATTR_ID));
        attributeList.put(LINES_ATTR_NAME, new Integer(LINES_ATTR_ID));
        attributeList.put(RULEOVERRIDE_ATTR_NAME, new Integer(RULEOVERRIDE_ATTR_ID));
        attributeList.put(DROP_MODE_ATTR_NAME, new Integer(DROP_MODE_ATTR_ID));
        attributeList.put(DROP_LINE_ATTR_NAME, new Integer(DROP_LINE_ATTR_ID));
        attributeList.put(ADDCY_ATTR_NAME, new Integer(ADDCY_ATTR_ID));
    }
}
