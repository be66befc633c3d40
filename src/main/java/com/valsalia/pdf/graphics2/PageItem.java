/*
 * Records the drawing operations for one page as a list of RenderCommand objects, along with the
 * page bounds and rotation. Each setter wraps its argument in a command and appends it through
 * enqueue, which locks the command list. RenderCommand.submit uses the same lock. Reading the list
 * back with getCommandCount and getCommand takes no lock.
 */
package com.valsalia.pdf.graphics2;

import com.valsalia.global.ObjectList;
import com.valsalia.pdf.document.Annotation;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

public class PageItem
  implements GlyphSink
{
  private ObjectList commands;
  protected Rectangle2D.Float bounds;
  private int rotation;

  @Override
  public ObjectList getCommands()
  {
    return commands;
  }

  @Override
  public void enqueue(RenderCommand command)
  {
    synchronized (commands) {
      commands.add(command);
    }
  }

  public int getCommandCount() {
    return commands.size();
  }

  public RenderCommand getCommand(int index) {
    return (RenderCommand)commands.get(index);
  }

  public void clearCommands() {
    synchronized (commands) {
      commands.clear();
    }
  }

  public void onFlush()
  {
  }

  public int getRotation()
  {
    return rotation;
  }

  public float getWidth() {
    // At 0 or 180 degrees width and height are taken as is; every other rotation swaps them.
    switch (getRotation()) {
    case 0:
    case 180:
      return (float)bounds.getWidth();
    }
    return (float)bounds.getHeight();
  }

  public float getHeight()
  {
    switch (getRotation()) {
    case 0:
    case 180:
      return (float)bounds.getHeight();
    }
    return (float)bounds.getWidth();
  }

  public PageItem(Rectangle2D.Float bounds, int rotation)
  {
    if (bounds == null) {
      // A null rectangle becomes a unit box at the origin, so getWidth and getHeight always have
      // bounds to read.
      bounds = new Rectangle2D.Float(0.0F, 0.0F, 1.0F, 1.0F);
    }
    this.bounds = bounds;

    // -90 becomes 270 here. Multiples of 90 are then folded into 0..359, so 450 becomes 90. Other
    // angles are kept after the single +360 step.
    if (rotation < 0) {
      rotation += 360;
    }
    if (rotation % 90 == 0) {
      rotation = (rotation % 360 + 360) % 360;
    }

    this.rotation = rotation;
    commands = new ObjectList(160);
  }
  public void save() {
    enqueue(new RenderCommand(1));
  }

  public void restore() {
    enqueue(new RenderCommand(2));
  }

  public void transform(AffineTransform xform) {
    // The transform is copied, so later changes to the caller's object do not alter the queued
    // command.
    enqueue(new RenderCommand(4, new AffineTransform(xform)));
  }

  public void setLineWidth(float value) {
    enqueue(new RenderCommand(21, value));
  }

  public void setLineCap(int linecap) {
    // Only caps 0, 1 and 2 pass through; any other value is stored as 0. setLineJoin treats joins
    // the same way.
    int cap = 0;
    switch (linecap) {
    case 0:
      cap = 0;
      break;
    case 1:
      cap = 1;
      break;
    case 2:
      cap = 2;
    }

    enqueue(new RenderCommand(22, cap));
  }

  public void setLineJoin(int linejoin) {
    int join = 0;
    switch (linejoin) {
    case 0:
      join = 0;
      break;
    case 1:
      join = 1;
      break;
    case 2:
      join = 2;
    }

    enqueue(new RenderCommand(23, join));
  }

  public void setMiterLimit(float value) {
    enqueue(new RenderCommand(24, value));
  }

  public void setDash(float[] dash, float phase) {
    if (dash != null) {
      // The first zero-length dash at an even index is replaced by 1e-05. This changes the
      // caller's array and leaves any later zeros as they are.
      for (int i = 0; i < dash.length - 1; i += 2) {
        if (dash[i] == 0.0F) {
          dash[i] = 1.0E-05F;
          break;
        }
      }
    }
    // The argument is stored as two arrays: the dash pattern, which may be null, and a one-element
    // array holding the phase.
    enqueue(new RenderCommand(25, new float[][] { dash, { phase } }));
  }

  public void clip(GeneralPath path, int rule) {
    // The path is copied, and the winding rule travels beside it in a one-element int array.
    enqueue(new RenderCommand(31, new Object[] { new GeneralPath(path), new int[] { rule } }));
  }

  public void fill(PaintSpec paint) {
    enqueue(new RenderCommand(11, paint));
  }

  public void stroke(PaintSpec paint)
  {
    enqueue(new RenderCommand(12, paint));
  }

  public void setPattern(Annotation pattern) {
    enqueue(new RenderCommand(41, pattern));
  }

  public void flush() {
    enqueue(new RenderCommand(42));
  }
}
