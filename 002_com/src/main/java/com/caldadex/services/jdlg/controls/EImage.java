/*
 * Shows a picture loaded from a URL inside a custom JPanel peer and behaves as a button control.
 * Attribute requests for url, sw, sh and scale go through a static name-to-id map, and the setters
 * only store values and raise dirty flags. eloq2swing later pushes those changes to the canvas,
 * either reloading or only resetting the image. The canvas loads the image lazily while painting
 * and moves through LOADING, LOADED, SCALING and SCALED as imageUpdate callbacks arrive. Drawing
 * is delegated to a painting strategy picked from sw and sh; a press draws a darker copy and a
 * release restores it and may fire the rule.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.services.Application.StartUp;
import com.caldadex.services.protocols.dlg.Dlg;
import com.caldadex.services.tools.GraphicsTool;
import com.caldadex.services.tools.Scaling;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.RescaleOp;
import java.net.URL;
import java.util.HashMap;

import javax.swing.JPanel;

import perform.PImageUtils;

/**
 * <p>Title: EImage.java</p>
 * <p>Description: This is the Swing counterpart for an Caldadex image</p>
 * <br><br>
 */

public class EImage extends AbstractButtonControl implements MouseListener
{

  public static final String     CLASS_ATTR_NAME    = "Image";
  public static final String     URL_ATTR_NAME      = "url";
  
  /**
   * The canvas is the peer, and its scale default comes from StartUp. ruleOverride set to true
   * makes an active press force the rule override.
   */
  public EImage() {
    ImageCanvas c = new ImageCanvas();
    c.setOpaque(false);
    c.scale = StartUp.getImageScale();
    peer = c;
    ruleOverride = true;
  }
   
  protected void finalize() throws Throwable {
    dispose();
  }
  
  /**
   * The isDisposed guard makes a second call do nothing. This control's mouse listener is detached
   * from the peer before the base cleanup runs.
   */
  public void dispose() {
    if (!isDisposed) {
      peer.removeMouseListener(this);
      super.dispose();
      url = null;
      urlExpanded = null;
    }
  }
    
  public Object clone() {
    EImage o =  new EImage();
    cloneAttributes(o);
    return o;
  }
  
  /**
   * Each setter marks the clone modified and dirty, so its next eloq2swing pushes sw, sh, scale
   * and url to the clone's own canvas. setUrl also recomputes the expanded URL for the clone.
   */
  public void cloneAttributes(EImage o) {
    super.cloneAttributes(o);
    o.setSh(this.getSh());
    o.setSw(this.getSw());
    o.setImgScale(this.getImgScale());
    o.setUrl(this.getUrl());
  }  
    
  /**
   * Returns 8 when an index is supplied, because none of these attributes are indexed; returns 1
   * for a mapped id with no case and 0 on success. Names not in attributeList go to the base
   * class. Example: attr "scale" with value 0 calls setImgScale(0), which turns scaling off.
   */
  public int setAttributeValue(Dlg.Rq.SET rq, Dlg.Rs.STATUS rs) throws Dlg.Status {
    Integer i = (Integer)attributeList.get(rq.attr);
    if (i != null) {
      if (rq.index != null) {
        return 8;
      }
      else {
        switch (i.intValue()) {
          case URL_ATTR_ID   : setUrl(rq.getValueString()); break;
          case SH_ATTR_ID    : setSh(rq.getValueInt());     break;
          case SW_ATTR_ID    : setSw(rq.getValueInt());     break;
          case SCALE_ATTR_ID : setImgScale(rq.getValueInt()); break;
          default            : return 1;
        }
        return 0;
      }
    }
    return super.setAttributeValue(rq, rs);
  }
  
  /**
   * Mirrors setAttributeValue, using the same return codes and the same fallback to the base
   * class.
   */
  public int getAttributeValue(Dlg.Rq.GET rq, Dlg.Rs.GET rs) {
    Integer i = (Integer)attributeList.get(rq.attr);
    if (i != null) {
      if (rq.index != null) {
        return 8;
      }
      else {
        switch (i.intValue()) {
          case URL_ATTR_ID   : rs.setValueString(getUrl());  break;
          case SH_ATTR_ID    : rs.setValueInt(getSh());     break;
          case SW_ATTR_ID    : rs.setValueInt(getSw());     break;
          case SCALE_ATTR_ID : rs.setValueInt(getImgScale());     break;
          default            : return 1;
        }
        return 0;
      }
    }
    return super.getAttributeValue(rq, rs);
  }
  
