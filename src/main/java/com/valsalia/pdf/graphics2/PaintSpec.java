/*
 * Wraps the AWT Paint used for a fill or stroke so that subclasses can attach extra data, such as
 * the pattern the paint came from.
 */
package com.valsalia.pdf.graphics2;

import java.awt.Color;
import java.awt.Paint;

public class PaintSpec
{
  private Paint paint;

  public PaintSpec(Paint paint)
  {
    this.paint = paint;
  }

  public static PaintSpec wrapColor(Color value)
  {
    return wrap(value);
  }

  public static PaintSpec wrap(Paint value) {
    return new PaintSpec(value);
  }

  public Paint getPaint() {
    return paint;
  }
}
