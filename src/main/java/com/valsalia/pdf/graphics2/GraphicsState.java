/*
 * Holds the fill and stroke colour converters, text state and transform in effect while a content
 * stream is interpreted. clone produces the copy that each saved state works on.
 */
package com.valsalia.pdf.graphics2;

import com.valsalia.global.CloneInterface;
import com.valsalia.pdf.TextState;
import com.valsalia.pdf.graphics.ColorSpaceConverter;

import java.awt.geom.AffineTransform;

public class GraphicsState
  implements CloneInterface
{
  public ColorSpaceConverter fill;
  public ColorSpaceConverter stroke;
  public TextState font;
  public AffineTransform transform;

  @Override
  public Object clone()
  {
    GraphicsState newState = new GraphicsState();
    // The converters are shared with the copy; only the text state and the transform are
    // duplicated. font must be non-null when clone is called.
    newState.fill = fill;
    newState.stroke = stroke;
    newState.font = ((TextState)font.clone());
    if (transform != null) {
      newState.transform = ((AffineTransform)transform.clone());
    }
    return newState;
  }
}
