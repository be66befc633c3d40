/*
 * Produces paint contexts for tiling patterns by rendering the pattern image at device size and
 * repeating it. Each call to createContext maps the pattern's BBox and steps through the device
 * transform. It renders the pattern's PageImage at that size and passes the raster to a
 * TilePaintContext with a translucent sRGB colour model.
 */
package com.valsalia.pdf.shading;

import com.valsalia.pdf.PageImage;
import com.valsalia.pdf.font.RectangleUtil;
import com.valsalia.pdf.graphics2.CacheKey;

import java.awt.PaintContext;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;

/**
 * Paint for tiling patterns.
 */
class TilingPaintFactory extends ShadingPaint {

    private PageImage pageImage;

    protected TilingPaintFactory(TilingPattern tp, PageImage pm) {
        super(tp);
        pageImage = pm;
    }

    @Override
    public PaintContext createContext(ColorModel cm, java.awt.Rectangle deviceBounds, Rectangle2D userBounds, AffineTransform xform, RenderingHints hints) {

        TilingPattern tp = (TilingPattern) getPattern();

        // The device size of the BBox decides the pixel size of the rendered tile.
        Shape ss = xform.createTransformedShape(tp.bbox);
        Rectangle2D.Float bbox = RectangleUtil.toFloatRectangle(ss.getBounds2D());
        int w = (int) Math.ceil(bbox.getWidth());
        int h = (int) Math.ceil(bbox.getHeight());
        // A zero width or height is raised to 1, so the render request always has at least one
        // pixel.
        if (w == 0)
            w = 1;
        if (h == 0)
            h = 1;
        // The tile is rendered again on every call to createContext, at the current device size.
        BufferedImage pattern = (BufferedImage) pageImage.renderImage(new CacheKey(w, h), null, false, true);
        // Only the linear part of xform is applied to the steps, without translation, because a
        // step is a distance. A scale of 2 with steps of 10 gives 20 and 20.
        double step[] = new double[] { tp.xStep, tp.yStep };
        xform.deltaTransform(step, 0, step, 0, 1);

        ColorSpace colorSpace = ColorSpace.getInstance(ColorSpace.CS_sRGB);
        ColorModel colorModel = new ComponentColorModel(colorSpace, true, false, ComponentColorModel.TRANSLUCENT, DataBuffer.TYPE_BYTE);

        // The tile context wraps by the absolute step. The device box, passed along as bounds,
        // anchors where the grid starts.
        return new TilePaintContext(colorModel, bbox, (float) step[0], (float) step[1], pattern.getData());
    }

    @Override
    public int getTransparency() {
        return TRANSLUCENT;
    }

}
