/*
 * Formats a trace entry and passes it to the Logger given at construction. The entry holds a
 * timestamp, the current thread name and priority, an optional info line, the caller's short class
 * name or string label, the method and the message. The shorter overloads fill in an empty message
 * and no info, and the single-string overload forwards its text unformatted.
 */
package com.caldadex.services.tools;

import java.sql.Timestamp;
import java.util.StringTokenizer;

public class Tracer {

  public void write(Object source, String method, String message, String info) {
    if (out == null) {
      return;
    }
    Timestamp ts = new Timestamp(System.currentTimeMillis());
    String msg = "\n- - - trace at " + ts.toString() +
        " in thread " + Thread.currentThread().getName() +
        " prio=" + Thread.currentThread().getPriority() +
        " - - -";
    if (info != null) {
      msg += "\n  " + info;
    }
    String str = null;
    // A String source is used as the label itself; any other object is reduced to the last
    // dot-separated token of its class name, e.g. a.b.Tracer gives Tracer.
    if (!(source instanceof String)) {
      StringTokenizer st = new StringTokenizer(source.getClass().getName(), ".");
      while (st.hasMoreTokens()) {
        str = st.nextToken();
      }
    }
    else {
      str = source.toString();
    }
    msg += "\n  " + str + "." +
        method + "\n  " +
        message;
    out.write(msg);
  }

  public void write(Object source, String method, String message) {
    write(source, method, message, null);
  }

  public void write(Object source, String method) {
    write(source, method, "", null);
  }

  public void write(String traceMessage) {
    out.write(traceMessage);
  }

  public Tracer(Logger out) {
    this.out = out;
  }

  protected void finalize() throws Throwable {
    out = null;
  }

  private Logger out = null;
}
