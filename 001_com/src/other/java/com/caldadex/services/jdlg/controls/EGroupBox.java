/*
 * A dialog group box whose peer is always a GridPanel, optionally wrapped in an EJScrollPane when
 * built as a scroll box. Setters only record values and raise pending flags (isModified,
 * layoutIsModified, borderIsModified). eloq2swing later applies the pending layout and border to
 * the GridPanel, then hands off to the superclass. Attribute get/set by name goes to the
 * superclass first and falls through to GetSet_EGroupBox when that returns 8. Tab colours and
 * tooltips are staged through one-shot flags that are read when the box sits inside an ETabBox.
 * Cloning builds a fresh instance and replays every attribute through the public setters.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.services.Application.StartUp;
import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.nonvisuals.GetSet_EGroupBox;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;
import com.caldadex.services.tools.pkg;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.net.URL;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.plaf.BorderUIResource;

import perform.PColorUtils;
import perform.PString;
import perform.PerformUtilities;

/**
 *  Dialog group box.
 */
public class EGroupBox extends AbstractControlContainer implements PIAutoResizeControl
{
	//-------------------------------------------------------------------------------
	//-- NOTE
	//-- The peer is always a GridPanel container.
	//-- A scrolling group box (scrollbox) puts the peer inside an EJScrollPane object.
	//-------------------------------------------------------------------------------

    public static final String CLASS_ATTR_NAME="groupbox";

    /**
     * setIcon keeps the name and the loaded ImageIcon together; if the URL cannot be built, both
     * are reset.
     */
    public static final String ICON_ATTR_NAME="icon";
    protected String icon="";
    protected ImageIcon imageIcon=null;

    public static final String ACCELERATOR_ATTR_NAME="accelerator";
    protected String accelerator="";
    protected KeyStroke keyStroke=null;

    public static final String SCROLLCLASS_ATTR_NAME="scrollbox";
    /**
     * Non-null only when the constructor gets scroller=true; it then changes what getPeer and
     * getClassName return.
     */
    EJScrollPane sp=null;


    public static final String LAYOUT_ATTR_NAME="layout";
    public static final String GAP_ATTR_NAME="gap";
    public static final String SQUARE_ATTR_NAME="square";
    public static final String ORIENTATION_ATTR_NAME="orientation";
    public static final String TABFGC_ATTR_NAME="tabfgc";
    public static final String TABBGC_ATTR_NAME="tabbgc";
    public static final String ALIGNMENT_ATTR_NAME="alignment";
    public static final String LAYOUT2_ATTR_NAME="layout2";
    public static final String BGIMAGE_ATTR_NAME="bgimage";

    /**
     * A layout code from checkLayout: 0, 1, 3, 21 or 22.
     */
    protected int layout=0;
    protected int gap=0;
    protected boolean square=false;
    protected int orientation=0;
    /**
     * Pending-change flags that eloq2swing consumes and clears.
     */
    protected boolean layoutIsModified=false;
    protected boolean borderIsModified=false;
    protected Color tabFgc=null, tabBgc=null;
    /**
     * One flag shared by both tab colours; whichever of getTabFgc or getTabBgc runs first clears
     * it, so the other then returns null.
     */
    private boolean colorIsModified=false;
    protected int alignment=0;

    /**
     * Filled only by setLayout2 for layout 3, in the fixed order Integer columns, Insets, Point
     * gaps, Boolean flag; eloq2swing and getLayoutAsString rely on that order.
     */
    protected Vector layoutParams=null;

	protected boolean tabVisible=true;
    protected String  surl=null;
    protected boolean isTabToolTipTextModified=false;
	protected boolean inChange=false;
    /**
     * autoExpand is handed to RawLayout. autoExpandAll defers setAutoExpansionToAll until a
     * RawLayout is actually installed.
     */
    protected boolean autoExpand=false;
    private boolean autoExpandAll=false;

    // Character width and line height of the current font, used to convert
    // the pixel size of the peer into character units
    protected int Xref=0;
    protected int Yref=0;


    public Component getPeer()
    {
        // When scrolling, the scroll pane is the component that gets added to the parent
        // container, not the GridPanel.
        if (sp!=null) return sp;
        return peer;
    }