  /**
   * Modified path: if the URL is unchanged and the canvas already holds the expanded URL, the
   * image is only reset after a size or scale change, so the next paint reloads and rescales it.
   * Any other case hands the new URL to the canvas. The flags are cleared before the base call so
   * a later unmodified refresh skips this work.
   */
  public void eloq2swing(boolean refresh) {
    if (!isModified) {
      super.eloq2swing(refresh);
    }
    else {
      ImageCanvas c = (ImageCanvas)peer;
      if (!urlModified && c.getUrl().equals(urlExpanded)) {
        if (sizeOrScaleModified) {
          c.resetImage();
        }
      }
      else {
        c.setUrl(urlExpanded);
      } 
      urlModified = false;
      sizeOrScaleModified = false;
      super.eloq2swing(refresh);
      c.revalidate();
      peer.repaint(0);
    }
  }

  /**
   * Copies the image into an RGB buffer, so transparent areas come out black, then multiplies each
   * colour component by 0.75. For example, a red value of 200 becomes 150.
   */
  private final Image getDarkerImage() {
    ImageCanvas c = (ImageCanvas)peer;
    if (c.image == null) return null;
    BufferedImage bi = new BufferedImage(c.image.getWidth(null), c.image.getHeight(null), BufferedImage.TYPE_INT_RGB);
    Graphics2D g = bi.createGraphics();
    GraphicsTool.setRenderingHints(g);
    g.drawImage(c.image, 0, 0, null);
    g.dispose();
    RescaleOp op = new RescaleOp(0.75f, 0.0f, null);
    return op.filter(bi, null);
  }
  
  /**
   * Right-button events handled by the base class stop here. The darker image is drawn straight
   * onto the canvas graphics, outside paintComponent, so any later repaint shows the normal image
   * again.
   */
  public void mousePressed(MouseEvent e) {
    if (processRightMouseButtonEvent(e)) return;
    boolean active = (rule > 0 && getSensitive() != 0);
    if (active && parent != null) {
    	Image imageToDraw = getDarkerImage();
    	if (imageToDraw != null) {

	      ImageCanvas c = (ImageCanvas)peer;
	      PaintingStrategy paintingStrategy = createPaintingStrategy(c.sw, c.sh, imageToDraw, c);
	      paintingStrategy.paintImage(c.getGraphics());
	      paintingStrategy.dispose();
    	}
    }
    super.mousePressed(e);
    if (active && ruleOverride) {
      getRuleManager().forceOverride();
    } else {
      getRuleManager().cancelOverride();
    }
  }
  
  /**
   * Redraws the normal image over the darkened one. The rule fires only when the control is active
   * and inButton is set after the base handling.
   */
  public void mouseReleased(MouseEvent e) {
    if (consumeRightMouseButtonEvent(e)) return;
    boolean active = (rule > 0 && getSensitive() != 0);
    if (active && parent != null) {
      ImageCanvas c = (ImageCanvas)peer;
      if (c.image != null) {
	      PaintingStrategy paintingStrategy = createPaintingStrategy(c.sw, c.sh, c.image, c);
	      paintingStrategy.paintImage(c.getGraphics());
	      paintingStrategy.dispose();
      }
    }
    super.mouseReleased(e);
    if (active && inButton) {
      getRuleManager().fireRule(this);
    }
  }   
  
  public boolean isFocusable(boolean isUserNavigation) {return false;}
     
  public String getClassName() {return CLASS_ATTR_NAME;}
  
  /**
   * url keeps the value exactly as set; urlExpanded is the expandBaseUrl result that the canvas
   * actually loads.
   */
  private String                 url                = "";
  private String                 urlExpanded        = "";
  /**
   * Raised by the setters and cleared by eloq2swing. They decide between a full reload and a
   * simple reset.
   */
  private boolean                urlModified        = false;
  private boolean                sizeOrScaleModified= false;
  public static final String     SW_ATTR_NAME       = "sw";
  public static final String     SH_ATTR_NAME       = "sh";
  public static final String     SCALE_ATTR_NAME    = "scale";
  
