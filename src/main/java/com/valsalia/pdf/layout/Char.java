/*
 * Holds one positioned run of text with its font, space width and per-character widths. It answers
 * the edge questions word merging asks: whether an edge is spaced, and the margin, padding and
 * edge character. mergeWith folds a lone mark glyph that overlaps another run into that run's text
 * as a combining mark after the character it covers, keeping charWidths aligned with text. Static
 * helpers classify characters by Unicode block and rewrite presentation forms and right-to-left
 * runs for output.
 */
package com.valsalia.pdf.layout;

import com.valsalia.global.CharStringBuilder;
import com.valsalia.global.IntHashtable;
import com.valsalia.pdf.cache.WidthTable;
import com.valsalia.pdf.font.PdfFont;

import java.lang.Character.UnicodeBlock;
import java.text.Bidi;
import java.text.Normalizer;
import java.text.Normalizer.Form;

/**
 * A run of text with its font and per-character widths.
 */
public class Char extends TextElement {
	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public void render(CharStringBuilder cb, TextFormat tf) {
		cb.appendString(text);
	}

	@Override
	public String toString() {
		return text;
	}

	/** Width of each character */
	private float[] charWidths;
	private final PdfFont font;
	private final float ascentSpace;
	private final float spaceWidth;

	public float[] getCharWidths() {
		return charWidths;
	}

	/**
	 * @return the font, maybe null.
	 */
	public PdfFont getFont() {
		return font;
	}

	public float getAscentSpace() {
		return ascentSpace;
	}

	@Override
	public boolean isVisible(boolean bottom) {
		// True only when the font subtype matches that name, ignoring case; with no font it is
		// false.
		if (font != null) return "HiddenHorzOCR".equalsIgnoreCase(font.getSubtype());
		return false;
	}

	@Override
	public boolean isSpaced(boolean bottom) {
		// A symbolic font, or a CJK ideograph or punctuation at the edge, counts as spaced, which
		// makes merge ignore the spacing margin.
		if (font != null && font.isSymbolic()) return true;

		if (text.length() > 0) {
			char ch = text.charAt(bottom ? 0 : text.length() - 1);

			return (isCjkChar(ch) || isPunctuationChar(ch));
		}

		return false;
	}
	
	public static boolean isCjkChar(char ch) {
		UnicodeBlock ub = UnicodeBlock.of(ch);
		
		return (ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
			|| ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS || ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT);
	}
	
	public static boolean isPunctuationChar(char ch) {
		UnicodeBlock ub = UnicodeBlock.of(ch);
		
		return (ub == UnicodeBlock.GENERAL_PUNCTUATION || ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION || ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS || ub == UnicodeBlock.CJK_COMPATIBILITY_FORMS);
	}
	
	@Override
	public float getMargin(boolean bottom) {
		// The same space width serves as margin for both edges.
		return spaceWidth;
	}
	
	@Override
	public float getPadding(boolean bottom) {
		return getFontSize();
	}
	
	@Override
	public char getLeadChar(boolean bottom) {
		if (text.length() > 0) {
			return text.charAt(bottom ? 0 : text.length() - 1);
		}
		
		return ' ';
	}
	
	@Override
	public float getFontSize() {
		// Average width per character, also used as padding; empty text gives 0.
		if (text.length() > 0) return getExtent() / text.length();
		
		return 0;
	}
	
	@Override
	public int getPartCount() {
		return text.length();
	}
	
	@Override
	public int getCharCount() {
		// A run counts as one part of its own, so getPart returns it for any index.
		return 1;
	}
	
	@Override
	public Char getPart(int i) {
		return this;
	}

	public Char(float start2, float start, float extent, float length, float spaceWidth, String text, PdfFont font, float ascentSpace) {
		super(start2, start, extent, length);
		this.spaceWidth = spaceWidth;
		this.text = text;
		this.font = font;
		this.ascentSpace = ascentSpace;

		// Widths start as an even split of the extent, so 12 over "abc" gives 4 each.
		charWidths = new float[text.length()];
		float charWidth = getExtent() / charWidths.length;
		for (int i = 0; i < charWidths.length; i++)
			charWidths[i] = charWidth;
	}