    public void eloq2swing()
    {
        if (isModified)
        {
            GridPanel gp=(GridPanel)peer;

            // With no foreground set, the UI colour controlDkShadow is used and darkened when it
            // is not dark by the 0.4 test; the line border below draws with it.
            if (fgc==null) {
                fgc=PerformUtilities.getUIColor("controlDkShadow");
				if (fgc!=null && !PColorUtils.isDarkColor(fgc, 0.4))
					fgc=fgc.darker();
			}

			if (layoutIsModified)
			{
				layoutIsModified=false;
				// Orientation 1 maps to axis value 1. Any other value, including 0, maps to 0.
				int asix_X=(orientation==1)?1:0; // default is horizontal
					switch (layout)
					{
						// A RawLayout that is already installed is kept. A pending autoExpandAll
						// is applied only once the new RawLayout is in place.
						case 0         : if (!(gp.getLayout() instanceof RawLayout))
											 {
												gp.setLayout(new RawLayout(this, autoExpand));
												if (autoExpandAll) {
													autoExpandAll=false;
													setAutoExpansionToAll();
												}
											 }
										 break;
						// Builds a new PGridLayout or updates the existing one in place. A
						// non-square grid always gets type 1; the update path resets square grids
						// to type 0.
						case 1         : if (!(gp.getLayout() instanceof PGridLayout))
											 {
												PGridLayout gl=new PGridLayout(gap, asix_X, square, alignment);
												if (!square) gl.setType(1);
												gp.setLayout(gl);
											 }
										 else
										 {
											 PGridLayout gl=(PGridLayout)gp.getLayout();
											 gl.setGap(gap);
											 gl.setOrientation(asix_X);
											 gl.setSquare(square);
											 if (!square) gl.setType(1);
											 else gl.setType(0);
											 gl.setAlignment(alignment);
										 }
										 break;

						// Unlike cases 0 and 1, this case replaces the layout every time the
						// layout is modified. Missing or mis-typed layoutParams fall back to 2
						// columns.
						case 3         : if (gp.getLayout()!=null)
											 {
                                                 PExtendedGridLayout egl=null;
                                                 try {
                                                     if (layoutParams!=null)
                                                     {
                                                        int       n=(Integer)layoutParams.get(0);
                                                        Insets    i=(Insets)layoutParams.get(1);
                                                        Point     g=(Point)layoutParams.get(2);
                                                        boolean fl=(Boolean)layoutParams.get(3);

                                                        egl=new PExtendedGridLayout(n,-1,i,fl);
                                                        egl.setGaps(g.x, g.y);
                                                     }
                                                     else
                                                         egl=new PExtendedGridLayout(2,-1, true);
                                                 } catch (Exception ex) {
                                                         egl=new PExtendedGridLayout(2,-1, true);
                                                 }
											 	 gp.setLayout(egl);
											 	 // The new layout does not know the children yet; they are registered again so that
											 	 // their colspan still counts.
											 	 for (int c=0; c<children.size(); c++) {
											 	     AbstractControl cc=(AbstractControl)children.get(c);
											 	     // Only children whose peer sits directly in this
											 	     // GridPanel are registered again.
											 	     if (cc.getPeer().getParent()==gp) egl.addLayoutComponent(cc.getPeer(), cc);
											 	 }
											 }
										 break;
                        case 21        :
                        // Code 22 gives X_AXIS and 21 gives Y_AXIS. The BoxLayout is rebuilt only
                        // when the current one is not a BoxLayout or has the other axis.
                        case 22        : int axis=layout==22?BoxLayout.X_AXIS:BoxLayout.Y_AXIS;
                                         if (gp.getLayout()!=null && (!(gp.getLayout() instanceof BoxLayout)
                                                 || ((BoxLayout)gp.getLayout()).getAxis()!=axis))
                                         {
                                             gp.setLayout(new BoxLayout(gp,axis));
                                         }
                                         break;
					}
			}

			if (borderIsModified)
			{
				borderIsModified=false;
				Border bd=null;

				// Codes 1 and 2 give a line border of that many pixels, 3 gives an etched border,
				// and any other code, such as 0, removes the border.
				switch (border)
				{
					case 1  :
					case 2  : bd=BorderFactory.createLineBorder(fgc, border);
							  break;
					case 3  : bd=BorderUIResource.getEtchedBorderUIResource();
				}

				// The title becomes a titled border only when it is non-blank, a border exists and
				// the box is not a tab page of an ETabBox.
				boolean hasTabParent=getParent() instanceof ETabBox ;
				if (title.trim().length()!=0 && bd!=null && !hasTabParent)
					gp.setBorder(BorderFactory.createTitledBorder(bd, title));
				else gp.setBorder(bd);
			}

        }
		// Called whether or not anything was modified.
		super.eloq2swing();
    }

