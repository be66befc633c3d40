/*
 * A BufferedImage that returns one shared Graphics2D instead of a new one on each call.
 */
package com.valsalia.pdf.graphics2;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class LazyGraphicsImage extends BufferedImage
{
  private Graphics2D graphics;

  public LazyGraphicsImage(int width, int height, int imageType)
  {
    super(width, height, imageType);
  }

  @Override
  public Graphics2D createGraphics() {
    // The graphics object is created on the first call, and every later caller gets the same
    // instance, so state changes or a dispose affect all of them.
    if (graphics == null)
      graphics = super.createGraphics();
    return graphics;
  }
}
