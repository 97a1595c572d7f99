package com.caldadex.services.jdlg.controls;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Vector;

/**
 * Layout manager that places components row by row in a grid with a fixed
 * number of columns. An AbstractControl given as constraint may span several
 * columns.
 */

public class PExtendedGridLayout implements LayoutManager2 {
  int  rows         = 2;
  int  columns      = 2;
  int  gapX         = 2;
  int  gapY         = 2;
  Insets layoutInsets  = null ;
  private HashMap peers          = null ;
  Vector layoutGrid     = null ;
  boolean prefUseWidth  = true;

  /**
   * Constructs PExtendedGridLayout.
   *
   * @param columns      - number of columns.
   * @param rows         - number of rows.
   * @param prefUseWidth - true to give components their preferred size.
   */
  public PExtendedGridLayout( int columns, int rows, boolean prefUseWidth) {
    this( columns, rows, new Insets(0,0,0,0), prefUseWidth) ;
  }

  /**
   * Constructs PExtendedGridLayout.
   *
   * @param columns      - number of columns.
   * @param rows         - number of rows.
   * @param layoutInsets - insets to hava additional free areas.
   * @param prefUseWidth - true to give components their preferred size.
   */
  public PExtendedGridLayout( int columns, int rows, Insets layoutInsets, boolean prefUseWidth) {
    this.rows           = rows ;
    // A column count of zero or less keeps the default of 2; rows is rebuilt from the components
    // on every layout.
    this.columns        = (columns > 0) ? columns : this.columns ;
    this.prefUseWidth   = prefUseWidth ;

    this.layoutInsets   = layoutInsets ;
    this.peers          = new HashMap() ;
  }

  /**
   * Sets gaps between cells.
   *
   * @param gapX - free space between columns.
   * @param gapY - free space between rows.
   */
  public void setGaps( int gapX, int gapY) {
    this.gapX = (gapX >= 0) ? gapX : this.gapX ;
    this.gapY = (gapY >= 0) ? gapY : this.gapY ;
  }

  /**
   * Sets layout insets.
   */
  public void setLayoutInsets( int top, int left, int bottom, int right) {
    // This writes into the Insets object given to the constructor, so a shared instance is changed
    // for every holder.
    layoutInsets.top    = top ;
    layoutInsets.left   = left ;
    layoutInsets.bottom = bottom ;
    layoutInsets.right  = right ;
  }

  /**
   * Lays out the components of the container in the grid.
   */
  public void layoutContainer( Container layoutContainer) {
    // The tree lock keeps the component list the same while the grid is built and the bounds are
    // set.
    synchronized( layoutContainer.getTreeLock()) {
      try {
        buildLayoutGrid( layoutContainer) ;
        // buildLayoutGrid must run first because it resets rows to the number of grid rows.
        int[] rowheight = new int[ rows ] ;
        int[] colwdith  = new int[ columns ] ;

        for( int i = 0; i < rows; i++) {
          rowheight[ i] = computeRowHeight( i) ;
        }

        for( int i = 0; i < columns; i++) {
          colwdith[ i] = computeColumnWidth( i) ;
        }

        Insets insets = layoutContainer.getInsets() ;
        // This adds to a copy of the container insets, so the container itself is not changed.
        insets.top += layoutInsets.top ;
        int x = insets.left + layoutInsets.left ;
        int y = -1 ;

        // layout all components
        for( int i = 0; i < columns; i++) {
          y = insets.top ;

          for( int j = 0; j < rows; j++) {
            Vector row = (Vector) layoutGrid.get( j) ;
            Component comp = (Component) row.get( i) ;

            // set control to grid position
            if( !(comp instanceof PExtendedGridLayout.Dummy)) {
              // IS LAST?
              boolean islastInRow = isLastComponent( row, i) ;

              // PREFERED
              if( prefUseWidth) {
                AbstractControl ctrl = (AbstractControl) peers.get( comp) ;
                int colspan = ((ctrl != null) ? ctrl.getColspan() : 1) ;

                if( colspan > 1) {
                  int width = 0 ;

                  for( int n = 0; n < colspan && (i + n) < columns; n++) {
                    // Each spanned column also adds one gap. Example: two columns of 50 with gapX
                    // 2 give 104.
                    width += colwdith[ i + n] + gapX ;
                  }

                  if( !islastInRow) {
                    // A spanning control that is not last in its row is kept to its preferred
                    // width so it does not reach the next control; the last one may widen to fill
                    // the spanned cells.
                    width = Math.min( width, comp.getPreferredSize().width) ;
                  }
                  else {
                    width = Math.max( width, comp.getPreferredSize().width) ;
                  }

                  comp.setBounds( x, y, width, comp.getPreferredSize().height) ;
                }
                else {
                  // Single cells use the preferred width, not the column width, so a cell can be
                  // narrower than its column.
                  comp.setBounds( x, y, getPreferredWidth( comp, ctrl), comp.getPreferredSize().height) ;
                }
              }

              // FORCE CELL'S SIZE
              else {
                comp.setBounds( x, y, colwdith[ i], rowheight[ j]) ;
              } // end of else
            } // end of if( !(comp instanceof Dummy))

            // Dummy cells still move y on, so each row keeps its height.
            y += rowheight[ j] + gapY ;
          } // end of for( int j = 0; j < rows; j++) GRID ROW

          x += colwdith[ i] + gapX ;
        } // end of for( int i = 0; i < columns; i++) GRID Column
      }
      catch( Exception ex) {}
    } // end of synchronized( layoutContainer.getTreeLock())
  } // end of layoutContainer( Container layoutContainer)

