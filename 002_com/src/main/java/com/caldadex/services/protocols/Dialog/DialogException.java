/*
 * Checked exception that carries an int status code, returned by getStatus.
 */
package com.caldadex.services.protocols.Dialog;

public final class DialogException extends Exception {
    private int status;

    public DialogException(int status) {
        this.status = status;
    }

    public int getStatus() {
        return this.status;
    }
}
