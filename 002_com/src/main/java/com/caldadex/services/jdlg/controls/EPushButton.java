/*
 * Implements a push button control that maps Dlg attribute requests onto a Swing JButton subclass,
 * adding an icon, a pressed icon, a text position and accelerator handling on top of the shared
 * button behaviour. Setters only stage fields and raise modified flags; eloq2swing later copies
 * staged icons and the text position to the peer, and eloq2swingText copies the text. The control
 * listens to its own peer's actions and keys and cooperates with the rule manager for focus
 * colouring and for firing the button's rule. Icons are wrapped in a scalable ImageIcon, so
 * painting and extra-space calculation both follow the current scaling.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.services.Application.StartUp;
import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.protocols.dlg.Dlg;
import com.caldadex.services.tools.GraphicsTool;
import com.caldadex.services.tools.HtmlTool;
import com.caldadex.services.tools.Scaling;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.ImageObserver;
import java.net.URL;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class EPushButton 
    extends AbstractButtonControl
    implements ActionListener, MouseListener {

/**
 * The control registers itself as the peer's action and key listener, and dispose removes them
 * again; disabling focus traversal keys lets Tab arrive as an ordinary key event instead of moving
 * Swing focus.
 */
public EPushButton() {
    super();

    EJButton o = new EJButton();
    o.addActionListener(this);
    o.addKeyListener(this);
    o.setDefaultCapable(false);
    o.setFont(StartUp.getDefaultFont());
    o.setFocusTraversalKeysEnabled(false);

    // The look-and-feel background of the first button built is kept in a static field and used by
    // every instance to restore its colour when focus leaves.
    if ( plafBgc == null ) {
      plafBgc = o.getBackground();
    }

    peer = o;
    setSensitive(1);
    // Starting true means fireButtonRule forces a rule override for a button that cannot take
    // focus.
    ruleOverride = true;
}

protected void finalize() throws Throwable {
  dispose();
}

public void dispose() {
  // The isDisposed guard makes repeated calls, including the one from finalize, do nothing after
  // the first.
  if ( !isDisposed ) {
    
    EJButton o = (EJButton)peer;
    o.removeActionListener(this);
    o.removeKeyListener(this);
    o.removeMouseListener(this);
    
    super.dispose();
    origText = null;
    textpos = null;
    if ( icon != null ) {
      icon.dispose();
      icon = null;
    }
    urlIcon = null;
    if ( iconPressed != null ) {
      iconPressed.dispose();
      iconPressed = null;
    }
    urlIconPressed = null;
  }
}

public Object clone() {
  EPushButton c = new EPushButton();  
  cloneAttributes(c);
  return c;
}

public void cloneAttributes(EPushButton c) {
  super.cloneAttributes(c);
  c.setBorder(getBorder());
  c.setIconurl(getIconurl());
  c.setIconPressed(getIconPressed());
  c.setTextpos(getTextpos());
}

// Attribute handling


public int setAttributeValue(Dlg.Rq.SET req, Dlg.Rs.STATUS rs) throws Dlg.Status {
  Integer idObj = (Integer)EPushButton.attributeList.get(req.attr);
  // Result codes: 8 for an indexed request, 1 for an unmatched id, 0 otherwise; border and adjust
  // are accepted but change nothing, and unknown names go to the superclass.
  if ( idObj != null ) {
    if ( req.index != null )
      return 8;  
    int id = idObj;
    switch ( id ) {
      case BORDER_ATTR_ID:
        setBorder(req.getValueInt());
        break;
      case ICONURL_ATTR_ID:
        setIconurl(req.getValueString());
        break;
      case ICONPRESSED_ATTR_ID:
        setIconPressed(req.getValueString());
        break;
      case TEXTPOS_ATTR_ID:
        setTextpos(req.getValueString());
        break;
      case ADJUST_ATTR_ID:
        break;
      default:
        return 1;
    }
    return 0;
  }
  else {
    return super.setAttributeValue(req, rs);
  }
}

public int getAttributeValue(Dlg.Rq.GET req, Dlg.Rs.GET rs) {
  Integer idObj = (Integer)attributeList.get(req.attr);
  if ( idObj != null ) {
    if ( req.index != null )
      return 8;  
    int id = idObj;  
    switch ( id ) {
      case BORDER_ATTR_ID:
        rs.setValueInt(getBorder());
        break;
      case ICONURL_ATTR_ID:
        rs.setValueString(getIconurl());
        break;
      case ICONPRESSED_ATTR_ID:
        rs.setValueString(getIconPressed());
        break;
      case TEXTPOS_ATTR_ID:
        rs.setValueString(getTextpos());
        break;
      case ADJUST_ATTR_ID:
        rs.setValueInt(0);
        break;
      default:
        return 1;
    }
    return 0;
  }
  else
    return super.getAttributeValue(req, rs);
}

