/*
 * Paint for axial shadings: createContext takes the axial shading out of its ShadingSource and
 * renders it through a lookup context.
 */
package com.valsalia.pdf.shading;

import java.awt.Color;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.sql.SQLException;

class AxialPaintFactory extends ShadingPaint
{
  public AxialPaintFactory(ShadingSource pattern)
  {
    super(pattern);
  }

  @Override
  public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds, AffineTransform xform, RenderingHints hints)
  {
    // The pattern must be a ShadingSource whose shading is an AxialShading; the casts fail
    // otherwise.
    AxialShading axial = (AxialShading)((ShadingSource)getPattern()).getShading();
    try
    {
      return new AxialLookupPaintContext(axial, cm, xform, axial.getMatrix(), deviceBounds);
    }
    catch (SQLException ignored) {
    }
    // If building the lookup context raises SQLException, the area is painted with a fully
    // transparent colour.
    return new Color(0, 0, 0, 0).createContext(cm, deviceBounds, userBounds, xform, hints);
  }

  @Override
  public int getTransparency()
  {
    // Shading output may carry alpha.
    return TRANSLUCENT;
  }
}
