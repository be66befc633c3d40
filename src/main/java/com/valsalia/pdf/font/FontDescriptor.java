/*
 * Wraps a PDF font descriptor dictionary and caches each entry in a field the first time it is
 * read. Every setter writes to both the field and the dictionary, so the two stay in step. Float
 * fields start at negative infinity and string fields at the empty string to mean not loaded yet,
 * and each getter fills its field from the dictionary on first call, using 0 when the entry is
 * absent. The constructor either builds a new dictionary or reads the flags, bounding box,
 * embedded font streams, charset and Panose bytes from a given one.
 */
package com.valsalia.pdf.font;

import com.valsalia.global.ArrayUtil;
import com.valsalia.pdf.cache.PdfSyntax;
import com.valsalia.pdf.objects.PdfArray;
import com.valsalia.pdf.objects.PdfDictionary;
import com.valsalia.pdf.objects.PdfStream;

import java.awt.geom.Rectangle2D;
import java.sql.SQLException;

public class FontDescriptor extends FontName
{
  /**
   * Keeps the inherited style flags and the dictionary's Flags entry equal; the null check covers
   * any call made while dictionary is still unassigned during construction.
   */
  @Override
  protected void setStyleFlags(int flag)
  {
    super.setStyleFlags(flag);
    if (dictionary != null)
    {
      dictionary.setInt("Flags", flag);
    }

  }

  private PdfDictionary dictionary;
  private String fontFamily = "";
  private String fontStretch = "";
  /**
   * Negative infinity marks a metric not yet read, so storing that value through a setter makes
   * the next getter read the dictionary again.
   */
  private float fontWeight = Float.NEGATIVE_INFINITY;
  private Rectangle2D.Float fontBBox;
  private float italicAngle = Float.NEGATIVE_INFINITY;
  protected float ascent = Float.NEGATIVE_INFINITY;
  protected float descent = Float.NEGATIVE_INFINITY;
  private float leading = Float.NEGATIVE_INFINITY;
  private float xHeight = Float.NEGATIVE_INFINITY;
  private float capHeight = Float.NEGATIVE_INFINITY;
  private float stemV = Float.NEGATIVE_INFINITY;
  private float stemH = Float.NEGATIVE_INFINITY;
  private float avgWidth = Float.NEGATIVE_INFINITY;
  private float maxWidth = Float.NEGATIVE_INFINITY;
  private float missingWidth = Float.NEGATIVE_INFINITY;
  private PdfStream fontFile;
  private PdfStream fontFile2;
  private PdfStream fontFile3;
  private String charSet = "";
  /**
   * Raw Panose bytes from the Style subdictionary, kept only when exactly 12 long and otherwise
   * null.
   */
  private byte panose[];

  public String getFontFamily()throws SQLException
  {
    // The lookup runs only while the field still holds its initial empty string; whatever the
    // dictionary returns, including null, is then kept and returned on later calls.
    if (fontFamily == "")
    {
      fontFamily = dictionary.getString("FontFamily");
    }
    return fontFamily;
  }

  public void setFontFamily(String s1)
  {
    fontFamily = s1;
    dictionary.put("FontFamily", s1);
  }

  public String getFontStretch()throws SQLException
  {
    if (fontStretch == "")
    {
      fontStretch = dictionary.getName("FontStretch");
    }
    return fontStretch;
  }

  public void setFontStretch(String s1)
  {
    fontStretch = s1;
    dictionary.put("FontStretch", s1);
  }

  public float getFontWeight()throws SQLException
  {
    if (fontWeight == Float.NEGATIVE_INFINITY)
    {
      fontWeight = dictionary.getFloat("FontWeight", 0);
    }
    return fontWeight;
  }

  public void setFontWeight(float f1)
  {
    fontWeight = f1;
    dictionary.put("FontWeight", f1);
  }

  /**
   * The box is written back as the four numbers x, y, x+width, y+height; a null box is stored as
   * the null that toPdfArray returns for it.
   */
  protected void setFontBBox(Rectangle2D.Float rectangle2d) {
    fontBBox = rectangle2d;
    dictionary.put("FontBBox", RectangleUtil.toPdfArray(rectangle2d));
  }

  protected Rectangle2D.Float getFontBBox() {
    return fontBBox;
  }

  public float getItalicAngle()throws SQLException
  {
    if (italicAngle == Float.NEGATIVE_INFINITY)
    {
      italicAngle = dictionary.getFloat("ItalicAngle", 0);
    }
    return italicAngle;
  }

  public void setItalicAngle(float f1)
  {
    italicAngle = f1;
    dictionary.put("ItalicAngle", f1);
  }

  public float getAscent()throws SQLException
  {
    if (ascent == Float.NEGATIVE_INFINITY)
    {
      ascent = dictionary.getFloat("Ascent", 0);
    }
    return ascent;
  }

  public void setAscent(float f1)
  {
    ascent = f1;
    dictionary.put("Ascent", f1);
  }


  public float getDescent()throws SQLException
  {
    if (descent == Float.NEGATIVE_INFINITY)
    {
      descent = dictionary.getFloat("Descent", 0);
    }
    return descent;
  }

  public void setDescent(float f1)
  {
    descent = f1;
    dictionary.put("Descent", f1);
  }

  public float getLeading()throws SQLException
  {
    if (leading == Float.NEGATIVE_INFINITY)
    {
      leading = dictionary.getFloat("Leading", 0);
    }
    return leading;
  }

  public void setLeading(float f1)
  {
    leading = f1;
    dictionary.put("Leading", f1);
  }

  /**
   * Takes the absolute value of the stored entry, so an entry of -450 reads as 450, while the
   * setter stores its argument unchanged.
   */
  public float getXHeight()throws SQLException
  {
    if (xHeight == Float.NEGATIVE_INFINITY)
    {
      xHeight = Math.abs(dictionary.getFloat("xHeight", 0));
    }
    return xHeight;
  }

