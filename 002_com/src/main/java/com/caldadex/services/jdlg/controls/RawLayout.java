/*
 * Places dialog components on a character raster whose X by Y cell size comes from measuring the
 * layout font. Each component must first be registered through addLayoutComponent with its
 * AbstractControl as the constraint. layoutContainer looks that control up, recomputes its raster
 * geometry against the parent control and converts cells to pixel bounds. The constructor measures
 * the default font, and resizeScalingFont can later set the cell size directly. The minimum,
 * preferred and maximum sizes are all the parent control's raster size in pixels plus insets.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.services.Application.StartUp;
import com.caldadex.services.tools.Log;
import com.caldadex.services.tools.Scaling;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class RawLayout extends GridBagLayout implements LayoutManager2 {
	
	/**
	 * The map must exist before measuring. calculateLayoutSizes is what sets X and Y, which
	 * otherwise stay 0 and would collapse every bound to zero.
	 */
	public RawLayout(AbstractControlContainer peerParent)
	{
	    parentPeer = peerParent;
	    componentsAndPeers = new HashMap();
	    calculateLayoutSizes();
	}

	/**
	 * @param autoExpand	whether the controls grow with the dialog (see setAutoExpand)
	 */
	public RawLayout(AbstractControlContainer peerParent, boolean autoExpand)
	{
	    this(peerParent);
	    this.autoExpand = autoExpand;
	}

	/** Whether the dialog lets its controls grow with it */
	private boolean autoExpand = false;

	public void setAutoExpand(boolean autoExpand)
	{
	    this.autoExpand = autoExpand;
	}

	protected void finalize() throws Throwable {
	    if (parentPeer != null) {
	        parentPeer = null;
	    }
	    if (componentsAndPeers != null) {
	        componentsAndPeers.clear();
	        componentsAndPeers = null;
	    }
	}

	protected void dispose() {
	    
	}

public void addLayoutComponent(String name, Component component)
{
}

public void layoutContainer(Container target)
{
    if (Log.isEnabled())
        Log.out("[RawLayout.layoutContainer]");
    
    Insets insets = target.getInsets();
    Component components[] = target.getComponents();
    Component actComponent = null;
    AbstractControl compsControl = null;

    for (int compIdx = 0; compIdx < components.length; compIdx++) {
        actComponent = components[compIdx];
        if (actComponent.isVisible() == true) {
            compsControl = (AbstractControl) componentsAndPeers.get(actComponent);
            // A peer that is not the component itself is accepted only when the control's peer is
            // an EJScrollPane and the component is a text component. Any other mismatch, or a
            // visible component that was never registered, throws an Error.
            if (compsControl == null || (compsControl.getPeer() != actComponent && !(compsControl.getPeer() instanceof EJScrollPane && actComponent instanceof JTextComponent))) {
                throw new Error("RawLayout.layoutContainer(): wrong Component <-> Control association!\n" +
                (compsControl == null ? "null" : compsControl.getPeer().getClass().getName() + " <-> " + actComponent.getClass().getName()));
            }
            recalculateRasterCoordinates(compsControl);
            int width=0;
            // Labels get one extra pixel and other components get xSize extra. For example, width
            // 10 with X=8 and xSize=6 gives 81 for a label and 86 otherwise. A width of 0 or less
            // leaves the pixel width at 0. Only y is shifted, by the top inset; x gets no left
            // inset.
            if (actComponent instanceof JLabel) {
                    if (compsControl.getWidth()>0)
                        width=(compsControl.getWidth() * X+1);
                    actComponent.setBounds(compsControl.getX() * X, compsControl.getY() * Y + insets.top, width, compsControl.getHeight() * Y);
            } else {
                    if (compsControl.getWidth()>0)
                        width= ((compsControl.getWidth() * X)+xSize);
                    actComponent.setBounds(compsControl.getX() * X, compsControl.getY() * Y + insets.top, width, compsControl.getHeight() * Y);
            }
            // A container places its own children on the same raster, as the layout pass of the
            // session's dialogs does (AbstractControlContainer.layout).
            if (compsControl instanceof AbstractControlContainer)
                compsControl.layout(actComponent.getSize(), new Dimension(X, Y), new Scaling());
        }
     }
}

public Dimension minimumLayoutSize(Container target)
{
    Dimension d = null;
    Insets insets = target.getInsets();
    // For example, a parent of 40x20 cells with X=8, Y=16, xSize=6 and zero insets gives 323x320.
    d = new Dimension((parentPeer.getWidth()*X)+insets.left+insets.right+(xSize/2),(parentPeer.getHeight()*Y)+insets.top+insets.bottom);
    return d;
}

public Dimension preferredLayoutSize(Container target)
{
    return minimumLayoutSize(target);
}

public void removeLayoutComponent(Component component)
{
    componentsAndPeers.remove(component);
}

/**
 * The constraint must be the component's AbstractControl, because layoutContainer casts the stored
 * value back to that type.
 */
public void addLayoutComponent(Component component, Object constraint)
{
    componentsAndPeers.put(component, constraint);
}

public float getLayoutAlignmentX(Container target)
{
    return 0;
}

public float getLayoutAlignmentY(Container target)
{
    return 0;
}

