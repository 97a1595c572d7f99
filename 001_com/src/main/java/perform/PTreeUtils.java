package perform;

import java.awt.Color;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
  *  tree-utilities
  */
public final class PTreeUtils {

  /**
    *  gets treepath from jtree-node
    *  @param node as parameter for which to retrieve path
    *  @return path between arrays of (Tree-)Nodes for node-paramter
    */
  public static TreePath node2TreePath(DefaultMutableTreeNode node) {
		try {
	      // Any failure, including a null node, returns null; callers such as collapsePath then
	      // pass null on.
	      return (new TreePath(node.getPath()));
	  }catch(Exception e) {return(null);}
  }

  /**
    *  gets next node below the given level from arbitrary node
    *  @param node node
    *  @param depth max. level for which to search
    *  @return DefaultMutableTreeNode or null
    */
  public static DefaultMutableTreeNode getNextNode(DefaultMutableTreeNode node, int depth)
	throws Exception {

		// getNextNode is a pre-order walk over the whole tree; the next sibling is only tried when
		// no next node exists.
		DefaultMutableTreeNode node1 = node.getNextNode();
		if(node1 == null) {
			node1 = node.getNextSibling();
		}
		/* nextnode above searches in all levels of ALL the tree, so we negate */
		if(node1 != null &&  ((node1.getLevel() - depth <= 0) || node1.equals(node)))
			node1 = null;
	    return(node1);
  }

  /**
  * convert string, e.g. "(class=green)", to Color-representation
  *
  * @param s option-string containing colored-class and Color represented in the string
  * @return Color, e.g. java.awt.Color[RGB=ff9900]
  */
  public static Color arg2Color(String s) {
	  Color toret = null;
      try {
          // "(class=green)" uses the text after '=', trimmed: "green)". The closing parenthesis
          // stays, and PerformUtilities.getColor gets it as is.
          int pos = s.indexOf('=');
          if(pos == -1)
              toret = PerformUtilities.getColor(s);
          else
              toret = PerformUtilities.getColor(s.substring(pos+1).trim());
      }catch(Exception e) {}
      return(toret);
  }

  /**
    * get jtree rootnode from jtree-comp
    * @param jtree
    * @return rootnode
    */
  public static DefaultMutableTreeNode getRootNode(JTree jtree) {
	  return((DefaultMutableTreeNode)jtree.getModel().getRoot());
  }

  /**
    * get path of rootnode (like node2path for arbitrary node)
    * @param jtree
    * @return path of rootnode
    */
  public static TreePath getRootPath(JTree jtree) {
  	return(PTreeUtils.node2TreePath(getRootNode(jtree)));
  }

  /**
    *  get the root-path delimited by character
    *  @param tp the TreePath from which to create the String representation
    *  @param seperator the character, delimiting the path of the parent-node from the child-node, e.g. "/"
    *  @return the String representation of the path, e.g. "root/treenode", or "" if something wrong
    */
  public static String treePath2String(TreePath tp, String seperator) {
    try {
      Object[] path = tp.getPath();
      StringBuilder ret = new StringBuilder();
      // An empty path throws here and the catch returns "".
      ret.append(path[0].toString());
      for( int i = 1, lim = path.length; i < lim; i++)
        ret.append(seperator + path[i].toString());
      return(ret.toString());
    }catch(Exception e) {return("");}
  }

  /**
    *  get a vector with all nodes of path
    *  @param tp the TreePath from which to create the vector
    *  @return the vector with the String representation of each node, or null if something wrong
    */
  public static Vector treePath2Vector(TreePath tp) {
    try {
      Vector ret = new Vector();
      Object[] path = tp.getPath();
      for(Object o :path)
        ret.addElement(o.toString());
      return(ret);
    }catch(Exception e) {return(null);}
  }

