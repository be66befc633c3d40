/*
 * Paints an axial shading from a colour table computed once per context instead of evaluating
 * functions for each pixel. The constructor combines the two inverse transforms to map device
 * pixels back into shading space. It then samples the shading at evenly spaced domain values, with
 * as many steps as the diagonal of the device bounds, and packs each colour into an int. getRaster
 * projects every pixel onto the axis, applies the Extend flags or the background colour, picks the
 * matching table entry, and writes translucent sRGB bytes.
 */
package com.valsalia.pdf.shading;

import java.awt.Color;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.sql.SQLException;
import java.util.Arrays;

public class AxialLookupPaintContext implements PaintContext {
    private AxialShading shading;

    private ColorModel colorModel;

    /**
     * The axis vector and its squared length, fixed at construction because they depend only on
     * the shading's coordinates.
     */
    private final double dx, dy, lengthSquared;

    private final float domainRange;

    /**
     * The number of table intervals, equal to the device-bounds diagonal rounded up. A 300×400
     * area gives 500 steps and a 501-entry table.
     */
    private final int steps;

    /**
     * Packed colours from Shading.toRgbPixel, with red in the low byte, green in the next byte and
     * blue in bits 16–23.
     */
    private final int[] lookup;

    private AffineTransform inverse;

    public AxialLookupPaintContext(AxialShading shading, ColorModel colorModel, AffineTransform xform, AffineTransform ixform, Rectangle devBounds) throws SQLException {
        this.shading = shading;
        ColorSpace colorSpace = ColorSpace.getInstance(ColorSpace.CS_sRGB);
        this.colorModel = new ComponentColorModel(colorSpace, true, false, ComponentColorModel.TRANSLUCENT, DataBuffer.TYPE_BYTE);

        Point2D start = shading.getStart();
        Point2D end = shading.getEnd();
        dx = end.getX() - start.getX();
        dy = end.getY() - start.getY();
        domainRange = shading.getDomainEnd() - shading.getDomainStart();

        // Precache length^2 for dot product performance
        lengthSquared = Math.pow(dx, 2) + Math.pow(dy, 2);

        try {
            // The inverse is ixform⁻¹ concatenated with xform⁻¹, so device points pass back
            // through both transforms into shading coordinates. If either transform cannot be
            // inverted, the identity transform is used instead.
            inverse = ixform.createInverse();
            inverse.concatenate(xform.createInverse());
        } catch (NoninvertibleTransformException e) {
            inverse = new AffineTransform();
        }

        AffineTransform cat = (AffineTransform) xform.clone();
        cat.concatenate(ixform);

        // Computes the diagonal length in device pixels. With this many steps, neighbouring table
        // entries are at most about one pixel apart along any axis direction.
        steps = (int) Math.ceil(Math.sqrt(Math.pow(devBounds.getMaxX() - devBounds.getMinX(), 2) + Math.pow(devBounds.getMaxY() - devBounds.getMinY(), 2)));
        lookup = buildLookup();
    }

    private int[] buildLookup() throws SQLException {
        int[] lookup = new int[steps + 1];

        // A zero step count or an empty domain fills every entry with the colour at the domain
        // start.
        if (steps == 0 || domainRange == 0) {
            // No steps or an empty domain: only the colour at the domain
            // start is evaluated
            float[] vals = shading.evaluate(shading.getDomainStart());
            Arrays.fill(lookup, shading.toRgbPixel(vals));
        }
        else {
            // Entry i samples domainStart + domainRange·i/steps. With 500 steps over a domain of
            // 0–1, entry 250 samples 0.5.
            for (int i = 0; i <= steps; i++) {
                float param = shading.getDomainStart() + (((domainRange * i) / steps));
                float[] vals = shading.evaluate(param);
                lookup[i] = shading.toRgbPixel(vals);
            }
        }

        return lookup;
    }

    @Override
    public void dispose() {
        shading = null;
    }

    @Override
    public ColorModel getColorModel() {
        return colorModel;
    }

    @Override
    public Raster getRaster(int x, int y, int w, int h) {
        WritableRaster raster = getColorModel().createCompatibleWritableRaster(w, h);
        int[] data = new int[w * h * 4];

        Point2D start = shading.getStart();

        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int deviceX = x + i;
                int deviceY = y + j;

                float[] srcPts = new float[] { deviceX, deviceY };
                // The point is mapped back into shading space in place, in a fresh two-element
                // array for each pixel.
                inverse.transform(srcPts, 0, srcPts, 0, 1);
                int pxOff = (j * w + i) * 4;

                // This is the un-normalised dot product with the axis. It becomes a 0–1 fraction
                // only after the division by lengthSquared.
                double distance = (dx * (srcPts[0] - start.getX()) + dy * (srcPts[1] - start.getY()));

                boolean useBackground = false;

                // A zero-length axis has no direction. These pixels take the background colour if
                // there is one, and are otherwise skipped.
                if (lengthSquared == 0) {
                    if (shading.getBackground() == null) {
                        continue;
                    }
                    useBackground = true;
                }
                else {

                    distance /= lengthSquared;
                }

                // Skipped pixels keep all four bytes at zero, including alpha, so the pixel stays
                // transparent. Pixels outside 0–1 are pinned to the end when Extend is set, and
                // otherwise use the background.
                if (distance < 0) {
                    if (shading.isExtendStart()) {
                        distance = 0;
                    }
                    else if (shading.getBackground() == null) {
                        continue;
                    }
                    else {
                        useBackground = true;
                    }
                }
                else if (distance > 1) {
                    if (shading.isExtendEnd()) {
                        distance = 1;
                    }
                    else if (shading.getBackground() == null) {
                        continue;
                    }
                    else {
                        useBackground = true;
                    }
                }

                int rgb;
                if (useBackground) {
                    Color bg = (Color) shading.getBackground().getPaint();
                    rgb = bg.getRed() | (bg.getGreen() << 8) | (bg.getBlue() << 16);
                }
                else {
                    // distance lies in 0–1 here, so idx runs from 0 to steps. For example, 0.5 ×
                    // 500 gives entry 250.
                    int idx = (int) (distance * steps);
                    rgb = lookup[idx];
                }

                // Unpacks the low byte first, so the bytes land in the red, green, blue order used
                // by toRgbPixel. Alpha is always set to 255.
                data[pxOff] = rgb & 0xFF;
                rgb >>= 8;
                data[pxOff + 1] = rgb & 0xFF;
                rgb >>= 8;
                data[pxOff + 2] = rgb & 0xFF;
                data[pxOff + 3] = 0xFF;
            }
        }

        raster.setPixels(0, 0, w, h, data);
        return raster;
    }
}
