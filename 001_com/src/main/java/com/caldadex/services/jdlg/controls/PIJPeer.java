package com.caldadex.services.jdlg.controls;

/**
 *  Interface is used to show, that a class extends the element of the
 *  swing library (and is marked with J).
 */
public interface PIJPeer {

}
