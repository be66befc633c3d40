/*
 * A PaintSpec that also keeps the PdfPattern whose pattern produced its paint.
 */
package com.valsalia.pdf.graphics2;

import com.valsalia.pdf.shading.PdfPattern;

import java.awt.Paint;

public class PatternPaintSpec extends PaintSpec
{
  private PdfPattern pattern;

  public PdfPattern getPattern()
  {
    return pattern;
  }

  public PatternPaintSpec(Paint paint, PdfPattern pattern) {
    super(paint);
    this.pattern = pattern;
  }
}
