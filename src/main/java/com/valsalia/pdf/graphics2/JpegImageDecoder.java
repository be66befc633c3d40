/*
 * Decodes a PDF JPEG image through the ImageIO JPEG readers. decodeImage tries each registered
 * reader in turn. readJpeg either keeps the image's colour model or switches it to YCCK.
 * setYcckMode must be called before decodeImage to request the YCCK path, which replaces both
 * image.colorSpace and the colour model.
 */
package com.valsalia.pdf.graphics2;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.DriverRegistry;
import com.valsalia.pdf.graphics.CmykColorSpace;
import com.valsalia.pdf.graphics.YcckColorSpace;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Iterator;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;

class JpegImageDecoder
{
  private PdfImage image;
  private BinaryStream stream;
  private ColorModel colorModel;
  private boolean adobeYcck = false;

  protected JpegImageDecoder(PdfImage image, BinaryStream input, ColorModel colorModel)
  {
    this.image = image;
    stream = input;
    this.colorModel = colorModel;
  }

  public void setYcckMode(boolean value) {
    adobeYcck = value;
  }

  public ColorModel getColorModel() {
    return colorModel;
  }

  protected BufferedImage decodeImage() throws SQLException {
    // An image whose colour space is already YCCK bypasses ImageIO entirely.
    if ((image.colorSpace instanceof YcckColorSpace))
    {
      return PdfImage.readYcckImage(image, stream, image.imageParams);
    }
    ImageReadParam param = null;
    // When a Decode array is present, the reader writes into a raster laid out by this colour
    // model, so samples keep that layout instead of being converted by the reader.
    if (image.getDecode() != null) {
      param = new ImageReadParam();
      WritableRaster raster = Raster.createWritableRaster(colorModel.createCompatibleSampleModel(image.getWidth(), image.getHeight()), new Point(0, 0));

      param.setDestination(new BufferedImage(colorModel, raster, true, null));
    }

    Iterator readers = ImageIO.getImageReadersByFormatName("jpeg");
    SQLException lastError = null;
    // Each reader gets a fresh image input stream; the first one that succeeds wins, and the error
    // from the last failed reader is the one thrown.
    while (readers.hasNext()) {
      ImageReader reader = null;
      ImageInputStream iis = null;
      try {
        reader = (ImageReader)readers.next();
        iis = ImageIO.createImageInputStream(stream);
        reader.setInput(iis, true, false);
        return readJpeg(reader, param);
      }
      catch (IOException ex) {
        lastError = DriverRegistry.toSqlException(ex, 139264);
      }
      catch (NullPointerException ex) {
        lastError = DriverRegistry.toSqlException(ex, 139264);
      }
      finally {
        if (reader != null) {
          reader.dispose();
        }
        if (iis != null) {
          try {
            iis.close();
          }
          catch (IOException ex) {
          }
        }
      }
    }

    throw lastError;
  }

  private BufferedImage readJpeg(ImageReader reader, ImageReadParam param)
    throws IOException
  {
    // In YCCK mode the reader's metadata must report the colour space type YCCK in the standard
    // javax_imageio_1.0 tree. Otherwise an IIOException is thrown, which decodeImage records
    // before trying the next reader.
    if (adobeYcck) {
      IIOMetadata metadata = reader.getImageMetadata(0);
      if (metadata != null) {
        Node tree = metadata.getAsTree("javax_imageio_1.0");
        if (tree != null) {
          Node choma = findChild(tree, "Chroma");
          if (choma != null) {
            Node csType = findChild(choma, "ColorSpaceType");
            if (csType != null) {
              Attr name = (Attr)csType.getAttributes().getNamedItem("name");
              if ((name != null) && ("YCCK".equals(name.getValue())))
              {
                // The raw raster is read without colour conversion and wrapped under the colour
                // model rebuilt for YCCK over CMYK.
                Raster raster = reader.readRaster(0, param);
                image.colorSpace = new YcckColorSpace(new CmykColorSpace(image.colorSpace.getColorSpace()));

                colorModel = image.createColorModel();
                return new BufferedImage(colorModel, Raster.createWritableRaster(raster.getSampleModel(), raster.getDataBuffer(), null), true, null);
              }

            }

          }

        }

      }

      throw new IIOException("Not a YCCK image");
    }

    if ((param == null) || (param.getDestination() == null)) {
      // Without a preset destination, the reader's decoded raster is reused under this colour
      // model, so the reader's own colour model is discarded.
      return new BufferedImage(colorModel, reader.read(0, param).getRaster(), true, null);
    }

    return reader.read(0, param);
  }

  private Node findChild(Node parent, String name) {
    // Searches only the direct children of parent and returns the first whose node name matches,
    // or null.
    for (int i = 0; i < parent.getChildNodes().getLength(); i++) {
      Node child = parent.getChildNodes().item(i);
      if (child.getNodeName().equals(name)) {
        return child;
      }
    }
    return null;
  }
}