public void eloq2swing(boolean paintOnly) {

  // While the rule manager holds focus on this button, the focus colour is applied and Swing focus
  // requested on every pass; otherwise only the override flag is cleared.
  ControlsManager.RuleManager ruler = this.getRuleManager();

  if ( ruler != null ) {
    if ( ruler.getFocus() == this ) {
      if ( this.focusColor != null ) {
        overrideBackground = true;
        peer.setBackground(this.focusColor);
      }
      requestFocusInWindow(peer);    
    }
    else
      overrideBackground = false;
  }

  if (
    isModified
  ) {

    EJButton o = (EJButton)peer;

    if ( this.modifiedIcon ) {
      o.setIcon(icon);
      this.modifiedIcon = false;
    }

    if ( this.modifiedIconPressed ) {
      o.setPressedIcon(iconPressed);
      this.modifiedIconPressed = false;
    }

    // The text position is applied only once an icon exists and the position is non-empty; until
    // then the flag stays raised and the change is retried on a later pass.
    if ( this.modifiedTextPos
      && icon != null
      && this.textpos.length() > 0
    ) {
      new TextPositionSetter(o, this.textpos).execute();
      this.modifiedTextPos = false;
    }

  }

  super.eloq2swing(paintOnly);

}

public void eloq2swingText() {

  EJButton o = (EJButton)peer;
  // If setting the text throws, the error is logged with the control path and the text is set
  // again after passing through HtmlTool.text.
  if ( ! text.equals(o.getText()) ) {
    try {
      o.setText(text);
    }
    catch ( java.lang.Throwable t ) {
      System.err.println("'" + getPath() + "' " + t + ": PushButton = \"" + text + "\"");
      o.setText(HtmlTool.text(text));
    }
  }

}

public void mouseReleased(MouseEvent e) {

  // Right-button and otherwise consumed releases stop here and never reach the superclass
  // handling.
  if ( consumeRightMouseButtonEvent(e) )
    return;
  if ( consumeInputEvent(e) )
    return;
  super.mouseReleased(e);
}

public void focusReceived(AbstractControl previous) {

  if ( this.focusColor != null ) {
    overrideBackground = true;
    peer.setBackground(this.focusColor);
  }
  super.focusReceived(previous);
}

public void focusLost(AbstractControl next) {

  // An explicit background takes precedence over the stored look-and-feel colour when restoring
  // after focus leaves.
  if ( peer != null ) {
    peer.setBackground(
      this.bgc != null
      ? this.bgc
      : plafBgc
    );
  } 
  overrideBackground = false;
  super.focusLost(next);
}

/**
 * Without focus, a focusable button prepares an override and asks the rule manager for focus,
 * while a non-focusable one forces the override only when ruleOverride is set; the rule is fired
 * in either case and the result is always true.
 */
public boolean fireButtonRule() {

  ControlsManager.RuleManager ruler = this.getRuleManager();
  if ( ruler.getFocus() != this ) {

    if ( this.isFocusable(false) ) {
      ruler.prepareOverride(this);
      ruler.requestFocus(this);
    }
    else if ( ruleOverride )
     ruler.forceOverride();

  }

  ruler.fireRule(this);
  return true;
}

/**
 * Width is 8 plus, with an icon, its scaled width and a gap of 4; height is 4. For a 16-wide icon
 * at x scaling 1.5 the width is 8 + 24 + 4 = 36. The pressed icon is rescaled but adds no width.
 */
public Dimension calcExtraSpace(Scaling scale){
  int w = 8;
  EJButton o = (EJButton)peer;
  PushButtonIcon icon = (PushButtonIcon)o.getIcon();
  if ( icon != null ) {
    icon.setScaling(scale);
    w += icon.getIconWidth() + 4;
  }
  PushButtonIcon iconPressed = (PushButtonIcon)o.getPressedIcon();
  if ( iconPressed != null ) {
    iconPressed.setScaling(scale);
  }
  return setExtraSpace(w, 4);
}

