/*
 * Models a mutable interval of start and length that can be widened to cover another span.
 * compareRange marks which edges the other span passes as bit flags, edgeDistance measures the
 * overshoot for one flag, and adjustTo applies each set flag.
 */
package com.valsalia.pdf.layout;

import com.valsalia.pdf.cache.PdfSyntax;

/**
 * A span along one direction: a start and a length. For a region on the page it is the vertical
 * span, so getY/getHeight name the same start and length.
 */
public class Span
{
	private float start;
	private float length;
	
	public static final int FLAG_NONE = 0;
	public static final int FLAG_OUTSIDE_END = 1;
	public static final int FLAG_OUTSIDE_START = 2;
	public static final int FLAG_SPAN = 4;
	public static final int FLAG_EXPAND = 8;
	
	public int compareRange(Span region)
	// region extends start or exceeds end
	{
		// Example: this 10..15 against region 8..18 gives FLAG_OUTSIDE_START | FLAG_OUTSIDE_END =
		// 3.
		int flags = 0;
		if (region.getStart() < getStart())
		{
			flags |= FLAG_OUTSIDE_START;
		}
		if (region.getStart() + region.getLength() > getStart() + getLength())
		{
			flags |= FLAG_OUTSIDE_END;
		}
		return flags;
	}
	
	public float edgeDistance(int flags, Span region)
	{
		// Only a single flag is measured; a combined value such as 3 returns 0.
		if (flags == FLAG_OUTSIDE_END)
		{
			return region.getStart() + region.getLength() - (getStart() + getLength());
		}
		else if (flags == FLAG_OUTSIDE_START)
		{
			// Negative when the region starts earlier, e.g. 8 - 10 = -2.
			return region.getStart() - getStart();
		}
		return 0;
	}
	
	public void adjustTo(int flags, Span region)
	{
		if ((flags & FLAG_OUTSIDE_END) != 0)
		{
			setLength(getLength() + edgeDistance(FLAG_OUTSIDE_END, region));
		}
		if ((flags & FLAG_OUTSIDE_START) != 0)
		{
			// Length changes before start because edgeDistance reads the current start; -2 grows
			// length 8 to 10, then start goes 10 to 8.
			setLength(getLength() - edgeDistance(FLAG_OUTSIDE_START, region));
			setStart(getStart() + edgeDistance(FLAG_OUTSIDE_START, region));
		}	
	}

	public float getStart()
	{
		return start;
	}

	public void setStart(float start)
	{
		this.start = PdfSyntax.round3(start);
	}

	public float getLength()
	{
		return length;
	}

	public void setLength(float length)
	{
		this.length = PdfSyntax.round3(length);
	}

	public float getY()
	{
		return getStart();
	}

	public void setY(float y)
	{
		setStart(y);
	}

	public float getHeight()
	{
		return getLength();
	}

	public void setHeight(float height)
	{
		setLength(height);
	}

	public Span(float start, float length)
	{
		// Unlike the setters, stores values without rounding.
		this.start = start;
		this.length = length;
	}

}
