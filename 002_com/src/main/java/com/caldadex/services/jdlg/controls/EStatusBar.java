/*
 * Provides a status-bar container backed by a panel that filters events through ignoreEvent. It is
 * kept out of child layout, reports itself as part of the toolbar area, never takes focus, and
 * takes its width from its parent.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.services.Application.StartUp;

import java.awt.AWTEvent;

import javax.swing.JPanel;

public class EStatusBar extends AbstractControlContainer {
    public final static String CLASS_ATTR_NAME = "StatusBar";

    public EStatusBar() {
        peer = new StatusBarPanel();
        peer.setFont(StartUp.getDefaultFont());
    }

    protected void finalize() throws Throwable {
        dispose();
    }

    public Object clone() {
        EStatusBar c = new EStatusBar();
        cloneAttributes(c);
        return c;
    }

    public boolean layoutAsChild() {
        return false;
    }

    public boolean inToolBar() {
        return true;
    }

    // StatusBar is NOT focusable
    public boolean isFocusable(boolean isLazy) {
        return false;
    }

    public String getClassName() {
        return CLASS_ATTR_NAME;
    }

    public int getWidth() {
        // Needs a parent, since the width is always that of the parent.
        return getParent().getWidth();
    }

    public void enableDragDrop() {
        setDragDropHandler(new AbstractControl.DefaultDragDrop());
    }

    class StatusBarPanel extends JPanel {
        public StatusBarPanel() {
            // A null layout manager means the panel does not arrange its children itself.
            super(null);
        }

        public void processEvent(AWTEvent AWTEvent) {
            if (!ignoreEvent(AWTEvent))
                super.processEvent(AWTEvent);
        }
    }
}