  /**
   * Minimum layout size.
   */
  public Dimension minimumLayoutSize( Container layoutContainer) {
    int h = 0 ;
    int w = 0 ;

    synchronized( layoutContainer.getTreeLock()) {
      try {
        buildLayoutGrid( layoutContainer) ;
        Insets insets = layoutContainer.getInsets() ;

        for( int i = 0; i < rows; i++) {
          h += computeRowHeight( i) ;
        }

        for( int i = 0; i < columns; i++) {
          w += computeColumnWidth( i) ;
        }

        // The gaps are counted only between cells, so n rows add n-1 gaps.
        h += ((rows - 1) * gapY + insets.top + insets.bottom + layoutInsets.top + layoutInsets.bottom) ;
        w += ((columns - 1) * gapX + insets.right + insets.left + layoutInsets.left + layoutInsets.right) ;

      }
      catch( Exception ex) {
        // If the grid cannot be built, the container's own preferred size is used, and 100 x 20 if
        // that fails too.
        try {
          return layoutContainer.getPreferredSize() ;
        }
        catch( Throwable t) {
          return new Dimension( 100, 20) ;
        }
      } // end of catch( Exception ex)
    } // end of synchronized( layoutContainer.getTreeLock())

    return new Dimension( w, h) ;
  }

  public Dimension preferredLayoutSize( Container layoutContainer) {
    return minimumLayoutSize( layoutContainer) ;
  }

  public void addLayoutComponent( String constraint, Component comp) {
  } // dummy

  private void buildLayoutGrid( Container container) throws Exception {
    Component[] components = container.getComponents() ;
    int col ;

    if( layoutGrid == null) {
      layoutGrid = new Vector() ;
    }
    else {
      layoutGrid.clear() ;
    }

    // walk through components and find row/cols
    for( int i = 0, n = components.length; i < n; ) {
      Vector newRow = new Vector() ;

      // A spanning control uses up col for every column it covers. The row can end up longer than
      // columns when a span runs past the last column, and columns past the count are not laid
      // out.
      for( col = 0; col < columns && i < n; i++,col++) {
        Component component = components[ i] ;
        AbstractControl ctrl = (AbstractControl) peers.get( component) ;
        newRow.addElement( component) ;
        int colspan = ((ctrl != null) ? ctrl.getColspan() : 1) ;

        if( colspan > 1) {
          // add dummy components for the further columns spanned by this one
          for( int j = 0; j < (colspan - 1); j++) {
            newRow.addElement( new Dummy()) ;
            col++ ;
          }
        }
      }

      // if row contains less element than columns, extend it
      if( newRow.size() < columns) {
        // Short rows are padded with Dummy cells up to columns, so row.get(i) is valid for every
        // column.
        for( int j = newRow.size() + 1; j <= columns; j++) {
          newRow.addElement( new Dummy()) ;
        }
      }

      layoutGrid.addElement( newRow) ;
    } // end of for( int i = 0, n = components.length; i < n; )

    // With no components the grid is empty, rows becomes 0 and the size is only gaps and insets.
    rows = layoutGrid.size() ;
  }

