/*
 * Declares a package-private contract whose implementations are handed an EDialog through one
 * setter.
 */
package com.caldadex.services.jdlg.controls;

interface EventFilter {
    void setDialog(EDialog dialog);
}
