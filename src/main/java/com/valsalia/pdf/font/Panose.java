/*
 * Read-only view over a Panose byte array, where each getter returns the byte at a fixed index
 * from 0 to 9, sign-extended to int.
 */
package com.valsalia.pdf.font;

class Panose
{
  private final byte bytes[];

  public byte[] getBytes() {
    return bytes;
  }

  /**
   * Keeps the caller's array without copying it, so getBytes returns that same array; every getter
   * works only if it holds at least ten bytes.
   */
  Panose(byte bytes[]) {
    this.bytes = bytes;
  }
  /**
   * @return int
   */
  public int getFamilyKind() {
    return bytes[0];
  }

  /**
   * @return int
   */
  public int getSerifStyle() {
    return bytes[1];
  }

  /**
   * @return int
   */
  public int getWeight() {
    return bytes[2];
  }

  /**
   * @return int
   */
  public int getProportion() {
    return bytes[3];
  }

  /**
   * @return int
   */
  public int getContrast() {
    return bytes[4];
  }

  /**
   * @return int
   */
  public int getStrokeVariation() {
    return bytes[5];
  }

  /**
   * @return int
   */
  public int getArmStyle() {
    return bytes[6];
  }

  /**
   * @return int
   */
  public int getLetterform() {
    return bytes[7];
  }

  /**
   * @return int
   */
  public int getMidline() {
    return bytes[8];
  }

  /**
   * @return int
   */
  public int getXHeightClass() {
    return bytes[9];
  }

}
