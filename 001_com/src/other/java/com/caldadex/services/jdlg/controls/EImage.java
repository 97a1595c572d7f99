/*
 * Image control that keeps its attributes in fields and pushes them to an ImageCanvas peer in
 * eloq2swing. Setters record url or imagePath, border, point mode and paint size and raise
 * isModified. The line, point, string and clear setters change the canvas data at once and raise
 * isPaintImageModified. eloq2swing then applies pending changes in a fixed order and repaints.
 * Attribute keys the base class does not handle go to GetSet_EImage. When a rule is set, the
 * control shows a hand cursor over the image area and runs the rule on mouse release.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.nonvisuals.GetSet_EImage;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;
import com.caldadex.services.tools.pkg;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.plaf.BorderUIResource;

import perform.PString;
import perform.PerformUtilities;

public class EImage extends AbstractControl
    implements MouseListener,MouseMotionListener {

  /**
   * Order matters: source first, then border, the base class update and painting last; paintSize
   * is drawn once and then cleared, so it must be set again to redraw.
   */
  public void eloq2swing() {
    if (! isModified) return;
    
    ImageCanvas canv = (ImageCanvas) peer;
    
    if ( ! canv.getUrl().equals(url) ) {
      canv.setUrl(url);
    }

    if ( ! canv.getImagePath().equals(imagePath) ) {
      canv.setImagePath(imagePath);
    }

    if (borderIsModified) {
      borderIsModified = false;
      Border border = null;
      // Values 1 and 2 give a line border in the foreground colour, that many pixels thick; 3
      // gives etched, 4 raised bevel and 5 lowered bevel. 0 or any other value sets a null border,
      // which removes the frame.
      switch (this.border) {
        case 1:
          border = BorderFactory.createLineBorder(fgc, this.border);
          break;
        case 2:
          border = BorderFactory.createLineBorder(fgc, this.border);
          break;
        case 3:
          border = BorderUIResource.getEtchedBorderUIResource();
          break;
        case 4:
          border = BorderUIResource.getRaisedBevelBorderUIResource();
          break;
        case 5:
          border = BorderUIResource.getLoweredBevelBorderUIResource();
          break;
      }
      canv.setBorder(border);
    }

    super.eloq2swing();

    // Painting is pushed only after a painting setter has run; setSize raises isModified but not
    // this flag, so a new size waits for the next painting change.
    if (isPaintImageModified) {
      isPaintImageModified = false;
      if (paintSize != null) {
        canv.drawImage(paintSize) ;
        paintSize = null ;
      }
      if (pointMode != canv.getPointMode() ) {
        canv.setPointMode(pointMode);
      }
      canv.eloq2swing();
    }

    canv.revalidate();
    peer.repaint(0);
  }


  /**
   * The base class answers first; the key goes to GetSet_EImage only when the base returns 8, and
   * any other level is returned as is.
   */
  public int setter(SetMessage msg, String key, ControlsManager manager) {
    int level = super.setter(msg, key, manager);
    if (level != 8) return level;
    return GetSet_EImage.setter(msg, this, key, manager);
  }

  /**
   * Same delegation as setter: GetSet_EImage only sees keys for which the base getter returns 8.
   */
  public int getter(String key, GetResponseMessage m, ControlsManager manager) {
    int level = super.getter(key, m, manager);
    if (level != 8) return level;
    return GetSet_EImage.getter(key,this, m, manager);
  }


  /**
   * A control built with a scroll pane reports itself as scrollimage, otherwise as image.
   */
  public String getClassName() {
    return sp!=null ? SCROLLCLASS_ATTR_NAME : CLASS_ATTR_NAME;
  }  

  //focus wird nicht gebraucht
  protected boolean isFocusable() {
    return false;
  }

  
  
  
