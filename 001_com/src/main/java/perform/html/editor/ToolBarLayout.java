/*
 * Lays out toolbar components in a single row or column with a fixed gap between neighbours.
 * Orientation 0 is a row and 1 is a column. The gap is kept in hgap for a row and in vgap for a
 * column, the other being zero, and swapGap moves it when the orientation changes. Size queries
 * add up the components' preferred lengths along the line and take the largest size across it.
 * layoutContainer places each component at its preferred length, squares buttons and stretches
 * other components across the container.
 */
package perform.html.editor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JButton;

public class ToolBarLayout implements LayoutManager
{
    /**
     * 0 for a row, 1 for a column; setOrientation stores any other value as 0.
     */
    int orientation;
    /**
     * Gap between neighbours in a row; zero while the layout is a column.
     */
    int hgap;
    /**
     * Gap between neighbours in a column; zero while the layout is a row.
     */
    int vgap;

    public void setOrientation(int orientaion)
    {
        int temp = this.orientation;
        // Passing the previous orientation lets swapGap carry the gap over; for example, a row gap
        // of 5 becomes a column gap of 5 after setOrientation(1).
        this.orientation = (orientaion == 1) ? 1 : 0;
        swapGap(temp);
    }

    public int getOrientation()
    {
        return orientation;
    }

    public ToolBarLayout()
    {
        this(0, 0);
    }

    public ToolBarLayout(int orientation)
    {
        this(0, orientation);
    }

    /**
     * The orientation is set before the gap so that setGap writes size into the field for that
     * orientation; a negative size becomes 0.
     */
    public ToolBarLayout(int size, int orientation)
    {
        this.orientation = 0;
        hgap = 0;
        vgap = 0;
        setOrientation(orientation);
        setGap(size);
    }

    public void setGap(int gap)
    {
        // Only the field for the current orientation keeps the gap; the other is reset to 0.
        switch(orientation)
        {
        case 0:
            hgap = gap >= 0 ? gap : 0;
            vgap = 0;
            break;

        case 1:
            vgap = gap >= 0 ? gap : 0;
            hgap = 0;
            break;
        }
    }

    public int getGap()
    {
        return orientation != 0 ? vgap : hgap;
    }

    protected void swapGap(int temp)
    {
        if(orientation != temp)
            switch(orientation)
            {
            default:
                break;

            case 0:
                hgap = vgap;
                vgap = 0;
                break;

            case 1:
                vgap = hgap;
                hgap = 0;
                break;
            }
    }

    /**
     * The components are read straight from the container when laying out, so nothing needs to be
     * recorded here.
     */
    public void addLayoutComponent(String name, Component comp)
    {
    }

    public void removeLayoutComponent(Component comp)
    {
    }

    public Dimension preferredLayoutSize(Container target)
    {
        Dimension dim;
        // Measuring under the AWT tree lock keeps the component list from changing during the
        // loop.
        synchronized(target.getTreeLock())
        {
            Insets insets = target.getInsets();
            int nmembers = target.getComponentCount();
            int majorSize = 0;
            int minorSize = 0;
            for(int i = 0; i < nmembers; i++)
            {
                Component c = target.getComponent(i);
                Dimension prefsize = c.getPreferredSize();
                switch(orientation)
                {
                case 0:
                    majorSize += prefsize.width;
                    minorSize = minorSize >= prefsize.height ? minorSize : prefsize.height;
                    break;

                case 1:
                    majorSize += prefsize.height;
                    minorSize = minorSize >= prefsize.width ? minorSize : prefsize.width;
                    break;
                }
            }

            // Two 20x20 buttons in a row with gap 4 and no insets give (20 + 20 + 4) x 20 = 44x20;
            // the unused vgap is zero, so it adds nothing across the row.
            dim = new Dimension(insets.left + insets.right + majorSize + (nmembers - 1) * hgap, insets.top + insets.bottom + minorSize + (nmembers - 1) * vgap);
        }
        return dim;
    }

    public Dimension minimumLayoutSize(Container target)
    {
        Dimension dim;
        synchronized(target.getTreeLock())
        {
            Insets insets = target.getInsets();
            int nmembers = target.getComponentCount();
            int majorSize = 0;
            int minorSize = 0;
            for(int i = 0; i < nmembers; i++)
            {
                Component c = target.getComponent(i);
                // Built from the components' preferred sizes, the same way as preferredLayoutSize.
                Dimension minsize = c.getPreferredSize();
                switch(orientation)
                {
                case 0:
                    majorSize += minsize.width;
                    minorSize = minorSize >= minsize.height ? minorSize : minsize.height;
                    break;

                case 1:
                    majorSize += minsize.height;
                    minorSize = minorSize >= minsize.width ? minorSize : minsize.width;
                    break;
                }
            }

            dim = new Dimension(insets.left + insets.right + majorSize + (nmembers - 1) * hgap, insets.top + insets.bottom + minorSize + (nmembers - 1) * vgap);
        }
        return dim;
    }

    public void layoutContainer(Container target)
    {
        synchronized(target.getTreeLock())
        {
            Insets insets = target.getInsets();
            int nmembers = target.getComponentCount();
            if(nmembers == 0)
                return;
            // Inner width and height after the insets; only components that are not buttons use
            // them, for the side they are stretched on.
            int maxwidth = target.getWidth() - (insets.left + insets.right);
            int maxheight = target.getHeight() - (insets.top + insets.bottom);
            switch(orientation)
            {
            case 0:
            {
                int xSize = 0x1869f;
                int ySize = 0;
                for(int i = 0; i < nmembers; i++)
                    xSize = Math.min(xSize, target.getComponent(i).getPreferredSize().width);

                xSize = 0;
                int y = insets.top;
                int x = insets.left;
                for(int i = 0; i < nmembers; i++)
                {
                    Component c = target.getComponent(i);
                    Dimension targetSize = c.getPreferredSize();
                    // targetHeight holds the preferred width, used as the component's length along
                    // the row. A JButton gets that value for both sides; any other component gets
                    // the full inner height.
                    int targetHeight = targetSize.width;
                    if(c instanceof JButton)
                        c.setBounds(x, y, targetHeight, targetHeight);
                    else
                        c.setBounds(x, y, targetHeight, maxheight);
                    // For example, buttons 24 wide with hgap 2 start at insets.left, then 26 and
                    // 52 pixels further right.
                    x += targetHeight + hgap;
                }

                break;
            }

            case 1:
            {
                int ySize2 = 0x1869f;
                int xSize2 = 0;
                for(int i = 0; i < nmembers; i++)
                    ySize2 = Math.min(ySize2, target.getComponent(i).getPreferredSize().height);

                ySize2 = 0;
                int x = insets.left;
                int y = insets.top;
                for(int i = 0; i < nmembers; i++)
                {
                    Component c = target.getComponent(i);
                    Dimension targetSize = c.getPreferredSize();
                    // Mirrors the row case: the preferred height is the length along the column, a
                    // JButton is made square from it, and other components take the full inner
                    // width.
                    int targetWidth = targetSize.height;
                    if(c instanceof JButton)
                        c.setBounds(x, y, targetWidth, targetWidth);
                    else
                        c.setBounds(x, y, maxwidth, targetWidth);
                    y += targetWidth + vgap;
                }

                break;
            }
            }
        }
    }

    public String toString()
    {
        return getClass().getName() + "[hgap=" + "]";
    }

}
