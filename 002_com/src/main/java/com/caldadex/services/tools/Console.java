/*
 * Prints lines prefixed by a shared, ever-increasing static counter to standard output or standard
 * error, but only while the static switch is on; the file variant prints nothing.
 */
package com.caldadex.services.tools;

public class Console {
    private static int line = 0;
    private static boolean consoleOn = false;
    private static boolean stdOut = true;

    public static void out(String text) {
        if (consoleOn) {
            if (stdOut) {
                System.out.println(++line + "] " + text);
            }
            else {
                System.err.println(++line + "] " + text);
            }
        }
    }

    public static void fout(String file, String text) {
        if (consoleOn) {
            
        }
    }
}