    public int setter(SetMessage msg, String name, ControlsManager dc)
    {
        // Any result other than 8 is returned unchanged; 8 passes the attribute name on to
        // GetSet_EGroupBox.
        int r=super.setter(msg, name, dc);
        return (r!=8)?r:GetSet_EGroupBox.setter(msg, this, name, dc);

    }

    public int getter(String name, GetResponseMessage resp, ControlsManager dc)
    {
        int r=super.getter(name, resp, dc);
         return (r!=8)?r:GetSet_EGroupBox.getter(name, this, resp, dc);
    }


    public String getClassName()
    { return (sp!=null) ? SCROLLCLASS_ATTR_NAME : CLASS_ATTR_NAME;   }

    public int getWidth()
    {
        // Inside an ETabBox the size comes from the peer's pixels; for example 400 px / Xref 8
        // gives width 50 characters.
        if (parent!=null && parent instanceof ETabBox)
            width=peer.getWidth()/Xref;
        return super.getWidth();
    }

    public int getHeight()
    {
        if (parent!=null && parent instanceof ETabBox)
            height=peer.getHeight()/Yref;
        return super.getHeight();
    }


    public int getBorder()
    {
        return border;
    }


    /**
     * Only 1 turns the grid on; every other value turns it off.
     */
    public void setShowgrid(int x)
    {
        ((GridPanel)peer).setShowGrid(x==1);
    }

    public int getShowgrid()
    {
        return ((GridPanel)peer).getShowGrid()?1:0;
    }


    public void setIcon(String s)
    {
        // Null or empty leaves the current icon untouched instead of clearing it.
        if (s==null || s.equals(""))
			return;
        URL url=null;

        try {
            // The name goes through expandBaseUrl before being parsed as a URL. A failure is
            // traced and clears both icon and imageIcon.
            url=new URL(expandBaseUrl(s));
            imageIcon=new ImageIcon(url);
        }
        catch (Exception ex) {
            pkg.getTracer().write(this, "setIcon", ex.toString());
            imageIcon=null;
            icon="";
            return;
        }

        icon=s;
        isModified=true;
    }

    public String getIcon()
    { return icon; }

    ImageIcon getImageIcon()
    { return imageIcon; }


    public void setAccelerator(String s)
    {
        if (s==null || s.equals(""))
            return;

        try {
            // KeyStroke.getKeyStroke returns null for text it cannot parse rather than throwing,
            // so keyStroke can be null while accelerator holds the text.
            keyStroke=KeyStroke.getKeyStroke(s);
        } catch (Exception ex) {
            if (pkg.trace)
                pkg.getTracer().write(this, "setAccelerator", ex.toString());
            return;
        }

        accelerator=s;
        isModified=true;
    }

    public String getAccelerator()
    { return accelerator; }

    KeyStroke getKeyAccelerator()
    { return keyStroke; }

    public int getAlignment()
    { return alignment; }

    public void setAlignment(int i)
    {
        alignment=i;
        layoutIsModified=true;
        isModified=true;
    }

    public void setTabVisible(boolean b)
    {
    	tabVisible=b;
    	((GridPanel)peer).setTabVisible(isVisible());
    }

    public boolean isTabVisible()
    { return tabVisible; }

    public boolean isVisible()
    { return visible; }

