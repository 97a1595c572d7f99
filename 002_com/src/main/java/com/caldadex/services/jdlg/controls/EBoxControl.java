package com.caldadex.services.jdlg.controls;

import com.caldadex.services.tools.pkg;

import com.caldadex.services.Application.StartUp;
import com.caldadex.services.protocols.Dialog.DialogException;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

/**
 * The <code>EBoxControl</code> class represents the common base class for
 * eedt of type CheckBox and RadioButton.
 *
 * <source lang="java">
 * public class CheckTest
 * {
 *   public static void main( String[] args )
 *   {
 *     EBoxControl checkbox = new EBoxControl();
 *     checkbox.setX( 42 );
 *     checkbox.setY( 17 );
 *     checkbox.setWidth( 17 );
 *     checkbox.setHeight( 42 );
 *     checkbox.setText( "Test" );
 *     checkbox.setRadioButton( false );
 *     System.out.println( "Dumping a standard eedt CheckBox." );
 *     System.out.println( checkbox.toString() );
 *   }
 * }
 * </source>
 *
 * @see PushButtonControl
 * @see AbstractTextControl
 * @see AbstractControl
 * @see com.caldadex.services.jdlg.nonvisuals.Eloq
 */
public class EBoxControl extends AbstractTextControl implements ItemListener, KeyListener, MouseListener, ActionListener {


  /**
   * Sync the caldadex representation of this eedt
   * with the java-swing representation
   */
  public void eloq2swing() {
    // Nothing to push while the Caldadex side is unchanged, so Swing is not touched needlessly.
    if (!isModified) return;
    AbstractButton b = (AbstractButton) peer;
    // Selecting only on a difference avoids firing an ItemEvent that would re-enter
    // itemStateChanged.
    if (active != b.isSelected()) b.setSelected(active);
    super.eloq2swing();
  }


  public void eloq2swingText() {
    AbstractButton b = (AbstractButton) peer;
    // Sets only the filtered label; orgText keeps the unfiltered one.
    if (!text.equals(b.getText()))
    b.setText(text);
  }

  public void swing2eloq() {
    // Only read back from Swing when an event marked this control as changed through user
    // interaction.
    if (updatedInDo) {
      active = ((AbstractButton) peer).isSelected();
      super.swing2eloq();
    }
  }

  // ----------------------------------------------------------------------------------------------------------------------------------------

  /**
   * Called when this instance sends an {@link java.awt.event.ActionEvent}
   *
   * @param event The ActionEvent thrown
   */
  public void actionPerformed( ActionEvent event )
  {
    // Forwards the action to a programmatic click, so it takes the same ItemEvent path as a mouse
    // click.
    if ( pkg.trace && pkg.event )
          pkg.getTracer().write(this, "actionPerformed", "Event: " + event.toString() + "\n  Path: " + getPath(), "Event");

    ((AbstractButton)peer).doClick();
  }


  /**
   * Called when this instance sends an {@link java.awt.event.ItemEvent}
   *
   * @param event The ItemEvent thrown
   */
  public void itemStateChanged(ItemEvent event) {

    // Tracing costs a string build per event, so it runs only when both flags are on.
    if (pkg.trace && pkg.event)
          pkg.getTracer().write(this, "itemStateChanged", "Event: " + event.toString() + "\n  State= " + ((event.getStateChange() == ItemEvent.SELECTED) ? "SELECTED" : "DESELECTED") + "\n  Path: " + getPath(), "Event");


    // Item state is changing also during the initialization of the dialog,
    // while the parent is drawing; then no syncPoint() is invoked
    if (!parent.getInDraw()) {
      // Selection always updates the model; a radio selection also clears its siblings.
      if (event.getStateChange() == ItemEvent.SELECTED) {
        setActive(1);
        if (isRadioButton())
          // The other radio buttons in this group have to be deselected
          parent.unsetOtherRadioButtons(this);
      }
      else setActive(0);
      // If syncPoint() fails, restore the previous active state

      if(isRadioButton()){
        //radio buttons only sync when they became active
        if (getActive()==1 && !parent.syncPoint(this)) active = !active;
      }else if(!parent.syncPoint(this)) active = !active;

      // Lets swing2eloq() read the peer state back later.
      updatedInDo = true;
    }
    else {
      // parent is drawing: only a deselection is taken over
      if (event.getStateChange() == ItemEvent.DESELECTED) {
        // During draw only a deselection is recorded; a selection caused by initial drawing is
        // ignored.
        setActive(0);
        updatedInDo = true;
      } 
    }
  }

