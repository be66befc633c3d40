/*
 * Reads per-code horizontal widths (W, DW) and vertical metrics (W2, DW2) from a CID-keyed font
 * dictionary and answers width queries from them before falling back to the wrapped font program.
 * Codes become table keys through parentFont's encoding map, so parentFont must be set before any width or
 * metric lookup. The constructor fills the tables once, and the lookup methods only read them.
 */
package com.valsalia.pdf.font;

import com.valsalia.global.IntHashtable;
import com.valsalia.pdf.cache.IntFloatHashMap;
import com.valsalia.pdf.objects.PdfArray;
import com.valsalia.pdf.objects.PdfDictionary;

import java.sql.SQLException;

public abstract class GlyphFont extends FontDelegate
{
  protected int getDefaultWidth()
  {
      return defaultWidth;
  }

  protected void setDefaultWidth(int defaultWidth)
  {
      this.defaultWidth = defaultWidth;
  }

  protected SimpleFontProgram fontDelegate;

  /**
   * Provides the code-to-index map used by getGlyphIndex and the CFF width fallback; this class
   * never assigns it.
   */
  protected CidFont parentFont;

  /**
   * Returns the delegate.
   * @return PdfFont
   */
  @Override
  public PdfFont getDelegate() {
    return fontDelegate;
  }

  /**
   * True only when the program is a CffProgram whose fontInfo is marked vertical; any other
   * program gives false.
   */
  public boolean isProgramVertical() {
    return  (fontDelegate instanceof CffProgram) ?
        ((CffProgram)fontDelegate).isVertical() :
          false ;
  }

  public int getGlyphIndex(int code) {
    return parentFont.encodingMap.cidFor(code);
  }

  // highest CID value a CIDFont can address
  private static final int MAX_CID = 0xFFFF;

  private IntFloatHashMap widths2 = null;
  private float defaultVerticalMetrics[];
  private IntHashtable verticalWidths = null;
  private int defaultWidth = 1000;

  public GlyphFont(String name, FontDescriptor descriptor, PdfDictionary dictionary, SimpleFontProgram delegate) throws SQLException
  {
    super(name,descriptor,dictionary);
    fontDelegate = delegate;
    // DW replaces the 1000 default when present, and it is the last fallback in getWidthFromTable.
    setDefaultWidth(dictionary.getInt("DW", 1000));
    int first = 0;
    int last = 0;
    // position within an entry: 0 = first code, 1 = array or last code, 2 = value
    int flag = 0;
    // W mixes two entry forms: first [w1 w2 ...] gives consecutive codes from first, while first
    // last w gives one width to a whole range. For example, [1 [500 600] 10 12 700] maps 1 to 500,
    // 2 to 600, and 10, 11 and 12 to 700.
    PdfArray array = dictionary.getArray("W");
    if (array != null)
    {
      widths2 = new IntFloatHashMap(array.size());
      for (int i = 0; i < array.size(); i++)
      {
        if (flag == 0)
        {
          first = array.getInt(i);
        }
        else
        if (flag == 1)
        {
          if (array.get(i).isArray())
          {
            PdfArray subArr = array.getArray(i);
            for (int z = 0; z < subArr.size(); z++)
            {
              widths2.put(z + first, subArr.getFloat(z));
            }
            // Setting -1 just before the shared increment returns the state to 0, so the next
            // element starts a new entry.
            flag = -1;
          }
          else
          {
            last = array.getInt(i);
          }
        }
        else
        {
          float w = array.getFloat(i);
          // Range ends are clamped to 0 through MAX_CID, so a range from 5 to 70000 fills only 5
          // to 65535.
          int end = Math.min(last, MAX_CID);
          for (int j = Math.max(first, 0); j <= end; j++)
          {
            widths2.put(j, w);
          }
          flag = -1;
        }
        flag++;
      }
    }
    PdfArray arr = dictionary.getArray("DW2");
    // DW2 must hold exactly two numbers; otherwise 880 and -1000 are used, and getVerticalMetrics
    // places them on either side of the width in reverse order.
    if (arr != null && arr.size() == 2)
    {
      defaultVerticalMetrics = arr.getFloatArray();
    }
    else
    {
      defaultVerticalMetrics = new float[]  { 880, -1000 };
    }

    // W2 has the same two forms as W, but each value is a triple of floats, and a range stores one
    // shared three-element array for every code in it.
    PdfArray ar2 = dictionary.getArray("W2");
    if (ar2 != null)
    {
      verticalWidths = new IntHashtable(16);
      for (int i = 0; i < ar2.size(); i++)
      {
        if (flag == 0)
        {
          first = ar2.getInt(i);
        }
        else
        if (flag == 1)
        {
          if (ar2.get(i).isArray())
          {
            PdfArray subArr = ar2.getArray(i);
            for (int z = 0; z < subArr.size(); z++)
            {
              verticalWidths.put(first + z / 3, new float[]  {
                  subArr.getFloat(z++), subArr.getFloat(z++), subArr.getFloat(z)
              });
            }
            flag = -1;
          }
          else
          {
            last = ar2.getInt(i);
          }
        }
        else
        {
          // Reading the triple advances i twice, and the loop's own increment then steps past the
          // third value.
          float w[] = new float[]
              {
              ar2.getFloat(i++), ar2.getFloat(i++), ar2.getFloat(i)
                                 };
          float w2[] = w;
          int end = Math.min(last, MAX_CID);
          for (int j = Math.max(first, 0); j <= end; j++)
          {
            verticalWidths.put(j, w2);
          }
          flag = -1;
        }
        flag++;
      }
    }
  }


