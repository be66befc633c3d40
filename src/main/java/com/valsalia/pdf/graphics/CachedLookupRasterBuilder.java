/*
 * Converts a one-band raster of sample values into an image by running each sample through the
 * tint function. It converts each distinct sample value once and reuses the result for every pixel
 * that has the same value. When the base space is a CalibratedColorSpace, results go through its
 * AWT ColorSpace into an RGB image. Otherwise the tint outputs fill a byte banded raster with the
 * base space's component count, which the base space then wraps into an image.
 */
package com.valsalia.pdf.graphics;

import com.valsalia.pdf.function.PdfColorSpaceSpec;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class CachedLookupRasterBuilder extends PixelTransformer {
	
	public CachedLookupRasterBuilder(ColorSpaceConverter baseSpace, PdfColorSpaceSpec tintTransform) {
		super(baseSpace, tintTransform);
	}

	@Override
	public float[] getDecodeArray(int bitsPerComponent) {
		// A single component decoded over 0 to 1.
		return new float[] { 0, 1 };
	}
	
	@Override
	public BufferedImage toBufferedImage(WritableRaster srcComponentRaster) throws SQLException {
		if (this.baseSpace instanceof CalibratedColorSpace)
			return createRgbImage(srcComponentRaster);
		
		// Data type 0 is DataBuffer.TYPE_BYTE, with one band per base-space component.
		WritableRaster destRaster=Raster.createBandedRaster(
	    	0,
	    	srcComponentRaster.getWidth(),
	    	srcComponentRaster.getHeight(),
	    	baseSpace.getNumComponents(),
	    	new Point(0,0));

		int destComponentCount = this.baseSpace.getNumComponents();
		int xW = srcComponentRaster.getWidth();
		int yW = srcComponentRaster.getHeight();

		// converted components are cached per sample value
		final float single_pixel[] = new float[1];
		final Map memorizedColors = new HashMap();
		for(int y=0;y<yW;y++) {
			for(int x=0;x<xW;x++) {
				srcComponentRaster.getPixel(x,y,single_pixel);
				
				// The key is the raw sample's bit pattern, taken before convertPixel divides
				// single_pixel in place, so cache lookups always use undivided values.
				final Integer key = Float.floatToIntBits(single_pixel[0]);
				int destComponents[] = (int[])memorizedColors.get(key);
				if(destComponents==null) {
					// One cached array is shared by every pixel with this sample; setPixel copies
					// its values into the raster.
					destComponents = new int[destComponentCount]; 
					convertPixel(single_pixel,destComponents);
					memorizedColors.put(key,destComponents);
				}
				destRaster.setPixel(x,y,destComponents);
			}
		}

		return baseSpace.toBufferedImage(destRaster);
	}
	
	private BufferedImage createRgbImage(WritableRaster srcComponentRaster) throws SQLException {
		int xW = srcComponentRaster.getWidth();
		int yW = srcComponentRaster.getHeight();
		final BufferedImage destImage = 
			new BufferedImage(srcComponentRaster.getWidth(), srcComponentRaster.getHeight(),BufferedImage.TYPE_INT_RGB);
		WritableRaster destRaster = destImage.getRaster();

		// converted RGB values are cached per sample value
		final float single_pixel[] = new float[1];
		final Map memorizedColors = new HashMap();
		for(int y=0;y<yW;y++) {
			for(int x=0;x<xW;x++) {
				srcComponentRaster.getPixel(x,y,single_pixel);
				
				final Integer key = Float.floatToIntBits(single_pixel[0]);
				int destComponents[] = (int[])memorizedColors.get(key);
				if(destComponents==null) {
					
					// Samples 0 to 255 become 0 to 1, so 128 becomes about 0.502 before the tint
					// function runs.
					single_pixel[0] = single_pixel[0]/255;
					float labComponents[] = this.tintTransform.evaluate(single_pixel);
		    		float rgbComponents[] = this.baseSpace.getColorSpace().toRGB(labComponents);
		    		destComponents = new int[3];
		    		// Truncates rather than rounds, so 0.999 gives 254.
		    		destComponents[0]=(int)(rgbComponents[0]*255f);
		    		destComponents[1]=(int)(rgbComponents[1]*255f);
		    		destComponents[2]=(int)(rgbComponents[2]*255f);
					memorizedColors.put(key,destComponents);
				}
				destRaster.setPixel(x,y,destComponents);
			}
		}

		return destImage;
	}
	
    /**
     * Overwrites srcIndex[0] with the scaled value; the tint function must return at least
     * destComponents.length values.
     */
    protected void convertPixel(float[] srcIndex, int[] destComponents) throws SQLException {
    	srcIndex[0]=srcIndex[0]/255f;
	    float labComponents[] = this.tintTransform.evaluate(srcIndex);
	    for(int i=0;i<destComponents.length;i++) {
	    	destComponents[i] = (int)(labComponents[i]*255f);
	    }
    }
	
}
