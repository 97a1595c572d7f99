package com.caldadex.services.jdlg.controls;

/**
 * Marker interface for dlg controls with a special auto resize behavior.
 */
public interface PIAutoResizeControl {

}
