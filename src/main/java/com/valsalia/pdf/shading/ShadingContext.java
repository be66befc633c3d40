/*
 * Base for pattern objects read from a page's resources. The static load method resolves a named
 * Pattern entry and builds a tiling or shading pattern from its PatternType. It stores the result
 * on the dictionary so later lookups reuse the same object. Subclasses turn the pattern into a
 * PaintSpec through applyTo.
 */
package com.valsalia.pdf.shading;

import com.valsalia.global.DriverRegistry;
import com.valsalia.pdf.ResourceDictionary;
import com.valsalia.pdf.graphics2.PaintSpec;
import com.valsalia.pdf.objects.PdfArray;
import com.valsalia.pdf.objects.PdfDictionary;

import java.sql.SQLException;

public abstract class ShadingContext
{
  private int patternType;
  private float[] matrix;

  public float[] getMatrix()
  {
    return matrix;
  }

  protected ShadingContext(int patternType, PdfDictionary dict)
    throws SQLException
  {
    this.patternType = patternType;
    PdfArray arr = dict.getArray("Matrix");
    // The Matrix entry is optional; when it is absent, getMatrix returns null, and when present it
    // must hold exactly six numbers.
    if (arr != null)
      matrix = arr.getFloatArrayChecked(6);
  }

  public static ShadingContext load(String name, ResourceDictionary res)
    throws SQLException
  {
    PdfDictionary dict = res.getSubDictionary("Pattern", name);

    // The pattern is cached on its dictionary, so a pattern used many times is parsed only once.
    ShadingContext ctx = (ShadingContext)dict.getValue();
    if (ctx == null) {
      switch (dict.getInt("PatternType"))
      {
      case 1:
        ctx = new TilingPattern(dict);
        break;
      case 2:
        ctx = new ShadingSource(dict, res);
        break;
      default:
        // Any PatternType other than 1 or 2 is reported as an SQLException and nothing is cached.
        throw DriverRegistry.newSqlException("Unknown pattern type " + dict.getInt("PatternType"), 139264);
      }

      dict.setValue(ctx);
    }
    return ctx;
  }

  public abstract PaintSpec applyTo(PaintSpec paramPaintSpec);
}