  /**
   * Called when this instance get the keyPressed event sent
   * by the {@link java.awt.event.KeyEvent}
   *
   * @param event The KeyEvent object thrown
   */
  public void keyPressed( KeyEvent event )
  {
    if ( pkg.trace && pkg.event )
      pkg.getTracer().write(this, "keyPressed", "Event: " + event.toString() + "\n  Path: " + getPath(), "Event");

    // Filtered events stop here, before navigation keys are examined.
    if ( consumeInputEvent( event ) )
      return;

    // Remembers that TAB or ENTER went down on this control, so its release alone, after focus
    // arrived from elsewhere, does not move focus again.
    if ( event.getKeyChar() == '\t' || event.getKeyChar() == KeyEvent.VK_ENTER)
    {
      navigationKeyPressed = true;
      event.consume();
    }
  }

  /**
   * Called when this instance get the keyTyped event sent
   * by the {@link java.awt.event.KeyEvent}
   *
   * @param event The KeyEvent object thrown
   */
  public void keyTyped( KeyEvent event ) {
    if ( pkg.trace && pkg.event )
      pkg.getTracer().write(this, "keyTyped", "Event: " + event.toString() + "\n  Path: " + getPath(), "Event");

    if ( consumeInputEvent( event ) )
      return;

    // Swallows TAB and ENTER so Swing does not apply its default handling to them.
    if ( event.getKeyChar() == '\t' || event.getKeyChar() == KeyEvent.VK_ENTER )
      event.consume();
  }

  /**
   * Called when this instance get the keyReleased event sent
   * by the {@link java.awt.event.KeyEvent}
   *
   * @param event The KeyEvent object thrown
   */
  public void keyReleased( KeyEvent event )
  {
    if ( pkg.trace &&
          pkg.event )
      pkg.getTracer().write(this, "keyReleased", "Event: " + event.toString() + "\n  Path: " + getPath(), "Event");

    if ( consumeInputEvent( event ) )
      return;

    if ( handleSpecificKeys( event.getKeyCode() ) )
      return;

    // Focus moves on release, and only when the press was also seen here; Shift reverses
    // direction.
    if ( event.getKeyChar() == '\t' || event.getKeyChar() == KeyEvent.VK_ENTER )
    {
      event.consume();
      if ( !navigationKeyPressed ) return;

      navigationKeyPressed = false;
      if ( event.isShiftDown() )
        setPreviousFocus();
      else
        setNextFocus();
      return;
    }

    // Any other key may move focus by arrow key.
    setFocusOnArrowKey( event );
  }

  /**
   * Called when this instance get the mouseClicked event sent
   * by the {@link java.awt.event.MouseEvent}
   *
   * @param event The MouseEvent object thrown
   */
  public void mouseClicked( MouseEvent event )
  {
    if ( pkg.trace && pkg.event )
      pkg.getTracer().write(this, "mouseClicked", "Event: " + event.toString() + "\n  Path: " + getPath(), "Event");

    // Called only for its filtering side effect; the result is not used.
    consumeInputEvent( event );
  }


  /**
   * Called when this instance get the mousePressed event sent
   * by the {@link java.awt.event.MouseEvent}
   *
   * @param event The MouseEvent object thrown
   */
  public void mousePressed( MouseEvent event )
  {
    if ( pkg.trace && pkg.event )
      pkg.getTracer().write(this, "mousePressed", "Event: " + event.toString() + "\n  Path: " + getPath(), "Event");

    consumeInputEvent( event );
  }

  /**
   * Called when this instance get the mouseReleased event sent
   * by the {@link java.awt.event.MouseEvent}
   *
   * @param event The MouseEvent object thrown
   */
  public void mouseReleased( MouseEvent event )
  {
    if ( pkg.trace && pkg.event )
      pkg.getTracer().write(this, "mouseReleased", "Event: " + event.toString() + "\n  Path: " + getPath(), "Event");

    if ( consumeInputEvent( event ) )
      return;

    // A release triggers a parent sync only when this control has its syncPoint attribute set.
    if ( parent != null )
      if ( this.syncPoint )
        parent.syncPoint( null );
  }

  /**
   * Called when this instance get the mouseEntered event sent
   * by the {@link java.awt.event.MouseEvent}
   *
   * @param event The MouseEvent object thrown
   */
  public void mouseEntered( MouseEvent event )
  {
    if ( pkg.trace && pkg.event )
      pkg.getTracer().write(this, "mouseEntered", "Event: " + event.toString() + "\n  Path: " + getPath(), "Event");
  }