    /**
     * A box whose tab is hidden reports insensitive whatever the superclass sensitivity says.
     */
    public boolean isSensitive()
    {
    	if (tabVisible)
			return super.getSensitive()==1;
		return false;
	}

    public int getLayout()
    { return layout; }

    public void setLayout(int layout)
    {
        // The validated code is compared, so an unknown code such as 7 counts as 0 and does
        // nothing when the layout is already 0. A real change clears both auto-expand flags but
        // leaves layoutParams as they are.
        if (checkLayout(layout)!=this.layout) {

            autoExpand=false;
            autoExpandAll=false;

            this.layout = layout;
            layoutIsModified=true;
            isModified = true;
        }
    }


    /**
     * Format is "code;params". Auto-expand flags and layoutParams are reset before parsing, so an
     * exception, which is swallowed, leaves them cleared while layout keeps its old value.
     */
    public void setLayout2(String val) {
        try {
            autoExpand=false;
            autoExpandAll=false;

            String[] params;
            params = PString.split(val, ";");

            int newLayout=checkLayout(Integer.parseInt(params[0]));

            if (layoutParams!=null) {
                layoutParams.clear();
                layoutParams=null;
            }

            switch (newLayout) {
                case    0:      params[1]=params[1].trim();
                                // Second field "1" turns autoExpand on, "2" also expands all
                                // children, and anything else turns it off.
                                boolean  setAllFlag=params[1].equals("2");
                                if (!setAllFlag) autoExpand=params[1].equals("1");
                                else  autoExpand=true;

                                // If a RawLayout is already installed, it is updated in place and
                                // revalidated when visible. The method returns early, so no
                                // modified flags are raised.
                                if (layout==0) {
                                    Container  p=(Container)peer;
                                    if (p.getLayout() instanceof RawLayout) {
                                        ((RawLayout)p.getLayout()).setAutoExpand(autoExpand);
                                        if (peer.isVisible()) p.revalidate();
                                        if (setAllFlag)
                                            setAutoExpansionToAll();
                                        return;
                                    }
                                }

                                autoExpandAll= setAllFlag; // applied when the RawLayout is installed in eloq2swing

                                break;
                // Format is "3;n;top,left,bottom,right;gx,gy;flag"; for example
                // "3;4;5,5,5,5;2,3;0" gives 4 columns, insets of 5, gaps (2,3) and flag false.
                // Omitted or empty fields keep the defaults, and n below 1 becomes 2.
                case    3:             int     n=2;
                                       Insets  i=new Insets(0,0,0,0);
                                       Point   g=new Point(2,2);
                                       boolean fl=true;


                                       if (params.length>1) {
                                           n=Integer.parseInt(params[1]);
                                           if (n<1) n=2;

                                           if (params.length>2) {
                                               if (params[2].length()>0) {
                                                   String[] arr =  PString.split(params[2], ",");
                                                   i.top    = Integer.parseInt(arr[0]);
                                                   i.left   = Integer.parseInt(arr[1]);
                                                   i.bottom = Integer.parseInt(arr[2]);
                                                   i.right  = Integer.parseInt(arr[3]);
                                               }

                                               if (params.length>3) {
                                                   if (params[3].length()>0) {
                                                       String[] arr =  PString.split(params[3], ",");
                                                       g.x = Integer.parseInt(arr[0]);
                                                       g.y = Integer.parseInt(arr[1]);
                                                   }

                                                   if (params.length>4) {
                                                       int x = Integer.parseInt(params[4]);
                                                       fl = (x == 0) ? false : true;
                                                   }
                                               }

                                           }

                                       }

                                       // Order must match the casts in eloq2swing.
                                       layoutParams = new Vector();
                                       layoutParams.addElement(new Integer(n));
                                       layoutParams.addElement(i);
                                       layoutParams.addElement(g);
                                       layoutParams.addElement(new Boolean(fl));
                                       break;
                case    21:
                case    22: break;

            }

            this.layout=newLayout;

            layoutIsModified=true;
            isModified = true;

        } catch (Exception ex) {}
    }

