/*
 * One glyph ready to draw, holding its code, its advance width and either an outline path or a
 * recorded command sink, depending on which constructor built it. drawTo draws whichever one is
 * present, and draws nothing when neither is set.
 */
package com.valsalia.pdf.font;

import com.valsalia.pdf.graphics2.GlyphSink;
import com.valsalia.pdf.graphics2.RenderCommand;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class GlyphInfo
{
  private int code;
  private GeneralPath path;
  private GlyphSink glyphImage;
  private float width;

  public float getWidth()
  {
    return width;
  }

  public void setWidth(float width)
  {
    this.width = width;
  }

  public GlyphInfo(int code, GeneralPath path, float width)
  {
    this.code = code;
    this.path = path;
    this.width = width;
  }

  public GlyphInfo(int code, GlyphSink glyphImage, float width)
  {
    this.code = code;
    this.glyphImage = glyphImage;
    this.width = width;
  }

  public int getCode()
  {
    return code;
  }

  public GeneralPath getPath()
  {
    return path;
  }

  /**
   * An outline is transformed and queued as a type 31 command with a new path and the character
   * code; a recorded glyph is replayed after a type 4 command carrying a copy of at, or with no
   * such command when at is null.
   */
  public void drawTo(GlyphSink sink, AffineTransform at, int char_cd)
  {
    if (path != null)
    {
      GeneralPath newPath = (GeneralPath) path.createTransformedShape(at);
      sink.enqueue(new RenderCommand(31, new Object[] {new GeneralPath(newPath), new int[] {char_cd}}));
    }
    else
    if (glyphImage != null)
    {
      RenderCommand.submit(sink, at == null ? null : new RenderCommand(4, new AffineTransform(at)), glyphImage.getCommands());
    }
  }

}
