/*
 * A toolbar control keeps its position and layout settings in fields and applies them to a Swing
 * peer only when eloq2swing runs. Each setter stores a value and raises isModified, and for
 * layout-related values also layoutIsModified. eloq2swing then moves the peer to its new
 * BorderLayout region in the parent, rebuilds the border for the orientation, installs or updates
 * the layout manager, clears the pending state and calls the superclass. Attribute reads and
 * writes by name go to the superclass first and fall back to GetSet_EToolBar.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.nonvisuals.GetSet_EToolBar;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.plaf.BorderUIResource;

import perform.PerformUtilities;

public class EToolBar extends AbstractControlContainer implements PIBarControls
{

  // attributes
  protected boolean   floatable = false;
  protected String    position = "top";

  public EToolBar()
  {
    JComponent toolBar =  PerformUtilities.isPerformToolBar ?
                       new EJToolBar() :
                       new EJToolBar2() ;
    // only the plain toolbar is made non-floatable
    if (!PerformUtilities.isPerformToolBar)
      ((JToolBar)toolBar).setFloatable(false);

    // Starts with a flow layout and the horizontal border (2 pixels above and below plus an etched
    // line), which matches the default "top" position before any eloq2swing run.
    toolBar.setLayout (new PFlowLayout());

    toolBar.setBorder(BorderFactory.createCompoundBorder
                      (
                        BorderFactory.createEmptyBorder(2,0,2,0),
                        BorderUIResource.getEtchedBorderUIResource()
                      ));

    peer = toolBar;
  }

  protected int getOrientation ()
  {
    // Only "top" and "bottom" give a horizontal bar; "left" and "right" give vertical, and
    // setNewPosition rewrites any other word to "top".
    return position.equals("top") || position.equals("bottom")? SwingConstants.HORIZONTAL :
                                                                SwingConstants.VERTICAL;
  };

  // static methods/fields ---------------------------------

  public static final String CLASS_ATTR_NAME    = "toolbar";
  public static final String FLOATABLE_ATTR_NAME  = "floatable";
  public static final String POSITION_ATTR_NAME   = "position";

  // get / set -----------------------------------------------------------
  public void setFloatable  (int value)
  {
  }

  public int getFloatable()
  {
    return 0;
  }//getFloatable

  public String getClassName() { return CLASS_ATTR_NAME;  }

  public void setPosition (String value)
  {
    // store data
    position=value;
    // Marks the position as chosen explicitly, so later SetPosition calls leave it alone; the
    // change takes effect on the next eloq2swing.
    isUserPosition=true;

    setNewPosition (position);
  }//setPosition

   // applies the position only if it was not set explicitly by the user
   public void SetPosition (String value)
   {
   	// Once setPosition has run, including through cloneAttributes, this method does nothing for
   	// the rest of the control's life.
   	if (isUserPosition==false)
   	{
      // store data
   	   position=value;

   	   setNewPosition (position);
   	}//if
   }//setPosition


  /**
   * Maps the position word to the BorderLayout constraint that eloq2swing uses when re-adding the
   * peer; matching is case-sensitive, so "Top" falls to the default branch.
   */
  protected void setNewPosition (String pos)
  {
    // store data
    if (pos.equals("top"))
      newPosition=BorderLayout.NORTH;
    else
    if (pos.equals("left"))
      newPosition=BorderLayout.WEST;
    else
    if (pos.equals("bottom"))
      newPosition=BorderLayout.SOUTH;
    else
    if (pos.equals("right"))
      newPosition=BorderLayout.EAST;
    else
    {
      // An unknown word such as "center" is replaced by "top", so getPosition reports what is
      // actually applied.
      position="top";
      newPosition=BorderLayout.NORTH;
    }//if

    // Both flags are raised because a new side can change the orientation, so the border and
    // layout manager must be redone as well as the placement in the parent.
    layoutIsModified=true;
    isModified=true;
  }

  public String getPosition()
  {
    return position;
  }

  public void eloq2swing(boolean inclDlg)
  {
    // не JToolBar а JComponent
    JComponent toolbar=(JComponent)peer;

    // Nothing here runs unless a setter has raised isModified; newPosition is non-null only after
    // a position change that has not yet been applied.
    if (isModified)
    {
      if (newPosition!=null)
      {
        // The peer must already sit in a parent that takes BorderLayout string constraints;
        // removing and re-adding it is how its region changes.
        Container parent=toolbar.getParent();
        parent.remove (peer);

        parent.add    (peer,newPosition);
      }//if

      if (layoutIsModified)
      {
        // Orientation follows the stored position word, so a gap or layout change without a
        // position change keeps the current direction.
        int newOrientation=getOrientation();

        // update border presentation
        if (newPosition!=null)
        {
	        // The border is rebuilt only when the side changed; the 2-pixel padding goes top and
	        // bottom for a horizontal bar, left and right for a vertical one.
	        toolbar.setBorder(newOrientation==SwingConstants.HORIZONTAL ?
	                          BorderFactory.createCompoundBorder
	                          (
	                            BorderFactory.createEmptyBorder(2,0,2,0),
	                            BorderUIResource.getEtchedBorderUIResource()
	                          ) :
	                          BorderFactory.createCompoundBorder
	                          (
	                            BorderFactory.createEmptyBorder(0,2,0,2),
	                            BorderUIResource.getEtchedBorderUIResource()
	                          ));
        }//if

        // update layout
        switch (layout)
        {
          // PFlowLayout
          case FLOW_LAYOUT_CODE:
          {
            // With the flow layout code, square selects a plain GridLayout instead of PFlowLayout;
            // a manager already of the right class is updated in place rather than replaced.
            if (!square)
            {
              // ---- PFlowLayout -------------------------------
              if (!(toolbar.getLayout() instanceof PFlowLayout ))
                toolbar.setLayout(new PFlowLayout(gap,newOrientation));
              else
              {
                ((PFlowLayout)toolbar.getLayout()).setGap(gap);
                ((PFlowLayout)toolbar.getLayout()).setOrientation(newOrientation);
              }//if
            }
            else
            // GridLayout
            {
              // ---- GridLayout -------------------------------

              GridLayout layoutManager;
              if (!(toolbar.getLayout() instanceof GridLayout))
              {
                layoutManager = new GridLayout();
                toolbar.setLayout(layoutManager);
              }//if
              else
                layoutManager = (GridLayout)toolbar.getLayout();

              // Only the gap on the active axis is set; a layout reused after an
              // orientation change keeps its old gap from before.
              if (newOrientation==SwingConstants.HORIZONTAL)
              {
                layoutManager.setHgap(gap);
                // One row lines all children up across, and GridLayout works out the column count
                // from the number of children, for example 5 buttons give 5 columns.
                layoutManager.setRows(1);
              }//if
              else
              {
                layoutManager.setVgap(gap);
                // Columns is set to 1 before rows is set to 0 because GridLayout rejects rows and
                // columns both being 0, and a new GridLayout starts with 0 columns; zero rows lets
                // the row count grow with the children.
                layoutManager.setColumns(1);
                layoutManager.setRows(0);
              }//if
            }//if

          }//block
          break;

          // PGridLayout
          case GRID_LAYOUT_CODE:
            // ---- PGridLayout -------------------------------
            if (!(toolbar.getLayout() instanceof  PGridLayout))

              toolbar.setLayout(new PGridLayout(gap,
                                                      newOrientation,
                                                      square,
                                                      alignment));
            else
            {
              ((PGridLayout)toolbar.getLayout()).setGap(gap);
              ((PGridLayout)toolbar.getLayout()).setOrientation(newOrientation);
              ((PGridLayout)toolbar.getLayout()).setSquare(square);
              ((PGridLayout)toolbar.getLayout()).setAlignment(alignment);
            }//if
            break;

          // BoxLayout
          case BOX_LAYOUT_CODE:
          {
            // ---- BoxLayout -------------------------------
			int axis=newOrientation==SwingConstants.HORIZONTAL ?
			                         BoxLayout.X_AXIS:
			                         BoxLayout.Y_AXIS;

			// BoxLayout needs the container it lays out; gap, square and alignment are not applied
			// to it.
			if (!(toolbar.getLayout() instanceof  BoxLayout))
	          toolbar.setLayout(new BoxLayout(toolbar, axis));
          }//block
            break;
        }//switch

        layoutIsModified=false;
      }//if

      // Clearing newPosition stops the next call from removing and re-adding the peer again.
      newPosition=null;
    }//if

    // The superclass call runs every time, whether or not anything above changed.
    super.eloq2swing(inclDlg);
  }//eloq2swing

  // get / set -----------------------------------------------------------
  public void setLayout   (int value)
  {
    // store data
    if (value>=FLOW_LAYOUT_CODE &&
        value<=BOX_LAYOUT_CODE)
    {
      // Codes outside 0 to 2 are ignored and raise no flags; for example setLayout(5) leaves the
      // current layout in place.
      layout=value;
      layoutIsModified=true;
      isModified=true;
    }//if
  }//setLayout
  public int getLayout ()
  {
     return layout;
  }//getLayout

  public void setGap      (int value)
  {
    // store data
    gap=value;
    layoutIsModified=true;
    isModified=true;
  }//setGap

  public int getGap ()
  {
     return gap;
  }//getGap

  public void setSquare   (int value)
  {
    // store data
    square=value==1;
    // Only 1 turns square on; 0, 2 or -1 all turn it off, and getSquare reports it back as 1 or 0.
    layoutIsModified=true;
    isModified=true;
  }//setSquare
  public int getSquare()
  {
     return square ? 1 : 0;
  }//getSquare

  public void setAlignment(int value)
  {
    // store data
    alignment=value;
    layoutIsModified=true;
    isModified=true;
  }//setAlignment
  public int getAlignment()
  {
     return alignment;
  }//getAlignment

  // ---------------------------------------------------------------
  public int     setter(SetMessage data, String attrName,
                           ControlsManager controlsManager)
  {
    // Attributes the superclass handles return its own result; only when it returns 8 is the name
    // passed on to GetSet_EToolBar together with this control.
    int ret=super.setter(data,attrName,controlsManager);
    if (ret!=8)
      return ret;
    else
      return GetSet_EToolBar.setter(data,this,attrName,controlsManager);
  }
  public int     getter(String attrName,
                           GetResponseMessage respData,
                           ControlsManager controlsManager)
  {
    // Reads follow the same order as writes: superclass first, GetSet_EToolBar only on a result of
    // 8.
    int ret=super.getter(attrName,respData,controlsManager);
    if (ret!=8)
      return ret;
    else
      return GetSet_EToolBar.getter(attrName,this,respData,controlsManager);
  }

  public String   toString()
  {
    String res="";
    res+="\n    - - - ClassName=" + this.getClass().getName() + " - - -";
    res+="\n      Position="      + position;
    for (int i=0;i<children.size();i++)
    {
      res+=children.get(i).toString() ;
    }//for
    return res;
  }

  // cloning
  public Object clone()
  {
          // The copy gets its own new peer from the constructor; only attribute values are copied,
          // and each copying setter raises the modified flags so the clone applies them on its
          // first eloq2swing.
          EToolBar result=new EToolBar();
          cloneAttributes(result);
          return result;
  }//clone

  protected void cloneAttributes(EToolBar destControl)
  {
    super.cloneAttributes(destControl);

    // reaction attributes
    destControl.setFloatable (getFloatable());
    // setPosition, not SetPosition, is used, so the clone counts its position as user-set even
    // when the source did not.
    destControl.setPosition  (position);

    // layout manager -------------

    // layout
    destControl.setLayout    (getLayout());

    // gap
    destControl.setGap       (gap);
    destControl.setSquare    (getSquare());
    destControl.setAlignment (getAlignment());
  }

  protected void finalize() throws Throwable
  {
    dispose();
  }

  // dispose -------------------------------
  public void dispose()
  {
    if (!isDisposed)
    {
      ((JComponent)peer).setLayout(null);
      ((JComponent)peer).setBorder(null);
      // Layout and border are dropped from the peer before the superclass dispose; position
      // becomes null afterwards, so getOrientation and setNewPosition must not run on a disposed
      // toolbar.
      super.dispose();
      position=null;
      newPosition = null;
    }//if
  };

// ---------------------------------
// JComponent Layout Attributes
// ---------------------------------
  public static final String LAYOUT_ATTR_NAME          = "layout";
  public static final String GAP_ATTR_NAME             = "gap";
  public static final String SQUARE_ATTR_NAME          = "square";
  public static final String ALIGNMENT_ATTR_NAME       = "alignment";

// Layout manager code constants
  private static final int FLOW_LAYOUT_CODE=0;
  private static final int GRID_LAYOUT_CODE=1;
  private static final int BOX_LAYOUT_CODE=2;


// Layout attributes
  protected int  layout          = FLOW_LAYOUT_CODE;
  protected int  gap             = 0;
  protected boolean square        = false;
  protected int  alignment       = 0;

  // Layout manager state
  protected boolean layoutIsModified = false;
  /**
   * BorderLayout constraint waiting for eloq2swing to apply it, or null when the peer is already
   * in place.
   */
  protected String  newPosition = null;
  /**
   * Set by setPosition and never cleared, it turns SetPosition into a no-op.
   */
  protected boolean isUserPosition = false;
}
