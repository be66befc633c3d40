/*
 * Fills device rectangles with a radial shading between two circles. The constructor precomputes
 * terms from coords that every later call shares and never changes. For each pixel, getRaster asks
 * solveRoots for two candidate values of the parameter t and picks one. It then clamps or skips
 * that value according to the shading's extend flags. Finally it runs the value through the
 * shading functions and the colour space to get RGB samples.
 */
package com.valsalia.pdf.shading;

import com.valsalia.pdf.function.PdfColorSpaceSpec;

import java.awt.PaintContext;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

class RadialPaintContext implements PaintContext
{
  private RadialShading shading;
  private float[] coords;
  private ColorModel colorModel;

  private double dx;
  private double dy;
  private double dz;
  private double dxSquared;
  private double dySquared;
  private double r0Squared;
  private float tRange;
  private double denom;

  @Override
  public ColorModel getColorModel()
  {
    return colorModel;
  }

  RadialPaintContext(RadialShading shading, ColorModel colorModel, float[] coords)
  {
    this.shading = shading;
    this.colorModel = colorModel;
    this.coords = coords;
    // coords is read as x0, y0, r0, x1, y1, r1, so dx, dy and dz are the differences in centre
    // position and radius between the two circles.
    dx = (coords[3] - coords[0]);
    dy = (coords[4] - coords[1]);
    dz = (coords[5] - coords[2]);
    dxSquared = Math.pow(dx, 2);
    dySquared = Math.pow(dy, 2);
    r0Squared = Math.pow(coords[2], 2);
    // Shared denominator of the quadratic that solveRoots solves; it is zero when the change in
    // radius equals the distance between the centres.
    denom = dxSquared + dySquared - Math.pow(dz, 2);
    // Width of the shading's domain, used to scale t before the functions are evaluated.
    tRange = (shading.getDomainEnd() - shading.getDomainStart());
  }

  @Override
  public void dispose()
  {
    // Once the colour model is cleared, getColorModel returns null and getRaster cannot build a
    // raster.
    colorModel = null;
  }

  @Override
  public Raster getRaster(int x, int y, int w, int h)
  {
    PdfColorSpaceSpec func[] = shading.getFunctions();
    ColorSpace cs = shading.getColorSpace().getColorSpace();
    float t = 0;
    float[] input = new float[1];
    float[] output = new float[cs.getNumComponents()];
    // Three int samples per pixel in row-major order; a pixel skipped by the extend checks keeps 0
    // in every channel.
    int[] pixels = new int[w * h * 3];
    for (int j = 0; j < h; j++) {
      for (int i = 0; i < w; i++) {
        float[] roots = solveRoots(x + i, y + j);
        // The larger root that lies inside the domain wins; with domain 0 to 1 and roots 0.8 and
        // 0.3, t is 0.8. If neither root lies inside, roots[0] goes on to the extend checks.
        if (roots[0] >= shading.getDomainStart() && roots[0] <= shading.getDomainEnd())
        {
          if (roots[1] >= shading.getDomainStart() && roots[1] <= shading.getDomainEnd())
          {
            t = Math.max(roots[0], roots[1]);
          }
          else {
            t = roots[0];
          }
        }
        else if (roots[1] >= shading.getDomainStart() && roots[1] <= shading.getDomainEnd())
        {
          t = roots[1];
        }
        else
        {
          t = roots[0];
        }
        // A value outside the domain is clamped to the nearest end only when that end is extended.
        // With roots 1.4 and -0.2 and domain 0 to 1, t is 1.4 and becomes 1 if extendEnd is set;
        // otherwise the pixel is skipped.
        if (t < shading.getDomainStart()) {
          if (!shading.isExtendStart())
          {
            continue;
          }
          t = shading.getDomainStart();
        }
        else if (t > shading.getDomainEnd()) {
          if (!shading.isExtendEnd())
          {
            continue;
          }
          t = shading.getDomainEnd();
        }
        input[0] = (shading.getDomainStart() + tRange * t);
        // A single function writes every component starting at output index 0, while several
        // functions each write one component at index k.
        if (func.length == 1) {
          func[0].evaluateInto(input, 0, output, 0);

        }
        else
        {
          for (int k = 0; k < func.length; k++) {
            func[k].evaluateInto(input, 0, output, k);
          }
        }
        int base = (j * w + i) * 3;
        // The shading's colour is converted to RGB in a new array, so output keeps its size, and
        // the samples are scaled from 0..1 to 0..255 by truncation.
        float[] rgb = cs.toRGB(output);
        pixels[base] = ((int)(rgb[0] * 255.0F));
        pixels[(base + 1)] = ((int)(rgb[1] * 255.0F));
        pixels[(base + 2)] = ((int)(rgb[2] * 255.0F));
      }
    }
    WritableRaster raster = getColorModel().createCompatibleWritableRaster(w, h);
    raster.setPixels(0, 0, w, h, pixels);
    return raster;
  }

  private float[] solveRoots(int x, int y)
  {
    float[] rv = new float[2];
    // b is half the linear term and c the constant term, both divided by denom; the two
    // roots returned are -b plus and minus the square root of b squared minus c.
    double b = -((x - coords[0]) * dx + (y - coords[1]) * dy + coords[2] * dz) / denom;

    double c = (Math.pow(x - coords[0], 2.0D) + Math.pow(y - coords[1], 2.0D) - r0Squared) / denom;

    double x2 = Math.sqrt(Math.pow(b, 2.0D) - c);
    rv[0] = ((float)(-1.0D * b + x2));
    rv[1] = ((float)(-1.0D * b - x2));
    return rv;
  }
}
