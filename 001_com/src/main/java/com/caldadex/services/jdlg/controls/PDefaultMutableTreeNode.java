/*
 * Tree node carrying, beside its user object, a rule string, a user data string, colours, a folder
 * flag, tooltip text and help text. clone copies all of these and copies the children by cloning
 * each one. getChildAt turns an invalid index into a placeholder node holding the exception text,
 * while a node without any child list still throws.
 */
package com.caldadex.services.jdlg.controls;

import java.awt.Color;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

class PDefaultMutableTreeNode extends DefaultMutableTreeNode {  
 
/**
 * Strings start empty and colours and tooltip start null, so the getters return "" for unset
 * strings.
 */
protected String  nodeRule        = "";
protected String  nodeUserData    = "";
protected Color   fgc             = null;  
protected Color   bgc             = null;
protected boolean folder          = false;
protected String  toolTipText     = null;
protected String  nodeHelp        = ""  ;

 public PDefaultMutableTreeNode(Object aUserObject) {
  super(aUserObject);
 }

 public void setNoderule(String aNoderule) {
  nodeRule = aNoderule;
 }

 public String getNoderule() {
  return(nodeRule)   ;
 }
 
 public void setNodeUserdata(String aNodeUserdata) {
  nodeUserData = aNodeUserdata;
 }

 public String getNodeUserdata() {
  return(nodeUserData)   ;
 }
 
 public void setBgc(Color aBgc) {
  bgc = aBgc;
 }

 public Color getBgc() {
  return(bgc)   ;
 }
 
 public void setFgc(Color aFgc) {
  fgc = aFgc;
 }

 public Color getFgc() {
  return(fgc)   ;
 }
 
 public void setFolder(boolean aFolder ) {
  folder = aFolder ;
 }

 public boolean isFolder() {
  return(folder)   ;
 }
 
 /**
  * An overload taking a fallback, not an override of isLeaf(): a folder is never a leaf, other
  * nodes return def. Example: folder false with def true gives true.
  */
 public boolean isLeaf(boolean def) {
  if ( ! folder) { return (def)  ; }
  else           { return (false); }
 }
 
 public void setToolTipText(String aToolTipText) {
  toolTipText = aToolTipText;
 }

 public String getToolTipText() {
  return ( toolTipText );
 }
 
 public void setNodehelp(String aNodehelp) {
  nodeHelp = aNodehelp;
 }

 public String getNodehelp() {
  return ( nodeHelp );
 }
 
 
 /**
  * The user object is passed on as the same reference; only this class's own fields are copied by
  * value.
  */
 public Object clone() {
  
  PDefaultMutableTreeNode    retVal     = null;
  DefaultMutableTreeNode  dflt    = null;
  DefaultMutableTreeNode  clone   = null;
  
  retVal  = new PDefaultMutableTreeNode(super.getUserObject());

  retVal.setAllowsChildren(super.getAllowsChildren());
  retVal.setNoderule(getNoderule());
  retVal.setNodeUserdata(getNodeUserdata());
  retVal.setFolder(isFolder());
  retVal.setFgc(getFgc());
  retVal.setBgc(getBgc());  
  retVal.setToolTipText(getToolTipText());
  retVal.setNodehelp(getNodehelp());
  
  // Kindknoten werden tief kopiert
  if ( super.children != null ) {
 	 int n = super.children.size();
     for(int i = 0; i < n; i++) {
   	  dflt = (DefaultMutableTreeNode) super.children.get(i);
   	  // Children of this class copy their own subtrees through this method, so the whole tree
   	  // below is copied.
   	  clone = (DefaultMutableTreeNode) dflt.clone();
   	  retVal.add(clone);
     }
  }

  return(retVal);
  
 }
 
 /**
  * A missing child list still throws, but any failed lookup at an index returns a new node whose
  * user object is the exception's text.
  */
 public TreeNode getChildAt(int childIndex) {
  if (super.children == null) {
   throw new ArrayIndexOutOfBoundsException("node has no children");
  }
  try {
   return (TreeNode)super.children.elementAt(childIndex);

  } catch (Exception f) {
   return new PDefaultMutableTreeNode(f.toString());
  }
 }
 
  /**
   * Clears the string and colour references when the node is collected.
   */
  protected void finalize() throws Throwable {

   nodeRule    = null ;
   nodeUserData= null ;
   bgc         = null ;
   fgc         = null ;
   toolTipText = null ;
   nodeHelp    = null ;

 }
  
 }
