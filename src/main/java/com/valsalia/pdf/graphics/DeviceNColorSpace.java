/*
 * Converts DeviceN image rasters to RGB. The constructor reads the attributes dictionary: each
 * component named in Process/Components is mapped to its index in the process colour space, and
 * each component listed in Colorants gets its own loaded space. toBufferedImage then renders every
 * component through its mapped space and multiplies the results together. When there is no
 * attributes dictionary, or a component has no space, it instead converts every pixel through
 * ColorTransforms and the space from GrayRasterBuilder.
 */
package com.valsalia.pdf.graphics;

import com.valsalia.global.ArrayUtil;
import com.valsalia.pdf.ResourceDictionary;
import com.valsalia.pdf.function.PdfColorSpaceSpec;
import com.valsalia.pdf.objects.PdfArray;
import com.valsalia.pdf.objects.PdfDictionary;
import com.valsalia.pdf.objects.PdfObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.sql.SQLException;

/**
 * DeviceN colour space; the attributes dictionary may supply process and colorant spaces.
 */

public class DeviceNColorSpace extends PixelTransformer {
	private PdfDictionary processDict; // in fact: attributes dictionary
	private PdfArray colorantNames;
	private int componentCount;
	/**
	 * For each component, its index among the process components, or -1 when it is not drawn
	 * through the process space.
	 */
	private int[] componentMap;
	private ColorSpaceConverter alternateSpace;
	/**
	 * Per-component spaces from Colorants; null where the component has none.
	 */
	private ColorSpaceConverter[] colorantSpaces;

	public DeviceNColorSpace(ColorSpaceConverter ali, PdfColorSpaceSpec inverse,
			PdfDictionary processDict, // may be null
			PdfArray componentNames,
			ResourceDictionary resources) throws SQLException {
		super(ali, inverse);
		this.processDict = processDict;
		colorantNames = componentNames;
		if (componentNames != null) { // Start with no component mapped to
										// the process space.
			componentCount = componentNames.size();
			componentMap = new int[componentCount];
			for (int i = 0; i < componentCount; i++)
				componentMap[i] = -1;
		}

		// With no attributes dictionary, both lookups are skipped, so every map entry stays -1 and
		// every colorant space stays null.
		PdfDictionary process = processDict == null ? null : processDict.getSubDictionary("Process");
		if (process != null) {
			// Components in the order they are listed.
			String[] processComps = process.getArrayEntry("Components").getStrings();

			// Index of each component among the process components, or -1.
			for (int i = 0; i < componentCount; i++)
				componentMap[i] = ArrayUtil.indexOfObject(processComps, componentNames.getStringValue(i));

			// alternateSpace is assigned only from the process ColorSpace entry, separately from
			// the alternate passed to the superclass.
			PdfObject csEntry = process.getEntry("ColorSpace");
			if (csEntry != null)
				alternateSpace = ColorSpaces.loadColorSpace(csEntry, resources);
		}
		// Components listed in "Colorants" get their own space; unless the
		// subtype is NChannel they are no longer taken from the process space.
		colorantSpaces = new ColorSpaceConverter[componentCount];
		PdfDictionary colorants = processDict == null ? null : processDict.getSubDictionary("Colorants");
		if (colorants != null) {
			for (int i = 0; i < componentCount; i++) {
				PdfObject o = colorants.getEntry(componentNames.getStringValue(i));
				if (o != null) {
					colorantSpaces[i] = ColorSpaces.loadColorSpace(o, resources);
					// Under NChannel a component keeps its process mapping even when it also has a
					// colorant space, and convertDeviceN then prefers the process mapping.
					boolean isNChannel = "NChannel".equals(processDict.getNameEntry("Subtype"));
					if (!isNChannel)
						componentMap[i] = -1;
				}
				else
					colorantSpaces[i] = null;
			}
		}
	}

	@Override
	public float[] getDecodeArray(int bitsPerComponent) {
		// Every component decodes to 0..1 whatever bitsPerComponent is, e.g. two components give
		// [0, 1, 0, 1].
		int nc = getNumComponents();
		float[] d = new float[nc * 2];
		for (int i = 0; i < nc; i++)
			d[i * 2 + 1] = 1;
		return d;
	}

	@Override
	public BufferedImage toBufferedImage(WritableRaster r) throws SQLException {
		if (processDict != null)
			return convertDeviceN(r);
		else
			return convertViaRgb(r);
	}

	// Renders each component through its space and multiplies the results
	// onto a white image.
	private BufferedImage convertDeviceN(WritableRaster r) throws SQLException {
		int w = r.getWidth();
		int h = r.getHeight();
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		WritableRaster imgrGB = img.getRaster();

		// Paint it white:
		Graphics2D g = img.createGraphics();
		g.setBackground(Color.WHITE);
		g.clearRect(0, 0, w, h);
		g.dispose();

		// Components are multiplied in one at a time, so their order affects only rounding.
		for (int c = 0; c < componentCount; c++) {
			ColorSpaceConverter converter;
			// A component with neither a process mapping nor a colorant space discards the partial
			// result and converts the whole raster through convertViaRgb.
			if (componentMap[c] >= 0)
				converter = alternateSpace;
			else if (colorantSpaces[c] == null)
				return convertViaRgb(r);
			else
				converter = colorantSpaces[c];

			// Raster holding only this component, in the converter's space.
			WritableRaster srcr = Raster.createBandedRaster(0, w, h, converter.getNumComponents(), new Point(0, 0));
			// values is reused for every pixel and only one slot is written, so the converter's
			// other channels stay 0.
			int[] rawValues = new int[componentCount];
			int[] values = new int[converter.getNumComponents()];
			boolean mapped = componentMap[c] >= 0;
			int index = componentMap[c];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					r.getPixel(x, y, rawValues);
					if (mapped) {
						values[index] = rawValues[c];
					}
					else
						values[0] = rawValues[c];
					srcr.setPixel(x, y, values);
				}
			}

			WritableRaster mask = converter.toBufferedImage(srcr).getRaster();
			int[] newd = new int[3];
			int[] oldd = new int[3];
			// Multiply this component's RGB into the accumulated image.
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++) {
					mask.getPixel(x, y, newd);
					imgrGB.getPixel(x, y, oldd);
					// Multiplying and shifting right by 8 approximates a product of 0..1
					// fractions; starting from white, 200 gives (200*255)>>8 = 199.
					newd[0] = (newd[0] * oldd[0]) >> 8;
					newd[1] = (newd[1] * oldd[1]) >> 8;
					newd[2] = (newd[2] * oldd[2]) >> 8;
					imgrGB.setPixel(x, y, newd);
				}
		}
		return img;
	}

	private BufferedImage convertViaRgb(WritableRaster r) throws SQLException {
		int w = r.getWidth();
		int h = r.getHeight();
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		WritableRaster imgRGB = img.getRaster();
		int[] newd = new int[3];
		float[] rawValues = new float[componentCount];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				r.getPixel(x, y, rawValues);
				r.getPixel(x, y, new int[componentCount]);
				for (int i = 0; i < componentCount; i++)
					rawValues[i] /= 255f;
				// Components are scaled to 0..1 before the transform, and the RGB result is
				// truncated back to 0..255, e.g. 0.5 gives 127.
				float[] transformed = ColorTransforms.transform(rawValues);

				float[] newPix = GrayRasterBuilder.getSpace().toRGB(transformed);
				for (int i = 0; i < 3; i++) {
					newd[i] = (int) (newPix[i] * 255);
				}
				imgRGB.setPixel(x, y, newd);
			}
		}
		return img;
	}
}