/**********************************   Setter ****************************/ 
  /**
   * Zuweisung der Url
   *
   * @param url Url des zu ladenden Bildes
   */
  public void setUrl(String url) {
    if (pkg.trace)
      pkg.getTracer().write(this, "setUrl", "Arg: " + url);

	  // A non-blank url clears imagePath, so whichever of url and image path was set last wins; a
	  // blank url clears only url, and a null url throws.
	  if (url.trim().length() > 0) {
      imagePath = "";
      this.url = expandBaseUrl(url);
    }
    else
      this.url = "";

    if (pkg.trace)
      pkg.getTracer().write(this, "setUrl", "URL: " + this.url);

    isModified = true;
  }

  public String getUrl() {
    return url;
  }


  public void setSw(int sw) {
    ( (ImageCanvas) peer).sw = sw;
    isModified = true;
  }

  public void setSh(int sh) {
    ( (ImageCanvas) peer).sh = sh;
    isModified = true;
  }
  

  public Object clone() {
    if (pkg.trace)
      pkg.getTracer().write(this, "clone", "Path: " + getPath());

    EImage clone = new EImage();

    cloneAttributes(clone);

    return clone;
  }
  
  /* Clont ein Image inkl. der Eloq-Attribute.
   *
   * Contract:
   *    Diese Methode soll die Attribute der Klasse und aller Oberklassen
   * klonen.
   *    ---> ANPASSEN wenn Member, Member-Objekt, ... hinzukommen
   */
  protected void cloneAttributes (EImage clone) {
  	// setUrl and setImagepath keep at most one of the two non-blank, so copying both onto the
  	// clone reproduces the source's choice.
  	super.cloneAttributes(clone);

    //Zeichen-Data
	  clone.setSh(((ImageCanvas) peer).sh);
	  clone.setSw(((ImageCanvas) peer).sw);

    //Input
    clone.setUrl(getUrl());

    //Zeichen-Data
    clone.setPointmode(getPointmode());
    clone.setImagepath(getImagepath());

    //border
    clone.setBorder(getBorder());
  }

 
  public String toString() {
    String superString = super.toString();
    String s =
          superString
        +  "\n    Url=" + url;

    return s;
  }

  /****************** Konstruktor ****************************************/
  public EImage() {
    super();

    ImageCanvas canvas = new ImageCanvas();
    canvas.setOpaque(false);
    peer = canvas;

    //Hook Them UP !!
    peer.addFocusListener(this);
    peer.addMouseListener(this);
    peer.addMouseMotionListener(this);

    // The start font is set on both the control and the canvas; getFontw and getFonth measure with
    // the canvas font.
    Font z = PerformUtilities.getControlInitFont(peer,null);
    setFont(z);
    peer.setFont(z);
  }

  public EImage(boolean isScroll) {
  	this();
    // Once the canvas is wrapped, getPeer returns the scroll pane and getClassName reports
    // scrollimage.
    sp = new EJScrollPane(peer);
  }


  protected void finalize() throws Throwable {
    dispose();
  }
  
  /**
   * Does nothing when isDisposed is already true; the mouse listeners from the constructor are
   * removed before the base dispose, and then the scroll pane is emptied and dropped.
   */
  public void dispose() throws Throwable {
    if (!isDisposed) {
      peer.removeMouseListener(this);
      peer.removeMouseMotionListener(this);
      super.dispose();
      if (sp!=null) {
      	sp.removeAll();
      	sp = null;
      }
      url = null;
    }
  }


  protected String url = "";


  /***************** Attribut-Tags ******************************/
  /*
  /*******                    IMAGE                    *********/
  /*    Data   -> Input -> Canvas -> border/Text  -> last     */
  /*******************************************************s*****/

  public static final String CLASS_ATTR_NAME = "image";
  /**
   * Key strings that match the setter and getter names below, e.g. url for setUrl and pointmode
   * for setPointmode.
   */
  public static final String URL_ATTR_NAME = "url";
  public static final String ISLOADED_ATTR_NAME = "isloaded";
  
  public static final String SCROLLCLASS_ATTR_NAME = "scrollimage";
  
  //Group Data
  public static final String SH_ATTR_NAME = "sh";
  public static final String SW_ATTR_NAME = "sw";

  //Group Painting
  public static final String SIZE_ATTR_NAME = "size";
  public static final String ADDLINE_ATTR_NAME = "addline";
  public static final String ADDPOINT_ATTR_NAME = "addpoint";
  public static final String ADDSTRING_ATTR_NAME = "addstring";
  public static final String CLEAR_ATTR_NAME = "clear";
  public static final String POINTMODE_ATTR_NAME = "pointmode";

  //last Control specials
  public static final String FONTW_ATTR_NAME = "fontw";
  public static final String FONTH_ATTR_NAME = "fonth";
  public static final String IMAGEPATH_ATTR_NAME = "imagepath";

	/**
	 * Target size from setSize; eloq2swing uses it and resets it to null.
	 */
	protected Dimension paintSize = null ;
  private boolean isPaintImageModified = false ;
	protected int pointMode = 0;
  protected String imagePath = "";
	
  public int getIsloaded () {
  	return ((ImageCanvas)peer).isImageLoaded () ? 1 : 0;
  }
  
  
