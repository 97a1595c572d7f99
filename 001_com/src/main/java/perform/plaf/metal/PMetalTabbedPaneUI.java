/*
 * Gives the metal tabbed pane UI the same hideable, equal-width tab sizing as its basic
 * counterpart. The installed component is held from installUI to uninstallUI, so that finalize can
 * uninstall it if it is still set. The setters only assign fields and nothing is revalidated here,
 * so changes show at the next layout.
 */
package perform.plaf.metal;

import com.caldadex.services.jdlg.controls.GridPanel;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalTabbedPaneUI;

import perform.plaf.PTabbedPaneUII;

public class PMetalTabbedPaneUI
extends MetalTabbedPaneUI
implements PTabbedPaneUII
{
    protected JComponent pTabbedPane = null;

	/**
	*	Creates the UI for a component.
	*/
	public static ComponentUI createUI(JComponent c)
	{
		return new PMetalTabbedPaneUI();
	}

	/**
	*	Installs the UI for a component. This method is invoked by
	*	JComponent.
	*/
	public void installUI(JComponent c)
	{
		super.installUI(c);

        pTabbedPane = c;
	}

	/**
	*	Uninstalls the UI for a component. This method is invoked by
	*	JComponent.
	*/
	public void uninstallUI(JComponent c)
	{
		super.uninstallUI(c);

        pTabbedPane = null;
	}

	protected int calculateTabWidth(int tabPlacement,int tabIndex,FontMetrics metrics)
	{
	    Component   tabComponent  = tabPane.getComponentAt(tabIndex);
        boolean     tabIsVisible  = true;

		if(tabComponent instanceof GridPanel)
		    tabIsVisible = ((GridPanel)tabComponent).isTabVisible();

		// Grid mode measures every tab with the inherited calculation and keeps the maximum. For
		// example, widths of 30, 72 and 48 give 72, which is returned for visible tabs while
		// hidden ones get 0.
		if(isGridLayout)
		{
        	int tabCount = tabPane.getTabCount();
		    int result 	 = 0;

			for(int i=0;i<tabCount;++i)
				result	=	Math.max(super.calculateTabWidth(tabPlacement,i,metrics),result);

			if(tabIsVisible)
                return result;
            else
                return 0;
		}

		if(tabIsVisible)
            return super.calculateTabWidth(tabPlacement,tabIndex,metrics);
        else
            return 0;
	}

    /**
     * Off by default, so each tab keeps its own width until setGridLayout(true) is called.
     */
    protected boolean isGridLayout = false;

	public void setTabInsets(Insets tabInsets       )	{  this.tabInsets 	= tabInsets;     }
	public void setTabAreaInsets(Insets tabAreaInsets)	{  this.tabAreaInsets 	= tabAreaInsets; }
	public void setGridLayout(boolean isGridLayout  )	{  this.isGridLayout  = isGridLayout;  }

    /**
     * The stored component is cleared after uninstalling so that it is not uninstalled twice, and
     * the tab area insets are dropped.
     */
    protected void finalize() throws Throwable
    {
		if (pTabbedPane != null)
		{
			uninstallUI(pTabbedPane);
        	pTabbedPane = null;
		}

		tabAreaInsets = null;

		super.finalize();
    }
}
