package com.valsalia.pdf.page;

import com.valsalia.pdf.objects.PdfArray;
import com.valsalia.pdf.objects.PdfNumber;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * A rectangle in PDF user space (left, bottom, right, top), as in MediaBox, CropBox and Rect
 * entries; fromName gives the page of a named paper size in points (1/72 inch).
 */
public class PdfRectangle {

	private float left;
	private float bottom;
	private float right;
	private float top;

	private static final Map<String, float[]> PAPER_SIZES = new HashMap<String, float[]>();

	static {
		// ISO 216 A and B series and ISO 269 C series in millimetres, converted to points below
		int[][] iso = { { 841, 1189 }, { 594, 841 }, { 420, 594 }, { 297, 420 }, { 210, 297 }, { 148, 210 },
				{ 105, 148 }, { 74, 105 }, { 52, 74 }, { 37, 52 }, { 26, 37 } };
		int[][] isoB = { { 1000, 1414 }, { 707, 1000 }, { 500, 707 }, { 353, 500 }, { 250, 353 }, { 176, 250 },
				{ 125, 176 }, { 88, 125 }, { 62, 88 }, { 44, 62 }, { 31, 44 } };
		int[][] isoC = { { 917, 1297 }, { 648, 917 }, { 458, 648 }, { 324, 458 }, { 229, 324 }, { 162, 229 },
				{ 114, 162 }, { 81, 114 }, { 57, 81 }, { 40, 57 }, { 28, 40 } };
		for (int i = 0; i <= 10; i++) {
			putMillimetres("A" + i, iso[i][0], iso[i][1]);
			putMillimetres("B" + i, isoB[i][0], isoB[i][1]);
			putMillimetres("C" + i, isoC[i][0], isoC[i][1]);
		}
		putMillimetres("DL", 110, 220);
		// North American sizes in inches
		putInches("LETTER", 8.5F, 11);
		putInches("LEGAL", 8.5F, 14);
		putInches("EXECUTIVE", 7.25F, 10.5F);
		putInches("TABLOID", 11, 17);
		putInches("LEDGER", 17, 11);
		putInches("STATEMENT", 5.5F, 8.5F);
		putInches("FOLIO", 8.5F, 13);
		putInches("NOTE", 7.5F, 10);
	}

	private static void putMillimetres(String name, float width, float height) {
		PAPER_SIZES.put(name, new float[] { Math.round(width * 72 / 25.4F), Math.round(height * 72 / 25.4F) });
	}

	private static void putInches(String name, float width, float height) {
		PAPER_SIZES.put(name, new float[] { width * 72, height * 72 });
	}

	public PdfRectangle(float left, float bottom, float right, float top) {
		this.left = left;
		this.bottom = bottom;
		this.right = right;
		this.top = top;
	}

	/**
	 * The paper of the given name (case ignored, e.g. "A4" or "letter") at the origin; a name
	 * ending in "_LANDSCAPE" or "-L" turns it sideways. Null for an unknown name.
	 */
	public static PdfRectangle fromName(String name) {
		if (name == null) {
			return null;
		}
		String key = name.trim().toUpperCase();
		boolean landscape = false;
		if (key.endsWith("_LANDSCAPE")) {
			key = key.substring(0, key.length() - "_LANDSCAPE".length());
			landscape = true;
		} else if (key.endsWith("-L")) {
			key = key.substring(0, key.length() - 2);
			landscape = true;
		}
		float[] size = PAPER_SIZES.get(key);
		if (size == null) {
			return null;
		}
		return landscape ? new PdfRectangle(0, 0, size[1], size[0]) : new PdfRectangle(0, 0, size[0], size[1]);
	}

	/**
	 * The rectangle of an array of four numbers, in any corner order.
	 */
	public static PdfRectangle fromArray(PdfArray array) throws SQLException {
		float[] v = array.getFloatArrayPrefix(4);
		return new PdfRectangle(Math.min(v[0], v[2]), Math.min(v[1], v[3]), Math.max(v[0], v[2]), Math.max(v[1], v[3]));
	}

	public PdfArray toArray() {
		PdfArray array = new PdfArray();
		array.add(new PdfNumber(left));
		array.add(new PdfNumber(bottom));
		array.add(new PdfNumber(right));
		array.add(new PdfNumber(top));
		return array;
	}

	public float getLeft() {
		return left;
	}

	public void setLeft(float left) {
		this.left = left;
	}

	public float getBottom() {
		return bottom;
	}

	public void setBottom(float bottom) {
		this.bottom = bottom;
	}

	public float getRight() {
		return right;
	}

	public void setRight(float right) {
		this.right = right;
	}

	public float getTop() {
		return top;
	}

	public void setTop(float top) {
		this.top = top;
	}

	public float getWidth() {
		return right - left;
	}

	public float getHeight() {
		return top - bottom;
	}
}
