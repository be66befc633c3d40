/*
 * Provides the shared base for shadings, plus a factory that builds and caches the right subclass
 * for a shading dictionary. The base constructor reads the required colour space and the optional
 * Background, BBox and AntiAlias entries, which the subclass constructors rely on when they build
 * their functions. create returns the cached shading for a dictionary, or builds an axial or
 * radial shading and stores it on the dictionary.
 */
package com.valsalia.pdf.shading;

import com.valsalia.global.DriverRegistry;
import com.valsalia.pdf.ResourceDictionary;
import com.valsalia.pdf.cache.PdfSyntax;
import com.valsalia.pdf.font.RectangleUtil;
import com.valsalia.pdf.graphics.ColorSpaceConverter;
import com.valsalia.pdf.graphics.ColorSpaces;
import com.valsalia.pdf.graphics2.PaintSpec;
import com.valsalia.pdf.objects.PdfArray;
import com.valsalia.pdf.objects.PdfDictionary;
import com.valsalia.pdf.objects.PdfObject;
import com.valsalia.pdf.objects.PdfObjectWrapper;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.sql.SQLException;
import java.util.Objects;

public abstract class Shading extends PdfObjectWrapper {

	public static final int FUNCTION_BASED = 1;

	public static final int AXIAL = 2;

	public static final int RADIAL = 3;

	public static final int FREE_FORM_GOURAUD = 4;

	public static final int LATTICE_FORM_GOURAUD = 5;

	public static final int COONS_PATCH = 6;

	public static final int TENSOR_PATCH = 7;

	private int shadingType;

	/**
	 * Converts components in the shading's colour space to sRGB and packs them with red in bits
	 * 0–7, green in bits 8–15 and blue in bits 16–23. The RGB values (1, 0.5, 0) give 255 |
	 * 127<<8, which is 0x7FFF.
	 */
	public int toRgbPixel(float colors[]) throws SQLException {
		float rgbValues[] = colorSpace.getColorSpace().toRGB(colors);
		return ((int) (rgbValues[0] * 255) | ((int) (rgbValues[1] * 255) << 8) | ((int) (rgbValues[2] * 255) << 16));
	}

	// Shading utilities
	private ColorSpaceConverter colorSpace;

	public ColorSpaceConverter getColorSpace() {
		return colorSpace;
	}

	private PaintSpec background;

	public PaintSpec getBackground() {
		return background;
	}

	private java.awt.geom.Rectangle2D.Float bbox;

	protected AffineTransform getMatrix() {
		return matrix;
	}

	public Rectangle2D.Float getBBox() {
		return bbox;
	}

	private boolean antiAlias;

	private AffineTransform matrix;

	/**
	 * Runs before any subclass field is set. The colour space loaded here is the one that
	 * subclasses bind their functions to.
	 */
	protected Shading(int type, PdfDictionary el, ResourceDictionary parentResources, AffineTransform initialXform) throws SQLException {

		super(el);
		shadingType = type;
		matrix = initialXform;
		// ColorSpace
		PdfObject cs = asDictionary().getEither("ColorSpace", "CS");
		// Either the key ColorSpace or the key CS is accepted. Having neither is an SQLException.
		if (cs == null) {
			throw DriverRegistry.newSqlException("Failed to find ColorSpace", 139264);
		}
		colorSpace = ColorSpaces.loadColorSpace(cs, parentResources);

		// Background
		PdfArray bg = asDictionary().getArray("Background");
		// The Background array is converted through the same colour space into a paint spec.
		// Without it, getBackground returns null, and the lookup context then skips uncovered
		// pixels.
		if (bg != null) {
			float[] bgColor = bg.getFloatArray();
			background = colorSpace.toColor(bgColor);
		}

		// BBox
		PdfArray b = asDictionary().getArray("BBox");
		if (b != null) {
			bbox = RectangleUtil.fromPdfArray(b);
		}

		// AntiAlias

		antiAlias = asDictionary().getBoolean("AntiAlias", false);
	}

	/**
	 * Builds a shading, or returns the one cached on this dictionary when its matrix matches
	 * matrixArray. A different matrix builds a new shading, which then replaces the cached one.
	 */
	public static Shading create(PdfDictionary dic, ResourceDictionary parentResources, float[] matrixArray) throws SQLException {

		// Construct your shading from the dic
		AffineTransform initialXform = PdfSyntax.toAffineTransform(matrixArray);
		Shading shading = (Shading) dic.getValue();
		if (shading != null && Objects.equals(shading.getMatrix(), initialXform)) {
			return shading;
		}

		// Only ShadingType 2 (axial) and 3 (radial) are drawn. Any other type (function-based 1,
		// the meshes 4-7) is kept as a plain shading that paints nothing of its own, so the rest
		// of the page (its text) is still read.
		switch (dic.getInt("ShadingType")) {
		case 2:
			// Axial
			shading = new AxialShading(dic, parentResources, initialXform);
			break;
		case 3:
			// Radial
			shading = new RadialShading(dic, parentResources, initialXform);
			break;
		default:
			shading = new Shading(dic.getInt("ShadingType"), dic, parentResources, initialXform) {
			};
		}

		// Assign your shading to the dic
		dic.setValue(shading);

		// Only shadings built without error reach this point, and each one has been stored on its
		// dictionary before it is returned.
		return shading;
	}
}
