/*
 * Builds the paint context for a radial shading by working out the two circle centres in device
 * space. The colour model is fixed to opaque 8-bit sRGB. The factory sizes the area from the
 * shading's BBox under the device transform, and maps the centres through the shading matrix and a
 * vertical flip before handing them to RadialPaintContext.
 */
package com.valsalia.pdf.shading;

import java.awt.PaintContext;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;

/**
 * Paint for radial shadings.
 */
class RadialPaintFactory extends ShadingPaint {

    public RadialPaintFactory(ShadingSource ref) {
        super(ref);
    }

    @Override
    public PaintContext createContext(ColorModel cm, java.awt.Rectangle deviceBounds, Rectangle2D userBounds, AffineTransform xform, RenderingHints hints) {
        ColorSpace colorSpace = ColorSpace.getInstance(ColorSpace.CS_sRGB);
        ComponentColorModel colorModel = new ComponentColorModel(colorSpace, new int[] { 8, 8, 8 }, false, false, ComponentColorModel.OPAQUE, DataBuffer.TYPE_BYTE);
        
        RadialShading shading = (RadialShading)((ShadingSource) getPattern()).getShading();

        // The shading's BBox, transformed to device space, sets the height used to flip the y
        // coordinates below.
        Shape bounds = xform.createTransformedShape(shading.getBBox());
        Rectangle2D r2d = bounds.getBounds2D();
        int width = (int)Math.ceil(r2d.getWidth()), height = (int)Math.ceil(r2d.getHeight());
        // A zero width or height is raised to 1, so that a degenerate box still has a usable size.
        if (width == 0)
            width = 1;
        if (height == 0)
            height = 1;
        
        float[] coords = new float[6];
        // The coordinates are copied so that the flips and transforms below do not alter the
        // shading's own array.
        System.arraycopy(shading.getCoords(), 0, coords, 0, 6);
        
        AffineTransform matrix = shading.getMatrix();        
        if (matrix != null) {
            float[] tempCoords = new float[coords.length];
            // Only the two centres, at offsets 0 and 3, are transformed. The radii at offsets 2
            // and 5 keep their values from the copy.
            matrix.transform(coords, 0, tempCoords, 0, 1);
            matrix.transform(coords, 3, tempCoords, 3, 1);
            // The centre y values are flipped against the box height. For a height of 200, a y of
            // 50 becomes 150.
            tempCoords[1] = height - tempCoords[1];
            tempCoords[4] = height - tempCoords[4];
            xform.transform(tempCoords, 0, coords, 0, 1);
            xform.transform(tempCoords, 3, coords, 3, 1);
        } else {
            // Without a shading matrix, the flip also adds the device translation. With a height
            // of 200, trY of 10 and y0 of 50, the result is 160.
            float trY = (float) xform.getTranslateY();
            coords[1] = height + trY - coords[1];
            coords[4] = height + trY - coords[4];
        }

        return new RadialPaintContext(shading, colorModel, coords);
    }

    @Override
    public int getTransparency() {
        return 0;
    }

}