public String getClassName() {
  return CLASS_ATTR_NAME;
}

/* Overridden to take the accelerator character from the text and to
    register it as key stroke; the displayed text has it removed */
public void setText(String s) {
    // Unchanged input returns at once, so the accelerator and keystroke are not recomputed.
    if ( !origText.equals(s) ) {
        origText = s;
    }
    else
        return;

    s = filterASCIIHighlightChars(s);
    StringBuffer sb = new StringBuffer();
    char mneu = getAcceleratorChar(s, sb);
    // The keystroke is updated even when the returned char is 0; the buffered text is displayed
    // only when a non-zero char was found, otherwise the filtered text is.
    setKeyStroke(mneu);
    if ( mneu != 0 ) {
        super.setText(sb.toString());
    }
    else {
        super.setText(s);
    }
}

/* The complete text as passed, including highlight and mnemonic characters */
public String getText() {
    return origText;
}

/**
 * Setting a border is ignored and getBorder always reports 0.
 */
public void setBorder(int b) {
}

public int getBorder() {
  return 0;
}

public void setIconurl(String url) {
  // The old icon is released first, so a URL that fails to expand leaves the button without an
  // icon while modifiedIcon still makes eloq2swing clear the peer's icon.
  if ( icon != null ) {
    icon.dispose();
    icon = null;
  }
  if ( url != null
    && url.length() > 0
  ) {
    urlIcon = createExpandedURL(url);
    if ( urlIcon != null ) {
      icon = new PushButtonIcon(urlIcon, getScaling());
    }
    modifiedIcon = true;
    isModified = true;
  }
  else if ( urlIcon != null ) {
    urlIcon = null;
    modifiedIcon = true;
    isModified = true;
  }

  // modifiedIcon may also still be raised from an earlier change not yet applied; layout is
  // invalidated only when the width is not fixed.
  if ( modifiedIcon && !isWidthSet() ) setLayoutChanged();

}

/**
 * Reports the empty string rather than null when no icon URL is set.
 */
public String getIconurl() {
  return urlIcon != null ? urlIcon.toExternalForm() : "";
}

/**
 * Follows the same rules as setIconurl, for the icon shown while the button is pressed.
 */
public void setIconPressed(String url) {
  if ( iconPressed != null ) {
    iconPressed.dispose();
    iconPressed = null;
  }
  if ( url != null
    && url.length() > 0
  ) {
    urlIconPressed = createExpandedURL(url);
    if ( urlIconPressed != null ) {
      iconPressed = new PushButtonIcon(urlIconPressed, getScaling());
    }
    modifiedIconPressed = true;
    isModified = true;
  }
  else if ( urlIconPressed != null ) {
    urlIconPressed = null;
    modifiedIconPressed = true;
    isModified = true;
  }

  if ( modifiedIconPressed && !isWidthSet() ) setLayoutChanged();

}

public String getIconPressed() {
  return urlIconPressed != null ? urlIconPressed.toExternalForm() : "";
}

public void setTextpos(String str) {

  // The comparison ignores case, and "center" is stored as "right", so setTextpos("Center") leaves
  // getTextpos returning "right".
  if ( ! this.textpos.equalsIgnoreCase(str) ) {
    this.textpos = str;
    if ( this.textpos.equalsIgnoreCase("center") )
      this.textpos = "right";
    this.modifiedTextPos = true;
    isModified = true;

    if ( !isWidthSet() ) setLayoutChanged();

  }

}

public String getTextpos() {
  return this.textpos;
}

private static Color plafBgc = null;
/**
 * Kept apart from the displayed text so getText returns the caller's string and setText can detect
 * unchanged input.
 */
private String origText = "";
private PushButtonIcon icon = null;
private URL urlIcon = null;
private boolean modifiedIcon = false;
private PushButtonIcon iconPressed = null;
private URL urlIconPressed = null;
private boolean modifiedIconPressed = false;
/**
 * Starts empty rather than null, because setTextpos and eloq2swing call methods on it.
 */
private String textpos = "";
private boolean modifiedTextPos = false;

//////////////////////////////////////////////////////////////////////////////////////////////////////
//
// class EJButton
//
//////////////////////////////////////////////////////////////////////////////////////////////////////

class EJButton extends JButton implements PositionInterface {

  public EJButton() {
    super();
  }

  /**
   * Fixed insets of 1 above and below and none at the sides, whatever the border.
   */
  public Insets getInsets() {
    return new Insets(1,0,1,0);
  }

