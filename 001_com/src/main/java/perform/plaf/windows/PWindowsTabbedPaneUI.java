/*
 * Windows look-and-feel tabbed pane UI that gives zero width to tabs whose GridPanel content is
 * not tab-visible. In grid layout it makes every tab as wide as the widest. installUI and
 * uninstallUI keep the attached pane in pTabbedPane, and finalize uses it to uninstall a pane that
 * is still attached. The inherited layout calls calculateTabWidth for each tab, and that method
 * reads the flag setGridLayout sets.
 */
package perform.plaf.windows;

import com.caldadex.services.jdlg.controls.GridPanel;
import com.sun.java.swing.plaf.windows.WindowsTabbedPaneUI;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

import perform.plaf.PTabbedPaneUII;

public class PWindowsTabbedPaneUI extends WindowsTabbedPaneUI implements PTabbedPaneUII {

  /**
   * Null whenever no pane is attached, so finalize then skips the uninstall.
   */
  protected JComponent pTabbedPane = null;
  
   public static ComponentUI createUI(JComponent b) {
      return new PWindowsTabbedPaneUI();
   }
   
   public void installUI(JComponent c) {
     super.installUI(c);
     pTabbedPane = c;
   }

   public void uninstallUI(JComponent c) {
     super.uninstallUI(c);
     pTabbedPane = null;
   }

    // Hidden grid panels get no tab width; in grid layout every tab takes the widest tab's width.
    protected int calculateTabWidth(int tabPlacement, int tabIndex,
                                    FontMetrics metrics) {
          Component comp = tabPane.getComponentAt(tabIndex);
        boolean bVisibleComponent = true;
        // Only GridPanel content can hide a tab; any other component counts as visible.
        if (comp instanceof GridPanel) {
            bVisibleComponent = ((GridPanel) comp).isTabVisible();
        }

        if (isGridLayout) {
            int iTabCount = tabPane.getTabCount();
            int iMaxTabWidth = 0;
            // Each call walks all tabs, so laying out n tabs in grid mode makes n times n
            // superclass width calls. Hidden tabs still enter the maximum: widths 40, 70 and 55
            // give 70 to each visible tab.
            for (int i = 0; i < iTabCount; i++) {
                iMaxTabWidth = Math.max(
                        super.calculateTabWidth(tabPlacement, i, metrics), iMaxTabWidth);
            }
            return (bVisibleComponent) ? iMaxTabWidth : 0;
        } else {
            return (bVisibleComponent) ? super.calculateTabWidth(tabPlacement, tabIndex,
                    metrics) : 0;
        }
    }

    protected boolean isGridLayout = false;
    public void setTabInsets(Insets insTabInsets) {
        this.tabInsets = insTabInsets;
    }

    public void setTabAreaInsets(Insets insTabAreaInsets) {
        this.tabAreaInsets = insTabAreaInsets;
    }

    public void setGridLayout(boolean bGridLayout) {
    	// Only stores the flag; nothing here starts a relayout.
    	isGridLayout = bGridLayout;
    }

   public static void checkRuntimeError() throws Throwable {
   }
   
  protected void finalize() throws Throwable {

    if (pTabbedPane != null) {
      uninstallUI(pTabbedPane);
      pTabbedPane = null;
    }
    tabAreaInsets=null;
    super.finalize();
  }
}
