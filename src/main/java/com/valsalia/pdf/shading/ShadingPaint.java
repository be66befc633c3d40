/*
 * Abstract AWT Paint that carries the pattern it was built from, for subclasses that create the
 * paint context.
 */
package com.valsalia.pdf.shading;

import java.awt.Paint;

public abstract class ShadingPaint
  implements Paint
{
  private ShadingContext pattern;

  public ShadingContext getPattern()
  {
    return pattern;
  }

  public ShadingPaint(ShadingContext pattern)
  {
    this.pattern = pattern;
  }
}
