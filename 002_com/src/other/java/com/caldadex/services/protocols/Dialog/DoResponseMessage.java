/*
 * Do reply that adds a rule number and a path to the status reply frame built by
 * StatusResponseMessage.
 */
package com.caldadex.services.protocols.Dialog;

import com.caldadex.services.tools.Conversions;

public class DoResponseMessage extends StatusResponseMessage {
    protected static final int RULE_OFFSET = 20;
    protected static final int PATH_OFFSET = 24;
    private int rule = -1;
    private String path = null;

    /**
     * Grows the parent's frame to 92 chars plus the path length plus 1. It puts the rule at offset
     * 20, the int 1 at offset 24 and the path chars from offset 92, and leaves the last char at 0.
     * A path "ab" gives 95 chars. The parent sets the length fields only after the body is filled.
     */
    protected synchronized char[] getNetworkPresentation() {
        char[] msg = super.getNetworkPresentation();
        char[] running = new char[92 + ((this.path != null ) ? this.path.length() : 0) + 1];
        System.arraycopy(msg,0,running,0,msg.length);
        Conversions.htonl(this.rule,running,20);
        Conversions.htonl(1,running,24);
        if (this.path != null) {
            System.arraycopy( this.path.toCharArray(),
                              0,
                              running,
                              92,
                              this.path.toCharArray().length
                            );
        }

        super.setLengthsInRawNetworkPresentation(running);
        msg = null;
        return running;
    }

    public void setRule(int rule) {
        this.rule = rule;
    }

    public int getRule() {
        return this.rule;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }

    public String toString() {
        String result = super.toString();
        result += ("\n    Path: " + this.path);
        result += ("\n    Rule: " + this.rule);
        return result;
    }

    public DoResponseMessage() {
        super(10,0);
    }

    /**
     * Chains to the no-argument constructor so the message code is 10 before the status is set.
     */
    public DoResponseMessage(int status) {
      this();
      this.setStatusCode(status);
    }

    protected void finalize() throws Throwable {
      this.path = null;
    }
}