  /**
   * Called when this instance get the mouseExited event sent
   * by the {@link java.awt.event.MouseEvent}
   *
   * @param event The MouseEvent object thrown
   */
  public void mouseExited( MouseEvent event ) {}



  /**
   * Return the actual width of the checkbox. EqObject' sizes
   * have to be bypassed to get the original minimum size
   * of radio buttons peers
   *
   * @return the actual width the control has
   */

  public int getGenuineWidth()
  {
    // Temporarily disables the size override so the look-and-feel minimum width is measured
    // instead of the control's own size. Both peer classes carry a separate flag, hence the two
    // branches.
    int genuineWidth;

    if ( isRadioButton() )
    {
      ERadioButton p = (ERadioButton) peer;
      p.bypassEqObjectSize = true;
      genuineWidth = p.getMinimumSize().width;
      // The flag must be reset, otherwise layouts would see the natural size instead of the
      // configured one.
      p.bypassEqObjectSize = false;
    }
    else
    {
      ECheckBox p = (ECheckBox) peer;
      p.bypassEqObjectSize = true;
      genuineWidth = p.getMinimumSize().width;
      p.bypassEqObjectSize = false;
    }

    return genuineWidth;
  }

  /**
   * Return a String object containing the fully class name of this instance
   *
   * @return the class name
   */
  public String getClassName()
  {
    // The class name depends on the current kind, so it may change after setRadioButton().
    if ( isRadioButton() )
      return RADIO_CLASS_ATTR_NAME;

    return CHECK_CLASS_ATTR_NAME;
  }

  /**
   * Set up the parent object of this control and
   * specify that this control must be repainted.
   *
   * @param container The parent Container of this Control
   */
  public int setParent( AbstractControlContainer container )
  {
    // Marking the control modified forces the next eloq2swing() to push state to the new parent.
    this.parent = container;
    isModified = true;
    return 0;
  }

  /**
   * Set the text that will be used to label this object
   * in modeless dialogs
   *
   * @param textObj The String object to set
   */
  public void setText( String textObj )
  {
    // Save the original string (modeless)
    orgText = textObj;

    // The filtered string (modal)
    StringBuffer modText = new StringBuffer();
    // Highlight characters are removed first, then the accelerator marker is taken out of the
    // text.
    textObj = filterASCIIHighlightChars( textObj );

    // Set the accelerator char
    char accl = getAcceleratorChar( textObj, modText );
    setKeyStroke(accl);

    // With an accelerator, the text without its marker is shown; otherwise the filtered text is
    // shown unchanged.
    if ( accl != 0 )
      super.setText( modText.toString() );
    else
      super.setText( textObj );

    // orgText is what getText() returns; the peer shows the filtered form.
    isModified = true;
  }

  /**
   * Returns the String object that represent the unmodified
   * text of the eedt
   *
   * @return the text of the eedt
   */
  public String getText() {
    return orgText;
  }


  /**
   * Set the active state of this control
   *
   * @param value An integer indicating the state , 1 stands for true, 0 for false
   */
  public void setActive(int value) {
    // Any value other than 1, including negatives, counts as inactive.
    if (value == 1) active = true;
    else active = false;

    isModified = true;
  }

  /**
   * Return the active state of this control
   *
   * @return 1 if the state is true, 0 otherwise
   */
  public int getActive() {
    if (active) return 1;
    else return 0;
  }

  /**
   * Return a String object containing the path name
   * of the active button of the enclosing RadioboxControl
   * Return an empty String if this control is not of kind Radiobutton
   *
   * @return the path of current active button
   */
  public String getActiveBtn() {

    // An empty string means no active radio button was found, or this control is a check box.
    Control ctrl = getActiveBtnImpl();

    if (ctrl == null)
      return "";
    else
      return ctrl.getPath();
  }

  /**
   * Find recursively the first RadioButton having an active
   * state set and return its reference.
   *
   * @return A reference to the control of kind radio set as active
   */
  protected Control getActiveBtnImpl() {

    // If this control is not of kind RadioButton
    // return immediately a null object
    if (!isRadioButton())
      return null;

    // Return if the active state is true
    if (active)
      return this;

    // Not active here, so the search is handed to the parent container.
    return parent.getActiveBtnImpl();
  }

