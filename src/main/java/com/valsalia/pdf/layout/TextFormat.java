/*
 * Base for text output formats: subclasses load pages, hand out and release per-page layouts and
 * receive characters. This class keeps the shared output settings (line-break keeping, separator,
 * line ending, trimming) and two helpers: detection of a leading list bullet with lazily compiled
 * patterns, and conversion of a font's space width into a spacing value.
 */
package com.valsalia.pdf.layout;

import com.valsalia.pdf.PageImage;
import com.valsalia.pdf.TextState;
import com.valsalia.pdf.graphics2.PageItem;
import com.valsalia.pdf.font.PdfFont;
import com.valsalia.pdf.page.PageObject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 文本输出格式
 */
public abstract class TextFormat {
	public abstract void loadPage(PageImage page, PageObject objPage)
			throws SQLException;

	public abstract PageLayout getLayout(int pageIndex);

	public abstract void releaseLayout(int pageIndex);

	protected abstract void addChar(PageImage page, int pageIndex, Char t)
			throws SQLException;

	protected abstract void setContent(PageItem pageItem,
			Object content);

	protected abstract void setPosition(PageItem pageItem,
			int chpos);

	protected abstract void finishPage(PageImage page);

	private boolean keepLineBreak;

	public boolean getKeepLineBreak() {
		return keepLineBreak;
	}

	public void setKeepLineBreak(boolean f) {
		keepLineBreak = f;
	}

	public final static char SPACE_CHAR = ' ';
	private char separator = SPACE_CHAR;

	public char getSeparator() {
		return separator;
	}

	public void setSeparator(char lineEnding) {
		separator = lineEnding;
	}

	public final static String CRLF = "\r\n";
	private String lineEnding = CRLF;

	public String getLineEnding() {
		return lineEnding;
	}

	public void setLineEnding(String s) {
		lineEnding = s;
	}

	public String getLabel() {
		return "";
	}

	/**
	 * When set, TextElement.renderAll pads gaps with the separator repeated and writes straight to
	 * the output; otherwise it adds at most one space and passes the text through
	 * Char.appendPresentationForms.
	 */
	private boolean trimmed;

	public boolean isTrimmed() {
		return trimmed;
	}

	public void setTrimmed(boolean trim) {
		trimmed = trim;
	}

	public final static String CR = "\r";
	public final static String LF = "\n";

	/**
	 * 列表项目符号的正则表达式
	 */
	private static final String[] BULLET_PATTERNS = { "^\\.", "^\\d+\\.",
			"^\\[\\d+\\]", "^\\d+\\)", "^[A-Z]\\.", "^[a-z]\\.", "^[A-Z]\\)",
			"^[a-z]\\)", "^[IVXL]+\\.", "^[ivxl]+\\.", "^[\u2022\u25B6]" };

	/**
	 * Filled on first use by getPatterns; racing first callers may each build a list, but each
	 * list is complete before it is written here.
	 */
	private volatile List compiledPatterns = null;

	/**
	 * Patterns are tried in array order and the first that finds a match wins; all are anchored
	 * with ^, e.g. "12. Item" hits the second one.
	 */
	protected static Pattern findMatchingPattern(String txt, List patterns) {
		for (int i = 0; i < patterns.size(); ++i) {
			Pattern ptn = (Pattern) patterns.get(i);
			if (ptn.matcher(txt).find())
				return ptn;
		}
		return null;
	}

	protected Pattern matchPattern(String txt) {
		return findMatchingPattern(txt, getPatterns());
	}

	protected List getPatterns() {
		List patterns = compiledPatterns;
		if (patterns == null) {
			patterns = new ArrayList();
			for (int i = 0; i < BULLET_PATTERNS.length; ++i) {
				String ptn = BULLET_PATTERNS[i];
				Pattern pn = Pattern.compile(ptn);
				patterns.add(pn);
			}
			compiledPatterns = patterns;
		}
		return patterns;
	}

	/**
	 * 
	 * @param font
	 *            PdfFont
	 * @param currentState
	 *            TextState
	 * @return 字符间距
	 * @throws SQLException
	 */
	public static float measureSpacing(PdfFont font, TextState currentState)
			throws SQLException {
		// Space width scaled by font size and the text matrix's horizontal scale.
		float size = computeSize(font, currentState.getFontSize(), currentState
				.getTextMatrix().getScaleX());
		return size;
	}

	/**
	 * 
	 * @param w
	 *            字体
	 * @param fontSize
	 *            字号
	 * @param mx
	 *            水平缩放
	 * @return 按字号和缩放换算后的空格宽度
	 * @throws SQLException
	 */
	public static float computeSize(PdfFont w, float fontSize, double mx)
			throws SQLException {
		float wScale = 0;
		if (wScale == 0) {
			// Falls back to the average width when the space width is 0 or getSpaceWidth throws;
			// widths are in thousandths and a final 0 becomes 1. E.g. 250, size 12, scale 1 gives
			// 0.25 * 12 = 3.
			try {
				wScale = w.getSpaceWidth();
			} catch (Throwable t) {

			}
			if (wScale == 0)
				wScale = w.getAverageWidth();
			// 字体宽度以千分之一单位表示
			wScale /= 1000f;
			if (wScale == 0) {
				wScale = 1f;
			}
		}
		return (float) (wScale * (fontSize * mx));
	}

}
