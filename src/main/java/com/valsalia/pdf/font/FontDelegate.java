/*
 * Base class for fonts that pass metrics, bounds, the transform, glyph building and width lookup
 * to the PdfFont that the subclass returns from getDelegate. Subsetting calls reach the delegate
 * only when it reports itself vertical; otherwise they throw an SQLException that names the font.
 */
package com.valsalia.pdf.font;

import com.valsalia.global.DriverRegistry;
import com.valsalia.pdf.objects.PdfDictionary;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.sql.SQLException;

public abstract class FontDelegate extends PdfFont
{
/**
 * Every forwarding method calls this, so it must return a non-null font before any of them runs;
 * subclasses such as GlyphFont set their field only after this class's constructor returns.
 */
public abstract PdfFont getDelegate();

  /** @return boolean
   */
  @Override
  public boolean isSkipCheck() {
    return getDelegate().isSkipCheck();
  }
  /** @return float
   */
  @Override
  public float getAscent() throws SQLException {
    return getDelegate().getAscent();
  }

  /** @return float
   */
  @Override
  public float getDescent() throws SQLException {
    return getDelegate().getDescent();
  }


  /**
   * Returns the transform.
   * @return AffineTransform
   */
  @Override
  public AffineTransform getTransform() {
    return getDelegate().getTransform();
  }


  public FontDelegate(String name,
                      FontDescriptor fontdescriptor,
                      PdfDictionary pdfdictionary)
  throws SQLException
  {
    super(name,fontdescriptor,pdfdictionary);
  }


  @Override
  protected GlyphInfo createGlyph(int code) throws SQLException {
    return getDelegate().createGlyph(code);
  }

  /**
   * Method getWidthFromTable
   * @param code
   * @return float
   * @throws SQLException
   */
  @Override
  protected float getWidthFromTable(int code) throws SQLException
  {
    return getDelegate().getWidthFromTable(code);
  }

  /**
   * @return boolean
   */
  @Override
  public boolean isVertical() {
    return getDelegate().isVertical();
  }


  @Override
  public void onGlyphUsed(int c) throws SQLException
  {
    // isVertical is itself forwarded, so the check follows the delegate, and a horizontal delegate
    // is never told which glyphs were used.
    if (! isVertical())
      throw DriverRegistry.newSqlException(getName()+" font can't be subset",40960);
    getDelegate().onGlyphUsed(c);
  }

  @Override
  public void reset() throws SQLException
  {
    // Same guard as onGlyphUsed, so reset also fails when the delegate is horizontal.
    if (! isVertical())
      throw DriverRegistry.newSqlException(getName()+" font can't be subset",40960);
    getDelegate().reset();
  }

  @Override
  public Rectangle2D.Float getBounds() throws SQLException {
    return getDelegate().getBounds();
  }

  /** @return float
   */
  @Override
  public float getAverageWidth() throws SQLException {
    return getDelegate().getAverageWidth();
  }
}
