/*
 * Holds a 3×3 float matrix in row-major order, using the convention where a point is a row vector
 * multiplied on the left, so the six PDF values a b c d e f live in elements 0, 1, 3, 4, 6 and 7.
 * Matrices can be built from a PDF array, six numbers or an AffineTransform, and converted back to
 * each of those forms. The translate, scale and rotate methods build a helper matrix and prepend
 * it, so the new step acts on points before the existing transform. Points are transformed with x'
 * = x·a + y·c + e and y' = x·b + y·d + f.
 */
package com.valsalia.pdf.graphics;

import com.valsalia.global.CloneInterface;
import com.valsalia.pdf.objects.PdfArray;
import com.valsalia.pdf.objects.PdfNumber;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.sql.SQLException;
import java.util.Arrays;

public class AffineMatrix implements CloneInterface {

	/**
	 * Shared template that is only ever copied, so callers cannot mutate it.
	 */
	private static final float[] IDENTITY_VALUES = new float[] {1, 0, 0, 0, 1, 0, 0, 0, 1};
	
	/**
	 * Each call returns a fresh array, so a matrix can write into its own elements without
	 * touching the shared identity.
	 */
	public static float[] newIdentity() {
		final float[] value = new float[IDENTITY_VALUES.length];
		System.arraycopy(IDENTITY_VALUES,0,value,0,IDENTITY_VALUES.length);		
		return value;
	}
	
	/**
	 * Index is row*3 + column; the array always has nine entries and is never replaced, only
	 * overwritten.
	 */
	private final float[] elements;

	public AffineMatrix() {
		elements = newIdentity();
	}
	
	// /CTM [a b c d e f]
	// ->
	// [a b x]
	// [c d y]
	// [e f z]
	public AffineMatrix(PdfArray modifyCTM) throws SQLException {
		// Elements 2 and 5 keep Java's default zero, which leaves the last column as 0, 0, 1; any
		// getFloat failure propagates as SQLException.
		elements = new float[IDENTITY_VALUES.length];
		elements[0] = modifyCTM.getFloat(0);
		elements[1] = modifyCTM.getFloat(1);
		elements[3] = modifyCTM.getFloat(2);
		elements[4] = modifyCTM.getFloat(3);
		elements[6] = modifyCTM.getFloat(4);
		elements[7] = modifyCTM.getFloat(5);
		elements[8] = 1;
	}
	
	public AffineMatrix(float a, float b, float c, float d, float e, float f) {
		this.elements = new float[IDENTITY_VALUES.length];
		this.elements[0] = a;
		this.elements[1] = b;
		this.elements[3] = c;
		this.elements[4] = d;
		this.elements[6] = e;
		this.elements[7] = f;
		this.elements[8] = 1;
	}
	
	/**
	 * AffineTransform's scaleX, shearY, shearX, scaleY, translateX and translateY correspond to
	 * PDF a, b, c, d, e, f in that order.
	 */
	public AffineMatrix(AffineTransform tm) {
		elements = newIdentity();
		elements[0] = (float)tm.getScaleX();
		elements[1] = (float)tm.getShearY();
		elements[3] = (float)tm.getShearX();
		elements[4] = (float)tm.getScaleY();
		elements[6] = (float)tm.getTranslateX();
		elements[7] = (float)tm.getTranslateY();
	}
	
	public AffineTransform toAffineTransform() {
		return new AffineTransform(elements[0],elements[1],elements[3],elements[4],elements[6],elements[7]);
	}

	/**
	 * Indexes are row then column, with no range check; for example (1, 3) reads element 6 rather
	 * than failing.
	 */
	public float getElement(int aIndex, int bIndex) {
		return elements[aIndex * 3 + bIndex];
	}

	public void setElement(int aIndex, int bIndex, float val) {
		elements[aIndex * 3 + bIndex] = val;
	}

	public float[][] toMatrixArray() {
		float[][] val = new float[3][3];
		val[0][0] = elements[0];
		val[0][1] = elements[1];
		val[0][2] = elements[2];
		val[1][0] = elements[3];
		val[1][1] = elements[4];
		val[1][2] = elements[5];
		val[2][0] = elements[6];
		val[2][1] = elements[7];
		val[2][2] = elements[8];
		return val;
	}
	