  /**
   * Set the rule override state of this instance
   *
   * @param value An integer indicating the state , 1 stands for true, 0 for false
   */
  public void setRuleoverride(int value) {
    // Any value other than 1 clears the flag.
    if (value == 1) ruleOverride = true;
    else ruleOverride = false;
  }

  /**
   * Return the rule override state of this control
   *
   * @return 1 if the state is true, 0 otherwise
   */
  public int getRuleoverride() {
    if (ruleOverride) return 1;
    else return 0;
  }

  /**
   * Set the boolean value that indicate whether the
   * java peer control has to be of kind CheckBox or
   * RadioButton
   *
   * @param value A boolean stating which kind the java peer object has to be (true= radio).
   */
  public void setRadioButton( boolean value ) {

    radioButton = value;
    // The font is saved because a newly created peer starts with its own default font.
    Font oldFont = peer.getFont();

    // The peer is only replaced when its Swing class does not match the requested kind; otherwise
    // just listeners and font are re-applied.
    if ( ( peer instanceof JCheckBox ) && isRadioButton() )
    {
      if ( peer.getParent() == null )
      {
        // Create new peer object and release old one
        peer = new ERadioButton( this );
        ((ERadioButton)peer).setOpaque( false );
      }
      else
      {
        // The peer is placed in a container; before we can
        // replace it - it has to removed from its container
        Container parent = peer.getParent();
        // The old index is looked up so the new peer keeps the same place, and so the same tab
        // order, in the container.
        Component[] comps = parent.getComponents();
        Component target = null;

        // Find our peer object
        int idx;
        for ( idx = 0; idx < comps.length; idx++ )
        {
          if ( comps[idx] == peer )
            break;
        }

        // Listeners are detached so the discarded peer no longer calls back into this control.
        peer.removeFocusListener( this );
        peer.removeKeyListener( this );
        peer.removeMouseListener( this );
        ((AbstractButton)peer).removeItemListener( this );
        parent.remove( idx );
        peer = new ERadioButton( this );
        ((ERadioButton)peer).setOpaque( false );
        // Added with this control as constraint, so the layout can find its owner.
        parent.add( peer, this, idx );
      }
    }
    else if (   (peer instanceof JRadioButton) && ! isRadioButton() )
    {
      if ( peer.getParent() == null )
      {
        // Create new peer object and release old one
        peer = new ECheckBox( this );
        ((ECheckBox)peer).setOpaque( false );
      }
      else
      {
        // The peer is placed in a container; before we can
        // replace it - it has to removed from its container
        Container parent = peer.getParent();
        // Same index search as the radio case, so the check box keeps its slot.
        Component[] comps = parent.getComponents();
        Component target = null;

        // Find our peer object
        int idx;
        for ( idx = 0; idx < comps.length; idx++ )
        {
          if ( comps[idx] == peer )
            break;
        }

        peer.removeFocusListener( this );
        peer.removeKeyListener( this );
        peer.removeMouseListener( this );
        ((AbstractButton)peer).removeItemListener( this );
        parent.remove( idx );
        peer = new ECheckBox( this );
        ((ECheckBox)peer).setOpaque( false );
        parent.add( peer, this, idx );
      }
    }

    // Runs on every call, also when the peer was not replaced.
    peer.removeKeyListener( this );
    peer.removeFocusListener( this );
    peer.removeMouseListener( this );
    ((AbstractButton)peer).removeItemListener( this );
    peer.addKeyListener( this );
    peer.addFocusListener( this );
    peer.addMouseListener( this );
    ((AbstractButton)peer).addItemListener( this );
    // Restores the font saved before the peer may have been replaced.
    peer.setFont( oldFont );

    // Synchronize the eedt hierarchy
    isModified = true;
  }

  /**
   * Return the boolean value indicating that this control
   * is set up as radio button
   *
   * @return true if the control is of kind RadioButton, false otherwise.
   */
  public boolean isRadioButton() {
    return radioButton;
  }

  /**
   * Return the boolean value indicating that this control
   * is set up as radio button
   *
   * @return true if the control is of kind RadioButton, false otherwise.
   */
  public boolean getRadioButton() {
    return radioButton;
  }



  public String toString()
  {
    String res = super.toString();

    res += "\n    Active=" + active;
    res += "\n    isRadiobutton=" + radioButton;

    return res;
  }


  /**
   * Create an exact copy of this checkbox object
   *
   * @return An exact copy of this checkbox
   */
  public Object clone() {

    // Copies through the setters, so the copy gets its own peer and listeners rather than sharing
    // them.
    EBoxControl box = new EBoxControl();
    this.cloneAttributes(box);

    return box;
  }

