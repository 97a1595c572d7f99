package com.caldadex.services.jdlg.controls;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.nonvisuals.GetSet_PTreeBox;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;
import com.caldadex.services.tools.pkg;

import java.awt.ComponentOrientation;
import java.awt.Rectangle;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.plaf.BorderUIResource;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import perform.PTreeUtils;
import perform.PerformUtilities;
import perform.datatransfer.PTransferUtils;

/**
 * Tree box control: a tree of labelled nodes (PDefaultMutableTreeNode) shown by a PJTree.
 * <p>
 * A node is named by its path, the labels from the root down joined by the separator (attribute
 * "sep", "/" by default), e.g. "root/mail/inbox"; the root's label may be left out ("mail/inbox").
 * A row number (1-based, as the rows are shown) names a node as well where an attribute takes
 * either. The node attributes without an index ("rename", "nfolder", ...) work on the current
 * node: the node set by "parentnode", else the first active (selected) node, else the root.
 * <p>
 * The server fills the tree with "add" (a full path, missing parents are made), "nadd" (a label
 * under the parent node) or relative to a node with "ladd", "lins", "ins" and "nins". Every node
 * these touch is marked; "clean" removes the unmarked nodes below a node and unmarks the rest,
 * so a tree can be refilled without losing its expansion. A folder ("nfolder") shows as a folder
 * without children; when the user opens an empty folder, or picks a node with Enter or a double
 * click, the rule fires (the node's own rule "nrule" if it has one) and "cursor" names the node.
 */