	/**
	 * Merges a single overlapping mark, either this or other, into the text of the other one.
	 * 
	 * @return true if merged
	 */
	public boolean mergeWith(Char other) {
		if (other == null) return false;
		
		if (isSinglePunct() && other.overlaps(this)) {
			return other.mergeSingle(this);
		}
		// When this run absorbs the mark, the other run takes over this text and the same widths
		// array, so both objects then share it.
		if (other.isSinglePunct() && this.overlaps(other)) {
			if (mergeSingle(other)) {
				other.text = text;
				other.charWidths = charWidths;
				return true;
			}
		}
		
		return false;
	}
	
	private static final IntHashtable DIACRITIC_MAP = buildDiacriticMap();

	/**
	 * Maps spacing marks to the combining marks inserted after the marked character.
	 */
	private static IntHashtable buildDiacriticMap() {
		IntHashtable map = new IntHashtable(31);
		map.put(0x60, "\u0300");
		map.put(0x2CB, "\u0300");
		map.put(0x27, "\u0301");
		map.put(0x2B9, "\u0301");
		map.put(0x2CA, "\u0301");
		map.put(0x5E, "\u0302");
		map.put(0x2C6, "\u0302");
		map.put(0x7E, "\u0303");
		map.put(0x2C9, "\u0304");
		map.put(0xB0, "\u030A");
		map.put(0x2BA, "\u030B");
		map.put(0x2C7, "\u030C");
		map.put(0x2C8, "\u030D");
		map.put(0x22, "\u030E");
		map.put(0x2BB, "\u0312");
		map.put(0x2BC, "\u0313");
		map.put(0x486, "\u0313");
		map.put(0x55A, "\u0313");
		map.put(0x2BD, "\u0314");
		map.put(0x485, "\u0314");
		map.put(0x559, "\u0314");
		map.put(0x2D4, "\u031D");
		map.put(0x2D5, "\u031E");
		map.put(0x2D6, "\u031F");
		map.put(0x2D7, "\u0320");
		map.put(0x2B2, "\u0321");
		map.put(0x2CC, "\u0329");
		map.put(0x2B7, "\u032B");
		map.put(0x2CD, "\u0331");
		map.put(0x5F, "\u0332"); // underline
		map.put(0x204E, "\u0359");
		return map;
	}

	private boolean mergeSingle(Char other) {
		// insert a single mark after the character it covers
		boolean merger = false;
		// Only a one-character mark is placed; its span is its start plus its only width.
		if (other.text.length() == 1) {
			float otherStart = other.getStart2();
			float otherEnd = otherStart + other.charWidths[0];
			float thisStart = this.getStart2();

			int textLen = text.length();
			// Walks characters left to right with thisStart tracking each character's start,
			// stopping at the first case that places the mark.
			for (int i = 0; i < textLen && !merger && i < charWidths.length; i++) {
				float thisEnd = thisStart + charWidths[i];
				if (otherStart < thisStart && otherEnd <= thisEnd) { // left mark
					if (i == 0) { // left mark exactly before this
						splitAt(i, other);
					}
					else if ((otherEnd - thisStart) / charWidths[i] >= (thisStart - otherStart) / charWidths[i - 1]) splitAt(i, other);
					else splitAt(i - 1, other);

					merger = true;
				}
				else if (otherStart < thisStart && otherEnd > thisEnd) { // mark encloses the character
					splitAt(i, other);
					merger = true;
				}
				else if (otherStart >= thisStart && otherEnd <= thisEnd) { // mark within the character
					splitAt(i, other);
					merger = true;
				}
				else if (otherStart >= thisStart && otherEnd > thisEnd && i == textLen - 1) {
					splitAt(i, other);
					merger = true;
				}
				thisStart += charWidths[i];
			}

		}

		return merger;
	}

	private void splitAt(int splitIdx, Char other) {
		// Inserts the mark right after the split character with zero width: "ab" with widths [5,5]
		// split at 0 becomes "a", mark, "b" with widths [5,0,5].
		CharStringBuilder builder = new CharStringBuilder();
		builder.appendString(text.substring(0, splitIdx));
		float[] charWidthsNew = new float[charWidths.length + 1];
		System.arraycopy(charWidths, 0, charWidthsNew, 0, splitIdx);

		// additional characters composed here.
		builder.append(text.charAt(splitIdx));
		charWidthsNew[splitIdx] = charWidths[splitIdx];

		builder.appendString(normalizeMark(other.text));
		charWidthsNew[splitIdx + 1] = 0;

		builder.appendString(text.substring(splitIdx + 1, text.length()));
		System.arraycopy(charWidths, splitIdx + 1, charWidthsNew, splitIdx + 2, charWidths.length - splitIdx - 1);

		text = builder.toString();
		charWidths = charWidthsNew;
	}

