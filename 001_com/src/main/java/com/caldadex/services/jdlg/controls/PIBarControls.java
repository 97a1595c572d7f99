package com.caldadex.services.jdlg.controls;

/**
 * Marker interface for bar controls.
 */
public interface PIBarControls {

}
