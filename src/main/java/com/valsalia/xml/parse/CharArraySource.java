package com.valsalia.xml.parse;

import com.valsalia.xml.XmlException;

/**
 * Static XML document content backed by a character array.
 */
public final class CharArraySource implements DataSource {
  private char[] chars;
  private int offset;
  private int limit; 
  private int position;

  /**
   * Uses the whole array.
   */
  public CharArraySource(char[] d) {
    this(d,0,d.length);
  }

  /**
   * Uses <tt>len</tt> characters of the array starting at <tt>off</tt>.
   */
  public CharArraySource(char[] d,int off,int len) {
    chars=d;
    offset=off;
    limit=len;
  }

  /**
   * Returns a source over a character range of this one.
   */
  protected CharArraySource slice(int off, int len) {
    return new CharArraySource(chars, offset + off, len);
  }

  /**
   * Reads up to <tt>j</tt> characters into <tt>buffer[i]</tt>.
   */
  @Override
  public int read(char[] buffer, int i, int j)
      throws XmlException {
    // Positions run from 0 to limit; offset is added only when indexing the array, so a source
    // built with off=3, len=5 has limit 5.
    if (position >= limit) {
      return -1;
    }
    // Clamps the request to what remains, so the copy never reads past limit; a request of 10 with
    // 4 left returns 4.
    if (position + j > limit) {
      j = limit - position;
    }
    System.arraycopy(chars, position + offset, buffer, i, j);
    position += j;
    return j;
  }

  /**
   * Reads up to <tt>j</tt> characters into <tt>buffer[i]</tt> from given position.
   */
  @Override
  public int readAt(long l, char[] buffer, int i, int j)
      throws XmlException {
    // Works on a local copy of the position, so reading here leaves the sequential read position
    // unchanged.
    int k = (int) l;
    if (k >= limit) {
      return -1;
    }
    if (k + j > limit) {
      j = limit - k;
    }
    System.arraycopy(chars, k + offset, buffer, i, j);
    k += j;
    return j;
  }

  /**
   * Moves the read position back by up to the given number of characters.
   */
  @Override
  public int skip(int i) {
    // Never moves back further than position; the amount actually moved is returned.
    if (position < i) {
      i = position;
    }
    position -= i;
    return i;
  }

  /**
   * Implements DataSource.
   */
  @Override
  public String getEncoding() {
    return "UTF-8";
  }

  /**
   * Implements DataSource.
   */
  @Override
  public void close()
      throws XmlException {
    // Dropping the array makes any read after close fail.
    chars = null;
  }
}