  /**
   * Copy current checkbox attributes values to a target object
   * passed as parameter
   *
   * @param objToClone Target object, where copy object atributes
   */
  protected void cloneAttributes( EBoxControl objToClone ) {

    super.cloneAttributes( objToClone );

    objToClone.setActive( getActive() );
    // setRadioButton() rebuilds the copy's peer if needed, and it happens after setActive(), which
    // changes only the field.
    objToClone.setRadioButton( getRadioButton() );
    objToClone.setRuleoverride( getRuleoverride() );
  }

  /**
   * Main method resposible of the setting up existing control properties values
   *
   * @param attributeName The name of the property that will be set up
   * @param message The message object containing the values
   * @return Integer code indicating the attribute setting operation result
   */
  public int setAttributeValue( String attributeName, SetMessage message )
                                                           throws  DialogException {

    // Only attributes specific to this class are handled here; the rest go to the superclass.
    if ( attributeList.containsKey( attributeName ) ) {

      // This control is an instance of EBoxControl

      int attrID = ((Integer)attributeList.get( attributeName )).intValue();

      switch( attrID ) {
        case ACTIVE_ATTR_ID:
          setActive(  message.getValueInt() );
          break;
        case RULEOVERRIDE_ATTR_ID:
          setRuleoverride( message.getValueInt() );
          break;
      }

      // 0 reports success; names in the list but outside the switch still return 0.
      return 0;
    }

    // This control is not an instance of EBoxControl

    int result = super.setter( message, attributeName, getControlsManager() );

    // 8: attribute not found
    if ( result == 8 )
      attributeDiagnostic( attributeList, attributeName, "Setter" );

    // Code 8 from the superclass means the attribute is unknown at every level.
    return result;
  }

  /**
   * Main method resposible of the getting existing control properties values
   *
   * @param attributeName The name of the property that will be set up
   * @param response The message object accepting the values
   * @return Integer code indicating the attribute getting operation result
   */
  public int getAttributeValue( String attributeName, GetResponseMessage response ) {

    if ( attributeList.containsKey( attributeName ) ) {

      // This control is an instance of EBoxControl

      int attrID = ((Integer)attributeList.get( attributeName )).intValue();

      switch( attrID ) {
        case ACTIVE_ATTR_ID:
          response.setValueInt( getActive() );
          break;
        // activebtn can only be read; the setter has no branch for it.
        case ACTIVEBTN_ATTR_ID:
          response.setValueString( getActiveBtn() );
          break;
        case RULEOVERRIDE_ATTR_ID:
          response.setValueInt( getRuleoverride() );
          break;
      }

      return 0;
    }

    // This control is not an instance of EBoxControl

    int result = super.getter( attributeName, response, getControlsManager() );

    // 8: attribute not found
    if ( result == 8 )
      attributeDiagnostic( attributeList, attributeName, "Getter" );

    return result;
  }

  // List of all valid attributes with Control specific
  private static HashMap attributeList = new HashMap();

  // Attributes ID Constants
  private static final int ACTIVE_ATTR_ID = 0;
  private static final int ACTIVEBTN_ATTR_ID = 1;
  private static final int RULEOVERRIDE_ATTR_ID = 2;


  /**
   * Class Name And Radio Flag Constants
   */
  public static final String CHECK_CLASS_ATTR_NAME = "CheckBox";
  public static final String RADIO_CLASS_ATTR_NAME = "RadioButton";

  /**
   * Attributes Name Constants
   */
  public static final String ACTIVE_ATTR_NAME = "active";
  public static final String ACTIVEBTN_ATTR_NAME = "activebtn";
  public static final String RULEOVERRIDE_ATTR_NAME = "ruleoverride";


  // --- CONSTRUCTOR - FINALIZER -------------------------------------------------------------------------------------------------

  /**
   * CheckbBoxControl basic constructor
   */
  public EBoxControl() {
    // The peer is created after super(), so super() cannot see it yet.
    super();

    // A Checkbox is just a ToggleButton
    JCheckBox box = new ECheckBox( this );
    // Listeners go on the peer so the peer's events are routed into this control.
    box.addItemListener( this );
    box.addFocusListener( this );
    box.addKeyListener( this );
    box.addMouseListener( this );
    box.setOpaque( false );
    peer = box;

    setSensitive(1);
    peer.setFont(StartUp.getDefaultFont());

    // The attribute table is static and shared; it is filled by the first instance only.
    if ( attributeList.isEmpty() )
    {
      // Base
      attributeList.put( ACTIVE_ATTR_NAME, new Integer( ACTIVE_ATTR_ID ) );
      attributeList.put( ACTIVEBTN_ATTR_NAME, new Integer( ACTIVEBTN_ATTR_ID ) );
      attributeList.put( RULEOVERRIDE_ATTR_NAME, new Integer( RULEOVERRIDE_ATTR_ID ) );
    }

  }

