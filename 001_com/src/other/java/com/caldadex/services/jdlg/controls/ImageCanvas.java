package com.caldadex.services.jdlg.controls;

import com.caldadex.services.tools.pkg;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.net.URL;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import perform.PImageJarUtils;
import perform.PImageUtils;
import perform.PString;
import perform.PerformUtilities;

/**
 * The image canvas peer class
 */
class ImageCanvas extends JPanel implements PIJPeer,
					       Scrollable {

    protected String     url 		= "";
    protected Image      image 		= null;
    protected int        sw                     = 0;
    protected int        sh                     = 0;
    protected Vector     graphs              = new Vector();
    protected Vector     graphsNew           = new Vector();
    protected int        imageWidth          = 1;
    protected int        imageHeight         = 1;

    private int paintMode = 0; // Values 0->no paint, 1->normal paint, 2->buffered paint
    private Image sourceImage = null;

    protected int        pointMode 		= 0;
    protected String        imagePath= ""; 
    private int tempSw = 0;
    private int tempSh = 0;
    private Insets tempIns=null;

    /**
     * Controls whether peer is focus enabled.
     *
     * @return Always false
     */
    
    public boolean isFocusable(){
    	return false;
    }

    /**
     * Loads the image from the URL or, if no URL is set, from the image path.
     */
    
    protected void loadImage(){
    	if(image != null) {
		image.flush();
		image = null;
    	}
    	
    	if (sourceImage != null) sourceImage.flush();
    	sourceImage = null;
    	// The old image is released before this check, so clearing both the URL and the path
    	// leaves the canvas empty.
    	if (url.length() == 0 && imagePath.length()==0) return;
 	
   	Image tempImage=null;
   	URL urlImage=null;
  	String status=null;
  	try {
    		// When both are set, the URL wins and the image path is ignored.
    		if (url.length() > 0) {
    			int dot = url.lastIndexOf('.');
    			if (dot == -1) { //Unknown image type
    				status = "UNKNOWN IMAGE TYPE";
    			} else {
    				switch(url.substring(dot).toLowerCase()) {
    				case ".jpg":
    				case ".jpeg":
    				case ".png":
    				case ".gif":
    					urlImage=new URL(url);
    					Icon icon = new ImageIcon(urlImage);
    					int iLoadStatus = ((ImageIcon)icon).getImageLoadStatus();
    					switch(iLoadStatus) {
    					case MediaTracker.COMPLETE:
    						tempImage = ((ImageIcon)icon).getImage();		
    						break;
    					case MediaTracker.ABORTED:
    						status = "ABORTED";
    						break;
    					case MediaTracker.ERRORED:
    						status = "ERRORED";
    						break;
    					// ImageIcon waits for the load, so LOADING here is reported as an unknown
    					// status.
    					default: //  MediaTracker.LOADING
    						status = "UNKNOWN";
    					}
    					icon = null;
    					break;
    				default: // Image type not allowed
    					status = "IMAGE TYPE NOT ALLOWED";
    					break;
    				}
    			}
    		} else if (imagePath.length()>0) { 
    			int dot = imagePath.lastIndexOf('.');
    			if (dot == -1) { //Unknown image type
    				status = "UNKNOWN IMAGE TYPE";
    			} else {
    				switch(imagePath.substring(dot).toLowerCase()) {
    				case ".jpg":
    				case ".jpeg":
    				case ".png":
    				case ".gif":
		    			ImageIcon ltemp = new ImageIcon(imagePath);
		    			int iLoadStatus = ltemp.getImageLoadStatus();
		    			switch(iLoadStatus) {
		    			case MediaTracker.COMPLETE:
		    				tempImage = ltemp.getImage();		
		    				break;
		    			case MediaTracker.ABORTED:
		    				status = "ABORTED";
		    				break;
		    			case MediaTracker.ERRORED:
		    				status = "ERRORED";
		    				break;
		    			default: //  MediaTracker.LOADING
		    				status = "UNKNOWN";
		    			}
		    			ltemp = null;
		    			break;
    				case ".eps":
    					tempImage = PImageJarUtils.loadEpsImage(imagePath);
    					if (tempImage == null) {	
	    					status = "NULL";
	    				}
    					break;
    				case ".ico":
    					tempImage = PImageJarUtils.loadIcoImage(imagePath);
    					if (tempImage == null) {
    	    					status = "NULL";
    	    				}
       					break;
 				// Any other extension, .bmp or .tif for example, goes to the BMP/TIFF loader, and
 				// a null result is traced as "NULL".
 				default:
	    				tempImage = PImageJarUtils.loadBmpTiffImage(imagePath);
	    				if (tempImage == null) {	
	    					status = "NULL";
	    				}
	    				break;
    				}
    			}
    		} else {
    			return;
    		}
    		image = tempImage;
    		sourceImage = image;
		urlImage = null;
		tempImage = null;
		if(image != null) {
			imageWidth = image.getWidth(this);
			imageHeight = image.getHeight(this);
			// A width of 0 means the size is not known yet; 1x1 keeps getMinimumSize from
			// returning an empty size.
			if (imageWidth == 0) {imageWidth = 1; imageHeight = 1; };
		}
		if (pkg.trace && status != null) {
			String isUrl = url.length() > 0 ? "URL: "+url : "Image Path: "+imagePath;
			pkg.getTracer().write(this, "loadImage\n  "+isUrl,"Exception: Image not loaded: Load Status: "+status);
		}
    	} catch (Throwable e) {
    		String isUrl = url.length() > 0 ? "URL: "+url : "Image Path: "+imagePath;
       	 	if (pkg.trace) pkg.getTracer().write(this, "loadImage\n  "+isUrl,PString.getStackTrace(e));
    	} //end try, catch
    }	

    /**
     * This method is responsible for rendering the image/peer.
     *
     * @param g The <code>Graphics</code> context.
     */
    
    public void paintComponent(Graphics g) {
	super.paintComponent(g); // paint background
	// Modes 1 and 2 redraw the buffer from the graph list first, so image is already non-null when
	// the null check below runs.
	if (paintMode>0) drawBufferedImage(); // Updates the image used as a buffer for the various drawings

    if(image == null) {
    	return;
    }

    int top = 0;
    int left = 0;
    Dimension peerDim = getSize();
    Dimension pictureDim = new Dimension();
  	
  	
    pictureDim.width = image.getWidth(this);
    pictureDim.height = image.getHeight(this);
	
    int off_x = 0;
    int off_y = 0;
  		
    // The image is centered only when the peer is larger in both directions; if it is larger in
    // just one, the image stays at the top left corner.
    if(peerDim.width+left > pictureDim.width && peerDim.height+top > pictureDim.height){
    	// center image
		off_x = (peerDim.width-left - pictureDim.width)/2;
		if (off_x<=0) off_x=0;
		off_y = (peerDim.height-top - pictureDim.height)/2;
		if (off_y<=0) off_y=0;
    }
  	
	// sw and sh select the drawing mode: 0/0 draws unscaled and centered, -3 in either keeps the
	// aspect inside the larger of the two, -2/-2 keeps the aspect inside the border area, -1/-1
	// stretches to the peer, and two positive values draw at that fixed size.
	if (sw == 0 && sh == 0) {
		// default
		g.drawImage(image, off_x + left, off_y + top, this);
	} else if ((sw == -3) || (sh == -3)) {
		// keep aspect within the larger of sw and sh, limited to the peer size
	    tempSw = Math.max(sw,sh);  
	    tempSh = Math.max(sw,sh); 
	    float remWidth = Math.min(peerDim.width,tempSw);
	    float remHeight = Math.min(peerDim.height,tempSh);
		Dimension scaledDim = PImageUtils.getScalingSize(pictureDim.width, pictureDim.height, remWidth, remHeight, true);
		int off_x2 = (peerDim.width - scaledDim.width)/2;
		int off_y2 = (peerDim.height - scaledDim.height)/2;
		if (getBorder() != null) {
			tempIns = getBorder().getBorderInsets(this);
			// The border insets only shrink the scaled size; the offsets above were computed
			// before the shrink, so a bordered image is not re-centered.
			if (scaledDim.width>remWidth-(tempIns.left+tempIns.right)) scaledDim.width = (int) remWidth-(tempIns.left+tempIns.right);   
			if (scaledDim.height>remHeight-(tempIns.top+tempIns.bottom)) scaledDim.height = (int) remHeight-(tempIns.top+tempIns.bottom);
		}
		g.drawImage(image, off_x2 + left, off_y2 + top, scaledDim.width, scaledDim.height, this);
	} else if (sw == -2 && sh == -2) {
		// Keep aspect inside the peer area left by the border
		Rectangle r = scaleImage();
		g.drawImage(image, r.x, r.y, r.width, r.height, this);
	} else if(sw==-1 && sh==-1) {
		// Scale to fill peer
		g.drawImage(image,0,0,peerDim.width,peerDim.height, this);
	}	else if (sw > 0 && sh > 0) {
		// Fixed Width and Height just drawing from top peer left
		g.drawImage(image, left, top, sw, sh, this);
	} else {
		// Otherwise draw unscaled
		g.drawImage(image, off_x + left, off_y + top, this);
	}
    }
	
    /**
     * Returns the preferred size, which is the minimum size.
     *
     * @return The minimum size of the peer.
     */
    
    public Dimension getPreferredSize() {
	    return getMinimumSize();
    }
	
    /**
     * With no image, the size comes from the last load or from drawImage, and it is at least 1x1.
     */
    public Dimension getMinimumSize() {
	if(image == null) return new Dimension(imageWidth,imageHeight);
	
	if (sw > 0 && sh > 0) {
		// Fixed Width and Height 
		return new Dimension(sw, sh);
	} else if ((sw == -3) || (sh == -3)) {
	    int maxSwSh = Math.max(sw,sh);
	    // A -3 mode with no positive bound falls back to the image's own size.
	    if (maxSwSh>0) {
	    	return new Dimension(maxSwSh, maxSwSh);
	    } else {
			return new Dimension(image.getWidth(this), image.getHeight(this));
	    }
	} else {
		return new Dimension(image.getWidth(this), image.getHeight(this));
	}
    }
	
    /**
     * The insets are always zero, so a border never adds to the layout size; the painting code
     * subtracts the border insets itself.
     */
    public Insets getInsets() {
	return new Insets (0,0,0,0);
    }
	
    /**
     * Sets the URL.
     *
     * @param str the URL containing the image to be displayed
     */
    
    public void setUrl(String str) {
 	url = str;
    loadImage();
	   repaint(0);
    }
	
    /**
     * Returns the URL containing the image to be displayed.
     *
     * @return The URL containing the image to be displayed
     */
    
    public String getUrl() {
	return url;
    }
	
    /**
     * Creates an image canvas peer with the specified URL.
     */
	
    public ImageCanvas(String location) {
		url = location;
		setFocusTraversalKeysEnabled(false);
    }


    /**
     * Creates an image canvas peer.
     */
	
    public ImageCanvas() {
		setFocusTraversalKeysEnabled(false);
    }

    /**
	 * Releases the image and the graph lists.
	 */
    
    @SuppressWarnings("deprecation")
	protected void finalize() throws Throwable{
	url=null;
	if(image != null) {
		image.flush();
		image = null;
	}
	graphs.clear();
	graphs = null;
	graphsNew.clear();
	graphsNew = null;
	imagePath = null;
	tempIns = null;
    };
    
    public void setImagePath(String str) {
 	imagePath = str;
    loadImage();
	repaint(0);
    }
	
	
    /**
     * Returns the image path.
     *
     * @return The image path
     */
    
    public String getImagePath() {
	return imagePath;
    }

    /**
     * Returns status if either the URL or the Image Path is correctly loaded
     *
     */

    public boolean isImageLoaded() {
    	// A width or height of zero or less means the image is still loading or failed to load.
    	if(image == null || image.getWidth(this)<=0 || image.getHeight(this)<=0) return false;
    	return true;
    }

	protected Rectangle scaleImage(){
		int left_in = 0;
		int right_in = 0;
		int top_in = 0;
		int bottom_in = 0;
		Border border = getBorder();
		if(border != null) {
			Insets insets = border.getBorderInsets(this);
			left_in = insets.left;
			right_in = insets.right;
			top_in = insets.top;
			bottom_in = insets.bottom;
		}
		int w = image.getWidth(this);
		int h = image.getHeight(this);
		int width = getWidth() - (left_in + right_in);
		int height = getHeight() - (top_in + bottom_in);
		Dimension scaled = PImageUtils.getScalingSize(w, h, width, height, true);
		// The offsets are relative to the area inside the border, and the left and top insets are
		// not added, so with a border the image sits closer to the top left than the border
		// allows.
		int dx = (width - scaled.width) / 2;
		int dy = (height - scaled.height) / 2;
		return new Rectangle(dx, dy, scaled.width, scaled.height);
	}
	
    public Dimension getPreferredScrollableViewportSize(){
    	return getPreferredSize();
    }
	
    public int getScrollableUnitIncrement(Rectangle rec, int conn, int d){
    	return 1;
    }
	
    public int getScrollableBlockIncrement(Rectangle rec, int con, int d){
    	return (con == SwingConstants.VERTICAL) ? rec.height : rec.width;
    }
	
    /**
     * The panel stretches to the viewport only while the viewport is larger, so a smaller viewport
     * scrolls instead.
     */
    public boolean getScrollableTracksViewportWidth(){
    	if (getParent() instanceof JViewport) {
    		return (((JViewport)getParent()).getWidth() > getPreferredSize().width);
    	} else {
    		return false;
    	}
    }
		
    public boolean getScrollableTracksViewportHeight(){
    	if (getParent() instanceof JViewport) {
    		return (((JViewport)getParent()).getHeight() > getPreferredSize().height);
    	} else {
    		return false;
    	}
    }
    
    /**
     *	Used to draw a buffered image. Call this function to create the 
     *	image with the same size as the one given in parameter. 
	 *	@param dim	Dimension of the newly drawn image
     */
    public void drawImage(Dimension dim){
    	try {
    		if (dim.width<1) {
    			paintMode = 2;
    		} else {
    			// Dropping the image makes drawBufferedImage build a new buffer of this size on
    			// the next paint. A width below 1 keeps the loaded image and draws over a copy of it instead.
    			image = null;
    			imageWidth = dim.width;
    			imageHeight = dim.height;
    			paintMode = 1;
    		}
    	} catch (Exception e){
    		paintMode = 0;
    	}
    }
    
    /**
     *	add Line function to manage the buffered image.
     *
     * 	Whenever a line is drawn in the buffered image a new line is 
     *	added in the vector of images that have to be drawn
	 * 	@param	text	Parameters of the command
     */
    public void addLine(String text){
    	try{
    		if (text.trim().length() != 0){
		    	// The expected format is "x1,y1,x2,y2[,color]"; the width and height fields hold
		    	// the second end point, as drawGraph passes them to drawLine. Malformed input is
		    	// dropped without any notice.
		    	String[] elem = PString.split(text,",");
		    	Rectangle rect = new Rectangle();
		     	rect.x = Integer.parseInt(elem[0]);
		    	rect.y = Integer.parseInt(elem[1]);
		    	rect.width = Integer.parseInt(elem[2]);
		    	rect.height = Integer.parseInt(elem[3]);
		    	Graph graph = new Graph(rect);
		    	if(elem.length > 4) graph.setColor(PerformUtilities.getColor(elem[4]));
		    	graphsNew.addElement(graph);
    		}
    	}catch(Exception e){}
    }
    
    /**
     *	add String function to manage the buffered image.
     *
     * 	Whenever a string is drawn in the buffered image a new string is 
     *	added in the vector of images that have to be drawn
	 * 	@param	text	Parameters of the command
     */
    public void addString(String text){
    	try{ 			
    		if(text.trim().length() != 0){
		    	// The expected format is "text,x,y[,color[,fontSize]]"; text that contains a comma
		    	// would shift the fields.
		    	String[] elem = PString.split(text,",");
		    	String value = elem[0];
		    	Point graphpoint = new Point();
		    	graphpoint.x = Integer.parseInt(elem[1]);
		    	graphpoint.y = Integer.parseInt(elem[2]);
		    	Graph graph = new Graph(value, graphpoint);
		    	if(elem.length > 3){
		    		if (elem[3].length()>0)	graph.setColor(PerformUtilities.getColor(elem[3]));
			    	if (elem.length > 4 && elem[4].length()>0)	graph.setFontSize(Integer.parseInt((elem[4])));
		    	}
		    	graphsNew.addElement(graph);
    		}
    	}catch(Exception e){}
    }
    
    /**
     *	add Point function to manage the buffered image.
     *
     * 	Whenever a point is drawn in the buffered image a new point is 
     *	added in the vector of images that have to be drawn
	 * 	@param	text	Parameters of the command
     */
    public void addPoint(String text){
    	try{
	    	Graph graph;
	    	if (text.trim().length() != 0){
		    	String[] elem = PString.split(text,",");
		    	Point graphpoint = new Point();
		    	graphpoint.x = Integer.parseInt(elem[0]);
		    	graphpoint.y = Integer.parseInt(elem[1]);
		    	graph = new Graph(graphpoint);
		    	if (elem.length > 2 && elem[2].length()>0)	{
		    		graph.setColor(PerformUtilities.getColor(elem[2]));
		    	}
	    	} else {
	    		graph = new Graph();
	    	}
	    	graphsNew.addElement(graph);
    	}catch(Exception e){}
    }
    
    /**
     *	clear function to manage the buffered image.
     *
     * 	Clears the vector containing all the values to be drawn in the
     * 	buffered image
     */
    protected void clear(){
    	graphsNew.clear();
    }
    
    /**
     *	set the mode for the point drawing.
     *
     * 	Modifies the drawing mode in order to display the dot correctly
     * 	in either the plain representation or the connected representation
     *	@param	mode	Parameters of the command
     */
    public void setPointMode(int mode){
    	pointMode = mode;
    }

    /**
     *	get the mode for the point drawing.
     *
     *	@return	mode	The current mode to write on the surface.
     */
    public int getPointMode(){
    	return pointMode;
    }

    
    
    /**
     *	Transform the vector with graphs to be written.
     *	
     * 	Transforms the vector in memory Graphs to be drawn in the dedicated vector.
     */
    public void eloq2swing(){
    	// Only this snapshot is painted, so changes to graphsNew stay hidden until this is called
    	// again.
    	graphs = (Vector)graphsNew.clone();
    }
    
        
    /**
     *	Feed access to the buffered image
     */
    public Image getImage(){
    	return image;
    }
	
    /**
     *	Draw the buffered image... First step to draw everything.
     */
    protected void drawBufferedImage(){
    	// In mode 1 the buffer is created lazily at the size given to drawImage; in mode 2 a
    	// buffer is built from the loaded image and drawn on.
    	if (paintMode==1 && image == null) image = this.createImage(imageWidth, imageHeight);
    	try{
    		if (paintMode==2 && sourceImage != null) image = this.createImage(sourceImage.getWidth(this), sourceImage.getHeight(this));
    		Graphics g = image.getGraphics();
    		g.setColor(this.getBackground());
			g.clearRect(0,0, image.getWidth(this), image.getHeight(this));
			if (paintMode==2 && sourceImage != null) g.drawImage(sourceImage, 0, 0, this);
			if (graphs.size()>0){
				int size = graphs.size();
				for (int a = 0; a < size; a++){
					Graph graph = (Graph)graphs.elementAt(a);
					Graph graph2 = null;
					// A point is connected to the next entry, and attachGraph draws the segment
					// only if that entry is also a point.
					if (graph.getType() == 0 && a < size-1){
						graph2 = (Graph)graphs.elementAt(a+1);
					}
					graph.drawGraph(g,graph2,this);
				}
			}
    	} catch(Exception e){}
    }
    
    public void image2Clipboard(){
    	PImageUtils.image2Clipboard(this.image);
    }
    
    /**
     *	Inner class that defines a dot, a string or a line to be drawn on the 
     * 	surface of the image canvas
     */
    class Graph{
    	String text = null;
    	Point point = null;
    	Rectangle line = null;
    	short type = -1;
    	Color color = null;
    	float fontSize = 0;
    	public Graph(){
     		this(null, null, null);
    	}    	
    	public Graph(Point point){
    		this(null, point, null);
    		type = 0;
    	}
        public Graph(String text, Point point){
    		this(text, point, null);
    		type = 1;
    	}
    	public Graph(Rectangle line){
    		this(null, null, line);
    		type = 2;
    	}
    	protected Graph(String text, Point point, Rectangle line){
    		this.text = text;
    		this.point = point;
    		this.line = line;
    	}
    	public void setFontSize(int size){
    		fontSize = (float) size;
    	}
    	public void setColor(Color color){
    		this.color = color;
    	}
    	public short getType(){
    		return type;
    	}
    	public Point getPoint(){
    		return point;
    	}
    	public void drawGraph(Graphics g, Graph graph2, Component c){
    		try {
	    		if(color == null){
	    			g.setColor(ImageCanvas.this.getForeground());
	    		} else {
	    			g.setColor(color);
	    		}
	    		Font font = ImageCanvas.this.getFont();
	    		// Font sizes below 2 are treated as unset, and the component font is used.
	    		if(fontSize >= 2.0f) font = font.deriveFont(fontSize);
	    		g.setFont(font);
	    		switch(type){
	    		case 0: // Draw a dot
	    			// pointMode 0 draws only the connecting lines, 1 draws dots and lines, and 2
	    			// or more draws dots only.
	    			if (pointMode > 0){
						// The dot radius is the font descent minus one; a descent of 4 gives a 6x6
						// dot.
						int dim = c.getFontMetrics(ImageCanvas.this.getFont()).getDescent()-1;
						g.fillOval((point.x-dim), (point.y-dim), (dim*2), (dim*2));
	    			}
	    			if(graph2 != null && pointMode < 2){
	    				graph2.attachGraph(g, this);
	    			}
	    			break;
	    		case 1: // Draw a string
	    			g.drawString(text, point.x, point.y);
	    			break;
	    		case 2: // Draw a line 
	    			g.drawLine(line.x, line.y, line.width, line.height);
	    			break;
	    		}
    		} catch(Exception e){
    		}
    	}
    	
    	public void attachGraph(Graphics g, Graph graph1){
    		try {
	    		if (graph1.getType() == 0 && type == 0){
					Point point1 = graph1.getPoint();
					g.drawLine(point1.x, point1.y, point.x, point.y);
	    		}
    		} catch (Exception e){
    		}
    	}
    	
    	protected void finalize() throws Throwable{
    		text = null;
    		point = null;
    		line = null;
    		color = null;
    	}
    }
}
