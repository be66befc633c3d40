package com.valsalia.pdf.document;

import com.valsalia.pdf.objects.PdfArray;
import com.valsalia.pdf.objects.PdfDictionary;

import java.sql.SQLException;

/**
 * The border of an annotation: width, dash pattern and underline style from the border style
 * dictionary (/BS) or the /Border array, colour from /C (0 components: no border drawn).
 */
public class Border {

	public float width = 1;
	public float[] dashPattern = new float[0];
	public boolean underline;
	public float[] color = new float[0];
	public int colorComponents;

	public Border(Annotation annotation, PdfDictionary borderStyle) throws SQLException {
		PdfDictionary dict = annotation.getDictionary();
		if (borderStyle != null) {
			width = borderStyle.getFloat("W", 1);
			underline = "U".equals(borderStyle.getName("S"));
			PdfArray dash = borderStyle.getArray("D");
			if ("D".equals(borderStyle.getName("S"))) {
				dashPattern = dash == null ? new float[] { 3 } : dash.getFloats();
			}
		} else {
			PdfArray border = dict.getArray("Border");
			if (border != null && border.size() >= 3) {
				width = border.getFloat(2);
				if (border.size() > 3) {
					dashPattern = border.getArray(3).getFloats();
				}
			}
		}
		PdfArray c = dict.getArray("C");
		if (c != null) {
			color = c.getFloats();
		}
		colorComponents = color.length;
	}
}
