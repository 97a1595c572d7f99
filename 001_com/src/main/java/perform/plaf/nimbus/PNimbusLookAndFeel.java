package perform.plaf.nimbus;

import javax.swing.plaf.nimbus.NimbusLookAndFeel;

/**
 * The Nimbus look and feel as Perform sets it (PerformUtilities.getLookAndFeel). Its own
 * entries are put into the defaults table by PerformUtilities.editNimbusUIManager, and the tabbed
 * pane UI (PSynthTabbedPaneUI) is installed by the tab box, as with the other look and feels.
 */
public class PNimbusLookAndFeel
extends NimbusLookAndFeel
{
}
