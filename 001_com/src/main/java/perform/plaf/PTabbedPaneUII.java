/*
 * Declares the insets and grid-layout setters that the tabbed pane UI classes here implement.
 */
package perform.plaf;

import java.awt.Insets;

public interface PTabbedPaneUII {
	public void setTabInsets(Insets tabInsets);
	public void setTabAreaInsets(Insets tabAreaInsets);
	public void setGridLayout(boolean isGridLayout);
}
