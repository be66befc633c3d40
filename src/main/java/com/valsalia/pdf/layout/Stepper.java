/*
 * Declares a stepping contract: an int-returning advance, reset, finish, a level set from the
 * MODE_ constants, and a long offset.
 */
package com.valsalia.pdf.layout;

public interface Stepper {
	public final static int MODE_NONE = 0;
	public final static int MODE_NEW = 1;
	public final static int MODE_FOR = 2;
	public final static int MODE_TRY = 4;
	public final static int MODE_DO = 5;
	public final static int MODE_ALT = 6;
	public final static int MODE_IF = 7;

	public int advance();

	public void reset();

	public void finish();

	public void setLevel(int mode);

	public void setOffset(long yPos);

}
