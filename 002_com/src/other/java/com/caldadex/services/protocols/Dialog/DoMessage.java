/*
 * Request that carries a path. GetMessage and DrawMessage reuse it with their own message codes
 * through the protected constructor.
 */
package com.caldadex.services.protocols.Dialog;

import com.caldadex.services.tools.Conversions;

public class DoMessage extends DialogMessage {
    protected static final int PATH_OFFSET = 12;
    private String path = null;

    /**
     * Reads the int at offset 12 and adds 88 minus 1; a stored value of 1 gives offset 88.
     */
    protected static int getRawMessagesPathOffset(byte[] raw_message) {
        return Conversions.ntohl(raw_message,12) + 88 - 1;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }

    public String toString() {
        String result = super.toString();
        result += ("\n    Path=" + this.path);
        return result;
    }

    public DoMessage() {
        super(10,0);
    }

    protected DoMessage(int messageCode, int errorCode) {
        super(messageCode,errorCode);
    }

    protected void finalize() throws Throwable {
      this.path = null;
    }
}
