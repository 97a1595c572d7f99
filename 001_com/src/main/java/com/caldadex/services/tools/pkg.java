package com.caldadex.services.tools;

import java.sql.Timestamp;
import java.util.StringTokenizer;

import perform.PString;

/**
 * offers static functions for tracing
 *
 */
public class pkg {

  /**
   * can be called anywhere, doesn't need to know, where the data have been
   * originated, applicative traces (that are controlled by the "trace" config-
   * parameter) can be written from everywhere !!
   *
   * @return the shared instance of Tracer that is installed or null
   */
  public static synchronized Tracer getTracer() {
    // May be null until setTracer has run, so callers that write straight to the result need a
    // tracer installed first.
    return tracer;
  }

  /**
   * install a fully initialized shared instance of Tracer
   *
   * @param traceOut the Tracer already initialized for tracing
   */
  public static synchronized void setTracer(Tracer traceOut, boolean doTrace) {
    tracer = traceOut;
    trace = doTrace;
  }

  /**
   * set an internal flag on true/false based on the variable "trace"
   */
  public static synchronized void setTrace(boolean doTrace) {
    trace = doTrace;
  }

  /**
   * Public and not synchronized on read, so code outside can test it cheaply; the setters still
   * lock on the class.
   */
  public static boolean trace = false; // configurable from outside
  /** further trace switches, read together with trace: events, layout, call graph */
  public static boolean event = false;
  public static boolean layout = false;
  public static boolean callGraph = false;
  private static Tracer tracer = null; // might contain an instance

  /**
   * write an error with traces to System.err
   *
   * @param source      the source
   * @param loc         state, where the exception has been thrown
   * @param msg         a message
   * @param th          exception
   * @param stackTraces if true, the stack-trace is also printed
   */
  public static synchronized void writeError(Object source, String loc, String msg, Throwable th, boolean stackTraces) {
    // Synchronized, so that entries from different threads are not interleaved on System.err.
    Timestamp ts = new Timestamp(System.currentTimeMillis());
    StringBuffer message = new StringBuffer("\n- - - " + ts.toString() + " - - -\n");
    // Only the simple class name is kept, e.g. "a.b.Foo" gives "Foo"; a String source shows as
    // "String", not as its text.
    StringTokenizer st = new StringTokenizer(source.getClass().getName(), ".");
    String className = null;
    while (st.hasMoreTokens()) {
      className = st.nextToken();
    }

    message.append(className + "." + loc + "\n");
    if (msg != null) {
      message.append(msg + "\n");
    }
    if (th != null) {
      if (stackTraces == true) {
        // Either the full stack trace or only the exception's toString, never both.
        message.append(PString.getStackTrace(th));
      }
      else {
        message.append(th.toString() + "\n");
      }
    }
    System.err.print(message.toString());
    System.err.flush();
  }
}
