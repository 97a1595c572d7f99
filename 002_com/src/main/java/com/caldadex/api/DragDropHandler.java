/*
 * Declares the callbacks a component supplies, through Jdlg.setDragDropHandler, to take part in
 * Swing drag and drop: the drag source component, drag lifecycle notices, and drop acceptance and
 * delivery.
 */
package com.caldadex.api;

import java.awt.event.InputEvent;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public interface DragDropHandler {       
    public void enableDrag(boolean enable);
    public JComponent getDragComponent();
    public void beginDrag();
    public void dragStarting(InputEvent ievt);
    public void dragFinished(int action);
    public void dragCanceled();
    public void endDrag();
    public boolean acceptDrop(TransferHandler.TransferSupport support);
    public boolean dropped(TransferHandler.TransferSupport support);
    
}
