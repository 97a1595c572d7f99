/*
 * Lays out a tool bar whose child controls sit in one row or one column inside a JPanel peer that
 * has no layout manager. The position attribute, set through setAttributeValue or setPosition,
 * picks the axis: left and right stack the children downward, while top and bottom place them from
 * left to right. layout converts each visible child's size to pixels, lets the child lay itself
 * out, then sets its bounds directly and moves along the axis. getWidth and getHeight rebuild the
 * same arrangement in pixels, taking the maximum across the short axis and the sum along the long
 * one, and convert the total back to the tool bar's own units.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.services.protocols.dlg.Dlg;
import com.caldadex.services.tools.Scaling;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.ListIterator;

import javax.swing.JPanel;

public class EToolBar extends AbstractControlContainer {

    /////////////////////////////////////////////////////
    // class ToolBarPanel
    //
    // - Swing peer of the tool bar.
    // - An instance of ToolBarPanel is a Swing JPanel
    //   without a layout manager.
    ///////////////////////////////////////////////////
    class ToolBarPanel extends JPanel {
        public ToolBarPanel() {
            // With no layout manager, children keep exactly the bounds that layout assigns.
            super( null );
        }
        /** drops events the tool bar ignores */
        public void processEvent( AWTEvent e ){
            if( ignoreEvent( e ) ) return;
            super.processEvent( e );
        }
    } // class ToolBarPanel


    // constructor
    public EToolBar(){
        super();
        peer = new ToolBarPanel();
    }


    protected void finalize() throws Throwable {
        dispose();
    }

    public void dispose() {
        if( !isDisposed ){
            super.dispose();
            // position is cleared only after the superclass has disposed.
            position = null;
        }
    }


    public Object clone(){
        EToolBar clone = new EToolBar();
        cloneAttributes( clone );
        return clone;
    }

    // //////////// Layout management ////////////////
    public boolean layout( Dimension maxSizeInPix, Dimension layoutGrid, Scaling scaling ){

        // iterate over components
        Point p = new Point( 0, 0 );
        // The origin p starts at the panel's top-left corner and moves along the axis after each
        // placed child.
        int position = getPositionId();
        ListIterator it = children.listIterator();
        while( it.hasNext() ){
            AbstractControl ctrl = (AbstractControl) it.next();
            // Hidden children take no space and keep whatever bounds they had before.
            if( !ctrl.visible ) continue;

            // width/height of tool bar component still in layout grid units
            int width = ctrl.getWidth();
            int height = ctrl.getHeight();
            // Raster-sized children are in grid units times the grid cell, e.g. width 3 on a grid
            // width of 8 gives 24 px; the others are scaled and rounded, e.g. 30 at scaling.x 1.5
            // gives 45 px.
            if( ctrl.useRasterSize ){
                width *= layoutGrid.width;
                height *= layoutGrid.height;
            } else {
                width = (int) Math.round( (double) width * scaling.x );
                height = (int) Math.round( (double) height * scaling.y );
            }

            // calculate complete pxbounds of tool bar component
            Rectangle pxBounds = new Rectangle( p.x, p.y, width, height );

            // adjust bound to contents
            ctrl.layout( pxBounds.getSize(), layoutGrid, scaling );

            // set bounds
            ctrl.getPeer().setBounds( pxBounds );

            // adjust position for next component
            switch( position ){
                // Left and right bars form a column, so the next child starts below this one; top,
                // bottom and the id -1 fall to default and form a row.
                case LEFT:
                case RIGHT:
                    p.y += pxBounds.height;
                    break;
                default:
                    p.x += pxBounds.width;
            }
        }

        return false;
    }

    // //////////// Layout info ////////////////
    /**
     *  Get tool bar's width in layout grid units.
     */
    public int getWidth(){
        // calculate total size of tool bar
        // - short axis = maximum of widths of components
        // - long axis  = sum of widths of components
        int position = getPositionId();
        // Pixel total: the widest child for a vertical bar, the sum of widths for a horizontal
        // one.
        int totalWidthInPix = 0;
        Dimension gridInfo = null;
        Scaling scalingInfo = null;
        ListIterator it = children.listIterator();
        while( it.hasNext() ){
            AbstractControl ctrl = (AbstractControl) it.next();
            int width = ctrl.getWidth();
            if( ctrl.useRasterSize ){
                // Grid and scaling are fetched lazily, at most once per call, and only when a
                // child or the bar itself needs them.
                if( gridInfo == null ){
                    gridInfo = getLayoutGrid();
                }
                width *= gridInfo.width;
            } else {
                if( scalingInfo == null ){
                    scalingInfo = getScaling();
                }
                width = (int) Math.round( (double) width * scalingInfo.x );
            }
            // adjust width for next component
            switch( position ){
                case LEFT:
                case RIGHT:
                    // A left bar whose children are 24 px and 40 px wide is 40 px wide; a top bar
                    // with the same children is 64 px wide.
                    if( width > totalWidthInPix )
                        totalWidthInPix = width;
                    break;
                default:
                    totalWidthInPix += width;
            }
        }

        // convert to grid units
        int totalWidth;
        // The pixel total converts back using the bar's own sizing mode, not the children's: 64 px
        // on a grid width of 8 gives 8 units, and 64 px at scaling.x 1.5 rounds 42.67 to 43.
        if( useRasterSize ){
            if( gridInfo == null ){
                gridInfo = getLayoutGrid();
            }
            totalWidth = (int) Math.round( (double) totalWidthInPix / gridInfo.width );
        } else {
            if( scalingInfo == null ){
                scalingInfo = getScaling();
            }
            totalWidth = (int) Math.round( (double) totalWidthInPix / scalingInfo.x );
        }

        return totalWidth;
    }


    /**
     *  Get tool bar's height in layout grid units.
     */
    public int getHeight(){
        // calculate total size of tool bar
        // - short axis = maximum of heights of components
        // - long axis  = sum of heights of components
        int position = getPositionId();
        // Works like getWidth with the axes swapped: a column sums the heights, a row takes the
        // tallest child.
        int totalHeightInPix = 0;
        Dimension gridInfo = null;
        Scaling scalingInfo = null;
        ListIterator it = children.listIterator();
        while( it.hasNext() ){
            AbstractControl ctrl = (AbstractControl) it.next();
            int height = ctrl.getHeight();
            if( ctrl.useRasterSize ){
                if( gridInfo == null ){
                    gridInfo = getLayoutGrid();
                }
                height *= gridInfo.height;
            } else {
                if( scalingInfo == null ){
                    scalingInfo = getScaling();
                }
                height = (int) Math.round( (double) height * scalingInfo.y );
            }
            // adjust height for next component
            switch( position ){
                case LEFT:
                case RIGHT:
                    totalHeightInPix += height;
                    break;
                default:
                     // A top bar holding children of 2 and 3 grid units on a 10 px grid is 30 px
                     // tall, which a raster-sized bar converts back to 3 units.
                     if( height > totalHeightInPix )
                        totalHeightInPix = height;
                     break;
            }
        }

        // convert to grid units
        int totalHeight;
        if( useRasterSize ){
            if( gridInfo == null ){
                gridInfo = getLayoutGrid();
            }
            totalHeight = (int) Math.round( (double) totalHeightInPix / gridInfo.height );
        } else {
            if( scalingInfo == null ){
                scalingInfo = getScaling();
            }
            totalHeight = (int) Math.round( (double) totalHeightInPix / scalingInfo.y );
        }

        return totalHeight;
    }


    // ---- abstract ----------------------------------
    public String getClassName(){
        return CLASS_ATTR_NAME;
    }

    // ---- ToolBar specific ---------------------------
    // attributes
    // - position
    private String position = "top";
    /// Position constants
    public static final int LEFT   = 0;
    public static final int RIGHT  = 1;
    public static final int TOP    = 2;
    public static final int BOTTOM = 3;

    /**
     * Accepts the four names in any letter case and stores them as given; any other string falls
     * back to "top", and a null pos throws NullPointerException at the first comparison.
     */
    public void setPosition( String pos ){
        if( pos.equalsIgnoreCase( "top" ) ||
            pos.equalsIgnoreCase( "right" ) ||
            pos.equalsIgnoreCase( "bottom" ) ||
            pos.equalsIgnoreCase( "left" )){
            position = pos;
         }  else {
            position = "top";
         }
        // Every call, even one repeating the current value, calls setLayoutChanged and sets
        // isModified.
        setLayoutChanged();
         isModified = true;
     }

     /**
      * Maps the stored name to a constant ignoring case; -1 comes back only for a name outside the
      * four, which setPosition never stores, and layout then treats it as a row.
      */
     public int getPositionId(){
         if( position.equalsIgnoreCase( "top"    )) return TOP;
         if( position.equalsIgnoreCase( "right"  )) return RIGHT;
         if( position.equalsIgnoreCase( "bottom" )) return BOTTOM;
         if( position.equalsIgnoreCase( "left"   )) return LEFT;
         return -1;
     }

     public String getPosition(){
         return position;
     }


    // the tool bar is not laid out as an ordinary child
    public boolean layoutAsChild(){
        return false;
    }


    public boolean inToolBar(){
        return true;
    }


    public boolean isFocusable( boolean forKeyboardHorizontal ){
        return false;
    }


    // ---- drag/drop ---------------------------------
    public void enableDragDrop() {
        // Drag and drop on the bar is handled by a new DefaultDragDrop.
        setDragDropHandler( new DefaultDragDrop() );
    }

    // ---- attributes -------------------------------
    public static final String CLASS_ATTR_NAME = "ToolBar";
    private static final String POSITION_ATTR_NAME = "position";

    public int setAttributeValue( Dlg.Rq.SET rq, Dlg.Rs.STATUS rs ) throws Dlg.Status {
        // position is the only name in this class's map; an indexed request for it returns 8, and
        // other names go to the superclass.
        Integer attrId = (Integer) attributeList.get( rq.attr );
        if( attrId != null ){
            if( rq.index != null )
                return 8;
            switch( attrId.intValue() ){
                case POSITION_ATTR_ID:
                    setPosition( rq.getValueString() );
                    return 0;
                default:
                    return 1;
            }
         }
        return super.setAttributeValue( rq, rs );
    }


    public int getAttributeValue( Dlg.Rq.GET rq, Dlg.Rs.GET rs ) {
        Integer attrId = (Integer) attributeList.get( rq.attr );
        if( attrId != null ){
            if( rq.index != null )
                return 8;
            switch( attrId.intValue() ){
                case POSITION_ATTR_ID:
                    rs.setValueString( getPosition() );
                    return 0;
                default:
                    return 1;
            }
         }
        return super.getAttributeValue( rq, rs );
    }


    protected void cloneAttributes( EToolBar clone ){
        super.cloneAttributes( clone );
        // Going through setPosition checks the value again and marks the clone's layout as
        // changed.
        clone.setPosition( position );
        return;
    }


    private static final int POSITION_ATTR_ID = 0;
    /**
     * This map is private to the class and holds only position; names missing from it are resolved
     * by the superclass.
     */
    private static HashMap attributeList = new HashMap();
    static {
        attributeList.put( POSITION_ATTR_NAME, new Integer( POSITION_ATTR_ID ));
    }

} // class EToolBar
