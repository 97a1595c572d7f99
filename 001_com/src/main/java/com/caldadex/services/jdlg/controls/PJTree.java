/*
 * Extends JTree with a text search, adjusted right-click selection and key filtering for a
 * PTreeBox control. setSearchString parses a wildcard pattern into searchString and searchMode.
 * search then walks from the node after the current selection, or after the root, and selects and
 * scrolls to the first match, showing a message when there is none. showSearchDialog fills the
 * pattern from a dialog first when none is set or when forced. processEvent and processFocusEvent
 * share keyWasPressed, so that key events belonging to a press made before focus arrived are
 * dropped.
 */
package com.caldadex.services.jdlg.controls;

import java.awt.AWTEvent;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import perform.POptionPane;
import perform.PTreeUtils;
import perform.PerformUtilities;

class PJTree extends JTree implements PIJPeer, POptionPane.SearchComponent, PIDragDropPeer
{
protected String searchString = null;
protected boolean searchCaseSensitive = false;
// 0: exact, 1: trailing wildcard, 2: leading wildcard
private int searchMode = 0;

protected PTreeBox ectrl = null;

protected boolean dropEnabled = false;

public PJTree(PTreeBox ectrl)
{
  super();
  PDefaultTreeCellRenderer newRenderer = new PDefaultTreeCellRenderer();
  this.setCellRenderer(newRenderer);
  this.ectrl = ectrl;
  // With traversal keys disabled, Tab and Shift-Tab reach the tree as key events instead of moving
  // focus.
  this.setFocusTraversalKeysEnabled(false);
}

/**
 * Examples: abc* gives mode 1 and abc; *abc gives mode 2 and abc; a lone * stays an exact *; *abc*
 * is checked for the trailing star first and gives mode 1 and *abc. A null or empty pattern clears
 * searchString but keeps the previous searchMode.
 */
public void setSearchString(String searchString, boolean searchCaseSensitive)
{
  this.searchCaseSensitive = searchCaseSensitive;
  if (searchString == null || searchString.length() == 0)
  {
    this.searchString = null;
    return;
  }

  if (searchString.endsWith("*"))
  {
    if (searchString.length() > 1)
    {
      searchMode = 1;
      this.searchString = searchString.substring(0, searchString.length() - 1);
    }
    else
    {
      searchMode = 0;
      this.searchString = searchString;
    }
  }
  else if (searchString.startsWith("*"))
  {
    searchMode = 2;
    this.searchString = searchString.substring(1);
  }
  else
  {
    searchMode = 0;
    this.searchString = searchString;
  }
}

public void search()
{
  try
  {
    if (getRowCount() == 0 || searchString == null || searchString.length() == 0)
      return;

    // In case-insensitive mode only the pattern is lowercased here; the comparison itself happens
    // in PTreeUtils.searchTree.
    String searchText = searchCaseSensitive ? searchString : searchString.toLowerCase();
    TreePath path = getSelectionPath();
    if (path == null)
      path = PTreeUtils.getRootPath(this);

    DefaultMutableTreeNode startNode = (DefaultMutableTreeNode)path.getLastPathComponent();
    DefaultMutableTreeNode testNode = null;

    Enumeration treeEnum = startNode.preorderEnumeration();
    // A preorder enumeration returns the start node first, so that node is skipped. The search
    // begins at its first child, or at its next sibling for a leaf.
    treeEnum.nextElement();

    if (startNode.getChildCount() > 0)
      testNode = (DefaultMutableTreeNode)treeEnum.nextElement();
    else
      testNode = PTreeUtils.getNextSibling(this, startNode);

    DefaultMutableTreeNode foundNode =
      PTreeUtils.searchTree(this, path, testNode, searchText, 0, searchMode, searchCaseSensitive);

    if (foundNode != null)
    {
      final TreePath tpath = PTreeUtils.node2TreePath(foundNode);
      this.setSelectionPath(tpath);
      this.scrollPathToVisible(tpath);
      // Scrolls once more after pending events are processed, in addition to the immediate scroll.
      SwingUtilities.invokeLater(
      
      new Runnable() 
      {
        public void run() 
        {
          scrollPathToVisible(tpath);
        }                
      });
    }
    else
    {
      POptionPane.showMessageDialog(
          this,
          "Zeichenkette '" + searchString + "' nicht gefunden!");
    }
  }
  catch (Exception ex)
  {
  }
}

/**
 * searchInfo holds the pattern and a Boolean case flag. A null result means the dialog was
 * cancelled and gives false; an existing pattern gives true without showing the dialog.
 */
protected boolean showSearchDialog(boolean alwaysCallDialog)
{
  try
  {
    if (searchString == null || alwaysCallDialog == true)
    {
      Object[] searchInfo = POptionPane.showSearchDialog(this);
      if (searchInfo == null)
        return false;
      setSearchString((String)searchInfo[0], ((Boolean)searchInfo[1]).booleanValue());
      return true;
    }
    else
      return (searchString != null) ? true : false;
  }
  catch (Exception ex)
  {
    return false;
  }
}

protected boolean keyWasPressed = false;
public void processEvent(AWTEvent event)
{
  // right mouse button selects the path under the cursor; only the release is passed on
  if (event instanceof MouseEvent)
  {
    MouseEvent mevent = (MouseEvent) event;
    // A right press selects the path under the pointer unless it is already selected, which keeps
    // a multi-selection intact. Every right-button event except the release is consumed, so only
    // the release reaches JTree.
    if (SwingUtilities.isRightMouseButton(mevent))
    {
      if (event.getID() == MouseEvent.MOUSE_PRESSED)
      {
        TreePath path = getPathForLocation(mevent.getX(), mevent.getY());
        if (!isPathSelected(path))
          this.setSelectionPath(path);
      }

      if (event.getID() != MouseEvent.MOUSE_RELEASED)
      {
        ((InputEvent) event).consume();
        return;
      }
    }
    
  }

  if (event instanceof KeyEvent)
  {
    KeyEvent kevent = (KeyEvent)event;
    // Events claimed by the system popup menu handler go no further.
    if (PerformUtilities.SystemPopupMenu.handleKeyEvent(kevent))
      return;
    if (kevent.getID() == KeyEvent.KEY_PRESSED)
      keyWasPressed = true;

    // ignore typed and released events without a preceding press since gaining focus
    if (kevent.getID() == KeyEvent.KEY_TYPED && keyWasPressed == false)
    {
      kevent.consume();
      return;
    }

    if (event.getID() == KeyEvent.KEY_RELEASED && keyWasPressed == false)
    {
      kevent.consume();
      return;
    }
  }

  super.processEvent(event);
}
    
public void processFocusEvent(FocusEvent e)
{
    // Any focus change resets the flag. A key pressed elsewhere whose typed or released event
    // arrives after focus moves here is therefore consumed.
    keyWasPressed = false;
  super.processFocusEvent(e);
}

  public String getControlPath()
  {
    if(ectrl != null)
      return ectrl.getPath();
    else
      return null;
  }

  public boolean isDropEnabled()
  {
    return dropEnabled;
  }

  public void setDropEnabled(boolean b)
  {
    dropEnabled = b;
  }

  protected void finalize() throws Throwable
  {
    searchString = null;
    ectrl = null;
  }
  /**
   * Exposes JTree's protected list of expanded descendant paths of treePath.
   */
  public Enumeration getDescendantExpandedPaths(TreePath treePath)
  {
    return getDescendantToggledPaths(treePath);
  }
}
