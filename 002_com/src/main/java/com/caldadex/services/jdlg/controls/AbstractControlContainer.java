/*
 * A control that holds child controls, keeping them both in its own list and inside its AWT
 * Container peer, and serving that list through the java.util.List interface. Most operations
 * (dispose, checkout, fonts, colours, drag, modification, UI updates) run on the container first
 * and then on each child in list order, so one call reaches the whole subtree. Its own title and
 * border attributes are read and written through a static name-to-id table, and a dotted,
 * glob-matched path can get or set an attribute on controls lower in the tree. It also places each
 * child in pixels from grid units or scaling factors, walks the tree for focus order, and passes
 * dialog-wide questions to the dialog found through getDialog().
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.protocols.dlg.Dlg;
import com.caldadex.services.tools.FontReference;
import com.caldadex.services.tools.Glob;
import com.caldadex.services.tools.Scaling;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

public abstract class AbstractControlContainer extends AbstractControl
   implements java.util.List {

   public AbstractControlContainer(){
      // The field initializer further down sets children to null first; this assignment runs after
      // field initializers, so every instance starts with an empty list.
      children = new ArrayList();
   }

   protected void finalize() throws Throwable {

      dispose();

   }

   public void dispose(){

      // Locking on this and checking isDisposed makes a second or concurrent dispose call skip the
      // whole teardown once the flag is set.
      synchronized(this){
         if(!isDisposed){

            // This loop removes nothing itself, so it ends only as each child leaves this list
            // during its own disposal.
            while(children.size() > 0) {
               ((AbstractControl)children.get(0)).dispose();
            }

            children.clear();

            if(peer instanceof Container){
               ((Container)peer).removeAll();
            }

            // Each button is taken out of the shared radio group before the group is dropped, so
            // no button keeps pointing at it.
            if(group != null){

               Enumeration e = group.getElements();

               while(e.hasMoreElements()){

                  final AbstractButton button = (AbstractButton)e.nextElement();

                  group.remove(button);

               }

               group = null;

            }

            super.dispose();

         }
      }

   }

   public void checkout(ControlsManager.RuleManager ch){

      // The container's own check runs first, then each child's, in list order.
      super.checkout(ch);

      for(ListIterator li = children.listIterator();li.hasNext();){

         ((AbstractControl)li.next()).checkout(ch);

      }

   }

   public void cloneAttributes(AbstractControlContainer c){

      super.cloneAttributes(c);

      c.setTitle(getTitle());
      c.setBorder(getBorder());

      // Each child is deep-copied into the target container c, so the copy gets its own subtree
      // rather than sharing children.
      for(ListIterator li = children.listIterator();li.hasNext();){

         final AbstractControl child = (AbstractControl)li.next();

         // While the clone is taken, the child's parent points at the target, so the copy starts
         // out parented to c; the original's parent is restored right after.
         child.parent = c;

         final AbstractControl copy = (AbstractControl)child.clone();

         child.parent = this;

         copy.postConstruction();

         // Adding through add(Object) also puts the copy's peer into c's peer, gives it c's font
         // reference and flags c's layout as changed.
         c.add(copy);

      }

   }

   public int setAttributeValue(Dlg.Rq.SET r, Dlg.Rs.STATUS status) 
      throws Dlg.Status {

      // Names not in the table go to the superclass. A request with an index gets 8. Title and
      // border are set and give 0, and the other registered names (file, hsb, vsb, cx, cy) reach
      // the default branch and give 1.
      final Integer index  = (Integer)attributeList.get(r.attr);

      if(index == null){
         return super.setAttributeValue(r, status);
      }

      else if(r.index != null){
         return 8;
      }

      else {

         switch(index.intValue()){

         case TITLE_ATTR_ID:

            setTitle(r.getValueString());

            break;

         case BORDER_ATTR_ID:

            setBorder(r.getValueInt());

            break;


         default:

            return 1;

         }

         return 0;

      }

   }

   public int getAttributeValue(Dlg.Rq.GET r, Dlg.Rs.GET out){

      // Lookup and return codes are the same as in setAttributeValue: unknown names go to the
      // superclass, an index gives 8, title and border give 0, and other registered names give 1.
      final Integer index  = (Integer)attributeList.get(r.attr);

      if(index == null){
         return super.getAttributeValue(r, out);
      }

      else if(r.index != null){
         return 8;
      }

      else {

         switch(index.intValue()){

         case TITLE_ATTR_ID:

            out.setValueString(getTitle()); 

            break;

         case BORDER_ATTR_ID:

            out.setValueInt(getBorder()); 

            break;

         default:
            return 1;

         }

         return 0;

      }

   }

   /**
    * Segments of path from pos onward are matched with Glob against the lowercased ids of the
    * children. wc records that a "*" was seen, which lets the remaining segments match at any
    * depth. A non-null out selects get mode, where the first answer other than 7 is returned at
    * once. Otherwise set mode applies r2 to every match and keeps the last code. rc stays 7 when
    * no child is reached.
    */
   public int wildcardGetSetAttributeValue(String[] path, int pos, 
      boolean wc, Dlg.Rq.GET r, Dlg.Rs.GET out, Dlg.Rq.SET r2,
       Dlg.Rs.STATUS status){

      int rc= 7;
      final int size = path.length;

      // An empty path or a position past its end addresses nothing.
      if(size == 0 || pos > size){
         return rc;
      }

      // "*" segments match controls at any depth below this container
      while(pos < size && path[pos].equals("*")) {
         wc = true;
         pos ++;
      }

      // Without a wildcard, an exhausted path has no segment left to match a child against.
      if(! wc && pos == size){
         return rc;
      }

      for(ListIterator li = children.listIterator();li.hasNext();){

         final AbstractControl c = (AbstractControl)li.next();

         // A path that ended in "*" makes every child a target. In get mode, the first child's
         // answer is returned.
         if(wc && pos == size){

            if(out != null){
               return c.getAttributeValue(r, out);
            } else {

               try {
                  rc = c.setAttributeValue(r2, status);
               } catch(Dlg.Status s){
                  rc = s.getStatus();
               }

            }

         }
         else if(Glob.match(path[pos], c.getId().toLowerCase())){

            // The last segment matched, so this child is the target. For example, with path
            // {"box","ok"} at pos 0, child "box" recurses with pos 1 and its child "ok" is set
            // there.
            if(pos == size - 1) {

               if(out != null){
                  return c.getAttributeValue(r, out);
               } else {

                  try{
                     rc = c.setAttributeValue(r2, status);
                  } catch(Dlg.Status s){
                     rc = s.getStatus();
                  }
               }
            }

            else {

               // Passing false here means the next segment must match a direct child of c, unless
               // the path holds another "*" further on.
               final int rc1 = c.wildcardGetSetAttributeValue(path, pos + 1, 
                  false, r, out, r2, status);

               if(out != null && rc1!= 7){
                  return rc1;
               }

               if(rc1 != 7){
                  rc = rc1;
               }

            }

         }

         // After a "*", the same segment is also tried inside c's subtree. For example, {"*","ok"}
         // reaches "ok" children at every depth.
         if(wc){

            final int rc2 = c.wildcardGetSetAttributeValue(path, pos, true, 
               r, out, r2, status);

            if(out != null && rc2!= 7){
               return rc2;
            }

            if(rc2 != 7){
               rc = rc2;
            }

         }

      }

      return rc;

   }

   public void eloq2swing(boolean inclDlg){

      // The container is updated before its children, and drop handling on the children is
      // switched last, according to the drag-and-drop state.
      super.eloq2swing(inclDlg);

      for(ListIterator li = children.listIterator();li.hasNext();){
         final AbstractControl child = (AbstractControl)li.next();
         // If the child redefines the one-argument form, as reported by redefinesClassicForm, the
         // no-argument call is used instead, so that child's own version runs.
         if(child.redefinesClassicForm("eloq2swing", boolean.class)){
            child.eloq2swing();
         }
         else {
            child.eloq2swing(inclDlg);
         }
      }

      if(dragDropInstalled()) {
         disableDropChildren();
      }
      else if(dragDropRemoved()) {
         enableDropChildren();
      }

   }

   public void swing2eloq(Dlg.Rs.DO out){

      super.swing2eloq(out);

      for(ListIterator li = children.listIterator();li.hasNext();){
         final AbstractControl child = (AbstractControl)li.next();
         // The same choice between call forms as in eloq2swing, with the response object passed to
         // children that keep the one-argument form.
         if(child.redefinesClassicForm("swing2eloq", Dlg.Rs.DO.class)){
            child.swing2eloq();
         }
         else {
            child.swing2eloq(out);
         }
      }

   }

   /**
    * Climbs to the root. When root is false, each container prefixes its own help text to s on the
    * way up. When root is true, s passes up unchanged. Without a parent, nothing happens here.
    */
   protected void executeHelpRequest(String s, boolean root){

      if(parent != null) {
         if(root) {
            parent.executeHelpRequest(s, true);
         }
         else {
            parent.executeHelpRequest(getHelp() + s, false);
         }
      }
   }

   public void setContextControl(AbstractControl c){

      super.setContextControl(c);

      for(ListIterator li = children.listIterator();li.hasNext();){  
         ((AbstractControl)li.next()).setContextControl(c);
      }

   }

   public void updateFont(){

      super.updateFont();

      for(ListIterator li = children.listIterator();li.hasNext();){  
         ((AbstractControl)li.next()).updateFont();
      }

   }

   /**
    * Set on creation and by setLayoutChanged, including each add and remove, and never cleared in
    * this class.
    */
   protected boolean layoutChanged = true;

   public void setLayoutChanged(){

      layoutChanged = true;
      super.setLayoutChanged();

   }

   /**
    * Always reports true after starting drag on the container and on every child.
    */
   public boolean beginDrag(){

      super.beginDrag();

      for(ListIterator li = children.listIterator(); li.hasNext();){

         ((AbstractControl)li.next()).beginDrag();
      }

      return true;

   }

   public void endDrag(){

      super.endDrag();

      for(ListIterator li = children.listIterator(); li.hasNext();){

         ((AbstractControl)li.next()).endDrag();
      }

   }

   /**
    * One Dimension reused for every child in layout, refilled before each child's layout call
    * instead of being allocated anew.
    */
   private Dimension layoutSize = null;

   /**
    * Places each visible child that takes part in layout, in pixels. Grid values are multiplied by
    * unit, and other values are scaled by r and rounded. A margin flag pads its side by half a
    * unit; for example, unit 8x16 with top and bottom margins gives 8 pixels at top and bottom. An
    * xauto or yauto of -1 anchors the far edge, 0 stretches between both edges, and any other
    * value keeps position and size fixed. The method always returns false, so its caller sizes
    * this container's peer.
    */
   public boolean layout(Dimension size, Dimension unit, Scaling r){

      int paddingTop =0,
          paddingBottom = 0,
          paddingLeft = 0,
          paddingRight =0;

      if (useMarginTop()){
         paddingTop = unit.height/2;
         if(useMarginBottom()) paddingBottom= paddingTop;
      } else if(useMarginBottom()) paddingBottom = unit.height/2;

      if (useMarginLeft()){
         paddingLeft= unit.width/2;
         if (useMarginRight()) paddingRight = paddingLeft;

      }
      else if(useMarginRight()) paddingRight = unit.width/2;

      for(final ListIterator li = children.listIterator(); li.hasNext();){

         final AbstractControl c = (AbstractControl)li.next();

         if(! c.visible ||  ! c.layoutAsChild()) continue;

         int x = 0,
             y= 0,
             xr = 0,
             yb = 0,
             wdh = 0,
             hgt= 0,
             tmpx,
             tmpy;

         // Right-anchored: x is derived from the right offset and the width. For example, width
         // 400, unit 8, padding 4 each side, xr 2 units (16) and width 10 units (80) give avail
         // 296, xPos 37 and x 300. avail is clamped at 0, so x never goes left of the left
         // padding.
         if(c.xauto == -1){

            if(c.useRasterPos) {
               xr = c.getXright()* unit.width;
            }
            else {
               xr = (int)Math.round(c.getXright()* r.x);
            }

            if(c.useRasterSize) {
               wdh = c.getWidth() * unit.width;
            }
            else {
               wdh = (int)Math.round(c.getWidth() * r.x);
            }

            int avail = size.width - paddingLeft - paddingRight - xr - wdh;

            if(avail <0) avail=0;

            if(c.useRasterPos) {
               c.xPos = (int)Math.round((double)avail/ unit.width);
            }
            else {
               c.xPos = (int)Math.round(avail/r.x);
            }

            x = avail +paddingLeft;

         }

         else if(c.xauto == 0){

            if(c.useRasterPos) {
               x = c.getX() * unit.width;
               xr = c.getXright()* unit.width;
            }

            else {
               x = (int)Math.round(c.getX()* r.x);
               xr = (int)Math.round(c.getXright()* r.x);
            }

            final int avail = size.width - x - xr;

            wdh = avail;

            x +=paddingLeft;
            wdh -= paddingLeft +paddingRight;

            if(wdh < 0) wdh=0;

            if(c.useRasterSize){

               // A positive width below one grid unit is raised to a full unit, so it does not
               // round down to zero units.
               if(wdh > 0 && wdh < unit.width) wdh = unit.width;
               c.width = (int)Math.round((double)wdh/unit.width);

            }

            else c.width = (int)Math.round(wdh/r.x);

         }
         else {

            if(c.useRasterPos) {
               x = c.getX()* unit.width;
            }
            else {
               x = (int)Math.round(c.getX()* r.x);
            }

            if(c.useRasterSize) {
               wdh = c.getWidth() * unit.width;
            }
            else {
               wdh = (int)Math.round(c.getWidth() * r.x);
            }

            x +=paddingLeft;

         }

         // The vertical pass mirrors the horizontal one: -1 anchors to the bottom, 0 stretches,
         // and other values are fixed. The derived yPos or height is written back to the child.
         if(c.yauto == -1){

            if(c.useRasterPos) {
               yb = c.getYbottom()* unit.height;
            }
            else {
               yb = (int)Math.round(c.getYbottom()* r.y);
            }

            if(c.useRasterSize) {
               hgt = c.getHeight() * unit.height;
            }
            else {
               hgt = (int)Math.round(c.getHeight() * r.y);
            }

            int avail = size.height - paddingTop - paddingBottom - yb - hgt;
            if(avail < 0) avail=0;

            if(c.useRasterPos) {
               c.yPos = (int)Math.round((double)avail/unit.height);
            }
            else {
               c.yPos = (int)Math.round(avail/r.y);
            }

            y = avail +paddingTop;

         }

         else if(c.yauto == 0){

            if(c.useRasterPos) {
               y = c.getY() * unit.height;
               yb = c.getYbottom() * unit.height;
            }

            else {
               y = (int)Math.round(c.getY()* r.y);
               yb = (int)Math.round(c.getYbottom()* r.y);
            }

            final int avail = size.height - y - yb;

            hgt = avail;
            y +=paddingTop;

            hgt = hgt - paddingTop - paddingBottom;
            if(hgt < 0) hgt=0;

            if(c.useRasterSize){

               if(hgt > 0 && hgt < unit.height) hgt = unit.height;
               c.height = (int)Math.round((double)hgt/unit.height);

            }
            else c.height = (int)Math.round(hgt/r.y);

         }
         else {

            if(c.useRasterPos) {
               y = c.getY()* unit.height;
            }
            else {
               y = (int)Math.round(c.getY()* r.y);
            }

            if(c.useRasterSize) {
               hgt = c.getHeight() * unit.height;
            }
            else {
               hgt = (int)Math.round(c.getHeight() * r.y);
            }

            y +=paddingTop;

         }

         final Component p = c.getPeer();
         final Point pt = p.getLocation();

         // The peer is moved only when its location differs, so an unchanged layout causes no
         // setLocation call.
         if(pt.x != x || pt.y != y) p.setLocation(x,y);

         if(layoutSize == null) {

            layoutSize = new Dimension(wdh,hgt);

         }

         else {

            layoutSize.width = wdh;
            layoutSize.height = hgt;

         }

         // A child whose layout returns false is sized here to the computed rectangle. One that
         // returns true has set its own size, which is handled below.
         if(!c.layout(layoutSize, unit, r)) {

            final Dimension d = p.getSize();

            if(d.width != layoutSize.width || d.height != layoutSize.height) {
               p.setSize(layoutSize);
            }

            continue;

         }     

         // A control with neither edge anchored keeps its computed location even if it resized
         // itself.
         if(c.xauto != -1 && c.yauto != -1) {
            continue;
         }

         final Dimension d = p.getSize();

         if(d.width == wdh && d.height == hgt)   continue;

         tmpx = x;
         tmpy = y;

         // right/bottom anchored controls keep their far edge when they resize themselves
         if(c.xauto == -1){

            // For example, a right-anchored child computed at x 300 with width 80 that made itself
            // 100 wide moves to x 280.
            tmpx += wdh - d.width;

         }

         if(c.yauto == -1){

            tmpy += hgt - d.height;

         }

         final Point pt2 = p.getLocation();

         if(pt2.x == tmpx && pt2.y == tmpy) continue;

         // The new pixel position, less padding, is turned back into xPos or yPos, in grid units
         // or through the scaling factor.
         if(pt2.x != tmpx) {

            if(c.useRasterPos) {
               c.xPos = (int)Math.round((double)(tmpx -
                  paddingLeft)/ unit.width);
            }
            else {
               c.xPos = (int)Math.round((tmpx -
                  paddingLeft)/r.x);
            }

         }

         if(pt2.y != tmpy){

            if(c.useRasterPos) {
               c.yPos = (int)Math.round((double)(tmpy - paddingTop)
       /unit.height);
            }
            else {
               c.yPos = (int)Math.round((tmpy -
                  paddingTop)/r.y);
            }

         }

         p.setLocation(tmpx,tmpy);

      }

      return false;

   }


   public void setFontReference(FontReference r){

      super.setFontReference(r);

      // Children receive this container's cloned font reference when fontReferenceCloned is set,
      // and otherwise the same reference r.
      for(ListIterator li = children.listIterator();li.hasNext();){  

         ((AbstractControl)li.next()).setFontReference(
         fontReferenceCloned ? fontReference : r);

      }

   }

   public void setFgc(int rgb){

      // The foreground colour is applied to this control and then to every child.
      super.setFgc(rgb);

      for(ListIterator li = children.listIterator();li.hasNext();){

         ((AbstractControl)li.next()).setFgc(rgb);

      }

   }

   /**
    * Marking the control modified is the only side effect; no peer is updated here.
    */
   public void setTitle(String title){

      this.title = title; 
      isModified = true;

   }

   public String getTitle(){
      return title; 
   }

   public void setBorder(int border){

      this.border = border; 
      isModified  = true;

   }

   public int getBorder(){
      return border; 
   }

   /**
    * Searches forward from the child after c, or from the first child when c is null. A child is
    * tried before its own subtree. A c that is not a direct child throws a RuntimeException naming
    * both paths. When nothing is found and ascend is true, the parent continues after this
    * container, so the search can run past the end of this subtree.
    */
   public AbstractControl findNextFocusControl(AbstractControl c,
      boolean prim, boolean ascend){

      ListIterator li;

      if(c != null) {
         final int index = children.indexOf(c);

         if(index == -1){

            throw new RuntimeException("not found: '" + c.getClass().getName() +
            "' (" + c.getPath() + ") in: '" + getClass().getName() + 
            "' (" + getPath() + ")");

         }

         li = children.listIterator(index + 1);
      }
      else {
         li = children.listIterator();
      }

      while (li.hasNext()){

         final AbstractControl c2 = (AbstractControl) li.next();

         if(c2.isFocusable(prim)) {
            return c2;
         }

         final AbstractControl f = c2.findNextFocusControl(prim, false);

         if(f != null) {
            return f;
         }

      }

      return (ascend && parent != null) 
        ? parent.ascendNextFocusControl(this, prim) 
        : null;

   }

   public AbstractControl ascendNextFocusControl(AbstractControl c, 
      boolean prim){

      // The parent resumes after child c, with climbing kept on so the search may go further up.
      return  findNextFocusControl(c, prim, true);

   }

   /**
    * Mirror of findNextFocusControl. listIterator(index) makes previous() start at the child
    * before c. Each child's subtree is searched before the child itself, which reverses the
    * forward order.
    */
   public AbstractControl findPrevFocusControl(AbstractControl c, 
      boolean prim, boolean ascend){

      ListIterator li;

      if(c != null) {
         final int index = children.indexOf(c);

         if(index == -1){

            throw new RuntimeException("not found: '" + c.getClass().getName() + 
            "' (" + c.getPath() + ") in: '" + getClass().getName() + 
            "' (" + getPath() + ")");

         }

         li = children.listIterator(index);

      }
      else {
         li = children.listIterator(children.size());
      }

      while (li.hasPrevious()){

         final AbstractControl c2 = (AbstractControl) li.previous();

         final AbstractControl f = c2.findPrevFocusControl(prim, false);

         if(f != null) {
            return f;
         }

         if(c2.isFocusable(prim)) {
            return c2;
         }

      }

      return (ascend && parent != null) 
        ? parent.ascendPrevFocusControl(this, prim) 
        : null;

   }

   public AbstractControl ascendPrevFocusControl(AbstractControl c, 
      boolean prim){

      return  findPrevFocusControl(c, prim, true);

   }

   /**
    * The control that last got focus anywhere below this container, recorded by childFocusChain.
    */
   protected AbstractControl lastFocus = null;


   public void childFocusChain(AbstractControl child, AbstractControl cf){

      if(parent != null){
         // The parent is called first, so every ancestor up to the root records cf as its last
         // focus.
         parent.childFocusChain(this, cf);
      }

      lastFocus = cf;

   }

   public void childRemoveChain(AbstractControl child){

      // The same child, not this container, is passed upward, so any ancestor that recorded it
      // also forgets it.
      if(child == lastFocus) {
         lastFocus = null;
      }

      if(parent != null) {
         parent.childRemoveChain(child);
      }

   }

   public AbstractControl getLastFocus(){
      return lastFocus;
   }

   public void setFocus(int action){

      // lastFocus is set before super.setFocus runs.
      lastFocus = getNextFocusControl(false);

      super.setFocus(action);

   }

   public boolean hasControl(String id){

      // Only direct children are checked, and ids are compared ignoring case.
      for(ListIterator li = children.listIterator();li.hasNext();){

         if(((AbstractControl)li.next()).getId().equalsIgnoreCase(id)){
            return true;
         }

      }

      return false;

   }

   public String getFirst(){

      // An empty container gives "" instead of an exception.
      try{
         return ((AbstractControl)children.get(0)).getPath();
      }

      catch(IndexOutOfBoundsException x){
         return "";
      }

   }

   public ButtonGroup getBoxGroup(){

      // Created on first request. Radio buttons that ask for it share this one group, and dispose
      // empties it.
      if(group == null){
         group = new ButtonGroup();
      }

      return group;

   }

   /**
    * Marks this control and every child as modified.
    */
   public void setModified(){

      super.setModified();

      for(ListIterator li = children.listIterator();li.hasNext();){

         ((AbstractControl)li.next()).setModified();

      }

   }

   public void setSensitive(int s){

      super.setSensitive(s);

      // After the superclass change, each child is marked modified.
      for(ListIterator li = children.listIterator();li.hasNext();){

         ((AbstractControl)li.next()).setModified();

      }

   }

   /**
    * The List methods below delegate to children. Only add(Object) and remove(Object) also update
    * the peer, the font and the layout flag; the indexed forms, addAll, removeAll, retainAll, set
    * and clear change the list alone.
    */
   public int size(){
      return children.size();
   }

   public boolean isEmpty(){
      return children.isEmpty();
   }

   public boolean contains(Object o){
      return children.contains(o);
   }

   public Iterator iterator(){
      return children.iterator();
   }

   public Object[] toArray(){
      return children.toArray();
   }

   public Object[] toArray(Object[] a){
      return children.toArray(a);
   }


   public Container getContainerPeer(){
      return (Container)peer;
   }

   /**
    * A non-control argument fails the cast. The child's peer goes into this peer with the control
    * as constraint object, and the child takes this container's font reference before it joins the
    * list.
    */
   public boolean add(Object o){

      final AbstractControl c = (AbstractControl)o;
      final Component comp = c.getPeer();
  
      getContainerPeer().add(comp, o);

      c.setFontReference(fontReference);

      setLayoutChanged();

      return children.add(o);

   }

   public boolean remove(Object o){

      // The focus chain of every ancestor is cleared of the child. The peer is removed only when
      // both peers exist, and a null list counts as a successful removal.
      final Component p = ((AbstractControl)o).getPeer();

      if(o instanceof AbstractControl){
         childRemoveChain((AbstractControl)o);
      }

      if(getContainerPeer() != null && p!= null) {
         getContainerPeer().remove(p);
      }

      setLayoutChanged();

      isModified = true;

      return (children != null) ? children.remove(o) : true;

   }

   public boolean containsAll(Collection c){
      return children.containsAll(c);
   }

   public boolean addAll(Collection c){
      return children.addAll(c);
   }

   public boolean addAll(int i, Collection c){
      return children.addAll(i,c);
   }

   public boolean removeAll(Collection c){
      return children.removeAll(c);
   }

   public boolean retainAll(Collection c){
      return children.retainAll(c);
   }

   public void clear(){
      children.clear();
   }

   public Object get(int i) throws IndexOutOfBoundsException {
      return children.get(i);
   }

   public Object set(int i, Object o){
      return children.set(i, o);
   }

   public void add(int i, Object o){
      children.add(i, o);
   }

   public Object remove(int i){
      return children.remove(i);
   }

   public int indexOf(Object o){
      return children.indexOf(o);
   }

   public int lastIndexOf(Object o){
      return children.lastIndexOf(o);
   }

   public ListIterator listIterator(){
      return children.listIterator();
   }

   public ListIterator listIterator(int i){
      return children.listIterator(i);
   }

   public List subList(int from, int to){
      return children.subList(from, to);
   }

   /**
    * Hook with no effect here.
    */
   public void onRenameChild(AbstractControl c, String old_name){

   }

   protected void clearRootControl(){

      super.clearRootControl();

      // Runs on this control, then on every child in the subtree.
      for(ListIterator li = children.listIterator();li.hasNext();){

         ((AbstractControl)li.next()).clearRootControl();

      }

   }

   public void beforeUpdateUI(){

      // Each UI update hook reaches the whole subtree, this control first.
      super.beforeUpdateUI();

      for(ListIterator li = children.listIterator();li.hasNext();){

         ((AbstractControl)li.next()).beforeUpdateUI();

      }

   }

   public void afterUpdateUI(){

      super.afterUpdateUI();

      for(ListIterator li = children.listIterator();li.hasNext();){

         ((AbstractControl)li.next()).afterUpdateUI();

      }

   }

   /**
    * New containers start with an empty title and a border value of 1.
    */
   protected String title = "";
   protected int border = 1;

   /**
    * Public and shared by the focus, layout and attribute methods above. It holds AbstractControl
    * objects only, since they are cast without checks.
    */
   public List children = null;

   private ButtonGroup group = null;

   /**
    * Static attribute-name-to-id table shared by all containers, filled once in the static block
    * below.
    */
   private static HashMap attributeList = new HashMap();

   public static final String TITLE_ATTR_NAME  = "title";
   private static final int 
   TITLE_ATTR_ID  = 0;

   public static final String BORDER_ATTR_NAME  = "border";
   private static final int 
   BORDER_ATTR_ID  = 1;

   /**
    * These ids are registered only so that their names are recognized here; requests for them
    * reach the default branch and get code 1.
    */
   private static final int
   FILE_ATTR_ID = 2,
   HSB_ATTR_ID = 3,
   VSB_ATTR_ID = 4,
   CX_ATTR_ID  = 5,
   CY_ATTR_ID  = 6;

   static {

      attributeList.put(TITLE_ATTR_NAME, new Integer(TITLE_ATTR_ID));
      attributeList.put(BORDER_ATTR_NAME, new Integer(BORDER_ATTR_ID));
      attributeList.put("file", new Integer(FILE_ATTR_ID));
      attributeList.put("hsb", new Integer(HSB_ATTR_ID));
      attributeList.put("vsb", new Integer(VSB_ATTR_ID));
      attributeList.put("cx", new Integer(CX_ATTR_ID));
      attributeList.put("cy", new Integer(CY_ATTR_ID));

   }


   /**
    * A child reports a change or its focus (null: none) to the dialog, which
    * fires the rule of the child or of the control whose rule is pending
    * @return the dialog's answer, false without a dialog
    */
   public boolean syncPoint(AbstractControl c){
      EDialog d = getDialog();
      // No dialog found gives false.
      return d != null ? d.syncPoint((Control) c) : false;
   }

   /** A click outside any control: the dialog may fire the pending rule */
   public boolean syncPointNull(){
      EDialog d = getDialog();
      // The check d != this stops a dialog that inherits this method from calling itself; the
      // default true is returned then.
      return (d != null && d != this) ? d.syncPointNull() : true;
   }

   /** Whether the dialog is drawing (events caused by drawing are ignored then) */
   public boolean getInDraw(){
      EDialog d = getDialog();
      // Same guard against self-delegation as in syncPointNull, with false as the default.
      return (d != null && d != this) ? d.getInDraw() : false;
   }

   /** Clears every radio button of this container but the given one */
   public void unsetOtherRadioButtons(EBoxControl c){
      // Only direct children are cleared, so radio buttons in nested containers keep their state.
      for(int i = 0; i < children.size(); i++){
         Object o = children.get(i);
         if(o != c && o instanceof EBoxControl && ((EBoxControl)o).isRadioButton()){
            ((EBoxControl)o).setActive(0);
         }
      }
   }

   /**
    * Passes a rule of a child up to the dialog, the path fragment prefixed
    * with this container's id
    */
   protected void propagateRuleActivation(String pathFragment, int rule){
      // Each level prefixes its id with a dot, so a fragment "ok" from a child becomes "box.ok" in
      // container "box". An empty fragment becomes just the id. The chain stops at a control
      // without a parent.
      if(parent != null){
         parent.propagateRuleActivation(
            pathFragment.length() > 0 ? getId() + '.' + pathFragment : getId(), rule);
      }
   }

   /** Set once the fonts were enlarged: children added later get the current size */
   protected boolean enlargeMode = false;

   /**
    * enlargeMode is set before the resize, and the resize reaches this control and then each child
    * with the same size and delta.
    */
   protected void resizeFont(int fs, int delta, boolean changeLayout){
      enlargeMode = true;
      super.resizeFont(fs, delta, changeLayout);
      for(int i = 0; i < children.size(); i++){
         ((AbstractControl)children.get(i)).resizeFont(fs, delta, changeLayout);
      }
   }

   /**
    * Marks enlarge mode and passes the font size fs to this control and then to every child.
    */
   public void resizeNewChildrenFont(int fs){
      enlargeMode = true;
      super.resizeNewChildrenFont(fs);
      for(int i = 0; i < children.size(); i++){
         ((AbstractControl)children.get(i)).resizeNewChildrenFont(fs);
      }
   }

   /** Lays the peer out again after a size change */
   protected void resizeControl(boolean eduCheck){
      Container c = getContainerPeer();
      // Invalidating before validating makes AWT lay out this peer's children again.
      c.invalidate();
      c.validate();
   }

   /**
    * Called before a control is disposed of, so that a dialog can drop its
    * references to it (the dialog redefines this)
    */
   public void checkReferencedDialogControlsOnDispose(Control control) throws Throwable {
   }

   /** The active radio button among the children, null if none is active */
   protected Control getActiveBtnImpl(){
      // Returns the first direct child that is a radio button with a nonzero active value.
      for(int i = 0; i < children.size(); i++){
         Object o = children.get(i);
         if(o instanceof EBoxControl && ((EBoxControl)o).isRadioButton() && ((EBoxControl)o).getActive() != 0){
            return (Control)o;
         }
      }
      return null;
   }

   /** Whether the dialog is running a do */
   public boolean getInDo(){
      EDialog d = getDialog();
      return (d != null && d != this) ? d.getInDo() : false;
   }

   /** Whether the dialog maps the function key to a rule */
   public boolean isSpecificFKey(int key, int modifier){
      // Answers false without a dialog, or when this container is the dialog.
      EDialog d = getDialog();
      return (d != null && d != this) ? d.isSpecificFKey(key, modifier) : false;
   }

   /** The dialog's window */
   public javax.swing.JFrame getFrame(){
      // Gives null without a dialog, or when this container is the dialog.
      EDialog d = getDialog();
      return (d != null && d != this) ? d.getFrame() : null;
   }

   /** A control whose rule waits until the focus change ends */
   void setPendingControl(Control c){
      EDialog d = getDialog();
      // Without a dialog, or when this container is the dialog, the call is dropped.
      if(d != null && d != this){
         d.setPendingControl(c);
      }
   }

   Control getPendingControl(){
      // Gives null under the same conditions as setPendingControl.
      EDialog d = getDialog();
      return (d != null && d != this) ? d.getPendingControl() : null;
   }
}
