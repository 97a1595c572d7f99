/*
 * Draws its own title bar for a window: a centred title label plus a close button, and, only when
 * the window is a JFrame, minimize and maximize buttons and mouse resizing at the frame's edges.
 * The panel listens to its own mouse events to move the window by dragging. It listens to the
 * window's component and window events to keep the maximize icon and the caption colours in step
 * with the window. The nested PTitleBarLayout puts the buttons as squares at the right edge and
 * gives the label the rest of the width. The nested BorderListener resizes through a separate
 * outline window and applies the final bounds on release. dispose detaches all of this once.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.services.Application.StartUp;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.MouseInputAdapter;

import perform.PerformUtilities;

public class PDecoTitleBar extends javax.swing.JPanel implements ActionListener
                                                                ,MouseListener
                                                                ,MouseMotionListener
                                                                ,ComponentListener
                                                                ,WindowListener   {

 // Eigene Titelleiste mit Minimieren-, Maximieren- und Schliessen-Knopf;
 // bei einem JFrame kann der Rahmen zusaetzlich mit der Maus in der Groesse geaendert werden.
     protected Window         frame        = null;
     /**
      * Press point in frame coordinates; mouseDragged uses it as the fixed anchor for moving the
      * window.
      */
     protected Point          oldLocation  = null;
     private   JLabel         label        = null;
     private   JButton        buttonMinimize=null;
     private   JButton        buttonMaximize=null;
     private   JButton        buttonClose  = null;
     private   ImageIcon      iconMinimize = null;
     private   ImageIcon      iconResize   = null;
     private   ImageIcon      iconMaximize = null;
     private   ImageIcon      iconClose    = null;
     /**
      * True while the maximize button shows the resize icon; only componentResized changes it,
      * once the frame reports its new state.
      */
     private   boolean        isMaximized  = false;
     /**
      * Set only for a JFrame, because only a JFrame has extended states here; it decides whether
      * the minimize and maximize buttons and the border listener exist.
      */
     private   boolean        isResizable  = false;
     /**
      * Guards dispose so that a second call, for example from finalize, does nothing.
      */
     private   boolean        isDisposed   = false;
     private   BorderListener borderListener=null;


 public PDecoTitleBar( Window frame
                      ,String title    ) throws Throwable {

  super() ;

  
  this.frame = frame ;

  // A window that is neither a JFrame nor a JDialog fails the cast inside setFrameBorder, and the
  // exception is swallowed there, so it gets no border.
  this.setFrameBorder() ;
  // The layout's constructor opens and disposes a temporary JFrame to measure the native title
  // height.
  this.setLayout( new PTitleBarLayout() ) ;
  
  this.setBorder(BorderFactory.createEtchedBorder()) ;

  this.setFont( StartUp.DefaultFont ) ;
  this.setBackground(UIManager.getColor("activeCaption")) ;

  label = new javax.swing.JLabel(title);
  Font font = StartUp.DefaultFont.deriveFont(Font.BOLD);
  label.setFont(font); 
  label.setHorizontalAlignment(SwingConstants.CENTER) ;
  label.setVerticalAlignment(SwingConstants.CENTER) ;
  label.setOpaque(false);
  label.setForeground(UIManager.getColor("activeCaptionText")) ;

  isResizable = this.frame instanceof JFrame ;

  if (isResizable) {
   // getIcon returns null when the resource cannot be loaded, and a button then simply has no
   // icon.
   iconMinimize  = getIcon("FrameMinimize.png");
   iconMaximize  = getIcon("FrameMaximize.png");
   iconResize    = getIcon( "FrameResize.png");
  }
  
  iconClose = getIcon("FrameClose.png");

  if (isResizable) {
   buttonMinimize = new JButton();
   buttonMinimize.setDefaultCapable(false);
   buttonMinimize.setIcon(iconMinimize);
   buttonMinimize.setFont(StartUp.DefaultFont);
   buttonMinimize.setToolTipText(PerformUtilities.getLanguageText("Minimieren","Minimize")) ;
   buttonMinimize.addActionListener(this);
   buttonMinimize.setActionCommand("minimize");
   // Not focusable, so a click on the button does not take keyboard focus away from the window's
   // content.
   buttonMinimize.setFocusable(false)           	 ;

   buttonMaximize = new JButton();
   buttonMaximize.setDefaultCapable(false);
   buttonMaximize.setFont(StartUp.DefaultFont);
   buttonMaximize.addActionListener(this);
   buttonMaximize.setActionCommand("maximize") ;
   buttonMaximize.setFocusable(false)           	 ;
  }

  buttonClose = new javax.swing.JButton();
  buttonClose.setDefaultCapable(false);
  buttonClose.setIcon(iconClose);
  buttonClose.setFont(StartUp.DefaultFont);
  buttonClose.setToolTipText(PerformUtilities.getLanguageText("Schliessen","Close")) ;
  buttonClose.addActionListener(this);
  buttonClose.setActionCommand("close") ;
  buttonClose.setFocusable(false)       ;

  // The order of adding matters: the layout treats child 0 as the label that fills the remaining
  // width and places all later children from the right edge leftwards.
  this.add(label);

  if (isResizable) {
   this.add(buttonMinimize);
   this.add(buttonMaximize);
  }

  this.add(buttonClose);

  if (isResizable) {
   // The first icon matches the frame's current state: a frame that is already maximized gets the
   // resize icon.
   isMaximized = (getFrameExtendedState() == Frame.MAXIMIZED_BOTH) ;
   if (!isMaximized) {
    buttonMaximize.setIcon(iconMaximize);
   } else {
    buttonMaximize.setIcon(iconResize);
   }
  }

  this.addMouseListener(this)       ;
  this.addMouseMotionListener(this) ;
 
  // Resize events keep the maximize icon in step, and activation events swap the caption colours.
  this.frame.addComponentListener(this) ;
  this.frame.addWindowListener(this) ;

  if (isResizable) {
   // Registered on the frame itself, so it gets the frame's mouse events and not those of the
   // title bar.
   borderListener = new BorderListener((JFrame) this.frame );
   this.frame.addMouseListener(borderListener);
   this.frame.addMouseMotionListener(borderListener);
  }

 }

 public void actionPerformed(ActionEvent e) {

  String command = e.getActionCommand();

  try {

   switch (command) {

    case "minimize": {

     setFrameExtendedState(Frame.ICONIFIED);

    }
    break;

    case "maximize": {

     // The toggle reads the flag only; the flag itself changes later in componentResized, when the
     // frame reports its new extended state.
     if (isMaximized == true) {

      setFrameExtendedState(Frame.NORMAL) ;

     } else {

      setFrameExtendedState(Frame.MAXIMIZED_BOTH) ;

     }
    }
    break;

    case "close": {
     // Das Fenster erhaelt ein WINDOW_CLOSING-Ereignis, damit seine eigene
     // Schliess-Behandlung ausgefuehrt wird.

     
     SwingUtilities.invokeLater(

                                new Runnable() {
                                 public void run() {
                                  Toolkit.getDefaultToolkit().
                                  getSystemEventQueue().
                                  postEvent
                                  (
                                   new WindowEvent
                                   ( PDecoTitleBar.this.frame
                                    ,WindowEvent.WINDOW_CLOSING)
                                   ) ;
                                 }
                                }

                             );
     
    }
    break;

   }

  } catch (Throwable f) {}

 }

 /**
  * Moves the window by the cursor's offset from the anchor, both in frame coordinates. Example:
  * press at (100,10), drag to (105,12): the delta is (5,2) and the frame moves by (5,2). After the
  * move the cursor is again at (100,10) relative to the frame, so the anchor never needs updating.
  */
 public void mouseDragged(MouseEvent event) {

  try {

   Point eventPt  = SwingUtilities.convertPoint(this
                                               ,event.getPoint()
                                               ,frame
                                               );
   int   deltaX   = eventPt.x - oldLocation.x ;
   int   deltaY   = eventPt.y - oldLocation.y ;
   Point newPt    = frame.getLocation();
   newPt.x       += deltaX   ;
   newPt.y       += deltaY   ;

   frame.setLocation(newPt) ;

  } catch (Exception f) {}

 }

 public void mouseMoved(MouseEvent event) {
 }

 /**
  * Records the anchor for the drag that follows.
  */
 public void mousePressed(MouseEvent event) {

  oldLocation = SwingUtilities.convertPoint
                                     (
                                      this
                                     ,event.getPoint()
                                     ,frame
                                     );
 }

 public void mouseReleased(MouseEvent event) {
 }

 public void mouseClicked(MouseEvent event) {
 }

 public void mouseEntered(MouseEvent event) {
 }

 public void mouseExited(MouseEvent event) {
 }

 public void componentShown(ComponentEvent event) {
 }

 public void componentHidden(ComponentEvent event){
 }

 public void componentMoved( ComponentEvent event ) {
 }

 /**
  * Compares the flag with the frame's real state in both directions, so maximizing by other means
  * also updates the icon. For a window that is not a JFrame, the state always reads NORMAL and the
  * flag stays false, so the absent maximize button is never touched.
  */
 public void componentResized( ComponentEvent event ){

  try {

   if (isMaximized) {

    if ( getFrameExtendedState() != Frame.MAXIMIZED_BOTH ) {

      buttonMaximize.setIcon( iconMaximize);
      isMaximized = false;

    }
   } else {

    if ( getFrameExtendedState() == Frame.MAXIMIZED_BOTH ) {

      buttonMaximize.setIcon( iconResize );
      isMaximized = true;

    }
   }

  } catch (Throwable ignore) {}

 }

 /**
  * Caption colours come from the current look and feel's activeCaption keys, so the bar looks like
  * the native active title.
  */
 public void windowActivated(WindowEvent event){

  this.setBackground(UIManager.getColor("activeCaption")) ;
  label.setForeground(UIManager.getColor("activeCaptionText")) ;

 }

 /**
  * Same swap using the inactive caption keys when the window loses activation.
  */
 public void windowDeactivated(WindowEvent event) {

  this.setBackground(UIManager.getColor("inactiveCaption")) ;
  label.setForeground(UIManager.getColor("inactiveCaptionText")) ;

 }

 public void windowClosed(WindowEvent event) {
 }

 public void windowClosing(WindowEvent event) {
 }

 public void windowDeiconified(WindowEvent event) {
 }

 public void windowIconified(WindowEvent event) {
 }

 public void windowOpened(WindowEvent event) {
 }

 