	/**
	 * Stores m × this back into this; multiplyInto copies the aliased operand first. Example: this
	 * = translation(10, 0), m = scaling(2, 2) gives a = 2, e = 10, so point (1, 0) becomes (12,
	 * 0), scaled then translated.
	 */
	public void prepend(AffineMatrix m) {
        m.multiplyInto(this, this);
	}
	
	/**
	 * Needs at least two values; only the first two are used.
	 */
	public void translateBy(float[] values) {
		prepend(translation(values[0], values[1]));
	}

	public void translate(float tx, float ty) {
		prepend(translation(tx, ty));
	}
	
	public void scale(float sx, float sy) {
		prepend(scaling(sx, sy));
	}

	
	/**
	 * Angle in radians about the origin, applied before the existing transform.
	 */
	public void rotate(double theta) {
		prepend(rotation(theta, 0, 0));
	}

	/**
	 * Returns this × m in a new matrix, so this acts on a point first and m second; neither input
	 * changes.
	 */
	public AffineMatrix multiply(AffineMatrix m) {
		return multiplyInto(m, new AffineMatrix());
	}

	/**
	 * A null r gets a new identity matrix; a null m returns r without computing anything.
	 */
	public AffineMatrix multiplyInto(AffineMatrix m, AffineMatrix r) {
		if (r == null)
			r = new AffineMatrix();
		if (m == null || m.elements == null)
			return r;

		float[] a = elements;
		float[] b = m.elements;
	
		// Writing r.elements while reading an operand that is the same object would corrupt later
		// products, so an aliased operand is snapshotted first.
		if (this == r) {
			float[] temp = new float[elements.length];
			System.arraycopy(elements, 0, temp, 0, elements.length);
			a = temp;
		}
		if (m == r) {
			float[] temp = new float[m.elements.length];
			System.arraycopy(m.elements, 0, temp, 0, m.elements.length);
			b = temp;
		}

		// Full nine-term product, so the last column is carried along even when it is not 0, 0, 1.
		r.elements[0] = a[0] * b[0] + a[1] * b[3] + a[2] * b[6];
		r.elements[1] = a[0] * b[1] + a[1] * b[4] + a[2] * b[7];
		r.elements[2] = a[0] * b[2] + a[1] * b[5] + a[2] * b[8];

		r.elements[3] = a[3] * b[0] + a[4] * b[3] + a[5] * b[6];
		r.elements[4] = a[3] * b[1] + a[4] * b[4] + a[5] * b[7];
		r.elements[5] = a[3] * b[2] + a[4] * b[5] + a[5] * b[8];

		r.elements[6] = a[6] * b[0] + a[7] * b[3] + a[8] * b[6];
		r.elements[7] = a[6] * b[1] + a[7] * b[4] + a[8] * b[7];
		r.elements[8] = a[6] * b[2] + a[7] * b[5] + a[8] * b[8];
		return r;
	}

	/**
	 * Updates the given point in place and ignores the third column, treating the matrix as
	 * affine.
	 */
	public void transform(Point2D inPoint) {
		float x = (float)inPoint.getX();
		float y = (float)inPoint.getY();
	
		float a = elements[0];
		float b = elements[1];
		float c = elements[3];
		float d = elements[4];
		float e = elements[6];
		float f = elements[7];
		inPoint.setLocation(x * a + y * c + e, x * b + y * d + f);
	}
	
	public Point2D.Float transformToPoint(float x, float y) {
		float a = elements[0];
		float b = elements[1];
		float c = elements[3];
		float d = elements[4];
		float e = elements[6];
		float f = elements[7];
		return new Point2D.Float(x * a + y * c + e, x * b + y * d + f);
	}
	
