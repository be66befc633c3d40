/*
 * Base class for predictors that undo per-row differencing after a decode filter. createPredictor
 * picks the subclass from the Predictor entry: TIFF for 2 and PNG for 10 to 15. It returns null
 * for 1 and throws otherwise. It then overrides the defaults with any Colors, BitsPerComponent and
 * Columns entries and validates them before returning. Subclasses implement decode using these row
 * settings.
 */
package com.valsalia.pdf.filter;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.DriverRegistry;
import com.valsalia.pdf.objects.PdfDictionary;
import com.valsalia.pdf.objects.PdfObject;
import com.valsalia.pdf.objects.PdfObjects;

import java.sql.SQLException;

public abstract class Predictor {
	public static final int TYPE_NONE = 0;
	public static final int TYPE_PREDICTED = 1;

	private int predictor;
	private int colors;
	private int bitsPerComponent;
	private int columns;

	/**
	 * Defaults are one color of 8 bits and one column. The predictor value is whatever the
	 * subclass passes, for example 0 for TiffPredictor.
	 */
	protected Predictor(int predictor) {
		this.colors = 1;
		this.bitsPerComponent = 8;
		this.columns = 1;
		this.predictor = predictor;
	}

	public abstract ByteSerialBuffer decode(BinaryStream stream) throws SQLException;

	public static Predictor createPredictor(PdfDictionary p) throws SQLException {
		// A missing Predictor entry counts as 1, which means no prediction.
		int pred = p.getInt("Predictor", 1);
		Predictor predictor = null;
		switch (pred) {
		case 1: // PRED_NO:
			return null;
		case 2: // PRED_TIFF:
			predictor = new TiffPredictor();
			break;
		case 10: // PRED_PNG_NONE:
		case 11: // PRED_PNG_SUB:
		case 12: // PRED_PNG_UP:
		case 13: // PRED_PNG_AVG:
		case 14: // PRED_PNG_PAETH:
		case 15: // PRED_PNG_OPTIMUM:
			predictor = new PngPredictor();
			break;
		default:
			throw DriverRegistry.newSqlException("Unknown predictor: " + pred, 139264);
		}
		// Each entry must be a number when present. An absent entry keeps the default.
		PdfObject pred_colors = p.get("Colors");
		if (pred_colors != null) {
			predictor.setColors(PdfObjects.requireNumber(pred_colors).getInt());
		}
		PdfObject BitsPerComponent = p.get("BitsPerComponent");
		if (BitsPerComponent != null) {
			predictor.setBitsPerComponent(PdfObjects.requireNumber(BitsPerComponent).getInt());
		}
		PdfObject Columns = p.get("Columns");
		if (Columns != null) {
			predictor.setColumns(PdfObjects.requireNumber(Columns).getInt());
		}
		// Runs after all overrides, so the checks see the final values.
		checkParameters(predictor);
		return predictor;
	}

	private static void checkParameters(Predictor predictor) throws SQLException {
		int colors = predictor.getColors();
		int bits = predictor.getBitsPerComponent();
		int columns = predictor.getColumns();
		if (colors < 1 || columns < 1
				|| (bits != 1 && bits != 2 && bits != 4 && bits != 8 && bits != 16)) {
			throw DriverRegistry.newSqlException("Invalid predictor parameters: Colors=" + colors
					+ ", BitsPerComponent=" + bits + ", Columns=" + columns, 139264);
		}
		// The product is computed in long. Bits per row must leave room for the +7 used when
		// rounding rows up to whole bytes. Example: 3 colors of 16 bits is 48 bits per pixel.
		// 44739242 columns gives 2147483616 bits, which passes, but 44739243 gives 2147483664,
		// which exceeds 2147483640 and throws.
		long bitsPerPixel = (long) colors * bits;
		if (bitsPerPixel > Integer.MAX_VALUE || columns * bitsPerPixel > Integer.MAX_VALUE - 7L) {
			throw DriverRegistry.newSqlException("Invalid predictor parameters: Colors=" + colors
					+ ", BitsPerComponent=" + bits + ", Columns=" + columns, 139264);
		}
	}

	public int getPredictor() {
		return predictor;
	}

	public int getColors() {
		return colors;
	}

	protected void setColors(int colors) {
		this.colors = colors;
	}

	public int getBitsPerComponent() {
		return bitsPerComponent;
	}

	public void setBitsPerComponent(int bitsPerComponent) {
		this.bitsPerComponent = bitsPerComponent;
	}

	public int getColumns() {
		return columns;
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

}
