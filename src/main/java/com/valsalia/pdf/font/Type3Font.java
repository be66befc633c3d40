/*
 * Font whose glyphs are PDF content streams. A character code maps to a glyph name, the name maps
 * to a CharProcs stream, and that stream is rendered into a PageItem under the font matrix. The
 * constructor reads FontMatrix, CharProcs and FontBBox, and getBounds measures every glyph
 * procedure when the box is empty. Glyph widths come from loadWidths, indexed from the first
 * character.
 */
package com.valsalia.pdf.font;

import com.valsalia.global.DriverRegistry;
import com.valsalia.pdf.ResourceDictionary;
import com.valsalia.pdf.cache.PdfSyntax;
import com.valsalia.pdf.graphics2.PageItem;
import com.valsalia.pdf.graphics2.RenderCommand;
import com.valsalia.pdf.layout.ContentStreamRenderer;
import com.valsalia.pdf.objects.PdfDictionary;
import com.valsalia.pdf.objects.PdfStream;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.sql.SQLException;

public class Type3Font extends PdfFont
{
  public Type3Font(String name,
                   FontDescriptor d,
                   PdfDictionary resources,
                   ResourceDictionary contentResources)
    throws SQLException
  {
    super(name, d, resources);
    setSkipCheck(true);
    this.contentResources = new ResourceDictionary(resources, contentResources.getResources());
    // FontMatrix must exist and is read as six numbers, which become the transform applied to
    // every glyph.
    float matrix[] = resources.getRequiredArray("FontMatrix").getFloatArrayChecked(6);
    transform = PdfSyntax.toAffineTransform(matrix);
    float xOffset = matrix[0] + matrix[2];
    charProcs = resources.getDictionary("CharProcs");
    bounds = RectangleUtil.fromPdfArray(resources.getRequiredArray("FontBBox"));
    // An empty box becomes null so that getBounds computes one from the glyph streams instead.
    if (bounds.isEmpty())
    {
      bounds = null;
    }
  }

  ResourceDictionary contentResources;
  PdfDictionary charProcs;

  @Override
  protected GlyphInfo createGlyph(int code) throws SQLException
  {
    String name = getGlyphName(code);
    if (name == null)
    {
      throw DriverRegistry.newSqlException("Need a glyph name for Type3 font",139264);
    }
    // A name that has no procedure gives an empty outline with an advance of 0.
    PdfStream glyph = charProcs.getStream(name);
    if (glyph == null)
    {
      return new GlyphInfo(code, new GeneralPath(), 0);
    }
    try
    {
      PageItem page = new PageItem(bounds, 0);
      // The queued command gets a copy of the font transform, so the rendered page never holds the
      // object that getTransform returns.
      page.enqueue(new RenderCommand(4 , new AffineTransform(getTransform())));
      new ContentStreamRenderer(page,  glyph.getDecoded(), contentResources, null).start(true);
      // The width array starts at the first character, so when that is 32, code 65 reads element
      // 33.
      float glyphWidth = loadWidths()[code - getFirstChar()];
      return new GlyphInfo(code, page, glyphWidth);
    }
    catch (SQLException ex)
    {
      // Rendering or the width lookup failed; the caller gets the original exception.
      throw ex;
    }
  }

  @Override
  public Rectangle2D.Float getBounds() throws SQLException {
    // Renders every glyph procedure once and keeps the box in bounds, so later calls return it
    // directly.
    if (bounds == null)
    {
      Object names[] = charProcs.getKeys();
      // The extremes start at 0, so the computed box always contains the origin.
      float minX = 0;
      float minY = 0;
      float maxX = 0;
      float maxY = 0;
      for (int i = 0; i < names.length; i++)
      {
        PdfStream proc = charProcs.getStream((String)names[i]);
        PageItem page = new PageItem(bounds, 0);
        new ContentStreamRenderer(page, proc.getDecoded(), contentResources, null).start(true);
        for (int u = 0; u < page.getCommandCount(); u++)
        {
          RenderCommand cmd = page.getCommand(u);
          // Only type 70 commands count: elements 2 and 3 of their float array can lower the
          // minimum, and elements 4 and 5 can raise the maximum.
          if (cmd.getType() == 70)
          {
            float matrix[] = (float[])cmd.getValue();
            minX = Math.min(minX, matrix[2]);
            minY = Math.min(minY, matrix[3]);
            maxX = Math.max(maxX, matrix[4]);
            maxY = Math.max(maxY, matrix[5]);
          }
        }
      }
      bounds = RectangleUtil.fromCorners(minX, minY, maxX, maxY);
    }
    return bounds;
  }

  @Override
  public boolean isStandardCompatible()
  {
    return false;
  }

}