  /**
   * These ids are the values stored in attributeList and the cases matched in the attribute
   * switches.
   */
  private static final int URL_ATTR_ID         = 0;
  private static final int SH_ATTR_ID          = 1;
  private static final int SW_ATTR_ID          = 2;
  private static final int SCALE_ATTR_ID       = 3;
  
  /**
   * The canvas is not touched here; the new URL reaches it only at the next modified eloq2swing.
   */
  public void setUrl(String v) {
    url         = v;
    urlExpanded = expandBaseUrl(v);
    isModified = true;
    urlModified = true;
  }

  public String getUrl() {return url;}

  /**
   * Writes straight into the canvas field, so the next paint already picks the new strategy. An
   * image that was already downscaled is only redone after eloq2swing resets it.
   */
  public void setSw(int v) {
    ((ImageCanvas)peer).sw = v;
    isModified = true;
    sizeOrScaleModified = true;
  }

  public int getSw() {return ((ImageCanvas)peer).sw;}

  public void setSh(int v) {
    ((ImageCanvas)peer).sh = v;
    isModified = true;
    sizeOrScaleModified = true;
  }

  public int getSh() {return ((ImageCanvas)peer).sh;}   
  
  /**
   * Any non-zero value turns scaling on, and getImgScale reads back 1 or 0, so a value of 5 is
   * returned as 1.
   */
  public void setImgScale(int v) {
    ((ImageCanvas)peer).scale = (v != 0);
    isModified = true;
    sizeOrScaleModified = true;
  }

  public int getImgScale() {return (((ImageCanvas)peer).scale) ? 1 : 0;}

  /**
   * Fitting strategies depend on the component size, so a resize also calls for a rescale.
   */
  public void setWidth(int newValue) {
    super.setWidth(newValue);
    sizeOrScaleModified = true;
  }
  public void setHeight(int newValue) {
    super.setHeight(newValue);
    sizeOrScaleModified = true;
  }
  
  /**
   * Static map from attribute name to id, filled once when the class loads and shared by every
   * instance.
   */
  private static HashMap attributeList;
  static {
    attributeList = new HashMap();
    attributeList.put(URL_ATTR_NAME        , new Integer(URL_ATTR_ID));
    attributeList.put(SH_ATTR_NAME         , new Integer(SH_ATTR_ID));
    attributeList.put(SW_ATTR_NAME         , new Integer(SW_ATTR_ID));
    attributeList.put(SCALE_ATTR_NAME      , new Integer(SCALE_ATTR_ID));
  } 
  /******************************************************************/
  /*         INNER CLASS                                            */
  /******************************************************************/
  class ImageCanvas extends JPanel implements ImageObserver {

    /**
     * Holds the URL, the loaded image, sw, sh, the scale flag and the load state used by the outer
     * control.
     */
    public ImageCanvas() {
    }
    
    public ImageCanvas(String url) {
      this.url = url;
    }

    /**
     * updateImage starts or advances loading, and drawing happens only once an image exists. A new
     * strategy is built and disposed on every paint.
     */
    public void paintComponent(Graphics g) {
 
      super.paintComponent(g);
      if (updateImage()) {
	      PaintingStrategy paintingStrategy = createPaintingStrategy(sw, sh, image, this);
	      paintingStrategy.paintImage(g);
	      paintingStrategy.dispose();
      }
    }

    // no insets around the image
    public Insets getInsets() {
      return new Insets(0,0,0,0);
    }
    
    /**
     * The image is reset first so loadState returns to 0, and the repaint then makes updateImage
     * load the new URL.
     */
    public void setUrl(String newUrl) {
      resetImage();
      url = newUrl;
      repaint(0);
    }

    public String getUrl() {
      return url;
    }

    /**
     * loadState 0 allows updateImage to start over. flush releases the old image's resources
     * before the reference is dropped.
     */
    public void resetImage() {
      loadState = 0;
      if (image != null) {
        image.flush();
        image = null;
      }
    }
    
