package com.valsalia.pdf.canvas;

import com.valsalia.pdf.ResourceDictionary;
import com.valsalia.pdf.graphics2.ImageCommand;
import com.valsalia.pdf.graphics2.PdfImage;
import com.valsalia.pdf.objects.PdfStream;

import java.sql.SQLException;

/**
 * Makes the render command value of an image XObject or inline image; an XObject drawn again
 * reuses the image (and its decoded samples) kept on its stream.
 */
public class ImageBuilder {

	public static ImageCommand createImage(PdfStream stream, ResourceDictionary resources) throws SQLException {
		Object cached = stream.getCache();
		if (cached instanceof PdfImage) {
			return (PdfImage) cached;
		}
		PdfImage image = new PdfImage(stream, resources);
		stream.setCache(image);
		return image;
	}
}
