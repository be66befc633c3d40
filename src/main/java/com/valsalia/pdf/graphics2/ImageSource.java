/*
 * An image command backed by an already decoded BufferedImage, whose width and height are copied
 * from that image.
 */
package com.valsalia.pdf.graphics2;

import java.awt.image.BufferedImage;

public class ImageSource extends ImageCommand
{
  BufferedImage image;

  public ImageSource(BufferedImage img)
  {
    image = img;
    setWidth(img.getWidth());
    setHeight(img.getHeight());
  }

  @Override
  public BufferedImage getImage()
  {
    return image;
  }
}
