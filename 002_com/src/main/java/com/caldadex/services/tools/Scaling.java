/*
 * Holds x and y scale factors, both 1.0 unless given.
 */
package com.caldadex.services.tools;

public class Scaling {
    public double x;
    public double y;

    public Scaling() {
        x = y = 1.0;
    }

    public Scaling(double nx, double ny) {
        x = nx;
        y = ny;
    }
}