    /**
     * Calling getWidth and getHeight with this canvas as observer starts loading and registers it
     * for imageUpdate. A result of -1 means the size is not known yet, so this returns true only
     * when both sizes are already available.
     */
    private boolean loadImage(Image img) {
      boolean iw = true;
      
      if (img.getWidth(this) == -1) {
        iw = false;
      }
      if (img.getHeight(this) == -1) {
        iw = false;
      }
      return iw;
    }
    
    /**
     * Stage one runs only with no image, state 0 and a non-empty URL. An exception from URL
     * parsing is swallowed and leaves state 0, so the next paint tries again. If the size is not
     * known yet, imageUpdate adopts the image later.
     */
    private boolean updateImage() {
      if (image == null && loadState == 0 && url != null && url.length() > 0) {
        try {
          URL u = new URL(url);
          if (u != null) {
            Image img = Toolkit.getDefaultToolkit().getImage(u);
            if (img != null) {
              loadState = LOADING;
              if (loadImage(img)) image = img;
            }
          }
        } catch (Throwable t) {}
      }
      // Stage two runs on the first paint that has an image while LOADING. In scaled modes the
      // image is downscaled only if the target is smaller; for example, a 400x300 image fitted
      // into a 104x84 canvas gets a target of 100x80, which is smaller, so getScaledInstance(100,
      // 80) is requested.
      if (image != null && loadState == LOADING) {
        loadState = LOADED;
        if (imageIsScaled()) {
        	PaintingStrategy paintingStrategy = createPaintingStrategy(sw, sh, image, this);
        	Dimension scaledImageSize = paintingStrategy.scaledSize();
        	paintingStrategy.dispose();
          if (scaledImageSize.width  < image.getWidth(this) ||
              scaledImageSize.height < image.getHeight(this)){
            Image img = image.getScaledInstance(scaledImageSize.width, scaledImageSize.height, Image.SCALE_DEFAULT);
            if (img != null) {
              // While SCALING, imageUpdate replaces image with the scaled instance once that
              // instance reports its size.
              loadState = SCALING;
              if (loadImage(img)) loadState = SCALED;
             }
          }
        }
      }
      return image != null;
    }
    
    /**
     * Accepts exactly the three modes whose strategies override scaledSize, so the base strategy's
     * null size is never used. Example: scale on with sw=120 and sh=0 returns false.
     */
    boolean imageIsScaled() {
      if (scale) { 
        if ((sw == -1) && (sh == -1)) return true;
        if ((sw == -2) && (sh == -2)) return true;
        if (sw > 0 && sh > 0) return true;
      }
      return false;
    }
    
    /**
     * Both size bits while LOADING with no image: the image is adopted and a repaint moves it to
     * LOADED. A different image reported while SCALING is the scaled instance and replaces the
     * original. ALLBITS in LOADED or SCALED repaints and returns false to stop further updates;
     * returning true keeps them coming.
     */
    public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {

      final int sizeBits = WIDTH | HEIGHT;
      if ((infoflags & sizeBits) == sizeBits) {
        if (image == null) {
          if (loadState == LOADING) {
            image = img;
            repaint(0);
          }
        } else {
          if (img != image) {
            if (loadState == SCALING) {
              resetImage();
              image = img;
              loadState = SCALED;
            }
          }
        }
      }
      if ((infoflags & ALLBITS) == ALLBITS) {
        if (loadState == LOADED || loadState == SCALED) {
          repaint(0);
          return false;
        }
      } 
      if ((infoflags & ABORT) == ABORT) {
        if (img == image && loadState == LOADED) {
          repaint(0);
        }
      }
      return true;    
    }

    /**
     * indirect call to ignoreEvent method to ignore the non matching
     * events on this control
     */
    public void processEvent(AWTEvent e) {

      if (!ignoreEvent(e))
        super.processEvent(e);
    }    
    
    protected void finalize() throws Throwable {
      dispose();
    }

    /**
     * A null URL stops updateImage from loading anything again.
     */
    public void dispose() {
      resetImage();
      url = null;
    }    
    
    /**
     * sw and sh select the painting strategy (see createPaintingStrategy), and loadState 0 means
     * nothing has been requested yet.
     */
    private String url           = "";
    private Image  image         = null;
    private int    sw            = 0;
    private int    sh            = 0;
    private boolean scale        = false;