public void invalidateLayout(Container target)
{
}

public Dimension maximumLayoutSize(Container target)
{
    return minimumLayoutSize(target);
}

public void setParentPeer(AbstractControlContainer cont)
{
    parentPeer = cont;
}

private AbstractControlContainer parentPeer = null;
private HashMap componentsAndPeers = null;

    
    	/**
    	 * Takes the cell size as given and zeroes xSize, so later non-label widths get no padding.
    	 * Only the size is taken from the given font; the name and style of the current layout
    	 * font are kept.
    	 */
    	public void resizeScalingFont(Font font, int rasterWidth, int rasterHeight) {
    	    if (Log.isEnabled())
    	        Log.out("[RawLayout.resizeScalingFont] fontSize = " + font.getSize());
    	    fontForLayout = new Font(fontForLayout.getName(), fontForLayout.getStyle(), font.getSize());
    	    xSize=0;
    	    X = rasterWidth;
    	    Y = rasterHeight;
    	}
    	
    	public final  void resizeFontsize(double factor) {
    	
    	}

/**
 * For each axis, the auto flag chooses which value is derived from the others and the parent's
 * size. A negative flag recomputes the position, zero recomputes the size and a positive flag
 * recomputes the far-edge value. For example, parent width 40, x=5, width 10 and a positive flag
 * give xright 25. Controls without a parent are left unchanged.
 */
protected void recalculateRasterCoordinates(AbstractControl control)
{
    AbstractControl parent = control.getParent();
    if (parent == null)
        return;
    int new_value=0;
    
    if (control.getXauto()<0) {
        new_value = parent.getWidth() - control.getXright() - control.getWidth();
        control.xPos = new_value;
    } else if (control.getXauto()==0){
        new_value = parent.getWidth() - control.getXright() - control.getX();
        control.width = new_value;              
    } else {
        new_value = parent.getWidth() - (control.getX() + control.getWidth());
        control.xright = new_value;     
    }
    if (control.getYauto()<0) {
        new_value = parent.getHeight()- control.getYbottom() -control.getHeight();
        control.yPos = new_value;
    } else if (control.getYauto()==0) {
        new_value = parent.getHeight() - control.getYbottom() - control.getY();
        control.height = new_value;
    } else {
        new_value = control.getY() + control.getHeight() - parent.getHeight();
        control.ybottom = new_value;
    }   
}

/**
 * These helpers convert between cells and pixels; the pixel-to-cell direction truncates, so 20
 * pixels with X=8 gives 2 cells.
 */
protected int calcXgrid2abs(int arg)
{
    return arg * X;
}

protected int calcXabs2grid(int arg)
{
    return arg / X;
}

protected int calcYgrid2abs(int arg)
{
    return arg * Y;
}

protected int calcYabs2grid(int arg)
{
    return arg / Y;
}

public Font getFontForLayout() {
    return fontForLayout;
}

public int xSize;
public int ySize;
public int xInc;
public int yInc;
public int xSizeOther;
public int xIncOther;
public int ySizeOther;
public int yIncOther;

public int X=0;
public int Y=0;
public final int corFact = 5;

Font fontForLayout = null;
/**
 * Measures the font by packing a throwaway frame, and returns early if the font is already the
 * default font object. X is the width of 'X', plus one for sizes 12 or below, and Y is the line
 * height. Fields holding one and two X's give xInc as the growth per character and xSize as the
 * remaining padding. For example, widths 20 and 28 give xInc 8 and xSize 12.
 */
public void calculateLayoutSizes() {
    if (fontForLayout == null)
        fontForLayout = StartUp.getDefaultFont();
    else if (fontForLayout == StartUp.getDefaultFont())
        return;

    JFrame f = new JFrame("LayoutSizes");
    f.getContentPane().setLayout(new FlowLayout());
    f.getContentPane().setFont(fontForLayout);
    FontMetrics fm = f.getContentPane().getFontMetrics(fontForLayout);

    X = fm.charWidth('X');
    if (Log.isEnabled())
        Log.out("[RawLayout.calculateLayoutSizes] X = " + X);
    if (fontForLayout.getSize() <= 12)
     X++;

    JTextField t1 = new JTextField("X");
    JTextField t2 = new JTextField("XX");
    JTextField t3 = new JTextField("XXX");
    t1.setFont(fontForLayout);
    t2.setFont(fontForLayout);
    t3.setFont(fontForLayout);

    JLabel l1 = new JLabel("X");
    JLabel l2 = new JLabel("XX");
    JLabel l3 = new JLabel("XXX");
    l1.setFont(fontForLayout);
    l2.setFont(fontForLayout);
    l3.setFont(fontForLayout);
    f.getContentPane().add(t1);
    f.getContentPane().add(t2);
    f.getContentPane().add(t3);
    f.getContentPane().add(l1);
    f.getContentPane().add(l2);
    f.getContentPane().add(l3);
    f.setLocation(320, 240);
    f.pack();
    Rectangle rt1 = t1.getBounds();
    Rectangle rt2 = t2.getBounds();
    xInc = rt2.width - rt1.width;
    xSize = rt1.width - xInc;
    yInc = rt1.height;
    Y = fm.getHeight();
    ySize=0;
    f.dispose();
}
}
