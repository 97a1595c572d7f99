/*
 * Stand-in for the Windows look and feel's tabbed pane UI (com.sun.java.swing.plaf.windows),
 * which only Windows builds of the JDK hold: the basic tabbed pane UI, so that
 * PWindowsTabbedPaneUI and PPreventInitializeError2 compile and run on other systems.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

public class WindowsTabbedPaneUI extends BasicTabbedPaneUI
{
}
