/*
 * Integer constants TYPE_0 to TYPE_10, each equal to its own suffix, with no behavior.
 */
package com.valsalia.aggregate;

public class TypeCodes {
  public static final int TYPE_0 = 0;
  public final static int TYPE_1 = 1;
  public final static int TYPE_2 = 2;
  public final static int TYPE_3 = 3;
  public final static int TYPE_4 = 4;
  public final static int TYPE_5 = 5;
  public final static int TYPE_6 = 6;
  public final static int TYPE_7 = 7;
  public final static int TYPE_8 = 8;
  public final static int TYPE_9 = 9;
  public final static int TYPE_10 = 10;

}
