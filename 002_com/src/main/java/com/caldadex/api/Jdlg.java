/*
 * Declares what a dialog offers the plugins it hosts and is passed to Plugin.onCreate: rule
 * triggering, focus, event filtering, keyboard and right-button handling, grid size, toolbar
 * placement, API version checks and a drag-and-drop handler.
 */
package com.caldadex.api;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

public interface Jdlg {
    
    public void triggerRule();
    public void triggerRule(int ruleId);
    
    
    
    public void obtainFocus();
    
    
    public boolean ignoreEvent(AWTEvent awtEvent);
    
    
    
    public void defaultKeyboardHandler(boolean bDefaultKeyboardHandler);
    
    
    
    public KeyListener getKeyboardListener();   
    
    public boolean processRightMouseButtonEvent(MouseEvent  awtEvent);  
    
    
    public boolean consumeRightMouseButtonEvent(MouseEvent  awtEvent);
    
    public Dimension getGridDimension();  
    
    public boolean inToolBar();   
    public int apiMajorVersion();   
    public int apiMinorVersion();  
    public boolean requiresApiVersion(int majorVer, int minorVer);
    public void setDragDropHandler(DragDropHandler ddh);
    
}