	/**
	 * Reads only point[0] and point[1] and returns a new two-element array.
	 */
	public float[] transformCoords(float[] point) {
		float a = elements[0];
		float b = elements[1];
		float c = elements[3];
		float d = elements[4];
		float e = elements[6];
		float f = elements[7];
		
		float x = point[0];
		float y = point[1];
		
		return new float[] {
			x * a + y * c + e, x * b + y * d + f
		};
	}

	public static AffineMatrix scaling(float x, float y) {
		AffineMatrix ret = new AffineMatrix();
		ret.elements[0] = x;
		ret.elements[4] = y;
		return ret;
	}

	public static AffineMatrix translation(float x, float y) {
		AffineMatrix ret = new AffineMatrix();
		ret.elements[6] = x;
		ret.elements[7] = y;
		return ret;
	}

	/**
	 * This is a rotation followed by a translation to (x, y), not a rotation around (x, y).
	 */
	public static AffineMatrix rotation(double angle, float x, float y) {
		float cosv = (float) Math.cos(angle);
		float sinv = (float) Math.sin(angle);
		AffineMatrix ret = new AffineMatrix();
		ret.elements[0] = cosv;
		ret.elements[1] = sinv;
		ret.elements[3] = -sinv;
		ret.elements[4] = cosv;
		ret.elements[6] = x;
		ret.elements[7] = y;
		return ret;
	}
	
	/**
	 * Returns tm2 × tm1, so tm2 is applied first; tm1 is cloned and neither argument is modified.
	 */
	public static AffineMatrix concatenate(AffineMatrix tm1, AffineMatrix tm2) {
		AffineMatrix tm1Clone = tm1.clone();
		tm1Clone.prepend(tm2);
		return tm1Clone;
	}

	@Override
	public AffineMatrix clone() {
		AffineMatrix m = new AffineMatrix();
		System.arraycopy(elements, 0, m.elements, 0, 9);
		return m;
	}

	/**
	 * With no rotation or skew terms, returns a as is, which can be negative for a mirror.
	 * Otherwise returns the length of the first row; for example, a 90° rotation scaled by 2 has a
	 * = 0, b = 2 and yields 2.
	 */
	public float getXScale() {
		float ret = elements[0];
		if (elements[1] != 0 || elements[3] != 0) {
			ret = (float) Math.sqrt(Math.pow(elements[0], 2)
					+ Math.pow(elements[1], 2));
		}
		return ret;
	}

	/**
	 * Same rule for the second row: d as is, or the length of (c, d).
	 */
	public float getYScale() {
		float ret = elements[4];
		if (elements[1] != 0 || elements[3] != 0) {
			ret = (float) Math.sqrt(Math.pow(elements[3], 2)
					+ Math.pow(elements[4], 2));
		}
		return ret;
	}
	
	public float getA() { return elements[0]; }
	public float getB() { return elements[1]; }
	public float getC() { return elements[3]; }
	public float getD() { return elements[4]; }
	public float getE() { return elements[6]; }
	public float getF() { return elements[7]; }
	
	/**
	 * Emits the six PDF values and drops the third column.
	 */
	public PdfArray toPdfMatrix() {
		PdfArray ret = new PdfArray();
		ret.add(new PdfNumber(elements[0]));
		ret.add(new PdfNumber(elements[1]));
		ret.add(new PdfNumber(elements[3]));
		ret.add(new PdfNumber(elements[4]));
		ret.add(new PdfNumber(elements[6]));
		ret.add(new PdfNumber(elements[7]));
		return ret;
	}

	public String toString() {
		return "[" + this.elements[0] + "," + this.elements[1] + ","
				+ this.elements[3] + "," + this.elements[4] + ","
				+ this.elements[6] + "," + this.elements[7] + "]";
	}

	/**
	 * Hashes all nine elements, matching what equals compares.
	 */
	public int hashCode() {
		return Arrays.hashCode(this.elements);
	}

	public boolean equals(Object ob) {
		if (this == ob)
			return true;
		if (ob == null)
			return false;
		if (getClass() != ob.getClass())
			return false;
		final AffineMatrix other = (AffineMatrix) ob;
		return Arrays.equals(this.elements, other.elements);
	}

}
