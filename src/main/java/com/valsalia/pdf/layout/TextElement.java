package com.valsalia.pdf.layout;

import com.valsalia.global.CharStringBuilder;
import com.valsalia.global.ObjectList;

/**
 * 可按位置排序的文本元素
 */
public abstract class TextElement extends Region implements Comparable {
	/**
	 * ENABLED
	 */
	public final static boolean ENABLED = true;

	/**
	 * DISABLED
	 */
	public final static boolean DISABLED = false;

	/**
	 * 默认从前到后
	 */
	public int compareTo(Object o) {
		if (o instanceof TextElement) {
			return comparePosition((TextElement) o);
		}
		return 1;
	}

	/**
	 * 
	 * @param t
	 *            TextElement
	 * @return 在t之前返回-1,在t之后返回1,否则返回0
	 */
	public int comparePosition(TextElement t) {
		// Half of each padding is taken away from the gap, so elements whose padded edges touch
		// still sort as before or after.
		if (this.getX() + this.getWidth() - getPadding(DISABLED) / 2 <= t.getX()
				+ t.getPadding(ENABLED) / 2)
			return -1;
		if (this.getX() + getPadding(ENABLED) / 2 >= t.getX() + t.getWidth()
				- t.getPadding(DISABLED) / 2)
			return 1;
		// Returning 0 for horizontally overlapping elements makes them equal in sorting; addEntry
		// relies on this to join them into one line.
		return 0;
	}

	/**
	 * @return if character is not ignored
	 */
	public abstract boolean isVisible(boolean bLeading);

	/**
	 * @return if this token is seperated by space
	 */
	public abstract boolean isSpaced(boolean bLeading);

	/**
	 * 
	 * @param bLeading
	 * @return 如果为前导,返回左,否则返回右
	 */
	public abstract float getMargin(boolean bLeading);

	/**
	 * 
	 * @param bLeading
	 * @return if leading, return left,else return right
	 */
	public abstract float getPadding(boolean bLeading);

	public abstract char getLeadChar(boolean beginChar);

	public abstract float getFontSize();

	public abstract int getCharCount();

	public abstract Char getPart(int i);

	public abstract int getPartCount();

	/**
	 * 
	 * @param x
	 *            x
	 * @param y
	 *            y
	 * @param w
	 *            w
	 * @param h
	 *            h
	 */
	public TextElement(float x, float y, float w, float h) {
		super(x, y, w, h);
	}

	/**
	 * 
	 * @param w
	 *            CharStringBuilder
	 * @param tft
	 *            TextFormat
	 */
	public abstract void render(CharStringBuilder w, TextFormat tft);

	protected static void renderAll(ObjectList part, CharStringBuilder w,
			TextFormat tft) {
		float paceCX = 0.0f;
		float paceCY = 0.0f;
		// A trimmed or null format writes straight to w; otherwise text goes to a buffer first and
		// Char.appendPresentationForms processes it.
		CharStringBuilder cw = (tft == null) || tft.isTrimmed()
				? w
				: new CharStringBuilder();
		for (int i = 0; i < part.size(); ++i) {
			TextElement ti = (TextElement) part.get(i);
			if (tft != null) {
				if (i > 0) {
					// The gap is counted in half-margin units and rounded. For example, a gap of 6
					// with margins summing to 4 gives (int)(3+0.5)=3 separators.
					int spaceCount = (int) ((ti.getX() - paceCX)
							/ (paceCY + ti.getMargin(ENABLED)) * 2 + 0.5f);
					if (spaceCount > 0) {
						if (tft.isTrimmed())
							cw
									.appendRepeated(tft.getSeparator(),
											spaceCount);
						else {
							// Untrimmed output turns any gap into one space and never repeats it.
							if (cw.getCount() > 0
									&& cw.charAt(cw.getCount() - 1) != ' ')
								cw.append(' ');
						}
					}
				}
				paceCX = ti.getX() + ti.getWidth();
				paceCY = ti.getMargin(DISABLED);
			}
			ti.render(cw, tft);
		}
		if (cw != w) {
			String t = cw.toString();
			cw.setLength(0);
			Char.appendPresentationForms(cw, t);
			w.append(cw);
		}
	}

	/**
	 * 判断是否与t在垂直方向相交且水平方向重叠超过宽度的15%
	 * 
	 * @param t
	 *            TextElement
	 * @return true or false
	 */
	public boolean overlaps(TextElement t) {
		double x = getX();
		double w = getWidth();
		double right = x + w;
		double tx = t.getX();
		double tRight = tx + t.getWidth();
		if (!(tRight <= x) && !(tx >= right)) {
			double y = getY();
			double ty = t.getY();
			if (!(ty + t.getHeight() < y) && !(ty > y + getHeight())) {
				// A partial overlap from one side counts only above 15% of this element's width;
				// containment either way always counts.
				if (tx > x && tRight > right)
					return (right - tx) / w > 0.15;
				if (tx < x && tRight < right)
					return (tRight - x) / w > 0.15;
				return true;
			}
			return false;
		}
		return false;
	}

}
