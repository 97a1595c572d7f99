/*
 * Implements a progress bar control driven by named Dlg attribute requests and backed by a Swing
 * JProgressBar subclass. Set requests are looked up in a static name-to-id map and routed to
 * setters that only update fields and raise isModified or isPatternModified. Nothing reaches Swing
 * until eloq2swing copies the differing values onto the peer. Get requests read the same fields
 * back, and names missing from the map fall through to the superclass. The inner bar's getString
 * reads the owner's pattern field, so the painted text follows whatever pattern the control holds
 * at paint time.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.services.Application.StartUp;
import com.caldadex.services.protocols.dlg.Dlg;

import java.text.DecimalFormat;
import java.util.HashMap;

import javax.swing.JProgressBar;

public class EProgressBar extends AbstractControl {
    /**
     * The peer starts at 0 within 0..100 with its text painted; the shared attribute map is filled
     * by whichever instance is built first, so later instances skip the puts.
     */
    public EProgressBar() {  
        peer = new EJProgressBar();
        peer.setFont(StartUp.getDefaultFont());
        if ( attributeList.isEmpty() ) {
            attributeList.put(VALUE_ATTR_NAME, new Integer(VALUE_ATTR_ID));
            attributeList.put(MIN_ATTR_NAME, new Integer(MIN_ATTR_ID));
            attributeList.put(MAX_ATTR_NAME, new Integer(MAX_ATTR_ID));
            attributeList.put(DIRECTION_ATTR_NAME, new Integer(DIRECTION_ATTR_ID));
            attributeList.put(ORIENTATION_ATTR_NAME, new Integer(ORIENTATION_ATTR_ID));
            attributeList.put(TEXT_ATTR_NAME, new Integer(TEXT_ATTR_ID));
            attributeList.put(INDETERMINATE_ATTR_NAME, new Integer(INDETERMINATE_ATTR_ID));
        }
    }
   
    /**
     * Result codes: 8 for an indexed request, 1 for an unmatched id, 0 after applying the value;
     * names not in this class's map are left to the superclass.
     */
    public int setAttributeValue(Dlg.Rq.SET req, Dlg.Rs.STATUS rs) throws Dlg.Status {
        Integer attributeId = (Integer)attributeList.get(req.attr);
        if (attributeId != null) {
          if (req.index != null)
            return 8;  
          switch (attributeId.intValue()) {
            case VALUE_ATTR_ID :
                setValue(req.getValueInt());
                break;
            case MIN_ATTR_ID :
                setMinimum(req.getValueInt());
                break;
            case MAX_ATTR_ID :
                setMaximum(req.getValueInt());
                break;
            case DIRECTION_ATTR_ID :
                // Direction and orientation both write the single orientation field, so whichever
                // of the two is set last wins.
                setDirection(req.getValueInt());
                break;
            case ORIENTATION_ATTR_ID :
                setOrientation(req.getValueInt());
                break;
            case TEXT_ATTR_ID :
                setText(req.getValueString());
                break;
            case INDETERMINATE_ATTR_ID :
                setIndeterminate(req.getValueInt());
                break;
            default:
                return 1;
          }
          return 0;
        }
        else
          return super.setAttributeValue(req, rs);
    }

    /**
     * Uses the same result codes as setAttributeValue; direction and orientation are both derived
     * from the one orientation field, so for a vertical bar direction reads 0 and orientation
     * reads 1.
     */
    public int getAttributeValue(Dlg.Rq.GET req, Dlg.Rs.GET rs) {
        Integer attr = (Integer) attributeList.get(req.attr);
        if (attr != null ){
          if (req.index != null)
            return 8;  // We have no attributes with indices
          switch (attr.intValue()) {
            case VALUE_ATTR_ID:
              rs.setValueInt(getValue());
              break;
            case MIN_ATTR_ID:
              rs.setValueInt(getMinimum());
              break;
            case MAX_ATTR_ID:
              rs.setValueInt(getMaximum());
              break;
            case DIRECTION_ATTR_ID:
              rs.setValueInt(getDirection());
              break;
            case ORIENTATION_ATTR_ID:
              rs.setValueInt(getOrientation());
              break;
            case TEXT_ATTR_ID:
              rs.setValueString(getText());
              break;
            case INDETERMINATE_ATTR_ID:
              rs.setValueInt(getIndeterminate());
              break;
            default :
              return 1;
           }
           return 0;
         }
         else
           return super.getAttributeValue(req, rs);
    }
    
    public Object clone() {
        EProgressBar c = new EProgressBar();  
        cloneAttributes(c);
        return c;
    }
  
    /**
     * Copies through the setters so the clone is marked modified and its peer is updated on its
     * next eloq2swing; the text pattern is copied only when one is set, otherwise the clone keeps
     * a null pattern.
     */
    protected final void cloneAttributes(EProgressBar c) {
        super.cloneAttributes(c);
        c.setValue(getValue());
        c.setMinimum(getMinimum());
        c.setMaximum(getMaximum());
        c.setDirection(getDirection());
        c.setIndeterminate(getIndeterminate());
        if ( pattern != null )
            c.setText(getText());
    }
   
    public void dispose() {
        if (!isDisposed) {               
            super.dispose();
        }    
    }
    
    /**
     * Each staged property is compared with the peer first, so unchanged properties are not set
     * again; the superclass pass runs afterwards in all cases.
     */
    public void eloq2swing(boolean paintOnly) {
        if (
            isModified
         || isPatternModified
        ) {

            JProgressBar o = (JProgressBar)peer;           

            if (isModified) {

                if ( indeterminate != o.isIndeterminate() )
                  o.setIndeterminate(indeterminate);

                if ( minimum != o.getMinimum() )
                  o.setMinimum(minimum);

                if ( maximum != o.getMaximum() )
                  o.setMaximum(maximum);

                // The value is applied after the bounds, so Swing's range model constrains it
                // against the new minimum and maximum rather than the old ones.
                if ( value != o.getValue() )
                  o.setValue(value);            

                if ( orientation != o.getOrientation() )
                  o.setOrientation(orientation);            

            }

            if (isPatternModified) {
                isPatternModified = false;
                // With a pattern, the text computed from it by EJProgressBar.getString is stored
                // on the peer; without one, the stored string is cleared so the bar falls back to
                // Swing's own percentage text.
                o.setString(pattern == null ? null : o.getString());
            }
          
        }
        super.eloq2swing(paintOnly);
    }

    public void eloq2swingText() {
		// We do not have any editable content
    }		

    protected void finalize() throws Throwable {
        dispose();
    }
 
    public int getGenuineWidth() {
        return peer.getMinimumSize().width;
    }
    
    public boolean isFocusable(boolean is4TabGroups) {
      return false;
    }

    public String getClassName() {
      return CLASS_ATTR_NAME;
    }
  
    /**
     * The content is the text pattern, so this returns null when no pattern is set.
     */
    public String getContent() {
		return getText();
    }

    public void setContent(String str) {
		setText(str);
    }

    
    //////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // class EJProgressBar
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////////

    class EJProgressBar extends JProgressBar {

        public EJProgressBar() {
            this.setValue(0);
            this.setMinimum(0);
            this.setMaximum(100);
            this.setStringPainted(true);
        }

        /**
         * Replaces every "%%" with the rounded percentage complete: with min 0, max 200 and value
         * 50, getPercentComplete is 0.25, which formats as "25", so the pattern "Copying %%" shows
         * "Copying 25%".
         */
        public String getString() {
          if ( pattern == null )
            return super.getString();
          return pattern.replaceAll(
            "%%",
            new DecimalFormat("#0").format(100 * getPercentComplete()) + "%"
          );
        }

    }
  
  //////////////////////////////////////////////////////////////////////////////////////////////////////
  //
  // Attribute handling
  //
  //////////////////////////////////////////////////////////////////////////////////////////////////////

  private static final int VALUE_ATTR_ID       = 0;
  private static final int MIN_ATTR_ID         = 1;
  private static final int MAX_ATTR_ID         = 2;
  private static final int DIRECTION_ATTR_ID   = 3;
  private static final int ORIENTATION_ATTR_ID = 4;
  private static final int TEXT_ATTR_ID        = 5;
  private static final int INDETERMINATE_ATTR_ID = 6;

  /**
   * Shared by all instances; maps attribute names to the ids used in the switch statements and is
   * filled by the first constructor call.
   */
  private static HashMap attributeList = new HashMap();
  
  public static final String CLASS_ATTR_NAME="ProgressBar";
    private int value = 0;
  public static final String VALUE_ATTR_NAME = "value";
  public void setValue(int value) {
    this.value = value;
    isModified = true;
  }
  public int getValue() {
    return value;
  }
    private int minimum = 0;
  public static final String MIN_ATTR_NAME = "min";
  public void setMinimum(int minimum) {
    this.minimum = minimum;
    isModified = true;
  }
  public int getMinimum() {
    return minimum;
  }
    private int maximum = 100;  // Default value 
  public static final String MAX_ATTR_NAME = "max";
  public void setMaximum(int maximum) {
    this.maximum = maximum;
    isModified = true;
  }
  public int getMaximum() {
    return maximum;
  }
    // Both the direction and the orientation attribute map onto the Swing orientation;
    // a non-zero direction selects horizontal, a non-zero orientation selects vertical.
    private int orientation = JProgressBar.HORIZONTAL;
  public static final String DIRECTION_ATTR_NAME = "direction";
  /**
   * Any non-zero direction means horizontal and zero means vertical, the reverse sense of
   * setOrientation; for example setDirection(0) makes getDirection 0 and getOrientation 1.
   */
  public void setDirection(int direction) {
  	if ( direction != 0 )
        orientation = JProgressBar.HORIZONTAL;
    else
  	    orientation = JProgressBar.VERTICAL;
    isModified = true;
  }
  public int getDirection() {
    return (orientation == JProgressBar.HORIZONTAL ? 1 : 0);
  }
    public static final String ORIENTATION_ATTR_NAME="orientation";
    public static final String INDETERMINATE_ATTR_NAME = "indeterminate";
  public void setOrientation(int direction) {
  	if ( direction != 0 )
      orientation = JProgressBar.VERTICAL;
    else
  	  orientation = JProgressBar.HORIZONTAL;
    isModified = true;
  }
  public int getOrientation() {
    return (orientation == JProgressBar.VERTICAL ? 1 : 0);
  }
  private boolean indeterminate = false;
  public static final String TEXT_ATTR_NAME="text";
  public void setIndeterminate(int b) {
    indeterminate = (b != 0);
    isModified = true;
  }
  public int getIndeterminate() {
    return (indeterminate ? 1 : 0);
  }
  // Text pattern; "%%" is replaced by the percentage complete
  private String pattern = null;  
  /**
   * Tracked apart from isModified, so a text change alone still triggers the string update in
   * eloq2swing.
   */
  private boolean isPatternModified = false;
  public void setText(String s) {
    // An empty string clears the pattern; either way the flag is raised so eloq2swing refreshes
    // the peer's string.
    if ((s).length() == 0)
      pattern = null;
    else
      pattern = s;
    isPatternModified = true;
  }    
  public String getText () {
    return pattern;
  }    
}
