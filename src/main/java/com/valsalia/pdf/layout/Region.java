/*
 * Extends Span with a second start and extent, and adds the second-direction edges,
 * flags 4 and 8, to the superclass's edge comparison, distance and alignment. Setters round
 * through PdfSyntax.round3, while the constructor stores values unrounded.
 */
package com.valsalia.pdf.layout;

import com.valsalia.pdf.cache.PdfSyntax;

/**
 * A region with a second start and an extent.
 */
public class Region extends Span {
	/** Start along the second direction */
	private float start2;
	/** Size horizontal or vertical */
	private float extent;

	public float getStart2() {
		return start2;
	}

	public void setStart2(float start2) {
		this.start2 = PdfSyntax.round3(start2);
	}

	public float getExtent() {
		return extent;
	}

	public void setExtent(float extent) {
		this.extent = PdfSyntax.round3(extent);
	}

	/** The second direction is horizontal on the page: x and width. */
	public float getX() {
		return getStart2();
	}

	public void setX(float x) {
		setStart2(x);
	}

	public float getWidth() {
		return getExtent();
	}

	public void setWidth(float width) {
		setExtent(width);
	}

	public Region(Region reg) {
		this(reg.getStart2(), reg.getStart(), reg.getExtent(), reg.getLength());
	}

	public Region(float start2, float start, float extent, float length) {
		super(start, length);
		this.start2 = start2;
		this.extent = extent;
	}

	/**
	 * Tells which edges of the other region lie outside this region: 4 for the start2 edge, 8 for the end2 edge, added to the flags of the superclass.
	 */
	public int edgeFlagsOf(Region other) {
		int result = super.compareRange(other);

		if (other.getStart2() < this.getStart2()) result |= 4;
		if (other.getStart2() + other.getExtent() > this.getStart2() + this.getExtent()) result |= 8;

		return result;
	}

	public float gapToEdge(int edge, Region reg) {
		// Positive when reg starts after this region along the second direction, negative when
		// before.
		if (edge == 4) return reg.getStart2() - this.getStart2();
		// Positive when reg ends beyond this region's end.
		if (edge == 8) return reg.getStart2() + reg.getExtent() - (this.getStart2() + this.getExtent());

		return super.edgeDistance(edge, reg);
	}

	/**
	 * Moves the specified edges of this region to those of reg.
	 */
	public void alignEdge(int edge, Region reg) {
		super.adjustTo(edge, reg);
		if ((edge & 4) != 0) {
			// The extent shrinks before the start moves, both using the gap to the old start, so
			// the end stays put: start 10, extent 20 and reg at 14 give gap 4, extent 16, start
			// 14, still ending at 30. Moving the start first would make the second gap 0.
			this.setExtent(getExtent() - gapToEdge(4, reg));
			this.setStart2(this.getStart2() + gapToEdge(4, reg));
		}
		// Grows or shrinks the extent so the two ends coincide.
		if ((edge & 8) != 0) this.setExtent(getExtent() + gapToEdge(8, reg));
	}

}
