package com.caldadex.services.tools;

/**
 * Layout and benchmark trace output, switched by the "ui" facility of Debug: isEnabled at level
 * DEBUG, a filter at its own level (BENCHMARK at VDEBUG).
 */
public final class Log {
    /**
     * Shares the VDEBUG level, so isFilterEnabled(BENCHMARK) asks the ui facility for VDEBUG.
     */
    public static final int BENCHMARK = Debug.VDEBUG;

    private Log() {}

    public static boolean isEnabled() {
        return Debug.isLog(Debug.UI, Debug.DEBUG);
    }

    public static boolean isFilterEnabled(int filter) {
        return Debug.isLog(Debug.UI, filter);
    }

    public static void out(String message) {
        System.err.println(message);
    }
}
