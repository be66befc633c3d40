/*
 * Represents a tiling pattern, whose content stream draws one cell that is repeated across an
 * area. The constructor reads the pattern's stream and its PaintType, TilingType, BBox, XStep,
 * YStep and Resources entries. Each call to applyTo renders the content stream into a PageImage
 * over the BBox, then wraps a TilingPaintFactory that repeats that image, in a PatternPaintSpec.
 */
package com.valsalia.pdf.shading;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.pdf.PageImage;
import com.valsalia.pdf.ResourceDictionary;
import com.valsalia.pdf.font.RectangleUtil;
import com.valsalia.pdf.graphics2.PatternPaintSpec;
import com.valsalia.pdf.graphics2.PaintSpec;
import com.valsalia.pdf.graphics2.RenderCommand;
import com.valsalia.pdf.layout.ContentStreamRenderer;
import com.valsalia.pdf.objects.PdfDictionary;
import com.valsalia.pdf.objects.PdfObjects;

import java.awt.geom.Rectangle2D;
import java.sql.SQLException;

/**
 * Tiling pattern.
 */
public class TilingPattern extends ShadingContext {
    /**
     * Values for PaintType.
     */
    public static final int COLORED = 1;

    public static final int UNCOLORED = 2;

    /**
     * Values for TilingType.
     */
    public static final int CONSTANT_SPACING = 1;

    public static final int NO_DISTORTION = 2;

    public static final int FASTER_TILING = 3;

    private PdfDictionary resources;

    private int paintType;

    private int tilingType;

    protected Rectangle2D.Float bbox;

    /**
     * The steps are read as ints, so any fractional step value is not kept.
     */
    protected int xStep;

    protected int yStep;

    private BinaryStream resourceLoader;

    public TilingPattern(PdfDictionary te) throws SQLException {
        super(1, te);
        // The binary stream of the pattern's content is kept so that applyTo can render it later.
        resourceLoader = PdfObjects.requireStream(te).getDecoded();

        paintType = te.getInt("PaintType");
        tilingType = te.getInt("TilingType");
        bbox = RectangleUtil.fromPdfArray(te.getRequiredArray("BBox"));
        xStep = te.getInt("XStep");
        yStep = te.getInt("YStep");

        resources = te.getDictionary("Resources");
    }

    @Override
    public PaintSpec applyTo(PaintSpec core) {
        // Create Image cache of the pattern BBox
        PageImage stickerBook = new PageImage(bbox, 0);
        // When a paint spec is given, two render commands carrying it are queued before the
        // content runs, so the content renders with that paint.
        if (core != null) {
            stickerBook.enqueue(new com.valsalia.pdf.graphics2.RenderCommand(11, core));
            stickerBook.enqueue(new com.valsalia.pdf.graphics2.RenderCommand(12, core));
        }

        // Render the pattern content into the image cache
        ContentStreamRenderer ctx = new ContentStreamRenderer(stickerBook, resourceLoader, new ResourceDictionary(resources), null);
        // Runs the content stream into stickerBook. This must finish before the factory is
        // created, because the factory renders from that image.
        ctx.start(true);

        // Paint repeating the rendered pattern
        TilingPaintFactory f = new TilingPaintFactory(this, stickerBook);
        // The factory keeps both this pattern, for its BBox and steps, and the filled image.
        return new PatternPaintSpec(f, this);
    }
}