  /**
   * Events rejected by the owning control's ignoreEvent are dropped before Swing processes them.
   */
  public void processEvent(AWTEvent e) {
    if ( !EPushButton.this.ignoreEvent(e) )
      super.processEvent(e);
  }

}

//////////////////////////////////////////////////////////////////////////////////////////////////////
//
// Scalable version of image icon
//
//////////////////////////////////////////////////////////////////////////////////////////////////////

class PushButtonIcon extends ImageIcon {

  public PushButtonIcon(URL url, Scaling scale) {
    super(url);
    scaling = scale;
  }

  public void setScaling(Scaling scaling) {
    this.scaling = scaling;
  }

  /**
   * Scales only when either axis factor differs from 1.0, drawing at the rounded scaled size and
   * keeping the natural size on an axis left at 1.0; the icon's own image observer is preferred,
   * with the component as fallback.
   */
  public void paintIcon(Component c, Graphics g, int x, int y) {
    boolean doscale = false;
    int strecheX=0, strecheY=0;

    if ( scaling != null ) {
      if ( scaling.x != 1.0 ) {
        strecheX = (int)Math.round(super.getIconWidth()*scaling.x);
        if ( scaling.y != 1.0 )
          strecheY = (int)Math.round(super.getIconHeight()*scaling.y);
        else
          strecheY = super.getIconHeight();
        doscale = true;
      }
      else if ( scaling.y != 1.0 ) {
        strecheY = (int)Math.round(super.getIconHeight()*scaling.y);
        if ( scaling.x != 1.0 )
          strecheX = (int)Math.round(super.getIconWidth()*scaling.x);
        else
          strecheX = super.getIconWidth();
        doscale = true;
      }
    }

    GraphicsTool.setRenderingHints(g);

    Image img = this.getImage();
    ImageObserver io = this.getImageObserver();

    if ( doscale ) {
      if ( io != null ) {
        g.drawImage(img, x, y, strecheX, strecheY, io);
      }
      else {
        g.drawImage(img, x, y, strecheX, strecheY, c);
      }
    }
    else {
      if ( io != null ) {
        g.drawImage(img, x, y, io);
      }
      else {
        g.drawImage(img, x, y, c);
      }
    }
  }

  
  /**
   * Reported sizes use the same rounding as painting, so a 20 by 10 icon at x 1.25 and y 1.0
   * reports 25 by 10 and the layout matches what is drawn.
   */
  public int getIconWidth() {
    int w = super.getIconWidth();
    if ( scaling != null && (scaling.x != 1.0) ) w = (int)Math.round(w*scaling.x);
    return w; 
  }

  public int getIconHeight() {
    int h = super.getIconHeight();
    if ( scaling != null && (scaling.y != 1.0) ) h = (int)Math.round(h*scaling.y);
    return h; 
  }

  /**
   * Only drops the scaling reference, so later painting uses the natural size.
   */
  public void dispose() {
    scaling = null;
  }

  Scaling scaling = null;
}

public static final String CLASS_ATTR_NAME="PushButton";
private static final String BORDER_ATTR_NAME = "border";
private static final String ICONURL_ATTR_NAME = "icon";
private static final int BORDER_ATTR_ID = 0;
private static final int ICONURL_ATTR_ID = 1;
private static final String ICONPRESSED_ATTR_NAME = "iconpressed";
private static final int ICONPRESSED_ATTR_ID = 2;
private static final String TEXTPOS_ATTR_NAME = "textpos";
private static final int TEXTPOS_ATTR_ID = 3;
private static final String ADJUST_ATTR_NAME = "adjust";
private static final int ADJUST_ATTR_ID = 4;
/**
 * Filled once by the static initializer below; maps each attribute name handled here to its switch
 * id.
 */
private static HashMap attributeList;
static {
  attributeList = new HashMap();
  attributeList.put(BORDER_ATTR_NAME, new Integer(BORDER_ATTR_ID));
  attributeList.put(ICONURL_ATTR_NAME, new Integer(ICONURL_ATTR_ID));
  attributeList.put(ICONPRESSED_ATTR_NAME, new Integer(ICONPRESSED_ATTR_ID));
  attributeList.put(TEXTPOS_ATTR_NAME, new Integer(TEXTPOS_ATTR_ID));
  attributeList.put(ADJUST_ATTR_NAME, new Integer(ADJUST_ATTR_ID));
}

}
