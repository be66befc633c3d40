/*
 * Fills device rectangles by repeating one rendered tile raster across the plane. The tile and the
 * step sizes come from the tiling paint factory already in device space. For each requested pixel,
 * getRaster locates the pixel's position inside its tile cell and copies the matching tile sample,
 * or a fully zero sample where the cell is larger than the tile. It returns the result as a raster
 * translated to the requested origin.
 */
package com.valsalia.pdf.shading;

import java.awt.PaintContext;
import java.awt.color.ColorSpace;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * Paint context repeating a rendered pattern tile.
 */
class TilePaintContext implements PaintContext {

    private ColorModel colorModel;

    @Override
    public ColorModel getColorModel() {
        return colorModel;
    }

    /**
     * The pattern box in device space. Its rounded-up origin anchors the tile grid.
     */
    private Rectangle2D.Float bounds;

    private float xStep;

    private float yStep;

    private Raster tile;

    TilePaintContext(ColorModel colorModel, Rectangle2D.Float bounds, float xStep, float yStep, Raster tile) {
        this.colorModel = colorModel;
        this.bounds = bounds;
        this.xStep = xStep;
        this.yStep = yStep;
        this.tile = tile;
    }

    @Override
    public void dispose() {
        // Drops the references so that the tile raster can be reclaimed. getRaster cannot be used
        // after this call.
        colorModel = null;
        bounds = null;
        tile = null;
    }

    @Override
    public Raster getRaster(int x, int y, int w, int h) {
        ColorSpace colorSpace = getColorModel().getColorSpace();
        int nbCompo = colorSpace.getNumComponents();
        int[] arr = new int[w * h * (nbCompo + 1)];

        // The cell size is the absolute step rounded up, so a step of -12.3 gives a cell 13 pixels
        // wide.
        int fullTileWidth = (int) Math.ceil(Math.abs(xStep));
        int fullTileHeight = (int) Math.ceil(Math.abs(yStep));
        int[] empty = new int[nbCompo + 1];
        int[] buf = new int[nbCompo + 1];

        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                // The offset is measured from the pattern origin, so the tile repeats in both
                // directions starting from the box corner.
                int effX = x + i - (int) Math.ceil(bounds.getX());
                int effY = y + j - (int) Math.ceil(bounds.getY());

                // Java's % keeps the sign of the dividend, so a negative offset is wrapped. For a
                // cell width of 10, an effX of -3 gives -3, which becomes 7.
                int moduleX = effX % fullTileWidth;
                int moduloY = effY % fullTileHeight;
                if (moduleX < 0)
                    moduleX = fullTileWidth + moduleX;
                if (moduloY < 0)
                    moduloY = fullTileHeight + moduloY;

                // Cell positions beyond the tile's actual width or height get the all-zero sample,
                // which leaves the gap between tiles at zero.
                int[] c = empty;
                if ((moduleX < tile.getWidth()) && (moduloY < tile.getHeight())) {
                    c = tile.getPixel(moduleX, moduloY, buf);
                }

                // Each pixel occupies nbCompo + 1 ints: the colour components followed by one
                // extra sample.
                int startIdx = (j * w + i) * (nbCompo + 1);
                for (int k = 0; k < c.length; k++) {
                    arr[startIdx + k] = c[k];
                }
            }
        }

        WritableRaster raster = getColorModel().createCompatibleWritableRaster(w, h);

        raster.setPixels(0, 0, w, h, arr);
        // The child raster carries the requested x and y as its origin, as PaintContext.getRaster
        // expects.
        Raster rs = raster.createTranslatedChild(x, y);

        return rs;
    }
}
