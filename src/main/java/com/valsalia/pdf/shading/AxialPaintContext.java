/*
 * Renders an axial shading directly into device rasters by projecting each pixel onto the axis.
 * The parameter along the axis is mapped into the shading's domain and fed to its functions, and
 * the outputs are scaled to 0–255 with a full alpha sample. To save time, the functions are
 * evaluated once per run of 8 horizontal pixels, and that colour is reused for the whole run.
 */
package com.valsalia.pdf.shading;

import com.valsalia.pdf.function.PdfColorSpaceSpec;

import java.awt.PaintContext;
import java.awt.color.ColorSpace;
import java.awt.geom.Point2D;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * Paint context evaluating an axial shading.
 */
class AxialPaintContext implements PaintContext {

	private ColorModel colorModel;

	@Override
	public ColorModel getColorModel() {
		return colorModel;
	}

	// Shading and the start and end points of its axis
	private AxialShading shading;

	private Point2D start, end;

	AxialPaintContext(AxialShading shading, ColorModel colorModel, Point2D start, Point2D end) {
		this.shading = shading;
		this.colorModel = colorModel;
		this.start = start;
		this.end = end;
	}

	@Override
	public void dispose() {
		colorModel = null;
	}

	@Override
	public Raster getRaster(int x, int y, int w, int h) {

		ColorSpace colorSpace = getColorModel().getColorSpace();
		PdfColorSpaceSpec[] functions = shading.getFunctions();

		int nbCompo = colorSpace.getNumComponents();

		float xStart = (float) start.getX();
		float xEnd = (float) end.getX();
		float yStart = (float) start.getY();
		float yEnd = (float) end.getY();

		float x_ori = xStart;
		float y_ori = yStart;
		float y_end = yEnd;

		float[] in = new float[1];
		float[] out = new float[nbCompo];

		int[] arr = new int[w * h * (nbCompo + 1)];

		for (int j = 0; j < h; j++) {
			// i steps by 8. Each iteration samples the pixel at i and fills pixels i through i+7,
			// stopping at w.
			for (int i = 0; i < w + 8; i += 8) {

				// cache computing on every 8 pixels
				int px = i + x;
				int py = j + y;

				// The result is the position along the axis as a fraction. For a start of (0,0),
				// an end of (100,0) and the pixel (25,40), the result is 0.25.
				float distance = projectOntoAxis(px, py, x_ori, y_ori, xEnd, y_end);
				in[0] = toDomainParameter(distance);
				// A single function writes all components into out. With several functions,
				// function k1 writes only slot k1.
				if (functions.length == 1) {
					functions[0].evaluateInto(in, 0, out, 0);
				}
				else {
					for (int k1 = 0; k1 < functions.length; k1++)
						functions[k1].evaluateInto(in, 0, out, k1);
				}
				// The function outputs are taken to be in 0–1. An output of 0.5 is stored as (int)
				// 127.5, which is 127.
				for (int n = i; n < i + 8 && n < w; n++) {
					int index = (j * w + n) * (nbCompo + 1);
					for (int k2 = 0; k2 < nbCompo; k2++)
						arr[index + k2] = (int) (out[k2] * 255);
					arr[index + nbCompo] = 255;
				}
			}
		}

		WritableRaster raster = getColorModel().createCompatibleWritableRaster(w, h);
		raster.setPixels(0, 0, w, h, arr);
		Raster r = raster.createTranslatedChild(x, y);

		return r;
	}

	/**
	 * Computes the dot product of (P − start) with the axis, divided by the squared axis length.
	 * The result is 0 at the start point, 1 at the end point, and can fall outside that range
	 * beyond either end.
	 */
	private float projectOntoAxis(float x, float y, float start_x, float start_y, float end_x, float end_y) {
		return (float) (((end_x - start_x) * (x - start_x) + (end_y - start_y) * (y - start_y)) / (Math.pow(end_x - start_x, 2) + Math.pow(end_y - start_y, 2)));
	}

	/**
	 * Values outside 0–1 are pinned to the domain's ends, and values inside are scaled linearly.
	 * For example, with a domain of 0–2, 0.25 becomes 0.5. The shading's Extend flags are not
	 * checked here.
	 */
	private float toDomainParameter(float distance) {
		float domainStart = shading.getDomainStart();
		float domainEnd = shading.getDomainEnd();
		if (distance < 0) {
			return domainStart;
		}
		else if (distance > 1) {
			return domainEnd;
		}
		else {
			return domainStart + (domainEnd - domainStart) * distance;
		}
	}
}