    private final static int LOADING = 1;
    private final static int LOADED  = 2;
    private final static int SCALING = 3;
    private final static int SCALED  = 4;
    private int              loadState= 0;
  }
  
  /**
   * Example: sw=-1 with sh=0 matches no pair and falls back to the base strategy. Every call
   * builds a new object, and each caller disposes it after use.
   */
  private final PaintingStrategy createPaintingStrategy(int sw, int sh, Image image, Component backgrounComponent) {
  	PaintingStrategy paintingStrategy;
    if (sw == 0 && sh == 0) {
    	paintingStrategy = new PaintingCenterStrategy(sw, sh, image, backgrounComponent);
    }
    else
	    if (sw == -1 && sh == -1) {
	    	paintingStrategy = new PaintingFittingStrategy(sw, sh, image, backgrounComponent);
	    }
    	else
    		if (sw == -2 && sh == -2) {
    			paintingStrategy = new PaintingCenteredScaledInAspectRatioStrategy(sw, sh, image, backgrounComponent);
    		}
    		else
	    		if (sw > 0 && sh > 0) {
	    			paintingStrategy = new PaintingUserSizeStrategy(sw, sh, image, backgrounComponent);
	    		}
	    		else
	    			paintingStrategy = new PaintingStrategy(sw, sh, image, backgrounComponent);
    return paintingStrategy;
  }
  
  /**
   * Default strategy: draws the image at its natural size times the getScaling() factors and
   * centres it in the observer. The 2-pixel border is used only by subclasses, and a null
   * scaledSize means there is no downscale target.
   */
  class PaintingStrategy {

    public PaintingStrategy(int sw, int sh, Image image, Component backgrounComponent) {
      this.sw = sw;
      this.sh = sh;
      this.image = image;
      observer = backgrounComponent;
    }
    
    public Dimension scaledSize() {
    	return null;
    }
    
    /**
     * Example: an x factor of 1.5 turns a 100-wide image into 150, and a 200-wide component then
     * gets offsetX 25. When the image is larger than the component the offset stays 0 and the
     * image overflows right and bottom.
     */
    public void paintImage(Graphics g) {
    	Scaling scaling = getScaling();
    	int imageWidth;
    	int imageHeight;
    	boolean compute_scale;
    	if (scaling.x != 1.0) {
    		imageWidth = (int) Math.round(image.getWidth(observer) * scaling.x);
    		if (scaling.y != 1.0) {
    			imageHeight = (int) Math.round(image.getHeight(observer) * scaling.y);
    		}
    		else {
    			imageHeight = image.getHeight(observer);
    		}
            compute_scale = true;
    	} else if (scaling.y != 1.0) {
    		imageHeight = (int) Math.round(image.getHeight(observer) * scaling.y);
    		if (scaling.x != 1.0) {
    			imageWidth = (int) Math.round(image.getWidth(observer) * scaling.x);
    		}
    		else {
    			imageWidth = image.getWidth(observer);
    		}
            compute_scale = true;
      } else {
    	  imageWidth = image.getWidth(observer);
    	  imageHeight = image.getHeight(observer);
          compute_scale = false;
      }
      Dimension size = observer.getSize();
      int offsetX = 0;
      if (size.width > imageWidth) {
        offsetX = (size.width - imageWidth)/2;
      }
      int offsetY = 0;
      if (size.height > imageHeight) {
        offsetY = (size.height - imageHeight)/2;
      }
      GraphicsTool.setRenderingHints(g);
      if (compute_scale) {
        g.drawImage(image, offsetX, offsetY, imageWidth, imageHeight, observer);
      }
      else {
        g.drawImage(image, offsetX, offsetY, observer);
      }
    }

    protected void finalize() throws Throwable {
      dispose();
    }

    /**
     * Drops the image and observer references once the strategy has been used.
     */
    public void dispose() {
      image    = null;
      observer = null;
    }    
    
    protected int    sw      =  0;
    protected int    sh      =  0;
    protected int    border  =  2;
    protected Image  image   =  null;
    protected Component observer = null;
    
  }
  
  /**
   * Centres the image like the default, but applies the x and y factors to each axis
   * independently.
   */
  class PaintingCenterStrategy extends PaintingStrategy {

    public PaintingCenterStrategy(int sw, int sh, Image image, Component backgrounComponent) {
		super(sw, sh, image, backgrounComponent);
	}

