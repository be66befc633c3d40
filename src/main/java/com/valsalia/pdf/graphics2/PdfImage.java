package com.valsalia.pdf.graphics2;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.DriverRegistry;
import com.valsalia.pdf.ResourceDictionary;
import com.valsalia.pdf.filter.StreamFilters;
import com.valsalia.pdf.graphics.ColorSpaceConverter;
import com.valsalia.pdf.graphics.ColorSpaces;
import com.valsalia.pdf.graphics.IndexedColorSpace;
import com.valsalia.pdf.objects.PdfArray;
import com.valsalia.pdf.objects.PdfDictionary;
import com.valsalia.pdf.objects.PdfObject;
import com.valsalia.pdf.objects.PdfObjects;
import com.valsalia.pdf.objects.PdfStream;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * An image XObject or inline image (PDF 8.9). Only its size is read when the page runs; the
 * samples are decoded when the image is drawn: DCT data through JpegImageDecoder, any other
 * data through the stream's filters (Flate, CCITT, JBIG2, ...) and unpacked by BitsPerComponent
 * and Decode into a raster that the colour space turns into an RGB image. A stencil mask
 * (ImageMask) becomes opaque black where it paints and is tinted with the current paint.
 */
public class PdfImage extends ImageCommand {
	/** The image's colour space, set when it is decoded (the JPEG decoder may replace it). */
	ColorSpaceConverter colorSpace;
	/** The image dictionary. */
	PdfDictionary imageParams;
	private PdfStream stream;
	private ResourceDictionary resources;
	private int bitsPerComponent;
	private boolean imageMask;
	private float[] decode;
	private SoftReference cached;

	public PdfImage(PdfStream stream, ResourceDictionary resources) throws SQLException {
		this.stream = stream;
		this.resources = resources;
		imageParams = stream;
		setWidth(stream.getInt("Width"));
		setHeight(stream.getInt("Height"));
		PdfObject mask = stream.getEither("ImageMask", "IM");
		imageMask = mask != null && PdfObjects.getBoolean(mask, false);
	}

	@Override
	public boolean isTinted() {
		return imageMask;
	}

	/**
	 * The Decode array given in the dictionary, or null.
	 */
	public float[] getDecode() {
		return decode;
	}

	@Override
	public BufferedImage getImage() {
		BufferedImage img = cached == null ? null : (BufferedImage) cached.get();
		if (img == null) {
			try {
				img = decodeImage();
				cached = new SoftReference(img);
			}
			catch (SQLException e) {
				// an image that cannot be decoded paints nothing
				return null;
			}
			catch (RuntimeException e) {
				return null;
			}
		}
		return img;
	}

	private BufferedImage decodeImage() throws SQLException {
		PdfArray d = imageParams.getArray("Decode");
		decode = d == null ? null : d.getFloatArray();
		if (imageMask) {
			bitsPerComponent = 1;
			return decodeMask(stream.getDecodedBytes());
		}
		PdfObject bpc = imageParams.getEither("BitsPerComponent", "BPC");
		bitsPerComponent = bpc == null ? 8 : PdfObjects.requireNumber(bpc.resolve()).getInt();
		PdfObject cs = imageParams.getEither("ColorSpace", "CS");
		colorSpace = ColorSpaces.loadColorSpaceWithHint(ColorSpaceConverter.TYPE_GRAY, cs, resources);
		if (colorSpace == null) {
			throw DriverRegistry.newSqlException("Unknown image colour space " + cs, 139264);
		}
		if (StreamFilters.isFilterIn(stream, StreamFilters.dctCodes)) {
			return toRgb(decodeJpeg(PdfObjects.openStreamDecoded(stream, StreamFilters.dctCodes)));
		}
		return decodeSamples(stream.getDecodedBytes());
	}

	/**
	 * Copies any image into a plain RGB image through its colour model's getRGB.
	 */
	private static BufferedImage toRgb(BufferedImage img) {
		if (img.getType() == BufferedImage.TYPE_INT_RGB || img.getType() == BufferedImage.TYPE_BYTE_GRAY) {
			return img;
		}
		int w = img.getWidth(), h = img.getHeight();
		BufferedImage rgb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int[] row = new int[w];
		for (int y = 0; y < h; y++) {
			img.getRGB(0, y, w, 1, row, 0, w);
			rgb.setRGB(0, y, w, 1, row, 0, w);
		}
		return rgb;
	}

	private BufferedImage decodeJpeg(BinaryStream jpeg) throws SQLException {
		int n = colorSpace.getNumComponents();
		if (n == 4) {
			// CMYK or YCCK samples: the JPEG readers give the raw raster, the colour space converts it
			return readYcckImage(this, jpeg, imageParams);
		}
		JpegImageDecoder decoder = new JpegImageDecoder(this, jpeg, createColorModel());
		return decoder.decodeImage();
	}

	/**
	 * The colour model of 8-bit samples in this image's colour space, normalised through Decode.
	 */
	ColorModel createColorModel() {
		int n = colorSpace.getNumComponents();
		int[] bits = new int[n];
		Arrays.fill(bits, bitsPerComponent);
		return new CachedColorModel(this, colorSpace.getColorSpace(), bits);
	}