    /**
     * Inverse of setLayout2 for layout 3; the params above serialise back to "3;4;5,5,5,5;2,3;0".
     * With no params only the code is written, such as "1".
     */
    protected String getLayoutAsString() {

        StringBuffer sb=new StringBuffer();
        sb.append(layout);

        try {
            if (layoutParams!=null  &&  layoutParams.size()>0) {
                sb.append(';');
                int size=layoutParams.size();
                Object o;
                for (int x=0; x<size; ++x) {
                    o=layoutParams.get(x);
                    if (o instanceof Insets) {
                        Insets i=(Insets)o;
                        sb.append(i.top + ",");
                        sb.append(i.left + ",");
                        sb.append(i.bottom + ",");
                        sb.append(i.right );
                    }
                    else if (o instanceof Point) {
                        Point i=(Point)o;
                        sb.append(i.x + ",");
                        sb.append(i.y);
                    }
                    else if (o instanceof Boolean)  {
                        boolean b=((Boolean)o).booleanValue();
                        sb.append(b?"1":"0");
                    }
                    else sb.append(o.toString());

                    if (x < (size-1)) sb.append(';');
                }
            }
        } catch (Exception ex) {
        }

        return sb.toString();
    }

    /**
     * Any code outside 0, 1, 3, 21 and 22 becomes 0.
     */
    protected int checkLayout(int x) {
        switch (x) {
            case 0  :
            case 1  :
            case 3  :
            case 21 :
            case 22 : break;
            default : x=0;
        }
        return x;
    }

    public void setGap(int newGap)
    {
        this.gap = newGap;
        layoutIsModified=true;
        isModified = true;
    }

    public int getGap()
    { return gap; }

    public void setSquare(int newSquare)
    {
        this.square = newSquare==1;
        layoutIsModified=true;
        isModified = true;
    }

    public int getSquare()
    { return square?1:0; }

    public void setOrientation(int newOrientation)
    {
        this.orientation = newOrientation;
        layoutIsModified=true;
        isModified = true;
    }

    public int getOrientation()
    { return orientation; }

    public void setBorder(int newBorder)
    {
        border = newBorder;
        borderIsModified=true;
        isModified = true;
    }

    public void setTabfgc(String s)
    {
        // An empty string clears the override, so getTabFgc falls back to fgc.
        if (s.length()>0) this.tabFgc=PerformUtilities.getColor(s);
        else tabFgc=null;
        colorIsModified=true;
    }

    public void setTabFgc(Color c)
    {
        this.tabFgc = c;
        colorIsModified=true;
    }

    public String getTabfgc()
    { return (tabFgc!=null)?PColorUtils.decodeColor(tabFgc):""; }

    /**
     * Returns a colour only once after a change, the override or else fgc; at other times it
     * returns null.
     */
    public Color getTabFgc()
    { if (colorIsModified) {
            colorIsModified=false;
            return (tabFgc!=null)?tabFgc:fgc;
        }
        return null;
    }

    public void setTabbgc(String s)
    {
        // An empty string clears the override, so getTabBgc falls back to bgc.
        if (s.length()>0) this.tabBgc=PerformUtilities.getColor(s);
        else tabBgc=null;
        colorIsModified=true;
    }

    public void setTabBgc(Color c)
    {
        this.tabBgc = c;
        colorIsModified=true;
    }

    public String getTabbgc()
    { return (tabBgc!=null)?PColorUtils.decodeColor(tabBgc):""; }

    public Color getTabBgc()
    { if (colorIsModified) {
            colorIsModified=false;
            return (tabBgc!=null)?tabBgc:bgc;
        }
        return null;
    }

    public boolean getColorIsModified()
    { return colorIsModified;  }

    public void setBgimage(String s)
    {
        // Null or empty keeps the previous background image.
        if (s==null || s.equals("")) return;

        surl=expandBaseUrl(s);
        ((GridPanel)peer).setUrl(surl);
    }

    public String getBgimage()
    {
        if (surl!=null) return surl;
        return "";
    }

	public void setTooltiptext(String s)
	{
		// Inside an ETabBox the tooltip is shown on the tab, so the change is moved from the
		// control flag to the tab flag.
		super.setTooltiptext(s);
		if (getParent() instanceof ETabBox) {
			isToolTipTextModified=false;
			isTabToolTipTextModified=true;
		}
	}