	public void paintImage(Graphics g) {
    	Scaling scaling = getScaling();
    	int imageWidth=image.getWidth(observer);
    	int imageHeight=image.getHeight(observer);
    	boolean compute_scale=false;
    	if (scaling.x != 1.0) {
    		imageWidth=(int)Math.round(imageWidth*scaling.x);
    		compute_scale=true;
    	}
    	if (scaling.y != 1.0) {
    		imageHeight=(int)Math.round(imageHeight*scaling.y);
    		compute_scale=true;
    	}
      Dimension size = observer.getSize();
      int offsetX = 0;
      if (size.width > imageWidth) {
        offsetX = (size.width - imageWidth)/2;
      }
      int offsetY = 0;
      if (size.height > imageHeight) {
        offsetY = (size.height - imageHeight)/2;
      }
      GraphicsTool.setRenderingHints(g);
      if (compute_scale) {
        g.drawImage(image, offsetX, offsetY, imageWidth, imageHeight, observer);
      }
      else {
        g.drawImage(image, offsetX, offsetY, observer);
      }
    }
    
  }
 
  /**
   * Stretches the image to fill the component less the border on every side, without keeping the
   * aspect ratio.
   */
  class PaintingFittingStrategy extends PaintingStrategy {
  	
    public PaintingFittingStrategy(int sw, int sh, Image image, Component backgrounComponent) {
		super(sw, sh, image, backgrounComponent);
	}

	private Dimension size = null;
	
	public Dimension scaledSize() {
    // Example: a 104x84 component gives 100x80. An axis of 4 pixels or less keeps its full length,
    // and the same Dimension object is reused on each call.
    Dimension componentSize = observer.getSize();
    int w = componentSize.width,
        h = componentSize.height,
        offsetA = 2 * border;
    if (componentSize.width > offsetA) {
      w -= offsetA;
    }
    if (componentSize.height > offsetA) {
      h -= offsetA;
    }
    if (size == null) {
    	size = new Dimension(w,h);
    }
    else {
    	size.width = w ;
    	size.height = h;
    }
    return size;
  }
 
  /**
   * When an axis is at most 2*border long, the border on that axis is dropped and the image fills
   * it from 0.
   */
  public void paintImage(Graphics g) {
    Dimension size = observer.getSize();
    int imageLeft = border,
        imageTop  = border,
        imageSw   = size.width,
        imageSh   = size.height,
        offsetA   = 2*this.border;
    if (size.width > offsetA) {
      imageLeft = this.border;
      imageSw   = size.width - offsetA;
    }
    else {
      imageLeft = 0;
    }
    if (size.height > offsetA) {
      imageTop  = this.border;
      imageSh  = size.height - offsetA;
    }
    else {
      imageTop = 0;
    }
    GraphicsTool.setRenderingHints(g);
    g.drawImage(image, imageLeft, imageTop, imageSw, imageSh, observer);
  }
  
  public void dispose() {
  	size = null;
  	super.dispose();
  }
      
  }

  class PaintingCenteredScaledInAspectRatioStrategy extends PaintingStrategy {
  	
    public PaintingCenteredScaledInAspectRatioStrategy(int sw, int sh, Image image, Component backgrounComponent) {
  		super(sw, sh, image, backgrounComponent);
  	}
  
  	private Dimension size = null;
  	
  	private Rectangle bounds = null;

    /**
     * Reports the width and height that calculateBounds fits the image into, which updateImage
     * uses as its downscale target.
     */
    public Dimension scaledSize() {
    	Rectangle b = calculateBounds();
    	if (size == null) {
    		size = new Dimension(b.width, b.height);
    	}
    	else {
    		size.width = b.width;
    		size.height = b.height;
    	}
    	return size;
    }
   
    public void paintImage(Graphics g) {
    	Rectangle b = calculateBounds();
      GraphicsTool.setRenderingHints(g);
      g.drawImage(image, b.x, b.y, b.width, b.height, observer);
    }
    