  /**
   * get next sibling of jtree node; if there is none, the next sibling of the nearest ancestor
   * having one is returned, and when the path end is reached, the root-node
   * @param jtree
   * @param node to get the siblings
   * @return nextSibling
   */
  public static DefaultMutableTreeNode getNextSibling(JTree jtree, DefaultMutableTreeNode node)
  throws Exception {
	  DefaultMutableTreeNode ret = node;
	  // Climbs to the first ancestor with a next sibling. Past the root the tree root is returned,
	  // so the walk wraps to the top instead of ending with null.
	  DefaultMutableTreeNode pnret = ret.getNextSibling();

	  while(pnret == null) {
		   // move up one level
		   ret = (DefaultMutableTreeNode)ret.getParent();
		   if(ret != null)
		     pnret = ret.getNextSibling();
		   else {
			  // end of path reached
			  pnret = getRootNode(jtree);
		  }
	  }//while
	  ret = pnret;
	  return(ret);
  }
  /**
    * does path param equal path of node-param
	* @param path arbitrary path to compare
	* @param node contained in jtree component
    * @return boolean true if path identical
    */
   public static boolean nodePathEqualsPath(TreePath path, DefaultMutableTreeNode node) throws Exception {
	   // Throws NullPointerException when node2TreePath returns null.
	   return(node2TreePath(node).equals(path));
   }

  /**
    *  collapse path in tree
    *  @param jtree
    *  @param tn node to collapse
    */
  public static void collapsePath(JTree jtree, DefaultMutableTreeNode tn)
  {   jtree.collapsePath(node2TreePath(tn)); }

  /**
    *  like treePath2String, instead here a node serves as parameter
    *  @param tn Node to get nodepath for
    *  @param seperator the delimiter between the nodes
    *  @return seperated path-string, eg. "node1/node2/..."
    */
  public static String node2TreePath2String(DefaultMutableTreeNode tn, String seperator)
  {   return(treePath2String(node2TreePath(tn), seperator)); }

  /**
    *  expandpath in tree
    *  @param jtree
    *  @param dmtn node to expand
    */
  public static void expandPath(JTree jtree, DefaultMutableTreeNode dmtn)
  {   jtree.expandPath(node2TreePath(dmtn)); }

  /**
    * deselect all tree-nodes in jtree argument
    * @param jtree on which to operate
    */
   public static void deselectAllTreeNodes(JTree jtree) {
	   try {
	       TreePath tpList[] = jtree.getSelectionPaths();
	       // uncheck all selected
	       if(tpList != null) {
	           for(int i=0;i<tpList.length;i++)
	               jtree.removeSelectionPath(tpList[i]);
	       }
       }catch(Exception e)
       {}
   }

