/*
 * Formats trace messages with a header (timestamp, thread name and priority), an optional message
 * type, and the caller's simple class and method names, then hands the text to a Logger's queue. A
 * null Logger turns every write into a no-op.
 */
package com.caldadex.services.tools;

import java.sql.Timestamp;
import java.util.StringTokenizer;

public class Tracer {

    
    public void write(Object obj, String methodName, String message, String messageType) {
        if (out == null) {
            return;
        }

        String buf = null;
        StringTokenizer tokener = null;
        String lastToken = null;
        Timestamp time = new Timestamp(System.currentTimeMillis());

        buf = "\n- - - trace at " +
              time.toString()  +
              " in thread " +
              Thread.currentThread().getName() +
              " prio=" + Thread.currentThread().getPriority() +
              " - - -";

        // A null messageType leaves this line out; the three-argument write relies on that.
        if (messageType != null) {
            buf += "\n  " + messageType;
        }
        
        // Keeps only the last dot-separated token of the class name, so a.b.Foo gives Foo; obj
        // must not be null.
        tokener = new StringTokenizer(obj.getClass().getName(), ".");

        while (tokener.hasMoreTokens()) {
            lastToken = tokener.nextToken();
        }

        buf += "\n  " + lastToken + "." + methodName + "\n  " + message;

        out.write(buf);
    }


    public void write(Object obj, String methodName, String message) {
        write(obj, methodName, message, null);
    }


    /* Sends the message unchanged to the logger; the formatted header is not used. */
    public void write(String plainMessage) {
        if (out == null) {
            return;
        }

        String buf = null;
        Timestamp time = new Timestamp(System.currentTimeMillis());

        buf = "\n- - - trace at " +
              time.toString()  +
              " in thread " +
              Thread.currentThread().getName() +
              " - - -";

        out.write(plainMessage);
    }


    /**
     * A null logger is accepted and disables all output.
     */
    public Tracer(Logger out) {
        this.out = out;
    }


    protected void finalize() throws Throwable{
        out = null;
    }


    private Logger out = null;
}
