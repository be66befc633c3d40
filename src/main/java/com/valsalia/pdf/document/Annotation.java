package com.valsalia.pdf.document;

import com.valsalia.pdf.objects.PdfArray;
import com.valsalia.pdf.objects.PdfDictionary;
import com.valsalia.pdf.objects.PdfObjects;
import com.valsalia.pdf.objects.PdfStream;

import java.awt.geom.Rectangle2D;
import java.sql.SQLException;

/**
 * An annotation of a page (an entry of /Annots): its rectangle, flags and appearance.
 */
public class Annotation {

	private final PdfDictionary dictionary;

	protected Annotation(PdfDictionary dictionary) {
		this.dictionary = dictionary;
	}

	/**
	 * The annotation class of the dictionary's /Subtype: Link, the markup annotations, or the base.
	 */
	public static Annotation create(PdfDictionary dictionary) throws SQLException {
		String subtype = dictionary.getName("Subtype");
		if ("Link".equals(subtype)) {
			return new LinkAnnotation(dictionary);
		}
		if ("Text".equals(subtype) || "FreeText".equals(subtype) || "Line".equals(subtype) || "Square".equals(subtype)
				|| "Circle".equals(subtype) || "Polygon".equals(subtype) || "PolyLine".equals(subtype)
				|| "Highlight".equals(subtype) || "Underline".equals(subtype) || "Squiggly".equals(subtype)
				|| "StrikeOut".equals(subtype) || "Stamp".equals(subtype) || "Caret".equals(subtype)
				|| "Ink".equals(subtype) || "FileAttachment".equals(subtype) || "Sound".equals(subtype)) {
			return new MarkupAnnotation(dictionary);
		}
		return new Annotation(dictionary);
	}

	public PdfDictionary getDictionary() {
		return dictionary;
	}

	/**
	 * The /Rect entry as x, y, width, height.
	 */
	public Rectangle2D.Float getRect() throws SQLException {
		PdfArray rect = dictionary.getArray("Rect");
		if (rect == null || rect.size() < 4) {
			return new Rectangle2D.Float();
		}
		float[] v = rect.getFloatArrayPrefix(4);
		float x = Math.min(v[0], v[2]);
		float y = Math.min(v[1], v[3]);
		return new Rectangle2D.Float(x, y, Math.abs(v[2] - v[0]), Math.abs(v[3] - v[1]));
	}

	public int getFlags() throws SQLException {
		return dictionary.getInt("F", 0);
	}

	public boolean isHidden() throws SQLException {
		return (getFlags() & 2) != 0;
	}

	public boolean isPrint() throws SQLException {
		return (getFlags() & 4) != 0;
	}

	public boolean isNoView() throws SQLException {
		return (getFlags() & 32) != 0;
	}

	public PdfDictionary getAppearanceDict() throws SQLException {
		return dictionary.getDictionary("AP");
	}

	/**
	 * The normal appearance (/AP /N), the one of the appearance state /AS when /N is a
	 * dictionary of states; null when there is none.
	 */
	public AppearanceObject getAppearanceObject() throws SQLException {
		PdfDictionary ap = getAppearanceDict();
		if (ap == null || ap.get("N") == null) {
			return null;
		}
		PdfDictionary normal = PdfObjects.getDictionary(ap.get("N"));
		if (normal instanceof PdfStream) {
			return new AppearanceObject((PdfStream) normal);
		}
		String state = dictionary.getName("AS");
		PdfStream stream = state == null || normal == null ? null : normal.getStream(state);
		return stream == null ? null : new AppearanceObject(stream);
	}

	/**
	 * The border style dictionary (/BS), or null.
	 */
	public PdfDictionary getBorderStyle() throws SQLException {
		return dictionary.getDictionary("BS");
	}
}
