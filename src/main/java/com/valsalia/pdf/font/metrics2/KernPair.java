package com.valsalia.pdf.font.metrics2;

/**
 * A kerning pair of an AFM file: KPX, KPY or KP.
 */
public class KernPair {
    private final String first;
    private final String second;
    private final float x;
    private final float y;

    public KernPair(String first, String second, float x, float y) {
        this.first = first;
        this.second = second;
        this.x = x;
        this.y = y;
    }
    public String getFirst() {
        return first;
    }
    public String getSecond() {
        return second;
    }
    public float getX() {
        return x;
    }
    public float getY() {
        return y;
    }
}