  /**
   * Finalizer of checkbox class
   */
  protected void finalize() throws Throwable
  {
    // Detaches listeners when the object is collected.
    dispose();
  }

  public void dispose()
  {
    // Listeners are removed before super.dispose(), while the peer is still set.
    peer.removeFocusListener( this );
    peer.removeKeyListener( this );
    peer.removeMouseListener( this );
    ((AbstractButton)peer).removeItemListener( this );
    super.dispose();
    orgText = null;
  }

  // ---------------------------------------------------------------------------------------------------------------


  // Checkbox or radio state, these boolean values indicates
  // the checked status in case of CheckBox instance and
  // the selected value in case of RadioButton instance
  protected boolean active = false;

  // boolean value indicating if this instance is of kind
  // RadioButton or not
  protected boolean radioButton = false;

  // The unfiltered label text
  protected String orgText = "";

  // Attribute indicating that this instance has to be
  // overridden in case of Rule attribute post setting up.
  protected boolean ruleOverride = false;

  // Set when TAB or ENTER was pressed on this control
  private boolean navigationKeyPressed = false;


  static class ECheckBox extends JCheckBox implements EventFilter
  {
    private boolean allowEvents;
    public boolean bypassEqObjectSize;
    private final EBoxControl owner;

    public ECheckBox( EBoxControl owner )
    {
      super();
      this.owner = owner;
      allowEvents = true;
      bypassEqObjectSize = false;
    }

    /**
     * While events are blocked only input events are dropped, so paint and focus events still
     * reach the component.
     */
    public void processEvent( AWTEvent event )
    {
      if ( !allowEvents )
        if ( event instanceof InputEvent )
          return;

      super.processEvent( event );
    }

    public void allowEvents( boolean value )
    {
      allowEvents = value;
    }

    /**
     * Zero insets let the box fill the exact size given by the control.
     */
    public Insets getInsets() {
      return new Insets(0,0,0,0);
    }

    public boolean isManagingFocus() {
      return true;
    }

    /**
     * By default the control's configured size is reported, so layouts keep the dialog geometry;
     * the flag gives the natural size.
     */
    public Dimension getPreferredSize() {
      if ( bypassEqObjectSize )
        return super.getPreferredSize();
      else
        return owner.getSize();
    }
    public Dimension getMaximumSize() {
      if ( bypassEqObjectSize )
        return super.getMaximumSize();
      else
        return getPreferredSize();
    }
    public Dimension getMinimumSize() {
      if ( bypassEqObjectSize )
        return super.getMinimumSize();
      else
        return getPreferredSize();
    }
  }

  /**
   * Mirror of ECheckBox for radio buttons; keep both classes in step.
   */
  static class ERadioButton extends JRadioButton implements EventFilter
  {
    private boolean allowEvents;
    public boolean bypassEqObjectSize;
    private final EBoxControl owner;

    public ERadioButton( EBoxControl owner )
    {
      super();
      this.owner = owner;
      allowEvents = true;
      bypassEqObjectSize = false;
    }

    /**
     * Same input-event filtering as in ECheckBox.
     */
    public void processEvent( AWTEvent event )
    {
      if ( !allowEvents )
        if ( event instanceof InputEvent )
          return;

      super.processEvent( event );
    }

    public void allowEvents( boolean value )
    {
      allowEvents = value;
    }

    public Insets getInsets() {
      return new Insets(0,0,0,0);
    }

    public boolean isManagingFocus() {
      return true;
    }

    /**
     * Reports the control's size unless the flag is set, same as ECheckBox.
     */
    public Dimension getPreferredSize() {
      if ( bypassEqObjectSize )
        return super.getPreferredSize();
      else
        return owner.getSize();
    }
    public Dimension getMaximumSize() {
      if ( bypassEqObjectSize )
        return super.getMaximumSize();
      else
        return getPreferredSize();
    }
    public Dimension getMinimumSize() {
      if ( bypassEqObjectSize )
        return super.getMinimumSize();
      else
        return getPreferredSize();
    }
  }
}
