/*
 * Turns image bytes that the AWT toolkit can read into raw samples for a PDF image. decodeImage
 * creates a toolkit image and blocks until the observer reports all bits, an abort, or an error.
 * It then draws the image into a BufferedImage whose type follows the component count of the
 * dictionary's ColorSpace, and unpacks the pixels into a byte array.
 */
package com.valsalia.pdf.filter;

import com.valsalia.pdf.graphics.ColorSpaces;
import com.valsalia.pdf.objects.PdfDictionary;
import com.valsalia.pdf.objects.PdfObject;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.ImageObserver;
import java.sql.SQLException;

/**
 * Used to get a flag back when an image gets loaded.
 */
class ImageLoader implements ImageObserver {
	/**
	 * Read and written under this object's monitor; it becomes true once loading completes or
	 * fails.
	 */
	boolean loaded = false;
	
	@Override
	public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
		// Abort and error also count as finished, so the waiting thread is released. Returning
		// false stops further updates.
		if ( (infoflags & (ABORT|ERROR|ALLBITS)) != 0) {
			synchronized(this) {
				loaded = true;
				notifyAll();
			}
			return false;
		} else {
			return true;
		}
	}
	
	public ImageLoader(Image image) {
		// Asking for the width starts loading and registers this observer.
		image.getWidth(this);
	}

	synchronized public void waitUntilLoaded() {
		boolean interrupted = false;
		while (!loaded) {
			try {
				wait();
			} catch (InterruptedException ie) {
				// An interrupt does not end the wait; the thread's interrupt flag is restored once
				// loading has finished.
				interrupted = true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
	}

	protected static byte[] decodeImage(PdfDictionary dict, byte[] imageBytes) throws SQLException {
		Image image = Toolkit.getDefaultToolkit().createImage(imageBytes);

		//load the image
		ImageLoader loader =  new ImageLoader(image);
		loader.waitUntilLoaded();

		//default to RGB
		int newImageType = BufferedImage.TYPE_INT_RGB;
		int numComponents = 3;
		// If the color space cannot be loaded, the default of three components is kept.
		try {
			PdfObject colors = dict.get("ColorSpace");
			if (colors!=null) {
				numComponents = ColorSpaces.loadColorSpace(colors, null).getNumComponents();
			}
		} catch (SQLException ex) {
			//keep the default component count
		}

		// One component gives gray bytes and four give ARGB; any other count stays RGB.
		if (numComponents==1) {
			newImageType = BufferedImage.TYPE_BYTE_GRAY;
		} else if (numComponents==4) {
			newImageType = BufferedImage.TYPE_INT_ARGB;
		}

		BufferedImage bufferedImage = new BufferedImage(
				image.getWidth(null),
				image.getHeight(null),
				newImageType);
		bufferedImage.getGraphics().drawImage(image, 0,0,null);
		byte[] data = null;

		if (newImageType==BufferedImage.TYPE_INT_RGB) {
			int[] rawData = ((DataBufferInt) bufferedImage.getData().getDataBuffer()).getData();
			//we turn each int into 3 bytes
			data = new byte[rawData.length*3];

			int count=0;
			// Each packed pixel becomes its red, green and blue bytes. For example, 0x00123456
			// gives 0x12, 0x34, 0x56.
			for (int uu=0; uu<rawData.length; uu++) {
				data[count] = (byte)(rawData[uu]>>16);
				count++;
				data[count] = (byte)(rawData[uu]>>8);
				count++;
				data[count] = (byte)(rawData[uu]);
				count++;
			}
		} else if (newImageType == BufferedImage.TYPE_BYTE_GRAY) {
			data = ((DataBufferByte) bufferedImage.getData().getDataBuffer()).getData();
		} else if (newImageType==BufferedImage.TYPE_INT_ARGB) {
			int[] rawData = ((DataBufferInt) bufferedImage.getData().getDataBuffer()).getData();
			//we turn each int into 4 bytes
			data = new byte[rawData.length*4];

			int count=0;
			// Four-component pixels put the alpha byte first, then red, green and blue.
			for (int uu=0; uu<rawData.length; uu++) {
				data[count] = (byte)(rawData[uu]>>24);
				count++;
				data[count] = (byte)(rawData[uu]>>16);
				count++;
				data[count] = (byte)(rawData[uu]>>8);
				count++;
				data[count] = (byte)(rawData[uu]);
				count++;
			}
		}

		return data;
	}
}
