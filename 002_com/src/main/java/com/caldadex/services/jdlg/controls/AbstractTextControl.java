package com.caldadex.services.jdlg.controls;

import com.caldadex.services.protocols.dlg.Dlg;
import com.caldadex.services.tools.Scaling;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.HashMap;

import javax.swing.JComponent;

/**
 * AbstractTextControl is the base class for controls that show a text and
 * handle the {element:Text} attribute.
 */
public abstract class AbstractTextControl extends AbstractControl {
  
  public static final String TEXT_ATTR_NAME = "text";
  
  /**
   * Cleans this instance by calling {@link #dispose dispose}
   * 
   * @see #dispose
   */
  protected void finalize()
    throws Throwable {
    dispose();
  }

  /**
   * Cleans this instance by calling the super classes' method and sets the
   * {@link #text text} reference to <b>null</b>.
   * 
   * @see java.lang.Object#finalize
   */
  public void dispose() {
    if (!isDisposed) {
      super.dispose();
      text = null;
    }
  }
  
  protected void cloneAttributes (AbstractTextControl clone) {
    super.cloneAttributes (clone);
    clone.setText (getText());
  }


  /**
   * This method handles setting of the common jdlg {attributes:text} Attribute.
   * Any other attribute is passed on to the super class.
   * 
   * @param set
   *          Attribute that should be set
   * @param resp
   *          Response object which will contain the result to the function call
   * @return an int error code
   * @throws Status
   *          indicating whether the CommitLevel requires aborting the
   *          transaction
   */
  public int setAttributeValue (Dlg.Rq.SET set, Dlg.Rs.STATUS resp)
    throws Dlg.Status {
    // The attribute name is looked up in this class's own table first; names not found there fall
    // through to the super class.
    Integer id = (Integer) attributeList.get (set.attr);
    if (id != null) {
      // The text attribute is not indexed, so any index yields error code 8.
      if (set.index != null) return 8;
      switch (id.intValue()) {
        case TEXT_ATTR_ID:
          setText (set.getValueString());
          return 0;
      }
      // An id that is in the table but has no case here yields error code 1.
      return 1;
    }
    return super.setAttributeValue (set, resp);
  }


  /**
   * This method handles getting of the common jdlg {attributes:text} Attribute.
   * Any other attribute is passed on to the super class.
   * 
   * @param get
   *          Attribute that should be get
   * @param resp
   *          Response object which will contain the result to the function call
   * @return an int error code
   */
  public int getAttributeValue (Dlg.Rq.GET get, Dlg.Rs.GET resp) {
    Integer id = (Integer) attributeList.get (get.attr);
    if (id != null) {
      if (get.index != null) return 8;
      switch (id.intValue()) {
        case TEXT_ATTR_ID:
          resp.setValueString (getText());
          return 0;
      }
      return 1;
    }
    return super.getAttributeValue (get, resp);
  }
  
  /**
   * Transfers the model state to the Swing peer; the text is only transferred
   * when {@link #isModified isModified} is set.
   * @param force passed on to the super class
   */
  public void eloq2swing (boolean force) {
    // Both branches call the super class first; only a modified control also pushes its text to
    // the peer.
    if (!isModified) {
      super.eloq2swing (force); // Layout etc.
    }
    else {
      super.eloq2swing (force);
      eloq2swingText();
    }
  }


  /**
   * Empty hook for subclasses that show the text on their own peer type.
   */
  public void eloq2swingText() {
    ;
  }


  /**
   * Returns the Width that should be used for this item.
   * Unless a width has been set explicitly, it is calculated from the text,
   * the insets and the extra space of this control.
   * <p>If a width has been explicitly set, this
   * method will return that value without any further calculations.</p>
   * 
   * @return Width of this Widget
   */
  public int getWidth() {
    if (isWidthSet()) return super.getWidth();
    Scaling scale = getScaling();
    Insets insets = ((JComponent)peer).getInsets();
    Dimension extra = calcExtraSpace (scale);
    // The text width plus insets, extra space and one pixel, all in pixels.
    int width = fontReference.getStringWidth (this, text) + insets.left + insets.right + extra.width + 1;
    // In raster mode the pixel width is rounded up to whole grid cells, e.g. 95 pixels on a 10
    // pixel grid gives 10 cells; otherwise it is divided by the horizontal scale and rounded.
    if (useRasterSize) return (int)Math.ceil (((double)(width) / getLayoutGrid().width));
    else return (int)Math.round ((width / scale.x));
  }
  
  /**
   * Sets the Width and Height of the peer from the text size.
   * If the width of this Control has been set explicitly, nothing is done.
   * 
   * @param grid not used
   * @param fixSize raster size used when useRasterSize is set
   * @param scale reference to the scaling factors used for this dialog
   * @return <b>false</b> if the width has been set explicitly, otherwise <b>true</b>
   */
  public boolean layout (Dimension grid, Dimension fixSize, Scaling scale) {
    // An explicit width leaves the peer size untouched.
    if (isWidthSet()) return false;
    Insets insets = ((JComponent)peer).getInsets();
    Dimension extra = calcExtraSpace (scale);
    int width = fontReference.getStringWidth (this, text) + insets.left + insets.right + extra.width + 1;
    // The height is kept in layout units and converted to pixels below, by the raster height or by
    // the vertical scale.
    int height = getHeight();
    if (useRasterSize) height *= fixSize.height;
    else height = (int)Math.round (height * scale.y);
    Dimension d = peer.getSize();
    // Resizing only on a real change avoids needless Swing revalidation.
    if (d.width != width || d.height != height) peer.setSize (width, height);
    return true;
  }

  
// Information about the attribute {info:text}
//-----------------------------------------------
  
  /**
   * Holds the Text shown in the Widget.
   */
  protected String text = "";
  /**
   * defines a int representation of the text attribute used in the
   * <code>setAttributeValue</code> function.
   */
  private final static int TEXT_ATTR_ID = 0;

  /**
   * This method allows you to specify the String shown in the Widget.
   * 
   * @param text
   *          String to be shown in the Widget
   */
  public void setText (String text) {
    // Marks the control so the next eloq2swing pushes the text to the peer.
    this.text = text;
    isModified = true;
    // Only a width derived from the text can change, so an explicit width needs no new layout.
    if (!isWidthSet()) setLayoutChanged(); // maybe the width has changed!
  }

  /**
   * Return the String that is shown in the Widget.
   * 
   * @return the String shown in the Widget
   */
  public String getText() {
    return text;
  }

  /**
   * Holds all attributes defined in this class. The Value is a Integer id which
   * is used to find the attibute in the <code>setAttributeValue</code> function.
   */
  private static HashMap attributeList = new HashMap();
  static {
    // The attribute table is static and shared by all instances; ids must match the switch cases
    // above.
    attributeList.put (TEXT_ATTR_NAME, new Integer (TEXT_ATTR_ID));
  }

}
