/*
 * A cache key for a rendered page that also carries the background colour; the colour is white
 * unless one is given.
 */
package com.valsalia.pdf.graphics2;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

public class PageParams extends CacheKey
{
  public Color background;

  public PageParams(int width, int height, Rectangle2D.Float userSpace)
  {
    this(width, height, userSpace, Color.WHITE);
  }

  public PageParams(int width, int height, Rectangle2D.Float userSpace, Color background)
  {
    super(width, height, userSpace);
    this.background = background;
  }

  public PageParams(CacheKey src, Color background) {
    super(src);
    this.background = background;
  }
}
