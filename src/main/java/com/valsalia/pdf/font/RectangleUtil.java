/*
 * Converts between PDF rectangle arrays, which give two corner points, and java.awt
 * Rectangle2D.Float values whose width and height are never negative.
 */
package com.valsalia.pdf.font;

import com.valsalia.global.DriverRegistry;
import com.valsalia.global.ObjectList;
import com.valsalia.pdf.objects.PdfArray;
import com.valsalia.pdf.objects.PdfNumber;

import java.awt.geom.Rectangle2D;
import java.sql.SQLException;

public class RectangleUtil
{
  public RectangleUtil()
  {
  }

  /**
   * Takes the smaller x and y as the origin and the spans as the size, so corner order does not
   * matter: (10, 20, 0, 5) gives x 0, y 5, width 10 and height 15.
   */
  public static Rectangle2D.Float fromCorners(float f, float f1,
      float f2, float f3)
  {
    float f4;
    float f5;
    if (f < f2)
   {
      f4 = f;
     f5 = f2;
    }
    else
   {
      f4 = f2;
     f5 = f;
    }
   float f6;
   float f7;
   if (f1 < f3)
   {
     f6 = f1;
     f7 = f3;
   }
   else
   {
     f6 = f3;
     f7 = f1;
   }
   return new Rectangle2D.Float(f4, f6, Math.abs(f5 - f4), Math.abs(f7 - f6));
 }

  /**
   * Any array whose size is not exactly four raises an SQLException that reports the size found.
   */
  public static Rectangle2D.Float fromPdfArray(PdfArray pdfarray)
  throws SQLException {
   if (pdfarray.size() == 4)
   {
     return fromCorners(
       pdfarray.getFloat(0), pdfarray.getFloat(1),
       pdfarray.getFloat(2), pdfarray.getFloat(3));
   }
   else
   {
      throw DriverRegistry.newSqlException("Rectangle definition should have 4 elements, but met " + pdfarray.size(), 139264);
    }
  }

  /**
   * Writes the corners back as x, y, x+width, y+height, the reverse of fromPdfArray; a null
   * rectangle gives null.
   */
  public static PdfArray toPdfArray(Rectangle2D.Float rectangle2d)
  {
   if (rectangle2d != null)
   {
     ObjectList pdfelements = new ObjectList(4);
     pdfelements.add(new PdfNumber(rectangle2d.x));
     pdfelements.add(new PdfNumber(rectangle2d.y));
      pdfelements.add(new PdfNumber(rectangle2d.x + rectangle2d.width));
     pdfelements.add(new PdfNumber(rectangle2d.y + rectangle2d.height));
      return new PdfArray(pdfelements);
    }
    else
    {
      return null;
    }
  }

  /**
   * Returns the argument itself when it is already a Float, and otherwise a new Float with each
   * double narrowed; the argument must not be null.
   */
  public static Rectangle2D.Float toFloatRectangle(Rectangle2D rectangle2d) {
   if (!(rectangle2d instanceof Rectangle2D.Float))
   {
      rectangle2d = new Rectangle2D.Float((float)rectangle2d.getX(), (float)rectangle2d.getY(),
                                          (float)rectangle2d.getWidth(), (float)rectangle2d.getHeight());
    }
    return (Rectangle2D.Float)rectangle2d;
  }
}
