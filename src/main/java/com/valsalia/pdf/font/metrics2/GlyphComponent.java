package com.valsalia.pdf.font.metrics2;

/**
 * One part of a composite character of an AFM file (PCC name x y).
 */
public class GlyphComponent {
    private final String name;
    private final int x;
    private final int y;

    public GlyphComponent(String name, int x, int y) {
        this.name = name;
        this.x = x;
        this.y = y;
    }
    public String getName() {
        return name;
    }
    public int getX() {
        return x;
    }
    public int getY() {
        return y;
    }
}
