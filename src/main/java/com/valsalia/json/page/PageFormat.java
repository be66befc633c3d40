/*
 * Page layout settings kept as entries of a ColumnBinder map, so they can be loaded by name from
 * JSON or set through typed setters. Getters fall back to fixed defaults when an entry is absent.
 */
package com.valsalia.json.page;

import java.sql.Types;

public class PageFormat extends ColumnBinder {

    /**
     * One column list shared by every instance; size is the only column marked validate.
     */
    private static FieldInfo[] FIELDS = {

        new FieldInfo("size", Types.VARCHAR, true),
        new FieldInfo("rotate", Types.INTEGER),

        new FieldInfo("head", Types.FLOAT),
        new FieldInfo("foot", Types.FLOAT),

        new FieldInfo("leftMargin", Types.FLOAT),
        new FieldInfo("rightMargin", Types.FLOAT),

        new FieldInfo("lineHeight", Types.FLOAT)
    };

    /**
     * Seeds size and rotate so both entries exist from construction on; getRotate passes no
     * fallback of its own.
     */
    public PageFormat() {
        super(FIELDS);
        setSize("");
        setRotate(0);
    }

    public void setSize(String size) {
        // A null size is ignored and the previous value stays.
        if(size != null) {
            put("size", size);
        }
    }
    public String getSize() {
        return getString("size", "");
    }


    public void setRotate(int rotate) {
        put("rotate", new Integer(rotate));
    }
    public int getRotate() {
        return getInt("rotate");
    }


    public float getHead() {
        return getFloat("head", 25.4f);
    }
    public void setHead(float head) {
        put("head", new Float(head));
    }


    public float getFoot() {
        return getFloat("foot", 25.4f);
    }
    public void setFoot(float foot) {
        put("foot", new Float(foot));
    }


    public float getLeftMargin() {
        return getFloat("leftMargin", 31.7f);
    }
    public void setLeftMargin(float leftMargin) {
        put("leftMargin", new Float(leftMargin));
    }


    public float getRightMargin() {
        return getFloat("rightMargin", 31.7f);
    }
    public void setRightMargin(float rightMargin) {
        put("rightMargin", new Float(rightMargin));
    }


    public float getLineHeight() {
        // The default works out to 72 * 6 / 72 = 6.0.
        return getFloat("lineHeight", 72 * 6f / 72f);
    }
    public void setLineHeight(float lineHeight) {
        put("lineHeight", new Float(lineHeight));
    }
}
