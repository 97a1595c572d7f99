package com.caldadex.services.tools;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

/**
 * UI work that must run on the Swing event thread. execute runs it there and returns when it is
 * done; a Throwable from runSafe is written to stderr and does not reach the caller.
 */
public abstract class SafeRunnable implements Runnable {

    /** The UI work. */
    public abstract void runSafe();

    public final void run() {
        try {
            runSafe();
        }
        catch (Throwable t) {
            System.err.println("SafeRunnable: " + t.toString());
            t.printStackTrace(System.err);
        }
    }

    /** Runs r on the event thread: at once when called there, else waits until it has run. */
    public static void execute(SafeRunnable r) {
        if (EventQueue.isDispatchThread()) {
            // On the event thread it runs directly; invokeAndWait called there would throw an
            // Error.
            r.run();
            return;
        }
        try {
            EventQueue.invokeAndWait(r);
        }
        catch (InterruptedException e) {
            // The interrupt is restored for the caller. r may still run later, so the caller must
            // not assume it ran.
            Thread.currentThread().interrupt();
        }
        catch (InvocationTargetException e) {
            System.err.println("SafeRunnable: " + e.getCause());
        }
    }
}
