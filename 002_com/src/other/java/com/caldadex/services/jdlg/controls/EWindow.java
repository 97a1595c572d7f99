package com.caldadex.services.jdlg.controls;

/**
* An Caldadex window that has a title, can be brought to front
* and receives notifications.
*/
public interface EWindow {

    /**
     * Title used when no other title is given.
     */
    String DEFAULT_TITLE = "Caldadex";

    String getTitle();

    void windowToFront( boolean activate );

    void onNotify( String type, String param, boolean active );

} // interface EWindow