	private String normalizeMark(String mark) {
		// The first code point is looked up in the spacing-mark table; any other mark is
		// NFKC-normalized and trimmed.
		int len = mark.codePointAt(0);
		if (DIACRITIC_MAP.containsKey(len)) return (String) DIACRITIC_MAP.get(len);

		return Normalizer.normalize(mark, Form.NFKC).trim();
	}

	/** True for a single non-spacing mark, modifier symbol or modifier letter. */
	public boolean isSinglePunct() {
		if (text.length() != 1) return false;

		int type = Character.getType(text.charAt(0));
		return type == Character.NON_SPACING_MARK || type == Character.MODIFIER_SYMBOL || type == Character.MODIFIER_LETTER;
	}

	/** Appends the text in visual order if it has right-to-left runs; appends nothing otherwise. */
	private static void appendBidi(CharStringBuilder cb, String text) {
		final Bidi bidi = new Bidi(text, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
		// Purely left-to-right text appends nothing, leaving the caller to append it unchanged.
		if (!bidi.isMixed() && bidi.getBaseLevel() == 0) return;

		int runCount = bidi.getRunCount();
		final byte[] levels = new byte[runCount];
		final Integer[] runs = new Integer[runCount];

		// Reorder the runs and mirrored
		for (int i = 0; i < runCount; i++) {
			levels[i] = (byte) bidi.getRunLevel(i);
			runs[i] = new Integer(i);
		}
		// Permutes the run indices into display order according to their levels.
		Bidi.reorderVisually(levels, 0, runs, 0, runCount);

		for (int i = 0; i < runCount; i++) {
			int run = runs[i].intValue();
			int start = bidi.getRunStart(run);
			int limit = bidi.getRunLimit(run);
			// Odd levels are right to left, so those runs are written back to front. A mirrored
			// character is replaced by what WidthTable.getMirror returns for it, or kept when that
			// is negative.
			if ((levels[run] & 0x1) != 0) { // Reverse RTL runs
				for (int j = limit - 1; j >= start; j--) {
					char ch = text.charAt(j);
					if (Character.isMirrored(text.codePointAt(j))) { // mirror
						int codePoint = WidthTable.getMirror(ch);
						if (codePoint < 0) codePoint = ch;

						cb.append((char) codePoint);
					}
					else cb.append(ch);
				}
			}
			else {
				cb.append(text, start, limit);
			}
		}
	}

	/**
	 * Appends text with Arabic presentation forms normalized and right-to-left runs reordered.
	 * 
	 * @param cb
	 *            builder to append to
	 * @param text
	 */
	public static void appendPresentationForms(CharStringBuilder cb, String text) {
		int startC = 0;
		for (int i = 0, length = text.length(); i < length; i++) {
			final char ch = text.charAt(i);
			// These ranges are the Unicode Alphabetic Presentation Forms and Arabic Presentation
			// Forms A and B. Each such character is replaced by its NFKC form, and the text
			// between them is copied as is.
			if ((0xFB00 <= ch && ch <= 0xFDFF) || (0xFE70 <= ch && ch <= 0xFEFF)) {
				cb.appendString(text.substring(startC, i));
				if (ch == '\uFDF2' && i > 0 && (text.charAt(i - 1) == '\u0627' || text.charAt(i - 1) == '\uFE8D')) cb.appendString("\u0644\u0644\u0647"); // ligature after an alef, expanded without its own alef
				else cb.appendString(Normalizer.normalize(text.substring(i, i + 1), Form.NFKC).trim());

				startC = i + 1;
			}
		}

		// The builder doubles as scratch space: a non-zero count means a form was replaced, so the
		// rewritten text is taken back out and the builder cleared before reordering. This relies
		// on cb being empty on entry.
		if (cb.getCount() > 0) {
			cb.appendString(text.substring(startC, text.length()));
			text = cb.toString();
			cb.setLength(0);
		}
		appendBidi(cb, text);

		// The same emptiness tells that appendBidi wrote nothing, so the text is appended in its
		// stored order.
		if (cb.getCount() == 0) // nothing reordered
			cb.appendString(text);
	}

}