  private int computeColumnWidth( int column) throws Exception {
    // Starting at 1 keeps a column made only of spans or dummies at least one pixel wide.
    int max = 1 ;
    for( int i = 0; i < rows; i++) {
      Vector row = (Vector) layoutGrid.get( i) ;
      Component comp = (Component) row.get( column) ;

      // skip dummy
      if( !(comp instanceof PExtendedGridLayout.Dummy)) {
        AbstractControl ctrl = (AbstractControl) peers.get( comp) ;
        int width = getPreferredWidth( comp, ctrl) ;
        int colspan = ((ctrl != null) ? ctrl.getColspan() : 1) ;

        // Spanning controls are left out so they do not widen their first column; their width is
        // settled in layoutContainer.
        if( colspan < 2) {
          max = Math.max( max, width) ;
        }
      }
    }

    return max ;
  }

  private int computeRowHeight( int row) throws Exception {
    int max = 1 ;
    Vector rows = (Vector) layoutGrid.get( row) ;

    for( int i = 0; i < columns; i++) {
      Component comp = (Component) rows.get( i) ;

      // skip dummy
      if( !(comp instanceof PExtendedGridLayout.Dummy)) {
        int height = comp.getPreferredSize().height ;
        max = (height > max) ? height : max ;
      }
    }

    return max ;
  }

  /**
   * Override of java.lang.Object.finalize().
   */
  protected void finalize() throws Throwable {
    if( layoutGrid != null) {
      layoutGrid.clear() ;
      layoutGrid = null ;
    }

    layoutInsets = null ;

    if( peers != null) {
      peers.clear() ;
      peers = null ;
    }
  }

  public void addLayoutComponent( Component component, Object constraints) {
    synchronized( component.getTreeLock()) {
      // The constraint is stored whatever its type, but the layout later casts it to
      // AbstractControl, so any other type makes the layout fail and the catch skip it.
      peers.put( component, constraints) ;
    }
  }

  public void removeLayoutComponent( Component component) {
    synchronized( component.getTreeLock()) {
      peers.remove( component) ;
    }
  }

  public Dimension maximumLayoutSize( Container layoutContainer) {
    return minimumLayoutSize( layoutContainer) ;
  }

  public float getLayoutAlignmentX( Container layoutContainer) {
    return 0.5f ;
  }

  public float getLayoutAlignmentY( Container layoutContainer) {
    return 0.5f ;
  }

  public void invalidateLayout( Container layoutContainer) {
  }

  private boolean isLastComponent( Vector row, int col) throws Exception {
    boolean rez   = true ;
    int     count = row.size() ;

    for( int i = (col + 1); i < count; i++) {
      // A component counts as last when only Dummy cells follow it, including the padding after a
      // span.
      if( !(row.get( i) instanceof PExtendedGridLayout.Dummy)) {
        rez = false ;
        break ;
      }
    }

    return rez ;
  }

  private int getPreferredWidth( Component comp, AbstractControl ctrl) {
    int prefWidth = comp.getPreferredSize().width ;

    if( ctrl != null) {
      // Only these two control types supply their own width in place of the component's preferred
      // width.
      if( ctrl instanceof EPopText) {
        prefWidth = ((EPopText) ctrl).getPreferredControlWidth() ;
      }
      else if( ctrl instanceof PSpinText) {
        prefWidth = ((PSpinText) ctrl).getPreferredControlWidth() ;
      }
    }

    return prefWidth ;
  }

  // ==========================================================================
  private class Dummy extends Component {   // CLASS Dummy
  } // end of class Dummy
  //============================================================================
}
