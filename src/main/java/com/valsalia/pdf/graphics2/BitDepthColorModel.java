/*
 * Component colour model for byte samples at 1 to 8 or more bits per component. It makes sample
 * models that match how PDF images pack their samples, and it adjusts the compatibility check to
 * suit.
 */
package com.valsalia.pdf.graphics2;

import java.awt.color.ColorSpace;
import java.awt.image.ComponentColorModel;
import java.awt.image.MultiPixelPackedSampleModel;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;

class BitDepthColorModel extends ComponentColorModel
{
  int bitsPerComponent;

  public BitDepthColorModel(ColorSpace paint, int[] bpc)
  {
    // No alpha, transparency 1 (OPAQUE) and transfer type 0 (DataBuffer.TYPE_BYTE).
    super(paint, bpc, false, false, 1, 0);
    // Depth is taken from the first entry of bpc, so all components are treated as having the same
    // width; three components of 4 bits give 12-bit pixels.
    pixel_bits = (bpc.length * bpc[0]);
    bitsPerComponent = bpc[0];
  }

  @Override
  public SampleModel createCompatibleSampleModel(int w, int h) {
    // At 8 or more bits, samples are interleaved one band after another, with a row stride of w
    // times the band count.
    if (bitsPerComponent >= 8) {
      int numBands = getNumComponents();
      int[] bandOffsets = new int[numBands];
      for (int i = 0; i < numBands; i++) {
        bandOffsets[i] = i;
      }
      return new PixelInterleavedSampleModel(getTransferType(), w, h, numBands, w * numBands, bandOffsets);
    }

    // Pixels of 1, 2 or 4 bits fit the standard packed model; other sizes, such as 12 bits, fall
    // back to PackedSampleModel.
    switch (getPixelSize()) {
    case 1:
    case 2:
    case 4:
      return new MultiPixelPackedSampleModel(getTransferType(), w, h, getPixelSize());
    }

    return new PackedSampleModel(w, h, getNumComponents(), bitsPerComponent);
  }

  @Override
  public boolean isCompatibleRaster(Raster raster)
  {
    // For sub-byte depths or single-component models, only the first band's sample size is
    // compared with the component depth.
    if ((bitsPerComponent < 8) || (getNumComponents() == 1)) {
      return raster.getSampleModel().getSampleSize(0) == bitsPerComponent;
    }

    return super.isCompatibleRaster(raster);
  }
}