    public String getToolTipText()
    { return toolTipText; }

    public boolean isTabToolTipTextModified()
    { return isTabToolTipTextModified; }

    public void setTabToolTipTextModified(boolean b)
    { isTabToolTipTextModified=b;     }


    public void setTitle(String s)
    { this.title = PString.lines2HtmlText(s);
		isModified=true;
	}

    protected void setInChange(boolean b)
    { inChange=b; }

    /**
     * Reports drawing in progress while inChange is set; otherwise the superclass decides.
     */
    boolean getInDraw()
    { return inChange?inChange:super.getInDraw(); }

	protected void resizeFont(int newFontSize, int xDiff, boolean updateContained)
	{   super.resizeFont(newFontSize, xDiff, updateContained);
        setXYRef(newFontSize);
	}

    protected void setXYRef(int  fontSize)
    {
        // A size of 0 or less means the default font unchanged. Xref is its character width and
        // Yref its line height, the divisors used by getWidth and getHeight.
        Font f=        (fontSize<=0)?  StartUp.DefaultFont   :
                                       StartUp.DefaultFont.deriveFont((float)fontSize);
        Xref=StartUp.getCharWidth(peer, f);
        Yref=peer.getFontMetrics(f).getHeight();
    }


    public Object clone()
    {
        if (pkg.trace)
            pkg.getTracer().write(this, "clone", "Path: " + getPath());
        // The clone keeps the scrolling form, so getClassName matches.
        boolean  scroller=sp!=null;
        EGroupBox clone=new EGroupBox(scroller);
        cloneAttributes(clone);
        return clone;
    }

    protected void cloneAttributes(EGroupBox clone)
    {
        super.cloneAttributes(clone);
        clone.setIcon(getIcon());
        clone.setAccelerator(getAccelerator());
        // An auto-expanding layout 0 is replayed as "0;1" and layout 3 through its string form;
        // other layouts go through setLayout.
        if (layoutParams==null) {
            if (autoExpand && layout == 0 ) clone.setLayout2("0;1");
            else clone.setLayout(getLayout());
        }
        else clone.setLayout2(getLayoutAsString());

        clone.setGap(gap);
        clone.setSquare(getSquare());
        clone.setOrientation(getOrientation());
        clone.setTabFgc(tabFgc);
        clone.setTabBgc(tabBgc);
        clone.setAlignment(getAlignment());
        clone.setBgimage(getBgimage());
    }

    //-------------------------------------------------------------------------

    public EGroupBox(boolean scroller)
    {
        // Starts with a RawLayout, transparent, and a pending 1-pixel line border that the first
        // eloq2swing draws.
        GridPanel gp=new GridPanel();
        gp.setLayout(new RawLayout(this));
        gp.setOpaque(false);
        border=1;
        borderIsModified=true;
        peer = gp;
        peer.setFont(StartUp.DefaultFont);

		if (scroller) {
			// The GridPanel stays the peer field; the scroll pane only wraps it.
			sp=new EJScrollPane(peer);
			sp.prepareScrollPaneForActions();
		}

        // Sets Xref and Yref from the default font so size conversion works before any font
        // resize.
        setXYRef(0);
    }

    protected void finalize() throws Throwable
    { dispose(); }

    public void dispose() throws Throwable
    {
        // Guarded by isDisposed so a second call, for example from finalize, does nothing.
        if (isDisposed==false) {
            GridPanel gp = (GridPanel)peer;
            // Detaches the RawLayout from its parent peer before the superclass disposes the
            // children.
            if (gp.getLayout() instanceof RawLayout)
                ((RawLayout)gp.getLayout()).setParentPeer(null);

            super.dispose();

            if (sp!=null) {
                sp.removeAll();
                sp=null;
            }

            icon=null;
            imageIcon=null;

            accelerator=null;
            keyStroke=null;

            tabFgc=tabBgc=null;

            if (layoutParams!=null)
            {
                layoutParams.clear();
                layoutParams=null;
            }

            surl=null;
        }
    }

}
