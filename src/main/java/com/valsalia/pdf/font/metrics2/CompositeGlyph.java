/*
 * Holds a named glyph built from an ordered list of GlyphComponent entries; getComponents returns
 * the live list, so caller changes show up here.
 */
package com.valsalia.pdf.font.metrics2;

import java.util.ArrayList;
import java.util.List;

public class CompositeGlyph {
    private String name;
    private List components = new ArrayList();
    public String getName() {
        return name;
    }
    public void setName(String aname) {
        this.name = aname;
    }
    public void addComponent(GlyphComponent c) {
        components.add(c);
    }
    public List getComponents() {
        return components;
    }
    public void setComponents(List c) {
        this.components = c;
    }
}