  public void setXHeight(float f1)
  {
    xHeight = f1;
    dictionary.put("xHeight", f1);
  }

  public float getCapHeight()throws SQLException
  {
    if (capHeight == Float.NEGATIVE_INFINITY)
    {
      capHeight = Math.abs(dictionary.getFloat("CapHeight", 0));
    }
    return capHeight;
  }

  public void setCapHeight(float f1)
  {
    capHeight = f1;
    dictionary.put("CapHeight", f1);
  }

  public float getStemV()throws SQLException
  {
    if (stemV == Float.NEGATIVE_INFINITY)
    {
      stemV = dictionary.getFloat("StemV", 0);
    }
    return stemV;
  }

  public void setStemV(float f1)
  {
    stemV = f1;
    dictionary.put("StemV", f1);
  }

  public float getStemH()throws SQLException
  {
    if (stemH == Float.NEGATIVE_INFINITY)
    {
      stemH = dictionary.getFloat("StemH", 0);
    }
    return stemH;
  }

  public void setStemH(float f1) {
    stemH = f1;
    dictionary.put("StemH", f1);
  }

  public float getAvgWidth()throws SQLException
  {
    if (avgWidth == Float.NEGATIVE_INFINITY)
    {
      avgWidth = dictionary.getFloat("AvgWidth", 0.0F);
    }
    return avgWidth;
  }

  public void setAvgWidth(float f1)
  {
    avgWidth = f1;
    dictionary.put("AvgWidth", f1);
  }

  public float getMaxWidth()throws SQLException
  {
    if (maxWidth == Float.NEGATIVE_INFINITY)
    {
      maxWidth = dictionary.getFloat("MaxWidth", 0.0F);
    }
    return maxWidth;
  }
  public void setMaxWidth(float f1)  {
    maxWidth = f1;
    dictionary.put("MaxWidth", f1);
  }

  public float getMissingWidth()throws SQLException
  {
    if (missingWidth == Float.NEGATIVE_INFINITY)
    {
      missingWidth = dictionary.getFloat("MissingWidth", 0.0F);
    }
    return missingWidth;
  }

  public void setMissingWidth(float f1)
  {
    missingWidth = f1;
    dictionary.put("MissingWidth", f1);
  }

  /**
   * A symbolic font maps its character codes straight to its glyphs.
   */
  public boolean isStandardCompatible()
  {
    return isSymbolic();
  }

  public PdfStream getFontFile()
  {
    return fontFile;
  }

  public PdfStream getFontFile2()
  {
    return fontFile2;
  }

  public PdfStream getFontFile3()
  {
    return fontFile3;
  }

  public String getCharSet()throws SQLException
  {
    if (charSet == "")
    {
      charSet = dictionary.getString("CharSet");
    }
    return charSet;
  }

  public void setCharSet(String s1)throws SQLException
  {
    charSet = s1;
    dictionary.put("CharSet", s1);
  }

  /**
   * Shares the other descriptor's dictionary rather than copying it, so setters on either object
   * change the same dictionary; a null source gives a new empty one.
   */
  public FontDescriptor(String s1, FontDescriptor fontdescriptor)
  throws SQLException
  {
    this(s1, ((fontdescriptor) ==  null ? null :   fontdescriptor.dictionary));
  }

  public FontDescriptor(String s1,
                        PdfDictionary pdfdictionary)
  throws SQLException  {
    // With s1 null the name comes from the FontName entry, which needs pdfdictionary to be
    // non-null.
    super(s1 == null ? pdfdictionary.getNameAsString("FontName") : s1);
    dictionary = pdfdictionary;
    if (dictionary == null)
    {
      dictionary = new PdfDictionary(null);
      dictionary.put("Type", "FontDescriptor");
      dictionary.put("FontName", s1);
    }
    else
    {
      // Calls the superclass setter directly so the Flags value just read is not written back into
      // the dictionary.
      super.setStyleFlags(dictionary.getInt("Flags", 0));
      PdfArray pdfarray = dictionary.getArray("FontBBox");
      if (pdfarray != null)
      {
        fontBBox = RectangleUtil.fromPdfArray(pdfarray);
      }
      fontFile = dictionary.getStream("FontFile");
      fontFile2 = dictionary.getStream("FontFile2");
      fontFile3 = dictionary.getStream("FontFile3");
      // This call loads CharSet and caches it in charSet, which the cipherString calls then use;
      // fontFamily still holds its initial empty string here because no getter has filled it.
      if (getCharSet() != null)
      {
        setBaseName(PdfSyntax.cipherString(getBaseName(), charSet));
        fontFamily = PdfSyntax.cipherString(fontFamily, charSet);
      }

      PdfDictionary pdfdictionary1 = dictionary.getSubDictionary("Style");
      if (pdfdictionary1 != null)
      {
        panose = pdfdictionary1.getBytes("Panose");
        // Panose data of any other length is dropped, so getPanose returns null and
        // getPanoseFamilyAndSerif returns 0.
        if (panose == null || panose.length != 12)
        {
          panose = null;
        }
      }
    }
  }


  /**
   * Puts the first byte in the high 8 bits and the second in the low 8, so bytes 2 and 11 give
   * 0x020B, which is 523.
   */
  public int getPanoseFamilyAndSerif()
  {
    return panose == null ? 0 : panose[0] << 8 | panose[1];
  }

  /**
   * Builds a new Panose on every call from the bytes starting at index 2, past the two that
   * getPanoseFamilyAndSerif reads.
   */
  public Panose getPanose() {
    return panose == null ? null : new Panose(
        ArrayUtil.copyBytesRange(panose, 2, 10));
  }

}