	/**
	 * Fits the image into the component less its border, keeping aspect ratio, and centers it. For
	 * a 200x100 image in a 104x104 component the inner area is 100x100; 100/200 is not more than
	 * 100/100, so width 100 and height round(100*100/200) = 50, placed at (2,27).
	 */
	private final Rectangle calculateBounds() {
		Scaling scaling = getScaling();
		int imageW = image.getWidth(observer);
		int imageH = image.getHeight(observer);
    	if (scaling.x != 1.0) {
    		imageW = (int) Math.round(imageW * scaling.x);
    	}
    	if (scaling.y != 1.0) {
    		imageH = (int) Math.round(imageH * scaling.y);
    	}
		int imageL = 0;
	  	int imageT = 0;
	  	int imageW1 = 0;
	  	int imageH1 = 0;
	  	// Zero or not-yet-known (-1) image sizes leave an empty rectangle at 0,0.
	  	if (imageW > 0 && imageH > 0) {
		  	Dimension size = observer.getSize();
		  	int offsetA = 2*border;
		  	int w = size.width - offsetA;
		  	int h = size.height - offsetA;
	  		// Cross-multiplying in long compares the two aspect ratios without division or int
	  		// overflow. A larger left side means the area is relatively wider, so the height is
	  		// the limit.
	  		if ((long)w * imageH > (long)h * imageW) {
	  			// align on top & bottom borders
	  			imageH1 = h;
	  			imageW1 = (int)Math.round((double)(h*imageW)/imageH);
				// The clamp keeps a very extreme aspect ratio at least one pixel wide.
				if (imageW1 < 1) {
					imageW1 = 1;
				}
	  		}
	  		else {
	  			// align on left & right borders
	  			imageW1 = w;
	  			imageH1 = (int)Math.round((double)(w*imageH)/imageW);
				if (imageH1 < 1) {
					imageH1 = 1;
				}
	  		}
		    if (size.width > imageW1) {
		      imageL = (size.width - imageW1)/2;
		    }
		    if (size.height > imageH1) {
		      imageT = (size.height - imageH1)/2;
		    }
		}
		// The same Rectangle is reused, so each call overwrites the one returned before.
		if (bounds == null) {
			bounds = new Rectangle(imageL, imageT, imageW1, imageH1);
		}
		else {
			bounds.x = imageL;
			bounds.y = imageT;
			bounds.width = imageW1;
			bounds.height = imageH1;
		}
		return bounds;
	}
			  
    public void dispose() {
    	size = null;
    	bounds = null;
    	super.dispose();
    }    
    
  }  
  
  /**
   * Draws at sw by sh less the border, placed at the top-left, no matter how large the component
   * is.
   */
  class PaintingUserSizeStrategy extends PaintingStrategy {
  	
    public PaintingUserSizeStrategy(int sw, int sh, Image image, Component backgrounComponent) {
		super(sw, sh, image, backgrounComponent);
	}

	private Dimension size = null;
	
	/**
	 * Example: sw=50 and sh=4 give 46x4, because 4 is not more than 4, so the border is not taken
	 * from the height.
	 */
	public Dimension scaledSize() {
      int w       = sw,
          h       = sh,
          offsetA = 2 * border;
      if (sw > offsetA) {
        w -= offsetA;
      }
      if (sh > offsetA) {
        h -= offsetA;
      }
      if (size == null) {
      	size = new Dimension(w, h);
      }
      else {
      	size.width = w ;
      	size.height = h;
      }
      return size;
  }
 
  public void paintImage(Graphics g) {
    int imageLeft = border,
        imageTop  = border,
        imageSw   = sw,
        imageSh   = sh;
    int offsetA   = 2*this.border;
    if (sw > offsetA) {
      imageLeft = this.border;
      imageSw   = sw - offsetA;
    }
    else {
      imageLeft = 0;
    }
    if (sh > offsetA) {
      imageTop  = this.border;
      imageSh  = sh - offsetA;
    }
    else {
      imageTop = 0;
    }
    GraphicsTool.setRenderingHints(g);
    g.drawImage(image, imageLeft, imageTop, imageSw, imageSh, observer);
  }  
 
  public void dispose() {
  	size = null;
  	super.dispose();
  }    
 
  }
    

  /** Copies the image to the clipboard */
  public void copy2Clipboard () {
  	// Passes the canvas's current image field, which is null while no image is loaded.
  	PImageUtils.image2Clipboard(((ImageCanvas) peer).image);
  }
}
