package com.caldadex.api;

/**
 * Order: beforeInit, then core Jdlg Manager initialization, then afterInit.
 */
public interface MainHook {
    
    /**
     * Called before the core Jdlg Manager has created
     * and initialized itself.
     */
    public void beforeInit(String[] args);
    
    /**
     * Called once the core Jdlg Manager has created
     * and initialized itself.
     */
    public void afterInit(String[] args);    
}