   /**
     * Search a tree across all levels for a string or a char - Starting with: currentNode and checking direct children
     * from that point, then searching recursively on each level for subsequent directly contained nodes.
     *
     * @param jtree
     * @param currentPath path at which the search stops
     * @param currentNode for starting tree traversal
     * @param searchString Text to search for
     * @param searchChar sometimes, its enough to search for the first char in node
     * @param matchType type of match:<br>
     * <li>1: match at the start</li>
     * <li>2: match at the end</li>
     * <li>other: match anywhere</li>
     * <p>
     * @param caseSensitive boolean signaling matchcase or not
     *
     * @return the matching node if it allows children, else null
     */
    public static DefaultMutableTreeNode searchTree(JTree jtree, TreePath currentPath, DefaultMutableTreeNode currentNode, String searchString, int searchChar, int matchType, boolean caseSensitive)
      throws Exception {

      DefaultMutableTreeNode hitNode = null;
      boolean hit = false;

      // Searches each subtree in sibling order, wrapping at the root, until a hit or until the
      // walk comes back to currentPath. A currentPath that is never reached makes this loop
      // forever.
      while(!hit) {
        hitNode = searchNode(currentPath, currentNode, searchString, searchChar, matchType, caseSensitive);
        if(hitNode == null) {
          currentNode = getNextSibling(jtree, currentNode);
          // currentPath is checked only on the node after a move, so the start node itself is
          // searched first.
          if(nodePathEqualsPath(currentPath, currentNode)) {
            break;
          }
          continue;
        }
        else {
          hit = true;
          break;
        }
      }
      if(!(hitNode == null)) {
    	// The stop marker from searchNode is built without allowing children, so this check turns
    	// it into null.
    	if(hitNode.getAllowsChildren())
    		return hitNode;
      }
      return(null);
    }
    /**
     *  searches a node and its descendants for a matching node
     * @param currentPath path at which the search stops; reaching it yields an empty node not allowing children
     * @param currentNode node to start with
     * @param searchString text to search
     * @param matchType type of match:<br>
     * <li>1: match at the start</li>
     * <li>2: match at the end</li>
     * <li>other: match anywhere</li>
     * <p>
     * @return the matching node, the empty stop node, or null if nothing was found
     */
    private static DefaultMutableTreeNode searchNode(TreePath currentPath, DefaultMutableTreeNode currentNode, String searchString, int searchChar, int matchType, boolean caseSensitive)
      throws Exception {

      boolean hit = foundSearchText(currentNode, searchString, searchChar, matchType, caseSensitive);
      if(hit) {
        return(currentNode);
      }

      DefaultMutableTreeNode hitNode = null;
      int size = currentNode.getChildCount();
      for(int i=0; i < size; i++) {
        hitNode = (DefaultMutableTreeNode)currentNode.getChildAt(i);
        hit = foundSearchText(hitNode, searchString, searchChar, matchType, caseSensitive);
        if(hit) {
          break;
        }
        else if (nodePathEqualsPath(currentPath, hitNode)) {
          hit = true;
          hitNode = new DefaultMutableTreeNode(null, false);
          break;
        }
        // The recursion searches the child itself a second time before its children; this is
        // harmless but doubles the matching work.
        hitNode = searchNode(currentPath, hitNode, searchString, searchChar, matchType, caseSensitive);
        if(!(hitNode == null)) {
          hit = true;
          break;
        }
      }

      if(!hit) {
        return(null);
      }
      return(hitNode);
    }

  /**
   *  if searchString is not null, the node text is matched against it; else the first char
   *  of the node text is compared with searchChar.
   *
   * @param dmtn the treenode
   * @param searchString Text to search for
   * @param searchChar sometimes, its enough to search for the first char in node
   * @param matchType type of match:<li>1: match at the start</li><li>2: match at the end</li><li>other: match anywhere</li><p>
   * @param caseSensitive boolean signaling matchcase or not
   *
   * @return true if the node text matches
   */
  private static boolean foundSearchText(DefaultMutableTreeNode dmtn, String searchString, int searchChar, int matchType, boolean caseSensitive)
    throws Exception {
      boolean foundResult = false;

      // Empty node text never matches.
      String tnString = dmtn.toString();
      if(tnString.length() > 0) {
        if(searchString == null)
          foundResult = foundSearchChar(dmtn, tnString, searchChar);
        else {
          // Only the node text is lowercased; searchString must already be lowercase for a search
          // that ignores case.
          String nodeString = (caseSensitive ? tnString : tnString.toLowerCase());
          switch(matchType) {
            case 1 :
              if(nodeString.startsWith(searchString))
                foundResult = true;
              break;
            case 2 :
              if(nodeString.endsWith(searchString))
                foundResult = true;
              break;
            default :
              if(!(nodeString.indexOf(searchString) == -1))
                foundResult = true;
              break;
          }
        }
      }
      return foundResult;
  }

  /**
   *  see boolean foundSearchText
   */
  private static boolean foundSearchChar(DefaultMutableTreeNode dmtn, String tnString, int searchChar)
    throws Exception {
      boolean foundResult = false;

      // Only the first character, lowercased, is compared with searchChar, so searchChar must be
      // given in lowercase to match letters.
      if( (tnString.substring(0, 1)).toLowerCase().charAt(0) == searchChar)
        foundResult = true;

      return foundResult;
  }
}