  /**
   * Looks the width up in W by glyph index. A non-positive result, which includes the case where W
   * is absent, falls back to the CFF program's width for the code, or to the superclass table for
   * other programs, and finally to DW. So a code missing from W on a non-CFF font whose table also
   * gives 0 returns DW, usually 1000.
   */
  @Override
  protected float getWidthFromTable(int code) throws SQLException
  {
    float w = 0;

    if (widths2 != null)
    {
      w = widths2.get(getGlyphIndex(code));
    }
    if (w <= 0)
    {
      if (getDelegate() instanceof CffProgram)
      {
        w = ((CffProgram) getDelegate()).getWidthFor(code, parentFont);
      }
      else
      {
        w = super.getWidthFromTable(code);
      }
      if (w <= 0)
        w = getDefaultWidth();
    }
    return w;
  }


  @Override
  public float getAverageWidth() throws SQLException {
    // Averages only the positive W widths, so 500, 0 and 700 give 600; with no W, or no positive
    // entries, the delegate's average is used. The result is cached in averageWidth, whose
    // negative-infinity value means not yet computed.
    if (averageWidth == Float.NEGATIVE_INFINITY)
    {
      if (widths2 != null)
      {
        float arr[] = widths2.values();
        float w = 0;
        int count = 0;
        for (int i = 0; i < arr.length; i++)
        {
          float wd = arr[i];
          if (wd > 0)
          {
            w += wd;
            count++;
          }
        }
        if (count > 0)
        {
          averageWidth = w / count;
        }
      }
      if (averageWidth <= 0)
      {
        averageWidth = fontDelegate.getAverageWidth();
      }
    }
    return averageWidth;
  }

  /** @return float[]
   */
  public float[] getVerticalMetrics(int code) throws SQLException {
    // A W2 entry is returned as stored, so it is shared among callers and any range codes that use
    // it; otherwise a new array of DW2's second value, this code's width and DW2's first value is
    // built, which by default is -1000, width, 880.
    int index = getGlyphIndex(code);
    float metrics[] = null;
    if (verticalWidths != null)
    {
      metrics = (float[]) verticalWidths.get(index);
    }
    if (metrics == null)
    {
      metrics = new float[]
                { defaultVerticalMetrics[1], getCharWidth(code), defaultVerticalMetrics[0]
      };
    }
    return metrics;
  }

}