	/**
	 * Maps the samples of one pixel through the Decode array (or the colour space's default).
	 */
	float[] normalizeComponents(byte[] pixel, float[] rv, int start) {
		int n = colorSpace.getNumComponents();
		if (rv == null) {
			rv = new float[start + n];
		}
		float[] dec = decode != null ? decode : colorSpace.getDecodeArray(bitsPerComponent);
		float max = (1 << bitsPerComponent) - 1;
		for (int i = 0; i < n && i < pixel.length; i++) {
			rv[start + i] = dec[2 * i] + (pixel[i] & 0xFF) * (dec[2 * i + 1] - dec[2 * i]) / max;
		}
		return rv;
	}

	/**
	 * Reads the JPEG's raw samples (no colour conversion by the reader) and converts them with the
	 * image's colour space: four-component data is CMYK, or YCCK when the colour space says so.
	 */
	static BufferedImage readYcckImage(PdfImage image, BinaryStream stream, PdfDictionary params) throws SQLException {
		Iterator readers = ImageIO.getImageReadersByFormatName("jpeg");
		SQLException lastError = DriverRegistry.newSqlException("No JPEG reader", 139264);
		while (readers.hasNext()) {
			ImageReader reader = (ImageReader) readers.next();
			ImageInputStream input = null;
			try {
				stream.seek(0);
				input = ImageIO.createImageInputStream(stream);
				reader.setInput(input, true, false);
				Raster raster = reader.readRaster(0, null);
				WritableRaster r = Raster.createWritableRaster(raster.getSampleModel(), raster.getDataBuffer(), new Point(0, 0));
				if (image.getDecode() != null && image.getDecode().length > 1 && image.getDecode()[0] > image.getDecode()[1]) {
					// Decode [1 0 ...]: the samples are stored inverted
					invert(r);
				}
				return image.colorSpace.toBufferedImage(r);
			}
			catch (IOException ex) {
				lastError = DriverRegistry.toSqlException(ex, 139264);
			}
			finally {
				reader.dispose();
				if (input != null) {
					try {
						input.close();
					}
					catch (IOException ex) {
						// nothing more to release
					}
				}
			}
		}
		throw lastError;
	}

	private static void invert(WritableRaster r) {
		int w = r.getWidth();
		int[] row = new int[w];
		for (int b = 0; b < r.getNumBands(); b++) {
			for (int y = 0; y < r.getHeight(); y++) {
				r.getSamples(0, y, w, 1, b, row);
				for (int x = 0; x < w; x++) {
					row[x] = 255 - row[x];
				}
				r.setSamples(0, y, w, 1, b, row);
			}
		}
	}

	private static int readSample(byte[] data, long bitPos, int bits) {
		if (bits == 8) {
			int i = (int) (bitPos >> 3);
			return i < data.length ? data[i] & 0xFF : 0;
		}
		int v = 0;
		for (int b = 0; b < bits; b++, bitPos++) {
			int i = (int) (bitPos >> 3);
			int bit = i < data.length ? (data[i] >> (7 - (int) (bitPos & 7))) & 1 : 0;
			v = (v << 1) | bit;
		}
		return v;
	}

	private BufferedImage decodeMask(byte[] data) {
		int w = getWidth(), h = getHeight();
		// Decode [0 1] (the default): a 0 sample paints; [1 0]: a 1 sample paints
		int paintBit = decode != null && decode.length > 1 && decode[0] > decode[1] ? 1 : 0;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		int rowBytes = (w + 7) / 8;
		int[] row = new int[w];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int s = readSample(data, ((long) y * rowBytes) * 8 + x, 1);
				row[x] = s == paintBit ? 0xFF000000 : 0;
			}
			img.setRGB(0, y, w, 1, row, 0, w);
		}
		return img;
	}

	private BufferedImage decodeSamples(byte[] data) throws SQLException {
		int w = getWidth(), h = getHeight();
		int n = colorSpace.getNumComponents();
		int bits = bitsPerComponent;
		float maxSample = (float) ((1L << bits) - 1);
		float[] def = colorSpace.getDecodeArray(bits);
		float[] dec = decode != null && decode.length >= 2 * n ? decode : def;
		boolean indexed = colorSpace instanceof IndexedColorSpace;
		WritableRaster r = Raster.createBandedRaster(0, w, h, n, new Point(0, 0));
		long rowBits = (((long) w * n * bits + 7) / 8) * 8;
		int[] row = new int[w];
		for (int c = 0; c < n; c++) {
			float dmin = dec[2 * c], dmax = dec[2 * c + 1];
			float smin = def[2 * c], srange = def[2 * c + 1] - def[2 * c];
			for (int y = 0; y < h; y++) {
				long pos = y * rowBits + (long) c * bits;
				for (int x = 0; x < w; x++, pos += (long) n * bits) {
					float v = dmin + readSample(data, pos, bits) * (dmax - dmin) / maxSample;
					int out;
					if (indexed) {
						// the raster holds the index itself
						out = Math.round(v);
					}
					else {
						// 0..255 spans the colour space's own range of the component
						out = srange == 0 ? 0 : Math.round((v - smin) * 255 / srange);
					}
					row[x] = out < 0 ? 0 : (out > 255 ? 255 : out);
				}
				r.setSamples(0, y, w, 1, c, row);
			}
		}
		return colorSpace.toBufferedImage(r);
	}
}
