/*
 * A PaintSpec that also keeps the ShadingContext whose pattern produced its paint.
 */
package com.valsalia.pdf.graphics2;

import com.valsalia.pdf.shading.ShadingContext;

import java.awt.Paint;

public class PatternPaintSpec extends PaintSpec
{
  private ShadingContext pattern;

  public ShadingContext getPattern()
  {
    return pattern;
  }

  public PatternPaintSpec(Paint paint, ShadingContext pattern) {
    super(paint);
    this.pattern = pattern;
  }
}
