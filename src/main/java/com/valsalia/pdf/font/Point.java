/*
 * Mutable x/y coordinate with a flag, cleared by reset for reuse.
 */
package com.valsalia.pdf.font;

public class Point {

    public float x = 0;
    public float y = 0;
    public boolean flag = false;

    public final void reset() {
        x = 0;
        y = 0;
        flag = false;
    }
}