public class PTreeBox extends AbstractControl
    implements TreeSelectionListener, TreeWillExpandListener, DragSourceListener, PIAutoResizeControl
{
  public static final String CLASS_ATTR_NAME = "treebox";

  protected EJScrollPane sp = null;
  protected DefaultTreeModel model = null;
  protected PDefaultMutableTreeNode root = null;

  protected String sep = "/";
  protected String title = null;
  protected boolean borderIsModified = false;
  protected PDefaultMutableTreeNode parentNode = null;
  protected PDefaultMutableTreeNode baseNode = null;
  protected TreePath cursorPath = null;

  protected boolean equalNodes = false;
  protected boolean eqLook = false;
  protected boolean autoExpand = false;
  protected boolean lockDraw = false;
  protected boolean scrollsOnExpand = true;
  protected boolean assignCache = false;
  protected int alignment = 0;
  protected int corientation = 0;
  protected int rootDist = 1;
  protected int dropRule = 0;
  protected String dragControl = null;
  protected String selectionMode = "single";

  /** Paths put aside by "cacheactive", "cachebuffer" and (with "assigncache") by the user. */
  protected List cache = new ArrayList();
  /** Expanded paths saved by "bufexpansion" for "reexpansion". */
  protected List expansionBuffer = new ArrayList();
  /** Nodes touched since the last "clean". */
  protected List marked = new ArrayList();

  /** Set while the control itself changes the tree, so the listeners don't report it. */
  private boolean internalChange = false;

  public PTreeBox()
  {
    super();
    // The root starts as an empty folder, so opening it before anything is added fires the rule.
    root = new PDefaultMutableTreeNode("root");
    root.setFolder(true);
    model = new DefaultTreeModel(root);
    PJTree tree = new PJTree(this);
    tree.setModel(model);
    tree.setRootVisible(true);
    tree.setShowsRootHandles(true);
    // Single selection here matches the default selectionMode "single".
    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    tree.addTreeSelectionListener(this);
    tree.addTreeWillExpandListener(this);
    // The mouse listener comes with postConstruction, which every created control gets.
    tree.addKeyListener(this);
    tree.addFocusListener(this);
    javax.swing.ToolTipManager.sharedInstance().registerComponent(tree);
    tree.setFont(PerformUtilities.getDataInitFont(null));
    peer = tree;
    sp = new EJScrollPane(tree);
    setHeight(1);
    PTransferUtils.setTreeTransferHandler(tree);
    PTransferUtils.addDragSourceListener(this);
  }

  public String getClassName()
  {
    return CLASS_ATTR_NAME;
  }

  public java.awt.Component getPeer()
  {
    return sp;
  }

  protected PJTree tree()
  {
    return (PJTree) peer;
  }

  // ------------------------------------------------------------------ sync

  public void eloq2swing()
  {
    if (!isModified)
      return;
    PJTree tree = tree();
    if (borderIsModified) {
      borderIsModified = false;
      if (title != null && title.length() > 0) {
        TitledBorder tb = BorderFactory.createTitledBorder(BorderUIResource.getEtchedBorderUIResource(), title);
        tb.setTitleFont(tree.getFont().deriveFont(java.awt.Font.BOLD));
        sp.setBorder(tb);
      } else {
        sp.setBorder(BorderUIResource.getEtchedBorderUIResource());
      }
    }
    if (tree.getScrollsOnExpand() != scrollsOnExpand)
      tree.setScrollsOnExpand(scrollsOnExpand);
    // Any non-zero rootDist shows the root.
    if (tree.isRootVisible() != (rootDist != 0))
      tree.setRootVisible(rootDist != 0);
    ComponentOrientation o = (corientation == 1 ? ComponentOrientation.RIGHT_TO_LEFT : ComponentOrientation.LEFT_TO_RIGHT);
    if (!o.equals(tree.getComponentOrientation()))
      tree.applyComponentOrientation(o);
    // An opaque state equal to eqLook means the peer does not yet match the setting.
    if (tree.isOpaque() == eqLook) {
      // The equal look lets the dialog's background show through, like the other controls.
      tree.setOpaque(!eqLook);
      sp.getViewport().setOpaque(!eqLook);
    }
    boolean drop = dropRule > 0;
    if (drop != tree.isDropEnabled()) {
      tree.setDragEnabled(drop);
      tree.setDropEnabled(drop);
      // Switching drag and drop on or off forgets the last drag source.
      dragControl = null;
    }
    int mode = selectionModeCode(selectionMode);
    if (tree.getSelectionModel().getSelectionMode() != mode)
      tree.getSelectionModel().setSelectionMode(mode);
    super.eloq2swing();
  }

  public int setter(SetMessage msg, String attr, ControlsManager manager)
  {
    int ret = super.setter(msg, attr, manager);
    // 8: the base class does not know the attribute, the tree box's own mapper is asked.
    if (ret != 8)
      return ret;
    return GetSet_PTreeBox.setter(msg, this, attr, manager);
  }

  public int getter(String attr, GetResponseMessage resp, ControlsManager manager)
  {
    int ret = super.getter(attr, resp, manager);
    if (ret != 8)
      return ret;
    return GetSet_PTreeBox.getter(attr, this, resp, manager);
  }

  public Object clone()
  {
    PTreeBox c = new PTreeBox();
    cloneAttributes(c);
    return c;
  }

  protected void cloneAttributes(PTreeBox c)
  {
    super.cloneAttributes(c);
    c.setSep(sep);
    c.setRoot(getRoot());
    for (int i = 0; i < root.getChildCount(); i++)
      c.root.add((PDefaultMutableTreeNode) ((PDefaultMutableTreeNode) root.getChildAt(i)).clone());
    // The copied children are added straight to the root, so the model is told once. The copy's
    // marks, cache and expansion buffer start empty.
    c.model.reload();
    c.setTitle(getTitle());
    c.setEqualnodes(getEqualnodes());
    c.setEqlook(getEqlook());
    c.setAutoexpand(getAutoexpand());
    c.setScrollsonexpand(getScrollsonexpand());
    c.setSelectionmode(getSelectionmode());
    c.setCorientation(getCorientation());
    c.setAlignment(getAlignment());
    c.setRootdist(getRootdist());
    c.setDroprule(getDroprule());
  }

  protected void finalize() throws Throwable
  {
    dispose();
  }

  public void dispose()
  {
    if (isDisposed)
      return;
    PJTree tree = tree();
    tree.removeTreeSelectionListener(this);
    tree.removeTreeWillExpandListener(this);
    tree.removeKeyListener(this);
    tree.removeMouseListener(this);
    tree.removeFocusListener(this);
    javax.swing.ToolTipManager.sharedInstance().unregisterComponent(tree);
    PTransferUtils.delTransferHandler(tree);
    PTransferUtils.removeDragSourceListener(this);
    cache.clear();
    expansionBuffer.clear();
    marked.clear();
    super.dispose();
    if (sp != null) {
      sp.removeAll();
      sp = null;
    }
  }

  // ------------------------------------------------------------------ paths

  /** The labels of a path, split at the separator. */
  protected List splitPath(String path)
  {
    List parts = new ArrayList();
    int start = 0;
    int p;
    // sep is never empty (setSep keeps the old one), so indexOf always moves forward and the loop
    // ends. With sep "/", "a//b" gives "a", "", "b", and a trailing separator gives an empty last
    // label.
    while ((p = path.indexOf(sep, start)) >= 0) {
      parts.add(path.substring(start, p));
      start = p + sep.length();
    }
    parts.add(path.substring(start));
    return parts;
  }

  /** The node named by path, or null. The root's own label may lead the path. */
  protected PDefaultMutableTreeNode findNode(String path)
  {
    if (path == null || path.length() == 0)
      return null;
    List parts = splitPath(path);
    PDefaultMutableTreeNode node = root;
    int i = 0;
    // A first label equal to the root's label is taken as the root itself. So "root/mail" and
    // "mail" name the same node, and a top-level child carrying the root's label is reached only
    // with the root label in front.
    if (parts.get(0).equals(root.getUserObject().toString()))
      i = 1;
    for (; i < parts.size() && node != null; i++)
      node = findChild(node, (String) parts.get(i));
    return node;
  }

  protected PDefaultMutableTreeNode findChild(PDefaultMutableTreeNode parent, String label)
  {
    for (int i = 0; i < parent.getChildCount(); i++) {
      PDefaultMutableTreeNode child = (PDefaultMutableTreeNode) parent.getChildAt(i);
      if (label.equals(child.getUserObject().toString()))
        return child;
    }
    return null;
  }

  /** The node in row (1-based, as shown), or null. */
  protected PDefaultMutableTreeNode findNode(int row)
  {
    // JTree rows are 0-based, so row 1 is the first row shown. A row past the end, or 0, gives
    // null.
    TreePath tp = tree().getPathForRow(row - 1);
    return (tp == null ? null : (PDefaultMutableTreeNode) tp.getLastPathComponent());
  }

  /** "" names the current node: the parent node, else the first active node, else the root. */
  protected PDefaultMutableTreeNode forNode(String forNode)
  {
    if (forNode != null && forNode.length() > 0)
      return findNode(forNode);
    if (parentNode != null)
      return parentNode;
    TreePath tp = tree().getSelectionPath();
    if (tp != null)
      return (PDefaultMutableTreeNode) tp.getLastPathComponent();
    return root;
  }

  protected String pathOf(DefaultMutableTreeNode node)
  {
    return (node == null ? "" : PTreeUtils.node2TreePath2String(node, sep));
  }

  protected String labelOf(DefaultMutableTreeNode node)
  {
    return (node == null ? "" : node.getUserObject().toString());
  }

  protected TreePath treePath(DefaultMutableTreeNode node)
  {
    return PTreeUtils.node2TreePath(node);
  }

  // ------------------------------------------------------------------ structure changes

  /** The tree shows changes below node at once, unless drawing is locked ("lockdraw"). */
  protected void structureChanged(DefaultMutableTreeNode node)
  {
    isModified = true;
    // Under lockdraw the model is not told. setLockdraw(0) later reports the whole tree from the
    // root.
    if (lockDraw)
      return;
    // While the flag is set, valueChanged and treeWillExpand ignore the restore below. Reopening
    // an empty folder here therefore fires no rule and does not move the cursor.
    internalChange = true;
    try {
      // The tree drops the open and the active nodes below a changed node; those still in the
      // tree are opened and activated again.
      List expanded = expandedPaths(node);
      TreePath[] active = selected();
      model.nodeStructureChanged(node);
      expand(expanded);
      for (int i = 0; i < active.length; i++) {
        DefaultMutableTreeNode n = (DefaultMutableTreeNode) active[i].getLastPathComponent();
        // A node dropped by the change no longer has root as its root and stays unselected.
        if (n.getRoot() == root && !tree().isPathSelected(active[i]))
          tree().addSelectionPath(treePath(n));
      }
    } finally {
      internalChange = false;
    }
  }

  protected void mark(PDefaultMutableTreeNode node)
  {
    // The node and all its ancestors are marked, so clean never removes a parent of a node it
    // keeps.
    for (DefaultMutableTreeNode n = node; n != null; n = (DefaultMutableTreeNode) n.getParent())
      if (!marked.contains(n))
        marked.add(n);
  }

  /** A child with label; an existing child of that label is reused unless "equalnodes" is set. */
  protected PDefaultMutableTreeNode newChild(PDefaultMutableTreeNode parent, String label, int index)
  {
    // With "equalnodes" off, an existing child of that label is reused and stays where it is,
    // whatever index was asked for.
    PDefaultMutableTreeNode child = (equalNodes ? null : findChild(parent, label));
    if (child == null) {
      child = new PDefaultMutableTreeNode(label);
      // -1, or an index past the end, appends the child.
      if (index < 0 || index > parent.getChildCount())
        index = parent.getChildCount();
      parent.insert(child, index);
    }
    mark(child);
    return child;
  }

  protected void afterAdd(PDefaultMutableTreeNode parent, PDefaultMutableTreeNode child)
  {
    structureChanged(parent);
    if (autoExpand && !lockDraw)
      tree().expandPath(treePath(parent));
  }

  public int setAdd(String path)
  {
    if (path == null || path.length() == 0)
      return 11;
    List parts = splitPath(path);
    // The size check means a path that is only the root's label adds a child with that label,
    // instead of naming the root.
    int i = (parts.get(0).equals(labelOf(root)) && parts.size() > 1 ? 1 : 0);
    PDefaultMutableTreeNode node = root;
    PDefaultMutableTreeNode firstNew = null;
    for (; i < parts.size(); i++) {
      String label = (String) parts.get(i);
      PDefaultMutableTreeNode child = findChild(node, label);
      // Only the last label may repeat under "equalnodes"; the parents on the way are shared.
      if (child == null || (equalNodes && i == parts.size() - 1)) {
        child = new PDefaultMutableTreeNode(label);
        node.add(child);
        if (firstNew == null)
          firstNew = child;
      }
      mark(child);
      node = child;
    }
    // The parent of the first new node is the highest point that changed, so one structureChanged
    // covers every new node. E.g. "a/b/c" with only "a" existing reports "a". When nothing new was
    // made, the last node's parent is reported.
    afterAdd(firstNew != null ? (PDefaultMutableTreeNode) firstNew.getParent() : (PDefaultMutableTreeNode) node.getParent(), node);
    return 0;
  }

  public int setNodeadd(String label)
  {
    PDefaultMutableTreeNode parent = forNode("");
    if (parent == null || label == null)
      return 11;
    afterAdd(parent, newChild(parent, label, -1));
    return 0;
  }

  /** Adds label as the last child of forNode. */
  public int setLadd(String forNode, String label)
  {
    PDefaultMutableTreeNode parent = forNode(forNode);
    if (parent == null || label == null)
      return 11;
    afterAdd(parent, newChild(parent, label, -1));
    return 0;
  }

  /** Inserts label as the first child of forNode. */
  public int setLins(String forNode, String label)
  {
    PDefaultMutableTreeNode parent = forNode(forNode);
    if (parent == null || label == null)
      return 11;
    afterAdd(parent, newChild(parent, label, 0));
    return 0;
  }

  /** Inserts label as a sibling before forNode. */
  public int setIns(String forNode, String label)
  {
    return insertSibling(forNode, label, 0);
  }

  /** Inserts label as a sibling after forNode. */
  public int setNodeins(String forNode, String label)
  {
    return insertSibling(forNode, label, 1);
  }

  private int insertSibling(String forNode, String label, int offset)
  {
    PDefaultMutableTreeNode node = forNode(forNode);
    // The root has no parent, so it can have no siblings.
    if (node == null || label == null || node == root)
      return 11;
    PDefaultMutableTreeNode parent = (PDefaultMutableTreeNode) node.getParent();
    // Offset 0 inserts at the node's own index, i.e. before it; offset 1 inserts after it.
    afterAdd(parent, newChild(parent, label, parent.getIndex(node) + offset));
    return 0;
  }

  public int setRename(String forNode, String label)
  {
    PDefaultMutableTreeNode node = forNode(forNode);
    if (node == null || label == null)
      return 11;
    node.setUserObject(label);
    mark(node);
    if (!lockDraw)
      model.nodeChanged(node);
    isModified = true;
    return 0;
  }

  public int setNoderename(String forNode, String name)
  {
    return setRename(forNode, name);
  }

  public int setDel(String path)
  {
    PDefaultMutableTreeNode node = findNode(path);
    if (node == null || node == root)
      return 11;
    PDefaultMutableTreeNode parent = (PDefaultMutableTreeNode) node.getParent();
    forget(node);
    parent.remove(node);
    structureChanged(parent);
    return 0;
  }

  /** Drops references to node and the nodes below it. */
  protected void forget(DefaultMutableTreeNode node)
  {
    // isNodeAncestor also counts the node itself, so a parent or base node equal to the removed
    // node is cleared too. This keeps them from naming a detached node.
    if (parentNode != null && parentNode.isNodeAncestor(node))
      parentNode = null;
    if (baseNode != null && baseNode.isNodeAncestor(node))
      baseNode = null;
    for (Enumeration e = node.depthFirstEnumeration(); e.hasMoreElements();)
      marked.remove(e.nextElement());
  }

  public void setClear()
  {
    clearChildren(root);
    cache.clear();
    cursorPath = null;
  }

  protected void clearChildren(PDefaultMutableTreeNode node)
  {
    for (int i = node.getChildCount() - 1; i >= 0; i--)
      forget((DefaultMutableTreeNode) node.getChildAt(i));
    node.removeAllChildren();
    structureChanged(node);
  }

  public void setClearnode(String path)
  {
    PDefaultMutableTreeNode node = findNode(path);
    if (node != null)
      clearChildren(node);
  }

  public void setClearnode(int row)
  {
    PDefaultMutableTreeNode node = findNode(row);
    if (node != null)
      clearChildren(node);
  }

  /** Empties the node and closes it as a folder, so opening it asks the server again. */
  public void setReloadnode(String path)
  {
    reload(findNode(path));
  }

  public void setReloadnode(int row)
  {
    reload(findNode(row));
  }

  private void reload(PDefaultMutableTreeNode node)
  {
    if (node == null)
      return;
    // Setting the node as a folder and leaving it empty makes the next opening fire the rule
    // again.
    node.setFolder(true);
    tree().collapsePath(treePath(node));
    clearChildren(node);
  }

  public int setUpdatenode(String path)
  {
    return update(findNode(path));
  }

  public int setUpdatenode(int row)
  {
    return update(findNode(row));
  }

  private int update(PDefaultMutableTreeNode node)
  {
    if (node == null)
      return 11;
    structureChanged(node);
    return 0;
  }

  /** Removes the unmarked nodes below path ("" the root) and unmarks the others. */
  public int setClean(String path)
  {
    // The node named by path is never removed itself, only nodes below it.
    PDefaultMutableTreeNode node = (path == null || path.length() == 0 ? root : findNode(path));
    if (node == null)
      return 11;
    List remove = new ArrayList();
    for (Enumeration e = node.depthFirstEnumeration(); e.hasMoreElements();) {
      DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
      // Nodes are collected first and removed afterwards, because changing the tree would
      // invalidate the running enumeration.
      if (n != node && !marked.contains(n))
        remove.add(n);
    }
    for (int i = 0; i < remove.size(); i++) {
      DefaultMutableTreeNode n = (DefaultMutableTreeNode) remove.get(i);
      // The check skips a node no longer attached below node.
      if (n.getParent() != null && node.isNodeDescendant(n)) {
        forget(n);
        ((DefaultMutableTreeNode) n.getParent()).remove(n);
      }
    }
    // Every node below is unmarked, so the next fill starts a new round of marks.
    for (Enumeration e = node.depthFirstEnumeration(); e.hasMoreElements();)
      marked.remove(e.nextElement());
    structureChanged(node);
    return 0;
  }

  public void setRoot(String label)
  {
    // null is stored as "", so the root's label is never null here.
    root.setUserObject(label == null ? "" : label);
    if (!lockDraw)
      model.nodeChanged(root);
    isModified = true;
  }

  public String getRoot()
  {
    return labelOf(root);
  }

  public void setSep(String sep)
  {
    // An empty separator would split nothing; it keeps the one set before.
    if (sep != null && sep.length() > 0)
      this.sep = sep;
  }

  public String getSep()
  {
    return sep;
  }

  // ------------------------------------------------------------------ node attributes

  public void setNodefolder(String forNode, int folder)
  {
    PDefaultMutableTreeNode node = forNode(forNode);
    if (node == null)
      return;
    // Only 1 makes a folder; any other value makes a plain node.
    node.setFolder(folder == 1);
    if (!lockDraw)
      model.nodeChanged(node);
    isModified = true;
  }

  public void setNodeexpand(String forNode, int expand)
  {
    PDefaultMutableTreeNode node = forNode(forNode);
    if (node == null)
      return;
    internalChange = true;
    try {
      if (expand == 1)
        tree().expandPath(treePath(node));
      else
        tree().collapsePath(treePath(node));
    } finally {
      internalChange = false;
    }
  }

  public void setNoderule(String forNode, String rule)
  {
    PDefaultMutableTreeNode node = forNode(forNode);
    if (node != null)
      node.setNoderule(rule == null ? "" : rule);
  }

  public void setNodeuserdata(String forNode, String udata)
  {
    PDefaultMutableTreeNode node = forNode(forNode);
    if (node != null)
      node.setNodeUserdata(udata == null ? "" : udata);
  }

  public void setNodehelp(String forNode, String help)
  {
    PDefaultMutableTreeNode node = forNode(forNode);
    if (node != null)
      node.setNodehelp(help == null ? "" : help);
  }

  public void setNodetooltiptext(String forNode, String text)
  {
    PDefaultMutableTreeNode node = forNode(forNode);
    if (node != null)
      node.setToolTipText(text != null && text.length() > 0 ? text : null);
  }

  public void setNodebgc(String forNode, String color)
  {
    PDefaultMutableTreeNode node = forNode(forNode);
    if (node == null)
      return;
    // A null or empty color clears the node's own color.
    node.setBgc(color == null || color.length() == 0 ? null : PTreeUtils.arg2Color(color));
    if (!lockDraw)
      model.nodeChanged(node);
  }

  public void setNodefgc(String forNode, String color)
  {
    PDefaultMutableTreeNode node = forNode(forNode);
    if (node == null)
      return;
    node.setFgc(color == null || color.length() == 0 ? null : PTreeUtils.arg2Color(color));
    if (!lockDraw)
      model.nodeChanged(node);
  }

  public void setNodeactive(String forNode, int active)
  {
    PDefaultMutableTreeNode node = forNode(forNode);
    if (node == null)
      return;
    internalChange = true;
    try {
      TreePath tp = treePath(node);
      if (active == 1) {
        tree().addSelectionPath(tp);
        tree().scrollPathToVisible(tp);
      } else {
        tree().removeSelectionPath(tp);
      }
    } finally {
      internalChange = false;
    }
  }

  /** The base node, which "bnprop" and "clearbasenode" work on. */
  public int setBasenode(String path)
  {
    PDefaultMutableTreeNode node = (path == null || path.length() == 0 ? root : findNode(path));
    if (node == null)
      return 11;
    baseNode = node;
    return 0;
  }

  public int setClearbasenode(int clear)
  {
    if (baseNode == null)
      return 11;
    if (clear == 1)
      clearChildren(baseNode);
    return 0;
  }

  /**
   * Sets one attribute of the base node: property names the node attribute ("rule", "udata",
   * "help", "tooltiptext", "bgc", "fgc", "folder", "expand", "active", "rename").
   */
  public int setBNodeproperty(String value, String property)
  {
    if (baseNode == null || property == null)
      return 11;
    // The property works through the base node's path, so the setters below find the node by its
    // labels.
    String path = pathOf(baseNode);
    switch (property.trim()) {
      case "rule": setNoderule(path, value); return 0;
      case "udata": setNodeuserdata(path, value); return 0;
      case "help": setNodehelp(path, value); return 0;
      case "tooltiptext": setNodetooltiptext(path, value); return 0;
      case "bgc": setNodebgc(path, value); return 0;
      case "fgc": setNodefgc(path, value); return 0;
      case "rename": return setRename(path, value);
      default:
        break;
    }
    int v;
    try {
      // A null value makes trim throw, which the catch turns into 11 like any non-numeric value.
      v = Integer.parseInt(value.trim());
    } catch (Exception e) {
      return 11;
    }
    switch (property.trim()) {
      case "folder": setNodefolder(path, v); return 0;
      case "expand": setNodeexpand(path, v); return 0;
      case "active": setNodeactive(path, v); return 0;
      default: return 11;
    }
  }

  public String getNoderule(String path)
  {
    PDefaultMutableTreeNode node = findNode(path);
    return (node == null ? "" : node.getNoderule());
  }

  public String getNodeuserdata(String path)
  {
    PDefaultMutableTreeNode node = findNode(path);
    return (node == null ? "" : node.getNodeUserdata());
  }

  public String getNodehelp(String path)
  {
    PDefaultMutableTreeNode node = findNode(path);
    return (node == null ? "" : node.getNodehelp());
  }

  public String getNodetooltiptext(String path)
  {
    PDefaultMutableTreeNode node = findNode(path);
    return (node == null || node.getToolTipText() == null ? "" : node.getToolTipText());
  }

  public int getNodeexpand(String path)
  {
    PDefaultMutableTreeNode node = findNode(path);
    return (node != null && tree().isExpanded(treePath(node)) ? 1 : 0);
  }

  public int getNodeactive(String path)
  {
    PDefaultMutableTreeNode node = findNode(path);
    return (node != null && tree().isPathSelected(treePath(node)) ? 1 : 0);
  }

  /** 1 for a folder (or a node with children), 0 for a leaf, Integer.MIN_VALUE for no node. */
  public int getNodeisfolder(String path)
  {
    PDefaultMutableTreeNode node = findNode(path);
    // Integer.MIN_VALUE sets a missing node apart from 0 and 1.
    if (node == null)
      return Integer.MIN_VALUE;
    return (node.isFolder() || node.getChildCount() > 0 ? 1 : 0);
  }

  /** The depth below the root (the root is 0), -1 for no node. */
  public int getNodelevel(String path)
  {
    PDefaultMutableTreeNode node = findNode(path);
    return (node == null ? -1 : node.getLevel());
  }

  public int getNodeismarked(String path)
  {
    PDefaultMutableTreeNode node = findNode(path);
    return (node != null && marked.contains(node) ? 1 : 0);
  }

  public String getNodeparent(String path)
  {
    PDefaultMutableTreeNode node = findNode(path);
    // The root has no parent and gives "".
    return (node == null ? "" : pathOf((DefaultMutableTreeNode) node.getParent()));
  }

  /** The labels of the node's children, joined by the separator. */
  public String getNodedata(String path)
  {
    PDefaultMutableTreeNode node = findNode(path);
    if (node == null)
      return "";
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < node.getChildCount(); i++) {
      if (i > 0)
        sb.append(sep);
      // With sep "/", children "a" and "b" give "a/b". An empty label leaves two separators in a
      // row.
      sb.append(labelOf((DefaultMutableTreeNode) node.getChildAt(i)));
    }
    return sb.toString();
  }

  /** "level,index,children": depth below the root, 1-based place among its siblings, child count. */
  public String getNoderelation(String path)
  {
    PDefaultMutableTreeNode node = findNode(path);
    if (node == null)
      return "";
    // The root has no parent and counts as index 1. E.g. the third child of a level-1 node, with 2
    // children of its own, gives "2,3,2".
    int index = (node.getParent() == null ? 1 : node.getParent().getIndex(node) + 1);
    return node.getLevel() + "," + index + "," + node.getChildCount();
  }

  /** The path of the node after path in the tree's order, "" after the last; 11 for no node. */
  public Object getNextnode(String path)
  {
    PDefaultMutableTreeNode node = findNode(path);
    // 11 (an Integer) means no such node; "" means there is no next node.
    if (node == null)
      return Integer.valueOf(11);
    // getNextNode walks depth-first in preorder, so a node's first child comes next, not its
    // sibling.
    DefaultMutableTreeNode next = node.getNextNode();
    return (next == null ? "" : pathOf(next));
  }

  /** The path of the next sibling, "" for the last one; 11 for no node. */
  public Object getNextrelation(String path)
  {
    PDefaultMutableTreeNode node = findNode(path);
    if (node == null)
      return Integer.valueOf(11);
    DefaultMutableTreeNode next = node.getNextSibling();
    return (next == null ? "" : pathOf(next));
  }

  // ------------------------------------------------------------------ selection, view

  public int setActivepath(String path)
  {
    if (path == null || path.length() == 0) {
      setDeselect();
      return 0;
    }
    return activate(findNode(path));
  }

  public int setActivepath(int row)
  {
    // Row 0 or a negative row clears the selection, like an empty path.
    if (row <= 0) {
      setDeselect();
      return 0;
    }
    return activate(findNode(row));
  }

  private int activate(PDefaultMutableTreeNode node)
  {
    if (node == null)
      return 11;
    internalChange = true;
    try {
      TreePath tp = treePath(node);
      tree().setSelectionPath(tp);
      tree().scrollPathToVisible(tp);
    } finally {
      internalChange = false;
    }
    return 0;
  }

  public void setDeselect()
  {
    internalChange = true;
    try {
      tree().clearSelection();
    } finally {
      internalChange = false;
    }
  }

  /** Scrolls so that the node is the top row. */
  public int setToppath(String path)
  {
    return top(findNode(path));
  }

  public int setToppath(int row)
  {
    return top(findNode(row));
  }

  private int top(PDefaultMutableTreeNode node)
  {
    if (node == null)
      return 11;
    PJTree tree = tree();
    TreePath tp = treePath(node);
    // makeVisible opens the parents first; a row under a closed parent has no bounds.
    tree.makeVisible(tp);
    Rectangle r = tree.getPathBounds(tp);
    if (r != null && tree.getParent() instanceof JViewport) {
      JViewport vp = (JViewport) tree.getParent();
      // Taking the viewport's full height makes scrollRectToVisible put the row at the top where
      // the tree is long enough. x = 0 keeps the view scrolled to the left.
      r.height = vp.getExtentSize().height;
      r.x = 0;
      tree.scrollRectToVisible(r);
    }
    return 0;
  }

  /** The node under which "nadd" and node attributes without a path work. */
  public int setParentnode(String path)
  {
    // An empty path clears the parent node; the row variant cannot clear it.
    if (path == null || path.length() == 0) {
      parentNode = null;
      return 0;
    }
    PDefaultMutableTreeNode node = findNode(path);
    if (node == null)
      return 11;
    parentNode = node;
    return 0;
  }

  public int setParentnode(int row)
  {
    PDefaultMutableTreeNode node = findNode(row);
    if (node == null)
      return 11;
    parentNode = node;
    return 0;
  }

  public String getParentnode()
  {
    // This returns only the label, while getParentpath returns the whole path.
    return (parentNode == null ? "" : labelOf(parentNode));
  }

  public String getParentpath()
  {
    return (parentNode == null ? "" : pathOf(parentNode));
  }

  /** The node of the last event (the tree's lead row). */
  public void setCursor(String path)
  {
    PDefaultMutableTreeNode node = findNode(path);
    // An unknown path clears the cursor, and getCursor then falls back to the lead selection.
    cursorPath = (node == null ? null : treePath(node));
    if (cursorPath != null)
      tree().setLeadSelectionPath(cursorPath);
  }

  public String getCursor()
  {
    TreePath tp = (cursorPath != null ? cursorPath : tree().getLeadSelectionPath());
    return (tp == null ? "" : PTreeUtils.treePath2String(tp, sep));
  }

  protected TreePath[] selected()
  {
    TreePath[] paths = tree().getSelectionPaths();
    return (paths == null ? new TreePath[0] : paths);
  }

  public int getActivecount()
  {
    return selected().length;
  }

  public String getActivepath()
  {
    String s = getActivepath(1);
    return (s == null ? "" : s);
  }

  public String getActivenode()
  {
    String s = getActivenode(1);
    return (s == null ? "" : s);
  }

  public String getActivenrule()
  {
    String s = getActivenrule(1);
    return (s == null ? "" : s);
  }

  public String getActivenudata()
  {
    String s = getActivenudata(1);
    return (s == null ? "" : s);
  }

  /** The index-th active node (1-based), or null. */
  protected PDefaultMutableTreeNode activeNode(int index)
  {
    TreePath[] paths = selected();
    // Index 1 is the first path getSelectionPaths returns.
    if (index < 1 || index > paths.length)
      return null;
    return (PDefaultMutableTreeNode) paths[index - 1].getLastPathComponent();
  }

  public String getActivepath(int index)
  {
    PDefaultMutableTreeNode node = activeNode(index);
    return (node == null ? null : pathOf(node));
  }

  public String getActivenode(int index)
  {
    PDefaultMutableTreeNode node = activeNode(index);
    return (node == null ? null : labelOf(node));
  }

  public String getActivenrule(int index)
  {
    PDefaultMutableTreeNode node = activeNode(index);
    return (node == null ? null : node.getNoderule());
  }

  public String getActivenudata(int index)
  {
    PDefaultMutableTreeNode node = activeNode(index);
    return (node == null ? null : node.getNodeUserdata());
  }

  /** "single", "contiguous" or "multiple" (or 0, 1, 2). */
  public void setSelectionmode(String mode)
  {
    if (mode == null)
      return;
    String m = mode.trim().toLowerCase();
    // Modes match by prefix, e.g. "multi" and "multiple". Anything else leaves the mode and
    // isModified as they were.
    if (m.equals("0") || m.startsWith("single"))
      selectionMode = "single";
    else if (m.equals("1") || m.startsWith("contiguous"))
      selectionMode = "contiguous";
    else if (m.equals("2") || m.startsWith("multi"))
      selectionMode = "multiple";
    else
      return;
    isModified = true;
  }

  public String getSelectionmode()
  {
    return selectionMode;
  }

  private static int selectionModeCode(String mode)
  {
    if (mode.equals("contiguous"))
      return TreeSelectionModel.CONTIGUOUS_TREE_SELECTION;
    // "multiple" means any mix of rows, i.e. discontiguous selection.
    if (mode.equals("multiple"))
      return TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION;
    return TreeSelectionModel.SINGLE_TREE_SELECTION;
  }

  // ------------------------------------------------------------------ cache, expansion buffer

  /** Puts the active nodes into the cache. */
  public void setCacheactive()
  {
    TreePath[] paths = selected();
    for (int i = 0; i < paths.length; i++)
      addToCache(paths[i]);
  }

  /** Puts the paths of the expansion buffer into the cache. */
  public void setCachebuffer()
  {
    for (int i = 0; i < expansionBuffer.size(); i++)
      addToCache((TreePath) expansionBuffer.get(i));
  }

  public void setCacheclear()
  {
    cache.clear();
  }

  private void addToCache(TreePath tp)
  {
    // TreePath equality compares the nodes, so the same node is cached only once. Deleting or
    // cleaning nodes leaves their cache entries in place.
    if (!cache.contains(tp))
      cache.add(tp);
  }

  /** 1: the nodes the user activates go into the cache as well. */
  public void setAssigncache(int assign)
  {
    assignCache = (assign == 1);
  }

  public int getAssigncache()
  {
    return assignCache ? 1 : 0;
  }

  public int getCachecount()
  {
    return cache.size();
  }

  public String getCachenode(int index)
  {
    if (index < 1 || index > cache.size())
      return null;
    // This is the node's current label, so a rename after caching shows here.
    return ((TreePath) cache.get(index - 1)).getLastPathComponent().toString();
  }

  public String getCachepath(int index)
  {
    if (index < 1 || index > cache.size())
      return null;
    return PTreeUtils.treePath2String((TreePath) cache.get(index - 1), sep);
  }

  /** Saves the expanded nodes below path ("" the whole tree) for "reexpansion". */
  public void setBufexpansion(String path)
  {
    DefaultMutableTreeNode node = (path == null || path.length() == 0 ? root : findNode(path));
    // An unknown path empties the buffer.
    expansionBuffer = (node == null ? new ArrayList() : expandedPaths(node));
  }

  /** Opens the saved nodes again that still exist (by their labels). */
  public void setReexpansion()
  {
    List paths = new ArrayList();
    for (int i = 0; i < expansionBuffer.size(); i++) {
      // Saved paths are matched again by their labels, so a node removed and added again under the
      // same labels reopens.
      PDefaultMutableTreeNode node = findNode(PTreeUtils.treePath2String((TreePath) expansionBuffer.get(i), sep));
      if (node != null)
        paths.add(treePath(node));
    }
    expand(paths);
  }

  protected List expandedPaths(DefaultMutableTreeNode node)
  {
    List paths = new ArrayList();
    // null comes back when the node itself is closed, which gives an empty list.
    Enumeration e = tree().getExpandedDescendants(treePath(node));
    if (e != null)
      while (e.hasMoreElements())
        paths.add(e.nextElement());
    return paths;
  }

  protected void expand(List paths)
  {
    // The caller's flag is restored rather than cleared, so a call from inside structureChanged
    // keeps it set until that method ends.
    boolean old = internalChange;
    internalChange = true;
    try {
      for (int i = 0; i < paths.size(); i++) {
        TreePath tp = (TreePath) paths.get(i);
        // Saved paths whose nodes have left the tree are skipped.
        if (((DefaultMutableTreeNode) tp.getLastPathComponent()).getRoot() == root)
          tree().expandPath(tp);
      }
    } finally {
      internalChange = old;
    }
  }

  /** 1 holds back the drawing of structure changes; 0 shows them all at once. */
  public void setLockdraw(int lock)
  {
    boolean newLock = (lock == 1);
    // lockDraw is cleared first so that structureChanged does not return early. That one call
    // catches up every change held back while drawing was locked.
    if (lockDraw && !newLock) {
      lockDraw = false;
      structureChanged(root);
    }
    lockDraw = newLock;
  }

  public int getLockdraw()
  {
    return lockDraw ? 1 : 0;
  }

  // ------------------------------------------------------------------ plain attributes

  public void setTitle(String title)
  {
    this.title = title;
    borderIsModified = true;
    isModified = true;
  }

  public String getTitle()
  {
    return (title == null ? "" : title);
  }

  public void setAlignment(int alignment)
  {
    this.alignment = alignment;
  }

  public int getAlignment()
  {
    return alignment;
  }

  /** 0 left to right, 1 right to left. */
  public void setCorientation(int o)
  {
    corientation = o;
    isModified = true;
  }

  public int getCorientation()
  {
    return corientation;
  }

  public void setEqualnodes(int v)
  {
    equalNodes = (v == 1);
  }

  public int getEqualnodes()
  {
    return equalNodes ? 1 : 0;
  }

  public void setEqlook(int v)
  {
    eqLook = (v == 1);
    isModified = true;
  }

  public int getEqlook()
  {
    return eqLook ? 1 : 0;
  }

  public void setAutoexpand(int v)
  {
    autoExpand = (v == 1);
  }

  public int getAutoexpand()
  {
    return autoExpand ? 1 : 0;
  }

  public void setScrollsonexpand(int v)
  {
    scrollsOnExpand = (v == 1);
    isModified = true;
  }

  public int getScrollsonexpand()
  {
    return scrollsOnExpand ? 1 : 0;
  }

  /** 0 hides the root, so its children are the top rows. */
  public void setRootdist(int v)
  {
    rootDist = v;
    isModified = true;
  }

  public int getRootdist()
  {
    return rootDist;
  }

  public void setDroprule(int rule)
  {
    dropRule = rule;
    isModified = true;
  }

  public int getDroprule()
  {
    return dropRule;
  }

  public String getDragcontrol()
  {
    return (dragControl == null ? "" : dragControl);
  }

  // ------------------------------------------------------------------ events

  /** Fires the node's own rule when it has one, else the control's rule. */
  protected void fireNodeRule(PDefaultMutableTreeNode node, boolean mouse)
  {
    // The cursor is set before the rule fires, so "cursor" names this node while the rule runs.
    cursorPath = treePath(node);
    int nodeRule = 0;
    try {
      // An empty or non-numeric node rule counts as 0 and falls back to the control's rule.
      nodeRule = Integer.parseInt(node.getNoderule().trim());
    } catch (Exception e) {
    }
    if (nodeRule != 0)
      handleBaseRule(nodeRule, mouse);
    else
      handleRule();
  }

  public void valueChanged(TreeSelectionEvent e)
  {
    if (internalChange)
      return;
    updatedInDo = true;
    cursorPath = e.getNewLeadSelectionPath();
    // Only a path added to the selection goes into the cache, not one being deselected.
    if (assignCache && e.getNewLeadSelectionPath() != null && e.isAddedPath(e.getNewLeadSelectionPath()))
      addToCache(e.getNewLeadSelectionPath());
  }

  /** Opening an empty folder asks the server for its children through the rule. */
  public void treeWillExpand(TreeExpansionEvent e)
  {
    if (internalChange)
      return;
    PDefaultMutableTreeNode node = (PDefaultMutableTreeNode) e.getPath().getLastPathComponent();
    // Only an empty folder asks; a folder that already has children opens without a rule.
    if (node.isFolder() && node.getChildCount() == 0)
      fireNodeRule(node, false);
  }

  public void treeWillCollapse(TreeExpansionEvent e)
  {
  }

  public void keyPressed(KeyEvent e)
  {
    if (consumeInputEvent(e))
      return;
  }

  public void keyTyped(KeyEvent e)
  {
    if (consumeInputEvent(e))
      return;
    // Tab is consumed on typing; keyReleased moves the focus.
    if (e.getKeyChar() == '\t')
      e.consume();
  }

  public void keyReleased(KeyEvent e)
  {
    if (pkg.trace)
      pkg.getTracer().write(this, "keyReleased", "Event: " + e.toString() + "\n  Path: " + getPath());
    if (consumeInputEvent(e))
      return;
    // Enter fires the rule for the first active node only.
    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
      TreePath tp = tree().getSelectionPath();
      if (tp != null)
        fireNodeRule((PDefaultMutableTreeNode) tp.getLastPathComponent(), false);
    } else if (e.getKeyCode() == KeyEvent.VK_TAB) {
      e.consume();
      if (e.isShiftDown())
        setPreviousFocus();
      else
        setNextFocus();
    } else if (e.getKeyCode() == KeyEvent.VK_F && e.isControlDown()) {
      if (tree().showSearchDialog(true))
        tree().search();
    } else if (e.getKeyCode() == KeyEvent.VK_N && e.isControlDown()) {
      if (tree().showSearchDialog(false))
        tree().search();
    }
  }

  public void mouseClicked(MouseEvent e)
  {
    if (consumeInputEvent(e))
      return;
    // Only a left double click on a row fires; a click beside the rows does nothing.
    if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
      TreePath tp = tree().getPathForLocation(e.getX(), e.getY());
      if (tp != null)
        fireNodeRule((PDefaultMutableTreeNode) tp.getLastPathComponent(), true);
    }
  }

  public void mousePressed(MouseEvent e)
  {
    consumeInputEvent(e);
  }

  public void mouseReleased(MouseEvent e)
  {
    consumeInputEvent(e);
    if (SwingUtilities.isRightMouseButton(e)) {
      if (isUserPopupMenu() && PerformUtilities.rightMouseRule >= 0) {
        setMousePosition(e.getX(), e.getY());
        handleBaseRule(PerformUtilities.rightMouseRule, true);
      } else {
        PerformUtilities.SystemPopupMenu.show(null, this, e.getX(), e.getY());
      }
    }
  }

  public void mouseEntered(MouseEvent e)
  {
  }

  public void mouseExited(MouseEvent e)
  {
  }

  // ------------------------------------------------------------------ DragSourceListener

  public void dragEnter(DragSourceDragEvent dsde)
  {
    // A new drag forgets the previous source while a drop rule is set.
    if (dropRule > 0)
      dragControl = null;
  }

  public void dragOver(DragSourceDragEvent dsde)
  {
  }

  public void dropActionChanged(DragSourceDragEvent dsde)
  {
  }

  public void dragExit(DragSourceEvent dse)
  {
  }

  /** A drop from another control onto this tree fires the drop rule. */
  public void dragDropEnd(DragSourceDropEvent dsde)
  {
    if (dropRule <= 0 || !dsde.getDropSuccess())
      return;
    java.awt.Component target = dsde.getDragSourceContext().getComponent();
    // isShowing is checked first because getLocationOnScreen throws for a component that is not on
    // screen.
    if (target instanceof PIDragDropPeer && peer.isShowing()) {
      java.awt.Point p = dsde.getLocation();
      java.awt.Point tp = peer.getLocationOnScreen();
      Rectangle r = new Rectangle(tp, peer.getSize());
      // The rule fires only when the drop point lies inside this tree on screen and the drag came
      // from another control. dragControl keeps the source's path for the server.
      if (p != null && r.contains(p)) {
        dragControl = ((PIDragDropPeer) target).getControlPath();
        if (dragControl != null && !dragControl.equals(getPath()))
          parent.propagateRuleActivation(getPathFragment(), dropRule);
      }
    }
  }
}