/*********************************   Mouse  and Action ******************************/
  public void mousePressed(MouseEvent e) {
    consumeInputEvent(e);
  }

  public void mouseReleased(MouseEvent e) {
    if (consumeInputEvent(e)) return;

    // Hand-Cursor zuruecksetzen
    if (rule>0 && !peer.getCursor().equals(Cursor.getDefaultCursor())) {
    	peer.setCursor(Cursor.getDefaultCursor());
    }

    //Handle System-Popup Menu ...
	if (SwingUtilities.isRightMouseButton(e)) {
	  // With a user popup menu and a right-mouse rule of 0 or more, the rule runs at the click
	  // position, but only while getDialog().getInDo() is true; otherwise the system popup menu
	  // opens. A right release never reaches handleRule.
	  if (isUserPopupMenu() && PerformUtilities.rightMouseRule >= 0) {
      if (getDialog().getInDo()) {
        setMousePosition(e.getX(), e.getY());
        handleBaseRule(PerformUtilities.rightMouseRule,true);
      }
	  } else
      PerformUtilities.SystemPopupMenu.show(null, this, e.getX(), e.getY());
      return;
	}

	// A release of any other button runs the rule wherever it happens on the control.
	if (rule>0) {
      handleRule();
    }
  }

  public void mouseClicked(MouseEvent e) {
    consumeInputEvent(e);
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mouseDragged(MouseEvent e) {
  }

  public void mouseMoved(MouseEvent e) {
    // Hand-Cursor ueber dem Bildbereich, wenn eine Regel hinterlegt ist
    if (rule>0) {
			// The image area is the canvas's minimum size measured from the top left: with 100x50,
			// a move to (20,10) shows the hand and (120,10) restores the default cursor.
			Dimension imageSize = peer.getMinimumSize();
			if ( e.getX() < imageSize.width && e.getY() < imageSize.height )	{
	      if (!peer.getCursor().equals(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR))) {
          peer.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
			} else {
          if (!peer.getCursor().equals(Cursor.getDefaultCursor())) {
          	peer.setCursor(Cursor.getDefaultCursor());
          }
      }
    }
  }

  
  
  
  /**
   * Set only by the scroll constructor; when present, getPeer returns it instead of the canvas.
   */
  EJScrollPane sp = null;
  public Component getPeer() {
    return sp!=null ? sp : peer;
  }
  
  
/***************************** Attributes *******************************/
  public void setSize(String paintSizeStr) {
  	// Expects 'width,height', e.g. '200,100' gives 200x100; a non-number leaves paintSize null,
  	// and a value without a comma leaves a 0x0 size.
  	paintSize = new Dimension () ;
  	int idx = paintSizeStr.indexOf(',') ;
  	if (idx != -1) {
  		try {
  			paintSize.width = Integer.parseInt(paintSizeStr.substring(0,idx));
  			paintSize.height = Integer.parseInt(paintSizeStr.substring(idx+1));
  		} catch (Exception e) { paintSize = null ; }
  	}
    isModified = true;
  }

  public void setAddline(String addlineStr) {
    // Each line of a multi-line value is added on its own; the canvas data changes at once, and
    // only the drawing waits for eloq2swing.
    if (addlineStr.indexOf('\n') == -1)
      ( (ImageCanvas) peer).addLine(addlineStr);
    else {
      ImageCanvas canvas = (ImageCanvas) peer;
      String strA[] = PString.split(addlineStr,"\n");
      for (int i = 0; i < strA.length; i++)
        canvas.addLine(strA[i]);
    }
    isPaintImageModified = true;
    isModified = true;
  }

  public void setAddpoint(String addpointStr) {
    if (addpointStr.indexOf('\n') == -1)
      ( (ImageCanvas) peer).addPoint(addpointStr);
    else {
      ImageCanvas canvas = (ImageCanvas) peer;
      String strA[] = PString.split(addpointStr,"\n");
      for (int i = 0; i < strA.length; i++)
        canvas.addPoint(strA[i]);
    }
    isPaintImageModified = true;
    isModified = true;
  }

  public void setAddstring(String addstringStr) {
  	int ii = addstringStr.indexOf('\n');
    if (ii == -1)
      ( (ImageCanvas) peer).addString(addstringStr);
    else {
      ImageCanvas canvas = (ImageCanvas) peer;
      String strA[] = PString.split(addstringStr,"\n");
      for (int i = 0; i < strA.length; i++)
        canvas.addString(strA[i]);
    }
    isPaintImageModified = true;
    isModified = true;
  }

  /**
   * Clears the canvas whatever value is passed.
   */
  public void setClear(int valueInt) {
    ((ImageCanvas)peer).clear() ;
    isPaintImageModified = true;
    isModified = true;
  }

	public void setPointmode(int pointMode) {
  	// Values outside 0 to 2 keep the current mode but still mark painting as modified.
  	if (pointMode >= 0 && pointMode <= 2)
      this.pointMode = pointMode;
    isPaintImageModified = true;
    isModified = true;
  }

  public int getPointmode() {
  	return pointMode;
  }


  public void copy2Clipboard () {
  	((ImageCanvas) peer).image2Clipboard();
  }


  /**
   * Expects 'size,text', e.g. '12,Hello' returns the pixel width of Hello in the canvas font at
   * size 12; a bad number or missing text returns -1.
   */
  public int getFontw(String valueStr) {
    try {
      String strArr[] = PString.split(valueStr,",");
      int size = Integer.parseInt(strArr[0]);
      Font f = peer.getFont();
      if (f.getSize() != size) f = f.deriveFont((float)size);
      String str = strArr[1];
      return peer.getFontMetrics(f).stringWidth(str);
    } catch (Exception e) { return -1;}
  }

  /**
   * Line height of the canvas font at the given size, or -1 when the value is not a number.
   */
  public int getFonth(String valueStr) {
    try {
      int size = Integer.parseInt(valueStr);
      Font f = peer.getFont();
      if (f.getSize() != size) f = f.deriveFont((float)size);
      return peer.getFontMetrics(f).getHeight();
    } catch (Exception e) { return -1;}
  }



  public void setImagepath(String imagePath) {
  	if (imagePath.trim().length() > 0) {
  	  url = "";
      this.imagePath = imagePath;
    }
    else
      this.imagePath = "";
    isModified = true;
  }

  public String getImagepath() {
    return imagePath;
  }


  public int getBorder() {
    return border;
  }

  /**
   * The border is rebuilt only in eloq2swing, which reads borderIsModified.
   */
  public void setBorder(int border) {
    this.border = border;
    borderIsModified = true;
    isModified = true;
  }
  
  protected int border = 0;
  protected boolean borderIsModified = false;
}