public void setTitle(String title) {
  label.setText(title);
}

/**
 * Builds the URL by plain concatenation of the base location for "performIcons" and the file name,
 * so the base must already end with a separator. Any failure, such as a malformed URL, gives null.
 */
protected ImageIcon getIcon(String fileName) {

  try {

   String  path      = PerformUtilities.getResource
                                                   (
                                                    "performIcons"
                                                   )
                     + fileName                    ;
   URL     url       = new URL(path)               ;
   ImageIcon retVal  = PerformUtilities.createImageIcon(url);

   return ( retVal );

  } catch (Throwable ignore) { }

  return(null);

}

 /**
  * Fixed-size layout: the label on the left and square buttons on the right, with the height of
  * the platform's native title bar when that can be measured.
  */
 class PTitleBarLayout implements LayoutManager2 {

  /**
   * Native title height: the top inset of a decorated frame minus its bottom inset.
   */
  private int frameInsetsTop = 0     ;

  public PTitleBarLayout() {

      // Hoehe der Titelleiste eines dekorierten Frames ermitteln
      JFrame frame             = new JFrame("LayoutSizes") ;
      // pack makes the frame displayable so that its insets are known. Example: top 31 and bottom
      // 8 give a height of 23.
      frame.pack();
      int    frameInsetsBottom = frame.getInsets().bottom      ;
      frameInsetsTop           = frame.getInsets().top - frameInsetsBottom;
      frame.dispose();
      
  }

  /**
   * Constraints are ignored; placement depends only on the order of the container's children.
   */
  public void addLayoutComponent(Component comp, Object constraints) {
    // Auch wenn diese Methode leer ist, darf sie nicht weggelassen werden.
  }

  public void addLayoutComponent(String name, Component comp) {
    // Auch wenn diese Methode leer ist, darf sie nicht weggelassen werden.
  } 

  public void invalidateLayout(Container c) {
     // Auch wenn diese Methode leer ist, darf sie nicht weggelassen werden. 
  }

  public void removeLayoutComponent(Component comp) {
    // Auch wenn diese Methode leer ist, darf sie nicht weggelassen werden. 
  }

  public float getLayoutAlignmentX(Container target) {
    // Auch wenn diese Methode nur einen festen Wert liefert, darf sie nicht weggelassen werden.   
    return 0.0f;
  }

  public float getLayoutAlignmentY(Container target) {
    // Auch wenn diese Methode nur einen festen Wert liefert, darf sie nicht weggelassen werden.
    return 0.0f;
  }

  /**
   * Maximum, preferred and minimum size are all the same, so the bar asks for one fixed size.
   */
  public Dimension maximumLayoutSize(Container target) {
    // Auch wenn diese Methode nur den tatsächlichen Wert der Dimension weiterreicht,
    // darf sie nicht weggelassen werden.
    return preferredLayoutSize(target);
  }

  public Dimension preferredLayoutSize(Container parent) {
    // Auch wenn diese Methode nur den tatsächlichen Wert der Dimension weiterreicht,
    // darf sie nicht weggelassen werden.
    return minimumLayoutSize(parent);
  }


  /**
   * For each child, the height is the larger of its font line height plus insets and its preferred
   * height. Buttons are only counted; other children add their width and may raise the tallest
   * height. The buttons are then made square at that height. Example: label width 120, height 23,
   * three buttons, panel insets 2 on every side: w = 2+2+120+3*23 = 193 and h = 2+2+23 = 27.
   */
  public Dimension minimumLayoutSize(Container parent) {

   synchronized (parent.getTreeLock()) {

    Insets     insets    = parent.getInsets();
    int        nComps    = parent.getComponentCount();
    int        w=0       ;
    int        ButtCnt   = 0;
    int        h         = insets.top + insets.bottom ;
    Component  c         = null;
    Dimension  d         = null;
    Insets     i         = null;
    FontMetrics fm       = null;
    int       maxHeight  = 0;
    int       minHeight  = 0;
    int       compHeight = 0;
    
    for (int n = 0 ; n < nComps ; n++) {
     c           = parent.getComponent(n);
     d           = c.getPreferredSize() ;
     fm          = c.getFontMetrics(c.getFont());
     minHeight   = fm.getHeight();
     // Every child must be a JComponent here, otherwise the cast throws.
     i           = ((JComponent) c).getInsets();
     minHeight   = minHeight + i.top + i.bottom ;
     compHeight  = Math.max(minHeight, d.height);
     
     if (c instanceof JButton) {
      
      ButtCnt++;
      
     
     } else {
      w += d.width  ;
      if (maxHeight < compHeight) { maxHeight = compHeight; }   
     }
     
    }
    
    // A measured native title height replaces the height from the fonts, even when the label would
    // be taller.
    if ( frameInsetsTop > 0 ) {
    
     maxHeight = frameInsetsTop;
     
    }
     
    // Knoepfe sind quadratisch
    w       = insets.left + insets.right + (w + (ButtCnt * maxHeight));
    h       = insets.top + insets.bottom + maxHeight;
   
    d         = new Dimension(w,h)    ;
    return d;

   } 
  }


  /**
   * Places children from the last to the first, each button as a square as high as the inner
   * height. Example: width 300, height 27, insets 2: compHeight is 23 and xComp starts at 294.
   * Close is placed at 271, maximize at 248, minimize at 225, and the label at x 2 with width 223.
   */
  public void layoutContainer(Container parent) {

    synchronized (parent.getTreeLock()) {

     Insets  insets = parent.getInsets()    ;
     int     nComps = parent.getComponentCount();
     Component c    = null               ;
     Dimension d    = null               ;
     int     w      = 0                  ;
     int     h      = 0                  ;
     int     compWidth = 0               ;
     int     compHeight= 0               ;
     int     xComp  = 0                  ;
     int     yComp  = insets.top         ;
 
     if (nComps == 0) { return; }

     
     h              = (parent.getHeight() - (insets.top + insets.bottom ));
     w              = (parent.getWidth () - (insets.left + insets.right  ));
     compHeight     = h;
     xComp          = w - insets.right;
     
     // Von rechts nach links: die Knoepfe rechts, das Label fuellt den Rest
     for (int i = nComps -1  ; i >= 0 ; i--) {
      c    = parent.getComponent       (i    );
      d    = c.getPreferredSize        (     );
      compWidth = d.width;
      
      // Child 0 takes all the width between the left inset and the leftmost button placed so far.
      if (i ==0) {
       
       compWidth = xComp - insets.left;
       xComp     = insets.left;
        
      } else { 
       compWidth = c.getPreferredSize    (   ).width;
       // Children other than buttons and child 0 keep their preferred width.
       if (c instanceof JButton) {
        compWidth = compHeight;
       }  
       xComp     = xComp - compWidth;
      }
            
      c.setBounds                ( xComp        // x    Position
                                  ,yComp        // y    Position 
                                  ,compWidth    // Breite
                                  ,compHeight   // Höhe
                                  ) ;
     
    }
   
   }

  }

  public String toString() {
    return this.getClass().getName();
  }

 }

 private void setFrameBorder() {

   try {

    if (frame instanceof JFrame){

     ((JFrame) frame).
     getRootPane().
     setBorder(BorderFactory.createEtchedBorder());

    } else {
 
     ((JDialog) frame).
     getRootPane().
     setBorder(BorderFactory.createEtchedBorder());

    }

   } catch (Throwable f) {}

 }

 /**
  * Only a JFrame has extended states; for other windows the call does nothing.
  */
 private void setFrameExtendedState(int aExtendedState) {

  try {

   if (frame instanceof JFrame) {
      ((JFrame) frame).setExtendedState(aExtendedState);
   }

  } catch (Throwable f){}

 }

 /**
  * Windows that are not a JFrame always report NORMAL, so the maximize logic never sees them as
  * maximized.
  */
 private int getFrameExtendedState() {

  try {

   if (frame instanceof JFrame) {

    return ( ((JFrame) frame).getExtendedState() ) ;

   } else {

    return Frame.NORMAL;

   }

  } catch (Throwable f) {}

  return (Frame.NORMAL);
 }

 /**
  * Resizes the frame by its edges: mouseMoved picks a direction and cursor, mousePressed shows an
  * outline window over the frame, mouseDragged resizes only that outline, and mouseReleased
  * applies the outline's bounds to the frame.
  */
 class BorderListener extends MouseInputAdapter implements SwingConstants {

     /**
      * 0 is not used by any of the eight compass constants inherited from SwingConstants, so it
      * means that the cursor is not on an edge.
      */
     protected final int RESIZE_NONE = 0;
     /**
      * Width in pixels of the sensitive band along each edge and corner.
      */
     protected final int resizeCornerSize = 8;
     JFrame frame = null;
     JWindow glassPane = null;

     /**
      * Last mouse position, relative to the frame while moving and to the outline while dragging,
      * and the chosen direction.
      */
     int eventX, eventY, resizeDir;

     boolean resizing = false;
     /**
      * Stored once, at the first resize press, and put back on every release.
      */
     Boolean alwaysOnTop = null;
     Dimension minSize = null;

     public BorderListener(JFrame frame) {
         this.frame = frame;
         // An undecorated window holding one etched panel that fills it through GridLayout,
         // serving as the visible outline during a drag.
         glassPane = new JWindow(   );
         glassPane.setLayout(new GridLayout());

         JPanel panel = new JPanel();
         panel.setBorder(BorderFactory.createEtchedBorder());
         glassPane.add(panel);
     }

     public void mouseClicked(MouseEvent e) {

     }

     /**
      * Ends a drag: puts back always-on-top, enlarges the outline to at least the minimum size
      * stored at the first press, hides it, then gives the frame those bounds. Example: outline
      * 150x80 with a minimum of 200x100 gives a frame of 200x100 at the outline's position.
      */
     public void mouseReleased(MouseEvent e) {
         if (resizing == true) {

          resizing = false;
          resizeDir = RESIZE_NONE;
          eventX = 0;
          eventY = 0;
          frame.setAlwaysOnTop(alwaysOnTop);
          Rectangle    r = glassPane.getBounds();

          if (r.width < minSize.width)     { r.width = minSize.width; }

          if (r.height < minSize.height) { r.height = minSize.height; }

          glassPane.setVisible(false);

          resizeFrame(frame, r.x, r.y, r.width, r.height);

         }
     }

     /**
      * Classifies the cursor by band. Example for a 400x300 frame: (3,150) gives WEST, (395,2)
      * gives NORTH_EAST, and (200,295) gives SOUTH, since 295 > 292 while 200 lies in neither side
      * band.
      */
     public void mouseMoved(MouseEvent e) {

      if (!frame.isResizable()   ) { return; }

      eventX      = e.getX();
      eventY      = e.getY();
      resizeDir   = RESIZE_NONE;

      // Only events from the frame itself are classified; for any other source the direction stays
      // none and the cursor is not changed.
      if (e.getSource() == frame) {

        if (eventX <= resizeCornerSize) {

         if (eventY < resizeCornerSize) {

          resizeDir = NORTH_WEST;

         } else if (eventY > frame.getHeight() - resizeCornerSize) {

          resizeDir = SOUTH_WEST;

         } else {

          resizeDir = WEST;

         }

       } else if (eventX >= frame.getWidth() - resizeCornerSize) {

        if (eventY < resizeCornerSize) {

         resizeDir = NORTH_EAST;

        } else if (eventY > frame.getHeight() - resizeCornerSize) {

         resizeDir = SOUTH_EAST;

        } else {

         resizeDir = EAST;

        }
       } else if (eventY <= resizeCornerSize) {

        if (eventX < resizeCornerSize) {

         resizeDir = NORTH_WEST;

        } else if (eventX > frame.getWidth() - resizeCornerSize) {

         resizeDir = NORTH_EAST;

        } else {

         resizeDir = NORTH;

        }
       } else if (eventY >= frame.getHeight() - resizeCornerSize) {

        if (eventX < resizeCornerSize) {

         resizeDir = SOUTH_WEST;

        } else if (eventX > frame.getWidth() - resizeCornerSize) {

         resizeDir = SOUTH_EAST;

        } else {

         resizeDir = SOUTH;

        }
       }

       Cursor cursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

       if (resizeDir != RESIZE_NONE) {

        switch (resizeDir) {

         case NORTH:
         cursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
         break;

         case NORTH_WEST:
         cursor = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
         break;

         case NORTH_EAST:
         cursor = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
         break;

         case SOUTH:
         cursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
         break;

         case SOUTH_WEST:
         cursor = Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
         break;

         case SOUTH_EAST:
         cursor = Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
         break;

         case EAST:
         cursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
         break;

         case WEST:
         cursor = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
         break;

        }
       }

       frame.setCursor(cursor);
      }
     }

     /**
      * Relies on the direction set by the mouseMoved before it; a press away from every edge
      * starts no resize.
      */
     public void mousePressed(MouseEvent e) {

      if (!frame.isResizable()   ) {

       resizing = false; return;

      }

      if (resizeDir == RESIZE_NONE) {

       resizing = false; return;

      }

      if (alwaysOnTop == null) {
       alwaysOnTop = new Boolean(frame.isAlwaysOnTop()         ) ;
       minSize = frame.getMinimumSize(         ) ;
      }

      // The outline starts exactly over the frame and takes over the resize cursor.
      glassPane.setBounds(frame.getBounds());
      glassPane.setCursor(frame.getCursor());

      // The frame stays above other windows during the drag; mouseReleased puts back the stored
      // setting.
      frame.setAlwaysOnTop(true);

      glassPane.setVisible(true);

      resizing = true;
     }

     /**
      * Converts the event into outline coordinates and takes the change since the last point. For
      * a north or west edge the outline's origin moves with the cursor, so the stored point is
      * moved back by the same amount. Example, WEST: the last x is 3, and a drag 10 px to the left
      * gives a converted x of -7 and diffX -10. The outline's x drops by 10, its width grows by
      * 10, and the stored x is back at 3. For east and south the origin stays, so the stored point
      * just follows the cursor.
      */
     public void mouseDragged(MouseEvent e) {

     if (! frame.isResizable()  ) { return; }

     if (resizing == true) {

      MouseEvent converted = SwingUtilities.convertMouseEvent(frame, e, glassPane);

      int w = 0;
      int h = 0;

      int x = glassPane.getX();
      int y = glassPane.getY();

      int diffX = (converted.getX() - eventX);
      int diffY = (converted.getY() - eventY);

      eventX = converted.getX();
      eventY = converted.getY();

      switch (resizeDir) {

       case NORTH:

       y += diffY;

       eventY -= diffY;

       w = glassPane.getWidth();
       h = glassPane.getHeight() - diffY;

       break;

       case NORTH_WEST:

       x += diffX;
       y += diffY;

       eventX -= diffX;
       eventY -= diffY;

       w = glassPane.getWidth() - diffX;
       h = glassPane.getHeight() - diffY;

       break;

       case NORTH_EAST:

       y += diffY;

       eventY -= diffY;

       w = glassPane.getWidth() + diffX;
       h = glassPane.getHeight() - diffY;

       break;

       case SOUTH:

       w = glassPane.getWidth();
       h = glassPane.getHeight() + diffY;

       break;

       case SOUTH_EAST:

       w = glassPane.getWidth() + diffX;
       h = glassPane.getHeight() + diffY;

       break;

       case EAST:

       w = glassPane.getWidth() + diffX;
       h = glassPane.getHeight();

       break;

       case SOUTH_WEST:

       x += diffX;

       eventX -= diffX;

       w = glassPane.getWidth() - diffX;
       h = glassPane.getHeight() + diffY;

       break;

       case WEST:

       x += diffX;

       eventX -= diffX;

       w = glassPane.getWidth() - diffX;
       h = glassPane.getHeight();

       break;
      }

      resizing = true;

      resizeFrame(glassPane, x, y, w, h);
     }
     }

     /**
      * When the cursor enters or leaves and no resize is running, the cursor goes back to the
      * default.
      */
     public void mouseEntered(MouseEvent e) {
      updateFrameCursor(  );
     }

     public void mouseExited(MouseEvent e) {
      updateFrameCursor(    );
     }

     /**
      * revalidate lays out the window's content again for its new size.
      */
     public void resizeFrame(Window f, int x, int y, int w, int h) {
         f.setBounds(x, y, w, h);
         f.revalidate();
         f.repaint();
     }

     void updateFrameCursor() {

      if (resizing == true        ) { return; }
      if (frame.getCursor() != Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)) {
       frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }
     }

     /**
      * Hides and disposes the outline window when this listener is collected.
      */
     protected void finalize() throws Throwable {

      frame = null;
      if (glassPane != null) {

       glassPane.setVisible(false);
       glassPane.dispose();
       glassPane    = null  ;
      }
      alwaysOnTop   = null  ;
      minSize       = null  ;

      super.finalize();

     }
 }

 protected void finalize() throws Throwable {
  dispose();
 }

 /**
  * Removes its listeners from the frame first, so that no further window or resize events reach a
  * panel being torn down. Then it strips and removes each child that exists.
  */
 public void dispose() throws Throwable {

  if (!isDisposed) {

    removeMouseListener(this);
    removeMouseMotionListener(this);
    
    if (frame != null) {

     frame.removeComponentListener(this);
     frame.removeWindowListener(this);

     if (borderListener != null) {

      frame.removeMouseListener(borderListener);
      frame.removeMouseMotionListener(borderListener);

      borderListener = null;

     }

     frame = null;

    }

    if (buttonMinimize != null) {

      buttonMinimize.setIcon  ( null    ) ;
      buttonMinimize.setBorder( null    ) ;
      buttonMinimize.removeActionListener(this) ;
      buttonMinimize.setToolTipText( null );
      remove(buttonMinimize)            ;

      buttonMinimize = null             ;

     }

     if (buttonMaximize != null) {

      buttonMaximize.setIcon  ( null    ) ;
      buttonMaximize.setBorder( null ) ;
      buttonMaximize.removeActionListener(this);
      buttonMaximize.setToolTipText( null );
      remove(buttonMaximize)            ;
      buttonMaximize = null             ;

     }

     if (buttonClose != null) {

      buttonClose.setIcon(null) ;
      buttonClose.setBorder( null ) ;
      buttonClose.removeActionListener(this);
      buttonClose.setToolTipText( null );
      remove(buttonClose)       ;
      buttonClose = null        ;

     }

     iconMinimize = null       ;
     iconResize   = null       ;
     iconMaximize = null       ;
     iconClose    = null       ;

     if ( label != null ) {

      remove(label)             ;
      label   = null            ;

     }

     oldLocation  = null         ;
     // With no layout, PTitleBarLayout is no longer asked to measure or place anything.
     this.setLayout(null)        ;
     this.setBorder(null)  ;
     isDisposed   = true         ;
     
    }

 }

 
}
