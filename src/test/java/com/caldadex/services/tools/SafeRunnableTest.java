/*
 * Checks that SafeRunnable.execute runs its task on the AWT event dispatch thread before it
 * returns, and that an exception thrown inside the task does not reach the caller.
 */
package com.caldadex.services.tools;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;

import org.junit.jupiter.api.Test;

class SafeRunnableTest {

    @Test
    void runsOnTheEventThreadBeforeReturningAndKeepsFailuresThere() {
        // A one-element array lets the anonymous class store a result that the test reads after
        // execute returns.
        boolean[] ran = new boolean[1];
        SafeRunnable.execute(new SafeRunnable() {
            public void runSafe() {
                ran[0] = EventQueue.isDispatchThread();
            }
        });
        assertTrue(ran[0]);
        SafeRunnable.execute(new SafeRunnable() {
            public void runSafe() {
                throw new IllegalStateException("test");
            }
        });
    }
}
