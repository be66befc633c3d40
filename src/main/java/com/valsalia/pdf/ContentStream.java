package com.valsalia.pdf;

import com.valsalia.global.ObjectList;
import com.valsalia.pdf.layout.Line;

import java.sql.SQLException;

/**
 * Collects content stream operations as tokens.
 */ 
public class ContentStream {

  public static final int MODE_NORMAL = 1;
  public static final int MODE_TEXT = 2;
  public static final int MODE_RESET = 3;

  private int mode = MODE_NORMAL;

  protected String filter;

  protected ObjectList operations = new ObjectList();

  /**
   * Get the operating mode of this content stream
   * 
   * @return the operating mode
   */
  public int getMode() {
    return mode;
  }

  /**
   * Set the operating mode of this content stream. Unknown modes are ignored.
   * 
   * @param mode
   *          the operating mode
   */
  public void setMode(int mode) {
    switch (mode) {
      // RESET falls through on purpose, so the mode is also stored after the operations are
      // cleared.
      case MODE_RESET:
        // Clear off all existing data
        operations.clear();
        // After a reset the list always starts with a type-10 token.
        operations.add(new Token(Token.TYPE_NOOP));
      case MODE_NORMAL:
      case MODE_TEXT:
        this.mode = mode;
        break;
      default:
        break;
    }
  }

  /**
   * Set if this content stream will be compressed.
   * 
   * @param compressed
   *          if content in this stream will be compressed
   */
  public void setCompressed(boolean compressed) {
    // A null filter means the stream is not compressed.
    this.filter = compressed ? "FlateDecode" : null;
  }

  /**
   * Clear off the buffer and get ready for new operations.
   */
  public void reset() {
    setMode(MODE_RESET);
  }

  /**
   * Add a begin text operation.
   * 
   * @throws SQLException
   */
  public void beginText() throws SQLException {
    operations.add(new Token(Token.TYPE_BEGIN_TEXT));
  }

  /**
   * Add an end text operation.
   * 
   * @throws SQLException
   */
  public void endText() throws SQLException {
    operations.add(new Token(Token.TYPE_END_TEXT));
  }

  /**
   * Set the font to the given label and size.
   * 
   * @param label
   *          the font label
   * @param size
   *          the font size
   * @throws SQLException
   */
  public void setFont(String label, float size) throws SQLException {
    operations.add(new Token(Token.TYPE_FONT, new Object[] {
        label, new Float(size)
    }));
  }

  /**
   * Set the current position.
   * 
   * @param x
   *          the x coordinate
   * @param y
   *          the y coordinate
   * @throws SQLException
   */
  public void setPosition(float x, float y) throws SQLException {
    operations.add(new Token(Token.TYPE_TEXT_POSITION, new float[] {
        x, y
    }));
  }

  /**
   * Set the currently active label.
   * 
   * @param label
   *          the label
   * @throws SQLException
   */
  public void setLabel(String label) throws SQLException {
    operations.add(new Token(Token.TYPE_SHOW_TEXT, label));
  }

  public void addObject(Line object) throws SQLException {
    operations.add(new Token(Token.TYPE_TEXT_LINE, object));
  }

  /**
   * Removes every token of type 34 or 36 that holds an equal Line. Type-35 tokens stay, and a new
   * type-35 token is added only when prepend is set.
   */
  public void replaceObject(Line object, boolean prepend) throws SQLException {
    // Clear off any previous instances of this object
    for (int i = 0; i < operations.size(); i++) {
      Token ch = (Token) operations.get(i);
      switch (ch.getType()) {
        case 34:
        case 36:
          if (object.compareTo((Line) ch.getValue()) == 0) {
            operations.remove(i);
            // Step back so the element that moved into slot i is not skipped.
            i--;
          }
          break;
      }
    }

    if (prepend) {
      operations.add(new Token(Token.TYPE_EDIT_LINE, object));
    }
  }

  /**
   * Any earlier token of type 34, 35 or 36 holding an equal Line is removed, so the object appears
   * once, at the end.
   */
  public void appendObject(Line object) throws SQLException {
    // Clear off any previous instances of this object
    for (int i = 0; i < operations.size(); i++) {
      Token ch = (Token) operations.get(i);
      switch (ch.getType()) {
        case 34:
        case 35:
        case 36:
          if (object.compareTo((Line) ch.getValue()) == 0) {
            operations.remove(i);
            i--;
          }
          break;
      }
    }
    operations.add(new Token(Token.TYPE_TEXT_BLOCK, object));
  }

}
