/*
 * A single queued drawing operation: an int type code plus an optional argument. The int and float
 * constructors box their argument so that getIntValue and getFloatValue can read it back. The
 * STYLE constants are argument values, not type codes, even where their numbers match SAVE or
 * RESTORE.
 */
package com.valsalia.pdf.graphics2;

import com.valsalia.global.ObjectList;

public class RenderCommand
{
  public static final int SAVE = 1;

  public static final int RESTORE = 2;

  public static final int TEXT_MATRIX = 3;

  public static final int TRANSFORM = 4;

  public static final int SOFT_MASK = 5;

  public static final int FILL = 11;

  public static final int STROKE = 12;

  public static final int CLIP_MASK = 13;

  public static final int TEXT = 14;

  public static final int LINE_WIDTH = 21;

  public static final int LINE_CAP = 22;

  public static final int LINE_JOIN = 23;

  public static final int MITER_LIMIT = 24;

  public static final int DASH = 25;

  public static final int CLIP = 31;

  public static final int STYLE_ONE = 1;

  public static final int STYLE_TWO = 2;

  public static final int STYLE_THREE = 3;

  public static final int STYLE_FOUR = 4;

  public static final int STYLE_EIGHT = 8;
  public static final int PATTERN = 41;
  public static final int FLUSH = 42;
  private int type;
  private Object value;

  public int getType()
  {
    return type;
  }

  public int getIntValue() {
    // Only valid for commands whose value is a Number; any other value causes a
    // ClassCastException.
    return ((Number)value).intValue();
  }

  public float getFloatValue() {
    return ((Number)value).floatValue();
  }

  public Object getValue() {
    return value;
  }

  public RenderCommand(int type)
  {
    this.type = type;
  }

  public RenderCommand(int type, Object paint)
  {
    this.type = type;
    value = paint;
  }

  public RenderCommand(int type, int style)
  {
    this.type = type;
    value = new Integer(style);
  }

  public RenderCommand(int type, float lineWidth)
  {
    this.type = type;
    value = new Float(lineWidth);
  }

  /**
   * Appends commands to the target bracketed by SAVE and RESTORE, so any state changes they make
   * are undone afterwards. The setter, if given, comes first inside the bracket.
   */
  public static void submit(GlyphSink target, RenderCommand setter, ObjectList commands)
  {
    ObjectList result = target.getCommands();
    // The whole sequence is added under the list's lock so that no other enqueue can interleave.
    // The final enqueue can lock the same list again because Java monitors are reentrant.
    synchronized (result) {
      result.add(new RenderCommand(1));
      if (setter != null)
        result.add(setter);
      result.appendAll(commands);
      target.enqueue(new RenderCommand(2));
    }
  }
}
