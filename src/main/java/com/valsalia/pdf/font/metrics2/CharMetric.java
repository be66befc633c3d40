package com.valsalia.pdf.font.metrics2;

import java.awt.geom.Rectangle2D;

/**
 * The metrics of one character of an AFM file (C, WX, N and B keys).
 */
public class CharMetric {
    private int code = -1;
    private float width;
    private float height;
    private String name;
    private Rectangle2D.Float bounds = new Rectangle2D.Float();

    public int getCode() {
        return code;
    }
    public void setCode(int c) {
        this.code = c;
    }
    public float getWidth() {
        return width;
    }
    public void setWidth(float w) {
        this.width = w;
    }
    public float getHeight() {
        return height;
    }
    public void setHeight(float h) {
        this.height = h;
    }
    public String getName() {
        return name;
    }
    public void setName(String n) {
        this.name = n;
    }
    public Rectangle2D.Float getBounds() {
        return bounds;
    }
    public void setBounds(Rectangle2D.Float b) {
        this.bounds = b;
    }
}
