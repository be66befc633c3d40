/*
 * Colour model for PDF image samples that gets normalized components from the owning PdfImage and
 * memoizes the ARGB values of gray pixels.
 */
package com.valsalia.pdf.graphics2;

import java.awt.color.ColorSpace;

class CachedColorModel extends BitDepthColorModel
{
  private PdfImage owner;
  private int[] rgbCache = new int[256];

  CachedColorModel(PdfImage owner, ColorSpace paint, int[] bpc) {
    super(paint, bpc);
    this.owner = owner;
  }

  @Override
  public int getRGB(Object inData)
  {
    float[] rv = getNormalizedComponents(inData, null, 0);
    if (rv.length == 1) {
      int gray = (int)(rv[0] * 255.0F + 0.5F);
      // A zero entry means not yet computed; a computed gray always has alpha 0xFF, so it can
      // never be 0. For a component of 0.5, gray is 128 and the entry is 0xFF808080.
      if (rgbCache[gray] == 0) {
        rgbCache[gray] = (0xFF000000 | gray << 16 | gray << 8 | gray);
      }
      return rgbCache[gray];
    }

    // Multi-component pixels are not cached: the first three components are each rounded to 0..255
    // and combined with the alpha from getAlpha.
    return getAlpha(inData) << 24 | (int)(rv[0] * 255.0F + 0.5F) << 16 | (int)(rv[1] * 255.0F + 0.5F) << 8 | (int)(rv[2] * 255.0F + 0.5F);
  }

  @Override
  public float[] getNormalizedComponents(Object pixel, float[] rv, int start)
  {
    return owner.normalizeComponents((byte[])pixel, rv, start);
  }
}
