/*
 * Get reply that appends a typed value, either an int or a string, to the status reply frame built
 * by StatusResponseMessage.
 */
package com.caldadex.services.protocols.Dialog;

import com.caldadex.services.tools.Conversions;

public class GetResponseMessage extends StatusResponseMessage {
    private ValueType value = null;

    /**
     * An int value adds 8 chars after the parent frame: the type 1 at msg.length and the value at
     * msg.length + 4. A string adds 4 + 88 + 4 + 1 + len chars, where len is the string length
     * plus 1, so "abc" adds 101. The string type 2 goes at msg.length, the int 1 at msg.length +
     * 4, and the string from offset 92.
     */
    protected synchronized char[] getNetworkPresentation() {
        char[] msg = null;
        char[] running = null;
        if (this.isValueAnInt()) {
            msg = super.getNetworkPresentation();
            running = new char[msg.length + GLOBAL_HEADER_LENGTH + 4];
            Conversions.htonl(1,running,msg.length);
            Conversions.htonl(this.getValueInt(),running,msg.length + 4);
        } else {
            String tmp = this.getValueString();
            int len = 0;
            if (tmp != null) {
              len = tmp.length() + 1;
              // A string longer than 8074 chars is dropped and status 34 is set. This happens
              // before the parent frame is built, so the header carries that status.
              if (len > 8075) {
                super.setStatusCode(34);
                tmp = null;
                len = 0;
              }
            }
            msg = super.getNetworkPresentation();
            running = new char[msg.length + GLOBAL_HEADER_LENGTH +  UNIONS_LENGTH + 4 + 1 + len];
            Conversions.htonl(2,running,msg.length);
            Conversions.htonl(1,running,msg.length + 4);
            if (tmp != null) {
                char[] tmp2 = Conversions.createACString(tmp);
                System.arraycopy( tmp2,
                                  0,
                                  running,
                                  92,
                                  tmp2.length
                                );
                tmp2 = null;
                tmp = null;
            }
        }
        // The parent frame is copied over the start of the buffer last; the value fields written
        // beyond msg.length are left as they are.
        System.arraycopy(msg,0,running,0,msg.length);
        super.setLengthsInRawNetworkPresentation(running);
        msg = null;
        return running;
    }

    public boolean isValueAnInt() {
        return this.value.isInt();
    }

    public void setValuesType(int type) {
        this.value.setType(type);
    }

    public void setValueInt(int value) {
        this.value.setInt(value);
    }

    /**
     * Gives 0 when ValueType throws DialogException.
     */
    public int getValueInt() {
        try {
            return this.value.getInt();
        } catch (DialogException e) {
            return 0;
        }
    }

    public boolean setValueString(String value) {
        return this.value.setString(value);
    }

    /**
     * Gives an empty string when ValueType throws DialogException, which still adds one char of
     * len to the frame.
     */
    public String getValueString() {
        try {
            return this.value.getString();
        } catch (DialogException e) {
            return "";
        }
    }

    public String toString() {
        String result = super.toString();
        result += ("\n    Value=" + this.value.toString());
        return result;
    }

    public GetResponseMessage(int status) {
        super(7,0);
        this.setStatusCode(status);
        this.value = new ValueType();
    }

    public void finalization() {
        this.value = null;
    }
}
